/*
 * Converts between display strings and database objects, reporting both types and display width.
 */
package org.renvivel.ohs.dbb.client;

public interface DbbDataType
{
    Object  toDatabaseData( String value ) ;
    String  fromDatabaseData( Object value ) ;
    Class   getDatabaseType() ;
    Class   getDataType() ;
    int     getDataTypeLength() ;
}
