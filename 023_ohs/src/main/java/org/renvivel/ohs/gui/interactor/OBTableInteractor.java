package org.renvivel.ohs.gui.interactor;

import java.util.Set;
import java.util.Vector;

import org.renvivel.ohs.core.gui.ProgressMon;

/**
 * Allows the {@link org.renvivel.ohs.gui.obsblock.OBDocumentFrame} to access the methods from
 * {@link org.renvivel.ohs.gui.treetable.ObsJXTreeTableView} that are typically called from {@link
 * org.renvivel.ohs.gui.interactor.ObsJXTreeTableInteractor}.
 **/
public interface OBTableInteractor {
    /**
     * Gets the ID of the currently selected OB.
     * @return the ID of the currently selected OB.
     */
    Integer getSelectedOBId();

    /**
     * Constructs and displays an error message with the given background
     * message and exception extracted error details.
     * @param details The background message to prefix the error message.
     * @param ex The exception that caused the error.
     */
    void showErrorMessage(String details, Exception ex);

    /** Constructs and displays a warning to the user, when no OB is selected. */
    void showNoOBSelectedWarning();

    /**
     * Constructs and displays the given warning message to the user.
     * @param message The warning message.
     */
    void showWarningMessage(String message);

    /**
     * Gets the progress monitor for displaying feedback to the user.
     * @return The progress monitor for displaying feedback to the user.
     */
    ProgressMon getProgressMonitor();

    /**
     * Gets the database IDs of the nodes selected in the table.
     *
     * @param onlySelected Whether to get only selected nodes, or all nodes.
     * @param childrenToo  Whether to also get child nodes, if
     *                     {@code JXTreeNodeObsBlock}.
     *
     * @return the database IDs of the nodes selected in the table.
     */
    Set<Integer> getNodeIds(boolean onlySelected, boolean childrenToo);

    /**
     * Gets the (database) <code>Id</code>s of the observing blocks
     * represented by the <code>JXTreeNodeObsBlock</code> elements
     * in the <code>ObsJXTreeTableView</code> component.
     *
     * @param all whether to return all nodes, or just the selected ones.
     *            If <code>false</code>, the result is filled with just
     *            selected elements.
     *
     * @return the <code>Integer</code> values representing the
     * <code>ObsBlockNode</code>s.
     */
    Vector<Integer> getOBIds(boolean all);
}
