package org.renvivel.ohs.core.gui.utilities;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * collection of utils to manipulate java.swing.JMenu in JFrame.
 */
public class MenuUtils {

	/**
	 * Method used to remove the menu items for the passed JMenu
	 * 
	 * @param m
	 *            javax.swing.JMenu
	 */
	public static void removeMenuItems(JMenu m) {
		// Walks backwards so that removing an item does not shift the indices still to be visited.
		for (int i = m.getItemCount() - 1; i >= 0; i--) {
			// getItem returns null for components that are not menu items, such as separators, so
			// those stay in the menu.
			if (m.getItem(i) != null) {
				m.remove(m.getItem(i));
			} // end of If
		} // end of For Loop
	}  // End of method MenuUtils.removeMenuItems(JMenu)
	// ----------------------------------------------------------------------------------------

	/**
	 * Method used to add a submenu (java.swing.JMenuItem) to the given JMenu in
	 * the JFrame.
	 * 
	 * @param frame
	 *            the JFrame
	 * @param menuName
	 *            the name of the menu (current level)
	 * @param subMenu
	 *            submenu to be added to the JMenu specified by the mane
	 *            <param>menuName</param>
	 * @return JMenuItem the newly added JMenu or the one assoicated with the
	 *         menuName
	 */
	public static JMenuItem addSubMenu(JFrame frame, String menuName,
			JMenuItem subMenu) {
		// Get the menu of the given name
		JMenu m = getMenu(frame, menuName);
		// The named menu is created first if the bar has none by that text.
		JMenuItem mnItem = m.add(subMenu);
		return mnItem;
	}  // End of method MenuUtils.addSubMenu(JFrame, String, JMenuItem)
	// ----------------------------------------------------------------------------------------

	/**
	 * get the JMenu object by the given name, creating and adding it to the
	 * menu bar if it does not exist yet.
	 * 
	 * @param frame
	 * @param menuName
	 *            the text of the menu to look for
	 * 
	 * @return the found or newly created menu
	 */
	public static JMenu getMenu(JFrame frame, String menuName) {
		if (frame == null) {
			throw new IllegalArgumentException("JFrame is not initialised");
		} // end of If

		// Get the menu bar of the frame
		JMenuBar mb = frame.getJMenuBar();
		// A frame without a menu bar gets a new one installed.
		if (mb == null) {
			mb = new JMenuBar();
			frame.setJMenuBar(mb);
		} // end of If

		// Information about the Menu items in the MenuBar
		int numMenus = 0;
		JMenu m = null;
		boolean found = false;

		// Get the number of menu items
		numMenus = mb.getMenuCount();

		// Go through the list of JMenus in the JMenubar
		for (int i = 0; i < numMenus; i++) {
			// Get the corresponding menu
			m = mb.getMenu(i);
			// Compare the menu name
			if (m.getText().equals(menuName)) {
				// The first menu whose text equals the name wins. The comparison is
				// case-sensitive.
				found = true;
				break;
			} // End of If
		} // end of For Loop

		// if we did not find the menu, then we need to add the menu name
		if (!found) {
			// The new menu gets the name as both its text and its component name, and is appended
			// at the end of the bar.
			m = new JMenu(menuName);
			// Set the name identifier
			m.setName(menuName);
			// Add the menu to the menu bar
			mb.add(m);
		} // end of If

		// return the found or newly created menu
		return m;
	}  // End of method MenuUtils.getMenu(JFrame, String)
	// ----------------------------------------------------------------------------------------

	/**
	 * Enable and Disable the menu items
	 * 
	 * @param frame
	 * @param menuName
	 * @param enabled
	 *            true if enabled false otherwise
	 */
	public static void setEnabled(JFrame frame, String menuName, boolean enabled) {
		// A name that matches no menu creates an empty menu before enabling or disabling it.
		getMenu(frame, menuName).setEnabled(enabled);
	} // End of method MenuUtils.setEnabled(JFrame, String, boolean)
	// ----------------------------------------------------------------------------------------

} // End of class MenuUtils
