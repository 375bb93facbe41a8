/*
 * Enumerates proposal types, each with an int code from 0 to 7. The static arrays are derived from
 * it, listing all types for general use and six for the panel tool. Helpers map int codes back to
 * types and names, and render the standard subset as comma-separated codes or names.
 */
package org.renvivel.ohs.domain.phase1;

import java.util.Arrays;
import java.util.List;

public enum ProposalType { 
   	NORMAL(0), GTO(1), DDT(2), TOO(3), LARGE(4), SHORT(5), CALIBRATION(6), MONITORING(7);
	private int type;

	ProposalType(int type) {
		this.type = type;
	}

	public int toInt() { 
		return type; 
	}


	public static final List<ProposalType> STANDARD_PROPOSALS = Arrays.asList(NORMAL, SHORT, GTO, TOO, MONITORING);

	/**
	 * The static block fills these in declaration order, so PROPOSAL_VALUES becomes 0 to 7 and
	 * PROPOSAL_TYPES the matching names. The panel-tool arrays leave out DDT and CALIBRATION.
	 */
	public static final String[] PROPOSAL_TYPES = new String[values().length];
	public static final Integer[] PROPOSAL_VALUES =new Integer[values().length];
	public static final String[] PROPOSAL_TYPES_PANELTOOL = new String[] {NORMAL.name(), GTO.name(), TOO.name(), LARGE.name(), SHORT.name(), MONITORING.name() };
	public static final Integer[] PROPOSAL_VALUES_PANELTOOL = new Integer[] { NORMAL.toInt(), GTO.toInt(), TOO.toInt(), LARGE.toInt(), SHORT.toInt(), MONITORING.toInt()};
	
	
	static {
		for (int i=0; i<values().length; i++) {
			PROPOSAL_VALUES[i]=values()[i].toInt();
			PROPOSAL_TYPES[i]=values()[i].name();
		}
	}


	
	
	public boolean isStandard() {
		return STANDARD_PROPOSALS.contains(this);
	}

	
	public boolean isLarge() {
		return this.equals(ProposalType.LARGE);
	}

	
	public static final int UNKNOWN_TYPE_VALUE = -1;
	public static String UNKNOWN_TYPE = "UNKNOWN TYPE";

	/**
	 * Searches the codes in order. An unmatched code such as 9 returns null, which getName turns
	 * into UNKNOWN_TYPE.
	 */
	public static ProposalType valueOf(int typeCode) {
		ProposalType proposalType = null;
		for (ProposalType nextType: ProposalType.values()) {
			if (nextType.toInt() == typeCode) {
				proposalType = nextType; break;
			}
		}
		return proposalType;
	}

	public static String getName(int typeCode) {
		ProposalType proposalType = ProposalType.valueOf(typeCode);
		String result = UNKNOWN_TYPE;
		if (proposalType!=null) result = proposalType.name();
		return result;
	}


    /**
     * Follows STANDARD_PROPOSALS order, not code order, giving "0,5,1,3,7". getStandardTypesStr
     * gives "NORMAL,SHORT,GTO,TOO,MONITORING".
     */
    public static String getStandardTypesInt() {
           StringBuffer s = new StringBuffer();
           for (int i=0; i<STANDARD_PROPOSALS.size(); i++) {
           	s.append(STANDARD_PROPOSALS.get(i).toInt());
               if (i<STANDARD_PROPOSALS.size()-1)
                   s.append(",");
           }

           return s.toString();
       }

	public static String getStandardTypesStr() {
		StringBuffer s = new StringBuffer();
		for (int i=0; i<STANDARD_PROPOSALS.size(); i++) {
			s.append(STANDARD_PROPOSALS.get(i).name());
			if (i<STANDARD_PROPOSALS.size()-1)
				s.append(",");
		}

		return s.toString();
	}




}
