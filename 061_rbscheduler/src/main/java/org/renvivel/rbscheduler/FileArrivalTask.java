package org.renvivel.rbscheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.RecipeInputFile;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

// The FileArrivalTask class represents a task responsible for
// operating a polling loop that detects the availability of
// input data files required before launching a reduction block.
public class FileArrivalTask extends ProcessingTask
{
  static final Logger logger = Logger.getLogger(FileArrivalTask.class);
  private static final String classLogName = "FileArrivalTask";

  // A DownCounter is a wrapper for an int, and allows an int to be used
  // as a HashMap value.
  private class DownCounter
  {
    int count;

    DownCounter(int count)
    {
      this.count = count;
    }


    int decrementAndGet()
    {
      return --this.count;
    }
  }

  private final int pollingInterval;
  private final Date nextPollingTime;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  // The FileArrivalTask maintains two maps to maintain correspondence
  // between frame files and the reduction blocks waiting for those files
  // to become available. The closure of the task must not be initiated until
  // both maps are empty, and any input message object is either completely
  // assimilated into both maps or completely ignored.
  // The DownCounter values are the number of files still pending for the RBSMessage keys.
  private final HashMap<RBSMessage, DownCounter> rbsMessageMap =
    new HashMap<RBSMessage, DownCounter>();
  private final HashMap<File, HashSet<RBSMessage>> fileMap =
    new HashMap<File, HashSet<RBSMessage>>();

  private Message finishMessage = null;

  FileArrivalTask(RBSConfiguration config) throws NullPointerException
  {
    // The polling interval from the configuration is also passed to the superclass; it is read
    // again below and kept for this task's own timing.
    super(classLogName, 1, config.getInteger("rbs.required.file.polling.interval").intValue());
    logger.trace(classLogName + "::" + classLogName + "()");

    // Interpreted as seconds: it is multiplied by 1000 when the next polling time is set.
    pollingInterval = config.getInteger("rbs.required.file.polling.interval");
    // Set the nextPollingTime to the current time.
    nextPollingTime = new Date();
  }


  // Returns true for a FINISH message (type 1), and for an RBSMessage
  // of message type 6 whose RB state is 1.
  protected boolean canProcessMessage(Message message)
  {
    logger.trace(classLogName + "::canProcessMessage()");

    // The type-6 check comes before the cast so that only RBSMessages are asked for their RB
    // state; a non-RBSMessage of type 6 falls through and is refused.
    if ((message instanceof RBSMessage) && message.getMessageType() == RBSMessage.REDUCTION_BLOCK) {
      RBSMessage rbsMessage = (RBSMessage) message;
      boolean canProcess = (rbsMessage.getRBState() == 1);
      logger.debug(classLogName + "::canProcessMessage()"
        + ((canProcess) ? " - can" : " - cannot") + " process message ["
        + rbsMessage.getMessageIDString() + "].");
      return canProcess;
    } else if (message.getMessageType() == Message.MSG_FINISH) {
      logger.debug(classLogName + "::canProcessMessage()"
        + " - can process message [" + message.getMessageTypeString() + "].");
      return true;
    } else {
      logger.debug(classLogName + "::canProcessMessage()"
        + " - cannot process message [" + message.getMessageTypeString() + "].");
      return false;
    }
  }


  // Processes the reduction block messages in the messageList.
  // A message whose required files are all available is left in the messageList.
  // Otherwise, the message is removed from the messageList and entered into
  // both maps; it is added back to the messageList once all its files
  // have become available.
  // A FINISH message is held back until no reduction blocks are waiting for files.
  protected void process(List<Message> messageList)
  {
    logger.trace(classLogName + "::process()");

    // Files not yet seen by the FileArrivalTask.
    HashSet<File> pendingFileSet = new HashSet<File>();

    for (Iterator<Message> iterator = messageList.iterator(); iterator.hasNext();) {

      Message message = iterator.next();

      switch (message.getMessageType()) {
      case 1:
        // FINISH message
        finishMessage = message;
        iterator.remove(); // that is, removing the FINISH message from the messageList.
        logger.debug(classLogName + "::process() - "
          + "this task has been instructed to finish up.");
        break;
      case 6:
        RBSMessage rbsMessage = (RBSMessage) message;
        // Once FINISH is held, no further reduction blocks may arrive; accepting one could leave
        // it waiting after closure.
        if (finishMessage != null) {
          String errorMessage = classLogName + "::process() - "
            + "message received containing " + rbsMessage.getMessageIDString()
            + ", but this task is finishing up.";
          logger.fatal(errorMessage);
          throw new AssertionError(errorMessage);
        }
        ReductionBlock rb = rbsMessage.getReductionBlock();

        // Always Poll for files immediately a message is received,
        // rather than waiting for the polling interval to elapse.
        pendingFileSet.clear();
        logger.debug(classLogName + "::process()"
          + " - polling for raw files required by " + rbsMessage.getMessageIDString() + ".");
        pollForFiles(makeJavaFileList(rb.getRawFileList()).iterator(), null, pendingFileSet);
        logger.debug(classLogName + "::process()"
          + " - polling for calibration files required by " + rbsMessage.getMessageIDString() + ".");
        pollForFiles(makeJavaFileList(rb.getCalibFileList()).iterator(), null, pendingFileSet);
        // Counted from a set, so a file listed twice (or in both raw and calibration lists) counts
        // once, which keeps the counter equal to that block's number of fileMap entries.
        int pendingFileCount = pendingFileSet.size();
        if (pendingFileCount == 0) {
          logger.info(classLogName + "::process()"
            + " - " + rbsMessage.getMessageIDString() + " does not need to wait for any files.");
          // (All the input files required by the ReductionBlock are present)
          // Continue with the message unchanged.
        } else {
          logger.info(classLogName + "::process()"
            + " - " + rbsMessage.getMessageIDString() + " needs to wait for "
            + pendingFileCount + (pendingFileCount == 1 ? " file." : " files."));
          // Both maps are filled before the message is removed; the counter must equal the number
          // of distinct files added, or the count would never reach zero.
          rbsMessageMap.put(rbsMessage, new DownCounter(pendingFileCount));
          addToFileMap(pendingFileSet.iterator(), rbsMessage);
          // Removing the message from the messageList
          // must only happen when the message has been entered into both maps.
          iterator.remove();
        }
        break;
      default:
        String errorMessage = classLogName + "::process() - "
          + "cannot process message [" + message.getMessageTypeString() + "].";
        logger.fatal(errorMessage);
        throw new AssertionError(errorMessage);
      }
    }

    // The maps must be either both empty or both non-empty.
    if (rbsMessageMap.isEmpty() ^ fileMap.isEmpty()) {
      String errorMessage = classLogName + "::process() - "
        + "map correspondence violation detected: rbsMessageMap is"
        + (rbsMessageMap.isEmpty() ? "" : " not") + " empty, but fileMap is"
        + (fileMap.isEmpty() ? "." : " not.");
      logger.fatal(errorMessage);
      throw new AssertionError(errorMessage);
    }

    if (rbsMessageMap.isEmpty() && (finishMessage != null)) {
      logger.info(classLogName + "::process()"
        + " - no reduction blocks are waiting for files.");
      // Return immediately (without having to check whether
      // the polling interval has elapsed), passing on the held-back finishMessage.
      messageList.add(finishMessage);
      finishMessage = null;
      close();
      logger.debug(classLogName + "::process() - task closure initiated.");
      return;
    }

    // Any rbsMessage objects not currently in the rbsMessageMap
    // are already in the messageList by now.
    // It only remains to deal with messages that currently are in the rbsMessageMap.

    if (System.currentTimeMillis() < nextPollingTime.getTime()) {
      // (It is not yet time to poll for newly-arrived files)
      logger.debug(classLogName + "::process()"
        + " - it is not yet time to poll for newly-arrived files.");
      return;
    } else {
      // (It is time to poll for newly-arrived files)
      // Set nextPollingTime to one polling interval (in seconds) from now.
      nextPollingTime.setTime(System.currentTimeMillis() + pollingInterval * 1000);
      logger.debug(classLogName + "::process()"
        + " - next polling time: " + dateFormat.format(nextPollingTime) + ".");

      HashSet<File> availableFileSet = null;

      if (rbsMessageMap.isEmpty()) {
        logger.debug(classLogName + "::process()"
          + " - no reduction blocks are waiting for files.");
        return;
      } else {
        pendingFileSet.clear();
        availableFileSet = pendingFileSet; // reuse the disused pendingFileSet
        // Only files someone is still waiting for are polled, via the fileMap keys; the pending
        // set is passed as null so it is not refilled.
        pollForFiles(fileMap.keySet().iterator(), availableFileSet, null);
        if (availableFileSet.size() == 0) {
          logger.debug(classLogName + "::process()"
            + " - no new files have become available.");
          return;
        }
        // (Some files have become available for at least one reduction block)

        for (Iterator<File> availableIt = availableFileSet.iterator(); availableIt.hasNext();) {
          File file = availableIt.next();
          // The available file no longer needs to be waited for.
          for (Iterator<RBSMessage> pendingIt = fileMap.remove(file).iterator();
            pendingIt.hasNext();) {
            RBSMessage waitingMessage = pendingIt.next();
            logger.debug(classLogName + "::process() - file [" + file
              + "] has become available for " + waitingMessage.getMessageIDString() + ".");
            // Update the rbsMessageMap ... 
            int pendingFileCount = rbsMessageMap.get(waitingMessage).decrementAndGet();
            if (pendingFileCount != 0) {
              logger.info(classLogName + "::process()"
                + " - " + waitingMessage.getMessageIDString() + " is waiting for "
                + pendingFileCount + (pendingFileCount == 1 ? " file." : " files."));
            } else {
              logger.info(classLogName + "::process()"
                + " - all files have become available for " + waitingMessage.getMessageIDString() + ".");
              // A block is passed on only when its last file arrives; it joins the messageList
              // after the messages that were already present in this pass.
              rbsMessageMap.remove(waitingMessage);
              // Pass the message on, now that all its files are available.
              messageList.add(waitingMessage);
            }
          }
        }

        if (rbsMessageMap.isEmpty()) {
          logger.info(classLogName + "::process()"
            + " - no reduction blocks are waiting for files.");
          // The FINISH message is appended after any blocks released above, so it follows them in
          // the messageList.
          if (finishMessage != null) {
            messageList.add(finishMessage);
            finishMessage = null;
            close();
            logger.debug(classLogName + "::process() - task closure initiated.");
          }
        } else {
          logger.info(classLogName + "::process() - " + rbsMessageMap.size()
            + " reduction block" + ((rbsMessageMap.size() == 1) ? " is waiting for " : "s are waiting for a total of ")
            + fileMap.size() + " file" + ((fileMap.size() == 1) ? "." : "s."));
        }
      }
    }
  }


  // Returns a List<File> extracted from a List<RecipeInputFile>.
  private List<File> makeJavaFileList(List<RecipeInputFile> rifList)
  {
    logger.trace(classLogName + "::makeJavaFileList()");

    LinkedList<File> fileList = new LinkedList<File>();

    for (Iterator<RecipeInputFile> iterator = rifList.iterator(); iterator.hasNext();) {
      fileList.add(iterator.next().getFilePath());
    }

    return fileList;
  }


  // Polls for the files supplied by the iterator,
  // and adds all files to either the available or the pending Sets
  // as appropriate.
  // Either Set argument may be null, to prevent it being updated.
  private void pollForFiles(Iterator<File> iterator,
    Set<File> availableFileSet, Set<File> pendingFileSet)
  {
    logger.trace(classLogName + "::pollForFiles()");

    for (File file; iterator.hasNext();) {
      file = iterator.next();
      // Files seen as present here are not re-checked later, so a file that disappears afterwards
      // still counts as available.
      if (FileSystemOperations.exists(file)) {
        // (The file in question is available)
        logger.debug(classLogName + "::pollForFiles() - file [" + file + "] is available.");
        if (availableFileSet != null) {
          availableFileSet.add(file);
        }
      } else {
        // (The file in question is unavailable)
        logger.debug(classLogName + "::pollForFiles() - file [" + file + "] is pending.");
        if (pendingFileSet != null) {
          pendingFileSet.add(file);
        }
      }
    }
  }


  // Add entries to the fileMap associating each file supplied by the iterator
  // with the rbsMessage.
  // Create missing entries as necessary.
  private void addToFileMap(Iterator<File> iterator, RBSMessage rbsMessage)
  {
    logger.trace(classLogName + "::addToFileMap()");

    File file = null;
    HashSet<RBSMessage> messageSet = null;

    while (iterator.hasNext()) {
      file = iterator.next();
      // A file can be shared by several waiting blocks; each keeps its own counter, and one
      // arrival decrements all of them.
      if (fileMap.containsKey(file)) {
        // (fileMap already contains an entry for the file in question)
        messageSet = fileMap.get(file);
      } else {
        // (fileMap does not contain an entry for the file in question)
        messageSet = new HashSet<RBSMessage>();
        fileMap.put(file, messageSet);
        logger.debug(classLogName + "::addToFileMap() - "
          + "new file map entry created for file [" + file + "].");
      }
      messageSet.add(rbsMessage);
      logger.debug(classLogName + "::addToFileMap()"
        + " - added " + rbsMessage.getMessageIDString()
        + " to file map entry for file [" + file + "].");
    }
  }
}
