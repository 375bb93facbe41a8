package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dbb.client.DbbDataType;

public class ProposalType implements DbbDataType{

    public static final String[] PROPOSAL_TYPES = { "NORMAL", "GTO", "DDT", "TOO" };
    /**
     * Each value is the index of the matching name in PROPOSAL_TYPES, so both arrays must keep the
     * same order and length.
     */
    public static final Integer[] PROPOSAL_VALUES = {new Integer(0),new Integer(1),new Integer(2),new Integer(3)};
    public static final Integer NORMAL_INT = PROPOSAL_VALUES[0];
    public static final Integer GTO_INT = PROPOSAL_VALUES[1];
    public static final Integer DDT_INT = PROPOSAL_VALUES[2];
    public static final Integer TOO_INT = PROPOSAL_VALUES[3];
    public static final Integer LARGE_INT = new Integer(4);
    public static final String[] PRINT_TYPES = { "I", "N", "P" };
    /**
     * Must line up with PRINT_TYPES and with the sign-based mapping used by PrintProposalType.
     */
    public static final Integer[] PRINT_VALUES = {new Integer(-1),new Integer(0),new Integer(1)};

    private static final String DEFAULT_ = "----";


   public ProposalType() {
   }

    /**
     * Indicates The maximum length for the data
     */
    public int getDataTypeLength() {
        // The length of "----", which is 4, shorter than the longest name "NORMAL".
        return ProposalType.DEFAULT_.length();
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
   int number = ((Integer) data).intValue();
   // The index is used directly into PROPOSAL_TYPES, so 2 gives "DDT"; zero, negative and
   // too-large values all give "NORMAL".
   if (number > 0 && number < PROPOSAL_TYPES.length)
       return PROPOSAL_TYPES[number];
   else
       return PROPOSAL_TYPES[0];
    }

    /**
     * Converts user data to database type for storage
     */
    public Object toDatabaseData(String data) {
  // Null or unknown text is stored as 0, the same as "NORMAL".
  int val = 0;
  if (data != null) {
      // Matching is exact and case-sensitive after trimming, so " GTO " gives 1 but "gto" gives 0.
      data = data.trim();
      for (int i=0;i<PROPOSAL_TYPES.length;i++) {
    if (PROPOSAL_TYPES[i].equals(data)) {
        val = i;
        break;
    }
      }
  }
        return new Integer(val);
    }
}
