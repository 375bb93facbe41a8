package org.renvivel.ohs.docview.datatrans;

/**
 * boolean Adaptor
 */
public class BooleanAdaptor
        extends ObjAdaptor {

    /**
     * parse a string and build an object
     *
     * @param val the string value to be parsed
     * @return the object
     */
    public Object toMetaLevelObject(String val) {

        // Any text other than "true" in any letter case becomes false, null included.
        return (new Boolean(val));
    }

    /**
     * build a string from an object
     *
     * @param obj the object
     * @return a string
     */
    public String fromMetaLevelObject(Object obj) {

        // Null shows as "false", which is also what unknown text parses to.
        return (obj == null) ? "false" : obj.toString();

    }

    /**
     * constructor
     */
    public BooleanAdaptor() {
        // The getter must return primitive boolean exactly; a Boolean wrapper return type does not
        // match.
        super(boolean.class);
    }

    /**
     * constructor, configures the adaptor on creation
     */
    public BooleanAdaptor(Object obj, String propertyName) {
        super(boolean.class, obj, propertyName);
    }
}
