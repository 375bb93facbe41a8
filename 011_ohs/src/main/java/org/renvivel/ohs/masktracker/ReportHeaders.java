/*
 * Builds plain-text blocks in a parameter-file layout of `KEY "value";` lines: three order
 * headers, an observation-block description header and body, and a mask template header. Every
 * method is static and builds a new string on each call. The only shared state is `orderList`,
 * which the static initializer fills with one extension per order-type code. Each public
 * order-header method passes its own code to `generateOrderHeader`, and that method writes the
 * same text for every code, so all three order headers come out identical.
 */
package org.renvivel.ohs.masktracker;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.utilities.TextUtils;

/** This class has a number of static methods that generate string representations
 *  of various order file headers.
 *
 */
public class ReportHeaders {

	/**
	 * hashtable mapping order types to extension
	 */
	public static Hashtable orderList = new Hashtable();
	
	/**
	 * Order-type codes; they also serve as keys in `orderList`, so they must stay distinct.
	 */
	private static final int MASK_MANUFACTURING_ORDER = 0;

	private static final int MASK_INSERTION_ORDER = 1;

	private static final int MASK_DELETION_ORDER = 2;

	
	static {
		// do the hashtable
		orderList.put(new Integer(MASK_MANUFACTURING_ORDER), ".mmr");
		orderList.put(new Integer(MASK_INSERTION_ORDER), ".mio");
		orderList.put(new Integer(MASK_DELETION_ORDER), ".mdo");
	}
	
	/**
	 * generate the header for the discarding order.
	 * @return
	 *
	 */
	public static String generateDiscardingOrderHeader() {
		// A discarding order uses the deletion code.
		return generateOrderHeader(MASK_DELETION_ORDER);
	}
	/**
	 * generate the insertion order header.
	 * @return
	 *
	 */
	public static String generateInsertionOrderHeader() {
		return generateOrderHeader(MASK_INSERTION_ORDER);
	}
	
	/**
	 * generate the manufacturing order header.
	 * @return
	 *
	 */
	public static String generateManufacturingOrderHeader() {
		return generateOrderHeader(MASK_MANUFACTURING_ORDER);
	}
	
	/**
	 * ID and NAME both get `queueName`, and every other field gets an empty quoted value. For
	 * example, the ID line comes out as `PAF.ID`, two tabs, `"BOB";` and a newline. The text ends
	 * with a blank line.
	 */
	private static String generateOrderHeader(int orderType) {
		String ext = (String) orderList.get(new Integer(orderType));
		SimpleDateFormat isoSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String queueName = "BOB";
		StringBuffer SB = new StringBuffer();
		SB.append("PAF.HDR.START;\n");
 		SB.append("PAF.TYPE\t\t\"OB Description\";\n");
		SB.append("PAF.ID\t\t\"");
		SB.append(queueName);
		SB.append("\";\n");
		SB.append("PAF.NAME\t\t\"");
		SB.append(queueName);
		SB.append("\";\n");
		SB.append("PAF.DESC\t\t\"");
		//...add whatever description is desired
 		SB.append("\";\n");
		SB.append("PAF.CRTE.NAME\t\"");
		//...add whatever description is desired
		SB.append("\";\n");
		SB.append("PAF.CRTE.DAYTIM\t\"");
		SB.append("\";\n");
		SB.append("PAF.LCHG.NAME\t\"");
		//to add
		SB.append("\";\n");
		SB.append("PAF.LCHG.DAYTIM\t\"");
		//to add
		SB.append("\";\n");
		SB.append("PAF.CHCK.NAME\t\"");
		//to add
		SB.append("\";\n");
		SB.append("PAF.CHCK.DAYTIM\t\"");
		//to add
		SB.append("\";\n");
		SB.append("PAF.CHCK.CHECKSUM\t\"");
		//to add
		SB.append("\";\n");
		// Unlike `generateObdHeader`, the end marker here carries an empty quoted value and a
		// semicolon.
		SB.append("PAF.HDR.END\t\t\"");
		//...add whatever description is desired
 		SB.append("\";\n");
 		SB.append("\n");
		return (SB.toString());
	}
	
	
	
	/**
	 * Each line after the first starts with `\n` rather than ending with one, so the two trailing
	 * newlines finish the last line and then leave one blank line.
	 */
	public static String generateObdHeader() {
	  
	  // The time is read once, so the creation and last-change timestamps are always the same.
	  String currDate = TextUtils.currentISODateTime();
	  
	  StringBuffer SB = new StringBuffer();
	  SB.append("PAF.HDR.START;                             # Marks start of header");
	  SB.append("\nPAF.TYPE           \"OB Description\";");
	  SB.append(" # Type of param file");
	  SB.append("\nPAF.ID             \"\"");
	  SB.append("\nPAF.NAME           \"\"");
	  SB.append("\nPAF.DESC           \"\"");
	  SB.append("\nPAF.CRTE.NAME      \"");
	  // The creator field holds the application's version string.
	  SB.append(OHSApplication.getVersion());
	  SB.append("\";  # Creator application");
	  SB.append("\nPAF.CRTE.DAYTIM    \"");
	  SB.append(currDate);
	  SB.append("\";  \t# Creation date");
	  SB.append("\nPAF.LCHG.NAME      \"\";                   # Who did last change");
	  SB.append("\nPAF.LCHG.DAYTIM    \"");	  
	  SB.append(currDate);
	  SB.append("\";  \t# Time of last change");	  
	  SB.append("\nPAF.CHCK.NAME      \"\";                   # Applic checking file");
	  SB.append("\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check");
	  SB.append("\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum");
	  SB.append("\nPAF.HDR.END");
	  SB.append("\n");
	  SB.append("\n");
	  
	  return SB.toString();
	  
	}


	/**
	 * OBS.ID and OBS.GRP are fixed at 0 and the program and PI fields hold placeholder text. For
	 * example, `obName` "A1" produces `OBS.NAME`, a tab, `"A1"`, a tab and the comment.
	 */
	public static String getObdBody(String obName) {
	  String s = "";
	  s += "# Observation Block description follows\n"; 
	  s += "\n";
	  s += "\nOBS.ID\t\"" + 0 + "\"\t# Observation block Id";
	  s += "\nOBS.NAME\t\"" + obName + "\"\t# Observation block Name";
	  s += "\nOBS.GRP\t      \"" + 0 + "\"\t\t# Unused";
	  s += "\nOBS.PROG.ID    \""+ "UNKOWN" + "\"";
	  s += "\nOBS.PI-COI.ID  \""+ "UNKOWN" + "\"";
	  s += "\nOBS.PI-COI.NAME  \""+ "UNKNOWN" + "\"";
	  s += "\nOBS.OBSERVER  \""+ "UNKNOWN" + "\"";
	  s += "\n";
	  return s;
	}      
  
  /**
   * Generates a template header file for the given mask object.
   * @param maskName
   * @return String
   */
    public static String generateMaskTemplate(String maskName) {
        StringBuffer SB = new StringBuffer();

		// The template opens with a comment line naming the mask, and both TPL.ID and TPL.NAME
		// repeat that name, while TPL.SEQNO stays empty.
		SB.append("# " + maskName);
		SB.append("\n");
		SB.append("TPL.ID      \"" + maskName + "\"");
		SB.append("\n");
		SB.append("TPL.NAME    \"" + maskName + "\"");
		SB.append("\n");
		SB.append("TPL.MODE    \"spectroscopy\"");
		SB.append("\n");
		SB.append("TPL.SEQNO   \"\"");
		SB.append("\n");

        return SB.toString();
    }

}
