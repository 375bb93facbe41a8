package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.InputEvent;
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
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryEvent;
import org.renvivel.ohs.persistence.DirectoryListener;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.DebugUtils;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Directory tree view of the device
 */

public class HierarchyView extends JPanel {

	private static Category stdlog_ = Category.getInstance(HierarchyView.class);

	/**
	 * Identifier for Observing Period, used by
	 * {@link #setDisplayedPeriod(int)} to indicate that folders for all
	 * periods are to be shown
	 */

	public final static int ALL_PERIODS = -1;

	/** The Swing JTree that is being used to display the Directory */

	private JTree tree_;

	/** The Media (or Device) used for the hierarchy */

	private Media device_;

	/** The (hierarchy sensitive) tree model */

	private FolderTreeModel treeModel_;

	/**
	 * Constructor - this view must be constructed with a <i>non-null </i>
	 * {@link Media} object and a <i>non-null </i>{@link DirectoryNode}
	 * representing the top of the hierarcy on this device that is currently
	 * being edited.
	 */

	HierarchyView(Media device, DirectoryNode root) {

		device_ = device;
		tree_ = new JTree();

		//  Unregister the Ctrl-A key binding

		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.CTRL_MASK);
		tree_.unregisterKeyboardAction(key);

		// tree_ must already exist here, because the model's constructor expands nodes through
		// tree_ whenever it is non-null.
		treeModel_ = new FolderTreeModel(device, root);
		tree_.setModel(treeModel_);

		// Tooltips only appear for components registered with the shared ToolTipManager;
		// HierTreeRenderer sets the text it would show.
		ToolTipManager.sharedInstance().registerComponent(tree_);

		//
		// Set the root of the hierarchy view, internally.
		//

		setRoot(root);

		//
		// Tree Selection- we only want one node to be selectable at any time
		//

		tree_.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Select initial node
		tree_.setSelectionRow(0);

		//
		// Stop (and commit) editing when editing is interrupted
		//

		tree_.setInvokesStopCellEditing(true);

		//
		// make handles active only for top level
		//

		tree_.setShowsRootHandles(true);

		//
		// set out own tree cell renderer
		//

		tree_.setCellRenderer(new HierTreeRenderer(this));

		//
		// We don't want to see the tree root to choose from.
		//

		setRootVisible(false);

		//
		// Leaf icon should be the open icon
		//

		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree_
				.getCellRenderer();
		// The cast holds only because the renderer set just above extends DefaultTreeCellRenderer,
		// so this must stay after setCellRenderer.
		renderer.setLeafIcon(renderer.getOpenIcon());

		setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(tree_);
		add(sp, BorderLayout.CENTER);

		setBorder(BorderFactory.createRaisedBevelBorder());

	}

	/**
	 * Sets or clears a period filter for the displayed directories. If the
	 * period is different from the previously specified period, the current
	 * selection in Hierarchy View is changed to the initial folder.
	 */

	public void setDisplayedPeriod(int period) {

		int oldPeriod = getDisplayedPeriod();
		treeModel_.setDisplayedPeriod(period);

		// If the period is different from the previous value, we set the
		// selection of HierarchyView to the initial folder.

		if (period != oldPeriod) {
			// The model has already been rebuilt for the new period, so row 0 is the first folder
			// under the new filter.
			selectInitialFolder();
		}

	}

	/**
	 * Retrieves the period filter currently used for displayed directories.
	 * 
	 * @return the observing period that the user wants to display or
	 *         {@link #ALL_PERIODS}if folders for all observing periods are to
	 *         be shown
	 */

	public int getDisplayedPeriod() {

		return treeModel_.getDisplayedPeriod();
	}

	/**
	 * add a listener to the tree model
	 */

	public void addSelectionListener(TreeSelectionListener l) {

		tree_.addTreeSelectionListener(l);
	}

	/**
	 * remove a listener from the tree model
	 */

	public void removeSelectionListener(TreeSelectionListener l) {
		tree_.removeTreeSelectionListener(l);
	}

	/**
	 * Selects the first folder in the tree as a current one.
	 */

	public void selectInitialFolder() {

		tree_.clearSelection();
		// With the root hidden, row 0 is the first top-level folder rather than the root.
		tree_.setSelectionInterval(0, 0);
	}

	/**
	 * Shows or hides the root of the tree
	 */

	public void setRootVisible(boolean b) {

		tree_.setRootVisible(b);
	}

	/**
	 * Gets the currently selected {@link Folder} object.
	 * 
	 * @return Selected folder.
	 * @throws ObjectIOException
	 *             if there is a problem gaining access to its persistent
	 *             representation
	 */

	public Folder getSelectedFolder() throws ObjectIOException {

		TreePath path = tree_.getSelectionPath();
		if (path == null)
			return null; // Avoids exception when there is no selection

		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();

		DirInfo info = (DirInfo) (selectedNode.getUserObject());
		return FolderFactory.getFolder(device_, info.node);
	}

	/**
	 * Selects a given folder as a current one.
	 * 
	 * @param folder
	 *            the folder to select
	 */

	public void setSelectedFolder(Folder folder) {

		// The folder's directory must be in the displayed tree, that is, under the current root
		// and passing the period filter.
		DefaultMutableTreeNode node = treeModel_.findTreeNodeforDirNode(folder
				.getNode());
		// A folder not in the displayed tree leaves the selection as it is.
		if (node == null)
			return;

		TreeNode[] nodes = node.getPath();
		TreePath path = new TreePath(nodes);
		tree_.setSelectionPath(path);
	}

	/**
	 * Obtains the root node of the displayed hierarchy view.
	 * 
	 * @return the root node of the displayed hierarchy
	 */

	public DirectoryNode getRoot() {

		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel_
				.getRoot();
		return ((DirInfo) rootNode.getUserObject()).node;
	}

	/**
	 * Sets the root of this hierarchy view, so that a subset of the hierarchy
	 * is displayed. The new displayed root is the ancestor of the given
	 * <tt>DirectoryNode node</tt> that lies directly below the top directory.
	 */

	public void setRoot(DirectoryNode node) {

		// Walks up until the parent is the top directory (the one without a parent). For top/A/B/C
		// this yields A; a node directly below the top, or the top itself, is kept as given.
		while (node.getParent() != null) {
			if (node.getParent().getParent() == null) {
				break;
			} else {
				node = node.getParent();
			}
		}

		DirInfo info = new DirInfo(node);
		treeModel_.setRoot(new DefaultMutableTreeNode(info));
		tree_.revalidate();
		// Asks for a repaint within 40 ms.
		tree_.repaint(40);

	}

	/**
	 * Sorts the given <code>DirectoryNode[] nodes</code> by their
	 * descriptions.
	 * 
	 * @param nodes
	 *            the nodes to sort
	 * @return the sorted nodes, or an empty array if there are none
	 */

	public static DirectoryNode[] sortDirNodes(DirectoryNode[] nodes) {

		// Null and empty input both give a new empty array; otherwise the given array itself is
		// sorted in place and returned.
		if (nodes == null || nodes.length == 0) {
			return new DirectoryNode[0];
		}

		// Check, if we are at top folder level (no parent). If yes, the first
		// character of the names is ignored when comparing.

		boolean at_root_level = nodes[0].getParent() == null;

		// Exchange sort: after pass i, position i holds the smallest remaining name. This is
		// quadratic in the number of nodes.
		for (int i = 0; i < nodes.length; i++) {

			// read folder name from directory node
			String folderName = nodes[i].getDescription();

			// strip the first character of the folder name
			if (at_root_level)
				folderName = folderName.substring(1);

			for (int j = i + 1; j < nodes.length; j++) {

				String testFolderName = nodes[j].getDescription();
				if (at_root_level)
					testFolderName = testFolderName.substring(1);

				// Plain String.compareTo, so the order is case-sensitive. At root level "1B" and
				// "2A" compare as "B" and "A", putting "2A" first.
				if (folderName.compareTo(testFolderName) > 0) {
					DirectoryNode h;
					h = nodes[i]; // swap array elements
					nodes[i] = nodes[j];
					nodes[j] = h;
					// Keeps folderName matching the element now at position i after the swap.
					folderName = testFolderName;
				}
			}
		}

		return nodes;
	}

	//
	//
	//
	// Inner classes
	//
	//
	//

	/**
	 * A treenode user object containing a {@link DirectoryNode}
	 */

	public static class DirInfo {

		/** The DirectoryNode */

		public DirectoryNode node;

		/**
		 * Construct from DirectoryNode
		 */

		public DirInfo(DirectoryNode nd) {

			node = nd;
		}

		/**
		 * return the name of the node for tree display
		 */

		public String toString() {

			// This text is the label JTree draws and the key insertNodeBelow sorts children by.
			return (node.getDescription());
		}
	}

	/**
	 * This tree model follows the changes of the directories and observing
	 * runs reported by the persistence layer
	 */

	public class FolderTreeModel extends DefaultTreeModel implements
			DirectoryListener, ObjectListener, PropertyChangeListener {

		/** The directory that is currently the root of the subtree displayed */

		private DirectoryNode root_;

		/** The device whose catalogue is being viewed */

		private Media device_;

		/**
		 * Current period filter that is applied to the hierarchy view.
		 * -1(HierarchyView.ALL_PERIODS) identifies that all folders must be
		 * displayed. Any positive values indicate the period number same as
		 * the period number given in a named directory.
		 */

		private int displayedPeriod_;

		/** Cached reference of the root TreeNode */

		private DefaultMutableTreeNode rootNode_;

		/**
		 * Listeners for tree changes
		 */

		protected EventListenerList treeListeners_;

		/**
		 * The Constructor
		 */

		public FolderTreeModel(Media device, DirectoryNode root) {

			// The root node has to be passed to super before any field can be set, so rootNode_ is
			// read back from getRoot below.
			super(new DefaultMutableTreeNode(new DirInfo(root)));

			displayedPeriod_ = HierarchyView.ALL_PERIODS;
			treeListeners_ = new EventListenerList();

			device_ = device;
			root_ = root;

			rootNode_ = (DefaultMutableTreeNode) getRoot();
			// displayedPeriod_, root_ and rootNode_ must all be set first, since updateHierarchy
			// reads them.
			updateHierarchy();

			//
			// Add us as a listener to the persistence layer
			//

			Persistence cat = Persistence.getInstance();

			cat.addDirectoryListener(this);
			cat.addObjectListener(this);
		}

		/**
		 * Sets the tree root and resets the values relating to the tree root.
		 */

		public void setRoot(DefaultMutableTreeNode root) {

			// The superclass fires the structure change first; the cached root fields are then
			// made to match the new node before the children are filled in.
			super.setRoot(root);

			rootNode_ = root;
			root_ = ((DirInfo) rootNode_.getUserObject()).node;

			updateHierarchy();
		}

		/**
		 * Sets or clears a period filter for the directories that are displayed
		 * by this tree model.
		 */

		public void setDisplayedPeriod(int period) {

			//
			// Re-set tree model
			//

			displayedPeriod_ = period;
			// updateHierarchy only ever adds missing nodes, so the old children are dropped to let
			// folders outside the new period disappear.
			rootNode_.removeAllChildren();

			updateHierarchy();
			// Notifies listeners that the whole structure under the root has changed.
			reload();
		}

		/**
		 * Retrieves the period filter currently used for displayed directories.
		 * 
		 * @return the observing period that the user wants to display or
		 *         {@link HierarchyView#ALL_PERIODS}if folders for all observing
		 *         periods are to be shown
		 */

		public int getDisplayedPeriod() {

			return displayedPeriod_;
		}

		/*
		 * When an observing run has been added, listen to its property changes
		 * and reload the tree node of its directory.
		 */

		public void objectAdded(ObjectEvent ev) {

			// Only observing runs are followed; events for all other object classes are ignored.
			Class evOc = ev.getObjectClass();
			boolean orf = evOc == ObservingRun.class;

			if (orf) {

				try {
					Persistence cat = Persistence.getInstance();

					final DirectoryNode dirNode = ev.getDirectoryNode();
					ObservingRun run = (ObservingRun) cat.getBusObj(
							ev.getMedia(), ev.getObjectId(), evOc);

					// Registering here is what makes propertyChange receive this run's changes.
					run.addPropertyChangeListener(this);

					// Load the folder of the new directory

					Folder f = FolderFactory.getFolder(ev.getMedia(), dirNode);

					// Tree model changes are handed to the Swing event thread rather than made on
					// the thread that reported the object.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {

							// Reload the tree node on the event thread
							DefaultMutableTreeNode node = findTreeNodeforDirNode(dirNode);
							reload(node);
						}
					});

				} catch (ObjectNotFoundException e) {
					// Lookup failures are only logged; the tree is left unchanged.
					stdlog_.error(e);
				} catch (ObjectIOException e) {
					stdlog_.error(e);
				}
			}
		}

		/*
		 * Refreshes the tree node of an observing run whose properties have
		 * changed.
		 */

		public void propertyChange(PropertyChangeEvent event) {

			// The source is always an ObservingRun, because objectAdded registers this listener
			// only on runs.
			ObservingRun run = (ObservingRun) event.getSource();

			Persistence cat = Persistence.getInstance();
			DirectoryNode node = cat.getDirectoryFor(run);
			DefaultMutableTreeNode treeNode = this
					.findTreeNodeforDirNode(node);
			// nodeChanged makes the tree redraw that row, which also refreshes its tooltip.
			this.nodeChanged(treeNode);
		}

		/**
		 * Ignored.
		 */

		public void objectMoved(ObjectEvent ev) {

		}

		/**
		 * Ignored.
		 */

		public void objectRemovedFromRegistry(ObjectEvent ev) {

		}

		/**
		 * Ignored.
		 */

		public void objectRemoved(ObjectEvent ev) {

		}

		/**
		 * envokes , whenever a Directory has been added
		 */

		public void directoryAdded(DirectoryEvent ev) {

			DirectoryNode node = ev.getDirectoryNode();
			insertNodeBelow(node.getParent(), node);
			// The full pass afterwards adds any other directories that are not yet shown.
			updateHierarchy();

		}

		/**
		 * Inserts a tree node for a directory below the tree node of its
		 * parent, keeping the children in name order.
		 */

		private void insertNodeBelow(DirectoryNode parent, DirectoryNode node) {

			DefaultMutableTreeNode parentNode = findTreeNodeforDirNode(parent);
			// A parent not shown in this tree gets nothing inserted.
			if (parentNode == null)
				return;
			DirInfo info = new DirInfo(node);
			DefaultMutableTreeNode tn = new DefaultMutableTreeNode(info);
			int count = parentNode.getChildCount();
			String name = info.toString();
			for (int i = 0; i < count; i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parentNode
						.getChildAt(i);
				// The whole name is compared here, with no first character dropped. A new node
				// goes before the first child that sorts after it, so equal names land after the
				// existing ones.
				if (child.getUserObject().toString().compareTo(name) > 0) {
					insertNodeInto(tn, parentNode, i);
					updateHierarchy(node, tn);
					return;
				}
			}
			insertNodeInto(tn, parentNode, count);
			updateHierarchy(node, tn);
		}

		/**
		 * envokes , whenever a Directory has been moved
		 */

		public void directoryMoved(DirectoryEvent ev) {

			DirectoryNode node = ev.getDirectoryNode();
			DirectoryNode parent = node.getParent();

			// remove node
			DefaultMutableTreeNode tn = findTreeNodeforDirNode(node);
			// A directory that is not in the displayed tree is simply ignored.
			if (tn == null)
				return;
			removeNodeFromParent(tn);

			insertNodeBelow(parent, node);

		}

		/**
		 * envokes , whenever a Directory has been changed (name of folder was
		 * changed)
		 */

		public void directoryChanged(DirectoryEvent ev) {

			DirectoryNode node = ev.getDirectoryNode();
			DirectoryNode parent = node.getParent();
			DefaultMutableTreeNode tn = findTreeNodeforDirNode(node);
			// A rename may change the sort position, so the node is removed and re-inserted in
			// name order. A directory that is not in the displayed tree is ignored.
			if (tn == null)
				return;
			removeNodeFromParent(tn);
			insertNodeBelow(parent, node);

		}

		/**
		 * envokes , whenever a Directory has been removed
		 */

		public void directoryRemoved(DirectoryEvent ev) {

			DirectoryNode dirNode = ev.getDirectoryNode();
			// A directory not in the displayed tree, or whose parent is not, is ignored.
			if (findTreeNodeforDirNode(dirNode) == null
					|| findTreeNodeforDirNode(dirNode.getParent()) == null)
				return;
			try {

				// Select the parent folder before the tree node is removed

				Folder f = FolderFactory.getFolder(device_, dirNode.getParent());
				// The parent is selected first so the selection never points at a node that has
				// just been removed. An I/O failure is reported, and the removal still goes ahead.
				HierarchyView.this.setSelectedFolder(f);

			} catch (ObjectIOException e) {

				ErrorMessages.announceIOError(null, e);
			}

			DefaultMutableTreeNode tn = findTreeNodeforDirNode(dirNode);
			removeNodeFromParent(tn);

		}

		/**
		 * Updates the tree nodes from the directory hierarchy and expands the
		 * tree.
		 */

		public void updateHierarchy() {

			updateHierarchy(root_, rootNode_);

			expandTree(rootNode_);

		}

		/**
		 * expand the entire branch found in j-tree view
		 * 
		 * @param node
		 *            the node whose branch is expanded
		 */

		public void expandTree(DefaultMutableTreeNode node) {

			// The model can exist before a tree is attached; in that case there is nothing to
			// expand.
			if (tree_ == null) {
				return;
			}
			Enumeration children = node.depthFirstEnumeration();
			DefaultMutableTreeNode aDMTN = null;
			while (children.hasMoreElements()) {
				aDMTN = (DefaultMutableTreeNode) children.nextElement();

				// Expanding a path also expands its ancestors; for leaf nodes the call has no
				// effect.
				tree_.expandPath(new TreePath(aDMTN.getPath()));
			}

		}

		/**
		 * Adds tree nodes for the subdirectories of the given directory that
		 * are not yet in the tree.
		 */

		private void updateHierarchy(DirectoryNode dirNode,
				DefaultMutableTreeNode treeNode) {

			DirectoryNode[] dirs = dirNode.getDirectories();

			//
			// Directory selection
			//

			if (dirNode.getParent() == null && // At root level
					getDisplayedPeriod() != HierarchyView.ALL_PERIODS) {

				// Select directories for the period
				dirs = Phase1TargetsViewer.selectObsRunDirs(dirs,
						getDisplayedPeriod());
			}

			DirectoryNode[] sorted = sortDirNodes(dirs);

			for (int i = 0; i < sorted.length; i++) {
			   
				DirectoryNode dn = sorted[i];
				boolean found = false;
				// Existing children are matched by identity, not by name. Children that are no
				// longer listed are never removed here.
				int j = treeNode.getChildCount() - 1 ;				
				for ( ; j >= 0 ; j--) {
					
					DefaultMutableTreeNode  child = (DefaultMutableTreeNode) getChild(
													treeNode, j);
					DirInfo info = (DirInfo) child.getUserObject();
					if (dn == info.node) {
						found = true;						
						updateHierarchy(dn, child);
						break;
					}
				}
				if (!found) {
					DirInfo info = new DirInfo(dn);					
					DefaultMutableTreeNode dtn = new DefaultMutableTreeNode(info);					
					// The node goes in at its sorted index i, so existing children are expected to
					// be in the same order as the sorted list.
					insertNodeInto(dtn, treeNode, i);
					updateHierarchy(dn, dtn);						
				} 						
			}						
		}

		/**
		 * Finds the tree node for a directory, or returns null if there is
		 * none.
		 */

		public DefaultMutableTreeNode findTreeNodeforDirNode(DirectoryNode dn) {

			// A linear search over the whole displayed subtree that compares by identity.
			Enumeration nodes = rootNode_.depthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) nodes
						.nextElement();
				DirInfo info = (DirInfo) child.getUserObject();
				if (info.node == dn)
					return child;
			}

			// Logs the call site when the directory is not shown, so callers can spot a null
			// result.
			DebugUtils.stackTrace();
			return null;
		}

	}
	
	/**
	 * {@link javax.swing.tree.TreeCellRenderer }that shows the programme title
	 * as tool tip text
	 */
	private static class HierTreeRenderer extends DefaultTreeCellRenderer {

		private final HierarchyView view;

		private HierTreeRenderer(HierarchyView hierarchyView) {
			super();
			view = hierarchyView;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			Component c = super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row, hasFocus);

			// Negative rows come up when rendering is not for a visible row, such as while
			// editing; the default look is kept.
			if (row < 0)
				return c;

			TreePath path = tree.getPathForRow(row);
			if (path == null)
				return c;

			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			DirInfo di = (DirInfo) dmtn.getUserObject();

			DirectoryNode dirNode = di.node;

			Folder fold = (Folder) dirNode.getObject();

			/*
			 * The tooltip is set to the title of the observing run, if any.
			 */

			ObservingRun run = fold.findObsRun();
			String title = null;

			if (run != null) {
				title = "Programme Title : " + run.getTitle();
			}
			// A run with no title, or a folder with no run, gets a fixed placeholder text.
			if (title == null || title.length() <= 0) {
				title = "No title available";
			}
			// The cast holds because DefaultTreeCellRenderer returns itself, a JLabel.
			JComponent jc = (JComponent) c;
			jc.setToolTipText(title);
			return c;
		}
	}
}
