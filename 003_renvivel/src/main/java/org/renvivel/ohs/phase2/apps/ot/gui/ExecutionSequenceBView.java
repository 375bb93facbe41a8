/*
 * Shows and edits this machine's execution sequence of OBs as a database-backed table above an OB
 * tree, with a toolbar of edit actions below. The constructor sets up the query first: the
 * columns, a where clause fixed to the local short host name, and a sort on sequence. It then lays
 * out the split pane and toolbar, and subscribes to table selection events and to OB events from
 * QueueManager. The toolbar's move buttons reorder rows in the view, then write the whole id order
 * back through QueueManager, while its remove buttons only call QueueManager. One shared instance
 * is built when the class loads and is reached through getInstance.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DisplayTableAsTextAction;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.CommentType;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveDownRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveUpRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * Serves as the TableMenuEnable, TreeViewUpdate and OBListener of the execution sequence; OB
 * events arrive in obPropertyChange.
 */
public class ExecutionSequenceBView
    extends JPanel 
    implements TableMenuEnable, TreeViewUpdate, OBListener {
    
    private static final long serialVersionUID = 1L;
    
    /** CVS identification */
    static public final String cvsID_ = "$Id: ExecutionSequenceBView.java,v 1.44.4.1 2007/10/05 11:19:32 jdoe Exp $";
    
    /** Standard logger */
    private static Logger stdlog_ = Logger.getLogger(ExecutionSequenceBView.class);
    
    private JButton moveToTopButton;
    private JButton removeAllButton;
    
    private JButton displayTextButton;
    
    /**
     * Built eagerly at class load with its own new OBTreeView; since the constructor is private,
     * getInstance is the only way to reach a panel, and any initialisation error dialog appears at
     * that moment.
     */
    private static ExecutionSequenceBView execSequence_ = 
        new ExecutionSequenceBView(new OBTreeView());
    
    
    private OBTreeView tree_;
    
    
    /**
     * Short host name cache, filled lazily by getHostName; it stays null after a failed lookup, so
     * the next call tries again.
     */
    private           String              hostName    = null;
    /**
     * view_ wraps the database view and dbbView_ is the DbbView taken from it; table reads and
     * edits go through one or the other.
     */
    private           OTDbbView             view_               ;
    private           DbbView             dbbView_            ;
    private           TableListSelectionListener listListener_;
    private           TreeViewClearer     treeViewClearer_    ;
    
    private DeselectAllAction    deselectAllAction;
    private MoveUpRowsAction     moveUpAction;
    private MoveDownRowsAction   moveDownAction;
    private DisplayOBAction      displayAction;
    private OBHistoryAction      obHistoryAction;
    private ShowFindingChartsAction findingChartAction;
    
    private AbstractButton removeButton;
    private JButton        moveUpButton;
    private AbstractButton moveDownButton;
    
    
    /** Constructor
     * @param obTreeView - the tree view of the object manager which contains
     * the OBs .
     */
    private ExecutionSequenceBView(OBTreeView obTreeView) {
        super();
        
        tree_ = obTreeView;
        // Order matters: columns, where clause and sort configure the SQL engine before
        // layoutBrowser places the view, and layoutBrowser creates the actions and buttons that
        // setEnabled relies on. If any step throws, the later steps are skipped after the dialog,
        // leaving fields such as the toolbar buttons null.
        try {
            view_ = new OTDbbView();
            dbbView_ = view_.getDbbView() ;
            
            buildColumns();
            buildRows();
            buildSort();
            layoutBrowser();
            // Both selection listeners are given this panel and watch the same table selection.
            listListener_      = new TableListSelectionListener(this);
            dbbView_.addListSelectionListener(listListener_);
            
            treeViewClearer_   = new TreeViewClearer(this);
            dbbView_.addListSelectionListener(treeViewClearer_);
            
            // Detaches the table's own sort listener; rows come ordered by the sequence criterion
            // set up in buildSort.
            dbbView_.getTable().removeSortListener();
            
            // Registers for OB events from QueueManager; they are delivered to obPropertyChange.
            QueueManager.addOBListener(this);
            
            /** Hide attributes to simplify interface */
            getDbbView().hideColumn("Type");
            
            
        } catch (SQLException e) {
            MsgManager.errDialog("Unable to initialise Execution Sequence", e);
        } catch (MalformedURLException e){
            MsgManager.errDialog("Unable to initialise Execution Sequence", e);
        }catch (RemoteException e){
            MsgManager.errDialog("Unable to initialise Execution Sequence", e);
        }catch (NotBoundException e){
            MsgManager.errDialog("Unable to initialise Execution Sequence", e);
        }
    }

    /** Initiate the Database Query **/
    
    public void sqlStartAction(){
	// Delegates to the view to start the query; appendOBs uses the same call so that appended OBs
	// appear.
	view_.sqlStartAction();
    }
    
    /** layout the Execution Sequence browser.
     */
    public  void layoutBrowser(){
        setLayout(new BorderLayout());
        this.setSize(new Dimension(650, 600));
        
        // SwingConstants.HORIZONTAL has the same value as JSplitPane.VERTICAL_SPLIT, so the table
        // sits above the tree with the divider 300 pixels from the top.
        JSplitPane splitPane = new JSplitPane(SwingConstants.HORIZONTAL,
                dbbView_,
                tree_);
        splitPane.setDividerLocation(300);
        
        JToolBar toolBar = new JToolBar();
        add(splitPane, BorderLayout.CENTER);
        add(splitPane, BorderLayout.CENTER);
        add(toolBar  , BorderLayout.SOUTH );
        add(new JLabel("Execution Sequence"), BorderLayout.NORTH);
        // Runs last, once the panel has its children; it also ends by disabling every control.
        addToolBarItems(toolBar);
    }
    /** access singleton execution sequence instance **/
    public static ExecutionSequenceBView getInstance(){
        return execSequence_;
    }
    /*
     *  OBListener interface
     */
    /**
     * The Execution Sequence is updated when OBs are deleted
     * (removing them from it) or when an OB property has changed
     * (refreshing its status).
     */
    public void obPropertyChange( OBEvent ev ){
        // The ids are object-manager ids; the non-delete branch converts each one to a table id
        // before looking it up in the view.
        long[] objMgrObIds = ev.getOBsId() ;
        // The value "Delete" removes the rows, and any other value is passed as the new status of
        // each listed OB already in the view. Example: ids {a, b}, where only a's table id is
        // present, refreshes a alone.
        if (ev.getValue().equals("Delete")){
            // A null or empty id list on delete does nothing.
            if ( ( objMgrObIds != null ) && (objMgrObIds.length > 0) )
                removeOBs(objMgrObIds);
        } else {
            for ( int i = 0; i < objMgrObIds.length; i ++) {
                long obId = Config.getCfg().uniqueToTableId(objMgrObIds[i]);
                if ( view_.containsOB(obId) ) {
                    view_.refreshViewsStatus(obId , ev.getValue());
                }
            }
        }
    }
    
    public void removeOBs(long[] selectedOBIDs){
        // Maps OB ids to row indices first, then removes those rows from the view only; nothing is
        // written through QueueManager here.
        int[] rowIDs = view_.getRowIDs( selectedOBIDs);
        view_.removeRows(rowIDs );
    }
    
    /**
     * Build the tool bar with the buttons and actions for the execution sequence.
     */
    protected void addToolBarItems(JToolBar toolBar) {
        // The actions must exist before they are added to the toolbar below and before setEnabled
        // touches them.
        createActions();
        
        toolBar.setFloatable(false);
        
        removeAllButton = new JButton("Remove All");
        toolBar.add(removeAllButton);
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Deletes every OB in the view from the stored execution sequence; this
                    // handler does not remove table rows itself. An IO error is announced relative
                    // to the table.
                    QueueManager.deleteOBFromOTExecSequence(view_.getAllOBIds());
                }catch (ObjectIOException e){
                    ErrorMessages.announceIOError(dbbView_.getTable().getTable(), e);
                    
                }
            }
        });
        
        removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Same as Remove All, but limited to the selected OBs.
                    QueueManager.deleteOBFromOTExecSequence(view_.getAllSelectedOBIds());
                }catch (ObjectIOException e){
                    ErrorMessages.announceIOError(dbbView_.getTable().getTable(), e);
                    
                }
            }
        });
        
        toolBar.add(removeButton);
        
        moveUpButton = new JButton("Move Up");
        moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                try{
                    /** Try to move the OB Up **/
                    moveUpRows();
                    // The rows move in the view first, then the full id list is written back in
                    // its new order, so the stored sequence follows the table. If the write fails,
                    // the view keeps the new order and only the error is shown.
                    QueueManager.updateExecOBsSequences(view_.getAllOBIds());
                }catch(ObjectIOException e){
                    ErrorMessages.announceIOError( dbbView_.getTable().getTable(), e);
                }
            }
        });
        
        moveDownButton = new JButton("Move Down");
        moveDownButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                try{
                    /** Try to move the OB Down **/
                    moveDownRows();
                    // Same order of steps as Move Up: move in the view, then persist the whole
                    // order.
                    QueueManager.updateExecOBsSequences(view_.getAllOBIds());
                }catch(ObjectIOException e){
                    ErrorMessages.announceIOError(dbbView_.getTable().getTable(),e);
                }
            }
        });
        
        moveToTopButton = new JButton("Move To Top");
        moveToTopButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                try{
                    moveRowsToTop();
                    // Persists the complete order after the selection has been moved to the top.
                    QueueManager.updateExecOBsSequences(view_.getAllOBIds());
                }catch(ObjectIOException e){
                    ErrorMessages.announceIOError(dbbView_.getTable().getTable(), e);
                }
            }
        });
        
        // Created without an action; setDisplayTextAction must be called to give it one and its
        // label.
        displayTextButton = new JButton();
        
        
        toolBar.add(moveUpButton);
        toolBar.add(moveDownButton);
        toolBar.add(moveToTopButton);
        // Actions are added directly, so the toolbar makes buttons for them, and enabling an
        // action controls its button.
        toolBar.add(displayAction);
        toolBar.add(obHistoryAction);
        toolBar.add(findingChartAction);
        toolBar.add(displayTextButton);
        // Calls this class's override, so all controls start disabled until a caller enables them.
        setEnabled(false);
    }
    
    public void setDisplayTextAction(JFrame frame){
        // Builds a text view of dbbView_ owned by the given frame; setting an action can replace
        // the button text, so the label is set afterwards.
        displayTextButton.setAction( new DisplayTableAsTextAction(dbbView_,
                "Execution Sequence",
                "Execution Sequence",
                frame));
        
        displayTextButton.setText("Text View");
    }
    
    /** Enable or disable all the menu item for the OB browser */
    @Override
    public void setEnabled(boolean enabled){
        // Overrides JPanel.setEnabled without calling super, so only the listed buttons and
        // actions change, not the panel. Every field used here is set in addToolBarItems, so this
        // must run after it.
        removeAllButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        moveUpButton.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
        moveToTopButton.setEnabled(enabled);
        displayAction.setEnabled(enabled);
        obHistoryAction.setEnabled(enabled);
        findingChartAction.setEnabled(enabled);
        displayTextButton.setEnabled(enabled);
    }
    
    
    /*
     * get the IDs of the first maxNumOBs OBs in the execution sequence
     */
    public long[] getOBsIdFromExecutionSequence(int maxNumOBs){
        try {
            // Clamps the count to the rows present. Example: maxNumOBs 5 with 3 rows gives the ids
            // of rows 0, 1 and 2, in display order.
            if ( maxNumOBs > dbbView_.getRows() )
                maxNumOBs = dbbView_.getRows();
            
            long[] returnList = new long[ maxNumOBs ];
            for ( int i = 0 ; i < maxNumOBs; i ++ ){
                returnList[i] = view_.getOBID(i);
            }
            return returnList ;
        }catch(NumberFormatException e){
            // A NumberFormatException from reading an id is logged, and null is returned instead
            // of a partial array.
            stdlog_.error(e);
            return (null);
        }
    }
    /**
     *Has the OB browser a object selected ?
     *@return true if yes
     */
    public boolean isOBSelected(){
        int selectedRows[] = dbbView_.getSelectedRows();
        // True when at least one row is selected.
        return ! (selectedRows.length == 0 );
    }
    
    
    
    
    
    private void buildColumns()
    throws NotBoundException, MalformedURLException, SQLException,RemoteException{
        
        String column_name  = "ob_id";
        String label_name   = "OB ID";
        
        // Each chunk names a source from BrowserConfig, a column and its label, and some also pass
        // a class for the column's values; columns are added in this order.
        DbbSqlEngine engine = dbbView_.getSqlEngine();
        
        // The OB id from the oes source is added first, before the columns panel is installed.
        engine.addDefaultColumnsChunk(new DbbSqlChunk(BrowserConfig.oes,
                column_name,
                label_name));
        
        DbbPanel panel = new DbbPanel("Selected Columns", 9);
        dbbView_.setColumnsPanel(panel, "North", false);
        
        // ***** Type
        column_name = "type";
        label_name = "Type";
        // The Type column is added here but hidden by the constructor.
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.ob,
                column_name,
                label_name));
        
        // ***** Status
        column_name = "status";
        label_name = "Status";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.ob,
                column_name,
                label_name));
        
        
        // ***** OB name
        label_name = "OB Name";
        column_name = "item_name";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.ob,
                column_name,
                label_name));
        
        
        // ***** OB comments
        column_name = "userComments";
        label_name = "OB Comment";
        // Both comment columns use CommentType as their class.
        engine.addDefaultColumnsChunk(new DbbSqlChunk(BrowserConfig.ob,
                column_name,
                label_name,
                CommentType.class));
        
        column_name = "inst_comments";
        label_name = "Inst Comment";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(BrowserConfig.ob,
                column_name,
                label_name,
                CommentType.class));
        
        
        // ***** Instrument
        label_name = "Instrument";
        column_name = "instrument";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.od,
                column_name,
                label_name));
        
        
        // ***** Program ID
        label_name = "ProgID";
        column_name = "progid";
        // The program id and rank class columns are both given String as their class.
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.sr,
                column_name,
                label_name,
                String.class));
        
        
        // ***** Program Last Name
        label_name = "LastName";
        column_name = "last_name";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.profiles,
                column_name,
                label_name));
        
        
        // ***** Right Ascention
        label_name = "RA";
        column_name = "ra";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.tp,
                column_name,
                label_name,
                DbaseRA.class));
        
        
        // ***** Declination
        label_name = "Dec";
        column_name = "dec";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.tp,
                column_name,
                label_name,
                DbaseDec.class));
        
        
        // ***** Execution Time
        label_name = "ExecTime";
        column_name = "execution_time";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.ob,
                column_name,
                label_name,
                DbbExecutionTime.class));
        
        
        // ***** Rank Class
        label_name = "RankClass";
        column_name = "rank_class";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.sr,
                column_name,
                label_name,
                String.class));
        
        
        // ***** User Priority
        label_name = "UsrP";
        column_name = "userPriority";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.ob,
                column_name,
                label_name));
        
        
        // ***** Seeing
        label_name = "Seeing";
        column_name = "seeing";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.cs,
                column_name,
                label_name));
        
        
        // ***** Airmass
        label_name = "Airmass";
        column_name = "airmass";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.cs,
                column_name,
                label_name));
        
        
        // ***** Sky Transparency
        label_name = "SkyTran";
        column_name = "sky_transparency";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.cs,
                column_name,
                label_name));
        
        
        // ***** Fractional Lunar Illumination
        label_name = "FLI";
        column_name = "fli";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.cs,
                column_name,
                label_name));
        
        
        // ***** Moon Distance
        label_name = "MoonDis";
        column_name = "moon_distance";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.cs,
                column_name,
                label_name,
                MoonDistance.class));
        
        
        // ***** Strehl Ratio
        label_name = "Strehl";
        column_name = "strehl_ratio";
        engine.addDefaultColumnsChunk(new DbbSqlChunk (BrowserConfig.cs,
                column_name,
                label_name));
        
    }
    
    
    public void buildRows(){
        
        // The where clause is one equality test on the oes hostname column, filled with this
        // machine's short host name and disabled, so the browser only lists rows for this host.
        DbbPanel panel = new DbbPanel("Selection Criteria", 5);
        
        DbbSqlOperator op_equal = null;
        
        
        // If the operator cannot be built, the error is logged and the chunk is given a null
        // operator.
        try{
            op_equal = new DbbSqlOperator("=");
        } catch(Exception e){
            stdlog_.error(e);
        }
        
        String label_name = "hostname";
        String column_name = "hostname";
        
        DbbSqlChunk c = new DbbSqlChunk(BrowserConfig.oes,
                column_name,
                label_name,
                op_equal,
                String.class);
        
        DbbTextField hostTextField = new DbbTextField(label_name, c, false);
        panel.addWidget(hostTextField);
        dbbView_.setWherePanel(panel, "North", false);
        // Set after the panel is installed; when host name resolution failed, getHostName supplies
        // null here.
        hostTextField.set(getHostName());
        hostTextField.setEnabled(false);
    }

    public boolean appendOBs(long[] appendIds){
        
        JTable table = dbbView_.getTable().getTable();
        stdlog_.debug("Column Count " + table.getColumnCount());
        
        String hostName = getHostName();
        
        try {
            // New OBs are stored after the current rows, tagged with the host name; with 4 rows
            // shown, they start at position 4. The query is then rerun to show them. An IO error
            // is announced, and the method still returns true.
            QueueManager.appendOBsToExecSequence(appendIds, dbbView_.getRows(), hostName);
	    view_.sqlStartAction();
        }catch (ObjectIOException e){
            
            ErrorMessages.announceIOError(table, e);
            
        }
        return true;
        
    }
    
    private String getHostName(){
        // Resolves once and caches the result; a failed lookup shows an error, leaves the field
        // null and returns null.
        if ( hostName == null ){
            try {
                hostName = getHostNameNODot();
                stdlog_.debug("IP hostname: " + hostName);
            } catch (UnknownHostException e){
                JTable table1 = dbbView_.getTable().getTable();
                String[] text = new String[1];
                text[0] = "Cannot resolve IP host name.";
                ErrorMessages.announceError(table1, text, e);
            }
        }
        
        return hostName;
    }
    /**
     * Return the local Host Name without the domain name, i.e. the part
     * before the first dot.
     */
    public static String getHostNameNODot() throws UnknownHostException {
        // Example: "node7.lab" becomes "node7"; a name without a dot is returned trimmed but
        // otherwise unchanged.
        String hostName = InetAddress.getLocalHost().getHostName().trim();
        int indexOfDot = hostName.indexOf("." );
        if ( indexOfDot >= 0 ){
            hostName = hostName.substring(0, indexOfDot);
        }
        return hostName;
    }
    
    
    private void buildSort(){
        DbbPanel    panel  = new DbbPanel("Sorting Criteria",  1);
        
        String        label_name  = "sequence";
        String        column_name = "sequence";
        
        // Rows are sorted on the sequence column of the oes source.
        DbbSqlChunk c  = new DbbSqlChunk ( BrowserConfig.oes,
                column_name,
                label_name );
        DbbArrowButton w  = new DbbArrowButton ( label_name, c, 1);
        
        
        // Runs the arrow button's action once at build time, as a click would, so the sort is in
        // effect without user input.
        panel.addWidget(w); w.actionPerformed(new ActionEvent(this,0,null));
        dbbView_.setSortPanel(panel, "West", false);
    }
    
    
    /**
     *Create the actions for the execution sequence tool bar.
     */
    private void createActions(){
        // All three actions work on view_, and the display action is also given tree_.
        displayAction   = new DisplayOBAction   (view_, tree_);
        
        obHistoryAction   = new OBHistoryAction(view_);
        
        findingChartAction = new ShowFindingChartsAction(Media.DBASE, view_, view_.getJTable(), false);
        
    }
    
    /**
     * In this case, this method is not significant.
     * Final action when a calibration block is moved into the tree.
     */
    
    public void updateView (CalibrationBlock object) {
        
    }
    
    
    
    /**
     *Move the selected observing blocks one row up in the execution sequence.
     */
    
    public void moveUpRows(){
        // Needs a selection whose first row is below row 0; the block moves to the row above it.
        // Example: rows {2, 3} go to destination 1, and a selection containing row 0 moves
        // nothing. rows[0] is taken as the topmost row, so ascending order is expected.
        int[] rows = dbbView_.getSelectedRows();
        if ( (rows.length > 0 ) && ((rows[0] -1) >= 0) )
            view_.moveUpOBs(rows, rows[0] - 1);
    }
    
    /**
     *Move the selected observing blocks to the top of the execution sequence.
     */
    public void moveRowsToTop(){
        int[] rows = dbbView_.getSelectedRows();
        // Any non-empty selection is moved; with nothing selected nothing happens.
        if ( rows.length > 0 )
            view_.moveUpOBsToTop(rows);
    }
    /**
     *Move the selected observing blocks one row down in the execution sequence.
     */
    
    public void moveDownRows(){
        int[] rows = dbbView_.getSelectedRows();
        // Mirror of moveUpRows, where the last selected row must have a row below it. Example:
        // rows {1, 2} in a 5-row table go to destination 3, while a selection that includes row 4
        // moves nothing.
        if ( (rows.length > 0 ) && ((rows[rows.length-1] + 1) < dbbView_.getTable().getRowCount()) ){
            int destRow = rows[rows.length-1] + 1;
            view_.moveDownOBs(rows, destRow);
        }
        
    }
    
    
    
    /**
     * Returns the OB ids of all rows, in the order shown.
     */
    public Integer[] getAllIds() {
        // Reads the OB_ID column of each row in display order; the cast expects Integer values
        // there and throws ClassCastException otherwise.
        Integer[] all = new Integer[dbbView_.getRows()];
        for (int i = 0; i < all.length; i++) {
            all[i] = (Integer) dbbView_.getValueAt(i, OTDbbView.OB_ID);
        }
        return all;
    }

    public DbbView getDbbView(){
        // Exposes the inner DbbView; the constructor uses it to hide the Type column.
        return dbbView_;
    }
    
    public OTDbbView getView(){
        return view_;
    }
    
    
}
