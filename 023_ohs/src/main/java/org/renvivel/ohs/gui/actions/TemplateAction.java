/*
 * Base for the template buttons: it answers the TemplateTableInteractor calls by reading and
 * changing the ObsDescriptionEditor's template model, template table, template list and buttons,
 * and the ObsBlockDocument held by the editor's model. Subclasses add actionPerformed and hand the
 * work to their performer. setObsDescriptionEditor must be called before any interactor method,
 * since each one reaches the editor.
 */
package org.renvivel.ohs.gui.actions;

import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;

import org.renvivel.ohs.gui.interactor.TemplateTableInteractor;
import org.renvivel.ohs.gui.obsblock.ODTemplateTable;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.obsblock.ObsDescriptionEditor;
import org.renvivel.ohs.gui.obsblock.ObsDescriptionModel;
import org.renvivel.ohs.gui.obsblock.TemplateModel;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * This a parent class for template actions.
 * 
 * 
 */
abstract public class TemplateAction implements TemplateTableInteractor, ActionListener {

    /**
     * Single source for every widget and model below; each getter reads it afresh, so nothing is
     * cached.
     */
    private ObsDescriptionEditor obsDescriptionEditor;

    public TemplateAction() {
    }

    /**
     * @return the button "Delete" for the grid panel
     */
    private JButton getButtonDelete() {
        return obsDescriptionEditor.getButtonDelete();
    }

    private JButton getButtonDuplicate() {
        return obsDescriptionEditor.getButtonDuplicate();
    }

    /**
     * Assumes the editor's model is an ObsDescriptionModel whose document is an ObsBlockDocument,
     * as the document methods below cast it that way.
     */
    protected ObsDescriptionModel getModel() {
        return (ObsDescriptionModel) obsDescriptionEditor.getModel();
    }

    private TemplateModel getTemplateModel() {
        return obsDescriptionEditor.getTemplateModel();
    }

    private ODTemplateTable getTemplateTable() {
        return obsDescriptionEditor.getTemplateTable();
    }

    private JList getTemplatesList() {
        return obsDescriptionEditor.getTemplatesList();
    }

    // Interactor methods

    public boolean isGUI() {
        return true;
    }

    public String getCurrentOBInstrumentName() {
        String instr = ((ObsBlockDocument) getModel().getDocument()).getInstrument();
        return instr;
    }

    public float getCurrentOBInstrumentVersion() {
        return ((ObsBlockDocument) getModel().getDocument()).getIpversion();
    }

    public void displayErrorMessage(Throwable t) {
    }

    public int getColumnCount() {
        return getTemplateModel().getColumnCount();
    }

    public int getCurrentColumn() {
        return getTemplateModel().getCurrColumn();
    }

    public int getSelectedColumn() {
        return getTemplateTable().getSelectedColumn();
    }

    public String getSelectedTemplateFromList() {
        return (String) getTemplatesList().getSelectedValue();
    }

    public TemplateSignature[] getTemplatesFromTemplateModel() {
        return getTemplateModel().getTemplateSignatures();
    }

    public TemplateSignature getAcqTemplateFromTemplateModel() {
        return getTemplateModel().getAcquisition();
    }

    public void insertColumn(int destinationColumn, TemplateSignature item) {
        // The model returns the index where the column actually landed, which is used for
        // scrolling rather than the requested destination.
        int actualColumnNumber = getTemplateModel().insertColumn(destinationColumn, item);

        // scroll the table so that the inserted column is visible
        Rectangle rectangle = new Rectangle(actualColumnNumber * 200, 0, 200, 50);
        obsDescriptionEditor.getTemplateTable().scrollRectToVisible(rectangle);

    }

    public void requestFocusForTemplateTable() {

        // requestFocusInWindow only asks for focus within the window and may not get it.
        getTemplateTable().requestFocusInWindow();
    }

    public void setRowColumn(int row, int column) {
        getTemplateTable().setRowColumn(row, column);
    }

    public void setTemplateSignaturesInDocument(TemplateSignature[] ts) {
        ((ObsBlockDocument) getModel().getDocument()).setEditedScienceTemplates(ts);
    }

    public void setAcqTemplateInDocument(TemplateSignature ts) {
        ((ObsBlockDocument) getModel().getDocument()).setAcqTemplate(ts);
    }

    public void stopCellEditing() {
        getTemplateTable().stopCellEditing();
    }

    public void removeColumn(int col) {
        getTemplateModel().removeColumn(col);
    }

    public void setButtonDeleteEnabled(boolean value) {
        getButtonDelete().setEnabled(value);
    }

    public void setButtonDuplicateEnabled(boolean value) {
        getButtonDuplicate().setEnabled(value);
    }

    public Object getDataItem(int column) {
        return getTemplateModel().getDataItem(column);
    }

    public void refreshTemplateList() {
        // Rebuilds the list from the template type selected in the combo box, then selects the
        // first name; on an empty list the selection request has no effect.
        getTemplatesList().setModel(buildListModel((String) obsDescriptionEditor.getTemplateTypeCombo().getSelectedItem()));
        getTemplatesList().setSelectedIndex(0);
    }

    private DefaultListModel buildListModel(String type) {
        DefaultListModel model = new DefaultListModel();
        // Names are added in the order the model returns them.
        String[] templates = getModel().getTemplateNamesForType(type);
        for (String template : templates) {
            model.addElement(template);
        }
        return model;
    }

    public ObsDescriptionEditor getObsDescriptionEditor() {
        return obsDescriptionEditor;
    }

    /**
     * Must be called before use; every interactor method goes through this editor.
     */
    public void setObsDescriptionEditor(ObsDescriptionEditor _obsDescriptionEditor) {
        obsDescriptionEditor = _obsDescriptionEditor;
    }
}
