/*
 * Declares what the status-update workflow needs from its user interface. That covers the chosen
 * status and block id, the current user's name, error display, repainting a changed block, the
 * summary view, the clone setting and status-bar messages.
 */
package org.renvivel.ohs.vot.interactor;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;

public interface UpdateObsBlockStatusInteractor extends Interactor
{
    public void setNewStatus(OBStatus.Status newStatus);

    public OBStatus.Status getNewStatus();

    public void setObsBlockId(Integer id);

    public Integer getObdBlockId();

    public void displayError(Exception ex);

    public String getCurrentUserName();

    public void updateDisplay(Integer obId, OBStatus.Status newStatus);

    public void updateSummaryObsBlock(SummaryObsBlock result);

    public boolean cloneOBs();

    public void updateStatusBarMessage(String messageKey, Integer id, boolean notFound);
}
