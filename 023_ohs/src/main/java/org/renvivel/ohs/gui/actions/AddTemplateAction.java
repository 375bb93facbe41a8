/*
 * Runs the add-template step by handing a button or menu event to an injected
 * AddTemplateActionPerformer; the template-table access comes from TemplateAction.
 */
package org.renvivel.ohs.gui.actions;

import alma.obops.perfint.Performer;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.gui.performer.AddTemplateActionPerformer;

public class AddTemplateAction extends TemplateAction {

    private AddTemplateActionPerformer performer;

    /**
     * Default constructor.
     * 
     */
    public AddTemplateAction() {
    }

    /**
     * Delegates to the performer.
     */
    public void actionPerformed(ActionEvent event) {
        performer.perform();
    }

    /**
     * Sets the performer.
     */
    public void setPerformer(Performer performer) {
        // The cast throws ClassCastException unless an AddTemplateActionPerformer is passed, and
        // it must happen before actionPerformed, which reads this field.
        this.performer = (AddTemplateActionPerformer) performer;
    }

}
