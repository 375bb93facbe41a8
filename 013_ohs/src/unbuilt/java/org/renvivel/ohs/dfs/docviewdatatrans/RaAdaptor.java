package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.utilities.Convert;

/**
 *  ObjAdaptor class for ESODollar Right Ascensions. The value is represetened internally as an
 *  Integer value.
 *
 */
public class RaAdaptor extends org.renvivel.ohs.dfs.docviewdatatrans.DegreeAdaptor {

    /**
     *  Constructs a RaAdaptor.
     */
    public RaAdaptor() {
    }


    /**
     *  Constructs a RaAdaptor with context.
     *
     * @param  obj        The object from which to access the property
     * @param  fieldName  The name of the field represented by the property.
     */
    public RaAdaptor(Object obj, String fieldName) {
        super(obj, fieldName);
    }

    /**
     *  Convert from Astronomical Angle String to an Integer.
     *
     * @param  s  The ascii string to be converted
     *
     * @return    The corresponding Integer object
     */
    public Object toMetaLevelObject(String s) {
        int n;

        // Unlike DegreeAdaptor, malformed text is not caught, so the IllegalArgumentException
        // reaches the caller.
        n = convertToMilliArcSeconds(s);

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

        if (o == null) {
            return "00:00:00.0000";
        }

        // A non-Integer throws ClassCastException instead of showing the zero angle that
        // DegreeAdaptor gives.
        n = ((Integer) o).intValue();

        return convertToHMS(n);
    }



    /**
     *  Convert from HHMMSS ASCII format to milliarcseconds.
     *
     * @param  s  The ascii string to be converted
     *
     * @return    The resulting integer value.
     * @throws  IllegalArgumentException  if the string is not of the correct
     * 		format.
     */
    protected int convertToMilliArcSeconds(String s) {
        // Right ascension is written in hours, minutes and seconds, but it is stored in the same
        // milliarcsecond unit as DecAdaptor. An hour of right ascension is 15 degrees.
        return Convert.HHMMSSToMilliarcsec(s);
    }


    /**
     *  Convert an angle expressed in milliarcseconds to HHMMSS ascii form.
     *
     * @param  n  The angle to be converted, in milliarcseconds.
     *
     * @return    The ascii string version of the angle.
     */
    protected String convertToHMS(int n) {
        // The reverse conversion back to hours, minutes and seconds.
        return Convert.milliarcsecToHHMMSS(n);
    }
}
