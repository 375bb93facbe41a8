/*
 * Converts boolean property values to and from text; new Boolean gives true only for "true" in any
 * case, and a null value displays as "false".
 */
package org.renvivel.ohs.core.docview.datatrans;

public class BooleanAdaptor extends ObjAdaptor {
    public BooleanAdaptor() {
        super(boolean.class);
    }

    public BooleanAdaptor(Object obj, String fieldName) {
        super(boolean.class, obj, fieldName);
    }

    public Object toMetaLevelObject(String value) {
        return new Boolean(value);
    }

    public String fromMetaLevelObject(Object obj) {
        return obj == null ? "false" : obj.toString();
    }
}
