/*
 * Queue execution sequence for discarding masks. It restricts the listed masks to manufactured or
 * pending-discarded status and offers discarding order and statistics reports in a popup menu. It
 * also keeps the shared MaskDiscarding instance told which masks are selected. The selected-mask
 * list is pushed to MaskDiscarding from three places: settled list selection changes, the Selected
 * toolbar toggle and popup creation. The toggle also sets MaskDiscarding's single-select mode from
 * its own state.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.phase2.apps.masktracker.actions.DiscardingReportAction;

public class MaskDiscardExecSequence extends MaskExecSequence 
{
    private static Logger stdlog_ = Logger.getLogger(MaskDiscardExecSequence.class);

    /**
     * Listener passing the selected masks on to the discarding generator.
     */
    private SelectedDeleteListener selectedDeleteListener_ = null;

    public MaskDiscardExecSequence(MaskQueue newQueue, 
	                        MaskQueueView mkView)
    {
        super(newQueue, null, mkView);
        
        selectedDeleteListener_ = new SelectedDeleteListener();
        // Registered once per sequence, so every settled selection change in the view updates
        // MaskDiscarding.
        view_.addListSelectionListener(selectedDeleteListener_); 
    }
	
    protected void removeListeners()
    {
        super.removeListeners();
        view_.removeListSelectionListener(listListener_);
    }
	
    public void buildRows()
    {
        super.buildRows();
        DbbSqlOperator op_in=null;
        DbbSqlOperator op_equals=null;
        try 
        {
            op_in     = new DbbSqlOperator("in");
            op_equals = new DbbSqlOperator("=");
        } 
        catch (Exception e) 
        {
            // If an operator cannot be created, the error is logged and that operator stays null
            // when the chunk below is built.
            stdlog_.error(e);
        }

        DbbPanel rowPanel = getRowPanel();
	
        String label_name = "Mask status";
        String column_name = "mask_status";
        // The filter applies the SQL in operator to the mask_status column of masks_table, with
        // values compared as strings.
        DbbSqlChunk c = new DbbSqlChunk(masks_table, column_name,
                                    label_name,op_in,
                                    String.class);
        Object[] statusValues = {Mask.MASK_MANUFACTURED, Mask.PENDING_DISCARDED}; 
        String[] statusDispValues = {Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED),
                                Mask.getDisplayStatusValue(Mask.PENDING_DISCARDED)};

        DbbSelectionList status =
                new DbbSelectionList(label_name,c,
                                statusValues,statusDispValues);
        rowPanel.addWidget(status);
        // The preset is the literal list ('A','B'), built from the manufactured and
        // pending-discarded constants, so both choices start selected. Firing the widget action
        // then applies it before the row panel is placed at the top of the view.
        status.set("('" + Mask.MASK_MANUFACTURED + "'" + "," +
                    "'" + Mask.PENDING_DISCARDED + "'" + ")");
        status.fireDbbWidgetAction();
        view_.setWherePanel(rowPanel,BorderLayout.NORTH);
    }
	
    /**
     * Each call builds a new menu and, as a side effect, refreshes MaskDiscarding's selected mask
     * list, so it holds the selection current when the menu is requested.
     */
    public JPopupMenu createPopupMenu()
    {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenu disMenu = new JMenu("Mask Discarding Order"); 
        // The two report actions differ only in their label and their last flag.
        disMenu.add( new DiscardingReportAction(view_,true, 
                                "Mask Discarding Order", true));
        disMenu.add( new DiscardingReportAction(view_,true, 
                                "Mask Discarding Statistics", false)); 

        popupMenu.add(disMenu);

        MaskDiscarding.getInstance().setSelectedMaskList(getSelectedMaskIds());

        return popupMenu;
    }

    /**
     * toolBar_ and selected_ come from the parent; the Selected control is added after the
     * parent's tool bar items.
     */
    public void buildToolBar()
    {
		super.buildToolBar();
	    toolBar_.add(selected_);
		selected_.setText("Selected");
		
		selected_.addActionListener
		(		new ActionListener()
			{
				// isSelected is read at click time, so single-select mode follows the toggle's
				// current state, and the current selection is re-sent along with it.
				public void actionPerformed(ActionEvent evt)
				{
					// pass the selection mode and the selected masks on
					MaskDiscarding.getInstance().
                        setSingleSelect(selected_.isSelected());
					MaskDiscarding.getInstance().
                        setSelectedMaskList(getSelectedMaskIds());
				}
			}
		);
    }

	private class SelectedDeleteListener implements ListSelectionListener
	{
		public SelectedDeleteListener()
		{
		}

		public void valueChanged(ListSelectionEvent ev)
		{
			// Skips the intermediate events of a drag or multi-step change, so the list is sent
			// once the selection settles.
			if(ev.getValueIsAdjusting())
			{
				return;
			}

			//Determine which row(s) are selected
			ListSelectionModel lsm = (ListSelectionModel)ev.getSource();
			// currentRow_ is a parent field and is set even for an empty selection, where
			// getMinSelectionIndex gives -1.
			currentRow_ = lsm.getMinSelectionIndex();

			// An empty selection sends nothing, so MaskDiscarding keeps the previous list.
			if (!lsm.isSelectionEmpty() && (currentRow_>=0)) 
			{
				MaskDiscarding.getInstance().setSelectedMaskList
						(getSelectedMaskIds());
			} 
		}
	}
}
