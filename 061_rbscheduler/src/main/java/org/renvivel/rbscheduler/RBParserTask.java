package org.renvivel.rbscheduler;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class RBParserTask extends ProcessingTask {

 /* Logging */
 static final Logger logger = Logger.getLogger(RBParserTask.class);

 /* Class name for log messages */
 private static final String classLogName = RBParserTask.class.getSimpleName();



 ////////////////////
 //
 // Public Methods
 //

 RBParserTask() {
  // One thread only; no loop delay
  super(classLogName, 1, 0);

  logger.trace("RBParserTask::RBParserTask()");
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
  // This accepts the same type 6, state 1 messages as RBExpanderTask; it is the parse step that
  // decides whether a block remains in state 1.
  logger.trace("RBParserTask::canProcessMessage()");

  // Message type 6 carries a reduction block; state 1 is a received reduction block
  if ((message instanceof RBSMessage) && (message.getMessageType() == RBSMessage.REDUCTION_BLOCK)) {

   RBSMessage rbsMessage = (RBSMessage) message;

   boolean canProcess = ((rbsMessage.getRBState() == 1));

   logger.debug("RBParserTask::canProcessMessage()" + (canProcess ? " - can" : " - cannot") +
     " process message [" + rbsMessage.getMessageIDString() + "].");
   return canProcess;
  }

  logger.debug("RBParserTask::canProcessMessage() - cannot process message [" + message.getMessageTypeString() + "].");
  return false;
 }



 protected void process(List<Message> messageList) throws IllegalStateException {
  logger.trace("RBParserTask::process()");

  RBSMessage     rbsMessage; // Message containing ReductionBlock of interest
  ReductionBlock rb;         // Reduction block in the rbsMessage

  rbsMessage = null;
  rb         = null;

  for (Message message : messageList) {

   rbsMessage = (RBSMessage) message;
   rb = rbsMessage.getReductionBlock();

   // A block that fails to parse is moved to state 2, so the expander, which only accepts state 1,
   // skips it.
   if (rb.parseRB()) {
    logger.info("RBParserTask::process() - parsed " + rbsMessage.getMessageIDString() + ".");
   }
   else {
    logger.error("RBParserTask::process() - could not parse " + rbsMessage.getMessageIDString() + ".");
    // State 2: failed with internal error
    rb.setRBState(2);
   }
  }
 }


 //
 // End of Protected Methods
 //
 ////////////////////

}
