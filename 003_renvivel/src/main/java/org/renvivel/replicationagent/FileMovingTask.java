package org.renvivel.replicationagent;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Moves each processed file into the configured destination directory.
 */
public class FileMovingTask extends ProcessingTask {

    /**
     * Class logger
     */
    private final static Logger logger = Logger.getLogger(FileMovingTask.class);

    /**
     * Configuration
     */
    private final RAConfiguration config;

    /**
     * This ProcessingTask accepts every message.
     */
    protected boolean canProcessMessage(Message message) {
        return true;
    }

    /**
     * Default constructor. Initialize the base class with task name, number of
     * worker threads and the timeout after an empty queue is assumed (note we
     * must service only one request per time to avoid overwriting files while
     * "repackaging" them).
     * 
     * @param config the configuration
     */
    public FileMovingTask(final RAConfiguration config) throws NullPointerException {
        // A single worker thread, so files with the same name are never moved concurrently.
        super("FileMovingTask", 1, 0);

        this.config = config;
    }

    /**
     * 
     * Move files to the final repository.
     * 
     */
    protected void process(final List<Message> msgList) {
        final String methodLogName = "FileMovingTask::process()";
        logger.trace("FileMovingTask::process()");

        // Loop through all Messages
        Iterator<Message> msgIter = msgList.iterator();
        while (msgIter.hasNext()) {
            // we already assume a RAMessage.
            RAMessage currentMessage = null;
            try {
                currentMessage = (RAMessage) msgIter.next();
            } catch (ClassCastException e) {
                // impossible, but nevermind
                continue;
            }

            try {
                // Perform the move
                File file = new File(currentMessage.getProcessedFilename());
                FileSystemOperations.moveToDir(file, new File(config.getString("ra.filemovingtask.directories.destination")));
                // The message keeps the new location so later tasks see the moved file.
                currentMessage.setProcessedFilename(config
                        .getString("ra.filemovingtask.directories.destination")
                        + System.getProperty("file.separator") + file.getName());
                logger.info("FileMovingTask::process() - Successfully moved " + file.getAbsolutePath() + " to "
                        + config.getString("ra.filemovingtask.directories.destination"));
            } catch (Exception e) {
                int timeout = config.getInteger("ra.timeout.after.error");

                logger.error("FileMovingTask::process() - " + e.getMessage());

                logger.info("FileMovingTask::process() - Suspending thread execution for " + timeout + " seconds.");
                try {
                    // On any failure the worker sleeps for the error timeout, e.g. 10 seconds,
                    // then re-queues the message and drops it from this batch.
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException ie) {
                    logger.error("FileMovingTask::process() - " + ie.getMessage());
                }

                put(currentMessage);
                // the instance of Message is destroied, remove it from the
                // vector
                msgIter.remove();
            }

        } // End loop over messages
    }

}
