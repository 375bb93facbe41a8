package org.renvivel.archivereplicator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.datatransfer.ChecksumCommand;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**  
 * This class is used to poll the transfer request repository for incoming
 * requests and to push the matching raw files to the following tasks in the
 * pipeline.
 */
public class ARPollDirTask extends ProcessingTask {
    
    /** Logger */
    static final Logger logger = Logger.getLogger(ARPollDirTask.class);
    
    /** Class name used for logging */
    private static final String classLogName = "ARPollDirTask";
    
    /** Configuration instance */
    ARConfiguration config_;
    
    /** Data raw dir */
    private final File dataRawDir_;

    /** Data header dir */
    private final File dataHeaderDir_;
    
    /** Transfer request repository */
    private final TransferRequestDAO transferRequestDAO_;
    
    /** Monitoring transfer request repository */
    private final TransferRequestDAO monitoringTransferRequestDAO_;

    /** Time interval in seconds between two polling operations */
    private final int pollingInterval_;

    /** Daemon mode flag */
    private final boolean daemonMode_;
    
    /**  Time when the next polling operation will be requested */
    private final Date nextPollingTime_;
    
    /** ISO 8601 date format */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /** Constructor 
     * 
     * @param config a valid configuration file
     * @param taskName task name
     * @throws IllegalArgumentException if config is null
     */
    ARPollDirTask(ARConfiguration config, String taskName) {
        // config is dereferenced here, before the null check below, so a null config throws
        // NullPointerException rather than IllegalArgumentException.
        super(taskName, 1, config.getPollingPeriod());

        final String methodLogName = classLogName + "::ARPollDirTask()";
        
        if (config == null) {
            final String message = methodLogName + " - No configuration file available";
            logger.error("ARPollDirTask::ARPollDirTask() - No configuration file available");

            throw new IllegalArgumentException("ARPollDirTask::ARPollDirTask() - No configuration file available");
        }
        dataRawDir_ = new File(config.getDataRawDir());
        dataHeaderDir_ = new File(config.getDataHeaderDir());
        transferRequestDAO_ = config.getTransferRequestDAO();
        monitoringTransferRequestDAO_ = config.getMonitoringTransferRequestDAO();
        pollingInterval_ = config.getPollingPeriod();
        // Set to now, so in daemon mode the first process call polls at once.
        nextPollingTime_ = new Date();
        daemonMode_ = config.getDaemonModeFlag();

        // Requests stuck in PROCESSING are set back to INCOMING before any polling, so the next
        // poll queues them again.
        if (recoverPendingRequests() == 0)
            logger.info("ARPollDirTask::ARPollDirTask() - Pending requests recovery succeeded"); 
        else
            logger.error("ARPollDirTask::ARPollDirTask() -Pending requests recovery failed");

        // config_ is assigned only after recoverPendingRequests, and isChecksumValid reads it, so
        // the checksum check must not run before this line.
        config_ = config;
    }

    /* (non-Javadoc)
     * @see org.renvivel.util.stream.ProcessingTask#canProcessMessage(org.renvivel.util.stream.Message)
     */
    protected boolean canProcessMessage(Message message) {
     
        final String methodLogName = classLogName + "::canProcessMessage()";
        
        // This task only produces messages; it never takes one as input.
        logger.debug(methodLogName + " - cannot process message [" + message.getMessageTypeString() + "].");
        
        return(false);
    }

    /* (non-Javadoc)
     * @see org.renvivel.util.stream.ProcessingTask#process(java.util.List)
     */
    protected void process(List<Message> msgList) {
        
        final String methodLogName = classLogName + "::process()";
        
        List<TransferRequest> transferRequestList = null;
        
        // Any messages already in the list are kept and sorted together with the new ones.
        if (msgList.size() != 0) {
            logger.warn(methodLogName + " - " + msgList.size() + " unexpected message" + (msgList.size() != 1 ?  "s" : "") + " will be forwarded to the next task.");
        }
        
        if (daemonMode_) {
            // In daemon mode, calls that come before nextPollingTime return without querying the
            // repository.
            if (System.currentTimeMillis() < nextPollingTime_.getTime()) {
                logger.debug(methodLogName + " - nothing to do yet.");
                return;
            }
            // The interval is in seconds; a 60 s period puts the next poll at now + 60000 ms.
            nextPollingTime_.setTime(System.currentTimeMillis() + pollingInterval_ * 1000);
            logger.debug(methodLogName + " - next polling time: " + dateFormat.format(nextPollingTime_) + ".");
        }
        try {
            transferRequestList = transferRequestDAO_.findByStatus(TransferRequest.Status.INCOMING);
            
            Iterator<TransferRequest> itFile = transferRequestList.iterator();
                   
            while (itFile.hasNext()) {
                TransferRequest curTransferRequest = itFile.next();
                
                // A request that fails the checks is marked REJECTED inside queueFileForArchiving,
                // so it is not picked up again on the next poll.
                if (queueFileForArchiving(curTransferRequest, TransferRequest.Status.PROCESSING, msgList) == 0)
                    logger.debug(methodLogName + "-" + curTransferRequest.getRequestId() + " queued for archiving");
                else
                    logger.error(methodLogName + "-" + curTransferRequest.getRequestId() + " could not be queued for archiving");
            }
            // The whole batch is ordered by priority and then creation time before it is passed
            // on.
            Collections.sort(msgList, new ARMessagePriorityComparator());
        }
        catch (DAOException daoe) {
            // A repository failure is only logged; in non-daemon mode the shutdown below still
            // runs.
            final String message = "A problem occured when polling transfer request repository " + daoe.getMessage();
            logger.error(message);
        }
        
        // In non-daemon mode the task runs a single poll and then closes.
        if (! daemonMode_) {
            /** Send a shutdown message and close this task in order to let the pipeline shutdown gracefully. */
            msgList.add(new ARMessage (0, new TransferRequest()));
            logger.debug(methodLogName + " - shutdown message sent.");
            close();
            logger.debug(methodLogName + " - task closure initiated.");
        }
        return;
    }

    /** Checks whether any transfer request was left in processing status and resets it to incoming
     * @return -1 in case of a problem, else 0
     */
    private int recoverPendingRequests() {
        int retStatus = 0;
        // The log prefix reads "process()" even though the messages come from this method.
        final String methodLogName = classLogName + "::process()";


        try {
            // A failure on one request sets the return to -1 but does not stop the loop, so the
            // other requests are still recovered.
            List<TransferRequest> transferRequestList = transferRequestDAO_.findByStatus(TransferRequest.Status.PROCESSING);
            Iterator<TransferRequest> fileIt = transferRequestList.iterator();
            
            while (fileIt.hasNext()) {
                TransferRequest curPendingRequest = fileIt.next();
                
                try {
                    transferRequestDAO_.updateStatus(curPendingRequest, TransferRequest.Status.INCOMING);
                    logger.info(methodLogName + " - Recovery of " + curPendingRequest.getRequestId() + " transfer request succeeded");

                }
                catch (DAOException daoe) {
                    logger.info(methodLogName + " - Recovery of  " + curPendingRequest.getRequestId() + " transfer request failed");
                    retStatus = -1;
                }
            }
        }
        catch (DAOException daoe) {
            logger.info(methodLogName + " - Could not get pending transfer request");
            retStatus = -1;
        }

        return(retStatus);
    }

    /*
     * Add the given transfer request to a list for further handling
     *
     * @param transferRequest the transfer request to process
     * @param archivingStatus the target status of the raw file in the archiving pipeline
     * @param msgList
     * @return -1 in case of a problem, else 0
     */
    private int queueFileForArchiving(TransferRequest transferRequest, TransferRequest.Status archivingStatus, List<Message> msgList) {
        int retStatus = 0;
        final String methodLogName = classLogName + "::process()";
        File rawFile = null;
        File destDir = null;

        {
            /* Use the poller pickup directory if no dedicated transfer catg directory
               is available. check destination dir.*/

            File proviFile = new File (transferRequest.getFileName());
            // Only the last path element names the file in the raw directory; any parent part of
            // the request's file name becomes a subdirectory of the destination.
            String fileName = proviFile.getName();
            
            if (fileName != null) {
                // The file is always looked up in the raw directory, whatever the request's
                // category.
                rawFile = new File (dataRawDir_.getAbsolutePath() + File.separatorChar + fileName);

                /* Check transfer catg */
                if ((transferRequest.getTransferCatg() != null) && 
                    (transferRequest.getTransferCatg().compareToIgnoreCase("header") == 0))
                    destDir = dataHeaderDir_;
                else
                    destDir = dataRawDir_;
                // The base is kept so the subdirectory taken from the file name can be checked
                // against it.
                File baseDir = destDir;
                
                /* Check subdir from file name */
                if (proviFile.getParent() != null) 
                    destDir = new File (destDir.getAbsolutePath() + File.separatorChar + proviFile.getParent());
                
                // A parent such as "../x" leads outside the base directory. In that case rawFile
                // is cleared, so the request fails the checks and is rejected.
                if (! isInsideDir(baseDir, destDir)) {
                    logger.error(methodLogName + " - " + destDir + " is outside of " + baseDir);
                    rawFile = null;
                }
                else if (rawFile.exists() && (rawFile.getAbsoluteFile().compareTo(destDir) != 0)) {
                    // If the directory cannot be created, rawFile keeps its raw-directory path, so
                    // the checks below run on the file where it still is.
                    if (! destDir.exists() && (destDir.mkdirs() == false)) {
                        /* Failed to create destDirFile */
                        logger.error(methodLogName + " - Could not create " + destDir);
                    }
                    else if (FileSystemOperations.moveToDir(rawFile, destDir)) {
                        // After a successful move, the file path is pointed at the new location so
                        // the existence, size and checksum checks look at the moved file.
                        rawFile = new File (destDir.getAbsolutePath() + File.separatorChar + fileName);
                    }
                    else {
                        logger.error("Could not move file to destination directory");
                        rawFile = null;
                    }
                }
                else
                    /* Assume raw file is in the correct directory and use it right away without moving it third party.*/
                    rawFile = new File (destDir.getAbsolutePath() + File.separatorChar + fileName);
            }
        }

        // isValid is called before fileSize is unboxed, so with a validator that rejects a null
        // size, the unboxing below is not reached for such a request.
        Long fileSize = transferRequest.getSize();

        /** Check file integrity */
        if (transferRequestDAO_.isValid(transferRequest) && 
            (rawFile != null) && 
            rawFile.exists() && 
            rawFile.canRead() && (rawFile.length() == fileSize.longValue())
            && isChecksumValid(rawFile, transferRequest)
            && isCatgValid(transferRequest)
	) {

            try {
                
                // Only exactly one updated row counts as success. Otherwise no message is sent, so
                // a request whose status could not be claimed is never processed twice.
                if (transferRequestDAO_.updateStatus(transferRequest, archivingStatus) == 1) {
                    logger.info(methodLogName + " - Transfer request " + transferRequest.getRequestId() + " status updated to " + archivingStatus);
                    ARMessage trReqMes = new ARMessage (transferRequest);
                    msgList.add(trReqMes);
                    logger.debug(methodLogName + " - " + transferRequest.getRequestId() + " request added to the queue");
                }
                else {
                    retStatus = -1;
                    logger.error(methodLogName + " - Could not update  status of " + transferRequest.getRequestId() + " transfer request to " + archivingStatus);
                }
            }
            catch (DAOException daoe) {
                retStatus = -1;
                logger.error(methodLogName + " - Could not update  status of " + transferRequest.getRequestId() + " transfer request to " + archivingStatus + " : " + daoe.getMessage());
            }
        }
        else {
            retStatus = -1;
            logger.error(transferRequest.getRequestId() + " transfer request is not valid");
            if (rawFile != null) {
                if (! rawFile.exists())
                    logger.error(methodLogName + " - " + rawFile.getAbsolutePath() + " does not exist");
                else if ((fileSize != null) && (rawFile.length() != fileSize.longValue())) {
                    logger.error(methodLogName + " - Mismatch between file size in transfer request :" + fileSize + " and real file size :" + rawFile.length());
                }
            }
            /* Reject this incorrect transfer request */
            try {
                // If this update throws, the monitoring update on the next line is skipped.
                transferRequestDAO_.updateStatus(transferRequest, TransferRequest.Status.REJECTED);
                /* Also forward this rejection status to the monitoring DB */
                monitoringTransferRequestDAO_.updateStatus(transferRequest, TransferRequest.Status.REJECTED);
                logger.info(methodLogName + " - " + transferRequest.getRequestId() + " transfer request status updated to " + TransferRequest.Status.REJECTED);
            }
            catch (DAOException dae) {
                logger.error(methodLogName + " - Could not update status of " + transferRequest.getRequestId() + " transfer request to " + TransferRequest.Status.REJECTED + ":" + dae.getMessage());
            }
        }
        return(retStatus);
    
    }
    /**
     * Check that a directory lies within a base directory
     *
     * @param baseDir the base directory
     * @param dir the directory to check
     * @return true if dir is baseDir or below it, else false
     */
    private static boolean isInsideDir(File baseDir, File dir) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            // The separator is appended so that "/data/raw2" is not taken as lying inside
            // "/data/raw".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return dirPath.equals(basePath) || dirPath.startsWith(basePrefix);
        }
        catch (IOException e) {
            // If a canonical path cannot be resolved, the directory is treated as outside the
            // base.
            return false;
        }
    }

    /**
     * Check checksum of raw file against one defined in transfer request
     * If checksum mechanism is not activated always return true
     *
     * @param rawFile the raw file for which the checksum has to be computed
     * @param transferRequest the raw file transfer request
     *
     * @return true if checksum is good or checksum evaluation is disabled, else false
     */
    boolean isChecksumValid(File rawFile, TransferRequest transferRequest) {
        final String methodLogName = classLogName + "::isChecksumValid()";
        boolean testResult = true;
        String transferRequestChecksum = transferRequest.getChecksum();

        // If checksums are disabled or the request has no checksum, the result stays true and the
        // file is accepted without a check.
        if (config_.getChecksumFlag() && (transferRequestChecksum != null)) {
            
            /* Compute the checksum of the raw file */
            String checksumCmdFormat = config_.getChecksumCmd();
            ChecksumCommand checksumCmd = new ChecksumCommand (checksumCmdFormat, rawFile.getAbsolutePath(), config_.getCmdTimeout());
            String computedChecksum = null;            
            
            try {
                int exitStatus = checksumCmd.execute();
                
                if (exitStatus == 0) {
                    /* Trim in order to remove blanks and carriage return */
                    computedChecksum = checksumCmd.getStandardOutputString().trim();
                }
                else {
                    logger.error(checksumCmd.getCommandLine() + " command failed");
                    logger.error(checksumCmd.getStandardOutputString());
                    logger.error(checksumCmd.getStandardErrorString());
                }
                
            }
            catch (IllegalStateException e) {
                String message = methodLogName + " - IllegalStateException : " + e.getMessage();
                logger.error(message);
            }
            catch (IOException e) {
                String message = methodLogName + " - IOException : " + e.getMessage();
                logger.error(message);
            }
            catch (InterruptedException e) {
                String message = methodLogName + " - IOException : " + e.getMessage();
                logger.error(message);
            }
            catch (TimeoutException e) {
                String message = methodLogName + " - IOException : " + e.getMessage();
                logger.error(message);
            }
            finally {
                // Runs on every path, so any exception or non-zero exit leaves computedChecksum
                // null and fails the check. The comparison is case-sensitive.
                testResult = (computedChecksum != null) && transferRequestChecksum.contentEquals(computedChecksum);
                if (! testResult) {
                    logger.error(rawFile.getAbsolutePath() + " raw file Checksum : " + computedChecksum + " is different from transfer request checksum value " + transferRequestChecksum);
                }
            }
        }

        if (transferRequestChecksum == null)
            logger.warn("No checksum available for " + rawFile.getAbsolutePath());

        return(testResult);
    }
    
    /**
     * Check if category of transferRequest is valid
     *
     * @param transferRequest the raw file transfer request
     *
     * @return true if category is valid
     */
    boolean isCatgValid(TransferRequest transferRequest) {
        final String methodLogName = classLogName + "::isCatgValid()";

        boolean testResult = true;
        
        // A null category is accepted; only a category that is present has to appear in the list.
        String trCatg = transferRequest.getTransferCatg();
        if (trCatg != null) {
            /* Check that catg is among possible transfer types */
            StringTokenizer catgTokenizer = new StringTokenizer(TransferRequest.getAllCatg());
            
            testResult = false;
            
            while (catgTokenizer.hasMoreTokens()) {
                
                String curCatg = catgTokenizer.nextToken();
                
                if (curCatg.compareToIgnoreCase(trCatg) == 0) {
                    testResult = true;
                    break;
                }
                
            }
        }

        if (! testResult)
            logger.error(methodLogName + " - Category " + trCatg + " in " + transferRequest.getRequestId() + " is not valid");

        return(testResult);
    }
}
