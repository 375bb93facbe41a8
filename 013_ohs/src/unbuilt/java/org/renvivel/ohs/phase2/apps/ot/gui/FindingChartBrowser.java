/*
 * Opens a database browser window that lists rows from several tables through an OTDbbView, with a
 * host-name criterion filled with the local host and locked. The constructor gets the SQL engine,
 * builds the criteria panel, registers the default columns, adds a finding-chart button and
 * selection listener, installs close handlers that ask before exiting the JVM, and finally packs
 * and shows the frame. The query starts from addNotify once the frame becomes displayable. Remote,
 * URL, binding and SQL failures during construction are shown in a dialog and logged, leaving the
 * frame only partly built.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.FindingChartViewer;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

public class FindingChartBrowser extends JFrame {

    /**
     * Created in the constructor; stays null if getting the engine fails, which startQuery checks
     * for.
     */
    private OTDbbView view_;
    /**
     * Shared engine from BrowserConfig; buildColumns registers its default column chunks on it.
     */
    private DbbSqlEngine engine_;

    private static Logger stdlog_ = Logger.getLogger(FindingChartBrowser.class);
    private ShowFindingChartsAction findingChartAction_;

    public FindingChartBrowser(String title) {
        super(title);

        try {
            engine_ = BrowserConfig.getEngine();

            // The three flags are passed as they stand; the view must exist before buildRows,
            // whose error path reads the view's table.
            view_ = new OTDbbView(engine_,
                                     false,
                                     true,
                                     false
            );

            this.buildRows();


            this.buildColumns();


            // The action works on the view's selection with the DBASE medium and is attached to
            // the summary button below.
            findingChartAction_ = new ShowFindingChartsAction(Media.DBASE, view_, false);
            JButton fcButton = new JButton();
            fcButton.setAction(findingChartAction_);
            view_.addSummaryButton(fcButton);

            getContentPane().add(view_);

            // The FindingChartViewer singleton is told about each object selection in the view.
            view_.addObjectSelectionListener(FindingChartViewer.getInstance());

            view_.createDefaultListListener();

            // Closing the window does nothing by itself, so the listener below decides whether to
            // exit.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent ev) {

                    // Any answer other than YES, including dismissing the dialog, leaves the
                    // window open; YES ends the whole JVM with status 0.
                    int result = askAndQuit();
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }

                    System.exit(0);
                }
            }
            );

            String menuName = "File";

            JMenu menu = new JMenu(menuName);

            String itemName = "Close";
            JMenuItem close = new JMenuItem(itemName);

            // Ctrl+W fires the same Close item.
            close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));

            // Same confirm-then-exit logic as the window-closing handler.
            close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int result = askAndQuit();
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }

                    System.exit(0);
                }
            }
            );

            menu.add(close);
            JMenuBar mb = new JMenuBar();
            mb.add(menu);
            setJMenuBar(mb);


            // Packing makes the frame displayable, which calls addNotify and so starts the first
            // query here.
            pack(); // get the window size
            setVisible(true);

        } catch (RemoteException e) {
            // The four catch blocks are identical: an error dialog with no parent, centred on the
            // screen, and a log entry.
            String message = "Error: " + e.getMessage();
            JOptionPane.showMessageDialog(null, message,
                                          "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        } catch (MalformedURLException e) {
            String message = "Error: " + e.getMessage();
            JOptionPane.showMessageDialog(null, message,
                                          "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        } catch (NotBoundException e) {
            String message = "Error: " + e.getMessage();
            JOptionPane.showMessageDialog(null, message,
                                          "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        } catch (SQLException e) {
            String message = "Error: " + e.getMessage();
            JOptionPane.showMessageDialog(null, message,
                                          "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        }
    }


    /**
     * Returns the JOptionPane option the user picked; the dialog is positioned relative to the
     * view's table, so view_ must be set.
     */
    final int askAndQuit() {
        boolean quit = true;


        int result = JOptionPane.showConfirmDialog(view_.getTable().getTable(),
                                                   "Would you like to quit now ?",
                                                   "Quit Now?", JOptionPane.YES_NO_OPTION);


        return result;

    }


    /**
     * Registers 19 default columns, each a chunk naming a table alias from BrowserConfig, a column
     * name and a label; some also carry a value class (String, DbaseRA, DbaseDec,
     * DbbExecutionTime, MoonDistance) for that column's values.
     */
    private void buildColumns() throws
            NotBoundException,
            MalformedURLException,
            SQLException,
            RemoteException {

        String column_name = "ob_id";
        String label_name = "OB ID";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.ob, column_name, label_name));

        column_name = "type";
        label_name = "Type";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.ob, column_name, label_name));

        column_name = "status";
        label_name = "Status";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.ob, column_name, label_name));

        label_name = "OB Name";
        column_name = "item_name";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.ob, column_name, label_name));

        label_name = "Finding Charts";
        column_name = "fc_name";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.finds_view, column_name, label_name));

        label_name = "Instrument";
        column_name = "instrument";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.od, column_name, label_name));

        // ProgID and RankClass are given String.class explicitly, unlike most other columns.
        label_name = "ProgID";
        column_name = "progid";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.sr, column_name, label_name, String.class));

        label_name = "PI";
        column_name = "surname_dl";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.eu, column_name, label_name));

        label_name = "RA";
        column_name = "ra";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.tp, column_name, label_name, DbaseRA.class));

        label_name = "Dec";
        column_name = "dec";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.tp, column_name, label_name, DbaseDec.class));

        label_name = "ExecTime";
        column_name = "execution_time";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.ob, column_name, label_name, DbbExecutionTime.class));

        label_name = "RankClass";
        column_name = "rank_class";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.sr, column_name, label_name, String.class));


        label_name = "UsrP";
        column_name = "userPriority";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.ob, column_name, label_name));

        label_name = "Seeing";
        column_name = "seeing";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.cs, column_name, label_name));

        label_name = "Airmass";
        column_name = "airmass";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.cs, column_name, label_name));

        label_name = "SkyTran";
        column_name = "sky_transparency";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.cs, column_name, label_name));

        label_name = "FLI";
        column_name = "fli";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.cs, column_name, label_name));

        label_name = "MoonDis";
        column_name = "moon_distance";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.cs, column_name, label_name, MoonDistance.class));

        label_name = "Strehl";
        column_name = "strehl_ratio";
        engine_.addDefaultColumnsChunk(
                new DbbSqlChunk(BrowserConfig.cs, column_name, label_name));


        // Create the panel with all the columns
        DbbPanel panel = new DbbPanel("Selected Columns", 9);
        // The columns panel is placed at the top of the view.
        view_.setColumnsPanel(panel, BorderLayout.NORTH, false);

    }


    /**
     * Builds the criteria panel with one host-name text field tied to an equality chunk and
     * installs it as the view's where panel.
     */
    private void buildRows() {
        // Create the select boxes
        DbbPanel panel = new DbbPanel("Selection Criteria", 5);

        //DbbSqlOperator will be shared by all the fields
        //in that scope
        DbbSqlOperator op_equal = null;
        // The operators are meant to be shared by all fields in this scope.
        DbbSqlOperator op_min = null;
        DbbSqlOperator op_max = null;
        DbbSqlOperator op_like = null;
        DbbSqlOperator op_in = null;

        // Operator construction is wrapped so that a failure is only logged and the panel is still
        // built.
        try {
            op_equal = new DbbSqlOperator("=");
            op_min = new DbbSqlOperator("<=");
            op_max = new DbbSqlOperator(">=");
            op_like = new DbbSqlOperator("like");
            op_in = new DbbSqlOperator("in");

        } catch (Exception e) {
            stdlog_.error(e);
        }

        // Restrict the selection to the local host name
        String label_name = "hostname";
        String column_name = "hostname";
        // Compares the hostname column of the BrowserConfig.oes table to the field's text with
        // "=".
        DbbSqlChunk c = new DbbSqlChunk(BrowserConfig.oes, column_name,
                                        label_name,
                                        op_equal, String.class
        );
        DbbTextField hostTextField = new DbbTextField(label_name, c);
        panel.addWidget(hostTextField);

        try {
            // The local host name is trimmed before being placed in the field.
            hostTextField.set(InetAddress.getLocalHost().getHostName().trim());

        } catch (UnknownHostException e) {
            // If the host name cannot be resolved the error is announced over the view's table and
            // the field is left as created.
            JTable table = view_.getTable().getTable();
            ErrorMessages.announceError(table,
                                        new String[]{"Cannot resolve IP host name."},
                                        e);
        }

        // Disabled so the user cannot change the host value.
        hostTextField.setEnabled(false);

        // Create the panel with the rows
        view_.setWherePanel(panel, BorderLayout.NORTH, false);

    }


    /**
     * Runs the view's SQL query; does nothing if the view was never created.
     */
    public void startQuery() {
        if (view_ == null) {
            return;
        }
        view_.sqlStartAction();
    }

    /**
     * super.addNotify runs first so the native peer exists; then the query starts whenever the
     * frame becomes displayable.
     */
    public void addNotify() {
        super.addNotify();
        startQuery();
        stdlog_.debug("!!!!!!!!!!!!!!!!! Before start query");
    }


    /**
     * If construction reached pack, the frame is already displayable here, so these calls do not
     * start a second query.
     */
    public static void main(String args[]) {
        FindingChartBrowser fcBrowser = new FindingChartBrowser("Finding Chart Browser");
        fcBrowser.pack();
        fcBrowser.setVisible(true);
    }
}
