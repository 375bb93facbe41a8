/*
 * Writes a Phase1Target with a reference star and run references through DbaseHandlerPhase1Target
 * into the phase1 database and reads it back by programme id. The global Config and ObjectFactory
 * are swapped for the test and put back in finally, and the rows of programme 9901 are deleted
 * from reference_stars and targets whatever the outcome.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.phase1.Phase1Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.PhrsPersistCfg;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerPhase1TargetTest {

    /**
     * The 30-second limit ends the test if the database does not answer.
     */
    @Test(timeout = 30000)
    public void aWrittenTargetIsReadBackWithItsStarAndRuns() throws Exception {
        Config old = Config.getCfg();
        ObjectFactory oldFactory = ObjectFactory.getFactory();
        ObjectFactory.setFactory(new ObjectFactory());
        // Adds to the PhrsPersistCfg entries one for Phase1Target, with no key columns, two empty
        // strings and 13, stored under the entry's own key.
        Config.setCfg(new PhrsPersistCfg() {
            public void initPersistenceObjInfo() {
                super.initPersistenceObjInfo();
                ObjConfigPersistence ocp = new ObjConfigPersistence(Phase1Target.class, new String[] {}, "", "", 13);
                objCfgPersistence.put(ocp.key, ocp);
            }
        });
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "phrs", "phrs");
        Statement stmt = con.createStatement();
        try {
            Phase1Target target = new Phase1Target();
            target.setTargetId(1);
            target.setProgId(9901);
            target.setItemName("NGC 1");
            target.setReferenceStar("HD 1");
            target.setRunReferences("A");
            DbaseHandlerPhase1Target handler = new DbaseHandlerPhase1Target();
            handler.write(stmt, 0, new StorageManager.UnpackedStorableObject(target));
            StorageManager.UnpackedStorableObject[] read = handler.read(stmt, "programme_id = 9901", null);
            Phase1Target back = (Phase1Target) read[0].getObject();
            assertEquals("HD 1", back.getReferenceStar());
            assertEquals("A", back.getRunReferences());
        } finally {
            stmt.executeUpdate("DELETE FROM reference_stars WHERE programme_id = 9901");
            stmt.executeUpdate("DELETE FROM targets WHERE programme_id = 9901");
            con.close();
            Config.setCfg(old);
            ObjectFactory.setFactory(oldFactory);
        }
    }
}
