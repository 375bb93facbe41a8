package org.renvivel.ohs.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class implement various
 * conversions.
 */

public class Convert {

	/** Number of milliseconds in a second */
    public static final int MILLISECS_PER_SEC    = 1000;
    /** Number of milliseconds in a minute */
    public static final int MILLISECS_PER_MINUTE = MILLISECS_PER_SEC * 60;
    /** Number of milliseconds in an hour */
    public static final int MILLISECS_PER_UNIT   = MILLISECS_PER_MINUTE * 60;

    public static final int DECIMAL_PLACES_ACCURACY = 3;
    
    /**
     * 24 units are 86,400,000 ms. isValidRA treats this value as an exclusive upper limit.
     */
    public static final int MAX_MILLISECS_RA     = 24*MILLISECS_PER_UNIT;
    /**
     * 90 * 3,600,000 = 324,000,000, which still fits in an int. isValidDec accepts both +90 and
     * -90 degrees.
     */
    public static final int MAX_MILLISECS_DEC    = 90*MILLISECS_PER_UNIT;
    
    /**
     * 23:59:59 is 86399 seconds.
     */
    public static final int EXECTIME_MAX         = (23*60*60)+(59*60)+59;
    /**
     * This is the negative of EXECTIME_MAX and matches EXECTIME_ERR_STRING.
     */
    public static final int EXECTIME_ERR         = -((23*60*60)+(59*60)+59);
    public static final String EXECTIME_ERR_STRING = "-23:59:59.000";

    /**
     * Converts a string containing the time in the format HH:MM:SS.xxx as 
     * integer number of milliseconds.
     * 
     * @param s  the string to be converted.
     * @return the corresponding number of milliseconds.
     *
     * @exception IllegalArgumentException if the input string is not well formatted.
     */
    public static int HHMMSSToMilliarcsec(String s) throws IllegalArgumentException {
        return stringToMilliarcsec(s, true, false);
    }

    /**
     * Converts a string containing the time in the format HH:MM:SS.xxx as 
     * integer number of seconds.
     * 
     * @param s  the string to be converted.
     * @return the corresponding number of seconds.
     *
     * @exception IllegalArgumentException if the input string is not well formatted.
     */
    public static int HHMMSSToSec(String s) throws IllegalArgumentException {
        // With bounds checks off, HH may reach 24 or more, and a leading '-' is accepted. Integer
        // division truncates toward zero: "-00:00:01.500" gives -1500 / 1000 = -1.
        return stringToMilliarcsec(s, false, true)/1000;
    }

    /**
     * Converts a string containing the angle in the format EEE:MM:SS.xxx as 
     * integer number of milliarcsecs.
     * 
     * @param s  the string to be converted.
     * @return the corresponding number of milliarcsecs.
     *
     * @exception IllegalArgumentException if the input string is not well formatted.
     */
    public static int DDMMSSToMilliarcsec(String s) throws IllegalArgumentException {
        return stringToMilliarcsec(s, false, false);
    }

    /**
     * Converts a string containing the angle in the format EEE:MM:SS.xxx as 
     * integer number of milliarcsecs.
     * 
     * @param s  the string to be converted.
     * @param noBoundsCheck  if this value is true there will be no check 
     *                         on the bounds for the angle.
     * @return the corresponding number of milliarcsecs.
     *
     * @exception IllegalArgumentException if the input string is not well formatted.
     */
    public static int DDMMSSToMilliarcsec(String s, boolean noBoundsCheck) throws IllegalArgumentException {
        return stringToMilliarcsec(s, false, noBoundsCheck);
    }

    /**
     * Converts a string containing the angle either in RA or DEC format into a 
     * corresponding number of milliarcsecs.
     */
    private static int stringToMilliarcsec(String s, boolean raStyle, boolean noBoundsCheck) throws IllegalArgumentException {

        // Remove the '+' sign if present
        if (s.startsWith("+"))
            s = s.substring(1);

        // Check if colons are present
        if (s.indexOf(':') == -1) {
            // no colons found
            return stringToMilliarcsecNoColons(s, raStyle, noBoundsCheck);
        }

        StringTokenizer st = new StringTokenizer(s," :");
        int HH = 0;
        int MM = 0;
        int SS = 0;
        int mmm = 0;

        int sign = 1;

        try {

            // Read the string HH:MM:SS.xxx
            String token = st.nextToken();

            if (st.hasMoreTokens()) {
                String nextToken = st.nextToken();
                MM = new Integer(nextToken).intValue();

                if (st.hasMoreTokens()) {
                    // Passing new delimiters to nextToken also changes them for every later call
                    // on this tokenizer, so '.' and ',' now end the seconds field: "05.25" yields
                    // SS = 5, and the fraction comes next.
                    nextToken = st.nextToken(": ,.");
                    SS = new Integer(nextToken).intValue();

                    if (st.hasMoreTokens()) {
                        // Only '.' and ',' separate now, so the rest of the string after the
                        // decimal mark is read as a single token.
                        nextToken = st.nextToken(".,");

                        // There should only be 3 digits after decimal point
                        for (int i=1; i<=3; i++) {
                            // Padding before cutting keeps the fraction as the first three digits
                            // in milliseconds: "5" becomes "5000" and then "500" (500 ms), and
                            // "12345" becomes "123".
                            nextToken+="0";
                        }
                        nextToken = nextToken.substring(0, 3);
                        mmm = new Integer(nextToken).intValue();
                    }
                }
            }

            // Check if the token contains a sign
            if (token.startsWith("-")) {
                sign = -1;
                // Need to take the complement to take into account negative 0
                HH = -(new Integer(token).intValue());
            } else {
                HH = new Integer(token).intValue();
            }

            if (!noBoundsCheck)
                if (raStyle)
                    checkBoundsHHMMSS(sign, HH, MM, SS, mmm);
                else
                    checkBoundsDDMMSS(sign, HH, MM, SS, mmm);

        } catch (NumberFormatException e) {
              throw new IllegalArgumentException(e.getMessage());
        } catch (NoSuchElementException e) {
              throw new IllegalArgumentException(e.getMessage());
        }

        int retval;

        // Worked example: "-01:02:03.5" gives (1*3600000 + 2*60000 + 3*1000 + 500) * -1 =
        // -3723500.
        retval = HH*MILLISECS_PER_UNIT +
                 MM*MILLISECS_PER_MINUTE +
                 SS*MILLISECS_PER_SEC +
                 mmm;
        retval *= sign;

        return retval;
    }
    
    /**
     * Converts a string containing the angle either in RA or DEC format without colons into a 
     * corresponding number of milliarcsecs.
     */
    private static int stringToMilliarcsecNoColons(String s, boolean raStyle, boolean noBoundsCheck) throws IllegalArgumentException {
        
        int HH  = 0, MM  = 0, SS  = 0, mmm  = 0;

        int sign = 1;

        s=s.trim();
        
        int p=s.indexOf('.');
        String decs="000"; // this is the default
        String actual="";
        int len=s.length();
        int i=0;
        // With no decimal point, the whole string, apart from any leading '-', is taken as the
        // HHMMSS digits.
        if (p==-1) {
            p=len;
        }
        
        if (s.startsWith("-")) {
            i=1;
            sign=-1;
        }
        actual=s.substring(i,p).trim();
        if (p<len) {
            // Appending "000" means that a short fraction such as ".5" still yields three digits
            // ("500") when it is cut at 205.
            decs=(s.substring(p+1,len))+"000"; // add to the right so decs.substring(0,3) will not complain
            actual=TextUtils.padded("000000",6,actual);
        }
        else {
            // A single digit becomes "05" before right padding, so "5" is read as 05:00:00 and not
            // as 50:00:00.
            if (actual.length()==1) {
                actual="0"+actual;
            }
            actual=TextUtils.rightpadded("000000",6,actual);
        }
        decs=decs.substring(0,3);
        // Over six digits of HHMMSS input is rejected before fixed two-digit fields are taken. For
        // example, "123045" is read as 12, 30 and 45.
        if (actual.length()>6) {
            throw new IllegalArgumentException("String too long: \""+s+"\"");
        }
        
        String hhS=actual.substring(0,2);
        String mmS=actual.substring(2,4);
        String ssS=actual.substring(4,6);
        
        try { 
            // This yields the same sign as set above, because i is 1 only when the input starts
            // with '-'.
            sign = i==1 ? -1 : 1;
            HH = new Integer(hhS).intValue();
            MM = new Integer(mmS).intValue();
            SS = new Integer(ssS).intValue();
            mmm = new Integer(decs).intValue();
            if (!noBoundsCheck) {
                if (raStyle) {
                        checkBoundsHHMMSS(sign, HH, MM, SS, mmm);
                }
                else {
                    checkBoundsDDMMSS(sign, HH, MM, SS, mmm);
                }
            }

        } catch (NumberFormatException e) {
              throw new IllegalArgumentException(e.getMessage());
        } catch (NoSuchElementException e) {
              throw new IllegalArgumentException(e.getMessage());
        }

        int retval;
        
        retval = HH*MILLISECS_PER_UNIT +
                 MM*MILLISECS_PER_MINUTE +
                 SS*MILLISECS_PER_SEC +
                 mmm;
        retval *= sign;

        return retval;
    }

    /**
     * Return a string containing the RA given as milliseconds, in the format "HH:MM:SS.xxx".
     *
     * @throws IllegalArgumentException if the input value is not a valid RA value.
     */
    public static String milliarcsecToHHMMSS(int milliarcsecs) throws IllegalArgumentException {
        
        return milliarcsecToString(milliarcsecs, true, false);
    }

    /**
     * Return a string containing the time given as seconds, in the format "HH:MM:SS.xxx".
     * No bounds check is done.
     */
    public static String secToHHMMSS(int secs) throws IllegalArgumentException {
        
        return milliarcsecToString(secs*1000, false, true);
    }

    /**
     * Return a string containing the DEC in the format "EEE:MM:SS.xxx".
     *
     * @throws IllegalArgumentException if the input value is not a valid DEC value.
     */
    public static String milliarcsecToDDMMSS(int millis) throws IllegalArgumentException {

        return milliarcsecToString(millis, false, false);
    }

    /**
     * Return a string containing either the RA or DEC angle.
     *
     * @throws IllegalArgumentException if the input value is not a valid RA or DEC value
     *			and noBoundsCheck is false.
     */
    private static String milliarcsecToString(int millis, boolean raStyle, boolean noBoundsCheck) throws IllegalArgumentException {
        
        int HH=0, MM=0, SS=0, mmm=0;
        
        boolean negativeAngle = false;
        int tmpval = 0;

        if (!noBoundsCheck) {
            if (raStyle) {
                if (!isValidRA(millis)) {
                        throw new IllegalArgumentException("Invalid RA value: "+millis);
                }
            } else {
                if (!isValidDec(millis)) {
                        throw new IllegalArgumentException("Invalid DEC value: "+millis);
                }
            }
        }

        // The value is split as a magnitude, and the sign is added back as a prefix when the
        // string is built.
        if (millis < 0) {
            negativeAngle = true;
            millis = -millis;
        }

        HH   =  millis / MILLISECS_PER_UNIT;
        // The product is computed in long and then narrowed. The remainder is always below one
        // unit, so it fits in an int.
        tmpval = (int)(millis - ((long)HH * MILLISECS_PER_UNIT));
        MM   =  tmpval / MILLISECS_PER_MINUTE;
        tmpval -= ((long)MM * MILLISECS_PER_MINUTE);
        SS = tmpval / MILLISECS_PER_SEC;
        tmpval -= ((long) SS * MILLISECS_PER_SEC);
        mmm = tmpval;

        // Non-negative values are prefixed with a space, so positive and negative results have the
        // same width.
        String ret = (negativeAngle ? "-" : " ") +
                     TextUtils.zeroPadded(2, HH) + ":" +
	                 TextUtils.zeroPadded(2, MM) + ":" +
	                 TextUtils.zeroPadded(2, SS) + "." +
	                 TextUtils.zeroPadded(3, mmm);

        return ret;
    }
	
	/** Verify that the given number of millisecs is less than 24 hours*/
	public static boolean isValidRA(int millisec){
		if(millisec<0 || millisec >= MAX_MILLISECS_RA) {
			return false;
		}
		else {
			return true;
		}
	}

	/** Verify that the given number of millisecs is less than 90 degrees */
	public static boolean isValidDec(int millisec){
		if(millisec<-MAX_MILLISECS_DEC || millisec>MAX_MILLISECS_DEC) {
			return false;
		}
		else {
			return true;
		}
	}

	/** Return the input time in the format HHMMSS.sss*/
	public static String convertToXXMMSS(int incoming){
		//this method converts the milliseconds exptime into
		//a string in the format HHMMSS.sss
		String sign = "";
		
		
		if(incoming<0){
			sign="-";
			incoming = -incoming;
		}
			
	
		//If exptime in milliseconds is less than 0, then change
		//exptime to be positive.
		
		int ss =0;
		int mm =0;
		int hh =0;
		
		// Example: 3723500 gives ss=500, mm=3, hh=2 and incoming=1, so the result is "010203.500".
		// The hours left in incoming are not wrapped at 24.
		ss = incoming % 1000;
		incoming = incoming / 1000;
		mm = incoming % 60;
		incoming = incoming / 60;
		hh = incoming % 60;
		incoming = incoming / 60;
		
		// ss holds the milliseconds, mm the seconds, hh the minutes and incoming the hours
		String time   = sign + TextUtils.zeroPadded(2, incoming) +
					   TextUtils.zeroPadded(2, hh) +
					   TextUtils.zeroPadded(2, mm) + "." +
					   TextUtils.zeroPadded(3, ss);
	
		return time;
	}

    private static void checkBoundsHHMMSS(int sign, int HH, int MM, int SS, int sss) throws IllegalArgumentException {
		// A negative sign is always rejected for RA or time values, even for zero magnitudes.
		if(!((sign >= 0) && (HH < 24) && (MM < 60) && (SS < 60) && (sss < 1000))) {
	    	throw new IllegalArgumentException("Illegal HHMMSS value: " + valuesToString(sign, HH, MM, SS, sss));
		}
    }

    private static void checkBoundsDDMMSS(int sign, int DD, int MM, int SS, int sss) throws IllegalArgumentException {
		// DD is a magnitude here, because the callers pass the sign separately, so the check
		// covers both -90 and +90.
		if(!((DD <= 90) && (MM < 60) && (SS < 60) && (sss < 1000))) {
	    	throw new IllegalArgumentException("Illegal DDMMSS value: " + valuesToString(sign, DD, MM, SS, sss));
		}
	
		// Exactly 90 degrees is allowed only as 90:00:00.000. Any fractional part above it is
		// rejected.
		if(DD==90 && (MM>0 || SS>0 || sss>0)) {
	    	throw new IllegalArgumentException("Illegal DDMMSS value: " + valuesToString(sign, DD, MM, SS, sss));
		}
    }

    private static String valuesToString(int sign, int val1, int val2, int val3, int val4) {
	
		// Non-negative values are shown without a '+' sign.
		String sign_string = (sign < 0) ? "-" : "";

		return sign_string + val1 + ":" + val2 + ":" + val3 + "." + val4;
    }
    
    /** Round the given value to the given number of decimal places*/
    public static double round(double A, int decimal) {

	    int I;
	    double P,B;

	    P=1.0;
	    // P = 10^decimal. A decimal of zero or less leaves P at 1.0, which rounds to a whole
	    // number.
	    for (I=1; I<=decimal; I++) 
		    P=P*10.0;

	    B=A*P;

	    // Halves are rounded away from zero. For example, round(2.345, 2) gives B = 234.5, then
	    // 235, and returns 2.35; round(-2.345, 2) returns -2.35. B must fit in an int.
	    if (B>=0) 
		    I=(int)(B+0.5); 
	    else 
		    I=(int)(B-0.5);

	    return (double)I/P;
    }


    /**
     * Parse a date in ISO format into the number of seconds since 1/1/1970 UTC.
     * Uses the current system time zone.
     *
     * @param s The ISO date string to parse.
     * @exception java.text.ParseException if the string is not in the correct format.
     */
    public static long ISOdateToLong(String s) throws java.text.ParseException {

        // Missing fields are filled from today's date at 00:00:00 before parsing, so a partial
        // string such as "12:30" is accepted.
        s = Convert.completeISODateString(s);
 
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");    
  
        Date date = format.parse(s);
        long current = date.getTime();

        // The sub-second part is dropped by truncation. The string is interpreted in the JVM
        // default time zone.
        return current/1000;
    }

    /**
     * Convert a date in the number of seconds since 1/1/1970 UTC into a string, in the format
     * <code>yyyy-MM-ddTHH:mm:ss</code>. Uses the current system time zone.
     */
    public static String longToISODate(long value) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");    

        // The value is in seconds, so it is scaled to the milliseconds that Date expects.
        Date date = new Date(value*1000);

        return format.format(date);
    }

    /**
     * Format a date in ISO format, filling the missing values with default values. 
     * The default values for date is the current date, for time 0:0:0.
     *
     * @param s The ISO date string to parse.
     * @exception java.text.ParseException if the string is not in the correct format.
     *
     * @see org.renvivel.ohs.utilities.TextUtils#currentISODateTime()
     */
    public static String completeISODateString(String s) throws java.text.ParseException {

        String nowS = TextUtils.currentISODateTime();
        
        // Now set the default time to 0:0:0
        int index = nowS.indexOf('T');
        // The date part comes from the current date-time and the time is set to midnight. For
        // example, "2020-05-06T14:22:01" becomes "2020-05-06T00:00:00".
        String default_time = nowS.substring(0, index+1) + "00:00:00";

        return completeISODateString(s, default_time);
    }

    /**
     * Format a date in ISO format, filling the missing values with default values. 
     * A set of default values can be specified. 
     * @param s The ISO date string to parse.
     * @param default_value The ISO date string supplying the missing values.
     * @exception java.text.ParseException if the string is not in the correct format.
     */
    public static String completeISODateString(String s, String default_value) throws java.text.ParseException
    {
        String[] date_time = parseISODate(s);
        String[] default_time = parseISODate(default_value);

        StringBuffer sb = new StringBuffer();
        SimpleDateFormat format = null;

        // Fill empty fields with default 
	for(int i=0; i<date_time.length; i++) {
	    // Only empty fields are replaced. A field that is present, even "0", is kept.
	    if(date_time[i].length() == 0)
		date_time[i] = default_time[i];
	}

        // Now format the number of digits correctly
        sb.append(TextUtils.zeroPadded(4, date_time[0]));
        sb.append('-');
        sb.append(TextUtils.zeroPadded(2, date_time[1]));
        sb.append('-');
        sb.append(TextUtils.zeroPadded(2, date_time[2]));
        sb.append('T');
        sb.append(TextUtils.zeroPadded(2, date_time[3]));
        sb.append(':');
        sb.append(TextUtils.zeroPadded(2, date_time[4]));
        sb.append(':');
        sb.append(TextUtils.zeroPadded(2, date_time[5]));

        String ret = sb.toString();

        // Verify that this is a valid date
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");    
        // A non-lenient parse rejects field values that are out of range, such as month 13 or
        // February 30, instead of rolling them over.
        format.setLenient(false);

        Date date = format.parse(ret);

        if(date == null)
            throw new java.text.ParseException(ret, 0);
        
        // Also need to check if it is within our boundaries (1970-2037)
        try {
            // A year that cannot be read as an int, for example one containing '.', skips this
            // range check without raising an error.
            int year = Integer.parseInt(date_time[0]);

            if(year < 1970 || year > 2037)
                throw new java.text.ParseException(ret, 0);
        } catch (NumberFormatException e) {
        }

        return ret;
    }


    /**
     * Return a string array containing the values for yyyy, MM, dd, HH, mm, ss.
     * These can be digits or empty strings.
     */
    private static String[] parseISODate(String s) throws java.text.ParseException
    {
        String[] tmp = new String[6];
        String sDate = "";
        String sTime = "";

        s = s.trim();

        int index = s.indexOf('T');

        if(index == -1)
            sDate = s;
        else
        {
            sDate = s.substring(0, index);
            sTime = s.substring(index+1);
        }
        
        String time_token = sDate;

        // Split the date part, starting from the day
        int pos = 0;
        int i=2;

        while(i >= 0)
        {
            // Date fields are split from the right, so "05-12" gives month 05 and day 12, and the
            // year stays empty. Any hyphen-separated parts beyond three are ignored.
            pos = time_token.lastIndexOf('-');

            if(pos == -1)
            {
                tmp[i] = time_token;
                time_token = "";
            }
            else
            {
                tmp[i] = time_token.substring(pos+1);
                time_token = time_token.substring(0, pos);
            }

            i--;

        }

        // Now check the HH:mm:ss
        time_token = sTime;
        i = 3;

        while(i <= 5)
        {
            // Time fields are split from the left, so "10" gives the hour only. Anything after a
            // third ':' stays in the seconds field.
            pos = time_token.indexOf(':');

            if(pos == -1)
            {
                tmp[i] = time_token;
                time_token = "";
            }
            else
            {
                tmp[i] = time_token.substring(0, pos);
                time_token = time_token.substring(pos+1);
            }

            i++;
        }

        // Now check that each entry contains only digits or '.'
        for(i=0; i<tmp.length; i++)
        {
            for(int e=0; e<tmp[i].length(); e++)
            {
                char ch = tmp[i].charAt(e);

                // Only digits and '.' are allowed. An empty field passes this check, and the error
                // offset is the position within that field, not within the whole string.
                if(!Character.isDigit(ch) && ch != '.')
                    throw new java.text.ParseException(tmp[i], e);
            }
        }

        return tmp;
    }
    
}
