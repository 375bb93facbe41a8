/*
 * Configures the persistence layer for the OT. Database user, password, URL and names, folder
 * column properties and the IP-versioning start period are all read from the OTAppConfig
 * singleton. Mode checks are fixed, so every uid counts as operations mode. initPersistenceObjInfo
 * registers each storable class in the inherited objCfgPersistence map with its listed columns,
 * source tables, short name and numeric class id. Authentication requests are refused, and
 * business objects get no extra initialisation.
 */
package org.renvivel.ohs.phase2.apps.ot;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase1.RunProperties;
import org.renvivel.ohs.dfs.phase1.SchedRun;
import org.renvivel.ohs.dfs.phase2.CalibrationBlock;
import org.renvivel.ohs.dfs.phase2.ConstraintSet;
import org.renvivel.ohs.dfs.phase2.Mask;
import org.renvivel.ohs.dfs.phase2.MaskQueue;
import org.renvivel.ohs.dfs.phase2.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.dfs.phase2.ObservationDescription;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.Target;
import org.renvivel.ohs.dfs.phase2.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

public class MyPersistCfg extends Config{
    protected static Logger LOG = Logger.getLogger(MyPersistCfg.class);
    
    public MyPersistCfg(){
        
    }
        
    public String[] folderColumnProperties(Class<? extends StorableObject> objType) {
        return OTAppConfig.getAppConfig().folderColumnProperties(objType);
    }
    
    public String getDbUserName(){
        return OTAppConfig.getAppConfig().getDbUserName();
    }
    
    public String getDbPassword(){
        return OTAppConfig.getAppConfig().getDbPassword();
    }
    
    public String getUrl(String key){
        return OTAppConfig.getAppConfig().getUrl();
    }
    
    public String getDbName(String key) {
        return OTAppConfig.getAppConfig().getDbName(key);
    }
    
    /**
     * Operations mode is reported for every uid; the engineering, visitor and standard checks
     * below return false for every uid.
     */
    public boolean isOperationsModeId(int uid){
        return true;
    }
    
    public boolean isEngineeringModeId(int uid){
        return false;
    }
    
    public boolean isVisitorModeId(int uid){
        return false;
    }
    
    public boolean isStandardModeId(int uid){
        return false;
    }
    
    /**
     * Superuser status holds exactly when the inherited account id is 0.
     */
    public boolean isSuperUser() {
        if(this.getAccountId() == 0){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Returns 0 when IP versioning is disabled; otherwise returns the configured start period, for
     * example a configured 90 gives 90.
     */
    public int getStartPeriodForIPVersioning(){
        int rc = 0;
         if(OTAppConfig.getAppConfig().isIPVersioningEnabled()){
            rc = OTAppConfig.getAppConfig().getIPVersionStartPeriod();
        }
        return rc;
    }
    
    //---- OT specific: the OT does no initialisation of business objects
    public void initBusObj(Media device, DirectoryNode node, BusinessObject sobj) throws ObjectIOException{}
    
    /**
     * Always throws, so any persistence path that needs authentication fails with
     * ObjectIOException.
     */
    public void askForAuthentication(Media device) throws ObjectIOException{
        throw new ObjectIOException("The OT doesn't authenticate");
    }
   
    
    /**
     * Every non-null class except DirectoryNode counts as user level; a null class gives false.
     */
    public boolean isUserLevel(Class<? extends StorableObject> cls){
        return (cls != null && cls != DirectoryNode.class);
    }
    
    public void initPersistenceObjInfo(){
        ObjConfigPersistence ocp;
        // each entry: class, listed fields, joined tables, short name, class id
        
        ocp = new ObjConfigPersistence(Queue.class, new String[]{"sch_id", "item_name", "schedule_type"}, "schedules", "queue", 8);
        objCfgPersistence.put(ocp.key, ocp);
        
        ocp = new ObjConfigPersistence(MaskQueue.class, new String[]{"sch_id", "item_name", "schedule_type"}, "schedules", "maskqueue", 10);
        objCfgPersistence.put(ocp.key, ocp);
        
        ocp = new ObjConfigPersistence(ConstraintSet.class, new String[]{"ob_id", "item_name", "airmass", "moon_distance", "seeing"}, "constraint_sets", "cs", 4);
        objCfgPersistence.put(ocp.key, ocp);
        
        ocp = new ObjConfigPersistence(Target.class, new String[]{"ob_id", "item_name", "ra", "dec", "equinox", "epoch"}, "target_packages", "tp", 6);
        objCfgPersistence.put(ocp.key, ocp);
        
        // This entry joins three tables, so the ob_id and item_name columns are prefixed with
        // their table name, while status is left unqualified.
        ocp = new ObjConfigPersistence(ObservationBlock.class, new String[]{"obs_blocks.ob_id", "obs_blocks.item_name", "status", "target_packages.item_name", "obs_descriptions.item_name"}, "obs_blocks, target_packages, obs_descriptions", "ob", 3);
        objCfgPersistence.put(ocp.key, ocp);
        
        // Shares obs_blocks and obs_descriptions with the observation block entry but does not
        // join target_packages, so no target name is listed.
        ocp = new ObjConfigPersistence(CalibrationBlock.class, new String[]{"obs_blocks.ob_id", "obs_blocks.item_name", "status", "obs_descriptions.item_name"}, "obs_blocks, obs_descriptions", "cb", 7);
        objCfgPersistence.put(ocp.key, ocp);    
        
        ocp = new ObjConfigPersistence(ObservationDescription.class, new String[]{"ob_id", "item_name", "instrument"}, "obs_descriptions", "od", 2);
        objCfgPersistence.put(ocp.key, ocp);    
        
        // Five tables are named for the join, but only the run id and programme title are listed
        // as columns.
        ocp = new ObjConfigPersistence(ObservingRun.class, new String[]{"obs_runs.id", "obs_programmes.title"}, "obs_runs, sched_rep, obs_programmes, eso_users, proposed", "or", 5);
        objCfgPersistence.put(ocp.key, ocp);    
        
        // Directory nodes have no listed columns and no table, and take class id 0.
        ocp = new ObjConfigPersistence(DirectoryNode.class, new String[0], "", "dir", 0);
        objCfgPersistence.put(ocp.key, ocp);    
        
        // All six mask columns are qualified with the masks table, although it is the only table
        // named.
        ocp = new ObjConfigPersistence(Mask.class, new String[]{"masks.ob_id", "masks.ts_index", "masks.param_index", "masks.mask_naid", "masks.bar_code", "masks.mask_slot_num"}, "masks", "msk", 12);
        objCfgPersistence.put(ocp.key, ocp);
        
        // This entry and the three below register only a class id (13 to 16) and leave the column
        // list, table and short name empty.
        ocp = new ObjConfigPersistence(ObTargetConstraintInfo.class, new String[0], "", "", 13);
        objCfgPersistence.put(ocp.key, ocp);
        
        ocp = new ObjConfigPersistence(TimeInterval.class, new String[0], "", "", 14);
        objCfgPersistence.put(ocp.key, ocp);
        
        ocp = new ObjConfigPersistence(SchedRun.class, new String[0], "", "", 15);
        objCfgPersistence.put(ocp.key, ocp);
        
        ocp = new ObjConfigPersistence(RunProperties.class, new String[0], "", "", 16);
        objCfgPersistence.put(ocp.key, ocp);
    }
}
