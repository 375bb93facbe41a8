package org.renvivel.networktransferscheduler;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileExtensionFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;

/**
 * This is the main class of the Network Transfer Scheduler (NTS).
 * <p>
 * The tasks will be arranged in a stream as follows:</p>
 * <code>- FileReceiverTask, - FilePackerTask, - FileSenderTask</code>, where the 
 * <i>FileReceiverTask</i> produces TransferRequest objects to be consumed by
 * <i>FilePackerTask</i>, whose packages of frames are then sent out by
 * <i>FileSenderTask</i>.
 */

public class NetworkTransferScheduler {
    
    /**
     * Static logger.
     */
    static final Logger logger = Logger.getLogger(NetworkTransferScheduler.class);

    private static final String classLogName = "NetworkTransferScheduler";


    static {
        // 1. Register the shutdown hook thread.
        Runtime.getRuntime().addShutdownHook(
            new Thread("main[SHUTDOWN]") {
                // Runs on every JVM exit, including the System.exit calls in main and in the
                // uncaught-exception handler, so the shutdown line is always logged last.
                @Override
                public void run() {
                    String methodLogName = classLogName + "::[ANONYMOUS]::run()";
                    logger.trace(methodLogName);
                    logger.info(classLogName + ": shutdown.");
                }
            }
        );    
    

        // 1.1 Register the handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(
            new Thread.UncaughtExceptionHandler() {
                // Any exception escaping any thread ends the whole process with status -1, not
                // just the failing thread.
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    String methodLogName = classLogName + "::[ANONYMOUS]::uncaughtException()";
                    logger.trace(methodLogName);

                    logger.fatal(
                        classLogName + ":" +
                        " uncaught exception [" + e + "]" +
                        " in thread [" + t.getName() + "]."
                    );
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    // An exception can carry an empty stack trace, so the zero-length case is
                    // logged separately.
                    if (stackTrace.length > 0) {
                        logger.fatal(classLogName + ": stack trace:");
                        for (int i = 0; i < stackTrace.length; i++) {
                            logger.fatal(classLogName + ": " + stackTrace[i]);
                        }
                        logger.fatal(classLogName + ": end stack trace.");
                    } else {
                        logger.fatal(classLogName + ": no stack trace.");
                    }
                    logger.fatal(classLogName + ": terminating.");

                    System.exit(-1);
                }
            }
        );
    }
    
    
    
    /**
     * This is the main method of the server. It completes all the initialisation tasks 
     * and starts the NTSStream once all tasks have been successfully instantiated.
     * <p>
     * The NTSStream is comprised of the following tasks:</p>
     * <code>- FileReceiverTask, - FilePackerTask, - FileSenderTask</code>, where the 
     * <i>FileReceiverTask</i> produces TransferRequest objects to be consumed by
     * <i>FilePackerTask</i>, whose packages are then sent out by <i>FileSenderTask</i>.
     * <p>
     * The main thread then enters the consuming loop, in which it logs every
     * message returned by the stream according to its type, and terminates the
     * process on shutdown, fatal error or interruption.
     * 
     * @param args the command line arguments.
     */
    public static void main(String[] args) {
        String methodLogName = classLogName + "::main()";
        logger.trace(methodLogName);
        
        logger.info(methodLogName + " - starting.");

        // Construction of the configuration object.
        NTSConfiguration config = new NTSConfiguration();
        // Configuration must succeed before anything touches the directories it names; on failure
        // main returns without starting the stream.
        if (!config.configure(args)) {
            logger.fatal(methodLogName + " - error during configuration.");
            logger.fatal(methodLogName + " - terminating.");
            return;
        }

        // Here be the recovery procedures in case of previous failure.
        // Once transfer requests are recovered, the system must be ready
        // to process them.
        if (!recoverPendingTransferRequests(config)) {
            logger.fatal(methodLogName + " - error whilst recovering pending frames.");
            logger.fatal(methodLogName + " - terminating.");
            return;
        }
        // Partial packages from an earlier run are removed before packing starts again; the frames
        // they held were already returned to incoming by the recovery step.
        if (!cleanupPackingDirectory(config)) {
            logger.fatal(methodLogName + " - error whilst removing pending packages.");
            logger.fatal(methodLogName + " - terminating.");
            return;
        }
        NTSStream stream = new NTSStream(config);
        stream.open();
        logger.info(methodLogName + " - ready to receive transfer requests.");
        // Here we enter the blocking get() loop
        boolean exit = false;
        boolean error = false;
        Message message = null;
        // The loop only ends through System.exit; every path that sets exit also terminates the
        // process at the bottom of the loop.
        while(true) {
            message = stream.get();
            // Thread.interrupted clears the flag as it reads it; an interrupt always ends with the
            // normal exit code, because error is not set.
            if (Thread.interrupted()) {
                logger.fatal(methodLogName + " - main() thread interrupted.");
                exit = true;
            } else {
                if (message != null) {
                    switch (message.getMessageType()) {
                        case 0:
                            // Type 0 is a shutdown: expected in single pass mode and exit code 0,
                            // otherwise an error with exit code -1.
                            if (config.getBoolean("nts.single.pass.mode")) {
                                logger.info(
                                    methodLogName +
                                    " - all tasks completed for single pass mode."
                                );
                            } else {
                                logger.fatal(
                                    methodLogName + 
                                    " - NTS stream reported an unexpected shutdown."
                                );
                                error = true;
                            }
                            exit = true;
                            break;
                        // Type 4 is logged and the loop goes on with the next get().
                        case 4:
                            logger.warn(
                                methodLogName +
                                " - NTS stream reported a recoverable error, which will be ignored."
                            );
                            break;
                        case 5:
                            logger.fatal(
                                methodLogName +
                                " - NTS stream suffered a fatal error."
                            );
                            error = true;
                            exit = true;
                            break;
                        default:
                            logger.warn(
                                methodLogName +
                                " - NTS stream returned an unknown message type [" +
                                message.getMessageTypeString() + "]," +
                                " which will be ignored."
                            );
                    }
                } else {
                    // A null from get() is not treated as an end of stream; the loop simply blocks
                    // again.
                    logger.warn(
                        methodLogName +
                        " - inexplicably returned control to main thread." +
                        " Returning control to NTS stream now."
                    );
                }
            }
            if (exit) {
                if (error) {
                    logger.fatal(methodLogName + " - terminating.");
                    System.exit(-1);
                } else {
                    logger.info(methodLogName + " - exiting normally.");
                    System.exit(0);
                }
            }
        }
    }

    
    
    /**
     * Recovers all TransferRequests currently in the processing directory.
     * All transfer requests are moved to the incoming directory, for
     * processing by the NTS stream.
     * 
     * @param config the configuration object.
     * @return <code>true</code> if the recovery was successful,
     * <code>false</code> otherwise.
     */
    private static boolean recoverPendingTransferRequests(NTSConfiguration config) {
        String methodLogName = classLogName + "::recoverPendingTransferRequests()";
        logger.trace(methodLogName);
        
        // File extension filter to select transfer request files
        FileExtensionFilter transferRequestFileExtensionFilter =
            new FileExtensionFilter(
                config.getString("nts.transfer.request.file.extension")
            );
            
        File incomingDirectory = 
            new File(config.getString("nts.directories.incoming"));
            
        File processingDirectory =
            new File(config.getString("nts.directories.processing"));

        File[] fileArray = null;
        String message = "";
        // listFiles returns null when the directory is missing or cannot be read, and the loop
        // below would then throw NullPointerException.
        fileArray = processingDirectory.listFiles(transferRequestFileExtensionFilter);
        for(int i = 0; i < fileArray.length; i++) {
            File currentFile = fileArray[i];
            message = methodLogName +
                      " - moving transfer request file [" +
                      currentFile.getAbsolutePath() + "]" +
                      " to [" + incomingDirectory.getAbsolutePath() + "]";
            logger.info(message);
            // Stops at the first file that cannot be moved; files already moved stay in the
            // incoming directory.
            if (false == 
                FileSystemOperations.moveToDir(
                    fileArray[i],
                    incomingDirectory
                )
            ) {
                message = methodLogName +
                          " - could not move file [" + currentFile.getAbsolutePath() + "]" +
                          " to [" + incomingDirectory.getAbsolutePath() + "]";
                logger.error(message);
                return false;
            }
        }
        
        return true;
    }
    
        
    /**
     * Cleans up the packing directory, deleting all files present.
     * 
     * @param config the configuration object.
     * @return <code>true</code> if the cleanup was successful,
     * <code>false</code> otherwise.
     */
    private static boolean cleanupPackingDirectory(NTSConfiguration config) {
        String methodLogName = classLogName + "::cleanupPackingDirectory()";
        logger.trace(methodLogName);

        // Counts the deleted files.
        int deletedFiles = 0;

        File packingDirectory =
            new File(config.getString("nts.directories.packing"));

        logger.info(
                methodLogName +
                " - cleaning up packing directory [" +
                packingDirectory.getAbsolutePath() + "]." 
        );

        File[] fileArray = null;
        // As above, a missing packing directory gives null here.
        fileArray = packingDirectory.listFiles();
        String message = "";

        for(int i = 0; i < fileArray.length; i++) {
            File currentFile = fileArray[i];
            message = methodLogName +
                      " - deleting file [" +
                      currentFile.getAbsolutePath() + "]";
            logger.debug(message);
            // The result of delete is ignored, so deletedFiles counts attempts and the method
            // always returns true.
            currentFile.delete();
            deletedFiles++;
        }
        
        logger.info(
                methodLogName +
                " - deleted [" + deletedFiles + "] files from packing directory." 
        );
        
        return true;
    }

}
