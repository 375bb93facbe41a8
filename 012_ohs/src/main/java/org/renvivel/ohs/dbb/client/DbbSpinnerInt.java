package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Integer entry field backed by JSpinnerInt; every spinner action is passed on to the widget
 * listeners.
 */
public class DbbSpinnerInt extends DbbWidget
  implements ActionListener
 {

  /**
   * Create a data entry panel consisting of a spinner to
   * display and modify integer values.
   * @param label the label on the left side of the panel
   * @param dbbChunk an sql chunk
   * @param val1 The minimum allowed value.
   * @param val2 The maximum allowed value.
   * @param val3 The initial field value.
   * @param increment The value to increment the value.
   * @param allow_empty Allow the entry field to be blank.
   */
  public DbbSpinnerInt(String label, DbbSqlChunk dbbChunk, int val1, int val2,
			      int val3, int increment, boolean allow_empty)
  
   {
    super(label, dbbChunk);
    // Arguments are minimum, maximum, initial value, step and whether the field may be blank.
    widget_ = new JSpinnerInt(val1, val2, val3, increment, allow_empty);
    label_.setLabelFor(widget_);
    ((JSpinnerInt) widget_).addActionListener(this);
   }

  /**
   * Create a data entry panel consisting of a spinner to
   * display and modify integer values.
   * @param dbbChunk an sql chunk
   * @param val1 The minimum allowed value.
   * @param val2 The maximum allowed value.
   * @param val3 The initial field value.
   * @param increment The value to increment the value.
   * @param allow_empty Allow the entry field to be blank.
   */
  public DbbSpinnerInt(DbbSqlChunk dbbChunk, int val1, int val2,
			      int val3, int increment, boolean allow_empty)
   {
    // The label text is taken from the sql chunk.
    this(dbbChunk.getLabel(), dbbChunk, val1, val2, val3, increment, allow_empty);
   }

  /**
   * Get the state of the widget.
   */
  public String get()
   {
    // The value is returned unquoted, as its plain string form.
    return String.valueOf(((JSpinnerInt) widget_).getValue());
   }

  /**
   * Set the state of the widget.
   */
  public void set(String val)
   {
    ((JSpinnerInt) widget_).setValue(val);
   }
   
  /**
   * Reset the state of the widget.
   */
  public void reset()
   {
    ((JSpinnerInt) widget_).clear();
   }
  
  /**
   * Determine whether the widget contains any data.
   */
  public boolean isEmpty()
   {
    return ((JSpinnerInt) widget_).isEmpty();
   }

  /**
   * Process the spinner action.
   * @param event The triggering action event.
   */
  public void actionPerformed(ActionEvent event)
   {
    fireDbbWidgetAction();
   }

  /**
   * Notify all listeners that a widget has been triggered.
   */
  public void fireDbbWidgetAction()
   {
    // Only delegates to the superclass implementation.
    super.fireDbbWidgetAction();
   }
 }
