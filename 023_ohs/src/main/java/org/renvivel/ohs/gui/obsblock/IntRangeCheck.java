package org.renvivel.ohs.gui.obsblock;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Restores the previous text of a field when, on losing focus, it does not
 * hold an int within the inclusive range.
 */

class IntRangeCheck implements FocusListener {

	/**
	 * Text captured when focus was gained and put back on invalid input. It stays null until the
	 * first focus gain.
	 */
	private String originalValue ;

	private JTextField textField ;

	private int minInclusive ;

	private int maxInclusive ;

	public IntRangeCheck (JTextField textField, int minInclusive,
			int maxInclusive) {

		this.textField = textField ;

		this.minInclusive = minInclusive ;

		this.maxInclusive = maxInclusive ;

	}


	public void focusGained(FocusEvent e) {

		originalValue = textField.getText();
	}


	public void focusLost(FocusEvent e) {
		try {

			// Both bounds are inclusive. Text with a decimal point, or a number past the int
			// range, throws NumberFormatException and restores the old text.
			int value = Integer.valueOf(textField.getText().trim() )
					.intValue();

			if (value < minInclusive || value > maxInclusive) {

				
				textField.setText(originalValue);

			}

		} 	catch (NumberFormatException ex) {

			// no valid int.
			textField.setText(originalValue);
		}

	}


}
