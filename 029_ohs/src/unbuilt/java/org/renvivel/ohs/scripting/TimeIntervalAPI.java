package org.renvivel.ohs.scripting;

/**
 * Interface which defines the methods which will be available to
 * "scripted" objects.
 * <p>
 */
public interface TimeIntervalAPI {
  
  /**
   * @return String containing the time interval's name or empty string
   */
  public String getName();
  
  /**
   * @return String containing the time interval's ID or empty string
   */
  public String getId();
  
  /**
   * @return a long which represents the start time
   */
  public long getStartTime();
  
  /**
   * @return a long which represents the end time
   */
  public long getEndTime();
  
  /**
   * @return int which represents the preference
   */
  public int  getPreference();
  
  /**
   * @return OB ID of the previous OB
   */
  public String  getPrevOBID();
  
  /**
   * @return OB ID of the next OB
   */
  public String  getNextOBID();
  
}
