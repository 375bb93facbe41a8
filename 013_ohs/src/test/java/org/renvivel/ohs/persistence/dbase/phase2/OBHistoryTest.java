/*
 * Adds a history event for OB 300101 through OBHistory.addEvent, then joins ob_event_register with
 * opc_keys to find the register id of the new description and the last key stored under OBEVREGID.
 * The two must be equal, so the description took the key the register handed out last. The global
 * Config is swapped for TestCfg and put back in finally.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;
import org.renvivel.ohs.persistence.Config;

/**
 * An OB's history event in obrep2 on the database stand-in: a new event description is registered
 * under the next key of the register (OBEVREGID).
 */
public class OBHistoryTest {

    @Test
    public void aNewDescriptionTakesTheRegisterKey() throws Exception {
        Config saved = Config.getCfg();
        Config.setCfg(new MaskQueueManagerTest.TestCfg());
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "secret");
        try {
            // The login and message given here are the values the query below selects on.
            OBHistory.addEvent(300101, null, "OT", "tester", "Status changed to P");
            ResultSet rs = con.createStatement().executeQuery("SELECT r.ob_event_register_id, k.last_key"
                    + " FROM ob_event_register r, opc_keys k WHERE r.msg = 'Status changed to P'"
                    + " AND r.login = 'tester' AND k.key_name = 'OBEVREGID'");
            rs.next();
            assertEquals(rs.getLong(2), rs.getLong(1));
        } finally {
            con.close();
            Config.setCfg(saved);
        }
    }
}
