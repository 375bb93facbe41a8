package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;

/**
 Saves the configuration given by te user
 @version $Revision: 1.8 $
 */
public class ManageConfigAction extends ActionSuperclass {
    public static final String cvsID_ =
        "$Id: ManageConfigAction.java,v 1.8 2005-09-09 15:04:00 asmith Exp $" ;
    private JFrame parentFrame_ ;
    private boolean singleMenu_ = false ;
    private String requestDefault_;
    /**
     * Fixed menu name used when saving the default configuration.
     */
    private final String DEFAULT = "default";
    private final String DEFAULT_REQUEST = "Save As Default";

    private DbbViewConfigurationManager viewConfManager_; 

    /**
     * The action name doubles as the mode: "Save As Default" saves without asking for a name.
     */
    public ManageConfigAction(JFrame parentFrame, JMenu menu, String menuRoot, 
                              DbbViewConfigurationManager viewConfManager, 
                              String name, boolean singleMenu) {
        super(parentFrame, name);
        parentFrame_ = parentFrame;
        singleMenu_ = singleMenu;
        requestDefault_ = name;

        viewConfManager_ = viewConfManager;
    }

    public void actionPerformedImpl(ActionEvent ev) {
        String menuName = null;
        // Compared against the name given at construction, so changing the action label changes
        // behaviour.
        if (requestDefault_.equals(DEFAULT_REQUEST)) { 
            // saves default configuration
            menuName  = DEFAULT; // cannot be null or empty
        } else {
            // saves user configuration
            menuName = getMenuName();
        }
        
        if (menuName != null) {
            // The configuration is written only when the manager reports the menu as added.
            boolean addedMenu =viewConfManager_.addMenuToOHSConfig(menuName) ;
            if (addedMenu) {
                viewConfManager_.saveConfig();
            }
        }
    }

    /**
     * Gets the menu name
     * @return null if not input, otherwise the menu name
     * TODO check the uniqness for present menu
     */
    private String getMenuName() {
        String menuName = null;
        if (! singleMenu_)
            menuName = getMenuViaDialog();
        else
            menuName = getSingleMenuViaDialog();
        
        // check that menuName is not empty
        if ((menuName != null) && 
            (menuName.length() == 0)) {
            JOptionPane.showMessageDialog(parentFrame_,
                                          "Cannot save the setting: the menu " +
                                          "name is empty.");
            menuName = null ;
        }
        return menuName;
    }

    /**
     * Gets the single menu setting configuration name
     * @return null if no name is found, otherwise the name
     */
    private String getSingleMenuViaDialog() {

        // This dialog has no folder field and does not pass a folder key to the manager.
        String result = null;
        JTextField newNameTF = new JTextField();

        SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,
                                                      "Save Settings",
                                                      "Enter details:\n",
                                                      new String[] {
                                                          "Settings Name:"},
                                                      new Component[] {
                                                          newNameTF});
        dlg.show();

        if (dlg.getUserChoice() == 0 /* OK Pressed */) {
            result = newNameTF.getText();
        }
        return result;
    }
    
    /**
     * Gets the folder and name of the menu from the user via dialog comuniation
     * @return the menu name, null if not found
     */
    private String getMenuViaDialog() {
        String result = null;
        JTextField newNameTF = new JTextField();

        JTextField newRootNameTF = new JTextField();

        SimpleInputDialog dlg = new SimpleInputDialog
          (parentFrame_,
           "Save Settings",
            "Enter details:\n",
            new String[] {"Folder Name <optional>:",
                          "Settings Name:"},
            new Component[] {newRootNameTF, newNameTF});
        dlg.show();

        if (dlg.getUserChoice() == 0 /* OK Pressed */) {
                // The folder key is handed over only on OK and before the name is returned,
                // because addMenuToOHSConfig runs afterwards and reads it.
                viewConfManager_.setMenuFolderKeyValue(newRootNameTF.
                                                       getText());
                result = newNameTF.getText();
        }
        return result;
    }
}
