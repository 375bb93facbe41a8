/*
 * Inserts one OB row through plain JDBC with an instrument comment and a NULL user comment. It
 * reads the run's comments back through ReadmeFileDBIO and checks that the NULL stays null instead
 * of becoming text.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;
import org.renvivel.ohs.dfs.CommentDetails;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DefaultPersistConfig;

/**
 * The comments of a run's OBs, as the readme shows them, on the database stand-in.
 */
public class ReadmeFileDBIOTest {

    @Test
    public void anOBWithoutUserCommentKeepsItsInstrumentComment() throws Exception {
        Config saved = Config.getCfg();
        // The anonymous config returns obrep2 for every key, which is the database the connection
        // below also opens, so the class under test and the test's own SQL address the same data.
        Config.setCfg(new DefaultPersistConfig() {
            public String getDbName(String key) { return "obrep2"; }
        });
        ReadmeFileDBIO.setObrepDbName("obrep2");
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "u", "p");
        try {
            // Run id 987000 links the inserted row to the getCommentDetails call below.
            con.createStatement().executeUpdate("INSERT INTO obs_blocks (ob_id, run_id, item_name, inst_comments,"
                    + " userComments, userPriority) VALUES (987001, 987000, 'ob1', 'check seeing', NULL, 1)");
            CommentDetails[] c = ReadmeFileDBIO.getCommentDetails(con, 987000);
            assertEquals(1, c.length);
            assertEquals("check seeing", c[0].getInstSpecificComment());
            assertNull(c[0].getUserComment());
        } finally {
            // The row is deleted and the saved config restored even when an assertion fails, so a
            // later run can insert the same ob_id again.
            con.createStatement().executeUpdate("DELETE FROM obs_blocks WHERE ob_id = 987001");
            con.close();
            Config.setCfg(saved);
        }
    }
}
