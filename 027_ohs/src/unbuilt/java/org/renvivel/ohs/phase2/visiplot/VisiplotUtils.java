/*
 * Helpers that turn observation blocks into the groups, order and text shown by the visibility
 * plot. groupDuplicates puts blocks into groups by a composite string key (or gives one group per
 * block), sort orders those groups by a key read from each group's first block, and getTextReport
 * writes two summary lines for one group. The find and getOBContainers methods map ids back to
 * schedule entries, working out a missing PCF on demand. Dates are shown through a static
 * formatter fixed to GMT, and setToNegative builds a mirrored PCF.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.text.SimpleDateFormat;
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
import org.renvivel.ohs.phase2.orang.OrangCache;
import org.renvivel.ohs.phase2.orang.OrangCacheContainer;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;
import org.renvivel.ohs.phase2.visibility.PCFPlotterFilter;
import org.renvivel.ohs.phase2.visibility.VisibilityJCalc;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

/**
 * This class presents some utility methods for plotting.
 */

public class VisiplotUtils {

    /**
     * The quoted 'h' is a literal, so 14:05 GMT is rendered as "14.05h".
     */
    private static final String HOUR_FORMAT = "HH.mm'h'";
	/**
	 * Separator appended after every report field; the final trim in getTextReport removes the
	 * trailing one.
	 */
	private static String SPACE = "      ";
    private static String UNKNOWN = "unknown";

	/**
	 * One formatter is shared by all calls to toVisiplotDate.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat(HOUR_FORMAT);
	
	static {
		// Fixing the zone makes the output independent of the default time zone of the JVM.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	

    /**
     * Groups OBBlocks:
     * If grouping is not desired, OBs are put in separate groups.
     * If grouping is desired, OBs are grouped acc. to coordinates, execution time,
     * rank-class, constraints and time intervals.
     * @param in obs
     * @param groupObs whether OBs should be grouped
     */

    public static ObDataContainer[][] groupDuplicates(ObDataContainer[] in, boolean groupObs) {
        // Each row of the result is one group; rows are never empty, since a group is created only
        // when a block is added to it.
        ObDataContainer[][] rc = null;
        if (groupObs){
            Hashtable<String, Vector<ObDataContainer>> groups = new Hashtable<String, Vector<ObDataContainer>>();
            for (int i=0; i < in.length; i++){
                // Blocks whose composite key strings are equal end up in the same group.
                String hash = getHashCode(in[i]);
                Vector<ObDataContainer> group = groups.get(hash);
                if (group == null){
                    group = new Vector<ObDataContainer>();
                    groups.put(hash,group);
                }
                // The Vector keeps input order within a group, so the first block of a group is
                // the first matching block in the input.
                group.addElement(in[i]);
            }
            // The order of the groups follows the Hashtable enumeration, not the input order.
            rc = new ObDataContainer[groups.size()][];
            int x=0;
            for (Enumeration<Vector<ObDataContainer>> grp = groups.elements(); grp.hasMoreElements();){
                Vector group = (Vector)grp.nextElement();
                ObDataContainer[] blks = new ObDataContainer[group.size()];
                rc[x] = blks;
                int i=0;
                for (Enumeration elem = group.elements(); elem.hasMoreElements();){
                    blks[i] = (ObDataContainer)elem.nextElement();
                    i++;
                }
                x++;
            }
        } else {
            // Without grouping, the result has one single-element row per input block, in input
            // order.
            rc = new ObDataContainer[in.length][];
            for (int i=0; i < in.length; i++){
                rc[i] = new ObDataContainer[1];
                rc[i][0] = in[i];
            }
        }
        return rc;
    }

    /**
     * Builds a newline-separated string from RA, Dec, formatted execution time, rank class,
     * seeing, FLI, moon distance, sky transparency and airmass, then calendar and sidereal
     * intervals; it serves as a grouping key, not a numeric hash.
     */
    private static String getHashCode(ObDataContainer ob){
        StringBuffer data = new StringBuffer();

        data.append(""+ob.getObInfo().getRa()+"\n");
        data.append(""+ob.getObInfo().getDec()+"\n");
        // The execution time enters the key in the same converted form that the report shows.
        String execTime = Convert.secToHHMMSS(ob.getObInfo().getExecutionTime());
        data.append(""+execTime+"\n");
        data.append(""+ob.getSchedRun().getRankClass()+"\n");
        data.append(""+ob.getObInfo().getSeeing()+"\n");
        data.append(""+ob.getObInfo().getFractionalLunarIllumination()+"\n");
        data.append(""+ob.getObInfo().getMoonAngularDistance()+"\n");
        data.append(""+ob.getObInfo().getSkyTransparency()+"\n");
        data.append(""+ob.getObInfo().getAirmass()+"\n");

        TimeInterval[] tis = ob.getTimeIntervals();
        // A null and an empty interval array both add nothing, so they produce the same key.
        if (tis != null && tis.length > 0){
            for (int i=0; i < tis.length; i++){
                // Interval report strings are joined with no separator between them; only the
                // newline after the loop ends the section.
                data.append(tis[i].toReportString());
            }
        }
        data.append("\n");
        tis = ob.getSiderealTimeIntervals();
        if (tis != null && tis.length > 0){
            for (int i=0; i < tis.length; i++){
                data.append(tis[i].toReportStringSidereal());
            }
        }
        data.append("\n");
        return data.toString();
    }

    /**
     * Writes a textual report. The returned array has two(!) elements.
     * Two lines with data about given groups of OBs.
     */

    public static String[] getTextReport(ObDataContainer[] obs, VisiPlotOptions opts) {
        String[] rc = new String[2];
        StringBuffer line1 = new StringBuffer();
        StringBuffer line2 = new StringBuffer();

        // The first block stands for the whole group; an empty array raises an index exception
        // here.
        ObDataContainer ob = obs[0];

        // get the OB (from Orang) which has transient quantities, e.g. wind angle
        OrangCache obCache = OrangCacheContainer.getOrangCache();
        ObDataContainer obOrang = null;
        if (obCache != null) {
          // The cached copy holds values not stored on the block itself; it stays null when no
          // cache exists or the cache returns nothing for this block.
          obOrang = obCache.getObFromId(ob);
        }

        if (opts.reportShowProgId()){
            StringBuffer progs = new StringBuffer();
            for (int i=0; i < obs.length; i++){
                ObDataContainer oblk = obs[i];
                // Program ids of all group members are listed, comma-separated, in group order.
                String prog = new String(oblk.getSchedRun().getProgId());
                if (i > 0) {
                    progs.append(", ");
                }
                progs.append(prog);
            }
            line1.append(progs.toString()+SPACE);
        }
        if (opts.reportShowRA()){
            line1.append("RA: ");
            if (ob.getObInfo() != null){
                String ra = Convert.millisecToHHMMSS(ob.getObInfo().getRa());
                line1.append(ra);
            } else {
                line1.append(UNKNOWN);
            }
            line1.append(SPACE);
        }
        if (opts.reportShowDec()){
            line1.append("Dec: ");
            if (ob.getObInfo() != null){
                String dec = Convert.milliarcsecToDDMMSS(ob.getObInfo().getDec());
                line1.append(""+dec);
            } else {
                line1.append(UNKNOWN);
            }
            line1.append(SPACE);
        }
        // The OB count is always shown, whatever the options say.
        line1.append("OB Count: "+obs.length+SPACE);
        if (opts.reportShowExecTime()){
            String execTime = Convert.secToHHMMSS(ob.getObInfo().getExecutionTime());
            line1.append("Exec time: "+execTime+SPACE);
        }
        if (opts.reportShowOBId()){
            StringBuffer obids = new StringBuffer("OBs: ");
            for (int i=0; i < obs.length; i++){
                ObDataContainer oblk = obs[i];
                String obid = ""+oblk.getObInfo().getDbaseId();
                if (i > 0) {
                    obids.append(", ");
                }
                obids.append(obid);
            }
            line1.append(obids.toString()+SPACE);
        }
        if (opts.reportShowSeeing()){
            // Fields on the second line fall back to "unknown" when the block has no OB info.
            String val = ob.getObInfo() != null? ""+ob.getObInfo().getSeeing(): UNKNOWN;
            line2.append("Seeing: "+val+SPACE);
        }
        if (opts.reportShowAirMass()){
            String val = ob.getObInfo() != null? ""+ob.getObInfo().getAirmass(): UNKNOWN;
            line2.append("Air Mass: "+val+SPACE);
        }
        if (opts.reportShowFLI()){
            String val = ob.getObInfo() != null? ""+ob.getObInfo().getFractionalLunarIllumination(): UNKNOWN;
            line2.append("FLI: "+val+SPACE);
        }
        if (opts.reportShowMoonDist()){
            String val = ob.getObInfo() != null? ""+ob.getObInfo().getMoonAngularDistance(): UNKNOWN;
            line2.append("Moon-dist: "+val+SPACE);
        }
        if (opts.reportShowSkyTrans()){
            String st = ob.getObInfo() != null? ob.getObInfo().getSkyTransparency(): null;
            if (st == null){
                // Sky transparency uses "---" instead of "unknown" when missing.
                st = "---";
            }
            line2.append("Sky: "+st+SPACE);
        }
        if (opts.reportShowRank()){
            String rankClass = ob.getSchedRun().getRankClass();
            // A blank rank class, e.g. "  ", is shown as unknown as well.
            if (rankClass == null || rankClass.trim().length() == 0){
                rankClass = UNKNOWN;
            }
            line2.append("RankClass: "+rankClass+SPACE);
        }
        if (opts.reportShowStartTime()){
            line2.append("Start Time: "+opts.getStartTimeISO()+SPACE);
        }
        if (opts.reportShowWind() && obOrang != null) {
          double dist = obOrang.getWindDistance();
          // A negative wind distance is left out; otherwise it is rounded, e.g. 37.6 shows as 38.
          if (dist >= 0.0) {
            line2.append("Wind Angle: " + Math.round(obOrang.getWindDistance()) + SPACE);
          }
        }
        // Each line is trimmed, so a line with no enabled fields becomes an empty string.
        rc[0] = line1.toString().trim();
        rc[1] = line2.toString().trim();
        return rc;
    }

    /**
     * Returns the text value used for sorting a block by the named key; unknown key names and null
     * values both give "", so such blocks sort together.
     */
    private static String getKey(ObDataContainer blk, String key){
        String rc = null;
        if (key.equals(VisiplotOptionsHandler.sortByProgid)){
            rc = blk.getSchedRun().getProgId();
        } else if (key.equals(VisiplotOptionsHandler.sortByObid)){
            // The OB id key depends on where the block is stored: a database-backed block uses its
            // dbaseId as is.
            Media device = ((ObjectManager.getObjectManager()).lookup(blk.getObInfo().getId())).getMedia();
            if (device.equals(Media.DBASE)) {
              rc = "" + blk.getObInfo().getDbaseId();
            } else if (blk.getObInfo().getDbaseId() != 0L) {
              // For other media a non-zero dbaseId is passed through uniqueToTableId; a zero
              // dbaseId falls back to the block's own id.
              rc = "" + Config.getCfg().uniqueToTableId(blk.getObInfo().getDbaseId());
            } else {
              rc = "" + blk.getObInfo().getId();
            }
        } else if (key.equals(VisiplotOptionsHandler.sortByRank)){
            rc = blk.getSchedRun().getRankClass();
        } else if (key.equals(VisiplotOptionsHandler.sortBySeeing)){
            rc = ""+blk.getObInfo().getSeeing();
        } else if (key.equals(VisiplotOptionsHandler.sortByFli)){
            rc = ""+blk.getObInfo().getFractionalLunarIllumination();
        } else if (key.equals(VisiplotOptionsHandler.sortByMoondist)){
            rc = ""+blk.getObInfo().getMoonAngularDistance();
        } else if (key.equals(VisiplotOptionsHandler.sortBySkytrans)){
            rc = blk.getObInfo().getSkyTransparency();
        }
        if (rc == null){
            rc = "";
        }
        return rc;
    }

    /**
     * Sorts a list of obs acc. to 1 of the following parameters,
     * taken from the first ob of each group:
     * <UL>
     * <LI> OB Id.
     * <LI> Seeing.
     * <LI> FLI.
     * <LI> Moon distance.
     * <LI> Program Id.
     * <LI> Ranking.
     * <LI> Sky transparency.
     * </UL>
     * Sorting on OB ids and real numbers : sort according to the value.
     * Sorting on other strings: alphabetical sort.
     */

    public static ObDataContainer[][] sort(ObDataContainer[][] obs, VisiPlotOptions opts) {
      // A null sort key leaves the grouping untouched and returns the same array.
      String keyName = opts.getSortPlot();
        ObDataContainer[][] rc;
        if (keyName == null) {
            rc = obs;
        } else if (keyName.equals(VisiplotOptionsHandler.sortByObid) ||
          keyName.equals(VisiplotOptionsHandler.sortBySeeing) ||
          keyName.equals(VisiplotOptionsHandler.sortByFli) ||
          keyName.equals(VisiplotOptionsHandler.sortByMoondist)) {
          // OB id, seeing, FLI and moon distance are compared as numbers, so "10" sorts after "9";
          // the other keys go through the string sort.
          SortableNumberElem[] toBeSorted = new SortableNumberElem[obs.length];
          for (int i = 0; i < obs.length; i++) {
            // The key comes from the first block of each group, so groups must be non-empty.
            toBeSorted[i] = new SortableNumberElem(obs[i], getKey(obs[i][0], keyName));
          }
          TextUtils.SortableNumber[] sorted = TextUtils.sort(toBeSorted);
          ObDataContainer[][] sortedObs = new ObDataContainer[obs.length][];
          for (int i = 0; i < toBeSorted.length; i++) {
            // Each wrapper carries its whole group, so groups move as units and their members keep
            // their order.
            sortedObs[i] = ( (SortableNumberElem) sorted[i]).getOBs();
          }
          rc = sortedObs;
        } else {
          SortableElem[] toBeSorted = new SortableElem[obs.length];
            for (int i=0; i < obs.length; i++){
                toBeSorted[i] = new SortableElem(obs[i],getKey(obs[i][0],keyName));
            }
            TextUtils.Sortable[] sorted = TextUtils.sort(toBeSorted);
            ObDataContainer[][] sortedObs = new ObDataContainer[obs.length][];
            for (int i=0; i < toBeSorted.length; i++){
                sortedObs[i] = ((SortableElem)sorted[i]).getOBs();
            }
            rc = sortedObs;
        }
        return rc;
    }

  /**
     * Finds an ob among the schedInfos.
     * @param obId
     * @param obs
     * @return the ob or null if no ob has the specified id
     */
  public static OBScheduleInfo find(long obId, OBScheduleInfo[] obs,
                                    VisiPlotOptions visiplotOptions) {
    OBScheduleInfo res = null;

    // get the ob which has the specified obId
    long paramObid = Config.getCfg().uniqueToTableId(obId);
    for (int i = 0; i < obs.length; i++) {
      OBScheduleInfo currentOb = obs[i];
      long currentOBid = currentOb.getID();
      if (currentOBid == paramObid) {
        // Only entries without a result PCF are worked out again; entries that already have one
        // are returned as they are.
        if (currentOb.getResultPCF() == null) {
          // calculate the PCF
          VisicalcOptions visicalcOptions = visiplotOptions.getVisicalcOptions();
          VisibilityJCalc visibilityCalc = new VisibilityJCalc();
          int interval = visiplotOptions.getInterval();
          Date endTime = visiplotOptions.getEndTime();
          Date startTime = visiplotOptions.getStartTime();
          // The calculation is run for this single block, with the interval, time range and site
          // latitude and longitude from the options.
          ObDataContainer[] obContainers = new ObDataContainer[1];
          obContainers[0] = currentOb.getOb();

          OBScheduleInfo[] newObs = null;
          try {
            newObs = visibilityCalc.calc(obContainers, interval, startTime,
                                         endTime, visicalcOptions,
                                         AppConfig.getAppConfig().getLatitude(),
                                         AppConfig.getAppConfig().getLongitude());
            // The freshly calculated entry replaces the one from the list; the array passed in is
            // not updated.
            currentOb = newObs[0];
          }
          catch (PCFPlotterFilter.ValueRejectedException e) {
            // On rejection the message is logged and the original entry, still without a PCF, is
            // returned.
            MsgManager.errmsg("Cannot show the current ob:" + currentOb.getID());
          }
        }
        res = currentOb;
        break;
      }
    }
    if (res == null)
    {
      // When no entry matches, an error dialog is shown and null is returned.
      MsgManager.errDialog("Error: cannot find ob :" + paramObid + " in the obList");
    }
    return res;
  }

	/**
	 * @param idLongs
	 * @param obs
	 * @return <code>ObDataContainer</code>s corresponding to ids list
	 */
	public static ObDataContainer[] getOBContainers(Long[] idLongs, OBScheduleInfo[] obs,
                                          VisiPlotOptions visiplotOptions) {
		ObDataContainer[] res = new ObDataContainer[idLongs.length];
		for (int i = 0; i < res.length; i++) {
			Long id = idLongs[i];
			// Each id is resolved through find, so each lookup may start a PCF calculation or show
			// the not-found dialog.
			res[i] = find(id, obs, visiplotOptions).getOb();
		}
		return res;
	}

	/**
	 * @param obs
	 * @return a list of <code>ObDataContainer</code>s
	 */
	public static ObDataContainer[] getOBContainers(ObservationBlock[] obs) {
		ObDataContainer[] res = new ObDataContainer[obs.length];
		for (int i = 0; i < res.length; i++) {
			// Wraps each block in a new container, one per input, keeping the order.
			res[i] = new ObDataContainer(obs[i]);
		}
		return res;
	}

	/**
		 * Finds a rank description for a specified obid.
		 * @param obId
		 * @param obs
		 * @return string
		 */
		public static String getRankDescription(long obId, OBScheduleInfo[] obs) {
			// Returns the description of the first matching entry, or "" when none matches.
			String result = "";
			for (int i = 0; i < obs.length; i++) {
				OBScheduleInfo info = obs[i];
				// Unlike find, the id is compared directly, with no uniqueToTableId conversion.
				long id = info.getID();
				if (id == obId) {
					return info.getRankingDesc();
				}
			}
			return result;
		}
		
		/**
		 * Formats a date acc. to the template HOUR_FORMAT
		 * @param date
		 */
		
		public static String toVisiplotDate(Date date){
			// Shows only hour and minute in GMT; the date part is dropped.
			return formatter.format(date);
		}
		
		/**
		 * calculates the dual of the input.
		 * @param pcf
		 * @return A PCF object where the values are multiplied by -1
		 */
		public static PCF setToNegative(PCF pcf) {
			// Builds a new PCF; the input's intervals are read but not changed.
			PCF rc = new PCF();
			PCFInterval origValue, negativeValue;
			for (int i = 0; i < pcf.getIntervalCount(); i++) {
				origValue = pcf.getIntervalAt(i);
				negativeValue =
					new PCFInterval(
						origValue.getStart(),
						origValue.getEnd(),
						origValue.getValue() * -1);
				rc.addInterval(negativeValue);
			}
			return rc;
		}
	

}
