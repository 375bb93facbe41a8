package org.renvivel.ohs.dfs.docviewdatatrans;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.TimeInterval;

/**
 *  An ObjAdaptor for handling TimeIntervals values represented in string form.
 *
 */
public class TimeIntervalsAdaptor extends ObjAdaptor {

    private static Logger stdlog_ = Logger.getLogger(TimeIntervalsAdaptor.class);

    /**
     * This empty array is used only for its class, TimeInterval[].class.
     */
    private static final TimeInterval[] tiArray_ = new TimeInterval[0];


    /**
     *  Constructs a default TimeIntervalsAdaptor.
     */
    public TimeIntervalsAdaptor() {
        super(tiArray_.getClass());
    }


    /**
     *  Constructs a TimeIntervalsAdaptor with context.
     *
     * @param  obj        The object from which to access the property
     * @param  fieldName  The name of the field represented by the property.
     */
    public TimeIntervalsAdaptor(Object obj, String fieldName) {
        super(tiArray_.getClass(), obj, fieldName);
    }


    /**
     *  Converts an array of TimeIntervals represented as a string.
     *
     * @param  s  The time intervals as a string.
     *
     * @return    The resulting TimeInterval array.
     * @throws IllegalArgumentException if the String is not of the correct format.
     */
    public Object toMetaLevelObject(String s) {
        // Shared with STTimeIntervalsAdaptor, which adds its midnight wrap after this call.
        return parseTimeIntervalArrayString(s);
    }



    /**
     *  Converts a string representing an array of TimeIntervals into a Time Interval Array Object.
     *  Each interval has the form "start:end" and is terminated by ';', the last one optionally.
     *
     * @param  newValue  The string representing the Array of Time Intervals
     *
     * @return    The TimeInterval array, with preferences set in order of appearance.
     */
    public static TimeInterval[] parseTimeIntervalArrayString(String newValue) {

        //decode the ascii.
        int oldIdx, idx;
        // This collects intervals until the final count is known for the array.
        final Vector intervals = new Vector();

        oldIdx = 0;
        idx = -1;

        stdlog_.debug("New Value = " + newValue);

        for (;;) {
            // Segments end at ';'; text after the last ';' that is not blank is the last interval.
            // "10:20" alone gives one interval and "" an empty array. A null argument throws
            // NullPointerException.
            idx = newValue.indexOf(';', oldIdx);
            if (idx < 0) {
                // no more ';' separators
                break;
            }

            // An empty segment, as in ";;", has no ':', so it throws IllegalArgumentException.
            String str =
                    newValue.substring(oldIdx, idx);
            TimeInterval ti = parseTimeIntervalString(str);
            intervals.addElement(ti);

            // The next search starts just past the separator that was consumed.
            oldIdx = idx + 1;
        }
        if (newValue.substring(oldIdx).trim().length() > 0) {
            intervals.addElement(parseTimeIntervalString(newValue.substring(oldIdx)));
        }

        TimeInterval[] result = new TimeInterval[intervals.size()];

        intervals.copyInto(result);

        // Now set the preference ordering of the time intervals.
        for (int i = 0; i < result.length; i++) {
            // Preferences start at 1 and follow the order of appearance. For example,
            // "100:200;300:400;" gives preferences 1 and 2.
            result[i].setPreference(i + 1);
        }

        return result;
    }




    /**
     *  Converts a string representing a Time Interval into a typed Time Interval Object
     *
     * @param  timeStr  The string representing a single Time Interval as "start:end"
     *
     * @return    The resulting TimeInterval.
     * @throws IllegalArgumentException if the string contains no ':'.
     */
    public static TimeInterval parseTimeIntervalString(String timeStr) {
        // The split is at the first ':' only. For example, "1:2:3" leaves "2:3" as the end, which
        // fails to parse.
        int sepIdx = timeStr.indexOf(':');
        if (sepIdx < 0) {
            throw new IllegalArgumentException("bad TimeInterval value");
        }

        String startTimeStr = timeStr.substring(0, sepIdx);
        String endTimeStr = timeStr.substring(sepIdx + 1);

        TimeInterval ti = new TimeInterval();
        // A non-numeric or empty part throws NumberFormatException, which is an
        // IllegalArgumentException. Whitespace is not trimmed.
        ti.setStartTime(new Long(startTimeStr));
        ti.setEndTime(new Long(endTimeStr));

        return ti;
    }


    /**
     *  Converts an array of time intervals to a ascii string.
     *
     * @param  o  The TimeInterval array to be converted.
     * @return    The corresponding ascii string.
     */
    public String fromMetaLevelObject(Object o) {

        // A missing value is shown as empty text, which parses back to an empty array.
        if (o == null)
            return "";

        TimeInterval[] timeInts = (TimeInterval[]) o;

        StringBuffer sb = new StringBuffer();

        for (int j = 0; j < timeInts.length; j++) {
            TimeInterval ti = timeInts[j];
            sb.append(ti.getStartTime());
            sb.append(':');
            sb.append(ti.getEndTime());
            // Every interval is terminated with ';', so the output parses back through
            // parseTimeIntervalArrayString. Preferences are not written; on reparse they come from
            // this order.
            sb.append(';');
        }

        return sb.toString();
    }


}
