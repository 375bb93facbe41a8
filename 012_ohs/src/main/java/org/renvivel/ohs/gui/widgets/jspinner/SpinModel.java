/*
 * Contract for a spinner split into several fields, each named by an int id. One field is active
 * and can be moved forward or back, a SpinRangeModel is stored per id, and change listeners
 * observe the model.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import javax.swing.event.ChangeListener;

public interface SpinModel
{

    public abstract int getFieldCount();

    public abstract int getActiveField();

    public abstract void setActiveField(int i);

    public abstract void setNextField();

    public abstract void setPrevField();

    public abstract int[] getFieldIDs();

    public abstract void setFieldIDs(int ai[]);

    public abstract void setRange(int i, SpinRangeModel spinrangemodel);

    public abstract SpinRangeModel getRange(int i);

    public abstract void addChangeListener(ChangeListener changelistener);

    public abstract void removeChangeListener(ChangeListener changelistener);
}
