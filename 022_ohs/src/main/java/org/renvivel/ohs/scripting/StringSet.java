package org.renvivel.ohs.scripting;

import java.util.Vector;

/**
 * An encapsulation of a set of row values starting from index 0. 
 */
 
public class StringSet {
    /**
     * A vector of String objects. 
     */
    private Vector data_ = new Vector();

    public StringSet(Vector data) {
        if (data != null) {
            // A null vector keeps the empty default, so the count is 0 rather than failing; a
            // non-null vector is held by reference, not copied.
            data_ = data;
        }
    }
    
    /**
     * How many rows exist. 
     */
     
    public int getElementCount() {
        return data_.size();
    }

    /**
     * Return the element at the given index as a string, or an empty
     * string if the index is past the end.
     */
    public String getElementAt(int indexof) {
        String value = "";

        // Only the upper bound is checked; a negative index is passed on to elementAt.
        if (indexof < data_.size()) {
            value = data_.elementAt(indexof).toString();
        }

        return value;
    }
}
