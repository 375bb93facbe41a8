package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.phrs.common.ProprietaryTimeDataType;

/**
 * Sets the proprietary period for the selected run
 **/
public class ProprietaryPeriodAction extends ModPropertyRunAction {

	//id and rcs header
	private static final String rcsid = "$Id: ProprietaryPeriodAction.java,v 1.11 2004/02/17 11:16:24 jdoe Exp $";

	//proprietary period to set
	Integer proprietaryPeriod_ = new Integer(ObsRun.DEF_PROPRIETARY_PERIOD);

	//parent Frame
	private JFrame parentFrame_ = null;

	public ProprietaryPeriodAction(JFrame parentFrame,
			DbbView view, String name) {

		super(parentFrame, view, name);

		parentFrame_ = parentFrame;

		confirmMsg_ = "Confirm proprietary period?";

	}//ProprietaryPeriodAction

	/**
	 * Change the value for the current field of interest
	 * @param run
	 * obs run
	 */
	protected void changeValue(ObsRun run) {
		// The value is stored by modRunDataDialog when the dialog runs, and later changed through
		// the combo box listener.
		run.setProprietaryTime(proprietaryPeriod_);
	}//changeValue

	/** run data
	 * @param run
	 * ObsRun
	 * @return
	 * <B>0</B>
	 * it has to be set
	 * <BR>
	 * <B>1</B>
	 * it has not to be set
	 */
	protected int modRunDataDialog(ObsRun run) {

		//return code
		int ret = 1;

		//initial selection
		int retval = 0;

		//set the checked value
		proprietaryPeriod_ = new Integer(
				run.getProprietaryTime());

		//buttons
		JButton cancelButton = new JButton("Cancel");
		JButton applyButton = new JButton("OK");

		//for buttons
		JPanel buttonPanel = new JPanel();

		//build the dialog
		JPanel panel = new JPanel();

		//etched border
		panel.setBorder(new EtchedBorder());

		//set layout
		panel.setLayout(new GridLayout(3, 2));

		//add the buttons
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		final JComboBox propTimeDL = new JComboBox(
				ProprietaryTimeDataType.PROPRIETARY_TIMES);
		//set the current checked
		propTimeDL.setSelectedItem(proprietaryPeriod_);

		// Editable so a period not in PROPRIETARY_TIMES can be typed; the listener picks up the
		// new value.
		propTimeDL.setEditable(true);

		//add listener
		propTimeDL.addActionListener(new ProprietaryPeriodActionClosure(this, propTimeDL));

		//add the to the inputPanel

		panel.add(new JLabel("Proprietary period (month)"));
		panel.add(propTimeDL);
		panel.add(buttonPanel);
		panel.add(new JLabel(" "));

		//pop up the dialog to enter the proprietary period
		SimpleInputDialog entPropId = new SimpleInputDialog(parentFrame_,
				"Enter proprietary period",
				"Enter new proprietary time: ",
				null,
				new Component[] {panel}, cancelButton, applyButton);
		entPropId.show();

		//get the reply
		retval = entPropId.getUserChoice();

		//accepted by the user
		if (retval == 0) {
			// 0 means apply the change; 1, the default, covers Cancel or closing the dialog.
			ret = 0;
		}//if

		return ret;

	}//modRunDataDialog

}//ProprietaryPeriodAction
