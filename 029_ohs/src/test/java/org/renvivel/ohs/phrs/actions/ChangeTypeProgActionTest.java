/*
 * Runs the Change type action on programme 3 with the same storage setup as ViewPro, stores the
 * programme, and reads it and its run back with plain JDBC. Setting gto_ to 2 turns the proposal
 * code 067.B-0003 into 267.B-0003 and the run code 067.B-0003(A) into 267.B-0003(A). The rows are
 * then set back to type 0 and the 067 codes, so a later run finds programme 3 as it was before.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's Proposal > Change type: the programme's type (gto) is stored, the first character of
 * its proposal code and of its runs' codes follows it.
 */
public class ChangeTypeProgActionTest {

    @Test
    public void changeToDdtStoresTheTypeAndTheCodes() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        // The param file path is relative, so the test must run with the repository root as its
        // working directory.
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager om = PhrsObjectManager.getObjectManager();
        om.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"), config.getValue("phrs.phase1.owner"));

        // Built without a parent or view, because changeValue is called directly instead of
        // through the dialog.
        ChangeTypeProgAction action = new ChangeTypeProgAction(null, (org.renvivel.ohs.dbb.client.DbbView) null, "Change type");
        ObsProgramme prog = (ObsProgramme) om.getBusObjNoRecursive(3L, ObsProgramme.class);
        action.gto_ = 2; // DDT, as picked in the dialog
        action.changeValue(prog);
        // changeValue only alters the object; the new type and codes reach the database through
        // this store.
        om.putBusObjNoRecursive(prog);

        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "phrs", "phrs");
        try {
            ResultSet rs = c.createStatement().executeQuery("SELECT p.gto, p.proposal_code, r.run_code"
                + " FROM obs_programmes p, obs_runs r WHERE p.id = 3 AND r.programme_id = p.id");
            // Only the first row of the join is read.
            rs.next();
            assertEquals("2 267.B-0003 267.B-0003(A)", rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3));
            c.createStatement().executeUpdate("UPDATE obs_programmes SET gto = 0, proposal_code = '067.B-0003' WHERE id = 3");
            c.createStatement().executeUpdate("UPDATE obs_runs SET run_code = '067.B-0003(A)' WHERE programme_id = 3");
        } finally {
            c.close();
        }
    }
}
