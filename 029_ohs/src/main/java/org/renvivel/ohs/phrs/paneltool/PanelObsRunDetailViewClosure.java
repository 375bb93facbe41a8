/*
 * Swing action tied to one PanelObsRunDetailView; when fired, it saves the run that view shows by
 * calling savePanelObsRun.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PanelObsRunDetailViewClosure extends AbstractAction {
    private final PanelObsRunDetailView view;

    PanelObsRunDetailViewClosure(final PanelObsRunDetailView view) {
        super();
        this.view = view;
    }

    /**
     * Saves the run shown (Save button, Ctrl+S).
     */
    public final void actionPerformed(final ActionEvent event) {
        view.savePanelObsRun();
    }
}
