/*
 * Runs a staged pipeline over observation blocks (OBs). It loads OBs from the queues an OrangModel
 * selects, filters them by weather, and computes their visibility over the model's period. It then
 * ranks the observable ones with a scripted ranking engine and publishes the results as two
 * queues, one of observable OBs and one of the rest. Each stage reads the list the previous stage
 * stored and replaces its own, so stages must run in order: load, weather, visibility, rank, then
 * queue building. computeAll picks how far back to restart from what changed in the model, and
 * IncrementalCompute runs the remaining stages one per step under a
 * DescIncrementalActionAutomaton.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.DescIncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.baseaction.DescriptiveIncrementalAction;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.orang.OBInfoLoader;
import org.renvivel.ohs.phase2.orang.OBRankingEngine;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.ObDataContainer;
import org.renvivel.ohs.phase2.orang.ObWeatherFilter;
import org.renvivel.ohs.phase2.orang.OrangCache;
import org.renvivel.ohs.phase2.orang.OrangCacheContainer;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangScriptException;
import org.renvivel.ohs.phase2.orang.OrangScriptingBox;
import org.renvivel.ohs.phase2.timeline.EarlyGreedy;
import org.renvivel.ohs.phase2.timeline.Timeline;
import org.renvivel.ohs.phase2.timeline.TimelineView;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;
import org.renvivel.ohs.phase2.visiplot.TimerLog;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * As an OBListener it prunes its stage lists when OB status events arrive, and as an OrangCache it
 * is published through OrangCacheContainer when constructed.
 */
public class OrangEngine implements OBListener, OrangCache {
	/**
	 * Status value that obPropertyChange treats like null: OBs reported with it are never removed.
	 */
	private static final String OB_STATUS_WRONG = "NoStatus";

	private static final String COMPUTING_MSG = "Computing...";

	private static final String LOAD_OBS_MSG = "Loading OBs...";

	private static final String COMPUTE_WEATHER_MSG = "Filtering by weather...";

	private static final String COMPUTE_VISIBILITY_MSG = "Computing visibility...";

	private static final String RANK_MSG = "Ranking OBs...";

	private static final String FINISH_MSG = "Finishing...";

	protected static Logger stdlog_ = Logger.getLogger(OrangEngine.class);

	/**
	 * Every OB from the last loadObList call, minus any that events removed; source for weather
	 * filtering, getObFromId and getNonObservableOBs.
	 */
	private LinkedList<ObDataContainer> obList = new LinkedList<ObDataContainer>();

	/**
	 * OBs kept by the weather filter; the input handed to the visibility calculation.
	 */
	private LinkedList<ObDataContainer> obVisicalcInputList = new LinkedList<ObDataContainer>();

	/**
	 * Visibility results for the weather-filtered OBs, each carrying an observable flag; read by
	 * ranking, the info counters and queue building.
	 */
	private LinkedList<OBScheduleInfo> obVisicalcOutList = new LinkedList<OBScheduleInfo>();

	/**
	 * Ranking result, in the order the ranking engine returned it.
	 */
	private LinkedList<OBScheduleInfo> obRanked = new LinkedList<OBScheduleInfo>();

	/**
	 * Queue currently shown for observable OBs; until a queue is created it is the bare Queue
	 * built in init, which is not registered.
	 */
	private Queue queueObservable = null;

	/**
	 * Queue currently shown for non-observable OBs, with the same life cycle as queueObservable.
	 */
	private Queue queueNotObservable = null;

	// ++++++++++++++++++++++ engines +++++++++++++++++++++++

	private ObWeatherFilter obWeatherFilter = null;

	private OBInfoLoader obLoader;

	private VisibilityJCalc visibilityCalc;

	private OBRankingEngine rankingEngine;

	/**
	 * Only stored and returned by this class.
	 */
	private ProgressModelListener progressListener; // current progress
													// listener

	/** The period's length (hours:minutes), shown in the visibility report of an OB */
	public static String durationHours;

	/** The next computation reloads the OBs, whatever changed (the reload-and-compute action) */
	private boolean reloadOBs;

	/** Used to draw the the Orang ranking algo. timeline */
	private TimelineView timelineView = null;

	/** Used to draw the the Orang ranking algo. timeline */
	private JFrame timelineFrame;

	/**
	 * init runs before the engine is published to OrangCacheContainer, so readers of the cache
	 * find the helper engines and empty stage lists already in place.
	 */
	public OrangEngine() {
		init();
		OrangCacheContainer.setOrangCache(this);
	}

	/**
	 * Resets all four stage lists to empty and builds a new loader, weather filter, visibility
	 * calculator and pair of unregistered queues. The ranking engine is the OrangScriptingBox
	 * singleton, so its state outlives this reset. Because clear() calls this too, every stage
	 * must be rerun from loading after a clear. The two define calls bind the phase 1 and phase 2
	 * table names to their databases before any loading.
	 */
	private void init() {
		Phase1SelectStmt.definePhase1TableDb("opc70", "dbo");
		Phase2SelectStmt.definePhase2TableDb("obrep2", "dbo");
		setObList(new ObDataContainer[0]);
		setObVisicalcInputList(new ObDataContainer[0]);
		setObVisicalcOutList(new OBScheduleInfo[0]);
		setObRanked(new OBScheduleInfo[0]);
		obLoader = new OBInfoLoader();
		obWeatherFilter = new ObWeatherFilter(new ObDataContainer[0]);
		visibilityCalc = new VisibilityJCalc();
		rankingEngine = OrangScriptingBox.getInstance();
		queueObservable = new Queue();
		queueNotObservable = new Queue();
	}

	// +++++++++++++++++++++++ pipeline methods +++++++++++++++++++++++++

	/**
	 * Load the OB list following the selection criterion described in the model
	 * (1: instrument queues, 0: telescope queues, 2: selected queues)
	 */
	public void loadObList(OrangModel model) throws ObjectNotFoundException, ObjectIOException {
		// Any selection type other than 0, 1 or 2 throws UnsupportedOperationException and leaves
		// obList untouched. All three branches pass the model's user and super-user flag to the
		// loader.
		int queueSelectionType = model.getObSelectionType();
		if (queueSelectionType == 1) {
			String[] queueList = model.getQueuesInstruments();
			stdlog_.debug("Loading Instrument OBs.");
			setObList(obLoader.loadQueues(queueList, model.getUser(), model.isSuperUser()));
		} else if (queueSelectionType == 0) {
			String[] queueList = model.getQueuesTelescopes();
			stdlog_.debug("Loading Telescope OBs.");
			setObList(obLoader.loadQueues(queueList, model.getUser(), model.isSuperUser()));
		} else if (queueSelectionType == 2) {
			stdlog_.debug("Loading Queue OBs.");
			setObList(obLoader.loadQueues(model.getSelectedQueues(), model.getUser(), model.isSuperUser()));
		} else {
			throw new UnsupportedOperationException("operation " + queueSelectionType
					+ " in selection not supported");
		}
	}

	/**
	 * Filter the Ob list from a weather constraint described in the model
	 * 
	 * @param model
	 */
	public void filterObByWeather(OrangModel model) {
		stdlog_.debug("Filtering OB by weather");
		// A new filter is built on a copy of the current obList each time and replaces the field,
		// so a progress model array taken earlier from getProgressModels still points at the
		// previous filter.
		obWeatherFilter = new ObWeatherFilter(getObList());
		setObVisicalcInputList(getObWeatherFilter().filterObArray(model.getWeatherConstraint(),
				model.getStartDate()));
	}

	/**
	 * Calc the OB visibilities. This is the core of ORANG
	 * 
	 * @param model
	 * @throws ObjectNotFoundException
	 * @throws ObjectIOException
	 * @throws ValueRejectedException
	 */
	public void filterObByConstraints(OrangModel model) throws ObjectNotFoundException, ObjectIOException,
			PCFPlotterFilter.ValueRejectedException {
		stdlog_.debug("Computing OB Visibilities");
		// The result replaces obVisicalcOutList as a whole; it holds both observable and
		// non-observable OBs, samples the period at the model's step interval and uses the model's
		// site latitude and longitude.
		VisicalcOptions visiCalc = model.getVisiCalcOptions();
		setObVisicalcOutList(visibilityCalc.calc(getObVisicalcInputList(), model.getStepInterval(),
				model.getStartDate(), model.getEndDate(), visiCalc, model.getLatitude(), model
						.getLongitude()));
	}

	/**
	 * Builds an early-greedy timeline of the ranked OBs over the model's period, prints it to
	 * standard output and shows it in a window.
	 */
	public void showTimeline(OrangModel model) {
		Timeline timeline = new EarlyGreedy(getObRanked(), model.getStartDate(), model.getEndDate());
		System.out.print(timeline);

		// The view and frame are built on the first call only; later calls swap the new timeline
		// into the same view and make the same frame visible again.
		if (timelineView == null) {
			// Build frame
			timelineView = new TimelineView(timeline);
			timelineFrame = new JFrame("Early-greedy timeline");
			timelineFrame.setContentPane(timelineView);
			timelineFrame.pack();
		} else {
			timelineView.setTimeline(timeline);
		}

		// Draw timeline
		timelineFrame.setVisible(true);

	}

	/**
	 * Apply an algorithm described by the model only to observable
	 * 
	 * @param model
	 * @throws OrangScriptException
	 */
	public void applyAlgorithm(OrangModel model) throws OrangScriptException {
		// Only OBs the visibility stage flagged as observable reach the ranking engine. The OBs
		// and the model must be set before rank is called, and obRanked is replaced with whatever
		// the engine then reports.
		String algorithm = model.getRankingAlgorithm();
		stdlog_.debug("Ranking OBs");
		rankingEngine.setOBsForRanking(getObservableOBs());
		rankingEngine.setModel(model);
		rankingEngine.rank(algorithm);
		setObRanked(rankingEngine.getRankedOBs());

	}

	/**
	 * Take the result of the selected algorithms applied to observable ob and show them in a queue
	 * browser
	 * 
	 * @param model
	 */
	public void showRankedObs(OrangModel model) {

		// New queues are created and registered before the old ones are closed, so the view never
		// depends on a queue closed too early. If creating the second queue throws,
		// queueObservable already refers to the new queue while queueNotObservable still refers to
		// the old one, and only a warning dialog reports it.
		try {
			boolean supressEvents = false;
			String orangQueueName = OHSConfig.getInstance().getValue("ORANG.OBSERVABLE.NAME");
			String orangNotObsQueueName = OHSConfig.getInstance().getValue("ORANG.NOTOBSERVABLE.NAME");

			// Close previous queue
			Queue queueObservableOld = queueObservable;
			// The old references are kept only so they can be force-closed after the new queues
			// are ready.
			Queue queueNotObservableOld = queueNotObservable;

			// Events stay on here (false), so registering these queues notifies listeners;
			// createOrangQueues passes true instead.
			queueObservable = createNewQueue(model, orangQueueName, supressEvents);
			queueNotObservable = createNewQueue(model, orangNotObsQueueName, supressEvents);

			// The non-observable set is built from the full loaded list, so it also contains OBs
			// the weather filter dropped, not only those the visibility stage rejected.
			OBScheduleInfo[] obNotObservable = getNonObservableOBs();
			QueueItem[] notObsQueueItems = buildNotObservQueueItems(obNotObservable, queueNotObservable);

			OBScheduleInfo[] obObservable = getObservableOBs();
			QueueItem[] obsQueueItems = buildObservQueueItems(obObservable, queueObservable);

			VisiPlotOptions settings = generateSettings(model);

			// Closing Orang Queues before.
			OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
			// On the first call these are the unregistered queues from init.
			otViewMgr.forceQueueClose(queueObservableOld);
			otViewMgr.forceQueueClose(queueNotObservableOld);

			// displaying...
			otViewMgr.showOrangNotObservableQueue(queueNotObservable, settings, model, obNotObservable,
					notObsQueueItems, this);

			otViewMgr.showOrangObservableQueue(queueObservable, settings, model, obObservable,
					obsQueueItems, this);

		} catch (ObjectIOException e) {
			JOptionPane.showMessageDialog(null, "An error occured while registering the queue",
					"Error", JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
		}

	}

	/**
	 * Creates and registers a queue named as given that spans the model's start and end ISO dates;
	 * the flag decides whether registration fires events.
	 */
	private Queue createNewQueue(OrangModel model, String orangQueueName, boolean supressEvent)
			throws ObjectIOException {
		// Create the queue
		Queue currentQueue = saveQueue(orangQueueName, model.getStartISODate(), model.getEndISODate(),
				supressEvent);
		return currentQueue;

	}

	/**
	 * Generate a settings for the visiplot queue browser, needed be the queues
	 * 
	 * @param model
	 * @return
	 */
	public VisiPlotOptions generateSettings(OrangModel model) {
		// Copies the period and step into both the visicalc options and the key/value settings,
		// then maps each model constraint onto a visicalc flag.
		VisiPlotOptions settings = new VisiPlotOptions();
		settings.getVisicalcOptions().setInterval(model.getStepInterval());
		settings.getVisicalcOptions().setStartTime(model.getStartDate());
		settings.getVisicalcOptions().setEndTime(model.getEndDate());
		// the plot draws the ranked OBs' visibility over the period and step its keys give
		settings.setValue(VisiPlotOptions.startTimeKey, model.getStartDate());
		settings.setValue(VisiPlotOptions.endTimeKey, model.getEndDate());
		settings.setValue(VisiPlotOptions.dataQueryIntKey, model.getStepInterval());
		settings.getVisicalcOptions().setCalcMoon(model.isMoonAngleConstrain());
		// The full-lunar-illumination and moon-distance flags follow the model only when the moon
		// angle constraint is on; for example, with the moon constraint off and the FLI constraint
		// on, FLI is still set false.
		if (model.isMoonAngleConstrain()) {
			settings.getVisicalcOptions().setCalcFli(model.isFliConstrain());
			settings.getVisicalcOptions().setCalcMoonDist(model.isMoonDistanceConstrain());
		} else {
			settings.getVisicalcOptions().setCalcFli(false);
			settings.getVisicalcOptions().setCalcMoonDist(false);
		}
		settings.getVisicalcOptions().setCalcSun(model.isSunAngleConstrain());
		settings.getVisicalcOptions().setCalcTimeInterval(model.isTimeIntervalConstrain());
		settings.getVisicalcOptions().setCalcSiderealTimeInterval(model.isSidTimeIntervalConstrain());
		settings.getVisicalcOptions().setSunConstraint(model.getSunAngleDegree());
		settings.getVisicalcOptions().setCalcZenithInvisibility(model.isTelescopeZenithConstraint());
		return settings;
	}

	/**
	 * Build QueueItem for OB not observables
	 * 
	 * @param queueItemNotObservable
	 * @param queueNotObservable
	 * @return
	 */
	private QueueItem[] buildNotObservQueueItems(OBScheduleInfo[] queueItemNotObservable,
			Queue queueNotObservable) {
		// Item i takes position i in the given array's order, with status "O" and no ranking
		// score, unlike the observable items.
		QueueItem[] queueItemResult = new QueueItem[queueItemNotObservable.length];
		for (int i = 0; i < queueItemNotObservable.length; i++) {
			OBScheduleInfo currentOb = queueItemNotObservable[i];
			QueueItem item = new QueueItem(currentOb.getOb().getObInfo().getId(), queueNotObservable
					.getId(), i, "O");
			queueItemResult[i] = item;
		}
		return queueItemResult;
	}

	/**
	 * Build QueueItem for OB observables
	 * 
	 * @param queueItemObservable
	 * @param queueObservable
	 * @return
	 */
	private QueueItem[] buildObservQueueItems(OBScheduleInfo[] queueItemObservable, Queue queueObservable) {
		// Each item carries its ranking score, but the position follows getObservableOBs, which
		// keeps visibility output order rather than the order in obRanked.
		QueueItem[] queueItemResult = new QueueItem[queueItemObservable.length];
		for (int i = 0; i < queueItemObservable.length; i++) {
			OBScheduleInfo currentOb = queueItemObservable[i];
			QueueItem item = new QueueItem(currentOb.getOb().getObInfo().getId(), queueObservable
					.getId(), i, "O", currentOb.getRankingScore());
			queueItemResult[i] = item;
		}
		return queueItemResult;
	}

	/**
	 * Create and register a new queue covering the given period
	 * 
	 * @param name
	 * @param startISODate
	 * @param endISODate
	 * @param supressEvent
	 * @return
	 * @throws ObjectIOException
	 */
	private Queue saveQueue(String name, String startISODate, String endISODate, boolean supressEvent)
			throws ObjectIOException {
		// Create a new queue to keep persistency
		Persistence objMgr = Persistence.getInstance();
		// Set events off
		objMgr.setSupressEvents(supressEvent);

		// The queue is created and registered under the database root before any field is set, so
		// registration sees an unnamed queue.
		Queue queue = (Queue) objMgr.createAndRegister(Media.DBASE, objMgr.getRoot(Media.DBASE),
				Queue.class);
		// If either date fails to parse, the trace is printed and the queue keeps its default
		// start, duration and new flag, while the name and telescope are still set.
		try {
			long startLong = Convert.ISOdateToLong(startISODate);
			long endLong = Convert.ISOdateToLong(endISODate);

			queue.setIsNew(true);
			// Duration is end minus start in the units Convert returns; for example a start of
			// 1000 and an end of 4600 give 3600.
			queue.setDuration(endLong - startLong);
			queue.setStartTime(startLong);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		queue.setName(name);
		queue.setTelescope("UT1");
		// Events are switched back on unconditionally, whatever the flag was before this call.
		objMgr.setSupressEvents(false);
		return queue;
	}

	/**
	 * Drops all loaded and computed data and rebuilds the helper engines and queues through init.
	 */
	public void clear() {
		init();
	}

	/**
	 * getObList always returns an array built from the list, so the text shows the current loaded
	 * count.
	 */
	public String getLoadedInfo() {
		String res = "0 Observation Blocks loaded";
		if (getObList() != null) {
			res = getObList().length + " Observation Blocks loaded";
		}
		return res;
	}

	/**
	 * Kept equals the weather output size and filtered out equals loaded minus kept; for example
	 * 120 loaded and 90 kept give "90 Observation Blocks considered. 30 filtered out."
	 */
	public String getWeatherInfo() {
		String res = "0 Observation Blocks considered";
		res = getObVisicalcInputList().length + " Observation Blocks considered. "
				+ (getObList().length - getObVisicalcInputList().length) + " filtered out.";
		return res;
	}

	/**
	 * Splits the visibility output by its observable flag; for example 90 inputs with 70
	 * observable give "70 ... considered. 20 filtered out."
	 */
	public String getVisibilityInfo() {
		String res = "0 Observation Blocks considered";
		int observable = 0;
		int not_observable = 0;
		OBScheduleInfo[] currentVisicalc = getObVisicalcOutList();
		for (int i = 0; i < currentVisicalc.length; i++) {
			OBScheduleInfo ob = currentVisicalc[i];
			if (ob.isObservable()) {
				observable++;
			} else {
				not_observable++;
			}
		}
		res = observable + " Observation Blocks considered. " + not_observable + " filtered out.";
		return res;
	}

	/**
	 * Counts observable entries in the visibility output, which is the number handed to the
	 * ranking engine, not the size of obRanked.
	 */
	public String getRankedInfo() {
		String res = "0 Observation Blocks ranked";
		int observable = 0;
		OBScheduleInfo[] currentVisicalc = getObVisicalcOutList();
		for (int i = 0; i < currentVisicalc.length; i++) {
			OBScheduleInfo ob = currentVisicalc[i];
			if (ob.isObservable()) {
				observable++;
			}
		}
		res = observable + " Observation Blocks ranked. ";
		return res;
	}

	/**
	 * Each setter copies the array into a new LinkedList and each getter returns a new array, so
	 * callers can change an array without affecting the engine's lists, though the elements
	 * themselves are shared.
	 */
	public void setObList(ObDataContainer[] obList) {
		this.obList = new LinkedList<ObDataContainer>();
		CollectionUtils.addAll(this.obList, obList);
	}

	public ObDataContainer[] getObList() {
		return obList.toArray(new ObDataContainer[obList.size()]);
	}

	/**
	 * Looks the argument up with indexOf, which uses equals, and returns the stored instance when
	 * one matches; otherwise it returns the argument itself.
	 */
	public ObDataContainer getObFromId(ObDataContainer partialOb) {
		int index = obList.indexOf(partialOb);
		ObDataContainer ob = partialOb;
		if (index >= 0) {
			ob = obList.get(index);
		}
		return ob;
	}

	private ObWeatherFilter getObWeatherFilter() {
		return obWeatherFilter;
	}

	private void setObVisicalcInputList(ObDataContainer[] obVisicalcInputList) {
		this.obVisicalcInputList = new LinkedList<ObDataContainer>();
		CollectionUtils.addAll(this.obVisicalcInputList, obVisicalcInputList);
	}

	private ObDataContainer[] getObVisicalcInputList() {
		return obVisicalcInputList.toArray(new ObDataContainer[obVisicalcInputList.size()]);
	}

	private void setObVisicalcOutList(OBScheduleInfo[] obVisicalcOutList) {
		this.obVisicalcOutList = new LinkedList<OBScheduleInfo>();
		CollectionUtils.addAll(this.obVisicalcOutList, obVisicalcOutList);
	}

	public OBScheduleInfo[] getObVisicalcOutList() {
		return obVisicalcOutList.toArray(new OBScheduleInfo[obVisicalcOutList.size()]);
	}

	private void setObRanked(OBScheduleInfo[] obRanked) {
		this.obRanked = new LinkedList<OBScheduleInfo>();
		CollectionUtils.addAll(this.obRanked, obRanked);
	}

	public OBScheduleInfo[] getObRanked() {
		return obRanked.toArray(new OBScheduleInfo[obRanked.size()]);
	}

	/**
	 * The ranked OBs as the OT's ranking views read them: each one's id, name, rank score and
	 * rank description.
	 */
	public List<org.renvivel.ohs.orang.OBScheduleInfo> getObRankedList() {
		// Converts the ranked OBs, in ranking order, into the other package's OBScheduleInfo,
		// carrying only id, name, score and description. The long id is cast to int, so only its
		// low 32 bits survive.
		List<org.renvivel.ohs.orang.OBScheduleInfo> list = new ArrayList<org.renvivel.ohs.orang.OBScheduleInfo>();
		for (OBScheduleInfo ranked : obRanked) {
			ObsBlockTargetConstraintInfo info = new ObsBlockTargetConstraintInfo();
			info.setObId(Integer.valueOf((int) ranked.getID()));
			info.setItemName(ranked.getName());
			org.renvivel.ohs.orang.OBScheduleInfo ob = new org.renvivel.ohs.orang.OBScheduleInfo();
			ob.setOb(new org.renvivel.ohs.orang.ObDataContainer(info));
			ob.setRankingScore(ranked.getRankingScore());
			ob.setRankingDesc(ranked.getRankingDesc());
			list.add(ob);
		}
		return list;
	}

	/**
	 * computeAll reads this flag and clears it when it starts a full recompute.
	 */
	public void setReloadOBs(boolean reloadOBs) {
		this.reloadOBs = reloadOBs;
	}

	/**
	 * Keeps the visibility output order and drops entries whose observable flag is false.
	 */
	private OBScheduleInfo[] getObservableOBs() {
		OBScheduleInfo[] obs = getObVisicalcOutList();
		LinkedList<OBScheduleInfo> observable = new LinkedList<OBScheduleInfo>();
		for (int i = 0; i < obs.length; i++) {
			OBScheduleInfo ob = obs[i];
			if (ob.isObservable()) {
				observable.add(ob);
			}
		}
		OBScheduleInfo[] res = observable.toArray(new OBScheduleInfo[observable.size()]);
		return res;
	}

	/**
	 * Wraps each loaded OB in a new OBScheduleInfo and searches the visibility output with
	 * indexOf, which relies on OBScheduleInfo equality. An OB is added when it is absent (for
	 * example, removed by the weather filter) or present but not observable. The returned objects
	 * are the new wrappers, so they carry no visibility results.
	 */
	public OBScheduleInfo[] getNonObservableOBs() {
		ObDataContainer[] allObs = getObList();
		LinkedList<OBScheduleInfo> notObservable = new LinkedList<OBScheduleInfo>();

		for (int i = 0; i < allObs.length; i++) {
			OBScheduleInfo ob = new OBScheduleInfo();
			ob.setOb(allObs[i]);
			int currentObIndex = obVisicalcOutList.indexOf(ob);
			if (currentObIndex < 0) {
				notObservable.add(ob);
			} else {
				OBScheduleInfo visicalcOb = obVisicalcOutList.get(currentObIndex);
				if (!visicalcOb.isObservable()) {
					notObservable.add(ob);
				}
			}
		}
		OBScheduleInfo[] res = notObservable.toArray(new OBScheduleInfo[notObservable.size()]);
		return res;
	}

	/**
	 * Observation block may have disappeared, since an event propagation(for instance a queue run).
	 * Let's check this.
	 */
	public synchronized void obPropertyChange(OBEvent event) {
		// Delete events are ignored entirely. The event value is one status that applies to every
		// id in the event.
		if (!event.getValue().equals("Delete")) {
			long[] OBIDs = event.getOBsId();
			for (int i = 0; i < OBIDs.length; i++) {
				// Check if the OB are still executable
				String status = event.getValue();
				// Event ids are unique ids and are converted to table ids before matching against
				// the lists.
				long dbId = Config.getCfg().uniqueToTableId(OBIDs[i]);
				if (status != null && !status.equals(OB_STATUS_WRONG)) {
					// Only status X or C removes an OB; any other status leaves all lists
					// unchanged.
					if (status.equals("X") || status.equals("C")) {
						// Remove the OB from the lists
						ObTargetConstraintInfo currentOb = new ObTargetConstraintInfo();
						currentOb.setDbaseId(dbId);
						ObDataContainer currentObContainer = new ObDataContainer(currentOb);
						int objPosition = obList.indexOf(currentObContainer);
						if (objPosition >= 0) {
							obList.remove(objPosition);
						}
						objPosition = obVisicalcInputList.indexOf(currentObContainer);
						if (objPosition >= 0) {
							obVisicalcInputList.remove(objPosition);
						}
						OBScheduleInfo currentSchedOb = new OBScheduleInfo();
						currentSchedOb.setOb(currentObContainer);
						objPosition = obVisicalcOutList.indexOf(currentSchedOb);
						if (objPosition >= 0) {
							obVisicalcOutList.remove(objPosition);
						}
						objPosition = obRanked.indexOf(currentSchedOb);
						if (objPosition >= 0) {
							obRanked.remove(objPosition);
						}

					}
				}
			}
		}
	}

	/**
	 * manage the progress information
	 */

	public ProgressModelListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressModelListener pml) {
		this.progressListener = pml;
	}

	/**
	 * @return Returns the progressModel.
	 */
	public ProgressModel[] getLoadOBProgressModel() {
		// Only the loader, for progress display during a load-only action.
		ProgressModel[] model = new ProgressModel[1];
		model[0] = obLoader;
		return model;
	}

	/**
	 * @return Returns the progressModel.
	 */
	public ProgressModel[] getProgressModels() {
		// One model per stage in pipeline order; the weather filter entry is whichever filter is
		// current at call time.
		ProgressModel models[] = new ProgressModel[4];
		models[0] = obLoader;
		models[1] = obWeatherFilter;
		models[2] = visibilityCalc;
		models[3] = rankingEngine;
		return models;
	}

	/**
	 * Compute all the orang job
	 * 
	 * @param orangModel
	 * @param orangGUI
	 */
	public void computeAll(OrangModel orangModel, OrangGUI orangGUI) {
		
		// Exactly one branch runs, checked in priority order: reload or selection change, then
		// weather, then visibility constraints, then ranking algorithm. If nothing changed,
		// nothing is computed. Each branch passes the number of stages to redo as totalSteps.
		if (reloadOBs || orangModel.obSelectionChanged()) {
			// Compute all
			reloadOBs = false;
			new DescIncrementalActionAutomaton(new IncrementalCompute(orangGUI, orangModel,
					IncrementalCompute.ALL), orangGUI, COMPUTING_MSG);
		} else if (orangModel.weatherChanged()) {
			// Compute from weather
			new DescIncrementalActionAutomaton(new IncrementalCompute(orangGUI, orangModel,
					IncrementalCompute.FROM_WEATHER), orangGUI, COMPUTING_MSG);
		} else if (orangModel.visibilityConstraintChanged()) {
			// Compute from visibility constraints
			new DescIncrementalActionAutomaton(new IncrementalCompute(orangGUI, orangModel,
					IncrementalCompute.FROM_VISIBILITIES), orangGUI, COMPUTING_MSG);
		} else if (orangModel.rankAlgorithmChanged()) {
			// Compute
			new DescIncrementalActionAutomaton(new IncrementalCompute(orangGUI, orangModel,
					IncrementalCompute.FROM_RANK), orangGUI, COMPUTING_MSG);
		}
		
	}

	/**
	 * An action to provide incremental job to Orang.
	 * 
	 */
	protected class IncrementalCompute implements DescriptiveIncrementalAction {
		/** The OB selection changed */
		private static final int ALL = 4;

		/** The weather changed */
		private static final int FROM_WEATHER = 3;

		/** The visibility constraint changed */
		private static final int FROM_VISIBILITIES = 2;

		/** The rank algorithm changed */
		private static final int FROM_RANK = 1;

		/** State if the OB was loaded from database */
		private boolean loadedOBs;

		/** State if the OB was filtered by weather */
		private boolean filteredWeather;

		/** State if the OB visibilities' were computed */
		private boolean computedVisibilities;

		/** State if the OB were ranked */
		private boolean rankedOBs;

		/** State if Orang has finished its job */
		private boolean finished;

		/**
		 * GUI that receives the final queues and is the parent of error dialogs.
		 */
		private OrangGUI orangGUI;

		private OrangModel orangModel;

		private int totalSteps;

		/**
		 * Status messages for the stages this action will actually run, trimmed in the constructor
		 * to match the restart point.
		 */
		private String[] messages;

		/* TIMER */
		private TimerLog t;

		/**
		 * Stages before the restart point are marked done up front, so performStep skips them. The
		 * timer log is built with the full five-message list before the messages are trimmed.
		 */
		public IncrementalCompute(OrangGUI oranggui, OrangModel model, int totalSteps) {
			orangGUI = oranggui;
			orangModel = model;
			this.totalSteps = totalSteps;
			// reset the counters
			setLoadedOBs(false);
			setFilteredWeather(false);
			setComputedVisibilities(false);
			setRankedOBs(false);
			setFinished(false);
			// set the automaton in the good step

			messages = new String[] { LOAD_OBS_MSG, COMPUTE_WEATHER_MSG, COMPUTE_VISIBILITY_MSG,
					RANK_MSG, FINISH_MSG };

			// TIMER
			t = new TimerLog(messages);

			// For example, FROM_VISIBILITIES marks loading and weather done and leaves three
			// messages: visibility, rank and finish.
			if (totalSteps == FROM_WEATHER) {
				// Don't start to load the OB, start at the Filter step
				messages = new String[] { COMPUTE_WEATHER_MSG, COMPUTE_VISIBILITY_MSG, RANK_MSG,
						FINISH_MSG };
				setLoadedOBs(true);
			} else if (totalSteps == FROM_VISIBILITIES) {
				// Don't start to load the OB, start at the compute step
				messages = new String[] { COMPUTE_VISIBILITY_MSG, RANK_MSG, FINISH_MSG };
				setLoadedOBs(true);
				setFilteredWeather(true);
			} else if (totalSteps == FROM_RANK) {
				// Don't start to load the OB, start at the rank step
				messages = new String[] { RANK_MSG, FINISH_MSG };
				setLoadedOBs(true);
				setFilteredWeather(true);
				setComputedVisibilities(true);
			}
		}

		/**
		 * For example, with totalSteps 4 a counter of 1 gives 4 and a counter of 4 gives 1.
		 */
		public int getNumStepsRemaining(int counter) {
			return totalSteps - counter + 1;
		}

		/**
		 * stepNo only feeds the timer; the stage is chosen by the first unset flag, so each call
		 * advances exactly one stage, and after finished is set further calls do nothing. When a
		 * stage throws, its flag stays unset, a dialog is shown, and the next call retries the
		 * same stage.
		 */
		public void performStep(int stepNo) {
			try {

				if (!isLoadedOBs()) {

					// TIMER
					t.calcTimer(stepNo);

					OrangEngine.this.loadObList(orangModel);
					setLoadedOBs(true);

					// TIMER
					t.calcTimer(stepNo);

				} else if (!isFilteredWeather()) {

					// TIMER
					t.calcTimer(stepNo);

					OrangEngine.this.filterObByWeather(orangModel);
					setFilteredWeather(true);

					// TIMER
					t.calcTimer(stepNo);

				} else if (!isComputedVisibilities()) {

					// TIMER
					t.calcTimer(stepNo);

					OrangEngine.this.filterObByConstraints(orangModel);
					setComputedVisibilities(true);

					// TIMER
					t.calcTimer(stepNo);

				} else if (!isRankedOBs()) {

					// TIMER
					t.calcTimer(stepNo);

					OrangEngine.this.applyAlgorithm(orangModel);
					setRankedOBs(true);

					// TIMER
					t.calcTimer(stepNo);

				} else if (!isFinished()) {

					// TIMER
					t.calcTimer(stepNo);
					// The last stage rebuilds the queue contents from the ranked results and hands
					// them to the GUI.
					OrangEngine.this.updateGUI(orangModel, orangGUI);

					setFinished(true);

					// TIMER
					t.calcTimer(stepNo);
				}
			} catch (ObjectNotFoundException e) {
				JOptionPane.showMessageDialog(orangGUI, "Could not load the observation blocks: "
						+ e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} catch (ObjectIOException e) {
				JOptionPane.showMessageDialog(orangGUI, "Could not load the observation blocks: "
						+ e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} catch (PCFPlotterFilter.ValueRejectedException e) {
				JOptionPane.showMessageDialog(orangGUI,
						"Unexpected error while computing visibilities: " + e.toString(), "Error",
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} catch (OrangScriptException e) {
				JOptionPane.showMessageDialog(orangGUI, "Could not rank the observation blocks: "
						+ e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}

		public void startOfAction() {
		}

		/**
		 * Prints the per-stage counts and the timer report to standard output.
		 */
		public void endOfAction() {
			System.out.println(OrangEngine.this.getLoadedInfo());
			System.out.println(OrangEngine.this.getWeatherInfo());
			System.out.println(OrangEngine.this.getVisibilityInfo());
			System.out.println("Ranking with " + orangModel.getRankingAlgorithm());
			System.out.println(OrangEngine.this.getRankedInfo());

			System.out.println(t.reportResult());
		}

		/**
		 * @return @uml.property name="computedVisibilities"
		 */
		private boolean isComputedVisibilities() {
			return computedVisibilities;
		}

		/**
		 * @param computedVisibilities
		 * @uml.property name="computedVisibilities"
		 */
		private void setComputedVisibilities(boolean computedVisibilities) {
			this.computedVisibilities = computedVisibilities;
		}

		/**
		 * @return @uml.property name="filteredWeather"
		 */
		private boolean isFilteredWeather() {
			return filteredWeather;
		}

		/**
		 * @param filteredWeather
		 * @uml.property name="filteredWeather"
		 */
		private void setFilteredWeather(boolean filteredWeather) {
			this.filteredWeather = filteredWeather;
		}

		/**
		 * @return @uml.property name="loadedOBs"
		 */
		private boolean isLoadedOBs() {
			return loadedOBs;
		}

		/**
		 * @param loadedOBs
		 * @uml.property name="loadedOBs"
		 */
		private void setLoadedOBs(boolean loadedOBs) {
			this.loadedOBs = loadedOBs;
		}

		/**
		 * @return @uml.property name="rankedOBs"
		 */
		private boolean isRankedOBs() {
			return rankedOBs;
		}

		/**
		 * @param rankedOBs
		 * @uml.property name="rankedOBs"
		 */
		private void setRankedOBs(boolean rankedOBs) {
			this.rankedOBs = rankedOBs;
		}

		/**
		 * @return @uml.property name="finished"
		 */
		private boolean isFinished() {
			return finished;
		}

		/**
		 * @param finished
		 * @uml.property name="finished"
		 */
		private void setFinished(boolean finished) {
			this.finished = finished;
		}

		/**
		 * A step below messages.length - 1 returns its message and any later step returns
		 * "Finished."; for example, with FROM_RANK's two messages, step 0 gives the rank message
		 * and step 1 gives "Finished.", so FINISH_MSG is never returned.
		 */
		public String getStatus(int stepNo) {
			if (stepNo < messages.length - 1) {
				return messages[stepNo];
			} else {
				return "Finished.";
			}
		}

	}

	/**
	 * If building the queues fails, a warning dialog is shown and the GUI is not updated.
	 */
	public void updateGUI(OrangModel model, OrangGUI gui) {
		try {
			createOrangQueues(model);
			gui.update(queueObservable, queueNotObservable);
		} catch (ObjectIOException e) {
			JOptionPane.showMessageDialog(null, "An error occured while registering the queue",
					"Error", JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Unlike showRankedObs, registered queues are reused and nothing is closed. Only queues
	 * missing from the registry (such as the bare ones from init) are replaced, with events
	 * suppressed, and then both item lists are rebuilt from the current stage results.
	 */
	public void createOrangQueues(OrangModel model) throws ObjectIOException {
		String orangQueueName = OHSConfig.getInstance().getValue("ORANG.OBSERVABLE.NAME");
		String orangNotObsQueueName = OHSConfig.getInstance().getValue("ORANG.NOTOBSERVABLE.NAME");

		Persistence objMgr = Persistence.getInstance();
		// Recreate the queues only if they are no longer registered
		if (!objMgr.isInRegistry(queueObservable.getId())) {
			queueObservable = createNewQueue(model, orangQueueName, true);
		}
		if (!objMgr.isInRegistry(queueNotObservable.getId())) {
			queueNotObservable = createNewQueue(model, orangNotObsQueueName, true);
		}

		OBScheduleInfo[] obNotObservable = getNonObservableOBs();
		QueueItem[] notObsQueueItems = buildNotObservQueueItems(obNotObservable, queueNotObservable);

		OBScheduleInfo[] obObservable = getObservableOBs();
		QueueItem[] obsQueueItems = buildObservQueueItems(obObservable, queueObservable);

		queueObservable.setQueueList(obsQueueItems);
		queueNotObservable.setQueueList(notObsQueueItems);
	}

	/**
	 * This may be the unregistered queue from init until one of the queue-building methods has
	 * run.
	 */
	public Queue getQueueNotObservable() {
		return queueNotObservable;
	}

	public Queue getQueueObservable() {
		return queueObservable;
	}
}
