package org.renvivel.ohs.dfs.docviewdatatrans;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.TimeInterval;

/**
 * An ObjAdaptor for handling STTimeIntervals values represented in string form. These represent
 * StartTime TimeIntervals, whose times are specified in seconds from local time 00:00 on the
 * specified day. A regular time interval of 12:00:00-16:00:00 would be the STTime interval
 * 43200:57600.
 *
 */
public class STTimeIntervalsAdaptor extends ObjAdaptor {

    private static Logger stdlog_ = Logger.getLogger(STTimeIntervalsAdaptor.class);

    /**
     * This empty array is used only for its class, TimeInterval[].class.
     */
    private static final TimeInterval[] tiArray_ = new TimeInterval[0];


    /**
     *  Constructs a default STTimeIntervalsAdaptor.
     */
    public STTimeIntervalsAdaptor() {
        super(tiArray_.getClass());
    }


    /**
     *  Constructs a STTimeIntervalsAdaptor with context.
     *
     * @param  obj        The object from which to access the property
     * @param  fieldName  The name of the field represented by the property.
     */
    public STTimeIntervalsAdaptor(Object obj, String fieldName) {
        super(tiArray_.getClass(), obj, fieldName);
    }


    /**
     *  Converts an array of time intervals represented as a string.
     *
     * @param  s  The time intervals as a string.
     *
     * @return    The resulting TimeInterval array.
     * @throws IllegalArgumentException if the String is not of the correct format.
     */
    public Object toMetaLevelObject(String s) {

        // Format checks and the 1-based preferences come from the shared parser.
        TimeInterval[] tis = TimeIntervalsAdaptor.parseTimeIntervalArrayString(s);

        // an interval ending before it starts runs past midnight into the next day
        for(int i = 0; i < tis.length; i++) {
            // For example, 22:00 to 02:00, written 79200:7200, becomes 79200:93600. An end equal
            // to the start is left unchanged.
            if (tis[i].getEndTime() < tis[i].getStartTime())
                tis[i].setEndTime (tis[i].getEndTime() + 86400L) ;
        }

        return tis ;
    }


    /**
     *  Converts an array of time intervals to a ascii string.
     *
     * @param  o  The TimeInterval array to be converted.
     * @return    The corresponding ascii string.
     */
    public String fromMetaLevelObject(Object o) {

        // A missing value is shown as empty text.
        if (o == null)
            return "";

        // The +86400 is not undone here, so an end above 86400 is shown as is. Because that end is
        // no longer below its start, it parses back unchanged.
        TimeInterval[] timeInts = (TimeInterval[]) o;

        StringBuffer sb = new StringBuffer();

        for (int j = 0; j < timeInts.length; j++) {
            TimeInterval ti = timeInts[j];
            sb.append(ti.getStartTime());
            sb.append(':');
            sb.append(ti.getEndTime());
            sb.append(';');
        }

        return sb.toString();
    }





}
