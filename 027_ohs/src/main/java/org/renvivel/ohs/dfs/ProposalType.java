package org.renvivel.ohs.dfs;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/*******************************************************************************
 * Data type mapping proposal type names to their database integers.
 */
public class ProposalType implements DbbDataType {

    private static final long serialVersionUID = 906641704002856525L;

    // These are used as temporary integers for the database.
    // POSSIBLE PROBLEM: There is a hard coded link the proposal public static final int and the
    // array offsets.
    // These values should be used in business logic instead of the following.
    public static final Integer LARGE_INT = new Integer(4);

    public static final Integer TOO_INT = new Integer(3);

    public static final Integer DDT_INT = new Integer(2);

    public static final Integer GTO_INT = new Integer(1);

    /**
     * The integers 0 to 4 equal the positions of NORMAL, GTO, DDT, TOO and LARGE in
     * PROPOSAL_TYPES; fromDatabaseData and convertTypeFromStringToInt depend on that. The panel
     * tool arrays omit DDT, so there an index is not the database value: TOO sits at 2 but stores
     * 3.
     */
    public static final Integer NORMAL_INT = new Integer(0);

    // These are used in the gui for the user.
    // POSSIBLE PROBLEM: The order of this list is important so that the user sees
    // them in the correct order in and these
    // MUST correctly relate to the above static final integers.
    public static final String NORMAL = "NORMAL";

    public static final String GTO = "GTO";

    public static final String TOO = "TOO";

    public static final String LARGE = "LARGE";

    public static final String DDT = "DDT";

    // Array of proposal types for the user.
    public static final String[] PROPOSAL_TYPES = { NORMAL, GTO, DDT, TOO, LARGE };

    // Array of proposal values for the database.
    public static final Integer[] PROPOSAL_VALUES = { NORMAL_INT, GTO_INT, DDT_INT, TOO_INT,
            LARGE_INT };

    // Array of proposal types for the panel tool user.
    public static final String[] PROPOSAL_TYPES_PANELTOOL = { NORMAL, GTO, TOO, LARGE };

    // Array of proposal values for the database as it is used by the panel tool.
    public static final Integer[] PROPOSAL_VALUES_PANELTOOL = { NORMAL_INT, GTO_INT, TOO_INT,
            LARGE_INT };

    private static final String DEFAULT_ = "--------";

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
     */
    @Override
    public int getDataTypeLength() {
        // Length of the placeholder "--------", i.e. 8.
        return DEFAULT_.length();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataType()
     */
    @Override
    public Class getDataType() {
        return String.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDatabaseType()
     */
    @Override
    public Class getDatabaseType() {
        return Integer.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#fromDatabaseData(java.lang.Object)
     */
    @Override
    public String fromDatabaseData(Object value) {
        Integer val = (Integer) value;
        int i = val.intValue();
        
        // Values 1 to 4 index straight into PROPOSAL_TYPES. 0, negatives and anything above 4 fall
        // back to NORMAL. A null value throws NullPointerException and a non-Integer throws
        // ClassCastException.
        if (i > 0 && i < PROPOSAL_TYPES.length) {
                return PROPOSAL_TYPES[i];
        }
        return PROPOSAL_TYPES[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#toDatabaseData(java.lang.String)
     */
    @Override
    public Object toDatabaseData(String value) {
        int val = convertTypeFromStringToInt( value );
        return new Integer(val);
    }
    
    /**
     * Convert the string representation of proposal type to an integer that is passed to the database.
     * @param value The type as a string the user sees it.
     * @return The type as an integer that is passed to the database.
     */
    public static int convertTypeFromStringToInt( String value ){
        int val = 0;

        if (value != null) {
            // Surrounding spaces are ignored but the match is case-sensitive: " GTO " gives 1,
            // "gto" gives 0.
            value = value.trim();
            for (int i = 0; i < PROPOSAL_TYPES.length; i++) {
                if(PROPOSAL_TYPES[i].equals(value)){
                    val = i;
                    break;
                }
            }
        }
        // Unknown or null input maps to 0, the NORMAL value, without any error.
        return val;    	
    }
}
