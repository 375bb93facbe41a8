/*
 * Converts a PDF generation status between the integer code stored in the database and the string
 * name used in code, as a DbbDataType. fromDatabaseData casts the stored value to Integer and maps
 * it through convertIntStatusToString, and toDatabaseData matches a name back to its code.
 * summary_array_int and summary_array_string list codes and names in the same order, so index i of
 * one pairs with index i of the other, for example index 2 pairs 2 with "pdfGenerated".
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

public class ProposalOutVerifyStatus implements DbbDataType 

{
  public static final int NO_PDF_INT =0 ;
  public static final int GENERATING_PDF_INT = 1;
  public static final int PDF_GENERATED_INT = 2;
  public static final int ERROR_PDF_INT = 3 ; 
  
  public static final String GENERATING_PDF = "generatingPdf";
  public static final String PDF_GENERATED = "pdfGenerated";
  public static final String ERROR_PDF = "pdfError";
  public static final String NO_PDF = "noPdf";
  
  public static final Integer[] summary_array_int = 
  { new Integer(NO_PDF_INT),  
		  new Integer(GENERATING_PDF_INT)  , 
		  new Integer(PDF_GENERATED_INT) , 
		  new Integer(ERROR_PDF_INT) 
  };
  
  public static final String[] summary_array_string = 
  { 
	NO_PDF,GENERATING_PDF ,PDF_GENERATED,ERROR_PDF
  };





  // ------------------------------------- DbbDataType interface ---------------------------------------

  static final long CONVERT = 10L;

  /**
   * The DbbDataType default value. (<code>"           "</code> - 11 blanks)
   */
  private static final String DEFAULT_ = "           ";

  /**
   * Gets the DbbDataType length. (default length is 11)
   *
   * @return The user defined type length.
   */
  public int getDataTypeLength() { return DEFAULT_.length(); }

  /**
   * Values are handled as String in code and stored as Integer in the database.
   */
  public Class getDataType()     { return String.class; }


  public Class getDatabaseType() { return Integer.class;}


  public String fromDatabaseData(Object value)
  {
	
	// The cast is unchecked, so a null value throws NullPointerException and a non-Integer throws
	// ClassCastException before any mapping.
	int val = ((Integer)value).intValue();
	String ret = " ";
	ret = convertIntStatusToString(val);
	 return ret;
  }

  public static String convertIntStatusToString(int val) { 
	  String ret;
	  switch(val)
	  {
	  case NO_PDF_INT:ret = NO_PDF;break;
	  case GENERATING_PDF_INT:ret = GENERATING_PDF;break;
	  case PDF_GENERATED_INT:ret = PDF_GENERATED;break;
	  case ERROR_PDF_INT:ret = ERROR_PDF;break;
	  // Any code outside 0 to 3 reads back as ERROR_PDF, so 7 becomes "pdfError" and then converts
	  // back to 3, not 7.
	  default :ret = ERROR_PDF;
	  }
	  return ret;
  }
  
  public Object toDatabaseData(String value)
  {

	// A name matching none of the four constants, including a different case such as "NoPdf",
	// leaves -1, and -1 is returned; a null value throws at the first equals call.
	int val = -1;
	// note that String comparison is done using .equals
	if(value.equals(GENERATING_PDF))
		val = GENERATING_PDF_INT;
	else if(value.equals(PDF_GENERATED))
		val = PDF_GENERATED_INT;
	else if(value.equals(ERROR_PDF))
		val = ERROR_PDF_INT;
	else if(value.equals(NO_PDF))
		val = NO_PDF_INT;
	
	return new Integer(val);
	 
  }
  
  

}
