/*
 * Copies the ids of the OBs selected in the given view into the OT clipboard when the "Copy"
 * action fires.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTClipboard;

public class CopyToClipboardAction extends AbstractAction {
	private OTDbbView dbbView;

	public CopyToClipboardAction(OTDbbView dbbView) {
		super("Copy");
		this.dbbView = dbbView;
	}

	
	public void actionPerformed(ActionEvent e) {
		copyToOTClipboard();		
	}

	private void copyToOTClipboard() {
		long[] set = dbbView.getAllSelectedOBIds();		
		// Each primitive id is boxed because the clipboard takes a Long array, and an empty
		// selection inserts an empty array.
		Long[] content = new Long[set.length];
		for(int i =0;i < set.length;i++){
			content[i] = new Long(set[i]);
		}
		OTClipboard.insert(content);
	}

	
	
}
