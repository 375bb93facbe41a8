package org.renvivel.ohs.core.dbb.client;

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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OHSConfig;

/**
 * Deletes a saved configuration entry found under <b/>menuRoot_</b>
 * in the configuration, removes its item from the menu <b/>menu_</b>
 * and saves the remaining subtree to the helper file.
 */

public class DelConfigAction extends ActionSuperclass {

  public static final String cvsID_ =
      "$Id: DelConfigAction.java,v 1.4 2005/08/26 07:27:29 jdoe Exp $";
  private JFrame parentFrame_;

  /**
   * The menu folder entered by the user, empty if none.
   */
  private String menuFolderKeyValue_ = "";

  /**
   * flag that indicate a single menu level
   */
  private boolean singleMenu_ = false;

  /**
   * the root of the menu
   */
  private String menuRoot_;
  /**
   * helper file used for dynamyc specific user menu
   */
  private String helperConfFile_;

  private MenuMap menuMap_ = null;

  /**
   * The menu
   */
  private JMenu menu_ = null;

  /**
   * @param parentframe the parent frame of the dialogs
   * @param menu the menu holding the configuration entries
   * @param menurootname the configuration node the menu entries start with
   * @param helperconffile the file the menu subtree is saved to
   * @param name the name of the action to be performed
   * @param singlemenu true if the menu has a single level (no folders)
   */
  public DelConfigAction(final JFrame parentframe,
                    final JMenu menu,
                    final String menurootname,
                    final String helperconffile,
                    final String name,
                    final boolean singlemenu) {

    super(parentframe, name);
    this.parentFrame_ = parentframe;
    this.menuRoot_ = menurootname;
    this.singleMenu_ = singlemenu;
    this.menu_ = menu;
    menuMap_ = new MenuMap();
    helperConfFile_ = helperconffile;
  }

  /**
   * Implementation of the abstract method <b/>actionPermormedImpl</b>.
   * Asks for the menu to delete, removes it and, if removed, saves the
   * menu subtree to the helper file.
   */
  public void actionPerformedImpl(ActionEvent ev) {

    // The wait cursor stays up while the user answers the dialogs and is put back to the saved
    // cursor afterwards.
    Cursor currentCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Null means the user cancelled or gave an empty name; nothing is then removed or saved.
    String menuName = getMenuName();

    if (menuName != null) {
       boolean delMenu =  removeMenu(menuName);
       if (delMenu) {
          OHSConfig config = OHSConfig.getInstance();
          // The helper file is rewritten only after a removal, from the whole subtree under
          // menuRoot_, so it no longer holds the deleted entry.
          config.saveSubTreeToPafFile(helperConfFile_,this.menuRoot_);
        }
    }

    parentFrame_.setCursor(currentCursor);

  }

  /**
   * Removes the menu from the GUI after confirmation and then
   * removes its subtree from the configuration.
   * @param menuname the name of the menu to delete
   * @return true if the menu was removed
   */
  protected boolean removeMenu(final String menuname) {

    // Stays false unless the user confirms and the menu map returns the item to remove.
    boolean done = false;

    OHSConfig stdConfig = OHSConfig.getInstance();

    GTreeNode menuNode = stdConfig.getNode(this.menuRoot_);

    String menuFolder = SaveConfigAction.EMPTY_NAME;
    String menuName = SaveConfigAction.EMPTY_NAME;

    GTreeNode nextMenu = null;

    stdlog_.debug("MENU to be deleted: " + menuname);

    String msg = "Are you sure you want to delete the configuration \""
	+ menuname + "\" ?";

      // Each child of the menuRoot_ node is one saved entry, with optional MENU_ITEM and
      // MENU_ITEM_FOLDER children.
      Enumeration e = menuNode.getChildren();
      while (e.hasMoreElements()) {

          nextMenu = (GTreeNode) e.nextElement();

          GTreeNode menuNameNode = nextMenu.getChild(SaveConfigAction.MENU_ITEM);
          GTreeNode menuFolderNode = nextMenu.getChild(SaveConfigAction.MENU_ITEM_FOLDER);

          // An entry without a folder child counts as EMPTY_NAME, so it matches only when no
          // folder was entered.
          if (menuFolderNode != null) {
              stdlog_.debug("menuFolder " + "\""
                                          + menuFolder + "\"");
              menuFolder = menuFolderNode.getValue();
          }
          else
            menuFolder = SaveConfigAction.EMPTY_NAME;

          if (menuNameNode != null) {
            stdlog_.debug("menu name " + menuName);
            menuName = menuNameNode.getValue();
          }

          // Both sides are trimmed, so " a " and "a" match. The folder key comes from the last
          // dialog and is EMPTY_NAME in single-menu mode.
          if ( ( (menuFolder.trim()).equals(this.menuFolderKeyValue_.trim()) &&
          	(menuName.trim() ).equals(menuname.trim())
          	)
              ) {

              if (! ( (menuFolder.trim()).equals(SaveConfigAction.EMPTY_NAME) )) {
                  stdlog_.debug("menuFolder " + menuFolder);
                  JMenu menuFolderMenu = menuMap_.getMenuFolder(menuFolder);

                  // In a folder and at top level the confirmation comes before the item lookup.
                  int okToChange = JOptionPane.showConfirmDialog(null, msg,
                      "Confirm delete ",
        	    JOptionPane.YES_NO_OPTION);

                  if (okToChange == JOptionPane.YES_OPTION) {

                      JMenuItem menuItem1 = menuMap_.removeMenuItem(menuFolder, menuname);
                      // remove from GUI
                      if (menuItem1 != null) {
                        menuFolderMenu.remove(menuItem1);
                        done = true;
                      }

                      // remove the menu folder once it is empty
                      if (menuFolderMenu.getItemCount() == 0) {
                          // The folder submenu is dropped from menu_ and from the map, by its
                          // text, once its last item is gone.
                          menu_.remove( (Component) menuFolderMenu);
                          menuMap_.removeMenuFolder(menuFolderMenu.getText());
                          stdlog_.debug("removed the folder \"" + menuFolder +"\" menu ");
                      }
                  }

              }
              else {
                  int okToChange = JOptionPane.showConfirmDialog(null, msg,
                      "Confirm delete ",
        	    JOptionPane.YES_NO_OPTION);
                  if (okToChange == JOptionPane.YES_OPTION) {
                      // Top-level items are looked up by name alone, with no folder.
                      JMenuItem menuItemTemp = menuMap_.removeMenuItem(menuname);

                      // remove from GUI
                      if (menuItemTemp != null) {
                          menu_.remove(menuItemTemp);
                          done = true;
                      }
                  }
              }
              // found I can quit
              break;
          }

      } // end while

      if (done) {
        // The configuration subtree is removed only after the GUI item went away, so the menu and
        // the configuration stay in step.
        stdConfig.removeSubTree(nextMenu.getPathName());
      }
      else
        JOptionPane.showMessageDialog(null, "Menu " + menuname +" not found" ,
	 				"Warning ", JOptionPane.OK_OPTION);

    return done;
  }

  /**
   * Set to the action a different menuMap
   */
  public void setMenuMap(MenuMap menumap) {
    menuMap_ = menumap;
  }
  /**
   * Get the menu name.
   * It handles both the case single or the one that ask for the folder
   * and the menu name
   * @return the name of the menu to be deleted.
   */
  protected String getMenuName() {

    String menuName = null;

    if (!singleMenu_)
      menuName = getMenuViaDialog();
    else
      menuName = getSingleMenuViaDialog();

    // An empty name is treated like a cancel after the warning. A name of blanks only is passed
    // on.
    if (menuName != null
	&& menuName.length() == 0
	) {

	 JOptionPane.showMessageDialog(this.parentFrame_,
	  				"The menu name is empty", "Warning",
					JOptionPane.WARNING_MESSAGE);

      menuName = null;
    }

    return menuName;
  }

  /**
   * Asks only for the menu name, for menus without folders.
   */
  protected String getSingleMenuViaDialog() {

    String menu = null;
    // Resetting the folder key makes a single-level delete match only entries without a folder.
    menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;

    final JTextField newNameTF = new JTextField();

    final SimpleInputDialog dlg = new SimpleInputDialog(this.parentFrame_,
	"Delete Settings",
	"Enter details:\n",
	new String[] {"Settings Name:"},
	new Component[] {newNameTF});

    dlg.show();
    final int userChoice = dlg.getUserChoice();

    // Only choice 0 reads the field; any other choice returns null.
    if (userChoice == 0) {
      menu = newNameTF.getText();
    }

    return menu;
  }

  /**
   * Writes the buffer to the helper configuration file.
   * @param newfileconfigbuffer the new content of the file
   * @return false if the buffer is null or the file could not be written
   */
  protected boolean writeConfigFile(final StringBuffer newfileconfigbuffer) {

      boolean result = true;
      try {
        if (newfileconfigbuffer != null) {
          PrintWriter out = new PrintWriter(new FileWriter(helperConfFile_));
          String body = newfileconfigbuffer.toString();
          out.println(body);
          out.close();
        }
        else
          result = false;
      }

      catch (IOException e) {
	result = false;
	stdlog_.error("File \"" + helperConfFile_ + "\" not writed" , e);
      }

      return  result;
  }

  /**
   * Get user input via {@link SimpleInputDialog} rather than hard-coded.
   * @return String menu name
   */
  public String getMenuViaDialog() {
    String menu = null;
    // Reset first, so a cancelled dialog leaves no folder from an earlier call.
    this.menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;

    final JTextField newNameTF = new JTextField();
    final JTextField newRootNameTF = new JTextField();

    final SimpleInputDialog dlg = new SimpleInputDialog(this.parentFrame_,
	"Delete Settings",
	"Enter details:\n",
	new String[] {"Folder Name <optional>:", "Settings Name:"},
	new Component[] {newRootNameTF, newNameTF});

        dlg.show();
        final int userChoice = dlg.getUserChoice();
        if (userChoice == 0) {
          this.menuFolderKeyValue_ = newRootNameTF.getText();
          menu = newNameTF.getText();
        }

      return menu;
  }

  /**
   * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError.
   * @param className the class name
   */
  static Class classForName(String className) {
    // The checked exception is turned into an error so this can run inside a static field
    // initializer.
    Class theClass = null;
    try {
        theClass = Class.forName(className);
    }
    catch(ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
    return theClass;
  }

  static Class classRef_;

  /**
   * classRef_ is filled on first use, and the logger is created once when the class is
   * initialised.
   */
  private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.getLogger(classRef_ == null ? (classRef_ = classForName("org.renvivel.ohs.core.dbb.client.DelConfigAction")) : classRef_);
}
