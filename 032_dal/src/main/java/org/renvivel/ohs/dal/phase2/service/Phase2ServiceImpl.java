/*
 * Coordinates the phase-2 scheduling tree, where folder, group, concatenation and time-link
 * containers hold observing-block (OB) nodes through typed edges. Node and edge operations test
 * the runtime type and hand off to the matching per-type service. Recursive walks over
 * findChildren drive deletion, cloning, tree-model building, priority cascading and sched-rep
 * reassignment. OB status changes spread through the parent: a concatenation shares one status, a
 * time link re-anchors the next OB's window, and a group recounts its score. Queue loading adds
 * container properties to constraint infos through short-lived caches. Collaborators arrive
 * through setters and must be set before use.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.HostName;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.TimeIntervalSetAPI;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.dao.AssociationIdDAO;
import org.renvivel.ohs.dal.phase2.dao.BaselineDAO;
import org.renvivel.ohs.dal.phase2.dao.SchedNodeDAO;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.dal.utils.SchedRepComparator;
import org.renvivel.ohs.dal.utils.TimeIntervalSetAdaptor;
import org.renvivel.ohs.dal.utils.TimeIntervalUnionManager;
import org.renvivel.ohs.dal.utils.configuration.InstrumentConfigurationList;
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
import org.renvivel.ohs.domain.phase2.FolderEdge;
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
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.domain.phase2.TimeLinkInterval;
import org.renvivel.ohs.domain.phase2.UsdReadmeDetails;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.util.ObListContainer;

/**
 * This is the business class associated with the Phase2. The purpose of the class is to act as a
 * coordinator between several business services responsible for the scheduling containers (Folders,
 * Time Links, Groups, etc).
 */
public class Phase2ServiceImpl implements Phase2Service {

    /**
     * Per-type container services. Node and edge methods pick one of these with an instanceof
     * chain on the node or edge. A new container type therefore has to be added to every such
     * chain, including findChildren, which all the recursive walks depend on.
     */
    private GroupService groupService;

    private FolderService folderService;

    private ConcatenationService concatenationService;

    private ObsBlockService obsBlockService;

    private  TimeLinkService  timeLinkService;

    /**
     * Gives direct DAO access for lookups that span node types: top-level nodes of a sched rep,
     * edges by node or OB id, single nodes and counts. Each call site wraps its DAOException into
     * a ServiceException.
     */
    private SchedNodeDAO schedNodeDAO;

    private ObEventRegisterService obEventRegisterService;

    private InstrumentService instrumentService;

    /**
     * Optional here. buildTreeModel, deleteAssociationId and both findAssociationIdBy... lookups
     * skip their work or return null when it is unset. saveOrUpdate(AssociationId) and
     * findAssociationID call it without that check.
     */
    private AssociationIdDAO assocIdDAO;

    private BaselineDAO baselineDAO;

    private static Logger LOG = Logger.getLogger(Phase2ServiceImpl.class);

    /**
     * Resolves sched reps by id. Examples are the destination sched rep and its IP version in
     * moveNode, and the light sched reps attached to time-link OB containers.
     */
    private ObservingRunService runService;

    private MaskService maskService;

    private AuditDataService auditDataService;

    private AccountService accountService;

    private UsgFileService usgFileService;

    private ReadmeService readmeService;
    
    /**
     * Backs the per-host execution sequence methods near the end of the class.
     * addToExecutionSequence reads the host's highest sequence number from it before appending.
     */
    private OnlineExecutionSequenceService onlineExecSeqService;
    
    /**
     * Per-time-link scratch state built by addTimeLinkPropertyToObs. The list keeps edges in the
     * order the time-link service returned them, so position i is the OB's place in the chain. The
     * map finds each edge's OB info again by using the edge as the key.
     */
    private class TimeLinkUtilCache {
        private Map<TimeLinkEdge, ObsBlockTargetConstraintInfo> obList =
            new HashMap<TimeLinkEdge, ObsBlockTargetConstraintInfo>();

        private List<TimeLinkEdge> timeLinkEdgeList = new ArrayList<TimeLinkEdge>();

        /**
         * Both structures are filled together, so every edge in the list has a map entry. That
         * entry is null only when a null OB info is passed in.
         */
        public void add(TimeLinkEdge timeLinkEdge, ObsBlockTargetConstraintInfo ob) {
            timeLinkEdgeList.add(timeLinkEdge);
            obList.put(timeLinkEdge, ob);
        }

        public int edgeSize() {
            return timeLinkEdgeList.size();
        }

        public TimeLinkEdge getEdge(int i) {
            return timeLinkEdgeList.get(i);
        }

        public ObsBlockTargetConstraintInfo getOB(TimeLinkEdge tl) {
            return obList.get(tl);
        }
    }

    /**
     * Per-group scratch state built by addGroupPropertyToObs. The two lists are parallel, so
     * getEdge(i) and getOB(i) describe the same child. An OB info is null when that OB was not in
     * the loaded queue.
     */
    private class GroupUtilCache {
        private List<ObsBlockTargetConstraintInfo> obList = new ArrayList<ObsBlockTargetConstraintInfo>();

        private Group parentGroup;

        private List<GroupEdge> groupEdgeList = new ArrayList<GroupEdge>();

        /**
         * Must be called before getGroupScore, which dereferences the stored group.
         * addGroupPropertyToObs calls it right after creating each cache.
         */
        public void setGroup(Group parentNode) {
            this.parentGroup = parentNode;
        }

        public void add(GroupEdge groupEdge, ObsBlockTargetConstraintInfo ob) {
            groupEdgeList.add(groupEdge);
            obList.add(ob);
        }

        public int edgeSize() {
            return groupEdgeList.size();
        }

        public GroupEdge getEdge(int i) {
            return groupEdgeList.get(i);
        }

        public ObsBlockTargetConstraintInfo getOB(int i) {
            return obList.get(i);
        }

        /**
         * Sums the contribution of every edge, including edges whose OB info is null, so the
         * maximum covers the whole group and not only the OBs in the queue. Contributions 2, 3 and
         * 5 give 10; an empty group gives 0.
         */
        public Integer getScoreMax() {
            Integer maxScore = 0;
            Iterator<GroupEdge> iter = groupEdgeList.iterator();
            while (iter.hasNext()) {
                GroupEdge edge = iter.next();
                maxScore += edge.getContribution();
            }
            return maxScore;
        }

        public Float getGroupScore() {
            return parentGroup.getScore();
        }
    }

    /**
     * Public so that code outside the class can get one through getConcatenationUtilCache. It maps
     * each concatenation to the OB infos of its members, which are collected one edge at a time.
     */
    public class ConcatenationUtilCache {
        private Map<Concatenation, List<ObsBlockTargetConstraintInfo>> concatenationMapList = new HashMap<Concatenation, List<ObsBlockTargetConstraintInfo>>();

        public Map<Concatenation, List<ObsBlockTargetConstraintInfo>> getConcatenationMapList() {
            return concatenationMapList;
        }

        /**
         * The member list is created when the first OB of each concatenation arrives. The
         * contains() check keeps an OB info that is added twice from appearing twice among the
         * members.
         */
        public void add(Concatenation concatenation, ObsBlockTargetConstraintInfo ob) {
            List<ObsBlockTargetConstraintInfo> list = concatenationMapList.get(concatenation);
            if (list == null) {
                list = new ArrayList<ObsBlockTargetConstraintInfo>();
                concatenationMapList.put(concatenation, list);
            }
            if (!list.contains(ob))
                list.add(ob);
        }

        /**
         * Derives each concatenation's own scheduling properties from its members. It takes the
         * union of their sidereal time intervals and the sum of their execution times; members of
         * 600 s and 900 s give 1500 s. Null member entries are skipped with a warning and add
         * nothing to either value.
         */
        public void assignPropertiesToConcList() {
            Iterator<Concatenation> iterator = concatenationMapList.keySet().iterator();
            while (iterator.hasNext()) {
                Concatenation concatenation = iterator.next();
                List<ObsBlockTargetConstraintInfo> obList = concatenationMapList
                        .get(concatenation);
                if (obList != null) {
                    Integer totalExecTime = 0;
                    // A fresh union manager for each concatenation, so intervals from different
                    // concatenations are never merged together.
                    TimeIntervalUnionManager siderealUnionGenerator = new TimeIntervalUnionManager();
                    for (ObsBlockTargetConstraintInfo obInfo : obList) {
                        if (obInfo != null) {
                            siderealUnionGenerator.addObData(obInfo.getObId(), obInfo.getObSiderealTimeIntervals());
                            Integer executionTime = obInfo.getObExecutionTime();
                            totalExecTime += executionTime;
                        } else {
                            LOG
                                    .warn("OB null for concatenation "
                                            + concatenation);
                        }
                    }
                    concatenation.setSiderealTimeIntervals(siderealUnionGenerator
                            .generateUnionTimeIntervalList());
                    concatenation.setExecutionTime(totalExecTime);
                }
            }
        }

        /**
         * Points each member OB back at its concatenation and gives it the full member list,
         * itself included, so every member can see its siblings. addConcatenationPropertyToObs
         * runs this before assignPropertiesToConcList.
         */
        private void applyReferenceFromObsToParent() {
            Iterator<Concatenation> iterator = concatenationMapList.keySet().iterator();
            while (iterator.hasNext()) {
                Concatenation concatenation = iterator.next();
                List<ObsBlockTargetConstraintInfo> obList = concatenationMapList
                        .get(concatenation);
                if (obList != null) {
                    for (ObsBlockTargetConstraintInfo obsBlockTargetConstraintInfo : obList) {
                        if (obsBlockTargetConstraintInfo != null) {
                            obsBlockTargetConstraintInfo.setParent(concatenation);
                            obsBlockTargetConstraintInfo.addConcatenationList(obList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Create and return an instance of ConcatenationUtilCache
     * 
     * @return a new, empty cache
     */
    public ConcatenationUtilCache getConcatenationUtilCache() {
        // Returns a new, empty cache on each call, so entries gathered during one queue load never
        // carry into the next.
        ConcatenationUtilCache newInstance = new ConcatenationUtilCache();
        return newInstance;
    }

    @Override
    public void deleteNode(SchedNode schedNode) throws ServiceException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> deleteNode(" + schedNode + ")");
        }
        
        List<SchedEdge> children = this.findChildren(schedNode);
        Iterator<SchedEdge> iter = children.iterator();
        while (iter.hasNext()) {
            SchedEdge edge = iter.next();
            SchedNode node = edge.getSchedNode();
            deleteEdge(edge);
            deleteNode(node);
        }
        if (schedNode instanceof Group) {
            this.groupService.deleteGroup((Group) schedNode);
        }
        else if (schedNode instanceof FolderNode) {
            this.folderService.deleteFolder((FolderNode) schedNode);
        }
        else if (schedNode instanceof Concatenation) {
            this.concatenationService.deleteConcatenation((Concatenation) schedNode);
        }
        else if (schedNode instanceof ObsBlockNode) {
            this.obsBlockService.delete((ObsBlockNode) schedNode);
        }
        else if (schedNode instanceof TimeLink) {
            this.timeLinkService.delete((TimeLink) schedNode);
        }
        else {
            LOG
                    .error("Trying to delete a non supported node:"
                            + schedNode);
            throw new ServiceException(new Exception(
                    "Container not supported: " + schedNode.getClass()));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- deleteNode");
        }
    }

    private SchedTreeModel buildTreeModel(SchedNode node,
            Map<Integer, SummaryObsBlock> summaries, ProgressMon progressMon,
            boolean verify) throws ServiceException {
        // A synthetic FolderEdge with no parent and index 0 lets the edge-based builder start from
        // a bare node. This edge is never saved.
        SchedEdge rootEdge = new FolderEdge(node, null, 0);
        return buildTreeModel(rootEdge, summaries, progressMon, verify);
    }

    /**
     * Recursive builder. Each visited node advances the progress monitor by one. Containers become
     * inner model nodes whose children are built from findChildren in order; OB nodes become
     * leaves that carry their summary. The same summaries map and verify flag are passed to every
     * call, so the OB service sees one map for the whole tree.
     */
    private SchedTreeModel buildTreeModel(SchedEdge edge,
            Map<Integer, SummaryObsBlock> summaries, ProgressMon progressMon,
            boolean verify) throws ServiceException {
        SchedTreeModel res = null;
        SchedNode node = edge.getSchedNode();
        if (progressMon != null) {
            progressMon.notchUpProgress(1);
        }
        // OBBlock?
        if (!(node instanceof ObsBlockNode)) {
            AssociationId id = null;
            try {
                // Without an association DAO the node is shown without a remote id, instead of the
                // build failing.
                if (assocIdDAO != null) {
                    // check association
                    id = this.assocIdDAO.findByLocalSchedNodeId(edge
                            .getSchedNode().getNodeId());
                }
            }
            catch (DAOException e) {
                LOG.error(e, e);
                throw new ServiceException(e);
            }
            // If an association exists for this local node id, the model gets that remote id;
            // otherwise the plain constructor is used.
            if (id != null) {
                res = new SchedTreeModel(edge, id.getRemoteId());
            }
            else {
                res = new SchedTreeModel(edge);
            }
            List<SchedEdge> children = findChildren(node);
            Iterator<SchedEdge> iter = children.iterator();
            while (iter.hasNext()) {
                SchedEdge child = iter.next();
                res.addChild(buildTreeModel(child, summaries, progressMon,
                        verify));
            }
            return res;
        }
        // Leaf NodeOBBlock
        else {
            ObsBlockNode obsBlockNode = (ObsBlockNode) node;
            SummaryObsBlock summary = this.obsBlockService.findSummaryObsBlock(
                    obsBlockNode.getObId(), summaries, verify);
            res = new SchedTreeModel(edge, summary);
            return res;
        }
    }

    /**
     * Each public entry point starts its own empty summaries map, so summaries are never shared
     * between separate tree builds.
     */
    public SchedTreeModel buildTreeModel(SchedEdge schedEdge,
            ProgressMon progressMon, boolean verify) throws ServiceException {
        Map<Integer, SummaryObsBlock> summaries = new HashMap<Integer, SummaryObsBlock>();
        return buildTreeModel(schedEdge, summaries, progressMon, verify);
    }

    @Override
    public SchedTreeModel buildTreeModel(SchedNode node,
            ProgressMon progressMon, boolean verify) throws ServiceException {
        Map<Integer, SummaryObsBlock> summaries = new HashMap<Integer, SummaryObsBlock>();
        return buildTreeModel(node, summaries, progressMon, verify);
    }

    @Override
    public String compare(ObsBlock ob1, ObsBlock ob2) throws ServiceException {
        String compare = this.obsBlockService.compare(ob1, ob2);
        return compare;
    }

    /**
     * Builds the model shown for a user's runs. A hidden root folder with id 0, which is never
     * saved, holds one run folder per run, ordered by the given criterion; each run folder holds
     * its stored subtree. Runs whose latest sched rep has a period below filterByPeriod are left
     * out.
     */
    public SchedTreeModel buildLocalTreeModel(List<ObsRun> ownedRuns,
            List<ObsRun> ownedDelRuns, List<ObsRun> delegatedRuns,
            List<ObsRun> revokedRuns, ProgressMon progressMon,
            SchedRepComparator.Criterion orderBy, Integer filterByPeriod) throws ServiceException {
        FolderNode hiddenFolder = new FolderNode(0,"Root Node",FolderNode.PermissionType.UNDEFINED);
        FolderEdge dummyEdge = new FolderEdge(hiddenFolder,null,0);
        
        SchedTreeModel model = new SchedTreeModel(dummyEdge);

        buildTreeModelForRuns(ownedRuns, ownedDelRuns, delegatedRuns, revokedRuns, progressMon, hiddenFolder, model, orderBy, filterByPeriod);

        return model;
    }
    
    private void buildTreeModelForRuns(  List<ObsRun> ownedRuns,
            List<ObsRun> ownedDelRuns, List<ObsRun> delegatedRuns,
            List<ObsRun> revokedRuns, ProgressMon progressMon, FolderNode hiddenFolder, SchedTreeModel model, SchedRepComparator.Criterion orderBy, Integer filterByPeriod)
            throws ServiceException {

        // Owned, owned-delegated and delegated runs are sorted together. Revoked runs are sorted
        // separately below and appended after them, so revoked runs always come last whatever the
        // order criterion.
        List<ObsRun> runs = new ArrayList<ObsRun>();
        runs.addAll(ownedRuns);
        runs.addAll(ownedDelRuns);
        runs.addAll(delegatedRuns);

        List<SchedRep> scheduledRuns = new ArrayList<SchedRep>();
        for (ObsRun run : runs) {
            // Only the latest sched rep of each run is used, both for the period filter and as the
            // folder's sched rep. A period of 5 with filterByPeriod 6 drops the run.
            SchedRep latestSchedRep = findLatestSchedRepForRun(run);
            if (latestSchedRep.getPeriod() >= filterByPeriod) scheduledRuns.add(latestSchedRep);
        }
        List<SchedRep> revokedScheduledRuns = new ArrayList<SchedRep>();
        for (ObsRun run : revokedRuns) {
            SchedRep latestSchedRep = findLatestSchedRepForRun(run);
            if (latestSchedRep.getPeriod() >= filterByPeriod) revokedScheduledRuns.add(latestSchedRep);
        }        
        Collections.sort(scheduledRuns, new SchedRepComparator(orderBy));
        Collections.sort(revokedScheduledRuns, new SchedRepComparator(orderBy));
        scheduledRuns.addAll(revokedScheduledRuns);

        Iterator<SchedRep> iterator = scheduledRuns.iterator();
        int i = 0;
        // The permission type is recomputed for each run by checking the lists in a fixed order,
        // so a run that is in several lists gets the first match. Owned comes before
        // owned-delegated, which comes before delegated; any other run counts as revoked.
        FolderNode.PermissionType type = FolderNode.PermissionType.OWNED;
        while (iterator.hasNext()) {
            SchedRep latestSchedRep = iterator.next(); 
            ObsRun run = latestSchedRep.getObsRun();
            if (ownedRuns.contains(run)){
                type = FolderNode.PermissionType.OWNED;
            }
            else if(ownedDelRuns.contains(run)){
                type = FolderNode.PermissionType.OWNED_DELEGATED;
            }
            else if(delegatedRuns.contains(run)){
                type=FolderNode.PermissionType.DELEGATED;
            }
            else{
                type = FolderNode.PermissionType.REVOKED;
            }
            // OB summaries are loaded once per run and reused for every OB leaf under that run's
            // folder.
            Map<Integer, SummaryObsBlock> summaries = obsBlockService
                    .findObsBlockSummaries(run.getId());
            // The run's stored root folder is reused when it exists. Otherwise a folder named
            // after the latest sched rep is created and saved, so later calls find it.
            FolderNode runFolder = this.folderService
                    .findRootFolderForObsRun(run.getId());
            if (runFolder == null) {
                runFolder = new FolderNode(latestSchedRep.getId(), latestSchedRep.toString(),type);
                this.folderService.save(runFolder);
            } else {
                // An existing folder is kept in step with its run. It is moved to the latest sched
                // rep and given the current permission type, and each change is saved with its own
                // update.
                if (runFolder.getSchedRepId() != latestSchedRep.getId()) {
                    // need to update schedrepid
                    runFolder.setSchedRepId(latestSchedRep.getId());
                    this.folderService.update(runFolder);
                }
                
                if(!runFolder.getPermissionType().equals(type)){
                    // need to update permissiontype
                    runFolder.setPermissionType(type);
                    this.folderService.update(runFolder);
                }
            }
            
            // The folder edge uses the run's position i in the sorted list as its index under the
            // hidden root. The edge is built in memory only.
            FolderEdge runEdge = new FolderEdge(runFolder,hiddenFolder,i);
            SchedTreeModel runFolderModel = new SchedTreeModel(runEdge);
            model.addChild(runFolderModel);
                     
            List<SchedEdge> children = this.findChildren(runFolder);
            Iterator<SchedEdge> iter = children.iterator();
            while (iter.hasNext()) {
                SchedEdge edge = iter.next();
                // Children of run folders are built with verify set to true, unlike
                // buildTreeModel(ObsRun, ...), which passes false.
                SchedTreeModel stm = buildTreeModel(edge, summaries, progressMon,
                        true);
                runFolderModel.addChild(stm);
            }
            i++;
        }
    }

    @Override
    public SchedRep findLatestSchedRepForRun(ObsRun run) {
        // Picks the sched rep with the highest id as the latest one; ids 12, 40 and 27 give 40. On
        // equal ids the first one seen is kept, because the test is strict. A run with no sched
        // reps makes get(0) throw IndexOutOfBoundsException.
        SchedRep latestSchedRep = null;
        List<SchedRep> schedRepsList = new ArrayList<SchedRep>(run
                .getSchedReps());
        latestSchedRep = schedRepsList.get(0);
        int maxSchedRepId = schedRepsList.get(0).getId();
        for (SchedRep sr : schedRepsList) {
            if (sr.getId() > maxSchedRepId) {
                maxSchedRepId = sr.getId();
                latestSchedRep = sr;
            }
        }
        return latestSchedRep;
    }

    /**
     * Create a tree model with a single folder for this ObsRun, holding the
     * top level nodes of all the schedReps of the run.
     * 
     * The tree model is built as follows : a root node and a child for each folder. In this way we are compliant with
     * the Phase2 Viewer. For simplicity the root node is invisible and have no useful information.
     */
    public SchedTreeModel buildTreeModel(ObsRun run, ProgressMon progressMon)
            throws ServiceException {
        // The root folder and run folder here exist in memory only. The run folder carries the
        // latest sched rep id but collects the top-level nodes of every sched rep of the run. A
        // cancelled progress monitor makes the method return null instead of a partial model.
        SchedTreeModel model;
        try {
            FolderNode folder = new FolderNode(0,"Root Node");
            FolderEdge edge = new FolderEdge(folder,null,0);
            model = new SchedTreeModel(edge);
            
            int i = 0;
            Integer runId = run.getId();
            SchedRep schedRep = findLatestSchedRepForRun(run);
            Integer latestSchedRepId = schedRep.getId();
            Map<Integer, SummaryObsBlock> summaries = this.obsBlockService
                    .findObsBlockSummaries(runId);
            
            FolderNode runFolder = new FolderNode(latestSchedRepId, run.toString());
            
            FolderEdge runEdge = new FolderEdge(runFolder,folder,i);
            
            SchedTreeModel runModel = new SchedTreeModel(runEdge);
            model.addChild(runModel);     
            
            for (SchedRep sr : run.getSchedReps()) {
                Integer schedRepId = sr.getId();
                List<SchedNode> nodes = schedNodeDAO
                        .findWithNoParentByRun(schedRepId);
                // The child index restarts at 0 for each sched rep, so nodes from different sched
                // reps can share an index under the run folder.
                int j = 0;
                Iterator<SchedNode> iter = nodes.iterator();
                while (iter.hasNext()) {
                    if (progressMon != null && progressMon.isOperationCancelled()) {
                        return null;
                    }
                    SchedNode schedNode = iter.next();
                    FolderEdge folderEdge = new FolderEdge(schedNode,runFolder,j);
                    runModel.addChild(buildTreeModel(folderEdge,
                            summaries, progressMon, false));
                    j++;
                }
            }
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        return model;
    }

    public List<SchedEdge> findChildren(SchedNode schedNode)
            throws ServiceException {
        // A null node is rejected here instead of failing later in a type test. The recursive
        // walks in this class call this method before touching a node's children.
        if (schedNode == null) {
            throw new ServiceException(
                    "Node is null");
        }
        List<?> children;
        if (schedNode instanceof Group) {
            children = this.groupService.findChildren((Group)schedNode);
        }
        else if (schedNode instanceof FolderNode) {
            children = this.folderService.findChildren((FolderNode)schedNode);
        }
        else if (schedNode instanceof Concatenation) {
            children = this.concatenationService.findChildren((Concatenation)schedNode);
        }
        else if (schedNode instanceof TimeLink) {
            // The time-link service looks up children by node id rather than by the node object.
            children = this.timeLinkService.findChildren(schedNode.getNodeId());
        }
        else if (schedNode instanceof ObsBlockNode){
                // OB nodes are leaves, so a new empty list is returned without calling any
                // service.
                return new ArrayList<SchedEdge>();
            }
        else {
            LOG.error("Trying to fetch children of a non supported node:"
                    + schedNode);
            throw new ServiceException(new Exception(
                    "Container not supported: " + schedNode.getClass()));
        }
        // Results are copied into a new list and cast one by one to SchedEdge, so callers may
        // reorder or change the list freely. A null result from a service becomes an empty list.
        List<SchedEdge> res = new ArrayList<SchedEdge>();
        if (children != null) {
            Iterator<?> iter = children.iterator();
            while (iter.hasNext()) {
                SchedEdge edge = (SchedEdge) iter.next();
                res.add(edge);
            }
            return res;
        }
        else {
            return res;
        }
    }

    public List<GroupEdge> findGroupChildren(Group group)
            throws ServiceException {
        return this.groupService.findChildren(group);
    }

    public List<TimeLinkEdge> findTimeLinkChildren(Integer timeLinkNodeId)
            throws ServiceException {
        return this.timeLinkService.findChildren(timeLinkNodeId);
    }

    public List<TimeLinkEdge> findTimeLinkChildren(TimeLink timeLink)
            throws ServiceException {
        return findTimeLinkChildren(timeLink.getNodeId());
    }

    /**
     * Saves the node through its type's service. For a group, time link or concatenation, it then
     * copies that container's user priority onto each direct child and saves the child the same
     * way, so the priority flows down through nested containers. A group of priority 3 holding a
     * concatenation of two OBs leaves all three children at 3. Folders are saved without touching
     * their children.
     */
    public void saveOrUpdateNode(SchedNode schedNode) throws ServiceException {
        if (schedNode instanceof Group) {
            this.groupService.saveOrUpdate((Group)schedNode);
        }
        else if (schedNode instanceof FolderNode) {
            this.folderService.saveOrUpdate((FolderNode)schedNode);
        }
        else if (schedNode instanceof Concatenation) {
            this.concatenationService.saveOrUpdate((Concatenation)schedNode);
        }
        else if (schedNode instanceof TimeLink) {
            this.timeLinkService.saveOrUpdate((TimeLink)schedNode);
        }
        else if (schedNode instanceof ObsBlockNode) {
            this.obsBlockService.saveOrUpdate((ObsBlockNode)schedNode);
        }
        else {
            LOG.error("Trying to save a non supported node:" + schedNode);
            throw new ServiceException(new Exception(
                    "Container not supported: " + schedNode.getClass()));
        }
        if (schedNode instanceof Group || schedNode instanceof TimeLink
                || schedNode instanceof Concatenation) {
            List<SchedEdge> children = findChildren(schedNode);
            Iterator<SchedEdge> iter = children.iterator();
            SchedEdge schedEdge;
            while (iter.hasNext()) {
                schedEdge = iter.next();
                SchedNode childNode = schedEdge.getSchedNode();
                assignParentPriority(schedNode, childNode);
                saveOrUpdateNode(childNode);
            }
        }
    }

    /**
     * Uses the same type dispatch as saveOrUpdateNode, but calls the services' assigned-id save
     * and does not cascade priority to the children.
     */
    public void saveWithAssignedId(SchedNode schedNode) throws ServiceException {
        if (schedNode instanceof Group) {
            this.groupService.saveWithAssignedId((Group)schedNode);
        }
        else if (schedNode instanceof FolderNode) {
            this.folderService.saveWithAssignedId((FolderNode)schedNode);
        }
        else if (schedNode instanceof Concatenation) {
            this.concatenationService.saveWithAssignedId((Concatenation)schedNode);
        }
        else if (schedNode instanceof TimeLink) {
            this.timeLinkService.saveWithAssignedId((TimeLink)schedNode);
        }
        else if (schedNode instanceof ObsBlockNode) {
            this.obsBlockService.saveWithAssignedId((ObsBlockNode)schedNode);
        }
        else {
            LOG.error("Trying to save a non supported node:" + schedNode);
            throw new ServiceException(new Exception(
                    "Container not supported: " + schedNode.getClass()));
        }

    }

  
    /**
     * The node is saved before the parent's service creates the edge, and saved again afterwards.
     * An OB-node parent, or any other non-container parent, is rejected with ServiceException, but
     * the first save has already happened by then. The returned edge is whatever the parent
     * service produced, cast to SchedEdge.
     */
    public SchedEdge addChild(SchedNode schedNode, SchedNode parent, int index)
            throws ServiceException {

        Object o = null;
        SchedEdge edge = null;

        saveOrUpdateNode(schedNode);

        if (parent instanceof Group) {
            o = this.groupService.addChild((Group)parent, schedNode, index);
        }
        else if (parent instanceof FolderNode) {
            o = this.folderService.addChild((FolderNode)parent, schedNode,
                    index);
        }
        else if (parent instanceof Concatenation) {
            o = this.concatenationService.addChild((Concatenation)parent, schedNode, index);
        }
        else if (parent instanceof TimeLink) {
            o = this.timeLinkService.addChild((TimeLink)parent, schedNode, index);
        }
        else {
            LOG.error("Trying to add child to a non supported node:"
                    + schedNode);
            throw new ServiceException(new Exception(
                    "Container or operation not supported: "
                            + schedNode.getClass()));
        }

        saveOrUpdateNode(schedNode);

        return (SchedEdge) o;
    }

    /**
     * A parent other than a group, concatenation or time link falls back to the default priority;
     * saveOrUpdateNode only calls this for those three. A folder child has no branch below and is
     * left unchanged.
     */
    private void assignParentPriority(SchedNode parent, SchedNode child) {
        Integer priority = SchedNode.USER_PRIORITY_DEF;
        if (parent instanceof Group) {
            priority = ((Group) parent).getUserPriority();
        } else if (parent instanceof Concatenation) {
            priority = ((Concatenation) parent).getUserPriority();
        } else if (parent instanceof TimeLink) {
            priority = ((TimeLink) parent).getUserPriority();
        }
        if (child instanceof ObsBlockNode) {
            ((ObsBlockNode) child).setUserPriority(priority);
        } else if (child instanceof Concatenation) {
            ((Concatenation) child).setUserPriority(priority);
        } else if (child instanceof TimeLink) {
            ((TimeLink) child).setUserPriority(priority);
        } else if (child instanceof Group) {
            ((Group) child).setUserPriority(priority);
        }
    }
    
    /**
     * Removes only the link and leaves the child node untouched. Callers such as deleteNode and
     * removeFromParent delete the node separately.
     */
    public void deleteEdge(SchedEdge edge) throws ServiceException {
        if (edge instanceof GroupEdge) {
            this.groupService.delete((GroupEdge)edge);
        }
        else if (edge instanceof FolderEdge) {
            this.folderService.delete((FolderEdge)edge);
        }
        else if (edge instanceof ConcatenationEdge) {
            this.concatenationService.delete((ConcatenationEdge)edge);
        }
        else if (edge instanceof TimeLinkEdge) {
            this.timeLinkService.delete((TimeLinkEdge)edge);
        }
        else {
            LOG.error("Trying to delete a non supported edge:" + edge);
            throw new ServiceException(new Exception(
                    "Container not supported: " + edge.getClass()));
        }
    }

    public void saveOrUpdateEdge(SchedEdge edge) throws ServiceException {

        if (edge instanceof GroupEdge) {
            this.groupService.saveOrUpdate((GroupEdge)edge);
        }
        else if (edge instanceof FolderEdge) {
            this.folderService.saveOrUpdate((FolderEdge)edge);
        }
        else if (edge instanceof ConcatenationEdge) {
            this.concatenationService.saveOrUpdate((ConcatenationEdge)edge);
        }
        else if (edge instanceof TimeLinkEdge) {
            this.timeLinkService.saveOrUpdate((TimeLinkEdge)edge);
        }
        else {
            LOG.error("Trying to save a non supported edge:" + edge);
            throw new ServiceException(new Exception(
                    "Container not supported: " + edge.getClass()));
        }
    }

    /**
     * The flag is forwarded to the time-link service. Callers in this class pass true, except
     * rollbackTimeLink, which passes false when it clears the window of a later edge.
     */
    public void updateTimeLinkEdge(TimeLinkEdge edge, Boolean isFirstTimeLink)
            throws ServiceException {
        this.timeLinkService.updateTimeLink(edge, isFirstTimeLink);
    }

    public Concatenation createConcatenation(Integer runId)
            throws ServiceException {
        return getConcatenationService().create(runId);
    }

    public FolderNode createFolder(Integer runId) throws ServiceException {
        return getFolderService().create(runId);
    }

    public Group createGroup(Integer runId) throws ServiceException {
        return getGroupService().create(runId);
    }

    public TimeLink createTimeLink(Integer runId) throws ServiceException {
        return getTimeLinkService().create(runId);
    }

    public void saveOrUpdate(ObsBlock obsBlock) throws ServiceException {
        getObsBlockService().saveOrUpdate(obsBlock);
    }

    @Override
    public void saveOrUpdate(AssociationId assoc) throws ServiceException {
        try {
            this.assocIdDAO.saveOrUpdate(assoc);
        }
        catch (DAOException e) {
            LOG.error(e,e);
            throw new ServiceException(e);
        }
    }

    @Override
    public void saveOrUpdate(Readme readme) throws ServiceException {
        getReadmeService().saveOrUpdate(readme);
    }

    /**
     * Steps in order: drop the old edge; renumber the old parent's remaining children 0, 1, 2 and
     * so on; link the node under the new parent at the given index; save the new parent; then move
     * the subtree to the destination sched rep if it differs. Old siblings at 0, 1 and 3 become 0,
     * 1 and 2, and each is saved even when its index did not change.
     */
    @Override
    public SchedEdge moveNode(SchedEdge edge, SchedNode newParent, int index)
            throws ServiceException {

        Object o = null;
        SchedEdge newEdge = null;

        deleteEdge(edge);

        List<SchedEdge> children = this.findChildren(edge.getParentNode());
        int i = 0;
        Iterator<SchedEdge> iterator = children.iterator();
        SchedEdge child;
        while (iterator.hasNext()) {
            child = iterator.next();
            child.setIndex(i);
            saveOrUpdateEdge(child);
            i++;
        }

        // Read after the edge was deleted; from here on only the in-memory edge object is used.
        SchedNode oldParent = edge.getParentNode();
        SchedNode schedNode = edge.getSchedNode();

        if (newParent instanceof Group) {
            o = this.groupService.addChild((Group)newParent, schedNode, index);
            // A move from one group to another keeps the old edge's contribution on the new edge.
            if (oldParent instanceof Group) {
                GroupEdge groupEdge = (GroupEdge) o;
                groupEdge.setContribution(((GroupEdge) edge).getContribution());
                saveOrUpdateEdge(groupEdge);
            }
        }
        else if (newParent instanceof FolderNode) {
            o = this.folderService.addChild((FolderNode)newParent, schedNode,
                    index);
        }
        else if (newParent instanceof Concatenation) {
            o = this.concatenationService.addChild((Concatenation)newParent, schedNode, index);
        }
        else if (newParent instanceof TimeLink) {
            o = this.timeLinkService
                    .addChild((TimeLink)newParent, schedNode, index);
            // A move from one time link to another keeps the relative earliest and latest offsets
            // from the previous OB. A move from any other container keeps the values the new edge
            // was created with.
            if (oldParent instanceof TimeLink) {
                TimeLinkEdge timeLinkEdge = (TimeLinkEdge) o;
                timeLinkEdge.setEarliestAfterPrevious(((TimeLinkEdge) edge)
                        .getEarliestAfterPrevious());
                timeLinkEdge.setLatestAfterPrevious(((TimeLinkEdge) edge)
                        .getLatestAfterPrevious());
                saveOrUpdateEdge(timeLinkEdge);
            }

        }
        else {
            LOG
                    .error("Trying to move to a non supported node:"
                            + newParent);
            throw new ServiceException(new Exception(
                    "Container not supported: " + schedNode.getClass()));
        }

        // When the new parent is a group, time link or concatenation, saving it also re-applies
        // its user priority to the moved node and its other children.
        saveOrUpdateNode(newParent);

        // When the node lands under a container of another sched rep, the whole moved subtree is
        // reassigned to that sched rep, and its OBs take the destination's IP version.
        Integer destSchedRepId = newParent.getSchedRepId();
        Integer movedSchedRepId = ((SchedEdge) o)
                .getSchedNode().getSchedRepId();
        boolean sameSchedRep = movedSchedRepId.equals(destSchedRepId);
        if (!sameSchedRep) {
            SchedNode movedSchedNode = ((SchedEdge) o)
                    .getSchedNode();
            SchedRep schedRepDest = runService
                    .findSchedRepById(destSchedRepId);
            BigDecimal destVersion = schedRepDest.getIpversion();
            assignNewSchedRep(movedSchedNode, destSchedRepId, destVersion
                    .floatValue());
        }

        return (SchedEdge) o;
    }

    @Override
    public void swapNodes(SchedEdge edge, SchedEdge edge2)
            throws ServiceException {
        // The second edge is first parked at -1, so the two edges are never saved with the same
        // index. Edges at 2 and 5 pass through the pairs 2/-1, then 5/-1, then 5/2.
        int firstIndex = edge.getIndex();
        int secondIndex = edge2.getIndex();
        edge2.setIndex(-1);
        saveOrUpdateEdge(edge2);
        edge.setIndex(secondIndex);
        saveOrUpdateEdge(edge);
        edge2.setIndex(firstIndex);
        saveOrUpdateEdge(edge2);
    }

    public void removeFromParent(SchedEdge schedEdge) throws ServiceException {
        // Association ids are removed first, because deleteAssociationId walks the subtree through
        // findChildren and needs the children still linked. Then the edge and the subtree are
        // deleted, and the remaining children are renumbered from 0. Only edges whose index
        // changed, or was null, are saved; 0, 1, 3 becomes 0, 1, 2 with a single save.
        SchedNode parent = schedEdge.getParentNode();
        SchedNode node = schedEdge.getSchedNode();
        deleteAssociationId(node);

        deleteEdge(schedEdge);
        deleteNode(node);
        List<SchedEdge> children = findChildren(parent);
        int i = 0;
        Iterator<SchedEdge> iterator = children.iterator();
        SchedEdge child;
        while (iterator.hasNext()) {
            child = iterator.next();
            Integer currentIndex = child.getIndex();
            if (currentIndex == null || currentIndex != i) {
                child.setIndex(i);
                saveOrUpdateEdge(child);
            }
            i++;
        }
    }

    /**
     * Recursively deletes, for this node and every descendant, the association found by local node
     * id. For OB nodes it also deletes the association found by local OB id. Nothing happens when
     * no association DAO is set.
     */
    public void deleteAssociationId(SchedNode node) throws ServiceException {
        try {
            if (this.assocIdDAO != null) {
                AssociationId id = this.assocIdDAO
                        .findByLocalSchedNodeId(node.getNodeId());
                if (id != null) {
                    this.assocIdDAO.delete(id);
                }
                if (node instanceof ObsBlockNode) {
                    ObsBlockNode obsBlockNode = (ObsBlockNode) node;
                    id = this.assocIdDAO.findByLocalObsBlockId(obsBlockNode
                            .getObId());
                    if (id != null) {
                        this.assocIdDAO.delete(id);
                    }
                }
                List<SchedEdge> children = findChildren(node);
                Iterator<SchedEdge> iterator = children.iterator();
                SchedEdge edge;
                SchedNode child;
                while (iterator.hasNext()) {
                    edge = iterator.next();
                    child = edge.getSchedNode();
                    deleteAssociationId(child);
                }
            }
        }
        catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void removeAssociatedId(SchedNode node) throws ServiceException {
        deleteAssociationId(node);

    }

    @Override
    public AssociationId findAssociationIdByLocalObId(Integer localObId)
            throws ServiceException {
        try {
            // Returns null both when no association DAO is set and when no association matches, so
            // callers cannot tell the two cases apart.
            if (this.assocIdDAO == null) {
                return null;
            }
            else {
                return this.assocIdDAO.findByLocalObsBlockId(localObId);
            }
        }
        catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public AssociationId findAssociationIdByRemoteObId(Integer remoteObId)
            throws ServiceException {
        try {
            if (this.assocIdDAO == null) {
                return null;
            }
            else {
                return this.assocIdDAO.findByRemoteObsBlockId(remoteObId);
            }
        }
        catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public SchedNode cloneAndSave(SchedNode node) throws ServiceException {
        try {
            // The clone is saved as a NEW node with a fresh id. No edges are copied, so the clone
            // starts with no parent and no children.
            SchedNode newNode = (SchedNode) node.clone();
            // clear the id, so the clone is stored as a new node
            newNode.setNodeId(null);
            newNode.setStatus(SchedNode.SchedNodeStatus.NEW);
            this.saveOrUpdateNode(newNode);
            return newNode;
        }
        catch (CloneNotSupportedException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public SchedNode recursiveCloneAndSave(SchedNode node)
            throws ServiceException {
        // Deep copy of a container. The container is cloned and saved first so its new id exists.
        // Each child edge is then cloned and re-pointed at the new container and at a copy of its
        // child. OB children get a copy of both the OB and the node through
        // cloneAndSave(ObsBlockNode, ObsBlock); container children recurse. OB nodes are refused
        // at the top level.
        try {
            if (node instanceof ObsBlockNode) {
                throw new ServiceException(
                        "This shouldn't be called with ObsBlockNode");
            }
            SchedNode newNode = (SchedNode) node.clone();
            // clear the id, so the clone is stored as a new node
            newNode.setNodeId(null);
            newNode.setStatus(SchedNode.SchedNodeStatus.NEW);
            this.saveOrUpdateNode(newNode);

            List<SchedEdge> children = findChildren(node);
            SchedEdge edge;
            Iterator<SchedEdge> iterator = children.iterator();
            while (iterator.hasNext()) {
                edge = iterator.next();
                // The new edge starts as a clone of the old one, so it keeps the old edge's type.
                // It is then re-pointed at the two copies before being saved.
                SchedEdge newEdge = (SchedEdge) edge.clone();
                SchedNode childNode = edge.getSchedNode();
                SchedNode newChildNode = null;
                if (childNode instanceof ObsBlockNode) {
                    ObsBlockNode obNode = (ObsBlockNode) childNode;
                    ObsBlock ob = this.obsBlockService.findById(obNode
                            .getObId());
                    newChildNode = cloneAndSave(obNode, ob);
                }
                else {
                    newChildNode = recursiveCloneAndSave(childNode);
                }
                newEdge.setParentNode(newNode);
                newEdge.setSchedNode(newChildNode);
                // clear the id, so the clone is stored as a new edge
                newEdge.setEdgeId(null);
                this.saveOrUpdateEdge(newEdge);
            }
            return newNode;
        }
        catch (CloneNotSupportedException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public SchedNode cloneAndSave(ObsBlockNode node, ObsBlock ob)
            throws ServiceException {
        // The OB is copied first, because the new node must reference the new OB's id.
        ObsBlock newOb = this.obsBlockService.cloneAndSave(ob);
        return this.obsBlockService.cloneAndSave(node, newOb.getObId());
    }

    @Override
    public SchedNode cloneAndSave(Integer nodeId,Integer obId, ObsBlockNode node, ObsBlock ob)
            throws ServiceException {
        // Same two-step copy as above, but the new OB and the new node use the given ids instead
        // of generated ones.
        ObsBlock newOb = this.obsBlockService.cloneAndSave(obId, ob);
        return this.obsBlockService.cloneAndSave(nodeId,node, newOb.getObId());
    }

    @Override
    public ObsBlock saveObWithNewId(Integer obId, ObsBlock oldOb) throws ServiceException {
        return this.obsBlockService.saveWithNewId(obId, oldOb);
    }
    
    
    @Override
    public SchedEdge findEdge(SchedNode parent, SchedNode child)
            throws ServiceException {
        // Scans the parent's children linearly, comparing node ids. Returns null when the child is
        // not directly under this parent.
        List<SchedEdge> children = findChildren(parent);
        Iterator<SchedEdge> iterator = children.iterator();
        SchedEdge edge;
        while (iterator.hasNext()) {
            edge = iterator.next();
            if (edge.getSchedNode().getNodeId().equals(child.getNodeId())) {
                return edge;
            }
        }
        return null;
    }

    @Override
    public SchedEdge findEdge(Integer nodeId) throws ServiceException {
        try {
            return this.schedNodeDAO.findSchedEdge(nodeId);
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    
    @Override
    public SchedEdge findEdgebyObId(Integer obid) throws ServiceException {
        try {
            return this.schedNodeDAO.findSchedEdgebyObId(obid);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }    


    /**
     * Return the name of the node; for an OB node the SummaryObsBlock name.
     */
    public String getSchedNodeName(SchedNode node) throws ServiceException {
        // OB nodes carry no name, so the name comes from the OB summary, loaded without
        // verification; it is null when no summary exists. Unsupported node types are rejected
        // with ServiceException.
        if (node instanceof ObsBlockNode) {
            ObsBlockNode obsBlockNode = (ObsBlockNode) node;
            Integer obId = obsBlockNode.getObId();
            SummaryObsBlock summary = this.obsBlockService
                    .findSummaryObsBlock(obId, false);
            if (summary != null) {
                return summary.getName();
            } else {
                return null;
            }
        } else if (node instanceof FolderNode) {
            FolderNode folder = (FolderNode) node;
            return folder.getName();
        } else if (node instanceof Group) {
            Group group = (Group) node;
            return group.getName();
        } else if (node instanceof Concatenation) {
            Concatenation conc = (Concatenation) node;
            return conc.getName();
        } else if (node instanceof TimeLink) {
            TimeLink timeLink = (TimeLink) node;
            return timeLink.getName();
        } else {
            throw new ServiceException("node type not supported: "
                    + node.getClass());
        }
    }

    
    // setters and getters
 
    public void setMaskService(MaskService maskService) {
        this.maskService = maskService;
    }

    private FolderService getFolderService() {
        return folderService;
    }

    public void setFolderService(FolderService folderService) {
        this.folderService = folderService;
    }

    private GroupService getGroupService() {
        return groupService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }

    public ObsBlockService getObsBlockService() {
        return obsBlockService;
    }

    public void setObsBlockService(ObsBlockService obsBlockService) {
        this.obsBlockService = obsBlockService;
    }

    private ConcatenationService getConcatenationService() {
        return concatenationService;
    }

    public void setConcatenationService(
            ConcatenationService concatenationService) {
        this.concatenationService = concatenationService;
    }

    private TimeLinkService getTimeLinkService() {
        return timeLinkService;
    }

    public void setTimeLinkService(TimeLinkService timeLinkService) {
        this.timeLinkService = timeLinkService;
    }

    @Override
    public SchedNode findParent(Integer obId) throws ServiceException {
        return this.obsBlockService.findParent(obId);
    }

    @Override
    public ObsBlock findObsBlock(Integer obId) throws ServiceException {
        return this.obsBlockService.findById(obId);
    }
    
    @Override
    public void rollbackTimeLink(ObsBlock ob, TimeLink parentNode)
    throws ServiceException {

        TimeLinkEdge edge;
        ObsBlockNode obNode;
        // Marks the OB MUST_REPEAT and rewrites its own edge, then walks every later edge of the
        // time link. Each later OB that is not ACCEPTED is set to MUST_REPEAT, and any absolute
        // window with both bounds non-zero is cleared to 0. With four edges and the OB at position
        // 1, edges 2 and 3 are processed. Every child is cast to ObsBlockNode, so the time link is
        // expected to hold only OB nodes.
        List<TimeLinkEdge> edges = findTimeLinkChildren(parentNode.getNodeId());
        // set defaults for max edge error case
        int resetId = edges.size();
        
        // find the edge of the given ob
        for ( int i = 0 ; i < edges.size(); i++){
            edge = edges.get(i);
            obNode = (ObsBlockNode) edge.getSchedNode();
            if (ob.getObId().equals(obNode.getObId())) {
                LOG.info("Ob id starting rollback of timelink: "
                        + ob.getObId());
                if ((edge.getAbsLatest()) == 0) {
                    resetId = i;
                    LOG.debug("set status to must repeat to ob number " + i);
                    ob.setStatus(OBStatus.Status.MUST_REPEAT);
                    this.obsBlockService.updateOBStatus(ob);
                    updateTimeLinkEdge(edge,true);
                    break;
                }
                else {
                    resetId = i;
                    LOG.debug("set status to must repeat to ob number " + i);
                    ob.setStatus(OBStatus.Status.MUST_REPEAT);
                    this.obsBlockService.updateOBStatus(ob);
                    updateTimeLinkEdge(edge,true);
                    break;
                }
            }
        }
        
        // process edges remaining
        ObsBlock currOb;
        // If the OB is not found, resetId stays at edges.size(), so this loop does not run and no
        // later OB changes.
        for( int j = resetId+1; j < edges.size(); j++){
            LOG.debug("set status to must repeat to next obs of timelink "+j);
            edge = edges.get(j);
            obNode = (ObsBlockNode) edge.getSchedNode();
            // Later OBs are reloaded through the status-change lookup, so the ACCEPTED test sees
            // their stored status.
            currOb = findObsBlockForStatusChange(obNode.getObId());
            if (!currOb.getStatus().equals(OBStatus.Status.ACCEPTED)) {
                currOb.setStatus(OBStatus.Status.MUST_REPEAT);
                this.obsBlockService.updateOBStatus(currOb);
            }
            // A window with only one non-zero bound is left as it is.
            if (edge.getAbsEarliest() != 0
                    && edge.getAbsLatest() != 0) {
                edge.setAbsEarliest((long) (0));
                edge.setAbsLatest((long) (0));
                updateTimeLinkEdge(edge,false);
            }
        }

    }    
    
    @Override
    public List<ConcatenationEdge> findConcatenationChildren(
            Concatenation concatenation) throws ServiceException {
        return this.concatenationService.findChildren(concatenation);
    }

    @Override
    public Long countSchedNodes() throws ServiceException {
        try {
            return this.schedNodeDAO.countSchedNodes();
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    /**
     * Aborts every OB of the concatenation that holds obId, the given OB included, saving each
     * one. It returns their ids in edge order; a concatenation of three OBs gives an array of
     * three. The long id is narrowed with intValue. Any other parent, or no parent, gives an empty
     * array.
     */
    public long [] abortConcatenation(long obId) throws ServiceException {
        SchedNode parent = this.findParent(Long.valueOf(obId).intValue());
        
        long [] obAborted = new long [0];
        if(parent !=  null && parent instanceof Concatenation){
            List<ConcatenationEdge> edges = this.concatenationService.findChildren((Concatenation )parent); 
            obAborted = new long[edges.size()];
            for(int j = 0; j < edges.size(); j++){
                ConcatenationEdge edge = edges.get(j);
                ObsBlockNode obNode = (ObsBlockNode) edge.getSchedNode();
                ObsBlock currOb = findObsBlock(obNode.getObId());
                currOb.setStatus(OBStatus.Status.ABORTED);
                saveOrUpdate(currOb);
                obAborted[j] = obNode.getObId();
            }
            return obAborted;
        }
        return obAborted;
    }

    @Override
    public Long countRunSchedNodes(Integer schedRepId) throws ServiceException {
        try {
            return this.schedNodeDAO.countRunSchedNodes(schedRepId);
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public Long countRunSchedNodesPerRunId(Integer runId)throws ServiceException {
        try {
            return this.schedNodeDAO.countRunSchedNodesPerRunId(runId);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    public void setSchedNodeDAO(SchedNodeDAO schedNodeDAO) {
        this.schedNodeDAO = schedNodeDAO;
    }

    @Override
    public void saveOrUpdate(ObsBlock[] obsBlockList) throws ServiceException {
        for (int i = 0; i < obsBlockList.length; i++) {
            ObsBlock obsBlock = obsBlockList[i];
            this.obsBlockService.saveOrUpdate(obsBlock);
        }
    }

    @Override
    public List<ObsBlock> findObsBlocks(Integer[] obIds)
            throws ServiceException {
        // Performs one lookup per id and returns the results in the same order as obIds.
        List<ObsBlock> obsBlockList = new ArrayList<ObsBlock>();
        for (int i = 0; i < obIds.length; i++) {
            ObsBlock obsBlock = this.obsBlockService.findById(obIds[i]);
            obsBlockList.add(obsBlock);
        }
        return obsBlockList;
    }

    /**
     * Finds the edge after the OB's edge and anchors that edge's absolute window on the OB's
     * started time. Started time 1000 with offsets 3600 and 7200 gives a window of 4600 to 8200.
     * Only that edge changes, and it is not saved here. Returns null when the OB is last or
     * absent.
     */
    private TimeLinkEdge updateNextTimeLinkEdge(ObsBlock ob,
            List<TimeLinkEdge> edges) {

        Iterator<TimeLinkEdge> iterator = edges.iterator();
        boolean found = false;
        long startedTime = ob.getStartedTime();
        TimeLinkEdge returnEdge = null;
        while (iterator.hasNext()) {
            TimeLinkEdge edge = iterator.next();
            if (!found) {
                ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                if (node.getObId().equals(ob.getObId())) {
                    found = true;
                }
            }
            else {
                long earliest = edge.getEarliestAfterPrevious();
                long latest = edge.getLatestAfterPrevious();
                earliest = startedTime + earliest;
                latest = startedTime + latest;
                edge.setAbsEarliest(earliest);
                edge.setAbsLatest(latest);
                returnEdge = edge;
                break;
            }
        }
        return returnEdge;
    }

    @Override
    public List<Integer> updateSchedContainerLightData(ObsBlock obsBlock,
                             OBStatus.Status oldStatus, Boolean validate, Character sitecode, 
                             Integer accountId, String appname)
            throws ServiceException {
        // Routes a single OB status change by the OB's parent container and returns the ids of the
        // OBs whose status was written. An OB with no container, or one under a folder, is simply
        // saved and its own id returned.
        List<Integer> obidList = new ArrayList<Integer>();
        SchedNode parentNode = findParent(obsBlock.getObId());
        if (parentNode != null && parentNode instanceof TimeLink) {
            obidList = updateTimeLinkLightData(obsBlock, oldStatus,(TimeLink) parentNode);
        } else if (parentNode != null && parentNode instanceof Group) {
            obidList = updateGroupLightData(obsBlock, oldStatus, (Group)parentNode);
        } else if (parentNode != null && parentNode instanceof Concatenation) {
            obidList = updateConcatenationLightData(obsBlock, oldStatus, validate, sitecode, 
                                        accountId, appname, (Concatenation)parentNode);
        } else {
            updateOBSimple(obsBlock);
            obidList.add(obsBlock.getObId());
        }
        return obidList;
    }

    private List<Integer> updateGroupLightData(ObsBlock obsBlock, OBStatus.Status oldStatus,
            Group parentNode) throws ServiceException {
        // The OB is saved before the score is touched. updateGroupScore and rollBackGroup reload
        // the children when they recount, so they already see the new status. Entering COMPLETED
        // from EXECUTED, MUST_REPEAT or ABORTED recounts the score. Leaving COMPLETED for
        // MUST_REPEAT subtracts this OB's contribution.
        List<Integer> obidList = new ArrayList<Integer>();
        updateOBSimple(obsBlock);
        obidList.add(obsBlock.getObId());
        if (obsBlock.getStatus().equals(OBStatus.Status.COMPLETED)
                && (OBStatus.Status.EXECUTED.equals(oldStatus) || OBStatus.Status.MUST_REPEAT
                        .equals(oldStatus))) {
            updateGroupScore(obsBlock, parentNode);
        } else if (obsBlock.getStatus().equals(OBStatus.Status.MUST_REPEAT)
                && OBStatus.Status.COMPLETED.equals(oldStatus)) {
            // rollback group score, comes from Completed
            rollBackGroup(obsBlock, parentNode);
        }else if (obsBlock.getStatus().equals(OBStatus.Status.COMPLETED)
                && OBStatus.Status.ABORTED.equals(oldStatus)) {
            updateGroupScore(obsBlock, parentNode);
        }
        return obidList;
    }

    private List<Integer> updateConcatenationLightData(ObsBlock obsBlock, OBStatus.Status oldStatus, Boolean validate, Character sitecode,
            Integer accountId, String appname,Concatenation parentNode) throws ServiceException {
        // Loads every member of the concatenation in edge order, checks them, then spreads the new
        // status. A failed check throws ServiceException carrying the report, before anything is
        // written.
        List<Integer> obidList = new ArrayList<Integer>();
        StringBuffer report = new StringBuffer();

        List<ConcatenationEdge> edges = concatenationService.findChildren(parentNode);
        ObsBlock[] concatenationList = new ObsBlock[edges.size()];
        for (int i = 0; i < concatenationList.length; i++) {
            ConcatenationEdge edge = edges.get(i);
            ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
            concatenationList[i] = findObsBlockLight(node.getObId());
        }
        // The status-consistency check runs only when validate is true. The check that no member
        // is still running before a MUST_REPEAT always runs.
        if (validate && !validateConcatenation(obsBlock, concatenationList, report)) throw new ServiceException(report.toString());
        if (!validateExecutionSeqConcatenation(obsBlock, concatenationList, report)) throw new ServiceException(report.toString());
        
        // Entering COMPLETED from ABORTED or MUST_REPEAT completes every member with this OB's
        // grade. Each member is reloaded first, so this OB is saved through its reloaded copy, not
        // through the object passed in.
        if (obsBlock.getStatus().equals(OBStatus.Status.COMPLETED)
                && oldStatus.equals(OBStatus.Status.ABORTED)) {
            Iterator<ConcatenationEdge> iterator = edges.iterator();
            while (iterator.hasNext()) {
                ConcatenationEdge edge = iterator.next();
                ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                ObsBlock block = findObsBlockLight(node.getObId());
                block.setStatus(OBStatus.Status.COMPLETED);
                block.setObsGrade(obsBlock.getObsGrade());
                updateOBSimple(block);
                obidList.add(block.getObId());
            }
        } else if (obsBlock.getStatus().equals(OBStatus.Status.COMPLETED)
                && oldStatus.equals(OBStatus.Status.MUST_REPEAT)) {
            Iterator<ConcatenationEdge> iterator = edges.iterator();
            while (iterator.hasNext()) {
                ConcatenationEdge edge = iterator.next();
                ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                ObsBlock block = findObsBlockLight(node.getObId());
                block.setStatus(OBStatus.Status.COMPLETED);
                block.setObsGrade(obsBlock.getObsGrade());
                updateOBSimple(block);
                obidList.add(block.getObId());
            }
        } else if(obsBlock.getStatus().equals(OBStatus.Status.MUST_REPEAT)){
            // MUST_REPEAT changes only this OB and leaves its siblings as they are.
            obsBlock.setStatus(OBStatus.Status.MUST_REPEAT);
            updateOBSimple(obsBlock);
            obidList.add(obsBlock.getObId());
        }else if (!obsBlock.getStatus().equals(OBStatus.Status.CANCELLED)
                 && !obsBlock.getStatus().equals(OBStatus.Status.TERMINATED)) {
            // REJECTED, ACCEPTED and REVISIONED are copied, with the grade, to every member.
            // FAILED runs the failure task for each member with one shared event time. CANCELLED,
            // TERMINATED and any other status change only this OB.
            if (obsBlock.getStatus().equals(OBStatus.Status.REJECTED)) {
                Iterator<ConcatenationEdge> iterator = edges.iterator();
                while (iterator.hasNext()) {
                    ConcatenationEdge edge = iterator.next();
                    ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                    ObsBlock block = findObsBlockLight(node.getObId());
                    block.setStatus(OBStatus.Status.REJECTED);
                    block.setObsGrade(obsBlock.getObsGrade());
                    updateOBSimple(block);
                    obidList.add(block.getObId());
                }
            } else if (obsBlock.getStatus().equals(OBStatus.Status.ACCEPTED)) {
                Iterator<ConcatenationEdge> iterator = edges.iterator();
                while (iterator.hasNext()) {
                    ConcatenationEdge edge = iterator.next();
                    ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                    ObsBlock block = findObsBlockLight(node.getObId());
                    block.setStatus(OBStatus.Status.ACCEPTED);
                    block.setObsGrade(obsBlock.getObsGrade());
                    updateOBSimple(block);
                    obidList.add(block.getObId());
                }
            } else if (obsBlock.getStatus().equals(OBStatus.Status.FAILED)) {
                // One timestamp is used for all failure events of this concatenation. Each
                // member's started time is still read separately inside failureTask.
                Date time = CalendarWrapper.getCalendarTime();
                Iterator<ConcatenationEdge> iterator = edges.iterator();
                while (iterator.hasNext()) {
                    ConcatenationEdge edge = iterator.next();
                    ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                    ObsBlock block = findObsBlockLight(node.getObId());
                    failureTask(block, sitecode, accountId, appname, time);
                    obidList.add(block.getObId());
                }
            }else if (obsBlock.getStatus().equals(OBStatus.Status.REVISIONED)) {
                Iterator<ConcatenationEdge> iterator = edges.iterator();
                while (iterator.hasNext()) {
                    ConcatenationEdge edge = iterator.next();
                    ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                    ObsBlock block = findObsBlockLight(node.getObId());
                    block.setStatus(OBStatus.Status.REVISIONED);
                    block.setObsGrade(obsBlock.getObsGrade());
                    updateOBSimple(block);
                    obidList.add(block.getObId());
                }
            } else {
                updateOBSimple(obsBlock);
                obidList.add(obsBlock.getObId());
            }
        } else {
            updateOBSimple(obsBlock);
            obidList.add(obsBlock.getObId());
        }
        return obidList;
        
    }

    private List<Integer> updateTimeLinkLightData(
            ObsBlock obsBlock, OBStatus.Status oldStatus, TimeLink parentNode)
            throws ServiceException {
        // Dispatches on the OB's previous status. From DEFINED, the OB's window may be recomputed
        // from its predecessor. From EXECUTED, completion re-anchors the next OB and MUST_REPEAT
        // rolls the link back. Leaving an observable status for CANCELLED or TERMINATED is allowed
        // only for the first observable OB of the link.
        ArrayList<Integer> obidList = new ArrayList<Integer>();
        if (OBStatus.Status.DEFINED.equals(oldStatus)) {
            TimeLinkEdge previousEdge = null;
            List<TimeLinkEdge> edges = findTimeLinkChildren(parentNode.getNodeId());
            for (int i = 0; i < edges.size(); i++) {
                TimeLinkEdge timeLinkEdge = edges.get(i);
                ObsBlockNode node = (ObsBlockNode) timeLinkEdge.getSchedNode();
                // The i > 0 test leaves previousEdge null for the first OB, so that OB is only
                // saved.
                if (node.getObId().equals(obsBlock.getObId()) && i  > 0) {
                    previousEdge = edges.get(i - 1);
                }
            }
            if (previousEdge != null) {
                ObsBlockNode previousNode = (ObsBlockNode) previousEdge
                        .getSchedNode();
                ObsBlock previousOB = findObsBlockLight(previousNode
                        .getObId());
                // While the predecessor is still in a non-final status, this OB is saved with its
                // window untouched. Once the predecessor is CANCELLED, TERMINATED, COMPLETED or
                // FAILED, the predecessor's outcome sets this OB's window through
                // updateTimeLinkFromObStatus.
                if (!previousOB.getStatus().equals(
                        OBStatus.Status.CANCELLED)
                        && !previousOB.getStatus().equals(
                                OBStatus.Status.TERMINATED)
                        && !previousOB.getStatus().equals(
                                OBStatus.Status.COMPLETED)
                        && !previousOB.getStatus().equals(
                                OBStatus.Status.FAILED)) {
                    updateOBSimple(obsBlock);
                    obidList.add(obsBlock.getObId());
                } else {
                    updateTimeLinkFromObStatus(previousOB, edges, parentNode);
                    updateOBSimple(obsBlock);
                    obidList.add(obsBlock.getObId());
                }
            } else {
                updateOBSimple(obsBlock);
                obidList.add(obsBlock.getObId());
            }
        } else if (OBStatus.Status.EXECUTED.equals(oldStatus)) {
            if (obsBlock.getStatus().equals(OBStatus.Status.COMPLETED)) {
                // The next OB's window is anchored on this OB's started time before this OB's
                // status is saved.
                updateTimeLink(obsBlock, parentNode);
                updateOBSimple(obsBlock);
                obidList.add(obsBlock.getObId());
            } else { // MUST REPEAT
                updateOBSimple(obsBlock);
                obidList.add(obsBlock.getObId());
                // The OB is saved first and then rolled back. rollbackTimeLink sets MUST_REPEAT
                // again and rewrites this edge and every later one.
                if (obsBlock.getStatus().equals(OBStatus.Status.MUST_REPEAT)){
                    rollbackTimeLink(obsBlock, parentNode);
                }
            }
        }
        else {  
            if(OBStatus.Status.isObservableStatus(oldStatus) && (obsBlock.getStatus().equals(OBStatus.Status.CANCELLED)
                    || obsBlock.getStatus().equals(OBStatus.Status.TERMINATED))){
                // find time link edge list, find first OB in observable status
                List<TimeLinkEdge> edges = findTimeLinkChildren(parentNode.getNodeId());
                // Edges are scanned in order, and the first OB in an observable status must be
                // this one, otherwise ServiceException is thrown. When it is, the stored copy
                // takes the new status and grade, the next OB's window is anchored from it, and
                // the copy is saved. If no edge matches, nothing is saved and the list stays
                // empty.
                for (TimeLinkEdge timeLinkEdge : edges) {
                    ObsBlockNode obNode = (ObsBlockNode) timeLinkEdge.getSchedNode();
                    ObsBlock currOb = findObsBlock(obNode.getObId());
                    if(OBStatus.Status.isObservableStatus(currOb.getStatus())){
                        if(currOb.getObId().equals(obsBlock.getObId())){
                            currOb.setStatus(obsBlock.getStatus());
                            currOb.setObsGrade(obsBlock.getObsGrade());
                            updateTimeLinkFromObStatus(currOb, edges, parentNode);
                            updateOBSimple(currOb);
                            obidList.add(currOb.getObId());
                            break;                        
                        }else{
                            throw new ServiceException("The Time Link OB is not the first one in observable (+,A,M) status");
                        }
                    }
                }
            }
            else if (OBStatus.Status.COMPLETED.equals(oldStatus)) {
                // rollback timeline update
                updateOBSimple(obsBlock);
                obidList.add(obsBlock.getObId());
                // Leaving COMPLETED rolls back the time link only when the new status is
                // MUST_REPEAT.
                if (obsBlock.getStatus().equals(OBStatus.Status.MUST_REPEAT))
                    rollbackTimeLink(obsBlock, parentNode);
            }else if ((OBStatus.Status.MUST_REPEAT.equals(oldStatus) 
                    || OBStatus.Status.ABORTED.equals(oldStatus))
                    && obsBlock.getStatus().equals(OBStatus.Status.COMPLETED)) {
                // needs to update timelink
                updateTimeLink(obsBlock, parentNode);
                updateOBSimple(obsBlock);
                obidList.add(obsBlock.getObId());
            } else {
                updateOBSimple(obsBlock);
                obidList.add(obsBlock.getObId());
            }
        }
        return obidList;
    }

    @Override
    public List<Integer> updateSchedContainerLightListData(List<ObsBlock> obsBlockList, 
            OBStatus.Status oldStatus, Boolean validate, Character sitecode, 
            Integer accountId, String appname)
            throws ServiceException {
        // Batch form. All OBs are assumed to move to the status of the first one, so an empty list
        // makes get(0) throw. The OB service groups the OBs by parent container, and each
        // container is handled according to its type. OBs in no container are saved directly. Only
        // ids handled through a container are returned.
        List<Integer> schedContainerLightData = new ArrayList<Integer>();
        List<Integer> obLooseIds = new ArrayList<Integer>();
        Integer[] obIdArray = new Integer [obsBlockList.size() ];
        OBStatus.Status newStatus = obsBlockList.get(0).getStatus();
        Map<Integer, ObsBlock> selectedObIdToOB = new HashMap<Integer, ObsBlock>();
        int i = 0;
        for (ObsBlock ob : obsBlockList) {
            obIdArray[i++] = ob.getObId();
            selectedObIdToOB.put(ob.getObId(), ob);
            obLooseIds.add(ob.getObId());
        }

        // Maps each parent container to the ids of the selected OBs it holds.
        Map<SchedNode, Set<Integer>> containerOBsIncluded = obsBlockService.containerOBsIncluded(obIdArray);
        Set<SchedNode> parentNodeSet = containerOBsIncluded.keySet();
        for (SchedNode parentNode : parentNodeSet) {
            Set<Integer> obIdContainerList = containerOBsIncluded.get(parentNode);
            for (Integer obIdContainer : obIdContainerList) {
                // obLooseIds holds Integer objects, so remove(Object) removes by value, not by
                // position. What remains after all containers are processed are the OBs that sit
                // in no container.
                obLooseIds.remove(obIdContainer);
            }
            if (parentNode != null && parentNode instanceof Concatenation) {
                // When isK_TStatus holds for the new status, each selected OB is saved on its own
                // and the concatenation's other members are not changed.
                if(OBStatus.Status.isK_TStatus(newStatus)){
                    // the status that concatenation forwards to the ob container is not
                    // the parent one but the event one
                    for (Integer obIdContainer : obIdContainerList) {
                        ObsBlock selectedOB = selectedObIdToOB.get(obIdContainer);
                        if(selectedOB != null){
                            updateOBSimple(selectedOB);
                            schedContainerLightData.add(obIdContainer);
                        }
                    }
                }else{
                    Concatenation parentNodeConc = (Concatenation) parentNode;
                    List<Integer> affectedObs = new ArrayList<Integer>();
                    // The first call usually spreads the status to every member and returns all
                    // their ids, so later selected OBs of the same concatenation are skipped. For
                    // MUST_REPEAT the call returns only its own id, so each selected OB gets its
                    // own call. Either way, all ids of the container are reported.
                    for (Integer obId : obIdContainerList) {
                        if (!affectedObs.contains(obId)) {
                            ObsBlock obsBlock = selectedObIdToOB.get(obId);
                            if(obsBlock != null){
                                affectedObs = updateConcatenationLightData(obsBlock,
                                        oldStatus, validate, sitecode, accountId,
                                        appname, parentNodeConc);
                            }
                        }
                    }
                    schedContainerLightData.addAll(obIdContainerList);
                }
            } else if (parentNode != null && parentNode instanceof TimeLink) {
                // Each selected time-link OB goes through the single-OB logic, in the iteration
                // order of the container's id set.
                for (Integer obId : obIdContainerList) {
                    ObsBlock obsBlock = selectedObIdToOB.get(obId);
                    if(obsBlock != null){
                        updateTimeLinkLightData(obsBlock, oldStatus, (TimeLink) parentNode);
                        schedContainerLightData.add(obsBlock.getObId());
                    }
                }
            } else { // Group
                // Any container that is neither a concatenation nor a time link is cast to Group.
                for (  Integer obId : obIdContainerList){
                    ObsBlock obsBlock = selectedObIdToOB.get(obId);
                    updateGroupLightData(obsBlock, oldStatus, (Group)parentNode);
                    schedContainerLightData.add(obId);
                }
            }
        }
        // Loose OBs are saved, but their ids are not added to the returned list.
        for (Integer obId : obLooseIds) {
            ObsBlock obsBlock = selectedObIdToOB.get(obId);
            updateOBSimple(obsBlock);
        }
        return schedContainerLightData;
    }

    @Override
    public ObsBlock findObsBlockLight(Integer obId) throws ServiceException {
        return obsBlockService.findObsBlockLight(obId);
    }

    @Override
    public ObsBlock findObsBlockWithoutFCData(Integer obId)
            throws ServiceException {
        return obsBlockService.findObsBlockWithoutFCData(obId);
    }

    @Override
    public List<ObsBlock> findObsBlockWithoutFCData(Integer[] obIds)
            throws ServiceException {
        return obsBlockService.findObsBlockWithoutFCData(obIds);
    }

    public ObsBlockNode findObsBlockNodeByObId(Integer obId)
            throws ServiceException {
        return obsBlockService.findObNodeByObId(obId);
    }

    @Override
    public void updateOBSimple(ObsBlock obsBlock) throws ServiceException {
        // Persists through the OB service's status update. The container propagation methods above
        // write statuses through this method.
        obsBlockService.updateOBStatus(obsBlock);
    }
    
    private void failureTask(ObsBlock block, Character sitecode, Integer accountId, String appname, Date time) throws ServiceException {
        // The started time is set to now in seconds (milliseconds divided by 1000), while the
        // event uses the time passed in. A batch of failures therefore shares one event time.
        block.setStatus(OBStatus.Status.FAILED);
        block.setStartedTime(CalendarWrapper.getCalendarTimeInMilliseconds()/ 1000);
        updateOBSimple(block);
        generateFailureEvent(block.getObId(), sitecode, accountId, appname, time);
    }

    private TimeLinkEdge updateTimeLinkFromObStatus(ObsBlock obsBlock,
            List<TimeLinkEdge> edges, SchedNode parentNode)
            throws ServiceException {
        // Anchors the next OB's window on a start time chosen by this OB's final status. COMPLETED
        // uses the real started time. FAILED uses the latest end of the OB's own time intervals
        // for the first OB, and the midpoint of its absolute window otherwise. TERMINATED and
        // CANCELLED do the same, except that an open edge uses its absolute earliest and a first
        // OB without intervals is skipped. Any other status only announces a warning through
        // ErrorMessages.
        TimeLinkEdge nextEdge = getNextEdgeTimeLink(obsBlock, edges);

        if (obsBlock.getStatus().equals(OBStatus.Status.COMPLETED)) {
            Long startedTime = obsBlock.getStartedTime();
            assignAbsoluteTimeIntervalToNextOB(startedTime, nextEdge);
        } else if (obsBlock.getStatus().equals(
                OBStatus.Status.FAILED)) {
            long startedTime;
            if (isFirstTimeLink(obsBlock, edges)) {
                startedTime = getStartedTimeFromIntervalConstraint(obsBlock
                        .getTimeIntervals());
            } else {
                TimeLinkEdge edge = getEdge(obsBlock, edges);
                long earliest = edge.getAbsEarliest();
                long latest = edge.getAbsLatest();
                // The midpoint uses integer division: a window of 1000 to 3001 gives 2000.
                startedTime = earliest + ((latest - earliest) / 2);
            }
            assignAbsoluteTimeIntervalToNextOB(startedTime, nextEdge);
        } else if (obsBlock.getStatus().equals(
                OBStatus.Status.TERMINATED)
                || obsBlock.getStatus().equals(
                        OBStatus.Status.CANCELLED)) {
            if (isFirstTimeLink(obsBlock, edges)) {
                long startedTime = getStartedTimeFromIntervalConstraint(obsBlock
                        .getTimeIntervals());
                if (startedTime != 0)
                    assignAbsoluteTimeIntervalToNextOB(startedTime, nextEdge);
            } else {
                long startedTime = 0;
                TimeLinkEdge edge = getEdge(obsBlock, edges);
                if (edge.isOpen()) {
                    long earliest = edge.getAbsEarliest();
                    startedTime = earliest;
                } else {
                    long earliest = edge.getAbsEarliest();
                    long latest = edge.getAbsLatest();                    
                    startedTime = earliest + ((latest - earliest) / 2);
                }
                assignAbsoluteTimeIntervalToNextOB(startedTime, nextEdge);
            }
        } else {
            ErrorMessages.announceWarn("Should never happen!!!."
                    + "\n Status:" + obsBlock.getStatus() + "\n"
                    + " The time link has some consistency error." + "\n"
                    + " OB id :" + obsBlock.getObId());
        }

        return nextEdge;
    }

    /**
     * The latest end of the OB time intervals, 0 if there are none.
     * @param timeIntervals
     * @return
     */
    private long getStartedTimeFromIntervalConstraint(List<TimeInterval> timeIntervals) {
        // Starting at 0 means the result is 0 when there are no intervals, and interval ends at or
        // below 0 are never chosen. Ends of 500, 1200 and 900 give 1200.
        long startedTime = 0;
        if(timeIntervals != null && timeIntervals.size() > 0){
            for (TimeInterval timeInterval : timeIntervals) {
                if(timeInterval.getEndInterval() > startedTime)
                    startedTime = timeInterval.getEndInterval();
            }
        }
        return startedTime;
    }

    /**
     * Matches edges on OB id, one by one. Returns null when the OB has no edge in the list.
     */
    private TimeLinkEdge getEdge(ObsBlock obsBlock, List<TimeLinkEdge> edges) {
        ObsBlockNode node;
        for (int i = 0; i < edges.size(); i++) {
            node = (ObsBlockNode) (edges.get(i))
                    .getSchedNode();
            if (node.getObId().equals(
                    obsBlock.getObId())) {
                return edges.get(i);
            }
        }
        return null;
    }

    // set next ob node abs intervals
    private void assignAbsoluteTimeIntervalToNextOB(long startedTime,
            TimeLinkEdge nextEdge) throws ServiceException {

        // Does nothing when the start time is 0 or there is no next OB, so a 0 from
        // getStartedTimeFromIntervalConstraint never produces a window. Otherwise the edge's
        // relative offsets are added to the start and the edge is saved. Start 5000 with offsets
        // 600 and 1800 gives a window of 5600 to 6800.
        if (startedTime != 0 && nextEdge != null) {

            long earliest = nextEdge.getEarliestAfterPrevious();
            long latest = nextEdge.getLatestAfterPrevious();

            if (startedTime != 0) {
                earliest = startedTime + earliest;
                latest = startedTime + latest;
                nextEdge
                        .setAbsEarliest(earliest);
                nextEdge
                        .setAbsLatest(latest);
            }

            updateTimeLinkEdge(nextEdge, true);
        }
    }

    /**
     * Fails one time-link OB whose window has passed. A later OB takes the midpoint of its own
     * absolute window as its started time. The first OB takes the latest end of its time
     * intervals; if it has none, a warning is announced and the start stays 0. The OB is saved as
     * FAILED with that started time, the next window is anchored on it, and a FAILED event is
     * recorded. The next edge is returned so obTofailure can continue down the chain.
     */
    private TimeLinkEdge updateFailureTimeLinkObStatus(
            ObsBlock obsBlock, SchedNode parentNode, Character sitecode, Integer accountId,
            String appname, Date time) throws ServiceException {
        TimeLinkEdge edge;
        ObsBlockNode node;
        List<TimeLinkEdge> edges = findTimeLinkChildren(parentNode.getNodeId());
        long startedTime = 0;
        TimeLinkEdge nextEdge = null;

        boolean firstTimeLink = isFirstTimeLink(obsBlock,edges);
        if (!firstTimeLink) {
            for (int i = 0; i < edges.size(); i++) {
                edge = edges.get(i);
                node = (ObsBlockNode) edge.getSchedNode();
                if (node.getObId().equals(obsBlock.getObId())) {
                    long earliest = edge.getAbsEarliest();
                    long latest = edge.getAbsLatest();
                    startedTime = earliest
                            + ((latest - earliest) / 2);
                    int nextEdgeId = i + 1;
                    if (nextEdgeId < edges.size()) {
                        nextEdge = edges.get(nextEdgeId);
                    }
                    break;
                }
            }
        }else{
            // if first time link it means that the absolute time interval
            // starting from previous OB has no meaning.
            long endInterval = getStartedTimeFromIntervalConstraint(obsBlock
                    .getTimeIntervals());
            if(endInterval > 0){
                startedTime = endInterval;
                // isFirstTimeLink has shown this OB sits at position 0, so its successor is at
                // position 1.
                if(edges.size()> 1){
                    nextEdge = edges.get(1);           
                }
            }else{
                ErrorMessages.announceWarn("Should never happen!!!."+
                    "\nFirst time link OB failing, but there is no absolute time constraint.\n"+
                    " The time link has some consistency error."+
                    "\n OB id :" + obsBlock.getObId());
            }
        }

        // update ob status
        obsBlock.setStatus(OBStatus.Status.FAILED);
        obsBlock.setStartedTime(startedTime);
        // Saved through updateObLight, unlike failureTask, which saves through updateOBSimple.
        updateObLight(obsBlock);
        assignAbsoluteTimeIntervalToNextOB(startedTime, nextEdge);
        generateFailureEvent(obsBlock.getObId(), sitecode, accountId, appname, time);
        return nextEdge;
    }

    private boolean isFirstTimeLink(ObsBlock obsBlock, List<TimeLinkEdge> edges)
            throws ServiceException {
        // Compares only the first edge's OB id. An empty edge list makes get(0) throw.
        boolean firstTimeLink = false;
        TimeLinkEdge linkEdge = edges.get(0);
        ObsBlockNode ob = (ObsBlockNode) linkEdge.getSchedNode();
        if (ob.getObId().equals(obsBlock.getObId())) {
            firstTimeLink = true;
        }
        return firstTimeLink;
    }

    private TimeLinkEdge getNextEdgeTimeLink(ObsBlock obsBlock,
            List<TimeLinkEdge> edges) throws ServiceException {
        // Returns the edge right after the OB's edge, or null when the OB is last or not in the
        // list.
        TimeLinkEdge nextEdge = null;

        for (int i = 0; i < edges.size(); i++) {
            TimeLinkEdge timeLinkEdge = edges.get(i);
            ObsBlockNode ob = (ObsBlockNode) timeLinkEdge.getSchedNode();
            if (ob.getObId().equals(obsBlock.getObId())) {
                int nextEdgeId = i + 1;
                if (nextEdgeId < edges.size()) {
                    nextEdge = edges.get(nextEdgeId);
                    break;
                }
            }
        }
        return nextEdge;
    }

    /**
     * Check that the concatenation is consistent: all the OBs within the
     * concatenation must have the same status.
     */
    private boolean validateConcatenation(ObsBlock obsBlock, ObsBlock[] concatenationList, StringBuffer report) throws ServiceException {
        // Compares each member's status with the one before it. The first mismatch stops the loop
        // and writes the status lines gathered so far into the report. Members A, A, B fail at the
        // third and list all three; an empty array passes.
        boolean result = true;
        StringBuffer tmpReport = new StringBuffer();  
        OBStatus.Status newStatus = obsBlock.getStatus();
        OBStatus.Status previousStatus = null;
        for (ObsBlock currentOb : concatenationList) {
            tmpReport.append("\nObs block " + currentOb.getObId() + " status: "
                    + currentOb.getStatus());
            OBStatus.Status currentStatus = currentOb.getStatus();
            if (previousStatus != null 
                    && !currentStatus.equals(previousStatus)) {
                report.append("Concatenation inconsistent : cannot change status to " + newStatus + tmpReport);
                report.append("\n Please fix from \"OB report\" panel. ");
                result = false;
                break;
            }
            previousStatus = currentStatus;
        }
        return result;
    }
    
    private boolean validateExecutionSeqConcatenation(ObsBlock obsBlock, ObsBlock[] concatenationList, StringBuffer report)throws ServiceException {
        // Only a MUST_REPEAT request is checked. It fails if any member is still INITIATED or
        // STARTED, and the report names the first such OB.
        boolean result = true;
        if (obsBlock.getStatus().equals(OBStatus.Status.MUST_REPEAT)) {
            for(ObsBlock block: concatenationList){
                if (block.getStatus().equals(OBStatus.Status.INITIATED)
                        ||block.getStatus().equals(OBStatus.Status.STARTED)) {
                    report.append("Cannot set concatenation OB state to (M)ust repeat:\n" +
                    " OB " + block.getObId() + " of the same concatenation is still in BOB.");
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    // update group score
    public void rollBackGroup(ObsBlock obsBlock, Group parentGroup)
            throws ServiceException {
        // Subtracts this OB's contribution from the stored score: 5 minus 3 gives 2. A negative
        // result, such as 2 minus 3, is replaced by a recount of the contributions of the children
        // now COMPLETED. The score is then persisted through syncScore.
        GroupEdge edgebyObId = (GroupEdge) findEdgebyObId(obsBlock.getObId());
        Float score = parentGroup.getScore();
        score = score - (float) edgebyObId.getContribution();

        // group must have a non negative score
        if (score < 0) {
            LOG.warn("The score was negative: I reset the score");
            Integer scoreTmp = 0;
            List<GroupEdge> edges = findGroupChildren(parentGroup);
            Iterator<GroupEdge> iterator = edges.iterator();
            while (iterator.hasNext()) {
                GroupEdge edge = iterator.next();
                ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                ObsBlock block = findObsBlock(node.getObId());
                if (block.getStatus().equals(
                        OBStatus.Status.COMPLETED)) {
                    scoreTmp = scoreTmp + edge.getContribution();
                }
            }
            score = (float) scoreTmp;
        }
        parentGroup.setScore(score);

        LOG.debug(" update ob group score");
        syncScore(parentGroup);
    }

    // update group score
    public void updateGroupScore(ObsBlock obsBlock, Group parentGroup)
            throws ServiceException {
        // Rebuilds the score as the sum of contributions of the children whose stored status is
        // COMPLETED. Contributions 2 and 3 completed and 5 executed give 5. The negative-score
        // branch reaches the same sum and only adds a warning and an early return. Every child is
        // cast to ObsBlockNode.
        Float score = parentGroup.getScore();
        // group must have a non negative score
        if (score < 0) {
            LOG.warn("The score was negative: I reset the score");
            Integer scoreTmp = 0;
            List<GroupEdge> edges = findGroupChildren(parentGroup);
            Iterator<GroupEdge> iterator = edges.iterator();
            while (iterator.hasNext()) {
                GroupEdge edge = iterator.next();
                ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
                ObsBlock block = findObsBlock(node.getObId());
                if (block.getStatus().equals(OBStatus.Status.COMPLETED)) {
                    scoreTmp = scoreTmp + edge.getContribution();
                }
            }
            parentGroup.setScore((float) scoreTmp);
            syncScore(parentGroup);
            return;
        }
        Integer scoreTmp = 0;
        List<GroupEdge> edges = findGroupChildren(parentGroup);
        Iterator<GroupEdge> iterator = edges.iterator();
        while (iterator.hasNext()) {
            GroupEdge edge = iterator.next();
            ObsBlockNode node = (ObsBlockNode) edge.getSchedNode();
            ObsBlock block = findObsBlock(node.getObId());
            if (block.getStatus().equals(
                    OBStatus.Status.COMPLETED)) {
                scoreTmp = scoreTmp + edge.getContribution();
            }
        }

        parentGroup.setScore((float) scoreTmp);
        LOG.debug(" update ob group score");
        syncScore(parentGroup);
    }

    @Override
    public void syncScore(Group parentGroup) throws ServiceException {
        this.groupService.updateGroupScore(parentGroup);
    }

    private void updateTimeLink(ObsBlock obsBlock, SchedNode parentNode) throws ServiceException {
        // Loads the time link's edges, anchors the next OB's window on this OB's started time, and
        // saves that edge if there is one.
        List<TimeLinkEdge> edges = findTimeLinkChildren(parentNode.getNodeId());
        TimeLinkEdge edge = updateNextTimeLinkEdge(obsBlock, edges);
        if (edge != null)
            updateTimeLinkEdge(edge, true);
    }

    private ObEventRegisterService getObEventRegisterService() {
        return obEventRegisterService;
    }

    public void setObEventRegisterService(
            ObEventRegisterService obEventRegisterService) {
        this.obEventRegisterService = obEventRegisterService;
    }

    /**
     * Store the observing block event.
     */
    public ObEvent saveObEvent(ObEvent obEvent) throws ServiceException {
        // Returns the event object passed in, after the register service has saved it.
        getObEventRegisterService().save(obEvent);
        return obEvent;
    }
    
    public ObEvent[] saveObEvents(ObEvent[] obEvents) throws ServiceException {
        for (int i = 0; i < obEvents.length; i++) {
            saveObEvent(obEvents[i]);
        }
        return obEvents;
    }

    @Override
    public TemplateSignature getAcqTemplate(ObsBlock block)
            throws ServiceException {
        TemplateSignature signature = this.instrumentService.getAcqTemplate(block);
        
        return signature;
    }

    @Override
    public TemplateSignature convertTemplate(Template template, String instr,
            Float version) throws ServiceException {
        TemplateSignature signature = this.instrumentService.convert(template, instr, version);
        return signature;
    }

    @Override
    public String[] getInstrumentNames() throws ServiceException {
        return this.instrumentService.getInstrumentNames();
    }

    public void setInstrumentService(InstrumentService instrumentService) {
        this.instrumentService = instrumentService;
    }

    @Override
    public ObEvent createEvent(Character sitecode, String hostname,
            Integer accountId, OBStatus.Status status, String component,
            String templateName, Integer obId, Date eventTime) {
        return obEventRegisterService.createEvent(sitecode, hostname,
                accountId, status, component, templateName, obId, eventTime);
    }

    @Override
    public ObEvent createEventWithReport(Character sitecode, String hostname,
            Integer accountId, OBStatus.Status status, String component,
            String templateName, Integer obId, Date eventTime, ObReport report) {
        return obEventRegisterService.createEventWithReport(sitecode, hostname,
                accountId, status, component, templateName, obId, eventTime,
                report);
    }

    /**
     * Load all the OBs that belongs to the passes observing queues, with the information needed by the OT to assign a
     * score. Add the instrument information and concatenation/groups information.
     * 
     * Group and concatenation OBs should be in the same queue, regardless of their status.
     */
    @Override
    public ObListContainer findObsBlockTargetConstraintInfo(
            QueueInfo[] queueNames,OBStatus.Status[] statusList, List<String> optComponentParNames, boolean isLaserTelescope) throws ServiceException {
        // The order matters. User priorities from OB nodes are applied first, then concatenations,
        // time links and groups; the time-link and group steps overwrite the user priority and
        // parent of their member OBs. Container steps can append OBs that were not in the queue.
        // Instrument configs are synced for each queued instrument before the OB service adds
        // instrument information, and moving-target data is added last.
        Map<String, List<ObsBlockTargetConstraintInfo>> instrumentToObList = new HashMap<String, List<ObsBlockTargetConstraintInfo>>();
        Map<Integer, ObsBlockTargetConstraintInfo> obMap = new HashMap<Integer, ObsBlockTargetConstraintInfo>();

        List<Integer> obIdList = new ArrayList<Integer>();
        List<ObsBlockTargetConstraintInfo> constraintInfoList = this.obsBlockService
                .findObsBlockTargetConstraintInfo(queueNames);

        for (ObsBlockTargetConstraintInfo obsBlockInfo : constraintInfoList) {
            addObToInstrumentMap(instrumentToObList, obsBlockInfo);

            Integer obId = obsBlockInfo.getObId();
            obMap.put(obId, obsBlockInfo);
            obIdList.add(obId);
        }
        Set<String> instrumentSet = instrumentToObList.keySet();
        // Shared configuration list from getInstance. Each instrument present among the loaded OBs
        // is synced before the OB service uses the list.
        InstrumentConfigurationList instrumentConfigList = InstrumentConfigurationList
                .getInstance();
        for (String instrument : instrumentSet) {
            instrumentConfigList.syncInstrumentInfo(instrument);
        }
        this.obsBlockService.addInfoObsBlockTargetConstraintInfo(
                instrumentToObList, instrumentConfigList, optComponentParNames, isLaserTelescope);

        StringBuffer report = new StringBuffer();
        
        String reportMsg = addUserPriorityPropertyToObs(obMap, obIdList, queueNames, statusList);
        report.append(reportMsg);
        // The concatenation is determined only from the top level Concatenation
        // node
        reportMsg = addConcatenationPropertyToObs(obMap, constraintInfoList,
                queueNames, statusList);
        report.append(reportMsg);
        reportMsg = addTimeLinkPropertyToObs(obMap, constraintInfoList, queueNames, statusList);
        report.append(reportMsg);
        reportMsg = addGroupPropertyToObs(obMap, constraintInfoList, queueNames, statusList);
        report.append(reportMsg);

        // Any reported problem gets a heading and is logged once as a warning; the method still
        // returns normally.
        if (report.length() > 0) {
            report.insert(0, "All container OBs should be in the same queue, regardless of their status.\nNot following this rule slows down OT.\n");
            LOG.warn(report.toString());
        }
        ObListContainer obListContainer = new ObListContainer();
        obListContainer.setObList(constraintInfoList);
        // The instrument list comes from the OBs loaded from the queues, before any container step
        // appended more OBs.
        String[] instrList = instrumentSet.toArray(new String[instrumentSet.size()]);
        obListContainer.setInstrumentList(instrList );

        this.obsBlockService.includeMovingTargetObInfo(obListContainer);
        return obListContainer;
    }

    @Override
    public ObListContainer findObsBlockTargetConstraintInfo(QueueInfo[] queueNames,
            OBStatus.Status[] statusList) throws ServiceException {
        // Defaults to no optical-component parameter names and a non-laser telescope.
        return findObsBlockTargetConstraintInfo(queueNames, statusList, new ArrayList<String>(), false);
    }

    @Override
    public void addMovingTargetInfo(ObsBlockTargetConstraintInfo ob, Date startDate) throws ServiceException {
        this.obsBlockService.addMovingTargetsObsBlockTargetConstraintInfo(ob, startDate);
    }

    @Override
    public EphemerisFile findEphemerisFile(Integer obId) throws ServiceException {
        return this.obsBlockService.findEphemerisFile(obId);
    }
    
    /**
     * Add the OB to the list of OBs of its instrument.
     *
     * @param instrumentToObList
     * @param obsBlockInfo
     */
    private void addObToInstrumentMap(
        Map<String, List<ObsBlockTargetConstraintInfo>> instrumentToObList,
        ObsBlockTargetConstraintInfo obsBlockInfo) {
        // The list for each instrument is created when its first OB arrives. OBs keep the order in
        // which they were loaded.
        String instrument = obsBlockInfo.getInstrument() ;
        List<ObsBlockTargetConstraintInfo> obIdInstrumentList = instrumentToObList
            .get(instrument);
        if (obIdInstrumentList == null) {
            obIdInstrumentList = new ArrayList<ObsBlockTargetConstraintInfo>();
            instrumentToObList.put(instrument, obIdInstrumentList);
        }
        obIdInstrumentList.add(obsBlockInfo);
    }

    private String addTimeLinkPropertyToObs(Map<Integer, ObsBlockTargetConstraintInfo> obMap, 
                                              List<ObsBlockTargetConstraintInfo> constraintInfoList,QueueInfo[] queueNames,
                                              OBStatus.Status[] statusList) throws ServiceException {
        // Time-link OBs outside the queue are loaded, warned about and appended; they are skipped
        // only if they cannot be loaded. Each OB takes its time link's priority and parent, plus
        // the edge's absolute and relative window. The edges are then grouped by time-link node
        // id, so one observable OB can be picked per link.
        Map<Integer, TimeLinkUtilCache> timeLinkMap = new HashMap<Integer, TimeLinkUtilCache>();
        List<TimeLinkEdge> tl = this.timeLinkService.loadTimeLinks(queueNames, statusList);
        StringBuffer report = new StringBuffer();
        for (TimeLinkEdge timeLinkEdge : tl) {
            timeLinkEdge.toString();
            ObsBlockNode obNode = (ObsBlockNode) timeLinkEdge.getSchedNode();
            ObsBlockTargetConstraintInfo ob = obMap
                    .get(obNode.getObId());
            if (ob != null) {
                TimeLink parentNode = (TimeLink) timeLinkEdge.getParentNode();
                ob.setUserPriority(parentNode.getUserPriority());
                ob.setParent(parentNode);
            } else {
                String msg = "\n Time link OB not found in OB queue list : obId "
                        + obNode.getObId() + ". Added anyway";
                LOG.warn(msg);
                report.append(msg);
                ob = this.obsBlockService.findObsBlockTargetConstraintInfo(obNode.getObId());
                if(ob == null){
                    LOG.warn("No OB for the node" + obNode);
                    continue;
                }
                constraintInfoList.add(ob);
                TimeLink parentNode = (TimeLink) timeLinkEdge.getParentNode();
                ob.setUserPriority(parentNode.getUserPriority());
                ob.setParent(parentNode);
            }
            // Every time-link OB gets the window copied from its edge.
            // setCurrentObservableTimeLinkOB later refreshes it for the OB it flags.
            ob.setTimeLinkInterval(new TimeLinkInterval(
                    timeLinkEdge.getAbsEarliest(), timeLinkEdge.getAbsLatest(),
                    timeLinkEdge.getEarliestAfterPrevious(), timeLinkEdge
                            .getLatestAfterPrevious(), ob.getObId()));

            // Caches are keyed by parent node id, so the edges of one time link gather in one
            // cache in load order.
            TimeLinkUtilCache timeLinkUtilCache = timeLinkMap
                    .get(timeLinkEdge.getParentNode().getNodeId());
            if (timeLinkUtilCache == null) {
                timeLinkUtilCache = new TimeLinkUtilCache();
                timeLinkMap.put(timeLinkEdge.getParentNode().getNodeId(),
                        timeLinkUtilCache);
            }
            timeLinkUtilCache.add(timeLinkEdge, ob);
        }
        // now find which ob shall be signed
        Collection<TimeLinkUtilCache> timeLinkList = timeLinkMap.values();
        for (TimeLinkUtilCache timeLinkUtilCache : timeLinkList) {
            setCurrentObservableTimeLinkOB(timeLinkUtilCache, statusList);
        }
        return  report.toString();
    }

    private String addConcatenationPropertyToObs(
            Map<Integer, ObsBlockTargetConstraintInfo> obMap,
            List<ObsBlockTargetConstraintInfo> constraintInfoList,QueueInfo[] queueNames, 
                OBStatus.Status[] statusList) throws ServiceException {
        
        // Every OB of a loaded concatenation is recorded in the cache; OBs outside the queue are
        // loaded and reported. The cache then links members to their concatenation and derives the
        // concatenation's intervals and execution time. Null member entries are skipped there with
        // a warning.
        List<ConcatenationEdge> cl = concatenationService.loadConcatenations(queueNames, statusList);

        StringBuffer report = new StringBuffer();
        Concatenation concatenation;
        ConcatenationUtilCache concCache = getConcatenationUtilCache();

        for (ConcatenationEdge cEdge : cl) {
            concatenation = (Concatenation)cEdge.getParentNode();
            ObsBlockNode obNode = (ObsBlockNode) cEdge.getSchedNode();
            ObsBlockTargetConstraintInfo ob = obMap
                    .get(obNode.getObId());
            /*
             * If the OB is found in the queue, there is no need to load it.
             * Otherwise the OB is loaded and added anyway, and the problem is reported.
             */
            if (ob != null) {
                LOG.debug("Concatenation " + concatenation + " added to OB " + ob.getObId());
            } else {
                String msg = "\n Concatenation " + concatenation +". OB not found in  OB queue list : obId "
                        + obNode.getObId() + ". Added anyway";
                LOG.warn(msg);
                report.append(msg);
                ob = this.obsBlockService.findObsBlockTargetConstraintInfo(obNode.getObId());
                constraintInfoList.add(ob);
            }
            // Adding the same OB info twice to one concatenation keeps a single entry.
            concCache.add(concatenation, ob);
        }
        concCache.applyReferenceFromObsToParent();
        concCache.assignPropertiesToConcList();
        return report.toString();
    }

    /**
     * Copy the user priority of the OB nodes to the matching OBs.
     * 
     * @param obMap
     * @param obIdList
     * @param queueNames
     * @param statusList
     * @return the report of the OBs not found
     * @throws ServiceException
     */
    private String addUserPriorityPropertyToObs(Map<Integer, ObsBlockTargetConstraintInfo> obMap, 
            List<Integer> obIdList,  QueueInfo[] queueNames, OBStatus.Status[] statusList) throws ServiceException {
        // first the node are loaded
        
        List<ObsBlockNode> obNodeList = this.obsBlockService.findObNodeList(obIdList, 
                                            queueNames, statusList);
        // Only non-zero node priorities are copied, so OBs whose node priority is 0 keep the value
        // set when the info was loaded. A node whose OB is not in obMap is reported, not loaded.
        StringBuffer report = new StringBuffer();
        for (ObsBlockNode obNode : obNodeList) {
            if(obNode.getUserPriority().intValue() != 0){
                ObsBlockTargetConstraintInfo ob = obMap.get(obNode.getObId());
                if (ob != null) {
                    ob.setUserPriority(obNode.getUserPriority());
                }else{
                    String msg = "\n  OB not found in node OB list: obId "
                        + obNode.getObId() + ". error to be fixed.";
                    LOG.warn(msg);
                    report.append(msg);
                }
            }
        }
        return report.toString();
    }

    
    private String addGroupPropertyToObs(
            Map<Integer, ObsBlockTargetConstraintInfo> obMap,
            List<ObsBlockTargetConstraintInfo> constraintInfoList,
            QueueInfo[] queueNames, OBStatus.Status[] statusList)  throws ServiceException {
        Map<Integer, GroupUtilCache> groupMap = new HashMap<Integer, GroupUtilCache>();
        // Unlike the time-link and concatenation steps, OBs outside the queue are not loaded here.
        // Their null entry is still cached, so the group's maximum score counts their
        // contribution. Each cache keeps its group for the score lookup.
        List<GroupEdge> tl = this.groupService.loadGroups(queueNames, statusList);
        
        StringBuffer report = new StringBuffer();
        for (GroupEdge groupEdge : tl) {
            ObsBlockNode obNode = (ObsBlockNode) groupEdge.getSchedNode();
            ObsBlockTargetConstraintInfo ob = obMap
                    .get(obNode.getObId());
            if (ob != null) {
                Group parentNode = (Group) groupEdge.getParentNode();
                ob.setUserPriority(parentNode.getUserPriority());
                ob.setParent(parentNode);
            }

            GroupUtilCache groupUtilCache = groupMap
                    .get(groupEdge.getParentNode().getNodeId());
            if (groupUtilCache == null) {
                groupUtilCache = new GroupUtilCache();
                groupUtilCache.setGroup((Group) groupEdge.getParentNode());
                groupMap.put(groupEdge.getParentNode().getNodeId(),
                        groupUtilCache);
            }
            groupUtilCache.add(groupEdge, ob);
        }
        // now find which ob shall be signed
        Collection<GroupUtilCache> groupList = groupMap.values();
        for (GroupUtilCache groupUtilCache : groupList) {
            setCurrentObservableGroupOB(groupUtilCache, statusList);
        }
        return  report.toString();
    }
    
    private void setCurrentObservableGroupOB(GroupUtilCache groupUtilCache, OBStatus.Status[] statusList) {
        ObsBlockTargetConstraintInfo ob;
        // Every OB of the group that is in the queue gets the same maximum and current score, plus
        // its own edge contribution. Contributions 2, 3 and 5 with a score of 2 give each OB a
        // maximum of 10 and a score of 2.
        Integer groupTotal = groupUtilCache.getScoreMax();
        for (int i = 0; i < groupUtilCache.edgeSize(); i++) {
            ob = groupUtilCache.getOB(i);
            if (ob != null) {
                GroupEdge groupEdge = groupUtilCache.getEdge(i);
                Integer currentContribution = groupEdge.getContribution();
                ob.setGroupScoreMax(groupTotal);
                ob.setGroupScore(groupUtilCache.getGroupScore());
                ob.setContribution(currentContribution);
            }
        }
    }

    private void setCurrentObservableTimeLinkOB(
            TimeLinkUtilCache timeLinkUtilCache, OBStatus.Status[] statusList) {

        // Flags at most one OB per time link as the first observable. It takes the first OB, in
        // chain order, whose status is in statusList and that either has an absolute window with
        // both bounds above 0 or sits first in the link. A later OB without a window is taken only
        // if its predecessor is not EXECUTED; if the predecessor is EXECUTED, the search stops and
        // nothing is flagged. OBs not in statusList are passed over.
        TimeLinkEdge timeLinkEdge;
        ObsBlockTargetConstraintInfo ob;
        // first save the time link index
        for (int i = 0; i < timeLinkUtilCache.edgeSize(); i++) {
            // The stored index is the position in the service's load order, not the edge's own
            // index field.
            timeLinkEdge = timeLinkUtilCache.getEdge(i);
            ob = timeLinkUtilCache.getOB(timeLinkEdge);
            ob.setTimeLinkIndex(i);
        }
        // second find the edge to be set to observable time link (OB
        // shall be in observable status)
        for (int i = 0; i < timeLinkUtilCache.edgeSize(); i++) {
            timeLinkEdge = timeLinkUtilCache.getEdge(i);
            ob = timeLinkUtilCache.getOB(timeLinkEdge);
            if (ob != null) {
                boolean foundObservableTimeLink = false;
                boolean foundObsStatus = false;
                for (int j = 0; j < statusList.length; j++) {
                    if (ob.getStatus().equals(statusList[j])) {
                        foundObsStatus = true;
                        break;
                    }
                }
                if (foundObsStatus) {
                    // An absolute window with both bounds positive makes this OB observable,
                    // whatever comes before it.
                    if (timeLinkEdge.getAbsEarliest() > 0
                            && timeLinkEdge.getAbsLatest() > 0) {
                        foundObservableTimeLink = true;
                    } else {
                        // Either the list position or the stored edge index being 0 is enough to
                        // treat the OB as the first of the link.
                        if (i != 0
                                && timeLinkEdge.getIndex() != 0) {
                            // check the previous status
                            TimeLinkEdge previousEdge = timeLinkUtilCache
                                    .getEdge(i - 1);
                            if (timeLinkUtilCache.getOB(previousEdge)
                                    .getStatus().equals(
                                            OBStatus.Status.EXECUTED)) {
                                break;
                            } else {
                                foundObservableTimeLink = true;
                            }
                        } else {
                            foundObservableTimeLink = true;
                        }
                    }
                }
                if (foundObservableTimeLink) {
                    ob.setFirstTL(true);
                    LOG.info("found observable time link OB: "+ob.getItemName());
                    // The interval is refreshed only when both absolute bounds are non-zero.
                    if (timeLinkEdge.getAbsEarliest() != 0
                            && timeLinkEdge.getAbsLatest() != 0) {
                        LOG.info("added time interval");
                        ob.setTimeLinkInterval(new TimeLinkInterval(timeLinkEdge
                                .getAbsEarliest(), timeLinkEdge.getAbsLatest(),
                                timeLinkEdge.getEarliestAfterPrevious(),
                                timeLinkEdge.getLatestAfterPrevious(),ob.getObId()));
                    }
                    break;
                }
            }
        }
    }

    public List<Schedule> findQueuesByTelescope(String telescope)
            throws ServiceException {
        return this.obsBlockService.findQueuesByTelescope(telescope);
    }

    public void initInstrumentConfig() throws ServiceException {
        this.instrumentService.init();
    }

    public List<ObEvent> findObEventsByObId(Integer obId)
            throws ServiceException {
        return this.obsBlockService.findObEventsByObId(obId);

    }

    public List<ObEvent> findObEventsByObIdAndStatus(Integer obId,
            OBStatus.Status status) throws ServiceException {
        return this.obsBlockService.findObEventsByObIdAndStatus(obId, status);
    }


    public List<Phase2Service.ObsBlockTimeCriticalRank> findTimeCriticalObs(List<String> instrumentList, long startDate) throws ServiceException {
        // Ranks the observable OBs of the given instruments that have time intervals, counting
        // time-link absolute windows as extra intervals. OBs without intervals are left out. For
        // each OB, the adaptor gives the rank at startDate, the last interval end and the next
        // interval start after startDate.
        List<Phase2Service.ObsBlockTimeCriticalRank> obListTimeIntervals = new ArrayList<Phase2Service.ObsBlockTimeCriticalRank>();
        List<ObsBlockLightContainer> constraintInfoList = this.obsBlockService
                .findObsBlockTimeCriticalByInstrument(instrumentList,OBStatus.Status.statusObservableList);
        
        constraintInfoList = addTimeLinkObContainerByInstrument(instrumentList , constraintInfoList);

        // now select the time critical OBs to be verified
        for (final ObsBlockLightContainer obToBeVerified : constraintInfoList) {
            List<TimeInterval> timeIntervals = obToBeVerified.getTimeIntervalsSet();
            if(timeIntervals.size() > 0){
                TimeIntervalSetAPI timeIntervalList = new TimeIntervalSetAdaptor(timeIntervals);
                long endInterval = timeIntervalList.getLastEndInterval();
                long startInterval = timeIntervalList.getFutureStartInterval(startDate);
                ObsBlockTimeCriticalRank obTimeCriticalRank = new ObsBlockTimeCriticalRank();                
                obTimeCriticalRank.setOb(obToBeVerified);
                double rank = timeIntervalList.getTimeRank(startDate);
                obTimeCriticalRank.setRank(rank); 
                obTimeCriticalRank.setLastEndInterval(endInterval);
                obTimeCriticalRank.setStartInterval(startInterval);
                obListTimeIntervals.add(obTimeCriticalRank);  
            }
        }
        
        return obListTimeIntervals;
    }
    
    private List<ObsBlockLightContainer> addTimeLinkObContainer(List<TimeLinkEdge> tl , List<ObsBlockLightContainer> constraintInfoList) throws ServiceException {
        
        // Changes and returns the list passed in. Time-link OBs not yet present are loaded in one
        // query and given their light sched reps. Then every edge whose absolute bounds are both
        // above 0 adds that window as a time interval to its OB's container; nothing here saves
        // that interval.
        Map<Integer, ObsBlockLightContainer> obMap = new HashMap<Integer, ObsBlockLightContainer>();
        for (final ObsBlockLightContainer obsBlockInfo : constraintInfoList) {
            obMap.put(obsBlockInfo.getObLight().getObId(), obsBlockInfo);
        }
     
        List<Integer> obIdList = new ArrayList<Integer>();
        for (final TimeLinkEdge timeLinkEdge : tl) {
            ObsBlockNode obNode = (ObsBlockNode) timeLinkEdge.getSchedNode();
            ObsBlockLightContainer ob = obMap.get(obNode.getObId());
            if(ob == null){
                obIdList.add(obNode.getObId());
            }
        }
        List<ObsBlockLightContainer> obTimeLinkContainerList = this.obsBlockService
                                .findObsBlockContainerByObIdList(obIdList);
        for (final ObsBlockLightContainer obsBlockInfo : obTimeLinkContainerList) {
            obMap.put(obsBlockInfo.getObLight().getObId(), obsBlockInfo);
        }
        constraintInfoList.addAll(obTimeLinkContainerList);
 
        // get Sched Rep for querying further
        Set<Integer> programSet = new TreeSet<Integer>();
        // The TreeSet drops duplicate sched rep ids, so each distinct sched rep is fetched only
        // once, in the single list query below.
        for (ObsBlockLightContainer obContainer : obTimeLinkContainerList) {
            programSet.add(obContainer.getObLight().getSchedRepId());
        }
        List<Integer> programList = new ArrayList<Integer>(programSet);
        List<SchedRep> schedRepList = this.runService.findSchedRepLightByIdList(programList);
        Map<Integer, SchedRep> schedRepMap = new HashMap<Integer, SchedRep>();
        for (final SchedRep schedRep : schedRepList) {
            schedRepMap.put(schedRep.getId(), schedRep);
        }
        for (ObsBlockLightContainer obContainer : obTimeLinkContainerList) {
            obContainer.setSchedRep(schedRepMap.get(obContainer.getObLight().getSchedRepId()));
        }

        for (final TimeLinkEdge timeLinkEdge : tl) {
            if(timeLinkEdge.getAbsEarliest() > 0 && timeLinkEdge.getAbsLatest() > 0){
                ObsBlockNode obNode = (ObsBlockNode) timeLinkEdge.getSchedNode();
                ObsBlockLightContainer ob = obMap.get(obNode.getObId());
                // An OB that is still missing is loaded on its own and appended before the
                // interval is added.
                if (ob == null) {
                    ob =  this.obsBlockService.findObsBlockContainerByObId(obNode.getObId());
                    constraintInfoList.add(ob);
                }
                TimeInterval timeInterval = TimeInterval.createTimeInterval(null);
                timeInterval.setStartInterval(timeLinkEdge.getAbsEarliest());
                timeInterval.setEndInterval(timeLinkEdge.getAbsLatest());
                ob.getTimeIntervalsSet().add(timeInterval);
            }
        }
        return constraintInfoList;
    }
    
    private List<ObsBlockLightContainer> addTimeLinkObContainerByTelescope(String telescope,List<ObsBlockLightContainer> constraintInfoList) throws ServiceException {
        // The telescope and instrument variants differ only in how the time-link edges are
        // selected. Both use the observable status list.
        List<TimeLinkEdge> tl = this.timeLinkService.loadTimeLinksByTelescope(telescope,OBStatus.Status.statusObservableList );
        return addTimeLinkObContainer(tl, constraintInfoList);
    }
    
    private List<ObsBlockLightContainer> addTimeLinkObContainerByInstrument(List<String> instrumentList,List<ObsBlockLightContainer> constraintInfoList) throws ServiceException {
        List<TimeLinkEdge> tl = this.timeLinkService.loadTimeLinksByInstrument(instrumentList,OBStatus.Status.statusObservableList );
        return addTimeLinkObContainer(tl, constraintInfoList);
    }
    

    /**
     * The OBs with absolute time constraints in the past are set to failure.
     * @param telescope
     * @return
     * @throws ServiceException
     */
    public List<ObsBlockLightContainer> updateTimeFailureObs(String telescope, Character sitecode, Integer accountId, String appname) throws ServiceException {
        // Fails every observable OB of the telescope whose last interval end, including time-link
        // windows, is already past. With now at 10000, an end of 9500 fails and an end of 10000
        // does not. A blank or null telescope throws ServiceException.
        List<ObsBlockLightContainer> obList = new ArrayList<ObsBlockLightContainer>();
        if(telescope != null && telescope.trim().length() != 0){
            List<ObsBlockLightContainer> obWithTimeIntervalList = this.obsBlockService
            .findOBSumTIntByTelescope(telescope,OBStatus.Status.statusObservableList);        
            obWithTimeIntervalList = addTimeLinkObContainerByTelescope(telescope, obWithTimeIntervalList);
            // The current time is read once, in seconds, and one Date is used for every failure
            // event in this pass.
            long currentTimeSeconds = CalendarWrapper.getCalendarTimeInMilliseconds()/1000;            
            Date time = CalendarWrapper.getCalendarTime();        
            // now select the time critical OBs to verified
            for (final ObsBlockLightContainer obToBeVerified : obWithTimeIntervalList) {
                // first check if ob is not already been added.
                boolean alreadyFailed = false;
                // obTofailure can also fail siblings and later time-link OBs. Those are already in
                // obList, so reaching them later in the loop does not fail them a second time.
                for (ObsBlockLightContainer currFailedOb : obList) {                    
                    if(currFailedOb.getObLight().getObId().equals(obToBeVerified.getObLight().getObId())){
                        alreadyFailed = true;
                    }
                }
                if(!alreadyFailed){
                    List<TimeInterval> timeIntervals = obToBeVerified.getTimeIntervalsSet();
                    if(timeIntervals.size() > 0){
                        TimeIntervalSetAPI timeIntervalList = new TimeIntervalSetAdaptor(timeIntervals);
                        long endInterval = timeIntervalList.getLastEndInterval();
                        if (endInterval < currentTimeSeconds) {
                            obToBeVerified.setLastEndInterval(timeIntervalList.getLastEndInterval());
                            List<ObsBlockLightContainer> obFailed = obTofailure(obToBeVerified, sitecode, accountId, appname, time);
                            obList.addAll(obFailed);
                        }
                    }
                }
            }
        }else{
            throw new ServiceException("Telescope entry must be defined");
        }        
        return obList;    
    }

    public List<ObsBlockLightContainer> findTimeFailedObs(String telescope,
                            long startTime, long endTime) throws ServiceException {
        List<ObsBlockLightContainer> obFailedInfoList = this.obsBlockService.findFailedObs(telescope, startTime, endTime);
        return obFailedInfoList;
    }
    
    public List<ObsBlockLightContainer> findConcatenationObs(String telescope,
                            long startTime, long endTime) throws ServiceException {
        List<ObsBlockLightContainer> obInfoList = this.obsBlockService.findVerifyConcWithinTimeRange(Long.valueOf(startTime), Long.valueOf(endTime), telescope);
        return obInfoList;
    }
    
    public List<ObsBlockLightContainer> findVerifyNightObs(String telescope,
                            long startTime, long endTime) throws ServiceException {
        List<ObsBlockLightContainer> obInfoList = this.obsBlockService.findVerifyNightObs(telescope, startTime, endTime);
        return obInfoList;
    }
    
    
    private void generateFailureEvent(Integer obId, Character sitecode, 
            Integer accountId, String appname, Date time) throws ServiceException {        
        // The event carries the local host name, the FAILED status, the application name as
        // component, no template, and the given time.
        String hostname = getHostName();
        ObEvent event =  createEvent(sitecode, hostname, accountId, OBStatus.Status.FAILED, appname, null, obId, time);
        saveObEvent(event);
    }

    private String getHostName() {
        // A failed host-name lookup is logged and replaced by "unknown", so creating the event
        // does not fail because of it.
        String hostName = "";
        try {
            hostName = HostName.getHostName();
        } catch (UnknownHostException uhe) {
           LOG.error("unknown hostname: "+uhe.getMessage());
           hostName = "unknown";
        }
        return hostName;
    }
    
    private List<ObsBlockLightContainer> obTofailure(ObsBlockLightContainer obToBeVerified, 
                        Character sitecode, 
                        Integer accountId, String appname, Date time) throws ServiceException{
        // Fails the OB in the way its container requires and returns every OB failed as a result.
        // No parent, a group or an unhandled parent type fail only this OB. A concatenation fails
        // all its members, each reported with this OB's last end. A time link fails this OB and
        // then each following OB whose new absolute latest is already past.
        ArrayList<ObsBlockLightContainer> list = new ArrayList<ObsBlockLightContainer>();
        
        Integer obId = obToBeVerified.getObLight().getObId();
        SchedNode parent = this.obsBlockService
            .findParent(obId);
        if(parent == null){
            failureTask(obToBeVerified.getObLight(), sitecode, accountId, appname, time);
            list.add(obToBeVerified);
        }else if (parent instanceof Group) {
            failureTask(obToBeVerified.getObLight(), sitecode, accountId, appname, time);
            list.add(obToBeVerified);
        } 
        else if (parent instanceof Concatenation) {
            // set all the OBs of the concatenation to failure too
            List<ConcatenationEdge> edges = this.concatenationService.findChildren((Concatenation) parent);
            for (int j = 0; j < edges.size(); j++) {
                ConcatenationEdge edge = edges.get(j);
                ObsBlockNode obNode = (ObsBlockNode) edge.getSchedNode();
                ObsBlock currOb = this.obsBlockService.findObsBlockLight(obNode.getObId());
                failureTask(currOb, sitecode, accountId, appname, time);

                ObsBlockLightContainer concatenationOb = new ObsBlockLightContainer();
                concatenationOb.setObLight(currOb);
                concatenationOb.setLastEndInterval(obToBeVerified.getLastEndInterval());                
                LOG.info("Concatenation ob failed. OB "+ currOb.getObId()+" set to failure due to OB " + obToBeVerified.getObLight().getObId());
                list.add(concatenationOb);
            }
        } else if (parent instanceof TimeLink) {
            // The OB is reloaded with findObsBlock, and the container then holds that reloaded
            // copy.
            ObsBlock ob = findObsBlock(obId);
            TimeLinkEdge nextEdge = updateFailureTimeLinkObStatus(ob,
                    (TimeLink) parent, sitecode, accountId, appname, time);

            obToBeVerified.setObLight(ob);
            list.add(obToBeVerified);
            
            long currentTimeSeconds = CalendarWrapper
                    .getCalendarTimeInMilliseconds() / 1000;
            
            // update all the next time link obs that must fail
            while (nextEdge != null) {
                // After each failure the next edge's window is re-anchored; if its new latest is
                // above 0 and before now, that OB fails too. A start of 1000 with a next latest
                // offset of 500 gives 1500, which fails when now is 10000. The loop stops at the
                // first window that is unset or still open.
                if ((nextEdge.getAbsLatest() > 0) && (nextEdge.getAbsLatest() < currentTimeSeconds)) {
                    ObsBlockNode node = (ObsBlockNode) nextEdge.getSchedNode();
                    ObsBlock nextOb = this.obsBlockService.findObsBlockLight(node.getObId());  
                    ObsBlockLightContainer tlOb = new ObsBlockLightContainer();
                    tlOb.setObLight(nextOb);
                    tlOb.setLastEndInterval(nextEdge.getAbsLatest());                    
                    
                    nextEdge = updateFailureTimeLinkObStatus(nextOb,
                            (TimeLink) parent, sitecode, accountId, appname, time);
                    list.add(tlOb);
                } else {
                    nextEdge = null;
                }
            }

        } else {
            LOG.warn("The parent type "+parent+" is not managed.\n" +
                    " OB "+obId+" changed as a free OB.");
            failureTask(obToBeVerified.getObLight(), sitecode, accountId, appname, time);
            list.add(obToBeVerified);
        }
        return list;
    }

    @Override
    public SchedNode findSchedNode(Integer nodeId) throws ServiceException {
        try {
            return this.schedNodeDAO.findSchedNode(nodeId);
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public FolderNode findRunFolder(Integer runId) throws ServiceException {
        return this.folderService.findRootFolderForObsRun(runId);
    }

    @Override
    public List<ObsBlockLightContainer> findPostObsByTimeAndTelescope(
            Long startTime, Long endTime, String telescope)
            throws ServiceException {
        return this.obsBlockService.findPostObsByTimeAndTelescope(startTime,endTime,telescope);
    }

    public void setAssocIdDAO(AssociationIdDAO assocIdDAO) {
        this.assocIdDAO = assocIdDAO;
    }

    @Override
    public AssociationId findAssociationID(Integer remoteNodeId)
            throws ServiceException {
        try {
            return this.assocIdDAO.findByRemoteSchedNodeId(remoteNodeId);
        }
        catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public Integer countNodes(SchedNode node) throws ServiceException {
        // Counts the node itself and every descendant. A folder holding a group of two OBs plus
        // one more OB gives 1 + 3 + 1 = 5.
        Integer total = 0;
        total++;
        List<SchedEdge> children = findChildren(node);
        for (SchedEdge child : children) {
           total+=countNodes(child.getSchedNode());
        }
        return total;
    }

    @Override
    public int countObsBlocks(Integer runId) throws ServiceException {
        return this.obsBlockService.countObsBlocksForRun(runId);
    }

    @Override
    public SummaryObsBlock findSummaryObsBlock(Integer obId, boolean verify) throws ServiceException  {
        return this.obsBlockService.findSummaryObsBlock(obId, verify);
    }

    @Override
    public List<ObsBlock> findObsBlockLights(Integer[] obId)
            throws ServiceException {
        return this.obsBlockService.findObsBlockLights(obId);
    }

    @Override
    public List<ObsBlock> findObsBlockLightsWithTiList(Integer[] obId)
            throws ServiceException {
        // Makes one extra interval query per OB after the bulk load.
        List<ObsBlock> obsBlockList = this.obsBlockService.findObsBlockLights(obId);
        for (ObsBlock ob : obsBlockList) {
           List<TimeInterval> tiList = this.obsBlockService.loadTimeIntervalsById(ob.getObId());
           ob.setTimeIntervals(tiList);
           }
        return obsBlockList;
    }

    @Override
    public List<ObsBlock> findObsBlockSimpleWithTiList(Integer[] obId)
            throws ServiceException {
        List<ObsBlock> obsBlockList = this.obsBlockService.findObsBlockForStatusChange(obId);
        for (ObsBlock ob : obsBlockList) {
           List<TimeInterval> tiList = this.obsBlockService.loadTimeIntervalsById(ob.getObId());
           ob.setTimeIntervals(tiList);
           }
        return obsBlockList;
    }

    @Override
    public ObsBlock findObsBlockLightWithTiList(Integer obId)
            throws ServiceException {
        // Single-id form of the list lookup; returns null when nothing is found.
        Integer[] obIdList = new Integer[1];
        obIdList[0] = obId;
        List<ObsBlock> obs = findObsBlockLightsWithTiList(obIdList);
        if (!obs.isEmpty()) return obs.get(0);
        else return null;
    }

    public void updateObLight(ObsBlock obsBlock) throws ServiceException {
        this.obsBlockService.updateOBLight(obsBlock);
    }

    @Override
    public void updateObsLight(List<ObsBlock> obsBlockList)
            throws ServiceException {
        // Each OB goes through the status update, not through updateOBLight.
        for (ObsBlock obsBlock : obsBlockList) {
            this.obsBlockService.updateOBStatus(obsBlock);
            
        }
    }

    @Override
    public void assignNewSchedRep(SchedNode node, Integer schedRepId, Float ipVersion)
            throws ServiceException {

        // Walks the subtree. Each node whose sched rep differs is moved and saved; for a
        // container, that save also re-applies its priority to its children. OB nodes always have
        // their OB moved and saved. The OB's IP version is updated when it differs from the target
        // version.
        Integer nodeSchedRepId = node.getSchedRepId();
        // if the program is different change it
        // (drag & move case).
        boolean sameRunId = nodeSchedRepId.equals(schedRepId);
        if (!sameRunId) {
            node.setSchedRepId(schedRepId);
            this.saveOrUpdateNode(node);
        }
        if (node instanceof ObsBlockNode) {
            ObsBlockNode obNode = (ObsBlockNode) node;
            ObsBlock ob = this.findObsBlock(obNode.getObId());
            // drag and drop case
            ob.setSchedRepId(schedRepId);
            this.saveOrUpdate(ob);
            // need to change OB ip
            BigDecimal runVersion = BigDecimal.valueOf(ipVersion.floatValue());
            // Both versions are rounded to two decimals before comparing, because the two float
            // conversions differ. new BigDecimal(1.05f) is 1.0499999523162841796875, while
            // BigDecimal.valueOf(1.05f) is 1.0499999523162842; both round to 1.05. Equal scales
            // also make equals compare values only.
            BigDecimal obVersion = new BigDecimal(ob.getObsDescription().getIpversion().floatValue());
            // need to round to make the comparison
            runVersion = runVersion.setScale(2, RoundingMode.HALF_EVEN);
            obVersion =  obVersion.setScale(2, RoundingMode.HALF_EVEN);
            if (!runVersion.equals(obVersion)) {
                this.obsBlockService.updateIPVersion(ob, ipVersion);
            }
        }

        List<SchedEdge> children = this.findChildren(node);
        for (SchedEdge child : children) {
            assignNewSchedRep(child.getSchedNode(), schedRepId, ipVersion);
        }

    }

    @Override
    public void deleteTimeLinkTimeIntervals(TimeLink timeLink) throws ServiceException {
        this.timeLinkService.deleteTimeIntervals(timeLink);
    }

    public List<Integer> findTimeLinkTimeIntervals(TimeLink timeLink) throws ServiceException {
        return this.timeLinkService.findTimeLinkTimeIntervals(timeLink);
    }
 
    @Override
    public void deleteNonExecuted(SchedNode node) throws ServiceException {
        try {
            this.schedNodeDAO.deleteNonExecuted(node);
        }
        catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public String generateBreakdownReport(ObsBlock ob, Integer remoteId)throws ServiceException {
        String report = null;
        // The report is labelled with the sched rep's string form. Science OBs need an instrument
        // configuration for their instrument and IP version and fail without one; other types use
        // the calibration report.
        SchedRep schedRep = this.runService.findSchedRepProposalById(ob.getSchedRepId());
        String runCode = schedRep.toString();
        if (ob.getType() == ObsBlock.Type.OBS_BLOK) {
            String instrumentName = ob.getObsDescription()
                    .getInstrument();
            Float ipVersion = ob.getObsDescription()
                    .getIpversion();
            Instrument instrument = this.getInstrument(instrumentName,
                    ipVersion);
            if(instrument == null){
                throw new ServiceException("There is no instrument configuration "+instrumentName+
                        ipVersion+" available for this ob: "+ob.getObId());
            }
            report = ObsBlockBreakdownReporter.generateObsBlockReport(
                    this.instrumentService, ob, remoteId, runCode,instrument);
        } else {
            report = ObsBlockBreakdownReporter
                    .generateCalibrationBlockReport(this.instrumentService, ob,
                            remoteId, runCode);
        }
        return report;
    }

    @Override
    public Instrument getInstrument(String instrumentName, Float ipVersion)
            throws ServiceException {
        Instrument instrument = this.instrumentService.getInstrument(instrumentName, ipVersion.floatValue());
        return instrument;
    }
    
    // verify that the time link has time constraints.
    // 1) the first OB has an other than zero absolute time constraint
    // 2) any OBs have a time interval constraint
    public boolean hasInvalidTimeConstraints(TimeLink timeLink)throws ServiceException {
        // Returns true as soon as the edge at index 0 has any non-zero absolute or relative bound,
        // or an OB at a later index has at least one time interval; otherwise it returns false.
        // Children that are not OB nodes are not inspected for intervals.
        boolean timeIntervals = false;
        List<TimeLinkEdge> children = this.timeLinkService.findChildren(timeLink.getNodeId());
        for (TimeLinkEdge edge : children) {
            if(edge.getIndex() > 0){
                SchedNode child = edge.getSchedNode();
                if (child instanceof ObsBlockNode) {
                    ObsBlockNode obNode = (ObsBlockNode) child;
                    SummaryObsBlock summary = findSummaryObsBlock(obNode.getObId(), false);
                    if(summary.getNumTimeIntervals() > 0){
                        timeIntervals = true;
                        break;                        
                    }                    
                }
            }
            if(edge.getIndex() == 0 && 
                    (edge.getAbsEarliest() > 0 
                    || edge.getAbsLatest() > 0
                    || edge.getEarliestAfterPrevious() > 0             
                    || edge.getLatestAfterPrevious() > 0 )){
               timeIntervals = true;  
               break;
            }            
        }
        return timeIntervals;
    }
    
    public void setRunService(ObservingRunService runService) {
        this.runService = runService;
    }

    @Override
    public List<Integer> findInQueues(Integer nodeId) throws ServiceException {
        return this.obsBlockService.findInQueues(nodeId);
    }
    
    @Override
    public List<Integer> findInQueuesOBsValidToCheckOut(Integer nodeId)
            throws ServiceException {
        return this.obsBlockService.findInQueuesOBsValidToCheckOut(nodeId);
    }

    @Override
    public SchedRep findSchedRep(Integer schedRepId) throws ServiceException {
        return this.runService.findSchedRepById(schedRepId);
    }

    @Override
    public SchedRep findSchedRepLight(Integer schedRepId)
            throws ServiceException {
        return this.runService.findSchedRepLightById(schedRepId);
    }

    @Override
    public UsgFile getUsgFile(Integer obId) throws ServiceException {       
      return this.obsBlockService.getUsgFile(obId);
    }
    
    @Override
    public void updateUsgFile(UsgFile usgFile) throws ServiceException {
        this.obsBlockService.updateUsgFile(usgFile);     
   }

    @Override
    public List<SchedNode> findSchedNodesById(Set<Integer> nodeIdSet)
            throws ServiceException {
        try {
            return this.schedNodeDAO.findSchedNodesById(nodeIdSet);
        }
        catch (DAOException e) {
        LOG.error(e);
        throw new ServiceException(e);
        }
    }

    
    public  FindingChart getFindingChartSameChecksumSameRunOrNull(ObsBlock ob,BigDecimal fcChecksum)  throws ServiceException {
        return this.obsBlockService.getFindingChartSameChecksumSameRunOrNull(ob, fcChecksum);
    }

    @Override
    public SchedEdge assignTargetToNewOB(ObsBlockNode origOBNode, TargetPackage target, SchedNode parentNode) throws ServiceException {
        // Copies the OB, gives the copy the target, links the two both ways and saves the copy. It
        // then appends a new OB node for the copy at the end of parentNode, using the parent's
        // sched rep and the original node's priority. A parent with four children gets the new
        // node at index 4.
        ObsBlock ob = getObsBlockService().findById(origOBNode.getObId());
        ObsBlock obnew = getObsBlockService().cloneAndSave(ob);       
        
        // assign the new target to the cloned OB
        obnew.setTargetPackage(target);
        target.setObsBlock(obnew);
        target.setObId(obnew.getObId());

        getObsBlockService().saveOrUpdate(obnew);

        ObsBlockNode obNode = new ObsBlockNode(parentNode.getSchedRepId(), obnew.getObId(),origOBNode.getUserPriority()); 
        int childCount = findChildren(parentNode).size();
        SchedEdge newEdge = addChild(obNode, parentNode, childCount);
        return newEdge;
     }

    public void setBaselineDAO(BaselineDAO baselineDAO) {
        this.baselineDAO = baselineDAO;
    }

    @Override
    public List<Baseline> findBaselines() throws ServiceException {
        try {
            return this.baselineDAO.findAll();  
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public void saveOrUpdate(Baseline baseline) throws ServiceException {
        try {
            this.baselineDAO.saveOrUpdate(baseline);
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    } 
    
    @Override
    public void saveOrUpdateLocal(Baseline baseline) throws ServiceException {
        try {
            this.baselineDAO.saveOrUpdateLocal(baseline);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public Baseline findBaselineByName(String baselineName)
            throws ServiceException {
        try {
            return this.baselineDAO.findByName(baselineName);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public void deleteOrphanFindingCharts(ObsBlock obsBlock,FindingChart[] findingCharts) throws ServiceException {
        this.obsBlockService.deleteOrphanFindingCharts(obsBlock,findingCharts);
    }    
    
    /**
     * If a node has not a current schedrepid, replace it.
     * This operation scans recursively for all the children.
     * @param newSchedRepId
     * @param node
     * @throws ServiceException 
     */
    @Override
    public void updateSchedRepIds( Integer newSchedRepId, SchedNode node) throws ServiceException {
        // Nodes already checked in are not changed, but their children are still visited. For a
        // node that is not checked in, an OB node whose OB is editable and in another sched rep
        // has its OB moved and its finding charts re-homed. Each chart is copied with no id into
        // the new sched rep, and an existing chart of that run with the same checksum is used
        // instead of the copy.
        if(node == null) return;
        
        if(!node.isCheckedIn()){
            if(!node.getSchedRepId().equals(newSchedRepId)){
                node.setSchedRepId(newSchedRepId);
                saveOrUpdateNode(node);
            }            

            if(node instanceof ObsBlockNode){
              ObsBlock obsBlock = findObsBlockLight(((ObsBlockNode)node).getObId());
              if(OBStatus.Status.isEditableStatus(obsBlock.getStatus()) && !obsBlock.getSchedRepId().equals(newSchedRepId)){
                  obsBlock.setSchedRepId(newSchedRepId);
                  // steps to update the local finding charts
                  Set<FindingChart> findingChartsForOB = obsBlockService.getFindingChartsForOb(obsBlock.getObId()); 
                  // A TreeSet without a comparator, so FindingChart must be Comparable, and copies
                  // that compare equal collapse into one.
                  Set<FindingChart> localFcharts = new TreeSet<FindingChart>();
                  for (final FindingChart fChart : findingChartsForOB) {
                      FindingChart fc = (FindingChart) fChart.clone();
                      fc.setFcId(null);
                      fc.setSchedRepId(newSchedRepId);
                      localFcharts.add(fc);
                  }
                  // The OB is saved once with no charts, then saved again with the resolved set.
                  obsBlock.getFindingCharts().clear();
                  this.saveOrUpdate(obsBlock); 
                  
                  for (FindingChart fc : localFcharts) {
                      FindingChart fchart = getFindingChartSameChecksumSameRunOrNull(obsBlock, fc.getFcChecksum());
                      if(fchart != null){
                          obsBlock.getFindingCharts().add(fchart);
                      }else{
                          obsBlock.getFindingCharts().add(fc);
                      }
                  }
                  this.saveOrUpdate(obsBlock);
              }
            }
        }
        
        List<SchedEdge> children = findChildren(node);
        for (final SchedEdge child : children) {
            updateSchedRepIds(newSchedRepId, child.getSchedNode());
        }
    }    
    
    
    /**
     * Move the node and its children to the latest schedRep of its run.
     */
    @Override
    public void updateSchedRepForNodeId(Integer localNodeId) throws ServiceException {
        // The node's current sched rep leads to its run, and the subtree moves to that run's
        // latest sched rep under the rules of updateSchedRepIds.
        SchedNode node = findSchedNode(localNodeId);
        SchedRep schedRep = findSchedRep(node.getSchedRepId());
        ObsRun run = schedRep.getObsRun();
        SchedRep latestSchedRep = findLatestSchedRepForRun(run);
        updateSchedRepIds(latestSchedRep.getId(), node);
    }

    @Override
    public SchedEdge updateLocal(SchedEdge localSchedEdge,
            SchedEdge remoteSchedEdge, ObsBlock remoteOB) throws ServiceException {
        // Replaces the local OB only when the remote last-modified date differs. In that case the
        // local edge and node are deleted, the remote OB is stored under the local OB id, the
        // remote node is saved with the local node and OB ids, and the local edge is saved again
        // as a new edge. Equal dates return the edge untouched. The local node must be an OB node.
        SchedNode localNode = localSchedEdge.getSchedNode(); 
        SchedNode remoteNode = remoteSchedEdge.getSchedNode();
        ObsBlockNode localOBNode = (ObsBlockNode) localNode;
        ObsBlock localOB = findObsBlock(localOBNode.getObId());
        if(localOB == null){
            throw new java.lang.IllegalStateException("OB id= "+localOBNode.getObId() +  " not found in the local DB.");
        }
        if(remoteOB == null){
            throw  new java.lang.IllegalStateException("remoteOB argument should not be null");
        }
        Integer localObId = localOB.getObId();
        Integer localNodeId = localNode.getNodeId();
        
        if(!remoteOB.getLastModDate().equals(localOB.getLastModDate())){
            // remove previous OB i.e delete edge and node.
            deleteEdge(localSchedEdge);
            deleteNode(localOBNode);
            
            // store the new OB
            localOB = saveObWithNewId(localObId, remoteOB);
            
            // store the new schednode with local assigned ids.
            localOBNode = (ObsBlockNode) remoteNode;
            localOBNode.setObId(localObId);
            localOBNode.setNodeId(localNodeId);
            
            saveWithAssignedId(localOBNode);
            
            // store the sched edge
            localSchedEdge.setEdgeId(null);           
            saveOrUpdateEdge(localSchedEdge);
        }
        return localSchedEdge;
    }

    @Override
    public void updateWithoutState(ObsBlock obsBlock) throws ServiceException {
        getObsBlockService().updateWithoutState(obsBlock);
    }

    @Override
    public List<ObsBlock> findObsBlocksForStatusChange(Integer[] obIdList) throws ServiceException {
        return this.obsBlockService.findObsBlockForStatusChange(obIdList);
    }

    public ObsBlock findObsBlockForStatusChange(Integer obId)throws ServiceException {
        // Single-id form of the status-change lookup; returns null when nothing is found.
        Integer[] obIdList = new Integer[1];
        obIdList[0] = obId;
        List<ObsBlock> obs = this.obsBlockService.findObsBlockForStatusChange(obIdList);
        if (!obs.isEmpty()) return obs.get(0);
        else return null;
    }

    @Override
    public void createAndSaveMasks(ObsBlock obsBlock) throws ServiceException {
        this.maskService.createAndSaveMasks(obsBlock);       
    }    
    
    @Override
    public  Map<Integer, Mask> findMasksByObId(Integer obId) throws ServiceException{
        return this.maskService.findByObId(obId);
    }

    /**
     * Returns true if all the container's children are included.
     */
    @Override
    public boolean isAllContainerOBsIncluded(Integer[] obIds) throws ServiceException {
        return this.obsBlockService.isAllContainerOBsIncluded(obIds);
    }
    
    /**
     * Return the time link obs to be validate because they do not have observable time constraints.
     * @param obIdArray
     * @return
     */
    public List<Integer> findTimeLinkObs(Integer[] obIdArray)  throws ServiceException{
        return this.obsBlockService.findTimeLinkObs(obIdArray);
    }    

    
    @Override
    public SchedRep getSchedRepWithPhaseOneTargets(Integer schedRepId) throws ServiceException{
        return this.runService.getSchedRepWithPhaseOneTargets(schedRepId);
    }
    

    public Map<Integer, Mask> loadMasks(ObsBlock ob)
            throws ServiceException {
        // An OB without masks gets an empty map, never null.
        Map<Integer, Mask> masks = new HashMap<Integer, Mask>();
        
        if (this.maskService.hasMasks(ob)) {
            masks = this.findMasksByObId(ob.getObId());
        }
        
        return masks;
        
    }

    @Override
    public InstrumentConstraintConfig[] instrumentConstraints(String instrument, float ipVersion)
            throws ServiceException {
        return this.instrumentService.instrumentConstraints(instrument, ipVersion);
    }

    @Override
    public boolean isVimosMosOb(ObsBlock obsBlock) throws ServiceException {

        return this.maskService.isVimosMosOb(obsBlock);
    }

    @Override
    public void updateMask(Mask mask) throws ServiceException {
        this.maskService.saveOrUpdate(mask);    
    }

    @Override 
    public List<ObsBlock> findObsBlocksListByMaskId(Integer maskId) throws ServiceException{
        return this.maskService.findObsBlocksListByMaskId(maskId);
    }
    
    
    public boolean allBelongToSameContainer(Integer[] obIdsArray) throws ServiceException {
        return this.obsBlockService.allBelongToSameContainer(obIdsArray);
    }
    
    public ObsBlock findObsBlockWithMasks(Integer obId)  throws ServiceException {
        // When the OB has a description, the description always gets a mask map. The map is empty
        // unless the instrument configuration exists and declares masks.
        ObsBlock ob = findObsBlock(obId);
        if(ob != null && ob.getObsDescription() != null){
            Map<Integer, Mask> masks = new HashMap<Integer, Mask>();
            String instrumentName = ob.getObsDescription().getInstrument();
            Float instrumentVersion = ob.getObsDescription() .getIpversion();
            Instrument instrument = this.instrumentService.getInstrument(instrumentName, instrumentVersion);
            if(instrument != null && instrument.hasMasks()){
                masks = findMasksByObId(ob.getObsDescription().getObId());
            }
            ob.getObsDescription().setMasks(masks);
        }
        return ob;
    }
    
    public List<Integer> updateTimeLink(ObsBlock obsBlock, OBStatus.Status oldStatus,
            Boolean validate, Character sitecode, Integer accountId, String appname) throws ServiceException {
        return null;
    }

    @Override
    public List<ObsBlock> findTimeLinkObsByContainer(Set<Integer> timeLinkContainer) throws ServiceException {
        return null;
    }

    public List<AuditData> findAuditInfo(String title,String progId)throws ServiceException {
        return auditDataService.findAuditInfo(title, progId);

    }

    @Override
    public void saveAuditInfo(String title,String description) {
        // Audit failures are logged and swallowed, so callers never see them; logPushPull and
        // logFailureEvent do the same.
        try {
            auditDataService.saveAuditInfo(title, description);
        }
        catch (ServiceException e) {
            LOG.error("Cannot save Audit info: "+e.getMessage());
        }        
    }

    @Override
    public void logPushPull(String description) {
        try {
            auditDataService.logPushPull(description);
        }
        catch (ServiceException e) {
            LOG.error("Cannot save Audit info: "+e.getMessage());
        }
        
    }

    @Override
    public AuditData findAuditByDate(String title, long date)
            throws ServiceException {
        return auditDataService.findAuditByDate(title, date);
    }
    
    @Override
    public void logFailureEvent(String description, String report) {
        try {
            auditDataService.logFailureEvent(description, report);
        }
        catch (ServiceException e) {
            LOG.error("Cannot save Audit info: "+e.getMessage());
        }
        
    }
    
    @Override
    public UsdReadmeDetails readUsdReadmeDetails(Integer runId,Integer schedRepId, String sitecode) throws ServiceException {
        return usgFileService.readUsdReadmeDetails(runId,schedRepId, sitecode);
     }

    @Override
    public void saveUsdReadmeDetails(UsdReadmeDetails usdFile, Integer runId, String sitecode) throws ServiceException {
        usgFileService.saveUsdReadmeDetails(usdFile, runId, sitecode);

    }

    @Override
    public void updateUsdReadmeDetails(UsdReadmeDetails usdFile, Integer runId, String sitecode) throws ServiceException {
        usgFileService.updateUsdReadmeDetails(usdFile, runId, sitecode);

    }     
    
    @Override
    public Readme getReadme(Integer runId) throws ServiceException {
        return this.readmeService.getReadme(runId);
    }
    
    @Override
    public ReadmeMetaData getInstrumentMetaData(String instrumentName, SchedRep schedRep) throws ServiceException {
      return this.readmeService.getInstrumentMetaData(instrumentName, schedRep);
    }


    public UsgFileService getUsgFileService() {
        return usgFileService;
    }



    public void setUsgFileService(UsgFileService usgFileService) {
        this.usgFileService = usgFileService;
    }

    @Override
    public Profile findProfileById(Integer profileId) throws ServiceException {
        return accountService.findProfileById(profileId);
    }


    public AuditDataService getAuditDataService() {
        return auditDataService;
    }



    public void setAuditDataService(AuditDataService auditDataService) {
        this.auditDataService = auditDataService;
    }



    public ReadmeService getReadmeService() {
        return readmeService;
    }



    public void setReadmeService(ReadmeService readmeService) {
        this.readmeService = readmeService;
    }

    @Override
    public void updateExecOBsSequences(Integer[] allObIds)
            throws ServiceException {
        this.onlineExecSeqService.updateExecOBsSequences(allObIds);
        
    }

    public OnlineExecutionSequenceService getOnlineExecSeqService() {
        return onlineExecSeqService;
    }



    public void setOnlineExecSeqService(OnlineExecutionSequenceService onlineExecSeqService) {
        this.onlineExecSeqService = onlineExecSeqService;
    }

    @Override
    public AccountProposal getAccountPI(Integer obId) throws ServiceException {
      return obsBlockService.getPI(obId);
    }

    @Override
    public List<String> getAllInstrumentsForParanal() throws ServiceException {
        return obsBlockService.getAllInstrumentsForParanal();
    }



    @Override
    public List<ObsBlockLightContainer> findConcatenationObs(
            List<String> instruments, long startTime, long endTime)
            throws ServiceException {
        List<ObsBlockLightContainer> obInfoList = this.obsBlockService.findVerifyConcWithinTimeRange(startTime, endTime, instruments);
        return obInfoList;
    }



    @Override
    public List<ObsBlockLightContainer> findTimeFailedObs(
            List<String> instruments, long startTime, long endTime)
            throws ServiceException {
        List<ObsBlockLightContainer> obFailedInfoList = this.obsBlockService.findFailedObs(instruments, startTime, endTime);
        return obFailedInfoList;
    }



    @Override
    public List<ObsBlockLightContainer> findPostObsByTimeAndInstrument(
            Long startTime, Long endTime, List<String> instruments)
            throws ServiceException {
        return this.obsBlockService.findPostObsByTimeAndInstrument(startTime,endTime,instruments);
        }



    @Override
    public List<ObsBlockLightContainer> findVerifyNightObs(
            List<String> instruments, long startTime, long endTime)
            throws ServiceException {
        List<ObsBlockLightContainer> obInfoList = this.obsBlockService.findVerifyNightObs(instruments, startTime, endTime);
        return obInfoList;
    }



    @Override
    public List<OpticalComponent> getInstalledOptComponents()
            throws ServiceException {
        List<OpticalComponent> optComps = instrumentService.getInstalledOpticalComponents();
   
        return optComps;
    }

    @Override
    public List<Integer> findOBsInExecutionSequence(Integer maxObs, String hostname) throws ServiceException {
        return onlineExecSeqService.findOBsInExecutionSequence(maxObs, hostname);
    }

    @Override
    public List<Integer> findOBsInExecutionSequence(String hostname) throws ServiceException {
        return onlineExecSeqService.findOBsInExecutionSequence(hostname);
    }


    @Override
    public List<OnlineExecutionSequence> findExecutionSequence(String hostName) throws ServiceException {
        return onlineExecSeqService.findExecutionSequence(hostName);
        
    }

    @Override
    public List<ExecutionSequenceEntry> findExecutionSequenceEntries(String hostName) throws ServiceException {
        return onlineExecSeqService.findExecutionSequenceEntries(hostName);
        
    }    
    public void updateExecOBsSequences(Vector<Integer> allObIds) throws ServiceException {
        onlineExecSeqService.updateExecOBsSequences(allObIds);
    }
    
    public void deleteFromExecutionSequence( Set<Integer> obIds)throws ServiceException{      
        // The set is copied into a Vector for the sequence service, in the set's iteration order.
        onlineExecSeqService.deleteFromExecutionSequence(new Vector<Integer>(obIds));
    }

    @Override
    public List<SchedRep> findSchedRepLightByIdList(List<Integer> schedRepId)
            throws ServiceException {
       return this.runService.findSchedRepLightByIdList(schedRepId);
    }

    @Override
    public Map<String, Set<SchedNode>> gatherAllSchedNodes(Set<Integer> nodeIdSet) throws ServiceException {
        
        // Groups nodes by the string form of their sched rep, fetching each distinct sched rep
        // once. Sched reps with the same string form share one set. Within a set, nodes keep the
        // order of the DAO's list.
        Map<String,Set<SchedNode>> collectedNodes = new HashMap<String, Set<SchedNode>>();
        
        // first load all sched nodes
        List<SchedNode> nodeList = this.findSchedNodesById(nodeIdSet);
        // Gather all involved proposal to backtrack the sched node
        Map<Integer,SchedRep> schedRepIdMap = new HashMap<Integer,SchedRep>();
        for (SchedNode schedNode : nodeList) {
            if (schedRepIdMap.get(schedNode.getSchedRepId()) == null) {
                SchedRep rep = this.findSchedRep(schedNode.getSchedRepId());
                schedRepIdMap.put(schedNode.getSchedRepId(), rep);
            }
        }

        // group sched node by involved proposal
        for (SchedNode node : nodeList) {
            SchedRep rep = schedRepIdMap.get(node.getSchedRepId());
            Set<SchedNode> schedNodesForProposal = collectedNodes.get(rep.toString());
            if (schedNodesForProposal == null) {
                // LinkedHashSet keeps the insertion order
                schedNodesForProposal = new LinkedHashSet<SchedNode>();
                collectedNodes.put(rep.toString(), schedNodesForProposal);
            }
            schedNodesForProposal.add(node);
        }
        return collectedNodes;
    }

 
    @Override
    public void addToExecutionSequence(List<Integer> obIds, String hostname) throws ServiceException{
       
        
        // Appends after the host's highest sequence number, starting from 0 when it has none; a
        // maximum of 7 with three ids gives 8, 9 and 10. Each entry is saved separately. A failed
        // save is rethrown with the OB and host, and nothing here undoes the entries saved before
        // it.
        Integer maxSeq = onlineExecSeqService.findMaxSequenceByHost(hostname);
        if (maxSeq == null){
            maxSeq = -1;
        }
        for ( Integer obId : obIds ){
            maxSeq = maxSeq + 1;
            OnlineExecutionSequence seqEntry = new OnlineExecutionSequence(obId, maxSeq, hostname);
            try {
                onlineExecSeqService.save(seqEntry);
            } catch (ServiceException e) {
                 throw new ServiceException("Error inserting OB "+ obId + " for hostname " + hostname + " in "
                 +" execution sequence.\n Is the OB already added from another location?", e);
            }
        }
    }

  public List<ExecutionSequenceEntry> findExecSeqEntriesByObIdAndHost(List<Integer> obIds, String hostname)throws ServiceException {
      return onlineExecSeqService.findByObIdAndHost(obIds, hostname);
  }    
    
  @Override
  public Map<Integer, List<Template>> findTemplatesByObIdList(List<Integer> obIds) throws ServiceException {
    Map<Integer, List<Template>> mapList = obsBlockService.findTemplatesByObIdList(obIds);
      return mapList;
  }

    public AccountService getAccountService() {
        return accountService;
    }



    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

  @Override
  public boolean isUsingLaser(String instrument, List<Template> templates) {
    return obsBlockService.isUsingLaser(instrument, templates);
  }

  @Override
  public boolean isLaserSensitive(String instrument, List<Template> templates) {
    return obsBlockService.isLaserSensitive(instrument, templates);
  }

  /** Add laser usage and laser sensitivity to the execution sequence entries. 
   * @throws ServiceException 
   * @see #findTemplatesByObIdList */
  @Override
  public void addLaserInfo(List<ExecutionSequenceEntry> entries) throws ServiceException {
    // Does one bulk template lookup for all entries, then sets both laser flags on each entry. An
    // entry whose OB has no templates in the map passes null to the checks.
    List<Integer> obIds = new ArrayList<Integer>();
    for (ExecutionSequenceEntry entry : entries) {
      obIds.add(entry.getObId());
    }
    Map<Integer, List<Template>> templateMap = findTemplatesByObIdList(obIds);
      for (ExecutionSequenceEntry entry : entries) {
        List<Template> templates = templateMap.get(entry.getObId());
        boolean usesLaser = isUsingLaser(entry.getInstrument(), templates);
        boolean laserSensitive = isLaserSensitive(entry.getInstrument(), templates);
        entry.setUsesLaser(usesLaser);
        entry.setLaserSensitive(laserSensitive);
      }
  }

}
