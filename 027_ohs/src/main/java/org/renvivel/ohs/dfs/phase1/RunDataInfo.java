package org.renvivel.ohs.dfs.phase1;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * A helper class to get the values required for the ViewSchedule and connected
 * to a run.
 * 
 */
public class RunDataInfo {
    
    /** The logger for this class. */
    private static final Logger stdlog_ = Logger.getLogger( RunDataInfo.class );
    
    /**
     * Declared but never assigned or read in this class.
     */
    private static String[] modeList_ = null;
    
    /** The rank category list comes from configuration. */
    static String[] rankCat_ = null;
    
    private static String[] seeingList_ = null;
    
    /**
     * Built once on first use by getRunDescMapping and shared afterwards.
     */
    private static Hashtable<String, String> table_;
    
    private static final String[] RUN_DESC = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
        "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    
    /**
     * An array of one character description of an acceptable moon.
     * g (grey), d (dark) and n (none) 
     */
    public static String[] getMoon()
    {
        // A new array on each call, so callers may change it without side effects.
        final String[] moon = { "d", "g", "n" };
        return moon;
    }
    
    /**
     * Returns the array with the rank categories String values.
     * @return The array with the rank categories String values.
     */
    public static String[] getRankCatList()
    {
        final OHSConfig config = OHSConfig.getInstance();
        
        // Lazy first-time load without synchronisation; parallel first calls may each parse, but
        // they store the same result.
        if ( rankCat_ == null ) {
            final String rank = config.getValue( "phrs.viewschedule.rankcat.values" );
            rankCat_ = TextUtils.stringToStringArray( rank, ",", true );
        }
        return rankCat_;
    }
    
    /**
     * Returns the array with the seeing String values.
     * @return The array with the seeing String values.
     */
    public static String[] getSeeingList()
    {
        final OHSConfig config = OHSConfig.getInstance();
        
        // Read and split once; later configuration changes are not seen until restart.
        if ( seeingList_ == null ) {
            final String seeing = config.getValue( "phrs.viewschedule.seeing.values" );
            seeingList_ = TextUtils.stringToStringArray( seeing, ",", true );
        }
        return seeingList_;
    }
    
    /**
     * Return an array with the month as defined from Convert.getLowerCaseMonths(),
     * plus the value  "any" that corresponds to the selection of any month.
     * @return An array with the month.
     */
    public static String[] getMonthList()
    {
        final String[] origMonthList = Convert.getLowerCaseMonths();
        
        // One extra slot for "any"; for example, 12 months give 13 entries, with "any" last.
        final String[] monthList = new String[origMonthList.length + 1];
        
        for ( int i = 0; i < origMonthList.length; i++ ) {
            monthList[i] = origMonthList[i];
        }
        monthList[monthList.length - 1] = "any";
        return monthList;
    }
    
    /**
     * Return the list of Run range.
     * @return The Run range list
     */
    public static String[] getRunDesc()
    {
        // A defensive copy so callers cannot change RUN_DESC.
        String[] runDesc = new String[RunDataInfo.RUN_DESC.length];
        for (int i=0; i<RunDataInfo.RUN_DESC.length; i++) {
            runDesc[i]=RunDataInfo.RUN_DESC[i];            
        }
        return runDesc;
    }
    
    /**
     * This method generate the run Id by using the value of the programme Id
     * and the run description converted to a string value.
     * <p>
     * 
     * The runId is obtained by multiplying the programme Id by 10
     * and adding the RunDescription translated by a proper
     * mapping using getRunDescMappingIntValue().
     * <p>
     * E.g given the progId=10 and the Run description is "A" then the
     * run Id is "100".
     * Given the progId=10 and the Run description is "V" then the
     * run Id is "121(10*10 + 21)".
     * 
     * @param progId The programme Id.
     * @param runDescription The run description
     * @return The run Id.
     */
    public static long buildRunId( long progId, String runDescription)
    {
        long runId = 0;
        
        // Throws IllegalArgumentException for anything other than a single uppercase A–Z,
        // including null, because Hashtable.get rejects null.
        String runIdLastDigits = RunDataInfo.getRunDescMappingIntValue(
                runDescription);
        
        // "00"–"25" parse to 0–25, so the leading zero is dropped.
        runId = Integer.parseInt(runIdLastDigits);
        
        // For example, progId 10 with "V" gives 21 + 100 = 121. Run codes above 9 overlap the next
        // programme: progId 10 with "K" gives 110, the same value as progId 11 with "A".
        runId += (10 * progId);
        return runId;
    }
    
    /** 
     * It map a run description like <code>getRunDesc()</code>
     * to a digit value (from 00 to 25).
     * @param runDesc The run description
     * @return the run Id related to the run descrption.
     * @throws IllegalArgumentException When the run description is wrong.
     */
    public static String getRunDescMappingIntValue(String runDesc)
    throws IllegalArgumentException
    {
      String runId  = (String) RunDataInfo.getRunDescMapping().
                                get(runDesc);
      
      // The lookup returns null for an unknown key, which is reported here as an invalid
      // description.
      if (runId == null) {
          throw new IllegalArgumentException(
                  "run description invalid value must be "+
                  "[A-Z]: \""+runDesc+"\"");
      }
      return runId;
    }
    private static Hashtable getRunDescMapping()
    {
        // Lazily initialised with no lock; concurrent first calls may build the table twice, but
        // with identical contents.
        if (RunDataInfo.table_ == null ) {
            RunDataInfo.table_ = new Hashtable<>();
            RunDataInfo.table_.put("A", "00");
            RunDataInfo.table_.put("B", "01");
            RunDataInfo.table_.put("C", "02");
            RunDataInfo.table_.put("D", "03");
            RunDataInfo.table_.put("E", "04");
            RunDataInfo.table_.put("F", "05");
            RunDataInfo.table_.put("G", "06");
            RunDataInfo.table_.put("H", "07");
            RunDataInfo.table_.put("I", "08");
            RunDataInfo.table_.put("J", "09");
            RunDataInfo.table_.put("K", "10");
            RunDataInfo.table_.put("L", "11");
            RunDataInfo.table_.put("M", "12");
            RunDataInfo.table_.put("N", "13");
            RunDataInfo.table_.put("O", "14");
            RunDataInfo.table_.put("P", "15");
            RunDataInfo.table_.put("Q", "16");
            RunDataInfo.table_.put("R", "17");
            RunDataInfo.table_.put("S", "18");
            RunDataInfo.table_.put("T", "19");
            RunDataInfo.table_.put("U", "20");
            RunDataInfo.table_.put("V", "21");
            RunDataInfo.table_.put("W", "22");
            RunDataInfo.table_.put("X", "23");
            RunDataInfo.table_.put("Y", "24");
            RunDataInfo.table_.put("Z", "25");
        }     
        return RunDataInfo.table_;
    }
    /**
     * Return the applicable modes as strings "s" and "v".
     * @return The modes list
     */
    public static String[] getModes()
    {
        final String[] modes = { "s", "v" };
        return modes;
    }    
    
}
