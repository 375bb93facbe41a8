/*
 * Desktop tool over the sched_rep table of the Phase 1 database. The constructor loads the
 * configuration, checks the login against roles_, and opens a DbbView. It then builds the columns,
 * selection criteria, detail panel and menu in that order and hides the key column. Picking a row
 * reads that run by its hidden key into detailedRun_ and the text fields. The public methods act
 * on that shared state, return silently when no run is shown, and re-run the list query after they
 * store a change.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbFormatterDateTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.StarcatDate;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.DateConverter;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.ExitPanel;
import org.renvivel.ohs.phrs.common.LoginVerify;
import org.renvivel.ohs.phrs.common.ScheduleDataInfo;

/**
 * ViewSchedule: the schedule report of the Phase 1 database (sched_rep), one row per scheduled
 * run, selected by period and dates. The run picked in the list is shown in the detailed view
 * below it, where it is edited and saved, duplicated, copied to the private schedule (alone or with
 * a new observing run), reset to what is stored, printed or deleted.
 */
public class ViewSchedule extends OHSApplication {

    /**
     * Used as the application name, as the title of every message dialog and in the exit message.
     */
    public static final String title_ = "ViewSchedule";
    /** The key of a schedule row: a hidden column of the list. */
    public static final String DB_ID = "DB ID";
    /**
     * Read from the OHS user configuration directory at start; a load failure ends the program.
     */
    private static final String CONFIG_FILE = "config/viewschedule.cf";
    private static Logger stdlog_ = Logger.getLogger(ViewSchedule.class);

    /** Only users holding one of these roles get in. */
    String[] roles_ = { "visas" };

    JFrame frame_;
    DbbView view_;

    /** The run shown in the detailed view; null when it shows none. */
    private SchedRun detailedRun_ = null;
    /**
     * Printed as it is on screen by printDetailedRun.
     */
    private JPanel detailPanel_;
    /**
     * The text fields are the editable copy of detailedRun_; nothing reaches the database until an
     * action passes them through takeDetailedView.
     */
    private JTextField progId_ = new JTextField(14);
    private JTextField telescope_ = new JTextField(8);
    private JTextField instrument_ = new JTextField(8);
    private JTextField fromDate_ = new JTextField(12);
    private JTextField toDate_ = new JTextField(12);
    private JTextField nights_ = new JTextField(6);
    private JTextField observer_ = new JTextField(14);
    private JTextField remarks_ = new JTextField(20);

    protected ViewSchedule(String[] args) {
        OHSConfig config = OHSConfig.getInstance();
        try {
            config.loadConfigFile(CONFIG_FILE, OHSApplication.getOhsUserConfigDirPath());
        } catch (Exception ex) {
            stdlog_.error("Error in config file ", ex);
            System.exit(0);
        }
        // The version line joins the tool's version with the server and database it works on.
        OHSApplication.getApplication().init(title_, title_, ViewScheduleVersion.getVersion() + "  "
                + config.getValue("phrs.database.server") + "/" + config.getValue("phrs.phase1.database"));
        // Set before the session below, whose URL comes from Config.getCfg(), and before any
        // Phase1SelectStmt statement is built.
        Config.setCfg(new PhrsPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.definePhase1TableDb(config.getValue("phrs.phase1.database"),
                config.getValue("phrs.phase1.owner"));
        frame_ = new JFrame(OHSApplication.getShortDesc());
        // The login is checked against roles_ before any database session is opened.
        LoginVerify.stdLoginCheck("ViewSchedule Login", frame_, roles_);
        setLookAndFeel();
        setDefaultGUIResources();
        try {
            DbbSession session = new DbbSession(Config.getCfg().getUrl(null),
                    config.getValue("phrs.database.server"), config.getValue("phrs.database.userid"),
                    Encrypt.deCrypt(config.getValue("phrs.database.password")));
            DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
            // The id column is added as a default column named DB ID, so every row carries the key
            // that showRun needs even though the column is hidden.
            engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase1SelectStmt.schedRepTable, "id", DB_ID));
            view_ = new DbbView(engine);
        } catch (Exception ex) {
            stdlog_.error("Cannot reach the schedule", ex);
            JOptionPane.showMessageDialog(null, ex.getMessage() + "\nExiting " + title_, title_,
                    JOptionPane.ERROR_MESSAGE);
            // Without a view nothing else can be built, so the program stops with status 1.
            System.exit(1);
        }
        buildColumns();
        buildRows();
        buildDetailedView();
        buildMenu();
        // Hidden only after the columns are built; the key stays in each row's data but out of
        // sight.
        view_.hideColumn(DB_ID);
        view_.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the events of a selection still being changed and those with no row
                // selected, so each finished pick reads its run once.
                if (!e.getValueIsAdjusting() && view_.getSelectedRow() >= 0) {
                    showRun(view_.getValueAt(view_.getSelectedRow(), DB_ID));
                }
            }
        });
        // Closing the window goes through ExitPanel.exitAction instead of closing the frame
        // directly.
        frame_.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame_.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent ev) {
                ExitPanel.exitAction();
            }
        });
        frame_.getContentPane().add(view_);
        frame_.pack();
        frame_.setVisible(true);
    }

    public static void main(String[] args) {
        new ViewSchedule(args);
    }

    /** The columns of the list, all shown at start. */
    private void buildColumns() {
        DbbPanel colPanel = new DbbPanel("Selected Columns", 10);
        colPanel.setAdjLabelLength(0);
        String[][] cols = { { "progid", "Prog ID" }, { "tel", "Tel" }, { "inst", "Inst" },
                { "from_date", "From" }, { "to_date", "To" }, { "nights", "Nights" },
                { "pi_coi", "PI/CoI" }, { "observer", "Observer" }, { "published", "Published" } };
        for (int i = 0; i < cols.length; i++) {
            // Columns whose names end in _date get a StarcatDate formatter; the others get a plain
            // chunk.
            DbbSqlChunk chunk = cols[i][0].endsWith("_date")
                ? new DbbSqlChunk(Phase1SelectStmt.schedRepTable, cols[i][0], cols[i][1], new StarcatDate())
                : new DbbSqlChunk(Phase1SelectStmt.schedRepTable, cols[i][0], cols[i][1]);
            DbbCheckBox box = new DbbCheckBox(cols[i][1], chunk);
            colPanel.addWidget(box);
            // Each box is switched on and its action fired, so every column is part of the first
            // query without the user ticking it.
            box.set("on");
            box.fireDbbWidgetAction();
        }
        view_.setColumnsPanel(colPanel, BorderLayout.NORTH);
    }

    /** The selection: the period and the dates the runs start from and end by. */
    private void buildRows() {
        DbbPanel rowPanel = new DbbPanel("Selection Criteria", 3);
        rowPanel.setAdjLabelLength(0);
        Integer[] periods;
        try {
            // The periods come from selPeriods with phrs.min.period, 60 when that key is unset. If
            // they cannot be read, the list holds only 0 and the tool still starts.
            periods = DBdataHelper.getInstance().readIntObjArray(Phase1SelectStmt.selPeriods(
                    OHSConfig.getInstance().getInteger("phrs.min.period", 60)));
        } catch (Exception ex) {
            stdlog_.warn("Periods not read", ex);
            periods = new Integer[] { new Integer(0) };
        }
        // Period uses an IN operator, so several periods can be picked. From Date is >= on
        // from_date and To Date is <= on to_date, so only runs lying wholly between the two dates
        // are listed.
        DbbSelectionList period = new DbbSelectionList("Period", new DbbSqlChunk(
                Phase1SelectStmt.schedRepTable, "period", "Period", DbbSqlOperator.getInSqlOperator(),
                Integer.class), periods);
        DbbFormatterDateTextField from = new DbbFormatterDateTextField("From Date", new DbbSqlChunk(
                Phase1SelectStmt.schedRepTable, "from_date", "From Date",
                DbbSqlOperator.getGreaterEqOperator(), StarcatDate.class));
        DbbFormatterDateTextField to = new DbbFormatterDateTextField("To Date", new DbbSqlChunk(
                Phase1SelectStmt.schedRepTable, "to_date", "To Date",
                DbbSqlOperator.getLowerEqOperator(), StarcatDate.class));
        rowPanel.addWidget(period);
        rowPanel.addWidget(from);
        rowPanel.addWidget(to);
        view_.setWherePanel(rowPanel, BorderLayout.NORTH);
        view_.setVerifier(new ViewScheduleVerifier(period, from, to, frame_));
    }

    /** The detailed view of the selected run, with its actions. */
    private void buildDetailedView() {
        JPanel fields = new JPanel(new GridLayout(0, 4));
        Object[] items = { "Prog ID", progId_, "Telescope", telescope_, "Instrument", instrument_,
                "Nights", nights_, "From", fromDate_, "To", toDate_, "Observer", observer_,
                "Remarks", remarks_ };
        // items alternates labels and fields, so each step of 2 adds one labelled field;
        // GridLayout(0, 4) puts two pairs on each row.
        for (int i = 0; i < items.length; i += 2) {
            fields.add(new JLabel((String) items[i]));
            fields.add((Component) items[i + 1]);
        }
        JPanel buttons = new JPanel();
        // Each action gets its label by index from names, so the two arrays must stay in the same
        // order: closure 9 is labelled Save and closure 15 Copy with new run.
        Action[] actions = { new ViewScheduleClosure9(this), new ViewScheduleClosure10(this),
                new ViewScheduleClosure11(this), new ViewScheduleClosure12(this),
                new ViewScheduleClosure13(this), new ViewScheduleClosure14(this),
                new ViewScheduleClosure15(this) };
        String[] names = { "Save", "Duplicate", "Reset", "Print", "Delete", "Copy to private",
                "Copy with new run" };
        for (int i = 0; i < actions.length; i++) {
            actions[i].putValue(Action.NAME, names[i]);
            buttons.add(new JButton(actions[i]));
        }
        detailPanel_ = new JPanel(new BorderLayout());
        detailPanel_.add(fields, BorderLayout.CENTER);
        detailPanel_.add(buttons, BorderLayout.SOUTH);
        view_.setDetailView(detailPanel_, BorderLayout.SOUTH);
    }

    private void buildMenu() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(new ViewScheduleClosure5(this, frame_, "Reset Login"));
        fileMenu.addSeparator();
        fileMenu.add(new ViewScheduleClosure6(this, frame_, "Quit"));
        menuBar.add(fileMenu);
        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(new ViewScheduleClosure7(this, frame_, "Help"));
        helpMenu.add(new ViewScheduleClosure8(this, frame_, "About"));
        menuBar.add(helpMenu);
        view_.setMenuBar(menuBar);
    }

    /** Reads the schedule row with key id; null (with a message) when it cannot be read. */
    private SchedRun readRun(long id) {
        try {
            // Config turns the row key into the object id that OpcDbaseMgr reads by; any failure
            // is reported and gives null.
            return (SchedRun) OpcDbaseMgr.getInstance().getObj(
                    Config.getCfg().tableToUniqueId(id, SchedRun.class), SchedRun.class);
        } catch (Exception ex) {
            error("The run cannot be read", ex);
            return null;
        }
    }

    /** Shows the run with key id (a row of the list) in the detailed view. */
    private void showRun(Object id) {
        // A null key clears the view. Otherwise the key, a Number from the hidden column, is read
        // as a long. A run that cannot be read empties the fields too, since fillDetailedView
        // accepts null.
        if (id == null) {
            clearDetailedView();
        } else {
            fillDetailedView(readRun(((Number) id).longValue()));
        }
    }

    /**
     * Sets detailedRun_ and every field together, so the fields always show the run the actions
     * will use. Null empties all fields and leaves no run to act on.
     */
    private void fillDetailedView(SchedRun run) {
        detailedRun_ = run;
        progId_.setText(run == null ? "" : run.getProgId());
        telescope_.setText(run == null ? "" : run.getTelescope());
        instrument_.setText(run == null ? "" : run.getInstrument());
        fromDate_.setText(run == null ? "" : run.getFromDateString());
        toDate_.setText(run == null ? "" : run.getToDateString());
        nights_.setText(run == null ? "" : String.valueOf(run.getNight()));
        observer_.setText(run == null ? "" : run.getObserver());
        remarks_.setText(run == null ? "" : run.getRemarks());
    }

    /** Puts the values of the detailed view in run. */
    private void takeDetailedView(SchedRun run) {
        run.setProgId(progId_.getText().trim());
        run.setTelescope(telescope_.getText().trim());
        run.setInstrument(instrument_.getText().trim());
        // Dates are parsed back from the text that fillDetailedView shows. Float.parseFloat throws
        // on an empty or non-numeric Nights field, and both callers catch it and report an error.
        run.setFromDate(DateConverter.stringToLong(fromDate_.getText()));
        run.setToDate(DateConverter.stringToLong(toDate_.getText()));
        run.setNight(Float.parseFloat(nights_.getText().trim()));
        // Observer and remarks are stored as typed, without the trimming the first three fields
        // get.
        run.setObserver(observer_.getText());
        run.setRemarks(remarks_.getText());
    }

    /**
     * Stores the detailed view as a new schedule row (the next key) with the published flag given;
     * its observing run is runId. Returns the run stored, or null.
     */
    private SchedRun writeCopy(int published, long runId, String progId) {
        // Starts from a fresh read of the stored row rather than detailedRun_ itself. The shown
        // run's object stays as it is, and the edited fields go only into the copy.
        SchedRun copy = readRun(detailedRun_.getTableId());
        if (copy == null) {
            return null;
        }
        try {
            takeDetailedView(copy);
            // The new key is the current maximum id plus one; for example, 41 when the highest row
            // is 40. The object id is derived from that key the same way readRun derives it.
            long key = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.schedRepMaxId()) + 1;
            copy.setTableId(key);
            copy.setId(Config.getCfg().tableToUniqueId(key, SchedRun.class));
            copy.setPublished(published);
            copy.setRunId(runId);
            // Overrides the Prog ID that takeDetailedView copied from the field just above.
            copy.setProgId(progId);
            OpcDbaseMgr.getInstance().writeObj(copy, SchedRun.class);
            return copy;
        } catch (Exception ex) {
            error("The run is not stored", ex);
            return null;
        }
    }

    /** Stores the values of the detailed view in its run; the list is read again. */
    public void saveDetailedRun() {
        if (detailedRun_ == null) {
            return;
        }
        try {
            takeDetailedView(detailedRun_);
            OpcDbaseMgr.getInstance().updateObj(detailedRun_, SchedRun.class);
            // Re-runs the list query so the list shows the saved values.
            view_.fireDbbQueryStartedAction();
        } catch (Exception ex) {
            error("The run is not saved", ex);
        }
    }

    /** Stores the detailed run again as a new schedule row; the list is read again. */
    public void duplicateDetailRun() {
        if (detailedRun_ == null) {
            return;
        }
        // The copy keeps the published flag and observing run of the shown run. The detail view
        // then shows the copy, so later actions work on it.
        SchedRun copy = writeCopy(detailedRun_.getPublished(), detailedRun_.getRunId(),
                progId_.getText().trim());
        if (copy != null) {
            fillDetailedView(copy);
            view_.fireDbbQueryStartedAction();
        }
    }

    /** Stores the detailed run as a row of the private (not published) schedule. */
    public void copyDetailedRunToPrivate() {
        if (detailedRun_ == null) {
            return;
        }
        // Works like duplicateDetailRun, except that the copy's published flag is
        // SchedRun.PRIVATE_FLAG.
        SchedRun copy = writeCopy(SchedRun.PRIVATE_FLAG, detailedRun_.getRunId(),
                progId_.getText().trim());
        if (copy != null) {
            fillDetailedView(copy);
            view_.fireDbbQueryStartedAction();
        }
    }

    /**
     * Copies the observing run of the detailed run as a new run of its programme (the first run
     * letter the programme does not use, whose run key is free) and schedules the new run as a copy of the detailed one.
     */
    public void copyDetailedSchedPlusObsRun() {
        if (detailedRun_ == null) {
            return;
        }
        try {
            OpcDbaseMgr mgr = OpcDbaseMgr.getInstance();
            // Reads the observing run of the shown schedule row, then every run of its programme,
            // and collects the run letters already in use.
            ObsRun run = (ObsRun) mgr.getObj(
                    Config.getCfg().tableToUniqueId(detailedRun_.getRunId(), ObsRun.class), ObsRun.class);
            StorableObject[] runs = mgr.getObj(null, Phase1SelectStmt.wcObsRunsProgId(run.getProgrammeId()),
                    ObsRun.class);
            Set used = new HashSet();
            for (int i = 0; i < runs.length; i++) {
                used.add(((ObsRun) runs[i]).getRunDesc());
            }
            String[] letters = ScheduleDataInfo.getRunDesc();
            // Tries the letters in the order ScheduleDataInfo gives. A letter is taken only if no
            // run of the programme uses it and no row exists under the run id built from it.
            // Example: with runs A and B present and no row for C, C is chosen.
            for (int i = 0; i < letters.length; i++) {
                long id = DbaseHandlerObsRun.buildRunId(run.getProgrammeId(), letters[i]);
                if (!used.contains(letters[i]) && DBdataHelper.getInstance().readStringArray(
                        Phase1SelectStmt.obsRunGetRow((int) id)).length == 0) {
                    // The ObsRun read above is given the new id, key, letter and run code and
                    // written with writeObj.
                    run.setId(Config.getCfg().tableToUniqueId(id, ObsRun.class));
                    run.setTableId(id);
                    run.setRunDesc(letters[i]);
                    run.setRunCode(detailedRun_.getProgId());
                    run.setRunCode(run.buildRunCode(letters[i]));
                    mgr.writeObj(run, ObsRun.class);
                    // The schedule copy points at the new run id and takes the new run code as its
                    // Prog ID.
                    writeCopy(detailedRun_.getPublished(), id, run.getRunCode());
                    return;
                }
            }
            // Reached only when every letter is taken; with no exception, error shows the bare
            // message.
            error("No run letter is free", null);
        } catch (Exception ex) {
            error("The run is not copied", ex);
        }
    }

    /** Shows the detailed run as it is stored, dropping the changes not saved. */
    public void resetDetailedRun() {
        if (detailedRun_ != null) {
            // Re-reading by key drops the unsaved edits in the fields; if the read fails, the view
            // is emptied.
            fillDetailedView(readRun(detailedRun_.getTableId()));
        }
    }

    /** Prints the detailed view. */
    public void printDetailedRun() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                // There is a single page: the detail panel drawn at the page's imageable origin,
                // without scaling.
                if (page > 0) {
                    return NO_SUCH_PAGE;
                }
                g.translate((int) pf.getImageableX(), (int) pf.getImageableY());
                detailPanel_.printAll(g);
                return PAGE_EXISTS;
            }
        });
        // Nothing is printed when the print dialog is cancelled.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                error("The run is not printed", ex);
            }
        }
    }

    /** Deletes the detailed run once the user agrees; the list is read again. */
    public void deleteDetailedRun(ActionEvent ae) {
        if (detailedRun_ == null) {
            return;
        }
        // The question is placed over the component that fired the event; any answer but Yes
        // leaves the row in place.
        if (JOptionPane.showConfirmDialog((Component) ae.getSource(), "Delete the schedule of run "
                + detailedRun_.getProgId() + "?", title_, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Deletes the sched_rep row by its table key with a direct statement, then empties the
            // detail view before the list is re-run.
            DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.schedRepDbDelete((int) detailedRun_.getTableId()));
            clearDetailedView();
            view_.fireDbbQueryStartedAction();
        } catch (Exception ex) {
            error("The run is not deleted", ex);
        }
    }

    /** Empties the detailed view. */
    public void clearDetailedView() {
        fillDetailedView(null);
    }

    /**
     * Logs with the stack trace and shows the message, with the exception's message appended when
     * there is one.
     */
    private void error(String msg, Exception ex) {
        stdlog_.error(msg, ex);
        JOptionPane.showMessageDialog(frame_, ex == null ? msg : msg + ": " + ex.getMessage(), title_,
                JOptionPane.ERROR_MESSAGE);
    }
}
