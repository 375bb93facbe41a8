/*
 * Builds and shows the IPacMan main window: a database browser view over instrument package
 * tables, with column, selection and sort panels and with File and Reports menus. The constructor
 * registers a status listener, fetches the SQL engine and tables from BrowserConfig, builds the
 * menus and panels, then sizes and shows the frame; showing it calls addNotify, which starts the
 * first query. getDbWin keeps one lazily created instance in a static field, and the status
 * listener clears that field so the next call builds a fresh window. resetDbbView reruns the query
 * and can reload the instrument list; checkIPfileName validates package file names.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSVersion;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ipacman.actions.DeleteIPAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.DiffIPAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.EditIPAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.ExtractIPAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.InsertIPAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.MissingIPsAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.VerifyIPAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.VerifyTsfAction;
import org.renvivel.ohs.phase2.apps.ipacman.actions.ViewObsRunsIPAction;

public class DbWin extends JFrame {
    public static final String cvsID_ = "$Id: DbWin.java,v 1.10 2004/04/08 12:09:52 jdoe Exp $";

    private static Logger stdlog_ =
        Logger.getLogger(DbWin.class.getName());
    /**
     * The single shared window returned by getDbWin. It stays null until the first successful
     * construction and is set back to null by the status listener, so a later getDbWin call builds
     * a new frame.
     */
    private static DbWin dbWdw_;
    /**
     * Starts as the JVM working directory; it is public and not final, so any class can read or
     * reassign it.
     */
    public static File dir_ =
        new File(System.getProperty("user.dir"));
    /**
     * Describes the same rules as the pattern in checkIPfileName; change both together so this
     * message stays accurate.
     */
    public static final String illegalFilename_ =
        "Acceptable filename format is:\n" +
        "[Instrument]-[Version.Revision]-[Date].zip\n" +
        "e.g. SINFONI-3.14-20031231.zip\n" +
        "Version must be between 0 and 9999\n" +
        "Revision must be 2 digits\n" +
        "Date must be 8 digits: YYYYMMDD";
    public static final String informSA =
        "Please inform your system administrator.";
    /**
     * Built from informSA when the class is initialised, so it always ends with the same advice.
     */
    public static final String DBerror =
        "A Database Error has occured.\n" + informSA;
    public static final String click4ObsRuns =
        "Click <OK> to check for affected Observing Runs";
    private DbbView view_;
    private DbbSqlEngine engine_;
    private DbbSelectionList instList_;
    /**
     * Both tables are assigned in the constructor before buildColumns, buildRows and buildSort
     * run, because every chunk those methods create is built against one of them.
     */
    private DbbSqlTable ipTbl;
    private DbbSqlTable ippTbl;
    private final int SELECT_COLUMNS=4;
    private final int SELECT_CRITERIA=2;

    public DbWin() throws IPacManException {
        // Every step up to buildSort can throw a checked lookup or database exception. Each is
        // wrapped in IPacManException so that getDbWin and its callers handle a single type.
        try { // add the listener first
            IPACMAN.addSystemStatusListener(
                new SystemStatusListener() {
                    public void systemStatusChange(SystemStatusEvent se) {
                        // Reacts only to status events of type 3, and only when a window exists.
                        // Hiding the frame and clearing the static field makes the next getDbWin
                        // call construct a new window. While the constructor is still running,
                        // dbWdw_ is null, so such an event during construction has no effect.
                        if (se.getType() == 3 &&
                            dbWdw_ != null) {
                            dbWdw_.setVisible(false);
                            dbWdw_ = null;
                        }
                    }
                }
            );
            engine_ = BrowserConfig.getEngine();
            // The view must exist before the menus are built, because every menu action receives
            // view_.
            view_ = new DbbView(engine_);
            ipTbl = BrowserConfig.ip;
            ippTbl = BrowserConfig.ipp;
            // createFileMenu installs the menu bar that createReportMenu fetches with getJMenuBar,
            // so this order is required; if swapped, createReportMenu would find no bar.
            createFileMenu();
            createReportMenu();
            buildColumns();
            buildRows();
            buildSort();
        }
        catch (ObjectIOException e) {
            throw new IPacManException(e);
        }
        catch (RemoteException e) {
            throw new IPacManException(e);
        }
        catch (MalformedURLException e) {
            throw new IPacManException(e);
        }
        catch (NotBoundException e) {
            throw new IPacManException(e);
        }
        catch (SQLException e) {
            throw new IPacManException(e);
        }
        // Closing is handled by the window listener, which only quits
        // in operations mode
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Outside operations mode, the close button therefore has no effect at all.
                    if (Config.getCfg().isInOperationsMode()) {
                        IPACMAN.askAndQuit();
                    }
                }
            }
        );
        // The view must be in the content pane before setVisible, because showing the frame calls
        // addNotify, which starts the first query on view_.
        getContentPane().add(view_);
        setTitle("IPacMan v" + OHSVersion.getVersion("ipacman-version") +
                 "  Server=" + AppConfig.getAppConfig().getDbServer());
        Dimension d = getPreferredSize();
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(d);
        // Places the frame one third of the free space from the left and from the top. For
        // example, an 800x600 frame on a 1280x1024 screen lands at (160, 141).
        setLocation( (s.width - d.width) / 3, (s.height - d.height) / 3);
        setVisible(true);
    }

    /**
     * Instrument and Version are registered with the engine as default columns and get no
     * checkbox. Period, IP Date, Added by and Comments are each offered through a DbbCheckBox
     * bound to their chunk.
     */
    private void buildColumns() throws NotBoundException,
        MalformedURLException, SQLException, RemoteException {
        DbbPanel columns = new DbbPanel("Selected Columns", SELECT_COLUMNS);
        DbbSqlChunk tblColumn;
        tblColumn = new DbbSqlChunk(ipTbl, "inst_name", "Instrument");
        engine_.addDefaultColumnsChunk(tblColumn);
        tblColumn = new DbbSqlChunk(ipTbl, "version", "Version");
        engine_.addDefaultColumnsChunk(tblColumn);
        String Desc = "Period";
        // Period is read from ippTbl rather than ipTbl and is typed Integer; the date column below
        // uses DbbISODateTime as its value type.
        tblColumn = new DbbSqlChunk(ippTbl, "period", Desc, Integer.class);
        columns.addWidget(new DbbCheckBox(Desc, tblColumn));
        Desc = "IP Date";
        tblColumn = new DbbSqlChunk(ipTbl, "added_date", Desc, org.renvivel.ohs.core.dbb.client.DbbISODateTime.class);
        columns.addWidget(new DbbCheckBox(Desc, tblColumn));
        Desc = "Added by";
        tblColumn = new DbbSqlChunk(ipTbl, "added_by", Desc, String.class);
        columns.addWidget(new DbbCheckBox(Desc, tblColumn));
        Desc = "Comments";
        tblColumn = new DbbSqlChunk(ipTbl, "comment", Desc, String.class);
        columns.addWidget(new DbbCheckBox(Desc, tblColumn));
        view_.setColumnsPanel(columns, BorderLayout.NORTH);
    }

    /**
     * Filters packages with an SQL "in" operator on inst_name, offering the instrument names read
     * from InstrumentPackageDBIO. A database or operator error is only logged, so the window still
     * opens, but without the selection panel.
     */
    private void buildRows() {
        try {
            DbbSqlOperator operator = new DbbSqlOperator("in");
            String Desc = "Instrument";
            DbbSqlChunk filter;
            filter = new DbbSqlChunk(ipTbl, "inst_name",
                                     Desc, operator,
                                     String.class);
            String[] listOfData;
            listOfData = InstrumentPackageDBIO.getInstruments();
            instList_ = new DbbSelectionList( Desc, filter, listOfData);
            DbbPanel rows = new DbbPanel("Selection Criteria", SELECT_CRITERIA);
            rows.addWidget(instList_);
            view_.setWherePanel(rows, BorderLayout.NORTH, true /* execute */);
        }
        catch (SQLException e) {
            stdlog_.error("buildRows(): " + e);
        }
        catch (DbbInvalidSqlOperatorType e) {
            stdlog_.error("buildRows(): " + e);
        }
    }

    /**
     * Returns every period from IPACMAN.EngObsRunsPeriod up to ten periods past the current one,
     * inclusive. For example, if Period.getPeriod() gives 75, the range is 60 to 85 and the array
     * holds 26 values.
     */
    protected Integer[] getPeriods() {
        int firstPeriod = IPACMAN.EngObsRunsPeriod; //60;
        int lastPeriod = Period.getPeriod();
        lastPeriod += 10;
        Integer[] periods = new Integer[lastPeriod - firstPeriod + 1];
        int j = 0;
        for (int i = firstPeriod; i <= lastPeriod; i++) {
            periods[j++] = new Integer(i);
        }
        return periods;
    }

    /**
     * Adds one arrow button per sortable column. Comments, although selectable as a column, has no
     * sort button.
     */
    private void buildSort() {
        DbbPanel sort = new DbbPanel("Sort By", 1);
        String Desc = "Instrument";
        DbbSqlChunk tblColumn;
        tblColumn = new DbbSqlChunk(ipTbl, "inst_name", Desc);
        DbbArrowButton ab = new DbbArrowButton(Desc, tblColumn);
        sort.addWidget(ab);
        Desc = "Version";
        tblColumn = new DbbSqlChunk(ipTbl, "version", Desc);
        ab = new DbbArrowButton(Desc, tblColumn);
        sort.addWidget(ab);
        Desc = "Period";
        tblColumn = new DbbSqlChunk(ippTbl, "period", Desc);
        ab = new DbbArrowButton(Desc, tblColumn);
        sort.addWidget(ab);
        Desc = "IP Date";
        tblColumn = new DbbSqlChunk(ipTbl, "added_date", Desc);
        ab = new DbbArrowButton(Desc, tblColumn);
        sort.addWidget(ab);
        Desc = "Added by";
        tblColumn = new DbbSqlChunk(ipTbl, "added_by", Desc);
        ab = new DbbArrowButton(Desc, tblColumn);
        sort.addWidget(ab);
        view_.setSortPanel(sort, BorderLayout.WEST);
    }

    /**
     * Creates a new menu bar and installs it on the frame, replacing any earlier bar. Each action
     * gets Ctrl plus a letter as its accelerator.
     */
    public void createFileMenu() throws ObjectIOException {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);
        JMenu fileMenu = new JMenu("File");
        mb.add(fileMenu);
        fileMenu.add(new InsertIPAction(this, view_)).
            setAccelerator(KeyStroke.getKeyStroke('I', java.awt.Event.CTRL_MASK, false));
        fileMenu.add(new EditIPAction(this, view_)).
            setAccelerator(KeyStroke.getKeyStroke('E', java.awt.Event.CTRL_MASK, false));
        fileMenu.add(new ExtractIPAction(view_)).
            setAccelerator(KeyStroke.getKeyStroke('X', java.awt.Event.CTRL_MASK, false));
        fileMenu.add(new DeleteIPAction(this, view_)).
            setAccelerator(KeyStroke.getKeyStroke('D', java.awt.Event.CTRL_MASK, false));
        fileMenu.addSeparator();
        fileMenu.add(new QuitAction(this)).
            setAccelerator(KeyStroke.getKeyStroke('Q', java.awt.Event.CTRL_MASK, false));
    }

    /**
     * Adds a Reports menu to the bar set by createFileMenu. The ignore list is read once here, so
     * a changed config value only takes effect when a new window is built.
     */
    public void createReportMenu() throws ObjectIOException {
        JMenuBar mb = getJMenuBar();
        JMenu fileMenu = new JMenu("Reports");
        mb.add(fileMenu);
        fileMenu.add(new ViewObsRunsIPAction(this, view_)).
            setAccelerator(KeyStroke.getKeyStroke('O', java.awt.Event.CTRL_MASK, false));
        fileMenu.add(new VerifyIPAction(view_)).
            setAccelerator(KeyStroke.getKeyStroke('V', java.awt.Event.CTRL_MASK, false));
        fileMenu.add(new VerifyTsfAction(this, view_)).
            setAccelerator(KeyStroke.getKeyStroke('T', java.awt.Event.CTRL_MASK, false));
        fileMenu.add(new DiffIPAction(this, view_)).
            setAccelerator(KeyStroke.getKeyStroke('F', java.awt.Event.CTRL_MASK, false));
        Vector ignoreInstruments = getIgnoredInstruments();
        fileMenu.add(new MissingIPsAction(this, view_, ignoreInstruments)).
            setAccelerator(KeyStroke.getKeyStroke('M', java.awt.Event.CTRL_MASK, false));
    }

    /**
     * Splits the IPACMAN.MISSINGIPS.IGNORELIST value on spaces, commas and semicolons, skipping
     * empty pieces: "A, B;;C" gives A, B and C. A missing or empty value yields an empty vector,
     * never null.
     */
    public Vector getIgnoredInstruments() {
        Vector v = new Vector();
        String s = AppConfig.getAppConfig().getValue("IPACMAN.MISSINGIPS.IGNORELIST");
        if ( (s == null) || (s.length() <= 0)) {
            return v;
        }
        StringTokenizer st = new StringTokenizer(s, " ,;");
        while (st.hasMoreTokens()) {
            v.addElement(st.nextToken());
        }
        return v;
    }

    /**
     * Shows the wait cursor, reruns the query for the current panel settings and puts focus on the
     * result table. With refreshInstruments true, it also reloads the instrument choices; if that
     * read fails, the error is logged and the old list stays.
     */
    public void resetDbbView(boolean refreshInstruments) {
        Utilities.waitCursor(this);
        view_.sqlStartAction(new DbbQueryStarted(this));
        view_.getTable().getTable().requestFocusInWindow();
        if (refreshInstruments) {
            try {
                String[] listOfInstruments = InstrumentPackageDBIO.getInstruments();
                instList_.setListDisplayData(listOfInstruments);
            }
            catch (SQLException sqlEx) {
                stdlog_.error("resetDbbView() Error: " + sqlEx);
            }
        }
    }

    public void addNotify() {
        // super.addNotify must come first so the frame is displayable before the query starts.
        super.addNotify();
        // Start the initial query once the frame has been made displayable
        view_.sqlStartAction(new DbbQueryStarted(this));
    }

    /**
     * Lazily creates the single window using double-checked locking on the class object. If
     * construction throws, the field stays null and the next call tries again.
     */
    public static DbWin getDbWin() throws IPacManException {
        if (dbWdw_ == null) {
            // The class object serves as the lock.
            Class cfname = DbWin.class;
            synchronized (cfname) {
                if (dbWdw_ == null) {
                    dbWdw_ = new DbWin();
                }
            }
        }
        return dbWdw_;
    }

    /**
     * Returns true only when the whole name matches: a letter; up to 99 more letters, digits or
     * dots; a hyphen; a version from 0 to 9999 without leading zeros; a dot and two digits; a
     * hyphen; eight digits; and .zip. For example, X1-0.07-12345678.zip passes, while
     * X1-01.07-12345678.zip fails on the leading zero. If the pattern fails to compile, the error
     * is logged and the name is rejected.
     */
    public static boolean checkIPfileName(String name) {
        try {
            RE regex;
            regex = new RE("^[a-zA-Z][.a-zA-Z0-9]{0,99}-(0|[1-9][0-9]{0,3})\\.[0-9]{2}-[0-9]{8}\\.zip$");
            return regex.isMatch(name);
        }
        catch (REException regexEx) {
            stdlog_.error("RegExp error: " + regexEx.getMessage());
            return false;
        }
    }
}
