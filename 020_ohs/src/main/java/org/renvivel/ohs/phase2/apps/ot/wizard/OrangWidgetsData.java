/*
 * Builds the option lists and lookup tables a wizard form draws on: queues, instruments and
 * telescopes from the database, plus duration, sky-transparency and ranking-algorithm choices and
 * some date helpers. loadQueues, run by the constructor, first reads the queues for the configured
 * telescope, extracts an instrument name from each queue name with a configured regex and groups
 * the queues by instrument. It then queries the active telescope/instrument pairs for those
 * instruments and groups queues by telescope by merging the per-instrument sets. The getters
 * expose these results, and the static helpers turn a start date and a duration choice into an ISO
 * end date.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.orang.OrangScriptException;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.visibility.VisibilityJCalc;

public class OrangWidgetsData
{
  /**
   * Duration label that getISOEndDate treats as "until sunrise" instead of a number of hours;
   * getDurationRangeList appends it as the last choice.
   */
  public static final String ALL_NIGHT = "All Night";

  /**
   * Used both as the step interval offered to the form and as the step passed to the sunrise
   * calculation.
   */
  public static final int STEP_INTERVAL_DEFAULT = 5;
  public static final int SUN_RISE_SET_ANGLE_DEFAULT = -18;

  private static Logger stdlog_ = Logger.getLogger(OrangWidgetsData.class);

  /**
   * The arrays start empty, so the getters return zero-length arrays rather than null when a query
   * fails.
   */
  private String[] telescopeList = new String[0];

  private QueueInfo[] queueList = new QueueInfo[0];

  private String[] instrumentList = new String[0];

  /**
   * Maps each instrument name to its queues and is filled by loadQueues; it is created lazily on
   * the first match, so it stays null when no queue name matches the pattern.
   */
  private HashMap<String, TreeSet<QueueInfo>> instQueueAssociation;
  /**
   * Maps each telescope name to the union of the queue sets of every instrument active on it.
   */
  private HashMap<String, TreeSet<QueueInfo>> telQueueAssociation;
  
  public OrangWidgetsData()
  {
    loadQueues();
  }

  public void loadQueues()
  {
    // Stays empty if the queue query fails, so the loop below is skipped and queueList ends up
    // empty.
    String[][] queueListLocal = new String[0][2];
    String telescope = OTAppConfig.getTelescope();
    

    try
    {
      // Each row is expected to hold the queue name at index 0 and its numeric id at index 1.
      queueListLocal = DBdataHelper.getInstance().readDoubleStringArray(Phase2SelectStmt.selectQueues(telescope));
    }
    catch (ObjectIOException e)
    {
      stdlog_.error("No queues found ", e);
    }

    OTAppConfig config = OTAppConfig.getAppConfig();
    String regexp = config.getOrangPattern();

    int instPatternIndex = config.getOrangIndex();
    Set<String> instrumentTodayQueues = new TreeSet<String>();

    Pattern pattern = Pattern.compile(regexp);

    queueList = new QueueInfo[queueListLocal.length];
    
    for (int i = 0; i < queueListLocal.length; i++)
    {
      String currentQueue = queueListLocal[i][0];
      // A non-numeric id throws NumberFormatException and ends the load.
      Integer currentQueueId = Integer.valueOf(queueListLocal[i][1]);

      QueueInfo queueInfo = new QueueInfo(currentQueue, currentQueueId);
      queueList[i] = queueInfo;
      
      // matches() requires the whole queue name to fit the pattern; e.g. pattern "([A-Z]+)_(\w+)"
      // with index 2 turns "X_ABC" into instrument "ABC".
      Matcher matcher = pattern.matcher(currentQueue);

      // groupCount excludes group 0, so an index equal to groupCount is the last group and is
      // still valid.
      if (matcher.matches() && matcher.groupCount() >= instPatternIndex)
      {
        String instrument = matcher.group(instPatternIndex);
        // The TreeSet drops duplicates and keeps the instrument names sorted.
        instrumentTodayQueues.add(instrument);

        stdlog_.debug("Instrument today queue: " + instrument);
        addQueueInstAssociation(instrument, queueInfo);
      }
    }

    // Create array of unique instrument
    instrumentList = instrumentTodayQueues.toArray(new String[instrumentTodayQueues.size()]);
 
    // --- Select the active telescope/instrument associations for the instruments found
    
    String[] instrumentList = getInstruments();
    // Takes the current time from CalendarWrapper in the database format, so only associations
    // active at this moment are selected.
    String nowDate = getCurrentDate();
    try
    {
      // Each row is (telescope, instrument); this must run after the instrument map is built,
      // because addQueueTelAssociation reads it.
      String[][] telInstList = DBdataHelper.getInstance().readDoubleStringArray(
              Phase2SelectStmt.selectActiveTelInsAssociation(instrumentList, nowDate));
      
      Set<String> telList = new TreeSet<String>();
      
      for (int i=0; i < telInstList.length; i++)
      {
        String[] telInstAssociation = telInstList[i];
        String currentTelescope = telInstAssociation[0];
        String currentInstrument = telInstAssociation[1];
        addQueueTelAssociation(currentTelescope, currentInstrument);
        telList.add(currentTelescope);
      }
      
      // If the query fails, telescopeList keeps its previous value and the user gets an error
      // message.
      telescopeList = telList.toArray(new String[telList.size()]);
    }
    catch (ObjectIOException e)
    {
      stdlog_.error("no tel list", e);
      MsgManager.errmsg("Telescope List not retrieved");
    }
    
  }

  /**
   * Adds the queue to the instrument's set, creating the map and the set on first use; a TreeSet
   * ignores a queue equal to one it already holds.
   */
  private void addQueueInstAssociation(String instrument, QueueInfo currentQueue)
  {
    if (instQueueAssociation == null)
    {
      instQueueAssociation = new HashMap<String, TreeSet<QueueInfo>>();
    }

    TreeSet<QueueInfo> queueSet = instQueueAssociation.get(instrument);

    if (queueSet == null)
    {
      stdlog_.debug(" added instrument " + instrument);
      queueSet = new TreeSet<QueueInfo>();
      instQueueAssociation.put(instrument, queueSet);
    }
    queueSet.add(currentQueue);
  }
  
  /**
   * Merges every queue of inst into the set for tel; an instrument with no queues still creates an
   * empty set, so the telescope appears with no queues.
   */
  private void addQueueTelAssociation(String tel, String inst)
  {
    if (telQueueAssociation == null)
    {
      telQueueAssociation = new HashMap<String, TreeSet<QueueInfo>>();
    }

    TreeSet<QueueInfo> queueSet = telQueueAssociation.get(tel);

    if (queueSet == null)
    {
      queueSet = new TreeSet<QueueInfo>();
      telQueueAssociation.put(tel, queueSet);
    }

    TreeSet<QueueInfo> queueInstSet = instQueueAssociation.get(inst);
    if (queueInstSet != null)
    {
      queueSet.addAll(queueInstSet);
    }
  }


  public String[] getTelescopes()
  {
    return telescopeList;
  }

  public QueueInfo[] getQueues()
  {
    return queueList;
  }

  /**
   * Takes the current time from the system clock and formats it as ISO with milliseconds;
   * getCurrentDate instead uses CalendarWrapper and the database format.
   */
  public String getStartISODate()
  {
    Calendar currentCal = Calendar.getInstance();
    String dateStart = Convert.longToISODateMilliSec(currentCal.getTimeInMillis());
    return dateStart;
  }

  public String getCurrentDate()
  {
    String dateStart = Convert.longToDBDateMilliSec(CalendarWrapper.getCalendarTimeInMilliseconds());
    return dateStart;
  }

  public String getStepInterval()
  {
    return String.valueOf(STEP_INTERVAL_DEFAULT);
  }

  /**
   * The names come from the shared ranking-engine container, and any script error passes to the
   * caller.
   */
  public String[] getAlgorithmList() throws OrangScriptException
  {
     OBRankingEngineContainer rankCont = OBRankingEngineContainer.getInstance();
     return rankCont.getAgorithmNames();
  }
  

  public String[] getInstruments()
  {
    return instrumentList;
  }

  /**
   * Returns one hour element per configured value plus ALL_NIGHT last; e.g. configured
   * {"1","2","4"} gives four elements, the last being "All Night". A non-numeric entry throws
   * NumberFormatException.
   */
  public DurationElement[] getDurationRangeList()
  {
    String[] itemList = OTAppConfig.getRangeDuration();   
    DurationElement[] durationList = new DurationElement[itemList.length + 1];
    for (int i = 0; i < itemList.length; i++)
    {
      durationList[i] = DurationElement.generateHourElement(Integer.valueOf(itemList[i]));
    }
    durationList[durationList.length - 1] = DurationElement.generateGenericElement(ALL_NIGHT);
    
    return durationList;
  }

  public String[] getSkyTranspList()
  {
    return SkyTransparency.skyTransparencyDbRange;
  }

  /**
   * Returns null for a telescope without an association row.
   */
  public TreeSet<QueueInfo> getQueueTel(String tel)
  {    
   TreeSet<QueueInfo> queueSet = telQueueAssociation.get(tel);
   return queueSet;
  }

  /**
   * Returns null for an instrument that no queue name produced.
   */
  public TreeSet<QueueInfo> getQueueInst(String inst)
  {
    TreeSet<QueueInfo> queueSet = instQueueAssociation.get(inst);
    stdlog_.debug(queueSet + " instrument selected: " + inst);
    return queueSet;
  
  }

  /**
   * Returns null when the string can't be parsed, after printing the stack trace.
   */
  public static Date convertGUIisoDate(String isoDate)
  {
    Date date = null;
    try
    {
      date = Convert.ISODateToDate(isoDate);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    return date;
  }


  /**
   * For ALL_NIGHT the end is the sunrise computed for the fixed site coordinates
   * Convert.PLONG/PLAT. Any other value is parsed as whole hours and added to the start, e.g.
   * 20:00 plus "4" gives 00:00 the next day. A non-numeric duration throws NumberFormatException.
   */
  public static String getISOEndDate(String duration, Date startDate)
  {
    String isoStringDate = null;
    Calendar cal = Calendar.getInstance();
    cal.setTime(startDate);
    Date endDate;
    if (ALL_NIGHT.equals(duration))
    {
      VisibilityJCalc calc = new VisibilityJCalc();
      endDate = calc.getSunRiseTime(SUN_RISE_SET_ANGLE_DEFAULT, STEP_INTERVAL_DEFAULT, cal.getTime(), Convert.PLONG, Convert.PLAT);
    }
    else
    {
      cal.add(Calendar.HOUR, Integer.parseInt(duration));
      endDate = cal.getTime();
    }
    isoStringDate = Convert.longToISODateMilliSec(endDate.getTime());
    return isoStringDate;
  }
}
