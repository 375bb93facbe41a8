package org.renvivel.ohs.phase2.visiplot;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phase2.orang.ObDataContainer;

/**
 * SortableElem stores a string
 * as well as an array of <code>ObDataContainer</code>. It allows an sortable
 * array of OBs as well as their title to be manipulated by the
 * <code>TextUtils.quicksort</code> method.
 *
 * @see <code>TextUtils.Sortable</code>
<code>TextUtils.quicksort</code>
 *
 */
public class SortableElem implements TextUtils.Sortable {

    private String sortKey_ = null;
    private ObDataContainer[] blk_ = null;


    /**
     * Stores the element
     *
     * @param b An <code>ObDataContainer[]</code> representing the block
     * @param sortKey a title
     */
    SortableElem(ObDataContainer[] b, String sortKey) {
        // Both values are stored as given. The array is not copied, so the caller's later changes
        // show through getOBs, and a null key is kept.
        sortKey_ = sortKey;
        blk_ = b;
    }


    /**
     * Returns the key (a string) used to sort
     *
     * @return the key used to sort
     */
    public String getSortKey() {
        return sortKey_;
    }


    /**
     * Returns <code>ObDataContainer[]</code> contained in <code>blk</code>.
     *
     * @return the array of OBs
     */
    ObDataContainer[] getOBs() {
        return blk_;
    }


}
