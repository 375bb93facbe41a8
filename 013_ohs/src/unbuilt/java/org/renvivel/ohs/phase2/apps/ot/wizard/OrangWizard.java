/*
 * Runs a multi-page wizard that gathers a user's choices for an OrangEngine run and passes each
 * page the engine's result from the page before it. Each forward move calls one engine step. The
 * step receives the wizard itself as its OrangModel and reads the choices back through the getters
 * here. Those getters fetch widget values through the inherited get, using the name constants
 * below, then parse them. When a constraint is off or a value is missing, they fall back to a
 * default or to null. All pages share one OrangWidgetsData instance, and leaving the wizard clears
 * the engine.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.Cursor;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Seeing;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.dfs.StrehlRatio;
import org.renvivel.ohs.dfs.WeatherConstraint;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.orang.OrangScriptException;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;
import org.renvivel.ohs.phase2.visibility.VisibilityCalcUtils;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

/**
 *
 * ORANG GUI-based front end. <br>
 * The front end executes a set of "pages" made of panels which interact with the
 * user and gather the information needed to drive the ORANG engine.
 *
 */

@SuppressWarnings("serial")
public class OrangWizard extends OHSWizard implements OrangModel {

	private static Logger stdlog_ = Logger.getLogger(OrangWizard.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Page references are kept so that leavingPage can push engine results into the page that
	 * follows the one being left.
	 */
	private ObSelectorView selectorPage;

	private ObservingConditionFilterView weatherPage;
	private VisibilityConstraintFilterView constrainPage;
	private AlgorithmChooserPage algorithmPage;
	private OrangEngine orang;
	private FinishPage finishedPage;
	private TimelinePage timelinePage;
	/**
	 * Shared by every page. getQueuesTelescopes and getQueuesInstruments also use it to map a
	 * telescope or instrument to its queues.
	 */
	private OrangWidgetsData defaultData;

	/**
	 * Keys passed to the inherited get to fetch widget values. Each getter below casts the
	 * returned object to the type it expects, so a widget must store a String, or a String[] for
	 * LIST_BOX_QUEUES.
	 */
	public final static String COMBO_BOX_ALGORITHM = "comboBoxAlgorithm";

	/**
	 * Tolerance measures text components
	 */
	public final static String SPINNER_TOLERANCE_AIRMASS = "spinnerToleranceAirmass";

	public final static String SPINNER_TOLERANCE_MOON_ANGLE = "spinnerToleranceMoonAngle";

	public final static String SPINNER_TOLERANCE_MOON_DISTANCE = "spinnerToleranceMoonDistance";

	public final static String SPINNER_TOLERANCE_FLI = "spinnerToleranceFLI";

	public final static String SPINNER_TOLERANCE_SUN_ANGLE = "spinnerToleranceSunAngle";

	/**
	 * **************************************************************
	 * Button groups
	 */

	public final static String INACTIVE = "Inactive";

	/**
	 * ACTIVE and INACTIVE are the selection values that isButtonGroupSelActive compares button
	 * groups against.
	 */
	public final static String ACTIVE = "Active";

	public final static String BUTTONGROUP_FLI = "buttongroupFli";

	public final static String BUTTONGROUP_MOON_D = "buttongroupMoonD";

	public final static String BUTTONGROUP_SUN = "buttongroupSun";

	public final static String BUTTONGROUP_MOON_A = "buttongroupMoonA";

	public final static String BUTTONGROUP_SID_TIME = "buttongroupSidTime";

	public final static String BUTTONGROUP_TIME_INT = "buttongroupTimeInt";

	public final static String BUTTONGROUP_SKY = "buttongroupSky";

	public final static String BUTTONGROUP_SEEING = "buttongroupSeeing";

	public final static String BUTTONGROUP_STREHL = "buttongroupStrehl";

	public final static String FIELD_SEEING = "textFieldSeeing";

	public final static String FIELD_SKY_TRANSPARENCY = "comboFieldSkyTransparency";

	public final static String FIELD_STREHL_RATIO = "textFieldStrehlRatio";

	/**
	 * These three command strings are the selection values of OB_SELECTION_GROUP that
	 * getObSelectionType maps to 0, 1 and 2.
	 */
	public final static String TELESCOPE_QUEUES_COMMAND = "Telescope today queues";

	public final static String INSTRUMENT_QUEUES_COMMAND = "Instrument today queues";

	public final static String QUEUES_COMMAND = "Queues";

	/**
	 * Read by both getObSelectionTelescope and getSelectedTel.
	 */
	public final static String  COMBO_BOX_TELESCOPE = "comboBoxTelescope";

	public final static String  COMBO_BOX_QUEUES = "comboBoxQueues";

	public final static String OB_SELECTION_GROUP = "obSelectionGroup";

	public final static String  DATE_START = "startTimeTextField";

	public final static String  DURATION = "durationComboBox";

	public final static String  STEP_INTERVAL = "stepComboBox";

	public final static String  LIST_BOX_QUEUES = "listBoxQueues";

	public final static String  TIMELINE_ALGORITHM = "cbTimelineAlgorithm";

	static final String BUTTONGROUP_ZENITH = "zenithSelectionGroup";

	private static final String COMBO_BOX_INSTRUMENT = "comboBoxInstrument";


	/**
	 * Constructor for the OrangWizard object
	 *
	 */
	public OrangWizard(OrangEngine orang) {
		super();
		this.orang = orang;
		defaultData = new OrangWidgetsData();

		/**
		 * Initialize the pages and adding them as panes
		 */

		selectorPage = new ObSelectorView(this, defaultData);
		weatherPage = new ObservingConditionFilterView(this, defaultData);
		constrainPage = new VisibilityConstraintFilterView(this, defaultData);
		algorithmPage = new AlgorithmChooserPage(this, defaultData);
		timelinePage = new TimelinePage(this, defaultData);
		finishedPage = new FinishPage(this,defaultData);
		// Pages are added in the chain that leavingPage follows: each page's setInfo is filled by
		// the engine step run when leaving the page added just before it.
		addPage(selectorPage);
		addPage(weatherPage);
		addPage(constrainPage);
		addPage(algorithmPage);
		addPage(timelinePage);
		addPage(finishedPage);
	}

	/**
	 * Runs the engine step belonging to the page being left when moving
	 * forward and passes its results to the next page.
	 *
	 * @param  from the page being left
	 * @param  usingNext whether the user moved forward
	 */
	protected void leavingPage(OHSWizardPage from, boolean usingNext) {
		if (usingNext) {
			try {
				/**
				 * Handle the specific transitions to retrieve and fill-in the collection
				 * of ob's and the collection of algorithms
				 */
				getTopLevelAncestor().setCursor(new Cursor(Cursor.WAIT_CURSOR ));

				// Only one branch matches the page being left. If the engine step throws, the
				// setInfo call after it is skipped and the next page keeps whatever info it
				// already had. Leaving the finish page, or moving backward, runs no step.
				if (from instanceof ObSelectorView) {
					orang.loadObList(this);
					weatherPage.setInfo(orang.getLoadedInfo());
				}
				else {
					if (from instanceof ObservingConditionFilterView) {
						orang.filterObByWeather(this);
						constrainPage.setInfo(orang.getWeatherInfo());
					}
					else {
						if (from instanceof VisibilityConstraintFilterView) {
							orang.filterObByConstraints(this);
							algorithmPage.setInfo(orang.getVisibilityInfo());
							// The script list is reloaded before the algorithm page is shown, and
							// again after leaving the algorithm and timeline pages.
							algorithmPage.reloadScriptList();
						}
						else {
							if (from instanceof AlgorithmChooserPage) {

								orang.applyAlgorithm(this);
								orang.showRankedObs(this);
								timelinePage.setInfo(orang.getRankedInfo());
								algorithmPage.reloadScriptList();

							}
							else {
								if (from instanceof TimelinePage) {
									orang.showTimeline(this);
									// The finish page is given the ranked info, the same result
									// the timeline page received, rather than a separate timeline
									// result.
									finishedPage.setInfo(orang.getRankedInfo());
									algorithmPage.reloadScriptList();
								}
							}
						}
					}
				}
			} catch (ObjectNotFoundException e) {
				// Each failure is reported in a dialog and its stack trace printed. Nothing is
				// rethrown, so the caller of leavingPage never sees these exceptions.
				MsgManager.errDialog("Object I/O Error", e);
				e.printStackTrace();

			} catch (ObjectIOException e) {
				MsgManager.errDialog("Object I/O Error", e);
				e.printStackTrace();
			} catch (PCFPlotterFilter.ValueRejectedException e) {
				MsgManager.errDialog("Unexpected error", e);
				e.printStackTrace();
			} catch (OrangScriptException e) {
				JOptionPane.showMessageDialog(algorithmPage.getTopLevelAncestor(),
						e.getMessage(), "ORANG Script Error",
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} finally {
				// This runs in finally so the wait cursor set above is cleared even when an engine
				// step throws.
				getTopLevelAncestor().setCursor(new Cursor(Cursor.DEFAULT_CURSOR ));
			}
		}

	}

	protected void leavingWizard(boolean ok) {
		// The engine is cleared and the window hidden whatever the value of ok, since ok is never
		// read.
		orang.clear();
		setVisible(false);

	}

	public static void main(String args[]) throws InterruptedException {
		try {
			AppConfig appcfg = new AppConfig();
			AppConfig.setAppConfig(appcfg);
			// Both parameter files are read relative to the working directory.
			appcfg.addParamfile("config/site.cf");
			appcfg.addParamfile("config/ot-db.cf");
		} catch (IOException e) {
			// A load failure is only printed. Startup continues, and later AppConfig lookups such
			// as the zenith settings depend on whatever was loaded.
			e.printStackTrace();
		} catch (NotASCIIException e) {
			e.printStackTrace();
		}

		// Set before the engine and wizard are built. getUser and isSuperUser read it back through
		// Config.getCfg.
		Config.setCfg(new MyPersistCfg());

		final OrangEngine orang = new OrangEngine();
		final OrangWizard wiz = new OrangWizard(orang);
		wiz.showWizard(null, "ORANG Wizard", true);
	}

	/**
	 *
	 * @return the queue selected for the plan ( eg LSS-1)
	 */
	public String getObSelectionQueue() {
		return (String) get(COMBO_BOX_QUEUES);
	}

	/**
	 *
	 * @return the selected telescope
	 */

	public String getObSelectionTelescope() {
		return (String) get(COMBO_BOX_TELESCOPE);
	}

	/**
   *
   * @return 0 - telescope queues, 1 - instrument queues, 2 - specific queues
   */

	public int getObSelectionType() {
		// The result stays -1 when the value is null or is none of the three command strings, for
		// example a group with no selection.
		int result = -1;
		String value = (String) get(OB_SELECTION_GROUP);
		stdlog_.debug("Selected value: " + value);
		if (TELESCOPE_QUEUES_COMMAND.equals(value)) {
			result = 0;
		}
		else {
			if(INSTRUMENT_QUEUES_COMMAND.equals(value)) {
				result = 1;
			}
			else {
			if (QUEUES_COMMAND.equals(value)) {
					result = 2;
				}
			}
		}
		return result;
	}

	/**
	 * The selected seeing value constraint
	 *
	 * @return The seeing value
	 */
	public Seeing getSeeingValue() {
		// When seeing is constrained but the field holds null, null is returned and later passed
		// into WeatherConstraint.
		Seeing seeing = null;
		if (isSeeingConstrain()) {
			String seeingString = (String) get(FIELD_SEEING);

			if (seeingString != null) {
				seeing = new Seeing(seeingString);
			}
		}
		else {
			// default seeing when the seeing is not constrained
			seeing = new Seeing(2.0);
		}
		return seeing;
	}

	/**
	 * The selected sky transparency value
	 *
	 * @return the selected sky transparency value
	 */
	public SkyTransparency getSkyTransp() {
		SkyTransparency transp = null;
		if (isSkyConstrain()) {
			String transpString = (String) get(FIELD_SKY_TRANSPARENCY);
			if (transpString != null) {
				transp = new SkyTransparency(transpString);
			}
		}
		else {
			// default transparency when the sky is not constrained
			transp = new SkyTransparency("1PHO");
		}
		return transp;
	}

	/**
	 * The selected Strehl ratio value constraint
	 *
	 * @return the set Strehl ratio
	 */
	public StrehlRatio getStrehlRatio() {
		String strehlString = (String) get(FIELD_STREHL_RATIO);
		// A null or blank field, such as "  ", which trims to length 0, leaves the ratio at 0. Any
		// other text is parsed by StrehlRatio.
		StrehlRatio ratio = new StrehlRatio(0);
		if (strehlString != null && strehlString.trim().length() > 0) {
			ratio = new StrehlRatio(strehlString);
		}
		return ratio;
	}


	/**
	 *
	 * @return the allowed airmass percentage of value loss
	 */
	public int getAirmassValuePercentage() {
		// The spinner value must be numeric text. "15" gives 15, while null or non-numeric text
		// makes Integer.parseInt throw NumberFormatException. The same holds for the other
		// tolerance getters.
		return (Integer.parseInt(((String) get(SPINNER_TOLERANCE_AIRMASS))));
	}

	/**
	 * @return whether or not the FLI parameter should be constrained
	 */
	public boolean isFliConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_FLI);
		return result;

	}

	/**
   * Returns true if the selection of the button group is ACTIVE,
   * false otherwise.
   *
   * @param buttonGroupName String the buttonGroup we are asking for activeness
   * @return boolean whether this button group is active
   */
	private boolean isButtonGroupSelActive(String buttonGroupName) {
		// Only the exact value ACTIVE yields true. INACTIVE, null and any other text all leave the
		// result false, so the INACTIVE branch changes nothing.
		boolean result = false;
		String value = (String) get(buttonGroupName);
		if (ACTIVE.equals(value)) {
			result = true;
		}
		else {
			if (INACTIVE.equals(value)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 *
	 * @return the allowed fli percentage of value loss
	 */
	public int getFliRelaxPercentage() {
		return (Integer.parseInt(((String) get(SPINNER_TOLERANCE_FLI))));
	}

	public boolean isMoonAngleConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_MOON_A);
		return result;
	}

	public boolean isSeeingConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_SEEING);
		return result;
	}

	public boolean isSkyConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_SKY);
		return result;
	}

	public boolean isStrehlConstrain() {
		// the Strehl constraint is never applied
		return false;
	}

	public int getMoonAngleDegree() {
		return (Integer.parseInt(((String) get(SPINNER_TOLERANCE_MOON_ANGLE))));
	}

	public boolean isMoonDistanceConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_MOON_D);
		return result;
	}

	public int getMoonRelaxPercentage() {
		return (Integer.parseInt(((String) get(SPINNER_TOLERANCE_MOON_DISTANCE))));
	}

	public boolean isSunAngleConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_SUN);
		return result;
	}

	public int getSunAngleDegree() {
		return (Integer.parseInt(((String) get(SPINNER_TOLERANCE_SUN_ANGLE))));
	}

	public String getRankingAlgorithm() {
		return (String) get(COMBO_BOX_ALGORITHM);
	}

	public VisicalcOptions getVisiCalcOptions() {
		// Every option is read from the widgets or AppConfig each time this is called. A parse
		// failure in any numeric getter propagates out of this method.
		VisicalcOptions options=  new VisicalcOptions();
		options.setCalcZenithInvisibility(isTelescopeZenithConstraint());
		options.setZenithConstraint(getZenithConstraint());
		options.setZenithConstraintCalcPrecision(getZenithConstraintCalcPrecision());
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
	/**
	 *
	 * @return if Time interval is set
	 */
	public boolean isTimeIntervalConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_TIME_INT);
		return result;
	}

	/**
	 *
	 * @return if sidereal time is set
	 */
	public boolean isSidTimeIntervalConstrain() {
		boolean result = isButtonGroupSelActive(BUTTONGROUP_SID_TIME);
		return result;
	}

	public String getUser(){
		Config cfg = Config.getCfg();
		// String.valueOf turns a null user name into the text "null", never a null reference.
		return String.valueOf(cfg.getUserName());
	}

	public boolean isSuperUser(){
		Config cfg = Config.getCfg();
		return cfg.isSuperUser();
	}

	public Date getStartDate(){
		Date isoDate=null;
		try {
			// If the text fails to parse, the exception is printed and null is returned.
			// getEndISODate relies on this to stop early.
			isoDate = Convert.ISODateToDate((String)get(DATE_START));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isoDate;
	}

	public Date getEndDate(){
		Date isoDate=null;
		try {
			String isoStringDate = getEndISODate();
			if (isoStringDate != null) {
				// The end date is built as an ISO string with milliseconds in getEndISODate and
				// parsed back here. A null string gives a null date.
				isoDate = Convert.ISODateToDate(isoStringDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isoDate;
	}

	public int getStepInterval(){
		int interval = Integer.parseInt((String)get(STEP_INTERVAL));
		return interval;
	}

	public double getLatitude(){
		return AppConfig.getAppConfig().getLatitude();
	}

	public double getLongitude(){
		return  AppConfig.getAppConfig().getLongitude();
	}

	public double getZenithConstraint(){
		// The configuration string is parsed to a number. A missing or non-numeric value fails
		// here, and the same applies to the precision below.
		return new Double(AppConfig.getAppConfig().getValue("TELESCOPE.ELEVATION.CONSTRAINT"));
	}

	public int getZenithConstraintCalcPrecision(){
		return new Integer(AppConfig.getAppConfig().getValue("TELESCOPE.ELEVATION.CONSTRAINT.PRECISION"));
	}

	public String getEndISODate() {
		String duration = (String) get((DURATION));
		String isoStringDate = null;
		Calendar cal = Calendar.getInstance();
		Date endDate;
		// A start date that fails to parse comes back as null, and then no end date can be given.
		if (getStartDate() == null) {
			return null;
		}
		// "All Night" ends at the sunrise returned by VisibilityJCalc for the start time, with the
		// arguments -18.0 and 10 passed as given. Any other duration must be a whole number of
		// hours.
		if ("All Night".equals(duration)) {
			cal.setTime(getStartDate());
			VisibilityJCalc calc = new VisibilityJCalc();
			endDate = calc.getSunRiseTime(-18.0, 10, cal.getTime(), VisibilityCalcUtils.PLONG, VisibilityCalcUtils.PLAT);
		}
		else {
			Date startDate = getStartDate();
			cal.setTime(startDate);
			// Calendar.add rolls over the day, so a start of 22:00 with duration "4" ends at 02:00
			// the next day.
			cal.add(Calendar.HOUR, Integer.parseInt(duration));
			endDate = cal.getTime();
		}
		// The end time is formatted with milliseconds through Convert, even though the start text
		// is returned unparsed by getStartISODate.
		isoStringDate = Convert.longToISODateMilliSec(endDate.getTime());
		return isoStringDate;
	}

	public String getStartISODate(){
		// The raw field text is returned without validation, unlike getStartDate, which parses it.
		return (String) get(DATE_START);
	}

	public String[] getSelectedQueues() {
		return (String[]) get(LIST_BOX_QUEUES);
	}

	public String getTimelineAlgorithm(){
		return (String) get(TIMELINE_ALGORITHM);
	}

	/**
	 * Returns the selected instrument
	 */
	public String getSelectedInst() {
		return (String) get(COMBO_BOX_INSTRUMENT);
	}

	/**
	 * Returns the selected telecope
	 */
	public String getSelectedTel() {
		return (String) get(COMBO_BOX_TELESCOPE);
	}

	/**
	 * Returns the list of queues  for the selected telescope
	 */
	public String[] getQueuesTelescopes() {
		String tel = getSelectedTel();
		// An empty array, not null, is returned when no telescope is selected. The instrument
		// variant below follows the same rule.
		String[] queueTel=new String[0];
		if ( tel!=null){
			queueTel = defaultData.getQueueTel(tel);
		}
		return queueTel;
	}

	/**
	 * Returns the list of queues for the selected instrument.
	 */
	public String[] getQueuesInstruments() {

		String instrument = getSelectedInst();
		String[] queueInst=new String[0];
		if( instrument!=null){
			queueInst = defaultData.getQueueInst(instrument);
		}

		return queueInst;
	}

	/**
	 * Returns the WeatherConstraint set
	 */
	public WeatherConstraint getWeatherConstraint() {
		// isStrehlConstrain always returns false, so the Strehl ratio is carried in the constraint
		// but flagged as not applied. Seeing and sky each get their default value when
		// unconstrained.
		WeatherConstraint currentWeather = new WeatherConstraint(getSeeingValue(),
				getSkyTransp(), getStrehlRatio(), isSeeingConstrain(),
				isSkyConstrain(), isStrehlConstrain());

		return currentWeather;
	}

	/**
	 * Returns true if the zenith restriction is requested or not
	 */
	public boolean isTelescopeZenithConstraint(){
		boolean result = isButtonGroupSelActive(BUTTONGROUP_ZENITH);
		return result;
	}
}
