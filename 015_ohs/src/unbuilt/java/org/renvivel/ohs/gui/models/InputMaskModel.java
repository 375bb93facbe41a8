/*
 * Base document that accepts an edit only if the whole resulting text still matches a regular
 * expression, compiled with gnu.regexp from the constructor argument. The document text is
 * mirrored in buffer_, each candidate text is built in tmpBuffer_, and on a match the two buffers
 * are swapped before PlainDocument applies the edit. Rejected edits are dropped without notice.
 * Subclasses call super.insertString, read buffer_ for value checks, and undo with remove, which
 * goes through the same pattern check.
 */
package org.renvivel.ohs.gui.models;

import gnu.regexp.RE;
import gnu.regexp.REException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document model for restriction of input text to regular expressions.
 */

public class InputMaskModel extends PlainDocument{
    private static final int MAX_MODEL_SIZE = 256; 
    
    private String legalValues_;
    private RE legalPattern_;
    /**
     * Matches the document text as long as every edit goes through insertString and remove here.
     * Subclasses read it to check the value after an insertion.
     */
    protected StringBuffer buffer_;
    /**
     * Scratch buffer that is reused for every edit to build the candidate text.
     */
    private StringBuffer tmpBuffer_;
 

    public InputMaskModel(String legalValues) {
        super();
        legalValues_ = legalValues;
        buffer_ = new StringBuffer();
        tmpBuffer_ = new StringBuffer();

        try {
           legalPattern_ = new RE(legalValues_);
        } catch (REException ex) {
           ex.printStackTrace();
           // An invalid pattern makes construction fail with IllegalArgumentException after the
           // stack trace is printed.
           throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * Override so that we can intercept invalid text before it makes it into
     * the document model.
     */

    public void insertString(int offs, String str, AttributeSet a) 
	throws BadLocationException {
        int docLen = str.length();

        // reuse (dont recreate) buffer

        tmpBuffer_.setLength(0);
        tmpBuffer_.append(buffer_);
        // StringBuffer.insert throws StringIndexOutOfBoundsException when offs is past the end,
        // before PlainDocument gets to check the offset.
        tmpBuffer_.insert(offs, str);

        // isMatch requires the entire text to match, so each pattern must also accept every
        // in-between state, such as "1." before "1.5".
        if (!legalPattern_.isMatch(tmpBuffer_))
	    return;
      
        // swap buffers to avoid re-building
        StringBuffer t = buffer_;
        // Swapping puts the new text in buffer_ and reuses the old buffer as scratch, which avoids
        // a copy.
        buffer_ = tmpBuffer_;
        tmpBuffer_ = t;

        super.insertString(offs, str, a);
    }


    /**
     * Override so that we can analyze text before being removed from
     * document model.
     */

    public void remove(int offs, int len)  throws BadLocationException
    {
        // reuse (dont recreate) buffer
        tmpBuffer_.setLength(0);

        // upto offset
        for(int i = 0; i < offs; i++)
        {
            tmpBuffer_.append(buffer_.charAt(i));
        }

        // from offset+len
        int last = buffer_.length();
        // Copying resumes after the removed range, so the candidate text skips positions offs to
        // offs+len-1.
        for(int i = (offs + len); i < last; i++)
        {
            tmpBuffer_.append(buffer_.charAt(i));
        }

        // A removal that would leave text not matching the pattern is refused, and both the
        // document and buffer_ stay as they were.
        if(!legalPattern_.isMatch(tmpBuffer_))
        {
            return;
        }

        // swap buffers to avoid re-building
        StringBuffer t = buffer_;
        buffer_ = tmpBuffer_;
        tmpBuffer_ = t;

        // PlainDocument removes the text only after buffer_ already holds the shortened text.
        super.remove(offs, len);
    }
}
