/*
 * Converts float property values to and from text; new Float throws NumberFormatException on
 * unparsable text, and null displays as "0.00".
 */
package org.renvivel.ohs.core.docview.datatrans;

public class FloatAdaptor extends ObjAdaptor {
    public FloatAdaptor() {
        super(float.class);
    }

    public FloatAdaptor(Object obj, String fieldName) {
        super(float.class, obj, fieldName);
    }

    public Object toMetaLevelObject(String value) {
        return new Float(value);
    }

    public String fromMetaLevelObject(Object obj) {
        return obj == null ? "0.00" : obj.toString();
    }
}
