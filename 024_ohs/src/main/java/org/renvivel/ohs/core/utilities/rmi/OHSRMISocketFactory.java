/*
 * Makes RMI server sockets requested on port 0 open on one fixed port instead. RMI asks for port 0
 * when it exports an object on an anonymous port. Every other port number is passed unchanged to
 * the master socket factory. The substitute port is chosen at construction: either 1199 or a value
 * the caller gives.
 */
package org.renvivel.ohs.core.utilities.rmi;

import java.io.IOException;
import java.net.ServerSocket;

import sun.rmi.transport.proxy.RMIMasterSocketFactory;

/**
 * RMI socket factory that maps anonymous server sockets (port 0) to a fixed
 * port.
 */

public class OHSRMISocketFactory extends RMIMasterSocketFactory {
    /**
     * RCS revision identifier
     */
    private static final String rcsid = "$Id: OHSRMISocketFactory.java,v 1.1 2004/02/17 14:34:33 jdoe Exp $";

    /*
     * Statics
     */
    public static final int DEFAULT_ANONYMOUS_PORT = 1199;

    /*
     * Members
     */
    private int anonymousPort_;

    /*
     * Constructors
     */
    /**
     * Constructor with default anonymous socket port 1199.
     *  
     */
    public OHSRMISocketFactory() {
        super();

        // Only createServerSocket reads this port, and nothing sets it after construction, so it
        // stays fixed for the factory's lifetime.
        anonymousPort_ = DEFAULT_ANONYMOUS_PORT;
    }

    /**
     * Constructor with given anonymous socket port.
     * 
     * @param anonPort
     *            anonymous socket port
     */
    public OHSRMISocketFactory(int anonPort) {
        super();

        anonymousPort_ = anonPort;
    }

    /*
     * Methods
     */
    /**
     * Creates a server socket on the given port. The anonymous socket port is
     * used if a port number 0 is passed to this method.
     * 
     * @param port
     *            socket port
     * @return server socket
     * @exception IOException
     *                socket are used by the system
     */
    public ServerSocket createServerSocket(int port) throws IOException {
        ServerSocket socket;

        // Example: with the default constructor, createServerSocket(0) opens port 1199, while
        // createServerSocket(2000) still opens port 2000.
        if (port == 0) {
            port = anonymousPort_;
        }

        socket = super.createServerSocket(port);

        return socket;
    }
}
