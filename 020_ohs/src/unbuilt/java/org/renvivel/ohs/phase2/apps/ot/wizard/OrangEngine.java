/*
 * Runs the OB scheduling computation in phases and publishes the result as two persisted queues,
 * one of observable and one of non-observable OBs. OrangIncrCompute, started by computeAll, runs
 * one phase per step. loadObList fills obList from the loader or the cache. filterObByContainer
 * and filterObByWeather drop time-link followers and weather rejects. filterObByConstraints runs
 * the visibility calculation and splits OBs into observable and not observable, applyAlgorithm
 * ranks the observable ones, and updateGUI builds both queues and hands them to the GUI. The
 * phases pass data through engine fields, so they must run in that order, after init() has created
 * the calculators and queues and an OBInfoLoader has been set.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.DescIncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.baseaction.DescriptiveIncrementalAction;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.orang.OBInfoLoader;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.orang.OrangScriptException;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.OrangCache;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiPlotOptions;
import org.renvivel.ohs.phase2.visiplot.TimerLog;
import org.renvivel.ohs.visibility.PCFPlotterFilter;
import org.renvivel.ohs.visibility.VisibilityJCalc;
import org.renvivel.ohs.visibility.VisicalcOptions;

/**
 * Title: OrangEngine
 * Description: Performs the different phases of computation
 */

public class OrangEngine implements OBListener {

  /**
   * Splits an OB's baseline text into station names in isAvailableBaseline, so "UT2-UT3" yields
   * UT2 and UT3.
   */
  private static final String STATION_SEPARATOR ="-";
  //////
  // status messages for steps
  private static final String LOAD_OBS_MSG = "Loading OBs...";
  /**
   * These messages, in phase order, feed both getStatus and the TimerLog built in
   * OrangIncrCompute.
   */
  private static final String COMPUTE_WEATHER_MSG = "Filtering by weather...";
  private static final String COMPUTE_VISIBILITY_MSG = "Computing visibility...";
  private static final String RANK_MSG = "Ranking OBs...";
  private static final String FINISH_MSG = "Finishing...";

  /**
   * the number of OBs passed on to the visibility computation
   */
  private int          numOBsInputToVisibility = 0;

  /*
   * The logger
   */
  protected static final Logger LOG = Logger.getLogger(OrangEngine.class);

  /*
   * The ob input list
   */
  private List<ObDataContainer> obList = new ArrayList<ObDataContainer>();

  public List<OBScheduleInfo> getObVisicalcOutList() {
    return obVisicalcOutList;
  }

  /**
   * Every entry produced by the last visibility run, before the split into observable and not
   * observable; filterObByConstraints replaces the whole list.
   */
  private List<OBScheduleInfo> obVisicalcOutList = new ArrayList<OBScheduleInfo>();
  /*
   * The ranked ob list
   */

  private List<OBScheduleInfo> obRanked = new ArrayList<OBScheduleInfo>();

  /**
   * Time-linked OBs that are not first in their link, collected by filterObByContainer during the
   * weather phase and later appended to the non-observable list.
   */
  List<OBScheduleInfo> obTimeLinkOut = new ArrayList<OBScheduleInfo>();

  /**
   * Created empty by init(); createOrangQueues replaces it with a newly registered queue when its
   * ID is not in the persistence registry.
   */
  private Queue queueObservable = null;

  private Queue queueNotObservable = null;

  private OBInfoLoader obInfoLoader;

  private VisibilityJCalc visibilityCalc;

  /**
   * Shared instance from OBRankingEngineContainer.getInstance(); it also serves as one of the
   * progress models.
   */
  private OBRankingEngineContainer rankingEngineList;

  private OrangModel orangModel;

  private ProgressModelListener progressListener;

  private OrangCache orangCache;

  /**
   * When true, loadObList reloads from the loader even if the cache reports no change; nothing in
   * this class resets it.
   */
  private boolean reloadOBs;

  /**
   * @return Returns the model.
   */
  public OrangModel getOrangModel() {
    return orangModel;
  }
  
  /**
   * Everything rejected in the last run: constraint and visibility failures, time-link followers,
   * weather rejects and members of non-observable concatenations. Null until the first visibility
   * phase.
   */
  private List<OBScheduleInfo> notObservable;

  private List<OBScheduleInfo> observable;

  /**
   * Weather rejects of the last filterObByWeather call; filterObByConstraints appends them to the
   * non-observable list, so the weather phase must come first.
   */
  private List<OBScheduleInfo> obWeatherOut;

  HashMap<Concatenation, ObConcatenationInfo> concatenationMap = new HashMap<Concatenation, ObConcatenationInfo>();


  /**
   * Groups the schedule entries of one concatenation with a shared observable flag, which starts
   * true and changes only through setObservable.
   */
  public class ObConcatenationInfo {

    boolean isObservable = true;

    public void addOb(OBScheduleInfo ob) {
      this.obList.add(ob);
    }

    public List<OBScheduleInfo> getObList() {
      return obList;
    }

    List<OBScheduleInfo> obList = new ArrayList<OBScheduleInfo>();

    /**
     * @return Returns the isObservable.
     */
    public boolean isObservable() {
      return isObservable;
    }

    /**
     * @param isObservable The isObservable to set.
     */
    public void setObservable(boolean isObservable) {
      this.isObservable = isObservable;
    }
  }

  /**
   * Index from OB ID to ranked entry, rebuilt by setObRanked; null until the first ranking, in
   * which case getObRanked returns null.
   */
  private HashMap<Integer, OBScheduleInfo> obRankMap;
  
  /**
   * Length of the requested period as "hours:minutes" text, written by the visibility phase;
   * static, so one value is shared by all engines.
   */
  public static String durationHours;

  public boolean isReloadOBs() {
    return reloadOBs;
  }

  public void setReloadOBs(boolean reloadOBs) {
    this.reloadOBs = reloadOBs;
  }

  /**
   * @return Returns the orangCache.
   */
  public OrangCache getOrangCache() {
    return orangCache;
  }

  /**
   * @param orangCache The orangCache to set.
   */
  public void setOrangCache(OrangCache orangCache) {
    this.orangCache = orangCache;
  }

  /**
   * Leaves the calculators and queues null; init() has to run before any phase or queue method.
   */
  public OrangEngine() throws OrangScriptException {
  }

  /**
   * Resets the loaded OBs and creates a fresh visibility calculator and two unsaved queues; the
   * observable, not-observable and ranked lists keep their old contents.
   */
  public void init() throws OrangScriptException {
    // reset the loaded obs and the calculators
    setObList(new ArrayList<ObDataContainer>());
    visibilityCalc = new VisibilityJCalc();
    rankingEngineList = OBRankingEngineContainer.getInstance();
    queueObservable = new Queue();
    queueNotObservable = new Queue();
  }

  /**
   * Time of the last reload from the loader. It starts at engine creation, so the reload timeout
   * first counts from then.
   */
  private Date lastLoadingOBTime = CalendarWrapper.getCalendarTime();
  
  /**
   * Sets obList from the queues in the model. With a cache it reloads only when needed and then
   * reads the cache's containers; without one it loads on every call.
   */
  public void loadObList(OrangModel model) throws
      ObjectNotFoundException, ObjectIOException {

    TreeSet<QueueInfo> queueList = model.getQueues();
    String algorithm = model.getRankingAlgorithm();
    List<ObDataContainer> obContainerArray = null;

    QueueInfo[] queueArray = queueList.toArray(new QueueInfo[
        queueList.size()]);

    if (orangCache != null) {

      // A change in the selected queues or the ranking algorithm makes the cached containers
      // stale, since both decide which OBs are loaded.
      boolean queueListChanged = orangCache.queueListChanged(queueList);
      boolean algorithmChanged = orangCache.algorithmChanged(algorithm);

      Date currentTime = CalendarWrapper.getCalendarTime();
      boolean reloadTimeOut = false;
      // check the time out of the last loading of ob
      if (currentTime.getTime() - lastLoadingOBTime.getTime() > 
          OTAppConfig.getMaxReloadingTimeMillisec()) {
        reloadTimeOut = true;
        LOG.info("Reloading OBs from DB. Time delay from the last reloading more than "
            +OTAppConfig.getAppConfig().getOrangReloadHours()+" hours");
      }
      
      // in case an ob was modified
      if (reloadTimeOut || reloadOBs || queueListChanged || algorithmChanged) {
        // The timeout clock restarts only when a reload really happens; reusing the cache leaves
        // it running.
        lastLoadingOBTime = currentTime;
        List<ObsBlockTargetConstraintInfo> obTargetList = obInfoLoader.loadOB(
            queueArray);
        orangCache.buildObContainerStructure(obTargetList);
      }
      obContainerArray = orangCache.getObContainerArray();

    }
    else {
      // Without a cache, reloadOBs and the timeout play no part: each call asks the loader and
      // wraps every result in a new ObDataContainer.
      List<ObsBlockTargetConstraintInfo> obTargetList = obInfoLoader.loadOB(
          queueArray);

      obContainerArray = new ArrayList<ObDataContainer>();
      for (ObsBlockTargetConstraintInfo container : obTargetList) {
        ObDataContainer obContainer = new ObDataContainer(container);
        obContainerArray.add(obContainer);
      }

    }

    setObList(obContainerArray);

  }

  public List<ObDataContainer> filterObByWeather(OrangModel model, List<ObDataContainer> obContainers) {
    LOG.debug("Filtering OB by weather");

    // Delegates to ObWeatherFilter with the model's weather constraint, start date, algorithm and
    // execution flag, returning the OBs that pass.
    ObWeatherFilter obWeatherFilter = new ObWeatherFilter();
    List<ObDataContainer> filterObArray = obWeatherFilter.filterObArray(model.
        getWeatherConstraint(), model.getStartDate(),
        model.getRankingAlgorithm(), model.isExecutionConstraint(),
        obContainers);

    // Rejected OBs are kept so that filterObByConstraints can report them as not observable.
    obWeatherOut = obWeatherFilter.getObWeatherOut();

    return filterObArray;
  }

  /**
   * @param model
   * @param scheduleTimeConstraint
   * @throws ObjectNotFoundException
   * @throws ObjectIOException
   * @throws PCFPlotterFilter.ValueRejectedException
   */
  public void filterObByConstraints(OrangModel model, List<ObDataContainer> obInputList, SchedulePeriod scheduleTimeConstraint) throws
      ObjectNotFoundException, ObjectIOException, PCFPlotterFilter.ValueRejectedException {

    // Runs visibility on the weather-filtered OBs, marks OBs failing the baseline, mask or laser
    // checks as not runnable, then splits the results into the observable and not-observable
    // lists.
    LOG.debug("Computing OB Visibilities");

    // The calculation step comes from the application config, not from the model's step interval.
    Integer stepInterval = OTAppConfig.getAppConfig().getStep();
    List<OBScheduleInfo> observableOBs = new ArrayList<OBScheduleInfo>();
    List<OBScheduleInfo> nonObservableOBs = new ArrayList<OBScheduleInfo>();
    List<OBScheduleInfo> allOBs = null;
    
    // VISICALC
    VisicalcOptions visiCalc = model.getVisiCalcOptions();
    // With the execution constraint, calcExec also uses the schedule period; otherwise calc runs
    // with the weather constraint instead.
    if (model.isExecutionConstraint()) {
      // consider schedule information
      allOBs = visibilityCalc.calcExec(obInputList, scheduleTimeConstraint, 
          stepInterval, 
          model.getStartDate(), model.getEndDate(), visiCalc, 
          model.getLatitude(), model.getLongitude());
    }
    else {
      allOBs = visibilityCalc.calc(obInputList, stepInterval.intValue(), model.
          getStartDate(),
          model.getEndDate(),
          visiCalc, model.getLatitude(), model.getLongitude(), 
          model.getWeatherConstraint());
    }
    
    // set OB available if it contains a baseline available at the VLTI
    if (OTAppConfig.isVltiTelescope() && 
      orangModel.isBaselineConstraint()) {
      // The baseline, mask and laser checks read the engine's orangModel field, set by the
      // OrangIncrCompute constructor, not the model parameter.
      setObBaselineAvailable(orangModel, allOBs);
    }
    
    // MASK constraint
    // set OB Runnable or not, if this type of constraints exist
    // (report message type: 1 = error, 0 = log)
    if (orangModel.isMaskConstraint()) {
      for (OBScheduleInfo obScheduleInfo : allOBs) {
        
        // OBs without masks are left untouched; OBs with masks get a log line if all are inserted,
        // or an error line and not-runnable status if not.
        if (obScheduleInfo.getOb().hasMasks()) {
          if (!obScheduleInfo.getOb().hasAllMasksInserted()) {      
            // ob is not runnable
            obScheduleInfo.getOb().appendOrangCalcReport("\nMASKS required but not available ",1);
            obScheduleInfo.notRunnable();
          }
          else {
            obScheduleInfo.getOb().appendOrangCalcReport("\nMASKS required and inserted",0);
          }
        }
      }
    }
    
    // LASER constraint
    // set OB Runnable or not, if this type of constraints exist
    if (orangModel.isLaserConstraint()) {
      for (OBScheduleInfo obScheduleInfo : allOBs) {
        
        // When this constraint is on, every OB that needs a laser becomes not runnable; there is
        // no branch where the laser counts as available.
        if (obScheduleInfo.getOb().isLaserRequired()) {
            // ob is not runnable
            obScheduleInfo.getOb().appendOrangCalcReport("\nLASER required but not available ",1);
            obScheduleInfo.notRunnable();
        }
      }
    }
    
    // With the execution constraint an OB must also be executable to count as observable. A
    // failing concatenation member marks its whole concatenation as not observable.
    if (model.isExecutionConstraint()) {
      for (OBScheduleInfo ob : allOBs) {
        if (! (ob.isExecutable() && ob.isObservable() && ob.isRunnable())) {
          nonObservableOBs.add(ob);
          if (ob.isConcatenation()) {
            ob.getOb().setConcatenationNotObservable();
          }
        }
        else {
          observableOBs.add(ob);
        }
      }
    }
    else {
      for (OBScheduleInfo ob : allOBs) {
        if (! (ob.isObservable() && ob.isRunnable())) {
          nonObservableOBs.add(ob);
          if (ob.isConcatenation()) {
            ob.getOb().setConcatenationNotObservable();
          }
        }
        else {
          observableOBs.add(ob);
        }
      }
    }

    // Added after the split, so these OBs never pass through the concatenation check below.
    nonObservableOBs.addAll(this.obTimeLinkOut);
    nonObservableOBs.addAll(this.obWeatherOut);

    // checking obs that are belonging to a concatenation not observable
    List<OBScheduleInfo> observable = new ArrayList<OBScheduleInfo>();
    // The second pass runs only after every member has been checked, so a member that failed later
    // in the list still moves its already accepted siblings to the non-observable list.
    for (OBScheduleInfo obCheck : observableOBs) {
      if (!obCheck.isConcatenation()) {
        observable.add(obCheck);
      }
      else {
        if (obCheck.isConcatenationObservable()) {
          observable.add(obCheck);
        }
        else {
          nonObservableOBs.add(obCheck);
        }
      }
    }

    // Both lists and the full result are replaced together, which keeps the info methods and
    // createOrangQueues consistent.
    setObservableList(observable);
    setNotObservableList(nonObservableOBs);
    setObVisicalcOutList(allOBs);
  }

  private void setNotObservableList(List<OBScheduleInfo> notObservable) {
    this.notObservable = notObservable;
  }

  private void setObservableList(List<OBScheduleInfo> observable) {
    this.observable = observable;
  }

  public List<OBScheduleInfo> getNotObservable() {
    return this.notObservable;
  }

  public List<OBScheduleInfo> getObservable() {
    return this.observable;
  }

  /**
   * Ranks only the observable list from the last visibility phase, using the model's algorithm,
   * and stores the result and its ID index.
   */
  public void applyAlgorithm(OrangModel model) throws OrangScriptException {
    String algorithm = model.getRankingAlgorithm();

    LOG.debug("Ranking OBs");
    rankingEngineList.setOBsForRanking(this.getObservable());
    rankingEngineList.setModel(model);
    List<OBScheduleInfo> obInfoList = rankingEngineList.rank(algorithm);

    setObRanked(obInfoList);

  }
  
  /**
   * Creates and registers a queue for the model's start and end dates, with persistence events
   * suppressed if supressEvent is true.
   */
  private Queue createNewQueue(OrangModel model, String orangQueueName, boolean supressEvent) throws
  ObjectIOException {
Queue currentQueue = saveQueue(orangQueueName, model.getStartISODate(),
    model.getEndISODate(), supressEvent);
return currentQueue;
}

  /**
   * Copies the model's constraints into new plot settings. FLI and moon distance are turned on
   * only together with the moon angle, and sidereal time intervals are always calculated.
   */
  public VisiPlotOptions generateSettings(OrangModel model) {
    VisiPlotOptions settings = new VisiPlotOptions();
    settings.getVisicalcOptions().setInterval(model.getStepInterval());
    settings.getVisicalcOptions().setStartTime(model.getStartDate());
    settings.getVisicalcOptions().setEndTime(model.getEndDate());
    settings.getVisicalcOptions().setCalcMoon(model.isMoonAngleConstrain());
    if (model.isMoonAngleConstrain()) {
      settings.getVisicalcOptions().setCalcFli(model.isFliConstrain());
      settings.getVisicalcOptions().setCalcMoonDist(model.
        isMoonDistanceConstraint());
    }
    else {
      settings.getVisicalcOptions().setCalcFli(false);
      settings.getVisicalcOptions().setCalcMoonDist(false);
    }
    settings.getVisicalcOptions().setCalcSun(model.isSunAngleConstraint());
    settings.getVisicalcOptions().setCalcTwilight(model.
      isTwilightConstraint());
    settings.getVisicalcOptions().setCalcBaselines(model.
      isBaselineConstraint());
    settings.getVisicalcOptions().setCalcTimeInterval(model.
      isTimeIntervalConstraint());
    settings.getVisicalcOptions().setCalcSiderealTimeInterval(true);
    settings.getVisicalcOptions().setSunConstraint(model.getSunAngleDegree());
    settings.getVisicalcOptions().setTwilightTolerance(model.
      getTwilightTolerance());
    settings.getVisicalcOptions().setCalcZenithInvisibility(model.
      isTelescopeZenithConstraint());
    settings.getVisicalcOptions().setExecutableCheck(model.isExecutionConstraint());
    return settings;
  }

  /**
   * Creates one item per non-observable OB, positioned by its index in the list and carrying "O"
   * where the observable items carry a ranking score. A null list gives an empty result.
   */
  private List<QueueItem> buildNotObservQueueItems(List<OBScheduleInfo> queueItemNotObservable,
      Queue queueNotObservable) {

    List<QueueItem> queueItemResult = new ArrayList<QueueItem>();
    if (queueItemNotObservable != null) {
      for (int i = 0; i < queueItemNotObservable.size(); i++) {
        OBScheduleInfo currentOb = queueItemNotObservable.get(i);
        QueueItem item = new QueueItem(currentOb.getOb().getObId(),
            queueNotObservable.getId(), i, "O");
        queueItemResult.add(item);
      }
    }
    return queueItemResult;
  }

  private List<QueueItem> buildObservQueueItems(List<OBScheduleInfo> queueItemObservable,
      Queue queueObservable) {

    List<QueueItem> queueItemResult = new ArrayList<QueueItem>();
    // The list is null until the visibility step has run; an empty item list is returned then.
    if (queueItemObservable != null) {
      for (int i = 0; i < queueItemObservable.size(); i++) {
        OBScheduleInfo currentOb = queueItemObservable.get(i);

        // Position follows the order of the observable list, and each item carries the OB's
        // ranking score.
        QueueItem item = new QueueItem(currentOb.getOb().getObId(),
            queueObservable.getId(), i, currentOb.getRankingScore());
        queueItemResult.add(item);
      }
    }
    return queueItemResult;
  }

  /**
   * @param orangModel
   * @param obList 
   */
  private void setObBaselineAvailable(OrangModel orangModel, List<OBScheduleInfo> obList) {
    // Checks each OB's baseline against the model's stations; an OB whose stations are not all
    // available becomes not runnable, with error lines naming the available stations. A null list
    // is skipped.
    if (obList != null) {
      
      LOG.debug("stations set by default to UT2 and UT3");
      String[] baselineStations = orangModel.getBaselineStations();
      
      // The sort works in place on the array this call returned; isAvailableBaseline's forward
      // scan needs stations in ascending order.
      Arrays.sort(baselineStations);
      String stations = TextUtils.arrayToString(orangModel.getBaselineStations()
          , ",", true);
      
      // search for baseline in each ob
      for (OBScheduleInfo obSchedule : obList) {
        ObDataContainer currentOb = obSchedule.getOb();
        
        // OBs without a baseline are neither reported nor changed.
        if (currentOb.getBaseline() != null) {
          // check if the baseline is available
          if (isAvailableBaseline(currentOb, orangModel.getBaselineStations())) {
            currentOb.appendOrangCalcReport("\nBaseline "+currentOb.getBaseline()+" available",0);
          }
          // set not runnable the ob and 
          // append a message to the ob ORANG properties
          else {
            obSchedule.notRunnable();
            currentOb.appendOrangCalcReport("\nBaseline '"+currentOb.getBaseline()+"' not available.",1);
            currentOb.appendOrangCalcReport(" Available stations: "+ stations+".",1);
            LOG.debug("Not available stations for this OB");
          }
        }
      }
    }
  }


  /**
   * 
   * @param currentOb
   * @param baselineStations
   * @return computed if the baseline is available
   */
  private boolean isAvailableBaseline(ObDataContainer currentOb, String[] baselineStations) {
   
    // Both station lists are walked in ascending order. Against UT1, UT2, UT3, the baseline
    // "UT3-UT1" becomes UT1, UT3: UT1 matches at 0, then UT3 at 2, giving true. "UT2-UT2" fails,
    // because the second UT2 is searched from index 2 onward. A baseline that yields no stations
    // gives true.
    String baseline = currentOb.getBaseline();
    String[] obStations = TextUtils.stringToStringArray(baseline, STATION_SEPARATOR, 
        true);
    
    Arrays.sort(obStations);
    
    int stationIndex = 0;
    
    // search into the baseline stations
    for (String obStation : obStations) {
      boolean foundStation = false;
      for (int i = stationIndex; i < baselineStations.length; i++) {
        String baselineStation = baselineStations[i];
        
        if (obStation.equals(baselineStation)) {
          foundStation = true;
          // Later OB stations are searched only beyond the last match, which is valid only because
          // both arrays are sorted.
          stationIndex = i+1;
          break;
        }
      }
      // the ob station has not been found
      if (!foundStation) return false;
    }
    
    // in this case the baseline can be considered available
    return true;
  }

  private Queue saveQueue(String name, String startISODate, String endISODate, boolean supressEvent) throws
      ObjectIOException {

    // Registers the queue under the database root. Event suppression is switched on only for the
    // registration and set back to false at the end.
    Persistence objMgr = Persistence.getInstance();
    objMgr.setSupressEvents(supressEvent);
    Queue queue = (Queue) objMgr.createAndRegister(Media.DBASE,
        objMgr.getRoot(Media.DBASE), Queue.class);
    try {
      // For a start and end one hour apart, the duration becomes 3,600,000 ms if Convert returns
      // milliseconds; the start time holds the same converted start value.
      long startLong = Convert.ISOdateToLong(startISODate);
      long endLong = Convert.ISOdateToLong(endISODate);
      queue.setIsNew(true);
      queue.setDuration(endLong - startLong);
      queue.setStartTime(startLong);
    }
    catch (ParseException e) {
      // After a parse error the queue keeps no duration, start time or new flag, but it is still
      // named and returned.
      LOG.error("Parse date error ", e);

    }
    queue.setName(name);
    queue.setTelescope( "");
    objMgr.setSupressEvents(false);

    return queue;
  }

  /**
   * Same as init(): new calculators, empty OB list and new unsaved queues.
   */
  public void clear() throws OrangScriptException {
    init();
  }

  public String getLoadedInfo() {
    // Counts whatever obList holds, which is the loaded OBs until the next load or init().
    String res = "0 Observation Blocks loaded";
    if (getObList() != null) {
      res = getObList().size() + " Observation Blocks loaded";
    }

    return res;
  }

  /**
   * The filtered-out figure is loaded minus weather-phase output, so it includes time-link
   * followers too: 120 loaded and 100 passed gives "100 ... considered. 20 filtered out."
   */
  public String getWeatherInfo() {
    StringBuffer res = new StringBuffer();

    if (getObList() != null) {
      res.append(numOBsInputToVisibility);
      res.append(" Observation Blocks considered. ");
      res.append(getObList().size() - numOBsInputToVisibility);
      res.append(" filtered out.");
    }
    else {
      res.append(" 0 Observation Blocks considered");
    }
    return res.toString();
  }

  public String getVisibilityInfo() {
    StringBuffer res = new StringBuffer();

    // The not-observable count includes weather and time-link rejects, so it covers everything
    // dropped since loading.
    if (getObservable() != null && getNotObservable() != null) {
      int observable = getObservable().size();
      int not_observable = getNotObservable().size();

      res.append(observable);
      res.append(" Observation Blocks considered. ");
      res.append(not_observable);
      res.append(" filtered out.");

    }
    else {
      res.append(" 0 Observation Blocks considered");
    }
    return res.toString();
  }

  public String getRankedInfo() {
    StringBuffer res = new StringBuffer();

    // Counts the observable list handed to ranking, not the ranked list itself.
    if (getObservable() != null) {
      int observable = getObservable().size();
      res.append(observable);
      res.append("  Observation Blocks ranked. ");

    }
    else {
      res.append("0 Observation Blocks ranked");
    }
    return res.toString();
  }

  
  public void setObList(List<ObDataContainer> obList) {
    this.obList = obList;
  }

  /**
   * Return a list of ObDataContainer
   * @return List
   */
  public List<ObDataContainer> getObList() {
    return obList;
  }

  /**
   * Returns its argument unchanged; no lookup is done.
   */
  public ObDataContainer getObFromId(ObDataContainer partialOb) {
    return partialOb;
  }

  private void setObVisicalcOutList(List<OBScheduleInfo> obVisicalcOutList) {
    this.obVisicalcOutList = obVisicalcOutList;
  }

  /**
   * If two ranked entries share an ID, the later one wins in obRankMap, while obRanked keeps both.
   */
  private void setObRanked(List<OBScheduleInfo> obRanked) {
    this.obRanked = obRanked;
    obRankMap = new HashMap<Integer, OBScheduleInfo>();
    for (OBScheduleInfo ob : obRanked){
      obRankMap.put(ob.getID(),ob);
    }
  }

  public List<OBScheduleInfo> getObRankedList() {
    return obRanked;
  }

  public OBScheduleInfo getObRanked(Integer obId) {
    if (obRankMap == null) return null;
    return obRankMap.get(obId);
  }

  /**
   * OB property events are accepted and ignored.
   */
  @Override
  public synchronized void obPropertyChange(final OBEvent event) {
  }

  public ProgressModelListener getProgressListener() {
    return progressListener;
  }

  public void setProgressListener(ProgressModelListener progressListener) {
    this.progressListener = progressListener;
  }

  /**
   * Gets the progress models related to loading of ob
   * @return ProgressModel[]
   */
  public ProgressModel[] getLoadOBProgressModel() {
    // Exposes only the loader's progress, for the loading phase alone.
    ProgressModel[] model = new ProgressModel[1];
    model[0] = obInfoLoader;
    return model;        
  }
  
  public ProgressModel[] getProgressModels() {
    // Loader, visibility calculator and ranking engine, in phase order; the last two are null
    // until init() has run.
    ProgressModel[] models = new ProgressModel[3];
    models[0] = obInfoLoader;
    models[1] = visibilityCalc;
    models[2] = rankingEngineList;
    return models;
  }

  /**
   * Wraps a five-step OrangIncrCompute in a DescIncrementalActionAutomaton labelled
   * "Computing..."; the automaton reference is not kept here.
   */
  public void computeAll(OrangModel orangModel, OrangGUI orangGUI) {
    new DescIncrementalActionAutomaton(new OrangIncrCompute(orangGUI,
        orangModel, OrangIncrCompute.ALL), orangGUI,"Computing...");
  }

  /**
   * Fills the queues from the current lists and passes them to the GUI; a storage error is logged
   * and shown rather than rethrown.
   */
  public void updateGUI(OrangModel model, OrangGUI gui) {
    try {
      createOrangQueues(model);
      gui.update(queueObservable, queueNotObservable);
    }  catch (ObjectIOException e) {
      String msg = "An error occured while registering the queue";
      LOG.error(msg,e);
      ErrorMessages.announceError(null, msg, e);
    }
  }

  public void createOrangQueues(OrangModel model) throws ObjectIOException {
    String orangQueueName = OTAppConfig.getAppConfig().getOrangObsName();
    String orangNotObsQueueName = OTAppConfig.getAppConfig().getOrangNotObsName();
      Persistence objMgr = Persistence.getInstance();
      // A queue already in the registry is reused, so repeated runs refill the same queues instead
      // of creating new ones.
      if (!objMgr.isInRegistry(queueObservable.getId())) {
        queueObservable = createNewQueue(model, orangQueueName, true);
      }
      if (!objMgr.isInRegistry(queueNotObservable.getId())) {
        queueNotObservable = createNewQueue(model, orangNotObsQueueName, true);
      }
      
      List<OBScheduleInfo> obNotObservable = this.getNotObservable();
      List<QueueItem> notObsQueueItems = this.buildNotObservQueueItems(
          obNotObservable,
          queueNotObservable);

      List<OBScheduleInfo> obObservable = this.getObservable();
      List<QueueItem> obsQueueItems = this.buildObservQueueItems(obObservable,
          queueObservable);

      // The item lists are replaced whole, so results of an earlier run do not stay in the queues.
      queueObservable.setQueueList(obsQueueItems);
      queueNotObservable.setQueueList(notObsQueueItems);

  }

  /**
   * @return Returns the queueNotObservable.
   */
  public Queue getQueueNotObservable() {
    return queueNotObservable;
  }

  /**
   * @return Returns the queueObservable.
   */
  public Queue getQueueObservable() {
    return queueObservable;
  }

  /**
   * The steps to load the OBs
   *
   */
  protected class OrangIncrCompute implements DescriptiveIncrementalAction {

    /**
     * One flag per phase. performStep runs the first phase whose flag is false, and a flag is set
     * only after its phase succeeds.
     */
    private boolean loadedOBs;
    private boolean filteredWeather;
    private boolean computedVisibilities;
    private boolean rankedOBs;
    private boolean finished;
    private OrangGUI orangGUI;

    private int totalSteps;
    private String[] messages;
    private TimerLog timer;

    private List<ObDataContainer> filteredObListByWeather = new ArrayList<ObDataContainer>();

    /**
     * Step count used by computeAll: load, weather, visibility, rank and finish.
     */
    private static final int ALL = 5;

    public OrangIncrCompute(OrangGUI oranggui, OrangModel model, int totalSteps) {
      this.orangGUI = oranggui;
      // Assigns the engine's orangModel field, which getOrangModel and filterObByConstraints then
      // read.
      orangModel = model;
      this.totalSteps = totalSteps;
      setLoadedOBs(false);
      setFilteredWeather(false);
      setComputedVisibilities(false);
      setRankedOBs(false);
      setFinished(false);
      this.messages = new String[] {LOAD_OBS_MSG,
          COMPUTE_WEATHER_MSG,
          COMPUTE_VISIBILITY_MSG,
          RANK_MSG,
          FINISH_MSG,
          "Show"};
      
      // Slot 0 holds a start label, so slots 1 to 5 match the step numbers performStep passes to
      // the timer.
      final String[] timerMessages = { "Start Computing", LOAD_OBS_MSG,
                              COMPUTE_WEATHER_MSG,
                              COMPUTE_VISIBILITY_MSG,
                              RANK_MSG,
                              FINISH_MSG };
      
      timer = new TimerLog(timerMessages);
      orangGUI.setComputing(true);
    }

    /**
     * With totalSteps 5, counter 0 gives 6 and counter 5 gives 1, matching the six step numbers 0
     * to 5.
     */
    public int getNumStepsRemaining(int counter) {
      return totalSteps - counter + 1;
    }

    /**
     * Each call runs at most one phase and returns. The phase is chosen by the flags, not by
     * stepNo, which only labels the timer entry.
     */
    public void performStep(int stepNo) {
      try {

        // Step 0 does nothing, so phases start with step 1.
        if (stepNo == 0) return;

//       Specify static Schedule Times
        Boolean scheduleSelected = orangModel.isScheduleConstraint();
        
        // The schedule period is built on every step, though only the visibility phase uses it.
        // With the schedule constraint off, an inactive empty period is passed instead.
        SchedulePeriod schedulePeriod = null;
        if (scheduleSelected)  {
          // reads the schedule container from archive
          String telescope = OTAppConfig.getTelescope();
          schedulePeriod = QueueManager.getObController().loadSchedule(telescope, orangModel.getStartDate());
          // set the schedule container active
          schedulePeriod.setActive(true);
        } else {
          schedulePeriod = new SchedulePeriod();
          schedulePeriod.setActive(false);
        }
        
        // Load Observation Blocks
        if (!isLoadedOBs()) {
          timer.calcTimerStart(stepNo);
          loadObList(orangModel);
          setLoadedOBs(true);
          timer.calcTimerEnd(stepNo);
          return;
        }

        // Filter OBs for Weather Constraints
        if (!isFilteredWeather()) {
          timer.calcTimerStart(stepNo);

          // clear the structure containing the report string of filtering weather 
          for (ObDataContainer obDataContainer : getObList()) {
            // Reports are cleared first, so the time-link and weather notes written next belong to
            // this run only.
            obDataContainer.clearOrangCalcReport();
          }
          
          // remove time link obs that are not the first of their time link
          List<ObDataContainer> filterObByContainer = this.filterObByContainer(getObList());
          // Time-link followers are removed before the weather filter, so they never reach
          // visibility.
          filteredObListByWeather = filterObByWeather(orangModel, filterObByContainer);
          
          // Recorded for getWeatherInfo's considered and filtered-out counts.
          numOBsInputToVisibility = filteredObListByWeather.size();
          
          setFilteredWeather(true);
          
          timer.calcTimerEnd(stepNo);

          return;
        }

        // Compute Observation Block Visibilities
        if (!isComputedVisibilities()) {
          long endMillis = orangModel.getEndDate().getTime();
          long startMillis = orangModel.getStartDate().getTime();
          
          long diff = endMillis - startMillis;
          long diffHours = diff / (60 * 60 * 1000);
          long diffMinutes = (diff - (diffHours*60*60*1000)) / (60 * 1000);
          // For a period from 18:00 to 06:30 the difference is 45,000,000 ms: 12 whole hours, then
          // (45,000,000 - 43,200,000) / 60,000 = 30 minutes, giving "12:30".
          durationHours = diffHours + ":" + diffMinutes;
          
          timer.calcTimerStart(stepNo);
          filterObByConstraints(orangModel, filteredObListByWeather, schedulePeriod);
          
          setComputedVisibilities(true);
          
          timer.calcTimerEnd(stepNo);
          return;
        }

        // Rank the list of runnable obs
        if (!isRankedOBs()) {
          timer.calcTimerStart(stepNo);
          // Ranks the observable list produced by the previous phase.
          applyAlgorithm(orangModel);
          setRankedOBs(true);
          timer.calcTimerEnd(stepNo);
          return;
        }
        
        // Finished
        if (isFinished()) return;

        timer.calcTimerStart(stepNo);
        // The final step builds and registers the queues, gives them to the GUI and brings the GUI
        // to the front.
        updateGUI(orangModel, orangGUI);
        setFinished(true);
        timer.calcTimerEnd(stepNo);
        orangGUI.toFront();
        return;
        
      }
      catch (OrangScriptException e) {
        // The phase flag stays false after an exception, so the next step repeats the same phase.
        LOG.error("Could not rank the observation blocks", e);
        ErrorMessages.announceError(null, "Could not rank the observation blocks: ", e);
      }
      catch (Exception e) {
        LOG.error("Unexpected error while computing visibilities", e);
        ErrorMessages.announceError(null, "Unexpected error while computing visibilities: ", e);
      }
    }
    
    /**
     * Creates a datacontainer vector for time link, allowing to run only the first ob
     * @param obDataContainers
     * @return obDataVector
     */
    private List<ObDataContainer> filterObByContainer(List<ObDataContainer> obDataContainers) {
      // Keeps OBs that are not under a TimeLink or are first in theirs; the others get an error
      // report and go to obTimeLinkOut. A null input gives an empty list.
      List<ObDataContainer> obDataVector = new ArrayList<ObDataContainer>();
      
      OBScheduleInfo ob;
      
      // Cleared on each run so that repeated weather phases do not build up duplicates.
      obTimeLinkOut.clear();
      
      if (obDataContainers != null){
        for (ObDataContainer currentOb : obDataContainers) {
          SchedNode parent = currentOb.getParent();
          if (parent != null && parent instanceof TimeLink) {
            if (currentOb.isFirstTL()) {
          
              obDataVector.add(currentOb);
            } else {
              currentOb.appendOrangCalcReport("\nOB is not the first time link",1);
              LOG.debug("ob not firstTimeLink");
              // Each follower gets a new schedule entry so it can sit in the not-observable list
              // next to the visibility results.
              ob = new OBScheduleInfo();
              ob.setOb(currentOb);
              obTimeLinkOut.add(ob);
            }
          }else{
            obDataVector.add(currentOb);
          }
        }
      }
      return obDataVector;
    }

    public void startOfAction() {
    }

    public void endOfAction() {
      
      // Prints each phase summary and the timer report to standard output.
      System.out.println(getLoadedInfo());
      System.out.println(getWeatherInfo());
      System.out.println(getVisibilityInfo());
      System.out.println("Ranking with " + orangModel.getRankingAlgorithm());
      System.out.println(getRankedInfo());
      
      System.out.println(timer.reportResult());
      
      // If the finish phase never ran, the GUI is still updated with whatever lists exist at this
      // point.
      if (!isFinished()) {
        updateGUI(orangModel, orangGUI);
        setFinished(true);
        orangGUI.toFront();
      }
    }

    private boolean isComputedVisibilities() {
      return computedVisibilities;
    }

    private void setComputedVisibilities(boolean computedVisibilities) {
      this.computedVisibilities = computedVisibilities;
    }

    private boolean isFilteredWeather() {
      return filteredWeather;
    }

    private void setFilteredWeather(boolean filteredWeather) {
      this.filteredWeather = filteredWeather;
    }

    private boolean isLoadedOBs() {
      return loadedOBs;
    }

    private void setLoadedOBs(boolean loadedOBs) {
      this.loadedOBs = loadedOBs;
    }

    private boolean isRankedOBs() {
      return rankedOBs;
    }

    private void setRankedOBs(boolean rankedOBs) {
      this.rankedOBs = rankedOBs;
    }

    /**
     * @return Returns the finished.
     */
    private boolean isFinished() {
      return finished;
    }

    /**
     * @param finished The finished to set.
     */
    private void setFinished(boolean finished) {
      this.finished = finished;
    }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.core.gui.baseaction.DescriptiveIncrementalAction#getStatus(int)
     */
    public String getStatus(int stepNo) {
      // stepNo 0 to 4 give the messages in phase order, from loading to finishing; 5 and above
      // give "Finished.".
      if (stepNo < messages.length - 1) {
        return messages[stepNo];
      }
      
      return "Finished.";
    }
  }

  public OBInfoLoader getObInfoLoader() {
    return obInfoLoader;
  }

  public void setObInfoLoader(OBInfoLoader infoLoader) {
    obInfoLoader = infoLoader;
  }
  
  public ObDataContainer getOBContainer(Integer obid) {
    // Looks up the container in the cache by OB ID, so it needs a cache to be set.
    ObDataContainer obContainer = orangCache.getObContainer(obid);
    return obContainer;
  }

}
