package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;

/**
 * Unset ignored property.
 * 
 */
public class IgnoredUnsetAction extends ModPropertyProgrammeAction {

	/**
	 * 
	 * @param parentFrame main application frame
	 * @param dbbView view of proposals 
	 * @param iconFileName name of the icon
	 * 
	 */
	public IgnoredUnsetAction(JFrame parentFrame, DbbView dbbView,
			String iconFileName) {
		super(parentFrame, dbbView, iconFileName);
		// The base class shows this text in its yes/no confirmation dialog.
		confirmMsg_ = "Confirm setting of selected programs as NOT ignored?";
	}


	protected void changeValue(ObsProgramme obsProgramme) {
		// Clears the ignored flag; the base class stores the programme afterwards.
		obsProgramme.setIgnored(false);
	}

}
