package org.renvivel.ohs.phase2.apps.masktracker;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.phase2.apps.masktracker.actions.InsertionNumberAction;
import org.renvivel.ohs.phase2.apps.masktracker.actions.InsertionReportAction;

/** 
    This provides a execution sequence browser which displays mask specific
    information (not just OB info) in the execution sequence.
*/
public class MaskInsertExecSequence extends MaskExecSequence
{
    
    /** Apache logging */
    private static Logger stdlog_ = 
	Logger.getLogger(MaskInsertExecSequence.class);
    
    /**
     * Constructor, builds the skeleton gui structure
     */
    public MaskInsertExecSequence(MaskQueue newQueue, MaskQueueView mkView) {
	// This browser passes no OB tree view.
	super(newQueue, null, mkView);
    }
    
    
    /**
     * Overridden to include the mandatory where chunk on the 
     * Mask Status (MASK_MANUFACTURED,PENDING_INSERTION or MASK_INSERTED)
     */
    public void buildRows() {
                               
        // The superclass must run first, since it creates the row panel that the status filter is
        // added to.
        super.buildRows();
    	
    	DbbSqlOperator op_in = null;
    	
    	try {    
		
    		op_in = new DbbSqlOperator("in");     
    	}
    	catch(Exception e) {
    	    stdlog_.error(e);    
    	}
		
	// Mask Status  
	String label_name = "Status";
	String column_name = "mask_status";
	
	DbbSqlChunk c = new DbbSqlChunk(masks_table, 
					column_name, 
					label_name,
					op_in,
					String.class);                        
	
	Object[] statusValues = {
	    Mask.MASK_MANUFACTURED,
	    Mask.PENDING_INSERTION,
	    Mask.MASK_INSERTED};
	
	String[] statusDispValues = {
	    Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED),
	    Mask.getDisplayStatusValue(Mask.PENDING_INSERTION),
	    Mask.getDisplayStatusValue(Mask.MASK_INSERTED)
	};
	
	DbbSelectionList status = new DbbSelectionList(label_name,
						       c,
						       statusValues,
						       statusDispValues);
	DbbPanel rowPanel = getRowPanel();
	
	rowPanel.addWidget(status);
	// The preset value is an SQL in-list of the three status codes, in the form ('a','b','c'). It
	// matches the op_in operator on the chunk.
	status.set("('"+Mask.MASK_MANUFACTURED+"'"+",'"+
		   Mask.PENDING_INSERTION+"'"+",'"+Mask.MASK_INSERTED+"'"+")");
	// Firing the widget makes the preset status filter apply to the first query.
	status.fireDbbWidgetAction();
    	// The where panel is set again so it includes the added status widget.
    	view_.setWherePanel(rowPanel,"North");
    } //buildRows
    
    
    /** Overridden to provide:
     * 'Mask Insertion Order' Report and Statistics Submenu.
     */
    public JPopupMenu createPopupMenu() {
	JPopupMenu popupMenu = new JPopupMenu();
	JMenu inMenu = new JMenu("Mask Insertion Order");
	inMenu.add(new InsertionReportAction(view_,true, "Report"));
	inMenu.add(new InsertionNumberAction(view_,true, "Statistics"));
	popupMenu.add(inMenu);
	return popupMenu;
    } //createPopupMenu


    /** Add selected_ to the toolbar */
    public void buildToolBar() {
	super.buildToolBar();
	// The checkbox is added after the superclass toolbar, so it appears after the remove controls.
	toolBar_.add(selected_);
        
        //disabled until multiple selection
        selected_.setEnabled(false);
        // The checkbox stays disabled. Its text tells users that single selection is not available
        // here.
        selected_.setText("Single Selection not availble for insertion");
        
    } //buildToolBar
}// MaskInsertExecSequence
