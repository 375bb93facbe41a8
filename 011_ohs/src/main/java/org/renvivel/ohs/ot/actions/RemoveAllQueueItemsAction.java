/*
 * Swing action labelled "Remove All" that, when triggered, calls removeAllOBs on the
 * OTQueueBrowserView given at construction.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.ot.gui.OTQueueBrowserView;

public class  RemoveAllQueueItemsAction extends AbstractAction
	{
	private OTQueueBrowserView queueBrowserView_;


	public RemoveAllQueueItemsAction(final OTQueueBrowserView queueBrowserView)
		{
		super("Remove All");
		queueBrowserView_ = queueBrowserView;
		}


	public void actionPerformed(ActionEvent e)
		{
		queueBrowserView_.removeAllOBs();
		}

	}
