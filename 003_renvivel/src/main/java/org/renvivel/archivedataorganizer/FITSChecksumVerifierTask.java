/*
 * Stream task that runs the configured FITS verifier command on each FITS file and rejects any
 * file it cannot check or that the command reports as corrupt. canProcessMessage limits it to
 * names ending in .fits or .fits.z, and only while the verifier is enabled. process builds the
 * input path from the data root, substitutes it for $INPUTFILE in the command, executes it with
 * the configured timeout, and treats a non-zero exit as corruption. Rejected messages have their
 * links moved to the rejected directory and are removed from the list after the loop.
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
 * Verify FITS checksums.
 */
public class FITSChecksumVerifierTask extends ProcessingTask
{
    private static final Logger logger = Logger.getLogger(FITSChecksumVerifierTask.class);

    private final ADOConfiguration config;                        // ADO configuration parameters

    /**
     * Class constructor.
     * @param config An ADOConfiguration instance containing configuration parameters for the object.
     * @exception IllegalArgumentException If the task cannot be created
     * @exception NullPointerException If the configuration object passed to the constructor is null
     **/
    public FITSChecksumVerifierTask (ADOConfiguration config) throws IllegalArgumentException, NullPointerException
    {
        super("FITSChecksumVerifierTask", 1, 0);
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
        // This task can only process standard FITS files
        String filename = ADOUtils.getFilename((ADOMessage) message).toLowerCase();
        // Lower-casing makes the suffix check case-insensitive, so A.FITS.Z matches. A message
        // whose name cannot be read yields an empty name and is never accepted.
        boolean isFITS  = filename.endsWith(".fits") || filename.endsWith(".fits.z");

        // The message can only be processed if its filename is a FITS file one and the verifier is enabled
        return isFITS && config.isFitsVerifierCommandEnabled();
    }

    /**
     * Sends out a FITS data verification request and waits until the request has been executed.
     * @param msgList the list of messages to be processed.
     **/
    @Override
    protected void process (List<Message> msgList)
    {
        String logHead = "FITSChecksumVerifierTask::process() - ";

        // List of ADO messages to be rejected
        ArrayList<ADOMessage> toBeRejected = new ArrayList<ADOMessage>();

        // ADO messages iterator
        Iterator<Message> msgIter = msgList.iterator();

        // Each message is handled on its own. A rejection only adds it to toBeRejected and moves
        // on, because the list must not change during iteration.
        while (msgIter.hasNext()) {
            ADOMessage adoMsg = (ADOMessage) msgIter.next();

            /* Verify whether the file is compressed. */
            String inputFile;
            // When the verifier takes compressed FITS, the stored file name is checked as is;
            // otherwise the uncompressed name is used. Both are resolved under the data root.
            if (config.isFitsVerifierCompressedFITS()) {
                inputFile  = OCAFile.getCanonicalPath(config.getDataRootDir() +
                                                      File.separatorChar +
                                                      adoMsg.getTR().getFileName());
            }
            else {
                inputFile = OCAFile.getCanonicalPath( config.getDataRootDir() +
                                                      File.separatorChar +
                                                      adoMsg.getTR().getUncompressedFileName());
            }

            // A new system command object
            ADOSystemCommand adoSysCmd = null;

            // Create the FITS verifier command, which is specified in the ADO configuration file
            try {
                // The backslash escapes $, because ADOSystemCommand passes the placeholder to
                // replaceAll as a regular expression. Unescaped, $ would act as an end anchor and
                // the placeholder would never match.
                ADOSystemCommand.Pair [] pairs = {
                    new ADOSystemCommand.Pair("\\$INPUTFILE", inputFile)
                };
                adoSysCmd = new ADOSystemCommand(config.getFitsVerifierCommand(), pairs);
            }
            catch (Exception e) {
                // Error while creating the FITS verifier command.
                logger.error(logHead + "Error while creating FITS verifier command for [" + inputFile +
                             "]. Reason: " + e.getMessage() + " The file will be rejected.");
                toBeRejected.add(adoMsg);
                continue;
            }

            // Execute the FITS verifier command
            try {
                // A timeout or a failure to launch arrives as an exception and rejects the file,
                // just as a corrupt result does.
                adoSysCmd.execute(config.getSystemCommandsTimeout());
            }
            catch (Exception e) {
                // Error when trying to execute the FITS verifier command
                logger.error(logHead + "Error while executing FITS verifier command [" + adoSysCmd.getCommandString() +
                             "]. Reason: " + e.getMessage() + " File [" + inputFile + "] will be rejected.");
                toBeRejected.add(adoMsg);
                continue;
            }

            // Get the exit status of the system command: != 0 means that the FITS file is corrupted
            int exitStatus = adoSysCmd.getExitStatus();
            // Only the exit status decides the outcome; the verifier's output is not inspected.
            if (exitStatus != 0) {
                // The file is corrupted. Requires urgent attention

                logger.error(logHead + "FITS file [" + inputFile + "] is corrupted and will be rejected.");
                toBeRejected.add(adoMsg);
                continue;
            }
            logger.info(logHead + "FITS file [" + inputFile + "] successfully verified.");
        }

        // Remove rejected messages from the list if any
        for (ADOMessage adoMsg : toBeRejected) {
            // Move rejected ADO message to the rejected directory
            try {
                // The message is removed from the list even when this move fails, so later tasks
                // never process it.
                adoMsg.getAdoLink().moveTo(ADOLink.SubDirs.rejected);
            }
            catch (ADOException adoEx) {
                logger.warn(logHead + ADOUtils.getCannotRejectLog(adoMsg, adoEx.getMessage()));
            }

            // Remove the message from the list
            msgList.remove(adoMsg);
        }
    }
}
