/*
 * Runs ConnectTest's client mode in this JVM with its standard output captured. It first connects
 * to a loopback ServerSocket that is listening, then to the same port after that socket is closed,
 * and checks the line printed each time.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * ConnectTest's client mode, against a port bound on loopback and against one nobody listens on.
 */
public class ConnectTestTest {

    /**
     * Swaps System.out for an in-memory stream while main runs, restores it in finally even when
     * main throws, and returns everything main printed.
     */
    private static String client(int port) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ConnectTest.main(new String[] {"-client", "127.0.0.1", String.valueOf(port)});
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void clientConnectsToABoundPortAndReportsARefusedOne() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 1 is enough because the client
        // makes a single connection, which the TCP stack completes even though accept is never
        // called.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = server.getLocalPort();
        try {
            assertTrue(client(port).contains("Connected."));
        } finally {
            server.close();
        }
        // Once the socket is closed nothing listens on that port, so the same run must report a
        // ConnectException; the printed text is the assertion message if it does not.
        String refused = client(port);
        assertTrue(refused, refused.contains("Error: java.net.ConnectException"));
    }
}
