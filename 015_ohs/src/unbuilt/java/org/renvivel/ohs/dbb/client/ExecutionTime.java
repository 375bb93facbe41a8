package org.renvivel.ohs.dbb.client;

/**
  * Shows execution time database values as plain integers.
  */
public class ExecutionTime extends Coordinate {
    /**
     * The database value must be an Integer; anything else throws ClassCastException.
     */
    public String fromDatabaseData(Object dbdata) {

		// Construct the string.

		String outstr = String.valueOf( ((Integer) dbdata).intValue() );
		return outstr;
    }
}
