/*
 * Two static helpers for rank algorithms: normalizeHourAngle wraps an angle in radians from [-2π,
 * 2π] into [-π, π] and rejects anything outside that range, and appendObInfo writes the opening
 * block of an OB's rank description (period, coordinates, derived properties, requested
 * constraints, execution time) into the caller's builder, which execute() then extends.
 */
package org.renvivel.ohs;

import java.text.DecimalFormat;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.orang.OBScheduleInfoAdaptor;

/**
 * Utilities which should be used in Rank Algorithm development
 */
public class RankUtilities {

	private static final DecimalFormat seeingFormatter = new DecimalFormat("0.000");
	
	/**
	* Computes the modulus for the hour Angle(H)
	* (input h between -2PI and 2PI )
	* (output:h'  between -PI and PI)
	* @param hourAngle
	* @return the normalized hour angle
	*/   
	public static double normalizeHourAngle(double hourAngle) {
		double hourAngleNormalized;
		
		// Both range checks come before wrapping, so exactly ±2π is accepted and wraps to 0.
		if (hourAngle > (2d * Math.PI)) {
			throw new IllegalArgumentException(" The hour angle should be between -2PI and 2PI. instead: "+hourAngle);   
		}
		if (hourAngle < -(2d * Math.PI)) {
			throw new IllegalArgumentException(" The hour angle should be between -2PI and 2PI. instead: "+hourAngle);   
		}            
		// Example: 4.0 rad exceeds π, giving 4.0 − 6.283 = −2.283 rad.
		if (hourAngle > Math.PI) {
			hourAngleNormalized = hourAngle - (2d * Math.PI);
		}
		else if (hourAngle < -Math.PI) {
			hourAngleNormalized = hourAngle + (2d * Math.PI);
		}
		else hourAngleNormalized = hourAngle;
		
		return hourAngleNormalized;
	}

	/**
	 * simply appending obsPeriod and basic info of current OB
	 * @param startDate
	 * @param endDate
	 * @param rankDescr
	 * @param currentOb
	 */
	public static void appendObInfo(String startDate, String endDate, StringBuilder rankDescr, OBScheduleInfoAdaptor currentOb) {
		rankDescr.append("START DATE: ").append(startDate);
		rankDescr.append("| END DATE: ").append(endDate);
		rankDescr.append("\nRA | DEC: ").append(currentOb.getRaHHmmss()).append(" | ").append(currentOb.getDecDegree())
				.append(" degrees");
		// This is the report that reorganizeObProperties stores under this key, so that method
		// must run first for the airmass, LST and lambda details to appear here.
		rankDescr.append(currentOb.getRankProperty("rankDerivedProp"));
		
		rankDescr.append("\nREQUESTED CONSTRAINTS(1): ");
		rankDescr.append("Airmass: ").append(currentOb.getAirmass());
		rankDescr.append(" | Seeing: ").append(seeingFormatter.format(currentOb.getRequestedSeeing()));
		rankDescr.append(" | Seeing(@600nm): ").append(seeingFormatter.format(currentOb.getNormalizedSeeing()));
		rankDescr.append(" | Seeing(@600nm,AirmassLimit): ").append(seeingFormatter.format(currentOb.getNormalizedSeeingAtAirmassLimit()));
		rankDescr.append("\nREQUESTED CONSTRAINTS(1): FLI: ").append(currentOb.getFractionalLunarIllumination());
		rankDescr.append(" | Sky Transparency: ").append(currentOb.getSkyTransparency());
		rankDescr.append(" | Moon Angular Distance: ").append(currentOb.getMoonAngularDistance());
		rankDescr.append(" | ATM: ").append(currentOb.getAtm());
		// A PWV of zero or below counts as undefined, the same test that makes
		// getSkyPwvProbability use sky transparency instead.
		if (currentOb.getPwv() > 0d)
			rankDescr.append(" | PWV: ").append(currentOb.getPwv());
		else
			rankDescr.append(" | PWV not defined. ");

		int executionTime = currentOb.getExecutionTime();
		// A zero or negative execution time prints "0" instead of an hhmmss value.
		String execTime = "0";
		if(executionTime>0)execTime = Convert.secToHHMMSS(executionTime);

		rankDescr.append("\nEXECUTION TIME [hhmmss]: ").append(execTime);
		
	}
	
}
