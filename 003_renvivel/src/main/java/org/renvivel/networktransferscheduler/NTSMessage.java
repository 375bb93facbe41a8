/*
 * Wraps either a single transfer request, or a packed request with its component requests, as a
 * queue message. The message carries a ranking priority and creation time and reports statistics.
 * The single-file constructor takes both values from the request, while the multi-file constructor
 * takes the smallest priority and earliest creation time among the components.
 * NTSMessageComparator reads priority and creationTime directly, and FileSenderTask reads
 * transferRequest and transferRequestComponents.
 */
package org.renvivel.networktransferscheduler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.misc.StatsProvider;
import org.renvivel.util.stream.Message;

public class NTSMessage extends Message implements StatsProvider
{
   /**
    * Log4j category where all messages of this class will go.
    */
   static final Logger logger = Logger.getLogger(NTSMessage.class.getName());

   private static final String classLogName = "NTSMessage";

   /**
    * Message type codes checked by FileSenderTask.canProcessMessage(). The first constructor
    * always uses the single-file code and the second the multi-file code.
    */
   static final int NTS_MSG_SINGLE_FILE = 6;

   static final int NTS_MSG_MULTI_FILE = 7;

   /**
    * Starting priority, which a request or component priority replaces; lower values rank first.
    */
   static final int DEFAULT_PRIORITY = 32767;

   final TransferRequest transferRequest;

   final List<TransferRequest> transferRequestComponents;

   int priority = DEFAULT_PRIORITY;

   /**
    * Defaults to construction time unless a request supplies a creation time. msgCreationTime
    * always keeps the construction time and is what getStartTime() returns.
    */
   long creationTime = System.currentTimeMillis();

   long msgCreationTime = System.currentTimeMillis();

   public NTSMessage(TransferRequest tr)
   {
      super(NTS_MSG_SINGLE_FILE);
      String methodLogName = "NTSMessage::NTSMessage(TransferRequest)";
      logger.trace("NTSMessage::NTSMessage(TransferRequest)");
      if (tr == null)
      {
         String message = "NTSMessage::NTSMessage(TransferRequest) - tr must not be null.";
         logger.fatal(message);
         throw new IllegalArgumentException(message);
      }
      transferRequest = tr;
      transferRequestComponents = new LinkedList<TransferRequest>();
      // A null priority or creation time on the request leaves the defaults in place.
      if (tr.getTransferPriority() != null)
      {
         priority = tr.getTransferPriority().intValue();
      }
      if (tr.getCreationTime() != null)
      {
         creationTime = tr.getCreationTime().longValue();
      }
   }

   /**
    * The packed request's own priority and creation time are not consulted; only the components
    * set them.
    */
   NTSMessage(TransferRequest tr, List<TransferRequest> trComponents)
   throws IllegalArgumentException, NullPointerException
   {
      super(NTS_MSG_MULTI_FILE);
      String methodLogName = "NTSMessage::NTSMessage(int, List<TransferRequest>)";
      logger.trace("NTSMessage::NTSMessage(int, List<TransferRequest>)");
      if (tr == null)
      {
         String message = "NTSMessage::NTSMessage(int, List<TransferRequest>) - tr must not be null.";
         logger.fatal(message);
         throw new IllegalArgumentException(message);
      }
      if (trComponents == null)
      {
         String message = "NTSMessage::NTSMessage(int, List<TransferRequest>) - trComponents must not be null.";
         logger.fatal("NTSMessage::NTSMessage(int, List<TransferRequest>) - trComponents must not be null.");
         throw new NullPointerException("NTSMessage::NTSMessage(int, List<TransferRequest>) - trComponents must not be null.");
      }
      if (trComponents.isEmpty())
      {
         String message = "NTSMessage::NTSMessage(int, List<TransferRequest>) - trComponents must contain at least one element.";
         logger.fatal("NTSMessage::NTSMessage(int, List<TransferRequest>) - trComponents must contain at least one element.");
         throw new IllegalArgumentException("NTSMessage::NTSMessage(int, List<TransferRequest>) - trComponents must contain at least one element.");
      }
      transferRequest = tr;
      // Copy of the caller's list, so later changes to trComponents do not affect this message.
      transferRequestComponents = new LinkedList<TransferRequest>(trComponents);
      /*
       * Extract some information (e.g. priority, creation time) from the transfer
       * request components.
       */
      Iterator<TransferRequest> tcIter = transferRequestComponents.iterator();
      while (tcIter.hasNext())
      {
         TransferRequest component = tcIter.next();
         /*
          * Check the transfer priority ; the smaller the value, the higher the priority.
          */
         Integer currentTransferPriority = component.getTransferPriority();
         Long currentCreationTime = component.getCreationTime();
         // Keeps the minimum. For example, component priorities 5, null and 3 give priority 3, and
         // creation time stays at construction time unless some component reports an earlier one.
         if (   (currentTransferPriority != null)
            && (currentTransferPriority.intValue() < priority))
         {
            priority = currentTransferPriority.intValue();
         }
         if (   (currentCreationTime != null)
            && (currentCreationTime.longValue() < creationTime))
         {
            creationTime = currentCreationTime.longValue();
         }
      }
   }

   public boolean canProvideStats()
   {
      return true;
   }

   public int getNumElements()
   {
      // Counts the packed request plus each component; for example, a package of two components
      // gives 3.
      return 1+transferRequestComponents.size();
   }

   public long getSize()
   {
      // Only the main request's size, not the sum of the components.
      return transferRequest.getSize();
   }

   public long getStartTime()
   {
      return msgCreationTime;
   }
}
