package org.renvivel.ohs.phase2.orang;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.RunProperties;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;

/**
 * Loads OBs together with their time intervals, scheduling runs and run properties, and links them
 * through index tables into one array of OB containers.
 */
public class OBInfoLoader
{  
    ////////////////  PUBLIC INTERFACE ////////////////

    /** Creates the OB data array from the given OBs, skipping the TOOs,
     * and indexes the OBs by OB id and by run id.
     */
    protected ObDataContainer[] buildObArray(UnpackedStorableObject[] obList) {
	ObTargetConstraintInfo obInfo = null;
	Vector obDataVector = new Vector();
	obIndexes_.clear();
	runIndexes_.clear();
	// Counts only the stored OBs, so it always matches the position in obDataVector even when TOOs
	// are skipped. With three OBs where the second is a TOO, the first and third get indexes 0 and
	// 1.
	int cuurentObIndex = 0;
	for (int i=0; i<obList.length; i++) {
	    obInfo = (ObTargetConstraintInfo)obList[i].getObject();
	    // Only store the ones which are NO TOOs
	    if (!isToo(obInfo)) {
		obDataVector.add(new ObDataContainer(obInfo));
		// keeping the index of the object in the vector for bookkeeping
		Integer currentIndexObj = new Integer(cuurentObIndex);
		// index the ob 
		obIndexes_.put(new Long(obInfo.getDbaseId()),currentIndexObj);
		// create or get the vector to store the indexes of the obs in that
		// vector.
		Vector vec = null;
		if (runIndexes_.containsKey(new Long(obInfo.getRunId())))
		    vec = (Vector)runIndexes_.get(new Long(obInfo.getRunId()));
		else 
		    vec = new Vector();
		vec.add(currentIndexObj);
		cuurentObIndex++;
		// The put is needed only when the vector was just created; putting back an existing vector
		// changes nothing.
		runIndexes_.put(new Long(obInfo.getRunId()),vec);
	    }
	}
	ObDataContainer[] obData = 
	    (ObDataContainer[])obDataVector.toArray(new ObDataContainer[obDataVector.size()]);
	return obData;

    }

    /** Determines whether an OB is a TOO, i.e. has both RA and DEC set to 0.
     */
    private boolean isToo(ObTargetConstraintInfo obInfo) {
	// A TOO needs both coordinates to be exactly 0; a null info counts as not a TOO.
	boolean result = false;
	if (obInfo!=null)
	    if ((obInfo.getDec() == 0) && (obInfo.getRa() == 0))
		result = true;
	return result;    
    }
    
    /** 
	Loading by OB ids is not implemented: always returns an empty set.
     */
    public ObDataContainer[] load(long[] obIds) 
	throws ObjectNotFoundException, ObjectIOException {
	// Returns an empty array rather than null, so callers can iterate over the result.
	ObDataContainer[] obData = new ObDataContainer[0];

	return obData;
    }

    /** 
	Loads the OBs selected by the given tables and where clause, together
	with their time intervals, scheduling runs and run properties.
     */
    public ObDataContainer[] load(String otherTables, String obsBlocksTableWhere) 
	throws ObjectNotFoundException, ObjectIOException { 
	

	UnpackedStorableObject[] obList = 
	    OpcDbaseMgr.getInstance().read(otherTables, obsBlocksTableWhere, 
					   ObTargetConstraintInfo.class);

	// The first read has already used the original value. From here on null becomes empty, so the
	// concatenation below does not append the text "null".
	if (otherTables == null)
	    otherTables = "";

	// Get Time Intervals
	String intervalObBlocksWhere = 
            Phase2SelectStmt.includeJoinTimeIntervalObBlocks(obsBlocksTableWhere);
	// The time interval, scheduling run and run property reads join the obs blocks table, so they
	// can reuse the caller's OB where clause.
	String obsBlocksAndOtherTables = 
	    Phase2SelectStmt.wcObsBlocksTable() +
	    otherTables;
	
	UnpackedStorableObject[] timeIntList = 
	    OpcDbaseMgr.getInstance().read(obsBlocksAndOtherTables, intervalObBlocksWhere,
					   TimeInterval.class);


	// Get the SchedRun ...	
	UnpackedStorableObject[] schedRepList = 
          OpcDbaseMgr.getInstance().read(obsBlocksAndOtherTables, 
					   Phase2SelectStmt.wcSchedRepObsBlocksList(obsBlocksTableWhere),
					   SchedRun.class);

	// ... and get the RunProperties
	UnpackedStorableObject[] runPropList = 
	    OpcDbaseMgr.getInstance().read(obsBlocksAndOtherTables, 
					   Phase2SelectStmt.wcRunPropObsBlocksList(obsBlocksTableWhere),
					   RunProperties.class);
	
	ObDataContainer[] obData = createObDataContainers(obList, timeIntList, schedRepList, runPropList);

        return obData;
    }


    /**
     * Creates and load the ob containers with ob and its related
     * information as given.
     *
     */
    protected ObDataContainer[] createObDataContainers(UnpackedStorableObject[] obList,
						       UnpackedStorableObject[] timeIntList,
						       UnpackedStorableObject[] schedRepList,
						       UnpackedStorableObject[] usgFileList)
    {
    	// Put the information in the OBData Container
	ObDataContainer[] obData = buildObArray(obList);

	// buildObArray must run before these steps, because each append step finds its target
	// containers through obIndexes_ and runIndexes_, which are filled there.
	obData = appendTimeIntervalsToOB(timeIntList, obData);
	obData = appendSchedRunToOB(schedRepList, obData);
	obData = appendRunPropToOB(usgFileList, obData);
	return obData;
    }



    /**
     * Loads the OB information related to the given queueName, user
     * and rights level.
     *
     */
    public ObDataContainer[] loadQueueOBs(String queueName,
					  String user, boolean isSuperUser) 
	throws ObjectNotFoundException, ObjectIOException
    {
	// Wraps the single queue in a one-element array so the multi-queue where clause builder can be
	// reused.
	String[] queues = new String[1];
	queues[0] = queueName;
	String obsBlocksTableWhere = Phase2SelectStmt.includeJoinSchedule(queues, user, isSuperUser);
	String schedTables = Phase2SelectStmt.wcScheduleTables("");
        ObDataContainer[] obContainerList = load(schedTables, obsBlocksTableWhere);
        return obContainerList; 
    }


    public ObDataContainer[] loadQueues(String[] queueNames,
					  String user, boolean isSuperUser) 
	throws ObjectNotFoundException, ObjectIOException
    {
	// create the where clause of the SQL select statement
	String obsBlocksTableWhere = Phase2SelectStmt.
	    includeJoinSchedule(queueNames, user, isSuperUser);
        String schedTables = Phase2SelectStmt.wcScheduleTables("");
        ObDataContainer[] obContainerList = load(schedTables, obsBlocksTableWhere);
        return obContainerList;
    }


    public ObDataContainer[] loadTelescopeOBs(String telescope,
					  String user, boolean isSuperUser) 
	throws ObjectNotFoundException, ObjectIOException
    {
	// create the where clause of the SQL select statement
	String obsBlocksTableWhere = Phase2SelectStmt.
	     includeJoinScheduleTelescope(telescope, user, isSuperUser);

	String schedTables = Phase2SelectStmt.wcScheduleTables("");
        ObDataContainer[] obContainerList = load(schedTables, obsBlocksTableWhere);
        return obContainerList;
    }


    /////////// END PUBLIC INTERFACE ////////////////
    
    private ObDataContainer[] appendTimeIntervalsToOB(UnpackedStorableObject[] timeIntList,
						      ObDataContainer[] obData) {
	TimeInterval[] timeInt = new TimeInterval[timeIntList.length];
	for (int i=0; i<timeInt.length; i++) {
	    timeInt[i] = (TimeInterval)timeIntList[i].getObject();
	    long obId = timeInt[i].getObId();
	    Integer obIdRef = (Integer)obIndexes_.get(new Long(obId));
	    // Intervals whose OB was not indexed, such as one belonging to a TOO, are dropped.
	    if (obIdRef != null){
		int index = obIdRef.intValue();
		// Only type "T" counts as a standard interval; every other type is attached as a sidereal
		// interval.
		if (timeInt[i].getType().equals(STANDARD_TIME_INTERVAL))
		    obData[index].addTimeInterval(timeInt[i]);
		else
		    obData[index].addSiderealTimeInterval(timeInt[i]);		    
	    }
	}   
	return obData;
    }

    private ObDataContainer[] appendSchedRunToOB(UnpackedStorableObject[] schedRunList,
					    ObDataContainer[] obData) {
	SchedRun schedRun = null;
	for (int i=0; i<schedRunList.length; i++) {
	    schedRun = (SchedRun)schedRunList[i].getObject();
	    long runId = schedRun.getRunId();
	    if (runIndexes_.containsKey(new Long(runId))) {
		Vector vec = (Vector)runIndexes_.get(new Long(runId));
		Iterator iter = vec.iterator();
		// Now add the schedRun (this is a unique reference) to all the OBs of that program
		while (iter.hasNext()) {
		    Integer index = (Integer)iter.next();
		    // Every OB of the run shares the same SchedRun object; a later SchedRun with the same
		    // run id overwrites it.
		    obData[index.intValue()].setSchedRun(schedRun);
		}
	    }	
	}   
	return obData;
    }

    private ObDataContainer[] appendRunPropToOB(UnpackedStorableObject[] usgFileList,
						ObDataContainer[] obData) {
	RunProperties usgFile = null;
	for (int i=0; i<usgFileList.length; i++) {
	    usgFile = (RunProperties)usgFileList[i].getObject();
	    // RunProperties are matched to runs by their own database id.
	    long runId = usgFile.getDbaseId();
	    if (runIndexes_.containsKey(new Long(runId))) {
		Vector vec = (Vector)runIndexes_.get(new Long(runId));
		Iterator iter = vec.iterator();
		// Now add the runProperties (this is a unique reference) to all the OBs of that program
		while (iter.hasNext()) {
		    Integer index = (Integer)iter.next();
		    obData[index.intValue()].setRunProperties(usgFile);
		}
	    }	
	}
	return obData;
    }


    /////////// PRIVATE DATA ////////////////

    private static final String STANDARD_TIME_INTERVAL = "T";

    protected static Logger stdlog_ = Logger.getLogger(OBInfoLoader.class);
    
    // Need to index the ob ids in order to attach more information
    // like time intervals, obs constraints etc. 
    private Hashtable obIndexes_ = new Hashtable();
    
    // Need to index the run id in order to attach more information
    // as the scheduler and run properties:
    // for each run id, a vector of the indexes of its obs
    // in the array of ObDataContainers.
    private Hashtable runIndexes_ = new Hashtable();
    
}
