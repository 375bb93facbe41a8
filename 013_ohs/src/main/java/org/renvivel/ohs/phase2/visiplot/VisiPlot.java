package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.phase2.visibility.AirMass;
import org.renvivel.ohs.phase2.visibility.AirMassFilter;
import org.renvivel.ohs.phase2.visibility.FLI;
import org.renvivel.ohs.phase2.visibility.FLIFilter;
import org.renvivel.ohs.phase2.visibility.JulianDate;
import org.renvivel.ohs.phase2.visibility.LST;
import org.renvivel.ohs.phase2.visibility.MoonDistance;
import org.renvivel.ohs.phase2.visibility.MoonDistanceFilter;
import org.renvivel.ohs.phase2.visibility.MoonDownFilter;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;
import org.renvivel.ohs.phase2.visibility.PCFPlotter;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;
import org.renvivel.ohs.phase2.visibility.PCFPoint;
import org.renvivel.ohs.phase2.visibility.SiderealTime;
import org.renvivel.ohs.phase2.visibility.SunAngle;
import org.renvivel.ohs.phase2.visibility.SunAngleFilter;

public class VisiPlot {
	
	private static Logger stdlog_ = Logger
			.getLogger(VisiPlot.class.getName());
	
	private ConstraintSet cs_;
	
	private double airConstraint_;

	private double fliConstraint_;

	private double moonConstraint_;

	private double sunConstraint_;

	private double timeIntervalConstraint_;

	private double siderelTimeIntervalConstraint_;
	
	private Date startTime_;

	private Date endTime_;

	private Date intervalTime_;
	
	private double execTime_;

	private int interval_;

	private boolean airEnabled_;

	private boolean fliEnabled_;

	private boolean moonEnabled_;

	private boolean sunEnabled_;

	private boolean execTimeEnabled_;

	private boolean timeIntervalEnabled_;

	private boolean siderealTimeIntervalEnabled_;

	private boolean moonVisibilityEnabled_ = true;

	private PCFPlotter fliPlotter_;

	private PCFPlotter moonDistPlotter_;

	private PCFPlotter airMassPlotter_;

	private PCFPlotter sunPlotter_;

	private PCFPlotter moonDownPlotter_;

	private PCF resultPCF_;

	private PCF timeIntervalPCF_;

	private PCF siderealTimeIntervalPCF_;

	private PCF execTimePCF_;
	
	private static final double MILLARC_HRMMSS = 7.272205216643e-08;

	private static final double MILLARC_MMSS = 206265.0;

	public static final int MILLISECS_PER_SEC = 1000;
	
	private static final int DURATION = 12;
	
	private double PLONG = 1.228768;
	private double PLAT =  -0.429802;	
	private static final double PELEVSEA = 2635.43;
	
	/**
     * Creates a new VisiPlot object.
     * Constructor 
     * @param ob_ the observation block
     * @param vpo_ the plot options
     */
	public VisiPlot(ObservationBlock ob_, VisiPlotOptions vpo_) {
		
		// Site longitude and latitude must be loaded before calcSelectedPCF runs, because every
		// LST, air mass, moon and sun sample uses them. The field initialisers are replaced here.
		PLONG = AppConfig.getAppConfig().getLongitude();
		PLAT = AppConfig.getAppConfig().getLatitude();

		// Options must be read first: initAirMassPCF needs airConstraint_, and calcSelectedPCF
		// needs the interval, the start and end dates and the enabled flags.
		readVisiPlotOptions(ob_, vpo_);
		
		initAirMassPCF();
				
		calcSelectedPCF(ob_);
		
	}
	
	/**
	* Gets the timeIntervalPCF
	* attribute.
	* 
	* @return PCF timeIntervalPCF_
	*/
	public PCF getTimeIntervalPCF() {
		return timeIntervalPCF_;
	}
	
	/**
	* Gets the Ssiderel Time Interval PCF
	* attribute.
	* 
	* @return PCF siderealTimeIntervalPCF_
	*/
	public PCF getSiderealTimeIntervalPCF() {
		return siderealTimeIntervalPCF_;
	}
	
	public PCF getExecTimePCF() {
		return execTimePCF_;
	}
	
	public PCF getFLIPCF() {
		return fliPlotter_;
	}
	
	public PCF getMoonDistPCF() {
		return moonDistPlotter_;
	}
	
	public PCF getMoonDownPCF() {
	    return moonDownPlotter_;
	}
	
	public Date getStartTime() {
		   return startTime_;
	}
	public Date getEndTime() {
		   return endTime_;
	}
	public int getPrecision() {
		   return interval_;
	}
	public boolean isAirMassEnabled() {
		   return airEnabled_;
	}
	public PCF getAirMassPCF() {
		   return airMassPlotter_;
	}
	public PCF getSunPCF() {
		   return sunPlotter_;
	}
	public double getTimeInterval(ObservationBlock ob, double jdate) {
		   return getTimeIntervalValue(ob, jdate);
	}


	/**
	* Gets the resultPCF_
	* attribute.
	* 
	* @return PCF resultPCF_
	*/
	public PCF getVisibilityPCF() {
		   // Works on a clone so that repeated calls start from the raw air mass curve instead of
		   // stacking confinements on an earlier result.
		   resultPCF_ = (PCF) airMassPlotter_.clone();
		   if (fliEnabled_) {
			   // Each optional curve exists only if its flag was set when the curves were built,
			   // so the same flag guards its use here.
			   resultPCF_.confine(fliPlotter_, 2.5);
		   }
		   if (moonEnabled_) {
			   resultPCF_.confine(moonDistPlotter_, 2.5);
		   }
		   if (sunEnabled_) {
			   resultPCF_.confine(sunPlotter_, 2.5);		   
		   }
		   if (timeIntervalEnabled_) {
			   resultPCF_.confine(timeIntervalPCF_, 2.5);
		   }
		   if (siderealTimeIntervalEnabled_) {
			   resultPCF_.confine(siderealTimeIntervalPCF_, 2.5);
		   }
		   if (execTimeEnabled_) {
			   // Must run after all confinements, because the exec time curve is cloned from the
			   // finished resultPCF_.
			   createExecTimePCF();
		   }
		   return resultPCF_;
	}



	/**
	 * Function to read the VisiPlotOptions
	 * @param ob
	 * @param vpo
	 */
	private void readVisiPlotOptions(ObservationBlock ob, VisiPlotOptions vpo) {
		
		String val = null;

		interval_ = vpo.getIntValue(VisiPlotOptions.dataQueryIntKey);
		// airEnabled_ has to be set before getAirMassConstraint below, which returns 0 when it is
		// false.
		airEnabled_ = vpo.isEnabled(VisiPlotOptions.airMassConEnabledKey);
		endTime_ = vpo.getISODate(VisiPlotOptions.endTimeKey);
		execTimeEnabled_ 
			= vpo.isEnabled(VisiPlotOptions.obexecConKey);
		fliEnabled_ 
			= vpo.isEnabled(VisiPlotOptions.fliConEnabledKey);
		moonEnabled_ 
			= vpo.isEnabled(VisiPlotOptions.moonDistConEnabledKey);
		startTime_ = vpo.getISODate(VisiPlotOptions.startTimeKey);
		sunEnabled_ 
			= vpo.isEnabled(VisiPlotOptions.sunConEnabledKey);
		timeIntervalEnabled_ 
			= vpo.isEnabled(VisiPlotOptions.obtimeIntervalConKey);
		siderealTimeIntervalEnabled_ 
			= vpo.isEnabled(VisiPlotOptions.obSiderealTimeIntervalConKey);
		
		val = vpo.getValue(VisiPlotOptions.airMassConKey);
		airConstraint_ = getAirMassConstraint(ob, vpo, val);
		
		val = vpo.getValue(VisiPlotOptions.moonDistConKey);
		moonConstraint_ = getMoonConstraint(ob, vpo, val);

		val = vpo.getValue(VisiPlotOptions.fliConKey);
		fliConstraint_ = getFLIConstraint(ob, vpo, val);
		
		val = vpo.getValue(VisiPlotOptions.sunConKey);
		sunConstraint_ = getSunConstraint(vpo, val);
		
		//calculate OB execution time
		try {
			// Any failure while computing or reading the execution time leaves execTime_ at 0, and
			// then no exec time window is drawn.
			if (EvmExecutorImpl.evmConfigured()) {				
				EvmExecutorImpl evm = EvmExecutorImpl.getInstance();			
				if (evm.isInitialized()) {
					evm.calculateETCS(ob);
				}
			}
			execTime_ = ob.getExecutionTime();
		}catch (Exception e) {
			execTime_ = 0;
		}

	}

	
	/**
	* Inits the AirMass PCF Plotter.
	* 
	*/
	private void initAirMassPCF() {

		int i;
		double y = 1.0;
		double[] values = new double[6];

		for (i = 0; i < values.length; i++) {
			values[i] = y;
			y += 0.5;
		}

		// The air mass threshold is 2.5 here; getVisibilityPCF confines with the same value.
		AirMassFilter airMassFilter = new AirMassFilter(new double[0],
				airConstraint_);
		airMassPlotter_ = new PCFPlotter(2.5, airMassFilter);
	}
	/**
	 * Returns the span in whole hours, truncated. For example, 1.5 days gives 1*24 + 0.5*24 = 36,
	 * and 0.25 days gives 6. If the end is not after the start, the result is 0 or negative.
	 */
	private int getDuration(Date startDate, Date endDate) {
		   int ret_val = 0;
		   double diff;
		   diff = (double) endDate.getTime() - (double) startDate.getTime();
		   diff = diff / (24 * 60 * 60 * 1000);

		   if (diff < 1) {
		      ret_val = (int) (diff * 24);
		   } else {
		      ret_val = (int) (Math.floor(diff) * 24 + ((diff - Math.floor(diff)) * 24));
		   }
		   return ret_val;
	}
   private void calcSelectedPCF(ObservationBlock ob) {
	      Target tg = ob.getTarget();
	      double jDate = 0.0;
	      double targetRA = 0.0;
	      double targetDEC = 0.0;
	      double lst = 0.0;
	      double sunAngle = 0.0;
	      double fli = 0.0;
	      double moonDist = 0.0;
	      double moonUp = 0.0;
	      double airMass = 0.0;
	      double timeInterval = 0.0;

	      // Number of samples is samples per hour times hours. With interval_ = 15 and 10 hours
	      // this gives 4 * 10 = 40. The division is integer division: interval_ = 0 throws
	      // ArithmeticException, and interval_ above 60 makes total 0 even after the fallback, so
	      // no samples are taken.
	      int total = ((60 / interval_) * getDuration(startTime_, endTime_));
	      if (total <= 0) {
	    	 // A zero or negative span falls back to DURATION hours from startTime_.
	    	 total = ((60 / interval_) * DURATION);
	         stdlog_.info(
	         "\nvisiplot.Visiplot.calcSelectedPCF Problem calculating duration of plot setting to "+DURATION);
	      }
	      double observLong = PLONG;
	      double observLat = PLAT;

	      targetRA = tg.getRA();
	      targetDEC = tg.getDeclination();
	      // RA and Dec are scaled from the target's stored units into the units the visibility
	      // calculators take. For Dec, 206265 arcseconds per radian and 1000 per arcsecond turn
	      // milliarcseconds into radians.
	      targetRA = targetRA * MILLARC_HRMMSS;
	      targetDEC = targetDEC / MILLARC_MMSS / MILLISECS_PER_SEC;
	      intervalTime_ = startTime_;
	      for (int i = 0; i < total; i++) {
	         jDate = getJulianDate(startTime_, interval_, i);
	         
	         // The product is int arithmetic. It stays exact only while interval_ * i is under
	         // 35791 minutes, about 24.8 days.
	         Date utDate = new Date(startTime_.getTime() + (interval_ * i * 60000));
	         stdlog_.info(
	         "visiplot.Visiplot.calcSelectedPCF Julian Date: "
	            + jDate);
	         lst = getLST(jDate, observLong);
	         airMass = getAirMassValue(jDate, lst, targetRA, targetDEC, observLat);
	         airMass = Convert.round(airMass, 6);
	         stdlog_.info(
	            "    AirMass: "
	               + airMass);
	         // The first sample opens each curve at startTime_. Later samples append a slot ending
	         // one interval after intervalTime_, so every curve gets the same slot boundaries.
	         if (i == 0) {
	            airMassPlotter_.addInterval(
	               startTime_,
	               getIntervalEndTime(startTime_, interval_),
	               airMass);
	         } else {
	            airMassPlotter_.appendInterval(
	               getIntervalEndTime(intervalTime_, interval_),
	               airMass);
	         }
	         if (fliEnabled_) {
	            fli = getFLIValue(jDate, observLong, observLat);
	            if (i == 0) {
	               FLIFilter fliFilter = new FLIFilter(fliConstraint_);
	               // Each series is built with its own filter and threshold: 1 for FLI and sun,
	               // and 0 for moon down, moon distance and the time interval curves.
	               fliPlotter_ = new PCFPlotter(1, fliFilter);
	               fliPlotter_.addInterval(
	                  startTime_,
	                  getIntervalEndTime(startTime_, interval_),
	                  fli);
	            } else {
	               fliPlotter_.appendInterval(
	                  getIntervalEndTime(intervalTime_, interval_),
	                  fli);
	            }
	            stdlog_.info(
	            "    FLI: "
	               + fli);
	         }
	         
	         
	         if (moonVisibilityEnabled_) {
	            moonUp = getMoonVisible(jDate, observLong, observLat);
	            if (i == 0) {
	               MoonDownFilter moonDownFilter_ = new MoonDownFilter();
	               moonDownPlotter_ = new PCFPlotter(0, moonDownFilter_);
	               moonDownPlotter_.addInterval(
	                  startTime_,
	                  getIntervalEndTime(startTime_, interval_),
	                  moonUp);
	            } else {
	               moonDownPlotter_.appendInterval(
	                  getIntervalEndTime(intervalTime_, interval_),
	                  moonUp);
	            }
	         }	         

	         if (moonEnabled_) {
	            moonDist = getMoonDistValue(jDate, targetRA, targetDEC, observLong, observLat);	            

	            if (i == 0) {
	               MoonDistanceFilter moonDistFilter_ =
	                  new MoonDistanceFilter(moonConstraint_);
	               moonDistPlotter_ = new PCFPlotter(0, moonDistFilter_);
	               moonDistPlotter_.addInterval(
	                  startTime_,
	                  getIntervalEndTime(startTime_, interval_),
	                  moonDist);
	            } else {
	               moonDistPlotter_.appendInterval(
	                  getIntervalEndTime(intervalTime_, interval_),
	                  moonDist);
	            }
	            stdlog_.info(
	            "    Moon: "
	               + moonDist);
	         }
	         if (sunEnabled_) {
	            sunAngle = getSunValue(jDate, observLong, observLat, lst);
	            if (i == 0) {
	               SunAngleFilter sunFilter =
	                  new SunAngleFilter(sunConstraint_);
	               sunPlotter_ =
	                  new PCFPlotter(1, sunFilter);
	               sunPlotter_.addInterval(
	                  startTime_,
	                  getIntervalEndTime(startTime_, interval_),
	                  sunAngle);
	            } else {
	               sunPlotter_.appendInterval(
	                  getIntervalEndTime(intervalTime_, interval_),
	                  sunAngle);
	            }
	            stdlog_.info(
	            "    Sun: "
	               + sunAngle);
	         }

	         if (timeIntervalEnabled_) {
		        timeInterval = getTimeIntervalValue(ob, jDate);
		        if (i == 0) {
		           timeIntervalPCF_ =
		              new PCF(0);
		           timeIntervalPCF_.addInterval(
		              startTime_,
		              getIntervalEndTime(startTime_, interval_),
		              timeInterval);
		        } else {
		           timeIntervalPCF_.appendInterval(
		              getIntervalEndTime(intervalTime_, interval_),
		              timeInterval);
		        }
		        stdlog_.info(
		        "    Time Interval: "
		           + timeInterval);
	         }
	         	         
	         stdlog_.info(
	         " Sidereal Time Interval : "
	            + siderealTimeIntervalEnabled_);
	         if (siderealTimeIntervalEnabled_) {
	        	timeInterval = getSiderealTimeIntervalValue(ob, utDate, jDate);
			    if (i == 0) {
			       siderealTimeIntervalPCF_ =
			          new PCF(0);
			      siderealTimeIntervalPCF_.addInterval(
			          startTime_,
			          getIntervalEndTime(startTime_, interval_),
			          timeInterval);
			    } else {
			      siderealTimeIntervalPCF_.appendInterval(
			          getIntervalEndTime(intervalTime_, interval_),
			              timeInterval);
			     }
			    stdlog_.info(
			        "    Sidereal Time Interval: "
			           + timeInterval);
	         }	         
       // Advanced only after every series has appended this sample. Moving it earlier would shift
       // the slot ends of the later series.
       intervalTime_ = getIntervalEndTime(intervalTime_, interval_);
	      }
	      
	    // The moon-down curve is added into the FLI and moon distance curves. Their filters are
	    // detached while it is added so the added values are not filtered, then put back.
	    if(moonVisibilityEnabled_) {
		    if (fliEnabled_) {
		    	PCFPlotterFilter flt = fliPlotter_.getFilter();
		    	fliPlotter_.setFilter(null);
		    	fliPlotter_.add(moonDownPlotter_, 1);
		    	fliPlotter_.setFilter(flt);
		    }
		    if (moonEnabled_) {
			    PCFPlotterFilter flt = moonDistPlotter_.getFilter();
			    moonDistPlotter_.setFilter(null);
			    moonDistPlotter_.add(moonDownPlotter_, 1);
			    moonDistPlotter_.setFilter(flt);				    
		    }
	    }	      
	   }
	   
	/**
	* Inverts the air mass to be plotted accordingly because when high 
	* air mass value corresponding to the target is equivalent to low
	* visibility. So inversion is necessary.
	*/
	private void invertAirMass() {
		int pcfLength = airMassPlotter_.getIntervalCount();
		for (int i = 0; i < pcfLength; i++) {
			PCFPoint p = airMassPlotter_.getPointAt(i);
			if (p.getValue() > 3.5)
				p.setValue(0);
			if (p.getValue() == 3.5)
				p.setValue(0);
			if (p.getValue() == 3.0)
				p.setValue(0.2);
			if (p.getValue() == 2.5)
				p.setValue(0.4);
			if (p.getValue() == 2.0)
				p.setValue(0.6);
			if (p.getValue() == 1.5)
				p.setValue(0.8);
			if (p.getValue() == 1.0)
				p.setValue(1.0);
		}
	}
	
	   /**
	    * Zeroes every point, because the setValue is outside the if. It then marks with 1.0 a
	    * window of the execution time that ends at the last interval whose value lies strictly
	    * between 0 and 2.5. If no interval qualifies, ctr stays -1 and nothing is marked.
	    */
	   private void createExecTimePCF() {
		      int ctr = -1;
		      execTimePCF_ = (PCF) resultPCF_.clone();
		      int pcfLength = execTimePCF_.getIntervalCount();
		      for (int i = 0; i < pcfLength; i++) {
		    	 PCFPoint p = execTimePCF_.getPointAt(i);
		    	 if (p.getValue() < 2.5 && p.getValue() > 0)
		            ctr = i;
		          p.setValue(0); 
		      }   
			   
			if(ctr >= 0 && ctr < pcfLength) {
				PCFInterval rp = execTimePCF_.getIntervalAt(ctr);
				if(execTime_ > 0) {		
					// Seconds to whole minutes, truncated. For example, 1799 s gives 29. Under 60
					// s this is 0 and nothing is marked.
					int xTime = (int)Math.floor(execTime_/60);
					if(xTime > 0) {
						Date jDate = JulianDate.getJDC(rp.getEnd(), -xTime);   
						execTimePCF_.setInterval(
								jDate,
								rp.getEnd(),
								1.0);
					}
				}
			}
	   }	   


	   
	   private void subtractExecTime() {
		      int ctr = 0;
		      int pcfLength = resultPCF_.getIntervalCount();
		      for (int i = 0; i < pcfLength; i++) {
		    	 PCFPoint p = resultPCF_.getPointAt(i);
		    	 if (p.getValue() < 2.5 && p.getValue() > 0)
		            ctr = i;
		      }   
			   
			if(ctr < pcfLength) {
				PCFInterval rp = resultPCF_.getIntervalAt(ctr);
				if(execTime_ > 0) {		
					int xTime = (int)Math.floor(execTime_/60);
					if(xTime > 0) {
						Date jDate = JulianDate.getJDC(rp.getEnd(), -xTime);   
						resultPCF_.setInterval(
								jDate,
								rp.getEnd(),
								2.5);
					}
				}
			}
	   }
	   
	   
	   /**
	   * Gets the julian date as value.
	   * 
	   * @param startDate the start date
	   * @param interval the interval
	   * @param ctr the ctr
	   * 
	   * @return double jdate
	   */
	   private double getJulianDate(Date startDate, int interval, int ctr) {
		   double jdate = JulianDate.getJDC(startDate, interval, ctr);
		   return jdate;
	   }
	   
	   /**
	   * Gets the end time of the interval starting at the given date.
	   * 
	   * @param startDate the start date
	   * @param interval the interval
	   * 
	   * @return Date the interval end time
	   */
	   private Date getIntervalEndTime(Date startDate, int interval) {
		   Date jdate = JulianDate.getJDC(startDate, interval);
		   return jdate;
	   }
	   
	   /**
	   * Gets the date zero hours.
	   * 
	   * @param startDate the start date
	   * 
	   * @return double Julian Date
	   */
	   private double getDateZeroHours(Date startDate) {
		   double jdate = JulianDate.getJDC(startDate);
		   return jdate;
	   }
	   
	   /**
	   * Gets the local Sidereal time as value.
	   * 
	   * @param jdate the julian date
	   * @param longitude 
	   * 
	   * @return double the local sidereal time
	   */
     private double getLST(double jdate, double longitude) {
	    double stValue = SiderealTime.getST(jdate);
	    // The longitude is subtracted from the sidereal time, so LST follows the sign convention
	    // of the configured longitude.
	    double lstValue =  stValue - longitude;
	    return lstValue;
	  }

      /**
      * Gets the Fractional Lunar Illumination.
      * 
      * @param jdate the julian date
      * @param longit the longitudinal value
      * @param lat the latitudinal value 
      * 
      * @return double fliValue
      */
     private double getFLIValue(double jdate, double longit, double lat) {
       double fliValue;
       fliValue = FLI.getFLI(jdate, longit, lat, true);
       return fliValue;
     }
      
     /**
     * Gets the AirMass Value.
     *
     * @param jdate the julian date
     * @param lst the local sidereal time
     * @param targetRA the target right ascension
     * @param targetDEC  the target declination value
     * @param lat the latitudinal value
     * 
     * @return double airMassValue
     */
    private double getAirMassValue(double jdate, double lst, 
    		                       double targetRA, double targetDEC, double lat) {
      double airMassValue = AirMass.calculateAirMass(jdate, lst, targetRA, targetDEC, lat);
      return airMassValue;
    }
     
    
    /**
    * Gets the Moon distance Value.
    *
    * @param jdate the julian date
    * @param targetRA the target right ascension
    * @param targetDEC  the target declination value
    * 
    * @return double moonValue
    */
    private double getMoonDistValue(double jdate, double targetRA, double targetDEC,
    		                        double longit, double lat) {
      double moonValue = MoonDistance.getMoonDistance(jdate, targetRA, targetDEC, longit, lat);
      return moonValue;
    }
    
        
    /**
    * Gets the Moon Visible Value.
    *
    * @param jdate the julian date
    * @param longit the longitudinal value
    * @param lat the latitudinal value 
    * 
    * @return double moonValue
    */
    private double getMoonVisible(double jdate, double longit, double lat) {
      double moonValue = MoonDistance.getMoonVisible(jdate, longit, lat);
      return moonValue;
    }
    
    
    /**
     * Gets the Sun Angle Value.
     *
     * @param jdate the julian date
     * @param longit the longitudinal value
     * @param lat the latitudinal value
     * @param lst the local sidereal time
     * 
     * @return double saValue
     */
    private double getSunValue(double jdate, double longit, double lat, double lst) {
      double saValue = SunAngle.getSunAngle(jdate, longit, lat, lst);
      return saValue;
    }
           
    
    /**
    * Gets the Time Interval Value.
    * Returns 1 if current time within TI else 0.
    * @param ob
    * @param jdate the julian date
    * 
    * @return double
    */
    private double getTimeIntervalValue(ObservationBlock ob, double jdate) {
    	TimeInterval[] timeInts = ob.getTimeIntervals();
    	// With no time intervals on the OB, every sample counts as allowed (1).
    	double timeValue = 1;
    	if((timeInts != null) && (timeInts.length != 0)) {
    		for(int i=0; i<timeInts.length; ++i) {
	            // Interval bounds are in seconds. The long multiply avoids int overflow when
	            // converting to milliseconds.
	            final Date startTime = new Date(timeInts[i].getStartTime()*1000L);
	            final Date endTime = new Date(timeInts[i].getEndTime()*1000L);
	            double jstart = JulianDate.getJDC(startTime, 0, 0);
	            double jend = JulianDate.getJDC(endTime, 0, 0);
	            // Both bounds are inclusive. One matching interval is enough to return 1.
	            if((jdate >= jstart) && (jdate <= jend)) {
	        	   timeValue = 1;
	        	   break;
	            }else {
	        	   timeValue = 0;
	            }
    		}
    	}
    	return timeValue;
     }
    
    
    /**
     * Gets the Sidereal Time Interval Value.
     * Returns 1 if current STI time within TI else 0.
     * @param ob
     * @param jdate the julian date
     * 
     * @return double
     */
     private double getSiderealTimeIntervalValue(ObservationBlock ob, Date utDate, double jdate) {
     	TimeInterval[] timeInts = ob.getSTTimeIntervals();
     	double timeValue = 1;    	
       // seconds of sidereal time to radians
       final double factor = 
            (2 * Math.PI) / (24.0 * 3600.);    	
     	LST lst = new LST();
    	double siderealTimeInRadians = lst.getLST(jdate);
    	//subtracting PLONG from LST
    	siderealTimeInRadians = lst.getLST(jdate) - PLONG;
    	if(siderealTimeInRadians < 0)
    		siderealTimeInRadians = siderealTimeInRadians + (2 * Math.PI);
    	if(siderealTimeInRadians > (2 * Math.PI))
    		siderealTimeInRadians = siderealTimeInRadians - (2 *Math.PI);
    	if((timeInts != null) && (timeInts.length != 0)) {
    		for(int i=0; i<timeInts.length; ++i) {
    			double startTime = (timeInts[i].getStartTime() * factor);
    			double endTime = (timeInts[i].getEndTime() * factor);
    			
	            // A sample also matches when LST + 2*pi falls inside, so an interval whose end
	            // runs past 24 h (for example 22 h to 26 h) still covers early-morning LST.
	            if(!((siderealTimeInRadians >= startTime) && (siderealTimeInRadians<= endTime)) &&
	               !(((siderealTimeInRadians + (2*Math.PI)) >= startTime) && 
	            		  ((siderealTimeInRadians + (2*Math.PI) ) <= endTime)) ) {
	            	timeValue = 0;
	            }else {
	        	   timeValue = 1;
	        	   break;
	            }
    		}
    	}
    	return timeValue;
    }
    
    
    /**
    * Gets the Air Mass Constraint 
    *
    * @param ob
    * @param vpo
    * @param value
    * 
    * @return double airConstraint
    */    
    private double getAirMassConstraint(ObservationBlock ob, VisiPlotOptions vpo, String value){    
    	// Sets the field as well as returning it. It is 0 when air mass is disabled or the option
    	// text does not parse.
    	airConstraint_ = 0;
    	cs_ =  ob.getConstraintSet();
    	if(airEnabled_) {
    	    boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
    	    if(!readFromOB) {
    		   try {
    			   airConstraint_ = Double.valueOf(value).doubleValue();
    		   }catch(NumberFormatException e) {
    			   airConstraint_ = 0;
    		   }
    	    }else {
    		   // Takes the airmass from the OB's constraint set when the option says to read from
    		   // the OB.
    		   airConstraint_ = cs_.getAirmass();
    	    }
    	}
    	return airConstraint_;
         
    }
    
    
    /**
     * Gets the FLI Constraint 
     *
     * @param ob
     * @param vpo
     * @param value
     * 
     * @return double fliConstraint
     */    
    private double getFLIConstraint(ObservationBlock ob, VisiPlotOptions vpo, String value){    
     // Unlike air mass, this is read whether or not FLI is enabled. Text that does not parse gives
     // 0.
     cs_ =  ob.getConstraintSet();
	 boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
	 if(!readFromOB) {
		try {
			fliConstraint_ = Double.valueOf(value).doubleValue();
		}catch(NumberFormatException e) {
			fliConstraint_ = 0;
		}
	 }else {
		fliConstraint_ = cs_.getFractionalLunarIllumination();
	 }
     return fliConstraint_;
    }
    
    
    /**
     * Gets the Sun Angle Constraint 
     *
     * @param vpo
     * @param value
     * 
     * @return double sunConstraint
     */    
    private double getSunConstraint(VisiPlotOptions vpo, String value){    
	 // The OB is never consulted for the sun angle. Both the read-from-OB choice and text that
	 // does not parse give -18.
	 boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
	 if(!readFromOB) {
		try {
			sunConstraint_ = Double.valueOf(value).doubleValue();
		}catch(NumberFormatException e) {
			sunConstraint_ = -18;
		}
	 }else {
		sunConstraint_ = -18;
	 }
     return sunConstraint_;
    }
   
    
    /**
     * Gets the Moon Distance Constraint 
     *
     * @param ob
     * @param vpo
     * @param value
     * 
     * @return double moonConstraint
     */       
    private double getMoonConstraint(ObservationBlock ob, VisiPlotOptions vpo, String value){   
     cs_ =  ob.getConstraintSet();
	 // Text that does not parse gives 0. Otherwise the value comes from the option text or from
	 // the OB's constraint set.
	 boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
	 if(!readFromOB) {
		try {
		   moonConstraint_ = Double.valueOf(value).doubleValue();
		}catch(NumberFormatException e) {
			moonConstraint_ = 0;
		}
	 }else {
		moonConstraint_ = cs_.getMoonAngularDistance();
     }
     return moonConstraint_;
   }
}
