/*
 * Supplies fixed text lists that depend on an observing period: the twelve months as short codes
 * or full names, with or without their year, plus \Target and \VLTITarget macro lines. Every
 * method picks its data by the parity of the period number: even periods run October to September,
 * the others April to March. The year-bearing lists take the calendar year of
 * Period.periodStartDateVal(period) for the first months and add one on reaching January. Each
 * call builds a new ArrayList from the private arrays. Apart from that list, nothing changes
 * between calls.
 */
package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.renvivel.ohs.core.utilities.Period;

public class PeriodDependentData {
    
    // NB: odd periods  (Apr - Mar)
    private final String[] MONTH_CODE_LIST_ODD = new String[]{"apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec", "jan", "feb", "mar"};
    /**
     * Must match the code list above index by index, and must spell "january" exactly, since
     * getMonthYearFullList looks for that word to step the year.
     */
    private final String[] MONTH_FULL_LIST_ODD = new String[]{"april", "may", "june", "july", "august", "september", "october", "november", "december", "january", "february", "march"};
     
    // NB: even periods (Oct - Sept)
    private final String[] MONTH_CODE_LIST_EVEN = new String[]{"oct", "nov", "dec", "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep"};
    /**
     * Kept aligned with the even code list; the literal "january" drives the year step in
     * getMonthYearFullList.
     */
    private final String[] MONTH_FULL_LIST_EVEN = new String[]{"october", "november", "december", "january", "february", "march", "april", "may", "june", "july", "august", "september"};
   
    private final int BASE_YEAR = 1900;
    
    //Target list for even periods
    private final String[] TARGET_LIST_EVEN = new String[]{
             "\\Target{ABD}{NGC 104}{00 24 06}{-72 04 58}{3.0}{5}{30 min}{47 Tuc}{}"
           , "\\Target{A}{NGC 253}{00 47 33.1}{-25 17 17.8}{10.0}{8}{}{Seyfert gal.}{}"
           , "\\Target{B}{NGC 1316}{03 22 41.5}{-37 12 33}{15.0}{9.7}{10 min}{Fornax  A}{}"
           , "\\Target{B}{NGC 1365}{03 33 36}{-36 08 27}{15.0}{10}{}{Seyfert gal.}{}"
           , "\\Target{BC}{NGC 1851}{05 14 06.3}{-40 02 50}{8.0}{8.8}{}{glob. cluster}{}"
           , "\\Target{C}{M 42}{05 35.3}{-05 23.5}{2.0}{4}{1 deg}{}{}"
           , "\\Target{C}{Rosette}{06 33.7}{+04 59.9}{3.0}{}{1 deg}{NGC 2237}{}"
           , "\\Target{D}{NGC 2997}{09 45 38}{-31 11 25}{10.0}{}{}{Sc galaxy}{S133231219553}"
           , "\\Target{E}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}"
           , "\\Target{F}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}"};
    
    //Target list for odd periods
    private final String[] TARGET_LIST_ODD = new String[]{
             "\\Target{ABC}{Cen A}{13 25 27.61}{-43 01 08.8}{8.0}{7.9}{20 min}{NGC 5128}{}"
           , "\\Target{A}{NGC 5139}{13 26.8}{-47 29}{5.0}{6.12}{1 deg}{Omega Cen}{}"
           , "\\Target{B}{M 5}{15 18 33}{+02 04 58}{8.0}{7}{}{glob. cluster}{}"
           , "\\Target{BC}{NGC 6058}{15 12 51.0}{-38 07 33}{15.0}{11.6}{}{plan. neb.}{}"
           , "\\Target{C}{M 6}{17 40.1}{-32 13}{10.0}{2.0}{4.3}{Butterfly cl.}{}"
           , "\\Target{C}{M 8}{18 03 37}{-24 23.2}{1.0}{3.8}{30 min}{Lagoon neb.}{}"
           , "\\Target{C}{NGC 6822}{19 44 57.8}{-14 48 11}{20.0}{18}{}{Barnard's gal.}{}" 
           , "\\Target{D}{NGC 7793}{23 57 49.9}{-32 35 20}{20.0}{18}{}{Sd gal.}{S322120026}"
           , "\\Target{E}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}"
           , "\\Target{F}{Alpha Ori}{06 45 08.9}{-16 42 58}{1}{-1.4}{6 mas}{Sirius}{}"};
    
    // VLT interferometry target list for even periods    
    private final String[] VLTI_TARGET_LIST_EVEN = new String[]{
    		"\\VLTITarget{E}{Alpha Ori}{-1.4}{-1.4}{2.2}{6}{UT1-UT2-UT3}{0.45/0.60/0.10}{0.3/-0.2/4.0}{2}"
          , "\\VLTITarget{F}{Alpha Ori}{-1.4}{-1.4}{10.6}{6}{G0-H0-32m}{0.80}{-0.9}{1}"};
    
	// VLT interferometry target list for odd periods 
    private final String[] VLTI_TARGET_LIST_ODD = new String[]{
    		 "\\VLTITarget{E}{Alpha Ori}{-1.4}{-1.4}{2.2}{6}{UT1-UT2-UT3}{0.45/0.60/0.10}{0.3/-0.2/4.0}{2}"
           , "\\VLTITarget{F}{Alpha Ori}{-1.4}{-1.4}{10.6}{6}{G0-H0-32m}{0.80}{-0.9}{1}"};
    
    private Period periodObj = new Period();
    
    
    
    
    /** it returns a list of month codes with the year cut to its last yearDigits digits */
    public ArrayList getMonthYearCodeList(int period, String separator, int yearDigits) {
        
        ArrayList result = new ArrayList();
        
        // The start date only fixes the year of the first month; which months appear comes from
        // the fixed arrays, not from the date.
        Date startingDate = Period.periodStartDateVal(period);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);
        // Calendar.YEAR, read through the instance, gives the full calendar year rather than an
        // offset.
        int currentYear = cal.get(cal.YEAR);
        
        String[] months;
        // The remainder is 0 only for even periods, so odd periods, including negative odd ones
        // whose remainder is -1, take the April list.
        if(period%2 == 0) {
            months = MONTH_CODE_LIST_EVEN;
        } else {
            months = MONTH_CODE_LIST_ODD;
        }

        for(int i=0; i< months.length; i++) {
            // The year is raised before January is added, so January and every later month carry
            // the next year: for a start year Y, "dec" gets Y and "jan" gets Y+1.
            if(months[i].equals("jan")) {
                currentYear = currentYear+1;
            }
             String year = String.valueOf(currentYear);
             // Keeps the last yearDigits characters of the year. With separator "-" and yearDigits
             // 2, year string "1234" gives "apr-34". yearDigits 0 leaves "apr-". yearDigits must
             // not exceed the length of the year string, or substring throws
             // StringIndexOutOfBoundsException.
             result.add(new StringBuffer().append(months[i]).append(separator).append(year.substring(year.length()-yearDigits, year.length())).toString());
        }
        
        return result;
    }      
        
    /** it returns a list with four digit year*/
    public ArrayList getMonthYearCodeList(int period) {
        // Gives entries such as "oct 1234": one space and the full year.
        return getMonthYearCodeList(period, " ", 4);
    }  
    
    /** it returns the list of month codes of the specified period */
    public ArrayList getMonthCodeList(int period) {
        
        ArrayList result = new ArrayList();
        
        Date startingDate = Period.periodStartDateVal(period);
        
        int currentYear = startingDate.getYear();
        
        String[] months;
        if(period%2 == 0) {
            months = MONTH_CODE_LIST_EVEN;
        } else {
            months = MONTH_CODE_LIST_ODD;
        }

        for(int i=0; i< months.length; i++) {
            if(months[i].equals("jan")) {
                currentYear = currentYear+1;
            }

            // Only the code is stored, so the result depends on the period's parity alone and
            // repeats the 12-entry array in order.
            result.add(months[i]);
        }
        
        return result;
    }    
    
    /** it returns a list with (e.g.) "january 2009" */
    public ArrayList getMonthYearFullList(int period) {
        
        ArrayList result = new ArrayList();
        
        Date startingDate = Period.periodStartDateVal(period);      
        Calendar cal = Calendar.getInstance();
        cal.setTime(startingDate);
        int currentYear = cal.get(cal.YEAR);
        
        String[] months;
        if(period%2 == 0) {
            months = MONTH_FULL_LIST_EVEN;
        } else {
            months = MONTH_FULL_LIST_ODD;
        }

        for(int i=0; i< months.length; i++) {
            // Same rule as the code list: the year goes up on reaching January, so January and the
            // months after it carry the next year.
            if(months[i].equals("january")) {
                currentYear = currentYear+1;
            }
            // The year is appended whole, with no digit cut, e.g. "january Y+1".
            result.add(new StringBuffer().append(months[i]).append(" ").append(currentYear).toString());
        }
        
        return result;
    }        

    /** it returns the list of month names of the specified period */    
    public ArrayList getMonthFullList(int period) {
        
        ArrayList result = new ArrayList();
        
        Date startingDate = Period.periodStartDateVal(period);
        int currentYear = startingDate.getYear();
        
        String[] months;
        if(period%2 == 0) {
            months = MONTH_FULL_LIST_EVEN;
        } else {
            months = MONTH_FULL_LIST_ODD;
        }

        for(int i=0; i< months.length; i++) {
            if(months[i].equals("january")) {
                currentYear = currentYear+1;
            }
            // Only the name is stored, so every even period gets the same list, and likewise every
            // odd one.
            result.add(months[i]);
        }
        
        return result;        
    }    


    /**it returns a list with the target for the specified period */    
    public ArrayList getTargetList(int period) {
        
        ArrayList result = new ArrayList();
        
        String[] targets;
        if(period%2 == 0) {
            targets = TARGET_LIST_EVEN;
        } else {
            targets = TARGET_LIST_ODD;
        }

        // Copying into a new list means callers can add or remove entries without touching the
        // shared array; each target array holds ten lines.
        for(int i=0; i< targets.length; i++) {        	
        		result.add(targets[i]);            
        }
        
        return result;        
    }     

    public ArrayList getVLTITargetList(int period) {
        
        ArrayList result = new ArrayList();
        
        String[] targets;
        // Same parity rule as the month lists; each interferometry array holds two lines.
        if(period%2 == 0) {
            targets = VLTI_TARGET_LIST_EVEN;
        } else {
            targets = VLTI_TARGET_LIST_ODD;
        }

        for(int i=0; i< targets.length; i++) {        	
        		result.add(targets[i]);            
        }
        
        return result;        
    }         
    /**
     * Prints all four month lists for periods 76 (even) and 77 (odd), one block per period, so
     * both layouts can be checked side by side.
     */
    public static void main(String[] args) {
        PeriodDependentData p = new PeriodDependentData();
        
        for(int i=76; i<78; i++){
            System.out.println(new StringBuffer().append("-----------").append(i).append("----------").toString());
            System.out.println(p.getMonthCodeList(i));
            
            System.out.println(p.getMonthYearCodeList(i));
            
            System.out.println(p.getMonthFullList(i));
            System.out.println(p.getMonthYearFullList(i));
        }
    }
        
}
