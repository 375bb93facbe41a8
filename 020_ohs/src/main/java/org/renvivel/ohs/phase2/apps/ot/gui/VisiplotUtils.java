/*
 * Static helpers for a visibility-plot view of observation blocks (OBs). groupDuplicates turns an
 * OB array into groups of OBs whose scheduling-relevant data match. sort reorders those groups by
 * a key taken from each group's first OB, and getTextReport builds a two-line description from an
 * OB array, reading shared values from its first element. find and getOBContainers look OBs up by
 * id and recompute their schedule info over the window set in the options. The one shared state is
 * a static time formatter fixed to GMT.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.visibility.PCF;
import org.renvivel.ohs.visibility.PCFInterval;
import org.renvivel.ohs.visibility.PCFPlotterFilter;
import org.renvivel.ohs.visibility.VisibilityJCalc;
import org.renvivel.ohs.visibility.VisicalcOptions;

public class VisiplotUtils {
	/**
	 * Time-of-day pattern: for example, 21:05 becomes "21.05h".
	 */
	private static final String HOUR_FORMAT = "HH.mm'h'";
	private static String SPACE = "      ";
	private static String UNKNOWN = "unknown";
	int maxLineLength = 250;

	/**
	 * The static initializer below sets the zone to GMT, so toVisiplotDate prints GMT times
	 * whatever the JVM default zone is.
	 */
	private final static SimpleDateFormat formatter = new SimpleDateFormat(
			HOUR_FORMAT);
	static {
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Group OBs together.
	 * 
	 * @param in -
	 *            array of ObDataContainer to be groupped.
	 * @param groupObs -
	 *            boolean to indicate whether the OBs should be groupped.
	 */
	public static ObDataContainer[][] groupDuplicates(ObDataContainer[] in,
			boolean groupObs) {

		ObDataContainer[][] rc = null;
		// With grouping on, OBs whose getHashCode strings are equal land in the same group, and
		// each group keeps the input order of its members.
		if (groupObs) {
			Hashtable<String, Vector<ObDataContainer>> groups = new Hashtable<String, Vector<ObDataContainer>>();

			for (int i = 0; i < in.length; i++) {
				String hash = getHashCode(in[i]);

				Vector<ObDataContainer> group = groups.get(hash);
				if (group == null) {
					group = new Vector<ObDataContainer>();
					groups.put(hash, group);
				}

				group.addElement(in[i]);
			}

			// The outer order follows Hashtable enumeration, not input order, so the group order
			// is not predictable from the input.
			rc = new ObDataContainer[groups.size()][];
			int x = 0;
			Enumeration<Vector<ObDataContainer>> grp = groups.elements();
			while (grp.hasMoreElements()) {
				Vector<ObDataContainer> group = grp.nextElement();
				ObDataContainer[] blks = new ObDataContainer[group.size()];
				rc[x] = blks;
				int i = 0;
				Enumeration<ObDataContainer> elem = group.elements();
				while (elem.hasMoreElements()) {
					blks[i] = elem.nextElement();
					i++;
				}
				x++;
			}
		} else {
			// Without grouping, each OB becomes a one-element group, in input order; an empty
			// input gives a zero-length array.
			rc = new ObDataContainer[in.length][];
			for (int i = 0; i < in.length; i++) {
				rc[i] = new ObDataContainer[1];
				rc[i][0] = in[i];
			}
		}

		return rc;
	}

	/**
	 * Generate a string representing a Block, excluding name and block id, that
	 * can be used as hash-code.
	 * 
	 * @param ob -
	 *            the ObDataContainer to generate a hash-code for.
	 * @return hash-code for ob.
	 */
	private static String getHashCode(ObDataContainer ob) {
		// Name and id are left out of the key, so two OBs that differ only in those fields fall
		// into one group. Fields are newline-separated, and the intervals in each list are
		// concatenated without separators, with a newline after each list.
		StringBuffer data = new StringBuffer();
		data.append("" + ob.getRaMilliarcSec() + "\n");
		data.append("" + ob.getDec() + "\n");
		String execTime = Convert.secToHHMMSS(ob.getExecutionTime());
		data.append("" + execTime + "\n");
		data.append("" + ob.getRankClass() + "\n");
		data.append("" + ob.getNormalizedSeeing() + "\n");
		data.append("" + ob.getFractionalLunarIllumination() + "\n");
		data.append("" + ob.getMoonAngularDistance() + "\n");
		data.append("" + ob.getSkyTransparency() + "\n");
		data.append("" + ob.getAirmass() + "\n");
		List<TimeInterval> tis = ob.getTimeConstraints();
		for (int i = 0; i < tis.size(); i++)
			data.append(ObDataContainer.toTimeIntervalString(tis.get(i)));
		data.append("\n");
		
		List<TimeInterval> tis2 = ob.getSiderealTimeIntervals();
		for (int i = 0; i < tis2.size(); i++)
			data.append(ObDataContainer.toTimeIntervalString(tis2.get(i)));
		data.append("\n");
		return data.toString();
	}

	public static String[] getTextReport(ObDataContainer[] obs,
			VisiPlotOptions opts) {
		// rc[0] holds the program-level line, rc[1] the OB-level line.
		String[] rc = new String[2];

		StringBuffer line1 = new StringBuffer(); // for program info
		StringBuffer line2 = new StringBuffer(); // for OB specific info

		// Shared values come from the first OB only, so obs must hold at least one element or this
		// throws ArrayIndexOutOfBoundsException.
		ObDataContainer ob = obs[0];
        
		/** PROGRAM INFO: program-id and timing **/
		if (opts.reportShowProgId()) {
			StringBuffer progs = new StringBuffer();
			for (int i = 0; i < obs.length; i++) {
				ObDataContainer oblk = obs[i];
				// Program ids are joined with ", " in array order; repeated ids are kept.
				String prog = new String(oblk.getProgid());
				if (i > 0)
					progs.append(", ");
				progs.append(prog);
			}
			line1.append(progs.toString()).append(SPACE);
		}

		if (opts.reportShowRA()) {
			line1.append("RA: ");
			String ra = ob.getRaHHMMSS();
			line1.append(ra);
			line1.append(SPACE);
		}

		if (opts.reportShowDec()) {
			line1.append("Dec: ");
			String dec = Convert.milliarcsecToDDMMSS(ob.getDec());
			line1.append("").append(dec);
			line1.append(SPACE);
		}

		// The OB count is always shown, whatever the options say.
		line1.append("OB Count: ").append(obs.length).append(SPACE);
		
		if (opts.reportShowExecTime()) {
			String execTime = Convert.secToHHMMSS(ob.getExecutionTime());
			line1.append("Exec time: ").append(execTime).append(SPACE);
		}

		if (opts.reportShowOBId()) {
			StringBuffer obids = new StringBuffer("OBs: ");
			// j counts the ids written; when it reaches 21, a newline follows that id and j
			// resets, so each 21 ids start a new text line (the next id still gets its ", "
			// prefix).
			int j = 0;
			for (int i = 0; i < obs.length; i++) {
				j++;
				ObDataContainer oblk = obs[i];
				if (i > 0)
					obids.append(", ");
				obids.append(oblk.getObId());
				if (j > 20) {
					j = 0;
					obids.append("\n");
				}
			}
			line1.append(obids.toString()).append(SPACE);
		}

		/** OB SPECIFIC INFO: fli,moon,airmass ... **/
		if (opts.reportShowSeeing()) {
			double val = ob.getRequestedSeeing();
			line2.append("Seeing (600 nm): ").append(val).append(SPACE);
		}

		if (opts.reportShowAirMass()) {
			float val = ob.getAirmass();
			line2.append("Air Mass: ").append(val).append(SPACE);



			// Sidereal intervals are listed only when air mass is shown, on a new line. Each bound
			// in seconds is narrowed to int before formatting.
			if(ob.getSiderealTimeIntervals().size()>0){
				List<TimeInterval> siderealTimeIntervals = ob.getSiderealTimeIntervals();
				line2.append("\nSidereal time intervals: ");
				for(TimeInterval timeInterval : siderealTimeIntervals){
					String startInterval = Convert.hoursMinutesFromSecondsShort(Long.valueOf(timeInterval.getStartInterval()).intValue());
					String endInterval = Convert.hoursMinutesFromSecondsShort(Long.valueOf(timeInterval.getEndInterval()).intValue());
					line2.append("[").append(startInterval).append(" ").append(endInterval).append("]   ");
				} 
				
			}
		}

		
		
		if (opts.reportShowFLI()) {
			float val = ob.getFractionalLunarIllumination();
			line2.append("FLI: ").append(val).append(SPACE);
		}

		if (opts.reportShowMoonDist()) {
			int val = ob.getMoonAngularDistance();
			line2.append("Moon-dist: ").append(val).append(SPACE);
		}

		if (opts.reportShowSkyTrans()) {
			String st = ob.getSkyTransparency();
			// A missing sky transparency is shown as "---".
			if (st == null)
				st = "---";
			line2.append("Sky: ").append(st).append(SPACE);
		}

		if (opts.reportShowRank()) {
			String rankClass = ob.getRankClass();
			// A null or blank rank class is shown as "unknown".
			if (rankClass == null || rankClass.trim().length() == 0){
				rankClass = UNKNOWN;
                        }
			line2.append("RankClass: ").append(rankClass).append(SPACE);
		}
		if(opts.reportShowStartTime()){
			line2.append("Start Time: ").append(opts.getStartTimeISO()).append(SPACE);
			line2.append("Sidereal_Start_Time: ").append(opts.getSiderealStartTime()).append(SPACE);
        }
        if(opts.reportShowWind() && ob != null){
            // A negative wind distance means no wind angle is printed; otherwise it is rounded to
            // the nearest whole number.
            if(ob.getWindDistance() >= 0d){
                line2.append("Wind Angle: ").append(Math.round(ob.getWindDistance())).append(SPACE);
            }
        }
		// Trimming removes the trailing SPACE separator and the leading newline of an otherwise
		// empty line.
		rc[0] = line1.toString().trim();
		rc[1] = line2.toString().trim();
		return rc;
	}

	/**
	 * Maps a sort key name to that OB's value as a string; an unrecognised key or a null value
	 * yields "".
	 */
	private static String getKey(ObDataContainer blk, String key) {
		String rc = null;

		if (key.equals(VisiplotOptionsHandler.sortByProgid)) {
			rc = blk.getProgid();
		} else if (key.equals(VisiplotOptionsHandler.sortByObid)) {
			rc = "" + blk.getObId();
		} else if (key.equals(VisiplotOptionsHandler.sortByRank)) {
			rc = blk.getRankClass();
		} else if (key.equals(VisiplotOptionsHandler.sortBySeeing)) {
			rc = "" + blk.getNormalizedSeeing();
		} else if (key.equals(VisiplotOptionsHandler.sortByFli)) {
			rc = "" + blk.getFractionalLunarIllumination();
		} else if (key.equals(VisiplotOptionsHandler.sortByMoondist)) {
			rc = "" + blk.getMoonAngularDistance();
		} else if (key.equals(VisiplotOptionsHandler.sortBySkytrans)) {
			rc = blk.getSkyTransparency();
		}

		if (rc == null)
			rc = "";

		return rc;
	}

	public static ObDataContainer[][] sort(ObDataContainer[][] obs,
			VisiPlotOptions opts) {
		String keyName = opts.getSortPlot();
		ObDataContainer[][] rc = obs;
		// With no sort key, the same array object is returned unchanged.
		if (keyName == null)
			return obs;

		// These keys are compared as numbers, so "9" sorts before "10". Every other key is
		// compared as a string. Both branches key each group on its first OB and return a new
		// outer array that reuses the inner group arrays.
		if (keyName.equals(VisiplotOptionsHandler.sortByObid)
				|| keyName.equals(VisiplotOptionsHandler.sortBySeeing)
				|| keyName.equals(VisiplotOptionsHandler.sortByFli)
				|| keyName.equals(VisiplotOptionsHandler.sortByMoondist)) {
			SortableNumberElem[] toBeSorted = new SortableNumberElem[obs.length];
			for (int i = 0; i < obs.length; i++) {
				toBeSorted[i] = new SortableNumberElem(obs[i], getKey(
						obs[i][0], keyName));
			}
			TextUtils.SortableNumber[] sorted = TextUtils.sort(toBeSorted);
			ObDataContainer[][] sortedObs = new ObDataContainer[obs.length][];
			for (int i = 0; i < toBeSorted.length; i++) {
				sortedObs[i] = ((SortableNumberElem) sorted[i])
						.getOBs();
			}
			rc = sortedObs;
		} else {
			SortableElem[] toBeSorted = new SortableElem[obs.length];
			for (int i = 0; i < obs.length; i++) {
				toBeSorted[i] = new SortableElem(obs[i], getKey(
						obs[i][0], keyName));
			}
			TextUtils.Sortable[] sorted = TextUtils.sort(toBeSorted);
			ObDataContainer[][] sortedObs = new ObDataContainer[obs.length][];
			for (int i = 0; i < toBeSorted.length; i++) {
				sortedObs[i] = ((SortableElem) sorted[i])
						.getOBs();
			}
			rc = sortedObs;
		}

		return rc;
	}

	/**
	 * Scans linearly for the first entry with this id. The unboxing comparison throws
	 * NullPointerException if obId is null.
	 */
	public static OBScheduleInfo find(Integer obId, List<OBScheduleInfo> obs, VisiPlotOptions visiplotOptions_, double latitude, double longitude) {
		OBScheduleInfo res = null;
		for (OBScheduleInfo currentOb : obs) {
			long currentOBid = currentOb.getID();
			if (currentOBid != obId)
				continue;
            //have to re-calculate the OBScheduleInfo

        	VisicalcOptions visicalcOptions = visiplotOptions_.getVisicalcOptions();
        	VisibilityJCalc visibilityCalc = new VisibilityJCalc();
        	int interval = visiplotOptions_.getInterval();
        	Date endTime = visiplotOptions_.getEndTime();
        	Date startTime = visiplotOptions_.getStartTime();
			try {
                // The match is recomputed with the interval, start and end times and calculation
                // options from the plot options, plus the site latitude and longitude.
                currentOb = visibilityCalc.calc(currentOb.getOb(), interval, startTime, endTime, visicalcOptions, latitude,longitude);
            } catch (PCFPlotterFilter.ValueRejectedException e) {
                // On rejection, the error is logged and the original, unrecomputed entry is still
                // returned.
                MsgManager.errmsg("Cannot show the current ob:"+currentOb.getID());
            }

            res = currentOb;
			break;
		}
		if (res == null) {
			// When no id matches, an error dialog is shown and null is returned.
			MsgManager.errDialog("Error: cannot find ob :" + obId
					+ " in the obList");
		}
		return res;
	}

    public static ObDataContainer[] getOBContainers(Integer[] idLongs, List<OBScheduleInfo> obs, VisiPlotOptions visiplotOptions, double latitude, double longitude,
                                                    WeatherConstraint weatherConstraint) {
        // Produces one container per id, in the order of idLongs, each taken from the recomputed
        // schedule info.
        ObDataContainer[] res = new ObDataContainer[idLongs.length];
        for (int i = 0; i < res.length; i++) {
            Integer id = idLongs[i];
            OBScheduleInfo info = find(id, obs, visiplotOptions, latitude, longitude);
            res[i] = info.getOb();
        }
        return res;
    }

	public static ObDataContainer[] getOBContainers(ObsBlock[] obs) {
		// Wraps each ObsBlock in a new container, keeping the array order.
		ObDataContainer[] res = new ObDataContainer[obs.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = new ObDataContainer(obs[i]);
		}
		return res;
	}

	/**
	 * Returns the ranking description of the first entry with a matching id, or "" when none
	 * matches.
	 */
	public static String getRankDescription(long obId, OBScheduleInfo[] obs) {
		String result = "";
		for (int i = 0; i < obs.length; i++) {
			OBScheduleInfo info = obs[i];
			long id = info.getID();
			if (id == obId) {
				return info.getRankingDesc();
			}
		}
		return result;
	}

	public static String toVisiplotDate(Date now) {
		return formatter.format(now);
	}

	/**
	 * Builds a new PCF with the same interval bounds and each value negated, for example 0.8
	 * becoming -0.8; the intervals of the input are not modified.
	 */
	public static PCF setToNegative(PCF pcf) {
        PCF rc = new PCF();
        for (int i = 0; i < pcf.getIntervalCount(); i++) {
            PCFInterval origValue = pcf.getIntervalAt(i);
            PCFInterval negativeValue = new PCFInterval(origValue
                    .getStart(), origValue.getEnd(), origValue
                    .getValue()*-1);
            rc.addInterval(negativeValue);

        }
        return rc;

    }

}
