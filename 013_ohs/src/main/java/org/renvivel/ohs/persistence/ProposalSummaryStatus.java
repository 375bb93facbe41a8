package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * -Description:
 *   This class  provide a conversion between the data types of the business objects
 *   data type and the actual database data types
 *          used to convert between java types and database types
 *          
 */
public class ProposalSummaryStatus implements DbbDataType {

    /**
     * These FIGURE_ values are a separate numbering from the status codes below and are not used
     * by the conversions in this class.
     */
    public final static int FIGURE_EMPTY            = 0;
    public final static int FIGURE_RECEIVED         = 1;
    public final static int FIGURE_IN_PROCESS       = 2;
    public final static int FIGURE_SAVED            = 3;

    /**
     * Integer status codes as stored in the database. Each one pairs with exactly one status
     * string below. convertIntStatusToString and toDatabaseData must stay in agreement with these
     * values.
     */
    public final static int RECEIVED_INT             = 0;
    public final static int WRONG_PROPOSAL_INT       = 1; 
    public final static int VERIFIED_INT             = 2;
    public final static int SUBMITTED_INT            = 3;
    public final static int WRITER_PROCESS_INT       = 4;
    public final static int INSERT_DONE_INT          = 5;
    public final static int WRITER_ERROR_INT         = 6;
    public final static int RECEIVER_PROCESS_INT     = 7;
    
    public final static String RECEIVED            = "received";
    public final static String VERIFIED            = "verified";
    public final static String SUBMITTED           = "submitted";
    public final static String  WRONG_PROPOSAL     = "wrong";
    public final static String WRITER_PROCESS      = "process";
    public final static String  INSERT_DONE         = "done";
    public final static String WRITER_ERROR        = "error";
    public final static String RECEIVER_PROCESS    = "receiver";
            
    /**
     * Parallel to summary_array_string: index i in one array pairs with index i in the other. For
     * example, index 1 is WRONG_PROPOSAL_INT and "wrong". Reordering one array without the other
     * breaks the pairing.
     */
    public final static Integer[] summary_array_int =
    {new Integer(RECEIVED_INT), 
     new Integer(WRONG_PROPOSAL_INT),
     new Integer(VERIFIED_INT),
     new Integer(SUBMITTED_INT),
     new Integer(WRITER_PROCESS_INT),
     new Integer(INSERT_DONE_INT),
     new Integer(WRITER_ERROR_INT),
     new Integer(RECEIVER_PROCESS_INT)};

    public final static String[] summary_array_string =
        {RECEIVED,
         WRONG_PROPOSAL,
         VERIFIED,
         SUBMITTED,
         WRITER_PROCESS,
         INSERT_DONE,
         WRITER_ERROR,
         RECEIVER_PROCESS};
    static final long CONVERT = 10;
    
    /**
     * * returns the length of the string used to convert the data
     */
    public int getDataTypeLength() {
        // This is the length of the blank DEFAULT_ string, not of any status name.
        return DEFAULT_.length();
    } // getDataTypeLength

  

    // access methods
    /**
     * returns the data type compatible with the object
     *
     * @return  DataType Class
     */
    public Class getDataType() {
        return String.class;
    } // getDataType

    /**
     * returns the data type compatible with the DB driver
     *
     * @return  Database valid DataType Class
     */
    public Class getDatabaseType() {
        return Integer.class;
    }

    // process methods
    /**
     * Converts data in the DB to data compatible with the object
     * returned 
     *
     * @param value The value of the object in the database
     * @returns The value of the object complatible with the JDM
     */
    public String fromDatabaseData(Object value) { 
        // The value must be an Integer. A null value throws NullPointerException, and any other
        // type throws ClassCastException.
        int val = ((Integer)value).intValue();
        String ret = " ";
        ret = convertIntStatusToString(val);
        return ret;
    } // fromDatabaseData

    public static String convertIntStatusToString(int val)
    {

             String ret;
             switch (val)
                 {
                     case RECEIVED_INT: ret = RECEIVED; break;
                     case WRONG_PROPOSAL_INT: ret = WRONG_PROPOSAL; break;
                     case VERIFIED_INT: ret = VERIFIED; break;
                     case SUBMITTED_INT: ret = SUBMITTED; break;
                     case WRITER_PROCESS_INT: ret = WRITER_PROCESS; break;
                     case INSERT_DONE_INT: ret = INSERT_DONE; break;
                     case WRITER_ERROR_INT: ret = WRITER_ERROR; break;
                     case RECEIVER_PROCESS_INT: ret = RECEIVER_PROCESS; break;
                     // Any unknown code reads back as "error", so an out-of-range database value
                     // cannot be told apart from WRITER_ERROR_INT.
                     default: ret = WRITER_ERROR; 
                 }

             return ret;
    }
    /**
     * Converts data from the Object to data complatible with the database type
     * returned 
     *
     * @param value the status string of the object
     *
     * @returns The value of the object compatible with the database
     */
    public Object toDatabaseData(String value) {
        // A string that matches no status leaves -1, which is not a listed code, and
        // fromDatabaseData turns -1 back into "error". A null value throws NullPointerException.
        // The literal numbers here must match the _INT constants.
        int val = -1;
        if (value.equals(RECEIVED)) 
            val = 0;
        else if (value.equals(WRONG_PROPOSAL))
            val = 1;
        else if (value.equals(VERIFIED))
            val = 2;
        else if (value.equals(WRITER_PROCESS))
            val = 4;
        else if (value.equals(INSERT_DONE))
            val = 5;
        else if (value.equals(SUBMITTED))
            val = 3;
        else if (value.equals(RECEIVER_PROCESS))
            val = 7;
        else if (value.equals(WRITER_ERROR))
            val = 6;

        return new Integer(val);
    } 

    // ---------------------------------------------------------------------
    // private methods and data
    // ---------------------------------------------------------------------

    // Class defaults
    private static final String DEFAULT_              = "           "; 

}
