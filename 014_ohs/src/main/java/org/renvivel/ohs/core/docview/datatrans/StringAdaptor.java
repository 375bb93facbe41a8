/*
 * Registers String as the type with ObjAdaptor and converts without parsing: text passes through
 * unchanged, and a null value comes back as empty text.
 */
package org.renvivel.ohs.core.docview.datatrans;

/**
 * Adaptor for a String property: the value is its own String form.
 */
public class StringAdaptor extends ObjAdaptor {

    public StringAdaptor() {
        super(String.class);
    }

    public Object toMetaLevelObject(String value) {
        return value;
    }

    public String fromMetaLevelObject(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }
}
