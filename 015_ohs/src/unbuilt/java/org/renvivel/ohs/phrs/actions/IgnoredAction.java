package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;

/**
 * Set selected proposals to ignored.
 * 
 */
public class IgnoredAction extends ModPropertyProgrammeAction {

	/**
	 * 
	 * @param parentFrame main application frame
	 * @param dbbView view of proposals 
	 * @param iconFileName name of the icon
	 * 
	 */
	public IgnoredAction(JFrame parentFrame, DbbView dbbView,
			String iconFileName) {
		super(parentFrame, dbbView, iconFileName);
		confirmMsg_ = "Confirm setting of selected programs as ignored?";
	}


	/**
	 * Sets the ignored flag on one programme; the base class stores it afterwards.
	 */
	protected void changeValue(ObsProgramme obsProgramme) {
		obsProgramme.setIgnored(true);
	}

}
