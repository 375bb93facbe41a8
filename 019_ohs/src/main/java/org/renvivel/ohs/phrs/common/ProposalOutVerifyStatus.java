package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

public class ProposalOutVerifyStatus implements DbbDataType {
	public static final int GENERATING_PDF_INT = 1;
	public static final int PDF_GENERATED_INT = 2;
		
	public static final String GENERATING_PDF = "generatingPdf";	
	public static final String PDF_GENERATED = "pdfGenerated";
 
	/**
	 * Entries line up by index with summary_array_string, so both arrays must change together.
	 */
	public static final Integer[] summary_array_int = new Integer[] {
			new Integer(GENERATING_PDF_INT),new Integer(PDF_GENERATED_INT)
	};
	public static final String[] summary_array_string = new String[] {
		GENERATING_PDF,PDF_GENERATED
    };
    final static long CONVERT = 10;	
    private static final String DEFAULT_ = "           ";
    
	/** Java type of corresponding attribute */
	public Class getDataType() {
		return String.class;
	}

	/** Data type of database that stores this dbbDataType */
	public Class getDatabaseType() {
		return Integer.class;
	}

	/** Returns length required to store string data in database */
	  public int getDataTypeLength()
	  {
	    // Eleven, the length of DEFAULT_.
	    return DEFAULT_.length();
	  }	
	
	/** Converts database data into application data */
	public String fromDatabaseData(Object databaseData) {
		// The database value must be an Integer; null or any other type throws here.
		int intStatus = ((Integer) databaseData).intValue();
		String stringStatus = " ";
		stringStatus = convertIntStatusToString(intStatus);
		return stringStatus;
	}

	/** Maps a status code to its name; unknown codes map to GENERATING_PDF */
	public static String convertIntStatusToString(int intStatus) {
		String stringStatus = "";
		switch (intStatus) {
		case GENERATING_PDF_INT:
			stringStatus = GENERATING_PDF;
		    break;
		case PDF_GENERATED_INT:
			stringStatus = PDF_GENERATED;
		    break;
		// Any code other than 1 or 2, including -1, reads as GENERATING_PDF, so the mapping is not
		// a round trip for unknown values.
		default:
			stringStatus = GENERATING_PDF;
		}
		return stringStatus;
	}
	
	/** Converts application data into database data */
	public Object toDatabaseData(String appData) {
		// Unknown names are stored as -1 and a null name throws here; when read back, -1 falls to
		// the default case and becomes GENERATING_PDF.
		int intStatus = -1;
		if (appData.equals(GENERATING_PDF))
			intStatus = GENERATING_PDF_INT;
		else if (appData.equals(PDF_GENERATED))
			intStatus = PDF_GENERATED_INT;
		return new Integer(intStatus);
	}

}
