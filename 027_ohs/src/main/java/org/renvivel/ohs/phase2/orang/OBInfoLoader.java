package org.renvivel.ohs.phase2.orang;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelDefault;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.RunProperties;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;

/**
 * This class implements the loading action of the ORANG engine data.
 */
public class OBInfoLoader implements ProgressModel {
    /**
     * Time type for time intervals: standard.
     */
    private static final String STANDARD_TIME_INTERVAL = "T";

    protected static Logger stdlog_ = Logger.getLogger(OBInfoLoader.class);

    /**
     * OB indexed by OB id.
     */
    private Hashtable<Long, Integer> obIndexes_ = new Hashtable<Long, Integer>();

    /**
     * Maps each run id to the positions of all kept OBs of that run in the array built by
     * buildObArray. Together with obIndexes_ it is refilled on every load, and it lets the append
     * steps attach data without searching.
     */
    private Hashtable<Long, Vector<Integer>> runIndexes_ = new Hashtable<Long, Vector<Integer>>();

    /**
     * The range is 1 to 5. The public loaders reset the value to the minimum, and load raises it
     * by one after each of its four reads and after the merge.
     */
    private ProgressModelDefault progressModel = new ProgressModelDefault(
            1, 5, "Loading OB...");

    /**
     * Loading by OB id list is not supported; this method always returns an
     * empty array.
     * 
     * @param obIds the list of OB Ids.
     * @return an empty array.
     * @throws ObjectNotFoundException declared for OBs that are not found.
     * @throws ObjectIOException declared for errors retrieving the OBs.
     */
    public ObDataContainer[] load(long[] obIds) throws ObjectNotFoundException,
            ObjectIOException {
        // obIds is ignored. Every call gets a new zero-length array, never null.
        ObDataContainer[] obData = new ObDataContainer[0];

        return obData;
    }

    /**
     * This method converts a array of ObservationBlock in to a ObContainer
     * array including ObservationBlock and usage information.
     * 
     * @param obList the ObservationBlock list
     * @return a ObInfo array
     */
    protected ObDataContainer[] buildObArray(
            StorageManager.UnpackedStorableObject[] obList) {
        ObTargetConstraintInfo obInfo = null;
        Vector<ObDataContainer> obDataVector = new Vector<ObDataContainer>();
        // Counts only the OBs that are kept, so it always equals the position of the next
        // container in obDataVector and in the returned array, not the position in obList.
        int cuurentObIndex = 0;

        for (int i = 0; i < obList.length; i++) {
            obInfo = (ObTargetConstraintInfo) obList[i].getObject();
            // this should de realized at SQL level.

            if (isToo(obInfo)) {
                continue;
            }

            obDataVector.add(new ObDataContainer(obInfo));
            Integer currentIndexObj = new Integer(cuurentObIndex);
            // If two rows share a database id, the later one overwrites the index, and time
            // intervals are then attached only to the later container.
            obIndexes_.put(new Long(obInfo.getDbaseId()), currentIndexObj);

            Vector<Integer> vec;
            // The first OB of a run starts a new vector. For later OBs the stored vector is
            // extended, and the put below stores the same object again.
            if (runIndexes_.containsKey(new Long(obInfo.getRunId()))) {
                vec = runIndexes_.get(new Long(obInfo.getRunId()));
            } else {
                vec = new Vector<Integer>();
            }
            vec.add(currentIndexObj);
            cuurentObIndex++;
            runIndexes_.put(new Long(obInfo.getRunId()), vec);

        } // end for

        return obDataVector
                .toArray(new ObDataContainer[obDataVector.size()]);

    }

    /**
     * This method checks if an OB belongs to a TOO run. This is done by using
     * ra and dec. If both RA and Dec equals zero then it belongs to a TOO.
     * 
     * @param obInfo
     *            Object with the information about the OB
     * @return true if it is TOO, false if not.
     */
    private boolean isToo(ObTargetConstraintInfo obInfo) {
        boolean result = false;
        // The comparison with zero is exact. A null entry is never TOO, and any nonzero RA or Dec,
        // however small, keeps the OB.
        if (obInfo != null && obInfo.getDec() == 0 && obInfo.getRa() == 0) {
            result = true;
        }

        return result;
    }

    /**
     * This method returns an array of ob data container with the information
     * for the ob table.
     * 
     * @param otherTables
     *            Other tables to include into the query
     * @param obsBlocksTableWhere
     *            Observation list
     * @return The container with the ob data
     * @throws ObjectNotFoundException
     *             Exception generated in case the object is not found
     * @throws ObjectIOException
     *             Exception generated in case of error during the retrieving of
     *             the object
     */
    protected ObDataContainer[] load(String otherTables,
            String obsBlocksTableWhere) throws ObjectNotFoundException,
            ObjectIOException {

        // The index maps are instance state. Without clearing them, entries from an earlier load
        // would point into the old array and attach data to the wrong containers or past the end
        // of the new array.
        clearData();

        // This read receives otherTables as given, possibly null. The replacement by an empty
        // string below only affects the three later reads.
        StorageManager.UnpackedStorableObject[] obList = OpcDbaseMgr.getInstance().read(
                otherTables, obsBlocksTableWhere,
                ObTargetConstraintInfo.class);
        setValue(getValue() + 1);

        // String concatenation with null would append the text "null" to the table list used by
        // the later reads.
        if (otherTables == null) {
            otherTables = "";
        }

        String intervalObBlocksWhere = Phase2SelectStmt
                .includeJoinTimeIntervalObBlocks(obsBlocksTableWhere);

        // This table list is shared by the interval, sched run and run properties reads.
        String obsBlocksAndOtherTables = Phase2SelectStmt.wcObsBlocksTable()
                + otherTables;

        StorageManager.UnpackedStorableObject[] timeIntList = OpcDbaseMgr.getInstance().read(
                obsBlocksAndOtherTables, intervalObBlocksWhere,
                TimeInterval.class);
        setValue(getValue() + 1);

        StorageManager.UnpackedStorableObject[] schedRepList = OpcDbaseMgr.getInstance().read(
                obsBlocksAndOtherTables,
                Phase2SelectStmt.wcSchedRepObsBlocksList(obsBlocksTableWhere),
                SchedRun.class);
        setValue(getValue() + 1);

        StorageManager.UnpackedStorableObject[] runPropList = OpcDbaseMgr.getInstance().read(
                obsBlocksAndOtherTables,
                Phase2SelectStmt.wcRunPropObsBlocksList(obsBlocksTableWhere),
                RunProperties.class);
        setValue(getValue() + 1);

        // Merging waits until all four reads are done. The progress value is raised once more when
        // the merge finishes.
        ObDataContainer[] obData = createObDataContainers(obList, timeIntList,
                schedRepList, runPropList);
        setValue(getValue() + 1);

        return obData;
    }

    private void clearData() {
        runIndexes_.clear();
        obIndexes_.clear();

    }

    /**
     * Creates the observation block container using the observation block, its
     * time interval and its usage information.
     * 
     * @param obList
     *            Array of observation blocks.
     * @param timeIntList
     *            Array of time intervals for the observation block list
     * @param schedRepList
     *            Array of sched run for the list of observation block
     * @param usgFileList
     *            Array of usage information for the ob list
     * @return An array of observation block container with the information of
     *         the ob, time interval and usage information.
     */
    protected ObDataContainer[] createObDataContainers(
            StorageManager.UnpackedStorableObject[] obList,
            StorageManager.UnpackedStorableObject[] timeIntList,
            StorageManager.UnpackedStorableObject[] schedRepList,
            StorageManager.UnpackedStorableObject[] usgFileList) {

        // buildObArray must run first because it fills obIndexes_ and runIndexes_, which the three
        // append steps rely on. The append steps change the containers in place and return the
        // same array.
        ObDataContainer[] obData = buildObArray(obList);
        obData = appendTimeIntervalsToOB(timeIntList, obData);
        obData = appendSchedRunToOB(schedRepList, obData);
        obData = appendRunPropToOB(usgFileList, obData);

        return obData;
    }

    /**
     * Loads all the available OBs given a queue name.
     * 
     * @param queueName
     *            queue to be used for list loading.
     * @param user User account
     * @param isSuperUser If true it returns all the observation blocks
     * @return the OB container array.
     * @throws ObjectNotFoundException Exception generated if the object is not found
     * @throws ObjectIOException Exceptin generated if the object is not found
     */

    private ObDataContainer[] loadQueueOBs(String queueName, String user, boolean isSuperUser)
            throws ObjectNotFoundException, ObjectIOException {
        // Progress restarts at the minimum before load raises it step by step.
        setValue(getMinimum());
        // The single queue name is wrapped in an array so it goes through the same schedule join
        // as loadQueues.
        String[] queues = new String[1];
        queues[0] = queueName;
        String obsBlocksTableWhere = Phase2SelectStmt.includeJoinSchedule(
                queues, user, isSuperUser);
        String schedTables = Phase2SelectStmt.wcScheduleTables("");
        ObDataContainer[] obContainerList = load(schedTables, obsBlocksTableWhere);
        return obContainerList;
    }

   
    /**
     * Load the queue names that are part of the input array
     * @param queueNames array with the queue names selected
     * @param user user account
     * @param isSuperUser If true it returns all the observation blocks
     * @return array with all the observation blocks belonging to the array of queue names
     * @throws ObjectNotFoundException exception generated if the object is not found
     * @throws ObjectIOException exception generated if the object is not found
     */
    public ObDataContainer[] loadQueues(String[] queueNames, String user, boolean isSuperUser)
            throws ObjectNotFoundException, ObjectIOException {
        setValue(getMinimum());
        
        String obsBlocksTableWhere = Phase2SelectStmt.includeJoinSchedule(queueNames, user, isSuperUser);
        String schedTables = Phase2SelectStmt.wcScheduleTables("");
        ObDataContainer[] obContainerList = load(schedTables, obsBlocksTableWhere);
        return obContainerList;
    }

    /**
     * Loads all the available OBs given a telescope.
     * 
     * @param telescope
     *            the telescope that must be used for list loading.
     * @param user User account
     * @param isSuperUser If true it returns all the observation blocks
     * @return the OB container array.
     * @throws ObjectNotFoundException Exception generated if the object is not found
     * @throws ObjectIOException Exceptin generated if the object is not found
     */

    public ObDataContainer[] loadTelescopeOBs(String telescope, String user, boolean isSuperUser)
            throws ObjectNotFoundException, ObjectIOException {
        setValue(getMinimum());
        String obsBlocksTableWhere = Phase2SelectStmt
                .includeJoinScheduleTelescope(telescope, user, isSuperUser);

        String schedTables = Phase2SelectStmt.wcScheduleTables("");
        ObDataContainer[] obContainerList = load(schedTables,
                obsBlocksTableWhere);
        return obContainerList;
    }

    /**
     * This method appends the time interval to the observation block
     * container that correspond with their time interval.
     * 
     * @param timeIntList
     *            the array of time intervals
     * @param obData
     *            the container with the observation blocks
     * @return An array with the observation block that has the time intervals
     *         associated to the observation block.
     */
    private ObDataContainer[] appendTimeIntervalsToOB(
            StorageManager.UnpackedStorableObject[] timeIntList, ObDataContainer[] obData) {
        // Time intervals whose OB id has no index entry are ignored, for example those of skipped
        // TOO OBs.
        TimeInterval[] timeInt = new TimeInterval[timeIntList.length];
        int index = 0;
        long obId = 0;

        Integer obIdRef;
        for (int i = 0; i < timeInt.length; i++) {
            timeInt[i] = (TimeInterval) timeIntList[i].getObject();
            obId = timeInt[i].getObId();
            obIdRef = obIndexes_.get(new Long(obId));

            if (obIdRef != null) {
                index = obIdRef.intValue();
                // add interval
                if (timeInt[i].getType().equals(STANDARD_TIME_INTERVAL)) {
                    // Type "T" is a standard interval; any other type is stored as sidereal.
                    obData[index].addTimeInterval(timeInt[i]);
                } else {
                    obData[index].addSiderealTimeInterval(timeInt[i]);
                }

            } // end if

        } // end for

        return obData;
    }

    /**
     * This methods set the sched run information to the observation container
     * with the ob id corresponding with the sched run information.
     * 
     * @param schedRunList
     *            Array of sched run.
     * @param obData
     *            Array of observation blocks.
     * @return An array of observation block container with the sched run
     *         information associated to the ob with the same ob id.
     */

    private ObDataContainer[] appendSchedRunToOB(
            StorageManager.UnpackedStorableObject[] schedRunList, ObDataContainer[] obData) {

        long runId = 0;
        SchedRun schedRun = null;

        for (int i = 0; i < schedRunList.length; i++) {
            schedRun = (SchedRun) schedRunList[i].getObject();

            runId = schedRun.getRunId();

            // Every OB of the run gets the same SchedRun object. If several rows share a run id,
            // the last one read wins.
            if (runIndexes_.containsKey(new Long(runId))) {
                Vector vec = (Vector) runIndexes_.get(new Long(runId));
                Iterator cursorObList = vec.iterator();
                while (cursorObList.hasNext()) {
                    Integer indexOb = (Integer) cursorObList.next();
                    obData[indexOb.intValue()].setSchedRun(schedRun);
                }

            }
        } // end for

        return obData;
    }

    /**
     * This method appends the run usage information to the corresponding ob.
     * 
     * @param usgFileList
     *            The list of run usage information.
     * @param obData
     *            The list of observation blocks.
     * @return The list of ob list information with the run usage information
     *         associated with the ob.
     */
    private ObDataContainer[] appendRunPropToOB(
            StorageManager.UnpackedStorableObject[] usgFileList, ObDataContainer[] obData) {
        RunProperties usgFile = null;

        long runId = 0;

        for (int i = 0; i < usgFileList.length; i++) {
            usgFile = (RunProperties) usgFileList[i].getObject();

            // The run properties row is matched by its own database id against the run ids
            // collected from the OBs. If several rows share that id, the last one read wins.
            runId = usgFile.getDbaseId();

            if (runIndexes_.containsKey(new Long(runId))) {
                Vector vec = (Vector) runIndexes_.get(new Long(runId));
                Integer index;
                Iterator iter = vec.iterator();
                while (iter.hasNext()) {
                    index = (Integer) iter.next();
                    obData[index.intValue()].setRunProperties(usgFile);
                }

            }
        } // end for

        return obData;
    }

    /**
     * All progress methods forward to progressModel, so listeners registered here see the steps of
     * load.
     */
    @Override
    public int getMaximum() {
        return progressModel.getMaximum();
    }

    @Override
    public int getMinimum() {
        return progressModel.getMinimum();
    }

    @Override
    public int getValue() {
        return progressModel.getValue();
    }

    @Override
    public void setMaximum(int max) {
        progressModel.setMaximum(max);

    }

    @Override
    public void setMinimum(int min) {
        progressModel.setMinimum(min);
    }

    @Override
    public void setValue(int value) {
        progressModel.setValue(value);

    }

    @Override
    public String getMsg() {
        return progressModel.getMsg();
    }

    @Override
    public void setMsg(String msg) {
        progressModel.setMsg(msg);

    }

    @Override
    public void addChangeListener(ProgressModelListener l) {
        progressModel.addChangeListener(l);

    }

    @Override
    public void removeChangeListener(ProgressModelListener l) {
        progressModel.removeChangeListener(l);

    }
}
