package org.renvivel.ohs.dbb.client;

/**
 * Converts execution time database values into strings.
 */
public class ExecutionTime extends Coordinate {
    /**
     * Returns the database value (an Integer) as a string.
     */
    public String fromDatabaseData(Object dbData) {
	// dbData must be an Integer. Any other type throws ClassCastException, and null throws
	// NullPointerException.
	int i = ((Integer) dbData).intValue();
	return "" + i;
	
    }
}
