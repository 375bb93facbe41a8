/*
 * Deletes the selected column from the template table, then updates the delete and duplicate
 * buttons. It then writes the remaining templates back to the document through the inherited
 * setTemplatesInDocument. actionPerformed only calls perform.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.gui.interactor.TemplateTableInteractor;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * This is the action performer for JButton Delete
 */
public class DeleteTemplateActionPerformer
        extends TemplateActionPerformer {

    public DeleteTemplateActionPerformer() {
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt) {
        perform();
    }

    public Object perform() {
        TemplateTableInteractor interactor =
                (TemplateTableInteractor) getInteractor();
        // Any open cell edit is ended before the column is removed.
        interactor.stopCellEditing();

        int column = interactor.getSelectedColumn();
        interactor.removeColumn(column);

        int columnCount = interactor.getColumnCount();
        TemplateSignature[] array;
        if (columnCount > 0) {
            array = interactor.getTemplatesFromTemplateModel();
        } else {
            array = new TemplateSignature[0];
        }
        if (array == null) {
            array = new TemplateSignature[0];
        }

        // A current column of -1 means no column is left to act on, so both buttons are disabled.
        // Otherwise row 0 of the current column is selected and the table receives focus.
        if (interactor.getCurrentColumn() == -1) {
            interactor.setButtonDeleteEnabled(false);
            interactor.setButtonDuplicateEnabled(false);
        } else {
            int currColumn = interactor.getCurrentColumn();
            interactor.setRowColumn(0, currColumn);
            interactor.requestFocusForTemplateTable();
        }
        setTemplatesInDocument(interactor);
        return null;
    }

}
