/*
 * Stream task that, for each message, writes its transfer request as a .trq file into the
 * scheduler directories chosen by the request's transfer method. It also writes one into a disk
 * backup directory when the backup mode calls for it. A successful message has its link moved to
 * the processed directory and, if the file is compressed, its uncompressed copy deleted from the
 * data root. A message with an unknown transfer method or a failed save is moved to rejected and
 * dropped from the list after the loop, so later tasks see only enqueued messages.
 */
package org.renvivel.archivedataorganizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DefaultTransferRequestValidator;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.dal.TransferRequestDAOFile;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * This class gets files (ADO messages) (already ingested in the archive
 * database) and enqueues them for transfer to the archive centre.
 * The enqueuing is done by creating enqueueing requests for the appropriate
 * transfer schedulers: disk, network or both, according the value of the
 * Transfer method field of each transfer request.
 **/
public class EnqueuerTask extends ProcessingTask
{
    private static final Logger logger = Logger.getLogger(EnqueuerTask.class);

    private final ADOConfiguration config;                        // ADO configuration parameters

    /**
     * Class constructor.
     * @param config An ADOConfiguration instance containing configuration parameters for the object.
     * @exception NullPointerException If the configuration object passed to the constructor is null
     **/
    public EnqueuerTask (ADOConfiguration config) throws NullPointerException
    {
        // A null configuration is refused here, so process never has to check it.
        super("EnqueuerTask", 1, 0);
        if (config == null) {
            throw new NullPointerException("Configuration cannot be null.");
        }
        this.config = config;
    }

    /**
     * Specify whether this task can process a specific message or not.
     * @param message Message to be checked.
     * @return boolean True if the task can process the message, false otherwise.
     **/
    @Override
    protected boolean canProcessMessage(Message message)
    {
        // Every user message is accepted, and process then casts each one to ADOMessage.
        return message.getMessageType() == Message.MSG_USER;
    }

    /**
     * Enqueue files for transfer by creating transfer requests for every
     * scheduler included in the appropriate field of the ingested files
     * transfer request.
     * @param msgList the list of messages to be processed.
     **/
    @Override
    protected void process(List<Message> msgList)
    {
        String logHead = "EnqueuerTask::process - ";

        // List of ADO messages to be rejected
        ArrayList<Message> toBeRejected = new ArrayList<Message>();

        // ADO messages iterator
        Iterator<Message> msgIter = msgList.iterator();

        // Get all messages containining ADO messages
        while (msgIter.hasNext()) {
            // The cast assumes that every user message in the list is an ADOMessage instance.
            ADOMessage adoMsg = (ADOMessage) msgIter.next();

            // Get the type of the transfer method for this type of data
            String transferMethod = adoMsg.getTR().getTransferMethod();

            // List of schedulers for the evaluated type of data
            List<String> schedulerDirs = new ArrayList<String>();

            // The directory of the backup scheduler, if any
            String backupDir = "";

            /* Create the schedulers list for the type of data evaluated. A data
             * file may be scheduled for disk, for network or for both.
             * If requested, add also the backup scheduler . */

            // Back up every data file, if requested
            if (config.getBackupMode() == ADOConfiguration.BackupMode.ALL) {
                // Backup mode ALL sets the backup directory for every file. NETWORK and DISK set
                // it only when the matching method is found below. An empty string means no
                // backup.
                backupDir = config.getDiskTransfSchedBackupDir();
            }

            // Check disk and network
            if ( transferMethod.equalsIgnoreCase("network") ||
                 transferMethod.equalsIgnoreCase("network_disk") ) {
                // Matching ignores case. network gives the network directory, disk the disk
                // directory, and network_disk both, network first. Any other value leaves the list
                // empty.
                schedulerDirs.add(config.getNetworkTransfSchedDir());
                if (config.getBackupMode() == ADOConfiguration.BackupMode.NETWORK) {
                    backupDir = config.getDiskTransfSchedBackupDir();
                }
            }
            if ( transferMethod.equalsIgnoreCase("disk") ||
                 transferMethod.equalsIgnoreCase("network_disk") ) {
                schedulerDirs.add(config.getDiskTransfSchedDir());
                if (config.getBackupMode() == ADOConfiguration.BackupMode.DISK) {
                    backupDir = config.getDiskTransfSchedBackupDir();
                }
            }

            // Data file not scheduled, will be rejected
            if (schedulerDirs.size() == 0) {
                // On this path the link is moved to rejected at once, and the message is also
                // queued for removal from the list.
                logger.error("Transfer method [" + transferMethod + "] for data file [" +
                             adoMsg.getTR().getFileName() + "] not supported. The file will be rejected.");

                try {
                    adoMsg.getAdoLink().moveTo(ADOLink.SubDirs.rejected);
                }
                catch (ADOException adoEx) {
                    logger.warn(logHead + ADOUtils.getCannotRejectLog(adoMsg, adoEx.getMessage()));
                }

                toBeRejected.add(adoMsg);
                continue;
            }

            // Schedule the file according with the type of transfer method
            try {
                // One DAO is created per directory, writing .trq files checked by the default
                // validator. A failure in any save jumps to the catch and rejects the message.
                // Requests already written to earlier directories are left in place.
                for (String schedulerDir : schedulerDirs) {
                    TransferRequestDAO trqDAO = new TransferRequestDAOFile(new File(schedulerDir),
                                                                           ".trq",
                                                                           new DefaultTransferRequestValidator());

                    // Create a transfer request in the scheduler directory
                    trqDAO.save(adoMsg.getTR());

                    logger.info("File [" +
                                adoMsg.getTR().getFileName() +
                                "] successfully enqueued for transfer via [" + transferMethod + "].");
                }

                // Schedule the file for backup transfer, if applicable
                if (! backupDir.equals("")) {
                    TransferRequestDAO backupTrqDAO = new TransferRequestDAOFile(new File(backupDir),
                                                                                ".trq",
                                                                                new DefaultTransferRequestValidator());

                    backupTrqDAO.save(adoMsg.getTR());

                    logger.info("File [" + adoMsg.getTR().getFileName() +
                                "] successfully enqueued for backup transfer via [disk].");
                }
            }
            catch (Exception e) {
                // The file is already in the archive database at this point, so rejection only
                // stops its transfer; the extra warning says so.
                logger.error(logHead + "Cannot create transfer request for data file [" +
                             adoMsg.getTR().getFileName() + "]. Reason: " + e.getMessage() +
                             " The file will be rejected.");

                logger.warn(logHead + "Although data file [" + adoMsg.getTR().getFileName() +
                            "] will not be transferred, it has already been ingested in the database.");

                // Reject the ADO message in case of failure
                try {
                    adoMsg.getAdoLink().moveTo(ADOLink.SubDirs.rejected);
                }
                catch (ADOException adoEx) {
                    logger.warn(logHead + ADOUtils.getCannotRejectLog(adoMsg, adoEx.getMessage()));
                }

                toBeRejected.add(adoMsg);
                continue;
            }

            // Message processed, move the ADO link to the processed directory
            try {
                // This is reached only when every save succeeded. A failed move is only warned
                // about: the message stays in the list, and the uncompressed copy is still
                // deleted.
                adoMsg.getAdoLink().moveTo(ADOLink.SubDirs.processed);
            }
            catch (ADOException adoEx) {
                logger.warn(logHead + "Cannot move link [" +
                            adoMsg.getAdoLink().getLinkName() + "] to the processed directory [" +
                            config.getProcessedDir() + "]. The link will be polled again next time ADO" +
                            " is restarted. Please remove it manually.");
            }

            // Delete the uncompressed data file, if the file was compressed
            deleteUncompressedRawDataFile(adoMsg);
        }

        // Remove rejected messages, if any
        for (Message msg : toBeRejected) {
            // Removal waits until iteration has ended, so msgIter never sees msgList change while
            // it walks it.
            msgList.remove(msg);
        }
    }

    /**
     * If the data file is compressed, delete its uncompressed version from the
     * ADO data directory.
     * @param adoMsg The ADO message containing the file to be deleted.
     */
    private void deleteUncompressedRawDataFile (ADOMessage adoMsg)
    {
        String logHead = "EnqueuerTask::deleteUncompressedRawDataFile - ";

        // Find out if the file has been compressed
        boolean compressed = !adoMsg.getTR().getCompressionMethod().equalsIgnoreCase("none");

        // Delete the data file, if compressed
        if (compressed) {
            // Starts empty so the error log can print it even if reading the name throws.
            String uncompressedFilename = "";
            try {
                // Get the filename of the uncompressed file
                uncompressedFilename = adoMsg.getTR().getUncompressedFileName();
                // Example: data root /data and name a.fits give /data/a.fits on a system whose
                // separator is /.
                uncompressedFilename = config.getDataRootDir() + File.separatorChar + uncompressedFilename;

                // Delete it
                if (!FileSystemOperations.delete(new File(uncompressedFilename))) {
                    // A false return is turned into an exception so that it shares the single
                    // error path below.
                    throw new Exception("Delete failed.");
                }
            }
            catch (Exception e) {
                // A deletion failure is only logged; the message remains processed and enqueued.
                logger.error(logHead + "It was not possible to delete the original uncompressed file [" +
                             uncompressedFilename + "]. The uncompressed file in [" +
                             config.getDataRootDir() + "] will have to be removed manually.");
            }
        }
    }
}
