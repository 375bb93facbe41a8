/*
 * Builds the mask-tracker view of masks waiting for manufacture and keeps MaskManufacturing told
 * which rows the user has picked. buildRows adds a Status filter that starts on three statuses and
 * applies it at once. A list-selection listener, the popup menu and a toolbar checkbox each push
 * selection state into the shared MaskManufacturing instance, which other code reads when it
 * produces an order.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.phase2.apps.masktracker.actions.ManufacturingReportAction;

/** 
 * The MaskManExecSequence creates a view for the GUI
 * to display mask database rows awaiting manufacturing.
 */
public class MaskManExecSequence extends MaskExecSequence {

	private static Logger stdlog_ = Logger.getLogger(MaskManExecSequence.class);

	private JCheckBox selected_;
        private SelectedManListener selectedManListener_ = null;

	/**
	 * Passes null as the second argument to the parent view, then registers the selection listener
	 * on the view_ set up by that constructor.
	 */
	public MaskManExecSequence(MaskQueue newQueue, MaskQueueView mkView){
	    super(newQueue,null,mkView);
            selectedManListener_   = new SelectedManListener();
            view_.addListSelectionListener(selectedManListener_);
	}
	

	/**
	 * build the rows of the graphical display
	 */
	public void buildRows(){
		// The parent builds its rows first, so the Status widget is added to the row panel it has
		// already prepared.
		super.buildRows();
		DbbSqlOperator op_in = null;
		// If the "in" operator cannot be created the error is logged and the chunk below is built
		// with a null operator.
		try {
			op_in = new DbbSqlOperator("in");
		} catch (Exception e) {
			stdlog_.error(e);
		}
		
		String label_name = "Status";
		String column_name = "mask_status";

		DbbPanel rowPanel = getRowPanel();
		
		// Filters the mask_status column of masks_table with the "in" operator and String values.
		DbbSqlChunk c = new DbbSqlChunk(masks_table, column_name, label_name, op_in, String.class);
		Object[] statusValues = {Mask.NO_MASK,Mask.PENDING_MANUFACTURED,Mask.MASK_REMANUFACTURE};
		String[] statusDispValues = {Mask.getDisplayStatusValue(Mask.NO_MASK),
                                             Mask.getDisplayStatusValue(Mask.PENDING_MANUFACTURED),
                                             Mask.getDisplayStatusValue(Mask.MASK_REMANUFACTURE)};
		DbbSelectionList status = new DbbSelectionList(label_name,c, statusValues,statusDispValues);
		rowPanel.addWidget(status);
		// Starts the filter on all three statuses as a SQL list with each value quoted, giving the
		// form ('a','b','c').
		status.set("('"+TextUtils.quoteSqlString(Mask.NO_MASK)+"'"+",'"+
                           TextUtils.quoteSqlString(Mask.PENDING_MANUFACTURED)+"'"+",'"+
                           TextUtils.quoteSqlString(Mask.MASK_REMANUFACTURE)+"'"+")");
		// Fires the widget action so the starting filter takes effect as soon as the view is
		// built, without waiting for the user.
		status.fireDbbWidgetAction();
		// Places the filter panel above the table in the view's layout.
		view_.setWherePanel(rowPanel, BorderLayout.NORTH);
	}
	/**
	 * Besides building the menu, each call sends the rows selected at that moment to
	 * MaskManufacturing, so the statistics action sees the current selection.
	 */
	public JPopupMenu createPopupMenu() {
		final JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(new ManufacturingReportAction(view_,true,
                                "Mask Manufacturing Statistics"));
                MaskManufacturing.getInstance().
                setSelectedNaidList(getSelectedMaskNaids());       
		return popupMenu;
	}
	public void buildToolBar()
	{
		super.buildToolBar();
                // The checkbox state goes straight to MaskManufacturing.setSingleSelect on every
                // toggle; no copy of it is kept here.
                selected_ = new JCheckBox("Selected");
                toolBar_.add(selected_);
                selected_.addActionListener(
                                new ActionListener() {
                                      public void actionPerformed(ActionEvent evt) {
                        MaskManufacturing.getInstance().setSingleSelect(selected_.isSelected()); 
                                      }
                                  });
	}

	/**
	 * Keeps MaskManufacturing's selected naid list in step with the table selection.
	 */
	private class SelectedManListener implements ListSelectionListener
         {
           public SelectedManListener() {}
   
           public void valueChanged(ListSelectionEvent ev)
           {
              // Skips events fired while the selection is still changing, so only the final
              // selection is handled.
              if(ev.getValueIsAdjusting()) return;

              ListSelectionModel lsm = (ListSelectionModel)ev.getSource();
   
              // Records the lowest selected index as the current row before testing for an empty
              // selection.
              currentRow_ = lsm.getMinSelectionIndex();
              // With nothing selected the earlier naid list is left as it was; only a non-empty
              // selection replaces it.
              if(lsm.isSelectionEmpty() || currentRow_<0) {            
              }else {
                stdlog_.debug("Setting Mask List"+getSelectedMaskNaids().length);
                MaskManufacturing.getInstance().
                setSelectedNaidList(getSelectedMaskNaids());
              }
             } 
        } 
}
