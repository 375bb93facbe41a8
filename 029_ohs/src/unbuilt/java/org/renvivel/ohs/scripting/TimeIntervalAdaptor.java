package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;

/**
* Implement TimeIntervalAPI with TimeInterval.
*/
public class TimeIntervalAdaptor implements TimeIntervalAPI{


  /**
  * The TimeInterval this class gives access to.
  */
  private TimeInterval timeInt_;

  /**
  * A name identifying this TimeInterval.
  */
  public String getName(){
    // The name comes from a static call, so every interval returns the same name.
    return ScriptingUtilities.nullToEmptyString(TimeInterval.getDisplayName());
  }

  /**
  * Get an id for the TimeInterval.
  */
  public String getId(){
    // Ids are mapped through the config's uniqueToTableId before being turned into strings, as in
    // the adjacent-OB getters.
    return Config.getCfg().uniqueToTableId(timeInt_.getId()) + "";
  }

  public long getStartTime(){
    // Returned as the raw stored long, unconverted.
    return timeInt_.startTime;
  }

  public long getEndTime(){
    return timeInt_.endTime;
  }


  /**
  * Get the preference for the TimeInterval.
  */
  public int getPreference(){
    return timeInt_.preference;
  }

  public String getPrevOBID(){
    return new String(Config.getCfg().uniqueToTableId(timeInt_.prevObId) + "");
  }

  public String getNextOBID(){
    return new String(Config.getCfg().uniqueToTableId(timeInt_.nextObId) + "");
  }

  public TimeIntervalAdaptor(TimeInterval timeInterval){
    timeInt_ = timeInterval;
  }

}
