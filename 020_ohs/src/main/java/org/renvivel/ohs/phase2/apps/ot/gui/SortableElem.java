/*
 * Pairs an array of OB containers with a text key for TextUtils.sort. The array is kept as given,
 * and getOBs() returns that same array.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.orang.ObDataContainer;

/**
 * A group of OBs sorted by a text key, as the visibility plot sorts them
 * with <code>TextUtils.sort</code>.
 */
class SortableElem implements TextUtils.Sortable {

    private String sortKey_ = null;
    private ObDataContainer[] blk_ = null;

    SortableElem(ObDataContainer[] b, String sortKey) {
        sortKey_ = sortKey;
        blk_ = b;
    }

    public String getSortKey() {
        return sortKey_;
    }

    ObDataContainer[] getOBs() {
        return blk_;
    }
}
