package org.renvivel.rbscheduler;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * <code>RBSCompletionTask</code> receives <code>Message</code>'s of type <code>RBSMessage</code> containing
 * <code>ReductionBlock</code>s that have either successfully completed, or have failed and information on the failure
 * has already been stored in the <code>ReductionBlock</code>.
 */
public class RBSCompletionTask extends ProcessingTask {

 /* Logging */
 static final Logger logger = Logger.getLogger(RBSCompletionTask.class);

 /* Class name for log messages */
 private static final String classLogName = RBSCompletionTask.class.getSimpleName();



 ////////////////////
 //
 // Public Methods
 //

 RBSCompletionTask() {
  // One thread only; no loop delay
  super(classLogName, 1, 0);

  logger.trace("RBSCompletionTask::RBSCompletionTask()");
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
  logger.trace("RBSCompletionTask::canProcessMessage()");

  // Message types from 6 upwards carry reduction blocks
  boolean canProcess = message.getMessageType() >= 6;

  logger.debug("RBSCompletionTask::canProcessMessage()" + (canProcess ? " - can process message [" : " - cannot process message [") +
    message.getMessageTypeString() + "].");
  return canProcess;
 }



 protected void process(List<Message> messageList) throws IllegalStateException {
  logger.trace("RBSCompletionTask::process()");

  RBSMessage     rbsMessage;
  ReductionBlock rb;

  rbsMessage = null;
  rb         = null;

  for (Message message : messageList) {

   rbsMessage = null;
   if (message instanceof RBSMessage) {
    rbsMessage = (RBSMessage) message;
   }
   else {
    // A non-RBS message at this point means the type filter is wrong, so it is treated as an
    // assertion failure rather than being ignored.
    String errorMessage = "RBSCompletionTask::process() - message of type [" + message.getMessageTypeString() + "] received;" +
      " this message type should never reach this task.";
    logger.fatal(errorMessage);
    throw new AssertionError(errorMessage);
   }

   rb = rbsMessage.getReductionBlock();

   // Check on the outcome of the reduction block
   switch (rbsMessage.getRBState()) {
    case 4: // Executed
     logger.info("RBSCompletionTask::process() - " + rbsMessage.getMessageIDString() + " has been successfully executed.");
     break;
    case 2: // Failed with internal error
     logger.error("RBSCompletionTask::process() - " + rbsMessage.getMessageIDString() + " has failed; internal error checking" +
       " detected a problem.");
     break;
    case 3: // Failed with external error
     logger.error("RBSCompletionTask::process() - " + rbsMessage.getMessageIDString() + " has failed; an external error" +
       " was detected.");
     break;
    // States 0 and 1 mean the block never finished processing, so reaching completion in either
    // state is an illegal state.
    case 0:
    case 1:
     String errorMessage = "RBSCompletionTask::process() - message received containing " + rbsMessage.getMessageIDString() +
       ", which is in illegal state [" + rb.getRBStateString() + "].";
     logger.fatal(errorMessage);
     throw new IllegalStateException(errorMessage);
    default:
     errorMessage = "RBSCompletionTask::process() - message received containing " + rbsMessage.getMessageIDString() +
       ", which is in unknown state [" + rb.getRBStateString() + "].";
     logger.fatal(errorMessage);
     throw new AssertionError(errorMessage);
   }

   logger.info("RBSCompletionTask::process() - finished with " + rbsMessage.getMessageIDString() + ".");

  }
 }


 //
 // End of Protected Methods
 //
 ////////////////////

}
