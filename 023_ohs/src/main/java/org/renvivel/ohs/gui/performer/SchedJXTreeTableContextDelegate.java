/*
 * Wraps a SchedJXTreeTableContext and forwards most interactor calls to it, but answers the
 * selection and clipboard queries from one remembered node instead of the real table selection.
 * setNodeToBeCopied stores that node in source. After that, getClipboardCopiedNodes returns the
 * node itself, while getSelectedNode, getSelectedNodes and getSelectedRootNodes return its parent,
 * so an operation that acts on the selected node acts on the node the copy was launched from.
 * Progress, dialog, cursor and file-chooser methods do nothing here, and those that must return
 * something give null or 0, so no window or dialog is opened. equals, hashCode and toString answer
 * as the wrapped context does.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Performer;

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
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.ActionCommandInteractor;
import org.renvivel.ohs.gui.treetable.Clipboard;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;

/**
 * This is a delegate context which enable us to simulate a cut/copy/paste "context"
 * between 2 objects of same type.
 */
class SchedJXTreeTableContextDelegate implements SchedJXTreeTableInteractor {
    /**
     * The wrapped context that receives every forwarded call; it is assigned only by the
     * constructor.
     */
    private SchedJXTreeTableContext delegate;
    /**
     * Node remembered by setNodeToBeCopied. It is null until that call, so getSelectedNode and
     * getSelectedNodes throw NullPointerException if called earlier.
     */
    private JXTreeNodeSchedNode source;

    public SchedJXTreeTableContextDelegate(final SchedJXTreeTableContext delegate) {
        this.delegate = delegate;
    }

    public void clearClipboard() {
        delegate.clearClipboard();
    }

    public void collapseCurrentRow() {
        delegate.collapseCurrentRow();
    }

    public void copyToClipboard(final JXTreeNodeSchedNode treeNodeSchedNode, final Clipboard.CopyType copyType) {
        delegate.copyToClipboard(treeNodeSchedNode, copyType);
    }

    public void copyToClipboard(final JXTreeNodeSchedNode[] nodes) {
        delegate.copyToClipboard(nodes);
    }

    public void cutToClipboard(final JXTreeNodeSchedNode[] selectedRootNodes) {
        delegate.cutToClipboard(selectedRootNodes);
    }

    /**
     * Does nothing, so the wrapped context's trigger actions are left in whatever state they
     * already have.
     */
    public void disableTriggerActions() {
    }

    public void doubleClickEdit() {
        delegate.doubleClickEdit();
    }

    public void refreshEditOBWindow() {
        delegate.refreshEditOBWindow();
    }

    public void editCurrentCell() {
        delegate.editCurrentCell();
    }

    public void editCurrentRow() {
        delegate.editCurrentRow();
    }

    /**
     * Does nothing; the selection passed in is ignored and the wrapped context's trigger actions
     * are not touched.
     */
    public void enableTriggerActions(final JXTreeNodeSchedNode[] selectedNodes) {
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality is decided by the wrapped context with the argument passed through unchanged.
        // hashCode forwards as well, so the pair stays consistent as far as the wrapped context's
        // own pair is.
        return delegate.equals(obj);
    }

    public void expandCurrentRow() {
        delegate.expandCurrentRow();
    }

    public void expandNodes(final Integer[] schedNodeIds) {
        delegate.expandNodes(schedNodeIds);
    }

    public void expandNodes(final JXTreeNodeSchedNode[] schedNodeIds) {
        delegate.expandNodes(schedNodeIds);
    }

    public void expandRow(final Integer obId) {
        delegate.expandRow(obId);
    }

    public JXTreeNodeSchedNode find(final JXTreeNodeSchedNode node, final Integer obId) {
        return delegate.find(node, obId);
    }

    public void forceRowSelection(final int row) {
        delegate.forceRowSelection(row);
    }

    public Clipboard getClipboard() {
        return delegate.getClipboard();
    }

    /**
     * Returns the node remembered by setNodeToBeCopied.
     */
    public JXTreeNodeSchedNode[] getClipboardCopiedNodes() {
        // Always a one-element array whose element is source. The element is null if
        // setNodeToBeCopied has not been called.
        return new JXTreeNodeSchedNode[]{source};
    }

    public Clipboard.CopyType getClipboardCopyType() {
        return delegate.getClipboardCopyType();
    }

    public String getCurrentUserName() {
        return delegate.getCurrentUserName();
    }

    public JXTreeNodeSchedNode getNextNode() {
        return delegate.getNextNode();
    }

    public JXTreeNodeSchedNode getPreviousNode() {
        return delegate.getPreviousNode();
    }

    public JXTreeNodeSchedNode getRootNode() {
        return delegate.getRootNode();
    }

    /**
     * OK, this is a little bit misleading but I need to return the parent because
     * of the way the context works and need to return the node from which the copy
     * was launched..
     */
    public JXTreeNodeSchedNode getSelectedNode() {
        // Answers with the remembered node's parent rather than any table selection. For example,
        // after remembering node N whose parent is P, this returns P.
        return source.getParent();
    }

    /**
     * OK, this is a little bit misleading but I need to return the parent because
     * of the way the context works and need to return the node from which the copy
     * was launched..
     */
    public JXTreeNodeSchedNode[] getSelectedNodes() {
        // A one-element array holding the remembered node's parent, the same node getSelectedNode
        // returns.
        return new JXTreeNodeSchedNode[]{source.getParent()};
    }

    public ObsBlockNode getSelectedObsBlockNode() {
        return delegate.getSelectedObsBlockNode();
    }

    public Collection<ObsBlockNode> getSelectedObsBlockNodes() {
        return delegate.getSelectedObsBlockNodes();
    }

    public JXTreeNodeSchedNode[] getSelectedRootNodes() {
        // The root selection is the same one-element parent array; the wrapped context's own root
        // selection is never consulted.
        return getSelectedNodes();
    }

    public int[] getSelectedRows() {
        return delegate.getSelectedRows();
    }

    public Collection<SchedNode> getSelectedSchedNodes() {
        return delegate.getSelectedSchedNodes();
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    public void insertNodeInto(final JXTreeNodeSchedNode newNode, final JXTreeNodeSchedNode parent,
            final int index) {
        delegate.insertNodeInto(newNode, parent, index);
    }

    public boolean isClipboardCut() {
        return delegate.isClipboardCut();
    }

    public boolean isGUI() {
        return delegate.isGUI();
    }

    public boolean isRootChild(final JXTreeNodeSchedNode node) {
        return delegate.isRootChild(node);
    }

    public boolean moveNode(final JXTreeNodeSchedNode node, final JXTreeNodeSchedNode dest,
            final int index) {
        return delegate.moveNode(node, dest, index);
    }

    public void onChangesFinished() {
        delegate.onChangesFinished();
    }

    public void openContextMenu(final JXTreeNodeSchedNode[] selectedNodes, final MouseEvent e) {
        delegate.openContextMenu(selectedNodes, e);
    }

    public void removeNodeFromParent(final JXTreeNodeSchedNode node) {
        delegate.removeNodeFromParent(node);
    }

    public void repaintTrees() {
        delegate.repaintTrees();
    }

    public void selectNextRow() {
        delegate.selectNextRow();
    }

    public void selectPreviousRow() {
        delegate.selectPreviousRow();
    }

    public void setActionCommandInteractor(
            final ActionCommandInteractor actionCommandInteractor) {
        delegate.setActionCommandInteractor(actionCommandInteractor);
    }

    public void setClipboard(final Clipboard clipboard) {
        delegate.setClipboard(clipboard);
    }

    public void setMarked(final JXTreeNodeSchedNode[] selectedRootNodes, final boolean marked) {
        delegate.setMarked(selectedRootNodes, marked);
    }

    public void setPerformer(final Performer performer) {
        delegate.setPerformer(performer);
    }

    public void setRunViewPanel(final RunViewPanel runViewPanel) {
        delegate.setRunViewPanel(runViewPanel);
    }

    /**
     * Progress percentages are dropped.
     */
    public void showProgress(final int percent) {
    }

    public void stopEditing() {
        delegate.stopEditing();
    }

    public void swapNodes(final JXTreeNodeSchedNode parent, final JXTreeNodeSchedNode node1,
            final JXTreeNodeSchedNode node2) {
        delegate.swapNodes(parent, node1, node2);
    }

    public void syncTrees(final int row) {
        delegate.syncTrees(row);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public void updateObsBlockSummary(final SummaryObsBlock summary) {
        delegate.updateObsBlockSummary(summary);
    }

    /**
     * This is the method which enable us to "remember" which node was copied.
     */
    public void setNodeToBeCopied(final JXTreeNodeSchedNode treeNodeSchedNode) {
        // Replaces any node remembered before; passing null makes the parent-based getters throw.
        source = treeNodeSchedNode;

    }

    /**
     * Does nothing.
     */
    public void setProgressComplete() {

    }

    public void expandNode(final JXTreeNodeSchedNode treeNodeSchedNode) {
        delegate.expandNode(treeNodeSchedNode);
    }

    public void showMessage(final String text) {
        delegate.showMessage(text);
    }

    public boolean confirm(final String message) {
        return delegate.confirm(message);
    }

    public boolean isOperationCancelled() {
        return delegate.isOperationCancelled();
    }

    /**
     * Not implemented
     */
    public void notchUpProgress(final double amount) {

    }

    public void showError(final String errorMessage) {
        delegate.showError(errorMessage);
    }

    public void showWarning(final String title, final String message) {
        delegate.showWarning(title, message);
    }

    /**
     * Not implemented.
     */
    public void startLongRunningTask(final String message, final int min, final int max) {

    }

    /**
     * Not implemented
     */
    public void refreshTriggerActions() {

    }

    /**
     * Not Implemented
     */
    public ProgressMon getProgressMonitor() {
        // Returns null instead of a monitor, so callers get no progress reporting through this
        // context.
        return null;
    }

    /**
     * Not Implemented
     */
    public Set<JXTreeNodeSchedNode> getSchedRepNodes() {
        // Returns null, not an empty set.
        return null;
    }

    /**
     * Not Implemented
     */
    public void displayErrorMessage(final Throwable e) {

    }

    /**
     * Not Implemented
     */
    public void displayErrorMessage(final String shortInfo, final Exception e) {

    }

    /**
     * Not Implemented
     */
    public void displayHTMLDialog(final String title, final String html) {

    }

    /**
     * Not Implemented
     */
    public void displayTextDialog(final String title, final String content) {

    }

    /**
     * Not Implemented
     */
    public void displayTitledWarning(final String title, final String msg) {

    }

    /**
     * Not Implemented
     */
    public void displayWarning(final String message) {

    }

    /**
     * Not Implemented
     */
    public void handleThrowable(final Component component, final Throwable e) {

    }

    /**
     * Not Implemented
     */
    public void normalCursor() {

    }

    /**
     * Does nothing; the message is not shown.
     */
    public void displayErrorMessage(final String message) {

    }

    /**
     * Does nothing; neither title nor message is shown.
     */
    public void showTitledMessage(final String title, final String message) {

    }

    /**
     * Not Implemented
     */
    public void waitCursor() {

    }

    /**
     * Not Implemented
     */
    public File chooseDirectory() {
        // Returns null without showing a chooser; the other choose methods below do the same.
        return null;
    }

    /**
     * Not Implemented
     */
    public File[] chooseJpegFiles() {
        return null;
    }

    /**
     * Not Implemented
     */
    public File chooseXMLFile() {
        return null;
    }

    /**
     * Not Implemented
     */
    public int confirmYesNoAllCancel(final String msg, final String title) {
        // Returns 0 without asking the user.
        return 0;
    }

    /**
     * Not Implemented
     */
    public JFrame getTopLevelFrame() {
        // No frame is supplied; null is returned.
        return null;
    }

    /**
     * Not Implemented
     */
    public File[] chooseImpexFiles() {
        return null;
    }

    /**
     * Not Implemented
     */
    public int confirmOverwriteFile(final String name) {
        // Returns 0 without asking.
        return 0;
    }

    /**
     * Not Implemented
     */
    public String getCurrentChooserDir() {
        return null;
    }

    /**
     * Not Implemented
     */
    public File chooseEphemerisFile() {
        return null;
    }

    /**
     * Returns null without showing a chooser.
     */
    public File chooseTargetFile() {
        return null;
    }

    public File chooseReadmeFile() {
        return null;
    }

    public File[] chooseImpexOBsFiles() {
        return null;
    }

    public boolean isExpanded(final JXTreeNodeSchedNode node) {
        // Expansion state comes from the wrapped context's tree.
        return delegate.isExpanded(node);
    }

    public JXTreeNodeSchedNode[] getExpandedNodes(final JXTreeNodeSchedNode[] nodes) {
        return delegate.getExpandedNodes(nodes);
    }

    public boolean flushChanges() {
        // Forwards, and returns whatever the wrapped context reports.
        return delegate.flushChanges();
    }

    public int displayConfirmDialog(final String title, final String content) {
        // Unlike the display and confirm methods above, this dialog is forwarded and can appear.
        return delegate.displayConfirmDialog(title, content);
    }

    public void closeOBViewWindow() {
        delegate.closeOBViewWindow();
    }

    public void collapseNodes(final JXTreeNodeSchedNode[] selectedNodes) {
        delegate.collapseNodes(selectedNodes);
    }

    public void collapseNodes(final Integer[] schedNodeIds) {
        delegate.collapseNodes(schedNodeIds);
    }

    public List<Integer> collectNodes(final JXTreeNodeSchedNode[] nodes) {
        // The list comes straight from the wrapped context.
        return delegate.collectNodes(nodes);
    }

    public File chooseFile() {
        return null;
    }

    /**
     * Does nothing.
     */
    public void refreshReadmeWindow() {

    }

}
