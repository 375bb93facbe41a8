/*
 * Starts the scheduler. Static setup logs JVM shutdown and turns any uncaught exception into a
 * logged exit with -1. Then main loads configuration from the arguments, renames leftover
 * in-progress reduction block files to the received extension, opens an RBSStream and reads its
 * messages until one ends the process. A configuration or recovery failure returns from main
 * without calling System.exit. The loop leaves only through System.exit, with 0 on a normal end
 * and -1 otherwise.
 */
package org.renvivel.rbscheduler;

import java.io.File;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileExtensionFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;

/**
 * This is the main class for the Reduction Block Scheduler (RBS).
 *
 */
public class RBScheduler {

  static final Logger logger = Logger.getLogger (RBScheduler.class);

  private static final String classLogName = "RBScheduler";
  private static final String appLogName = "RB Scheduler";

  /*
   *  Initializer block to install a shutdown hook and a default uncaught
   *  exception handler.
   */
  static {
    /*
     *  Ensure that the shutdown of the JVM gets logged.
     */
    Runtime.getRuntime().addShutdownHook (new Thread ("main[SHUTDOWN]") {
      // Runs when the JVM begins shutting down, including after the System.exit calls in main and
      // in the handler below, so the shutdown line follows their final log line.
      public void run () {
        logger.trace (classLogName + "::[ANONYMOUS]::run()");
        logger.info (appLogName + ": shutdown.");
      }
    });


    /*
     *  Ensure that uncaught exceptions get logged to the error log and
     *  that the JVM will terminate.
     */
    Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler () {
      // Applies to every thread that has no handler of its own: logs the exception and each stack
      // frame at fatal level, then exits with -1, which also fires the shutdown hook.
      public void uncaughtException (Thread t, Throwable e) {
        logger.trace (classLogName + "::[ANONYMOUS]::uncaughtException()");
        logger.fatal (appLogName + ": uncaught exception [" + e +
                      "] in thread [" + t.getName () + "].");
        StackTraceElement[] stackTrace = e.getStackTrace ();
        if (stackTrace.length > 0) {
          logger.fatal (appLogName + ": stack trace:");
          for (int ii = 0; ii < stackTrace.length; ii++) {
            logger.fatal (appLogName + ": " + stackTrace[ii]);
          }
          logger.fatal (appLogName + ": end stack trace.");
        }
        else {
          logger.fatal (appLogName + ": no stack trace.");
        }
        logger.fatal (appLogName + ": terminating.");
        System.exit (-1);
      }
    });
  }


  /**
   * Method {@code main} configures and runs the RBScheduler.
   *
   * @param args the command line arguments.
   */
  public static void main (String[] args) {
    logger.trace (classLogName + "::main()");

    logger.info (appLogName + ": starting.");

    /*
     *  Process the command line arguments and the configuration
     *  information held on the file system.
     */
    RBSConfiguration rbsCfg = new RBSConfiguration();

    // On failure main just returns without System.exit, so no error exit status is set here,
    // unlike the exits in the loop below.
    if (!rbsCfg.configure (args)) {
      logger.fatal (appLogName + ": error during configuration.");
      logger.fatal (appLogName + ": terminating.");
      return;
    }


    /*
     *  Look for, and recover, any pending reduction blocks.
     */
    boolean success = RBScheduler.recoverPendingRBs (rbsCfg);
    // Recovery finishes before the stream is created; false means the directory could not be
    // listed or a move failed, and then the stream is never opened.
    if (!success) {
      logger.fatal (appLogName + " error whilst recovering pending RBs.");
      logger.fatal (appLogName + ": terminating.");
      return;
    }


    /*
     *  Instantiate a stream to do the work.
     */
    RBSStream rbsStream = new RBSStream (rbsCfg);
    rbsStream.open();

    logger.info (appLogName + ": ready to receive reduction blocks.");

    /*
     *  Wait for an RBSStream to complete.
     */
    boolean exit = false;
    boolean abnormalExit = false;
    Message message = null;
    while (true) {
      message = rbsStream.get ();

      // Thread.interrupted also clears the flag; an interrupt counts as an abnormal exit whatever
      // get() returned.
      if (Thread.interrupted ()) {
        logger.fatal (appLogName + ": main() thread interrupted.");
        abnormalExit = true;
        exit = true;
      }
      else {
        if (message != null) {
          switch (message.getMessageType()) {
          // A type 1 message is a normal end only in single-pass or named-RB mode; in any other
          // mode it ends the process with -1, as does every other type.
          case 1:
            if (rbsCfg.getBoolean ("rbs.single.pass.mode") ||
                rbsCfg.getBoolean ("rbs.named.rb.mode")) {
              logger.info (appLogName + ": all tasks completed for " +
                           (rbsCfg.getBoolean ("rbs.single.pass.mode") ? "single-pass" : "named-RB") + " mode.");
            }
            else {
              logger.fatal (appLogName + ": RBS stream returned an unexpected message of type " +
                            "[" + message.getMessageTypeString() + "] whilst in daemon mode.");
              abnormalExit = true;
            }
            exit = true;
            break;
          default:
            logger.fatal (appLogName + ": RBS stream returned an unexpected message of type " +
                          "[" + message.getMessageTypeString() + "].");
            exit = true;
            abnormalExit = true;
          }
        }
        else {
          // A null message is logged and the loop calls get() again without exiting.
          logger.warn (appLogName + ": RBS stream inexplicably returned control to main thread. Returning control to RBS stream now.");
        }
      }

      if (exit) {
        if (abnormalExit) {
          logger.fatal (appLogName + ": terminating.");
          System.exit (-1);
        }
        else {
          logger.info (appLogName + ": exiting normally.");
          System.exit (0);
        }
      }
    } /* infinite loop */
  } /* main */




  /**
   * Renames regular files carrying the in-progress extension so they carry the received extension
   * instead. Returns false only if the directory cannot be listed or a move fails; skipping by
   * configuration, finding nothing, or skipping targets that already exist all return true.
   */
  private static boolean recoverPendingRBs (RBSConfiguration rbsCfg) {
    logger.trace (classLogName + "::recoverPendingRBs()");

    // Named-RB mode is checked before the recovery switch; either one returns true without
    // touching the file system.
    if (rbsCfg.getBoolean ("rbs.named.rb.mode")) {
      logger.info (classLogName + "::recoverPendingRBs() - the RBS is in named-RB mode." +
                   " Skipping recovery of pending RBs.");
      return true;
    }
    else if (rbsCfg.getBoolean ("rbs.disable.rb.recovery")) {
      logger.info (classLogName + "::recoverPendingRBs() - the recovery of pending reduction" +
                   " blocks has been disabled.");
      return true;
    }

    logger.info (classLogName + "::recoverPendingRBs() - checking for pending reduction blocks to" +
                 " recover.");

    final String receivedExtension = rbsCfg.getString ("rbs.rb.received.file.extension");
    final String inProgressExtension = rbsCfg.getString ("rbs.rb.in.progress.file.extension");

    /*
     *  Find any files that end with the in-progress extension and which are, in fact,
     *  files.
     */
    File dir = new File (rbsCfg.getString ("rbs.rb.directory"));
    File[] pendingFiles = dir.listFiles (new FileExtensionFilter (inProgressExtension));
    // File.listFiles gives null, not an empty array, when the path is not a directory or cannot be
    // read.
    if (pendingFiles == null) {
      logger.error (classLogName + "::recoverPendingRBs() - unable to list files in reduction" +
                    " block directory [" + dir + "].");
      return false;
    }


    LinkedList<File> fileList = new LinkedList<File>();
    for (int ii = 0; ii < pendingFiles.length; ii++) {
      // The extension filter can also match directories, so only regular files are kept for
      // renaming.
      if (FileSystemOperations.isFile (pendingFiles[ii])) {
        logger.debug (classLogName + "::recoverPendingRBs() - retaining file [" +
                      pendingFiles[ii] + "].");
        fileList.add (pendingFiles[ii]);
      }
      else {
        logger.debug (classLogName + "::recoverPendingRBs() - ignoring non-file [" +
                      pendingFiles[ii] + "].");
      }
    }

    pendingFiles = fileList.toArray (new File[fileList.size ()]);

    if (pendingFiles.length == 0) {
      logger.info (classLogName + "::recoverPendingRBs() - no pending reduction blocks need to" +
                   " be recovered.");
      return true;
    }

    logger.info (classLogName + "::recoverPendingRBs() - " + pendingFiles.length +
                 " pending reduction block" + ((pendingFiles.length == 1) ? "" : "s") + " found.");

    /*
     *  Rename the pending reduction blocks to received reduction blocks.
     */
    String path = null;
    File recoverFile = null;
    int numRecovered = 0;
    for (int ii = 0; ii < pendingFiles.length; ii++) {
      path = pendingFiles[ii].getPath ();

      // Example: with extensions ".run" and ".rcv", "blocks/rb7.run" becomes "blocks/rb7" and then
      // "blocks/rb7.rcv". A path not ending in ".run" keeps its full name and gets ".rcv"
      // appended.
      if (path.endsWith (inProgressExtension)) {
        path = path.substring (0, path.length () - inProgressExtension.length ());
      }

      recoverFile = new File (path + receivedExtension);

      // An existing target is never overwritten; that pending file is left as it is, not counted,
      // and the remaining files are still processed.
      if (FileSystemOperations.exists (recoverFile)) {
        logger.warn (classLogName + "::recoverPendingRBs() - reduction block [" +
                     recoverFile.getName () + "] already exists. Aborting recovery of" +
                     " pending reduction block [" + pendingFiles[ii].getName () + "].");
        continue;
      }

      boolean success = FileSystemOperations.move (pendingFiles[ii], recoverFile);
      if (!success) {
        logger.error (classLogName + "::recoverPendingRBs() - unable to recover pending" +
                      " reduction block [" + pendingFiles[ii] + "] to [" + recoverFile +
                      "].");
        // Stops at the first failed move; files moved earlier in this loop keep their new names.
        return false;
      }

      logger.info (classLogName + "::recoverPendingRBs() - recovered pending reduction block [" +
                   pendingFiles[ii].getName () + "] to [" + recoverFile.getName () + "].");
      numRecovered++;
    }

    // Zero is possible even when pending files were found, if every target already existed.
    if (numRecovered == 0) {
      logger.info (classLogName + "::recoverPendingRBs() - no pending reduction blocks were" +
                   " recovered.");
    }
    else {
      logger.info (classLogName + "::recoverPendingRBs() - " + numRecovered +
                   " pending reduction block" + ((numRecovered != 1) ? "s" : "") +
                   " recovered.");
    }

    return true;
  } /* recoverPendingRBs */


} /* class RBScheduler */
