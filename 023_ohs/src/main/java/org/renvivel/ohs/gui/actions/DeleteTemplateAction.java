package org.renvivel.ohs.gui.actions;

import alma.obops.perfint.Performer;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.performer.DeleteTemplateActionPerformer;

public class DeleteTemplateAction extends TemplateAction {

    private DeleteTemplateActionPerformer performer;

    /**
     * Default constructor.
     * 
     */
    public DeleteTemplateAction() {
    }

    /**
     * Sets the performer.
     */
    public void setPerformer(Performer performer) {
        // Fails with a ClassCastException unless given a DeleteTemplateActionPerformer.
        this.performer = (DeleteTemplateActionPerformer) performer;
    }

    /**
     * Delegates the deletion to the performer.
     * 
     */
    public void actionPerformed(ActionEvent e) {
        // setPerformer must be called before the first event.
        performer.perform();
    }

    /**
     * Gets the active observation block.
     * 
     * @return the active observation block.
     */
    public ObsBlock getObsBlock() {
        // Assumes the document is an ObsBlockDocument and the editor has been set.
        return ((ObsBlockDocument) getModel().getDocument()).getObsBlock();
    }
}
