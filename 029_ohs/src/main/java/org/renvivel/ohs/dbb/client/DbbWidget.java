package org.renvivel.ohs.dbb.client;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Base class for all Dbb widgets.
 * It provides a common protocol for all Dbb Widgets.
 * 
 */
public abstract class DbbWidget {
    /**
     * Null until setDefault is called, in which case reset() passes null to set().
     */
    protected String default_;
    // log4j
    protected static Category stdlog_ = Category.getInstance(DbbWidget.class);
    /**
     * Stays null unless the three-argument constructor is used. fireDbbWidgetAction then skips the
     * wait cursor.
     */
    JFrame parentFrame_ = null;
    protected JLabel label_;
    protected JComponent widget_;
    // The Sql Clause to be activated for the analyzed condition.
    protected DbbSqlChunk sqlChunk_;
    // Vector of additional DbbSqlChunks to be activated when the widget is used on the GUI.
    protected Vector sqlAdditionalChunks_ = new Vector();
    /**
     * Holds (listener class, listener) pairs, which is why the notify loop steps by two.
     */
    protected EventListenerList listenerList_ = new EventListenerList();
    /**
     * Created lazily on the first notification and reused for every later one.
     */
    protected DbbWidgetEvent widgetEvent_ = null;
    protected boolean shouldFill_ = true;

    /**
     *  Constructor with the label text and a DbbSqlChunk
     */
    public DbbWidget(String label, DbbSqlChunk sqlChunk) {
        sqlChunk_ = sqlChunk;
        // The label text is right-aligned so it sits against its input component.
        label_ = new JLabel(label, JLabel.RIGHT);
    }

    /**
     *  Constructor with the parent frame, the label text and a DbbSqlChunk
     */
    public DbbWidget(JFrame parentFrame, String label, DbbSqlChunk sqlChunk) {
        parentFrame_ = parentFrame;
        sqlChunk_ = sqlChunk;
        label_ = new JLabel(label, JLabel.RIGHT);
    }

    /**
     * Returns whether the widget is expandable or not
     */
    public boolean shouldFill() {
        return shouldFill_;
    }

    /**
     * Used by the DbbWidget derived classes to return the value corresponding to the Widget.
     */
    public abstract String get();

    /**
     * Used by the DbbWidget derived classes to set the value corresponding to the Widget.
     *
     */
    public abstract void set(String s);

    /**
     * Sets a message to appear when the cursor hovers on the DbbUserInput object.
     *
     */
    public void setToolTipText(String toolTip) {
        // widget_ is assigned only by subclasses. It must be set before this, setVisible,
        // setEnabled or getToolTipText is called, or a NullPointerException follows.
        widget_.setToolTipText(toolTip);
    }

    /**
     * Returns the tool tip message that appear when the cursor hovers on the DbbUserInput object.
     *
     */
    public String getToolTipText() {
        return widget_.getToolTipText();
    }

    /**
     * Returns a graphic component (AWT component) to be used on a panel.
     *
     */
    public Component getWidget() {
        return widget_;
    }

    

    /**
     * Set the Preferred width of the input component counted in number of characters.
     */
    public void setPreferredCharWidth(int nchars, boolean setPreferredSize) {
        int widgetWidth = 0;
        if (widget_ != null) {
            // The width is measured in digit widths. For example, if "0" is 7 pixels wide, then 10
            // characters give 70 pixels. The added widgetWidth is still 0 here.
            widgetWidth = widget_.getFontMetrics(widget_.getFont()).stringWidth("0") * nchars + widgetWidth;
            // Only the width changes; the height is taken from the widget's current preferred
            // size.
            int widgetHeight = widget_.getPreferredSize().height;
            try {
                if (setPreferredSize) {
                    widget_.setPreferredSize(new Dimension(widgetWidth, widgetHeight));
                } else {
                    // Minimum and maximum are both fixed to the same width, so the layout can
                    // neither stretch nor shrink the widget.
                    widget_.setMaximumSize(new Dimension(widgetWidth, widgetHeight));
                    widget_.setMinimumSize(new Dimension(widgetWidth, widgetHeight));
                    widget_.setSize(widgetWidth, widgetHeight);
                }
            } catch (Exception e) {
                // If setting the sizes throws, the widget still gets the computed size directly.
                widget_.setSize(widgetWidth, widgetHeight);
            }

        }
    }

    /**
     * Same as the two-argument form with setPreferredSize true.
     */
    public void setPreferredCharWidth(int nchars) {
	setPreferredCharWidth(nchars, true);
    }

    /**
     * Sets an additional DbbSqlChunk to be sent to the server when the DbbWidget is used on the
     * GUI.
     * Example: When the Status of a file is selected a certain additional criteria may
     * have to be added in the Sql query.
     */
    public void addSqlChunk(DbbSqlChunk sqlChunk) {
        // Chunks are kept in insertion order. Duplicates are not filtered out.
        sqlAdditionalChunks_.addElement(sqlChunk);
    }

    /**
     * Returns an array of DbbSqlChunks to be added to the Sql Query (SELECT attributes.. FROM table 
     * WHERE conditions).
     */
    public DbbSqlChunk[] getAdditionalSqlChunks()
    	throws DbbInvalidSqlOperatorType {
    	// An empty list gives a zero-length array, never null.
    	DbbSqlChunk[] chunks = new DbbSqlChunk[sqlAdditionalChunks_.size()];
    	sqlAdditionalChunks_.copyInto(chunks);
    	return chunks;
    }

    /**
     * Return the DbbSqlChunk representing the query clause to be sent to the server.
     */
    public DbbSqlChunk getSqlChunk()
	    throws DbbInvalidSqlOperatorType {
   	// Update the chunk value from the widget content.
	setChunk();
	return sqlChunk_;
    }

    /**
     * Return the label attached to the input GUI control.
     *
     */
    public JLabel getLabel() {
        return label_;
    }

    /**
     * Set a default value for the input GUI control.
     * When the widget is loaded on a GUI it will appear with the default value.
     */
    public void setDefault(String defaultValue) {
        default_ = defaultValue;
    }

    /**
     * When 'RESET' is pressed the input GUI control will take automatically the default value.
     */
    public void reset() {
        set(default_);
    }

    /**
     * Used to check weather the GUI element is empty.
     */
    public abstract boolean isEmpty();

    /**
     * Set the Text of the label attached to the input.
     *
     */
    public void setLabelText(String labelText) {
        label_.setText(labelText);
    }

    /**
     * Create the DbbSqlChunk for this class.
     */
    protected void setChunk()
            throws DbbInvalidSqlOperatorType {
        // The chunk takes the widget's current value, so getSqlChunk always reflects what is shown
        // at call time.
        sqlChunk_.setValue(get());
    }

    /**
     * Displays or hide the widget depending on the argument boolean value.
     */
    public void setVisible(boolean display) {
        label_.setVisible(display);
        widget_.setVisible(display);
    }


    /**
     * When it's set to false the fields are shown but inactive in the GUI.
     *
     */
    public void setEnabled(boolean enable) {
        widget_.setEnabled(enable);
    }

    /**
     * Add a DbbWidget listener to the DbbWidget.
     * (Define what to do when an action is performed in the DbbWidget)
     */
    public void addListener(DbbWidgetListener l) {
        listenerList_.add(DbbWidgetListener.class, l);
    }

    /**
     * Remove a DbbWidgetListener from the DbbWidget.
     * (Define what to do when an action is performed in the DbbWidget)
     */
    public void removeListener(DbbWidgetListener l) {
        listenerList_.remove(DbbWidgetListener.class, l);
    }

    /**
     * Activates the chunks according to the widget content and notifies the listeners.
     * Shows a wait cursor on the parent frame, if any, meanwhile.
     */
    public void fireDbbWidgetAction() {
	Cursor oldCursor = null;
	if (parentFrame_ != null) {
	    oldCursor = parentFrame_.getCursor();
	    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
        // The main chunk and every additional chunk share one flag: all are active exactly when
        // the widget is not empty.
        boolean active = !isEmpty();
        sqlChunk_.setActive(active);
        for (int i = 0; i < sqlAdditionalChunks_.size(); ++i) {
            ((DbbSqlChunk) (sqlAdditionalChunks_.elementAt(i))).setActive(active);
        }

        Object[] listeners = listenerList_.getListenerList();
        // Even indices hold the listener class and odd ones the listener. Walking backwards
        // notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Class objects are compared by identity, which is valid because each class loader
            // holds a single Class per name.
            if (listeners[i] == DbbWidgetListener.class) {
                if (widgetEvent_ == null) {
                    widgetEvent_ = new DbbWidgetEvent(this);
                }
                ((DbbWidgetListener) listeners[i + 1]).dbbWidgetAction(widgetEvent_);
            }
        }
	// The cursor is restored only after every listener has returned.
	if (parentFrame_ != null) {
	    parentFrame_.repaint();
	    parentFrame_.setCursor(oldCursor);
	}
    }
}
