/*
 * Keeps a set of spinner fields, each an integer id mapped to its own SpinRangeModel, plus the id
 * of the active field. The ids array fixes the field order that setNextField and setPrevField walk
 * through, and setRange extends that order when it meets a new id. Every change notifies the
 * registered ChangeListeners through one shared event, whether it is to the active field, to the
 * ids or to a range.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import java.util.Hashtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Spinner model holding one range per field. Fields are known by an id
 * (for dates and times the java.text.DateFormat field constants); one of
 * them is the active field, the one the arrows change.
 */
public class DefaultSpinModel implements SpinModel
{
    /**
     * Field order for stepping. setRange appends ids it does not know, and setFieldIDs replaces
     * the whole array without touching the ranges.
     */
    protected int[] fieldIDs = new int[0];
    /**
     * Maps Integer ids to SpinRangeModel objects; an id with no entry gives null from getRange.
     */
    protected Hashtable ranges = new Hashtable();
    protected int activeField;

    protected EventListenerList listenerList = new EventListenerList();
    protected ChangeEvent changeEvent;

    public DefaultSpinModel()
    {
    }

    /**
     * A model of a single number field (id 0).
     */
    public DefaultSpinModel(double value, double extent, double minimum,
                            double maximum, boolean wrap)
    {
        // Registers id 0 and its range first, so the field exists before it is made active.
        setRange(0, new DefaultSpinRangeModel(value, extent, minimum, maximum, wrap));
        setActiveField(0);
    }

    public int getFieldCount()
    {
        return fieldIDs.length;
    }

    public int getActiveField()
    {
        return activeField;
    }

    public void setActiveField(int id)
    {
        activeField = id;
        fireStateChanged();
    }

    public void setNextField()
    {
        step(1);
    }

    public void setPrevField()
    {
        step(-1);
    }

    /**
     * Moves the active field one place along fieldIDs, circularly, and an active id missing from
     * the array counts as index 0. With ids {1, 5, 9} and 9 active, index is 2 and a forward step
     * gives (2 + 1 + 3) % 3 = 0, id 1. Back from 1 gives (0 - 1 + 3) % 3 = 2, id 9. Adding n keeps
     * the dividend non-negative, since Java's % takes the dividend's sign.
     */
    private void step(int direction)
    {
        int n = fieldIDs.length;
        if (n == 0)
            return;
        int index = 0;
        for (int i = 0; i < n; i++)
            if (fieldIDs[i] == activeField)
                index = i;
        setActiveField(fieldIDs[(index + direction + n) % n]);
    }

    /**
     * Returns the model's own array, so changing its elements changes the field order.
     */
    public int[] getFieldIDs()
    {
        return fieldIDs;
    }

    public void setFieldIDs(int ids[])
    {
        fieldIDs = ids;
        fireStateChanged();
    }

    /**
     * A known id keeps its place and only has its range replaced, while a new id goes at the end
     * of the order. Listeners are told in both cases, even when the same range object is stored
     * again.
     */
    public void setRange(int id, SpinRangeModel range)
    {
        boolean known = false;
        for (int i = 0; i < fieldIDs.length; i++)
            if (fieldIDs[i] == id)
                known = true;
        if (!known)
        {
            int[] ids = new int[fieldIDs.length + 1];
            System.arraycopy(fieldIDs, 0, ids, 0, fieldIDs.length);
            ids[fieldIDs.length] = id;
            fieldIDs = ids;
        }
        ranges.put(new Integer(id), range);
        fireStateChanged();
    }

    public SpinRangeModel getRange(int id)
    {
        return (SpinRangeModel) ranges.get(new Integer(id));
    }

    public void addChangeListener(ChangeListener listener)
    {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listenerList.remove(ChangeListener.class, listener);
    }

    public void fireStateChanged()
    {
        Object[] listeners = listenerList.getListenerList();
        // The listener list holds class/listener pairs, so reading from the last pair backwards
        // reaches the most recently added listener first. The event is built on first need and
        // reused, and its source is always this model.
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
}
