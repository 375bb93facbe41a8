package org.renvivel.ohs.phrs.paneltool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * PanelTool's browser (PanelTool -panel A -subpanel 1): Query lists the runs of the panel's subpanel
 * by rank, and clicking a row shows its run in the Observing Run panel.
 */
public class PanelBrowserTest {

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
    public void queryListsThePanelsRunsAndAClickedRowShowsItsRun() throws Exception {
        // the notes the browser shows while the rows come in are closed as they open
        Timer closer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()) w.dispose();
            }
        });
        closer.start();
        final PanelBrowser[] browser = new PanelBrowser[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    browser[0] = new PanelBrowser(PanelTool.PANELS, PanelTool.SUBPANELS);
                    browser[0].setPanel("A");
                    browser[0].setSubPanel("1");
                    browser[0].refreshData();
                }
            });
            DbbView view = null;
            for (Component c : browser[0].getContentPane().getComponents())
                if (c instanceof DbbView) view = (DbbView) c;
            while (view.getRows() < 3)
                Thread.sleep(100);
            final DbbView v = view;
            final JTable table = v.getTable().getTable();
            assertEquals("11 12 21", table.getValueAt(0, 0) + " " + table.getValueAt(1, 0) + " " + table.getValueAt(2, 0));
            // a click (press and release) on row 1 or 2; the query's last steps may still clear it
            final Object[] shown = new Object[1];
            for (int i = 0; i < 50; i++) {
                final int row = 1 + i % 2;
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        table.getSelectionModel().setValueIsAdjusting(true);
                        v.setSelectedRow(row);
                        table.getSelectionModel().setValueIsAdjusting(false);
                        shown[0] = ((PanelObsRunDetailView) v.getDetailView()).getObject();
                    }
                });
                if (shown[0] != null && (row == 1 ? "067.A-0001(B)" : "067.A-0002(A)")
                        .equals(((PanelObsRun) shown[0]).getRunId()))
                    return;
                Thread.sleep(200);
            }
            fail("the selected run is not shown: " + (shown[0] == null ? null : ((PanelObsRun) shown[0]).getRunId()));
        } finally {
            closer.stop();
            if (browser[0] != null) browser[0].dispose();
        }
    }
}
