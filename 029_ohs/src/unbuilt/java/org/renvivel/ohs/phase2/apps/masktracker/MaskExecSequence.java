/*
 * Shows the execution sequence of a mask queue as a database-browser table of OBs, joined with
 * mask, program, PI and target columns, and keeps it in step with changes. The constructor builds
 * the toolbar, lays out the browser, registers with DBUtil as a mask listener and attaches a
 * right-click listener to the table; makeComponentsAavailableForGC undoes those registrations.
 * Removing or appending OBs updates the stored sequence through QueueManager and the local
 * MaskQueue, then asks the MaskQueueView to re-query its own sequence. Mask status events rerun
 * this view's query, and subclasses supply the popup menu.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dbb.client.DbaseDec;
import org.renvivel.ohs.dbb.client.DbaseRA;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * This class shows the execution sequence of OBs of a mask queue.
 * It listens to mask status changes and re-queries the sequence
 * when they occur.
 */
public abstract class MaskExecSequence extends OTQueueBrowserView implements MaskStatusListener
{
    /**
     * Table column indexes read by getSelectedMaskNaids and getSelectedMaskIds; counting the
     * chunks added in buildColumns (OB ID 0, Type 1, Status 2, OB Name 3, Channel 4, ProgID 5,
     * Mask Status 6, Mask Name 7), index 8 is NAID and index 9 is Barcode.
     */
    public static int MASK_NAID_COLUMN = 8;
    public static int MASK_ID_COLUMN   = 9;
    private DbbPanel rowPanel;
    private static TextDisplayWidget log_        = new TextDisplayWidget("Execution Sequence Report");
    private static final String HEADER           = "EXECUTION MESSAGE LOG " + TextUtils.currentISODateTime() +
        "(UT)\n==================================================\n\n";
    /**
     * Not placed on the toolbar here; the insertion subclass adds it in its buildToolBar override.
     */
    protected JCheckBox selected_             = new JCheckBox("Selected");
    private MaskQueueView mkView_;
    /**
     * Kept in a field so the same instance can be removed from the table in
     * makeComponentsAavailableForGC.
     */
    private RightClickStatusPopupListener mouseListener_ = new RightClickStatusPopupListener(this);
        
    public MaskExecSequence(MaskQueue queue,OBTreeView view, MaskQueueView mkView) {

        super(queue,"",false,true,false,view, 
            0,1,2);
        mkView_ = mkView;
        // buildToolBar is called during construction, so a subclass override runs before the
        // subclass's own constructor body.
        buildToolBar();
        layoutBrowser();
        // Paired with DBUtil.removeMaskStatusListener in makeComponentsAavailableForGC.
        DBUtil.addMaskListener(this);
        view_.getTable().getTable().addMouseListener(mouseListener_);

    }

    /**
     * Collects the NAID cell of each selected row, skipping repeats with Vector.contains so
     * several OBs of one mask give one entry, in first-seen order; no selection gives an empty
     * array.
     */
    public String[] getSelectedMaskNaids(){
        int[] selectedRows = view_.getSelectedRows();
        Vector vector = new Vector();
        for(int i = 0;i<selectedRows.length;i++){
                String s = new String((String)view_.getValueAt(selectedRows[i],MASK_NAID_COLUMN));
                if(!vector.contains(s))                
                    vector.addElement(s);
        }
        String []masks = new String[vector.size()];
        vector.copyInto(masks);
        return masks;
    }


    /**
     * Same as getSelectedMaskNaids but reads column MASK_ID_COLUMN.
     */
    public String[] getSelectedMaskIds(){
        int[] selectedRows = view_.getSelectedRows();
        Vector vector = new Vector();
        for(int i = 0;i<selectedRows.length;i++){
                String s = new String((String)view_.getValueAt(selectedRows[i],MASK_ID_COLUMN));
                if(!vector.contains(s))                
                    vector.addElement(s);
        }
        String []masks = new String[vector.size()];
        vector.copyInto(masks);
        return masks;
    }


    
    /**
     * Intercept the delete message
     *
     */
    public void obPropertyChange(OBEvent evt){
        // Only "Delete" events are handled here, and only when they carry at least one OB id;
        // every other event goes to the base class.
        if(evt.getValue().equals("Delete")){
            long[] obDBIDs = evt.getOBsId();
            if(obDBIDs != null && obDBIDs.length>0){
                removeOBs(obDBIDs);
            }
        }
        else{
            super.obPropertyChange(evt);
        }
    }
    
    /**
     * Remove OBs from the 'own' execution sequence table and repaint
     * that table, then re-query the execution sequence of the mask view.
     */
    public void removeOBs(long[] obDBIDs){
            
        // Database rows are deleted first; if that throws ObjectIOException, the table, local
        // queue and mask view are left untouched and the error is shown against the table.
        try{
            // Delete OBs from exec sequence table
            QueueManager.deleteOBsFromTable(obDBIDs,queue.getId(),QueueManager.exec_tmp);
            // Removes the table rows that getRowIDs maps from the given OB ids.
            removeRows(getRowIDs(obDBIDs));
                        
            // Remove OBs from local queue
            ((MaskQueue)queue).removeExecQueueItems(obDBIDs);
            setCurrentSelection();          
            // The mask view is re-queried last, after this table and the local queue already
            // reflect the removal.
            mkView_.reQueryExecSequence();
        }
        catch(ObjectIOException objExc){
            ErrorMessages.announceIOError(view_.getTable().getTable(),objExc);
        }   
            
    }
    
    /**
     * Any mask event reruns the whole query, whatever its content.
     */
    public void maskPropertyChange(MaskEvent evt)
    {
        startQuery();
    }

    protected void buildToolBar(){
        // createActions must run first, since removeAllQueueItemsAction is added to the toolbar
        // just below.
        createActions();        
        toolBar_ = new JToolBar();
        // Button to remove all OBs
        toolBar_.add(removeAllQueueItemsAction);
        // Button to remove selected OB from queue.
        removeButton = new javax.swing.JButton("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Calls the no-argument removeOBs, not the long[] overload defined in this class.
                removeOBs();
            }
        });         
        toolBar_.add(removeButton);

        // Both toolbar controls start disabled.
        setEnabled(false);      
    }

    public abstract javax.swing.JPopupMenu createPopupMenu();
    
    /**
     * Toggles only the remove-all action and the Remove button.
     */
    public void setEnabled(boolean boo){    
        removeAllQueueItemsAction.setEnabled(boo);
        removeButton.setEnabled(boo);
    }
    
    /**
     * Returns the OB ids of the first rowCount rows, clamped to the table size: rowCount 10 with 4
     * rows gives the ids of rows 0 to 3; if getOBID throws NumberFormatException, the trace is
     * printed and null is returned.
     */
    public long[] getOBsIdFromExecutionSequence(int rowCount)
    {
        try{
            int rows = rowCount;
            if(rowCount > getView().getRows())
                rows = getView().getRows();
            long []obIds = new long[rows];
            for(int i=0;i<rows;i++)
                obIds[i] = getOBID(i);
            return obIds;
        }
        catch(NumberFormatException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when at least one row is selected.
     */
    public boolean isOBSelected(){
        int[] selectedRows = getSelectedRows();
        return selectedRows.length == 0 ?false:true;
    }

    /**
     * OB ID from es_table becomes the first column, ahead of the columns from addDefaultColumns,
     * which fixes the indexes used by MASK_NAID_COLUMN, MASK_ID_COLUMN and refreshViewsStatus.
     */
    public void buildColumns() 
        throws 
        java.rmi.NotBoundException, 
        java.net.MalformedURLException,
        java.sql.SQLException,
        java.rmi.RemoteException
    {        
        DbbSqlChunk chunk;
        
        // Add OB ID from this select table 
        chunk = new DbbSqlChunk(es_table,"ob_id","OB ID");
        engine_.addDefaultColumnsChunk(chunk);
        
        // Add data columns
        addDefaultColumns();
        DbbPanel columnsPanel = new DbbPanel("Selected Columns",7);
        view_.setColumnsPanel(columnsPanel,"North",false);
    }
    
    /**
     * Reverses the constructor's registrations, then lets the base class remove its own listeners.
     */
    public void makeComponentsAavailableForGC()
    {
        view_.removeGlassPaneMouseListener();
        DBUtil.removeMaskStatusListener(this);
        view_.getTable().getTable().removeMouseListener(mouseListener_);
        super.removeListeners();
    }

    public org.renvivel.ohs.dbb.client.DbbPanel getRowPanel(){
        return rowPanel;
    }

    /**
     * Builds the where panel with a queue-ID field; subclasses call this first and then add
     * widgets to the same panel through getRowPanel.
     */
    public void buildRows() {
        DbbSqlOperator eq = null;
        DbbSqlChunk chunk;
        
        try{
            eq = new DbbSqlOperator("=");
            new DbbSqlOperator("<=");
            new DbbSqlOperator(">=");
            new DbbSqlOperator("like");
            new DbbSqlOperator("in");
        }catch(Exception e){
            e.printStackTrace();
        }
      
        rowPanel = new DbbPanel("Selection Criteria",3);
        String name = "Queue ID";
        // Create widgets for scalar queries"
        chunk = new DbbSqlChunk(es_table,"sch_id", 
                                name,eq, Integer.class);
        queueIDTF = new DbbTextField(name,chunk);
        rowPanel.addWidget(queueIDTF);
        // The field is fixed to this queue's id after uniqueToTableId and disabled, so the query
        // always selects this queue.
        queueIDTF.set(Long.valueOf(Config.getCfg().uniqueToTableId(queue.getId())));
        queueIDTF.setEnabled(false);
        view_.setWherePanel(rowPanel,"North",false);
        
    }
    
    
    public boolean appendOBs(long[] obDBIDs){
        view_.getTable().getTable();
        
        try{
            ((MaskQueue)queue).appendToExecSequence(obDBIDs);
            // Read after appendToExecSequence, so it already counts the new ids: 3 existing plus 2
            // appended gives 5.
            int nextSeq = ((MaskQueue)queue).getExecutionSequence().length;
            QueueManager.appendOBsToExecSequence(obDBIDs,queue.getId(),nextSeq);          
            // Cleared after both the local queue and the database have taken the append; an
            // ObjectIOException skips this, the re-query and returns false.
            this.setOrderDirtyFlag(false);
            
            mkView_.reQueryExecSequence();
            return true;    
        }
        catch(ObjectIOException objExc){
            objExc.printStackTrace();
            return false;
        }
    }
    
    
    
    /**
     * Sorts on the es_table sequence column only.
     */
    public void buildSort() {
        DbbSqlChunk chunk;
        DbbArrowButton arrow;
        
        DbbPanel sortPanel = new DbbPanel("Sorting Criteria",0);
        String name = "sequence";
        chunk = new DbbSqlChunk(es_table,"sequence", name);
        arrow = new DbbArrowButton(name,chunk,1);
        sortPanel.addWidget(arrow);
        // A synthetic action event activates the arrow so the first query is already ordered by
        // sequence.
        arrow.actionPerformed(new java.awt.event.ActionEvent(this,0,null));
        view_.setSortPanel(sortPanel,"West",false);
    }
    

    /**
     * Adds the data columns after OB ID; their order sets the table column indexes, and the class
     * arguments give the value types for ProgID, Mask Status, RA and Dec.
     */
    public void addDefaultColumns() 
        throws 
        java.rmi.NotBoundException, 
        java.net.MalformedURLException,
        java.sql.SQLException,
        java.rmi.RemoteException
    {
        DbbSqlChunk chunk;
        
        chunk = new DbbSqlChunk(ob_table,"type","Type");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(ob_table,"status","Status");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(ob_table,"item_name","OB Name");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(obsblk_masks_table,"adp_index","Channel");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(sr_table,"progid","ProgID",String.class);
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(masks_table,"mask_status","Mask Status",MaskStatusType.class);
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(masks_table,"mask_name","Mask Name");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(masks_table,"mask_naid","NAID");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(masks_table,"bar_code","Barcode");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(masks_table,"mask_slot_num","Slot Num");
        engine_.addDefaultColumnsChunk(chunk);
        
        chunk = new DbbSqlChunk(eu_table,"surname_dl","PI");
        engine_.addDefaultColumnsChunk(chunk);

        chunk = new DbbSqlChunk(tp_table,"ra","RA",DbaseRA.class);
        engine_.addDefaultColumnsChunk(chunk); 

        chunk = new DbbSqlChunk(tp_table,"dec","Dec",DbaseDec.class);
        engine_.addDefaultColumnsChunk(chunk);                     
      
    }

    /**
     * Static nested class, so it refers to the view only through the field passed in.
     */
    private static class RightClickStatusPopupListener extends MouseAdapter
    {
        private final MaskExecSequence sequence;

        private RightClickStatusPopupListener(MaskExecSequence sequence)
        {
            this.sequence = sequence;
        }

        public void mousePressed(MouseEvent e)
        {
            if(e.getID() == MouseEvent.MOUSE_PRESSED)
            {
                // On a right-button press the subclass builds a fresh popup menu, shown at the
                // click point.
                if((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                {
                    final JPopupMenu popupMenu = sequence.createPopupMenu();
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }

            }
        }
    }
    
    /**
     * Writes the status into column 2 (Status in buildColumns order) of every row holding the OB,
     * makes the first such row current and reapplies the selection; with no matching rows
     * currentRow_ is left as it was.
     */
    public void refreshViewsStatus(long obId, String status){
        int[] rows = getRowsForOBID(obId);
        for(int i=0;i<rows.length;i++){
            view_.setValueAt(status,rows[i],2);
        }
        if(rows.length>0)
            currentRow_ = rows[0];
        setCurrentSelection();
    }
    
}
