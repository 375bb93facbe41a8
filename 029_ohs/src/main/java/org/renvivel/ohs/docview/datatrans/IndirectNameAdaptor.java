/*
 * Shows a referenced object by its name; the adaptor accepts only read-only mode, and a separate
 * setValue renames the object the getter returns.
 */
package org.renvivel.ohs.docview.datatrans;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;

public class IndirectNameAdaptor extends ObjAdaptor {

    /**
     * Overloads, not overrides, setValue(String): it casts the getter's result to BusinessObject
     * and calls setName with obj's text.
     */
    public void setValue(Object obj) {
        ((BusinessObject) super.getRawValue()).setName(obj.toString());
    }

    public void setReadWrite(boolean readWrite) {
        // Only false is accepted; AdaptorFactory's two-argument object form passes true and would
        // throw here.
        if (readWrite) {
            throw new IllegalArgumentException("IndirectNameAdaptor: write access not allowed");
        }
    }
    public Object toMetaLevelObject(String val) {
        return val;
    }

    public String fromMetaLevelObject(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        // Indirect: show the name of the referenced object
        return ((StorableObject) obj).getName();
    }

    public IndirectNameAdaptor(Class cls) {
        super(cls);
    }
}
