package org.renvivel.ohs.config;

/**  This class returns the version_ of the PanelTool code that is running.
 *
 */

public class PanelToolVersion {

  /**
   * The only assignment of this private field, so getVersion always returns "68.7".
   */
  private static String version_="68.7";

  /** returns this class's version_ string, defaults to "68.7" */
  public static String getVersion() {
    return version_;
  }

  public static void main(String args[]) {
    // Quotes expose any stray spaces.
    System.out.println("PanelTool version: '"+getVersion()+"'");
  }

}
