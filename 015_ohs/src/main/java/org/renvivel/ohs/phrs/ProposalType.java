package org.renvivel.ohs.phrs;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * A DbbDataType for the proposal type.
 * This type is a String, stored in the database as an Integer.
 */

public class ProposalType implements DbbDataType {

    private static final String DEFAULT_ = "----";

    public static final String PROPOSAL_TYPES[] = {" - ", "GTO", "DDT", "TOO"};
    public static final Integer PROPOSAL_VALUES[] = {new Integer(0),
						     new Integer(1),
						     new Integer(2),
						     new Integer(3)};

    public int getDataTypeLength() {
	// Display width is the length of "----", that is 4.
	return DEFAULT_.length();
    }

    public Class getDataType() {
	return String.class;
    }

    public Class getDatabaseType() {
	return Integer.class;
    }


    //	Return the String representation of the data:
    //	 -Exc. if null;
    //	 -the default type if not within legal boundaries;
   
    public String fromDatabaseData(java.lang.Object o) {
	
	
	// A null argument throws NullPointerException; a non-Integer throws ClassCastException.
	int i = ((Integer)o).intValue();

	// Index 0 and anything out of 1..3 both display as the first entry; e.g. 2 gives "DDT", 7
	// gives " - ".
	if (i <=0 || i >= PROPOSAL_TYPES.length) {
	    return PROPOSAL_TYPES[0];
	} else {
	    return PROPOSAL_TYPES[i];
	}
		
    }
    
    //Return the Integer representation of the data
    public java.lang.Object toDatabaseData(String s) {
	
	int pt = 0;

	// Search for the type
	if (s != null) {

	    // Input is trimmed, so " - " itself never matches and ends as 0 through the default; null
	    // or unknown text also gives 0.
	    s = s.trim();
	    
	    for (int i = 0; i< PROPOSAL_TYPES.length; ++i) {
		if (PROPOSAL_TYPES[i].equals(s)) {
		    pt = i;
		    break;
		}
	    }
	}
	return new Integer(pt);
    }
}
