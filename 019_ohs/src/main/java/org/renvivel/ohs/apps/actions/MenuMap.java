package org.renvivel.ohs.apps.actions;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.log4j.Category;

/**
 * Keeps menu folders by name, and menu items and their actions under the same MenuKey, so an item
 * and its action are added and removed together.
 */
public class MenuMap{


public static final String cvsID_ = "$Id: MenuMap.java,v 1.5 2003/06/11 18:28:19 devuser Exp $";

private static Category stdlog_=Category.getInstance(MenuMap.class);

//.... private map variables

	private Hashtable menuFoldersMap_;
	private Hashtable menuItemsMap_;
	private Hashtable menuActionMap_;


//.... accessor


    /**
     *   Returns the <code>JMenu</code> corresponding to the folder name
     *   given.
     *
     *
     *   @return the menu folder corresponding to the folder name, may be null.
     */
	public JMenu getMenuFolder(String folderName) {
		return (JMenu)menuFoldersMap_.get(folderName);
	}

    /**
     *   Returns the <code>Action</code> corresponding to the menu name
     *   given.
     *
     *
     *   @return the Action corresponding to the menu key name, may be null.
     */
	public Action getActionMenu(String menuName)
	{
		return getActionMenu(new MenuKey(menuName));
	}

    /**
     *   Returns the <code>Action</code> corresponding to the folder and
     *   menu name given.
     *
     *
     *   @return the Action corresponding to the menu key name, may be null.
     */
	public Action getActionMenu(String folderName, String menuName)
	{
		return getActionMenu(new MenuKey(folderName, menuName));
	}

    /**
     *   Returns the <code>Action</code> corresponding to the menu key
     *   given.
     *
     *
     *   @return the Action corresponding to the menu key name, may be null.
     */
	protected Action getActionMenu(MenuKey key)
	{
		Action res = null;
		// MenuKey overrides equals but not hashCode, so a Hashtable get with a new key would miss.
		// The keys are therefore scanned, and the stored key instance is used for the get.
		Enumeration e = menuActionMap_.keys();

		while (e.hasMoreElements())
		{
			MenuKey aKey = (MenuKey)e.nextElement();
			if ( key.equals(aKey) )

			{
				res = (Action )menuActionMap_.get(aKey);
				break;
			}
		}
		return res;
	}

    /**
     *   It adds a menu folder component.
     *
     *   @param name the menu folder name.
     *   @param item the menu folder component.
     */
    public void addMenuFolder(String name, Component item) {
		menuFoldersMap_.put(name,item);
    }

    /**
     *   It adds a component and its action to the menu maps.
     *
     *   @param key the menu key.
     *   @param item the component
     *   @param action the action of the menu item.
     */
	protected void addMenuItem(MenuKey key,Component item, Action action)
	{
		// Each call stores a new key object. An equal key already present is kept alongside rather
		// than replaced, and lookups return whichever one the scan meets first.
		menuItemsMap_.put(key,item);
		menuActionMap_.put(key,action);
	}

    /**
     *
     *   @param nameKey the menu name.
     *   @param item the component
     *   @param action the action of the menu item.
     */
	public void addMenuItem(String nameKey,Component item, Action action)
	{
		addMenuItem(new MenuKey(nameKey),item,action);
	}

    /**
     *
     *   @param folderKey the menu folder name.
     *   @param nameKey the menu name.
     *   @param item the component
     *   @param action the action of the menu item.
     */
	public void addMenuItem(String folderKey,String nameKey,Component item, Action action)
	{
		addMenuItem(new MenuKey(folderKey, nameKey),item,action);
	}

    /**
     *   It removes a menu item inside a folder.
     *
     *   @param folderKey the menu folder name.
     *   @param nameKey the menu name.
     *   @return the removed menu item, may be null.
     */

	public JMenuItem removeMenuItem(String folderKey, String nameKey)
	{
		return removeMenuItem(new MenuKey(folderKey, nameKey));
	}

    /**
     *   It removes a menu item that belongs to no folder.
     *
     *   @param nameKey the menu name.
     *   @return the removed menu item, may be null.
     */

	public JMenuItem removeMenuItem(String nameKey)
	{
		return removeMenuItem(new MenuKey(nameKey));
	}

    /**
     *   It removes a component and its action from the menu maps.
     *
     *   @param key the menu key.
     *   @return the removed menu item, may be null.
     */
	protected JMenuItem removeMenuItem(MenuKey key)
	{
		JMenuItem res = null;
		// Same linear scan as getActionMenu. Both maps are cleared under the matching stored key.
		Enumeration e = menuItemsMap_.keys();

		while (e.hasMoreElements())
		{
			MenuKey aKey = (MenuKey)e.nextElement();
			if ( key.equals(aKey) )

			{
				res = (JMenuItem)menuItemsMap_.get(aKey);
				menuItemsMap_.remove(aKey);
				menuActionMap_.remove(aKey);
				break;
			}
		}
		return res;
	}

    /**
     *   It removes a <code>JMenu</code> component (menu folder)
     *
     *   @param name the menu folder name.
     *   @return the removed menu folder, or null if none was removed.
     */
	protected JMenu removeMenuFolder(String name)
	{
		JMenu  res=null;
		boolean found=false;

		if ( name != null )
		{
			//verify that the folder is empty
			Enumeration e = menuItemsMap_.keys();

			// The folder is removed only when no item key still names it. Otherwise a warning is
			// logged and null is returned.
			while (e.hasMoreElements())
			{
				MenuKey aKey = (MenuKey)e.nextElement();
				if ( (aKey.getFolder()).equals(name) )
				{
					stdlog_.warn("The menu: " + aKey.getName() +" is still present. The menu folder \"" +
						  name  + "\" can be removed only if it is empty");
					found=true;
					break;
				}
			}
			if ( !found )
			{
				stdlog_.debug("menuFolder = " + name);
				res = (JMenu  )menuFoldersMap_.remove(name);
			}
		}
		return res;
	}



// ___________________________________________________________

	private final void initFields()
	{
		menuFoldersMap_ = null;
    	menuItemsMap_ = null;
		menuActionMap_ = null;

	}


    public MenuMap()
    {
        initFields();

      	menuItemsMap_ = new Hashtable();
		menuActionMap_ = new Hashtable();
		menuFoldersMap_ = new Hashtable();
    }

/**
 * Inner class, so every instance needs an enclosing MenuMap.
 */
public class MenuKey{

	private String menuFolder_;
	private String menuName_;

    public String getName()
    {
      			return menuName_;
    }

    public String getFolder()
    {
      			return menuFolder_;
    }

	public String toString()
	{
		return "Folder: " + "\"" + menuFolder_ + "\"" + " Name: " + "\"" + menuName_ + '\"'   ;
    }

		/** Keys are equal if both the folder and the name are equal.
		 */
	public boolean equals(Object o)
	{
			// The receiving key's folder and name must not be null, since equals is called on
			// them.
			boolean result = false;
			MenuKey comp = null;

			if ( o != null)
			{
				if ( o instanceof MenuKey )
				{
					comp = (MenuKey )o;
					if ( (getFolder()).equals(comp.getFolder())  )
					{
						result =  (getName()).equals( comp.getName())  ;
					}
				}
			}

			return result;
		}

	private final void initFields()
	{
		// The folder defaults to the empty string, which is how keys built without a folder match
		// each other.
		menuFolder_ = "";
		menuName_ = "";

	}

	public MenuKey(String folderName, String menuName)
	{
		initFields();
  		menuFolder_ = folderName;
  		menuName_ = menuName;
  	}

	public MenuKey(String name)
	{
		initFields();
  		menuName_ = name;
	}

}

}
