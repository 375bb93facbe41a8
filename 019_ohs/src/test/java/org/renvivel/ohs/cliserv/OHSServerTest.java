/*
 * Each test starts a real OHSServer on a free port and checks what the server writes to a log held
 * in a StringWriter. The server is reached through its RMI URL. Every test unbinds and
 * force-unexports the server in finally, so its registry name and port do not carry over into the
 * next test. The last test checks the socket factory directly, with no server.
 */
package org.renvivel.ohs.cliserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;
import org.renvivel.ohs.utilities.Logger;

/**
 * An OHSServer started on a loopback port is found by its RMI URL and answers
 * the controller's ping; the socket factory gives anonymous exports its fixed port.
 */
public class OHSServerTest {

    /**
     * Binding to port 0 lets the system pick an unused port. The probe is closed before returning
     * so that the server can bind that same port.
     */
    private static int freePort() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }

    @Test
    public void theControllerPingsAServerStartedOnLoopback() throws Exception {
        int port = freePort();
        StringWriter log = new StringWriter();
        OHSServer server = new OHSServer("OHS", port, new Logger(log));
        try {
            // The reported URL uses the machine's host name, while the controller below connects
            // through localhost. Both reach the same registry on that port.
            assertEquals("rmi://" + java.net.InetAddress.getLocalHost().getHostName()
                         + ":" + port + "/OHS", server.getURL());
            // Runs the controller as from a command line, with the server's URL and the command
            // "ping". The effect is seen only through the lines the server logs.
            OHSServerController.main(new String[] {"//localhost:" + port + "/OHS", "ping"});
            assertTrue(log.toString(), log.toString().contains("Pinged by "));
            assertTrue(log.toString().contains("Bound as " + server.getURL()));
        } finally {
            server.unbind();
            // With force set to true, the export ends even if calls are still pending, so the port
            // is released for the other tests.
            UnicastRemoteObject.unexportObject(server, true);
        }
    }

    @Test(expected = NotBoundException.class)
    public void aControllerForANameNotBoundFails() throws Exception {
        int port = freePort();
        OHSServer server = new OHSServer("OHS", port, new Logger(new StringWriter()));
        try {
            // Only the constructor is needed: it looks up the name "Other", which was never bound,
            // and throws the expected NotBoundException.
            new OHSServerController("//localhost:" + port + "/Other");
        } finally {
            server.unbind();
            UnicastRemoteObject.unexportObject(server, true);
        }
    }

    @Test
    public void anAnonymousPortIsReplacedByTheFactorysPort() throws Exception {
        int port = freePort();
        // Asking the factory for port 0, the anonymous case, gives a socket on the port the
        // factory was built with.
        ServerSocket s = new OHSRMISocketFactory(port).createServerSocket(0);
        try {
            assertEquals(port, s.getLocalPort());
        } finally {
            s.close();
        }
        assertEquals(1199, OHSRMISocketFactory.DEFAULT_ANONYMOUS_PORT);
    }
}
