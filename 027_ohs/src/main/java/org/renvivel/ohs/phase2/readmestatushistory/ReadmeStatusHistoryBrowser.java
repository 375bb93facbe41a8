package org.renvivel.ohs.phase2.readmestatushistory;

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

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Browser showing the readme status history of the run an OB belongs to.
 **/
public class ReadmeStatusHistoryBrowser extends JFrame
{

    /**
     * Class fields
     **/
    public static final String cvsID_ = "$Id: ReadmeStatusHistoryBrowser.java,v 1.8 2005-04-11 13:53:46 jdoe Exp $";


    /**
     * Logger for this class
     **/
    private static Logger stdlog_ = Logger.getLogger(ReadmeStatusHistoryBrowser.class );



    /**
     * Instance fields
     **/

    /**
     * The DBB view
     **/
    private DbbView view_;

    /**
     * The engine
     **/
    private DbbSqlEngine engine_;


    
    /**
     * Marks that no OB is set; any negative id is mapped to this value.
     */
    private final int nullOB = -1;

    private int obId = nullOB;


    /**
     * A handler to the readme status history table
     **/
    private DbbSqlTable readmeStsTbl;

    /**
     * A handler to the obs block table
     **/
    private DbbSqlTable obTbl;
    
    /**
     * A handler to the sch table in opc70runs
     **/
    private DbbSqlTable schTbl;
    
    /**
     * The field to enter the obId in to filter the log
     **/
    private DbbIntegerTextField obITF;


    private DbbTextField lTF;

    /**
     * The name of the object, as appearing in windows
     **/
    private static final String OBID_ = "OB ID" ;
    private static final String OBNAME_ = "OB Name" ;
    private static final String SITE_ = "Site" ;
    private static final String HOSTNAME_ = "Hostname" ;
    private static final String TIME_STAMP_ = "Time Stamp" ;

    private static final String appName_ = "Readme History";
    

    private static final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();


    /**
     * Shared instance kept after the window is hidden. The public constructor can still create
     * further instances outside it.
     */
    private static ReadmeStatusHistoryBrowser dbWin = null;
    
    
    /**
	 * Returns an instance (singleton) of the browser for the supplied OB id.
	 * If an instance already exists, it is set to the OB id and its view
	 * is reset.
	 * 
	 */
    public static ReadmeStatusHistoryBrowser getInstance( int obId )
    {
        if ( dbWin == null )
        {
            dbWin = new ReadmeStatusHistoryBrowser( obId );
        } else
        {
            // A negative id makes obId nullOB but leaves the filter field with the previous OB id,
            // and the query below still runs.
            dbWin.initOBID( obId );
            dbWin.setOBID( obId );
            // The window is already displayable, so addNotify will not run the query again; it is
            // rerun here.
            dbWin.resetDbbView();
        }
        return dbWin;
    }


    /**
     * Constructor that allows to hook to different OBs
     *
     **/
    public ReadmeStatusHistoryBrowser( int _obId )
    {
        init( _obId );
    }


    private void initOBID(int _id) {
        obId = (_id >= 0) ? _id : nullOB;
    }


    /**
     * Common initialization
     *
     **/
    private void init( int _obId )
    {

        // Any of these exceptions ends setup at the failing step and stops the construction with
        // its cause.
        try
        {
            obId = (_obId >= 0) ? _obId : nullOB;


            // Must come before reading BrowserConfig's static tables, since getEngine assigns
            // them.
            engine_ = BrowserConfig.getEngine();

            view_ = new DbbView( engine_ );

            readmeStsTbl = BrowserConfig.readme_status_history;

            obTbl = BrowserConfig.obs_blocks;
            
            schTbl = BrowserConfig.sch_table;
            
            createFileMenu();


            // Add the cols and the selection criteria
            buildRows();
            buildColumns();
            
            buildSort();

            // Must follow buildRows, because obITF is created there and setOBID writes into it.
            setOBID( _obId );

            view_.hideCountButton();

        }
        catch ( ObjectIOException oioe )
        {
            throw new RuntimeException( "Cannot initialise " + appName_, oioe );
        }
        catch ( java.rmi.RemoteException rmie )
        { throw new RuntimeException( "Cannot initialise " + appName_, rmie ); }
        catch ( java.net.MalformedURLException ec )
        { throw new RuntimeException( "Cannot initialise " + appName_, ec ); }
        catch ( java.rmi.NotBoundException re )
        { throw new RuntimeException( "Cannot initialise " + appName_, re ); }
        catch ( java.sql.SQLException sqle )
        { throw new RuntimeException( "Cannot initialise " + appName_, sqle ); }



        // Closing only hides the window
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        // Closing only hides the frame, so the shared instance and its state are reused by the
        // next getInstance.
        addWindowListener( new WindowAdapter ()
            {
                public void windowClosing (WindowEvent ev )
                {
                    closeWindow();
                }
            }
        );



        // Add the view
        getContentPane().add( view_ );
        setTitle( "Readme Status History" );
        // pack makes the frame displayable, which calls addNotify and runs the first query when an
        // OB id is set. setSizeAndLocation then overrides the packed size.
        pack();

        setSizeAndLocation();
    }

    /**
     * build rows
     */
    private void buildRows()
    {

        // If the operator cannot be built, opEquals stays null and is passed on to the chunk.
        DbbSqlOperator opEquals = null;
        try
        {
            opEquals = new DbbSqlOperator( "=" );

        }
        catch ( DbbInvalidSqlOperatorType e )
        {
            e.printStackTrace();
        }

        // The filter is obs_blocks.ob_id = value; the run_id joins turn it into the run's history.
        String column = "ob_id";
        String label = OBID_;
        DbbSqlChunk sqlChunk = new DbbSqlChunk( obTbl, column, label, opEquals, Integer.class);
        obITF = new DbbIntegerTextField( label, sqlChunk);
        
        DbbPanel panel = new DbbPanel( "Selection Criteria", 5 );
        panel.addWidget( obITF );
        
        // The panel is hidden, so the OB id can only come from setOBID.
        view_.setWherePanel( panel, "North", true, 1, 1 );
        // Hide it for this instance
        panel.setVisible( false );
    }
    private void setSizeAndLocation() {
        int maxWid = 1200;
        // Width is capped at 1200 or 90% of the screen. For a 1600x1000 screen: maxScr 1440, wid
        // 1200, ht 600.
        int maxScr = screen_.width * 9 / 10; 
        int wid = (maxWid > maxScr) ? maxScr : maxWid;
        int ht = screen_.height * 3 / 5 ;

        setSize( wid , ht);

        // Offsets are a quarter of the spare space, so the window sits toward the top left.
        // Example: (1600-1200)/4 = 100, (1000-600)/4 = 100.
        int posX = (screen_.width - wid ) / 4;
        int posY = (screen_.height- ht) / 4;
        
        setLocation(posX, posY );

        
    }




    private void buildColumns()
        throws NotBoundException,MalformedURLException,SQLException,RemoteException
    {
        // Default columns of the view
        DbbSqlChunk c;

        // Comes from sched_rep in the other database, through the run_id join.
        c = new DbbSqlChunk( schTbl,"progid", "ProgId" );
        engine_.addDefaultColumnsChunk( c );

        
        c = new DbbSqlChunk( readmeStsTbl,"readme_status", "Readme Status" );
        engine_.addDefaultColumnsChunk( c );
        
        c = new DbbSqlChunk( readmeStsTbl,"version", "Readme Version" );
        engine_.addDefaultColumnsChunk( c );
        
        c = new DbbSqlChunk( readmeStsTbl,"application_name", "Application Name" );
        engine_.addDefaultColumnsChunk( c );
        
        c = new DbbSqlChunk( readmeStsTbl,"event_time", TIME_STAMP_, DbbISODateTime.class );
        engine_.addDefaultColumnsChunk( c );
        
        
        DbbPanel panel = new DbbPanel( "cols" );
        view_.setColumnsPanel( panel, "North", false );
    }
    

    private void buildSort()
    {
        // Create a time stamp sort DbbWidget
        String column = "event_time";
        String label = TIME_STAMP_;
        DbbSqlChunk c = new DbbSqlChunk( readmeStsTbl, column, label, DbbISODateTime.class );
        DbbWidget timeWgt = new DbbArrowButton( label, c, 1 );

        
        // Add it to the left the panel
        DbbPanel sortPanel = new DbbPanel( "Order By", 1 );
        sortPanel.addWidget( timeWgt );
        view_.setSortPanel( sortPanel, "West", true, 1, 1 );

        // Make this column the current sort
        timeWgt.set( String.valueOf('1') );
        timeWgt.fireDbbWidgetAction();
    }
    
    /**
     * Sets the OB Id
     **/
    private void setOBID( int _id )
    {
        // The check uses _id, not obId. Any negative id other than -1, say -2, is still written
        // into the filter field while obId becomes nullOB.
        obId  = (_id  >= 0 ) ? _id : nullOB;

        if ( _id != nullOB )
        {
            stdlog_.debug( "Setting OB ID " + _id );
            // The hidden filter field is the only place the OB id reaches the query.
            obITF.set( new Integer( _id ).toString() );
        }
    }


    /**
     * Creates the File menu with a close item (that just makes the window
     * disappear, it does not constitute any issue for any other parent component).
     **/
    private void createFileMenu()
        throws ObjectIOException
    {
        // Create a menubar
        JMenuBar menubar = new JMenuBar();
        setJMenuBar( menubar );


        JMenu menu;
        JMenuItem mnItem;


        // File submenu
        menu = new JMenu( "File" );
        menubar.add( menu );
        menu.addSeparator();
        // Close
        mnItem = menu.add( new CloseAction( this, "Close") );
        // Ctrl+W, the same as the Close item.
        mnItem.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false ) );



    }


    /**
     * Fire a first sql to the data engine
     **/
    public void addNotify()
    {
        // Runs first, so the frame is displayable before the query and the focus request.
        super.addNotify(); 
        // If the id is not null then we assume we have all we need
        // to start a view.
        if ( obId != nullOB  )
        {
            // Without an OB no query runs, and the view stays empty until getInstance supplies an
            // id.
            resetDbbView();
        }              
    }

    /**
     * Reset the DbbView by running the query again
     **/
    public void resetDbbView()
    {

        // Fire a first sql action so the view has
        // something to show besides the button
        Utilities.waitCursor( this );

        view_.sqlStartAction( null );
        // Moves keyboard focus to the results table.
        view_.getTable().getTable().requestFocusInWindow();
        
    }

    
    private void closeWindow()
    {
        setVisible( false );
    }





    /**
     * Close this window
     *
     *
     **/
    class CloseAction extends ActionSuperclass
    {
        /**
         * Constructor
         **/
        public CloseAction ( JFrame frm, String closeStr )
        {
            super( frm, closeStr );
        }

        /**
         * An implementation of the close action for this
         * Browser, so normal
         * windows controls not
         * associated with the close event
         * (eg. Menus) can effect
         * their close.
         **/
        public void actionPerformedImpl( ActionEvent ae )
        {
            // Same path as the window close button: hide only.
            closeWindow();
        }
    }




}
