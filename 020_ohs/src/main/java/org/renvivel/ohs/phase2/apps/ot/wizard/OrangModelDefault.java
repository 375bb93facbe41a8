/*
 * Keeps the user's choices for picking queues, weather limits, visibility constraints, date range,
 * site and ranking algorithm. It turns them into WeatherConstraint and VisicalcOptions objects,
 * queue sets and sky values for the start date. Most setters compare the new value with the stored
 * one and record the result in a matching change flag before storing it. Grouped checks such as
 * obSelectionChanged, weatherChanged, visibilityConstraintChanged and optionsChanged OR these
 * flags so a caller can tell whether anything relevant moved. Construction fills in defaults and
 * then sets the grouped flags to true. setModelChanged(false) clears those same flags. Queue sets
 * come from the OrangWidgetsData given at construction, chosen by the selection type. LST and FLI
 * are computed for the start date at the stored latitude and longitude.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.Date;
import java.util.TreeSet;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.Pwv;
import org.renvivel.ohs.dfs.phase2.Seeing;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.dfs.phase2.WindInfo;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.visibility.JulianDate;
import org.renvivel.ohs.visibility.VisibilityJCalc;
import org.renvivel.ohs.visibility.VisicalcOptions;

/**
 * Every value-and-flag pair follows one pattern: the flag is derived from old != new on each call.
 * A second call with the same value therefore sets the flag back to false, even if the first call
 * had set it true.
 */
public class OrangModelDefault
    implements OrangModel
{
    /**
     * Chooses the queue source in getQueues: 0 means by telescope, 1 by instrument and 2 the
     * explicit selection. The default -1 makes getQueues throw until a valid type is set.
     */
    private int obSelectionType;
    private String selectedTelescope;
    private String selectedInstrument;
    /**
     * Set to an empty array in the constructor rather than in setDefaults. It is replaced
     * wholesale by setBaselineStations, which keeps no change flag.
     */
    private String [] baselineStations;
    private boolean baselinesEnabled;
    /**
     * Queues used when the selection type is 2. setSelectedQueues calls equals on this field, so
     * it must be non-null whenever that setter runs.
     */
    private TreeSet <QueueInfo> selectedQueues;

    /**
     * Change flags for the queue selection; obSelectionChanged ORs all four.
     */
    private boolean obSelectionTypeChanged;
    private boolean selectedQueuesChanged;
    private boolean selectedInstrumentChanged;
    private boolean selectedTelescopeChanged;

    /**
     * Arrays stored by setQueuesTelescopes and setQueuesInstruments and returned by the
     * getCurrentQueue getters. The queue lookups in getQueuesTelescopes and getQueuesInstruments
     * read OrangWidgetsData instead.
     */
    private String [] currentQueueTel;
    private String [] currentQueueInst;
    /**
     * Enable switches passed straight to the WeatherConstraint constructor. setDefaults turns
     * seeing, wind and sky transparency on but never assigns seeingMaxEnabled or pwvEnabled, so
     * those start as false.
     */
    private boolean  seeingEnabled;
    private boolean  seeingMaxEnabled;

    private boolean windEnabled;
    private boolean skyTranspEnabled;
    private boolean pwvEnabled;
    /**
     * Wind limit kept as a plain int; getWindValue wraps it in a new WindInfo on each call.
     */
    private int wind;
    /**
     * Sky transparency kept as its string code. getSkyTranspValue builds the SkyTransparency
     * object and falls back to the default code when this is null or empty.
     */
    private String skyTranspValue;
    private ATM atmValue;
    private Pwv pwvValue;
    private Seeing seeing;
    private Seeing maxSeeing;

    /**
     * Change flags for the weather values and their enable switches. setModelChanged sets or
     * clears them, and weatherChanged reads them together with startDateChanged.
     */
    private boolean seeingEnabledChanged;
    private boolean seeingMaxEnabledChanged;
    private boolean windEnabledChanged;
    private boolean skyTranspEnabledChanged;
    private boolean atmEnabledChanged;
    private boolean pwvEnabledChanged;
    private boolean seeingMinValueChanged;
    private boolean seeingMaxValueChanged;
    private boolean windValueChanged;
    private boolean twilightToleranceChanged;
    private boolean skyTranspChanged;
    private boolean atmChanged;
    private boolean pwvChanged;

    /**
     * Visibility toggles. setDefaults switches on the fli, moon distance, sun angle, twilight,
     * moon angle, zenith and execution checks. It leaves time, sidereal time, mask, laser and
     * schedule off.
     */
    private boolean fliConstrain;
    private boolean moonDistanceConstrain;
    private boolean sunAngleConstrain;
    private boolean moonAngleConstrain;
    private boolean twilightConstrain;
    private boolean timeConstrain;
    private boolean sidTimeConstrain;
    private boolean zenithConstrain;
    private boolean executionConstrain;
	private boolean maskConstrain;
	private boolean laserOn;
    private boolean scheduleConstrain;
    
    private boolean fliConstrainChanged;
    private boolean moonDistanceConstrainChanged;
    private boolean sunAngleConstrainChanged;
    private boolean moonAngleConstrainChanged;
    private boolean timeConstrainChanged;
    private boolean sidTimeConstrainChanged;
    private boolean zenithConstrainChanged;
    private boolean executionCheckConstrainChanged;
    private boolean laserCheckConstrainChanged;
    private boolean maskCheckConstrainChanged;
    private boolean scheduleCheckConstrainChanged;

    /**
     * Tolerances handed to VisicalcOptions. All start at zero except sunAngleDegree, which starts
     * at -18 and is passed as the sun constraint.
     */
    private int fliRelaxPercentage;
	private int moonRelaxPercentage;
	private int airmassValuePercentage;
	/**
	 * Sidereal tolerance as entered. getVisiCalcOptions multiplies it by 60, so a stored 2 reaches
	 * the options as 120.
	 */
	private int siderealTimeValue;
	private int sunAngleDegree;
	private int twilightTolerance;
	private boolean fliRelaxPercentageChanged;
	private boolean moonRelaxPercentageChanged;
	private boolean airmassValuePercentageChanged;
	private boolean sunAngleDegreeChanged;

	/**
	 * Defaults to the account id from Config, turned into text with String.valueOf.
	 */
	private String user;
	/**
	 * startDate also fixes the moment used by getLSTRadians and getFLI. Both dates start as the
	 * same Date instance; the setters replace the reference rather than changing that object.
	 */
	private Date startDate;
	private Date endDate;
	private boolean startDateChanged;
	private boolean endDateChanged;
	/**
	 * Step interval, default 10. setStepInterval flags a change, while getStepInterval(int) stores
	 * the value without touching the flag.
	 */
	private int interval;
	private boolean intervalChanged;
    /**
     * Site coordinates, seeded from OTAppConfig and used for the LST and FLI calculations.
     */
    private double latitude_;
    private double longitude_;

    /**
     * Starts as an empty string rather than null, because setRankingAlgorithm calls equals on the
     * stored value.
     */
    private String rankingAlgorithm;
    private boolean rankingAlgorithmChanged;
    /**
     * Supplies the per-telescope and per-instrument queue sets looked up by getQueuesTelescopes
     * and getQueuesInstruments.
     */
    private OrangWidgetsData data;


    /**
     * baselineStations is assigned before setDefaults, which never touches it.
     * setModelChanged(true) runs last, so a caller's first optionsChanged check returns true.
     */
    public OrangModelDefault(OrangWidgetsData data)
	{
        baselineStations=new String [0];
        this.data=data;
        {
            setDefaults();
        }
        {
            setModelChanged(true);
        }
    }

    /**
     * Writes fields directly rather than through the change-tracking setters, so it leaves the
     * change flags alone. It also reads the account id and site coordinates from the global
     * configuration objects.
     */
    private void setDefaults()
    {
        obSelectionType    = -1;
        selectedTelescope  = "";
        selectedInstrument = "";
        selectedQueues       = new TreeSet <QueueInfo>();
        currentQueueTel = new String [0];
        currentQueueInst = new String [0];
        // Goes through the setter, which only stores the value and keeps no change flag.
        setBaselineConstraint(true);

        seeingEnabled     = true;
        windEnabled       = true;
        skyTranspEnabled  = true;

        seeing           = new Seeing(Seeing.MIN_SEEING_DEC);
        maxSeeing        = new Seeing(Seeing.MAX_SEEING_DEC);
        wind             = 0;
        skyTranspValue   = "1PHO";
        atmValue         = ATM.DEF_PAR;
        pwvValue         = Pwv.MAX_PWV_OBJ;

        fliConstrain = true;
        moonDistanceConstrain = true;
        sunAngleConstrain = true;
        twilightConstrain = true;
        moonAngleConstrain =  true;
        timeConstrain = false;
        sidTimeConstrain = false;
        zenithConstrain = true;
        executionConstrain   = true;

        fliRelaxPercentage    = 0;
        moonRelaxPercentage   = 0;
        airmassValuePercentage = 0;
        siderealTimeValue   = 0;
        sunAngleDegree        = -18;
        twilightTolerance     = 0;
        interval              = 10;
        rankingAlgorithm      = "";
        // One timestamp feeds both ends, so the initial range starts and ends at the same instant.
        Date time             =CalendarWrapper.getCalendarTime();
        startDate             = time;
        endDate               = time;
        Config cfg            =Config.getCfg();
        user                  =String.valueOf(cfg.getAccountId());

        latitude_= OTAppConfig.getAppConfig().getLatitude();
        longitude_=OTAppConfig.getAppConfig().getLongitude();
    }

    @Override
    public String getSelectedTelescope()
    {
        return selectedTelescope;
    }

    @Override
    public void setSelectedTelescope(String obSelectionTelescope)
    {
        // With a null stored name the flag keeps its previous state. Otherwise the flag becomes
        // true only when the name differs. For example, going from "" to a telescope name sets it,
        // and passing the same name again clears it.
        if (selectedTelescope!=null)
            setSelectedTelescopeChanged(!selectedTelescope.equals(obSelectionTelescope));

        this.selectedTelescope = obSelectionTelescope;
    }

    @Override
    public int getObSelectionType()
    {
        return obSelectionType;
    }

    @Override
    public void setObSelectionType(int obSelectionType)
    {
        // Compared before assignment, so moving from the default -1 to 0 sets the flag.
        setObSelectionTypeChanged(obSelectionType != this.obSelectionType);

        this.obSelectionType = obSelectionType;
    }

    @Override
    public Seeing getSeeingValue()
	{
		// Returns the stored object itself when it passes the null and empty checks, and otherwise
		// a new minimum-seeing default.
		Seeing seeingValue=new Seeing(Seeing.MIN_SEEING_DEC);

        if ((seeing != null) && (!seeing.equals("")))
           seeingValue=seeing;

        return seeingValue;
    }

    @Override
    public Seeing getMaxSeeingValue()
	{
    	// Same fallback scheme as getSeeingValue, but with the maximum-seeing default.
    	Seeing seeingValue = new Seeing(Seeing.MAX_SEEING_DEC);

		if ((maxSeeing != null) && (!maxSeeing.equals("")))
			seeingValue=maxSeeing;

		return seeingValue;
	}

    @Override
    public WindInfo getWindValue()
    {
		// A new WindInfo is built from the int on each call, so the stored value cannot be changed
		// through the returned object.
		WindInfo windInfoValue=new WindInfo(wind);

		return windInfoValue;
	}

    @Override
    public SkyTransparency getSkyTranspValue()
	{
		// The default object is built on every call and replaced when a non-empty code is stored.
		SkyTransparency skyTransp= new SkyTransparency("1PHO");

		if ((skyTranspValue != null) && (!skyTranspValue.equals("")))
		    skyTransp = new SkyTransparency(skyTranspValue);

		return skyTransp;
	}

	/**
	 * Returned as stored with no fallback, unlike the seeing, sky transparency and PWV getters.
	 */
	public ATM getAtmValue() {
		return atmValue;
	}

    public Pwv getPwvValue() {
    	// Falls back to the maximum PWV object when nothing is stored.
    	Pwv pwv = Pwv.MAX_PWV_OBJ;

		if ((pwvValue != null) && (!pwvValue.equals("")))
            pwv = pwvValue;

		return pwv;
	}

    @Override
    public int getAirmassValuePercentage()
    {
        return airmassValuePercentage;
    }

    @Override
    public void setAirmassValuePercentage(int airmassValuePercentage)
    {
        // The flag is computed from the old value, so it must run before the field is overwritten.
        setAirmassValuePercentageChanged(airmassValuePercentage != this.airmassValuePercentage);
        this.airmassValuePercentage = airmassValuePercentage;
    }

    @Override
    public boolean isFliConstrain()
    {
        return fliConstrain;
    }

    @Override
    public void setFliConstrain(boolean fliConstrain)
    {
        setFliConstrainChanged(this.fliConstrain != fliConstrain);

        this.fliConstrain = fliConstrain;
    }

    @Override
    public int getFliRelaxPercentage()
    {
        return fliRelaxPercentage;
    }

    @Override
    public void setFliRelaxPercentage(int fliRelaxPercentage)
    {
        // Like the other tolerance setters, this flag feeds visibilityConstraintChanged.
        setFliRelaxPercentageChanged(this.fliRelaxPercentage != fliRelaxPercentage);
        this.fliRelaxPercentage = fliRelaxPercentage;
    }

    @Override
    public boolean isMoonAngleConstrain()
    {
        return moonAngleConstrain;
    }

    @Override
    public void setMoonAngleConstrain(boolean moonAngleConstrain) {
        setMoonAngleConstrainChanged(this.moonAngleConstrain != moonAngleConstrain);

        this.moonAngleConstrain = moonAngleConstrain;
    }

    @Override
    public boolean isMoonDistanceConstraint()
    {
        return moonDistanceConstrain;
    }

    @Override
    public void setMoonDistanceConstraint(boolean moonDistanceConstrain) {
        setMoonDistanceConstrainChanged(this.moonDistanceConstrain != moonDistanceConstrain);

        this.moonDistanceConstrain = moonDistanceConstrain;
    }

    @Override
    public int getMoonRelaxPercentage()
    {
        return moonRelaxPercentage;
    }

    @Override
    public void setMoonRelaxPercentage(int moonRelaxPercentage) {
        setMoonRelaxPercentageChanged(this.moonRelaxPercentage != moonRelaxPercentage);
        this.moonRelaxPercentage = moonRelaxPercentage;
    }

    @Override
    public boolean isSunAngleConstraint()
    {
        return sunAngleConstrain;
    }

    @Override
    public void setSunAngleConstraint(boolean sunAngleConstrain) {
        setSunAngleConstrainChanged(this.sunAngleConstrain != sunAngleConstrain);

        this.sunAngleConstrain = sunAngleConstrain;
    }

    @Override
    public boolean isTwilightConstraint()
    {
        return twilightConstrain;
    }

    @Override
    public void setTwilightConstraint(boolean twilightConstrain) {
        // Records its change in sunAngleConstrainChanged, so visibilityConstraintChanged sees a
        // twilight toggle the same way as a sun-angle toggle.
        setSunAngleConstrainChanged     (this.twilightConstrain != twilightConstrain);

        this.twilightConstrain = twilightConstrain;
    }
   
   
    @Override
    public int getTwilightTolerance()
    {
        return twilightTolerance;
    }

    @Override
    public void setTwilightTolerance(int twilightTolerance) {
        // Uses the private setTwilightChanged helper; visibilityConstraintChanged reads the
        // resulting flag.
        setTwilightChanged(this.twilightTolerance != twilightTolerance);
        this.twilightTolerance = twilightTolerance;
    }

    @Override
    public int getSunAngleDegree()
    {
        return sunAngleDegree;
    }

    @Override
    public void setSunAngleDegree(int sunAngleDegree) {
        setSunAngleDegreeChanged(this.sunAngleDegree != sunAngleDegree);

        this.sunAngleDegree = sunAngleDegree;
    }

    @Override
    public void setRankingAlgorithm(String rankingAlgorithm) {
        // Needs a non-null stored algorithm. A null argument counts as a change because
        // equals(null) returns false.
        setRankingAlgorithmChanged(!this.rankingAlgorithm.equals(rankingAlgorithm));
        this.rankingAlgorithm = rankingAlgorithm;
    }

    @Override
    public String getRankingAlgorithm()
    {
        return rankingAlgorithm;
    }

    @Override
    public VisicalcOptions getVisiCalcOptions()
    {
        // Builds a new options object on each call from the current toggles and tolerances, so
        // later model edits do not alter options already handed out.
        VisicalcOptions options = new VisicalcOptions();

        // Airmass and sidereal-time interval calculation are always requested, whatever the
        // toggles say; only their tolerances come from the model.
        options.setCalcAirmass( true );
        options.setCalcFli(isFliConstrain());
        options.setCalcMoonDist(isMoonDistanceConstraint());
        options.setCalcSun(isSunAngleConstraint());
        options.setCalcTwilight(isTwilightConstraint());
        options.setCalcMoon(isMoonAngleConstrain());
        options.setCalcTimeInterval(isTimeIntervalConstraint());
        options.setCalcSiderealTimeInterval(true);
        options.setFliTolerance( getFliRelaxPercentage() );
        options.setMoonDistanceTolerance( getMoonRelaxPercentage() );
        options.setAirmassTolerance( getAirmassValuePercentage() );
        // value has/should be set in minutes
        options.setSiderealTimeIntervalTolerance( getSiderealValueTolerance() * 60 );
        options.setSunConstraint( getSunAngleDegree() );
        options.setTwilightTolerance( getTwilightTolerance() );
        // Read through isTelescopeZenithConstraint, the same field that setZenithConstrain and
        // setTelescopeZenithConstraint write.
        options.setCalcZenithInvisibility(isTelescopeZenithConstraint());
      
        return options;
    }

    @Override
    public boolean isTimeIntervalConstraint() {

        return timeConstrain;
    }

    @Override
    public void setTimeIntervalConstraint(boolean value) {
        // The flag is true only if the value actually flips; repeating the current value clears
        // it.
        setTimeConstrainChanged(timeConstrain!=value);
        timeConstrain=value;

    }
    public void setSidTimeIntervalConstrain(boolean value) {
        // Writes the same field and flag as setSidTimeConstrain.
        setSidTimeConstrainChanged(sidTimeConstrain!=value);
        sidTimeConstrain=value;
    }

    @Override
    public String getUser()
    {
        return user;
    }

    @Override
    public boolean isSuperUser()
    {
       // Fixed to false here; no field backs it.
       return false;
    }

    public void setUser(String user) {

        // Keeps no change flag, so a new user does not make optionsChanged true.
        this.user=user;

    }

    @Override
    public Date getStartDate()
    {
        return startDate;
    }

    @Override
    public Date getEndDate()
    {
        return endDate;
    }

    @Override
    public void setStartDate(Date date) {
        // Calls equals on the stored start date, so that date must be non-null. A change here
        // shows up in both weatherChanged and visibilityConstraintChanged.
        setStartDateChanged(!startDate.equals(date));
        startDate=date;
    }

    public void getStepInterval(int step) {
        // Stores step into interval and, unlike setStepInterval, leaves intervalChanged as it was.
        interval=step;
    }

    @Override
    public double getLatitude() {
return latitude_;
}

    @Override
    public double getLongitude() {
return longitude_;
}

    public void setLatitude(double latitude) {
        // The coordinate setters keep no change flag, so moving the site alone does not make
        // optionsChanged true. It does alter later LST and FLI results.
        latitude_=latitude;
}

    public void setLongitude(double longitude) {
        longitude_=longitude;
}

    @Override
    public String getEndISODate()
    {
        // Formats the date last passed to setEndDate through Convert.dateToIsoDate.
        return Convert.dateToIsoDate( getEndDate() );
    }

    @Override
    public String getStartISODate()
    {
        return Convert.dateToIsoDate( getStartDate() );
    }


    @Override
    public TreeSet <QueueInfo> getSelectedQueues()
    {
        // Returns the stored set itself. A caller that modifies it changes the model's selection
        // without setting selectedQueuesChanged.
        return selectedQueues;
    }

    @Override
    public void setSelectedQueues(TreeSet<QueueInfo> selectedQueues)
    {
        // TreeSet equality compares elements, not identity. A new set holding the same queues
        // leaves the flag false, while a null argument makes equals return false and so sets it
        // true.
        boolean isSameQueueList = this.selectedQueues.equals(selectedQueues);
        if (isSameQueueList == true)
        {
            setSelectedQueuesChanged(false);
        }
        else
        {
            setSelectedQueuesChanged(true);
        }
        this.selectedQueues = selectedQueues;
    }


    public void setQueuesTelescopes(String [] currentQueueTel)
    {
        this.currentQueueTel = currentQueueTel;
    }

    public void setQueuesInstruments(String [] currentQueueInst)
    {
        this.currentQueueInst = currentQueueInst;
    }

    @Override
    public WeatherConstraint getWeatherConstraint()
    {
        // Seeing, sky transparency and PWV come through getters that replace missing values with
        // defaults. The ATM value is passed as stored.
        Seeing seeing     = this.getSeeingValue();
        Seeing maxSeeing  = this.getMaxSeeingValue();
        WindInfo windInfo = this.getWindValue();
        SkyTransparency skyTransp  = this.getSkyTranspValue();
        ATM atm = this.getAtmValue();
        Pwv pwv = this.getPwvValue();

        // Enable switches are read at call time, so the constraint is a snapshot of the current
        // settings.
        WeatherConstraint constraint = new WeatherConstraint(seeing, maxSeeing, skyTransp, windInfo, atm, pwv,
				                                             this.getSeeingEnabled(),
				                                             this.getSeeingMaxEnabled(),
				                                             this.getSkyTranspEnabled(),
				                                             this.getWindEnabled(),
				                                             this.getAtmEnabled(),
				                                             this.getPwvEnabled());




        return constraint;

    }

    @Override
    public TreeSet <QueueInfo> getQueuesTelescopes()
    {
        // Returns an empty set when the telescope is null; otherwise returns the set
        // OrangWidgetsData gives for that name.
        String tel      = getSelectedTelescope();
        TreeSet <QueueInfo> queueTel = new TreeSet <QueueInfo> ();

        if (tel != null)
        {
            queueTel =this.data.getQueueTel(tel);
        }
        return queueTel;
    }

    @Override
    public TreeSet <QueueInfo> getQueuesInstruments()
    {
        // Same scheme as getQueuesTelescopes, keyed by the selected instrument.
        String instrument = getSelectedInstrument();
        TreeSet <QueueInfo> queueInst = new TreeSet <QueueInfo> ();

        if (instrument != null)
        {
            queueInst = this.data.getQueueInst(instrument);
        }
        return queueInst;
    }

    @Override
    public void setTelescopeZenithConstraint(boolean verifyZenith) {
        // Shares the field and flag with setZenithConstrain, so either entry point marks the
        // visibility group changed.
        setZenithConstrainChanged(zenithConstrain != verifyZenith);
        this.zenithConstrain = verifyZenith;
    }

    @Override
    public boolean isTelescopeZenithConstraint() {
        return this.zenithConstrain;
    }

    @Override
    public void setExecutionCheck(boolean verifyExecution) {
        // executionCheckConstrainChanged feeds visibilityConstraintChanged.
        setExecutionCheckChanged(executionConstrain != verifyExecution);
        this.executionConstrain = verifyExecution;
    }

    @Override
    public boolean isExecutionConstraint() {
        return this.executionConstrain;
    }
    
    @Override
    public boolean obSelectionChanged(){

        // True if any queue-selection input changed since the flags were last reset.
        return obSelectionTypeChanged||selectedQueuesChanged||
               selectedInstrumentChanged||selectedTelescopeChanged;
    }

    @Override
    public boolean weatherChanged(){
        boolean isChanged=false;
        // Counts startDateChanged alongside the weather flags, so moving the start date is a
        // weather change as well as a visibility change.
        if (seeingMinValueChanged||this.seeingMaxValueChanged||seeingEnabledChanged||seeingMaxEnabledChanged||skyTranspChanged||skyTranspEnabledChanged||atmEnabledChanged||pwvEnabledChanged||windValueChanged||windEnabledChanged || startDateChanged) {
            isChanged=true;
        }
        return isChanged;
    }

    @Override
    public boolean visibilityConstraintChanged(){

        // Any date, step interval, tolerance or visibility-toggle flag makes this true, including
        // the shared sun-angle and sidereal flags.
        return startDateChanged||endDateChanged||intervalChanged||airmassValuePercentageChanged||
               fliRelaxPercentageChanged||moonRelaxPercentageChanged||
               sunAngleDegreeChanged||twilightToleranceChanged||
               fliConstrainChanged||moonDistanceConstrainChanged||moonAngleConstrainChanged||sunAngleConstrainChanged||timeConstrainChanged ||sidTimeConstrainChanged||zenithConstrainChanged
               || executionCheckConstrainChanged;
    }

    @Override
    public boolean rankAlgorithmChanged(){
        // Set only through setRankingAlgorithm and setModelChanged.
        return rankingAlgorithmChanged;
    }

    public boolean isAirmassValuePercentageChanged() {
        return airmassValuePercentageChanged;
    }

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

    public void setSeeingMaxValueChanged(boolean seeingValueChanged)
	{
		this.seeingMaxValueChanged = seeingValueChanged;
	}

    public boolean isSeeingMaxValueChanged()
	{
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

    @Override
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

    public boolean isAtmChanged() {
        return atmChanged;
    }

    public void setAtmChanged(boolean atmChanged) {
        this.atmChanged = atmChanged;
    }

    public boolean isPwvChanged() {
        return pwvChanged;
    }

    public void setPwvChanged(boolean pwvChanged) {
        this.pwvChanged = pwvChanged;
    }

    public boolean isStartDateChanged() {
        return startDateChanged;
    }

    public void setStartDateChanged(boolean startDateChanged) {
        this.startDateChanged = startDateChanged;
    }

    public void setSunAngleConstrainChanged(boolean sunAngleConstrainChanged) {
        this.sunAngleConstrainChanged = sunAngleConstrainChanged;
    }

    public boolean isSunAngleConstrainChanged() {
        return sunAngleConstrainChanged;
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
    * Sets every listed flag to the same value; passing false makes later optionsChanged calls
    * reflect only edits made afterwards. Flags not assigned here keep whatever their setters last
    * stored. These include endDateChanged, atmChanged, pwvChanged and the zenith, execution, mask,
    * laser and schedule flags.
    */
   public void setModelChanged(boolean changed){

        this.obSelectionTypeChanged=changed;
        this.selectedInstrumentChanged=changed;
        this.selectedQueuesChanged=changed;
        this.selectedTelescopeChanged=changed;

        this.seeingEnabledChanged=changed;
        this.windEnabledChanged=changed;
        this.skyTranspEnabledChanged=changed;
		this.atmEnabledChanged=changed;
		this.pwvEnabledChanged=changed;
        this.seeingMinValueChanged=changed;
        this.seeingMaxValueChanged=changed;
        this.seeingMaxEnabledChanged=changed;
        this.windValueChanged=changed;
        this.skyTranspChanged=changed;

        this.fliConstrainChanged=changed;
        this.moonDistanceConstrainChanged=changed;
        this.sunAngleConstrainChanged=changed;
        this.twilightToleranceChanged=changed;
        this.moonAngleConstrainChanged=changed;
        this.timeConstrainChanged=changed;
        this.sidTimeConstrainChanged=changed;


        this.fliRelaxPercentageChanged=changed;
        this.moonRelaxPercentageChanged=changed;
        this.airmassValuePercentageChanged=changed;
        this.sunAngleDegreeChanged=changed;

        this.startDateChanged=changed;
        this.intervalChanged=changed;
        this.rankingAlgorithmChanged=changed;

    }

    @Override
    public String getSelectedInstrument()
    {
        return selectedInstrument;
    }

    @Override
    public void setSelectedInstrument(String selectedInstrument)
    {
        // A null argument is ignored entirely, leaving both the name and the flag as they were.
        // Otherwise the stored name must be non-null for the equals call.
        if (selectedInstrument!=null)
        {
            setSelectedInstrumentChanged(!this.selectedInstrument.equals(selectedInstrument));
            this.selectedInstrument = selectedInstrument;
        }
    }

    private void setSelectedInstrumentChanged(boolean b) {

        this.selectedInstrumentChanged=b;
    }

    @Override
    public int getStepInterval()
    {
        return interval;
    }

    @Override
    public void setStepInterval(int interval)
    {
        // The flag feeds visibilityConstraintChanged; for example, changing 10 to 5 sets it.
        setIntervalChanged(this.interval != interval);
        this.interval = interval;
    }

    public boolean isSeeingEnabled()
    {
        return seeingEnabled;
    }

    @Override
    public void setSeeingEnabled(boolean seeingEnabled)
    {
        // Only the minimum-seeing switch flag is touched here.
        setSeeingEnabledChanged(this.seeingEnabled != seeingEnabled);

        this.seeingEnabled = seeingEnabled;
    }
	
	@Override
	public void setSeeingMaxEnabled(boolean seeingMaxEnabled)
	{
		// The max-seeing toggle keeps its own flag, separate from the minimum-seeing flag.
		seeingMaxEnabledChanged = (this.seeingMaxEnabled != seeingMaxEnabled);

		this.seeingMaxEnabled = seeingMaxEnabled;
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

    @Override
    public void setWindEnabled(boolean windEnabled) {
        // windEnabledChanged is one of the flags weatherChanged reads.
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

    @Override
    public boolean getSkyTranspEnabled()
    {
        return skyTranspEnabled;
    }
 

	@Override
    public void setSkyTranspEnabled(boolean skyTranspEnabled)
    {
        // skyTranspEnabledChanged is one of the flags weatherChanged reads.
        setSkyTranspEnabledChanged(this.skyTranspEnabled != skyTranspEnabled);
        this.skyTranspEnabled = skyTranspEnabled;
    }

	public boolean isSkyTranspEnabledChanged()
    {
        return skyTranspEnabledChanged;
    }

    public void setSkyTranspEnabledChanged(boolean skyTranspEnabledChanged)
    {
        this.skyTranspEnabledChanged = skyTranspEnabledChanged;
    }

	public boolean isZenithConstrain() {
		return zenithConstrain;
	}

	public void setZenithConstrain(boolean zenithConstrain) {
        // Same field and flag as setTelescopeZenithConstraint.
        setZenithConstrainChanged(this.zenithConstrain != zenithConstrain);

		this.zenithConstrain = zenithConstrain;
	}

	public String [] getCurrentQueueInst()
	{
		return currentQueueInst;
	}


	public String [] getCurrentQueueTel()
	{
		return currentQueueTel;
	}
	
	public boolean isSelectedInstrumentChanged()
	{
		return selectedInstrumentChanged;
	}

	@Override
	public void setEndDate(Date endDate) {
		// Calls equals on the stored end date, so it must be non-null. endDateChanged feeds only
		// visibilityConstraintChanged.
		setEndDateChanged(!this.endDate.equals(endDate));
        this.endDate = endDate;
	}


    @Override
    public String getSkyTransp()
    {
        return skyTranspValue;
    }

    @Override
    public void setSkyTransp(String skyTranspValue)
    {
        // Calls equals on the stored code, which setDefaults makes non-null; a null argument
        // counts as a change.
        setSkyTranspChanged(!this.skyTranspValue.equals(skyTranspValue));

        this.skyTranspValue = skyTranspValue;
    }

    @Override
    public void setAtm(ATM atmValue)
    {
        // Requires a non-null stored ATM value for the equals comparison.
        setAtmChanged(!this.atmValue.equals(atmValue));

        this.atmValue = atmValue;
    }

    @Override
    public Seeing getSeeing()
    {
        return seeing;
    }
	
	@Override
	public Seeing getMaxSeeing()
	{
		return maxSeeing;
	}

    @Override
    public void setSeeing(Seeing seeing)
    {
        // Compared through Seeing's equals; the stored minimum seeing must be non-null.
        setSeeingMinValueChanged(!this.seeing.equals(seeing));

        this.seeing = seeing;
    }

	@Override
	public void setMaxSeeing(Seeing seeing)
	{
		// Compared against the stored maximum, which setDefaults makes non-null.
		setSeeingMaxValueChanged(!this.maxSeeing.equals(seeing));

		maxSeeing = seeing;
	}
	
    @Override
    public boolean getSeeingEnabled()
    {
        return seeingEnabled;
    }

	public boolean getSeeingMaxEnabled()
	{
		return seeingMaxEnabled;
	}

    @Override
    public int getWind()
    {
        return wind;
    }

    @Override
    public void setWind(int wind)
    {
        // Compared through getWind, which returns the raw int.
        setWindValueChanged(getWind() != wind);

        this.wind = wind;
    }

    @Override
    public boolean getWindEnabled()
    {
        return windEnabled;
    }

    @Override
    public OrangWidgetsData getWidgetsData() {
        return data;
    }

    @Override
    public boolean optionsChanged()
    {
        // Short-circuits in order: queue selection, then weather, visibility and ranking, so later
        // groups are skipped once one reports a change.
        return obSelectionChanged() || weatherChanged() || visibilityConstraintChanged() || rankAlgorithmChanged();
    }

    public boolean isEndDateChanged() {
        return endDateChanged;
    }

    public void setEndDateChanged(boolean endDateChanged) {
        this.endDateChanged = endDateChanged;
    }

    /**
     * Return the LST at the start date in hours.
     * @return the LST hours as double. 
     */
    @Override
    public double getLSTHours()
    {
        // For example, an LST of pi radians becomes 180 degrees, and dividing by 15 degrees per
        // hour gives 12.0 hours.
        double lst = getLSTRadians();
        // Convert in hours
        lst = Math.toDegrees(lst)/15.0;
        
        return lst;
    }
    
    /**
     * Return the LST at the start date in HH:MM:SS.
     * @return the LST HH:MM:SS as String. 
     */
    @Override
    public String getLSThhmmss()
    {
        double lst = getLSTRadians();
        // Convert in hh:mm:ss
        String toHHMMSS = Convert.radiansToHHMMSS(lst);
        
        return toHHMMSS;
    }
    
    /**
     * Return the LST at the start date in radians.
     * @return the LST in radians as double. 
     */
    @Override
    public double getLSTRadians()
    {
        Date start = getStartDate();
        // The Julian date of the start date comes from JulianDate.getJDC. A new VisibilityJCalc is
        // made per call, and only longitude is passed to it.
        double jdate = JulianDate.getJDC(start);
        double longitude = getLongitude();
        VisibilityJCalc visi = new VisibilityJCalc();
        double lst = visi.getLST(jdate, longitude); 
        return lst;
    }
    
    /**
     * Returns the FLI value at the start date.
     * @return FLI value as double.
     */
    @Override
	public double getFLI()
    {
        Date start = getStartDate();
        // Unlike the LST calculation, the FLI calculation uses both coordinates along with the
        // start date's Julian date.
        double jdate = JulianDate.getJDC(start);
        double longitude = getLongitude();
        double latitude = getLatitude();
        VisibilityJCalc visi = new VisibilityJCalc();
        return visi.getFLIValue(jdate, longitude, latitude);
    }


    @Override
	public TreeSet <QueueInfo> getQueues()
    {
        // The result comes from the matching lookup, not as a copy; the empty set built above is
        // replaced in every branch that returns.
        int queueSelectionType = getObSelectionType();
        TreeSet <QueueInfo> queueList = new TreeSet <QueueInfo> ();

        // 1: by instrument, 0: by telescope, 2: selected queues
        if (queueSelectionType == 1)
        {
            queueList = this.getQueuesInstruments();
        }
        else if (queueSelectionType == 0)
        {
            queueList = this.getQueuesTelescopes();
        }
        else if (queueSelectionType == 2)
        {
            queueList = this.getSelectedQueues();
        }
        else
        {
            // Any other type, including the default -1 from setDefaults, raises
            // UnsupportedOperationException, so a valid type must be set before calling this.
            throw new UnsupportedOperationException("operation "+queueSelectionType+" in selection not supported");

        }

        return queueList;
    }

    private void setTwilightChanged(boolean twilightToleranceChanged)
    {
        this.twilightToleranceChanged=twilightToleranceChanged;
    }

    @Override
    public int getSiderealValueTolerance() {
        return siderealTimeValue;
    }

    @Override
    public void setSiderealValueTolerance(int siderealTimeValue) {
        // Records its change in sidTimeConstrainChanged, the same flag as the sidereal toggle, so
        // tolerance edits reach visibilityConstraintChanged.
        setSidTimeConstrainChanged(siderealTimeValue != this.siderealTimeValue );
        this.siderealTimeValue = siderealTimeValue;
    }
    
    @Override
  public boolean isBaselineConstraint()
   {
       return baselinesEnabled;
   }
   
    @Override
  public void setBaselineConstraint(boolean baselineCheck)
   {
       // Keeps no change flag, so toggling baselines does not affect optionsChanged.
       baselinesEnabled = baselineCheck;
   }
    
    @Override
  public String[] getBaselineStations()
   {
       return baselineStations;
   }
      
    @Override
  public void setBaselineStations(String [] baselineStations)
   {
       // Stores the caller's array reference as given.
       this.baselineStations = baselineStations;
   }

    @Override
	public boolean getAtmEnabled()
	{
		// ATM is always enabled
		return true;
	}

	public void setAtmEnabledChanged(boolean atmEnabledChanged)
	{
		this.atmEnabledChanged = atmEnabledChanged;
	}

	public void setPwvEnabledChanged(boolean pwvEnabledChanged)
	{
		this.pwvEnabledChanged = pwvEnabledChanged;
	}

	@Override
	public void setPwvEnabled(boolean pwvEnabled)
	{
		// pwvEnabledChanged is one of the flags weatherChanged reads.
		setPwvEnabledChanged(this.pwvEnabled != pwvEnabled);

		this.pwvEnabled = pwvEnabled;
	}
	@Override
	public boolean getPwvEnabled()
	{
		return pwvEnabled;
	}
	@Override
	public void setPwv(Pwv pwvValue)
	{
		// Calls equals on the stored value, which setDefaults makes non-null; a null argument
		// counts as a change.
		setPwvChanged( !this.pwvValue.equals(pwvValue) );
		this.pwvValue = pwvValue;
	}

	@Override
	public void setMaskCheck(boolean verifyMask) {
		// Its change flag is read through isMaskCheckChanged and is not part of optionsChanged.
		setMaskCheckChanged(maskConstrain != verifyMask);
		this.maskConstrain = verifyMask;
	}

	@Override
	public boolean isMaskConstraint() {
		return this.maskConstrain;
	}
	
	public boolean isMaskCheckChanged()
    {
        return maskCheckConstrainChanged;
    }

    public void setMaskCheckChanged(boolean maskCheckConstrainChanged)
    {
        this.maskCheckConstrainChanged=maskCheckConstrainChanged;
    }
	
	@Override
	public void setLaserCheck(boolean laserEnabled) {
		// Its change flag is read through isLaserCheckChanged and is not part of optionsChanged.
		setLaserCheckChanged(laserOn != laserEnabled);
		this.laserOn = laserEnabled;
	}

	@Override
	public boolean isLaserConstraint() {
		return this.laserOn;
	}
	
	public boolean isLaserCheckChanged()
    {
        return laserCheckConstrainChanged;
    }

	public void setLaserCheckChanged(boolean laserCheckConstrainChanged)
	{
		this.laserCheckConstrainChanged=laserCheckConstrainChanged;
	}

    @Override
    public void setScheduleCheck(boolean scheduleEnabled) {
        // Its change flag is read through isScheduleCheckChanged and is not part of
        // optionsChanged.
        setScheduleCheckChanged(scheduleConstrain != scheduleEnabled);
        this.scheduleConstrain = scheduleEnabled;
    }

    @Override
    public boolean isScheduleConstraint() {
        return this.scheduleConstrain;
    }

    public void setScheduleCheckChanged(boolean scheduleCheckConstrainChanged)
    {
        this.scheduleCheckConstrainChanged=scheduleCheckConstrainChanged;
    }

    public boolean isScheduleCheckChanged()
    {
        return scheduleCheckConstrainChanged;
    }
}
