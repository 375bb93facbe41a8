package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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

/**
 * Basic DBBrowser widget
 */
public abstract class DbbWidget {

    protected String default_;
    protected static Logger stdlog_ = Logger.getLogger(DbbWidget.class);
    JFrame parentFrame_ = null;
    protected JLabel label_;
    protected JComponent widget_;
    protected DbbSqlChunk sqlChunk_;
    //keeps a list of other chunks associated with this one (but for other tables)
    protected Vector sqlAdditionalChunks_ = new Vector();
    protected EventListenerList listenerList_ = new EventListenerList();
    protected DbbWidgetEvent widgetEvent_ = null;
    protected boolean shouldFill_ = true;
    /** the last list selection given to fireDbbWidgetAction, until replaced */
    private ListSelectionEvent listEvent_;

    /**
     * @param text the label text
     */
    public DbbWidget(String text, DbbSqlChunk sqlChunk) {
        sqlChunk_ = sqlChunk;
        label_ = new JLabel(text, SwingConstants.RIGHT);
    }

    /**
     *  GUIs may pass their frame here, so that a wait cursor is shown
     *  while the widget listeners are notified
     */
    public DbbWidget(JFrame parentFrame, String text, DbbSqlChunk sqlChunk) {
        parentFrame_ = parentFrame;
        sqlChunk_ = sqlChunk;
        label_ = new JLabel(text, SwingConstants.RIGHT);
    }

/**
 * Certain widgets should occupy greater space than others and,
 * in particular, be resized when the user resize the containing window.
 * Plese note that this is a hack since GridBagLayout does not seems to
 * provide enough control to the "fill" feature.
 */
    public boolean shouldFill()
    {
      return shouldFill_;
    }

    /**
     * Returns the string from the underlying GUI widget.
     */
    public abstract String get();

    /**
     * Initializes the underlying GUI widget. A null argument means that
     * the value test is empty (blank).
     */
    public abstract void set(String value);

    /**
     * Sets the JComponent's tooltip
     **/
    public void setToolTipText(String s) {
        widget_.setToolTipText(s);
    }

    /**
     * Gets the JComponent's tooltip
     **/
    public String getToolTipText() {
        return widget_.getToolTipText();
    }

    /**
     * Gets the widget (JTextField,  ...) 
     **/
    public Component getWidget() {
        return widget_;
    }

    /**
     * Allows the standard widget to take a "preferred" (or exact) dimension
     * in terms of characters. For an exact dimension the maximum and minimum
     * sizes are set as well as the current size.
     **/
    public void setPreferredCharWidth(int width, boolean preferred) {
        int extra = 0;
        if (widget_ != null) {
            int wantedWidth =
                (widget_.getFontMetrics(widget_.getFont())).stringWidth("0")
                    * width
                    + extra;

            Dimension d = widget_.getPreferredSize();
            int height = d.height;
            // The fallback sets only the current size, so a failure in the size setters still
            // leaves the widget at the wanted width.
            try {
                if (preferred) {
                    widget_.setPreferredSize(new Dimension(wantedWidth, height));
                } else {
                    widget_.setMaximumSize(new Dimension(wantedWidth, height));
                    widget_.setMinimumSize(new Dimension(wantedWidth, height));
                    widget_.setSize(wantedWidth, height);
                }
            }
            catch (Exception e) {
                widget_.setSize(wantedWidth, height);
            }
        }
    }

    /**
     * Sets preferred size to intended size, in characters.
     **/
    /**
     * Returns the width in pixels of char_number characters ("0" wide) in
     * the font of the component.
     */
    protected int getCharWidth(JComponent widget, int char_number) {
        return (widget.getFontMetrics(widget.getFont())).stringWidth("0")
            * char_number;
    }

    public void setPreferredCharWidth(int width) {
        setPreferredCharWidth(width, true);
    }

    /**
     * Adds a SQL chunk to an additional table/view set
     **/
    public void addSqlChunk(DbbSqlChunk oneMore) {
        sqlAdditionalChunks_.addElement(oneMore);
    }

    /**
     * Retrieves the additional SQL fragments
     **/
    public DbbSqlChunk[] getAdditionalSqlChunks()
        throws DbbInvalidSqlOperatorType {
        // The Vector's elements are copied into a new array, so callers can reorder that array
        // without touching the widget's list.
        DbbSqlChunk chunkarray[] =
            new DbbSqlChunk[sqlAdditionalChunks_.size()];
        sqlAdditionalChunks_.copyInto(chunkarray);
        return chunkarray;
    }

    /**
     * Retrieves a SQL fragment to be added to the list, sets the value.
     **/
    public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
        // The chunk value is refreshed from the GUI on every call, so the returned chunk always
        // reflects what the widget shows now.
        setChunk();
        return sqlChunk_;
    }

    public JLabel getLabel() {
        return label_;
    }

    /**
     * Sets default value (used by reset())
     **/
    public void setDefault(String default_) {
        this.default_ = default_;
    }

    /**
     * Reset value to default value (self).
     **/
    public void reset() {
        set(default_);
    }

    /**
     * Whether the GUI object is empty or not. It is used to
     * prevent empty elements to be included in the SQL.
     */
    public abstract boolean isEmpty();

    /**
     * Just a shorthand, better to use label_.setText() explicitly
     * @param s the string
     */
    public void setLabelText(String s) {
        label_.setText(s);
    }

    /**
     * Sets the SQL chunk value from the GUI widget
     */
    protected void setChunk() throws DbbInvalidSqlOperatorType {
        // A widget built with a null chunk is allowed here, and fireDbbWidgetAction checks
        // for it as well.
        if (sqlChunk_ != null) {
            sqlChunk_.setValue(get());
        }
    }

    public void setVisible(boolean visible) {
        label_.setVisible(visible);
        widget_.setVisible(visible);
    }

    public boolean isVisible() {
        return widget_.isVisible();
    }

    public void setEnabled(boolean enabled) {
        widget_.setEnabled(enabled);
    }

    /**
     * Adds a DbbWidgetListener for this DbbWidget
     * 
     * @param l the listener
     */
    public void addListener(DbbWidgetListener l) {
        listenerList_.add(DbbWidgetListener.class, l);
    }

    /**
     * Remove a DbbWidgetListener for this DbbWidget
     * 
     * @param l the listener
     */
    public void removeListener(DbbWidgetListener l) {
        listenerList_.remove(DbbWidgetListener.class, l);
    }

    /**
     * Activates the SQL chunks if the widget is not empty and notifies
     * the listeners
     */
    public void fireDbbWidgetAction() {
        // The cursor is saved so the frame's own cursor comes back after the listeners run, not
        // the default one.
        Cursor saveCursor = null;
        if (parentFrame_ != null) {
            saveCursor = parentFrame_.getCursor();
            parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        stdlog_.debug(
            "############### Fire WidgetAction "
                + getLabel().getText()
                + " value \""
                + get()
                + "\"");

        // Empty widgets deactivate their main and additional chunks so they are left out of the
        // generated SQL.
        boolean isActive = !(isEmpty());
        if (sqlChunk_ != null) {
            sqlChunk_.setActive(isActive);
            stdlog_.debug(
                "############### getActive WidgetAction " + sqlChunk_.isActive());
        }

        for (int j = 0; j < sqlAdditionalChunks_.size(); j++) {
            ((DbbSqlChunk) sqlAdditionalChunks_.elementAt(j)).setActive(
                isActive);
        }
        // EventListenerList stores class and listener in alternating slots; walking backwards from
        // the last pair notifies the most recently added listener first.
        Object[] listeners = listenerList_.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DbbWidgetListener.class) {
                // One event object is created lazily and reused for every later firing of this
                // widget.
                if (widgetEvent_ == null) {
                    widgetEvent_ = new DbbWidgetEvent(this);
                }
                ((DbbWidgetListener) listeners[i + 1]).dbbWidgetAction(
                    widgetEvent_);
            }
        }
        // Repaint happens before the cursor is restored so that any changes made by the listeners
        // become visible.
        if (parentFrame_ != null) {
            parentFrame_.repaint();
            parentFrame_.setCursor(saveCursor);
        }
    }

    /**
     * Keeps the list selection that caused the action, then notifies as
     * fireDbbWidgetAction() does
     */
    public void fireDbbWidgetAction(ListSelectionEvent listEvent) {
        listEvent_ = listEvent;
        fireDbbWidgetAction();
    }

    public ListSelectionEvent getListEvent() {
        return listEvent_;
    }

    public void setListEvent(ListSelectionEvent listEvent) {
        listEvent_ = listEvent;
    }
}
