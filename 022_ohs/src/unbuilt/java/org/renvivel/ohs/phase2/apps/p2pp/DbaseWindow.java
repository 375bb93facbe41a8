/*
 * Builds a single shared Swing window for browsing database records and turning UI choices into
 * SQL pieces. The constructor picks a query engine, either a new DbbLocalEngineP2PP for the app
 * server or BrowserConfig's engine. It then creates a P2PPView and copies table handles from
 * BrowserConfig. Next it fills three panels in order: columns to show, selection criteria and sort
 * keys. Each widget in them wraps a DbbSqlChunk naming a table, column, operator and value type;
 * buildSort also creates the File and Reports menus. getDbaseWindow creates the instance lazily, a
 * system status listener discards it, and ReportsMenuUpdater enables menu items to match the
 * current selection.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.ObjectSelectionEvent;
import org.renvivel.ohs.apps.ObjectSelectionListener;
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
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.MoonDistance;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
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
import org.renvivel.ohs.phase2.apps.p2pp.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.Declination;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.RightAscension;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbLocalEngineP2PP;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

/**
 * Window holding the database browser view; whether the config is in operations mode changes its
 * summary button, some columns and its File menu entries.
 */
public class DbaseWindow extends MenuGroups
{
  public final static String cvsID_ = "$Id: DbaseWindow.java,v 1.9 2003/06/04 14:19:03 jdoe Exp $";

  private static org.apache.log4j.Category stdlog_ = 
                      org.apache.log4j.Category.getInstance(DbaseWindow.class);

  /**
   * Shared instance created by getDbaseWindow and set back to null by the status listener in the
   * constructor, so the next request builds a fresh window.
   */
  static DbaseWindow dbWdw_;

  /**
   * Query engine handed to the view; buildColumns also registers its always-selected columns on
   * it.
   */
  DbbSqlEngine engine_;

  /**
   * View that hosts the three panels and raises selection events; it is also what getFolderView
   * returns.
   */
  P2PPView view_;
  JPanel panel_;

  Media device_;

  /**
   * Table handles copied from BrowserConfig in the constructor; each build method passes them into
   * DbbSqlChunk to say which table a column belongs to.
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

  /**
   * Single action shared by the Edit or View summary button; it is created against view_, so view_
   * must already exist.
   */
  private EditDbDetailsAction editDetailsAction_;

  /**
   * Second argument to DbbPanel for the column and criteria panels; the sort panel passes 1
   * instead.
   */
  private final int SELECT_COLUMNS  = 7;
  private final int SELECT_CRITERIA = 5;

  /**
   * Created only outside operations mode, so it stays null in operations mode; ReportsMenuUpdater
   * checks the mode before touching it for that reason.
   */
  private JMenuItem checkOutMenuItem_;

  /**
   * Remote, URL, binding and SQL failures during setup are rethrown wrapped in ObjectIOException,
   * and the window is then not finished.
   */
  public DbaseWindow() throws ObjectIOException
  {
    super();
    try
    {
      // When a status event of type 3 arrives, the shared window is hidden and forgotten, so a
      // later getDbaseWindow asks for authentication again and builds a new one.
      P2PP.addSystemStatusListener( new SystemStatusListener()
                                  {
                  public void systemStatusChange( SystemStatusEvent event )
                  {
                    if ( (event.getType() == 3) && ( dbWdw_!= null))
                    {
                      dbWdw_.setVisible( false);
                      dbWdw_ = null;
                    }
                  }
                                  });
      // On the app server path a new remote-backed engine is built and
      // BrowserConfig.generateTables runs before the tables are read below; otherwise the engine
      // BrowserConfig already holds is reused.
      if ( AppConfig.getAppConfig().shouldUseAppServer() )
      {
        engine_ = new DbbLocalEngineP2PP( AppConfig.getAppConfig().getAppServerUrl(),
                                                        true );
        // Initialization of the dbaBrowser
        BrowserConfig.generateTables();
      }
      else
      {
        engine_ = BrowserConfig.getEngine();
      }

      view_ = new P2PPView( Media.DBASE, engine_ );
      // Selections are forwarded both to the main window's view and to ReportsMenuUpdater, which
      // drives the menu state.
      view_.addObjectSelectionListener( MainWindow.getView() );
      view_.addObjectSelectionListener( new ReportsMenuUpdater() );
      view_.createDefaultListListener();
      // Both branches wire the same action; only the button label differs, Edit in operations mode
      // and View otherwise.
      if ( Config.getCfg().isInOperationsMode() )
      {
        JButton editButton = new JButton( "Edit" );
        if ( editDetailsAction_ == null )
          editDetailsAction_ = new EditDbDetailsAction( view_ );
        editButton.addActionListener( editDetailsAction_ );
        view_.addSummaryButton( editButton );
      }
      else
      {
        JButton viewButton = new JButton( "View" );
        if ( editDetailsAction_ == null )
          editDetailsAction_ = new EditDbDetailsAction( view_ );
        viewButton.addActionListener( editDetailsAction_ );
        view_.addSummaryButton( viewButton );
      }
      //Get the tables
      op  = BrowserConfig.op;
      // These copies must be taken before the build methods run, because every DbbSqlChunk created
      // there reads these fields.
      or  = BrowserConfig.or;
      eu  = BrowserConfig.eu;
      pr  = BrowserConfig.pr;
      sr = BrowserConfig.sr;
      ob = BrowserConfig.ob;
      od = BrowserConfig.od;
      ts = BrowserConfig.ts;
      tp = BrowserConfig.tp;
      pa = BrowserConfig.pa;
      ti = BrowserConfig.ti;
      cs = BrowserConfig.cs;
      pm = BrowserConfig.pm;

      // Build the UI
      buildColumns();
      // The order matters: buildSort also creates the menus, and ReportsMenuUpdater later relies
      // on checkOutMenuItem_ existing.
      stdlog_.info("p2pp.DbaseWindow Building Columns");

      buildRows();
      stdlog_.info("p2pp.DbaseWindow Building rows");

      buildSort();
      stdlog_.info("p2pp.DbaseWindow Building sort");
    }
    catch ( RemoteException ex )
    {
      // Each checked failure is wrapped unchanged, so callers catch only ObjectIOException.
      throw new ObjectIOException( ex );
    }
    catch ( MalformedURLException murlex )
    {
      throw new ObjectIOException( murlex );
    }
    catch ( NotBoundException nbex )
    {
      throw new ObjectIOException( nbex );
    }
    catch( SQLException sqlex )
    {
      throw new ObjectIOException( sqlex );
    }


    // Reached only when setup succeeded; pack then sizes the frame to the filled view.
    getContentPane().add( view_ );

    setTitle( "ESO Database Browser" );
    pack();

    // Closing only hides the frame, so the shared instance and its panel state survive and
    // getDbaseWindow returns the same window.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent e )
      {
        setVisible( false );
      }
    });
  }

  /**
   * Fills the column panel with one checkbox per result column and places the panel at the north
   * of the view.
   */
  private void buildColumns()
       throws  NotBoundException,MalformedURLException ,SQLException, RemoteException {

    DbbPanel pan = new DbbPanel( "Selected Columns", SELECT_COLUMNS );
    // Registered on the engine directly rather than as checkboxes, so these two columns are not
    // tied to any checkbox.
    engine_.addDefaultColumnsChunk(new DbbSqlChunk( ob, "ob_id", "OB ID" ));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk( ob, "type"));

    DbbSqlChunk sqlChunk;
    String tmpStr;
    tmpStr = "OB Name";
    sqlChunk = new DbbSqlChunk( ob, "item_name", tmpStr );
    pan.addWidget(new DbbCheckBox( tmpStr, sqlChunk ));

    tmpStr = "ProgID";
    // Unlike most columns here, these chunks also pass a value class (String, DbaseRA, DbaseDec
    // and others) along with the table and column.
    sqlChunk = new DbbSqlChunk( sr, "progid", tmpStr, String.class );
    pan.addWidget(new DbbCheckBox( tmpStr, sqlChunk ));

    tmpStr = "UserName";
    sqlChunk = new DbbSqlChunk( eu, "surname_dl", tmpStr );
    pan.addWidget(new DbbCheckBox( tmpStr, sqlChunk ));

    tmpStr = "Target";
    sqlChunk = new DbbSqlChunk( tp, "item_name", tmpStr);
    pan.addWidget(new DbbCheckBox( tmpStr, sqlChunk ));

    tmpStr= "RA";
    sqlChunk = new DbbSqlChunk( tp, "ra", tmpStr, DbaseRA.class );
    pan.addWidget(new DbbCheckBox( tmpStr, sqlChunk ));

    tmpStr = "Dec";
    sqlChunk = new DbbSqlChunk( tp, "dec", tmpStr, DbaseDec.class);
    pan.addWidget(new DbbCheckBox( tmpStr, sqlChunk ));

    // This checkbox carries two chunks: the value column plus a subtype condition using ">" with
    // value "0".
    tmpStr = "OptElem";
    sqlChunk = new DbbSqlChunk( pa, "value", tmpStr );
    DbbCheckBox pars = new DbbCheckBox( tmpStr, sqlChunk );
    DbbSqlOperator sqlOp = null;
    // If building the operator throws, the error is only logged and the subtype chunk is created
    // with a null operator.
    try
    {
      sqlOp = new DbbSqlOperator( ">");
    }
    catch( Exception ex)
    {
      stdlog_.error( ex);
    }
    sqlChunk = new DbbSqlChunk( pa , "subtype" , sqlOp, Integer.class );
    sqlChunk.setValue( "0" );
    pars.addSqlChunk( sqlChunk );
    pan.addWidget( pars );

    tmpStr = "Instrument";
    sqlChunk = new DbbSqlChunk( od, "instrument", tmpStr );
    pan.addWidget(new DbbCheckBox( tmpStr, sqlChunk ));

     // The IP Version column, and LastMod below, are offered only in operations mode.
     if ( Config.getCfg().isInOperationsMode() )
     {
       tmpStr = "IP Version";
       sqlChunk = new DbbSqlChunk( od, "ipversion", tmpStr );
       DbbCheckBox b = new DbbCheckBox( tmpStr, sqlChunk );
       pan.addWidget(b);
     }

     tmpStr = "UsrP";
     sqlChunk = new DbbSqlChunk( ob, "userPriority", tmpStr );
     DbbCheckBox usrp = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( usrp );

     tmpStr = "Template";
     sqlChunk = new DbbSqlChunk( ts, "item_name", tmpStr );
     DbbCheckBox temp = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( temp );

     tmpStr = "Status";
     sqlChunk = new DbbSqlChunk( ob, "status", tmpStr );
     DbbCheckBox cb = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( cb );

     tmpStr = "Seeing";
     sqlChunk = new DbbSqlChunk( cs, "seeing", tmpStr );
     DbbCheckBox bb = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( bb );

     tmpStr = "SkyTran";
     sqlChunk = new DbbSqlChunk( cs, "sky_transparency", tmpStr );
     DbbCheckBox b3 = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( b3 );

     tmpStr = "Airmass";
     sqlChunk = new DbbSqlChunk( cs, "airmass", tmpStr );
     DbbCheckBox b6 = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( b6 );

     tmpStr = "FLI";
     sqlChunk = new DbbSqlChunk( cs, "fli", tmpStr );
     DbbCheckBox b7 = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( b7 );

     tmpStr = "MoonDis";
     sqlChunk = new DbbSqlChunk( cs, "moon_distance", tmpStr, MoonDistance.class );
     DbbCheckBox b8 = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( b8 );

     tmpStr = "Strehl";
     sqlChunk = new DbbSqlChunk( cs, "strehl_ratio", tmpStr );
     DbbCheckBox b9 = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( b9 );

     tmpStr = "ExecTime";
     sqlChunk= new DbbSqlChunk( ob, "execution_time", tmpStr, DbbExecutionTime.class );
     DbbCheckBox b10 = new DbbCheckBox( tmpStr, sqlChunk );
     pan.addWidget( b10 );

     if ( Config.getCfg().isInOperationsMode() )
     {
       tmpStr = "LastMod";
       sqlChunk = new DbbSqlChunk( ob, "last_mod_date", tmpStr, DbbISODateTime.class );
       DbbCheckBox b11 = new DbbCheckBox( tmpStr, sqlChunk );
       pan.addWidget( b11 );
     }

    view_.setColumnsPanel( pan, BorderLayout.NORTH );
  }

  /**
   * Fills the criteria panel; each widget pairs a chunk holding a comparison operator with an
   * input, and min/max fields on one column use ">=" and "<=".
   */
  private void buildRows()
  {
    DbbPanel pan = new DbbPanel( "Selection Criteria", SELECT_CRITERIA );
    DbbSqlOperator oper    = null;
    DbbSqlOperator oper_le = null;
    DbbSqlOperator oper_ge = null;
    DbbSqlOperator oper_li = null;
    DbbSqlOperator oper_in = null;
    // The operators are built once and shared by many chunks; if one constructor throws, it and
    // the ones after it stay null and only a log entry is written.
    try
    {
      oper     = new DbbSqlOperator( "="   );
      oper_le  = new DbbSqlOperator( "<="  );
      oper_ge  = new DbbSqlOperator( ">="  );
      oper_li  = new DbbSqlOperator( "like" );
      oper_in  = new DbbSqlOperator( "in"   );
    }
    catch( Exception ex )
    {
      stdlog_.error( ex );
    }

    DbbSqlChunk sqlChunk;
    String tmpStr;
    tmpStr = "Period";
    sqlChunk = new DbbSqlChunk( sr, "period", tmpStr, oper_in, Integer.class );

    // Add a selection list to choose the period
    int per_range = org.renvivel.ohs.utilities.Period.getPeriod() + 10 - 60 + 1;
    // Size is current period minus 49, listing periods 60 upward; for example, a current period of
    // 75 gives 26 entries, 60 through 85.
    Integer[] per_list = new Integer[ per_range ];
    for( int i= 0; i<per_range; i++ )
    {
      per_list[i] = new Integer( 60 + i );
    }
    DbbSelectionList sList = new DbbSelectionList( tmpStr, sqlChunk, per_list );
    pan.addWidget( sList );

    tmpStr = "Program ID";
    sqlChunk = new DbbSqlChunk( sr, "progid", tmpStr, oper_li, String.class );
    pan.addWidget( new OHSDbbTextField( tmpStr, sqlChunk ) );

    tmpStr = "User ID";
    sqlChunk = new DbbSqlChunk( ob, "user_id", tmpStr, oper, Integer.class );
    DbbTextField text = new DbbIntegerTextField( tmpStr, sqlChunk ) ;
    pan.addWidget( text );
    // Outside operations mode the User ID is fixed to the configured user name parsed as an
    // Integer and then disabled; a non-numeric name makes new Integer throw NumberFormatException.
    if ( ! Config.getCfg().isInOperationsMode() )
    {
      stdlog_.info("p2pp.DbaseWindow ............. Before set");
      text.set( new Integer(Config.getCfg().getUserName() ));
      stdlog_.info("p2pp.DbaseWindow ............. After set");
      text.setEnabled(false);
    }

    tmpStr = "Status";
    sqlChunk = new DbbSqlChunk( ob, "status", tmpStr, oper_in, String.class );
    DbbSelectionList sList1;
    // The list is built from the value and key arrays of the same CalibrationBlock status map and
    // matched with "in".
    sList1 = new DbbSelectionList( tmpStr, sqlChunk, (Object[])CalibrationBlock.getStatusValues().values(),
                        (String[])CalibrationBlock.getStatusValues().keys() );
    pan.addWidget( sList1 );

    tmpStr = "Instrument";
    sqlChunk = new DbbSqlChunk( od, "instrument", tmpStr, oper_in, String.class );
    pan.addWidget( new DbbSelectionList( tmpStr, sqlChunk,
      InstrumentList.getInstance().getInstrumentNames() ), true );

    tmpStr = "Template";
    sqlChunk = new DbbSqlChunk( ts, "item_name", tmpStr, oper_li, String.class );
    pan.addWidget( new OHSDbbTextField( tmpStr, sqlChunk ) );

    tmpStr = "OptElem";
    sqlChunk = new DbbSqlChunk( pm , "subtype" ,tmpStr, oper_in, Integer.class );
    // Choices come from the values and keys of Parameter.filters and are matched with "in" against
    // subtype.
    pan.addWidget( new DbbSelectionList( tmpStr, sqlChunk, Parameter.filters.values(), Parameter.filters.keys() ) );

    tmpStr = "OB Name";
    sqlChunk = new DbbSqlChunk( ob, "item_name", tmpStr, oper_li, String.class );
    pan.addWidget( new OHSDbbTextField( tmpStr, sqlChunk ) );

    tmpStr = "RA min";
    String tmp1 = "ra";
    // The RA bounds are a pair of group members built together before either widget, both labelled
    // "RA min"; Dec bounds use plain chunks instead.
    DbbSqlChunkGroupMember min = new DbbSqlChunkGroupMember( tp, tmp1, tmpStr,
                      oper_ge, RightAscension.class );
    DbbSqlChunkGroupMember max = new DbbSqlChunkGroupMember( tp, tmp1, tmpStr,
                      oper_le, RightAscension.class );
    // The third argument is true for both RA fields and false for both Dec fields.
    pan.addWidget( new DbbCoordinateTextField( tmpStr, min, true ), true );

    tmpStr = "RA max";
    tmp1 = "ra";
    pan.addWidget( new DbbCoordinateTextField( tmpStr, max, true ) );

    tmpStr = "Dec min";
    sqlChunk = new DbbSqlChunk( tp, "dec", tmpStr, oper_ge, Declination.class );
    pan.addWidget( new DbbCoordinateTextField( tmpStr, sqlChunk, false ) );

    tmpStr = "Dec max";
    sqlChunk = new DbbSqlChunk( tp, "dec", tmpStr, oper_le, Declination.class );
    pan.addWidget( new DbbCoordinateTextField( tmpStr, sqlChunk, false ) );

    tmpStr = "Airmass min";
    sqlChunk = new DbbSqlChunk( cs, "airmass", tmpStr, oper_ge, Double.class );
    DbbTextField tx = new DbbAirmassTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( "  Enter value between range : 1.0..5.0" );
    pan.addWidget( tx, true );

    tmpStr = "Airmass max";
    sqlChunk = new DbbSqlChunk( cs, "airmass", tmpStr, oper_le, Double.class );
    tx = new DbbAirmassTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( "  Enter value between range : 1.0..5.0" );
    pan.addWidget( tx );

    tmpStr = "Seeing min";
    sqlChunk = new DbbSqlChunk( cs , "seeing", tmpStr, oper_ge, Double.class );
    tx = new DbbSeeingTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0.2..2.0" );
    pan.addWidget( tx );

    tmpStr = "Seeing max";
    sqlChunk = new DbbSqlChunk( cs, "seeing", tmpStr, oper_le, Double.class );
    tx = new  DbbSeeingTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0.2..2.0" );
    pan.addWidget( tx );

    tmpStr = "MoonDis min";
    sqlChunk = new DbbSqlChunk( cs, "moon_distance", tmpStr, oper_ge, Double.class);
    tx = new  DbbMoonAngularTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0..180" );
    pan.addWidget( tx, true );

    tmpStr = "MoonDis max";
    sqlChunk = new DbbSqlChunk( cs, "moon_distance", tmpStr, oper_le, Double.class );
    tx = new DbbMoonAngularTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0..180" );
    pan.addWidget( tx );

    tmpStr = "FLI min";
    sqlChunk = new DbbSqlChunk( cs, "fli", tmpStr, oper_ge, Double.class );
    tx = new  DbbFliTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0.0..1.0" );
    pan.addWidget( tx );

    tmpStr = "FLI max";
    sqlChunk = new DbbSqlChunk( cs, "fli", tmpStr, oper_le, Double.class );
    tx = new  DbbFliTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0.0..1.0" );
    pan.addWidget( tx );

    tmpStr = "Strehl min";
    sqlChunk = new DbbSqlChunk( cs, "strehl_ratio", tmpStr, oper_ge, Double.class );
    tx = new DbbStrehlRatioTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0.0..99.99" );
    pan.addWidget( tx, true );

    tmpStr = "Strehl max";
    sqlChunk = new DbbSqlChunk( cs, "strehl_ratio", tmpStr, oper_le, Double.class );
    tx = new DbbStrehlRatioTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 0.0..99.99" );
    pan.addWidget( tx );

    // These labels begin with a space, and both execution time bounds share the column name held
    // in tmp1.
    tmpStr     = " ExecTime min";
    tmp1    = "execution_time";
    sqlChunk   = new DbbSqlChunk( ob, tmp1, tmpStr, oper_ge, DbbExecutionTime.class );
    tx = new DbbExecTimeTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 00:00:00...23:59:59" );
    pan.addWidget( tx );

    tmpStr = " ExecTime max";
    sqlChunk = new DbbSqlChunk( ob, tmp1, tmpStr, oper_le, DbbExecutionTime.class);
    tx = new DbbExecTimeTextField( tmpStr, sqlChunk );
    ((JComponent)tx).setToolTipText( " Enter value between range : 00:00:00...23:59:59" );
    pan.addWidget( tx );

    tmpStr = "OB Type";
    sqlChunk = new DbbSqlChunk( ob, "type", tmpStr, oper, String.class );
    // The combo shows "Observation" or "Calibration" and stores the matching code, O or C, which
    // is compared with "=".
    Object[] cmbValues1 = { "O", "C" };
    Object[] cmbStrings = {"Observation", "Calibration"};
    pan.addWidget( new DbbComboBox( tmpStr, sqlChunk, cmbStrings, cmbValues1, true ), true );

    tmpStr = "SkyTran";
    sqlChunk = new DbbSqlChunk( cs, "sky_transparency", tmpStr, oper_in, String.class );
    DbbSelectionList sList2;
    // Sky transparency choices pair the database values with the valid labels from ConstraintSet,
    // matched with "in".
    sList2 = new DbbSelectionList( tmpStr, sqlChunk,
                        (Object[])ConstraintSet.getDbSkyTransparency(),
                        (String[])ConstraintSet.getValidSkyTransparency() );
    pan.addWidget( sList2 );

    // Placed at the north of the view's where area, like the column panel.
    view_.setWherePanel( pan, BorderLayout.NORTH );
  }

  /**
   * Fills the sort panel with one arrow button per sortable column, then creates the File and
   * Reports menus.
   */
  private void buildSort()
  {
    DbbPanel pan = new DbbPanel( "Sorting Criteria", 1 );
    DbbSqlChunk sqlChunk;
    String tmpStr;
    tmpStr = "OB ID";
    sqlChunk = new DbbSqlChunk( ob, "ob_id", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "OB Name";
    sqlChunk = new DbbSqlChunk( ob, "item_name", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "ProgID";
    sqlChunk = new DbbSqlChunk( sr , "progid", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "RA";
    sqlChunk = new DbbSqlChunk( tp, "ra", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "Dec";
    sqlChunk = new DbbSqlChunk( tp, "dec", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "Seeing";
    sqlChunk = new DbbSqlChunk( cs, "seeing", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "Airmass";
    sqlChunk = new DbbSqlChunk( cs, "airmass", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "FLI";
    sqlChunk = new DbbSqlChunk( cs, "fli", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "MoonDis";
    sqlChunk = new DbbSqlChunk( cs, "moon_distance", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "SkyTran";
    sqlChunk = new DbbSqlChunk( cs, "sky_transparency", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "Strehl";
    sqlChunk = new DbbSqlChunk( cs, "strehl_ratio", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    tmpStr = "ExecTime";
    sqlChunk = new DbbSqlChunk( ob, "execution_time", tmpStr );
    pan.addWidget( new DbbArrowButton( tmpStr, sqlChunk ) );

    view_.setSortPanel( pan, BorderLayout.WEST );

    // Create reportsMenu for the first time
    try
    {
      createFileMenu();
      createReportsMenu( view_, Media.DBASE );
    }
    catch ( ObjectIOException ex )
    {
    }
  }

  /**
   * Operations mode gets only Quit on Ctrl+Q; otherwise the menu gets Check Out on Ctrl+T,
   * disabled until an object is selected, and Dismiss on Ctrl+W.
   */
  public void createFileMenu() throws ObjectIOException
  {
    if ( Config.getCfg().isInOperationsMode() )
    {
      addMenuItem( "File", new QuitAction( this )).setAccelerator(
                                KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                KeyEvent.CTRL_MASK,false));
    }
    else
    {
      checkOutMenuItem_ = addMenuItem( "File", new CheckOutAction( view_ ) );
      checkOutMenuItem_.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T,
                                              KeyEvent.CTRL_MASK, false ) );
      // Starts disabled; ReportsMenuUpdater enables it once a selection event carries a real
      // object id.
      checkOutMenuItem_.setEnabled( false );
      addMenuItem("File", new DismissAction( this )).setAccelerator(
                                KeyStroke.getKeyStroke(KeyEvent.VK_W,
                                KeyEvent.CTRL_MASK, false));
    }
  }

  /**
   * Exposes the browser view as the container other code reads the selected objects from.
   */
  public ObjectContainer getFolderView()
  {
    return view_;
  }

  /**
   * Double-checked creation under the class lock, so only one window is built even with concurrent
   * callers; authentication is requested only when a window is actually created.
   */
  public static DbaseWindow getDbaseWindow( Media device ) throws ObjectIOException
  {
    if ( dbWdw_ == null )
      synchronized( DbaseWindow.class )
      {
        if ( dbWdw_ == null )
        {
          P2PP.askForAuthentication( Media.DBASE );
          dbWdw_ = new DbaseWindow();
        }
      }
    return dbWdw_;
  }

  /**
   * Enables menus to match the view's selection; an object id of -1 is treated as no selected
   * object.
   */
  public class ReportsMenuUpdater implements ObjectSelectionListener
  {
    public void objectSelected( ObjectSelectionEvent event )
    {
      if ( event.getObjectId() == -1 )
      {
        // Outside operations mode Check Out is disabled; reports are all disabled if the list is
        // empty, otherwise only the selection-based reports are disabled.
        if ( ! Config.getCfg().isInOperationsMode() )
          checkOutMenuItem_.setEnabled( false );
        if ( event.getRowCount() <= 0 )
          setEnabledReports( false );
        else
          setEnabledSelectedReports( false );
      }
      else
      {
        // A real selection enables Check Out outside operations mode and turns on both the general
        // and the selection-based reports.
        if ( ! Config.getCfg().isInOperationsMode() )
          checkOutMenuItem_.setEnabled( true );

        setEnabledReports( true );
        setEnabledSelectedReports( true );
      }
    }
  }
}
