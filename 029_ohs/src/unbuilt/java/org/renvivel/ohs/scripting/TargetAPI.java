package org.renvivel.ohs.scripting;

/**
 * Interface which defines the methods which will be available to
 * "scripted" objects.
 * <p>
 */
public interface TargetAPI {
  
  /**
   * @return String containing the target's name or empty string
   */
  public String getName();
  
  /**
   * @return String containing the target's ID or empty string
   */
  public String getId();
  
  /**
   * @return String containing the target's right ascension
   */
  public String getRightAscension();
  
  /**
   * @return String containing the target's declination
   */
  public String getDeclination();
  
  /**
   * @return equinox string for target
   */
  public String getEquinox();
  
  /**
   * @return epoch string for target
   */
  public String getEpoch();
  
}
