package org.renvivel.ohs.dal.phase2.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.utils.EphemerisUtils;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.dfs.phase2.EphemerisPoint;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.MaskFors2;
import org.renvivel.ohs.domain.phase2.ObBaseline;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockMaskInfo;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsBlockParentInfo;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Schedule;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.util.ObListContainer;
import org.renvivel.ohs.util.ParamKeyValues;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.ResultTransformer;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * This class provides data access methods for handling ObsBlock objects.
 */

public class ObsBlockDAOImpl extends HibernateDAO<ObsBlock> implements ObsBlockDAO {
    /**
     * Largest number of ids bound to one IN-list parameter per query. The batched loaders split
     * their input into chunks of this size, e.g. 650 ids give queries of 300, 300 and 50 ids.
     */
    static final int MAX_IN_VALUES = 300;
    /**
     * Smaller chunk size, used only by the batched findObsBlockWithoutFCData.
     */
    static final int MID_IN_VALUES = 100;
    static final int LOW_IN_VALUES = 30;

    /**
     * Passed to the verification queries as the "vObId" parameter, together with the visitor mode
     * value.
     */
    static final int VISITOR_OB_ID = 200000000;

    // Named queries for finding summaries per run
    private String queryFindFindingChartNamesPerRun;
    private String queryFindSummariesPerRun;
    // Named queries for finding summaries per ob
    private String queryFindFindingChartNames;
    private String queryFindSummary;
    // Named queries for the repository ids of the OBs (per ob, per run): the local store's
    // associations; none where the store keeps no association (the repository)
    private String queryFindRemoteId;
    private String queryFindRemoteIdsPerRun;

    /**
     * Groups the OBs returned for concatenation checks by concatenation id, keeping the order in
     * which the query returned them.
     */
    private class ConcatenationUtilCache {
        private Map<Integer, List<ObsBlock>> concatenationMapList = new HashMap<Integer, List<ObsBlock>>();

        /**
         * The list for a concatenation is created on first use, so get returns null only for ids
         * that were never added.
         */
        public void add(Integer concatenation, ObsBlock ob) {
            List<ObsBlock> list = this.concatenationMapList.get(concatenation);
            if (list == null) {
                list = new ArrayList<ObsBlock>();
                this.concatenationMapList.put(concatenation, list);
            }

            list.add(ob);
        }

        public Set<Integer> keySet() {
            return this.concatenationMapList.keySet();
        }

        public List<ObsBlock> get(Integer concatenationId) {
            return this.concatenationMapList.get(concatenationId);
        }

    }

    private static Logger LOG = Logger.getLogger(ObsBlockDAOImpl.class);
    private String findObsBlockNoParentQuery;

    /**
     * Sets an assigned Id for a given ObsBlock object and also inserts the ObsBlock object detached from any session.
     * This will work only if the object does not have an id set as it will do an insert and not an update.
     * 
     * @param newOB
     *            object to be saved.
     */

    public void saveWithAssignedId(ObsBlock newOB) throws DAOException {
        super.save("ObsBlockAssigned", newOB);

    }

    /**
     * This method updates a minimal set of fields in the ObsBlock on Phase II.
     * 
     * @param ob
     *            the minimal set of fields to be updated.
     */

    public void updateLightObsBlock(ObsBlock ob) throws DAOException {
        // Goes through the "ObsBlockLight" mapping, so only the fields mapped there are written.
        super.update("ObsBlockLight", ob);
    }

    /**
     * This method is required by the base class HibernateDAO. It is used to implement the find method for a single ObsBlock with all
     * parent and children Ob's
     * 
     * @param id
     *            the ob id to find the ObsBlock.
     * 
     * @return the found ObsBlock object.
     */
    public ObsBlock find(Integer id) throws DAOException {
        ObsBlock ob = null;

        Object[] params = new Object[1];
        params[0] = id;

        try {
            // get returns null when no OB has this id. Spring data access errors are rethrown as
            // DAOException.
            ob = (ObsBlock) getHibernateTemplate().get("ObsBlock", id);
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }

        return ob;
    }

    public void delete(ObsBlock ob) throws DAOException {
        super.delete("ObsBlock", ob);
    }

    public void save(ObsBlock ob) throws DAOException {
        super.save("ObsBlock", ob);
    }

    public void update(ObsBlock ob) throws DAOException {
        super.update("ObsBlock", ob);
    }

    public void saveOrUpdate(ObsBlock obsBlock) throws DAOException {
        super.saveOrUpdate("ObsBlock", obsBlock);
    }

    /**
     * This methods returns the light version of an ObsBlock given its Id.
     * 
     * @param obId
     *            of the ObsBlock
     * @return the light version of the ObsBlock
     */
    public ObsBlock findLightObsBlock(Integer obId) throws DAOException {
        ObsBlock ob = (ObsBlock) super.getHibernateTemplate().get("ObsBlockLight", obId);
        return ob;
    }

    /**
     * This methods returns the light version of an ObsBlock given its Id and fetching only the ObsBlockNode.
     * 
     * @param obId
     *            of the ObsBlock
     * @return the light version of the ObsBlock
     */
    public ObsBlock findObsBlockWithoutFCData(Integer obId) throws DAOException {
        ObsBlock ob = (ObsBlock) super.getHibernateTemplate().get("ObsBlockWithoutFCData", obId);
        return ob;
    }

    /**
     * This methods returns the light version of an ObsBlock given its Id and fetching only the ObsBlockNode.
     * 
     * @param obId
     *            of the ObsBlock
     * @return the light version of the ObsBlock
     */
    public ObsBlock findObsBlockWithoutStatus(Integer obId) throws DAOException {
        ObsBlock ob = (ObsBlock) super.getHibernateTemplate().get("ObsBlockWithoutStatus", obId);
        return ob;
    }

    /**
     * This method retrieves a List of ObsBlock Ids from a given run. Note, that we want to find Ob Ids, which do not have parents in the
     * given run. This is required to avoid trying to find OBs which are children of OBs from another run.
     * 
     * @param schedRepId
     *            the Id of the run for which to find ObsBlocks.
     * @return a list of Ids for found ObsBlocks.
     */

    public List<Integer> findWithNoParentByRun(Integer schedRepId) throws DAOException {
        Object[] params = new Object[1];
        params[0] = schedRepId;

        try {
            // The named query is injected through setFindObsBlockNoParentQuery and must be set
            // before this method is called.
            List<Integer> ids = getHibernateTemplate().findByNamedQuery(findObsBlockNoParentQuery, params);
            return ids;
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Returns the list of Observing Block scheduled into a particular Block/Queue full scheduled with a Calendar Slot assigned (INB, OSF,
     * OUTB)
     * 
     * @param queues
     *            List of available queues to find the scheduled Observing Block.
     * @return the list of ObsBlockTargetInfo objects that contains information relative to the scheduling
     */
    public List<ObsBlockTargetConstraintInfo> getObsBlockTargetConstraintInfo(List<Integer> queues) throws DAOException {
        List<ObsBlockTargetConstraintInfo> obInfoList = new ArrayList<ObsBlockTargetConstraintInfo>();
        String[] paramNames = new String[1];
        paramNames[0] = "queues";

        Object[] paramValues = new Object[1];
        paramValues[0] = queues;
        try {
            // The whole queue list is bound to one named parameter and is not split into batches.
            List<?> obList = getHibernateTemplate().findByNamedQueryAndNamedParam("findObsBlockTargetConstraintInfo", paramNames,
                    paramValues);
            obInfoList = (List<ObsBlockTargetConstraintInfo>) obList;
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }

        return obInfoList;
    }

    public void addMovingTargetsEphemeris(ObsBlockTargetConstraintInfo ob, Date startTime) throws DAOException {
        // Reads the ephemeris stored under the OB id. The points are generated from startTime with
        // the "INS.EPHEM.RECORD" key.
        EphemerisFile ephemeris = (EphemerisFile) this.getHibernateTemplate().get(EphemerisFile.class, ob.getObId());
        List<EphemerisPoint> ephemerisPoints = EphemerisUtils.generateEphemerisPoints(ephemeris, "INS.EPHEM.RECORD", startTime, 0);
        ob.setEphemeris(ephemerisPoints);
    }

    /**
     * @param obVimosList
     *            the list of Vimos OB
     */
    public void loadVimosMaskInfo(List<ObsBlockTargetConstraintInfo> obVimosList) {
        String[] paramNames;
        Object[] paramValues;

        // Nodes based map
        Map<Integer, ObsBlockTargetConstraintInfo> obMapById = new HashMap<Integer, ObsBlockTargetConstraintInfo>();
        for (ObsBlockTargetConstraintInfo ob : obVimosList) {
            obMapById.put(ob.getObId(), ob);
        }

        if (obVimosList.size() > 0) {
            // Load data associated to VIMOS OB
            paramNames = new String[1];
            paramNames[0] = "obArray";

            paramValues = new Object[1];

            int i, j;

            // Work array for one batch. In the final, shorter batch the unused slots stay null and
            // are sent with the query.
            Integer[] tmpObList = new Integer[MAX_IN_VALUES];
            // Assuming values, too many in list
            int remainingNodes = obVimosList.size();
            // remaining nodes to be process
            j = 0;
            for (i = 0; i < obVimosList.size(); i++) {
                remainingNodes--;

                tmpObList[j] = obVimosList.get(i).getObId();
                j++;

                // Sends a query when the batch is full or when the last element of the list has
                // just been added.
                if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                    paramValues[0] = tmpObList;

                    // get all masks list from OB
                    List<ObsBlockMaskInfo> maskInfoList = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                            "findVimosMasksByObIdList", paramNames, paramValues);

                    // distribute masks to the relative OB Targets
                    for (ObsBlockMaskInfo maskInfo : maskInfoList) {
                        ObsBlockTargetConstraintInfo ob = obMapById.get(maskInfo.getObId());
                        ob.addMaskInfo(maskInfo);
                    }

                    // Reset temporal variables
                    j = 0;
                    tmpObList = new Integer[MAX_IN_VALUES];
                }
            }
        }
    }

    /**
     * @param obFors2List
     *            the list of FORS2 OB
     */
    public void loadFors2MaskInfo(List<ObsBlockTargetConstraintInfo> obFors2List) {
        String[] paramNames;
        Object[] paramValues;

        // Nodes based map
        Map<Integer, ObsBlockTargetConstraintInfo> obMapById = new HashMap<Integer, ObsBlockTargetConstraintInfo>();
        for (ObsBlockTargetConstraintInfo ob : obFors2List) {
            obMapById.put(ob.getObId(), ob);
        }

        if (obFors2List.size() > 0) {
            // Load data associated to FORS2 OB
            paramNames = new String[1];
            paramNames[0] = "obArray";

            paramValues = new Object[1];

            int i, j;

            Integer[] tmpObList = new Integer[MAX_IN_VALUES];
            // Assuming values, too many in list
            int remainingNodes = obFors2List.size();
            // remaining nodes to be process
            j = 0;
            for (i = 0; i < obFors2List.size(); i++) {
                remainingNodes--;

                tmpObList[j] = obFors2List.get(i).getObId();
                j++;

                if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                    paramValues[0] = tmpObList;

                    // get all masks list from OB
                    List<MaskFors2> maskInfoList = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                            "findFors2MasksByObIdList", paramNames, paramValues);

                    // distribute masks to the relative OB Targets
                    for (MaskFors2 mask : maskInfoList) {
                        // Looks the OB up by the mask id, so each returned mask must have the id
                        // of an OB in the batch.
                        ObsBlockTargetConstraintInfo ob = obMapById.get(mask.getId());
                        ObsBlockMaskInfo maskInfo = new ObsBlockMaskInfo(mask.getId(), ob.getStatus(), mask.getMaskStatus(), mask
                                .getMaskNaid(), mask.getManufacturedDate());
                        ob.addMaskInfo(maskInfo);
                    }

                    // Reset temporal variables
                    j = 0;
                    tmpObList = new Integer[MAX_IN_VALUES];
                }
            }
        }
    }

    /**
     * Attaches the optical components named in itemNames to each OB, in batches of MAX_IN_VALUES
     * OB ids. Each result row is [obId, tsId, componentName].
     */
    public void loadOptComponents(List<ObsBlockTargetConstraintInfo> obList, List<String> itemNames) {
        String[] paramNames;
        Object[] paramValues;

        // Nodes based map
        Map<Integer, ObsBlockTargetConstraintInfo> obMapById = new HashMap<Integer, ObsBlockTargetConstraintInfo>();
        for (ObsBlockTargetConstraintInfo ob : obList) {
            obMapById.put(ob.getObId(), ob);
        }

        if (obList.size() > 0) {
            // Load data associated to Optical Components
            paramNames = new String[2];
            paramNames[0] = "obArray";
            paramNames[1] = "itemNames";

            paramValues = new Object[2];

            int i, j;

            Integer[] tmpObList = new Integer[MAX_IN_VALUES];
            // Assuming values, too many in list
            int remainingNodes = obList.size();
            // remaining nodes to be process
            j = 0;
            for (i = 0; i < obList.size(); i++) {
                remainingNodes--;

                tmpObList[j] = obList.get(i).getObId();
                j++;

                if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                    paramValues[0] = tmpObList;
                    paramValues[1] = itemNames;

                    // get all components list from OB
                    List<?> components = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findOptComponentsByObIdList",
                            paramNames, paramValues);

                    // distribute components to the relative OB Targets
                    for (Object component : components) {
                        Object[] row = (Object[]) component;
                        Integer obId = (Integer) row[0];
                        Integer tsId = (Integer) row[1];
                        String componentName = (String) row[2];
                        ObsBlockTargetConstraintInfo ob = obMapById.get(obId);
                        // Null, empty and "none" (in any case) component names are skipped and are
                        // not added to the OB.
                        if (componentName != null && componentName.length() > 0 && (!componentName.equalsIgnoreCase("none"))) {
                            ob.addOptComponent(tsId, componentName);
                        }
                    }

                    // Reset temporal variables
                    j = 0;
                    tmpObList = new Integer[MAX_IN_VALUES];
                }
            }
        }
    }

    /**
     * Sets the baseline of each OB from the baseline rows returned, in batches. When several rows
     * have the same OB id, the last one returned is kept.
     */
    public void loadBaselineInfo(List<ObsBlockTargetConstraintInfo> obList) {
        String[] paramNames;
        Object[] paramValues;

        // Nodes based map
        Map<Integer, ObsBlockTargetConstraintInfo> obMapById = new HashMap<Integer, ObsBlockTargetConstraintInfo>();
        for (ObsBlockTargetConstraintInfo ob : obList) {
            obMapById.put(ob.getObId(), ob);
        }

        if (obList.size() > 0) {
            // Load data associated with baseline info
            paramNames = new String[1];
            paramNames[0] = "obArray";

            paramValues = new Object[1];

            int i, j;

            Integer[] tmpObList = new Integer[MAX_IN_VALUES];
            // Assuming values, too many in list
            int remainingNodes = obList.size();
            // remaining nodes to be processed
            j = 0;
            for (i = 0; i < obList.size(); i++) {
                remainingNodes--;

                tmpObList[j] = obList.get(i).getObId();
                j++;

                if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                    paramValues[0] = tmpObList;

                    // get Baselines from BaseLine table
                    List<ObBaseline> obBaselineList = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                            "findBaselinesAndObIdByObIds", paramNames, paramValues);

                    // iterate all baselines
                    Integer obId;
                    ObsBlockTargetConstraintInfo constraintInfo;
                    for (ObBaseline obBaseline : obBaselineList) {
                        obId = obBaseline.getObId();
                        constraintInfo = obMapById.get(obId);
                        // set up baseline on ObsBlockTargetConstraintInfo
                        constraintInfo.setBaseline(obBaseline.getBaseline());
                    }

                    // Reset temporal variables
                    j = 0;
                    tmpObList = new Integer[MAX_IN_VALUES];
                }

            }
        }
    }

    /**
     * Adds template parameter values to the OBs. templateParamMap maps a template name to the
     * parameter names that are wanted. All templates and all parameters are sent as two flat
     * lists, so the query can return pairs that were never configured together. Those rows are
     * filtered out below.
     */
    public void loadParamValues(List<ObsBlockTargetConstraintInfo> obList, Map<String, List<String>> templateParamMap) {

        String[] templateParamNames;
        Object[] templateParamValues;
        List<ParamKeyValues> paramValues;

        // Nodes based map
        Map<Integer, ObsBlockTargetConstraintInfo> obMapById = new HashMap<Integer, ObsBlockTargetConstraintInfo>();
        for (ObsBlockTargetConstraintInfo ob : obList) {
            obMapById.put(ob.getObId(), ob);
        }

        // Retrieve the template parameter names list
        List<String> templateList = new ArrayList<String>();
        List<String> parameterList = new ArrayList<String>();

        templateList.addAll(templateParamMap.keySet());
        List<String> listParamName;
        for (String template : templateList) {
            listParamName = templateParamMap.get(template);
            parameterList.addAll(listParamName);
        }

        // Nothing is queried if there are no OBs, no templates, or no parameter names.
        if (obList.size() > 0 && templateList.size() > 0 && parameterList.size() > 0) {

            // Load data associated to given parameter values
            templateParamNames = new String[3];
            templateParamNames[0] = "obArray";
            templateParamNames[1] = "templateNames";
            templateParamNames[2] = "parameterNames";

            templateParamValues = new Object[3];
            templateParamValues[1] = templateList;
            templateParamValues[2] = parameterList;

            int i, j;

            Integer[] tmpObList = new Integer[MAX_IN_VALUES];
            // Assuming values, too many in list
            int remainingNodes = obList.size();
            // remaining nodes to be process
            j = 0;
            for (i = 0; i < obList.size(); i++) {
                remainingNodes--;

                tmpObList[j] = obList.get(i).getObId();
                j++;

                if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                    templateParamValues[0] = tmpObList;

                    // get Parameter values from template parameter tables
                    paramValues = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findParamsByObIdList", templateParamNames,
                            templateParamValues);

                    // fill the list of given parameter values resp template-parameter
                    Integer pbId;
                    ObsBlockTargetConstraintInfo constraintInfo;
                    for (ParamKeyValues templateParamMultipleValue : paramValues) {
                        pbId = templateParamMultipleValue.getObId();

                        constraintInfo = obMapById.get(pbId);

                        // Rows for OB ids that are not in the list are ignored.
                        if (constraintInfo != null) {
                            List<String> paramNameList = templateParamMap.get(templateParamMultipleValue.getTemplate());

                            // check if the couple is defined on file
                            if (paramNameList != null && paramNameList.contains(templateParamMultipleValue.getParameter())) {
                                // A stored value can hold several space-separated values. Each one
                                // becomes its own ParamKeyValues, e.g. "A B" gives two entries.
                                String[] values = TextUtils.stringToStringArray(templateParamMultipleValue.getValue(), " ", true);

                                // for each value set up a ParamKeyValues
                                for (String paramValue : values) {
                                    ParamKeyValues templateParamValue = new ParamKeyValues(templateParamMultipleValue.getObId(),
                                            templateParamMultipleValue.getTemplate(), templateParamMultipleValue.getParameter(),
                                            paramValue);

                                    constraintInfo.addParam(templateParamValue);
                                }
                            } else {
                                LOG.warn("The [template:parameter] couple retrieved is not defined in configuration. "
                                        + "Param data found: " + templateParamMultipleValue);
                            }

                        }
                    }

                    // Reset temporal variables
                    j = 0;
                    tmpObList = new Integer[MAX_IN_VALUES];
                }
            }
        }
    }

    /**
     * This methods loads the default values of Templates for the OBs in the list using the name of the templates passed in input.
     * 
     * @param obList
     *            the list of OBs to load the default values for
     * @param templateListName
     *            the names of the templates
     */

    public void loadTplValues(List<ObsBlockTargetConstraintInfo> obList, Set<String> templateListName) {
        String[] paramNames;
        Object[] paramValues;

        // Nodes based map
        Map<Integer, ObsBlockTargetConstraintInfo> obMapById = new HashMap<Integer, ObsBlockTargetConstraintInfo>();
        for (ObsBlockTargetConstraintInfo ob : obList) {
            obMapById.put(ob.getObId(), ob);
        }

        if (obList.size() > 0 && templateListName.size() > 0) {
            // Load data associated to Tpl Default values
            paramNames = new String[2];
            paramNames[0] = "obArray";
            paramNames[1] = "templateNames";

            paramValues = new Object[2];
            paramValues[1] = templateListName;

            int i, j;

            Integer[] tmpObList = new Integer[MAX_IN_VALUES];
            // Assuming values, too many in list
            int remainingNodes = obList.size();
            // remaining nodes to be processed
            j = 0;
            for (i = 0; i < obList.size(); i++) {
                remainingNodes--;

                tmpObList[j] = obList.get(i).getObId();
                j++;

                if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                    paramValues[0] = tmpObList;

                    // find obID and template names from ob table
                    List<?> obIdTplNames = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findTplNameByObIdList",
                            paramNames, paramValues);

                    Integer obId;
                    ObsBlockTargetConstraintInfo constraintInfo;
                    String tplName;

                    for (Object object : obIdTplNames) {
                        Object[] arr = (Object[]) object;
                        obId = (Integer) arr[0];
                        tplName = (String) arr[1];

                        constraintInfo = obMapById.get(obId);

                        if (constraintInfo != null) {
                            // add the template default value on ObsBlockTargetConstraintInfo
                            constraintInfo.addTplDefaultValue(tplName);
                        }
                    }

                    // Reset temporal variables
                    j = 0;
                    tmpObList = new Integer[MAX_IN_VALUES];
                }
            }
        }
    }

    /**
     * Adds each OB's time intervals to its constraint info, in batches. Every interval returned
     * must belong to an OB in the list.
     */
    public void loadTimeIntervals(List<ObsBlockTargetConstraintInfo> obList) {
        String[] paramNames;
        Object[] paramValues;

        // Nodes based map
        Map<Integer, ObsBlockTargetConstraintInfo> obMapById = new HashMap<Integer, ObsBlockTargetConstraintInfo>();
        for (ObsBlockTargetConstraintInfo ob : obList) {
            obMapById.put(ob.getObId(), ob);
        }

        if (obList.size() > 0) {
            // Load data associated with time intervals
            paramNames = new String[1];
            paramNames[0] = "obArray";

            paramValues = new Object[1];

            int i, j;

            Integer[] tmpObList = new Integer[MAX_IN_VALUES];
            // Assuming values, too many in list
            int remainingNodes = obList.size();
            // remaining nodes to be process
            j = 0;
            for (i = 0; i < obList.size(); i++) {
                remainingNodes--;

                tmpObList[j] = obList.get(i).getObId();
                j++;

                if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                    paramValues[0] = tmpObList;

                    // get all timeIntervals list from OB
                    List<TimeInterval> timeIntervals = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                            "findTimeIntervalsByObIdList", paramNames, paramValues);

                    // distribute timeIntervals to the relative OB Targets
                    for (TimeInterval interval : timeIntervals) {
                        Integer obId = interval.getObsBlock().getObId();
                        ObsBlockTargetConstraintInfo constraintInfo = obMapById.get(obId);
                        // add timeinterval to the ob
                        constraintInfo.addTimeInterval(interval);
                    }

                    // Reset temporal variables
                    j = 0;
                    tmpObList = new Integer[MAX_IN_VALUES];
                }
            }
        }
    }

    public List<TimeInterval> loadTimeIntervalsById(Integer obId) throws DAOException {
        String[] paramNames = new String[1];
        paramNames[0] = "obId";

        Object[] paramValues = new Object[1];
        paramValues[0] = obId;

        // get all timeIntervals list from OB
        List<TimeInterval> timeIntervals = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findTimeIntervalsById", paramNames,
                paramValues);

        return timeIntervals;
    }

    /**
     * Attaches the matching SchedRep to every OB. The distinct run ids are loaded in batches, and
     * a single SchedRep instance is shared by all OBs of the same run.
     */
    public void loadSchedRep(List<ObsBlockTargetConstraintInfo> obList) {
        // call queries for it;
        // iterate over OB list and feed sched rep.

        HashMap<Integer, List<ObsBlockTargetConstraintInfo>> obMapBySchedRepId = new HashMap<Integer, List<ObsBlockTargetConstraintInfo>>();
        List<ObsBlockTargetConstraintInfo> obListBySchedRep;
        // A set, so each run is queried once no matter how many OBs belong to it.
        Set<Integer> schedRepIdSet = new TreeSet<Integer>();

        for (ObsBlockTargetConstraintInfo ob : obList) {
            schedRepIdSet.add(ob.getSchedRepId());

            // fill up ob map by schedrep map
            obListBySchedRep = obMapBySchedRepId.get(ob.getSchedRepId());
            if (obListBySchedRep == null) {
                obListBySchedRep = new ArrayList<ObsBlockTargetConstraintInfo>();
                obMapBySchedRepId.put(ob.getSchedRepId(), obListBySchedRep);
            }

            // add ob to list in schedrep map
            obListBySchedRep.add(ob);
        }

        List<SchedRep> schedRepList = loadSchedRepObjects(schedRepIdSet);
        List<ObsBlockTargetConstraintInfo> constraintInfoList;

        for (SchedRep sched : schedRepList) {
            constraintInfoList = obMapBySchedRepId.get(sched.getId());
            // Runs that were not loaded leave their OBs without a sched.
            if (constraintInfoList != null) {
                // found ob map with the sched rep id set
                for (ObsBlockTargetConstraintInfo constraintInfo : constraintInfoList) {
                    constraintInfo.setSched(sched);
                }

            }
        }
    }

    /**
     * Loads the SchedRep objects for the given ids, in batches.
     * 
     * @param schedRepIdSet
     *            the ids of the SchedRep objects to load
     * @return the loaded SchedRep objects
     */
    private List<SchedRep> loadSchedRepObjects(Set<Integer> schedRepIdSet) {
        // Same chunking as the OB loaders: MAX_IN_VALUES run ids per query, and an empty set sends
        // no query.
        String[] paramNames;
        Object[] paramValues;

        List<Integer> schedRepIdList = new ArrayList<Integer>(schedRepIdSet);

        List<SchedRep> schedRepList = new ArrayList<SchedRep>();

        // Load data associated with sched reps
        paramNames = new String[1];
        paramNames[0] = "schedRepIdArray";

        paramValues = new Object[1];

        int i, j;

        Integer[] tmpSchedRepList = new Integer[MAX_IN_VALUES];
        // Assuming values, too many in list
        int remainingNodes = schedRepIdList.size();
        // remaining nodes to be process
        j = 0;

        for (i = 0; i < schedRepIdList.size(); i++) {
            remainingNodes--;

            tmpSchedRepList[j] = schedRepIdList.get(i);
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpSchedRepList;

                // get all sched reps of the batch
                List<SchedRep> schedReps = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findSchedRepByIds", paramNames,
                        paramValues);
                schedRepList.addAll(schedReps);

                // Reset temporal variables
                j = 0;
                tmpSchedRepList = new Integer[MAX_IN_VALUES];
            }
        }

        return schedRepList;
    }

    /**
     * Expects paramNames and paramValues to bind "obId". Only the first SchedRep returned is used,
     * and the OB is left unchanged if none is found.
     */
    private void loadSchedRepById(ObsBlockTargetConstraintInfo ob, String[] paramNames, Object[] paramValues) {
        List<?> schedReps = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findSchedRepById", paramNames, paramValues);//$NON-NLS-1$

        if (schedReps.size() > 0) {
            SchedRep sched = (SchedRep) schedReps.get(0);
            ob.setSched(sched);
        }
    }

    /**
     * Loads the USGFile corresponding to a given ObsBlock
     * 
     * @param obId
     *            the OB Id to load related USGFile
     * @return the USGFile loaded from DB
     */
    public UsgFile loadUsgFileById(Integer obId) throws DAOException {
        UsgFile usgFile = null;

        String[] paramNames = new String[1];
        paramNames[0] = "obId";

        Object[] paramValues = new Object[1];
        paramValues[0] = obId;

        // get the USG files of the OB
        List<?> usgFileList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findUsgFilesById", paramNames, paramValues);

        // When the OB has several USG files, only the first one returned is used. The result is
        // null when it has none.
        if (usgFileList.size() > 0) {
            usgFile = (UsgFile) usgFileList.get(0);
        }

        return usgFile;
    }

    /**
     * This methods retrieves all the valid schedule tools for a given telescope
     * 
     * @param telescope
     *            to return just qs for one telescope else all
     * @return list of all the schedule tools stored in the DB
     */
    public List<Schedule> getSchedules(String telescope) throws DAOException {
        String[] paramNames = new String[1];
        paramNames[0] = "telescope";

        Object[] paramValues = new Object[1];
        paramValues[0] = telescope;

        List<Schedule> queueList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findQueuesByTelescope", paramNames,
                paramValues);

        return queueList;
    }

    /**
     * Returns all ObEvent related to an Observation Block Entity
     * 
     * @param obId
     *            the OB Id
     * @return the list of ObEvents
     * @throws DAOException
     */
    public List<ObEvent> findObEventsByObId(Integer obId) throws DAOException {
        List<?> queryResultList = null;

        List<ObEvent> obEventList = new LinkedList<ObEvent>();

        // Passing params as a list - always the value of the OBid
        List<Integer> paramValues = Arrays.asList(new Integer[] { obId });

        try {
            queryResultList = getHibernateTemplate().findByNamedQuery("findObEventByObId", paramValues.toArray());

            ListIterator<?> li = queryResultList.listIterator();
            while (li.hasNext()) {
                // Each result row is an array whose first element is the ObEvent. The other
                // columns are ignored.
                Object[] objEventList = (Object[]) li.next();
                ObEvent event = (ObEvent) objEventList[0];
                obEventList.add(event);
            }
        } catch (Exception ex) {
            throw new DAOException(ex);
        }

        return obEventList;
    }

    public List<ObReport> findObReportsByObId(Integer obId) throws DAOException {
        List<?> queryResultList = null;

        List<ObReport> obReportList = new LinkedList<ObReport>();

        // Passing params as a list - always the value of the OBid
        List<Integer> paramValues = Arrays.asList(new Integer[] { obId });

        try {
            queryResultList = getHibernateTemplate().findByNamedQuery("findObReportsByObId", paramValues.toArray());

            ListIterator<?> li = queryResultList.listIterator();
            while (li.hasNext()) {
                ObReport report = (ObReport) li.next();
                obReportList.add(report);
            }
        } catch (Exception ex) {
            throw new DAOException(ex);
        }

        return obReportList;
    }

    /**
     * Returns all ObEvent with a given status related to an Observation Block Entity
     * 
     * @param obId
     *            the OB Id
     * @param status
     *            the status of the events
     * @return the list of ObEvents
     * @throws DAOException
     */
    public List<ObEvent> findObEventsByObIdAndStatus(Integer obId, OBStatus.Status status) throws DAOException {
        List<?> queryResultList = null;

        List<ObEvent> obEventList = new LinkedList<ObEvent>();

        String[] paramNames = new String[2];
        paramNames[0] = "obId";
        paramNames[1] = "status";

        Object[] paramValues = new Object[2];
        paramValues[0] = obId;
        paramValues[1] = status;

        try {
            queryResultList = getHibernateTemplate().findByNamedQueryAndNamedParam("findObEventsByObIdAndStatus", paramNames,
                    paramValues);
            ListIterator<?> li = queryResultList.listIterator();
            while (li.hasNext()) {
                Object[] objEventList = (Object[]) li.next();
                ObEvent event = (ObEvent) objEventList[0];
                obEventList.add(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new DAOException(ex);
        }

        return obEventList;
    }

    /**
     * This method retrieves the minimum information needed for the Instrument Constraint Algorithm (Calendar Tool) regarding a given OB.
     * 
     * @param obId
     *            the Id of the Ob to return.
     * 
     * @return ObsBlockTargetConstraintInfo with info needed for constraint info.
     */

    // TODO We need to produce a new query to speed up this methods
    public ObsBlockTargetConstraintInfo getObsBlockTargetConstraintInfo(Integer obId) throws DAOException {
        ObsBlockTargetConstraintInfo ob = null;

        String[] paramNames = new String[1];
        paramNames[0] = "obId";

        Object[] paramValues = new Object[1];
        paramValues[0] = obId;

        try {
            List<?> obList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findObsBlockTargetConstraintInfoById",
                    paramNames, paramValues);

            List<?> obBaselineList = getHibernateTemplate().findByNamedQueryAndNamedParam("findBaselinesByObId", paramNames, paramValues);

            // Returns null when the OB is not found. In that case the baseline, intervals and run
            // are not loaded.
            if (obList.size() > 0) {
                ob = (ObsBlockTargetConstraintInfo) obList.get(0);

                // set up baseline if is already set at this stage - namedQuerie in ObsBlock
                if (obBaselineList.size() > 0) {
                    ObBaseline obBaseline = (ObBaseline) obBaselineList.get(0);
                    ob.setBaseline(obBaseline.getBaseline());
                }

                // load timeIntervals
                List<?> timeIntervals = this.loadTimeIntervalsById(obId);

                for (Object object : timeIntervals) {
                    TimeInterval interval = (TimeInterval) object;
                    // add timeinterval to the ob
                    ob.addTimeInterval(interval);
                }

                // LOAD SCHEDREP ASSOCIATED with this OB
                this.loadSchedRepById(ob, paramNames, paramValues);
            }

        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }

        return ob;
    }

    /**
     * This method retrieves the minimum information needed for the Inner Container Algorithm. This method arranges ordering over to avoid
     * many iterations
     * 
     * @param obId
     *            the Id of the Ob to return.
     * 
     * @return ObsBlockLightContainer with info needed for constraint info.
     */

    public ObsBlockLightContainer getObsBlockLightContainerById(Integer obId) throws DAOException {

        // read information one by one
        ObsBlock obsBlock = this.findLightObsBlock(obId);

        ObsBlockLightContainer obContainer = new ObsBlockLightContainer();

        obContainer.setObLight(obsBlock);

        SchedRep schedRep = this.findSchedRepByObId(obId);

        obContainer.setSchedRep(schedRep);

        HashMap<Integer, ObsBlockLightContainer> obMapById = new HashMap<Integer, ObsBlockLightContainer>();

        obMapById.put(obId, obContainer);

        this.addParentNode(obMapById);

        return obContainer;
    }

    /**
     * Returns lists of time critical Observation Blocks with their standard time intervals for a given telescope and list of statuses.
     * 
     * @param telescope
     *            Telescope of the OBs
     * @param statusList
     *            the statuses of the OBs
     * @return list of OB time critical with the schedule info
     */

    public List<ObsBlockLightContainer> getObsBlockTimeCriticalByTelescope(String telescope, OBStatus.Status[] statusList)
            throws DAOException {

        String[] paramNames = new String[3];
        paramNames[0] = "telescope";
        paramNames[1] = "statusList";
        paramNames[2] = "timeIntervalType";

        Object[] paramValues = new Object[3];
        paramValues[0] = telescope;
        paramValues[1] = statusList;
        paramValues[2] = TimeInterval.STANDARD_TI_TYPE;

        // Nodes based map to find running parent from a given node
        HashMap<Integer, ObsBlockLightContainer> obMapById = new HashMap<Integer, ObsBlockLightContainer>();

        HashMap<Integer, SchedRep> schedRepMapById = new HashMap<Integer, SchedRep>();

        List<TimeInterval> timeIntervalList = new ArrayList<TimeInterval>();

        // find timelinks and uses array to pick up only critical time obs
        List<Object[]> timeIntervalsSchedRep = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                "findObTimeIntervalsByTelescope", paramNames, paramValues);

        List<Integer> obIdList = new ArrayList<Integer>();

        // load timeinterval in ObsBlock and cache schedrep objects
        for (Object[] objArray : timeIntervalsSchedRep) {
            TimeInterval interval = (TimeInterval) objArray[0];
            SchedRep schedRep = (SchedRep) objArray[1];

            schedRepMapById.put(schedRep.getId(), schedRep);

            obIdList.add(interval.getObsBlock().getObId());
            timeIntervalList.add(interval);
        }

        Integer[] obIdArray = obIdList.toArray(new Integer[obIdList.size()]);

        // Batched load. Every OB with an interval must be returned here, because the lookup below
        // has no null check.
        List<ObsBlock> obLightList = this.findObsBlocksLightList(obIdArray);

        for (ObsBlock obsBlock : obLightList) {
            ObsBlockLightContainer obContainer = new ObsBlockLightContainer();
            obContainer.setObLight(obsBlock);
            obMapById.put(obsBlock.getObId(), obContainer);
        }

        ObsBlockLightContainer ob;

        SchedRep sched;
        // iterate all time intervals associate to ob and fill the intervalset
        for (TimeInterval interval : timeIntervalList) {
            // find parent obs
            ob = obMapById.get(interval.getObsBlock().getObId());

            ob.getTimeIntervalsSet().add(interval);

            // find schedrep
            sched = schedRepMapById.get(ob.getObLight().getSchedRepId());

            ob.setSchedRep(sched);

        }

        // iterate final list and find running parents to each ob
        List<ObsBlockLightContainer> obSummaryList = this.addParentNode(obMapById);

        return obSummaryList;
    }

    /**
     * Finds the parent node of a child node (ob)
     * 
     * @param obMapById
     *            a map with the ob and the id
     * @return the list of containers of the map, with the parent info
     */
    private List<ObsBlockLightContainer> addParentNode(HashMap<Integer, ObsBlockLightContainer> obMapById) {

        List<ObsBlockLightContainer> obSummaryList = new ArrayList<ObsBlockLightContainer>(obMapById.values());

        String[] paramNames;
        // find parent ids list from obsblock node table
        paramNames = new String[1];
        paramNames[0] = "obIds";

        Object[] paramValues = new Object[1];

        int i, j;

        Integer[] tmpObIdIdList = new Integer[MAX_IN_VALUES];
        // Assuming values, too many in list
        int remainingNodes = obSummaryList.size();
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obSummaryList.size(); i++) {
            remainingNodes--;

            tmpObIdIdList[j] = obSummaryList.get(i).getObLight().getObId();
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {

                paramValues[0] = tmpObIdIdList;

                List<Object[]> tmpLightObs = getHibernateTemplate().findByNamedQueryAndNamedParam("findParentListByObId", paramNames,
                        paramValues);

                for (Object[] objArray : tmpLightObs) {
                    SchedNode parentNode = (SchedNode) objArray[0];
                    Integer obId = (Integer) objArray[1];

                    ObsBlockLightContainer ob = obMapById.get(obId);
                    ob.setObParent(parentNode);
                }

                // Only the counter is reset and the array is reused. In a final partial batch the
                // slots past j still hold ids from the previous batch.
                j = 0;

            }
        }
        return obSummaryList;
    }

    /**
     * Finds the parent node of a child node (ob)
     * 
     * @param obMapById
     *            a map with the id and the containers of the ob
     * @return the list of all containers of the map, with the parent info
     */
    private List<ObsBlockLightContainer> addParentNodeByList(HashMap<Integer, List<ObsBlockLightContainer>> obMapById) {

        List<ObsBlockLightContainer> obSummaryList = new ArrayList<ObsBlockLightContainer>();

        for (Integer obsBlockId : obMapById.keySet()) {
            List<ObsBlockLightContainer> obsBlockLightContainerList = obMapById.get(obsBlockId);
            for (ObsBlockLightContainer obsBlockLightContainer : obsBlockLightContainerList) {
                obSummaryList.add(obsBlockLightContainer);
            }
        }

        String[] paramNames;
        // find parent ids list from obsblock node table
        paramNames = new String[1];
        paramNames[0] = "obIds";

        Object[] paramValues = new Object[1];

        int i, j;

        Integer[] tmpObIdIdList = new Integer[MAX_IN_VALUES];
        // Assuming values, too many in list
        int remainingNodes = obSummaryList.size();
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obSummaryList.size(); i++) {
            remainingNodes--;

            tmpObIdIdList[j] = obSummaryList.get(i).getObLight().getObId();
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {

                paramValues[0] = tmpObIdIdList;

                List<Object[]> tmpLightObs = getHibernateTemplate().findByNamedQueryAndNamedParam("findParentListByObId", paramNames,
                        paramValues);

                for (Object[] objArray : tmpLightObs) {
                    SchedNode parentNode = (SchedNode) objArray[0];
                    Integer obId = (Integer) objArray[1];

                    List<ObsBlockLightContainer> obsBlockLightContainerList = obMapById.get(obId);
                    for (ObsBlockLightContainer ob : obsBlockLightContainerList) {
                        ob.setObParent(parentNode);
                    }
                }

                j = 0;

            }
        }
        return obSummaryList;
    }

    /**
     * Returns lists of failed Observation Blocks that cross the time slot specified with the NightInterval related to a particular time
     * stamp. It returns ob that NightInterval start and ends between startTime and endTime or start before startTime and start before
     * endTime.
     * 
     * @param telescope
     *            Telescope for the night
     * @param startTime
     *            starting time of the time frame
     * @param endTime
     *            ending time of the time frame
     * @return list of failed and error obs
     */
    public List<ObsBlockLightContainer> findFailedObsByTelescope(String telescope, long startTime, long endTime) throws DAOException {
        String[] paramNames = new String[3];
        paramNames[0] = "telescope";
        paramNames[1] = "startTime";
        paramNames[2] = "endTime";

        Object[] paramValues = new Object[3];
        paramValues[0] = telescope;
        paramValues[1] = startTime;
        paramValues[2] = endTime;

        List<Object[]> obList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findFailedObs", paramNames, paramValues);

        return findFailedOBs(obList, startTime, endTime);
    }

    /**
     * Each row's first element is the light ObsBlock. startTime and endTime are not used here. A
     * duplicate OB id keeps only the last container.
     */
    public List<ObsBlockLightContainer> findFailedOBs(List<Object[]> obList, long startTime, long endTime) throws DAOException {
        // Nodes based map to find running parent from a given node
        HashMap<Integer, ObsBlockLightContainer> obMapById = new HashMap<Integer, ObsBlockLightContainer>();

        for (Object[] object : obList) {
            ObsBlock obLight = (ObsBlock) object[0];
            ObsBlockLightContainer obContainer = new ObsBlockLightContainer();
            obContainer.setObLight(obLight);
            obMapById.put(obLight.getObId(), obContainer);
        }

        // iterate final list and find running parents to each ob
        List<ObsBlockLightContainer> obSummaryList = this.addParentNode(obMapById);

        return obSummaryList;
    }

    /**
     * Returns the finding charts of a run.
     * 
     * @param schedRepId
     *            the Id of the run
     * @return list of finding charts
     */
    public List<FindingChart> findFindingChartsInRun(Integer schedRepId) throws DAOException {
        Object[] paramValues = new Object[1];
        paramValues[0] = schedRepId;

        List<FindingChart> findingCharts = this.getHibernateTemplate().findByNamedQuery("findFindingChartsInRun", paramValues);

        return findingCharts;
    }

    /**
     * Returns the finding charts of an OB.
     * 
     * @param obId
     *            the Id of the OB
     * @return the finding charts, or null if the OB is not found exactly once
     */
    public Set<FindingChart> findFindingChartsInOb(Integer obId) throws DAOException {
        Object[] paramValues = new Object[1];
        paramValues[0] = obId;

        List<?> obs = this.getHibernateTemplate().findByNamedQuery("findObsBlock", paramValues);
        if (obs.size() == 1) {
            // Returns the finding charts of the single matching OB. Zero or several matches give
            // null.
            Set<FindingChart> findingCharts = ((ObsBlock) obs.get(0)).getFindingCharts();

            return findingCharts;
        }
        return null;
    }

    public List<ObsBlock> findObsBlocksLightStarted(int time) throws DAOException {
        Object[] paramValues = new Object[1];
        // The int is widened to long to match the type of the query parameter.
        paramValues[0] = (long) time;
        List<ObsBlock> lightObs = this.getHibernateTemplate().findByNamedQuery("findObsBlockLightStarted", paramValues);
        return lightObs;
    }

    public Map<Integer, List<ObsBlock>> findObsBlocksLightByContainerIds(Integer[] containerIdList) throws DAOException {
        String[] paramNames;
        Object[] paramValues;

        paramNames = new String[1];
        paramNames[0] = "containerIds";
        paramValues = new Object[1];

        int i, j;

        Integer[] tmpObList = new Integer[MAX_IN_VALUES];
        // Assuming values, too many in list
        int remainingNodes = containerIdList.length;
        // remaining nodes to be process
        j = 0;

        List<?> queryObResultList;
        ObsBlock obsBlock;
        Integer containerId;

        Map<Integer, List<ObsBlock>> timeLinkOBMap = new TreeMap<Integer, List<ObsBlock>>();
        List<ObsBlock> obChildren;

        for (i = 0; i < containerIdList.length; i++) {

            remainingNodes--;

            tmpObList[j] = containerIdList[i];
            j++;
            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpObList;

                queryObResultList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findObsByContainerId", paramNames,
                        paramValues);

                for (Object obj : queryObResultList) {
                    Object[] objArray = (Object[]) obj;
                    obsBlock = (ObsBlock) objArray[0];
                    containerId = (Integer) objArray[1];
                    obChildren = timeLinkOBMap.get(containerId);

                    if (obChildren == null) {
                        obChildren = new ArrayList<ObsBlock>();
                        timeLinkOBMap.put(containerId, obChildren);
                    }

                    obChildren.add(obsBlock);
                }

                // Reset temporal variables
                j = 0;
                tmpObList = new Integer[MAX_IN_VALUES];
            }

        }

        return timeLinkOBMap;
    }

    /**
     * Finds a list of ObsBlockLight from an ObsId list
     * 
     * @param obIdList
     *            to retrieve
     * @return List<ObsBlock> of simple observation blocks
     * @throws DAOException
     */
    public List<ObsBlock> findObsBlocksLightList(Integer[] obIdList) throws DAOException {
        String[] paramNames;
        Object[] paramValues;

        paramNames = new String[1];
        paramNames[0] = "obArray";

        paramValues = new Object[1];

        int i, j;

        Integer[] tmpObList = new Integer[MAX_IN_VALUES];

        List<ObsBlock> lightObs = new ArrayList<ObsBlock>();

        // Assuming values, too many in list
        int remainingNodes = obIdList.length;
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obIdList.length; i++) {
            remainingNodes--;

            tmpObList[j] = obIdList[i];
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpObList;

                List<ObsBlock> tmpLightObs = getHibernateTemplate().findByNamedQueryAndNamedParam("findObLightSimpleObIds", paramNames,
                        paramValues);
                lightObs.addAll(tmpLightObs);

                j = 0;
                tmpObList = new Integer[MAX_IN_VALUES];
            }
        }

        return lightObs;
    }

    public List<ObsBlockLightContainer> findConcatenationTimeAndTelescope(Long startTime, Long endTime, String telescope)
            throws DAOException {

        String[] paramNames = new String[3];
        paramNames[0] = "startTime";
        paramNames[1] = "endTime";
        paramNames[2] = "telescope";

        Object[] paramValues = new Object[3];
        paramValues[0] = startTime;
        paramValues[1] = endTime;
        paramValues[2] = telescope;

        List<ObsBlockParentInfo> parentInfoOb = null;

        parentInfoOb = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findVerifyConcatenationsWithinTimeRange", paramNames,
                paramValues);

        return findConcatenationTime(startTime, endTime, parentInfoOb);
    }

    /**
     * @param startTime
     * @param endTime
     * @param parentInfoOb
     * @return the list of observation block with concatenation status
     * @throws DAOException
     */
    public List<ObsBlockLightContainer> findConcatenationTime(Long startTime, Long endTime, List<ObsBlockParentInfo> parentInfoOb)
            throws DAOException {
        List<ObsBlockLightContainer> obsBlockSummaryContainerList = new ArrayList<ObsBlockLightContainer>();
        try {
            String[] paramN = new String[1];
            paramN[0] = "concatenationIds";

            Object[] paramV = new Object[1];

            int intervaArray;
            int arraySize = parentInfoOb.size();
            int nextIndex = 0;
            SortedMap<ObsBlock, Integer> treeMap = new TreeMap<ObsBlock, Integer>();
            ConcatenationUtilCache concCache = new ConcatenationUtilCache();
            // Splits the parent ids into arrays of exact length, at most MAX_IN_VALUES each, e.g.
            // 450 ids give arrays of 300 and 150. Unlike the other loaders, no null padding is
            // sent.
            while (nextIndex < parentInfoOb.size()) {
                intervaArray = parentInfoOb.size() - nextIndex;
                if (intervaArray > MAX_IN_VALUES) {
                    arraySize = MAX_IN_VALUES;
                } else {
                    arraySize = intervaArray;
                }
                Integer[] tempWorkArray = new Integer[arraySize];
                for (int index = 0; index < arraySize; index++) {
                    tempWorkArray[index] = parentInfoOb.get(index + nextIndex).getParentId();
                }
                nextIndex = arraySize + nextIndex;
                paramV[0] = tempWorkArray;

                List<?> queryObResultList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findVerifyConcatenationsAllObs",
                        paramN, paramV);
                for (Object obj : queryObResultList) {
                    Object[] objArray = (Object[]) obj;
                    ObsBlock obsBlock1 = (ObsBlock) objArray[0];
                    Integer concatenationId = (Integer) objArray[1];
                    // treeMap requires ObsBlock to be Comparable. Otherwise put throws, and the
                    // catch below returns an empty list.
                    treeMap.put(obsBlock1, concatenationId);
                    concCache.add(concatenationId, obsBlock1);
                }
            }

            // process each concatenation once, in ascending id order
            Set<Integer> allConcationationIds = concCache.keySet();
            SortedSet<Integer> uniqueConcatenationIdSet = new TreeSet<Integer>(allConcationationIds);
            int colorIndex = 0;
            for (Integer concatenationId : uniqueConcatenationIdSet) {
                List<ObsBlock> obInConcatenation = concCache.get(concatenationId);
                boolean reportConcatenation = false;
                OBStatus.Status currentStatus = null;
                List<ObsBlockLightContainer> tempObsBlockList = new ArrayList<ObsBlockLightContainer>();

                for (ObsBlock ob : obInConcatenation) {

                    ObsBlockLightContainer obSummary = new ObsBlockLightContainer();
                    obSummary.setConcatenationId(concatenationId);
                    obSummary.setObLight(ob);

                    tempObsBlockList.add(obSummary);
                    // The first OB's status is the reference. The concatenation is reported as
                    // soon as any later OB differs from it in observability, as tested by the XOR.
                    if (currentStatus == null) {
                        currentStatus = ob.getStatus();
                    } else if (OBStatus.Status.isObservableStatus(currentStatus)
                            ^ OBStatus.Status.isObservableStatus(ob.getStatus())) {
                        reportConcatenation = true;
                    }
                }
                // report concatenations mixing observable and non observable OBs, alternating the color
                if (reportConcatenation) {
                    for (ObsBlockLightContainer obsBlock : tempObsBlockList) {
                        // colorIndex counts reported concatenations only. Consecutive reported
                        // groups therefore alternate between switchColor true (even) and false
                        // (odd).
                        if ((colorIndex & 1) != 0) {
                            obsBlock.setSwitchColor(false);
                        } else {
                            obsBlock.setSwitchColor(true);
                        }
                    }
                    obsBlockSummaryContainerList.addAll(tempObsBlockList);
                    colorIndex++;
                }
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
        return obsBlockSummaryContainerList;
    }

    public List<ObsBlockLightContainer> findVerificationByTimeAndTelescope(Long startTime, Long endTime, String telescope)
            throws DAOException {
        String[] paramNames = new String[5];

        paramNames[0] = "startTime";
        paramNames[1] = "endTime";
        paramNames[2] = "telescope";
        paramNames[3] = "obsMode";
        paramNames[4] = "vObId";

        Object[] paramValues = new Object[5];

        paramValues[0] = startTime;
        paramValues[1] = endTime;
        paramValues[2] = telescope;
        paramValues[3] = SchedRep.Mode.Visitor.getCharValue();
        paramValues[4] = VISITOR_OB_ID;

        List<ObsBlock> queryResultList = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                "findVerifyNightObsBlocksWithinTimeRange", paramNames, paramValues);

        return findVerificationByTimeForOBs(startTime, endTime, queryResultList);
    }

    public List<ObsBlockLightContainer> findVerificationByTimeForOBs(Long startTime, Long endTime, List<ObsBlock> queryResultList)
            throws DAOException {
        // Nodes based map to find running parent from a given node
        HashMap<Integer, ObsBlockLightContainer> obMapById = new HashMap<Integer, ObsBlockLightContainer>();

        for (ObsBlock obLight : queryResultList) {
            ObsBlockLightContainer obContainer = new ObsBlockLightContainer();
            obContainer.setObLight(obLight);
            obMapById.put(obLight.getObId(), obContainer);
        }

        // iterate final list and find running parents to each ob
        List<ObsBlockLightContainer> obSummaryList = this.addParentNode(obMapById);

        return obSummaryList;
    }

    public List<ObsBlockLightContainer> findObsByTimeAndTelescope(Long startTime, Long endTime, String telescope) throws DAOException {
        List<Object[]> queryResultList = null;

        String[] paramNames = new String[3];

        paramNames[0] = "startTime";
        paramNames[1] = "endTime";
        paramNames[2] = "telescope";

        Object[] paramValues = new Object[3];

        paramValues[0] = startTime;
        paramValues[1] = endTime;
        paramValues[2] = telescope;

        queryResultList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findObsBlockSlotWithinTimeRange", paramNames,
                paramValues);

        return findObsByTime(startTime, endTime, queryResultList);
    }

    /**
     * Each row is [ObsBlock, ObEvent, ObsBlockNode, PI last name]. One OB can appear in several
     * rows, one for each start event, and each row becomes its own container. The event time is
     * also written onto the shared ObsBlock, so that object keeps the time of the last row.
     */
    public List<ObsBlockLightContainer> findObsByTime(Long startTime, Long endTime, List<Object[]> queryResultList) throws DAOException {
        // Nodes based map to find running parent from a given node
        HashMap<Integer, List<ObsBlockLightContainer>> obSlotMapById = new HashMap<Integer, List<ObsBlockLightContainer>>();
        for (Object[] object : queryResultList) {
            ObsBlock obLight = (ObsBlock) object[0];
            ObsBlockLightContainer obContainer = new ObsBlockLightContainer();
            obContainer.setObLight(obLight);

            ObEvent event = (ObEvent) object[1];
            obContainer.setStartTime(event.getEventTime());
            obLight.setStartedTime(event.getEventTime());

            ObsBlockNode node = (ObsBlockNode) object[2];
            int userPriority = node.getUserPriority();
            obContainer.setUserPriority(userPriority);

            String lastName = (String) object[3];
            obContainer.setPiLastName(lastName);

            List<ObsBlockLightContainer> obContainerList = obSlotMapById.get(obLight.getObId());
            if (obContainerList == null) {
                obContainerList = new ArrayList<ObsBlockLightContainer>();
            }

            obContainerList.add(obContainer);
            obSlotMapById.put(obLight.getObId(), obContainerList);
        }

        // iterate final list and find running parents to each ob
        List<ObsBlockLightContainer> obSummaryList = this.addParentNodeByList(obSlotMapById);

        return obSummaryList;
    }

    public int countObsBlocksForRun(Integer runId) throws DAOException {
        try {
            int count = 0;

            List<Long> sizes = this.getHibernateTemplate().findByNamedQueryAndNamedParam("ObsBlock.countObsBlocksForRun", "runId",
                    runId);
            // The count query is expected to return exactly one row. A null list gives 0.
            if (sizes != null) {
                count = sizes.get(0).intValue();
            }

            return count;
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }
    }

    public int countObsBlocksPerType(Integer schedRepId, ObsBlock.Type obType) throws DAOException {
        try {
            int count = 0;

            String[] paramNames = new String[2];
            paramNames[0] = "schedRepId";
            paramNames[1] = "obType";

            Object[] paramValues = new Object[2];
            paramValues[0] = schedRepId;
            paramValues[1] = obType;

            List<Long> sizes = this.getHibernateTemplate().findByNamedQueryAndNamedParam("ObsBlock.countObsBlocksPerType",
                    paramNames, paramValues);
            if (sizes != null) {
                count = sizes.get(0).intValue();
            }

            return count;
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Loads the summary and its finding chart names inside one Hibernate session. Fails unless
     * exactly one summary row matches. The query names come from the injected queryFindSummary and
     * queryFindFindingChartNames.
     */
    public SummaryObsBlock findSummary(final Integer obId) throws DAOException {
        SummaryObsBlock res = null;

        try {
            res = (SummaryObsBlock) getHibernateTemplate().execute(new HibernateCallback() {

                public Object doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query = session.getNamedQuery(queryFindSummary);
                    query.setInteger("ob_id", obId);
                    List<SummaryObsBlock> summaries = query.list();
                    if (summaries.size() != 1) {
                        throw new IllegalStateException("Expected to find one record and found  " + summaries.size());
                    }
                    SummaryObsBlock summary = summaries.get(0);

                    query = session.getNamedQuery(queryFindFindingChartNames);
                    query.setInteger("ob_id", obId);
                    query.setResultTransformer(new SummaryFindingChartResultTransformer());
                    List<SummaryFindingChart> fcs = query.list();
                    for (SummaryFindingChart summaryFC : fcs) {
                        summary.addFindingChart(summaryFC.getFcName());
                    }
                    if (queryFindRemoteId != null) {
                        query = session.getNamedQuery(queryFindRemoteId);
                        query.setInteger("ob_id", obId);
                        summary.setRemoteId((Integer) query.uniqueResult());
                    }

                    return summary;
                }
            });

        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }

        return res;
    }

    /**
     * Returns the summaries of a run keyed by OB id, each with its finding chart names added. A
     * finding chart row whose OB was not among the summaries throws IllegalStateException.
     */
    public Map<Integer, SummaryObsBlock> findSummaries(final Integer runId) throws DAOException {
        try {
            java.util.Map<Integer, SummaryObsBlock> res = (java.util.Map<Integer, SummaryObsBlock>) getHibernateTemplate().execute(
                    new HibernateCallback() {

                        public Object doInHibernate(Session session) throws HibernateException, SQLException {
                            java.util.Map<Integer, SummaryObsBlock> map = new HashMap<Integer, SummaryObsBlock>();

                            Query query = session.getNamedQuery(queryFindSummariesPerRun);
                            query.setInteger("run_id", runId);
                            List<SummaryObsBlock> summaries = query.list();
                            for (SummaryObsBlock summaryObsBlock : summaries) {
                                map.put(summaryObsBlock.getObId(), summaryObsBlock);
                            }

                            query = session.getNamedQuery(queryFindFindingChartNamesPerRun);
                            query.setInteger("run_id", runId);
                            query.setResultTransformer(new SummaryFindingChartResultTransformer());
                            List<SummaryFindingChart> fcs = query.list();
                            for (SummaryFindingChart summaryFC : fcs) {
                                SummaryObsBlock summary = map.get(summaryFC.getObId());
                                if (summary == null) {
                                    throw new IllegalStateException("Ob id = " + summaryFC.getObId() + " not loaded.");
                                }
                                summary.addFindingChart(summaryFC.getFcName());
                                map.put(summaryFC.getObId(), summary);
                            }
                            if (queryFindRemoteIdsPerRun != null) {
                                query = session.getNamedQuery(queryFindRemoteIdsPerRun);
                                query.setInteger("run_id", runId);
                                for (Object[] ids : (List<Object[]>) query.list()) {
                                    map.get(ids[0]).setRemoteId((Integer) ids[1]);
                                }
                            }

                            return map;
                        }
                    });
            return res;
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * One row of a finding chart name query: [obId, fcName].
     */
    private static final class SummaryFindingChart {
        private Integer obId;
        private String fcName;

        public Integer getObId() {
            return obId;
        }

        public void setObId(Integer obId) {
            this.obId = obId;
        }

        public String getFcName() {
            return fcName;
        }

        public void setFcName(String fcName) {
            this.fcName = fcName;
        }
    }

    private static final class PairObIdAmount {
        private Integer obId;
        private Integer amount;

        public Integer getObId() {
            return obId;
        }

        public void setObId(Integer obId) {
            this.obId = obId;
        }

        public Integer getAmount() {
            return amount;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }
    }

    /**
     * Turns each tuple into a SummaryFindingChart by position, so the queries using it must select
     * the OB id first and the chart name second.
     */
    private class SummaryFindingChartResultTransformer implements ResultTransformer {
        private static final long serialVersionUID = 1L;

        public List transformList(List list) {
            return list;
        }

        public Object transformTuple(Object[] values, String[] names) {
            SummaryFindingChart summaryFC = new SummaryFindingChart();
            summaryFC.setObId((Integer) values[0]);
            summaryFC.setFcName((String) values[1]);
            return summaryFC;
        }
    }

    /**
     * This method retrieves a List of ObsBlock Ids from a given node and its children. Note that we want to find Ob Ids, which are
     * scheduled in any queue
     * 
     * @param nodeId
     *            the Id of the node for which to find ObsBlocks.
     * @return a list of Ids for found ObsBlocks.
     */

    public List<Integer> findInQueues(Integer nodeId) throws DAOException {
        try {
            List<Integer> idList = null;

            Object[] params = new Object[1];
            params[0] = nodeId;

            idList = getHibernateTemplate().findByNamedQuery("ScheduleItem.getScheduledObsBlocks", params); // $NON-NLS-1$

            return idList;
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * This method retrieves a List of ObsBlock Ids from a given node and its children. Note that we want to find Ob Ids, which are
     * scheduled in any queue, observable, not deleted, and is subject to be checked out
     * 
     * @param nodeId
     *            the Id of the node for which to find ObsBlocks.
     * @return a list of Ids for found ObsBlocks.
     */

    public List<Integer> findInQueuesOBsValidToCheckOut(Integer nodeId) throws DAOException {
        try {
            List<Integer> idList = null;

            Object[] params = new Object[1];
            params[0] = nodeId;

            idList = getHibernateTemplate().findByNamedQuery("ScheduleItem.getScheduledObsBlocksWithValidCheckoutStatus", params); // $NON-NLS-1$

            return idList;
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }
    }

    // ==============================================================================
    // CLASS GETTERS & SETTERS
    // ==============================================================================

    public void setFindObsBlockNoParentQuery(String findObsBlockNoParentQuery) {
        this.findObsBlockNoParentQuery = findObsBlockNoParentQuery;
    }

    public void setQueryFindFindingChartNamesPerRun(String queryFindFindingChartNamesPerRun) {
        this.queryFindFindingChartNamesPerRun = queryFindFindingChartNamesPerRun;
    }

    public void setQueryFindSummariesPerRun(String queryFindSummariesPerRun) {
        this.queryFindSummariesPerRun = queryFindSummariesPerRun;
    }

    public void setQueryFindFindingChartNames(String queryFindFindingChartNames) {
        this.queryFindFindingChartNames = queryFindFindingChartNames;
    }

    public void setQueryFindSummary(String queryFindSummary) {
        this.queryFindSummary = queryFindSummary;
    }

    public void setQueryFindRemoteId(String queryFindRemoteId) {
        this.queryFindRemoteId = queryFindRemoteId;
    }

    public void setQueryFindRemoteIdsPerRun(String queryFindRemoteIdsPerRun) {
        this.queryFindRemoteIdsPerRun = queryFindRemoteIdsPerRun;
    }

    public void updateUsgFile(UsgFile usgFile) throws DAOException {
        this.getHibernateTemplate().update(usgFile);
    }

    public FindingChart findFindingChart(Integer fcId) throws DAOException {
        FindingChart fc = null;

        try {
            fc = (FindingChart) getHibernateTemplate().get("FindingChart", fcId);
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }

        return fc;
    }

    public void deleteFindingCharts(List<FindingChart> fcList) throws DAOException {
        for (FindingChart fc : fcList) {
            this.deleteFC(fc);
        }
    }

    public void deleteFC(FindingChart fc) throws DAOException {
        try {
            getHibernateTemplate().delete("FindingChart", fc);
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Retrieves the minimum information about the run to which the OB belongs needed for checks
     * 
     * @param obId
     *            the Id of the OB to return
     * @return SchedRep with info needed for checks
     */

    public SchedRep findSchedRepByObId(Integer obId) throws DAOException {

        String[] paramNames = new String[1];
        paramNames[0] = "obId";

        Object[] paramValues = new Object[1];
        paramValues[0] = obId;

        List<SchedRep> schedReps = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findSchedRepByObId", paramNames,
                paramValues);

        if (schedReps.size() > 0) {
            return schedReps.get(0);
        }

        return null;
    }

    public void updateWithoutState(ObsBlock obsBlock) throws DAOException {
        super.update("ObsBlockWithoutStatus", obsBlock);
    }

    public List<ObsBlock> findObsBlockForStatusChange(Integer[] obIds) throws DAOException {
        String[] paramNames;
        Object[] paramValues;

        paramNames = new String[1];
        paramNames[0] = "obArray";

        paramValues = new Object[1];

        int i, j;

        Integer[] tmpObList = new Integer[MAX_IN_VALUES];

        List<ObsBlock> lightObs = new ArrayList<ObsBlock>();

        // Assuming values, too many in list
        int remainingNodes = obIds.length;
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obIds.length; i++) {
            remainingNodes--;

            tmpObList[j] = obIds[i];
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpObList;

                List<ObsBlock> tmpLightObs = getHibernateTemplate().findByNamedQueryAndNamedParam("findOBOnlyStatusFromObIds",
                        paramNames, paramValues);
                lightObs.addAll(tmpLightObs);

                j = 0;
                tmpObList = new Integer[MAX_IN_VALUES];
            }
        }

        return lightObs;
    }

    public List<ObsBlockParentInfo> findObsBlockParentInfoByOBIds(Integer[] obIds) throws DAOException {
        String[] paramNames;
        Object[] paramValues;

        paramNames = new String[1];
        paramNames[0] = "obArray";

        paramValues = new Object[1];

        int i, j;

        Integer[] tmpObList = new Integer[MAX_IN_VALUES];

        List<ObsBlockParentInfo> lightObs = new ArrayList<ObsBlockParentInfo>();

        // Assuming values, too many in list
        int remainingNodes = obIds.length;
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obIds.length; i++) {
            remainingNodes--;

            tmpObList[j] = obIds[i];
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpObList;

                List<ObsBlockParentInfo> tmpLightObs = getHibernateTemplate().findByNamedQueryAndNamedParam(
                        "findObsBlockParentInfoByOBIds", paramNames, paramValues);
                lightObs.addAll(tmpLightObs);

                j = 0;
                tmpObList = new Integer[MAX_IN_VALUES];
            }
        }

        return lightObs;
    }

    public void updateOnlyStatus(ObsBlock obsBlock) throws DAOException {
        super.update("ObsBlockSimpleTable", obsBlock);
    }

    /**
     * The method returns a list of ObsBlockLight container for a given list of ObsIds
     * 
     * @return List<ObsBlockLightContainer>
     */
    public List<ObsBlockLightContainer> findObsBlockContainerByObIdList(List<Integer> obIds) throws DAOException {
        Integer[] obIdList = obIds.toArray(new Integer[obIds.size()]);
        List<ObsBlock> obsBlocksLightList = this.findObsBlocksLightList(obIdList);

        // Nodes based map to find running parent from a given node
        HashMap<Integer, ObsBlockLightContainer> obMapById = new HashMap<Integer, ObsBlockLightContainer>();

        // Container list
        List<ObsBlockLightContainer> obsBlocksContainerList = new ArrayList<ObsBlockLightContainer>();

        // Create map by Observation block Id and container list
        ObsBlockLightContainer obContainer;
        for (ObsBlock ob : obsBlocksLightList) {
            obContainer = new ObsBlockLightContainer();
            obContainer.setObLight(ob);
            obMapById.put(ob.getObId(), obContainer);
            obsBlocksContainerList.add(obContainer);
        }

        // Add parent nodes modifying the obsBlockLightContainer object
        // that are placed inside the obsBlocksContainerList
        this.addParentNode(obMapById);

        return obsBlocksContainerList;
    }

    /**
     * Batched on MID_IN_VALUES (100) ids instead of MAX_IN_VALUES.
     */
    public List<ObsBlock> findObsBlockWithoutFCData(Integer[] obIds) throws DAOException {
        String[] paramNames;
        Object[] paramValues;

        paramNames = new String[1];
        paramNames[0] = "obArray";

        paramValues = new Object[1];

        int i, j;

        Integer[] tmpObList = new Integer[MID_IN_VALUES];

        List<ObsBlock> lightObs = new ArrayList<ObsBlock>();

        // Assuming values, too many in list
        int remainingNodes = obIds.length;
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obIds.length; i++) {
            remainingNodes--;

            tmpObList[j] = obIds[i];
            j++;

            if ((j == MID_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpObList;

                List<ObsBlock> tmpObs = getHibernateTemplate().findByNamedQueryAndNamedParam("findObsWithoutFC", paramNames, paramValues);
                lightObs.addAll(tmpObs);

                j = 0;
                tmpObList = new Integer[MID_IN_VALUES];
            }
        }

        return lightObs;
    }

    /**
     * Stores on the container the ids of the OBs that have an ephemeris. The ids are found in
     * batches of MAX_IN_VALUES.
     */
    public void addMovingTargetsInfoObsBlockTargetConstraintInfo(ObListContainer obListContainer) throws DAOException {
        List<ObsBlockTargetConstraintInfo> obList = obListContainer.getObList();
        List<Integer> obEphemerisIds = new ArrayList<Integer>();

        String[] paramNames;
        Object[] paramValues;

        // find the ids of the OBs having an ephemeris
        paramNames = new String[1];
        paramNames[0] = "obArray";

        paramValues = new Object[1];

        int i, j;

        Integer[] tmpObList = new Integer[MAX_IN_VALUES];

        // Assuming values, too many in list
        int remainingNodes = obList.size();
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obList.size(); i++) {
            remainingNodes--;

            tmpObList[j] = obList.get(i).getObId();
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpObList;

                // TODO use other query with minimum retrieved data
                List<Integer> obIdWithEphemerisList = getHibernateTemplate().findByNamedQueryAndNamedParam(
                        "findEphemerisObIdByObIds", paramNames, paramValues);

                obEphemerisIds.addAll(obIdWithEphemerisList);

                j = 0;
                tmpObList = new Integer[MAX_IN_VALUES];
            }
        }

        obListContainer.setObIdEphemeris(obEphemerisIds);

    }

    /**
     * This method is to retrieve the PI for a given OB.
     * 
     * @param obId
     *            the Id of the OB for which we want to retrieve the PI.
     * @return the AccountProposal of the PI
     */

    public AccountProposal getPI(Integer obId) throws DAOException {
        AccountProposal pi = null;

        String[] paramNames = new String[1];
        paramNames[0] = "obId";

        Object[] paramValues = new Object[1];
        paramValues[0] = obId;
        try {
            // find the PI relating to the Ob
            List<AccountProposal> tmpPi = this.getHibernateTemplate().findByNamedQueryAndNamedParam("getAccountProposalPIFromOB",
                    paramNames, paramValues);

            // Only the first PI returned is used. The result is null if there is none.
            if (tmpPi.size() > 0) {
                pi = tmpPi.get(0);
            }

        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }

        return pi;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.dal.phase2.dao.ObsBlockDAO#getAllInstrumentsForParanal()
     */
    public List<String> getAllInstrumentsForParanal() throws DAOException {

        List<String> instruments = null;

        try {
            instruments = this.getHibernateTemplate().findByNamedQuery("ObsDescription.findAllInstrumentsForParanal");
        } catch (org.springframework.dao.DataAccessException e) {
            throw new DAOException(e);
        }

        return instruments;
    }

    /**
     * Same as getObsBlockTimeCriticalByTelescope, but filtered by a list of instruments instead of
     * a telescope.
     */
    public List<ObsBlockLightContainer> getObsBlockTimeCriticalByInstrument(List<String> instrumentList, OBStatus.Status[] statusList)
            throws DAOException {

        String[] paramNames = new String[3];
        paramNames[0] = "instrumentList";
        paramNames[1] = "statusList";
        paramNames[2] = "timeIntervalType";

        Object[] paramValues = new Object[3];
        paramValues[0] = instrumentList;
        paramValues[1] = statusList;
        paramValues[2] = TimeInterval.STANDARD_TI_TYPE;

        // Nodes based map to find running parent from a given node
        HashMap<Integer, ObsBlockLightContainer> obMapById = new HashMap<Integer, ObsBlockLightContainer>();

        HashMap<Integer, SchedRep> schedRepMapById = new HashMap<Integer, SchedRep>();

        List<TimeInterval> timeIntervalList = new ArrayList<TimeInterval>();

        // find timelinks and uses array to pick up only critical time obs
        List<Object[]> timeIntervalsSchedRep = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                "findObTimeIntervalsByInstrument", paramNames, paramValues);

        List<Integer> obIdList = new ArrayList<Integer>();

        // load timeinterval in ObsBlock and cache schedrep objects
        for (Object[] objArray : timeIntervalsSchedRep) {
            TimeInterval interval = (TimeInterval) objArray[0];
            SchedRep schedRep = (SchedRep) objArray[1];

            schedRepMapById.put(schedRep.getId(), schedRep);

            obIdList.add(interval.getObsBlock().getObId());
            timeIntervalList.add(interval);
        }

        Integer[] obIdArray = obIdList.toArray(new Integer[obIdList.size()]);

        List<ObsBlock> obLightList = this.findObsBlocksLightList(obIdArray);

        ObsBlockLightContainer obContainer;
        for (ObsBlock obsBlock : obLightList) {
            obContainer = new ObsBlockLightContainer();
            obContainer.setObLight(obsBlock);
            obMapById.put(obsBlock.getObId(), obContainer);
        }

        ObsBlockLightContainer ob;

        SchedRep sched;
        // iterate all time intervals associate to ob and fill the intervalset
        for (TimeInterval interval : timeIntervalList) {
            // find parent obs
            ob = obMapById.get(interval.getObsBlock().getObId());

            ob.getTimeIntervalsSet().add(interval);

            // find schedrep
            sched = schedRepMapById.get(ob.getObLight().getSchedRepId());

            ob.setSchedRep(sched);

        }

        List<ObsBlockLightContainer> obSummaryList = this.addParentNode(obMapById);

        return obSummaryList;
    }

    public List<ObsBlockLightContainer> findFailedObsByInstrument(List<String> instruments, long startTime, long endTime)
            throws DAOException {
        String[] paramNames = new String[3];
        paramNames[0] = "instrumentList";
        paramNames[1] = "startTime";
        paramNames[2] = "endTime";

        Object[] paramValues = new Object[3];
        paramValues[0] = instruments;
        paramValues[1] = startTime;
        paramValues[2] = endTime;

        List<Object[]> obList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findFailedObsByInstrument", paramNames,
                paramValues);

        return findFailedOBs(obList, startTime, endTime);
    }

    public List<ObsBlockLightContainer> findConcatenationTimeAndInstrument(long startTime, long endTime, List<String> instruments)
            throws DAOException {
        String[] paramNames = new String[3];

        paramNames[0] = "startTime";
        paramNames[1] = "endTime";
        paramNames[2] = "instrumentList";

        Object[] paramValues = new Object[3];

        paramValues[0] = startTime;
        paramValues[1] = endTime;
        paramValues[2] = instruments;

        List<ObsBlockParentInfo> parentInfoOb = null;

        parentInfoOb = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                "findVerifyConcatenationsWithinTimeRangeByInstrument", paramNames, paramValues);

        return findConcatenationTime(startTime, endTime, parentInfoOb);
    }

    public List<ObsBlockLightContainer> findObsByTimeAndInstrument(Long startTime, Long endTime, List<String> instruments)
            throws DAOException {
        List<Object[]> queryResultList = null;
        String[] paramNames = new String[3];

        paramNames[0] = "startTime";
        paramNames[1] = "endTime";
        paramNames[2] = "instrumentList";

        Object[] paramValues = new Object[3];

        paramValues[0] = startTime;
        paramValues[1] = endTime;
        paramValues[2] = instruments;

        queryResultList = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findObsBlockSlotWithinTimeRangeByInstrument",
                paramNames, paramValues);

        return findObsByTime(startTime, endTime, queryResultList);
    }

    public List<ObsBlockLightContainer> findVerificationByTimeAndInstrument(long startTime, long endTime, List<String> instruments)
            throws DAOException {
        String[] paramNames = new String[5];

        paramNames[0] = "startTime";
        paramNames[1] = "endTime";
        paramNames[2] = "instrumentList";
        paramNames[3] = "obsMode";
        paramNames[4] = "vObId";

        Object[] paramValues = new Object[5];

        paramValues[0] = startTime;
        paramValues[1] = endTime;
        paramValues[2] = instruments;
        paramValues[3] = SchedRep.Mode.Visitor.getCharValue();
        paramValues[4] = VISITOR_OB_ID;

        List<ObsBlock> queryResultList = this.getHibernateTemplate().findByNamedQueryAndNamedParam(
                "findVerifyNightObsBlocksWithinTimeRangeByInstrument", paramNames, paramValues);

        return findVerificationByTimeForOBs(startTime, endTime, queryResultList);
    }

    public EphemerisFile findEphemerisFile(Integer obId) throws DAOException {
        return (EphemerisFile) this.getHibernateTemplate().get(EphemerisFile.class, obId);
    }

    public List<Template> findTemplatesByObIdList(List<Integer> obIds) throws DAOException {
        // Load templates associated to the OBs
        String[] paramNames = new String[1];
        paramNames[0] = "obArray";

        Object[] paramValues = new Object[1];

        int i, j;

        Integer[] tmpObList = new Integer[MAX_IN_VALUES];
        List<Template> templates = new ArrayList<Template>();
        // Assuming values, too many in list
        int remainingNodes = obIds.size();
        // remaining nodes to be process
        j = 0;
        for (i = 0; i < obIds.size(); i++) {
            remainingNodes--;

            tmpObList[j] = obIds.get(i);
            j++;

            if ((j == MAX_IN_VALUES) || (remainingNodes == 0)) {
                paramValues[0] = tmpObList;

                // get all templates of the OBs
                List<Template> tmpTemplates = this.getHibernateTemplate().findByNamedQueryAndNamedParam("findTemplatesByObIds",
                        paramNames, paramValues);

                templates.addAll(tmpTemplates);

                // Reset temporal variables
                j = 0;
                tmpObList = new Integer[MAX_IN_VALUES];
            }
        }

        return templates;
    }
}
