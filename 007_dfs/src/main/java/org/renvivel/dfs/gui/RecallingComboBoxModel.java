package org.renvivel.dfs.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The model holds data which have been entered into the model before.
 * If new data is added to the model, it is checked for already existence
 * in the list. If so, it is moved to the head of the list (most-recently
 * used), if necessary. Otherwise it is added to the beginning of the list.
 * 
 * <p>If the model is set to contain sorted values, the list of
 * previous values is sorted whenever changes to the contents
 * occur (this is almost cheap, as the list is supposed to be short).
 * Sorting takes place according to the system default locale.
 * 
 * <p>Note: the model is not automatically sorted if
 * <code>sortList</code> is set to 
 * <code>true</code>. The add methods need to be called first.
 * The <code>sort()</code> method protected here may be useful
 * after changes to the <code>sortList</code> flag.
 * 
 * <p>If the length of the list grows larger than the maximum size,
 * it is ensured that the least-recently used data is removed from 
 * the model.
 * 
 * <p>Normal ComboBoxModel methods retain their old signature, but 
 * they are overridden to keep the selection history up to date.
 * 
 *
 */
public class RecallingComboBoxModel extends DefaultComboBoxModel implements ActionListener {

    // whether or not the list shall be sorted
    private boolean sortList = false;
    // maximum number of entries
    private int maxCapacity = 20;

    /**
     * To keep track of the occurrence of the items in the list.
     */
    private List selectionHistory = new ArrayList();

    /**
     * Constructor.
     */
    public RecallingComboBoxModel() {

        this(false);
    }

    /**
     * Constructor.
     * 
     * @param sort whether or not to sort the list.
     */
    public RecallingComboBoxModel(final boolean sort) {

        super();
        this.sortList = sort;
    }

    /**
     * Constructor, param is forwarded to the parent class.
     */
    public RecallingComboBoxModel(final Object[] items) {

        // These constructors put items into the parent without recording them in the history, so
        // trimToCapacity never removes them.
        super(items);
    }

    /**
     * Constructor, param is forwarded to the parent class.
     */
    public RecallingComboBoxModel(final Vector v) {

        super(v);
    }

    /**
     * Entry point when choices are made
     */
    public void actionPerformed(final ActionEvent e) {

        if (e.getSource()instanceof JComboBox) {

            JComboBox cb = (JComboBox)e.getSource();

            Object o = cb.getSelectedItem();

            updateModel(o);

            // The selection is set again because updateModel may re-sort or trim the elements
            // while the box is still showing o.
            cb.setSelectedItem(o);
        }
    }

    public void addElement(final Object obj) {

        updateModel(obj);
    }

    /**
     * If necessary, the model is updated with a new element.
     */
    protected void updateModel(final Object newSelection) {

        // Null and empty-text selections are never recorded.
        if (newSelection != null)
            if (newSelection.toString().length() > 0) {
                
                // record selection, return false when the selection has been
                // a duplicate entry
                boolean newItem = recordSelection(newSelection);
    
                // A repeated item only moves up in the history, so the elements are not trimmed or
                // re-sorted.
                if (newItem) {
                    trimToCapacity();
    
                    sort();
                }
        }
    }

    /**
     * Adds the item to the structures used to maintain the history of
     * selections. If the item is new, it is also added to the parent.
     * If the item is not new, it is moved to the head of the
     * selectionHistory record.
     * 
     * @return a flag indicating whether the item has been added
     * <b>for the first time</b>.
     */
    protected boolean recordSelection(final Object newSelection) {

        int idx = selectionHistory.indexOf(newSelection);
        boolean newItem = (idx < 0);

        // At idx 0 the item is already the most recent, so nothing moves.
        if (idx > 0) {
            selectionHistory.remove(idx);
            selectionHistory.add(0, newSelection);
        } else if (idx < 0) {
            selectionHistory.add(0, newSelection);
        }

        if (newItem && getIndexOf(newSelection) < 0) {
            // A new item is appended to the parent; its place in the list then comes from sort(),
            // or it stays at the end.
            super.addElement(newSelection);
        }

        return newItem;
    }

    /**
     * If necessary, the max number of items is ensured, i.e. items
     * representing the most recent selections up to the maximum capacity
     * are kept in the model, the others are discarded.
     */
    protected void trimToCapacity() {

        // Drops the oldest entries, for example with 7 entries and a capacity of 5, the last two
        // in the history are removed from the model too.
        while (selectionHistory.size() > maxCapacity) {
            Object removedItem = selectionHistory.remove(selectionHistory.size()
                    - 1);
            if (removedItem != null) {
                super.removeElement(removedItem);
            }
        }
    }

    /**
     * Sorts the list of elements in the model, if sorting is enabled.
     */
    protected void sort() {

        if (sortList) {
            // The elements are copied out before removeAllElements, because the override of that
            // method would also clear the history.
            List l = new ArrayList();
            for (int i = 0; i < this.getSize(); i++) {
                l.add(this.getElementAt(i));
            }
            // Collator.getInstance() compares by the default locale; the elements must be Strings,
            // since the Collator casts them.
            Collections.sort(l, Collator.getInstance());
            // super is called so that selectionHistory keeps its order by recency.
            super.removeAllElements();
            for (int i = 0; i < l.size(); i++) {
                super.addElement(l.get(i));
            }
        }
    }

    /**
     * Checks whether the list is sorted.
     */
    public boolean isSortList() {

        return this.sortList;
    }

    /**
     * @return The current maximum capacity.
     */
    public int getMaxCapacity() {

        return maxCapacity;
    }

    /**
     * Sets the maximum capacity for the model. If the current size is
     * greater, the content is cut off to the new maximum capacity.
     * Negative values are ignored.
     */
    public void setMaxCapacity(final int max) {

        // A capacity of 0 is allowed and removes every recorded entry.
        if (max >= 0) {
            maxCapacity = max;
            trimToCapacity();

            sort();
        }
    }

    /**
     * Inserts the given object at the given position in the parent;
     * the selection history is not updated.
     */
    public void insertElementAt(Object obj, int idx) {

        // Elements inserted this way are not tracked, so they never count toward the capacity or
        // get trimmed.
        super.insertElementAt(obj, idx);
    }

    /**
     * Cleans the selection record and calls the parent's
     * <code>removeAllElements</code> method.
     */
    public void removeAllElements() {

        super.removeAllElements();
        selectionHistory.clear();
    }

    /**
     * Removes the given element from the selection record and calls
     * the parent's <code>removeElement</code> method.
     */
    public void removeElement(Object obj) {

        super.removeElement(obj);
        selectionHistory.remove(obj);
    }

    /**
     * Removes the given element from the selection record and calls
     * the parent's <code>removeElementAt</code> method.
     */
    public void removeElementAt(int index) {

        // The element is looked up before it is removed, since its index is no longer valid
        // afterwards.
        Object obj = getElementAt(index);

        super.removeElementAt(index);
        selectionHistory.remove(obj);
    }
}
