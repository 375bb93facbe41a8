/*
 * Stream task that computes a checksum for each user message's data file by running the configured
 * check command. It stores the trimmed output in the message's transfer request. process resolves
 * the file under the data root, delegates to computeChecksum, and treats an empty result as a
 * failure. Failed messages have their links moved to the rejected directory and are removed from
 * the list once the loop ends.
 */
package org.renvivel.archivedataorganizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * This class is in charge of computing the file checksum according to the checksum
 * command specified in the ADO configuration file. If the checksum process fails, the file is rejected.
 **/
public class FileCheckerTask extends ProcessingTask
{
    private static final Logger logger = Logger.getLogger(FileCheckerTask.class);

    private final ADOConfiguration config;                        // ADO configuration parameters

    /**
     * Specify whether this task can process a specific message or not.
     * @param message Message to be checked.
     * @return boolean True if the task can process the message, false otherwise.
     **/
    @Override
    protected boolean canProcessMessage(Message message)
    {
        // All user messages are accepted; process casts them to ADOMessage.
        return message.getMessageType() == Message.MSG_USER;
    }

    /**
     * Class constructor.
     * @param config An ADOConfiguration instance containing configuration parameters for the object.
     * @exception NullPointerException If the configuration object passed to the constructor is null
     **/
    public FileCheckerTask (ADOConfiguration config) throws NullPointerException
    {
        super("FileCheckerTask", 1, 0);
        if (config == null) {
            throw new NullPointerException("Configuration cannot be null.");
        }
        this.config = config;
    }

    /**
     * Compute the checksum of a file.
     * @param msgList the list of messages to be processed.
     **/
    @Override
    protected void process (List<Message> msgList)
    {
        String logHead = "FileCheckerTask::process() - ";

        // Rejected list
        ArrayList<ADOMessage> toBeRejected = new ArrayList<ADOMessage>();

        // ADO messages iterator
        Iterator<Message> msgIter = msgList.iterator();

        while (msgIter.hasNext()) {
            ADOMessage adoMsg = (ADOMessage) msgIter.next();

            // Get the canonical name of the file under check
            String inputFile = OCAFile.getCanonicalPath(config.getDataRootDir() +
                    File.separatorChar +
                    adoMsg.getTR().getFileName());

            // Compute checksum
            String checksum = computeChecksum(inputFile, config.getCheckCommand());
            // An empty string is the only failure signal from computeChecksum. It covers creation
            // errors, execution errors, a non-zero exit, and output that is blank after trimming.
            if (checksum.length() == 0) {
                // Unable to compute checksum, the file will be rejected
                logger.error(logHead + "Failed to compute checksum on file [" + inputFile + "]. The file will be rejected.");
                toBeRejected.add(adoMsg);
                continue;
            }

            // Save the checksum in the ADO message
            adoMsg.getTR().setChecksum(checksum);
            logger.info(logHead + "File [" + inputFile + "] checksum successfully computed. Cheksum is [" + checksum + "].");
        }

        // Remove rejected messages from the list, if any
        for (ADOMessage adoMsg : toBeRejected) {
            // Move rejected ADO message to the rejected directory
            try {
                // Removal from the list follows whether or not the move succeeds.
                adoMsg.getAdoLink().moveTo(ADOLink.SubDirs.rejected);
            }
            catch (ADOException adoEx) {
                logger.warn(logHead + ADOUtils.getCannotRejectLog(adoMsg, adoEx.getMessage()));
            }

            // Remove the message from the list
            msgList.remove(adoMsg);
        }}

    /**
     * Helper method.
     * Try to compute the file checksum, according to the command specified in
     * the configuration file.
     * @param inputFile  The file under check.
     * @param checksumCommmand The command to be used for computing the checksum.
     * @return The file checksum or an empty string in case of errors.
     **/
    public String computeChecksum (String inputFile, String checksumCommmand)
    {
        String logHead = "FileCheckerTask::computeChecksum() - ";

        ADOSystemCommand adoSysCmd = null;

        // Create the checksum command, which is specified in the ADO configuration file
        try {
            // The dollar is escaped because ADOSystemCommand uses the placeholder as a regular
            // expression. Example: command "check $INPUTFILE" and file /data/a.fits become "check
            // /data/a.fits".
            ADOSystemCommand.Pair [] pairs = {
                new ADOSystemCommand.Pair("\\$INPUTFILE", inputFile)
            };
            adoSysCmd = new ADOSystemCommand(checksumCommmand, pairs);
        }
        catch (Exception e) {
            // Error while creating system command.
            logger.error(logHead + "Error while creating checksum command for [" + inputFile + "]. Reason: " + e.getMessage());
            return "";
        }

        // Execute the checksum command
        try {
            // The timeout comes from the config field, not from a parameter, so the instance needs
            // its configuration even when this method is called directly.
            adoSysCmd.execute(config.getSystemCommandsTimeout());
        }
        catch (Exception e) {
            // Error while executing the system command.
            logger.error(logHead + "Error while executing system command [" + adoSysCmd.getCommandString() + "]: " + e.getMessage());
            return "";
        }

        // Get the exit status of the system command: non 0 means that an error occurred
        int exitStatus = adoSysCmd.getExitStatus();
        // A non-zero exit returns empty without a log line here; process logs the failure. On
        // success, the trimmed standard output is the checksum: output "abc123\n" gives "abc123".
        if (exitStatus != 0) {
            // Error while computing checksum of the file
            return "";
        }

        // Get standard output for storing the file into the ADO message
        return adoSysCmd.getOutputString().trim();
    }
}
