/*
 * Abstract base for DbbDataType implementations: all its methods are abstract, so it only gives
 * subclasses one shared protected log4j category, stdlog_.
 */
package org.renvivel.ohs.dbb.client;

import org.apache.log4j.Category;

public abstract class AbstractDbbDataType implements DbbDataType{

    /**
     * A class for logging and debugging
     */
    protected static Category stdlog_ =
	Category.getInstance(AbstractDbbDataType.class);


    public abstract int getDataTypeLength();

    public abstract Class getDataType();

    public abstract Class getDatabaseType();

    /**
     * Subclasses turn a database object into its string form here, and toDatabaseData turns a
     * string back into a database object.
     */
    public abstract String fromDatabaseData(Object dbData);

    public abstract Object toDatabaseData(String data);
}
