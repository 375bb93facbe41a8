/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.form.binding.swing;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Binds properties to text fields: the field shows the form value as text and sets the form value
 * to its text on each edit.
 */
public class SwingBindingFactory implements BindingFactory {

	private final ValidatingFormModel formModel;

	public SwingBindingFactory(ValidatingFormModel formModel) {
		this.formModel = formModel;
	}

	public ValidatingFormModel getFormModel() {
		return formModel;
	}

	public JComponent createBoundControl(final String propertyName) {
		Object value = formModel.getValue(propertyName);
		// Always a text field showing toString(), whatever the property's type; Spring Rich Client
		// picks the control by the property's type.
		final JTextField field = new JTextField(value == null ? "" : value.toString(), 20);
		field.setName(propertyName);
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				formModel.setValue(propertyName, field.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				formModel.setValue(propertyName, field.getText());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		return field;
	}
}
