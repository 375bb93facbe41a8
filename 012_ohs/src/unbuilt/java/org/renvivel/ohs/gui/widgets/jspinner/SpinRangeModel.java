/*
 * Contract for one spinner field's numeric range: a double value with minimum, maximum and extent,
 * a wrap flag, a value-is-adjusting flag, and change listeners. TimeSpinModel sets the extent to 1
 * and takes the bounds from a Calendar.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import javax.swing.event.ChangeListener;

public interface SpinRangeModel
{

    public abstract double getValue();

    public abstract double getExtent();

    public abstract double getMinimum();

    public abstract double getMaximum();

    public abstract boolean getWrap();

    public abstract void setValue(double d);

    public abstract void setExtent(double d);

    public abstract void setMinimum(double d);

    public abstract void setMaximum(double d);

    public abstract void setWrap(boolean flag);

    public abstract void setValueIsAdjusting(boolean flag);

    public abstract boolean getValueIsAdjusting();

    public abstract void addChangeListener(ChangeListener changelistener);

    public abstract void removeChangeListener(ChangeListener changelistener);
}
