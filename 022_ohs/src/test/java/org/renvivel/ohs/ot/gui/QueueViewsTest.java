/*
 * Sets up a database-backed OT session and checks that the queue views read their rows through it.
 * setUp installs the configuration from the ot-db.cf resource and unpacks an instrument package
 * zip into a temporary folder. It then logs user 1 into the phase 1 storage manager, and only
 * after that starts persistence with its phase 1 and phase 2 managers. tearDown restores the saved
 * singletons and removes the folder. The main test queues one OB id, opens both views on the
 * queue, and checks that a status set through the execution sequence shows in both tables.
 */
package org.renvivel.ohs.ot.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSDocViewFactory;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.ot.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * The older OT's queue views (items and execution sequence) on a queue of the OT's session: the
 * queue holds OB ids, the views show the blocks read through the object manager from the OT's
 * repository (the Sybase stand-in's obrep, FORS1 package in the instruments folder).
 */
public class QueueViewsTest {

    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedManager;
    private DocViewFactory savedDocView;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("ot").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedManager = ObjectManager.getObjectManager();
        savedDocView = DocViewFactory.getCfg();
        AppConfig cfg = new AppConfig();
        // The new configuration is installed first; the standard keys and database settings below
        // are then applied to the installed object.
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        DocViewFactory.setCfg(new OHSDocViewFactory());
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        // The zip stream is closed in finally even if extraction throws.
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        // The instrument list is reset before it is built from the extracted folder, so packages
        // from an earlier test do not linger.
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        StorageManager phase1 = OT.createStorageManager(Media.PHASE1_DB);
        // The configured user name and the storage manager's user id are both set to 1 before
        // loginUser. The assertion stops setUp if the login is refused.
        Config.getCfg().setUserName(1);
        phase1.setUserId(1);
        assertTrue(phase1.loginUser("smithpw"));
        // Persistence is started after the login and only then given its storage managers for both
        // databases.
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        ObjectManager.setObjectManager(savedManager);
        DocViewFactory.setCfg(savedDocView);
        // The list is reset again so later tests do not see this folder's packages once the folder
        // is deleted.
        InstrumentList.resetInstrumentList();
        FileUtils.deleteDirectory(dir);
    }

    /**
     * Turns a database table id into the object-manager id for an OB. Queue items and lookups use
     * the converted id, while the items view shows the table id, for example 300103 in column 0.
     */
    private static long ob(long tableId) {
        return Config.getCfg().tableToUniqueId(tableId, ObservationBlock.class);
    }

    @Test
    public void viewsShowTheQueuedBlocksAndFollowAStatusChange() throws Exception {
        Queue queue = new Queue();
        queue.appendQueueItems(new long[] {ob(300103)}, new String[] {"O"});
        QueueItemsView items = new QueueItemsView(queue);
        ExecutionSequenceView sequence = new ExecutionSequenceView(queue);

        TableModel rows = items.getTable().getModel();
        assertEquals(1, rows.getRowCount());
        // Columns 0 to 5 are the table id, run name, OB name, status, right ascension and
        // declination.
        assertEquals(Long.valueOf(300103), rows.getValueAt(0, 0));
        assertEquals("067.C-0008/SM/FORS1", rows.getValueAt(0, 1));
        assertEquals("NGC 1232 imaging", rows.getValueAt(0, 2));
        assertEquals("A", rows.getValueAt(0, 3));
        // Right ascension is shown with a leading space and three decimals on the seconds;
        // declination carries its sign.
        assertEquals(" 03:09:45.300", rows.getValueAt(0, 4));
        assertEquals("-20:34:45.000", rows.getValueAt(0, 5));
        // The sequence view's table is reached through its component tree.
        assertEquals("NGC 1232 imaging", table(sequence).getModel().getValueAt(0, 2));

        items.getTable().setRowSelectionInterval(0, 0);
        // The selection maps back to the very QueueItem object the queue holds.
        assertSame(queue.elementAt(0), items.getSelectedQueueItems()[0]);

        // The status is changed through the execution-sequence index, and both views show the new
        // value with no refresh call in between.
        queue.elementAtES(0).setStatus("C");
        assertEquals("C", items.getTable().getModel().getValueAt(0, 3));
        assertEquals("C", table(sequence).getModel().getValueAt(0, 3));
    }

    /**
     * Depth-first search for the first JTable, or null if there is none. A nested match is looked
     * up twice, once to test for it and once to return it.
     */
    private static JTable table(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable) return (JTable) child;
            if (child instanceof Container && table((Container) child) != null) return table((Container) child);
        }
        return null;
    }

    @Test
    public void aQueuedIdWithNoBlockGivesNone() {
        // No block exists for table id 399999, so getOB returns null instead of throwing.
        assertNull(new QueueItem(ob(399999), 0, 0, "O").getOB());
    }
}
