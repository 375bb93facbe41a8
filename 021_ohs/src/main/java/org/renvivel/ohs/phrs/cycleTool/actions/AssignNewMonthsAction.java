package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.DualListBox;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * This class reperesent an Action in which data are edited. Instances of this 
 * class are invoked by Swing Actions.
 *
 */

public class AssignNewMonthsAction extends ActionSuperclass{
	private JFrame parentFrame_;

	private DbbView view_;

	private String title_;

	private CycleManager cycleContainer_;

	/**
     * Constructor. Note that view_ is never used!
	 * @param parent
     * @param cycleCont The cycle container ptr
     * @param title
	 */
	public AssignNewMonthsAction(JFrame parent, CycleManager cycleCont, String title) {
		super(parent, title);
		parentFrame_ = parent;
		title_ = title;
		cycleContainer_ = cycleCont;
	}
   
	/**
	 * This method lets the user choose the valid months of the current cycle
	 * from the Cycle defaults and passes them to the cycle container.
	 * @param e The Action Event
	 */
	public void actionPerformedImpl(ActionEvent e){
		
		DefaultListModel sourceList = new DefaultListModel();
		DefaultListModel destList = new DefaultListModel();

		DualListBox box = new DualListBox(parentFrame_, sourceList, destList);
		
		// Offers the default months, minus the months already valid for the current cycle, which
		// start in the destination list.
		box.setDataRemovingDuplicationFromSource(
				cycleContainer_.getCycleDefaults().getMonths(), 
				cycleContainer_.getCurrentCycle().getValidMonths());

		box.show();
		// 0 means the dialog was confirmed
		if (box.getValue() == 0) 
		{
			Object[] obarray = box.getDestModel();
			String[] javaMonths = new String[obarray.length];
			
            for (int i = 0; i < obarray.length; i++) 
            {
				javaMonths[i] = (String) obarray[i];
			}
			// Replaces the current cycle's valid months with the confirmed selection; cancelling
			// leaves them unchanged.
			cycleContainer_.setCurrentCycleMonthsList(javaMonths);
		}
	}

} // end class
