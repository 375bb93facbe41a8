/*
 * Shows a Swing window that browses OB event history through a DBB view. getInstance builds one
 * shared window; later calls reuse it, put the new OB ID into the filter and rerun the query.
 * Setup gets an engine from BrowserConfig and copies its table handles. It then registers default
 * result columns, builds the filter and sort panels and adds a text view button. Setup failures
 * are logged and rethrown unchecked. Closing only hides the window, so the shared instance stays
 * usable.
 */
package org.renvivel.ohs.phase2.obHistory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DisplayTextAction;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;

/**
 * Display the results of DBB browsing the ob_event database
 */
public class DbWin extends JFrame {

  /** stdlog_ Logger */
  private static Logger stdlog_ =
Logger.getLogger( DbWin.class );

  /** CVS identifier */
  public static final String cvsID_ = 
      "$Id: DbWin.java,v 1.30 2005/04/11 13:53:44 jdoe Exp $";

  /**
   * Result view built on engine_. It holds the columns, filter and sort panels and runs the query.
   */
  private DbbView view_  ;
  private DbbSqlEngine engine_;  // Primary mode of DBB access

  /**
   * Sentinel for "no OB chosen". Any negative ID passed in is stored as -1, so addNotify skips the
   * automatic first query.
   */
  private final int nullOB = -1;

  private int obId = nullOB;

  private DbbSqlTable oerTbl;
  private DbbSqlTable oeTbl ;
  private DbbSqlTable obTbl ;

  /**
   * Kept as a field so setOBID can write the OB ID into the filter after the panel is built.
   */
  private DbbIntegerTextField obITF ;

  /**
   * Kept as a field so setOBID can fill in and lock the login filter for non-zero users.
   */
  private DbbTextField lTF;

  // For user friendly reusable names:
  private static final String OBID_        = "OB ID";
  private static final String OBNAME_      = "OB Name";
  private static final String SITE_        = "Site";
  private static final String TEMPLATE_NAME_ = "Template Name";
  private static final String IGNORE_TEMPLATES_ = "Ignore Templates";
  private static final String COMPONENT_     = "Component";
  private static final String HOSTNAME_      = "Hostname";
  private static final String LOGIN_       = "Login"; 
  private static final String MESSAGE_     = "Status"; 
  private static final String TIME_STAMP_  = "Time Stamp"; 

  private static final String appName_     = "OB History";
  /**
   * Read once at class load and used only by setSizeAndLocation.
   */
  private static final Dimension screen_ =
      	Toolkit.getDefaultToolkit().getScreenSize();

  //
  // Shared instance, created on first use by getInstance().
  //
  private static DbWin dbWin = null;
  
  /**
   * Return the shared window, creating it or refreshing it for the given OB ID.
   */
  public static DbWin getInstance(int obId) { 
    // Not synchronized, so callers are expected to use it from one thread, such as the Swing event
    // thread.
    if (dbWin == null) {
      dbWin = new DbWin(obId);
    } else {
      // update db window
      dbWin.initOBID(obId);
      // The query is rerun below even when the new ID is negative.
      dbWin.setOBID(obId);
      dbWin.resetDbbView();      
    }

    return dbWin;
  }

  /**
   * Constructor. Store the OB ID and build the screen
   */
  public DbWin( int obId ) {
    
    init( obId );
}

  private void initOBID(int obId) {

    this.obId = ( obId >= 0 ? obId : nullOB ); 
    
  }

  private void init( int obId ) {
    try { 
      // Set before makeFilterPanel, which reads this field when it calls setOBID at its end.
      this.obId = ( obId >= 0 ? obId : nullOB ); 
      // Must run before the table copies below, because getEngine is what assigns
      // BrowserConfig.OER, OE and OB.
      engine_ = BrowserConfig.getEngine();
      view_ = new DbbView( engine_ );

      oerTbl = BrowserConfig.OER;
      oeTbl  = BrowserConfig.OE ;
      obTbl  = BrowserConfig.OB ;
        
      createFileMenu();

      // Set up columns panel with default columns
      buildColumns();

      makeFilterPanel();
      makeSortPanel();
  
      // Text view action
      String TextView_ = "Text View";
      // The button hands the current view to DisplayTextAction, which presents the results as text
      // under the application name.
      JButton print_button = new JButton( TextView_ );
      print_button.addActionListener( new DisplayTextAction( this , view_,
                                            appName_, TextView_ ) );
      view_.addSummaryButton( print_button );

    } catch (ObjectIOException e ) {
      // setupFailed returns the exception rather than throwing it, so each branch can use throw
      // and the compiler sees init end there.
      throw setupFailed( e );
    } catch (RemoteException e ) {
      throw setupFailed( e );
    } catch (MalformedURLException e ) {
      throw setupFailed( e );
    } catch (NotBoundException e ) {
      throw setupFailed( e );
    } catch (SQLException e ) {
      throw setupFailed( e );
    }

		// listen windows closing; hide the window instead of the default action
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE set, this listener is the only close handling: the frame is
		// hidden, not disposed.
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent ev) {
			      closeWindow();
		    }
		  });
    getContentPane().add( view_ );
    setTitle( appName_ );
    // pack makes the frame displayable, which calls addNotify, so the first query runs here when
    // an OB ID was given.
    pack();
    setSizeAndLocation();
  }

  /**
   * Logs the cause with its stack trace and wraps it, keeping the cause attached to the unchecked
   * exception.
   */
  private static RuntimeException setupFailed( Exception e ) {
    stdlog_.error( "DbWin.init(): " + e, e );
    return new RuntimeException( "Could not set up " + appName_ + " window", e );
  }

  private void setSizeAndLocation() {

    // set width to default max of 1200, but reduce if screen is less wide
    int maxWid = 1200;
    // Example: a 1920x1080 screen gives maxScr 1728, so width is 1200 and height is 648. The
    // position is then ((1920-1200)/4, (1080-648)/4) = (180, 108). A 1280-wide screen gives maxScr
    // 1152, which is under 1200, so the width becomes 1152.
    int maxScr = screen_.width * 9 / 10;
    int wid = (maxWid > maxScr) ? maxScr : maxWid;
    int ht = screen_.height * 3 / 5;

    setSize( wid, ht );

    int posX = (screen_.width - wid) / 4;
    int posY = (screen_.height - ht) / 4;
    setLocation( posX,posY );
  }

  private void buildColumns() throws NotBoundException,
                            MalformedURLException,
                            SQLException,
                            RemoteException 
  {
      // The order of these calls sets the default result columns. Columns from three tables can be
      // mixed because BrowserConfig joined them.
      DbbSqlChunk c = new DbbSqlChunk( oeTbl, "ob_id", OBID_ );
      engine_.addDefaultColumnsChunk( c );

      c = new DbbSqlChunk( obTbl, "item_name", OBNAME_ );
      engine_.addDefaultColumnsChunk( c );

      c = new DbbSqlChunk( oeTbl, "sitecode", SITE_ );
      engine_.addDefaultColumnsChunk( c );

      c = new DbbSqlChunk( oerTbl, "template_name",TEMPLATE_NAME_ );
      engine_.addDefaultColumnsChunk( c );

      c = new DbbSqlChunk( oerTbl, "component", COMPONENT_ );
      engine_.addDefaultColumnsChunk( c );

      c = new DbbSqlChunk( oerTbl, "hostname", HOSTNAME_ );
      engine_.addDefaultColumnsChunk( c );

      c = new DbbSqlChunk( oerTbl, "login", LOGIN_ );
      engine_.addDefaultColumnsChunk( c );

      c = new DbbSqlChunk( oerTbl, "msg", MESSAGE_ );
      engine_.addDefaultColumnsChunk( c );

      // Typed as DbbISODateTime so the view handles the timestamp as a date-time instead of plain
      // text.
      c = new DbbSqlChunk( oeTbl,  "event_time", 
          TIME_STAMP_, DbbISODateTime.class );
      engine_.addDefaultColumnsChunk( c );

      DbbPanel panel = new DbbPanel( "cols" );
      view_.setColumnsPanel( panel, 
          BorderLayout.NORTH, false );
  }

  private void makeFilterPanel() {
      try {
          DbbSqlChunk sqlChunk;
          //// Define and initialise WHERE clause widgets

          DbbSqlOperator opIn = new DbbSqlOperator( "in" );
          // The like operator lets the pattern text fields match partial names.
          DbbSqlOperator opLike = new DbbSqlOperator( "like" );
          DbbSqlOperator opIsNull = new DbbSqlOperator( "is" );
          DbbSqlOperator opEquals = new DbbSqlOperator( "=" );

          // ObservationBlock ID
          String column  = "ob_id";
          String label   = OBID_;
          // Equals on an Integer chunk, so the OB ID filter matches one block exactly.
          sqlChunk = new DbbSqlChunk( oeTbl, column, label, opEquals,
                          Integer.class);
          obITF	= new DbbIntegerTextField(label,sqlChunk);

          // ObservationBlock name
          column = "item_name";
          label  = OBNAME_;
          sqlChunk = new DbbSqlChunk( obTbl, column, label, opLike,
                          String.class);
          DbbTextFieldPattern obnameTF = new DbbTextFieldPattern(label,sqlChunk);

          // Site code
          column = "sitecode";
          label  = SITE_;
          sqlChunk = new DbbSqlChunk( oeTbl, column, label, opIn,
                          String.class);
          // Display names and site codes are paired by position, so both arrays must keep the same
          // length and order.
          final String[] sitesLong = { "Garching", "Paranal", "LaSilla" };
          final String[] sitesArray = { "G", "P", "S" };
          final DbbSelectionList siteList = new DbbSelectionList( label,
                  sqlChunk, sitesArray, sitesLong );

          // Template Name
          column = "template_name";
          label  = TEMPLATE_NAME_;
          sqlChunk = new DbbSqlChunk( oerTbl, column, label, opLike,
                          String.class);
          DbbTextFieldPattern tnTF = new DbbTextFieldPattern(label,sqlChunk);

          // Ignore Templates
          column = "template_name";
          label  = IGNORE_TEMPLATES_;
          // The checkbox pairs the is operator with a chunk marked to use null on template_name,
          // rather than comparing against entered text.
          sqlChunk = new DbbSqlChunk( oerTbl, column, label, opIsNull,
                          Boolean.class);
          sqlChunk.setUseNull( true );
          DbbCheckBox tnCB = new DbbCheckBox( label, sqlChunk );

          // Component
          column = "component";
          label  = COMPONENT_;
          sqlChunk = new DbbSqlChunk( oerTbl, column, label, opLike,
                          String.class);
          DbbTextFieldPattern cTF = new DbbTextFieldPattern(label,sqlChunk);
          
          // Hostname
          column = "hostname";
          label  = HOSTNAME_;
          sqlChunk = new DbbSqlChunk( oerTbl, column, label, opLike,
                          String.class);
          DbbTextFieldPattern hnTF = new DbbTextFieldPattern(label,sqlChunk);
          
          // Login
          column = "login";
          label  = LOGIN_;
          // Equals, not like, so the login must match exactly; setOBID may fill it with the
          // current user ID.
          sqlChunk = new DbbSqlChunk( oerTbl, column, label, opEquals,
                          String.class);
          lTF = new DbbTextField(label,sqlChunk);

          column = "msg";
          label  = MESSAGE_;
          sqlChunk = new DbbSqlChunk( oerTbl, column, label, opIn,
                          String.class);
          // Choices come from CalibrationBlock status values, labelled by markLabels in matching
          // order.
          final DbbSelectionList statusList = new DbbSelectionList( label,
                  sqlChunk, CalibrationBlock.getStatusValues().valuesAsStrings(), CalibrationBlock.markLabels );


          // OK
          final DbbPanel panel = new DbbPanel( "Selection Criteria",
                                               5 // 5 columns 
          );
          panel.addWidget( obITF );
          panel.addWidget( obnameTF );
          panel.addWidget( siteList );
          panel.addWidget( tnTF );
          panel.addWidget( tnCB );
          panel.addWidget( cTF );
          panel.addWidget( hnTF );
          panel.addWidget( lTF );
          panel.addWidget( statusList );
          view_.setWherePanel( panel, BorderLayout.NORTH, true, 1, 1 );

          // Called last because it writes into obITF and lTF, which exist only after the widgets
          // above are built.
          setOBID(obId);

    } catch ( DbbInvalidSqlOperatorType e ) {
        // Only logged, so init goes on without a where panel.
        stdlog_.error("dbWin.makeFilterPanel(): " + e);
    }
  }

  private void setOBID(int obId) {
      // enter the given OB ID in the filter if it is valid
      this.obId = (obId >= 0 ? obId : nullOB); 
      if (obId != nullOB) {
        stdlog_.debug("Setting OB ID");
        obITF.set(new Integer(obId).toString());
      }

      // unless user 0, restrict the login filter to the current user
      int userId = Config.getCfg().getUserName();
      if (userId != 0) {
        lTF.set("" + userId);
        lTF.setEnabled(false);
      } 

  }

  private void makeSortPanel() {
      // Sorting options panel
      String column = "ob_id";
      String label  = OBID_;
      // Sort chunks carry no operator or value type; each arrow button only names the column to
      // order by. The time button is the exception and passes DbbISODateTime.
      DbbSqlChunk c = new DbbSqlChunk( oeTbl, column, label );
      DbbWidget obidWgt = new DbbArrowButton( label, c );

      column = "item_name";
      label  = OBNAME_;
      c = new DbbSqlChunk( obTbl, column, label );
      DbbWidget obnameWgt = new DbbArrowButton( label, c );

      column = "sitecode";
      label  = SITE_;
      c = new DbbSqlChunk( oeTbl, column, label );
      DbbWidget siteWgt = new DbbArrowButton( label, c );
      
      column = "template_name";
      label  = TEMPLATE_NAME_;
      c = new DbbSqlChunk( oerTbl, column, label );
      DbbWidget templateWgt = new DbbArrowButton( label, c );

      column = "component";
      label  = COMPONENT_;
      c = new DbbSqlChunk( oerTbl, column, label );
      DbbWidget compWgt = new DbbArrowButton( label, c );

      column = "hostname";
      label  = HOSTNAME_;
      c = new DbbSqlChunk( oerTbl, column, label );
      DbbWidget hostWgt = new DbbArrowButton( label, c );

      column = "login";
      label  = LOGIN_;
      c = new DbbSqlChunk( oerTbl, column, label );
      DbbWidget loginWgt = new DbbArrowButton( label, c );

      column = "msg";
      label  = MESSAGE_;
      c = new DbbSqlChunk( oerTbl, column, label );
      DbbWidget msgWgt = new DbbArrowButton( label, c );

      column = "event_time";
      label  = TIME_STAMP_;
      c = new DbbSqlChunk( oeTbl, 
                           column, 
                           label,
          DbbISODateTime.class);
      DbbWidget timeWgt = new DbbArrowButton( label, c );


      // One widget per row gives a single vertical column of sort buttons, placed on the west side
      // below.
      final DbbPanel sortPanel  = new DbbPanel( "Order By", // Title
                                         1 // Columns per row 
      );
      sortPanel.addWidget( obidWgt );
      sortPanel.addWidget( obnameWgt );
      sortPanel.addWidget( siteWgt );
      sortPanel.addWidget( templateWgt );
      sortPanel.addWidget( compWgt );
      sortPanel.addWidget( hostWgt );
      sortPanel.addWidget( loginWgt );
      sortPanel.addWidget( msgWgt );
      sortPanel.addWidget( timeWgt );
      view_.setSortPanel( sortPanel, BorderLayout.WEST, true, 1, 1 );     
  }

  /**
   * Create the file menu, including the File/Close menu item
   */
  private void createFileMenu() throws ObjectIOException
  {
      JMenuBar menubar;
      JMenu    menu;
      JMenuItem item;

      menubar = new JMenuBar();
      // The bar is installed before it is filled; items added after this still appear in it.
      setJMenuBar(menubar);
       
      menu = new JMenu("File");
      menubar.add(menu);
      menu.addSeparator();
      item = menu.add(new CloseAction( this, "Close" ) );
      // Ctrl+W closes, that is hides, the window from the keyboard.
      item.setAccelerator( 
          KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false ));
  }


  /**
   * Runs when the frame first becomes displayable. The query runs automatically only when a real
   * OB ID was given.
   */
  public void addNotify() {
  	super.addNotify();
  	if (obId != nullOB) resetDbbView();
  }

  public void resetDbbView() {
  	// Shows the wait cursor, restarts the query with no extra action, then moves focus to the
  	// inner result table so keys work at once.
  	Utilities.waitCursor(this);
    view_.sqlStartAction(null); // reset view
    view_.getTable().getTable().requestFocusInWindow();
  }

  // hide the window
  private void closeWindow() {
		// Hidden, not disposed, so getInstance can show the same window again with its filters
		// intact.
		setVisible(false);
	}

  /**
   * Perform a Close Window action
   */
  class CloseAction extends ActionSuperclass
  {
      /**
       * Menu action that routes File/Close through the same hide path as the window close button.
       */
      public CloseAction( JFrame frm, String closeStr)
      {
          super(frm, closeStr);
      }
      
      public void actionPerformedImpl( ActionEvent ae )
      {
        closeWindow();
      }
  } 
}
