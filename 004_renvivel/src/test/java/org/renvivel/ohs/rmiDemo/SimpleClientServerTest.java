/*
 * Runs the RMI demo server's main and then the client's main in one JVM with standard output
 * captured, expecting the server's bound line followed by the client's 20. Carriage returns are
 * stripped so the comparison also holds with CRLF line ends. The finally block restores System.out
 * whatever main does.
 */
package org.renvivel.ohs.rmiDemo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.renvivel.ohs.rmiDemo.client.SimpleClient;
import org.renvivel.ohs.rmiDemo.server.SimpleServer;

public class SimpleClientServerTest {

    @Test
    public void clientGetsTheDoubleFromTheServer() {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            SimpleServer.main(new String[0]);
            SimpleClient.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("RmiServer bound\n20\n", seen.toString().replace("\r", ""));
    }
}
