/*
 * Copies raw files named by incoming transfer-request messages to destination nodes, spreading
 * work round-robin and retrying on other nodes when a copy fails. The constructor parses the
 * comma-separated destination list into DestNode entries. process picks nodes from that list under
 * the task's monitor, runs the copy through getNodeURL, getFileCopyCommand and performCopy, and
 * passes each message on with putNext once it succeeds. A failed node is disabled for timeout_
 * seconds. When every node fails for a message, its priority value is raised, the thread sleeps,
 * the message is re-queued with put, and all nodes are enabled again.
 */
package org.renvivel.archivereplicator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.util.datatransfer.FileCopyCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Task copying raw files to one of a list of destination nodes.
 */
public class ARCopyTask extends ProcessingTask {

    static final Logger logger = Logger.getLogger(ARCopyTask.class);

    /**
     * Compared against the lower-cased configured category in getNodeURL, so any casing in
     * configuration matches; for this category the node URL is used without the message's
     * destination directory.
     */
    static final String ALL_FILE_CATG = "allFile";

    private final String copyCmdformat_;

    /**
     * Passed unchanged to every FileCopyCommand built by getFileCopyCommand.
     */
    private final long copyCmdTimeout_;

    private final File dataRawDir;

    private final String transReqCatg_;

    /**
     * Added to a message's priority each time the copy fails on every node; validated as strictly
     * positive by the configuration.
     */
    private final int priorityDecrement_;

    /**
     * Timeout to wait until client tries to reach a node again.
     */
    private long timeout_;

    /**
     * Per-destination availability record; its state is read and changed only inside synchronized
     * (this) blocks in process.
     */
    class DestNode {

        private String nodeName_;

        /**
         * Back-off period in seconds, compared with whole elapsed seconds in isAvailable.
         */
        private long timeout_;

        /**
         * Wall-clock milliseconds at which the node was disabled; zero after enable(), which makes
         * the elapsed time huge and the node available.
         */
        private long disablingTime_;

        DestNode(String nodeName) {
            nodeName_ = nodeName;
            enable();
        }

        void enable() {
            timeout_ = 0;
            disablingTime_ = 0;
        }

        void disable(long timeout) {
            timeout_ = timeout;
            disablingTime_ = System.currentTimeMillis();
        }

        String getName() {
            return nodeName_;
        }

        boolean isAvailable() {
            // Elapsed time is truncated to whole seconds and must strictly exceed timeout_: with
            // timeout_ = 30, a node disabled 30.9 s ago gives 30, not above 30, so it stays
            // unavailable until 31 s have passed.
            long elapsedTimeInSec = (System.currentTimeMillis() - disablingTime_) / 1000;
            if (elapsedTimeInSec > timeout_) {
                return true;
            } else {
                return false;
            }

        }
    }

    private static final String classLogName = "ARCopyTask";

    /**
     * List of destination nodes.
     */
    private final Vector<DestNode> destVector_ = new Vector<DestNode>();

    /**
     * Begin index of the dest node vector for a process
     */
    private int beginIndex_;

    /**
     * Constructor for ARCopyTask.
     *
     * @param config ARCopyTaskConfiguration
     * @param taskName the name of the task
     */
    public ARCopyTask(ARCopyTaskConfiguration config, String taskName) {
        // Passes the configured copy thread count and a priority comparator for ARMessage ordering
        // to the base task.
        super(taskName, config.getNbCopyThread(),0,new ARMessagePriorityComparator());

        String methodLogName = classLogName + "::" + getTaskName() + "::ARCopyTask()";

        if (config == null) {
            String message = methodLogName + "- config must not be null.";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }

        copyCmdformat_ = config.getCopyCmd();
        timeout_ = config.getTimeout();
        dataRawDir = new File(config.getDataRawDir());

        String destSep = ",";
        String destList = config.getDestList();
        // StringTokenizer skips empty tokens, so "a,,b," yields two nodes and a list of only
        // commas yields none.
        StringTokenizer destListToken = new StringTokenizer(destList, destSep);

        String curDest = new String();
        while (destListToken.hasMoreTokens()) {
            curDest = destListToken.nextToken();
            destVector_.add(new DestNode(curDest));
        }
        // Guarantees destVector_.size() > 0, which the modulo arithmetic in process relies on.
        if (destVector_.isEmpty()) {
            String message = "No destination node has been defined";
            logger.error(methodLogName + "- " + message);
            throw new RuntimeException(message);
        }
        beginIndex_ = 0;
        // Stored lower-cased so canProcessMessage and getNodeURL only need to lower-case the other
        // side.
        transReqCatg_ = config.getTransferRequestCatg().toLowerCase();
        copyCmdTimeout_ = config.getCmdTimeout();
        priorityDecrement_ = config.getPriorityDecrement();

    }

    @Override
    protected boolean canProcessMessage(Message message) {
        ARMessage armessage = (ARMessage) message;
        String messageTransReqCatg = armessage.getTransReqCatg();
        // Case-insensitive match on the request category; messages with no category are never
        // accepted.
        return (messageTransReqCatg!= null) && transReqCatg_.contentEquals(messageTransReqCatg.toLowerCase());
    }

    /**
     * process method.
     *
     * @param msgList List
     *
     */
    @Override
    protected void process(List<Message> msgList) {

        String methodLogName = classLogName + "::" + getTaskName() + "::process()";

        Iterator<Message> msgIterator = msgList.iterator();

        ARMessage message = null;
        DestNode destNode;
        
        /* Get begin index in the destination vector */
        int localIndex;
        // Each call starts one node further along: with 3 nodes and beginIndex_ = 2, this call
        // starts at index 2 and the next at 0.
        synchronized (this) {
                localIndex = beginIndex_;
                beginIndex_ = (beginIndex_ + 1) % destVector_.size();
        }

        while (msgIterator.hasNext()) {
            message = (ARMessage) msgIterator.next();

            boolean copySucceeded = false;
            // Shutdown messages skip copying and go straight to putNext.
            if (message.getMessageType() == Message.MSG_SHUTDOWN) {
                copySucceeded = true;
            }
            int nbTries = 0;
            // Allows at most one failed attempt per node in the list for each message; a success
            // ends the loop at once.
            while ((!copySucceeded) && (nbTries < destVector_.size())) {
                synchronized (this) {
                    // Advances localIndex until it lands on an available node, holding the monitor
                    // the whole time so other threads cannot disable or enable nodes mid-scan.
                    do {
                        destNode = destVector_.elementAt(localIndex);
                        localIndex = (localIndex + 1) % destVector_.size();
                    } while (!destNode.isAvailable());
                }

                // Performs the copy to the selected node
                if (performCopy(message, destNode.getName()) == 0) {
                    logger.info(methodLogName + " - " + message.getRawFileName() + " successfully copied");
                    copySucceeded = true;
                } else {
                    logger.error(methodLogName + " - " + message.getRawFileName()
                            + " copying on " + destNode.getName() + " failed");
                    nbTries++;
                    synchronized (this) {
                        // The node stays skipped by every thread for the next timeout_ seconds.
                        destNode.disable(timeout_);
                    }
                }
            }
            // Reached only after destVector_.size() consecutive failures for this message.
            if (!copySucceeded) {
                logger.error(message.getRequestId() + " request failed");
                logger.error(methodLogName + " - Could not copy " + message.getRawFileName());
                /* Wait */
                try {
                    decreasePriority(message);
                    // timeout_ is in seconds, so this blocks the processing thread for the full
                    // back-off before re-queueing.
                    Thread.sleep(timeout_ * 1000);
                    put(message);
                    // After the back-off every node is made available again, whatever its own
                    // disable time.
                    Iterator<DestNode> it = destVector_.iterator();
                    while (it.hasNext()) {
                        destNode = it.next();
                        synchronized (this) {
                            destNode.enable();
                        }
                    }
                } catch (InterruptedException exception) {
                    String errorMessage = new StringBuilder().append(methodLogName).append(" - ").append("Process suspension failed").append(
                            exception.getMessage()).toString();
                    logger.error(errorMessage);
                    Iterator<DestNode> it = destVector_.iterator();
                    while (it.hasNext()) {
                        destNode = it.next();
                        synchronized (this) {
                            destNode.enable();
                        }
                    }
                    try {
                        put(message);
                    } catch (Exception requeueException) {
                        logger.error(methodLogName + " - Could not requeue " + message.getRawFileName());
                    }
                    // Restores the thread's interrupt flag after the message has been re-queued,
                    // so the caller can see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            else {
                // Only successfully copied messages and shutdown messages are forwarded to the
                // next stage.
                putNext(message);
            }
        }
        // Empties the caller's list once every message has been either forwarded or re-queued.
        msgList.clear();
    }

    /**
     * Returns 0 when the copy command exits with status 0, otherwise -1; the listed checked
     * exceptions and IllegalStateException are logged and mapped to -1 rather than propagated.
     */
    private int performCopy(ARMessage reqMessage, String destNode) {

        int retStatus = 0;
        String methodLogName = classLogName + "::" + getTaskName() + "::performCopy()";

        if ((reqMessage == null) || (destNode == null)) {
            final String message = new StringBuilder().append(methodLogName).append(" - ").append(
                    "Message or url destination not specified").toString();
            logger.error(message);
            throw new IllegalArgumentException(message);
        }

        try {
            URL destNodeURL = getNodeURL(reqMessage, destNode);

            FileCopyCommand copyCmd = getFileCopyCommand(reqMessage, destNodeURL);

            String fileName = reqMessage.getRawFileName();
            File rawFile = new File(dataRawDir.getAbsolutePath()
                    + File.separatorChar + fileName);
            logger.info(methodLogName + " - Start copy of "
                    + rawFile.getAbsolutePath());
            logger.info(methodLogName + " Execution of "
                    + copyCmd.getCommandLine());

            // On a non-zero exit, both standard output and standard error are logged before
            // returning -1.
            if (copyCmd.execute() == 0) {

                String cmdOutput = copyCmd.getStandardOutputString();

                if ((cmdOutput != null) && (cmdOutput.length() != 0)) {
                    logger.info(methodLogName + " - " + cmdOutput);
                }
                logger.info(methodLogName + " - Copy "
                        + rawFile.getAbsolutePath() + " successful");
            } else {
                String cmdOutput = copyCmd.getStandardOutputString();
                if ((cmdOutput != null) && (cmdOutput.length() != 0)) {
                    logger.error(methodLogName + " - " + cmdOutput);
                }
                String cmdError = copyCmd.getStandardErrorString();
                if ((cmdError != null) && (cmdError.length() != 0)) {
                    logger.error(methodLogName + " - " + cmdError);
                }
                logger.error(methodLogName + " - Could not copy "
                        + rawFile.getAbsolutePath());
                retStatus = -1;
            }

        } catch (MalformedURLException e) {
            logger.error(e.getMessage());
            retStatus = -1;
        } catch (IOException e) {
            logger.error(e.getMessage());
            retStatus = -1;

        } catch (IllegalStateException e) {
            logger.error(e.getMessage());
            retStatus = -1;
        } catch (InterruptedException e) {
            logger.error(e.getMessage());
            retStatus = -1;
        } catch (TimeoutException e) {
            logger.error(e.getMessage());
            retStatus = -1;
        }

        return retStatus;
    }

    /**
     * Appends the target directory to the node URL if necessary.
     *
     * @param message The transfer request message
     * @param destNode The URL of the destination node
     *
     * @throws MalformedURLException If a problem occurs building the URL.
     */
    protected URL getNodeURL(ARMessage message, String destNode) throws
            MalformedURLException {

        /* Build the complete destination url */
        URL destNodeURL = null;

        destNodeURL = new URL(destNode);
        if (transReqCatg_.compareTo(ALL_FILE_CATG.toLowerCase()) != 0) {

            URL proviURL = new URL(destNode);
            String destDir = message.getTransferDestDir();
            // With no destination directory, the node URL is returned exactly as configured.
            if (destDir != null) {
                destNodeURL = new URL(proviURL.getProtocol(), proviURL.getHost(),
                        proviURL.getPort(), destDir);
            }
        }
        return destNodeURL;
    }

    /**
     * Builds a FileCopyCommand instance.
     *
     * @param message The transfer request message
     * @param destNodeURL The destination URL
     *
     * @return A properly configured FileCopyCommand instance
     */
    protected FileCopyCommand getFileCopyCommand(ARMessage message,
            URL destNodeURL) {

        File rawFile = new File(dataRawDir.getAbsolutePath() + File.separatorChar
                + message.getRawFileName());
        String VERSION = "1";
        String copyUser = message.getTransferUser();
        FileCopyCommand copyCmd = null;

        // The variant with a user is chosen only when the message carries a transfer user; the
        // version argument is always "1".
        if (copyUser == null) {
            copyCmd = new FileCopyCommand(copyCmdformat_, rawFile.getAbsolutePath(),
                    message.getRawFileId(), VERSION, destNodeURL, copyCmdTimeout_);
        } else {
            copyCmd = new FileCopyCommand(copyCmdformat_, rawFile.getAbsolutePath(),
                    message.getRawFileId(), VERSION, copyUser, destNodeURL,
                    copyCmdTimeout_);
        }

        return copyCmd;
    }

    private void decreasePriority(ARMessage message) {
        // A raised priority is applied only if it stays at or below 32767: priority 32760 with a
        // decrement of 10 gives 32770, so the priority is left unchanged.
        Integer MAX_PRIORITY_TRANSFER = 32767;     
        Integer newPriority = message.getPriority() + priorityDecrement_;
        if (newPriority <= MAX_PRIORITY_TRANSFER) {
            message.setPriority(newPriority);
            logger.warn("Priority transfer for " + message.getRawFileName()
                    + " set to " + newPriority);
        }
    }

}
//~ End - Class ARCopyTask
