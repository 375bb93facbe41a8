package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action labelled "Mark"; it currently performs nothing.<br>
 */

public class MarkStatusAction extends AbstractAction
{

	/**
	* Constructor
	*/
	public MarkStatusAction()
	{
		// Only sets the menu label; the action has no effect.
		super("Mark");

	} //MarkStatusAction ()

	/**
	* Called on Action. Does nothing.
	*
	* @param ev The event
	*/
	public void actionPerformed(ActionEvent ev)
	{
	}

}
