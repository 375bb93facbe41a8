package org.renvivel.ohs.core.dbb.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.utilities.MsgManager;

/** 
 * <em>DbbView</em> is the View in MVC.<br>
 * It collects the panels the designer places, lays them out and manages the display.<br>
 * It manages the position of the different GUI elements (tables, database buttons,
 * message field, and so on...).<br>
 * It can be sub-classed.
 */

public class DbbView extends javax.swing.JPanel implements DbbSqlListener,DbbTableListener {

    private static final long serialVersionUID = 1L;
    public static final String  cvsID_ = "$Id: DbbView.java 162809 2014-07-02 17:16:01Z devuser $";

    protected DBIOThread ioThread_;

    static Logger stdlog_=Logger.getLogger(DbbView.class);

    private static DbbVerifier  verifier_ = new DbbVerifier();

    /** 
     * True once the column types of the current query result have been set.
     */
    protected boolean  columnClassesDefined_ = false;
    /**
     * List of columns GUI
     */
    protected DbbPanel columnsPanel_ = null;
    
	/**
	 * Full set of column widgets. getColumnsPanelSubset builds reduced panels from it.
	 */
	private     DbbPanel columnsPanelFull_ = null;
	
    /**
     * List of rows GUI
     */
    protected DbbPanel wherePanel_ = null;
    
    private     DbbPanel rowsPanelFull_ = null;
    
    /**
     * List of rows GUI for union queries
     */
    protected DbbPanel whereUnionPanel_ = null;
    /**
     * The sort panel
     */
    protected DbbPanel sortPanel_ = null;
    
    private     DbbPanel sortPanelFull_ = null;

    /**
     * The group panel
     */
    protected DbbPanel groupPanel_ = null;
    /**
     * The table showing the query results.<br>
     */
    protected DbbTable summaryTable_ = null;
    protected DbbButtonPanel summaryButtons_ = null;
    protected javax.swing.JTextField message_ = null;
    /** 
     * The default column chunks
     */
    protected java.util.Vector<DbbSqlChunk> defaultChunks_ = new java.util.Vector<DbbSqlChunk>();
    protected javax.swing.JPanel detail_ = null;
    protected javax.swing.JMenuBar menubar_ = null;
    protected MenuBarPanel menubarPanel_ = null;
    /**
     * The Engine instance used to build SQL statements
     */
    protected DbbSqlEngine sqlEngine_;
    /**
     * Containers for the panels placed on each side of the view.<br>
     * These values are used internally.
     */
    protected DbbViewContainer northPanel_, southPanel_, eastPanel_, westPanel_;
    /**
     * Contains a button used to for the textual representation of the
     * Bdb table display 
     */
    protected JButton displayTextButton_;
    /**
     * Title of the report in case of summary
     */
    protected String displayTextReportTitle_ = "";
    /**
     * Title of the section in case of summary
     */
    protected String displayTextHeadingName_ = "";
    protected javax.swing.JFrame frame_;
    protected javax.swing.JPanel glassPane_;
    public javax.swing.JPanel dbbViewMessagePanel;
    /**
     * Read by the glass pane listener. Stop-button clicks are passed through only while this is
     * true.
     */
    private boolean inProgress_ = false;
    private PanelMouseListener mouseListener_ = null;

    /**
     * Number of query passes the running IO thread still owes. It is set to 1 when a thread
     * starts, raised by each start request that arrives while that thread is busy, and lowered
     * once per finished pass.
     */
    protected int counter_ = 0;
    
    private boolean isStartQueryOnEnter = false; 


    /**
     *  General Constructor
     *
     * @param  sql_engine  The DBSqlEngine to process  'this''s SQL
     */
    public DbbView( DbbSqlEngine sql_engine ) {
        super( true );
        setOpaque( true );
        initEngine( sql_engine );
    }
    /**
     * Constructor without engine; call initEngine() afterwards.
     */
    public DbbView() {
        super( true );
        setOpaque( true );
    }

    /**
     * Sets the engine and builds the view.
     *
     * @param  sql_engine   DBSqlEngine used to process   'this''s SQL
     */
    public void initEngine ( DbbSqlEngine sql_engine ) {
        // A null engine is rejected before the view is built, because building and every query use
        // the engine.
        if( sql_engine == null )
            throw new IllegalArgumentException( "engine cannot be null" );
        sqlEngine_ = sql_engine;
        stdlog_.debug( "Before build view" );
        buildView();
    }


    public void removeGlassPaneMouseListener() {
        glassPane_.removeMouseListener( mouseListener_ );
    }


    /**
     * Creates the summary table in the centre of the view.
     */
	protected void buildGrid() {
          summaryTable_ = new DbbTable();
          add( summaryTable_.getScrollPanel(), BorderLayout.CENTER );
    }


    /**
     * Replaces the summary buttons with a tool bar of icon buttons
     * in the north panel.
     */
    public void buttonCustomizeDbbView() {
        JPanel summaryPanel = customiseButtons();
        // Component 0 of the message panel is the summary button panel, which buildView adds
        // first. Its buttons now live in the tool bar.
        dbbViewMessagePanel.remove( 0 );
        GridBagConstraints gb = new GridBagConstraints();
        gb.anchor = GridBagConstraints.LINE_START;
        northPanel_.add( summaryPanel, gb );
    }


    private JPanel customiseButtons() {
        // Text is kept on the buttons here, so createToolBarButton leaves their text and tool tips
        // unchanged.
        boolean showText = true;
        JPanel toolBar = new JPanel();
        toolBar.setLayout( new FlowLayout( FlowLayout.LEFT ) );
        Icon goIcon = ImageUtils.getIcon( "buttons/page_white_go.png" );
        toolBar.add( createToolBarButton( summaryButtons_.getQueryButton(), goIcon, showText ) );
        Icon stopIcon = ImageUtils.getIcon( "buttons/stop.png" );
        toolBar.add( createToolBarButton( summaryButtons_.getStopButton(), stopIcon, showText ) );
        toolBar.add( new JLabel( "  " ) );
        Icon clearIcon = ImageUtils.getIcon( "buttons/zoom_out.png" );
        toolBar.add( createToolBarButton( summaryButtons_.getClearButton(), clearIcon, showText ) );
        Vector<AbstractButton> extraButtons = summaryButtons_.getAdditionalButtonList();
        if ( extraButtons.size() > 0 ) {
            toolBar.add( new JLabel( "  " ) );
            for ( AbstractButton button : extraButtons ) {
                // Extra buttons keep the icon they already carry, which may be null.
                Icon icon = button.getIcon();
                toolBar.add( createToolBarButton( button, icon, showText ) );
            }
        }
        return toolBar;
    }


    /**
     * Restyles a button for the tool bar, with a border highlighted on rollover.
     */
    private AbstractButton createToolBarButton( Component component, Icon imageIcon, boolean showText ) {
        final Border defaultBorder = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
        // EtchedBorder is 2 pixels on each side, and with the inner 3-pixel padding the
        // highlighted border totals 5, the same as the default empty border. The button content
        // therefore does not move on rollover.
        final Border highlightedBorder = BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
        // The button is restyled and returned as the same object, so its action and existing
        // listeners stay attached. Adding it to a new container removes it from its old parent.
        final AbstractButton originalButton = ( AbstractButton )component;
        if ( !showText )
            originalButton.setToolTipText( originalButton.getText() );
        if ( !showText )
            originalButton.setText( "" );
        originalButton.setBorder( defaultBorder );
        originalButton.setRolloverEnabled( true );
        originalButton.setIcon( imageIcon );
        // Each call adds another rollover listener, so a button passed in twice swaps its border
        // from two listeners.
        originalButton.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseEntered( MouseEvent e ) {
                super.mouseEntered( e );
                originalButton.setBorder( highlightedBorder );
            }

            @Override
            public void mouseExited( MouseEvent e ) {
                super.mouseExited( e );
                originalButton.setBorder( defaultBorder );
            }
        } );
        return originalButton;
    }


    /**
     * Builds the layout of the view: table in the centre, menu bar and
     * containers around it, buttons and message field in the south.
     *
     * <B>Usage</B>  Design only
     */
    protected void buildView() {
        // The table must be in place before the side containers are built, because later setters
        // add rows to it and hide its columns.
        setLayout( new java.awt.BorderLayout   () );
        buildGrid();

        // ------- North: menu bar and north container
        javax.swing.JPanel north_container = new javax.swing.JPanel( true );
        north_container.setName("panelNorthContainer");
        north_container.setOpaque( true );
        north_container.setLayout( new java.awt.BorderLayout () );
        northPanel_ = new DbbViewContainer();
        northPanel_.setName("panelNorth");
        menubarPanel_ = new MenuBarPanel();
        north_container.add( menubarPanel_, BorderLayout.NORTH );
        north_container.add( northPanel_, BorderLayout.CENTER );
        add( north_container, BorderLayout.NORTH );

        // ------- South: buttons, south container and message field
        dbbViewMessagePanel = new javax.swing.JPanel( true );
        dbbViewMessagePanel.setName("panelSouthContainer");
        dbbViewMessagePanel.setOpaque( true );
        dbbViewMessagePanel.setLayout( new java.awt.BorderLayout   () );
        summaryButtons_ = new DbbButtonPanel();
        // The view listens for both SQL events and table events from the button panel; these reach
        // the sql... and tableSortAction handlers below.
        summaryButtons_.addListener( this );
        summaryButtons_.addTableListener( this );
        dbbViewMessagePanel.add( summaryButtons_,BorderLayout.NORTH );
        message_ = new javax.swing.JTextField();
        message_.setEditable( false );
        dbbViewMessagePanel.add( message_, BorderLayout.SOUTH );
        southPanel_ = new DbbViewContainer();
        southPanel_.setName("panelSouth");
        dbbViewMessagePanel.add( southPanel_, BorderLayout.CENTER );
        add( dbbViewMessagePanel, BorderLayout.SOUTH );

        // -------
        eastPanel_ = new DbbViewContainer();
        eastPanel_.setName("panelEast");
        add( eastPanel_, BorderLayout.EAST );

        // -------
        westPanel_ = new DbbViewContainer();
        westPanel_.setName("panelWest");
        add( westPanel_, BorderLayout.WEST );
    }


    /**
     * Adds the user JPanel to a specified position
     * The layout will be equivalent to a " GridBagLayout " with a
     * "BorderLayout" behavior
     *
     * @param  panel
     * @param  position Bordlayout position
     * @param  x  grid column, or negative for the next free row
     * @param  y  grid row, or negative for the next free row
     */
    protected void addJPanel ( javax.swing.JPanel panel, String position, int x, int y ) {
        if ( position == null || panel == null )
            return;
        else if ( position.toUpperCase().trim().charAt( 0 ) == 'N' )
            position = "NORTH";
        else if ( position.toUpperCase().trim().charAt( 0 ) == 'S' )
            position = "SOUTH";
        else if ( position.toUpperCase().trim().charAt( 0 ) == 'E' )
            position = "EAST";
        else if ( position.toUpperCase().trim().charAt( 0 ) == 'W' )
            position = "WEST";
        else
            return;

        DbbViewContainer destination = null;
        if ( position.equals( "NORTH" ) )
            destination = northPanel_;
        else if ( position.equals( "SOUTH" ) )
            destination = southPanel_;
        else if ( position.equals( "EAST" ) )
            destination = eastPanel_;
        else
            destination = westPanel_;

        // Each container keeps one GridBagConstraints across calls, so positions carry over.
        // Without coordinates, the panel goes to column 0 of the row after the last one used and
        // spans the remaining columns. A fresh container starts at gridy 0, so its first such
        // panel lands on row 1. After an explicit add at (2, 5), the next one without coordinates
        // lands on row 6.
        if ( x < 0 || y < 0 ) {
            //x position not specified, next available;
            destination.gbc.gridwidth = GridBagConstraints.REMAINDER ;
            destination.gbc.gridheight = 1;
            destination.gbc.gridx = 0;
            destination.gbc.gridy++;
        } else {
            // New position given
            destination.gbc.gridwidth  = 1;
            destination.gbc.gridheight = 1;
            destination.gbc.gridx = x;
            destination.gbc.gridy = y;
        }
        destination.gbc.anchor = GridBagConstraints.NORTHWEST;
        destination.gbc.fill   = GridBagConstraints.HORIZONTAL;
        destination.add( panel, destination.gbc );
    }


    /**
     * Returns the menu with the given name, creating it (and the menu bar) if needed.
     *
     * <B>Usage</B>  Run only
     */
    protected JMenu getMenu( String menuName ) {
        // Menus are matched by exact text, and the first match wins. The menu bar is created on
        // first use.
        int numMenus = 0;
        boolean found = false;
        JMenu m = null;
        // 1. If no menu bar is defined, create one
        if ( menubar_ == null ) {
            menubar_ = new JMenuBar();
            menubarPanel_.addMenuBar( menubar_ );
        }
        // 2. Look for an existing menu with that name
        numMenus = menubar_.getMenuCount();
        for ( int i = 0;i < numMenus;i++ ) {
            m = menubar_.getMenu( i );
            if ( m.getText().equals( menuName ) ) {
                found = true;
                break;
            }
        }
        // 3. Add a new one in the list
        if ( !found ) {
            m = new JMenu( menuName );
            menubar_.add( m );
        }
        return m;
    }


    /**
     *  Adds a button which opens a textual "report style" display of the current view.
     *
     * @param  frame        The calling frame.
     * @param  btnText      The button 's display  name.
     * @param  title        The report  title.
     * @param  heading      The  section of the summary <B>this</B> DbbView belongs to.
     *
     * <B>Usage</B>  Design only
     */
    public void addDisplayTextAction( JFrame frame, String btnText,
            String title, String heading ) {
        Action displayTextButtonAction = new DisplayTableAsTextAction(
                this, title, heading, frame );
        displayTextButton_ = new JButton();
        displayTextButton_.setAction( displayTextButtonAction );
        displayTextButton_.setText( btnText );
        displayTextButton_.setName( btnText );
        addSummaryButton( displayTextButton_ );
    }


    /**
     *  Adds a button which opens a textual "report style" display of the current view.
     *
     * @param  comp         The component containing this document
     * @param  btnText      The button 's display  name.
     * @param  title        The report  title.
     * @param  heading      The  section of the summary <B>this</B> DbbView belongs to.
     *
     * <B>Usage</B>  Design only
     */
    public void addDisplayTextAction( JComponent comp, String btnText,
            String title, String heading ) {
        Action displayTextButtonAction = new DisplayTableAsTextAction(
                this, title, heading, comp );
        displayTextButton_ = new JButton();
        displayTextButton_.setAction( displayTextButtonAction );
        displayTextButton_.setText( btnText );
        displayTextButton_.setName( btnText );
        addSummaryButton( displayTextButton_ );
    }


    public void setDisplayTextButtonName( String name ) {
        // Requires addDisplayTextAction to have created the button first. A null or empty name
        // throws IllegalArgumentException.
        if ( name != null && name.length() > 0 )
            displayTextButton_.setText( name );
        else
            throw new IllegalArgumentException( "Name must be freater than 0 in length" );
    }


    /**
     *  Returns the titles and data types of the selected and default
     *  columns, as alternating entries.
     *
     * <B>Usage</B>       Run Only
     * <B>Called By</B>   Used internally
     */
    protected java.util.Vector<Serializable> getColumnChunkClasses() {
        // Entries alternate between column title and data type: first the checked columns, then
        // the engine's default columns. If the engine throws, the warning is logged and only the
        // pairs collected so far are returned.
        java.util.Vector<Serializable> col_name_classes =
            new java.util.Vector<Serializable>();

            
        if ( columnsPanel_ != null ) {
            DbbSqlChunk[] columns = columnsPanel_.getActiveChunks();
            if ( columns != null )
                for( int i = 0; i < columns.length; i++ ) {
                    col_name_classes.addElement( columns[ i ].getColumnTitle() );
                    col_name_classes.addElement( columns[ i ].getDataType() );
                }
        }

		// Add the default columns' names and classes as well
        try {
            DbbSqlChunk [] def_chunks = sqlEngine_.getDefaultColumnsChunk();
            for ( int i = 0; i < def_chunks.length; i++ ) {
				col_name_classes.addElement( def_chunks[ i ].getColumnTitle());
				col_name_classes.addElement( def_chunks[ i ].getDataType() );
			}
        } catch ( Exception e ) {
            stdlog_.warn( "", e );
        }
		
        return col_name_classes;
    }


    /**
     *  Collects the SQL chunks of the where, columns, sort and group panels.
     *
     * @return   The query chunks
     *
     * <B>Usage</B>       Run Only
     * <B>Called By</B>   Used internally
     */
    protected DbbSqlQueryChunks getQueryChunks() {
        DbbSqlQueryChunks query_chunks = new DbbSqlQueryChunks();
        if ( wherePanel_ != null ) {
            query_chunks.appendRows( wherePanel_.getActiveChunks() );
            // Additional chunks of both the where and the columns panels are appended as row
            // conditions. Only the active chunks of the columns panel become selected columns.
            query_chunks.appendRows( wherePanel_.getAdditionalChunks() );
        }
        if ( columnsPanel_ != null ) {
            query_chunks.columns = columnsPanel_.getActiveChunks() ;
            query_chunks.appendRows( columnsPanel_.getAdditionalChunks() );
        }
        if ( sortPanel_ != null )
            query_chunks.sort = sortPanel_.getActiveChunks();
        if ( groupPanel_ != null )
            query_chunks.group = groupPanel_.getActiveChunks();

        return query_chunks;
    }


    /**
     *   Like getQueryChunks(), but takes the rows from the union where panel.
     *   This method should be used for union queries
     *
     * @return   The query chunks
     *
     * <B>Usage</B>       Run Only
     * <B>Called By</B>   Used internally
     */
    protected DbbSqlQueryChunks getUnionChunks() {
        DbbSqlQueryChunks query_chunks = new DbbSqlQueryChunks();
        // Same assembly as getQueryChunks, except that the row conditions come from the union
        // where panel. runQuery itself always uses getQueryChunks.
        if ( whereUnionPanel_ != null ) {
            query_chunks.appendRows( whereUnionPanel_.getActiveChunks() );
            query_chunks.appendRows( whereUnionPanel_.getAdditionalChunks() );
        }
        if ( columnsPanel_ != null ) {
            query_chunks.columns = columnsPanel_.getActiveChunks() ;
            query_chunks.appendRows( columnsPanel_.getAdditionalChunks() );
		}
        if ( sortPanel_ != null )
            query_chunks.sort = sortPanel_.getActiveChunks();
        if ( groupPanel_ != null )
            query_chunks.group = groupPanel_.getActiveChunks();

        return query_chunks;
    }


    public void updateDisplayedRowCount() {
        String msg = "Filtered rows: " + summaryTable_.getRows();
        setMessage( msg );
    }


    /**
     *  Re-sets message
     *
     * <B>Usage</B>  Run only
     */
    public void displayAbortedRows() {
        String msg = "Filtered rows: 0";
        setMessage( msg );
    }


    /**
     *  Returns the count of rows currently displayed
     *
     */
    public int getRows() {
        return summaryTable_.getRows();
    }


    /**
     *  Adds a default columns chunk
     *
     * @param  chunk
     *
     * <B>Usage</B>               Design only
     */
    public void addDefaultColumnsChunk ( DbbSqlChunk chunk )
    throws SQLException, 
	       RemoteException, 
		   MalformedURLException, 
		   NotBoundException {
        // The engine receives the chunk on every call. The local list keeps one copy per equal
        // chunk.
        sqlEngine_.addDefaultColumnsChunk( chunk );
        if ( !defaultChunks_.contains( chunk ) ) {
            defaultChunks_.addElement( chunk );
        }
    }


    /**
     *  Adds a default columns chunk, hiding its column if not visible
     *
     * @param  chunk
     *
     * <B>Usage</B>   Design only
     */
    public void addDefaultColumnsChunk ( DbbSqlChunk chunk, boolean visible )
    throws SQLException, 
	       RemoteException,
		   MalformedURLException, 
		   NotBoundException {
        addDefaultColumnsChunk( chunk );
        // The column is hidden by the chunk's label without quotes, which must match the summary
        // table's column name.
        if ( !visible )
            summaryTable_.hideColumn( chunk.getLabelWithoutQuotes() );
    }


    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void setColumnsPanel( DbbPanel panel, String position ) {
        setColumnsPanel( panel, position, true, -1, -1 );
    }


    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void setColumnsPanel( DbbPanel panel, String position, boolean visible ) {
        setColumnsPanel( panel, position, visible, -1, -1 );
    }


    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *  Unchecking a column also clears its sorting.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     * @param  x            Location in the grid
     * @param  y            Location in the grid
     *
     * <B>Usage</B>  Design only
     */
    public void setColumnsPanel ( DbbPanel panel, String position,
            boolean visible, int x, int y ) {
        if ( columnsPanel_ != null )
            removeJPanel( columnsPanel_, position );
        addJPanel( panel, position, x, y );
        columnsPanel_ = panel;

        columnsPanel_.setVisible( visible );


        DbbWidget[] selectWgts = columnsPanel_.getAllWidgets();
        
        for( int i = 0; i < selectWgts.length; i++ ) {

            try {
                final String selectCol = selectWgts[ i ].getSqlChunk().getColumn();
                final DbbSqlTable selectTbl = selectWgts[ i ].getSqlChunk().getTable();
                
                // Unchecking a column (value "0" or "false") resets every sort widget on the same
                // column and the same table object to "0" and fires its action. Check boxes of
                // type DbbCheckBoxNoLinkToSort leave sorting alone. The cast requires every widget
                // in the columns panel to fire its events from a DbbCheckBox.
                selectWgts[ i ].addListener( new DbbWidgetListener() {
                        public void dbbWidgetAction( DbbWidgetEvent ev ) {
                            DbbCheckBox cb = ( DbbCheckBox )ev.getSource();
                            String cbVal = cb.get();
                            boolean checkSort = true;
                            if ( cb instanceof DbbCheckBoxNoLinkToSort ) {
                                checkSort = false;
                            }
                            if ( checkSort && sortPanel_ != null &&
                                (  cbVal.equals( "0" ) || cbVal.equalsIgnoreCase( "false" ) ) ) {
                                DbbWidget[] sortWgts = sortPanel_.getAllWidgets();
                                for( int i = 0; i < sortWgts.length; i++ ) {
                                    try {
                                        String sortCol = sortWgts[ i ].getSqlChunk().getColumn();
                                        DbbSqlTable sortTbl = sortWgts[ i ].getSqlChunk().getTable();
                                        // Tables are compared by reference, so the column and sort
                                        // widgets must share the same DbbSqlTable instance to be
                                        // linked.
                                        if ( sortCol.equals( selectCol ) && sortTbl == selectTbl ) {
                                            sortWgts[ i ].set( "0" );
                                            sortWgts[ i ].fireDbbWidgetAction();
                                        }
                                    } catch ( DbbInvalidSqlOperatorType e ) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } );
            } catch ( DbbInvalidSqlOperatorType e ) {
                e.printStackTrace();
            }
        }
    }


    /**
     *  Removes the panel and hides it.
     *
     * @param  panel        Panel to remove
     * @param  position     Of the panel.
     *
     * <B>Usage</B>       Design and Run Code
     * <B>Called By</B>   Used internally by the panel setters
     */
    protected void removeJPanel ( JPanel panel, String position ) {
        // Positions are matched as in addJPanel. Since they are normalised to one of the four
        // names first, one of the branches below always sets the destination.
        if ( position == null || panel == null )
            return;
        else if ( position.toUpperCase().trim().charAt( 0 ) == 
				'N') {
            position = "NORTH";
        } else if ( position.toUpperCase().trim().charAt( 0 ) == 'S' )
            position = "SOUTH";
        else if ( position.toUpperCase().trim().charAt( 0 ) == 'E' )
            position = "EAST";
        else if ( position.toUpperCase().trim().charAt( 0 ) == 'W' )
            position = "WEST";
        else {
			return;
		}

        DbbViewContainer destination = null;
		
        if ( position.equals( "NORTH" ) )
            destination = northPanel_;
        else if ( position.equals( "SOUTH" ) )
            destination = southPanel_;
        else if ( position.equals( "EAST" ) )
            destination = eastPanel_;
        else if ( position.equals( "WEST" ) )
            destination = westPanel_;

        // The panel is hidden before it is detached, so it stays hidden if the same panel is added
        // again.
        panel.setVisible( false );
        destination.remove( panel );
    }

    
	public void setColumnsPanelFull ( DbbPanel panel, String position,
            boolean visible, int x, int y ) {

		columnsPanelFull_ = panel;
		setColumnsPanel( panel, position, visible, x, y );
				
	}		
    
    
    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void setWherePanel( DbbPanel panel, String position ) {
        setWherePanel( panel, position, true, -1, -1 );
        
    }


    public void setWherePanel( DbbPanel panel, String position, boolean visible ) {
        setWherePanel( panel, position, visible, -1, -1 );
        
    }


    public void setWherePanel( DbbPanel panel, String position,
            boolean visible, int x, int y ) {
        if ( wherePanel_ != null )
            removeJPanel( wherePanel_, position );
        addJPanel( panel, position, x, y );
        wherePanel_ = panel;
        wherePanel_.setVisible( visible );
    }


	public void setWherePanelFull ( DbbPanel panel, String position,
            boolean visible, int x, int y ) {
		rowsPanelFull_ = panel;
		setWherePanel( panel, position, visible );
	}

	
    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void setSortPanel( DbbPanel panel, String position ) {
        setSortPanel( panel, position, true, -1, -1 );
    }


    public void setSortPanelFull ( DbbPanel panel, String position,
            boolean visible, int x, int y ) {
		sortPanelFull_ = panel;	
		setSortPanel( panel, position, visible );	
	}

		
    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void setSortPanel( DbbPanel panel, String position, boolean visible ) {
        setSortPanel( panel, position, visible, -1, -1 );
    }


    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *  Sorting by a column also selects that column.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     * @param  x            Location in the grid
     * @param  y            Location in the grid
     *
     * <B>Usage</B>  Design only
     */
    public void setSortPanel( DbbPanel panel,
						      String position,
                              boolean visible,
							  int x, int y ) {
							  
        if ( sortPanel_ != null )
            removeJPanel( sortPanel_, position );
        addJPanel( panel, position, x, y );

        sortPanel_ = panel;
        sortPanel_.setVisible( visible );


        DbbWidget[] sortWgts = sortPanel_.getAllWidgets();
        for( int i = 0; i < sortWgts.length; i++ ) {
            try {
                final String sortCol = sortWgts[ i ].getSqlChunk().getColumn();
                final DbbSqlTable sortTbl = sortWgts[ i ].getSqlChunk().getTable();
                // Choosing any sort value other than "0" checks the matching column ("1") and
                // fires its action. The column listener ignores "1", and this listener ignores
                // "0", so the two listeners never call each other back in a loop.
                sortWgts[ i ].addListener( new DbbWidgetListener() {
                        public void dbbWidgetAction( DbbWidgetEvent ev ) {
                                // The exact class is compared, so subclasses of DbbArrowButton do
                                // not select their column.
                                if( ev.getSource().getClass() == DbbArrowButton.class ) {
                                    DbbArrowButton ab = (DbbArrowButton)ev.getSource();
                                    if( ( !ab.get().equals( "0" ) )  && columnsPanel_ != null ) {
                                        DbbWidget[] colWgts = columnsPanel_.getAllWidgets();
                                        for( int j = 0; j < colWgts.length; j++ ) {
                                            try {
                                                String selectCol = colWgts[ j ].getSqlChunk().getColumn();
                                                DbbSqlTable selectTbl = colWgts[ j ].getSqlChunk().getTable();
                                                if ( sortCol.equals( selectCol ) && sortTbl == selectTbl ) {
                                                    colWgts[ j ].set( "1" );
                                                    colWgts[ j ].fireDbbWidgetAction();
                                                }
                                            } catch ( DbbInvalidSqlOperatorType e ) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                        } } );
            } catch ( DbbInvalidSqlOperatorType e ) {
                e.printStackTrace();
            }

        }
    }


    public DbbPanel getSortPanel() {
        return sortPanel_;
    }

    
    public DbbPanel getColumnsPanel(){
    	return columnsPanel_;
    }

    
    public DbbPanel getWherePanel() {
        return wherePanel_;
    }
    
    
	public DbbPanel getRowsPanel() {
		return wherePanel_;
	}

    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void setGroupPanel( DbbPanel panel, String position ) {
        setGroupPanel( panel, position, true, -1, -1 );
    }


    /**
     *  Adds the panel to the display and enables it. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     * @param  x            Location in the grid
     * @param  y            Location in the grid
     *
     * <B>Usage</B>  Design only
     */
    public void setGroupPanel( DbbPanel panel, String position,
            boolean visible, int x, int y ) {
        // Unlike the other panel setters, a previous group panel is not removed. Only the latest
        // one supplies the group chunks.
        groupPanel_ = panel;
        addJPanel( panel, position, x, y );
        panel.setVisible( visible );
    }


    /**
     *  Adds the panel to the display. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void addPanel( DbbPanel panel, String position ) {
        addJPanel( panel, position, -1, -1 );
    }


    /**
     *  Adds the panel to the display. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  panel        Panel to add to the display
     * @param  position     Of the panel.
     * @param  x            Location in the grid
     * @param  y            Location in the grid
     *
     * <B>Usage</B>  Design only
     */
    public void addPanel( DbbPanel panel, String position,
            int x, int y ) {
        addJPanel( panel, position, x, y );
    }


    /**
     *  Adds the detail panel to the display. The available
     *                              positions are 'N','S','E' and 'W'.
     *
     * @param  detail_view  Panel to add to the display
     * @param  position     Of the panel.
     *
     * <B>Usage</B>  Design only
     */
    public void setDetailView( JPanel detail_view, String position ) {
        addJPanel( detail_view, position, -1, -1 );
        detail_ = detail_view;
    }


    /**
     *  Gets the detail view of the DbbView object
     *
     * @return   The detail view
     *
     * <B>Usage</B>  Design only
     */
    public JPanel getDetailView() {
        return detail_;
    }

    public void setMenuBar( JMenuBar menu_bar ) {
        menubar_ = menu_bar;
        menubarPanel_.addMenuBar( menubar_ );
    }


    /**
     *  Adds an item for the action to the named menu.
     *
     * <B>Usage</B>  Design only
     *
     * @param  menuName The name of the menu
     * @param  action   The action of the new item
     *
     */
    public JMenuItem addMenuItem( String menuName, Action action ) {
        JMenu m = getMenu( menuName );
        JMenuItem item = m.add( action );
        return item;
    }


    /**
     *  Adds a component to the named menu.
     *
     * <B>Usage</B>  Design only
     */
    public void addMenuComponent( String menuName, Component comp ) {
        JMenu m = getMenu( menuName );
        m.add( comp );
    }

	
    /**
     *  Adds a sub menu to the named menu.
     *
     * <B>Usage</B>  Design only
     */
    public javax.swing.JMenuItem addSubMenu( String menuName, JMenuItem subMenu ) {
        JMenu m = getMenu( menuName );
        JMenuItem mnItem = m.add( subMenu );
        return mnItem;
    }

	
    public void addSeparator( String menuName ) {
        JMenu menu = getMenu( menuName );
        menu.addSeparator();
    }


    /**
     *  Adds a button to the summary button panel.
     *
     * <B>Usage</B>  Design only
     */
    public void addSummaryButton( JButton new_button ) {
        summaryButtons_.addButton( new_button );
    }

    // ---------------------------------------------------------------------

    /**
     *  Hooks a listener on the frame's glass pane so the stop button
     *  can still be clicked while a query runs.
     *
     * <B>Usage</B>  Run Only
     */
    public void addNotify() {
        // Requires the top-level ancestor to be a JFrame whose glass pane is a JPanel. Otherwise
        // one of the casts throws ClassCastException.
        super.addNotify();
        frame_ = ( javax.swing.JFrame )getTopLevelAncestor();
        glassPane_ = ( javax.swing.JPanel )frame_.getGlassPane();

        // mouseListener_ refers only to the listener registered by the latest addNotify, and that
        // is the one removeGlassPaneMouseListener takes off.
        mouseListener_ = new PanelMouseListener();
        glassPane_.addMouseListener( mouseListener_ );
    }


    /**
     *  Marks whether a query is in progress.
     */
    public void setInProgress( boolean inProgress ) {
        inProgress_ = inProgress;
    }


    /**
     *  Shows or hides the glass pane, if any.
     *
     * <B>Usage</B>  Run Only
     */
    public void setGlassPaneVisible( boolean visible ) {
        if ( glassPane_ != null )
            glassPane_.setVisible( visible );
    }


    /**
     *  Hide the "count" button
     */
    public void hideCountButton() {
        summaryButtons_.hideCountButton();
    }


    /**
     *  Remove the "count" button
     */
    public void removeCountButton() {
        summaryButtons_.removeCountButton();
    }


    /**
     *  Hide the "stop" button
     */
    public void hideStopButton() {
        summaryButtons_.hideStopButton();
    }


    /**
     *  Hide the "reset" button
     */
    public void hideResetButton() {
        summaryButtons_.hideResetButton();
    }


    /**
     *  Hide the "reset" button
     */
    public void removeResetButton() {
        summaryButtons_.hideResetButton();
    }


    /**
     *  Hide the "sort" button
     */
    public void hideSortButton() {
        summaryButtons_.hideSortButton();
    }


    /**
     *  Remove the "sort" button
     */
    public void removeSortButton() {
        summaryButtons_.removeSortButton();
    }


    /**
     *  Hide the "query" button
     */
    public void hideQueryButton() {
        summaryButtons_.hideQueryButton();
    }


    public DbbButtonPanel getSummaryButtons() {
        return summaryButtons_;
    }

    public void setSummaryButtonLayout( LayoutManager layoutManager ) {
    	summaryButtons_.setLayout( layoutManager );
    }

    /**
     *  Shows a message in the status field
     *
     * @param  s  The message
     *
     * <B>Usage</B>  Run Only
     */
    public void setMessage( String s ) {
        message_.setText( s );
    }

    public String getMessage() {
        return message_.getText();
    }

    private boolean enableFlag_ = true;

    /**
     *  Returns whether the view is enabled
     */
    public boolean getEnabled() {
        return enableFlag_;
    }


    /**
     *  Enables or disables the view; while disabled the glass pane
     *  blocks the GUI.
     */
    public void setEnabled( boolean enable ) {
        // Disabling marks a query as in progress and shows the glass pane. The pane blocks the
        // GUI, but its listener still passes clicks on the stop button through.
        enableFlag_ = enable;
        setInProgress( !enable );
        setGlassPaneVisible( !enable );
        summaryButtons_.setEnabled( enable );
        
        // Focus moves to the glass pane so that it leaves the view's input fields while they are
        // blocked.
        if ( !enable && glassPane_ != null ) {
            glassPane_.requestFocusInWindow();
        }
    }

    public void lockGUI () {
    	stdlog_.debug( "locked gui" );
    	// Before addNotify there is no glass pane, and locking or releasing does nothing.
    	if ( glassPane_ == null )
    		return;
		glassPane_.setVisible( true );
        glassPane_.requestFocusInWindow();
        glassPane_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }
    
    public void releaseGUI () {
    	stdlog_.debug( "released gui" );
    	if ( glassPane_ == null )
    		return;
        glassPane_.setVisible( false );
        glassPane_.setCursor( Cursor.getDefaultCursor() );
    }

    /**
     *  Get the indexes of the currently selected rows
     *
     * <B>Usage</B>  Run Only
     */
    public int[] getSelectedRows() {
        return summaryTable_.getSelectedRows();
    }


    /** 
     *	Returns the summary table.<br>
     *
     * @return   The internal table object
     *
     * <B>Usage</B>  Run Only
     */
    public DbbTable getTable() {
        return summaryTable_;
    }


    // ---------------------------------------------------------------------

    /**
     * Returns the selected row of the table.<br>
     *
     * <B>Usage</B>  Run Only
     *
     * @return   the index of the selected row
     */
    public int getSelectedRow() {
        return summaryTable_.getSelectedRow();
    }


    /**
     * Sets the selected row of the table.<br>
     *
     * <B>Usage</B>  Run Only
     *
     * @param  row    index of the row to select
     */
    public void setSelectedRow( int row ) {
        summaryTable_.setSelectedRow( row );
    }


    /**
     * Returns the rows whose value in the given column equals the given value.
     *
     * @param   colValue   Entry which will be searched into colName
     * @param   colName    The column where to look for the value
     * @return  An array of the rows matching the pair entry/colName
     */
    public int[] getRowsFromColumnName( Object colValue, String colName ) {
        Vector<Integer> newVec = new Vector<Integer>();
        
        for ( int i = 0; i < getRows(); i++ ) {
            String obj = getValueAt( i, colName ).toString();
            // Values are compared by their string forms, so Integer 5 matches a cell holding "5".
            // A null cell or a null value throws NullPointerException. Without a match the result
            // is an empty array.
            if ( colValue.toString().equals( obj ) )
                newVec.addElement( new Integer( i ) );
        }
        
        //Converts into an int tab
        int[] rows = new int[ newVec.size() ];
        for ( int j = 0; j < rows.length; j++ )
            rows[ j ] = newVec.elementAt( j ).intValue();
        
        return rows;
    }


    /**
     * Deselects a row in the table.<br>
     *
     * <B>Usage</B>  Run Only
     *
     * @param  row The row to deselect
     */
    public void deselectRow( int row ) {
        summaryTable_.deselectRow( row );
    }


    /**
     * Select all the rows of the  table.<br>
     *
     * <B>Usage</B>  Run Only
     *
     */
    public void selectAllRows() {
        summaryTable_.selectAllRows();
    }


    /** 
     * Clears any selection made in the table.<br>
     *
     * <B>Usage</B>  Run Only
     *
     */
    public void clearSelection() {
        summaryTable_.clearSelection();
    }

    // ---------------------------------------------------------------------

    /**
     * Gets a value from the given row and column index.<br>
     *
     * <B>Usage</B>  Run Only
     *
     * @param   column index of the desired column
     * @return   The value at this column index
     */
    public Object getValueAt( int row,
            int column ) {
        return summaryTable_.getValueAt( row, column );
    }


    /**
     * Set a value in a table's row.<br>
     *
     * <B>Usage</B>  Run Only
     *
     * @param   columnName name of the desired column
     */
    public void setValueAt( java.lang.Object value,
            int row,
            String columnName ) {
        TableModel tableModel = getTable().getTableModel();
        int colId = summaryTable_.getColIndex( columnName );
        tableModel.setValueAt( value, row, colId );
    }
    
    /**
     * Set a value in several of the table's rows.<br>
     *
     * <B>Usage</B>  Run Only
     *
     * @param   columnName name of the desired column
     */
    public void setValueAt ( java.lang.Object value,
			                  int[] rowList,
                              String columnName ) {
        TableModel tableModel = getTable().getTableModel();
        int colId = summaryTable_.getColIndex( columnName );
        for( int j : rowList )
        	tableModel.setValueAt( value, j, colId );
    }


    // ---------------------------------------------------------------------

    /**
     * Gets a value from the given row in the named column.<br>
     *
     * <B>Usage</B>  Run Only
     *
     * @param   column_name name of the column
     * @return   The value at this column
     */
    public Object getValueAt( int row,
            String column_name ) {
        return summaryTable_.getValueAt( row, column_name );
    }


    /**
     * list of listener waiting for DbbEvent send by this
     */
    protected EventListenerList listenerList_ = new EventListenerList();
    protected DbbQueryTerminated queryTerminatedEvent_ = null;
    protected DbbSortTerminated querySortedEvent_ = null;


    /**
     *  Adds a sort listener to the DbbView object
     *
     * @param  l  listener to add to this object
     *
     */
    public void addSortTerminatedListener( DbbSortTerminatedListener l ) {
        listenerList_.add( DbbSortTerminatedListener.class, l );
    }


    /**
     *  Removes a sort listener from the DbbView 
     *
     * @param  l  Remove this listener from this object
     *
     */
    public void removeSortTerminatedListener( DbbSortTerminatedListener l ) {
        listenerList_.remove( DbbSortTerminatedListener.class, l );
    }


    /**
     *  Adds a query listener to the DbbView object
     *
     * @param  l  listener to add to this object
     *
     */
    public void addQueryTerminatedListener( DbbQueryTerminatedListener l ) {
        listenerList_.add( DbbQueryTerminatedListener.class, l );
    }


    /**
     *  Removes a query listener from the DbbView object
     *
     * @param  l  Detach this listener from this object
     *
     */
    public void removeQueryTerminatedListener( DbbQueryTerminatedListener l ) {
        listenerList_.remove( DbbQueryTerminatedListener.class, l );
    }


    // ---------------------------------------------------------------------

    /**
     *  Notifies the listeners that a query has terminated
     *
     * <B>Usage</B>  Run Only
     */
    public void fireQueryTerminatedAction() {
        // EventListenerList stores alternating class and listener entries. The loop steps back two
        // at a time from the last pair, so the most recently added listener is notified first. One
        // event object is created on first use and reused for every later notification.
        Object[] listeners = listenerList_.getListenerList();
        
        for ( int i = listeners.length -2 ; i >= 0; i -= 2 ) {
            if ( listeners[ i ] == DbbQueryTerminatedListener.class ) {
                if ( queryTerminatedEvent_ == null ) {
                    queryTerminatedEvent_ = new DbbQueryTerminated( this );
                }
                DbbQueryTerminatedListener l =
                    ( DbbQueryTerminatedListener )listeners[ i + 1 ];
                l.queryTerminatedAction( queryTerminatedEvent_ );
            }
        }
    }


    /**
     *  Notifies the listeners that a sort has terminated
     *
     * <B>Usage</B>  Run Only
     */
    public void fireQuerySortedAction() {
        // Same pair walk as fireQueryTerminatedAction. Only entries registered under
        // DbbSortTerminatedListener are called, and they share one reused event.
        Object[] listeners = listenerList_.getListenerList();
        
        for ( int i = listeners.length -2 ; i >= 0; i -= 2 ) {
            if ( listeners[ i ] == DbbSortTerminatedListener.class ) {
                if ( querySortedEvent_ == null ) {
                    querySortedEvent_ = new DbbSortTerminated( this );
                }
                DbbSortTerminatedListener l =
                    ( DbbSortTerminatedListener )listeners[ i + 1 ];
                l.sortTerminatedAction( querySortedEvent_ );
            }
        }
    }


    // ---------------------------------------------------------------------

    /**
     *  Adds a mouse listener to the summary table
     *
     * <B>Usage</B>  Run Only
     *
     * @param  mouseListener
     */
    public void addMouseListener( MouseAdapter mouseListener ) {
        JTable table = summaryTable_.getTable();
        table.addMouseListener( mouseListener );
    }


    /**
     *	Adds a listener to the selection model of the summary table
     *
     * <B>Usage</B>  Run Only
     */
    public void addListSelectionListener( ListSelectionListener listener ) {
        ListSelectionModel sel_model = summaryTable_.
                getTable().getSelectionModel();
        sel_model.addListSelectionListener( listener );
    }


    /**
     *	Removes a listener from the selection model of the summary table
     *
     * <B>Usage</B>  Run Only
     */
    public void removeListSelectionListener( ListSelectionListener listener ) {
        ListSelectionModel sel_model = summaryTable_.getTable().getSelectionModel();
        sel_model.removeListSelectionListener( listener );
    }


    // ---------------------------------------------------------------------

    /**
	 * Adds the rows of a query result to the table.<br>
	 *
     * <B>Usage</B>  Run Only
     * <B>Called By</B>   Used internally
     */
    public void addRows( DbbSqlQueryResult result ) {

        // Column types are set once per query, from the first non-null result. A null result
        // before that only refreshes the row count. Resetting columnClassesDefined_ makes the next
        // query set the types again.
        if( !columnClassesDefined_ )
            if ( result != null ) {
                result.updateColumnTypes( getColumnChunkClasses() );
				columnClassesDefined_ = true;
			} else {
				updateDisplayedRowCount();
				return;
			}
        
        summaryTable_.addRows( result );
        updateDisplayedRowCount();
    }


    /**
     *  Starts the sql query
     *
     * <B>Usage</B>  Run Only
     */
    public synchronized void sqlStartAction ( DbbQueryStarted event ) {
		// Verification uses the verifier shared by all views. If it fails, nothing is started and
		// no request is counted.
		boolean result = preConditionCheckFields();
		
        // The header state is reset even when verification fails and no query starts.
        summaryTable_.getHeaderRenderer().resetState();
        
        if ( result ) {
            // While an IO thread is still busy, no second thread is started. The request is only
            // counted, and the running thread repeats the query for it.
            if ( !isThreadCompleted() ) {
                //Increment counter for execution of the threads
                incrementCounter();
            } else {
                setEnabled( false );
                summaryTable_.clear();
                setMessage( "Searching..." );
                // Cleared so the first result of the new query sets the column types.
                columnClassesDefined_ = false;
                setEnabled( false );
                ioThread_ = new DBIOThread( this );
                // The counter must be 1 before start(): the thread's first pass decrements it, and
                // a value of 0 there ends the thread after exactly one run.
                counter_ = 1;
                ioThread_.start();
                setThreadCompleted( false );	
            }
		}
    }


    public synchronized void sqlStartActionExecSeq () {
        boolean result = preConditionCheckFields();
        if ( result ) {
            if ( !isThreadCompleted() ) {
                //Increment counter for execution of the threads
                incrementCounter();
            } else {
                ioThread_ = new DBIOThreadExecSeq( this );
                counter_ = 1;
                ioThread_.start();
                setThreadCompleted( false );	
            }
        }
    }


    public synchronized void sqlStartNoThreadAction () {
    	// The query runs on the caller's thread, which usually blocks the GUI until all rows are
    	// read. The terminated event fires in every case, even when the query throws.
    	summaryTable_.getHeaderRenderer().resetState();
        setEnabled( false );
        summaryTable_.clear();
        setMessage( "Searching..." );
        columnClassesDefined_ = false;
        setEnabled( false );
        try {
			DbbQuery qobj = runQuery();
            while ( qobj.hasMoreRows() ) {
                qobj.readRows();
				addRows( qobj.getResult() );
            	updateDisplayedRowCount();
            }
            setEnabled( true );
            updateDisplayedRowCount();
            getTable().rearrangeColumns();
			qobj.close();
        } catch ( Exception e ) {
			stdlog_.warn( "", e );
            queryFailed( e.getMessage() );
        } finally {
            fireQueryTerminatedAction();
        }
    }


    /**
     *  Re-starts (called) the sql query
     *
     * <B>Usage</B>  Run Only
     */
    public synchronized void sqlStartAction() {
        sqlStartAction( new DbbQueryStarted( "No source" ) );
    }

    
    protected boolean preConditionCheckFields() {
		return getVerifier().verify();
    }


    /**
     * Counts the rows the current query would return.<br>
     *
     * <B>Usage</B>  Run Only
     */
    public void sqlCountAction( DbbCountStarted ev ) {
        try {
            setMessage( "Counting rows..." );
            int row_number = sqlEngine_.execSqlCount( getQueryChunks() );
            setMessage( "Pre-counted " + row_number + " rows (including duplicates)" );
        } catch ( SQLException e ) {
			stdlog_.warn( "", e );
        } catch ( MalformedURLException e ) {
			stdlog_.warn( "", e );
        } catch ( NotBoundException e ) {
			stdlog_.warn( "", e );
        } catch ( RemoteException e ) {
			stdlog_.warn( "", e );
        }
    }


    /**
     *  Stops the sql query thread
     *
     * <B>Usage</B>  Run Only
     *
     */
    public void sqlStopAction( DbbQueryStopped ev ) {
        // Only flags the running thread. The rows already shown stay, and the message reports how
        // many there are.
        if ( ioThread_ != null )
            if ( !isThreadCompleted() )
                ioThread_.stopQueryThread();
        setEnabled( true );
        String msg = "Query aborted after " + summaryTable_.getRows() + " rows";
        setMessage( msg );
        stdlog_.debug( msg );
    }


    /**
     *  Resets the where, columns and sort panels
     *
     * <B>Usage</B>  Run Only
     *
     */
    public void sqlResetAction( DbbQueryReset ev ) {
        if ( wherePanel_ != null )
            wherePanel_.reset();
    	if ( whereUnionPanel_ != null ) 
            whereUnionPanel_.reset();
        sqlResetColSortAction( ev );
    }


    /**
     *  Resets the columns and sort panels
     *
     * <B>Usage</B>  Run Only
     *
     */
    public void sqlResetColSortAction( DbbQueryReset ev ) {
        if ( columnsPanel_ != null )
            columnsPanel_.reset();
        if ( sortPanel_ != null )
            sortPanel_.reset();
    }

    
    public void sqlResetRowsAction( DbbQueryReset ev ) {
        // Unlike sqlResetAction, this requires a where panel and throws IllegalArgumentException
        // without one.
        if ( wherePanel_ == null )
            throw new IllegalArgumentException( 
						MsgManager.errPrecondition( "The Rows Panel (Where panel) is null" ) );
        wherePanel_.reset();
    }

    public void sqlResetSortingAction ( DbbQueryReset ev ) {
        // Requires a sort panel and throws IllegalArgumentException without one.
        if( sortPanel_ == null )
            throw new IllegalArgumentException( 
						MsgManager.errPrecondition( "The Sorting Panel is null" ) );
        sortPanel_.reset();
    }


    /**
     * Sorts the table by the active chunks of the sort panel.
     */
    public void tableSortAction( DbbTableSortEvent event ) {
        String msg = "Sorting by ";
        DbbSqlChunk[] sort = null; 
         
        // 0. Check the preconditions
        if ( sortPanel_ == null )
            return;
         
        // 1. Get the rows to sort
        sort = sortPanel_.getActiveChunks();
                
        Vector<String> colIndexes = new Vector<String>();
        Vector<Boolean> criteria = new Vector<Boolean>();
        
        for ( int i = 0; i < sort.length; i++ ) {
			String label = sort[ i ].getLabelWithoutQuotes();
			DbbSqlOperator op = sort[ i ].getOperator();
			String op_val = null;
			
			if ( op != null  )
				op_val = op.get();
			else
				stdlog_.debug( "Operator is not set for chuck having label: " + label );
			
			Boolean val;

			// Only the exact operator value "descending" sorts descending. A missing operator or
			// any other value sorts ascending.
			if ( op_val != null && op_val.equals( "descending" ) )
				val = new Boolean( false );
			else
				val = new Boolean( true );

			colIndexes.addElement( label );
            msg = msg + label + ", ";
        
			criteria.addElement( val );
			stdlog_.debug( "Columns to sort: " + label + " " + op_val );
        }
                
        if ( colIndexes.size() > 0 ) {
            // Drops the trailing ", " separator: labels A and B give "Sorting by A, B...".
            msg = msg.substring(0, msg.length() - 2) + "...";
            setMessage( msg );
            stdlog_.debug( msg );
             
            summaryTable_.sort( colIndexes, criteria );
             
            msg = "Sorted " + summaryTable_.getRows() + " rows";
            setMessage( msg );
        } else {
			msg = "Nothing to sort.";
			setMessage( msg );
		}
        // Listeners are notified even when nothing was sorted. They are not notified when there is
        // no sort panel, because the method returns early.
        fireQuerySortedAction();
    }


    /**
     * Returns the summary table as text.<br>
     * <B>Usage</B>  Run Only
     */
    public String printTable() {
        return summaryTable_.printTable();
    }


    /**
     * Returns the table content as a [row][col] array.<br>
     * <B>Usage</B>  Run Only
     */
    public String[][] getArrayTable() {
        return summaryTable_.getArrayTable();
    }

	
	public void fireDbbQueryStartedAction () {
		summaryButtons_.fireDbbQueryStartedAction();
	}
	
	
    /**
     * Side container of the view. All panels placed on one side share the single gbc below, which
     * addJPanel updates on every add.
     */
    private static class DbbViewContainer extends JPanel {
        private static final long serialVersionUID = 1L;
        public java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();


        public DbbViewContainer() {
            super( true );
            setOpaque( true );
            setLayout( new java.awt.GridBagLayout() );
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gbc.anchor = java.awt.GridBagConstraints.NORTHWEST;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
        }


        public void add( java.awt.Component c, Object o ) {
            super.add( c, o );
        }

    } // -- End class definition

    /**
     * Holds the menu bar at the top of the view's north side.
     */
    private static class MenuBarPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        protected  java.awt.GridBagConstraints gbc_;

        /**
         *  Main Constructor
         *
         * <B>Usage</B>  Run Only
         *
         */
        public MenuBarPanel() {
            super( true );
            setOpaque( true );
            gbc_ = new java.awt.GridBagConstraints( );
            gbc_.insets = new java.awt.Insets( 0, 0, 0, 0 );
            gbc_.gridx = 0;
            gbc_.gridy = 0;
            gbc_.fill = GridBagConstraints.HORIZONTAL;
            gbc_.weightx = 10.0;
            gbc_.weighty = 0.1;
            gbc_.gridwidth = GridBagConstraints.REMAINDER;
            gbc_.gridheight = 1;
        }


        public void addMenuBar( JMenuBar mb ) {
            add( mb );
        }

    } // -- End class definition


    /**
     * Listens on the glass pane and forwards clicks on the stop button
     * while a query is in progress.
     */
    private class PanelMouseListener implements MouseListener {
		
        private JButton stopButton_;

    	
        public PanelMouseListener() {
            // The stop button is captured once. buttonCustomizeDbbView restyles that same button
            // object, so the reference stays valid.
            stopButton_ = summaryButtons_.getStopButton();	
		}
        	
        /**
         *  Returns whether the point lies on the stop button
         *
         * <B>Usage</B>  Run Only
         *
         */
        private boolean stopButtonClicked( Point p ) {
            Dimension butDimension = stopButton_.getSize();// Get the size of the button
            Point buttonCoords =   SwingUtilities.convertPoint( glassPane_, p, stopButton_ );
            // Bounds are inclusive, so a click exactly on the right or bottom edge (x equal to the
            // width) still counts as a hit.
            if ( (  buttonCoords.x >= 0 ) &&
                            ( buttonCoords.y >= 0 ) &&
                            ( buttonCoords.x <= butDimension.width ) &&
                            ( buttonCoords.y <= butDimension.height ) )
                return true;
            else
                return false;
        }


        /**
         *  Figures out if user has clicked the stop button
         *
         * <B>Usage</B>  Run Only
         *
         */
        private void consume( MouseEvent e ) {
            if ( inProgress_ && stopButtonClicked( e.getPoint() ) ) {
                // The glass pane is hidden before the click is forwarded, so the GUI is unblocked
                // even if the stop handling takes time.
                glassPane_.setVisible( false ); 
                stopButton_.doClick();                
            }
        }


        public void mouseClicked( MouseEvent e ) {
			consume( e );
		}


        public void mousePressed( MouseEvent e ) {
		}


        public void mouseReleased( MouseEvent e ) {
		}


        public void mouseEntered( MouseEvent e ) {
		}


        public void mouseExited( MouseEvent e ) {
		}
	} // -- End class definition


    private boolean isThreadCompleted_ = true;

	public  void setThreadCompleted ( boolean val ) {
        isThreadCompleted_ = val;
	}

    /**
     *  Shows the database error message in the user's window.
     *
     * <B>Usage</B>  Run Only
     *
     */
    protected void queryFailed ( String msg ) {
        stdlog_.error( "database query failed" );
        setEnabled( true );
       	setMessage( "Failed" );
        javax.swing.JOptionPane.showMessageDialog( 
			frame_, 
			"A Database error has occured.\n" +
             		    "Please inform your Database Administrator.\n\n" + msg,
                    "Database Error",
                    javax.swing.JOptionPane.ERROR_MESSAGE );
    }


    /**
     *  Gets the threadCompleted attribute of the DbbView object
     *
     * @return   The threadCompleted  value
     */
    public synchronized boolean isThreadCompleted() {
        return isThreadCompleted_;
    }



    protected void incrementCounter() {
        counter_++;
    }
	
    protected int decrementCounter() {
        return --counter_;
    }


    /**
     * Thread running the query and adding the rows to the table as they arrive.
     * Runs again while further query requests are pending.
     */
    protected class DBIOThread extends Thread {
		
        protected DbbView view_;


        protected final class ErrorMsg implements Runnable {

            private String msg;

            public ErrorMsg( String msg ) {
                this.msg = msg;
            }

            public void run() {
                try {
                    view_.queryFailed( msg );
                } catch ( Exception e ) {
                    stdlog_.warn( "", e );
                    Thread.interrupted();
                }
            }
        }


        protected boolean breakQueryThreadFlag_ = false;


        public DBIOThread( DbbView view1 ) {
            view_ = view1;
            // Slightly lower the priority
            setPriority( getPriority() - 1 );
        }


        public synchronized void stopQuery() {
            breakQueryThreadFlag_ = true;
        }


        public synchronized void stopQueryThread() {
            breakQueryThreadFlag_ = true;
        }


        public void run() {
            for ( ;; ) {
                boolean ok = false;
                String msg ="";
                try {
                    summaryTable_.clear();
                    columnClassesDefined_ = false;
                    
                    long start_time = System.currentTimeMillis();

                    DbbQuery qobj = runQuery();                    
                    while ( qobj.hasMoreRows() ) {
                        // The stop flag is checked only between chunks, so a stop takes effect
                        // after the current readRows() returns.
                        if ( breakQueryThreadFlag_ ) {
                            //close the result set cursor
                            stdlog_.debug( "Query stopped, close the result set cursor" );
                            break;
                        }
                        qobj.readRows();
                        // invokeAndWait blocks this thread until the event thread has added the
                        // rows. getResult() inside the runnable therefore still returns the chunk
                        // just read, and the next readRows() cannot replace it first.
                        SwingUtilities.invokeAndWait( new Runnable () {
                        	public void run () {
                                try {
									view_.addRows( qobj.getResult() );
                                	view_.updateDisplayedRowCount();
                                	view_.getTable().rearrangeColumns();
                                } catch ( Exception e ) {
                                    stdlog_.warn( "", e );
                                    Thread.interrupted();
                                }
                            }
                        } );
                    }
                    // Enable back the GUI
                    SwingUtilities.invokeAndWait( new Runnable () {
                    		
                    	public void run () {
                        	try {
                            	view_.setEnabled( true );
                        		view_.updateDisplayedRowCount();
                        	} catch ( Exception e ) {
                            	stdlog_.warn( "", e );
                    			Thread.interrupted();
                    		} finally {
                            	view_.fireQueryTerminatedAction();
                        	}
                        }
                   	});

                    //Displays the time elapsed during the execution of the query
                    if ( stdlog_.isDebugEnabled() ) {
                        long end_time = System.currentTimeMillis();
                        long diff_time = end_time - start_time;

                        // The elapsed milliseconds are formatted as a Date with a
                        // minutes:seconds.millis pattern. Hours are not printed, and minutes are
                        // padded to three digits.
                        SimpleDateFormat format = new SimpleDateFormat( "mmm:ss.SSS" );
                        stdlog_.debug( "Query execution time: " + format.format( new java.util.Date( diff_time ) ) );
                    }
					qobj.close();
					
					ok = true;
                
                } catch ( java.sql.SQLException e ) {
					msg = e.getMessage();
                    stdlog_.error( "Fatal SQLException in Dbase IO Thread", e );
                } catch ( InterruptedException ie ) {
					msg = ie.getMessage();
                    stdlog_.error( "Fatal InterruptedException in Dbase IO Thread", ie );
                } catch ( java.rmi.RemoteException e ) {
					msg = e.getMessage();
                    stdlog_.error( "Fatal RemoteException in Dbase IO Thread", e );
                } catch ( Exception ite ) {
					msg = ite.getMessage();
                    stdlog_.error( "Fatal Exception in Dbase IO Thread", ite );
                }
                
                // On failure the error dialog is shown on the event thread, and queryFailed()
                // re-enables the view. Exceptions from the hand-off itself are dropped, and the
                // counter is decremented either way.
                if ( !ok )
                    try {
						SwingUtilities.invokeAndWait( new ErrorMsg( msg ) );
                    } catch ( java.lang.reflect.InvocationTargetException e ) {
                    } catch ( InterruptedException e ) {
                	}
					                    
                // The counter is decremented under the view's lock, the same lock the synchronized
                // start methods and isThreadCompleted() take, so a start request cannot slip in
                // between the decrement and the completion flag. A non-zero result means start
                // requests arrived while this pass ran: the loop runs the query again with the
                // panels' current chunks. Example: one start sets the counter to 1, and two more
                // during the run raise it to 3. The passes then end at 2, 1 and 0, so the query
                // runs three times, and only after the third pass is the thread marked completed.
                synchronized ( view_ ) {
                    stdlog_.debug( "Counter " + view_.counter_ );
                    if ( decrementCounter() != 0 )
                        continue;
                    view_.setThreadCompleted( true );
                }
                return;
            }

        }

    } // -- End class definition


    /**
     * Thread running the query and filling the table once all rows are read.
     */
    protected class DBIOThreadExecSeq extends DBIOThread {
    	
        public DBIOThreadExecSeq( DbbView view1 ) {
            super( view1 );
        }


        public void run() {
            for ( ;; ) {
                boolean ok = false;
                String msg = "";
                try {
                     // Disabling the view and showing the search message go through the event
                     // thread and wait. The view is therefore locked before the query starts.
                     SwingUtilities.invokeAndWait( new Runnable() {
                        
                    	public void run() {
                            view_.setEnabled( false );
                            setMessage( "Searching..." );
                       }
                   	});
                    
                    long start_time = System.currentTimeMillis();
                    
                  	// ------ Query execution phase ---
                    DbbQuery qobj = runQuery();
                    // Every chunk is buffered and handed to the table in one event-thread task, so
                    // the table is only cleared and refilled once all rows are read.
                    final Vector<DbbSqlQueryResult> rows = new Vector<DbbSqlQueryResult>();
                    
                    while ( qobj.hasMoreRows() ) {
                        if ( breakQueryThreadFlag_ ) {
                            // close the result set cursor
                            stdlog_.debug( "Query stopped, close the result set cursor" );
                            break;
                        }
                        qobj.readRows();
                        
                        // buffer the results to fill the table at once
                        rows.add( qobj.getResult() );
                    }
                    // ------ ---
                    
                    if ( !breakQueryThreadFlag_ ) {
                        // invokeLater does not wait. The task captures the final list, which the
                        // thread no longer changes after this point.
                        SwingUtilities.invokeLater( new Runnable () {
                        	public void run () {
                                    try {
										summaryTable_.getHeaderRenderer().resetState();
                                    	summaryTable_.clear();
			                            columnClassesDefined_ = false;

                                        for ( DbbSqlQueryResult row : rows )
                                            view_.addRows( row );
                                        
                                        view_.updateDisplayedRowCount();
                                        view_.getTable().rearrangeColumns();
                                        // Enable back the GUI
		                            	view_.setEnabled( true );
                                    } catch ( Exception e ) {
                                        stdlog_.warn( "", e );
                                        Thread.interrupted();
                                    } finally {
			                            view_.fireQueryTerminatedAction();
                            	    }
                                }
                        } );
                    }
                       
                    //Displays the time elapsed during the execution of the query
                    if ( stdlog_.isDebugEnabled() ) {
                        long end_time = System.currentTimeMillis();
                        long diff_time = end_time - start_time;

                        SimpleDateFormat format = new SimpleDateFormat( "mmm:ss.SSS" );
                        stdlog_.debug( "Query execution time: " + format.format( new java.util.Date( diff_time ) ) );
                    }

					qobj.close();
					ok = true;
                } catch ( java.sql.SQLException e ) {
					msg = e.getMessage();
                    stdlog_.error( "Fatal SQLException in Dbase IO Thread", e );
                } catch ( InterruptedException ie ) {
					msg = ie.getMessage();
                    stdlog_.error( "Fatal InterruptedException in Dbase IO Thread", ie );
                } catch ( java.rmi.RemoteException e ) {
					msg = e.getMessage();
                    stdlog_.error( "Fatal RemoteException in Dbase IO Thread", e );
                } catch ( Exception ite ) {
					msg = ite.getMessage();
                    stdlog_.error( "Fatal Exception in Dbase IO Thread", ite );
                }
                
                if ( !ok )
                    try {
						SwingUtilities.invokeAndWait( new ErrorMsg( msg ) );
                    } catch ( java.lang.reflect.InvocationTargetException e ) {
                    } catch ( InterruptedException e ) {
                	}
					
                synchronized ( view_ ) {
                    stdlog_.debug( "Counter " + view_.counter_ );
                    if ( decrementCounter() != 0 )
                        continue;
                    view_.setThreadCompleted( true );
                }
                
                return;
            }

        }

    } // -- End class definition


    /**
     *  Starts the query built from the panels' chunks
     *
     * <B>Usage</B>  Run Only
     *
     */
    protected DbbQuery runQuery() throws RemoteException, 
										 SQLException, 
                                      	 MalformedURLException, 
										 NotBoundException {
        // The chunks are read from the panels at call time, so each repeated pass of the IO thread
        // uses the current criteria.
        return sqlEngine_.startQuery( getQueryChunks() );
    }


    /**
     *  Sets the verifier shared by all views
     *
     * <B>Usage</B>  Design only
     */
    public void setVerifier( DbbVerifier verifier_ ) {
        this.verifier_ = verifier_;
    }


    public static DbbVerifier getVerifier() {
        return verifier_;
    }


    /**
     *  Hides a column of the summary table
     *
     * <B>Usage</B>  Run Only
     *
     * @param  columnName  string name of the table column to hide
     */
    public void hideColumn( String columnName ) {
        getTable().hideColumn( columnName );
    }
    
    public DbbPanel getColumnsPanelSubset(ArrayList<String> selectedColumns){
		
		if (selectedColumns == null)
			throw new IllegalArgumentException(MsgManager.errPrecondition("selectedColumns attribute is null"));

    	DbbPanel result = null;
    	// Requires setColumnsPanelFull to have been called. The full panel's widget instances
    	// themselves are reset and added to the new panel, not copies of them.
    	DbbWidget [] columns = columnsPanelFull_.getAllWidgets();
    	
    	//.... create new instance
    	result = new DbbPanel(columnsPanel_.getTitled().getTitle(), columnsPanel_.getColNumber());
    	
    	//... select the right DbbWidgets
    	for (int i=0;i< selectedColumns.size();i++){
    		String lookingFor = selectedColumns.get(i);
    		boolean found = false;
  
    		int j=0;
    		// Each requested name must exactly match the label text of a widget. A name without a
    		// match ends the scan with ArrayIndexOutOfBoundsException.
    		while( !found ) {
    			if (j < columns.length ) {
    				String currentName = columns[j].getLabel().getText();
    				if (lookingFor.equals(currentName)){
    					found = true;
    					columns[j].reset();
    					result.addWidget(columns[j]); 
    				}
    			}
    			else
    				throw new ArrayIndexOutOfBoundsException("Cannot find the proper DbbWidget!!!");
    			j++;
    		}    		
    	}
    	
    	// The widget labelled RUN_ID is always appended after the requested columns.
    	for( int k=0; k < columns.length; k++ )
    		if( columns[ k ].getLabel().getText().equals( "RUN_ID" ) )
    			result.addWidget( columns[ k ] );
    	
    	result.setVisible(columnsPanelFull_.isVisible());
    	return result;
    }
    
    public DbbPanel getRowsPanelSubset(ArrayList<String> selectedRows){
		
		// This null check runs only when assertions are enabled. Otherwise a null list fails at
		// size() with NullPointerException.
		assert selectedRows != null : new IllegalArgumentException( 
										MsgManager.errPrecondition( 
											"selectedRows attribute is null" ) );
    	DbbPanel result = null;
    	// Requires setWherePanelFull to have been called. Matched widgets are reset and moved into
    	// the new panel, and an unknown name throws ArrayIndexOutOfBoundsException.
    	DbbWidget [] rows = rowsPanelFull_.getAllWidgets();

    	result = new DbbPanel(wherePanel_.getTitled().getTitle(), wherePanel_.getColNumber());
    	
    	for (int i=0;i< selectedRows.size();i++){

    		String lookingFor = selectedRows.get(i);
    		boolean found = false;
    		
    		int j=0;
    		while(!found){
    			if (j < rows.length ) {
    				String currentName = rows[j].getLabel().getText();
    				if (lookingFor.equals(currentName)){
    					found = true;
    					rows[j].reset();
    					result.addWidget(rows[j]);
    				}
    			}
    			else
    				throw new ArrayIndexOutOfBoundsException("Cannot find the proper DbbWidget!!!");
    			j++;
    		}    		
    	}

    	result.setVisible(rowsPanelFull_.isVisible());
    	return result;
    }
    
    public DbbPanel getSortPanelSubset(ArrayList<String> selectedSorting){
		
		// Checked only when assertions are enabled. Requires setSortPanelFull to have been called,
		// and names are matched as in the other subset methods.
		assert selectedSorting != null :  new IllegalArgumentException(
											MsgManager.errPrecondition("selectedRows attribute is null"));
    	DbbPanel result = null;
    	DbbWidget [] rows = sortPanelFull_.getAllWidgets();

    	result = new DbbPanel(sortPanel_.getTitled().getTitle(), sortPanel_.getColNumber());
    	
    	for (int i=0;i< selectedSorting.size();i++){

    		String lookingFor = selectedSorting.get(i);
    		boolean found = false;
    		
    		int j=0;
    		while(!found){
    			if (j < rows.length ) {
    				String currentName = rows[j].getLabel().getText();
    				if (lookingFor.equals(currentName)){
    					found = true;
    					rows[j].reset();
    					result.addWidget(rows[j]);
    				}
    			}
    			else
    				throw new ArrayIndexOutOfBoundsException("Cannot find the proper DbbWidget!!!");
    			j++;
    		}    		
    	}

    	result.setVisible(sortPanelFull_.isVisible());
    	return result;
    }
    
	public DbbButtonPanel getSummaryButtons_() {
		return summaryButtons_;
	}

	public JPanel getDbbViewMessagePanel() {
		return dbbViewMessagePanel;
	}


	public JScrollPane getScrollPanel () {
		JScrollPane scrollPane = summaryTable_.getScrollPanel();
		scrollPane.setName( "scrollSummary" );
        return scrollPane;    	
	}


	public boolean isStartQueryOnEnter() {
		return isStartQueryOnEnter;
	}


	public void setStartQueryOnEnter(boolean isStartQueryOnEnter) {
		this.isStartQueryOnEnter = isStartQueryOnEnter;
	}


	public DbbPanel getColumnsPanelFull() {
		return columnsPanelFull_;
	}


	public DbbPanel getRowsPanelFull() {
		return rowsPanelFull_;
	}


	public DbbPanel getSortPanelFull() {
		return sortPanelFull_;
	}


	public DbbSqlEngine getSqlEngine() {
		return sqlEngine_;
	}


	public void setSqlEngine(DbbSqlEngine sqlEngine) {
		this.sqlEngine_ = sqlEngine;
	}       
  
    
} // -- End class definition
