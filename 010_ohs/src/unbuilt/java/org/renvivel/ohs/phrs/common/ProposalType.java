/*
 * Converts proposal types between the integer codes 0 to 4 stored in a Dbb column and the names in
 * PROPOSAL_TYPES, whose array index is the code. Both directions fall back to NORMAL (code 0) on
 * input they do not recognise. PRINT_TYPES and PRINT_VALUES form a second parallel pair, with the
 * first entry mapped to -1.
 */
package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * The class implements the DbbDataType interface to
 * implement the convertion to and from the Dbb table.
 * The value stored in is in fact an Integer but its 
 * variables are txt
 */
public class ProposalType implements DbbDataType {

    public static final Integer LARGE_INT = new Integer( 4);
    public static final Integer TOO_INT = new Integer( 3);
    public static final Integer DDT_INT = new Integer( 2);
    public static final Integer GTO_INT = new Integer( 1);
    public static final Integer NORMAL_INT = new Integer( 0);
    public static final String NORMAL = "NORMAL";
    public static final String GTO = "GTO";
    public static final String[] PROPOSAL_TYPES = {"NORMAL", "GTO", "DDT", "TOO", "LARGE"};
    public static final Integer[] PROPOSAL_VALUES = {NORMAL_INT, GTO_INT, DDT_INT, TOO_INT, LARGE_INT};
    public static final String[] PRINT_TYPES = { "I", "N", "P"};
    public static final Integer[] PRINT_VALUES = { new Integer(-1), NORMAL_INT, GTO_INT};

    public int getDataTypeLength() {
        // Returns the length of the fixed eight-character DEFAULT_ constant, which covers the
        // longest name of six characters.
        return DEFAULT_.length();
    }

    public Class getDataType() {return stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass;}
    public Class getDatabaseType() { return integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass;     }

    /** 
     * converts from Database type **/
    public String fromDatabaseData(Object obj) {
        int integer = ((Integer)obj).intValue();
        String ret;
        // Codes outside 1 to length-1 read back as NORMAL, and 0 lands there too, which is also
        // NORMAL; for example 3 gives "TOO", while 7 or -2 give "NORMAL".
        if(integer > 0 && integer < PROPOSAL_TYPES.length ) { 
            ret = PROPOSAL_TYPES[ integer ];
        } else {
            ret = PROPOSAL_TYPES[0];
        }
        return ret;
    }

    /* converts to Database type */
    public Object toDatabaseData(String name) {
        int integer = 0;
        if( name != null) {
            // Trimming accepts padded input, so " DDT " stores 2, but matching stays
            // case-sensitive: "ddt", an unknown name or null all store 0.
            name = name.trim();
            for( int i=0; i < PROPOSAL_TYPES.length; i++) {

                if( PROPOSAL_TYPES[ i].equals( name)) {
                    integer = i;
                    break;
                }
            }

        }
        return new Integer(integer);
    }

    static Class loadClass( String className) {
        try {
            return Class.forName( className);
        } catch( ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage());
        }
    }

    static Class stringClass;
    static Class integerClass;

    private static final String DEFAULT_ = "--------";
}
