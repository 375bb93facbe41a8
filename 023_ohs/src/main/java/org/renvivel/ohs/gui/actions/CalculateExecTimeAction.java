package org.renvivel.ohs.gui.actions;

import alma.obops.perfint.Performer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.CalculateExecTimeInteractor;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.obsblock.ObsDescriptionEditor;
import org.renvivel.ohs.gui.obsblock.ObsDescriptionModel;
import org.renvivel.ohs.gui.performer.CalculateExecTimeActionPerformer;

/**
 * Action that computes the execution time for the current ObsBlock, given all the templates.
 * 
 * <p>
 * The Performer is responsible to obtain the necessary information from the GUI. That is done through the Interactor.
 * 
 */
public class CalculateExecTimeAction implements ActionListener, CalculateExecTimeInteractor {

    /**
     * The performer to be called through @see actionPerformed(...).
     */
    private CalculateExecTimeActionPerformer performer;

    /**
     * The editor.
     */
    private ObsDescriptionEditor obsDescriptionEditor;

    /**
     * Default constructor.
     * 
     */
    public CalculateExecTimeAction() {
    }

    /**
     * Calls a Performer, which delegates some methods to this Action in order to interact with the GUI.
     * 
     */
    public void actionPerformed(ActionEvent event) {
        // The performer calls back into the interactor methods below, so the performer and the
        // editor must both be set before any event.
        performer.perform();
    }

    /**
     * Sets the performer.
     */
    public void setPerformer(Performer performer) {
        // Fails with a ClassCastException unless given a CalculateExecTimeActionPerformer.
        this.performer = (CalculateExecTimeActionPerformer) performer;
    }

    /**
     * This interactor is used from the GUI.
     * 
     * @return true
     * 
     */
    public boolean isGUI() {
        return true;
    }

    public int getColumnCount() {
        return obsDescriptionEditor.getTemplateModel().getColumnCount();
    }

    public void stopCellEditing() {
        // Lets the performer end an in-progress cell edit in the template table.
        obsDescriptionEditor.getTemplateTable().stopCellEditing();
    }

    /**
     * 
     * @return ObsBlockDocument the document of the obs block being edited
     */
    public ObsBlockDocument getCurrentObsBlock() {
        // Assumes the editor's model is an ObsDescriptionModel holding an ObsBlockDocument; any
        // other type throws a ClassCastException.
        ObsDescriptionModel model = (ObsDescriptionModel) obsDescriptionEditor.getModel();
        ObsBlockDocument document = (ObsBlockDocument) model.getDocument();
        return document;
    }

    /**
     * Updates the display with the time computed by the performer.
     * 
     * @param time the displayed time.
     * 
     */
    public void updateDisplay(Integer time) {
        obsDescriptionEditor.setExecutionTime(time);
    }

    /**
     * Every interactor method dereferences this editor, so it must be set before use.
     */
    public void setObsDescriptionEditor(ObsDescriptionEditor obsDescriptionEditor) {
        this.obsDescriptionEditor = obsDescriptionEditor;
    }

    public void reportError(String msg1, String msg2) {
        // Requires the editor to sit inside a JDialog; any other top-level ancestor makes the cast
        // throw.
        UiUtils
                .displayDialogErrorMessage((JDialog) obsDescriptionEditor.getTopLevelAncestor(), msg1, msg2, null);
    }
}
