/*
 * Builds and caches one database-browser window whose P2PPView runs SQL queries through a
 * DbbSqlEngine, which is either a local engine pointed at the app server or the remote engine held
 * by BrowserConfig. The constructor picks the engine, wires selection listeners and summary
 * buttons, and copies the table objects from BrowserConfig. It then fills the column, criteria and
 * sort panels and the menus, because each panel's SQL chunks refer to those tables. Callers go
 * through getDbaseWindow, which authenticates and caches the instance in dbWdw_; a status event of
 * type 3 hides the window and clears that cache. Operations mode adds widgets, columns and menu
 * items throughout.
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
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbAirmassTextField;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbCoordinateTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecTimeTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbFliTextField;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbMoonAngularTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSeeingTextField;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbSiderealTime;
import org.renvivel.ohs.core.dbb.client.DbbStrehlRatioTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DismissAction;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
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
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.dbase.phase2.ProcessExtraConstraints;
import org.renvivel.ohs.phase2.actions.FindingChartViewer;
import org.renvivel.ohs.phase2.actions.PrintFindingCharts;
import org.renvivel.ohs.phase2.actions.SaveFCAction;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CheckOutAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.EditDbDetailsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.Declination;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.RightAscension;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.BrowserConfig;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbLocalEngineP2PP;

/** DbaseWindow class is used to display and operate on database browser
 * A global view engine_ is built to handle all the requests coming from the UI
 * Handles all the User requests coming from the UI to perform certain actions on the selected records.
 * Creates panels to display "Selected Columns", "Selection Criteria" and "Sorting Criteria"
 * in database browser environment
 */

public class DbaseWindow extends MenuGroups {


    public static final String cvsID_ = "$Id: DbaseWindow.java,v 1.48.4.6 2007-12-06 17:28:59 jdoe Exp $";





/** Logger for this class */

        private static Logger stdlog_ = Logger.getLogger(DbaseWindow.class);






/**dbWdw_ object of DbaseWindows */

    private static DbaseWindow dbWdw_;


    /**
     * Created lazily in createFCPrintMenu and kept across calls; holds one print action for all
     * rows and one for the selected rows of the view's table.
     */
    private JMenu printFCMenu;

    /**
     * Same lazy pattern as printFCMenu, for the actions that save finding charts as jpg, again one
     * for all rows and one for the selected rows.
     */
    private JMenu saveFCMenu;

/**engine_ object represents the DbbSqlEngine */

    DbbSqlEngine engine_;


/**view_  object represents P2PPView */

    P2PPView view_;



    JPanel panel_;



    Media device_;


/* Database tables, taken from BrowserConfig */

    DbbSqlTable op;

    /**
     * Like op, each table field stays null until the constructor copies it from the matching
     * BrowserConfig static, so buildColumns, buildRows and buildSort must not run before that
     * copy.
     */
    DbbSqlTable or;

    DbbSqlTable accounts;

    DbbSqlTable profiles;

    DbbSqlTable pr;

    DbbSqlTable inst;

    DbbSqlTable ob;

    DbbSqlTable od;

    DbbSqlTable ts;

    DbbSqlTable tp;

    DbbSqlTable pa;

    DbbSqlTable ti;

    DbbSqlTable cs;

    DbbSqlTable sr;

    DbbSqlTable pm;

    /**
     * Unlike most tables above, fcs and the two time-interval fields are filled from BrowserConfig
     * view objects (finds_view, sidereal_time_intervals_view and standard_time_intervals_view).
     */
    DbbSqlTable fcs;

    DbbSqlTable baselines;

    DbbSqlTable siderealTimeInterval;

    DbbSqlTable standardTimeInterval;

    DbbSqlTable ephemerisfile;

/**editDetailsAction_ is the action behind the Edit/View button */
        private EditDbDetailsAction editDetailsAction_;

        /**
         * Bound to the findingChart_ summary button in the constructor, with Media.DBASE, the view
         * and this window as its context.
         */
        private ShowFindingChartsAction showFindingChartsAction_;

/**SELECT_COLUMNS is the layout size of the "Selected Columns" panel */

    private final int SELECT_COLUMNS = 7;



/**SELECT_CRITERIA is the layout size of the "Selection Criteria" panel */

    private final int SELECT_CRITERIA = 5;

    /**
     * Set only outside operations mode, in createFileMenu; in operations mode it stays null, which
     * is why ReportsMenuUpdater reads the mode before touching it.
     */
    private JMenuItem checkOutMenuItem_;

    /**
     * Built at field initialisation, so the button already exists when the constructor adds it to
     * the view and attaches showFindingChartsAction_.
     */
    private JButton findingChart_ = new JButton("Finding Chart(s)");




/*** DbaseWindow constructor creates an instance of P2PPView
 * @throws ObjectIOException This exception is thrown during any IO error
 */





    public DbaseWindow() throws ObjectIOException {


        // Remote, URL, binding and SQL failures from engine creation and panel building are all
        // rewrapped as ObjectIOException, the only checked exception the constructor declares.
        try {
            // The listener acts on the static dbWdw_ rather than on this object, because dbWdw_ is
            // assigned only after the constructor returns; a type 3 event hides the window and
            // clears the cache so the next getDbaseWindow call builds a new one.
            P2PP.addSystemStatusListener(new SystemStatusListener()
            {
                public void systemStatusChange(SystemStatusEvent ev)
                {
                    if ( ( ev.getType() == 3 ) && 
                            ( dbWdw_ != null ) )
                    {
                        dbWdw_.setVisible ( false );
                        dbWdw_ = null;

                    }
                }
            });
            // With the app server in use, a local engine is built from the configured URL and
            // BrowserConfig.generateTables() fills the shared table objects; otherwise the engine
            // is taken from BrowserConfig, and the tables are expected to be filled already.
            if ( AppConfig.getAppConfig().shouldUseAppServer() ) {
                // We are in local mode, we must give it the
                // app server info
                engine_=new DbbLocalEngineP2PP( AppConfig.getAppConfig().
                        getAppServerUrl(), true );
                // generate all the tables...

                BrowserConfig.generateTables();
            } else {
                // Server mode, use remote ref already initialised
                engine_ = BrowserConfig.getEngine();
            }

            // The view must exist before any listener, summary button or panel is attached, since
            // every later step calls into view_.
            view_ = new P2PPView(Media.DBASE, engine_);

            // Selections in this view are passed on to the main window's view, so picking a row
            // here also reaches that view.
            view_.addObjectSelectionListener(MainWindow.getView());
            // The finding-chart viewer follows selections only in operations mode.
            if ( Config.getCfg().isInOperationsMode() )
                view_.addObjectSelectionListener( FindingChartViewer.getInstance() );

            // Keeps the Reports items and the check-out item in step with the current selection;
            // see ReportsMenuUpdater.
            view_.addObjectSelectionListener(new ReportsMenuUpdater());
            view_.createDefaultListListener();

            // Both branches attach the same EditDbDetailsAction; only the button caption differs,
            // "Edit" in operations mode and "View" otherwise.
            if ( Config.getCfg().isInOperationsMode() )
            {
                JButton edit_button = new JButton("Edit");

                if (editDetailsAction_ == null)
                    editDetailsAction_ = new EditDbDetailsAction(view_);

                edit_button.addActionListener(editDetailsAction_);
                view_.addSummaryButton(edit_button);
            }
            else
            {
                JButton view_button = new JButton("View");

                if (editDetailsAction_ == null)
                    editDetailsAction_ = new EditDbDetailsAction(view_);

                view_button.addActionListener(editDetailsAction_);
                view_.addSummaryButton(view_button);
            }
            
            // The finding-chart button is added after the Edit/View button, which sets its order
            // among the summary buttons.
            view_.addSummaryButton( findingChart_ );
            showFindingChartsAction_ = new ShowFindingChartsAction( Media.DBASE,
                                            view_, this, false );

            findingChart_.addActionListener(showFindingChartsAction_);

            // These copies must happen before buildColumns, buildRows and buildSort, which pass
            // these fields into each DbbSqlChunk they create.
            op=BrowserConfig.op;
            or=BrowserConfig.or;
            accounts=BrowserConfig.accounts;
            profiles=BrowserConfig.profiles;
            pr=BrowserConfig.pr;
            sr=BrowserConfig.sr;
            ob=BrowserConfig.ob;
            od=BrowserConfig.od;
            ts=BrowserConfig.ts;
            tp=BrowserConfig.tp;
            pa=BrowserConfig.pa;
            ti=BrowserConfig.ti;
            cs=BrowserConfig.cs;
            pm=BrowserConfig.pm;
            baselines = BrowserConfig.baselines;   
            ephemerisfile = BrowserConfig.ephemeris_file;
            fcs = BrowserConfig.finds_view;
            siderealTimeInterval = BrowserConfig.sidereal_time_intervals_view;
            standardTimeInterval = BrowserConfig.standard_time_intervals_view;


            // Panels are filled in order: selected columns, then selection criteria, then sort
            // criteria; menus come last because createMenus needs the view's table.
            buildColumns();
            stdlog_.debug("p2pp.DbaseWindow Building Columns");
            buildRows();
            stdlog_.debug("p2pp.DbaseWindow Building rows");
            buildSort();

            createMenus();
            stdlog_.debug("p2pp.DbaseWindow Building sort");

        } catch (RemoteException e1) {
            throw new ObjectIOException(e1);
        } catch (MalformedURLException e2) {
            throw new ObjectIOException(e2);
        } catch (NotBoundException e3) {
            throw new ObjectIOException(e3);
        } catch (SQLException e4) {
            throw new ObjectIOException(e4);
        }

        // Layout and packing happen only after the try block succeeds, so a failed build throws
        // before any content is shown.
        getContentPane().add(view_);

        setTitle("ESO Database Browser");

        pack();

        // Closing through the window frame is handled by the listener below instead of by Swing's
        // default.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent ev)
            {
                // In operations mode closing the window asks to quit the whole application;
                // otherwise the cached window is only hidden and stays available for the next
                // getDbaseWindow call.
                if ( Config.getCfg().isInOperationsMode() )
                    P2PP.askAndQuit();
                else
                    dbWdw_.setVisible ( false );
            }
        });
    }





    /**
     * Adds a "Finding Charts" menu holding a Print submenu and a "Save As jpg" submenu, each with
     * an "All" and a "Selected" action bound to the given container and the view's JTable. A
     * second call reuses the existing submenus and appends another pair of actions to each.
     */
    public void createFCPrintMenu( ObjectContainer container )
        {
        	JTable table = view_.getTable().getTable();
        	String menuName = "Finding Charts";
            if (printFCMenu == null)
                printFCMenu = new JMenu("Print");
            printFCMenu.add(new PrintFindingCharts(Media.DBASE, container, table, "All", true));
            printFCMenu.add(new PrintFindingCharts(Media.DBASE, container, table, "Selected", false));
            addSubMenu(menuName, printFCMenu);
            addSubMenu(menuName, printFCMenu);
            
            String saveMenu = "Save As jpg";
            if (saveFCMenu == null)
            	saveFCMenu = new JMenu(saveMenu);
            saveFCMenu.add(new SaveFCAction(Media.DBASE, container, table, "All", true));
            saveFCMenu.add(new SaveFCAction(Media.DBASE, container, table, "Selected", false));
            addSubMenu(menuName, saveFCMenu);
        }





/**
 * buildColumns method used to display label text on each individual column
 */

        private void buildColumns() throws
                NotBoundException, MalformedURLException, SQLException, RemoteException {

                // SELECT_COLUMNS (7) is the layout size handed to this panel; check boxes appear
                // in the order they are added below.
                DbbPanel panel = new DbbPanel("Selected Columns", SELECT_COLUMNS);

                String label_name = "OB ID";
                String column_name = "ob_id";
                // OB ID and type are registered on the engine as default columns instead of as
                // check boxes, so the user cannot switch them off from this panel.
                engine_.addDefaultColumnsChunk(new DbbSqlChunk( ob, column_name, label_name));


                column_name = "type";
                engine_.addDefaultColumnsChunk(new DbbSqlChunk( ob, column_name));

                label_name = "OB Name";
                column_name = "item_name";
                DbbSqlChunk c = new DbbSqlChunk( ob, column_name,
                        label_name);
                DbbCheckBox dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);




                label_name = "ProgID";
                column_name = "progid";
                // Passing String.class gives this chunk an explicit value type; chunks built with
                // only table, column and label leave the type to DbbSqlChunk.
                c = new DbbSqlChunk( sr, column_name, label_name, String.class );
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);

                label_name = "LastName";
                column_name = "last_name";
                // The chunk wraps the column in an rtrim expression template, so trailing blanks
                // are trimmed from the stored last name.
                c = new DbbSqlChunk(profiles, column_name, label_name, "rtrim(@column@)");
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);

                label_name = "Target";
                column_name = "item_name";
                c = new DbbSqlChunk( tp, column_name, label_name );
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);

                label_name = "RA";
                column_name = "ra";
                // DbaseRA here, and DbaseDec for Dec below, are the value classes for the
                // displayed columns; the RA and Dec criteria in buildRows use RightAscension and
                // Declination instead.
                c = new DbbSqlChunk(tp, column_name, label_name, 
                                    DbaseRA.class );
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);


                label_name = "Dec";
                column_name = "dec";
                c = new DbbSqlChunk(tp, column_name, label_name,
                                    DbaseDec.class );

                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);


                label_name = "OptElem";
                column_name = "value";
                c = new DbbSqlChunk(pa, column_name, label_name);
                dbbCBox = new DbbCheckBox( label_name, c );
                // This local op is an SQL operator and hides the op table field for the rest of
                // this method; if building the operator throws, the error is logged and op stays
                // null.
                DbbSqlOperator op = null;
                try
                {
                    op = new DbbSqlOperator(">");
                }
                catch (Exception e)
                {
                    stdlog_.error(e);
                }
                column_name = "subtype";
                // A second chunk on pa tests subtype > 0, and addSqlChunk attaches it to the same
                // OptElem check box, so one box carries both the value column and that condition.
                c = new DbbSqlChunk( pa, column_name, op, Integer.class );
                c.setValue("0");
                dbbCBox.addSqlChunk( c );
                panel.addWidget( dbbCBox);


                label_name = "Instrument";
                column_name = "instrument";
                c = new DbbSqlChunk( od, column_name, label_name);
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);

		// IP Version, and LastMod further down, are offered only in operations mode; outside it
		// those check boxes are never created.
		if ( Config.getCfg().isInOperationsMode() )
		{
		    label_name = "IP Version";
		    column_name = "ipversion";
		    c = new DbbSqlChunk(od, column_name, label_name);
		    dbbCBox = new DbbCheckBox( label_name, c );
		    panel.addWidget( dbbCBox);
                }

                label_name = "UsrP";
                column_name = "userPriority";
                c = new DbbSqlChunk(ob, column_name, label_name);
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);


                label_name = "Template";
                column_name = "item_name";
                c = new DbbSqlChunk(ts, column_name, label_name);
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox);


                label_name = "Status";
                column_name = "status";
                c = new DbbSqlChunk(ob, column_name, label_name);
                dbbCBox = new DbbCheckBox( label_name, c);
                panel.addWidget( dbbCBox);

                label_name = "Seeing";
                column_name = "seeing";
                c = new DbbSqlChunk(cs, column_name, label_name);
                dbbCBox = new DbbCheckBox(label_name,  c);
                panel.addWidget( dbbCBox);


                label_name = "SkyTran";
                column_name = "sky_transparency";
                c = new DbbSqlChunk(cs, column_name, label_name);
                dbbCBox = new DbbCheckBox(label_name, c);
                panel.addWidget( dbbCBox);


                label_name = "Airmass";
                column_name = "airmass";
                c = new DbbSqlChunk(cs, column_name, label_name);

                dbbCBox = new DbbCheckBox( label_name, c);
                panel.addWidget( dbbCBox);


                label_name = "FLI";
                column_name = "fli";
                c = new DbbSqlChunk(cs, column_name, label_name);
                dbbCBox = new DbbCheckBox(label_name, c);
                panel.addWidget( dbbCBox);
                
                label_name = "MoonDis";
                column_name = "moon_distance";
                c = new DbbSqlChunk(cs, column_name, label_name, 
                                    MoonDistance.class );
                dbbCBox = new DbbCheckBox(label_name,  c );
                panel.addWidget( dbbCBox);
                
                label_name = "Finding Charts";
                column_name = "fc_name";
                c = new DbbSqlChunk( fcs, column_name, label_name, String.class );
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox );

                label_name = "Strehl";
                column_name = "strehl_ratio";
                c = new DbbSqlChunk(cs, column_name, label_name);
                dbbCBox = new DbbCheckBox( label_name, c);
                panel.addWidget( dbbCBox);


                label_name = "ExecTime";
                column_name = "execution_time";
                c = new DbbSqlChunk( ob, column_name, label_name, 
                                     DbbExecutionTime.class );
                dbbCBox = new DbbCheckBox( label_name, c);
                panel.addWidget( dbbCBox);

  


                label_name = "Sidereal Time Start";
                column_name = "start_interval";
                // Start and end of the sidereal interval share the siderealTimeInterval view and
                // DbbHHMMDateTime as value class, each with its own check box.
                c = new DbbSqlChunk( siderealTimeInterval, column_name, label_name, DbbHHMMDateTime.class);
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox );

                label_name = "Sidereal Time End";
                column_name = "end_interval";
                c = new DbbSqlChunk( siderealTimeInterval, column_name, label_name, DbbHHMMDateTime.class);
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox );


                label_name = "Baseline";
                column_name = "baseline_name";
                c = new DbbSqlChunk( baselines, column_name, label_name );
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox );


                label_name = "Ephemeris File";
                column_name = "file_name";
                c = new DbbSqlChunk( ephemerisfile, column_name, label_name );
                dbbCBox = new DbbCheckBox( label_name, c );
                panel.addWidget( dbbCBox );


                if ( Config.getCfg().isInOperationsMode() )
                {
                    label_name = "LastMod";
                    column_name = "last_mod_date";
                    c = new DbbSqlChunk( ob, column_name,
                            label_name, 
                            DbbISODateTime.class );
                    dbbCBox = new DbbCheckBox( label_name, c);
                    panel.addWidget( dbbCBox);
                }


                // Registers the finished check-box panel with the view at the BorderLayout "North"
                // position.
                view_.setColumnsPanel( panel, "North");
        }





/**
 * buildRows method is used to display label text on the Selection  Criteria" panel in database browser environment
 */


        private void buildRows() {


                // SELECT_CRITERIA (5) is the layout size of the criteria panel; widgets appear in
                // the order added.
                DbbPanel panel = new DbbPanel("Selection Criteria", SELECT_CRITERIA);

                // Get the SQL ops
                DbbSqlOperator op_equal = null,
                        op_min = null, op_max = null, op_like = null,
                        op_in = null, op_between = null;

                // Every operator is built in one try block, so if one constructor throws, that
                // operator and every one after it stay null and only the error is logged.
                try
                {
                    op_equal = new DbbSqlOperator("=");
                    // By their symbols, op_min is "<=" and op_max is ">="; the min fields below
                    // use op_max and the max fields use op_min, so each typed value bounds the
                    // column from the matching side.
                    op_min = new DbbSqlOperator("<=");
                    op_max = new DbbSqlOperator(">=");
                    op_like = new DbbSqlOperator("like");
                    op_in = new DbbSqlOperator("in");
                    op_between = new DbbSqlOperator("between");
                }
                catch (Exception e)
                {
                    stdlog_.error(e);
                }



                String label_name = "Period";
                String column_name = "period";
                DbbSqlChunk c = new DbbSqlChunk(sr, column_name,
                        label_name, op_in, Integer.class);
                // Fill it with the periods from 60 up to ten after the current one
                int lastPeriod_=Period.getCurrentPeriod() +  10;
                // Count of periods from 60 through ten past the current one; for a current period
                // of 80, lastPeriod_ is 90 and numPeriods is 90 - 60 + 1 = 31, giving entries 60
                // to 90.
                int numPeriods = lastPeriod_ - 60 + 1;
                // A current period of 49 gives zero entries and an empty list; any lower value
                // makes numPeriods negative and the array allocation throws
                // NegativeArraySizeException.
                Integer[] periodArr = new Integer[numPeriods];
                for(int i=0 ; i< numPeriods; i++)
                    periodArr[i] = new Integer(i+60);
                DbbSelectionList widget = new DbbSelectionList ( label_name, c, periodArr);
                panel.addWidget(widget);


                label_name = "Program ID";
                column_name = "progid";
                // Program ID, user name, template and OB name use the like operator with
                // DbbTextFieldPattern widgets, so they take a text pattern rather than an exact
                // value.
                c = new DbbSqlChunk(sr, column_name, label_name, op_like, String.class);

                DbbTextField dbbText = new DbbTextFieldPattern(label_name, c);
                panel.addWidget( dbbText);

                label_name = "UserName";
                column_name = "username";
                c = new DbbSqlChunk(accounts, column_name, label_name, op_like,
                        String.class, "rtrim(@column@)");
                dbbText = new DbbTextFieldPattern(label_name,  c);
                panel.addWidget( dbbText);

                // Outside operations mode the user name criterion is filled in and frozen, so the
                // query is run for one account name the user cannot edit here.
                if ( !Config.getCfg().isInOperationsMode() )
                {
		    stdlog_.debug("p2pp.DbaseWindow ............. Before set");
		    String user = "";
		    // The other user is used only when impersonation is requested and the logged-in user
		    // is not empty; otherwise the configured username is used.
		    if ((Config.getCfg().isImpersonationRequested()) && 
		            !StringUtils.isEmpty(Config.getCfg().getLoggedInUser()))
                        user = Config.getCfg().getOtherUser();
		    else
		        user = Config.getCfg().getUsername();
		        
                    // The name is set padded with one space on each side, then the field is
                    // disabled so it cannot be changed from the panel.
                    dbbText.set(" " + user + " ");
		    stdlog_.debug("p2pp.DbaseWindow ............. After set");
                    dbbText.setEnabled( false );
                }
                label_name = "Status";
                column_name = "status";
                c = new DbbSqlChunk(ob, column_name, label_name, op_in, String.class);
                // Status values and their keys both come from CalibrationBlock.getStatusValues();
                // the values are passed before the keys, as with the other selection lists here.
                Object status_values[] = CalibrationBlock.getStatusValues().valuesAsObjects();
                String statusDispValues[] = 
                        CalibrationBlock.getStatusValues().keys();
                DbbSelectionList status = new DbbSelectionList( label_name, c, 
                                                      status_values, 
                                                      statusDispValues );
                panel.addWidget(status);

                label_name = "Instrument";
                column_name = "instrument";
                c = new DbbSqlChunk( od, column_name, label_name, op_in,
                                     String.class );
                // The instrument choices come from InstrumentList at build time, so instruments
                // added later are not offered until the window is rebuilt.
                DbbSelectionList w1 = new DbbSelectionList ( label_name, c,
                              InstrumentList.getInstance().getInstrumentNames() );
                panel.addWidget(w1, true);

                label_name = "Template";
                column_name = "item_name";
                c = new DbbSqlChunk(ts, column_name, label_name, op_like, String.class);
                dbbText = new DbbTextFieldPattern(label_name,  c);
                panel.addWidget( dbbText);

                label_name = "OptElem";
                column_name = "subtype";
                // The OptElem criterion reads subtype from the pm table with op_in, while the
                // OptElem column in buildColumns reads value and subtype from pa.
                c = new DbbSqlChunk(pm, column_name, label_name, op_in, Integer.class);
                DbbSelectionList filter =
                  new DbbSelectionList(label_name,
                      c, Parameter.filters.valuesAsObjects(),
                                    Parameter.filters.keys());

                panel.addWidget(filter);


                label_name = "OB Name";
                column_name = "item_name";
                c = new DbbSqlChunk( ob, column_name, label_name, op_like,
                                     String.class );
                dbbText = new DbbTextFieldPattern(label_name,  c);
                panel.addWidget( dbbText);



                label_name = "OB ID Min";
                column_name = "ob_id";
                // Both OB ID members share the ob_id column; the min member is paired with ">="
                // and the max member with "<=", and both are built before either widget is added.
                DbbSqlChunkGroupMember minOBId = new DbbSqlChunkGroupMember(ob, column_name,
                        label_name, op_max, Integer.class);

                DbbSqlChunkGroupMember maxOBId = new DbbSqlChunkGroupMember(ob, column_name,
                        label_name, op_min, Integer.class);

                // Unlike the sidereal pair below, these group members are not given a shared chunk
                // group, so each widget adds its own condition.
                panel.addWidget( new DbbIntegerTextField(label_name,  minOBId), true);


                label_name = "OB ID Max";
                column_name = "ob_id";
                panel.addWidget( new DbbIntegerTextField(label_name,  maxOBId));


                label_name = "RA min";
                column_name = "ra";
                // RA min and max are group members with RightAscension values, while Dec min and
                // max below are plain chunks with Declination values.
                DbbSqlChunkGroupMember min = new DbbSqlChunkGroupMember(tp, column_name, label_name, op_max, RightAscension.class);

                DbbSqlChunkGroupMember max = new DbbSqlChunkGroupMember(tp, column_name, label_name, op_min, RightAscension.class);

                panel.addWidget( new DbbCoordinateTextField(label_name, min, true), true );



                label_name = "RA max";
                column_name = "ra";
                panel.addWidget( new DbbCoordinateTextField(label_name, max, true) );

                label_name = "Dec min";
                column_name = "dec";
                c = new DbbSqlChunk(tp, column_name, label_name, op_max, 
                                    Declination.class);
                // Passes false as the coordinate flag, where both RA fields pass true.
                panel.addWidget( new DbbCoordinateTextField(label_name, c, false) );



                label_name = "Dec max";
                column_name = "dec";
                c = new DbbSqlChunk(tp, column_name, label_name, op_min,
                                    Declination.class);
                panel.addWidget( new DbbCoordinateTextField(label_name, c, false) );


                label_name = "Airmass min";
                column_name = "airmass";
                c = new DbbSqlChunk(cs, column_name,  label_name, op_max, Double.class);
                DbbAirmassTextField airmassMin = new DbbAirmassTextField(label_name, c );
                // The tooltips on the range fields only state the expected range; any checking of
                // typed values is left to the widget classes.
                airmassMin.setToolTipText("  Enter value between range : 1.0..5.0");
                panel.addWidget( airmassMin , true);



                label_name = "Airmass max";
                column_name = "airmass";
                c = new DbbSqlChunk(cs, column_name,  label_name, op_min, Double.class);
                DbbAirmassTextField airmassMax = new DbbAirmassTextField(label_name, c);
                airmassMax.setToolTipText("  Enter value between range : 1.0..5.0");
                panel.addWidget( airmassMax );



                label_name = "Seeing min";
                column_name = "seeing";
                c = new DbbSqlChunk(cs, column_name,  label_name, op_max, Double.class);
                DbbSeeingTextField seeingMin = new DbbSeeingTextField(label_name, c );
                seeingMin.setToolTipText(" Enter value between range : 0.2..2.0");
                panel.addWidget( seeingMin);



                label_name = "Seeing max";
                column_name = "seeing";
                c = new DbbSqlChunk(cs, column_name,  label_name, op_min, Double.class);
                DbbSeeingTextField seeingMax = new DbbSeeingTextField(label_name, c );
                seeingMax.setToolTipText(" Enter value between range : 0.2..2.0");
                panel.addWidget( seeingMax);





                label_name = "MoonDis min";
                column_name = "moon_distance";
                c = new DbbSqlChunk(cs, column_name,  label_name, op_max, 
                                    Double.class);
                DbbMoonAngularTextField moonMin = new DbbMoonAngularTextField(label_name, c );
                moonMin.setToolTipText(" Enter value between range : 0..180");
                panel.addWidget( moonMin, true);



                label_name = "MoonDis max";
                column_name = "moon_distance";
                c = new DbbSqlChunk( cs, column_name,  label_name, op_min,
                                     Double.class);
                DbbMoonAngularTextField moonMax = new DbbMoonAngularTextField(label_name, c );
                moonMax.setToolTipText(" Enter value between range : 0..180");
                panel.addWidget( moonMax );



                label_name = "FLI min";
                column_name = "fli";
                c = new DbbSqlChunk( cs, column_name, label_name, op_max,
                        Double.class);
                DbbFliTextField fliMin = new DbbFliTextField(label_name, c);
                fliMin.setToolTipText(" Enter value between range : 0.0..1.0");
                panel.addWidget( fliMin);



                label_name = "FLI max";
                column_name = "fli";
                c = new DbbSqlChunk(cs, column_name, label_name, op_min, Double.class);
                DbbFliTextField fliMax = new DbbFliTextField(label_name, c);
                fliMax.setToolTipText(" Enter value between range : 0.0..1.0");
                panel.addWidget( fliMax);





                label_name = "Strehl min";
                column_name = "strehl_ratio";
                c = new DbbSqlChunk(cs, column_name,  label_name, op_max, Double.class );
                DbbStrehlRatioTextField srMin = new DbbStrehlRatioTextField(label_name, c );
                srMin.setToolTipText(" Enter value between range : 0.0..99.99");
                panel.addWidget( srMin, true);


                label_name = "Strehl max";
                column_name = "strehl_ratio";
                c = new DbbSqlChunk(cs, column_name,  label_name, op_min, Double.class );
                DbbStrehlRatioTextField srMax = new DbbStrehlRatioTextField(label_name, c );
                srMax.setToolTipText(" Enter value between range : 0.0..99.99");
                panel.addWidget( srMax );


                if ( Config.getCfg().isInOperationsMode() )
        		{
        			label_name = "Sidereal Min";
		            column_name = "start_interval";
		            // Operations mode only: both sidereal members use the between operator, on
		            // start_interval and end_interval of the same view, with DbbSiderealTime
		            // values.
		            DbbSqlChunkGroupMember minSTTime = new DbbSqlChunkGroupMember(siderealTimeInterval, column_name, label_name, op_between, DbbSiderealTime.class);

        			label_name = "Sidereal Max";
		            column_name = "end_interval";
        			DbbSqlChunkGroupMember maxSTTime = new DbbSqlChunkGroupMember(siderealTimeInterval, column_name, label_name, op_between, DbbSiderealTime.class);

        			// both members form one "between" condition
        			BetweenChunkGroup clorChunk = new BetweenChunkGroup(minSTTime, maxSTTime);
        			// The group can be made only after both members exist, and each member then
        			// gets the group, so the link runs both ways.
        			minSTTime.setSqlChunkGroup(clorChunk);
        			maxSTTime.setSqlChunkGroup(clorChunk);

        			label_name = "Sidereal Min";
                    // Plain DbbTextField widgets are used for the sidereal bounds, not one of the
                    // specialised range fields used above.
                    DbbTextField dbField = new DbbTextField(label_name, minSTTime);
                    panel.addWidget( dbField, true);
                    dbField.setToolTipText(" Enter value between range : 00:00...23:59");

        			label_name = "Sidereal Max";
                    dbField = new DbbTextField(label_name, maxSTTime);
                    dbField.setToolTipText(" Enter value between range : 00:00..23:59");
                    panel.addWidget( dbField );
		}


                label_name = " ExecTime min";
                column_name = "execution_time";
                c = new DbbSqlChunk(ob, column_name,  label_name, op_max,
                                    DbbExecutionTime.class);
                // Exec time min and max follow the same pattern as the other ranges, ">=" for the
                // lower and "<=" for the upper bound, with DbbExecutionTime values.
                DbbExecTimeTextField execTimeMin =
                      new DbbExecTimeTextField(label_name, c);
                execTimeMin.setToolTipText(" Enter value between range : 00:00:00...23:59:59");
                panel.addWidget( execTimeMin);




                // column_name is not reset here; it still holds "execution_time" from the min
                // field above.
                label_name = " ExecTime max";
                c = new DbbSqlChunk(ob, column_name,  label_name, op_min,
                                    DbbExecutionTime.class);
                DbbExecTimeTextField execTimeMax =
                      new DbbExecTimeTextField(label_name, c);
                execTimeMax.setToolTipText(" Enter value between range : 00:00:00...23:59:59");



                panel.addWidget( execTimeMax);



                label_name = "OB Type";
                column_name = "type";
                c = new DbbSqlChunk(ob, column_name, label_name, op_equal, String.class);
                // Database and display values are paired by position, so choosing "Calibration"
                // puts "C" into the equality condition on the type column.
                Object dbValues[] = { "O", "C" };
                Object dispValues[] =
                { "Observation", "Calibration" };

                // DbbComboBox takes the display values before the database values, the reverse of
                // the selection lists here.
                DbbComboBox type =
                  new DbbComboBox( label_name, c, dispValues, dbValues, true );
                panel.addWidget( type, true);





                label_name = "SkyTran";
                column_name = "sky_transparency";
                c = new DbbSqlChunk(cs, column_name, label_name, op_in, String.class);
                // The database values and the display values of sky transparency come from two
                // separate ConstraintSet lists and are handed to the list in that order.
                Object sky_tra_db_val[] = ConstraintSet.getDbSkyTransparency();
                Object sky_tra_dis_val[] = ConstraintSet.getValidSkyTransparency();

                DbbSelectionList sky_tra =
                 new DbbSelectionList(label_name,
                             c, sky_tra_db_val, sky_tra_dis_val);

                panel.addWidget( sky_tra);


                if ( Config.getCfg().isInOperationsMode() )
                {
                    label_name = "Baseline";
                    column_name = "baseline_name";
                    c = new DbbSqlChunk(baselines, column_name, label_name, op_in, String.class);                
                    // The baseline list is read from the database at build time; an SQLException
                    // is printed to the error stream and not rethrown.
                    try {
                        w1 = new DbbSelectionList(label_name, c, ProcessExtraConstraints.getBaseLines());
                    }
                    catch (SQLException e1) {
                        e1.printStackTrace();
                    }

                    panel.addWidget( w1);
                }


                // Registers the criteria panel with the view at the "North" position, as
                // buildColumns does for the columns panel.
                view_.setWherePanel( panel, "North");
        }




/**
 * buildSort method used to display label text (arrow is attached to the label text) on the Sort  Criteria" panel in database browser environment
 */


        private void buildSort()
        {

	    // Layout size 1 gives a single-column panel; each arrow button carries a chunk with only
	    // table, column and label, with no operator or value type.
	    DbbPanel panel = new DbbPanel("Sorting Criteria", 1);

	    String label_name = "OB ID";
            String column_name = "ob_id";
	    DbbSqlChunk c = new DbbSqlChunk(ob, column_name, label_name);
	    DbbWidget dbbWidget = new DbbArrowButton(label_name, c );
	    panel.addWidget( dbbWidget);

	    label_name = "OB Name";
            column_name = "item_name";
	    c = new DbbSqlChunk( ob, column_name, label_name);
	    dbbWidget = new DbbArrowButton(label_name, c);
	    panel.addWidget( dbbWidget);

	    label_name = "ProgID";
            column_name = "progid";
	    c = new DbbSqlChunk(sr, column_name, label_name);
	    dbbWidget = new DbbArrowButton(label_name, c);
	    panel.addWidget( dbbWidget);

	    label_name = "RA";
            column_name = "ra";
	    c = new DbbSqlChunk( tp, column_name, label_name );
	    dbbWidget = new DbbArrowButton(label_name,  c );
	    panel.addWidget( dbbWidget);

	    label_name = "Dec";
            column_name = "dec";
            c = new DbbSqlChunk( tp, column_name, label_name );
	    dbbWidget = new DbbArrowButton(label_name,  c );
	    panel.addWidget( dbbWidget);

	    label_name = "Seeing";
            column_name = "seeing";
            c = new DbbSqlChunk(cs, column_name, label_name);
	    dbbWidget = new DbbArrowButton(label_name,  c );
	    panel.addWidget( dbbWidget);

	    label_name = "Airmass";
            column_name = "airmass";
            c = new DbbSqlChunk(cs, column_name, label_name);
	    dbbWidget = new DbbArrowButton(label_name,  c );
	    panel.addWidget( dbbWidget);

	    label_name = "FLI";
            column_name = "fli";
            c = new DbbSqlChunk(cs, column_name, label_name);
	    dbbWidget = new DbbArrowButton(label_name, c );
	    panel.addWidget( dbbWidget);

	    label_name = "MoonDis";
            column_name = "moon_distance";
 	    c = new DbbSqlChunk(cs, column_name, label_name);
	    dbbWidget = new DbbArrowButton( label_name, c );
	    panel.addWidget( dbbWidget);

	    label_name = "SkyTran";
            column_name = "sky_transparency";
            c = new DbbSqlChunk(cs, column_name,  label_name);
	    dbbWidget = new DbbArrowButton( label_name, c );
	    panel.addWidget( dbbWidget);

	    label_name = "Strehl";
            column_name = "strehl_ratio";
            c = new DbbSqlChunk(cs, column_name,  label_name);
	    dbbWidget = new DbbArrowButton( label_name, c );
	    panel.addWidget( dbbWidget);

	    label_name = "Finding Charts";
            column_name = "fc_name";
            c = new DbbSqlChunk(fcs, column_name,  label_name);
	    dbbWidget = new DbbArrowButton( label_name, c );
	    panel.addWidget( dbbWidget);

	    label_name = "ExecTime";
            column_name = "execution_time";
            c = new DbbSqlChunk(ob, column_name,  label_name);
	    dbbWidget = new DbbArrowButton(label_name,  c );
	    panel.addWidget( dbbWidget);



	    // The sort panel goes on the "West" side of the view, unlike the other two panels.
	    view_.setSortPanel( panel, "West");
        }



        /**
         * Called last in the constructor's try block, since the Reports and finding-chart menus
         * need the view and its JTable to exist.
         */
        private void createMenus()
        {
            createFileMenu();
            createReportsMenu(view_, view_.getTable().getTable(), Media.DBASE);
            createFCPrintMenu(view_);
            
        }




         /**
          * In operations mode the File menu holds only Quit (Ctrl+Q); otherwise it holds Check Out
          * (Ctrl+T), which starts disabled, and Dismiss (Ctrl+W).
          */
         private void createFileMenu()
         {
            //  "File" Menu =======================================

            String menuName = "File";

            if (Config.getCfg().isInOperationsMode())
            {
                JMenuItem mnItem = addMenuItem( menuName, new QuitAction( this ));
                mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                        ActionEvent.CTRL_MASK, false));
            }
            else
            {
                checkOutMenuItem_ = addMenuItem( menuName,
                        new CheckOutAction ( view_ ) );
                checkOutMenuItem_.setAccelerator(KeyStroke.getKeyStroke
                        (KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
                // The check-out item stays disabled until ReportsMenuUpdater sees a selection
                // whose object id is not -1.
                checkOutMenuItem_.setEnabled( false );

                JMenuItem mnItem = addMenuItem( menuName,
                        new DismissAction ( this ) );
                mnItem.setAccelerator(KeyStroke.getKeyStroke(
                        KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
            }

         }

         /**
          * Exposes the view as an ObjectContainer, the same object createFCPrintMenu receives from
          * createMenus.
          */
         public ObjectContainer getFolderView()
         {
             return view_;
         }

         /**
          * Listens on the view and enables or disables the report menus and, outside operations
          * mode, the check-out item from the selection event it receives.
          */
         private class ReportsMenuUpdater implements ObjectSelectionListener
         {
             public ReportsMenuUpdater()
             {
             }
             
             public void objectSelected(ObjectSelectionEvent ev)
             {

                 // An object id of -1 takes the disabling branch; any other id takes the enabling
                 // branch.
                 if ( ev.getObjectId() == - 1 )
                 {
                     
                     if (! Config.getCfg().isInOperationsMode() )
                        checkOutMenuItem_.setEnabled( false );
                     // With no rows at all, every report is disabled; with rows but the -1 id,
                     // only the reports on selected rows are disabled. For example, id -1 with 5
                     // rows leaves the all-rows reports usable.
                     if ( ev.getRowCount() <= 0 )
                     {
 
                      setEnabledReports ( false );
                                       
                     }
                              else
                          {

                                   setEnabledSelectedReports ( false );
 
                     }
                 }
                 else
                 {
                     // Any other id enables check-out (outside operations mode) and both kinds of
                     // reports.
                     if (! Config.getCfg().isInOperationsMode() )
                         checkOutMenuItem_.setEnabled( true );
                     setEnabledReports ( true );
                     setEnabledSelectedReports ( true );
                 }
             }
            
         }




	/** getDbaseWindow method
	 * return an instance of DbaseWindows 
	 * @param device Media instance
	 * @return DbaseWindow dbWdw is the instance <code>dbWdw_</code> of DbaseWindow 
         * @throws ObjectIOException This exception is thrown during any IO error 
	 */
    public static DbaseWindow getDbaseWindow ( Media device )
            throws ObjectIOException
    {
        // The first check skips locking once the window exists; the second check inside the lock
        // stops two threads from both authenticating and building a window.
        if (dbWdw_ == null)
        {
            synchronized ( DbaseWindow.class )
            {
                if (dbWdw_ == null)
                {
                    // we need to login to DBASE!
                    P2PP.askForAuthentication( Media.DBASE );
                    // Authentication for Media.DBASE runs before the constructor, so the engine is
                    // built only after the login step; if the constructor throws, dbWdw_ stays
                    // null and the next call tries again.
                    dbWdw_ = new DbaseWindow();
                }
            }
        }
        // Returns the cached window until a type 3 status event clears it; the device argument is
        // not read here.
        return dbWdw_;
    }





}
