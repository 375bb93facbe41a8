package org.renvivel.ohs.dfs.docviewdatatrans;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;

/**
 *  An ObjAdaptor class for handling TimeDurations. This ObjAdaptor converts between
 *  time durations (in seconds as a Long) to a String. This String has the format dddTHH:mm:ss
 *
 */
public class TimeDurationAdaptor extends ObjAdaptor {
    
	/**
	 * This is both the parse origin and the display text for a missing value.
	 */
	private static final String ZERO_TIME = "0T00:00:00";
	
    /**
     *  Constructs a default TimeDurationAdaptor.
     */
    public TimeDurationAdaptor() {
        // The property type is the primitive long, measured in seconds.
        super( Long.TYPE );
    }


    /**
     *  Constructs a TimeDurationAdaptor with context.
     *
     * @param  obj        The object from which to access the property
     * @param  fieldName  The name of the field represented by the propert.
     */
    public TimeDurationAdaptor(Object obj, String fieldName) {
        super( Long.TYPE, obj, fieldName );
    }


    /**
     *  Translates from a String (with format dddTHH:mm:ss) to
     * a Long representing seconds.
     *  
     * The value is taken as an offset to a zero time of 0T00:00:00, i.e. a
     * time duration in seconds.
     *
     * @param  s  The string to be turned into a long
     *
     * @return    The object representing the long.
     */
    public Object toMetaLevelObject(String s) {
        
    	// Null, unparseable or failing input all yield 0.
    	Long returnValue = new Long(0);

    	if ( s != null ) {
    		try {
    			//parse user input: dTHH:mm:ss
    			SimpleDateFormat dFormatter = new SimpleDateFormat("d'T'HH:mm:ss");
    			// The ParsePosition form returns null on failure instead of throwing.
    			Date tmpDate = dFormatter.parse( s, new ParsePosition(0) );

    			//parse time 0
    			Date originDate = dFormatter.parse( ZERO_TIME, new ParsePosition(0) );

    			//only if the input could be parsed
    			if ( tmpDate != null )  {
    				// Integer division drops any leftover milliseconds.
    				returnValue = new Long( (tmpDate.getTime() - originDate.getTime()) / 1000 );
    			} 

    		} catch ( Exception e ) {
    			// Exceptions are only printed, and the caller receives 0.
    			e.printStackTrace();
    		}
    	}

    	return returnValue;
    }


    
    /**
     *  Translates from a Long representing seconds to a String
     * (with format dddTHH:mm:ss)
     *  
     *
     * @param  o  The object to be turned into a string.
     *
     * @return    The duration represented as a string.
     */
    public String fromMetaLevelObject(Object o) {
        if( o == null ) return ZERO_TIME;
        
        // A non-Long throws ClassCastException.
        long duration = ((Long)o).longValue();
        
        // Seconds are converted to milliseconds after the epoch, so the duration reads as a UTC
        // instant.
        Date currDate = new Date(duration*1000);
        
        SimpleDateFormat fmt = new SimpleDateFormat("d'T'HH:mm:ss");
        fmt.format(new Date( (duration*1000) ) );
        
        SimpleDateFormat fmtDays = new SimpleDateFormat("d"); 
        fmtDays.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Whole days are counted directly from the seconds. For example, 90000 seconds
        // gives 1 day.
        int days = (int) (duration / 86400);
        
        SimpleDateFormat fmtHours = new SimpleDateFormat("HH:mm:ss");
        // UTC keeps the local zone offset from shifting the hours. So 90000 seconds gives
        // "01:00:00", and the full result is "1T01:00:00".
        fmtHours.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hours = fmtHours.format(currDate);
                
        StringBuffer date = new StringBuffer().append(days).append('T').append(hours);	
        
        return date.toString();
    }

}
