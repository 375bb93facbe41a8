package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.JOptionPane;

import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * Make a connection by the OT to the CCS of the VCS.  Class for handling interactions with a connection.
 */
public class CCSConnect {

    protected BOB bob_;

    /**
     * Initialise a connection with a BOB
     * @param _bob - the BOB to interface with.
     */
    public void startCcs(BOB _bob)
    {
        // Only stores the reference; no CCS call is made here.
        bob_=_bob;
    }

    /**
     * Show a CCS Connection failure message for the specified failure.
     * @param _t - the exception causing the problem
     */
    public void showCcsFailureErrMsg(Throwable _t)
    {
        // The server name shown comes from OTAppConfig, which may differ from the name BOB
        // registered via IcdVcsCfg.
        showCcsFailureErrMsg(
                "No CCS connection available.\n" +
                        "Possible reasons for connection failure include:\n" +
                        "  - configuration file missing or incorrect.\n" +
                        "  - RTAPENV environment variable missing or wrong.\n" +
                        "  - Another CCS process with the same name\n" +
                        "    '" + OTAppConfig.getAppConfig().getCCSServer() + "'" +
                        " is already subscribed.", _t);
    }

    /**
     * Show a CCS Connection failure message for the specified failure with the given message.
     * @param _msg - message to display
     * @param _t - the exception causing the problem
     */
    public void showCcsFailureErrMsg(String _msg, Throwable _t)
    {
        // A null parent centres the dialog on screen; the throwable must not be null since its
        // message is read.
        JOptionPane.showMessageDialog(null,
                new Object[]
                        { _msg, "Error Message: " + _t.getMessage() },
                "No connection to BOB",
                JOptionPane.WARNING_MESSAGE);
    }
}
