/*
 * Static helpers that build plain-text parameter-file sections as strings. The order headers, the
 * OB description header, the observation block body and the mask template are each built by a
 * separate method. Each returns a fresh string, so the methods need no call order and share no
 * mutable state, except the public orderList table.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.utilities.TextUtils;

public class ReportHeaders {
	/**
	 * Maps each order-type constant, boxed as an Integer, to a file extension; the static block
	 * fills it once at class load, and lookups with a new Integer match by value, e.g. type 1
	 * gives .mio.
	 */
	public static Hashtable orderList = new Hashtable();
	private static final int MASK_MANUFACTURING_ORDER = 0;
	private static final int MASK_INSERTION_ORDER = 1;
	private static final int MASK_DELETION_ORDER = 2;

	static {
		orderList.put(new Integer(MASK_MANUFACTURING_ORDER),".mmr");
		orderList.put(new Integer(MASK_INSERTION_ORDER),".mio");  
		orderList.put(new Integer(MASK_DELETION_ORDER),".mdo"); 
	}

public static String  generateDiscardingOrderHeader() {
return (generateOrderHeader(MASK_DELETION_ORDER));
}	
public static String  generateInsertionOrderHeader() {
return (generateOrderHeader(MASK_INSERTION_ORDER));
}
public static String generateManufacturingOrderHeader() {
return (generateOrderHeader(MASK_MANUFACTURING_ORDER));
}
/**
 * The text does not depend on orderType: every order kind gets the same header, with ID and NAME
 * set to the literal BOB and every other field an empty quoted string.
 */
private static String generateOrderHeader(int orderType) {
    String fileext= (String)(orderList.get(new Integer(orderType))) ;
    SimpleDateFormat vltTimeformat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    String idname= "BOB";
 StringBuffer info= new StringBuffer(); 
 // Key and value are separated by tabs, each line ends with a semicolon and newline, and a blank
 // line closes the header.
 info.append("PAF.HDR.START;\n");
 info.append("PAF.TYPE\t\t\"OB Description\";\n");
 info.append("PAF.ID\t\t\"");info.append(idname);info.append("\";\n");
 info.append("PAF.NAME\t\t\"");info.append(idname);info.append("\";\n");
 info.append("PAF.DESC\t\t\"\";\n");  
 info.append("PAF.CRTE.NAME\t\"\";\n");
 info.append("PAF.CRTE.DAYTIM\t\"\";\n");  
 info.append("PAF.LCHG.NAME\t\"\";\n"); 
 info.append("PAF.LCHG.DAYTIM\t\"\";\n"); 
 info.append("PAF.CHCK.NAME\t\"\";\n"); 
 info.append("PAF.CHCK.DAYTIM\t\"\";\n"); 
 info.append("PAF.CHCK.CHECKSUM\t\"\";\n");
 info.append("PAF.HDR.END\t\t\"\";\n");
 info.append("\n");
 return (info.toString());
}
public  static String generateObdHeader() {
    // The version becomes the creator name, and the timestamp, taken once, fills both the creation
    // and last-change times.
    String ver=OHSApplication.getVersion();
    String date= TextUtils.currentISODateTime();
    StringBuffer info=new StringBuffer();
  info.append("PAF.HDR.START;                             # Marks start of header\n");
  info.append("PAF.TYPE           \"OB Description\"; # Type of param file\n");
  info.append("PAF.ID             \"");info.append("\"\n");
  info.append("PAF.NAME           \"");info.append("\"\n");
  info.append("PAF.DESC           \"");info.append("");info.append("\"\n");
  info.append("PAF.CRTE.NAME      \"");info.append(ver);info.append("\";  # Creator application");
  // From here each line opens with its own newline, because the previous append ends with a #
  // comment and no line break.
  info.append("\nPAF.CRTE.DAYTIM    \"");info.append(date);info.append("\";  \t# Creation date");
  info.append("\nPAF.LCHG.NAME      \"\";                   # Who did last change");
  info.append("\nPAF.LCHG.DAYTIM    \"");info.append(date);info.append("\";  \t# Time of last change");
  info.append("\nPAF.CHCK.NAME      \"\";                   # Applic checking file");
  info.append("\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check");
  info.append("\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum");
  info.append("\nPAF.HDR.END");
  info.append("\n");
  info.append("\n");
	return info.toString();
}
	/**
	 * OBS.ID is always 0 and the given name is placed verbatim between quotes; program, PI and
	 * observer get fixed placeholder values.
	 */
	public static String      getObdBody(String name) {
		    // OB data 
		    String param="";
		    param += "# Observation Block description follows" +"\n" ;
		    param += "\n"; 
		    Long obsId = new Long(0);
		    param += "\nOBS.ID\t\"" + obsId + "\"\t# Observation block Id";
		    param += "\nOBS.NAME\t\"" + name + "\"\t# Observation block Name";
		    param += "\nOBS.GRP\t      \"0\"\t\t# Unused"; 
		    param += "\nOBS.PROG.ID    \"" + "UNKOWN" + "\"";
		    param += "\nOBS.PI-COI.ID  \"" + "UNKOWN" + "\"";
		    param += "\nOBS.PI-COI.NAME  \"" + "UNKNOWN" + "\"";
		    param += "\nOBS.OBSERVER  \"" + "UNKNOWN" + "\"";
		    param += "\n";  
		     
		    return(param);
		}
	/**
	 * For maskId M1 this gives a comment line "# M1", TPL.ID and TPL.NAME both "M1", TPL.MODE
	 * "spectroscopy" and an empty TPL.SEQNO, one per line.
	 */
	public static String generateMaskTemplate(String maskId) {
	     StringBuffer body = new StringBuffer();
	    body.append( "# " + maskId); 
	    body.append("\n");
	    body.append( "TPL.ID      \"" + maskId + "\"");
	    body.append("\n");
	    body.append( "TPL.NAME    \"" + maskId + "\"");
	    body.append("\n");
	    body.append("TPL.MODE    \"spectroscopy\"");
	    body.append("\n");
	    body.append("TPL.SEQNO   \"\""); 
	    body.append("\n");
		return(body.toString());
	}
	
	
}
