/*
 * Keeps lifetime totals and a bounded window of recent single-file and multi-file NTS messages,
 * and logs an overall line and a running line whenever its reporting time has passed. Each
 * process() call first checks the timer and logs both lines, then folds the new batch into the
 * counters and the history list. A report therefore covers only the batches received before the
 * one that triggered it. The main method feeds synthetic messages through the task, chained to a
 * TerminatingTask, to exercise the reports.
 */
package org.renvivel.networktransferscheduler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;
import org.renvivel.util.stream.TerminatingTask;

/**
 * A processing task which handles messages of type 6 and 7 only.
 * 
 * This task provides (for now) just some simple statistics about the
 * messages, the transfer requests and the bytes transferred.
 */

public class StatsKeeperTask extends ProcessingTask {
    
    /**
     * Static logger.
     */
    static final Logger logger = Logger.getLogger(StatsKeeperTask.class);
    
    /**
     * Class log name for entry/exit traces.
     */
    private static final String classLogName = "StatsKeeperTask";
    
    
    /**
     * Lifetime counters. totRequests adds each message's component count plus one for its main
     * transfer request.
     */
    private long totSize = 0L;
    private int totRequests = 0;
    private int totMessages = 0;
    /**
     * One processed message. startTime comes from the message's creation time, while endTime is
     * taken when the element is built, so the span includes the time the message spent queued.
     */
    private class HistoryElement {
        final long startTime;
        final long endTime;
        final long size;
        final int numRequests;
        
        public HistoryElement(long startTime,
                long size){
            this.startTime = startTime;
            this.endTime = System.currentTimeMillis();
            this.size = size;
            this.numRequests = 1;
           
        }
        
        /**
         * process() builds elements only through this constructor, passing the computed request
         * count.
         */
        public HistoryElement(long startTime,
                long size,
                int numRequests){
            this.startTime = startTime;
            this.endTime = System.currentTimeMillis();
            this.size = size;
            this.numRequests = numRequests;
           
        }
}
        /**
         * Oldest entries are dropped in process() so that the list holds at most historyDepth
         * elements, which bounds the running statistics window.
         */
        LinkedList<HistoryElement> history = new LinkedList<HistoryElement>();
        private final int historyDepth;
    
    /**
     * The Date object itself stays fixed, but process() moves its time forward with setTime()
     * after each report.
     */
    private final Date nextComputingTime;
    private final int computingInterval;
    private final SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    
    
     /**
      * All of these fit in an int; MILLIS_IN_DAY is 86,400,000.
      */
     static final int MILLIS_IN_DAY  = 24 * 60 * 60 * 1000;
        static final int MILLIS_IN_HOUR  = 60 * 60 * 1000;
        static final int MILLIS_IN_MIN   = 60 * 1000;
        static final int MILLIS_IN_SEC   =  1000;
        
        static final int BYTES_IN_KB = 1024;
        static final int BYTES_IN_MB = BYTES_IN_KB * BYTES_IN_KB;
        /**
         * BYTES_IN_GB is 1,073,741,824 and still fits in an int. The TB value exceeds the int
         * range, so the cast to long happens before the multiplication.
         */
        static final int BYTES_IN_GB = BYTES_IN_MB * BYTES_IN_KB;
        static final long BYTES_IN_TB = (long)BYTES_IN_GB * BYTES_IN_KB;
        
        /**
         * Creation time of this task, used for the reported uptime and overall throughput.
         */
        private final long creationTime = System.currentTimeMillis();
    
    
    /**
     * Creates a new statistics task.
     * 
     * @param computingInterval the interval, in seconds, between statistics computations.
     * @param historyDepth the number of messages kept for the running statistics.
     */
    public StatsKeeperTask(int computingInterval, int historyDepth)
    throws NullPointerException {
        super("StatsKeeperTask", 1, computingInterval);
        String methodLogName = classLogName + "::StatsKeeperTask()";
        logger.trace(methodLogName);
       
        
        // Starts at construction time, so the first process() call always logs both reports.
        nextComputingTime = new Date();
        
        this.computingInterval = computingInterval;
        this.historyDepth = historyDepth;
    }
    
    

    /**
     * Validates the type of the message, in order to support only
     * messages of type 6 or 7.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected boolean canProcessMessage(Message message) {
        String methodLogName = classLogName + "::canProcessMessage()";
        logger.trace(methodLogName);

        // Every other message type is refused, so process() can cast each message to NTSMessage.
        return message.getMessageType() == NTSMessage.NTS_MSG_SINGLE_FILE 
        || message.getMessageType() == NTSMessage.NTS_MSG_MULTI_FILE;
    }

    /**
     * First checks if it is time to compute and publish the stats, if
     * yes, runs the statistics computation method, and updates the logger.
     * 
     * After this, iterates through the message list and adds stats.
     * 
     * @param msgList a list of NTSMessages.
     *
     */
    @Override
    protected void process(List<Message> msgList) {
        String methodLogName = classLogName + "::process()";
        logger.trace(methodLogName);

        // Check for stats publishing:
        if (System.currentTimeMillis() >= nextComputingTime.getTime()) {
            // Both reports run before the current batch is counted.
            computeStats();
            computeRunningStats();
            // sets the new publishing time instant
            nextComputingTime.setTime(
                System.currentTimeMillis() +
                computingInterval * MILLIS_IN_SEC
            );
            // Next report time is now plus computingInterval seconds; an interval of 1 gives 1000
            // ms from now.
            logger.debug(
                methodLogName +
                " - next computing time: " +
                dateFormat.format(nextComputingTime) +
                "."
            );
        }
            
        // updates internal statistics 
        Iterator<Message> msgIter = msgList.iterator();
        NTSMessage currentMessage;
        while(msgIter.hasNext()) {
            currentMessage = (NTSMessage)msgIter.next();
            // A message with 2 components is recorded with numRequests = 3. Its size comes only
            // from the main transfer request.
            history.add(new HistoryElement(currentMessage.creationTime, 
                    currentMessage.transferRequest.getSize().longValue(),
                    currentMessage.transferRequestComponents.size() + 1));
            
            if (history.size() > historyDepth) {
                history.removeFirst();
            }
            totMessages++;
            totRequests += currentMessage.transferRequestComponents.size() + 1;
            totSize +=  currentMessage.transferRequest.getSize();
            
        }
        
    }
    
    private void computeRunningStats(){
        String methodLogName = classLogName + "::computeRunningStats()";
        logger.trace(methodLogName);
        
        // With an empty history no running line is logged.
        if (history.isEmpty()) {
            return;
        }
        
        long size = 0;
        for (HistoryElement element : history) {
            size +=element.size;
        }
        
        String messagesStr = "" + history.size() + " msgs";
        // Kilobytes divided by the milliseconds from the oldest element's start to the newest
        // element's end, scaled to per second. For example, 2,048,000 bytes over 2000 ms gives
        // 2000 KB / 2000 * 1000 = 1000 KB/s.
        String throughputStr = "" + (size / (float) BYTES_IN_KB 
                / (history.getLast().endTime - history.getFirst().startTime))
                * MILLIS_IN_SEC + " KB/s";
        String infoStr = "[running] " + messagesStr + ", "
                        
                        + throughputStr;
            logger.info(infoStr);
         
    }
    
    
    
     private void computeStats(){
        String methodLogName = classLogName + "::computeStats()";
        logger.trace(methodLogName);
        
        long uptime =   
            System.currentTimeMillis() - creationTime;
        // Uptime is split by successive division and remainder. For example, 90,061,000 ms gives 1
        // day, with remainders of 3,661,000 ms giving 1 hour, then 61,000 ms giving 1 minute and
        // 1000 ms giving 1 second, printed as "up 1 days 01:01:01".
        int nDays = (int)(uptime / MILLIS_IN_DAY);
        int remainder  = (int)(uptime % MILLIS_IN_DAY);
        int nHours = remainder / MILLIS_IN_HOUR;
        remainder = remainder % MILLIS_IN_HOUR;
        int nMinutes = remainder / MILLIS_IN_MIN;
        remainder = remainder % MILLIS_IN_MIN;
        int nSeconds = remainder / MILLIS_IN_SEC;
        
        DecimalFormat df = new DecimalFormat("00");
        
        String uptimeStr = "up " + nDays + " days "
        + df.format(nHours)
        + ":"
        + df.format(nMinutes)
        + ":"
        + df.format(nSeconds);
        
        String totMessagesStr = totMessages + " msgs";
        
        String totRequestsStr = totRequests + " reqs";
        
        String totSizeStr;
        // Each unit is chosen by a strictly-greater test, so exactly 1024 bytes falls through to
        // the byte branch and prints "1024.0 B".
        if (totSize > BYTES_IN_TB) {
            totSizeStr = "" + (totSize / (float)BYTES_IN_TB) + " TB";
        }
        else if(totSize > BYTES_IN_GB) {
            totSizeStr = "" + (totSize / (float)BYTES_IN_GB) + " GB";
        } else if (totSize > BYTES_IN_MB) {

            totSizeStr =  "" + (totSize / (float)BYTES_IN_MB) + " MB";
        } else if (totSize > BYTES_IN_KB) {

            totSizeStr = "" + (totSize / (float)BYTES_IN_KB) + " KB";            
        } else {
            totSizeStr = "" + ((float)totSize) + " B";
        }
  
        // Same formula as the running throughput, but it averages over the whole uptime since the
        // task was created.
        String throughputStr = "" + (totSize / (float)BYTES_IN_KB / uptime)
                              * MILLIS_IN_SEC
                              + " KB/s";
        String infoStr =
                        "[overall] " +
                        uptimeStr + ", "
                        + totMessagesStr + ", "
                        + totRequestsStr + ", "
                        + totSizeStr + ", "
                        + throughputStr
                        ;
            logger.info(infoStr);
        
    }
    


    public static void main(String[] args) {

                BasicConfigurator.configure();
                Logger utilLogger = Logger.getLogger("org.renvivel.util");
                utilLogger.setLevel(Level.INFO);

        // Uses a one-second reporting interval and a 100-message window.
        StatsKeeperTask task = new StatsKeeperTask(1, 100);

        task.setNextTask(new TerminatingTask());
        task.open();
        for (int i = 0 ; i< 1000 ; i++) {

            TransferRequest tr = new TransferRequest();
            // Sizes grow as 100·i³, so the running throughput rises steeply while the overall
            // average lags behind it.
            tr.setSize(100L * i * i * i);
            NTSMessage msg = new NTSMessage(tr);
            task.put(msg);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
   
}
