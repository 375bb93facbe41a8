package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements an  model that stores an float range that can be typed
 * into a window at run time.  The ranges can be user
 * specified. 
 */
public class FloatRangeModel extends InputMaskModel  {   
            
    private float min_;
    private float max_;

    /** Create an FloatRangeModel.
      * @param legalValues the legal value pattern
      * @param min the minimum value for the range
      * @param max the maximum value for the range
      */
    public FloatRangeModel(String legalValues, float min, float max) {
		super(legalValues);
		min_ = min;
		max_ = max;
		System.out.println("Max " + max_);
		System.out.println("Min " + min_);
		System.out.println("legalvalues " + legalValues);
    }


       
    public void insertString(int offset, String text, 
                             AttributeSet attributes) throws BadLocationException {
        super.insertString(offset, text, attributes);
	try{
	    String buffer_val = buffer_.toString();
            // The whole text after each insert is parsed. Partial entries that do not parse, such
            // as "-", stay as typed.
            Float value = Float.valueOf(buffer_val);
            // Both bounds are inclusive: a value equal to min_ or max_ is kept.
            if ( value < min_ && value < 0 )  {
               remove(offset, text.length());
            }
            else  if ( value > max_ ) {
               remove(offset, text.length());
            }
         } catch (NumberFormatException e) {
              // not important quietly reject the String
         }
    }

}
