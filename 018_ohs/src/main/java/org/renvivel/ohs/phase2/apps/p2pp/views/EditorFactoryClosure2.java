package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected keyword from the destination list.
 */
class EditorFactoryClosure2 implements ActionListener {
    private final EditorFactory.KeywordListDialog dialog;

    EditorFactoryClosure2(EditorFactory.KeywordListDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This method is called when an action has occurred.
     *
     * @param e The ActionEvent object.
     */
    public void actionPerformed(ActionEvent e) {
        // Does nothing when no destination item is selected.
        if (dialog.destList_.getSelectedValue() != null) {
            int i = dialog.destList_.getSelectedIndex();
            dialog.destModel_.removeElementAt(dialog.destList_.getSelectedIndex());
        }
    }
}
