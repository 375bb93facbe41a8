/*
 * Asks in a yes/no dialog and ends the JVM with status 0 only on yes; no, or closing the dialog,
 * just returns.
 */
package org.renvivel.ohs.phrs.paneltool;

import javax.swing.JOptionPane;

class ExitAction {

    private static final String msg = "Do you really want to quit?";

    public static void exitAction() {
        switch (JOptionPane.showConfirmDialog(null,
                msg,
                "Exit",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE)) {
        case JOptionPane.YES_OPTION :
            System.exit(0);
            break;
        }
    }
}
