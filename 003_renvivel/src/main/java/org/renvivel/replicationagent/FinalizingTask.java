package org.renvivel.replicationagent;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.ReplicationRequest;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * The FinalizingTask closes replication requests posted back by the stream, either by deleting
 * them or by marking them as replicated.<br>
 * <br>
 * Upon termination of the processing of a replication request, a ReplicationRequestDAO instance is
 * obtained and used to store the updated replication request.
 *
 */
public class FinalizingTask extends ProcessingTask
{
  private static final Logger logger = Logger.getLogger (FinalizingTask.class);

  /**
   * A reference to the configuration in operation.
   */
  private final RAConfiguration config;

  /**
   * Check whether a message can be processed.<br>
   * <br>
   * This task can process all incoming messages.
   *
   * @param message the Message to be assessed.
   *
   * @return always true.
   */
  @Override
  protected boolean canProcessMessage(Message message)
  {
    // Accepting every message means non-RAMessage types also reach process(), which filters them
    // by cast.
    return true;
  }

  /**
   * Task whose aim is to deal with Messages bearing replication requests on which processing has
   * come to a halt.
   *
   * @param config The configuration being used.
   *
   */
  public FinalizingTask(RAConfiguration config) throws NullPointerException
  {
    // The two numeric arguments are passed to ProcessingTask; PollingTask passes its polling
    // interval in the same position as the 0 here.
    super("FinalizingTask", 1, 0);
    this.config = config;
  }

  /**
   * Process a list of messages containing replication requests.<br>
   * <br>
   * Upon termination of the processing of a replication request, a ReplicationRequestDAO instance
   * is obtained and used to delete or update the replication request.<br>
   * <br>
   * On failure the message is put back on the queue after a pause.
   *
   * @param msgList the List of Message instances that are to be processed.
   *
   * @throws NullPointerException if msgList is null.
   */
  @Override
  protected void process(List<Message> msgList) 
  {
    String methodLogName = "FinalizingTask::process()";
    logger.trace("FinalizingTask::process()");

    // Iterate over the messages in search for RAMessage instances
    Iterator<Message> msgIter = msgList.iterator();
    while(msgIter.hasNext())
    {
      RAMessage currentMessage = null;

      // Skip anything that is not a valid RAMessage
      try
      {
        // Every message is consumed from the iterator; non-RAMessage entries stay in the list
        // untouched and flow on to the next task.
        currentMessage = (RAMessage) msgIter.next();
      }
      catch(ClassCastException e)
      {
        continue;
      }
      
      // Any failure, including a DAO that cannot be obtained, sends the message back to this
      // task's own queue instead of on down the stream.
      try
      {
        // Should we be interracting with the DB?
        if(config.getBoolean("ra.database.enabled") == true)
        {
          // Obtain a reference to the ReplicationRequest in this message.
          ReplicationRequest rr = currentMessage.getReplicationRequest();

          // REPLICATED is only applied when requests are kept; in delete mode the status is never
          // touched.
          ReplicationRequest.Status newStatus = ReplicationRequest.Status.REPLICATED;

          // Should we delete the object or just update its status?
          if(config.getBoolean("ra.finalizingtask.remove.requests") == true)
          {
            // Delete
            config.getReplicationRequestDAO().delete(rr);
            logger.info("FinalizingTask::process() - Successfully deleted Replication Request "
              + "for file_id " + rr.getFileId());
          }
          else
          {
            // Update
            rr.setStatusId(newStatus);
            config.getReplicationRequestDAO().update(rr);
            logger.info("FinalizingTask::process() - Successfully updated status to "
              + newStatus.toString() + " for Replication Request for file_id " + rr.getFileId());
          }
        }
      }
      catch(Exception e)
      {
        // The pause is in seconds and blocks this task's thread for the whole list, so later
        // messages in the same batch wait too.
        int timeout = config.getInteger("ra.timeout.after.error");
        logger.error("FinalizingTask::process() - " + e.getMessage());
        logger.info("FinalizingTask::process() - Suspending thread execution for " +
          timeout + " seconds.");
        
        try
        {
          // An interrupt only shortens the pause; the interrupt flag is not restored and
          // processing continues.
          Thread.sleep(timeout*1000);
        }
        catch(InterruptedException ie)
        {
          logger.error("FinalizingTask::process() - " + ie.getMessage());
        }

        // Push this message back on the queue
        put(currentMessage);

        // Finally remove it from the list, so that it won't leak to the next task
        msgIter.remove();
      }
    }
  }
}
