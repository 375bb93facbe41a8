/*
 * Integer spinner that builds its own SpinnerNumberModel and remembers a default value to return
 * to on clear. A range or default that does not fit collapses the model to 0..0 with value 0.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

public class JSpinnerInt extends JSpinner
{
    private static final long serialVersionUID = 1L;
  private static Logger stdlog_ = Logger.getLogger(JSpinnerInt.class);
  public static final String rcsid = "$Id: JSpinnerInt.java 152213 2013-10-29 09:54:24Z devuser $";

  /**
   * Value restored by clear; replaced each time a new model is built.
   */
  protected Integer default_;

  private SpinnerNumberModel snm_;
  
  public JSpinnerInt(int defVal, int stepSize, int min, int max,boolean varyFirstDigit)
  { 
      setFont(new Font( "Verdana", Font.PLAIN, 12 ));
      setNewParams(defVal, stepSize, min, max, varyFirstDigit);
  }
  
  /**
   * Changes the parameters for the spinner.
   */
  public void setNewParams(int defVal, int stepSize, int min, int max,
                           boolean varyFirstDigit){
      // An empty or reversed range, or a default outside the range, resets everything to zero; for
      // example, default 5 with range 1..3 gives a model fixed at 0. Equal min and max also count
      // as invalid.
      if (min >= max || defVal > max || defVal < min){
          min = 0;
          max = 0;
          defVal = 0;
      }
      
      snm_ = new SpinnerNumberModel(defVal, min, max, stepSize);
      setModel(snm_);
      default_ = new Integer(defVal);
  }
  

  public Object getValue()
  {
    // Returns null while this class has not yet built a model.
    if (snm_ == null) return null;
    return snm_.getValue();
  }

  public void setValue(int val) {
      snm_.setValue(new Integer(val));
  }
  
  public void setValue(String val) {
      // Non-numeric text makes the Integer constructor throw NumberFormatException.
      snm_.setValue(new Integer(val));
  }

  public void clear()
  {
    snm_.setValue(default_);
  }
  
  public boolean isEmpty(){
      return snm_.getValue() == null || snm_.getValue().equals("");
  }
  
  /**
   * Colours the editor's text field rather than the spinner itself. The cast expects the editor to
   * be a NumberEditor, which is the editor Swing gives a spinner that uses a SpinnerNumberModel.
   */
  public void setBackground(Color bgCol)
  {
    stdlog_.debug("setting JSpinner bg color to: " + bgCol);
    JSpinner.NumberEditor numEd = (JSpinner.NumberEditor)getEditor();
    JFormattedTextField tf = numEd.getTextField();
    tf.setBackground(bgCol);
  }
}
