package org.renvivel.ohs.dfs.docviewdatatrans;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * DEC is a special case because the manual entry is
 * "DDD:MM:SS" but the meta data field is an integer
 * representing milliarcsecond. There are no decimals.
  */
public class DecAdaptor extends ObjAdaptor
{
	/**
	 * Logger for conversion errors
	 */
	static Logger stdlog_ = Logger.getLogger( DegreeAdaptor.class );

	// --------------------------------------------------------------------

	/**
	 * Constructor calls the base class specifying class of potential objects
	 */
	public DecAdaptor( )
	{
		// The meta value is a primitive int in milliarcseconds, so 1 degree is 3600 * 1000 =
		// 3,600,000.
		super( int.class );
	}

	// --------------------------------------------------------------------
	/**
	 * Constructor calls the base class specifying class of potential objects
	 * and provides connection to the display object
	 * @param obj the display object concerned
	 * @param fieldName the name of the field
	 */
	public DecAdaptor( final Object obj, final String fieldName )
	{
		super( int.class, obj, fieldName );
	}

	// --------------------------------------------------------------------

	/**
	 * @see ObjAdaptor#toMetaLevelObject( String )
	 */
	public Object toMetaLevelObject( final String value )
	{
		// The -1 is never returned: either the conversion assigns a value or the catch returns
		// early.
		int convertedValue = -1;

		try {
			// A value that Convert rejects with IllegalArgumentException comes back as a plain
			// Object, not an Integer.
			convertedValue = convertToMilliarcseconds( value );
		} catch( IllegalArgumentException ex ) {
			// this needs to be passed back to the user - for displaying
			return new Object( );
		}

		return new Integer( convertedValue );
	}

	// --------------------------------------------------------------------

	/**
	 * @see ObjAdaptor#fromMetaLevelObject( Object )
	 */
	public String fromMetaLevelObject( final Object obj )
	{
		try {
			// return a null value
			if ( obj == null ) {
				// Null shows as the zero angle, the same text returned after a logged failure
				// below.
				return "00:00:00.0000";
			}

			// convert the object to a string representation and return
			return convertToDDMMSS( ( ( Integer ) obj ).intValue( ) );

		} catch( final Exception e ) {
			// Any failure, including a ClassCastException when obj is not an Integer, is logged
			// and falls through to the zero angle.
			stdlog_.error( "Conversion error ", e );
		}

		return "00:00:00.0000";
	}

	// --------------------------------------------------------------------

	/**
	 * @param value is the string value of an equatorial angle
	 * @return the angle in milli arc seconds
	 */
	protected int convertToMilliarcseconds( final String value )
	{
		return Convert.DDMMSSToMilliarcsec( value );
	}

	// --------------------------------------------------------------------

	/**
	 * @param value is the angle as milli arc seconds
	 * @return the equatorial angle value as a string
	 */
	protected String convertToDDMMSS( final int value )
	{
		return Convert.milliarcsecToDDMMSS( value );
	}

}
