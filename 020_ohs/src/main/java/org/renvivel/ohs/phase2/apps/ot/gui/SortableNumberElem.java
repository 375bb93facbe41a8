/*
 * Parses the key once in the constructor, so sorting compares plain doubles. For example, "12.5"
 * gives 12.5, while "n/a" gives -1, which ties with a real key of -1.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.orang.ObDataContainer;

/**
 * A group of OBs sorted by a numeric key, as the visibility plot sorts
 * them with <code>TextUtils.sort</code>; a key that is no number sorts as -1.
 */
class SortableNumberElem implements TextUtils.SortableNumber {

    private double sortKey_ = -1;
    private ObDataContainer[] blk_ = null;

    SortableNumberElem(ObDataContainer[] b, String sortKey) {
        try {
            // The key must not be null: Double.valueOf throws NullPointerException for it, and
            // only NumberFormatException is caught.
            sortKey_ = Double.valueOf(sortKey).doubleValue();
        }
        catch (NumberFormatException e) {
            sortKey_ = -1;
        }
        blk_ = b;
    }

    public double getSortKey() {
        return sortKey_;
    }

    ObDataContainer[] getOBs() {
        return blk_;
    }
}
