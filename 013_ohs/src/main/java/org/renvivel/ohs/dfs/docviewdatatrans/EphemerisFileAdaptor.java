package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.EphemerisFile;

/**
 *  An ObjAdaptor for converting from the File object in an EphemerisFile to its File objects
 *  filename
 *
 */
public class EphemerisFileAdaptor extends ObjAdaptor {


    /**
     *  Construct an EphemerisFileAdaptor for a class of org.renvivel.ohs.dfs.EphemerisFile.
     */
    public EphemerisFileAdaptor() {
        super(EphemerisFile.class);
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

}
