/*
 * Starts a DbbServer on a free port and looks up its factory by name over RMI. It checks that the
 * engine handed back is the stub class and that it answers calls, including a count query that
 * needs a composite join. Each test gets its own server, which is unexported afterwards.
 */
package org.renvivel.ohs.dbb.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dbb.server.DbbServer;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * The Dbb server's engine as a client gets it over RMI: through the hand-kept stub, whose calls the
 * server's skeleton takes (its method hashes match the skeleton's), including the composite join.
 */
public class DbbRemoteEngineStubTest {

    private DbbServer server;

    private DbbRemoteEngine engine;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 lets the system choose a free port, which is released at once so the
        // server can use it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        server = new DbbServer("DBB", port, "jdbc:sybase:Tds:localhost:55500", "opc63", "user", "password");
        // The lookup URL joins that port with the name DBB given to the server.
        engine = ((DbbFactory) Naming.lookup("//localhost:" + port + "/DBB")).getEngine();
    }

    @After
    public void stopServer() throws Exception {
        // The forced unexport ends pending calls, so the next test can start a new server.
        UnicastRemoteObject.unexportObject(server, true);
    }

    @Test(timeout = 30000)
    public void theEngineAnswersThroughTheStubWithACompositeJoin() throws Exception {
        assertTrue(engine instanceof DbbRemoteEngineImpl_Stub);
        DbbSqlTable users = new DbbSqlTable("opc63", "", "eso_users");
        DbbSqlTable affiliations = new DbbSqlTable("opc63", "", "user_affiliations");
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "UserID"));
        // Links users.id to user_affiliations.user_id, so a condition on the affiliations table
        // can count users.
        engine.addCompositeJoinCondition(users, new String[] {"id"}, affiliations, new String[] {"user_id"}, false);
        assertEquals(1, engine.getDefaultColumnsChunk().length);
        // the users with a German affiliation, found through the join: Bauer (103), Schmidt (106)
        DbbSqlChunk country = new DbbSqlChunk(affiliations, "country_code", "Country", new DbbSqlOperator("="));
        // On a String column the value gets quoted, so the condition compares country_code with
        // 'D'.
        country.setValue("D");
        DbbSqlQueryChunks query = new DbbSqlQueryChunks();
        query.appendRows(new DbbSqlChunk[] {country});
        assertEquals(2, engine.execSqlCount(query));
    }
}
