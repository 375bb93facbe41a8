/*
 * Shows one calibration or observation block as a fully expanded Swing tree and keeps it current
 * by listening to the block. updateView moves the listener from the old block to the new one,
 * stores the block, and rebuilds the whole model from createNodes. Any property change on the
 * shown block calls updateView again with that same block, which rebuilds the tree without
 * touching the listener. Passing null drops the listener and shows a single placeholder node.
 */
package org.renvivel.ohs.ot.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * The OT's tree view of the OB picked in a queue: the block's run and name, its details, and
 * each template with its parameters. The tree follows the block's later changes.
 */
public class OBTreeView extends JScrollPane implements PropertyChangeListener {

    private static final String EMPTY = "OB Tree view";

    private JTree tree_;

    private CalibrationBlock cb_ = null;

    public OBTreeView() {
        tree_ = new JTree(new DefaultMutableTreeNode(EMPTY));
        tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree_.putClientProperty("JTree.lineStyle", "Angled");
        setViewportView(tree_);
    }

    /** The block shown, null when the view is empty. */
    public CalibrationBlock getOB() {
        return cb_;
    }

    /** Shows the given block, or the empty view for null. */
    public void updateView(CalibrationBlock cb) {
        // The listener moves only when the block changes. A refresh for the same block, as
        // propertyChange sends, neither removes the listener nor adds it a second time.
        if (cb_ != null && cb_ != cb) {
            cb_.removePropertyChangeListener(this);
        }
        if (cb != null && cb_ != cb) {
            cb.addPropertyChangeListener(this);
        }
        cb_ = cb;
        // The model is replaced rather than edited, so expansion state is lost and the loop below
        // restores it.
        tree_.setModel(new DefaultTreeModel(cb == null ? new DefaultMutableTreeNode(EMPTY) : createNodes(cb)));
        // getRowCount is read on every pass and grows as rows open, so children revealed by
        // expanding row i are reached later and the whole tree ends up open. Row 0 is the root and
        // row 1 is "Details ...", so row 2 is the Repository ID line.
        for (int i = 0; i < tree_.getRowCount(); i++) {
            tree_.expandRow(i);
        }
    }

    public void propertyChange(PropertyChangeEvent ev) {
        updateView((CalibrationBlock) ev.getSource());
    }

    static DefaultMutableTreeNode createNodes(CalibrationBlock cb) {
        // The root label is the run name and a dash in front of the block name. For example, run
        // "067.C-0008/SM/FORS1" and name "NGC 1232 imaging" give "067.C-0008/SM/FORS1-NGC 1232
        // imaging"; without a run, only the name shows.
        String run = cb.getObsRun() == null ? "" : cb.getObsRun().getName() + "-";
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(run + cb.getName());

        DefaultMutableTreeNode details = new DefaultMutableTreeNode("Details ...");
        add(details, "Repository ID", String.valueOf(cb.getDbaseId()));
        add(details, "Status", cb.getStatus());
        add(details, "User priority", String.valueOf(cb.getUserPriority()));
        add(details, "Observer comments", cb.getObsComments());
        add(details, "User Comments", cb.getUserComments());
        ObservationDescription od = cb.getOd();
        if (od != null) {
            add(details, "Observing mode", od.getMode());
            add(details, "Instrument", od.getInstrument());
        }
        root.add(details);

        if (od != null && od.getSignatures() != null) {
            TemplateSignature[] signs = od.getSignatures();
            for (int i = 0; i < signs.length; i++) {
                DefaultMutableTreeNode tpl = new DefaultMutableTreeNode(signs[i].getTemplateName());
                Parameter[] params = signs[i].getParamList();
                for (int j = 0; params != null && j < params.length; j++) {
                    add(tpl, params[j].getParameterName(), params[j].getValue());
                }
                root.add(tpl);
            }
        }
        return root;
    }

    private static void add(DefaultMutableTreeNode node, String label, String value) {
        // A null or empty value adds no row, so every row after a skipped detail moves up by one.
        if (value != null && value.length() > 0) {
            node.add(new DefaultMutableTreeNode(label + ": " + value));
        }
    }
}
