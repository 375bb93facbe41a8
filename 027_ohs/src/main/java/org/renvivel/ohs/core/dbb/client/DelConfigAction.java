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
 Deletes the menu/submenu with listener
 @version $Revision: 1.5 $
 @see org.renvivel.ohs.core.dbb.client.SaveConfigAction
 */
public class DelConfigAction extends ActionSuperclass {

    public static final String cvsID_ =
                                    "$Id: DelConfigAction.java,v 1.5 2006-04-26 09:26:44 jdoe Exp $" ;

    private JFrame parentFrame_ ;
    private String menuFolderKeyValue_ = "" ;
    private boolean singleMenu_ = false ;
    private String menuRoot_ ;
    private String helperConfFile_ ;
    private MenuMap menuMap_ = null ;
    private JMenu menu_ = null ;

    private static Logger stdlog_ = Logger.getLogger(DelConfigAction.class) ;

    public DelConfigAction(JFrame parentFrame,
                           JMenu menu,
                           String menuRoot,
                           String helperConfFile,
                           String name,
                           boolean singleMenu) {
        super(parentFrame, name);
        parentFrame_ = parentFrame;
        menuRoot_ = menuRoot;
        singleMenu_ = singleMenu;
        menu_ = menu;
        menuMap_ = new MenuMap();
        helperConfFile_ = helperConfFile;
    }

    /**
     * Shows a wait cursor while the user is asked for a name. The helper file is rewritten from
     * menuRoot_ only when an entry was actually removed.
     */
    public void actionPerformedImpl(ActionEvent ev) {

        Cursor currentCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String menuName = getMenuName();

        if (menuName != null) {
            boolean delMenu = removeMenu(menuName) ;
            if (delMenu == true) {
                OHSConfig config = OHSConfig.getInstance();
                config.saveSubTreeToPafFile(helperConfFile_,menuRoot_) ;
            }
        }

        parentFrame_.setCursor(currentCursor);
    }

    /**
     * Looks under menuRoot_ for the entry whose folder matches menuFolderKeyValue_ and whose name
     * matches menuName. Both are compared trimmed, so a dialog must set the folder key first.
     * Returns true only if the user confirmed and the item was removed; the config subtree is then
     * dropped as well.
     */
    protected boolean removeMenu(String menuName) {
	boolean done = false;

	OHSConfig stdConfig = OHSConfig.getInstance() ;
	// get all the menus NodeTree it is menuRoot_ in the parent's class
	GTreeNode menuNode = stdConfig.getNode(menuRoot_);
        String menuFolder = SaveConfigAction.EMPTY_NAME;
        String menuNameValue = SaveConfigAction.EMPTY_NAME;
	GTreeNode nextMenu = null ;
	stdlog_.debug("MENU to be deleted: " + menuName);

	String msg = "Are you sure you want to delete the configuration \"" +
		       menuName + "\" ?" ;
        for (Enumeration<GTreeNode> e = menuNode.getChildren(); e.hasMoreElements(); ) {
	    nextMenu = e.nextElement();
	    GTreeNode menuNameNode = nextMenu.getChild(SaveConfigAction.MENU_ITEM);
            GTreeNode menuFolderNode = nextMenu.getChild(SaveConfigAction.MENU_ITEM_FOLDER);

	    // get menu folder name value
            if (menuFolderNode != null) {
                stdlog_.debug("menuFolder \"" + menuFolder + "\"");
                menuFolder = menuFolderNode.getValue();
            } else
                menuFolder = SaveConfigAction.EMPTY_NAME;
	    // get menu name value
            if (menuNameNode != null) {
                stdlog_.debug("menu name " + menuNameValue);
                menuNameValue = menuNameNode.getValue();
            }
	    // the configuration name is found
            if (menuFolder.trim().equals(menuFolderKeyValue_.trim()) && 
		menuNameValue.trim().equals(menuName.trim())) {
		// check if it is in a menu folder
                if (! menuFolder.trim().equals(SaveConfigAction.EMPTY_NAME)) {
                    stdlog_.debug("menuFolder " + menuFolder);
		    // the menu is in a menu folder, delete the menu item
		    // located in the specified menu folder
		    JMenu menuFolderMenu =  menuMap_.getMenuFolder(menuFolder);
		    //ask the user the second confirmation if s/he wants to 
		    // delete the menu
		    int okToChange =  JOptionPane.showConfirmDialog
			(null, msg,
			 "Confirm delete ", JOptionPane.YES_NO_OPTION);
                    if (okToChange == JOptionPane.YES_OPTION) {
                        JMenuItem menuItem = menuMap_.removeMenuItem
                            (menuFolder, menuName);
                        if (menuItem != null) {
                            menuFolderMenu.remove(menuItem);
                            done = true;
                        }
			// remove menu folder if there is no one entry
	                if (menuFolderMenu. getItemCount() == 0) {
                            menu_.remove((Component) menuFolderMenu);
                            menuMap_.removeMenuFolder(menuFolderMenu.getText());
                            stdlog_.debug("removed the folder \"" + menuFolder
                                          + "\" menu ");
			}
		    }
		} else {
		    // ask for second confirmation if user wants to delete
		    int okToChange =  JOptionPane.showConfirmDialog
			 (null, msg, "Confirm delete ", JOptionPane.YES_NO_OPTION);
                    if (okToChange == JOptionPane.YES_OPTION) {
			// remove it from the menu
                        JMenuItem menuItem = menuMap_.removeMenuItem(menuName);
			if (menuItem != null) {
			    menu_.remove(menuItem);
			    done = true;
			}
		    }
		}
		// Stopping here keeps nextMenu on the matched node, which removeSubTree below relies on.
		break;
	    }	
	}

	// Removes the node from the in-memory OHSConfig; actionPerformedImpl then writes that tree to
	// the helper file.
	if (done == true) {
		stdConfig.removeSubTree(nextMenu.getPathName()) ;
	} else {
	    // Also reached when the user answered No or menuMap_ held no such item.
	    JOptionPane.showMessageDialog(null,
					  "Menu " + menuName + 
					  " not found",
					  "Warning ",
					  JOptionPane.ERROR_MESSAGE);
	}
	return done ;
    }

    /**
     * Sets the menu map
     * @param menuMap the menu map
     */
    public void setMenuMap(MenuMap menuMap) {
        menuMap_ = menuMap;
    }

    /**
     * Gets the menu name
     * @return null if not input, otherwise the menu name
     * TODO check the uniqness for present menu
     */
    protected String getMenuName() {
        String menuName = null;
        if (! singleMenu_)
            menuName = getMenuViaDialog();
        else
            menuName = getSingleMenuViaDialog();
        // check that menuName is not empty
        if ((menuName != null) && (menuName.length() == 0)) {
            JOptionPane.showMessageDialog(parentFrame_,
                                          "The menu name is empty",
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
            menuName = null ;
        }
        return menuName;
    }

    /**
     * Gets the single menu setting configuration name
     * @return null if no name is found, otherwise the name
     */
    protected String getSingleMenuViaDialog() {
        // Single-menu mode has no folder field, so only entries stored without a folder can match.
        menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;

        JTextField newNameTF = new JTextField();

        SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,
                                                      "Delete Settings",
                                                      "Enter details:\n",
                                                      new String[] {"Settings Name:"},
                                                      new Component[] {newNameTF});
        dlg.show();

        if (dlg.getUserChoice() == 0 /* OK Pressed */) {
            return newNameTF.getText();
        }
        return null;
    }

    /**
     * Writes the config file
     * @param newFileConfigBuffer the buffer to be written
     * @return true if OK, otherwise false
     */
    protected boolean writeConfigFile(StringBuffer newFileConfigBuffer) {
        boolean result = true;
        try { // there is the configuration to be written
            if (newFileConfigBuffer != null) {
                PrintWriter out = new
                    PrintWriter(new FileWriter(helperConfFile_));
                String body = newFileConfigBuffer.toString();
                out.println(body);
                out.close();
            } else // no configuration 
                result = false;
        } catch (IOException e) {
            stdlog_.error("File \"" + helperConfFile_ + "\" not writed", e);
            result = false ;
        }
        return result;
    }

    /**
     * Gets the folder and name of the menu from the user via dialog comuniation
     * @return the menu name, null if not found
     */
    public String getMenuViaDialog() {
        // Reset before the dialog so a cancel does not leave a folder from an earlier call.
        menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;

        JTextField newNameTF = new JTextField();

        JTextField newRootNameTF = new JTextField();

        SimpleInputDialog dlg = new SimpleInputDialog
          (parentFrame_,
           "Delete Settings",
            "Enter details:\n",
            new String[] {"Folder Name <optional>:",
                          "Settings Name:"},
            new Component[] {newRootNameTF, newNameTF});
        dlg.show();

        if (dlg.getUserChoice() == 0 /* OK Pressed */) {
            // The folder field is kept as typed, possibly blank; the trimmed compare in removeMenu
            // decides what matches.
            menuFolderKeyValue_ = newRootNameTF.getText();
            return newNameTF.getText();
        }

        return null;
    }

}
