/*
 * Builds a modal password prompt. The user name row shows fixed info text as a label beside a
 * masked password field, both laid out by the base three-argument initialise. Callers read the
 * password after the dialog closes.
 */
package org.renvivel.ohs.gui;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class AuthenticationDialog extends SimpleInputDialog {
    private JPasswordField passwordField_;

    // -------------------------------------------------------------------------

    protected void requestInitialFocus() {
        // Focus goes to the password field because the user name row holds only a label.
        passwordField_.requestFocus();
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
        passwordField_ = new JPasswordField(10);
    }

    //=========================================================================
    // constructors
    //=========================================================================

    public AuthenticationDialog(JFrame parent, String title, String question, String info) {
        super(parent, title);
        initFields();
        // The password field must exist before this call, and the info text fills the user name
        // row as a plain label.
        initialise(question, new String[] { "User name ", "Password " },
                   new Component[] { new JLabel(info), passwordField_ });
        passwordField_.setEchoChar('-');
    }
}
