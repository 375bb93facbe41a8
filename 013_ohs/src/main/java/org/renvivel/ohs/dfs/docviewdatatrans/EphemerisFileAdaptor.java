package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.EphemerisFile;

/**
 *  An ObjAdaptor for converting from the File object in an EphemerisFile to its File objects
 *  filename
 *
 */
public class EphemerisFileAdaptor extends ObjAdaptor {

    // convenience variable to store an EphemerisFile class used while constructing.
    static Class ephemerisFileClass;


    /**
     *  Construct an EphemerisFileAdaptor for a class of org.renvivel.ohs.dfs.EphemerisFile.
     */
    public EphemerisFileAdaptor() {
        // The Class is looked up by name on first construction and cached in the static field. If
        // the class cannot be found, the constructor fails with NoClassDefFoundError.
        super(ephemerisFileClass == null ?
                (ephemerisFileClass = classForName("org.renvivel.ohs.dfs.EphemerisFile")) : ephemerisFileClass);
    }



    /**
     *  Converts an EphemerisFile object to its filename String representation.
     *
     * @param  o  The EphemerisFile object to be converted.
     * @return    The filename string.
     */
    public String fromMetaLevelObject(Object o) {

        // A null argument throws NullPointerException, and any other type throws
        // ClassCastException.
        EphemerisFile ephfile = (EphemerisFile) o;
        return ephfile.getFilename();
    }


    /**
     *  Conversion from a filename String is not supported.
     *
     * @param  obj  The filename String
     * @return    Always null.
     */
    public Object toMetaLevelObject(String obj) {
        // Conversion is one-way, so a filename typed back in never produces an EphemerisFile.
        return null;
    }

    /**
     *  A simple version of Class.forName without the restrictive exception handling.
     *
     * @param  s  The fully qualified name of the class
     * @return    The resulting java Class definition.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            // The checked exception becomes an Error so this can be called inside a super(...)
            // argument.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
