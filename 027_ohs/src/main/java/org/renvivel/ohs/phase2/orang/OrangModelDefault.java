package org.renvivel.ohs.phase2.orang;

import java.util.Date;
import java.util.Objects;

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
 * This class is the model used when running Orang.
 * 
 */
public class OrangModelDefault implements OrangModel {

	/**
	 * Selected OB selection type.
	 */
	private int obSelectionType_;

	private String selectedTelescope_;

	private String selectedInstrument_;

	/**
	 * Array containing selected queues
	 */
	private String[] selectedQueues_;

	/**
	 * Check if the ob selection specification in Orang was changed by the user.
	 */
	private boolean obSelectionTypeChanged_;

	/**
	 * Verify if the selected queues are changed.
	 */
	private boolean selectedQueuesChanged_;

	/**
	 * Verify if a different instrument is selected.
	 */
	private boolean selectedInstrumentChanged_;

	/**
	 * Verify if a different telescope is selected.
	 */
	private boolean selectedTelescopeChanged_;

	/**
	 * String array containing the queue names.
	 */
	private String[] currentQueueTel_;

	/**
	 * String array containing the queue names.
	 */
	private String[] currentQueueInst_;

	/**
	 * Enable/Disable the minimum seeing button.
	 */
	private boolean seeingEnabled_;

	/**
	 * Enable/Disable the wind button.
	 */
	private boolean windEnabled_;

	/**
	 * Enable/Disable the sky transparents button.
	 */
	private boolean skyTranspEnabled_;

	/**
	 * Instance of the wind info value.
	 */
	private int wind_;

	/**
	 * instance field string for the sky transparency.
	 */
	private String skyTranspValue_;

	/**
	 * Instance string for the seeing value.
	 */
	private String seeing_;

	/**
	 * Instance string for the max seeing value.
	 */
	private String maxSeeing_;

	/**
	 * Check if the minimum seeing button has changed options.
	 */
	private boolean seeingEnabledChanged_;

	/**
	 * Check if the wind button has changed options.
	 */
	private boolean windEnabledChanged_;

	/**
	 * Check if the sky transparent button has changed options.
	 */
	private boolean skyTranspEnabledChanged_;

	/**
	 * Check if the seeing value has changed.
	 */
	private boolean seeingMinValueChanged_;

	/**
	 * Check if the max seeing value has changed.
	 */
	private boolean seeingMaxValueChanged_;

	/**
	 * Check if the wind value has changed.
	 */
	private boolean windValueChanged_;

	/**
	 * Check if the sky transparency value has changed.
	 */
	private boolean skyTranspChanged_;

	/**
	 * Whether the FLI constraint is applied.
	 */
	private boolean fliConstrain_;

	/**
	 * Whether the moon distance constraint is applied.
	 */
	private boolean moonDistanceConstrain_;

	/**
	 * Whether the sun angle constraint is applied.
	 */
	private boolean sunAngleConstrain_;

	/**
	 * Whether the moon angle constraint is applied.
	 */
	private boolean moonAngleConstrain_;

	/**
	 * Whether the time interval constraint is applied.
	 */
	private boolean timeConstrain_;

	/**
	 * Whether the sidereal time interval constraint is applied.
	 */
	private boolean sidTimeConstrain_;

	/**
	 * Whether the telescope zenith constraint is applied.
	 */
	private boolean zenithConstrain_;

	/**
	 * Whether the execution check is applied.
	 */
	private boolean executionConstrain_;

	/**
	 * Check if the FLI constraint value has changed.
	 */
	private boolean fliConstrainChanged_;

	/**
	 * Check if the moon distance constraint value has changed.
	 */
	private boolean moonDistanceConstrainChanged_;

	/**
	 * Check if the sun angle constraint value has changed.
	 */
	private boolean sunAngleConstrainChanged_;

	/**
	 * Check if the moon angle constraint value has changed.
	 */
	private boolean moonAngleConstrainChanged_;

	/**
	 * Check if the time constraint value has changed.
	 */
	private boolean timeConstrainChanged_;

	/**
	 * Check if the sidereal time constraint value has changed.
	 */
	private boolean sidTimeConstrainChanged_;

	/**
	 * Check if the zenith constraint value has changed.
	 */
	private boolean zenithConstrainChanged_;

	/**
	 * Check if the execution check value has changed.
	 */
	private boolean executionCheckConstrainChanged_;

	/**
	 * Relaxation percentage of the FLI constraint.
	 */
	private int fliRelaxPercentage_;

	/**
	 * Relax percentage of the moon distance constraint.
	 */
	private int moonRelaxPercentage_;

	/**
	 * Percentage of the airmass relax.
	 */
	private int airmassValuePercentage_;

	/**
	 * Degree of the sun angle.
	 */
	private int sunAngleDegree_;

	/**
	 * Degree of the moon angle.
	 */
	private int moonAngleDegree_;

	/**
	 * Check the FLI relax percentage value has changed.
	 */
	private boolean fliRelaxPercentageChanged_;

	/**
	 * Check the moon distance relax percentage value has changed.
	 */
	private boolean moonRelaxPercentageChanged_;

	/**
	 * Check if the airmass percentage value has changed.
	 */
	private boolean airmassValuePercentageChanged_;

	/**
	 * Check if the sun angle value has changed.
	 */
	private boolean sunAngleDegreeChanged_;

	/**
	 * Check if the moon angle value has changed.
	 */
	private boolean moonAngleDegreeChanged_;

	/**
	 * Instance string for the user account.
	 */
	private String user;

	/**
	 * Instance Date object for the start period.
	 */
	private Date startDate_;

	/**
	 * Instance Date object for the end period.
	 */
	private Date endDate_;

	/**
	 * Check if the start period has changed.
	 */
	private boolean startDateChanged_;

	/**
	 * Check if the end period has changed.
	 */
	private boolean endDateChanged_;

	/**
	 * Instance integer for the step interval.
	 */
	private int interval;

	/**
	 * Check if the step interval has been changed.
	 */
	private boolean intervalChanged_;

	/**
	 * Instance string for the duration.
	 */
	private String duration;

	/**
	 * Check if the duration has changed.
	 */
	private boolean durationChanged_;

	/**
	 * Instance field for latitude.
	 */
	private double latitude_;

	/**
	 * Instance field containing the longitude value.
	 */
	private double longitude_;

	/**
	 * Instance string for the rank algorithm.
	 */
	private String rankingAlgorithm;

	/**
	 * Check if the rank algorithm has changed.
	 */
	private boolean rankingAlgorithmChanged_;

	/**
	 * Instance string for the timeline algorithm.
	 */
	private String timelineAlgorithm;

	/**
	 * Check if the timeline algorithm has changed.
	 */
	private boolean timelineAlgorithmChanged_;

	/**
	 * Field that will contain the widget containing ui data.
	 */
	private OrangWidgetsData data;

	/**
	 * Constructor will initialise the model with default values.
	 * 
	 * @param data the widgets data used by the model.
	 */
	public OrangModelDefault(OrangWidgetsData data) {
		// data must be assigned before setDefaults runs. The change flags are cleared afterwards
		// so that a new model reports no changes.
		this.data = data;
		setDefaults();
		setModelChanged(false);
	}

	/**
	 * Sets the default UI values.
	 */
	private void setDefaults() {
		// -1 stands for no selection type chosen yet.
		obSelectionType_ = -1;
		selectedTelescope_ = "";
		selectedInstrument_ = "";
		selectedQueues_ = new String[0];
		currentQueueTel_ = new String[0];
		currentQueueInst_ = new String[0];
		seeingEnabled_ = true;
		windEnabled_ = true;
		skyTranspEnabled_ = true;
		seeing_ = String.valueOf(0.2f);
		maxSeeing_ = String.valueOf(2.0f);
		wind_ = 0;
		skyTranspValue_ = "1PHO";
		fliConstrain_ = true;
		moonDistanceConstrain_ = true;
		sunAngleConstrain_ = true;
		moonAngleConstrain_ = true;
		timeConstrain_ = false;
		sidTimeConstrain_ = false;
		zenithConstrain_ = true;
		executionConstrain_ = true;
		fliRelaxPercentage_ = 0;
		moonRelaxPercentage_ = 0;
		airmassValuePercentage_ = 0;
		sunAngleDegree_ = -18;
		moonAngleDegree_ = 0;
		interval = 10;
		duration = "4";
		rankingAlgorithm = "";
		timelineAlgorithm = "";
		// Both dates start at construction time, so the initial range is empty.
		startDate_ = new Date();
		endDate_ = new Date();

		Config cfg = Config.getCfg();

		// The user is the configured account id turned into text. The observatory location also
		// comes from the application configuration.
		this.user = String.valueOf(cfg.getAccountId());

		this.latitude_ = AppConfig.getAppConfig().getLatitude();
		this.longitude_ = AppConfig.getAppConfig().getLongitude();
	}

	@Override
	public String getSelectedTelescope() {
		return selectedTelescope_;
	}

	@Override
	public void setSelectedTelescope(String obSelectionTelescope) {
		// null when the window's telescope list is empty (no "today" queue)
		setSelectedTelescopeChanged(!Objects.equals(selectedTelescope_, obSelectionTelescope));
		this.selectedTelescope_ = obSelectionTelescope;
	}

	@Override
	public int getObSelectionType() {
		return obSelectionType_;
	}

	@Override
	public void setObSelectionType(int obSelectionType) {
		this.setObSelectionTypeChanged(obSelectionType != obSelectionType_);
		this.obSelectionType_ = obSelectionType;
	}

	/**
	 * Returns the seeing value or 0.2 if none is set.
	 * @return the current selected seeing value.
	 */
	@Override
	public Seeing getSeeingValue() {
		Seeing seeingValue = new Seeing((double) 0.2f);

		if ((seeing_ != null) && !seeing_.equals("")) {
			seeingValue = new Seeing(seeing_);
		}
		return seeingValue;
	}

	/**
	 * Returns the max seeing value or 2.0 if none is set.
	 * @return the current selected max seeing value.
	 */
	@Override
	public Seeing getMaxSeeingValue() {
		Seeing seeingValue = new Seeing(2.0);

		if ((maxSeeing_ != null) && !maxSeeing_.equals("")) {
			seeingValue = new Seeing(maxSeeing_);
		}
		return seeingValue;
	}

	@Override
	public WindInfo getWindValue() {
		WindInfo windInfoValue = new WindInfo(wind_);
		return windInfoValue;
	}

	@Override
	public SkyTransparency getSkyTranspValue() {
		SkyTransparency skyTransp = new SkyTransparency("1PHO");

		if ((skyTranspValue_ != null) && !skyTranspValue_.equals("")) {
			skyTransp = new SkyTransparency(skyTranspValue_);
		}
		return skyTransp;
	}

	@Override
	public int getAirmassValuePercentage() {
		return airmassValuePercentage_;
	}

	@Override
	public void setAirmassValuePercentage(int airmassValuePercentage) {
		this.setAirmassValuePercentageChanged(airmassValuePercentage != this.airmassValuePercentage_);
		this.airmassValuePercentage_ = airmassValuePercentage;
	}

	@Override
	public boolean isFliConstrain() {
		return fliConstrain_;
	}

	@Override
	public void setFliConstrain(boolean fliConstrain) {
		this.setFliConstrainChanged((fliConstrain_ != fliConstrain));
		this.fliConstrain_ = fliConstrain;
	}

	@Override
	public int getFliRelaxPercentage() {
		return fliRelaxPercentage_;
	}

	@Override
	public void setFliRelaxPercentage(int fliRelaxPercentage) {
		this.setFliRelaxPercentageChanged(fliRelaxPercentage_ != fliRelaxPercentage);
		this.fliRelaxPercentage_ = fliRelaxPercentage;
	}

	@Override
	public boolean isMoonAngleConstrain() {
		return moonAngleConstrain_;
	}

	@Override
	public void setMoonAngleConstrain(boolean moonAngleConstrain) {
		this.setMoonAngleConstrainChanged(moonAngleConstrain_ != moonAngleConstrain);
		this.moonAngleConstrain_ = moonAngleConstrain;
	}

	@Override
	public int getMoonAngleDegree() {
		return moonAngleDegree_;
	}

	@Override
	public void setMoonAngleDegree(int moonAngleDegree) {
		this.setMoonAngleDegreeChanged(moonAngleDegree_ != moonAngleDegree);
		this.moonAngleDegree_ = moonAngleDegree;
	}

	@Override
	public boolean isMoonDistanceConstrain() {
		return moonDistanceConstrain_;
	}

	@Override
	public void setMoonDistanceConstrain(boolean moonDistanceConstrain) {
		this.setMoonDistanceConstrainChanged(moonDistanceConstrain_ != moonDistanceConstrain);
		this.moonDistanceConstrain_ = moonDistanceConstrain;
	}

	@Override
	public int getMoonRelaxPercentage() {
		return moonRelaxPercentage_;
	}

	@Override
	public void setMoonRelaxPercentage(int moonRelaxPercentage) {
		this.setMoonRelaxPercentageChanged(moonRelaxPercentage_ != moonRelaxPercentage);
		this.moonRelaxPercentage_ = moonRelaxPercentage;
	}

	@Override
	public boolean isSunAngleConstrain() {
		return sunAngleConstrain_;
	}

	@Override
	public void setSunAngleConstrain(boolean sunAngleConstrain) {
		this.setSunAngleConstrainChanged(sunAngleConstrain_ != sunAngleConstrain);
		this.sunAngleConstrain_ = sunAngleConstrain;
	}

	@Override
	public int getSunAngleDegree() {
		return sunAngleDegree_;
	}

	@Override
	public void setSunAngleDegree(int sunAngleDegree) {
		this.setSunAngleDegreeChanged(sunAngleDegree_ != sunAngleDegree);
		this.sunAngleDegree_ = sunAngleDegree;
	}

	@Override
	public void setRankingAlgorithm(String rankingAlgorithm) {
		this.setRankingAlgorithmChanged(!this.rankingAlgorithm.equals(rankingAlgorithm));
		this.rankingAlgorithm = rankingAlgorithm;
	}

	@Override
	public String getRankingAlgorithm() {
		return rankingAlgorithm;
	}

	/**
	 * Returns an instance of VisicalcOptions class that contains data from the GUI.
	 * @return the visicalc options.
	 */
	@Override
	public VisicalcOptions getVisiCalcOptions() {
		VisicalcOptions options = new VisicalcOptions();
		options.setCalcAirmass(true);
		options.setCalcFli(isFliConstrain());
		options.setCalcMoonDist(isMoonDistanceConstrain());
		options.setCalcSun(isSunAngleConstrain());
		options.setCalcMoon(isMoonAngleConstrain());
		options.setCalcTimeInterval(isTimeIntervalConstrain());
		options.setCalcSiderealTimeInterval(isSidTimeIntervalConstrain());

		options.setFliTolerance(getFliRelaxPercentage());
		options.setMoonDistanceTolerance(getMoonRelaxPercentage());
		options.setAirmassTolerance(getAirmassValuePercentage());
		options.setSunConstraint(getSunAngleDegree());
		options.setMoonConstraint(getMoonAngleDegree());
		return options;
	}

	@Override
	public boolean isTimeIntervalConstrain() {
		return timeConstrain_;
	}

	@Override
	public boolean isSidTimeIntervalConstrain() {
		return sidTimeConstrain_;
	}

	@Override
	public void setTimeIntervalConstrain(boolean value) {
		this.setTimeConstrainChanged(timeConstrain_ != value);
		this.timeConstrain_ = value;
	}

	@Override
	public void setSidTimeIntervalConstrain(boolean value) {
		this.setSidTimeConstrainChanged(sidTimeConstrain_ != value);
		this.sidTimeConstrain_ = value;
	}

	@Override
	public String getUser() {
		return user;
	}

	/**
	 * This model never grants super-user rights, whatever the account is.
	 */
	@Override
	public boolean isSuperUser() {
		return false;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public Date getStartDate() {
		return startDate_;
	}

	@Override
	public Date getEndDate() {
		return endDate_;
	}

	@Override
	public void setStartDate(Date date) {
		// Date.equals compares milliseconds, so changing only the time of day also counts as a
		// change. The current start date must be non-null.
		this.setStartDateChanged(!startDate_.equals(date));
		this.startDate_ = date;
	}

	/**
	 * Despite its name, this stores the end date. It does not set the end-date change flag, unlike
	 * setEndDate.
	 */
	public void getEndDate(Date date) {
		endDate_ = date;
	}

	/**
	 * Despite its name, this stores the step interval. It does not set the interval change flag,
	 * unlike setStepInterval.
	 */
	public void getStepInterval(int step) {
		interval = step;
	}

	@Override
	public double getLatitude() {
		return latitude_;
	}

	@Override
	public double getLongitude() {
		return longitude_;
	}

	/**
	 * Updating the location does not mark anything as changed, but getLST and getFLI use the new
	 * value.
	 */
	public void setLatitude(double latitude) {
		latitude_ = latitude;
	}

	public void setLongitude(double longitude) {
		longitude_ = longitude;
	}

	@Override
	public String getEndISODate() {
		return Convert.dateToIsoDate(getEndDate());
	}

	@Override
	public String getStartISODate() {
		return Convert.dateToIsoDate(getStartDate());
	}

	@Override
	public String[] getSelectedQueues() {
		return selectedQueues_;
	}

	/**
	 * The caller's array is stored as it is, not copied. Later edits to that array by the caller
	 * will not be caught by arrayChanged.
	 */
	@Override
	public void setSelectedQueues(String[] selectedQueues) {
		boolean changed = this.arrayChanged(selectedQueues_, selectedQueues);
		this.setSelectedQueuesChanged(changed);
		this.selectedQueues_ = selectedQueues;
	}

	/**
	 * Reports a change when the lengths differ, or when some new entry is absent from the old
	 * array. Order is ignored, so a reordered array with the same entries counts as unchanged.
	 * Duplicates are compared only by presence: old {A, A, B} and new {A, B, B} have the same
	 * length and every new entry is found, so this reports no change. A null entry in newArray
	 * throws NullPointerException inside find. A null array for either argument throws
	 * NullPointerException on length.
	 */
	private boolean arrayChanged(String[] oldArray, String[] newArray) {
		boolean changed = false;
		if (oldArray.length != newArray.length) {
			changed = true;
		} else {
			for (int i = 0; i < newArray.length; i++) {
				String str = newArray[i];
				if (!find(str, oldArray)) {
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Returns true when any element equals queue. The scan does not stop at the first match. queue
	 * must be non-null, but null elements in strings are allowed because equals(null) returns
	 * false.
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

	@Override
	public String getTimelineAlgorithm() {
		return timelineAlgorithm;
	}

	@Override
	public void setTimelineAlgorithm(String timelineAlgorithm) {
		this.setTimelineAlgorithmChanged(!this.timelineAlgorithm
				.equals(timelineAlgorithm));
		this.timelineAlgorithm = timelineAlgorithm;
	}

	public void setQueuesTelescopes(String[] currentQueueTel) {
		this.currentQueueTel_ = currentQueueTel;
	}

	public void setQueuesInstruments(String[] currentQueueInst) {
		this.currentQueueInst_ = currentQueueInst;
	}

	/**
	 * Builds the constraint from the getters, so an empty seeing or sky transparency becomes its
	 * fallback value. The three enabled flags are passed in as they stand.
	 */
	@Override
	public WeatherConstraint getWeatherConstraint() {
		Seeing seeing = getSeeingValue();
		Seeing maxSeeing = getMaxSeeingValue();
		WindInfo windInfo = getWindValue();
		SkyTransparency skyTransp = getSkyTranspValue();

		WeatherConstraint constraint = new WeatherConstraint(seeing, maxSeeing,
				skyTransp, windInfo, getSeeingEnabled(),
				getSkyTranspEnabled(), getWindEnabled());
		return constraint;
	}

	/**
	 * The queues are looked up from the widgets data for the current telescope each time. The
	 * array stored by setQueuesTelescopes is not used here. A null telescope gives an empty array.
	 */
	@Override
	public String[] getQueuesTelescopes() {
		String tel = getSelectedTelescope();

		String[] queueTel = new String[0];
		if (tel != null) {
			queueTel = this.data.getQueueTel(tel);
		}
		return queueTel;
	}

	/**
	 * The queues are looked up from the widgets data for the current instrument.
	 * setQueuesInstruments does not affect the result. A null instrument gives an empty array.
	 */
	@Override
	public String[] getQueuesInstruments() {
		String instrument = getSelectedInstrument();

		String[] queueInst = new String[0];
		if (instrument != null) {
			queueInst = this.data.getQueueInst(instrument);
		}
		return queueInst;
	}

	@Override
	public void setTelescopeZenithConstraint(boolean verifyZenith) {
		this.setZenithConstrainChanged(zenithConstrain_ != verifyZenith);
		zenithConstrain_ = verifyZenith;
	}

	@Override
	public boolean isTelescopeZenithConstraint() {
		return zenithConstrain_;
	}

	@Override
	public void setExecutionCheck(boolean verifyExecution) {
		this.setExecutionCheckChanged(executionConstrain_ != verifyExecution);
		executionConstrain_ = verifyExecution;
	}

	@Override
	public boolean isExecutionConstraint() {
		return executionConstrain_;
	}

	@Override
	public boolean obSelectionChanged() {
		return obSelectionTypeChanged_ || selectedQueuesChanged_
				|| selectedInstrumentChanged_ || selectedTelescopeChanged_;
	}

	/**
	 * Besides the weather fields, this also reports true when the start date changed. The end date
	 * is not part of this check.
	 */
	@Override
	public boolean weatherChanged() {
		boolean isChanged = false;
		if (seeingMinValueChanged_ || seeingMaxValueChanged_
				|| seeingEnabledChanged_ || skyTranspChanged_
				|| skyTranspEnabledChanged_ || windValueChanged_
				|| windEnabledChanged_ || startDateChanged_) {
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * Covers the date range, step, duration, relax percentages, angles and every constraint
	 * toggle, including zenith and execution. The start date is counted both here and in
	 * weatherChanged.
	 */
	@Override
	public boolean visibilityConstraintChanged() {
		return this.startDateChanged_ || this.endDateChanged_ || this.intervalChanged_
				|| this.durationChanged_
				|| this.airmassValuePercentageChanged_
				|| this.fliRelaxPercentageChanged_
				|| this.moonRelaxPercentageChanged_
				|| this.sunAngleDegreeChanged_
				|| this.moonAngleDegreeChanged_ || this.fliConstrainChanged_
				|| this.moonDistanceConstrainChanged_
				|| this.moonAngleConstrainChanged_
				|| this.sunAngleConstrainChanged_ || this.timeConstrainChanged_
				|| this.sidTimeConstrainChanged_
				|| this.zenithConstrainChanged_
				|| executionCheckConstrainChanged_;
	}

	@Override
	public boolean rankAlgorithmChanged() {
		return rankingAlgorithmChanged_;
	}

	public boolean isAirmassValuePercentageChanged() {
		return airmassValuePercentageChanged_;
	}

	public void setAirmassValuePercentageChanged(
		boolean airmassValuePercentageChanged) {
		this.airmassValuePercentageChanged_ = airmassValuePercentageChanged;
	}

	public boolean isFliConstrainChanged() {
		return fliConstrainChanged_;
	}

	public void setFliConstrainChanged(boolean fliConstrainChanged) {
		this.fliConstrainChanged_ = fliConstrainChanged;
	}

	public boolean isFliRelaxPercentageChanged() {
		return fliRelaxPercentageChanged_;
	}

	public void setFliRelaxPercentageChanged(boolean fliRelaxPercentageChanged) {
		this.fliRelaxPercentageChanged_ = fliRelaxPercentageChanged;
	}

	public boolean isIntervalChanged() {
		return intervalChanged_;
	}

	public void setIntervalChanged(boolean intervalChanged) {
		this.intervalChanged_ = intervalChanged;
	}

	public boolean isMoonAngleConstrainChanged() {
		return moonAngleConstrainChanged_;
	}

	public void setMoonAngleConstrainChanged(boolean moonAngleConstrainChanged) {
		this.moonAngleConstrainChanged_ = moonAngleConstrainChanged;
	}

	public boolean isMoonAngleDegreeChanged() {
		return moonAngleDegreeChanged_;
	}

	public void setMoonAngleDegreeChanged(boolean moonAngleDegreeChanged) {
		this.moonAngleDegreeChanged_ = moonAngleDegreeChanged;
	}

	public boolean isMoonDistanceConstrainChanged() {
		return moonDistanceConstrainChanged_;
	}

	public void setMoonDistanceConstrainChanged(
		boolean moonDistanceConstrainChanged) {
		this.moonDistanceConstrainChanged_ = moonDistanceConstrainChanged;
	}

	public boolean isMoonRelaxPercentageChanged() {
		return moonRelaxPercentageChanged_;
	}

	public void setMoonRelaxPercentageChanged(boolean moonRelaxPercentageChanged) {
		this.moonRelaxPercentageChanged_ = moonRelaxPercentageChanged;
	}

	public boolean isObSelectionTypeChanged() {
		return obSelectionTypeChanged_;
	}

	public void setObSelectionTypeChanged(boolean obSelectionTypeChanged) {
		this.obSelectionTypeChanged_ = obSelectionTypeChanged;
	}

	public boolean isRankingAlgorithmChanged() {
		return rankingAlgorithmChanged_;
	}

	public void setRankingAlgorithmChanged(boolean rankingAlgorithmChanged) {
		this.rankingAlgorithmChanged_ = rankingAlgorithmChanged;
	}

	public boolean isSeeingMinValueChanged() {
		return seeingMinValueChanged_;
	}

	public void setSeeingMinValueChanged(boolean seeingValueChanged) {
		this.seeingMinValueChanged_ = seeingValueChanged;
	}

	public void setSeeingMaxValueChanged(boolean seeingValueChanged) {
		this.seeingMaxValueChanged_ = seeingValueChanged;
	}

	public boolean isSeeingMaxValueChanged() {
		return seeingMaxValueChanged_;
	}

	public boolean isWindValueChanged() {
		return windValueChanged_;
	}

	public void setWindValueChanged(boolean windValueChanged) {
		this.windValueChanged_ = windValueChanged;
	}

	public boolean isSelectedQueuesChanged() {
		return selectedQueuesChanged_;
	}

	public void setSelectedQueuesChanged(boolean selectedQueuesChanged) {
		this.selectedQueuesChanged_ = selectedQueuesChanged;
	}

	public boolean isSidTimeConstrain() {
		return sidTimeConstrain_;
	}

	@Override
	public void setSidTimeConstrain(boolean sidTimeConstrain) {
		this.setSidTimeConstrainChanged(sidTimeConstrain_ != sidTimeConstrain);
		sidTimeConstrain_ = sidTimeConstrain;
	}

	public boolean isSidTimeConstrainChanged() {
		return sidTimeConstrainChanged_;
	}

	public void setSidTimeConstrainChanged(boolean sidTimeConstrainChanged) {
		this.sidTimeConstrainChanged_ = sidTimeConstrainChanged;
	}

	public boolean isSkyTranspChanged() {
		return skyTranspChanged_;
	}

	public void setSkyTranspChanged(boolean skyTranspChanged) {
		this.skyTranspChanged_ = skyTranspChanged;
	}

	public boolean isStartDateChanged() {
		return startDateChanged_;
	}

	public void setStartDateChanged(boolean startDateChanged) {
		this.startDateChanged_ = startDateChanged;
	}

	public boolean isSunAngleConstrainChanged() {
		return sunAngleConstrainChanged_;
	}

	public void setSunAngleConstrainChanged(boolean sunAngleConstrainChanged) {
		this.sunAngleConstrainChanged_ = sunAngleConstrainChanged;
	}

	public boolean isSunAngleDegreeChanged() {
		return sunAngleDegreeChanged_;
	}

	public void setSunAngleDegreeChanged(boolean sunAngleDegreeChanged) {
		this.sunAngleDegreeChanged_ = sunAngleDegreeChanged;
	}

	public boolean isTimeConstrainChanged() {
		return timeConstrainChanged_;
	}

	public void setTimeConstrainChanged(boolean timeConstrainChanged) {
		this.timeConstrainChanged_ = timeConstrainChanged;
	}

	public boolean isTimelineAlgorithmChanged() {
		return timelineAlgorithmChanged_;
	}

	public void setTimelineAlgorithmChanged(boolean timelineAlgorithmChanged) {
		this.timelineAlgorithmChanged_ = timelineAlgorithmChanged;
	}

	public boolean isZenithConstrainChanged() {
		return zenithConstrainChanged_;
	}

	public void setZenithConstrainChanged(boolean zenithConstrainChanged) {
		this.zenithConstrainChanged_ = zenithConstrainChanged;
	}

	public boolean isExecutionCheckChanged() {
		return executionCheckConstrainChanged_;
	}

	public void setExecutionCheckChanged(boolean executionCheckConstrainChanged) {
		this.executionCheckConstrainChanged_ = executionCheckConstrainChanged;
	}

	/**
	 * Sets or clears every change flag at once. The constructor calls this with false so that the
	 * defaults do not count as user edits. endDateChanged_, zenithConstrainChanged_ and
	 * executionCheckConstrainChanged_ are set here as well.
	 */
	public void setModelChanged(boolean changed) {
		this.obSelectionTypeChanged_ = changed;
		this.selectedInstrumentChanged_ = changed;
		this.selectedQueuesChanged_ = changed;
		this.selectedTelescopeChanged_ = changed;

		this.seeingEnabledChanged_ = changed;
		this.windEnabledChanged_ = changed;
		this.skyTranspEnabledChanged_ = changed;
		this.seeingMinValueChanged_ = changed;
		this.seeingMaxValueChanged_ = changed;
		this.windValueChanged_ = changed;
		this.skyTranspChanged_ = changed;

		this.fliConstrainChanged_ = changed;
		this.moonDistanceConstrainChanged_ = changed;
		this.sunAngleConstrainChanged_ = changed;
		this.moonAngleConstrainChanged_ = changed;
		this.timeConstrainChanged_ = changed;
		this.sidTimeConstrainChanged_ = changed;

		this.fliRelaxPercentageChanged_ = changed;
		this.moonRelaxPercentageChanged_ = changed;
		this.airmassValuePercentageChanged_ = changed;
		this.sunAngleDegreeChanged_ = changed;
		this.moonAngleDegreeChanged_ = changed;

		this.zenithConstrainChanged_ = changed;
		this.executionCheckConstrainChanged_ = changed;

		this.startDateChanged_ = changed;
		this.endDateChanged_ = changed;
		this.intervalChanged_ = changed;
		this.durationChanged_ = changed;
		this.rankingAlgorithmChanged_ = changed;
		this.timelineAlgorithmChanged_ = changed;
	}

	@Override
	public boolean timelineAlgorithmChanged() {
		return this.timelineAlgorithmChanged_;
	}

	@Override
	public String getSelectedInstrument() {
		return selectedInstrument_;
	}

	@Override
	public void setSelectedInstrument(String selectedInstrument) {
		this.setSelectedInstrumentChanged(!Objects.equals(this.selectedInstrument_,
				selectedInstrument));
		this.selectedInstrument_ = selectedInstrument;
	}

	private void setSelectedInstrumentChanged(boolean b) {
		this.selectedInstrumentChanged_ = b;
	}

	public String getDuration() {
		return duration;
	}

	@Override
	public void setDuration(String duration) {
		this.setDurationChanged(!this.duration.equals(duration));
		this.duration = duration;
	}

	@Override
	public int getStepInterval() {
		return interval;
	}

	@Override
	public void setStepInterval(int interval) {
		this.setIntervalChanged(this.interval != interval);
		this.interval = interval;
	}

	public boolean isSeeingEnabled() {
		return seeingEnabled_;
	}

	@Override
	public void setSeeingEnabled(boolean seeingEnabled) {
		this.setSeeingEnabledChanged(seeingEnabled_ != seeingEnabled);
		this.seeingEnabled_ = seeingEnabled;
	}

	public boolean isSeeingEnabledChanged() {
		return seeingEnabledChanged_;
	}

	public void setSeeingEnabledChanged(boolean seeingEnabledChanged) {
		this.seeingEnabledChanged_ = seeingEnabledChanged;
	}

	public boolean isSelectedTelescopeChanged() {
		return selectedTelescopeChanged_;
	}

	public boolean isWindEnabled() {
		return windEnabled_;
	}

	@Override
	public void setWindEnabled(boolean windEnabled) {
		this.setWindEnabledChanged(windEnabled_ != windEnabled);
		this.windEnabled_ = windEnabled;
	}

	public boolean isWindEnabledChanged() {
		return windEnabledChanged_;
	}

	public void setWindEnabledChanged(boolean windEnabledChanged) {
		this.windEnabledChanged_ = windEnabledChanged;
	}

	public void setSelectedTelescopeChanged(boolean selectedTelescopeChanged) {
		this.selectedTelescopeChanged_ = selectedTelescopeChanged;
	}

	@Override
	public boolean getSkyTranspEnabled() {
		return this.skyTranspEnabled_;
	}

	@Override
	public void setSkyTranspEnabled(boolean skyTranspEnabled) {
		this.setSkyTranspEnabledChanged(skyTranspEnabled_ != skyTranspEnabled);
		this.skyTranspEnabled_ = skyTranspEnabled;
	}

	public boolean isSkyTranspEnabledChanged() {
		return skyTranspEnabledChanged_;
	}

	public void setSkyTranspEnabledChanged(boolean skyTranspEnabledChanged) {
		this.skyTranspEnabledChanged_ = skyTranspEnabledChanged;
	}

	public boolean isZenithConstrain() {
		return zenithConstrain_;
	}

	public void setZenithConstrain(boolean zenithConstrain) {
		this.setZenithConstrainChanged(zenithConstrain_ != zenithConstrain);
		this.zenithConstrain_ = zenithConstrain;
	}

	public String[] getCurrentQueueInst() {
		return currentQueueInst_;
	}

	public String[] getCurrentQueueTel() {
		return currentQueueTel_;
	}

	public boolean isSelectedInstrumentChanged() {
		return selectedInstrumentChanged_;
	}

	/**
	 * The current end date must be non-null. endDateChanged_ is cleared through
	 * setEndDateChanged or setModelChanged.
	 */
	@Override
	public void setEndDate(Date endDate) {
		this.setEndDateChanged(!this.endDate_.equals(endDate));
		this.endDate_ = endDate;
	}

	public boolean isDurationChanged() {
		return durationChanged_;
	}

	public void setDurationChanged(boolean durationChanged) {
		this.durationChanged_ = durationChanged;
	}

	@Override
	public String getSkyTransp() {
		return skyTranspValue_;
	}

	@Override
	public void setSkyTransp(String skyTranspValue) {
		this.setSkyTranspChanged(!this.skyTranspValue_.equals(skyTranspValue));
		this.skyTranspValue_ = skyTranspValue;
	}

	@Override
	public String getSeeing() {
		return seeing_;
	}
	
	@Override
	public String getMaxSeeing() {
		return maxSeeing_;
	}

	@Override
	public void setSeeing(String seeing) {
		this.setSeeingMinValueChanged(!this.seeing_.equals(seeing));
		this.seeing_ = seeing;
	}
	
	@Override
	public void setMaxSeeing(String seeing) {
		this.setSeeingMaxValueChanged(!this.maxSeeing_.equals(seeing));
		this.maxSeeing_ = seeing;
	}

	@Override
	public boolean getSeeingEnabled() {
		return this.seeingEnabled_;
	}

	@Override
	public int getWind() {
		return wind_;
	}

	/**
	 * The change flag is computed through getWind, which reads the same field.
	 */
	@Override
	public void setWind(int wind) {
		this.setWindValueChanged(this.getWind() != wind);
		this.wind_ = wind;
	}

	@Override
	public boolean getWindEnabled() {
		return this.windEnabled_;
	}

	@Override
	public OrangWidgetsData getWidgetsData() {
		return data;
	}

	/**
	 * True when any group reports a change: OB selection, weather, visibility constraints, ranking
	 * algorithm or timeline algorithm. Callers can use this to decide whether earlier results
	 * still match the current options.
	 */
	@Override
	public boolean optionsChanged() {
		return this.obSelectionChanged() || this.weatherChanged()
				|| this.visibilityConstraintChanged()
				|| this.rankAlgorithmChanged()
				|| this.timelineAlgorithmChanged();
	}

	/**
	 * @return Returns the endDateChanged_.
	 */
	public boolean isEndDateChanged() {
		return endDateChanged_;
	}



	/**
	 * @param endDateChanged
	 *            The endDateChanged_ to set.
	 */
	public void setEndDateChanged(boolean endDateChanged) {
		this.endDateChanged_ = endDateChanged;
	}

	/**
	 * Local sidereal time at the start date and the stored longitude, in hours. The change flags
	 * have no effect on this.
	 */
	@Override
	public double getLST() {
		Date start = getStartDate();
		double jdate = JulianDate.getJDC(start);
		double longitude = this.getLongitude();

		VisibilityJCalc visi = new VisibilityJCalc();
		double lst = visi.getLST(jdate, longitude);

		// radians to hours
		lst = Math.toDegrees(lst) / 15.0;

		return lst;
	}

	/**
	 * FLI at the start date for the stored location. It uses the same Julian-date input as getLST.
	 */
	@Override
	public double getFLI() {
		Date start = getStartDate();
		double jdate = JulianDate.getJDC(start);
		double longitude = this.getLongitude();
		double latitude = this.getLatitude();

		VisibilityJCalc visi = new VisibilityJCalc();
		return visi.getFLIValue(jdate, longitude, latitude);
	}
}
