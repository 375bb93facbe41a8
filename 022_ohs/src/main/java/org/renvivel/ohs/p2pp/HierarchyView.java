package org.renvivel.ohs.p2pp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.DirectoryEvent;
import org.renvivel.ohs.persistence.DirectoryListener;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.Phase1TargetsViewer;
import org.renvivel.ohs.utilities.DebugUtils;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Class specifying the directory hierarchy to be presented to the end-user
 */
public class HierarchyView extends JPanel 
{
    /**  category  for log4j logging
     */
	private static Category stdlog_ = Category.getInstance( HierarchyView.class ) ;

    public static final int ALL_PERIODS = -1;
    private JTree tree_ ;
    private Media device_ ;
    private FolderTreeModel treeModel_ ;
	
    /**
     * Constructor.
     * @param device the media holding the directories
     * @param rootDirNode the directory node to be used as root of the hierarchy to present to the user 
     */
    HierarchyView(Media device, DirectoryNode rootDirNode)
    {
        device_ = device;

        tree_ = new JTree();
        // Remove the tree's CTRL-A key binding
        tree_.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));

        treeModel_ = new FolderTreeModel(this, device, rootDirNode);
        tree_.setModel(treeModel_);
        ToolTipManager.sharedInstance().registerComponent(tree_);

        setRoot(rootDirNode);

        tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree_.setSelectionRow(0);
        tree_.setInvokesStopCellEditing(true);
        
        tree_.setShowsRootHandles(true);

        tree_.setCellRenderer(new HierTreeRenderer(this));

        // Hiding the root makes its children the top rows, and setShowsRootHandles still gives
        // those rows expand handles.
        setRootVisible(false);
        DefaultTreeCellRenderer renderer =
            (DefaultTreeCellRenderer)tree_.getCellRenderer();
        // Leaves use the open-folder icon so that empty folders still look like folders.
        renderer.setLeafIcon(renderer.getOpenIcon());

        setLayout(new BorderLayout());
        add(new JScrollPane(tree_), BorderLayout.CENTER);
        setBorder(BorderFactory.createRaisedBevelBorder()) ;
    }

    /**
     * Set which period is to be displayed in the folder hierachy
     */
    public void setDisplayedPeriod(int period)
    {
        int oldPeriod = getDisplayedPeriod();

        treeModel_.setDisplayedPeriod(period);

        // A new selection is made only when the period really changes, because the old selection
        // may now be gone from the tree.
        if (period != oldPeriod)
        {
            selectInitialFolder();
        }
    }

    /**
     * Get the period which is displayed.
     * @return the period that is displayed. Returns -1 if all periods are selected
     */
    public int getDisplayedPeriod()
    {
        return treeModel_.getDisplayedPeriod();
    }

    /**
     * Add a selection listener to the tree.
     */
    public void addSelectionListener(TreeSelectionListener selL)
    {
        tree_.addTreeSelectionListener(selL);
    }

    /**
     * Remove a selection listener to the tree.
     */
    public void removeSelectionListener(TreeSelectionListener selL)
    {
        tree_.removeTreeSelectionListener(selL);
    }

    /**
     * Set the inital selected folder
     */
    public void selectInitialFolder()
    {
        tree_.clearSelection();
        // Selects row 0, the first visible row. With the root hidden this is the first folder, not
        // the root.
        tree_.setSelectionInterval(0, 0);
    }

    /**
     * Set whether the root of the tree is to be displayed
     */
    public void setRootVisible(boolean b)
    {
        tree_.setRootVisible(b);
    }

    /**
     * Get the folder which is currently selected in the tree.
     * @returns the folder which is selected in the hierarchy (null if no folder is selected)
     */
    public Folder getSelectedFolder() throws ObjectIOException
    {
        TreePath path = tree_.getLeadSelectionPath();
        if (path == null)
        {
            return null;
        }

        DefaultMutableTreeNode treeNode =
            (DefaultMutableTreeNode)path.getLastPathComponent();
        DirInfo dirInfo = (DirInfo)treeNode.getUserObject();
        return FolderFactory.getFolder(device_, dirInfo.node);
    }

    /**
     * Select the folder specified.
     * @param folder the folder to select
     */
    public void setSelectedFolder(Folder folder)
    {
        DefaultMutableTreeNode node = treeModel_.findTreeNodeforDirNode(
                                          folder.getNode());
        // A folder not in the displayed tree leaves the selection as it is.
        if (node == null)
        {
            return;
        }
        tree_.setSelectionPath(new TreePath(node.getPath()));
    }

    /**
     * Get the root directory node.
     */
    public DirectoryNode getRoot()
    {
        DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode)treeModel_.getRoot();
        return ((DirInfo)rootTreeNode.getUserObject()).node;
    }

    /**
     * Set the root directory node.
     * @param rootDir the root node which will be shown
     */
    public void setRoot(DirectoryNode rootDir)
    {
        // Climbs until rootDir's parent is the top-level node (the one without a parent), so the
        // shown root is always a direct child of that top node. A node that is itself the top
        // node, or one of its direct children, is kept as is.
        while (rootDir.getParent() != null &&
               rootDir.getParent().getParent() != null)
        {
            rootDir = rootDir.getParent();
        }
        
        DirectoryNode node = rootDir;

        DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode(new DirInfo(node));
        treeModel_.setRoot(rootTreeNode);
        tree_.revalidate();
        tree_.repaint(40);
    }

    /**
     * Sorts the directory nodes in place by their description. For nodes without
     * a parent the first character of the description is ignored.
     */
    public static DirectoryNode[] sortDirNodes(DirectoryNode[] dirNodes)
    {
        // Null or empty input gives a new empty array rather than null, so callers can loop over
        // the result without checking.
        if (dirNodes == null || dirNodes.length == 0)
        {
            return new DirectoryNode[0];
        }

        // Only the first element's parent is checked, so all nodes in the array are taken to share
        // the same parent level. At the top level the first character of each description is
        // ignored when comparing.
        boolean removeTildaChar = dirNodes[0].getParent() == null;

        // simple exchange sort
        for (int i = 0; i < dirNodes.length; ++i)
        {
            DirectoryNode min = dirNodes[i];
            String minStr = min.getDescription();

            if (removeTildaChar)
            {
                // substring(1) throws on an empty description, so at the top level every
                // description must have at least one character.
                minStr = minStr.substring(1);
            }

            for (int j = i + 1; j < dirNodes.length; ++j)
            {
                DirectoryNode cand = dirNodes[j];
                String candStr = cand.getDescription();

                if (removeTildaChar)
                {
                    candStr = candStr.substring(1);
                }
                // minStr follows whatever now sits at position i after each swap. That keeps this
                // a correct selection sort: after pass i, position i holds the smallest remaining
                // description.
                if (minStr.compareTo(candStr) > 0)
                {
                    DirectoryNode temp = dirNodes[i];
                    dirNodes[i] = dirNodes[j];
                    dirNodes[j] = temp;
                    minStr = candStr;
                }
            }
        }

        return dirNodes;
    }

    public static class FolderTreeModel extends DefaultTreeModel implements
        DirectoryListener, ObjectListener, PropertyChangeListener
    {
        private HierarchyView hierarchyView;
        private DirectoryNode root_;
        private Media device_;
        private int displayedPeriod_;
        private DefaultMutableTreeNode rootNode_;
        protected EventListenerList treeListeners_;

        public FolderTreeModel(HierarchyView hierarchyView, Media device, DirectoryNode node)
        {
            super(new DefaultMutableTreeNode(new DirInfo(node)));

            this.hierarchyView = hierarchyView;
            this.hierarchyView = hierarchyView;
            
            displayedPeriod_ = HierarchyView.ALL_PERIODS;
            treeListeners_ = new EventListenerList();

            device_ = device;
            root_ = node;

            // Cached after super has set the root; setRoot keeps rootNode_ and root_ in step with
            // the model root.
            rootNode_ = (DefaultMutableTreeNode)super.getRoot();
            // Runs while the HierarchyView constructor is still building, before tree_ is
            // assigned. expandTree therefore checks tree_ for null, and the constructor expands
            // again later through setRoot.
            updateHierarchy();

            ObjectManager manager = Persistence.getInstance();

            // Registers with the shared ObjectManager; nothing shown here ever removes these
            // listeners.
            manager.addDirectoryListener(this);
            manager.addObjectListener(this);
        }

        public void setRoot(DefaultMutableTreeNode root)
        {
            super.setRoot(root);
            rootNode_ = root;
            root_ = ((DirInfo)rootNode_.getUserObject()).node;
            updateHierarchy();
        }

        /**
         * Set which period is to be displayed in the folder hierachy
         */
        public void setDisplayedPeriod(int period)
        {
            displayedPeriod_ = period;
            // Children are removed before rebuilding because updateHierarchy never removes nodes.
            // Without this, folders from the previous period would stay visible. reload() then
            // tells the JTree that the whole structure changed.
            rootNode_.removeAllChildren();
            updateHierarchy();
            reload();
        }

        /**
         * Get the period which is displayed.
         * @return the period that is displayed. Returns -1 if all periods are selected
         */
        public int getDisplayedPeriod()
        {
            return displayedPeriod_;
        }

        /**
         * This object has been registered with persistence and has been added to the archive
         */
        public void objectAdded(ObjectEvent oEvent)
        {
            if (oEvent.getObjectClass() == ObservingRun.class)
            {
                try
                {
                    ObjectManager manager = Persistence.getInstance();

                    final DirectoryNode dir = oEvent.getDirectoryNode();
                    
                    ObservingRun obsRun = (ObservingRun)manager.getBusObj(oEvent.getMedia(), oEvent.getObjectId(), oEvent.getObjectClass());
                    // Each added observing run gets this model as a property listener, so title
                    // changes repaint its node through propertyChange.
                    obsRun.addPropertyChangeListener(this);

                    FolderFactory.getFolder(oEvent.getMedia(), dir);
                    
                    // The tree reload is deferred to the Swing event thread, since persistence
                    // events may arrive on other threads.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            DefaultMutableTreeNode newParent = findTreeNodeforDirNode(dir);
                            reload(newParent);
                        }
                    });
                    
                    
                }
                catch (ObjectNotFoundException e)
                {
                    stdlog_.error(e);
                }
                catch (ObjectIOException e)
                {
                    stdlog_.error(e);
                }
            }
        }

        /**
         * This object has been registered with persistence and has been updated in the archive
         */
        public void objectMoved(ObjectEvent oEvent)
        {
        }

        /**
         * This object has been registered with persistence and has been removed from the archive
         * but not from the registry.
         */
        public void objectRemoved(ObjectEvent oEvent)
        {
        }

        /**
         * This object has been removed from the registry
         */
        public void objectRemovedFromRegistry(ObjectEvent oEvent)
        {
        }
        
        /**
         * If the property bound to the observing run changes
         */
        public void propertyChange(PropertyChangeEvent event)
        {
            ObservingRun obsRun = (ObservingRun)event.getSource();
            
            DirectoryNode dirNode = Persistence.getInstance().getDirectoryFor(obsRun);
            DefaultMutableTreeNode treeNode = findTreeNodeforDirNode(dirNode);
            nodeChanged(treeNode);
        }

        /**
         * This Directory has been registered with persistence and has been added to the archive
         */
        public void directoryAdded(DirectoryEvent dEvent)
        {
            DirectoryNode dirNode = dEvent.getDirectoryNode();

            insertNodeBelow(dirNode.getParent(), dirNode);

            updateHierarchy();
        }

        /**
         * Inserts the specified <code>newDirNode</code> as a child node of the
         * directory specified by <code>parentDirNode</code>.
         */
        private void insertNodeBelow(DirectoryNode parentDirNode, DirectoryNode newDirNode)
        {
            DefaultMutableTreeNode parentNode = findTreeNodeforDirNode(parentDirNode);
            // A parent not shown in this tree gets nothing inserted.
            if (parentNode == null)
            {
                return;
            }

            DirInfo dirInfo = new DirInfo(newDirNode);

            DefaultMutableTreeNode node = new DefaultMutableTreeNode(dirInfo);
            DefaultMutableTreeNode curNode;
            int childCount = parentNode.getChildCount();

            String newNodeStr = dirInfo.toString();

            // insertion sort
            for (int i = 0; i < childCount; ++i)
            {
                curNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
                String curNodeStr = curNode.getUserObject().toString();
                // Uses the same comparison as sortDirNodes but on the full description. At the top
                // level, where sortDirNodes skips the first character, the two orders can differ.
                if (curNodeStr.compareTo(newNodeStr) > 0)
                {
                    insertNodeInto(node, parentNode, i);
                    updateHierarchy(newDirNode, node);
                    return;
                }
            }

            insertNodeInto(node, parentNode, childCount);
            updateHierarchy(newDirNode, node);
        }

        /**
         * This Directory has been moved; its tree node is placed below its parent.
         */
        public void directoryMoved(DirectoryEvent dEvent)
        {
            DirectoryNode dirNode = dEvent.getDirectoryNode();

            // Despite the name, this is the node's current parent, read after the move. The tree
            // node is therefore removed from its old tree position and reinserted under the new
            // parent.
            DirectoryNode oldParentDirNode = dirNode.getParent();

            DefaultMutableTreeNode node = findTreeNodeforDirNode(dirNode);
            if (node == null)
            {
                return;
            }

            removeNodeFromParent(node);

            insertNodeBelow(oldParentDirNode, dirNode);
        }

        /**
         * This Directory has changed; its tree node is reinserted below its parent.
         */
        public void directoryChanged(DirectoryEvent dEvent)
        {
            DirectoryNode dirNode = dEvent.getDirectoryNode();

            DirectoryNode oldParentDirNode = dirNode.getParent();

            // Directories not shown in this tree are ignored.
            DefaultMutableTreeNode node = findTreeNodeforDirNode(dirNode);
            if (node == null)
            {
                return;
            }
            removeNodeFromParent(node);

            insertNodeBelow(oldParentDirNode, dirNode);
    
        }
        
        /**
         * This Directory has been removed; its parent folder is selected and
         * its tree node is removed.
         */
        public void directoryRemoved(DirectoryEvent directoryEvent)
        {
        	DirectoryNode dirNode = directoryEvent.getDirectoryNode();
        	// Directories not shown in this tree, or whose parent is not shown, are ignored.
        	if (findTreeNodeforDirNode(dirNode) == null
        	        || findTreeNodeforDirNode(dirNode.getParent()) == null)
        	{
        	    return;
        	}
        	try
        	{
        		// The parent folder is selected before its child's tree node is removed, so the
        		// selection never points at a node that has been removed.
        		Folder selFolder = FolderFactory.getFolder(device_, dirNode.getParent());
        		hierarchyView.setSelectedFolder(selFolder);
        	}
        	catch(ObjectIOException ex)
        	{
        		ErrorMessages.announceIOError(null, ex);
        	}
            removeNodeFromParent(findTreeNodeforDirNode(dirNode));	
        }

        /**
         * Updates the tree from the root directory and expands it.
         */
        public void updateHierarchy()
        {
            updateHierarchy(root_, rootNode_);
            expandTree(rootNode_);
        }

        public void expandTree(DefaultMutableTreeNode startNode)
        {
            if (hierarchyView.tree_ != null)
            {
                Enumeration enumTreeNodes = startNode.depthFirstEnumeration();
                DefaultMutableTreeNode curTreeNode = null;
                TreePath path;
                for(; enumTreeNodes.hasMoreElements();)
                {
                    curTreeNode = (DefaultMutableTreeNode)enumTreeNodes.nextElement();
                    path = new TreePath(curTreeNode.getPath());
                    hierarchyView.tree_.expandPath(path);
                }
            }
        }

        /**
         * Creates a representation of the hierarchy below the specified directory node in
         * the directory tree. For possible sub folders it calls recursively itself.
         */
        private void updateHierarchy(DirectoryNode dirNode, DefaultMutableTreeNode treeNode)
        {
            // The tree is only ever added to here: children already present are matched by
            // identity and recursed into, and missing ones are inserted. Nodes no longer in the
            // directory are not removed, which is why setDisplayedPeriod clears the root first.
            DirectoryNode[] allSubdirs = dirNode.getDirectories();

            // If this is the root...
            if (dirNode.getParent() == null)
            {
                int displayedPeriod = getDisplayedPeriod();
                if (displayedPeriod != HierarchyView.ALL_PERIODS)
                {
                    // Period filtering applies only below the top-level node, whose parent is
                    // null. Deeper levels always show all their subdirectories.
                    allSubdirs = Phase1TargetsViewer.selectObsRunDirs(allSubdirs, displayedPeriod);
                }
            }

            allSubdirs = HierarchyView.sortDirNodes(allSubdirs);

            for(int i = 0; i < allSubdirs.length; i++)
            {
                DirectoryNode nextDirNode = allSubdirs[i];
                boolean found = false;
                // Check to see if there exists a node with this object in the tree.
                for (int j = treeNode.getChildCount() - 1; j >= 0; --j)
                {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)getChild(treeNode, j);
                    DirInfo childDirInfo = (DirInfo)childNode.getUserObject();
                    // Match is by reference identity of DirectoryNode, not equality. The same rule
                    // holds in findTreeNodeforDirNode.
                    if (nextDirNode == childDirInfo.node)
                    {
                        // Found it
                        found = true;
                        updateHierarchy(nextDirNode, childNode);
                        break;
                    }
                }

                if (!found)
                {
                    // We need to insert this dir node into the tree
                    // at the position given by the sorted subdirectories

                    DirInfo dirInfo = new DirInfo(nextDirNode);
                    DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(dirInfo);
                    // Inserting at the sorted index i keeps siblings in sorted order, provided the
                    // existing children already match the first i sorted entries.
                    insertNodeInto(childTreeNode, treeNode, i);
                    updateHierarchy(nextDirNode, childTreeNode);
                }
            }
        }

        /**
         * Walks the whole tree depth-first, so the cost grows with tree size. Returns null when no
         * tree node holds targetNode. Callers such as setSelectedFolder and propertyChange pass
         * the result on without checking.
         */
        public DefaultMutableTreeNode findTreeNodeforDirNode(DirectoryNode targetNode)
        {
            Enumeration enumTreeNodes = rootNode_.depthFirstEnumeration();
            DefaultMutableTreeNode nextTreeNode = null;
            while (enumTreeNodes.hasMoreElements())
            {
                nextTreeNode = (DefaultMutableTreeNode)enumTreeNodes.nextElement();
                DirInfo treeNodeDirInfo = (DirInfo)nextTreeNode.getUserObject();
                if (treeNodeDirInfo.node == targetNode)
                {
                    return nextTreeNode;
                }
            }
            System.out.println("Couldn't find node, stuck at: " + nextTreeNode);
            DebugUtils.stackTrace();
            return null;
        }
    }

    //--------------------------------------------------------------------------------
    public static class DirInfo
    {
        public DirectoryNode node;

        public DirInfo(DirectoryNode node)
        {
            this.node = node;
        }

        public String toString()
        {
            return node.getDescription();
        }
    }

    //--------------------------------------------------------------------------------
    private static class HierTreeRenderer extends DefaultTreeCellRenderer
    {
    	private HierarchyView hierarchyView;
        public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus)
        {
            Component component = super.getTreeCellRendererComponent(tree, value, sel,
                                                                     expanded, leaf, row,
                                                                     hasFocus);

            // A negative row means the cell is not tied to a visible row, so no tooltip is set.
            if (row >= 0)
            {
                TreePath path = tree.getPathForRow(row);

                // Could happen for elements expandable on the fly
                if (path == null)
                {
                    return component;
                }

                DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode)path.getLastPathComponent();
                DirInfo dirInfo = (DirInfo)treeNode.getUserObject();
                final DirectoryNode dirNode = dirInfo.node;
                Folder folder = (Folder)dirNode.getObject();

                ObservingRun run = folder.findObsRun();

                String toolTip = null;
                if(run != null)
                {
                    toolTip = "Programme Title : " + run.getTitle();
                }

                // Covers both a missing run and an empty title.
                if (toolTip == null || toolTip.length() <= 0)
                {
                    toolTip = "No title available";
                }

                ((JComponent)component).setToolTipText(toolTip);
            }

            return component;
        }
        HierTreeRenderer(HierarchyView hierarchyView)
        {
        	this.hierarchyView = hierarchyView;
        	this.hierarchyView = hierarchyView;
        }
    }
}
