package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Restores the original values and commits them, so the parameter is reset to how it was when the
 * dialog opened.
 */
class EditorFactoryClosure4 implements ActionListener {
    private final EditorFactory.KeywordListDialog dialog;

    EditorFactoryClosure4(EditorFactory.KeywordListDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This method is called when an action has occurred.
     *
     * @param e The ActionEvent object.
     */
    public void actionPerformed(ActionEvent e) {
        // The destination list is reset first so getValue returns the original values.
        dialog.initDestinationList(dialog.originalValues_);
        dialog.factory.currParam_.setValue(dialog.getValue());
        dialog.setVisible(false);
        dialog.dispose();
    }
}
