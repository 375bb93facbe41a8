package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.AppConfig;

/**
 * Guards a user's local cache against concurrent use with marker files in the cache directory.
 * "lockinfo.<userId>.<ppid>" exists while the cache is in use, and "unlocked.<userId>" after a
 * clean release.
 */
public class LockMgr {

  private AppConfig appcfg = AppConfig.getAppConfig();
  private File cacheDirFile = new File(appcfg.getCacheDir());
  /**
   * Distinguishes the info files of different processes. If the property is unset, the file name
   * ends in "null".
   */
  private String ppid;
  
  
  public LockMgr() {
    ppid = System.getProperty("runtime.ppid");
  }
  
   /** For regular logging */
  static private Logger stdlog_ = Logger.getLogger(LockMgr.class);

  /**
   * Static, so the value is shared by all instances. The filter reads it at list time.
   */
  private static String lck_prefix;
  private Hashtable<Long,Long> locks_ = new Hashtable<Long,Long>();
  
  /**
   * Starts at 0. A call for this user ID returns at once only while it is still locked.
   */
  private int loc_userID;
  

  /**
   * Checks whether the "unlocked" file exists, to know
   * whether the storage have been unlocked.
   * @param userId The userId to lock the storage for.
   * @throws ObjectIOException In case of an I/O error.
   */
  public void lockLocalStorage(int userId) throws ObjectIOException {
    
    lck_prefix = "lockinfo." + userId + ".";
    
    // A repeated call for the same user while still locked is a no-op.
    if (userId == loc_userID && haveLocked(userId)) {
        
        stdlog_.debug("lockLocalStorage: same userID");
        
        return;
    
    }
    
    stdlog_.debug("lockLocalStorage: different userID");
    
    loc_userID = userId;
    
    File unlockedFile = new File(cacheDirFile, "unlocked." + userId);
    
    FilenameFilter lck_filter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {

            if (name.startsWith(lck_prefix)) {

                return true;

            } else {

                return false;

            }

        }

    };

    /*
     * The storage is considered in use if the "unlocked" marker could not be
     * deleted and a lock info file for this user ID exists.
     */
    if (!unlockedFile.delete() && cacheDirFile.list(lck_filter).length != 0) {
        
        // Reached only when no "unlocked" marker was consumed and some lock file exists. Deleting
        // the marker on entry means a cleanly released cache is always taken over, even if stale
        // lock files remain.
        String lockedBy = "";
        String[] lockFiles = cacheDirFile.list(lck_filter);
        
        if (lockFiles.length > 0) {

            lockedBy = new File(cacheDirFile + File.separator + lockFiles[0])
                    .getAbsolutePath();

        }

        JOptionPane
                .showMessageDialog(
                        MainWindow.getPrincipalWindow(),
                        "The system is apparently already in use for this user ID\n"+
                        "Concurrent use for a user ID is not possible.\n\n" +
                        "If you are sure this system and user ID are not in-use\n"+
                        "at this time, please remove the lock file:\n"+
                        lockedBy+"\n"+
                        "and restart the application.\n"+
                        "\nCannot continue!",
                        "Warning message", JOptionPane.ERROR_MESSAGE);
        
        stdlog_.fatal("UserID "+userId+" is already in use - exiting");
        // Ends the application with status 0 after the dialog.
        System.exit(0);

    }
    
    // The in-memory mark is what later allows unlockLocalStorage to release the lock.
    markAsLocked(userId);
    
    createInfoFile(userId);
    
  }
    
  private void markAsLocked(int userId) {
    
      Long idLong = new Long(userId);
      // The table is used as a set; the key and value are the same.
      locks_.put(idLong,idLong);
      
  }
  
  private void markAsUnlocked(int userId) {
      
      Long idLong = new Long(userId);
      locks_.remove(idLong);
      
  }
  
  private boolean haveLocked(int userId) {
      
      Long idLong = new Long(userId);
      return locks_.containsKey(idLong);
      
  }
  
  private void createInfoFile(int userId) {
    
    File infoFile = new File(cacheDirFile,"lockinfo." + userId+"."+ppid);
    
      try {
        
          // Any previous file is replaced. A write failure is only logged, and the lock stays
          // marked in memory.
          infoFile.delete();
          FileIOUtils.stringToFile(System.getProperty("user.name"),infoFile.getAbsolutePath());
          
      } catch (IOException e) {
        
          stdlog_.error("",e);
          
      }
    
  }
  
  public void unlockLocalStorage(int userId) {
    
    File unlockedFile = new File(cacheDirFile, "unlocked." + userId);
    File infoFile = new File(cacheDirFile,"lockinfo." + userId+"."+ppid);

    if (haveLocked(userId)) {
      
        // The info file becomes the "unlocked" marker, which the next lockLocalStorage deletes
        // before proceeding.
        infoFile.renameTo(unlockedFile);
        
        markAsUnlocked(userId);
        
    }
    
  }

  /**
  * just creates a lockfile for this 'new' userid - no need to validate or
  * anything.
  * It is used to create lock file for storage area that has newly been created
  */
  public void createLockForNewStorage(int userId) {
    
    // No check for other users of this storage, and loc_userID is left unchanged.
    createInfoFile(userId);
    
    markAsLocked(userId);
    
  }

  

}
