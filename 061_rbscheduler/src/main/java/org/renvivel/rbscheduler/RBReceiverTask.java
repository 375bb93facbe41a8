package org.renvivel.rbscheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.FileExtensionFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * <code>RBReceiverTask</code> is responsible for picking up reduction blocks.  Operation depends on whether it is
 * daemon mode, single pass mode, or named RB mode.  In daemon mode, the reduction block directory is polled according
 * to the configured polling interval; in single pass mode it is read once; in named RB mode the reduction blocks are
 * taken from the remaining command line arguments.  Reduction block files are recognised by the configured received
 * file extension.  Picked-up RBs are converted into <code>ReductionBlock</code>s and <code>RBSMessage</code>s, with the
 * reduction block state being updated to received.
 */
public class RBReceiverTask extends ProcessingTask {

 /* Logging */
 static final Logger logger = Logger.getLogger(RBReceiverTask.class);

 /* Class name for log messages */
 private static final String classLogName = RBReceiverTask.class.getSimpleName();

 /* The RBS configuration */
 private final RBSConfiguration configuration;

 /* Whether daemon mode is selected */
 private final boolean daemonMode;

 /* Reduction block directory to be polled */
 private final File rbDirectory;

 /* Directory polling interval */
 private final int pollingInterval;

 /* Extension filter for reduction blocks */
 private final FileExtensionFilter rbFileExtensionFilter;

 /* Time after which to poll the directory again */
 private final Date nextPollingTime;

 /* Date format for logging */
 private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");



 ////////////////////
 //
 // Public Methods
 //

 RBReceiverTask(RBSConfiguration configuration) throws NullPointerException {
  // One thread only; in daemon mode the loop delay is the polling interval
  super(classLogName, 1, (configuration.getBoolean("rbs.daemon.mode") ? (int) configuration.getInteger("rbs.rb.directory.polling.interval") : 1));

  logger.trace("RBReceiverTask::RBReceiverTask()");

  this.configuration = configuration;

  daemonMode = configuration.getBoolean("rbs.daemon.mode");
  rbDirectory = new File(configuration.getString("rbs.rb.directory"));
  pollingInterval = configuration.getInteger("rbs.rb.directory.polling.interval");
  rbFileExtensionFilter = new FileExtensionFilter(configuration.getString("rbs.rb.received.file.extension"));
  nextPollingTime = new Date();
 }


 //
 // End of Public Methods
 //
 ////////////////////



 ////////////////////
 //
 // Protected Methods
 //

 protected boolean canProcessMessage(Message message) {
  logger.trace("RBReceiverTask::canProcessMessage()");

  logger.debug("RBReceiverTask::canProcessMessage() - cannot process message [" + message.getMessageTypeString() + "].");
  return false;
 }



 protected void process(List<Message> messageList) {
  logger.trace("RBReceiverTask::process()");

  // The receiver only produces messages, so it must start with an empty list; it never accepts any
  // input because canProcessMessage always returns false.
  if (!messageList.isEmpty()) {
   String message = "RBReceiverTask::process() - message list not empty [" + messageList.size() + " elements]" +
     " at start of method.";
   logger.fatal(message);
   throw new AssertionError(message);
  }

  File[] rbFileArray; // List of RB files found
  rbFileArray = null;

  if (daemonMode) {

   // If there is nothing to do
   if (System.currentTimeMillis() < nextPollingTime.getTime()) {
    logger.debug("RBReceiverTask::process() - nothing to do yet.");
    return;
   }
   // If there is something to do
   else {
    // Set the next polling time (interval in seconds)
    nextPollingTime.setTime(System.currentTimeMillis() + (pollingInterval * 1000));
    logger.debug("RBReceiverTask::process() - next polling time: " + dateFormat.format(nextPollingTime) + ".");

    rbFileArray = getNewReductionBlocks();
   }
  }
  // Non-daemon mode
  else {

   if (configuration.getBoolean("rbs.single.pass.mode")) {
    rbFileArray = getNewReductionBlocks();
   }
   else {
    if (configuration.getBoolean("rbs.named.rb.mode")) {
     // Get list of RBs to be scheduled from the remaining command line arguments
     String[] commandLineArguments = configuration.getRemainingCommandLineArguments();

     // Check that the file is a reduction block and add it
     LinkedList<File> rbFileList;
     rbFileList = new LinkedList<File>();
     File rbFile = null;

     for (int i = 0; i < commandLineArguments.length; i++) {
      // Named files are filtered by extension on their name alone, without a directory, and any
      // path given on the command line is kept.
      if (rbFileExtensionFilter.accept(null, commandLineArguments[i])) {
       // Use the filename with any path specified on the command line
       rbFile = new File(commandLineArguments[i]);

       if (FileSystemOperations.isFile(rbFile)) {
        rbFileList.add(rbFile);
       }
       else {
        if (FileSystemOperations.exists(rbFile)) {
         // This is an error in the file/directory passed, not an error from getNewReductionBlocks()
         logger.error("RBReceiverTask::process() - [" + rbFile + "] is not a file.");
        }
        else {
         // This is an error in the filename passed, not an error from getNewReductionBlocks()
         logger.error("RBReceiverTask::process() - file [" + rbFile + "] does not exist.");
        }
       }
      }
      else {
       // This is an error in the filename passed, not an error from getNewReductionBlocks()
       logger.error("RBReceiverTask::process() - file [" + commandLineArguments[i] + "] does not have the correct extension [" + rbFileExtensionFilter.getFileExtension() + "] to be a reduction block - ignoring it.");
      }
     }

     // Convert list of received rb files to array
     rbFileArray = rbFileList.toArray(new File[rbFileList.size()]);
    }
    else {
     logger.fatal("RBReceiverTask::process() - RBS mode not recognised.");
     // Exactly one of daemon, single-pass or named mode must be configured; any other combination
     // is treated as a programming error.
     throw new AssertionError("RBReceiverTask::process() - RBS mode not recognised.");
    }
   }
  }

  ReductionBlock rb    = null; // Reduction block
  RBSMessage     rbsMessage = null; // Message to be sent with reduction block

  // Wrap each file in a reduction block and a message; state 1 marks it as received
  for (int i = 0; i < rbFileArray.length; i++) {
   rb = new ReductionBlock(rbFileArray[i]);

   rbsMessage = new RBSMessage(rb);

   // A block enters the pipeline only if it can be marked received; otherwise it is logged and
   // dropped.
   if (rb.setRBState(1)) {
    messageList.add(rbsMessage);
    logger.info("RBReceiverTask::process() - accepted " + rbsMessage.getMessageIDString() + " for processing.");
   }
   else {
    // Internal error
    logger.error("RBReceiverTask::process() - could not mark " + rbsMessage.getMessageIDString() + " as being in progress - ignoring it.");
    continue;
   }
  }
  if (messageList.isEmpty()) {
   // Not an error
   if (daemonMode) {
    logger.debug("RBReceiverTask::process() - no reduction blocks accepted for processing.");
   }
   else {
    logger.info("RBReceiverTask::process() - no reduction blocks accepted for processing.");
   }
  }
  else {
   // Not an error
   logger.info("RBReceiverTask::process() - " + messageList.size() + " reduction block" + (messageList.size() == 1 ? "" : "s") +
     " accepted for processing.");
  }

  // If not in daemon mode then there will be nothing more for this task to do, so shut down.
  if (!daemonMode) {
   // Message type 1: finish
   messageList.add(new Message(Message.MSG_FINISH));
   logger.debug("RBReceiverTask::process() - MSG_FINISH sent.");

   // Shut down the task thread cleanly when the thread next wakes
   close();
   logger.debug("RBReceiverTask::process() - task closure initiated.");
  }

 }


 //
 // End of Protected Methods
 //
 ////////////////////



 ////////////////////
 //
 // Private Methods
 //

 private File[] getNewReductionBlocks() {
  logger.trace("RBReceiverTask::getNewReductionBlocks()");

  File[] rbFileArray; // List of RB files found

  rbFileArray = rbDirectory.listFiles(rbFileExtensionFilter);
  // listFiles returns null when the directory cannot be read, so an empty array is substituted and
  // the poll simply finds nothing.
  if (rbFileArray == null) {
   logger.error("RBReceiverTask::getNewReductionBlocks() - unable to list files in reduction block directory [" + rbDirectory + "].");
   rbFileArray = new File[0];
  }

  // Exclude anything that is not a regular file
  LinkedList<File> rbFileList = new LinkedList<File>();
  for (int i = 0; i < rbFileArray.length; i++) {
   // Directories or other non-regular entries whose names match the extension are excluded.
   if (FileSystemOperations.isFile(rbFileArray[i])) {
    logger.debug("RBReceiverTask::getNewReductionBlocks() - retaining file [" + rbFileArray[i] + "].");
    rbFileList.add(rbFileArray[i]);
   }
   else {
    logger.debug("RBReceiverTask::getNewReductionBlocks() - ignoring non-file [" + rbFileArray[i] + "].");
   }
  }

  // Convert list of received rb files to array
  rbFileArray = rbFileList.toArray(new File[rbFileList.size()]);

  logger.debug("RBReceiverTask::getNewReductionBlocks() - " + rbFileArray.length + " reduction block" + (rbFileArray.length == 1 ? "" : "s") + " found.");

  return rbFileArray;
 }


 //
 // End of Private Methods
 //
 ////////////////////

}
