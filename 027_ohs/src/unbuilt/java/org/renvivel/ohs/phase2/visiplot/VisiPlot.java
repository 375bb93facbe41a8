package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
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

public class VisiPlot
{
  private static Logger stdlog_ = Logger.getLogger ( VisiPlot.class );
  private ConstraintSet cs_;
  private double  airConstraint_;
  private double  fliConstraint_;
  private double  moonConstraint_;
  private double  sunConstraint_;
  private double  timeIntervalConstraint_;
  private double  siderelTimeIntervalConstraint_;
  private Date    startTime_;
  private Date    endTime_;
  private Date    intervalTime_;
  private double  execTime_;
  private int     interval_;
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
  
  private final static double MILLARC_HRMMSS = 7.272205216643e-08;
  private final static double MILLARC_MMSS = 206265.0;
  public final static int MILLISECS_PER_SEC  =  1000;
  private final static int DURATION = 12; // default range 0 - 12 hours
  private double PLONG = 1.228768;
  private double PLAT = -0.429802;  
  private final static double PELEVSEA = 2635.43;//height above sea level

  /**
   * VisiPlot gets the OB and the VisiPlotOptions configured by the GUI and calculates the various components of the plots.
   * The observatory longitude and latitude are taken from the application configuration.
   * 
   * @param ob_ = ObservationBlock
   * @param vpo_ = VisiPlotOptions
   */
  public VisiPlot ( ObservationBlock ob_, VisiPlotOptions vpo_)
  {
    PLONG = AppConfig.getAppConfig().getLongitude();
    PLAT = AppConfig.getAppConfig().getLatitude();
    
    // Options must be read first, because initAirMassPCF builds its filter from airConstraint_.
    // PLONG and PLAT must also be set before calcSelectedPCF uses them.
    readVisiPlotOptions(ob_, vpo_);
    initAirMassPCF();
    calcSelectedPCF(ob_);
  }

/**
 * Getter method for the time interval PCF
 * @return PCF of time interval
 */
public PCF getTimeIntervalPCF()
{
  return timeIntervalPCF_;
}

/**
 * Getter method for the sidereal time interval PCF
 * @return PCF of sidereal time interval
 */
public PCF getSiderealTimeIntervalPCF()
{
  return siderealTimeIntervalPCF_;
}

/**
 * Getter method for the execution time PCF
 * @return PCF of execution time
 */

public PCF getExecTimePCF()
{
  return execTimePCF_;
}

    /**
     * This is the fraction of the lunar illumination PCF
     * @return  the  FLI PCF
     */
    public PCF getFLIPCF()
    {
        return (PCF) (fliPlotter_);
    }

    /**
     * This is the moon distance PCF
     * @return the moon distance PCF
     */
    public PCF getMoonDistPCF()
    {
        return (PCF) (moonDistPlotter_);
    }

  public PCF getMoonDownPCF()
  {
    return (PCF) (moonDownPlotter_);
  }


  /**
   * Getter for the start time
   * @return the start time
   */
  public Date getStartTime()
{
  return startTime_;
}

  /**
   * Getter for the end time
   * @return the end time
   */
  public Date getEndTime()
{
  return endTime_;
}

  /**
   * Getter for the precision (interval) value
   * @return the precision value
   */
  public int getPrecision()
{
  return interval_;
}

/**
 * Getter for the air mass setting
 * @return the status of the selection
 */
public boolean isAirMassEnabled()
{
  return airEnabled_;
}

  /**
   * Getter for the air mass PCF
   * @return the PCF value
   */
  public PCF getAirMassPCF()
{
  return airMassPlotter_;
}

  public PCF getSunPCF()
  {
    return sunPlotter_;
  }
  
  /**
   * Takes in an OB and the julian date, returns a double containing the time interval
   */
  public double getTimeInterval(ObservationBlock ob, double jdate)
  {
    double timeInt = getTimeIntervalValue(ob, jdate);
    return timeInt;
  
  }
  
  /**
   * Getter for the results of the visibility calculations
   * @return the PCF containing the visibility constraints
   */
  public PCF getVisibilityPCF()
{
    // The result starts as a copy so the stored air mass plotter is left as built. Each enabled
    // constraint then narrows it, with 2.5 used as the confine value throughout.
    resultPCF_ = (PCF) (airMassPlotter_.clone());
    if (fliEnabled_) resultPCF_.confine(fliPlotter_, 2.5);
    if (moonEnabled_) resultPCF_.confine(moonDistPlotter_, 2.5);
    if (sunEnabled_) resultPCF_.confine(sunPlotter_, 2.5);
    if (timeIntervalEnabled_) resultPCF_.confine(timeIntervalPCF_, 2.5);
    if (siderealTimeIntervalEnabled_) resultPCF_.confine(siderealTimeIntervalPCF_, 2.5);
    // This must run after all confines, because the exec time PCF is derived from the final
    // resultPCF_.
    if(execTimeEnabled_) createExecTimePCF();
    return resultPCF_;
}

/**
 * Reads in all the various values and settings from VisiPlotOptions and sets up the enabled flags
 * and the airmass, moon distance, FLI and sun constraints
 *
 * @param ob = ObservationBlock
 * @param vpo = VisiPlotOptions
 */
  private void readVisiPlotOptions(ObservationBlock ob, VisiPlotOptions vpo)
{
  String val = null;
  interval_ = (vpo.getVisicalcOptions()).getInterval();
  // airEnabled_ has to be set before getAirMassConstraint runs on line 238, which reads it.
  airEnabled_ = (vpo.getVisicalcOptions()).calcAirmass();
  endTime_ = vpo.getEndTime();
  execTimeEnabled_ = (vpo.getVisicalcOptions()).calcExecTime();
  fliEnabled_ = (vpo.getVisicalcOptions()).calcFli();
  moonEnabled_ = (vpo.getVisicalcOptions()).calcMoonDist();
  startTime_ = (vpo.getStartTime());
  sunEnabled_ = (vpo.getVisicalcOptions()).calcSun();
  timeIntervalEnabled_ = (vpo.getVisicalcOptions()).calcTimeInterval();
  siderealTimeIntervalEnabled_ = (vpo.getVisicalcOptions()).calcSiderealTimeInterval();
  val = vpo.getAirmassValue();
  airConstraint_ = getAirMassConstraint(ob, vpo, val);
   val = vpo.getMoonDistanceValue();
   moonConstraint_ = getMoonConstraint(ob, vpo, val);
   val = vpo.getFliValue();
   fliConstraint_ = getFLIConstraint(ob, vpo, val);
   val = vpo.getSunConstraint();
   sunConstraint_ = getSunConstraint(vpo,val);
}

/**
 * Initialisation of the airmassPCF with its default value and filter
 */

private void initAirMassPCF()
  {
    // Builds the values 1.0, 1.5 … 3.5 in six steps of 0.5.
    double[] values = new double[6]; // AIRMASS
    double step = 1.0;
    for (int i = 0; i < values.length; ++i)
    {
      values[i] = step;
      step += 0.5;
    }
    AirMassFilter airMassFilter = new AirMassFilter(new double[0], airConstraint_);
    // 2.5 is the plotter's starting value before calcSelectedPCF adds the sampled intervals.
    airMassPlotter_ = new PCFPlotter(2.5d, airMassFilter);
  }
  
  /**
   * Works out the number of hours between startDate and endDate
   *
   * @param startDate = the date the plot starts
   * @param endDate = the date the plot ends
   * @return the number of hours between the two dates
   */
  private int getDuration(Date startDate, Date endDate)
  {
    // Milliseconds are turned into days, then into truncated whole hours. For example, 1.5 days
    // gives 1 * 24 + 0.5 * 24 = 36, and 0.5 days gives 12.
    double timeBetween = endDate.getTime() - startDate.getTime();
    timeBetween = timeBetween / (60 * 60 * 1000 * 24);
    if (timeBetween < 1)
    {
      return ((int) (timeBetween * 24));
    }
    else
    {
      return ((int) (Math.floor(timeBetween) * 24 + (timeBetween - Math.floor(timeBetween)) * 24));
    }
  }

  /**
   * Calls the various routines to calculate, from the information provided in the ob and the
   * selected options, the values that are put onto the PCFs for plotting
   * @param ob = ObservationBlock being calculated
   */
  private void calcSelectedPCF(ObservationBlock ob)
  {
    Target tg = ob.getTarget();
    double jDate = 0.00;
    double targetRA = 0.00;
    double targetDEC = 0.00;
    double sunAngle = 0.00;
    double fli, moonDist, moonUp, airMass, timeInterval, lst;

    // The sample count is samples per hour times hours. Integer division means interval_ must be
    // between 1 and 60. For example, an interval of 10 over 24 hours gives 6 * 24 = 144 samples.
    // An interval of 0 throws; one above 60 gives 0 samples, and the 12-hour fallback is also 0.
    int total = (60 / interval_) * (getDuration(startTime_, endTime_));// total n hours at interval = total n
    if (total <= 0)
    {
      // A zero or negative duration, such as an end before the start, falls back to 12 hours.
      total = (60 / interval_) * DURATION;
      stdlog_.debug("\nvisiplot.Visiplot.calcSelectedPCF Problem calculating duration of plot setting to 12");
    }
    double observLong = PLONG;
    double observLat = PLAT;
    targetRA = tg.getRA();
    targetDEC = tg.getDeclination();//in milliarcs
    // RA is in milliseconds of time. 2π / 86,400,000 converts it to radians, so 6h = 21,600,000 ms
    // gives about 1.5708 rad.
    targetRA *= MILLARC_HRMMSS;
    // Milliarcseconds are divided by 1000 and by 206265 arcsec per radian to give radians.
    targetDEC = targetDEC / MILLARC_MMSS / 1000;//targetRA & targetDEC converted to radians
    // Set initial interval calculation start time
    intervalTime_ = startTime_;
    for (int i = 0; i < total; ++i)
    {
      jDate = getJulianDate(startTime_, interval_, i);
      // UT of this sample, in whole interval_ minute steps from startTime_, used by the sidereal
      // interval check.
      Date utDate = new Date(startTime_.getTime() + (interval_ * i) * 60 * 1000);
      stdlog_.debug("visiplot.Visiplot.calcSelectedPCF Julian Date: " + jDate);
      lst = getLST(jDate, observLong);
      airMass = getAirMassValue(jDate, lst, targetRA, targetDEC, observLat);
      airMass = Convert.round(airMass, 6);
      stdlog_.debug("    AirMass: " + airMass);
      // Plotters and PCFs are created only at i == 0 when their flag is on. The matching getters
      // return null for disabled options.
      if (i == 0)
      {
        airMassPlotter_.addInterval(startTime_, getIntervalEndTime(startTime_, interval_), airMass);
      }
      else
      {
        airMassPlotter_.appendInterval(getIntervalEndTime(intervalTime_, interval_), airMass);
      }
      if (fliEnabled_)
      {
        fli = getFLIValue(jDate, observLong, observLat);
        if (i == 0)
        {
          FLIFilter fliFilter = new FLIFilter(fliConstraint_);
          // The FLI and sun plotters start from 1.0, while the moon plotters start from 0.0.
          fliPlotter_ = new PCFPlotter(1.0, fliFilter);
          fliPlotter_.addInterval(startTime_, getIntervalEndTime(startTime_, interval_), fli);
        }
        else
        {
          fliPlotter_.appendInterval(getIntervalEndTime(intervalTime_, interval_), fli);
        }
        stdlog_.debug("    FLI: " + fli);
      }
      //moon can be up or down
      if (moonVisibilityEnabled_)
      {
        moonUp = getMoonVisible(jDate, observLong, observLat);
        // start to maintain moonDown PCF
        if (i == 0)
        {
          MoonDownFilter moonDownFilter_ = new MoonDownFilter();
          moonDownPlotter_ = new PCFPlotter(0.0, moonDownFilter_);
          moonDownPlotter_.addInterval(startTime_, getIntervalEndTime(startTime_, interval_), moonUp);
        }
        else
        {
          moonDownPlotter_.appendInterval(getIntervalEndTime(intervalTime_, interval_), moonUp);
        }
        
      }
      if (moonEnabled_)
      {
        moonDist = getMoonDistValue(jDate, targetRA, targetDEC, observLong, observLat);
        if (i == 0)
        {
          MoonDistanceFilter moonDistFilter_ = new MoonDistanceFilter(moonConstraint_);
          moonDistPlotter_ = new PCFPlotter(0.0, moonDistFilter_);
          moonDistPlotter_.addInterval(startTime_, getIntervalEndTime(startTime_, interval_), moonDist);
        }
        else
        {
          moonDistPlotter_.appendInterval(getIntervalEndTime(intervalTime_, interval_), moonDist);
        }
        stdlog_.debug("    Moon: " + moonDist);
      }
      if (sunEnabled_)
      {
        sunAngle = getSunValue(jDate, observLong, observLat, lst);
        if (i == 0)
        {
          SunAngleFilter sunFilter = new SunAngleFilter(sunConstraint_);
          sunPlotter_ = new PCFPlotter(1.0, sunFilter);
          sunPlotter_.addInterval(startTime_, getIntervalEndTime(startTime_, interval_), sunAngle);
        }
        else
        {
          sunPlotter_.appendInterval(getIntervalEndTime(intervalTime_, interval_), sunAngle);
        }
        stdlog_.debug("    Sun: " + sunAngle);
      }
      if (timeIntervalEnabled_)
      {
        timeInterval = getTimeIntervalValue(ob, jDate);
        if (i == 0)
        {
          timeIntervalPCF_ = new PCF(0.0);
          timeIntervalPCF_.addInterval(startTime_, getIntervalEndTime(startTime_, interval_), timeInterval);

        }
        else
        {
          timeIntervalPCF_.appendInterval(getIntervalEndTime(intervalTime_, interval_), timeInterval);
        }
        stdlog_.debug("    Time Interval: " + timeInterval);
      }
      stdlog_.debug(" Sidereal Time Interval : " + siderealTimeIntervalEnabled_);
      if (siderealTimeIntervalEnabled_)
      {
        timeInterval = getSiderealTimeIntervalValue(ob, utDate, jDate);
        if (i == 0)
        {

          siderealTimeIntervalPCF_ = new PCF(0.0);
          siderealTimeIntervalPCF_.addInterval(startTime_, getIntervalEndTime(startTime_, interval_), timeInterval);
        }
        else
        {
          siderealTimeIntervalPCF_.appendInterval(getIntervalEndTime(intervalTime_, interval_), timeInterval);
        }
        stdlog_.debug("    Sidereal Time Interval: " + timeInterval);

      }

      // This advance must stay last in the loop; moving it earlier would shift every appended
      // interval end by one step.
      intervalTime_ = getIntervalEndTime(intervalTime_, interval_);
    }

    if (moonVisibilityEnabled_)
    {
      if (fliEnabled_)
      {
        // add the moon down PCF without the filter, then restore it
        PCFPlotterFilter flt = fliPlotter_.getFilter();
        fliPlotter_.setFilter(null);
        fliPlotter_.add(moonDownPlotter_, 1.0);
        fliPlotter_.setFilter(flt);
      }
      if (moonEnabled_)
      {
        // add the moon down PCF without the filter, then restore it
        PCFPlotterFilter flt = moonDistPlotter_.getFilter();
        moonDistPlotter_.setFilter(null);
        moonDistPlotter_.add(moonDownPlotter_, 1.0);
        moonDistPlotter_.setFilter(flt);
      }
      
    }

  }


  private void invertAirMass()
  {
    final int pcfLength = airMassPlotter_.getIntervalCount();
    for (int i = 0; i < pcfLength; ++i)
    {
      final PCFPoint p = (PCFPoint) airMassPlotter_.getPointAt(i);
      // The checks run in sequence with exact equality. Each rewrite lands on a value none of the
      // later tests match, giving 3.5 and above → 0, 3 → 0.2, 2.5 → 0.4, 2 → 0.6, 1.5 → 0.8, and 1
      // → 1. Any other value is left unchanged.
      if (p.getValue() > 3.5)
      {
        p.setValue(0.00);
      }
      if (p.getValue() == 3.5)
      {
        p.setValue(0.00);
      }
      if (p.getValue() == 3)
      {
        p.setValue(0.2);
      }
      if (p.getValue() == 2.5)
      {
        p.setValue(0.4);
      }
      if (p.getValue() == 2.00)
      {
        p.setValue(0.6);
      }
      if (p.getValue() == 1.5)
      {
        p.setValue(0.8);
      }
      if (p.getValue() == 1.0)
      {
        p.setValue(1.0);
      }
    }
  }

  private void createExecTimePCF()
  {
    // ctr stays -1 when no point lies strictly between 0 and 2.5, and then nothing is marked.
    int ctr = -1;
    execTimePCF_ = (PCF) resultPCF_.clone();
    final int pcfLength = execTimePCF_.getIntervalCount();//.returns numberOfIntervals
    for (int i = 0; i < pcfLength; ++i)
    {
      final PCFPoint p = (PCFPoint) execTimePCF_.getPointAt(i);
      if (p.getValue() < 2.5 && p.getValue() > 0.0)
      {
        ctr = i;
      }
      // Every point is zeroed, so only the block set below remains nonzero.
      p.setValue(0.00);
    }
    // This is false when no point qualified.
    if (ctr >= 0 && ctr < pcfLength)
    {
      PCFInterval rp = (PCFInterval) execTimePCF_.getIntervalAt(ctr); //last interval with a value between 0 and 2.5
      if (execTime_ > 0)
      {
        // execTime_ is divided by 60 and truncated to whole hours, so 150 gives 2 hours and
        // anything under 60 marks nothing.
        int xTime = (int) (Math.floor(execTime_ / 60)); //in hours
        if (xTime > 0)
        {
          // The block runs back xTime hours from the end of the anchor interval and is set to 1.0.
          Date jDate = JulianDate.getJDC(rp.getEnd(), -xTime);
          execTimePCF_.setInterval(jDate, rp.getEnd(), 1.0);
        }
      }
    }
  }

  private void subtractExecTime()
  {
    int ctr = 0;

    final int pcfLength = resultPCF_.getIntervalCount();//.returns numberOfIntervals
    for (int i = 0; i < pcfLength; ++i)
    {
      final PCFPoint p = (PCFPoint) resultPCF_.getPointAt(i);
      if (p.getValue() < 2.5 && p.getValue() > 0.0)
      {
        // This keeps the last index whose value lies strictly between 0 and 2.5. It stays 0 if
        // there is none.
        ctr = i;//last occurence of <2.5
      }
    }
    if (ctr < pcfLength)
    {
      PCFInterval rp = (PCFInterval) resultPCF_.getIntervalAt(ctr); //last interval with a value between 0 and 2.5
      if (execTime_ > 0)
      {
        int xTime = (int) (Math.floor(execTime_ / 60)); //in hours
        if (xTime > 0)
        {
          Date jDate = JulianDate.getJDC(rp.getEnd(), -xTime);
          // The xTime-hour block ending at that interval is set to 2.5 in resultPCF_ itself.
          resultPCF_.setInterval(jDate, rp.getEnd(), 2.5);
        }
      }
    }

  }

  private double getJulianDate(Date startDate, int interval, int ctr)
{
  double jdate = JulianDate.getJDC(startDate, interval, ctr);

  return jdate;
}

private Date getIntervalEndTime(Date startDate, int interval)
{
  Date jdate = JulianDate.getJDC(startDate, interval);
  return jdate;
}

private double getDateZeroHours(Date startDate)
{
  double jdate = JulianDate.getJDC(startDate);    
  return jdate;
}

/**
 * LST is formed by subtracting the observatory longitude from the sidereal time.
 */
private double getLST(double jdate, double longitude)
{
  double stValue = SiderealTime.getST( jdate);
  double lstValue = stValue - longitude;

  return lstValue;
}


  private double getFLIValue(double jdate, double longit, double lat)
{
  double fliValue;

  fliValue = FLI.getFLI(jdate, longit, lat, true);
  return fliValue;
}

private double getAirMassValue(double jdate, double lst, double targetRA, double targetDEC, double lat)
  {
    double airMassValue = AirMass.calculateAirMass(jdate, lst, targetRA, targetDEC, lat);
    return airMassValue;
  }
  
  private double getMoonDistValue(double jdate, double targetRA, double targetDEC, double longit, double lat)
  {
      double moonValue;
  
  moonValue = MoonDistance.getMoonDistance(jdate, targetRA, targetDEC, longit, lat);
  
  return moonValue;
}

private double getMoonVisible(double jdate, double longit, double lat)
{
  double moonValue;
  
  moonValue = MoonDistance.getMoonVisible(jdate, longit, lat);
  
  return moonValue;
}

private double getSunValue(double jdate, double longit, double lat, double lst)
{
  double saValue;

  saValue = SunAngle.getSunAngle(jdate, longit, lat, lst);
  return saValue;

}

private double getTimeIntervalValue(ObservationBlock ob, double jdate)
{
  // Get the TimeIntervals from Observation Block.....
  TimeInterval[] timeInts = ob.getTimeIntervals();
  // With no intervals the sample counts as allowed (1). With intervals, only an inclusive match
  // gives 1.
  double timeValue = 1;
  // Check if the TimeIntervalArray exists and contains an elements
  if(timeInts != null && timeInts.length != 0)
  {
    for (int i = 0; i < timeInts.length; ++i)
    {
      // convert time intervals to dates UTC
      Date startTime = new Date(timeInts[i].getStartTime() * 1000L);
      Date endTime = new Date(timeInts[i].getEndTime() * 1000L);
      // and convert these to julian dates
      double jstart = JulianDate.getJDC(startTime, 0, 0);
      double jend = JulianDate.getJDC(endTime, 0, 0);
      // if julian date is between start jd and end jd return timeValue else 0.0
      if (jdate >= jstart && jdate <= jend)
      { timeValue = 1;
        return timeValue; //
      }
      else
      { // 0 unless a later interval matches
        timeValue = 0;
      }
    }
  }
  
  return timeValue;
}

private double getSiderealTimeIntervalValue(ObservationBlock ob, Date utdate,double jdate)
{
        
  // This returns 1 when the OB has no sidereal intervals. Otherwise it returns 1 if any interval
  // contains the time, else 0, with both ends inclusive.
  TimeInterval[] timeInts = ob.getSTTimeIntervals();
  
  double timeValue = 1;
  

  LST lst = new LST();
  double siderealTimeInRadians = lst.getLST(jdate);
  // Local sidereal time in radians, wrapped into the range 0 to 2π.
  siderealTimeInRadians = lst.getLST(jdate) - PLONG ;

  if(siderealTimeInRadians < 0)
    siderealTimeInRadians += Math.PI*2;
  if (siderealTimeInRadians > Math.PI*2)
              siderealTimeInRadians -=Math.PI*2;
      
  
  // Check if the TimeIntervalArray exists and contains an elements
  if(timeInts != null && timeInts.length != 0)
  {
    for (int i = 0; i < timeInts.length; ++i)
    {
        // seconds of time to radians
        double startTime = (timeInts[i].getStartTime()) * 7.27220521664304e-05;
        double endTime = (timeInts[i].getEndTime()) * 7.27220521664304e-05;
      
      // The second test adds 2π so that intervals whose end runs past 2π, wrapping past 24h, still
      // match after midnight.
      if((siderealTimeInRadians >= startTime && siderealTimeInRadians <= endTime) || (siderealTimeInRadians + Math.PI*2 >= startTime && siderealTimeInRadians + (Math.PI*2) <= endTime))
      { 
        timeValue = 1;
        return timeValue; //
      }
      else
      { // 0 unless a later interval matches
        timeValue = 0;
      }
    }
  }
  
  return timeValue;
}

private double getAirMassConstraint(ObservationBlock ob, VisiPlotOptions vpo, String value)
{
  // The result is 0 when air mass is disabled or the text does not parse as a number. Otherwise it
  // comes from the typed value or the OB constraint set.
  airConstraint_ = 0.0;
  cs_ = ob.getConstraintSet();
  if (airEnabled_)
  {
    boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
    if (!readFromOB)
    {
      try
      {
        airConstraint_ = Double.valueOf(value).doubleValue();
      }
      catch (NumberFormatException e) // invalid input falls back to 0
      {
        airConstraint_ = 0.0;
      }
    }
    else
    {
      airConstraint_ = cs_.getAirmass();
    }
  }
  return airConstraint_;
}

private double getFLIConstraint(ObservationBlock ob, VisiPlotOptions vpo, String value)
{
  cs_ = ob.getConstraintSet();
  boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
  if (!readFromOB)
  {
    try
    {
      fliConstraint_ = Double.valueOf(value).doubleValue();
    }
    catch (NumberFormatException e)
    {
      // Unparsable FLI text falls back to 0.
      fliConstraint_ = 0.0;
    }
  }
  else
  {
    fliConstraint_ = cs_.getFractionalLunarIllumination();
  }
  return fliConstraint_;
}

private double getSunConstraint(VisiPlotOptions vpo, String value)
{
  boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
  if (!readFromOB)
  {
    try
    {
      sunConstraint_ = Double.valueOf(value).doubleValue();

    }
    catch (NumberFormatException e)
    {
      // The sun constraint has no OB source, so both read-from-OB and unparsable text give -18.0.
      sunConstraint_ = -18.0;
    }
  }
  else
  {
    sunConstraint_ = -18.0;
  }
  return sunConstraint_;
}

private double getMoonConstraint(ObservationBlock ob, VisiPlotOptions vpo, String value)
{
  cs_ = ob.getConstraintSet();
  boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
  if (!readFromOB)
  {
    try
    {
      moonConstraint_ = Double.valueOf(value).doubleValue();
    }
    catch (NumberFormatException e)
    {
      // Unparsable moon distance text falls back to 0.
      moonConstraint_ = 0;
    }
  }
  else
  {
    moonConstraint_ = cs_.getMoonAngularDistance();
  }
  return moonConstraint_;
}
}
