package org.renvivel.ohs.phase2.apps.masktracker;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.persistence.OHSApplication;

/**
 * Store and generate the file headers for the various mask order reports.
 * Also associates each order type with its file extension.
 */
public class ReportHeaders {
	/**
	 * Names of extensions of report
	 */
	public static Hashtable orderList = new Hashtable();

	/**
	 * Order type codes, used as keys into orderList.
	 */
	private static final int MASK_MANUFACTURING_ORDER = 0;
	private static final int MASK_INSERTION_ORDER = 1;
	private static final int MASK_DELETION_ORDER = 2;

	static {

	  // initialize the hashtable- this links the type of report to a filename extension
		orderList.put(new Integer(MASK_MANUFACTURING_ORDER), ".mmr");
		orderList.put(new Integer(MASK_INSERTION_ORDER), ".mio");
	 orderList.put(new Integer(MASK_DELETION_ORDER), ".mdo");
  }

  /**
   * Create a header for the mask discarding order report
   */
  public static String generateDiscardingOrderHeader(){

    // Discarding reports use the deletion code, which maps to ".mdo".
    return generateOrderHeader(MASK_DELETION_ORDER);
  }

    /**
   * Create a header for the mask insertion order report
   */
  public static String generateInsertionOrderHeader(){

    return generateOrderHeader(MASK_INSERTION_ORDER);
  }

    /**
   * Create a header for the mask manufacturing order report
   */
  public static String generateManufacturingOrderHeader(){

    return generateOrderHeader(MASK_MANUFACTURING_ORDER);
  }

  /**
   * Create a header for an order report
   */
  private static String generateOrderHeader(int order){

    String ext = (String)orderList.get(new Integer(order));
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    // The same fixed name fills both PAF.ID and PAF.NAME.
    String name = "BOB";

     StringBuffer paf = new StringBuffer();

     // Each line is a key, tabs and a quoted value, ended by ";\n". A blank line closes the
     // header.
     paf.append("PAF.HDR.START;\n");
     paf.append("PAF.TYPE\t\t\"OB Description\";\n");
     paf.append("PAF.ID\t\t\"").append(name).append("\";\n");
     paf.append("PAF.NAME\t\t\"").append(name).append("\";\n");
     paf.append("PAF.DESC\t\t\"\";\n");
     paf.append("PAF.CRTE.NAME\t\"\";\n");
     paf.append("PAF.CRTE.DAYTIM\t\"\";\n");
     paf.append("PAF.LCHG.NAME\t\"\";\n");
     paf.append("PAF.LCHG.DAYTIM\t\"\";\n");
     paf.append("PAF.CHCK.NAME\t\"\";\n");
     paf.append("PAF.CHCK.DAYTIM\t\"\";\n");
     paf.append("PAF.CHCK.CHECKSUM\t\"\";\n");
     paf.append("PAF.HDR.END\t\t\"\";\n");
     paf.append("\n");


	  return paf.toString();
	}



  public static String generateObdHeader() {

    // Read once, so the creation and last-change times are always identical.
    String dateTime = TextUtils.currentISODateTime();
  	String text =  "PAF.HDR.START;                             # Marks start of header\n"+
                   "PAF.TYPE           \"OB Description\"; # Type of param file\n"+
	               "PAF.ID             \"\"\n" +
	               "PAF.NAME           \"\"\n" +
	               "PAF.DESC           \"\"\n" +
	               "PAF.CRTE.NAME      \""+OHSApplication.getVersion()+"\";  # Creator application"+
	               "\nPAF.CRTE.DAYTIM    \""+dateTime+"\";  \t# Creation date"+
	               "\nPAF.LCHG.NAME      \"\";                   # Who did last change"+
	               "\nPAF.LCHG.DAYTIM    \""+dateTime+"\";  \t# Time of last change"+
	               "\nPAF.CHCK.NAME      \"\";                   # Applic checking file"+
	               "\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check"+
	               "\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum"+
	               "\nPAF.HDR.END"+ "\n" +"\n";
	  return text;
	}
	/**
	 * Create the main body of the file.
	 */
	public static String getObdBody(String obName){

	  // OBS.ID is always written as "0".
	  long id = 0;
	  // Fill the body of the OBD with the text
	  String text = "";
	  // Every field line starts with "\n", so the body ends with exactly one newline.
	  text += "# Observation Block description follows\n";
	  text += "\n";
	  text += "\nOBS.ID\t\""+id+"\"\t# Observation block Id";
	  // obName is inserted as is. A null name produces the text "null".
	  text += "\nOBS.NAME\t\""+obName+"\"\t# Observation block Name";
	  text += "\nOBS.GRP\t      \"0\"\t\t# Unused";
	  text += "\nOBS.PROG.ID    \"UNKOWN\"";
	  text += "\nOBS.PI-COI.ID  \"UNKOWN\"";
	  text += "\nOBS.PI-COI.NAME  \"UNKNOWN\"";
	  text += "\nOBS.OBSERVER  \"UNKNOWN\"";
	text += "\n";
	return text;
  }

  /**
   * Creates a blank template for the manufacturing order.
   */
   public static String generateMaskTemplate( final String templateName){

    // The name goes into the comment line, TPL.ID and TPL.NAME. For "X" the first lines are: # X,
    // then TPL.ID "X". The mode is always spectroscopy, and SEQNO is left empty.
    StringBuffer sb = new StringBuffer();
    sb.append("# "+templateName);
    sb.append("\n");
    sb.append("TPL.ID      \""+templateName+"\"");
    sb.append("\n");
    sb.append("TPL.NAME    \""+templateName+"\"");
    sb.append("\n");
    sb.append("TPL.MODE    \"spectroscopy\"");
    sb.append("\n");
    sb.append("TPL.SEQNO   \"\"");
    sb.append("\n");

    return sb.toString();
   }
}
