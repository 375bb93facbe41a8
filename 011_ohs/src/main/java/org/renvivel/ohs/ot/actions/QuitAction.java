/*
 * Quit action: its actionPerformedImpl delegates to askAndQuit on the shared OTViewManager, with
 * "Quit" as the command name.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.ot.gui.OTViewManager;

public class  QuitAction extends ActionSuperclass
	{
	public QuitAction(final JFrame parent)
		{
		super(parent, "Quit");
		}

	public void actionPerformedImpl(ActionEvent e)
		{
		final OTViewManager mgr =OTViewManager.getOTViewMgr();
		mgr.askAndQuit();
		}
	}
