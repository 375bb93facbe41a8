package org.renvivel.ohs.docview.datatrans;

/**
 * float Adaptor
 */
public class FloatAdaptor
        extends ObjAdaptor {

    /**
     * parse a string and build an object
     *
     * @param val the string value to be parsed
     * @return the object
     */
    public Object toMetaLevelObject(String val) {

        // Throws on null or non-numeric text, and setValue lets that exception propagate.
        return (new Float(val));
    }

    /**
     * build a string from an object
     *
     * @param obj the object
     * @return a string
     */
    public String fromMetaLevelObject(Object obj) {

        // Null shows as "0.00"; other values use Float.toString, so 1.5 shows as "1.5".
        return (obj == null) ? "0.00" : obj.toString();

    }

    /**
     * constructor
     */
    public FloatAdaptor() {
        // The getter must return primitive float exactly.
        super(float.class);
    }

    /**
     * constructor, configures the adaptor on creation
     */
    public FloatAdaptor(Object obj, String propertyName) {
        super(float.class, obj, propertyName);
    }
}
