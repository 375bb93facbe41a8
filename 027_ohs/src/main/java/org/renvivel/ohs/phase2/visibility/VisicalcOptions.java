package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * Holds the settings for one visibility calculation. All calc flags default to false and all
 * tolerances and constraints to 0.0 until set.
 */
public class VisicalcOptions
{

	public static final String telescopeConstraintKeyword =
		"TELESCOPE.ELEVATION.CONSTRAINT";

	public static final String startTimeDelayKeyword = "ORANG.STARTTIME.DELAY";

	public static final int DEFAULT_START_TIME_DELAY = 0;

	private double moonDistanceTolerance;

	private double airmassTolerance;

	private double fliTolerance;

	private double sunConstraint;

	private double moonConstraint;

	private double zenithConstraint;

	private boolean calcAirmass;

	private boolean calcFli;

	private boolean calcMoonDist;

	private boolean calcMoon;

	private boolean calcSun;

	private boolean calcTimeInterval;

	private boolean calcSiderealTimeInterval;

	private boolean calcZenithInvisibility;

	private boolean calcExecTime;

	private Date startTime;

	private Date endTime;

	/**
	 * Step size in minutes. It must be positive, because getNumberOfSteps divides by it.
	 */
	private int interval = 10;

	/**
	 * Minutes added to the start time. There is no setter, so only the constructor's config read
	 * changes it.
	 */
	private int startTimeDelay = DEFAULT_START_TIME_DELAY;

	private boolean executableCheck;

	/**
	 * Config is read once at construction. Later changes to AppConfig do not reach this instance.
	 */
	public VisicalcOptions()
	{
		initZenithConfig();
		initStartTimeDelayConfig();
	}

	/**
	 * The options of a visibility plot: its period, step, sun limit and which constraints are
	 * computed (the per-OB limits the plot reads from each OB, so no tolerance is set).
	 */
	public VisicalcOptions(VisiPlotOptions settings)
	{
		this();
		setStartTime(settings.getISODate(VisiPlotOptions.startTimeKey));
		setEndTime(settings.getISODate(VisiPlotOptions.endTimeKey));
		setInterval(settings.getIntValue(VisiPlotOptions.dataQueryIntKey));
		setCalcAirmass(settings.isEnabled(VisiPlotOptions.airMassConEnabledKey));
		setCalcMoonDist(settings.isEnabled(VisiPlotOptions.moonDistConEnabledKey));
		setCalcFli(settings.isEnabled(VisiPlotOptions.fliConEnabledKey));
		setCalcMoon(calcMoonDist() || calcFli());
		setCalcSun(settings.isEnabled(VisiPlotOptions.sunConEnabledKey));
		if (calcSun())
		{
			setSunConstraint(settings.getDoubleValue(VisiPlotOptions.sunConKey));
		}
		setCalcTimeInterval(settings.isEnabled(VisiPlotOptions.obtimeIntervalConKey));
		setCalcSiderealTimeInterval(settings.isEnabled(VisiPlotOptions.obSiderealTimeIntervalConKey));
		setCalcZenithInvisibility(settings.isEnabled(VisiPlotOptions.zenithConKey));
		setCalcExecTime(settings.isEnabled(VisiPlotOptions.obexecConKey));
	}

	/**
	 * Get zenith exclusion constraint from persistent properties.
	 */
	private void initZenithConfig()
	{

		// Get a pointer to the AppConfig object which will provide access to the
		// configuration properties.

		if (AppConfig.getAppConfig() != null)
		{
			// If AppConfig is absent, zenithConstraint stays 0.0. If the key's value is not
			// numeric, the Double constructor throws NumberFormatException out of the constructor.
			zenithConstraint =
				new Double(
					AppConfig.getAppConfig().getValue(
						telescopeConstraintKeyword)).doubleValue();
		}

	}

	/**
	 * Get the time delay applied to the start of observation in minutes.
	 */
	private void initStartTimeDelayConfig()
	{

		// Get a pointer to the AppConfig object which will provide access to the
		// configuration properties.

		if (AppConfig.getAppConfig() != null)
		{
			// Falls back to DEFAULT_START_TIME_DELAY (0 minutes) when the key is missing.
			startTimeDelay =
				AppConfig.getAppConfig().getInteger(
					startTimeDelayKeyword,
					DEFAULT_START_TIME_DELAY);
		}

	}

	/**
	 * @return double
	 */
	public double getAirmassTolerance()
	{
		return airmassTolerance;
	}

	/**
	 * Sets the airmassTolerance.
	 *
	 * @param airmassTolerance
	 *            The airmassTolerance to set
	 */
	public void setAirmassTolerance(double airmassTolerance)
	{
		this.airmassTolerance = airmassTolerance;
	}

	/**
	 * Returns the calcFli.
	 *
	 * @return boolean
	 */
	public boolean calcFli()
	{
		return calcFli;
	}

	/**
	 * Sets the calcFli.
	 *
	 * @param calcFli
	 *            The calcFli to set
	 */
	public void setCalcFli(boolean calcFli)
	{
		this.calcFli = calcFli;
	}

	/**
	 * Returns the calcMoon.
	 *
	 * @return boolean
	 */
	public boolean calcMoon()
	{
		return calcMoon;
	}

	/**
	 * Sets the calcMoon.
	 *
	 * @param calcMoon
	 *            The calcMoon to set
	 */
	public void setCalcMoon(boolean calcMoon)
	{
		this.calcMoon = calcMoon;
	}

	/**
	 * Returns the calcMoonDist.
	 *
	 * @return boolean
	 */
	public boolean calcMoonDist()
	{
		return calcMoonDist;
	}

	/**
	 * Sets the calcMoonDist.
	 *
	 * @param calcMoonDist
	 *            The calcMoonDist to set
	 */
	public void setCalcMoonDist(boolean calcMoonDist)
	{
		this.calcMoonDist = calcMoonDist;
	}

	/**
	 * Returns the calcSiderealTimeInterval.
	 *
	 * @return boolean
	 */
	public boolean calcSiderealTimeInterval()
	{
		return calcSiderealTimeInterval;
	}

	/**
	 * Sets the calcSiderealTimeInterval.
	 *
	 * @param calcSideralTimeInterval
	 *            The calcSiderealTimeInterval to set
	 */
	public void setCalcSiderealTimeInterval(boolean calcSideralTimeInterval)
	{
		this.calcSiderealTimeInterval = calcSideralTimeInterval;
	}

	/**
	 * Returns the calcSun.
	 *
	 * @return boolean
	 */
	public boolean calcSun()
	{
		return calcSun;
	}

	/**
	 * Sets the calcSun.
	 *
	 * @param calcSun
	 *            The calcSun to set
	 */
	public void setCalcSun(boolean calcSun)
	{
		this.calcSun = calcSun;
	}

	/**
	 * Returns the calcTimeInterval.
	 *
	 * @return boolean
	 */
	public boolean calcTimeInterval()
	{
		return calcTimeInterval;
	}

	/**
	 * Sets the calcTimeInterval.
	 *
	 * @param calcTimeInterval
	 *            The calcTimeInterval to set
	 */
	public void setCalcTimeInterval(boolean calcTimeInterval)
	{
		this.calcTimeInterval = calcTimeInterval;
	}

	/**
	 * @return double
	 */
	public double getFliTolerance()
	{
		return fliTolerance;
	}

	/**
	 * Sets the fliTolerance.
	 *
	 * @param fliTolerance
	 *            The fliTolerance to set
	 */
	public void setFliTolerance(double fliTolerance)
	{
		this.fliTolerance = fliTolerance;
	}

	/**
	 * @return double
	 */
	public double getMoonConstraint()
	{
		return moonConstraint;
	}

	/**
	 * Sets the moonConstraint.
	 *
	 * @param moonConstraint
	 *            The moonConstraint to set
	 */
	public void setMoonConstraint(double moonConstraint)
	{
		this.moonConstraint = moonConstraint;
	}

	/**
	 * @return double
	 */
	public double getMoonDistanceTolerance()
	{
		return moonDistanceTolerance;
	}

	/**
	 * Sets the moonDistanceTolerance.
	 *
	 * @param moonDistanceTolerance
	 *            The moonDistanceTolerance to set
	 */
	public void setMoonDistanceTolerance(double moonDistanceTolerance)
	{
		this.moonDistanceTolerance = moonDistanceTolerance;
	}

	/**
	 * @return double
	 */

	public double getSunConstraint()
	{
		return sunConstraint;
	}

	/**
	 * Sets the sunConstraint.
	 *
	 * @param sunConstraint
	 *            The sunConstraint to set
	 */
	public void setSunConstraint(double sunConstraint)
	{
		this.sunConstraint = sunConstraint;
	}

	/**
	 * Returns the calcZenithInvisibility.
	 *
	 * @return boolean
	 */
	public boolean calcZenithInvisibility()
	{
		return calcZenithInvisibility;
	}

	/**
	 * Sets the calcZenithInvisibility.
	 *
	 * @param calcZenithInvisibility
	 *            The calcZenithInvisibility to set
	 */
	public void setCalcZenithInvisibility(boolean calcZenithInvisibility)
	{
		this.calcZenithInvisibility = calcZenithInvisibility;
	}

	/**
	 * Returns the zenithConstraint.
	 *
	 * @return double
	 */
	public double getZenithConstraint()
	{
		return zenithConstraint;
	}

	/**
	 * Sets the zenithConstraint.
	 *
	 * @param zenithConstraint
	 *            The zenithConstraint to set
	 */
	public void setZenithConstraint(double zenithConstraint)
	{
		this.zenithConstraint = zenithConstraint;
	}

	/**
	 * Returns -18.0 when the value is marked read-from-OB or does not parse as a number.
	 */
	private double getSunConstraint(VisiPlotOptions vpo, String value)
	{

		double sunConstraint;

		boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
		if (readFromOB)
		{
			sunConstraint = -18.0;
		}
		else
		{
			try
			{
				sunConstraint = Double.valueOf(value).doubleValue();
			}
			catch (NumberFormatException nfe)
			{
				sunConstraint = -18.0;
			}
		}
		return sunConstraint;
	}

	/**
	 * Returns 0.0 when the value is marked read-from-OB or does not parse as a number.
	 */
	private double getMoonConstraint(VisiPlotOptions vpo, String value)
	{

		double moonConstraint;

		boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
		if (readFromOB)
		{
			moonConstraint =0;
		}
		else
		{
			try
			{
				moonConstraint = Double.valueOf(value).doubleValue();
			}
			catch (NumberFormatException nfe)
			{
				moonConstraint = 0.0;
			}
		}
		return moonConstraint;
	}

	/**
	 * Returns the endTime.
	 *
	 * @return Date
	 */
	public Date getEndTime()
	{
		return endTime;
	}

	/**
	 * Sets the endTime.
	 *
	 * @param endTime
	 *            The endTime to set
	 */
	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	/**
	 * Returns the startTime.
	 *
	 * @return Date
	 */
	public Date getStartTime()
	{
		return startTime;
	}

	/**
	 * Sets the startTime.
	 *
	 * @param startTime
	 *            The startTime to set
	 */
	public void setStartTime(Date startTime)
	{
		// The stored Date is the caller's own object, so changes the caller makes to it later show
		// up here.
		this.startTime = startTime;
	}

	/**
	 * Returns the interval.
	 *
	 * @return int
	 */
	public int getInterval()
	{
		return interval;
	}

	/**
	 * Sets the interval.
	 *
	 * @param interval
	 *            The interval to set
	 */
	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	/**
	 * Returns the calcAirmass.
	 *
	 * @return boolean
	 */
	public boolean calcAirmass()
	{
		return calcAirmass;
	}

	/**
	 * Sets the calcAirmass.
	 *
	 * @param calcAirmass
	 *            The calcAirmass to set
	 */
	public void setCalcAirmass(boolean calcAirmass)
	{
		this.calcAirmass = calcAirmass;
	}

	/**
	 * Returns the calcExecTime.
	 * 
	 * @return boolean
	 */
	public boolean calcExecTime()
	{
		return calcExecTime;
	}

	/**
	 * Sets the calcExecTime.
	 * 
	 * @param calcExecTime
	 *            The calcExecTime to set
	 */
	public void setCalcExecTime(boolean calcExecTime)
	{
		this.calcExecTime = calcExecTime;
	}

	/**
	 * Returns the startTimeDelay.
	 *
	 * @return int
	 */
	public int getStartTimeDelay()
	{
		return startTimeDelay;
	}

	/**
	 * Returns whether executable-check results must be displayed
	 * 
	 * @return boolean
	 */
	public boolean getExecutableCheck()
	{
		return executableCheck;
	}

	/**
	 * Sets whether executable-check results must be displayed
	 * 
	 * @param executableCheck
	 *            whether executable-check results must be displayed
	 */
	public void setExecutableCheck(boolean executableCheck)
	{
		this.executableCheck = executableCheck;
	}

}
