package org.renvivel.ohs.docview.datatrans;

/**
 * long Adaptor
 */
public class LongAdaptor
        extends ObjAdaptor {

    /**
     * parse a string and build an object
     *
     * @param val the string value to be parsed
     * @return the object
     */
    public Object toMetaLevelObject(String val) {
        // Throws NumberFormatException for null, non-numeric or out-of-range text.
        return (new Long(val));
    }

    /**
     * build a string from an object
     *
     * @param obj the object
     * @return a string
     */
    public String fromMetaLevelObject(Object obj) {

        // Null shows as "0", so an unset value and a real zero look the same.
        return (obj == null) ? "0" : obj.toString();
    }

    /**
     * constructor
     */
    public LongAdaptor() {
        // The getter must return primitive long exactly; a Long return type does not match.
        super(long.class);
    }

    /**
     * constructor, configures the adaptor on creation
     */
    public LongAdaptor(Object obj, String propertyName) {
        super(long.class, obj, propertyName);
    }
}
