package org.renvivel.ohs.utilities;

/**
 * OHSGlobalVariables  is class which contains all global variables used
 * by a package.
 */
public class OHSGlobalVariables {

  /**
   * 360 degrees over 24 hours; e.g. 2 hours of right ascension is 30 degrees.
   */
  public final static int DEGREES_PER_HOUR = 15;


}
