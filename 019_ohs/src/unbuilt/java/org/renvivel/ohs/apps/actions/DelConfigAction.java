package org.renvivel.ohs.apps.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

/**
  * An action to delete a menu contained in a Configuration.
  */
public class DelConfigAction
  extends ActionSuperclass
{
  /**
    * RCS identifier.
    */
  public static final String cvsID_ = "$Id: DelConfigAction.java,v 1.9 2003/06/11 13:40:01 devtwo Exp $";

  private static Category stdlog_ = Category.getInstance(DelConfigAction.class);

  /**
    * The parent frame for the modal dialogs.
    */
  private JFrame parentFrame_;
  /**
    * The name of the menu folder if in use.
    */
  private String menuFolderKeyValue_;
  /**
    * When true only the simple menu is used.
    */
  private boolean singleMenu_;
  /**
    * The root node for the sub tree.
    */
  private String menuRoot_;
  /**
    * The helper configuration file
    */
  private String helperConfFile_;
  /**
    * This is where all the menu settings defined at the moment are stored.
    */
  private MenuMap menuMap_;
  /**
    * The root menu item.
    */
  private JMenu menu_;

  public void actionPerformedImpl(ActionEvent e)
  {
    // Saved here so the cursor in use before the wait cursor can be put back afterwards.
    Cursor cursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    String menuName = getMenuName();
    if (menuName != null) {
      // The helper file is rewritten only when an item was actually removed. A cancel or a decline
      // leaves it untouched.
      if (removeMenu(menuName)) {
        OHSConfig helperConf = OHSConfig.getInstance();
        helperConf.saveSubTreeToPafFile(helperConfFile_, menuRoot_);
      }
    }
    parentFrame_.setCursor(cursor);
  }

  /**
   * Remove the menu item from the menu hierarchically.
   * @param childName the chil name.
   * @return boolean true if remove  was successfull.
   */
  protected boolean removeMenu(String childName)
  {
    boolean removed = false;
    OHSConfig helperConf = OHSConfig.getInstance();    
    GTreeNode lastErrNode = helperConf.getNode(menuRoot_);
    String menuFolder = SaveConfigAction.EMPTY_NAME; 
    String menuName   = SaveConfigAction.EMPTY_NAME;
    GTreeNode tNode = null;
    stdlog_.debug("MENU to be deleted: " + childName);    
    String msgDialog = "Are you sure you want to delete the configuration \""+ childName+ "\" ?";    

    // Each child of menuRoot_ describes one saved setting, with optional MENU_ITEM and
    // MENU_ITEM_FOLDER children.
    for (Enumeration nodes = lastErrNode.getChildren();
         nodes.hasMoreElements(); ) { 
      tNode = (GTreeNode) nodes.nextElement();
      GTreeNode menuNameNode = tNode.getChild(SaveConfigAction.MENU_ITEM);
      GTreeNode menuFolderNode = tNode.getChild(SaveConfigAction.MENU_ITEM_FOLDER);
      // A child without a folder node counts as EMPTY_NAME, so one child's folder never carries
      // over to the next.
      if (menuFolderNode != null) {
        stdlog_.debug("menuFolder \"" +  menuFolder + '\"');
        menuFolder = menuFolderNode.getValue();
      } else {
        menuFolder = SaveConfigAction.EMPTY_NAME;
      }
      if (menuNameNode != null){
        stdlog_.debug("menu name " +  menuName);
        menuName = menuNameNode.getValue();
      }
      // Both sides are trimmed, so leading and trailing spaces in the typed folder or name are
      // ignored.
      if(menuFolder.trim().equals( menuFolderKeyValue_.trim())) {      
        if ((menuName.trim()).equals(childName.trim())) {
          // INSIDE THE SAME MENU FOLDER
          if (!menuFolder.trim().equals( SaveConfigAction.EMPTY_NAME)) {
            // THERE IS A FOLDER  
            // remove only the items inside the folder  
            stdlog_.debug("menuFolder " + menuFolder);    
            // In a folder and outside one, the user confirms before the item is removed from
            // the map.
            JMenu aMenu = menuMap_.getMenuFolder(menuFolder);
            int result;
            result = JOptionPane.showConfirmDialog((Component)null, 
                                                   msgDialog,
                                                   "Confirm delete ",
                                                   JOptionPane.YES_NO_OPTION);
            if(result == JOptionPane.YES_OPTION) {        
              JMenuItem hangingItem = menuMap_.removeMenuItem(menuFolder, childName);
              if (hangingItem != null) {
                aMenu.remove(hangingItem);
                removed = true;
              }  
              // A folder left with no items is removed from both the menu and the map.
              if (aMenu.getItemCount() == 0) {
                // delete this menu since it is empty
                menu_.remove((Component) aMenu);
                menuMap_.removeMenuFolder(aMenu.getText());
                 stdlog_.debug("removed the folder \"" + menuFolder +"\" menu ");
              }
            }
          } else {
            int result = JOptionPane.showConfirmDialog((Component)null, 
                                                       msgDialog,
                                                        "Confirm delete ",
                                                       JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
              JMenuItem hangingItem = menuMap_.removeMenuItem(childName);
              if (hangingItem != null) {
                menu_.remove(hangingItem);                        
                removed = true;
              }  
            }

          }
          // Stops at the first matching child even if the user declined. Later duplicates are
          // never tried, and tNode keeps pointing at the matched child.
          break;
        }
      }
    }  
    if (removed) {
      // Relies on the break above leaving tNode at the matched child. The whole subtree of that
      // child is dropped from the helper configuration.
      helperConf.removeSubTree(tNode.getPathName());
    } 
    else {
      // Also shown when the user declined or the item was not in the menu map, not only when no
      // child matched.
      JOptionPane.showMessageDialog(null,
         "Menu " + childName + " not found", "Warning " ,JOptionPane.ERROR_MESSAGE);
    }
    return removed;
  }
  
  /**
   * Sets the menu map.
   * @param menuMap the menu map.
   */
  public void setMenuMap(MenuMap menuMap)
  {
    menuMap_ = menuMap;
  }

  /**
    * Helper method that gets the menu name from the dialog.
    */
  protected String getMenuName()
  {
    String name = null;
    if (singleMenu_ == false) {
      name = getMenuViaDialog();
    } else {
      name = getSingleMenuViaDialog();
    }
    // Only a zero-length name is rejected; a name of spaces passes and is trimmed during the
    // search.
    if ((name != null) && (name.length() == 0)) {
      JOptionPane.showMessageDialog(parentFrame_,
                                    "The menu name is empty",
                                    "Warning",
                                    JOptionPane.WARNING_MESSAGE);
      name = null;
    }
    return name;
  }

  /**
   * helper method that gets the single menu name from the dialog.
   * @return String the menu name.
   */
  protected String getSingleMenuViaDialog()
  {

     // Single-menu mode always searches outside any folder.
     menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;
     JTextField menuNameField = new JTextField();
     SimpleInputDialog guiInputWindow = new SimpleInputDialog(parentFrame_,
         "Delete Settings",
         "Enter details:\n",
         new String[] {"Settings Name:"},
         new Component[] {menuNameField});
     guiInputWindow.show();
     int okPress = guiInputWindow.getUserChoice();
     // a choice of 0 means the user confirmed the dialog
     if (okPress == 0) {
        return menuNameField.getText();
     }
     return null;
  }

  /**
    * helper method that write a Configuration file.
    *
    * @param mainSB The StringBuffer containing the Configuration
    *
    * @return <code>boolean</code> true if write was successfull
    */
  protected boolean writeConfigFile(StringBuffer mainSB)
  {
    PrintWriter out = null;
    boolean writeOk = false;

    try {
      if (mainSB != null) {
        // FileWriter overwrites helperConfFile_. A null buffer writes nothing and returns false.
        out = new PrintWriter(new FileWriter(helperConfFile_));
        out.println(mainSB.toString());
        out.close();
        writeOk = true;
      } else {
        writeOk = false;
      }
    }
    catch(IOException ioex) {
      stdlog_.error("File \"" + helperConfFile_ + "\" not writed",ioex);
    }


    return writeOk;
  }

  /**
   * Gets the menu nemes from the dialog
   * @return String the menu name selected
   */
  public String getMenuViaDialog()
  {

     // Reset first so that cancelling leaves no folder from an earlier dialog.
     menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;
     JTextField menuFolderField = new JTextField();
     JTextField menuNameField = new JTextField();
     SimpleInputDialog guiInputWindow = new SimpleInputDialog(parentFrame_,
         "Delete Settings",
         "Enter details:\n",
         new String[] {"Folder Name <optional>:", "Settings Name:"},
         new Component[] {menuFolderField, menuNameField});
     guiInputWindow.show();
     int okPress = guiInputWindow.getUserChoice();
     // a choice of 0 means the user confirmed the dialog
     if (okPress == 0) {
        // The folder is only taken when the user confirmed; it is matched after trimming in
        // removeMenu.
        menuFolderKeyValue_ = menuFolderField.getText();
        return menuNameField.getText();
     }
     return null;
  }

  /**
   * Deafult initialization of the member variables.
   */
  private final void init()
  {
    // Defaults only; the constructor replaces menu_ and menuMap_ right after this call.
    menuFolderKeyValue_ = "";
    singleMenu_ = false;
    menuMap_ = null;
    menu_ = null;
  }

  /**
    * Creates an action which displays a dialog asking for the menu name
    * and  delete the menu from the  configuration
    * file.
    *
    * @param parentFrame the parent frame
    * @param menu the menu from which has to delete folder or node if no folder
    * @param menuRoot the root for the search in the config file  
    * @param helperConf the helper configuration file
    * @param actionName the name of this action
    * @param singleMenu when true only the settings name is asked for
    */

  public DelConfigAction(JFrame parentFrame, JMenu menu, String menuRoot,
      String helperConf, String actionName, boolean singleMenu)
  {
    super(parentFrame, actionName);
    init();
    parentFrame_ = parentFrame;
    menuRoot_ = menuRoot;
    singleMenu_ = singleMenu;
    menu_ = menu;
    // Starts with an empty map; setMenuMap replaces it so this action can work on the map the menu
    // was built from.
    menuMap_ = new MenuMap();
    helperConfFile_ = helperConf;
  }
}
