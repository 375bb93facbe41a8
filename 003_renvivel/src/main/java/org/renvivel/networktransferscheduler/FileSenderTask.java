/*
 * Sends the files behind single-file and multi-file transfer messages by running configured copy
 * commands, then records the outcome through two transfer request stores. The base task hands
 * process() a batch of accepted messages. For each one it finds the request file in the processing
 * directory and the data file in the data or packing directory. It sends the data file first and
 * the request file second through send(). Only when both copies succeed does it mark every request
 * in the message as processed, and as transferred in the database when ingestion is on. A failed
 * copy pauses the thread for the error timeout and re-queues the message.
 */
package org.renvivel.networktransferscheduler;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.DefaultTransferRequestValidator;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.dal.TransferRequestDAOFile;
import org.renvivel.util.dal.TransferRequestDAOSyb;
import org.renvivel.util.misc.SystemCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class FileSenderTask extends ProcessingTask
{
   /**
    * Log4j category where all messages of this class will go.
    */
   static final Logger logger = Logger.getLogger(FileSenderTask.class.getName());

   /**
    * Platform separator, used in process() to build file paths by joining strings.
    */
   private static final String FS = System.getProperty("file.separator");
   /**
    * Regular expression for the literal placeholder $FILENAME; the backslash escapes the dollar
    * sign, which replaceAll would otherwise treat as an end-of-input anchor.
    */
   private static final String FILENAME_KEYWORD = "\\$FILENAME";

   private static final String classLogName = "FileSenderTask";

   /**
    * Selectors passed to send() to choose which copy command template is used.
    */
   private static final int BULK_DATA_TYPE = 1;
   private static final int TRANSFER_REQUEST_TYPE = 2;

   /**
    * Together with shouldCleanupPackingDirectory, decides whether a sent multifile package is
    * deleted from the packing directory.
    */
   private final boolean shouldPackTransferRequests;

   private final boolean shouldCleanupPackingDirectory;

   private final File dataDirectory;

   private final File processingDirectory;

   private final File packingDirectory;

   /**
    * Command templates in which every $FILENAME is replaced by the absolute path of the file being
    * sent.
    */
   private final String bulkDataCopyCommand;

   private final String transferRequestCopyCommand;

   /**
    * Seconds to sleep after a failed copy before the message is re-queued.
    */
   private final int timeout;

   /**
    * Passed to SystemCommand.setTimeout for every copy command.
    */
   private final int sendCommandTimeout;

   /**
    * Store used for the REJECTED and PROCESSED status updates. It is built from the incoming,
    * processing, processed and rejected directories, and its processing directory is the same one
    * process() reads request files from.
    */
   private final TransferRequestDAO transferRequestDAOFile;

   /**
    * Database store, written only when shouldIngestTransferRequests is true.
    */
   private final TransferRequestDAO transferRequestDAOSyb;

   private final boolean shouldIngestTransferRequests;

   public FileSenderTask(NTSConfiguration config)
   throws NullPointerException
   {
      // The base task receives the configured number of sender tasks and an NTSMessageComparator,
      // which ranks messages by priority value and then by creation time.
      super("FileSenderTask",
            config.getInteger("nts.num.file.sender.tasks").intValue(),
            0L,
            new NTSMessageComparator());
      String methodLogName = "FileSenderTask::FileSenderTask()";
      logger.trace("FileSenderTask::FileSenderTask()");
      // Every getBoolean and getInteger result is unboxed here, so a key returned as null makes
      // the constructor throw NullPointerException.
      shouldCleanupPackingDirectory = config.getBoolean("nts.cleanup.packing.directory.enabled").booleanValue();
      shouldPackTransferRequests = config.getBoolean("nts.pack.transfer.requests.enabled").booleanValue();
      dataDirectory = new File(config.getString("nts.directories.data.raw"));
      processingDirectory = new File(config.getString("nts.directories.processing"));
      packingDirectory = new File(config.getString("nts.directories.packing"));
      bulkDataCopyCommand = config.getString("nts.systemcommands.transfer.raw.data");
      transferRequestCopyCommand = config.getString("nts.systemcommands.transfer.transfer.requests");
      timeout = config.getInteger("nts.timeout.after.error").intValue();
      sendCommandTimeout = config.getInteger("nts.systemcommands.timeout").intValue();
      try
      {
         transferRequestDAOFile = new TransferRequestDAOFile(new File(config.getString("nts.directories.incoming")),
                                                             new File(config.getString("nts.directories.processing")),
                                                             new File(config.getString("nts.directories.processed")),
                                                             new File(config.getString("nts.directories.rejected")),
                                                             config.getString("nts.transfer.request.file.extension"),
                                                             new DefaultTransferRequestValidator());

      }
      catch (DAOException e)
      {
         logger.fatal("FileSenderTask::FileSenderTask() - could not create instance of TransferRequestDAOFile.");
         // The checked DAOException is rethrown unchecked, so a sender cannot be built without a
         // working file store.
         throw new RuntimeException(e.getMessage());
      }
      shouldIngestTransferRequests = config.getBoolean("nts.database.ingestion.enabled").booleanValue();
      // The database store is always built, but process() only uses it when
      // shouldIngestTransferRequests is set.
      transferRequestDAOSyb = new TransferRequestDAOSyb(config.getString("nts.database.url"),
                                                        config.getString("nts.database.username"),
                                                        config.getString("nts.database.password"),
                                                        config.getString("nts.database.transfer.requests.table"),
                                                        new DefaultTransferRequestValidator());
   }

   /**
    * Accepts only the two message type codes that NTSMessage constructors assign; any other type
    * is refused.
    */
   protected boolean canProcessMessage(Message message)
   {
      String methodLogName = "FileSenderTask::canProcessMessage()";
      logger.trace("FileSenderTask::canProcessMessage()");
      if (   (message.getMessageType() != NTSMessage.NTS_MSG_SINGLE_FILE)
            && (message.getMessageType() != NTSMessage.NTS_MSG_MULTI_FILE))
      {
         return false;
      }
      return true;
   }

   /**
    * Handles each message on its own. msgIter.remove() drops rejected and re-queued messages from
    * msgList. A message whose request file is missing is only logged and skipped, so it stays in
    * the list.
    */
   protected void process(List<Message> msgList)
   {
      String methodLogName = "FileSenderTask::process()";
      logger.trace("FileSenderTask::process()");
      Iterator<Message> msgIter = msgList.iterator();
      while (msgIter.hasNext())
      {
         NTSMessage currentMessage = (NTSMessage)msgIter.next();
         TransferRequest currentTransferRequest = currentMessage.transferRequest;
         // The request id names the request file, so a null id aborts the whole batch with a
         // RuntimeException instead of skipping one message.
         if (currentTransferRequest.getRequestId() == null)
         {
            String message = "FileSenderTask::process() - requestId must not be null";
            logger.fatal(message);
            throw new RuntimeException(message);
         }
         // The request file is expected at processing directory + separator + request id; for
         // example, id "r42" under "/nts/processing" gives "/nts/processing/r42".
         File currentTransferRequestFile = new File(processingDirectory + FS + currentTransferRequest.getRequestId());
         if (false == currentTransferRequestFile.exists())
         {
            String msg = new String("FileSenderTask::process() - transfer request file [" + currentTransferRequestFile.getAbsolutePath() + "] does not exist.");
            logger.error(msg);
            continue;
         }
         String dataFileName = currentMessage.transferRequest.getFileName();
         String transferCatg = currentMessage.transferRequest.getTransferCatg();
         long dataFileSize = currentMessage.transferRequest.getSize();
         File dataFile = null;
         // Multifile requests refer to a package in the packing directory. Every other category,
         // including a null one, is read from the raw data directory.
         if (   (transferCatg != null)
               && (transferCatg.equals("multifile")))
         {
            dataFile = new File(packingDirectory.getAbsoluteFile() + FS + dataFileName);
         }
         else
         {
            dataFile = new File(dataDirectory.getAbsoluteFile() + FS + dataFileName);
         }
         if (false == dataFile.exists())
         {
            String message = "FileSenderTask::process() - data file [" + dataFile.getAbsolutePath() + "] does not exist.";
            logger.error(message);
            // here we should check if the user wants to reject or cancel the transfer request in the event of such problems
            try
            {
               // A missing data file rejects the request rather than retrying it. A failure to
               // record the rejection is only logged, and the message is still removed.
               transferRequestDAOFile.updateStatus(currentTransferRequest, TransferRequest.Status.REJECTED);
            }
            catch (DAOException e)
            {
               message = "FileSenderTask::process() - caught exception while updating status  (REJECTED) of transfer request [" + currentTransferRequest.getRequestId() + "] : " + e.getMessage();
               logger.error(message);
               // should we throw an exception here ?
            }
            msgIter.remove();
            continue;
         }
         // copy the datafile
         long startTime = System.currentTimeMillis();
         // The data file is sent before the request file, so when the data copy fails the request
         // file is never sent.
         if (false == send(dataFile, BULK_DATA_TYPE))
         {
            logger.error("FileSenderTask::process() - could not transfer data file [" + dataFile.getAbsolutePath() + "].");
            logger.info("FileSenderTask::process() - suspending thread execution for " + timeout + " seconds.");
            try
            {
               // timeout is in seconds, and multiplying by 1000 gives the milliseconds
               // Thread.sleep expects. The sleep blocks this sender for the rest of the batch, and
               // an interrupt only ends it early.
               Thread.sleep(timeout*1000);
            }
            catch (InterruptedException e)
            {
               logger.error("FileSenderTask::process() - InterruptedException caught while sleeping : " + e.getMessage());
            }
            // put back on queue
            put(currentMessage);
            // After put, removing the message from msgList leaves the batch holding only messages
            // that were neither re-queued nor rejected.
            msgIter.remove();
            continue;
         }
         // Kilobytes divided by elapsed milliseconds, times 1000, gives KB/s. For example,
         // 2,048,000 bytes in 2,000 ms gives 2000 KB / 2000 ms * 1000 = 1000 KB/s. The size comes
         // from the request, not from the file on disk.
         double transferRate = (dataFileSize/1024.0d) /  (System.currentTimeMillis() - startTime)*1000.0d;
         logger.info("FileSenderTask::process() - data file [" + dataFile.getName() +"] (" + dataFileSize + " bytes) was succesfully transferred and the transfer rate was " + transferRate + " KB/s.");
         // The clock restarts so the next log line times the request file copy alone.
         startTime = System.currentTimeMillis();
         // copy the transfer request file
         if (false == send(currentTransferRequestFile, TRANSFER_REQUEST_TYPE))
         {
            logger.error("FileSenderTask::process() - could not transfer transfer request file [" + currentTransferRequestFile.getAbsolutePath() + "].");
            logger.info("FileSenderTask::process() - suspending thread execution for " + timeout + " seconds.");
            try
            {
               Thread.sleep(timeout*1000);
            }
            catch (InterruptedException e)
            {
               logger.error(e.getMessage());
            }
            // The whole message is re-queued, so a retry sends the data file again before the
            // request file.
            put(currentMessage);
            msgIter.remove();
            continue;
         }
         double transferTime = (System.currentTimeMillis() - startTime)/1000.0d;
         logger.info("FileSenderTask::process() - transfer request file [" + currentTransferRequestFile.getName() + "] was succesfully transferred and the transfer time was " + transferTime + " seconds.");
         // Status is updated for every component first and then for a clone of the main request;
         // with two components the loop runs three times.
         List<TransferRequest> tmpList = new LinkedList<TransferRequest>(currentMessage.transferRequestComponents);
         tmpList.add(currentMessage.transferRequest.clone());
         TransferRequest[] transferRequestArray = tmpList.toArray(new TransferRequest[tmpList.size()]);
         for (int i=0; i<transferRequestArray.length; i++)
         {
            TransferRequest tr = transferRequestArray[i];
            String trId = tr.getRequestId();
            try
            {
               // Each request is updated on its own. A DAOException is logged and the database
               // update below still runs for that request.
               transferRequestDAOFile.updateStatus(tr, TransferRequest.Status.PROCESSED);
            }
            catch (DAOException e)
            {
               String message = "FileSenderTask::process() - caught exception while updating status  (PROCESSED) of transfer request [" + trId + "] : " + e.getMessage();
               logger.error(message);
               // should we do anything else here ?
            }
            if (shouldIngestTransferRequests)
            {
               // try to update the status of the transfer request in the database
               try
               {
                  // The database receives TRANSFERRED while the file store receives PROCESSED. A
                  // database failure is logged and leaves the file store update already made.
                  transferRequestDAOSyb.updateStatus(tr, TransferRequest.Status.TRANSFERRED);
                  String message = "FileSenderTask::process() - successfully updated status of transfer request ["  + trId + "] to TRANSFERRED in the database.";
                  logger.info(message);
               }
               catch (DAOException e)
               {
                  String message = "FileSenderTask::process() - could not update transfer request [" + trId + "] in the database : " + e.getMessage();
                  logger.error(message);
               }
            }

         }
         // The package is deleted only after both copies and all status updates, and only when
         // packing and cleanup are both enabled and the request is multifile. Single-file data in
         // the raw data directory is never deleted here.
         if (   shouldPackTransferRequests
            && shouldCleanupPackingDirectory
            && (   (transferCatg != null)
                && (transferCatg.equals("multifile"))))
         {
            logger.info("FileSenderTask::process() - deleting temporary data package [" + dataFile.getAbsolutePath() + "].");
            dataFile.delete();
         }
      }
   }

   /**
    * Runs one copy command for the file and returns true only when the command ends with exit
    * status 0. A non-zero status, or any exception thrown while it runs, gives false, so callers
    * never see the exception.
    */
   private boolean send(File file, int dataType)
   {
      String methodLogName = "FileSenderTask::send()";
      logger.trace("FileSenderTask::send()");
      String commandStr = null;
      switch (dataType)
      {
         case BULK_DATA_TYPE:
         {
            commandStr = bulkDataCopyCommand;
            break;
         }
         case TRANSFER_REQUEST_TYPE:
         {
            commandStr = transferRequestCopyCommand;
            break;
         }
         // process() passes only BULK_DATA_TYPE and TRANSFER_REQUEST_TYPE; any other value throws
         // a RuntimeException.
         default :
         {
            String message = "FileSenderTask::send() unsupported data type [" + dataType + "].";
            logger.fatal(message);
            throw new RuntimeException(message);
         }
      }
      // Matcher.quoteReplacement keeps dollar signs and backslashes in the path literal. For
      // example, template "cp $FILENAME /dest" with file /data/a.dat becomes "cp /data/a.dat
      // /dest", and every occurrence is replaced.
      commandStr = commandStr.replaceAll(FILENAME_KEYWORD, Matcher.quoteReplacement(file.getAbsolutePath()));
      String msg = new String("FileSenderTask::send() - executing " + ((dataType == BULK_DATA_TYPE) ? "bulk data" : "transfer request") + " copy command [" + commandStr + "].");
      logger.debug(msg);
      SystemCommand command = new SystemCommand(commandStr);
      command.setTimeout(sendCommandTimeout);
      try
      {
         command.execute();
         String stdout = command.getStandardOutputString();
         String stderr = command.getStandardErrorString();
         // Both output streams are logged at info level, and only when non-empty; output on stderr
         // alone does not make the send fail.
         if (stdout.length() > 0)
         {
            logger.info("FileSenderTask::send() - [STDOUT] " + stdout);
         }
         if (stderr.length() > 0)
         {
            logger.info("FileSenderTask::send() - [STDERR] " + stderr);
         }
         // The exit status alone decides the result.
         if (command.getExitStatus() == 0)
         {
            logger.debug("FileSenderTask::send() - command successfully executed.");
            return true;
         }
         logger.error("FileSenderTask::send() - command failed with exit status [" + command.getExitStatus() + "].");
         return false;
      }
      catch (Exception cmde)
      {
         logger.error("FileSenderTask::send() - error [" + cmde.getMessage() + "] whilst attempting to execute command.");
         return false;
      }
   }
}
