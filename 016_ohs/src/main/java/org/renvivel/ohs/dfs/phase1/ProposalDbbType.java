package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * This class can be used for reading and storing Phase 1 proposal types to
 * a database.
 * It returns a string after reading from the database and integer 
 * types to be stored in the database.
 */
public class ProposalDbbType implements DbbDataType{

    
    // ============================================================
    //                            CONSTANTS
    // ============================================================
    
	private static final long serialVersionUID = 906641704002856525L;
    /**
     * The stored field length is the length of this placeholder, 8 characters.
     */
    private static final String DEFAULT_ = "--------";

   
    
    // ============================================================
    //                            METHODS
    // ============================================================
  
    /**
     * The length of the field in the database.
     * @return the length of the field in the database.
     */
    public int getDataTypeLength() {
        return DEFAULT_.length();
    }

    /**
     * The class of the data object returned or set to the field.
     * @return the class of the data object returned or set to the field.
     */
    public Class<String> getDataType() {
        return String.class;
    }

    /**
     * The class of the data stored in the database field.
     * @return the class of the data stored in the database field.
     */
    public Class<Integer> getDatabaseType() {
        return Integer.class;
    }

    /**
     * Translates the proposal type code stored in the database field into
     * the proposal type name.
     * @param value the proposal type code retrieved from the database.
     * @return the proposal type name.
     */
    public String fromDatabaseData(Object value) {
        // The cast assumes the database value is an Integer; any other type throws
        // ClassCastException.
        return org.renvivel.ohs.domain.phase1.ProposalType.getName((Integer) value);
    }

    /**
     * Translates the proposal type name into a database code.
     * @param value the proposal type name.
     * @return the code corresponding to the proposal type name.
     */
    public Object toDatabaseData(String value) {
        int val = convertTypeFromStringToInt(value);
        return new Integer(val);
    }

    public static int convertTypeFromStringToInt(String value) {
        // -1 when the value is null or not a known proposal type
        int val = -1;
        if (value != null) {
            // Surrounding spaces are trimmed first, so " X " and "X" give the same code.
            value = value.trim();
        	org.renvivel.ohs.domain.phase1.ProposalType type = org.renvivel.ohs.domain.phase1.ProposalType.valueOf(value);
        	if (type != null) {
        		val = type.toInt();
        	}
        }
        return val;
    }
    

}
