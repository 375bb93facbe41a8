package org.renvivel.ohs.dbb.client;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Base class for user interface elements, such as combo boxes and buttons.
 */
public abstract class DbbWidget { 

	// Protected data
	protected String default_;
	protected JLabel label_;
	protected JComponent widget_;
	protected DbbSqlChunk sqlChunk_;
	protected Vector sqlAdditionalChunks_= new Vector();

	// Event object data.
	protected EventListenerList listenerList_= new EventListenerList();
	protected DbbWidgetEvent widgetEvent_;

	/** Create a widget with the given label text */
	public DbbWidget(String labelText, DbbSqlChunk sqlChunk) {
		sqlChunk_= sqlChunk;
		label_= new JLabel(labelText, JLabel.RIGHT);
	}

	/** Return the value of the widget as a string */
	public abstract String get();

	/** Set the value of the widget given a string */
	public abstract void set(String value);

	/** Get raw widget in case user wants value back some other way */
	public Component getWidget() {
		return widget_;
	}

	/**
	 * Add additional sql search clauses, so this DbbWidget can hook into
	 * more than one place in the database.
	 */
	public void addSqlChunk(DbbSqlChunk sqlChunk){
		sqlAdditionalChunks_.addElement(sqlChunk);
	}

	/**
	 * Return additional sql search clauses.
	 */
	public DbbSqlChunk[] getAdditionalSqlChunks()
		throws DbbInvalidSqlOperatorType
		{
		// A new array on each call, but the chunks in it are shared and their values are not
		// refreshed from the widget.
		DbbSqlChunk [] da= new DbbSqlChunk[sqlAdditionalChunks_.size()];
		sqlAdditionalChunks_.copyInto(da);
		return da;
		}

	/**
	 * Return the sql search clause.
	 */
	public DbbSqlChunk getSqlChunk()
		throws DbbInvalidSqlOperatorType
		{
		setChunk();
		return sqlChunk_;
		}

	/**
	 * Get associated JLabel display label
	 */
	public JLabel getLabel() {
		return label_;
	}
	

	/**
	 * Set the default value that will be over written when reset is pressed.
	 */
	public void setDefault(String def){
		// Without a call here, reset passes null to set.
		default_= def;
	}

	/**
	 * Reset widget to default value
	 */
	public void reset() {
		set(default_);
	}

	/**
	 *  Does this Widget have nothing satisfying it
	 */
	public abstract boolean isEmpty();

	/**
	 * Set text for the label display in the widget.
	 */
	public void setLabelText(String labelText) {
		label_.setText(labelText);
	}

	/**
	 * Set the value of the sql chunk from the widget value.
	 *
	 * @see #get
	 */
	protected void setChunk() 
		throws DbbInvalidSqlOperatorType
		{
		// Writes the widget's current value into the chunk; getSqlChunk returns that same chunk
		// object, updated, on every call.
		sqlChunk_.setValue(get());
		}

	/**
	 *  Set visibility of the widget and label
	 */
	public void setVisible(boolean isVisible) {
		label_.setVisible(isVisible);
		// widget_ is set by subclasses and must be non-null before setVisible or setEnabled.
		widget_.setVisible(isVisible);
	}

	/**
	 *  Enable or disable the widget
	 */
	public void setEnabled(boolean enabled) {
		widget_.setEnabled(enabled);
	}

	/**
	 * Register for EDB type GUI clicks
	 */
	public void addListener(DbbWidgetListener listener) {
		listenerList_.add(DbbWidgetListener.class, listener);
	}

	/**
	 * Unregister for added listener. EDB type GUI clicks
	 */
	public void removeListener(DbbWidgetListener listener) {
		listenerList_.remove(DbbWidgetListener.class, listener);
	}

	/**
	 * Send out an event when an action is performed.
	 */
	protected void fireDbbWidgetAction( ){
	Object[] listeners= listenerList_.getListenerList();
	// EventListenerList stores class/listener pairs, so this steps by two from the end; the last
	// listener added is notified first.
	for (int i= listeners.length-2; i>=0; i-=2) {
		// One event object is made on the first fire and reused for every later fire.
		if (listeners[i]==DbbWidgetListener.class) {
			// Lazily create the event
			if(widgetEvent_==null)
				widgetEvent_ = new DbbWidgetEvent(this);
			((DbbWidgetListener)listeners[i+1]).dbbWidgetAction(widgetEvent_);
		}          
	}
	}
}
