package org.renvivel.ohs.phase2.visibility;

import org.apache.log4j.Logger;

/**
    Utility Class, only static methods are provided
*/
public class AirMass extends JNIWrapper
{
    //Logger instance to deliver log message to std err
    private static Logger stdlog_ = Logger.getLogger( AirMass.class );

    private static double PLONG=1.228768;    
    private static double PLAT=-0.429802;
    private final static double PELEVSEA=2635.43;
    private final static double LELEVSEA=2347.0;

    private final static double R2D= 57.2957795130823;
    private final static double EQUAT_RAD=6378137.0;
    /**
     * Serves both as the "not visible" marker and as the clipping ceiling, so a visible target
     * clipped to 2.5 looks the same as an invisible one.
     */
    public static final double NOT_VIS=2.5;
    /**
	returns the airmass given
	@param jDate Julian Date
	@param lst Local Sidereal Time
	@param targetRA right ascension in radians
	@param targetDEC declination in radians
	@param lat latitude of the observer
    */
    public static double calculateAirMass(double jDate,double lst,double targetRA,double targetDEC, double lat)
    {
	// For finite inputs the value returned below lies in (0, 2.5].
	double airMassValue = getAirMass(jDate,lst,targetRA,targetDEC,lat);

	//Depression of the horizon seen from the VLT elevation, in degrees
	double horiz=Math.sqrt(2.0*PELEVSEA/EQUAT_RAD) * R2D;

	// The horizon depression is about 1.65 degrees: sqrt(2 * 2635.43 / 6378137) = 0.0287 rad.
	double el = getEl(jDate,lst,targetRA,targetDEC,lat);
	if(el < -horiz) //target below the horizon seen from the VLT
	    airMassValue=NOT_VIS;
	else //target less than 1 degree above the horizon
	    if(el <1 /*deg */)
                       airMassValue=NOT_VIS;
	    else //target above the horizon but the airmass is <=0
		if(airMassValue <= 0)
		{
		    stdlog_.info("visiplot.Visiplot.getAirMassValue - The target is not visible");
		    airMassValue=NOT_VIS;
		}
		else //target above the horizon, airmass is clipped at 2.5
		    if(airMassValue > NOT_VIS)
			airMassValue=NOT_VIS;
	return airMassValue;
    }

    /**
	Calls the native model to compute the airmass
    */
    public static double getAirMass(double jDate, 
				    double lst, 
				    double ra, 
				    double dec, 
				    double lat)
    {	
	    double airmass  = 0.0;       //Airmass (returned)
	    double zenith   = 0.0;       //ZD (angle to the zenith of the observer) (returned)
	    double HA   = 0.0;           //Hour angle (local)
	    
            //Compute the hour angle
	    HA = lst - ra;
	    //Compute the Zenith angle
	    zenith = jnislaZenith(HA,dec,lat);
            //Compute the airmass
	    airmass = jnislaAirmass(zenith);		
	    
	// Not clamped here; calculateAirMass applies the visibility limits.
	return airmass;
    }

    /**
	Elevation above horizon in degrees
    */
    private static double getEl(double jDate, 
				double lst, 
				double ra, 
				double dec, 
				double lat)
    {	
	    double[] rdpDe2h  = new double[2]; //Azimuth (x) and Elevation (y) (in rad) 

	    double HA   = 0;           //Hour angle (local)

	    //Compute the hour angle
	    HA = lst - ra;
	    //Compute the Azimuth and Elevation
	    rdpDe2h = jnislaDe2h(HA,dec,lat);
	    // Element 1 is the elevation in radians; calculateAirMass compares it against thresholds
	    // in degrees.
	    double el=rdpDe2h[1]*R2D;
	return el;
    }
}
