package org.renvivel.ohs.phase2.apps.p2pp;

import org.renvivel.ohs.persistence.OHSVersion;

/**
 * Contains the version strings for the P2PP
 */
public class P2PPVersion extends OHSVersion {
  private final static String VERSION = "2.13.1";

  /**
   * Static, so it needs no OHSVersion instance.
   */
  public static String getVersion() {
    return VERSION;
  }
}
