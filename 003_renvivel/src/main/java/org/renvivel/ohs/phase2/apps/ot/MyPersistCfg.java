package org.renvivel.ohs.phase2.apps.ot;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.RunProperties;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

/**
 * An extension of the Config class with settings for OT.
 * <p>
 * 
 * @see AppConfig
 */
public class MyPersistCfg extends Config {

    /**
     * Establish the Logger stream .
     */
    protected static Logger stdlog_ = Logger.getLogger(MyPersistCfg.class);

    /**
     * The user interface strives for generality. As a result, it is deleberately ignorant of the table
     * names and column names. However, user interface components may depend on table names, column
     * names, and composite names. This method centralizes that reference.
     */
    public String[] folderColumnProperties(Class objType) {
        // The value comes from the application-wide AppConfig, so this class keeps no column list
        // of its own.
        return AppConfig.getAppConfig().folderColumnProperties(objType);
    }

    /**
     * Database user.
     */
    public String getDbUserName() {
        return AppConfig.getAppConfig().getDbUserName();
    }

    /**
     * Database password.
     */
    public String getDbPassword() {
        return AppConfig.getAppConfig().getDbPassword();
    }

    /**
     * The url of the Db.
     */
    public String getUrl(String key) {
        return AppConfig.getAppConfig().getUrl(key);
    }

    /**
     * Db name.
     */
    public String getDbName(String key) {
        return AppConfig.getAppConfig().getDbName(key);
    }

    /**
     * Identify whether the input is an operations mode id.
     * <p>
     * This method is OT-specific; it is a trivial method.
     */
    public boolean isOperationsModeId(int uid) {
        // In the OT every uid counts as operations mode whatever its value. The engineering,
        // visitor, clone and standard checks below always answer false, so mode-dependent code
        // always takes the operations path.
        return true;
    }

    /**
     * Identify whether the input is an engineering mode id.
     * <p>
     * This method is OT-specific; it is a trivial method.
     */
    public boolean isEngineeringModeId(int uid) {
        return false;
    }

    /**
     * Identify whether the input is a visitor mode id.
     * <p>
     * This method is OT-specific; it is a trivial method.
     */
    public boolean isVisitorModeId(int uid) {
        return false;
    }

    /**
     * This is false for the OT.
     */
    public boolean isCloneModeId() {
        return false;
    }

    /**
     * This is false for the OT.
     */
    public boolean isStandardModeId(int uid) {
        return false;
    }

    /**
     * The user with account id 0 is the superuser.
     */
    public boolean isSuperUser() {
        // Only account id 0 is the superuser; every other id, negative ones included, is not.
        if (getAccountId() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Obtain the period of semester from which to start introducing item
     * versioning.
     */
    public int getStartPeriodForIPVersioning() {
        // 0 is returned whenever IP versioning is disabled, whatever start period is configured.
        int rc = 0;
        if (AppConfig.getAppConfig().isIPVersioningEnabled()) {
            rc = AppConfig.getAppConfig().getIPVersionStartPeriod();
        }
        return rc;
    }

    /**
     * Perform any user specific initialisation.
     * <p>
     * Nothing needs to be initialised in the OT.
     */
    public void initBusObj(Media device, DirectoryNode node, BusinessObject sobj) throws ObjectIOException {
    }

    /**
     * Ask for any authentication.
     * <P>
     * No authentication in OT.
     */
    public void askForAuthentication(Media device) throws ObjectIOException {
        // This always throws, so any path that asks the OT for authentication fails with
        // ObjectIOException.
        throw new ObjectIOException("The OT doesn't authenticate");
    }

    /**
     * Is this class at the user level?
     * <p>
     * Every class except DirectoryNode is.
     */
    public boolean isUserLevel(Class cls) {
        // The test compares exact classes, so subclasses of DirectoryNode still count as user
        // level. Null does not.
        if (cls != null && cls != DirectoryNode.class) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initialise the Persistence objects.
     * <p>
     * 
     * @see Config
     */
    public void initPersistenceObjInfo() {

        // The single ocp variable is reused for every entry, so each put must come before the next
        // constructor call. Queue and MaskQueue share the schedules table and columns and differ
        // only in the last two arguments.
        ObjConfigPersistence ocp = new ObjConfigPersistence(Queue.class, new String[] { "sch_id", "item_name",
                "schedule_type" }, "schedules", "queue", 8);
        objCfgPersistence.put(ocp.key, ocp);
        ocp = new ObjConfigPersistence(MaskQueue.class, new String[] { "sch_id", "item_name", "schedule_type" },
                "schedules", "maskqueue", 10);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(ConstraintSet.class, new String[] { "cs_id", "item_name", "airmass",
                "moon_distance", "seeing" }, "constraint_sets", "cs", 4);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(Target.class, new String[] { "tp_id", "item_name", "ra", "dec", "equinox",
                "epoch" }, "target_packages", "tp", 6);
        objCfgPersistence.put(ocp.key, ocp);

        // Several tables are listed here, so the columns that occur in more than one of them carry
        // a table prefix. "status" is left bare and must stay unambiguous across these tables.
        ocp = new ObjConfigPersistence(ObservationBlock.class, new String[] { "obs_blocks.ob_id", "obs_blocks.item_name",
                "status", "target_packages.item_name", "obs_descriptions.item_name" }, "obs_blocks, "
                + "target_packages, obs_descriptions", "ob", 3);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(CalibrationBlock.class, new String[] { "obs_blocks.ob_id",
                "obs_blocks.item_name", "status", "obs_descriptions.item_name" }, "obs_blocks, "
                + "obs_descriptions", "cb", 7);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(ObservationDescription.class, new String[] { "od_id", "item_name", "instrument" },
                "obs_descriptions", "od", 2);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(ObservingRun.class, new String[] { "obs_runs.id", "obs_programmes.title" },
                "obs_runs, sched_rep, " + "obs_programmes, eso_users, proposed", "or", 5);
        objCfgPersistence.put(ocp.key, ocp);

        // Directories have no listed columns and an empty table name.
        ocp = new ObjConfigPersistence(DirectoryNode.class, new String[] {}, "", "dir", 0);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(Mask.class, new String[] { "masks.ob_id", "masks.ts_index", "masks.param_index",
                "masks.mask_naid", "masks.bar_code", "masks.mask_slot_num" }, "masks", "msk", 12);
        objCfgPersistence.put(ocp.key, ocp);

        // These have no table of their own.
        ocp = new ObjConfigPersistence(ObTargetConstraintInfo.class, new String[] {}, "", "", 13);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(TimeInterval.class, new String[] {}, "", "", 14);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(SchedRun.class, new String[] {}, "", "", 15);
        objCfgPersistence.put(ocp.key, ocp);

        ocp = new ObjConfigPersistence(RunProperties.class, new String[] {}, "", "", 16);
        objCfgPersistence.put(ocp.key, ocp);

    }

} // End MyPersistCfg
