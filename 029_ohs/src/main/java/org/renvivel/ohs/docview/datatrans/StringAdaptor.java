/*
 * Adaptor for String values: text passes through unchanged in one direction, and any object
 * becomes its toString text in the other.
 */
package org.renvivel.ohs.docview.datatrans;

/**
 * String Adaptor
 */
public class StringAdaptor
        extends ObjAdaptor {

    /**
     * the string is the object
     */
    public Object toMetaLevelObject(String val) {
        return val;
    }

    /**
     * build a string from an object; null shows as ""
     */
    public String fromMetaLevelObject(Object obj) {
        return (obj == null) ? "" : obj.toString();
    }

    /**
     * constructor
     */
    public StringAdaptor() {
        super(String.class);
    }
}
