/*
 * A text field whose value is wrapped in SQL LIKE wildcards for pattern matching. get turns "abc"
 * into "%abc%" and leaves empty text as "", while set(String) strips one character from each end
 * to undo that. The inherited set(Object) is not overridden, so Object values are stored without
 * stripping.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.InputMaskModel;

/**
 * Pattern match text field.
 */

public class DbbTextFieldPattern extends DbbTextField {

	public static final String SQL_WILD_CARD = "%";

	/**
	 * Defaults to case-sensitive.
	 */
	public DbbTextFieldPattern(String labeltext, DbbSqlChunk chunk) {
		super(labeltext, chunk, true);
	}

	public DbbTextFieldPattern(String labeltext, DbbSqlChunk chunk,
			boolean isCaseSensitive) {
		super(labeltext, chunk, isCaseSensitive);
		isCaseSensitive = true;
	}

	public DbbTextFieldPattern(String labeltext, DbbSqlChunk chunk, int width) {
		super(labeltext, chunk, width, true);
		isCaseSensitive = true;
	}

	public DbbTextFieldPattern(String labeltext, DbbSqlChunk chunk, int width,
			boolean isCaseSensitive) {
		super(labeltext, chunk, width, isCaseSensitive);
	}

	/**
	 * Lowercasing happens after wrapping, so "AbC" becomes "%abc%" when the field is
	 * case-insensitive.
	 */
	public String get() {
		String text = ((JTextField) widget).getText();
		if (text != null && text.length() > 0) {
			text = SQL_WILD_CARD + ((JTextField) widget).getText()
					+ SQL_WILD_CARD;
		}
		if (!isCaseSensitive) {
			text = text.toLowerCase();
		}
		return text;
	}

	public void setDefaultText(String string) {
		((JTextField) widget).setText(string);
		super.fireDbbWidgetAction();
	}

	/**
	 * Strips the first and last characters whenever there are at least two, whatever they are.
	 * "%abc%" becomes "abc", and "ab" becomes "".
	 */
	public void set(String valueWrap) {
		String value = valueWrap;
		if (value != null && value.length() >= 2) {
			value = value.substring(1, value.length() - 1);
		}
		((JTextField) widget).setText(String.valueOf(value));
		super.fireDbbWidgetAction();
	}
	
	/**
	 * From here on the field's text is held in the given InputMaskModel.
	 */
	public void setModel(InputMaskModel model) {
		JTextField tf = (JTextField) widget;
		tf.setDocument(model);
	}

}
