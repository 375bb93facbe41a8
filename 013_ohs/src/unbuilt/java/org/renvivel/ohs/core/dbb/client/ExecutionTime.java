package org.renvivel.ohs.core.dbb.client;

public class ExecutionTime extends Coordinate {

    public ExecutionTime() {
    }

    // Converts the integer time value to its string form.
    public String fromDatabaseData(Object obj) {
        // obj must be an Integer; any other type throws ClassCastException, and null throws
        // NullPointerException.
        int time = ((Integer) obj).intValue();
        String s = "" + time;
        return s;
    }

}
