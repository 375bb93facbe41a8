/*
 * Converts between signed "hh:mm:ss.fff" text and an Integer count of milliseconds: GUI text is
 * parsed into milliseconds, and database values are formatted back into text. The constructor
 * calls this_() to set the unit sizes, with hours as the largest unit. The class objects that
 * describe the GUI and database types are cached in static fields.
 */
package org.renvivel.ohs.dbb.client;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.renvivel.ohs.utilities.TextUtils;

public class Coordinate implements DbbDataType {
    private static final String DEFAULT_ANGLE_ = "-00:00:00.000";

    /**
     * Instance fields filled by this_(); they are zero until the constructor has run.
     */
    int MILLISECS_PER_SEC;
    int MILLISECS_PER_MINUTE;
    int MILLISECS_PER_UNIT;

    int DECIMAL_PLACES_ACCURACY;

    static Class stringClass, integerClass;

    /**
     * @exception IllegalArgumentException -- if values out of bounds.
     */
    public void checkBounds(int sign,
			    int hours,
			    int minutes,
			    int seconds,
			    int milliseconds) {

	// toDatabaseData only ever passes a sign of 1 or -1.
	if(sign < -1 || hours >= 24 || minutes >= 60 || 
	   seconds >= 60 ||
	   milliseconds >= 1000) {
	    
	    throw new IllegalArgumentException("Illegal time value");
	}

    }
    
    public String fromDatabaseData(Object dataFromDatabase) {
	
	if(dataFromDatabase == null) 
	    return "00:00:00.0000";

	// For 3723004 this gives 1 hour, 2 minutes, 3 seconds and a remainder of 4 ms; for -3723004
	// the same parts are preceded by '-'.
	long l = ((Integer)dataFromDatabase).intValue();

	boolean isNegative = l < 0L;

	if(isNegative)
	    // take abs()
	    l = -l;

	long hours, minutes, seconds;
	
	hours = l / MILLISECS_PER_UNIT;
	l -= hours * MILLISECS_PER_UNIT;

	minutes = l / MILLISECS_PER_MINUTE;
	l -= minutes * MILLISECS_PER_MINUTE;

	seconds = l / MILLISECS_PER_SEC;
	l -= seconds * MILLISECS_PER_SEC;

	// long l is now the milliseconds residual
	return new StringBuffer().
	append(isNegative ? "-" : " ").
	append( TextUtils.zeroPadded(2, hours)).
	append( ':' ).
	append( TextUtils.zeroPadded(2, minutes)).
	append( ':' ).
	append( TextUtils.zeroPadded(2, seconds)).
	append( '.' ).
	append( TextUtils.zeroPadded(3, l) ).
	toString();
    }

    public Object toDatabaseData(String dataFromGUI) {

	int result = 0;

	// For "12:34:56.7" the tokens are "12" and "34", then "56" with the wider delimiter set, then
	// "7" with "." and "," only.
	StringTokenizer st = new StringTokenizer(dataFromGUI, " :");

	try {
	    String candidate = st.nextToken();
	    int sign = 1;
	    int hours, minutes, seconds, milliseconds;
	    hours = minutes = seconds = milliseconds = 0;
	    
	    if(st.hasMoreTokens()) {
		minutes = ( new Integer( st.nextToken() ) ).intValue();

		if( st.hasMoreTokens() ) {
		    seconds = (new Integer( st.nextToken(": ,.") ) ).intValue();
		    
		    if(st.hasMoreTokens() ) {
			// pad it to get three digits
			String milli = st.nextToken(".,");

			// "7" becomes "7000" and is cut to "700", so the digits count as fractions of a
			// second: ".7" means 700 ms and extra digits beyond three are dropped.
			for(int i = 1; i <= DECIMAL_PLACES_ACCURACY; i++)
			    milli += '0';

			milli = milli.substring(0, DECIMAL_PLACES_ACCURACY);

			milliseconds = (new Integer(milli)).intValue();
		    }
		}
	    }

	    // The sign is taken from the text, so "-00:30" still gives a negative value even though
	    // the hours are zero.
	    if(candidate.startsWith("-")) {
		sign = -1;

		hours = -( new Integer(candidate) ).intValue();

	    }
	    else
		hours = ( new Integer(candidate) ).intValue();

	    checkBounds(sign, hours, minutes, seconds, milliseconds);
	    
	    result = sign * (hours * MILLISECS_PER_UNIT + 
			     minutes * MILLISECS_PER_MINUTE + 
			     seconds * MILLISECS_PER_SEC + 
			     milliseconds);

	}
	catch(NumberFormatException e) {
	    // Input that is empty or not numeric, including the empty string, surfaces as
	    // IllegalArgumentException.
	    throw new IllegalArgumentException(e.getMessage());
	}
	catch(NoSuchElementException ee) {
	    throw new IllegalArgumentException(ee.getMessage());
	}

	return new Integer(result);

    }

    public Class getDataType() {
	if(stringClass == null)
	    stringClass = classForName("[Ljava.lang.String;", false);
	return stringClass;
    }

    public Class getDatabaseType() {
	if(integerClass == null)
	    integerClass = classForName("[Ljava.lang.Integer;", false);
	return integerClass;
    }

    public int getDataTypeLength() {
	// The field width is the length of the default "-00:00:00.000" text, which is 13.
	return DEFAULT_ANGLE_.length();
    }

    private final void this_() {
	MILLISECS_PER_SEC = 1000;
	MILLISECS_PER_MINUTE = 60000;
	MILLISECS_PER_UNIT = 3600000;

	DECIMAL_PLACES_ACCURACY = 3;


    }

    public Coordinate() {
	this_();
    }

    static Class classForName(String className, boolean loadClassOnError) {

	try {
	    Class c = Class.forName(className);
	    if(loadClassOnError == false) {
		c = c.getComponentType();
	    }
	    return c;
	}
	
	catch(ClassNotFoundException cnfe) {
	    String msg = cnfe.getMessage();

	    // Replace code below with a more suitable Error

	    throw new NoClassDefFoundError(msg);
	}
    }
}
