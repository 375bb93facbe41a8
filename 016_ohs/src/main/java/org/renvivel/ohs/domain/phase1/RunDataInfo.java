package org.renvivel.ohs.domain.phase1;

import java.util.Hashtable;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Static lookup lists for run fields; the cached arrays are shared and returned as is, so callers
 * that modify them change them for everyone.
 */
public class RunDataInfo {

	static String[] rankCat_ = null;
	private static String[] seeingList_ = null;
	private static Hashtable<String, String> table_;

	private static final String[] RUN_DESC = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Visitor Mode option for a run.
	 */
	public static final String VISITOR_MODE = "v";

	/**
	 * Service Mode option for a run.
	 */
	public static final String SERVICE_MODE = "s";

	public static String[] modes = { SERVICE_MODE, VISITOR_MODE };

	public static String[] moon = { "d", "g", "n" };

	public static String tooRunType = "TOO";

	/**
	 * @return different phases of moon
	 */
	public static String[] getMoon() {
		return moon;
	}

	/**
	 * @return default rank categories from the configuration
	 */
	public static String[] getRankCatList() {
		OHSConfig config = OHSConfig.getInstance();
		// Read from configuration once and cached; later configuration changes are not picked up,
		// and the lazy check is not synchronized.
		if (rankCat_ == null) {
			String rank = config
					.getValue("phrs.viewschedule.rankcat.values");
			rankCat_ = TextUtils.stringToStringArray(rank, ",", true);
		}
		return rankCat_;
	}

	/**
	 * @return all default values for Seeing from the configuration
	 */
	public static String[] getSeeingList() {
		OHSConfig config = OHSConfig.getInstance();
		if (seeingList_ == null) {
			String seeing = config
					.getValue("phrs.viewschedule.seeing.values");
			seeingList_ = TextUtils.stringToStringArray(seeing, ",", true);
		}
		return seeingList_;
	}

	/**
	 * @return months of the year, followed by "any"
	 */
	public static String[] getMonthList() {
		String[] origMonthList = Convert.getLowerCaseMonths();
		// One slot longer than the month list so "any" can go last; with twelve months "any" sits
		// at index 12.
		String[] monthList = new String[origMonthList.length + 1];
		for (int i = 0; i < origMonthList.length; i++) {
			monthList[i] = origMonthList[i];
		}
		monthList[monthList.length - 1] = "any";
		return monthList;
	}

	public static String[] getRunDesc() {
		// Returned as a copy, so callers may modify it without touching RUN_DESC.
		String[] runDesc = new String[RUN_DESC.length];
		for (int i = 0; i < RUN_DESC.length; i++) {
			runDesc[i] = RUN_DESC[i];
		}
		return runDesc;
	}

	/**
	 * Computes a run id from the program id and the number mapped from the
	 * alphabetic run description character: progId * 10 + mapped number.
	 * 
	 * @param progId
	 * @param runDescription
	 * @return runId
	 */

	public static long buildRunId(long progId, String runDescription) {
		long runId = 0L;

		String runIdLastDigits = getRunDescMappingIntValue(runDescription);
		// The letter becomes the last digit, e.g. progId 1234 with "C" gives 12340 + 2 = 12342;
		// letters from "K" map to 10 or more and overlap the next program, e.g. 1234 with "K"
		// gives 12350, the same as 1235 with "A".
		runId = Integer.parseInt(runIdLastDigits) + (progId * 10);

		return runId;
	}

	/**
	 * Get the mapping of the run description character to integer.<br>
	 * Examples are<br>
	 * 'A' maps to "00"<br>
	 * 'B', maps to "01"<br>
	 * ...................<br>
	 * 'Z' maps to "25"
	 * 
	 * @param runDesc
	 *            Char from['A','Z']
	 * @throws IllegalArgumentException
	 *             if runDesc is not [A-Z]
	 * @return The Int in range ["00","25"].
	 */
	public static String getRunDescMappingIntValue(String runDesc)
			throws IllegalArgumentException {
		// Keys are upper case single letters only; lower case, longer strings and null all throw
		// here, null through Hashtable.get.
		String runId = getRunDescMapping().get(runDesc);
		if (runId == null) {
			throw new IllegalArgumentException(
					"run description invalid value must be [A-Z]: \""
							+ runDesc + "\"");
		}
		return runId;
	}

	private static Hashtable<String, String> getRunDescMapping() {
		// Built lazily and unsynchronized; two threads may each build a table, which is harmless
		// since the contents are the same.
		if (table_ == null) {
			table_ = new Hashtable<String, String>();

			table_.put("A", "00");
			table_.put("B", "01");
			table_.put("C", "02");
			table_.put("D", "03");
			table_.put("E", "04");
			table_.put("F", "05");
			table_.put("G", "06");
			table_.put("H", "07");
			table_.put("I", "08");
			table_.put("J", "09");

			table_.put("K", "10");
			table_.put("L", "11");
			table_.put("M", "12");
			table_.put("N", "13");
			table_.put("O", "14");
			table_.put("P", "15");
			table_.put("Q", "16");
			table_.put("R", "17");
			table_.put("S", "18");
			table_.put("T", "19");

			table_.put("U", "20");
			table_.put("V", "21");
			table_.put("W", "22");
			table_.put("X", "23");
			table_.put("Y", "24");
			table_.put("Z", "25");

		}

		return table_;
	}

	/**
	 * @return the modes
	 */
	public static String[] getModes() {
		return modes;
	}

	/**
	 * @param proposalCode
	 * @param runDesc
	 * @return the proposal code followed by the run description in brackets
	 */
	public static String buildRunCode(String proposalCode, String runDesc) {
		return proposalCode + "(" + runDesc + ")";
	}

}
