package org.renvivel.ohs.phase2.visibility;

/**
  Wrapper for jni calls
*/
public class JNIWrapper
{

    // load native functions
    static {
	// Runs once, on first use of any subclass; if the library cannot be loaded, initialisation
	// fails and no native call below is usable.
	System.loadLibrary("vplib");
    }

	/**
		@param hourAngle in rad
		@param dec in rad
	*/
	public static native double[] jnislaDe2h( double hourAngle, 
											  double dec,
											  double lat);
	public static native double jnislaZenith( double hourAngle, 
											  double dec,
											  double lat);

	public static native double jnislaAirmass( double zenith );

	public static native double jnislaDsep ( double ra1, double dec1, double ra2, double dec2);

	/**
	 * Callers pass a Modified Julian Date and read RA at index 0 and Dec at index 1.
	 */
	public static native double[] jnislaRdplan ( double date, int body, double longitude, double lat );

	/**
	 * LST passes the date split into two parts that sum to it.
	 */
	public static native double jnislaGmsta ( double date1, double date2 );

	public static native double[] jnislaMap( double epochRaIn, //*  original RA [rad]
											double epochDecIn, //*   " dec [rad]
											double properRa,   //*   proper motion in RA [rad/year/cos(dec)]
											double properDec,   //*      " dec
											double epochParallax,   //*    Parallax [rad]
											double radialVelocity,   //*    Radial velocity [km/sec]
											double meanEpoch,   //*    Mean epoch []
											double fictiousEpoch);


}
