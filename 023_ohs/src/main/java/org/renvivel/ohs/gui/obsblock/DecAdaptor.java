package org.renvivel.ohs.gui.obsblock;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.docviewdatatrans.DegreeAdaptor;

/**
 * Adapter to convert between the meta-level object <t>Integer</t> which is stored
 * in milliarcseconds and the DD:MM:SS string representation of Dec that is
 * displayed on the panels of the GUI
 */

public class DecAdaptor extends ObjAdaptor {

	/**
	 * This logger is registered under the DegreeAdaptor class name, not this class, so its
	 * messages appear under that category.
	 */
	static Logger stdlog_ = Logger.getLogger(DegreeAdaptor.class);

	public DecAdaptor() {

		super (int.class);

	}

	public DecAdaptor(Object obj, String fieldName) {

		super(int.class, obj, fieldName);

	}


	/**
	 * Returns a plain Object, not an Integer, when parsing throws IllegalArgumentException, so
	 * callers must check the type before using the result. Other exceptions pass through to the
	 * caller.
	 */
	public Object toMetaLevelObject(String value) {

		int converted_value;
		try {
			converted_value = convertToMilliarcseconds(value);
		} catch (java.lang.IllegalArgumentException e) {
			return new Object () ;
		}

		return new Integer(converted_value);

	}

	public String fromMetaLevelObject(Object obj) {

		try {

			// Null and any conversion failure, such as an object that is not an Integer, both
			// display as zero degrees instead of throwing.
			if (obj == null) return "00:00:00.0000" ;

			int value = ((Integer) obj).intValue();

			return convertToDDMMSS(value);

		} catch (Exception e) {
			stdlog_.error("Conversion error ", e);
		}
		return "00:00:00.0000" ;
	}


	protected int convertToMilliarcseconds(String value) {

		return Convert.DDMMSSToMilliarcsec (value ) ;

	}

	protected String convertToDDMMSS(int value) {

		return Convert.milliarcsecToDDMMSS ( value ) ;
	}
}
