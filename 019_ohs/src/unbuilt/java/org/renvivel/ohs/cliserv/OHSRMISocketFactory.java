package org.renvivel.ohs.cliserv;

import java.io.IOException;
import java.net.ServerSocket;

import sun.rmi.transport.proxy.RMIMasterSocketFactory;

/**
 ** Socket factory for RMI. If port number of the accepting socket
 ** in the server is zero (anonymous port), this uses a given
 ** port number instead.
 **/
public class OHSRMISocketFactory 
    extends RMIMasterSocketFactory {
	
   static final private String rcsid = "$Id: OHSRMISocketFactory.java,v 1.6 2003/04/30 06:13:29 jdoe Exp $";

    public static final int DEFAULT_ANONYMOUS_PORT = 1199;
    
    private int anonymousPort_ ;

    public ServerSocket createServerSocket( int port ) 
    throws IOException {
	// Port zero normally asks the system for any free port; here it is replaced so exported
	// objects listen on a fixed, predictable port, 1199 unless the constructor was given another.
	if( port == 0 ) {
	    port = anonymousPort_;
	}
	return super.createServerSocket( port );
    }

    public OHSRMISocketFactory() {
	anonymousPort_ = DEFAULT_ANONYMOUS_PORT;
    }
    
    public OHSRMISocketFactory( int anonymousPort ) {
	anonymousPort_ = anonymousPort;
    }

}
