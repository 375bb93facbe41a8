/*
 * Adapts a SchedJXTreeTableInteractor to ExportInteractor for the export actions. Selection,
 * warnings, the directory chooser and the progress monitor all come from the delegate, which must
 * be set before any of them is used. Its only state of its own is the subfolder flag that
 * ExportActionPerformer reads; it starts false.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.gui.interactor.ExportInteractor;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Encapsulates the interactions with the users required to export
 * observation blocks.
 * This implementation just calls through to an existing interactor.
 *
 */
public class ExportInteractorImpl implements ExportInteractor {

    private static Logger LOG = Logger
    .getLogger(ExportInteractorImpl.class);

    private SchedJXTreeTableInteractor delegate;
    private boolean exportContainersInSubfolders = false;

    /**
     * Only a SchedJXTreeTableInteractor is accepted; for any other type the cast fails when the
     * delegate is set.
     */
    public void setDelegate(Interactor delegate) {
        this.delegate = (SchedJXTreeTableInteractor) delegate;
    }
    public Interactor getDelegate() {
        return this.delegate;
    }
    public ProgressMon getProgressMon() {
        return this.delegate.getProgressMonitor();
    }
    public boolean isGUI() {
        return this.delegate.isGUI();
    }
    public void setPerformer(Performer performer) {
    }
    public JXTreeNodeSchedNode[] getSelectedNodes() {
        return this.delegate.getSelectedNodes();
    }
    public void displayTitledWarning(String title, String warning) {
        this.delegate.displayTitledWarning(title, warning);
    }
    public File chooseDirectory() {
        return this.delegate.chooseDirectory();
    }

    public boolean getExportContainersInSubfolders() { return exportContainersInSubfolders; }
    public void setExportContainersInSubfolders(boolean setting) { exportContainersInSubfolders = setting;}
   
}
