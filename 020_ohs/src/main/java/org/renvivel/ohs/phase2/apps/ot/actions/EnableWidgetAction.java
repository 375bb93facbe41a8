package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * It is activated when one of the checkbox is selected/deselected. It enables
 * or disables the all the widgets linked to this action, respectively.
 */
public class EnableWidgetAction implements ActionListener {

	private ArrayList<JComponent> compList = null;
	private JCheckBox sourceButton;

	/**
	 * Contructor for the class.
	 * 
	 * @param compList
	 *            It is the list of widgets this action is linked with,
	 *            therefore the action is performed on.
	 * @param button
	 *            is the object from where the event is generated.
	 */
	public EnableWidgetAction(ArrayList<JComponent> compList, JCheckBox button) {
		this.compList = compList;
		sourceButton = button;
	}

	public void actionPerformed(ActionEvent event) {

		boolean enable = true;
		boolean selected = sourceButton.isSelected();
		if (!selected)
			enable = false;

		// Every linked widget follows the checkbox: selected enables them all, deselected disables
		// them all.
		for (int i = 0; i < compList.size(); i++) {
			JComponent component = compList.get(i);
			component.setEnabled(enable);
		}
	}
}
