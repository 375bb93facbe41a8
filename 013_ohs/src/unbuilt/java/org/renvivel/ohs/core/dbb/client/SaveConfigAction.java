package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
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
 * This class performs the following tasks:
 * - saves the panel widget configuration in the standard config file.
 * - adds a menu item with that name into the current application menubar
 * - if selected from the menu item, it sets the panel widgets using the
 *   values saved in the configuration file 
 *
 */

public class SaveConfigAction extends ActionSuperclass{

    public static final String cvsID_="$Id: SaveConfigAction.java,v 1.7 2005/09/07 15:31:00 jdoe Exp $";

    //The strings below are used to create / get the proper configuration file nodes
    protected static String DEF_FOLDER_KEY="defaultMenuFolder";
    protected static String DEF_NAME_KEY="defaultMenuName";
    protected static String READ_ONLY="readOnly";
    protected static String ROWS="rows";
    protected static String COLS="cols";
    protected static String SORT="sort";
    protected static String MENU_ITEM_FOLDER="menuRoot";
    protected static String MENU_ITEM="menuName";
   
    protected static String NODE_SEPARATOR=".";
    protected static String EMPTY_NAME="";
    
    private JFrame  parentFrame_ = null;
    private DbbPanel rowPanel_ = null;
    private DbbPanel colPanel_ = null;
    private DbbPanel sortPanel_ = null;
    private String menuRoot_;
    protected String menuFolderKeyValue_=EMPTY_NAME;
    private String helperConfFile_;
    private boolean singleMenu_=false;
    
    private JMenu menu_=null;
    private MenuMap menuMap_=null;
    private String requestDefault_=null;
    protected final String DEFAULT="default";
    protected final String DEFAULT_REQUEST="Save As Default";
    
    private static Logger stdlog_ = Logger.getLogger(SaveConfigAction.class.getName());
    
/**
 * Constructor
 * @param parentFrame
 * @param menu
 * @param rowPanel
 * @param colPanel
 * @param sortPanel
 * @param menuRoot
 * @param helperConfFile
 * @param name
 * @param singleMenu
 */
    public SaveConfigAction(JFrame parentFrame,JMenu menu,DbbPanel rowPanel, DbbPanel colPanel, DbbPanel sortPanel,String menuRoot,String helperConfFile,String name,boolean singleMenu){
      super(parentFrame,name);
      menu_=menu;
      parentFrame_=parentFrame;
      rowPanel_ = rowPanel;
      colPanel_ = colPanel;
      sortPanel_ = sortPanel;
      menuRoot_=menuRoot;
      helperConfFile_=helperConfFile;      
      singleMenu_=singleMenu;
      menuMap_=new MenuMap();
      // The action name also sets the request type: the name "Save As Default" makes
      // actionPerformedImpl save under "default" without a dialog.
      requestDefault_=name;
    }
    
    public MenuMap getMenuMap(){
      return menuMap_;
    }
    
    /**
     * add a new menu name to the standard configuration file
     * The menu name is prompted to the user.
     * @param ev
     */
    public void actionPerformedImpl(ActionEvent ev) {
        String menuName=null;
        
        if (requestDefault_.equals(DEFAULT_REQUEST)){
          menuName=DEFAULT;    
        }else{
          menuName=getMenuName();  
        }//end of if
        
        if (menuName!=null){
          //menuName is not null if it is not empty and the user does not cancel the dialog
          boolean addedMenu=addMenuToOHSConfig(menuName);
          if (addedMenu){
            //update the configuration file
            OHSConfig config=OHSConfig.getInstance();
            // The file is rewritten only after a successful in-memory add, and only the subtree
            // below menuRoot_ is written.
            config.saveSubTreeToPafFile(helperConfFile_,menuRoot_);
          }//end of if
        }
    }//end of actionPerformedImpl

    /**
     * Returns null on cancel or on an empty name. An empty name is reported to the user, and
     * nothing is saved.
     */
    private String getMenuName(){
      String menuName=null;
      if (!singleMenu_){
        menuName=getMenuViaDialog();
      }else{
        menuName=getSingleMenuViaDialog();
      }//end of else
      if (menuName!=null){
        if (menuName.length()==0){
          //menuName is not null if the user does not cancel the dialog but it is an empty name
          JOptionPane.showMessageDialog(parentFrame_, "Cannot save the setting: the menu name is empty.");
          menuName=null;         
        }
      }//end of if
      return menuName;
    }
    /**
     * @param menuName
     * @return true if the new menu was added into
     *  the in-memory static Configuration object (see OHSConfig class): for any
     *  successful menu add, it is necessary to call the saveSubTreeToPafFile()
     *  method of the OHSConfig object.
     *  For this, see the stuff done into this class actionPerformedImpl()
     *  
     *  If it is not possible to add the menu, the reason is 
     *  reported on the screen for the user
     */
    private boolean addMenuToOHSConfig(String menuName){
      
        boolean result=false;
        boolean okToAdd=false;
        OHSConfig stdConfig=OHSConfig.getInstance();
         
        // Kept so the original cursor can be put back after the save.
        Cursor currentCursor=parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A clash needs the same trimmed folder as entered in the dialog and the same name. A
        // readOnly child blocks overwriting.
        GTreeNode menu=menuAlreadyIn(menuName);
        if (menu!=null){
          //Menu name already in use
          if (menu.getChild(READ_ONLY)!=null) {
            JOptionPane.showMessageDialog(parentFrame_, "A configuration having this  \""+menuName+ "\" name is already stored \n"+
                "and is in read only mode: "+
                " cannot override the configuration","Warning",JOptionPane.WARNING_MESSAGE);
          }else{
            //Ask for confirmation to overwrite the previous configuration
            int overwrite = JOptionPane.showConfirmDialog(parentFrame_,
                "A configuration having this  \""+menuName+ "\" name is already stored."
                +"\nDo you want to overwrite it?.",
                "Confirmation", JOptionPane.YES_NO_OPTION);
            if (overwrite==JOptionPane.YES_OPTION){
              // The old item leaves the menubar and the config before the new entry is built, so
              // its freed slot can be reused by the index search below.
              removeMenu(menu);
              stdConfig.removeSubTree(menu.getPathName());
              okToAdd=true;
            }//end of if

          }//end of else
        }else{
          okToAdd=true;
        }//end of else

        if (okToAdd){
          //Create a new menu
          int newIndexMenu=0;

          //find the menu index position
          while(stdConfig.getNode(menuRoot_+NODE_SEPARATOR+newIndexMenu)!=null) {
            // Uses the first free numeric slot. With menuRoot.0 and menuRoot.1 present, the new
            // entry goes to menuRoot.2; a gap left by a removal is filled first.
            newIndexMenu++;
          }//end of while

          String menuRoot=menuRoot_+NODE_SEPARATOR+newIndexMenu;
          stdConfig.setValue(menuRoot+NODE_SEPARATOR+MENU_ITEM,menuName);
          // A blank folder is not stored, so the entry is placed at the top level of the menu when
          // reloaded.
          if (!menuFolderKeyValue_.trim().equals(EMPTY_NAME)){
            stdConfig.setValue(menuRoot+NODE_SEPARATOR+MENU_ITEM_FOLDER,menuFolderKeyValue_);
          }//end if
          //Add the row,col and sort widget value descriptors into the in-memory
          //configuration tree

          if (rowPanel_!=null){
            appendWidgetConf(menuRoot,rowPanel_,ROWS);
          }//end of if
          if (colPanel_!=null){
            appendWidgetConf(menuRoot,colPanel_,COLS);
          }//end of if
          if (sortPanel_!=null){
            appendWidgetConf(menuRoot,sortPanel_,SORT);
          }

           //Update the menu Bar
          if (updateMenu(menuRoot)!=null){
            // updateMenu returns null when the node has no menuName child, so success means a menu
            // item was built.
            result=true;  
          }//end of if
        }//end of if
        //Reset the Cursor to its original state
        parentFrame_.setCursor(currentCursor);
        return result;
    }//end of method addMenuToOHSConfig

    private void removeMenu(GTreeNode menuNode){
      // menuAlreadyIn only returns nodes with a non-empty menuName, so menuNameNode is present
      // here.
      GTreeNode menuNameNode=menuNode.getChild(MENU_ITEM);
      String menuName=menuNameNode.getValue();
      GTreeNode menuFolderNode=menuNode.getChild(MENU_ITEM_FOLDER);
      // A missing or blank folder means the item sits directly on menu_.
      if (menuFolderNode!=null && !menuFolderNode.getValue().trim().equals(EMPTY_NAME)){
        String menuFolder=menuFolderNode.getValue();
        //It is under a menu folder
        JMenu menuFolderMenu=menuMap_.getMenuFolder(menuFolder);
        // The folder JMenu stays in place even when its last item is removed.
        JMenuItem menuItem=menuMap_.removeMenuItem(menuFolder,menuName);
        //remove the menu item from the menu.
        if (menuItem!=null){
          menuFolderMenu.remove(menuItem);
        }//end of if
      }else{
        JMenuItem menuItem=menuMap_.removeMenuItem(menuName);
        if (menuItem!=null){
          menu_.remove(menuItem);
        }//end of if
      }//end of else
    }//end of removeMenu

    /**
     * @param menuPath
     * Add all menu children present below the specified path to the menu in memory.
     */
    public void addMenus(String menuPath){
      // Each child of menuPath is one saved setting. Children without a menuName child add
      // nothing, and a missing path adds nothing.
      OHSConfig config=OHSConfig.getInstance();
      GTreeNode node=config.getNode(menuPath);
      if (node!=null){
        Enumeration e = node.getChildren();
        while(e.hasMoreElements()){
          GTreeNode nextMenu=(GTreeNode)e.nextElement();
          String nextMenuPath=nextMenu.getPathName();
          updateMenu(nextMenuPath);
        }//end of while
      }else{
        return;          //NOOP
      }//end of else
    }//end of addMenus

    public void applyDefault(String menuDefaultKey){
      ActionSuperclass defAction=null;
      OHSConfig config=OHSConfig.getInstance();
      // An empty folder value means the default setting is not inside any folder.
      String nameFolder=config.getValue(menuDefaultKey+NODE_SEPARATOR+DEF_FOLDER_KEY);
      String nameMenu=config.getValue(menuDefaultKey+NODE_SEPARATOR+DEF_NAME_KEY);
      if (!nameFolder.equals(EMPTY_NAME)){
        defAction=(ActionSuperclass)menuMap_.getActionMenu(nameFolder,nameMenu);
      }else{
        defAction=(ActionSuperclass)menuMap_.getActionMenu(nameMenu);
      }//end of else
      if (defAction!=null){
        // Runs the stored action directly, as if its menu item had been chosen.
        defAction.actionPerformedImpl(new ActionEvent(defAction,0,EMPTY_NAME));  
      }//end of if
    }//end of applyDefault(...)


    /**
     * Builds the action from the saved cols, rows and sort subtrees, any of which may be null. It
     * adds the action to menu_ or to its folder and registers it in menuMap_. Returns null when
     * the node or its menuName child is missing.
     */
    private ConfigWidgetValuesAction updateMenu(String menuPath){
      String menuName=null;
      String menuFolder=EMPTY_NAME;
      JMenuItem menuItemValue=null;
      ConfigWidgetValuesAction action=null;
      OHSConfig config=OHSConfig.getInstance();
      GTreeNode menuItem=config.getNode(menuPath);
      GTreeNode colWidgets=null;
      GTreeNode rowWidgets=null;
      GTreeNode sortWidgets=null;
      GTreeNode menuNameNode=null;

      if (menuItem!=null){
        colWidgets=menuItem.getChild(COLS);
        rowWidgets=menuItem.getChild(ROWS);
        sortWidgets=menuItem.getChild(SORT);
        menuNameNode=menuItem.getChild(MENU_ITEM);
      }//end of if
      if (menuNameNode!=null){
        menuName=menuNameNode.getValue();
        action=new ConfigWidgetValuesAction(parentFrame_,menuName,colWidgets,rowWidgets,sortWidgets,colPanel_,rowPanel_,sortPanel_);

        GTreeNode menuFolderNode=menuItem.getChild(MENU_ITEM_FOLDER);
        if (menuFolderNode!=null){
          menuFolder=menuFolderNode.getValue();
        }//end of if
        if (!menuFolder.trim().equals(EMPTY_NAME)){
          JMenu menuFolderMenu=menuMap_.getMenuFolder(menuFolder);
          // Folders are created on first use and registered with the component that menu_.add
          // returns, so later settings with the same folder share one submenu.
          if (menuFolderMenu==null){
            stdlog_.debug("create menu folder: "+menuFolder);
            menuFolderMenu= new JMenu(menuFolder);
            menuMap_.addMenuFolder(menuFolder,menu_.add(menuFolderMenu));
          }//end of if
          //display the menu into the folder
          menuItemValue=menuFolderMenu.add(action);
          menuMap_.addMenuItem(menuFolder,menuName,menuItemValue,action);
        }else{
          menuItemValue=menu_.add(action);
          menuMap_.addMenuItem(menuName,menuItemValue,action);
        }//end of else
      }//end of if
      return action;
    }//end of updateMenu(..)

  //This method accepts both row and column widgets. It is not
  //necessary to have two different saveColWidgetConf() and
  //saveRowWidgetConf() inside this class.
  //
  //Since the widgets are available, just read the information
  //from the panel and store in the configuration file in the specified place.

  //Note that, since the coordinates (row,cols) are positional, adding or removing
  // a widget to or from a panel may changed the rows index positions. These changes
  // will be applied after the config file is written, if the user choose to do:
  // the JFrame executed this collateral effect to the previos saved settings will be evident
  // int he case the settings names are the same!
  // The user should save the settings with another name naming each one with a distinct identifier
  //at the end of the name (aka MyBcolSetup1 MyBcolSetup2, etc.)

  private void appendWidgetConf(String menuRoot,DbbPanel dbbPanel,String panelName){
    // Writes menuRoot.<panelName>.<n>.name, value and order for every widget. Active widgets come
    // first, with n equal to their active position; inactive ones continue the numbering. For
    // example, 5 widgets with 2 active store the active ones at 0 and 1 and the rest at 2 to 4.
    OHSConfig stdConfig = OHSConfig.getInstance();
    
    DbbWidget[] rowList = dbbPanel.getAllWidgets();
    DbbWidget[] rowActiveList = dbbPanel.getActiveWidgets();
    
    String pathMenuWidget;
    int ordIndex=0;
    //1- store the active widgets in file (retaining the active order)
    for (int i = 0; i < rowActiveList.length; i++) {
      // The label text names the widget. Single quotes in an active value are turned into blanks
      // before it is stored.
      String widgetName = rowActiveList[i].getLabel().getText();
      //store on file the widget names and widget values
       String widgetValue = rowActiveList[i].get().replace('\'',' ');
      //-----save widget data---------
      pathMenuWidget = menuRoot+NODE_SEPARATOR+panelName+NODE_SEPARATOR+i+NODE_SEPARATOR;
       stdConfig.setValue( pathMenuWidget+"name", widgetName);
       stdConfig.setValue( pathMenuWidget+"value", widgetValue);
       stdConfig.setValue( pathMenuWidget+"order", i);
    }
    ordIndex=rowActiveList.length;
    //2- store the inactive widgets in file:
    for (int j = 0; j < rowList.length; j++) {
      String widgetName = rowList[j].getLabel().getText();
      boolean isActive=false;
      // A widget counts as active when any active widget has the same label text, so labels act as
      // identities.
      for (int k = 0; k < rowActiveList.length; k++) {
        String widgetActiveName = rowActiveList[k].getLabel().getText();
        if (widgetActiveName.equals(widgetName)){
          isActive=true;
          break;
        }
      }//end of for
      
      if (!isActive){
        String widgetValue = rowList[j].get();
        //store on file the widget names and widget values
        //-----save widget data---------
        pathMenuWidget = menuRoot+NODE_SEPARATOR+panelName+NODE_SEPARATOR+ordIndex+NODE_SEPARATOR;
        stdConfig.setValue( pathMenuWidget+"name", widgetName);
        stdConfig.setValue( pathMenuWidget+"value", widgetValue);
        stdConfig.setValue( pathMenuWidget+"order", ordIndex);
        ordIndex++;
      }//end of if
      
    }//end of for
  }//end of method appendWidgetConf


  /**
   * @param menuName name of the menu
   * @return A NULL value is menuName is not present in the configuration file, and a GTreeNode
   * having that value for a MENU_KEY child otherwise
   */
  private GTreeNode menuAlreadyIn(String menuName){
    // Returns the first saved setting whose trimmed folder equals the folder from the last dialog
    // and whose name equals menuName exactly. A missing folder child counts as empty, and entries
    // without a name never match.
    OHSConfig stdConfig=OHSConfig.getInstance();
    GTreeNode menusRootNode=stdConfig.getNode(menuRoot_);
    String nextMenuName=EMPTY_NAME;
    String nextMenuNameFolder=EMPTY_NAME;
    if (menusRootNode!=null){
      Enumeration e = menusRootNode.getChildren();
      while(e.hasMoreElements()){
        GTreeNode nextMenu=(GTreeNode)e.nextElement();
        GTreeNode menuNameNode=nextMenu.getChild(MENU_ITEM);
        GTreeNode menuFolderNode=nextMenu.getChild(MENU_ITEM_FOLDER);

        if (menuNameNode!=null){
          nextMenuName=menuNameNode.getValue();
        }else{
          nextMenuName=EMPTY_NAME;
        }//end of else
        if (menuFolderNode!=null){
          nextMenuNameFolder=menuFolderNode.getValue();
        }else{
          nextMenuNameFolder=EMPTY_NAME;
        }//end of else

        //check if the menu exists under the specified folder menu folder
        if ((nextMenuNameFolder.trim().equals(menuFolderKeyValue_.trim())) &&
            (!nextMenuName.equals(EMPTY_NAME))                           &&
            (nextMenuName.equals(menuName))){
          return nextMenu;
        }//end of if
      }//end of while
    }//end of if
    return null;
  }//end of menuAlreadyIn(...);

  private String getSingleMenuViaDialog(){
    // Single-menu mode has no folder field, so these settings always go to the top level.
    menuFolderKeyValue_=EMPTY_NAME;

    JTextField newNameTF = new JTextField();

    // Make the input form within the SimpleInputDialog
    SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,
        "Save Settings",
        "Enter details:\n",
        new String[] {"Settings Name:"},
        new Component[] {newNameTF});
    dlg.show();

    // Choice 0 is taken as confirmation; any other choice is handled like a cancel and returns
    // null.
    if (dlg.getUserChoice() == 0) {
      return newNameTF.getText();
    }//end of if
    return null;

  }// end of method getSingleMenuViaDialog

  private String getMenuViaDialog(){
    // Reset first so a cancelled dialog leaves no folder from an earlier save.
    menuFolderKeyValue_=EMPTY_NAME;

    JTextField newNameTF = new JTextField();
    JTextField newRootNameTF = new JTextField();

    // Make the input form within the SimpleInputDialog
    SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,
        "Save Settings",
        "Enter details:\n",
        new String[] {"Folder Name <optional>:","Settings Name:"},
        new Component[] {newRootNameTF,newNameTF});
    dlg.show();

    if (dlg.getUserChoice() == 0) {
      // The folder field is optional; blank input keeps the setting out of any folder.
      menuFolderKeyValue_=newRootNameTF.getText();
      return newNameTF.getText();
    }//end of if

    return null;
    }// end of method getMenuViaDialog

}
