/*
 * Backs the tree-table actions of the run view for whichever of its two tree tables, the OB
 * summary table or the scheduling table, the RunViewPanel reports as selected. It reads and
 * changes selection, expansion, node structure, clipboard marks, progress and the enabled state of
 * trigger actions. Nearly every operation starts from getSelectedTable, which resolves the active
 * table on the event dispatch thread, then works on that table or its
 * ExtendedSchedJXTreeTableModel. Nodes are located by depth-first search from the model root,
 * either by scheduling node id or by OB id. Work requested from other threads is handed to the
 * event queue, sometimes waiting for it to finish and sometimes not. runViewPanel,
 * actionCommandInteractor, clipboard and progressMonitor come in through setters and must be set
 * before the methods that use them run.
 */
package org.renvivel.ohs.gui.treetable;

import alma.obops.perfint.Performer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

import org.acegisecurity.Authentication;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.jdesktop.swingx.treetable.TreeTableModel;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.security.ApplicationSecurityManager;

/**
 * Holds no tree data of its own: the collaborators injected through the setters and the lazily
 * built popup menu are its only instance state.
 */
public class SchedJXTreeTableContext implements SchedJXTreeTableInteractor {

    private static final Logger LOG = Logger.getLogger(SchedJXTreeTableContext.class);

    /**
     * Spring id of the window which shows the details of the Observations blocks.
     */
    protected static final String OB_VIEW_WINDOW = "obViewWindow";

    /**
     * Spring id of the window which shows the readme of the selected node.
     */
    protected static final String README_VIEW_WINDOW = "readmeViewWindow";

    /**
     * Spring id of the command which shows the details of the selected ob.
     */
    protected static final String OB_EDIT_COMMAND = "editOBCommandMenu";

    /**
     * Spring id of the command which shows the details of the selected readme file.
     */
    protected static final String README_EDIT_COMMAND = "editReadmeCommandMenu";

    /**
     * Supplies both tree tables and the flag saying which one is active; its top-level ancestor is
     * also the preferred parent frame for dialogs.
     */
    private RunViewPanel runViewPanel;

    // Popup command menu
    protected JPopupMenu popupMenu;

    /**
     * Receives the enable and disable calls for selection-dependent actions, plus the global
     * disabled flag that is held while a long task runs.
     */
    private ActionCommandInteractor actionCommandInteractor;

    /**
     * Holds cut or copied nodes; cut nodes stay marked in the tree until the clipboard is cleared.
     */
    private Clipboard clipboard;

    /**
     * Progress display driven by startLongRunningTask, notchUpProgress and setProgressComplete,
     * and also asked whether the user cancelled.
     */
    private ProgressMon progressMonitor;

    @Override
    public void openContextMenu(JXTreeNodeSchedNode[] selectedNodes, MouseEvent e) {

        // Only the first element is tested, so the array must hold at least one entry; the menu
        // offers commands for the whole selection, not just this node.
        JXTreeNodeSchedNode node = selectedNodes[0];
        // Pop up menu to appear only if there's a node at right-click
        // point.
        if (node != null) {
            // The menu is built on first use and reused afterwards.
            JPopupMenu menu = getPopupMenu();
            // The coordinates are relative to the component that received the click.
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Returns null when no table could be resolved; callers that dereference the result directly
     * assume a table exists.
     */
    private ExtendedSchedJXTreeTableModel getCurrentModel() {
        SchedJXTreeTable selectedTable = getSelectedTable();
        if (selectedTable != null) {
            // The cast holds only while both tables are given ExtendedSchedJXTreeTableModel
            // instances.
            ExtendedSchedJXTreeTableModel model = (ExtendedSchedJXTreeTableModel) selectedTable.getTreeTableModel();
            return model;
        }
        return null;
    }

    @Override
    public void syncTrees(int row) {

        // Copies the expansion state of one row from the active table to the other, so both views
        // show it the same way. Example: with the OB summary active and row 4 expanded there, row
        // 4 of the scheduling table is expanded as well.
        if (runViewPanel.isOBSummaryTableSelected()) {
            boolean expanded = runViewPanel.getTreeTableOBSummary().isExpanded(row);
            runViewPanel.getTreeTableSched().setExpanded(row, expanded);
            // Both tables then share one selection model object, so a selection made in either
            // shows in both.
            runViewPanel.getTreeTableSched().setSelectionModel(runViewPanel.getTreeTableOBSummary().getSelectionModel());
        } else {
            boolean expanded = runViewPanel.getTreeTableSched().isExpanded(row);
            runViewPanel.getTreeTableOBSummary().setExpanded(row, expanded);
            runViewPanel.getTreeTableOBSummary().setSelectionModel(runViewPanel.getTreeTableSched().getSelectionModel());
        }
    }

    /**
     * The node is found again by its scheduling node id instead of being used directly, so the
     * path is built from the nodes actually held in the current table's model.
     */
    @Override
    public boolean isExpanded(JXTreeNodeSchedNode node) {
        // get the selected table
        SchedJXTreeTable treeTable = getSelectedTable();

        // find path to node doing a depth first search
        TreeTableModel treeTableModel = treeTable.getTreeTableModel();
        JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) treeTableModel.getRoot();
        TreePath rootTreePath = new TreePath(root);

        // The search compares ids only; if two nodes share an id, the first one met depth-first
        // decides the result.
        Integer nodeId = node.getSchedEdge().getSchedNode().getNodeId();
        TreePath nodePath = getNodePath(root, rootTreePath, nodeId);
        return treeTable.isExpanded(nodePath);
    }

    @Override
    public JXTreeNodeSchedNode[] getExpandedNodes(JXTreeNodeSchedNode[] nodes) {
        List<JXTreeNodeSchedNode> expandedNodes = new ArrayList<JXTreeNodeSchedNode>();
        for (JXTreeNodeSchedNode node : nodes) {
            // Leaves count as expanded because they have nothing to open; only collapsed
            // containers are dropped.
            if (isExpanded(node) || node.isLeaf()) {
                expandedNodes.add(node);
            }
        }
        return expandedNodes
                .toArray(new JXTreeNodeSchedNode[expandedNodes.size()]);
    }

    private JPopupMenu getPopupMenu() {
        if (popupMenu == null) {

            // The bean is a list of command ids, which the active window's command manager turns
            // into a command group.
            List<String> commandList = (List<String>) Application.instance()
                    .getApplicationContext().getBean(
                            "popupMenuCommandsList");

            Object[] commands = commandList.toArray();
            CommandGroup group =
                Application.instance()
                        .getWindowManager()
                        .getActiveWindow()
                        .getCommandManager()
                        .createCommandGroup("contextMenu", commands);
            // Cached in popupMenu, so later changes to the bean list or to the active window are
            // not picked up.
            popupMenu = group.createPopupMenu();
        }
        return popupMenu;
    }

    /**
     * Expand the current selection row.
     * 
     */
    @Override
    public void expandCurrentRow() {
        int row = getSelectedTable().getSelectedRow();
        // A value of -1 means no row is selected, and then nothing happens.
        if (row >= 0) {
            getSelectedTable().expandRow(row);
        }
    }

    @Override
    public void expandNodes(Integer[] schedNodeIds) {
        SchedJXTreeTable treeTable = getSelectedTable();
        // Each id is searched from the root separately, so n ids cost n full depth-first searches.
        for (Integer nodeId : schedNodeIds) {
            expandNode(nodeId, treeTable);
        }
    }

    @Override
    public void expandNodes(JXTreeNodeSchedNode[] schedNode) {
        for (JXTreeNodeSchedNode node : schedNode) {
            expandNode(node);
        }
    }

    private void expandNode(Integer nodeId, SchedJXTreeTable treeTable) {
        TreeTableModel treeTableModel = treeTable.getTreeTableModel();
        JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) treeTableModel.getRoot();
        TreePath rootTreePath = new TreePath(root);
        TreePath path = getNodePath(root, rootTreePath, nodeId);
        // The path is expanded and then scrolled into view so the node is visible on screen.
        treeTable.expandPath(path);
        treeTable.scrollPathToVisible(path);
    }

    /**
     * Expand specified node.
     * 
     * @param treeNodeSchedNode
     *            the node to expand.
     * @see org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor#expandNode(org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode)
     */
    @Override
    public void expandNode(JXTreeNodeSchedNode treeNodeSchedNode) {
        SchedJXTreeTable treeTable = getSelectedTable();
        // A null node is ignored.
        if (treeNodeSchedNode != null) {
            expandNode(treeNodeSchedNode.getSchedEdge().getSchedNode().getNodeId(),
                    treeTable);
        }
    }

    private TreePath getNodePath(JXTreeNodeSchedNode node, TreePath parent,
            Integer nodeId) {

        TreePath result = null;

        // Leaves have no children to search, so the result stays null for them.
        if (!node.isLeaf()) {

            List<JXTreeNodeSchedNode> childrenList = node.getChildrenList();
            // Each child is compared first and then its whole subtree is searched before the next
            // sibling is tried. Example: for root→A(5)→B(9) and root→C(9), a search for 9 checks
            // A, recurses into A and returns [root, A, B]; C is never reached.
            for (JXTreeNodeSchedNode treeNode : childrenList) {
                Integer treeNodeId = treeNode.getSchedEdge().getSchedNode().getNodeId();
                // A child with a null id never matches and is only passed through on the way down.
                if (treeNodeId != null && treeNodeId.equals(nodeId)) {
                    TreePath path = parent.pathByAddingChild(treeNode);
                    return path;
                }
                else {
                    // A child that does not match becomes the parent path for the recursive search
                    // of its own subtree.
                    TreePath path = parent.pathByAddingChild(treeNode);
                    result = getNodePath(treeNode, path, nodeId);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        // Null here means the id is not anywhere below this node; the node the search starts from
        // is never compared itself.
        return result;
    }

    /**
     * Opens the path to the OB in both tables, not just the active one, and selects it in each.
     */
    public void expandRow(Integer obId) {
        // In OB summary table

        SchedJXTreeTable treeTableOBSummary = runViewPanel.getTreeTableOBSummary();
        expandToOb(obId, treeTableOBSummary);

        // In scheduling table
        SchedJXTreeTable treeTableSched = runViewPanel.getTreeTableSched();
        expandToOb(obId, treeTableSched);

    }

    /**
     * Expands, scrolls and then selects, so the OB row becomes this table's current selection.
     */
    private void expandToOb(Integer obId, SchedJXTreeTable treeTable) {
        TreeTableModel treeTableModel = treeTable.getTreeTableModel();
        JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) treeTableModel.getRoot();
        TreePath rootTreePath = new TreePath(root);
        TreePath path = getObPath(root, rootTreePath, obId);
        treeTable.expandPath(path);
        treeTable.scrollPathToVisible(path);
        treeTable.getTreeSelectionModel().setSelectionPath(path);
    }

    /**
     * Works like getNodePath but matches by OB id, and only on leaves that are JXTreeNodeObsBlock;
     * leaves of other types are skipped and containers are searched recursively.
     */
    private TreePath getObPath(JXTreeNodeSchedNode node, TreePath parent,
            Integer obId) {
        TreePath result = null;

        if (!node.isLeaf()) {
            List<JXTreeNodeSchedNode> childrenList = node.getChildrenList();
            for (JXTreeNodeSchedNode treeNodeSchedNode : childrenList) {
                if (treeNodeSchedNode.isLeaf()) {
                    if (treeNodeSchedNode instanceof JXTreeNodeObsBlock) {
                        JXTreeNodeObsBlock obNode = (JXTreeNodeObsBlock) treeNodeSchedNode;
                        ObsBlockNode obsBlockNode = (ObsBlockNode) obNode.getSchedEdge()
                                .getSchedNode();
                        if (obsBlockNode != null && obsBlockNode.getObId().equals(obId)) {
                            TreePath path = parent.pathByAddingChild(treeNodeSchedNode);
                            return path;
                        }
                    }
                }
                else {

                    TreePath path = parent.pathByAddingChild(treeNodeSchedNode);
                    result = getObPath(treeNodeSchedNode, path, obId);
                    if (result != null) {
                        return result;
                    }
                }

            }
        }
        return result;
    }

    /**
     * Collapse the current selection row.
     * 
     */
    @Override
    public void collapseCurrentRow() {
        getSelectedTable().collapseRow(getSelectedTable().getSelectedRow());
    }

    /**
     * Resolves the active table on the event dispatch thread. When the caller is already there the
     * fetch runs inline; otherwise invokeAndWait blocks the calling thread until the fetch has
     * finished.
     */
    private SchedJXTreeTable getSelectedTable() {

        TableFetcher fetcher = new TableFetcher();
        if (EventQueue.isDispatchThread()) {
            fetcher.run();
        }
        else {
            try {
                EventQueue.invokeAndWait(fetcher);
            }
            catch (Exception e) {
                // If the hand-off fails the error is only logged, and the fetcher may still hold
                // no table.
                LOG.error(e, e);
            }
        }
        // Null when the fetch did not complete.
        return fetcher.getTreeTable();
    }

    @Override
    public void repaintTrees() {
        getSelectedTable().repaint();
    }

    @Override
    public void forceRowSelection(int row) {
        // Negative rows are ignored.
        if (row >= 0) {
            getSelectedTable().getSelectionModel().setSelectionInterval(row, row);
            // Trigger actions are recomputed from the selection that was just set, so the buttons
            // match the new row.
            enableTriggerActions(getSelectedNodes());
            getSelectedTable().revalidate();
            // Focus moves to the table so that keyboard actions apply to it.
            getSelectedTable().requestFocusInWindow();
        }

    }

    @Override
    public JXTreeNodeSchedNode[] getSelectedNodes() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> getSelectedNodes");
        }
        JXTreeNodeSchedNode[] selectedNodes = null;

        SchedJXTreeTable treeTable = getSelectedTable();

        // When no table can be resolved the result is an empty array, never null.
        if (treeTable == null) {
            selectedNodes = new JXTreeNodeSchedNode[0];
        }
        else {

            TreePath[] selectedPaths = getSelectedPaths(treeTable);
            // This logs the array reference, not its contents.
            LOG.debug("selected paths: " + selectedPaths);
            selectedNodes = getNodesFromPaths(selectedPaths);

        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- getSelectedNodes");
        }

        // Null entries, which come from rows without a path, are dropped, so the result can be
        // shorter than the number of selected rows.
        List<JXTreeNodeSchedNode> nodes = new ArrayList<JXTreeNodeSchedNode>();
        for (JXTreeNodeSchedNode selNode : selectedNodes) {
            if (selNode != null) {
                nodes.add(selNode);
            }
        }
        selectedNodes = nodes.toArray(new JXTreeNodeSchedNode[nodes.size()]);
        return selectedNodes;
    }

    private JXTreeNodeSchedNode[] getNodesFromPaths(TreePath[] selectedPaths) {
        JXTreeNodeSchedNode[] selectedNodes;
        // The node array has the same length as the path array; a null path leaves a null slot,
        // which getSelectedNodes later filters out.
        selectedNodes = new JXTreeNodeSchedNode[selectedPaths.length];
        for (int i = 0; i < selectedNodes.length; i++) {

            if (selectedPaths[i] != null) {
                // The cast relies on the model holding only JXTreeNodeSchedNode nodes.
                JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) selectedPaths[i]
                        .getLastPathComponent();
                selectedNodes[i] = node;
            }
        }
        return selectedNodes;
    }

    private TreePath[] getSelectedPaths(SchedJXTreeTable table) {
        int[] selectedRows = table.getSelectedRows();
        TreePath[] paths = new TreePath[table.getSelectedRowCount()];
        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            // A row whose path lookup returns null leaves a null slot in the array.
            paths[i] = table.getPathForRow(row);
        }
        return paths;
    }

    @Override
    public int[] getSelectedRows() {
        SchedJXTreeTable treeTable = getSelectedTable();
        int[] rows = treeTable.getSelectedRows();
        return rows;
    }

    /**
     * @see org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor#editCurrentRow()
     */
    @Override
    public void editCurrentRow() {
        SchedJXTreeTable table = getSelectedTable();
        // Delegates to the table's own support for editing the name.
        table.editName();
    }

    @Override
    public void editCurrentCell() {
        // Enter edit mode at specified index of the specified row
        JTable table = getSelectedTable();
        int row = table.getSelectedRow();
        int column = table.getSelectedColumn();

        if (row <= 0 || column <= 0) {
            return;
        }

        // Edit mode is entered first; the editor component is then fetched so that focus and text
        // selection can be set on it.
        table.editCellAt(row, column);

        // Get the editor
        TableCellEditor editor = table.getCellEditor(row, column);
        if (editor != null) {
            // Get the individual editor component
            Object value = table.getModel().getValueAt(row, column);
            Component editorComponent = editor.getTableCellEditorComponent(table,
                    value, true, row, column);

            // Request focus and select contents
            if (editorComponent instanceof JTextField) {
                // Only text-field editors get focus and select-all; any other editor component is
                // left as it is.
                JTextField field = (JTextField) editorComponent;
                field.requestFocusInWindow();
                field.selectAll();
            }
        }
    }

    /**
     * Call edit OB command
     * 
     */
    @Override
    public void doubleClickEdit() {
        // Only the first selected node is used.
        JXTreeNodeSchedNode node = getSelectedNode();

        // Only observation block nodes open the OB editor; any other selection does nothing.
        if (node != null && node instanceof JXTreeNodeObsBlock) {
            ActionCommand editOBCommand =
                (ActionCommand) Application.instance().getActiveWindow()
                        .getCommandManager().getCommand(OB_EDIT_COMMAND);
            // When the command lookup returns null, nothing runs.
            if (editOBCommand != null) {
                editOBCommand.execute();
            }
        }
    }

    /**
     * Reopens the OB editor for the current selection, but only if its window is already showing.
     * The command runs later on the event dispatch thread, after this method has returned; the
     * method is synchronized on this context.
     */
    @Override
    public synchronized void refreshEditOBWindow() {
        ApplicationContext ctx = Application.instance().getApplicationContext();

        // The window is looked up as a Spring bean by its id.
        OBMainView obMainView = (OBMainView) ctx.getBean(OB_VIEW_WINDOW);
        if (obMainView != null && obMainView.isShowing()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {

                        doubleClickEdit();
                    }
                });

            }
            catch (Exception e) {
                LOG.error("", e);
            }
        }
    }

    @Override
    public synchronized void refreshReadmeWindow() {

        ApplicationContext ctx = Application.instance().getApplicationContext();
        ReadmeDialogue readmeDialogue;
        // A missing readme window definition is logged as a warning and the refresh is skipped.
        try {
            readmeDialogue = (ReadmeDialogue) ctx.getBean(README_VIEW_WINDOW);
        }
        catch (NoSuchBeanDefinitionException e) {
            LOG.warn("Undefined bean: " + README_VIEW_WINDOW);
            return;
        }
        if (readmeDialogue != null && readmeDialogue.isShowing()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JXTreeNodeSchedNode node = getSelectedNode();

                        // The instanceof test also rules out null, so the command runs only when
                        // something is selected.
                        if (node instanceof JXTreeNodeSchedNode) {

                            ActionCommand editReadmeCommand =
                                (ActionCommand) Application.instance()
                                        .getActiveWindow().getCommandManager()
                                        .getCommand(README_EDIT_COMMAND);
                            if (editReadmeCommand != null) {
                                editReadmeCommand.execute();
                            }
                        }
                    }
                });

            }
            catch (Exception e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * 
     * Retrieves the root node of the tree
     * 
     * @return the root node of type JXTreeNodeSchedNode
     * 
     * @see org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor#getRootNode()
     */
    @Override
    public JXTreeNodeSchedNode getRootNode() {
        // Requires a resolved table, because getCurrentModel returns null without one.
        return (JXTreeNodeSchedNode) getCurrentModel().getRoot();
    }

    @Override
    public void insertNodeInto(final JXTreeNodeSchedNode newNode,
            final JXTreeNodeSchedNode parent, final int index) {

        // On the dispatch thread the model changes at once. From any other thread the change is
        // queued with invokeLater and the method returns before the node is inserted, so callers
        // must not rely on its position right afterwards.
        if (EventQueue.isDispatchThread()) {
            getCurrentModel().insertNodeInto(newNode, parent, index);
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {

                    try {
                        getCurrentModel().insertNodeInto(newNode, parent, index);
                    }
                    catch (Exception e) {
                        LOG.error("", e);
                        // Thread.interrupted() clears the interrupt status of the event dispatch
                        // thread after a failure.
                        Thread.interrupted();
                    }
                }
            });
        }
    }

    /**
     * Returns true if the given parent is a parent node of one of the top level
     * node types
     * 
     * @param node the node to check
     * @return true if the node is a child of the root
     */
    @Override
    public boolean isRootChild(JXTreeNodeSchedNode node) {
        return getCurrentModel().isRootChild(node);
    }

    @Override
    public Set<JXTreeNodeSchedNode> getSchedRepNodes() {
        return getCurrentModel().getSchedRepNodes();
    }

    @Override
    public void removeNodeFromParent(final JXTreeNodeSchedNode node) {

        // The table is repainted after the removal on both paths; from another thread the removal
        // is queued and not waited for.
        if (EventQueue.isDispatchThread()) {
            getCurrentModel().removeNodeFromParent(node);
            repaintTrees();
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {

                    try {
                        getCurrentModel().removeNodeFromParent(node);
                        repaintTrees();
                    }
                    catch (Exception e) {
                        LOG.error("", e);
                        Thread.interrupted();
                    }
                }
            });
        }
    }

    @Override
    public boolean isGUI() {
        // Always true for this Swing-backed implementation, telling callers that a user interface
        // is present.
        return true;
    }

    /**
     * @return <code>JXTreeNodeSchedNode[]</code> of the current selection excluding the
     *         current selection descendants
     * @see org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor#getSelectedRootNodes()
     */
    @Override
    public JXTreeNodeSchedNode[] getSelectedRootNodes() {
        // Each selected node is tested with isNodeAncestor against every selected node, itself
        // included; a node is kept only when no test is true.
        JXTreeNodeSchedNode[] selectedNodes = getSelectedNodes();
        ArrayList<JXTreeNodeSchedNode> rootNodes = new ArrayList<JXTreeNodeSchedNode>();

        for (JXTreeNodeSchedNode node : selectedNodes) {
            if (!hasAncestor(node, selectedNodes)) {
                rootNodes.add(node);
            }
        }
        return rootNodes.toArray(new JXTreeNodeSchedNode[rootNodes.size()]);
    }

    private boolean hasAncestor(JXTreeNodeSchedNode node,
            JXTreeNodeSchedNode[] selectedNodes) {
        // A null node never counts as having an ancestor.
        if (node == null) {
            return false;
        }
        for (JXTreeNodeSchedNode otherNode : selectedNodes) {
            if (node.isNodeAncestor(otherNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the performer and ignores it.
     */
    public void setPerformer(Performer performer) {
        // Not implemented.

    }

    /**
     * retrieve the selected node.
     * 
     * Retrieves the selected tree node. If more than one node is selected the
     * first node selected is returned.
     * 
     * @return the selected node or null if no nodes selected.
     */
    @Override
    public JXTreeNodeSchedNode getSelectedNode() {
        JXTreeNodeSchedNode[] selected = getSelectedNodes();
        // Returns the first entry of the filtered selection, which is the lowest selected row.
        if (selected.length >= 1) {
            return selected[0];
        }
        else {
            return null;
        }
    }

    @Override
    public boolean moveNode(JXTreeNodeSchedNode node, JXTreeNodeSchedNode dest,
            int index) {
        return getCurrentModel().moveNode(node, dest, index);
    }

    /**
     * Looks up a sibling by its index in the parent: next gives index+1, otherwise index-1, and
     * the result is null at either end. Example: for children at indices 0 to 2 and the node at
     * index 2, next gives null and previous gives child 1.
     */
    private JXTreeNodeSchedNode getParentChild(JXTreeNodeSchedNode node, boolean next) {
        JXTreeNodeSchedNode parent = node.getParent();
        int nodeIndex = parent.getIndex(node);
        JXTreeNodeSchedNode ret = null;
        // With a single child there is no sibling in either direction.
        if (parent.getChildCount() > 1) {
            if (next) {
                if (nodeIndex < parent.getChildCount() - 1) {
                    ret = parent.getChildAt(nodeIndex + 1);
                }

            }
            else {
                if (nodeIndex > 0) {
                    ret = parent.getChildAt(nodeIndex - 1);
                }

            }
        }
        return ret;
    }

    @Override
    public JXTreeNodeSchedNode getPreviousNode() {
        JXTreeNodeSchedNode node = getSelectedNode();
        if (node != null) {
            // Null when nothing is selected or the selected node is the first of its siblings.
            return getParentChild(node, false);
        }
        return null;
    }

    @Override
    public JXTreeNodeSchedNode getNextNode() {
        JXTreeNodeSchedNode node = getSelectedNode();
        if (node != null) {
            // Null when nothing is selected or the selected node is the last of its siblings.
            return getParentChild(node, true);
        }
        return null;
    }

    /**
     * Unlike insertNodeInto, a call from another thread waits with invokeAndWait, so the swap is
     * finished when the method returns; failures go to ErrorHandler.
     */
    @Override
    public void swapNodes(final JXTreeNodeSchedNode parent,
            final JXTreeNodeSchedNode node, final JXTreeNodeSchedNode node2) {

        if (EventQueue.isDispatchThread()) {
            ExtendedSchedJXTreeTableModel model = getCurrentModel();
            model.swapNodes(parent, node, node2);
        }
        else {
            try {
                EventQueue.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        ExtendedSchedJXTreeTableModel model = getCurrentModel();
                        model.swapNodes(parent, node, node2);
                    }
                });

            }
            catch (Exception e1) {
                ErrorHandler.handleThrowable(e1);
            }
        }
    }

    /**
     * Retrieves the selected obs block node if selected. If more than one node selected
     * the first node selected is returned.
     * 
     * @return the selected node or null if no nodes selected or the first selected node
     *         is not an ObsBlockNode..
     */
    @Override
    public ObsBlockNode getSelectedObsBlockNode() {
        // Both failure cases warn the user before returning null, so callers do not need to show a
        // message of their own.
        JXTreeNodeSchedNode node = getSelectedNode();
        if (node == null) {
            UiUtils.displayTitledWarning(getTopLevelFrame(), "Invalid selection",
                    "Please select an Observation Block");
        }
        else {
            // The type is decided by the domain node behind the tree node's edge, not by the tree
            // node's class.
            SchedNode schedNode = node.getSchedEdge().getSchedNode();
            if (schedNode instanceof ObsBlockNode) {
                ObsBlockNode obsBlockNode = (ObsBlockNode) schedNode;
                return obsBlockNode;
            }
            else {
                UiUtils.displayTitledWarning(getTopLevelFrame(), "Invalid selection",
                        "Please select an Observation Block");
            }
        }
        return null;
    }

    @Override
    public Collection<ObsBlockNode> getSelectedObsBlockNodes() {
        JXTreeNodeSchedNode[] nodes = getSelectedNodes();
        List<ObsBlockNode> selectedObsBlocks = new ArrayList<ObsBlockNode>(
                nodes.length);
        // Selected nodes of other types are skipped and only logged at debug level, so the result
        // can be empty even when something is selected.
        for (JXTreeNodeSchedNode nextNode : nodes) {
            SchedNode schedNode = nextNode.getSchedEdge().getSchedNode();
            if (schedNode instanceof ObsBlockNode) {
                ObsBlockNode obsBlockNode = (ObsBlockNode) schedNode;
                selectedObsBlocks.add(obsBlockNode);
            }
            else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("can't send selected node to BOB, type: "
                            + schedNode.getClass().getSimpleName());
                }
            }
        }
        return selectedObsBlocks;
    }

    @Override
    public Collection<SchedNode> getSelectedSchedNodes() {
        // Every selected node is kept, with no filtering by type, one entry per node in row order.
        JXTreeNodeSchedNode[] nodes = getSelectedNodes();
        List<SchedNode> selectedNodes = new ArrayList<SchedNode>(nodes.length);
        for (JXTreeNodeSchedNode nextNode : nodes) {
            SchedNode schedNode = nextNode.getSchedEdge().getSchedNode();
            selectedNodes.add(schedNode);
        }
        return selectedNodes;
    }

    /**
     * Depth-first search for the node whose ObsBlockNode carries the given OB id. The node itself
     * is checked before its children, and the result is null when nothing matches; obId must not
     * be null because equals is called on it.
     */
    public JXTreeNodeSchedNode find(JXTreeNodeSchedNode node, Integer obId) {
        JXTreeNodeSchedNode foundNode = null;
        SchedNode schedNode = node.getSchedEdge().getSchedNode();

        if (schedNode instanceof ObsBlockNode) {
            ObsBlockNode obsBlockNode = (ObsBlockNode) schedNode;
            Integer obsBlockId = obsBlockNode.getObId();
            if (obId.equals(obsBlockId)) {
                foundNode = node;
            }
        }

        if (foundNode == null) {
            Enumeration<JXTreeNodeSchedNode> e = (Enumeration<JXTreeNodeSchedNode>) node
                    .children();
            // iterate through the node children and search for the
            // node that contains obId within the subtree of that node
            JXTreeNodeSchedNode nextChildNode;
            // The update part runs after the body: the body takes the next child, the update
            // searches that child's subtree, and the condition ends the loop once a match is found
            // or the children run out.
            for (;e.hasMoreElements() && foundNode == null; foundNode = find(
                    nextChildNode, obId)) {
                nextChildNode = e.nextElement();
            }
        }
        return foundNode;
    }

    /**
     * Reads the user name from the authentication held by the security manager service, so an
     * authentication must be present.
     */
    public String getCurrentUserName() {
        ApplicationSecurityManager sm =
            (ApplicationSecurityManager) Application.services().getService(
                    ApplicationSecurityManager.class);
        Authentication auth = sm.getAuthentication();
        return auth.getName();
    }

    @Override
    public void updateObsBlockSummary(SummaryObsBlock summary) {
        // A missing table is tolerated here: the summary update is simply skipped.
        ExtendedSchedJXTreeTableModel model = getCurrentModel();
        if (model != null) {
            model.updateObsBlockSummary(summary);
        }

    }

    public void setRunViewPanel(RunViewPanel runViewPanel) {
        this.runViewPanel = runViewPanel;
    }

    @Override
    public void onChangesFinished() {
        getCurrentModel().onChangesFinished();
    }

    @Override
    public void stopEditing() {
        // Cancels rather than stops editing, so an edit in progress is discarded and not written
        // to the model.
        TableCellEditor currentEditor = getSelectedTable().getCellEditor();
        if (currentEditor != null) {
            currentEditor.cancelCellEditing();
        }

    }

    @Override
    public void disableTriggerActions() {
        // Also clears the clipboard, so cut nodes lose their marks whenever the actions are
        // disabled.
        if (EventQueue.isDispatchThread()) {
            clearClipboard();
            actionCommandInteractor.disableTriggerActions();
        }
        else {
            try {
                // Waits for completion, so the actions are disabled by the time the method
                // returns.
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        clearClipboard();
                        actionCommandInteractor.disableTriggerActions();
                    }
                });
            }
            catch (Exception e1) {
                ErrorHandler.handleThrowable(e1);
            }
        }
    }

    @Override
    public void enableTriggerActions(final JXTreeNodeSchedNode[] selectedNodes) {

        // On the dispatch thread an empty selection disables the actions instead of enabling them
        // for no nodes.
        if (EventQueue.isDispatchThread()) {
            // Disable buttons if no selection
            if (selectedNodes.length == 0) {
                actionCommandInteractor.disableTriggerActions();
            }
            else {

                actionCommandInteractor.enableTriggerActions(selectedNodes);
            }
        }
        else {
            try {
                // From any other thread the call is made on the event dispatch thread and waited
                // for.
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            actionCommandInteractor.enableTriggerActions(selectedNodes);
                        }
                        catch (Exception e) {
                            LOG.error("", e);
                            Thread.interrupted();
                        }
                    }
                });
            }
            catch (Exception e1) {
                ErrorHandler.handleThrowable(e1);
            }
        }
    }

    public void setActionCommandInteractor(ActionCommandInteractor actionCommandInteractor) {
        this.actionCommandInteractor = actionCommandInteractor;
    }

    @Override
    public void selectPreviousRow() {

        // Replaces the selection with the row just above the first selected row; a selection of
        // several rows shrinks to one row.
        SchedJXTreeTable table = getSelectedTable();
        int currentRow = table.getSelectedRow();
        table.getSelectionModel().setSelectionInterval(currentRow - 1,
                currentRow - 1);

    }

    @Override
    public void selectNextRow() {

        // Replaces the selection with the row just below the first selected row.
        SchedJXTreeTable table = getSelectedTable();
        int currentRow = table.getSelectedRow();
        table.getSelectionModel().setSelectionInterval(currentRow + 1,
                currentRow + 1);

    }

    @Override
    public void setMarked(JXTreeNodeSchedNode[] selectedRootNodes, boolean marked) {
        // Only the marked flag of each node changes; repainting is left to the caller.
        for (JXTreeNodeSchedNode treeNode : selectedRootNodes) {
            treeNode.setMarked(marked);
        }
    }

    @Override
    public void clearClipboard() {

        // Copied nodes are unmarked before the clipboard drops them, so cut nodes do not stay
        // drawn as marked. When nothing is copied the clipboard is left alone and nothing is
        // repainted.
        JXTreeNodeSchedNode[] copiedNodes = clipboard.getCopiedNodes();
        if (copiedNodes != null) {
            setMarked(copiedNodes, false);

            // Repaint all trees
            getSelectedTable().repaint();
            clipboard.clear();
        }
    }

    /**
     * Clearing first removes the marks of any earlier cut; the new root nodes are then marked,
     * repainted and stored as a cut.
     */
    @Override
    public void cutToClipboard(JXTreeNodeSchedNode[] selectedRootNodes) {

        // Clear clipboard
        clearClipboard();

        // Mark nodes being cut
        setMarked(selectedRootNodes, true);

        // Repaint all trees
        getSelectedTable().repaint();

        // Update clipboard
        getClipboard().cut(selectedRootNodes);
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    public void setClipboard(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    /**
     * A copy replaces any earlier content but does not mark the copied nodes.
     */
    @Override
    public void copyToClipboard(JXTreeNodeSchedNode[] nodes) {
        // Clear clipboard
        clearClipboard();

        // Update clipboard
        clipboard.copy(nodes);
    }

    /**
     * Copies a single node with an explicit copy type, which flushChanges later reads.
     */
    @Override
    public void copyToClipboard(JXTreeNodeSchedNode treeNodeSchedNode,
            Clipboard.CopyType copyType) {
        // Clear clipboard
        clearClipboard();

        // Update clipboard
        clipboard.copy(treeNodeSchedNode, copyType);

    }

    @Override
    public JXTreeNodeSchedNode[] getClipboardCopiedNodes() {
        return clipboard.getCopiedNodes();
    }

    @Override
    public Clipboard.CopyType getClipboardCopyType() {
        return clipboard.getType();
    }

    @Override
    public boolean isClipboardCut() {
        return clipboard.isCut();
    }

    public void setProgressMonitor(ProgressMon progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    /**
     * Requires setProgressMonitor to have been called.
     */
    @Override
    public void notchUpProgress(double amount) {
        progressMonitor.notchUpProgress(amount);
    }

    /**
     * Ends the progress display, lifts the global disable set by startLongRunningTask, and then
     * derives the trigger actions from the selection again: an empty selection disables them,
     * otherwise they are enabled for the selected nodes. Runs on the dispatch thread and waits
     * when called from another thread.
     */
    @Override
    public void setProgressComplete() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    progressMonitor.setProgressComplete();
                    actionCommandInteractor.setDisabled(false);
                    // Enable/disable trigger actions
                    JXTreeNodeSchedNode[] selectedNodes = getSelectedNodes();
                    if (selectedNodes.length == 0) {
                        actionCommandInteractor.disableTriggerActions();
                    }
                    else {

                        actionCommandInteractor.enableTriggerActions(selectedNodes);
                    }
                }
                catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }

            }
        };
        try {
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            }
            else {
                EventQueue.invokeAndWait(runnable);
            }
        }
        catch (InterruptedException e) {
            // A failed hand-off is only logged here.
            LOG.error(e);
        }
        catch (InvocationTargetException e) {
            LOG.error(e);
        }

    }

    /**
     * Counterpart of setProgressComplete: it clears the clipboard, disables trigger actions,
     * starts the progress display and sets the global disabled flag, in that order, on the
     * dispatch thread.
     */
    @Override
    public void startLongRunningTask(final String title, final int min, final int max) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    clearClipboard();
                    actionCommandInteractor.disableTriggerActions();
                    progressMonitor.startLongRunningTask(title, min, max);
                    // A range whose max is not above min has no fraction to show, so the monitor
                    // switches to indeterminate. Example: min 0 and max 0 show an indeterminate
                    // bar with the given title.
                    if (max <= min) {
                        progressMonitor.showIndeterminate(title);
                    }
                    actionCommandInteractor.setDisabled(true);
                }
                catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        }
        else {
            try {
                EventQueue.invokeAndWait(runnable);
            }
            catch (InterruptedException e) {
                ErrorHandler.handleThrowable(e);
            }
            catch (InvocationTargetException e) {
                ErrorHandler.handleThrowable(e);
            }
        }

    }

    @Override
    public ProgressMon getProgressMonitor() {
        return progressMonitor;
    }

    @Override
    public boolean isOperationCancelled() {
        // A cancelled operation also lifts the disabled flag; the monitor is then asked a second
        // time for the value that is returned.
        if (progressMonitor.isOperationCancelled()) {
            actionCommandInteractor.setDisabled(false);
        }
        return progressMonitor.isOperationCancelled();
    }

    /**
     * The dialog and chooser methods from here on delegate to UiUtils, most of them passing
     * getTopLevelFrame as the parent frame.
     */
    @Override
    public void showMessage(String text) {
        JOptionPane.showMessageDialog(getTopLevelFrame(), text);
    }

    @Override
    public JFrame getTopLevelFrame() {
        // Dialogs are parented to the window that holds the run view; while the panel is not in a
        // window, the frame of the active application window is used instead.
        JFrame frame = (JFrame) runViewPanel.getTopLevelAncestor();

        if (frame == null) {
            frame = Application.instance().getActiveWindow().getControl();
        }
        return frame;
    }

    @Override
    public void showError(String errorMessage) {
        UiUtils.displayErrorMessage(getTopLevelFrame(), errorMessage);

    }

    @Override
    public void showWarning(String title,String message) {
        UiUtils.displayTitledWarning(getTopLevelFrame(), title, message);

    }

    @Override
    public boolean confirm(String message) {
        boolean confirmed = UiUtils.confirmYesNo(getTopLevelFrame(), message);
        return confirmed;
    }

    @Override
    public void refreshTriggerActions() {
        // While a long task holds the global disable, selection changes must not re-enable the
        // actions.
        if (actionCommandInteractor.isDisabled()) {
            return;
        }
        enableTriggerActions(getSelectedNodes());
    }

    @Override
    public void displayErrorMessage(Throwable e) {
        UiUtils.displayErrorMessage(getTopLevelFrame(), "Error", e);
    }

    @Override
    public void displayTextDialog(String title, String content) {
        UiUtils.displayTextDialog(getTopLevelFrame(), title, content);
    }

    @Override
    public void displayTitledWarning(String title, String msg) {
        UiUtils.displayTitledWarning(getTopLevelFrame(), title, msg);

    }

    @Override
    public void displayErrorMessage(String shortInfo, Exception e) {
        UiUtils.displayErrorMessage(getTopLevelFrame(), shortInfo, e);
    }

    @Override
    public void handleThrowable(Component component, Throwable e) {
        // The component argument is not used; the top-level frame is passed instead.
        ErrorHandler.handleThrowable(getTopLevelFrame(), e);
    }

    @Override
    public void normalCursor() {
        UiUtils.normalCursor(getTopLevelFrame());
    }

    @Override
    public void displayErrorMessage(String message) {
        UiUtils.displayErrorMessage(getTopLevelFrame(), message);
    }

    @Override
    public void displayHTMLDialog(String title, String content) {
        // No parent frame is passed for HTML dialogs.
        UiUtils.displayHTMLDialog(title, content);
    }

    @Override
    public void displayWarning(String message) {
        UiUtils.displayWarning(getTopLevelFrame(), message);

    }

    @Override
    public void showTitledMessage(String title, String msg) {
        UiUtils.displayTitledMessage(getTopLevelFrame(), title, msg);
    }

    public void displayErrorMessage(String basicMessage, Throwable details) {
        UiUtils.displayErrorMessage(getTopLevelFrame(), basicMessage, details);
    }

    @Override
    public int displayConfirmDialog(String title, String content) {
        return UiUtils.displayConfirmDialog(getTopLevelFrame(), title, content);
    }

    @Override
    public void waitCursor() {
        UiUtils.waitCursor(getTopLevelFrame());

    }

    @Override
    public File[] chooseJpegFiles() {
        return UiUtils.chooseJpegFiles(getTopLevelFrame());
    }

    @Override
    public int confirmYesNoAllCancel(String msg, String title) {
        return UiUtils.confirmYesNoAllCancel(getTopLevelFrame(), msg, title);
    }

    @Override
    public File chooseDirectory() {
        return UiUtils.chooseDirectory(getTopLevelFrame());
    }

    /**
     * Makes the same UiUtils call as confirmOverwriteFile.
     */
    public int confirmOverwrite(String name) {
        return UiUtils.confirmOverwrite(getTopLevelFrame(), name);
    }

    @Override
    public File chooseXMLFile()
    {
        return UiUtils.chooseXMLFile(getTopLevelFrame());
    }
    
    
    @Override
    public File chooseTargetFile()
    {
        return UiUtils.chooseTargetFile(getTopLevelFrame());
    }
    
    @Override
    public int confirmOverwriteFile(String name) {
        return UiUtils.confirmOverwrite(getTopLevelFrame(), name);
    }

    @Override
    public File[] chooseImpexFiles() {
        return UiUtils.chooseImpexFiles(getTopLevelFrame());
    }

    @Override
    public File[] chooseImpexOBsFiles() {
        return UiUtils.chooseImpexOBsFiles(getTopLevelFrame());
    }

    @Override
    public String getCurrentChooserDir() {
        // Reads the chooser directory from UiUtils, with no frame involved.
        return UiUtils.getCurrentChooserDir();
    }

    @Override
    public File chooseEphemerisFile() {
        return UiUtils.chooseEphemerisFile(getTopLevelFrame());
    }

    @Override
    public File chooseReadmeFile() {
        return UiUtils.chooseReadmeFile(getTopLevelFrame());
    }

    @Override
    public File chooseFile() {
        return UiUtils.chooseFile(getTopLevelFrame());
    }

    @Override
    public boolean flushChanges() {

        // Returns false only when the clipboard's copy type is OB_ACQUISITON; an empty clipboard,
        // whose type is null, or any other type allows flushing.
        boolean flush = true;
        Clipboard.CopyType type = getClipboardCopyType();
        if (type != null) {
            flush = !type.equals(Clipboard.CopyType.OB_ACQUISITON);
        }
        return flush;
    }

    @Override
    public void closeOBViewWindow() {

        // The OB view is closed only if it is showing; otherwise nothing happens.
        ApplicationContext ctx = Application.instance().getApplicationContext();
        OBMainView obMainView = (OBMainView) ctx.getBean(OB_VIEW_WINDOW);
        if (obMainView != null && obMainView.isShowing()) {
            obMainView.close();
        }
    }

    @Override
    public void collapseNodes(JXTreeNodeSchedNode[] schedNode) {
        for (JXTreeNodeSchedNode node : schedNode) {
            collapseNode(node);
        }
    }

    /**
     * Collapses the node and then each of its direct children, finding each one again by id from
     * the root.
     */
    public void collapseNode(JXTreeNodeSchedNode treeNodeSchedNode) {
        SchedJXTreeTable treeTable = getSelectedTable();
        if (treeNodeSchedNode != null) {
            // TO DO: treeNodeSchedNode.getSchedEdge() could be null, contract
            // for JXTreeNodeSchedNode must be defined
            collapseNode(treeNodeSchedNode.getSchedEdge().getSchedNode().getNodeId(),
                    treeTable);
            // Collapse the direct children of the node as well
            Enumeration<?> e = treeNodeSchedNode.children();
            // Each child's collapse also scrolls to it and selects it, so the last child ends up
            // selected; with no children the node itself stays selected.
            while (e.hasMoreElements()) {
                JXTreeNodeSchedNode n = (JXTreeNodeSchedNode) e.nextElement();
                // TO DO: n.getSchedEdge() could be null, contract for
                // JXTreeNodeSchedNode must be defined
                collapseNode(n.getSchedEdge().getSchedNode().getNodeId(), treeTable);
            }
        }
    }

    /**
     * Unlike expandNode, this also makes the collapsed path the table's selection.
     */
    private void collapseNode(Integer nodeId, SchedJXTreeTable treeTable) {

        // find path to node doing a depth first search
        TreeTableModel treeTableModel = treeTable.getTreeTableModel();
        JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) treeTableModel.getRoot();
        TreePath rootTreePath = new TreePath(root);
        TreePath path = getNodePath(root, rootTreePath, nodeId);
        treeTable.collapsePath(path);
        treeTable.scrollPathToVisible(path);
        treeTable.getTreeSelectionModel().setSelectionPath(path);
    }

    @Override
    public void collapseNodes(Integer[] schedNodeIds) {
        // The ids are collapsed, scrolled to and selected one after another, which leaves the node
        // of the last id selected.
        SchedJXTreeTable treeTable = getSelectedTable();
        for (Integer nodeId : schedNodeIds) {
            collapseNode(nodeId, treeTable);
        }
    }

    /**
     * Gathers the ids of non-empty group, time link, concatenation and folder nodes. Folders are
     * searched first, so ids found inside a folder come before the folder's own id, while other
     * containers are not searched. Example: folder F(1) holding group G(2) with one OB gives [2,
     * 1].
     */
    @Override
    public List<Integer> collectNodes(JXTreeNodeSchedNode[] nodes) {
        List<Integer> nodeIds = new ArrayList<Integer>();
        for (JXTreeNodeSchedNode node : nodes) {
            // Leaves and containers without children add nothing.
            if (!node.isLeaf() && node.getChildrenList().size() > 0) {
                if (node instanceof JXTreeNodeFolder) {
                    List<JXTreeNodeSchedNode> childNodes = node.getChildrenList();
                    nodeIds.addAll(collectNodes(childNodes
                            .toArray(new JXTreeNodeSchedNode[childNodes.size()])));
                }

                if (node instanceof JXTreeNodeGroup ||
                    node instanceof JXTreeNodeTimeLink ||
                    node instanceof JXTreeNodeConcatenation ||
                    node instanceof JXTreeNodeFolder) {
                    // TO DO: node.getSchedEdge() could be null, contract for
                    // JXTreeNodeSchedNode must be defined
                    nodeIds.add(node.getSchedEdge().getSchedNode().getNodeId());
                }
            }
        }
        return nodeIds;
    }

    /**
     * Runnable that getSelectedTable uses to read the active table on the event dispatch thread;
     * the result is kept in treeTable for the calling thread to read once invokeAndWait returns.
     */
    final class TableFetcher implements Runnable {
        private SchedJXTreeTable treeTable;

        @Override
        public void run() {
            try {
                // Which table counts as active depends only on the panel's OB-summary flag.
                treeTable =
                    (runViewPanel.isOBSummaryTableSelected()) ? runViewPanel
                            .getTreeTableOBSummary() : runViewPanel
                            .getTreeTableSched();
            }
            catch (Exception e) {
                LOG.error("", e);
                // A failure leaves treeTable null, and getSelectedTable passes that on.
                Thread.interrupted();
            }
        }

        public SchedJXTreeTable getTreeTable() {
            return treeTable;
        }
    }
}
