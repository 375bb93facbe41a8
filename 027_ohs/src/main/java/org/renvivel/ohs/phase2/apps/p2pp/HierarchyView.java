package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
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
 * Panel which shows the tree view of the folders.
 */
public class HierarchyView extends JPanel {
	/** For regular logging */
	static private Logger stdlog_ = Logger.getLogger(HierarchyView.class);

	/**
	 * Sentinel meaning no period filter; updateHierarchy skips the observing-run selection when
	 * the displayed period equals this value.
	 */
	public static final int ALL_PERIODS = -1;
	/**
	 * This is the tree view of the directories. For each tree node, the user
	 * obj is a DirInfo wrapping the DirectoryNode.
	 */
	private JTree tree_;

	/** The Media device that's associated with this view */
	private Media device_;

	/**
	 * The tree model we use. It keeps track of the period currently
	 * displayed.
	 */
	private FolderTreeModel treeModel_;

	/** The grid view whose objects are selected by the select-all action */
	private FolderGridView folderGridView_;

	/**
	 * Creates a new HierarchyView object.
	 */
	HierarchyView(Media device, DirectoryNode root,
			FolderGridView folderGridView) {
		device_ = device;
		folderGridView_ = folderGridView;

		tree_ = new JTree();
		// Replaces the JTree's own "selectAll" action, so the key binding selects every object in
		// the grid view instead of the tree rows.
		tree_.getActionMap().put("selectAll", new SelectAllAction());

		// create Tree model
		treeModel_ = new FolderTreeModel(device, root);
		// The model must be installed before setRoot below, which delegates to treeModel_.setRoot.
		tree_.setModel(treeModel_);

		// enable the tooltip capabilities for displaying the title
		ToolTipManager.sharedInstance().registerComponent(tree_);

		/*
		 * Update the root and hierarchy after creating the TreeModel,
		 * recursively.
		 */
		setRoot(root);

		TreeSelectionModel tsm = tree_.getSelectionModel();
		tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree_.setSelectionRow(0);
		tree_.setInvokesStopCellEditing(true);
		tree_.setShowsRootHandles(true);

		// sets the renderer type
		tree_.setCellRenderer(new HierTreeRenderer());
		// Done after setSelectionRow(0); once the root is hidden, row 0 is the first child folder.
		setRootVisible(false); // the root of the tree is not visible
		// leaves use the open folder icon
		DefaultTreeCellRenderer rend = (DefaultTreeCellRenderer) tree_
				.getCellRenderer();
		// Folders without subfolders keep a folder icon instead of the default leaf icon.
		rend.setLeafIcon(rend.getOpenIcon());
		setLayout(new BorderLayout());
		add(new JScrollPane(tree_), BorderLayout.CENTER);
		setBorder(BorderFactory.createRaisedBevelBorder());
	}

	/**
	 * Passing a period to this method will have the effect of hiding all
	 * observing runs not associated with this period. Passing -1 will disable
	 * this filtering effect (default).
	 */
	public void setDisplayedPeriod(int period) {
		// Read before the model changes. The model is rebuilt even for the same period, but the
		// selection is reset only when the period really differs.
		int oldPeriod = getDisplayedPeriod();
		treeModel_.setDisplayedPeriod(period);
		if (period != oldPeriod)
			selectInitialFolder();
	}

	/**
	 * Returns the period currently associated with this HierarchyView (using
	 * ALL_PERIODS if no filtering is done).
	 */
	public int getDisplayedPeriod() {
		return treeModel_.getDisplayedPeriod();
	}

	/*
	 * Adds a selection listener to the JTree.
	 * 
	 * @param lnr The listener to be notified of the event
	 */
	public void addSelectionListener(TreeSelectionListener lnr) {
		tree_.addTreeSelectionListener(lnr);
	}

	/*
	 * Removes a selection listener from the JTree.
	 * 
	 * @param lnr The listener to be removed
	 */
	public void removeSelectionListener(TreeSelectionListener lnr) {
		tree_.removeTreeSelectionListener(lnr);
	}

	/**
	 * This sets the initial selected (aka highlighted) folder in the tree view,
	 * i.e. the first row.
	 */
	public void selectInitialFolder() {

		tree_.clearSelection();

		// Row 0 is the first visible row, which is the first top-level folder while the root is
		// hidden. An empty tree leaves nothing selected.
		tree_.setSelectionInterval(0, 0);
	}

	/**
	 * Set the property to display the root of the hierarchical tree.
	 */
	public void setRootVisible(boolean visible) {
		tree_.setRootVisible(visible);
	}

	/**
	 * Returns the selected folder.
	 */
	public Folder getSelectedFolder() throws ObjectIOException {
		TreePath path = tree_.getSelectionPath();
		if (path == null) {
			// No selection gives null, not an exception.
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		DirInfo info = (DirInfo) node.getUserObject();
		return FolderFactory.getFolder(device_, info.node);
	}

	/**
	 * Sets the folder to be selected in the tree view.
	 */
	public void setSelectedFolder(Folder folder) {
		// The folder's directory must be in the tree, for example not hidden by the period filter.
		// Otherwise the lookup returns null and the selection is left as it is.
		DefaultMutableTreeNode tnode = treeModel_
				.findTreeNodeforDirNode(folder.getNode());
		if (tnode == null) {
			return;
		}
		tree_.setSelectionPath(new TreePath(tnode.getPath()));
	}

	/**
	 * Returns the root of the tree model.
	 */
	public DirectoryNode getRoot() {
		return ((DirInfo) ((DefaultMutableTreeNode) treeModel_.getRoot()).getUserObject()).node;
	}

	/**
	 * Sets the root and the hierarchy, starting from the current directory. If
	 * the parent of the specified root is not null, the ancestor of the
	 * directory directly below the top-level directory will be used to build
	 * the hierarchical tree.
	 */
	public void setRoot(DirectoryNode root) {
		// Walks up to the node whose parent is the top-level directory. For A/B/C/D, where A has
		// no parent, passing D gives B. A top-level node, or a direct child of one, is kept
		// unchanged.
		if (root.getParent() != null) {
			while (root.getParent().getParent() != null) {
				root = root.getParent();
			}
		}

		// FolderTreeModel.setRoot rebuilds the children below this new tree node.
		treeModel_.setRoot(new DefaultMutableTreeNode(new DirInfo(root)));
		tree_.revalidate();

		// Repaint within 40 ms.
		tree_.repaint(40);
	}

	/**
	 * Return a sorted list of the array, in ascending order according the
	 * natural lexicographic ordering of the names.
	 */
	static public DirectoryNode[] sortDirNodes(DirectoryNode[] subdirs) {
		// Null or empty input gives a new empty array. Otherwise the input array itself is
		// reordered and returned.
		if (subdirs == null || subdirs.length == 0) {
			return new DirectoryNode[0];
		}

		// Sort the directories.
		boolean topLevelDirs = (subdirs[0].getParent() == null);
		for (int j = 0; j < subdirs.length; j++) {
			String descrJ = subdirs[j].getDescription();

			if (topLevelDirs)
				// Ignore the first character when sorting
				descrJ = descrJ.substring(1);

			for (int k = j + 1; k < subdirs.length; k++) {
				String descrK = subdirs[k].getDescription();

				if (topLevelDirs)
					// Ignore the first character when sorting
					descrK = descrK.substring(1);

				if (descrJ.compareTo(descrK) > 0) {
					// Swap both elements
					DirectoryNode tmp = subdirs[j];
					subdirs[j] = subdirs[k];
					subdirs[k] = tmp;
					// Keeps descrJ as the key of the element now at position j, so later
					// comparisons use the current minimum.
					descrJ = descrK;
				}
			}
		}

		return subdirs;
	}

	/** Inner class for defining the tree model. */
	public class FolderTreeModel extends DefaultTreeModel implements
			DirectoryListener, ObjectListener, PropertyChangeListener {
		private DirectoryNode root_;

		private Media device_;

		private int displayedPeriod_ = ALL_PERIODS;

		private DefaultMutableTreeNode rootNode_;

		/**
		 * The tree event listeners
		 */
		protected EventListenerList treeListeners_ = new EventListenerList();

		/*
		 * Constructor of this class
		 */
		public FolderTreeModel(Media device, DirectoryNode root) {
			// The superclass needs the root before any field is set; rootNode_ is then taken back
			// from the model.
			super(new DefaultMutableTreeNode(new DirInfo(root)));
			device_ = device;
			root_ = root;
			rootNode_ = (DefaultMutableTreeNode) getRoot();

			// The tree is filled before the persistence listeners are registered.
			updateHierarchy();

			// Listen to changes in Persistance (directories, objects)
			Persistence objMgr = Persistence.getInstance();
			objMgr.addDirectoryListener(this);
			objMgr.addObjectListener(this);
		}

		/** Sets the root of the tree, the entire sub-tree. */
		public void setRoot(DefaultMutableTreeNode newRoot) {
			super.setRoot(newRoot);

			rootNode_ = newRoot;
			root_ = ((DirInfo) rootNode_.getUserObject()).node;

			updateHierarchy();
		}

		/** Sets the period for which observing runs will be shown. */
		public void setDisplayedPeriod(int period) {
			displayedPeriod_ = period;
			// updateHierarchy only adds missing nodes and never removes any. Without this clear,
			// folders of the previous period would remain.
			rootNode_.removeAllChildren();

			// Update the hierarchy with the new selected period
			updateHierarchy();
			// The children were changed directly rather than through the model, so listeners need
			// a full structure reload.
			reload();
		}

		/** Returns the period being currently shown in the tree view */
		public int getDisplayedPeriod() {
			return displayedPeriod_;
		}

		/**
		 * Invoked if something has been added to the persistence mechanism. If
		 * it is a new observing run, start listening to its Property Change
		 * events.
		 * 
		 * @param ev
		 *            The object event
		 */
		@Override
		public void objectAdded(ObjectEvent ev) {

			// Only observing runs are watched; other objects are ignored.
			if (ev.getObjectClass() == ObservingRun.class) {
				try {
					Persistence objMgr = Persistence.getInstance();
					DirectoryNode dir = ev.getDirectoryNode();
					ObservingRun or = (ObservingRun) (objMgr.getBusObj(ev
							.getMedia(), ev.getObjectId(), ev.getObjectClass()));
					// After this, changes to the run repaint its tree node through propertyChange.
					or.addPropertyChangeListener(this);

					// Create and initialize a new folder for this newly
					// added observing run
					FolderFactory.getFolder(ev.getMedia(), dir);

					// Reload the whole node to make sure the new single obs
					// run is added to the hierarchy
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Runs later on the Swing event thread. If the directory is not in the
							// tree, the node is null and reload does nothing.
							TreeNode node = findTreeNodeforDirNode(dir);
							reload(node);
						}
					});

				} catch (ObjectNotFoundException e) {
					stdlog_.error(e);
				} catch (ObjectIOException e) {
					stdlog_.error(e);
				}
			}
		}

		@Override
		public void objectMoved(ObjectEvent ev) {
		}

		@Override
		public void objectRemoved(ObjectEvent ev) {
		}

		@Override
		public void objectRemovedFromRegistry(ObjectEvent ev) {
		}

		/**
		 * Invoked when a property of an observing run changes. Finds the tree
		 * node of the run's directory and marks it as changed.
		 * 
		 * @param ev
		 *            The Property Change Event used to trigger the action
		 */
		@Override
		public void propertyChange(PropertyChangeEvent ev) {
			ObservingRun or = (ObservingRun) ev.getSource();

			Persistence objMgr = Persistence.getInstance();
			DirectoryNode dir = objMgr.getDirectoryFor(or);

			DefaultMutableTreeNode node = findTreeNodeforDirNode(dir);
			// Repaints the row so the renderer recomputes the programme-title tooltip. A null node
			// is ignored.
			nodeChanged(node);
		}

		/**
		 * Invoked when a directory has been added to the persistence
		 * mechanism. Inserts it into the tree below its parent.
		 */
		@Override
		public void directoryAdded(DirectoryEvent ev) {
			DirectoryNode node = ev.getDirectoryNode();
			DirectoryNode parent = node.getParent();

			insertNodeBelow(parent, node);
			// Fills in any other directories that are still missing from the tree.
			updateHierarchy();
		}

		/* Insert the given node (subtree) just below the specified parent */
		private void insertNodeBelow(DirectoryNode parent, DirectoryNode node) {
			DefaultMutableTreeNode treeParent = findTreeNodeforDirNode(parent);
			// A parent not shown in this tree, e.g. on another device, gets nothing inserted.
			if (treeParent == null) {
				return;
			}
			DirInfo di = new DirInfo(node);
			DefaultMutableTreeNode treeChild = new DefaultMutableTreeNode(di);
			int currChildCount = treeParent.getChildCount();
			String newName = di.toString();

			// Inserts before the first child whose full description sorts after the new one. Equal
			// or greater names go last.
			for (int j = 0; j < currChildCount; j++) {
				DefaultMutableTreeNode childJ = (DefaultMutableTreeNode) treeParent
						.getChildAt(j);

				String nameJ = childJ.getUserObject().toString();
				if (nameJ.compareTo(newName) > 0) {
					insertNodeInto(treeChild, treeParent, j);
					// The inserted node starts empty, so its subdirectories are added here.
					updateHierarchy(node, treeChild);
					return;
				}
			}

			insertNodeInto(treeChild, treeParent, currChildCount);
			updateHierarchy(node, treeChild);
		}

		/**
		 * Invoked when something has been moved within the persistence
		 * mechanism. Remove and insert the node to perform a move of the sub
		 * hierarchical tree.
		 */
		@Override
		public void directoryMoved(DirectoryEvent ev) {
			DirectoryNode node = ev.getDirectoryNode();
			DirectoryNode parent = node.getParent();
			DefaultMutableTreeNode treeNode = findTreeNodeforDirNode(node);

			// Directories not shown, for example filtered out by period, are ignored.
			if (treeNode == null) {
				return;
			}

			// Removal and reinsertion place the subtree under its new parent, in name order.
			removeNodeFromParent(treeNode);
			insertNodeBelow(parent, node);
		}

		/**
		 * Invoked when a directory has been modified.
		 */
		@Override
		public void directoryChanged(DirectoryEvent ev) {
			DirectoryNode node = ev.getDirectoryNode();
			DirectoryNode parent = node.getParent();
			DefaultMutableTreeNode treeNode = findTreeNodeforDirNode(node);

			// Reinserting lets a changed description move to its new sorted position. Directories
			// not shown are ignored.
			if (treeNode == null) {
				return;
			}
			removeNodeFromParent(treeNode);
			insertNodeBelow(parent, node);
		}

		/**
		 * Invoked when something has been removed from the persistence
		 * mechanism. Selects the parent folder and removes the node.
		 */
		@Override
		public void directoryRemoved(DirectoryEvent ev) {
			DirectoryNode node = ev.getDirectoryNode();
			// Directories not shown in this tree, or whose parent is not shown, are ignored.
			if (findTreeNodeforDirNode(node) == null
					|| findTreeNodeforDirNode(node.getParent()) == null) {
				return;
			}

			try {
				// The parent is selected before the node disappears. On an I/O error the message
				// is shown and the node is still removed.
				Folder folder = FolderFactory.getFolder(device_, node
						.getParent());
				setSelectedFolder(folder);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(null, e);
			}
			removeNodeFromParent(findTreeNodeforDirNode(node));
		}

		/**
		 * Method which updates the structure of the tree to expand the
		 * hierarchical tree.
		 */
		public void updateHierarchy() {
			updateHierarchy(root_, rootNode_);
			expandTree(rootNode_);
		}

		/**
		 * Expand all nodes of the tree starting with the specified node and
		 * performs a depth-first node enumeration
		 * 
		 * @param node
		 *            The node from which to expand the tree
		 */
		public void expandTree(DefaultMutableTreeNode node) {
			// Skipped while the outer tree does not exist.
			if (tree_ != null) {
				// Every node is expanded, so the whole hierarchy is always shown opened.
				Enumeration nodeEnum = node.depthFirstEnumeration();

				DefaultMutableTreeNode treeNode = null;
				while (nodeEnum.hasMoreElements()) {
					treeNode = (DefaultMutableTreeNode) nodeEnum.nextElement();
					tree_.expandPath(new TreePath(treeNode.getPath()));
				}
			}
		}

		/*
		 * Adds the subdirectories of the given directory which are missing
		 * below the given tree node, recursively.
		 */
		private void updateHierarchy(DirectoryNode dir,
				DefaultMutableTreeNode node) {
			DirectoryNode[] subdirs = dir.getDirectories();

			// The period filter applies only to the children of the top-level directory.
			if (dir.getParent() == null) {
				/* Top-level: select the directories matching the displayed period */
				int period = getDisplayedPeriod();

				if (period != ALL_PERIODS)
					subdirs = Phase1TargetsViewer.selectObsRunDirs(subdirs,
							period);
			}
			// Index j in this sorted list is used as the insertion position, which keeps tree
			// children in the same order.
			subdirs = HierarchyView.sortDirNodes(subdirs);

			for (int j = 0; j < subdirs.length; j++) {
				DirectoryNode nodeChild = subdirs[j];

				/* Search for the node's directory in the tree branch. */
				for (int k = node.getChildCount() - 1; k >= 0; k--) {
					DefaultMutableTreeNode treeChild = (DefaultMutableTreeNode) getChild(
							node, k);
					DirInfo di = (DirInfo) treeChild.getUserObject();

					if (nodeChild != di.node)
						continue;

					/*
					 * This dir is in the treeView. Recursively call this method
					 * with the appropriate parameters.
					 */
					updateHierarchy(nodeChild, treeChild);
					// A null marks the directory as already present, so it is not added again.
					nodeChild = null; // got it
					break;
				}

				if (nodeChild != null) {
					// Not found in treeView: add it
					DirInfo di = new DirInfo(nodeChild);
					DefaultMutableTreeNode treeChild = new DefaultMutableTreeNode(
							di);

					insertNodeInto(treeChild, node, j);
					updateHierarchy(nodeChild, treeChild);
				}
			}
		}

		/**
		 * Returns the tree node associated to the specified directory node.
		 */
		public DefaultMutableTreeNode findTreeNodeforDirNode(DirectoryNode dirNode) {
			Enumeration nodeEnum = rootNode_.depthFirstEnumeration();

			DefaultMutableTreeNode treeNode = null;
			while (nodeEnum.hasMoreElements()) {
				treeNode = (DefaultMutableTreeNode) nodeEnum.nextElement();
				// Identity match; the first hit in depth-first order wins. Null is returned when
				// the directory is not in the tree.
				if (((DirInfo) treeNode.getUserObject()).node == dirNode) {
					return treeNode;
				}
			}
			return null;
		}
	}

	/**
	 * Utility class used for DefaultMutableTreeNode user objects.
	 */
	public static class DirInfo {
		// The directory modeled by this node
		public DirectoryNode node;

		public DirInfo(DirectoryNode node) {
			this.node = node;
		}

		/**
		 * Returns the description of the directory being modeled
		 */
		@Override
		public String toString() {
			return node.getDescription();
		}
	}

	/**
	 * Innerclass for the tree renderer. This is intended to override the
	 * tooltiptext
	 */
	private class HierTreeRenderer extends DefaultTreeCellRenderer {
		public HierTreeRenderer() {
			super();
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			Component c = super.getTreeCellRendererComponent(tree, value,
					selected, expanded, leaf, row, hasFocus);

			// A negative row has no path to look up, so the component is returned without a
			// tooltip.
			if (row >= 0) {
				TreePath treePath = tree.getPathForRow(row);

				if (treePath == null) {
					return c;
				}

				// get the directory of this row
				DefaultMutableTreeNode mutNode = (DefaultMutableTreeNode) treePath
						.getLastPathComponent();
				DirInfo info = (DirInfo) mutNode.getUserObject();
				DirectoryNode node = info.node;

				// the folder stored in the directory
				Folder folder = (Folder) node.getObject();

				// fetch the title using the findObsRun method
				ObservingRun obsRun = folder.findObsRun();
				String title = null;

				if (obsRun != null) {
					title = "Programme Title : " + obsRun.getTitle();
				}

				// Any run produces a non-empty title because of the prefix, so this text appears
				// only when there is no run.
				if (title == null || title.length() <= 0) {
					title = "No title available";
				}

				((JComponent) c).setToolTipText(title);
			}

			return c;
		}
	}

	/**
	 * The innerclass for the SelectAll action
	 */
	private class SelectAllAction extends AbstractAction {
		SelectAllAction() {

		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Handled by the grid view; the tree selection is not touched.
			folderGridView_.selectAllObjects();
		}
	}

}
