package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.gui.Orang;

/**
 * The <code>OrangStandardGUIStartAction</code> class is responsible
 * carrying out the action assigned to starting the full Orang GUI.
 *
 * @see org.renvivel.ohs.core.gui.baseaction.ActionSuperclass
 */
public class OrangStandardGUIStartAction extends ActionSuperclass {

	/**
	 * For serialization (currently not used)
	 */
	private static final long serialVersionUID = 1L;
	
	  /**
	   * This is the Orang manager whose standard GUI the action opens.
	   */
	  private Orang orang;
	  
	/**
	 * Constructor
	 */
	public OrangStandardGUIStartAction(JFrame frm, String name, Orang orang) {
		super(frm,name);
		this.orang = orang;
	}

	/**
	 * Implementation of the action (called by Swing).
	 */
	@Override
	public void actionPerformedImpl(ActionEvent evt) {
		// Each call asks the manager to show its full standard GUI.
		orang.showOrangGUIStandard();
	}
}
