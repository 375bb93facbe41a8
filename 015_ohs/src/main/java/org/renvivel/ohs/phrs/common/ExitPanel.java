/*
 * Asks a Yes/No quit question in a modal dialog with no parent frame. It ends the JVM with status
 * 0 only on Yes; No or closing the dialog simply returns.
 */
package org.renvivel.ohs.phrs.common;

import javax.swing.JOptionPane;

/**
 * The quit question of the Phase 1 tools: the program ends only when the
 * user answers Yes.
 */
public class ExitPanel {

    private static final String msg = "Do you really want to quit?";

    public static void exitAction() {
        if (JOptionPane.showConfirmDialog(null, msg, "Exit", JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }
}
