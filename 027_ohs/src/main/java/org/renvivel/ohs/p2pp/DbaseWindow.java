/*
 * Builds the database browser window: it picks a query engine, wraps it in a view, and fills three
 * panels with widgets for result columns, selection criteria and sort order. Each widget is bound
 * to a SQL chunk on one of the table handles copied from BrowserConfig. The constructor runs a
 * fixed sequence: engine, view and listeners, table handles, then buildColumns, buildRows and
 * buildSort; buildSort also creates the File and Reports menus. Operations mode and journal mode
 * differ in the summary button label, the LastMod column, the user-id criterion, the File menu and
 * the close handling. A nested listener turns menu items on and off as the list selection changes.
 */
package org.renvivel.ohs.p2pp;

import java.awt.BorderLayout;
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
import org.renvivel.ohs.apps.OHSApplication;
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
import org.renvivel.ohs.dbb.client.DbbWidget;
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
import org.renvivel.ohs.p2pp.actions.CheckOutAction;
import org.renvivel.ohs.p2pp.actions.EditDbDetailsAction;
import org.renvivel.ohs.p2pp.actions.QuitAction;
import org.renvivel.ohs.p2pp.actions.ShowDetailsAction;
import org.renvivel.ohs.p2pp.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.Declination;
import org.renvivel.ohs.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.RightAscension;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.p2ppAppServer.DbbLocalEngineP2PP;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.Period;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;

public class DbaseWindow extends MenuGroups {

    /**
     * Shared log4j category for construction progress and for operator-creation errors.
     */
    private static Category stdlog_ = Category.getInstance(DbaseWindow.class);
    JPanel panel_;
    Media device_;
    /**
     * Shared instance created lazily by getDbaseWindow. The status listener clears it on event
     * type 3, so the next getDbaseWindow call asks for authentication again and builds a new
     * window.
     */
    private static DbaseWindow dbWdw_;
    DbbSqlEngine engine_;
    P2PPView view_;
    /**
     * Table handles copied from BrowserConfig in the constructor. They stay null until then, so
     * the build methods can only run after that copy.
     */
    DbbSqlTable op;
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
    private EditDbDetailsAction editDetailsAction_;
        private ShowDetailsAction showDetailsAction_;  
    //Definitions to simplify the code
    private final int SELECT_COLUMNS = 7;
    /**
     * Passed to the DbbPanel constructor of the criteria panel, as SELECT_COLUMNS is for the
     * columns panel; buildSort passes 1 instead.
     */
    private final int SELECT_CRITERIA = 5;
    // Check Out menu item, enabled only while an object is selected
    private JMenuItem checkOutMenuItem_;

    /**
     * Wraps the remote, URL, binding and SQL failures raised while setting up the engine and
     * panels in ObjectIOException, so callers handle one checked type.
     */
    public DbaseWindow() throws ObjectIOException {
        try {
                        // On status type 3 the listener hides and drops the shared instance
                        // through dbWdw_, not through this, so it acts on whichever window
                        // getDbaseWindow currently holds.
                        P2PP.addSystemStatusListener(new SystemStatusListener() {
                public void systemStatusChange(SystemStatusEvent e) {
                    if (e.getType() == 3) {
                        if (dbWdw_ != null) {
                            dbWdw_.setVisible(false);
                            dbWdw_=null;
                        }
                    }
                }
            });

            // With an application server, a DbbLocalEngineP2PP is created from the configured URL,
            // followed by BrowserConfig.generateTables. Otherwise the engine already held by
            // BrowserConfig is reused.
            if ( AppConfig.getAppConfig().shouldUseAppServer()) {
                engine_ = new DbbLocalEngineP2PP(AppConfig
                        .getAppConfig().getAppServerUrl(),true);
                BrowserConfig.generateTables();
	    } else {
                engine_ = BrowserConfig.getEngine();
	    }

            // Instantiate DBASE view with the provided engine
            view_ = new P2PPView(Media.DBASE, engine_);
	    // The main window's view is registered first and ReportsMenuUpdater second, so both
	    // receive every selection event from this view.
	    ObjectSelectionListener listener=MainWindow.getView();
	    view_.addObjectSelectionListener(listener);
	    listener=new ReportsMenuUpdater();
	    view_.addObjectSelectionListener(listener);
            // create the default object list listener
            view_.createDefaultListListener();
            // add summary buttons for multiple selection
            JButton button;
	    // Both branches attach the same EditDbDetailsAction to the summary button; only the label
	    // differs, Edit in operations mode and View in journal mode.
	    if (Config.getCfg().isInOperationsMode()) {
                button = new JButton("Edit");
                if (editDetailsAction_ == null) {
                    editDetailsAction_ = new EditDbDetailsAction(view_);
                }
                button.addActionListener(editDetailsAction_);
                view_.addSummaryButton(button);
            } else {
		//For Journal Mode: View instead of Edit				
		button = new JButton("View");
               if (editDetailsAction_ == null) {
                    editDetailsAction_ = new EditDbDetailsAction(view_);
                }
                button.addActionListener(editDetailsAction_);
                view_.addSummaryButton(button);                    
	    }
            // The copies come after the engine branch and before buildColumns, buildRows and
            // buildSort, all of which read these fields.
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

            // Build columns
            buildColumns();
            stdlog_.info("p2pp.DbaseWindow Building Columns");
            // build rows
            buildRows();
            stdlog_.info("p2pp.DbaseWindow Building rows");
            // Build sorting panel
            buildSort();
            stdlog_.info("p2pp.DbaseWindow Building sort");
        } catch (RemoteException e) {
            throw new ObjectIOException(e);
        } catch (MalformedURLException e) {
            throw new ObjectIOException(e);
        } catch (NotBoundException e) {
            throw new ObjectIOException(e);
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }
        // The view goes in after all three panels are built, so pack sizes the frame with its full
        // content.
        getContentPane().add(view_);
        pack();
	// Closing the window asks whether to quit only in operations mode; in journal mode this
	// listener does nothing.
	this.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
         	   if (Config.getCfg().isInOperationsMode()) {
             	      P2PP.askAndQuit();
           	   }
		}
	});
	setTitle("ESO Database Browser");
    }

    /**
     * Builds the checkbox panel of result columns. Each checkbox carries the chunk for one table
     * column, and the label doubles as the column heading. ob_id and type are registered with the
     * engine as default columns, so they are always queried but have no checkbox.
     */
    private void buildColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {
        // Create panel and set known constraints
        DbbPanel panel = new DbbPanel("Selected Columns",
                SELECT_COLUMNS);
        // To tell the engine that those columns should always be
        // added to the query, however it does not show them
        // in the columns selected panel
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob, "ob_id", "OB ID"));

        // No display label is given here, unlike the OB ID default column above.
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob, "type"));
	String itemName = "OB Name";
        DbbSqlChunk sqlChunk = new DbbSqlChunk(ob, "item_name", itemName);
        DbbWidget widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

	itemName = "ProgID";
        // ProgID states String.class as its value type; most other columns use the chunk
        // constructor without a type.
        sqlChunk = new DbbSqlChunk(sr, "progid", itemName, String.class);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "UserName";
        sqlChunk = new DbbSqlChunk(eu, "surname_dl", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "Target";
        sqlChunk = new DbbSqlChunk(tp, "item_name", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "RA";
        // RA and Dec carry DbaseRA and DbaseDec as value classes, while their sort chunks in
        // buildSort are built without one.
        sqlChunk = new DbbSqlChunk(tp, "ra", itemName, DbaseRA.class);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "Dec";
        sqlChunk = new DbbSqlChunk(tp, "dec", itemName, DbaseDec.class);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "OptElem";
        sqlChunk = new DbbSqlChunk(pa, "value", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);

        // If the ">" operator cannot be built, the error is only logged, and the subtype chunk
        // below is then created with a null operator.
        DbbSqlOperator and = null;
        try {
            and = new DbbSqlOperator(">");
        } catch (Exception e) {
	    stdlog_.error(e);
        }
        // Restrict the optical element column to parameters with subtype > 0
        sqlChunk = new DbbSqlChunk(pa, "subtype",
				   and, Integer.class);
	sqlChunk.setValue("0");
        // The subtype condition joins the same OptElem checkbox as the value column, so this one
        // widget carries two chunks.
        widget.addSqlChunk(sqlChunk);
        panel.addWidget(widget);

        itemName = "Instrument";
        sqlChunk = new DbbSqlChunk(od, "instrument", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "UsrP";
        sqlChunk = new DbbSqlChunk(ob, "userPriority", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "Template";
        sqlChunk = new DbbSqlChunk(ts, "item_name", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "Status";
        sqlChunk = new DbbSqlChunk(ob, "status", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "Seeing";
        sqlChunk = new DbbSqlChunk(cs, "seeing", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "SkyTran";
        sqlChunk = new DbbSqlChunk(cs, "sky_transparency", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "Airmass";
        sqlChunk = new DbbSqlChunk(cs, "airmass", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "FLI";
        sqlChunk = new DbbSqlChunk(cs, "fli", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "MoonDis";
        sqlChunk = new DbbSqlChunk(cs, "moon_distance", itemName, MoonDistance.class);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "Strehl";
        sqlChunk = new DbbSqlChunk(cs, "strehl_ratio", itemName);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "ExecTime";
        sqlChunk = new DbbSqlChunk(ob, "execution_time", itemName, DbbExecutionTime.class);
        widget = new DbbCheckBox(itemName, sqlChunk);
        panel.addWidget(widget);

	// LastMod is offered only in operations mode, with values typed as DbbISODateTime.
	if (Config.getCfg().isInOperationsMode()) {
	  itemName = "LastMod";
	  sqlChunk = new DbbSqlChunk(ob, "last_mod_date", itemName, DbbISODateTime.class);
	  widget = new DbbCheckBox(itemName, sqlChunk);
	  panel.addWidget(widget);
        }

	// The finished column panel is handed to the view at the north position.
	view_.setColumnsPanel(panel, BorderLayout.NORTH);
    }

    /**
     * Builds the selection-criteria panel. Each widget pairs a column with an operator and a value
     * type: = for exact matches, like for text patterns, in for pick lists, and >= or <= for the
     * min and max halves of numeric ranges. Outside operations mode the user-id field is fixed to
     * the logged-in user.
     */
    private void buildRows() {
        // Create panel and set known constraints
        DbbPanel panel = new DbbPanel("Selection Criteria", SELECT_CRITERIA);
	//Variables used in Block Constraints
	String itemName,colName;
	DbbWidget widget;
	//Sql operators
	DbbSqlOperator eq, le, ge, like, in;
        // The operators start as null so they are definitely assigned after the try block; if any
        // constructor throws, the later ones stay null.
        eq = null;
	le=null;
	ge=null;
	like=null;
	in=null;
        try {
            eq = new DbbSqlOperator("=");
            le = new DbbSqlOperator("<=");
            ge = new DbbSqlOperator(">=");
            like = new DbbSqlOperator("like");
            in = new DbbSqlOperator("in");
        } catch (Exception e) {
	    stdlog_.error(e);
        }
	
   	itemName = "Period";
        // Period is matched with = against an Integer column, so one period is selected at a time.
        DbbSqlChunk sqlChunk = new DbbSqlChunk(sr, "period", itemName, eq, Integer.class);
        int period = Period.getPeriod();
        stdlog_.debug("Current period = " + period);
        // The spinner starts at the current period returned by Period.getPeriod().
        DbbSpinnerInt dsi = new DbbSpinnerInt(itemName, sqlChunk, period, 1, 60, period + 10, true);
        dsi.setPreferredCharWidth(10);
        panel.addWidget(dsi);
        // Fired once right after adding, so the initial period value goes through the widget's
        // action as if the user had set it.
        dsi.fireDbbWidgetAction();        
	
	itemName = "Program ID";
        sqlChunk = new DbbSqlChunk(sr, "progid", itemName,like, String.class);
        panel.addWidget(new OHSDbbTextField(itemName, sqlChunk));

	itemName = "User ID";
        // User ID is an exact Integer match against ob.user_id.
        sqlChunk = new DbbSqlChunk(ob, "user_id", itemName, eq, Integer.class);
        DbbIntegerTextField textField = new DbbIntegerTextField(itemName, sqlChunk);
        panel.addWidget(textField);
	//Outside operations mode the user id is fixed to the logged-in user
	if (!Config.getCfg().isInOperationsMode()) {
	  stdlog_.info("p2pp.DbaseWindow ............. Before set");
 	  // Config.getCfg().getUserName() must be a numeric string here. new Integer throws
 	  // NumberFormatException otherwise, and the constructor does not wrap that exception.
 	  textField.set(new Integer(Config.getCfg().getUserName()));
	  stdlog_.info("p2pp.DbaseWindow ............. After set");
	  textField.setEnabled(false);
	}

	itemName = "Status";
	// Status uses an in-list whose values and keys come from CalibrationBlock.getStatusValues(),
	// taken in the same order for both.
	sqlChunk = new DbbSqlChunk(ob, "status", itemName, in, String.class);
	// Status values are taken from CalibrationBlock
	Object values[] = CalibrationBlock.getStatusValues().valuesAsObjects();
	String[] keys = CalibrationBlock.getStatusValues().keys();
	widget = new DbbSelectionList(itemName, sqlChunk, values, keys); 
	panel.addWidget(widget);        
 
	itemName = "Instrument";
        sqlChunk = new DbbSqlChunk(od, "instrument", itemName, in, String.class);
        // The instrument pick list is filled from InstrumentList and matched with in against
        // od.instrument.
        panel.addWidget(new DbbSelectionList(itemName, sqlChunk, InstrumentList.getInstance().getInstrumentNames()),
                true );        

	itemName = "Template";
	sqlChunk = new DbbSqlChunk(ts, "item_name", itemName,like,  String.class);
        panel.addWidget(new OHSDbbTextField(itemName, sqlChunk));
     
	itemName = "OptElem";
	colName="subtype";
	Integer m1=new Integer(1);
	Integer m2=new Integer(2);
	// The OptElem criterion filters pm.subtype with an in-list of Parameter.filters, while the
	// OptElem column in buildColumns reads pa.value.
	sqlChunk = new DbbSqlChunk(pm, colName, itemName, in, Integer.class);
	widget = new DbbSelectionList(itemName, sqlChunk, Parameter.filters.valuesAsObjects(), Parameter.filters.keys());
	panel.addWidget(widget);

	itemName = "OB Name";
        sqlChunk = new DbbSqlChunk(ob, "item_name", itemName, like, String.class);
        panel.addWidget(new OHSDbbTextField(itemName, sqlChunk));

	//RA Constraint
        DbbSqlChunkGroupMember sqlChunkMin;
        DbbSqlChunkGroupMember sqlChunkMax;
        colName = "ra";
        String itemNameMin = "RA min";
        // RA bounds are DbbSqlChunkGroupMember objects linked through CyclingMaxMinChunk, whereas
        // Dec below uses two plain, separate chunks.
        sqlChunkMin = new DbbSqlChunkGroupMember(tp, colName, itemNameMin, ge, RightAscension.class);
        sqlChunkMax = new DbbSqlChunkGroupMember(tp, colName, itemNameMin, le, RightAscension.class);
        CyclingMaxMinChunk cyclingMaxMinChunk = new CyclingMaxMinChunk(sqlChunkMin, sqlChunkMax);
	// The third DbbCoordinateTextField argument is true for both RA fields and false for both Dec
	// fields.
	panel.addWidget(new DbbCoordinateTextField(itemNameMin, sqlChunkMin, true), true);

        String itemNameMax = "RA max";
        colName = "ra";
	panel.addWidget(new DbbCoordinateTextField(itemNameMax, sqlChunkMax, true));
 
	//Dec Constraint
        itemName = "Dec min";
        // Dec min and Dec max bind tp.dec with >= and <=, typed as Declination.
        sqlChunk = new DbbSqlChunk(tp, "dec", itemName, ge, Declination.class);
	panel.addWidget(new DbbCoordinateTextField(itemName, sqlChunk, false));
        
	itemName = "Dec max";
        sqlChunk = new DbbSqlChunk(tp, "dec", itemName, le, Declination.class);
	panel.addWidget(new DbbCoordinateTextField(itemName, sqlChunk, false));                 

	//Airmass
	itemName = "Airmass min";
        // Each min/max pair binds one column with >= and <=, so entering 1.2 and 1.5 for airmass
        // gives airmass >= 1.2 and airmass <= 1.5. The tooltip shows the accepted range.
        sqlChunk = new DbbSqlChunk(cs, "airmass", itemName, ge , Double.class);
	DbbTextField ata = new DbbAirmassTextField(itemName, sqlChunk);
	ata.setToolTipText("  Enter value between range : 1.0..5.0");               
	panel.addWidget(ata,true);
        
	itemName = "Airmass max";
        sqlChunk = new DbbSqlChunk(cs, "airmass", itemName, le, Double.class);
	ata= new DbbAirmassTextField(itemName, sqlChunk);
	ata.setToolTipText("  Enter value between range : 1.0..5.0");                
        panel.addWidget(ata);                  

	//Seeing
	itemName = "Seeing min";
        // Seeing follows the same min/max pattern, on cs.seeing with Double values.
        sqlChunk = new DbbSqlChunk(cs, "seeing", itemName, ge,  Double.class);
	DbbTextField is = new DbbSeeingTextField(itemName, sqlChunk);
	is.setToolTipText(" Enter value between range : 0.2..2.0");               
        panel.addWidget(is);
        
	itemName = "Seeing max";
        sqlChunk = new DbbSqlChunk(cs, "seeing", itemName, le, Double.class);
	is = new DbbSeeingTextField(itemName, sqlChunk);
	is.setToolTipText(" Enter value between range : 0.2..2.0");               
        panel.addWidget(is);

	//LunarDistance
	itemName = "MoonDis min";
        // Moon distance uses a Double range; the tooltip gives 0..180.
        sqlChunk = new DbbSqlChunk(cs, "moon_distance", itemName, ge ,  Double.class);
	DbbTextField me = new DbbMoonAngularTextField(itemName, sqlChunk);
	me.setToolTipText(" Enter value between range : 0..180");               
        panel.addWidget(me,true);
        
	itemName = "MoonDis max";
        sqlChunk = new DbbSqlChunk(cs, "moon_distance", itemName, le, Double.class);
	me = new DbbMoonAngularTextField(itemName, sqlChunk);
	me.setToolTipText(" Enter value between range : 0..180");               
        panel.addWidget(me);

	//FLI
	itemName = "FLI min";
        // The FLI range is given as 0.0..1.0 in the tooltip.
        sqlChunk = new DbbSqlChunk(cs, "fli", itemName, ge ,  Double.class);
	DbbTextField fe = new DbbFliTextField(itemName, sqlChunk);
	fe.setToolTipText(" Enter value between range : 0.0..1.0");               
        panel.addWidget(fe);
        
	itemName = "FLI max";
        sqlChunk = new DbbSqlChunk(cs, "fli", itemName, le, Double.class);
	fe = new DbbFliTextField(itemName, sqlChunk);
	fe.setToolTipText(" Enter value between range : 0.0..1.0");               
        panel.addWidget(fe);

	//Strehl Ratio
	itemName = "Strehl min";
        // The Strehl ratio range is also given as 0.0..1.0.
        sqlChunk = new DbbSqlChunk(cs, "strehl_ratio", itemName, ge ,  Double.class);
	DbbTextField se = new DbbStrehlRatioTextField(itemName, sqlChunk);
	se.setToolTipText(" Enter value between range : 0.0..1.0");               
        panel.addWidget(se,true);
        
	itemName = "Strehl max";
        sqlChunk = new DbbSqlChunk(cs, "strehl_ratio", itemName, le, Double.class);
	se = new DbbStrehlRatioTextField(itemName, sqlChunk);
	se.setToolTipText(" Enter value between range : 0.0..1.0");               
        panel.addWidget(se);

	//ExecutionTime
	itemName = " ExecTime min";
	colName="execution_time";
        // Execution-time bounds are typed as DbbExecutionTime and entered as hh:mm:ss. Their
        // labels begin with a space, unlike the other items.
        sqlChunk = new DbbSqlChunk(ob,colName,itemName, ge ,  DbbExecutionTime.class);
	DbbTextField ete = new DbbExecTimeTextField(itemName, sqlChunk);
	ete.setToolTipText(" Enter value between range : 00:00:00...23:59:59");               
        panel.addWidget(ete);

	itemName = " ExecTime max";
        sqlChunk = new DbbSqlChunk(ob, colName, itemName, le, DbbExecutionTime.class);
	ete = new DbbExecTimeTextField(itemName, sqlChunk);
	ete.setToolTipText(" Enter value between range : 00:00:00...23:59:59");               
        panel.addWidget(ete);                

	itemName = "OB Type";
        sqlChunk = new DbbSqlChunk(ob, "type", itemName, eq, String.class);
        // The two arrays pair by index: Observation goes with "O" and Calibration with "C", so
        // choosing Calibration yields type = "C".
        Object[] ctype = {"O", "C"};
        Object[] vctype = {"Observation", "Calibration"};
        widget = new DbbComboBox(itemName, sqlChunk, vctype, ctype,
				 true);
	panel.addWidget(widget,true);        

	//Sky Transparency
        itemName = "SkyTran";
        // The sky-transparency list takes its values from ConstraintSet.getDbSkyTransparency and
        // its keys from getValidSkyTransparency, matched with in.
        sqlChunk = new DbbSqlChunk(cs, "sky_transparency", itemName, in, String.class);
        panel.addWidget(new DbbSelectionList(itemName, sqlChunk,ConstraintSet.getDbSkyTransparency(), ConstraintSet.getValidSkyTransparency()));        

	// The criteria panel is handed to the view at the north position.
	view_.setWherePanel(panel, BorderLayout.NORTH);
    }

    /**
     * Builds the sort panel, one DbbArrowButton per sortable column, all in a panel created with
     * 1. Once the panel is placed, it builds the File and Reports menus; this is where the
     * constructor gets its menus.
     */
    private void buildSort() {
        // Create panel and set known constraints
        DbbPanel panel = new DbbPanel("Sorting Criteria", 1);

	String itemName = "OB ID";
        DbbSqlChunk sqlChunk = new DbbSqlChunk(ob, "ob_id", itemName);
        DbbWidget widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	itemName = "OB Name";
        sqlChunk = new DbbSqlChunk(ob, "item_name", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	itemName = "ProgID";
        sqlChunk = new DbbSqlChunk(sr, "progid", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

        itemName = "RA";
        sqlChunk = new DbbSqlChunk(tp, "ra", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);
                
        itemName = "Dec";
        sqlChunk = new DbbSqlChunk(tp, "dec", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	itemName = "Seeing";
        sqlChunk = new DbbSqlChunk(cs, "seeing", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);
                
        itemName = "Airmass";
        sqlChunk = new DbbSqlChunk(cs, "airmass", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	itemName = "FLI";
        sqlChunk = new DbbSqlChunk(cs, "fli", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);
                
        itemName = "MoonDis";
        sqlChunk = new DbbSqlChunk(cs, "moon_distance", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	
        itemName = "SkyTran";
        sqlChunk = new DbbSqlChunk(cs, "sky_transparency", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	itemName = "Strehl";
        sqlChunk = new DbbSqlChunk(cs, "strehl_ratio", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	itemName = "ExecTime";
        sqlChunk = new DbbSqlChunk(ob, "execution_time", itemName);
        widget = new DbbArrowButton(itemName, sqlChunk);
        panel.addWidget(widget);

	// The sort panel sits at the west position, and the menus are created only after all three
	// panels exist.
	view_.setSortPanel(panel, BorderLayout.WEST);
	// An ObjectIOException from menu creation is caught with an empty handler, so the constructor
	// carries on without raising it.
	try {
	  createFileMenu();
	  // Prepare menu for reports
	  createReportsMenu(view_,Media.DBASE);
        }
	catch (ObjectIOException oioe) {
	}
    }

    /**
     * Operations mode gets only Quit on Ctrl+Q. Journal mode gets Check Out on Ctrl+T and Dismiss
     * on Ctrl+W, and only then is checkOutMenuItem_ assigned.
     */
    public void createFileMenu() throws ObjectIOException {
	String fileMenuName = "File";
	if (Config.getCfg().isInOperationsMode()) {
		addMenuItem(fileMenuName, new QuitAction(this)).setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK, false) );
        } 
        else {			
		//For Journal Mode
		checkOutMenuItem_ = addMenuItem(fileMenuName, new CheckOutAction(view_));
		// Check Out starts disabled; ReportsMenuUpdater enables it once an object id other than -1
		// is selected.
		checkOutMenuItem_.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK, false));
		//Disable Check Out Menu item until something is selected
		checkOutMenuItem_.setEnabled(false);
		addMenuItem(fileMenuName, new DismissAction(this)).setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false) );
        }
    }

    /**
     * Returns the P2PPView built in the constructor as the window's ObjectContainer.
     */
    public ObjectContainer getFolderView() {
        return view_;
    }

    /**
     * Double-checked lazy creation under the class lock. Authentication is requested only when a
     * new window is about to be built, so later calls return the existing instance without asking
     * again.
     */
    public static DbaseWindow getDbaseWindow(Media requestedDevice)
			throws ObjectIOException {
        if (dbWdw_ == null) {
	  synchronized (DbaseWindow.class) {
	     if (dbWdw_ == null) {
                 OHSApplication.askForAuthentication(Media.DBASE);
                 dbWdw_ = new DbaseWindow();
	     }
          }
        }
        return dbWdw_;
    }

    //Internal class to update menu clicking on item in list
    public class ReportsMenuUpdater implements ObjectSelectionListener {
                
        /**
         * Id -1 disables Check Out in journal mode. It then disables only the selected-object
         * reports when rows are present, or all reports when the list is empty. Any other id
         * enables Check Out and both report groups. The mode checks keep checkOutMenuItem_, which
         * is set only in journal mode, from being used in operations mode.
         */
        public void objectSelected (ObjectSelectionEvent e) {
            if ( e.getObjectId() == -1L ) {
	        if (!Config.getCfg().isInOperationsMode()) 
		    checkOutMenuItem_.setEnabled(false);
		if ( e.getRowCount() > 0 ) {
                	setEnabledSelectedReports(false);
		}
                else {
			setEnabledReports(false);
                }
            }
            else {
	        if (!Config.getCfg().isInOperationsMode())
			checkOutMenuItem_.setEnabled(true);
		setEnabledReports(true);
                setEnabledSelectedReports(true);
            }
        }
    }
}
