/*
 * Sets up the OT as it starts: application settings, a FORS1 instrument package unpacked into a
 * temporary directory, and Persistence with one storage manager per database. It then inserts one
 * started OB (id 300193, status 'S') with its description, one template and one parameter directly
 * over JDBC. Each test calls ScriptListener.setBusObjStatusFromEventType and reads back the OB's
 * status and its newest history event through the same connection. tearDown deletes those rows and
 * puts back every singleton that setUp replaced, so tests sharing the JVM start from the original
 * state.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;

/**
 * The OT's OB status from an event, as "Recover OB status" (020's RecoverOBStatus) sends it: a
 * started FORS1 OB of the Sybase stand-in's obrep2, read by the OT's persistence, is set executed
 * ("TERMINATED") or aborted ("VERIFYFAIL"), its history event at the time the user gave, or now
 * when none is given.
 */
public class ScriptListenerTest {

    /**
     * Returns the newest event of OB 300193 as one string: the message, a space, then the event
     * time. Ordering by ob_events_id descending lets query() take the first row as the latest
     * event. The second test splits this string at spaces, so it expects a one-word message.
     */
    private static final String LAST_EVENT = "SELECT r.msg || ' ' || e.event_time FROM ob_events e,"
        + " ob_event_register r WHERE e.ob_event_register_id = r.ob_event_register_id AND e.ob_id = 300193"
        + " ORDER BY e.ob_events_id DESC";

    /**
     * These hold the singletons as they were before setUp, so tearDown can restore them for later
     * tests in the same JVM.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedObjMgr;
    private AdaptorFactory savedAdaptors;
    /**
     * The instrument package is unpacked here, and tearDown deletes the directory.
     */
    private File dir;
    /**
     * Opened in setUp and closed in tearDown; the inserts, the checks and the cleanup all share
     * it.
     */
    private Connection con;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedObjMgr = ObjectManager.getObjectManager();
        savedAdaptors = AdaptorFactory.getInstance();
        // as the OT at start: its settings, instrument packages and persistence (OT.initialiseStorage)
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        // Database settings are read from the ot-db.cf test resource, located through the class
        // path as a file URI.
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        // Uses the same user id 1 as the OB rows inserted below.
        Config.getCfg().setUserName(1);
        ObjectFactory.setFactory(new ObjectFactory());
        dir = java.nio.file.Files.createTempDirectory("ot-ip").toFile();
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            // The stream is closed in finally, so it is released even when extraction fails.
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        // The reset drops instruments loaded by an earlier test, so the list is then read from dir
        // alone.
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        // Storage managers are set on the instance only after startup, one for each database
        // medium.
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
        // OB 300193 of user 1, started
        con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        Statement st = con.createStatement();
        // Status 'S' is the started state that both tests move away from.
        st.executeUpdate("INSERT INTO obs_blocks (ob_id, user_id, run_id, repeats, tp_id, cs_id, ti_id, item_name,"
            + " obsComments, userComments, inst_comments, calibrationReq, userPriority, execution_time, status, type,"
            + " creation_date, last_mod_date, obs_grade, instrPkgVersion, local_storage_id) VALUES (300193, 1, 81, 0,"
            + " 810502, 810503, 0, 'NGC 300 recover', '', '', '', '', 1, 1800, 'S', 'O', 0, 0, '', 'NOT USED', '0')");
        // The description names FORS1 with version 80.0, which matches the FORS1-80.0 package
        // unpacked above.
        st.executeUpdate("INSERT INTO obs_descriptions (od_id, user_id, item_name, instrument, mode, item_description,"
            + " local_storage_id, ipversion) VALUES (300193, 1, 'No Name', 'FORS1', '', '', '0', 80.0)");
        st.executeUpdate("INSERT INTO template_signatures (od_id, ts_index, item_name) VALUES (300193, 0, 'FORS1_img_acq')");
        // VALUE is double-quoted because it is an SQL keyword.
        st.executeUpdate("INSERT INTO parameters (od_id, ts_index, param_index, type, subtype, item_name, \"VALUE\")"
            + " VALUES (300193, 0, 0, 'N', 0, 'TEL.ROT.OFFANGLE', '45')");
    }

    @After
    public void tearDown() throws Exception {
        Statement st = con.createStatement();
        // Rows go in reverse of the insert order, starting with the events the tests wrote.
        st.executeUpdate("DELETE FROM ob_events WHERE ob_id = 300193");
        st.executeUpdate("DELETE FROM parameters WHERE od_id = 300193");
        st.executeUpdate("DELETE FROM template_signatures WHERE od_id = 300193");
        st.executeUpdate("DELETE FROM obs_descriptions WHERE od_id = 300193");
        st.executeUpdate("DELETE FROM obs_blocks WHERE ob_id = 300193");
        con.close();
        // The instrument list is reset again so the package in dir does not outlive its deleted
        // directory.
        InstrumentList.resetInstrumentList();
        ObjectManager.setObjectManager(savedObjMgr);
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        FileUtils.deleteDirectory(dir);
    }

    private String query(String sql) throws Exception {
        ResultSet rs = con.createStatement().executeQuery(sql);
        // Reads only the first column of the first row, and returns null when the query yields no
        // rows.
        return rs.next() ? rs.getString(1) : null;
    }

    @Test
    public void aStartedOBRecoveredToExecutedHasItsEventAtTheGivenTime() throws Exception {
        // TERMINATED is expected to give status 'X' and an event whose time equals the given ISO
        // time after Convert.ISOdateToLong.
        new ScriptListener().setBusObjStatusFromEventType(300193, "TERMINATED", "2026-12-13T03:10:00");

        assertEquals("X", query("SELECT status FROM obs_blocks WHERE ob_id = 300193"));
        assertEquals("X " + Convert.ISOdateToLong("2026-12-13T03:10:00"), query(LAST_EVENT));
    }

    @Test
    public void withoutATimeTheEventIsNow() throws Exception {
        // Seconds are the unit the stored event time is compared in. The value is taken before the
        // call so that the check brackets it.
        long before = System.currentTimeMillis() / 1000;
        // An empty time string is expected to make the listener stamp the event with the current
        // time; VERIFYFAIL is expected to give status 'A'.
        new ScriptListener().setBusObjStatusFromEventType(300193, "VERIFYFAIL", "");

        assertEquals("A", query("SELECT status FROM obs_blocks WHERE ob_id = 300193"));
        String[] event = query(LAST_EVENT).split(" ");
        assertEquals("A", event[0]);
        long time = Long.parseLong(event[1]);
        // The event time must lie between the second taken before the call and the second after
        // it.
        assertTrue(before <= time && time <= System.currentTimeMillis() / 1000);
    }
}
