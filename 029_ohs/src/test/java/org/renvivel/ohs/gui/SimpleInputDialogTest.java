/*
 * Opens the dialog with a label and a password field as its two rows, closes it with Enter in the
 * field or with the Cancel button, and checks the choice it records. The modal setVisible runs
 * through invokeLater so the test thread is not blocked. The test thread then polls until the
 * dialog shows; closing actions run on the event thread, and closedWith polls until the dialog
 * hides.
 */
package org.renvivel.ohs.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The input dialog as its main opens it (a user name shown, a password field): Enter in the
 * field closes it with OK, the Cancel button with CANCEL.
 */
public class SimpleInputDialogTest {

    private JTextField password;
    private SimpleInputDialog dialog;

    @Before
    public void open() throws Exception {
        // Skipped rather than failed when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        password = new JTextField();
        dialog = new SimpleInputDialog(null, "TITLE", "Welcome",
                                       new String[] {"Username:", "Password:"},
                                       new Component[] {new JLabel("fred"), password});
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setVisible(true); // modal: returns once a button hides it
            }
        });
        // Waits up to five seconds; acting before the dialog shows would find it not yet visible.
        long end = System.currentTimeMillis() + 5000;
        while (!dialog.isShowing() && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }

    @Test
    public void enterInTheFieldAnswersOk() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                password.setText("secret");
                // postActionEvent fires the field's action listeners just as Enter would.
                password.postActionEvent();
            }
        });
        assertEquals(JOptionPane.OK_OPTION, closedWith());
    }

    @Test
    public void cancelAnswersCancel() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // cancelButton_ is reached directly, since the test shares the dialog's package.
                dialog.cancelButton_.doClick();
            }
        });
        assertEquals(JOptionPane.CANCEL_OPTION, closedWith());
    }

    private int closedWith() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (dialog.isVisible() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // Disposed in both tests; getUserChoice is read after dispose, so the choice must outlast
        // the window.
        dialog.dispose();
        return dialog.getUserChoice();
    }
}
