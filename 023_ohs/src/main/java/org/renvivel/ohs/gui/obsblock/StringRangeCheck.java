package org.renvivel.ohs.gui.obsblock;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Use this to ensure a textfield does not contain text longer than the
 * maximum length specified in the constructor; otherwise the previous value
 * is restored.
 */
class StringRangeCheck implements FocusListener {

	private String originalValue;
	private JTextField textField;
	private int maxInclusive;

	public StringRangeCheck(JTextField textField, int maxInclusive) {
		this.textField = textField;

		this.maxInclusive = maxInclusive;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// This snapshot is what gets restored when the text is too long.
		originalValue = textField.getText();
	}

	@Override
	public void focusLost(FocusEvent e) {
		try {
			int value = textField.getText().length();
			// The length limit is inclusive. With a maximum of 10, ten characters are kept and
			// eleven bring back the old text.
			if (value > maxInclusive) {
				textField.setText(originalValue);
			}
		} catch (NumberFormatException e2) {
			textField.setText(originalValue);
		}

	}

}
