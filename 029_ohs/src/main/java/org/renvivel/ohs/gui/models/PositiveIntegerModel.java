/*
 * Limits a field to at most four digits holding a whole number from 0 to 100, and undoes any
 * keystroke that goes past 100.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 a generic positive Integer number field: [0,100]
*/
public class PositiveIntegerModel extends InputMaskModel{

	private final float MAX = 100.0f;
	private final float MIN = 0.0f;
	private static final String legalValuesPattern_ = "(\\d{0,4})?";
	public PositiveIntegerModel() { super(legalValuesPattern_); }

	public void insertString(int offset, String str, AttributeSet attr)
		throws BadLocationException {

		super.insertString(offset, str, attr);
		try
		{
			Float fTmp = (Float.valueOf(buffer_.toString()));
			// For example, "10" then "1" gives 101, so the 1 is removed. An empty field fails the
			// parse and is allowed.
			if (fTmp < MIN)
				remove(offset, str.length());
			else if (fTmp > MAX)
				remove(offset, str.length());
		}
		catch(NumberFormatException e)
		{}
	}
}
