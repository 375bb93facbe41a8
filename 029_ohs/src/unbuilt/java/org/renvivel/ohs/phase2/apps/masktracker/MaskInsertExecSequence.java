/*
 * Execution-sequence view for mask insertion: adds a mask-status filter offering manufactured,
 * pending-insertion and inserted, a right-click menu with the insertion order report and
 * statistics, and a disabled "Selected" checkbox on the toolbar. It passes a null tree view to the
 * base constructor.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.phase2.apps.masktracker.actions.InsertionNumberAction;
import org.renvivel.ohs.phase2.apps.masktracker.actions.InsertionReportAction;

/**
 * Execution sequence of a mask queue used for mask insertion,
 * filtered on the mask status.
 */
public class MaskInsertExecSequence extends MaskExecSequence {

    private static Category stdlog_ = Category.getInstance(MaskInsertExecSequence.class);

    public MaskInsertExecSequence(MaskQueue queue,MaskQueueView mkView) {
    	super(queue,null,mkView);
    }
    
    public void buildRows() 
    {
		super.buildRows();

		DbbSqlOperator in = null;
		// If the operator cannot be created, the error is logged and the chunk is built with a
		// null operator.
		try{
			in = new DbbSqlOperator("in");
		}catch(Exception e){
			stdlog_.error(e);
		}
      
		String name = "Status";
        // Create widgets for scalar queries"
		DbbSqlChunk chunk = new DbbSqlChunk(masks_table,"mask_status",
									   name,in, String.class);
		// Parallel to viewData: viewData[i] is the display label for data[i].
		Object[] data = {	Mask.MASK_MANUFACTURED,
							Mask.PENDING_INSERTION,
							Mask.MASK_INSERTED };
        String [] viewData = {Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED),
				              Mask.getDisplayStatusValue(Mask.PENDING_INSERTION),
							  Mask.getDisplayStatusValue(Mask.MASK_INSERTED)};
		DbbSelectionList multiList = new DbbSelectionList(name,chunk,data,viewData);
        multiList.set(Mask.NO_MASK+","+Mask.PENDING_INSERTION+","+Mask.MASK_INSERTED);
		// Reuses the panel from super.buildRows, so the status list sits beside the queue-ID
		// field.
		DbbPanel rowPanel = getRowPanel();
		rowPanel.addWidget(multiList);
 	 	// Selects all three list entries, indexes 0 to 2.
 	 	multiList.getList().addSelectionInterval(0,2);
        view_.setWherePanel(rowPanel,"North");
    }

    /**
     * Build the right-click menu with the insertion order report
     * and statistics.
     */
    public JPopupMenu createPopupMenu(){
        JPopupMenu popup = new JPopupMenu();
        JMenu menu = new JMenu("Mask Insertion Order");
        menu.add(new InsertionReportAction(view_,true,"Report"));
        menu.add(new InsertionNumberAction(view_,true,"Statistics"));
        popup.add(menu);
        return popup;
    }
    

    public void buildToolBar()
    {
    	super.buildToolBar();
    	// The checkbox is shown disabled, with a label saying single selection is not available.
    	toolBar_.add(selected_);
    	selected_.setEnabled(false);
    	selected_.setText("Single Selection not availble for insertion");
    }


}
