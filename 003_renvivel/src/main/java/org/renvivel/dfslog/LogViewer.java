/*
 * Shows the result of an SQL select as a scrollable log table, with a detail panel for the
 * selected row, a statement editor, a poll-period chooser and report menus. The constructor builds
 * the widgets and then loads the initial statement through setupTable. setupTable installs a new
 * SelectTableModel only when that model reads successfully. One actionPerformed handles the poll
 * timer, the combo box, the editor and every button and menu item, dispatching first on event
 * source and then on action command. Reports are built from either the current statement or the
 * selected table rows and opened in a ReportViewer.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

public class LogViewer extends JFrame implements ActionListener {

    // scrollable table showing the rows of the current view

    private ScrollableLogTable scrollLogTable;
    private ConnectionServer conn;

    /**
     * Set only by setupTable after a statement loads successfully; used to restore the editor
     * after a rejected entry and to rerun the query for an entire-view report.
     */
    private String currentStatement;  // SQL Query for current view of db.
    private JTextField selectEditor;
    private ReportViewer rv = null;

    // poll period selection and timer to refresh model data.
    
    private JComboBox pollPeriodCombo;
    /**
     * Null until the first valid statement loads, which is why the refresh and timer branches
     * check it before updating.
     */
    private SelectTableModel model;
    /**
     * Created lazily by setPollRate with this frame as listener, so its ticks arrive in
     * actionPerformed.
     */
    private Timer pollTimer = null;

    private static final String quitLabel = "Quit";
    private static final String fileLabel = "File";
    private static final String reportLabel = "Report";
    private static final String entireViewLabel = "Entire View";
    private static final String selectedRowsLabel = "Selected Rows";
    private static final String refreshLabel = "Refresh";

    /**
     * Formatted time of the last successful update; the first read fills it with the current time
     * so the label never shows null.
     */
    private String lastUpdate = null;
    
    private MessageDisplay messageDisplay = null;

    private JButton refreshButton = null;
    private JLabel lastUpdateLabel = null;
    
    /**
     * Each entry pairs a combo label with a period in seconds; zero means polling is off.
     */
    private RefreshRate[] comboOptions;
 
    public LogViewer(String title, ConnectionServer connection, String sqlSelect) {
        super(title);
        conn = connection;
        
        scrollLogTable = new ScrollableLogTable();

        messageDisplay = new MessageDisplay(scrollLogTable.getTable());

        // Initialise combobox with number of seconds to re-poll the db.

        comboOptions = new RefreshRate[8];
        
        comboOptions[0] = new RefreshRate("No periodic poll for new messages",0);
        comboOptions[1] = new RefreshRate("Poll for new messages every 10 seconds",10);
        comboOptions[2] = new RefreshRate("Poll for new messages every 20 seconds",20);
        comboOptions[3] = new RefreshRate("Poll for new messages every 30 seconds",30);
        comboOptions[4] = new RefreshRate("Poll for new messages every 1 minute",60);
        comboOptions[5] = new RefreshRate("Poll for new messages every 2 minutes",120);
        comboOptions[6] = new RefreshRate("Poll for new messages every 5 minutes",300);
        comboOptions[7] = new RefreshRate("Poll for new messages every 10 minutes",600);
 
        pollPeriodCombo = new JComboBox(comboOptions);
        pollPeriodCombo.addActionListener(this);
        pollPeriodCombo.setSelectedIndex(0); // no polling
        
        // currentStatement is not set yet at this point; setupTable at the end of the constructor
        // fills the editor once a statement loads.
        selectEditor = new JTextField(currentStatement);
        selectEditor.addActionListener(this);

        // If table is already initialised then listen for selection 
        // changes to cursor to set the date and time.

        ListSelectionModel lsm = scrollLogTable.getTable().getSelectionModel();
        if (lsm != null) {
            lsm.addListSelectionListener(messageDisplay);
        }
        
        MenuBar mb = new MenuBar();
        addMenuOptions(mb);
        setMenuBar(mb);

        // setup timer however don't start it.
        // will be started or stopped when combobox selection changes.

        setPollRate(0);

        Box vb = Box.createVerticalBox();

        vb.add(Box.createVerticalStrut(20));
        vb.add(selectEditor);
        
        JPanel p = new JPanel(new BorderLayout(), true);
        vb.add(p);
        p.add("Center", pollPeriodCombo);

        JPanel p2 = new JPanel();

        lastUpdateLabel = new JLabel(getLastUpdateTimeString());
        refreshButton = new JButton(refreshLabel);
        refreshButton.addActionListener(this);

        p2.add(refreshButton);
        p2.add(lastUpdateLabel);

        // The refresh button and last-update label sit to the right of the poll combo in the top
        // strip.
        p.add( "East", p2);
        
        // southern pane, add log viewer and log message display

        p2 = new JPanel(new BorderLayout(), true);
        p2.add( "Center", scrollLogTable);
        p2.add( "South", messageDisplay);


        getContentPane().add( p2, "Center");
        getContentPane().add( vb, "North");

        // Runs last so the editor, table and detail panel all exist when the model is installed; a
        // null or failing statement leaves the table empty and only shows a dialog.
        setupTable(sqlSelect);
    }

    /**
     * Every item uses this frame as listener; actionPerformed tells them apart by their label,
     * which AWT uses as the action command.
     */
    private void addMenuOptions(MenuBar mb) {

        // File options

        Menu m = new Menu("File");
        MenuItem mi = new MenuItem(refreshLabel);
        mi.addActionListener(this);
        m.add(mi);
        mi = new MenuItem(quitLabel);
        mi.addActionListener(this);
        m.add(mi);
        mb.add(m);

        // Report options

        m = new Menu(reportLabel);
        
        mi = new MenuItem(selectedRowsLabel);
        mi.addActionListener(this);
        m.add(mi);

        mi = new MenuItem(entireViewLabel);
        mi.addActionListener(this);
        m.add(mi);

        mb.add(m);

    }

    private String getLastUpdateTimeString() {

        if (lastUpdate == null) {
            recordUpdateTime();
        }

        return new StringBuffer().append("Last Update: ").append(lastUpdate).toString();
    }
    private void recordUpdateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        lastUpdate = formatter.format(new Date());
    }

    /**
     * Called only after model.update() returns true, so the label keeps the time of the last
     * update that succeeded.
     */
    private void displayUpdateTime() {
        recordUpdateTime();
        lastUpdateLabel.setText(getLastUpdateTimeString());
    }

    private void setupTable(String sqlStmt) {

        if (sqlStmt == null) {
            userMessage("Null SQL statement provided");
            return;
        }

        // Built before anything is replaced, so a failing statement leaves the current model,
        // table and statement as they were.
        SelectTableModel newModel = new SelectTableModel(conn, "dfslog", sqlStmt);
	
        if (newModel.isValid()) {
            model = newModel;
            scrollLogTable.setModel(model);
            // A null event makes MessageDisplay use row -1 and blank every field, since the old
            // selection belonged to the replaced model.
            messageDisplay.valueChanged(null);
            currentStatement = sqlStmt;
            selectEditor.setText(currentStatement);
        } else {
            // On failure the editor keeps the text the user typed rather than reverting to the
            // last working statement.
            userMessage("Failed to read data: "+newModel.getLastError());
        }
    }

    /**
     * Timer, combo and text-field events are matched by source identity first; the remaining
     * branches match the action command, which the Refresh button and the Refresh menu item share
     * through refreshLabel.
     */
    public void actionPerformed(ActionEvent event) {
        
        if (event.getSource() == pollTimer) { // Timer to reload log data

            // Stopping during the update and restarting afterwards puts the next tick one full
            // period after the update ends, so a slow query cannot let ticks pile up.
            pollTimer.stop();

            if (model != null && model.update()) {
                displayUpdateTime();
            }

            pollTimer.restart();

        } else if (event.getSource() == pollPeriodCombo) { // Option chosen for periodic re-poll of db.

            // getSelectedItem returns the RefreshRate object itself, whose seconds value drives
            // setPollRate.
            RefreshRate r = (RefreshRate)pollPeriodCombo.getSelectedItem();

            if (r != null) {
                setPollRate(r.getRefreshRate());
            }

        } else if (event.getSource() == selectEditor) { // SQL statement entered, create new log view.

            String comString = selectEditor.getText();
            // Whitespace is trimmed and only a lowercase copy is tested, so "  SELECT * FROM t "
            // passes the check and "SELECT * FROM t" in its original case is what setupTable runs.
            comString = comString.trim();
            String c = comString;
            c = c.toLowerCase();

            if ( ! c.startsWith("select")) {
                userMessage("Statement must be a select");
                // Restores the last loaded statement so the editor keeps showing the query behind
                // the table.
                selectEditor.setText(currentStatement);
            } else {
                setupTable(comString);
            }

        } else if (event.getActionCommand() == refreshLabel) { // refresh log view

            // The model is null if the constructor received a null statement, so Refresh, or a
            // timer tick, then has nothing to update.
            if (model != null && model.update()) {
                displayUpdateTime();
            }
            
        } else if (event.getActionCommand() == quitLabel) { // Close the viewer window
       
            // Stopping the timer keeps ticks from reaching the frame after dispose.
            if ( pollTimer != null) {
                pollTimer.stop();
            }

            setVisible(false);
            dispose();

        } else if (event.getActionCommand() == entireViewLabel) { // Generate report of entire view
       
            generateReport(true);

        } else if (event.getActionCommand() == selectedRowsLabel) { // Generate report of selected view
       
            generateReport(false);

        }
    }

    private void userMessage(String msg) {
        JOptionPane.showMessageDialog(this, msg);
    }

    /**
     * Zero stops polling; any other value sets both delays, so choosing 120 seconds gives 120000
     * ms, and restart waits a full period before the first tick instead of firing at once.
     */
    private void setPollRate(int seconds) {

        if (pollTimer == null) {
            // The zero delay is never used while the timer is stopped; every nonzero rate
            // overwrites it before restart.
            pollTimer = new Timer(0, this);     // Timer to poll the db for new messages
            pollTimer.stop();
        }

        if (seconds == 0) {
            pollTimer.stop();
        } else {
            pollTimer.setDelay(seconds*1000); // timer is in milliseconds
            pollTimer.setInitialDelay(seconds*1000); // timer is in milliseconds
            pollTimer.restart();
        }
    }

    private void generateReport(boolean entireView) {

        Report rep = null;
        // Starts as YES so that counts from 1 to 500 go straight to the report without asking.
        int proceed = JOptionPane.YES_OPTION;

        if (entireView) {
            int numRows = 0;
            JTable t = scrollLogTable.getTable();
            if (t != null) {
                numRows = t.getRowCount();
            }

            // Exactly 500 rows needs no confirmation; 0 rows, or 501 and above, ask first.
            if (numRows == 0) {
                proceed = JOptionPane.showConfirmDialog(this,
                                                        "This report will contain 0 messages\n" +
                                                        "are you sure you want to continue?", 
                                                        "Please Confirm", 
                                                        JOptionPane.YES_NO_OPTION);
            } else if (numRows > 500) {
                proceed = JOptionPane.showConfirmDialog(this,
                                                        "This report will be large (over 500 messages)\n" +
                                                        "are you sure you want to continue?", 
                                                        "Please Confirm", 
                                                        JOptionPane.YES_NO_OPTION);
            }
                
            // Any other answer, including closing the dialog, leaves rep null, and the method
            // returns below.
            if (proceed == JOptionPane.YES_OPTION) {
                // Reruns the current statement through the connection rather than reading the rows
                // on screen.
                rep = new ConnServerSQLReport(conn, currentStatement);
            }

        } else {

            JTable t = scrollLogTable.getTable();
            // The selected indices are not assumed to be in order; the loop below searches for the
            // lowest.
            int[] rows = t.getSelectedRows();

            if (rows.length == 0) {
                proceed = JOptionPane.showConfirmDialog(this,
                                                        "This report will contain 0 messages\n" +
                                                        "are you sure you want to continue?", 
                                                        "Please Confirm", 
                                                        JOptionPane.YES_NO_OPTION);
            } else if (rows.length > 500) {
                proceed = JOptionPane.showConfirmDialog(this,
                                                        "This report will be large (over 500 messages)\n" +
                                                        "are you sure you want to continue?", 
                                                        "Please Confirm", 
                                                        JOptionPane.YES_NO_OPTION);
            }

            if (proceed == JOptionPane.YES_OPTION) {
                int rowCount = rows.length;
                // For selected rows 7, 3 and 5 the loop gives minRow 3, and the report receives
                // start 3 and count 3.
                int minRow = 0;
                
                if (rowCount > 0) {
                    minRow = rows[0];
                }
                
                for (int i=1 ; i<rowCount ; i++) {
                    if (minRow > rows[i]) {
                        minRow = rows[i];
                    }
                }
                
                rep = new TableModelReport(t.getModel(), minRow, rowCount);
            }
        }
        
        // Getting past this check means rep was assigned in one of the branches above.
        if (proceed != JOptionPane.YES_OPTION) {
            return; // user cancelled
        }

        ReportViewer r;
        
        if (entireView) {
            r = new ReportViewer("Report of entire view", rep);
        } else {
            r = new ReportViewer("Report of selected rows", rep);
        }
        
        // pack lays out the viewer, then setSize replaces the packed size with a fixed 1100 by 500
        // window.
        r.pack();
        r.setSize(1100,500);
        r.setLocation(160,200);
        r.setVisible(true);
    }
    
    /**
     * Combo entry whose toString supplies the text shown in the drop-down list.
     */
    private class RefreshRate {
        private int rateInSeconds;
        private String label;
        
        public String toString() {
            return label;
        }
        
        RefreshRate(String l, int r) {
            label = l;
            rateInSeconds = r;
        }
        
        int getRefreshRate() { return rateInSeconds; }
        
        void setRefreshRate(int r) { rateInSeconds = r; }
        
    }
}
