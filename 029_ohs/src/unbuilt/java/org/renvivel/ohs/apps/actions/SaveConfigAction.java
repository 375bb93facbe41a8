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
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

/** 
* To save to a file the current paf's settings.
*/
public class SaveConfigAction extends ActionSuperclass {
	
  private static final String rcsid = "$Id: SaveConfigAction.java,v 1.8 2002/06/14 07:10:21 jdoe Exp $";

  /**
   * Keys and node names used inside the OHSConfig tree. A saved menu lives under menuRoot_.N and
   * holds MENU_ITEM, an optional MENU_ITEM_FOLDER, an optional READ_ONLY, and the ROWS, COLS and
   * SORT sections.
   */
  protected static String DEF_FOLDER_KEY = "defaultMenuFolder";
  protected static String DEF_NAME_KEY   = "defaultMenuName";
  protected static String READ_ONLY      = "readOnly";
  protected static String ROWS       = "rows";
  protected static String COLS       = "cols";
  protected static String SORT       = "sort";
  protected static String MENU_ITEM_FOLDER = "menuRoot";
  protected static String MENU_ITEM = "menuName";
  protected static String NODE_SEPARATOR = ".";
  protected static String EMPTY_NAME = "";	
	
  private JFrame parentFrame_;
  private DbbPanel rowPanel_;
  private DbbPanel colPanel_;
  private DbbPanel sortPanel_;
  private String   menuRoot_;
  
  /**
   * Folder typed in the last dialog. Both dialogs reset it to empty, so a cancelled or single-menu
   * save always targets the top-level menu. menuAlreadyIn and addMenuToOHSConfig both read it.
   */
  protected String menuFolderKeyValue_ = EMPTY_NAME;
  
  private String helperConfFile_;
  private boolean singleMenu_ = false;
  private JMenu menu_;
  private MenuMap menuMap_;
  
  private static Category stdlog_ = Category.getInstance(SaveConfigAction.class);
  
  /** 
   * Constructor takes the parent JFrame that will own the dialogs
   */
  public SaveConfigAction( JFrame parentFrame, 
		  			       JMenu	  menu,
  		       		       DbbPanel rowPanel,
                           DbbPanel colPanel,
                           DbbPanel sortPanel,
                           String   menuRoot,
                           String   helperConfFile,
                           String   name,
                           boolean singleMenu)
  {

    super( parentFrame, name );
    menu_ 	    = menu;
    parentFrame_ = parentFrame;
    rowPanel_ = rowPanel;
    colPanel_ = colPanel;
    sortPanel_ = sortPanel;
    menuRoot_    = menuRoot;
    helperConfFile_   = helperConfFile;
    singleMenu_ = singleMenu;
    menuMap_ = new MenuMap();
  }

  /**
   * Returns the map of the saved settings menus
   */
  public MenuMap getMenuMap(){
		return menuMap_;
  }

  /**
   * When the Action is invoked, we need to do these things
   * 1) ask the relative name of the menu where insert the settings
   * 2) verificate if this name has been already used
   * 3) Append the settings requested by the user to the helper conf file
   * @param event The event passed in by the JMenuItem this action is
   * attached to.
   **/
  public void actionPerformedImpl( ActionEvent event )
  {
	String menuName = getMenuName();
	
	if (menuName != null){
		// The file is rewritten only when a menu entry was actually created. A refused read-only
		// overwrite or a "No" answer saves nothing.
		if( addMenuToOHSConfig(menuName)){
			//filename,root_to_save
			OHSConfig.getInstance().saveSubTreeToPafFile(
				helperConfFile_, menuRoot_);
		}
	}
  }

  /**
   * Ask the user for the menu name
   * @return The non-empty menu name, or null
   */	
  protected String getMenuName(){	  	  
  	String menuName = null;	
  	if (! singleMenu_)
	  	menuName = getMenuViaDialog();
  	else
  		menuName = getSingleMenuViaDialog();	  	
	  if (menuName != null){  	  	
	  	// Only a zero-length name is rejected; a name made of spaces passes.
	  	if (menuName.length() == 0){
	  		menuName = null;
				JOptionPane.showMessageDialog(parentFrame_, 
					"Cannot save the setting: the menu name is empty.");
	  	}
	  }
	  return menuName;
  
  }

	/**
	* Verify if a menu has been already been stored with this menu entry
	* and, if allowed, store the current settings under a new menu node.
	* @param menuNameP Name of the shown menu entry
	*/
	protected boolean addMenuToOHSConfig( final String menuNameP ){
		boolean changed = false;
		boolean readyToAdd = false;
		OHSConfig ohsCfg = OHSConfig.getInstance();
		Cursor prevCursor = parentFrame_.getCursor();
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The match is by exact name within the current folder, so the same name in another folder
		// is not a duplicate.
		GTreeNode menuNode = menuAlreadyIn(menuNameP);
		if (menuNode != null ){ 
			// Only the presence of a READ_ONLY child blocks the overwrite; its value is never
			// read.
			if (menuNode.getChild(READ_ONLY) != null){
				JOptionPane.showMessageDialog( parentFrame_,"A configuration "
				        + "having this  \"" + menuNameP + "\" name is already stored \n"
				        +"and is in read only mode: "
				        +" cannot override the configuration","Warning",
				        JOptionPane.WARNING_MESSAGE);
			}
			else{
				final int ans = JOptionPane.showConfirmDialog(parentFrame_,
					"A configuration having this  \"" + menuNameP + "\" name is "
			        + "already stored.\nDo you want to overwrite it?." ,
			        "Confirmation",JOptionPane.YES_NO_OPTION );
				if (ans == JOptionPane.YES_OPTION){
					// removeMenu reads the node's MENU_ITEM and folder children, so it runs before
					// the subtree is dropped from the config.
					removeMenu(menuNode);
					ohsCfg.removeSubTree(menuNode.getPathName());
					readyToAdd = true;
				}
			}		                          
		}
		else{
			readyToAdd = true;
		}
		if(readyToAdd){
			// first free index under the menu root
			int menuIdx = 0;
			// Indices freed by an overwrite are reused. With menuRoot.0 and menuRoot.2 present,
			// the new entry becomes menuRoot.1.
			while (ohsCfg.getNode(menuRoot_+NODE_SEPARATOR+menuIdx)!=null){
				menuIdx++;
			}
			final String menuNodeName = menuRoot_+NODE_SEPARATOR+menuIdx;
			ohsCfg.setValue(menuNodeName+NODE_SEPARATOR+MENU_ITEM, menuNameP);	
			// A blank folder is not written, which keeps the entry in the top-level menu when
			// reloaded.
			if (! menuFolderKeyValue_.trim().equals(EMPTY_NAME)){
				ohsCfg.setValue(menuNodeName+NODE_SEPARATOR+MENU_ITEM_FOLDER, 
			      menuFolderKeyValue_);
			}
			
			// A null panel just leaves its section out of the saved entry.
			if(rowPanel_ != null){
				appendWidgetConf(menuNodeName, rowPanel_, ROWS);
			}
			if(colPanel_ != null){
				appendWidgetConf(menuNodeName, colPanel_, COLS);
			}
	                if(sortPanel_ != null){
	                        appendWidgetConf(menuNodeName, sortPanel_, SORT);
                	}
			// The menu item is rebuilt from the config just written, so a non-null result confirms
			// the entry is readable.
			ConfigWidgetValuesAction cwVal = updateMenu(menuNodeName);	
			if (cwVal != null){
				changed = true;
			}
		}
		parentFrame_.setCursor(prevCursor);
		return changed;
	}
	/**
	* Remove the menu item from the menu and from the menu map
	*/
	public void removeMenu( GTreeNode menuNodeP){
		// The node must have a MENU_ITEM child; the folder child is optional.
		final String menuName      = menuNodeP.getChild(MENU_ITEM).getValue();
		final GTreeNode menuFolNode = menuNodeP.getChild(MENU_ITEM_FOLDER);
		JMenuItem menuItem = null;
		// A blank folder value is handled like a missing one and searched among the top-level
		// items.
		if ((menuFolNode != null) && ! (menuFolNode.getValue().trim().equals(EMPTY_NAME))){
			final String folderName = menuFolNode.getValue();
			JMenu menuFolder = menuMap_.getMenuFolder (folderName);
			menuItem = menuMap_.removeMenuItem(folderName,menuName );
			if (menuItem != null)menuFolder.remove(menuItem);
		}
		else{
			menuItem = menuMap_.removeMenuItem(menuName );
			if (menuItem != null)menu_.remove(menuItem);
		}
	}
	
	/**
	* Add all the menus stored under the parent node path given
	*
	*/
	public void addMenus( final String menuNodeNameP ){
		OHSConfig ohsCfg    = OHSConfig.getInstance();
		GTreeNode parentNode = ohsCfg.getNode(menuNodeNameP);
		if (parentNode != null){
			// Each child of the given path is taken as one saved menu. Children without a
			// MENU_ITEM yield no item in updateMenu.
			Enumeration children = parentNode.getChildren();
			while (children.hasMoreElements()){
				GTreeNode	currNode = (GTreeNode)children.nextElement();
				updateMenu(currNode.getPathName());
			}
		}
	}
	
	/**
	* To apply a precedent saved setting from the saved menu settings
	* @param menuRootNameP Name of the Menu node storing all the settings
	*/
	public void applyDefault(final String menuRootNameP){
		ActionSuperclass savedActionMenu = null;
		OHSConfig cfg = OHSConfig.getInstance();
		final String defFolderKey = cfg.getValue(menuRootNameP + NODE_SEPARATOR +
				DEF_FOLDER_KEY);
		final String defName      = cfg.getValue(menuRootNameP + NODE_SEPARATOR +
				DEF_NAME_KEY);		
		// An empty default folder means the default entry is looked up among the top-level items.
		if (! defFolderKey.equals(EMPTY_NAME)) {
	  		savedActionMenu = (ActionSuperclass)menuMap_.getActionMenu(defFolderKey, defName);
	  	}
		else{
			savedActionMenu = (ActionSuperclass)menuMap_.getActionMenu(defName);
		}
  	// The saved action is run directly, with itself as the event source, rather than through its
  	// menu item.
  	if (savedActionMenu != null){savedActionMenu.actionPerformedImpl(
			new ActionEvent( savedActionMenu, 0, ""));
  	}

	}
	/**
	* Add the menu stored under the menu node path given to the menu
	* structure. If the menu settings has a menu folder tag then the menu
	* will be added to this sub menu item
	* @param menuRootNameP Name of the Menu node storing all the settings
	*/
	public ConfigWidgetValuesAction updateMenu(final String menuRootNameP){
		ConfigWidgetValuesAction currMenu = null;
		String  folderName    = "";
		GTreeNode colsNode = null;
		GTreeNode rowsNode = null;
		GTreeNode sortNode = null;
		GTreeNode menuNameNode = null;			
		OHSConfig ohsCfg = OHSConfig.getInstance();
		GTreeNode menuItemsNode = ohsCfg.getNode(menuRootNameP);
		if (menuItemsNode != null){
			colsNode = menuItemsNode.getChild(COLS);
			rowsNode = menuItemsNode.getChild(ROWS);
			sortNode = menuItemsNode.getChild(SORT);
			menuNameNode = menuItemsNode.getChild(MENU_ITEM);
		}
		else{return null;}
		if (menuNameNode != null){
			final String menuName = menuNameNode.getValue();
			// The argument order is cols, rows, sort, for both the nodes and the panels.
			currMenu = new ConfigWidgetValuesAction(
				parentFrame_,
				menuName,
				colsNode,
				rowsNode,
				sortNode,
				colPanel_,
				rowPanel_,
				sortPanel_);				
			GTreeNode folderNode = menuItemsNode.getChild(MENU_ITEM_FOLDER);
			stdlog_.debug("The menu folder is: \""+folderNode+"\"");
			if (folderNode != null){
				folderName = folderNode.getValue();
			}
			if (! folderName.trim().equals(EMPTY_NAME)){
				JMenu menuFolder = menuMap_.getMenuFolder(folderName);
				// Each folder submenu is created once and cached in menuMap_, so later entries
				// with the same folder share it.
				if (menuFolder == null){
					stdlog_.debug("create menu folder"+folderName);
					menuFolder = new JMenu (folderName);
					menuFolder = menu_.add(menuFolder);
					menuMap_.addMenuFolder (folderName, menuFolder);
				}
				JMenuItem menuItem = menuFolder.add(currMenu);
				menuMap_.addMenuItem( folderName, menuName, menuItem, currMenu);
			}
			else{
				JMenuItem menuItem = menu_.add(currMenu);
				menuMap_.addMenuItem(menuName ,menuItem, currMenu);
			}
		}
		return currMenu;

	}
	
	
	/**
	* Write the helper configuration file
	* 
	*/
	public boolean writeConfigFile( StringBuffer outputFileBuff){
		boolean res         = true;
		PrintWriter writer;
		try {
			if (outputFileBuff != null){
				// The whole file is replaced. A null buffer leaves the file untouched and still
				// returns true.
				writer = new PrintWriter( new FileWriter(helperConfFile_));
				writer.println( outputFileBuff.toString());
				writer.close();
			}
		} catch (IOException e1) {
			stdlog_.error("File \""+helperConfFile_ + "\" not writed",e1);
			res = false;
		}
		return res;
	}
	
	
  /**
  * Append to the OHSConfig a section representing the relationship
  * between Paf Tree Nodes and the configuration for a
  * dbbPanel panelType
  */	
  public void  appendWidgetConf( final String menuNodeNameP, 
			         final DbbPanel dbbP, final String panelType ){	
        OHSConfig ohsCfg = OHSConfig.getInstance(); 
        
	DbbWidget[] allCurrWidgets = dbbP.getAllWidgets();
	DbbWidget[] activeWidgets = dbbP.getActiveWidgets();
	// Active widgets are stored at indices 0..n-1 in their active order, and "order" equals the
	// index.
	for( int i =0; i < activeWidgets.length; i++){		 	
        	final String wCaption = activeWidgets[i].getLabel().getText();
                final String wValue    = activeWidgets[i].get();
                String widgetNodeName = menuNodeNameP + NODE_SEPARATOR + panelType +
					 NODE_SEPARATOR + i + NODE_SEPARATOR;
                ohsCfg.setValue(widgetNodeName+"name" ,wCaption);
                ohsCfg.setValue(widgetNodeName+"value",wValue);
		ohsCfg.setValue(widgetNodeName+"order",i );
        }
	// inactive widgets are stored after the active ones
	int invActiveWidgetsIdx = activeWidgets.length;
	// Inactive widgets follow the active ones, matched by label caption. With 3 active and 5
	// total, the two others get indices 3 and 4. A widget whose caption equals an active one's is
	// treated as active.
	for( int i =0; i < allCurrWidgets.length; i++){
		final String wCaption = allCurrWidgets[i].getLabel().getText();
		boolean found = false;
		for (int j=0; j < activeWidgets.length; j++){
			final String currActCaption = activeWidgets[j].getLabel().getText();
			if (currActCaption.equals(wCaption)){
				found = true;
			}
		}	
		if (!found){
			final String wValue    = allCurrWidgets[i].get();
						
			String widgetNodeName = menuNodeNameP + NODE_SEPARATOR + 
						panelType  + NODE_SEPARATOR 
						+ invActiveWidgetsIdx + NODE_SEPARATOR;
		        ohsCfg.setValue(widgetNodeName+"name" ,wCaption);
                	ohsCfg.setValue(widgetNodeName+"value",wValue);
                	ohsCfg.setValue(widgetNodeName+"order",invActiveWidgetsIdx );
			invActiveWidgetsIdx = invActiveWidgetsIdx + 1;
			
		}	
	}
	
  }

	
	/**
	* Method invoked to verify if a menu has been already been stored with
	* this menu entry in the current menu folder.
	* @param menuNameP Name of the shown menu entry
	*/
	protected GTreeNode menuAlreadyIn( String menuNameP ){
		 
		OHSConfig ohsCfg = OHSConfig.getInstance();
		GTreeNode menuNode = ohsCfg.getNode (menuRoot_);
		// This local shadows the field of the same name with the same value.
		final String EMPTY_NAME = "";		
		if (menuNode != null ){ 
			Enumeration children = menuNode.getChildren();
			 while (children.hasMoreElements()){
				GTreeNode child = (GTreeNode)children.nextElement();
				GTreeNode menuItemNode  = child.getChild(MENU_ITEM);
				 GTreeNode menuFolderNode = child.getChild(MENU_ITEM_FOLDER);
				String currMenuItemName = EMPTY_NAME;
				String currMenuFolderName = EMPTY_NAME;
				if(menuItemNode != null){
					currMenuItemName = menuItemNode.getValue();
				}
				if(menuFolderNode != null){
					currMenuFolderName = menuFolderNode.getValue();			
				}
						
				// Folders are compared trimmed, names exactly. Entries without a name never match.
				if ((currMenuFolderName.trim().equals(menuFolderKeyValue_.trim())) &&
		                   (!currMenuItemName.equals(EMPTY_NAME)) &&
		                   (currMenuItemName.equals(menuNameP))){				  
					return child;
					
		                }
			 }
		 }
		
		return null;               
                                                              
	}

	/**
	 * display a input dialog to ask the name of the menu 
	 * where set the current settings 
	 */
	public String getSingleMenuViaDialog(){
  	String menuName   = null;
  	// The single-menu dialog has no folder field, so entries saved here always go to the top-level
  	// menu.
  	menuFolderKeyValue_       = EMPTY_NAME;
	JTextField userinput  = new JTextField();
	JTextField userFolder = new JTextField();
	
	SimpleInputDialog userDialog = new SimpleInputDialog(  this.parentFrame_ , "Save Settings",
	                                                      "Enter details:\n", 
	                                                 new String[] { "Settings Name:"},
	                                                 new Component[]
	                                                { userinput });
	userDialog.show();
	// Only choice 0 counts as confirmation; any other choice returns null.
	if( userDialog.getUserChoice() == 0 ) {
	  menuName     = userinput.getText();
	}
	return menuName;
  
  	
  	
  }
  
 	/**
 	* display a input dialog to ask the name of the menu 
 	* where set the current settings 
 	*/
    public String getMenuViaDialog(){
	  	String menuName   = null;
	  	menuFolderKeyValue_       = EMPTY_NAME;
		JTextField userinput  = new JTextField();
		JTextField userFolder = new JTextField();
		
		SimpleInputDialog userDialog = new SimpleInputDialog(  this.parentFrame_ , "Save Settings",
		                                                      "Enter details:\n", 
		                                                 new String[] { "Folder Name <optional>:",
		                                                                "Settings Name:"},
		                                                 new Component[]
		                                                { userFolder,
		                                                  userinput });
		userDialog.show();
		if( userDialog.getUserChoice() == 0 ) {
		  // The folder is read only on confirmation; otherwise it stays empty.
		  menuFolderKeyValue_ = userFolder.getText();
		  menuName     = userinput.getText();
		}
	  return menuName;
  }

}
