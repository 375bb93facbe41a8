/*
 * Declares the data-access contract that callers use for phase 2 observation scheduling. It covers
 * the scheduling tree of nodes and edges and its groups, folders, concatenations and time links,
 * observation blocks in full and light forms, their events, masks, finding charts and baselines,
 * readme and Usg data, audit records and the execution sequence. Persistence and lookup methods
 * mostly declare ServiceException, while event creation, the laser checks and the logging methods
 * declare none. The nested ObsBlockTimeCriticalRank is the element type that findTimeCriticalObs
 * returns, so the interface and that holder travel together.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.dal.utils.SchedRepComparator;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.domain.phase2.AuditData;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.OnlineExecutionSequence;
import org.renvivel.ohs.domain.phase2.OpticalComponent;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Schedule;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.domain.phase2.UsdReadmeDetails;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.util.ObListContainer;

/**
 * Any implementation must supply every method below; callers hold this type rather than a concrete
 * class.
 */
public interface Phase2Service {

	public SchedEdge findEdgebyObId(Integer obId) throws ServiceException;

	/**
	 * A single call covers both first save and later update of a node, so callers need not track
	 * whether it is persisted yet.
	 */
	public void saveOrUpdateNode(SchedNode node) throws ServiceException;

	/**
	 * The old rep is passed as an Integer and the new one as a Float, so callers must supply these
	 * two different boxed types.
	 */
	public void assignNewSchedRep(SchedNode node, Integer oldSchedRep, Float newSchedRep) throws ServiceException;

	public void saveWithAssignedId(SchedNode node) throws ServiceException;

	/**
	 * Takes the id to use alongside the OB and returns an ObsBlock, so callers should continue
	 * with the returned instance.
	 */
	public ObsBlock saveObWithNewId(Integer id, ObsBlock ob) throws ServiceException;

	public List<SchedEdge> findChildren(SchedNode node) throws ServiceException;

	public SchedRep findLatestSchedRepForRun(ObsRun run);

	public List<GroupEdge> findGroupChildren(Group group) throws ServiceException;

	/**
	 * Overloaded by argument: this form looks up time link children by the Integer edge id, and
	 * the next one by the TimeLink object.
	 */
	public List<TimeLinkEdge> findTimeLinkChildren(Integer nodeEdgeId) throws ServiceException;

	public List<TimeLinkEdge> findTimeLinkChildren(TimeLink timeLink) throws ServiceException;

	public List<ConcatenationEdge> findConcatenationChildren(Concatenation concatenation) throws ServiceException;

	public void syncScore(Group groupNode) throws ServiceException;

	/**
	 * The four run lists, the sort criterion and limxt all feed one call that returns a
	 * SchedTreeModel, and the ProgressMon is passed through so the caller can show progress.
	 */
	public SchedTreeModel buildLocalTreeModel(List<ObsRun> publicRuns, List<ObsRun> arcRuns, List<ObsRun> restrictedRuns, List<ObsRun> fullRuns, ProgressMon monitor, SchedRepComparator.Criterion criteia,
			Integer limxt) throws ServiceException;

	public SchedTreeModel buildTreeModel(ObsRun run, ProgressMon monitor) throws ServiceException;

	/**
	 * The SchedEdge and SchedNode overloads share the progress monitor and dataFull flag, so
	 * either starting point gives the same kind of model.
	 */
	public SchedTreeModel buildTreeModel(SchedEdge schedEdge, ProgressMon progressMon, boolean dataFull) throws ServiceException;

	public SchedTreeModel buildTreeModel(SchedNode node, ProgressMon progressMon, boolean dataFull) throws ServiceException;

	/**
	 * The int index sets where the child goes among the parent's children; the returned edge is
	 * the link that was created.
	 */
	public SchedEdge addChild(SchedNode parent, SchedNode child, int index) throws ServiceException;

	public void saveOrUpdateEdge(SchedEdge schedEdge) throws ServiceException;

	/**
	 * Each create method takes only the schedRepId, so the container is bound to that rep from the
	 * start and linked into the tree later, for example through addChild.
	 */
	public Group createGroup(Integer schedRepId) throws ServiceException;

	public FolderNode createFolder(Integer schedRepId) throws ServiceException;

	public Concatenation createConcatenation(Integer schedRepId) throws ServiceException;

	public TimeLink createTimeLink(Integer schedRepId) throws ServiceException;

	/**
	 * Returns one ObsBlockTimeCriticalRank per result, pairing a light OB container with a rank
	 * and interval bounds; the telescope list and longitudeTcsEst are the only inputs.
	 */
	public List<ObsBlockTimeCriticalRank> findTimeCriticalObs(List<String> tels, long longitudeTcsEst) throws ServiceException;

	/**
	 * The ObsBlock and ObsBlock[] overloads, together with the AssociationId, Baseline and Readme
	 * ones, share this name, so the argument's static type selects which one runs.
	 */
	public void saveOrUpdate(ObsBlock ob) throws ServiceException;

	public void updateWithoutState(ObsBlock ob) throws ServiceException;

	public void updateObLight(ObsBlock ob) throws ServiceException;

	public void saveOrUpdate(AssociationId autoId) throws ServiceException;

	/**
	 * Find the list containers and their obs and updated the status of the OBs
	 * in each list. This method should only be used on non-append items to a
	 * group or associated list.
	 * 
	 * @param ob
	 * @param status
	 * @param append
	 * @param category
	 * @param schedRepId
	 * @param comment
	 * @return
	 * @throws ServiceException
	 */
	public List<Integer> updateSchedContainerLightData(ObsBlock ob, OBStatus.Status status, Boolean append, Character category, Integer schedRepId, String comment) throws ServiceException;

	/**
	 * Takes the same parameter list as updateSchedContainerLightData and also returns a List of
	 * Integer.
	 */
	public List<Integer> updateTimeLink(ObsBlock ob, OBStatus.Status status, Boolean append, Character category, Integer schedRepId, String comment) throws ServiceException;

	public void saveOrUpdate(ObsBlock[] obs) throws ServiceException;

	/**
	 * Returns a SchedEdge for the moved node under the target at the given position, so callers
	 * should keep the returned edge rather than the one passed in.
	 */
	public SchedEdge moveNode(SchedEdge edge, SchedNode target, int position) throws ServiceException;

	public void swapNodes(SchedEdge source, SchedEdge target) throws ServiceException;

	public void removeFromParent(SchedEdge edge) throws ServiceException;

	/**
	 * There are three shallow clone overloads plus a recursive form; the four-argument overload
	 * also takes source and destination rep ids, for copying an OB node between reps.
	 */
	public SchedNode cloneAndSave(SchedNode from) throws ServiceException;

	public SchedNode recursiveCloneAndSave(SchedNode from) throws ServiceException;

	public SchedNode cloneAndSave(ObsBlockNode from, ObsBlock ob) throws ServiceException;

	public SchedNode cloneAndSave(Integer fromSchedRepId, Integer toSchedRepId, ObsBlockNode from, ObsBlock ob) throws ServiceException;

	public SchedEdge findEdge(SchedNode node, SchedNode node1) throws ServiceException;

	public SchedEdge findEdge(Integer schedEdgeId) throws ServiceException;

	public SchedNode findParent(Integer nodeId) throws ServiceException;

	public ObsBlock findObsBlock(Integer obId) throws ServiceException;

	/**
	 * These batch finders take an Integer id array and return a List, while the single-id forms
	 * return one ObsBlock.
	 */
	public List<ObsBlock> findObsBlocks(Integer[] obId) throws ServiceException;

	public List<ObsBlock> findObsBlockLights(Integer[] obId) throws ServiceException;
	
	public List<ObsBlock> findObsBlockLightsWithTiList(Integer[] obId) throws ServiceException;

	public List<ObsBlock> findObsBlocksForStatusChange(Integer[] targetObIds) throws ServiceException;

	public ObsBlock findObsBlockLight(Integer obId) throws ServiceException;

	public ObsBlock findObsBlockWithoutFCData(Integer integer) throws ServiceException;

	public List<ObsBlock> findObsBlockWithoutFCData(Integer[] obIds) throws ServiceException;

	public void rollbackTimeLink(ObsBlock ob, TimeLink tl) throws ServiceException;

	public void deleteTimeLinkTimeIntervals(TimeLink timeLink) throws ServiceException;

	public List<Integer> findTimeLinkTimeIntervals(TimeLink tl) throws ServiceException;

	public List<Integer> findTimeLinkObs(Integer[] obIds) throws ServiceException;

	public String getSchedNodeName(SchedNode node) throws ServiceException;

	/**
	 * Takes and returns primitive longs rather than the boxed Integer ids used elsewhere.
	 */
	public long[] abortConcatenation(long schedConId) throws ServiceException;

	public Long countSchedNodes() throws ServiceException;

	public Long countRunSchedNodes(Integer schedRepId) throws ServiceException;

	public Long countRunSchedNodesPerRunId(Integer runId) throws ServiceException;

	public ObEvent saveObEvent(ObEvent event) throws ServiceException;

	/**
	 * Declares no ServiceException, unlike saveObEvent, so a caller can build the event before
	 * deciding to persist it.
	 */
	public ObEvent createEvent(Character category, String comment, Integer runId, OBStatus.Status status, String characteristic, String code, Integer schedContId, Date time);

	/**
	 * Same arguments as createEvent, with an ObReport added at the end.
	 */
	public ObEvent createEventWithReport(Character category, String comment, Integer runId, OBStatus.Status status, String characteristic,
			String code, Integer schedContId, Date time, ObReport report);

	public TemplateSignature getAcqTemplate(ObsBlock ob) throws ServiceException;

	public TemplateSignature convertTemplate(Template iTemplate, String templateName, Float release) throws ServiceException;

	public String[] getInstrumentNames() throws ServiceException;

	public void initInstrumentConfig() throws ServiceException;

	public Instrument getInstrument(String instrumentName, Float release) throws ServiceException;

	/**
	 * The longer overload adds an inQueues list and an includeGroupNodes flag to the two-argument
	 * form below.
	 */
	public ObListContainer findObsBlockTargetConstraintInfo(QueueInfo[] selectedQueues, OBStatus.Status[] statusOptions, List<String> inQueues, boolean includeGroupNodes) throws ServiceException;

	/**
	 * The OBs of the queues with the given statuses, without optical components, on a telescope without a laser.
	 */
	public ObListContainer findObsBlockTargetConstraintInfo(QueueInfo[] selectedQueues, OBStatus.Status[] statusOptions) throws ServiceException;

	/**
	 * Despite its name, the single String parameter is the only input, and each match comes back
	 * as a Schedule.
	 */
	public List<Schedule> findQueuesByTelescope(String result) throws ServiceException;

	public void rollBackGroup(ObsBlock ob, Group group) throws ServiceException;

	public void updateGroupScore(ObsBlock ob, Group group) throws ServiceException;

	public void updateTimeLinkEdge(TimeLinkEdge edge, Boolean forward) throws ServiceException;

	/**
	 * This and the next overload differ only in one telescope string versus a list; the same
	 * pairing appears in findTimeFailedObs, findVerifyNightObs and findOBsInExecutionSequence.
	 */
	public List<ObsBlockLightContainer> findConcatenationObs(String tel, long mjd_startTime, long mjd_endTime) throws ServiceException;

	public List<ObsBlockLightContainer> findConcatenationObs(List<String> tel, long mjd_startTime, long mjd_endTime) throws ServiceException;

	public List<ObEvent> findObEventsByObId(Integer obId) throws ServiceException;

	public List<ObEvent> findObEventsByObIdAndStatus(Integer obId, OBStatus.Status status) throws ServiceException;

	public List<ObsBlockLightContainer> findTimeFailedObs(String tel, long mjd_start, long mjd_end) throws ServiceException;

	public List<ObsBlockLightContainer> findTimeFailedObs(List<String> tels, long mjd_start, long mjd_end) throws ServiceException;

	/**
	 * Takes a probability as a String and returns light containers, so callers receive the
	 * affected OBs in light form.
	 */
	public List<ObsBlockLightContainer> updateTimeFailureObs(String probability, Character type, Integer obId, String comment) throws ServiceException;

	public SchedNode findSchedNode(Integer nodeId) throws ServiceException;

	public List<ObsBlockLightContainer> findPostObsByTimeAndTelescope(Long mjdStartTimeServer, Long mjdEndTimeServer, String telescope) throws ServiceException;

	public List<ObsBlockLightContainer> findPostObsByTimeAndInstrument(Long mjdStartTimeServer, Long mjdEndTimeServer, List<String> instruments) throws ServiceException;

	public void deleteNode(SchedNode schedNode) throws ServiceException;

	public void deleteEdge(SchedEdge schedEdge) throws ServiceException;

	public void deleteAssociationId(SchedNode schedNode) throws ServiceException;

	public void removeAssociatedId(SchedNode schedNode) throws ServiceException;

	public FolderNode findRunFolder(Integer runId) throws ServiceException;

	public AssociationId findAssociationID(Integer autoId) throws ServiceException;

	public Integer countNodes(SchedNode schedNode) throws ServiceException;

	public int countObsBlocks(Integer runId) throws ServiceException;

	/**
	 * The light flag is passed straight in, so one method serves both the light and the full
	 * summary.
	 */
	public SummaryObsBlock findSummaryObsBlock(Integer obId, boolean light) throws ServiceException;

	/**
	 * The array form of saveObEvent, returning an array.
	 */
	public ObEvent[] saveObEvents(ObEvent[] events) throws ServiceException;

	/**
	 * List form of updateSchedContainerLightData; it takes the same trailing status, append, type,
	 * rep id and comment arguments.
	 */
	public List<Integer> updateSchedContainerLightListData(List<ObsBlock> obs, OBStatus.Status status, Boolean append, Character type,
			Integer schedRepId, String comment) throws ServiceException;

	public void updateObsLight(List<ObsBlock> temp) throws ServiceException;

	public void deleteNonExecuted(SchedNode parent) throws ServiceException;

	public String generateBreakdownReport(ObsBlock obsBlock, Integer arcRunId) throws ServiceException;

	public List<ObsBlockLightContainer> findVerifyNightObs(String telescope, long mjd_start, long mjd_end) throws ServiceException;

	public List<ObsBlockLightContainer> findVerifyNightObs(List<String> telescopes, long mjd_start, long mjd_end) throws ServiceException;

	public boolean hasInvalidTimeConstraints(TimeLink timeLink) throws ServiceException;

	public List<Integer> findInQueues(Integer obId) throws ServiceException;

	public SchedRep findSchedRep(Integer id) throws ServiceException;

	public UsgFile getUsgFile(Integer schedRepId) throws ServiceException;

	public void updateUsgFile(UsgFile usgFile) throws ServiceException;

	public ObsBlockNode findObsBlockNodeByObId(Integer obsId) throws ServiceException;

	public List<SchedNode> findSchedNodesById(Set<Integer> nodeIds) throws ServiceException;

	/**
	 * Matches by the BigDecimal checksum together with the OB.
	 */
	public FindingChart getFindingChartSameChecksumSameRunOrNull(ObsBlock obsBlock, BigDecimal checksum) throws ServiceException;

	public SchedEdge assignTargetToNewOB(ObsBlockNode sourceNode, TargetPackage tp, SchedNode destNode) throws ServiceException;

	public List<Baseline> findBaselines() throws ServiceException;


	public void saveOrUpdate(Baseline baseline) throws ServiceException;

	public void saveOrUpdateLocal(Baseline baseline) throws ServiceException;

	public Baseline findBaselineByName(String name) throws ServiceException;

	public void deleteOrphanFindingCharts(ObsBlock ob, FindingChart[] findingCharts) throws ServiceException;

	/**
	 * Without the public modifier this is still public, because interface methods are implicitly
	 * public.
	 */
	void updateSchedRepIds(Integer toSchedRepId, SchedNode node) throws ServiceException;

	void updateSchedRepForNodeId(Integer nodeId) throws ServiceException;

	public SchedEdge updateLocal(SchedEdge localEdge, SchedEdge schedEdge, ObsBlock ob) throws ServiceException;

	public AssociationId findAssociationIdByLocalObId(Integer obId) throws ServiceException;

	public AssociationId findAssociationIdByRemoteObId(Integer obId) throws ServiceException;
	
	public String compare(ObsBlock localOb, ObsBlock remoteOb) throws ServiceException;
	
	public void createAndSaveMasks(ObsBlock localOb) throws ServiceException;

	public Map<Integer, Mask> findMasksByObId(Integer id) throws ServiceException;

	/**
	 * Takes only an id array and returns a boolean, as allBelongToSameContainer does.
	 */
	public boolean isAllContainerOBsIncluded(Integer[] obIds) throws ServiceException;

	public SchedRep getSchedRepWithPhaseOneTargets(Integer schedRepId) throws ServiceException ;

	/**
	 * Declares no exception; ObsBlockService is not imported, so it resolves from this same
	 * package.
	 */
	public ObsBlockService getObsBlockService() ;

	public Map<Integer, Mask> loadMasks(ObsBlock ob) throws ServiceException ;
	
	/**
	 * Takes a primitive float version where getInstrument takes a boxed Float release.
	 */
	public InstrumentConstraintConfig[] instrumentConstraints(String instrumentName, float version) throws ServiceException ;
	
	public boolean isVimosMosOb(ObsBlock ob) throws ServiceException ;

	public void updateMask(Mask mask) throws ServiceException;

	public SchedRep findSchedRepLight(Integer schedRepId) throws ServiceException;

	public  List<ObsBlock> findObsBlocksListByMaskId(Integer maskId) throws ServiceException ;

	public boolean allBelongToSameContainer(Integer[] obIds) throws ServiceException ;

	public ObsBlock findObsBlockWithMasks(Integer obId) throws ServiceException ;

	public List<ObsBlock> findTimeLinkObsByContainer(Set<Integer> schedContIds) throws ServiceException;

	public List<AuditData> findAuditInfo(String instrument, String name) throws ServiceException;

	public UsdReadmeDetails readUsdReadmeDetails(Integer usgFileId, Integer schedRepId, String status)throws ServiceException;

	public Readme getReadme(Integer schedRepId) throws ServiceException;

	public ReadmeMetaData getInstrumentMetaData(String instrument, SchedRep schedRep) throws ServiceException;
	
	public void saveUsdReadmeDetails(UsdReadmeDetails details, Integer schedRepId, String status) throws ServiceException;

	/**
	 * Overloaded below by a Vector of Integer form, so callers can pass either an array or a
	 * Vector.
	 */
	public void updateExecOBsSequences(Integer[] generateExecOBsSequences) throws ServiceException ;

	/**
	 * These three audit and log methods declare no checked exception.
	 */
	public void saveAuditInfo(String instrument, String user) ;

	public void logPushPull(String string) ;

	public void logFailureEvent(String message, String user) ;
	
	public AuditData findAuditByDate(String instrument, long date) throws ServiceException ;
	
	public void addMovingTargetInfo(ObsBlockTargetConstraintInfo moveInfo, Date date) throws ServiceException;

	public List<Integer> findInQueuesOBsValidToCheckOut(Integer integer) throws ServiceException;

	public AccountProposal getAccountPI(Integer schedRepId) throws ServiceException ;

	public void saveOrUpdate(Readme readme) throws ServiceException;
	
	public void updateUsdReadmeDetails(UsdReadmeDetails details, Integer schedRepId, String status) throws ServiceException ;

	public List<String> getAllInstrumentsForParanal() throws ServiceException ;

	public List<OpticalComponent> getInstalledOptComponents() throws ServiceException ;

	public ObsBlock findObsBlockForStatusChange(Integer obId) throws ServiceException ;

	public List<Integer> findOBsInExecutionSequence(Integer arcRunId, String telescope) throws ServiceException;
	public List<Integer> findOBsInExecutionSequence(String telescope) throws ServiceException;

	public void updateOBSimple(ObsBlock currentOb) throws ServiceException;

	public ObsBlock findObsBlockLightWithTiList(Integer obId) throws ServiceException;

	public List<ExecutionSequenceEntry> findExecutionSequenceEntries(String typeOfQueue) throws ServiceException;

	public void updateExecOBsSequences(Vector<Integer> vectObIds) throws ServiceException;

	public void deleteFromExecutionSequence(Set<Integer> arcObIds) throws ServiceException;

	public List<SchedRep> findSchedRepLightByIdList(List<Integer> listObRunIds) throws ServiceException;

	/**
	 * The result is keyed by String, each key holding a Set of SchedNode, built from the given set
	 * of ids.
	 */
	public Map<String, Set<SchedNode>> gatherAllSchedNodes(Set<Integer> arcObIds) throws ServiceException;

	public List<ObsBlock> findObsBlockSimpleWithTiList(Integer[] obIdsArray) throws ServiceException;

	public  void addToExecutionSequence(List<Integer> obIds, String telescope) throws ServiceException; 
	
	public List<ExecutionSequenceEntry> findExecSeqEntriesByObIdAndHost(List<Integer> obIds, String telescope) throws ServiceException;

	public Profile findProfileById(Integer integer) throws ServiceException;

	public EphemerisFile findEphemerisFile(Integer arcTemplate) throws ServiceException;

	public Map<Integer, List<Template>> findTemplatesByObIdList(List<Integer> obIdsList) throws ServiceException;

	public List<OnlineExecutionSequence> findExecutionSequence(String telescope) throws ServiceException;

	/**
	 * Both laser checks take an instrument name and its template list, return a boolean and
	 * declare no exception.
	 */
	public boolean isLaserSensitive(String instrument, List<Template> templates);

	public boolean isUsingLaser(String instrument, List<Template> templates);

	public void addLaserInfo(List<ExecutionSequenceEntry> exSeq) throws ServiceException;
	
	/**
	 * A mutable holder without validation: ob starts null and rank and both interval fields start
	 * at zero until set, and nothing enforces that startInterval comes before lastEndInterval.
	 */
	public static class ObsBlockTimeCriticalRank {
		/**
		 * Package-private rather than private, so classes in this package may read or write it
		 * directly as well as through the accessors.
		 */
		ObsBlockLightContainer ob;
		double rank;
		private long startInterval;

		private long lastEndInterval;

		public ObsBlockLightContainer getOb() {
			return ob;
		}

		public void setOb(ObsBlockLightContainer ob) {
			this.ob = ob;
		}

		public double getRank() {
			return rank;
		}

		public void setRank(double rank) {
			this.rank = rank;
		}

		public long getStartInterval() {
			return startInterval;
		}

		public long getLastEndInterval() {
			return lastEndInterval;
		}

		/**
		 * The parameter is named endInterval, but it is stored in lastEndInterval.
		 */
		public void setLastEndInterval(long endInterval) {
			this.lastEndInterval = endInterval;
		}

		public void setStartInterval(long startInterval) {
			this.startInterval = startInterval;
		}
	}

}
