/*
 * Converts long property values to and from text; "12" parses to 12L, bad text throws
 * NumberFormatException, and null displays as "0".
 */
package org.renvivel.ohs.core.docview.datatrans;

public class LongAdaptor extends ObjAdaptor {
    public LongAdaptor() {
        super(long.class);
    }

    public LongAdaptor(Object obj, String fieldName) {
        super(long.class, obj, fieldName);
    }

    public Object toMetaLevelObject(String value) {
        return new Long(value);
    }

    public String fromMetaLevelObject(Object obj) {
        return obj == null ? "0" : obj.toString();
    }
}
