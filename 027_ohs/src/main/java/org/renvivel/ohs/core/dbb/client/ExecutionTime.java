package org.renvivel.ohs.core.dbb.client;

/**
 * A Utility class for converting from a database representation of
 * the database value. ExecutionTime stores a seconds interval in the
 * database and displays the number of seconds to the user.
 *
 */

public class ExecutionTime extends Coordinate {

    public ExecutionTime() {

    }

    /**
     * obj must be an Integer count of seconds, otherwise the cast throws; 90 becomes "90"
     * unchanged.
     */
    public String fromDatabaseData(Object obj) {

        String s ;

	int asSeconds = ((Integer)obj).intValue() ;

        s = "" + asSeconds ;

	return s ;

    }



}
