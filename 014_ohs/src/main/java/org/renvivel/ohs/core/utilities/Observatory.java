/*
 * Maps between observatory names and one-letter codes.
 */
package org.renvivel.ohs.core.utilities;

public class Observatory {
	
	public static final String PARANAL = "Paranal";
	public static final String LASILLA = "La Silla";
	public static final String ALMA = "Alma";
	
	public static final String PARANAL_CODE = "P";
	public static final String LASILLA_CODE = "L";
	public static final String ALMA_CODE = "A";
	
	/**
	 * ALMA and its code are left out of both arrays and both lookups, so Alma and A map to null.
	 */
	public static final String OBSERVATORY_NAMES[] = {PARANAL,LASILLA};
	
	public static final String OBSERVATORY_CODES[] = {PARANAL_CODE,LASILLA_CODE};
	
	public static String getObsName(String code) {
		String ret = null;
		if ( PARANAL_CODE.equals(code)) {
			ret = PARANAL;
		}
		else
			if (LASILLA_CODE.equals(code)) {
				ret = LASILLA;
			}
		return ret;
	}
	
	public static String getObsCode(String name) {
		String ret = null;
		if ( PARANAL.equals(name)) {
			ret = PARANAL_CODE;
		}
		else
			if (LASILLA.equals(name)) {
				ret = LASILLA_CODE;
			}
		return ret;
	}
		
	public static Character getObsCodeChar(String name) {
		// Throws NullPointerException for any name getObsCode does not know, for example Alma; La
		// Silla gives L.
		return getObsCode(name).charAt(0);
	}
	
	
}
