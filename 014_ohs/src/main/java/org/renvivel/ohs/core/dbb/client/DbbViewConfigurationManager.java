package org.renvivel.ohs.core.dbb.client;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.PafFile;

// These methods allow management of Menu's which contains
// a menu bar with three subMenus ViewMenu, OpsMenu, PrefsMenu
//
//    ----------------------------------------
//    |View       |Ops     |Prefs     |
//    --------------------------------------------                      
//    |
//    |ViewMenuConfFile ==> root TestView
//    |     
//    |optionsPanel
//    |graphicPanel
//    |---- Execute
//    |  |--- Close
//    | 
//    |--------------- Menus Items
//    |LoadView    
//    |    
//    |Place to specify the position of the
//    |menu in the main menu
//    |
//    |menuName Name of the menuItem in the Menu
//    |menuRoot ui.dbb.MjdView ==> where in configuration OHSConfig
//    |helperConf file location of the Configuration OHSConfig
//    |possible --------------------------
//    |--ui (name of the root in the file)
//    |    |-----dbb
//    |    |-----MjdView







public class DbbViewConfigurationManager{
	/**
	 *  The helper class requires to move from normal configuration ( default paf file) to specific configuration
	 *  moves the configuration from a xml format to a gui configuration:
	 *  Add menus names , add  
	 *  1) Read config
	 *  2) build menu
	 *  1) add element o delete element from the menu
	 *  3) save configuration as Paf file chosed by the used  
	 *  
	 *  Contains useful utility to edit menu in xml 
	 * @module dbb
     * @entity DbbViewConfigurationManager
	 */
 
 

	/**
	 * The identifier  
	 */
	public static final String cvsID_ = 
		"$Id: DbbViewConfigurationManager.java 152184 2013-10-28 17:51:38Z jdoe $";
 

	  /** the keys of the default menu as declared in view.paf file **/
    private static String DEF_FOLDER_KEY = "defaultMenuFolder";
    
    /**
     * This key and DEF_FOLDER_KEY are read under the key given to applyDefault to pick the default
     * menu entry.
     */
    private static String DEF_NAME_KEY = "defaultMenuName";
    
     /**
     * Organization of the menu configuration file:<br>
     * menuRoot----readOnly ==> exist only in Eso user defin 
     *          |---MenuList<br>
     *                     |---- 1<br>
     *                     |---- menuName<br>
     *                     |---- menuFolder<br>
     *                     |---- aliasName<br>
     *                     |---- columns<br>
     *                     |---- row<br>
     *                     |---- conditions<br>
     */
 
    /** the generated file controlled by this object provides following informations:  **/
    /** node associated with repeat readOnly widgets**/
    private static String READ_ONLY = "readOnly";

    /** node associated with Row panel**/
    private static String ROWS = "rows";  
    
    /** node associated with Column panel**/
    private static String COLS = "cols";  
    
    /** node associated with SortBy panel **/
    private static String SORT = "sort";  
    
    /** menu folder associated with the menu**/
    private static String MENU_ITEM_FOLDER = "menuRoot";  
        
    /** menuName associated with the menu**/
    private static String MENU_ITEM = "menuName";  
 
    /** Char independent of OS **/
    private static String NODE_SEPARATOR = ".";  
    
    /**
     * An empty or blank folder name means the item sits directly on the main menu rather than in a
     * sub folder.
     */
    private static String EMPTY_NAME = "";  
    
    /** Error message */
    private static final String INVARIANT_MESSAGE 
        = "The attribute menu is null. No Menu had beed registered to this DbbViewConfigurationManager";
    
    /** says if the SortBoy is hidden **/
    private boolean isSortHided = false;
    
    /** the main menu**/
    private JFrame parentFrame;
 
    /**the main panel **/
    private DbbView view;
 
    /**the menu into the paf file defining the menu of the store configuration**/
    private String menuRoot;
 
     

	/** customize name of the menu **/
    private String menuFolderKeyValue = EMPTY_NAME;

    /**the paf file holding all the menus definitions declared by the user**/
    private String helperConfFile;
    
    /**the menu calling this object to execute actions**/
    private JMenu menu = null;
 
    /** menuList with action items */
    private MenuMap menuMap = null;

    /**standard logger **/
    private static Logger stdlog_ = Logger.getLogger(DbbViewConfigurationManager.class);
 
	
	/**
	 *constructor 
	 */
	public DbbViewConfigurationManager(JFrame parentFrame, DbbView view, 
			String menuRoot, String helperConfFile){
			// The menu stays null until setMenu is called. updateMenu and removeMenu assert it is
			// set, so call setMenu before addMenus or addMenuToOHSConfig.
			this.parentFrame    = parentFrame;
			this.view    =  view;
			this.menuRoot    = menuRoot;
			this.helperConfFile    = helperConfFile;
			menuMap    = new MenuMap();
 
	}
 

    /**
     *  get the Menu list
     *  @return The list
     */
    public MenuMap getMenuMap() {
        return menuMap;
    }

    /**
     * extracts from view options like rows, columns, 
     * sort and write them out to a PAF file.<p>
     */

    public boolean addMenuToOHSConfig(String menuName){
    	// Returns true only when the entry was written to the configuration and its item added to
    	// the menu. A read-only entry or a declined overwrite returns false and writes nothing.
    	boolean result = false; 
    	
    	boolean okToAdd = false; 
        OHSConfig stdConfig = OHSConfig.getInstance();  

        Cursor currentCursor = parentFrame.getCursor();
        
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        
        // The match is on name within the current folder key, so the same name in another folder
        // counts as a new entry.
        GTreeNode menu = menuAlreadyIn(menuName);
 
        if (menu != null){
           if (menu.getChild(READ_ONLY)!=null){
      			JOptionPane.showMessageDialog(parentFrame, 
      		            "A configuration having this  \"" +
      		            menuName + "\" name is already stored \n" +
      		            "and is in read only mode: " +
      		            " cannot override the configuration" ,
      		            "Warning",
      		            JOptionPane.WARNING_MESSAGE);
           	
           }else{
        	   int overwrite = JOptionPane.showConfirmDialog(parentFrame, 
        			   "A configuration having this  \"" +
        			   menuName + "\" name is already stored." +
        			   "\nDo you want to overwrite it?." ,
        			   "Confirmation",
        			   JOptionPane.YES_NO_OPTION );
           	if ( overwrite == JOptionPane.YES_OPTION){
           		 // The item is taken off the GUI and the MenuMap before its config subtree goes,
           		 // and the freed numeric slot can be reused by the index search below.
           		 removeMenu(menu);
           		 stdConfig.removeSubTree(menu.getPathName());
           		okToAdd = true;
           	}  
           }
       }else{
    	   okToAdd = true;
       }
        
        if (okToAdd){
        	
        	// the menu is not in the file => same name 
        	// solve the conflict on the menuName
         	int newIndexMenu = 0;
         	
           // Find the new position node for the new menu
           while ( stdConfig.getNode( menuRoot +
                                                NODE_SEPARATOR +
                                                newIndexMenu   ) != null){
                                    
                                    	newIndexMenu ++;
           }        
        
            // The new entry takes the first free numeric child of the root. For example, with
            // children 0, 1 and 3 it becomes root.2. This local shadows the field and holds the
            // entry path, not the root.
            String menuRoot = this.menuRoot +
                           NODE_SEPARATOR +
                           newIndexMenu  ;
            
            // set the new Menu Item in the Config
            stdConfig.setValue(
    			menuRoot + NODE_SEPARATOR + MENU_ITEM,
    			menuName);	
            
             //set menu folder in the configuration 
            if (!menuFolderKeyValue.trim().equals(EMPTY_NAME))
            	stdConfig.setValue(
        			menuRoot + NODE_SEPARATOR +
        			MENU_ITEM_FOLDER, 
        			menuFolderKeyValue);	
            
            
            //set the Row Panel
             DbbPanel rowPanel = getRowsPanel();
             // Each panel is optional. A view without one stores no node of that kind.
             if (rowPanel != null)
              	appendWidgetConf(menuRoot, rowPanel, ROWS);       

            // set the Column Panel 
            DbbPanel colPanel = getColumnsPanel();
            if (colPanel != null)
               appendWidgetConf(menuRoot, colPanel, COLS);
    
	        //        set the sortBy Panel
	         DbbPanel sortPanel =  getSortPanel();
	         // The sort panel is stored even when isSortHided is set. updateMenu then ignores the
	         // stored sort node.
	         if (sortPanel != null)
	        	 appendWidgetConf(menuRoot, sortPanel, SORT);
             
            //        update the menu on the GUI  and the configuration file
             if ( updateMenu(menuRoot) != null)
            	 result = true;	 
        }
        // The cursor is restored on every normal return, including refusal and a declined
        // overwrite.
        parentFrame.setCursor(currentCursor);

        return result;
    }
    
    
    /**
     * Detaches only the menu item and its MenuMap entry. The config subtree is left to the caller,
     * and a folder menu stays even once it is empty.
     */
    private void removeMenu(GTreeNode menuNode){
    	
    	 GTreeNode menuNameNode =  menuNode.getChild(MENU_ITEM);
    	 String menuName= menuNameNode.getValue();
    	 GTreeNode menuFolderNode =  menuNode.getChild(MENU_ITEM_FOLDER);
    	 //inside a menu
        if (menuFolderNode != null && 
        		!menuFolderNode.getValue().trim().equals(EMPTY_NAME)){
            	
           String  menuFolder = menuFolderNode.getValue();
           JMenu menuFolderMenu = menuMap.getMenuFolder(menuFolder);
  	   
           JMenuItem menuItem =  menuMap.removeMenuItem(menuFolder,menuName);
 		   if (menuItem != null)
  			   menuFolderMenu.remove(menuItem);
 	   }else{
 		   // Items without a folder hang directly on the main menu, so the menu must be set here.
 		   JMenuItem menuItem = menuMap.removeMenuItem(menuName);
 		   if (menuItem != null){
 			   assert menu != null : 
 			MsgManager.errInvariant(INVARIANT_MESSAGE);
 			   
 			   menu.remove(menuItem);
 		   } 
 	   }
    }

    /**
     * reads conf from the root menuRoot and creates the menu
     * its associated actions
     *
     */
    public void addMenus(String menuPath){

         // Each child of menuPath is one stored entry and becomes one menu item. A missing path
         // adds nothing.
         OHSConfig config = OHSConfig.getInstance(); 
        GTreeNode node = config.getNode( menuPath);
         
         
        if (node != null){
            Enumeration e = node.getChildren();
            while (e.hasMoreElements()) {
                GTreeNode nextMenu = (GTreeNode)e.nextElement();

                String nextMenuPath = nextMenu.getPathName();           
         
                updateMenu( nextMenuPath); 
            }
        }    
    }
    
    
 
    
    /** 
     * apply one of the menuItem Read from view.paf and declared as
     * default
     * @param menuDefaultKey the root menu representing the default I
     */
    public void applyDefault( String menuDefaultKey){
    	  // A non-blank default folder restricts the lookup to that folder. Otherwise only
    	  // top-level items are searched.
    	  ActionSuperclass defAction = null;
		  OHSConfig config = OHSConfig.getInstance(); 
		      String nameFolder= config.getValue(menuDefaultKey + NODE_SEPARATOR +
		                                  DEF_FOLDER_KEY);
		      String nameMenu= config.getValue(menuDefaultKey + NODE_SEPARATOR +
		                                  DEF_NAME_KEY);
		 
		    if (!nameFolder.equals(EMPTY_NAME)){
		       defAction=  (ActionSuperclass)menuMap.getActionMenu(nameFolder, nameMenu);
		    }else{
		       defAction=  (ActionSuperclass)menuMap.getActionMenu(nameMenu);
		    }
    	  
          // If no matching item was loaded, nothing happens. The action is invoked directly with
          // event id 0 and an empty command.
          if ( defAction != null){
          defAction.actionPerformedImpl(
				new ActionEvent(defAction
				,0,EMPTY_NAME));
        }
		 
    }
    
    
    
    /**
     * updates the menu list defined in the menu file (default is view.pcf file)
     * A menuList is added to the main menu Bar
     * entry = view.ui.dbb.Tset
      * @param menuPath Where to find the Conf inside the ohsConf
     */
	private LoadViewAction updateMenu( String menuPath){
		 // Builds a LoadViewAction from the entry's cols, rows and sort nodes and adds it to the
		 // menu. A folder menu is created on first use. The action is returned.
		 assert menuPath != null : 
				 MsgManager.errPrecondition("menuPath is null");
		 
		 assert menuPath.length() != 0 : 
				 MsgManager.errPrecondition("menuPath is empty");
		 
		LoadViewAction result = null;

	     String menuName = null;
	     
	     String menuFolder = EMPTY_NAME;
  		JMenuItem menuItemValue = null;
  		
  		OHSConfig config = OHSConfig.getInstance(); 
        GTreeNode menuItem = config.getNode(menuPath);
        GTreeNode colWidgets = null;
        GTreeNode rowWidgets = null;
        GTreeNode sortWidgets = null;
        GTreeNode menuNameNode = null;
        assert menu != null : 
        	MsgManager.errInvariant(INVARIANT_MESSAGE);
  
        if (menuItem != null){                    
        	colWidgets =menuItem.getChild(COLS);
            rowWidgets =menuItem.getChild(ROWS); 
            // With sort hidden, no sort node is passed even if one is stored.
            if (!isSortHided)
               sortWidgets =menuItem.getChild(SORT); 
            menuNameNode =  menuItem.getChild(MENU_ITEM);                     
        }
        
       
        assert menuNameNode != null : 
			MsgManager.errPrecondition("menuNameNode is null");
        
        menuName = menuNameNode.getValue();  
        result = new LoadViewAction(parentFrame,
                                     menuName,colWidgets, rowWidgets,sortWidgets, 
                                     view);

        
        
        GTreeNode menuFolderNode =   menuItem.getChild(MENU_ITEM_FOLDER);
               	  
        if (menuFolderNode != null)
          menuFolder = menuFolderNode.getValue();
  	   
	   if (!menuFolder.trim().equals(EMPTY_NAME)){
		   //menu is inside a Folder 
		   JMenu menuFolderMenu = menuMap.getMenuFolder(menuFolder);
		   // The folder menu is created once and registered in menuMap, so later items of the same
		   // folder share it.
		   if (menuFolderMenu == null){
			   stdlog_.debug("create menu folder: " + menuFolder );
				menuFolderMenu = new JMenu(menuFolder);
				menuMap.addMenuFolder(menuFolder, 
						menu.add(menuFolderMenu));
		   }
		   
		   // The JMenuItem returned by add is kept in menuMap so that removeMenu can later detach
		   // this exact item.
		   menuItemValue = menuFolderMenu.add( result );
		   menuMap.addMenuItem(menuFolder, 
				   menuName, menuItemValue, result);
	   }else{
			menuItemValue =
				menu.add( result);
			menuMap.addMenuItem(menuName,
				menuItemValue, result);
	   }
	   			
    

	assert result != null : MsgManager.errPostcondition("result is null");                

        return result;
    }

    /**
     * Utility method to Add to the pafFile the properties of a specific panel
     *
     */          
  private void
    appendWidgetConf(String menuRoot,  DbbPanel dbbPanel,
                    String panelName
                     ){

   

    // return the list from the panel
    OHSConfig stdConfig = OHSConfig.getInstance();

    // Every widget of the panel is written, active or not, under menuRoot.panelName.N. with name,
    // value, order and position.
    Vector rowList = dbbPanel.getWidgetList();

    Vector rowActiveList = dbbPanel.getActiveWidgetList();
    
    // Numbering starts at the count of active widgets, not at 0. For example, with 2 active of 5
    // widgets, N runs 2..6 while position runs 0..4.
    int ordIndex =  rowActiveList.size();      
    
    for (int j = 0; j < rowList.size(); j++){
          DbbWidget widget = (DbbWidget)rowList.get(j);
          String widgetName = widget.getLabel().getText();
          String widgetValue = widget.get();
       
          //eliminate quote to save in the config file          
          if (rowActiveList.contains(widget)){
             // For example, a'b is stored as "a b". Inactive widgets keep their quotes.
             widgetValue = widgetValue.replace('\'',' ');
              
          }

          String pathMenuWidget =  menuRoot + NODE_SEPARATOR +
                                         panelName   +NODE_SEPARATOR+
                                         ordIndex + NODE_SEPARATOR;
          
          
          stdConfig.setValue(
            pathMenuWidget + "name",  widgetName);


          stdConfig.setValue(
              pathMenuWidget + "value",  widgetValue);

          stdConfig.setValue(
              pathMenuWidget + "order", ordIndex);

          stdConfig.setValue(
              pathMenuWidget + "position", j);
        ordIndex++;    
  }
 }

  /**
     * 
     * check if exists a menuName with the same menuFolderKeyValue in the paf file
     * the file is associated:
        <br>menuRoot--------------------------------------- key value
        <br>|---(1) packageName---menuFolder----input 
        <br>|      |-aliassName---menuPlace--output
        <br>|---(n) packName---menuFolder---input
        <br>|   packName---aliassName---cols---input
        <br>|       |--------rows---input
        <br>|       |--------sort---input
 
        <br>menuFolder is the key used to group the menus from the same packages
     */     
    private GTreeNode menuAlreadyIn(String menuName){
 
        // A match needs the trimmed folder to equal the trimmed current folder key and the name to
        // equal menuName exactly and be non-empty. The first match is returned, or null if none.
        // Missing name or folder nodes count as empty.
        OHSConfig stdConfig = OHSConfig.getInstance();

        GTreeNode menusRootNode = stdConfig.getNode( menuRoot );
        String nextMenuName = EMPTY_NAME;
        String nextMenuNameFolder = EMPTY_NAME;
        
        if (menusRootNode != null) {
            Enumeration e = menusRootNode.getChildren();
            while (e.hasMoreElements()) {
                GTreeNode nextMenu = (GTreeNode)e.nextElement();
                GTreeNode menuNameNode =  nextMenu.getChild(MENU_ITEM);
                GTreeNode menuFolderNode =  nextMenu.getChild(MENU_ITEM_FOLDER);
                         
                 // Both values are reset for every child, so a previous child's name or folder
                 // cannot carry over.
                 if (menuNameNode != null)
                   nextMenuName = menuNameNode.getValue();
                 else
                 	nextMenuName=EMPTY_NAME;
                 
                 if (menuFolderNode != null)
                    nextMenuNameFolder = menuFolderNode.getValue();
                 else
                 	nextMenuNameFolder=EMPTY_NAME;
                 
                 //check if the id is already request
                if (nextMenuNameFolder.trim().equals(menuFolderKeyValue.trim()) &&
                 		!nextMenuName.equals(EMPTY_NAME)
                        && nextMenuName.equals(menuName) ){
                    return  nextMenu;
                }   
            }     
        }
        return null;        
    }   

      /**
     * get the helperConf
      * @return  the file location
     */
    public String getHelperConfFile(){
       return helperConfFile;
    }


     /**
     * get the column panel
     * @return  the panel
     */
    public DbbPanel getColumnsPanel(){
        return view.getColumnsPanel();
    }

     /**
     * get the row panel
     * @return  the panel
     */
    public DbbPanel getRowsPanel(){
        return view.getRowsPanel();
    }

     /**
     * get the sort by panel
     * @return  the panel
     */
    public DbbPanel getSortPanel(){
        return view.getSortPanel();
    }

     /**
     * get the View panel
     * @return  the panel
     */
    public  DbbView getView(){
        return view;
    }

    

     /**
     * save the sub tree file 
     * into the Standard config file
     */
    public void saveConfig(){
        // Only the subtree under menuRoot is written, and it goes to helperConfFile.
        OHSConfig config = OHSConfig.getInstance();
        config.saveSubTreeToPafFile(helperConfFile, menuRoot);    
    }    
    


	/**
	 * set the menuFolderKeyValue
	 * @param menuFolderKeyValue the menuFolderKeyValue to set
	 */
	public void setMenuFolderKeyValue(String menuFolderKeyValue) {
		// Used both for the duplicate check and as the folder of new entries. It must not be null,
		// since it is trimmed there.
		this.menuFolderKeyValue = menuFolderKeyValue;
	}

 
	/**
	 * get the menu
	 * @return Returns the menu.
	 */
	public JMenu getMenu() {
		return menu;
	}


	/**
	 * set the menu
	 * @param menu The menu to set.
	 */
	public void setMenu(JMenu menu) {
		// Must be called before addMenus, applyDefault or addMenuToOHSConfig.
		this.menu = menu;
	}
	
	/**
	 * @return Returns the isSortHided.
	 */
	public boolean isSortHided() {
		return isSortHided;
	}
	/**
	 * @param isSortHided The isSortHided to set.
	 */
	public void setSortHided(boolean isSortHided) {
		this.isSortHided = isSortHided;
	}
	
	/**
	 * read the configuration file and add the menu to the OHSConfig
	 * @throws IOException exception if the file is not found
	 */
	public void loadConfigFile() throws IOException{
        // A missing file is created empty rather than loaded, so the first run starts with no
        // stored entries.
        OHSConfig config = OHSConfig.getInstance();
        File file = new File(helperConfFile);
    	if (file.exists())
    	    config.addPafData(new PafFile(helperConfFile));
    	else {
    	    stdlog_.info("creating empty configuration file " + helperConfFile);
    	    FileIOUtils.stringToFile("", helperConfFile);
    	}
	}
 
 
}
