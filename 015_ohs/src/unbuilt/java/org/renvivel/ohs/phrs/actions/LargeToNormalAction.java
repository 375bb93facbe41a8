package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;

/**
 * Used in demotion of large programme.
 * Set the key for large programme to 0 (normal programme).
 * 
 */
public class LargeToNormalAction extends ModPropertyProgrammeAction {

	/**
	 * 
	 * @param parentFrame main application frame
	 * @param dbbView view of proposals 
	 * @param iconFileName name of the icon
	 * 
	 */
	public LargeToNormalAction(JFrame parentFrame, DbbView dbbView,
			String iconFileName) {
		super(parentFrame, dbbView, iconFileName);
		// The base class shows this text in its yes/no confirmation dialog.
		confirmMsg_ = "Confirm setting selected programs to normal programs?";
	}


	protected void changeValue(ObsProgramme obsProgramme) {
		// A keyprog of 0 marks a normal programme, demoting a large one.
		obsProgramme.setKeyprog(0);
	}

}
