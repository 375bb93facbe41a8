/*
 * Declares the visibility quantities a calculator supplies for one instant, each taken from a
 * Julian date plus site, target or limit arguments and returned as a single double.
 * VisibilityJNICalc implements it by delegating each method to a static astronomy helper.
 */
package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import org.renvivel.ohs.dfs.TimeInterval;

/**
 * Interface to the OHS ETC classes
 */
public interface VisibilityCalc {

	double getLST (double jdate, double longit);
	double getFLIValue(double jDate, double baseLevel, double sectorSize);
	double getAirMassValue(double jDate, double LST, double targetRA, double targetDEC, double baseAirmass);
	double getMoonDistValue(double jDate, double targetRA, double targetDEC, double baseAngle, double sectorSize);
	double getMoonVisible(double jDate, double baseAngle, double sectorSize);
	double getMoonAngle(double jDate, double baseAngle, double sectorSize);
	double getSunValue(double jDate, double baseAngle, double sectorSize, double LST);
        double getMoonRa(double jdate, double baseAngle, double sectorSize);
        double getMoonDec(double jdate, double baseAngle, double sectorSize);
        /**
         * In VisibilityJNICalc this yields 1.0 when the local sidereal time at jdate falls inside
         * any of timeInts, or when timeInts is null or empty, and 0.0 otherwise.
         */
        double getSiderealTimeIntervalValue(TimeInterval[] timeInts, Date startTime, double jdate);
	

}
