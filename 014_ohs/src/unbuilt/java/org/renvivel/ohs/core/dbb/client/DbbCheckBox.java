package org.renvivel.ohs.core.dbb.client;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
* The checkbox allows an item to be selected or unspecified by checking the
* button. Default values to set the database value to when the button is on and
* off can be set by calling setDefaultValuesChunk(on, off),
* setDefaultValuesIntChunk(on, off) or setDefaultValueForIntChunk(on).
*
* The defaults can be numeric or string data types.
*/
public class DbbCheckBox
    extends DbbWidget
    implements ActionListener {
  protected String defaultUnselected_ = null;
  protected String defaultSelected_ = null;

  public static final String cvsID_ =
      "$Id: DbbCheckBox.java 152184 2013-10-28 17:51:38Z jdoe $";

  //default values for any int chunk types.
  int defaultIntSelected_ = 1;
  int defaultIntUnselected_ = 0;

  public DbbCheckBox(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    setDefault("false");
    widget = new JCheckBox();
    widget.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
    label.setLabelFor(widget);
    widget.setName(labeltext);
    //set the listener
    ( (JCheckBox) widget).addActionListener(this);
  }

  public DbbCheckBox(DbbSqlChunk chunk) {
    this(chunk.getLabelWithoutQuotes(), chunk);
  }

  /**
   * Sets the default values to be returned by the get() function for selected
   * and unselected respectively for any int chunks. (This does not affect
   * the use of the chunk data types)
   */
  public void setDefaultValuesIntChunk(int selected, int unselected) {
    defaultIntSelected_ = selected;
    defaultIntUnselected_ = unselected;
  }

  /**
   * Sets the default value to be returned by the get() function when this
   * widget is set. (This does not affect the use of the chunk data types and
   * assumes there is only one value to set when this is set)
   */
  public void setDefaultValueForIntChunk(int selected) {
    // Only the selected value changes; the unselected value keeps whatever it had, 0 unless set
    // before.
    defaultIntSelected_ = selected;
  }

  public void setDefaultValuesChunk(String selected, String unselected) {
    defaultSelected_ = selected;
    defaultUnselected_ = unselected;
  }

  /**
   * @return the state of the checkbox as a String
   */
  public String get() {
    // Both string defaults must be set for the string mapping to apply; if only one is set, the
    // result falls back to the data type of the chunk.
    if ( (defaultSelected_ != null) && (defaultUnselected_ != null)) {
      return standardDbWidgetGet();
    }
    else {
      return dbCheckBoxGet();
    }
  }

  public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
    return sqlChunk_;
  }

  /**
   * Only reached when both string defaults are non-null, so neither branch can return null.
   */
  private String standardDbWidgetGet() {
    if (( (JCheckBox) widget).isSelected()) {
      return defaultSelected_;
    }
    else {
      return defaultUnselected_;
    }
  }

  /**
   * The result depends on the chunk data type: Integer types give the int defaults (1 and 0 unless
   * changed), Boolean types give "null" when the chunk uses null, and any other type gives "true"
   * or "false". Without a chunk the result is "null".
   */
  private String dbCheckBoxGet() {
    if (sqlChunk_ != null) {
      Class<?> c = sqlChunk_.getDataType();
      // isAssignableFrom is also true when the data type is Number, Object, Serializable or
      // Comparable, so chunks typed that way take the int branch too.
      if (c.isAssignableFrom(Integer.class)) {
        if ( ( (JCheckBox) widget).isSelected()) {
          return Integer.toString(defaultIntSelected_);
        }
        else {
          return Integer.toString(defaultIntUnselected_);
        }
      }
      else if (c.isAssignableFrom(Boolean.class)) {
        // With use-null set, a Boolean chunk yields "null" whatever the tick state is.
        if (sqlChunk_.getUseNull()) {
          return "null";
        }
        return String.valueOf( ( (JCheckBox) widget).isSelected());
      }
      else {
        return String.valueOf( ( (JCheckBox) widget).isSelected());
      }
    }
    else {
      return "null";
    }
  }

  /**
   * Sets the status of the checkbox where val is y/n
   */
  public void set(String val) {
    String new_val;
    String t = "n";

    // With string defaults, only an exact, case-sensitive match with the selected default ticks
    // the box; any other value, including null, clears it.
    if ( (defaultSelected_ != null) && (defaultUnselected_ != null)) {
      if ( (val != null) && val.equals(defaultSelected_)) {
        t = "y";
      }
    }
    else {
      t = (val != null) ? val.toLowerCase() : t;
    }

    // Accepted tokens, compared after lower-casing: y, yes, 1, true, t, on. For example "TRUE"
    // selects the box and "2" clears it.
    new_val = (t.equals("y") || t.equals("yes") || t.equals("1") ||
               t.equals("true") || t.equals("t") || t.equals("on")) ? t = "y" :
        "n";
    ( (JCheckBox) widget).setSelected((new_val.equals("y")) ? true : false);
  }

  /**
   * @return true if the checkbox is not ticked
   */
  public boolean isEmpty() {
    // An unticked box counts as empty, so clearing it is treated the same as giving no input.
    return !isSelected();
  }

  public boolean isSelected() {
    return( (JCheckBox) widget).isSelected();
  }

  public void actionPerformed(ActionEvent ev) {
    fireDbbWidgetAction();
  }
}
