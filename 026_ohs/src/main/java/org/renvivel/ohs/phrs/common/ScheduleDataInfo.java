/*
 * Supplies the option lists for schedule views: a fixed moon list, rank-category and seeing lists
 * split from comma-separated configuration values, observing modes read from the database, month
 * names followed by "any", and the letters A to Z with their two-digit index mapping. The
 * configuration, database and mapping results are computed on first request and then cached in
 * static fields. Later changes to their sources are not seen by later calls. getMoon, getMonthList
 * and getRunDesc build a new array on every call.
 */
package org.renvivel.ohs.phrs.common;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DateConverter;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.DBdataHelper;

public class ScheduleDataInfo {
  private static final Logger stdlog_ = Logger.getLogger(ScheduleDataInfo.class);
  private static String[] modeList_ = null;
  static String[] rankCat_=null;
  private static String[] seeingList_ = null;
  static String[] runDesc_ ={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
  private static Hashtable table_;

  public static String[] getMoon(){
    String[] tempArray = new String[3];
    int i =0;
      tempArray[i++] = "d";
      tempArray[i++] = "g";
      tempArray[i++] = "n";
    return tempArray;
  }
  /**
   * The configuration is fetched on every call, but its value is used only while the cache is
   * empty. The cached array itself is returned, so a caller that changes its elements changes what
   * every later caller sees.
   */
  public static String[] getRankCatList(){
    OHSConfig cfg = OHSConfig.getInstance();
    if(rankCat_==null){
          rankCat_ = TextUtils.stringToStringArray(
                                               cfg.getValue("phrs.viewschedule.rankcat.values"),",",true);
        }
    return rankCat_;
  }
  public static String[] getSeeingList(){
    OHSConfig cfg = OHSConfig.getInstance();
    if(seeingList_==null){
          seeingList_ = TextUtils.stringToStringArray(
                                               cfg.getValue("phrs.viewschedule.seeing.values"),",",true);
        }
    return seeingList_;
  }
  /**
   * If the database read throws, a one-element array holding an empty string is cached instead.
   * The read is then not retried, and callers still get one selectable entry.
   */
  public static String[] getModes(){
      if(modeList_==null){
        try{
          modeList_ = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllSchedModes());
        } catch (Exception dbe){
            stdlog_.warn("modeList error ",dbe);

             modeList_ =  initializeStringArray();
        }
      }
    stdlog_.debug("******************#####################********"+modeList_.length);
      return modeList_;
    }
 private static String[] initializeStringArray(){
     return new String[] {""};
 }
  /**
   * Copies the month names and appends "any" in the extra last slot. For example, twelve months
   * give thirteen entries with "any" at index 12.
   */
  public static String[] getMonthList(){
     String[] tempMonthList = DateConverter.getLowerCaseMonths();
     String[] monthList = new String[tempMonthList.length+1];
     for(int i = 0; i < tempMonthList.length; i++){
      monthList[i] = tempMonthList[i];
      }
      monthList[monthList.length-1] = "any";
      return monthList;
  }
  /**
   * Returns a copy, so callers cannot change the shared runDesc_ letters.
   */
  public static String[] getRunDesc(){
    String[] tempList = new String[runDesc_.length];
     for(int i = 0; i < runDesc_.length; i++){
      tempList[i] =  runDesc_[i];
      }
    return tempList;
  }
  /**
   * Maps each letter to its zero-based position in runDesc_ as a two-digit string, so A gives "00"
   * and Z gives "25". The table is built once, on the first call.
   */
  public static Hashtable getRunDescMapping(){
    if(table_==null){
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
