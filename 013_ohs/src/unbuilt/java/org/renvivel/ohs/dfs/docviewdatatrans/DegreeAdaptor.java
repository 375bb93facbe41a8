package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;

/**
 *  An ObjAdaptor class for handling angle types (Right Ascension and Declinations).
 *  These are represented as integer values.
 *
 */
public abstract class DegreeAdaptor extends ObjAdaptor {

    /**
     *  Constructs a DegreeAdaptor.
     */
    public DegreeAdaptor() {
        // The property type is the primitive int, so subclasses must produce and accept Integer
        // values.
        super(int.class);
    }


    /**
     *  Constructs a DegreeAdaptor with context.
     *
     * @param  obj        The object from which to access the property
     * @param  fieldName  The name of the field represented by the property.
     */
    public DegreeAdaptor(Object obj, String fieldName) {
        super(int.class, obj, fieldName);
    }


    /**
     *  Convert from Astronomical Angle String to an Integer Object.
     *
     * @param  s  The ascii string to be converted
     *
     * @return    The corresponding Integer object, or a plain Object if the
     *            string could not be converted
     */
    public Object toMetaLevelObject(String s) {
        int n;

        try {
            n = convertToMilliArcSeconds(s);
        }
        catch (IllegalArgumentException x) {
            // Unparseable text gives a bare Object instead of an exception, so callers must check
            // for an Integer before using the result.
            return new Object();
        }

        return new Integer(n);
    }


    /**
     *  Convert from Integer Object to angle String.
     *
     * @param  o  The Integer Object to be converted
     *
     * @return    The corresponding ascii string
     */
    public String fromMetaLevelObject(Object o) {
        int n;

        try {
            if (o == null) {
                // A missing value is shown as a zero angle.
                return "00:00:00.0000";
            }
            n = ((Integer) o).intValue();
        }
        catch (ClassCastException x) {
            // Any non-Integer, including the bare Object returned for bad input, is also shown as
            // a zero angle.
            return "00:00:00.0000";
        }

        return convertToHMS(n);
    }


    /**
     *  Convert from Astronomical Angle to an integer.
     *
     * @param  s  The ascii string to be converted
     *
     * @return    The resulting integer value.
     * @throws  IllegalArgumentException  if the string is not of the correct
     * 		format.
     */
    abstract protected int convertToMilliArcSeconds(String s);


    /**
     *  Convert a supplied integer to an Astronomical Angle string.
     *
     * @param  n  The integer representation of the angle to be converted.
     * @return    The ascii string version of the angle.
     */
    abstract protected String convertToHMS(int n);
}
