package org.renvivel.ohs.gui.obsblock;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Restores the previous text of a field when, on losing focus, it does not
 * hold a float within the inclusive range.
 */

class FloatRangeCheck implements FocusListener {

	/**
	 * Text captured when focus was gained. It stays null until the first focus gain, so a focus
	 * loss before that sets the field to null.
	 */
	private String originalValue ;

	private JTextField textField ;

	private float minInclusive ;

	private float maxInclusive ;

	public FloatRangeCheck (JTextField textField, float minInclusive,
			float maxInclusive) {

		this.textField = textField ;

		this.minInclusive = minInclusive ;

		this.maxInclusive = maxInclusive ;

	}
	
	
	public void focusGained(FocusEvent e) {

		originalValue = textField.getText();
	}

	
	public void focusLost(FocusEvent e) {
		try {

			// Both bounds are inclusive. Text that Float does not parse, including empty text, is
			// treated the same as a value out of range.
			float value = Float.valueOf(textField.getText().trim())
					.floatValue();

			if (value < minInclusive || value > maxInclusive) {

				textField.setText(originalValue);

			}

		} catch (NumberFormatException ex) {
			// no valid float.
			
			textField.setText(originalValue);
		}

	}

}
