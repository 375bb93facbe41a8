/*
 * Builds a modal login prompt with a user name field and a masked password field, laid out and
 * wired by the base dialog's three-argument initialise. Callers read the numeric user name and the
 * password text once the dialog has closed.
 */
package org.renvivel.ohs.gui;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.renvivel.ohs.gui.models.NaturalNumModel;

public class LoginDialog extends SimpleInputDialog {
    private JTextField usernameField_;
    private JPasswordField passwordField_;

    // -------------------------------------------------------------------------

    protected void requestInitialFocus() {
        // Overrides the base focus target, so the user name field gets focus when the dialog
        // becomes displayable, which happens during the pack inside initialise.
        usernameField_.requestFocus();
    }

    // -------------------------------------------------------------------------

    /**
     * Returns the user name as a number, or -1 if it is not numeric.
     */
    public int getUserName() {
        String name = usernameField_.getText();
        // Parsing goes through Integer, so empty text or a value outside the int range throws
        // NumberFormatException and yields -1; for example, "42" returns 42.
        try {
            Integer i = new Integer(name);
            return i.intValue();
        } catch (NumberFormatException exc) {
            return -1;
        }
    }

    // -------------------------------------------------------------------------

    public String getPassword() {
        return new String(passwordField_.getPassword());
    }

    // =========================================================================
    // private methods
    // =========================================================================

    // -------------------------------------------------------------------------

    private final void initFields() {
        usernameField_ = new JTextField(10);
        passwordField_ = new JPasswordField(10);
    }

    // -------------------------------------------------------------------------

    //=========================================================================
    // constructors
    //=========================================================================

    public LoginDialog(JFrame parent, String title) {
        this(parent, title, null);
    }

    public LoginDialog(JFrame parent, String title, String info) {
        super(parent, title);
        // The fields must exist before initialise, which adds them to the layout and, through pack
        // and addNotify, asks the user name field for focus.
        initFields();
        initialise(info, new String[] { "User name ", "Password " },
                   new Component[] { usernameField_, passwordField_ });
        usernameField_.setDocument(new NaturalNumModel());
        // Each typed password character is shown as '-'.
        passwordField_.setEchoChar('-');
    }

    // -------------------------------------------------------------------------
}
