package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.FindingChart;

/**
 *  An ObjAdaptor class for handling multiple finding charts
 *
 */
public class FindingChartsAdaptor extends ObjAdaptor {

    /**
     * This empty array is used only for its class, FindingChart[].class.
     */
    private static final FindingChart[] fcArray = new FindingChart[0];

    /**
     *  Constructs a default FindingChartsAdaptor.
     */
    public FindingChartsAdaptor() {
        super(fcArray.getClass());
    }

    /**
     *  Converts the array of finding charts objects to a readable, simple list of the
     * names.
     *
     * @param  o  The Finding charts object to be converted
     *
     * @return    A string representing the Finding Chart Names.
     */
    public String fromMetaLevelObject(Object o) {

        if (o == null) {
            return "";
        }

        FindingChart fcs[] = (FindingChart[]) o;

        StringBuffer sb = new StringBuffer();
        // The output is the count, then the names. For example, charts A and B give "(2) A B", and
        // an empty array gives "(0) ".
        sb.append("(");
        sb.append(fcs.length);
        sb.append(") ");

        for (int j = 0; j < fcs.length; j++) {
            sb.append(fcs[j].getFcName());
            // The space goes only between names, so there is no trailing space.
            if (j < fcs.length - 1) sb.append(" ");
        }

        return sb.toString();
    }


    /**
     *  Conversion from a string to Finding Charts is not supported.
     *
     * @param  newVal  The Finding Charts as a string.
     *
     * @return    Always null.
     */
    public Object toMetaLevelObject(String newVal) {
        // Conversion is one-way; the text form cannot rebuild the charts.
        return null;
    }



}
