package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.TimeInterval;

/**
 * Class contains useful functionality used across the package classes
 */
public class VisibilityCalcUtils {

	
	/** Logger */
	protected static Logger stdlog_ = Logger.getLogger(VisibilityCalcUtils.class);
	
	
	/**
	 * One millisecond of time expressed in radians.
	 */
	public static final double MILLARC_HRMMSS = 7.272205216643e-08;

	/**
	 * Arcseconds per radian.
	 */
	public static final double MILLARC_MMSS = 206265.0;

	/** Miliseconds per second */
	public static final int MILLISECS_PER_SEC = 1000;

	/** Observatory latitude in radians */
	public static double PLAT = -0.429802;

	/** Observatory longitude in radians */
	public static double PLONG = 1.228768;

	public static final int DURATION = 12;

	public PCF initAirMassPCF(double airConstraint, PCF airmassPCF){
		double [] values = new double[6];
		double step=1;
		for(int i=0;i<values.length;i++){
			values[i]=step;
			step+=0.5;
		}
		AirMassFilter airMassFilter = new AirMassFilter(new double[] {},
				airConstraint);

		airmassPCF = new PCFPlotter(2.5, airMassFilter);
		return airmassPCF;
	}
	
	/**
	 * Takes a date and returns its Julian date
	 * 
	 * @param startDate
	 * @return Julian date
	 */
	public static double getDateZeroHours(Date startDate) {
		double jdate = org.renvivel.ohs.phase2.visibility.JulianDate.getJDC(
				startDate);

		return jdate;
		
	}

	/** returns duration between start and end date in hours */
	public static int getDuration(Date startDate, Date endDate) {
		//in milisecs...
		double timeBetween = endDate.getTime() - startDate.getTime();
		
		//in days
		timeBetween = timeBetween / (24 * 60 * 60 * 1000);
		
		if(timeBetween < 1)
		{
		    // Spans under one day are truncated directly: 0.5 days gives 12 and 0.99 gives 23.
		    // Negative spans also land here.
		    return (int)(timeBetween * 24);
		}
		
		// The whole days and the fraction are each scaled by 24, then truncated: 1.5 days gives 24
		// + 12 = 36.
		return (int)(Math.floor(timeBetween) * 24 +  
					(timeBetween - Math.floor(timeBetween)) * 24);
	}


	/** returns endtime adding interval to it ... */
	public static Date getIntervalEndTime(Date startDate, int interval) {
		
		Date jdate = org.renvivel.ohs.phase2.visibility.JulianDate.getJDC(
				startDate, interval); 

		return jdate;
		
	}

	/** returns the Julian date for the given date, interval and counter
	 * @param startDate start date
	 * @param interval is the interval that we sum to the current date
	 * @param sign counter passed on to the Julian date calculation
	 * @return Julian date
	 */
	public static double getJulianDate(Date startDate, int interval, int sign) {
		
		double jdate = org.renvivel.ohs.phase2.visibility.JulianDate.getJDC(
				startDate, interval, sign);

		return jdate;
		
	}

	/**
	 * Get the value of given time interval at the particular date
	 */
	public static double getTimeIntervalValue(TimeInterval [] timeInts, Date date){
		
		double timeValue = 1.0; 
                                                                                               
		// No intervals means no time restriction, so every date passes with 1.0.
		if (timeInts == null || timeInts.length == 0){
			return timeValue;
		}

		for(int i=0; i < timeInts.length; i++){
         	// Interval bounds are in seconds since the epoch, hence the 1000L multiplier.
         	Date startTime = new Date(timeInts[i].getStartTime() * 1000L);
         	Date endTime = new Date(timeInts[i].getEndTime() * 1000L);      
         
         	// Both ends are exclusive, so a date exactly on a start or end is outside. The first
         	// match stops the loop.
         	if (date.after(startTime) && date.before(endTime)){
           		timeValue=1.0;
           		break;
         	}else{
		   		timeValue=0.0;
         	}
     	}	
	return timeValue;	
	}

	/*conversion from Julian Date to modified Julian Date*/
	public double jDateToModifiedJDate (double jDate){
        	// For example, 2451545.0 becomes 51544.5.
        	return (jDate - 2400000.5);
	}

	/*from modified Julian Date to Julian Date*/
	public double modifiedJDateToJDate (double jDate){
        	return (jDate + 2400000.5);
	}

	/** returns the conjunction of the 2 arrays given */
	public static double[] conjunction(double[] first, double[] second){
		// The result length follows the first array, so second must be at least as long. Any 0.0
		// makes the product 0.0.
		double[] res = new double[first.length];
		double f = 0.0, s = 0.0;
		for(int i = 0; i < first.length; i++){
			f = first[i];
			s = second[i];
			res[i] = f * s;
		}
		return res;		
	}
	
	/** returns the disjunction of the 2 arrays given */
	public static double[] disjunction(double[] first, double[] second){
		double[] res = new double[first.length];
		double f = 0.0, s = 0.0;
		for(int i = 0; i < first.length; i++){
			f = first[i];
			s = second[i];
			// Any positive sum gives 1.0, which acts as a logical OR on values that are not
			// negative.
			if((f + s) > 0){
				res[i] = 1.0;
			}
			else{
				res[i] = 0.0;
			}
		}
		return res;		
	}	

	/** returns the conjunction of the n arrays given as 2D array*/
	public static double[] conjunction(double[][] array){
		// Every row must be at least as long as row 0, and an empty outer array throws.
		double[] res = new double[array[0].length];
		double andResult = 1.0;
		
		for(int i = 0; i < array[0].length; i++){
			
			andResult = 1.0;
			
			for(int j = 0; j < array.length; j++){ 
				andResult = andResult * array[j][i];
			}	
			res[i] = andResult;
		}
		
		return res;		
	}

}
