/*
 * Opens the CCS connection through the parent class and, only when that succeeds and the
 * configuration flag CCS.MASKTRACKER.ENABLED is true, registers MaskListener.getInstance() with
 * both the script and the event broadcaster of bob_. The parent's status is returned unchanged, so
 * a failed connection registers nothing.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.phase2.apps.masktracker.MaskListener;
import org.renvivel.ohs.phase2.icdVcs.CCSConnect;

public class OTCCSConnect extends CCSConnect {

    /** Start the CCS connection and, if enabled, register the mask tracker listeners. */
    @Override
    public boolean startCcs( String hostname_In ) {

        boolean status = super.startCcs( hostname_In );

        AppConfig appConfig = AppConfig.getAppConfig();

        if ( status &&
             appConfig.getBoolean( "CCS.MASKTRACKER.ENABLED" ) )  {

            MaskListener maskListener = MaskListener.getInstance();
            bob_.getScriptBroadcaster().addScriptCmdListener( maskListener );

            MaskListener eventMaskListener = MaskListener.getInstance();
            bob_.getEventBroadcaster().addEventCmdListener( eventMaskListener );
        }

        return status;

    }

}
