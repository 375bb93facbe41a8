package org.renvivel.ohs.core.dbb.client;

import java.awt.Color;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.widgets.JSpinnerInt;

/**
 * Widget for a JSpinnerInt.
 */
public class DbbSpinnerInt extends DbbWidget {

    /**
     * Public constructor;
     *
     * @param parentFrame_  Parent frame tu catch dbb event
     * @param labeltext     String to Label the text field
     * @param chunk         SQL chunk to which this widget is linked
     * @param value         Initial value set to the spinner
     * @param extent        see documentation on DefaultBoundedRangeModel
     * @param min           see documentation on DefaultBoundedRangeModel
     * @param max           see documentation on DefaultBoundedRangeModel
     * @param wrap          wrappable spinner default value (boolean)
     */
    public DbbSpinnerInt(final JFrame parentFrame_, final String labeltext, final DbbSqlChunk chunk, final int value, final int extent, final int min, final int max, final boolean wrap) {
        super(parentFrame_, labeltext, chunk);
        // value, extent, min, max and wrap go to JSpinnerInt as given; no range check is made
        // here.
        widget_ = new JSpinnerInt(value, extent, min, max, wrap);
        label_.setLabelFor(widget_);
    }


    /**
     * Public constructor;
     *
     * @param labeltext     String to Label the text field
     * @param chunk         SQL chunk to which this widget is linked
     * @param value         Initial value set to the spinner
     * @param extent        see documentation on DefaultBoundedRangeModel
     * @param min           see documentation on DefaultBoundedRangeModel
     * @param max           see documentation on DefaultBoundedRangeModel
     * @param wrap          wrappable spinner default value (boolean)
     */
    public DbbSpinnerInt(final String labeltext, final DbbSqlChunk chunk, final int value, final int extent, final int min, final int max, final boolean wrap) {
        // A null frame is passed on to DbbWidget unchanged.
        this(null, labeltext, chunk, value, extent, min, max, wrap);
    }


    /**
     * Public constructor;
     *
     * @param chunk         SQL chunk to which this widget is linked
     * @param value         Initial value set to the spinner
     * @param extent        see documentation on DefaultBoundedRangeModel
     * @param min           see documentation on DefaultBoundedRangeModel
     * @param max           see documentation on DefaultBoundedRangeModel
     * @param wrap          wrappable spinner default value (boolean)
     */
    public DbbSpinnerInt(final DbbSqlChunk chunk, final int value, final int extent, final int min, final int max, final boolean wrap) {
        // The label text is taken from the chunk, so chunk must not be null here.
        this(null, chunk.getLabel(), chunk, value, extent, min, max, wrap);
    }


    /**
     * Public constructor;
     *
     * @param parentFrame_  Parent frame tu catch dbb event
     * @param chunk         SQL chunk to which this widget is linked
     * @param value         Initial value set to the spinner
     * @param extent        see documentation on DefaultBoundedRangeModel
     * @param min           see documentation on DefaultBoundedRangeModel
     * @param max           see documentation on DefaultBoundedRangeModel
     * @param wrap          wrappable spinner default value (boolean)
     */
    public DbbSpinnerInt(final JFrame parentFrame_, final DbbSqlChunk chunk, final int value, final int extent, final int min, final int max, final boolean wrap) {
        this(parentFrame_, chunk.getLabel(), chunk, value, extent, min, max, wrap);
    }


    /**
     * Get the value, as requested by the DBB.
     * @return the current value (String).
     */
    public String get() {
        // Returns the spinner value as text via String.valueOf. Unlike reset, set does not call
        // fireDbbWidgetAction, so listeners are not told about programmatic changes.
        return String.valueOf(((JSpinnerInt)widget_).getValue());
    }


    /**
     * Set the value, as requested by the DBB.
     */
    public void set(final String val) {
        ((JSpinnerInt)widget_).setValue(val);
    }


    /**
     * Reset the field
     */
    public void reset() {
        // Update field
        ((JSpinnerInt)widget_).clear();

        // update the DbbBuf
        fireDbbWidgetAction();
    }


    /**
     * Return true if the field is empty
     */
    public boolean isEmpty() {
        return ((JSpinnerInt)widget_).isEmpty();
    }


    /**
     * Colours the spinner component itself rather than this wrapper.
     */
    public void setBackground(Color bgCol) {
        ((JSpinnerInt)widget_).setBackground(bgCol);
    }
}
