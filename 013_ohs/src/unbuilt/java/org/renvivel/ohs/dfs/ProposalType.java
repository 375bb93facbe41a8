/*
 * Converts proposal type names to and from the Integer codes kept in the database, for the
 * DbbDataType contract. A code is the name's index in PROPOSAL_TYPES. Unknown names and
 * out-of-range codes both fall back to NORMAL, which is code 0. The Class objects it reports are
 * looked up once and cached in static fields.
 */
package org.renvivel.ohs.dfs;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

public class ProposalType implements DbbDataType {
    
    public static final Integer LARGE_INT = new Integer(4);
    public static final Integer TOO_INT = new Integer(3);
    public static final Integer DDT_INT = new Integer(2);
    public static final Integer GTO_INT = new Integer(1);
    public static final Integer NORMAL_INT = new Integer(0);
    
    public static final String NORMAL = "NORMAL";
    public static final String GTO= "GTO";
    public static final String TOO = "TOO";
    public static final String LARGE = "LARGE";
    public static final String DDT = "DDT";

    /**
     * Position equals code: NORMAL 0, GTO 1, DDT 2, TOO 3, LARGE 4. Both conversions use the
     * index, so reordering this array changes what stored codes mean.
     */
    public static final String[] PROPOSAL_TYPES = new String[]{NORMAL,GTO,DDT,TOO,LARGE};

    public static final Integer[] PROPOSAL_VALUES = new  Integer[]{NORMAL_INT,GTO_INT,DDT_INT,TOO_INT,LARGE_INT};

    //NB: DDT is excluded
    public static final String[] PROPOSAL_TYPES_PANELTOOL = new String[]{NORMAL,GTO,TOO,LARGE};

    //NB: DDT_INT is excluded
    public static final Integer[] PROPOSAL_VALUES_PANELTOOL = new  Integer[]{NORMAL_INT,GTO_INT,TOO_INT,LARGE_INT};

    
    /**
     * Only its length matters: it sets the data type length to 8.
     */
    private static final String DEFAULT_ = "--------";
    
    
    /** Creates a new instance of ProposalType */
    public ProposalType() {
    }
    
    /**
     * Returns 8, the length of DEFAULT_.
     */
    public int getDataTypeLength() {
        return DEFAULT_.length();
    }
    
    /**class variable */   
    static java.lang.Class stringClass;   
    
    /**
     * Looked up on first call and kept in stringClass afterwards.
     */
    public java.lang.Class getDataType() {
        return stringClass == null
             ? stringClass= loadClass("java.lang.String")
             : stringClass;
    }
    
    /**class variable */   
    static java.lang.Class integerClass;   
    
    public java.lang.Class getDatabaseType() {
        return integerClass == null
             ? integerClass= loadClass("java.lang.Integer")
             : integerClass;
    }
    
    public String fromDatabaseData(Object value) {
        // Expects a non-null Integer; any other value fails on the cast or the unboxing.
        Integer valueInt = (Integer)value;
        int val = valueInt.intValue();
        // Codes 1 to 4 map by index, e.g. 3 gives "TOO". Code 0 and anything outside the range,
        // such as 7 or -1, reach the fallback and give "NORMAL".
        if(val>0 && val<PROPOSAL_TYPES.length) {
            return PROPOSAL_TYPES[val];
        }
        //if not in the range, then NORMAL is assumed
        return PROPOSAL_TYPES[0];
    }
    
    /** converts the type name into its database index */
    public Object toDatabaseData(String value) {
        int val = convertTypeFromStringToInt(value);
        return new Integer(val);
    }

    public static int convertTypeFromStringToInt(String value) {
        int val=0;
        if(value!=null) {
            // Spaces around the name are ignored, but the match is case-sensitive: " TOO " gives
            // 3, "too" finds no match and gives 0. A null value also gives 0.
            value=value.trim();
            for(int i=0; i < PROPOSAL_TYPES.length; i++) {
                if(PROPOSAL_TYPES[i].equals(value)){
                    val=i;
                    break;
                }
            }
        }
        return val;
    }    

    /**
     * Turns a checked ClassNotFoundException into a NoClassDefFoundError, so the static getters
     * need no throws clause.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        java.lang.Class result;
        try {
            result = java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
        return result;
    }
    
}
