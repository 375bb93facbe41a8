package org.renvivel.ohs.dfs.docviewdatatrans;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.phase2.TimeInterval;

/**
 * Converts a time interval array of the form "start:end;start:end;..."
 * example "75600:10800;82800:10800;" into an array of TimeIntervals,
 * and back.
 */
public class TimeIntervalsAdaptor extends ObjAdaptor {

    static private Logger stdlog_ = Logger.getLogger( TimeIntervalsAdaptor.class );
    /**
     * The empty array only supplies the TimeInterval[] class for the base constructor.
     */
    private static final TimeInterval[] tiArray_ = new TimeInterval[ 0 ];
    
    public TimeIntervalsAdaptor( ) {
        super( tiArray_.getClass( ) );
    }

    public TimeIntervalsAdaptor( final Object obj, final String fieldName ) {
        super( tiArray_.getClass( ), obj, fieldName );
    }

    public Object toMetaLevelObject( final String value ) {
        TimeInterval[] tis = parseTimeIntervalArrayString(value);
        return tis;
    }

    /**
     * Each interval ends with ';', and text after the last ';' that is not blank is the last
     * interval, so "100:200" alone yields one interval. newValue must be non-null.
     */
    public static TimeInterval[] parseTimeIntervalArrayString(String newValue) {
        // ---- split up the list by the field separator ';' ---- //
        Vector<TimeInterval> intervals = new Vector<TimeInterval>();
        
        int idx = -1;
        int oldIdx = 0;
        stdlog_.debug("New Value = " +newValue);
        while (true) {
            idx = newValue.indexOf(';', oldIdx);
            if (idx < 0) break;

            String timeVal = newValue.substring(oldIdx, idx);
            // An empty entry, as from ";;", has no ':' and throws IllegalArgumentException.
            intervals.addElement(parseTimeIntervalString(timeVal));
            oldIdx = idx+1;
        }
        if (newValue.substring(oldIdx).trim().length() > 0)
            intervals.addElement(parseTimeIntervalString(newValue.substring(oldIdx)));

        TimeInterval[] result = new TimeInterval[intervals.size()];
        intervals.copyInto(result);
        for ( int i = 0; i < result.length; i++ ) {
            // Preferences follow input order starting at 1, for example the second interval gets
            // 2.
            result[ i ].setPreference( i + 1 );
        }
        return result;
    }
    
    /**
     * For one str, get start and end time.
     * 
     * @param timeStr the interval as "start:end"
     * @return the parsed time interval
     */
    public static TimeInterval parseTimeIntervalString(String timeStr) {
        
        // Only the first ':' splits, so "1:2:3" leaves "2:3" as the end part, which does not
        // parse.
        int sepIdx = timeStr.indexOf(':');
        if (sepIdx < 0) {
            throw new IllegalArgumentException("bad TimeInterval value");
        }

        String startTimeStr = timeStr.substring(0, sepIdx);
        String endTimeStr = timeStr.substring(sepIdx+1);
        
        TimeInterval ti = new TimeInterval();
        // new Long(String) throws NumberFormatException for non-numeric parts, and surrounding
        // spaces are not trimmed.
        ti.setStartTime(new Long(startTimeStr));
        ti.setEndTime(new Long(endTimeStr));
    
        return ti;
    }
    
    public String fromMetaLevelObject( final Object obj ) {
        if ( obj == null ) {
            return "";
        }
        TimeInterval[] timeInts = ( TimeInterval[] ) obj;
        StringBuffer sb = new StringBuffer( );
        for (int j = 0; j < timeInts.length; j++ ) {
            TimeInterval ti = timeInts[ j ];
            sb.append( ti.getStartTime( ) );
            sb.append( ':' );
            sb.append( ti.getEndTime( ) );
            // Every interval, including the last, is followed by ';', which is the form
            // parseTimeIntervalArrayString expects.
            sb.append( ';' );
        }
        return sb.toString( );
    }

}
