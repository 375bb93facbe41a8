/*
 * Holds one field's value, step size (extent), bounds and wrap flag as plain doubles and booleans.
 * Each setter stores its argument as given and then notifies every ChangeListener, even when
 * nothing changed. No setter checks the value against the bounds or checks that the minimum is
 * below the maximum. Keeping the value in range is left to the caller, as JSpinnerField.spin does.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Range of one spinner field: a value between a minimum and a maximum,
 * stepped by the extent, optionally wrapping at either end.
 */
public class DefaultSpinRangeModel implements SpinRangeModel
{
    protected double value;
    /**
     * Defaults to 1, so a range made with the no-argument constructor still moves one unit per
     * step.
     */
    protected double extent = 1.0D;
    protected double minimum;
    protected double maximum;
    protected boolean adjusting;
    protected boolean wrap;

    protected EventListenerList listenerList = new EventListenerList();
    protected ChangeEvent changeEvent;

    /**
     * Leaves value, minimum and maximum at 0, extent at 1 and wrap off.
     */
    public DefaultSpinRangeModel()
    {
    }

    public DefaultSpinRangeModel(double value, double extent, double minimum,
                                 double maximum, boolean wrap)
    {
        this.value = value;
        this.extent = extent;
        this.minimum = minimum;
        this.maximum = maximum;
        this.wrap = wrap;
    }

    public double getExtent() { return extent; }
    public void setExtent(double extent) { this.extent = extent; fireStateChanged(); }

    public double getMaximum() { return maximum; }
    public void setMaximum(double maximum) { this.maximum = maximum; fireStateChanged(); }

    public double getMinimum() { return minimum; }
    public void setMinimum(double minimum) { this.minimum = minimum; fireStateChanged(); }

    public double getValue() { return value; }
    /**
     * There is no clamping: setValue(150) on a 0..100 range stores 150 and still fires.
     */
    public void setValue(double value) { this.value = value; fireStateChanged(); }

    public boolean getValueIsAdjusting() { return adjusting; }
    public void setValueIsAdjusting(boolean adjusting) { this.adjusting = adjusting; fireStateChanged(); }

    public boolean getWrap() { return wrap; }
    public void setWrap(boolean wrap) { this.wrap = wrap; fireStateChanged(); }

    public void addChangeListener(ChangeListener listener)
    {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listenerList.remove(ChangeListener.class, listener);
    }

    protected void fireStateChanged()
    {
        Object[] listeners = listenerList.getListenerList();
        // Pairs of class and listener are read from the last pair backwards, so later listeners
        // hear first. The one event object is created lazily and shared by all notifications.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public String toString()
    {
        // After the class name this prints, for example,
        // [value=65.0,extent=1.0,min=60.0,max=70.0,wrap=false], with the doubles in Java's default
        // text form.
        return getClass().getName() + "[value=" + value + ",extent=" + extent
            + ",min=" + minimum + ",max=" + maximum + ",wrap=" + wrap + "]";
    }
}
