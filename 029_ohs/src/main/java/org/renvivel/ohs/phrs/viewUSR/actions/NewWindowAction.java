package org.renvivel.ohs.phrs.viewUSR.actions;

import java.awt.event.ActionEvent;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phrs.viewUSR.DbWin;
import org.renvivel.ohs.phrs.viewUSR.ViewUsrException;
import org.renvivel.ohs.phrs.viewUSR.dbb.ViewUsrView;

/**
* This class contains the action for creating a new window
*/

public class NewWindowAction extends ActionSuperclass
{
    private static Category stdlog_ =
            Category.getInstance(NewWindowAction.class);

/**
* Action that creates a new DbWin window.
*
* @param	theView_			view for this action.
* @param	theText_			Button name
*/
	public NewWindowAction(ViewUsrView theView_, String theText_)
	{
		super(theView_,theText_);
	}

/**
* Implementation of action to Create a new viewUSR window
*/
	public void actionPerformedImpl(ActionEvent e)
	{
		// Each new window is built with null arguments, so it is independent of this action's
		// view.
		try
			{ (new DbWin(null,null)).setVisible(true); }
		catch(ViewUsrException ve)
			{ stdlog_.error("Can't create New Window ",ve); }
	}
}
