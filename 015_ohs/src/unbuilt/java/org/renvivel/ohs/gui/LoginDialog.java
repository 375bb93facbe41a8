package org.renvivel.ohs.gui;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.renvivel.ohs.gui.models.NaturalNumModel;

/**
 * Adds login functionality to SimpleInputDialog by requesting username &
 * password input and supplying access to them.
 */
public class LoginDialog extends SimpleInputDialog {

  private JTextField  usernameField_ = new JTextField(10);
  private JPasswordField passwordField_ = new JPasswordField(10);
	
	public LoginDialog(JFrame parent, String title) {
		this(parent, title, null);
	}

	public LoginDialog(JFrame parent, String title, String message) {

      super(parent, title);

		Component [] components = new Component [] {usernameField_, passwordField_};
		String [] labels = new String [] {"User name ", "Password "};
		initialise(message, labels, components);

		// The document model limits what can be typed as the user name, which getUserName later
		// parses as an integer.
		usernameField_.setDocument(new NaturalNumModel());
		passwordField_.setEchoChar('-');
	}
	
	/** Used to retrieve the password after the user has pressed Ok */
  public String getPassword() {
		return new String(passwordField_.getPassword());
	}

	/** Returns the numeric user name, or -1 if it is not a valid number */
	public int getUserName() {
		String uname = usernameField_.getText();
		try {
			// An empty field or a number beyond int range also ends in NumberFormatException and
			// so yields -1.
			return (new Integer(uname)).intValue();
		} catch(NumberFormatException e) {
			return -1;
		}
	}

	protected void requestInitialFocus() {
		usernameField_.requestFocus();
	}
   
}
