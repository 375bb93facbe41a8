/*
 * Lets the user edit the current cycle's country list in a DualListBox. The default countries are
 * offered as the source, minus those already in the cycle, and the cycle's countries are shown as
 * the destination. On confirmation the destination entries are copied into a String array and
 * passed to the cycle manager.
 */
package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.DualListBox;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * This Class will pop up a window to display a list of Countries
 * and to select from them.
 *
 */

public class AssignNewCountryAction extends ActionSuperclass{
	private JFrame parentFrame_;

	private DbbView view_;

	private String title_;

	private CycleManager cycleContainer_;

	public AssignNewCountryAction(JFrame parent, CycleManager cycleCont, String title) {
		super(parent, title);
		parentFrame_ = parent;
		title_ = title;
		cycleContainer_ = cycleCont;
	}

	public void actionPerformedImpl(ActionEvent e){
		DefaultListModel sourceList = new DefaultListModel();
		DefaultListModel destList = new DefaultListModel();

		DualListBox box = new DualListBox(parentFrame_, sourceList, destList);
		
		box.setSourceModel(cycleContainer_.getCycleDefaults().getCountries());
		// This removal is what keeps a country off both sides. For example, defaults A, B, C with
		// cycle countries B show A and C to choose from and B as already chosen.
		box.removeFromSourceList(cycleContainer_.getCurrentCycle().getCountries());
		box.setDestModel(cycleContainer_.getCurrentCycle().getCountries());
		
		box.show();
		// 0 means the dialog was confirmed
		if (box.getValue() == 0) {
			Object[] obarray = box.getDestModel();
			String[] javaCountries = new String[obarray.length];
			
			for (int i=0; i<obarray.length; i++) {
				// The cast assumes every destination entry is a String, since the setter takes a
				// String array.
				javaCountries[i] =  (String) obarray[i];
			}
			cycleContainer_.setCurrentCycleCountryList(javaCountries);
		}

	}

} // end class
