package org.renvivel.ohs.persistence.dbase.phase2;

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
 * This class is responsible of persisting on a DBMS  an
 * ObservationBlock.
 * It handles all data members that are specific of this 
 * subclass and call the superclass for the rest.      
 * 
 */
public class DbaseHandlerOB extends DbaseHandlerCB {

    /**
     * Default constructor
     */
    public DbaseHandlerOB() {

    }

    /**
     * @return the class type
     */
    public Class getManagedClass() {
        return ObservationBlock.class;
    }

    /**
     * Get the tableId of the time constraint interval on
     * local sidereal time.
     * @param cb  the Calibraton block
     * @return tableId the table id, 0 if there are no sidereal time intervals
     * @see #write
     */
    protected long getSTTimeIntId(CalibrationBlock cb) {
        // Precondition: cb must be an ObservationBlock, otherwise the cast throws
        // ClassCastException.
        ObservationBlock ob = (ObservationBlock) cb;
        TimeInterval[] timeInts = ob.getSTTimeIntervals();

        if ((timeInts == null) || (timeInts.length == 0)) {
            return 0;
        } else {
            return Config.getCfg().uniqueToTableId(ob.getId());
        }
    }

    /**
     * Get the tableId of the time constraint interval.
     * @param cb  the Calibraton block
     * @return tableId the table id, 0 if there are no time intervals at all
     * @see #write
     */
    protected long getTimeIntId(CalibrationBlock cb) {
        ObservationBlock ob = (ObservationBlock) cb;
        TimeInterval[] timeInts = ob.getTimeIntervals();
        TimeInterval[] stTimeInts = ob.getSTTimeIntervals();
        // Sidereal intervals alone are enough to give a non-zero id, even when there are no
        // ordinary time intervals.
        if ((stTimeInts == null) || (stTimeInts.length == 0)) {
            if ((timeInts == null) || (timeInts.length == 0)) {
                return 0;
            } else {
                return Config.getCfg().uniqueToTableId(ob.getId());
            }
        } else {
            return Config.getCfg().uniqueToTableId(ob.getId());
        }
    }

    






    /**
     * Additional operation of subclasses
     *
     * @param rs the sql result set 
     * @param cb  the Calibraton block
     * @param uso the unpacked object being read
     * @see #read
     */
    protected void readAdditional(ResultSet rs, CalibrationBlock cb, StorageManager.UnpackedStorableObject uso) throws SQLException {
        ObservationBlock ob = (ObservationBlock) cb;
        // Target and constraint set are not loaded here; only their unique ids are recorded for
        // later resolution.
        uso.addNestedObjId("Target", Config.getCfg().tableToUniqueId(rs.getLong("tp_id"), Target.class));

        uso.addNestedObjId("ConstraintSet", Config.getCfg().tableToUniqueId(rs.getLong("cs_id"), ConstraintSet.class));
        // CalibrationRequirements
        String val = rs.getString("calibrationReq");
        // A NULL column becomes an empty string so the block never holds null calibration
        // requirements.
        if (val != null)
            val = val.trim();
        else
            val = "";

        ob.setCalibrationRequirements(val);
        val = rs.getString("obs_grade");
        // Same null-to-empty handling for the observation grade.
        if (val != null)
            val = val.trim();
        else
            val = "";

        ob.setObsGrade(val);
    }

    /**
     * Get a string containing the CalibrationRequirements 
     * @param cb  the Calibraton block
     * @return the calibration requirements
     * @see #write
     */
    protected String getCalibrationRequirements(CalibrationBlock cb) {
        ObservationBlock ob = (ObservationBlock) cb;
        return ob.getCalibrationRequirements();
    }

    /**
     * Get a string containing the ObsGrade 
     * @param cb  the Calibraton block
     * @return the observation grade
     * @see #write
     */
    protected String getObsGrade(CalibrationBlock cb) {
        ObservationBlock ob = (ObservationBlock) cb;
        return ob.getObsGrade();
    }

    /**
     * Type code distinguishing observation blocks in the shared calibration-block storage.
     */
    protected String getType() {
        return "O";
    }
}
