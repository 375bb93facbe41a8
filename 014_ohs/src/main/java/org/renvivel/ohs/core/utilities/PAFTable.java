/*
 * Wraps a Paramfile built from PAF text and keeps that text beside it. checkCRC computes its
 * checksum over the raw text, while the other methods read keywords and values from the parsed
 * file. A load method must run first; until then paramFile is an empty Paramfile and pafData is
 * null.
 */
package org.renvivel.ohs.core.utilities;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

/**
 * Wrapper Class for Paramfile. Used to expose a paf file as a Table.
 * 
 */
public class PAFTable {

	private Paramfile paramFile = new Paramfile();

	private String pafData;
	
	private static org.apache.log4j.Logger stdlog = org.apache.log4j.Logger.getLogger(PAFTable.class);
	
    /**
     * Both fields change only after the Paramfile constructor returns, so on a parse failure the
     * previous contents stay and false is returned.
     */
    public boolean loadFromString(String pafData) {
        try {
            paramFile = new Paramfile(new StringReader(pafData), 100000);
            this.pafData = pafData;
            return true;

        } catch (Exception ex) {
            stdlog.error("Paramfile load from string error: " + ex.toString());
            return false;
        }
    }

    public boolean checkCRC(){
    	
    	String keywordChksum = "PAF.CHCK.CHECKSUM";
    	// The expected checksum comes from the parsed file and the actual one from the stored
    	// text. A keyword value that is not a decimal long makes the Long constructor throw
    	// NumberFormatException, and a null pafData makes the StringBuffer constructor throw
    	// NullPointerException.
    	String pafChksum = paramFile.getValue(keywordChksum);
		long readChkSum =  CRC32PAFFile.getChecksum(new StringBuffer(pafData));
		
    	if(readChkSum == new Long(pafChksum)){
    		return true;
    	}
    	
    	return false;
    }
    
    
	
	public StringSet getParameters() {
		Vector<String> rc = new Vector<String>();
		// getValues walks the same keyword array, so the i-th value belongs to the i-th parameter.
		String params[] = paramFile.getKeywords();
		
		for (int i = 0; i < params.length; i++)
			rc.addElement(params[i]);
		
		return new StringSet(rc);
	}
	
	
	public void loadNoExceptionMgmtFromString(String pafDataString) throws IOException, NotASCIIException {
    	// Unlike loadFromString, this lets errors propagate to the caller; pafData is set only
    	// after parsing succeeds.
    	paramFile = new ParamEphemerisfile(pafDataString, 100000);
		pafData = pafDataString;
		
	} 

	
	/**
	 * @return the values of all keywords, in keyword order.
	 */
	public StringSet getValues() {
		Vector<String> rc = new Vector<String>();
		String params[] = paramFile.getKeywords();
		
		for (int i = 0; i < params.length; i++)
			rc.addElement(paramFile.getValue(params[i]));

		return new StringSet(rc);
	}
	
	
	public StringSet getValuesForParam(String parameter) {
		Vector<String> rc = new Vector<String>();
		List<String> values = paramFile.getValues(parameter);
		for (String paramValue : values) {
			paramValue = fixTclIntBugValue(paramValue);
			rc.addElement(paramValue);
		}
			
		return new StringSet(rc);
	}

	// integers with a leading zero get a decimal part appended
	private String fixTclIntBugValue(String string) {
		if (string != null && isInteger(string)) {
			// For example, 007 becomes 007.0, -05 becomes -05.0 and 0 becomes 0.0, while 12 and
			// 1.5 are left as they are.
			if ((string.startsWith("0") || string.startsWith("-0"))) {
				string = string + ".0";
			}
		}
		return string;
	}
	
	public int getParameterCount() {
		int rc = 0;
		rc = paramFile.getKeywords().length;
		return rc;
	}


	public static boolean isInteger(String s) {
		return isInteger(s,10);
	}

	/**
	 * Accepts one optional leading minus, followed only by characters that Character.digit accepts
	 * for the radix. Empty text and a lone minus give false, and null throws NullPointerException.
	 * There is no length limit, so digit strings too long for an int still pass.
	 */
	public static boolean isInteger(String s, int radix) {
		if(s.isEmpty()) return false;
		for(int i = 0; i < s.length(); i++) {
			if(i == 0 && s.charAt(i) == '-') {
				if(s.length() == 1) return false;
				else continue;
			}
			if(Character.digit(s.charAt(i),radix) < 0) return false;
		}
		return true;
	}

	public void addParameter(String param, String val) {
		throw new RuntimeException("PAFTable.addParameter() not supported");
		
	}
}
