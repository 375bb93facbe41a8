package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;

/**
 * The OT's queue window, Display: the selected OB of queue 101 is shown in the OB Tree view, its
 * target with RA and Dec.
 */
public class QueueDisplayOBTest {

    private static void pool(String size, String timeout, String reopen) {
        ConnectionPool.shutdown();
        Properties p = new Properties();
        p.put("conn.pool.size", size);
        p.put("conn.pool.timeout", timeout);
        p.put("conn.pool.reopen", reopen);
        ConnectionPool.setInitProperties(p);
    }

    @Test
    public void displayShowsTheSelectedOBInTheTree() throws Exception {
        AppConfig savedAppConfig = AppConfig.getAppConfig();
        Config savedConfig = Config.getCfg();
        ObjectManager savedObjMgr = ObjectManager.getObjectManager();
        AdaptorFactory savedAdaptors = AdaptorFactory.getInstance();
        String[] savedClasses = Target.getObjectClassValues();
        File dir = java.nio.file.Files.createTempDirectory("ot-ip").toFile();
        QueueView view = null;
        try {
            // as the OT at start: its pool, settings, instrument package, target classes, persistence
            pool("1", "0", "F");
            AppConfig cfg = new AppConfig();
            AppConfig.setAppConfig(cfg);
            cfg.setStandardOHSKeys(new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()).getParent());
            cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
            Config.setCfg(new MyPersistCfg());
            Config.getCfg().setUserName(1);
            ObjectFactory.setFactory(new ObjectFactory());
            QueueManager.createTmpTables();
            InputStream ip = getClass().getResourceAsStream("/ip/FORS2-110.0.zip");
            try {
                ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
            } finally {
                ip.close();
            }
            InstrumentList.resetInstrumentList();
            InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
            OHSApplication.initialiseTargetObjectClass();
            AdaptorFactory.setInstance(new OHSAdaptorFactory());
            Persistence.startup();
            Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
            Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());

            // queue 101 opened, OB 300101 selected, Display
            long queueId = Config.getCfg().tableToUniqueId(101, Queue.class);
            Queue queue = (Queue) ObjectManager.getObjectManager().getBusObj(Media.DBASE, queueId, Queue.class);
            OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
            view = OTViewManager.getOTViewMgr().getQueueView(queueId);
            final QueueItemsBView items = view.getQueueItemsView();
            final DbbView table = items.getDbbView();
            for (int i = 0; i < 200 && !(table.isThreadCompleted() && table.getRows() == 2); i++)
                Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (int r = 0; r < table.getRows(); r++)
                        if (Integer.valueOf(300101).equals(table.getValueAt(r, "OB ID")))
                            table.setSelectedRow(r);
                    items.getDisplayAction().actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "Display"));
                }
            });
            JTree tree = (JTree) view.obTreeView_.getViewport().getView();
            assertEquals("067.A-0001(A)/SM/FORS2-NGC 253 MOS", tree.getModel().getRoot().toString());
            assertEquals("NGC 253  00:47:33.000 , -25:17:18.000", tree.getPathForRow(13).getLastPathComponent().toString());
        } finally {
            if (view != null) {
                OTViewManager.getOTViewMgr().getQueueViews().remove(view);
                view.dispose();
            }
            InstrumentList.resetInstrumentList();
            Target.setObjectClassValues(savedClasses);
            ObjectManager.setObjectManager(savedObjMgr);
            AdaptorFactory.setInstance(savedAdaptors);
            AppConfig.setAppConfig(savedAppConfig);
            Config.setCfg(savedConfig);
            pool("20", "60000", "T");
            FileUtils.deleteDirectory(dir);
        }
    }
}
