package org.renvivel.ohs.phase2.visiplot;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phase2.orang.ObDataContainer;

/**
 * SortableNumberElem stores a double
 * as well as an array of <code>ObDataContainer</code>. It allows an sortable
 * array of OBs as well as their name to be manipulated by the
 * <code>TextUtils.quickSortNumber</code> method.
 *
 * @see <code>TextUtils.SortableNumber</code>
<code>TextUtils.quickSortNumber</code>
 *
 */
class SortableNumberElem implements TextUtils.SortableNumber {

    private double sortKey_ = -1;
    private ObDataContainer[] blk_ = null;


    /**
     * Constructs a <code>SortableNumberElem</code> consisting of an array of
     * OBs and a <code>sortKey</code>.
     *
     * @param b <code>ObDataContainer</code> array
     * @param sortKey String that represents the <code>sortKeyl</code>
     */
    SortableNumberElem(ObDataContainer[] b, String sortKey) {

        try {
            // Double.valueOf accepts surrounding whitespace and forms such as "1e3". Text that
            // does not parse becomes -1, so those elements sort together with any real key of -1.
            // Only NumberFormatException is caught, so a null key throws NullPointerException.
            sortKey_ = Double.valueOf(sortKey).doubleValue();
        }
        catch (NumberFormatException e) {
            sortKey_ = -1;
        }

        blk_ = b;
    }


    /**
     * Returns the sort key
     *
     * @return the <code>double</code> that represents the sortKey
     */
    public double getSortKey() {
        return sortKey_;
    }


    /**
     * Gets <code>ObDataContainer[]</code> contained in <code>blk_</code>
     *
     * @return the ObDataContainer[]
     */
    ObDataContainer[] getOBs() {
        return blk_;
    }


}
