/*
 * Builds a scheduling tree of one root folder, one run folder and two OBs, wraps it in a
 * SchedJXTreeTableModel and hands it to ExtendedSchedJXTreeTableModelImpl with three columns. The
 * tests ask the model which cells are editable, change a cell while listening for tree events, and
 * swap in a freshly built tree. setUp sets the model, then the columns, and only then reads the
 * nodes from the model's root. The order in which columns are added fixes the indices NAME, OB_ID
 * and MISSING.
 */
package org.renvivel.ohs.gui.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;

/**
 * The runs/OBs tree table model: which cells may be edited (run folders, locked OBs, columns not
 * editable or missing on the node are not), an edit reaching the OB and the table, and a new
 * tree taking the place of the old one in order.
 */
public class ExtendedSchedJXTreeTableModelTest {

    /**
     * Column indices in the order setUp adds them: an editable name, a non-editable obId, and an
     * editable column whose property noSuchProperty no node has.
     */
    private static final int NAME = 0;
    private static final int OB_ID = 1;
    private static final int MISSING = 2;

    /**
     * Rebuilt for each test, so edits and replacements made in one test don't reach another.
     */
    private ExtendedSchedJXTreeTableModelImpl model;

    /**
     * The run folder and, below, its first (writable) and second (read-only) OB, taken from the
     * tree in setUp.
     */
    private JXTreeNodeSchedNode run;

    private JXTreeNodeObsBlock editableOb;

    private JXTreeNodeObsBlock readOnlyOb;

    /** Builds tree nodes the way the program's factory does, for folders and OBs. */
    private final JXTreeNodeFactory factory = new JXTreeNodeFactory() {
        // The node type follows the edge's scheduling node: an ObsBlockNode becomes a
        // JXTreeNodeObsBlock carrying the OB's summary, anything else becomes a folder.
        public JXTreeNodeSchedNode getSchedJXTreeNode(SchedTreeModel node, JXTreeNodeSchedNode parent) {
            if (node.getSchedEdge().getSchedNode() instanceof ObsBlockNode) {
                return new JXTreeNodeObsBlock(this, node, parent, node.getSummaryObsBlock());
            }
            return new JXTreeNodeFolder(this, node, parent);
        }

        public void setCheckEmptyComponent(boolean checkEmptyComponent) {
        }
    };

    @Before
    public void setUp() {
        JXTableColumnFactory columns = new JXTableColumnFactory();
        columns.setColumns(new ArrayList<JXTableColumnInfo>());
        columns.getColumns().add(column("Name", "name", true));
        columns.getColumns().add(column("Id", "obId", false));
        columns.getColumns().add(column("Missing", "noSuchProperty", true));

        model = new ExtendedSchedJXTreeTableModelImpl();
        model.setModel(build("60.A-0001", "OB one", "OB two"));
        model.setColumns(columns);

        // The root's child 0 is the run folder; its children 0 and 1 are the OBs in the order
        // build adds them.
        JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) model.getRoot();
        run = root.getChildAt(0);
        editableOb = (JXTreeNodeObsBlock) run.getChildAt(0);
        readOnlyOb = (JXTreeNodeObsBlock) run.getChildAt(1);
    }

    @Test
    public void onlyUnlockedOBsHaveEditableCells() {
        assertTrue(model.isCellEditable(editableOb, NAME));
        assertFalse("run folder", model.isCellEditable(run, NAME));
        assertFalse("read-only OB", model.isCellEditable(readOnlyOb, NAME));
        assertFalse("column not editable", model.isCellEditable(editableOb, OB_ID));
        // The column itself is editable, so this refusal comes from the node having no
        // noSuchProperty property.
        assertFalse("property the node lacks", model.isCellEditable(editableOb, MISSING));
    }

    @Test
    public void editReachesTheOBAndTheTable() {
        final List<TreeModelEvent> changes = new ArrayList<TreeModelEvent>();
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                changes.add(e);
            }

            public void treeNodesInserted(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }

            public void treeStructureChanged(TreeModelEvent e) {
            }
        });

        model.setValueAt("OB renamed", editableOb, NAME);

        assertEquals("OB renamed", editableOb.getSummaryObsBlock().getName());
        assertEquals("OB renamed", model.getValueAt(editableOb, NAME));
        // Exactly one treeNodesChanged event is expected, naming the edited OB node as its first
        // child; no event, or more than one, fails here.
        assertEquals(1, changes.size());
        assertSame(editableOb, changes.get(0).getChildren()[0]);
    }

    @Test
    public void newTreeReplacesTheOldInOrder() {
        // A second tree with a different run and different OB names, built with the same factory.
        SchedJXTreeTableModel refreshed = build("60.A-0002", "OB three", "OB four");
        JXTreeNodeSchedNode newRun = ((JXTreeNodeSchedNode) refreshed.getRoot()).getChildAt(0);

        model.replaceModel(refreshed);

        JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) model.getRoot();
        // The root keeps a single child after replacement, so the old run is removed rather than
        // kept beside the new one, and that child is the very node of the refreshed tree.
        assertEquals(1, root.getChildCount());
        assertSame(newRun, root.getChildAt(0));
        assertEquals("OB three", root.getChildAt(0).getChildAt(0).getName());
        assertEquals("OB four", root.getChildAt(0).getChildAt(1).getName());
        // getSchedRepNodes must have size one after the swap, so the old tree's entries are not
        // kept beside the new ones.
        assertEquals(1, model.getSchedRepNodes().size());
    }

    private static JXTableColumnInfo column(String title, String property, boolean editable) {
        JXTableColumnInfo info = new JXTableColumnInfo();
        info.setTitle(title);
        info.setPropertyName(property);
        info.setEditable(editable);
        return info;
    }

    /** A root folder holding one run folder with two OBs, the second read-only. */
    private SchedJXTreeTableModel build(String runName, String firstOb, String secondOb) {
        // The root folder has a null id and a null parent edge; the run folder has id 1 and sits
        // at index 0 under the root.
        FolderNode rootNode = new FolderNode(null, "root");
        FolderNode runNode = new FolderNode(1, runName);
        SchedTreeModel root = new SchedTreeModel(new FolderEdge(rootNode, null, 0));
        SchedTreeModel runModel = new SchedTreeModel(new FolderEdge(runNode, rootNode, 0));
        root.addChild(runModel);
        // OB ids 11 and 12 at indices 0 and 1; only the second is read-only.
        runModel.addChild(obModel(runNode, 0, 11, firstOb, false));
        runModel.addChild(obModel(runNode, 1, 12, secondOb, true));

        // Tree nodes are made from the SchedTreeModel root through the factory; the OB map handed
        // to init starts empty.
        JXTreeNodeSchedNode rootTreeNode = factory.getSchedJXTreeNode(root, null);
        Map<Integer, JXTreeNodeObsBlock> obNodes = new TreeMap<Integer, JXTreeNodeObsBlock>();
        SchedJXTreeTableModel treeModel = new SchedJXTreeTableModel();
        treeModel.init(rootTreeNode, obNodes);
        return treeModel;
    }

    private static SchedTreeModel obModel(FolderNode parent, int index, int obId, String name, boolean readOnly) {
        SummaryObsBlock summary = new SummaryObsBlock();
        summary.setObId(obId);
        summary.setName(name);
        summary.setReadOnly(readOnly);
        // The edge hangs an ObsBlockNode under the run folder at the given index; the summary
        // carries the id, name and read-only flag the tests check.
        return new SchedTreeModel(new SchedEdge(new ObsBlockNode(1, obId), parent, index), summary);
    }
}
