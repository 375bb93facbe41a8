/*
 * Maps proposal processing statuses between the integer codes 0 to 7 stored in a Dbb column and
 * the text names the application uses. getDataType and getDatabaseType report String and Integer.
 * fromDatabaseData and toDatabaseData convert in each direction, and convertIntStatusToString is
 * also static for callers holding a raw code. Unknown codes read back as the error status, and
 * unknown names are stored as -1, which in turn reads back as error.
 */
package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * The class implements the DbbDataType interface to
 * implement the convertion to and from the Dbb table.
 * The value stored in is in fact an Integer but its 
 * variables are txt.
 */
public class ProposalSummaryStatus implements DbbDataType {

    /**
     * Each code is also its own index in summary_array_int and summary_array_string, so the two
     * arrays pair code and name position by position.
     */
    public static final int RECEIVED_INT = 0;
    public static final int WRONG_PROPOSAL_INT = 1;
    public static final int VERIFIED_INT = 2;
    public static final int SUBMITTED_INT = 3;
    public static final int WRITER_PROCESS_INT = 4;
    public static final int INSERT_DONE_INT = 5;
    public static final int WRITER_ERROR_INT = 6;
    public static final int RECEIVER_PROCESS_INT = 7;	
    /**
     * toDatabaseData matches names with exact, case-sensitive equals and no trimming, so stored
     * text must use these spellings unpadded.
     */
    public static final String RECEIVED = "received";
    public static final String WRONG_PROPOSAL = "wrong";
    public static final String VERIFIED = "verified";
    public static final String SUBMITTED = "submitted";
    public static final String WRITER_PROCESS = "process";
    public static final String INSERT_DONE = "done";  
    public static final String WRITER_ERROR = "error";
    public static final String RECEIVER_PROCESS = "receiver";

    public static final Integer[] summary_array_int = { 
        new Integer( RECEIVED_INT), 
        new Integer( WRONG_PROPOSAL_INT), 
        new Integer( VERIFIED_INT),
        new Integer( SUBMITTED_INT),
        new Integer( WRITER_PROCESS_INT),
        new Integer( INSERT_DONE_INT),
        new Integer( WRITER_ERROR_INT),
        new Integer( RECEIVER_PROCESS_INT)};

    public static final String[] summary_array_string = { 
        RECEIVED, WRONG_PROPOSAL, VERIFIED, 
        SUBMITTED, WRITER_PROCESS, 
        INSERT_DONE, WRITER_ERROR,
        RECEIVER_PROCESS};

    /**
     * Reports the length of the fixed DEFAULT_ constant rather than the length of any status name.
     */
    public int getDataTypeLength() {
        return DEFAULT_.length();
    }

    public Class getDataType() {
        // The String class is looked up on the first call and cached in stringClass; later calls
        // return the cached value.
        return stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass;
    }

    public Class getDatabaseType() { 
        return integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass;
    }

    /**converts from Database
     * type */
    public String fromDatabaseData(Object obj) {
        // The cast assumes the column yields an Integer; any other type throws ClassCastException
        // and null throws NullPointerException.
        int integer = ((Integer)obj).intValue();
        String ret = " ";
        return convertIntStatusToString( integer);

    }

    /**maps a status code to its text; unknown codes give the error status
     */
    public  static String convertIntStatusToString( int status) {

        String ret;
        switch( status) {

        case RECEIVED_INT :
            ret = RECEIVED;
            break;
        case WRONG_PROPOSAL_INT :
            ret = WRONG_PROPOSAL;
            break;
        case VERIFIED_INT :
            ret = VERIFIED;
            break;
        case WRITER_PROCESS_INT :
            ret = WRITER_PROCESS;
            break;
        case INSERT_DONE_INT :
            ret = INSERT_DONE;
            break;
        case SUBMITTED_INT :
            ret = SUBMITTED;
            break;
        case RECEIVER_PROCESS_INT :
            ret = RECEIVER_PROCESS;
            break;
        case WRITER_ERROR_INT :
            ret = WRITER_ERROR;
            break;
        // Any code outside 0 to 7 reads back as "error", for example 9, or the -1 that
        // toDatabaseData stores for unknown names.
        default :
            ret = WRITER_ERROR;
            break;
        }

        return ret;
    }

    /**converts to Database
     * type */
    public Object toDatabaseData(String name) {

        // Stays -1 when no name matches, so "Done" (wrong case) or " done" is stored as -1; a null
        // name throws NullPointerException at the first equals.
        int integer = -1;
        if( name.equals( RECEIVED)) { 
            integer = RECEIVED_INT; 
        } else if ( name.equals( WRONG_PROPOSAL)) {
            integer = WRONG_PROPOSAL_INT; 
        } else if ( name.equals( VERIFIED)) {
            integer = VERIFIED_INT; 
        } else if ( name.equals( WRITER_PROCESS)) {
            integer = WRITER_PROCESS_INT; 
        } else if ( name.equals( INSERT_DONE)) {
            integer = INSERT_DONE_INT; 
        } else if ( name.equals( SUBMITTED)) {
            integer = SUBMITTED_INT; 
        } else if ( name.equals( RECEIVER_PROCESS)) {
            integer = RECEIVER_PROCESS_INT; 
        } else if ( name.equals( WRITER_ERROR)) {
            integer = WRITER_ERROR_INT; 
        }

        return new Integer(integer);
    }

    static final long CONVERT = 10;
    private static final String DEFAULT_ = "           ";
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the getters need no
     * throws clause.
     */
    static Class loadClass( String className) {
        try {
            return Class.forName( className);
        } catch( ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage());
        }
    }

    static Class stringClass;
    static Class integerClass;
}
