package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.readmestatushistory.ReadmeStatusHistoryBrowser;

/*****************************************************************************
 * Opens the readme status history browser for the selected OB.
 ****************************************************************************/
public class ReadmeStatusHistoryAction extends AbstractAction {

	/*** Table id of the selected OB. */
	private long dbId = -1;

	/**
	 * Set only by the container constructor. actionPerformed treats null as no selection.
	 */
	private ObjectContainer objectContainer_ = null;

	/*****************************************************************************
	 * Creates the action for the given object container.
	 ****************************************************************************/
	public ReadmeStatusHistoryAction(ObjectContainer objectContainer) {
		super("Readme Status History");
		objectContainer_ = objectContainer;
	}

	/***************************************************************************
	 * Creates the action with the given name and no object container.
	 */
	public ReadmeStatusHistoryAction(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent evt) {

		// -1 means nothing is selected.
		long obId = objectContainer_ == null ? -1 : objectContainer_.getSelected();
		if (obId!= -1) {
			// The browser is looked up by table id, so the unique id is converted first and then
			// narrowed to int.
			dbId = Config.getCfg().uniqueToTableId(obId);
			ReadmeStatusHistoryBrowser dbWin = ReadmeStatusHistoryBrowser
					.getInstance((int) dbId);
			dbWin.show();
		} else {
			JOptionPane.showMessageDialog(objectContainer_ == null ? null : objectContainer_.getTopLevelAncestor(),
					new Object[] { "No OB Selected." },
					"No OB Selected", JOptionPane.ERROR_MESSAGE);		
			
		}
	}
}
