package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dbb.client.DbbDataType;

public class PrintProposalType implements DbbDataType{

    static final long CONVERT = 10;

    /** The database value of a printed proposal ("P"). */
    public static final int PRINTED_INT = 1;

    private static final String DEFAULT_ = " ";


    public PrintProposalType(){
    }

    /**
     * Indicates The maximum length for the data
     */
    public int getDataTypeLength() {
        // The length of the single-space placeholder, which is 1.
        return PrintProposalType.DEFAULT_.length();
    }

    /**
     * Returns the data type of this item
     */
    public Class getDataType() {
        return String.class;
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
        // The data must be an Integer, otherwise the cast or unboxing throws.
        Integer number = (Integer) data;
   String retval = " ";
        if (number.intValue() < 0) {
            // Only the sign matters: every negative value maps to "I", zero to "N", every positive
            // value to "P".
            retval = "I";
        } else if (number.intValue() == 0) {
            retval = "N";
        } else if (number.intValue() > 0) {
            retval = "P";
        }
        return retval;
    }

    /**
     * Converts user data to database type for storage
     */
    public Object toDatabaseData(String data) {

  // Any text other than "I", "N" or "P" (including lower case) falls through to -1, so it is
  // stored as "I"; null data throws a NullPointerException.
  int print = -1;
  if (data.equals("I")) {
      print = -1;
  } else if (data.equals("N")) {
      print = 0;
  } else if (data.equals("P")) {
      print = 1;
  }
        // Paired with fromDatabaseData, "I", "N" and "P" round-trip as -1, 0 and 1.
        return new Integer(print);

    }
}
