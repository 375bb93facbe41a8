package org.renvivel.ohs.phrs;

import org.renvivel.ohs.dbb.client.DbbDataType;

public class RankType implements DbbDataType {
    
    /**
     * Display width is 5 characters.
     */
    private static final String DEFAULT_ = "-----";
    public static final String NULL_VALUE = "";

    public int getDataTypeLength() {
	return DEFAULT_.length();
    }
	
    /*
	Return the base data type
	*/
    public Class getDataType() {
	return String.class;
    }

    /*
	Return the Class which is consider to be the Database type.
	*/
    public Class getDatabaseType() {
	return Integer.class;
    }

    /*
	Return the String representation of the data:
	 -Return NULL_VALUE if negative;
    */
    public String fromDatabaseData(java.lang.Object o) {
	
	
	Integer i = (Integer)o;
	// Negative ranks display as the empty NULL_VALUE, e.g. -1 gives "" and 12 gives "12".
	if (i.intValue() < 0) {
	    return NULL_VALUE;
	} else {
	    return i.toString();
	}
		
    }
    
    //Return the Integer representation of the data
    public java.lang.Object toDatabaseData(String s) {
	
	    // Non-numeric text throws NumberFormatException; null also throws.
	    return new Integer(s);
    }
}
