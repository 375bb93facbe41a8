package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dbb.client.DbbDataType;

public class DecimalType implements DbbDataType{

    static final long CONVERT = 10;

    private static final String DEFAULT_ = "-----";


    public DecimalType() {
    }

    /**
     * Indicates The maximum length for the data
     */
    public int getDataTypeLength() {
        // The length of the placeholder "-----", which is 5.
        return DecimalType.DEFAULT_.length();
    }

    /**
     * Returns the data type of this item
     */
    public Class getDataType() {
        return Float.class;
    }

    /**
     * Returns the database type of this item
     */
    public Class getDatabaseType() {
        return Integer.class;
    }

    /**
     * Converts data from the database to the data type required by the client
     */
    public String fromDatabaseData(Object data) {
        // The data must be an Integer: null throws a NullPointerException and any other type
        // throws a ClassCastException.
        Integer number = (Integer) data;
        if (number.intValue() < 0) {
            return "";
        } else {
            // Stored values are tenths, so 25 gives "2.5" and 0 gives "0.0"; any negative value
            // shows as an empty string.
            return Double.toString(number.doubleValue() / CONVERT);
        }
    }

    /**
     * Converts user data to database type for storage
     */
    public Object toDatabaseData(String data) {

        // Always returns 0.0 as a Float whatever the input, so user text is never stored through
        // this path.
        return new Float(0);

    }
}
