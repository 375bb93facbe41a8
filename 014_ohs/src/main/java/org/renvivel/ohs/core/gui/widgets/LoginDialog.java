/*
 * Modal login form built on SimpleInputDialog, with a labelled user name row and password row plus
 * an optional extra row. The fields get fixed component names so they can be found by name. The
 * user name field uses a UsernameInputModel document, and the password field echoes '-'.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.models.UsernameInputModel;

/**
* Dialog asking for a user name and a password.
*
*/

public class LoginDialog extends SimpleInputDialog {

    private static final long serialVersionUID = 1L;

    public static final String FID_LOGINDIALOG = new String("dlgLoginDialog");

    public static final String FID_TXT_USERNAME = new String("login_txtUserName");

    public static final String FID_TXT_PASSWORD = new String("login_txtPassword");

    private JTextField usernameField_ = new JTextField(16);

    private JPasswordField passwordField_ = new JPasswordField(10);

    public LoginDialog( JFrame frm, String title) {
        // Same as the three-argument form with a null message.
        this( frm, title,null);
    }

    public LoginDialog( JFrame frm, String title, String message, String componentText, Component extraComponent) {
        super( frm, title);
        // Labels and components are paired by array position, so the extra component appears as a
        // third row under componentText.
        initialise( message, new String[] {"User name ","Password ",componentText},
            new Component[] {usernameField_, passwordField_, extraComponent});
        setName(FID_LOGINDIALOG);
        usernameField_.setName(FID_TXT_USERNAME);
        passwordField_.setName(FID_TXT_PASSWORD);
        // The document is swapped after the dialog is laid out. Text later given to setUsername
        // goes into this model.
        usernameField_.setDocument(new UsernameInputModel());
        passwordField_.setEchoChar('-');
    }

    public LoginDialog( JFrame frm, String title, String message) {
        super( frm, title);
        initialise( message, new String[] {"User name ","Password "},
            new Component[] {usernameField_, passwordField_});
        setName(FID_LOGINDIALOG);
        usernameField_.setName(FID_TXT_USERNAME);
        passwordField_.setName(FID_TXT_PASSWORD);
        usernameField_.setDocument(new UsernameInputModel());
        passwordField_.setEchoChar('-');
    }

    protected void requestInitialFocus() {
        usernameField_.requestFocusInWindow();
    }

    /**
     * Returns the raw field text, exactly as getStringUserName does.
     */
    public String getUserName()
         throws NumberFormatException {
        String userNameStr = usernameField_.getText();
        return userNameStr;
    }

    public String getStringUserName() {
        String userNameStr = usernameField_.getText();
        return userNameStr;
    }

    public String getPassword() {
        // Copies the password field's char array into a String.
        return new String(passwordField_.getPassword());
    }

    public void setUsername( String username){ usernameField_.setText( username); }

    public void setPasswd( String passwd){ passwordField_.setText( passwd); }

}
