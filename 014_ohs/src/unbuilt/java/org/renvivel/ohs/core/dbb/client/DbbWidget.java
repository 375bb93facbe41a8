package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * An abstract class which represents the GUI components from which the user
 * inputs all data that is used in the query engine. This includes JTextFields,
 * JCheckBoxes, JList boxes and any other GUI component which is used to enter
 * data into the query engine.
 * 
 * @see DbbScrollingListWidget
 * @see DbbFormattedWidget
 * @see DbbSqlChunk
 * @see DbbStringSqlChunk
 * @see DbbNumberSqlChunk
 * @see PpscQueryPopupWidget
 */

public abstract class DbbWidget {

    /** State associated with the widget (used in reset()) */
    protected String default_;

    /** Standard logger. */
    protected static Logger stdlog_ = Logger.getLogger(DbbWidget.class);

    /** Used to associate the progress bar cursor. */
    JFrame parentFrame_ = null;

    /** the label of the widget. */
    protected JLabel label;

    /** the generated component of the widget. Could be a text area or a button. */
    protected JComponent widget;

    /** the induvidual query string constructed by this widget. */
    protected DbbSqlChunk sqlChunk_;

    /**
     * A second chunk, used if this widget represents a range query using a min
     * and a max chunk.
     */
    protected Vector<DbbSqlChunk> sqlAdditionalChunks_;

    /** An abstraction for handling listeners. */
    protected EventListenerList listenerList_;

    /**
     * This should never be created if a listener is not listening for a
     * firiningEvent or if no listers are found on the object.
     */
    protected DbbWidgetEvent widgetEvent_;

    /** Says if this will request to e filled. */
    protected boolean shouldFill_ = true;

    /**
     * Holds the last selection event given to fireDbbWidgetAction until replaced.
     */
    private ListSelectionEvent listEvent;

    /**
     * Constructs a new DbbWidget.
     * 
     * @param labeltext
     *            The widget's label text.
     * @param chunk
     *            The chunk object.
     */
    public DbbWidget(String labeltext, DbbSqlChunk chunk) {
        // The widget component is not created here. Subclasses must set it before the tool tip,
        // size, visibility or enabled methods are used.
        sqlAdditionalChunks_ = new Vector<DbbSqlChunk>();
        listenerList_ = new EventListenerList();
        widgetEvent_ = null;
        sqlChunk_ = chunk;
        label = new JLabel(labeltext, SwingConstants.RIGHT);
    }

    /**
     * Constructs a new DbbWidget.
     * 
     * @param labeltext
     *            The widget's label text.
     * @param chunk
     *            The chunk object.
     */
    public DbbWidget(JFrame parentFrame, String labeltext, DbbSqlChunk chunk) {
        sqlAdditionalChunks_ = new Vector<DbbSqlChunk>();
        listenerList_ = new EventListenerList();
        widgetEvent_ = null;
        parentFrame_ = parentFrame;
        sqlChunk_ = chunk;
        label = new JLabel(labeltext, SwingConstants.RIGHT);
    }

    /**
     * Constructs a new DbbWidget.
     * 
     * @param labeltext
     *            The widget's label text.
     * @param chunk
     *            The chunk object.
     * @param condChunk
     *            The condition chunk.
     */
    public DbbWidget(JFrame parentFrame, String labeltext, DbbSqlChunk chunk,
            DbbSqlChunk[] condChunk) {
        // The condChunk argument is not stored. Additional chunks come only through addSqlChunk.
        sqlAdditionalChunks_ = new Vector<DbbSqlChunk>();
        listenerList_ = new EventListenerList();
        widgetEvent_ = null;
        parentFrame_ = parentFrame;
        sqlChunk_ = chunk;
        label = new JLabel(labeltext, SwingConstants.RIGHT);
    }

    /**
     * Constructs a new DbbWidget.
     * 
     * @param labeltext
     *            The widget's label text.
     * @param chunk
     *            The chunk object.
     * @param condChunk
     *            The condition chunk.
     */
    public DbbWidget(String labeltext, DbbSqlChunk chunk,
            DbbSqlChunk[] condChunk) {
        // Allow NULL condChunk
        sqlAdditionalChunks_ = new Vector<DbbSqlChunk>();
        listenerList_ = new EventListenerList();
        widgetEvent_ = null;
        sqlChunk_ = chunk;
        label = new JLabel(labeltext, SwingConstants.RIGHT);
    }

    /**
     * Gets the value of this widget.
     * 
     * @return The value of this widget.
     */
    abstract public String get();

    /**
     * Sets the value in this widget.
     * 
     * @param txt
     *            The value of this widget.
     */
    abstract public void set(String txt);

    /**
     * Sets the tool tip text for this widget.
     * 
     * @param s
     *            The tool tip text for this widget.
     */
    public void setToolTipText(String s) {
        widget.setToolTipText(s);
    }

    /**
     * Gets the tool tip text for this widget.
     * 
     * @return The tool tip text for this widget.
     */
    public String getToolTipText() {
        return widget.getToolTipText();
    }

    /**
     * Gets the widget.
     * 
     * @return The widget.
     */
    public Component getWidget() {
        return widget;
    }

    /**
     * allows you to set the maximum length of a text field complonent in
     * characters
     * 
     * @param char_number
     *            the maximum number of allowed characters
     * @param expand
     *            if set to true, expand beyond the maximum size of the
     *            character string
     */
    public void setPreferredCharWidth(int char_number, boolean expand) {
        // With no component yet, the call does nothing.
        if (widget != null) {
            int width = getCharWidth(widget, char_number);
            int height = widget.getPreferredSize().height;
            // Expand sets only the preferred size. Otherwise maximum, minimum and current size are
            // all fixed. Any exception falls back to a plain setSize.
            try {
                if (expand)
                    widget.setPreferredSize(new Dimension(width, height));
                else {
                    widget.setMaximumSize(new Dimension(width, height));
                    widget.setMinimumSize(new Dimension(width, height));
                    widget.setSize(width, height);
                }
            } catch (Exception e) {
                widget.setSize(width, height);
            }
        }
    }

    /**
     * return an integer representing the component number of chars given a
     * Jcomponent component
     * 
     * @param widget
     *            the component to check the character number
     * @param char_number
     *            the number of character
     * @return an integer representing the component number of chars
     */
    protected int getCharWidth(JComponent widget, int char_number) {
        FontMetrics fm = widget.getFontMetrics(widget.getFont());
        // The width of "0" serves as the per-character width. For example, a 7 px digit times 10
        // characters gives 70 px, so wider characters in a proportional font may not fit.
        int char_len = fm.stringWidth("0");
        int width = char_len * char_number;
        return width;
    }

    /**
     * set the width (maximum charachter values)
     * 
     * @param char_number
     *            the caracter number
     */
    public void setPreferredCharWidth(int char_number) {
        setPreferredCharWidth(char_number, true);
    }

    /**
     * add a chunk to the widget to monitor during the query build
     * 
     * @param new_chunk
     *            the additional chunk
     */
    public void addSqlChunk(DbbSqlChunk new_chunk) {
        // Nulls are rejected so the fire loop and the array from getAdditionalSqlChunks never hold
        // one.
        if (new_chunk == null)
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("The conditional chunk is null"));
        sqlAdditionalChunks_.addElement(new_chunk);
    }

    // ----------------------------------------------------------------------

    /**
     * Gets the additional sql chunks of this widget.
     * 
     * @return chunks. The additional sql chunks of this widget.
     * @exception DbbInvalidSqlOperatorType
     *                Thrown if the underlying stored values are not correct.
     */
    public DbbSqlChunk[] getAdditionalSqlChunks() throws DbbInvalidSqlOperatorType {
        // A new array is returned, so changing it leaves the widget's list unchanged. The chunks
        // themselves are shared.
        int len = (sqlAdditionalChunks_.size());
        DbbSqlChunk[] ret_array = new DbbSqlChunk[len];

        sqlAdditionalChunks_.copyInto(ret_array);

        return ret_array;
    }

    /**
     * Get the sqlChunk for this widget.
     * 
     * @return The sqlChunk for this widget.
     * @exception DbbInvalidSqlOperatorType
     *                Thrown if the underlying stored values are not correct.
     */
    public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
        // The chunk value is refreshed from get() first, so callers see the current input.
        setChunk();
        return sqlChunk_;
    }

    /**
     * Get the label.
     * 
     * @return The label.
     */
    public JLabel getLabel() {
        return label;
    }

    /**
     * Set the default value for this object.
     * 
     * @param value
     *            The default value for this object.
     */
    public void setDefault(String value) {
        // reset() passes this value to set(). It is null if setDefault was never called.
        default_ = value;
    }

    // ----------------------------------------------------------------------
    /**
     * Clears and reverts the widget to its initial state.
     */
    public void reset() {
        set(default_);
    }

    // ----------------------------------------------------------------------
    /**
     * Returns the null status of the widget value. If it is null or an empty
     * string, this will return true. This must be overridden to actually use.
     * 
     * @return True if the value is empty
     */
    abstract public boolean isEmpty();

    // ----------------------------------------------------------------------
    /**
     * Sets the text for this widget to a spectified text.
     * 
     * @param text
     *            The text for this label.
     */
    public void setLabelText(String text) {
        label.setText(text);
    }

    // ----------------------------------------------------------------------

    /**
     * Every widgets must creates in the method setChunk the value of the
     * associated chunk string ( as a char, double or text column) used in the
     * sql clause
     * 
     * @exception DbbInvalidSqlOperatorType
     *                Thrown if the stored values are not correct.
     */
    protected void setChunk() throws DbbInvalidSqlOperatorType {
        // A widget without a chunk has nothing to update.
        if (sqlChunk_ != null) {
            sqlChunk_.setValue(get());
        }
    }

    /**
     * allows to hide / display a Widget on gui.
     * 
     * @param state
     *            the state of the widget array
     */
    public void setVisible(boolean state) {
        label.setVisible(state);
        widget.setVisible(state);
    }

    /**
     * if widget is visible
     * 
     * @return if widget is visible
     */
    public boolean isVisible() {
        return widget.isVisible();
    }

    /**
     * allows to activate / protect certain field on gui.
     * 
     * @param state
     *            the state of the widget array
     */
    public void setEnabled(boolean state) {
        widget.setEnabled(state);
    }

    /**
     * Add a listener to the button.
     * 
     * @param l
     *            The listener to add.
     */
    public void addListener(DbbWidgetListener l) {
        listenerList_.add(DbbWidgetListener.class, l);
    }

    /**
     * Remove a listener from the button.
     * 
     * @param l
     *            The listener to remove.
     */
    public void removeListener(DbbWidgetListener l) {
        listenerList_.remove(DbbWidgetListener.class, l);
    }

    /**
     * Called by the action listeners of the widget.
     * 
     * @param listEvent
     *            for DbbList
     */
    public void fireDbbWidgetAction(ListSelectionEvent listEvent) {
        this.listEvent = listEvent;
        fireDbbWidgetAction();
    }

    /**
     * Called by the action listeners of the widget.
     */
    public void fireDbbWidgetAction() {

        // The wait cursor is shown only when a parent frame was given.
        Cursor currentCursor = null;
        if (parentFrame_ != null) {
            currentCursor = parentFrame_.getCursor();
            parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        stdlog_.debug("############### Fire WidgetAction " + getLabel().getText()
                    + " value \"" + get() + "\"");

        // All chunks, main and additional, get the same flag: inactive when the widget is empty,
        // active otherwise. As in setChunk, a null sqlChunk_ is skipped.
        boolean active = !isEmpty();
        if (sqlChunk_ != null) {
            sqlChunk_.setActive(active);

            stdlog_.debug("############### getActive WidgetAction " + sqlChunk_.isActive());
        }

        for (int i = 0; i < sqlAdditionalChunks_.size(); i++)
            sqlAdditionalChunks_.elementAt(i).setActive(active);

        // Process the listeners last to first, notifying
        // those that are interested in this event
        Object[] listeners = listenerList_.getListenerList();

        // EventListenerList keeps class and listener pairs, so stepping by two from the end
        // notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DbbWidgetListener.class) {
                // A single event is created on first need and reused for every later firing of
                // this widget.
                if (widgetEvent_ == null) {
                    widgetEvent_ = new DbbWidgetEvent(this);
                }

                ((DbbWidgetListener) listeners[i + 1]).dbbWidgetAction(widgetEvent_);
            }
        }

        // The frame is repainted and the cursor restored only after all listeners have run.
        if (parentFrame_ != null) {
            parentFrame_.repaint();
            parentFrame_.setCursor(currentCursor);
        }

    }

    /**
     * if widget should be filled
     * 
     * @return boolean true if widget should be filled
     */
    public boolean shouldFill() {
        return shouldFill_;
    }

    /**
     * @return Returns the listEvent.
     */
    public ListSelectionEvent getListEvent() {
        return listEvent;
    }

    /**
     * @param listEvent
     *            The listEvent to set.
     */
    public void setListEvent(ListSelectionEvent listEvent) {
        this.listEvent = listEvent;
    }
}
