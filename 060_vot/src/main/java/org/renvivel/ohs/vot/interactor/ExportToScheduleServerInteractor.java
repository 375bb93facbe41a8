package org.renvivel.ohs.vot.interactor;

import alma.obops.perfint.Interactor;

import java.util.Collection;

import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;

/**
 * This interactor exports observation blocks to the schedule server.
 * <p>
 * Observation blocks which fail verification are reported to the user, who decides whether
 * they should be sent anyway.
 * 
 * @see ObsBlock
 * @see SummaryObsBlock
 */
public interface ExportToScheduleServerInteractor extends Interactor
{
    /**
     * Records an OBD string.
     */
    public void setOBD(String obd);

    /**
     * Returns the stored OBD
     */
    public String getOBD();

    /**
     * Tell the app that something changed and it needs to refresh the GUI
     */
    public void refreshDisplay();

    /**
     * Display a suitable error message to the user.
     */
    public void displayErrorMessage(String message, Exception e);

    /**
     * Ask the user whether OBs which failed verification should be exported or not.
     */
    public VerifyOption askUser(Collection<ObsBlock> failedObsBlocks, int numVerifiedObsblocks);

    /**
     * Returns the short application description; the GUI implementation takes it from VOT.
     */
    public String getShortApplicationDescription();

    /**
     * Display the OBSummary.
     */
    public void updateSummaryObsBlock(SummaryObsBlock result);

    /**
     * Collects the user GUI setting for cloning.
     * 
     * @return true if the OBs should be cloned, false if they should be overwritten.
     */
    public boolean cloneOBs();

    /**
     * Update the message in the VOT status bar
     */
    public void updateStatusBarMessage(String messageKey, Integer obId);

    /**
     * use to specify if validation failed OBs should be sent or not.
     * 
     */
    public enum VerifyOption
    {
        /**
         * SEND_NONE is the fallback answer whenever the user closes the dialog or the question
         * cannot be shown, so callers must treat it as the safe default.
         */
        SEND_ALL, SEND_VERIFIED, SEND_NONE;
    }
}
