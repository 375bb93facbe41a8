package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.Date;
import java.util.TreeSet;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.Pwv;
import org.renvivel.ohs.dfs.phase2.Seeing;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.dfs.phase2.WindInfo;
import org.renvivel.ohs.visibility.VisicalcOptions;

/**
 * The <code>OrangModel</code> interface is used by the wizard GUI
 * to set, store and retrieve data values of the interface components <code>OrangPanel</code>.
 *
 * <br>Implementations of this interface should store all selected values
 *<ul>
 *<li>selected presentation of OBs ( List of OBs ) </li>
 * <li>selected telescope</li>
 * <li>selected instrument</li>
 * <li>selected weather constraint ( seeing, wind, skyTransp )</li>
 * <li>selected constraint tolerance ( Airmass, moonAngle, FLI, moonDistance, sunAngle)</li>
 * <li>selected scheduling ( Twilight, Day, time interval, time step)</li>
 * </ul>
 *
 */
public interface OrangModel {

    /**
     * Fields in an interface are implicitly public static final, so these are shared constants,
     * not state kept per implementation.
     */
    int OB_SELECTION_TELESCOPE = 0;  // OB presentation source, telescope
    int OB_SELECTION_INSTRUMENT = 1;  // OB presentation source, instrument
    int OB_SELECTION_QUEUES = 2;  // OB presentation source, OBs in queues
    int OB_SELECTION_WRONG = -1;    // Error only

    // Telescope / instrument dependent ...
    static final int DEFAULT_SUN_ELEV = -18;
    static final int DEFAULT_TWILIGHT = 0;
    static final int DEFAULT_WIND = 0;
    /**
     * Kept as text, unlike the numeric defaults beside it.
     */
    static final String DEFAULT_SEEING = "0.2";
    static final int DEFAULT_INTERVAL = 10;

    // getter / setter for gui text values and values --------------
    // (They can be used to enable/disable widgets.)

    int getObSelectionType();

    void setObSelectionType(int obSelectionType);

    String getSelectedTelescope();

    void setSelectedTelescope(String telescope);

    String getSelectedInstrument();

    void setSelectedInstrument(String instrument);

    TreeSet<QueueInfo> getSelectedQueues();

    void setSelectedQueues(TreeSet<QueueInfo> selectedQueues);

    TreeSet<QueueInfo> getQueuesTelescopes(); // OrangPanel ...

    TreeSet<QueueInfo> getQueuesInstruments(); // OrangPanel ...

    Date getStartDate();

    void setStartDate(final Date date);

    Date getEndDate();

    void setEndDate(final Date date);

    String getEndISODate();
    String getStartISODate();

    int getStepInterval();

    void setStepInterval(int interval);

    void setSeeing(Seeing value);

    /**
     * The maximum seeing is set separately from the seeing value, and each has its own getter pair
     * below.
     */
    void setMaxSeeing(Seeing value);

    Seeing getSeeing();

    Seeing getMaxSeeing();

    void setWind(int value);

    int getWind();

    void setSkyTransp(String value);

    String getSkyTransp();  // used by orang script

    void setSeeingEnabled(boolean value);

    boolean getSeeingEnabled();

    void setWindEnabled(boolean value);

    boolean getWindEnabled();

    void setSkyTranspEnabled(boolean value);

    boolean getSkyTranspEnabled();

    boolean getAtmEnabled(); // used by orang script

    // Used by orang script ------------------------------------------

    Seeing getSeeingValue();

    Seeing getMaxSeeingValue();

    WindInfo getWindValue();

    SkyTransparency getSkyTranspValue();

    WeatherConstraint getWeatherConstraint();

    int getAirmassValuePercentage();

    void setAirmassValuePercentage(int value);

    boolean isFliConstrain();

    /**
     * The spelling "Constrain" is part of the method names, so callers must match it exactly.
     */
    void setFliConstrain(boolean value);

    int getFliRelaxPercentage();

    void setFliRelaxPercentage(int value);

    boolean isMoonAngleConstrain();

    void setMoonAngleConstrain(boolean value);

    boolean isTimeIntervalConstraint();

    void setTimeIntervalConstraint(boolean value);

    boolean isMoonDistanceConstraint();

    void setMoonDistanceConstraint(boolean value);

    int getMoonRelaxPercentage();

    void setMoonRelaxPercentage(int value);

    boolean isSunAngleConstraint();

    void setSunAngleConstraint(boolean value);

    boolean isTwilightConstraint();

    void setTwilightConstraint(boolean value);

    int getSunAngleDegree();

    void setSunAngleDegree(int value);

    int getTwilightTolerance();

    void setTwilightTolerance(int value);

    double getLatitude();

    double getLongitude();

    boolean isTelescopeZenithConstraint();
    /**
     * Getter and setter for the same zenith flag; BUTTONGROUP_ZENITH in OrangGUICommon names the
     * matching widget group.
     */
    void setTelescopeZenithConstraint(boolean value);

    /**
     * Sets the ExecutionCheck attribute
     * @param value - ExecutionCheck is used for VisiCalc
     */
    void setExecutionCheck(boolean value);

    /**
     * Get the true value of ExecutionCheck
     * @return boolean ExecutionCheck
     */
    boolean isExecutionConstraint();

    /**
     * Return a VisicalcOptions object
     *
     * @return VisicalcOptions
     */
    VisicalcOptions getVisiCalcOptions();

    void setRankingAlgorithm(String algorithm);

    String getRankingAlgorithm();  // used by OrangPanel ...

    String getUser(); // used by OrangPanel ...

    boolean isSuperUser(); // used by OrangPanel ...

    /**
     * These change flags are separate per area, so a caller can redo only the part whose inputs
     * changed.
     */
    boolean obSelectionChanged(); // true if OB selection changed

    boolean weatherChanged(); // true if weather value changed

    boolean visibilityConstraintChanged(); // true if one of the constraints changed

    boolean rankAlgorithmChanged(); // true if rank algorithm changed

    // used by orang and Orang Monitor ...
    OrangWidgetsData getWidgetsData(); // All values selected in wizards ...

    boolean optionsChanged(); // true if one of the options changed

    /**
     * Three forms of the same local sidereal time. Example: 6 hours is "06:00:00" and about 1.5708
     * radians (pi/2).
     */
    double getLSTHours();

    String getLSThhmmss();

    /**
     * The public modifier changes nothing, because interface methods are always public.
     */
    public double getLSTRadians();

    double getFLI();

    void setSidTimeConstrain(boolean value);

    TreeSet<QueueInfo> getQueues();

    /**
     * Enables or disables the maximum-seeing-checkbox
     *
     * @param value boolean - True if checkbox should be enabled
     */
    void setSeeingMaxEnabled(boolean value);

    /**
     * Returns the lst tolerance in hours
     *
     * @return int - Tolerance in hours
     */
    int getSiderealValueTolerance();

    /**
     * Sets the lst tolerance in hours
     *
     * @param value int - New tolerance in hours
     */
    void setSiderealValueTolerance(int value);

    boolean isBaselineConstraint();

    void setBaselineConstraint(boolean value);

    /**
     * One array holds all baseline stations; its length is not fixed by this interface.
     */
    String[] getBaselineStations();

    void setBaselineStations(String[] values);

    // transparency and stuff
    void setAtm(ATM value);
    void setPwv(Pwv value);
    /**
     * The public modifier changes nothing, because interface methods are always public.
     */
    public boolean getPwvEnabled();
    void setPwvEnabled(boolean value);

    /**
     * The setters are named "...Check" and the getters "...Constraint". Pairs go by that pattern,
     * for example setMaskCheck with isMaskConstraint and setExecutionCheck with
     * isExecutionConstraint.
     */
    void setMaskCheck(boolean value);
    boolean isMaskConstraint();
    void setLaserCheck(boolean value);
    boolean isLaserConstraint();
    void setScheduleCheck(boolean value);
    boolean isScheduleConstraint();

}
