package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.orang.OBRankingEngine;
import org.renvivel.ohs.phase2.orang.OrangScriptException;
import org.renvivel.ohs.phase2.orang.OrangScriptingBox;

/**
 * Contains data necessary for Orang (purpose: provide init data to Orang user interface).
 */
public class OrangWidgetsData {

  // Sun dawn default for Orang Interface
  public static final int SUN_DAWN_DEFAULT = -18;
  //step(interval) default, used as init data for wizard
  public static final int STEP_INTERVAL_DEFAULT = 10;
  public static final String ALL_NIGHT = "All Night";
  private static Logger stdlog_ = Logger.getLogger(OrangWidgetsData.class);

  /**
   * A single-element array so it can be appended to the configured duration list with
   * concatenateStringArrays.
   */
  private static final String[] allNightArray = new String[]{ALL_NIGHT};
  private String[] telescopeList;
  private String[] queueList;
  private String[] instrumentList;
  private HashMap instQueueAssociation;
  private HashMap telQueueAssociation;

  /**
   * Constructor read and reorder the queues and telescopes
   */
  public OrangWidgetsData() {
    // Empty arrays rather than null, so the getters and loops below still work when a database
    // read fails.
    telescopeList = new String[]{};
    queueList = new String[]{};
    instrumentList = new String[]{};
    Config cfg = Config.getCfg();

    try {
      // If the read fails, the error is only logged. queueList stays empty, so no instruments or
      // telescopes are derived.
      queueList = DBdataHelper.getInstance().readStringArray(Phase2SelectStmt.selectQueues(String.valueOf(cfg.getUserName()), cfg.isSuperUser()));
    } catch (ObjectIOException e) {
      stdlog_.error("No queues found ", e);
    }

    if ((instrumentList == null) || (instrumentList.length == 0)) {
      OHSConfig config = AppConfig.getInstance();
      String regexp = config.getValue("ORANG.TODAY.INST.PATTERN");
      // The capture group that holds the instrument name; it defaults to 1, the first group.
      int instPatternIndex = config.getInteger("ORANG.TODAY.INST.INDEX", 1);

      // A TreeSet keeps instrument names sorted, and an instrument matched by several queues
      // appears once.
      Set instrumentTodayQueues = new TreeSet();
      Pattern pattern = Pattern.compile(regexp);
      for (int i = 0; i < queueList.length; i++) {
        String currentQueue = queueList[i];
        Matcher matcher = pattern.matcher(currentQueue);

        // the instrument name is taken from the configured capture group
        if (matcher.matches() && (matcher.groupCount() >= instPatternIndex)) {
          String instrument = matcher.group(instPatternIndex);
          instrumentTodayQueues.add(instrument);

          stdlog_.debug("Instrument today queue: " + instrument);

          // Builds the instrument-to-queues map that getQueueInst(String) and
          // addQueueTelAssociation read.
          addQueueInstAssociation(instrument, currentQueue);
        }
      }

      instrumentList = (String[]) instrumentTodayQueues.toArray(new String[instrumentTodayQueues.size()]);
    }

    if ((telescopeList == null) || (telescopeList.length == 0)) {
      String[] instrumentList = getInstruments();
      AppConfig.getInstance();
      // The current time in database format limits the query to associations active now.
      String nowDate = getCurrentDate();
      String[][] telInstList;
      try {
        // Each row holds the telescope in position 0 and the instrument in position 1.
        telInstList = DBdataHelper.getInstance().readDoubleStringArray(Phase2SelectStmt.selectActiveTelInsAssociation(instrumentList, nowDate));
        Set telList = new TreeSet();
        for (int i = 0; i < telInstList.length; i++) {
          String[] telInstAssociation = telInstList[i];
          String currentTelescope = telInstAssociation[0];
          String currentInstrument = telInstAssociation[1];
          // Must run after the instrument map is filled, because it copies each instrument's
          // queues into the telescope's set.
          addQueueTelAssociation(currentTelescope, currentInstrument);
          telList.add(currentTelescope);
        }
        telescopeList = (String[]) telList.toArray(new String[telList.size()]);
      } catch (ObjectIOException e) {
        stdlog_.error("no tel list", e);
        // On failure telescopeList stays empty, and the user sees a message as well as the log
        // entry.
        MsgManager.errmsg("Telescope List not retrieved");
      }
    }
  }

  /**
   * Creates the map on first use. Adding a queue that is already present changes nothing.
   */
  private void addQueueInstAssociation(String instrument, String currentQueue) {
    if (instQueueAssociation == null) instQueueAssociation = new HashMap();
    TreeSet queueSet = (TreeSet) instQueueAssociation.get(instrument);
    if (queueSet == null) {
      stdlog_.debug(" added instrument " + instrument);
      queueSet = new TreeSet();
      instQueueAssociation.put(instrument, queueSet);
    }
    queueSet.add(currentQueue);
  }


  /**
   * A telescope's queues are the union of the queues of its instruments. An instrument with no
   * queues still leaves the telescope with an empty set. This expects instQueueAssociation to be
   * built first.
   */
  private void addQueueTelAssociation(String tel, String inst) {
    if (telQueueAssociation == null) telQueueAssociation = new HashMap();

    java.util.TreeSet queueSet = (java.util.TreeSet) telQueueAssociation.get(tel);
    if (queueSet == null) {
      queueSet = new TreeSet();
      telQueueAssociation.put(tel, queueSet);
    }

    TreeSet queueInstSet = (TreeSet) instQueueAssociation.get(inst);
    if (queueInstSet != null) queueSet.addAll(queueInstSet);
  }

  /**
   * Returns telescope list.
   *
   * @return String[] telescope names.
   */
  public String[] getTelescopes() {
    return telescopeList;
  }

  /**
   * Returns queue list.
   *
   * @return String[] queue names.
   */
  public String[] getQueues() {
    return queueList;
  }

  /**
   * Returns queue list.
   *
   * @return String[] queue names.
   */
  public String[] getQueueInst() {
    return queueList;
  }


  /**
   * Returns default start date for a new night
   *
   * @return String start date
   */
  public String getStartISODate() {
    // Uses the current time in ISO format with milliseconds.
    Calendar currentCal = java.util.Calendar.getInstance();
    String dateStart = org.renvivel.ohs.core.utilities.Convert.longToISODateMilliSec(currentCal.getTimeInMillis());
    return dateStart;
  }

  /**
   * Returns current date
   *
   * @return String start date
   */
  public String getCurrentDate() {
    Calendar currentCal = java.util.Calendar.getInstance();
    String dateStart = org.renvivel.ohs.core.utilities.Convert.longToDBDateMilliSec(currentCal.getTimeInMillis());
    return dateStart;
  }

  /**
   * Returns default step interval amount
   * @return default interval as a string
   */
  public String getStepInterval() {
    String interval = String.valueOf(STEP_INTERVAL_DEFAULT);
    return interval;
  }

  public String[] getAlgorithmList() throws OrangScriptException {
    // The engine is set up with the configured script directory on every call, before its
    // algorithm names are read.
    OBRankingEngine engine = OrangScriptingBox.getInstance();
    OHSConfig config = AppConfig.getInstance();
    String scriptDir = config.getValue("ORANG.SCRIPTDIR");
    engine.setup(scriptDir);

    String[] algorithmList = engine.getAlgorithmNames();
    return algorithmList;
  }

  public String[] getInstruments() {
    return instrumentList;
  }

  /**
   * Returns Orang step Range list from the application configuration.
   *
   * @return String[] step range items.
   */
  public String[] getStepRangeList() {
    OHSConfig config = AppConfig.getInstance();
    // The configured value is split on spaces, one entry per range item.
    String[] itemList = config.getValueStringArray("ORANG.STEP.RANGE", " ");
    return itemList;
  }

  /**
   * Returns Orang duration Range list from the application configuration,
   * with the all night entry appended.
   *
   * @return String[] duration range items.
   */
  public String[] getDurationRangeList() {
    OHSConfig config = AppConfig.getInstance();
    String[] itemList = config.getValueStringArray("ORANG.DURATION.RANGE", " ");
    // ALL_NIGHT always ends up as the last entry.
    itemList = TextUtils.concatenateStringArrays(itemList, allNightArray);
    return itemList;
  }


  /**
   * Returns sky transparency range list (from SkyTransparency class).
   *
   * @return String[] sky transparency values.
   */
  public String[] getSkyTranspList() {
    // Returns the SkyTransparency array itself, not a copy.
    return SkyTransparency.skyTransparencyDbRange;
  }

  /**
   * Return queues associated with a telescope
   * @param tel telescope name
   * @return queue names
   */
  public String[] getQueueTel(String tel) {
    // Only names from getTelescopes() are keys here. The set is sorted, so the returned array is
    // sorted too.
    Set queueSet = (Set) telQueueAssociation.get(tel);
    String[] queueList = (String[]) queueSet.toArray(new String[queueSet.size()]);
    return queueList;
  }

  /**
   * Return queues associated with a instrument
   * @param inst instrument name
   * @return queue names
   */
  public String[] getQueueInst(String inst) {
    // Only names from getInstruments() are keys here. The returned array follows the set's sorted
    // order.
    Set queueSet = (Set) instQueueAssociation.get(inst);
    stdlog_.debug(queueSet + " instrument selected: " + inst);
    String[] queueList = (String[]) queueSet.toArray(new String[queueSet.size()]);
    return queueList;
  }

}
