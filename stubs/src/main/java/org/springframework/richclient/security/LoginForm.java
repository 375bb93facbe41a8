/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.security;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.springframework.binding.value.ValueModel;

/**
 * The user name and password fields; each field's value is a value model.
 */
public class LoginForm {

	private final Map<String, FieldValueModel> valueModels = new HashMap<String, FieldValueModel>();

	private JComponent control;

	private LoginDetails loginDetails;

	public LoginForm() {
	}

	protected LoginDetails createLoginDetails() {
		return new LoginDetails();
	}

	public LoginDetails getLoginDetails() {
		if (loginDetails == null) {
			loginDetails = createLoginDetails();
		}
		return loginDetails;
	}

	protected void createControlIfNecessary() {
		getControl();
	}

	public JComponent getControl() {
		if (control == null) {
			control = createFormControl();
		}
		return control;
	}

	protected JComponent createFormControl() {
		JPanel panel = new JPanel(new GridBagLayout());
		addField(panel, 0, LoginDetails.PROPERTY_USERNAME, "User name", new JTextField(20));
		addField(panel, 1, LoginDetails.PROPERTY_PASSWORD, "Password", new JPasswordField(20));
		return panel;
	}

	private void addField(JPanel panel, int row, String property, String label, JTextComponent field) {
		field.setName(property);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(label), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(field, c);
		valueModels.put(property, new FieldValueModel(field));
	}

	public ValueModel getValueModel(String property) {
		createControlIfNecessary();
		return valueModels.get(property);
	}

	/** Copies the fields into the login details; false when a field breaks its constraint. */
	public boolean commit() {
		// This stub's LoginForm is not an AbstractForm, as Spring Rich Client's is. Commit here
		// reads the Swing fields directly and tests the LoginDetails constraints itself, rather
		// than committing through a validating form model.
		LoginDetails details = getLoginDetails();
		String username = (String) getValueModel(LoginDetails.PROPERTY_USERNAME).getValue();
		String password = (String) getValueModel(LoginDetails.PROPERTY_PASSWORD).getValue();
		if (!details.getPropertyConstraint(LoginDetails.PROPERTY_USERNAME).test(username)
				|| !details.getPropertyConstraint(LoginDetails.PROPERTY_PASSWORD).test(password)) {
			return false;
		}
		details.setUsername(username);
		details.setPassword(password);
		return true;
	}

	private static class FieldValueModel implements ValueModel, DocumentListener {

		private final JTextComponent field;

		private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

		private String value;

		FieldValueModel(JTextComponent field) {
			this.field = field;
			this.value = field.getText();
			field.getDocument().addDocumentListener(this);
		}

		public Object getValue() {
			return field.getText();
		}

		public void setValue(Object newValue) {
			field.setText(newValue == null ? "" : newValue.toString());
		}

		public void addValueChangeListener(PropertyChangeListener listener) {
			listeners.addPropertyChangeListener("value", listener);
		}

		private void changed() {
			String old = value;
			value = field.getText();
			listeners.firePropertyChange("value", old, value);
		}

		public void insertUpdate(DocumentEvent e) {
			changed();
		}

		public void removeUpdate(DocumentEvent e) {
			changed();
		}

		public void changedUpdate(DocumentEvent e) {
			changed();
		}
	}
}
