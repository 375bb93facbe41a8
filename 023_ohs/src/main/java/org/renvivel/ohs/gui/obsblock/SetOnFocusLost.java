/*
 * Writes a text field's value into a named document property each time the field loses focus,
 * converting the text to a given type first.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

class SetOnFocusLost implements FocusListener {

	private static final Logger LOG = Logger.getLogger(SetOnFocusLost.class);

	private Class<?> type;
	private ObsBlockDocument document;
	private String setterName;
	private JTextField tf;

	public SetOnFocusLost(final JTextField textField, final Class<?> clazz,
			final ObsBlockDocument document,
			final String setterName) {
		this.tf = textField;
		this.type = clazz;
		this.document = document;
		this.setterName = setterName;
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		try {
			String stringValue = tf.getText().trim();
			// The trimmed text is converted to the target type by ConvertUtils.
			Object value = ConvertUtils.convert(stringValue, type);
			// setterName is used as a bean property name, which PropertyUtils resolves to its
			// setter.
			PropertyUtils.setSimpleProperty(document, setterName, value);
		} catch (Throwable t) {
			// Conversion or setter failures are only logged; the field keeps the text the user
			// typed.
			LOG.error(t.getMessage());
		}
	}

}
