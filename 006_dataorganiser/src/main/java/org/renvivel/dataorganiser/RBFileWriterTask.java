package org.renvivel.dataorganiser;

import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.ABVisitor;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.backend.RBFileWriter;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * RBFileWriterTask receives DOMessages of type 6, 7 or 8 and writes the reduction
 * block files defined by their valid association blocks, using an RBFileWriter visitor.
 */

public class RBFileWriterTask extends ProcessingTask
{
  /**
   * <p>logger
   */
  static final Logger logger = Logger.getLogger(RBFileWriterTask.class);

  /**
   * <p>classLogName
   */
  private static final String classLogName = "RBFileWriterTask";

  /**
   * <p>configuration object, snapshot upon construction of RBFileWriterTask
   */
  private final DOConfiguration configuration;

  /**
   * <p>directory the reduction block files are written to
   */
  private final String rbDir;

  /**
   * <p>filesystem path below which products must be written
   */
  private final String productDir;

  /**
   * <p>extension set on the association blocks of group-event (type 7) messages
   */
  private final String tplExtension;

  /**
   * <p>only constructor available
   * <p>@param configuration snapshot of the system configuration
   * <p>@thows NullPointerException if the configuration is found to be null
   */
  RBFileWriterTask(final DOConfiguration configuration)
    throws NullPointerException
  {
    // Zero interval: this task does not wait between runs.
    super(classLogName, 1, 0L);
    logger.trace(classLogName+"::"+classLogName+"()");
    if (configuration == null)
    {
      final String errorFatal =
        classLogName+"::"+classLogName+"() - configuration must not be null.";
      logger.fatal(errorFatal);
      throw new NullPointerException(errorFatal);
    } // if (configuration == null)
    this.configuration = configuration;
    String tmpString = configuration.getString("do.product.directory");
    this.productDir = tmpString;
    tmpString = configuration.getString("do.template.rb.file.extension");
    this.tplExtension = tmpString;
    tmpString = configuration.getString("do.rb.directory");
    // A writer is made per association block: an RBFileWriter keeps the name it works out for
    // its first block.
    rbDir = tmpString;
  } // RBFileWriterTask(final DOConfiguration configuration)

  /**
   * only DOMessages of type 6, 7 or 8 should be passed to this handling stage
   * <p>@param message the Message to process
   * <p>@return whether or not this message can, in principle, be processed
   */
  protected boolean canProcessMessage(final Message message)
  {
    logger.trace(classLogName+"::canProcessMessage()");
    final int messageType = message.getMessageType();
    if ((message instanceof DOMessage) && ( (messageType == 6) || (messageType == 7) || (messageType == 8) ))
    {
      logger.debug(classLogName+"::canProcessMessage() - accepted message ["+((DOMessage)message).getMessageIDString()+"].");
      return true;
    }
    else
    {
      logger.debug(classLogName+"::canProcessMessage() - rejected message ["+message.getMessageTypeString()+"].");
      return false;
    }
  } // protected boolean canProcessMessage(final Message message)

  /**
   * process all messages received in a batch by trying writing each association block within each DOMessage
   * <p>@param messages list of Messages to process
   */
  protected void process(final List<Message> messages)
  {
    logger.trace(classLogName+"::process()");
    AssociationBlock[] assocBlockArray = null;
    DOMessage message = null;
    // for every DOMessage passed to this task
    for (final ListIterator<Message> mit = messages.listIterator(); mit.hasNext();)
    {
      // The cast relies on canProcessMessage admitting only DOMessages.
      message = (DOMessage) mit.next();
      assocBlockArray = message.associationBlocks;
      if (assocBlockArray.length == 0)
      {
        logger.info(classLogName+"::process()"
                   +" - no reduction blocks to write for "+message.getMessageIDString()+".");
        continue; // to next message
      } // if (assocBlockArray.length == 0)
      int reductionBlockCount = 0;
      // for every association block within that message
      for (int i = 0; i < assocBlockArray.length; i++)
      {
        // Invalid blocks are counted in the block total of the final log line but produce no file.
        if (assocBlockArray[i].isValid())
        {
          // the instrument is the OLAS ID of the first file of the message
          assocBlockArray[i].setInstrument(OCAFileWrappers.getValueString(message.fileSet.first(), "OLAS-ID"));
          assocBlockArray[i].setProductDir(productDir);
          // group-event messages get the template extension
          if (message.getMessageType() == DOMessage.DO_MSG_TEMPLATE)
          {
            // Only type 7 messages get the template extension; types 6 and 8 keep the blocks' own
            // setting.
            assocBlockArray[i].setGroupEventExt(tplExtension);
          } // if (message.getMessageType() == DOMessage.DO_MSG_TEMPLATE)
          try
          {
            // use ABVisitor and the accept() method to invoke the reduction block file writer and write the file
            assocBlockArray[i].accept(new RBFileWriter(rbDir));
            // Counted only after accept returns, so a failed write is not counted and the log that
            // follows is skipped.
            ++reductionBlockCount;
          } // try
          catch (Exception me)
          {
            logger.error(classLogName+"::process()"
                        +" - association block "+(i+1)+" for "+message.getMessageIDString()
                        +" tried and failed to generate"
                        +" a reduction block.");
            // A failed block is logged and skipped; the other blocks of the message are still
            // written.
            continue; // to next association block
          } // catch (Exception me)
          logger.info(classLogName+"::process()"
                     +" - association block "+(i+1)+" for "+message.getMessageIDString()
                     +" has generated reduction block "+reductionBlockCount+".");
        } // if (assocBlockArray[i].isValid())
        else
        {
          logger.debug(classLogName+"::process()"
                      +" - association block "+(i+1)+" for "+message.getMessageIDString()
                      +" does not need to generate a reduction block.");
        } // else if (assocBlockArray[i].isValid())
      } //for (int i = 0; i < assocBlockArray.length; i++)
      logger.info(classLogName+"::process() - finished with "+message.getMessageIDString()+" ("
                 +assocBlockArray.length+" association block"+((assocBlockArray.length != 1) ? "s" : "")+" generated "
                 +reductionBlockCount+" reduction block"+((reductionBlockCount != 1) ? "s" : "")+").");
    } //for (final ListIterator<Message> mit = messages.listIterator(); mit.hasNext();)
  } // protected void process(final List<Message> messages)

} // class RBFileWriterTask
