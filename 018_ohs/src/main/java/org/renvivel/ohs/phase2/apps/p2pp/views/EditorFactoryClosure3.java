package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Commits the dialog value to the current parameter, then closes the dialog.
 */
class EditorFactoryClosure3 implements ActionListener {
    private final EditorFactory.KeywordListDialog dialog;

    EditorFactoryClosure3(EditorFactory.KeywordListDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This method is called when an action has occurred.
     *
     * @param e The ActionEvent object.
     */
    public void actionPerformed(ActionEvent e) {
        // The value must be read before dispose releases the dialog.
        dialog.factory.currParam_.setValue(dialog.getValue());
        dialog.setVisible(false);
        dialog.dispose();
    }
}
