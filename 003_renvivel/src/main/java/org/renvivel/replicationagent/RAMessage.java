package org.renvivel.replicationagent;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.ReplicationRequest;
import org.renvivel.util.stream.Message;

/**
 * A RAMessage specialises a Message to wrap a ReplicationRequest which will be dealt with by
 * Tasks that can handle RAMessages.
 *
 */
public class RAMessage extends Message
{
  static final Logger logger = Logger.getLogger(RAMessage.class);

  /**
   * The name under which this entity reports in the logs.
   */
  private static final String classLogName = "RAMessage";

  /**
   * The request contained in this message.
   */
  protected final ReplicationRequest replicationRequest;

  /**
   * The processed filename within this message.
   */
  private String processedFilename = null;

  /**
   * Create a new Message and associate it to a specific ReplicationRequest.
   *
   * @param rr the ReplicationRequest to encapsulate within this message.
   * 
   * @throws IllegalArgumentException if rr is null.
   */
  public RAMessage(ReplicationRequest rr)
  {
    // The value 6 is the message type handed to Message; ReplicationAgent's main loop treats it as
    // an unknown type if it ever reaches it.
    super(MSG_USER);

    String methodLogName = "RAMessage::RAMessage()";
    logger.trace("RAMessage::RAMessage()");

    // Make sure the request is != null
    if(rr == null)
    {
      String message = "RAMessage::RAMessage() - tr must not be null.";
      logger.fatal(message);
      throw new IllegalArgumentException(message);
    }
    
    // The request is final and never null, so getReplicationRequest() always returns a usable
    // object.
    replicationRequest = rr;
  }

  /**
   * Access the ReplicationRequest associated to this message.
   *
   * @return the ReplicationRequest associated to this Message.
   */
  public ReplicationRequest getReplicationRequest()
  {
    return replicationRequest;
  }
  
  /**
   * Access the processed filename
   * @return the processed filename associated to this Message.
   */
  public String getProcessedFilename()
  {
    return processedFilename;
  }
  
  public void setProcessedFilename(String filename)
  {
    processedFilename = filename;
  }
}
