/*
 * RMI socket factory that moves server sockets requested on port 0, meaning any free port, to a
 * fixed anonymous port. That port is 1199 unless the constructor is given another, so exported
 * objects listen on a known port.
 */
package org.renvivel.ohs.core.utilities.rmi;

import java.io.IOException;
import java.net.ServerSocket;

import sun.rmi.transport.proxy.RMIMasterSocketFactory;

public class OHSRMISocketFactory extends RMIMasterSocketFactory {

    public static final int DEFAULT_ANONYMOUS_PORT = 1199;
    private int anonymousPort_;

    public OHSRMISocketFactory () {
	this.anonymousPort_ = DEFAULT_ANONYMOUS_PORT;
    }

    public OHSRMISocketFactory (int anonymport) {
	this.anonymousPort_ = anonymport;
    }

    @Override
    public ServerSocket createServerSocket (int port)
	throws IOException 
    {
	// Any nonzero port is passed through unchanged.
	if (port == 0) {
	    port = anonymousPort_;
	}
	return super.createServerSocket(port);
    }

}
