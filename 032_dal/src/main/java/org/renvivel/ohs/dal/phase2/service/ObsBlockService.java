/*
 * Declares the service contract for observation blocks: creating them from a phase-1 scheduling
 * request and a run, loading them in full or reduced forms, saving, cloning and copying their
 * parts onto other blocks, and querying their events, reports, queues and status by telescope or
 * instrument. Every method declares ServiceException except the two finding-chart checks, the two
 * template saves and the two laser checks. Several writes come as a plain form paired with a
 * WithoutStatus or WithoutState form. Many time-window lookups come as a form keyed by one
 * telescope and a form keyed by a list of instruments.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.dal.utils.configuration.InstrumentConfigurationList;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase1.Target;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsBlockParentInfo;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Schedule;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.util.ObListContainer;

public interface ObsBlockService {

	/**
	 * Both factories take the run id as a Long, while the other run-keyed methods here
	 * (cloneAndSave, findObsBlockSummaries, findWithNoParentByRun, countObsBlocksForRun) take an
	 * Integer, so callers may need to convert between them.
	 */
	ObsBlock createObsBlock(SchedRep schedRep, Long runId) throws ServiceException;

	ObsBlock createCalibBlock(SchedRep schedRep, Long runId) throws ServiceException;

	void addTimeInterval(ObsBlock obsBlock, Integer obId, TimeInterval timeInterval)
			throws ServiceException;

	/**
	 * saveOrUpdate is overloaded for ObsBlock and for ObsBlockNode; delete, save and
	 * saveWithAssignedId take only the node form.
	 */
	void saveOrUpdate(ObsBlock obsBlock) throws ServiceException;
	
	void updateWithoutState(ObsBlock obsBlock) throws ServiceException;

	ObsBlock findById(Integer obId) throws ServiceException;

	void delete(ObsBlockNode obsBlockNode) throws ServiceException;

	void saveOrUpdate(ObsBlockNode obsBlockNode) throws ServiceException;
	
	void save(ObsBlockNode obsBlockNode) throws ServiceException;

	/**
	 * The ephemeris file arrives as a local File; detachEphemerisFile needs only the block, and
	 * findEphemerisFile reads it back by OB id.
	 */
	void attachEphemerisFile(ObsBlock obsBlock, File ephemerisFile) throws ServiceException;

	void detachEphemerisFile(ObsBlock obsBlock) throws ServiceException;

	Set<FindingChart> getFindingChartsForOb(Integer obId) throws ServiceException;

	/**
	 * attachFindingCharts has two forms: one takes FindingChart objects already built, the other
	 * takes raw files plus a FindingChartAttachReport, the same report type used by
	 * createAllowedFindingChartsArray and getAllowedCopiedFindingChart.
	 */
	void attachFindingCharts(ObsBlock obsBlock, FindingChart[] findingCharts)
			throws ServiceException;

	FindingChart createFindingChart(ObsBlock obsBlock, File input) throws ServiceException;

	void attachFindingCharts(ObsBlockNode obsBlockNode, File[] input,
			FindingChartAttachReport findingChartAttachReport) throws ServiceException;

	/**
	 * The only method here that declares IOException as well as ServiceException, so callers must
	 * handle both kinds of failure.
	 */
	FindingChart[] createAllowedFindingChartsArray(ObsBlock obsBlock, File[] input,
			FindingChartAttachReport findingChartAttachReport) throws IOException,
			ServiceException;

	void detachFindingCharts(ObsBlock obsBlock, FindingChart[] findingCharts)
			throws ServiceException;

	/**
	 * Both checks return a plain boolean and declare no checked exception;
	 * getFindingChartSameChecksumSameRunOrNull takes the same BigDecimal checksum type but returns
	 * a FindingChart.
	 */
	boolean hasFindingChartChecksum(ObsBlock obsBlock, BigDecimal fcChecksum);

	boolean hasFindingChartName(ObsBlock obsBlock, String filename);

	/**
	 * Overloaded for a whole block, a target package and a constraint set, each read from the same
	 * Paramfile type.
	 */
	void updateFromParamfile(ObsBlock obsBlock, Paramfile paramfile)
			throws ServiceException;

	void updateFromParamfile(TargetPackage targetPackage, Paramfile paramfile)
			throws ServiceException;

	void updateFromParamfile(ConstraintSet constraintSet, Paramfile paramfile)
			throws ServiceException;

	/**
	 * The IP-version updates and the template saves each come as a plain and a WithoutStatus pair;
	 * the template saves declare no checked exception, unlike the IP-version updates.
	 */
	void updateIPVersion(ObsBlock obsBlock, Float ipVersion) throws ServiceException;
	
	void updateIPVersionWithoutStatus(ObsBlock obsBlock, Float ipVersion) throws ServiceException;

	void saveWithNewTemplates(ObsBlock obsBlock, TemplateSignature[] templateSignatures);
	
	void saveWithNewTemplatesWithoutStatus(ObsBlock obsBlock, TemplateSignature[] templateSignatures);

	/**
	 * Each copy method takes one source value and an array of destination blocks;
	 * copyObservationDescription instead takes an array of source blocks together with a central
	 * OB name and a container name.
	 */
	void copyTarget(TargetPackage targetPackage, ObsBlock[] obsBlocks) throws ServiceException;

	void assignPhase1Target(Target target, ObsBlock[] obsBlocks) throws ServiceException;

	void copyObservationDescription(ObsDescription obsDescription, String centralOBName,
			String containerName, ObsBlock[] sourceObs) throws ServiceException;

	void copyAquisitionTemplate(ObsBlock sourceBock, ObsBlock[] obsBlocks)
			throws ServiceException;

	/**
	 * Overloaded to accept the same String-to-String parameter map for a single block or for a
	 * list of blocks.
	 */
	void saveParamAquisitionTemplate(Map<String, String> map, ObsBlock ob)
			throws ServiceException;

	void saveParamAquisitionTemplate(Map<String, String> map, List<ObsBlock> obs)
			throws ServiceException;


	void copyConstraintSet(ConstraintSet constraintSet, ObsBlock[] obsBlocks)
			throws ServiceException;

	void copyFindingCharts(Set<FindingChart> findingCharts, ObsBlock[] obsBlocks)
			throws ServiceException;

	void copyComments(String comments, ObsBlock[] obsBlocks) throws ServiceException;

	void copyInstrumentComments(String instrumentComments, ObsBlock[] obsBlocks)
			throws ServiceException;

	void copyTimeIntervals(List<TimeInterval> timeIntervals, ObsBlock[] obsBlocks)
			throws ServiceException;

	void copySiderealTimeIntervals(List<TimeInterval> timeIntervals,
			ObsBlock[] obsBlocks) throws ServiceException;

	SchedNode findParent(Integer id) throws ServiceException;

	/**
	 * cloneAndSave has four overloads: two take a node and return a SchedNode, two take a block
	 * and return an ObsBlock, and one of the latter takes a caller-supplied new id, as
	 * saveWithNewId does.
	 */
	SchedNode cloneAndSave(ObsBlockNode obsBlockNode, Integer schedNodeId)
			throws ServiceException;

	SchedNode cloneAndSave(Integer runId, ObsBlockNode currentObsBlockNode, Integer obId)
			throws ServiceException;

	ObsBlock cloneAndSave(ObsBlock obsBlock) throws ServiceException;

	ObsBlock cloneAndSave(Integer newObsBlockId, ObsBlock obsBlock)
			throws ServiceException;

	ObsBlock saveWithNewId(Integer newObsBlockId, ObsBlock obsBlock)
			throws ServiceException;

	void saveWithAssignedId(ObsBlockNode obsBlockNode) throws ServiceException;

	/**
	 * Returns its result as a String rather than a boolean or an ordering value.
	 */
	String compare(ObsBlock obsBlock2, ObsBlock obsBlock) throws ServiceException;

	SummaryObsBlock findSummaryObsBlock(Integer obId, boolean wit) throws ServiceException;

	/**
	 * This overload also takes a caller-owned cache map keyed by Integer, the same map shape that
	 * findObsBlockSummaries returns for a run.
	 */
	SummaryObsBlock findSummaryObsBlock(Integer obId, Map<Integer, SummaryObsBlock> cache, boolean wt) throws ServiceException;

	Map<Integer, SummaryObsBlock> findObsBlockSummaries(Integer runId) throws ServiceException;

	/**
	 * Being void, it returns no data; the infoMap argument, from String keys to lists of
	 * ObsBlockTargetConstraintInfo, is a caller-supplied map it can fill.
	 */
	void addInfoObsBlockTargetConstraintInfo(
			Map<String, List<ObsBlockTargetConstraintInfo>> infoMap,
			InstrumentConfigurationList configurationList,
			List<String> tplSignatures, boolean forExecution) throws ServiceException;

	List<Integer> findWithNoParentByRun(Integer runId) throws ServiceException;

	List<Schedule> findQueuesByTelescope(String telescope) throws ServiceException;

	/**
	 * Window bounds are Long in some lookups and primitive long in others, so a null bound can
	 * only be passed where Long is used.
	 */
	List<ObsBlockLightContainer> findVerifyConcWithinTimeRange(Long startTime,
			Long endTime, String telescope) throws ServiceException;

	List<ObsBlockLightContainer> findVerifyNightObs(String telescope, long startTime,
			long endTime) throws ServiceException;

	List<ObEvent> findObEventsByObId(Integer obId) throws ServiceException;

	List<ObReport> findObReportsByObId(Integer obId) throws ServiceException;

	/**
	 * Narrows the event lookup to a single OBStatus.Status value.
	 */
	List<ObEvent> findObEventsByObIdAndStatus(Integer obId, OBStatus.Status status)
			throws ServiceException;

	ObsBlockTargetConstraintInfo findObsBlockTargetConstraintInfo(Integer obId)
			throws ServiceException;
	
	/**
	 * Status filters are passed as arrays of OBStatus.Status, here and in the other
	 * status-filtered lookups.
	 */
	List<ObsBlockLightContainer> findObsBlockTimeCriticalByTelescope(String telescope,
			OBStatus.Status[] statuses) throws ServiceException;

	List<ObsBlockLightContainer> findOBSumTIntByTelescope(String telescope,
			OBStatus.Status[] statuses) throws ServiceException;

	List<ObsBlockLightContainer>  findFailedObs(String telescope, long start, long end) throws ServiceException;

	/**
	 * Combines three filters: a list of OB ids, queues given as QueueInfo, and statuses.
	 */
	List<ObsBlockNode> findObNodeList(List<Integer> obIds, QueueInfo[] queueInfos,
			OBStatus.Status[] statuses) throws ServiceException;

	List<ObsBlockLightContainer> findPostObsByTimeAndTelescope(Long startTime, Long endTime,
			String telescope) throws ServiceException;

	int countObsBlocksForRun(Integer runId) throws ServiceException;


	/**
	 * Counts by a container id and an ObsBlock.Type value, where countObsBlocksForRun counts by
	 * run.
	 */
	int countObsBlocksPerType(Integer conID, ObsBlock.Type contType) 
	throws ServiceException;

	/**
	 * The Light, WithoutFCData and WithoutStatus finders return ObsBlock objects and come in
	 * single-id and array forms.
	 */
	List<ObsBlock> findObsBlockLights(Integer[] obIds) throws ServiceException;

	void updateOBLight(ObsBlock ob) throws ServiceException;

	ObsBlock findObsBlockLight(Integer obId) throws ServiceException;

	ObsBlock findObsBlockWithoutFCData(Integer obId) throws ServiceException;

	ObsBlock findObsBlockWithoutStatus(Integer obId) throws ServiceException;

	List<TimeInterval> loadTimeIntervalsById(Integer obId) throws ServiceException;

	List<Integer> findInQueues(Integer obId) throws ServiceException;

	UsgFile getUsgFile(Integer obId) throws ServiceException;
	
	void updateUsgFile(UsgFile usgFile) throws ServiceException;

	void updateOBStatus(ObsBlock ob) throws ServiceException;

	List<Integer> findTimeLinkObs(Integer[] obIds) throws ServiceException;

	ObsBlockNode findObNodeByObId(Integer obId) throws ServiceException;

	FindingChart getFindingChartSameChecksumSameRunOrNull(ObsBlock obsBlock,
			BigDecimal checksum) throws ServiceException;

	Set<FindingChart> getAllowedCopiedFindingChart(ObsBlock[] obsBlocks,
			Set<FindingChart> findingCharts,
			FindingChartAttachReport findingChartAttachReport) throws ServiceException;

	void deleteOrphanFindingCharts(ObsBlock obsBlock, FindingChart[] array)
			throws ServiceException;

	List<ObsBlock> findObsBlockForStatusChange(Integer[] obIds)throws ServiceException;
	
	/**
	 * isAllContainerOBsIncluded, allBelongToSameContainer and containerOBsIncluded all take an
	 * array of OB ids; the last returns a set of Integers for each SchedNode.
	 */
	boolean isAllContainerOBsIncluded(Integer[] ids)throws ServiceException;

	void saveBaseline(Baseline baseline) throws ServiceException;

	List<ObsBlockTargetConstraintInfo> findObsBlockTargetConstraintInfo(
			QueueInfo[] queues)throws ServiceException;

	void createAndSaveMasks(ObsBlock mOB)throws ServiceException;

	ObsBlockLightContainer findObsBlockContainerByObId(Integer obId)throws ServiceException;

	List<ObsBlockLightContainer> findObsBlockContainerByObIdList(List<Integer> containerIds)throws ServiceException;

	boolean allBelongToSameContainer(Integer[] obIds)throws ServiceException;

	Map<Integer, List<ObsBlock>> findObsBlocksLightByContainerIds(Set<Integer> containerIds) throws ServiceException;

	Map<SchedNode, Set<Integer>> containerOBsIncluded(Integer[] obIds) throws ServiceException;

	List<ObsBlockParentInfo> findObsBlockParentInfo(Integer[] obIds) throws ServiceException;
	
	List<ObsBlock>  findObsBlockWithoutFCData(Integer[] obIds) throws ServiceException;

	/**
	 * Takes a Date together with the info object and returns nothing.
	 */
	void addMovingTargetsObsBlockTargetConstraintInfo(
			ObsBlockTargetConstraintInfo info, Date atDate) throws ServiceException;

	void includeMovingTargetObInfo(ObListContainer ob)throws ServiceException;

	List<Integer> findInQueuesOBsValidToCheckOut(Integer containerId) throws ServiceException;
	
	AccountProposal getPI (Integer id)throws ServiceException;

	List<String> getAllInstrumentsForParanal() throws ServiceException;

	List<ObsBlockLightContainer> findObsBlockTimeCriticalByInstrument(	List<String> instruments, OBStatus.Status[] statuses) throws ServiceException;

	List<ObsBlockLightContainer> findFailedObs(List<String> instruments,long start, long end)throws ServiceException ;

	List<ObsBlockLightContainer> findVerifyConcWithinTimeRange(long startTime,	long endTime, List<String> instruments) throws ServiceException;

	List<ObsBlockLightContainer> findPostObsByTimeAndInstrument(Long startTime,Long endTime, List<String> instruments) throws ServiceException;
	
	List<ObsBlockLightContainer> findVerifyNightObs(List<String> instruments, long startTime, long endTime) throws ServiceException;

	EphemerisFile findEphemerisFile(Integer obId) throws ServiceException;

	Map<Integer, List<Template>> findTemplatesByObIdList(List<Integer> obIds) throws ServiceException;

	/**
	 * Both laser checks take a name and a list of templates and declare no checked exception;
	 * findTemplatesByObIdList returns template lists keyed by Integer in the form they accept.
	 */
	boolean isLaserSensitive(String name, List<Template> templates);

	boolean isUsingLaser(String name, List<Template> templates);

}
