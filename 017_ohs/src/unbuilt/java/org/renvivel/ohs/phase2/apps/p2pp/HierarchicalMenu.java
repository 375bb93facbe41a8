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
 * Base for folder menus. Each folder item gets this object as its ActionListener, so a subclass's
 * actionPerformed receives the clicks and maps the source item back to its folder with
 * getNodeFromMenuItem.
 */
abstract public class HierarchicalMenu implements ActionListener {
   private static Logger stdlog_ = Logger.getLogger(HierarchicalMenu.class);

   private JMenu menuParent_;
   private Media device_;
   private String name_;
   private HierarchyView hView_;
   private JMenu menuRoot_;
   /**
    * Keys are the JMenuItem instances built by createFolderSubmenu and values their DirectoryNode.
    * Lookups match these exact instances, so the table is emptied on every rebuild.
    */
   private Hashtable menuToNode; //Maps menu items to directory nodes

   private Persistence objMgr = Persistence.getInstance();

   /**
    * I want to be able to get at the Parent menu so that I can alter the Menu Items in a
    * hierarchical Menu.
    *<P>
    * @param hView             is the view to get the selected folder from.
    * @param label             is the label that appears in the menu bar.
    */
   public HierarchicalMenu(Media dev, JMenu par, HierarchyView hView, String label) {
      device_ = dev;
      name_ = label;
      hView_ = hView;
      menuParent_ = par;
      // Create the Hashtable
      menuToNode = new Hashtable();
      // Any directory add, move, change or removal rebuilds the whole menu. A failed rebuild is
      // only logged, and the previous menu stays in place.
      objMgr.addDirectoryListener(new Listener());
   }

   private class Listener implements DirectoryListener {

      /**
       *  Rebuild the menu when a directory is added
       */
      public void directoryAdded(DirectoryEvent event) {
         try {
            updateMenu();
         } catch (ObjectIOException e) {
            stdlog_.error(e);
         }
         return;
      }

      /**
       * directoryMoved
       */
      public void directoryMoved(DirectoryEvent event) {
         try {
            updateMenu();
         } catch (ObjectIOException e) {
            stdlog_.error(e);
         }
         return;
      }

      /**
       * directoryChanged
       */
      public void directoryChanged(DirectoryEvent event) {
         try {
            updateMenu();
         } catch (ObjectIOException e) {
            stdlog_.error(e);
         }
         return;
      }

      /**
       *  Update the copy menu if necessary
       */
      public void directoryRemoved(DirectoryEvent event) {
         try {
            updateMenu();
         } catch (ObjectIOException e) {
            stdlog_.error(e);
         }
      }

   }

   /**
    * Replaces the root menu in the parent menu with a freshly built one.
    */
   public void updateMenu() throws ObjectIOException {
      // Does nothing until createFolderMenu has built a root menu once. The old root is found by
      // identity in the parent and replaced at the same index, so its position is kept. If it is
      // no longer in the parent, nothing changes.
      if (menuRoot_ == null)
         return;
      for (int i = menuParent_.getItemCount() - 1; i >= 0; i--) {
         JMenuItem item = menuParent_.getItem(i);
         if (item == menuRoot_) {
            boolean enabled = menuRoot_.isEnabled();
            menuParent_.remove(i);
            menuParent_.insert(createFolderMenu(), i);
            menuRoot_.setEnabled(enabled);
            return;
         }
      }
   }

   protected DirectoryNode getNodeFromMenuItem(Object obj) {
      return (DirectoryNode) menuToNode.get(obj);
   }

   public Media getMedia() {
      return device_;
   }

   /**
    * createFolderMenu - Create a menu for all folders for this phase.
    *
    */
   public JMenuItem createFolderMenu() throws ObjectIOException {

      DirectoryNode rootNode = objMgr.getRoot(device_);
      // Clearing first means items from the discarded menu no longer resolve to nodes.
      menuToNode.clear();
      // With topLevel true createFolderSubmenu always returns a JMenu, so this cast holds.
      menuRoot_ = (JMenu) createFolderSubmenu(rootNode, true);
      menuRoot_.setText(name_);
      return menuRoot_;
   }

   public void setEnabled(boolean enabled) {
      // Call only after createFolderMenu, since menuRoot_ is null before that.
      menuRoot_.setEnabled(enabled);
   }

   /**
    * createFolderSubmenu - Create a submenu for all folders below dnode.
    *
    */
   private JMenuItem createFolderSubmenu(DirectoryNode dnode, boolean topLevel) {
      // A non-top folder with no subfolders becomes a plain clickable item. A folder with
      // subfolders becomes a submenu whose first entry selects the folder itself, followed by a
      // separator.
      if (!topLevel && dnode.isEmpty()) {
         final JMenuItem item = new JMenuItem(dnode.getDescription());
         item.addActionListener(this);
         // Save item -> node mapping
         menuToNode.put(item, dnode);
         return item;
      }
      DirectoryNode[] subNodes = HierarchyView.sortDirNodes(dnode.getDirectories());
      final JMenu menu = new JMenu(dnode.getDescription());
      if (!topLevel) {
         JMenuItem item = new JMenuItem(dnode.getDescription());
         item.addActionListener(this);
         // Save item -> node mapping
         menuToNode.put(item, dnode);
         menu.add(item);
         menu.addSeparator();
      }
      // Check if apply to specific period
      int year = hView_.getDisplayedPeriod();
      // The period filter applies to top-level folders only. A folder whose run cannot be read is
      // logged and left out rather than failing the whole menu.
      if (topLevel && year != HierarchyView.ALL_PERIODS) {
         // only runs of the displayed period
         for (int i = 0; i < subNodes.length; i++) {
            try {
               Folder folderPhase = FolderFactory.getFolder(device_, subNodes[i]);
               ObservingRun obsRun = folderPhase.findObsRun();
               if (obsRun.getPeriod() == year)
                  menu.add(createFolderSubmenu(subNodes[i], false));
            } catch (ObjectIOException e) {
               stdlog_.error(e);
            }
         }
      } else {
         for (int i = 0; i < subNodes.length; i++)
            menu.add(createFolderSubmenu(subNodes[i], false));
      }
      return menu;
   }

   /**
    *  checkSameInstrument
    */
   protected boolean checkSameInstrument(DirectoryNode srcDir, DirectoryNode dstDir) {
      Folder srcFolder = (Folder) srcDir.getObject();
      Folder dstFolder = (Folder) dstDir.getObject();
      ObservingRun srcRun = srcFolder.findObsRun();
      ObservingRun dstRun = dstFolder.findObsRun();
      String srcInst = srcRun.getInstCode();
      String dstInst = dstRun.getInstCode();
      if (srcInst.equals(dstInst))
         return true;
      //Instruments used are different
      JOptionPane.showMessageDialog(
         menuParent_.getTopLevelAncestor(),
         new Object[] {
            "The destination observing run ",
            "uses a different instrument.",
            " ",
            "Move failed." },
         "Move failed",
         JOptionPane.ERROR_MESSAGE);
      return false;
   }

   /**
    *  checkSameRun
    */
   protected boolean checkSameRun(DirectoryNode srcDir, DirectoryNode dstDir) {
      Folder srcFolder = (Folder) srcDir.getObject();
      Folder dstFolder = (Folder) dstDir.getObject();
      ObservingRun srcRun = srcFolder.findObsRun();
      ObservingRun dstRun = dstFolder.findObsRun();
      // The same run means equal ids. Unlike checkSameInstrument, a mismatch shows no dialog.
      if (srcRun.getId() != dstRun.getId())
         return false;
      return true;
   }

}
