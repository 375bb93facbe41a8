/*
 * Builds fixed text blocks in a PAF-style keyword format for mask order files: a generic order
 * header, an OBD header stamped with the application version and the current time, an observation
 * block body and a per-mask template section. A static table maps each of three order kinds to a
 * dotted suffix, and the three public order-header methods each pass one kind to the shared
 * private builder. Every method is static and returns a new String, and the only shared state is
 * the public table, which is filled once when the class loads.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Mask Manufacturing Report
 *
 *
 */
public class ReportHeaders
{

	/**
	 * Maps an Integer order kind, keyed by the constants below, to a dotted suffix string; it is
	 * public and mutable, so any class can change or add entries after the static block runs.
	 */
	public static Hashtable orderList = new Hashtable();


	/**
	 * Order kinds used both as table keys and as arguments to generateOrderHeader; the values must
	 * stay distinct or the puts in the static block overwrite each other.
	 */
	private static final int MASK_MANUFACTURING_ORDER=0;
	private static final int MASK_INSERTION_ORDER=1;
	private static final int MASK_DELETION_ORDER=2;

	static
	{
		/**
		 * hashtable of order type and order description
		 */

		orderList.put(new Integer(MASK_MANUFACTURING_ORDER) ,".mmr");
		orderList.put(new Integer(MASK_INSERTION_ORDER),".mio");
		orderList.put(new Integer(MASK_DELETION_ORDER),".mdo");
	}

	/**
	 * Although the name says discarding, it passes the deletion order kind.
	 */
	public static String generateDiscardingOrderHeader()
	{
		return generateOrderHeader(MASK_DELETION_ORDER);
	}

	public static String generateInsertionOrderHeader()
	{
		return generateOrderHeader(MASK_INSERTION_ORDER);
	}

	public static String generateManufacturingOrderHeader()
	{
		return generateOrderHeader(MASK_MANUFACTURING_ORDER);
	}

	/**
	 * Emits PAF.HDR.START, then one tab-separated key/value line per field, each ending in a
	 * semicolon and newline, then PAF.HDR.END and a blank line; ID and NAME both carry
	 * creationDate, and every other value is an empty quoted string.
	 */
	private static String generateOrderHeader (int orderType)
	{
		String body = (String) orderList.get (new Integer(orderType));
		SimpleDateFormat formatter2 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
		String creationDate = "BOB";
		StringBuffer generatedHeader = new StringBuffer();

		// Generate header
		//
		generatedHeader.append("PAF.HDR.START;\n");
		generatedHeader.append("PAF.TYPE\t\t\"OB Description\";\n");
		generatedHeader.append("PAF.ID\t\t\"");
		generatedHeader.append(creationDate);
		generatedHeader.append("\";\n");
		generatedHeader.append("PAF.NAME\t\t\"");
		generatedHeader.append(creationDate);
		generatedHeader.append("\";\n");
		generatedHeader.append("PAF.DESC\t\t\"\";\n");
		generatedHeader.append("PAF.CRTE.NAME\t\"\";\n");
		generatedHeader.append("PAF.CRTE.DAYTIM\t\"\";\n");
		generatedHeader.append("PAF.LCHG.NAME\t\"\";\n");
		generatedHeader.append("PAF.LCHG.DAYTIM\t\"\";\n");
		generatedHeader.append("PAF.CHCK.NAME\t\"\";\n");
		generatedHeader.append("PAF.CHCK.DAYTIM\t\"\";\n");
		generatedHeader.append("PAF.CHCK.CHECKSUM\t\"\";\n");
		generatedHeader.append("PAF.HDR.END\t\t\"\";\n");
		// The trailing blank line separates the header from whatever text the caller appends after
		// it.
		generatedHeader.append("\n");

		return generatedHeader.toString();

	}


	/**
		 * Generate the obd header string.
		 *
		 * @return the generate obd data file header.
		 */

	public static String generateObdHeader()
	{
		// The time is read once so that CRTE.DAYTIM and LCHG.DAYTIM hold exactly the same value.
		String curDate = TextUtils.currentISODateTime();

		// Uses fixed-width columns with trailing # comments; unlike the order header, the ID, NAME
		// and DESC lines carry no semicolon and HDR.END has no value.
		final String obdHeader = "PAF.HDR.START;                             # Marks start of header\n"
			+ "PAF.TYPE           \"OB Description\"; # Type of param file\n"
			+ "PAF.ID             \"\"\n"
			+ "PAF.NAME           \"\"\n"
			+ "PAF.DESC           \"\"\n"
			+ "PAF.CRTE.NAME      \""
			+ OHSApplication.getVersion()
			+ "\";  # Creator application"
			+ "\nPAF.CRTE.DAYTIM    \""
			+ curDate
			+ "\";  \t# Creation date"
			+ "\nPAF.LCHG.NAME      \"\";                   # Who did last change"
			+ "\nPAF.LCHG.DAYTIM    \""
			+ curDate
			+ "\";  \t# Time of last change"
			+ "\nPAF.CHCK.NAME      \"\";                   # Applic checking file"
			+ "\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check"
			+ "\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum"
			+ "\nPAF.HDR.END"
			+ "\n"
			+ "\n";

		return obdHeader;
	}

	/**
		 * Generates the obd body for an observation block.
		 *
		 * @param name
		 *            The observation block name
		 *
		 */
	public static String getObdBody(String name)
	{
		// Each field below adds its own leading newline, so the opening comment line is followed
		// by two empty lines before OBS.ID.
		String xmlString = "# Observation Block description follows\n"
			+ "\n";

		long id = 0L;

		// The name is placed between double quotes exactly as given, so callers must pass a name
		// with no double quote or newline in it.
		xmlString += "\nOBS.ID\t\"" + id + "\"\t# Observation block Id";

		xmlString += "\nOBS.NAME\t\"" + name
			+ "\"\t# Observation block Name";

		xmlString += "\nOBS.GRP\t      \"0\"\t\t# Unused";



		xmlString += "\nOBS.PROG.ID    \"UNKOWN\"";
		xmlString += "\nOBS.PI-COI.ID  \"UNKOWN\"";
		xmlString += "\nOBS.PI-COI.NAME  \"UNKNOWN\"";

		xmlString += "\nOBS.OBSERVER  \"UNKNOWN\"";

		// This final newline ends the OBS.OBSERVER line, so the result always ends with exactly
		// one newline.
		xmlString += "\n";

		return xmlString;
	}

	  /**
		   * Generates the template section for a mask.
		   *
		   * @param maskName
		   *            The mask name, used as template id and name
		   *
		   */
		  public static String generateMaskTemplate(String maskName)
		  {

		      // maskName fills the comment line, TPL.ID and TPL.NAME; MODE is fixed to
		      // spectroscopy and SEQNO is empty. For maskName M1 the output is the line "# M1",
		      // then TPL.ID and TPL.NAME both quoting M1, then the MODE and SEQNO lines, each line
		      // ending in a newline.
		      StringBuffer maskTemplate = new StringBuffer();

		    	  maskTemplate.append("# " + maskName);
		    	  maskTemplate.append("\n");
		    	  maskTemplate.append("TPL.ID      \"" + maskName + "\"");
		    	  maskTemplate.append("\n");
		    	  maskTemplate.append("TPL.NAME    \"" + maskName + "\"");
		    	  maskTemplate.append("\n");
		    	  maskTemplate.append("TPL.MODE    \"" + "spectroscopy" + "\"");
		    	  maskTemplate.append("\n");
		    	  maskTemplate.append("TPL.SEQNO   \"" + "" + "\"");
		    	  maskTemplate.append("\n");

		      return maskTemplate.toString();
		  }

}
