/*
 * Reuses DegreeAdaptor for a time of day held as an int number of seconds: despite the inherited
 * method names, the conversions are HH:MM:SS text to seconds and back.
 */
package org.renvivel.ohs.docview.datatrans;

import org.renvivel.ohs.utilities.Convert;

public class ExecutionTimeAdaptor
        extends DegreeAdaptor {

    public Object toMetaLevelObject(String val) {

        // No exception is caught here, unlike DegreeAdaptor, so a failed conversion reaches the
        // caller.
        int hhmmss = convertToMilliArcSeconds(val);

        return (new Integer(hhmmss));
    }

    public String fromMetaLevelObject(Object obj) {
        if (obj == null) {
            // Time was not set
            return ("-23:59:59.000");
        }
        // only 0..86399 seconds is shown as a time, anything else gets the default
        int timeValue = ((Integer) obj).intValue();
        // 86399 is 24*3600-1, the last second of a day; for example 86400 or -1 both give the
        // default text.
        if (timeValue < 0 || timeValue > 86399) {
            return ("-23:59:59.000");
        } else {
            // it is in a range
            return (convertToHMS(timeValue));
        }
    }

    protected int convertToMilliArcSeconds(String valueAsString) {
        return (Convert.HHMMSSToSec(valueAsString));
    }

    protected String convertToHMS(int milliArcSeconds) {
        return (Convert.secToHHMMSS(milliArcSeconds));
    }

    public ExecutionTimeAdaptor() {
    }

    public ExecutionTimeAdaptor(Object o, String property) {
        super(o, property);
    }
}
