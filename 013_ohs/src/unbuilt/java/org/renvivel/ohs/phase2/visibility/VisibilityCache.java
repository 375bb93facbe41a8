package org.renvivel.ohs.phase2.visibility;

import com.mhuss.AstroLib.AstroDate;

import java.util.Date;
import java.util.Hashtable;

/**
 * A cache for values of visibility calculations and time constraints.
 */
public class VisibilityCache {

	//
	// Caches for the values of the Sun and Moon calculations. 
	//

	protected Hashtable moonRA_;
	protected Hashtable moonDEC_;
	protected Hashtable sunElevations_;
	protected Hashtable moonElevations_;	
	protected Hashtable localSTimes_;
	
	//
	// Caches for values of PCF time constraints.
	//

	protected Hashtable moonDownPCFs_;
	protected Hashtable sunElevationsPCFs_;
	protected Hashtable fliPCFs_;	
	protected Hashtable timeIntervalPCFs_;	
	protected Hashtable siderealTimeIntervalPCFs_;	

	/**
	 * Single shared instance; the constructor is protected, so only subclasses and package members
	 * can build others.
	 */
	private static VisibilityCache visibilityCache_ = null;

	protected VisibilityCache() {
		super();

		moonRA_ = new Hashtable();
		moonDEC_ = new Hashtable();
		sunElevations_ = new Hashtable();
		moonElevations_ = new Hashtable();
		localSTimes_ = new Hashtable();
		moonDownPCFs_ = new Hashtable();
		sunElevationsPCFs_ = new Hashtable();
		fliPCFs_ = new Hashtable();
		timeIntervalPCFs_ = new Hashtable();
		siderealTimeIntervalPCFs_ = new Hashtable();
	}
	
	public static VisibilityCache getInstance() {
		
		// Created on the first call and never replaced; clear() empties it but keeps the same
		// object.
		if(visibilityCache_ == null)
			visibilityCache_ = new VisibilityCache();
		
		return visibilityCache_;

	}
	
	/**
	 * Clear the caches. 
	 */
	public void clear(){
		
	    // Empties all ten tables, both the per-date values and the PCF caches.
	    moonRA_.clear();
	    moonDEC_.clear();
	    sunElevations_.clear();
	    moonElevations_.clear();
	    localSTimes_.clear();

		moonDownPCFs_.clear();
		sunElevationsPCFs_.clear();
		fliPCFs_.clear();
		timeIntervalPCFs_.clear();
		siderealTimeIntervalPCFs_.clear();
	}

	/**
	 * Get the local sidereal time for a given Julian date.
	 */
	public Double getLST(double jdate){

		// Lookups go through AstroDateExt, so any Julian date whose key equals a stored one finds
		// its value.
		AstroDateExt date = new AstroDateExt(jdate);
		
		// Null means nothing equal is stored.
		Double sidTime = (Double)localSTimes_.get(date);
		
		return sidTime; 
	}
	
	/**
	 * Get the sun elevation for a given Julian date.
	 */
	public Double getSunElevation(double jdate){

		AstroDateExt date = new AstroDateExt(jdate);
		
		Double sunElev = (Double)sunElevations_.get(date);
		
		return sunElev; 
	}

	/**
	 * Get the moon elevation for a given Julian date.
	 */
	public Double getMoonElevation(double jdate){

		AstroDateExt date = new AstroDateExt(jdate);
		
		Double moonElev = (Double)moonElevations_.get(date);
		
		return moonElev; 
	}

	/**
	 * Get the Moon right ascension for a given Julian time.
	 * @param jdate Julian time for start, 
	 * @return right ascension cached with this time, null if not found.
	 */
	public Double getMoonRa(double jdate){

		AstroDateExt date = new AstroDateExt(jdate);
		
		Double moonRa = (Double)moonRA_.get(date);
		
		return moonRa; 
	}

	/**
	 * Get the Moon declination for a given Julian time.
	 * @param jdate Julian time for start, 
	 * @return declination cached with this time, null if not found.
	 */
	public Double getMoonDec(double jdate){

		AstroDateExt date = new AstroDateExt(jdate);
		Double moonDec = (Double)moonDEC_.get(date);

		return moonDec; 
	}

	/**
	 * Put the local sidereal time for a given Julian date into cache.
	 */
	public void putLST(double jdate, double lst){

		AstroDateExt date = new AstroDateExt(jdate);
		// An entry with an equal key is replaced.
		Double lstObj = new Double(lst);

		localSTimes_.put(date, lstObj);
		
	}


	/**
	 * Put the sun elevation for a given Julian date into cache.
	 */
	public void putSunElevation(double jdate, double sunEl){

		AstroDateExt date = new AstroDateExt(jdate);
		Double sunElObj = new Double(sunEl);

		sunElevations_.put(date, sunElObj);
		
	}

	/**
	 * Put the moon elevation for a given Julian date into cache.
	 */
	public void putMoonElevation(double jdate, double moonEl){

		AstroDateExt date = new AstroDateExt(jdate);
		Double moonElObj = new Double(moonEl);

		moonElevations_.put(date, moonElObj);
		
	}

	/**
	 * Store the Moon right ascension for a given Julian date.
	 * @param jdate Julian time for start, 
	 */
	public void putMoonRa(double jdate, double moonRa){

		AstroDateExt date = new AstroDateExt(jdate);
		Double moonRaObj = new Double(moonRa);

		moonRA_.put(date, moonRaObj);
	}

	/**
	 * Store the Moon declination for a given Julian date.
	 * @param jdate Julian time for start
	 */
	public void putMoonDec(double jdate, double moonDec){

		AstroDateExt date = new AstroDateExt(jdate);
		Double moonDecObj = new Double(moonDec);
		
		moonDEC_.put(date, moonDecObj);
	}


	//
	// Methods for time constraint caching
	//

	//
	//	Getters for different types of time constraints
	//
			
	public PCF getSunElevationPCF(java.util.Date start, java.util.Date end, int interval){

		// PCF keys match only when start, end and step are all equal; dates are compared to the
		// millisecond.
		DateInterval date = new DateInterval(start,end,interval);
		PCF sunElPCF = (PCF)sunElevationsPCFs_.get(date);
		
		return sunElPCF; 
	}

	public PCF getMoonDownPCF(java.util.Date start, java.util.Date end, int interval){

		DateInterval date = new DateInterval(start,end,interval);
		PCF moonDownPCF = (PCF)moonDownPCFs_.get(date);
		
		return moonDownPCF; 
	}

	public PCF getFLIPCF(java.util.Date start, java.util.Date end, int interval){

		DateInterval date = new DateInterval(start,end,interval);
		PCF fliPCF = (PCF)fliPCFs_.get(date);
		
		return fliPCF; 
	}

	public PCF getTimeIntervalPCF(java.util.Date start, java.util.Date end, int interval){

		DateInterval date = new DateInterval(start,end,interval);
		PCF timePCF = (PCF)timeIntervalPCFs_.get(date);
		
		return timePCF; 
	}


	public PCF getSiderealTimeIntervalPCF(java.util.Date start, java.util.Date end, int interval){

		DateInterval date = new DateInterval(start,end,interval);
		PCF sidTimePCF = (PCF)siderealTimeIntervalPCFs_.get(date);
		
		return sidTimePCF; 
	}

	//
	//	Setters for different types of time constraints
	//
			
	public void putSunElevationPCF(java.util.Date start, java.util.Date end, int interval, PCF pcf){

		// The key keeps the given Date objects, not copies, so changing them after the put changes
		// the key's hash and equality.
		DateInterval date = new DateInterval(start,end,interval);

		sunElevationsPCFs_.put(date, pcf);
	}

	public void putMoonDownPCF(java.util.Date start, java.util.Date end, int interval, PCF pcf){

		DateInterval date = new DateInterval(start,end,interval);

		moonDownPCFs_.put(date, pcf);
	}

	public void putFLIPCF(java.util.Date start, java.util.Date end, int interval, PCF pcf){

		DateInterval date = new DateInterval(start,end,interval);

		fliPCFs_.put(date, pcf);
	}

	public void putTimeIntervalPCF(java.util.Date start, java.util.Date end, int interval, PCF pcf){

		DateInterval date = new DateInterval(start,end,interval);

		timeIntervalPCFs_.put(date, pcf);
	}

	public void putSiderealTimeIntervalPCF(java.util.Date start, java.util.Date end, int interval, PCF pcf){

		DateInterval date = new DateInterval(start,end,interval);

		siderealTimeIntervalPCFs_.put(date, pcf);
	}
	
	/**
	 * Cache key for PCFs built from a begin date, an end date and a step.
	 */
	private class DateInterval {
				
		private Date begin_;
		private Date end_;
		private int step_;

		public DateInterval(Date begin_, Date end_, int step_) {
			super();
			this.begin_ = begin_;
			this.end_ = end_;
			this.step_ = step_;
		}

		public boolean equals(Object other)
		{		
			boolean res=false;


			if(other instanceof DateInterval){

				DateInterval d = (DateInterval)other;
				// Null dates are not supported here; hashCode would throw on them anyway.
				res = d.getBegin_().equals(begin_) && d.getEnd_().equals(end_) && d.getStep() == step_;
			}

			return res;		
		}

		
		public Date getBegin_() {
			return begin_;
		}

		public void setBegin_(Date begin_) {
			this.begin_ = begin_;
		}

		public Date getEnd_() {
			return end_;
		}

		public void setEnd_(Date end_) {
			this.end_ = end_;
		}

		public void setStep(int step) {
			this.step_ = step;
		}

		public int getStep() {
			return this.step_;
		}
		
		public int hashCode(){
    		
		    // The long sum is cut to int, and equal keys still hash alike. Example: step 60, begin
		    // 1000, end 5000 hash to 6060.
		    return (int)(step_ + begin_.getTime() + end_.getTime());
    	}

	}

	
	/**
	* Extended AstroDate class with equals and hashCode methods
	* implemented in order to be used as key in visibility cache.
	*/
	private class AstroDateExt extends AstroDate{
    
		/**
		 * Built from a Julian date; all of the tolerance lives in equals.
		 */
		public AstroDateExt(double jdate) {
			super(jdate);
			
		}
         
		public boolean equals(Object other)
		{		
			boolean res=false;
			
			if(other instanceof AstroDateExt){

				// 0.0005 days is 43.2 seconds, so dates about 43 s apart or closer count as the
				// same entry.
				AstroDateExt d = (AstroDateExt)other;
				
				// Julian dates closer than 0.0005 days are treated as equal.
				
				res = Math.abs(jd()-d.jd()) < 0.0005;
				
			}
				
			return res;		
		}
		

		public int hashCode(){
	    		
			// Dates within the tolerance must hash alike, and chains of such dates reach any
			// date, so all keys share one hash and equals decides.
			return 0;
		}
	}
	
}
