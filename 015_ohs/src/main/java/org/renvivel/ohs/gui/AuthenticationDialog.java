package org.renvivel.ohs.gui;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Dialog raised by the gui to let a user enter the password for a given
 * user name. Using the public interface, the password can be extracted;
 * the constructor is supplied with the user name to display.
 *
 */
public class AuthenticationDialog extends SimpleInputDialog {

   private JPasswordField passwordField_ = new JPasswordField(10);

   /**
	 * Construct a authentication dialog with the
	 * specified prompt and title and the user.
	 *
	 * @param title The label that is used as the title for the displayed dialog.
	 * @param message The request message to be displayed to the user.
	 * @param userName The user name shown in the dialog
	 */
	public AuthenticationDialog(JFrame parent, String title, String message,
		 String userName) {

      super(parent, title);

		// The user name is shown as a plain label, not an editable field; only the password can be
		// entered.
		Component [] components = new Component [] {new JLabel(userName), passwordField_};
		String [] labels = new String [] {"User name ", "Password "};
		initialise(message, labels, components);

		// Each typed character is echoed as a dash instead of the field's default mask.
		passwordField_.setEchoChar('-');
	}
	
	/** Used to retrieve the password after the user has pressed Ok */
  public String getPassword() {
		// A fresh String is built from the char array returned by the field on every call.
		return new String(passwordField_.getPassword());
	}

	/** 
	 * Called by base class, after the gui has been created, to ensure
	 * the initial focus is given to the password field.
	 */
	protected void requestInitialFocus() {
		// Focus goes to the password because the user name is already fixed by the constructor.
		passwordField_.requestFocus();
	}
   
}
