package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.phase2.service.CheckOutReport;
import org.renvivel.ohs.dal.phase2.dao.AssociationIdDAO;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.phase2.service.CheckInOutServiceClient;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * Check-out as P2PP's context wires it: the local store keeps the repository's id of each node it
 * checked out (one association an id and type), and a check-out of a node the repository does
 * not hold is reported, with nothing stored.
 */
public class P2PPCheckOutTest {

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void loadContext() throws Exception {
        context = new ClassPathXmlApplicationContext(
                new String[] {"org/renvivel/ohs/p2pp/ctx/richclient-application-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties local = new Properties();
        local.setProperty("local.db.url", "jdbc:h2:mem:p2ppcheckout;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        configurer.setProperties(local);
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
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
        phase2.saveOrUpdate(association(10, 500, AssociationId.Type.SCHED_NODE));
        phase2.saveOrUpdate(association(7, 500, AssociationId.Type.OBS_BLOCK));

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
        checkOut.checkOutSchedNode(report, 999, null);
        assertFalse(report.toString(), report.successful());
        assertTrue(report.toString(), report.toString().contains(
                "No object found in the Database with the ID = 999. Perhaps it was checked-out already?"));
        assertNull(((Phase2Service) context.getBean("phase2Service")).findAssociationID(999));
    }
}
