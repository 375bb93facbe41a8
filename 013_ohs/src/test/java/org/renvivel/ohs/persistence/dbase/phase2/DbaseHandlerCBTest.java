/*
 * Sets up in obrep2 an OB owned by user 2 with one template signature, then has a DbaseHandlerCB
 * acting as user 1 delete it and checks that the template row is still there. Both tables are
 * cleared for id 7401 before the insert and again in finally, so an earlier failed run leaves
 * nothing behind, and the global Config is put back at the end.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;
import org.renvivel.ohs.persistence.Config;

/**
 * Deleting an OB through DbaseHandlerCB in obrep2 on the database stand-in: an OB of another user
 * is not deleted, and neither are its templates.
 */
public class DbaseHandlerCBTest {

    @Test
    public void anotherUsersObKeepsItsTemplates() throws Exception {
        Config saved = Config.getCfg();
        Config.setCfg(new MaskQueueManagerTest.TestCfg());
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "secret");
        try {
            Statement stmt = con.createStatement();
            stmt.executeUpdate("DELETE FROM obs_blocks WHERE ob_id = 7401");
            stmt.executeUpdate("DELETE FROM template_signatures WHERE od_id = 7401");
            stmt.executeUpdate("INSERT INTO obs_blocks (ob_id, type, user_id) VALUES (7401, 'O', 2)");
            stmt.executeUpdate("INSERT INTO template_signatures (od_id, ts_index, item_name) VALUES (7401, 0, 'acq')");
            DbaseHandlerCB handler = new DbaseHandlerCB();
            // User 1 is not the OB's user 2, which is the case in which the delete must leave the
            // templates alone.
            handler.setUserId(1);
            handler.delete(stmt, 7401);
            assertTrue("the templates of another user's OB were deleted",
                    stmt.executeQuery("SELECT 1 FROM template_signatures WHERE od_id = 7401").next());
        } finally {
            con.createStatement().executeUpdate("DELETE FROM obs_blocks WHERE ob_id = 7401");
            con.createStatement().executeUpdate("DELETE FROM template_signatures WHERE od_id = 7401");
            con.close();
            Config.setCfg(saved);
        }
    }
}
