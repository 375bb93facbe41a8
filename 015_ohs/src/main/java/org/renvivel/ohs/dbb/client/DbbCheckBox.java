package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * DbbCheckBox class.
 * <p>
 */

public class DbbCheckBox extends DbbWidget
                         implements ActionListener 
{

    /**
     * This is the value get() reports for a selected box when the chunk's data type is Integer.
     * The default is 1.
     */
    int intSelValue = 1;

/**
 * Create new DbbCheckBox and initialize the state.
 * Default is false.
 * @param label Label for GUI
 * @param chunk SQL chunk for the new element
 */
public DbbCheckBox(String label, DbbSqlChunk chunk) 
{
    super(label, chunk);
    // The default is stored as "false" whatever the chunk's data type is.
    setDefault("false");
    widget_ = new JCheckBox();
    label_.setLabelFor(widget_);

    ((JCheckBox)widget_).addActionListener(this);
}


/**
 * Create new DbbCheckBox SQL chunk. 
 * GUI Label will match the chunk's label.
 * @param chunk SQL chunk for the new element
 */
public DbbCheckBox(DbbSqlChunk chunk) 
{
    this(chunk.getLabel(), chunk);
}


/**
 * Sets the integer value to be chunked to the database if the 
 * checkbox is enabled. 
 * @param n new select value
 */
public void setSelectValueForIntChunk(int n)
{
    intSelValue = n;
}


/**
 * Gets the current state of the checkbox.
 * @return the state as a string depending on the type of the database 
 * field being queried by this checkbox. It is either "0" or the select 
 * value (1 by default) if the type is java.lang.Integer, "false" or 
 * "true" otherwise.
 */
public String get() 
{	
    // The test holds when the data type is Integer or a supertype such as Number or Object.
    // Example: with setSelectValueForIntChunk(5), a selected box gives "5" and a cleared one gives
    // "0".
    if(sqlChunk_.getDataType().isAssignableFrom(Integer.class))
      if(((JCheckBox)widget_).isSelected())
        return Integer.toString(intSelValue);
      else
	return "0";
    else
      return String.valueOf(((JCheckBox)widget_).isSelected());
}


/**
 * Sets the state of the checkbox.
 * @param value  "y", "yes", "1", "true", "t" or "on" (any case) are 
 * interpreted as "true", any other string is interpreted as "false" 
 */
public void set(String value) 
{
    boolean bool;
    // Matching ignores case, so "Yes" and "ON" select the box. "2", "0" and null clear it.
    String s = (value == null) ? "" : value.toLowerCase();

    if( s.equals("y") || s.equals("yes") || s.equals("1") || s.equals("true") || s.equals("t") || s.equals("on") )
	bool = true;
    else 
	bool = false;

    ((JCheckBox)widget_).setSelected(bool);
}


// The CheckBox item is empty when not selected
public boolean isEmpty() 
{
    // A cleared box counts as empty whatever the select value is.
    if( ((JCheckBox)widget_).isSelected() )
	return false;
    else
	return true;
}


public void actionPerformed(ActionEvent e) 
{
    fireDbbWidgetAction();
}

} // End of class
