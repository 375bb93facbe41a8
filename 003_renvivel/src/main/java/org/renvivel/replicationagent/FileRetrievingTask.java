package org.renvivel.replicationagent;

import alma.ngas.client.JClient;
import alma.ngas.client.Status;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.renvivel.util.dal.ReplicationRequest;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * This task is a worker thread that manages a single request for retrieving a
 * file from NGAS. The binary file will be placed in its retrieving directory.
 * 
 * Note that there is no validation on this task.
 * 
 */
public class FileRetrievingTask extends ProcessingTask {

    /** Class logger. */
    static final Logger logger = Logger.getLogger(FileRetrievingTask.class);

    /** Class log name */
    private static final String classLogName = "FileRetrievingTask";

    /** Local copy of the configuration object. */
    private final RAConfiguration config;

    /** Local copy of ALMA JClient. */
    private final JClient ngasClient;

    /** Local setting for the retrieving directory. */
    private final String retrievingDirectory;

    /** Local copy of error timeout. */
    private final int timeout;

    /**
     * Default constructor. Initialize its base class with number of worker
     * threads (number of retrieving operations that will be carried in
     * parallel) and the timeout after the tasks assumes the queue is empty.
     * The NGAS client logs at the level mapped from this class' log4j level.
     * 
     * @param config the {@link RAConfiguration} to use
     */
    public FileRetrievingTask(final RAConfiguration config) throws NullPointerException {
        // The thread count comes from the configuration; PackageRetriever sets it to between 1 and
        // 4.
        super("FileRetrievingTask", config.getInteger("ra.fileretrievingtask.number.threads"), 0);
        final String thisMethod = "FileRetrievingTask::FileRetrievingTask()";
        logger.trace("FileRetrievingTask::FileRetrievingTask()");

        this.config = config;
        retrievingDirectory = config.getString("ra.fileretrievingtask.directories.retrieving");
        // The host setting may list several hosts separated by ":", each using the same port.
        String[] hosts = config.getString("ra.fileretrievingtask.ngas.host").split(":");
        List<InetSocketAddress> srvs = new ArrayList<InetSocketAddress>();
        for (String host : hosts) {
            srvs.add(new InetSocketAddress(host, config.getInteger("ra.fileretrievingtask.ngas.port")));
        }

        java.util.logging.Logger thisLogger = java.util.logging.Logger.getLogger(classLogName);
        java.util.logging.Level logLevel = java.util.logging.Level.ALL;
        Category log4jCat = logger;
        org.apache.log4j.Level log4jLevel;
        // walk up the log4j hierarchy until an effective level is found
        while ((log4jLevel = log4jCat.getLevel()) == null) {
            log4jCat = log4jCat.getParent();
            if (log4jCat == null)
                break;
        }
        if (log4jLevel != null) {
            // Levels without a case here, such as FATAL, leave the client logger at ALL.
            if(log4jLevel.equals(org.apache.log4j.Level.ERROR)) {
                logLevel = java.util.logging.Level.SEVERE;
            }
            else if(log4jLevel.equals(org.apache.log4j.Level.WARN)) {
                logLevel = java.util.logging.Level.WARNING;
            }
            else if(log4jLevel.equals(org.apache.log4j.Level.INFO)) {
                logLevel = java.util.logging.Level.INFO;
            }
            else  if(log4jLevel.equals(org.apache.log4j.Level.DEBUG)) {
                logLevel = java.util.logging.Level.FINE;
            }
            else  if(log4jLevel.equals(org.apache.log4j.Level.TRACE)) {
                logLevel = java.util.logging.Level.FINER;
            }
            thisLogger.setLevel(logLevel);
        }
        
        ngasClient = new JClient(srvs, 0, retrievingDirectory, null, thisLogger);
        
                                 
        timeout = config.getInteger("ra.timeout.after.error");
    }

    /**
     * This {@link ProcessingTask} is able to manage only
     * retrieve messages (message type 6).
     */
    protected boolean canProcessMessage(Message message) {
        final String thisMethod = "FileRetrievingTask::canProcessMessage()";
        logger.trace("FileRetrievingTask::canProcessMessage()");

        // Only message type 6 is accepted; other messages are left to other tasks.
        if (message.getMessageType() == Message.MSG_USER) {
            return true;
        }

        return false;
    }

    /**
     * Processes all messages in input. It will try to retrieve the file: if
     * the retrieval fails, the error is logged, the thread sleeps for the
     * error timeout and the message is re-scheduled.
     * 
     * @param msgVector a list of {@link Message}s
     */
    protected void process(List<Message> msgVector) {
        final String methodLogName = "FileRetrievingTask::process()";
        logger.trace("FileRetrievingTask::process()");

        // Loop through all Messages
        Iterator<Message> iter = msgVector.iterator();
        while (iter.hasNext()) {
            RAMessage currentMessage = (RAMessage) iter.next();
            ReplicationRequest rr = currentMessage.getReplicationRequest();

            boolean success = false;
            String msg = "";
            try {
                // The status is queried first to learn the stored file name before retrieving.
                Status status = ngasClient.fileStatus(rr.getFileId());
                if(status.getOK()) {
                    String destFilename = retrievingDirectory + System.getProperty("file.separator") + (new File(status.getFileName())).getName();
                    // With duplicates allowed, a random numeric suffix keeps two retrievals of the
                    // same name from overwriting each other, e.g. "a.fits" becomes "a.fits.12345".
                    if(config.getBoolean("ra.allow.duplicated.files")==true) {
                        // add version:
                        String rand = String.valueOf(Math.abs(new Random().nextLong()));
                        destFilename += "." + rand;
                    }
                    status = ngasClient.retrieve(rr.getFileId(), destFilename);
                    if(status.getOK()) {
                        // store the (marked) filename in the current message
                        success = true;
                        currentMessage.setProcessedFilename(destFilename);
                    }
                    else {
                        msg = status.getMsg();
                    }
                }                    
                else {
                    msg = status.getMsg();
                }
            }                
            catch (RuntimeException e) {
                msg = e.getMessage();
            }
            
            if(!success) {
                logger.error("FileRetrievingTask::process() - " + msg);
                logger.error("FileRetrievingTask::process() - Suspending thread execution for " + timeout + " seconds.");
                try {
                    // On failure the message sleeps for the error timeout, then is re-queued and
                    // removed from this batch.
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException e) {
                    logger.error("FileRetrievingTask::process() - " + e.getMessage());
                }
                // re-schedule this task
                put(currentMessage);
                // the instance of Message is destroied, remove it from the
                // input queue
                iter.remove();
            }
            else {
                logger.info("FileRetrievingTask::process() - successfully retrieved " + rr.getFileId());                
            }
        } // End loop over messages
    }
}
