/*
 * Declares the observation block data layer: writes of whole or partial blocks, finders returning
 * blocks, ids, light containers or summaries, and loaders that add data to lists of
 * ObsBlockTargetConstraintInfo. Many finders come in pairs, one selecting by telescope or
 * instrument list and one taking a list of blocks or rows already selected, over the same time
 * window. Query strings are set from outside through the set methods rather than fixed here. Every
 * data call reports failure as DAOException.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockParentInfo;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.Schedule;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.util.ObListContainer;

/**
 * Data access to the observation blocks: the blocks themselves, their light forms for the lists, and what the scheduling tools read of them.
 */
public interface ObsBlockDAO {

    public void saveWithAssignedId(ObsBlock newOB) throws DAOException;

    public void updateLightObsBlock(ObsBlock ob) throws DAOException;

    public ObsBlock find(Integer id) throws DAOException;

    public void delete(ObsBlock ob) throws DAOException;

    public void save(ObsBlock ob) throws DAOException;

    public void update(ObsBlock ob) throws DAOException;

    public void saveOrUpdate(ObsBlock obsBlock) throws DAOException;

    public ObsBlock findLightObsBlock(Integer obId) throws DAOException;

    public ObsBlock findObsBlockWithoutFCData(Integer obId) throws DAOException;

    public ObsBlock findObsBlockWithoutStatus(Integer obId) throws DAOException;

    /**
     * Returns ids, not blocks, so callers fetch the blocks they need in a separate call.
     */
    public List<Integer> findWithNoParentByRun(Integer schedRepId) throws DAOException;

    /**
     * Produces the info objects that the void load methods below then fill in place, so it is
     * called before them.
     */
    public List<ObsBlockTargetConstraintInfo> getObsBlockTargetConstraintInfo(List<Integer> queues) throws DAOException;

    /**
     * Returns nothing; the ephemeris for the given start time is added to ob itself.
     */
    public void addMovingTargetsEphemeris(ObsBlockTargetConstraintInfo ob, Date startTime) throws DAOException;

    public void loadVimosMaskInfo(List<ObsBlockTargetConstraintInfo> obVimosList) throws DAOException;

    public void loadFors2MaskInfo(List<ObsBlockTargetConstraintInfo> obFors2List) throws DAOException;

    /**
     * Fills the given list in place, like the other load methods, and receives the item names
     * along with it.
     */
    public void loadOptComponents(List<ObsBlockTargetConstraintInfo> obList, List<String> itemNames) throws DAOException;

    public void loadBaselineInfo(List<ObsBlockTargetConstraintInfo> obList) throws DAOException;

    /**
     * The map is keyed by String, each key with its own list of names.
     */
    public void loadParamValues(List<ObsBlockTargetConstraintInfo> obList, Map<String, List<String>> templateParamMap) throws DAOException;

    public void loadTplValues(List<ObsBlockTargetConstraintInfo> obList, Set<String> templateListName) throws DAOException;

    public void loadTimeIntervals(List<ObsBlockTargetConstraintInfo> obList) throws DAOException;

    /**
     * Unlike loadTimeIntervals, this one returns the intervals of one block instead of filling a
     * list.
     */
    public List<TimeInterval> loadTimeIntervalsById(Integer obId) throws DAOException;

    public void loadSchedRep(List<ObsBlockTargetConstraintInfo> obList) throws DAOException;

    public UsgFile loadUsgFileById(Integer obId) throws DAOException;

    public List<Schedule> getSchedules(String telescope) throws DAOException;

    public List<ObEvent> findObEventsByObId(Integer obId) throws DAOException;

    public List<ObReport> findObReportsByObId(Integer obId) throws DAOException;

    /**
     * Takes the enum, so a stored code must go through OBStatus.Status.fromCode first, and that
     * gives null for an unknown code.
     */
    public List<ObEvent> findObEventsByObIdAndStatus(Integer obId, OBStatus.Status status) throws DAOException;

    public ObsBlockTargetConstraintInfo getObsBlockTargetConstraintInfo(Integer obId) throws DAOException;

    public ObsBlockLightContainer getObsBlockLightContainerById(Integer obId) throws DAOException;

    /**
     * The statuses come as an array of enum values, not as codes.
     */
    public List<ObsBlockLightContainer> getObsBlockTimeCriticalByTelescope(String telescope, OBStatus.Status[] statusList) throws DAOException;

    /**
     * The time window is given as primitive longs here, so it can never be null.
     */
    public List<ObsBlockLightContainer> findFailedObsByTelescope(String telescope, long startTime, long endTime) throws DAOException;

    /**
     * Takes raw rows as Object arrays rather than blocks.
     */
    public List<ObsBlockLightContainer> findFailedOBs(List<Object[]> obList, long startTime, long endTime) throws DAOException;

    public List<FindingChart> findFindingChartsInRun(Integer schedRepId) throws DAOException;

    /**
     * Returns a Set, so duplicate charts collapse under equals, while the per-run finder returns a
     * List.
     */
    public Set<FindingChart> findFindingChartsInOb(Integer obId) throws DAOException;

    public List<ObsBlock> findObsBlocksLightStarted(int time) throws DAOException;

    /**
     * The result holds one list of blocks per Integer key.
     */
    public Map<Integer, List<ObsBlock>> findObsBlocksLightByContainerIds(Integer[] containerIdList) throws DAOException;

    public List<ObsBlock> findObsBlocksLightList(Integer[] obIdList) throws DAOException;

    /**
     * The window is Long here and may be null, unlike the long window of the instrument variant.
     */
    public List<ObsBlockLightContainer> findConcatenationTimeAndTelescope(Long startTime, Long endTime, String telescope) throws DAOException;

    public List<ObsBlockLightContainer> findConcatenationTime(Long startTime, Long endTime, List<ObsBlockParentInfo> parentInfoOb) throws DAOException;

    public List<ObsBlockLightContainer> findVerificationByTimeAndTelescope(Long startTime, Long endTime, String telescope) throws DAOException;

    public List<ObsBlockLightContainer> findVerificationByTimeForOBs(Long startTime, Long endTime, List<ObsBlock> queryResultList) throws DAOException;

    public List<ObsBlockLightContainer> findObsByTimeAndTelescope(Long startTime, Long endTime, String telescope) throws DAOException;

    public List<ObsBlockLightContainer> findObsByTime(Long startTime, Long endTime, List<Object[]> queryResultList) throws DAOException;

    public int countObsBlocksForRun(Integer runId) throws DAOException;

    public int countObsBlocksPerType(Integer schedRepId, ObsBlock.Type obType) throws DAOException;

    /**
     * The final on the parameter has no effect on implementations.
     */
    public SummaryObsBlock findSummary(final Integer obId) throws DAOException;

    public Map<Integer, SummaryObsBlock> findSummaries(final Integer runId) throws DAOException;

    public List<Integer> findInQueues(Integer nodeId) throws DAOException;

    public List<Integer> findInQueuesOBsValidToCheckOut(Integer nodeId) throws DAOException;

    /**
     * The setters and getters of query strings are plain configuration and throw no DAOException.
     */
    public void setFindObsBlockNoParentQuery(String findObsBlockNoParentQuery);

    public void setQueryFindFindingChartNamesPerRun(String queryFindFindingChartNamesPerRun);

    public void setQueryFindSummariesPerRun(String queryFindSummariesPerRun);

    public void setQueryFindFindingChartNames(String queryFindFindingChartNames);

    public void setQueryFindSummary(String queryFindSummary);

    public void updateUsgFile(UsgFile usgFile) throws DAOException;

    public FindingChart findFindingChart(Integer fcId) throws DAOException;

    public void deleteFindingCharts(List<FindingChart> fcList) throws DAOException;

    public void deleteFC(FindingChart fc) throws DAOException;

    public SchedRep findSchedRepByObId(Integer obId) throws DAOException;

    public void updateWithoutState(ObsBlock obsBlock) throws DAOException;

    /**
     * Takes an array of ids and returns one list.
     */
    public List<ObsBlock> findObsBlockForStatusChange(Integer[] obIds) throws DAOException;

    public List<ObsBlockParentInfo> findObsBlockParentInfoByOBIds(Integer[] obIds) throws DAOException;

    public void updateOnlyStatus(ObsBlock obsBlock) throws DAOException;

    public List<ObsBlockLightContainer> findObsBlockContainerByObIdList(List<Integer> obIds) throws DAOException;

    /**
     * Overload of the single-id finder, taking an array of ids and returning a list.
     */
    public List<ObsBlock> findObsBlockWithoutFCData(Integer[] obIds) throws DAOException;

    /**
     * Returns nothing; the data goes into the container passed in.
     */
    public void addMovingTargetsInfoObsBlockTargetConstraintInfo(ObListContainer obListContainer) throws DAOException;

    public AccountProposal getPI(Integer obId) throws DAOException;

    public List<String> getAllInstrumentsForParanal() throws DAOException;

    public List<ObsBlockLightContainer> getObsBlockTimeCriticalByInstrument(List<String> instrumentList, OBStatus.Status[] statusList) throws DAOException;

    public List<ObsBlockLightContainer> findFailedObsByInstrument(List<String> instruments, long startTime, long endTime) throws DAOException;

    public List<ObsBlockLightContainer> findConcatenationTimeAndInstrument(long startTime, long endTime, List<String> instruments) throws DAOException;

    public List<ObsBlockLightContainer> findObsByTimeAndInstrument(Long startTime, Long endTime, List<String> instruments) throws DAOException;

    public List<ObsBlockLightContainer> findVerificationByTimeAndInstrument(long startTime, long endTime, List<String> instruments) throws DAOException;

    public EphemerisFile findEphemerisFile(Integer obId) throws DAOException;

    /**
     * Takes its ids as a List, while several other batch finders take Integer[].
     */
    public List<Template> findTemplatesByObIdList(List<Integer> obIds) throws DAOException;
}
