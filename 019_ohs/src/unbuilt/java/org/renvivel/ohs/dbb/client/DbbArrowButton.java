/*
 * A three-state sort-direction widget. It wraps a DbbThreeStateButton with three arrow icons and
 * maps its state 0, 1 or 2 to and from strings. Each click writes an ascending or descending
 * operator into the SQL chunk and then notifies the widget's listeners. A static initializer
 * creates the logger for the class.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.gui.DbbArrowIcon;
import org.renvivel.ohs.dbb.gui.DbbThreeStateButton;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;

public class DbbArrowButton extends DbbWidget 
                            implements ActionListener {
    private static final String rcsid = "$Id: DbbArrowButton.java,v 1.10 2003/07/03 08:49:48 jsmith Exp $";

    private static Category stdlog_;

    public DbbArrowButton(String name, DbbSqlChunk chunk) {
	this(name, chunk, 0);
    }

    public DbbArrowButton(String name, DbbSqlChunk chunk, int startAt) {
	super(name, chunk);

	// The three icons correspond to states 0, 1 and 2, in that order.
	widget_ = new DbbThreeStateButton(new DbbArrowIcon(0),
					   new DbbArrowIcon(1),
					   new DbbArrowIcon(2));

	((DbbThreeStateButton)widget_).set(startAt);

	// The default is read after startAt is applied, so it matches the starting state.
	setDefault(get());

	label_.setLabelFor(widget_);

	((DbbThreeStateButton)widget_).addActionListener(this);

    }

    public DbbArrowButton(DbbSqlChunk chunk) {
	this(chunk.getLabel(), chunk);
    }

    public String get() {
	/*
	  0 Neutral
	  1 Ascending
	  2 Descending
	  */
	return String.valueOf(((DbbThreeStateButton)widget_).get());
      
    }

    public void set(String s) {

	// Null or blank input leaves both the state and the operator unchanged.
	if(s == null || s.trim().equals("")) {
	    return;
	}

	String trimmed = s.trim();

	// Only the first character counts: "12" gives state 1, and any other leading character resets
	// to neutral.
	switch(trimmed.charAt(0)) {
	case '0':
	case '1':
	case '2':
	    // set to this value
	    Integer i = Integer.valueOf(trimmed.substring(0, 1));
	    ((DbbThreeStateButton)widget_).set(i);
	    break;
	default: 
	    ((DbbThreeStateButton)widget_).set(0);
	} 

	setSqlOperator();
    }

    public boolean isEmpty() {
	// The neutral state means no sort order is requested.
	if(((DbbThreeStateButton)widget_).get() == 0) {
	    return true;
	}
	else {
	    return false;
	}
    }

    public void actionPerformed(ActionEvent ae) {

        setSqlOperator();
        fireDbbWidgetAction();
    }

    protected void setSqlOperator() {
	try {


	    DbbSqlOperator operator = null;
	    // States 0 and 1 both write "ascending"; only state 2 gives "descending", so callers must
	    // use isEmpty to tell neutral apart.
	    switch(((DbbThreeStateButton)widget_).get()) {
	    case 2:
		operator = new DbbSqlOperator("descending");
		break;
	    default:
		operator = new DbbSqlOperator("ascending");
		break;
	    }
	    sqlChunk_.setOperator(operator);
	}
	catch(Exception e) {
	    // A failure to set the operator is logged and not thrown, so a click still fires the
	    // widget action.
	    stdlog_.warn("", e);
	}
    }
    static Class dbbArrowButtonClass;

    static Class classForName(String className, boolean loadClassOnError) {

	try {
	    Class c = Class.forName(className);
	    if(loadClassOnError == false) {
		c = c.getComponentType();
	    }
	    return c;
	}
	
	catch(ClassNotFoundException cnfe) {
	    String msg = cnfe.getMessage();

	    // Replace code below with a more suitable Error

	    throw new NoClassDefFoundError(msg);
	}
    }

    static {
	Class c = dbbArrowButtonClass;
	if(c == null) {
	    // The component type of the array class is the class itself; the logger must exist before
	    // any setSqlOperator call can log.
	    c = classForName("[Lorg.renvivel.ohs.dbb.client.DbbArrowButton;", false);
	    dbbArrowButtonClass = c;
	}
        stdlog_ = Category.getInstance(c);
    }
}
