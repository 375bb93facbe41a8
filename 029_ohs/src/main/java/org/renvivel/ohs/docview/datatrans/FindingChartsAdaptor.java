/*
 * Shows an array of FindingChart objects as text: the count in parentheses, then each chart's
 * name; text is never parsed back.
 */
package org.renvivel.ohs.docview.datatrans;

import org.renvivel.ohs.dfs.FindingChart;

public class FindingChartsAdaptor extends ObjAdaptor {
    /**
     * Empty array kept only for its class, which becomes the meta class, so the property's getter
     * must return FindingChart[].
     */
    private static final FindingChart[] fcArray = new FindingChart[0];

    /**
     * convert from back end value to front end:
     * the number of charts followed by their names
     */
    public String fromMetaLevelObject(Object val) {
        if (val == null)
            return ("");
        FindingChart[] list = (FindingChart[]) val;
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        buffer.append(list.length);
        buffer.append(") ");

        // For charts named A and B the result is "(2) A B"; an empty array gives "(0) " with its
        // trailing space.
        for (int i = 0; i < list.length; i++) {
            buffer.append(list[i].getFcName());
            if (i < list.length - 1)
                buffer.append(" ");
        }
        return (buffer.toString());
    }

    /**
     * not implemented
     */
    public Object toMetaLevelObject(String val) {
        return null;
    }

    public FindingChartsAdaptor() {
        super(fcArray.getClass());
    }
}
