/*
 * Provides option lists for schedule views: three fixed moon codes, rank categories and seeing
 * values split from comma-separated configuration entries, observing modes fetched from the
 * database, month names with "any" appended, and run letters A to Z with a
 * letter-to-two-digit-index table. The configuration and database lists and the letter table are
 * built once on first request and held in static fields. Later calls hand back those same objects.
 */
package org.renvivel.ohs.persistence;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DateConverter;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;

public class ScheduleDataInfo
{
	/** define "global" logger */
	private static final Logger stdlog_ =
		Logger.getLogger(ScheduleDataInfo.class);

	/**
	 * Null until the matching getter first runs; then it holds the loaded list for all later
	 * calls.
	 */
	private static String[] modeList_ = null;
	static String rankCat_[] = null;
	private static String[] seeingList_ = null;

    /** run descriptor letters A-Z */
    static String[] runDesc_ = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public static String[] getMoon()
	{
		String[] moon = 
		{
			"d","g","n"
		};
		return moon;
	}

	public static String[] getRankCatList()
	{
		OHSConfig config = OHSConfig.getInstance();
		
		// The configuration value is split only when the cache is empty, so a changed setting is
		// not picked up afterwards.
		if (rankCat_==null)
		{
			String rank = config.getValue("phrs.viewschedule.rankcat.values");
			rankCat_ = TextUtils.stringToStringArray(rank,",",true);
		}
		return rankCat_;
	}	
 
	public static String[] getSeeingList()
	{
		OHSConfig config = OHSConfig.getInstance();

		if (seeingList_==null)
		{
			String seeing = config.getValue("phrs.viewschedule.seeing.values");
			seeingList_ = TextUtils.stringToStringArray(seeing,",",true);
		}
		return seeingList_;
	}
 
       public static String[] getModes()
         {
        if (modeList_==null)
          {
           try
             {
              modeList_ = DBdataHelper.getInstance().
                  readStringArray( 
                  Phase1SelectStmt.selAllSchedModes());
             }  // end try
           catch (Exception e)
             {
              stdlog_.warn(
                  "modeList error ",e);
              // A failed read caches a single empty string, so later calls return that without
              // trying the database again.
              modeList_ = initializeStringArray();
             } // end catch
          }
        stdlog_.debug(
         "******************#####################********" + modeList_.length);
		return modeList_;
	}
	
	private static String[] initializeStringArray()
	{
		String array[] = new String[1];
		array[0] = "";
		return array;
	}

    public static String[] getMonthList()
    {
        String[] origMonthList = DateConverter.getLowerCaseMonths();
        String[] monthList = new String[origMonthList.length+1];
        for(int i=0;i<origMonthList.length;i++)
            monthList[i] = origMonthList[i];
        // The last slot, one past the copied months, holds "any"; 12 months yield a 13-entry
        // array.
        monthList[monthList.length-1] = "any";
        
        return monthList;
    }
    
    static private Hashtable table_;
        
    public static String[] getRunDesc() {
    	
    	// Copying means runDesc_ itself is not exposed to callers.
    	String[] runDesc = new String[runDesc_.length] ;
        for (int i=0; i<runDesc_.length; i++)
        	runDesc[i] = runDesc_[i];
        
        return runDesc;
    }

    public static Hashtable getRunDescMapping() {
        // Filled on first call only; each value is the letter's zero-based position padded to two
        // digits, so "C" gives "02" and "Y" gives "24".
        if (table_ == null) {
        	table_ = new Hashtable();
            table_.put("A","00");
            table_.put("B","01");
            table_.put("C","02");
            table_.put("D","03");
            table_.put("E","04");
            table_.put("F","05");
            table_.put("G","06");
            table_.put("H","07");
            table_.put("I","08");
            table_.put("J","09");
            table_.put("K","10");
            table_.put("L","11");
            table_.put("M","12");
            table_.put("N","13");
            table_.put("O","14");
            table_.put("P","15");
            table_.put("Q","16");
            table_.put("R","17");
            table_.put("S","18");
            table_.put("T","19");
            table_.put("U","20");
            table_.put("V","21");
            table_.put("W","22");
            table_.put("X","23");
            table_.put("Y","24");
            table_.put("Z","25");
        }
        return table_;
    }

}
