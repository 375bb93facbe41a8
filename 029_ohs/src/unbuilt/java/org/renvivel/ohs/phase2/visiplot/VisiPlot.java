package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.utilities.Convert;

/**
 * This class does all the calculations necessary for visibility plots.
 */
public class VisiPlot {
    
    /**
     * definition for static logger
     */
    private static Category stdlog_ = Category.getInstance(VisiPlot.class);
    
    /**
     * The constraint set read from the observation block
     */
    private ConstraintSet cs_;

    /**
     * The airmass constraint used in the plot
     */
    private double airConstraint_;

    /**
     * The fli constraint used in the plot 
     */
    private double fliConstraint_;

    /**
     * The moon constraint used in the plot 
     */
    private double moonConstraint_;

    /**
     * The sun constraint used in the plot
     */
    private double sunConstraint_;

    /**
     * The time interval constraint the plot
     */
    private double timeIntervalConstraint_;

    /**
     * The start time of the plot 
     */
    private Date startTime_;

    /**
     * The end time of the plot
     */
    private Date endTime_;

    /**
     * The end time of interval plot
     */
    private Date intervalTime_;

    /**
     * The execution time of the plot
     */
    private double execTime_;

    /**
     * The interval of the plot 
     */
    private int interval_;

    /**
     * The airmass enabled value of the plot 
     */
    private boolean airEnabled_;

    /**
     * the fli enabled value of the plot 
     */
    private boolean fliEnabled_;

    /**
     * the moon enabled value of the plot 
     */
    private boolean moonEnabled_;

    /**
     * the sun enabled value of the plot 
     */
    private boolean sunEnabled_;

    /**
     * the execution time enabled value of the plot 
     */
    private boolean execTimeEnabled_;

    /**
     * the interval enabled value of the plot 
     */
    private boolean timeIntervalEnabled_;

    /**
     * the moon visibility enabled value of the plot 
     */
    private boolean moonVisibilityEnabled_ = true;

    /**
     * A piecewise constant function divising the fli
     * constraint.
     */
    private PCFPlotter fliPlotter_;

    /**
     * A piecewise constant function devising the moon 
     * constraint.
     */
    private PCFPlotter moonDistPlotter_;

    /**
     * A piecewise constant function devising the airmass
     * constraint.
     */
    private PCFPlotter airMassPlotter_;

    /**
     * A piecewise constant function devising the sun
     * constraint.
     */
    private PCFPlotter sunPlotter_;

    /**
     * A piecewise constant function showing when the
     * moon is down.
     */
    private PCFPlotter moonDownPlotter_;

    /**
     * A piecewise constant function showing the results
     * of the calculations.
     */
    private PCF resultPCF_;

    /**
     * A piecewise constant function devising the time intervals
     * constraint.
     */
    private PCF timeIntervalPCF_;

    /**
     * A piecewise constant function limiting the execution 
     * time constraint.
     */
    private PCF execTimePCF_;

    private static final double MILLARC_HRMMSS = 7.272205216643e-08;
    private static final double MILLARC_MMSS = 206265.0;   
    public static final int MILLISECS_PER_SEC = 1000;
    private static final int DURATION = 12;   
    private static double PLONG = -1.228768;
    private static double PLAT = -0.429802;
    private static final double PELEVSEA = 2635.43;

    /**
     * Construct the visibility plot using the ob and options
     * 
     * @param ob - the observation block to be used to produce the plot
     * @param options - some options specifying defaults to be used in 
     * constructing the final plot
     */
    public VisiPlot(ObservationBlock ob, VisiPlotOptions options) {

        //Read Default and Miscellaneous Information
        readVisiPlotOptions(ob, options);
      
        // This runs after readVisiPlotOptions because the airmass filter is built from
        // airConstraint_. It runs before calcSelectedPCF because the loop there appends to
        // airMassPlotter_ and never creates it.
        initAirMassPCF();
       
        // Calculate PCFs for the selected constraints 
        calcSelectedPCF(ob); 

    }
   
    /**
     * Get the time interval constraint for the plot 
     * 
     * @return PCF - the time interval constraint plot
     */
    public PCF getTimeIntervalPCF(){
      return timeIntervalPCF_;
    }

    /**
     * Get the execution time constraint for the plot 
     * 
     * @return PCF - the execution time constraint plot
     */
    public PCF getExecTimePCF(){
      
        return execTimePCF_;
    }

   /**
     * Get the FLI constraint for the plot 
     * 
     * @return PCF - the fli constraint plot
     */
    public PCF getFLIPCF(){
      
        return fliPlotter_;
    }

    /**
     * Get the Moon Distance constraint for the plot 
     * 
     * @return PCF - the Moon Distance constraint plot
     */
    public PCF getMoonDistPCF(){
      
        return moonDistPlotter_;
    }

    /**
     * Get the Moon Down constraint for the plot 
     * 
     * @return PCF - the Moon Down constraint plot
     */
    public PCF getMoonDownPCF() {
      
        return moonDownPlotter_;
    }

  /**
   * Get the start time for the plot 
   * 
   * @return Date - the start time of the plot
   */
    public Date getStartTime(){
	
        return startTime_;
    }

    /**
     * Return the end time as a date for creating a Visibility Plot
     * 
     * @return Date - the end time of the plot
     */
    public Date getEndTime(){
	
        return endTime_;
    }

    /**
     * Return the interval as an integer by which the time has been divided up
     *
     * @return int - the interval of the plot 
     */
    public int getPrecision(){
	
        return interval_;
    }

    /**
     * Return true if the AirMass constraint is enabled to be part of the plot.
     * 
     * @return boolean - the value of the airmass enabled flag
     */
    public boolean isAirMassEnabled() {
	
        return airEnabled_;
    }

    /**
     * Get the Airmass constraint for the plot
     *
     * @return PCF - the airmass constraint plot 
     */
    public PCF getAirMassPCF(){	
       
        return airMassPlotter_;
    }

    /**
     * Get the sun constraint for the plot
     *
     * @return PCF - the sun  constraint plot
     */
    public PCF getSunPCF(){
	
        return sunPlotter_;
    }

/**    
 *This method calculates whether the given Julian Date lies within one of
 *the time intervals of the observation block, using the
 *getTimeIntervalValue method below.
 *@param block The current ObservationBlock object
 *@param JD A Julian Date
 *@return 1.0 if the date is within a time interval (or no intervals are
 *defined), 0.0 otherwise
 */

    public double getTimeInterval(ObservationBlock block, double JD){
	
        return getTimeIntervalValue(block, JD);
    }
     
    /**
     * Get the result of the calculations for the optimum visibility 
     * for the plot
     *
     * @return PCF - the result piecewise constant function
     */
    public PCF getVisibilityPCF(){

        // Each call starts again from airMassPlotter_. Only enabled constraints are applied,
        // because the FLI, moon distance, sun and time interval functions are only built when
        // their flag is set and stay null otherwise.
        resultPCF_ = (PCF)airMassPlotter_.clone();
                
        if (fliEnabled_) {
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
        
        // This must come after all confine calls, because createExecTimePCF reads the finished
        // resultPCF_.
        if (execTimeEnabled_) {
            createExecTimePCF();    
        }
        return resultPCF_;
    }


    /**
     * Do the initial setup of the system.
     * 
     * @param ob - the observation block to be used for the initialization
     * @param options - the visibility plot options
     */
    private void readVisiPlotOptions(ObservationBlock ob, VisiPlotOptions options) {
	
        String str = null;

        /**
         *load the interval from the options
         */
	interval_ = options.getIntValue(VisiPlotOptions.dataQueryIntKey);
	
        /**
         * Get the airmass enabled value from the options
         */
	airEnabled_ = options.isEnabled(VisiPlotOptions.airMassConEnabledKey);
     
 	/**
         * Get the end time from the options
         */
       	endTime_ = options.getISODate(VisiPlotOptions.endTimeKey);
	
        /**
         * Get the exec time enabled value from the options
         */
	execTimeEnabled_ = options.isEnabled(VisiPlotOptions.obexecConKey);

        /**
         * Get the fli enabled value from the options
         */
	fliEnabled_ = options.isEnabled(VisiPlotOptions.fliConEnabledKey);

        /**
         * Get the moon enabled value from the options
         */
	moonEnabled_ = options.isEnabled(VisiPlotOptions.moonDistConEnabledKey);

        /**
         * Get the start time from the options
         */
  	startTime_ = options.getISODate(VisiPlotOptions.startTimeKey);

        /**
         * Get the sun enabled value from the options
         */
        sunEnabled_ = options.isEnabled(VisiPlotOptions.sunConEnabledKey);
 
        /**
         * Get the time interval enabled value from the options
         */
        timeIntervalEnabled_ = options.isEnabled(VisiPlotOptions.obtimeIntervalConKey);

	// The constraint values are read after the enabled flags. getAirMassConstraint checks
	// airEnabled_, so that flag must already be set.
	airConstraint_ = getAirMassConstraint(ob, options, options.getValue(VisiPlotOptions.airMassConKey));
	moonConstraint_ = getMoonConstraint(ob, options, options.getValue(VisiPlotOptions.moonDistConKey));
	fliConstraint_ = getFLIConstraint(ob, options, options.getValue(VisiPlotOptions.fliConKey));	
	sunConstraint_ = getSunConstraint(options, options.getValue(VisiPlotOptions.sunConKey));

        // The ETC calculation runs only when the executor is configured and initialized. The
        // execution time is read from the block in either case.
        try {
            // Calculate the execution time of the observation block
            if (P2PPEvmExecutor.evmConfigured()) {
                P2PPEvmExecutor evm_ = P2PPEvmExecutor.getInstance();
                if (evm_.isInitialized())
                    evm_.calculateETCS(ob);
            }
            execTime_ = ob.getExecutionTime();
        }
        catch (Exception e) {
	    // Any failure leaves the execution time at 0.0. With that value createExecTimePCF marks no
	    // stretch.
	    execTime_ = 0.0;
        }
    }
   
     /**This method initialises the Airmass PCF plotter.
     */

    private void initAirMassPCF() {

        /**Declare variable (double) array for airmass values
         */
        double airmassArray[] = new double[6];
        
        /**Declare a (double) variable airmass which will be used
         * to build up the array of airmass values to be used for comparison
         * Initialise this variable to the base value of 1.0 used for comparison!
         */
        double airmass = 1.0;

        /**Loop around each element in airmassArray and assign a new value of airmass
         * to this element before incrementing airmass by 0.5 for the next loop iteration
         */

        for (int i = 0 ; i < airmassArray.length ; i++) {
            airmassArray[i] = airmass;
            airmass += 0.5; 
        }  
        // The filter carries airConstraint_. The first argument to PCFPlotter is 2.5, the same
        // value used in the confine calls of getVisibilityPCF.
        AirMassFilter airMassFilter = new AirMassFilter(new double[0], airConstraint_);
	airMassPlotter_ = new PCFPlotter(2.5, airMassFilter);	
    }

  /**This method returns the number of hours between the start
   * and the end date of the plot, which is used to work out the
   * number of intervals to be calculated.
   *
   * @param StartDate Date object which is the starting date for the plot
   * @param EndDate Date object which is the end date for the plot
   * @return The number of hours covered by the plot
   */

    private int getDuration(Date StartDate, Date EndDate) {
    
        /**Calculate the period between the two dates in days
         */
        double millisecondsInDay = 24*60*60*1000;
        // End before start gives a negative day count. That makes the interval count zero or
        // negative, and calcSelectedPCF then falls back to DURATION hours.
        double days = ((EndDate.getTime() - StartDate.getTime())/millisecondsInDay);  //24*60*60*1000   
        if (days < 1) 
            return (int)(days*24);
        else
            return (int)(Math.floor(days)*24 + (days - Math.floor(days))*24);   

    }

    /**This method does the calculation of airmass, moon angle,
     * fli, sun angle, and time based constraints
     * param ob The current ObservationBlock object
     */ 

    private void calcSelectedPCF(ObservationBlock ob){
         
        Target target;
        double JD;
        double D0;
        double long_st;
        double alpha;
        double beta;
        double FRACMOON;
        double MDIST;
        double SUN_ang;
        double AM;
        double FLI;
        double moonUp;
        double plat;
        target = ob.getTarget();
        
        /**Initialise variables and calculate number of intervals 
         * for which calculations must be done 
         */ 
        AM = 0.0;
        FLI = 0.0;
        FRACMOON = 0.0;
        MDIST = 0.0;
        SUN_ang = 0.0;
        long_st = 0.0;
        D0 = 0.0;
        alpha = 0.0;
        beta = 0.0;

        /**Calculate the number of different time for which calculations
         * for the chosen constraints must be made.  This depends on the 
         * interval chosen and the start and end date of the plot. 
         */
        int intervals = (60/interval_) * getDuration(startTime_, endTime_); 
       
        /*Added as a fall back if the applet cannot work out the duration
        */
        if (intervals <= 0) {
            
            // The fallback plots DURATION hours from startTime_ at the same sampling rate.
            intervals = (60/interval_) * DURATION;
            
            stdlog_.info("\nvisiplot.Visiplot.calcSelectedPCF Problem calculating duration of plot setting to " + DURATION);
	}
      
        /**Site longitude and latitude
         */
        double plon = PLONG;
        plat = PLAT;
        double TARRA = target.getRA();
        double TARDEC = target.getDeclination();
      
        /**Convert J2000 RA and Dec to radians 
         */
        double RA = TARRA * MILLARC_HRMMSS;
        // Dividing by MILLARC_MMSS and then by MILLISECS_PER_SEC means a declination of 206265000
        // units becomes 1.0.
        double DEC = (TARDEC/MILLARC_MMSS)/MILLISECS_PER_SEC;

        // intervalTime_ holds the start of interval i during iteration i. It is advanced only at
        // the bottom of the loop.
        intervalTime_ = startTime_;

        /**Loop round each interval working out the value of each of the constraints
         * for which calculations must be made.  This means we call the calculate 
         * function for each of the constraints and pass the variables to it.
         * Finally the data returned must be added to the correct axis!
         */
        for (int i = 0 ;  i < intervals ; i++) {
       
            /**Calculate the Julian Date for each interval time 
             */
            JD = getJulianDate(startTime_, interval_, i);
            stdlog_.info("visiplot.Visiplot.calcSelectedPCF Julian Date: " + (JD)); 
           
            /**The calculation of local sidereal time.  This is used
             * for both the airmass and the sun angle so calculate it
             * here for convenience.
             */
            
            long_st = getLST(JD, plon);
          
            /**Calculate the airmass for each interval and round it
             * to 6 decimal places before adding the data to the 
             * AIRMASS PCF.  Rounding it is basically so that it
             * looks more presentable.
             */

            AM = getAirMassValue(JD, long_st, RA, DEC,  plat);
            // Rounding to 6 places changes only the presentation of the airmass, not which
            // interval it belongs to.
            AM = (double)Convert.round(AM, 6);
            stdlog_.info("    AirMass: " + (AM));

            // The first interval is added with an explicit start and end. Later ones only give a
            // new end and extend from the previous one, so the plot has no gaps.
            if (i == 0) {
                airMassPlotter_.addInterval(startTime_,  
                                            getIntervalEndTime(startTime_, interval_), AM);      
            }
            else {
                airMassPlotter_.appendInterval(getIntervalEndTime(intervalTime_, interval_), AM);
            }

            /**FLI -The fractional lunar intensity
             * X_Coord of fliPlotterFilter is set to 1.0 as default
             */
            if (fliEnabled_) {
	      
                FLI = getFLIValue(JD, plon, plat);
	      
                if (i == 0) {  
                     // The FLI plotter is created only on the first interval and only when FLI is
                     // enabled. Otherwise fliPlotter_ stays null and getFLIPCF returns null.
                     FLIFilter fliFilter = new FLIFilter(fliConstraint_);
                     fliPlotter_ = new PCFPlotter(1.0, fliFilter);
                     fliPlotter_.addInterval(startTime_, 
                                             getIntervalEndTime(startTime_, interval_), FLI);
                }
                else {
                    fliPlotter_.appendInterval (
                            getIntervalEndTime(intervalTime_, interval_), FLI);
                }    
                 stdlog_.info("    FLI: " + (FLI));

            }
        
            /** Moon up Filter
            */
            if (moonVisibilityEnabled_){
                
                moonUp = getMoonVisible (JD, plon, plat);
               
                if (i == 0) {                   
                    MoonDownFilter moonDownFilter = new MoonDownFilter();
                    moonDownPlotter_ = new PCFPlotter(0.0, moonDownFilter);
                    moonDownPlotter_.addInterval(startTime_, 
                                                 getIntervalEndTime(startTime_, interval_), moonUp);
                } else {
                
                    // The moon down plotter is built on every pass, because moonVisibilityEnabled_
                    // starts true and nothing here clears it.
                    moonDownPlotter_.appendInterval(
                            getIntervalEndTime(intervalTime_, interval_), moonUp);
                }    
            } 
      
            /**	MDIST - The moon distance
             */
            if (moonEnabled_) { 
	      
                MDIST = getMoonDistValue (JD, RA, DEC, plon, plat); 
                if (i == 0) {                   
                    // The moon distance plotter follows the same rule: it is created at i == 0
                    // when moonEnabled_ is set, and is null otherwise.
                    MoonDistanceFilter moonFilter = new MoonDistanceFilter(moonConstraint_);
                    moonDistPlotter_ = new PCFPlotter(0.0, moonFilter);
                    moonDistPlotter_.addInterval(startTime_, 
                                                 getIntervalEndTime(startTime_, interval_), MDIST);
                } else {                  
                    moonDistPlotter_.appendInterval(
                            getIntervalEndTime(intervalTime_, interval_), MDIST);
	        }
                 stdlog_.info("    Moon: " + (MDIST));
	    
            } 
	  
            /**SUN_ang - The Sun angle
             */
            if (sunEnabled_) {
	  	      
                SUN_ang = getSunValue (JD, plon, plat, long_st);
	  
                if (i == 0) {     
                    // The sun plotter is likewise created only at i == 0 when sunEnabled_ is set.
                    SunAngleFilter sunAngleFilter = new SunAngleFilter(sunConstraint_);
      	             sunPlotter_  = new PCFPlotter (1.0, sunAngleFilter);
                     sunPlotter_.addInterval(startTime_, 
                                             getIntervalEndTime(startTime_, interval_), SUN_ang);
	        } else {
              
        	    sunPlotter_.appendInterval(
                            getIntervalEndTime(intervalTime_, interval_), SUN_ang);
	        }
                stdlog_.info("    Sun: " + (SUN_ang));   
            }
           
             /**Time Interval constraint - if time interval constraints
             * have been set for the observation block then this is one
             * for the intervals specified and zero everywhere else.
             */
            if (timeIntervalEnabled_) {
                    
                double timeIntervalValue = getTimeIntervalValue (ob, JD);
                  
                if (i == 0) {
                    // The time interval function has no filter. Its values are exactly the 1.0 and
                    // 0.0 returned by getTimeIntervalValue.
                    timeIntervalPCF_ = new  PCF(0.0);     
                    timeIntervalPCF_.addInterval(startTime_, 
                                                 getIntervalEndTime(startTime_, interval_), timeIntervalValue);  
                } else {
              
                    timeIntervalPCF_.appendInterval(
                            getIntervalEndTime(intervalTime_, interval_), timeIntervalValue);  
	        }
                stdlog_.info("    Time Interval: " + (timeIntervalValue));
            }
            
            /**
             * increment intervalTime_ for the next set of values
             */
            intervalTime_ = getIntervalEndTime(intervalTime_, interval_);  
           
        }//for loop  

        /**Add the MoonDownPlotter into the FLIPlotter and the
        *MoonDistPlotter, with their filters removed while adding.
        */
        if (moonVisibilityEnabled_) {

            if (fliEnabled_) {
            
                // This block needs fliPlotter_ to exist, which only holds when fliEnabled_ is set.
                // The same applies to moonDistPlotter_ below.
                PCFPlotterFilter filter = fliPlotter_.getFilter();
                fliPlotter_.setFilter(null);
                fliPlotter_.add(moonDownPlotter_, 1.0);
                // The original filter is put back after the add, so that later use of the plotter
                // sees the constraint filter again.
                fliPlotter_.setFilter(filter);
            }

            if (moonEnabled_) {
            
                PCFPlotterFilter filter = moonDistPlotter_.getFilter();
                moonDistPlotter_.setFilter(null);
                moonDistPlotter_.add(moonDownPlotter_, 1.0);
                moonDistPlotter_.setFilter(filter);
            }
        }
       
    } 
      
      
    /** This just performs a calculation to produce the airmass plot
     *  axis in inverse of the standard airmass plot.  i.e. scale is 0 (assumed above 3.5) --> 1.0
     *  for the visibility plot.
     */

    private void invertAirMass() {
     
        int size = airMassPlotter_.getIntervalCount();       
         
        /**Cycle through each point returned by the PCF and map its
         *value onto the inverted scale.
         */
        for (int i = 0; i < size ; i++) {
          
            PCFPoint point = airMassPlotter_.getPointAt(i);
            // Anything above 3.5 is set to 0.0 first, and then matches none of the checks below.
            if (point.getValue() > 3.5)  
                point.setValue(0.0);
          
       
            //Check each Vertex
            if (point.getValue() == 3.5)  
                point.setValue(0.0);           
            if (point.getValue() == 3.0)  
                point.setValue(0.2);
            if (point.getValue() == 2.5)
                point.setValue(0.4); 
            if (point.getValue() == 2.0)
                point.setValue(0.6);
            if (point.getValue() == 1.5)
                point.setValue(0.8);
            if (point.getValue() == 1.0)
                point.setValue(1.0);
         
        } //for loop  
       
    }

    /**
     * CreateExecTimePCF.
     * Create the PCF for the execution time.
     *
     * It copies the result PCF, clears it and marks the execution time
     * before the end of the last visible interval.
     *
     * This is only called if the execution time is enabled. 
     */
    private void createExecTimePCF(){        

        double pointValue = 2.5;
        int intervalCount = 0;
        execTimePCF_ = (PCF)resultPCF_.clone();

        intervalCount = execTimePCF_.getIntervalCount();
          
        /* The execution time is only interesting for values > 0
         * find the last one of these and then set the ranges
         * accordingly
         */
        int startIndex = -1;
        // One pass does two things. It records the last point whose value lies strictly between 0
        // and 2.5, and it sets every point to 0. If no point qualifies, startIndex stays -1 and
        // nothing is marked.
        for (int i = 0; i < intervalCount ; i++) {
            PCFPoint point = execTimePCF_.getPointAt(i);
            if (point.getValue() < pointValue && point.getValue() > 0.0) {   
                startIndex = i;   
            }
            point.setValue(0.0);
        } //for 
         
        // This is false when no point qualified.
        if (startIndex >= 0 && startIndex < intervalCount) {

            PCFInterval interval = execTimePCF_.getIntervalAt(startIndex);
        
            if (execTime_ > 0) {
                // The shift is the whole number of 60s in execTime_. An execTime_ below 60 marks
                // nothing. For example, 150 gives 2, and the marked stretch starts 2 minutes (the
                // getJDC(date, mins) form) before the end of the last visible interval.
                int time = (int)Math.floor(execTime_ / 60); 
                if (time > 0) {
                    Date startTime = JulianDate.getJDC(interval.getEnd(), - time);
                    execTimePCF_.setInterval(startTime, interval.getEnd(), 1.0);                
                }
            }
        }
    }
   

    /** Subtract the execution time from the point at which the 
     * the resultant time goes to zero.
     */

    private void subtractExecTime() {
        
        double pointValue = 2.5;
        int intervalCount = 0;

        intervalCount = resultPCF_.getIntervalCount();
        
        // This uses the same search as createExecTimePCF, but the points keep their values here.
        // The chosen stretch is then overwritten with 2.5.
        int startIndex =0;
        for (int i = 0;  i < intervalCount ; i++) {
            PCFPoint point = resultPCF_.getPointAt(i);
            if (point.getValue() < pointValue && point.getValue() > 0.0) {     
                startIndex = i;
            }
        }
        
        if (startIndex < intervalCount) {

            PCFInterval interval= resultPCF_.getIntervalAt(startIndex);
        
            if (execTime_ > 0) {
                int time = (int)Math.floor(execTime_ /60);
                if (time > 0) {
                    Date startTime = JulianDate.getJDC(interval.getEnd(), -time);  
                    resultPCF_.setInterval(startTime, interval.getEnd(), pointValue);                     
                }
            }
        }     
    }

    /**
     * Get the Julian Date for the interval times passed
     * 
     * @param startDate - the start of the interval
     * @param intervalMins - the length of the interval
     * @param i - the index of the interval
     * @return double - the julian date representing the start of the interval
     */
    private double getJulianDate(Date startDate, int intervalMins, int i) {

        // The result is the Julian date of the start of interval i, that is startDate plus i *
        // intervalMins minutes.
        return (JulianDate.getJDC(startDate, intervalMins, i));
    }

    /**
     * Get the ending time point of the interval, given
     * the starting point and length of interval. 
     *
     * @param date The start of the time interval
     * @param mins The duration of the interval
     */
    private Date getIntervalEndTime(Date date, int mins) {
        return JulianDate.getJDC(date, mins);
    }

    /**
     * Get the Julian Date of the given date.
     *
     * @param date The date to be converted
     * @return double - the Julian Date
     */
    private double getDateZeroHours(Date date) {

        return (JulianDate.getJDC(date));   
    }
  
    /**
     * Get the sidereal time using the static SiderealTime
     * class. 
     *
     * @param JD The JulianDate used in sidereal time calculation
     * @param plon - the longitude
     * @return double - the calculated sidereal (LST) time 
     */
    private double getLST (double JD, double plon) {

        // LST is the sidereal time from SiderealTime.getST minus plon. The sign of PLONG must suit
        // this subtraction.
        return (SiderealTime.getST(JD) - plon);
    }

    /**
     * Get the FLI using the static FLI function.
     *
     * @param JD The current julian date of the interval
     * @param plon - the longitude
     * @param plat - the latitude
     * @return double 
     */
    private double getFLIValue(double JD, double plon, double plat) {
	
        return FLI.getFLI(JD, plon, plat, true);
    }

    /**
     * Get the airmass using the static AirMass function.
     *
     * @param JD The current Julian Date of the interval
     * @param LST the current local sidereal time
     * @param RA - of the target
     * @param DEC - of the target
     * @param PLAT - the latitude
     * @return double 
     */
    private double getAirMassValue(double JD, double LST, double RA, double DEC, 
                                   double PLAT) {
       
        return AirMass.calculateAirMass(JD, LST, RA, DEC, PLAT);
    }

    /**
     * Get the Moon Distance using the static MoonDistance class.
     * 
     * @param JD The current Julian Date of the interval
     * @return double 
     */
    private double getMoonDistValue(double JD, double RA, double DEC, 
                                    double plon, double plat) {

        return (MoonDistance.getMoonDistance(JD, RA, DEC, plon, plat));
    }

    /**
     * Get the moonVisible using the static MoonDistance class.
     * 
     * @param JD The current Julian Date of the interval
     * @return double 
     */
    private double getMoonVisible(double JD, double plon, double plat) {
	
        return (MoonDistance.getMoonVisible(JD, plon, plat));
    }

    /**
     * Get the sun value using the static SunAngle Class.
     * 
     * @param JD The current Julian Date of the interval
     * @return double 
     */
    private double getSunValue (double JD, double plon, double plat, double LST) {

        return (SunAngle.getSunAngle(JD, plon, plat, LST));
    }

    /**
     * This method is used to create a time based constraint for the display 
     * It does not provide the real time constraints used in the execution
     * of the observation block.
     * 
     * @param ob The current ObservationBlock object
     * @param JD A Julian Date
     * @return Whether this interval is within the this time interval
     */

    private double getTimeIntervalValue(ObservationBlock ob, double JD) {

        TimeInterval timeInterval_[] = ob.getTimeIntervals();
        double intervalreturnValue = 1.0;
      
        Date startTime;
        Date endTime;
        double startJulianDate;
        double endJulianDate;
      
        // With a null or empty interval array the date counts as inside, so the result is 1.0. It
        // is 0.0 only when intervals exist and none contains JD.
        if (timeInterval_ != null) {        
            if (timeInterval_.length != 0) {

                for (int index = 0; index < timeInterval_.length ; index++) {
          
                    // Get the Times As Date Objects
                    startTime = new Date(timeInterval_[index].startTime * 1000L);
                    // The start and end times are in seconds and are scaled to milliseconds for
                    // Date. The long literal keeps the product in long arithmetic.
                    endTime = new Date(timeInterval_[index].endTime * 1000L);  

                    // Get the times as a Julian Date
                    startJulianDate = JulianDate.getJDC(startTime, 0, 0);
                    endJulianDate = JulianDate.getJDC(endTime, 0, 0);

                    // Both bounds are inclusive, and the first interval that holds JD returns 1.0
                    // at once.
                    if ((JD >=  startJulianDate) && (JD <= endJulianDate)) {
                        return 1.0;
                    } else {
                        intervalreturnValue = 0.0;
                    }
                }// for   
            }
        }
        return intervalreturnValue;
    }

    /**
     * Get the AirMass Constraint value from the ObservationBlock.
     * 
     * @param ob The current ObservationBlock object
     * @param options - the options used for the airmass filter
     * @return double - the Value of the Airmass constraint
     */
    private double getAirMassConstraint(ObservationBlock ob, VisiPlotOptions options, String srtValue) {
	
        double returnValue = 0.0;
        // The field is reset first, so a disabled airmass constraint always yields 0.0.
        airConstraint_ = returnValue;    
        double defaultVal = 0.0;
                      
        cs_ = ob.getConstraintSet();
        
        if (airEnabled_) {
            
            /**
             * If this is a specific numeric value then it must be used
             */
            if (!options.isReadFromOB(srtValue)) {
                try {    
                    double constraint = Double.valueOf(srtValue).doubleValue();
                    airConstraint_ = constraint;
                } 
                catch (NumberFormatException e) {
                    // A value that is not numeric falls back to 0.0. It does not fall back to the
                    // value stored in the observation block.
                    airConstraint_ = defaultVal;
                }
            } else {
                airConstraint_ = cs_.getAirmass();  
            }
        }        
        return airConstraint_;
    }

    /**
     * Get the FLIConstraint from the observation block
     *
     * @param ob - the observation block 
     * @param options - the options for the fli filter
     * @return double - the value of the FLI constraint
     */
    private double getFLIConstraint(ObservationBlock ob, 
                                    VisiPlotOptions options, String srtValue) {

        cs_ = ob.getConstraintSet();

        /**
         * If OB_VALUE then the values stored in the observation block should
         * be used.
         */
        if (!options.isReadFromOB(srtValue)) {
            try {
                double constraint = Double.valueOf(srtValue).doubleValue();
                fliConstraint_ = constraint;      
            } 
            catch (NumberFormatException e) {
                // A value that is not numeric gives an FLI constraint of 0.0.
                fliConstraint_ = 0.0;
            }
        } else {
            fliConstraint_ = cs_.getFractionalLunarIllumination();
        }
        return fliConstraint_;
    }

    /**
     * Get the SunConstraint from the Options
     * The actual value is not stored in the Observation Block
     * so -18 is used in that case
     */
    private double getSunConstraint(VisiPlotOptions options, String srtValue) {
	
        /**
         * If this is a specific numeric value then it must be used
         */
        if (!options.isReadFromOB(srtValue)) {
            try {   
                double constraint = Double.valueOf(srtValue).doubleValue();
                sunConstraint_ = constraint;          
            } 
            catch (NumberFormatException e) {
                // Both a value that is not numeric and the read-from-OB case give -18.0.
                sunConstraint_ = -18.0;
            }
        } else {
            sunConstraint_ = -18.0; // Not stored in the Observation Block, use the default.
        }
        return sunConstraint_;
    }

    /**
     * Get the moonConstraint value from the Observation Block
     *
     * @param ob - the observation block from which the constraint will 
     * be taken
     * @param options - the options for the moon 
     * @param srtValue - the string value of the constraint, either 
     * OB_VALUE, a number or null
     * @return double - the moon constraint 
     */
    private double getMoonConstraint(ObservationBlock ob, VisiPlotOptions options, String srtValue) {
	
        cs_ = ob.getConstraintSet();
        
        /**
         * If OB_VALUE then the values stored in the observation block should
         * be used.
         */
        if (!options.isReadFromOB(srtValue)) {
            try {
                double constraint = Double.valueOf(srtValue).doubleValue();
                moonConstraint_ = constraint;      
            } 
            catch (NumberFormatException e) {
                // A value that is not numeric gives a moon constraint of 0.0.
                moonConstraint_ = 0.0;
            }
        } else {
            moonConstraint_ =  cs_.getMoonAngularDistance();
        }
        return moonConstraint_;
    }

  static Class class$(String className)
  {
    try
    {
      // This turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need
      // no catch clause.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
