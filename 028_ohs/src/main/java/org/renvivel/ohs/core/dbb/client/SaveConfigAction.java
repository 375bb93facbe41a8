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
 * Class that implements a simple action: usually binded to a menu item
 * selecting the current configuration to be saved on the Database
 * Builder Panel. 
 * The menu name could be inserted into a menu folder (if the folder
 * name is not an empty string) as a default or to a given menu object
 **/	


public class SaveConfigAction extends ActionSuperclass {

    public static final String cvsID_ = "$Id: SaveConfigAction.java,v 1.1 2005/02/11 10:41:43 jdoe Exp $";

    protected static String DEF_FOLDER_KEY 	= "defaultMenuFolder";
    protected static String DEF_NAME_KEY   	= "defaultMenuName";
    protected static String READ_ONLY           = "readOnly";

    protected static String ROWS 	= "rows";
    protected static String COLS 	= "cols";
    protected static String SORT 	= "sort";
    protected static String MENU_ITEM_FOLDER 	= "menuRoot";
    protected static String MENU_ITEM           = "menuName";
    protected static String NODE_SEPARATOR      = ".";

    protected static String EMPTY_NAME      = "";

    private JFrame      parentFrame_      = null;
    private DbbPanel    rowPanel_         = null;
    private DbbPanel    colPanel_         = null;
    private DbbPanel    sortPanel_        = null;
    private String      menuRoot_         = null;
    protected String    menuFolderKeyValue_ = EMPTY_NAME;
    private String      helperConfFile_   = null;
    private boolean     singleMenu_       = false;
    private JMenu       menu_             = null;
    private MenuMap     menuMap_          = null;
    private String      requestDefault_   = null;

    protected final String DEFAULT        = "default";
    protected final String DEFAULT_REQUEST= "Save As Default";

    private static Logger stdlog_ = 
	Logger.getLogger(SaveConfigAction.class);

    /**
     * Constructor: 
     * parent Frame (where dialog requiring to the user widget name), 
     * Menu object (where the menu item is inserted)
     * the rowDbbPanel, colDbbPanel (where the request are stored)
     * menu root node (where to insert this menu)
     * configuration file (where to store the configuration)
     * this action name
     * boolean value: if true => single menu (no menu folder)
     */
    public SaveConfigAction(JFrame parentFrame, final JMenu menu,
			    DbbPanel rowp, DbbPanel colp, DbbPanel sortp,
			    String menuRoot, String configFileLocation, 
			    String name, boolean singleMenu) {
	super(parentFrame, name);
	menu_ = menu;
	parentFrame_ = parentFrame;
	rowPanel_ = rowp;
	colPanel_ = colp;
	sortPanel_ = sortp;
	menuRoot_ = menuRoot;
	helperConfFile_ = configFileLocation;
	singleMenu_ = singleMenu;
	menuMap_ = new MenuMap();
	requestDefault_ = name;
    }
    	
    /**
     * Ask a MenuMap object containing the list of Map objects
     * via which it is possible to apply/edit an existing menu item
     */ 
    public MenuMap getMenuMap() {
	return menuMap_;
    }

    /**
     * ActionSuperclass actionPerformed Impl: 
     * called when the user select this action via menu item event.
     */
    public void actionPerformedImpl(ActionEvent e) {
	String menuName = null;
	// The Save As Default action skips the dialog and always stores under the fixed name
	// "default", in the current folder value.
	if (requestDefault_.equals(DEFAULT_REQUEST)) menuName = DEFAULT;
	else menuName = getMenuName();
	// A null name means the dialog was cancelled or the name was empty; then neither the tree nor
	// the file is touched.
	if (menuName != null) {
	    if (addMenuToOHSConfig(menuName)) {
		// save to config file
		OHSConfig.getInstance().saveSubTreeToPafFile
		    (helperConfFile_, menuRoot_);
	    }
	}
    }

    /**
     * Write the folder name and menu item name, acoording to the
     * user selections
     */
    protected String getMenuName() {
	String menuName = null;
	if (!singleMenu_) menuName = getMenuViaDialog();
	else menuName = getSingleMenuViaDialog();
	// avoid to write menu names if they are empty strings
	if (menuName != null && (menuName.length() == 0)) {
	    JOptionPane.showMessageDialog
		(parentFrame_,
		 "Cannot save the setting: the menu name is empty.");
	    menuName = null;
	}
	return menuName;
    }

    /**
     * Insert the menu item, as a node within the configuration tree;
     * the folder name (if present)
     * and the menu item name could be rewrited insert as a node within
     * menu-item.
     * The query list could be inserted as a rows, cols and sort children
     * if they are present.
     * The entire menu item group is inserted within the menuRoot_ node.
     */
    protected boolean addMenuToOHSConfig(String menuName) {
	OHSConfig oc = OHSConfig.getInstance();
	Cursor originalCursor = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	boolean actionDone = false;
	boolean ok = false;
	// A match needs both the same menu name and the same folder as menuFolderKeyValue_, so one
	// name may exist once per folder; the folder value must already be set by the dialog before
	// this call.
	GTreeNode node = this.menuAlreadyIn(menuName); // need to rinitialise
	// the command-name node if this already exists
	if (node != null) {
	    // if already in, should know if must rewrite it
	    if (node.getChild(READ_ONLY) != null) {
		String msg = "A configuration having this  \"" 
		    + menuName + "\" name is already stored \n"
		    +"and is in read only mode: "
		    +" cannot override the configuration";
		JOptionPane.showMessageDialog
		    (parentFrame_, msg, "Warning",
		     JOptionPane.WARNING_MESSAGE);
		ok = false;
	    } else {
		String msg = "A configuration having this  \"" 
		    + menuName + "\" name is already stored."
		    +"\nDo you want to overwrite it?.";
		int confirm = JOptionPane.showConfirmDialog
		    (parentFrame_, msg, "Confirmation",
		     JOptionPane.YES_NO_OPTION);
		if (confirm == JOptionPane.YES_OPTION) {
		    // remove the menuItem from menu
		    removeMenu(node);
		    // remove the configuration node from oc
		    oc.removeSubTree(node.getPathName());
		    ok = true;
		}
	    }
	} else ok = true;
	// When the user declines the overwrite or the entry is read only, nothing is written and false
	// is returned, so actionPerformedImpl does not save the file.
	if (ok) {
	    int subNodeNumber = 0;
	    // create a node for the new menu item name
	    while (oc.getNode(menuRoot_ + NODE_SEPARATOR 
			      + subNodeNumber) != null) {
		subNodeNumber ++;
	    }
	    String startingNodeName = menuRoot_ + NODE_SEPARATOR 
		+ subNodeNumber;
	    oc.setValue(startingNodeName + NODE_SEPARATOR + MENU_ITEM,
			menuName);
	    if (!menuFolderKeyValue_.trim().equals(EMPTY_NAME)) {
		oc.setValue(startingNodeName + NODE_SEPARATOR + MENU_ITEM_FOLDER,
			    menuFolderKeyValue_);
	    }
	    // create new configuration queries nodes (rows, cols, sort)
	    if (rowPanel_ != null) {
		this.appendWidgetConf(startingNodeName,rowPanel_, ROWS);
	    }
	    if (colPanel_ != null) {
		this.appendWidgetConf(startingNodeName, colPanel_, COLS);
	    }
	    if (sortPanel_ != null) {
		this.appendWidgetConf(startingNodeName, sortPanel_, SORT);
	    }
	    // The entry counts as done only if updateMenu finds the menuName child just written and
	    // builds an action for it.
	    if (updateMenu(startingNodeName) != null) {
		actionDone = true;
	    }
	}
	// The cursor is restored on every normal return path; an exception thrown above would leave
	// the wait cursor set.
	parentFrame_.setCursor(originalCursor);
	return actionDone;
    }

    /**
     * Remove the menuItem from the menu tree and
     * remove the corresponding node
     */
    public void removeMenu(GTreeNode node) {
	GTreeNode subNode = node.getChild(MENU_ITEM);
	String menuName = subNode.getValue();
	// check if the menu item is in a folder or not
	subNode = node.getChild(MENU_ITEM_FOLDER);
	JMenuItem item = null;
	// A folder value of blanks alone is treated as no folder, matching how updateMenu placed the
	// item.
	if (subNode != null && !subNode.getValue().trim().
	    equals(EMPTY_NAME)) {
	    // menu item in a folder
	    String folderName = subNode.getValue();
	    JMenu folder = menuMap_.getMenuFolder(folderName);
	    item = menuMap_.removeMenuItem(folderName, menuName);
	    if (item != null) {
		// Assumes the folder is registered in menuMap_ whenever an item is found under it.
		folder.remove(item);
	    }
	} else {
	    // single menu (no folder)
	    item = menuMap_.removeMenuItem(menuName);
	    if (item != null) {
		menu_.remove(item);
	    }
	}
    }

    /**
     * Add the menu items parsing the application configuration file
     * Tree (OHSConfig). The entry point should be the menuRoot_ node
     */
    public void addMenus(String menuRoot) {
	GTreeNode menuRootNode = OHSConfig.getInstance().getNode(menuRoot);
	if (menuRootNode != null) {
	    Enumeration children = menuRootNode.getChildren();
	    while (children.hasMoreElements()) {
		GTreeNode node = (GTreeNode)(children.nextElement());
		updateMenu(node.getPathName());
	    }
	}
    }		

    /**
     * Set the values to the current configuration GUI
     * already saved:
     */
    public void applyDefault(String menuFolderName) {
	String folderName = null;
	ActionSuperclass a = null;
	OHSConfig oc = OHSConfig.getInstance();
	folderName = oc.getValue(menuFolderName + NODE_SEPARATOR + DEF_FOLDER_KEY);
	String menuItemName = oc.getValue(menuFolderName + NODE_SEPARATOR + DEF_NAME_KEY);
	// Assumes the default folder key exists in the tree; an empty folder value selects an item
	// placed directly in the menu.
	if (!folderName.equals(""))
	    a = (ActionSuperclass) menuMap_.getActionMenu(folderName, menuItemName);
	else a = (ActionSuperclass) menuMap_.getActionMenu(menuItemName);
	if (a != null) {
	    // The stored action is run directly with an empty command, without any menu event.
	    a.actionPerformedImpl(new ActionEvent
				  (a, 0, ""));
	}
    }
		
    /**
     * Adds (creates) a Menu item to the menu Object; using its label 
     * and key (Name, value) putted into the application Configuration tree
     * (OHSConfig). 
     * Create a configuration action involving the rowPanel_, colPanel_,
     * sortPanel_ and added to that menu item. 
     */
    public ConfigWidgetValuesAction updateMenu(String menuItemKey) {
	JMenuItem menuItem = null;
	String menuFolderName = EMPTY_NAME;
	ConfigWidgetValuesAction a = null;
	// rebuild menu 
	GTreeNode menuItemNode = OHSConfig.getInstance().getNode(menuItemKey);
	GTreeNode colConfNode = null;
	GTreeNode rowConfNode = null;
	GTreeNode sortConfNode = null;
	GTreeNode nameNode = null;
	if (menuItemNode != null) {
	    colConfNode = menuItemNode.getChild(COLS);
	    rowConfNode = menuItemNode.getChild(ROWS);
	    sortConfNode = menuItemNode.getChild(SORT);
	    nameNode = menuItemNode.getChild(MENU_ITEM);
	}
	if (nameNode != null) {
	    String menuItemName = nameNode.getValue();
	    // initialise a new action 
	    a = new ConfigWidgetValuesAction
		(parentFrame_, menuItemName, 
		 colConfNode, rowConfNode, sortConfNode,
		 colPanel_, rowPanel_, sortPanel_);
	    // insert the menu item in the right position
	    GTreeNode folderNode = menuItemNode.getChild(MENU_ITEM_FOLDER);
	    if (folderNode != null) { 
		menuFolderName = folderNode.getValue();
	    }
	    // Items with a blank folder go straight into menu_; otherwise the folder submenu is
	    // created on first use and reused afterwards through menuMap_.
	    if (!menuFolderName.trim().equals(EMPTY_NAME)) {
		// menu item in a folder
		JMenu folder = menuMap_.getMenuFolder(menuFolderName);
		if (folder == null) { // folder doesn't exist
		    // create folder
		    stdlog_.debug("create menu folder: " + menuFolderName);
		    folder = new JMenu(menuFolderName);
		    menuMap_.addMenuFolder(menuFolderName, menu_.add(folder));
		}
		// add the menu item to the folder
		menuItem = folder.add(a);
		menuMap_.addMenuItem(menuFolderName, menuItemName, menuItem, a);
	    } else {
		// insert the new menu item
		menuItem = menu_.add(a);
		menuMap_.addMenuItem(menuItemName, menuItem, a);
	    }
	}
	return a;
    }

    /**
     * Write the StringBuffer object contained the configuration to
     * the predefined File
     */
    public boolean writeConfigFile(StringBuffer sbuffer) {
	PrintWriter pw = null;
	boolean fileCreated = true;
	try {
	    if (sbuffer != null) {
		// A null buffer writes nothing and still reports true.
		pw = new PrintWriter(new FileWriter(helperConfFile_));
		pw.println(sbuffer.toString());
		// The writer is closed only on success; on an IOException it stays open.
		pw.close();
	    }
	} catch (IOException ex) {
	    stdlog_.error
		("File \"" + helperConfFile_ +"\" not written", ex);
	    fileCreated = false;
	}			
	return fileCreated;
    }

    /**
     * Write the features of a widget panel within the tree OSHConfig;
     * Only the active widgets, into the panel are registered as nodes. 
     * Each node will have three attributes:  name, value and order 
     * (order in which the widget is inserted into the panel)
     */
    public void appendWidgetConf(String mothersNodeName, 
				 DbbPanel wp,
				 String confName) {
	// add rows nodes
	String subNodeName = null;
	OHSConfig oc = OHSConfig.getInstance();
	DbbWidget[] allWidgets = wp.getAllWidgets();
	DbbWidget[] activeWidgets = wp.getActiveWidgets();
	String name = null;
	String value = null;
	// rows nodes 
	for (int aw = 0; aw < activeWidgets.length; aw++) {
	    name = activeWidgets[aw].getLabel().getText();
	    // Single quotes in the value are replaced by spaces before storing; the inactive widgets
	    // written below keep their value unchanged.
	    value = activeWidgets[aw].get().replace('\'',' ');
	    subNodeName = mothersNodeName + NODE_SEPARATOR + confName 
		+ NODE_SEPARATOR + aw + NODE_SEPARATOR;
	    oc.setValue(subNodeName + "name", name);
	    oc.setValue(subNodeName + "value", value);
	    // order to be inserted
	    oc.setValue(subNodeName + "order", aw);
	}
	// continue from active widgets as a base position
	int insertPosition = activeWidgets.length;
	for (int w = 0; w < allWidgets.length; w++) {
	    name = allWidgets[w].getLabel().getText();
	    boolean newRow = false;
	    for (int aw = 0; aw < activeWidgets.length; aw++) {
		// Widgets are matched by label text, so two widgets sharing a label are treated as one and
		// the second is never stored as inactive.
		if (activeWidgets[aw].getLabel().getText().
		    equals(name)) {
		    newRow = true;
		}
	    }
	    if (newRow == false) {
		value = allWidgets[w].get();
		subNodeName = mothersNodeName + NODE_SEPARATOR + confName 
		    + NODE_SEPARATOR + insertPosition + NODE_SEPARATOR;
		oc.setValue(subNodeName + "name", name);
		oc.setValue(subNodeName + "value", value);
		oc.setValue(subNodeName + "order", insertPosition);
		insertPosition++;
	    }
	}
    }

    /**
     * looking if a menuName is already into the menuRoot_ node
     * within the current menu folder
     */
    protected GTreeNode menuAlreadyIn(String menuName) {
	GTreeNode ret = null;
	GTreeNode menuRootNode = OHSConfig.getInstance().getNode(menuRoot_);
	GTreeNode node = null;
	String folderName = "";
	String nodeMenuName = "";
	if (menuRootNode != null) {
	    Enumeration children = menuRootNode.getChildren();
	    while (children.hasMoreElements()) {
		node = ((GTreeNode)(children.nextElement()));
		folderName = "";
		nodeMenuName = "";
		// search if menuName and menuFolder are already written
		// below the  menuRoot_ node
		GTreeNode nameNode = node.getChild(MENU_ITEM);
		GTreeNode folderNode = node.getChild(MENU_ITEM_FOLDER);
		if (nameNode != null) nodeMenuName = nameNode.getValue();
		if (folderNode != null) folderName = folderNode.getValue();
		// Folder names are compared after trimming, but menu names must match exactly and an entry
		// with no name never matches.
		if (folderName.trim().equals
		    (menuFolderKeyValue_.trim()) && 
		    !nodeMenuName.equals("") && 
		    nodeMenuName.equals(menuName)) {
		    ret = node;
		    break;
		}
	    }
	}
	return ret;
    }

    /**
     * Dialog to insert either a name for the widget selection
     */
    public String getSingleMenuViaDialog() {
	String ret = null;
	// Resets the folder so a single menu entry is always saved and looked up outside any folder.
	this.menuFolderKeyValue_ = EMPTY_NAME;
	JTextField nameTField = new JTextField();
	SimpleInputDialog d = new SimpleInputDialog
	    (parentFrame_,
	     "Save Settings",
	     "Enter details:\n",
	     new String[] {"Settings Name:" },
	     new Component[] { nameTField });
	d.show();
	// 0: the user confirmed the dialog
	if (d.getUserChoice() == 0) {
	    ret = nameTField.getText();
	}
	return ret;
    }

    /**
     * Dialog to insert folder and menu item names for the saved selection
     */
    public String getMenuViaDialog() {
	String ret = null;
	// Reset first so a cancelled dialog leaves no folder from an earlier save.
	menuFolderKeyValue_ = EMPTY_NAME;
	JTextField nameTField = new JTextField();
	JTextField folderTField = new JTextField();
	SimpleInputDialog d = new SimpleInputDialog
	    (parentFrame_,
	     "Save Settings",
	     "Enter details:\n",
	     new String[] {"Folder Name <optional>:","Settings Name:" },
	     new Component[] { folderTField, nameTField });
	d.show();
	// 0: the user confirmed the dialog
	if (d.getUserChoice() == 0) {
	    menuFolderKeyValue_ = folderTField.getText();
	    ret = nameTField.getText();
	}
	return ret;
    }
}
