package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryEvent;
import org.renvivel.ohs.persistence.DirectoryListener;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Represents a menu for a hierarchy like Directory is, with the root at the top and sub folders, all the way down to
 * the end.
 */
public abstract class HierarchicalMenu
        implements ActionListener
{
    private static Category stdlog_ =
            Category.getInstance(HierarchicalMenu.class);

    /**
     * The parent JMenu into which the menu created by createFolderMenu is inserted
     */
    private JMenu menuParent_;

    /**
     * The Media associated with this HierarchicalMenu
     */
    private Media device_;

    /**
     * The name of this menu (displayed in the title bar/tree root
     */
    private String name_;

    /**
     * The hierarchy view that supplies the displayed period
     */
    private HierarchyView hView_;

    /**
     * The root of menu item tree, constructed during create of menu
     */
    private JMenu menuRoot_;

    /**
     * Hashtable of the menu item to Node
     */
    private Hashtable menuToNode;

    /**
     * Convenience pointer to the P2PP {@link Persistence persistence} manager
     */
    private Persistence objMgr;


    /**
     * Returns a new HierarchicalMenu
     *
     * @param device_    The Media associated with this hierachical menu
     * @param parent_    The parent JMenu in which HierachicalMenu will be inserted
     * @param hview_,    the hierarchy view that supplies the displayed period
     * @param menuName_, The menu name to be displayed in the title bar/tree root
     */
    public HierarchicalMenu(Media device_,
                            JMenu parent_,
                            HierarchyView hview_,
                            String menuName_)
    {
        objMgr = Persistence.getInstance();
        this.device_ = device_;
        this.name_ = menuName_;
        this.hView_ = hview_;
        this.menuParent_ = parent_;
        menuToNode = new Hashtable();
        // Every instance registers its own directory listener and never removes it, so each one
        // stays alive and keeps rebuilding its menu.
        objMgr.addDirectoryListener(new Listener());
    }


    /**
     * Replace the menu currently under menuRoot in the menu under menuParent, so that the new directory structure
     * becomes displayed.
     *
     * @throws ObjectIOException when reading folder for particular node
     */
    public void updateMenu()
            throws ObjectIOException
    {

        // Nothing is rebuilt until createFolderMenu has been called once.
        if ( menuRoot_ == null )
        {
            return;
        }

        // The old root is swapped for the new one at the same index, so the menu keeps its
        // position among its siblings.
        for (int i = menuParent_.getItemCount() - 1; i >= 0; i--)
        {
            if ( menuParent_.getItem(i) == menuRoot_ )
            {
                boolean enabled = menuRoot_.isEnabled();
                menuParent_.remove(i);
                JMenuItem newFolderMenu = createFolderMenu();
                menuParent_.insert(newFolderMenu, i);
                menuRoot_.setEnabled(enabled);
                return;
            }
        }

    }

    /**
     * Return the node for  given menuitem
     *
     * @param menuItem whose node is wanted
     * @return the node represented by the menuItem
     */
    protected DirectoryNode getNodeFromMenuItem(Object menuItem)
    {
        return ( DirectoryNode ) menuToNode.get(menuItem);
    }


    /**
     * Returns the Media associated with this HierarchicalMenu
     */
    public Media getMedia()
    {
        return device_;
    }


    /**
     * Creates and returns a menu for the {@link Media Media} argument provided, for the tree root.
     */
    public JMenuItem createFolderMenu()
            throws ObjectIOException
    {
        DirectoryNode root = objMgr.getRoot(device_);
        // The mapping is cleared before rebuilding so that it only holds the items of the current
        // menu.
        menuToNode.clear();
        menuRoot_ = ( JMenu ) createFolderSubmenu(root, true);
        menuRoot_.setText(name_);
        return menuRoot_;
    }

    /**
     * Enables or disables the root menu
     *
     * @param openup true to enable the root menu, false to disable it
     */
    public void setEnabled(boolean openup)
    {
        // Calling this before createFolderMenu fails, because menuRoot_ is still null.
        menuRoot_.setEnabled(openup);
    }

    /**
     * Constructs a menu for the {@link DirectoryNode DirectoryNode} argument, and if that folder has folders that
     * should be added as well, make their menus and attach
     */
    private JMenuItem createFolderSubmenu(DirectoryNode node, boolean isParent)
    {
        // Create corresponding menuItem, if folder is not a parent
        JMenuItem hi = null;
        // A non-root node with no contents becomes a plain selectable item instead of a submenu.
        if ( !isParent && node.isEmpty() )
        {
            hi = new JMenuItem(node.getDescription());
            hi.addActionListener(this);
            menuToNode.put(hi, node);
            return hi;
        }

        // At this point the directory is a normal directory
        DirectoryNode[] dirs = HierarchyView.sortDirNodes(node.getDirectories());

        // Create submenu
        JMenu submenu = new JMenu(node.getDescription());
        // If not root then add item
        if ( !isParent )
        {
            // A non-root folder that has children is still selectable through its own first item,
            // followed by a separator.
            hi = new JMenuItem(node.getDescription());
            hi.addActionListener(this);
            menuToNode.put(hi, node);
            submenu.add(hi);
            submenu.addSeparator();
        }

        // At the root, only show observing runs of the displayed period, if one is set
        int displayedPeriod = hView_.getDisplayedPeriod();
        // A displayed period of -1 means no filter, so every observing run at the root is listed.
        if ( isParent && displayedPeriod != -1 )
        {
            for (int i = 0; i < dirs.length; i++)
            {
                try
                {
                    Folder orFolder = FolderFactory.getFolder(device_, dirs[i]);
                    ObservingRun obsRun = orFolder.findObsRun();
                    // A folder whose observing run cannot be loaded is logged and left out of the
                    // menu.
                    if ( obsRun.getPeriod() == displayedPeriod )
                    {
                        submenu.add(createFolderSubmenu(dirs[i], false));
                    }
                }
                catch (ObjectIOException oioe)
                {
                    stdlog_.error(oioe);
                }
            }
        }
        else
        {
            for (int i = 0; i < dirs.length; i++)
            {
                submenu.add(createFolderSubmenu(dirs[i], false));
            }
        }
        return submenu;
    }

    /**
     * Check that  the same instrument is used by two nodes and displays a message in case there is a difference
     *
     * @param srcDir  the source directorynode
     * @param destDir the destination directorynode
     * @return true if the two nodes represent the same instrument, false otherwise.
     */
    protected boolean checkSameInstrument(DirectoryNode srcDir,
                                          DirectoryNode destDir)
    {
        // Both nodes must already carry their Folder, as set by FolderFactory.getFolder, or this
        // fails with a null pointer.
        Folder destOrFolder = ( Folder ) destDir.getObject();
        ObservingRun destObsRun = destOrFolder.findObsRun();
        Folder srcOrFolder = ( Folder ) srcDir.getObject();
        ObservingRun srcObsRun = srcOrFolder.findObsRun();
        if ( srcObsRun.getInstCode().equals(destObsRun.getInstCode()) )
        {
            return true;
        }
        else
        {
            Object[] message = new Object[]{
                "The destination observing run ",
                "uses a different instrument.",
                " ",
                "Move failed."
            };
            JOptionPane.showMessageDialog(menuParent_.getTopLevelAncestor(),
                    message, "Move failed", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }


    /**
     * This listens to directory changes, and updates the menu accordingly
     */
    private class Listener
            implements DirectoryListener
    {

        /**
         * The menu gets refreshed from scratch every time a directory node is added, moved, changed or removed.
         */
        public void directoryAdded(DirectoryEvent event)
        {
            // Any directory event rebuilds the whole menu.
            try
            {
                updateMenu();
            }
            catch (ObjectIOException ex)
            {
                stdlog_.error(ex);
            }
        }

        public void directoryMoved(DirectoryEvent event)
        {
            try
            {
                updateMenu();
            }
            catch (ObjectIOException ex)
            {
                stdlog_.error(ex);
            }
        }

        public void directoryChanged(DirectoryEvent event)
        {
            try
            {
                updateMenu();
            }
            catch (ObjectIOException ex)
            {
                stdlog_.error(ex);
            }

        }

        public void directoryRemoved(DirectoryEvent event)
        {
            try
            {
                updateMenu();
            }
            catch (ObjectIOException ex)
            {
                stdlog_.error(ex);
            }
        }
    }
}
// class HierarchicalMenu
