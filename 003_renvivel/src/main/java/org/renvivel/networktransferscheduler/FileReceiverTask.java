/*
 * Starts the task chain. It finds incoming transfer requests through the file DAO, marks each one
 * PROCESSING, optionally records it in the database, and appends messages for the next task. Each
 * message carries either one request, or, when packing is enabled, a group of requests collected
 * until their summed size reaches a threshold. In daemon mode the lookup runs at most once per
 * polling interval, tracked by the shared nextPollingTime. Otherwise it runs once, appends a
 * shutdown message and closes the task. Requests already categorised as multifile are rejected,
 * because FilePackerTask recreates them; main runs the task standalone from command-line
 * arguments.
 */
package org.renvivel.networktransferscheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.DefaultTransferRequestValidator;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestComparator;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.dal.TransferRequestDAOFile;
import org.renvivel.util.dal.TransferRequestDAOSyb;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Task responsible for locating and filtering out incoming files,
 * as a part of the Network Transfer Scheduler package.
 */
public class FileReceiverTask extends ProcessingTask {

    /** Log4j logger. */
    static final Logger logger = Logger.getLogger(FileReceiverTask.class);

    /** Class name used as prefix for all logging messages. */
    private static final String classLogName = "FileReceiverTask";

    /** The NTS configuration. */
    private final NTSConfiguration config;
    /** Whether Transfer Requests should be packed. */
    private final boolean shouldPackTransferRequests;
    /** Package size. */
    private final long requestedPackageSize;
    /** The daemon mode. */
    private final boolean daemonMode;
    /** The polling interval in seconds. */
    private final int pollingInterval;
    /** The next polling time. */
    private final Date nextPollingTime;
    /** Date formating class used in the log statements. */
    private final SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /** Transfer request file based DAO. */
    private final TransferRequestDAO transferRequestDAOFile;
    /** Transfer request database DAO. */
    private final TransferRequestDAO transferRequestDAOSyb;
    /** Transfer request ingestion flag. */
    private final boolean shouldIngestTransferRequests;

    /**
     * Constructor. It builds the task and sets the polling interval.
     * During the instantiation process, it also checks whether the
     * task operates in single-pass or daemon mode.
     *
     * @param   config    the configuration.
     * @throws  NullPointerException    if the arguments are null.
     */
    FileReceiverTask(NTSConfiguration config)
        throws NullPointerException {

        // call the super-class constructor
        // sets the task parameters (specifically, the polling interval)
        super("FileReceiverTask", 1,
            config.getInteger("nts.polling.interval").intValue());

        String methodLogName =
            "FileReceiverTask::FileReceiverTask(NTSConfiguration)";
        logger.trace(methodLogName);

        // The configuration is kept because process reads nts.single.pass.mode on every non-daemon
        // call.
        this.config = config;

        try {
            // Here the incoming directory takes the first position, where FilePackerTask passes
            // its packing directory.
            transferRequestDAOFile = new TransferRequestDAOFile(
                new File(config.getString("nts.directories.incoming")),
                new File(config.getString("nts.directories.processing")),
                new File(config.getString("nts.directories.processed")),
                new File(config.getString("nts.directories.rejected")),
                config.getString("nts.transfer.request.file.extension"),
                new DefaultTransferRequestValidator()
            );
        } catch (DAOException e) {
            logger.fatal(methodLogName + " - could not create instance " +
                "of TransferRequestDAOFile.");
            // The checked DAOException becomes unchecked with only its message, so the task cannot
            // be built without the file DAO.
            throw new RuntimeException(e.getMessage());
        }

        shouldIngestTransferRequests =
            config.getBoolean("nts.database.ingestion.enabled");
        transferRequestDAOSyb = new TransferRequestDAOSyb(
            config.getString("nts.database.url"),
            config.getString("nts.database.username"),
            config.getString("nts.database.password"),
            config.getString("nts.database.transfer.requests.table"),
            new DefaultTransferRequestValidator()
        );

        daemonMode = config.getBoolean("nts.daemon.mode");
        // The interval is in seconds; process multiplies it by 1000 to get milliseconds.
        pollingInterval = config.getInteger("nts.polling.interval").intValue();

        shouldPackTransferRequests =
            config.getBoolean("nts.pack.transfer.requests.enabled");
        // The threshold is compared against the summed getSize() values of packed requests, in the
        // same units; it is read as an int and widened to long.
        requestedPackageSize =
            config.getInteger("nts.requested.package.size").intValue();

        // It starts at construction time, so the first daemon-mode call polls immediately.
        nextPollingTime = new Date();
    }

    /**
     * Indicates whether this task can process the specified message
     * or not (used to forward messages to the next task).
     * This task does not accept any message at present.
     *
     * @param   message the message.
     * @return  <code>true</code> if the message can be processed.
     */
    @Override
    protected boolean canProcessMessage(Message message) {
        String methodLogName =
            "FileReceiverTask::canProcessMessage()";
        logger.trace(methodLogName);

        // there is no type of message this task can process
        logger.debug(methodLogName + " - cannot process message [" +
            message.getMessageTypeString() + "].");
        // The result is always false, so any message in the list is never handled here and, per
        // the javadoc, goes on to the next task.
        return false;
    }

    /**
     * Processes a list of messages. The current implementation
     * searches for files to transfer, which it finds by checking
     * the directory specified in the configuration.
     *
     * When used within the main task chain, this method should
     * generate a message for each transfer request and append it
     * to the list. It may also empty the list to prevent further
     * processing of a particular message. It should not remove
     * messages from the list.
     *
     * Note that this task will never receive messages as its predecessor
     * in the task chain (the system). It will only send messages to the
     * next task, which may be the last one in the chain. In this case,
     * the task will generate a shutdown message when all the data
     * transfer requests have been sent.
     *
     * @param   msgList list of messages.
     */
    @Override
    protected void process(List<Message> msgList) {
        String methodLogName = "FileReceiverTask::process()";
        logger.trace(methodLogName);

        // normally, there should be no messages for this task
        // but if there are, append a warning to the logs
        if (msgList.size() != 0) {
            // The suffix adds "s" for any count other than one, e.g. "2 unexpected messages".
            logger.warn(methodLogName + " - " + msgList.size() +
                " unexpected message" + (msgList.size() != 1 ? "s" : "") +
                " will be forwarded to the next task.");
        }

        // The list starts empty, so a skipped or failed lookup leaves nothing to dispatch.
        List<TransferRequest> transferRequestList =
            new LinkedList<TransferRequest>();

        // check if it's daemon mode or not
        if (daemonMode) {
            // check if we have reached the next polling time
            if (System.currentTimeMillis() < nextPollingTime.getTime()) {
                // Returning here skips the shutdown logic, which only applies outside daemon mode
                // anyway.
                logger.debug(methodLogName + " - nothing to do yet.");
                return;
            }
            else {
                // update next polling time
                nextPollingTime.setTime(System.currentTimeMillis() +
                    pollingInterval * 1000);
                logger.debug(methodLogName + " - next polling time: " +
                    dateFormat.format(nextPollingTime) + ".");

                try {
                    // In daemon mode a failed lookup returns with nothing appended, and the next
                    // attempt waits for the new polling time.
                    transferRequestList = transferRequestDAOFile.findByStatus(
                        TransferRequest.Status.INCOMING);
                } catch (DAOException e) {
                    String msg = methodLogName + " - exception caught " +
                        "whilst searching for incoming transfer requests : " +
                        e.getMessage();
                    logger.error(msg);
                    // avoid processing messages from the incoming queue
                    return;
                }
            }
        }
        else {
            // Outside daemon mode, single-pass mode must be enabled; otherwise every call throws.
            if (config.getBoolean("nts.single.pass.mode")) {
                // check for all incoming transfer requests
                try {
                    transferRequestList = transferRequestDAOFile.findByStatus(
                        TransferRequest.Status.INCOMING);
                } catch (DAOException e) {
                    String msg = methodLogName + " - exception caught " +
                        "whilst searching for incoming transfer requests : " +
                        e.getMessage();
                    logger.error(msg);
                    // the list stays empty, so the shutdown message is still sent
                }
            }
            else {
                String message = methodLogName +
                    " - NTS mode not recognised.";
                logger.fatal(methodLogName + " - NTS mode not recognised.");
                throw new RuntimeException(methodLogName +
                    " - NTS mode not recognised.");
            }
        }

        NTSMessage currentMessage = null;
        // This counts requests successfully set to PROCESSING, whether they are sent alone or
        // placed in a package; rejected or skipped requests are not counted.
        int acceptedTransferRequest = 0;
        List<TransferRequest> multiFileTransferRequestComponents =
            new LinkedList<TransferRequest>();
        long multiFileTransferRequestSize = 0L;

        // sort list of transfer requests
        Collections.sort(transferRequestList, new TransferRequestComparator());
        // Requests are ordered by TransferRequestComparator and copied to an array so the loop can
        // test its index against the last position.
        TransferRequest[] transferRequestArray =
            transferRequestList.toArray(
                new TransferRequest[transferRequestList.size()]);

        // for each transfer request in the list
        for (int i = 0; i < transferRequestArray.length; i++) {
            TransferRequest currentTransferRequest = transferRequestArray[i];
            String currentFileName = currentTransferRequest.getFileName();
            String currentTransferCatg =
                currentTransferRequest.getTransferCatg();
            String currentRequestId = currentTransferRequest.getRequestId();
            long currentFileSize = currentTransferRequest.getSize();

            logger.debug(methodLogName +
                " - got transfer request : " +
                currentTransferRequest.toString());

            String msg;
            // check if file is part of multi-file request
            if ((currentTransferCatg != null) &&
                (currentTransferCatg.equals("multifile"))) {
                msg = methodLogName +
                    " - rejecting [" + currentTransferCatg +
                    "] transfer request [" + currentRequestId +
                    "] because it will be re-created.";
                logger.info(msg);

                // update status of current transfer request
                try {
                    // A rejected multifile request is neither forwarded nor counted.
                    transferRequestDAOFile.updateStatus(
                        currentTransferRequest,
                        TransferRequest.Status.REJECTED);
                } catch (DAOException e) {
                    String message = methodLogName +
                        " - caught exception while updating " +
                        "status  (REJECTED) of transfer request [" +
                        currentRequestId + "] : " + e.getMessage();
                    logger.error(message);
                }
            } else {
                // update status of current transfer request
                try {
                    transferRequestDAOFile.updateStatus(
                        currentTransferRequest,
                        TransferRequest.Status.PROCESSING);
                } catch (DAOException e) {
                    String message = methodLogName +
                        " - caught exception while updating " +
                        "status  (PROCESSING) of transfer request [" +
                        currentRequestId + "] : " + e.getMessage();
                    logger.error(message);

                    // If the PROCESSING update fails, the request is skipped entirely: no database
                    // save, no message, no count.
                    continue;
                }

                if (shouldIngestTransferRequests) {
                    String message;
                    try {
                        // A database failure is only logged; the request is still forwarded.
                        transferRequestDAOSyb.save(currentTransferRequest);
                        message = methodLogName + " - successfully saved " +
                            "transfer request [" + currentRequestId +
                            "] in the database.";
                        logger.info(message);
                    } catch (DAOException e) {
                        message = methodLogName + " - could not save " +
                            "transfer request [" + currentRequestId +
                            "] in the database : " + e.getMessage();
                        logger.error(message);
                    }
                }

                // check if packing of transfer requests must be done
                if (shouldPackTransferRequests && 
                    (transferRequestArray.length > 1) &&
                    ((i < transferRequestArray.length - 1) ||
                     (multiFileTransferRequestComponents.size() > 0))) {
                    // A request joins a package only when packing is on, there is more than one
                    // request in total, and either this is not the last request or a package is
                    // already open. A lone request, or a last request after a package just closed,
                    // gets its own message instead.
                    multiFileTransferRequestComponents.add(
                        currentTransferRequest);
                    
                    // The running total decides when the package closes.
                    multiFileTransferRequestSize += currentFileSize;
                    
                    msg = methodLogName + " - added file [" +
                        currentFileName + " - " + currentFileSize +
                        " bytes] to current package [" +
                        multiFileTransferRequestSize + " bytes].";
                    logger.debug(msg);
                    
                    // check if we need to assemble the package
                    if ((multiFileTransferRequestSize >= requestedPackageSize) ||
                        (i == transferRequestArray.length - 1)) {
                        // assemble the package by sending it as
                        // part of the message. its status is not
                        // processing, but FilePackerTask should
                        // take care of this
                        msg = methodLogName + " - closing current package (" +
                            multiFileTransferRequestSize + " bytes).";
                        logger.info(msg);
                        // The package closes when its total reaches the threshold or at the last
                        // index. With a threshold of 100 and sizes 60, 50, 30: 60 opens a package,
                        // 110 closes it with two components, and 30, being last with no open
                        // package, is sent alone. The new empty TransferRequest is filled in later
                        // by FilePackerTask.
                        TransferRequest multiFileTransferRequest =
                            new TransferRequest();
                        currentMessage = new NTSMessage(
                            multiFileTransferRequest,
                            multiFileTransferRequestComponents);
                        
                        // append the newly created message at the end
                        // of the list
                        msgList.add(currentMessage);
                        
                        // prepare package for next pass
                        multiFileTransferRequestComponents =
                            new LinkedList<TransferRequest>();
                        // A fresh list, rather than clear(), is needed because the closed list now
                        // belongs to the message just appended.
                        multiFileTransferRequestSize = 0L;
                    }
                } else {
                    // append a new message to the list
                    currentMessage = new NTSMessage(currentTransferRequest);
                    // Single-request messages carry the request itself, already set to PROCESSING.
                    msgList.add(currentMessage);
                }

                // update counter
                acceptedTransferRequest++;
            }

        } // for each transfer request

        // close any package still pending after the last request
        if (multiFileTransferRequestComponents.size() > 0) {
            // A package can still be open here when the last request was rejected as multifile or
            // failed its PROCESSING update, so the loop never reached the closing branch. Sizes 60
            // then a rejected last request leave the 60 pending, and it is sent here.
            msgList.add(new NTSMessage(new TransferRequest(),
                multiFileTransferRequestComponents));
        }

        String msg = methodLogName + " - " + acceptedTransferRequest +
            " transfer request" +
            (acceptedTransferRequest == 1 ? "" : "s") +
            " accepted for processing.";
        logger.debug(msg);

        // if we are not operating in daemon mode, we
        // need to send out a shutdown message since
        // all incoming files have now been processed
        if (!daemonMode) {
            // The shutdown message is appended after every request message, so later tasks see all
            // requests before it.
            msgList.add(new Message(Message.MSG_SHUTDOWN));
            msg = methodLogName + " - shutdown message sent.";
            logger.debug(msg);
            // we also close the task here so we guarantee avoiding
            // any synchronization problems
            close();
            msg = methodLogName + " - task closure initiated.";
            logger.debug(msg);
        }
    }

    /**
     * Runs the task in standalone mode, configured from the
     * command-line arguments.
     *
     * @param   args    array of Strings containing command-line arguments.
     */
    public static void main (String[] args) {
        // configure the loggers
        BasicConfigurator.configure();

        // BasicConfigurator attaches a console appender to the root logger; the org.renvivel.util
        // loggers are then limited to INFO, hiding their debug and trace output.
        Logger utilLogger = Logger.getLogger("org.renvivel.util");
        utilLogger.setLevel(Level.INFO);

        NTSConfiguration config = new NTSConfiguration();
        config.configure(args);

        FileReceiverTask task = new FileReceiverTask(config);
        // Nothing follows open here; in single-pass mode the task ends itself by calling close
        // after its one pass.
        task.open();
    }
}
