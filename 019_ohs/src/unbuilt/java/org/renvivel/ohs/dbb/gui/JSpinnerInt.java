package org.renvivel.ohs.dbb.gui;

import java.awt.Color;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Category;

/**  
 * This class implements an integer selector similar to JSpinner, but
 * more explicitly suited for integers. The arrow buttons map to increment
 * or decrements the value shown in a text field component (also editable), 
 * including the possibility to prescribe a grid "step", that is the minimum or 
 * maximum value by which the user is allowed to increase or decrease the text 
 * value.
 */

public class JSpinnerInt extends JSpinner {

  /** CVS version */
  public static final String rcsid = "$Id: JSpinnerInt.java,v 1.10 2003/03/20 16:01:47 asmith Exp $";
  private static Category stdlog_ = Category.getInstance(JSpinnerInt.class);

  /** The (default) value of the widget, restored by clear(). */
  protected Integer default_;

  private SpinnerNumberModel snm_;

  /** Returns the value of the number model, or null if
   * no model is set. */
  public Object getValue() {
    // Only getValue guards against a missing model; the other methods use snm_ directly.
    if (snm_==null) return null;
    else return snm_.getValue();
  }
  
  /** Sets the value of the number model. */
  public void setValue( int i) {
    snm_.setValue( new Integer(i));
  }

  /** Parses the string and extracts an int value from it for the 
   * editable text field. */
  public void setValue( String i) {
    // The string goes through Integer parsing, so text that is not an integer throws
    // NumberFormatException.
    snm_.setValue( new Integer(i));
  }

  /** Sets the numeric text field with the default value. */
  public void clear() {
    snm_.setValue( default_);
  }

  /** Returns true if the text field is empty (= nothing is displayed in the
   * text field). */
  public boolean isEmpty() {
    boolean r=false;
    // A SpinnerNumberModel holds a Number, so in practice this is true only when the value is
    // null.
    if ( snm_.getValue()==null ||
         snm_.getValue().equals("") )
      r= true;
    return r;
  }
    
  /** Sets the background color of the editor's text field. */
  public void setBackground( java.awt.Color c) {
    stdlog_.debug( "setting JSpinner bg color to: "+c);
    ((NumberEditor)getEditor()).getTextField().setBackground(c);
  }

  public JSpinnerInt(int currentVal, 
		     int stepSize, 
		     int minVal, 
		     int maxVal, 
		     boolean modulo) {
    super();
    setNewParams(currentVal, stepSize, minVal, maxVal, modulo);
  }

  /**
   * Replaces the model with the given value, step and bounds.
   */
  public void setNewParams(int currentVal, 
			   int stepSize, 
			   int minVal, 
			   int maxVal, 
			   boolean modulo) {
    // SpinnerNumberModel requires minVal <= currentVal <= maxVal, otherwise it throws
    // IllegalArgumentException. The modulo flag is not used.
    snm_ = new SpinnerNumberModel(currentVal, 
				  minVal, 
				  maxVal, 
				  stepSize);
    setModel( snm_);
    // The default is reset to the new current value, so clear() returns to the value given in the
    // last setNewParams call.
    default_=new Integer( currentVal);
  }
}
