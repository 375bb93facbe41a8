package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.utilities.Convert;

/**
 *  ObjAdaptor class for ExecutionTime types. These represent the execution time of 
 *  an Exposure. The value is represetened internally as an Integer value.
 *
 */
public class ExecutionTimeAdaptor extends DegreeAdaptor {

    /**
     *  Constructs an ExecutionTimeAdaptor.
     */
    public ExecutionTimeAdaptor() {
    }

    /**
     *  Constructs an ExecutionTimeAdaptor with context.
     *
     * @param  obj        The object from which to access the property
     * @param  fieldName  The name of the field represented by the property.
     */
    public ExecutionTimeAdaptor(Object obj, String fieldName) {
        super(obj, fieldName);
    }


    /**
     *  Convert from HHMMSS ASCII format to an Integer of seconds.
     *
     * @param  s  The ascii string to be converted
     *
     * @return    The resulting Integer value.
     * @throws  IllegalArgumentException if the string is not of the correct
     * 		format.
     */
    public Object toMetaLevelObject(String s) {
        int n;

        // Unlike DegreeAdaptor, malformed text is not caught here, so the IllegalArgumentException
        // reaches the caller.
        n = convertToMilliArcSeconds(s);

        return new Integer(n);
    }



    /**
     *  Convert from Integer Object of seconds to a time String. Values outside
     *  0..86399 are shown as "-23:59:59.000".
     *
     * @param  o  The Integer Object to be converted
     *
     * @return    The corresponding ascii string
     */
    public String fromMetaLevelObject(Object o) {
        int n;

        if (o == null) {
            // A missing value is shown as the same marker used for out-of-range values.
            return "-23:59:59.000";
        }

        // A non-Integer throws ClassCastException instead of falling back to the marker.
        n = ((Integer) o).intValue();

        // 86399 is 24 * 3600 - 1, the last second of a day. Negative values and values of a full
        // day or more are shown as the marker.
        if (n >= 0 && n <= 86399) {
            return convertToHMS(n);
        }
        else return "-23:59:59.000";
    }



    /**
     *  Convert from HHMMSS ASCII format to seconds. Unlike the angle
     *  adaptors the result is in seconds, not milliarcseconds.
     *
     * @param  s  The ascii string to be converted
     *
     * @return    The resulting integer value.
     * @throws IllegalArgumentException if the string is not of the correct
     * 		format.
     */
    protected int convertToMilliArcSeconds(String s) {
        // The name is inherited from DegreeAdaptor, but here the result is a count of seconds.
        return Convert.HHMMSSToSec(s);
    }


    /**
     *  Convert a duration expressed in seconds to HHMMSS ascii form.
     *
     * @param  n  The duration to be converted, in seconds.
     *
     * @return    The ascii string version of the execution time.
     */
    protected String convertToHMS(int n) {
    	// Only called with values from 0 to 86399.
    	return Convert.secToHHMMSS(n);
    }
}
