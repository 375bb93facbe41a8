/*
 * Acts as a user of P2PP inside its own JVM: before P2PP.main starts, it registers an AWT listener
 * that reacts to every dialog being opened. For each dialog, a separate thread waits half a second
 * and then works on the event thread: it fills in the login dialog with the user name and password
 * from the arguments, or prints the title and visible text of any other dialog, and in both cases
 * presses the button labelled OK. The helpers texts, type and press walk the dialog's component
 * tree depth-first.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.core.gui.widgets.LoginDialog;

/**
 * A user of P2PP, in P2PP's own JVM (started from AppServerTest): types the user name and password
 * given into the login dialog and presses OK; any other dialog is read (its title and text are
 * printed), left open half a second and closed with OK. Then P2PP.main runs as its command starts it.
 */
public class P2PPUser {

    /**
     * Collects label and text-component contents in tree order, each followed by a space, and
     * recurses into every container so nested panels are covered.
     */
    private static void texts(Container c, StringBuffer out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel)
                out.append(((JLabel) child).getText()).append(' ');
            else if (child instanceof JTextComponent)
                out.append(((JTextComponent) child).getText()).append(' ');
            if (child instanceof Container)
                texts((Container) child, out);
        }
    }

    /**
     * doClick fires the button's action just as a mouse click would.
     */
    private static void press(Container c, String label) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
                ((AbstractButton) child).doClick();
                return;
            }
            if (child instanceof Container)
                press((Container) child, label);
        }
    }

    /**
     * JPasswordField is tested before JTextField because it is a subclass of it; every other text
     * field gets the user name.
     */
    private static void type(Container c, String user, String password) {
        for (Component child : c.getComponents()) {
            if (child instanceof JPasswordField)
                ((JPasswordField) child).setText(password);
            else if (child instanceof JTextField)
                ((JTextField) child).setText(user);
            else if (child instanceof Container)
                type((Container) child, user, password);
        }
    }

    /**
     * args[0] is the user name and args[1] the password typed into the login dialog.
     */
    public static void main(final String[] args) {
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            // Only WINDOW_OPENED events from dialogs are handled; every other window event passes
            // through untouched.
            if (e.getID() != WindowEvent.WINDOW_OPENED || !(e.getSource() instanceof Dialog))
                return;
            final Dialog d = (Dialog) e.getSource();
            // The wait runs on a new thread, so the listener returns at once and the dialog can
            // finish opening and painting before it is touched.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    // Reading and changing the components happens on the event thread;
                    // invokeAndWait holds this helper thread until it is done.
                    SwingUtilities.invokeAndWait(() -> {
                        if (d instanceof LoginDialog) {
                            type(d, args[0], args[1]);
                        } else {
                            StringBuffer text = new StringBuffer();
                            texts(d, text);
                            System.out.println("read " + d.getTitle() + ": " + text);
                        }
                        press(d, "OK");
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();
        }, AWTEvent.WINDOW_EVENT_MASK);
        // P2PP starts with no arguments, as its own command does; the listener above is already in
        // place for its first dialog.
        P2PP.main(new String[0]);
    }
}
