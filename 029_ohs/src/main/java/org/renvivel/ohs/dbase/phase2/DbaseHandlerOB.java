package org.renvivel.ohs.dbase.phase2;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Read a ObservationBlock object from the database.
 *
 *           Database
 *           Table           java object
 *         ---------------------------------------------------
 *         ob_id           unique persistent identifier
 *         user_id         owner user identifier (person_id)
 *         item_name       item_name field of the Database table
 *         item_description item_description field of the Database table
 *         tp_id           identifier of the target
 *         cs_id           identifier of the constraint sets.
 *         obs_seq         identifier of the observation sequence
 *         priority        priority fo the OB
 *         estimated_length estimate length 
 *         obs_exec        number of execution of the OB.
 *         betAncillary    ancillary data available for PI (NAC, guide stars)
 *         target orientation target orientation
 */
public class DbaseHandlerOB extends DbaseHandlerCB {
    /**
     * Get the class of objects handled by this object.
     *
     * @return Class the class of the object managed by this handler.
     */
    public Class getManagedClass(){
        return ObservationBlock.class;
    }

    /**
     * Get the short type of this calibration block.
     *
     * @return String a string defining the short type of this calibration block. 
     */
    protected String getType(){
        // Short type for observation blocks.
        return "O";
    }

    /**
     * Read additional data from the database.
     *  
     * @param resSet resultset to be used for reading.
     * @param cb calibration block object in input.
     * @param usObj the object receiving the nested object ids.
     * @throws SQLException data can't be read from the database.
     */
    protected void readAdditional(ResultSet resSet, CalibrationBlock cb, StorageManager.UnpackedStorableObject usObj) 
	throws SQLException {
	// Only observation blocks carry a target and a constraint set. The table ids in tp_id and
	// cs_id are converted to unique ids and registered as nested ids under the keys "Target" and
	// "ConstraintSet".
	ObservationBlock ob = (ObservationBlock)cb;

	// For ObservationBlock only.
	usObj.addNestedObjId("Target",
			     Config.getCfg().tableToUniqueId(resSet.getLong("tp_id"),
							     Target.class));
	usObj.addNestedObjId("ConstraintSet",
			     Config.getCfg().tableToUniqueId(resSet.getLong("cs_id"),
							     ConstraintSet.class));

	// NULL columns become empty strings and other values are trimmed, so the setters never receive
	// null.
	String str = resSet.getString("calibrationReq");
	String calibReq = (str != null) ? str.trim() : "";
	ob.setCalibrationRequirements(calibReq);
	str = resSet.getString("obs_grade");
	String gr = (str != null) ? str.trim() : "";
	ob.setObsGrade(gr);
    }
	
    /**
     * Get calibration requirements from the observation block.
     * 
     * @param cb CalibrationBlock the calibration block in input.
     * @return the calibration requirements.
     */
    protected String getCalibrationRequirements(CalibrationBlock cb) {
	// cb must be an ObservationBlock, otherwise the cast throws ClassCastException.
	return ((ObservationBlock)cb).getCalibrationRequirements();
    }

    /**
     * Get the grade.
     * 
     * @param cb CalibrationBlock the calibration block in input.
     * @return the grade.
     */
    protected String getObsGrade(CalibrationBlock cb) {
	return ((ObservationBlock)cb).getObsGrade();
    }

    /**
     * Get the id of the time interval.
     * 
     * @param cb CalibrationBlock the calibration block in input.
     * @return the persisitent id of the time interval.
     */
    protected long getTimeIntId(CalibrationBlock cb) {
	ObservationBlock ob = (ObservationBlock)cb;
	TimeInterval[] tiArray = ob.getTimeIntervals();
	// 0 means no time interval. It is returned when the array is null or empty.
	long retTiId = 0;

	if ((tiArray != null) && (tiArray.length != 0)) {
	    // The value returned is the observation block's own table id, not an id taken from any
	    // TimeInterval in the array.
	    retTiId = Config.getCfg().uniqueToTableId(ob.getId());
	}
	return retTiId;
    }
}
