/*
 * Supplies the persistence configuration for the OT by subclassing Config. Database credentials,
 * URLs and folder columns are forwarded to the AppConfig singleton, the user-mode checks are fixed
 * so that only operations mode answers true, and initPersistenceObjInfo fills the inherited
 * objCfgPersistence map with one table mapping per business-object class. alertUser shows an I/O
 * error on the Swing event thread through the nested AlertUser runnable and polls its finished
 * flag from the calling thread until the dialog closes or the AutoSaver stops. New objects are
 * made by the ObjectFactory and registered with the ObjectManager in one step.
 */
package org.renvivel.ohs.phase2.apps.ot;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
Configures the Persistence classes for the OT.<br>
*/

public class MyPersistCfg extends Config{
    
	protected static Category stdlog_ = Category.getInstance(MyPersistCfg.class);
    
  public String[] folderColumnProperties(Class classType){
       return AppConfig.getAppConfig().folderColumnProperties(classType);  
   }
     
   public String getDbUserName(){
        return AppConfig.getAppConfig().getDbUserName();
   }
   
   public String getDbPassword(){
        return AppConfig.getAppConfig().getDbPassword();
   }

   public String getUrl(String envName){
       return AppConfig.getAppConfig().getUrl(envName);
   }
   
   public String getDbName(String urlRead){
       return AppConfig.getAppConfig().getDbName(urlRead);
   }

  /*+
   * <p>
   * The OT always runs in operations mode.
   * </p>
  -*/
  public boolean isOperationsModeId(int userMode){
     return true;
  }

  /**
   * The userMode argument is ignored here and in the engineering, visitor, clone and standard
   * checks below, which all answer false whatever id they get.
   */
  public boolean isEngineeringModeId(int userMode){
     return false;
  }

  public boolean isVisitorModeId(int userMode){
     return false;
  }
  
  public boolean isCloneModeId(){
	return false;  
  }

  public boolean isStandardModeId(int userMode){
     return false;
  }
  /**
   * A user name of 0 marks the super user; any other value, negative ones included, gives false.
   */
  public boolean isSuperUser(){
	  if(getUserName() == 0)
		  return true;
	  else
		  return false;
  }
  public int getStartPeriodForIPVersioning(){
	  // default value when IP versioning is disabled.
	  int periodToStartFrom=0;
	  // With IP versioning disabled the result is 0; otherwise it is the start period from
	  // AppConfig, returned as is.
	  if(AppConfig.getAppConfig().isIPVersioningEnabled()){
		  periodToStartFrom = AppConfig.getAppConfig().getIPVersionStartPeriod();
	  }
	  return periodToStartFrom;
  }

      // Nothing to initialize in the OT.
      public void initBusObj(Media media, DirectoryNode futureParent, BusinessObject busObj)
      throws ObjectIOException{
      }
      
      public void askForAuthentication(Media media) throws ObjectIOException {
         // Every authentication request fails with an ObjectIOException, so a caller that needs
         // authentication cannot go on in the OT.
         throw new ObjectIOException("The OT doesn't authenticate");
      }
 
       public BusinessObject createAndRegister(Media media, DirectoryNode parent, Class theClass)
       throws ObjectIOException {
            final BusinessObject newObject = ObjectFactory.getFactory().create(theClass);
            // The new object is registered recursively under the parent on the given media before
            // it is returned; if registration throws, the created object never reaches the caller.
            ObjectManager.getObjectManager().recursiveRegister(media, parent, newObject);
            return newObject;
       }

    public void alertUser(Exception ioExc){
        try {
         final AlertUser alertRun = new AlertUser(ioExc);
         // invokeLater queues the dialog on the Swing event thread and returns at once, so the
         // calling thread waits on the finished flag below instead.
         SwingUtilities.invokeLater(alertRun);
                      
         while (!alertRun.finished){
            // If the AutoSaver is no longer active, the wait is abandoned at once, without the
            // final pause, even while the dialog is still open.
            if (!AutoSaver.isActive()){ // might be false if use explicitely quit
               return;
            }
            stdlog_.info("ot.MyPersistCfg:  AlertUser: sleeping...");
            // The flag is checked every 500 ms, with an info log line for each wait.
            Thread.sleep(500); // wait for the dialog to be closed

         }
         // Once the dialog has closed, the caller is held for a further 5 seconds before it goes
         // on.
         Thread.sleep(5000);
      } catch (InterruptedException ex){ stdlog_.error(ex);}
     }
     
/*+
 * <p>
 * true for any class except folders
 * </p>
-*/     
    public boolean isUserLevel(Class type){
        // Null and DirectoryNode itself give false; the test is by identity, so a subclass of
        // DirectoryNode counts as user level.
        return (type != null && type != DirectoryNode.class);
      }
/*+
 * <p>
 * Method to define the PersistenceObjInfo
 * </p>
-*/
    public void initPersistenceObjInfo(){
        
       // Each entry pairs a class with its select columns, its table list, a short tag and a
       // number, and is stored in the inherited objCfgPersistence map under its own key field.
       final ObjConfigPersistence objConfigPersistence;
       
       // it is a Queue configuration
       objConfigPersistence = new ObjConfigPersistence(Queue.class,
  	        new String[]{"sch_id","item_name","schedule_type"},
	        "schedules","queue",8);
       objCfgPersistence.put(objConfigPersistence.key, objConfigPersistence);

       
       // it is a MaskQueue configuration
       final ObjConfigPersistence maskQueueConfig = new ObjConfigPersistence(MaskQueue.class,
  	        new String[]{"sch_id","item_name","schedule_type"},
	        "schedules","maskqueue",10);
       objCfgPersistence.put(maskQueueConfig.key, maskQueueConfig);
       
      // it is a ConstraintSet configuration
       final ObjConfigPersistence constraintSetConfig = new ObjConfigPersistence(ConstraintSet.class,
	        new String[]{"cs_id","item_name","airmass","moon_distance","seeing"},
		"constraint_sets","cs", 4);
       objCfgPersistence.put(constraintSetConfig.key,constraintSetConfig);

      // it is a Target configuration
       final ObjConfigPersistence targetConfig = new ObjConfigPersistence(Target.class,
	        new String[]{"tp_id","item_name","ra","dec","equinox","epoch"},
		"target_packages","tp",6);
       objCfgPersistence.put(targetConfig.key,targetConfig);
       
       // it is an ObservationBlock configuration
       final ObjConfigPersistence obConfig = new ObjConfigPersistence(ObservationBlock.class,
  	        new String[]{"obs_blocks.ob_id","obs_blocks.item_name","status","target_packages.item_name","obs_descriptions.item_name"}, 
		"obs_blocks, target_packages, obs_descriptions",
		"ob", 3);
       objCfgPersistence.put(obConfig.key,obConfig);

       // it is a CalibrationBlock configuration
       final ObjConfigPersistence cbConfig = new ObjConfigPersistence(CalibrationBlock.class,
  	        new String[]{"obs_blocks.ob_id","obs_blocks.item_name","status","obs_descriptions.item_name"},
		"obs_blocks, obs_descriptions",
		"cb", 7);
       objCfgPersistence.put(cbConfig.key,cbConfig);

      // it is an ObservationDescription configuration
       final ObjConfigPersistence odConfig = new ObjConfigPersistence(ObservationDescription.class,
  	        new String[]{"od_id","item_name","instrument"},
	        "obs_descriptions",
	        "od", 2);
       objCfgPersistence.put(odConfig.key,odConfig);

      // it is an ObservingRun configuration
       final ObjConfigPersistence runConfig = new ObjConfigPersistence(ObservingRun.class,
  	        new String [] {"obs_runs.id", "obs_programmes.title"},
	        "obs_runs, sched_rep, obs_programmes, eso_users, proposed",
	        "or", 5);
       objCfgPersistence.put(runConfig.key,runConfig);

      // it is a directory configuration
       final ObjConfigPersistence dirConfig = new ObjConfigPersistence(DirectoryNode.class,
  	        new String[0],
	        "","dir", 0);
       objCfgPersistence.put(dirConfig.key,dirConfig);
       
       // it is a MASK base type configuration
       final ObjConfigPersistence maskConfig = new ObjConfigPersistence(Mask.class,
		      new String[] { "masks.ob_id","masks.ts_index","masks.param_index","masks.mask_naid","masks.bar_code","masks.mask_slot_num"},
		      "masks",
		      "msk", 12);
     objCfgPersistence.put(maskConfig.key, maskConfig);

   }
/*+
 * <p>
 * Inner Class: AlertUser
 * </p>
*/
    public static class AlertUser implements Runnable{
       /**
        * The exception is kept until run shows it on the event thread.
        */
       private Exception exc_;
       /**
        * Written by the event thread in run and read by the thread waiting in alertUser; it starts
        * false and becomes true only after announceIOError returns.
        */
       public boolean finished;
       public AlertUser(Exception ioExc){
           exc_ = ioExc;
           finished = false;
       }

      public void run(){
         // No parent component is given to the error announcement.
         ErrorMessages.announceIOError(null, exc_);
         finished = true;
      }
   }
}
