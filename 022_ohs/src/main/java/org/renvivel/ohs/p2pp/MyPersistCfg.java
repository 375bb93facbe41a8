package org.renvivel.ohs.p2pp;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
   This class is used to get and set system specific information
 */

public class MyPersistCfg extends Config
{

  private static Category stdlog_ = Category.getInstance(MyPersistCfg.class);

   /**
      This class is used to run the alert screen through the message queue of the windowing system.
    */
   public static class AlertUser implements Runnable
   {
      /**
       * Set only by run on the event dispatch thread; alertUser polls it from the calling thread
       * to learn when the dialog was acknowledged.
       */
      private Exception exc_;
      public boolean finished;

      /**
       * The exception is kept and shown later, when run is taken from the Swing event queue.
       */
      public AlertUser(Exception e)
      {
         exc_ = e;
         finished = false;
      }
      /**
       * Sets finished only after announceIOError returns, so a waiting caller resumes only once
       * the user has dealt with the message.
       */
      public void run()
      {
         ErrorMessages.announceIOError(null, exc_);
         finished = true;
      }
   }

   /**
      Implements Config interface.
    */
   public String[] folderColumnProperties(Class objClass)
   {
      return AppConfig.getAppConfig().folderColumnProperties(objClass);
   }

   /**
      Implements Config interface.
      Gets the user name from AppConfig.
    */
   public String getDbUserName()
   {
      return AppConfig.getAppConfig().getDbUserName();
   }

   /**
      Implements Config interface.
      Gets the password from AppConfig.
    */
   public String getDbPassword()
   {
      return AppConfig.getAppConfig().getDbPassword();
   }

   /**
      Implements Config interface.
      Gets the URL from AppConfig.
    */
   public String getUrl(String dbAlias)
   {
      return AppConfig.getAppConfig().getUrl(dbAlias);
   }

   /**
      Implements Config interface.
      Gets the database name from AppConfig.
    */
   public String getDbName(String dbAlias)
   {
      return AppConfig.getAppConfig().getDbName(dbAlias);
   }

   /**
      Implements Config interface.
      Gets the answer from AppConfig.
    */
   public boolean isOperationsModeId(int modeId)
   {
      return AppConfig.getAppConfig().isOperationsModeId(modeId);
   }

    /**
      Implements Config interface.
      Gets the answer from AppConfig.
    */
   public boolean isEngineeringModeId(int modeId)
   {
      return AppConfig.getAppConfig().isEngineeringModeId(modeId);
   }

   /**
      Implements Config interface.
      Gets the answer from AppConfig.
    */
   public boolean isVisitorModeId(int modeId)
   {
      return AppConfig.getAppConfig().isVisitorModeId(modeId);
   }

   /**
      Implements Config interface.
      Gets the answer from AppConfig.
    */
   public boolean isStandardModeId(int modeId)
   {
      return AppConfig.getAppConfig().isStandardModeId(modeId);
   }

   /**
      Implements Config interface.
      Gets the answer from MainWindow
    */
   public boolean isCloneModeId()
   {
      return MainWindow.isCloneSelected();
   }

   /**
      Implements Config interface.
      The period from which item versioning starts, 0 while IP versioning is off.
    */
   public int getStartPeriodForIPVersioning()
   {
      int startPeriod = 0;
      if (AppConfig.getAppConfig().isIPVersioningEnabled())
         startPeriod = AppConfig.getAppConfig().getIPVersionStartPeriod();
      return startPeriod;
   }

   /**
      Implements Config interface.
      Asks the user for authentication on the given media.
    */
   public void askForAuthentication(Media device) throws org.renvivel.ohs.core.utilities.ObjectIOException
   {
      OHSApplication.askForAuthentication(device);
   }

   /**
      Shows an error message to alert the user that something may be wrong with the database
      connection, and waits for it to be acknowledged while the AutoSaver is active.
    */
   public void alertUser(Exception io)
   {
      // Posts the dialog to the Swing queue instead of showing it on this thread, then blocks the
      // caller. It polls every 500 ms until the user acknowledges the message, and then pauses a
      // further 5 seconds. If the AutoSaver stops being active, the method returns at once and
      // leaves the dialog to the event thread. An interruption is logged and also ends the wait.
      try{
         AlertUser alertUser = new AlertUser(io);
         SwingUtilities.invokeLater(alertUser);
         while(!alertUser.finished)
         {
            // While waiting, this wait only holds while the AutoSaver is active. Once it is not,
            // the caller goes on without an acknowledgement.
            if( !AutoSaver.isActive())
               return;
            stdlog_.info("p2pp.MyPersistCfg: AlertUser: sleeping...");
            Thread.currentThread().sleep(500);
         }
         Thread.currentThread().sleep(5000);

      }
      catch(InterruptedException exc)
      {
         stdlog_.error(exc);
      }
   }

   /**
    * Creates the object through the factory. Only objects on the LOCAL medium are filled in from
    * their parent folder, and that happens before registering. Objects on any other medium are
    * registered as created.
    */
   public BusinessObject createAndRegister(Media device, DirectoryNode parent, Class busObjClass) throws org.renvivel.ohs.utilities.ObjectIOException
   {
         BusinessObject busObj = ObjectFactory.getFactory().create(busObjClass);
         ObjectManager registry = Persistence.getInstance();

         if (device.equals(Media.LOCAL))
            initBusObj(device, parent, busObj);

         registry.register(device, parent, busObj);
         return busObj;
   }

   /**
    * Calibration blocks get the observing run of the parent folder, and observation descriptions
    * get that run's instrument code. For these two types the parent must resolve to a folder whose
    * findObsRun returns a run. Other types are left unchanged.
    */
   public void initBusObj(Media device, DirectoryNode parent, BusinessObject busObj) throws ObjectIOException
   {
      stdlog_.info("p2pp.MyPersistCfg: Init BUS OBJ called");

      // Fills in information taken from the observing run of the parent folder
      org.renvivel.ohs.p2pp.Folder folder = org.renvivel.ohs.p2pp.FolderFactory.getFolder(device,parent);

      if(busObj instanceof CalibrationBlock)
      {
         CalibrationBlock calBlock = (CalibrationBlock)busObj;
         calBlock.setObsRun(folder.findObsRun());
      }
      else
      if(busObj instanceof ObservationDescription)
      {
         ObservationDescription obsDescription =  (ObservationDescription)busObj;
         obsDescription.setInstrument(folder.findObsRun().getInstCode());
      }
   }

   /**
      Implements Config interface.
      Indicates if a Class is at the user level.
    */
   public boolean isUserLevel(Class someClass)
   {
      // A null class, Folder and DirectoryNode are not user level. Every other class is, including
      // ones not listed in this file.
      if (someClass == null)
         return false;
      if (someClass == CLASS_folder || someClass == CLASS_directoryNode)
         return false;

      return true;
   }

   /**
      Builds a Map that contains the information about
      persistent objects.

   */
   public void initPersistenceObjInfo()
   {
      // Registers one entry per persistent class under info.key; a later put with the same key
      // replaces the earlier entry. Each entry gives the class, its columns, its table list, a
      // short prefix and a number. Where several tables are joined, column names are qualified
      // with their table.
      ObjConfigPersistence info;
      info = new ObjConfigPersistence(CLASS_constraintSet,
                                    new String[] {"cs_id", "item_name", "airmass", "moon_distance",  "seeing"},
                                    "constraint_sets",
                                    "cs",
                                    4);
      objCfgPersistence.put( info.key, info );

      info = new ObjConfigPersistence(CLASS_target,
                                   new String[] {"tp_id", "item_name", "ra", "dec", "equinox", "epoch"},
                                   "target_packages",
                                   "tp",
                                   6);
      objCfgPersistence.put( info.key, info );

      // Observation and calibration blocks share obs_blocks, so both qualify the ob_id and
      // item_name columns with that table.
      info = new ObjConfigPersistence(CLASS_observationBlock,
                                   new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status", "target_packages.item_name", "obs_descriptions.item_name"},
                                   "obs_blocks, target_packages, obs_descriptions",
                                   "ob",
                                   3);
      objCfgPersistence.put( info.key, info );

      info = new ObjConfigPersistence(CLASS_calibrationBlock,
                                   new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status", "obs_descriptions.item_name"},
                                   "obs_blocks, obs_descriptions",
                                   "cb",
                                   7);
      objCfgPersistence.put( info.key, info );

      info = new ObjConfigPersistence(CLASS_observationDescription,
                                   new String[] {"od_id", "item_name", "instrument"},
                                   "obs_descriptions",
                                   "od",
                                   2);
      objCfgPersistence.put( info.key, info );

      info = new ObjConfigPersistence(CLASS_observingRun,
                                   new String[] {"obs_runs.id", "obs_programmes.period", "obs_programmes.title"},
                                   "obs_runs, sched_rep, obs_programmes, eso_users, proposed",
                                   "or",
                                   5);
      objCfgPersistence.put( info.key, info );

      // Folders and directory nodes have no columns and an empty table list.
      info = new ObjConfigPersistence(CLASS_folder,
                                    new String[0],
                                    "",
                                    "sum",
                                    1);
      objCfgPersistence.put( info.key, info );

      info = new ObjConfigPersistence(CLASS_directoryNode,
                                    new String[0],
                                   "",
                                   "dir",
                                   0);
      objCfgPersistence.put( info.key, info );

      info = new ObjConfigPersistence(CLASS_mask,
                                   new String[] {"masks.ob_id", "masks.ts_index", "masks.param_index", "masks.mask_naid", "masks.mask_id", "masks.mask_slot_num"},
                                   "masks",
                                   "msk",
                                   8);
      objCfgPersistence.put( info.key, info );

   }

   /**
    * Class constants compared by identity in isUserLevel and used as the entries in
    * initPersistenceObjInfo.
    */
   static Class CLASS_folder = Folder.class;
   static Class CLASS_directoryNode = DirectoryNode.class;
   static Class CLASS_constraintSet = ConstraintSet.class;
   static Class CLASS_target = Target.class;
   static Class CLASS_observationBlock = ObservationBlock.class;
   static Class CLASS_calibrationBlock = CalibrationBlock.class;
   static Class CLASS_observationDescription = ObservationDescription.class;
   static Class CLASS_observingRun = ObservingRun.class;
   static Class CLASS_mask = Mask.class;

}
