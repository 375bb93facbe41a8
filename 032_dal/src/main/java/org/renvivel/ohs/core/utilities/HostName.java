/*
 * Returns the local host's name, either as resolved or cut at its first dot.
 */
package org.renvivel.ohs.core.utilities;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The name of the machine this program runs on.
 */
public class HostName {

    private HostName() {
    }

    /**
     * @return the local host's name as the resolver gives it (may be fully qualified)
     * @throws UnknownHostException when the local host name cannot be resolved
     */
    public static String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    /**
     * @return the local host's name without its domain: the part before the first dot
     * @throws UnknownHostException when the local host name cannot be resolved
     */
    public static String getHostNameNoDot() throws UnknownHostException {
        String name = getHostName();
        int dot = name.indexOf('.');
        // A name such as "alpha.beta.gamma" gives "alpha". A name without a dot is returned whole,
        // and one starting with a dot gives an empty string.
        return dot < 0 ? name : name.substring(0, dot);
    }
}
