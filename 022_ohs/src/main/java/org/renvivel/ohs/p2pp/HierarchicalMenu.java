package org.renvivel.ohs.p2pp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.DirectoryEvent;
import org.renvivel.ohs.persistence.DirectoryListener;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  A menu showing the folder hierarchy of a media.
 */
public abstract class HierarchicalMenu implements ActionListener 

{

  private static Category stdlog_ = Category.getInstance(HierarchicalMenu.class);
  
  	private JMenu  menuRoot_;
	private JMenu  menuParent_;
	private Hashtable menuToNode;
	private HierarchyView hView_;
	private Media device_;	
	private String name_;
	private Persistence objMgr = Persistence.getInstance();

  public  HierarchicalMenu(Media device, JMenu menuLocal,
                                 HierarchyView hView, String name)
  {
    device_ = device;
    name_=name;
    hView_ =hView;
    menuParent_ = menuLocal;
    menuToNode = new Hashtable();
    objMgr.addDirectoryListener(new Listener());    
  }


//---------------------------------------------------------------------
/**
   * Update the menu.
   */
  public void updateMenu() throws ObjectIOException {
    // Don't update if root object is not specified.
    if (menuRoot_ == null) {
      return;
    }

    // The list is scanned from the end and the rebuilt menu is put at the index of the old one, so
    // its place in the parent menu stays the same.
    for (int i = menuParent_.getItemCount() - 1;  i >= 0;  i--) {
      if (menuParent_.getItem(i) == menuRoot_) {
        // Remove old menu and add updated menu in same place, enabled as the old one was.
        boolean enabled = menuRoot_.isEnabled();
        menuParent_.remove(i);
        menuParent_.insert(createFolderMenu(), i);
        menuRoot_.setEnabled(enabled);
        return;
      }
    }
    // Reached when the root menu is no longer in the parent; nothing is rebuilt then.
    System.out.println("Failed to find menu item: " + menuRoot_.getText());
  } //  updateMenu


    /**
      * Returns the DirectoryNode associated with an item in a menu.
      * @param o is the object to get the node information for
      */
     protected DirectoryNode getNodeFromMenuItem(Object o) {
         return (DirectoryNode) menuToNode.get(o);
     } // getNodeFromMenuItem



//---------------------------------------------------------------------
/**
   * Return the media associated with this menu
   */
  public  Media getMedia() {
    return device_;
  }

//---------------------------------------------------------------------
/**
   *        Create the folder menu for media.
   *        @return the menu.
   */
  public JMenuItem createFolderMenu()
    throws ObjectIOException
  {
     DirectoryNode root = objMgr.getRoot(device_);

    // Implementation is responsible for clearing selection list.
    menuToNode.clear();
    menuRoot_ = (JMenu) createFolderSubmenu(root,true);
    menuRoot_.setText(name_);

    return menuRoot_;
  } // createMenu

//---------------------------------------------------------------------
/**
   * Enable/disable access to menu items.
   * @param enable should be <b>true</b> to enable the menus and <b>false</b>
   * to disable it.
   */
  public void setEnabled(boolean enable)  {
    menuRoot_.setEnabled(enable);
  } // setEnabled

  //---------------------------------------------------------------------
  /**
   *        Create a submenu for an individual folder.
   *        @return the menu.
   */
  private JMenuItem createFolderSubmenu(DirectoryNode node, boolean root)
  {
    // An empty non-root folder becomes a plain item; folders with subfolders get a submenu whose
    // first item selects the folder itself.
    if ( !root && node.isEmpty() ) {
      JMenuItem item = new JMenuItem(node.getDescription());
      item.addActionListener(this);
      menuToNode.put(item,node);
      return item;
    } // if

    // Folder menus offer links to subfolders and insertion into the folder.
    DirectoryNode [] subNodes = HierarchyView.sortDirNodes(node.getDirectories());

    JMenu menu = new JMenu(node.getDescription());

    if (! root) {
      JMenuItem item = new JMenuItem(node.getDescription());
      item.addActionListener(this);

      menuToNode.put(item,node);
      
      menu.add(item);
      menu.addSeparator();
    } // if


    int period = hView_.getDisplayedPeriod();
    Folder subFolder = null;

    // Period -1 means no period filter; otherwise only the root's direct subfolders whose run has
    // that period are listed, and deeper levels are not filtered.
    if (root  &&  period != -1 ) {
      // Only subfolders for the required period are listed in the main menu.
      for (int i = 0;  i < subNodes.length;  i++) {
        try {
          subFolder =  FolderFactory.getFolder(device_, subNodes[i]);
          ObservingRun subRun = subFolder.findObsRun();
          if (subRun.getPeriod() == period) {
            menu.add(createFolderSubmenu(subNodes[i], false));
          }
        } catch (ObjectIOException e) {
          stdlog_.error(e);
        } 
      } // for
    } else {
      // All subfolders are listed in secondary menus.
      for (int i = 0;  i < subNodes.length;  i++) {
	menu.add(createFolderSubmenu(subNodes[i], false));
      }
    }
    return menu;
  } // createFolderSubmenu

  //---------------------------------------------------------------------
  /**
   *     Check if the instruments match.
   */
  protected boolean checkSameInstrument(DirectoryNode source,
                                        DirectoryNode target)
  {
    // Both nodes must already hold a Folder, for example from FolderFactory.getFolder, or the cast
    // or findObsRun call fails.
    ObservingRun sourceRun = ((Folder) source.getObject()).findObsRun();
    ObservingRun targetRun = ((Folder) target.getObject()).findObsRun();
    if (sourceRun.getInstCode().equals(targetRun.getInstCode())) {
      return true;
    } else {
      Object[] message = {"The destination observing run ",
			  "uses a different instrument.",
			  " ",
			  "Move failed."}; 
      JOptionPane.showMessageDialog(menuParent_.getTopLevelAncestor(),
				    message,
				    "Move failed",
				    JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  //---------------------------------------------------------------------

  public abstract  void actionPerformed(ActionEvent e);

  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  private class Listener implements DirectoryListener {
    /**
     * Every directory change rebuilds the whole menu from the media root.
     */
    public void directoryAdded(DirectoryEvent e) {
      try {
        updateMenu();
      } catch (ObjectIOException ex) {
        HierarchicalMenu.stdlog_.error(ex);
      }
    }

    public void directoryMoved(DirectoryEvent e) {
      try {
        updateMenu();
      } catch (ObjectIOException ex) {
        HierarchicalMenu.stdlog_.error(ex);
      }
    }

    public void directoryChanged(DirectoryEvent e) {
      try {
        updateMenu();
      } catch (ObjectIOException ex) {
        HierarchicalMenu.stdlog_.error(ex);
      }
    }


    public void directoryRemoved(DirectoryEvent e) {
      try {
        updateMenu();
      } catch (ObjectIOException ex) {
        HierarchicalMenu.stdlog_.error(ex);
      }
    }

  } // Listener class (DirectoryListener)

  //---------------------------------------------------------------------
} // HierarchicalMenu
