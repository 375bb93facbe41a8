package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import java.io.File;

import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Export interactor abstraction.
 *
 * <p>
 * This is the abstract interface to the schedulable entities export functionality.
 * Different implementations deal with different supports (JTree, JXTree, etc)
 * or scenarios (GUI, presenter only).
 * </p>
 *
 * <p>
 * Implementations may delegate physical export handling, as it happens usually
 * with this functionality to the presenter (e.g. swing based, SPF or other).
 * </p>
 *
 */
public interface ExportInteractor extends Interactor {

    /**
     * Retrieves the selected nodes in the same order as they appear on the view.
     *
     * @return an array of selected nodes.
     * @see org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode
     */
    JXTreeNodeSchedNode[] getSelectedNodes();

    /**
     * Entry point for generic warnings.
     *
     * @param title a key to the descriptive title. Never null.
     * @param message a key to the descriptive warning message. Never null.
     */
    void displayTitledWarning(String title, String message);

    /**
     * Asks the user for the directory to export into.
     */
    File chooseDirectory();

    /**
     * Sets the interactor that the physical export handling is handed to.
     */
    void setDelegate(Interactor exportDelegateHelper);

    /**
     * Returns the interactor set by setDelegate.
     */
    Interactor getDelegate();

    /**
     * Chooses whether each exported container is written into its own subfolder.
     */
    void setExportContainersInSubfolders(boolean containersInSubfolders);
    /**
     * Returns the value last set by setExportContainersInSubfolders.
     */
    boolean getExportContainersInSubfolders();

   }
