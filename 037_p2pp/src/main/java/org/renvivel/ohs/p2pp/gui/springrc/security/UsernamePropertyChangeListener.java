/*
 * On each username change, looks up the stored password for the new name and writes it into the
 * password value model, writing an empty string when none is stored.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.value.ValueModel;

/**
 * Fills the password field with the remembered password when the username changes.
 */
class UsernamePropertyChangeListener implements PropertyChangeListener {

	private ValueModel passwordValueModel;
	private RememberMeCookieFile cookieFile;

	public UsernamePropertyChangeListener(ValueModel passwordValueModel) {
		this.passwordValueModel = passwordValueModel;
		// The file is loaded once here; later lookups reload it only when it has changed on disk.
		cookieFile = new RememberMeCookieFile();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String username = (String) evt.getNewValue();
		String password = cookieFile.getPasswordFor(username);
		if (password == null) {
			passwordValueModel.setValue("");
		} else {
			// The value arrives padded with spaces to 16 characters.
			passwordValueModel.setValue(password);
		}
	}

}
