package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * A dialog that asks the user for the password belonging to the given user
 * name.
 * <p>
 */
public class AuthenticationDialog extends SimpleInputDialog {

	private static final long serialVersionUID = 1L;
	private JPasswordField passwordField_ = new JPasswordField(10);

	/**
	 * @param frm
	 *            A reference to the containing frame.
	 * @param title
	 *            A title for the dialog
	 * @param message
	 *            A message to be displayed to the user.
	 * @param username
	 *            The user name shown in the dialog.
	 */
	public AuthenticationDialog(JFrame frm, String title, String message, String username) {
		super(frm, title);
		// Labels and components are paired by index, so the user name row is a fixed label and
		// only the password row is editable.
		initialise(message, new String[] { "User name ",
				"Password " }, new Component[] { new JLabel(username), passwordField_ });
		// never display actual password.
		passwordField_.setEchoChar('-');
	}

	@Override
	protected void requestInitialFocus() {
		// Focus goes to the password field because it is the only input the user has to fill in.
		passwordField_.requestFocus();
	}

	/**
	 * Returns the password entered in the dialog.
	 * 
	 * @return the password.
	 */
	public String getPassword() {
		// Builds a new String from the field's char array on every call.
		return new String(passwordField_.getPassword());
	}
}
