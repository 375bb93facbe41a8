/*
 * Defines the per-instant astronomical quantities the visibility code evaluates for a site given
 * by longitude and latitude: sidereal time, moon and sun positions, air mass and membership in
 * sidereal time windows. VisibilityJNICalc implements it.
 */
package org.renvivel.ohs.visibility;

import java.util.Date;

import org.renvivel.ohs.dfs.phase2.TimeInterval;

public interface VisibilityCalc {

	double getLST(double jdate, double longitude);

	double getFLIValue(double jdate, double longit, double lat);

	//AirMass
	double getAirMassValue(double jdate, double lst, double targetRA, double targetDEC, double lat);

	//Moon Distance Constraint.
	double getMoonDistValue(double jdate, double targetRA, double targetDEC, double longit, double lat);

	//Moon Visible
	double getMoonVisible(double jdate, double longit, double lat);

	//Moon Angle
	double getMoonAngle(double jdate, double longit, double lat);

	//Minimum Sun Angle
	double getSunValue(double jdate, double longit, double lat, double lst);

	/**
	 * Moon RA and DEC are separate calls, and the JNI implementation recomputes the full moon
	 * coordinates for each.
	 */
	double getMoonRa(double jdate, double longit, double lat);

	double getMoonDec(double jdate, double longit, double lat);

	//Sidereal times
	double getSiderealTimeIntervalValue(TimeInterval[] timeInts, Date utDate, double jdate);
}
