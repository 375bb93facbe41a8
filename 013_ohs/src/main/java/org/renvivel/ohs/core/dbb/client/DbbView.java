package org.renvivel.ohs.core.dbb.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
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
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * DbbView is a JPanel that displays a visual interface for connecting and
 * displaying various panels and GUI elements.
 * The interface has various predefined regions, i.e east, west, north, south
 * where panels can be assigned.
 * It also provides 2 visual components by default
 * * a DbbTable
 * * A set of buttons (see DbbButtonPanel)
 */

public class DbbView extends JPanel
        implements DbbSqlListener, DbbTableListener  {
    /**
     * CVS id
     */

    public  final static
        String      cvsID_               =
        "$Id: DbbView.java,v 1.22 2005/11/29 16:24:56 devuser Exp $";

    //! Thread that executes the DB processes
    private DBIOThread     ioThread_;

    /**
     * log4j logger
     */
    private static Logger    stdlog_              =
            Logger.getLogger( DbbView.class );

    //! verifier for verification
    private static DbbVerifier verifier_      = new DbbVerifier();

    /**
     * needed to put the right column (with the right type) in the ResultSet
     */
    protected boolean columnClassesDefined_  = false;

    /**
     * used to get the DbbSqlChunks (visible and active) to execute the query
     * and to get the correct column with the correct type
     */
    protected DbbPanel      columnsPanel_;
    private DbbPanel        columnsPanelFull_;
    /**
     * used to specify the "where conditions" on the query
     */
    protected DbbPanel      wherePanel_;
    /**
     * used to hold Rows panel with all DbbWidgets if Rows panel is visible
     */
    private DbbPanel      rowsPanelFull_;
    /**
     * used to specify the "where conditions" on the union query
     */
    protected DbbPanel      whereUnionPanel_;

    /**
     * used to specify the "sort conditions" on the query
     */
    protected DbbPanel      sortPanel_;
    private DbbPanel        sortPanelFull_;

    /**
     * used to specify the "group conditions" on the query
     */
    protected DbbPanel      groupPanel_;

    /**
     * The displayed data
     */
    protected DbbTable     summaryTable_;

    /**
     * A set of summary buttons to allow the user to organise the interface
     */
    protected DbbButtonPanel     summaryButtons_;

    /**
     * A one line text field used to print information messages
     */
    protected JTextField     message_;

    /**
     * used to keep the default column chunks added to this view
     */
    protected Vector       defaultChunks_      = new Vector();

    /**
     * The default View will be set if the method setDetailView is called
     */
    protected JPanel detail_ = null;

    //! A menu bar
    protected JMenuBar menubar_ = null;

    /**
     * A Panel containing only the menu bar
     */
    protected MenuBarPanel menubarPanel_ = null;

    //! The sql 2 engine connected to this view.
    protected DbbSqlEngine sqlEngine_;

    //! The north panel buffers all items added on the north of the view.
    protected DbbViewContainer northPanel_;
    //! The south panel buffers all items added on the south of the view.
    protected DbbViewContainer southPanel_;
    //! The east panel buffers all items added on the java view east coordinate.
    protected DbbViewContainer eastPanel_;
    //! The west panel buffers all items added on the java view west coordinate.
    protected DbbViewContainer westPanel_;

    //! The button that initiates the sending to a display text
    protected JButton displayTextButton_;

    //! The report header title for the display of the table as text.
    protected String displayTextReportTitle_ = "";
    //! The heading name for the display of the table as text.
    protected String displayTextHeadingName_ = "";

    //! Parent Jframe object
    protected JFrame frame_;

    //! Glass pane used as a mask
    protected JPanel glassPane_;

    /**
     * If an query is being executed, the flag is set to true
     * Used to determine if the left mouse button click on the glass pane is
     * relevant or not;
     */
    private boolean inProgress_ = false;

    //! Flag and object to handle the left mouse button click on the glass pane
    private PanelMouseListener mouseListener_ = null;

    /**
     * Number of query requests handled by the running IO thread
     */
    protected int counter_ = 0;

    private boolean isStartQueryOnEnter = false;

    private ArrayList mandatoryColumnWidgets = new ArrayList();

    private ArrayList mandatoryRowWidgets = new ArrayList();

    private ArrayList mandatorySortWidgets = new ArrayList();

    //! Flag to enable or disable the interface of view object
    private boolean enableFlag_ = true;

    /**
     * listenerList_ stores all DbbQueryTerminatedListener
     * When all rows have been read, all objects listening
     * this View will be warned
     */
    protected EventListenerList listenerList_  = new EventListenerList();

    /**
     * queryTerminatedEvent_ is an object DbbQueryTerminated
     * the default object. This object is created when it is
     * necessary, i.e fireQueryTerminatedAction
     */
    protected DbbQueryTerminated queryTerminatedEvent_  = null;

    /**
     * querySortedEvent_ is an object DbbSortTerminated
     * the default object. This object is created when it is
     * necessary, i.e fireQuerySortedAction
     */
    protected DbbSortTerminated querySortedEvent_  = null;

    private boolean isThreadCompleted_  = true;

    /**
     * Obligatory default constructor
     */
    public DbbView(DbbSqlEngine sqlEngine) {
        // buildView runs inside the constructor, so a subclass override of buildGrid or buildView
        // runs before the subclass's own fields are initialised.
        super( true );
        setOpaque( true );
        sqlEngine_ = sqlEngine;
        stdlog_.debug("Before build view");
        buildView();
    }

    public void removeGlassPaneMouseListener() {
        glassPane_.removeMouseListener(mouseListener_);
    }

    /**
     * Maybe the user want to build his or her grid, so
     * by default a DbbTable is built.
     */
    protected void buildGrid() {
        // An override must set summaryTable_; the row counter and the table methods use it without
        // a null check.
        summaryTable_ = new DbbTable();
        add(summaryTable_.getScrollPanel(), BorderLayout.CENTER);
    }

    /**
     * buildView prepares the local containers that hold the various components.
     */
    protected void buildView() {
        setLayout(new BorderLayout());
        buildGrid();
        // N,S,E,W will hold the containers for the JPanels
        // Add the north component
        JPanel north_container = new JPanel(true);
        north_container.setOpaque(true);
        north_container.setLayout(new BorderLayout());
        northPanel_ = new DbbViewContainer();

        menubarPanel_ = new MenuBarPanel();
        north_container.add(menubarPanel_, BorderLayout.NORTH);
        north_container.add(northPanel_, BorderLayout.CENTER);
        add(north_container, BorderLayout.NORTH);
        // Add the south component
        JPanel south_container = new JPanel(true);
        south_container.setOpaque(true);
        south_container.setLayout(new BorderLayout());
        summaryButtons_ = new DbbButtonPanel();
        summaryButtons_.addListener(this);
        summaryButtons_.addTableListener(this);
        south_container.add(summaryButtons_, BorderLayout.NORTH);
        message_ = new JTextField();
        message_.setEditable(false);
        south_container.add(message_, BorderLayout.SOUTH );
        southPanel_ = new DbbViewContainer();
        south_container.add(southPanel_, BorderLayout.CENTER);
        add(south_container, BorderLayout.SOUTH);
        // Build east and west components
        eastPanel_ = new DbbViewContainer();
        add(eastPanel_, BorderLayout.EAST);
        westPanel_ = new DbbViewContainer();
        add(westPanel_, BorderLayout.WEST);
    }

    /**
     * addJPanel
     * @param panel JPanel
     * @param position String
     * @param x int
     * @param y int
     */
    protected void addJPanel(JPanel panel, String position, int x, int y) {
        if ( position == null || panel == null ) return;
        // insertion mode
        // true = append, false = insert in a precise location
        boolean mode;

        // A negative x or y selects append mode. Both coordinates must be zero or more to place
        // the panel in a fixed cell.
        if ( x < 0 || y < 0 ) {
            mode = true;
        } else {
            mode = false;
        }

        DbbViewContainer destination;

        // Only the first letter after trimming counts, so "north", "N" and " n" all pick the north
        // container. An empty or blank string throws StringIndexOutOfBoundsException, and an
        // unknown letter adds nothing.
        String str = position.toUpperCase( ).trim( );
        char   p   = str.charAt( 0 );

        switch ( p ) {
        case 'N':
            destination = northPanel_;
            break;
        case 'S':
            destination = southPanel_;
            break;
        case 'W':
            destination = westPanel_;
            break;
        case 'E':
            destination = eastPanel_;
            break;
        default:
            return;
        }

        // Sets the gridx, gridy, used for reconstruction
        // Forces the appendation of the component !
        if ( mode ) {
            destination.gbc.gridwidth = GridBagConstraints.REMAINDER;
            destination.gbc.gridheight = 1;
            destination.gbc.gridx    = 0;
            destination.gbc.gridy++;
        } else {
            destination.gbc.gridwidth = 1;
            destination.gbc.gridheight = 1;
            destination.gbc.gridx    = x;
            destination.gbc.gridy    = y;
        }

        // Attempt to add this component
        destination.gbc.anchor = GridBagConstraints.NORTHWEST;
        destination.gbc.fill = GridBagConstraints.HORIZONTAL;
        destination.add(panel, destination.gbc);
    }

    /**
     * returns a menu with the given menuName
     * @param menuName String
     * @return JMenu
     */
    protected JMenu getMenu(String menuName) {
        // Creates the menu bar on first use. Menus are matched by exact text, the first match
        // wins, and a new menu is appended at the right end.
        int numMenus = 0;
        boolean found = false;
        JMenu m = null;
        if(menubar_ == null) {
            menubar_ = new JMenuBar();
            menubarPanel_.addMenuBar(menubar_);
        }

        for ( numMenus = 0;numMenus < menubar_.getMenuCount();numMenus++ ) {
            m = menubar_.getMenu(numMenus);
            if ( m.getText().equals(menuName) ) {
                found = true;
                break;
            }
        }

        if (!found) {
            m = new JMenu(menuName);
            menubar_.add(m);
        }

        return m;
    }

    public void addDisplayTextAction(JFrame frame, String btnText, String title, String heading) {
        Action displayTextButtonAction =
                new DisplayTableAsTextAction(this, title, heading, frame);
        displayTextButton_ = new JButton();
        displayTextButton_.setAction(displayTextButtonAction);
        displayTextButton_.setText(btnText);
        addSummaryButton(displayTextButton_);
    }

    public void addDisplayTextAction(JComponent comp, String btnText, String title, String heading) {
        Action displayTextButtonAction =
                new DisplayTableAsTextAction(this, title, heading, comp);
        displayTextButton_ = new JButton();
        displayTextButton_.setAction(displayTextButtonAction);
        displayTextButton_.setText(btnText);
        addSummaryButton(displayTextButton_);
    }

    public void setDisplayTextButtonName(String name) {
        // addDisplayTextAction must run first; displayTextButton_ is null until then.
        if ( name == null || name.length() <= 0) {
            throw new IllegalArgumentException("Name must be freater than 0 in length");
        }
        displayTextButton_.setText(name);
    }
    /**
     * Returns the array list of columns
     */
    protected Vector getColumnChunkClasses() {
        Vector col_name_classes = new Vector();

        if ( columnsPanel_ != null ) {
            DbbSqlChunk[] columns = columnsPanel_.getActiveChunks( );

            if ( columns != null ) {
                for (int i = 0; i < columns.length; i++) {
                    col_name_classes.addElement(columns[i].getColumnTitle());
                    col_name_classes.addElement(columns[i].getDataType());
                }
            }
        }

        try {
            // getDefaultColumnsChunk returns the default columns of the
            // tables involved in the DBB service in use
            DbbSqlChunk[] def_chunks = sqlEngine_.getDefaultColumnsChunk( );

            for (int i = 0; i < def_chunks.length; i++) {
                col_name_classes.addElement(def_chunks[i].getColumnTitle());
                col_name_classes.addElement(def_chunks[i].getDataType());
            }
            return col_name_classes;
        } catch(Exception e) {
            stdlog_.warn("", e);
        }
        return col_name_classes;
    }

    /**
     * Row conditions come from the where panel first. The additional chunks of the columns panel
     * are then appended as row conditions, not as columns. A panel that is not set contributes
     * nothing.
     */
    protected DbbSqlQueryChunks getQueryChunks() {
        DbbSqlQueryChunks query_chunks = new DbbSqlQueryChunks();

        if ( wherePanel_ != null ) {
            query_chunks.appendRows( wherePanel_.getActiveChunks( ) );

            // get the additional DbbSqlChunks contained in the independent ListBox
            query_chunks.appendRows(wherePanel_.getAdditionalChunks());
        }
        if ( columnsPanel_ != null ) {
            query_chunks.columns = columnsPanel_.getActiveChunks( );

            // get the additional DbbSqlChunks contained in the independent ListBox
            query_chunks.appendRows(columnsPanel_.getAdditionalChunks());
        }
        if ( sortPanel_ != null ) {
            query_chunks.sort = sortPanel_.getActiveChunks();
        }
        if (groupPanel_ != null) {
            query_chunks.group = groupPanel_.getActiveChunks( );
        }
        return query_chunks;
    }

    /**
     * Same as getQueryChunks, except that the row conditions come from whereUnionPanel_.
     */
    protected DbbSqlQueryChunks getUnionChunks() {
        DbbSqlQueryChunks query_chunks = new DbbSqlQueryChunks();

        if ( whereUnionPanel_ != null ) {
            query_chunks.appendRows( whereUnionPanel_.getActiveChunks( ) );

            // get the additional DbbSqlChunks contained in the independent ListBox
            query_chunks.appendRows(whereUnionPanel_.getAdditionalChunks());
        }
        if ( columnsPanel_ != null ) {
            query_chunks.columns = columnsPanel_.getActiveChunks( );
            // get the additional DbbSqlChunks contained in the independent ListBox
            query_chunks.appendRows(columnsPanel_.getAdditionalChunks());
        }
        if ( sortPanel_ != null ) {
            query_chunks.sort = sortPanel_.getActiveChunks();
        }
        if (groupPanel_ != null) {
            query_chunks.group = groupPanel_.getActiveChunks( );
        }

        return query_chunks;
    }

    /**
     * Update display row counter. The display message will be in
     * this form "Rows: #ROWS where #ROWS is the number of table rows.
     */
    public void updateDisplayedRowCount() {
        String msg = "Rows: " + summaryTable_.getRows();
        setMessage(msg);
    }

    /**
     * return the current number of rows in the displayed result.
     */
    public int getRows() {
        return summaryTable_.getRows();
    }

    /**
     * Add a public DbbSqlChunk for a specific table.
     */
    public void addDefaultColumnsChunk(DbbSqlChunk chunk)
            throws SQLException, RemoteException, MalformedURLException,
            NotBoundException {
        // The engine receives the chunk on every call, while the local vector skips duplicates by
        // equals. If the engine throws, the chunk is not recorded here.
        sqlEngine_.addDefaultColumnsChunk(chunk);
        if (!defaultChunks_.contains(chunk)) {
            defaultChunks_.addElement(chunk);
        }
    }

    /**
     * Add a public DbbSqlChunk for a specific table with specific visible flag.
     * If the table column is visible is set to false, it does not appear
     * in the resultset but one can add the column in the columnsPanel in
     * order to use it in the "Where Conditions" panel
     */
    public void addDefaultColumnsChunk(DbbSqlChunk chunk, boolean visible)
            throws SQLException, RemoteException, MalformedURLException,
            NotBoundException {
        addDefaultColumnsChunk(chunk);
        // for setting column hiding and visibility
        if (!visible) {
            // Hidden by its label without quotes, which must match the table column name.
            summaryTable_.hideColumn(chunk.getLabelWithoutQuotes());
        }
    }

    /**
     * setColumnsPanel adds the DbbPanel columnsPanel_
     * columnsPanel_ is used to get the DbbSqlChunks (visible and active) to
     * execute the query
     * and to get the correct column with the correct type (needed to put the
     * right column (with the right type) in the ResultSet
     */
    public void setColumnsPanel(DbbPanel panel, String position) {
        setColumnsPanel(panel, position, true, -1, -1);
    }

    public void setColumnsPanel(DbbPanel panel, String position, boolean visible) {
        setColumnsPanel(panel, position, visible, -1, -1);
    }

    public void setColumnsPanel(DbbPanel panel, String position, boolean visible, int x, int y) {
        // The previous panel is removed from the container named by the new position. If it was
        // added under another position, it is only hidden and stays where it was.
        if ( columnsPanel_ != null ) removeJPanel( columnsPanel_, position );
        addJPanel( panel, position, x, y );
        columnsPanel_ = panel;
        columnsPanel_.setVisible(visible);

        // Each column widget gets a listener. Unchecking it ("0" or "false") clears and fires
        // every sort widget on the same column of the same table, so no sort remains on an
        // unselected column. The source is cast to DbbCheckBox, so every widget in this panel must
        // be one.
        DbbWidget[] selectWgts = columnsPanel_.getAllWidgets();
        for (int i = 0; i < selectWgts.length; i++) {
            try {
                final  String   selectCol = selectWgts[i].getSqlChunk().getColumn();
                final  DbbSqlTable selectTbl = selectWgts[i].getSqlChunk().getTable();
                selectWgts[i].addListener(new DbbWidgetListener() {
                    public void dbbWidgetAction(DbbWidgetEvent ev) {
                        DbbCheckBox cb = (DbbCheckBox)ev.getSource();
                        String cbVal = cb.get();
                        if (cbVal.equals("0") || cbVal.equalsIgnoreCase("false")) {
                            // sortPanel_ is read when the event fires, so a sort panel set after
                            // this one is still covered.
                            if (sortPanel_ != null) {
                                DbbWidget[] sortWgts = sortPanel_.getAllWidgets();
                                for (int j = 0; j < sortWgts.length; j++) {
                                    try {
                                        String sortCol = sortWgts[j].getSqlChunk().getColumn();
                                        DbbSqlTable sortTbl = sortWgts[j].getSqlChunk().getTable();
                                        // Tables are compared by identity, so both panels must
                                        // share the same DbbSqlTable objects.
                                        if (sortCol.equals(selectCol) && sortTbl == selectTbl) {
                                            sortWgts[j].set("0");
                                            sortWgts[j].fireDbbWidgetAction();
                                        }
                                    } catch (DbbInvalidSqlOperatorType e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (DbbInvalidSqlOperatorType e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * removeJPanel removes the DbbPanel
     */
    protected void removeJPanel(JPanel panel, String position) {
        if ( position == null || panel == null ) return;
        DbbViewContainer destination;

        String str = position.toUpperCase( ).trim( );
        char   p   = str.charAt( 0 );

        switch ( p ) {
        case 'N':
            destination = northPanel_;
            break;
        case 'S':
            destination = southPanel_;
            break;
        case 'W':
            destination = westPanel_;
            break;
        case 'E':
            destination = eastPanel_;
            break;
        default:
            return;
        }
        // A panel that this container does not hold is only hidden; the remove call leaves the
        // container unchanged.
        panel.setVisible(false);
        destination.remove(panel);
    }

    public void setColumnsPanelFull(DbbPanel panel, String position, boolean visible, int x, int y ) {
         columnsPanelFull_ = panel;
        setColumnsPanel(panel, position, visible, x, y );
    }
    /**
     * setWherePanel adds the DbbPanel wherePanel_
     * wherePanel_ is used to get the DbbSqlChunks (visible and active) to
     * execute the query
     */
    public void setWherePanel(DbbPanel panel, String position) {
        setWherePanel(panel, position, true, -1, -1);
    }

    public void setWherePanel(DbbPanel panel, String position, boolean visible) {
        setWherePanel(panel, position, visible, -1, -1);
    }

    public void setWherePanel(DbbPanel panel, String position, boolean visible, int x, int y) {
        if ( wherePanel_ != null ) removeJPanel( wherePanel_, position );
        addJPanel( panel, position, x, y );
        wherePanel_ = panel;
        wherePanel_.setVisible(visible);
    }

    /**
     *
     * @param panel DbbPanel
     * @param position String
     * @param visible boolean
     * @param x int
     * @param y int
     */
    public void setWherePanelFull(DbbPanel panel, String position, boolean visible, int x, int y) {
        rowsPanelFull_ = panel;
        setWherePanel(panel, position, visible);
    }

    /**
     * setSortPanel adds the DbbPanel sortPanel_
     * sortPanel_ is used to get the DbbSqlChunks (visible and active) to
     * execute the query
     */
    public void setSortPanel(DbbPanel panel, String position) {
        setSortPanel(panel, position, true, -1, -1);
    }

    /**
     *
     * @param panel DbbPanel
     * @param position String
     * @param visible boolean
     * @param x int
     * @param y int
     */
    public void setSortPanelFull(DbbPanel panel, String position, boolean visible, int x, int y) {
        sortPanelFull_ = panel;
        setSortPanel(panel, position, visible);
    }

    public void setSortPanel(DbbPanel panel, String position, boolean visible) {
        setSortPanel(panel, position, visible, -1, -1);
    }

    public void setSortPanel(DbbPanel panel, String position, boolean visible, int x, int y) {
        if ( sortPanel_ != null ) removeJPanel( sortPanel_, position );
        addJPanel( panel, position, x, y );
        sortPanel_ = panel;
        sortPanel_.setVisible(visible);

        // This is the reverse rule: choosing a sort direction (any value but "0") checks and fires
        // the matching column widget. Setting a column to "1" never triggers the uncheck rule in
        // setColumnsPanel, and clearing a sort to "0" never triggers this one. The two listeners
        // therefore do not call each other in a loop.
        DbbWidget[] sortWgts = sortPanel_.getAllWidgets();
        for (int i = 0; i < sortWgts.length; i++) {
            try {
                final  String   sortCol = sortWgts[i].getSqlChunk().getColumn();
                final  DbbSqlTable sortTbl = sortWgts[i].getSqlChunk().getTable();
                sortWgts[i].addListener(new DbbWidgetListener() {
                    public void dbbWidgetAction(DbbWidgetEvent ev) {
                        // Exact class match, so events from subclasses of DbbArrowButton or from
                        // other widget types are ignored.
                        if (ev.getSource().getClass() == DbbArrowButton.class) {
                            DbbArrowButton ab = (DbbArrowButton)ev.getSource();
                            if (!ab.get().equals("0")) {
                                if (columnsPanel_ != null) {
                                    DbbWidget[] colWgts = columnsPanel_.getAllWidgets();
                                    for (int j = 0; j < colWgts.length; j++) {
                                        try {
                                            String selectCol = colWgts[j].getSqlChunk().getColumn();
                                            DbbSqlTable selectTbl = colWgts[j].getSqlChunk().getTable();
                                            if (sortCol.equals(selectCol) && sortTbl == selectTbl) {
                                                colWgts[j].set("1");
                                                colWgts[j].fireDbbWidgetAction();
                                            }
                                        } catch (DbbInvalidSqlOperatorType e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (DbbInvalidSqlOperatorType e) {
                e.printStackTrace();
            }
        }

    }


    public DbbPanel getSortPanel( ) { return sortPanel_; }

    public DbbPanel getColumnsPanel( ) { return columnsPanel_; }

    public DbbPanel getWherePanel( ) { return wherePanel_; }

    /**
     * Returns the same panel as getWherePanel.
     */
    public DbbPanel getRowsPanel( ) { return wherePanel_; }

    /**
     * setGroupPanel adds the DbbPanel groupPanel_
     * groupPanel_ is used to get the DbbSqlChunks (visible and active) to
     * execute the query
     */
    public void setGroupPanel(DbbPanel panel, String position) {
        setGroupPanel(panel, position, true, -1, -1);
    }

    /**
     * Unlike the other panel setters, this does not remove a previous group panel.
     */
    public void setGroupPanel(DbbPanel panel, String position, boolean visible, int x, int y) {
        groupPanel_ = panel;
        addJPanel( panel, position, x, y );
        panel.setVisible(visible);
    }

    /**
     * The user will add its own panel or container
     * @param panel DbbPanel
     * @param position String
     */
    public void addPanel(DbbPanel panel, String position) {
        addJPanel( panel, position, -1, -1 );
    }

    /**
     * The user will add its own panel or container
     * @param panel DbbPanel
     * @param position String
     * @param x int
     * @param y int
     */
    public void addPanel(DbbPanel panel, String position, int x, int y) {
        addJPanel( panel, position, x, y );
    }

    /**
     * The user can choose his own detail view (error message)
     */
    public void setDetailView( JPanel detail_view, String position) {
        addJPanel(detail_view, position, -1, -1);
        detail_ = detail_view;
    }

    /**
    * Get the user's detail view defined by setDetailView
    */
    public JPanel getDetailView() {
        return detail_;
    }

    /**
     * setMenuBar() allows the developer to add their own menubar to the view
     * @param menu_bar JMenuBar
     */
    public void setMenuBar(JMenuBar menu_bar) {
        // The bar is added to menubarPanel_ without removing one added earlier.
        menubar_ = menu_bar;
        menubarPanel_.addMenuBar(menubar_);
    }

    /**
     * The developer can add his menuItem to the menu bar
     * Call prototype
     * addMenuItem("File", new TestAction());
     * @param action Action
     */
    public JMenuItem addMenuItem(String menuName, Action action) {
        JMenu m = getMenu(menuName);
        JMenuItem item = m.add(action);
        return item;
    }

    /**
     * The developer can add a component to a menu of the menu bar
     */
    public void addMenuComponent(String menuName, Component comp) {
        JMenu m = getMenu(menuName);
        m.add(comp);
    }

    /**
     * The user can add a new menu item to the menulist
     * call prototype addSubMenu("File", new JMenuItem("Exit"));
     * return the registered menuItem
     * @param subMenu JMenuItem
     */
    public JMenuItem addSubMenu(String menuName, JMenuItem subMenu) {
        JMenu m = getMenu( menuName );
        JMenuItem mnItem = m.add(subMenu);
        return mnItem;
    }

    /**
     * The developer can add a separator line to a menu
     * @param menuName String
     */
    public void addSeparator(String menuName) {
        JMenu menu;
        menu = getMenu( menuName );
        menu.addSeparator();
    }

    /**
     * The user can add a new button to the summary panel
     *
     * @param new_button JButton
     */
    public void addSummaryButton(JButton new_button) {
        summaryButtons_.addButton(new_button);
    }

    /**
     * addNotify()
     */
    public void addNotify() {
        super.addNotify();
        frame_ = (JFrame)getTopLevelAncestor();
        glassPane_ = (JPanel)frame_.getGlassPane();
        //Used for handling mouse clicks on the glass pane
        mouseListener_ = new PanelMouseListener();
        glassPane_.addMouseListener(mouseListener_);
    }

    /**
     * Sets whether a query is in progress
     *
     * @param inProgress boolean
     */

    public void setInProgress(boolean inProgress) {
        inProgress_ = inProgress;
    }

    public void setGlassPaneVisible(boolean visible) {
        // the glass pane is the frame's, had once the view is shown (addNotify)
        if (glassPane_ != null)
            glassPane_.setVisible(visible);
    }

    /**
     * Hide the count button
     */
    public void hideCountButton() {
        summaryButtons_.hideCountButton( );
    }

    /**
     * hideStopButton()
     */
    public void hideStopButton( ) {
        summaryButtons_.hideStopButton( );
    }

    /**
     * hideResetButton()
     */
    public void hideResetButton( ) {
        summaryButtons_.hideResetButton( );
    }

    /**
     * hideSortButton()
     */
    public void hideSortButton() {
        summaryButtons_.hideSortButton( );
    }

    /**
     * hideQueryButton()
     */
    public void hideQueryButton() {
        summaryButtons_.hideQueryButton( );
    }

    /**
     * getSummaryButtons()
     */
    public DbbButtonPanel getSummaryButtons() {
        return summaryButtons_;
    }

    /**
     * setMessage() sets the message into the One Line Text field of the
     * view.
     */
    public void setMessage(String s) {
        message_.setText(s);
    }

    /**
     * Returns the message displayed in the one line text field in the view.
     */
    public String getMessage() {
        return message_.getText();
    }

    /**
     * Return the enabled flag
     */
    public boolean getEnabled( ) {
        return enableFlag_;
    }

    /**
     * Change interface enabling:
     * the glass pane is shown and the buttons are disabled when enable is
     * false, and the reverse when it is true
     */
    public void setEnabled(boolean enable) {
        enableFlag_ = enable;
        setInProgress(!enable);
        setGlassPaneVisible(!enable);
        summaryButtons_.setEnabled( enable );
        if (!enable && glassPane_ != null) {
            // set the focus on the glass pane to disable keyboard events
            glassPane_.requestFocus();
        }
    }

    /**
     * getSelectedRows()
     */
    public int[] getSelectedRows( ) {
        return summaryTable_.getSelectedRows( );
    }
    /**
     * getTable()
     */
    public DbbTable getTable() {
        return summaryTable_;
    }

    /**
     * Moves the summary buttons (query, stop, clear) out of the south
     * panel into a tool bar in the north panel.
     */
    public void buttonCustomizeDbbView() {
        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolBar.add(summaryButtons_.getQueryButton());
        toolBar.add(summaryButtons_.getStopButton());
        toolBar.add(summaryButtons_.getClearButton());
        GridBagConstraints gb = new GridBagConstraints();
        gb.anchor = GridBagConstraints.LINE_START;
        northPanel_.add(toolBar, gb);
    }

    /**
     * Returns the rows whose value in the given column equals the given
     * value, compared by their string forms.
     */
    public int[] getRowsFromColumnName(Object colValue, String colName) {
        Vector rowList = new Vector();
        for (int i = 0; i < getRows(); i++) {
            if (colValue.toString().equals(getValueAt(i, colName).toString()))
                rowList.addElement(new Integer(i));
        }
        int[] rows = new int[rowList.size()];
        for (int j = 0; j < rows.length; j++)
            rows[j] = ((Integer) rowList.elementAt(j)).intValue();
        return rows;
    }

    /**
     * Returns the sql engine connected to this view.
     */
    public DbbSqlEngine getSqlEngine() {
        return sqlEngine_;
    }

    /**
     * getSelectedRow()
     */
    public int getSelectedRow() {
        return summaryTable_.getSelectedRow();
    }

    /**
     * setSelectedRow() select a row in the table
     */
    public void setSelectedRow(int row) {
        summaryTable_.setSelectedRow(row);
    }

    /*
     * Remove a row selection
     */
    public void deselectRow(int row) {
        summaryTable_.deselectRow(row);
    }

    /**
     * selectAllRows() select all rows in the table
     */
    public void selectAllRows() {
        summaryTable_.selectAllRows();
    }

    /**
     * clearSelection(() Unselect all selected rows in the table
     */
    public void clearSelection() {
        summaryTable_.clearSelection();
    }

    /**
     * getValueAt() return a Object on the specified vector element
     * @param row int
     * @param column int
     */
    public Object getValueAt( int row, int column ) {
        return summaryTable_.getValueAt( row, column );
    }

    /**
     * getValueAt() return a Object on the specified vector element
     * @param row int
     * @param column_name String
     * @return Object
     */
    public Object getValueAt( int row, String column_name ) {
        return summaryTable_.getValueAt( row, column_name );
    }

    /**
     * Sets the value of the named column in each of the given rows.
     */
    public void setValueAt( Object value, int[] rowList, String columnName ) {
        TableModel tableModel = summaryTable_.getTableModel();
        int colId = summaryTable_.getColIndex( columnName );
        for ( int row : rowList )
            tableModel.setValueAt( value, row, colId );
    }

    /**
     * addSortTerminatedListener()
     * @param l DbbSortTerminatedListener
     */
    public void addSortTerminatedListener( DbbSortTerminatedListener l ) {
        listenerList_.add(DbbSortTerminatedListener.class, l);
    }

    /**
     * removeSortTerminatedListener()
     * @param l DbbSortTerminatedListener
     */
    public void removeSortTerminatedListener( DbbSortTerminatedListener l ) {
        listenerList_.remove(DbbSortTerminatedListener.class, l);
    }

    /**
     * addQueryTerminatedListener()
     * @param l DbbQueryTerminatedListener
     */
    public void addQueryTerminatedListener( DbbQueryTerminatedListener l ) {
        listenerList_.add(DbbQueryTerminatedListener.class, l);
    }

    /**
     * removeQueryTerminatedListener()
     * @param l DbbQueryTerminatedListener
     */
    public void removeQueryTerminatedListener( DbbQueryTerminatedListener l ) {
        listenerList_.remove(DbbQueryTerminatedListener.class, l);
    }

    /**
     * fireQueryTerminatedAction()
     */
    public void fireQueryTerminatedAction() {
        Object[] listeners = listenerList_.getListenerList();
        // Process the listeners last to first
        for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if ( listeners[i] == DbbQueryTerminatedListener.class ) {
                if (queryTerminatedEvent_ == null) {
                    queryTerminatedEvent_ = new DbbQueryTerminated(this);
                }
                DbbQueryTerminatedListener l = (DbbQueryTerminatedListener)listeners[i + 1];
                l.queryTerminatedAction(queryTerminatedEvent_);
            }
        }
    }

    /**
     * fireQuerySortedAction()
     */
    public void fireQuerySortedAction() {
        // Uses the same pair layout and lazily shared event object as fireQueryTerminatedAction.
        Object[] listeners = listenerList_.getListenerList();
        // Process the listeners last to first
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DbbSortTerminatedListener.class) {
                if (querySortedEvent_ == null) {
                    querySortedEvent_ = new DbbSortTerminated(this);
                }
                DbbSortTerminatedListener l = (DbbSortTerminatedListener)listeners[i + 1];
                l.sortTerminatedAction(querySortedEvent_);
            }
        }
    }

    /**
     * addListSelectionListener(ListSelectionListener listener) adds the ListSelectionListener
     * listener to the ListSelectionModel attached to the summaryTable_
     * @param listener ListSelectionListener
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        ListSelectionModel sel_model = summaryTable_.getTable().getSelectionModel();
        sel_model.addListSelectionListener(listener);
    }

    /**
     * removeListSelectionListener(ListSelectionListener listener) removes the ListSelectionListener
     * listener from the ListSelectionModel attached to the summaryTable_
     * @param listener ListSelectionListener
     */
    public void removeListSelectionListener(ListSelectionListener listener) {
        ListSelectionModel sel_model = summaryTable_.getTable().getSelectionModel();
        sel_model.removeListSelectionListener(listener);
    }

    /**
     * addRows()
     */
    public void addRows(DbbSqlQueryResult result) {
        /**
         * If we have new columns (a new query or sort or pre-count, the class
         * needs re-calculting for proper colomn rendering)
         */
        if (!columnClassesDefined_) {
            // A null result is ignored only while the types are undefined, and the row count is
            // still refreshed. Once the types are set, a null result goes on to the table.
            if ( result == null ) {
                // This is because of a pre-count, so we ignore this result
                // set (no rows).
                updateDisplayedRowCount();
                return;
            }
            /**
             * getColumnChunkClasses return a vector which contains the columns
             * with their name and type
             * Columns with different classes must be displayed differently by
             * the final view, so this information is stored in DbbSqlQueryResult
             */
            result.updateColumnTypes(getColumnChunkClasses());
            columnClassesDefined_ = true;
        }
        summaryTable_.addRows( result );
        updateDisplayedRowCount();
    }

    /**
     * The count or query SQL is fired from the DbbButtonPanel thread in
     * charge of the SQL queries.
     */
    public synchronized void sqlStartAction() {
        sqlStartAction( new DbbQueryStarted( "No source" ) );
    }

    public synchronized void sqlStartAction( final DbbQueryStarted event ) {
        // If verification fails, nothing else happens apart from the header reset below: no thread
        // is started and no message is shown.
        boolean result = preConditionCheckFields();
        summaryTable_.getHeaderRenderer().resetState();
        if ( result ) {
            /**
             * Have a look if a query is executing, if yes, increment the counter
             */

            if (!isThreadCompleted()) {
                incrementCounter();
                return;
            }
            setEnabled( false );
            summaryTable_.clear( );
            setMessage( "Searching..." );
            // Forces the first result batch to recompute the column types in addRows.
            columnClassesDefined_ = false;
            setEnabled( false );

            ioThread_ = new DBIOThread( this );
            // One pass for this request; the thread decrements this after each pass.
            counter_ = 1;
            ioThread_.start();
            // This runs after start(), but the thread's final check needs this view's lock, which
            // is held here. So the thread cannot mark itself completed before this line.
            setThreadCompleted(false);
        }
    }

    protected boolean preConditionCheckFields() {
        return getVerifier().verify();
    }

    /**
     * sqlCountAction()
     */
    public void sqlCountAction( final DbbCountStarted event ) {
        // Runs the count on the calling thread. Errors are only logged and leave "Counting
        // rows..." displayed.
        try {
            setMessage( "Counting rows...");
            int row_number = sqlEngine_.execSqlCount(getQueryChunks());
            setMessage( "Pre-counted " + row_number + " rows (including duplicates)"
                    );
        } catch ( SQLException e ) {
            stdlog_.warn("", e);
        } catch ( MalformedURLException eURL ) {
            stdlog_.warn("", eURL);
        } catch ( NotBoundException eNB ) {
            stdlog_.warn("", eNB);
        } catch ( RemoteException e ) {
            stdlog_.warn("", e);
        }
    }

    /**
     * sqlStopAction()
     */
    public void sqlStopAction( final DbbQueryStopped event )
    {
        // if stop requested
        if ( ioThread_ != null )
        {
            if (!isThreadCompleted())
            {
                ioThread_.stopQueryThread();
            }
        }

        setEnabled( true );
        String msg = "Query aborted after " + summaryTable_.getRows( ) +
                " rows";
        setMessage( msg );
        stdlog_.debug(msg);
        }


    /**
     * sqlResetAction()
     */
    public void sqlResetAction( final DbbQueryReset event )
    {
        // The where panels are reset before sqlResetColSortAction checks its panels. They are
        // therefore already reset if it throws for a missing columns or sort panel.
        if ( wherePanel_ != null ) wherePanel_.reset();
        if ( whereUnionPanel_ != null ) whereUnionPanel_.reset();
        sqlResetColSortAction( event );
    }

    /**
     * sqlResetColSortAction resets columnsPanel_ and sortPanel_
     *
     * @param event DbbQueryReset
     */
    public void sqlResetColSortAction(final DbbQueryReset event)
    {
        // Both panels are checked before either is reset, so a missing sort panel leaves the
        // columns panel untouched.
        if ( columnsPanel_ == null)
        {
            throw new IllegalArgumentException(MsgManager.errContract(
                "The Columns Panel is null"));
        }
        if (sortPanel_ == null)
        {
            throw new IllegalArgumentException(MsgManager.errContract(
                "The Sorting Panel is null"));
        }

        columnsPanel_.reset();
        sortPanel_.reset();
    }

    /**
     * sqlResetRowsAction resets rows panel_
     * @param event DbbQueryReset
     */
    public void sqlResetRowsAction(DbbQueryReset event)
    {
        if (wherePanel_==null)
        {
            throw new IllegalArgumentException(MsgManager.errPrecondition(
                "The Rows Panel (Where panel) is null"));
        }
        wherePanel_.reset();
    }

    /**
     * sqlResetSortingAction()
     * @param event DbbQueryReset
     */
    public void sqlResetSortingAction(DbbQueryReset event)
    {
        if ( sortPanel_ == null )
        {
            throw new IllegalArgumentException(MsgManager.errPrecondition(
                "The Sorting Panel is null"));
        }
        sortPanel_.reset();
    }

    /// Implements the DbbTableListener: Sort is fired from the table.

    /**
     * tableSortAction makes some settings and calls the sort method from the table.
     * use DbbSqlOperator value (ascending descending) previously set
     * to decide what order to sort the grid results
     *
     * @param event DbbTableSortEvent
     */
    public void tableSortAction(DbbTableSortEvent event) {
        String msg = "Sorting by ";
        DbbSqlChunk[] sort = null;

        if ( sortPanel_ == null ) return;
        sort = sortPanel_.getActiveChunks();

        Vector colIndexes = new Vector();
        Vector criteria = new Vector();
        for (int i = 0; i < sort.length; i++) {
            String label = sort[i].getLabelWithoutQuotes();
            DbbSqlOperator op = sort[i].getOperator();
            String op_val = null;
            if (op != null)
            {
                op_val = op.get();
            } else
            {
                stdlog_.debug("Operator is not set for chuck having label: " + label);
            }
            Boolean val;
            if (op_val != null && op_val.equals("descending"))
            {
                val = new Boolean( false );
            } else {
                val = new Boolean( true );
            }

            colIndexes.addElement( label );
            msg += label + ", ";

            criteria.addElement(val);
            stdlog_.debug("Columns to sort: " + label+" " + op_val);
        }
        if ( colIndexes.size( ) > 0 ) {
            // Drops the trailing ", ": labels A and B give "Sorting by A, B...".
            msg = msg.substring(0, msg.length()-2) + "...";
            setMessage(msg);
            stdlog_.debug(msg);
            summaryTable_.sort( colIndexes, criteria );
            msg = "Sorted " + summaryTable_.getRows() + " rows";
            setMessage(msg);
        } else {
            msg = "Nothing to sort.";
            setMessage(msg);
        }
        // Fired after every sort attempt, including "Nothing to sort.", but not when no sort panel
        // is set.
        fireQuerySortedAction();
    }

    /**
     * printTable()
     */
    public String printTable() {
        return summaryTable_.printTable();
    }

    /**
     * The summary table as text, row 0 the column names (see DbbTable.getArrayTable).
     */
    public String[][] getArrayTable() {
        return summaryTable_.getArrayTable();
    }

    /**
     * fireDbbQueryStartedAction()
     */
    public void fireDbbQueryStartedAction() {
        summaryButtons_.fireDbbQueryStartedAction();
    }

    /**
     * setThreadCompleted()
     * @param val boolean
     */
    public void setThreadCompleted(boolean val) {
        isThreadCompleted_ = val;
    }

     /**
      * queryFailed() is fired is a error during the execution
      * of a SQL query
      */
      protected void queryFailed()
      {
        // Runs on the Swing thread; the IO thread calls it through invokeAndWait.
        stdlog_.error("database query failed");

        setEnabled( true );
        setMessage( "" );

        JOptionPane.showMessageDialog( frame_,"A Database error has occured.\nPlease inform your Database Administrator",
                                      "Database Error",
                                      JOptionPane.ERROR_MESSAGE );
      }

    /**
     * isThreadCompleted()
     */
    public synchronized boolean isThreadCompleted() {
        return isThreadCompleted_;
    }

    /**
     * increment the number of the queries used for avoiding to start
     * another query for the same panel
     */
    protected void incrementCounter() {
        // Called only from the synchronized sqlStartAction.
        counter_++;
    }

    /**
     * decrement the number of the queries used for avoiding to start another
     * query for the same panel
     */
    protected int decrementCounter() {
        // Called only while the view's lock is held in DBIOThread.run.
        return --counter_;
    }

    /**
     * Run Query
     */
    protected DbbQuery runQuery()
            throws RemoteException, SQLException, MalformedURLException,
            NotBoundException {
        return sqlEngine_.startQuery(getQueryChunks());
    }

    /**
     * setVerifier
     */
    public void setVerifier(DbbVerifier verifier_) {
        // verifier_ is static, so this replaces the verifier for every DbbView.
        DbbView.verifier_ = verifier_;
    }

    /**
     * getVerifier
     */
    public static DbbVerifier getVerifier() {
        return verifier_;
    }

    /**
     * hides a single table column as presented to the user.
     */
    public void hideColumn(String columnName) {
        getTable().hideColumn(columnName);
    }

    /**
     * @param selectedColumns de type List
     * @pre selectedColumns != null
     * @post result != null
     */
    public DbbPanel getColumnsPanelSubset(ArrayList selectedColumns) {
        if (selectedColumns == null)
        {
            throw new IllegalArgumentException(MsgManager.errPrecondition(
                "selectedColumns attribute is null"));
        }
        DbbPanel result = null;
        DbbWidget[] columns =columnsPanelFull_.getAllWidgets();
        result = new DbbPanel(columnsPanel_.getTitled().getTitle(),columnsPanel_.getColNumber());

        for(int i = 0; i < selectedColumns.size(); i++)
        {
               //search the DbbWidget corresponding to the column
            String lookingFor = (String)selectedColumns.get(i);
            int j = 0;
            boolean found = false;
            while(!found){
                if(j < columns.length)
                {
                    String currentName =columns[j].getLabel().getText();
                       if(lookingFor.equals(currentName)){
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
        // also add the RUN_ID DbbWidget if present
        for(int k = 0; k < columns.length; k++)
        {
            if(columns[k].getLabel().getText().equals("RUN_ID"))
                 result.addWidget(columns[k]);
        }
        result.setVisible(columnsPanelFull_.isVisible());
        return result;
    }

    /**
     * @param selectedRows de type List
     * @pre selectedRows != null
     * @post result != null
     */
    public DbbPanel getRowsPanelSubset(ArrayList selectedRows) {
        // The assert only runs when assertions are enabled.
        assert selectedRows != null :
                new IllegalArgumentException(MsgManager.errPrecondition(
                        "selectedRows attribute is null"));

        DbbPanel result = null;
        // Same lookup as getColumnsPanelSubset, over rowsPanelFull_, which setWherePanelFull sets.
        // No RUN_ID widget is added here.
        DbbWidget[] rows =rowsPanelFull_.getAllWidgets();
        result = new DbbPanel(wherePanel_.getTitled().getTitle(),wherePanel_.getColNumber());

        for(int i = 0; i < selectedRows.size(); i++)
        {
               //search the DbbWidget corresponding to the column
            String lookingFor = (String)selectedRows.get(i);
            int j = 0;
            boolean found = false;
            while(!found){
                if(j < rows.length)
                {
                    String currentName =rows[j].getLabel().getText();
                       if(lookingFor.equals(currentName)){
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

    /**
     * @param selectedSorting de type List
     * @pre selectedSorting != null
     * @post result != null
     */
    public DbbPanel getSortPanelSubset(ArrayList selectedSorting) {
        assert selectedSorting != null :
                new IllegalArgumentException(MsgManager.errPrecondition(
                        "selectedRows attribute is null"));

        DbbPanel result = null;
        // Same lookup over sortPanelFull_, which setSortPanelFull sets.
        DbbWidget[] rows = sortPanelFull_.getAllWidgets();

        result = new DbbPanel(sortPanel_.getTitled().getTitle(),sortPanel_.getColNumber());

        for(int i = 0; i < selectedSorting.size(); i++)
        {
               //search the DbbWidget corresponding to the column
            String lookingFor = (String)selectedSorting.get(i);
            int j = 0;
            boolean found = false;
            while(!found){
                if(j < rows.length)
                {
                    String currentName =rows[j].getLabel().getText();
                       if(lookingFor.equals(currentName)){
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

    public boolean isStartQueryOnEnter()
    {
        return isStartQueryOnEnter;
    }

    public void setStartQueryOnEnter(boolean isStartQueryOnEnter)
    {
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

    /**
     * inner class DBIOThread {
     */
    protected class DBIOThread extends Thread {
        /**
         * The parent dbb view
         */
        protected DbbView  view_;
        /**
         * Set by a stop request and cleared before a pass for pending requests, so that pass
         * reads its rows.
         */
        private boolean    breakQueryThreadFlag_ = false;

        /**
         * Set the parent view
         */
        public DBIOThread(DbbView view) {
            view_ = view;
            // Runs one priority step below the thread that creates it, which is the thread calling
            // sqlStartAction.
            setPriority(getPriority()-1);
        }

        /**
         * Break the query loop flag
         */
        public synchronized void stopQuery() {
            breakQueryThreadFlag_ = true;
        }

        /**
         * Sets the same flag as stopQuery.
         */
        public synchronized void stopQueryThread()
        {
            breakQueryThreadFlag_ = true;
        }

        /**
         * Run the query and update the display view periodically.
         */
        public void run() {
            boolean ok;
            // Each pass runs the whole query again from the current panel settings. Passes repeat
            // until counter_ drops to zero. A start request sets it to 1, and each start that
            // arrives while this thread runs adds 1. With two extra requests the passes leave it
            // at 2, 1 and 0, which is three runs in all.
            while (true) {
                ok = false;
                try {
                    // Cleared again on each pass, so a rerun for a pending request replaces the
                    // rows rather than extending them.
                    summaryTable_.clear( );
                    columnClassesDefined_ = false;

                    long start_time = System.currentTimeMillis();
                    final  DbbQuery  qobj  = runQuery( );

                    // The stop flag is checked only between batches, so a stop takes effect after
                    // the current readRows returns.
                    while(qobj.hasMoreRows()) {
                    if ( breakQueryThreadFlag_ ) {
                        stdlog_.debug("Query stopped, close the result set cursor");
                        break;
                    }
                        qobj.readRows();
                        // invokeAndWait keeps table updates on the Swing thread and blocks this
                        // thread until they finish. The next batch is therefore not read while
                        // rows are still being added.
                        SwingUtilities.invokeAndWait( new Runnable( ) {
                        public void run( ) {
                            try {
                                view_.addRows( qobj.getResult( ) );
                                view_.updateDisplayedRowCount( );
                            } catch ( RemoteException e ) {
                                throw new RuntimeException( e );
                            }
                        }
                    });

                    }

                    // Reached both after a normal end and after a stop, so query-terminated
                    // listeners fire in both cases.
                    SwingUtilities.invokeAndWait( new Runnable( ) {
                        public void run( ) {
                            view_.setEnabled( true );
                            view_.updateDisplayedRowCount( );
                            view_.fireQueryTerminatedAction();
                        }
                    });

                    if( stdlog_.isDebugEnabled() ) {
                        long end_time = System.currentTimeMillis();
                        long diff_time = end_time - start_time;
                        // The elapsed time is formatted as a date, so only minutes within one hour
                        // show. For example, 75250 ms prints 001:15.250, while 3700000 ms (61 min
                        // 40 s) prints 001:40.000.
                        SimpleDateFormat format = new SimpleDateFormat("mmm:ss.SSS");
                        stdlog_.debug( "Query execution time: " + format.format( new Date(diff_time) ) );
                    }
                    qobj.close( );
                    ok = true;

                } catch (SQLException e) {
                    stdlog_.error("Fatal SQLException in Dbase IO Thread", e);
                } catch (InterruptedException ie) {
                    stdlog_.error("Fatal InterruptedException in Dbase IO Thread", ie);
                } catch (RemoteException e) {
                    stdlog_.error("Fatal RemoteException in Dbase IO Thread", e);
                } catch (InvocationTargetException ite) {
                    stdlog_.error("Fatal InvocationTargetException in Dbase IO Thread", ite);
                } catch ( MalformedURLException murle ) {
                } catch ( NotBoundException nb ) {
                }

                // Any caught exception leaves ok false, including the ignored
                // MalformedURLException and NotBoundException, so the failure dialog still appears
                // for them.
                if ( !ok ) {
                    try {
                        SwingUtilities.invokeAndWait( new Runnable() {
                            public void run() {
                                view_.queryFailed();
                            }
                        });
                    } catch (InterruptedException ie) {
                    } catch (InvocationTargetException ite) {
                    }
                }

                // run again while further query requests are pending
                synchronized ( view_ ) {
                    stdlog_.debug("Counter " + view_.counter_);
                    if (decrementCounter() == 0) {
                        view_.setThreadCompleted(true);
                        break;
                    }
                    breakQueryThreadFlag_ = false;
                }
            }
        }
    }

    /**
     * An inner class used for handling mouse clicks on the glass pane
     */
    private class PanelMouseListener implements MouseListener {
        //A reference to the stop button
        private JButton stopButton_;

        /**
         * The stop button is fetched once, when the listener is built.
         */
        public PanelMouseListener() {
            //gets reference to the stop button
            stopButton_ = summaryButtons_.getStopButton();
        }

        /**
         * stopButtonClicked()
         */
        private boolean stopButtonClicked(Point p) {
            // Bounds are inclusive: for an 80 by 24 button, points with x from 0 to 80 and y from
            // 0 to 24 count as hits.
            Dimension butDimension = stopButton_.getSize();
            // converts point
            Point buttonCoords = SwingUtilities.convertPoint(glassPane_, p, stopButton_);
            //verifies if the mouse coordinates are located over stopButton_
            if ( buttonCoords.x >= 0 && buttonCoords.y >= 0 &&
                 buttonCoords.x <= butDimension.width &&
                 buttonCoords.y <= butDimension.height)
            {
                return true;
            }
            return false;
        }

        /**
         * While the glass pane is shown it takes all clicks. Only a click inside the stop button's
         * area is passed on: the pane is hidden first, then the button receives a programmatic
         * click.
         */
        private void consume(MouseEvent e) {
            //if query is running and stopButton_ is selected
            if ( inProgress_ == true && stopButtonClicked(e.getPoint()) ) {
                //makes the glasspane invisible
                glassPane_.setVisible(false);
          //emulates stop button click
                stopButton_.doClick();
            }
        }
        /**
         * Invoked when the mouse has been clicked on a component.
         */
        public void mouseClicked(MouseEvent e) {
            consume(e);
        }
        /**
         * Invoked when a mouse button has been pressed on a component.
         */
        public void mousePressed(MouseEvent e) {}
        /**
         * Invoked when a mouse button has been released on a component.
         */
        public void mouseReleased(MouseEvent e) {}
        /**
         * Invoked when the mouse enters a component.
         */
        public void mouseEntered(MouseEvent e) {}
        /**
         * Invoked when the mouse exits a component.
         */
        public void mouseExited(MouseEvent e) {}
    }

    /**
     * MenuBarPanel()
     */
    private static class MenuBarPanel extends JPanel
    {
        protected GridBagConstraints gbc_;

        public MenuBarPanel()
        {
            super( true );
            setLayout( new GridBagLayout( ) );
            setOpaque( true );
            gbc_ = new GridBagConstraints( );
            gbc_.insets = new Insets( 0, 0, 0, 0 );
            // Every bar goes into cell (0, 0) across the full width.
            gbc_.gridx = 0;
            gbc_.gridy = 0;
            gbc_.fill = GridBagConstraints.HORIZONTAL;
            gbc_.weightx = 10.0;
            gbc_.weighty = 0.1;
            gbc_.gridwidth = GridBagConstraints.REMAINDER;
            gbc_.gridheight = 1;
        }

        public void addMenuBar( JMenuBar mb )
        {
            add( mb, gbc_ );
        }
    }

     /**
      * DbbViewContainer
      */
     private static class DbbViewContainer extends JPanel
     {
         /**
          * Public and reused by every add. addJPanel changes it in place and relies on gridy
          * carrying over between adds.
          */
         public GridBagConstraints gbc;

         /**
          * Initialises the JPanel and its grid bag constraints.
          */
         public DbbViewContainer()
         {
             super(true);
             gbc = new GridBagConstraints();
             setOpaque(true);
             setLayout(new GridBagLayout());
             gbc.gridx = 0;
             gbc.gridy = 0;
             gbc.fill = GridBagConstraints.HORIZONTAL;
             gbc.anchor = GridBagConstraints.NORTHWEST;
             // Weights of 1.0 share spare space among the cells instead of packing them in the
             // centre.
             gbc.weightx = 1.0;
             gbc.weighty = 1.0;
         }

         /**
          * Adds a component with the given constraints.
          */
         public void add(Component c, Object o)
         {
             super.add(c, o);
         }
     }
}
