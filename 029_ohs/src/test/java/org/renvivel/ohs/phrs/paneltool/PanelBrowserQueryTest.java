package org.renvivel.ohs.phrs.paneltool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * PanelTool: Query lists the runs of panel A subpanel 1 with no note popping up while the rows come
 * in, and the row then picked opens in the run's detail view.
 */
public class PanelBrowserQueryTest {

    @BeforeClass
    public static void panelToolStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/panel-db.cf");
        config.addParamfile("029_ohs/src/main/resources/phrs/config/site.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    @Test(timeout = 60000)
    public void queryListsTheRunsAndAPickedRowOpens() throws Exception {
        final PanelBrowser[] b = new PanelBrowser[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b[0] = new PanelBrowser(PanelTool.PANELS, PanelTool.SUBPANELS);
                b[0].setPanel("A");
                b[0].setSubPanel("1");
                b[0].pack();
                b[0].setVisible(true);
                b[0].view_.getSummaryButtons().getQueryButton().doClick();
            }
        });
        while (b[0].view_.getRows() < 3 || b[0].view_.getSummaryButtons().getStopButton().isEnabled()) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        for (Window w : Window.getWindows()) {
            assertFalse("a note popped up during the query", w instanceof Dialog && w.isShowing() && w.getOwner() == b[0]);
        }
        assertEquals(3, b[0].view_.getRows());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable table = b[0].view_.getTable().getTable();
                ListSelectionModel m = table.getSelectionModel();
                m.setValueIsAdjusting(true); // as a mouse press on the first row does
                m.setSelectionInterval(0, 0);
                m.setValueIsAdjusting(false);
            }
        });
        PanelObsRun run = (PanelObsRun) ((PanelObsRunDetailView) b[0].view_.getDetailView()).getObject();
        assertEquals("067.A-0001(A)", run.getRunId());
        b[0].dispose();
    }
}
