/*
 * The context is built without a refresh, given a DecryptingPlaceholderConfigurer that reads
 * p2pp-context.properties with the local database URL replaced by an in-memory one, and then
 * refreshed. The local database is initialised once. All tests share that context and database, so
 * rows written by one test stay visible to the others, and each test uses its own repository ids
 * (500, 600, 999, 1000). The tests reach the code through the phase2Service, the local
 * AssociationId DAO, the check-in/out client, the checkOutDbb browser and the local
 * ObsBlockService beans.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;
import javax.swing.Action;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.phase2.service.CheckOutReport;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.phase2.dao.AssociationIdDAO;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.phase2.service.CheckInOutServiceClient;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.p2pp.gui.dbb.CheckOutDbb;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Check-out as P2PP's context wires it: the local store keeps the repository's id of each node it
 * checked out (one association an id and type), and a check-out of a node the repository does
 * not hold is reported, with nothing stored; an OB saved in the local store keeps its description
 * (instrument, package version, templates and their parameters in order).
 */
public class P2PPCheckOutTest {

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void loadContext() throws Exception {
        // false holds back the refresh so that the configurer below is in place before any bean is
        // created.
        context = new ClassPathXmlApplicationContext(
                new String[] {"org/renvivel/ohs/p2pp/ctx/richclient-application-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties local = new Properties();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive as long as the JVM runs, not only
        // while a connection is open; LOCK_TIMEOUT makes a wait for a lock last up to 10000 ms.
        local.setProperty("local.db.url", "jdbc:h2:mem:p2ppcheckout;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        configurer.setProperties(local);
        // The local properties win over the file's, so any local.db.url in the file is replaced.
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
        // The refresh creates the beans; only after it can the localDB bean be fetched and
        // initialised.
        context.refresh();
        ((LocalDB) context.getBean("localDB")).init();
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    private static AssociationId association(int localId, int remoteId, AssociationId.Type type) {
        AssociationId id = new AssociationId();
        id.setLocalId(localId);
        id.setRemoteId(remoteId);
        id.setType(type);
        return id;
    }

    @Test
    public void aCheckedOutNodeIsFoundByItsRepositoryIdAndType() throws Exception {
        Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
        AssociationIdDAO dao = (AssociationIdDAO) context.getBean("localAssociationIdDAO");
        // Remote id 500 is stored twice, once as a node and once as an OB, with different local
        // ids.
        phase2.saveOrUpdate(association(10, 500, AssociationId.Type.SCHED_NODE));
        phase2.saveOrUpdate(association(7, 500, AssociationId.Type.OBS_BLOCK));

        // Two rows hold remote id 500, yet the lookup returns the node's local id 10 and raises
        // nothing, so it counts only SCHED_NODE rows.
        assertEquals(Integer.valueOf(10), phase2.findAssociationID(500).getLocalId());
        assertEquals(Integer.valueOf(500), dao.findByLocalSchedNodeId(10).getRemoteId());
        assertEquals(Integer.valueOf(7), dao.findByRemoteObsBlockId(500).getLocalId());
        // no row for another id, nor for the OB's local id as a node
        assertNull(phase2.findAssociationID(501));
        assertNull(dao.findByLocalSchedNodeId(7));
    }

    @Test
    public void twoAssociationsOfOneRepositoryNodeAreRefused() throws Exception {
        Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
        // Both saves succeed; the conflict of two local nodes for remote id 600 shows only at the
        // lookup.
        phase2.saveOrUpdate(association(20, 600, AssociationId.Type.SCHED_NODE));
        phase2.saveOrUpdate(association(21, 600, AssociationId.Type.SCHED_NODE));
        try {
            phase2.findAssociationID(600);
            fail("two local nodes for one repository node");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Only 1 was expected"));
        }
    }

    @Test
    public void aNodeTheRepositoryDoesNotHoldIsReportedNotCheckedOut() throws Exception {
        CheckInOutServiceClient checkOut = (CheckInOutServiceClient) context.getBean("checkInOutService");
        CheckOutReport report = new CheckOutReport();
        // The repository holds no node 999; the call records this in the report and returns
        // without throwing.
        checkOut.checkOutSchedNode(report, 999, null);
        assertFalse(report.toString(), report.successful());
        assertTrue(report.toString(), report.toString().contains(
                "No object found in the Database with the ID = 999. Perhaps it was checked-out already?"));
        // No association is stored for it either.
        assertNull(((Phase2Service) context.getBean("phase2Service")).findAssociationID(999));
    }

    @Test
    public void theDatabaseBrowserListsTheUsersOBs() throws Throwable {
        // View Database: the browser's first query, for the signed-in user, on the repository
        SelectedOBTestSupport.shown.clear();
        // The test needs SelectedOBTestSupport.shown still empty after loading; the thread started
        // here is interrupted once the polling ends.
        Thread messages = SelectedOBTestSupport.answerMessages();
        CheckOutDbb browser = (CheckOutDbb) context.getBean("checkOutDbb");
        // The browser is opened with one instrument and the account demo.
        browser.init(new String[] {"FORS2"}, null, new Action[0], "demo", null);
        // Polls up to 100 times at 100 ms, about 10 seconds, and stops early once two rows are
        // listed or shown gets an entry.
        for (int i = 0; i < 100 && browser.getRows() < 2 && SelectedOBTestSupport.shown.isEmpty(); i++) {
            Thread.sleep(100);
        }
        messages.interrupt();
        assertTrue(SelectedOBTestSupport.shown.toString(), SelectedOBTestSupport.shown.isEmpty());
        // the repository's OBs of demo's runs that have a node (Trapezium spectra's is gone once
        // another test of this JVM checked it out)
        Set<String> listed = new TreeSet<String>();
        // Each row's OB ID goes into the sorted set as a string, so row order and repeats do not
        // affect the comparison.
        for (int row = 0; row < browser.getRows(); row++) {
            listed.add(browser.getValueAt(row, "OB ID").toString());
        }
        // The expected ids come straight from the repository: OB nodes (node_type 'O') of the runs
        // that demo has permission on, cast to strings to match the browser's values.
        JdbcTemplate repository = new JdbcTemplate((DataSource) context.getBean("accountDataSource"));
        assertEquals(new TreeSet<String>(repository.queryForList("SELECT CAST(n.ob_id AS VARCHAR(12))"
                + " FROM obrep2_surveys..sched_node n, obrep2_surveys..sched_rep_permissions p"
                + " WHERE n.sched_rep_id = p.sched_rep_id AND p.username = 'demo' AND n.node_type = 'O'", String.class)), listed);
        // A known id must be present, so that two empty sets cannot pass.
        assertTrue(listed.toString(), listed.contains("400201"));
    }

    @Test
    public void anEditedObIsSavedAndReadBackWithItsDescription() throws Exception {
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        ObsBlock ob = new ObsBlock();
        ob.setItemName("NGC 3603 imaging");
        ob.setSchedRepId(1000);
        ob.setStatus(OBStatus.Status.DEFINED);
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setObsComments("");
        ob.setUserComments("");
        ob.setCalibrationReq("");
        ObsDescription description = new ObsDescription();
        description.setObsBlock(ob);
        description.setInstrument("FORS2");
        description.setIpversion(110.0f);
        description.setItemName("NGC 3603");
        // Two templates, each with one exposure parameter set to 30; every child gets a reference
        // to its parent as well as a place in the parent's list.
        for (String name : new String[] {"FORS2_img_acq", "FORS2_img_obs_crsplit"}) {
            Template template = new Template();
            template.setItemName(name);
            template.setObsDescription(description);
            TemplateParameter exposure = new TemplateParameter();
            exposure.setItemName("DET.WIN1.UIT1");
            exposure.setValue("30");
            exposure.setTemplate(template);
            template.getParameters().add(exposure);
            description.getTemplateSignatures().add(template);
        }
        ob.setObsDescription(description);
        // The reads below look the OB up by the id it holds after this save.
        obs.saveOrUpdate(ob);

        // the user edits the OB: a new name, the first template's exposure time
        ObsBlock edited = obs.findById(ob.getObId());
        edited.setItemName("NGC 3603 deep imaging");
        edited.getObsDescription().getTemplateSignatures().get(0).getParameters().get(0).setValue("60");
        // The edit is saved through a second instance read back from the store, as a user's edit
        // would be.
        obs.saveOrUpdate(edited);

        ObsBlock read = obs.findById(ob.getObId());
        assertEquals("NGC 3603 deep imaging", read.getItemName());
        assertEquals("FORS2", read.getObsDescription().getInstrument());
        assertEquals(Float.valueOf(110.0f), read.getObsDescription().getIpversion());
        // Still two templates, in the order they were added.
        assertEquals(2, read.getObsDescription().getTemplateSignatures().size());
        assertEquals("FORS2_img_obs_crsplit", read.getObsDescription().getTemplateSignatures().get(1).getItemName());
        assertEquals("60", read.getObsDescription().getTemplateSignatures().get(0).getParameters().get(0).getValue());
        // The second template's parameter keeps 30, so the edit reached only the first template.
        assertEquals("30", read.getObsDescription().getTemplateSignatures().get(1).getParameters().get(0).getValue());
    }
}
