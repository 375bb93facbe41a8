/*
 * Builds a window that queries OB event history through a DbbView over the SQL engine from
 * BrowserConfig. The constructors record an optional OB id and then call init. init fetches the
 * engine and three tables, then adds the File menu, the default result columns, the filter panel
 * and the sort panel, and only then adds the view to the frame and sizes it. engine_, view_ and
 * the table fields are shared by every builder, so they are set first. When an OB id is given, the
 * ID filter is locked to it and addNotify runs the query once the frame is displayable.
 */
package org.renvivel.ohs.phase2.obHistory;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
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

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbISODateTime;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Frame that browses OB event history through a DbbView, with column, filter and sort panels built
 * against the tables set up by BrowserConfig.
 */
public class DbWin extends JFrame { 
    
    public static final String cvsID_ = "$Id: DbWin.java,v 1.12 2003/07/03 10:36:17 jdoe Exp $";
    private static Category stdlog_ = Category.getInstance( DbWin.class );
    /**
     * Created in init over engine_. Every panel and the summary button are attached to it, and it
     * is the only thing added to the content pane.
     */
    private DbbView         view_;
   
    /**
     * Shared with view_. buildColumns registers the default result columns on it directly rather
     * than through the view.
     */
    private DbbSqlEngine    engine_;
    /**
     * -1 marks "no OB given"; negative ids passed to the constructor are mapped to it.
     */
    private final int       nullOB    = -1;
    /**
     * Stays nullOB for the no-argument constructor. makeFilterPanel and addNotify read it, so the
     * int constructor sets it before calling init.
     */
    private int             obId      = nullOB;
    /**
     * Copied from BrowserConfig in init. oeTbl supplies the OB id, site and event time columns,
     * obTbl the OB name, and oerTbl the template, component, host, login and message columns.
     */
    private DbbSqlTable     oerTbl;
    private DbbSqlTable     oeTbl;
    private DbbSqlTable     obTbl;

    /**
     * Labels shared by the result columns, filter widgets and sort buttons, so one column carries
     * the same name in every panel where it appears.
     */
    private final static String OBID_      = "OB ID";
    private final static String OBNAME_    = "OB Name";
    private final static String SITE_      = "Site";
    private final static String TEMPLATE_NAME_  = "Template Name";
    private final static String IGNORE_TEMPLATES_ = "Ignore Templates";
    private final static String COMPONENT_ = "Component";
    private final static String HOSTNAME_  = "Hostname";
    private final static String LOGIN_     = "Login";
    private final static String MESSAGE_   = "Status";
    private final static String TIME_STAMP_= "Time Stamp";

    private final static String appName_   = "OB History";
    /**
     * Read once when the class loads, so setSizeAndLocation always works from that screen size.
     */
    private final static Dimension screen_ 
            = Toolkit.getDefaultToolkit().getScreenSize();
	
    public DbWin() {
        init();
    }

    public DbWin(int id) {
        // Zero is kept as a real OB id and only negative values map to nullOB. For example, 0
        // stays 0 while -5 becomes -1.
        obId  = ( id >= 0 ) ? id : nullOB;
        init();
    }

    /**
     * The order matters: the tables are copied from BrowserConfig only after getEngine has set
     * them. Errors during setup are logged and rethrown, so no window is built around a null view_.
     */
    private void init() {

       try {
            engine_            = BrowserConfig.getEngine();
            // Built on the same engine instance that buildColumns later adds its default columns
            // to.
            view_              = new DbbView(engine_);
            oerTbl             = BrowserConfig.OER;
            oeTbl              = BrowserConfig.OE;
            obTbl              = BrowserConfig.OB;
            
            // These builders use view_, engine_ and the three tables, so they can only run after
            // the assignments above. makeFilterPanel also reads obId, which the constructor set
            // beforehand.
            createFileMenu();
            buildColumns();
            makeFilterPanel();
            makeSortPanel();
            
            //Add button for displaying the text view of the selected OBs.
            JButton detailsButton = new JButton("Text View");

            // The action receives this frame, the shared view and the application name. The button
            // is placed in the view's summary area instead of a menu.
            detailsButton.addActionListener( new DisplayTextAction(this,
						   view_, appName_, "Text View"));
            view_.addSummaryButton(detailsButton);
       }    
       catch (ObjectIOException |
              RemoteException   |
              MalformedURLException |
              NotBoundException | 
              SQLException e) {
           stdlog_.error( "DbWin.init(): " + e, e );
           // Wrapping the checked exceptions in a RuntimeException keeps both constructors free of
           // throws clauses, and the original exception stays attached as the cause.
           throw new RuntimeException( "Could not set up " + appName_ + " window", e );
       }
		
        // Initialize the GUI
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, closing the window is left entirely to DbWinClosure.
        this.addWindowListener(new DbWinClosure(this));

       // Added only after every panel is attached, so pack sizes the frame around the complete
       // view. setSizeAndLocation then replaces that packed size.
       getContentPane().add(view_);
       setTitle(appName_);
       pack();
       setSizeAndLocation();
    }
    
    /**
     * Width is 90% of the screen capped at 1200, and height is 60%. For a 1920x1080 screen this
     * gives 1200x648, placed at (180,108): a quarter of the free space, not centred.
     */
    private void setSizeAndLocation() {
       int     w          = screen_.width * 9 / 10;
       int     dx         = 1200 > w ? w : 1200;
       int     dy         = screen_.height * 3 / 5;

       setSize( dx, dy );
       setLocation( (screen_.width - dx)/4,
                    (screen_.height - dy)/4 );
    }

    private void buildColumns() throws NotBoundException, 
                                       MalformedURLException, 
                                       SQLException, 
                                       RemoteException {
      
    
       DbbSqlChunk chunk;

       // Default result columns in display order; each label matches the one used in the filter
       // and sort panels.
       chunk = new DbbSqlChunk (oeTbl, "ob_id", OBID_);
       engine_.addDefaultColumnsChunk( chunk );

       chunk = new DbbSqlChunk (obTbl, "item_name", OBNAME_);
       engine_.addDefaultColumnsChunk( chunk );

       chunk = new DbbSqlChunk (oeTbl, "sitecode", SITE_);
       engine_.addDefaultColumnsChunk( chunk );

       chunk = new DbbSqlChunk (oerTbl, "template_name", TEMPLATE_NAME_);
       engine_.addDefaultColumnsChunk( chunk );

       chunk = new DbbSqlChunk (oerTbl, "component", COMPONENT_);
       engine_.addDefaultColumnsChunk( chunk );

       chunk = new DbbSqlChunk (oerTbl, "hostname", HOSTNAME_);
       engine_.addDefaultColumnsChunk( chunk );

       chunk = new DbbSqlChunk (oerTbl, "login", LOGIN_);
       engine_.addDefaultColumnsChunk( chunk );

       chunk = new DbbSqlChunk (oerTbl, "msg", MESSAGE_);
       engine_.addDefaultColumnsChunk( chunk );

       // The only result column given a value class. It uses DbbISODateTime, the same type as the
       // time sort button's chunk.
       chunk = new DbbSqlChunk (oeTbl, "event_time", TIME_STAMP_,
             					  DbbISODateTime.class);
       engine_.addDefaultColumnsChunk( chunk );


       // An empty panel named cols is placed at the north of the view. The visible result columns
       // come from the default chunks registered on the engine above.
       DbbPanel columnsPanel  = new DbbPanel ("cols");

       view_.setColumnsPanel( columnsPanel, 
                              "North", false);

    }


    private void makeFilterPanel() {

        try {
            // The operators are built once and shared by several chunks. If
            // DbbInvalidSqlOperatorType is thrown, the rest of this method is skipped, so no where
            // panel is set, but the window is still built.
            DbbSqlOperator inOp     = new DbbSqlOperator("in") ;
            DbbSqlOperator like     = new DbbSqlOperator("like");
            DbbSqlOperator isOp     = new DbbSqlOperator("is");
            DbbSqlOperator equals   = new DbbSqlOperator("=");

            String key;
            String label;

            DbbSqlChunk widgetChunk;
       
            key       = "ob_id";
            label     = OBID_;
            // The OB ID matches exactly, using = on an Integer value. Name, template, component
            // and hostname use like, while login uses =.
            widgetChunk  = new DbbSqlChunk (oeTbl, key, label, equals, 
			           			         Integer.class);
            DbbIntegerTextField obIdFld = 
                                  new DbbIntegerTextField (label, widgetChunk);
            
            key       = "item_name";
            label     = OBNAME_;
            widgetChunk  = new DbbSqlChunk (obTbl, key, label, like, 
                                            String.class);
            OHSDbbTextField obNameFld = 
                                  new OHSDbbTextField (label, widgetChunk);

             
            key       = "sitecode";
            label     = SITE_;
            widgetChunk  = new DbbSqlChunk (oeTbl, key, label, inOp, 
                                            String.class);
            // Display labels and site codes are parallel arrays and must stay in the same order.
            String[]  labels = { "Garching", "Paranal", "LaSilla" };
            String[]  codes  = { "G", "P", "S" };
            DbbSelectionList siteLst = new DbbSelectionList (label, 
                                                             widgetChunk, 
                                                             codes, labels);
            
            key       = "template_name";
            label     = TEMPLATE_NAME_;
            widgetChunk  = new DbbSqlChunk (oerTbl, key, label, like, 
                                            String.class);
            OHSDbbTextField templateNameFld = 
                                  new OHSDbbTextField (label, widgetChunk);
            
            key       = "template_name";
            label     = IGNORE_TEMPLATES_;
            // Uses "is" with setUseNull on template_name, so ticking the box filters on null
            // template names, that is, events without a template.
            widgetChunk  = new DbbSqlChunk (oerTbl, key, label, isOp, 
                                            Boolean.class);
            widgetChunk.setUseNull(true);
            DbbCheckBox ignoreBox = new DbbCheckBox (label, widgetChunk);
	    
            key       = "component";
            label     = COMPONENT_;
            widgetChunk  = new DbbSqlChunk (oerTbl, key, label, like, 
                                            String.class);
            OHSDbbTextField componentFld = 
                                  new OHSDbbTextField (label, widgetChunk);
        
            key       = "hostname";
            label     = HOSTNAME_;
            widgetChunk  = new DbbSqlChunk (oerTbl, key, label, like, 
                                            String.class);
            OHSDbbTextField hostnameFld = 
                                  new OHSDbbTextField (label, widgetChunk);

            key       = "login";
            label     = LOGIN_;
            widgetChunk  = new DbbSqlChunk (oerTbl, key, label, equals, 
                                            String.class);

            DbbTextField loginFld = 
                             new DbbTextField (label, widgetChunk);

            key       = "msg";
            label     = MESSAGE_;
            widgetChunk  = new DbbSqlChunk (oerTbl, key, label, inOp, 
                                            String.class);
            // The status values come from CalibrationBlock.getStatusValues and the labels from
            // markLabels. They are passed in the same argument order as the site list's codes and
            // labels.
            DbbSelectionList statusList = 
                           new DbbSelectionList (label, 
                                                 widgetChunk,
                                                 CalibrationBlock.getStatusValues().valuesAsStrings(), 
                                                 CalibrationBlock.markLabels);

            DbbPanel whereClausesPanel  = 
                                  new DbbPanel ("Selection Criteria", 
                                                5);
            // The widgets are added in the same order as the result columns, with Ignore Templates
            // placed directly after Template Name.
            whereClausesPanel.addWidget (obIdFld);
            whereClausesPanel.addWidget (obNameFld);
            whereClausesPanel.addWidget (siteLst);
            whereClausesPanel.addWidget (templateNameFld);
            whereClausesPanel.addWidget (ignoreBox);
            whereClausesPanel.addWidget (componentFld);
            whereClausesPanel.addWidget (hostnameFld);
            whereClausesPanel.addWidget (loginFld);
            whereClausesPanel.addWidget (statusList);
            
            view_.setWherePanel(whereClausesPanel, "North", true, 
                               1, 1);

            // Opening for a given OB locks the ID filter to that value; addNotify then runs the
            // query right away.
            if (obId != nullOB ) {
               stdlog_.debug( "Setting OB ID" );
               obIdFld.setEnabled(false);
               // The field takes text, so the id is turned into its decimal string. For example,
               // 1234 becomes "1234".
               obIdFld.set(new Integer(obId).toString());
            }

            // A non-zero user from the configuration pins the login filter, so only that user's
            // events are shown.
            int username = Config.getCfg().getUserName();
            if (username != 0) {
               // Concatenating with an empty string turns the numeric user name into text, for
               // example 42 becomes "42". A value of 0 leaves the login filter free to edit.
               loginFld.set( "" + username );
               loginFld.setEnabled(false);
            }
        }
        catch (DbbInvalidSqlOperatorType e) {
            // This is only logged. Widgets after the failing one are never built, and the frame
            // still opens without a selection panel.
            stdlog_.error( "dbWin.makeFilterPanel(): " + e );
        }
     }

     private void makeSortPanel() {

        String key; 
        String label;

        DbbSqlChunk widgetChunk;
	   
        key       = "ob_id";
        label     = OBID_;
        // Sort chunks carry only the table, column and label, with no operator or value class.
        // Only the time chunk below also gets a type.
        widgetChunk  = new DbbSqlChunk (oeTbl, key, label);
        DbbArrowButton obIdBtn = new DbbArrowButton(label, widgetChunk);
                   
        key       = "item_name";
        label     = OBNAME_;
        widgetChunk  = new DbbSqlChunk (obTbl, key, label);
        DbbArrowButton obNameBtn = new DbbArrowButton(label, widgetChunk);

        key       = "sitecode";
        label     = SITE_;
        widgetChunk  = new DbbSqlChunk (oeTbl, key, label);
        DbbArrowButton siteCodeBtn = new DbbArrowButton(label, widgetChunk);

        key       = "template_name";
        label     = TEMPLATE_NAME_;
        widgetChunk  = new DbbSqlChunk (oerTbl, key, label);
        DbbArrowButton templateNameBtn = new DbbArrowButton(label, widgetChunk);
            
        key       = "component";
        label     = COMPONENT_;
        widgetChunk  = new DbbSqlChunk (oerTbl, key, label);
        DbbArrowButton componentBtn = new DbbArrowButton(label, widgetChunk);
        
        key       = "hostname";
        label     = HOSTNAME_;
        widgetChunk  = new DbbSqlChunk (oerTbl, key, label);
        DbbArrowButton hostnameBtn = new DbbArrowButton(label, widgetChunk);
        
        key       = "login";
        label     = LOGIN_;
        widgetChunk  = new DbbSqlChunk (oerTbl, key, label);
        DbbArrowButton loginBtn = new DbbArrowButton(label, widgetChunk);
        
        key       = "msg";
        label     = MESSAGE_;
        widgetChunk  = new DbbSqlChunk (oerTbl, key, label);
        DbbArrowButton messageBtn = new DbbArrowButton(label, widgetChunk);

        key       = "event_time";
        label     = TIME_STAMP_;
        widgetChunk  = new DbbSqlChunk (oeTbl, key, label, 
			        DbbISODateTime.class);
        DbbArrowButton timeBtn = new DbbArrowButton(label, widgetChunk);



        // One DbbArrowButton is added per result column, in the same order as buildColumns.
        DbbPanel orderByPanel = new DbbPanel ("Order By", 
                                              1);
          
        // Add the selected columns " Order By" buttons to the "Order By"
        // panel
        orderByPanel.addWidget (obIdBtn);
        orderByPanel.addWidget (obNameBtn);
        orderByPanel.addWidget (siteCodeBtn);
        orderByPanel.addWidget (templateNameBtn);
        orderByPanel.addWidget (componentBtn);
        orderByPanel.addWidget (hostnameBtn);
        orderByPanel.addWidget (loginBtn);
        orderByPanel.addWidget (messageBtn);
        orderByPanel.addWidget (timeBtn);
        
       
        // Placed on the west side, while the columns and selection panels both go to the north.
        view_.setSortPanel(orderByPanel, "West", true, 
                               1, 1);
    }
	
    private void createFileMenu() throws ObjectIOException {

       //Create the menu bar and add it to the frame.
       JMenuBar menuBar = new JMenuBar();
       setJMenuBar(menuBar);

       //Create the menu.
       JMenu fileMenu = new JMenu("File");
       menuBar.add(fileMenu);
       // The separator is added before any item, so it sits at the top of the menu above Close.
       fileMenu.addSeparator();

       //Add the "Close" menu item.
       JMenuItem closeItem = fileMenu.add(new CloseAction(this, this,
					   "Close"));
       // Ctrl+W closes the window through the same CloseAction as the menu item.
       closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
						InputEvent.CTRL_MASK, false));

     }

     /**
      * The query runs only once the native peer exists, since resetDbbView moves focus into the
      * table.
      */
     public void addNotify() {
         super.addNotify();

         if (obId != nullOB ) {
            // Without a preset OB id nothing is queried automatically, and the user starts the
            // first query from the view.
            resetDbbView();
         }
     }

    /**
     * Public, so callers can rerun the query with the current filters. Each call asks the view to
     * start the query and then moves focus into the result table.
     */
    public void resetDbbView() {
	   
        Utilities.waitCursor(this);
        // The wait cursor is set here but not reset in this method.
        view_.sqlStartAction(null);
        // getTable returns a wrapper, so focus is requested on the inner table component itself.
        view_.getTable().getTable().requestFocusInWindow();
    }

    /**
     * Hides the frame and then disposes it, freeing its native resources without exiting the
     * application. The package-private final access lets CloseAction call it.
     */
    final void closeWindow () {
		setVisible (false);
		dispose ();
    }
	
     /**
      * Keeps its own reference to the DbWin to close, separate from the frame handed to
      * ActionSuperclass. createFileMenu passes the same window for both.
      */
     static class CloseAction extends ActionSuperclass {
          private final DbWin dbWin;

	  public CloseAction(DbWin dbWin, JFrame frame, String menuOption) {
               super(frame, menuOption);
               this.dbWin = dbWin;
	  }
	
	  /**
	   * Closes only this window, through closeWindow.
	   */
	  public void actionPerformedImpl(ActionEvent e) {
	       dbWin.closeWindow();
          }
     }
       
     /**
      * Looks a class up by name and turns a ClassNotFoundException into a NoClassDefFoundError
      * that carries only the original message.
      */
     static Class class$( String className ) {
         try {
             return Class.forName( className );
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
     }	
}
