package org.renvivel.ohs.gui.obsblock;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * Converts between right ascension text in HH:MM:SS form and an int milliarcsecond value.
 */
public class RaAdaptor extends ObjAdaptor {
	private static final String DEF_ANGLE = "00:00:00.0000";

	public RaAdaptor() {
		super(int.class);
	}

	public RaAdaptor(Object obj, String fieldName) {
		super(int.class, obj, fieldName);
	}

	/**
	 * Parses an HH:MM:SS string into milliarcseconds.
	 */
	@Override
	public Object toMetaLevelObject(String value) {
		// No exception is caught here, unlike in fromMetaLevelObject, so a conversion failure
		// reaches the caller.
		int milliArcSecs = convertToMilliArcseconds(value);
		return new Integer(milliArcSecs);
	}

	/**
	 * The input can be null, so make sure you deal with default values.
	 */
	@Override
	public String fromMetaLevelObject(Object obj) {
		// Both a null value and a failed conversion give DEF_ANGLE, so the field is never left
		// blank.
		String objResult = DEF_ANGLE;

		if (obj != null) {
			int milliSeconds = ((Integer) obj).intValue();
			try {
				objResult = convertToHHMMSS(milliSeconds);
			} catch (Exception e) {
				// don't do anything, default message
			}
		}

		return objResult;
	}

	/**
	 * Convert the given HHMMSS value to milliarcseconds.
	 */
	protected int convertToMilliArcseconds(String hhmmss) {
		return Convert.HHMMSSToMilliarcsec(hhmmss);
	}

	/**
	 * Convert the given milliarcsec angle (ra) to HHMMSS.
	 */
	protected String convertToHHMMSS(int milliArcSec) {
		return Convert.milliarcsecToHHMMSS(milliArcSec);
	}
}
