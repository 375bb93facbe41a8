/*
 * Builds the OB history browser window: a Swing frame around a DbbView whose query engine comes
 * from BrowserConfig, with default result columns, a filter panel and a sort panel, all built from
 * DbbSqlChunk objects over the event register, event and OB tables. init must run its steps in
 * order. It gets the engine first, because getEngine is what fills BrowserConfig's table fields,
 * then builds the menu, columns, filters and sort buttons, then packs and sizes the frame.
 * getInstance hands out one shared window, and later calls only write a new OB ID and the
 * configured login into the filter fields. When an OB ID is given, the query starts as soon as the
 * frame becomes displayable, and closing only hides the frame so it can be shown again.
 */
package org.renvivel.ohs.phase2.obHistory;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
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
 * Frame holding one DbbView; obId is either the preselected OB or nullOB.
 */
public class DbWin extends JFrame {

    /**
     *
     * Each file should contain the CVS 'Id' in a variable like this so that
     * the version of the file can be tracked in any instance of the module.
     *
     */
    public static final String cvsID_ =
        "$Id: DbWin.java,v 1.17 2003/12/08 13:42:25 asmith Exp $";

    /**
     * Log4j category shared by every instance; setup failures and filter-panel operator errors are
     * reported here.
     */
    private static Category stdlog_ =
        Category.getInstance( DbWin.class );

    // Labels of the attributes
    private static final String OBID_ = "OB ID";

    /**
     * Each label is used by up to three DbbSqlChunk objects for the same column (result column,
     * filter and sort button), so one constant ties them together.
     */
    private static final String OBNAME_ = "OB Name";
    private static final String SITE_ = "Site";

    private static final String TEMPLATE_NAME_ = "Template Name";
    /**
     * Used only by the filter check box; it has no result column and no sort button.
     */
    private static final String IGNORE_TEMPLATES_ = "Ignore Templates";
    private static final String COMPONENT_ = "Component";
    private static final String HOSTNAME_ = "Hostname";
    private static final String LOGIN_ = "Login";
    private static final String MESSAGE_ = "Status";
    private static final String TIME_STAMP_ = "Time Stamp";

    private static final String appName_ = "OB History";

    /**
     * The screen size is read once when the class loads, and setSizeAndLocation always works from
     * that value.
     */
    private static final Dimension screen_ = Toolkit.getDefaultToolkit()
        .getScreenSize();

    private DbbView view_;
    private DbbSqlEngine engine_;
    /**
     * The shared window handed out by getInstance; it stays null until the first call, and a
     * constructor that throws leaves it null.
     */
    private static DbWin dbWin = null;

    /**
     * Marks "no OB selected"; init and initOBID store any negative OB ID passed in as this value.
     */
    private final int nullOB = -1;
    private int obId = -1;
    private DbbSqlTable oerTbl;
    private DbbSqlTable oeTbl;
    private DbbSqlTable obTbl;
    /**
     * Kept as fields because setOBID writes into the OB ID and login filters after makeFilterPanel
     * has created them, so setOBID must not run before that.
     */
    private DbbIntegerTextField obITF;
    private DbbTextField lTF;

    /**
     *
     * Returns the shared window, creating it on first use; otherwise the
     * existing window is updated with the given OB ID.
     *
     */
    public static DbWin getInstance( int ob ) {
        if ( dbWin == null )
            dbWin = new DbWin( ob );
        else {
            // A reused window keeps its engine, columns and panels; only the stored OB ID and the
            // OB ID and login filter fields are rewritten.
            dbWin.initOBID( ob );
            dbWin.setOBID( ob );
        }

        return dbWin;
    }

    /**
     *
     * Creates the window; a negative OB ID means no OB is preselected.
     *
     */
    public DbWin( int ob ) {
        // All setup is in init, which turns any database, RMI or I/O setup failure into a
        // RuntimeException.
        init( ob );
    }

    private void initOBID( int ob ) {
        // Negative values collapse to nullOB, so for example -7 becomes -1, and later checks
        // compare only against nullOB.
        obId = ( ob >= 0 ) ? ob : nullOB;
    }

    private void init( int ob ) {
        try {

            obId = ( ob >= 0 ) ? ob : nullOB;
            // The engine must come first: getEngine opens the session, creates the three tables
            // and adds their join conditions, and the table fields read next are assigned only
            // inside that call.
            engine_ = BrowserConfig.getEngine();
            view_ = new DbbView( engine_ );

            // Copied after getEngine so these refer to the same table objects the joins were
            // registered with.
            oerTbl = BrowserConfig.OER;
            oeTbl = BrowserConfig.OE;
            obTbl = BrowserConfig.OB;

            // Order matters here. Columns, filters and sort buttons all use the tables and view
            // created above, and makeFilterPanel ends by calling setOBID, which fills the OB ID
            // and login fields.
            createFileMenu();

            buildColumns();

            makeFilterPanel();

            makeSortPanel();

            // The Text View button goes into the view's summary area and passes the view and the
            // application name to DisplayTextAction.
            JButton toText = new JButton( "Text View" );
            toText.addActionListener( new DisplayTextAction( this,
                                                             view_,
                                                             appName_,
                                                             "Text View" ) );

            view_.addSummaryButton( toText );

        } catch ( ObjectIOException oio ) {
            // Every checked setup exception is logged and rethrown unchecked, so a partly built
            // window never reaches getInstance.
            throw setupFailed( oio );
        } catch ( RemoteException re ) {
            throw setupFailed( re );
        } catch ( MalformedURLException mue ) {
            throw setupFailed( mue );
        } catch ( NotBoundException nbe ) {
            throw setupFailed( nbe );
        } catch ( SQLException se ) {
            throw setupFailed( se );
        }

        // The close box does nothing by itself; the listener routes it through CloseAction, so the
        // title-bar close and the File menu's Close take the same path and only hide the frame.
        setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                CloseAction ca = new CloseAction( DbWin.this,
                                                  DbWin.this,
                                                  "Close" );
                // A null event is passed here, and actionPerformedImpl in CloseAction does not
                // read it.
                ca.actionPerformed( null );
            }
        } );

        getContentPane().add( view_ );

        setTitle( appName_ );

        // pack makes the frame displayable, which runs addNotify, so when an OB ID was given the
        // first query starts here during construction.
        pack();

        setSizeAndLocation();
    }

    /**
     * Logs the cause with its stack trace, then returns it wrapped as the cause of a new
     * RuntimeException for the caller to throw.
     */
    private static RuntimeException setupFailed( Exception e ) {
        stdlog_.error( "DbWin.init(): " + e, e );
        return new RuntimeException( "Could not set up " + appName_ + " window", e );
    }

    private void setSizeAndLocation() {
        // Width is 1200 pixels capped at 90 percent of the screen, and height is 60 percent. On a
        // 1920 by 1080 screen that gives 1200 by 648, placed at (180, 108), a quarter of the spare
        // space from the top left.
        int maxWidth = screen_.width * 9 / 10;
        int width = 1200 > maxWidth? maxWidth : 1200;
        int height = screen_.height * 3 / 5;
        setSize( width, height );
        setLocation( ( screen_.width - width ) / 4, ( screen_.height - height )
                     / 4 );
    }

    /**
     * Registers the default result columns on the engine; each chunk pairs a table column with its
     * label, and the columns span all three tables, which BrowserConfig joins on
     * ob_event_register_id and sitecode, then on ob_id.
     */
    private void buildColumns()
        throws NotBoundException, MalformedURLException, SQLException,
               RemoteException {

        String chunkName;

        chunkName = OBID_;
        DbbSqlChunk col_OBID = new DbbSqlChunk( oeTbl,
                                                "ob_id",
                                                chunkName );
        engine_.addDefaultColumnsChunk( col_OBID );

        chunkName = OBNAME_;
        DbbSqlChunk col_OBNAME = new DbbSqlChunk( obTbl,
                                                  "item_name",
                                                  chunkName );
        engine_.addDefaultColumnsChunk( col_OBNAME );

        chunkName = SITE_;
        DbbSqlChunk col_SITE = new DbbSqlChunk( oeTbl,
                                                "sitecode",
                                                chunkName );
        engine_.addDefaultColumnsChunk( col_SITE );

        chunkName = TEMPLATE_NAME_;
        DbbSqlChunk col_TEMPLATE_NAME = new DbbSqlChunk( oerTbl,
            "template_name", //Name of the template
            chunkName );
        engine_.addDefaultColumnsChunk( col_TEMPLATE_NAME );

        chunkName = COMPONENT_;
        DbbSqlChunk col_COMPONENT = new DbbSqlChunk( oerTbl,
                                                     "component",
                                                     chunkName );
        engine_.addDefaultColumnsChunk( col_COMPONENT );

        chunkName = HOSTNAME_;
        DbbSqlChunk col_HOSTNAME = new DbbSqlChunk( oerTbl,
                                                "hostname",
                                                chunkName );
        engine_.addDefaultColumnsChunk( col_HOSTNAME );

        chunkName = LOGIN_;
        DbbSqlChunk col_LOGIN = new DbbSqlChunk( oerTbl,
                                                 "login",
                                                 chunkName );
        engine_.addDefaultColumnsChunk( col_LOGIN );

        chunkName = MESSAGE_;
        DbbSqlChunk col_MESSAGE = new DbbSqlChunk( oerTbl,
                                                   "msg",
                                                   chunkName );
        engine_.addDefaultColumnsChunk( col_MESSAGE );

        chunkName = TIME_STAMP_;
        // Unlike the other columns, the time stamp chunk is given DbbISODateTime as its value
        // class.
        DbbSqlChunk col_TIME_STAMP = new DbbSqlChunk(
            oeTbl,
            "event_time",  //Timestamp when this event was generated.
            chunkName,
            DbbISODateTime.class );
        engine_.addDefaultColumnsChunk( col_TIME_STAMP );

        // Set up GUI to use the defaults...
        DbbPanel columnsPanel = new DbbPanel( "cols" );
        view_.setColumnsPanel( columnsPanel, "North", false );

    }

    /**
     * Builds one where-clause chunk and widget per filter. A DbbInvalidSqlOperatorType from any
     * operator or chunk is only logged; in that case no filter panel is installed and setOBID is
     * not reached.
     */
    private void makeFilterPanel() {

        String name; //Remember to label the value with a name too

        try {

            // Four operators cover all filters: equality for OB ID and login, like for the four
            // free-text fields, in for the two selection lists, and is for the template check box.
            DbbSqlOperator in = new DbbSqlOperator( "in" );
            DbbSqlOperator like = new DbbSqlOperator( "like" );
            DbbSqlOperator is = new DbbSqlOperator( "is" );
            DbbSqlOperator equals = new DbbSqlOperator( "=" );

            name = OBID_;
            DbbSqlChunk where_OBID = new DbbSqlChunk( oeTbl,
                "ob_id",
                name,
                equals,
                Integer.class );
            obITF = new DbbIntegerTextField( name, where_OBID );

            name = OBNAME_;
            DbbSqlChunk where_OBNAME = new DbbSqlChunk( obTbl,
                "item_name",
                name,
                like,
                String.class );
            OHSDbbTextField obNTF = new OHSDbbTextField( name, where_OBNAME );

            name = SITE_;
            DbbSqlChunk where_SITE = new DbbSqlChunk( oeTbl,
                "sitecode",
                name,
                in,
                String.class );
            // The site codes stored in the table and the labels shown for them are passed as two
            // arrays given in the same order.
            String[] sl = new String[] {
                "G", "P", "S"
            };
            String[] go = new String[] {
                "Garching", "Paranal", "LaSilla"
            };
            DbbSelectionList siteSL = new DbbSelectionList( name, where_SITE,
                sl, go );

            name = TEMPLATE_NAME_;
            DbbSqlChunk where_TEMPLATE_NAME = new DbbSqlChunk( oerTbl,
                "template_name",
                name,
                like,
                String.class );
            OHSDbbTextField templateNTF =
                new OHSDbbTextField( name, where_TEMPLATE_NAME );

            name = IGNORE_TEMPLATES_;
            // Tests template_name with the is operator on a Boolean value, and setUseNull is
            // switched on for this chunk, unlike the text filters that match the same column with
            // like.
            DbbSqlChunk where_IGNORE = new DbbSqlChunk( oerTbl,
                "template_name",
                name,
                is,
                Boolean.class );
            where_IGNORE.setUseNull( true );
            DbbCheckBox dbbCB = new DbbCheckBox( name, where_IGNORE );

            name = COMPONENT_;
            DbbSqlChunk where_COMPONENT = new DbbSqlChunk( oerTbl,
                "component",
                name,
                like,
                String.class );
            OHSDbbTextField componentNTF =
                new OHSDbbTextField( name, where_COMPONENT );

            name = HOSTNAME_;
            DbbSqlChunk where_HOSTNAME = new DbbSqlChunk( oerTbl,
                "hostname",
                name,
                like,
                String.class );
            OHSDbbTextField hostNTF =
                new OHSDbbTextField( name, where_HOSTNAME );

            name = LOGIN_;
            DbbSqlChunk where_LOGIN = new DbbSqlChunk( oerTbl,
                "login",
                name,
                equals,
                String.class );
            lTF = new DbbTextField( name, where_LOGIN );

            name = MESSAGE_;
            DbbSqlChunk where_MESSAGE = new DbbSqlChunk( oerTbl,
                "msg",
                name,
                in,
                String.class );
            // Status choices and their labels come from CalibrationBlock, so this list follows
            // whatever status set that class defines.
            DbbSelectionList statusSL = new DbbSelectionList( name,
                where_MESSAGE,
                CalibrationBlock.getStatusValues().valuesAsStrings(),
                CalibrationBlock.markLabels );

            DbbPanel filters = new DbbPanel( "Selection Criteria", 5 );
            filters.addWidget( this.obITF );
            filters.addWidget( obNTF );
            filters.addWidget( siteSL );
            filters.addWidget( templateNTF );
            filters.addWidget( dbbCB );
            filters.addWidget( componentNTF );
            filters.addWidget( hostNTF );
            filters.addWidget( this.lTF );
            filters.addWidget( statusSL );

            // The filter panel is created once, so later OB ID changes go through the stored field
            // widgets rather than rebuilding it.
            view_.setWherePanel( filters, "North", true, 1, 1 );

            // Must run after obITF and lTF exist; it writes the OB ID given to init into the
            // filter.
            setOBID( this.obId );

        } catch ( DbbInvalidSqlOperatorType e ) {
            //Report errors to Category and let the user decide what to do.
            stdlog_.error( "dbWin.makeFilterPanel(): " + e );
        }
    }

    /**
     * Writes an OB ID into the filter as text unless it is nullOB, for example 42 becomes "42",
     * then applies the configured user.
     */
    private void setOBID( int ob ) {
        obId = ( ob >= 0 ) ? ob : nullOB;
        if ( ob != nullOB ) {
            stdlog_.debug( "Setting OB ID" );
            obITF.set( ( new Integer( ob ) ).toString() );
        }

        // A configured user restricts the login filter to that user.
        int logIn = Config.getCfg().getUserName();
        // A value of zero leaves the login filter editable; any other value is written as text,
        // for example 12 becomes "12", and the field is disabled so it cannot be changed.
        if ( logIn != 0 ) {
            lTF.set( logIn+"" );
            lTF.setEnabled( false );
        }
    }

    /**
     * Builds one arrow button per sortable column, using the same labels and columns as
     * buildColumns, and places the panel on the West side.
     */
    private void makeSortPanel() {
        // Not to user, but to identify the widgets
        // use language of underlying ordering column
        String name;

        name = OBID_;
        DbbSqlChunk sort_OBID = new DbbSqlChunk( oeTbl,
                                                 "ob_id",
                                                 name );
        DbbArrowButton obID = new DbbArrowButton( name, sort_OBID );
        name = OBNAME_;
        DbbSqlChunk sort_OBNAME = new DbbSqlChunk( obTbl,
                                                   "item_name",
                                                   name );
        DbbArrowButton obName = new DbbArrowButton( name, sort_OBNAME );

        name = SITE_;
        DbbSqlChunk sort_SITE = new DbbSqlChunk( oeTbl,
                                                 "sitecode",
                                                 name );
        DbbArrowButton site = new DbbArrowButton( name, sort_SITE );

        name = TEMPLATE_NAME_;
        DbbSqlChunk sort_TEMPLATE_NAME = new DbbSqlChunk( oerTbl,
            "template_name",
            name );
        DbbArrowButton tempName = new DbbArrowButton( name,
            sort_TEMPLATE_NAME );



        name = COMPONENT_;
        DbbSqlChunk sort_COMPONENT = new DbbSqlChunk( oerTbl,
                                                      "component",
                                                      name );
        DbbArrowButton component = new DbbArrowButton( name, sort_COMPONENT );

        name = HOSTNAME_;
        DbbSqlChunk sort_HOSTNAME = new DbbSqlChunk( oerTbl,
                                                 "hostname",
                                                 name );
        DbbArrowButton host = new DbbArrowButton( name, sort_HOSTNAME );

        name = LOGIN_;
        DbbSqlChunk sort_LOGIN = new DbbSqlChunk( oerTbl,
                                                  "login",
                                                  name );
        DbbArrowButton login = new DbbArrowButton( name, sort_LOGIN );

        name = MESSAGE_;
        DbbSqlChunk sort_MESSAGE = new DbbSqlChunk( oerTbl,
                                                    "msg",
                                                    name );
        DbbArrowButton message = new DbbArrowButton( name, sort_MESSAGE );

        name = TIME_STAMP_;
        // As in buildColumns, the time stamp sort chunk carries DbbISODateTime as its value class.
        DbbSqlChunk sort_TIME_STAMP = new DbbSqlChunk( oeTbl,
            "event_time", //Timestamp when this event was generated.
                                                       name,
                                                       DbbISODateTime.class );
        DbbArrowButton timeStamp = new DbbArrowButton( name, sort_TIME_STAMP );

        // Set up GUI to use the defaults...
        DbbPanel sortPanel = new DbbPanel( "Order By", 1 );
        sortPanel.addWidget( obID );
        sortPanel.addWidget( obName );
        sortPanel.addWidget( site );
        sortPanel.addWidget( tempName );
        sortPanel.addWidget( component );
        sortPanel.addWidget( host );
        sortPanel.addWidget( login );
        sortPanel.addWidget( message );
        sortPanel.addWidget( timeStamp );
        view_.setSortPanel( sortPanel, "West", true, 1, 1 );
    }

    /**
     *  Create and add the File menu to the main window.
     */
    private void createFileMenu() throws ObjectIOException {

        // The menu bar is attached before the menu is filled; the File menu holds a separator
        // followed by Close.
        JMenuBar mb = new JMenuBar();

        setJMenuBar( mb );

        JMenu jm = new JMenu( "File" );
        mb.add( jm );

        jm.addSeparator();

        JMenuItem jmi = jm.add( new CloseAction( this, this, "Close" ) );

        // Ctrl+W fires the same kind of CloseAction as the window's close box.
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W,
                                                    InputEvent.CTRL_MASK,
                                                    false ) );
    }

    /**
     * Swing calls this when the frame becomes displayable, which pack in init causes. Since
     * closing only hides the frame, it stays displayable and this does not run again for a reused
     * window.
     */
    public void addNotify() {
        super.addNotify();
        if (obId != nullOB) {
            // An OB was given, so run the query straight away.
            resetDbbView();
        }
    }


    /**
     * Shows the wait cursor, starts the SQL query through the view with no event, then moves
     * keyboard focus to the result table.
     */
    public void resetDbbView() {
        Utilities.waitCursor(this);
        view_.sqlStartAction(null);
        view_.getTable().getTable().requestFocusInWindow();
    }

    /**
     * Hides rather than disposes, so the shared instance and its engine stay in place for the next
     * getInstance call.
     */
    final void closeWindow() {
        setVisible( false );
    }

    /**
     * Action used by both the File menu item and the window listener; the frame goes to
     * ActionSuperclass, while the DbWin is kept so closeWindow can be called.
     */
    static class CloseAction extends ActionSuperclass {

        private final DbWin window;

        public CloseAction( DbWin win, JFrame frame, String name ) {
            super( frame, name );
            window = win;
        }

        /**
         * Ignores the event and only hides the window.
         */
        public void actionPerformedImpl( ActionEvent e ) {
            window.closeWindow();
        }
    }
}
