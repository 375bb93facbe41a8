/*
 * Gathers transfer statistics from batches of StatsInfo messages and logs them periodically. It
 * keeps lifetime totals of message count, request count and byte size, plus a bounded FIFO of
 * recent entries used for a windowed throughput figure. process checks whether the scheduled
 * reporting time has passed and, if so, logs the overall and running summaries before it folds the
 * current batch in, so each report covers only earlier batches. The schedule is reset after every
 * report. main feeds a thousand generated messages through the task to exercise it.
 */
package org.renvivel.util.datatransfer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;
import org.renvivel.util.stream.TerminatingTask;

public class StatsKeeperTask extends ProcessingTask
{

	static final Logger logger = Logger.getLogger(StatsKeeperTask.class);
	private static final String classLogName = "StatsKeeperTask";
	
	// Statistics about the task operations.
	private final long creationTime = System.currentTimeMillis();	
	/**
	 * Lifetime totals that only grow; process updates them for every message in every batch.
	 */
	private long totSize = 0;
	private int totMessages = 0;
	private int totRequests = 0;
		
	// Entry of the history FIFO (start time, end time, size, num. of requests)
	private class HistoryElement
	{
		/**
		 * endTime is stamped when the entry is built in process, so it marks arrival at this task
		 * rather than a time carried by the message.
		 */
		final long startTime;
		final long endTime;
		final long size;
		final int  numRequests;
		
		// Assumes a single request.
		public HistoryElement(long startTime, long size)
		{
			this.startTime   = startTime;
			this.endTime     = System.currentTimeMillis();
			this.size        = size;
			this.numRequests = 1;
		}
		
		public HistoryElement(long startTime, long size, int numRequests)
		{
			this.startTime   = startTime;
			this.endTime     = System.currentTimeMillis();
			this.size        = size;
			this.numRequests = numRequests;
		}		
	}     
	/**
	 * Oldest entry first; process trims it to at most historyDepth entries.
	 */
	LinkedList<HistoryElement> history;
	private final int historyDepth;
	
	// Scheduling stuff + misc members.
	private final Date nextComputingTime;
	/**
	 * In seconds; it is scaled by MILLIS_SEC when the next reporting time is set.
	 */
	private final int computingInterval;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		
	// Handy time constants
	final static int MILLIS_DAY  = 86400000;
	final static int MILLIS_HOUR = 3600000;
	final static int MILLIS_MIN  = 60000;
	final static int MILLIS_SEC  = 1000;
	
	// Handy size constants.
	final static int KILOBYTE	= 1024;
	/**
	 * Binary multiples of 1024.
	 */
	final static int MEGABYTE	= 1048576;
	final static int GIGABYTE	= 1073741824;
	/**
	 * Declared long because 1024 to the fourth power exceeds the int range; the smaller units fit
	 * in int.
	 */
	final static long TERABYTE	= 1099511627776L;
    
	   
    @SuppressWarnings("deprecation")
    public StatsKeeperTask(int computingInterval, int historyDepth)
    throws NullPointerException
    {
        // nextComputingTime starts at construction time, so the first process call already finds
        // it due and logs a report with all-zero totals.
        super(classLogName, 1, computingInterval);
        
        final String methodLogName = classLogName + "::" + "StatsKeeperTask()";
        logger.trace(methodLogName);
                
        // Scheduling stuff.
        nextComputingTime = new Date();

        // Initialization of the object members.
        this.history = new LinkedList<HistoryElement>();
        this.computingInterval = computingInterval;
        this.historyDepth = historyDepth;
    }

    protected boolean canProcessMessage(Message message)
    {
        final String methodLogName = classLogName + "::" + "canProcessMessage()";
        logger.trace(methodLogName);

        // The message's own canProcessInfo decides acceptance; a message that is not a StatsInfo
        // fails this cast with ClassCastException.
        StatsInfo info = (StatsInfo)message;
        return info.canProcessInfo();
    }

    protected void process(List<Message> msgList)
    {
        final String methodLogName = classLogName + "::" + "process()";
        logger.trace(methodLogName);

        // Reporting runs before the loop below, so messages in this batch appear only in the next
        // report.
        if (System.currentTimeMillis() >= nextComputingTime.getTime())
        {
        	// Time to compute statistics...
        	computeStats();
        	computeRunningStats();
        	
        	// ...and compute next computing time.
        	nextComputingTime.setTime(System.currentTimeMillis() + computingInterval*MILLIS_SEC);
        	logger.debug(methodLogName + " - next computing time: " + dateFormat.format(nextComputingTime) + ".");
        			
        }

        // Take care of the messages in the batch.
        Iterator<Message> msgIter = msgList.iterator();
		while (msgIter.hasNext())
		{
			StatsInfo info = (StatsInfo)msgIter.next();
			
			// Add message to the history FIFO.
			history.add(new HistoryElement(info.getStartTime(), info.getSize(), info.getNumRequests()));
			// Each add beyond historyDepth evicts the oldest entry; with depth 100, the 101st
			// message pushes out the first.
			if (history.size() > historyDepth)
				history.removeFirst();			
			
			// Update the global stats counters.
			++totMessages;
			// Requests are summed per message, so one message may add many requests.
			totRequests += info.getNumRequests();
			totSize += info.getSize();
		}			

	}

    private void computeRunningStats()
    {
        final String methodLogName = classLogName + "::" + "computeRunningStats()";
        logger.trace(methodLogName);
         
        // With an empty history, nothing is logged.
        if (history.isEmpty()) return;
    	
    	// Sum up all the entries in the history.
        long size = 0;
		for (HistoryElement element : history)
			size += element.size;
		
		// Compute and return the desired text representations.
		String messagesStr = "" + history.size() + " msgs";
		// The window runs from the oldest entry's start to the newest entry's end. For example,
		// 30720 bytes over 2000 ms gives 30 KB / 2000 * 1000 = 15.0 KB/s. The float cast applies
		// to size first, so the division is fractional.
		String throughputStr = (""+ (float) size / KILOBYTE / (history.getLast().endTime - history.getFirst().startTime)* MILLIS_SEC + " KB/s");

		String infoStr = "[running stats] " + messagesStr + ", " + throughputStr; 	
        logger.info(infoStr);
    }

    private void computeStats()
    {
 
        final String methodLogName = classLogName + "::" + "computeStats()";
        logger.trace(methodLogName);
        
        // Compute uptime and related stuff.
        long uptime = System.currentTimeMillis() - creationTime;
        // Uptime is split by successive division and remainder. For example, 90061000 ms gives 1
        // day, then 3661000 gives 1 hour, 61000 gives 1 minute and 1000 gives 1 second, printed as
        // "up 1 days 01:01:01".
        int nDays = (int)(uptime / MILLIS_DAY);
        int remainder = (int)(uptime % MILLIS_DAY);
        int nHours = remainder / MILLIS_HOUR;
        remainder = remainder % MILLIS_HOUR;
        int nMinutes = remainder / MILLIS_MIN;
        remainder = remainder % MILLIS_MIN;
        int nSeconds = remainder / MILLIS_SEC;
        
        DecimalFormat df;
        
        // Compute and return the desired text representations.
        
        // If we are interested in the uptime...
        
        df = new DecimalFormat("00");
        
        // The "00" pattern pads each field to two digits.
        String uptimeStr = "up " + nDays + " days " +
        						df.format(nHours) + ":" + df.format(nMinutes) + ":" + df.format(nSeconds);

        // If we are interested in total messages...
        
        String totMessagesStr = totMessages + " msgs";

        // If we are interested in total requests...
        
        String totRequestsStr = totRequests + " reqs";

        // If we are interested in total size...
        String totSizeStr;
        
		// Choose the appropriate size unit and convert.
        if (totSize > TERABYTE)
        	totSizeStr = "" + (float)totSize/TERABYTE +" TB";
        else if (totSize > GIGABYTE)
        	totSizeStr = "" + (float)totSize/GIGABYTE +" GB";
        else if (totSize > MEGABYTE)
        	totSizeStr = "" + (float)totSize/MEGABYTE +" MB";
        else 
        	totSizeStr = "" + (float)totSize/KILOBYTE +" KB";

        // If we are interested in the throughput (in KB/s)...

		String throughputStr = (""+ (float) totSize / KILOBYTE / uptime * MILLIS_SEC + " KB/s");

		// The size unit uses strict greater-than, so exactly 1048576 bytes prints as 1024.0 KB
		// rather than 1.0 MB. The throughput divides total KB by the whole uptime, not by the
		// reporting interval.
		String infoStr = "[overall stats] " + uptimeStr + ", "
										+ totMessagesStr + ", "
										+ totRequestsStr + ", "
										+ totSizeStr + ", "
										+ throughputStr; 	
        logger.info(infoStr);
        
    }

	/**
	 * Sets up console logging at INFO for the util package, which hides the trace and debug lines.
	 * It then builds a task with a 1-second interval and a history depth of 100, chains it to a
	 * TerminatingTask and opens it before any put.
	 */
	public static void main(String[] args)
	{

		BasicConfigurator.configure();
		final Logger utilLogger = Logger.getLogger("org.renvivel.util");
		utilLogger.setLevel(Level.INFO);
		
		StatsKeeperTask task = new StatsKeeperTask(1, 100);
		task.setNextTask(new TerminatingTask());
		task.open();
		
		for (int i = 0; i < 1000; ++i)
		{
			// Test message that always accepts processing and reports its own construction time as
			// its start time.
			class TestMessage extends Message implements StatsInfo
			{
				long creationTime;
				
				public TestMessage(int numRequests, long size)
				{
					super(6);

					creationTime = System.currentTimeMillis();
					this.numRequests = numRequests;
					this.size = size;
				}
				
				// StatsInfo public interface
				public boolean canProcessInfo() { return true; }
				public int getNumRequests() { return numRequests; }
				public long getSize() { return size; }
				public long getStartTime() { return creationTime; }
				
				// Data members.
				final long size;
				final int numRequests;
			};
			
			// Message i carries i requests and 100*i*i bytes; for example, i = 10 gives 10
			// requests and 10000 bytes.
			TestMessage msg = new TestMessage(i,100*i*i);  
			task.put(msg);

			try
			{
				// Puts are spaced 100 ms apart, so about ten messages arrive between one-second
				// reports.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
	}

}
