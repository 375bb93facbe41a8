/*
 * Saves the current row, column and sort panel widget settings as a numbered entry under a menu
 * root in the OHSConfig tree, writes that subtree to a helper file, and adds a menu item that
 * reapplies the entry. A save runs in this order: actionPerformedImpl, getMenuName and its dialog,
 * addMenuToOHSConfig, menuAlreadyIn and removeMenu for overwrites, appendWidgetConf, then
 * updateMenu. The dialogs set menuFolderKeyValue_, which menuAlreadyIn and addMenuToOHSConfig read
 * afterwards. A MenuMap instance records which JMenu folder, item and action belongs to each saved
 * name. addMenus rebuilds the menu from stored entries, and applyDefault runs the stored default
 * entry.
 */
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
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

public class SaveConfigAction extends ActionSuperclass {

  public static final String cvsID_ = "$Id: SaveConfigAction.java,v 1.15 2003/06/11 09:56:41 devuser Exp $";

  protected static String DEF_FOLDER_KEY = "defaultMenuFolder";
  protected static String DEF_NAME_KEY = "defaultMenuName";
  protected static String READ_ONLY = "readOnly";
  protected static String ROWS = "rows";
  protected static String COLS = "cols";
  protected static String SORT = "sort";
  protected static String MENU_ITEM_FOLDER = "menuRoot";
  protected static String MENU_ITEM = "menuName";

  protected static String NODE_SEPARATOR = ".";
  protected static String EMPTY_NAME = "";

  private static Category stdlog_=Category.getInstance(SaveConfigAction.class);

//... instance variables ...

  private JFrame parentFrame_;

  private DbbPanel rowPanel_;
  private DbbPanel colPanel_;
  private DbbPanel sortPanel_;

  private String menuRoot_;
  protected String menuFolderKeyValue_ = EMPTY_NAME;
  private String  helperConfFile_;

  private boolean singleMenu_ = false;

  private JMenu menu_=null;
  private MenuMap menuMap_ = null;

  private String requestDefault_;

  protected final String DEFAULT = "default";
  protected final String DEFAULT_REQUEST = "Save As Default";

  public MenuMap getMenuMap() {
    return menuMap_;
  }

  public void actionPerformedImpl(ActionEvent e) {

    String menuKey=null;

    // requestDefault_ holds the action name key. When it equals "Save As Default", no dialog is
    // shown and the entry is saved as "default", with menuFolderKeyValue_ used at whatever value
    // it already holds.
    if(requestDefault_.equals(DEFAULT_REQUEST)) menuKey = DEFAULT;
    else menuKey = getMenuName();

    // The subtree is written to the helper file only when a null name was not returned and
    // addMenuToOHSConfig reports that a menu action was created.
    if(menuKey != null && addMenuToOHSConfig(menuKey))
        OHSConfig.getInstance().saveSubTreeToPafFile(helperConfFile_,menuRoot_);
  }

  protected String getMenuName() {

    String menuKey=null;

    if(singleMenu_) menuKey = getSingleMenuViaDialog();
    else            menuKey = getMenuViaDialog();

    // A cancelled dialog gives null with no message, while an empty name shows the message and is
    // then turned into null, so both cases stop the save.
    if(menuKey != null && menuKey.length() == 0) {
      JOptionPane.showMessageDialog(parentFrame_, "Cannot save the setting: the menu name is empty.");
      menuKey = null;
    }

    return menuKey;
  }

  protected boolean addMenuToOHSConfig(String menuName) {

    boolean ret = false;

    //... Add a setting under the first free index below the menu root

    OHSConfig paf = OHSConfig.getInstance();

    boolean add_it = false;

    //... check if the menu name is already present, in such case remove it from the tree
    //    and override it

    Cursor cursor = parentFrame_.getCursor();
    // The cursor saved just above is restored on every path through this method, including the
    // read-only and declined-overwrite paths.
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    GTreeNode menuNode = menuAlreadyIn(menuName);

    if(menuNode != null) {
      // The mere presence of a readOnly child blocks overwriting, whatever its value; add_it stays
      // false, so the method returns false and nothing is saved.
      if(menuNode.getChild(READ_ONLY) != null) {
        //...menu node not accessible: read mode only
        JOptionPane.showMessageDialog(parentFrame_, "A configuration having this  \"" + menuName + "\" name is already stored \nand is in read only mode:  cannot override the configuration", "Warning", JOptionPane.WARNING_MESSAGE);
      }
      else {
        int option = JOptionPane.showConfirmDialog(parentFrame_, "A configuration having this  \"" + menuName + "\" name is already stored.\nDo you want to overwrite it?.",  "Confirmation", JOptionPane.YES_NO_OPTION);
        if(option == JOptionPane.YES_OPTION) {
          //... remove the old menu
          removeMenu(menuNode);
          // The old item is removed from both the menu and the config tree, so the new entry can
          // reuse the freed index in the loop below.
          paf.removeSubTree(menuNode.getPathName());
          add_it = true;
        }
      }
    }
    else add_it = true;

    if(add_it)  {

      // Finds the lowest unused numeric child of the root. For example, with root.0 and root.2
      // present, root.0 exists, root.1 does not, so the new entry becomes root.1.
      int i=0;
      while(paf.getNode(menuRoot_ +NODE_SEPARATOR+ i) != null) i++;
      String menuRoot = menuRoot_ +NODE_SEPARATOR+ i;

      paf.setValue(menuRoot +NODE_SEPARATOR+ MENU_ITEM, menuName);

      //--  Only if a real 'folder' name is typed... insert the item folder into the config file
      if(!menuFolderKeyValue_.trim().equals(EMPTY_NAME))
        paf.setValue(menuRoot +NODE_SEPARATOR+ MENU_ITEM_FOLDER, menuFolderKeyValue_);

      // Each non-null panel writes its widgets under its own key (rows, cols or sort) inside the
      // new entry.
      if(rowPanel_ != null)  appendWidgetConf(menuRoot,rowPanel_,ROWS); 
      if(colPanel_ != null)  appendWidgetConf(menuRoot,colPanel_,COLS); 
      if(sortPanel_!= null) appendWidgetConf(menuRoot,sortPanel_,SORT); 

      //...Update the menu using just added configuration  info
      if(updateMenu(menuRoot)!=null) ret=true;
    }

     parentFrame_.setCursor(cursor);

    return ret;
  }

  public void removeMenu(GTreeNode menu) {
    // Entries with no folder or a blank folder live directly in menu_; others are removed from
    // their folder JMenu, which itself stays in place even when left empty.
    String menuName = menu.getChild(MENU_ITEM).getValue();
    GTreeNode menuFolder = menu.getChild(MENU_ITEM_FOLDER);
    if(menuFolder == null || menuFolder.getValue().trim().equals(EMPTY_NAME)) {
      JMenuItem ret = menuMap_.removeMenuItem(menuName);
      if (ret !=null) menu_.remove(ret);
    }
    else {
      String mf = menuFolder.getValue();
      JMenu jmf = menuMap_.getMenuFolder(mf);
      JMenuItem ret = menuMap_.removeMenuItem(mf,menuName);
      if (ret !=null) jmf.remove(ret);
    }
  }

  /**
   * Every child of the root is passed to updateMenu, which skips any child lacking a menuName
   * node.
   */
  public void addMenus(String schernaRoot) {

    OHSConfig paf = OHSConfig.getInstance();
    GTreeNode node = paf.getNode(schernaRoot);
    if(node != null) {
      for (Enumeration e = node.getChildren() ; e.hasMoreElements() ;) {
        GTreeNode nodeTmp =  (GTreeNode)e.nextElement();
        updateMenu(nodeTmp.getPathName());
     }
    }
  }

  public void applyDefault(String schernaRoot) {

    ActionSuperclass action = null;
    String menuName = null;
    String menuFolder = null;
    OHSConfig paf = OHSConfig.getInstance();

    // The default is named by two keys under the given root; an empty folder value selects the
    // lookup for items outside any folder.
    menuFolder = paf.getValue(schernaRoot +NODE_SEPARATOR+DEF_FOLDER_KEY);
    menuName   = paf.getValue(schernaRoot +NODE_SEPARATOR+DEF_NAME_KEY);

    if(!menuFolder.equals(EMPTY_NAME))
       action = (ActionSuperclass ) menuMap_.getActionMenu(menuFolder, menuName);
    else
       action =  (ActionSuperclass)menuMap_.getActionMenu(menuName);

    //Apply the default settings
    if(action != null)
       action.actionPerformedImpl(new ActionEvent(action,0,EMPTY_NAME));
  }

  /**
   * Builds a ConfigWidgetValuesAction from the entry's stored cols, rows and sort nodes and
   * attaches it to the menu. It returns null when the node or its menuName child is missing;
   * otherwise it returns the new action.
   */
  public ConfigWidgetValuesAction updateMenu(String schernaRoot)
  {
    String menuFolder=EMPTY_NAME;
    JMenu menu=null;
    ConfigWidgetValuesAction action = null;

    OHSConfig paf = OHSConfig.getInstance();
    GTreeNode node = paf.getNode(schernaRoot);
    GTreeNode colNode = null, rowNode = null, sortNode = null;
    GTreeNode menuName = null;

    if(node != null)
    {
	    colNode  = node.getChild(COLS);
	    rowNode  = node.getChild(ROWS);
        sortNode = node.getChild(SORT);
	    menuName = node.getChild(MENU_ITEM);
    }

    if(menuName != null)
    {

       String menuNameVal = menuName.getValue();

       action =  new ConfigWidgetValuesAction
       (
           parentFrame_,
           menuNameVal,
           colNode,
           rowNode,
           sortNode,
           colPanel_,
           rowPanel_,
           sortPanel_
       );

       GTreeNode folRoot = node.getChild(MENU_ITEM_FOLDER);
       if(folRoot != null) menuFolder = folRoot.getValue();

       if(!menuFolder.trim().equals(EMPTY_NAME))
       {
          menu = menuMap_.getMenuFolder(menuFolder);
          // Folders are created lazily, the first time an entry names them.
          if(menu==null)
          {
            //Create a new folder
                     stdlog_.debug("create menu folder: " + menuFolder);
            menu = new JMenu(menuFolder);
            // JMenu.add(JMenuItem) returns its argument, so the component stored here is the new
            // JMenu itself, which getMenuFolder later casts back.
            menuMap_.addMenuFolder(menuFolder,menu_.add(menu));
          }
          JMenuItem menuItem = menu.add(action);
          menuMap_.addMenuItem(menuFolder,menuNameVal,menuItem,action);
        }
        else
        {
            JMenuItem menuItem = menu_.add(action);
            menuMap_.addMenuItem(menuNameVal,menuItem,action);
        }
      }
      return action;
    }

  /**
   * A null buffer writes nothing and still returns true; only an IOException yields false, after
   * logging.
   */
  public boolean writeConfigFile(StringBuffer buf) {

    boolean ret = true;

    try {
      if(buf != null) {
        PrintWriter pw = new PrintWriter(new FileWriter(helperConfFile_));
        pw.println(buf.toString());
        pw.close();
      }
    }
    catch (IOException ex) {
      stdlog_.error("File \"" + helperConfFile_  + "\" not written",ex);
      ret = false;
    }
    return ret;
  }

  /**
   * Stores active widgets first, in their active order, then the remaining widgets numbered on
   * from there. For example, with widgets A, B, C and active [C, A], C goes to index 0, A to 1 and
   * B to 2. An order entry is also saved alongside each name and value.
   */
  public void appendWidgetConf(String menuRoot, DbbPanel panel, String cKeyName) {

    OHSConfig paf = OHSConfig.getInstance();

    DbbWidget[] dWdgs = panel.getAllWidgets();
    DbbWidget[] dWActiveWdgs = panel.getActiveWidgets();
    String label, value;
    for(int i=0; i < dWActiveWdgs.length; i++)	{
      label = dWActiveWdgs[i].getLabel().getText ();
      value = dWActiveWdgs[i].get();
      // In active widget values, apostrophes are replaced by spaces before storing.
      value = value.replace('\'',' ');
      String labelKey =  menuRoot +NODE_SEPARATOR+ cKeyName +NODE_SEPARATOR+ i +NODE_SEPARATOR;
      paf.setValue(labelKey+"name",label);
      paf.setValue(labelKey+"value",value);
      paf.setValue(labelKey+"order",i);
    }
    int order = dWActiveWdgs.length;
    for(int i=0; i < dWdgs.length; i++)	{
      label = dWdgs[i].getLabel().getText ();
      boolean add=true;
      for(int j=0; j < dWActiveWdgs.length; j++) {
        // Inactive widgets are matched to active ones by label text, so two widgets sharing a
        // label count as one.
        if(dWActiveWdgs[j].getLabel().getText().equals(label))add=false;
      }
      if(add) {
        value = dWdgs[i].get();
        String labelKey =  menuRoot +NODE_SEPARATOR+ cKeyName +NODE_SEPARATOR+ order +NODE_SEPARATOR;
        paf.setValue(labelKey+"name",label);
        paf.setValue(labelKey+"value",value);
        paf.setValue(labelKey+"order",order++);
      }
    }
  }

  /**
   * Returns the first child of the root whose trimmed folder equals the trimmed
   * menuFolderKeyValue_ and whose name equals menuName exactly. Entries with an empty name never
   * match, and null is returned when the root node is absent.
   */
  protected GTreeNode menuAlreadyIn(String menuName) {

    GTreeNode node = null;
    OHSConfig paf = OHSConfig.getInstance();
    GTreeNode root = paf.getNode(menuRoot_);

    String menuNameVal = EMPTY_NAME;

    String menuFolderVal = EMPTY_NAME;


    if(root == null) return null;
    for (Enumeration e = root.getChildren() ; e.hasMoreElements() ;) {
      node =  (GTreeNode)e.nextElement();
      GTreeNode menuItem = node.getChild(MENU_ITEM);
      GTreeNode folder = node.getChild(MENU_ITEM_FOLDER);

 	  if(menuItem != null) menuNameVal = menuItem.getValue();
 	  else menuNameVal = EMPTY_NAME;
	  if(folder != null) menuFolderVal = folder.getValue();
	  else menuFolderVal = EMPTY_NAME;

	  if(!menuFolderVal.trim().equals(menuFolderKeyValue_.trim()))continue;
	  if(!menuNameVal.equals(EMPTY_NAME)) {
	    if(menuNameVal.equals(menuName)) return node;
	  }
    }
    return null;
  }

  /**
   * Prompts user for the name.
   *
   */
  public String getSingleMenuViaDialog() {
    // Single-menu mode always saves outside any folder, so the folder key is cleared before
    // asking.
    menuFolderKeyValue_= EMPTY_NAME;
    JTextField setupName1 = new JTextField();
    SimpleInputDialog dialog = new SimpleInputDialog
    (
        parentFrame_,
        "Save Settings",
        "Enter details:\n",
        new String[] {"Settings Name:"}, new Component[] {setupName1});

    dialog.show();

    String response = null;

    if(dialog.getUserChoice() == JOptionPane.OK_OPTION) {
      response=setupName1.getText();
    }

    return response;
  }

  /**
   * Prompts user for the folder and the name.
   *
   */
  public String getMenuViaDialog() {
    // Cleared first so that a cancelled dialog leaves no folder from an earlier save; the folder
    // text is taken only on OK.
    menuFolderKeyValue_= EMPTY_NAME;
    JTextField setupName1 = new JTextField();
    JTextField menuFolderName_ = new JTextField();
    SimpleInputDialog dialog = new SimpleInputDialog
    (
        parentFrame_,
        "Save Settings",
        "Enter details:\n",
        new String[] {"Folder Name <optional>:", "Settings Name:"}, new Component[] {menuFolderName_, setupName1});

    dialog.show();

    String settingsName = null;

    if(dialog.getUserChoice() == JOptionPane.OK_OPTION) {
      menuFolderKeyValue_=menuFolderName_.getText();
      settingsName=setupName1.getText();
    }

    return settingsName;
  }

  //...............................................................................

  private final void initFields() {
      singleMenu_ = false;
      menu_ = null;
      menuMap_ = null;
      menuFolderKeyValue_ = EMPTY_NAME;
   }

  /**
   * actionNameKey is used both as the superclass action name and as the selector tested in
   * actionPerformedImpl.
   */
  public SaveConfigAction(
    JFrame frame,
    JMenu  myMenu,
    DbbPanel rowPanel,
    DbbPanel colPanel,
    DbbPanel sortPanel,
    String menuRoot,
    String helperConfFile,
    String actionNameKey,
    boolean singleMenu) {

    super(frame,actionNameKey);

    initFields();

    menu_ = myMenu;
    parentFrame_ = frame;
    rowPanel_=rowPanel;
    colPanel_=colPanel;
    sortPanel_=sortPanel;
    menuRoot_=menuRoot;
    helperConfFile_ = helperConfFile;
    singleMenu_ = singleMenu;
    // Each instance has its own MenuMap, so it finds only the items that this instance added.
    menuMap_ = new MenuMap();
    requestDefault_ = actionNameKey;
  }
}
