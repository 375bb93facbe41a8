package org.renvivel.ohs.phase2.orang;

import java.util.Date;

import org.renvivel.ohs.dfs.Seeing;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.dfs.WeatherConstraint;
import org.renvivel.ohs.dfs.WindInfo;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

/**
 * Defines a set of methods for data models behind Orang views.
 *
 */
public interface OrangModel {

    /**
     * OB selection types, as used by getObSelectionType().
     */
    public static final int OB_SELECTION_TELESCOPE = 0;
    public static final int OB_SELECTION_INSTRUMENT = 1;
    public static final int OB_SELECTION_QUEUES = 2;
    public static final int OB_SELECTION_WRONG = -1;

    /**
     * Initial constraint values, in degrees for the moon and sun elevations; the seeing default is
     * a string, like the values taken by setSeeing.
     */
    public static final int DEFAULT_MOON_ELV = 0;
    public static final int DEFAULT_SUN_ELEV = -18;
    public static final int DEFAULT_WIND = 0;
    public static final String DEFAULT_SEEING = "0.2";

    /**
     * Initial step interval, taking the same value as OrangWidgetsData.STEP_INTERVAL_DEFAULT.
     */
    public static final int DEFAULT_INTERVAL = 10;

    /**
     * Retrieves initial setting for ob selection type
     * OB_SELECTION_XXX choices defined as static variables above
     *
     * @return the type of OB selection type, as defined by the OB_SELECTION_XXX constants.
     */
    public int getObSelectionType();

    /**
     * Records initial setting for ob selection type
     * OB_SELECTION_XXX choices defined as static variables above
     *
     * @param radio the type of OB selection type, as defined by the OB_SELECTION_XXX constants.
     */
    public void setObSelectionType(int radio);


    /**
     * Retrieves the telescope initially selected:
     * choices must match items defined within getTelescopes()
     *
     * @return telescope initially selected.
     */
    public String getSelectedTelescope();

    /**
     * Records the telescope initially selected:
     * choices must match items defined within getTelescopes()
     *
     * @param selectedTelItem telescope initially selectd
     */
    public void setSelectedTelescope(String selectedTelItem);


    /**
     * Retrieves the instrument now selected:
     * choices must match items defined within getInstruments()
     *
     *
     * @return the instrument currently selected
     */
    public String getSelectedInstrument();

    /**
     * Defines the instrument now selected:
     * choices must match items defined within getInstruments()
     *
     * @param instselected the current instrument
     */
    public void setSelectedInstrument(String instselected);


    /**
     * Retrieves the currently selected set of queues.
     * Choices must match items defined within getQueues()
     *
     * @return the current queues selected.
     */
    public String[] getSelectedQueues();

    /**
     * Records the queues selected.
     * Choices must match items defined within getQueues()
     *
     * @param queuesData the current queues selected
     */
    public void setSelectedQueues(String[] queuesData);

    /**
     * Retrieves all telescopes for associated queues
     *
     * @return all telescopes for queue.
     */
    public String[] getQueuesTelescopes();

    /**
     * Retrieves all instruments for associated queues
     *
     * @return all instruments for queue.
     */
    public String[] getQueuesInstruments();

    /**
     * Retrieves the starting date of observations.
     *
     * @return the start date of observations.
     */
    public Date getStartDate();

    /**
     * Records the start of the observation period; the end date and both ISO date strings are tied
     * to this value.
     */
    public void setStartDate(Date date);

    /**
     * Retrieves the finishing date of observations.
     */
    public Date getEndDate();

    /**
     * Records the finishing date of observations.
     */
    public void setEndDate(Date date);

    /**
     * Retrieves the finishing date of observations in ISO format:
     *
     * @return the end date of observations.
     */
    public String getEndISODate();


    /**
     * Retrieves the starting date of observations in ISO format:
     *
     * @return the start date of observations.
     */
    public String getStartISODate();


    /**
     * Retrieves the selected time interval for performing ranking/timeline.
     *
     * @return the requested interval.
     */
    public int getStepInterval();

    /**
     * Defines the time interval for performing ranking/timeline.
     *
     * @param s the interval chosen.
     */
    public void setStepInterval(int s);

    /**
     * Defines the seeing desired:
     *
     * @param s ikat type system alphanumeric string
     */
    public void setSeeing(String s);


    /**
     * Defines the maximum seeing requested:
     *
     * @param s ikat type system alphanumeric string
     */
    public void setMaxSeeing(String s);


    /**
     * Retrieves the ikat type system definition of the minimum seeing
     * requested for an OB: set by the user previously
     *
     * @return a string enum value matching enum seeing in the database.
     */
    public String getSeeing();


    /**
     * Retrieves the ikat type system definition of the maximum seeing
     * requested for an OB: set by the user previously
     *
     * @return a string enum value matching enum seeing in the database.
     */
    public String getMaxSeeing();

    /**
     * Defines the wind:
     *
     * @param s ikat type value for the wind requested
     */
    public void setWind(int s);


    /**
     * Retrieves the optimal wind
     *
     * @return the wind value.
     */
    public int getWind();


    /**
     * Defines sky transparency
     *
     * @param s the new transparency condition under which the OBs are to be observed.
     */
    public void setSkyTransp(String s);

    /**
     * Retrieves the optimal sky transparency
     *
     * @return the sky transparency value.
     */
    public String getSkyTransp();


    /**
     * Defines whether the seeing criteria is to be used (enabled) or not:
     *
     * @param g true to enable, false to default
     */
    public void setSeeingEnabled(boolean g);

    /**
     * Indicates whether the seeing criteria is to be used (enabled) or not:
     *
     * @return true if enabled (used), false if not (default)
     */
    public boolean getSeeingEnabled();

    /**
     * Defines whether the wind criteria is to be used (enabled) or not:
     *
     * @param g true to enable, false to default
     */
    public void setWindEnabled(boolean g);


    /**
     * Indicates whether the wind criteria is to be used (enabled) or not:
     *
     * @return true if enabled (used), false if not (default)
     */
    public boolean getWindEnabled();


    /**
     * Defines whether the sky trans criteria is to be used (enabled) or not:
     *
     * @param g true to enable, false to default
     */
    public void setSkyTranspEnabled(boolean g);


    /**
     * Indicates whether the sky trans criteria is to be used (enabled) or not:
     *
     * @return true if enabled (used), false if not (default)
     */
    public boolean getSkyTranspEnabled();


    /**
     * Retrieves the seeing constraints defined by the seeing model.
     * @return the constraint, always in expected order: worse and best.
     */
    public Seeing getSeeingValue();


    /**
     * The method returns the maximum value of the seeing observation constraints range.
     * @return the maximum value in arcsec.
     */
    public Seeing getMaxSeeingValue();


    /**
     * The method returns the value of the wind observation constraint.
     * @return the value in km/h.
     */
    public WindInfo getWindValue();


    /**
     * The method returns the option for the sky transparency constraint.
     * @return the sky transparency value.
     */
    public SkyTransparency getSkyTranspValue();


	/**
	 * Returns the weather constraint
	 * @return the weather constraint
	 */
	public WeatherConstraint getWeatherConstraint();
	
    /**
     * Retrieves the airmass value as a percentage of the decl range:
     *
     * @return the percentage relaxation.
     */
    public int getAirmassValuePercentage();


	/**
	 * Sets the airmass value as a percentage
	 * @param i the percentage relaxation (0-100)
	 */
	public void setAirmassValuePercentage(int i);


	/**
	 * Determines if the Fli should be considered in visibility
	 * @return true if it should be, false otherwise
	 */
	public boolean isFliConstrain();


	/**
	 * Determines if the Fli should be considered in visibility
	 * @param value true if it should be, false otherwise
	 */
	public void setFliConstrain(boolean value);


    /**
     * Retrieves the Fli value as a percentage of the total fli range:
     *
     * @return the percentage relaxation.
     */
    public int getFliRelaxPercentage();


	/**
	 * Sets the Fli value as a percentage
	 * @param i the percentage relaxation (0-100)
	 */
	public void setFliRelaxPercentage(int i);


	/**
	 * Determines if the moon angle should be used as a constraint
	 * @return true if it should be constrained, false otherwise
	 */
	public boolean isMoonAngleConstrain();


	/**
	 * Sets whether the moon angle should be used as a constraint
	 * @param isConstraining true if it should be, false otherwise
	 */
	public void setMoonAngleConstrain(boolean isConstraining);


	/**
	 * Determines if the time intervals should be used as a constraint
	 * @return true if it should be constrained, false otherwise
	 */
	public boolean isTimeIntervalConstrain();


	/**
	 * Defines whether the time intervals should be used as a constraint
	 * @param timeCheck true in the case it should be, false otherwise
	 */
	public void setTimeIntervalConstrain(boolean timeCheck);


	/**
	 * Determines if the sideral time intervals should be used as a constraint
	 * @return true if it should be constrained, false otherwise
	 */
	public boolean isSidTimeIntervalConstrain() ;


	/**
	 * Defines whether the sideral time intervals should be used as a constraint
	 * @param sidCheck true in the case it should be, false otherwise
	 */
	public void setSidTimeIntervalConstrain(boolean sidCheck);


    /**
     * Retrieves the moon angle in degrees:
     *
     * @return the moon angle in degrees.
     */
    public int getMoonAngleDegree();


	/**
	 * Defines the moon angle
	 * @param i the angle (in degrees)
	 */
	public void setMoonAngleDegree(int i);


	/**
	 * Determines if the moon distance to the earth should be used in visibility
	 * @return true if it should, false otherwise
	 */
	public boolean isMoonDistanceConstrain();


	/**
	 * Defines whether the moon distance to the earth should be used in visibility
	 * @param value true if it should, false otherwise
	 */
	public void setMoonDistanceConstrain(boolean value);


    /**
     * Retrieves the moon value as a percentage of the decl range:
     *
     * @return the percentage relaxation.
     */
    public int getMoonRelaxPercentage();

	/**
	 * Defines the moon value as a percentage of the decl range:
	 * @param i the percentage
	 */
	public void setMoonRelaxPercentage(int i);


	/**
	 * Determines if the sun angle should be used as a constraint
	 * @return true if it should, false otherwise
	 */
		public boolean isSunAngleConstrain();


	/**
	 * Defines if the sun should be used as a constraint
	 * @param value true if it should, false otherwise
	 */
	public void setSunAngleConstrain(boolean value);

    /**
     * Retrieves the sun altitude angle in degrees:
     *
     * @return the sun angle in degrees.
     */
    public int getSunAngleDegree();


	/**
	 * Defines the sun angle
	 * @param i the new angle in degrees
	 */
	public void setSunAngleDegree(int i);
	

	/**
	 * Retrieves the telescope latitude.
	 * @return the latitude
	 */
	public double getLatitude();
	

	/**
	 * Retrieves the telescope longitude.
	 * @return the longitude
	 */
	public double getLongitude();
	
    /**
     * Retrieves whether telescope limit in horizon is constrained:
     *
     * @return true if true it is constrained, otherwise false
     */
	public boolean isTelescopeZenithConstraint();
	
    /**
     * Defines whether telescope limit in horizon should be constrained:
     *
     * @param value true if true it is constrained, otherwise false
     */
	public void setTelescopeZenithConstraint(boolean value);


	/**
	 * Defines whether the execution concurrency checking is to be performed
	 * @param isexecutionconstraint true if its to be used, false otherwise
	 */
	public void setExecutionCheck(boolean isexecutionconstraint);


	/**
	 * Determines whether the concurrency checking is to be used
	 * @return true if its to be, false otherwise.
	 */
	public boolean isExecutionConstraint();


	/**
	 * Retrieves information if exists for obs to be supported
	 * in Timeline tool. (i.e. operational simulator).
	 * @return the visibility calculation options.
	 */
	public VisicalcOptions getVisiCalcOptions();


	/**
	 * Defines the ranking algotithm in effect
	 * @param algorithm a string defining the algorithm
	 */
	public void setRankingAlgorithm(String algorithm);


	/**
	 * Retrieves the ranking algotithm in effect
	 * @return a string defining the algorithm
	 */
	public String getRankingAlgorithm();

	/**
	 * Retrieves the timeline algotithm in effect
	 * @return a string defining the algorithm
	 */
	public String getTimelineAlgorithm();

	/**
	 * Defines the timeline algotithm in effect
	 * @param algorithm a string defining the algorithm
	 */
	public void setTimelineAlgorithm(String algorithm);

	/**
	 * Retrieves the current user
	 * @return the user
	 */
	public String getUser();

	/**
	 * Determines if the current user is a super user or not
	 * @return true if the user is a super user, false otherwise
	 */
	public boolean isSuperUser();
	

	/**
	 * Indicates that the OB selection data has changed since last check.
	 * @return true if it has changed, false otherwise
	 */
	public boolean obSelectionChanged();
	

	/**
	 * Indicates that weather data has changed 
	 * @return true if it has, false otherwise
	 */
	public boolean weatherChanged();

	/**
	 * Determines if any of the visibility constraints have changed since last check.
	 * @return true if it has changed, false otherwise
	 */
	public boolean visibilityConstraintChanged();
	

	/**
	 * Indicates that the ranking algorithm selected has changed from last check
	 * @return true if it has changed, false otherwise
	 */
	public boolean rankAlgorithmChanged();

	/**
	 *  Indicates that the timeline algorithm selected has changed from last check
	 * @return true if it has changed, false otherwise
	 */
	public boolean timelineAlgorithmChanged();
	

	/**
	 * Retrieves the widget data used by widgets
	 * @return widdget data
	 */
	public OrangWidgetsData getWidgetsData();

	/**
	 * Checks whether the given parameters have changed or not
	 * @return true if they have, false otherwise
	 */
	public boolean optionsChanged();
	
    /**
     * Returns Local Sidereal Time.
     * @return LST
     */
    public double getLST() ;


	/**
	 * Retrieves the FLI value
	 * @return the FLI
	 */
	public double getFLI();


	/**
	 * Defines whether sidereal times should be a constraint
	 * @param b true if it should, false otherwise
	 */
	public void setSidTimeConstrain(boolean b);

	/**
	* Defines the duration of the simulation to be applied (e.g. in hours)
	* @param newDuration the duration selected
	*/
	public void setDuration(String newDuration) ;
	

}
