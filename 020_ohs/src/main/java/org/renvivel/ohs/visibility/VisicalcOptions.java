/*
 * Holds the settings for one visibility calculation: which quantities to compute (airmass, moon,
 * sun, twilight, zenith, time intervals, baselines), numeric tolerances for them, a time window
 * and a step interval. Callers fill an instance through setters, and the calculation reads it back
 * through the getters and the boolean calc accessors. Instance fields belong to one object, but
 * the zenith constraint is a class-level value, so every instance reports the same one. Nothing
 * here checks ranges or makes one setting depend on another; each setter stores exactly what it is
 * given.
 */
package org.renvivel.ohs.visibility;

import java.util.Date;

/**
 *  This is a VisCalc option holder.
 *
 */
public class VisicalcOptions {
    /**
     * Starting value of startTimeDelay; within this class nothing assigns that field another
     * value, so getStartTimeDelay returns 0 for every instance.
     */
    public static final int DEFAULT_START_TIME_DELAY = 0;

    private double moonDistanceTolerance;
    /**
     * Written by setSiderealTimeIntervalTolerance and read by getSiderealTimeTolerance; the two
     * methods have different names but share this one field.
     */
    private int siderealValueTolerance;

    private double airmassTolerance;
    private double fliTolerance;
    private double sunConstraint;
    private double twilightTolerance;
    /**
     * Stays 0.0 until setZenithConstraint is first called; after that the last value set by any
     * caller is what every instance returns.
     */
    private static double zenithConstraint;
    
    /**
     * All calculation flags default to false, so a freshly built object requests none of these
     * calculations until the matching setters switch them on.
     */
    private boolean calcAirmass;
    private boolean calcFli;
    private boolean calcMoonDist;
    private boolean calcMoon;
    private boolean calcSun;
    private boolean twilightCalc;
    private boolean calcTimeInterval;
    private boolean calcSiderealTimeInterval;
    
    private boolean calcZenithInvisibility;
    private boolean calcExecTime;

    /**
     * Defaults to 10; setInterval stores any int without checks, so 0 or a negative value is kept
     * and returned unchanged.
     */
    private int interval = 10;

    /**
     * Both stay null until set; the setters keep the Date reference they receive, so changing that
     * Date object later also changes what these options report.
     */
    private Date startTime;
    private Date endTime;
    
    private int startTimeDelay = DEFAULT_START_TIME_DELAY;
    
    /** A Visibility flag to check the executability of OBs */
    private boolean executableCheck;
    
    private boolean baselineFilterOn;

    /**
     * Creates a new VisicalcOptions object.
     */
    public VisicalcOptions() {
        startTimeDelay = DEFAULT_START_TIME_DELAY;
    }

    public double getAirmassTolerance() {
        return airmassTolerance;
    }
    
    /**
     * Counterpart of setSiderealTimeIntervalTolerance: a value of 5 passed to that setter is
     * returned here as 5.
     */
    public int getSiderealTimeTolerance(){
    	return siderealValueTolerance;
    }

    public void setAirmassTolerance(double airmassTolerance) {
        this.airmassTolerance = airmassTolerance;
    }

    /**
     * Flag readers use the calc prefix instead of get; getExecutableCheck is the only boolean
     * reader with a get prefix.
     */
    public boolean calcFli() {
        return calcFli;
    }

    public void setCalcFli(boolean calcFli) {
        this.calcFli = calcFli;
    }

    public boolean calcMoon() {
        return calcMoon;
    }

    public void setCalcMoon(boolean calcMoon) {
        this.calcMoon = calcMoon;
    }

    public boolean calcMoonDist() {
        return calcMoonDist;
    }

    public void setCalcMoonDist(boolean calcMoonDist) {
        this.calcMoonDist = calcMoonDist;
    }

    public boolean calcSun() {
        return calcSun;
    }

    public void setCalcSun(boolean calcSun) {
        this.calcSun = calcSun;
    }

    public boolean calcTimeInterval() {
        return calcTimeInterval;
    }
    
    public boolean calcSiderealTimeInterval() {
        return calcSiderealTimeInterval;
    }

    public void setCalcTimeInterval(boolean calcTimeInterval) {
        this.calcTimeInterval = calcTimeInterval;
    }
    
    public void setCalcSiderealTimeInterval(boolean calcSiderealTimeInterval) {
        this.calcSiderealTimeInterval = calcSiderealTimeInterval;
    }

    public double getFliTolerance() {
        return fliTolerance;
    }

    public void setFliTolerance(double fliTolerance) {
        this.fliTolerance = fliTolerance;
    }

    public double getMoonDistanceTolerance() {
        return moonDistanceTolerance;
    }

    public void setMoonDistanceTolerance(double moonDistanceTolerance) {
        this.moonDistanceTolerance = moonDistanceTolerance;
    }

    public double getSunConstraint() {
        return sunConstraint;
    }

    public void setSunConstraint(double sunConstraint) {
        this.sunConstraint = sunConstraint;
    }

    public double getTwilightTolerance() {
        return twilightTolerance;
    }

    public void setTwilightTolerance(double twilightTolerance) {
        this.twilightTolerance = twilightTolerance;
    }

    public boolean calcZenithInvisibility() {
        return calcZenithInvisibility;
    }

    public void setCalcZenithInvisibility(boolean calcZenithInvisibility) {
        this.calcZenithInvisibility = calcZenithInvisibility;
    }

    /**
     *  The zenith constraint is shared by all instances.
     */
    public static double getZenithConstraint() {
        return zenithConstraint;
    }

    public static void setZenithConstraint(double zenithConst) {
        VisicalcOptions.zenithConstraint = zenithConst;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * The new value replaces the default of 10 for this instance only.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean calcAirmass() {
        return calcAirmass;
    }

    public void setCalcAirmass(boolean calcAirmass) {
        this.calcAirmass = calcAirmass;
    }

    public boolean calcExecTime() {
        return calcExecTime;
    }

    public void setCalcExecTime(boolean calcExecTime) {
        this.calcExecTime = calcExecTime;
    }

    public int getStartTimeDelay() {
        return startTimeDelay;
    }

    public boolean getExecutableCheck() {
        return executableCheck;
    }

    public void setExecutableCheck(boolean executableCheck) {
        this.executableCheck = executableCheck;
    }
    
    /**
     * Reads twilightCalc, the field that setCalcTwilight writes despite its differently named
     * parameter.
     */
    public boolean calcTwilight() {
        return twilightCalc;
    }

    public void setCalcTwilight(boolean twilightConstrain) {
        this.twilightCalc = twilightConstrain;
    }
    
    /**
     *  Sets the sidereal time interval tolerance.
     */
    public void setSiderealTimeIntervalTolerance(int tolerance){
    	this.siderealValueTolerance=tolerance;
    }
    
    /**
     * Set it if the baseline filter should be used or not.
     */
    public void setCalcBaselines(boolean baselineFilterOn){
    	// Writes baselineFilterOn, the field that calcBaselines returns; it starts as false, so
    	// the filter is off until this is called with true.
    	this.baselineFilterOn=baselineFilterOn;
    }
    
    /**
     * Return if the baseline filter should be used or not.
     */
    public boolean calcBaselines(){
    	return baselineFilterOn;
    }
    
}
