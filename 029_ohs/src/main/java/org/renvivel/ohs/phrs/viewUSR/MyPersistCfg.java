/*
 * Supplies the persistence layer's application settings. Most database and mode queries are
 * forwarded to the shared AppConfig singleton, so AppConfig must be set up before any of them are
 * called. New business objects are created through ObjectFactory and registered with
 * ObjectManager. I/O errors are shown to the user on the Swing event thread while the calling
 * thread waits. initPersistenceObjInfo fills the inherited objCfgPersistence map with two entries.
 */
package org.renvivel.ohs.phrs.viewUSR;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Configuration class for ViewUSR - provides application-specific
 * details for database functionality.
 *
 * @see Config
 */
public class MyPersistCfg extends Config
{
  //
  // DELEGATED TO AppConfig
  //
  
  public String[] folderColumnProperties(Class folderClass) {
    // Each delegate looks up AppConfig.getAppConfig() at call time, so it always answers from the
    // AppConfig instance that is current at that moment.
    return AppConfig.getAppConfig().folderColumnProperties(folderClass);
  }
  
  public String getDbUserName() {
    return AppConfig.getAppConfig().getDbUserName();
  }
  
  public String getDbPassword() {
    return AppConfig.getAppConfig().getDbPassword();
  }
  
  public String getUrl(String dbName) {
    return AppConfig.getAppConfig().getUrl(dbName);
  }
  
  public String getDbName(String dbDesc) {
    return AppConfig.getAppConfig().getDbName(dbDesc);
  }
  
  public boolean isOperationsModeId(int id) {
    return AppConfig.getAppConfig().isOperationsModeId(id);
  }
  
  public boolean isEngineeringModeId(int id) {
    return AppConfig.getAppConfig().isEngineeringModeId(id);
  }
  
  public boolean isVisitorModeId(int id) {
    return AppConfig.getAppConfig().isVisitorModeId(id);
  }
  
  /**
   * From AppConfig, Returns true if the mode equals the STANDARD mode.
   */
  public boolean isStandardModeId(int id) {
    return AppConfig.getAppConfig().isStandardModeId(id);
  }
  
  /**
   * Clone mode is never reported, whatever AppConfig holds.
   */
  public boolean isCloneModeId() {
    return false;
  }
  
  public int getStartPeriodForIPVersioning() {
    int startPeriod = 0;
    // With IP versioning disabled the result is 0. Otherwise it is the start period configured in
    // AppConfig.
    if (AppConfig.getAppConfig().isIPVersioningEnabled()) {
      startPeriod = AppConfig.getAppConfig().getIPVersionStartPeriod();
    }
    return startPeriod;
  }
  
  public void askForAuthentication(Media context) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    // Every authentication request fails with this exception.
    throw new org.renvivel.ohs.core.utilities.ObjectIOException("ViewUSR doesn't authenticate");
  }
  
  
  
  
  /**
   * createAndRegister
   * <p>
   * Creates a new business object of the given class and registers it in the folder.
   */
  public BusinessObject createAndRegister(Media storageContext, DirectoryNode folder, Class classToInit)
  throws ObjectIOException {
    // The object is created before it is registered, so registration always receives a fully built
    // instance. Any ObjectIOException from registration reaches the caller.
    BusinessObject newBusObj = ObjectFactory.getFactory().create(classToInit);
    ObjectManager.getObjectManager().recursiveRegister(storageContext, folder, newBusObj);
    return newBusObj;
  }
  
  
  /**
   * No completion step is done here; the object is left as passed in.
   */
  public void initBusObj(Media storageContext, DirectoryNode folder, BusinessObject incompleteBusObj)
  throws ObjectIOException {
  }
  
  
  /**
   * The dialog is queued on the event thread, and this thread polls finished every 500 ms. It
   * stops waiting early once AutoSaver is no longer active. After the dialog closes it waits a
   * further 5 seconds. An interrupt is logged and not rethrown.
   */
  public void alertUser(Exception ex) {
    try {
      AlertUser alertUser = new AlertUser(ex);
      SwingUtilities.invokeLater(alertUser);
      // The loop ends only when run has returned from announceIOError and set finished.
      while (!alertUser.finished){
        if (!AutoSaver.isActive()) return;
        stdlog_.info("ViewUSR.MyPersistCfg: AlertUser: sleeping...");
        Thread.sleep(500);
      }
      Thread.sleep(5000);
    }
    catch (InterruptedException iex){
      stdlog_.error(iex);
    }
  }
  
  /**
   * Runnable posted to the event thread. finished stays false until the error announcement
   * returns.
   */
  public static class AlertUser implements Runnable {
    public boolean finished;
    
    public AlertUser(Exception ex){
      exc_ = ex;
      finished = false;
    }
    
    public void run(){
      ErrorMessages.announceIOError(null, exc_);
      finished = true;
    }
    
    private Exception exc_;
  }
  
  
  /**
   * True for any non-null class except DirectoryNode itself, so a subclass of DirectoryNode still
   * counts as user level.
   */
  public boolean isUserLevel(Class objClass) {
    return objClass != null &&
           objClass != DirectoryNode.class;
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  // Configuration Info
  ////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Registers the persistence configuration for EsoUser and OpcReferee.
   */
  public void initPersistenceObjInfo(){
    // Entries are keyed by their own key field, so a second put with the same key would replace
    // the first. EsoUser is given 1 and OpcReferee 2 as the last argument.
    ObjConfigPersistence carPers = new ObjConfigPersistence(org.renvivel.ohs.dfs.EsoUser.class, new String[0], "", "", 1);
    objCfgPersistence.put(carPers.key, carPers);
    ObjConfigPersistence evtPers = new ObjConfigPersistence(org.renvivel.ohs.dfs.OpcReferee.class, new String[0], "", "", 2);
    objCfgPersistence.put(evtPers.key, evtPers);
  }
  
  
  private static Category stdlog_ = Category.getInstance(MyPersistCfg.class);
}
