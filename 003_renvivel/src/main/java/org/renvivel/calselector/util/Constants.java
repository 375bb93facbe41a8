/*
 * Holds column names for observation MJD, product id and template start.
 */
package org.renvivel.calselector.util;

public class Constants {

  public static final String MJD_OBS = "mjd_obs";
  public static final String DP_ID = "dp_id";
  public static final String TPL_START = "tpl_start";
  
}
