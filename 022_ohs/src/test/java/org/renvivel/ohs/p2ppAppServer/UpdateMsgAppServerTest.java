package org.renvivel.ohs.p2ppAppServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The server an outdated P2PP reaches: looked up as the application server's factory on this
 * machine, it hands out no storage manager but the message to upgrade, and no DBB engines.
 */
public class UpdateMsgAppServerTest {

    private static Registry registry;
    private static UpdateMsgAppServer server;
    private static String url;

    @BeforeClass
    public static void bind() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port);
        server = new UpdateMsgAppServer();
        url = "rmi://127.0.0.1:" + port + "/AppServer";
        Naming.rebind(url, server);
    }

    @AfterClass
    public static void unbind() throws Exception {
        Naming.unbind(url);
        UnicastRemoteObject.unexportObject(server, true);
        UnicastRemoteObject.unexportObject(registry, true);
    }

    @Test
    public void oldClientIsToldToUpgrade() throws Exception {
        AppServer.Factory factory = (AppServer.Factory) Naming.lookup(url);
        try {
            factory.getStorageManager(Media.DBASE);
            fail("an outdated client got a storage manager");
        } catch (ObjectIOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no longer supported"));
        }
        try {
            factory.getStorageManager();
            fail("an outdated client got a storage manager");
        } catch (ObjectIOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("upgrade"));
        }
    }

    @Test
    public void oldStorageManagerIsToldToUpgrade() throws Exception {
        RmiLocalManager client = new RmiLocalManager(Media.PHASE2_DB, url);
        client.setAccountId(1);
        try {
            client.listObjects(client.getRoot());
            fail("an outdated client reached the storage");
        } catch (ObjectIOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no longer supported"));
        }
    }

    @Test
    public void aLongUsedStorageManagerIsStillToldToUpgrade() throws Exception {
        RmiLocalManager client = new RmiLocalManager(Media.PHASE2_DB, url);
        client.setAccountId(1);
        for (int i = 0; i < 12; i++) {
            try {
                client.getRoot();
                fail("an outdated client reached the storage");
            } catch (ObjectIOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("no longer supported"));
            }
        }
    }

    @Test
    public void dbbEngineFromTheUpdateServerIsNone() throws Exception {
        assertNull(new DbbLocalEngineP2PP(url, true).factory());
        assertNull(new DbbLocalEngineP2PP(url, false).factory());
    }
}
