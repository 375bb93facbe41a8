package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.renvivel.ohs.core.utilities.Period;

/**
 * This is a very specific class: all the values returned by this class depend on
 * the given period.
 * 
 */
public class PeriodDependentData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Odd periods run April to March; the list order fixes the order of every month list returned
	 * for an odd period.
	 */
	private final String[] MONTH_CODE_LIST_ODD = 
		{ "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec",
				"jan", "feb", "mar" };

	private final String[] MONTH_FULL_LIST_ODD = 
		{ "april", "may", "june", "july", "august", "september", "october",
				"november", "december", "january", "february", "march" };

	/**
	 * Even periods run October to September, so the year rolls over after the third entry ("dec"
	 * then "jan").
	 */
	private final String[] MONTH_CODE_LIST_EVEN = 
		{ "oct", "nov", "dec", "jan", "feb", "mar", "apr", "may", "jun",
				"jul", "aug", "sep" };

	private final String[] MONTH_FULL_LIST_EVEN = 
		{ "october", "november", "december", "january", "february", "march",
				"april", "may", "june", "july", "august", "september" };

	/**
	 * Entries are kept verbatim as \Target{...} strings; getTargetList only picks the list by
	 * period parity and copies it, never parsing or checking the fields.
	 */
	private final String[] TARGET_LIST_EVEN = {
			"\\Target{ABD}{NGC 104}{00 24 06}{-72 04 58}{3.0}{5}{30 min}{47 Tuc}{}",
			"\\Target{A}{NGC 253}{00 47 33.1}{-25 17 17.8}{10.0}{8}{}{Seyfert gal.}{}",
			"\\Target{B}{NGC 1316}{03 22 41.5}{-37 12 33}{15.0}{9.7}{10 min}{Fornax  A}{}",
			"\\Target{B}{NGC 1365}{03 33 36}{-36 08 27}{15.0}{10}{}{Seyfert gal.}{}",
			"\\Target{BC}{NGC 1851}{05 14 06.3}{-40 02 50}{8.0}{8.8}{}{glob. cluster}{}",
			"\\Target{C}{M 42}{05 35.3}{-05 23.5}{2.0}{4}{1 deg}{}{}",
			"\\Target{C}{Rosette}{06 33.7}{+04 59.9}{3.0}{}{1 deg}{NGC 2237}{}",
			"\\Target{D}{NGC 2997}{09 45 38}{-31 11 25}{10.0}{}{}{Sc galaxy}{S133231219553}",
			"\\Target{E}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}",
			"\\Target{F}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}" };

	private final String[] TARGET_LIST_ODD = 
		{
				"\\Target{ABC}{Cen A}{13 25 27.61}{-43 01 08.8}{8.0}{7.9}{20 min}{NGC 5128}{}",
				"\\Target{A}{NGC 5139}{13 26.8}{-47 29}{5.0}{6.12}{1 deg}{Omega Cen}{}",
				"\\Target{B}{M 5}{15 18 33}{+02 04 58}{8.0}{7}{}{glob. cluster}{}",
				"\\Target{BC}{NGC 6058}{15 12 51.0}{-38 07 33}{15.0}{11.6}{}{plan. neb.}{}",
				"\\Target{C}{M 6}{17 40.1}{-32 13}{10.0}{2.0}{4.3}{Butterfly cl.}{}",
				"\\Target{C}{M 8}{18 03 37}{-24 23.2}{1.0}{3.8}{30 min}{Lagoon neb.}{}",
				"\\Target{C}{NGC 6822}{19 44 57.8}{-14 48 11}{20.0}{18}{}{Barnard's gal.}{}",
				"\\Target{D}{NGC 7793}{23 57 49.9}{-32 35 20}{20.0}{18}{}{Sd gal.}{S322120026}",
				"\\Target{E}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}",
				"\\Target{F}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}" };

	/**
	 * The even and odd VLTI lists hold the same entries, so a VLTI target list does not change
	 * with the period.
	 */
	private final String[] VLTI_TARGET_LIST_EVEN = {
			"\\VLTITarget{E}{Alpha Ori}{-1.4}{-1.4}{2.2}{6}{UT1-UT2-UT3}{0.45/0.60/0.10}{0.3/-0.2/4.0}{2}",
			"\\VLTITarget{F}{Alpha Ori}{-1.4}{-1.4}{10.6}{6}{G0-H0-32m}{0.80}{-0.9}{1}" };

	private final String[] VLTI_TARGET_LIST_ODD = {
			"\\VLTITarget{E}{Alpha Ori}{-1.4}{-1.4}{2.2}{6}{UT1-UT2-UT3}{0.45/0.60/0.10}{0.3/-0.2/4.0}{2}",
			"\\VLTITarget{F}{Alpha Ori}{-1.4}{-1.4}{10.6}{6}{G0-H0-32m}{0.80}{-0.9}{1}" };

	/**
	 * returns a list of Strings corresponding the the period in input. E.g.
	 * {feb 06}
	 * 
	 * @param period
	 *            .
	 * @return a list of Strings corresponding the the period in input. E.g.
	 *         {feb 06}
	 */
	public ArrayList<String> getMonthYearCodeList(int period, 
			String separator, int yearDigits) {

		ArrayList<String> monthYearList = new ArrayList<String>();

		// Only the year of the period start date is used; the month list itself is chosen by
		// parity, not by this date.
		Date startingDate = Period.periodStartDateVal(period);
		Calendar cal = Calendar.getInstance();

		cal.setTime(startingDate);

		int currentYear = cal.get(Calendar.YEAR);

		String[] monthList = null;

		// The parity test is on the period number alone, so any even period gets the
		// October-to-September months.
		if ((period) % 2 == 0) {
			monthList = MONTH_CODE_LIST_EVEN;
		} else {
			monthList = MONTH_CODE_LIST_ODD;
		}
		for (int i = 0; i < monthList.length; i++) {

			// The year goes up once, on "jan", so every month from January on carries the
			// following year. For a period starting in October 2005 the list reads "oct 2005"
			// through "dec 2005", then "jan 2006" through "sep 2006".
			if ((monthList[i]).equals("jan")) {
				currentYear++;
			}
			String year = String.valueOf(currentYear);

			// yearDigits must be between 0 and the length of the year string, or substring throws.
			// With yearDigits 2 and year 2006 this appends "06".
			monthYearList.add(monthList[i] + separator
					+ year.substring(year.length()-yearDigits, year.length()));
		}

		return monthYearList;
	}

	/**
	 * returns a list of Strings corresponding the the period in input. E.g.
	 * {feb 2006}
	 * 
	 * @param period
	 *            .
	 * @return a list of Strings corresponding the the period in input. E.g.
	 *         {feb 2006}
	 */
	public ArrayList<String> getMonthYearCodeList(int period) {

		// Uses a space separator and the full four-digit year, e.g. "feb 2006".
		return getMonthYearCodeList(period, " ", 4);

	}

	/**
	 * returns a list of Strings corresponding the the period in input. E.g.
	 * {"jan", "feb", "mar",..}
	 * 
	 * @param period
	 *            .
	 * @return a list of Strings corresponding the the period in input. E.g.
	 *         {"jan", "feb", "mar",..}
	 */
	public ArrayList<String> getMonthCodeList(int period) {

		ArrayList<String> monthList = new ArrayList<String>();

		// The start date is read but does not affect the result; the returned months depend only
		// on the period's parity.
		Date startingDate = Period.periodStartDateVal(period);
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(startingDate);

		String[] monthListString = null;

		if ((period) % 2 == 0) {
			monthListString = MONTH_CODE_LIST_EVEN;
		} else {
			monthListString = MONTH_CODE_LIST_ODD;
		}
		for (int i = 0; i < monthListString.length; i++) {

			if ((monthListString[i]).equals("jan")) {
			}
			monthList.add(monthListString[i]);
		}

		return monthList;
	}

	/**
	 * returns a list of Strings corresponding the the period in input. E.g.
	 * {february 2006}
	 * 
	 * @param period
	 *            .
	 * @return a list of Strings corresponding the the period in input. E.g.
	 *         {february 2006}
	 */
	public ArrayList<String> getMonthYearFullList(int period) {

		ArrayList<String> monthYearList = new ArrayList<String>();

		Date startingDate = Period.periodStartDateVal(period);
		Calendar cal = Calendar.getInstance();

		cal.setTime(startingDate);
		int currentYear = cal.get(Calendar.YEAR);

		String[] monthList = null;

		if ((period) % 2 == 0) {
			monthList = MONTH_FULL_LIST_EVEN;
		} else {
			monthList = MONTH_FULL_LIST_ODD;
		}
		for (int i = 0; i < monthList.length; i++) {

			// This matches "january" because this method walks the full month names; it must match
			// the spelling used in the MONTH_FULL lists.
			if ((monthList[i]).equals("january")) {
				currentYear++;
			}
			monthYearList.add(monthList[i] + " " + currentYear);
		}

		return monthYearList;
	}

	/**
	 * returns a list of Strings corresponding the the period in input. E.g.
	 * {"january", "february", "march",..}
	 * 
	 * @param period
	 *            .
	 * @return a list of Strings corresponding the the period in input. E.g.
	 *         {"january", "february", "march",..}
	 */
	public ArrayList<String> getMonthFullList(int period) {

		ArrayList<String> monthList = new ArrayList<String>();

		Date startingDate = Period.periodStartDateVal(period);
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(startingDate);

		String[] monthListString = null;

		if ((period) % 2 == 0) {
			monthListString = MONTH_FULL_LIST_EVEN;
		} else {
			monthListString = MONTH_FULL_LIST_ODD;
		}
		for (int i = 0; i < monthListString.length; i++) {

			if ((monthListString[i]).equals("january")) {
			}
			monthList.add(monthListString[i]);
		}

		return monthList;
	}

	public ArrayList<String> getTargetList(int period) {

		ArrayList<String> list = new ArrayList<String>();

		String[] targetList = null;
		if ((period) % 2 == 0) {
			targetList = TARGET_LIST_EVEN;
		} else {
			targetList = TARGET_LIST_ODD;
		}
		// A new list is filled on each call, so callers can change it without touching the
		// constant arrays.
		for (int i = 0; i < targetList.length; i++) {
			list.add(targetList[i]);
		}
		return list;
	}

	public ArrayList<String> getVLTITargetList(int period) {

		ArrayList<String> list = new ArrayList<String>();
		String[] targetList = null;
		if ((period) % 2 == 0) {
			targetList = VLTI_TARGET_LIST_EVEN;
		} else {
			targetList = VLTI_TARGET_LIST_ODD;
		}
		for (int i = 0; i < targetList.length; i++) {
			list.add(targetList[i]);
		}
		return list;
	}

	public static void main(String[] args) {
		PeriodDependentData p = new PeriodDependentData();
		for (int i = 76; i < 78; i++) {
			System.out.println("-----------" + i + "----------");
			System.out.println(p.getMonthCodeList(i));
			System.out.println(p.getMonthYearCodeList(i));
			System.out.println(p.getMonthFullList(i));
			System.out.println(p.getMonthYearFullList(i));

		}

	}

}
