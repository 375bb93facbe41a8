/*
 * Calls main with no arguments, then checks that getVersion returns the same text as
 * OHSVersion.getErrorVersion, which the second assertion fixes as ???.
 */
package org.renvivel.ohs.phrs.tablebrowser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.apps.OHSVersion;

/** The TableBrowserVersion job: with no version file on the class path the version is the error mark. */
public class TableBrowserVersionTest {

  @Test
  public void mainRunsAndVersionWithoutFileIsTheErrorMark() {
    TableBrowserVersion.main(new String[0]);
    assertEquals(OHSVersion.getErrorVersion(), TableBrowserVersion.getVersion());
    assertEquals("???", TableBrowserVersion.getVersion());
  }
}
