/*
 * Stand-in for the JDK's sun.rmi.transport.proxy.RMIMasterSocketFactory (removed from
 * the JDK): the RMI socket factory that OHSRMISocketFactory extends. It makes plain TCP
 * sockets; it does not fall back to HTTP tunnelling through a proxy.
 */
package sun.rmi.transport.proxy;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class RMIMasterSocketFactory extends RMISocketFactory {

    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }
}
