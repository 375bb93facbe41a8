/*
 * Base for form widgets that pair a right-aligned label with a Swing component and an SQL chunk
 * built from the widget's text. Subclasses assign widget_ in their constructors and supply get,
 * set and isEmpty. getSqlChunk copies get() into the main chunk before returning it.
 * fireDbbWidgetAction sets the main chunk and every additional chunk active exactly when the
 * widget is not empty, then notifies the registered listeners. A wait cursor is shown on the
 * parent frame while this runs, if a frame was given.
 */
package org.renvivel.ohs.dbb.client;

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

import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
	Defines a class for a generic widget e.g. button, textfield, etc.

*/

public abstract class DbbWidget {
    //
    // Instance Variables
    //
    protected String default_;
    /**
     * Set only by the three-argument constructor; when it is null, fireDbbWidgetAction skips the
     * cursor change and the repaint.
     */
    JFrame parentFrame_;
    protected JLabel label_;
    /**
     * Must be assigned by the subclass before setVisible, setEnabled or getWidget are used, since
     * only setPreferredCharWidth checks it for null.
     */
    protected JComponent widget_;
    protected DbbSqlChunk sqlChunk_;
    protected Vector sqlAdditionalChunks_ = new Vector();

    protected EventListenerList listenerList_ = new EventListenerList();
    /**
     * Created on the first notification and reused for all later ones.
     */
    protected DbbWidgetEvent widgetEvent_;

    public DbbWidget(String labelstr, DbbSqlChunk sq) {
        sqlChunk_ = sq;
        label_ = new JLabel(labelstr, SwingConstants.RIGHT);
    }

    public DbbWidget(JFrame parentFrame, String labelstr, DbbSqlChunk sq) {
        parentFrame_ = parentFrame;
        sqlChunk_ = sq;
        label_ = new JLabel(labelstr, SwingConstants.RIGHT);
    }

    public abstract String get();

    public abstract void set(String value);

    public Component getWidget() {
        return widget_;
    }

    public void setPreferredCharWidth(int width, boolean pref) {

        int border = 0;

        if (widget_ != null) {
            FontMetrics metrics_ = widget_.getFontMetrics(widget_.getFont());
            // Pixel width is the width of the digit zero times the character count, e.g. a 7-pixel
            // zero and width 10 give 70; border adds nothing while it stays 0.
            int charWidth = metrics_.stringWidth("0") * width + border;

            // Reset the size to the desired value in a safe manner
            int h = (int)widget_.getPreferredSize().height;
            // With pref only the preferred size changes; otherwise minimum, maximum and current
            // size are all fixed to the same value, with a plain setSize as the fallback on an
            // exception.
            try {
                if (pref) {
                    widget_.setPreferredSize(new Dimension(charWidth, h));
                }
                else {
                    widget_.setMaximumSize(new Dimension(charWidth, h));
                    widget_.setMinimumSize(new Dimension(charWidth, h));
                    widget_.setSize(charWidth, h);
                }
            } catch (Exception x) {
                widget_.setSize(charWidth, h);
            }
        }
    }

    //
    // Pref is the default
    public void setPreferredCharWidth(int width) {
        setPreferredCharWidth(width, true);
    }

    public void addSqlChunk(DbbSqlChunk chunk) {
        sqlAdditionalChunks_.addElement(chunk);
    }

    /**
     * Returns a new array in the order the chunks were added with addSqlChunk.
     */
    public DbbSqlChunk[] getAdditionalSqlChunks() throws DbbInvalidSqlOperatorType {
        DbbSqlChunk[] array = new DbbSqlChunk[sqlAdditionalChunks_.size()];
        sqlAdditionalChunks_.copyInto(array);
        return array;
    }

    /**
     * The chunk's value is refreshed from the current text on each call, so the result reflects
     * the widget at that moment.
     */
    public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
        setChunk();
        return sqlChunk_;
    }

    public JLabel getLabel() {
        return label_;
    }

    public void setDefault(String s) {
        default_ = s;
    }

    /**
     * Relies on setDefault having been called; a text field sets an empty default in its
     * constructor.
     */
    public void reset() {
        set(default_);
    }

    public abstract boolean isEmpty();

    public void setLabelText(String s) {
        label_.setText(s);
    }

    protected void setChunk() throws DbbInvalidSqlOperatorType {
        sqlChunk_.setValue(get());
    }

    public void setVisible(boolean visible) {
        label_.setVisible(visible);
        widget_.setVisible(visible);
    }

    public void setEnabled(boolean enabled) {
        widget_.setEnabled(enabled);
    }

    public void addListener(DbbWidgetListener listener) {
        listenerList_.add(DbbWidget.classForName("org.renvivel.ohs.dbb.client.DbbWidgetListener"), listener);
    }

    public void removeListener(DbbWidgetListener listener) {
        listenerList_.remove(DbbWidget.classForName("org.renvivel.ohs.dbb.client.DbbWidgetListener"), listener);
    }

    public void fireDbbWidgetAction() {
        Cursor oldcur = null;
        if (parentFrame_ != null) {
            oldcur = parentFrame_.getCursor();
            parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        // The active flag is computed once and applied to the main chunk and to each additional
        // chunk alike.
        boolean active = !isEmpty();
        sqlChunk_.setActive(active);
        for (int i = 0; i < sqlAdditionalChunks_.size(); i++) {
            DbbSqlChunk chunk = (DbbSqlChunk)sqlAdditionalChunks_.elementAt(i);
            chunk.setActive(active);
        }
        // Process the listeners last to first,
        // notifying those that are interested in this event
        Object[] listeners = listenerList_.getListenerList();
        // The listener list holds class and listener pairs, so the loop steps back by two from the
        // last pair, reading the class at i and the listener at i + 1.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DbbWidget.classForName("org.renvivel.ohs.dbb.client.DbbWidgetListener")) {
                if (widgetEvent_ == null)
                    widgetEvent_ = new DbbWidgetEvent(this);
                ((DbbWidgetListener)listeners[i + 1]).dbbWidgetAction(widgetEvent_);
            }
        }

        if (parentFrame_ != null) {
            parentFrame_.repaint();
            parentFrame_.setCursor(oldcur);
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an Error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
