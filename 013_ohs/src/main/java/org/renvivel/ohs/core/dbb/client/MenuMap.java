/*
 * Keeps a registry of Swing menu entries in three tables: folder menus by folder name, and, under
 * a MenuKey of folder and name, each item's component and its Action. Items are added under a key
 * and later looked up or removed with a key rebuilt from the same strings. A folder is removed
 * only once no item key still names it.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class MenuMap{
  public static final String cvsID_="$Id: MenuMap.java,v 1.1 2005/02/11 10:41:43 jdoe Exp $";

  /**
   * Maps a folder name to the component registered for it. addMenuItem puts the same MenuKey into
   * menuItemsMap_ and menuActionMap_, and removeMenuItem drops it from both, so an item and its
   * action come and go together.
   */
  private Hashtable menuFoldersMap_=null;
  private Hashtable menuItemsMap_=null;
  private Hashtable menuActionMap_=null;
  private static Logger stdlog_ = Logger.getLogger(MenuMap.class.getName());

  public MenuMap(){
    menuItemsMap_=new Hashtable();
    menuActionMap_=new Hashtable();
    menuFoldersMap_=new Hashtable();
  }

  public JMenu getMenuFolder(String menuFolder){
    return (JMenu)menuFoldersMap_.get(menuFolder);
  }

  public Action getActionMenu(String menuName){
    MenuKey menuKey=new MenuKey(menuName);
    return getActionMenu(menuKey);
  }

  public Action getActionMenu(String menuFolder,String menuName){
    MenuKey menuKey=new MenuKey(menuFolder,menuName);
    return getActionMenu(menuKey);
  }

  /**
   * Scans every key and compares with equals instead of calling get, because MenuKey overrides
   * equals but not hashCode, so a newly built key would not hash to the stored one. Returns the
   * first match's Action, or null if nothing matches.
   */
  protected Action getActionMenu(MenuKey menuKey){
    Action action=null;
    for (Enumeration e = menuActionMap_.keys(); e.hasMoreElements();){
      MenuKey next = (MenuKey)e.nextElement();
      if (menuKey.equals(next)){
        action=(Action)menuActionMap_.get(next);
        break;
      }//end of if
    }//end of for loop
    return action;
  }

  public void addMenuFolder(String menuFolder,Component menuItem){
    menuFoldersMap_.put(menuFolder,menuItem);
  }

  protected void addMenuItem(MenuKey menuKey,Component menuItem,Action action){
    menuItemsMap_.put(menuKey,menuItem);
    menuActionMap_.put(menuKey,action);
  }

  public void addMenuItem(String menuName,Component menuItem,Action action){
    addMenuItem(new MenuKey(menuName),menuItem,action);
  }

  public void addMenuItem(String menuFolder,String menuName,Component menuItem,Action action){
    addMenuItem(new MenuKey(menuFolder,menuName),menuItem,action);
  }

  public JMenuItem removeMenuItem(String menuFolder,String menuName){
    MenuKey menuKey=new MenuKey(menuFolder,menuName);
    return removeMenuItem(menuKey);
  }

  public JMenuItem removeMenuItem(String menuName){
    MenuKey menuKey=new MenuKey(menuName);
    return removeMenuItem(menuKey);
  }

  /**
   * Uses the same linear search as getActionMenu; on the first match it drops the key from both
   * tables and returns the stored component, or null when nothing matches.
   */
  protected JMenuItem removeMenuItem(MenuKey menuKey){
    JMenuItem menuItem=null;
    for (Enumeration e = menuItemsMap_.keys(); e.hasMoreElements();){
      MenuKey next = (MenuKey)e.nextElement();
      if (menuKey.equals(next)){
        // The cast requires the component stored under this key to be a JMenuItem, although
        // addMenuItem accepts any Component.
        menuItem=(JMenuItem)menuItemsMap_.get(next);
        menuItemsMap_.remove(next);
        menuActionMap_.remove(next);
        break;
      }
    }
    return menuItem;
  }

  /**
   * Refuses to drop a folder while any item key still carries that folder name: it logs a warning
   * and returns null. A null folder name also gives null. Otherwise it removes and returns the
   * folder's JMenu, or null if none was registered.
   */
  protected JMenu removeMenuFolder(String menuFolder){
    JMenu menu=null;
    boolean foundFolder=false;
    if (menuFolder!=null){
      for (Enumeration e = menuItemsMap_.keys(); e.hasMoreElements();){
        MenuKey next = (MenuKey)e.nextElement();
        if (next.getFolder().equals(menuFolder)){
          stdlog_.warn("The menu: "+next.getName()+" is still present. "+
          "The menu folder \""+menuFolder+"\" can be removed only if it is empty");
          foundFolder=true;
          break;
        }//end of if
      }//end of for loop
      if (!foundFolder){
        stdlog_.debug("menuFolder = "+menuFolder);
        menu=(JMenu)menuFoldersMap_.remove(menuFolder);
      }//end of if
      return menu;
    }//end of if
    return menu;
  }

  /**
   * Identifies a menu item by folder and name. With the one-argument constructor the folder stays
   * the empty string, so such a key matches only keys stored with an empty folder; for example new
   * MenuKey("Open") equals new MenuKey("", "Open").
   */
  public class MenuKey{
    private String menuFolder_="";
    private String menuName_="";

    public MenuKey(String menuFolder,String menuName){
      menuFolder_=menuFolder;
      menuName_=menuName;
    }

    public MenuKey(String menuName){
      menuName_=menuName;
    }

    public String getName(){
      return menuName_;
    }

    public String getFolder(){
      return menuFolder_;
    }

    public String toString(){
      return "Folder: \""+menuFolder_+"\" Name: \""+menuName_+"\"";
    }

    /**
     * Two keys are equal when both their folder strings and their name strings are equal; null or
     * a non-MenuKey argument gives false.
     */
    public boolean equals(Object obj){
      boolean rc=false;
      MenuKey node=null;
      if ((obj != null) && (obj instanceof MenuKey)){
        node = (MenuKey)obj;
        if (getFolder().equals(node.getFolder())){
          rc = getName().equals(node.getName());
        }//end of if
      }//end of if
      return rc;
    }//end of equals()
  }
}//end of class MenuMap
