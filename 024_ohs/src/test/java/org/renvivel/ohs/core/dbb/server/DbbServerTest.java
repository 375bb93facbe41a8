/*
 * Starts one DBB server, bound in an RMI registry on a fixed loopback port, for the whole class
 * and checks it three ways. A client engine looks it up by its RMI name and runs a count and a
 * paged query through it. Its reported URL must match the computed one, and the command-line
 * controller must list the registry and ping it. The server is shared static state, created before
 * all tests and unbound and unexported after them, so no test may stop or rebind it.
 */
package org.renvivel.ohs.core.dbb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.rmi.OHSServer;
import org.renvivel.ohs.core.utilities.rmi.OHSServerController;

/**
 * The DBB server on loopback, on the Sybase stand-in's opc70 tables: a client
 * reaches it by its RMI name and queries through it, as ExampleBrowser2 does.
 */
public class DbbServerTest {

    /**
     * Fixed port used both to build the server and to form every client URL, so another registry
     * already on this port makes the class setup fail.
     */
    private static final int PORT = 3651;

    /**
     * Shared by every test; created in startServer and released in stopServer.
     */
    private static DbbServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The name given here is the last path segment that the client and the controller look up
        // below.
        server = new DbbServer("DbbServerTest", PORT, "jdbc:sybase:Tds:localhost:4100",
                "opc70", "dbb", "secret");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Unbinding only removes the name; unexporting with force true also withdraws the remote
        // object even while calls are in progress.
        server.unbind();
        UnicastRemoteObject.unexportObject(server, true);
    }

    /**
     * Selects id and surname from the users table, restricted by one LIKE condition on surname;
     * sort and group are given empty arrays so every chunk list is present.
     */
    private static DbbSqlQueryChunks surnameQuery(DbbSqlTable users, String pattern)
            throws Exception {
        DbbSqlQueryChunks chunks = new DbbSqlQueryChunks();
        chunks.columns = new DbbSqlChunk[] {
            new DbbSqlChunk(users, "id", "UserID"),
            new DbbSqlChunk(users, "surname_dl", "Name") };
        DbbSqlChunk where = new DbbSqlChunk(users, "surname_dl", "Name",
                new DbbSqlOperator("LIKE"));
        where.setValue(pattern);
        chunks.rows = new DbbSqlChunk[] { where };
        chunks.sort = new DbbSqlChunk[0];
        chunks.group = new DbbSqlChunk[0];
        return chunks;
    }

    @Test
    public void clientQueriesThroughTheServer() throws Exception {
        // Naming.list returns the bound names as URLs, so the check is a substring match on the
        // joined list rather than an exact name.
        assertTrue(Arrays.asList(Naming.list("//localhost:" + PORT)).toString()
                .contains("/DbbServerTest"));

        DbbLocalEngine engine = new DbbLocalEngine("//localhost:" + PORT + "/DbbServerTest");
        DbbSqlTable users = new DbbSqlTable("opc70", "", "eso_users");
        DbbSqlQueryChunks chunks = surnameQuery(users, "b%");

        // The count runs before the query and must agree with the rows read: the pattern "b%"
        // matches exactly two surnames in the data, Baker and Bauer.
        assertEquals(2, engine.execSqlCount(chunks));
        DbbQuery query = engine.startQuery(chunks);
        // With two matching rows a single read returns them all, which is why hasMoreRows is false
        // afterwards.
        query.readRows();
        DbbSqlQueryResult result = query.getResult();
        assertEquals(2, result.getRows());
        Vector rows = result.getDataVector();
        // Each row is an Object array in column order, so index 1 is the surname; trim drops any
        // padding around the value.
        assertEquals("Baker", ((Object[]) rows.get(0))[1].toString().trim());
        assertEquals("Bauer", ((Object[]) rows.get(1))[1].toString().trim());
        assertFalse(query.hasMoreRows());
        query.close();
    }

    @Test
    public void serverIsBoundUnderItsComputedUrl() {
        assertEquals(OHSServer.computeURL("DbbServerTest", PORT), server.getURL());
    }

    @Test
    public void controllerListsTheRegistryAndPingsTheServer() throws Exception {
        StringWriter listed = new StringWriter();
        // The controller reports the registry listing through its log4j logger, so an appender
        // writing to a StringWriter captures it, and DEBUG keeps those lines from being filtered
        // out by level.
        Logger log = Logger.getLogger(OHSServerController.class);
        WriterAppender appender = new WriterAppender(new SimpleLayout(), listed);
        log.addAppender(appender);
        log.setLevel(Level.DEBUG);
        StringWriter served = new StringWriter();
        // The server logs pings through its own logger, and redirecting it lets the test see that
        // the ping arrived.
        server.getLogger().setWriter(served);
        try {
            // The first call passes the registry URL with "list", the second the server's full URL
            // with "ping"; both run inside this JVM.
            OHSServerController.main(new String[] { "rmi://localhost:" + PORT, "list" });
            OHSServerController.main(new String[] { "rmi://localhost:" + PORT + "/DbbServerTest", "ping" });
        } finally {
            // Removed in finally so that later tests do not keep writing to this writer even when
            // main throws.
            log.removeAppender(appender);
        }
        assertTrue(listed.toString(), listed.toString().contains("//localhost:" + PORT + "/DbbServerTest"));
        assertTrue(served.toString(), served.toString().contains("Pinged by "));
    }
}
