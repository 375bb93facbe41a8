package org.renvivel.ohs.phrs.tablebrowser;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.renvivel.ohs.apps.OHSApplication;

/**
 *  This class offers functionality for the main frame in an OHS application
 */
public class OHSMainWindow extends JFrame {

  private static final String rcsid = "$Id: OHSMainWindow.java,v 1.1 2002/01/07 16:47:47 jdoe Exp $";

  /** Our instance of the OHSApplication object */
  private OHSApplication app_;




  /** Constructor. */
  public OHSMainWindow(String title, OHSApplication app) {
    super(title);

    app_ = app;
    // Subclasses may replace this layout, as MainWindow does.
    getContentPane().setLayout(new GridLayout());
  }




  /** Returns the OHSApplication object that was used to create the window */
  public OHSApplication getApplication() {
    return app_;
  }




  public void addNotify() {
    super.addNotify();

    // Sets the menu bar again once the frame has a peer.
    setJMenuBar( getJMenuBar());
  }




  /** Finds or creates a JMenu for the current frame */
  protected JMenu getMenu(String menuItemName) {
    // The menu bar is created on first use, so callers never have to build it.
    JMenuBar menuBar = getJMenuBar();
    int nMenus;
    JMenu menu = null;
    boolean found = false;

    if (menuBar == null) {
      menuBar = new JMenuBar();
      setJMenuBar(menuBar);
    }

    // see if menu has been already created

    nMenus = menuBar.getMenuCount();
    for (int i=0; i<nMenus; i++) {
      menu = menuBar.getMenu(i);
      // Menus are matched by exact title text; a second call with the same name gives back the
      // same JMenu and adds no duplicate.
      if (menu.getText().equals(menuItemName)) {
        found = true;
        break;
      }
    }

    if (found == false) {
      menu = new JMenu(menuItemName);
      menuBar.add(menu);
    }

    return menu;
  }




  /** Adds an action to the named menu */
  public JMenuItem addMenuItem(String menuItemName, Action newItemAction) {
    // The named menu is created if it does not exist yet.
    JMenu menu=getMenu(menuItemName);
    JMenuItem menuItem=menu.add(newItemAction);

    return menuItem;
  }


  /** Adds a component to the named menu */
  public void addMenuComponent(String menuItemName, Component c) {
    JMenu menu=getMenu(menuItemName);
    menu.add(c);
  }




  /** Adds a sub-menu to the named menu */
  public JMenuItem addSubMenu(String parentMenuName,
                              JMenuItem subMenu) {
    JMenu parentMenu=getMenu(parentMenuName);
    JMenuItem menuItem=parentMenu.add(subMenu);

    return menuItem;
  }




  /** Adds a separator bar to the named menu */
  public void addSeparator(String menuItemName) {
    JMenu menu=getMenu(menuItemName);
    menu.addSeparator();
  }
}
