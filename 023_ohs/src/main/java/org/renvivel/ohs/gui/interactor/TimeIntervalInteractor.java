/*
 * Declares what a time-interval action needs from its GUI side: text display, the selected
 * ObsBlockNodeWithProperties, progress reporting, an apply-to-all flag and a delegate Interactor.
 */
package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import java.util.ArrayList;

import org.renvivel.ohs.domain.phase2.ObsBlockNodeWithProperties;

public interface TimeIntervalInteractor extends Interactor {

    public void display(String string);

    public ArrayList<ObsBlockNodeWithProperties> getSelectedNodes();

    public void finished();

    public void startLongRunningTask(String name, int size);

    public void showProgress();

    void setApplyToAll(boolean applyToAll);

    public void setDelegate(Interactor delegate);
}
