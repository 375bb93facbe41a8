package org.renvivel.ohs.dfs.docviewdatatrans;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;

/**
 * Base class between doc view object and underlying Meta data object. This
 * implements the base stuff for angle-like items stored as integers.
 */
public abstract class DegreeAdaptor extends ObjAdaptor
{
	/**
	 * Logger for conversion errors
	 */
	static Logger stdlog_ = Logger.getLogger( DegreeAdaptor.class );

	// --------------------------------------------------------------------

	/**
	 * Constructor calls the base class specifying class of potential objects
	 */
	public DegreeAdaptor( ) {
		// Subclasses supply only the two conversions. The meta value is a primitive int, and null
		// or failing values are handled here.
		super( int.class );
	}

	// --------------------------------------------------------------------
	/**
	 * Constructor calls the base class specifying class of potential objects and
	 * provides connection to the display object
	 * @param obj the display object concerned
	 * @param fieldName the name of the field
	 */
	public DegreeAdaptor( final Object obj, final String fieldName ) {
		super( int.class, obj, fieldName );
	}

	// --------------------------------------------------------------------

	/**
	 * Abstract method to be overridden - called from toMetaLevelObject to
	 * translate user-entered values to milliarcseconds
	 * @param value is the string value of an equatorial angle
	 * @return the angle in milli arc seconds
	 */
	protected abstract int convertToMilliArcSeconds( final String value );

	// --------------------------------------------------------------------

	/**
	 * Overload the method from ObjAdaptor
	 * @see ObjAdaptor#toMetaLevelObject( String )
	 */
	public Object toMetaLevelObject( final String value )
	{
		// The -1 is never returned: the conversion either assigns a value or the catch returns
		// early.
		int convertedValue = -1;

		try {
			// Only IllegalArgumentException is caught, and a rejected entry yields a bare Object
			// rather than an Integer. Any other runtime exception from the subclass reaches the
			// caller.
			convertedValue = convertToMilliArcSeconds( value );
		} catch( IllegalArgumentException ex ) {
			// this needs to be passed back to the user - for displaying
			return new Object( );
		}

		return new Integer( convertedValue );
	}

	// --------------------------------------------------------------------

	/**
	 * Abstract method to be overridden - called from fromMetaLevelObject to
	 * translate milliarcseconds to HH:MM:SS.ssss string
	 *
	 * @param value is the angle as milli arc seconds
	 * @return the equatorial angle value as a string
	 */

	protected abstract String convertToHMS( final int value );

	// --------------------------------------------------------------------

	/**
	 * Overload the abstract method from ObjAdaptor
	 * @see ObjAdaptor#fromMetaLevelObject( Object )
	 */
	public String fromMetaLevelObject( final Object obj ) {
		try {
			// return a null value
			if ( obj == null ) {
				// Null shows as the zero angle, the same text used after a failed conversion.
				return "00:00:00.0000";
			}

			// convert the object to a string representation and return
			return convertToHMS( ( ( Integer ) obj ).intValue( ) );

		} catch( final Exception e ) {
			// Covers a ClassCastException for non-Integer values and any exception from
			// convertToHMS. The error is logged and the zero angle is returned.
			stdlog_.error( "Conversion error ", e );
		}

		return "00:00:00.0000";
	}
}
