package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.treetable.Clipboard;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Contract between the scheduling tree-table view and its controller: selection, expansion, tree
 * edits, clipboard, progress and dialog calls all go through this interface, so the controller
 * never touches Swing components directly.
 */
public interface SchedJXTreeTableInteractor extends Interactor {

    /**
     * Returns the selected node.
     *
     * @return the selected node or null if no selection exists.
     */
    JXTreeNodeSchedNode getSelectedNode();

    /**
     * Returns every selected tree node, where getSelectedNode gives only one.
     */
    JXTreeNodeSchedNode[] getSelectedNodes();

    /**
     * Expand the current row.
     */
    void expandCurrentRow();

    /**
     * Collapse the current row.
     */
    void collapseCurrentRow();

    /**
     * Determine if node is child of root.
     *
     * @param treeTableNode the node to check
     * @return true if parent of tree is root
     */
    boolean isRootChild(JXTreeNodeSchedNode treeTableNode);

    /**
     * Get the root node.
     *
     * @return the root node.
     */
    JXTreeNodeSchedNode getRootNode();

    /**
     * Remove a node from its parent.
     *
     * @param treeTableNode the node to remove
     */
    void removeNodeFromParent(JXTreeNodeSchedNode treeTableNode);

    /**
     * Insert a tree node.
     *
     * @param treeTableNode the new node to insert
     * @param parentNode    the node to be the parent node
     * @param position      the position of this node within the parent
     */
    void insertNodeInto(JXTreeNodeSchedNode treeTableNode,
                        JXTreeNodeSchedNode parentNode, int position);

    /**
     * Initiate editing on the current row.
     */
    void editCurrentRow();

    /**
     * Initiate editing on the current cell.
     */
    void editCurrentCell();

    /**
     * Get the rows currently selected.
     *
     * @return an array of selected rows.
     */
    int[] getSelectedRows();

    /**
     * Disable the trigger actions.
     */
    void disableTriggerActions();

    /**
     * Enable trigger actions for the node selection.
     *
     * @param treeTableNode the node currently selected.
     */
    void enableTriggerActions(JXTreeNodeSchedNode treeTableNode[]);

    /**
     * Get the context for the node and repaint.
     */
    void refreshTriggerActions();

    /**
     * This is called to create the context menu.
     *
     * @param treeTableNode the node selected on which to show options.
     * @param mouseEvent    the event that triggered the context menu.
     */
    void openContextMenu(JXTreeNodeSchedNode treeTableNode[],
                         MouseEvent mouseEvent);

    /**
     * Get the current selection which have a common root.
     *
     * @return the selection nodes with the common root removed or null because nothing selected.
     */
    JXTreeNodeSchedNode[] getSelectedRootNodes();

    /**
     * Move a node (draggable) to a target parent at the given position.
     * <p/>
     * The node is removed before moving, so if target changes, position given will have
     * to be adjusted.
     *
     * @param treeTableNode    node to add
     * @param newParent        parent to move to
     * @param positionToInsert position to insert
     * @return true if moved node.
     */
    boolean moveNode(JXTreeNodeSchedNode treeTableNode, JXTreeNodeSchedNode newParent, int positionToInsert);

    /**
     * Double click enabled this method is called on an actual double click.
     */
    void doubleClickEdit();

    /**
     * Ensure the reference to this object is updated within the relevant context.
     */
    void refreshEditOBWindow();

    /**
     * Get the previous node (or null if none exists).
     *
     * @return the node or null if none directly before the given node exists.
     */
    JXTreeNodeSchedNode getPreviousNode();

    /**
     * Get the next node (or null if none exists).
     *
     * @return the node or null if none directly after the current node exists.
     */
    JXTreeNodeSchedNode getNextNode();

    /**
     * Swap the order of two OB's in the list.
     *
     * @param parent    parent in the tree
     * @param innerNode the first node to be swapped
     * @param otherNode the second node to be swapped
     */
    void swapNodes(JXTreeNodeSchedNode parent, JXTreeNodeSchedNode innerNode, JXTreeNodeSchedNode otherNode);

    /**
     * Single selected observation block node, kept apart from the general tree-node selection.
     */
    ObsBlockNode getSelectedObsBlockNode();

    /**
     * Every selected observation block node, as a collection rather than an array.
     */
    public Collection<ObsBlockNode> getSelectedObsBlockNodes();

    /**
     * Get the current selection.
     *
     * @return collection of the current selection.
     */
    Collection<SchedNode> getSelectedSchedNodes();

    /**
     * Set the summary for the table.
     * <p/>
     * This is called by the worker threads to pass the summary from the session to the engineer view.
     *
     * @param obSummary summary for selected OB.
     */
    void updateObsBlockSummary(SummaryObsBlock obSummary);

    /**
     * Synchronise the trees with the selection of the given row.
     *
     * @param row selection row to search for
     */
    void syncTrees(int row);

    /**
     * Call on the data tree/table to repaint. For changes to the trigger tree this should be called.
     * <p/>
     * This is called, typically, by the worker threads.
     */
    void repaintTrees();

    /**
     * Set which row is selected.
     * <p/>
     * This just selects the table (and tree) row to update the GUI when a session has changed the
     * selection.
     * <p/>
     * This is called, typically, by the worker thread.
     *
     * @param row row to select.
     */
    void forceRowSelection(int row);

    /**
     * This method is called when the changes have been completed.
     * <p/>
     * It may be called when a change was made on an strategy. This will re-calculate
     * the priorities and post the data to the table and tree. To call this form a worker thread
     * call it within a invokeLater method for the GUI to repaint correctly.
     */
    void onChangesFinished();

    /**
     * If the JXTextArea for example is in edit mode this is has to be committed before saving a file of
     * processing. This method is called before menu selects.
     */
    void stopEditing();

    /**
     * Expand all the nodes with the given key ids.
     *
     * @param ids set of integer ids for the nodes to expand.
     */
    void expandNodes(Integer[] ids);

    /**
     * Expand the collection of nodes.
     *
     * @param treeTableNodes collection of nodes to expand
     */
    void expandNodes(JXTreeNodeSchedNode[] treeTableNodes);

    /**
     * Collapse the collection of nodes.
     *
     * @param treeTableNodes collection of nodes to collapse
     */
    void collapseNodes(JXTreeNodeSchedNode[] treeTableNodes);

    /**
     * Collapse all the nodes with the given key ids.
     *
     * @param ids set of integer ids for the nodes to collapse.
     */
    void collapseNodes(Integer[] ids);

    /**
     * Expand the node for this entities sequence.
     *
     * @param treeTableNode the representative tree node for this entity.
     */
    void expandNode(JXTreeNodeSchedNode treeTableNode);

    /**
     * Move to the next row.
     */
    void selectNextRow();

    /**
     * Move to the previous row.
     */
    void selectPreviousRow();

    /**
     * Mark/Un-mark the given nodes.
     *
     * @param treeTableNode the nodes to mark or un-mark.
     * @param marked        mark true, un-mark false.
     */
    void setMarked(JXTreeNodeSchedNode[] treeTableNode, boolean marked);

    /**
     * Clear the system clipboard.
     */
    void clearClipboard();

    /**
     * Cut nodes to clipboard.
     *
     * @param nodes list of nodes to cut from tree
     */
    void cutToClipboard(JXTreeNodeSchedNode nodes[]);

    /**
     * Copy nodes to the clipboard.
     *
     * @param nodes list of nodes to copy
     */
    void copyToClipboard(JXTreeNodeSchedNode nodes[]);

    /**
     * Copy a node to the clipboard.
     *
     * @param treeTableNode node to add to the clipboard
     * @param copyType      type of copying done.
     */
    void copyToClipboard(JXTreeNodeSchedNode treeTableNode, Clipboard.CopyType copyType);

    /**
     * Get the nodes that were copied onto the clipboard.
     *
     * @return the nodes copied.
     */
    JXTreeNodeSchedNode[] getClipboardCopiedNodes();

    /**
     * Has the current clipboard content been copied ot cut from another part of the tree.
     *
     * @return true for a cut otherwise copied.
     */
    boolean isClipboardCut();

    /**
     * Get the type of copy on the clipboard.
     *
     * @return a copy type.
     */
    Clipboard.CopyType getClipboardCopyType();

    /**
     * Marks the long running task begun by startLongRunningTask as finished.
     */
    void setProgressComplete();

    /**
     * Shows a plain informational message to the user.
     */
    void showMessage(String message);

    /**
     * Opens progress reporting for a task whose steps run from min to max.
     */
    void startLongRunningTask(String title, int min, int max);

    /**
     * Advances the progress display by the given fraction.
     */
    void notchUpProgress(double fraction);

    /**
     * Worker loops should poll this and stop when it returns true.
     */
    boolean isOperationCancelled();

    /**
     * Shows the given text as an error.
     */
    void showError(String s);

    /**
     * Shows a warning with its own title.
     */
    void showWarning(String title, String message);

    /**
     * Asks the user to confirm; true means the user agreed.
     */
    boolean confirm(String message);

    /**
     * Progress monitor behind the long-running-task calls, for callers that drive it themselves.
     */
    ProgressMon getProgressMonitor();

    /**
     * Set of nodes held by the view; being a set, it has no duplicates.
     */
    Set<JXTreeNodeSchedNode> getSchedRepNodes();

    /**
     * Displays a titled Warning Message.
     *
     * @param title   The title.
     * @param message The Message.
     */
    public void displayTitledWarning(String title, String message);

    /**
     * Displays an Error Message.
     *
     * @param t The error.
     */
    public void displayErrorMessage(Throwable t);

    /**
     * Displays a text dialog.
     *
     * @param title   The title.
     * @param message The Message.
     */
    public void displayTextDialog(String title, String message);

    /**
     * Confirm dialog.
     *
     * @param title   The title.
     * @param message The confirmation message.
     * @return the option chosen in the dialog.
     */
    public int displayConfirmDialog(String title, String message);

    /**
     * Displays an Error Message.
     *
     * @param message The message.
     * @param t       The error.
     */
    public void displayErrorMessage(String message, Exception t);

    /**
     * Trap exceptions application level exceptions and display a
     * meaningful dialog to the user.
     * <p/>
     * This interactor is generic for the use of a utility method to display a message dialog.
     *
     * @param parent GUI Component parent (for dialog placement)
     * @param t      throwable object created.
     */
    public void handleThrowable(Component parent, Throwable t);

    /**
     * Sets the default application cursor.
     */
    public void normalCursor();

    /**
     * Displays a warning Message.
     *
     * @param message The Message.
     */
    public void displayWarning(String message);

    /**
     * Displays an html message dialog.
     *
     * @param title   The title.
     * @param message The Message.
     */
    public void displayHTMLDialog(String title, String message);

    /**
     * Displays an Error Message.
     *
     * @param string The text.
     */
    public void displayErrorMessage(String string);

    /**
     * Displays a titled Message.
     *
     * @param title   The title.
     * @param message The Message.
     */
    public void showTitledMessage(String title, String message);

    /**
     * Sets the application cursor to a wait state.
     */
    public void waitCursor();

    /**
     * Name <code>chooseJpegFiles</code>
     * Choose image files to upload.
     *
     * @return an array of jpeg files that have been selected.
     */
    public File[] chooseJpegFiles();

    /**
     * Ask a yes no confirmation
     *
     * @param title   the title
     * @param message the message
     * @return the option chosen in the dialog.
     */
    public int confirmYesNoAllCancel(String title, String message);

    /**
     * Find the top level frame for the application.
     *
     * @return the top level frame.
     */
    public JFrame getTopLevelFrame();

    /**
     * Name <code>chooseXMLFile</code>
     * Choose xml file for OB upload.
     *
     * @return the xml file that has been selected.
     */
    public File chooseXMLFile();

    /**
     * Name <code>chooseTargetFile</code>
     * Choose a target local file to save something to.
     *
     * @return the file that has been selected.
     */
    public File chooseTargetFile();

    /**
     * Lets the user pick a directory rather than a file.
     */
    public File chooseDirectory();

    /**
     * Name <code>confirmOverwriteFile</code>
     * Confirm whether an existing file can be overwritten or not.
     *
     * @param fName the name of the file to overwrite.
     * @return the return status of the confirmation dialog.
     */
    public int confirmOverwriteFile(String fName);

    /**
     * Name <code>chooseImpexFiles</code>
     * Select alma Impex request files to load.
     *
     * @return the files selected by the user or null if no file is selected.
     */
    public File[] chooseImpexFiles();

    /**
     * Picks Impex files of observation blocks, as chooseImpexFiles does for request files.
     */
    public File[] chooseImpexOBsFiles();

    /**
     * Name <code>getCurrentChooserDir</code>
     * Get the current selection under this interaction
     */
    public java.lang.String getCurrentChooserDir();

    /**
     * Name <code>chooseEphemerisFile</code>
     * Prompt the user for a file, then return the file selected by the
     * user.
     *
     * @return the file selected by the user or null if no file is selected.
     */
    public File chooseEphemerisFile();

    /**
     * Name <code>chooseReadmeFile</code>
     * Prompt the user for a file, then return the file selected by the
     * user.
     *
     * @return the file selected by the user or null if no file is selected.
     */
    public File chooseReadmeFile();

    /**
     * Is the node expanded.
     *
     * @param treeTableNode node to check
     * @return true if the node is currently expanded.
     */
    boolean isExpanded(JXTreeNodeSchedNode treeTableNode);

    /**
     * Check which of the nodes are expanded.
     *
     * @param nodes to check
     * @return nodes that are currently expanded.
     */
    JXTreeNodeSchedNode[] getExpandedNodes(JXTreeNodeSchedNode[] nodes);

    /**
     * Commit any changes in progress.
     *
     * @return true if re-selected the current row
     */
    boolean flushChanges();

    /**
     * Close all OB view windows.
     */
    void closeOBViewWindow();

    /**
     * Collect all the nodes and their children. Will use all the unique ids.
     *
     * @param treeTableNode node to find children.
     * @return the collection of all the children.
     */
    List<Integer> collectNodes(JXTreeNodeSchedNode[] treeTableNode);

    /**
     * Choose a file using available existing dialog box.
     *
     * @return the file selected by the user.
     */
    File chooseFile();

    /**
     * Updates the readme window from the current state.
     */
    void refreshReadmeWindow();

}
