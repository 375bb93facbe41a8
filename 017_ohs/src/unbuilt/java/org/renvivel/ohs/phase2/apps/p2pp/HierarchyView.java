package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.DebugUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryEvent;
import org.renvivel.ohs.persistence.DirectoryListener;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Panel with a single-selection JTree of folders. It stays in step with persistence through
 * FolderTreeModel, which listens for directory and object events.
 */
public class HierarchyView extends JPanel {

   private static Logger stdlog_ = Logger.getLogger(HierarchyView.class);

   /**
    * Displayed period value meaning that the runs of all periods are shown.
    */
   public static final int ALL_PERIODS = -1;

   private JTree tree_;

   private Media device_;

   private FolderTreeModel treeModel_;

   private static class HierTreeRenderer extends DefaultTreeCellRenderer {

      private HierTreeRenderer() {
      }

      /**
       *  Renderer for tree. Sets the tooltip of each row to the programme title of
       *  the observing run of the folder.
       *
       *  getTreeCellRendererComponent
       *
       */
      public Component getTreeCellRendererComponent(
         JTree tree,
         Object values,
         boolean sel, // selected
         boolean exp, // expanded
         boolean leaf, // leaf
         int row,
         boolean hasFocus) {

         Component comp = super.getTreeCellRendererComponent(tree, values, sel, exp, leaf, row, hasFocus);
         // Negative rows are left with the default renderer state. Every tree node holds a
         // DirInfo, so the casts below rely on that.
         if (row >= 0) {

            TreePath treePath = tree.getPathForRow(row);
            if (treePath == null)
               return comp;
            DefaultMutableTreeNode tn = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            DirInfo di = (DirInfo) tn.getUserObject();
            Folder directoryPane = (Folder) di.node.getObject();
            ObservingRun obsrun = directoryPane.findObsRun();

            String toolTipText = null;
            if (obsrun != null) {
               toolTipText = "Programme Title : " + obsrun.getTitle();
            }

            // The text is null only when the folder has no observing run.
            if ((toolTipText == null) || (toolTipText.length() <= 0))
               toolTipText = "No title available";

            JComponent jcomp = (JComponent) comp;
            jcomp.setToolTipText(toolTipText);

         }

         return comp;

      }

   } // END inner class HierTreeRenderer

   /**
    * Rebuilds the tree for the new period. The first row is reselected only when the period
    * actually changed, so an unchanged value keeps the user's selection.
    */
   public void setDisplayedPeriod(int period) {
      int old = getDisplayedPeriod();
      treeModel_.setDisplayedPeriod(period);
      if (period != old) {
         selectInitialFolder();
      }
   }

   public int getDisplayedPeriod() {
      return treeModel_.getDisplayedPeriod();
   }

   /**
    *  Constructor.
    */
   HierarchyView(Media device, DirectoryNode root) {
      device_ = device;
      tree_ = new JTree();

      // Remove the Ctrl-A accelerator
      KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
      // JTree binds Ctrl-A to select-all. It is unregistered here so the key combination no longer
      // acts on the tree.
      tree_.unregisterKeyboardAction(ks);

      // Create model without calling set root
      treeModel_ = new FolderTreeModel(this, device, root);
      // The model already has a root from its constructor. setRoot below then replaces it with the
      // topmost folder above the given node.
      tree_.setModel(treeModel_);
      ToolTipManager.sharedInstance().registerComponent(tree_);

      // Set up the tree
      setRoot(root);

      // Only select one node at the time
      tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      tree_.setSelectionRow(0);
      tree_.setInvokesStopCellEditing(true);

      tree_.setShowsRootHandles(true);

      // HierTreeRenderer extends DefaultTreeCellRenderer, so the cast after setRootVisible holds.
      // Leaves (runs) then reuse the open-folder icon.
      tree_.setCellRenderer(new HierTreeRenderer());

      setRootVisible(false);

      // Set the leaf nodes (observing run) to a different image
      DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree_.getCellRenderer();
      Icon openIcon = renderer.getOpenIcon();
      renderer.setLeafIcon(openIcon);

      this.setLayout(new BorderLayout());
      this.add(new JScrollPane(tree_), BorderLayout.CENTER);
      setBorder(BorderFactory.createRaisedBevelBorder());
   } // END Constructor

   public void addSelectionListener(TreeSelectionListener listener) {
      tree_.addTreeSelectionListener(listener);
   }

   public void removeSelectionListener(TreeSelectionListener listener) {
      tree_.removeTreeSelectionListener(listener);
   }

   public void selectInitialFolder() {
      // Select the first folder
      tree_.clearSelection();
      tree_.setSelectionInterval(0, 0);
   }

   /**
    * Shows or hides the root node of the tree.
    *
    * @param visible  true to show the root node.
    */
   public void setRootVisible(boolean visible) {
      tree_.setRootVisible(visible);
   }

   /**
    *    Get the currently selected folder. Returns null if no folder is selected.
    *
    *    @return Folder is the folder that has been selected or null if none is selected.
    */
   public Folder getSelectedFolder() throws ObjectIOException {
      TreePath path = tree_.getSelectionPath();
      if (path == null)
         return null;
      DefaultMutableTreeNode tn = (DefaultMutableTreeNode) path.getLastPathComponent();

      DirInfo dirInfo = (DirInfo) tn.getUserObject();

      Folder dirPane = FolderFactory.getFolder(device_, dirInfo.node);

      return dirPane;
   }

   /**
    * Set the selected folder.
    *
    * @param folder The folder to select.
    */
   public void setSelectedFolder(Folder folder) {

      // The folder's node must already be in the tree. Otherwise findTreeNodeforDirNode returns
      // null and the selection is left as it is.
      DefaultMutableTreeNode srcNode = treeModel_.findTreeNodeforDirNode(folder.getNode());
      if (srcNode == null)
         return;
      TreePath selectedPath = new TreePath(srcNode.getPath());
      tree_.setSelectionPath(selectedPath);
   }

   public DirectoryNode getRoot() {
      return ((DirInfo) ((DefaultMutableTreeNode) treeModel_.getRoot()).getUserObject()).node;
   }

   /**
    * Sets the root of the tree. If the passed node has a parent, the root is set
    * to its highest ancestor that still has a parent.
    *
    * @param root  The desired root node of the tree.
    */
   public void setRoot(final DirectoryNode root) {
      // Climbs to the ancestor just below the parentless top node. For a chain A > B > C > D,
      // passing D gives B. A node without a parent is used as is.
      DirectoryNode node = root;
      //Start at the top of the tree when showing hierarchy
      if (node.getParent() != null) {
         while (node.getParent().getParent() != null)
            node = node.getParent();
      }
      treeModel_.setRoot(new DefaultMutableTreeNode(new DirInfo(node)));
      // Show the tree
      tree_.revalidate();
      // Repaint is requested within 40 ms.
      tree_.repaint(40);
   }

   /**
    *  This sorts the names of directory nodes alphabetically.
    *  Uses the simple (O(n^2)) sort to sort the directory nodes in place.
    */
   public static DirectoryNode[] sortDirNodes(DirectoryNode[] dnodes) {
      // Null or empty input gives a new empty array. Otherwise the given array is reordered in
      // place and returned. Comparison uses String.compareTo, so it is case-sensitive.
      if (dnodes == null || dnodes.length == 0)
         return new DirectoryNode[0];

      // If we are at the top of the tree, the root.parent_ is null.
      //We compare by name. Ignore the 1st letter if at the top.
      boolean isRoot = (dnodes[0].getParent() == null);

      for (int i = 0; i < dnodes.length; i++) {
         String name1 = dnodes[i].getDescription();
         if (isRoot)
            name1 = name1.substring(1); //Ignore the 1st Character
         for (int j = i +1; j < dnodes.length; j++) {
            String name2 = dnodes[j].getDescription();
            if (isRoot)
               name2 = name2.substring(1); //Ignore the 1st Character
            if (name1.compareTo(name2) > 0) {
               // swap
               DirectoryNode node = dnodes[i];
               dnodes[i] = dnodes[j];
               dnodes[j] = node;
               // After a swap, position i holds the new node, so name1 must follow it. Later
               // comparisons then keep finding the smallest remaining name.
               name1 = name2;
            }
         }
      }
      return dnodes;
   }

   /**
         This class's content is displayed on the folder tree
   */
   public static class DirInfo {
      public DirectoryNode node;
      public DirInfo(DirectoryNode ptr) {
         node = ptr;
      }
      /**
       * This label is what the tree shows and what insertNodeBelow orders by.
       */
      public String toString() {
         return node.getDescription();
      }
   }

   public static class FolderTreeModel
      extends DefaultTreeModel
      implements
         DirectoryListener,
         ObjectListener,
         PropertyChangeListener {

      private DirectoryNode root_;
      private Media device_;
      /**
       * New models start by showing the runs of all periods.
       */
      private int displayedPeriod_ = ALL_PERIODS;
      private DefaultMutableTreeNode rootNode_;

      protected EventListenerList treeListeners_;

      private final HierarchyView hierarchyView;

      /**
       * Builds the tree below the given root and listens for directory and object changes.
       */
      public FolderTreeModel(HierarchyView hierarchyView, Media device, DirectoryNode root) {
         // The superclass needs a root before the fields exist, so the DirInfo root is created
         // here. It is then read back into rootNode_.
         super(new DefaultMutableTreeNode(new DirInfo(root)));
         this.hierarchyView = hierarchyView;
         treeListeners_ = new EventListenerList();

         device_ = device;
         root_ = root;
         rootNode_ = (DefaultMutableTreeNode) getRoot();

         updateHierarchy();
         Persistence objMgr = Persistence.getInstance();
         objMgr.addDirectoryListener(this);
         objMgr.addObjectListener(this);
      }

      /**
       * setRoot
       */
      public void setRoot(DefaultMutableTreeNode root) {
         super.setRoot(root);
         rootNode_ = root;
         root_ = ((DirInfo) rootNode_.getUserObject()).node;
         updateHierarchy();
      }

      /**
       * setDisplayedPeriod
       */
      public void setDisplayedPeriod(int period) {

         displayedPeriod_ = period;
         // Children are cleared first because updateHierarchy only adds missing nodes and never
         // removes ones the new filter excludes. reload then reports the structural change that
         // removeAllChildren does not.
         rootNode_.removeAllChildren();
         updateHierarchy();
         reload();
      }

      /**
       * getDisplayedPeriod
       */
      public int getDisplayedPeriod() {
         return displayedPeriod_;
      }

      public void objectAdded(ObjectEvent event) {
         // Only ObservingRun objects matter. Listening to the run lets later property changes
         // refresh its row. The row update runs later on the Swing event thread.
         if (event.getObjectClass() == ObservingRun.class) {
            try {
               Persistence objMgr = Persistence.getInstance();
               final DirectoryNode node = event.getDirectoryNode();
               ObservingRun run = (ObservingRun) objMgr.getBusObj(event.getMedia(), event.getObjectId(),
                  event.getObjectClass());
               run.addPropertyChangeListener(this);
               FolderFactory.getFolder(event.getMedia(), node);

               // Added a ObservingRun, need to update tree
               SwingUtilities.invokeLater(new Runnable() {

                  public void run() {
                     nodeChanged(findTreeNodeforDirNode(node));
                  }

               });
            } catch (ObjectNotFoundException e1) {
               stdlog_.error(e1);
            } catch (ObjectIOException e) {
               stdlog_.error(e);
            }
         }

         return;
      }

      /**
       * objectMoved
       */
      public void objectMoved(ObjectEvent event) {
         return;
      }

      /**
       * objectRemoved
       */
      public void objectRemoved(ObjectEvent event) {
         return;
      }

      /**
       * objectRemovedFromRegistry
       */
      public void objectRemovedFromRegistry(ObjectEvent event) {
         return;
      }

      /**
       * propertyChange
       */
      public void propertyChange(PropertyChangeEvent e) {
         Object source = e.getSource();
         Persistence objMgr = Persistence.getInstance();
         // The source is cast straight to ObservingRun. This model registers itself for property
         // changes only on runs, in objectAdded.
         ObservingRun run = (ObservingRun) source;
         DirectoryNode node = objMgr.getDirectoryFor(run);
         DefaultMutableTreeNode treenode = findTreeNodeforDirNode(node);
         nodeChanged(treenode);
      }

      /**
       *  directoryAdded.
       */
      public void directoryAdded(DirectoryEvent event) {
         DirectoryNode node = event.getDirectoryNode();

         // Added a dir, need to update tree
         insertNodeBelow(node.getParent(), node);
         // The full pass after insertion finds the new subtree by identity, so it adds nothing
         // twice.
         updateHierarchy();
      } // END directoryAdded

      /**
         This method adds the element to the parent's node above,
         in prevDir.
      */
      private void insertNodeBelow(DirectoryNode prevDir, DirectoryNode node) {

         DefaultMutableTreeNode parent = findTreeNodeforDirNode(prevDir);
         if (parent == null)
            return;

         DirInfo info = new DirInfo(node);
         DefaultMutableTreeNode treenode = new DefaultMutableTreeNode(info);

         int num = parent.getChildCount();

         // Place in right position
         String name = info.toString();
         for (int i = 0; i < num; i++) {
            DefaultMutableTreeNode temp = (DefaultMutableTreeNode) parent.getChildAt(i);
            String description = temp.getUserObject().toString();
            int result = description.compareTo(name);

            // insert the name
            if (result > 0) {
               insertNodeInto(treenode, parent, i);
               // Add the children
               updateHierarchy(node, treenode);
               return;
            }
         }
         insertNodeInto(treenode, parent, num);
         updateHierarchy(node, treenode);
         return;
      }

      /**
         This method updates the hierarchy, changes have been made in the Directory nodes
      */
      public void directoryMoved(DirectoryEvent event) {

         // get the moved directory node
         DirectoryNode node = event.getDirectoryNode();

         // The node is reinserted under whatever getParent returns at this point.
         DirectoryNode previousNode = node.getParent();
         DefaultMutableTreeNode dmtNode = findTreeNodeforDirNode(node);
         if (dmtNode == null)
            return;
         // Remove from old position and insert in new below the parent
         removeNodeFromParent(dmtNode);
         insertNodeBelow(previousNode, node);

      } // END directoryMoved

      /**
         This method updates the hierarchy, changes have been made in the Directory nodes
      */
      public void directoryChanged(DirectoryEvent event) {

         // get the changed directory node
         DirectoryNode dnode = event.getDirectoryNode();

         // remove the old tree node below the parent
         DirectoryNode parent = dnode.getParent();
         // Removing and reinserting puts a renamed folder back in sorted position. A node that is
         // not in the tree is skipped.
         DefaultMutableTreeNode dmtNode = findTreeNodeforDirNode(dnode);
         if (dmtNode == null)
            return;
         removeNodeFromParent(dmtNode);
         // insert in new position.
         insertNodeBelow(parent, dnode);

      } // END directoryChanged

      /**
         This method updates the hierarchy, changes have been made in the Directory nodes
      */
      public void directoryRemoved(DirectoryEvent event) {

         // get the removed directory node
         DirectoryNode dnode = event.getDirectoryNode();
         if (findTreeNodeforDirNode(dnode) == null || findTreeNodeforDirNode(dnode.getParent()) == null)
            return;
         try {
            // Select the parent of the removed folder
            Folder folder = FolderFactory.getFolder(device_, dnode.getParent());
            hierarchyView.setSelectedFolder(folder);
         } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(null, e);
         }

         // remove the old tree node below the parent
         DefaultMutableTreeNode dmtNode = findTreeNodeforDirNode(dnode);
         removeNodeFromParent(dmtNode);

      } // END directoryRemoved

      /**
       * Updates the whole tree from the root and expands it.
       */
      public void updateHierarchy() {
         updateHierarchy(root_, rootNode_);

         // Expand the tree
         expandTree(rootNode_);
      }

      /**
       * expandTree
       */
      public void expandTree(DefaultMutableTreeNode rootNode) {
         if (hierarchyView.tree_ != null) {

            // Depth-first order visits children before their parents. Each path is expanded
            // explicitly.
            Enumeration e = rootNode.depthFirstEnumeration();
            DefaultMutableTreeNode node = null;
            while (e.hasMoreElements()) {
               node = (DefaultMutableTreeNode) e.nextElement();

               TreePath t = new TreePath(node.getPath());

               hierarchyView.tree_.expandPath(t);
            }
         }
      }

      /**
       * updateHierarchy
       */
      private void updateHierarchy(DirectoryNode node, DefaultMutableTreeNode dmtNode) {
         DirectoryNode[] dirArray = node.getDirectories();
         // The period filter applies only to the children of the parentless top node.
         if (node.getParent() == null) {
            int filter = getDisplayedPeriod();
            if (filter != ALL_PERIODS)
               dirArray = Phase1TargetsViewer.selectObsRunDirs(dirArray, filter);
         }

         DirectoryNode[] sortedDirArray = HierarchyView.sortDirNodes(dirArray);
         // Add missing children and update existing ones
         for (int i = 0; i < sortedDirArray.length; i++) {
            DirectoryNode cnode = sortedDirArray[i];
            boolean found = false;
            // Find the node
            int size = dmtNode.getChildCount();
            // Children are matched by identity, not equals. Tree nodes whose folder is no longer
            // listed are not removed here.
            for (int ii = size - 1; ii >= 0; ii--) {
               DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getChild(dmtNode, ii);
               DirInfo info = (DirInfo) treeNode.getUserObject();
               // update
               if (cnode == info.node) {
                  found = true;
                  updateHierarchy(cnode, treeNode);
                  break;
               }
            }
            if (!found) {
               DirInfo info = new DirInfo(cnode);
               DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(info);
               // Index i never exceeds the child count, because each of the i earlier entries is
               // already a child of dmtNode.
               insertNodeInto(treeNode, dmtNode, i);
               // build subtree
               updateHierarchy(cnode, treeNode);
            }
         }
         return;
      }

      /**
       * findTreeNodeforDirNode
       */
      public DefaultMutableTreeNode findTreeNodeforDirNode(DirectoryNode node) {
         // Linear depth-first search by identity. When the node is absent, a stack trace is
         // emitted and null is returned.
         Enumeration e = rootNode_.depthFirstEnumeration();
         while (e.hasMoreElements()) {
            DefaultMutableTreeNode nn = (DefaultMutableTreeNode) e.nextElement();
            DirInfo info = (DirInfo) nn.getUserObject();
            if (info.node == node)
               return nn;
         }
         DebugUtils.stackTrace();
         return null;
      }

   } // END inner class FolderTreeModel

} // END class HierarchyView
