/*
 * Builds the database browser window and keeps a single shared instance of it. The constructor
 * picks a query engine: an application-server engine when one is configured, otherwise the engine
 * from BrowserConfig. It then wraps that engine in a P2PPView and fills the view's three panels in
 * a fixed order: result columns, selection criteria, then sort keys and menus. Each checkbox,
 * field, list or arrow button is bound to a DbbSqlChunk that names a table, a column and sometimes
 * an operator and a value class, so the view can build its query from the widgets. Operations mode
 * changes the summary button label, adds two extra columns, locks nothing on User ID and swaps the
 * File menu. Selections in the view go to the main window's view and to an inner listener that
 * turns report and check-out items on and off.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.DismissAction;
import org.renvivel.ohs.dbb.client.DbaseDec;
import org.renvivel.ohs.dbb.client.DbaseRA;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbComboBox;
import org.renvivel.ohs.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.dbb.client.DbbISODateTime;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.MoonDistance;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.CyclingMaxMinChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.gui.widgets.dbb.DbbAirmassTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbCoordinateTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbExecTimeTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbFliTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbMoonAngularTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbSeeingTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbStrehlRatioTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CheckOutAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.EditDbDetailsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ShowDetailsAction;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.Declination;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.RightAscension;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbLocalEngineP2PP;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.Period;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

public class DbaseWindow
    extends MenuGroups
{
/**
 * Log4j category shared by every instance and used to trace the build steps and record operator
 * construction errors.
 */
private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow.class);
   JPanel  panel_;

   Media device_;

   /**
    * The shared window handed out by getDbaseWindow. It is created lazily and set back to null by
    * the status listener registered in the constructor, so the next request builds a fresh window.
    */
   private static  DbaseWindow dbWdw_ = null;

   /**
    * Query engine behind the view. It is set before any build method runs, because buildColumns
    * registers the default OB columns on it.
    */
   DbbSqlEngine         engine_;
   /**
    * The browser view that owns the columns, criteria and sort panels and the result list. It is
    * also what getFolderView returns and what the actions are bound to.
    */
   P2PPView             view_;

   /**
    *  Tables which may participate in the Dbase select.
    */
    DbbSqlTable op;
    /**
     * Query tables copied from BrowserConfig's static fields in the constructor, after the engine
     * has been chosen. The column, criteria and sort chunks below all refer to these fields, so
     * they must be filled before the build methods run.
     */
    DbbSqlTable or;
    DbbSqlTable eu;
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
    * Single action behind the summary button, whether that button is labelled Edit or View.
    */
   private EditDbDetailsAction editDetailsAction_;

   private ShowDetailsAction   showDetailsAction_;

   private final int SELECT_COLUMNS = 7;
   private final int SELECT_CRITERIA = 5;


   /**
    * Check Out item in the File menu. It is created only outside operations mode and stays null
    * otherwise, which is why ReportsMenuUpdater checks the mode before touching it.
    */
   private JMenuItem           checkOutMenuItem_;

   /**
    *  Constructor for the DbaseWindow object
    *
    * @exception ObjectIOException  if the database engine cannot be set up
    */
   public DbaseWindow()
        throws ObjectIOException
   {
      // The remote, URL, binding and SQL exceptions thrown while the engine and panels are set up
      // are each rethrown as ObjectIOException. The window is therefore only laid out and titled
      // when every build step succeeds.
      try
      {
         // Registered before anything else. When a status event of type 3 arrives and a shared
         // window exists, that window is hidden and the shared reference is dropped. The next
         // getDbaseWindow call then asks for authentication again and builds a new window.
         P2PP.addSystemStatusListener(new SystemStatusListener() {
            public void systemStatusChange(SystemStatusEvent ssevent) {
               if (ssevent.getType() == 3 &&
                   dbWdw_ != null) {
                  dbWdw_.setVisible(false);
                  dbWdw_ = null;
               }
            }
         });

         // If an application server is configured, access the
         // database through it.
         if (AppConfig.getAppConfig().shouldUseAppServer()){
            // The true flag is passed as-is to the app-server engine. generateTables runs only on
            // this branch, before the BrowserConfig table fields are read below.
            engine_=new DbbLocalEngineP2PP(AppConfig.getAppConfig().getAppServerUrl(),true);
            BrowserConfig.generateTables();
         } else {
            // Otherwise use the directly configured dbb engine.

            engine_ = BrowserConfig.getEngine();
         }

         // The view is tied to the DBASE medium and the chosen engine. Everything that follows
         // registers with this view or adds panels to it, so it must exist first.
         view_ = new P2PPView(Media.DBASE, engine_);

         // Selections made in this browser are forwarded to the main window's view, and the second
         // listener then updates this window's report and check-out menu items.
         view_.addObjectSelectionListener(MainWindow.getView());

         view_.addObjectSelectionListener(new ReportsMenuUpdater());

         view_.createDefaultListListener();

         // Both branches create the action only if it is not there yet and attach it to one
         // summary button. The only difference is the label: Edit in operations mode, View
         // otherwise.
         if (Config.getCfg().isInOperationsMode()) {
            JButton btn = new JButton("Edit");

            if (editDetailsAction_ == null)
               editDetailsAction_ = new EditDbDetailsAction(view_);

            btn.addActionListener(editDetailsAction_);
            view_.addSummaryButton(btn);
         } else {
            JButton btn = new JButton("View");

            if (editDetailsAction_ == null)
               editDetailsAction_ = new EditDbDetailsAction(view_);

            btn.addActionListener(editDetailsAction_);
            view_.addSummaryButton(btn);
         }

         op = BrowserConfig.op;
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

         // The order matters. Columns register the engine's default columns, and buildSort also
         // creates the menus that ReportsMenuUpdater later enables and disables.
         buildColumns();

         stdlog_.info("p2pp.DbaseWindow " + "Building Columns");

         buildRows();

         stdlog_.info("p2pp.DbaseWindow " + "Building rows");

         buildSort();

         stdlog_.info("p2pp.DbaseWindow " + "Building sort");
      }
      catch (RemoteException ex)
      {
         throw new ObjectIOException(ex);
      }
      catch (MalformedURLException ex)
      {
         throw new ObjectIOException(ex);
      }
      catch (NotBoundException ex)
      {
         throw new ObjectIOException(ex);
      }
      catch (SQLException ex)
      {
         throw new ObjectIOException(ex);
      }

      // Layout, close handling and the title are applied only after the try block completes.
      // Closing the window only hides it, so the shared instance and its panel state survive until
      // the next getDbaseWindow call shows it again.
      getContentPane().add(view_);
      pack();
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent we) {
            setVisible(false);
         }
      });
      setTitle("ESO Database Browser");
   }

   /**
    *  Builds the panel of selectable result columns.
    */
   private void buildColumns()
        throws NotBoundException,
        java.net.MalformedURLException, java.sql.SQLException,
        java.rmi.RemoteException
   {
      // Reused as both the checkbox label and the chunk label for each column in turn.
      String name;
      // The panel's width comes from SELECT_COLUMNS, which is 7.
      DbbPanel dbbPanel = new DbbPanel("Selected Columns", this.SELECT_COLUMNS);

      //
      // Always select the OB ID and type, even if they are not
      // selected manually.
      //
      engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob, "ob_id", "OB ID"));
      // The type column is registered with no display label, unlike ob_id, which gets "OB ID".
      // Neither one has a checkbox, so the user cannot turn them off.
      engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob, "type"));

      name = "OB Name";

      DbbSqlChunk column_01 = new DbbSqlChunk(ob, "item_name", name);
      DbbCheckBox checkbox_01 = new DbbCheckBox(name, column_01);

      dbbPanel.addWidget(checkbox_01);

      name = "ProgID";

      // ProgID comes from the sr table and is typed as String. RA, Dec, MoonDis, ExecTime and
      // LastMod below carry their own value classes, and the other columns pass none.
      DbbSqlChunk column_02 = new DbbSqlChunk(sr, "progid", name, java.lang.String.class);

      DbbCheckBox checkbox_02 = new DbbCheckBox(name, column_02);

      dbbPanel.addWidget(checkbox_02);

      name = "UserName";

      DbbSqlChunk column_03 = new DbbSqlChunk(eu, "surname_dl", name);
      DbbCheckBox checkbox_03 = new DbbCheckBox(name, column_03);

      dbbPanel.addWidget(checkbox_03);

      name = "Target";

      DbbSqlChunk column_04 = new DbbSqlChunk(tp, "item_name", name);
      DbbCheckBox checkbox_04 = new DbbCheckBox(name, column_04);

      dbbPanel.addWidget(checkbox_04);

      name = "RA";

      DbbSqlChunk column_05 = new DbbSqlChunk(tp, "ra", name, DbaseRA.class);
      DbbCheckBox checkbox_05 = new DbbCheckBox(name, column_05);

      dbbPanel.addWidget(checkbox_05);

      name = "Dec";

      DbbSqlChunk column_06 = new DbbSqlChunk(tp, "dec", name, DbaseDec.class);
      DbbCheckBox checkbox_06 = new DbbCheckBox(name, column_06);

      dbbPanel.addWidget(checkbox_06);

      name = "OptElem";

      // OptElem reads the value column of pa. Its checkbox also carries a second chunk that
      // restricts pa rows by subtype.
      DbbSqlChunk column_07 = new DbbSqlChunk(pa, "value", name);
      DbbCheckBox checkbox_07 = new DbbCheckBox(name, column_07);

      // If the ">" operator cannot be constructed, the exception is only logged, and the subtype
      // chunk below is built with a null operator.
      DbbSqlOperator greater = null;

      try
      {
         greater = new DbbSqlOperator(">");
      }
      catch (Exception ex6)
      {
        stdlog_.error(ex6);
      }

      // Ticking OptElem adds both chunks together: the value column and the condition that
      // pa.subtype is greater than 0. For example, a pa row with subtype 0 does not meet that
      // condition, while subtype 1 or 2 does.
      DbbSqlChunk DbbSqlChunk2 = new DbbSqlChunk(pa, "subtype", greater, Integer.class);

      // The comparison value is the text "0"; the chunk's Integer class governs how it is treated.
      DbbSqlChunk2.setValue("0");
      checkbox_07.addSqlChunk(DbbSqlChunk2);
      dbbPanel.addWidget(checkbox_07);

      name = "Instrument";

      DbbSqlChunk column_08 = new DbbSqlChunk(od, "instrument", name);
      DbbCheckBox checkbox_08 = new DbbCheckBox(name, column_08);

      dbbPanel.addWidget(checkbox_08);

      // IP Version is offered only in operations mode. Outside that mode it is absent, and every
      // later checkbox moves up one place in the panel.
      if (Config.getCfg().isInOperationsMode()) {
         name = "IP Version";

         DbbSqlChunk column_15b = new DbbSqlChunk(od, "ipversion", name);
         DbbCheckBox checkbox_15b = new DbbCheckBox(name, column_15b);

         dbbPanel.addWidget(checkbox_15b);
      }

      name = "UsrP";

      DbbSqlChunk column_09 = new DbbSqlChunk(ob, "userPriority", name);
      DbbCheckBox checkbox_09 = new DbbCheckBox(name, column_09);

      dbbPanel.addWidget(checkbox_09);

      name = "Template";

      DbbSqlChunk column_10 = new DbbSqlChunk(ts, "item_name", name);
      DbbCheckBox checkbox_10 = new DbbCheckBox(name, column_10);

      dbbPanel.addWidget(checkbox_10);

      name = "Status";

      DbbSqlChunk column_11 = new DbbSqlChunk(ob, "status", name);
      DbbCheckBox checkbox_11 = new DbbCheckBox(name, column_11);

      dbbPanel.addWidget(checkbox_11);

      name = "Seeing";

      DbbSqlChunk column_12 = new DbbSqlChunk(cs, "seeing", name);
      DbbCheckBox checkbox_12 = new DbbCheckBox(name, column_12);

      dbbPanel.addWidget(checkbox_12);

      name = "SkyTran";

      DbbSqlChunk column_13 = new DbbSqlChunk(cs, "sky_transparency", name);
      DbbCheckBox checkbox_13 = new DbbCheckBox(name, column_13);

      dbbPanel.addWidget(checkbox_13);

      name = "Airmass";

      DbbSqlChunk column_14 = new DbbSqlChunk(cs, "airmass", name);
      DbbCheckBox checkbox_14 = new DbbCheckBox(name, column_14);

      dbbPanel.addWidget(checkbox_14);

      name = "FLI";

      DbbSqlChunk column_15 = new DbbSqlChunk(cs, "fli", name);
      DbbCheckBox checkbox_15 = new DbbCheckBox(name, column_15);

      dbbPanel.addWidget(checkbox_15);

      name = "MoonDis";

      DbbSqlChunk column_16 = new DbbSqlChunk(cs, "moon_distance", name, MoonDistance.class);
      DbbCheckBox checkbox_16 = new DbbCheckBox(name, column_16);

      dbbPanel.addWidget(checkbox_16);

      name = "Strehl";

      DbbSqlChunk column_17 = new DbbSqlChunk(cs, "strehl_ratio", name);
      DbbCheckBox checkbox_17 = new DbbCheckBox(name, column_17);

      dbbPanel.addWidget(checkbox_17);

      name = "ExecTime";

      // The execution time column is typed with DbbExecutionTime, the same class the ExecTime
      // criteria fields use in buildRows.
      DbbSqlChunk column_18 = new DbbSqlChunk(ob, "execution_time", name, DbbExecutionTime.class);
      DbbCheckBox checkbox_18 = new DbbCheckBox(name, column_18);

      dbbPanel.addWidget(checkbox_18);

      // LastMod is also limited to operations mode. Together with IP Version, this means that mode
      // shows two more column checkboxes than the other.
      if (Config.getCfg().isInOperationsMode()) {
         name = "LastMod";

         DbbSqlChunk column_19 = new DbbSqlChunk(ob, "last_mod_date", name, DbbISODateTime.class);
         DbbCheckBox checkbox_19 = new DbbCheckBox(name, column_19);

         dbbPanel.addWidget(checkbox_19);
      }

      // The finished column panel goes at the top of the view's columns area.
      view_.setColumnsPanel(dbbPanel, BorderLayout.NORTH);
   }

   /**
    *  Builds the panel of selection criteria.
    */
   private void buildRows()
   {
      // Criteria panel sized by SELECT_CRITERIA, which is 5. Each widget added below contributes
      // one condition built from its chunk's column, operator and entered value.
      DbbPanel oRowsPanel = new DbbPanel("Selection Criteria", this.SELECT_CRITERIA);
      String   name;

      // The five operators are built once and shared by every criterion. If any construction
      // fails, the error is logged, and that operator and any after it in the try block stay null.
      DbbSqlOperator equal = null;
      DbbSqlOperator lessEqual = null;
      DbbSqlOperator greatEqual = null;
      DbbSqlOperator like = null;
      DbbSqlOperator inside = null;

      try
      {
         equal = new DbbSqlOperator("=");
         lessEqual = new DbbSqlOperator("<=");
         greatEqual = new DbbSqlOperator(">=");
         like = new DbbSqlOperator("like");
         inside = new DbbSqlOperator("in");
      }
      catch (Exception ex6)
      {
         stdlog_.error(ex6);
      }

      name = "Period";

      DbbSqlChunk rows_01 = new DbbSqlChunk(sr, "period", name, equal, Integer.class);
      // The spinner is seeded from the current period. With a current period of 100, for example,
      // it receives 100, 1, 60 and 110 as its numeric arguments.
      int curPeriod=Period.getPeriod();
      stdlog_.debug("Current period = "+curPeriod);
      DbbSpinnerInt ws=new DbbSpinnerInt(name,rows_01,curPeriod,1,60,curPeriod+10,true);
      ws.setPreferredCharWidth(10);
      oRowsPanel.addWidget(ws);
      // Fired once right after the spinner is added, rather than waiting for the user to change
      // the value.
      ws.fireDbbWidgetAction();

      name = "Program ID";

      // Program ID uses the like operator, as do Template and OB Name, while User ID uses equality
      // against an Integer.
      DbbSqlChunk rows_02 = new DbbSqlChunk(sr, "progid", name, like, java.lang.String.class);

      oRowsPanel.addWidget(new OHSDbbTextField(name, rows_02));

      name = "User ID";

      DbbSqlChunk rows_03 = new DbbSqlChunk(ob, "user_id", name, equal, Integer.class);

      DbbTextField widg_03 = new DbbIntegerTextField(name, rows_03);
      oRowsPanel.addWidget(widg_03);

      // If we're not in operations mode, then the username
      // should just be the user !

      if (!Config.getCfg().isInOperationsMode()) {
       // Outside operations mode, the User ID criterion is filled with the configured user name
       // converted to an Integer and then disabled, so the field cannot be edited. A user name
       // that is not a decimal integer makes new Integer throw NumberFormatException, which the
       // constructor does not catch.
       stdlog_.info("p2pp.DbaseWindow " + "............." + " Before set");

         widg_03.set(new Integer(Config.getCfg().getUserName()));

       stdlog_.info("p2pp.DbaseWindow " + "............." + " After set");

         widg_03.setEnabled(false);
      }

      name = "Status";

      // Status matches with the in operator against the chosen values. The list gets the status
      // table's values() as the shown texts and its keys() as the values used in the query.
      DbbSqlChunk rows_04 = new DbbSqlChunk(ob, "status", name, inside, java.lang.String.class);

      Object[] texts = CalibrationBlock.getStatusValues().values();
      String[] values = CalibrationBlock.getStatusValues().keys();

      DbbSelectionList DbbSelectionList1 = new DbbSelectionList(name, rows_04, texts, values);

      oRowsPanel.addWidget(DbbSelectionList1);

      name = "Instrument";

      // Instrument choices come from the instrument list's names, which serve as the only array
      // passed to this selection list.
      DbbSqlChunk rows_05 = new DbbSqlChunk(od, "instrument", name, inside, java.lang.String.class);
      DbbSelectionList DbbSelectionList2 = new DbbSelectionList(name, rows_05, InstrumentList.getInstance().getInstrumentNames());

      oRowsPanel.addWidget(DbbSelectionList2, true);

      name = "Template";

      DbbSqlChunk rows_06 = new DbbSqlChunk(ts, "item_name", name, like, java.lang.String.class);

      oRowsPanel.addWidget(new OHSDbbTextField(name, rows_06));

      name = "OptElem";

      String subtype = "subtype";

      Object[] types = new Object[]{"Filter", "Grism"};
      Object[] subtypes = new Object[]{new Integer(1), new Integer(2)};
      // OptElem here filters pm.subtype with in. The list shows Parameter.filters' values and uses
      // its keys, following the same values-then-keys order as the Status list.
      DbbSqlChunk rows_07 = new DbbSqlChunk(pm, subtype, name, inside, Integer.class);

      oRowsPanel.addWidget(new DbbSelectionList(name, rows_07, Parameter.filters.values(), Parameter.filters.keys()));

      name = "OB Name";

      DbbSqlChunk rows_08 = new DbbSqlChunk(ob, "item_name", name, like, java.lang.String.class);

      oRowsPanel.addWidget(new OHSDbbTextField(name, rows_08));

      name = "RA min";

      String ra = "ra";
      // RA min and RA max are two group members on the same tp.ra column, one with >= and one with
      // <=. They are both passed to a CyclingMaxMinChunk, whereas the Dec bounds below are two
      // independent plain chunks.
      DbbSqlChunkGroupMember DbbChunkGroupMember1 = new DbbSqlChunkGroupMember(tp, ra, name, greatEqual, RightAscension.class);
      DbbSqlChunkGroupMember DbbChunkGroupMember2 = new DbbSqlChunkGroupMember(tp, ra, name, lessEqual, RightAscension.class);
      CyclingMaxMinChunk cycling1 = new CyclingMaxMinChunk(DbbChunkGroupMember1, DbbChunkGroupMember2);

      // The min field edits the >= member and the max field below edits the <= member. Both are
      // coordinate fields given true, while the Dec fields are given false.
      oRowsPanel.addWidget(new DbbCoordinateTextField(name, DbbChunkGroupMember1, true), true);

      name = "RA max";

      ra = "ra";
      oRowsPanel.addWidget(new DbbCoordinateTextField(name, DbbChunkGroupMember2, true));

      name = "Dec min";

      // Dec min and Dec max are separate >= and <= conditions on tp.dec, typed with Declination.
      DbbSqlChunk rows_09 = new DbbSqlChunk(tp, "dec", name, greatEqual, Declination.class);

      oRowsPanel.addWidget(new DbbCoordinateTextField(name, rows_09, false));

      name = "Dec max";

      DbbSqlChunk rows_10 = new DbbSqlChunk(tp, "dec", name, lessEqual, Declination.class);

      oRowsPanel.addWidget(new DbbCoordinateTextField(name, rows_10, false));

      name = "Airmass min";

      // The min/max pairs for airmass, seeing, moon distance, FLI and Strehl each put a >= and a
      // <= chunk on the same cs column, typed Double. When both bounds are filled, they together
      // bound the column.
      DbbSqlChunk crit_01 = new DbbSqlChunk(cs, "airmass", name, greatEqual, java.lang.Double.class);
      DbbAirmassTextField wAirmassMin = new DbbAirmassTextField(name, crit_01);

      // The tooltip only states the expected range; the range itself is checked by the widget's
      // own type, not here.
      wAirmassMin.setToolTipText("  Enter value between range : 1.0..5.0");
      oRowsPanel.addWidget(wAirmassMin, true);

      name = "Airmass max";

      DbbSqlChunk crit_02 = new DbbSqlChunk(cs, "airmass", name, lessEqual, java.lang.Double.class);
      DbbAirmassTextField wAirmassMax = new DbbAirmassTextField(name, crit_02);

      wAirmassMax.setToolTipText("  Enter value between range : 1.0..5.0");
      oRowsPanel.addWidget(wAirmassMax);

      name = "Seeing min";

      DbbSqlChunk crit_03 = new DbbSqlChunk(cs, "seeing", name, greatEqual, java.lang.Double.class);
      DbbSeeingTextField wSeeingMin = new DbbSeeingTextField(name, crit_03);

      wSeeingMin.setToolTipText(" Enter value between range : 0.2..2.0");
      oRowsPanel.addWidget(wSeeingMin);

      name = "Seeing max";

      DbbSqlChunk crit_04 = new DbbSqlChunk(cs, "seeing", name, lessEqual, java.lang.Double.class);
      DbbSeeingTextField wSeeingMax = new DbbSeeingTextField(name, crit_04);

      wSeeingMax.setToolTipText(" Enter value between range : 0.2..2.0");
      oRowsPanel.addWidget(wSeeingMax);

      name = "MoonDis min";

      DbbSqlChunk crit_05 = new DbbSqlChunk(cs, "moon_distance", name, greatEqual, java.lang.Double.class);
      DbbMoonAngularTextField wMoonDisMin = new DbbMoonAngularTextField(name, crit_05);

      wMoonDisMin.setToolTipText(" Enter value between range : 0..180");
      oRowsPanel.addWidget(wMoonDisMin, true);

      name = "MoonDis max";

      DbbSqlChunk crit_06 = new DbbSqlChunk(cs, "moon_distance", name, lessEqual, java.lang.Double.class);
      DbbMoonAngularTextField wMoonDisMax = new DbbMoonAngularTextField(name, crit_06);

      wMoonDisMax.setToolTipText(" Enter value between range : 0..180");
      oRowsPanel.addWidget(wMoonDisMax);

      name = "FLI min";

      DbbSqlChunk crit_07 = new DbbSqlChunk(cs, "fli", name, greatEqual, java.lang.Double.class);
      DbbFliTextField wFliMin = new DbbFliTextField(name, crit_07);

      wFliMin.setToolTipText(" Enter value between range : 0.0..1.0");
      oRowsPanel.addWidget(wFliMin);

      name = "FLI max";

      DbbSqlChunk crit_08 = new DbbSqlChunk(cs, "fli", name, lessEqual, java.lang.Double.class);
      DbbFliTextField wFliMax = new DbbFliTextField(name, crit_08);

      wFliMax.setToolTipText(" Enter value between range : 0.0..1.0");
      oRowsPanel.addWidget(wFliMax);

      name = "Strehl min";

      DbbSqlChunk crit_09 = new DbbSqlChunk(cs, "strehl_ratio", name, greatEqual, java.lang.Double.class);
      DbbStrehlRatioTextField wStrehlMin = new DbbStrehlRatioTextField(name, crit_09);

      wStrehlMin.setToolTipText(" Enter value between range : 0.0..99.99");
      oRowsPanel.addWidget(wStrehlMin, true);

      name = "Strehl max";

      DbbSqlChunk crit_10 = new DbbSqlChunk(cs, "strehl_ratio", name, lessEqual, java.lang.Double.class);
      DbbStrehlRatioTextField wStrehlMax = new DbbStrehlRatioTextField(name, crit_10);

      wStrehlMax.setToolTipText(" Enter value between range : 0.0..99.99");
      oRowsPanel.addWidget(wStrehlMax);

      // The execution time bounds use the DbbExecutionTime class, and their tooltips describe the
      // input as hours, minutes and seconds.
      name = " ExecTime min";

      String execTime = "execution_time";
      DbbSqlChunk crit_11 = new DbbSqlChunk(ob, execTime, name, greatEqual, DbbExecutionTime.class);
      DbbExecTimeTextField wExecTimeMin = new DbbExecTimeTextField(name, crit_11);

      wExecTimeMin.setToolTipText(" Enter value between range : 00:00:00...23:59:59");
      oRowsPanel.addWidget(wExecTimeMin);

      name = " ExecTime max";

      DbbSqlChunk crit_12 = new DbbSqlChunk(ob, execTime, name, lessEqual, DbbExecutionTime.class);
      DbbExecTimeTextField wExecTimeMax = new DbbExecTimeTextField(name, crit_12);

      wExecTimeMax.setToolTipText(" Enter value between range : 00:00:00...23:59:59");
      oRowsPanel.addWidget(wExecTimeMax);

      name = "OB Type";

      // OB Type compares ob.type for equality, so one chosen type restricts the results to that
      // type.
      DbbSqlChunk crit_13 = new DbbSqlChunk(ob, "type", name, equal, java.lang.String.class);

      // The array named Otext holds the one-letter codes and Ovalue the full words. The full words
      // are passed first, in the position where the selection lists above pass their display
      // texts.
      Object[] Otext = new Object[]{"O", "C"};
      Object[] Ovalue = new Object[]{"Observation", "Calibration"};

      DbbComboBox DbbComboBox1 = new DbbComboBox(name, crit_13, Ovalue, Otext, true);

      oRowsPanel.addWidget(DbbComboBox1, true);

      name = "SkyTran";

      // SkyTran uses the in operator. The constraint set supplies the database values and the
      // valid transparency values as the list's two arrays.
      DbbSqlChunk rows_15 = new DbbSqlChunk(cs, "sky_transparency", name, inside, java.lang.String.class);
      DbbSelectionList DbbSelectionList12 = new DbbSelectionList(name, rows_15, ConstraintSet.getDbSkyTransparency(),
        ConstraintSet.getValidSkyTransparency());

      oRowsPanel.addWidget(DbbSelectionList12);

      // The criteria panel goes at the top of the view's where area.
      view_.setWherePanel(oRowsPanel, BorderLayout.NORTH);
   }

   /**
    * Builds a one-wide panel of arrow buttons, each bound to an untyped chunk naming a column to
    * sort by, and places it on the west side of the view. It then creates the File and Reports
    * menus, so the menus exist only after the sort panel has been built. An ObjectIOException from
    * either menu step is dropped: the window is still built, and any menu items added before the
    * failure are kept.
    */
   private void buildSort()
   {
      DbbPanel dbbPanel = new DbbPanel("Sorting Criteria", 1);
      String   name;

      name = "OB ID";

      // The sort keys cover OB ID, OB name, program ID, coordinates, the condition columns and
      // execution time. They reuse the same table fields as the column and criteria chunks.
      DbbSqlChunk sort_01 = new DbbSqlChunk(ob, "ob_id", name);
      DbbArrowButton widget_1 = new DbbArrowButton(name, sort_01);

      dbbPanel.addWidget(widget_1);

      name = "OB Name";

      DbbSqlChunk sort_02 = new DbbSqlChunk(ob, "item_name", name);
      DbbArrowButton widget_02 = new DbbArrowButton(name, sort_02);

      dbbPanel.addWidget(widget_02);

      name = "ProgID";

      DbbSqlChunk sort_03 = new DbbSqlChunk(sr, "progid", name);
      DbbArrowButton widget_03 = new DbbArrowButton(name, sort_03);

      dbbPanel.addWidget(widget_03);

      name = "RA";

      DbbSqlChunk sort_04 = new DbbSqlChunk(tp, "ra", name);
      DbbArrowButton widget_04 = new DbbArrowButton(name, sort_04);

      dbbPanel.addWidget(widget_04);

      name = "Dec";

      DbbSqlChunk sort_05 = new DbbSqlChunk(tp, "dec", name);
      DbbArrowButton widget_05 = new DbbArrowButton(name, sort_05);

      dbbPanel.addWidget(widget_05);

      name = "Seeing";

      DbbSqlChunk sort_06 = new DbbSqlChunk(cs, "seeing", name);
      DbbArrowButton widget_06 = new DbbArrowButton(name, sort_06);

      dbbPanel.addWidget(widget_06);

      name = "Airmass";

      DbbSqlChunk sort_07 = new DbbSqlChunk(cs, "airmass", name);
      DbbArrowButton widget_07 = new DbbArrowButton(name, sort_07);

      dbbPanel.addWidget(widget_07);

      name = "FLI";

      DbbSqlChunk sort_08 = new DbbSqlChunk(cs, "fli", name);
      DbbArrowButton widget_08 = new DbbArrowButton(name, sort_08);

      dbbPanel.addWidget(widget_08);

      name = "MoonDis";

      DbbSqlChunk sort_09 = new DbbSqlChunk(cs, "moon_distance", name);
      DbbArrowButton widget_09 = new DbbArrowButton(name, sort_09);

      dbbPanel.addWidget(widget_09);

      name = "SkyTran";

      DbbSqlChunk sort_10 = new DbbSqlChunk(cs, "sky_transparency", name);
      DbbArrowButton widget_10 = new DbbArrowButton(name, sort_10);

      dbbPanel.addWidget(widget_10);

      name = "Strehl";

      DbbSqlChunk sort_11 = new DbbSqlChunk(cs, "strehl_ratio", name);
      DbbArrowButton widget_11 = new DbbArrowButton(name, sort_11);

      dbbPanel.addWidget(widget_11);

      name = "ExecTime";

      DbbSqlChunk sort_12 = new DbbSqlChunk(ob, "execution_time", name);
      DbbArrowButton widget_12 = new DbbArrowButton(name, sort_12);

      dbbPanel.addWidget(widget_12);

      // The sort panel goes on the view's west side, unlike the column and criteria panels, which
      // go at the top.
      view_.setSortPanel(dbbPanel, BorderLayout.WEST);

      // Menus are created here, at the end of construction, after the view and all of its panels
      // exist, because the check-out and report actions are bound to view_.
      try {
         createFileMenu();

         createReportsMenu(view_, Media.DBASE);
      } catch (ObjectIOException ex) {
         // Menu creation failures are ignored.
      }
   }

   /**
    *  Creates the File menu.
    *
    * @exception ObjectIOException  if a menu item cannot be created
    */
   public void createFileMenu()
        throws ObjectIOException
   {
      // In operations mode, the File menu holds only Quit, on Ctrl+Q. Otherwise it holds Check Out
      // on Ctrl+T and Dismiss on Ctrl+W.
      if (Config.getCfg().isInOperationsMode()) {
         addMenuItem("File", new QuitAction(this))
                    .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                           InputEvent.CTRL_MASK,
                                                           false));
      } else {
         // The item is kept in a field so ReportsMenuUpdater can enable it when an object is
         // selected.
         checkOutMenuItem_ = addMenuItem("File", new CheckOutAction(view_));
         checkOutMenuItem_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                                                                 InputEvent.CTRL_MASK,
                                                                 false));
         // The item starts disabled, because nothing is selected when the window first opens.
         checkOutMenuItem_.setEnabled(false);

         addMenuItem("File", new DismissAction(this))
                    .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                                                           InputEvent.CTRL_MASK,
                                                           false));
      }
   }

   /**
    *  Gets the FolderView attribute of the DbaseWindow object
    *
    * @return   The FolderView value
    */
   public ObjectContainer getFolderView()
   {
      // The P2PPView is returned as the window's ObjectContainer.
      return view_;
   }

   /**
    * Returns an instance of the DbaseWindow.
    *
    * @return an instance of the DbaseWindow.
    */
   public
   static
   DbaseWindow getDbaseWindow(Media device) throws ObjectIOException {
      // The first check skips locking once the window exists. The second check, inside the lock on
      // the class, stops two callers from both building it.
      if (dbWdw_ == null) {
         synchronized(DbaseWindow.class) {
            if (dbWdw_ == null) {
               // Authentication for the DBASE medium is requested before the window is
               // constructed. If construction then throws, dbWdw_ stays null, so the next call
               // asks for authentication and tries again.
               P2PP.askForAuthentication(Media.DBASE);

               dbWdw_ = new DbaseWindow();
            }
         }
      }
      // The same instance is returned until the status listener clears it; the device argument
      // does not affect the result.
      return dbWdw_;
   }

   /**
    * Keeps the check-out item and the report menu items in step with the selection in the view.
    */
   public class ReportsMenuUpdater implements ObjectSelectionListener {
      /**
       * With a selected object, the check-out item, the general reports and the selected-object
       * reports are all enabled. With no selection and no rows, only the general reports are
       * disabled. With no selection but, for example, 12 rows listed, only the selected-object
       * reports are disabled, so general reports stay as they were.
       */
      public void objectSelected(ObjectSelectionEvent ose) {
         // An object id of -1 means no object is selected
         if (ose.getObjectId() == -1L) {
            // The check-out item exists only outside operations mode, so the mode check guards
            // against its null field.
            if (!Config.getCfg().isInOperationsMode())
               checkOutMenuItem_.setEnabled(false);


            if (ose.getRowCount() <= 0) {
               setEnabledReports(false);
            } else {
               setEnabledSelectedReports(false);
            }
         } else {
            // The same mode guard applies before the check-out item is enabled when an object is
            // selected.
            if (!Config.getCfg().isInOperationsMode())
               checkOutMenuItem_.setEnabled(true);
            setEnabledReports(true);
            setEnabledSelectedReports(true);
         }
      }
   }

}
