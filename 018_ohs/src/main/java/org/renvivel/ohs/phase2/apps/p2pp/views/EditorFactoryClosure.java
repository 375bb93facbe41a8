package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds the selected source keyword to the destination list; it is not checked for duplicates, so
 * the same keyword can be added more than once.
 */
class EditorFactoryClosure implements ActionListener {
    private final EditorFactory.KeywordListDialog dialog;

    EditorFactoryClosure(EditorFactory.KeywordListDialog dialog) {
        this.dialog = dialog;
    }


    /**
     * This method is called when an action has occurred.
     *
     * @param e The ActionEvent object.
     */
    public void actionPerformed(ActionEvent e) {
        // Does nothing when no source item is selected.
        if (dialog.srcList_.getSelectedValue() != null) {
            int i = dialog.srcList_.getSelectedIndex();
            dialog.destModel_.addElement(dialog.srcModel_.elementAt(i));
        }
    }
}
