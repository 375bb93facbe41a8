package org.renvivel.ohs.phase2.orang;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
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
import org.renvivel.ohs.phase2.visibility.VisibilityCalcUtils;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;

/**
 * Orang class to retrieve data to prepare query and retrieve widget information
 * for Orang starting dialog.
 *
 */
public class OrangWidgetsData {

	/**
	 * Allow the observation to complete.
	 */
	public static final String ALL_NIGHT = "All Night";

	/**
	 * Step and sun-elevation defaults used when computing the end of an "All Night" period.
	 */
	public static final int STEP_INTERVAL_DEFAULT = 10;

	
	public static final int SUN_DAWN_DEFAULT = -18;

	private static Logger stdlog_ = Logger.getLogger(OrangWidgetsData.class);

	/**
	 * Appended as the last choice of the duration list.
	 */
	private static final String [] allNightArray = { ALL_NIGHT };
	
	/**
	 * List of all telescopes avaliable.
	 */
	private String[] telescopeList = new String[0];

	/**
	 * List of all queues avaliable.
	 */
	private String[] queueList = new String[0];

	/**
	 * List of all instruments avaliable.
	 */
	private String[] instrumentList = new String[0];
	
	
	/**
	 * Association between instrument and queues.
	 */
	private HashMap<String,TreeSet<String>> instQueueAssociation;
	
	/**
	 * Association between telescope and queues.
	 */
	private HashMap<String,TreeSet<String>> telQueueAssociation;

	/**
	 * Constructor.
	 */
	public OrangWidgetsData() {
		//retrieve Queues to set queueList
		Config cfg = Config.getCfg();

		// On a database error the queue list stays empty, so no instruments or telescopes are
		// derived below.
		try {
			queueList = DBdataHelper.getInstance().readStringArray( 
					Phase2SelectStmt.selectQueues(String.valueOf(cfg.getAccountId()), 
							cfg.isSuperUser()));
		} catch (ObjectIOException e) {
			stdlog_.error("No queues found ", e);
		}
		//retrieve instruments      ORANG.TODAY.INST.PATTERN
		if ((instrumentList == null) || (instrumentList.length == 0)) {
			OHSConfig config = AppConfig.getInstance();
			// The configured pattern must be present, as Pattern.compile rejects null; the capture
			// group at the configured index (default 1) gives the instrument name.
			String regexp = config.getValue("ORANG.TODAY.INST.PATTERN");
			int instPatternIndex = config.getInteger("ORANG.TODAY.INST.INDEX", 1);
			Set<String> instrumentTodayQueues = new TreeSet<String>();
			Pattern pattern = Pattern.compile(regexp);
		
			for(int i = 0; i < queueList.length; i++){
				String currentQueue = queueList[i];
				Matcher matcher = pattern.matcher(currentQueue);

				// Only queues matching the whole pattern, with at least as many capture groups as
				// the index, give an instrument and its queue association.
				if (matcher.matches() && (matcher.groupCount() >= instPatternIndex) ){

					String instrument = matcher.group(instPatternIndex);
					instrumentTodayQueues.add(instrument);

					stdlog_.debug("Instrument today queue: " + instrument);

					addQueueInstAssociation(instrument, currentQueue);
				}
			}

			instrumentList = instrumentTodayQueues.toArray( new String[instrumentTodayQueues.size()]);
		}
		

		// Must run after the instrument step: telescope queues are copied from the instrument
		// associations built there.
		if ((telescopeList == null) || (telescopeList.length == 0)) {
			String[] instrumentList = getInstruments();
			String nowDate = getCurrentDate();
			try {

				String [][] telInstList =
					DBdataHelper.getInstance().readDoubleStringArray(
								Phase2SelectStmt.selectActiveTelInsAssociation(instrumentList,
								nowDate));

				Set<String> telList = new TreeSet<String>();
				for(int i=0; i < telInstList.length; i++) {
					String[] telInstAssociation = telInstList[i];

					// Each row holds the telescope in column 0 and the instrument in column 1.
					String currentTelescope = telInstAssociation[0];
					String currentInstrument = telInstAssociation[1];
					addQueueTelAssociation(currentTelescope, currentInstrument);
					telList.add(currentTelescope);
				}
				telescopeList = telList.toArray( new String[telList.size()]);
			} catch (ObjectIOException e) {
				stdlog_.error("no tel list", e);
				MsgManager.errmsg("Telescope List not retrieved");
			}
		}
	}


	/**
	 * Adds a queue-inst associatoin, to enable obtention of queues associated
	 * with instruments.
	 * @param instrument
	 * @param currentQueue
	 */
	private void addQueueInstAssociation(String instrument, String currentQueue) {
		if (instQueueAssociation == null ) {
			instQueueAssociation = new HashMap<String,TreeSet<String>>();
		}
		TreeSet<String> queueSet = instQueueAssociation.get(instrument);
		if (queueSet == null) {
			stdlog_.debug(" added instrument " + instrument);
			queueSet = new TreeSet<String>();
			instQueueAssociation.put(instrument, queueSet);
		}
		queueSet.add(currentQueue);
	}


	/**
	 * Adds a queue-tel assoociation, to enable obtention of queues associated
	 * with telescopes.
	 * @param tel
	 * @param inst
	 */
	private void addQueueTelAssociation(String tel, String inst) {
		if (telQueueAssociation == null ) {
			telQueueAssociation = new HashMap<String,TreeSet<String>>();
		}
		TreeSet<String> queueSet = telQueueAssociation.get(tel);
		if (queueSet == null) {
			queueSet = new TreeSet<String>();
			telQueueAssociation.put(tel, queueSet);
		}
		TreeSet<String> queueInstSet = 
			instQueueAssociation.get(inst);
		if (queueInstSet != null) {
			queueSet.addAll(queueInstSet);
		}
	}


	/**
	 * Returns the telescope list allowed for selection.
	 *
	 * @return the telescope list allowed for selection.
	 */
    public String[] getTelescopes() {
		return telescopeList;
	}


    /**
     * Returns the queues list allowed for selection.
     *
     * @return the queues list allowed for selection.
     */
    public String[] getQueues() {
		return queueList;
	}


    /**
     * Returns the queues list allowed for selection.
     *
     * @return the queues list allowed for selection.
     */
    public String[] getQueueInst() {
		return queueList;
	}


    /**
     * Returns the Start date.
     */
    public String getStartISODate() {
		// Uses the current time, not any user choice.
		Calendar currentCal = Calendar.getInstance();

		String dateStart = Convert.longToISODateMilliSec(
			currentCal.getTimeInMillis());

		return dateStart;
	}


    /**
     * Returns the current date in database format.
     */
    public String getCurrentDate() {
		Calendar currentCal = Calendar.getInstance();

		String dateStart = Convert.longToDBDateMilliSec(
			currentCal.getTimeInMillis());

		return dateStart;
	}
    

	/**
	 * Returns the default current step interval range.
	 * @return the default current step interval range.
	 */
	public String getStepInterval() {
		String stringTime = String.valueOf(STEP_INTERVAL_DEFAULT);
	       return stringTime;
	    }


	   /**
	 * Returns the alogritham list.
	 * @return the alogritham list.
	 *
	 * @precondition  none.
	 * @postcondition none.
	 * @throws OrangScriptException 
	 */
	public String[] getAlgorithmList() throws OrangScriptException {

		OBRankingEngine engine = OrangScriptingBox.getInstance();

		OHSConfig config = AppConfig.getInstance();
		String scriptDir = config.getValue(OrangScriptingBox.scriptDirectory);

		engine.setup(scriptDir);

		String[] algorithmList = engine.getAlgorithmNames();
		return algorithmList;
	}


	/**
	 * Returns the instruments list allowed for selection.
	 *
	 * @return the instruments list allowed for selection.
	 */
	public String[] getInstruments() {
			return instrumentList;
	}


	/**
	 * Returns the steps list range.
	 * @return the steps list range.
	 */
	public String[] getStepRangeList() {
		OHSConfig config = AppConfig.getInstance();
		String[] itemList = config.getValueStringArray("ORANG.STEP.RANGE", " ");

		return itemList;
	}


	/**
	 * Returns the duration list range.
	 * @return the duration list range.
	 */
	public String[] getDurationRangeList() {
		OHSConfig config = AppConfig.getInstance();
		String[] itemList = config.getValueStringArray("ORANG.DURATION.RANGE", " ");
		itemList = TextUtils.concatenateStringArrays(itemList, allNightArray);
			
		return itemList;
	}


	/**
	 * Returns the sky transparency list.
	 * @return the sky transparency list.
	 *
	 * @precondition none.
	 * @postcondition none.
	 */
	public String[] getSkyTranspList() {
		return SkyTransparency.skyTransparencyDbRange;
	}


	/**
	 * Returns the queues associated with the given telescope.
	 *
	 * @return the queues associated with the telescope.
	 */
	public String[] getQueueTel(String tel) {
		TreeSet<String> queueSet = telQueueAssociation.get(tel);
		String[] queueList = queueSet.toArray( new String[queueSet.size()]);
		return queueList;
	}
	
	
	/**
	 * Returns the queues associated with the given instrument.
	 *
	 * @return the queues associated with the instrument.
	 */
	public String[] getQueueInst(String inst) {
		TreeSet<String> queueSet = instQueueAssociation.get(inst);
		stdlog_.debug( queueSet + " instrument selected: " + inst);
		String[] queueList = queueSet.toArray(new String[queueSet.size()]);
			return queueList;
	}


	/**
	 * Makless this conversion from the ISO string to a
	 * data string available. Used to set initial model
	 * data from the default settings.
	 *
	 * @param isoDate the date to convert in the string format
	 * @return the converted date, or null if didn't work, with logging info.
	 */
	public static Date convertGUIisoDate(String isoDate) {

		Date date = null;
		try {
			date = Convert.ISODateToDate(isoDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}


	/**
	 * Static information needed both in the OrangGuiData and the model.
	 * @param duration the duration: i.e. "n.n" or "All Night"
	 * @param startDate the start date of the simulation
	 * @return the date string
	 */
	public static String getISOEndDate(String duration, Date startDate) {
	       String isoStringDate = null;
	       Calendar cal = Calendar.getInstance();
	       Date endDate;
	       // "All Night" ends at sunrise, computed at the sun elevation -18 and a step of 10.
	       if (ALL_NIGHT.equals(duration)) {
	           cal.setTime(startDate);
	           VisibilityJCalc calc = new VisibilityJCalc();
	           endDate = calc.getSunRiseTime(SUN_DAWN_DEFAULT,
	                                         STEP_INTERVAL_DEFAULT,
	                                         cal.getTime(),
	                                         VisibilityCalcUtils.PLONG, 
	                                         VisibilityCalcUtils.PLAT);
	       } else {
	           cal.setTime(startDate);
	           // Any other duration must be a whole number of hours, e.g. start 20:00 with "3"
	           // ends at 23:00; anything else makes parseInt throw.
	           cal.add(Calendar.HOUR,
	                   Integer.parseInt(duration));
	           endDate = cal.getTime();
	       }

	       isoStringDate = Convert.longToISODateMilliSec( endDate.getTime() );
	       return isoStringDate;
	   }
}
