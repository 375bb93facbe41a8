/*
 * Abstract base for DbbDataType implementations that adds only a shared Log4j logger for
 * subclasses; every conversion and type method stays abstract.
 */
package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;

public abstract class AbstractDbbDataType implements DbbDataType 
{
    /** Log4j Logger instance */
    protected static Logger stdlog_ =
        Logger.getLogger( AbstractDbbDataType.class );


    public abstract int getDataTypeLength();
    
    public abstract Class getDataType();
    
    public abstract Class getDatabaseType();
    
    public abstract String fromDatabaseData(Object obj);
    
    public abstract Object toDatabaseData(String str);
    
} // end AbstractDbbDataType
