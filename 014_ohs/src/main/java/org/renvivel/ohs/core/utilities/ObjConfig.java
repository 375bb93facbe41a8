/*
 * Holds a class together with arrays of column names, property names and editable property names,
 * as plain public fields.
 */
package org.renvivel.ohs.core.utilities;

public class ObjConfig {

    public Class<?> key;
    public String columnNames[];
    public String propertyNames[];
    public String editableProperties[];

    /**
     * Keeps the caller's arrays themselves rather than copies, so later changes to those arrays
     * show here.
     */
    public ObjConfig(Class<?> cls, String names[], String propnames[], String editable[]) {
        key = cls;
        columnNames = names;
        propertyNames = propnames;
        editableProperties = editable;
    }
}
