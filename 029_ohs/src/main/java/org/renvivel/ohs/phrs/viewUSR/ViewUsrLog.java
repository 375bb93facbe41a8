package org.renvivel.ohs.phrs.viewUSR;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;

import org.apache.log4j.Category;

/**
 * ViewUsrLog
 * <p>
 * This class creates a log file in the given log directory below the user's
 * home directory and writes reported activity to it.
 */
public class ViewUsrLog
{
  private static Category stdlog_ = Category.getInstance(ViewUsrLog.class);
  
  
  private static File logFile_ = null;
  private static int numMessages = 0;
  
  private static final String fsep  = File.separator;
  private static final String lsep  = System.getProperty("line.separator");
  private static final String LINE  = "------------------------------------------------------------------------------";
  
  
  
  /**
   * createNewLogFile
   * <p>
   * Creates a new, not yet existing log file and writes the session header to it.
   */
  public static void createNewLogFile(String logDirName) throws ViewUsrException {
    createLogFile(logDirName);
    write(getTimestamp() + lsep + lsep +
          "Start of new session" + lsep + lsep);
  }
  
  /**
   * deleteLogFileIfEmpty
   * <p>
   * If there are no messages in the log, there is no reason to keep it around.
   */
  public static void deleteLogFileIfEmpty(){
    // Only the session header was written, so the file is removed; messages are counted only by
    // addToLog.
    if (numMessages == 0 && logFile_ != null) logFile_.delete();
  }
  
  
  
  /**
   * addToLog
   */
  public static void addToLog(String msg) throws ViewUsrException  {
    // The counter is bumped before writing, so a failed write still keeps the file from being
    // deleted.
    numMessages++;
    write(LINE + lsep + lsep);
    write(getTimestamp() + lsep + lsep);
    write(msg + lsep);
  }
  
  
  /**
   * getTimestamp
   */
  private static String getTimestamp(){
    return Calendar.getInstance().getTime().toString();
  }
  
  
  /**
   * writeToLog
   */
  private static void write(String str) throws ViewUsrException {
    try {
      StringReader reader = new StringReader(str);
      FileOutputStream fos = new FileOutputStream(logFile_, true);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      int ch;
      while ((ch = reader.read()) != -1) bos.write(ch);
      reader.close();
      bos.flush();
      bos.close();
      fos.flush();
      fos.close();
    }
    catch (IOException ioex){
      // Requires createLogFile to have run; with no file set, the open or getName fails.
      String msg = "Error writing to log file: " + logFile_.getName();
      stdlog_.error(msg);
      stdlog_.error(ioex);
      throw new ViewUsrException(msg);
    }
  }
  
  
  /**
   * The directory is taken relative to the user's home directory, and is created with its parents
   * when missing.
   */
  private static void createLogFile(String logDirName) throws ViewUsrException {
    String home = System.getProperty("user.home");
    String logDirName_fullPath = home + fsep + logDirName;
    
    int ind=1;
    File dir = new File(logDirName_fullPath);
    if (!dir.exists()) {
      boolean success = dir.mkdirs();
      stdlog_.info("created log dir: "+logDirName_fullPath+": "+success);
      if (!success){
        String msg = "Failed to create log directory: " + logDirName_fullPath;
        stdlog_.error(msg);
        throw new ViewUsrException(msg);
      }
    }
    else stdlog_.info("using log dir: "+logDirName_fullPath);
    
    // find the first unused file name ViewUSR-NNNN.log
    String lastIndex;
    // Keeps the last 8 characters of "0000" + index + ".log": index 7 gives "0007.log", 123 gives
    // "0123.log"; from 10000 on, the leading digits are cut off, so 10001 gives "0001.log" again.
    do {
      String newIndex = "0000" + ind++ + ".log";
      int indLength = newIndex.length();
      lastIndex = newIndex.substring(indLength - 8, indLength);
      logFile_ = new File(logDirName_fullPath + fsep + "ViewUSR-" + lastIndex);
    }while (logFile_.exists());
    stdlog_.info("created logFile_="+logFile_.getName());
  }
  
  /**
   * Static utility class; not instantiable.
   */
  private ViewUsrLog(){}
  
  
}
