/*
 * Builds the database browser window, a frame that joins a DbbSqlEngine to a P2PPView and fills
 * the view's three panels: column check boxes, selection-criteria widgets and sort arrow buttons.
 * Each widget carries one or more DbbSqlChunk objects naming a table, a column and, where needed,
 * an operator and a value class. The constructor copies the BrowserConfig table definitions into
 * fields before buildColumns, buildRows and buildSort run, because those methods build every chunk
 * from the fields. Operations mode from Config changes which widgets, summary buttons and menu
 * items exist. getDbaseWindow creates the shared instance lazily after authentication, and a
 * system status listener can discard it.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.ObjectSelectionEvent;
import org.renvivel.ohs.apps.ObjectSelectionListener;
import org.renvivel.ohs.apps.actions.DismissAction;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.BetweenChunkGroup;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dbase.phase2.ProcessExtraConstraints;
import org.renvivel.ohs.dbbohs.client.DbbAirmassTextField;
import org.renvivel.ohs.dbbohs.client.DbbCoordinateTextField;
import org.renvivel.ohs.dbbohs.client.DbbExecTimeTextField;
import org.renvivel.ohs.dbbohs.client.DbbFliTextField;
import org.renvivel.ohs.dbbohs.client.DbbIntegerTextField;
import org.renvivel.ohs.dbbohs.client.DbbMoonAngularTextField;
import org.renvivel.ohs.dbbohs.client.DbbSeeingTextField;
import org.renvivel.ohs.dbbohs.client.DbbStrehlRatioTextField;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.FindingChartViewer;
import org.renvivel.ohs.phase2.actions.PrintFindingCharts;
import org.renvivel.ohs.phase2.actions.SaveFCAction;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CheckOutAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.EditDbDetailsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbLocalEngineP2PP;

/**
 * Database browser window.
 *
 */
public class DbaseWindow extends MenuGroups
{

    public static final String cvsID_ =
        "$Id: DbaseWindow.java,v 1.37 2004/07/04 12:18:25 devuser Exp $";

    private static Logger stdlog_ = Logger.getLogger(DbaseWindow.class);

    /**
     * Shared instance returned by getDbaseWindow. It is null until the first call and is set back
     * to null by the status listener in the constructor, so the next getDbaseWindow call builds a
     * fresh window. The window-closing handler also reads it.
     */
    static DbaseWindow dbWdw_ = null;



    /**
     * Print finding chart submenu
     */
    private JMenu printFCMenu;


    /**
     * Submenu for saving finding charts, created on the first createFCPrintMenu call and reused
     * after that. Each call appends two more items to it.
     */
    private JMenu saveFCMenu;

    /**
     * Dbase engine.
     */
    DbbSqlEngine engine_;

    /**
     * View.
     */
    P2PPView view_;

    /**
     * Main panel.
     */
    JPanel panel_;

    /**
     * DEvice identifier.
     */
    Media device_;

    /**
     * Table definitions.
     */
    DbbSqlTable op, or, eu, pr, inst, ob, od, ts, tp, pa, ti, cs, sr, pm,
    fcs, baselines, siderealTimeInterval, standardTimeInterval;


    /**
     * Edit details action.
     */
    private EditDbDetailsAction editDetailsAction_;

    /**
     * Show finding charts action.
     */
    private ShowFindingChartsAction showFindingChartsAction_;

    /**
     * Columns number in the select panel.
     */
    private final int SELECT_COLUMNS = 7;

    /**
     * Columns number in the where criteria panel.
     */
    private final int SELECT_CRITERIA = 5;

    /**
     * Set only outside operations mode, by createFileMenu, and stays null in operations mode.
     * ReportsMenuUpdater checks the same mode before touching it, so the two mode tests must stay
     * in step.
     */
    private JMenuItem checkOutMenuItem_;

    /**
     * Added to the view's summary buttons and given its action only in operations mode. Otherwise
     * it is created but never shown.
     */
    private JButton findingChart_ = new JButton("Finding Chart(s)");




    /**
     * Constructs a <code>DbaseWindow</code>.
     */
    public DbaseWindow()
    throws ObjectIOException
    {
        // The listener below is registered before any engine or view setup, so a status change can
        // arrive while the rest of construction is still running.
        super();

        // Hide and forget the window on a system status event of type 3
        P2PP.addSystemStatusListener(
            new SystemStatusListener() {
                public void systemStatusChange(SystemStatusEvent sse) {
                    // Only events whose type is 3 are handled. The shared window is hidden and
                    // forgotten, and other event types are ignored.
                    if (sse.getType() == 3) {
                        if (dbWdw_ != null) {
                            dbWdw_.setVisible(false);
                            dbWdw_ = null;
                        }
                    }
                }
            });
        // Remote, URL, naming and SQL failures from engine creation and panel building are each
        // wrapped in ObjectIOException, so callers handle a single checked type.
        try
        {
            // Initialize the dbase engine to the server
            if( AppConfig.getAppConfig().shouldUseAppServer() ) {
                // In app-server mode a DbbLocalEngineP2PP is built from the configured server URL,
                // with the flag true passed as-is.
                engine_ = new DbbLocalEngineP2PP(AppConfig.getAppConfig().
                                                 getAppServerUrl(),
                                                 true);
                // The tables are generated only on the app-server path, before the BrowserConfig
                // fields are read below. The other path takes its engine straight from
                // BrowserConfig.
                BrowserConfig.generateTables();
            }
            else
            {
                engine_ = BrowserConfig.getEngine();
            }
            // Create the view.
            view_ = new P2PPView(Media.DBASE,engine_);
            // Selections in this browser are forwarded to the main window's view. In operations
            // mode they also go to the finding chart viewer, and in every mode to
            // ReportsMenuUpdater, which toggles menu items.
            view_.addObjectSelectionListener(MainWindow.getView());
            if( Config.getCfg().isInOperationsMode() )
              view_.addObjectSelectionListener
                (FindingChartViewer.getInstance());
            view_.addObjectSelectionListener(new ReportsMenuUpdater());
            view_.createDefaultListListener();

            // Both branches attach the same EditDbDetailsAction to a summary button, and only the
            // label differs: "Edit" in operations mode, "View" otherwise. The null test means the
            // action is created once even if both paths ran.
            if (Config.getCfg().isInOperationsMode()) {
                JButton edit = new JButton("Edit");
                if( editDetailsAction_ == null )
                    editDetailsAction_ =  new EditDbDetailsAction(view_);
                edit.addActionListener(editDetailsAction_);
                view_.addSummaryButton(edit);
            }
            else
            {
                JButton edit = null;
                edit = new JButton("View");
                if( editDetailsAction_ == null )
                    editDetailsAction_ =  new EditDbDetailsAction(view_);
                edit.addActionListener(editDetailsAction_);
                view_.addSummaryButton(edit);
            }


            /*Add the Finding Chart button to the list of folder summary actions*/
            if( Config.getCfg().isInOperationsMode() )
            {
                // The finding chart button joins the summary buttons before its action is
                // attached. The false flag is passed to ShowFindingChartsAction as-is.
                view_.addSummaryButton(findingChart_);
                showFindingChartsAction_ =
                    new ShowFindingChartsAction(Media.DBASE, view_, this,
                                                false);
                findingChart_.addActionListener(showFindingChartsAction_);
            }

            // Create columns and row as well as the sort drop down list.
            op = BrowserConfig.op;
            // These copies must come before buildColumns, buildRows and buildSort, which read only
            // these fields. fcs and the two time-interval fields come from BrowserConfig view
            // definitions with different names.
            or = BrowserConfig.or;
            eu = BrowserConfig.eu;
            pr = BrowserConfig.pr;

            sr = BrowserConfig.sr;
            ob = BrowserConfig.ob;

            od = BrowserConfig.od;
            ts = BrowserConfig.ts;
            tp = BrowserConfig.tp;
            pa = BrowserConfig.pa;
            ti = BrowserConfig.ti;
            cs = BrowserConfig.cs;
            pm = BrowserConfig.pm;
            baselines = BrowserConfig.baselines;
            fcs = BrowserConfig.finds_view;
            siderealTimeInterval = BrowserConfig.sidereal_time_intervals_view;
            standardTimeInterval = BrowserConfig.standard_time_intervals_view;
            // The order is columns, then criteria, then sort, then menus. Each log message follows
            // the step it names, except the "Building sort" message, which is written after
            // createMenus.
            buildColumns();
            stdlog_.info("p2pp.DbaseWindow Building Columns");


            buildRows();

            stdlog_.info("p2pp.DbaseWindow Building rows");

            buildSort();

            // Create menus.

            createMenus();

            stdlog_.info("p2pp.DbaseWindow Building sort");
        }
        catch( java.rmi.RemoteException re )
        {
            // The original exception is kept as the cause. The same applies to the three catches
            // below.
            throw new ObjectIOException( re );
        }
        catch( java.net.MalformedURLException me )
        {
            throw new ObjectIOException( me );
        }
        catch( java.rmi.NotBoundException ne )
        {
            throw new ObjectIOException( ne );
        }
        catch( java.sql.SQLException se )
        {
            throw new ObjectIOException( se );
        }

        // Add the main panel to the main window.
        getContentPane().add(view_);

        // The title is set after the view is placed in the content pane, so pack sizes the frame
        // to the finished panels.
        this.setTitle("ESO Database Browser");

        pack();

        // With DO_NOTHING_ON_CLOSE the frame stays open on a close click, and the window listener
        // below decides what happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(
            new WindowAdapter() {
                /**
                 * Handle window closing.
                 */
                public void windowClosing(WindowEvent we) {
                    // QuitAction is given the static shared instance dbWdw_ rather than this
                    // window, and actionPerformed is called with a null event.
                    QuitAction q = new QuitAction(dbWdw_);
                    q.actionPerformed(null);
                }
            }
        );
    }


    /**
     * Selection listener that keeps the check-out item and the report menu items enabled to match
     * what the view reports as selected.
     */
    private class ReportsMenuUpdater implements ObjectSelectionListener
    {
        /**
         * Constructor.
         */
        public ReportsMenuUpdater()
        {
            super();
        }

        /**
         * Handle selected event.
         * @param ose event.
         */
        public void objectSelected(ObjectSelectionEvent ose)
        {
            // An object id of -1 disables check-out outside operations mode. With no rows all
            // reports are disabled; with rows only the selected-object reports are. Example: id -1
            // with 5 rows calls setEnabledSelectedReports(false) alone, so list-wide reports stay
            // available.
            if( ose.getObjectId() == -1 )
                {
                    if( !Config.getCfg().isInOperationsMode() )
                        checkOutMenuItem_.setEnabled(false);
                    if(ose.getRowCount() <= 0)
                        {
                            setEnabledReports(false);
                        }
                    else
                        {
                            setEnabledSelectedReports(false);
                        }
                }
            else
                {
                    // Any id other than -1 enables check-out (outside operations mode) and both
                    // report groups.
                    if( !Config.getCfg().isInOperationsMode() )
                        checkOutMenuItem_.setEnabled(true);
                    setEnabledReports(true);
                    setEnabledSelectedReports(true);
                }
        }
    }

    /**
     * Create the print Finding Charts Menu.
     *
     * @param obj The container object.
     */
    public void createFCPrintMenu(ObjectContainer obj) {
        // Both submenus are placed under the "Finding Charts" menu. Each call appends an "All"
        // action (flag true) and a "Selected" action (flag false) for the given container to the
        // print and save submenus.
        String ms = "Finding Charts";

        // The print submenu is created on the first call only. Later calls reuse it and add
        // further items to it.
        if (printFCMenu == null)
            printFCMenu = new JMenu("Print");


        printFCMenu.add(new PrintFindingCharts(Media.DBASE, obj, "All", true));
        printFCMenu.add(
            new PrintFindingCharts(Media.DBASE, obj, "Selected", false));
        addSubMenu(ms, printFCMenu);

        addSubMenu(ms,printFCMenu);
        String saveName = "Save As jpg";
        // The save submenu follows the same create-once rule as the print submenu above.
        if (saveFCMenu == null)
            saveFCMenu = new JMenu(saveName);


        // The save actions use the same "All"/true and "Selected"/false pairing as the print
        // actions.
        saveFCMenu.add(new SaveFCAction(Media.DBASE, obj, "All", true));
        saveFCMenu.add(new SaveFCAction(Media.DBASE, obj, "Selected", false));
        addSubMenu(ms, saveFCMenu);

    }

    /**
     * Build the selected columns.
     */
    private void buildColumns()
        throws java.rmi.NotBoundException, java.net.MalformedURLException,
               java.sql.SQLException, java.rmi.RemoteException
    {
        // The panel lays out its check boxes in SELECT_COLUMNS (7) columns. Each box pairs a label
        // with the chunk for the column it adds to the query.
        String            labelName = null;
        DbbPanel          panel     = new DbbPanel("Selected Columns",
                                                   SELECT_COLUMNS);
        DbbCheckBox       checkBox  = null;
        DbbSqlChunk       chunk     = null;

        // ob_id and type are registered with the engine through addDefaultColumnsChunk rather than
        // as check boxes, so the user cannot toggle them in this panel.
        engine_.addDefaultColumnsChunk(
            new DbbSqlChunk( ob , "ob_id", "OB ID" ) );

        engine_.addDefaultColumnsChunk(
            new DbbSqlChunk( ob , "type" ) );


        labelName = "OB Name";
        chunk = new DbbSqlChunk(ob,"item_name",labelName);
        checkBox = new DbbCheckBox( labelName, chunk);
        panel.addWidget( checkBox );

        labelName = "ProgID";
        // Each ternary loads the value class once through loadClass and caches it in a static
        // field. Later chunks reuse the cached Class, so the same pattern appears for every typed
        // chunk below.
        chunk = new DbbSqlChunk(sr,"progid",labelName,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);
        checkBox = new DbbCheckBox(labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "UserName";
        chunk = new DbbSqlChunk(eu, "surname_dl", labelName);
        checkBox = new DbbCheckBox(labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Target";
        chunk = new DbbSqlChunk(tp,"item_name", labelName);
        checkBox = new DbbCheckBox(labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "RA";
        // RA and Dec chunks carry dedicated client value classes instead of the default, loaded by
        // name the first time they are needed.
        chunk = new DbbSqlChunk(tp,"ra",labelName,
                                dbaseRaClass==null?(dbaseRaClass=loadClass("org.renvivel.ohs.dbbohs.client.DbaseRA")):dbaseRaClass);
        checkBox = new DbbCheckBox(labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Dec";
        chunk = new DbbSqlChunk(tp,"dec",labelName,
                                dbaseDecClass==null?(dbaseDecClass=loadClass("org.renvivel.ohs.dbbohs.client.DbaseDec")):dbaseDecClass);
        checkBox = new DbbCheckBox(labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "OptElem";
        chunk = new DbbSqlChunk(pa, "value", labelName);
        // The OptElem check box carries two chunks: the selected value column, and the subtype
        // condition added below through addSqlChunk.
        DbbCheckBox c = new DbbCheckBox(labelName, chunk);
        // Query for all optical elements (subtype > 0)

        DbbSqlOperator op = null;
        // If the operator cannot be built, the error is logged and op stays null. The subtype
        // chunk is then still created, with a null operator.
        try { op = new DbbSqlOperator(">"); }
        catch( Exception ex ) { stdlog_.error(ex); }


        chunk = new DbbSqlChunk(pa, "subtype", op,
                                integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass);
        // The comparison value is stored as the string "0" while the chunk's class is Integer,
        // giving the condition subtype > 0.
        String value = "0";
        chunk.setValue(value);
        c.addSqlChunk(chunk);
        panel.addWidget(c);

        labelName = "Instrument";
        chunk = new DbbSqlChunk(od,"instrument",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        // The IP Version column is offered only in operations mode.
        if( Config.getCfg().isInOperationsMode() ) {
            labelName = "IP Version";
            chunk = new DbbSqlChunk( od, "ipversion", labelName );
            checkBox = new DbbCheckBox (labelName, chunk);
            panel.addWidget(checkBox);
        }

        labelName = "UsrP";
        chunk = new DbbSqlChunk(ob,"userPriority",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Template";
        chunk = new DbbSqlChunk(ts,"item_name", labelName);
        checkBox = new DbbCheckBox(labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Status";
        chunk = new DbbSqlChunk(ob,"status",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Seeing";
        chunk = new DbbSqlChunk(cs,"seeing",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "SkyTran";
        chunk = new DbbSqlChunk(cs,"sky_transparency",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Airmass";
        chunk = new DbbSqlChunk(cs,"airmass",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "FLI";
        chunk = new DbbSqlChunk(cs,"fli",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        // MoonDis and ExecTime use their own client value classes, each cached in its own static
        // field like the others.
        labelName = "MoonDis";
        chunk = new DbbSqlChunk(cs,"moon_distance",labelName,
                                moonDistanceClass==null?(moonDistanceClass=loadClass("org.renvivel.ohs.dbbohs.client.MoonDistance")):moonDistanceClass);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Finding Charts";
        chunk = new DbbSqlChunk(fcs, "fc_name", labelName,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);
        checkBox = new DbbCheckBox(labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "Strehl";
        chunk = new DbbSqlChunk(cs,"strehl_ratio",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        labelName = "ExecTime";
        chunk = new DbbSqlChunk(ob,"execution_time",labelName,
                                dbbExecutionTimeClass==null?(dbbExecutionTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbExecutionTime")):dbbExecutionTimeClass);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget( checkBox);

        labelName = "Sidereal Time Start";
        // The start and end sidereal columns share one cached DbbHHMMDateTime class.
        chunk = new DbbSqlChunk( siderealTimeInterval, "start_interval",
                                 labelName,
                                 dbbHhmmDateTimeClass==null?(dbbHhmmDateTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbHHMMDateTime")):dbbHhmmDateTimeClass );
        checkBox = new DbbCheckBox( labelName, chunk );
        panel.addWidget( checkBox );

        labelName = "Sidereal Time End";
        chunk = new DbbSqlChunk( siderealTimeInterval, "end_interval",
                                 labelName,
                                 dbbHhmmDateTimeClass==null?(dbbHhmmDateTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbHHMMDateTime")):dbbHhmmDateTimeClass );
        checkBox = new DbbCheckBox( labelName, chunk );
        panel.addWidget( checkBox );

        labelName = "Baseline";
        chunk = new DbbSqlChunk(baselines,"baseline_name",labelName);
        checkBox = new DbbCheckBox (labelName, chunk);
        panel.addWidget(checkBox);

        // The LastMod column, typed as ISO date-time, is offered only in operations mode.
        if( Config.getCfg().isInOperationsMode() ) {
            labelName = "LastMod";
            chunk = new DbbSqlChunk( ob, "last_mod_date", labelName,
                                     dbbIsoDateTimeClass==null?(dbbIsoDateTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbISODateTime")):dbbIsoDateTimeClass );
            checkBox = new DbbCheckBox ( labelName, chunk );
            panel.addWidget( checkBox );
        }

        // The finished check-box panel becomes the view's columns panel at the "North" position.
        view_.setColumnsPanel(panel, "North");
    }

    /**
     * Build the selection criteria panel.
     */
    private void buildRows() {
        // Criteria widgets are laid out in SELECT_CRITERIA (5) columns.
        DbbPanel       panel      = new DbbPanel("Selection Criteria",
                                                 SELECT_CRITERIA);
        DbbSqlChunk    chunk      = null;
        String         labelName  = null;
        DbbSqlOperator equal, lessEqual, greaterEqual, like, in, between;
        equal = lessEqual = greaterEqual = like = in = between = null;

        // All operators are built in one try block. If one constructor throws, that operator and
        // every later one in the list stay null and only the error is logged.
        try {
            equal = new DbbSqlOperator("=");
            lessEqual = new DbbSqlOperator("<=");
            greaterEqual = new DbbSqlOperator(">=");
            like = new DbbSqlOperator("like");
            in = new DbbSqlOperator("in");
            between = new DbbSqlOperator("between");
        }
        catch(Exception ex) {stdlog_.error(ex);}

        labelName = "Period";
        chunk = new DbbSqlChunk(sr,"period",labelName,in,
                                integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass);
        // The list offers periods from 60 up to the current period plus 10, inclusive. Example:
        // getPeriod() 75 gives period 85 and an array of 85-60+1 = 26 entries, 60 through 85. At
        // getPeriod() 49 the list is empty, and below that the array size is negative and
        // allocation throws NegativeArraySizeException.
        int period = Period.getPeriod() + 10;
        int minPeriod = 60;
        int index=0;
        Integer periods[] = new Integer[period-minPeriod+1];
        for (int i=minPeriod;i<=period;i++){
            periods[index++] = new Integer(i);
        }
        panel.addWidget(new DbbSelectionList(labelName, chunk, periods));
        labelName = "Program ID";
        chunk = new DbbSqlChunk(sr,"progid",labelName,like,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);
        // Program ID uses the like operator, so the text field supplies a pattern rather than an
        // exact value.
        panel.addWidget(new DbbTextFieldPattern(labelName, chunk));
        labelName = "User ID";
        chunk = new DbbSqlChunk(ob, "user_id", labelName, equal,
                                integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass);
        DbbTextField dbbText_userid = new DbbIntegerTextField( labelName,
                                                               chunk );
        panel.addWidget(dbbText_userid);
        // Outside operations mode the user ID field is preset to the configured user name parsed
        // as an Integer and then disabled, so queries stay limited to that user. A non-numeric
        // name makes new Integer throw NumberFormatException.
        if (!Config.getCfg().isInOperationsMode() ) {
            stdlog_.info("p2pp.DbaseWindow ............. Before set");
            dbbText_userid.set(new Integer(Config.getCfg().getUserName()));
            stdlog_.info("p2pp.DbaseWindow ............. After set");
            dbbText_userid.setEnabled(false);
        }

        labelName = "Status";
        chunk = new DbbSqlChunk(ob,"status",labelName,in,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);
        // Values and keys come from the same CalibrationBlock status map and are passed to the
        // selection list in that order.
        Object[] o1 =  CalibrationBlock.getStatusValues().values();
            String[] s = CalibrationBlock.getStatusValues().keys();
            panel.addWidget(new DbbSelectionList(labelName,chunk,o1,s));

        labelName = "Instrument";
        chunk = new DbbSqlChunk(od,"instrument",labelName,in,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);

            // The instrument choices come from the InstrumentList singleton at build time, and the
            // chunk matches them with the in operator.
            DbbSelectionList DbbsSelect = new DbbSelectionList(labelName, chunk, InstrumentList.getInstance().getInstrumentNames());

            panel.addWidget(DbbsSelect, true);


        labelName = "Template";
        chunk = new DbbSqlChunk(ts,"item_name", labelName,like,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass );
        panel.addWidget(new DbbTextFieldPattern(labelName, chunk));

        labelName = "OptElem";
        // OptElem criteria filter pm.subtype with in over Parameter.filters, which is distinct
        // from the pa chunks used in the columns panel.
        chunk = new DbbSqlChunk(pm,"subtype", labelName,in,
                                integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass);

        panel.addWidget(new DbbSelectionList(labelName, chunk,
                                             Parameter.filters.values(),
                                             Parameter.filters.keys()));


        labelName = "OB Name";
        chunk = new DbbSqlChunk (ob, "item_name",labelName,like,
                                 stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);
        panel.addWidget(new DbbTextFieldPattern(labelName, chunk));



        String labelName_min = "OB ID Min";
        String labelName_max = "OB ID Max";
        String fieldName = "ob_id";
        // OB ID bounds use DbbSqlChunkGroupMember with >= for the minimum and <= for the maximum
        // on the same ob_id column. Example: entering 100 and 200 gives conditions ob_id >= 100
        // and ob_id <= 200.
        DbbSqlChunkGroupMember min = new DbbSqlChunkGroupMember(ob,
                                                                fieldName,
                                                                labelName_min,
                                                                greaterEqual,
                                                                integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass);
        DbbSqlChunkGroupMember max = new DbbSqlChunkGroupMember(ob,
                                                                fieldName,
                                                                labelName_min,
                                                                lessEqual,
                                                                integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass);
        DbbTextField text = new DbbIntegerTextField( labelName_min, min );
        panel.addWidget(text, true);
        text = new DbbIntegerTextField( labelName_max, max );

        panel.addWidget(text);

        labelName_min = "RA min";
        labelName_max = "RA max";
        fieldName = "ra";
        min = new DbbSqlChunkGroupMember(tp, fieldName, labelName_min,
                                         greaterEqual,
                                         rightAscensionClass==null?(rightAscensionClass=loadClass("org.renvivel.ohs.phase2.apps.p2pp.dbb.RightAscension")):rightAscensionClass);
        max = new DbbSqlChunkGroupMember(tp, fieldName, labelName_min,
                                         lessEqual,
                                         rightAscensionClass==null?(rightAscensionClass=loadClass("org.renvivel.ohs.phase2.apps.p2pp.dbb.RightAscension")):rightAscensionClass);

        // The RA fields pass true as the third argument, and the Dec fields below pass false. Both
        // pairs use DbbCoordinateTextField.
        text = new DbbCoordinateTextField(labelName_min, min, true);
        panel.addWidget(text, true);
        text = new DbbCoordinateTextField(labelName_max, max, true);
        panel.addWidget(text);

        labelName_min = "Dec min";
        labelName_max = "Dec max";
        // Unlike the RA and OB ID pairs, the Dec bounds are plain DbbSqlChunk objects rather than
        // group members.
        DbbSqlChunk minChunk = new DbbSqlChunk(tp, "dec", labelName_min,
                                         greaterEqual,
                                         declinationClass==null?(declinationClass=loadClass("org.renvivel.ohs.phase2.apps.p2pp.dbb.Declination")):declinationClass);
        DbbSqlChunk maxChunk = new DbbSqlChunk(tp, "dec", labelName_max,
                                         lessEqual,
                                         declinationClass==null?(declinationClass=loadClass("org.renvivel.ohs.phase2.apps.p2pp.dbb.Declination")):declinationClass);
        text = new DbbCoordinateTextField(labelName_min, minChunk, false);
        panel.addWidget(text);
        text = new DbbCoordinateTextField(labelName_max, maxChunk, false);
        panel.addWidget(text);

        labelName_min = "Airmass min";
        labelName_max = "Airmass max";
        minChunk = new DbbSqlChunk(cs, "airmass", labelName_min,
                                         greaterEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        maxChunk = new DbbSqlChunk(cs, "airmass", labelName_max,
                                         lessEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        // The tooltip states the accepted range, 1.0..5.0. This method itself performs no range
        // check; the bounds use the Double class.
        text = new DbbAirmassTextField(labelName_min, minChunk);
        text.setToolTipText("  Enter value between range : 1.0..5.0");
        panel.addWidget(text, true);
        text = new DbbAirmassTextField(labelName_max, maxChunk);
        text.setToolTipText("  Enter value between range : 1.0..5.0");
        panel.addWidget(text);

        labelName_min = "Seeing min";
        labelName_max = "Seeing max";
        minChunk = new DbbSqlChunk(cs, "seeing", labelName_min,
                                         greaterEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        maxChunk = new DbbSqlChunk(cs, "seeing", labelName_max,
                                         lessEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        // Seeing, MoonDis, FLI and Strehl repeat the same min/max pattern, each with its own text
        // field class and range tooltip.
        text = new DbbSeeingTextField(labelName_min, minChunk);
        text.setToolTipText(" Enter value between range : 0.2..2.0");
        panel.addWidget(text);
        text = new DbbSeeingTextField(labelName_max, maxChunk);
        text.setToolTipText(" Enter value between range : 0.2..2.0");
        panel.addWidget(text);

        labelName_min = "MoonDis min";
        labelName_max = "MoonDis max";
        minChunk = new DbbSqlChunk(cs, "moon_distance", labelName_min,
                                         greaterEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        maxChunk = new DbbSqlChunk(cs, "moon_distance", labelName_max,
                                         lessEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        text = new DbbMoonAngularTextField(labelName_min, minChunk);
        text.setToolTipText(" Enter value between range : 0..180");
        panel.addWidget(text, true);
        text = new DbbMoonAngularTextField(labelName_max, maxChunk);
        text.setToolTipText(" Enter value between range : 0..180");
        panel.addWidget(text);

        labelName_min = "FLI min";
        labelName_max = "FLI max";
        minChunk = new DbbSqlChunk(cs, "fli", labelName_min,
                                         greaterEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        maxChunk = new DbbSqlChunk(cs, "fli", labelName_max,
                                         lessEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        text = new DbbFliTextField(labelName_min, minChunk);
        text.setToolTipText(" Enter value between range : 0.0..1.0");

        panel.addWidget(text);
        text = new DbbFliTextField(labelName_max, maxChunk);
        text.setToolTipText(" Enter value between range : 0.0..1.0");
        panel.addWidget(text);

        labelName_min = "Strehl min";
        labelName_max = "Strehl max";
        minChunk = new DbbSqlChunk(cs, "strehl_ratio", labelName_min,
                                         greaterEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        maxChunk = new DbbSqlChunk(cs, "strehl_ratio", labelName_max,
                                         lessEqual,
                                         doubleClass==null?(doubleClass=loadClass("java.lang.Double")):doubleClass);
        text = new DbbStrehlRatioTextField(labelName_min, minChunk);
        text.setToolTipText(" Enter value between range : 0.0..99.99");
        panel.addWidget(text, true);
        text = new DbbStrehlRatioTextField(labelName_max, maxChunk);
        text.setToolTipText(" Enter value between range : 0.0..99.99");
        panel.addWidget(text);

        // Sidereal times are shown only in operations mode
        if( Config.getCfg().isInOperationsMode() ) {
            labelName_min = "Sidereal Min";
            labelName_max = "Sidereal Max";
            // Both sidereal members use the between operator, on start_interval and end_interval
            // respectively.
            min = new DbbSqlChunkGroupMember(siderealTimeInterval,
                                             "start_interval",
                                             labelName_min, between,
                                             dbbSiderealTimeClass==null?(dbbSiderealTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbSiderealTime")):dbbSiderealTimeClass );
            max = new DbbSqlChunkGroupMember(siderealTimeInterval,
                                             "end_interval", labelName_max,
                                             between,
                                             dbbSiderealTimeClass==null?(dbbSiderealTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbSiderealTime")):dbbSiderealTimeClass );
            // The group holds both members, and each member is given the group through
            // setSqlChunkGroup, so the link runs both ways.
            BetweenChunkGroup g = new BetweenChunkGroup(min,max);
            min.setSqlChunkGroup(g);
            max.setSqlChunkGroup(g);
            // Plain DbbTextField widgets are used here with literal labels. The tooltips give the
            // HH:MM range.
            text = new DbbTextField( "Sidereal Min", min );
            panel.addWidget(text, true);
            text.setToolTipText(" Enter value between range : 00:00...23:59"
                                );
            text = new DbbTextField( "Sidereal Max", max );
            text.setToolTipText(" Enter value between range : 00:00..23:59");
            panel.addWidget(text);
        }


        // ExecTime bounds reuse the cached DbbExecutionTime class from the columns panel. The
        // labels begin with a space.
        labelName_min = " ExecTime min";
        labelName_max = " ExecTime max";
        minChunk = new DbbSqlChunk(ob,"execution_time", labelName_min,
                                         greaterEqual,
                                         dbbExecutionTimeClass==null?(dbbExecutionTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbExecutionTime")):dbbExecutionTimeClass);
        maxChunk = new DbbSqlChunk(ob,"execution_time", labelName_max,
                                         lessEqual,
                                         dbbExecutionTimeClass==null?(dbbExecutionTimeClass=loadClass("org.renvivel.ohs.dbbohs.client.DbbExecutionTime")):dbbExecutionTimeClass);
        text = new DbbExecTimeTextField(labelName_min, minChunk);
        text.setToolTipText(" Enter value between range : 00:00:00...23:59:59");
        panel.addWidget(text);
        text = new DbbExecTimeTextField(labelName_max, maxChunk);

        text.setToolTipText(" Enter value between range : 00:00:00...23:59:59");
        panel.addWidget(text);

        labelName = "OB Type";
        chunk = new DbbSqlChunk(ob, "type", labelName, equal,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);
        // Values and display keys are matched by position: "Observation" with "O" and
        // "Calibration" with "C". The chosen value is compared with ob.type using =.
        Object values[] = { "O", "C" };
        Object keys[] = { "Observation", "Calibration" };
        panel.addWidget(new DbbComboBox(labelName, chunk, keys, values, true),
                        true);

        labelName = "SkyTran";
        chunk = new DbbSqlChunk(cs,"sky_transparency",labelName,in,
                                stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass);

        // Both sky-transparency arrays come from ConstraintSet: database values first, then the
        // valid display values.
        panel.addWidget(new DbbSelectionList(labelName,chunk,
                                             ConstraintSet.getDbSkyTransparency(),
                                             ConstraintSet.getValidSkyTransparency()));

        // The Baseline criterion exists only in operations mode, and its choices are read from
        // ProcessExtraConstraints at build time.
        if( Config.getCfg().isInOperationsMode() ) {
            labelName = "Baseline";
            chunk = new DbbSqlChunk(baselines,"baseline_name", labelName,in,
                                    stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass );
            // An SQLException while reading baselines is printed to standard error and not
            // rethrown. The widget is then added anyway.
            try
            {
                DbbsSelect=new DbbSelectionList(labelName,chunk,
                  ProcessExtraConstraints.getBaseLines());
            }
            catch( SQLException sq )
            {
                sq.printStackTrace();
            }
            panel.addWidget(DbbsSelect);
        }
        // The criteria panel becomes the view's where panel at the "North" position.
        view_.setWherePanel(panel, "North");
    }





  /**
   * Build the sort panel based on the sort drop down list.
   *
   *
   */
  private void buildSort()
  {

    // A single-column panel of arrow buttons, one per sortable column. The chunks carry no
    // operator or value class.
    DbbPanel panel = new DbbPanel("Sorting Criteria", 1);
    String labelName = null;
    DbbSqlChunk chunk = null;

    labelName = "OB ID";
    chunk = new DbbSqlChunk(ob,"ob_id",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "OB Name";
    chunk = new DbbSqlChunk(ob,"item_name",labelName);
    panel.addWidget(new DbbArrowButton(labelName,chunk));
    labelName = "ProgID";
    chunk = new DbbSqlChunk(sr,"progid",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));
    labelName = "RA";
    chunk = new DbbSqlChunk(tp,"ra",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "Dec";
    chunk = new DbbSqlChunk(tp,"dec",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "Seeing";
    chunk = new DbbSqlChunk(cs,"seeing",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "Airmass";
    chunk = new DbbSqlChunk(cs,"airmass",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "FLI";
    chunk = new DbbSqlChunk(cs,"fli",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "MoonDis";
    chunk = new DbbSqlChunk(cs,"moon_distance",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "SkyTran";
    chunk = new DbbSqlChunk(cs,"sky_transparency",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "Strehl";
    chunk = new DbbSqlChunk(cs,"strehl_ratio",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "Finding Charts";
    chunk = new DbbSqlChunk(fcs,"fc_name",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));

    labelName = "ExecTime";
    chunk = new DbbSqlChunk(ob,"execution_time",labelName);
    panel.addWidget(new DbbArrowButton(labelName, chunk));



    // The sort panel is placed on the "West" side of the view.
    view_.setSortPanel(panel, "West");

  }

    /**
     * Create menus.
     */
    private void createMenus() {
        // The File menu is built first, then the reports menu for this view. Finding chart menus
        // are added only in operations mode.
        createFileMenu();
        createReportsMenu(view_,Media.DBASE);
        if( Config.getCfg().isInOperationsMode() )
          createFCPrintMenu(view_);
    }



    /**
     * Create the file menu.
     */
    private void createFileMenu() {
        // Operations mode gets only Quit on Ctrl+Q. Otherwise the File menu holds check-out on
        // Ctrl+T and Dismiss on Ctrl+W.
        if( Config.getCfg().isInOperationsMode() )
        {
            addMenuItem("File", new QuitAction(this)).setAccelerator
                (KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                        ActionEvent.CTRL_MASK,
                                        false));
        }else{
            checkOutMenuItem_ = addMenuItem("File", new CheckOutAction(view_));
            checkOutMenuItem_.setAccelerator
                ( KeyStroke.getKeyStroke(KeyEvent.VK_T,
                                         ActionEvent.CTRL_MASK,
                                         false) );
            // Check-out starts disabled, and ReportsMenuUpdater enables it once a selection event
            // carries an object id other than -1.
            checkOutMenuItem_.setEnabled(false);
            addMenuItem("File", new DismissAction(this)).setAccelerator
                (KeyStroke.getKeyStroke
                 (KeyEvent.VK_W,
                  ActionEvent.CTRL_MASK, false));

        }
    }

  /**
   * Exposes the browser's P2PPView as the container that actions operate on.
   */
  public ObjectContainer getFolderView()
  {
    return view_;
  }

    /**
     * Returns the single <code>DbaseWindow</code>, creating it after
     * authentication when needed.
     */
    public static DbaseWindow getDbaseWindow(Media dev) throws ObjectIOException {
        // Double-checked creation: the unlocked test skips the lock once the window exists, and
        // the second test inside the lock stops two threads from both building one. The monitor is
        // the class object cached through loadClass.
        if (dbWdw_ == null) {
            synchronized (dbaseWindowClass==null?(dbaseWindowClass=loadClass("org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow")):dbaseWindowClass) {
                if (dbWdw_ == null) {
                    // Authentication for Media.DBASE is requested before the constructor runs, so
                    // the engine is created only after it. The dev argument is not read here.
                    P2PP.askForAuthentication(Media.DBASE);
                    dbWdw_ = new DbaseWindow();
                }
            }
        }


        // Returns the shared window, which may have been replaced by a new one if the status
        // listener had discarded the previous instance.
        return dbWdw_;
    }

    /**
     * Resolves a class by name for the static caches below. ClassNotFoundException becomes
     * NoClassDefFoundError, an Error, so callers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Static Class caches, each filled on first use by a null-test ternary. They are not
     * synchronized: two threads may both call loadClass, and both store the Class that
     * Class.forName returns for that name.
     */
    static Class dbaseWindowClass;
    static Class stringClass;
    static Class dbaseRaClass;
    static Class dbaseDecClass;
    static Class integerClass;
    static Class moonDistanceClass;
    static Class dbbExecutionTimeClass;
    static Class dbbHhmmDateTimeClass;
    static Class dbbIsoDateTimeClass;
    static Class rightAscensionClass;
    static Class declinationClass;
    static Class doubleClass;
    static Class dbbSiderealTimeClass;

}
