/*
 * Adapts DbaseHandlerCB to observation blocks. It supplies the type code "O", reads the target and
 * constraint-set references and two text fields from each row, and gives the parent OB-specific
 * values for writing through the protected getters. Class objects are looked up by name on first
 * use and cached in static fields.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * A concrete DbaseIOhandler for class ObservationBlock.
 */
public class DbaseHandlerOB
    extends DbaseHandlerCB
{
    public Class getManagedClass()
    {
        // The first call resolves the class by name and stores it; later calls return the cached
        // value.
        return observationBlockClass == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass;
    }

    protected String getType()
    {
        return "O";
    }

    /**
     * Records the target and constraint set as nested ids rather than loading them: tp_id and
     * cs_id are turned into unique ids for those classes.
     */
    protected void readAdditional(ResultSet rs, CalibrationBlock cb,
                                  StorageManager.UnpackedStorableObject uso)
        throws SQLException
    {
        ObservationBlock ob = (ObservationBlock)cb;

        uso.addNestedObjId("Target",Config.getCfg().tableToUniqueId(rs.getLong("tp_id"),
                                                                    targetClass == null ? (targetClass = classForName("org.renvivel.ohs.dfs.Target")) : targetClass));
        uso.addNestedObjId("ConstraintSet",Config.getCfg().tableToUniqueId(rs.getLong("cs_id"),
                                                                           constraintSetClass == null ? (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet")) : constraintSetClass));
        String val = rs.getString("calibrationReq");

        // A null column becomes an empty string and anything else is trimmed; obs_grade below is
        // handled the same way.
        if(val != null)
        {
            val=val.trim();
        }
        else
        {
            val="";
        }
        ob.setCalibrationRequirements(val);
        val = rs.getString("obs_grade");

        if(val != null)
        {
            val=val.trim();
        }
        else
        {
            val="";
        }
        ob.setObsGrade(val);
    }

    protected String getCalibrationRequirements(CalibrationBlock cb)
    {
        ObservationBlock ob = (ObservationBlock)cb;
        return ob.getCalibrationRequirements();
    }

    protected String getObsGrade(CalibrationBlock cb)
    {
        ObservationBlock ob = (ObservationBlock)cb;
        return ob.getObsGrade();
    }

    /**
     * Returns the block's table id if either interval list is non-empty, otherwise 0. For example,
     * a block with only ST intervals still gets a non-zero id here.
     */
    protected long getTimeIntId(CalibrationBlock cb)
    {
        ObservationBlock ob = (ObservationBlock)cb;
        TimeInterval timeInts[] = ob.getTimeIntervals();
        TimeInterval stTimeInts[] = ob.getSTTimeIntervals();
        if((stTimeInts != null && stTimeInts.length!=0) ||
           (timeInts != null && timeInts.length != 0))
        {
            return Config.getCfg().uniqueToTableId(ob.getId());
        }
        else
            return 0;
    }

    /**
     * Only the ST interval list counts here; ordinary intervals alone give 0.
     */
    protected long getSTTimeIntId(CalibrationBlock cb)
    {
        ObservationBlock ob = (ObservationBlock)cb;
        TimeInterval timeInts[] = ob.getSTTimeIntervals();
        if(timeInts != null && timeInts.length!=0)
        {
            return Config.getCfg().uniqueToTableId(ob.getId());
        }
        else
            return 0;

    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so callers need no
     * checked handling.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Caches filled on first use by getManagedClass and readAdditional; null means not yet
     * resolved.
     */
    static Class observationBlockClass;
    static Class targetClass;
    static Class constraintSetClass;
}
