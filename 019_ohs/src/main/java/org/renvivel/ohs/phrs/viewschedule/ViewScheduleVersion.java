/*
 * Supplies the view-schedule version by passing its key to the inherited OHSVersion lookup.
 */
package org.renvivel.ohs.phrs.viewschedule;

import org.renvivel.ohs.apps.OHSVersion;

public class ViewScheduleVersion extends OHSVersion {
   
  public static String getVersion() {
    return getVersion("viewschedule-version");
  }

}
