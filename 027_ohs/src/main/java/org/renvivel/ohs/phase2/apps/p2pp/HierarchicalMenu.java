package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryEvent;
import org.renvivel.ohs.persistence.DirectoryListener;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

/**
 * Abstract class for generating menus from the folder hierarchy. 
 *
 */
public abstract class HierarchicalMenu implements ActionListener {
    static private Logger stdlog_ = Logger.getLogger(HierarchicalMenu.class);
    private JMenu menuParent_; 
    private Media device_;
    private String name_;
    private HierarchyView hView_;

    private JMenu menuRoot_;
    /**
     * This maps each selectable item to its node. It is cleared on every rebuild, so items of a
     * discarded menu no longer resolve and give null.
     */
    private Hashtable<JMenuItem,DirectoryNode> menuToNode;
    private Persistence objMgr = Persistence.getInstance();

    /**
     * Initialise the parent menu. The hierarchical view is used to avoid
     * listing folders that have a different period than that currently being displayed.
     */
    public HierarchicalMenu(Media device, JMenu menuParent, HierarchyView hView, String name) {
        device_ = device;
        name_ = name;
        hView_ = hView;
        menuParent_ = menuParent;
        menuToNode = new Hashtable<JMenuItem,DirectoryNode>();
        // Any directory added, moved, changed or removed rebuilds the whole menu through
        // updateMenu.
        objMgr.addDirectoryListener(new Listener());
    }

    /**
     * Find menu from parent and replace it.
     */
    public void updateMenu() throws ObjectIOException {

        // Directory events do nothing until createFolderMenu has run once. The caller must also
        // place the returned menu in menuParent_, or it is never found below.
        if (menuRoot_ == null) {
            // Menu not created yet.
            return;
        }

        for (int j = menuParent_.getItemCount() - 1; j >= 0; --j) {
            // The match is by identity. If menuRoot_ is not among the parent's items, nothing is
            // rebuilt.
            if (menuParent_.getItem(j) == menuRoot_) {
                // Always replace it with a newly created menu, enabled as the old one was.
                boolean enabled = menuRoot_.isEnabled();
                menuParent_.remove(j);
                // createFolderMenu reassigns menuRoot_, so the next update finds this new menu.
                menuParent_.insert(createFolderMenu(), j);
                menuRoot_.setEnabled(enabled);
                break;
            }
        }
    }

    /**
     * Returns the directory node that corresponds to the menu item being selected.
     */
    protected DirectoryNode getNodeFromMenuItem(Object obj) {
        return menuToNode.get(obj);
    }

    /**
     * Returns the media in which this menu represents.
     */
    public Media getMedia() {
        return device_;
    }

    /**
     * Will create it every time that a change occurs.
     */
    public JMenuItem createFolderMenu() throws ObjectIOException {
        DirectoryNode root = objMgr.getRoot(device_);
        // Entries from the previous menu are dropped before the rebuild adds the current items.
        menuToNode.clear();

        // With topLevel true the result is always a JMenu, so this cast holds even for an empty
        // root.
        menuRoot_ = (JMenu)createFolderSubmenu(root, true);
        menuRoot_.setText(name_);
        return menuRoot_;
    }

    public void setEnabled(boolean enabled) {
        // This requires createFolderMenu to have run; before that menuRoot_ is null.
        menuRoot_.setEnabled(enabled);
    }

    //---------------------------------------------------------------------------//

    /**
     * Recursive routine to generate a menu from a DirectoryNode. It also puts
     * each action item into a hashtable for later retrieval.
     * @param node Directory that this submenu represents.
     * @param topLevel If this is the top level, always create a submenu and
     * don't add an item for the node itself.
     */
    private JMenuItem createFolderSubmenu(DirectoryNode node, boolean topLevel) {
        // A non-top-level empty directory becomes a plain selectable item instead of a submenu.
        if (!topLevel && node.isEmpty()) {
            // Don't create submenu for empty directory.
            JMenuItem mi = new JMenuItem(node.getDescription());
            mi.addActionListener(this);
            menuToNode.put(mi, node);
            return mi;
        }

        // Directories are displayed sorted.
        DirectoryNode[] dirs = HierarchyView.sortDirNodes(node.getDirectories());

        JMenu mnu = new JMenu(node.getDescription());
        
        // If top-level, don't include the node for all folders. However, only include
        // it for non-top-level submenus.
        if (!topLevel) {
            // The node itself is repeated as the first entry, so a folder that has subfolders can
            // still be chosen.
            JMenuItem mi = new JMenuItem(node.getDescription());
            mi.addActionListener(this);
            menuToNode.put(mi, node);
            mnu.add(mi);
            mnu.addSeparator();
        }
        
        int period = hView_.getDisplayedPeriod();

        // A period of -1 turns the filter off. Filtering applies only to the first level below the
        // root; deeper submenus list all directories.
        if (topLevel && period != -1) {
            // Only include submenus whose observing run matches the displayed period.
            for (int j = 0; j < dirs.length; j++) {
                try {
                    // getFolder may create and register the folder here. An IO failure leaves out
                    // only that directory.
                    Folder folder = FolderFactory.getFolder(device_, dirs[j]);
                    ObservingRun or = folder.findObsRun();
                    if (or.getPeriod() == period) {
                        mnu.add(createFolderSubmenu(dirs[j], false));
                    }
                } catch (ObjectIOException e) {
                    stdlog_.error(e);
                }
            }
        } else {
            for (int j = 0; j < dirs.length; j++) {
                mnu.add(createFolderSubmenu(dirs[j], false));
            }
        }

        return mnu;
    }

    /**
     * Checks whether the observing runs of the two folders use the same
     * instrument, and shows an error dialog if they don't.
     */
    protected boolean checkSameInstrument(DirectoryNode oldParent, DirectoryNode newParent) {
        // Get the folders and obsRun for those folders.
        ObservingRun oldObsRun;
        ObservingRun newObsRun;

        // Both nodes must already be linked to folders through FolderFactory.getFolder, and each
        // folder must find a run.
        oldObsRun = ((Folder)oldParent.getObject()).findObsRun();
        newObsRun = ((Folder)newParent.getObject()).findObsRun();

        String oldInstrument = oldObsRun.getInstCode();
        String newInstrument = newObsRun.getInstCode();

        if (oldInstrument.equals(newInstrument)) {
            return true;
        } else {
            JOptionPane.showMessageDialog(menuParent_.getTopLevelAncestor(), new Object[] 
            { "The destination observing run ", "uses a different instrument.", " ", "Move failed." },
                    "Move failed", JOptionPane.ERROR_MESSAGE);
            return false;
        } // end of if/else.
    }

    /**
     * Check whether both objects are from the same run.
     * @param oldParent DirectoryNode of the old parent of the object
     * being reallocated.
     * @param newParent DirectoryNode of the proposed parent of the object.
     * @return true if both folders are from the same run.
     */
    protected boolean checkSameRun(DirectoryNode oldParent, DirectoryNode newParent) {
        ObservingRun oldObsRun;
        ObservingRun newObsRun;

        // This has the same preconditions as checkSameInstrument, but it shows no dialog; the
        // caller reports the failure.
        oldObsRun = ((Folder)oldParent.getObject()).findObsRun();
        newObsRun = ((Folder)newParent.getObject()).findObsRun();

        if (oldObsRun.getId() != newObsRun.getId()) {
            return false;
        } else {
            return true;
        }
    }

    // When the directory tree changes, update the menu.
    private class Listener implements DirectoryListener {
        public void directoryAdded(DirectoryEvent ev) {
            try {
                updateMenu();
            } catch (ObjectIOException e) {
                stdlog_.error(e);
            }
        }

        public void directoryMoved(DirectoryEvent ev) {
            try {
                updateMenu();
            } catch (ObjectIOException e) {
                stdlog_.error(e);
            }
        }

        public void directoryChanged(DirectoryEvent ev) {
            try {
                updateMenu();
            } catch (ObjectIOException e) {
                stdlog_.error(e);
            }
        }

        public void directoryRemoved(DirectoryEvent ev) {
            try {
                updateMenu();
            } catch (ObjectIOException e) {
                stdlog_.error(e);
            }
        }
    }

}
