package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.ot.gui.OTMainView;
import org.renvivel.ohs.ot.gui.OTViewManager;

/**
 * Action for creating a new queue.<br>
  **/
public class NewQueueAction extends ActionSuperclass
{

	///////////////////////////////////////////////
	//
	// Constructor
	//
	//////////////////////////////////////////////

	/**
	* The constructor for the action - register my view and caption
	*
	* @param otMainView - who is managing myself from a GUI point of view
	* @param captionTag - label associated to the command
	*/
	public NewQueueAction(OTMainView otMainView,
	    String captionTag)
	{
		// Registers the main view and caption with the shared action superclass.
		super(otMainView, captionTag);

	} //NewQueueAction ()

	/**
	* Called when used
	*
	* @param ev An instance of event class
	*/
	public void actionPerformedImpl(ActionEvent ev)
	{
		// Call the necessary method to perform the action

		OTViewManager.getOTViewMgr().newQueue();

	} //actionPerformedImpl
}
