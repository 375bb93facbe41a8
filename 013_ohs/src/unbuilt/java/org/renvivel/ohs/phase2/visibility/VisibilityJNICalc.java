/*
 * Implements VisibilityCalc by forwarding each call to static helpers such as SiderealTime, FLI,
 * AirMass, MoonDistance, SunAngle and LST, keeping no state of its own besides the logger. Only
 * the sidereal-time interval check does work here: it shifts sidereal time by the observatory
 * longitude, folds it into one turn and tests it against intervals given in seconds.
 */
package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.TimeInterval;

/**
 * Visibility calculations based on the JNI classes.
 */
public class VisibilityJNICalc implements VisibilityCalc{

	/** Logger */
	private static Logger stdlog_ = Logger.getLogger(VisibilityJNICalc.class);

	public double getLST(double jdate, double longitude){
		
		double stValue = SiderealTime.getST(jdate);
		// The result is not wrapped, so for small sidereal times it can be negative.
		double lstValue = stValue - longitude;
		
		return lstValue;
	}

	public double getFLIValue(double jdate, double longit, double lat){
		double fliValue = FLI.getFLI(jdate, longit, lat, true);
		return fliValue;	
	}

	public double getAirMassValue(double jDate, double LST, double targetRA, double targetDEC, double baseAirmass){
		double airMassValue = AirMass.calculateAirMass(jDate, LST, targetRA, targetDEC, baseAirmass);
		return airMassValue;
	}

	public double getMoonDistValue(double jDate, double targetRA, double targetDEC, double baseAngle, double sectorSize){
		double moonValue = MoonDistance.getMoonDistance(jDate, targetRA, targetDEC, baseAngle, sectorSize);
		return moonValue;
	}

	public double getMoonVisible(double jDate, double baseAngle, double sectorSize){
		double moonValue = MoonDistance.getMoonVisible(jDate,baseAngle, sectorSize);
		return moonValue;		
	}

	public double getSunValue(double jDate, double baseAngle, double sectorSize, double LST){
		// The second and third arguments reach SunAngle.getSunAngle as observer longitude and
		// latitude, and the result is the Sun's elevation in degrees.
		double saValue = SunAngle.getSunAngle(jDate, baseAngle, sectorSize, LST);
		return saValue;
	}

	public double getSiderealTimeIntervalValue(TimeInterval [] timeInts, Date utDate, double jdate){
		
		double timeValue = 1.0; 
		double siderealTimeInRadians = 0.0;
		double startTime = 0.0;
		double endTime = 0.0;
		LST lst = new LST();
		siderealTimeInRadians = lst.getLST(jdate); 
		siderealTimeInRadians = lst.getLST(jdate) - VisibilityCalcUtils.PLONG;
		// One fold brings the value into 0 to 2π, for example -0.5 becomes about 5.783.
		if (siderealTimeInRadians < 0){
			siderealTimeInRadians = siderealTimeInRadians +  2*Math.PI;
		}
		if (siderealTimeInRadians > 2*Math.PI){
			siderealTimeInRadians = siderealTimeInRadians -  2*Math.PI;
		}

		// With no intervals the instant is never excluded.
		if (timeInts == null || timeInts.length == 0){
			return timeValue;
		}
		for(int i=0; i < timeInts.length; i++){

		     //Start time converted from seconds to radians
                     startTime = timeInts[i].getStartTime() * 7.27220521664304e-05;
                     //End time converted from seconds to radians
                     endTime = timeInts[i].getEndTime() * 7.27220521664304e-05;
                     //If siderealTime at current datetime in interval return 1.

		     if ( ( (siderealTimeInRadians >= startTime) && (siderealTimeInRadians <= endTime) ) 
		         	|| ( ( (siderealTimeInRadians + 2 * Math.PI) >= startTime) && ( (siderealTimeInRadians + 2 * Math.PI) <= endTime) ) ){
		                                                                                                                                                              
			   timeValue=1.0;
			   break;
		          }else
		          {
			   // A miss only holds if no later interval matches, because the loop stops at the
			   // first match.
			   timeValue=0.0;
			  }
		}
		return timeValue;
	}

	public double getMoonAngle(double jdate, double baseAngle, double sectorSize){

		// Index 0 holds right ascension and index 1 declination, the same indices getMoonRa and
		// getMoonDec read, and each call recomputes the coordinates.
		double[] moonCoords = MoonDistance.getMoonCoord(jdate, baseAngle, sectorSize);
		double moonAngle = MoonDistance.getMoonAngle(jdate, moonCoords[0], moonCoords[1], baseAngle, sectorSize);

		return moonAngle;
	}

	public double getMoonRa(double jdate, double baseAngle, double sectorSize){
	
		double[] moonCoords = MoonDistance.getMoonCoord(jdate, baseAngle, sectorSize);
                
		return moonCoords[0];
	}

	public double getMoonDec(double jdate, double baseAngle, double sectorSize){

		double[] moonCoords = MoonDistance.getMoonCoord(jdate, baseAngle, sectorSize);
                                                                                                                                                                     
		return moonCoords[1];
	}
}
