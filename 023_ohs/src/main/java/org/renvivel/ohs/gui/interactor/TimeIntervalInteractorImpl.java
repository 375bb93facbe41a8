package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import java.util.ArrayList;

import org.renvivel.ohs.domain.phase2.ObsBlockNodeWithProperties;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * The time-interval report over the OBs selected in the runs tree (the delegate), shown in its
 * text dialog, with the tree's progress bar.
 */
public class TimeIntervalInteractorImpl implements TimeIntervalInteractor {

    private SchedJXTreeTableInteractor delegate;

    public void display(String report) {
        delegate.displayTextDialog("Time Intervals", report);
    }

    public ArrayList<ObsBlockNodeWithProperties> getSelectedNodes() {
        ArrayList<ObsBlockNodeWithProperties> obs = new ArrayList<ObsBlockNodeWithProperties>();
        for (JXTreeNodeSchedNode node : delegate.getSelectedNodes()) {
            if (node instanceof JXTreeNodeObsBlock) {
                obs.add(new ObsBlockNodeWithProperties(node.getSchedEdge().getSchedNode().getSchedRepId(),
                        ((JXTreeNodeObsBlock) node).getLocalId(), node.getName()));
            }
        }
        return obs;
    }

    public void finished() {
        delegate.setProgressComplete();
    }

    public void startLongRunningTask(String name, int size) {
        delegate.startLongRunningTask(name, 0, size);
    }

    public void showProgress() {
        delegate.notchUpProgress(1.0);
    }

    /** The report asks nothing per OB. */
    public void setApplyToAll(boolean applyToAll) {
    }

    public void setDelegate(Interactor delegate) {
        this.delegate = (SchedJXTreeTableInteractor) delegate;
    }

    public boolean isGUI() {
        return true;
    }

    public void setPerformer(Performer performer) {
    }
}
