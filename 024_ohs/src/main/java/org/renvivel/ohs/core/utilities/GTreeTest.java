/*
 * Exercises DefaultGTreeModel on a nine-node named tree that setupTree builds afresh for each
 * test. The tests cover finding nodes by name, computing the path from a node up to the root,
 * removing a subtree, resolving a path of names to a node and adding new name paths. Because every
 * test builds its own model, a removal or addition in one test never affects another. Some tests
 * also print the tree's toString output before and after a change.
 */
package org.renvivel.ohs.core.utilities;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests of <code>DefaultGTreeModel</code>.
 */
public class GTreeTest extends TestCase {

    /**
     * The standard constructor.
     */
    public GTreeTest(String tag) {
        super(tag);
    }

    /**
     * Set up the test suite.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(GTreeTest.class));
        return suite;
    }

    /**
     * Prepare for the next test. 
     */
    public void setUp() throws Exception {
    }
    private DefaultGTreeModel tree;

    /**
     * Builds the tree drawn below from the root down. Each node takes a name, which findNode and
     * name paths match, and a string value. Children are attached before the model wraps the root,
     * and each call returns a new model.
     */
    public DefaultGTreeModel setupTree() {
        DefaultGTreeModel model = null;
        DefaultGTreeNode branch;
        DefaultGTreeNode twig;

        // The tree we want to build
        //
        //               Level    Node Type    Value
        //
        //  root            0      root       "0"
        //   + branch 1     1      branch     "1"
        //   |  + twig 1    2      leaf       "2"
        //   + branch 2     1      leaf       "3"
        //   + branch 3     1      branch     "4"
        //      + twig 2    2      leaf       "5"
        //      + twig 3    2      branch     "6"
        //         + leaf 1 3      leaf       "7"
        //         + leaf 2 3      leaf       "8"
        //
        DefaultGTreeNode aLeaf = null;
        DefaultGTreeNode root = new DefaultGTreeNode("tree_root", "0");
        branch = new DefaultGTreeNode("branch_1", "1");
        root.addChild(branch);
        aLeaf = new DefaultGTreeNode("twig_1", "2");
        branch.addChild(aLeaf);

        // branch_2 never gets children, so despite its name it is a leaf at level 1.
        aLeaf = new DefaultGTreeNode("branch_2", "3");
        root.addChild(aLeaf);

        branch = new DefaultGTreeNode("branch_3", "4");
        root.addChild(branch);

        aLeaf = new DefaultGTreeNode("twig_2", "5");
        branch.addChild(aLeaf);

        // twig_3 is the only level-2 node with children; it holds leaf_1 and leaf_2 at the deepest
        // level.
        twig = new DefaultGTreeNode("twig_3", "6");
        branch.addChild(twig);

        aLeaf = new DefaultGTreeNode("leaf_1", "7");
        twig.addChild(aLeaf);

        aLeaf = new DefaultGTreeNode("leaf_2", "8");
        twig.addChild(aLeaf);


        // The model is created only after the whole node structure is linked under root.
        model = new DefaultGTreeModel(root);
        return model;
    }

    public void test_TreePath() {
        DefaultGTreeModel tree = setupTree();

        // findNode looks nodes up by name ("leaf_2"), not by value ("8").
        DefaultGTreeNode leaf = (DefaultGTreeNode) tree.findNode("leaf_2");

        GTreeNode[] path = tree.getPathToRoot(leaf);

        // The path is root, branch_3, twig_3, leaf_2, which is four nodes, so both the root and
        // the start node are counted.
        Assert.assertTrue("Expected a path length of " + 4 + ", not: " + path.length, (path.length == 4));
    }

    public void test_RemoveTreePath() {
        DefaultGTreeModel tree = setupTree();

        DefaultGTreeNode leaf = (DefaultGTreeNode) tree.findNode("leaf_2");
        System.out.println("Tree before removal:\n" + tree.toString());
        // leaf_2's parent is twig_3 and its grandparent is branch_3, so this detaches twig_3,
        // together with leaf_1 and leaf_2, from branch_3.
        GTreeNode aNode = tree.removeChild(leaf.getParent().getParent(), leaf.getParent());

        System.out.println("Tree after removal:\n" + tree.toString());

        // The removed node is returned, so a null result signals that the removal did not take
        // place.
        Assert.assertTrue("Expected non-null when removing tree node.", (null != aNode));
    }

    public void test_TreePathAfterRemove() {
        DefaultGTreeModel tree = setupTree();

        DefaultGTreeNode leaf = (DefaultGTreeNode) tree.findNode("leaf_2");

        // The same removal as in test_RemoveTreePath: twig_3 and its two leaves are cut from
        // branch_3.
        tree.removeChild(leaf.getParent().getParent(), leaf.getParent());

        GTreeNode target = tree.findNode("twig_2");

        // twig_2 is the sibling of the removed twig_3, so its path root, branch_3, twig_2 must
        // still have three nodes.
        GTreeNode[] path = tree.getPathToRoot(target);

        Assert.assertTrue("Expected a path length of " + 3 + ", not: " + path.length, (path.length == 3));
    }

    public void test_TreePathValue() {
        DefaultGTreeModel tree = setupTree();

        // Names are listed from the root downward, and each must match a child of the node before
        // it.
        String[] pathString = {"tree_root", "branch_1", "twig_1"};
        GTreePath treePath = new DefaultGTreePath(pathString);
        GTreeNode aNode = tree.getNode(treePath);
        Assert.assertTrue("Expected non-null node.", (aNode != null));
        // twig_1 was created with value "2", which shows that the lookup stopped at the last name
        // in the path.
        Assert.assertTrue("Expected node value of 2 not " + aNode.getValue(), (aNode.getValue().equals("2")));
    }

    public void test_AddTreePath() {
        DefaultGTreeModel tree = setupTree();

        String[] pathString1 = {"tree_root", "branch_1", "twig_1", "leaf_1"};
        String[] pathString2 = {"tree_root", "branch_1", "twig_1", "leaf_2"};

        // The test expects addPath to return true both times. The two paths share their first
        // three names, and twig_1, which had no children, is expected to end with exactly two.
        Assert.assertTrue("Failed (1) adding tree path", (tree.addPath(new DefaultGTreePath(pathString1))));
        Assert.assertTrue("Failed (2) adding tree path", (tree.addPath(new DefaultGTreePath(pathString2))));

        // The names leaf_1 and leaf_2 also exist under twig_3. Both candidates lie four nodes from
        // the root, so the length check holds whichever one findNode returns.
        DefaultGTreeNode leaf = (DefaultGTreeNode) tree.findNode("leaf_1");
        GTreeNode[] path = tree.getPathToRoot(leaf);
        Assert.assertTrue("Expected a path length of " + 4 + ", not: " + path.length, (path.length == 4));
        DefaultGTreeNode sharedParent = (DefaultGTreeNode) tree.findNode("twig_1");
        Assert.assertTrue("Expected non-null node.", (sharedParent != null));
        Assert.assertTrue("Expected child count of " + 2 + " not " + sharedParent.getChildCount(), (sharedParent.getChildCount() == 2));
        System.out.println("Tree after tree mods:\n" + tree.toString());
    }

    /**
     * Test running the tests in this suite. 
     */
    public static void main(String[] args) {
        // Runs the suite in the text runner, which prints results to the console.
        TestRunner.run(new TestSuite(GTreeTest.class));
    }
}
