/*
 * Gives fixed answers to the persistence layer: database login and URL, mode checks,
 * authentication, alerts and object creation. Every mode id counts as operations mode, and any
 * request for authentication fails with an ObjectIOException. initPersistenceObjInfo fills the
 * inherited objCfgPersistence map, with one entry per business object class giving its columns,
 * tables and key. Class objects are loaded on first use into static fields through classForName,
 * which throws an error rather than returning null.
 */
package org.renvivel.ohs.ot;

import javax.swing.SwingUtilities;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;

/**
 *  This is low level configuration for use with the
 *  persistence connection.
*/

public class MyPersistCfg extends Config {

  public String getVersion() {
    return "0.0";
  }

  /**
   * No extra folder columns for any class.
   */
  public String[] folderColumnProperties(Class cls) {
   return new String[0];
  }

  public String getDbUserName() {
      return "dbuser";
  }
  
  public String getDbPassword() {
      return "DB_PASSWORD";
  }

  /**
   * Calls equals on server, so it must not be null. "or" puts one database name after the fixed
   * base URL; any other value puts the default name there.
   */
  public String getUrl(String server) {
      String url = "jdbc:sybase:Tds:db.example:55500/";
      if(server.equals("or"))  url += "opc63" ;
      else                           url += "obrep3" ;
      return url;
  }
  
  public String getDbName(String db) {
      // The argument is ignored, so every caller gets the same database name.
      return "obrep3";
  }


    /**
     * Returns true if the specified modeId is Operations mode
     */
    public boolean isOperationsModeId(int modeId) {
       // True for every id. The three checks below are false for every id, so each mode id counts
       // as operations mode.
       return true;
    }

    /**
     * Returns true if the specified modeId is Engineering mode
     */
    public boolean isEngineeringModeId(int modeId) {
       return false;
     }

    /**
     * Returns true if the specified modeId is Visitor mode
     */
    public boolean isVisitorModeId(int modeId) {
       return false;
    }

    /**
     * Returns true if the specified modeId is Standard mode
     */
    public boolean isStandardModeId(int modeId) {
       return false;
    }

    public  void  askForAuthentication(Media m) 
                              throws ObjectIOException {
                  // Always throws, so any step that needs authentication fails.
                  throw new  ObjectIOException(
                      "The OT doesn't authenticate");
     }


    public BusinessObject createAndRegister(Media media,
                                         DirectoryNode currentFolder, 
                                         Class busObjCls) 
                                      throws ObjectIOException{
         // The factory's result is cast to BusinessObject. It is then registered under
         // currentFolder on the given media before the caller gets it.
         BusinessObject bo = (BusinessObject)
                   ObjectFactory.getFactory().create(busObjCls);
         ObjectManager.getObjectManager().recursiveRegister(
                                               media,
                                               currentFolder,bo);
         return bo;
     }


    public  void  alertUser( Exception ex) {
        // The dialog runs later on the Swing thread. This thread checks finished every 500 ms
        // while AutoSaver is active. If AutoSaver is inactive it returns at once without waiting;
        // after the dialog finishes it pauses a further 5000 ms.
        AlertUser alUser = new AlertUser(ex);
        try {
          SwingUtilities.invokeLater(alUser);
          while (!alUser.finished) {
          if( ! AutoSaver.isActive()) {
                    return;
                }
                System.out.println( 
                    "AlertUser: sleeping..." );
                Thread.currentThread().sleep(500);
            }
            Thread.currentThread().sleep(5000); 
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
    }

    /** Just reports the error  */
    public static class AlertUser implements Runnable {
        private Exception exc_;
        /**
         * Set only after announceIOError returns on the Swing thread; alertUser polls it from its
         * own thread.
         */
        public boolean finished;

        public AlertUser(Exception ex) {
            exc_ = ex;
            finished = false;
        }

        public void run() {
          ErrorMessages.announceIOError(null, exc_);
          finished = true;
        }
    }

    public  boolean  isUserLevel(Class busObjClass) {
       // True for any non-null class other than DirectoryNode; false for null and for
       // DirectoryNode itself.
       return (busObjClass != null && 
         busObjClass != (directoryNodeClass != null ? directoryNodeClass : (directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode")))) ? true : false;
     }



    /**
     * Each field is null until first use, when the conditional expressions fill it from
     * classForName.
     */
    private static Class directoryNodeClass;
    private static Class constraintSetClass;
    private static Class targetClass;
    private static Class observationBlockClass;
    private static Class calibrationBlockClass;
    private static Class observationDescriptionClass;
    private static Class observingRunClass;


    /**
     * This information allows persistence objects to connect to
     * database tables and columns.
     */
    public void initPersistenceObjInfo() {
        // Each entry names a class, its columns, the tables in its from list, a short key and an
        // integer. It is stored under opi.key, so an entry with a key already in the map replaces
        // the old one.
        ObjConfigPersistence opi = null;
        opi = new ObjConfigPersistence(constraintSetClass != null ? constraintSetClass : (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet")),
                                       new String[]{"cs_id", "item_name", "airmass", "moon_distance", "seeing"},
				       "constraint_sets",
                                       "cs",
				       4);
	objCfgPersistence.put(opi.key, opi);

        opi = new ObjConfigPersistence(targetClass != null ? targetClass : (targetClass = classForName("org.renvivel.ohs.dfs.Target")),
                                       new String[]{"tp_id", "item_name", "ra", "dec", "equinox", "epoch"},
				       "target_packages",
                                       "tp",
				       6);
	objCfgPersistence.put(opi.key, opi);
        
        // Columns are qualified by table name because this entry joins three tables that share
        // names such as item_name.
        opi = new ObjConfigPersistence(observationBlockClass != null ? observationBlockClass : (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")),
                                       new String[]{"obs_blocks.ob_id", "obs_blocks.item_name", "status", "target_packages.item_name", "obs_descriptions.item_name"},
				       "obs_blocks, target_packages, obs_descriptions",
                                       "ob",
				       3);
	objCfgPersistence.put(opi.key, opi);


        // Like the observation block entry but without the target package table and column.
        opi = new ObjConfigPersistence(calibrationBlockClass != null ? calibrationBlockClass : (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")),
                                       new String[]{"obs_blocks.ob_id", "obs_blocks.item_name", "status", "obs_descriptions.item_name"},
				       "obs_blocks, obs_descriptions",
                                       "cb",
				       7);
	objCfgPersistence.put(opi.key, opi);

        opi = new ObjConfigPersistence(observationDescriptionClass != null ? observationDescriptionClass : (observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription")),
                                       new String[]{"od_id", "item_name", "instrument"},
				       "obs_descriptions",
                                       "od",
				       2);
	objCfgPersistence.put(opi.key, opi);

        // Five tables are joined, but only two columns are read.
        opi = new ObjConfigPersistence(observingRunClass != null ? observingRunClass : (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun")),
                                       new String[]{"obs_runs.id",
                                              "obs_programmes.title"},
                                       "obs_runs, sched_rep, obs_programmes, eso_users, proposed",
                                       "or",
				       5);
	objCfgPersistence.put(opi.key, opi);

	// DirectoryNode is stored with no columns and an empty table list.
	opi = new ObjConfigPersistence(directoryNodeClass != null ? directoryNodeClass : (directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode")),
                                       new String[]{},
                                       "",
				       "dir",
				       0);
	objCfgPersistence.put(opi.key, opi);
    }

    /**
     * Forces the resolution of the class.  If the class cannot be
     * found this forces a NoClassDefFoundError, the return value does not have
     * to be checked because all calls to Class.forName will succeed if
     * they return at all.
     */
    static private Class classForName(String className) {
        // Because a missing class becomes NoClassDefFoundError, this method either returns a class
        // or throws, and never returns null.
        Class ret = null;
        try {
            ret = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return ret;
    }
    
}
