/*
 * Holds the settings a user picks for observation selection, weather limits, visibility
 * constraints, dates, site position and ranking or timeline algorithms, and records whether each
 * tracked setting was changed by its last set call. Value setters compare the new value with the
 * stored one, write the result into a matching boolean flag, then store the value. Group queries
 * such as obSelectionChanged, weatherChanged and visibilityConstraintChanged OR those flags
 * together, optionsChanged ORs the groups, and setModelChanged overwrites every flag at once. Read
 * methods build Seeing, SkyTransparency, WindInfo, WeatherConstraint and VisicalcOptions objects
 * from the stored fields, or compute sidereal time and an FLI value for the start date and site.
 */
package org.renvivel.ohs.phase2.orang;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.Seeing;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.dfs.WeatherConstraint;
import org.renvivel.ohs.dfs.WindInfo;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.visibility.JulianDate;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

/**
 * Each tracked setting has a value field and a matching Changed flag. A value setter overwrites
 * the flag rather than OR-ing into it, so the flag reflects only the latest call. For example,
 * setting fliRelaxPercentage from 0 to 5 raises the flag and setting 5 again clears it. Going 0 to
 * 5 to 0 leaves it raised, because the last call compared 0 with 5.
 */
public class OrangModelDefault implements OrangModel {
    /**
     * Starts at -1 from setDefaults. setObSelectionType compares it with plain !=.
     */
    private int obSelectionType;
    private String selectedTelescope;
    private String selectedInstrument;
    /**
     * Compared ignoring order by arrayChanged in setSelectedQueues. The setter stores the caller's
     * array reference, not a copy.
     */
    private String[] selectedQueues;
    private boolean obSelectionTypeChanged;
    private boolean selectedQueuesChanged;
    private boolean selectedInstrumentChanged;
    private boolean selectedTelescopeChanged;

    /**
     * currentQueueTel and currentQueueInst are written only by
     * setQueuesTelescopes/setQueuesInstruments and read only by
     * getCurrentQueueTel/getCurrentQueueInst. getQueuesTelescopes and getQueuesInstruments ask
     * data instead.
     */
    private String[] currentQueueTel;
    private String[] currentQueueInst;

    private boolean seeingEnabled;
    private boolean windEnabled;
    private boolean skyTranspEnabled;
    private int wind;
    /**
     * Kept as the raw string given to setSkyTransp. getSkyTranspValue wraps it and falls back to
     * "1PHO" when it is null or empty.
     */
    private String skyTranspValue;
    /**
     * seeing and maxSeeing stay strings here and become Seeing objects only in getSeeingValue and
     * getMaxSeeingValue.
     */
    private String seeing;
    private String maxSeeing;
    private boolean seeingEnabledChanged;
    private boolean windEnabledChanged;
    private boolean skyTranspEnabledChanged;

    private boolean seeingMinValueChanged;
    private boolean seeingMaxValueChanged;
    private boolean windValueChanged;
    private boolean skyTranspChanged;

    private boolean fliConstrain;
    private boolean moonDistanceConstrain;
    private boolean sunAngleConstrain;
    private boolean moonAngleConstrain;
    private boolean timeConstrain;
    private boolean sidTimeConstrain;
    private boolean zenithConstrain;
    private boolean executionConstrain;


    private boolean fliConstrainChanged;
    private boolean moonDistanceConstrainChanged;
    private boolean sunAngleConstrainChanged;
    private boolean moonAngleConstrainChanged;
    private boolean timeConstrainChanged;
    private boolean sidTimeConstrainChanged;
    private boolean zenithConstrainChanged;
    private boolean executionCheckConstrainChanged;


    /**
     * These ints go unchanged into the VisicalcOptions tolerance and constraint setters in
     * getVisiCalcOptions.
     */
    private int fliRelaxPercentage;
    private int moonRelaxPercentage;
    private int airmassValuePercentage;
    private int sunAngleDegree;
    private int moonAngleDegree;

    private boolean fliRelaxPercentageChanged;
    private boolean moonRelaxPercentageChanged;
    private boolean airmassValuePercentageChanged;
    private boolean sunAngleDegreeChanged;
    private boolean moonAngleDegreeChanged;


    /**
     * Filled from the configured account id during construction. setUser replaces it without
     * touching any flag, so a user change never shows in optionsChanged.
     */
    private String user;
    private Date startDate;
    private Date endDate; // end of observation

    private boolean startDateChanged;
    private boolean endDateChanged;


    private int interval; // step interval
    private boolean intervalChanged;

    private String duration;
    private boolean durationChanged;

    /**
     * Read from AppConfig once during construction. setLatitude and setLongitude change them
     * without a flag, yet getLST and getFLI read them on every call.
     */
    private double latitude_;
    private double longitude_;

    private String rankingAlgorithm;
    private boolean rankingAlgorithmChanged;
    private String timelineAlgorithm;
    private boolean timelineAlgorithmChanged;
    /**
     * Supplies the queue lists returned by getQueuesTelescopes and getQueuesInstruments. It is
     * stored as given and handed back by getWidgetsData.
     */
    private OrangWidgetsData data;


    /**
     * Defaults are applied first, then setModelChanged(false) clears every flag, so a fresh model
     * reports optionsChanged() as false.
     */
    public OrangModelDefault(OrangWidgetsData data) {
        this.data = data;
        setDefaults();
        setModelChanged(false);
    }

    /*
     * this method sets the default values.
     */
    private void setDefaults() {
        // The string defaults are "" rather than null because the setters call equals on the
        // stored value; a null stored here would throw NullPointerException on the first set call.
        obSelectionType = -1;
        selectedTelescope = "";
        selectedInstrument = "";
        selectedQueues = new String[0];
        currentQueueTel = new String[0];
        currentQueueInst = new String[0];

        seeingEnabled = true;
        windEnabled = true;
        skyTranspEnabled = true;
        // String.valueOf(0.2f) yields "0.2" and String.valueOf(2.0f) yields "2.0". These match the
        // fallbacks used in getSeeingValue and getMaxSeeingValue.
        seeing = String.valueOf(0.2f);
        maxSeeing = String.valueOf(2.0f);

        wind = 0;
        skyTranspValue = "1PHO";
        fliConstrain = true;
        moonDistanceConstrain = true;
        sunAngleConstrain = true;
        moonAngleConstrain = true;
        timeConstrain = false;
        sidTimeConstrain = false;
        zenithConstrain  = true;
        executionConstrain = true;

        fliRelaxPercentage = 0;
        moonRelaxPercentage = 0;
        airmassValuePercentage = 0;
        sunAngleDegree = -18;
        moonAngleDegree = 0;
        interval = 10;

        duration = "4";
        rankingAlgorithm = "";
        timelineAlgorithm = "";
        // configure start date to be current date
        startDate = new Date();

        // end date of observation defaults to current date too
        endDate = new Date();

        // Config is read only here, so the user string is fixed at construction unless setUser is
        // called.
        Config cfg = Config.getCfg();
        user = String.valueOf(cfg.getAccountId());

        latitude_ = AppConfig.getAppConfig().getLatitude();
        longitude_ = AppConfig.getAppConfig().getLongitude();

    }


    public String getSelectedTelescope() {
        return selectedTelescope;
    }

    public void setSelectedTelescope(String obSelectionTelescope) {
        // The comparison runs before the assignment so it sees the old value. A null argument
        // compares unequal to the stored string and raises the flag.
        setSelectedTelescopeChanged(!selectedTelescope.equals(obSelectionTelescope));
        selectedTelescope = obSelectionTelescope;
    }

    public int getObSelectionType() {
        return obSelectionType;
    }

    public void setObSelectionType(int obSelectionType) {
        setObSelectionTypeChanged(obSelectionType != this.obSelectionType);
        this.obSelectionType = obSelectionType;
    }

    //--> WeatherTab
    public Seeing getSeeingValue() {
        // if seeing is empty return default 0.2
        Seeing seeingValue = new Seeing(0.2f);
        // Null or empty falls back to the 0.2 Seeing built above. Any other text goes to the
        // Seeing(String) constructor, which decides what happens with text it cannot use.
        if (seeing != null && !seeing.equals("")) {
            seeingValue = new Seeing(seeing);
        }
        return seeingValue;
    }

    public Seeing getMaxSeeingValue() {
        // if max seeing is empty return default 2.0
        Seeing seeingValue = new Seeing(2.0f);
        if (maxSeeing != null && !maxSeeing.equals("")) {
            seeingValue = new Seeing(maxSeeing);
        }
        return seeingValue;

    }

    public WindInfo getWindValue() {
        // Unlike seeing and sky transparency, wind has no fallback; the int is wrapped as is, 0 by
        // default.
        WindInfo windInfoValue = new WindInfo(wind);
        return windInfoValue;
    }

    public SkyTransparency getSkyTranspValue() {
        // if sky transparency is empty return default "1PHO"
        SkyTransparency skyTransp = new SkyTransparency("1PHO");
        if (skyTranspValue != null && !skyTranspValue.equals("")) {
            skyTransp = new SkyTransparency(skyTranspValue);
        }
        return skyTransp;
    }

    public int getAirmassValuePercentage() {
        return airmassValuePercentage;
    }

    public void setAirmassValuePercentage(int airmassValuePercentage) {
        setAirmassValuePercentageChanged(airmassValuePercentage != this.airmassValuePercentage);
        this.airmassValuePercentage = airmassValuePercentage;
    }

    public boolean isFliConstrain() {
        return fliConstrain;
    }

    public void setFliConstrain(boolean fliConstrain) {
        setFliConstrainChanged(this.fliConstrain != fliConstrain);
        this.fliConstrain = fliConstrain;
    }

    public int getFliRelaxPercentage() {
        return fliRelaxPercentage;
    }

    public void setFliRelaxPercentage(int fliRelaxPercentage) {
        setFliRelaxPercentageChanged(this.fliRelaxPercentage != fliRelaxPercentage);
        this.fliRelaxPercentage = fliRelaxPercentage;
    }

    public boolean isMoonAngleConstrain() {
        return moonAngleConstrain;
    }

    public void setMoonAngleConstrain(boolean moonAngleConstrain) {
        setMoonAngleConstrainChanged(this.moonAngleConstrain != moonAngleConstrain);
        this.moonAngleConstrain = moonAngleConstrain;
    }

    public int getMoonAngleDegree() {
        return moonAngleDegree;
    }

    public void setMoonAngleDegree(int moonAngleDegree) {
        setMoonAngleDegreeChanged(this.moonAngleDegree != moonAngleDegree);
        this.moonAngleDegree = moonAngleDegree;
    }

    public boolean isMoonDistanceConstrain() {
        return moonDistanceConstrain;
    }

    public void setMoonDistanceConstrain(boolean moonDistanceConstrain) {
        setMoonDistanceConstrainChanged(this.moonDistanceConstrain != moonDistanceConstrain);
        this.moonDistanceConstrain = moonDistanceConstrain;
    }

    public int getMoonRelaxPercentage() {
        return moonRelaxPercentage;
    }

    public void setMoonRelaxPercentage(int moonRelaxPercentage) {
        setMoonRelaxPercentageChanged(this.moonRelaxPercentage != moonRelaxPercentage);
        this.moonRelaxPercentage = moonRelaxPercentage;
    }

    public boolean isSunAngleConstrain() {
        return sunAngleConstrain;
    }

    public void setSunAngleConstrain(boolean sunAngleConstrain) {
        setSunAngleConstrainChanged(this.sunAngleConstrain != sunAngleConstrain);
        this.sunAngleConstrain = sunAngleConstrain;
    }

    public int getSunAngleDegree() {
        return sunAngleDegree;
    }

    public void setSunAngleDegree(int sunAngleDegree) {
        setSunAngleDegreeChanged(this.sunAngleDegree != sunAngleDegree);
        this.sunAngleDegree = sunAngleDegree;
    }

    //--> Options tab
    public void setRankingAlgorithm(String rankingAlgorithm) {
        // equals is called on the stored algorithm, which starts as "". Setting "" again therefore
        // clears the flag.
        setRankingAlgorithmChanged(!this.rankingAlgorithm.equals(rankingAlgorithm));
        this.rankingAlgorithm = rankingAlgorithm;
    }

    public String getRankingAlgorithm() {
        return rankingAlgorithm;
    }

    /*
     * convert visibility constraints in to VisicalcOptions
     */
    public VisicalcOptions getVisiCalcOptions() {
        // A new options object is built on each call from the current fields, so later edits to it
        // do not reach this model.
        VisicalcOptions options = new VisicalcOptions();

        // Airmass calculation is switched on whatever the settings are. The zenith and execution
        // flags are not copied into these options.
        options.setCalcAirmass(true);
        options.setCalcFli(isFliConstrain());
        options.setCalcMoonDist(isMoonDistanceConstrain());
        options.setCalcSun(isSunAngleConstrain());
        options.setCalcMoon(isMoonAngleConstrain());
        options.setCalcTimeInterval(isTimeIntervalConstrain());
        options.setCalcSiderealTimeInterval(isSidTimeIntervalConstrain());


        // The five numeric settings pass through unchanged. For example, with the defaults the sun
        // constraint is -18 and the other four values are 0.
        options.setFliTolerance(getFliRelaxPercentage());
        options.setMoonDistanceTolerance(getMoonRelaxPercentage());
        options.setAirmassTolerance(getAirmassValuePercentage());
        options.setSunConstraint(getSunAngleDegree());
        options.setMoonConstraint(getMoonAngleDegree());

        return options;
    }

    /**
     * isTimeIntervalConstrain and setTimeIntervalConstrain act on timeConstrain. The sidereal pair
     * below shares sidTimeConstrain with isSidTimeConstrain and setSidTimeConstrain, so either
     * setter name updates the same flag.
     */
    public boolean isTimeIntervalConstrain() {
        return timeConstrain;
    }

    public boolean isSidTimeIntervalConstrain() {
        return sidTimeConstrain;
    }

    public void setTimeIntervalConstrain(boolean value) {
        setTimeConstrainChanged(timeConstrain != value);
        timeConstrain = value;
    }

    public void setSidTimeIntervalConstrain(boolean value) {
        setSidTimeConstrainChanged(sidTimeConstrain != value);
        sidTimeConstrain = value;
    }

    public String getUser() {
        return user;
    }

    public boolean isSuperUser() {
        boolean isSuperUser = false;
        return isSuperUser;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setStartDate(Date date) {
        // Date.equals compares millisecond instants. A different Date object holding the same
        // instant leaves the flag false, and a null argument sets it true.
        setStartDateChanged(!startDate.equals(date));
        startDate = date;
    }

    public void getEndDate(Date date) {
        endDate = date;
    }

    public void getStepInterval(int step) {
        interval = step;
    }


    public double getLatitude() {

        return latitude_;
    }

    public double getLongitude() {
        return longitude_;
    }

    public void setLatitude(double latitude) {
        latitude_ = latitude;
    }

    public void setLongitude(double longitude) {
        longitude_ = longitude;
    }

    public String getEndISODate() {
        // Formats whatever endDate holds at call time through Convert, so no string is cached.
        return Convert.dateToIsoDate(getEndDate());
    }

    public String getStartISODate() {
        return Convert.dateToIsoDate(getStartDate());
    }

    public String[] getSelectedQueues() {
        return selectedQueues;
    }

    public void setSelectedQueues(String[] selectedQueues) {
        // The flag is computed against the old array before the reference is replaced.
        boolean changed = arrayChanged(this.selectedQueues, selectedQueues);
        setSelectedQueuesChanged(changed);
        this.selectedQueues = selectedQueues;
    }


    /**
     * Arrays of different length always count as changed. With equal lengths, the arrays count as
     * changed only if some new element is missing from the old array. So {"A","B"} to {"B","A"} is
     * unchanged, {"A","B"} to {"A","A"} is unchanged, and {"A","A"} to {"A","B"} is changed. Both
     * arrays must be non-null, and a null element in newArray throws inside find.
     */
    private boolean arrayChanged(String[] oldArray, String[] newArray) {
        boolean changed = false;
        if (oldArray.length != newArray.length) {
            changed = true;
        } else {
            for (int i = 0; i < newArray.length; i++) {
                String str = newArray[i];
                if (find(str, oldArray) == false) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Scans the whole array even after a match. The result is true if any element equals queue,
     * which is the receiver of equals and so must be non-null.
     */
    private boolean find(String queue, String[] strings) {
        boolean result = false;
        for (int i = 0; i < strings.length; i++) {
            if (queue.equals(strings[i])) {
                result = true;
            }
        }
        return result;
    }

    public String getTimelineAlgorithm() {
        return timelineAlgorithm;
    }

    public void setTimelineAlgorithm(String timelineAlgorithm) {
        // Works the same way as setRankingAlgorithm: the flag reflects only this call's comparison
        // against the previous string.
        setTimelineAlgorithmChanged(!this.timelineAlgorithm.equals(timelineAlgorithm));
        this.timelineAlgorithm = timelineAlgorithm;
    }


    /**
     * Stores the array without a flag, so replacing queue lists does not count as a model change.
     */
    public void setQueuesTelescopes(String[] currentQueueTel) {
        this.currentQueueTel = currentQueueTel;
    }

    public void setQueuesInstruments(String[] currentQueueInst) {
        this.currentQueueInst = currentQueueInst;
    }


    /**
     * Each part goes through its getter, so the seeing and sky-transparency fallbacks apply here
     * too. The enabled flags are passed in seeing, sky transparency, wind order, after the four
     * value objects.
     */
    public WeatherConstraint getWeatherConstraint() {
        Seeing seeing = getSeeingValue();
        Seeing maxSeeing = getMaxSeeingValue();

        WindInfo windInfo = getWindValue();
        SkyTransparency skyTransp = getSkyTranspValue();


        WeatherConstraint constraint = new WeatherConstraint(seeing, maxSeeing, skyTransp,
                windInfo,
                getSeeingEnabled(), getSkyTranspEnabled(),
                getWindEnabled());
        return constraint;
    }

    public String[] getQueuesTelescopes() {
        // The null check yields an empty array only for a null telescope. The default "" is
        // non-null, so data.getQueueTel("") is still called.
        String tel = getSelectedTelescope();
        String[] queueTel = new String[0];
        if (tel != null) {
            queueTel = data.getQueueTel(tel);
        }
        return queueTel;

    }

    public String[] getQueuesInstruments() {
        // Same pattern as getQueuesTelescopes, keyed by the selected instrument.
        String instrument = getSelectedInstrument();
        String[] queueInst = new String[0];
        if (instrument != null) {
            queueInst = data.getQueueInst(instrument);
        }
        return queueInst;

    }

    /**
     * setTelescopeZenithConstraint and setZenithConstrain both write zenithConstrain and its flag;
     * isTelescopeZenithConstraint and isZenithConstrain read the same field.
     */
    public void setTelescopeZenithConstraint(boolean verifyZenith) {
        setZenithConstrainChanged(zenithConstrain != verifyZenith);
        zenithConstrain = verifyZenith;
    }

    public boolean isTelescopeZenithConstraint() {
        return zenithConstrain;
    }

    public void setExecutionCheck(boolean verifyExecution) {
        setExecutionCheckChanged(executionConstrain != verifyExecution);
        executionConstrain = verifyExecution;
    }

    public boolean isExecutionConstraint() {
        return executionConstrain;
    }

    /**
     * Covers the selection type, queues, instrument and telescope flags only.
     */
    public boolean obSelectionChanged() {
        return obSelectionTypeChanged ||
                selectedQueuesChanged ||
                selectedInstrumentChanged ||
                selectedTelescopeChanged;

    }

    public boolean weatherChanged() {
        boolean isChanged = false;

        // startDateChanged is counted here as well as in visibilityConstraintChanged, so a new
        // start date makes both groups report a change. endDateChanged is counted only in
        // visibilityConstraintChanged.
        if (seeingMinValueChanged ||
                seeingMaxValueChanged ||
                seeingEnabledChanged ||
                skyTranspChanged ||
                skyTranspEnabledChanged ||
                windValueChanged ||
                windEnabledChanged ||
                startDateChanged) {
            isChanged = true;
        }
        return isChanged;
    }

    public boolean visibilityConstraintChanged() {
        // Covers the date, interval and duration flags, the five numeric tolerance and angle
        // flags, and all eight constraint on/off flags, including zenith and execution, which
        // getVisiCalcOptions does not pass on.
        return
                startDateChanged ||
                        endDateChanged ||
                        intervalChanged ||
                        durationChanged ||
                        airmassValuePercentageChanged ||
                        fliRelaxPercentageChanged ||
                        moonRelaxPercentageChanged ||
                        sunAngleDegreeChanged ||
                        moonAngleDegreeChanged ||
                        fliConstrainChanged ||
                        moonDistanceConstrainChanged ||
                        moonAngleConstrainChanged ||
                        sunAngleConstrainChanged ||
                        timeConstrainChanged ||
                        sidTimeConstrainChanged ||
                        zenithConstrainChanged ||
                        executionCheckConstrainChanged;

    }

    public boolean rankAlgorithmChanged() {
        return rankingAlgorithmChanged;
    }

    public boolean isAirmassValuePercentageChanged() {
        return airmassValuePercentageChanged;
    }

    /**
     * The flag setters below write a single flag directly without comparing or touching any value.
     * They are the only way to clear or force one flag without resetting the rest through
     * setModelChanged.
     */
    public void setAirmassValuePercentageChanged(boolean airmassValuePercentageChanged) {
        this.airmassValuePercentageChanged = airmassValuePercentageChanged;
    }

    public boolean isFliConstrainChanged() {
        return fliConstrainChanged;
    }

    public void setFliConstrainChanged(boolean fliConstrainChanged) {
        this.fliConstrainChanged = fliConstrainChanged;
    }

    public boolean isFliRelaxPercentageChanged() {
        return fliRelaxPercentageChanged;
    }

    public void setFliRelaxPercentageChanged(boolean fliRelaxPercentageChanged) {
        this.fliRelaxPercentageChanged = fliRelaxPercentageChanged;
    }

    public boolean isIntervalChanged() {
        return intervalChanged;
    }

    public void setIntervalChanged(boolean intervalChanged) {
        this.intervalChanged = intervalChanged;
    }

    public boolean isMoonAngleConstrainChanged() {
        return moonAngleConstrainChanged;
    }

    public void setMoonAngleConstrainChanged(boolean moonAngleConstrainChanged) {
        this.moonAngleConstrainChanged = moonAngleConstrainChanged;
    }

    public boolean isMoonAngleDegreeChanged() {
        return moonAngleDegreeChanged;
    }

    public void setMoonAngleDegreeChanged(boolean moonAngleDegreeChanged) {
        this.moonAngleDegreeChanged = moonAngleDegreeChanged;
    }

    public boolean isMoonDistanceConstrainChanged() {
        return moonDistanceConstrainChanged;
    }

    public void setMoonDistanceConstrainChanged(boolean moonDistanceConstrainChanged) {
        this.moonDistanceConstrainChanged = moonDistanceConstrainChanged;
    }

    public boolean isMoonRelaxPercentageChanged() {
        return moonRelaxPercentageChanged;
    }

    public void setMoonRelaxPercentageChanged(boolean moonRelaxPercentageChanged) {
        this.moonRelaxPercentageChanged = moonRelaxPercentageChanged;
    }

    public boolean isObSelectionTypeChanged() {
        return obSelectionTypeChanged;
    }

    public void setObSelectionTypeChanged(boolean obSelectionTypeChanged) {
        this.obSelectionTypeChanged = obSelectionTypeChanged;
    }

    public boolean isRankingAlgorithmChanged() {
        return rankingAlgorithmChanged;
    }

    public void setRankingAlgorithmChanged(boolean rankingAlgorithmChanged) {
        this.rankingAlgorithmChanged = rankingAlgorithmChanged;
    }

    public boolean isSeeingMinValueChanged() {
        return seeingMinValueChanged;
    }

    public void setSeeingMinValueChanged(boolean seeingValueChanged) {
        this.seeingMinValueChanged = seeingValueChanged;
    }

    public void setSeeingMaxValueChanged(boolean seeingValueChanged) {
        this.seeingMaxValueChanged = seeingValueChanged;

    }

    public boolean isSeeingMaxValueChanged() {

        return seeingMaxValueChanged;

    }


    public boolean isWindValueChanged() {
        return windValueChanged;
    }

    public void setWindValueChanged(boolean windValueChanged) {
        this.windValueChanged = windValueChanged;
    }

    public boolean isSelectedQueuesChanged() {
        return selectedQueuesChanged;
    }

    public void setSelectedQueuesChanged(boolean selectedQueuesChanged) {
        this.selectedQueuesChanged = selectedQueuesChanged;
    }


    public boolean isSidTimeConstrain() {
        return sidTimeConstrain;
    }

    public void setSidTimeConstrain(boolean sidTimeConstrain) {
        setSidTimeConstrainChanged(this.sidTimeConstrain != sidTimeConstrain);
        this.sidTimeConstrain = sidTimeConstrain;
    }

    public boolean isSidTimeConstrainChanged() {
        return sidTimeConstrainChanged;
    }

    public void setSidTimeConstrainChanged(boolean sidTimeConstrainChanged) {
        this.sidTimeConstrainChanged = sidTimeConstrainChanged;
    }

    public boolean isSkyTranspChanged() {
        return skyTranspChanged;
    }

    public void setSkyTranspChanged(boolean skyTranspChanged) {
        this.skyTranspChanged = skyTranspChanged;
    }


    public boolean isStartDateChanged() {
        return startDateChanged;
    }

    public void setStartDateChanged(boolean startDateChanged) {
        this.startDateChanged = startDateChanged;
    }

    public boolean isSunAngleConstrainChanged() {
        return sunAngleConstrainChanged;
    }

    public void setSunAngleConstrainChanged(boolean sunAngleConstrainChanged) {
        this.sunAngleConstrainChanged = sunAngleConstrainChanged;
    }

    public boolean isSunAngleDegreeChanged() {
        return sunAngleDegreeChanged;
    }

    public void setSunAngleDegreeChanged(boolean sunAngleDegreeChanged) {
        this.sunAngleDegreeChanged = sunAngleDegreeChanged;
    }

    public boolean isTimeConstrainChanged() {
        return timeConstrainChanged;
    }

    public void setTimeConstrainChanged(boolean timeConstrainChanged) {
        this.timeConstrainChanged = timeConstrainChanged;
    }

    public boolean isTimelineAlgorithmChanged() {
        return timelineAlgorithmChanged;
    }

    public void setTimelineAlgorithmChanged(boolean timelineAlgorithmChanged) {
        this.timelineAlgorithmChanged = timelineAlgorithmChanged;
    }

    public boolean isZenithConstrainChanged() {
        return zenithConstrainChanged;
    }

    public void setZenithConstrainChanged(boolean zenithConstrainChanged) {
        this.zenithConstrainChanged = zenithConstrainChanged;
    }

    public boolean isExecutionCheckChanged() {
        return executionCheckConstrainChanged;
    }

    public void setExecutionCheckChanged(boolean executionCheckConstrainChanged) {
        this.executionCheckConstrainChanged = executionCheckConstrainChanged;
    }


    /**
     * Overwrites all thirty flags with the same value and changes no setting. Passing false clears
     * them, as the constructor does, and passing true marks every group as changed.
     */
    public void setModelChanged(boolean changed) {
        obSelectionTypeChanged = changed;
        selectedInstrumentChanged = changed;
        selectedQueuesChanged = changed;
        selectedTelescopeChanged = changed;

        seeingEnabledChanged = changed;
        windEnabledChanged = changed;
        skyTranspEnabledChanged = changed;
        seeingMinValueChanged = changed;
        seeingMaxValueChanged = changed;
        windValueChanged = changed;
        skyTranspChanged = changed;


        fliConstrainChanged = changed;
        moonDistanceConstrainChanged = changed;
        sunAngleConstrainChanged = changed;
        moonAngleConstrainChanged = changed;
        timeConstrainChanged = changed;
        sidTimeConstrainChanged = changed;
        zenithConstrainChanged = changed;
        executionCheckConstrainChanged = changed;


        fliRelaxPercentageChanged = changed;
        moonRelaxPercentageChanged = changed;
        airmassValuePercentageChanged = changed;
        sunAngleDegreeChanged = changed;
        moonAngleDegreeChanged = changed;


        startDateChanged = changed;
        endDateChanged = changed;
        intervalChanged = changed;
        durationChanged = changed;
        rankingAlgorithmChanged = changed;
        timelineAlgorithmChanged = changed;
    }

    /**
     * Returns the same field as isTimelineAlgorithmChanged. optionsChanged uses this name.
     */
    public boolean timelineAlgorithmChanged() {
        return timelineAlgorithmChanged;
    }

    public String getSelectedInstrument() {
        return selectedInstrument;
    }

    public void setSelectedInstrument(String selectedInstrument) {
        setSelectedInstrumentChanged(!this.selectedInstrument.equals(selectedInstrument));
        this.selectedInstrument = selectedInstrument;
    }


    /**
     * This is the only private flag setter. The instrument flag can be changed from outside only
     * through setSelectedInstrument or setModelChanged.
     */
    private void setSelectedInstrumentChanged(boolean b) {
        selectedInstrumentChanged = b;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        setDurationChanged(!this.duration.equals(duration));
        this.duration = duration;
    }

    public int getStepInterval() {
        return interval;
    }

    public void setStepInterval(int interval) {
        // The old interval is compared before it is overwritten; the flag feeds
        // visibilityConstraintChanged.
        setIntervalChanged(this.interval != interval);
        this.interval = interval;
    }


    public boolean isSeeingEnabled() {
        return seeingEnabled;
    }

    public void setSeeingEnabled(boolean seeingEnabled) {
        setSeeingEnabledChanged(this.seeingEnabled != seeingEnabled);
        this.seeingEnabled = seeingEnabled;
    }

    public boolean isSeeingEnabledChanged() {
        return seeingEnabledChanged;
    }

    public void setSeeingEnabledChanged(boolean seeingEnabledChanged) {
        this.seeingEnabledChanged = seeingEnabledChanged;
    }

    public boolean isSelectedTelescopeChanged() {
        return selectedTelescopeChanged;
    }

    public boolean isWindEnabled() {
        return windEnabled;
    }

    public void setWindEnabled(boolean windEnabled) {
        setWindEnabledChanged(this.windEnabled != windEnabled);

        this.windEnabled = windEnabled;
    }

    public boolean isWindEnabledChanged() {
        return windEnabledChanged;
    }

    public void setWindEnabledChanged(boolean windEnabledChanged) {
        this.windEnabledChanged = windEnabledChanged;
    }

    public void setSelectedTelescopeChanged(boolean selectedTelescopeChanged) {
        this.selectedTelescopeChanged = selectedTelescopeChanged;
    }


    public boolean getSkyTranspEnabled() {
        return skyTranspEnabled;
    }

    public void setSkyTranspEnabled(boolean skyTranspEnabled) {
        setSkyTranspEnabledChanged(this.skyTranspEnabled != skyTranspEnabled);
        this.skyTranspEnabled = skyTranspEnabled;
    }

    public boolean isSkyTranspEnabledChanged() {
        return skyTranspEnabledChanged;
    }

    public void setSkyTranspEnabledChanged(boolean skyTranspEnabledChanged) {
        this.skyTranspEnabledChanged = skyTranspEnabledChanged;
    }

    public boolean isZenithConstrain() {
        return zenithConstrain;
    }

    public void setZenithConstrain(boolean zenithConstrain) {
        setZenithConstrainChanged(this.zenithConstrain != zenithConstrain);
        this.zenithConstrain = zenithConstrain;
    }


    public String[] getCurrentQueueInst() {
        return currentQueueInst;
    }

    public String[] getCurrentQueueTel() {
        return currentQueueTel;
    }

    public boolean isSelectedInstrumentChanged() {
        return selectedInstrumentChanged;
    }

    public void setEndDate(Date endDate) {
        // The equals call is on the stored endDate, so the stored date must be non-null; the
        // argument may be null and then counts as a change.
        setEndDateChanged(!this.endDate.equals(endDate));
        this.endDate = endDate;
    }

    public boolean isDurationChanged() {
        return durationChanged;
    }

    public void setDurationChanged(boolean durationChanged) {
        this.durationChanged = durationChanged;
    }

    // Set/Get SkyTransp

    public String getSkyTransp() {
        return skyTranspValue;
    }

    public void setSkyTransp(String skyTranspValue) {
        // A stored null sky transparency would make this equals call throw. getSkyTranspValue
        // still guards against null when reading.
        setSkyTranspChanged(!this.skyTranspValue.equals(skyTranspValue));
        this.skyTranspValue = skyTranspValue;
    }

    // set/get Seeing for min and max values
    public String getSeeing() {
        return seeing;
    }

    public String getMaxSeeing() {
        return maxSeeing;
    }

    public void setSeeing(String seeing) {
        // Updates only the minimum seeing and its flag. setMaxSeeing below tracks maxSeeing with a
        // separate flag, and weatherChanged checks both.
        setSeeingMinValueChanged(!this.seeing.equals(seeing));
        this.seeing = seeing;
    }

    public void setMaxSeeing(String seeing) {
        setSeeingMaxValueChanged(!this.maxSeeing.equals(seeing));
        this.maxSeeing = seeing;
    }

    /**
     * getSeeingEnabled and isSeeingEnabled return the same field. getWeatherConstraint uses the
     * get forms for all three enabled flags.
     */
    public boolean getSeeingEnabled() {
        return seeingEnabled;
    }

    // set/get Wind
    public int getWind() {
        return wind;
    }

    public void setWind(int wind) {
        // The old value is read through getWind before assignment, so the flag compares previous
        // and new wind.
        setWindValueChanged(getWind() != wind);
        this.wind = wind;
    }

    public boolean getWindEnabled() {
        return windEnabled;
    }

    public OrangWidgetsData getWidgetsData() {
        return data;
    }

    public boolean optionsChanged() {
        // The || chain stops at the first group that reports a change. User, latitude, longitude
        // and the stored queue-list arrays carry no flags and are never part of this result.
        return obSelectionChanged() ||
                weatherChanged() ||
                visibilityConstraintChanged() ||
                rankAlgorithmChanged() ||
                timelineAlgorithmChanged();


    }

    public boolean isEndDateChanged() {
        return endDateChanged;
    }

    public void setEndDateChanged(boolean endDateChanged) {
        this.endDateChanged = endDateChanged;
    }

    public double getLST() {
        Date start = getStartDate();
        // Both astronomical methods use only the start date, not the end date, converted by
        // JulianDate.getJDC.
        double jdate = JulianDate.getJDC(start);
        double longitude = getLongitude();
        VisibilityJCalc visi = new VisibilityJCalc();
        double lst = visi.getLST(jdate, longitude);
        // The result of getLST is treated as radians. Converting to degrees and dividing by 15
        // degrees per hour gives hours; for example, π/2 becomes 90 degrees and then 6 hours.
        lst = Math.toDegrees(lst) / 15;  // in hours
        return lst;
    }


    public double getFLI() {
        Date start = getStartDate();
        double jdate = JulianDate.getJDC(start);
        double longitude = getLongitude();
        double latitude = getLatitude();
        VisibilityJCalc visi = new VisibilityJCalc();
        // Returns the value from VisibilityJCalc.getFLIValue unchanged for the start date and the
        // stored longitude and latitude. A new calculator is created on each call, as in getLST.
        return visi.getFLIValue(jdate, longitude, latitude);
    }

}
