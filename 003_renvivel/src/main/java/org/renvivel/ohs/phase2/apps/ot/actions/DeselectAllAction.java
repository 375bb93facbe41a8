/*
 * A Swing action labelled "Deselect All" that clears the selection of a DbbView, which is given
 * either directly or through an OTDbbView.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

import org.renvivel.ohs.core.dbb.client.DbbView;

/**
 * An action to deselect all OBs in a DbbView.
 */

public class DeselectAllAction extends AbstractAction {

    private DbbView dbbView_;

    public DeselectAllAction(DbbView dbbView) {

	super ("Deselect All");

	dbbView_ = dbbView;
    }

    public DeselectAllAction(OTDbbView otDbbView) {
	// Unwraps the OTDbbView so that both constructors act on the same DbbView.
	this(otDbbView.getDbbView());
    }

    public void actionPerformed(ActionEvent ev) {
	dbbView_.clearSelection();
    }
}
