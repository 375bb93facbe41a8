package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.gui.Orang;

/**
 * The <code>OrangShortGUIStartAction</code> class is responsible
 * carrying out the action assigned to starting the small Orang GUI.
 *
 * @see org.renvivel.ohs.core.gui.baseaction.ActionSuperclass
 */
public class OrangShortGUIStartAction extends ActionSuperclass {

	/**
	 * For serialization (currently not used)
	 */
	private static final long serialVersionUID = 1L;
	
	  /**
	   * This is the Orang manager whose small GUI the action opens.
	   */
	  private Orang orang;
	  
	/**
	 * Constructor
	 */
	public OrangShortGUIStartAction(JFrame frm, String name, Orang orang) {
		super(frm,name);
		this.orang = orang;
	}

	/**
	 * Implementation of the action (called by Swing).
	 */
	@Override
	public void actionPerformedImpl(ActionEvent evt) {
		// Each call asks the manager to show its small GUI.
		orang.showOrangGUISmall();
	}
}
