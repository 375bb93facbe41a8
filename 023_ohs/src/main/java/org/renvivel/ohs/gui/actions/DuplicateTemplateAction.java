/*
 * Hands the duplicate-template event to an injected DuplicateTemplateActionPerformer, while
 * TemplateAction supplies the editor access.
 */
package org.renvivel.ohs.gui.actions;

import alma.obops.perfint.Performer;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.gui.performer.DuplicateTemplateActionPerformer;

public class DuplicateTemplateAction extends TemplateAction {

    private DuplicateTemplateActionPerformer performer;

    public DuplicateTemplateAction() {
    }

    /**
     * Delegates to the performer.
     * 
     * @param ae
     */
    public void actionPerformed(ActionEvent ae) {
        // setPerformer must have been called first, since this field starts null.
        performer.perform();
    }

    /**
     * Sets the performer.
     * 
     * @param performer
     */
    public void setPerformer(Performer performer) {
        // Throws ClassCastException for any other Performer type.
        this.performer = (DuplicateTemplateActionPerformer) performer;
    }
}
