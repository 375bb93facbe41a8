package org.renvivel.ohs.gui.obsblock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over its own ArrayList. Elements keep the order of the given array and of later
 * inserts.
 */
class KeywordListModel extends AbstractListModel {
    private static final long serialVersionUID = 1L;

    private List<Object> data = new ArrayList<Object>();

    public KeywordListModel(Object[] allowed) {
        data.addAll(Arrays.asList(allowed));
    }

    /**
     * Move the item at oldPosition to newPosition
     * @param oldPosition
     * @param newPosition
     */
    public void moveElementAt(int oldPosition, int newPosition) {
        // newPosition counts after the removal. Moving index 2 to 1 removes it from 2, then
        // inserts it at 1.
        Object selectedObject = data.get(oldPosition);
        remove(oldPosition);
        add(selectedObject, newPosition);
    }

    /**
     * Remove item at given index
     * @param index
     */
    public void remove(int index) {
        data.remove(index);
        this.fireIntervalRemoved(this, index, index);
    }
    
    // ================================================================================
    // AbstractListModel METHODS
    // ================================================================================
    @Override
    public Object getElementAt(int index) {
        return data.get(index);
    }

    @Override
    public int getSize() {
        return data.size();
    }

    /** Add an item at the end of the list
     * @param data
     */
    public void add(Object data) {
        this.data.add(data);
        // Only the new last row is reported as added.
        this.fireIntervalAdded(this, this.data.size() - 1, this.data.size() - 1);
    }

    private void add(Object data, int index) {
        this.data.add(index, data);
        this.fireIntervalAdded(this, index, index);
    }
    
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Object object : data) {
            builder.append(object).append(" ");
        }
        // trim drops the trailing blank. An empty list gives "".
        return builder.toString().trim();
    }
}
