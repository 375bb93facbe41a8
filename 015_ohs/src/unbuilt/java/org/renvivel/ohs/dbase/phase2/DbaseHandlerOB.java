/*
 * Adapts the calibration block handler to observation blocks by reporting ObservationBlock as the
 * managed class and "O" as the block type, and by overriding protected hooks of DbaseHandlerCB. On
 * read it records the target and constraint set as nested object ids and copies trimmed
 * calibration requirements and observation grade into the block. Its getters supply those strings
 * and a time interval id taken from the block. Class objects are loaded once and cached in static
 * fields.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.StorageManager;

/** Handler class for Observation Block objects. */
public class DbaseHandlerOB extends DbaseHandlerCB
{
    
    /** Return class of objects handled by this object. */
    public Class getManagedClass()
    {
	// Loads ObservationBlock on the first call and returns the cached class after that.
	if (observationBlockClass != null) return observationBlockClass;
	return observationBlockClass 
			= classForName("org.renvivel.ohs.dfs.ObservationBlock");
    }
    
    /** Return the block type "O". */
    protected String getType() {return "O";}

    /** Read target and constraint set */
     protected void readAdditional(ResultSet rset, CalibrationBlock cb,StorageManager.UnpackedStorableObject unpackedStorableObject)
					throws SQLException
     {
	ObservationBlock ob;
	ob = (ObservationBlock) cb;	
	// The tp_id and cs_id table ids become unique ids for Target and ConstraintSet, stored as
	// nested ids under those keys; the objects themselves are not loaded here.
	unpackedStorableObject.addNestedObjId("Target",Config.getCfg().tableToUniqueId(rset.getLong("tp_id"),
				targetClass != null ? targetClass 
					: (targetClass = classForName("org.renvivel.ohs.dfs.Target"))));
	unpackedStorableObject.addNestedObjId("ConstraintSet", Config.getCfg().tableToUniqueId(rset.getLong("cs_id"),
				constraintSetClass != null ? constraintSetClass 
					: (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet"))));
	
	// load the CalibrationRequirements to get rid of the white spaces
	String calibReq = rset.getString("calibrationReq");
	String calibR;
	// A NULL column becomes an empty string, so the block never gets null; for example "ABC  " is
	// stored as "ABC".
	if ( calibReq != null )
            calibR = calibReq.trim();
	else 
	    calibR = "";
        ob.setCalibrationRequirements(calibR);
	
	// load the ObsGrade to get rid of the white spaces
	String ograd = rset.getString("obs_grade");
	String obsG;
	// Same rule as above: NULL becomes "" and other values lose their leading and trailing spaces.
	if ( ograd != null )
            obsG = ograd.trim();
	else 
	    obsG = "";
        ob.setObsGrade(obsG);
    }
    
    /** Get the calibration requirements. */
    protected String getCalibrationRequirements(CalibrationBlock block)
    {
	// The cast requires the block to be an ObservationBlock, or a ClassCastException is thrown.
	return ((ObservationBlock) block).getCalibrationRequirements();
    }
    
    /** Get the obs_grade. */
    protected String getObsGrade(CalibrationBlock block)
    {
	return ((ObservationBlock) block).getObsGrade();
    }
    
    /** Get TimeIntervalId for block. */
    protected long getTimeIntId(CalibrationBlock block)
    {
	// if no TimeIntervals return 0
	ObservationBlock ob = (ObservationBlock) block;
	TimeInterval[] schedintv = ob.getTimeIntervals();
	// With null or no time intervals this returns 0; with any intervals it returns the block's own
	// table id, so a block holding two intervals returns uniqueToTableId of its id.
	if (schedintv == null || schedintv.length == 0)
	    return 0;
	else
	    return Config.getCfg().uniqueToTableId(ob.getId());
    }
    
    /**
     * Cached Target and ConstraintSet classes, null until readAdditional first needs them.
     */
    static Class targetClass;
    static Class constraintSetClass;
}
