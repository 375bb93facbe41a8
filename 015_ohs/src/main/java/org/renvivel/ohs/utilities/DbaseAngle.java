/*
 * Converts an angle attribute between its stored Integer form and a fixed-width display string for
 * the database browser. Both directions are delegated to an ObjectAdaptor chosen by class and
 * attribute name, and the code falls back to a zero angle when the adaptor rejects a value.
 */
package org.renvivel.ohs.utilities;

import java.io.Serializable;

import org.renvivel.ohs.dbb.client.DbbDataType;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;

/**
 *
 * This class defines the displaying of an angle field in the
 * observations database.
 */

public class DbaseAngle implements DbbDataType, Serializable {


    private ObjectAdaptor adaptor_;
    
    /**
     * template angle string, defines the field length
     */
    private static final String  DEFAULT_ANGLE_="-00:00:00.000";

    public DbaseAngle(Class metaClass, String attrName) {
        adaptor_ = DocViewFactory.getAdaptor(metaClass, attrName);
    }

    public DbaseAngle(ObjectAdaptor adaptor) {
        adaptor_ = adaptor;
    }

    /**
     * 13, the length of the template including its sign position.
     */
    public int getDataTypeLength() {
        return DEFAULT_ANGLE_.length();
    }

    public Class getDataType() {
        return String.class;
    }

    public Class getDatabaseType(){
	return Integer.class;
    }

    public String fromDatabaseData(Object o) {
       try {
            return adaptor_.fromMetaLevelObject(o);

       } catch (IllegalArgumentException iae) {
            // Same 13-character width as the template, with a space where the sign would be.
            return " 00:00:00.000";
       }
    }

    public Object toDatabaseData(String s) {
        try {
            return adaptor_.toMetaLevelObject(s);

        } catch (IllegalArgumentException iae) {
            return new Integer(0);
        }
	
    }
}
