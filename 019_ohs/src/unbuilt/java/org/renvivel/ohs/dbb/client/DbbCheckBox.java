package org.renvivel.ohs.dbb.client;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**  Class charged with handling expert GUI objects.
 *   It extends the standard GUI to handle DbbSqlChunk(s).
 *
 *   A <tt>DbbCheckBox</tt> handles a Swing JCheckBox object with contents
 *   that can be dealt as a String object:
 *
 *   <p>
 *   See in particular the following methods:
 *   <ul>
 *     <li><tt>JCheckBox.isSelected()</tt>
 *     <li><tt>JCheckBox.setSelected()</tt>
 *   </ul>
 *
 */
public class DbbCheckBox extends DbbWidget
                         implements ActionListener
{
  /** CVS ID. */
  public static final String cvsID_ = "$Id: DbbCheckBox.java,v 1.15 2003/10/23 09:21:17 ddorigo Exp $";  
  
  /** Default String when the chunk value is "not selected". */
  private String defaultUnselected_;
  /** Default String when the chunk value is "selected". */
  private String defaultSelected_;

  /** Default int used when the box is selected.
      Used when the chunk data type is Integer. */
  int defaultIntSelected_;
  /** Default int used when the box is not selected.
      Used when the chunk data type is Integer. */
  int defaultIntUnselected_;


  /**
   *  Set the int values used for selected and unselected checkboxes. */
  public void setDefaultValuesIntChunk(int selected, int unselected)
  {
    // The int values are used only when the String defaults are not both set and the chunk type is
    // Integer.
    defaultIntSelected_ = selected;
    defaultIntUnselected_ = unselected;
  }

  /**
   *  Set the int value used for a selected checkbox.
   */
  public void setDefaultValueForIntChunk(int selected)
  {
    // The unselected value keeps its current setting, 0 unless changed.
    defaultIntSelected_ = selected;
  }

  /**
   *  Set some default value for selected and unselected checkboxes.
   *  This method can be used when multiple widgets write on a same
   *  chunk with their own values. */
  public void setDefaultValuesChunk(String selected, String unselected)
  {
    // Both Strings must be non-null to take effect. If only one is set, get and set stay in
    // type-based mode.
    defaultSelected_   = selected;
    defaultUnselected_ = unselected;
  }

  /**
   *  Get the String value of this checkbox.
   *
   *  <ul>
   *    <li>If both selected/unselected default Strings are set, one of them
   *        is returned.</li>
   *    <li>If the chunk data type is Integer, the int selected/unselected
   *        values are returned.</li>
   *    <li>If the chunk data type is Boolean and the chunk uses null,
   *        "null" is returned.</li>
   *    <li>Otherwise 'true'/'false' is returned.</li>
   *  </ul>
   */
  public String get()
  {
    // Get the default values
    if (defaultSelected_==null || defaultUnselected_==null)
    {
      // When either String default is missing, the result depends on the chunk data type.
      return dbCheckBoxGet();
    }
    else
    {
      return standardDbWidgetGet();
    }
  }

  private final String standardDbWidgetGet()
  {
    String selectedStr;
    if (((JCheckBox)widget_).isSelected())
    {
      selectedStr = defaultSelected_;
    }
    else
    {
      selectedStr = defaultUnselected_;
    }
    return selectedStr;
  } 
 
  private final String dbCheckBoxGet()
  {
    String retVal;

    Class cl = sqlChunk_.getDataType();
    // This is true for Integer and also for any supertype such as Number or Object, so such chunks
    // get the int values too.
    if (cl.isAssignableFrom(Integer.class))
    {
      int iVal;
      if (((JCheckBox)widget_).isSelected())
      {
        iVal = defaultIntSelected_;
      }
      else
      {
        iVal = defaultIntUnselected_;
      }
      retVal = Integer.toString(iVal);
    }
    else if (cl.isAssignableFrom(Boolean.class) && sqlChunk_.getUseNull())
    {
      // With a Boolean chunk that uses null, "null" is returned whatever the box state.
      retVal = "null";
    }
    else
    {
      retVal = String.valueOf(((JCheckBox)widget_).isSelected());
    }
  
    return retVal;
  }


  /**
   *  Set the element to selected (resp. unselected) if it matches the
   *  selected default String, or, without default Strings, a 'true' value.
   */
  public void set(String str)
  {
    // This mirrors get, so if defaults are set the comparison must be done ...
    String testStr = "n";
    // Only an exact match of the selected default checks the box. Anything else, including null or
    // the unselected default, unchecks it.
    if (defaultSelected_!=null && defaultUnselected_!=null)
    {
      if (str!=null &&
          str.equals(defaultSelected_))
      { testStr = "y";
      }
    }
    else
    {
      // A null str leaves the box unchecked. The match below ignores case.
      if (str!=null)
        testStr = str.toLowerCase();
    }

    boolean isSelected = false;

    // These tokens select the box. "y" is also the marker set by the defaults branch above.
    if (testStr.equals("y") ||
        testStr.equals("yes") ||
        testStr.equals("1") ||
        testStr.equals("true") ||
        testStr.equals("t") ||
        testStr.equals("on")
       )
    {
      isSelected = true;
    }

    // Now finally set the widget state
    ((JCheckBox)widget_).setSelected(isSelected);
  }


  /**  Check whether this checkbox is not selected. */
  public boolean isEmpty()
  {
    // An unchecked box counts as empty.
    return !this.isSelected();
  }

  /**  Check whether this checkbox has been selected or not. */
  public boolean isSelected()
  {
    return ((JCheckBox)widget_).isSelected();
  }
  

  /** Implements <tt>ActionListener</tt> method. */
  public void actionPerformed(ActionEvent evt)
  {
    fireDbbWidgetAction();
  }


  private final void initializeFields() {
    defaultUnselected_ = null;
    defaultSelected_ = null;
    // Without other settings, Integer chunks get 1 when checked and 0 when unchecked.
    defaultIntSelected_ = 1;
    defaultIntUnselected_ = 0;
  }




  public DbbCheckBox(String name, DbbSqlChunk chunk)
  {
    super(name, chunk);

    initializeFields();
    setDefault("false");

    // Create the check box
    widget_ = new JCheckBox();

    // Put the border
    widget_.setBorder(new EmptyBorder(new Insets(1,1,1,1)));
    // Align the label with the widget
    label_.setLabelFor(widget_);

    // Add the check box listener (this class)
    ((JCheckBox)widget_).addActionListener(this);
  }


  public DbbCheckBox(DbbSqlChunk chunk)
  {
    this(chunk.getLabel(), chunk);
  }
}
