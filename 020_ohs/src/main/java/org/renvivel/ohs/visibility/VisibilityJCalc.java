package org.renvivel.ohs.visibility;

import com.mhuss.AstroLib.AstroOps;
import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.NoInitException;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.PlanetData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelDefault;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.phase2.Seeing;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.TimeLinkInterval;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.SchedulePeriod;
import org.renvivel.ohs.phase2.visiplot.TimerLog;

/**
 * Calculates visibility constraints for scheduling observation blocks.
 * Can be run in two modes: One (basic) calculates a visibility
 * plot for an OB. ( basic visibility) . The other (Schedule) determines in which
 * interval an OB can execute  ( preliminary schedule of a bunch of OB)
 *
 */
public class VisibilityJCalc implements ProgressModel {

    /**
     * Binary PCF values. Several checks compare with == against these, so 0/1 arrays must hold
     * exactly 1.0 and 0.0.
     */
    private static final double VALUE_UP_PCF = 1;
    private static final double VALUE_DOWN_PCF = 0;

    /** Property used to indicate that cache is enabled */
    public static final String CACHE_ENABLED = "cacheEnabled";

    /** A minute in jdate format*/
    private static final double MINUTES_IN_JDATE =  0.0006944444444444444444444444444444; //1/1440

    /** Instance of the caches used to increase the performance */
    VisibilityCache visibilityCache_;

    /** instance of the progress bar model */
    private ProgressModelDefault progressModel;

    /**
     * Overwritten from preferences at the start of each calc and calcExec call.
     */
    private boolean cacheEnabled = true;

    /** Defines the logger name */
    protected static Logger LOG = Logger.getLogger(VisibilityJCalc.class);

    /**
     *  Constructor.
     */
    public VisibilityJCalc() {

        // The range is 1..1 until the list variants reset it to the number of OBs.
        progressModel = new ProgressModelDefault(1, 1,
                "Computing visibilities...");
        // Shared instance, so cached values persist across calculator objects and calls.
        visibilityCache_ = VisibilityCache.getInstance();
    }

    /**
     * Compute the schedule summary for a single OB.
     *
     * @param ob - The Observation Block.
     * @param interval - The computation interval.
     * @param startTime - The start time of the schedule.
     * @param endTime - The end time of the schedule.
     * @param options -> The computational options.
     * @param observLatitude the ephemerides position of the observatory
     * @param observLongitude
     * @return scheduleInfo The correspondent scheduleInfo of the OB
     * @throws PCFPlotterFilter.ValueRejectedException problem with values
     */
    public OBScheduleInfo calc(ObDataContainer ob, int interval,
            Date startTime, Date endTime, VisicalcOptions options,
            double observLatitude, double observLongitude)
            throws PCFPlotterFilter.ValueRejectedException {

        // Re-read from preferences on every call, so a value set through setCacheEnabled lasts
        // only until the next calc or calcExec call.
        cacheEnabled = OTAppConfig.getPrefs().getBoolean(CACHE_ENABLED,
                true);


        Date startDate = startTime;
        Date endDate = endTime;

        String[] splitString = {"Sun/moon positions", "OBInfo"};
        TimerLog timer = new TimerLog(splitString);
        double jDate = 0.0;
        double sunAngle = 0.0;
        double fli = 0.0;
        double moonEl = 0.0;
        double moonUp = 0.0;
        double lst = 0.0;
        
        double moonDistanceTolerance = options.getMoonDistanceTolerance();
        double airmassTolerance = options.getAirmassTolerance();
        int siderealTimeTolerance = options.getSiderealTimeTolerance();
        double fliTolerance = options.getFliTolerance();
        double sunConstraint = options.getSunConstraint();

        boolean calcFli = options.calcFli();
        boolean calcMoonDist = options.calcMoonDist();
        boolean calcMoon = options.calcMoon();
        boolean calcSun = options.calcSun();
        boolean calcZenithConstraint = options.calcZenithInvisibility();



        // Every per-step array below has one slot per step between start and end, and all later
        // arrays line up with julianDates by index.
        int total = VisibilityCalcUtils.getNumberOfSteps(startDate, endDate,
                interval);

        double[] moonElevations = new double[total];
        double[] sunAngles = new double[total];
        double[] moonUps = new double[total];
        double[] flis = new double[total];
        double[] lsts = new double[total];
        double[] moonRAs = new double[total];
        double[] moonDecs = new double[total];
        double[] sunDowns = new double[total];
        double[] julianDates = new double[total];

        timer.calcTimerStart(0);

        int numDaySteps = (int) (24.0 * (60.0 / interval));
        double jDates24[] = new double[numDaySteps];
        for (int i = 0; i < numDaySteps; i++) {
            jDates24[i] = VisibilityCalcUtils.getJulianDate(startDate, interval, i);
        }


        // When a flag is off, the matching value stays 0.0 for every step. fli also stays 0.0 when
        // calcMoon is off, and moonRAs and moonDecs stay 0.
        for (int i = 0; i < total; i++) {
            jDate = VisibilityCalcUtils.getJulianDate(startDate, interval, i);
            julianDates[i] = jDate;
            //LST
            lst = getLST(jDate, observLongitude);
            lsts[i] = lst;

            if (calcSun) {
                // SUN
                sunAngle = getSunValue(jDate, observLongitude,
                        observLatitude);

            }

            if (calcMoon) {
                //MOON
                moonRAs[i] = getMoonRa(jDate, observLongitude, observLatitude);
                moonDecs[i] = getMoonDec(jDate, observLongitude, observLatitude);
                moonEl = getMoonAngle(jDate, observLongitude, observLatitude); // elevation
                moonUp =
                        getMoonVisible(jDate, observLongitude, observLatitude);

                if (calcFli) {
                    //FLI
                    fli = getFLIValue(jDate, observLongitude, observLatitude);
                }
            }

            sunAngles[i] = sunAngle;
            moonElevations[i] = moonEl;
            moonUps[i] = moonUp;
            flis[i] = fli;

        }

        // compute some of the PCFs
        sunDowns = getSunDownBinary(sunAngles, sunConstraint);

        double lstAtDusk = VisibilityCalcUtils.getLSTDusk(startDate);

        List<Double> jdateDuskList = new ArrayList<Double>();//of setting hours
        List<Double> jdateDawnList = new ArrayList<Double>();//of rising hours
        
        Date currentDate = startDate;
        // One dusk/dawn pair per day from start while before end. Dusk always uses the -18°
        // default here, while dawn uses the sun constraint from the options.
        while(currentDate.before(endDate)){
            //get rising and setting times of the day.
            double jDateDusk = getDuskDefaultDate(currentDate);

            jdateDuskList.add(jDateDusk);

            // The search steps every 5 minutes and uses the fixed Convert.PLONG and Convert.PLAT,
            // not the observer coordinates passed in.
            Date sunRiseTime =
                    getSunRiseTime(options.getSunConstraint(), 5, currentDate,
                    Convert.PLONG, Convert.PLAT);
            double jDateDawn = JulianDate.getJDC(sunRiseTime);
            jdateDawnList.add(jDateDawn) ;           
            
            currentDate = Convert.addDays(currentDate, 1);
        }
        
        // actual computation *********
        OBScheduleInfo info =
                calcInsideLoop(ob, interval, startDate, endDate, options,
                observLatitude, observLongitude, moonDistanceTolerance,
                airmassTolerance, fliTolerance, calcMoonDist,
                siderealTimeTolerance, calcZenithConstraint,
                moonUps, sunAngles, flis, lsts, moonRAs,
                moonDecs, sunDowns, julianDates, lstAtDusk,jdateDuskList,jdateDawnList,null);
        // ***********************
        setValue(getValue() + 1);

        LOG.debug("Visibility computation performance report:");
        LOG.debug("Cache hits: " + this.visibilityCache_.getCacheHits());
        LOG.debug("Cache no hits: " +
                this.visibilityCache_.getCacheNoHits());
        LOG.debug(timer.reportResult());

        return info;
    }


    
    
    /**
     * Compute the schedule summary for a list of Observation Blocks.
     *
     * @param obs - The Observation Blocks.
     * @param interval - The computation interval.
     * @param startTime - The start time of the schedule.
     * @param endTime - The end time of the schedule.
     * @param options -> The computational options.
     * @param observLatitude
     * @param observLongitude
     * @param weatherConstraint the weather constraint, may be null
     * @return scheduleInfo The list of OBscheduleItem to be computed.
     * @throws PCFPlotterFilter.ValueRejectedException problem with values
     */
    public List<OBScheduleInfo> calc(List<ObDataContainer> obs, int interval,
            Date startTime, Date endTime, VisicalcOptions options,
            double observLatitude, double observLongitude, WeatherConstraint weatherConstraint)
            throws PCFPlotterFilter.ValueRejectedException {

        cacheEnabled = OTAppConfig.getPrefs().getBoolean(CACHE_ENABLED,
                true);


        Date startDate = startTime;
        Date endDate = endTime;

        String[] splitString = {"Sun/moon positions", "OBInfo"};
        TimerLog timer = new TimerLog(splitString);
        double jDate = 0.0;
        double sunAngle = 0.0;
        double fli = 0.0;
        double moonEl = 0.0;
        double moonUp = 0.0;
        double lst = 0.0;

        double moonDistanceTolerance = options.getMoonDistanceTolerance();
        double airmassTolerance = options.getAirmassTolerance();
        int lstTolerance = options.getSiderealTimeTolerance();
        double fliTolerance = options.getFliTolerance();
        double sunConstraint = options.getSunConstraint();

        boolean calcFli = options.calcFli();
        boolean calcMoonDist = options.calcMoonDist();
        boolean calcMoon = options.calcMoon();
        boolean calcSun = options.calcSun();
        boolean calcZenithConstraint = options.calcZenithInvisibility();

        List<OBScheduleInfo> resInfo = new ArrayList<OBScheduleInfo>();



        int total = VisibilityCalcUtils.getNumberOfSteps(startDate, endDate,
                interval);

        double[] moonElevations = new double[total];
        double[] sunAngles = new double[total];
        double[] moonUps = new double[total];
        double[] flis = new double[total];
        double[] lsts = new double[total];
        double[] moonRAs = new double[total];
        double[] moonDecs = new double[total];
        double[] sunDowns = new double[total];
        double[] julianDates = new double[total];

        timer.calcTimerStart(0);

       
        for (int i = 0; i < total; i++) {
            jDate = VisibilityCalcUtils.getJulianDate(startDate, interval, i);
            julianDates[i] = jDate;
            //LST
            lst = getLST(jDate, observLongitude);
        
            lsts[i] = lst;

            if (calcSun) {
               
                sunAngle = getSunValue(jDate, observLongitude,
                        observLatitude);

            }
            
            sunAngles[i] = sunAngle;
            
            if (calcMoon) {
               
                moonRAs[i] = getMoonRa(jDate, observLongitude, observLatitude);
                moonDecs[i] = getMoonDec(jDate, observLongitude, observLatitude);

                moonEl = getMoonAngle(jDate, observLongitude, observLatitude);
                // elevation
                moonUp =
                        getMoonVisible(jDate, observLongitude, observLatitude);
                if (calcFli) {
                   
                    fli = getFLIValue(jDate, observLongitude, observLatitude);

                }
            }

            moonElevations[i] = moonEl;
            moonUps[i] = moonUp;
            flis[i] = fli;
            }

        // compute sun condition
        sunDowns = getSunDownBinary(sunAngles, sunConstraint);

        List<Double> jdateDuskList = new ArrayList<Double>();//of setting hours
        List<Double> jdateDawnList = new ArrayList<Double>();//of rising hours

        Date currentDate = startDate;

        double lst0Date = 0;
        // Guards an empty step range, in which case 0 is reported.
        if (lsts != null && lsts.length > 0) {
            lst0Date = lsts[0];
        }

        double lstAtDusk = VisibilityCalcUtils.getLSTDusk(startDate);
        String lstMsg = "\nlst start date:" + Convert.radiansToHHMMSS(lst0Date) + "\nlst at dusk:" + Convert.radiansToHHMMSS(lstAtDusk);

        while (currentDate.before(endDate)) {
            // Dusk uses -18° unless the sun option is on and twilight is off. With twilight on,
            // the -18° dusk is later shifted by the OB's twilight delay in twilightMgmt.
            double sunAngleSettingConstraint = -18;
            if (options.calcSun() && !options.calcTwilight()) {
                sunAngleSettingConstraint = options.getSunConstraint();
            }

            Date sunTwilightTime = getSunTwilightTime(sunAngleSettingConstraint,
                    5, currentDate, Convert.PLONG, Convert.PLAT);
            double jDateDusk = JulianDate.getJDC(sunTwilightTime);

            jdateDuskList.add(jDateDusk);

            Date sunRiseTime =
                    getSunRiseTime(options.getSunConstraint(), 5, currentDate,
                    Convert.PLONG, Convert.PLAT);
            double jDateDawn = JulianDate.getJDC(sunRiseTime);
            jdateDawnList.add(jDateDawn);

            currentDate = Convert.addDays(currentDate, 1);
        }

        // Progress starts at 1 and advances by one per OB.
        progressModel.setMinimum(1);
        progressModel.setMaximum(obs.size());
        progressModel.setValue(1);


        timer.calcTimerEnd(0);
        timer.calcTimerStart(1);


        for (int i = 0; i < obs.size(); i++) {
            //get current ob
            ObDataContainer ob = obs.get(i);
            // The same LST summary is appended to every OB's report.
            ob.appendOrangCalcReport(lstMsg, 2);
            // actual computation *********
            OBScheduleInfo info =
                    calcInsideLoop(ob, interval, startDate, endDate, options,
                    observLatitude, observLongitude, moonDistanceTolerance,
                    airmassTolerance, fliTolerance, calcMoonDist,
                    lstTolerance, calcZenithConstraint,
                    moonUps, sunAngles, flis, lsts, moonRAs,
                    moonDecs, sunDowns, julianDates, lstAtDusk, jdateDuskList, jdateDawnList,weatherConstraint);

            // ***********************

            // save the result            
            resInfo.add(info);
            // update progress bar
            setValue(getValue() + 1);
            }
        timer.calcTimerEnd(1);


        LOG.debug("Visibility computation performance report:");
        LOG.debug("Cache hits: " + this.visibilityCache_.getCacheHits());
        LOG.debug("Cache no hits: " +
                this.visibilityCache_.getCacheNoHits());
        LOG.debug(timer.reportResult());

        return resInfo;
    }

    
    
    
    
    /**
     * code of visibility calc on a single OB
     * @param ob
     * @param interval
     * @param startDate
     * @param endDate
     * @param options
     * @param observLatitude
     * @param observLongitude
     * @param moonDistanceTolerance
     * @param airmassTolerance
     * @param fliTolerance
     * @param calcMoonDist
     * @param siderealTimeTolerance
     * @param calcZenithConstraint
     * @param moonUps
     * @param sunAngles
     * @param flis
     * @param lsts
     * @param moonRAs
     * @param moonDecs
     * @param sunDowns
     * @param julianDates
     * @param lstAtDusk
     * @param jDateDuskList the dusk julian dates, one per day
     * @param jDateDawnList the dawn julian dates, one per day
     * @param weatherConstraint the weather constraint, may be null
     * @return
     */
    private OBScheduleInfo calcInsideLoop(ObDataContainer ob, int interval, Date startDate, Date endDate, VisicalcOptions options, double observLatitude, double observLongitude, double moonDistanceTolerance, double airmassTolerance, double fliTolerance, boolean calcMoonDist, int siderealTimeTolerance, boolean calcZenithConstraint, double[] moonUps, double[] sunAngles, double[] flis, double[] lsts, double[] moonRAs, double[] moonDecs, double[] sunDowns, double[] julianDates, double lstAtDusk, List<Double> jDateDuskList, List<Double> jDateDawnList, WeatherConstraint weatherConstraint) {

        OBScheduleInfo info;

        double[] timeIntervals = new double[julianDates.length];
        double[] siderealTimeIntervals = new double[julianDates.length];

        double[] airMasses = new double[julianDates.length];
        double[] seeingValues = new double[julianDates.length];
        double[] moonDistances = new double[julianDates.length];

        //WAVELENGTH (nm)
        double lambda = ob.getBluestWaveLength(); 

        //SIDEREAL TIME TOLERANCE
        ob.appendOrangCalcReport("\nsidereal time tolerance:  " + siderealTimeTolerance / 60 + " minutes", 2);
        

        long dbDEC = ob.getDec();
        double targetRA = ob.getRaRadians();
        // Dec is stored in milliarcseconds and converted to radians; RA is already in radians.
        double targetDEC = Convert.milliarcsecsToRadians(dbDEC);
        
        //Requested seeing (arcseconds)
        double requestedSeeing = ob.getRequestedSeeing();

        for (int j = 0; j < julianDates.length; j++) {
            // loop on all the steps

            //JDATE
            double jDate = julianDates[j];
            //LST
           double lst = lsts[j];

            double airMass = getAirMassValue(jDate, lst, targetRA,
                    targetDEC, observLatitude);

            airMasses[j] = airMass;

            if (calcMoonDist) {
                double moonDist = getMoonDistValue(jDate, moonRAs[j],
                        moonDecs[j],
                        targetRA, targetDEC, observLongitude, observLatitude);

                moonDistances[j] = moonDist;
            }


            //time interval check
            Date utDate = new Date(startDate.getTime() +
                    (interval * j * 60000L));
            // The step time is rebuilt from startDate as interval * j minutes, with a long
            // multiply (60000L).
            double timeInterval = VisibilityCalcUtils.getTimeIntervalValue(ob.getTimeConstraints(),
                    ob.getExecutionTime(), utDate);
            timeIntervals[j] = timeInterval;

            //sidereal time interval
            double currentLocalSiderealTime = lsts[j];
            siderealTimeIntervals[j] = VisibilityCalcUtils.calcCurrentSiderealTimefromOBTimeInterval(ob.getSiderealTimeIntervals(), currentLocalSiderealTime, siderealTimeTolerance);
       
            //CHECK SEEING 
            if (weatherConstraint != null) {
                seeingValues[j] = calcSeeingAtAirmass(weatherConstraint, airMass, lambda, requestedSeeing);
            } else {
                // With no weather constraint every step passes the seeing check, and the whole
                // array is filled with 1.0.
                for (int i = 0; i < seeingValues.length; i++) {
                    seeingValues[i] = 1.0;
                }
            }

        }

        // Each tolerance loosens an OB limit by a percentage: the distance is lowered, and the
        // illumination and airmass are raised. Example: 30° with 10% gives 27°, FLI 0.5 with 20%
        // gives 0.6, and airmass 1.5 with 10% gives 1.65.
        double moonDistanceConstraint = ob.getMoonAngularDistance() -
                (ob.getMoonAngularDistance() * (moonDistanceTolerance / 100));
        double fliConstraint = ob.getFractionalLunarIllumination() +
                (ob.getFractionalLunarIllumination() *
                (fliTolerance / 100));


        double[] moonDistanceBinary =
                getMoonDistanceBinary(moonDistances,
                moonDistanceConstraint, moonUps);
        double[] fliBinary =
                getMoonFLIBinary(flis,
                fliConstraint, moonUps);


        double airmassConstraint = ob.getAirmass() +
                (ob.getAirmass() * (airmassTolerance / 100));

        //compose airmass
        double[] airmassBinary =
                getBinaryAirmass(airMasses, airmassConstraint);

        //twilight management
        List<Double> jDateDuskCorrectedTwilightList = new ArrayList<Double>();

        // The dusk and dawn lists are paired by index, one entry per day. Each dusk is moved by
        // the OB's twilight delay before the constraints are combined.
        for (int i = 0; i < jDateDuskList.size(); i++) {
            Double jDateDusk = jDateDuskList.get(i);
            Double jDateDawn = jDateDawnList.get(i);
            double jDateDuskCorretedTwilight = twilightMgmt(ob, options, observLatitude, observLongitude, lstAtDusk, jDateDusk, jDateDawn);
            jDateDuskCorrectedTwilightList.add(jDateDuskCorretedTwilight);
            }

        // COMBINE        
        double[] result = combineConstraints(startDate, interval,
                airMasses,
                moonDistanceBinary,
                sunAngles,
                timeIntervals,
                siderealTimeIntervals,
                seeingValues,
                fliBinary,
                moonUps,
                airmassConstraint,
                moonDistanceConstraint,
                fliConstraint,
                options,
                weatherConstraint, jDateDuskCorrectedTwilightList, jDateDawnList, julianDates);

        //new zenith computation
        double[] meetZenithConstraint = new double[result.length];
        if (calcZenithConstraint &&
                entersZenithRegion(VisicalcOptions.getZenithConstraint(), targetDEC, observLatitude)) {
            ob.appendOrangCalcReport("\nCould cross zenith region", 2);
            double[] startEndZenith = findZenithAreaAnalitical(VisicalcOptions.getZenithConstraint(),
                    targetRA, targetDEC, observLatitude, observLongitude);
            meetZenithConstraint =
                    confineZenithConstraint(lsts, startEndZenith[0],
                    startEndZenith[1], meetZenithConstraint);
            boolean crossZenithInInterval = false;
            // Any step inside the zenith window overrides the combined result with 2.5, so
            // calcExecTimes treats it as unusable even when every other constraint passed.
            for (int i = 0; i < meetZenithConstraint.length; i++) {
                double d = meetZenithConstraint[i];
                if (d > 0) {
                    crossZenithInInterval = true;
                    //set this value in the result
                    result[i] = d;
                }
            }

            if (crossZenithInInterval) {
                ob.appendOrangCalcReport("\nThe zenith region is crossed during considered interval", 1);
            }

        }




        info = new OBScheduleInfo();
        info.setOb(ob);
        info.setAirmass(airMasses);

        info.setMeetsAirmassConstraint(airmassBinary);
        info.setMeetsZenithConstraint(meetZenithConstraint);

        info.setMoonAngle(moonDistances);
        info.setFli(flis);
        info.setMoonUp(moonUps);
        info.setSunDown(sunDowns);


        info.setResult(result);

        info.setTimeInterval(timeIntervals);
        info.setSiderealTimeInterval(siderealTimeIntervals);

        info.setStart(startDate);
        info.setEnd(endDate);
        info.setInterval(interval);
        info.setOptions(options);

        // sets the executable intervals
        double[] execution = calcExecTimes(info, result, interval, startDate,
                ob.getExecutionTime());
        info.setExecTime(execution);

        return info;
        
    }

    
    /**
     * Calculate the predicted seeing at the observed airmass, wavelenght and
     * seeing at zenith
     * @param weatherConstraint
     * @param airMass
     * @param lambda
     * @param requestedSeeing
     * @return 
     */
    private double calcSeeingAtAirmass(WeatherConstraint weatherConstraint,double airMass, double lambda, double requestedSeeing) {

        double seeingOk = 1.0;
        Double currentMinSeeing = weatherConstraint.getMinSeeing().doubleValue();
        // Minimum seeing values at or below 0.2001 are replaced by Seeing.MIN_NORMALIZED_SEEING.
        if ((currentMinSeeing) <= 0.2001) {
            currentMinSeeing = Seeing.MIN_NORMALIZED_SEEING;
        }
        if (weatherConstraint.isSeeingEnable()) {
            //NormalizedSeeing = seeing*airmass^(-0.6) * (lambda/600)^0.2
            double normalizedSeeing = requestedSeeing * Math.pow(airMass, -0.6) * Math.pow((lambda / 600), 0.2);
            boolean isMaxSeeingFilterOK=true;
            if(weatherConstraint.isSeeingMaxEnable()){
               isMaxSeeingFilterOK =  weatherConstraint.getMaxSeeing().doubleValue()+0.0001>normalizedSeeing;
            }
            // The 0.0001 margins let a value equal to the minimum or the maximum pass. The result
            // is always 1.0 or 0.0.
            if ((currentMinSeeing -0.0001) >= normalizedSeeing || !isMaxSeeingFilterOK) {
                // discard
                seeingOk = 0.0;
            } else {
                //seeingOk
                seeingOk = 1.0;
            }

        } else {
            //seeing constraint not requested
            seeingOk = 1.0;
        }
        return seeingOk;
    }

    private double[] getMoonDistanceBinary(double[] moonDistances,
            double moonDistanceConstraint, double[] moonUps) {
        double[] res = new double[moonDistances.length];

        // Loops over moonUps, so moonDistances must be at least as long. With the moon down the
        // step always passes. With the moon up the step fails when the target is closer than the
        // constraint, and a distance equal to the constraint passes. Distances stay 0 when they
        // were not computed.
        for (int i = 0; i < moonUps.length; i++) {
            double up = moonUps[i];
            if (up == VALUE_UP_PCF) {
                //check moon distance
                if (moonDistances[i] < moonDistanceConstraint) {//the object is too close to the moon
                    res[i] = VALUE_DOWN_PCF;
                } else {
                    res[i] = VALUE_UP_PCF;
                }
            } else {
                res[i] = VALUE_UP_PCF;
            }
        }
        return res;
    }

    private double[] getMoonFLIBinary(double[] flis,
            double fliConstraint, double[] moonUps) {

        double[] res = new double[flis.length];

        // With the moon down the step passes; with the moon up it passes only when the
        // illumination is strictly below the constraint.
        for (int i = 0; i < moonUps.length; i++) {
            double up = moonUps[i];
            if (up == VALUE_UP_PCF) {
                //check fractional lunar illumination
                if (flis[i] < fliConstraint) {
                    res[i] = VALUE_UP_PCF;
                } else {
                    res[i] = VALUE_DOWN_PCF;
                }
            } else {
                res[i] = VALUE_UP_PCF;
            }
        }
        return res;
    }

    /**
     * 1 where the sun is strictly below sunConstraint, in degrees, and 0 otherwise; an equal value
     * counts as up.
     */
    protected double[] getSunDownBinary(double[] sunElevations, double sunConstraint) {
        double[] res = new double[sunElevations.length];
        for (int i = 0; i < sunElevations.length; i++) {
            if (sunElevations[i] < sunConstraint) {
                res[i] = VALUE_UP_PCF;
            } else {
                res[i] = VALUE_DOWN_PCF;
            }
        }
        return res;
    }

    /**
     * to check if we enter the zenith region 
     * @param zenithConstraint
     * @param targetDEC
     * @param observLatitude
     * @return 
     */
    private boolean entersZenithRegion(double zenithConstraint,
            double targetDEC, double observLatitude) {
        // At transit the zenith distance is |dec - lat|, its smallest value, so the target can
        // come within zenithConstraint of the zenith only if this minimum does. dec and lat are in
        // radians and zenithConstraint is in degrees.
        boolean isEnteringZenith = Math.abs(targetDEC -
                observLatitude) <= Math.toRadians(zenithConstraint);
        return isEnteringZenith;
    }

    /**
     * get lst(start) and lst(end) of the zenith area.
     *
     * @param zenithConstraint the constraint of the zenith
     * @param targetRA the target right ascension in radians
     * @param targetDEC the target declination in radians
     * @param observLatitude the observatory latitude in radians
     * @param longit the observatory longitude
     * @return an array of 2, double.where result[0] contains the lst of the start
     * of the Zenith area, result[1] contains the lst of the end.
     */
    protected double[] findZenithAreaAnalitical(double zenithConstraint,
            double targetRA, double targetDEC, double observLatitude,
            double longit) {
        // Hour angle at which the zenith distance equals zenithConstraint, from cos z =
        // sin(lat)sin(dec) + cos(lat)cos(dec)cos(ha). Callers check entersZenithRegion first,
        // which keeps the acos argument at most 1. acos already returns 0..π.
        double[] res = new double[2];
        //cos(z) - sin(lat)*sin(dec) = cos(lat)*cos(dec)*cos(ha)
        double ha = Math.abs(Math.acos((Math.cos(
                Math.toRadians(zenithConstraint)) -
                Math.sin(observLatitude) * Math.sin(targetDEC)) /
                (Math.cos(observLatitude) * Math.cos(targetDEC))));

        // The window runs from RA - ha to RA + ha and is not wrapped into 0..2π, while lsts are
        // normalized. Example: RA = 0.1 and ha = 0.2 give -0.1 to 0.3.
        double lst1 = targetRA - ha;//in radians
        double lst2 = targetRA + ha;
        res[0] = lst1;
        res[1] = lst2;
        return res;
    }

    /** Computes airmass for the given
     * parameters
     */
    public static double airmass(double ra, double dec, double obsLat,
            double lst) {
        double secz;
        double airmass;

        double za = zenithAngle(ra, dec, obsLat, lst);
        // The zenith angle is capped at 1.52 rad so that sec z stays finite near the horizon. secz
        // holds sec z - 1. Example: z = 60° gives secz = 1 and an airmass of 1 + 0.9981833 -
        // 0.0036833 ≈ 1.9945. At the zenith the airmass is exactly 1.
        secz = (1.0 / Math.cos(Math.min(1.52, Math.abs(za)))) - 1.0;
        airmass =
                1.0 + secz * (0.9981833 - secz * (0.002875 + 0.0008083 * secz));

        return airmass;
    }

    /**
     * Returns the zenith angle of an object at the
     * specified Latitude and Longitude
     *
     * @param ra object rightAscension in radians
     * @param dec object declination in radians
     * @param obsLat observatory latitude in radians
     * @param lst current local sideral time in radians
     *
     * @return the zenith angle of the object
     * in radians
     */
    protected static double zenithAngle(double ra, double dec, double obsLat,
            double lst) {

        double el = VisibilityCalcUtils.getElevation(ra, dec, obsLat, lst);
        // The zenith angle is the complement of the elevation; both are in radians.
        double za = (Math.PI / 2.0) - el;

        return za;
    }

    /**
     * Get the airmass value.
     * @param jdate  - The Julian Date.
     * @param lst
     * @param targetRA the RA in radians
     * @param targetDEC the DEC in radians
     * @param lat
     * @return airMass = airmass value
     */
    public double getAirMassValue(double jdate, double lst, double targetRA,
            double targetDEC, double lat) {

        Double airmass;
        if (this.cacheEnabled) {

            // check if cache returns a value
            airmass = visibilityCache_.getAirmass(jdate, targetRA, targetDEC);
            if (airmass == null) {
                // compute the value
                airmass = new Double(airmass(targetRA,
                        targetDEC, lat, lst));
                visibilityCache_.putAirmass(jdate,
                        targetRA, targetDEC,
                        airmass);
            }
        } else {
            // compute the value
            airmass = new Double(airmass(targetRA,
                    targetDEC, lat, lst));
        }
        return airmass;
    }

    /**
     * Get the FLI value.
     * @param jdate - the julian date
     * @param longit
     * @param lat
     * @return fli The FLI value.
     */
    public double getFLIValue(double jdate, double longit, double lat) {
        double d = 0.0;
        double fli = 0.0;

        Latitude latitude = new Latitude(Math.toDegrees(lat));
        // The longitude is negated because this class treats it as positive westward; getLst
        // subtracts it from Greenwich time.
        Longitude longitude = new Longitude(Math.toDegrees(-longit));

        ObsInfo oi;
        try {
            oi = new ObsInfo(latitude, longitude, 0);
            PlanetData pd = new PlanetData(10, jdate, oi);
            double moonRA = AstroOps.normalizeRadians(pd.getRightAscension());
            double moonDec = pd.getDeclination();

            pd = new PlanetData(0, jdate, oi);
            double sunRA = AstroOps.normalizeRadians(pd.getRightAscension());
            double sunDec = pd.getDeclination();

            d = angularDistance(moonRA, moonDec, sunRA, sunDec);
            // Illuminated fraction from the Sun-Moon separation d: 0 at d = 0, 0.5 at 90°, and 1
            // at 180°. If the library throws NoInitException, 0 is returned.
            fli = (1.0 - Math.cos(d)) / 2.0;

        } catch (NoInitException e) {
            LOG.error("FLI not initialized ", e);
        }

        return fli;
    }

    /**
     * Great-circle separation, with inputs and result in radians. Example: two points on the
     * equator 90° apart in RA give cosD = 0 and d = π/2.
     */
    public double angularDistance(double ra1, double dec1, double ra2,
            double dec2) {
        double sinDec1 = Math.sin(dec1);
        double sinDec2 = Math.sin(dec2);
        double cosDec1 = Math.cos(dec1);
        double cosDec2 = Math.cos(dec2);
        double cosDRA = Math.cos(ra1 - ra2);

        double cosD = sinDec1 * sinDec2 + cosDec1 * cosDec2 * cosDRA;
        
        double d;
       double _10ArcMin = Math.toRadians(10.0/60.0);
       double cos10ArcMin = Math.cos(_10ArcMin);
       
       
        // Near zero separation cosD is close to 1, where acos loses precision, so separations
        // under 10 arcminutes use a plane approximation. There the RA difference is scaled by
        // cos(dec1) and combined with the Dec difference.
        if (cosD > cos10ArcMin) { // below 10 arcminutes use a flat approximation, otherwise the exact formula
            double dra = ra2 - ra1;
            double ddec = dec2 - dec1;
            double mediumDec = dec1;
            double cosDec = Math.cos(mediumDec);
            double addRA = dra * cosDec;
            double d0 = addRA * addRA;
            double d1 = ddec * ddec;
            d = Math.sqrt(d0 + d1);
        } else {
            d = Math.acos(cosD);
        }
        return d;
    }

    /**
     * Get local sidereal time in radians.
     * @param longitude
     * @param jdate - The Julian Date.
     * @return lst The LST time.
     */
    public double getLST(double jdate, double longitude) {

        Double lst;
        if (this.cacheEnabled) {
            // check if cache returns a value
            lst = visibilityCache_.getLST(jdate);
            if (lst == null) {
                // compute the value
                lst = getLst(jdate, longitude);
                visibilityCache_.putLST(jdate, lst);
            }
        } else {
            // compute the value
            lst = getLst(jdate, longitude);
        }
        return lst;
    }

    /**
     * Compute local sidereal time in radians at the specified
     * Jdate and longitude
     * @param jdate the julian date
     * @param longitude the longitude
     * @return the local sidereal time
     */
    public static Double getLst(double jdate, double longitude) {
        double gmst = AstroOps.greenwichSiderealTime(jdate);
        gmst = AstroOps.normalizeRadians(gmst);

        // LST = GMST - longitude, so the longitude is positive westward. Both values are
        // normalized to 0..2π because the subtraction can leave that range.
        Double lst = new Double(gmst - longitude);
        lst = AstroOps.normalizeRadians(lst);
        return lst;
    }

    /**
     * Get the moon distance value.
     * @param jdate - The Julian Date.
     * @param moonRA - The Moon RA.
     * @param moonDec - The Moon Dec.
     * @param targetRA - The Object's RA.
     * @param targetDEC - The Object's Dec.
     * @param longit
     * @param lat
     * @return distance The distance value.
     */
    public double getMoonDistValue(double jdate, double moonRA, double moonDec,
            double targetRA, double targetDEC, double longit, double lat) {
        // moonRA and moonDec arrive in degrees, as produced by moonRA and moonDec, while the
        // target is in radians. The result is returned in degrees.
        moonRA = Math.toRadians(moonRA);
        moonDec = Math.toRadians(moonDec);

        Double distance;
        if (this.cacheEnabled) {
            // check if cache returns a value
            distance = visibilityCache_.getMoonDistance(jdate,
                    targetRA, targetDEC);
            if (distance == null) {
                // compute the value
                distance = new Double(angularDistance(moonRA,
                        moonDec, targetRA, targetDEC));
                visibilityCache_.putMoonDistance(jdate,
                        targetRA, targetDEC,
                        distance);
            }
        } else {
            // compute the value
            distance = new Double(angularDistance(moonRA,
                    moonDec, targetRA, targetDEC));
        }

        distance = Math.toDegrees(distance);
        return distance;
    }

    /**
     * Get sun elevation value.
     * @param jdate - The Julian Date.
     * @param longit
     * @param lat
     * @return the sun elevation in degrees.
     */
    public double getSunValue(double jdate, double longit, double lat) {
        Double sunAngle = null;
        if (this.cacheEnabled) {
            // check if cache returns a value
            sunAngle = visibilityCache_.getSunElevation(jdate);
            if (sunAngle == null) {
                // compute the value
                double tmp = sunElevation(jdate, longit, lat);
                // The cache stores degrees, so a hit and a miss return the same unit.
                sunAngle = new Double(Math.toDegrees(tmp));
                visibilityCache_.putSunElevation(jdate, sunAngle);
            }
        } else {
            // compute the value
            double tmp = sunElevation(jdate, longit, lat);
            sunAngle = new Double(Math.toDegrees(tmp));
        }

        return sunAngle;
    }

    private double sunElevation(double jdate, double longit, double lat) {
        double tmp = 0;
        Latitude latitude = new Latitude(Math.toDegrees(lat));
        Longitude longitude = new Longitude(Math.toDegrees(-longit));
        ObsInfo oi = new ObsInfo(latitude, longitude);
        PlanetData pd = new PlanetData(0, jdate, oi);
        try {
            // If the library throws NoInitException, 0 radians is returned.
            tmp = Math.asin(pd.getAltAzRadius());
        } catch (NoInitException e) {
            LOG.error("Sun elevation not initialized ", e);
        }

        return tmp;
    }

    /**
     * Get moon visibility.
     * @param jdate - The Julian Date.
     * @param longit
     * @param lat
     * @return visible The value.
     */
    public double getMoonVisible(double jdate, double longit, double lat) {
        boolean visible = false;
        double moonAngle = getMoonAngle(jdate, longit, lat);

        // The horizon counts as up, since an elevation of 0° is included. The method returns 1 or
        // 0 to match VALUE_UP_PCF and VALUE_DOWN_PCF, which the moon PCFs compare with ==.
        visible = (moonAngle >= 0) ? true : false;
        if (visible) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Get moon elevation.
     * @param jdate - The Julian Date.
     * @param longit
     * @param lat
     * @return angle The Moon elevation angle.
     */
    public double getMoonAngle(double jdate, double longit, double lat) {
        Double moonAngle = null;
        if (this.cacheEnabled) {
            // check if cache returns a value
            moonAngle = visibilityCache_.getMoonElevation(jdate);
            if (moonAngle == null) {
                // compute the value
                double tmp = moonElevation(jdate, longit, lat);
                moonAngle = new Double(Math.toDegrees(tmp));
                visibilityCache_.putMoonElevation(jdate, moonAngle);
            }
        } else {
            // compute the value
            double tmp = moonElevation(jdate, longit, lat);
            moonAngle = new Double(Math.toDegrees(tmp));
        }

        return moonAngle;
    }

    private double moonElevation(double jdate, double longit, double lat) {
        double tmp = 0;
        Latitude latitude = new Latitude(Math.toDegrees(lat));
        Longitude longitude = new Longitude(Math.toDegrees(-longit));
        ObsInfo oi = new ObsInfo(latitude, longitude, 0);
        PlanetData pd = new PlanetData(10, jdate, oi);
        try {
            tmp = Math.asin(pd.getAltAzRadius());
        } catch (NoInitException e) {
            LOG.error("Moon elevation non initialized", e);
        }

        return tmp;
    }

    /**
     * Get moon right ascension.
     * @param jdate  - The Julian Date.
     * @param longit
     * @param lat
     * @return RA The Moon RA.
     */
    public double getMoonRa(double jdate, double longit, double lat) {
        Double moonRa = null;

        if (this.cacheEnabled) {
            // check if cache returns a value
            moonRa = visibilityCache_.getMoonRa(jdate);
            if (moonRa == null) {
                // compute the value
                double tmp = moonRA(jdate, longit, lat);
                moonRa = new Double(tmp);
                visibilityCache_.putMoonRa(jdate, moonRa);
            }
        } else {
            // compute the value
            double tmp = moonRA(jdate, longit, lat);
            moonRa = new Double(tmp);
        }

        return moonRa;
    }

    private double moonRA(double jdate, double longit, double lat) {
        double tmp = 0;
        Latitude latitude = new Latitude(Math.toDegrees(lat));
        Longitude longitude = new Longitude(Math.toDegrees(-longit));
        ObsInfo oi = new ObsInfo(latitude, longitude, 0);
        PlanetData pd = new PlanetData(10, jdate, oi);
        try {
            tmp = pd.getRightAscension();
        } catch (NoInitException e) {
            LOG.error("Moon elevation not initialized ", e);
        }
        // Converted to degrees and normalized to 0..360; getMoonDistValue converts it back to
        // radians.
        tmp = Math.toDegrees(tmp);
        tmp = AstroOps.normalizeDegrees(tmp);
        return tmp;
    }

    /**
     * Get moon declination.
     * @param jdate  - The Julian Date.
     * @param longit
     * @param lat
     * @return DEC The Moon Dec.
     */
    public double getMoonDec(double jdate, double longit, double lat) {
        Double moonDec = null;
        if (this.cacheEnabled) {
            // check if cache returns a value
            moonDec = visibilityCache_.getMoonDec(jdate);
            if (moonDec == null) {
                // compute the value
                double tmp = moonDec(jdate, longit, lat);
                moonDec = new Double(tmp);
                visibilityCache_.putMoonDec(jdate, moonDec);
            }
        } else {
            // compute the value
            double tmp = moonDec(jdate, longit, lat);
            moonDec = new Double(tmp);
        }
        return moonDec;
    }

    private double moonDec(double jdate, double longit, double lat) {
        double tmp = 0.0;
        Latitude latitude = new Latitude(Math.toDegrees(lat));
        Longitude longitude = new Longitude(Math.toDegrees(-longit));
        ObsInfo oi = new ObsInfo(latitude, longitude, 0);
        PlanetData pd = new PlanetData(10, jdate, oi);
        try {
            tmp = pd.getDeclination();
        } catch (NoInitException e) {
            LOG.error("Moon  not initialized ", e);
        }
        // Degrees, not normalized.
        tmp = Math.toDegrees(tmp);

        return tmp;
    }

    /**
     * Get project sidereal time value.
     * @param timeInts - The constraints.
     * @param utDate - Universal time/date.
     * @param jdate
     * @return timeValue The Value.
     */
    public double getSiderealTimeIntervalValue(TimeInterval[] timeInts,
            Date utDate, double jdate) {
        double timeValue = 1;
        // Uses the fixed Convert.PLONG longitude rather than a value from the caller.
        double siderealTimeInRadians =
                getLST(jdate, Convert.PLONG);
        if (siderealTimeInRadians < 0) {
            siderealTimeInRadians = siderealTimeInRadians + 
                    6.283185307179586;
        }
        if (siderealTimeInRadians > 6.283185307179586) {
            siderealTimeInRadians = siderealTimeInRadians - 6.283185307179586;
        }

        if ((timeInts == null) || (timeInts.length == 0)) {
            return timeValue;
        } else {
            for (int i = 0; i < timeInts.length; i++) {
                // seconds to radians
                double startTime = timeInts[i].getStartInterval() * 
                                   7.27220521664304e-05;
                double endTime = timeInts[i].getEndInterval() * 
                                 7.27220521664304e-05;
                // The second test adds a full turn to the LST, so an interval running past 24 h,
                // such as 22 h to 26 h, also matches an LST of 1 h. The method returns 1 on the
                // first matching interval, 0 when none match, and 1 when there are no intervals.
                if ((siderealTimeInRadians >= startTime &&
                        siderealTimeInRadians <= endTime) ||
                        (siderealTimeInRadians +
                        6.283185307179586 >= startTime &&
                        siderealTimeInRadians + 6.283185307179586 <= endTime)) {
                    timeValue = 1;
                    return timeValue;
                } else {
                    timeValue = 0;
                }
            }
        }
        return timeValue;
    }

    /**
     * Calculate the execution periods (as PCF).
     * @param schedInfo
     * @param result The computation Result.
     * @param interval The interval used.
     * @param startDate
     * @param exTime the execution time in seconds
     * @return result2 The execution PCF.
     */
    protected double[] calcExecTimes(OBScheduleInfo schedInfo,
            double[] result, int interval, Date startDate, Integer exTime) {

        // Step length in milliseconds; interval = 10 gives 600000.
        int msecsInterval = 60000 * interval;
        int length = result.length;

        int valueInt = getIntValue(exTime);
        
        //millisec
        int execTimeMilli = (valueInt) * 1000;
        


        boolean inside = false;

        double[] execTimeRes = new double[length];

        Date start = null;
        Date end = null;
        Date currDate = new Date(startDate.getTime());

        int i = 0;
        for (i = 0; i < length; i++) {
            double value = result[i];

            execTimeRes[i] = 0;

            // The combined result holds an airmass below 2.5 for a step that meets every
            // constraint and exactly 2.5 for any other step, so this test picks out the usable
            // steps. Steps inside the zenith region were also set to 2.5, so they end a run here.
            if (value >= 0 && value < 2.5) {
                if (!inside) {
                    start = currDate;
                    inside = true;
                }
            } else {
                if (inside) {
                    // yes time interval finished
                    inside = false;

                    end = currDate;
                    // Marks with 1.0 the steps that lie within one execution time before the first
                    // unusable step, which is the tail of the run where a started execution would
                    // not fit.
                    markNotVisible(interval, i, valueInt, execTimeRes);

                    // The run is measured from its first usable step to the first unusable one. A
                    // run shorter than the execution time is dropped. Otherwise its end is pulled
                    // back by the execution time, so the stored interval holds only start times
                    // that let the OB finish inside the run. Example: a 3 h run with a 1 h OB is
                    // stored as its first 2 h.
                    long intervalSize = end.getTime() - start.getTime();

                    if (intervalSize >= execTimeMilli) {
                        end = new Date(end.getTime() - execTimeMilli);
                        //stamp on info plot
                        schedInfo.addObservableInterval(start, end);
                    }
                }
            }

            // update currdate
            currDate = new Date(currDate.getTime() + msecsInterval);
        }
        // if we finished loop and we were inside...
        if (inside) {
            // A run still open after the last step closes just past the end of the grid. Here i
            // equals length, so markNotVisible counts back from one past the last index and skips
            // that out-of-range slot.
            end = currDate;
            markNotVisible(interval, i, valueInt, execTimeRes);
            long intervalSize = end.getTime() - start.getTime();

            if (intervalSize >= execTimeMilli) {
                end = new Date(end.getTime() - execTimeMilli);
                //stamp on info plot
                schedInfo.addObservableInterval(start, end);
            }
        }

        //report results on the OB
        if (schedInfo.getOb() != null) {
            schedInfo.getOb().appendOrangCalcReport(schedInfo.pcfIntervalInfo(), 2);
            if (schedInfo.isObservable()) {
                schedInfo.getOb().appendOrangCalcReport("\nOB observable", 2);
                if (schedInfo.isExecutable()) {
                    schedInfo.getOb().appendOrangCalcReport("\nOB executable", 2);
                } else {
                    schedInfo.getOb().appendOrangCalcReport("\nOB not executable.\nDuration interval (hours:minute): " + OrangEngine.durationHours, 2);
                }
            } else {
                schedInfo.getOb().appendOrangCalcReport("\nOB not observable.\nDuration interval (hours:minute): " + OrangEngine.durationHours, 2);
            }
        }
        return execTimeRes;
    }

    /**
     * A null execution time counts as 0 s, so every usable run becomes an interval of its full
     * length.
     */
    private int getIntValue(Integer execTime) {
        int valueInt;
        if (execTime == null) {
            valueInt = 0;
        } else {
            valueInt = execTime.intValue();
        }
        return valueInt;
    }

    /**
     * to discretize the results( not visible values)
     * @param interval
     * @param index
     * @param execTime
     * @param execTimeRes
     */
    private void markNotVisible(int interval, int index, int execTime, double[] execTimeRes) {
        // Execution time is in seconds and is turned into whole minutes by integer division.
        // Example: 3600 s with interval = 10 min gives 60 / 10 = 6, so indices index-6 through
        // index are set. A window that would reach before index 0 is skipped entirely rather than
        // clipped.
        int execTimeMins = execTime / 60;

        //which index is the one to start.
        int grayAreaIndex = index - (execTimeMins / interval);

        if (grayAreaIndex >= 0) {
            for (int j = grayAreaIndex; j <= (index); j++) {
                if (j < execTimeRes.length) {
                    execTimeRes[j] = 1.0;
                }
            }
        }

    }

    /**
     * user told us which constraints  he/she wants to consider.
     * we do the composition of PCFs
     * @param start
     * @param interval
     * @param airmass
     * @param moonDist
     * @param sunAngles
     * @param timeIntervalPCF
     * @param siderealTimeIntervalsPCF
     * @param seeingTimeIntervalsPCF
     * @param fli
     * @param moonUp
     * @param airmassOBConstraint
     * @param moonOBDistConstraint
     * @param fliOBConstraint
     * @param options
     * @param weatherConstraint
     * @param jdateDuskList the dusk julian dates, one per day
     * @param jdateDawnList the dawn julian dates, one per day
     * @param julianDates
     * @return
     */
    private double[] combineConstraints(Date start, int interval,
        double[] airmass, double[] moonDist, double[] sunAngles, double[] timeIntervalPCF, double[] siderealTimeIntervalsPCF, double[] seeingTimeIntervalsPCF, double[] fli, double[] moonUp, double airmassOBConstraint, double moonOBDistConstraint, double fliOBConstraint, 
        VisicalcOptions options, 
        WeatherConstraint weatherConstraint, List<Double> jdateDuskList, List<Double> jdateDawnList, double[] julianDates) {
        
        // Every step starts as passing, and the enabled constraints are then applied one after
        // another.
        double[] res = new double[airmass.length];
    
    for(int i=0;i<res.length;i++){
        res[i] = VALUE_UP_PCF;//initialize.
    }

        if (options.calcMoon()) {
            for (int i = 0; i < moonUp.length; i++) {
                double up = moonUp[i];
                if (up == VALUE_UP_PCF) {//consider this constraints only if moon is up
                    //and if fli is selected
                    if (options.calcFli()) {
                        // fli and moonDist are the 0/1 arrays from getMoonFLIBinary and
                        // getMoonDistanceBinary, so the product stays 1 only when every enabled
                        // moon check passes.
                        res[i] *= fli[i];
                    }
                    //if moon dist constraint
                    if (options.calcMoonDist()) {
                        res[i] *= moonDist[i];
                    }
                }
            }
        }

        // The sun PCF is built from the dusk and dawn dates; sunAngles is not read by this method.
        if (options.calcSun() || options.calcTwilight()) {
            
            double [] sunDownPCF = generateSunPCF(options, jdateDuskList, jdateDawnList, julianDates);
        
            res = VisibilityCalcUtils.conjunction(res, sunDownPCF);
        }
        //time intervals
        if (options.calcTimeInterval()) {

            res = VisibilityCalcUtils.conjunction(res, timeIntervalPCF);
        }

        // add seeing if required
        if (weatherConstraint != null && weatherConstraint.isSeeingEnable()) {
            res = VisibilityCalcUtils.conjunction(res,seeingTimeIntervalsPCF);
        }         

        // The sidereal-time window and the airmass limit are applied whatever the options say.
        // Only the moon, sun, time-interval and seeing checks are optional.
        res = VisibilityCalcUtils.conjunction(res, siderealTimeIntervalsPCF);


        double[] binaryAirmass = getBinaryAirmass(airmass, airmassOBConstraint);

        res = VisibilityCalcUtils.conjunction(res, binaryAirmass);

        // Final encoding of the result. A passing step takes its airmass, which is always below
        // 2.5 because binaryAirmass requires that. Any step that is not exactly VALUE_UP_PCF
        // becomes 2.5. calcExecTimes relies on this split.
        for (int i = 0; i < res.length; i++) {
            if (res[i] == VALUE_UP_PCF) {
                if (airmass[i] < 2.5) {
                    res[i] = airmass[i];
                }
            } else {
                res[i] = 2.5;
            }
        }
        return res;
    }

    private double[] getBinaryAirmass(double[] airmass, double airmassOBConstraint) {
        double[] binaryAirmass = new double[airmass.length];
        for (int i = 0; i < airmass.length; i++) {
            double airm = airmass[i];
            // 2.5 is a fixed ceiling on top of the OB limit and matches the 2.5 used as the
            // unusable marker in combineConstraints. Both tests are strict, so an airmass equal to
            // the limit fails.
            if (airm < 2.5 && airm < airmassOBConstraint) {
                binaryAirmass[i] = 1.0;
            } else {
                binaryAirmass[i] = 0.0;
            }

        }
        double [] bin = binaryAirmass;
        return bin;
    }

    /**
     * consider here that the constraint must be always fullfilled if we are under zenith region.
     * @param lsts
     * @param startLST
     * @param endLST
     * @param res
     * @return
     */
    private double[] confineZenithConstraint(double[] lsts,
            double startLST, double endLST, double[] res) {
        // Writes into the caller's array and returns it. Entries outside the window keep their
        // previous value, which is 0 for the fresh arrays passed in.
        double[] result = res;
        double start = AstroOps.normalizeRadians(startLST);
        double end = AstroOps.normalizeRadians(endLST);
        for (int i = 0; i < result.length; i++) {
            double lst = AstroOps.normalizeRadians(lsts[i]);
            boolean inside = (start <= end) ? (start <= lst && lst <= end) : (start <= lst || lst <= end);
            if (inside) {
                result[i] = 2.5;
            }
        }
        return result;
    }

    /**
     * Get the time the sun sets below the given angle before the next sunrise.
     *
     * @param setAngle
     * @param stepInterval
     * @param start
     * @param longit
     * @param lat
     * @return
     */
    public Date getSunTwilightTime(double setAngle, int stepInterval, Date start,
            double longit, double lat) {

        // Finds the next rise first and then walks backwards. The first backward step is taken
        // before any test, so the rise step itself is never returned.
        Date sunRiseTime = getSunRiseTime(setAngle, stepInterval, start, longit, lat);
        Date d = new Date(sunRiseTime.getTime() - (60000 * stepInterval));
        double jdate = JulianDate.getJDC(d);

        // now go back
        double sunAngle = getSunValue(jdate, longit, lat);

        // Walks back while the sun is below setAngle. The date returned is the last step at or
        // above setAngle on the evening before that rise. There is no step limit.
        while (sunAngle < setAngle) {
            d = new Date(d.getTime() - (60000 * stepInterval));
            jdate = JulianDate.getJDC(d);
            sunAngle = getSunValue(jdate, longit, lat);
        }

        return d;
    }

    /**
     * Get the Sunrise time.
     *
     * @param riseAngle the sun angle to rise above
     * @param stepInterval
     * @param start the initial time of computation
     * @param longit the longitude
     * @param lat the latitude
     *
     * @return sunRiseTime the first date(start) where sun angle is greater  (riseAngle)
     */
    public Date getSunRiseTime(double riseAngle, int stepInterval, Date start, double longit, double lat) {

        // Steps forward by stepInterval minutes from start. The result is the first step at or
        // above riseAngle, so it can be up to stepInterval minutes after the true crossing. There
        // is no step limit, and the search ends only when a rise is found.
        Date d = new Date(start.getTime());
        double jdate = JulianDate.getJDC(d);
        double sunAngle = getSunValue(jdate, longit, lat);

        // If the sun is already above riseAngle, the search first waits for it to drop below, so
        // the result is the next rise after a dark period rather than start itself. A start angle
        // exactly equal to riseAngle returns start unchanged.
        boolean riseNext = true;
        if (sunAngle > riseAngle) {
            riseNext = false;//search for sun angle < rise angle first
        }

        while ((sunAngle < riseAngle) || (!riseNext)) {
            d = new Date(d.getTime() + (60000 * stepInterval));
            jdate = JulianDate.getJDC(d);

            sunAngle = getSunValue(jdate, longit, lat);
            if (sunAngle < riseAngle) {
                riseNext = true;
            }
        }

        return d;

    }

    
    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled_) {
        this.cacheEnabled = cacheEnabled_;
    }

    public int getMaximum() {
        return this.progressModel.getMaximum();
    }

    public int getMinimum() {
        return this.progressModel.getMinimum();
    }

    public int getValue() {
        return this.progressModel.getValue();
    }

    public void setMaximum(int max) {
        this.progressModel.setMaximum(max);
    }

    public void setMinimum(int min) {
        this.progressModel.setMinimum(min);
    }

    public void setValue(int value) {
        this.progressModel.setValue(value);
    }

    public String getMsg() {
        return this.progressModel.getMsg();
    }

    public void setMsg(String msg) {
        this.progressModel.setMsg(msg);
    }

    public void addChangeListener(ProgressModelListener l) {
        this.progressModel.addChangeListener(l);
    }

    public void removeChangeListener(ProgressModelListener l) {
        this.progressModel.removeChangeListener(l);
    }

    /**
     * Compute the schedule summary for a list of Observation Blocks.
     *
     * @param obs - The Observation Blocks.
     * @param scheduleTimeConstraint - time constraints on the period of observation
     * @param interval - The computation interval.
     * @param startTime - The start time of the schedule.
     * @param endTime - The end time of the schedule.
     * @param options -> The computational options.
     * @param observLatitude
     * @param observLongitude
     * @return scheduleInfo The list of OBscheduleItem to be computed.
     * @throws PCFPlotterFilter.ValueRejectedException problem with values
     */
    public List<OBScheduleInfo> calcExec(List<ObDataContainer> obs,SchedulePeriod scheduleTimeConstraint, int interval,
            Date startTime, Date endTime, VisicalcOptions options,
            double observLatitude, double observLongitude)
            throws PCFPlotterFilter.ValueRejectedException {

        cacheEnabled = OTAppConfig.getPrefs().getBoolean(CACHE_ENABLED,
                true);

        Date startDate = startTime;
        Date endDate = endTime;

        String[] splitString = {"Sun/moon positions", "OBInfo"};
        TimerLog timer = new TimerLog(splitString);
        double jDate = 0.0;
        double sunAngle = 0.0;
        double fli = 0.0;
        double moonEl = 0.0;
        double moonUp = 0.0;
        double lst = 0.0;

        double moonDistanceTolerance = options.getMoonDistanceTolerance();
        double airmassTolerance = options.getAirmassTolerance();
        int siderealTimeTolerance = options.getSiderealTimeTolerance();
        double fliTolerance = options.getFliTolerance();
        double sunConstraint = options.getSunConstraint();

        boolean calcFli = options.calcFli();
        boolean calcMoonDist = options.calcMoonDist();
        boolean calcMoon = options.calcMoon();
        boolean calcSun = options.calcSun();
        boolean calcZenithConstraint = options.calcZenithInvisibility();


        int numberOfSteps = VisibilityCalcUtils.
                getNumberOfSteps(startDate, endDate, interval);

        double[] moonElevations = new double[numberOfSteps];
        double[] sunAngles = new double[numberOfSteps];
        double[] moonUps = new double[numberOfSteps];
        double[] flis = new double[numberOfSteps];
        double[] lsts = new double[numberOfSteps];
        double[] moonRAs = new double[numberOfSteps];
        double[] moonDecs = new double[numberOfSteps];
        double[] sunDowns = new double[numberOfSteps];
        double[] julianDates = new double[numberOfSteps];

        timer.calcTimerStart(0);

        int numDaySteps = (int) (24.0 * (60.0 / interval));
        double jDates24[] = new double[numDaySteps];
        for (int i = 0; i < numDaySteps; i++) {
            jDates24[i] = VisibilityCalcUtils.getJulianDate(startDate, interval, i);
            
        }


        for (int i = 0; i < numberOfSteps; i++) {
            jDate = VisibilityCalcUtils.getJulianDate(startDate, interval, i);
            julianDates[i] = jDate;
            //LST
            lst = getLST(jDate, observLongitude);
            lsts[i] = lst;

            if (calcSun || options.calcTwilight()) {
                //SUN
                sunAngle = getSunValue(jDate, observLongitude,
                        observLatitude);
            }

            if (calcMoon) {
                //MOON
                moonRAs[i] = getMoonRa(jDate, observLongitude, observLatitude);
                moonDecs[i] = getMoonDec(jDate, observLongitude, observLatitude);
                moonEl =
                        getMoonAngle(jDate, observLongitude, observLatitude);
                // elevation
                moonUp =
                        getMoonVisible(jDate, observLongitude, observLatitude);
                if (calcFli) {
                    //FLI
                    fli = getFLIValue(jDate, observLongitude, observLatitude);
                }
            }

            sunAngles[i] = sunAngle;
            moonElevations[i] = moonEl;
            moonUps[i] = moonUp;
            flis[i] = fli;
        }//end loop on steps

        // compute some of the PCFs
        sunDowns = getSunDownBinary(sunAngles, sunConstraint);

        double lstAtDusk = VisibilityCalcUtils.getLSTDusk(startDate);
        double sunAngleSettingConstraint = -18;
        if (options.calcSun() && !options.calcTwilight()) {
            sunAngleSettingConstraint = options.getSunConstraint();            
        }
        // calcExec covers a single night: one dusk and one dawn, both searched from startDate.
        Date sunTwilightTime = getSunTwilightTime(sunAngleSettingConstraint, 5,
            startDate,
            Convert.PLONG, Convert.PLAT);
        double jDateDusk = JulianDate.getJDC(sunTwilightTime);

        Date sunRiseTime =
                getSunRiseTime(options.getSunConstraint(), 5, startDate,
                Convert.PLONG, Convert.PLAT);

        double jDateDawn = JulianDate.getJDC(sunRiseTime);

        progressModel.setMinimum(1);
        progressModel.setMaximum(obs.size());
        progressModel.setValue(1);


        timer.calcTimerEnd(0);
        timer.calcTimerStart(1);

        List<OBScheduleInfo> resInfo = new ArrayList<OBScheduleInfo>();
        for (int i = 0; i < obs.size(); i++) {
            //get current ob
            ObDataContainer ob;

            ob = obs.get(i);

            // actual computation *********
            OBScheduleInfo info = calcInsideLoopExec(ob, interval, startDate, endDate, options,
                    observLatitude, observLongitude, moonDistanceTolerance,
                    airmassTolerance, siderealTimeTolerance, fliTolerance, calcMoonDist,
                    calcZenithConstraint,
                    moonUps, sunAngles, flis, lsts,
                    moonRAs, moonDecs, sunDowns, julianDates, lstAtDusk,jDateDusk,jDateDawn);
            // ***********************
            // check the following OBs of the time link only from the first one
            if (ob.isFirstTL()) {
                // Only the first OB of a time link checks the OBs that follow; the others skip the
                // check.
                verifySchedule(info, startDate, scheduleTimeConstraint);
            }
            // save the result
            resInfo.add(info);
            // update progress bar
            setValue(getValue() + 1);
            }
        timer.calcTimerEnd(1);


        LOG.debug("Visibility computation performance report:");
        LOG.debug("Cache hits: " + this.visibilityCache_.getCacheHits());
        LOG.debug("Cache no hits: " +
                this.visibilityCache_.getCacheNoHits());
        LOG.debug(timer.reportResult());
        return resInfo;
    }

    private void verifySchedule(OBScheduleInfo info, 
            Date startDate, SchedulePeriod scheduleTimeConstraint) {
        
        
        List<TimeLinkInterval> futureOBsTimeLinkIntervals = info.getOb() .getFutureOBsTimeLinkIntervals();
        
        // The bounds are in seconds since the epoch and start at the schedule start, not at the
        // OB's own slot. Each link adds its earliest and latest offsets to the previous bounds, so
        // the offsets accumulate. Example: (3600, 7200) and then (1800, 3600) give [start+3600,
        // start+7200] and then [start+5400, start+10800].
        long startDateSeconds = (startDate.getTime()/1000);
        long startInterval = startDateSeconds;
        long endInterval = startDateSeconds;
        
        for (TimeLinkInterval timeLinkInterval : futureOBsTimeLinkIntervals) {
            TimeInterval timeInterval = null;
            startInterval = startInterval + timeLinkInterval.getEarliestAfterPrevious();
            endInterval = endInterval + timeLinkInterval.getLatestAfterPrevious();
            timeInterval = TimeInterval.createTimeLinkInterval(startInterval, endInterval);
            StringBuffer report = new StringBuffer();
	        if (!scheduleTimeConstraint.isValidInterval(timeInterval, report)) {
	        	// Only ever cleared here, so a single conflicting link marks the whole OB. The
	        	// loop continues so that every conflict is reported.
	        	info.setValidFutureInterval(false);
	        	info.getOb().appendOrangCalcReport("\nOB " + timeLinkInterval.getObId() +" of the timeLink will be in conflict with schedule: " + report, 1);
	        }
            }
        }

    /**
     * Get the default dusk date (sun setting) preceding the next sunrise.
     *
     * @param startDate
     * @return jDateDusk(when sun is setting)
     */
    private double getDuskDefaultDate(Date startDate) {        
        //first find the next sun rising interval
        Date sunRiseTime =
                getSunRiseTime(-18, 5, startDate,
                Convert.PLONG, Convert.PLAT);
        //and find the relative setting date
        double julianRiseDate = JulianDate.getJDC(sunRiseTime, 0, 0);
        //we want to be sure to find the last setting(respect the rise) of the Sun in the day:
        double julianSearchForNextSetting = julianRiseDate - 0.8333333333333335; //about 20 hours before
        //now search for the the date when the Sun is actually setting:        
        double jDateDusk = VisibilityCalcUtils.getJulianDateDusk(julianSearchForNextSetting);
        // The search starts 0.8333 days (20 h) before the next -18° rise, so it lands on the
        // evening before that rise.
        return jDateDusk;
        }

    private OBScheduleInfo calcInsideLoopExec(ObDataContainer ob1, int interval, Date startDate, Date endDate, VisicalcOptions options, double observLatitude, double observLongitude, double moonDistanceTolerance, double airmassTolerance, int lstTolerance, double fliTolerance, boolean calcMoonDist, boolean calcZenithConstraint, double[] moonUps, double[] sunAngles, double[] flis, double[] lsts, double[] moonRAs, double[] moonDecs, double[] sunDowns, double[] julianDates, double lstAtDusk, double jDateDusk, double jDateDawn) {
        OBScheduleInfo info;

        ObDataContainer ob = ob1;

	double targetRA = ob.getRaRadians();
	double targetDEC = Convert.milliarcsecsToRadians(ob.getDec());
        // Execution time goes from seconds to milliseconds so it can be compared with the step
        // offset below.
        int executionTimeMillisec = (ob.getExecutionTime()) * 1000;
	double[] airMasses = new double[julianDates.length];
	double[] moonDistances = new double[julianDates.length];

        double[] timeIntervalsPCF = new double[julianDates.length];
        double[] siderealTimeIntervalsPCF = new double[julianDates.length];

        // The tolerance is in seconds, and integer division reports whole minutes, so 1800 gives
        // 30.
        ob.appendOrangCalcReport("\nsidereal time tolerance:   " + (lstTolerance / 60) + " minutes", 2);

        int i;

        // Only steps whose offset from start is at most the execution time are evaluated.
        // stepToBreak is the first step past that point and sets the result length. Example: 3600
        // s with interval = 10 min evaluates steps 0 to 6, because 3600000 ms is not greater than
        // 3600000, and stepToBreak becomes 7. The per-step arrays stay 0 from stepToBreak on.
        int stepToBreak = julianDates.length;//by default
        Date utDate = null;
        int timeFromStartMillisec = 0;

        // L00P ON JULIAN DATES
        for (int j = 0; j < julianDates.length; j++) {
            double jDate = julianDates[j];
            timeFromStartMillisec = interval * j * 60000;//milliseconds from start

            //time interval check
            utDate = new Date(startDate.getTime() + timeFromStartMillisec);
            if(timeFromStartMillisec > executionTimeMillisec){
                stepToBreak = j;
                break;
            }

            //check for time Constraint snapshot (if set)
            double timeInterval = VisibilityCalcUtils.getTimeIntervalValue(ob.getTimeConstraints(),
                    ob.getExecutionTime(), utDate);
            //value between 0 and 1
            timeIntervalsPCF[j] = timeInterval;
            //sidereal time interval
            double currentLocalSiderealTime = lsts[j];
            
            siderealTimeIntervalsPCF[j] = VisibilityCalcUtils.calcCurrentSiderealTimefromOBTimeInterval(ob.getSiderealTimeIntervals(),
                    currentLocalSiderealTime, lstTolerance);



            //AIRMASS
            double airMass = getAirMassValue(jDate, currentLocalSiderealTime, targetRA,
                    targetDEC, observLatitude);
            airMasses[j] = airMass;

            if (calcMoonDist) {
                // MOON DISTANCE
                double moonDist = getMoonDistValue(jDate, moonRAs[j],
                        moonDecs[j],
                        targetRA, targetDEC, observLongitude, observLatitude);
                moonDistances[j] = moonDist;
            }
        }
        // END LOOP 

        //COMPOSE PCF MOON DISTANCE
        double moonDistanceConstraint = ob.getMoonAngularDistance() -
                (ob.getMoonAngularDistance() * (moonDistanceTolerance / 100));

        double[] moonDistancePCF =
                getMoonDistanceBinary(moonDistances,
                moonDistanceConstraint, moonUps);

        double fliConstraint = ob.getFractionalLunarIllumination() +
                (ob.getFractionalLunarIllumination() * (fliTolerance / 100));

        double[] fliPCF =
                getMoonFLIBinary(flis, fliConstraint, moonUps);

        double airmassConstraint = ob.getAirmass() +
                (ob.getAirmass() * (airmassTolerance / 100));

        double[] airmassPCF =
                getBinaryAirmass(airMasses, airmassConstraint);

        double jDateDuskCorretedTwilight = twilightMgmt(ob, options, observLatitude, observLongitude, lstAtDusk, jDateDusk, jDateDawn);

        // COMBINE        
        double[] result = combineConstraintsExec(startDate, interval,
                airMasses,
                moonDistancePCF,
                sunAngles,
                timeIntervalsPCF,
                siderealTimeIntervalsPCF,
                fliPCF,
                moonUps,
                airmassConstraint,
                moonDistanceConstraint,
                fliConstraint,
                options, stepToBreak, jDateDuskCorretedTwilight, jDateDawn, julianDates);

        //new zenith computation
        double[] meetZenithConstraint = new double[result.length];
        if (calcZenithConstraint &&
                entersZenithRegion(VisicalcOptions.getZenithConstraint(), targetDEC, observLatitude)) {
            ob.appendOrangCalcReport("\nCould cross zenith region", 2);
            double[] startEndZenith = findZenithAreaAnalitical(VisicalcOptions.getZenithConstraint(),
                    targetRA, targetDEC, observLatitude, observLongitude);
            meetZenithConstraint =
                    confineZenithConstraint(lsts, startEndZenith[0],
                    startEndZenith[1], meetZenithConstraint);
            boolean crossZenithInInterval = false;
            for (i = 0; i < meetZenithConstraint.length; i++) {
                double d = meetZenithConstraint[i];
                if (d > 0) {
                    crossZenithInInterval = true;
                    //set this value in the result
                    result[i] = d;
                }
            }

            if (crossZenithInInterval) {
                ob.appendOrangCalcReport("\nThe zenith region is crossed during considered interval", 2);
            }

        }

        info = new OBScheduleInfo();

        // fill the object
        info.setOb(ob);
        info.setAirmass(airMasses);
        info.setMeetsAirmassConstraint(airmassPCF);
        info.setMeetsZenithConstraint(meetZenithConstraint);

        info.setMoonAngle(moonDistances);

        info.setFli(flis);
        info.setMoonUp(moonUps);
        info.setSunDown(sunDowns);

        info.setResult(result);

        info.setTimeInterval(timeIntervalsPCF);
        info.setSiderealTimeInterval(siderealTimeIntervalsPCF);

        info.setStart(startDate);
        info.setEnd(endDate);
        info.setInterval(interval);
        info.setOptions(options);

        // sets the executable intervals
        double[] execution = calcExecTimes(info, result, interval, startDate,
                ob.getExecutionTime());
        // copies the intervals where the OB is executable
        info.setExecTime(execution);

        return info;
    }

    /**
     * Apply the twilight delay to the dusk date
     * @param ob
     * @param options
     * @param observLatitude
     * @param observLongitude
     * @param lstAtDusk
     * @param jDateDusk
     * @param jDateDawn
     * @return
     */
    private double twilightMgmt(ObDataContainer ob, VisicalcOptions options, double observLatitude, double observLongitude, double lstAtDusk, double jDateDusk, double jDateDawn) {
        // Without the twilight option the dusk date is returned unchanged and is only reported.
        double jDateDuskCorretedTwilight = jDateDusk;
        //TWILIGHT MGMT
        double twilightConstraint = ob.getTwilight();
        if (options.calcTwilight()) {
            //if user will select the Twilight option(on Constraint dialog), then we set here the correspondent PCF
            //correcting the sun down value with the correct twilight delay time.
            jDateDuskCorretedTwilight =
                    correctedSettingJDate(ob, options,
                    observLatitude, observLongitude,
                    lstAtDusk, jDateDusk, twilightConstraint);

        } else {
            ob.appendOrangCalcReport("\ntwilight delay requested:" + twilightConstraint + " minutes", 2);
            ob.appendOrangCalcReport("\ntwilight constraint disabled", 2);
        }
        ob.appendOrangCalcReport("\nsetting time: " + JulianDate.getDate(jDateDuskCorretedTwilight), 2);
        ob.appendOrangCalcReport(" rising time: "+JulianDate.getDate(jDateDawn),2);
        return jDateDuskCorretedTwilight;
    }

    /**
     * Take into count tolerance factor
     *
     * @param ob1
     * @param options
     * @param observLatitude
     * @param observLongitude
     * @param lstAtDusk
     * @param jDateDusk
     * @param twilightConstraint
     * @return
     */
    private double correctedSettingJDate(ObDataContainer ob1, VisicalcOptions options, double observLatitude, double observLongitude, double lstAtDusk, double jDateDusk, double twilightConstraint) {
       
        double twilightTolerance = options.getTwilightTolerance();
        if (twilightConstraint > 0) {
            // The tolerance always moves the corrected dusk earlier. A delay of 60 min with 10%
            // becomes 54 min, and a delay of -60 min becomes -66 min. A zero delay stays zero.
            twilightConstraint = (1 - (twilightTolerance / 100)) * twilightConstraint;
        } else {
            twilightConstraint = (1 + (twilightTolerance / 100)) * twilightConstraint;
        }

        // Minutes become days, since Julian dates count in days; 54 min gives 0.0375.
        double twilightConstraintJDate = (1.0 / 1440.0) * twilightConstraint;

        double jDateDuskCorretedTwilight = (twilightConstraintJDate + jDateDusk);

        // The delay reported here is the value after the tolerance was applied.
        ob1.appendOrangCalcReport("\nTwilight Delay requested:" + twilightConstraint + " minutes(tolerance:" + (int) (twilightTolerance) + "%).", 2);
        return jDateDuskCorretedTwilight;
    }

    private double[] combineConstraintsExec(Date start, int interval,
        double[] airmass, double[] moonDist, double[] sunAngles, double[] timeIntervalsPCF, double[] siderealTimeIntervalsPCF, double[] fli, double[] moonUp, double airmassOBConstraint, double moonOBDistConstraint, double fliOBConstraint, 
        VisicalcOptions options, int stepToBreak, double jdateDusk, double jdateDawn, double[] julianDates) {
        
        // The result has only stepToBreak entries, so it is shorter than julianDates whenever the
        // execution time ends before the schedule end.
        double[] res = new double[stepToBreak];
    
    for(int i=0;i<res.length;i++){
        res[i] = VALUE_UP_PCF;//initialize.
    }

        if (options.calcMoon()) {
            for (int i = 0; i < res.length; i++) {
                double up = moonUp[i];
                if (up == VALUE_UP_PCF) {//consider this constraints only if moon is up
                    //and if fli is selected
                    if (options.calcFli()) {
                        res[i] *= fli[i];
                    }
                    //if moon dist constraint
                    if (options.calcMoonDist()) {
                        res[i] *= moonDist[i];
                    }
                }
            }
        }

        if (options.calcSun() || options.calcTwilight()) {
          
            // Only one dusk/dawn pair is known in this mode, so steps outside that one night fail
            // the sun check.
            List<Double> jDateDuskList = new ArrayList<Double>();
            jDateDuskList.add(jdateDusk);

            List<Double> jDateDawnList = new ArrayList<Double>();
            jDateDawnList.add(jdateDawn);

            double [] sunDownPCF = generateSunPCF(options, jDateDuskList, jDateDawnList, julianDates);
        
            res = VisibilityCalcUtils.conjunction(res, sunDownPCF);
        }
        if (options.calcTimeInterval()) {

            res = VisibilityCalcUtils.conjunction(res, timeIntervalsPCF);
        }
        // As in combineConstraints, sidereal time and airmass always apply.
        res = VisibilityCalcUtils.conjunction(res, siderealTimeIntervalsPCF);


        double[] airmassPCF = getBinaryAirmass(airmass, airmassOBConstraint);

        res = VisibilityCalcUtils.conjunction(res, airmassPCF);

        for (int i = 0; i < res.length; i++) {

            if (res[i] == VALUE_UP_PCF) {
                if (airmass[i] < 2.5) {
                    res[i] = airmass[i];
                }
            } else {
                res[i] = 2.5;
            }
            
        }
        
        return res;
    }

    /**
     * A step counts as dark only when it lies strictly between a dusk and the dawn with the same
     * index. The two lists must therefore be paired by night, and the dawn list must be at least
     * as long as the dusk list. The calcSun and calcTwilight branches apply the same test; they
     * differ only in how the dusk dates were built. With neither option set, every step passes.
     */
    private double[] generateSunPCF(VisicalcOptions options, List<
            Double> jdateDuskList, List<
            Double> jdateDawnList, double[] julianDates){

        double [] sunDownPCF = new double[julianDates.length];
        if (options.calcSun()) {
            //for all jdates
            for (int i = 0; i < sunDownPCF.length; i++) {
               sunDownPCF[i] = 0;//down
                //for all rising and setting couple of time 
                for (int j = 0; j < jdateDuskList.size(); j++) {
                    Double jdateDusk  = jdateDuskList.get(j);
                    Double jdateDawn = jdateDawnList.get(j);
                    if (julianDates[i] > jdateDusk && julianDates[i] < jdateDawn) {
                        sunDownPCF[i] = 1.0;//up
                        break;
            }
        }
        }
        }else if (options.calcTwilight()) {
        
                //for all jdates
                for (int i = 0; i < sunDownPCF.length; i++) {
                    sunDownPCF[i] = 0;//down
                    //for all rising and setting couple of time 
                    for (int j = 0; j < jdateDuskList.size(); j++) {
                        Double jdateDusk = jdateDuskList.get(j);
                        Double jdateDawn = jdateDawnList.get(j);
                        if (julianDates[i] > jdateDusk && julianDates[i] < jdateDawn) {
                            sunDownPCF[i] = 1.0;//up
                            break;
                        }
                    }
                }    
            }else{
                //no sun constraint: allowed all the day
                for (int i = 0; i < sunDownPCF.length; i++) {
                    sunDownPCF[i] = 1.0;//up                    
                }
        }
        return sunDownPCF;
    }


    }
