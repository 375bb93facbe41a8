package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.renvivel.ohs.dbb.gui.DbbArrowIcon;
import org.renvivel.ohs.dbb.gui.DbbThreeStateButton;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;

/**
 * DbbArrowButton class.
 *
 */

public class DbbArrowButton 
              extends DbbWidget implements ActionListener 
{
/**
 * Create ArrowButton with default (neutral) state.
 * @param label Label for GUI
 * @param chunk SQL chunk for the new element
 */
public DbbArrowButton(String label, DbbSqlChunk chunk) 
{
    // The neutral state 0 is also stored as the default value.
    this(label, chunk, 0);
}


/**
 * Create new ArrowButton and initialize the state.
 * Default value stored agrees with the state.
 * @param label Label for GUI
 * @param chunk SQL chunk for the new element
 * @param state initial state (0, 1 or 2)
 */
public DbbArrowButton(String label, DbbSqlChunk chunk, int state) 
{
    super(label, chunk);
    
    // Icons for the neutral (0), up (1) and down (2) states
    widget_ = new DbbThreeStateButton(new DbbArrowIcon(0),
				      new DbbArrowIcon(1),
				      new DbbArrowIcon(2));
    ((DbbThreeStateButton)widget_).set(state);
    // This must follow set(state) so that the stored default equals the initial state, for example
    // "2" for a button built in the down state.
    setDefault(get());
    label_.setLabelFor(widget_);

    ((DbbThreeStateButton)widget_).addActionListener(this);
}


/**
 * Create new ArrowButton SQL chunk. 
 * GUI Label will match the chunk's label.
 * @param chunk SQL chunk for the new element
 */
public DbbArrowButton(DbbSqlChunk chunk) 
{
    this(chunk.getLabel(), chunk);
}


/**
 * Return the current button value.
 * @return integer value expressed as a string (0, 1 or 2) 
 */
public String get() 
{	
    return String.valueOf
	(((DbbThreeStateButton)widget_).get());
}


/**
 * Set the button state.  
 * @param value value expressed as a string (0, 1 or 2) 
 */
public void set(String value) 
{
    // A null or empty value leaves the current state unchanged.
    if( value != null && !value.trim().equals("") ) {
	// Just get the first character (a digit); any other leading
	// character resets the button to the neutral state
	
	value = value.trim();

	// Only the first character is read, so "21" selects state 2 and "x1" selects the neutral
	// state.
	switch( value.charAt(0) ) {
	case '0' :
	case '1' : 
	case '2' : 
	    Integer i = Integer.valueOf(value.substring(0,1));
	    ((DbbThreeStateButton)widget_).set(i);
	    break;

	default :  ((DbbThreeStateButton)widget_).set(0);
	} // End of switch
    } // End of if 
}


// The ArrowButton is empty in the neutral state
public boolean isEmpty() 
{
    if( ((DbbThreeStateButton)widget_).get() == 0 )
	return true;
    else 
	return false;
}


public void actionPerformed(ActionEvent e) 
 {
     try {
	 DbbSqlOperator op = null;
	 // States 0 and 1 both give an ascending operator, and only state 2 gives descending.
	 switch( ((DbbThreeStateButton)widget_).get() ) {

	 case 1 :
	     op = new DbbSqlOperator("ascending");
	     break;

	 case 2 :
	     op = new DbbSqlOperator("descending");	
	     break;
	     
	 default : // neutral state: ascending by default
	     op = new DbbSqlOperator("ascending");
	 }
	 sqlChunk_.setOperator(op);
     } 
     catch(Exception ex) {
	 ex.printStackTrace();
     }

    // Listeners are notified even when setting the operator threw, because the catch only prints
    // the trace.
    fireDbbWidgetAction();
}

}
