package org.renvivel.ohs.dbb.client;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * A check box widget whose string value depends on the configured defaults and on the chunk's data
 * type.
 */
public class DbbCheckBox extends DbbWidget implements ActionListener {
	
	// Default values
	private String defaultUnselected_ = null;
	private String defaultSelected_ = null;
	public static final String cvsID_ = "$Id: DbbCheckBox.java,v 1.15 2003/10/23 09:21:17 jdoe Exp $";
    /**
     * Default
     */
	int defaultIntSelected_ = 1;
	int defaultIntUnselected_ = 0;
	
	/**
	 * Create a check box
	 * @param label Label next to the check box
	 * @param sqlChunk The chunk assocaited to this widget
	 */
	public DbbCheckBox(final String label,
			final DbbSqlChunk sqlChunk) {
		super(label, sqlChunk);
		// The initial default is the string "false", whatever defaults or chunk type are set
		// later.
		setDefault("false");
		widget_ = new JCheckBox();
		widget_.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
		label_.setLabelFor(widget_);
		((JCheckBox)widget_).addActionListener(this);
	}
	
	/**
	 * Create a check box (gets label from the chunk)
	 * @param sqlChunk The associated sql chunk
	 */
	public DbbCheckBox(final DbbSqlChunk sqlChunk) {
		this(sqlChunk.getLabel(),sqlChunk);
	}
	
	/**
	 * These integers are used only when no string defaults are set and the chunk type is
	 * assignable from Integer.
	 */
	public void setDefaultValuesIntChunk(int defSel, int defUnsel) {
		defaultIntSelected_ = defSel;
		defaultIntUnselected_ = defUnsel;
	}
	
	public void setDefaultValueForIntChunk(int defSel) {
		defaultIntSelected_ = defSel;
	}	
    
    /**
     * Set the default values for the checkbox
     */
	public void setDefaultValuesChunk(String s, String u) {
		// Both strings must be non-null for get and set to use them; setting only one leaves the
		// type-based behaviour in place.
		defaultSelected_ = s;
		defaultUnselected_ = u;
	}
    
	/**
	 * Gets the value of this widget
	 * @return the value of this widget
	 */
	public String get() {
		// If the default values are set, put them in db
		if (defaultSelected_ != null && defaultUnselected_ != null)
		    return standardDbWidgetGet();
		else
		    return dbCheckBoxGet();
	}
	
	// Gets selected value if there is at least a default value
	private String standardDbWidgetGet() {
		if(((JCheckBox)widget_).isSelected())
			return defaultSelected_;
		else
			return defaultUnselected_;
	}
	
	// Standard widget with TRUE FALSE data
	private String dbCheckBoxGet() {
		Class chunktype = sqlChunk_.getDataType(); // get type..
		// isAssignableFrom is true for Integer or a supertype such as Object. In that case a
		// ticked box gives "1" under the default settings.
		if(chunktype.isAssignableFrom(integerClass == null? 
					                    integerClass = loadClass("java.lang.Integer") : integerClass)) {
			if(((JCheckBox)widget_).isSelected())
				return Integer.toString(defaultIntSelected_);
			else
				return Integer.toString(defaultIntUnselected_);
		}
		else if(chunktype.isAssignableFrom(booleanClass == null?
						                     booleanClass = loadClass("java.lang.Boolean") : booleanClass) &&
				sqlChunk_.getUseNull()) {
			// A Boolean chunk that uses null returns "null" whether or not the box is ticked.
			return "null";
		}
		return   String.valueOf(((JCheckBox)widget_).isSelected());
	}
	
	/**
	 * Sets the value of this widget
	 * @param value The value
	 */
	public void set(String value) {
		String tempSelected = "n";
		// With string defaults, only an exact match of defaultSelected_ ticks the box; any other
		// value, including null, clears it.
		if (defaultSelected_ != null && defaultUnselected_ != null) {
			if (value != null && value.equals(defaultSelected_)) tempSelected = "y";
		}
		else if (value != null) tempSelected = value.toLowerCase();
		// Without string defaults the value is lowercased first, so "Y", "Yes", "ON", "T" or "1"
		// tick the box and anything else clears it.
		boolean isChecked = (tempSelected.equals("y") || tempSelected.equals("yes") ||
                             tempSelected.equals("1") || tempSelected.equals("true")||
                             tempSelected.equals("t") || tempSelected.equals("on"));
		((JCheckBox)widget_).setSelected(isChecked);		
	}
    
    /**
     * Returns true if the checkbox is not selected
     */
    public boolean isEmpty() {
        return !isSelected();    
    }
    
    /**
     * Returns true if the checkbox is selected
     */
    public boolean isSelected() {
        return ((JCheckBox)widget_).isSelected();
    }
	
	public void actionPerformed(ActionEvent e) {
		fireDbbWidgetAction();
	}
	
	
	/**
	 * Cached data type classes, loaded on first use
	 */
	static Class booleanClass;
	static Class integerClass;
	
	static Class loadClass(String className) {
  		try {
 			Class cls = Class.forName(className);
       		return cls;
   	    }
   	    catch (java.lang.ClassNotFoundException ex) {
    		    String message = ex.getMessage();
    		    throw new java.lang.NoClassDefFoundError(message);
    	    }
	}
	
	
}
