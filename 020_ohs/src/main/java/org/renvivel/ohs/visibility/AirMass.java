package org.renvivel.ohs.visibility;

import org.apache.log4j.Logger;

/**
 * Calculates the air mass value. The method is used in class Visibility and
 * it is called via PCF.
 *
 */

public class AirMass extends JNIWrapper {
  private static Logger stdlog_ = Logger.getLogger(AirMass.class);

  private static final double PELEVSEA = 2635.43;
  private static final double R2D = 57.2957795130823;
  private static final double EQUAT_RAD = 6378137.0;
  
  public static final double NOT_VIS = 2.5;
  
  /**
   * Returns the air mass, or NOT_VIS (2.5) when the elevation is under 1 degree, when the computed
   * value is zero or negative, or when it exceeds 2.5, so the result never exceeds NOT_VIS.
   */
  public static double calculateAirMass(double jdate, double lst, double targetRA,
    double targetDEC, double lat) {
    double airMassValue = getAirMass(jdate, 
	     lst,
             targetRA,
             targetDEC, 
	     lat);

    //Dip of the horizon seen from the site elevation, in degrees.
    double horiz = Math.sqrt(2.0*PELEVSEA/EQUAT_RAD)*R2D;
    // With these constants horiz is sqrt(2*2635.43/6378137)*R2D, about 1.65 degrees, so the first
    // branch catches elevations under about -1.65.
    double el = getEl(jdate, 
	     lst,
             targetRA,
             targetDEC, 
	     lat);
    if(el < -horiz) {
      //Under horizon we want to return some fixed
      //bad value. 
      airMassValue = NOT_VIS;
    }
    else if(el < 1.0) {
      //The range from -horiz to 1 degree above the horizon we show
      //as not defined
      airMassValue = NOT_VIS;
    }
    else {
      // Reached only at 1 degree elevation or above. A non-positive value here still counts as not
      // visible.
      if(airMassValue <= 0) {
	 stdlog_.info("visiplot.Visiplot.getAirMassValue - The target is not visible");
	 //The target is not visible - so fake a high air mass
	 airMassValue = NOT_VIS;
      }
    
      if(airMassValue > NOT_VIS) 
	airMassValue = NOT_VIS;
    }
    return airMassValue; 
  }

  public static double getAirMass(double jDate, double lst, double ra, double dec, double lat) {
    double airmass = 0.0;
    double zenith  = 0.0;
    // The hour angle is LST minus RA; jnislaDe2h documents radians for these inputs.
    double HA = lst - ra;
    zenith = jnislaZenith (HA, dec, lat);
    airmass = jnislaAirmass(zenith);
    return airmass;
  }

  private static double getEl(double jDate, double lst, double ra, double dec, double lat) {
    double[] rdpDe2h = new double[2];
    double  HA = lst - ra;
    rdpDe2h = jnislaDe2h(HA,dec,lat);
    // Element [1] of jnislaDe2h is elevation in radians; R2D converts it to degrees for the
    // horizon tests.
    double el = rdpDe2h[1] * R2D;
    return el;
  }

}
