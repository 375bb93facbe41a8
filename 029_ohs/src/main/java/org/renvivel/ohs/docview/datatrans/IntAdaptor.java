package org.renvivel.ohs.docview.datatrans;

/**
 * int Adaptor
 */
public class IntAdaptor
        extends ObjAdaptor {

    /**
     * parse a string and build an object
     *
     * @param val the string value to be parsed
     * @return the object
     */
    public Object toMetaLevelObject(String val) {

        // Throws NumberFormatException for null, non-numeric or out-of-range text, for example
        // "3000000000".
        return (new Integer(val));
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
    public IntAdaptor() {
        // The getter must return primitive int exactly; an Integer return type does not match.
        super(int.class);
    }

    /**
     * constructor, configures the adaptor on creation
     */
    public IntAdaptor(Object obj, String propertyName) {
        super(int.class, obj, propertyName);
    }
}
