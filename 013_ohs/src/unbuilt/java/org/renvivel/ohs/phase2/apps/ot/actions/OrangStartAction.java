/*
 * Starts the ORANG wizard on its own thread. The wizard is driven by an OrangEngine that the
 * action creates and registers with QueueManager as an OB listener.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangWizard;

public class OrangStartAction extends ActionSuperclass 
{

	private static final long serialVersionUID = 1L;
	private OrangEngine orang = null;
	
	private JFrame frm_;

	public OrangStartAction(ObjectContainer objContainer, JFrame frm, String name)
	{
		super(frm, name);
		this.frm_ = frm;
		// orang is still null here for each new instance, so every constructed action creates and
		// registers its own engine.
		if (orang == null)
		{
			this.orang = new OrangEngine();
			QueueManager.addOBListener(orang);	
		}
	}
		
	public void actionPerformedImpl(ActionEvent evt)
	{		
		// Running the wizard on a new thread lets actionPerformedImpl return at once; the wizard
		// uses this action's engine and frame.
		StartWizardSubThread wizard = new StartWizardSubThread();

		Thread newThread = new Thread(wizard);	// create the new thread
		newThread.start();								// start S.T.
	}

	public class StartWizardSubThread implements Runnable
	{
		public void run()
		{
			// show the wizard driven by the ORANG engine
			OrangWizard orangWizard = new OrangWizard(orang);
			orangWizard.showWizard(frm_, "ORANG Wizard", false);
		}
	}
}
