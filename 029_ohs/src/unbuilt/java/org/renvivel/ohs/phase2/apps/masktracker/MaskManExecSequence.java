/*
 * Adds the manufacturing parts of a mask execution sequence view: a Status filter on the rows, a
 * popup menu with the manufacturing report action, a Selected checkbox and a selection listener.
 * The listener and the popup builder both push the naids of the selected masks into the
 * MaskManufacturing singleton. The checkbox toggles that singleton's single-select mode. Together
 * these keep MaskManufacturing holding the selection made in this view.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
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
import org.renvivel.ohs.phase2.apps.masktracker.actions.ManufacturingReportAction;

public class MaskManExecSequence extends MaskExecSequence {

   private  static Category stdlog_ = Category.getInstance(MaskManExecSequence.class);
   private JCheckBox selected_;
   private SelectedManListener selectedManListener_ = null;

   /**
    * Constructor for MaskManExecSequence.
    */
   public MaskManExecSequence(MaskQueue queue,
                              MaskQueueView view) {
      super(queue, null, view);
      selectedManListener_ = new SelectedManListener();
      this.view_.addListSelectionListener(selectedManListener_);

   }
   /**
    * After the superclass rows, adds a Status list that filters masks_table.mask_status with an
    * "in" operator over NO_MASK, PENDING_MANUFACTURED and MASK_REMANUFACTURE.
    */
   public void buildRows() {
        super.buildRows();
        DbbSqlOperator op = null;

        // If the operator cannot be created, the error is only logged and the chunk is built with
        // a null operator.
        try{
          op = new DbbSqlOperator ("in");
		}catch(Exception e){
           stdlog_.error(e);
		}

		String label = "Status";
        DbbSqlChunk chunk =
        new DbbSqlChunk(masks_table , "mask_status", label, op,
                        java.lang.String.class);
        // selections and displays are parallel: displays[i] is the label shown for selections[i].
        Object[] selections =  { Mask.NO_MASK,
                                 Mask.PENDING_MANUFACTURED,
                             	 Mask.MASK_REMANUFACTURE };

        String[] displays = { Mask.getDisplayStatusValue(Mask.NO_MASK),
                              Mask.getDisplayStatusValue(Mask.PENDING_MANUFACTURED),
                              Mask.getDisplayStatusValue(Mask.MASK_REMANUFACTURE) };
        DbbSelectionList list = new DbbSelectionList(label, chunk, selections, displays);
        // The three values joined with commas, in the same order as selections, used as the list's
        // initial value.
        String filter = Mask.NO_MASK + "," + Mask.PENDING_MANUFACTURED + "," +
                             Mask.MASK_REMANUFACTURE;
        list.set(filter);
        DbbPanel panel = getRowPanel();
        panel.addWidget(list);
        // Indices 0 to 2 select all three entries, so the list starts out matching the filter
        // string.
        list.getList().addSelectionInterval(0, 2);
        view_.setWherePanel(panel,
         BorderLayout.NORTH);


    }
	
   /**
    * Each time the menu is built, the current selection is copied to MaskManufacturing, so it
    * holds the rows selected when the menu opens.
    */
   public JPopupMenu createPopupMenu() {
		  JPopupMenu p = new JPopupMenu();
		  p.add( new ManufacturingReportAction(view_,
	  		           true, "Mask Manufacturing Statistics"));
		  MaskManufacturing.getInstance().setSelectedNaidList(getSelectedMaskNaids());
		  return p;
   }
   
   public void buildToolBar(){
   		super.buildToolBar();

   	   selected_ = new JCheckBox("Selected");
    
       toolBar_.add(selected_); 
       
       // Each click copies the checkbox state into MaskManufacturing's single-select flag.
       selected_.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	    	        
	            MaskManufacturing.getInstance().setSingleSelect(selected_.isSelected()); 
	           
	            }
	        });

   }


   private class SelectedManListener implements ListSelectionListener{
      public SelectedManListener(){

      }
      /**
       * Skips intermediate events while the selection is still changing. currentRow_ takes the
       * lowest selected index, which is -1 when nothing is selected, and the naid list is pushed
       * only for a non-empty selection.
       */
      public void valueChanged(ListSelectionEvent e){
         if (e.getValueIsAdjusting()) {
            return;
         }
         ListSelectionModel lsm = (ListSelectionModel) e.getSource();
         currentRow_ = lsm.getMinSelectionIndex();
         if (lsm.isSelectionEmpty()||currentRow_<0) {
           return;
         }
         stdlog_.debug("Setting Mask List"+getSelectedMaskNaids().length);
        MaskManufacturing.getInstance().setSelectedNaidList(getSelectedMaskNaids());

      }
   }

}
