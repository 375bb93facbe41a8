/*
 * Gives Swing text fields a document that accepts a change only if the whole resulting text still
 * matches a regular expression. It keeps buffer_ as a copy of the accepted text, builds each
 * candidate in tmpBuffer_, and swaps the two on success so no new buffer is allocated. Subclasses
 * call insertString first, read buffer_, and call remove to undo a change that breaks a value
 * rule.
 */
package org.renvivel.ohs.gui.models;

import gnu.regexp.RE;
import gnu.regexp.REException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Category;

/**
	InputMaskModel provides a basic InputMask model that can
	be inherited and extended to suit particular needs.
	Only text matching the given regular expression is accepted.
*/
public class InputMaskModel extends PlainDocument
{	
	private static Category stdlog_ = Category.getInstance(InputMaskModel.class);
	private static final int MAX_MODEL_SIZE = 256;

   /* The regular expression the whole content must match.
	*/
  private String legalValues_;
  /* This is it's already compiled version to speed up any checks.
	*/
  private RE	legalPattern_;
  /* Scratch buffers used for pattern comparisions (every model object has its own).
	*	buffer_  -->> the previous, correctly accepted string item.
	* 	tmpBuffer_ --> the new string under test.
	*/
  protected StringBuffer buffer_;  //protected so that derived classes can access buffer_ as well.
  private StringBuffer tmpBuffer_;


  /**
   * An invalid pattern is logged and turned into an IllegalArgumentException, so no model exists
   * without a compiled pattern.
   */
  public InputMaskModel(String s)
    {
      legalValues_ = s;
      buffer_ = new StringBuffer();
      tmpBuffer_ = new StringBuffer();

      try
        {
          legalPattern_ = new RE(legalValues_);
        } catch (REException e)
		  {
		  stdlog_.error (e);
	      throw new IllegalArgumentException(e.getMessage());
		  }
    }


  public void insertString(int offset, String str, AttributeSet attr)
	  	throws BadLocationException 
    {
		int newstrsize = str.length();
      tmpBuffer_.setLength(0);    	  // tmpBuffer_ = buffer_
      tmpBuffer_.append (buffer_);
      tmpBuffer_.insert (offset, str); // now add the new string at the pointed location (offset)
      
      // A non-matching insert is dropped whole and buffer_ stays as it was. For example, with
      // AirmassModel's pattern and text "1.", typing "5" gives "1.5" and is kept, while pasting
      // "55" gives "1.55" and nothing goes in.
      if (! legalPattern_.isMatch(tmpBuffer_))	//test if the final buffer matches the mask; if not, return.
			{
				return; // TBF returning an exception for invalid inputString might be beneficial.
      		}
      // The swap runs before the document changes, so buffer_ already holds the new text when a
      // subclass reads it after this call returns.
      StringBuffer tmp = buffer_;      
      buffer_ = tmpBuffer_;	    	  // now buffer_ points to the new accepted string 
      tmpBuffer_ = tmp;
      super.insertString(offset, str, attr);  // actual insertion.
    }

  public void remove(int offset, int len) throws BadLocationException
    {
		tmpBuffer_.setLength(0);
		// buffer_ minus removed substring:
		for (int i = 0; i < offset; i++) tmpBuffer_.append (buffer_.charAt(i));
		int buflen = buffer_.length();
		for (int i = offset+len; i < buflen; i++) tmpBuffer_.append (buffer_.charAt(i));
		
		// A removal that would leave non-matching text is ignored. For example, with GradeModel's
		// pattern, taking the dot out of "1.5" would leave "15", so nothing is removed.
		if (! legalPattern_.isMatch(tmpBuffer_))
			return;

		StringBuffer tmp = buffer_;
		buffer_ = tmpBuffer_;
		tmpBuffer_ = tmp;
		super.remove(offset,len);
		}

}
