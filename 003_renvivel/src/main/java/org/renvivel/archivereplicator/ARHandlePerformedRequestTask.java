/*
 * Finishes transfer requests whose files have been replicated. Each message's request is first
 * marked PROCESSED through the main DAO. When configured, the request is then mirrored into the
 * monitoring repository as ARCHIVED, and the raw file is deleted from the raw data directory. A
 * failure of the main status update skips both follow-up steps, sleeps timeout_ seconds and
 * re-queues the message for another attempt. Failures in the monitoring update or the file
 * deletion are only logged, and the message is not retried.
 */
package org.renvivel.archivereplicator;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * This class represents the task in the archive replicator component task demon that handles performed transfer requests
 */
public class ARHandlePerformedRequestTask extends ProcessingTask {

    // -------------------------
    // Logger definition
    // -------------------------
    static final Logger logger = Logger.getLogger(ARHandlePerformedRequestTask.class);

    /* -----------------
     * Private members
     * ----------------- */
    private static final String classLogName = "ARHandlePerformedRequestTask";

    /**
     * Directory holding raw files; combined with each message's raw file name when remRawFlag_
     * asks for deletion.
     */
    private final File dataRawDir_;
    
    private final TransferRequestDAO  transferRequestDAO_;

    /**
     * Second repository that receives an ARCHIVED copy of each request when ingestTransferRequest_
     * is set.
     */
    private final TransferRequestDAO  monitoringTransferRequestDAO_;
    
    private final Boolean remRawFlag_;

    private final Boolean ingestTransferRequest_;
    
    /**
     * Delay in seconds before a message whose PROCESSED update failed is put back on the queue.
     */
    private long timeout_;

    /**
     * Constructor for ARHandlePerformedRequestTask.
     * 
     * @param config
     *            ARConfiguration
     */
    public ARHandlePerformedRequestTask(ARConfiguration config, String taskName) {

        super(taskName, 1, 0);

        String methodLogName = "ARHandlePerformedRequestTask::" + "ARHandlePerformedRequestTask()";

        if (config == null) {
            logger.error("ARHandlePerformedRequestTask::"
                    + "ARHandlePerformedRequestTask()- config must not be null.");
            throw new IllegalArgumentException(
                    "ARHandlePerformedRequestTask::"
                    + "ARHandlePerformedRequestTask()- config must not be null.");
        }

        dataRawDir_ = new File(config.getDataRawDir());

        transferRequestDAO_ = config.getTransferRequestDAO();

        monitoringTransferRequestDAO_ = config.getMonitoringTransferRequestDAO();

        remRawFlag_ = config.getRemRawFlag();

        ingestTransferRequest_ = config.getShoudIngestTransferRequests();
        
        timeout_ = config.getTimeout();

    }

    /**
     * canProcessMessage method.</p> Takes the messages bearing a performed transfer request (type 6), not the
     * stream's system messages such as the shutdown of the single pass mode.
     * 
     * @param message
     *            Message
     * 
     * @return boolean
     */
    @Override
    protected boolean canProcessMessage(Message message) {

        // Only user messages are accepted, so stream control messages never reach process.
        return message.getMessageType() == Message.MSG_USER;
    }

    /**
     * process method.
     * 
     * @param msgList
     *            List
     * 
     */
    @Override
    protected void process(List<Message> msgList) {

        String methodLogName = "ARHandlePerformedRequestTask::" + "process()";

        Iterator<Message> msgIterator = msgList.iterator();

        ARMessage message = null;

        while (msgIterator.hasNext()) {
            message = (ARMessage) msgIterator.next();

            TransferRequest transferRequest = message.getTransferRequest();

            try {               
                // Only a failure at this step reaches the outer catch and causes a retry;
                // everything after it runs only once this update has succeeded.
                transferRequestDAO_.updateStatus(transferRequest, TransferRequest.Status.PROCESSED);
                logger.info(methodLogName + " - " + transferRequest.getRequestId() + " status updated to "
                        + TransferRequest.Status.PROCESSED);
                if (ingestTransferRequest_) {                
                  int nbRows = 0;
                    try {
                        nbRows = monitoringTransferRequestDAO_.updateStatus(transferRequest, TransferRequest.Status.ARCHIVED);
                        // Zero rows updated means the monitoring repository lacks this request, so
                        // it is saved first and the status update is then run a second time.
                        if (nbRows == 0) {
                            monitoringTransferRequestDAO_.save(transferRequest);
                            nbRows = monitoringTransferRequestDAO_
                                    .updateStatus(transferRequest, TransferRequest.Status.ARCHIVED);
                        }
                    } catch (DAOException e) {
                        // A DAOException here is handled locally, so the request stays PROCESSED
                        // and the raw file can still be removed.
                        nbRows = 0;
                        logger.error(methodLogName + " - DAOException : " + e.getMessage());

                    } finally {
                        // Report the outcome of the monitoring repository update
                        if (nbRows > 0) {
                            logger.info("Monitoring repository update for " + transferRequest.getRequestId()
                                    + " transfer request successful");
                        } else {
                            logger.error("Could not update monitoring repository for " + transferRequest.getRequestId()
                                    + " transfer request");
                        }
                    } 
                }
                
                if (remRawFlag_) {
                    // Removal is attempted whatever the monitoring outcome; a failed delete is
                    // only logged.
                    File rawFile = new File(dataRawDir_.getAbsolutePath() + File.separatorChar + message.getRawFileName());
                    boolean success = rawFile.delete();
                    if (!success) {
                        logger.error(methodLogName + " - Could not remove " + rawFile.getAbsoluteFile());
                    } else {
                        logger.info(methodLogName + " - " + rawFile.getAbsoluteFile() + " has been removed");
                    }                
                
                }
            } catch (DAOException daoe) {
                logger.error(methodLogName + " - Could not update " + transferRequest + " status to "
                        + TransferRequest.Status.PROCESSED+ " : " + daoe.getMessage());
                try {
                    // The interrupt is logged and not re-raised, and the message is re-queued
                    // either way.
                    Thread.sleep(timeout_ * 1000);
                } catch (InterruptedException e) {
                    logger.error(methodLogName + " - InterruptedException " + e.getMessage());
                }    
                // The message goes back into this task's input for another attempt at the
                // PROCESSED update.
                put(message);
            }
        }
    }
}

//~ End - Class ARHandlePerformedRequestTask
