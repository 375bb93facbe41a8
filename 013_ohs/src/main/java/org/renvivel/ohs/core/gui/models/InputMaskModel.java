package org.renvivel.ohs.core.gui.models;

import gnu.regexp.RE;
import gnu.regexp.REException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Implements a base model for defining input masks that check
 * each character entered.  Subclesses define the specific legal values,
 * e.g., use of regular expressions.
 */
public class InputMaskModel extends PlainDocument {
	
	private static Logger stdlog_ =  Logger.getLogger(InputMaskModel.class);
	
	private static final int MAX_MODEL_SIZE = 256;
	private String legalValues_;
	private RE legalPattern_;
	/**
	 * This mirrors the document text so subclasses can read it directly. It only stays in step
	 * while every change goes through this class's insertString and remove.
	 */
	protected StringBuffer buffer_;
	private StringBuffer tmpBuffer_;
	
	/**
	 * Create an input mask that only allows character sequences
	 * matching the given regular expression.
	 */
	
	public InputMaskModel(String legalValues) {
		legalValues_ = legalValues;
		buffer_ = new StringBuffer();
		tmpBuffer_ = new StringBuffer();

		try {
			legalPattern_ = new RE(legalValues_);
		} catch (REException e) {
			stdlog_.error(e);
			throw new IllegalArgumentException(e.getMessage());
		}		
	}
	
	/**
	 * Insert a string into the document after checking that it is a legal
	 * string of characters
	 */
	
	public void insertString(int offset, String text, AttributeSet attributes) 
			throws BadLocationException {

		if (text == null) {
			return;
		}

		// Does the resulting string match the pattern?
		tmpBuffer_.setLength(0);
		tmpBuffer_.append(buffer_);
		// The candidate text is built in tmpBuffer_, so a rejected insert leaves both buffer_ and
		// the document untouched.
		tmpBuffer_.insert(offset,text);
		// The whole text must match the pattern. A rejected insert is dropped silently.
		if (!legalPattern_.isMatch(tmpBuffer_)) {
			return;
		}
		// The buffers are swapped rather than copied. The old text becomes the scratch buffer for
		// the next call, so no buffer is allocated per keystroke.
		StringBuffer savedBuffer = buffer_;
		buffer_ = tmpBuffer_;
		tmpBuffer_ = savedBuffer;

		super.insertString(offset,text,attributes);
		

	}
	
	/**
	 * Remove a string from the document after checking that the result is a legal
	 * string of characters
	 */
	
	public void remove(int offs, int len)  throws BadLocationException {

		// Does the compressed string match the pattern?
		tmpBuffer_.setLength(0);
		int j;
		for (j = 0; j < offs; j++) {
			tmpBuffer_.append(buffer_.charAt(j));
		}
		int max = buffer_.length();
		for (j = offs+len; j < max; j++) {
			tmpBuffer_.append(buffer_.charAt(j));
		}
		// Deletions are checked too. A remove that would leave non-matching text is ignored, and
		// this also applies to the remove calls subclasses make inside insertString.
		if (!legalPattern_.isMatch(tmpBuffer_)) {
			return;
		}
		StringBuffer savedBuffer = buffer_;
		buffer_ = tmpBuffer_;
		tmpBuffer_ = savedBuffer;

		super.remove(offs,len);
	}

}
