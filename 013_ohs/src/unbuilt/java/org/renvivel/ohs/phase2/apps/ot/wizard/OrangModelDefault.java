package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.Seeing;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.dfs.StrehlRatio;
import org.renvivel.ohs.dfs.WeatherConstraint;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

/** Implements generic Data access for the Orang Model  */

public class OrangModelDefault implements OrangModel {
	// Observing block selection parameters
	private int obSelectionType;
	private String obSelectionTelescope = "";
	private String obSelectionQueue = "";
	/**
	 * Starts as an empty array, so getSelectedQueues() returns a usable array until a caller sets
	 * something else.
	 */
	private String[] selectedQueues = new String[]{} ;

	// Observing conditions selection parameters
	private Seeing seeingValue = new Seeing("0.2");

	/**
	 * Stays null until setSkyTransp is called. The same holds for strehlRatio and the other object
	 * fields below that have no initializer.
	 */
	private SkyTransparency skyTransp;

	private StrehlRatio strehlRatio;

	// Constraints parameters
	private boolean fliConstrain = false;

	private boolean moonDistanceConstrain = false;

	private boolean sunAngleConstrain = false;

	private boolean moonAngleConstrain = false;

	private int fliRelaxPercentage = 0;

	private int moonRelaxPercentage = 0;

	private int airmassValuePercentage = 0;

	/**
	 * The sun and moon angle limits both default to -18 degrees, the same value as
	 * OrangWidgetsData.SUN_DAWN_DEFAULT.
	 */
	private int sunAngleDegree = -18;

	private int moonAngleDegree = -18;

	private String rankingAlgorithm;
        /**
         * These default to false. They only feed the time interval flags of getVisiCalcOptions().
         */
        private boolean timeConstrain;
        private boolean sidTimeConstrain;
private String user;

/**
 * The dates are null until set, and interval is 0. So the ISO date getters format whatever is
 * stored, including null.
 */
private java.util.Date startDate;
private java.util.Date endDate;
private int interval;
private double latitude_;
private double longitude_;
private String timelineAlgorithm = null;
private WeatherConstraint weatherConstraint;
private String[] currentQueueTel;
private String[] currentQueueInst;
private boolean zenithConstrain;

	/** Get selected queue */
	public String getObSelectionQueue() {
		return obSelectionQueue;
	}

	/** Set selected queue */
	public void setObSelectionQueue(String obSelectionQueue) {
		this.obSelectionQueue = obSelectionQueue;
	}

	/** Get selected telescope */
	public String getObSelectionTelescope() {
		return obSelectionTelescope;
	}

	/** Set selected telescope */
	public void setObSelectionTelescope(String obSelectionTelescope) {
		this.obSelectionTelescope = obSelectionTelescope;
	}

	/** Get selection type */
	public int getObSelectionType() {
		return obSelectionType;
	}

	/** Set selection type */
	public void setObSelectionType(int obSelectionType) {
		this.obSelectionType = obSelectionType;
	}

	/** Get seeing value */
	public Seeing getSeeingValue() {
		return seeingValue;
	}

	/** Set seeing value */
	public void setSeeingValue(Seeing seeingValue) {
		this.seeingValue = seeingValue;
	}

	/** Get sky transparency */
	public SkyTransparency getSkyTransp() {
		return skyTransp;
	}

	/**  Set sky transparency */
	public void setSkyTransp(SkyTransparency skyTransp) {
		this.skyTransp = skyTransp;
	}

	/**  Get  strehlRatio */
	public StrehlRatio getStrehlRatio() {
		return strehlRatio;
	}

	/** Set Strehl ratio */
	public void setStrehlRatio(StrehlRatio strehlRatio) {
		this.strehlRatio = strehlRatio;
	}

	// Constraints methods
	/** Get airmass value as a percentage */
	public int getAirmassValuePercentage() {
		return airmassValuePercentage;
	}

	/** Set airmass value as a percentage */
	public void setAirmassValuePercentage(int airmassValuePercentage) {
		this.airmassValuePercentage = airmassValuePercentage;
	}

	/**  test if fli constraint is active */
	public boolean isFliConstrain() {
		return fliConstrain;
	}

	/** Set fli constraint */
	public void setFliConstrain(boolean fliConstrain) {
		this.fliConstrain = fliConstrain;
	}

	/** Get fli relax percentage */
	public int getFliRelaxPercentage() {
		return fliRelaxPercentage;
	}

	/** Set fli relax percentage */
	public void setFliRelaxPercentage(int fliRelaxPercentage) {
		this.fliRelaxPercentage = fliRelaxPercentage;
	}

	/** test if lunar angle constraint is active */
	public boolean isMoonAngleConstrain() {
		return moonAngleConstrain;
	}

	/** Set the lunar angle constraint */
	public void setMoonAngleConstrain(boolean moonAngleConstrain) {
		this.moonAngleConstrain = moonAngleConstrain;
	}

	/** get the lunar angle constraint in degrees */
	public int getMoonAngleDegree() {
		return moonAngleDegree;
	}

	/** Set the lunar angle in degrees */
	public void setMoonAngleDegree(int moonAngleDegree) {
		this.moonAngleDegree = moonAngleDegree;
	}

	/** test if lunar distance constraint is active */
	public boolean isMoonDistanceConstrain() {
		return moonDistanceConstrain;
	}

	/** Set Moon distance constraint */
	public void setMoonDistanceConstrain(boolean moonDistanceConstrain) {
		this.moonDistanceConstrain = moonDistanceConstrain;
	}

	/** get the lunar percentage */
	public int getMoonRelaxPercentage() {
		return moonRelaxPercentage;
	}

	/** Set the lunar percentage */
	public void setMoonRelaxPercentage(int moonRelaxPercentage) {
		this.moonRelaxPercentage = moonRelaxPercentage;
	}

	/** Is sun angle constrained */
	public boolean isSunAngleConstrain() {
		return sunAngleConstrain;
	}

	/**  Set the sun angle constraint */
	public void setSunAngleConstrain(boolean sunAngleConstrain) {
		this.sunAngleConstrain = sunAngleConstrain;
	}

	/** Get the sun angle in degree */
	public int getSunAngleDegree() {
		return sunAngleDegree;
	}

	/** Set the Sun angle constrained degree */
	public void setSunAngleDegree(int sunAngleDegree) {
		this.sunAngleDegree = sunAngleDegree;
	}

	/** Set the selected ranking algorithm */
	public void setRankingAlgorithm(String rankingAlgorithm) {
		this.rankingAlgorithm = rankingAlgorithm;

	}

	/**  Return selected ranking algorithm */
	public String getRankingAlgorithm() {
		return rankingAlgorithm;
	}

	/** Return the VisiCalc options */
	public VisicalcOptions getVisiCalcOptions() {
		// Each call builds a new options object from the current field values. Later changes to
		// this model do not reach options that were already returned.
		VisicalcOptions options = new VisicalcOptions();
		options.setCalcFli(isFliConstrain());
		options.setCalcMoonDist(isMoonDistanceConstrain());
		options.setCalcSun(isSunAngleConstrain());
		options.setCalcMoon(isMoonAngleConstrain());
                // The time and sidereal time flags are copied like the other constraint flags, so
                // the calculation sees every switch set in the wizard.
                options.setCalcTimeInterval(isTimeIntervalConstrain());
                options.setCalcSiderealTimeInterval(isSidTimeIntervalConstrain());

		// Each percentage and degree value is passed on even when its matching flag is false.
		options.setFliTolerance(getFliRelaxPercentage());
		options.setMoonDistanceTolerance(getMoonRelaxPercentage());
		options.setAirmassTolerance(getAirmassValuePercentage());
		options.setSunConstraint(getSunAngleDegree());
		options.setMoonConstraint(getMoonAngleDegree());

		return options;
	}

        public boolean isTimeIntervalConstrain() {
            return timeConstrain;
        }

        public boolean isSidTimeIntervalConstrain() {
            return sidTimeConstrain;
        }

        public void setTimeIntervalConstrain(boolean value){
            timeConstrain = value;
        }

        public void setSidTimeIntervalConstrain(boolean value){
            sidTimeConstrain = value;
        }

    public String getUser() {
        return user;
    }

    /**
     * Always false here, whatever user is set.
     */
    public boolean isSuperUser() {
        return false;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Retrun download period range : start date
     * @return Date
     */
    public java.util.Date getStartDate(){
        return startDate;
    }

    /**
     * retrun download period range : end date
     * @return Date
     */
    public java.util.Date getEndDate(){
        return endDate;
    }

    /**
     * Return download period range : step interval (in minutes)
     * @return int
     */
    public int getStepInterval(){
        return interval;
    }

    public void setStartDate(java.util.Date date){
        startDate = date;
    }

    /**
     * Despite its getter-style name, this overload stores the end date. That value is then read by
     * getEndDate() and getEndISODate().
     */
    public void getEndDate(java.util.Date date){
        endDate = date;
    }

    /**
     * Despite its getter-style name, this overload stores the step interval in minutes. That value
     * is then read by getStepInterval().
     */
    public void getStepInterval(int step){
        interval = step;
    }



    /**
     * Return latitude
     * @return double
     */
    public double getLatitude(){
        return latitude_;
    }

    /**
     * Return longitude
     * @return double
     */
    public double getLongitude(){
        return longitude_;
    }

    public void setLatitude(double latitude) {
        latitude_ = latitude;
    }

    public void setLongitude(double longitude) {
        longitude_ = longitude;
    }

    /**
     * Formats the stored endDate, so the result reflects the last value passed to
     * getEndDate(Date).
     */
    public String getEndISODate() {
         return Convert.dateToIsoDate(getEndDate());
    }

    public String getStartISODate() {
         return Convert.dateToIsoDate(getStartDate());
   }

    /**
     * Return selected queues (from the per queue/instrument selection)
     * @return selected queues names
     */
    public String[] getSelectedQueues() {
        return selectedQueues;
    }

    /**
     * The array reference is kept, not copied. Later changes to the caller's array show through
     * getSelectedQueues().
     */
    public void setSelectedQueues(String[] selectedQueues) {
        this.selectedQueues = selectedQueues;
    }

    /**
     * Return selected timeline algorithm
     * @return String
     */
    public String getTimelineAlgorithm() {
        return timelineAlgorithm;
    }

    public void setTimelineAlgorithm(String timelineAlgorithm) {
        this.timelineAlgorithm = timelineAlgorithm;
    }

    public void setWeatherConstraint(WeatherConstraint weatherConstraint) {
        this.weatherConstraint = weatherConstraint;
    }

    /**
     * These queue arrays are also kept by reference, and they stay null until set.
     */
    public void setQueuesTelescopes(String[] currentQueueTel) {
        this.currentQueueTel = currentQueueTel;
    }

    public void setQueuesInstruments(String[] currentQueueInst) {
        this.currentQueueInst = currentQueueInst;
    }

    /**
     * Return selected weather constraints
     * @return WeatherConstraint
     */
    public WeatherConstraint getWeatherConstraint(){
        return weatherConstraint;
    }

    /**
     * Return queues associated with selected telescopes
     * @return String[] queue names
     */
    public String[] getQueuesTelescopes(){
        return currentQueueTel;
    }

    /**
     * Return queues associated with selected instruments
     * @return String[] queue names
     */
    public String[] getQueuesInstruments(){
        return currentQueueInst;
    }

 /**
  * This flag is stored here only. getVisiCalcOptions() does not pass it on.
  */
 public void setTelescopeZenithConstraint(boolean verifyZenith) {
    zenithConstrain = verifyZenith;

 }

 public boolean isTelescopeZenithConstraint() {
   return zenithConstrain;
 }

}
