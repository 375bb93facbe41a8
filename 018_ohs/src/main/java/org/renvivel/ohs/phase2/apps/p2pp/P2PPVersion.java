/*
 * Looks up the P2PP version under the key "p2pp-version"; main prints it in quotes.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

public class P2PPVersion extends  org.renvivel.ohs.apps.OHSVersion {

  public static  String getVersion()  {
    return   org.renvivel.ohs.apps.OHSVersion.getVersion(
      "p2pp-version");
  }


  public static void main(String [] args) {
   System.out.println("P2PP version: '" +  getVersion() + "'");
  }
}
