package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.renvivel.ohs.core.utilities.Period;

/**
 * Supplies per-period month labels and default target strings. Each lookup picks its table by
 * parity: even periods use the lists that begin in October, odd periods the lists that begin in
 * April. A negative odd period gives -1 from period % 2, so it also takes the odd tables.
 */
public class PeriodDependentData {

	private final String[] MONTH_CODE_LIST_ODD = { "apr","may","jun","jul","aug",
            "sep","oct","nov","dec","jan","feb","mar" };
	private final String[] MONTH_FULL_LIST_ODD = { "april","may","june","july",
			"august","september","october","november","december","january",
			"february","march" };
	private final String[] MONTH_CODE_LIST_EVEN = { "oct","nov","dec","jan","feb",
			"mar","apr","may","jun","jul","aug","sep" };
	private final String[] MONTH_FULL_LIST_EVEN = { "october","november",
			"december","january","february","march","april","may","june","july",
			"august","september" };
	// Default targets for even periods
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
        "\\Target{F}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}"
	};

	// Default targets for odd periods
	private final String[] TARGET_LIST_ODD = {
        "\\Target{ABC}{Cen A}{13 25 27.61}{-43 01 08.8}{8.0}{7.9}{20 min}{NGC 5128}{}",
        "\\Target{A}{NGC 5139}{13 26.8}{-47 29}{5.0}{6.12}{1 deg}{Omega Cen}{}",
        "\\Target{B}{M 5}{15 18 33}{+02 04 58}{8.0}{7}{}{glob. cluster}{}",
        "\\Target{BC}{NGC 6058}{15 12 51.0}{-38 07 33}{15.0}{11.6}{}{plan. neb.}{}",
        "\\Target{C}{M 6}{17 40.1}{-32 13}{10.0}{2.0}{4.3}{Butterfly cl.}{}",
        "\\Target{C}{M 8}{18 03 37}{-24 23.2}{1.0}{3.8}{30 min}{Lagoon neb.}{}",
        "\\Target{C}{NGC 6822}{19 44 57.8}{-14 48 11}{20.0}{18}{}{Barnard's gal.}{}",
        "\\Target{D}{NGC 7793}{23 57 49.9}{-32 35 20}{20.0}{18}{}{Sd gal.}{S322120026}",
        "\\Target{E}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}",
        "\\Target{F}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}"
	};
	
    // Default VLTI targets for even periods
    private final String[] VLTI_TARGET_LIST_EVEN = {
         "\\VLTITarget{E}{Alpha Ori}{-1.4}{-1.4}{2.2}{6}{UT1-UT2-UT3}" +
         "{0.45/0.60/0.10}{0.3/-0.2/4.0}{2}",
         "\\VLTITarget{F}{Alpha Ori}{-1.4}{-1.4}{10.6}{6}{G0-H0-32m}"+
         "{0.80}{-0.9}{1}"
    };

    // Default VLTI targets for odd periods
    private final String[] VLTI_TARGET_LIST_ODD = {
         "\\VLTITarget{E}{Alpha Ori}{-1.4}{-1.4}{2.2}{6}{UT1-UT2-UT3}" +
         "{0.45/0.60/0.10}{0.3/-0.2/4.0}{2}",
         "\\VLTITarget{F}{Alpha Ori}{-1.4}{-1.4}{10.6}{6}{G0-H0-32m}"+
         "{0.80}{-0.9}{1}"
    };


    /**
     * Shared by every method of this instance to turn a period number into its start date.
     */
    private Period periodObj = new Period(); // A single instance  
	/**The generic method to get Strings of the form month year or month-year
	 * @param separator the string that separate the month and year (e.g. "")
	 * @param yearDigits number of digits in date (e.g. 4 = 2005, 2 = '05)
	 * @return A List of Strings
	 */
	public ArrayList getMonthYearCodeList(int period, String separator, int yearDigits ) {
		ArrayList<String> result = new ArrayList<String>();
    	String[] months;
        // The year counter begins at the start date's year and goes up by one on reaching "jan".
        // Months before January carry the start year and the rest carry the next year. With start
        // year 2005, separator "-" and two digits, an even period yields "oct-05" to "dec-05",
        // then "jan-06" to "sep-06".
        Date startingDate = periodObj.periodStartDateVal(period);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);
        int currentYear = cal.get(Calendar.YEAR);
    	if((period % 2) == 0)
    		months = this.MONTH_CODE_LIST_EVEN;
    	else
    		months = this.MONTH_CODE_LIST_ODD;
    	for(int i = 0; i < months.length; i++){
    		if(months[i].equals("jan")){
    			currentYear = currentYear + 1;		
    		}
    		String year = String.valueOf(currentYear);
    		// yearDigits keeps that many trailing digits of the year: 4 gives "2005", 2 gives
    		// "05", 0 gives an empty year. A value above the year's length, or below zero, throws
    		// StringIndexOutOfBoundsException.
    		result.add(months[i] + separator + year.substring(year.length()-yearDigits,year.length()));
    	}
    	return result;
    }
	
	/** The method to get the month codes with four digit years of a period
	 * @return A List of Strings
	 */
	public ArrayList getMonthYearCodeList(int period ) {
		// Space separator and the full four-digit year, e.g. "apr 2006".
		return getMonthYearCodeList(period, " ",4);
	}
	
	/** The method to return the String of Month codes e.g. apr
	 * @return the list of months as a String
	 */
	public ArrayList<String> getMonthCodeList(int period){
		// Returns only the bare codes in table order, with no year attached.
		ArrayList<String> result = new ArrayList<String>();
        Date startingDate = periodObj.periodStartDateVal(period);
        int currentYear = startingDate.getYear();
    	String[] months;
    	if((period % 2) == 0)
    		months = this.MONTH_CODE_LIST_EVEN;
    	else
    		months = this.MONTH_CODE_LIST_ODD;
    	for(int i = 0; i < months.length; i++){
    		if(months[i].equals("jan")){
    			currentYear = currentYear + 1;		
    		}
    		result.add(months[i]);
    	}
    	return result;
	}
	
	/** The method to get Strings of the form month year
	 * where month is the full name
	 * @return A List of Strings
	 */
	public ArrayList getMonthYearFullList(int period) {
		ArrayList<String> result = new ArrayList<String>();
    	String[] months;
        Date startingDate = periodObj.periodStartDateVal(period);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);
        // The year shifts on "january", so a start year of 2005 gives "december 2005" followed by
        // "january 2006".
        int currentYear = cal.get(Calendar.YEAR);
    	if((period % 2) == 0)
    		months = this.MONTH_FULL_LIST_EVEN;
    	else
    		months = this.MONTH_FULL_LIST_ODD;
    	for(int i = 0; i < months.length; i++){
    		if(months[i].equals("january")){
    			currentYear = currentYear + 1;		
    		}
    		result.add(months[i] + " " + currentYear);
    	}
    	return result;
    }
	
	
	/** The method to return the full month names e.g. april
	 * @return the list of months as a String
	 */
	 public ArrayList<String> getMonthFullList(int period){
		 // Returns only the full month names in table order, with no year.
		 ArrayList<String> result = new ArrayList<String>();
         Date startingDate = periodObj.periodStartDateVal(period);
         int currentYear = startingDate.getYear();
    	String[] months;
    	if((period % 2) == 0)
    		months = this.MONTH_FULL_LIST_EVEN;
    	else
    		months = this.MONTH_FULL_LIST_ODD;
    	for(int i = 0; i < months.length; i++){
    		if(months[i].equals("january")) {
    			currentYear=currentYear+1;		
    		}
    		result.add(months[i]);
    	}
    	return result;
	}
	
	/**Returns the list of default targets for a given period
	 * @return the list of targets
	 */
	public ArrayList<String> getTargetList(int period){
		// Copies the table into a new list, so callers may change the result without altering the
		// defaults. Both parities end with the same E and F entries.
		ArrayList<String> result = new ArrayList<String>();
    	String[] targets;
    	if((period % 2) == 0)
    		targets = this.TARGET_LIST_EVEN;
    	else
    		targets = this.TARGET_LIST_ODD;
    	for(int i = 0; i < targets.length; i++){
    		result.add(targets[i]);
    	}
    	return result;		
	}
	
	/**Returns the list of default VLTI targets for a given period
	 * @return the list of VLTI targets
	 */
	public ArrayList<String> getVLTITargetList(int period){
		// Copies into a new list as well. The even and odd tables hold the same two entries, so
		// parity does not change the result.
		ArrayList<String> result = new ArrayList<String>();
    	String[] targets;
    	if((period % 2) == 0)
    		targets = this.VLTI_TARGET_LIST_EVEN;
    	else
    		targets = this.VLTI_TARGET_LIST_ODD;
    	for(int i = 0; i < targets.length; i++){
    		result.add(targets[i]);
    	}
    	return result;		
	}

	
	public static void main(String[] args){
		// Prints all four month lists for period 76 (even) and 77 (odd), so both tables can be
		// compared.
		PeriodDependentData p = new PeriodDependentData();
		for(int i =76; i < 78; i++){
			System.out.println("-----------" + i + "----------");
			System.out.println(p.getMonthCodeList(i));
			System.out.println(p.getMonthYearCodeList(i));
			System.out.println(p.getMonthFullList(i));
			System.out.println(p.getMonthYearFullList(i));
		}
	}
}
