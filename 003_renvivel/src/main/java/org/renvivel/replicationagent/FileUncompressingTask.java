package org.renvivel.replicationagent;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.ReplicationRequest;
import org.renvivel.util.misc.SystemCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * This task is a worker thread that uncompresses a retrieved file using the
 * command configured for its extension. Files without a configured command
 * are passed on unchanged.
 * 
 */
public class FileUncompressingTask extends ProcessingTask {

    /** Class logger. */
    static final Logger logger = Logger.getLogger(FileUncompressingTask.class);

    /** Used to substitute the input file name. */
    private final String FILENAME_KEYWORD = "\\$FILENAME";

    /** Used to substitute the destination directory. */
    private final String DESTINATION_KEYWORD = "\\$DESTINATION";

    /** Class log name */
    private static final String classLogName = "FileUncompressingTask";

    /** Local copy of the configuration object. */
    private final RAConfiguration config;

    /**
     * Local setting for the retrieving and uncompressing directory (the same)
     */
    private final String retrievingDirectory;

    /** Local copy of error timeout. */
    private final int timeout;

    /**
     * Default constructor. Initialize its base class with number of worker
     * threads (number of uncompressing operations that will be carried in
     * parallel) and the timeout after the tasks assumes the queue is empty. We
     * use the same repository of retrieving files.
     * 
     * @param config the {@link RAConfiguration} to use
     */
    public FileUncompressingTask(final RAConfiguration config) throws NullPointerException {
        // Two threads are used for uncompressing when PackageRetriever builds the configuration.
        super("FileRetrievingTask", config.getInteger("ra.fileuncompressingtask.number.threads"), 0);
        final String thisMethod = "FileUncompressingTask::FileUncompressingTask()";
        logger.trace("FileUncompressingTask::FileUncompressingTask()");

        this.config = config;
        retrievingDirectory = config.getString("ra.fileretrievingtask.directories.retrieving");
                                 
        timeout = config.getInteger("ra.timeout.after.error");
    }

    /**
     * This {@link ProcessingTask} is able to manage only
     * retrieve messages (message type 6).
     */
    protected boolean canProcessMessage(Message message) {
        final String thisMethod = "FileUncompressingTask::canProcessMessage()";
        logger.trace("FileUncompressingTask::canProcessMessage()");

        // Only message type 6 is accepted, the same as for retrieval.
        if (message.getMessageType() == Message.MSG_USER) {
            return true;
        }

        return false;
    }

    /**
     * Processes all messages in input. It will try to uncompress the file:
     * retries will take place if needed. A timeout parameter defines how to wait in case of failures.
     * 
     * @param msgVector a list of {@link Message}s
     */
    protected void process(List<Message> msgVector) {
        final String methodLogName = "FileUncompressingTask::process()";
        logger.trace("FileUncompressingTask::process()");

        // Loop through all Messages
        Iterator<Message> iter = msgVector.iterator();
        while (iter.hasNext()) {
            RAMessage currentMessage = (RAMessage) iter.next();
            ReplicationRequest rr = currentMessage.getReplicationRequest();

            boolean success = false;
            
            // get the file extension
            String filename = currentMessage. getProcessedFilename();
        	String tokens[] = filename.split("\\.");
        	// The extension is the text after the last dot, e.g. "a.fits.gz" gives "gz"; with no
        	// dot the whole name is used.
        	String extension = tokens[tokens.length-1];
        	int extensionDot = filename.lastIndexOf(".");
        	String basename = extensionDot >= 0 ? filename.substring(0, extensionDot) : "";
            // Without a command configured for the extension, the file passes through unchanged as
            // a success.
            String uncompressCmd = config.getUncompressCommand(extension);
            if(uncompressCmd != null) {
        		// check if uncompressed file exists
            	boolean destFileExists = false;
    			// The uncompressed target is the name without the last extension, e.g. "a.fits.gz"
    			// gives "a.fits"; an older copy is deleted first.
    			File destFile = new File(basename);
    			if(destFile.exists()) {
    				logger.info(methodLogName + " - file " + basename + " already exists: going to delete it");
    				if(destFile.delete() == false) {
    					logger.error(" - unable to delete " + basename);
    					// If the old copy cannot be deleted, the command is skipped and the
    					// message is retried after the timeout.
    					destFileExists = true;
    				}
    			}
            	if(!destFileExists) {
	            	// The file name is substituted for the $FILENAME placeholder in the configured
	            	// command.
	            	SystemCommand command = new SystemCommand(uncompressCmd.replaceAll(FILENAME_KEYWORD,
	            			java.util.regex.Matcher.quoteReplacement(filename)));
	    			logger.info(methodLogName + " - Executing data transfer command []");
	        		int exitStatus = -1;
					try {
						command.setTimeout(config.getInteger("ra.systemcommands.timeout"));
						exitStatus = command.execute();
		    			String stdout = command.getStandardOutputString();
		    			String stderr = command.getStandardErrorString();
		    			if(stdout.length() > 0) {
		    				logger.info(methodLogName + " -  - [STDOUT] " + stdout);
		    			}
		    			if(stderr.length() > 0) {
		    				logger.info(methodLogName + " -  - [STDERR] " + stderr);
		    			}
					} catch (IllegalStateException e) {
						logger.error(methodLogName + " - " + e.getMessage());
					} catch (IOException e) {
						logger.error(methodLogName + " - " + e.getMessage());
					} catch (InterruptedException e) {
						logger.error(methodLogName + " - " + e.getMessage());
					} catch (TimeoutException e) {
						logger.error(methodLogName + " - " + e.getMessage());
					}
					finally {
						// Only exit status 0 counts as success; an exception leaves the status at
						// -1, so the message is retried.
						if(exitStatus != 0) {
							logger.error(methodLogName + " - " + command.getStandardErrorString());
						}
						else {
							logger.info(methodLogName + " - " + command.getStandardOutputString());
		    				// remove last extension from file
		    				int lastDot = filename.lastIndexOf(".");
		    				// On success the last extension is stripped to name the produced file
		    				// for the following tasks.
		    				String uncompressedFilename = filename.substring(0, lastDot);
		    				currentMessage.setProcessedFilename(uncompressedFilename);
							success = true;
						}
					}
            	}
            }
            else {
				success = true;
				currentMessage.setProcessedFilename(filename);
            }
            
            if(!success) {
                logger.info(methodLogName + " - Suspending thread execution for " + timeout + " seconds.");
                try {
                    // A failed file waits for the error timeout, then is re-queued and removed
                    // from the current batch.
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException e) {
                    logger.error(methodLogName + " - " + e.getMessage());
                }
                // re-schedule this task
                put(currentMessage);
                // the instance of Message is destroied, remove it from the
                // input queue
                iter.remove();
            }
            else {
                logger.info(methodLogName + " - successfully uncompressed " + rr.getFileId());                
            }
        } // End loop over messages
    }
}
