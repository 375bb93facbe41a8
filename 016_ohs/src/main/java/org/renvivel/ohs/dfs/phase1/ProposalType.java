/*
 * Converts proposal types between the integer codes stored in the database and the type names used
 * by the application, through the DbbDataType conversion methods. PROPOSAL_TYPES is ordered so
 * that each name's index equals its code, and both fromDatabaseData and convertTypeFromStringToInt
 * rely on that. The Type enum and the *_INT constants carry the same codes. A code or name that
 * matches nothing falls back to NORMAL, code 0.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * A manager class for interfacing between the type in the database and the
 * application Data Type and vice versa.
 */
public class ProposalType implements DbbDataType {

	  private static final long serialVersionUID = 906641704002856525L;

	/**
	 * Declaration order differs from code order, so find a constant by its code through key rather
	 * than by ordinal().
	 */
	public static enum Type {

		LARGE(4), 
		TOO(3), 
		DDT(2),
		GTO(1), 
		NORMAL(0),
		SHORT(5),
		CALIBRATION(6),
		MONITORING(7);
		
		private int type;

		Type(int type) {
			this.type = type;
		}
		
		
		/**
		 * Searches the constants for the one whose code equals value, so 3 gives "TOO" and 8 gives
		 * null.
		 */
		public static String key(int value){
			
			Type values[] = Type.values();
			String result = null;
			
			for ( Type type : values){
				
				if ( type.getType() == value){
					result = type.name();
					break;
				}				
			}
			
			return result;
			
		}

		private int getType() {
			return this.type;
		}
	}

	
	 public static final Integer LARGE_INT = new Integer(4);
    public static final Integer TOO_INT = new Integer(3);
    public static final Integer DDT_INT = new Integer(2);
    public static final Integer GTO_INT = new Integer(1);
    public static final Integer NORMAL_INT = new Integer(0);
    public static final Integer SHORT_INT = new Integer(5);
    public static final Integer CALIBRATION_INT = new Integer(6);
    public static final Integer MONITORING_INT = new Integer(7);

    public static final String NORMAL = "NORMAL";
    public static final String SHORT = "SHORT";
    public static final String LARGE = "LARGE";
    public static final String CALIBRATION = "CALIBRATION";
    public static final String GTO = "GTO";
    public static final String TOO = "TOO";
    public static final String MONITORING = "MONITORING";
    public static final String DDT = "DDT";
  
    /**
     * The index must equal the code, from NORMAL at 0 to MONITORING at 7, and PROPOSAL_VALUES must
     * stay parallel to it. Reordering either array breaks both conversions.
     */
    public final static String[] PROPOSAL_TYPES = { 
             NORMAL, GTO, DDT, TOO,  LARGE,
             SHORT, CALIBRATION, MONITORING }; 
    public final static Integer[] PROPOSAL_VALUES = { NORMAL_INT,  GTO_INT,
             DDT_INT, TOO_INT, LARGE_INT, SHORT_INT, CALIBRATION_INT,
             MONITORING_INT };
    
    /**
     * These parallel arrays pair a name and a code at the same position and leave out DDT,
     * CALIBRATION and MONITORING. Here the position is not the code: position 2 holds TOO, whose
     * code is 3.
     */
    public final static String[] PROPOSAL_TYPES_PANELTOOL = { 
        NORMAL, GTO, TOO , LARGE, SHORT }; 
    public final static Integer[] PROPOSAL_VALUES_PANELTOOL = { NORMAL_INT,  GTO_INT,
         TOO_INT, LARGE_INT, SHORT_INT };

    private static final String DEFAULT_ = "--------";

	
	/**
	 * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
	 */
	public int getDataTypeLength() {
		// Reports a width of eight characters, the length of the placeholder string.
		return ProposalType.DEFAULT_.length();
	}

	/**
	 * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataType()
	 */
	public Class<String> getDataType() {
		return String.class;
	}

	/**
	 * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDatabaseType()
	 */
	public Class<Integer> getDatabaseType() {
		return Integer.class;
	}

	/**
	 * @see org.renvivel.ohs.core.dbb.client.DbbDataType#fromDatabaseData(java.lang.Object)
	 */
	public String fromDatabaseData(Object value) {

		Integer val = (Integer) value;
		int i = val.intValue();
		// Code 0 and any code outside 1 to 7 both fall back to index 0, so 4 gives "LARGE" while
		// -1 and 9 give "NORMAL".
		if (i > 0 && i < PROPOSAL_TYPES.length)
			return (PROPOSAL_TYPES[i]);
		else
			return (PROPOSAL_TYPES[0]);

	}

	/**
	 * @see org.renvivel.ohs.core.dbb.client.DbbDataType#toDatabaseData(java.lang.Object)
	 */
	public Object toDatabaseData(String value) {

		// A null or unknown name becomes code 0, so it is stored as NORMAL.
		int val = convertTypeFromStringToInt(value);
		return (new Integer(val));

	}
	
	  /*
    *  Convert the proposal type name to its index in PROPOSAL_TYPES.
    */
   public static int convertTypeFromStringToInt( String value ) {

      int val = 0;

      if ( value != null ) {
         value = value.trim();

         for ( int i = 0; i < PROPOSAL_TYPES.length; i++ ) {
            // The match is exact and case-sensitive after trimming: " LARGE " gives 4, but "large"
            // gives 0.
            if ( PROPOSAL_TYPES[i].equals( value ) ) {
               val = i;
               break;
            }
         }
      }

      return val;
   }
}
