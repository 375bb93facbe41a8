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
 * Action that saves the current settings of a view as a menu entry
 * through the view configuration manager.
 */

public class ManageConfigAction extends ActionSuperclass {

    public static final String cvsID_ =  "$Id: ManageConfigAction.java,v 1.8 2005/09/09 15:04:00 jdoe Exp $";
    /**
     * The frame to pop up.
     */
    private JFrame parentFrame_;

    /**
     * flag that indicate a single menu level
     */
    private boolean singleMenu_ = false;

    /**
     * The action name; equal to DEFAULT_REQUEST when the settings
     * are to be saved as the default ones for the current view.
     */
    private String requestDefault_;

    /**
     * The default configuration name
     */
    private final String DEFAULT = "default";

    /**
     * Request to save the settings as the default ones for the
     * current view.
     */
    private final String DEFAULT_REQUEST = "Save As Default";

    /**
     * Receives the folder key and does the adding and saving of the configuration.
     */
    private DbbViewConfigurationManager viewConfManager_;

    /**
     * @param parentframe the parent frame of the dialogs
     * @param menu the menu of the configurations
     * @param menurootname the configuration node the menu entries start with
     * @param vcmanager the manager that stores the configuration
     * @param name the name of the action to be performed
     * @param singleMenu true if the menu has a single level (no folders)
     */
    public ManageConfigAction(final JFrame parentframe,
                            final JMenu menu,
                            final String menurootname,
                            final DbbViewConfigurationManager vcmanager,
                            final String name,
                            final boolean singleMenu) {

        super(parentframe, name);

        parentFrame_ = parentframe;
        singleMenu_ = singleMenu;
        // The action name doubles as the request; only the name "Save As Default" selects the
        // default save.
        requestDefault_ = name;
        this.viewConfManager_ = vcmanager;
    }

    /**
     * Implementation of the abstract method <b/>actionPermormedImpl</b>.
     * Gets the menu name, adds the menu to the configuration and saves it.
     */
    public void actionPerformedImpl(final ActionEvent ev) {

        //check if the user has requested to save the config as the default one
        String menuName = null;
        // A default request skips the dialogs and always saves under "default".
        if (requestDefault_.equals(DEFAULT_REQUEST))
            menuName = DEFAULT;
        else
            menuName = getMenuName();

        if (menuName != null) {
            // The configuration is saved only when the manager reports the menu as added.
            boolean addedMenu =
                this.viewConfManager_.addMenuToOHSConfig(menuName);
            if (addedMenu)
                viewConfManager_.saveConfig();
        }

    }

    /**
     * Get the menu name.
     * It handles both the case single or the one that ask for the folder
     * and the menu name
     * @return the name of the menu to be added.
     */
    private String getMenuName() {
        String menuName = null;

        if (!singleMenu_)
            menuName = this.getMenuViaDialog();
        else
            menuName = this.getSingleMenuViaDialog();

        // An empty name is refused with a message. A name of blanks only is passed on.
        if (menuName != null && menuName.length() == 0) {
            JOptionPane.showMessageDialog(parentFrame_,
                                        "Cannot save the setting: the menu name is empty.");
            menuName = null;
        }
        return menuName;
    }

    /**
     * Asks only for the menu name, for menus without folders.
     */
    private String getSingleMenuViaDialog() {

        String menu = null;

        final JTextField newNameTF = new JTextField();

        final SimpleInputDialog dlg =
                new SimpleInputDialog(this.parentFrame_,
                                    "Save Settings",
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
     * Get the menu to be managed in a more user friendly way.
     * It is possible to put a menu in a folder.
     * The menu folder is optional.
     */
    private String getMenuViaDialog() {

        String menu = null;
        final JTextField newNameTF = new JTextField();
        final JTextField newRootNameTF = new JTextField();

        final SimpleInputDialog dlg =
                new SimpleInputDialog(this.parentFrame_,
                                    "Save Settings",
                                    "Enter details:\n",
                                    new String[] {"Folder Name <optional>:",
                                        "Settings Name:"},
                                    new Component[] {newRootNameTF, newNameTF});

        dlg.show();
        final int userChoice = dlg.getUserChoice();

        if (userChoice == 0) {
            // The folder is handed to the manager before the name is returned, even when empty. A
            // cancelled dialog leaves the manager's previous folder in place.
            viewConfManager_.setMenuFolderKeyValue(newRootNameTF.getText());
            menu = newNameTF.getText();
        }
        return menu;
    }
}
