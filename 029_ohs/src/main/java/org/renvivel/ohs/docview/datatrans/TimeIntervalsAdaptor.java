/*
 * Converts between an array of TimeInterval objects and text of start:end pairs. toMetaLevelObject
 * delegates to the static parseTimeIntervalArrayString, which cuts the text into segments and
 * passes each to parseTimeIntervalString before numbering preferences; fromMetaLevelObject writes
 * the pairs back out.
 */
package org.renvivel.ohs.docview.datatrans;

import java.util.Vector;

import org.renvivel.ohs.dfs.TimeInterval;

public class TimeIntervalsAdaptor
        extends ObjAdaptor {

    /**
     * Empty array kept only for its class, TimeInterval[], which the property's getter must
     * return.
     */
    private static final TimeInterval[] tiArray_ = new TimeInterval[0];

    public Object toMetaLevelObject(String val) {

        return (parseTimeIntervalArrayString(val));
    }

    /**
     * The input format is "start:end;" repeated, with every interval ended by ';'. Example:
     * "10:20;30:40;" gives two intervals with preferences 1 and 2. Text after the last ';' that
     * is not blank is the last interval, and an empty string gives an empty array.
     */
    public static TimeInterval[] parseTimeIntervalArrayString(String arrayString) {
        // Extract all TimeIntervals
        Vector intervals = new Vector();
        int startPos = 0;

        while (true) {
            // Each ';' ends one segment; an empty segment, as in "10:20;;", has no ':' and makes
            // parseTimeIntervalString throw.
            int semiColonPos = arrayString.indexOf(';', startPos);
            if (semiColonPos < 0) {
                break; // all is done
            }
            String substr = arrayString.substring(startPos, semiColonPos);
            TimeInterval interval = parseTimeIntervalString(substr);
            intervals.addElement(interval);
            startPos = semiColonPos + 1;
        }
        // A blank remainder is dropped, so "10:20; " gives one interval, while "10:20;30:40"
        // without a final ';' still gives two.
        if (arrayString.substring(startPos).trim().length() > 0)
            intervals.addElement(parseTimeIntervalString(arrayString.substring(startPos)));
        // Copy vector to array
        TimeInterval[] ret = new TimeInterval[intervals.size()];
        intervals.copyInto(ret);

        // Now setup proper preference
        for (int i = 0; i < ret.length; i++) {
            // Preference comes only from the order in the text, starting at 1.
            ret[i].preference = i + 1;
        }

        return (ret);
    }

    public static TimeInterval parseTimeIntervalString(String tiString) {

        // Only the first ':' splits, so "10:20:30" gives end text "20:30", which new Long rejects
        // with NumberFormatException.
        int seperatorPos = tiString.indexOf(':');
        if (seperatorPos < 0) {
            throw new IllegalArgumentException("bad TimeInterval value");
        }
        String startStr = tiString.substring(0, seperatorPos);
        String endStr = tiString.substring(seperatorPos + 1);

        TimeInterval interval = new TimeInterval();
        // new Long(String) takes no spaces, so " 10:20" or an untrimmed trailing segment also
        // throws NumberFormatException.
        interval.startTime = new Long(startStr);
        interval.endTime = new Long(endStr);
        return (interval);
    }

    public String fromMetaLevelObject(Object val) {
        if (val == null) {
            return ("");
        }

        TimeInterval[] list = (TimeInterval[]) val;
        StringBuffer buffer = new StringBuffer();

        // Every interval ends with ';', matching the parser, and preference is not written, so a
        // round trip renumbers intervals by position; an empty array gives "".
        for (int i = 0; i < list.length; i++) {
            TimeInterval interval = list[i];
            buffer.append(interval.startTime);
            buffer.append(':');
            buffer.append(interval.endTime);
            buffer.append(';');
        }
        return (buffer.toString());
    }

    public TimeIntervalsAdaptor() {
        super(tiArray_.getClass());
    }

    public TimeIntervalsAdaptor(Object o, String property) {
        super(tiArray_.getClass(), o, property);
    }
}
