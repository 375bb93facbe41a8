package org.renvivel.replicationagent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.ReplicationRequest;
import org.renvivel.util.dal.ReplicationRequestComparator;
import org.renvivel.util.dal.ReplicationRequestDAO;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * A Task whose aim is to poll for available tasks at regular intervals on a database.<br>
 * <br>
 * The polling period is defined in the configuration file and cannot be changed on the fly.<br>
 * <br>
 * Each poll yields a list of replication requests, sorted with a ReplicationRequestComparator.<br>
 * <br>
 * Upon processing of this list, the status of each request is updated by this task and a Message
 * instance encapsulating each request is made available to the next task.
 *
 */
public class PollingTask extends ProcessingTask
{
  static final Logger logger = Logger.getLogger(PollingTask.class);

  /**
   * The name under which this entity reports in the logs.
   */
  private static final String classLogName = "PollingTask";

  /**
   * A reference to the configuration in operation.
   */
  private final RAConfiguration config;

  /**
   * The polling period, in seconds.
   */
  private final int pollingInterval;

  /**
   * The next time to poll the database, as a Date.
   */
  private final Date nextPollingTime;

  /**
   * A formatter for printing dates and times.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  /**
   * Create a new PollingTask, which will run at the specified polling period.
   *
   * @param config the RAConfiguration to be used by this task.
   *
   * @throws NullPointerException if config is null.
   */
  public PollingTask(RAConfiguration config) throws NullPointerException
  {
    // The polling interval is read twice, once for the base task period and once for the internal
    // next-poll check, so both always agree.
    super("PollingTask", 1, config.getInteger("ra.pollingtask.polling.interval").intValue());
    String methodLogName = "PollingTask::PollingTask(NTSConfiguration)";
    logger.trace("PollingTask::PollingTask(NTSConfiguration)");

    this.config = config;
    pollingInterval = config.getInteger("ra.pollingtask.polling.interval");

    // Mark next polling time as now. This will force the polling on the first invocation. 
    nextPollingTime = new Date();
  }

  /**
   * Check whether a message can be processed by this task.
   *
   * @param message the Message to be checked.
   *
   * @return always false.
   *
   * @throws NullPointerException if message is null.
   */
  @Override
  protected boolean canProcessMessage(Message message)
  {
    String methodLogName = "PollingTask::canProcessMessage()";
    logger.trace("PollingTask::canProcessMessage()");

    // PollingTask instances actually should process no message at all.

    logger.debug("PollingTask::canProcessMessage() - cannot process message ["
      + message.getMessageTypeString() + "].");

    return false;
  }

  /**
   * Polls the database for scheduled replication requests and creates Message instances that can
   * be processed by the next task.<br>
   * <br>
   * The list receives one Message instance wrapping each accepted request.<br>
   * <br>
   * Upon processing, the status of each request is set to pending by this task and a Message
   * instance encapsulating each request is made available to the next task.
   *
   * @param msgList the List of Messages to be processed.
   *
   * @throws NullPointerException if msgList is null.
   */
  @Override
  protected void process(List<Message> msgList)
  {
    String methodLogName = "PollingTask::process()";
    logger.trace("PollingTask::process()");

    // If used correctly this list will be empty, that is, empty except for possible Messages that
    // were not forwarded by the previous task...
    if((msgList.size())!= 0)
    {
      // Complain otherwise
      logger.warn("PollingTask::process() - " + msgList.size() + " unexpected message" +
        (msgList.size() != 1 ? "s" : "") + " will be forwarded to the next task.");
    }

    try
    {
      List<ReplicationRequest> replicationRequests = new ArrayList<>();
      ReplicationRequestDAO rrDAO = config.getReplicationRequestDAO();

      // Is it time to poll yet?
      if(System.currentTimeMillis() < nextPollingTime.getTime() )
      {
        logger.debug("PollingTask::process() - nothing to do yet.");

        return;
      }

      // Set next polling time.
      nextPollingTime.setTime(System.currentTimeMillis() + pollingInterval*1000);
      logger.debug("PollingTask::process() - next polling time: "
        + (dateFormat.format(nextPollingTime)) + ".");

      try
      {
        // With the database disabled the DAO is null and the request list stays empty, so nothing
        // is forwarded.
        if(rrDAO != null) // Do we have a database connected?
        {
          replicationRequests = rrDAO.findByStatus(ReplicationRequest.Status.SCHEDULED);
          // Are we allowed to have duplicated requests?
          if(!config.getBoolean("ra.allow.duplicated.files"))
          {
            // No?
            // Then remove duplicated requests but keep ordering
            replicationRequests = removeDuplicateWithOrder(replicationRequests);
          }
        }
      }
      catch(DAOException e)
      {
        // Something bad happened while interracting with the DB.
        // Complain, ignore for now, and make sure we will not crash.
        logger.error(e.getMessage());
      }

      RAMessage currentMessage = null;
      int acceptedReplicationRequest = 0;

      logger.debug("Replication Requests before sorting (id, priority, submission time)");
      for(ReplicationRequest rr : replicationRequests)
      {
        logger.debug(rr.getFileId() + " " + rr.getPriority() + " " + rr.getSubmissionTime());
      }
      
      // Sorting decides the order in which messages are added to msgList and therefore the order
      // the next task sees them.
      Collections.sort(replicationRequests, new ReplicationRequestComparator());
      
      logger.debug("Replication Requests after sorting (name, priority, creation time)");
      for(ReplicationRequest rr : replicationRequests)
      {
        logger.debug(rr.getFileId() + " " + rr.getPriority() + " " + rr.getSubmissionTime());
      }

      for(ReplicationRequest rr : replicationRequests)
      {
        logger.debug("Processing: " + rr.getFileId());
        try
        {
          // Update the request status
          rr.setStatusId(ReplicationRequest.Status.PENDING);
          
          // Store values to DB
          rrDAO.update(rr);

          // Create a new Message
          currentMessage = new RAMessage(rr);

          // Add the Message instance to the message list, which the stream handed to our
          // process() method.
          msgList.add(currentMessage);

          logger.debug("PollingTask::process() - accepted [" + rr.getFileId() + "] for processing.");

          acceptedReplicationRequest++;
        }
        catch(DAOException e)
        {
          // Something bad happened while interracting with the DB.
          // Complain, ignore for now, and make sure we will not crash.
          logger.error(e.getMessage());
        }
      }

      logger.debug("PollingTask::process() - " + acceptedReplicationRequest + " replication request" +
        (acceptedReplicationRequest == 1 ? "" : "s") + " accepted for processing.");

      // In single pass mode, send back a shutdown message and exit
      if(config.getBoolean("ra.single.pass.mode")) {
        msgList.add(new Message(Message.MSG_SHUTDOWN));
        close();
      }
    }
    catch(DAOException e)
    {
        // Something bad happened while interracting with the DB.
        // Complain, ignore for now, and make sure we will not crash.
        logger.error(e.getMessage());      
    }
  }

  /**
   * Remove all duplicates from within a List while keeping the original order.<br>
   * <br>
   * Duplicates are detected with the equals() method of ReplicationRequest.
   *
   * @return a List containing the elements of list, in order, with duplicates removed.
   *
   * @param list the List to be cleared.
   *
   * @throws NullPointerException if list is null.
   */
  public static List<ReplicationRequest> removeDuplicateWithOrder(List<ReplicationRequest> list)
  {
    logger.debug("PollingTask::removeDuplicateWithOrder() <<");

    List<ReplicationRequest> newList = new ArrayList<>();

    // Uses equals() through contains(), so this is quadratic in the list size; fine for modest
    // poll results.
    for(ReplicationRequest rr : list)
    {
      // If the list does not contain this element, it is not a duplicate and can therefore
      // be safely added to the return list.
      if(!newList.contains(rr))
      {
        // The first occurrence is kept, preserving the input order of the survivors.
        newList.add(rr);

        logger.debug("PollingTask::removeDuplicateWithOrder() - " + rr.getFileId()
          + " accepted for processing");
      }
      else
      {
        // This is a duplicate. Reject it.
        logger.debug("PollingTask::removeDuplicateWithOrder() - " + rr.getFileId()
          + " rejected");        
      }
    }

    logger.debug("PollingTask::removeDuplicateWithOrder() <<");

    return newList;
  }
}
