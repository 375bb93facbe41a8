package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.utilities.Convert;

/**
 *  ObjAdaptor class for ESODollar Declinations. The value is represetened internally as an
 *  Integer value.
 *
 */
public class DecAdaptor extends org.renvivel.ohs.dfs.docviewdatatrans.DegreeAdaptor {

    /**
     *  Constructs a DecAdaptor.
     */
    public DecAdaptor() {
    }


    /**
     *  Constructs a DecAdaptor with context.
     *
     * @param  obj        The object from which to access the property
     * @param  fieldName  The name of the field represented by the property.
     */
    public DecAdaptor(Object obj, String fieldName) {
        super(obj, fieldName);
    }


    /**
     *  Convert from DDMMSS ASCII format to milliarcseconds.
     *
     * @param  s  The ascii string to be converted
     *
     * @return    The resulting integer value.
     * @throws  IllegalArgumentException  if the string is not of the correct
     * 		format.
     */
    protected int convertToMilliArcSeconds(String s) {
        // Declinations are read as degrees, minutes and seconds. An IllegalArgumentException from
        // Convert is caught in DegreeAdaptor.toMetaLevelObject and turned into a plain Object.
        return Convert.DDMMSSToMilliarcsec(s);
    }


    /**
     *  Convert an angle expressed in milliarcseconds to DDMMSS ascii form.
     *
     * @param  n  The angle to be converted, in milliarcseconds.
     *
     * @return    The ascii string version of the angle.
     */
    protected String convertToHMS(int n) {
        // Reverse of convertToMilliArcSeconds, so the stored integer stays in milliarcseconds for
        // both directions.
        return Convert.milliarcsecToDDMMSS(n);
    }
}
