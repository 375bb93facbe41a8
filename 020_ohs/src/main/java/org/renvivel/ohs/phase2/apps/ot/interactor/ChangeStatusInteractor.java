/*
 * Declares what a status-change Interactor offers: warnings, a dialog that collects a new OB
 * status and comments into an ObReportData, the chosen status, the OB ids, validation, a
 * timestamp, and hooks for a DbbView and for refreshing the display.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Interactor;

import java.util.Date;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public interface ChangeStatusInteractor extends Interactor{
    public void warnUser(String msg);
    
    public void setTitle(String title);

    public OBStatus.Status getStatus();

    public void setObIds(Integer[] obIds);

    public Integer[] getObIds();

    public void openDialog(ObsBlock ob, OBStatus.Status[] comboList, boolean isRepeatConcatenation);

    public ObReportData getReportData();

    public void reloadGui();

    public Boolean validate();

    public Date getTime();
    
    public void setDbbView(DbbView dbbView);

    public void updateGui(OBStatus.Status newStatus);


}
