/*
 * Converts between "start:end;start:end;" text and a TimeInterval array. Parsing reuses
 * TimeIntervalsAdaptor's parser, then moves the end of any interval that passes midnight onto the
 * next day.
 */
package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.phase2.TimeInterval;

public class STTimeIntervalsAdaptor extends ObjAdaptor {

	public STTimeIntervalsAdaptor( ) {
		super( tiArray_.getClass( ) );
	}

	public STTimeIntervalsAdaptor( final Object obj, final String fieldName ) {
		super( tiArray_.getClass( ), obj, fieldName );
	}

	public Object toMetaLevelObject( final String value ) {
		TimeInterval[] tis = TimeIntervalsAdaptor.parseTimeIntervalArrayString(value);
		
		for (int i = 0; i < tis.length; i++) {
			// An end time before the start time means the interval passes
			// midnight: in this case set the end time one day later.

			if (tis[i].getEndTime() < tis[i].getStartTime()) {
				// For example, 82800:3600 becomes start 82800 and end 90000, since one day is
				// 86400.
				tis[i].setEndTime(tis[i].getEndTime() + 86400L);
			}
		}
		
		return tis;
	}

	public String fromMetaLevelObject( final Object obj ) {
		if ( obj == null ) {
			return "";
		}
		TimeInterval[] timeInts = ( TimeInterval[] ) obj;
		StringBuffer sb = new StringBuffer( );
		// Each interval is written as start:end followed by ';', with adjusted end times
		// unchanged, so the example above shows as "82800:90000;".
		for (int j = 0; j < timeInts.length; j++ ) {
			TimeInterval ti = timeInts[ j ];
			sb.append( ti.getStartTime( ) );
			sb.append( ':' );
			sb.append( ti.getEndTime( ) );
			sb.append( ';' );
		}
		return sb.toString( );
	}

	private static final TimeInterval[] tiArray_ = new TimeInterval[ 0 ];
}
