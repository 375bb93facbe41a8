package org.renvivel.ohs.ot.icdVcs;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.icdVcs.CCSConnect;
import org.renvivel.ohs.masktracker.MaskListener;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * OTCCSConnect connects to the BOB. This class exists as a top-level point of
 * control of behavior interfacing with CCS.
 * <p>
 *
 */
public class OTCCSConnect extends CCSConnect {
  /**
   * Starts CCS as CCSConnect does; if that succeeded and the mask tracker is
   * enabled in the configuration, the MaskListener is also registered for
   * script and event commands.
   */
  public boolean startCcs(String BOBName) {
    // The mask tracker is added only after the base connection succeeded; on failure the status is
    // returned unchanged.
    boolean status = super.startCcs(BOBName);
    OHSConfig config = AppConfig.getAppConfig();
    if (status
        && config.getBoolean("CCS.MASKTRACKER.ENABLED")) {
      
      MaskListener maskListener = MaskListener.getInstance();
      bob_.getScriptBroadcaster().addScriptCmdListener( maskListener );     
      
      // The same singleton serves both roles, so it receives script and event commands alike.
      MaskListener eventListener = MaskListener.getInstance();      
      bob_.getEventBroadcaster().addEventCmdListener( eventListener );
  }
    return status;
  }
}
