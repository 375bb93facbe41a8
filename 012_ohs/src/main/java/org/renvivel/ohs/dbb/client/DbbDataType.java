package org.renvivel.ohs.dbb.client;

/**
 * Converts between a displayed string and its database value. getDataTypeLength gives the display
 * width.
 */
public interface DbbDataType {
    // data type length
    public int getDataTypeLength();
    // data types
    public Class getDataType();
    public Class getDatabaseType();
    // methods for converting between different types
    public String fromDatabaseData(Object o);
    public Object toDatabaseData(String from);
}
