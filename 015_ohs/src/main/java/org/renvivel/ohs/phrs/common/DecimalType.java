package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dbb.client.DbbDataType;

public class DecimalType implements DbbDataType{

    static final long CONVERT = 10;

// The system assigned class for numbers
    static Class floatClass;

    static Class integerClass;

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
        if (DecimalType.floatClass != null) {
            // then the class has been set in a prev call, get out early
            return floatClass;
        } else {
            // Cached in a static field after the first call, so later calls skip the class lookup.
            floatClass = DecimalType.classForName("java.lang.Float");
            return floatClass;
        }
    }

    /**
     * Returns the database type of this item
     */
    public Class getDatabaseType() {
    if (DecimalType.integerClass != null) {
            return integerClass;
        } else {
            integerClass = DecimalType.classForName("java.lang.Integer");
            return integerClass;
        }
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

    /**
     * Does as Class.forName but converts a ClassNotFoundException
     * into a NoClassDefFoundError
     */
    static Class classForName(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
