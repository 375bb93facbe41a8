/*
 * Checks that an ActionSuperclass bound to a button inside a JDialog runs its actionPerformedImpl.
 */
package org.renvivel.ohs.core.gui.baseaction;

import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ActionSuperclassTest {

    @Test
    public void actionOnAComponentInADialogRuns() throws Exception {
        JDialog dialog = new JDialog();
        JButton button = new JButton("Apply");
        dialog.getContentPane().add(button);
        // The flag is an array so the anonymous subclass can set it from inside.
        final boolean[] ran = {false};

        ActionSuperclass action = new ActionSuperclass(button, "Apply") {
            public void actionPerformedImpl(ActionEvent ev) {
                ran[0] = true;
            }
        };
        action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Apply"));
        // An empty task run with invokeAndWait returns only after events queued earlier on the
        // event thread have run, so any work actionPerformed hands to that thread is done before
        // the assertion.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        assertTrue(ran[0]);
        dialog.dispose();
    }
}
