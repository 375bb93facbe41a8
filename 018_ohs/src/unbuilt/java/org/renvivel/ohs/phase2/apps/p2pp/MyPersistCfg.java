package org.renvivel.ohs.phase2.apps.p2pp;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This is class, which is used (extended) to supply
 * the application specific information to the persistence module.
 * 
*/
public class MyPersistCfg extends Config {
  private static Category stdlog_ = Category.getInstance(MyPersistCfg.class);

  public String [] folderColumnProperties(Class type) {
           return AppConfig.getAppConfig().folderColumnProperties(type);
  }

  // Get more information for the database access
  public  String getDbUserName()             {return AppConfig.getAppConfig().getDbUserName();}
  public  String getDbPassword()             {return AppConfig.getAppConfig().getDbPassword();}

  public  String getUrl(String baseUrl)          {return AppConfig.getAppConfig().getUrl(baseUrl);}
  public  String getDbName(String defDbName)     {return AppConfig.getAppConfig().getDbName(defDbName);}

  // Get info on the modes
  public boolean isOperationsModeId(int modeId) {
    return AppConfig.getAppConfig().isOperationsModeId(modeId);
  }
  public boolean isEngineeringModeId(int modeId) {
    return AppConfig.getAppConfig().isEngineeringModeId(modeId);
  }
  public boolean isVisitorModeId(int modeId) {
    return AppConfig.getAppConfig().isVisitorModeId(modeId);
  }
  public boolean isStandardModeId(int modeId) {
    return AppConfig.getAppConfig().isStandardModeId(modeId);
  }
  public boolean isCloneModeId() {
    return MainWindow.isCloneSelected();
  }

  // Get info on IPVersioning
  public int getStartPeriodForIPVersioning() {
    // Zero is returned whenever IP versioning is disabled, so callers get 0 rather than a
    // configured start period in that case.
    int startPeriod = 0;
    if( AppConfig.getAppConfig().isIPVersioningEnabled()) {
      startPeriod     = AppConfig.getAppConfig().getIPVersionStartPeriod();
    }
    return startPeriod;
  }

  /**
   * Relays the request for authentication to <code>P2PP.askForAuthentication</code>.
   */
  public void     askForAuthentication(Media media) throws ObjectIOException {
    org.renvivel.ohs.phase2.apps.p2pp.P2PP.askForAuthentication(media);
  }

  /**
   * Checks whether a VM OB may be checked in for the given version string.
   */
  public boolean isVMOBCheckinAllowed(String versionString) {
    return AppConfig.getAppConfig().canCheckInVMOBs(versionString);
  }

  /**
   * Creates a <code>BusinessObject</code> of a given <code>type</code>
   * and registers it with the persistence module.
   */
  public BusinessObject createAndRegister(final Media     media,
                                          final DirectoryNode dn,
                                          final Class          type)
    throws ObjectIOException {

    BusinessObject    busObj = null;
    ObjectFactory     factory = ObjectFactory.getFactory();

    busObj = factory.create(type);
      // After the object has been created and initialized,
      // register it with the Persisatnace module.
    final Persistence persistence = Persistence.getInstance();

    // Only objects created on the local media are initialised from their folder before
    // registration; objects for other media are registered as the factory built them.
    if( media.equals( Media.LOCAL)) {
      initBusObj(media, dn, busObj);
    }

    // Registration always happens after any local initialisation, so the persistence module sees
    // the observing run or instrument already set.
    persistence.register(media, dn, busObj);

    return busObj;
  }

  /**
   * Associates locally created <code>CalibrationBlock</code> and 
   * <code>ObservationDescription</code> objects with the <code>ObservingRun</code>
   * of the folder they are created in.
   */
  public void initBusObj(Media media, DirectoryNode dn, BusinessObject obj)
    throws ObjectIOException {
  
    stdlog_.info("p2pp.MyPersistCfg: Init BUS OBJ called");

    // The folder is looked up even when the object is of neither handled type; other types pass
    // through unchanged.
    final Folder folder = FolderFactory.getFolder(media, dn);

    if( obj instanceof CalibrationBlock) {
      ((CalibrationBlock)obj).setObsRun(folder.findObsRun());
    }
    else if( obj instanceof ObservationDescription) {
      ((ObservationDescription)obj).setInstrument(folder.findObsRun().getInstCode(),
                                                  folder.findObsRun().getIPVersion());
    }
  }
  /**
   * Upon non-fata IO errors, this class will be created and once
   * <code>run</code> method is invoked by the Swing thread to do 
   * a GUI alert to inform the user about the problem.
   */
  public static class AlertUser implements Runnable {
    private Exception exc_;
    /**
     * Set from the Swing thread in run and polled from the waiting thread in alertUser.
     */
    public  boolean   finished;

    public AlertUser (Exception exc) {
      exc_     = exc;
      finished = false;
    }
    public void run() {
      ErrorMessages.announceIOError( null, exc_);
      finished = true;
    }
  }
  /**
   * Shows the I/O error to the user on the Swing thread and waits until it has
   * been acknowledged, or until the AutoSaver is no longer active.
   */
  public void alertUser(Exception ex) {
    try {
      AlertUser ausr = new AlertUser( ex);
      // The alert is queued on the Swing thread, so this method must not be called from that
      // thread, or the wait loop below would keep it from ever running.
      javax.swing.SwingUtilities.invokeLater( (Runnable)ausr);
      // Polls every 500 ms until the dialog has returned; gives up early, without the final pause,
      // as soon as the AutoSaver is no longer active.
      while( !ausr.finished) {
        if( !AutoSaver.isActive()) return;
        stdlog_.info("p2pp.MyPersistCfg: AlertUser: sleeping...");
        Thread.currentThread().sleep( 500);    
      }   
      // After the user has acknowledged the error, waits a further 5 seconds before returning to
      // the caller.
      Thread.currentThread().sleep(5000);
    }
    catch( InterruptedException ie) {
      // An interrupt ends the wait early; it is only logged and the interrupt status is not
      // restored.
      stdlog_.error( ie);
    }
  }
  
  public boolean isUserLevel(Class classToCheck) {
    // Folders, directory nodes and a null class are structural, not user-level objects; every
    // other class counts as user-level.
    if(    classToCheck == null
        || classToCheck == Folder.class
        || classToCheck == DirectoryNode.class) {

          return false;
        }
    return true;
  }

  /**
   * This method defines semantics of the cashed persistent objects:
   * their types and the tables that they map to.
   */
  public  void     initPersistenceObjInfo() {

    ObjConfigPersistence temp;

    // Each entry gives the class, the columns read, the table or comma-separated join list, a
    // short key and a distinct number (0 to 8 across all entries).
    temp = new ObjConfigPersistence( ConstraintSet.class,
                                        new String[] { "cs_id", "item_name", "airmass", "moon_distance", "seeing"},
                                        "constraint_sets", "cs", 4);
                                       objCfgPersistence.put( temp.key, temp);

    temp = new ObjConfigPersistence( Target.class,
                                        new String[] { "tp_id", "item_name", "ra", "dec", "equinox", "epoch"},
                                        "target_packages", "tp", 6);
                                       objCfgPersistence.put( temp.key, temp);

    // Column names are table-qualified where the join list names more than one table; the
    // unqualified "status" is left as it stands.
    temp = new ObjConfigPersistence( ObservationBlock.class,
                                        new String[] {
                                        "obs_blocks.ob_id", 
                                        "obs_blocks.item_name", 
                                        "status", 
                                        "target_packages.item_name", 
                                        "obs_descriptions.item_name" 		   
                                    }, "obs_blocks, target_packages, obs_descriptions", "ob", 3);
                                objCfgPersistence.put( temp.key, temp);

    temp = new ObjConfigPersistence( CalibrationBlock.class,
                                        new String[] { 
                                        "obs_blocks.ob_id", 
                                        "obs_blocks.item_name", 
                                        "status", 
                                        "obs_descriptions.item_name" 
                                    }, "obs_blocks, obs_descriptions", "cb", 7);
                            objCfgPersistence.put( temp.key, temp);

    temp = new ObjConfigPersistence( ObservationDescription.class,
                                        new String[] { "od_id", "item_name", "instrument"},
                                        "obs_descriptions", "od", 2);
                            objCfgPersistence.put( temp.key, temp);

    temp = new ObjConfigPersistence( ObservingRun.class,
                                        new String[] {
                                        "obs_runs.id", 
                                        "obs_programmes.period", 
                                        "obs_programmes.title"},
                                        "obs_runs, sched_rep, obs_programmes, eso_users, proposed", "or", 5);
                                objCfgPersistence.put( temp.key, temp);

    // Folders and directory nodes have no columns and an empty table name, so they are registered
    // without a database mapping.
    temp = new ObjConfigPersistence( Folder.class, new String[0], "", "sum", 1);
                        objCfgPersistence.put( temp.key, temp);

    temp = new ObjConfigPersistence( DirectoryNode.class, new String[0], "", "dir", 0);
                        objCfgPersistence.put( temp.key, temp);

    temp = new ObjConfigPersistence( Mask.class,
                                        new String[] {
                                        "masks.ob_id", 
                                        "masks.ts_index", 
                                        "masks.param_index", 
                                        "masks.mask_naid",
                                        "masks.mask_id",
                                        "masks.mask_slot_num"},
                                        "masks", "msk", 8);
                                objCfgPersistence.put( temp.key, temp);

  }
}
