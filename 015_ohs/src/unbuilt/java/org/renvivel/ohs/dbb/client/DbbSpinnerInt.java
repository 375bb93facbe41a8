package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;

import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * The <code>DbbSpinnerInt</code> class is useful for
 * providing the user with a chooser for number values.
 * It appears with a little buttons, to scroll through a sequence of
 * numbers. It returns the value as an integer string.
 *
 */

public class DbbSpinnerInt
  extends DbbWidget
  implements ActionListener
{

  /**
   * Create a new <code>DbbSpinnerInt</code> 
   * @param label the field's name
   * @param sqlArgs sql arguments associated with the input field
   * @param init start value to be displayed
   * @param minimum smallest possible value
   * @param maximum biggest possible value
   * @param step step size for the increase/decrease action
   * @param isWrapAround the value to revolve or not
   * @see DbbWidget
   */
  public DbbSpinnerInt(String label,
		    DbbSqlChunk sqlArgs,
		    int init, int minimum, int maximum, int step,
		    boolean isWrapAround)
  {
    this (null, label,  sqlArgs, init, minimum, maximum, step, isWrapAround);
  }


  /**
   * Create a new <code>DbbSpinnerInt</code> 
   * @param sqlArgs sql field and operator associated with the input field
   * @param init start value to be displayed
   * @param minimum smallest possible value
   * @param maximum biggest possible value
   * @param step step size for the increase/decrease action
   * @param isWrapAround the value to revolve or not
   * @see DbbWidget
   */
  public DbbSpinnerInt(DbbSqlChunk sqlArgs,
		    int init, int minimum, int maximum, int step,
		    boolean isWrapAround)
  {
    // sqlArgs must be non-null, because the label is taken from it.
    this (null, sqlArgs.getLabel(),  sqlArgs, init, minimum, maximum, step, isWrapAround);
  }

  
  /**
   * Create a new <code>DbbSpinnerInt</code> 
   * @param myFrame the calling frame
   * @param label the field's name
   * @param sqlArgs sql arguments associated with the input field
   * @param init start value to be displayed
   * @param minimum smallest possible value
   * @param maximum biggest possible value
   * @param step step size for the increase/decrease action
   * @param isWrapAround the value to revolve or not
   * @see DbbWidget
   */
  public DbbSpinnerInt(JFrame myFrame,
		    String label,
		    DbbSqlChunk sqlArgs,
		    int init, int minimum, int maximum, int step,
		    boolean isWrapAround)
  {
    super(myFrame, label, sqlArgs);
    
      
    // The widget is created after the super call, so the label can point to it.
    widget_ = new JSpinnerInt (init, minimum, maximum, step, isWrapAround);
    label_.setLabelFor (widget_);
    ((JSpinnerInt)widget_).addActionListener (this);
  }

  /**
   * Create a new <code>DbbSpinnerInt</code> 
   * @param myFrame the calling frame
   * @param sqlArgs sql field and operator associated with the input field
   * @param init start value to be displayed
   * @param minimum smallest possible value
   * @param maximum biggest possible value
   * @param step step size for the increase/decrease action
   * @param isWrapAround the value to revolve or not
   * @see JSpinnerInt
   * @see DbbWidget
   */
  public DbbSpinnerInt(JFrame myFrame,
		    DbbSqlChunk sqlArgs,
		    int init, int minimum, int maximum, int step,
		    boolean isWrapAround)
  {
    this (myFrame, sqlArgs.getLabel(), sqlArgs, init, minimum, maximum, step, isWrapAround);
  }

  /** 
   * Refresh the view. 
   * Calls <code>stateChanged</code> of the spinner
   */
  public void stateChanged()
    {
    ((JSpinnerInt)widget_).stateChanged (new ChangeEvent(this));
 } // end of stateChanged ()  

 /**
   * Retrieve the SQL format where value to be passed to the database
   * to retrieve the query for the input
   * @return a SQL string
   */
  public String get()
  {
    return String.valueOf( ((JSpinnerInt)widget_).getValue() );
  } // end of method "public String get()"

  /**
   * Set the value to be displayed
   * @param value a String
   */
  public void set(String value)
  {
    ((JSpinnerInt)widget_).setValue (value);
  } //End of method "public void set(String)"

  /**
   * Reset the spinner (clears its value)
   */
  public void reset()
  {
    ((JSpinnerInt)widget_).clear();
  } // end of method "public void reset()"

  /**
   * Tests the SpinButton is showing the clear value
   * @return true if the SpinButton is showing the clear value
   */
  public boolean isEmpty()
  {
    return ((JSpinnerInt)widget_).isEmpty();
  } // end of method "public boolean isEmpty()"
  
  /**
   * To catch the ActionEvent produced by the JSpinnerInt
   * @param e the produced ActionEvent
   */
  public void actionPerformed(ActionEvent e)
{
    // Call all registered dbb actions
    fireDbbWidgetAction ();
} // end of method "public void actionPerformed(ActionEvent e)"

/**
   * Call all registered dbb actions manually
   */
  public void fireDbbWidgetAction ()
  {
    // Overridden only to make the inherited firing available as a public call.
    super.fireDbbWidgetAction ();
  } // End of "public void fireDbbWidgetAction ()"

}
