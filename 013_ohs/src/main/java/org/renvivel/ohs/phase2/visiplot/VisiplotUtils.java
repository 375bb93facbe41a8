package org.renvivel.ohs.phase2.visiplot;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.ObDataContainer;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

/**
   A utility class for common methods.
*/
public class VisiplotUtils {

    /** spaces for display. 
     */
    private static String SPACE = "      ";

    /** For reports. 
     */
    private static String UNKNOWN = "unknown";

    /**
       Group obs according to the given options.
       @param in the containers to group
       @param groupObs <code>true</code> if in is a list of obs that should be grouped by their content
       @return either 
       <ul>
        <li> the given containers packed into a two dimensional array where each row
	holds exactly one ob, in the given order (<code>groupObs</code> is <code>false</code>)
       </ul>
       or
       <ul>
        <li> the given containers packed into a two dimensional array where each row represents
	the obs in a group according to the content of the obs (<code>groupObs</code> is <code>true</code>)
       </ul>
    */
    public static ObDataContainer[][] groupDuplicates(ObDataContainer[] in,
						      boolean groupObs) {
	
	ObDataContainer[][] rc = null;

	if (groupObs) {
	    
	    // use hash code to order them 
	    Hashtable groups = new Hashtable();
	    
	    for (int i = 0; i < in.length; i++) {
		String hash = getHashCode(in[i]);
		Vector group = (Vector)groups.get(hash);
		if (group == null) {
		    group = new Vector();
		    groups.put(hash, group);
		}
		group.addElement(in[i]);
	    }

	    // pack them into the rc
	    rc = new ObDataContainer[groups.size()][];
	    int x = 0;
	    // Rows come out in Hashtable enumeration order, not in input order; only the obs inside a
	    // row keep their input order. Call sort to get a defined row order.
	    for (Enumeration grp = groups.elements(); grp.hasMoreElements(); ) {
		Vector group = (Vector)grp.nextElement();
		ObDataContainer[] blks = new ObDataContainer[group.size()];
		rc[x] = blks;
		int i = 0;
		for (Enumeration elem = group.elements(); elem.hasMoreElements(); i++) {
		    ObDataContainer     ob   = (ObDataContainer)elem.nextElement();
		    blks[i] = ob;
		}
		x++;
	    }

	}
	else { // order as given
	    rc = new ObDataContainer[in.length][];
	    for (int i = 0; i < in.length; i++) {
		rc[i] = new ObDataContainer[1];
		rc[i][0] = in[i];
	    }
	    
	}
	
	return rc;
    }

    /**
       Get an unique hash code for the given ob.
    */
    private static String getHashCode(ObDataContainer ob) {

	StringBuffer data = new StringBuffer();
	// Two obs share a group only if every field below and both interval lists produce the same
	// text, so any field added here splits groups further. getObInfo and getSchedRun must not be
	// null here.
	data.append("" + ob.getObInfo().getRa() + "\n");
	data.append("" + ob.getObInfo().getDec() + "\n");
	String execTime = Convert.secToHHMMSS(ob.getObInfo().getExecutionTime());
	data.append("" + execTime + "\n");
	data.append("" + ob.getSchedRun().getRankClass() + "\n");
	data.append("" + ob.getObInfo().getSeeing() + "\n");
	data.append("" + ob.getObInfo().getFractionalLunarIllumination() + "\n");
	data.append("" + ob.getObInfo().getMoonAngularDistance() + "\n");
	data.append("" + ob.getObInfo().getSkyTransparency() + "\n");
	data.append("" + ob.getObInfo().getAirmass() + "\n");

	TimeInterval[] tis = ob.getTimeIntervals();
	if ((tis != null) && (tis.length > 0)) {
	    for (int i = 0; i < tis.length; i++) {
		data.append(tis[i].toReportString());
	    }
	}
	// These separators keep the absolute and sidereal interval lists apart, so intervals moved
	// from one list to the other do not give the same key.
	data.append("\n");

	tis = ob.getSiderealTimeIntervals();
	if ((tis != null) && (tis.length > 0)) {
	    for (int i = 0; i < tis.length; i++) {
		data.append(tis[i].toReportStringSidereal());
	    }
	}
	data.append("\n");

	return data.toString();
    }

    /**
       Get a text report for the given obs.
    */
    public static String[] getTextReport(ObDataContainer[] obs, VisiPlotOptions opts) {
	String[] rc = new String[2];
	StringBuffer line1 = new StringBuffer();
	StringBuffer line2 = new StringBuffer();
	
	// take one ob is enough here since if the grouping of the obs
	// according to their content and proper handling of the grouping
	// step is done, all obs in this list have the same values
	ObDataContainer ob = obs[0];

	// Program ids and OB ids are listed for every ob in the group; all other values come from the
	// first ob only. obs must not be empty.
	if (opts.isEnabled(VisiPlotOptions.reportProgIdKey)) {
	    StringBuffer progs = new StringBuffer();
	    for (int i = 0; i < obs.length; i++) {
		ObDataContainer oblk = obs[i];
		String prog = new String(oblk.getSchedRun().getProgId());
		if (i > 0) progs.append(", ");
		progs.append(prog);
	    }
	    line1.append(progs.toString() + SPACE);
	}
	
	// missing ob info is reported as 'unknown'
	if (opts.isEnabled(VisiPlotOptions.reportRAKey)) {
	    line1.append("RA: ");
	    
	    if (ob.getObInfo() != null) {
		String ra = Convert.millisecToHHMMSS(ob.getObInfo().getRa());
		line1.append(ra);
	    } else {
		line1.append(UNKNOWN);
	    }
	    line1.append(SPACE);
	}
	
	if (opts.isEnabled(VisiPlotOptions.reportDecKey)) {
	    line1.append("Dec: ");
	    if (ob.getObInfo() != null) {
		String dec = Convert.milliarcsecToDDMMSS(ob.getObInfo().getDec());
		line1.append("" + dec);
	    } else {
		line1.append(UNKNOWN);
	    }
	    line1.append(SPACE);
	}

	// OB Count is always shown, so line1 is never empty even when every option is disabled.
	line1.append("OB Count: " + obs.length + SPACE);

	// Unlike RA, Dec and the line2 values, exec time and OB ids are read without a null check on
	// getObInfo.
	if (opts.isEnabled(VisiPlotOptions.reportExecTimeKey)) {
	    String execTime = Convert.secToHHMMSS(ob.getObInfo().getExecutionTime());
	    line1.append("Exec time: " + execTime + SPACE);
	}

	if (opts.isEnabled(VisiPlotOptions.reportOBIdKey)) {
	    StringBuffer obids = new StringBuffer("OBs: ");
	    for (int i = 0; i < obs.length; i++) {
		ObDataContainer oblk = obs[i];
		String obid =  "" + oblk.getObInfo().getDbaseId();
		if (i > 0) obids.append(", ");
		obids.append(obid);
	    }
	    line1.append(obids.toString() + SPACE);
	}

	if (opts.isEnabled(VisiPlotOptions.reportSeeingKey)) {
	    String val = (ob.getObInfo() != null) ? "" + ob.getObInfo().getSeeing() : UNKNOWN; 
	    line2.append("Seeing: " + val + SPACE);
	}

	if (opts.isEnabled(VisiPlotOptions.reportAirMassKey)) {
	    String val = (ob.getObInfo() != null) ? "" + ob.getObInfo().getAirmass() : UNKNOWN; 
	    line2.append("Air Mass: " + val + SPACE);
	}
	
	if (opts.isEnabled(VisiPlotOptions.reportFLIKey)) {
	    String val = (ob.getObInfo() != null) ? "" + ob.getObInfo().getFractionalLunarIllumination() : UNKNOWN;
	    line2.append("FLI: " + val + SPACE);
	}
	
	if (opts.isEnabled(VisiPlotOptions.reportMoonDistKey)) {
	    String val = (ob.getObInfo() != null) ? "" + ob.getObInfo().getMoonAngularDistance() : UNKNOWN;
	    line2.append("Moon-dist: " + val + SPACE);
	}
	
	if (opts.isEnabled(VisiPlotOptions.reportSkyTransKey)) {
	    String st = (ob.getObInfo() != null) ? ob.getObInfo().getSkyTransparency() : null;
	    // A missing sky transparency is shown as "---", not as unknown.
	    if (st == null) st = "---";
	    line2.append("Sky: " + st + SPACE);
	}
	
	if (opts.isEnabled(VisiPlotOptions.reportRankKey)) {
	    String rankClass = ob.getSchedRun().getRankClass();
	    if ((rankClass == null) || 
		(rankClass.trim().length() == 0)) rankClass = UNKNOWN;
	    line2.append("RankClass: " + rankClass + SPACE);
	}

	// this data is taken from the options
	if (opts.isEnabled(VisiPlotOptions.reportStartTimeKey)) {
	    line2.append("Start Time: " + opts.getValue(VisiPlotOptions.startTimeKey) + SPACE);
	}
	
	// prepare lines
	rc[0] = line1.toString().trim();
	// Both lines end with SPACE after each field; trimming removes it, and it also trims leading
	// blanks of the first field.
	rc[1] = line2.toString().trim();

	return rc;
    }

    /**
       Get the key value as a String for the given ob.
    */
    private static String getKey(ObDataContainer blk, String key) {
	String rc = null;

	if (key.equals(VisiPlotOptions.sortByProgid)) {
	    rc = blk.getSchedRun().getProgId();
	}
	else if (key.equals(VisiPlotOptions.sortByObid)) {

	    Media device = ObjectManager.getObjectManager().lookup(blk.getObInfo().getId()).getMedia();

	    // getKey requires the ob to be known to the ObjectManager; the lookup result is
	    // dereferenced directly.
	    if (device.equals(Media.DBASE)) {
		// the ob was taken from the db, so its db id can be used directly
		rc = "" + blk.getObInfo().getDbaseId();
	    }
	    else if (blk.getObInfo().getDbaseId() != 0) {

		// we have a dbase id, but the ob was not taken from the dbase;
		// the id is a unique id, not the ob id in the table; therefore,
		// it is translated to the table id, so sorting works correctly.

		rc = "" + Config.getCfg().uniqueToTableId(blk.getObInfo().getDbaseId());
	    }
	    
	    else {

		// no dbase id: use the unique ID in the local repository
		rc = "" + blk.getObInfo().getId();
	    }
	}
	else if (key.equals(VisiPlotOptions.sortByRank)) {
	    rc = blk.getSchedRun().getRankClass();
	}
	else if (key.equals(VisiPlotOptions.sortBySeeing)) {
	    rc = "" + blk.getObInfo().getSeeing();
	}
	else if (key.equals(VisiPlotOptions.sortByFli)) {
	    rc = "" + blk.getObInfo().getFractionalLunarIllumination();
	}
	else if (key.equals(VisiPlotOptions.sortByMoondist)) {
	    rc = "" + blk.getObInfo().getMoonAngularDistance();
	}
	else if (key.equals(VisiPlotOptions.sortBySkytrans)) {
	    rc = blk.getObInfo().getSkyTransparency();
	}

	// Missing values and unknown keys become "", so sorting never sees null.
	if (rc == null) rc = "";
	
	return rc;
    }

    /**
       Sort the given obs according to the given options. 
       It assumes that obs are grouped already, i.e. the rows are sorted
       by the key of the first element of each row; the obs within a row
       keep their order.
    */
    public static ObDataContainer[][] sort(ObDataContainer[][] obs, 
					   VisiPlotOptions opts) {
	ObDataContainer[][] rc = null;
	String keyName = opts.getValue(VisiPlotOptions.sortPlotKey);
	
	if (keyName != null) {

	    // These keys are compared as numbers; all other keys, such as prog id and rank, are
	    // compared as text.
	    if (keyName.equals(VisiPlotOptions.sortByObid)     ||
		keyName.equals(VisiPlotOptions.sortBySeeing)   ||
		keyName.equals(VisiPlotOptions.sortByFli)      ||
		keyName.equals(VisiPlotOptions.sortByMoondist)) {

		SortableNumberElem[] toBeSorted = new SortableNumberElem[obs.length];
		for (int i = 0; i < obs.length; i++) {
		    // Only the first ob of a row decides the row's position, so every row must hold at
		    // least one ob.
		    toBeSorted[i] = new SortableNumberElem(obs[i], getKey(obs[i][0], keyName));
		}

		TextUtils.SortableNumber[] sorted = TextUtils.sort(toBeSorted);

		// The outer array is new, but the row arrays are the ones passed in.
		ObDataContainer[][] sortedObs = new ObDataContainer[obs.length][];
		for (int i = 0; i < toBeSorted.length; i++) {
		    sortedObs[i] = ((SortableNumberElem)sorted[i]).getOBs();
		}
		
		rc = sortedObs;
	    }
	    else { 
		
		SortableElem[] toBeSorted = new SortableElem[obs.length];
		for (int i = 0; i < obs.length; i++) {
		    toBeSorted[i] = new SortableElem(obs[i], getKey(obs[i][0], keyName));
		}

		TextUtils.Sortable[] sorted = TextUtils.sort(toBeSorted);

		ObDataContainer[][] sortedObs = new ObDataContainer[obs.length][];
		for (int i = 0; i < toBeSorted.length; i++) {
		    sortedObs[i] = ((SortableElem)sorted[i]).getOBs();
		}
		
		rc = sortedObs;
	    }   
	    
	}
	else { // no sort
	    // With no sort key, the given array itself is returned.
	    rc = obs;
	}	    

	return rc;
    }

    /**
       Searches obs for a member whose id matches the table id of obId.
       If the member found has a result pcf, it is returned as is. Otherwise
       the visibility is calculated for the interval, start time and end time
       of the options, and the newly calculated schedule info is returned.
       If no member is found, an error dialog is shown and null is returned.
    */
    public static OBScheduleInfo find(long obId, OBScheduleInfo[] obs, VisiPlotOptions visiplotOptions) {
	
       
        OBScheduleInfo res = null;
	// obId is a unique id; it is turned into a table id because getID is compared against table
	// ids.
	long paramObid = Config.getCfg().uniqueToTableId(obId);
        for (int i = 0; i < obs.length; i++) {
             OBScheduleInfo currentOb = obs[i];
             long currentOBid = currentOb.getID();
             if(currentOBid == paramObid) {
                // check if there is a provided pcf 
		if (currentOb.getResultPCF() == null) {
		    // ask visicalc to get the missing pcf plot
		    VisicalcOptions visicalcOptions = new VisicalcOptions(visiplotOptions);
		    VisibilityJCalc visibilityCalc = new VisibilityJCalc();
		    int interval = visiplotOptions.getIntValue(VisiPlotOptions.dataQueryIntKey);
		    Date endTime = visiplotOptions.getISODate(VisiPlotOptions.endTimeKey);
		    Date startTime = visiplotOptions.getISODate(VisiPlotOptions.startTimeKey);
		    ObDataContainer[] obContainers = new ObDataContainer[1];
		    obContainers[0] = currentOb.getOb();
		    OBScheduleInfo[] newObs = null;
                    try {
                        newObs = visibilityCalc.calc(obContainers, interval, startTime, endTime,
                                                visicalcOptions, AppConfig.getAppConfig().getLatitude(),
                                                AppConfig.getAppConfig().getLongitude());
                        // The freshly calculated info replaces the one without a pcf. If the
                        // calculation is rejected, only a message is logged and the original info,
                        // still without a pcf, is returned.
                        currentOb = newObs[0];
                    }
                    catch(PCFPlotterFilter.ValueRejectedException e) {
                        MsgManager.errmsg("Cannot show the current ob:"+currentOb.getID());
                    }
                }
                res = currentOb;
		break;
            }
        }
	if(res == null) {
	    // The ob is not found only when no entry matches; in that case null is returned after the
	    // dialog.
	    MsgManager.errDialog("Error: cannot find ob :" + paramObid + " in the obList");
	}
	return res;
    }
    
    /**
       Returns an array of obContainers that correspond to the passed ob ids,
       looked up in obs.
    */
    public static ObDataContainer[] getOBContainers(Long[] idLongs, OBScheduleInfo[] obs, VisiPlotOptions visiplotOptions) {
	ObDataContainer[] res = new ObDataContainer[idLongs.length];
	for(int i = 0; i < res.length; i++) {
	    Long id = idLongs[i];
	    // Every id must be present in obs and not null; otherwise find returns null and getOb
	    // throws.
	    res[i] = VisiplotUtils.find(id, obs,visiplotOptions).getOb();
	}
	return res;
    }
    
    /**
       Returns a new obDataContainer for each element of the passed array.
    */
    public static ObDataContainer[] getOBContainers(ObservationBlock[] obs) {
	ObDataContainer[] res = new ObDataContainer[obs.length];
	for(int i = 0; i < res.length; i++) {
	    res[i] = new ObDataContainer(obs[i]);
	}
	return res;
    }

    /**
       Get a set of x-labels for the given time interval and precision. The number
	of labels yielded depends on the length of the time interval and the precision in minutes. 
       A label is set for each step that starts a new hour, e.g. the produced 
       labels look like this:
       18h, 19h, 20h, etc.
       All other steps get an empty label.

       @param startTime
       @param endTime
       @param precision precision in minutes
    */
    public static String[] createLabels(Date startTime, Date endTime, int precision) {
	String[] rc = null;
	SimpleDateFormat formatter = new SimpleDateFormat ("HH'h'");
	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	calendar.setTime(startTime);
	// Offset of startTime into its hour in UT, in whole seconds; milliseconds are ignored.
	int milliSecondsPastTheHour = 1000 * ((calendar.get(Calendar.MINUTE) * 60) + calendar.get(Calendar.SECOND));
	int millisPerHour = 60 * 60 * 1000;

	long start = startTime.getTime();	
	// startTime is at the binnumber = 0, the endTime probably not
	// the endTime might be ragged e.g. ends with 1 hour and 15 minutes
	// the last bin is likely to contain a time smaller than the original endTime 
	// anyways a bin should span at least the granularity
	int numLabels = (int)(((endTime.getTime() - start)/(precision * 60 * 1000)) + 1);
	rc = new String[numLabels];
	
	int timeIncrement = precision * 60 * 1000;

	for (int i = 0; i < numLabels; i++) {
	    // A step is labelled when it falls within the first precision minutes of an hour, so steps
	    // that are not aligned to the hour still get one label per hour. Starting at 18:30 with
	    // precision 30, the offset begins at 1800000 ms, so the labels are "", 19h, "", 20h, "",
	    // 21h. Starting at 18:10, the first step is 600000 ms past the hour, below 1800000, and is
	    // labelled 18h.
	    if (milliSecondsPastTheHour % millisPerHour < (precision * 60 * 1000)) {
		Date now = new Date(start);
		String nowString = formatter.format(now);
		rc[i] = nowString;
	    } else {
		rc[i] = "";
	    }
	    milliSecondsPastTheHour += timeIncrement;
	    start += timeIncrement;
	}
	return rc;
    }

    /**
       Returns a copy of the given PCF with all values negated.
    */
    public static PCF setToNegative(PCF pcf) {
	PCF rc = new PCF();
	for (int i = 0; i < pcf.getIntervalCount(); i++) {
	    PCFInterval origValue = pcf.getIntervalAt(i);
	    // Start and end are kept; only the value changes sign, so the copy has the same intervals
	    // in the same order.
	    PCFInterval negativeValue = new PCFInterval(origValue.getStart(), origValue.getEnd(), origValue.getValue() * -1.0);
	    rc.addInterval(negativeValue);
	}
	return rc;
    }

}
