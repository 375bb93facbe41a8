/*
 * Prompts for a password for a given user name: the user name is shown as a fixed label beside a
 * password field, and getPassword returns what was typed as a String.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class AuthenticationDialog extends SimpleInputDialog {
	
	private JPasswordField passwordField_ = new JPasswordField(10);
	
	public AuthenticationDialog(JFrame frm, String title, String message, String username){
		super(frm, title);
		// The two arrays are in matching order: the user name label sits at index 0 and the
		// editable password field at index 1.
		initialise(message, new String[]{"User name ", "Password "}, new Component[]{new JLabel(username), passwordField_});
		// Each typed character shows as '-'.
		passwordField_.setEchoChar('-');
	}

	protected void requestInitialFocus(){
		passwordField_.requestFocus();
	}
	
	public String getPassword(){
		return new String(passwordField_.getPassword());
	}
}
