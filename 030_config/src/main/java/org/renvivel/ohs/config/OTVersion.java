package org.renvivel.ohs.config;

/**  This class returns the version_ of the OT code that is running.
 *
 */

public class OTVersion {

  /**
   * Private and assigned only here, so getVersion always returns this literal.
   */
  private static String version_="test";

  /** returns this class's version_ string, defaults to "test" */
  public static String getVersion() {
    return version_;
  }

  public static void main(String args[]) {
    // Quotes expose any stray spaces.
    System.out.println("OT version: '"+getVersion()+"'");
  }

}
