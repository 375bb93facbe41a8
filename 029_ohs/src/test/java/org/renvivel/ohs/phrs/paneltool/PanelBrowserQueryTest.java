/*
 * Drives PanelBrowser's Swing window against the Phase 1 database with PanelTool's config files.
 * It covers a query for panel A subpanel 1, the cutoff line for one telescope, and saving a run
 * from the detail view. Each test builds, shows and clicks the browser on the event dispatch
 * thread, then polls from the test thread until the background work shows its result, and finally
 * disposes the window. Three recursive helpers find a text component, combo box or button by its
 * content anywhere in the component tree.
 */
package org.renvivel.ohs.phrs.paneltool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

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
        // Both param files are added before the database and owner keys are read from the config.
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
        // A one-element array lets the anonymous Runnable, which can only see final locals, hand
        // the browser it builds back to the test thread.
        final PanelBrowser[] b = new PanelBrowser[1];
        // The window is created and the Query button clicked on the event dispatch thread.
        // invokeAndWait returns once the click is handled, which is not yet when the rows have
        // arrived.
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
        // Rows arrive in the background. The loop waits until at least 3 rows are in and the Stop
        // button is disabled again, which marks the end of loading. If that never happens, the 60
        // s timeout ends the test.
        while (b[0].view_.getRows() < 3 || b[0].view_.getSummaryButtons().getStopButton().isEnabled()) {
            Thread.sleep(100);
        }
        // The extra half second gives a dialog raised at the end of the query time to appear
        // before the windows are checked.
        Thread.sleep(500);
        for (Window w : Window.getWindows()) {
            // Only a dialog that is showing and owned by this browser fails the check; windows
            // with other owners are ignored.
            assertFalse("a note popped up during the query", w instanceof Dialog && w.isShowing() && w.getOwner() == b[0]);
        }
        assertEquals(3, b[0].view_.getRows());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable table = b[0].view_.getTable().getTable();
                ListSelectionModel m = table.getSelectionModel();
                // Setting adjusting to true, then selecting, then setting it to false gives
                // listeners one final non-adjusting selection of row 0, the event a press and
                // release on that row ends with.
                m.setValueIsAdjusting(true); // as a mouse press on the first row does
                m.setSelectionInterval(0, 0);
                m.setValueIsAdjusting(false);
            }
        });
        // The detail view holds the run of the picked row; row 0 is run A-0001(A).
        PanelObsRun run = (PanelObsRun) ((PanelObsRunDetailView) b[0].view_.getDetailView()).getObject();
        assertEquals("A-0001(A)", run.getRunId());
        b[0].dispose();
    }

    /** Cutoff Line on panel A subpanel 1, telescope UT1: the cutoff of the panel's row of opc_cutoff. */
    @Test(timeout = 60000)
    public void cutoffLineOfThePanelAndTelescopeIsShown() throws Exception {
        final PanelBrowser[] b = new PanelBrowser[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b[0] = new PanelBrowser(PanelTool.PANELS, PanelTool.SUBPANELS);
                b[0].setPanel("A");
                b[0].setSubPanel("1");
                b[0].pack();
                b[0].setVisible(true);
                // The combo box is found by holding "UT1" in its model. It is set to that
                // telescope before Cutoff Line is clicked, so the cutoff is asked for UT1.
                combo(b[0], "UT1").setSelectedItem("UT1");
                button(b[0], "Cutoff Line").doClick();
            }
        });
        String message = "";
        // The message arrives asynchronously, so the loop keeps polling the text components. When
        // text returns null, String.valueOf turns it into "null", which never matches the prefix,
        // so waiting continues.
        while (!message.startsWith("The cutoff line")) {
            Thread.sleep(100);
            message = String.valueOf(text(b[0].view_, "The cutoff line"));
        }
        // The expected message includes its trailing space.
        assertEquals("The cutoff line for UT1 panel A1 is set to 2 nights ", message);
        b[0].dispose();
    }

    /** Save on run 21 (A-0002(A)) stores it with its observing mode kept. */
    @Test(timeout = 60000)
    public void savingARunKeepsItsObservingMode() throws Exception {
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
        final PanelObsRunDetailView detail = (PanelObsRunDetailView) b[0].view_.getDetailView();
        // Selects rows 0, 1 and 2 in turn until the detail view shows run A-0002(A), so the test
        // does not depend on row order. After three tries the loop stops and Save is pressed on
        // whichever run is shown.
        for (int i = 0; i < 3 && !"A-0002(A)".equals(((PanelObsRun) detail.getObject()).getRunId()); i++) {
            final int row = i;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ListSelectionModel m = b[0].view_.getTable().getTable().getSelectionModel();
                    m.setValueIsAdjusting(true);
                    m.setSelectionInterval(row, row);
                    m.setValueIsAdjusting(false);
                }
            });
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button(detail, "Save").doClick();
            }
        });
        // Reads obs_mode of run 21 over a separate connection, without the database prefix on the
        // table, so the check sees the row that Save wrote.
        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "opc", "");
        ResultSet rs = c.createStatement().executeQuery("SELECT obs_mode FROM obs_runs WHERE id = 21");
        rs.next();
        assertEquals("s", rs.getString(1));
        c.close();
        b[0].dispose();
    }

    /**
     * Depth-first search through the container tree that returns the text of the first text
     * component starting with start, or null if none does. A subtree that matches is searched
     * twice, once to test it and once to return its text.
     */
    private static String text(Container c, String start) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextComponent && ((JTextComponent) k).getText().startsWith(start))
                return ((JTextComponent) k).getText();
            if (k instanceof Container && text((Container) k, start) != null)
                return text((Container) k, start);
        }
        return null;
    }

    /**
     * Same search for a combo box. The cast expects a DefaultComboBoxModel, and getIndexOf
     * compares with equals, so any item equal to the argument matches.
     */
    private static JComboBox combo(Container c, Object item) {
        for (Component k : c.getComponents()) {
            if (k instanceof JComboBox && ((DefaultComboBoxModel) ((JComboBox) k).getModel()).getIndexOf(item) >= 0)
                return (JComboBox) k;
            if (k instanceof Container && combo((Container) k, item) != null)
                return combo((Container) k, item);
        }
        return null;
    }

    /**
     * Same search for a button whose label equals text exactly.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
                return (AbstractButton) k;
            if (k instanceof Container && button((Container) k, text) != null)
                return button((Container) k, text);
        }
        return null;
    }
}
