package org.renvivel.dataorganiser;

import java.io.File;
import java.util.Iterator;

import nom.tam.fits.FitsFactory;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.DirectoryFileSelectionModel;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;

/**
 * The main class that starts the DO stream and handles the DO
 * stream's return to the main thread.
 *
 * The class contains a static initialization block that installs the
 * DO's shutdown hook and an uncaught exception handler.
 *
 * <code>main()</code> creates the DO stream, waits for it to return
 * a completion message, and exits.
 *
 */
public class DataOrganiser {
    /**
     * Logger for DataOrganiser.
     */
    final static Logger logger = 
	Logger.getLogger(DataOrganiser.class);
    /**
     * The class name as it appears in log files.
     */
    private static final String classLogName = "DataOrganiser";
    /**
     * The application name as it appears in log files.
     */
    private static final String appLogName = "Data Organiser";

    // Static initializer.
    static {
    	// Tell nom.tam to use HIERARCH cards.
    	FitsFactory.setUseHierarch(true);
	// Need to set up a shutdown hook. A shutdown hook is an
	// "initialized but unstarted thread".
	Runtime runtime = Runtime.getRuntime();
	// The hook only logs. It runs on every JVM exit, including the System.exit() calls in main()
	// and in the uncaught exception handler.
	runtime.addShutdownHook(new Thread("main[SHUTDOWN]") {
		public void run() {
		    logger.trace(DataOrganiser.classLogName + 
				 "::[ANONYMOUS]::" + "run()");
		    logger.info(DataOrganiser.appLogName + 
				": shutdown.");
		} // public void run()
	    });

	// Data Organiser's uncaught exception handler.
	Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		// Installed as the default handler, so an uncaught exception in any thread that has no
		// handler of its own ends the whole process.
		public void uncaughtException(Thread thread, Throwable t) {
		    logger.trace(DataOrganiser.classLogName + 
				 "::[ANONYMOUS]::" + 
				 "uncaughtException()");
		    logger.fatal(DataOrganiser.appLogName + 
				 ": uncaught exception [" + t + 
				 "] in thread [" + 
				 thread.getName() + "].");

		    // Write the stack trace if it is non zero length.
		    StackTraceElement[] stackTrace = t.getStackTrace();
		    if (stackTrace.length > 0) {
			logger.fatal(DataOrganiser.appLogName + 
				     ": stack trace:");
			for (int i = 0; i < stackTrace.length; i++) {
			    logger.fatal(DataOrganiser.appLogName + 
					 ": " + stackTrace[i]);
			}
			logger.fatal(DataOrganiser.appLogName + 
				     ": end stack trace.");
		    } else {
			logger.fatal(DataOrganiser.appLogName + 
				 ": no stack trace.");
		    }
		    
		    logger.fatal(DataOrganiser.appLogName + 
				 ": terminating.");
		    // On POSIX systems status -1 is reported as 255, and the shutdown hook still runs.
		    System.exit(-1);
		} // public void uncaughtException(Thread, Throwable)
	    });
    } // static {}

    // The main method.
    public static void main(String[] args) {
	logger.trace(DataOrganiser.classLogName + "::main()");
	logger.info(appLogName + ": starting.");

	// main() method local variables.
	Message doStreamReturnedMsg; // The message that the DO stream returned.
	boolean streamEOD = false;
	boolean exitWithError = false;

	// Create the configuration from the command line.
	DOConfiguration configuration = new DOConfiguration();
	// If configure() returns false, main() ends without recovering frames or creating the stream.
	if (configuration.configure(args)) {
	    // Recover pending frames. Note that recovery is skipped in
	    // daytime mode, or if the corresponding configuration
	    // option is set in daemon mode.
	    if (recoverPendingFrames(configuration) == true) {
		// All systems go. Create the stream.
		DOStream stream = new DOStream(configuration);
		// Open the Stream; this makes all the tasks start
		// running.
		stream.open();
		logger.info(appLogName + ": ready to receive frames.");
		// Wait for the stream to return.
		do {
		    // Get the "result" from the DO stream.
		    doStreamReturnedMsg = stream.get();

		    // First see whether the main thread was interrupted.
		    if (Thread.interrupted() == true) {
			logger.fatal(appLogName + ": main() thread interrupted.");
			streamEOD = true;
		    } else {
			// Have we got a message at all?
			if (doStreamReturnedMsg != null) {
			    switch(doStreamReturnedMsg.getMessageType()) {
			    // A completion message is the normal end only in daytime mode. In daemon mode it
			    // counts as an error and leads to exit status -1.
			    case 1: // Completion message.
				if (!configuration.getBoolean("do.daytime.mode")) {
				    logger.fatal(appLogName + ": DO stream returned an unexpected message " + "of type [" + doStreamReturnedMsg.getMessageTypeString() + "] whilst in daemon mode.");
				    exitWithError = true;
				} else {
				    logger.info(appLogName + ": all tasks completed for daytime mode.");
				}
				streamEOD = true; // End of data.
				break;
			    default:
				logger.fatal(appLogName + ": DO stream returned an unexpected message " + "of type [" + doStreamReturnedMsg.getMessageTypeString() + "].");
				streamEOD = true; // End of data.
				exitWithError = true;
			    } // switch(doStreamReturnedMsg.getMessageType())
			} else {
			    // No message returned by the stream, main
			    // thread may be resumed.
			    logger.warn(appLogName + ": DO stream inexplicably returned control to main " + "thread. Returning control to DO stream now.");
			} // if (doStreamReturnedMsg != null) 
		    } // if (Thread.interrupted() == true) 

		    // End of data loop, leave.
		    if (streamEOD == true) {
			break;
		    }
		} while (true);

		// Exit with the appropriate status.
		if (exitWithError) {
		    logger.fatal(appLogName + ": terminating.");
		    System.exit(-1);
		} else {
		    logger.info(appLogName + ": exiting normally.");
		    System.exit(0);
		}
	    } else { // Pending frame recovery failed.
		logger.fatal(appLogName + ": error whilst recovering pending frames.");
		logger.fatal(appLogName + ": terminating.");
		System.exit(-1);
	    } // Pending frame recovery failed
	} else { // Configuration build failed.
	    logger.fatal(appLogName + ": error during configuration.");
	    logger.fatal(appLogName + ": terminating.");
	    System.exit(-1);
	} // Configuration build failed
    } // public static void main(String[])

    /**
     * If not in daytime mode, checks for the presence of files in the
     * Data Organiser's processing area, and recovers them.
     *
     * @param configuration The configuration object containing all
     * the recovery parameters.
     * @return <code>true</code> if pending frame recovery succeeded, 
     * <code>false</code> otherwise.
     */
    private static boolean recoverPendingFrames(DOConfiguration configuration) {
	logger.trace(DataOrganiser.classLogName + "::recoverPendingFrames()");

	// Daytime mode skips recovery entirely and reports success.
	if (configuration.getBoolean("do.daytime.mode") 
	    == true) {
	    logger.debug(DataOrganiser.classLogName + "::recoverPendingFrames() - daytime mode " +
			 "enabled, skipping pending frame recovery.");
	} else {

	    if (configuration.getBoolean("do.no.frame.recovery") == true) {
		logger.info(DataOrganiser.classLogName + "::recoverPendingFrames() - pending frame " +	
			    "recovery disabled on the command line.");
		// Disabled recovery also counts as success, so the stream still starts.
		return true; // Not an error.
	    }

	    // When starting up, DO checks for files in its processing
	    // directory. If some are found, DO moves the files from
	    // the processing directory to the raw data directory
	    // where they will be processed like any other incoming raw
	    // data file.
	    logger.info(DataOrganiser.classLogName + "::recoverPendingFrames() -" + " checking for pending frames to recover from processing directory [" + 
			configuration.getString("do.raw.directory") + File.separator + 
			configuration.getString("do.processing.subdirectory") + "].");
	    
	    // Absolute path for the processing directory.
	    String processingDirectory = 
		configuration.getString("do.raw.directory") + 
		File.separator + 
		configuration.getString("do.processing.subdirectory");
	    
	    // Iterator.
	    Iterator iter = 
		new DirectoryFileSelectionModel(processingDirectory).getFileList().iterator();
	    
	    // Some variables used in the loop, so we don't have to
	    // declare and set them at each repetition.
	    String currentFileName = null;
	    File currentFile = null;
	    // The abs path to the new location of the current recovered file.
	    File newFileLocation = null;
	    int numberOfRecoveredFiles = 0;
	    
	    // While there are files to process.
	    while (iter.hasNext() == true) {
		// Move the current one to the raw directory.
		currentFileName = (String)iter.next();
		
		// Entries arrive as path strings. Directories are skipped and are not counted as
		// recovered.
		currentFile = new File(currentFileName);
		
		try {
		    // Examining an entry can throw, for example a SecurityException, and that aborts
		    // recovery with false.
		    if (currentFile.isDirectory() == true) {
			// Ignore directories.
			logger.debug(DataOrganiser.classLogName + "::recoverPendingFrames()" + 
				     " - ignoring directory [" + 
				     currentFile + "].");
			continue;
		    }
		} catch (Exception e) {
		    logger.error(DataOrganiser.classLogName + "::recoverPendingFrames()" + 
				 " - error whilst examining processing directory entry [" +
				 currentFile + "]. Check permissions.");
		    
		    return false;
		}
		
		
		// Count recovered files.
		numberOfRecoveredFiles++;
		
		// Build the absolute path to the file's new location.
		newFileLocation = 
		    new File(configuration.getString("do.raw.directory") + 
			     File.separator + currentFile.getName());
		
		// Move the file to the raw directory.
		if (FileSystemOperations.move(currentFile, newFileLocation) == true) {
		    logger.info(DataOrganiser.classLogName + "::recoverPendingFrames()" +
				" - frame [" + currentFile.getName() + "] recovered.");
		} else {
		    // If the destination file already exists and the
		    // deletion of the source file succeeds, there is no
		    // problem.
		    if ((FileSystemOperations.exists(newFileLocation) == true) &&
			(FileSystemOperations.delete(currentFile) == true)) {
			// If a file of the same leaf name already exists in the raw directory, the pending
			// copy is simply deleted. That file is still counted in the recovered total.
			logger.debug(DataOrganiser.classLogName + "::recoverPendingFrames()" +
				     " - processing directory entry [" + currentFile + "] deleted.");
			
		    } else {
			
			// The first file that can be neither moved nor deleted stops recovery. Files already
			// moved stay in the raw directory, and main() does not start the stream.
			logger.error(DataOrganiser.classLogName + "::recoverPendingFrames() -" + 
				     " unable to move [" + currentFile + "] to [" + newFileLocation + "].");
			return false;
		    }
		}
		
	    } // while (iter.hasNext() == true)
	    
	    // Report the number of recovered frames.
	    if (numberOfRecoveredFiles == 0) {
		logger.info(DataOrganiser.classLogName + "::recoverPendingFrames() -" + 
			    " no frames needed to be recovered.");
	    } else {
		logger.info(DataOrganiser.classLogName + "::recoverPendingFrames()" + 
			    " - " + numberOfRecoveredFiles + " frame" +
			    ((numberOfRecoveredFiles != 1) ? "s" : "") + 
			    " recovered.");
	    }

	} // if not in daytime mode

	// This is also reached after a complete pass, including one over an empty processing
	// directory.
	return true;
    } // private static boolean recoverPendingFrames(DOConfiguration)

} // public class DataOrganiser

// Local Variables:
// coding: iso-8859-15
// mode: Java
// End:
