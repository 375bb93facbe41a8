package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * A structured tree view of an OB. 
 * <p>
 * This class provides a tree view of an ObservationBlock. It needs
 * to register as a PropertyChange listener with the ObservationBlock
 * in order to receive notification of changes to the Ob so as to keep
 * its views up to date.
 */
public class OBTreeView extends JScrollPane implements PropertyChangeListener {
    /**
     * This is the block this view is registered with as a listener. It is null while the
     * placeholder root is shown.
     */
    private CalibrationBlock cb;

    private JTree tree;

    private DefaultTreeModel model;

    /**
     * Create JTree with appropriate properties
     */
    public OBTreeView() {
        super();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new String("OB Tree view"));
        this.tree = new JTree(root);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new MyRenderer());
        setViewportView(tree);
    }

    /**
     * Create JTree with appropriate properties
     * @param cb the block to be displayed in this view
     */
    public OBTreeView(CalibrationBlock cb) {
        super();
        this.cb = cb;
        cb.addPropertyChangeListener(this);
        DefaultMutableTreeNode root;
        if (cb instanceof ObservationBlock) {
            root = OBTreeNodeFactory.createOB((ObservationBlock) cb);
            this.model = new DefaultTreeModel(root);
        } else {
            root = OBTreeNodeFactory.createCB(cb);
            this.model = new DefaultTreeModel(root);
        }
        this.tree = new JTree(model);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new MyRenderer());
        setViewportView(tree);
    }

    /**
     * Expand the tree to show all levels
     */
    public void expandTree() {
        // getRowCount() is re-read on each pass because expanding a row adds rows below it. That
        // lets the loop reach every nested level; a count fixed at the start would stop early.
        int counter = 0;
        while (counter < tree.getRowCount()) {
            tree.expandRow(counter++);
        }
    }

    /**
     * A convenience method allowing external objects to inform this view
     * that a new OB has been created and should be displayed by this view.
     * @param newCb the block to be displayed.
     */
    public void updateView(CalibrationBlock newCb) {
        // Called from propertyChange with the same block, so newCb and cb can be the same object
        // here.
        if (newCb != null) {
            newCb.addPropertyChangeListener(this);
            if (newCb instanceof ObservationBlock) {
                model = new DefaultTreeModel(OBTreeNodeFactory.createOB((ObservationBlock) newCb));
            } else {
                model = new DefaultTreeModel(OBTreeNodeFactory.createCB(newCb));
            }
        } else {
            // A null block shows the placeholder root, and no block stays registered.
            model = new DefaultTreeModel(new DefaultMutableTreeNode("OB Tree view"));
        }
        // A new model resets expansion, and expandTree() restores it by opening every row.
        tree.setModel(model);
        if (cb != null) {
            this.cb.removePropertyChangeListener(this);
        }
        this.cb = newCb;
        expandTree();
    }

    /**
     * Shows an OB as the phase-2 service gives it, labelled with its run's programme and rank
     * class (placeholders without a run); a null OB shows the placeholder root. The tree is
     * changed on the Swing thread.
     */
    public void updateView(final ObsBlock ob, SchedRep run) {
        if (ob != null) {
            String rankClass = "no rank class";
            String progId = "no progId";
            if (run != null) {
                rankClass = run.getRankClass();
                progId = run.getProgid();
            }
            model = new DefaultTreeModel(OBTreeNodeFactory.createObsBlock(ob, progId, rankClass));
        } else {
            model = new DefaultTreeModel(new DefaultMutableTreeNode("OB Tree view"));
        }
        if (cb != null) {
            this.cb.removePropertyChangeListener(this);
            this.cb = null;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            this.tree.setModel(model);
            expandTree();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tree.setModel(model);
                    expandTree();
                }
            });
        }
    }

    /**
     * Any property change rebuilds the whole tree from scratch. The event source must be a
     * CalibrationBlock.
     */
    public void propertyChange(PropertyChangeEvent ev) {
        updateView((CalibrationBlock) ev.getSource());
    }

    /**
     * An accessor method for the OB being viewed.
     * @return the block currently displayed
     */
    public CalibrationBlock getOB() {
        return cb;
    }

    /**
     * The root is red, inner nodes blue and leaves gray. The root test comes first, so a childless
     * root is still red. Values are assumed to be DefaultMutableTreeNode.
     */
    class MyRenderer extends DefaultTreeCellRenderer {
        public MyRenderer() {
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            if (value == null) {
                return component;
            }

            if (((DefaultMutableTreeNode) value).isRoot()) {
                component.setForeground(Color.red);
            }
            else if (((DefaultMutableTreeNode) value).isLeaf()) {
                component.setForeground(Color.gray);
            } else {
                component.setForeground(Color.blue);
            }
            return component;
        }


    }
}
