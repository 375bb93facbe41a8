package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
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
import org.renvivel.ohs.phase2.orang.OrangScriptException;
import org.renvivel.ohs.phase2.orang.OrangScriptingBox;
import org.renvivel.ohs.phase2.timeline.EarlyGreedy;
import org.renvivel.ohs.phase2.timeline.Timeline;
import org.renvivel.ohs.phase2.timeline.TimelineView;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * OrangEngine encapsulates all the main algoritms needed to produce the new queue
 */
public class OrangEngine implements OBListener{
	
	/**
	 * Identify the OB with a different status from NoStatus
	 */
	private static final String OB_STATUS_WRONG = "NoStatus";
	
	/**
	 * keep track of the loaded OB
	 */
	private Vector obList = new Vector();
	
	/**
	 * orangEngineClass is declared further down with no initializer of its own, so the Class
	 * stored here during static initialization is kept and reused by any later lookup.
	 */
	protected static Logger stdlog_ =Logger.getLogger (OrangEngine.orangEngineClass == null 
			? (OrangEngine.orangEngineClass = loadClass("org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine")) 
					: OrangEngine.orangEngineClass);

	/**
	 * OB weather filter
	 */
	private ObWeatherFilter obWeatherFilter = null;
	
	/**
	 * OB list the be considered by the visicalc
	 */
	private Vector obVisicalcInputList = new Vector();
	
	/**
	 * OB list as output from visicalc
	 */
	private Vector obVisicalcOutList = new Vector();
	
	/**
	 * OB list as output from ranking
	 */
	private Vector obRanked = new Vector();
	
	/**
	 * Observable queue built by orang, to be stored to database
	 */
	private Queue queueObservable = null;

	/**
	 * Non Observable queue built by orang, to be stored to database
	 */
	private Queue queueNotObservable = null;
	
	/**
	 * Early-greedy examiner table view
	 */
	private TimelineView timelineView = null;
	
	/**
	 * Early-greedy timeline container
	 */
	private JFrame timelineFrame;

	/**
	 * Creates the engine and initialises its state
	 */
	public OrangEngine(){
			init();
	}
	
	/**
	 * initialise
	 */
	private void init(){
		// Table locations are set here so that clear(), which calls init() again, also resets
		// them.
		Phase1SelectStmt.definePhase1TableDb("opc70", "dbo");
		Phase2SelectStmt.definePhase2TableDb("obrep2", "dbo");
		
		// Empty arrays rather than null, so every getter and info string works before any step has
		// run and reports 0.
		setObList(new ObDataContainer[0]);
		setObWeatherFilter(new ObWeatherFilter(new ObDataContainer[0]));
		setObVisicalcInputList(new ObDataContainer[0]);
		setObVisicalcOutList(new OBScheduleInfo[0]);
		setObRanked(new OBScheduleInfo[0]);
	}
	
	
	/**
	 * load the list of OBs from the queues according to the selcection in the model 
	 * @param model the orang model with all data and filters
	 * @throws ObjectIOException Internal Error
	 * @throws ObjectNotFoundException Internal Error
	 */
	public void loadObList(OrangModel model) throws ObjectNotFoundException, ObjectIOException {
		OBInfoLoader obLoader =  new OBInfoLoader();
		int queueSelectionType = model.getObSelectionType();
		
		// Any other selection type, including OB_SELECTION_WRONG, throws and leaves the loaded
		// list unchanged.
		if (queueSelectionType == OrangModel.OB_SELECTION_INSTRUMENT)
		{
			String[] queueList = model.getQueuesInstruments();
		    setObList(obLoader.loadQueues(queueList,model.getUser(),model.isSuperUser()));
		}
		else if (queueSelectionType == OrangModel.OB_SELECTION_TELESCOPE)
		{
			String[] queueList = model.getQueuesTelescopes();
		    setObList(obLoader.loadQueues(queueList,model.getUser(),model.isSuperUser()));
		}
		else if (queueSelectionType == OrangModel.OB_SELECTION_QUEUES)
		{
		    setObList(obLoader.loadQueues(model.getSelectedQueues(),model.getUser(),model.isSuperUser()));
		}
		else
			throw new UnsupportedOperationException("operation "+queueSelectionType+" in selection not supported");
		
	}


	
	/**
	 * Build the list of OBs matching the weather constraint;
	 * the list is stored in this class and can be accessed through the method getObVisicalcInputList()
	 * @param model the orang model with all data and filters
	 */
	public void filterObByWeather(OrangModel model){
		// The filter is built over the list as it is now, so this must follow loadObList; its
		// result replaces the visicalc input.
		setObWeatherFilter(new ObWeatherFilter(this.getObList()));
		setObVisicalcInputList(getObWeatherFilter().filterObArray(model.getWeatherConstraint()));
	}

	
	/**
	 * build the OBScheduleInfo[] array for the OBs to apply the ranking
	 * @param model the orang model with all data and filters
	 * @throws ObjectNotFoundException
	 * @throws ObjectIOException
	 * @throws PCFPlotterFilter.ValueRejectedException
	 */
	public void filterObByConstraints(OrangModel model) throws ObjectNotFoundException, ObjectIOException, PCFPlotterFilter.ValueRejectedException{
	    VisibilityJCalc visibilityCalc = new VisibilityJCalc();
	    VisicalcOptions visiCalc = model.getVisiCalcOptions();
	    // Works on the weather-filtered list only; each result carries the observable flag used by
	    // the later steps.
	    setObVisicalcOutList(visibilityCalc.calc(getObVisicalcInputList(), 
	    		     model.getStepInterval(), 
	    		     model.getStartDate(), 
	    		     model.getEndDate(), 
	    		     visiCalc, 
	    		     model.getLatitude(), 
	    		     model.getLongitude()));
	}

	
	/**
	 * refresh the timeline table
	 * @param model the orang model with all data and filters
	 */
	public void showTimeline(OrangModel model) {
		// Built from the last ranking result, so applyAlgorithm must come first; an empty ranking
		// gives an empty timeline.
		Timeline timeline = new EarlyGreedy(this.getObRanked(), model.getStartDate(), model.getEndDate());
		
		System.out.print(timeline);
		// The window is created once and reused; later calls only swap the timeline.
		if (timelineView == null) {
			timelineView  = new TimelineView(timeline);
			timelineFrame = new JFrame("Early-greedy timeline");
			timelineFrame.setContentPane(timelineView);
			timelineFrame.pack();			
		} else {
			timelineView.setTimeline(timeline);
		}
		// Called on every refresh so a closed window shows again.
		timelineFrame.setVisible(true);

	}
	
	/**
	 * Apply the algorithm to sequence the OB
	 * @param model the orang model with all data and filters
	 * @throws OrangScriptException 
	 */
	public void applyAlgorithm(OrangModel model) throws OrangScriptException {
		String algorithm = model.getRankingAlgorithm();
		OBRankingEngine engine = OrangScriptingBox.getInstance();
		// Only OBs flagged observable by visicalc are ranked, so filterObByConstraints must have
		// run first.
		engine.setOBsForRanking(this.getObservableOBs());
        engine.rank(algorithm);
        setObRanked(engine.getRankedOBs());
	}
	
	/**
	 * Generaete the Observable and non Observable queue, correctly filled with Queue Items
	 * @param model the orang model with all data and filters
	 */
	public void showRankedObs(OrangModel model){
		try {		
			String orangQueueName = OHSConfig.getInstance().getValue("ORANG.OBSERVABLE.NAME");
			String orangNotObsQueueName = OHSConfig.getInstance().getValue("ORANG.NOTOBSERVABLE.NAME");
			// The previous queues are kept so their views can be closed only after the new ones
			// are registered; on the first call both are null.
			Queue queueObservableOld = queueObservable;
			Queue queueNotObservableOld = queueNotObservable;
		 
			queueObservable = createNewQueue(model, orangQueueName);
			queueNotObservable = createNewQueue(model, orangNotObsQueueName);
			
			OBScheduleInfo[] obNotObservable = getNonObservableOBs();
			QueueItem[] notObsQueueItems = buildNotObservQueueItems(obNotObservable, queueNotObservable);
			
		
			OBScheduleInfo[] obObservable = getObRanked();
			QueueItem[] obsQueueItems = buildObservQueueItems(obObservable, queueObservable);
			
			VisiPlotOptions settings = generateSettings(model);
			
			OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
			otViewMgr.forceQueueClose(queueObservableOld);
			otViewMgr.forceQueueClose(queueNotObservableOld);
			otViewMgr.showOrangNotObservableQueue(queueNotObservable, settings, model, obNotObservable, notObsQueueItems);
			otViewMgr.showOrangObservableQueue(queueObservable, settings, model, obObservable, obsQueueItems);
		} catch (ObjectIOException e) {
			JOptionPane.showMessageDialog(null, "An error occured while registering the queue", "Error", JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
		}

	}

	/**
	 * Create and register a new Queue obj
	 * @param model the orang model with all data and filters
	 * @param orangQueueName name
	 * @throws ObjectIOException
	 */
	private Queue createNewQueue(OrangModel model, String orangQueueName) throws ObjectIOException {
		Queue currentQueue = saveQueue(orangQueueName, model.getStartISODate(), model.getEndISODate());
		return currentQueue;
	}


	
	/**
	 * Build the visibility plot settings from the model
	 * @param model the orang model with all data and filters
	 * @return the plot settings
	 */
	private VisiPlotOptions generateSettings(OrangModel model) {
		VisiPlotOptions settings = new VisiPlotOptions();

		settings.setValue(VisiPlotOptions.dataQueryIntKey, model.getStepInterval());
		settings.setValue(VisiPlotOptions.startTimeKey, model.getStartISODate());
		settings.setValue(VisiPlotOptions.endTimeKey, model.getEndISODate());

		settings.setValue(VisiPlotOptions.fliConEnabledKey, model.isFliConstrain()); 

		settings.setValue(VisiPlotOptions.moonDistConEnabledKey, model.isMoonDistanceConstrain()); 
		settings.setValue(VisiPlotOptions.sunConEnabledKey, model.isSunAngleConstrain());

		settings.setValue(VisiPlotOptions.obtimeIntervalConKey, model.isTimeIntervalConstrain()); 
		settings.setValue(VisiPlotOptions.obSiderealTimeIntervalConKey, model.isSidTimeIntervalConstrain());

		
		settings.setValue(VisiPlotOptions.sunConKey, model.getSunAngleDegree()); 
		settings.setValue(VisiPlotOptions.zenithConKey, model.isTelescopeZenithConstraint());
		return settings;
	}

	/**
	 * Build the queue items for the non observable OBs
	 * @param queueItemNotObservable
	 * @param queueNotObservable
	 * @return the queue items
	 */
	private QueueItem[] buildNotObservQueueItems(OBScheduleInfo[] queueItemNotObservable, Queue queueNotObservable) {
		// Position is the 0-based index in the input array, and every item gets status "O".
		QueueItem[] queueItemResult = new QueueItem[queueItemNotObservable.length];
		for (int i=0; i<queueItemNotObservable.length; i++){
			OBScheduleInfo currentOb = queueItemNotObservable[i];
			QueueItem item = new QueueItem(currentOb.getOb().getObInfo().getId(), 
										   queueNotObservable.getId(), 
										   i, 
										   "O");
			queueItemResult[i] = item;
		}
		return queueItemResult;
	}
	
	/**
	 * Build the queue items for the observable OBs, with their ranking score
	 * @param queueItemObservable
	 * @param queueObservable
	 * @return the queue items
	 */
	private QueueItem[] buildObservQueueItems(OBScheduleInfo[] queueItemObservable, Queue queueObservable) {
		// Positions follow the order of the given array, the ranking result; the score is read
		// from each OBScheduleInfo as it stands.
		QueueItem[] queueItemResult = new QueueItem[queueItemObservable.length];
		for (int i=0; i<queueItemObservable.length; i++){
			OBScheduleInfo currentOb = queueItemObservable[i];
			QueueItem item = new QueueItem(currentOb.getOb().getObInfo().getId(), 
										   queueObservable.getId(), 
										   i, 
										   "O",
										   currentOb.getRankingScore());
			queueItemResult[i] = item;
		}
		return queueItemResult;
	}

	/**
	 * Utility for the storage of the queue in the database
	 * @param name
	 * @param startISODate
	 * @param endISODate
	 * @throws ObjectIOException
	 */
	private Queue saveQueue(String name, String startISODate, String endISODate) throws ObjectIOException {  
		Persistence objMgr = Persistence.getInstance();
		Queue queue = (Queue)objMgr.createAndRegister(Media.DBASE, objMgr.getRoot(Media.DBASE), queueClass == null 
				? (queueClass = loadClass("org.renvivel.ohs.dfs.Queue")) 
				: queueClass);
		 
		// If either date fails to parse, the exception is only printed and the queue is still
		// named and returned without isNew, duration or start time set.
		try {
			long startLong = Convert.ISOdateToLong(startISODate);
			long endLong = Convert.ISOdateToLong(endISODate);
			queue.setIsNew(true);
			// Duration is the difference of the two parsed values, e.g. start 1000 and end 5000
			// give 4000, in whatever unit Convert returns.
			queue.setDuration(endLong - startLong);
			queue.setStartTime(startLong);
		} catch (ParseException e){
			e.printStackTrace();
		}
		queue.setName(name);
		queue.setTelescope("UT1");
		return queue;
	}
	
	/**
	 * set a QueueItem array on the queue
	 * @param queue
	 * @param queueItemArray
	 * @throws ObjectNotFoundException
	 * @throws ObjectIOException
	 */
	private void saveQueueItems(Queue queue, QueueItem[] queueItemArray) throws ObjectNotFoundException, ObjectIOException {  
		Persistence.getInstance();
		queue.setQueueList(queueItemArray);
	}


	/**
	 * reset the whole state of OrangEngine, to start it for another session
	 */
	public void clear() {
		// Only the OB lists and the weather filter are reset; the queues and the timeline window
		// are kept.
		init();
	}
	
	public String getLoadedInfo(){
		String res = "0 Observation Blocks loaded";
		if (getObList() !=null) res = getObList().length+" Observation Blocks loaded";
		return res;
	}

	public String getWeatherInfo(){
		String res = "0 Observation Blocks considered";
		// Filtered out is loaded minus considered, e.g. 120 loaded and 90 passing the weather
		// filter give "90 ... considered. 30 filtered out."
		res = getObVisicalcInputList().length+" Observation Blocks considered. "+(getObList().length - getObVisicalcInputList().length)+" filtered out.";
		return res;
	}

	public String getVisibilityInfo(){
		String res = "0 Observation Blocks considered";
		int observable = 0;
		int not_observable = 0;
		OBScheduleInfo[] currentVisicalc = getObVisicalcOutList();
		for (int i=0; i<currentVisicalc.length; i++) {
			OBScheduleInfo ob = currentVisicalc[i];
			if (ob.isObservable()) observable++; else not_observable++;
		}
		res = observable+" Observation Blocks considered. "+not_observable+" filtered out.";
		return res;
	}

	/**
	 * The count is the observable entries of the visicalc output, not the size of obRanked.
	 */
	public String getRankedInfo(){
		String res = "0 Observation Blocks ranked";
		int observable = 0;
		OBScheduleInfo[] currentVisicalc = getObVisicalcOutList();
		for (int i=0; i<currentVisicalc.length; i++) {
			OBScheduleInfo ob = currentVisicalc[i];
			if (ob.isObservable()) observable++;
		}
		res = observable+" Observation Blocks ranked. ";
		return res;
	}

	/**
	 * Each setter replaces the whole Vector content with the array elements; each getter returns a
	 * new array, so callers cannot change the stored lists through it.
	 */
	private void setObList(ObDataContainer[] obList) {
		this.obList.removeAllElements();
		CollectionUtils.addAll(this.obList, obList);
	}

	private ObDataContainer[] getObList() {
		return (ObDataContainer[])obList.toArray(new ObDataContainer[obList.size()]);
	}

	private void setObWeatherFilter(ObWeatherFilter obWeatherFilter) {
		this.obWeatherFilter = obWeatherFilter;
	}

	private ObWeatherFilter getObWeatherFilter() {
		return obWeatherFilter;
	}

	private void setObVisicalcInputList(ObDataContainer[] obVisicalcInputList) {
		this.obVisicalcInputList.removeAllElements();
		CollectionUtils.addAll(this.obVisicalcInputList, obVisicalcInputList);
	}

	private ObDataContainer[] getObVisicalcInputList() {
		return (ObDataContainer[])obVisicalcInputList.toArray(new ObDataContainer[obVisicalcInputList.size()]);
	}

	private void setObVisicalcOutList(OBScheduleInfo[] obVisicalcOutList) {
		this.obVisicalcOutList.removeAllElements();
		CollectionUtils.addAll(this.obVisicalcOutList, obVisicalcOutList);
	}

	private OBScheduleInfo[] getObVisicalcOutList() {
		return (OBScheduleInfo[])obVisicalcOutList.toArray(new OBScheduleInfo[obVisicalcOutList.size()]);
	}


	private void setObRanked(OBScheduleInfo[] obRanked) {
		this.obRanked.removeAllElements();
		CollectionUtils.addAll(this.obRanked, obRanked);
	}

	private OBScheduleInfo[] getObRanked() {
		return (OBScheduleInfo[])obRanked.toArray(new OBScheduleInfo[obRanked.size()]);
	}

	/**
	 * return the list of the observable obs, filtering through the visicalc results
	 * @return the list of the observable obs
	 */
	private OBScheduleInfo[] getObservableOBs() {
		OBScheduleInfo[] obs = getObVisicalcOutList();
		LinkedList observable = new LinkedList();
		for (int i=0; i<obs.length; i++){
			OBScheduleInfo ob = obs[i];
			if (ob.isObservable()) observable.add(ob);
		}
		OBScheduleInfo[] res = (OBScheduleInfo[])observable.toArray(new OBScheduleInfo[observable.size()]);
		return res;
	}

	/**
	 * return the list of the non observable obs, filtering through the visicalc results
	 * @return the list of the non observable obs
	 */
	private OBScheduleInfo[] getNonObservableOBs() {
		// loop over the all obList, wrap every ob in an OBScheduleInfo container, and look up
		// the corresponding one in obVisicalcOutList
		ObDataContainer[] allObs = getObList();
		LinkedList notObservable = new LinkedList();
		for (int i=0; i<allObs.length; i++){
			// The result holds these fresh wrappers, not the visicalc entries, so non-observable
			// items carry no visicalc data or score.
			OBScheduleInfo ob = new OBScheduleInfo();
			ob.setOb(allObs[i]);
			
			// The lookup only finds a match if OBScheduleInfo equality treats this fresh wrapper
			// as equal to the visicalc entry around the same OB; with no match the OB counts as
			// not observable.
			int currentObIndex = obVisicalcOutList.indexOf(ob);
			// not all the ob declared from the input are present in the visicalc output,
			// those missing are counted as not observable
			if (currentObIndex < 0) { 
				notObservable.add(ob);
			} else {
				OBScheduleInfo visicalcOb = (OBScheduleInfo)obVisicalcOutList.get(currentObIndex);
				if (!visicalcOb.isObservable()) notObservable.add(ob);
			}
		}
		OBScheduleInfo[] res = (OBScheduleInfo[])notObservable.toArray(new OBScheduleInfo[notObservable.size()]);
		return res;
	}

	/**
	 * Handle ob status changes to "X" or "C", removing the ob from all the tables
	 */
	@Override
	public synchronized void obPropertyChange(OBEvent event) {
		// "Delete" events are ignored entirely.
		if (!"Delete".equals(event.getValue())) {
			 long[] OBIDs = event.getOBsId();
			 for (int i=0; i<OBIDs.length; i++){
				 String status = event.getValue();
				 // Event ids are unique ids and are converted to table ids before matching.
				 long dbId = Config.getCfg().uniqueToTableId(OBIDs[i]);

				 // Only statuses X and C remove the OB; null or any other status leaves all lists
				 // unchanged.
				 if ((status!=null) && (!status.equals(OB_STATUS_WRONG)) && ((status.equals("X")) || (status.equals("C")))){
					 
					 // Probe objects carry only the database id, so removal from each list depends
					 // on ObDataContainer and OBScheduleInfo equality matching on that id.
					 ObTargetConstraintInfo currentOb = new ObTargetConstraintInfo();
					 currentOb.setDbaseId(dbId);
					 ObDataContainer currentObContainer = new ObDataContainer(currentOb);
					 
					 int objPosition = obList.indexOf(currentObContainer);
					 // remove(int) drops only the first match, so a duplicated OB keeps its other
					 // copies.
					 if (objPosition >= 0) obList.remove(objPosition);
					 
					 objPosition = obVisicalcInputList.indexOf(currentObContainer);
					 if (objPosition >= 0) obVisicalcInputList.remove(objPosition);

					 OBScheduleInfo currentSchedOb = new OBScheduleInfo();
					 currentSchedOb.setOb(currentObContainer);
					 
					 objPosition = obVisicalcOutList.indexOf(currentSchedOb);
					 if (objPosition >= 0) obVisicalcOutList.remove(objPosition);

					 objPosition = obRanked.indexOf(currentSchedOb);
					 if (objPosition >= 0) obRanked.remove(objPosition);
				}
			 }
		 }
	 }


	static Class orangEngineClass;
	static Class queueClass;
	
	/**
	 * ClassNotFoundException is checked, so it is wrapped in an unchecked error to allow use
	 * inside field initializers.
	 */
	static Class loadClass (String className)  {
		  try {
			  return Class.forName(className);
		  }
		  catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError (e.getMessage());
		  }
		}
}
