/*
 * Takes the multi-file messages built by the receiver and turns each into one tar archive in the
 * packing directory. For every component, a configured external command adds the component's data
 * file and its transfer request file to that archive. If all commands succeed, the message's own
 * transfer request is filled in to describe the archive, saved through the file DAO, set to
 * PROCESSING and optionally written to the database, and the message moves on down the chain. If
 * any command fails, the archive is deleted, failed components are rejected, components already
 * archived are set back to INCOMING, and the message is dropped. Both DAOs are built once in the
 * constructor and shared by every call.
 */
package org.renvivel.networktransferscheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.DefaultTransferRequestValidator;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.dal.TransferRequestDAOFile;
import org.renvivel.util.dal.TransferRequestDAOSyb;
import org.renvivel.util.misc.SystemCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * A task which is responsible for packaging several
 * files in one bigger file, using the specified configuration.
 */
public class FilePackerTask extends ProcessingTask {
    /** Log4j logger. */
    static final Logger logger = Logger.getLogger(FilePackerTask.class);
    /** Class name used as prefix for all logging messages. */
    private static final String classLogName = "FilePackerTask";

    // configuration - data

    /** Host specific file separator. */
    private final String FS = System.getProperty("file.separator");
    /** Directory containing data files scheduled for transfer. */
    private final File dataDirectory;
    /** Directory used to store packages. */
    private final File packingDirectory;
    /** Directory where files meant for processing are stored. */
    private final File processingDirectory;
    /** Command used to create tar archive. */
    private final String tarCommand;
    /** Archive extension. */
    private static final String archiveExtension = ".tar";
    /** Time allotted to the command to complete. */
    private final int tarCommandTimeout;
    /** Date formating used to build the tar file name. */
    private final SimpleDateFormat dateFormat =
        new SimpleDateFormat("'PKG'.yyyy-MM-dd'T'HH_mm_ss.SSS");

    /** Transfer request file based DAO. */
    private final TransferRequestDAO transferRequestDAOFile;
    /** Transfer request database DAO. */
    private final TransferRequestDAO transferRequestDAOSyb;
    /** Transfer request ingestion flag. */
    private final boolean shouldIngestTransferRequests;

    /**
     * Constructor.
     *
     * @param   config    the configuration.
     * @throws  NullPointerException    if the arguments are null.
     */
    public FilePackerTask (NTSConfiguration config)
        throws NullPointerException {

        // The base task is given NTSMessageComparator, unlike the receiver task, which passes only
        // a polling interval.
        super("FilePackerTask", 1, 0L, new NTSMessageComparator());

        String methodLogName = "FilePackerTask::FilePackerTask()";
        logger.trace(methodLogName);

        dataDirectory = new File(config.getString("nts.directories.data.raw"));
        packingDirectory =
            new File(config.getString("nts.directories.packing"));
        processingDirectory =
            new File(config.getString("nts.directories.processing"));
        // The command is a template: process substitutes $TARFILE with the archive path and
        // $FILENAMES with the two component paths for each component.
        tarCommand = config.getString("nts.systemcommands.pack");
        tarCommandTimeout = config.getInteger("nts.systemcommands.timeout").intValue();

        try {
            // Unlike FileReceiverTask, the first directory passed here is the packing directory
            // rather than the incoming one.
            transferRequestDAOFile = new TransferRequestDAOFile(
                new File(config.getString("nts.directories.packing")),
                new File(config.getString("nts.directories.processing")),
                new File(config.getString("nts.directories.processed")),
                new File(config.getString("nts.directories.rejected")),
                config.getString("nts.transfer.request.file.extension"),
                new DefaultTransferRequestValidator()
            );
        } catch (DAOException e) {
            logger.fatal(methodLogName + " - could not create instance " +
                "of TransferRequestDAOFile.");
            // The checked DAOException becomes unchecked, so construction fails outright; only the
            // message text is carried over, not the cause.
            throw new RuntimeException(e.getMessage());
        }

        shouldIngestTransferRequests =
            config.getBoolean("nts.database.ingestion.enabled");
        // Built even when ingestion is disabled; process only calls it when
        // shouldIngestTransferRequests is true.
        transferRequestDAOSyb = new TransferRequestDAOSyb(
            config.getString("nts.database.url"),
            config.getString("nts.database.username"),
            config.getString("nts.database.password"),
            config.getString("nts.database.transfer.requests.table"),
            new DefaultTransferRequestValidator()
        );
    }

    /**
     * Indicates whether this task can process the specified message
     * or not (used to forward messages to the next task).
     *
     * @param   message the message.
     * @return  <code>true</code> if the message can be processed.
     */
    @Override
    protected boolean canProcessMessage(Message message) {
        String methodLogName = "FilePackerTask::canProcessMessage()";
        logger.trace(methodLogName);

        // Only multi-file messages are taken; single-request messages from the receiver are left
        // for later tasks.
        if (message.getMessageType() == NTSMessage.NTS_MSG_MULTI_FILE) {
            return true;
        }
        return false;
    }

    /**
     * Packs all transfer requests in message.
     *
     * @param   msgList list of messages.
     */
    @Override
    protected void process(List<Message> msgList) {
        String methodLogName = "FilePackerTask::process()";
        logger.trace(methodLogName);

        // An explicit iterator is needed so that failed messages can be removed with
        // msgIter.remove() mid-loop without a ConcurrentModificationException.
        Iterator<Message> msgIter = msgList.iterator();

        while (msgIter.hasNext()) {
            // The cast assumes every message in the list is an NTSMessage; any other Message
            // subclass would throw ClassCastException here.
            NTSMessage currentMessage = (NTSMessage) msgIter.next();

            // by default consider that there were no problems
            // packaging the files. if a command fails to execute,
            // set it to true.
            boolean removeMessage = false;

            // The id is the current time to the millisecond with a PKG prefix and underscores
            // instead of colons, so it is usable as a file name. Two messages handled in the same
            // millisecond would get the same name and the same archive path.
            String tarFileId = dateFormat.format(
                Long.valueOf(System.currentTimeMillis()));
            String tarFileName = packingDirectory + FS + tarFileId +
                archiveExtension;
            File tarFile = new File(tarFileName);

            // build comma-separated list of compoment transfer requests
            StringBuffer transferRequestComponentsBuffer = new StringBuffer();
            // components successfully added to the archive
            List<TransferRequest> packedComponents =
                new ArrayList<TransferRequest>();

            // for each transfer request in the message
            Iterator<TransferRequest> trqIter =
                currentMessage.transferRequestComponents.iterator();
            // Each component runs its own command against the same archive path. The configured
            // command must therefore add to an existing archive, or each run would replace what
            // earlier components put there.
            while (trqIter.hasNext()) {
                // build corresponding transfer request file object
                TransferRequest currentTransferRequest = trqIter.next();
                // The request file is looked up by request id in the processing directory, while
                // the data file comes from the raw data directory.
                String currentTransferRequestFilename =
                    processingDirectory + FS +
                    currentTransferRequest.getRequestId();
                File currentTransferRequestFile =
                    new File(currentTransferRequestFilename);

                // build corresponding data file object
                String currentDataFileName =
                    dataDirectory + FS + currentTransferRequest.getFileName();
                File currentDataFile = new File(currentDataFileName);

                // update list of multifile components
                if (transferRequestComponentsBuffer.length() > 0) {
                    // The comma goes only between names, so components a and b give "a,b". Names
                    // of components that later fail are recorded too, but the buffer is read only
                    // when every component succeeded.
                    transferRequestComponentsBuffer.append(",");
                }
                transferRequestComponentsBuffer.append(
                    currentTransferRequestFile.getName());

                // build command
                String filenames = currentDataFile.getAbsolutePath() + " " +
                    currentTransferRequestFile.getAbsolutePath();
                // quoteReplacement makes any backslash or dollar sign in a path literal, instead
                // of being read as a regex group reference.
                String commandStr = tarCommand.replaceAll(
                    "\\$TARFILE", java.util.regex.Matcher.quoteReplacement(tarFileName));
                commandStr = commandStr.replaceAll("\\$FILENAMES",
                    java.util.regex.Matcher.quoteReplacement(filenames));
                logger.debug(methodLogName + " - adding files [" + filenames +
                    "] to archive [" + tarFileName + "]");

                // execute it
                logger.debug(methodLogName + " - executing command: " +
                    commandStr);
                SystemCommand command = new SystemCommand(commandStr);
                command.setTimeout(tarCommandTimeout);
                try {
                    command.execute();
                    String stdout = command.getStandardOutputString();
                    String stderr = command.getStandardErrorString();
                    // Command output is logged only when non-empty, and at info level even for
                    // stderr.
                    if (stdout.length() > 0) {
                        logger.info(methodLogName + " - [STDOUT] " + stdout);
                    }
                    if (stderr.length() > 0) {
                        logger.info(methodLogName + " - [STDERR] " + stderr);
                    }
                    // Only exit status 0 counts as success. The component is remembered in
                    // packedComponents so it can be rolled back if a later component fails.
                    if (command.getExitStatus() == 0) {
                        logger.debug(methodLogName + " - command [" +
                            commandStr + "] successfully executed.");
                        packedComponents.add(currentTransferRequest);
                    } else {
                        // The loop does not stop at the first failure: later components are still
                        // tried, each failure is rejected on its own, and later successes are
                        // rolled back with the rest.
                        removeMessage = true;

                        logger.error(methodLogName + " - command [" +
                            commandStr + "] failed with exit status [" +
                            command.getExitStatus() + "].");
                        // update status of current transfer request
                        try {
                            // A failure to reject is only logged; the message is still dropped
                            // below.
                            transferRequestDAOFile.updateStatus(
                                currentTransferRequest,
                                TransferRequest.Status.REJECTED);
                        } catch (DAOException e) {
                            String message = methodLogName +
                                " - caught exception while updating " +
                                "status  (REJECTED) of transfer request [" +
                                currentTransferRequest.getRequestId() +
                                "] : " + e.getMessage();
                            logger.error(message);
                        }
                    }
                } catch (Exception cmde) {
                    // Any exception from running the command or reading its output is handled like
                    // a non-zero exit status.
                    removeMessage = true;

                    logger.error(methodLogName + " - error [" +
                        cmde.getMessage() + "] whilst attempting " +
                        "to execute command.");
                    // update status of current transfer request
                    try {
                        transferRequestDAOFile.updateStatus(
                            currentTransferRequest,
                            TransferRequest.Status.REJECTED);
                    } catch (DAOException daoe) {
                        String message = methodLogName +
                            " - caught exception while updating " +
                            "status  (REJECTED) of transfer request [" +
                            currentTransferRequest.getRequestId() +
                            "] : " + daoe.getMessage();
                        logger.error(message);
                    }
                }
            } // for each transfer request in the message.

            if (removeMessage) {
                // Whatever partial archive exists is removed. The boolean result is ignored, so a
                // missing file is not an error.
                tarFile.delete();
                // the components packed so far are queued again
                for (TransferRequest packed : packedComponents) {
                    try {
                        // Components that were archived before the failure go back to INCOMING, so
                        // the receiver picks them up again on a later poll.
                        transferRequestDAOFile.updateStatus(packed,
                            TransferRequest.Status.INCOMING);
                    } catch (DAOException e) {
                        logger.error(methodLogName +
                            " - caught exception while updating " +
                            "status  (INCOMING) of transfer request [" +
                            packed.getRequestId() + "] : " + e.getMessage());
                    }
                }
                logger.info(methodLogName + " - removing current " +
                    "message from queue.");
                // Removal keeps this message from being forwarded to the next task.
                msgIter.remove();
            }
            else {
                // For a multi-file message this is the empty TransferRequest created by the
                // receiver, so every descriptive field is set here.
                TransferRequest tr = currentMessage.transferRequest;
                tr.setFileId(tarFileId);
                tr.setFileName(tarFile.getName());
                // The size is read after all commands have finished. File.length gives 0 if the
                // archive does not exist.
                tr.setSize(tarFile.length());
                // The "multifile" category is what makes FileReceiverTask reject this request if
                // it ever comes back as incoming.
                tr.setTransferCatg("multifile");
                tr.setTransferPriority(currentMessage.priority);
                tr.setMultiFileComponents(
                    transferRequestComponentsBuffer.toString());
                String message = methodLogName +
                    " - creating transfer request for package [" +
                    tr.getFileName() + "] and setting its status " +
                    "to processing.";
                logger.info(message);

                // update status of current transfer request
                try {
                    // save comes before updateStatus. If either throws, the message is removed,
                    // but the archive stays in the packing directory.
                    transferRequestDAOFile.save(tr);
                    transferRequestDAOFile.updateStatus(tr,
                        TransferRequest.Status.PROCESSING);

                    if (shouldIngestTransferRequests) {
                        try {
                            // A database failure is only logged; the message is still forwarded.
                            transferRequestDAOSyb.save(tr);
                            message = methodLogName + " - successfully saved " +
                                "transfer request [" + tr.getRequestId() +
                                "] in the database.";
                            logger.info(message);
                        } catch (DAOException e) {
                            message = methodLogName + " - could not save " +
                                "transfer request [" + tr.getRequestId() +
                                "] in the database : " + e.getMessage();
                            logger.error(message);
                        }
                    }
                } catch (DAOException e) {
                    String msg = methodLogName + " - could not save/update " +
                        "status of transfer request [" +
                        tr.getRequestId() + "] : " + e.getMessage();
                    logger.error(msg);
                    // Only the file DAO failure removes the message; database errors above never
                    // reach this catch.
                    msgIter.remove();
                }
            } // end status
        } // for all messages
    } // process
}
