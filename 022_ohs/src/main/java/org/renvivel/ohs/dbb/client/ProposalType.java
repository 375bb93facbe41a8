package org.renvivel.ohs.dbb.client;

/**
 * Convert between Proposal types and their corresponding integer
 * value in the database.
 * 
 * <PRE>1=GTO, 2=DDT, 3=TOO</PRE>
 */
public class ProposalType implements DbbDataType {
	
	
	/**
	 * Index is the database value; index 0 is the empty "no entry" slot, so the three types sit at
	 * 1 to 3.
	 */
	static final String[] PROPOSAL_TYPES = {"", "GTO", "DDT", "TOO"};

	private static final String DEFAULT_ = "----";

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#getDataTypeLength()
	 */
	public int getDataTypeLength() {
		return DEFAULT_.length();
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#getDataType()
	 */
	public Class getDataType() {
		return String.class;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#getDatabaseType()
	 */
	public Class getDatabaseType() {
		return Integer.class;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#fromDatabaseData(java.lang.Object)
	 */
	public String fromDatabaseData(Object data) {
		int no = ((Integer) data).intValue();
		String str;
		// Zero, negative or too-large codes all map to the empty string rather than throwing.
		if (( no > 0 ) && (no < PROPOSAL_TYPES.length)) {
			str = PROPOSAL_TYPES[no];
		} else {
			str = "";
		}
		return str;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#toDatabaseData(java.lang.String)
	 */
	public Object toDatabaseData(String str) {
		// An unknown or null string yields 0; equals(null) is false, so null never matches the
		// empty slot.
		int no = 0;  // represents "no entry"
		for (int i=0; i < PROPOSAL_TYPES.length; i++)
			if ( PROPOSAL_TYPES[i].equals(str) ) {
				no = i;
				break;
			}
		return new Integer(no);
	}

}
