/*
 * Holds a class together with arrays of column names, property names and editable property names.
 * The constructor stores the given arrays without checks and takes column names before property
 * names.
 */
package org.renvivel.ohs.utilities;

public class ObjConfig  {
    
    public Class key; 
    public String[] propertyNames; 
    public String[] columnNames; 
    public String[] editableProperties;
    
    
    public ObjConfig(Class key, 
                     String[] columnNames,
                     String[] propertyNames, 
                     String[] editableProperties) {
        
        this.key = key;
        this.columnNames = columnNames; 
        this.propertyNames = propertyNames; 
        this.editableProperties = editableProperties; 
        
    }
    
}
