/*
 * Swing action labelled "Deselect All" that clears the selection of the DbbView given at
 * construction.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.core.dbb.client.DbbView;

public class DeselectAllAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	private DbbView dbbView_;
	public DeselectAllAction(DbbView dbbView)
	{
		super("Deselect All");
		dbbView_=dbbView;
	}
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		dbbView_.clearSelection();
	}
}
