/*
 * Accumulates message counts, element counts and byte sizes from messages that implement
 * StatsProvider, and periodically logs overall totals plus throughput over each configured recent
 * interval. process() first checks whether the next computing time has passed. If so, it logs the
 * overall stats and then each interval's stats before appending the new batch, so each report
 * covers messages up to the previous batch. Per-message records go into a bounded history that
 * computeRecentStats scans from newest to oldest. A running maximum per interval is kept in
 * maxThroughput, which init seeds with zero for every interval.
 */
package org.renvivel.util.misc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;
import org.renvivel.util.stream.TerminatingTask;

public class StatsAccumulatorTask extends ProcessingTask {
  // logger
  static final Logger logger =
    Logger.getLogger(
      StatsAccumulatorTask.class);

  // log name
  private static final String classLogName
    = "StatsAccumulatorTask";

  // data
  private final long creationTime = System.currentTimeMillis();
  /**
   * Running totals since creation, bumped once per message in process() and reported by
   * computeOverallStats(); unlike the history they are never trimmed.
   */
  private long totalSize = 0;
  private int totalMessages = 0;
  private int totalElements = 0;

  /**
   * One record per message; endTime is stamped when process() appends it, so the span
   * startTime..endTime runs from the message's reported start to its arrival here.
   */
  private class HistoryElement {
    final long startTime, endTime;
    final long size;
    final int numElements;

    public HistoryElement(
      final long startTime,
      final long size) {
      this.startTime = startTime;
      this.endTime = System.currentTimeMillis();
      this.size = size;
      numElements = 1;
    }

    public HistoryElement(
      final long startTime,
      final long size,
      final int numElements) {
      this.startTime = startTime;
      this.endTime = System.currentTimeMillis();
      this.size = size;
      this.numElements = numElements;
    }

  }
  // history of messages
  LinkedList<HistoryElement> history = new LinkedList<HistoryElement>();

  // depth of the history
  private int historyDepth; // history max size

  // next computing time
  private Date nextComputingTime;

  // computing period in seconds
  private int computingPeriod;

  // list of recent computing intervals
  // in seconds
  private List<Integer> intervals;

  // max throughput for each interval
  private Map<Integer, Float> maxThroughput
    = new HashMap<Integer, Float>();

  // this machine's name
  private String hostname = null;

  // used to format dates into strings
  private final SimpleDateFormat dateFormat
    = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  // constants
  static final int MILLIS_DAY = 24 * 3600 * 1000;
  static final int MILLIS_HOUR = 3600 * 1000;
  static final int MILLIS_MIN = 60 * 1000;
  static final int MILLIS_SEC = 1000;

  static final int KILOBYTE = 1024;
  static final int MEGABYTE = 1024 * 1024;
  static final int GIGABYTE = 1024 * 1024 * 1024;
  static final long TERABYTE = 1024L * 1024L * 1024L * 1024L;

  /**
   * History cap used by the two-argument constructor.
   */
  static final int MAX_HISTORY_DEPTH = 100000;

  public StatsAccumulatorTask(
    final int computingPeriod,
    final List<Integer> computingIntervals)
    throws NullPointerException {
    super(classLogName, 1, computingPeriod);
    init( computingPeriod, computingIntervals, MAX_HISTORY_DEPTH );
  }

  public StatsAccumulatorTask(
    final int computingPeriod,
    final List<Integer> computingIntervals,
    final int historyMaxSize)
    throws NullPointerException {
    super(classLogName, 1, computingPeriod);
    init( computingPeriod, computingIntervals, historyMaxSize );
  }

  /**
   * Rejects a non-positive period or history size. The interval list is kept by reference, and
   * each entry gets a zero maximum, which computeRecentStats needs because it unboxes
   * maxThroughput.get(seconds) for every interval.
   */
  private void init(
    final int computingPeriod,
    final List<Integer> computingIntervals,
    final int historyMaxSize)
    throws NullPointerException {
    // log prefix
    final String methodLogName
      = classLogName + "::init()";

    logger.trace(methodLogName);

    // check parameter
    if(computingPeriod <= 0) {
      throw new IllegalArgumentException(
        methodLogName
        + " - computingPeriod must be greater than 0.");
    }
    if(historyMaxSize <= 0) {
      throw new IllegalArgumentException(
        methodLogName
        + " - historyDepth must be greater than 0.");
    }

    // get the name of the machine
    try {
      hostname = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      logger.warn(
        methodLogName
        + " - could not get hostname : "
        + e.getMessage());
      hostname = "UnknownHost";
    }

    // Starting at the current time makes the first process() call report immediately; the history
    // is still empty then, so only the overall stats are logged.
    nextComputingTime = new Date();
    this.computingPeriod = computingPeriod;
    historyDepth = historyMaxSize;
    intervals = computingIntervals;

    for(int interval:intervals) {
      maxThroughput.put(interval, 0f);
    }
  }

  /**
   * A message that is not a StatsProvider yields false with a warning instead of letting the
   * ClassCastException escape.
   */
  @Override
  protected boolean canProcessMessage(Message message) {
    final String methodLogName =
      classLogName + "::canProcessMessage()";
    logger.trace(methodLogName);

    // check if the message publishes stats
    try {
      StatsProvider info = (StatsProvider) message;

      // all messages that support StatsProvider
      // will be used for stats accumulation
      return info.canProvideStats();
    } catch (ClassCastException e) {
      logger.warn(
        methodLogName
        + " - Cannot convert message: "
        + e.getMessage());
      return false;
    }
  }

  @Override
  protected void process(List<Message> msgList) {
    final String methodLogName
      = classLogName + "::process()";
    logger.trace(methodLogName);

    // if needed, compute the overall stats and per-interval throughput
    if(System.currentTimeMillis()
       >= nextComputingTime.getTime()) {

      // compute the overall stats
      computeOverallStats();

      if(intervals != null) {
        // compute the stats for each of the intervals
        for( int interval:intervals ) {
          computeRecentStats( interval );
        }
      }
      // update the next computing time
      nextComputingTime.setTime(System.currentTimeMillis() + (computingPeriod * MILLIS_SEC));

      logger.debug(
        methodLogName
        + " - next computing time: "
        + dateFormat.format(nextComputingTime)
        + ".");
    }

    // add new messages to the history
    StatsProvider info;
    HistoryElement el;
    Iterator<Message> msgIter = msgList.iterator();
    while (msgIter.hasNext()) {
      info = (StatsProvider) msgIter.next();

      el = new HistoryElement(info.getStartTime(), info.getSize(), info.getNumElements());

      // add it to the history
      history.add(el);

      // check if it is time to remove the first element
      if (history.size() > historyDepth) {
        history.removeFirst();
      }

      // update stats
      totalMessages++;
      totalElements += info.getNumElements();
      totalSize += info.getSize();
    }
  }

  /**
   * Sums the records whose endTime falls after the window start and logs them with throughput in
   * KB/s for this window.
   */
  private void computeRecentStats (int seconds) {
    final String methodLogName
      = classLogName + "::computeRecentStats()";
    logger.trace(methodLogName);

    if(history.isEmpty()) {
      return;
    }

    // get the absolute time at which the computation period starts
    long startingTime = System.currentTimeMillis() - seconds * MILLIS_SEC;
    if (startingTime < creationTime) {
      startingTime = creationTime;
    }

    long size = 0;
    int msgCount = 0;
    int elCount = 0;
    // go through the history elements in reverse
    // chronological order and compute the total stats
    HistoryElement[] historyArray =
      history.toArray(new HistoryElement[history.size()]);
    // Stopping at the first record that ended at or before the window start is valid because
    // records are appended in arrival order with endTime stamped at append.
    for (int i = historyArray.length - 1; i >= 0; i--) {
      HistoryElement el = historyArray[i];
      if (el.endTime <= startingTime) {
        // this element ended before the computation period
        // started, so the older ones did too
        break;
      }
      // A record straddling the window start still counts as one whole message, and all its
      // elements are added; only its size is prorated.
      msgCount++;
      if (el.startTime > startingTime) {
        // if `startTime' is later than the start of the
        // computation period, use the whole element's size
        size += el.size;
      } else {
        // if the element started before the computation
        // period, approximate the share of its size that
        // falls inside the period
        long partialSize = (long) ((float) (el.endTime - startingTime) / (el.endTime - el.startTime) * el.size);

        logger.debug("Total size: " + el.size + ", actual size: " + partialSize);

        size += partialSize;
      }
      elCount += el.numElements;
    }

    // label describing the interval
    String tag = "last ";
    // Named labels are used for exact day, hour, minute and second windows, otherwise a multiple
    // of the largest fitting unit. For example, 7200 gives "last 2 hrs stats" and 90 gives "last
    // 90 secs stats".
    if (seconds == MILLIS_DAY / MILLIS_SEC) {
      tag += "day stats";
    } else if (seconds == MILLIS_HOUR / MILLIS_SEC) {
      tag += "hr stats";
    } else if (seconds == MILLIS_MIN / MILLIS_SEC) {
      tag += "min stats";
    } else if (seconds == 1) {
      tag += "sec stats";
    } else if (seconds % (MILLIS_DAY / MILLIS_SEC) == 0) {
      tag += (seconds / (MILLIS_DAY / MILLIS_SEC)) + " days stats";
    } else if (seconds % (MILLIS_HOUR / MILLIS_SEC) == 0) {
      tag += (seconds / (MILLIS_HOUR / MILLIS_SEC)) + " hrs stats";
    } else if (seconds % (MILLIS_MIN / MILLIS_SEC) == 0) {
      tag += (seconds / (MILLIS_MIN / MILLIS_SEC)) + " mins stats";
    } else {
      tag += seconds + " secs stats";
    }

    // compute throughput for this time period
    final float th = ((float)size / KILOBYTE ) / (long)seconds;

    if (th > maxThroughput.get(seconds) ) {
      maxThroughput.put( seconds, th );
    }

    logger.info(
      format(tag, null, msgCount, elCount, size,
             seconds, maxThroughput.get(seconds)));
  }

  /**
   * Splits the uptime into days and h:m:s. For example, 90061000 ms becomes "1 days 01:01:01".
   * Throughput is computed over the whole uptime in seconds, and no maximum is shown.
   */
  private void computeOverallStats() {
    final String methodLogName
      = classLogName + "::computeOverallStats()";
    logger.trace(methodLogName);

    // computing uptime
    long uptime = System.currentTimeMillis() - creationTime;
    int nDays = (int) (uptime/MILLIS_DAY);
    int remainder = (int) (uptime%MILLIS_DAY);
    int nHours = remainder/MILLIS_HOUR;
    remainder = remainder%MILLIS_HOUR;
    int nMinutes = remainder/MILLIS_MIN;
    remainder%=MILLIS_MIN;
    int nSeconds = remainder/MILLIS_SEC;
    DecimalFormat df = new DecimalFormat("00");
    String uptimeStr = "host "+hostname+", up " + nDays +
      " days "+df.format(nHours)+":"+df.format(nMinutes)+
      ":"+df.format(nSeconds);

    // formatting
    String info =
      format("overall stats", uptimeStr, totalMessages, totalElements,
             totalSize, uptime/MILLIS_SEC, null);
    logger.info(info);
  }

  /**
   * Size uses the largest unit it strictly exceeds, so 1536 bytes prints "1.5 KB" and exactly
   * 1048576 prints "1024 KB". Throughput is the size in KB divided by period. The custom text and
   * the maximum are omitted when null.
   */
  private String format(String tag,String custom, int messages,
                        int elements, long size, long period,
                        Float max) {

    DecimalFormat df = new DecimalFormat("0.###");
    String totalMessagesStr = messages+" msgs";
    String totalElementsStr = elements+" items";
    String totalSizeStr;
    if(size>TERABYTE) {
      totalSizeStr = ""+df.format(((float)size)/TERABYTE)+" TB";
    } else if(size> GIGABYTE) {
      totalSizeStr = ""+df.format(((float)size)/GIGABYTE)+" GB";
    } else if(size>MEGABYTE) {
      totalSizeStr = ""+df.format(((float)size)/MEGABYTE)+" MB";
    } else {
      totalSizeStr = ""+df.format(((float)size)/KILOBYTE) + " KB";
    }

    String throughputStr = ""+df.format((((float)size)/KILOBYTE)/period)+" KB/s";

    String infoStr = "["+tag+"] ";

    if(custom!=null) {
      infoStr+=custom+", ";
    }

    infoStr+=totalMessagesStr+", "+totalElementsStr+", "+totalSizeStr+", "+throughputStr;
    if(max!=null) {
      infoStr += ", max "+df.format(max)+" KB/s";
    }

    return infoStr;
  }

  public int getHistoryDepth() {
    return historyDepth;
  }

  /**
   * Unlike init this accepts any value. A lower depth takes effect only through process(), which
   * removes at most one record per message added.
   */
  public void setHistoryDepth(int historyDepth) {
    this.historyDepth = historyDepth;
  }

  /**
   * Runs the task with a 1-second period and a single 2-second interval, feeding 2000 messages of
   * 100 bytes each at 100 ms spacing into a TerminatingTask.
   */
  public static void main(String[] args) {
    BasicConfigurator.configure();
    Logger utilLogger = Logger.getLogger("org.renvivel.util");
    utilLogger.setLevel(Level.INFO);
    List<Integer> p = new LinkedList<Integer>();
    p.add(2);
    StatsAccumulatorTask task = new StatsAccumulatorTask(1, p);
    task.setNextTask(new TerminatingTask());
    task.open();

    for (int i = 0; i < 2000; i++) {
      /** a message for testing */
      class TestMessage extends Message
                        implements StatsProvider {

        /**
         * Backdating each message by 500 ms makes some records straddle the window start, which
         * exercises the prorating branch.
         */
        long creationTime =
          System.currentTimeMillis()-500;
        final long size;
        final int numElements;

        public TestMessage(
          final int numElements,
          final long size) {
          super(6);
          this.numElements = numElements;
          this.size = size;
        }
        public boolean canProvideStats() { return true; }
        public int getNumElements() { return numElements; }
        public long getSize() { return size; }
        public long getStartTime() {
          return creationTime;
        }
      }

      TestMessage msg =
        new TestMessage(1, 100);
      task.put(msg);
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
