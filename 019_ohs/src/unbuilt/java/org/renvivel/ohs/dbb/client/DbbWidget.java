package org.renvivel.ohs.dbb.client;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/** Widgets superclass.
 */

public abstract class DbbWidget {


    protected static Category stdlog_ = 
	Category.getInstance(DbbWidget.class);


    protected String default_;


    /** Optional frame whose cursor is set to the wait cursor while 
     *  widget events are fired.
     */
    JFrame parentFrame_;


    /** My Label (or descriptive text) : it accompanies the widget. 
     */
    protected JLabel label_;


    /** The widget. */
    protected JComponent widget_;


    /** Each widget receives from the outside the sqlChunk that it will 
     *  have to modify.
     */
    protected DbbSqlChunk sqlChunk_;


    /** In some cases the widget may need to generate more than one chunk. 
     *  The additional chunks are stored here.
     */
    protected Vector sqlAdditionalChunks_;


    /** List keeping all the listeners. */
    protected EventListenerList listenerList_;


    /** Event to be broadcasted by the widget. */	
    protected DbbWidgetEvent widgetEvent_;    


    /** Are we to expand to fill containers when needed? */
    protected boolean shouldFill_;
    public boolean shouldFill() {return shouldFill_;}


    /** Returns the value of the widget (minus comparison operators). */
    public abstract String get();


    /** Set a value from program for the widget. */
    public abstract void set(String str);


    /** Set a ToolTip text. */
    public void setToolTipText(String tip_text) {
	widget_.setToolTipText(tip_text);
    }


    /** Get a tooltip text. */
    public String getToolTipText() {
	return widget_.getToolTipText();
    }


    /** Get the widget. */
    public Component getWidget() {
	return widget_;
    }


    /** Redefine the widget's size according to the width expressed in 
     *  characters of the widget's font. If the preferred flag is `false', 
     *  the minimum, maximum and current size are set instead of the 
     *  preferred size.
     */ 
    public void setPreferredCharWidth(int charWidth, boolean preferred) {
	int charSize = 0;
	if (widget_ != null) {
	    // Width is the count of "0" glyphs in the widget font; e.g. 10 chars at 7 px gives 70 px.
	    // charSize is always 0.
	    int pixelWidth = 
		charWidth*widget_.getFontMetrics(widget_.getFont()).
		stringWidth("0") + charSize;
	    int pixelHeight = (int)widget_.getPreferredSize().height;
	    try {
	      if(preferred)
		widget_.setPreferredSize(new Dimension(pixelWidth, 
	                                                   pixelHeight));
	      else {
		widget_.setMaximumSize(new Dimension(pixelWidth, 
	                                             pixelHeight));
		widget_.setMinimumSize(new Dimension(pixelWidth, 
	                                             pixelHeight));
		widget_.setSize(pixelWidth, pixelHeight);		
	      }
	    }
	    catch (Exception e) {
		// If setting the size limits throws, only the current size is applied.
		widget_.setSize(pixelWidth, pixelHeight);
	    }
	}
    }


    /** Sets a new preferred size according to the length expressed 
     *  in characters.
     */
    public void setPreferredCharWidth(int charWidth) {
	setPreferredCharWidth(charWidth, true);
    }


    /** Add a secondary SqlChunk to the list. In some cases the widget 
     *  may need more than one chunk.
     */
    public void addSqlChunk(DbbSqlChunk additionalChunk) {
	sqlAdditionalChunks_.addElement(additionalChunk);
    }


    /** Return the additional SqlChunks of the widget. */
    public DbbSqlChunk[] getAdditionalSqlChunks() 
    throws DbbInvalidSqlOperatorType {
	DbbSqlChunk[] chunks = new DbbSqlChunk[sqlAdditionalChunks_.size()];
	sqlAdditionalChunks_.copyInto(chunks);
	return chunks;
    }


    /** Get the SqlChunk of the widget. */
    public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
	// Refreshing here keeps the chunk's value matching the widget text whenever it is fetched.
	setChunk(); // Makes sure the chunk is up to date..
	return sqlChunk_;
    }


    /** Get my label. */
    public JLabel getLabel() {return label_;}


    /** Sets widget's default value. */
    public void setDefault(String default_value) {
	default_ = default_value;
    }


    /** Reset the field to its default value. */
    public void reset() {
	set(default_);
    }


    /** To be implemented by each widget in a proper way. */
    public abstract boolean isEmpty();


    /** Set a value for the widget's label. */
    public void setLabelText(String new_text) {
	label_.setText(new_text);
    }


    /** Updates the chunk with the info from the widget. */
    protected void setChunk() throws DbbInvalidSqlOperatorType {
	sqlChunk_.setValue(get());
    }


    /** Set the visibility of the widget and its label. */
    public void setVisible(boolean isVisible) {
	label_.setVisible(isVisible);
	widget_.setVisible(isVisible);
    }


    /** Enable/disable the widget. */
    public void setEnabled(boolean isEnabled) {
	widget_.setEnabled(isEnabled);
    }


    /** Adds a widget listener. */
    public void addListener(DbbWidgetListener wl) {
        // The key is the component type of DbbWidgetListener[], i.e. the DbbWidgetListener
        // interface; the same key must be used in add, remove and fire.
        listenerList_.add(dbbWidgetListenerClass != null ? 
			  dbbWidgetListenerClass :
			  (dbbWidgetListenerClass = 
			   resolveClass("[Lorg.renvivel.ohs.dbb.client.DbbWidgetListener;", false)), 
			  wl);
    }


    /** Remove a widget listener. */
    public void removeListener(DbbWidgetListener wl) {
        listenerList_.remove(dbbWidgetListenerClass != null ? 
			     dbbWidgetListenerClass :
			     (dbbWidgetListenerClass = 
			      resolveClass("[Lorg.renvivel.ohs.dbb.client.DbbWidgetListener;", false)), 
			     wl);
    }


    /** Each widget subclass is responsible of firing an event when appropriate
     *  by calling this method (the one responsible for that widget).
     */
    public void fireDbbWidgetAction() { 
        // Saves current cursor and sets wait cursor.
	Cursor currentC = null;
	// Cursor is saved only when a frame was given; the two-argument constructor leaves none.
	if(parentFrame_ != null) {
	    currentC = parentFrame_.getCursor();
	    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	// The widget is `active' when not empty, thus `add' the condition 
	// to the sql command. See also the DbbSqlChunk class.
	boolean active = !isEmpty();
	// Activate the chunk
	sqlChunk_.setActive(active);
	// ...and the additional chunks
	for (int i=0; i<sqlAdditionalChunks_.size(); i++) {
	    ((DbbSqlChunk)sqlAdditionalChunks_.elementAt(i)).setActive(active);
	}
	// Get the list of listeners.
	Object[] listeners = listenerList_.getListenerList();
	// EventListenerList holds (class, listener) pairs, so the loop steps by 2 from the end,
	// calling the most recently added first.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==(dbbWidgetListenerClass != null ? 
			       dbbWidgetListenerClass :
			       (dbbWidgetListenerClass = 
				resolveClass("[Lorg.renvivel.ohs.dbb.client.DbbWidgetListener;", false)))) {
		// One event object is made on first fire and reused for every later one.
		if (widgetEvent_==null) 
		    widgetEvent_ = new DbbWidgetEvent(this);
		// And call the action method of each listener.
		((DbbWidgetListener)listeners[i+1]).
		    dbbWidgetAction(widgetEvent_);
	    }
	}
	// Restore the previous cursor
	if (parentFrame_ != null) {
	    parentFrame_.repaint();
	    parentFrame_.setCursor(currentC);
	}
    }


    // Class of DbbWidgetListener, used as key in the listener list.
    static Class dbbWidgetListenerClass = 
	resolveClass("[Lorg.renvivel.ohs.dbb.client.DbbWidgetListener;", false);

    // Resolves a class by name; with isClass false, returns the component 
    // type of the named array class.
    static Class resolveClass(String className, boolean isClass) {
	try {
	    Class clazz = Class.forName(className);
	    if (isClass) {
		return clazz;
	    } else {
		return clazz.getComponentType();
	    }
	} catch (ClassNotFoundException e) {
	    // A missing class fails static initialization with an Error, not a checked exception.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    private final void initialize() {
      parentFrame_ = null;
      sqlAdditionalChunks_ = new Vector();
      listenerList_ = new EventListenerList();
      widgetEvent_ = null;
      shouldFill_ = true;
    }

    public DbbWidget(String displayLabel, DbbSqlChunk sqlChunk) {
	initialize();
	sqlChunk_ = sqlChunk;
        label_ = new JLabel(displayLabel, SwingConstants.RIGHT);    
    }

    public DbbWidget(JFrame parentFrame, 
		     String displayLabel, DbbSqlChunk sqlChunk) {
	initialize();
	parentFrame_ = parentFrame;
	sqlChunk_ = sqlChunk;
        label_ = new JLabel(displayLabel, SwingConstants.RIGHT);    
    }
}
