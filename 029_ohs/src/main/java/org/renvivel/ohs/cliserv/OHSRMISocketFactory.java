/*
 * Provides an RMI socket factory that moves anonymous server sockets onto one fixed port. RMI asks
 * for port 0 when an object is exported without a port. This subclass replaces that 0 with the
 * configured port, which is 1199 unless the constructor is given another. All actual socket
 * creation is left to the inherited RMIMasterSocketFactory.
 */
package org.renvivel.ohs.cliserv;

import java.io.IOException;
import java.net.ServerSocket;

import sun.rmi.transport.proxy.RMIMasterSocketFactory;

/**
 * The socket factory to handle anonymous sockets
 */
public class OHSRMISocketFactory extends RMIMasterSocketFactory {

  private static final String rcsid =
			  "$Id: OHSRMISocketFactory.java,v 1.6 2003/04/30 06:13:29 jdoe Exp $";

   /**
    * Default port for anonymous channels
    */
   public static final int DEFAULT_ANONYMOUS_PORT = 1199;


   /**
    * Port for anonymous channels
    *
    * @see createServerSocket
    */
   private int anonymousPort_;

  
   /**
    * Constructor. Uses the DEFAULT_ANONYMOUS_PORT
    */
   public OHSRMISocketFactory() {
      this.anonymousPort_ = DEFAULT_ANONYMOUS_PORT;
   }


   /**
    * Constructor.
    * @param anonymousPort the port for anonymous clients.
    */
   public OHSRMISocketFactory(int anonymousPort) {
      this.anonymousPort_ = anonymousPort;
   }


   /**
    * Creates a server socket with the requested port. 
    * If the requested port is 0 (anonymous), the anonymous
    * port is used instead.
    *
    * @return the server socket (on the master if available)
    */
   public ServerSocket createServerSocket(int port)
		   throws IOException {

      // Only 0 is remapped, so with the default constructor a request for 0 opens 1199. A request
      // for 1099 still opens 1099.
      if (port == 0) port = anonymousPort_;
      return(super.createServerSocket(port));
   }
}
