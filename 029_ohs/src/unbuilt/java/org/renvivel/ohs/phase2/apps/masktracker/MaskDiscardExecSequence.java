/*
 * Shows a mask queue whose discarding order is not yet sent and keeps the MaskDiscarding singleton
 * in step with the user's choices. The row panel gets a mask status filter for manufactured and
 * pending discarded masks, both selected by default. The table selection, the popup menu and the
 * Selected checkbox each push the currently selected mask ids to MaskDiscarding, and the checkbox
 * also sets its single-select flag, so the order and statistics it produces can cover just the
 * chosen masks.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.phase2.apps.masktracker.actions.DiscardingReportAction;

/**
   This class shows discarding order and 
   queue for a discarding order that has not yet been sent

   @see DbbPanel

 */
public class MaskDiscardExecSequence extends MaskExecSequence {
  
  static private Category stdlog_ = Category.getInstance("org.renvivel.ohs.phase2.apps.masktracker.MaskDiscardExecSequence");

  /**
   * Pushes table selection changes to MaskDiscarding; registered on the view in the constructor.
   */
  private SelectedDeleteListener selectedDeleteListener_ = null;
  
  public MaskDiscardExecSequence(MaskQueue queue, 
				 MaskQueueView view ) {
    
    super(queue, null, view);
    selectedDeleteListener_ = new SelectedDeleteListener();
    view_.addListSelectionListener(selectedDeleteListener_);
  }

  protected void removeListeners() {
    super.removeListeners();
    view_.removeListSelectionListener(listListener_);
  }

  /**
   * Adds a status filter after the inherited rows; if creating the "in" operator fails, the error
   * is logged and the filter is built with a null operator.
   */
  public void buildRows() {

    super.buildRows();

    // Now add a select by filter list
    // Locate those masks that can be discarded, ie masks manufactured and not discarded already

    DbbSqlOperator inOp = null;
    DbbSqlOperator equalOp = null;
    try {
      inOp = new DbbSqlOperator("in");
      equalOp = new DbbSqlOperator("=");
    } catch (Exception e) {
      stdlog_.error(e);
    }

    DbbPanel rowPanel = this.getRowPanel();
    

    //Create new Select By Mask status
    
    String displayName = "Mask status";
    DbbSqlChunk chunk = 
      new DbbSqlChunk(masks_table, "mask_status", 
		      displayName, inOp, String.class);
    
    // values and displayValues are parallel: index 0 is manufactured and index 1 is pending
    // discarded, which addSelectionInterval(0,1) below selects together.
    Object values[] = {Mask.MASK_MANUFACTURED, 
		       Mask.PENDING_DISCARDED};
    String[] displayValues = {Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED), 
			      Mask.getDisplayStatusValue(Mask.PENDING_DISCARDED)};

    // Add a where clause for the manufactured and pending discarded masks only
    DbbSelectionList dbbSelectionList = 
      new DbbSelectionList(displayName, chunk, values, displayValues);
    // Presets the filter with the two status values joined by a comma.
    dbbSelectionList.set(""+Mask.MASK_MANUFACTURED+","+Mask.PENDING_DISCARDED);

    rowPanel.addWidget(dbbSelectionList);

    // Select both statuses as the default
    dbbSelectionList.getList().addSelectionInterval(0,1);

    view_.setWherePanel(rowPanel,BorderLayout.NORTH);

  }

  /**
   * Both menu entries use DiscardingReportAction; the last flag is true for the order and false
   * for the statistics. The selected mask ids are pushed to MaskDiscarding each time the menu is
   * built.
   */
  public JPopupMenu createPopupMenu() {   
    JPopupMenu pop = new JPopupMenu();
    JMenu reportMenu = 
      new JMenu("Mask Discarding Order");
    reportMenu.add(new DiscardingReportAction(view_, 
					     true,
					     "Mask Discarding Order",
					     true ));
    reportMenu.add(new DiscardingReportAction(view_, 
					     true,
					     "Mask Discarding Statistics",
					     false ));
    pop.add(reportMenu);

    // Set the selected masks
    MaskDiscarding.getInstance().setSelectedMaskList(getSelectedMaskIds());

    return pop;

  }

 public void buildToolBar() {
    super.buildToolBar();

    // Add a checkbox
    toolBar_.add(selected_);
    selected_.setText("Selected");
    
    // Toggling the checkbox switches MaskDiscarding between acting only on the selected masks and
    // acting on all qualifying masks, and refreshes its selected list.
    selected_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent av) {
	MaskDiscarding.getInstance().setSingleSelect(selected_.isSelected());
	MaskDiscarding.getInstance().setSelectedMaskList(getSelectedMaskIds());
      }
    });

  }

  
  private class SelectedDeleteListener implements ListSelectionListener {
    public SelectedDeleteListener() {
      
    }
    /**
     * Ignores events while the selection is still adjusting, and stores the lowest selected row in
     * currentRow_, which Swing reports as -1 when nothing is selected. The selected mask ids are
     * refreshed only for a non-empty selection.
     */
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) return;
      ListSelectionModel lsm = (ListSelectionModel)e.getSource();
      currentRow_ = lsm.getMinSelectionIndex();
      if (!lsm.isSelectionEmpty()) {

	// Get the mask selected
	int index = currentRow_;
	if ( index >= 0 ) {
	  
	  // Set the selected masks
	  MaskDiscarding.getInstance().setSelectedMaskList(getSelectedMaskIds());
	}
      } 
    }
  }

}
