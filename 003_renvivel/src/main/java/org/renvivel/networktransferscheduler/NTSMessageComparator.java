/*
 * Orders messages so that NTSMessages come before any other Message. Among NTSMessages, lower
 * priority values come first, and equal priorities fall back to the earlier creation time.
 */
package org.renvivel.networktransferscheduler;

import java.util.Comparator;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;

public class NTSMessageComparator implements Comparator<Message>
{
   /**
    * Log4j category where all messages of this class will go.
    */
   static final Logger logger = Logger.getLogger(NTSMessageComparator.class.getName());

   private static final String classLogName = "NTSMessageComparator";

   public int compare(Message m1, Message m2)
   {
      String methodLogName = "NTSMessageComparator::compare(Message, Message)";
      NTSMessage left = null;
      NTSMessage right = null;
      if (m1 instanceof NTSMessage)
      {
         left = (NTSMessage)m1;
      }
      else
      {
         // This also returns 1 when neither argument is an NTSMessage.
         return 1;
      }
      if (m2 instanceof NTSMessage)
      {
         right = (NTSMessage)m2;
      }
      else
      {
         return -1;
      }
      // For example, priorities 2 and 5 give -1 whatever the times; equal priority 4 with creation
      // times 100 and 200 gives -1; identical values give 0.
      return (left.priority      < right.priority)     ? -1
      : (left.priority      > right.priority)     ?  1
      : (left.creationTime  < right.creationTime) ? -1
      : (left.creationTime  > right.creationTime) ?  1
      : 0;
   }

}
