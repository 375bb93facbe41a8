/*
 * Converts int property values to and from text; "12" parses to 12, bad text throws
 * NumberFormatException, and null displays as "0".
 */
package org.renvivel.ohs.core.docview.datatrans;

public class IntAdaptor extends ObjAdaptor {
    public IntAdaptor() {
        super(int.class);
    }

    public IntAdaptor(Object obj, String fieldName) {
        super(int.class, obj, fieldName);
    }

    public Object toMetaLevelObject(String value) {
        return new Integer(value);
    }

    public String fromMetaLevelObject(Object obj) {
        return obj == null ? "0" : obj.toString();
    }
}
