/*
 * Swing action tied to one PanelObsRunDetailView; when fired, it calls dismissPanelObsRun, which
 * deselects the shown run and empties the view.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PanelObsRunDetailViewClosure2 extends AbstractAction {
    private final PanelObsRunDetailView view;

    PanelObsRunDetailViewClosure2(final PanelObsRunDetailView view) {
        super();
        this.view = view;
    }

    /**
     * Deselects the run shown and empties the view (Deselect button, Ctrl+E).
     */
    public final void actionPerformed(final ActionEvent event) {
        view.dismissPanelObsRun();
    }
}
