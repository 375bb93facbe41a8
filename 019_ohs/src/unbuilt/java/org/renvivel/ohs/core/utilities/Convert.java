package org.renvivel.ohs.core.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Convert
{
   	private static Logger stdlog_ = Logger.getLogger(Convert.class);
   	
   public final static String ST_TIME_FORMAT = "HH:mm";
   public final static int SEC_PER_MINUTE = 60;
   public final static int SEC_PER_HOUR = 60*60;
   public final static int SEC_PER_DAY = 24*60*60;
   public final static int MILLISECS_PER_SEC = 1000;
   public final static int MILLISECS_PER_MINUTE = MILLISECS_PER_SEC*SEC_PER_MINUTE;
   public final static int MILLISECS_PER_UNIT = MILLISECS_PER_SEC*SEC_PER_HOUR;
   public final static int DECIMAL_PLACES_ACCURACY = 3;
   public final static int MAX_MILLISECS_RA  = 24 * MILLISECS_PER_UNIT;
   public final static int MAX_MILLISECS_DEC = 90 * MILLISECS_PER_UNIT;

   public final static int EXECTIME_MAX = SEC_PER_DAY - 1;
   public static final int EXECTIME_ERR = -(SEC_PER_DAY - 1);
   public static final String EXECTIME_ERR_STRING = "-23:59:59.000";
   public static final long TIME_MAX = (long)Integer.MAX_VALUE + 1L;
   public static final long ENDTIME_MAX = (long)Integer.MAX_VALUE;
   public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
   public static final String DURATION_FORMAT = "d'T'HH:mm:ss";

   /** 
    * gets the current time in seconds
    * 
    * @return the current time in a long in seconds
    */
   public static long getCurrentTime()
   {
      return System.currentTimeMillis() / 1000;
   }

	
	public static int convertHHMMTOSeconds(String duration) throws NumberFormatException
	{
		int seconds=0;
		
		String tokens[] = duration.split(":");
		if (tokens==null || tokens.length != 2)
		{
			throw new NumberFormatException("Invalid format should be hh:mm not "+duration);
		}
		if (tokens[0].length() > 2 || tokens[1].length() > 2)
		{
			throw new NumberFormatException("Invalid format should be hh:mm not "+duration);
		}
		
		try
		{
			seconds = Integer.valueOf(tokens[0]) * 3600 + Integer.valueOf(tokens[1])*60;
		}
		catch(NumberFormatException e)
		{
			stdlog_.debug("HH MM "+duration);
			throw new NumberFormatException("Invalid format should be hh:mm not "+duration);
		}
		catch(IndexOutOfBoundsException e)
		{
			throw new NumberFormatException("Invalid format should be hh:mm not "+duration);

		}
		
		
		return seconds;
	}

	/** gets the milliarcsecs object representation of a HH:MM:SS.sss string.
	 *  Works for ** NEGATIVE ** numbers too.
	 *
	 * @param 	hhmmss 	A string in the <i>+HH:MM:SS.sss</i> format
    * with + or - for negative values. 
	 * @return 	the value in milliarcsecs made up of the input string
	 * @throws IllegalArgumentException if the string is malformed or out of bounds
    * 
	 */

	public static int HHMMSSToMilliarcsec(String hhmmss)
		throws IllegalArgumentException
	{
		return stringToMilliarcsec( hhmmss, true, false );
	}
	
	public static int HHMMSSToSec(String hhmmss)
	throws IllegalArgumentException
	{
		// Work in ms and then divide by 1000
		int ms = stringToMilliarcsec( hhmmss, false, true );
		return ms/1000;
	}
	
	
	/** gets the milliarcsecs object representation of a DD:MM:SS.sss string.
	 *  Works for ** NEGATIVE ** numbers too.
	 *
	 * @param 	ddmmss 	A string in the <i>+DD:MM:SS.sss</i> format
    * with + or - for negative values. 
	 * @return 	the value in milliarcsecs made up of the input string
	 * @throws IllegalArgumentException if the string is malformed or out of bounds
    * 
	 */

	public static int DDMMSSToMilliarcsec(String ddmmss)
		throws IllegalArgumentException
	{
		return stringToMilliarcsec( ddmmss, false, false );
	}
	
	public static int DDMMSSToMilliarcsec(String ddmmss, boolean skipValdityCheck )
	throws IllegalArgumentException
	{
		return stringToMilliarcsec( ddmmss, false, skipValdityCheck );
	}
	
	private static int stringToMilliarcsec( String hhmmss, boolean hhmmssFormat, boolean skipComplianceCheck )
	throws IllegalArgumentException
	{ 
      String s = hhmmss;

		// remove '+' if present
		if (s.startsWith("+")) s = s.substring(1);

		// strings without colons are handled separately
		if (s.indexOf(':') == -1) {
			return stringToMilliarcsecNoColons(s,hhmmssFormat,skipComplianceCheck);
		}

		int hour = 0;
		int min  = 0;
		int sec  = 0;
		int mSec = 0;
		int sign = 1;

		StringTokenizer st = new StringTokenizer( s, " :" );
		try {
			String hourToken = st.nextToken();
			if (st.hasMoreTokens() ) {
				min = new Integer(st.nextToken()).intValue();
				if (st.hasMoreTokens() ) {
					// Switching delimiters to ": ,." makes the seconds token stop at the decimal
					// point, so "12:34:56.7" yields 56 here and "7" for the next token.
					sec = new Integer(st.nextToken(": ,.")).intValue();
					if (st.hasMoreTokens() ) {
						// After the seconds the delimiters become only ".,", so the rest of the
						// string is taken as the fraction; "7" is padded to "7000" and cut to
						// "700", i.e. 700 ms.
						String msString = st.nextToken(".,");
						for (int i = 1; i <= 3; i++) msString += "0";
						msString = msString.substring(0, 3);
						mSec = new Integer(msString).intValue();
					}
				}
			}
			
			// The sign is read from the hour token only, and the hour is then stored positive, so
			// "-00:30:00" still gives a negative result through sign.
			if (hourToken.startsWith("-")) {
		    sign = -1;
        hour = -new Integer(hourToken).intValue();
			} else {
				hour = new Integer(hourToken).intValue();
			}
			
			if (skipComplianceCheck==false)
			{
				if (hhmmssFormat) {
					checkBoundsHHMMSS( sign, hour, min, sec, mSec );
				} else {
					checkBoundsDDMMSS( sign, hour, min, sec, mSec );
				}
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException( e.getMessage() );
		} catch (NoSuchElementException e) {
			throw new IllegalArgumentException( e.getMessage() );
		}

		// Example: "01:02:03.5" gives 1*3600000 + 2*60000 + 3*1000 + 500 = 3723500. With the check
		// skipped, large hours can overflow int without any error.
		int value = sign * (hour * MILLISECS_PER_UNIT +
				              min * MILLISECS_PER_MINUTE + 
							      sec * MILLISECS_PER_SEC + 
                       mSec);
 
		return value;
	}
   
   
private static int stringToMilliarcsecNoColons( String hhhmmss, boolean hhmmssFormat, boolean skipComplianceCheck )
throws IllegalArgumentException 
{ 
	String s = hhhmmss;
	int hour;
	int min;
	int sec;
	int mSec;
	int sign = -1;
	String msString = "000";
	String secString;
	String minString;
	String hourString;
	int sdot;
	int len;

	s = s.trim();
	sdot = s.indexOf('.');
	len = s.length();
	int endint = sdot == -1 ? len : sdot;
	String nonzIntPart;
	int signoffs = s.startsWith("-") ? 1 : 0; 

	nonzIntPart = s.substring(signoffs, endint).trim();

	// With a decimal point the integer part is padded on the left, so "12.5" reads as
	// 00:00:12.500; without one it is padded on the right, so "12" reads as 12:00:00.
	if (endint < len) {
		msString = s.substring(endint+1, len) + "000";
		s = TextUtils.padded("000000", 6, nonzIntPart);
	} else {
		// A single digit is first turned into two so that "5" becomes 05:00:00 and not 50:00:00.
		if (nonzIntPart.length()==1) {
			nonzIntPart = "0"+nonzIntPart;	
		}

		s = TextUtils.rightpadded("000000", 6, nonzIntPart);
	} 

	msString = msString.substring(0, 3);

	// Six digits is the most this form accepts; longer integer parts, such as "1234567", are
	// rejected before splitting.
	if (s.length() > 6) {
		throw new IllegalArgumentException( "String too long: \"" + 
				hhhmmss.trim() + "\""); }

	hourString = s.substring(0, 2);
	minString  = s.substring(2, 4);
	secString  = s.substring(4, 6);

	try {
		if (signoffs == 1)
		{
			sign = -1;
		}
		else
		{
			sign = 1;
		}
		hour = new Integer(hourString).intValue();
		min = new Integer(minString).intValue();
		sec = new Integer(secString).intValue();
		mSec = new Integer(msString).intValue();

		if (skipComplianceCheck==false)
		{
			if (hhmmssFormat)
			{
				checkBoundsHHMMSS( sign, hour, min, sec, mSec );
			} 
			else 
			{
				checkBoundsDDMMSS( sign, hour, min, sec, mSec );
			}
		}
	} 
	catch (NumberFormatException e) 
	{
		throw new IllegalArgumentException( e.getMessage() );
	} 
	catch (NoSuchElementException e) 
	{
		throw new IllegalArgumentException( e.getMessage() );
	}

	int value = sign * (hour 		  * MILLISECS_PER_UNIT +
			min * MILLISECS_PER_MINUTE + 
			sec *  MILLISECS_PER_SEC + 
			mSec );
	
	return value;
}

	/**
    * Generates a string representation in format HH:MM:SS.sss from the milliarcsec argument.
    * Works for ** NEGATIVE ** numbers too.
	 *
	 * @param milliarcsec milliarcsecs
	 * @return 	the string representation of the input number
	 * @throws IllegalArgumentException if the value is not a valid RA
	 */
	public static String milliarcsecToHHMMSS(int milliarcsec)
		throws IllegalArgumentException
	{ 
		return milliarcsecToString( milliarcsec, true, false );
	}
	
	public static String secToHHMMSS(int sec)
	throws IllegalArgumentException
	{ 
		// Convert to milliseconds
		long ms = sec * 1000L;
		return milliarcsecToString( ms, false, true );
	}

	/**
	 * Generates a string representation in format DD:MM:SS.sss from the milliarcsec argument.
	 * Works for ** NEGATIVE ** numbers too.
	 *
	 * @param milliarcsec milliarcsecs
	 * @return 	the string representation of the input number
	 * @throws IllegalArgumentException if the value is not a valid DEC
	 */
	public static String milliarcsecToDDMMSS(int milliarcsec)
	throws IllegalArgumentException
	{ 
		return milliarcsecToString( milliarcsec, false, false );
	}

	private static String milliarcsecToString(long milliarcsec, boolean hhmmssFormat, boolean skipComplianceCheck)
	throws IllegalArgumentException 
	{
		//Check legality of inputted milliarcsec value if required
		if (skipComplianceCheck==false)
		{
			// The long range check matters because secToHHMMSS passes a long that may exceed int,
			// but that path skips this block.
			if (milliarcsec > Integer.MAX_VALUE || milliarcsec < Integer.MIN_VALUE )
			{
				throw new IllegalArgumentException( "Integer value out of bounds: " + milliarcsec);
			}

			if (hhmmssFormat) 
			{
				if (!Convert.isValidRA((int)milliarcsec)) 
				{
					throw new IllegalArgumentException( "Invalid RA value: " + milliarcsec );
				}
			} 
			else 
			{
				if (!Convert.isValidDec((int)milliarcsec)) 
				{
					throw new IllegalArgumentException( "Invalid DEC value: " + milliarcsec );
				}
			}
		}

		// Positive values get a leading space and not '+', so the output is always 13 characters
		// for hours below 100.
		char sign = 0x20; //' ';

		if (milliarcsec < 0)
		{
			sign = 0x2D; //'-';
			// Forcing the value positive before dividing keeps every part non-negative, so only
			// the leading character carries the sign.
			milliarcsec = -milliarcsec;                // force it positive
		}

		long h = milliarcsec / MILLISECS_PER_UNIT;    // get hour part
		milliarcsec -= h * MILLISECS_PER_UNIT;        // and dispose of it

		long m = milliarcsec / MILLISECS_PER_MINUTE;  // get minute part 
		milliarcsec -= m * MILLISECS_PER_MINUTE;      // and dispose of it

		long s = milliarcsec / MILLISECS_PER_SEC;     // get second part
		milliarcsec -= s * MILLISECS_PER_SEC;         // and dispose of it

		long ms = milliarcsec;                        // what's left is milli-secs
		
		return (char)sign + 
		TextUtils.zeroPadded(2, h)  + ":" +
		TextUtils.zeroPadded(2, m)  + ":" +
		TextUtils.zeroPadded(2, s)  + "." +
		TextUtils.zeroPadded(3, ms);
	}

	public static boolean isValidRA( int milliarcsec ) {
		// RA runs from 0 up to but not including 24 hours, that is 0 to 86399999.
		return (0 <= milliarcsec  && milliarcsec < MAX_MILLISECS_RA);
	}

	public static boolean isValidDec( int milliarcsec ) {
		// DEC excludes -90 degrees but includes +90, so the two ends are not treated alike.
		return (-MAX_MILLISECS_DEC < milliarcsec  &&  milliarcsec <= MAX_MILLISECS_DEC);
	}

   /**
    * Unlike milliarcsecToString, the result has no colons and no bounds check; for example 3723500
    * gives "010203.500". Negating Integer.MIN_VALUE leaves it negative.
    */
   public static String convertToXXMMSS (int milliSec)
	{
   	int mSec, sec, min, hour;
		String sign = "";
		
		if (milliSec < 0)
		{
			sign = "-";
			milliSec = -milliSec;                       // force it positive
		}
		
		mSec = milliSec % 1000;
		milliSec = milliSec / 1000;
		sec = milliSec % 60;
		milliSec = milliSec / 60;
		min = milliSec % 60;
		milliSec = milliSec / 60;
		hour = milliSec;
	
		return sign +
					 TextUtils.zeroPadded(2,hour) +
					 TextUtils.zeroPadded(2,min)  +
					 TextUtils.zeroPadded(2,sec)  +
					 "." +
					 TextUtils.zeroPadded(3,mSec);
	}

	// checks whether an integer argument lies within reasonable time limits
	// throws IllegalArgumentException if anything wrong

	private static void checkBoundsHHMMSS(int sign, int h, int m, int s, int Ms) 
	throws IllegalArgumentException
	{
		boolean ok = false;

		// The loop runs at most once; break is used as an early exit to the single throw below.
		while (!ok) {
			// HHMMSS values must not be negative, so any minus sign fails here.
			if (sign < 0) break;
			if (h >= 24) break;
			if (m >= 60) break;
			if (s >= 60) break;
			if (Ms >= 1000) break;

			ok = true;
		}

		if (!ok) {
			throw new IllegalArgumentException( "Illegal HHMMSS value: " + 
					valuesToString(sign, h, m, s, Ms) );
		}
	}

	private static void checkBoundsDDMMSS(int sign, int d, int m, int s, int Ms) 
	throws IllegalArgumentException
	{
		boolean ok = false;

		while (!ok) {

			// The sign is not checked here, so a DDMMSS value may be negative down to -90 degrees.
			if (d > 90) break;
			if (m >= 60) break;
			if (s >= 60) break;
			if (Ms >= 1000) break;

			// Exactly 90 degrees is allowed only with zero minutes, seconds and milliseconds.
			if (d == 90) {
				if (m > 0 || s > 0 || Ms > 0) break;
			}

			ok = true;
		}

		if (!ok) {
			throw new IllegalArgumentException( "Illegal DDMMSS value: " + 
					valuesToString(sign, d, m, s, Ms) );
		}
	}


	private static String valuesToString(int sign, int h, int m, int s, int Ms) 
	{
		String signStr = null;

		if (sign < 0) signStr = "-"; else signStr = "";

		return (signStr + h + ":" + m + ":" + s + "." + Ms);
	}

	/**
	 * Helper method that allows rounding of a double
	 */
	public static double round(double real, int dp) {
		double factor = 1;
		for(int i = 1; i <= dp; i++) {
			factor *= 10.0;
		}
		real = real * factor;
		// Half is added away from zero, so round(-2.345, 2) gives -2.35. The cast to long truncates
		// toward zero.
		if (real >= 0.0) {
			real = (real + 0.5);
		} else {
			real = (real - 0.5);
		}
		return ((long)real) / factor;
	}

	/**
	 * Converts an ISO format date and time to an epoch time in seconds
	 * @param dateStr ISO format (e.g.: 2005-08-11T09:22:00)
	 * @return long seconds since 1970(epoch time)
	 */
	public static long ISOdateToLong(String dateStr) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(ISO_DATE_FORMAT);

		// Filling in missing parts first lets "2005-08-11" or a bare time parse, using today's
		// date and midnight for the missing fields.
		dateStr = completeISODateString(dateStr);

		Date dateObj = df.parse(dateStr);
		// Dates are parsed and formatted in the JVM's default time zone, since no zone is set on
		// the format.
		return dateObj.getTime()/1000;
	}
	/**
	 * Converts an epoch time in seconds from 1970 to an ISO format date and time
	 * @param millis seconds since 1970(epoch time)
	 * @return an ISO format date and time (e.g.: 2005-08-11T09:22:00)
	 */
	public static String longToISODate(long millis) {
		SimpleDateFormat df = new SimpleDateFormat(ISO_DATE_FORMAT);
		// The argument is seconds despite its name; it is multiplied by 1000 for Date.
		Date dateObj = new Date(millis*1000);
		return df.format(dateObj);
	}

   public static String longToHHSS(long millis)
   {
		SimpleDateFormat df = new SimpleDateFormat(ST_TIME_FORMAT);
		Date dateObj = new Date(millis*1000);	
		return df.format(dateObj);
   }

	public static String completeISODateString(String date) throws ParseException {
		String currentISODateTime = TextUtils.currentISODateTime();
		return completeISODateString(date,
				currentISODateTime.substring(0,currentISODateTime.indexOf('T')+1) + "00:00:00");
	}

	public static String completeISODateString(String date, String defaultDate) throws ParseException {
		String[] paramDate = parseISODate(date);
		String[] defaultParamDate = parseISODate(defaultDate);
		StringBuffer fullDate = new StringBuffer();
		/* Check each one of the ISO date parameters separately.
		 * If empty, replace with the default one */
		for (int i=0; i<paramDate.length; i++) {
			// Each empty field is taken from the default, so "T10:00" keeps today's date and only
			// changes the hour.
			if (paramDate[i].length()==0) {
				paramDate[i] = defaultParamDate[i];
			}
		}
		/* Now, rebuild the date in the new format */
		fullDate.append(TextUtils.zeroPadded(4, paramDate[0]));
		fullDate.append('-');
		fullDate.append(TextUtils.zeroPadded(2, paramDate[1]));
		fullDate.append('-');
		fullDate.append(TextUtils.zeroPadded(2, paramDate[2]));
		fullDate.append('T');
		fullDate.append(TextUtils.zeroPadded(2, paramDate[3]));
		fullDate.append(':');
		fullDate.append(TextUtils.zeroPadded(2, paramDate[4]));
		fullDate.append(':');
		fullDate.append(TextUtils.zeroPadded(2, paramDate[5]));
		String fullDateStr = fullDate.toString();

		// Check this is a date
		SimpleDateFormat df = new SimpleDateFormat(ISO_DATE_FORMAT);
		// Strict parsing rejects values such as month 13 or day 32 instead of rolling them over.
		df.setLenient(false);
		Date dateObj = df.parse(fullDateStr);

		if (dateObj==null) {
			throw new ParseException(fullDateStr,0);
		}

		// Check it's between bounds
		try {
			int year = Integer.parseInt(paramDate[0]);
			// Years are limited to 1970..2037, the range of whole seconds held in a signed 32-bit
			// value counted from the 1970 epoch.
			if (year < 1970 || year > 2037) {
				throw new ParseException(fullDateStr,0);
			}
		} catch (NumberFormatException nfe) {
			// a year that is not a plain integer skips the bounds check
		}
		return fullDateStr;
	}

	private static String[] parseISODate(String date) throws ParseException {
      /**
       * Parse the ISO format date (also supports different granularity): (YYYY-MM-DD'T'HH:MI:SS)
       * @arg date: String with the date (Aug 1st UT 10:00am: 2005-08-01T10:00:00)
       * @return a String array containing values for: [ yyyy,MM,dd,HH,MI,SS ]
       * @exception ParseException something wrong with the string format
       */
      String YYYYMMDD   = "";
      String HHMISS     = "";
      String[] dateArgs = new String[6];

      // Split date
      date = date.trim();
      int timeIndex = date.indexOf('T');
      if (timeIndex==-1) {
    	  YYYYMMDD = date;
      } else {
    	  YYYYMMDD = date.substring(0,timeIndex);
    	  HHMISS = date.substring(timeIndex+1);
      }

      String date_ = YYYYMMDD;

      // Get YYYY MM DD
      for (int i=2;i>=0;i--) {
    	  int index = date_.lastIndexOf('-');
          if (index==-1) {
              dateArgs[i]=date_;
              date_ ="";
          } else {
              dateArgs[i] = date_.substring(index+1);;
              date_ = date_.substring(0,index);
          }
      }

      date_ = HHMISS;

      // Get HH MI SS
      for (int i=3;i<=5;i++) {
    	  int index = date_.indexOf(':');
          if (index==-1) {
              dateArgs[i]=date_;
              date_ ="";
          } else {
              dateArgs[i] = date_.substring(0,index);;
              date_ = date_.substring(index+1);
          }
      }
      
      for (int i=0; i<dateArgs.length; i++) {
    	  for (int k=0; k<dateArgs[i].length(); k++) {
    		  char c = dateArgs[i].charAt(k);
    		  // A '.' passes this check, but the strict date parse later rejects it.
    		  if (!Character.isDigit(c) && c!='.') {
    			  throw new ParseException(dateArgs[i],k);
    		  }
    	  }
      }
      return dateArgs;
	}

}
