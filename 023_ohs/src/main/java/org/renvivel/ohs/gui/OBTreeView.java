/*
 * Shows one observation block as a fully expanded JTree inside a scroll pane, building the nodes
 * with OBTreeNodeFactory. updateView(Integer) fetches the OB, its scheduling run, its instrument
 * and its PI account from the remote phase 2 service bean. It then passes them to the
 * four-argument updateView, which builds a fresh model. The model is installed on the event
 * dispatch thread and every row is expanded. A null id or OB shows a placeholder root, and the
 * inner renderer colours root, branches and leaves differently.
 */
package org.renvivel.ohs.gui;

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

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.richclient.application.Application;

/**
 * Takes a ObsBlock and shows it as a tree
 * 
 */
public class OBTreeView extends JScrollPane implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * Label of the root shown before any OB has been loaded.
     */
    public static final String OB_TREE_VIEW = "Ob Tree View";

    private JTree tree;

    private static final String OB_TREE_VIEW_NAME = "obTreeView";

    private DefaultTreeModel model;

    /**
     * Set only when an OB is fetched by id; the four-argument updateView and clearView leave it
     * unchanged, and getObName reads it.
     */
    private ObsBlock ob = null;

    public OBTreeView() {
        super();

        // Create JTree
        tree = new JTree(new DefaultMutableTreeNode(OB_TREE_VIEW));

        // Configure the tree "widget"
        tree.setName(OB_TREE_VIEW_NAME);
        // Only one node can be selected at a time.
        tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new MyRenderer());

        // Add tree to layout
        setViewportView(tree);
    }

    /**
     * getRowCount is read again on each pass, so rows revealed by expanding earlier rows are
     * visited too, and the whole tree ends up expanded from the top down.
     */
    public void expandTree() {
        for (int counter = 0; counter < tree.getRowCount(); counter++) {
            tree.expandRow(counter);
        }
    }

    public void clearView() {
        updateView(null);
    }

    public void updateView(Integer id) {
        if (id == null) {
            updateView(null, null, null, null);
        } else {

            // The service is looked up by bean name in the Spring rich client application context
            // on every call.
            final Phase2Service phase2service = (Phase2Service) Application.instance()
                    .getApplicationContext().getBean("remotePhase2Service");

            ObsBlock ob;
            // On a ServiceException the trace is printed and the tree keeps its previous model,
            // though this.ob may already hold the newly fetched OB.
            try {
                ob = phase2service.findObsBlockWithMasks(id);
                this.ob = ob;
                final SchedRep run = phase2service.findSchedRep(ob.getSchedRepId());
                // The instrument is resolved from the name and IP version in the OB's observation
                // description.
                final Float ipVersion = ob.getObsDescription().getIpversion();
                final String instrument = ob.getObsDescription().getInstrument();
                final Instrument inst = phase2service.getInstrument(instrument, ipVersion);
                final AccountProposal pi = phase2service.getAccountPI(ob.getObId());
                final Integer piId = pi.getAccountId();
                updateView(ob, run, inst, piId);
            } catch (ServiceException e) {
                e.printStackTrace();
            }

        }
    }

    public String getObName() {
        return (ob == null ? "" : ob.getItemName());
    }

    /**
     * A null run gives the placeholders "no rank class" and "no progId"; inst is passed to the
     * factory as given.
     */
    public void updateView(final ObsBlock ob, final SchedRep run, final Instrument inst,
            final Integer piId) {

        if (ob != null) {
            String rankClass = "no rank class";
            String progId = "no progId";
            if (run != null) {
                rankClass = run.getRankClass();
                progId = run.getProgid();
            }
            model = new DefaultTreeModel(OBTreeNodeFactory.createObsBlock(ob, inst, piId, progId,
                    rankClass));
        } else {
            model = new DefaultTreeModel(new DefaultMutableTreeNode("OB Tree view"));
        }

        // Swing components must be changed on the event dispatch thread, so calls from other
        // threads are queued with invokeLater. The queued task reads the model field when it runs,
        // so if a later update has replaced it by then, the newer model is installed.
        if (SwingUtilities.isEventDispatchThread()) {
            tree.setModel(model);
            expandTree();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        tree.setModel(model);
                        expandTree();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Thread.interrupted();
                    }
                }
            });
        }

    }

    public void propertyChange(PropertyChangeEvent ev) {
    }

    /**
     * Colours the root red; leaves gray and other inner nodes blue; and any selected non-root node
     * white.
     */
    class MyRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = 1L;

        public MyRenderer() {
            super();
        }

        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value,
                final boolean sel, final boolean expanded, final boolean leaf, final int row,
                final boolean hasFocus) {
            Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                    row, hasFocus);
            if (value == null) {
                return component;
            }
            // The cast relies on every node being a DefaultMutableTreeNode, which holds for the
            // models built in this class.
            if (((DefaultMutableTreeNode) value).isRoot()) {
                component.setForeground(Color.red);
            } else if (((DefaultMutableTreeNode) value).isLeaf()) {
                if (sel) {
                    component.setForeground(Color.white);
                } else {
                    component.setForeground(Color.gray);
                }
            } else {
                if (sel) {
                    component.setForeground(Color.white);
                } else {
                    component.setForeground(Color.blue);
                }
            }

            return component;
        }
    }

}
