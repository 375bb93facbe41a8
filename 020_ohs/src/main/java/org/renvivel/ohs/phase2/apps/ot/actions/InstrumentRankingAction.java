/*
 * Swing action that, when fired, fetches the shared instrument table through its getInstance
 * accessor and makes that window visible; it keeps no state besides its display name.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.InstrumentTable;

/**
 * Displays the instrument ranking table
 */
public class InstrumentRankingAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public InstrumentRankingAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		InstrumentTable instTable = InstrumentTable.getInstance();
		instTable.setVisible(true);
	}
}
