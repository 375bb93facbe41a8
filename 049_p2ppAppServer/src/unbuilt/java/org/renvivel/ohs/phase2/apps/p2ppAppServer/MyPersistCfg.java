/*
 * Configures persistence for the application server. Most settings are passed through to the
 * process-wide AppConfig, clone mode is off and interactive authentication is refused.
 * initPersistenceObjInfo fills the inherited objCfgPersistence map with one entry per persisted
 * class. Each entry gives the columns to select, the table list, a short key and an integer code.
 * isUserLevel and the two empty-column entries treat Folder and DirectoryNode apart from the data
 * classes.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

public class MyPersistCfg extends Config {
  private static Logger stdlog_ =
    Logger.getLogger(MyPersistCfg.class);

  public MyPersistCfg() {}
  public String[] folderColumnProperties(Class objType) { 
    return AppConfig.getAppConfig().folderColumnProperties(objType); 
  }
  public String getDbUserName() { return AppConfig.getAppConfig().getDbUserName(); }
  public String getDbPassword() { return AppConfig.getAppConfig().getDbPassword();}
  public String getUrl(String key) { return AppConfig.getAppConfig().getUrl(key); }

  public String getDbName(String key) { return AppConfig.getAppConfig().getDbName(key); }
  public boolean isCloneModeId() {return false; }
  /**
   * Returns 0 while IP versioning is disabled, so the configured start period only matters when it
   * is enabled. For example, with versioning off and any start period configured, the result is
   * still 0.
   */
  public int getStartPeriodForIPVersioning() {
    int rc = 0;
    if(AppConfig.getAppConfig().isIPVersioningEnabled()) {
      rc =  AppConfig.getAppConfig().getIPVersionStartPeriod();
    }
    return rc;
  }
  /**
   * Always throws IllegalArgumentException rather than the declared ObjectIOException, so this
   * server must never reach an authentication prompt.
   */
  public void askForAuthentication(Media device) throws ObjectIOException { 
    throw new IllegalArgumentException("Not Needed for AppServer");
  }

  public boolean isVMOBCheckinAllowed(String inst) { 
    return AppConfig.getAppConfig().canCheckInVMOBs(inst); 
  }
  /**
   * True for any non-null class except Folder and DirectoryNode. For example, Target.class gives
   * true, while Folder.class and null give false.
   */
  public boolean isUserLevel(Class cls) {
    return(cls != null && cls != Folder.class && cls != DirectoryNode.class);
  }
  
  /**
   * Must run before the map is read. Each put is keyed by ocp.key, so a later entry with an equal
   * key replaces an earlier one.
   */
  public void initPersistenceObjInfo() {
    ObjConfigPersistence ocp;
    ocp = new ObjConfigPersistence(ConstraintSet.class,
				   new String[]{"cs_id", "item_name",
						"airmass", "moon_distance",
						"seeing"}, "constraint_sets", "cs",  4);
    this.objCfgPersistence.put(ocp.key, ocp);
    

    ocp = new ObjConfigPersistence(Target.class,
                                   new String[]{"tp_id", "item_name", "ra", "dec", "equinox", "epoch"}, "target_packages", "tp", 6);
    this.objCfgPersistence.put(ocp.key, ocp);

    
    // The table string names several tables, so the id and name columns carry table prefixes to
    // keep them apart. The target and description names are read from their own tables.
    ocp = new ObjConfigPersistence(ObservationBlock.class,
                                   new String[]{"obs_blocks.ob_id", "obs_blocks.item_name",
						"status", "target_packages.item_name", "obs_descriptions.item_name"},
				   "obs_blocks, target_packages, obs_descriptions", "ob",
                                   3);
    this.objCfgPersistence.put(ocp.key, ocp);
    
    
    ocp = new ObjConfigPersistence(CalibrationBlock.class,
                                   new String[]{"obs_blocks.ob_id", "obs_blocks.item_name",
						"status",  "obs_descriptions.item_name"},
				   "obs_blocks, obs_descriptions", "cb",
                                   7);
    this.objCfgPersistence.put(ocp.key, ocp);
    
    
    ocp = new ObjConfigPersistence(ObservationDescription.class,
                                   new String[]{"od_id", "item_name", "instrument"}, "obs_descriptions", "od", 2);
    this.objCfgPersistence.put(ocp.key, ocp);
    

    ocp = new ObjConfigPersistence(ObservingRun.class,
                                   new String[]{"obs_runs.id", "obs_programmes.period", "obs_programmes.title"}, 
				   "obs_runs, sched_rep, obs_programmes, eso_users, proposed", "or", 5);
    this.objCfgPersistence.put(ocp.key, ocp);

    // Folder and DirectoryNode get no columns and an empty table string, unlike every data class
    // registered here.
    ocp = new ObjConfigPersistence(Folder.class,
                                   new String[]{}, "", "sum", 1);
    this.objCfgPersistence.put(ocp.key, ocp);
    
    ocp = new ObjConfigPersistence(DirectoryNode.class,
				   new String[]{}, "", "dir", 0);
    this.objCfgPersistence.put(ocp.key, ocp);
    
    // Every mask column is qualified with the single masks table.
    ocp = new ObjConfigPersistence(Mask.class,
				   new String[] {"masks.ob_id", "masks.ts_index",
						 "masks.param_index", "masks.mask_naid",
						 "masks.mask_id", "masks.mask_slot_num"}, "masks", "msk", 8);
    this.objCfgPersistence.put(ocp.key, ocp);
  }
}
