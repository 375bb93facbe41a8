/*
 * Appends the OB ids held in OTClipboard to the container given at construction whenever the Paste
 * action fires.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OBContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.OTClipboard;

/**
 * Paste the OBs held in the OT clipboard into the container.
 */
public class PasteToClipboardAction extends AbstractAction
{

	private static final long serialVersionUID=1L;

	private OBContainer container;

	/**
	 * 
	 * @param container OBContainer
	 */
	public PasteToClipboardAction(final OBContainer container)
	{
		super("Paste");
		this.container=container;
	}

	private void pasteFromOTClipboard()
	{
		// The clipboard is read on every paste, so the ids appended are whatever it holds at that
		// moment.
		final List<Integer> content= OTClipboard.getContent();
		container.appendOBs(content);
	}

	public void actionPerformed(final ActionEvent e)
	{
		pasteFromOTClipboard();
	}

}
