package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;

/**
 * This class is responsible for quitting the application,
 * after asking the user what to do with the open objects.
 */
public class QuitAction extends ActionSuperclass
{

	/**
	 * Constructor.
	 * @param frm parent frame
	 */
	public QuitAction(JFrame frm)
	{
		// This action only supplies the frame and the name "Quit". Handling of open objects is
		// left to OTViewManager.askAndQuit.
		super(frm, "Quit");
	}
	
	/**
	 * Ask the user and quit.
	 * @param evt ActionEvent
	 */
	public void actionPerformedImpl(ActionEvent evt)
	{		
		// ask, if we really want to exit and therefore save/cancel all open objects
		OTViewManager.getOTViewMgr().askAndQuit();
	}

}
