/*
 * Feeds the pipeline from the transfer queue. process reads every INCOMING transfer request, sorts
 * them with TransferRequestComparator, sets each to PROCESSING and adds a DTSMessage for it to the
 * outgoing list. canProcessMessage always refuses, so it takes in no messages of its own. In
 * daemon mode it reads the queue at most once per polling interval, tracked through
 * nextPollingTime. In single pass mode it reads the queue once, appends a MSG_SHUTDOWN message
 * after the batch and closes itself.
 */
package org.renvivel.disktransferscheduler;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestComparator;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Task for incoming messages. This task must be instantiated at
 * the beginning of the DTS cycle.
 * This class uses the member <code>daemonMode</code> flag to switch 
 * between daemon mode (the transfer queue is polled periodically) and
 * single pass mode (the transfer queue is processed once, then a
 * shutdown message is sent and the task is closed).
 */
public class FileReceiverTask extends ProcessingTask {
 
  static final Logger logger = Logger.getLogger(FileReceiverTask.class);

  private static final String classLogName="FileReceiverTask";

  private final DTSConfiguration config;
  
  private final boolean daemonMode;
  // Timing members: the task is executed at the following interval (in seconds)
  private final int pollingInterval;
  /**
   * Final only as a reference; process changes the Date in place. Because it starts at
   * construction time, the first call polls at once.
   */
  private final Date nextPollingTime; // next execution time
  
  /**
   * Used only to print the next polling time in debug logs.
   */
  private final SimpleDateFormat dateFormat = 
    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  FileReceiverTask(DTSConfiguration config) throws NullPointerException {
    super("FileReceiverTask", 1, config.getInteger("dts.polling.interval").intValue());
    
    String methodLogName="FileReceiverTask::FileReceiverTask(NTSConfiguration)";
    logger.trace(methodLogName);
    
    this.config = config;
    
    // Read once here, while the single pass flag is read again on each call in the other branch.
    daemonMode = config.getBoolean("dts.daemon.mode");
    
    pollingInterval = config.getInteger("dts.polling.interval");
    
    nextPollingTime = new Date();
    
  }
  
 /**
  * Always refuses, so the task only creates messages; anything already in msgList passes on
  * untouched after the warning in process.
  */
 @Override
 protected boolean canProcessMessage(Message message) {

   String methodLogName="FileReceiverTask::canProcessMessage()";
   logger.trace(methodLogName);

   logger.debug(methodLogName+" - cannot process message ["+message.getMessageTypeString()+"].");

   return false;
 }

/**
 * Fetches the incoming transfer requests, marks them as processing
 * and adds a message for each of them to the passed list.
 *
 * @param  msgList  Messages forwarded to the next task
 */
  @Override
  protected void process(java.util.List<Message> msgList) {

    String methodLogName="FileReceiverTask::process()";
    logger.trace(methodLogName);

    if(msgList.size() != 0)
      logger.warn(methodLogName+" - "+msgList.size()+" unexpected message"+((msgList.size()!=1)?"s":"")+" will be forwarded to the next task.");

    try {
      List<TransferRequest> transferRequests = null;
      // A DAOException from getting the DAO reaches the outer catch, so the method returns having
      // added nothing, not even the shutdown message.
      TransferRequestDAO trDAO = config.getTransferRequestDAO(".");

      if(daemonMode) {

        // Only check the transfer queue
        // if a new check is due

        if(System.currentTimeMillis() < nextPollingTime.getTime()) {
          // Returning early leaves msgList as it was.
          logger.debug(methodLogName+" - nothing to do yet.");
          return;
        }

        // Set next polling time
        nextPollingTime.setTime(System.currentTimeMillis()+pollingInterval*1000);      
        // Example: an interval of 60 puts the next poll 60000 ms after now.
        logger.debug(methodLogName+" - next polling time: "+dateFormat.format(nextPollingTime)+".");

        // Get requests
        try {
          transferRequests = trDAO.findByStatus(TransferRequest.Status.INCOMING);
        }
        catch(DAOException e) {
          logger.error(e.getMessage());
          // A failed query gives an empty batch instead of an error; in single pass mode the
          // shutdown message is still added.
          transferRequests = Collections.emptyList();
        }        
        
      }
      else {
        // Neither mode set is treated as fatal; the RuntimeException is not caught here and leaves
        // process.
        if(!(config.getBoolean("dts.single.pass.mode"))) { 
          String message = methodLogName+" - DTS mode not recognised.";
          logger.fatal(methodLogName+" - DTS mode not recognised.");
          throw new RuntimeException(methodLogName+" - DTS mode not recognised.");
        }   
        
        // Only process the current content of the transfer queue
        try {  
          transferRequests = trDAO.findByStatus(TransferRequest.Status.INCOMING);
        }
        catch(DAOException e) {
          logger.error(e.getMessage());
          transferRequests = Collections.emptyList();
        }  
      }

      DTSMessage currentMessage=null;
      int acceptedTransferRequest = 0;

      // Now process every transfer request
      logger.debug("Transfer Requests before sorting (name, priority, creation time)");
      for(TransferRequest trq : transferRequests) 
        logger.debug(trq.getFileName()+" "+
                     trq.getTransferPriority()+" "+
                     trq.getCreationTime());
      
      // Sort the transfer requests
      Collections.sort(transferRequests, new TransferRequestComparator());
      
      logger.debug("Transfer Requests after sorting (name, priority, creation time)");
      for(TransferRequest trq : transferRequests) 
        logger.debug(trq.getFileName()+" "+
                     trq.getTransferPriority()+" "+
                     trq.getCreationTime());
      
      for(TransferRequest trq : transferRequests) {          
        
        logger.debug("Processing: "+trq.getFileName());
        // Status is updated before the message is queued. If the update fails, the request is not
        // queued this time and is not counted.
        try {

          // Update database entry for current request
          trDAO.updateStatus(trq, TransferRequest.Status.PROCESSING);

          // Create new DTSMessage for the request data structure
          currentMessage = new DTSMessage(trq);

          // Send the DTS message to the processing pipeline
          msgList.add(currentMessage);

          logger.debug(methodLogName+" - accepted ["+trq.getRequestId()+"] for processing.");
          acceptedTransferRequest++;

        }        
        catch(DAOException e) {
          logger.error(e.getMessage());        
        }
      }        

      logger.debug(methodLogName+" - "+acceptedTransferRequest+" transfer request"+((acceptedTransferRequest==1)?"":"s")+" accepted for processing.");

      // If not in daemon mode, 
      // send back shutdown message and exit
      if(!daemonMode) {
        // Added after all request messages so it follows them in the list; close is then called on
        // the task itself.
        msgList.add(new Message(Message.MSG_SHUTDOWN));
        logger.debug(methodLogName+" - shutdown message sent.");
        close();
        logger.debug(methodLogName+" - task closure initiated.");
      }     
    }    
    catch(DAOException e) {
      logger.error(e.getMessage());        
    }
  
  }

  public static void main(String[] args) {
   
    BasicConfigurator.configure();
    Logger utilLogger = Logger.getLogger("org.renvivel.util");
    utilLogger.setLevel(Level.INFO);

    DTSConfiguration config = new DTSConfiguration();
    config.configure(args);
    FileReceiverTask task = new FileReceiverTask(config);
    task.open();

  }
  
}
