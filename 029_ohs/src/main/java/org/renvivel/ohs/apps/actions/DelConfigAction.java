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
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * Action class that deletes a saved view setting from the tabView menu.
 */
public class DelConfigAction extends ActionSuperclass {

    /**
     * Parameter containing the id for this class.
     */
	private static final String rcsid = "$Id: DelConfigAction.java,v 1.8 2003/03/28 14:39:52 devuser Exp $";
    
    /**
     * The parent frame used for relative locating of childs of this frame.
     */
	private JFrame parentFrame_;
	
    /**
     * The row dbbPanel.
     */
	private DbbPanel rowPanel_;
	
    /**
     * The column dbbPanel.
     */
	private DbbPanel colPanel_;
	
	/**
	 * The menu folder name
	 */
	private String menuFolderKeyValue_ = "";
	
	/**
	 * Flag that indicates that only one menu appere in one tabbed plane.
	 */
	private boolean singleMenu_ = false;
	
    /**
     * The sort dbbPanel.
     */
	private DbbPanel sortPanel_;

    /**
     * The menu root name.
     */
	private String menuRoot_;
	private String helperConfFile_;
	/**
	 * Item and folder lookups go through this map, so it has to hold the menu's entries.
	 * setMenuMap() replaces the one made in the constructor.
	 */
	private MenuMap menuMap_ = null;
    private JMenu menu_= null;
    
	/**
	 * The log instance for this class.
	 */
	private static Category stdlog_ =
		Category.getInstance(DelConfigAction.class);
	
	/**
	 * Constructor of the DelConfigAction.
	 * @param parentFrame represents the parent of this action.
	 * @param menu is the menu for this item
	 * @param menuRoot is the root in the Paf file for this action
	 * @param helperConfFile is the config file the settings are saved to
	 * @param menuName is the name that is given to the menu item.
	 * @param singlemenu indicates whether we have the one or more menu item on a tabView.
	 */
	public DelConfigAction(JFrame parentFrame, JMenu menu, String menuRoot, String helperConfFile,
			String menuName, boolean singlemenu) {
		
        super(parentFrame, menuName);
        parentFrame_ = parentFrame;
        menuRoot_ = menuRoot;
        singleMenu_ = singlemenu;
        menu_=menu;
        menuMap_ = new MenuMap();
        helperConfFile_= helperConfFile;
	} // end constructor

	/**
     * Delete the configuration and update the menu.
     * 
     * @param e is the event associated with this actionPerformed().
     */
	public void actionPerformedImpl(ActionEvent e) {
		String menuName=null;
	
		// The previous cursor is put back at the end whether or not anything was deleted.
		Cursor tempCursor = parentFrame_.getCursor();
        parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		menuName=getMenuName();
		// Null means the dialog was cancelled or the name was empty.
		if (menuName!=null){
			// The Paf file is rewritten only after a confirmed removal.
			if(removeMenu(menuName))
				OHSConfig.getInstance().saveSubTreeToPafFile( helperConfFile_, menuRoot_ );
		}
		parentFrame_.setCursor(tempCursor);
}
	
	/**
	 * this method removes the menu item from the tabView Menu, and folder if it is empty
	 * and finally removes the configuration treenode subtree
	 * if the input menuName is not an existing item in th tabView, it does nothing.
	 * @param menuName the name of the menu item to delete
	 * @return true if the configuration was removed
	 */
	protected boolean removeMenu(String menuName) {
	    JMenuItem item = null;
		String menuFolder;
		String menuItem;
		boolean isDone = false;
		JMenu folder = null;
		OHSConfig config = OHSConfig.getInstance();
		GTreeNode menuRoot = config.getNode( menuRoot_ );
		GTreeNode currentNode=null;
		menuFolder=SaveConfigAction.EMPTY_NAME;
		menuItem=SaveConfigAction.EMPTY_NAME;
		stdlog_.debug("MENU to be deleted: "+menuName);
		 String msg ="Are you sure you want to delete the configuration "
            + "\"" + menuName
            + "\" ?"; 
		// Scans each saved configuration under menuRoot_ and stops at the first whose folder and
		// item names match, compared after trimming.
		for (Enumeration e = menuRoot.getChildren(); e.hasMoreElements() ; ) {
			currentNode = (GTreeNode)e.nextElement();
			GTreeNode nodeLeaf=null;
			nodeLeaf=currentNode.getChild( SaveConfigAction.MENU_ITEM);
			GTreeNode nodeMenuFolder=null;
			nodeMenuFolder=currentNode.getChild(SaveConfigAction.MENU_ITEM_FOLDER);
			if(nodeMenuFolder != null ) {
			    stdlog_.debug ( "menuFolder \"" + menuFolder + "\"" );
				menuFolder = nodeMenuFolder.getValue();
			} else {
				menuFolder=SaveConfigAction.EMPTY_NAME;
			}
			if(nodeLeaf !=null ){
			    stdlog_.debug ( "menu name " + menuItem );
				menuItem = nodeLeaf.getValue();
			}
			// menuFolderKeyValue_ comes from the last dialog. In single-menu mode it is always
			// EMPTY_NAME, so only items outside a folder can match.
			if  ( menuFolder.trim().equals(menuFolderKeyValue_.trim()) &&
			      menuItem.trim().equals( menuName.trim() ))       {
				
			    if( !menuFolder.trim().equals( SaveConfigAction.EMPTY_NAME ) ) {
                    
                    stdlog_.debug( "menuFolder " + menuFolder );
			        folder = menuMap_.getMenuFolder( menuFolder);
			        int selectedValue = 
			        	JOptionPane.showConfirmDialog( null, msg, "Confirm delete ", JOptionPane.YES_NO_OPTION );
			        if (selectedValue == JOptionPane.YES_OPTION ) {
			        	item = menuMap_.removeMenuItem(menuFolder, menuName);
			        	if ( item != null ) {
			        		folder.remove(item);
			        		isDone=true;
			        	} 
			            // A folder left without items is removed from both the menu and the map.
			            if (folder.getItemCount() == 0 ) {
			            	menu_.remove( (Component) folder );
			            	menuMap_.removeMenuFolder( folder.getText() );
			            	stdlog_.debug ( "removed the " +
			            			        "folder \"" + menuFolder + "\" menu " );
			            }
			        }               

			    } else {
			        int selectedValue = 
			        	JOptionPane.showConfirmDialog( null, msg, "Confirm delete ", JOptionPane.YES_NO_OPTION );
			        if (selectedValue == JOptionPane.YES_OPTION  ) {
			        	item = menuMap_.removeMenuItem(menuName);
			        	if (item != null ) {
			        		menu_.remove(item);
			        		isDone=true;
			        	}
			        }
			    }
				// The loop ends at the first match, whether or not the user confirmed.
				break;
			}
		}
		// isDone is set only in the matching branch, so currentNode here is the configuration that
		// matched.
		if (isDone) {
		config.removeSubTree( currentNode.getPathName()  );
		}
		else {
	            // Shown whenever nothing was removed, including when the user answered No.
	            JOptionPane.showMessageDialog( null, 
	        			    				   "Menu " + menuName + " not found",
	        			    				   "Warning ",
	        			    				   JOptionPane.ERROR_MESSAGE );
		}
		return isDone;
	}

	
	/**
	 * @param menuMap The menuMap to set.
	 */
	public void setMenuMap(MenuMap menuMap) {
		this.menuMap_ = menuMap;
	}
	/*
	 * Gets the menu name from the user.
	 */
	protected String getMenuName() {
        Object result = null;
        
        String menu = null;
        if ( !singleMenu_ ) {
        	menu = getMenuViaDialog();
        } else {
            menu = getSingleMenuViaDialog();
            
        }
        
        // Only a zero-length name is rejected; a name of blanks is passed on.
        if ( null != menu &&
                0 == menu.length() ) {
            
            JOptionPane.showMessageDialog(parentFrame_, "The menu name is empty", "Warning", JOptionPane.WARNING_MESSAGE);
            menu = null;
        }
        
        return menu;
    }
	
	/**
	 * Gets the honor of bringing up input dialog to retrieve
	 * the menu name from the user.
	 */ 
	protected String getSingleMenuViaDialog() {
        
        // This dialog never asks for a folder, so the folder key is fixed to EMPTY_NAME.
        menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;
		
		JTextField nameFld = new JTextField();
		JTextField folderFld = new JTextField();
		
		SimpleInputDialog dialog = 
			new SimpleInputDialog( parentFrame_,
		                           "Delete Settings",
		                           "Enter details:\n",
		                           new String[]{"Settings Name:"},
		                           new Component[]{nameFld} );
		
		dialog.show();
		
		if ( JOptionPane.OK_OPTION ==
			 dialog.getUserChoice() ) {
		    
			return nameFld.getText();
		} else {
		    
			return null;
		}
	}
	private boolean writeConfigFile(StringBuffer buffer) {
		
	    boolean isDone = true;
		
	    try {
			if (buffer!=null){
				PrintWriter writer = new PrintWriter( new FileWriter( helperConfFile_) );
				writer.println( buffer.toString() );
				writer.close();
				
			}
			else {
			    isDone = false;
			}
	    } catch (IOException e) {
	    	stdlog_.error("File \"" + helperConfFile_ + "\" not writed", e);
			isDone = false;
	    }
		return isDone;
	}
	/**
	 * Gets the honor of bringing up input dialog to retrieve
	 * the menu name from the user.
	 */ 
	public String getMenuViaDialog() {
        
        // Reset first so a cancelled dialog does not leave the folder from an earlier call.
        menuFolderKeyValue_ = SaveConfigAction.EMPTY_NAME;
		
		JTextField nameFld = new JTextField();
		JTextField folderFld = new JTextField();
		
		SimpleInputDialog dialog = 
			new SimpleInputDialog( parentFrame_,
		                           "Delete Settings",
		                           "Enter details:\n",
		                           new String[]{"Folder Name <optional>:","Settings Name:"},
		                           new Component[]{folderFld, nameFld} );
		
		dialog.show();
		
		if ( JOptionPane.OK_OPTION ==
			 dialog.getUserChoice() ) {
		    
			// The folder text is kept as typed; it is trimmed only when compared.
			menuFolderKeyValue_ = folderFld.getText();
			return nameFld.getText();
		} else {
		    
			return null;
		}
	}

} // end class
