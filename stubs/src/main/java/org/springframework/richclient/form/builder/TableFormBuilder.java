/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.form.builder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Lays a form out as a table: each added property is a label (its "property.label" message, else
 * its name) and its bound control; row() starts the next line.
 */
public class TableFormBuilder {

	private final BindingFactory bindingFactory;

	private final JPanel form = new JPanel(new GridBagLayout());

	private String labelAttributes;

	private int row;

	private int column;

	public TableFormBuilder(BindingFactory bindingFactory) {
		this.bindingFactory = bindingFactory;
	}

	/** The layout attributes of the label column (kept; labels are left aligned). */
	public void setLabelAttributes(String labelAttributes) {
		this.labelAttributes = labelAttributes;
	}

	public JComponent[] add(String propertyName) {
		JLabel label = new JLabel(getLabel(propertyName));
		JComponent control = bindingFactory.createBoundControl(propertyName);
		label.setLabelFor(control);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = row;
		constraints.gridx = column++;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.insets = new Insets(2, 4, 2, 4);
		form.add(label, constraints);
		constraints.gridx = column++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		form.add(control, constraints);
		return new JComponent[] { label, control };
	}

	public void row() {
		row++;
		column = 0;
	}

	public JComponent getForm() {
		return form;
	}

	private static String getLabel(String propertyName) {
		if (Application.isLoaded() && Application.instance().getApplicationContext() != null) {
			MessageSource messages = Application.instance().getApplicationContext();
			return messages.getMessage(propertyName + ".label", null, propertyName, Locale.getDefault());
		}
		return propertyName;
	}
}
