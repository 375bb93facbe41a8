/*
 * Converts a PDF-generation status between its database integer code (0 to 3) and its string name,
 * as a DbbDataType whose application type is String and whose database type is Integer. The two
 * parallel arrays list codes and names in the same order, so index i of one matches index i of the
 * other.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

public class ProposalOutVerifyStatus implements DbbDataType {
	public static final int		NO_PDF_INT				= 0;
	public static final int		GENERATING_PDF_INT		= 1;
	public static final int		PDF_GENERATED_INT		= 2;
	public static final int		ERROR_PDF_INT			= 3;
	
	
	public static final String	GENERATING_PDF			= "generatingPdf";
	public static final String	PDF_GENERATED			= "pdfGenerated";
	public static final String	ERROR_PDF				= "pdfError";
	public static final String	NO_PDF					= "noPdf";

	public static final Integer[] summary_array_int = { 
		 new Integer(NO_PDF_INT), 
		 new Integer(GENERATING_PDF_INT), 
		 new Integer(PDF_GENERATED_INT), 
		 new Integer(ERROR_PDF_INT), 
		
	};
	
	public static final String[] summary_array_string = { NO_PDF, 	 
		GENERATING_PDF, 
		PDF_GENERATED, 
			
		ERROR_PDF };
	static final long CONVERT = 10;
	private static final String DEFAULT_ = "           ";

	/**
	 * 
	 * @return int
	 *  
	 */
	public int getDataTypeLength() {
		// The length comes from the blank default string, not from any status name.
		return DEFAULT_.length();
	}

	/**
	 * 
	 * @return Class
	 *  
	 */
	public Class getDataType() {
		// The class is loaded on the first call and cached in the static field for later calls.
		return (stringClass == null) ? stringClass = loadClass("java.lang.String")
				: stringClass;
	}

	/**
	 * 
	 * @return Class
	 *  
	 */
	public Class getDatabaseType() {
		return (integerClass == null) ? integerClass = loadClass("java.lang.Integer")
				: integerClass;
	}

	/**
	 * The value must be an Integer: another type throws ClassCastException, and null throws
	 * NullPointerException at intValue.
	 */
	public String fromDatabaseData(Object value) {
		int val = ((Integer) value).intValue();
		String ret = " ";

		ret = convertIntStatusToString(val);
		return ret;
	}

	public static String convertIntStatusToString(int val) {
		String ret = "";
		switch (val) {
		case NO_PDF_INT:
			ret = NO_PDF;
			break;
		case GENERATING_PDF_INT:
			ret = GENERATING_PDF;
			break;
		case PDF_GENERATED_INT:
			ret = PDF_GENERATED;
			break;
		case ERROR_PDF_INT:
			ret = ERROR_PDF;
			break;
		// Unknown codes, such as 7 or -1, map to the error name instead of failing.
		default:
			ret = ERROR_PDF;
			break;
		}
		
			
		return ret;
	}

	/**
	 * An unrecognised name gives -1, which convertIntStatusToString turns back into the error
	 * name; a null value throws NullPointerException.
	 */
	public Object toDatabaseData(String value) {
		int val = -1;
		if (value.equals(GENERATING_PDF)) {
			val = 1;
		} else if (value.equals(PDF_GENERATED)) {
			val = 2;
		} else if (value.equals(ERROR_PDF)) {
			val = 3;
		}else if (value.equals(NO_PDF)) {
				val = 0;
			}
		return (new Integer(val));
	}
	 
	static Class	integerClass, stringClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
