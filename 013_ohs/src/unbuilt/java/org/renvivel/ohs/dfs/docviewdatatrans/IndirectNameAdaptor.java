package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * This ObjAdaptor does not set a value directly but instead sets the name of the represented object
 * which is typically not a local attribute. so setReadWrite (true) throws an exception.
 *
 */
public class IndirectNameAdaptor extends ObjAdaptor {

    public IndirectNameAdaptor(Class cls) {
        super(cls);
    }

    /**
     * This renames the object already held by the adaptor instead of replacing it. The raw value
     * must be a BusinessObject, and a null obj throws NullPointerException.
     */
    public void setValue(Object obj){
        ((BusinessObject)super.getRawValue()).setName(obj.toString());
    }

    public void setReadWrite(boolean b) {
        // Passing false is accepted and changes nothing.
        if (b) throw new IllegalArgumentException("IndirectNameAdaptor: write access not allowed");
    }


    /**
     *  Convert from String to String
     *
     * @param  obj  The String object to be converted.
     *
     * @return    The same string.
     */
    public Object toMetaLevelObject(String obj) {
        return obj;
    }

    /**
     *  Convert a StorableObject (or String) to its name
     *
     * @param  o  The object to be converted
     *
     * @return    The name of the object.
     */
    public String fromMetaLevelObject(Object o) {
        if (o == null)
            return "";
        else if (o instanceof String) {
            return (String) o;
        } else {
            // Any type other than String must be a StorableObject, or a ClassCastException is
            // thrown.
            return ((StorableObject) o).getName();
        }
    }
}
