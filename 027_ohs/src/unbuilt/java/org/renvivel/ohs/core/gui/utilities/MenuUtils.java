/*
 * Finds, creates and edits menus in a frame's menu bar, matching them by their text. getMenu is
 * the shared lookup: it adds a menu bar if the frame has none and a new menu when no text matches,
 * so addSubMenu and setEnabled always act on a menu, creating it on first use.
 */
package org.renvivel.ohs.core.gui.utilities;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MenuUtils {
   public static void removeMenuItems(JMenu m) {
       int i;
       // Walks backwards so each removal does not shift the indices still to visit; null entries
       // such as separators are skipped and stay in the menu.
       for (i=m.getItemCount()-1; i>=0; i--) {
          if (m.getItem(i) != null) m.remove(m.getItem(i));
       }
   }

    public static JMenuItem addSubMenu(JFrame frame, String menuName, JMenuItem subMenu) {
        JMenu     m   = getMenu(frame, menuName);
        JMenuItem mnItem = m.add(subMenu);
        return mnItem;
    }

    public static JMenu getMenu(JFrame frame, String menuName) {
        if (frame == null) {
           throw new IllegalArgumentException("JFrame is not initialised");
        }

        JMenuBar mb = frame.getJMenuBar();
        if (mb == null) {
           mb = new JMenuBar();
           frame.setJMenuBar(mb);
        }
        int numMenus = 0;
        JMenu m = null;
        boolean found = false;
        numMenus = mb.getMenuCount();

        for (int i=0; i<numMenus; i++) {
           m = mb.getMenu(i);
           if (m.getText().equals(menuName)) {
              found = true;
              break;
           }
        }

        if (!found) {
           m = new JMenu(menuName);
           mb.add(m);
        }

        return m;
    }

    public static void setEnabled(JFrame frame, String menuName, boolean enabled) {
        MenuUtils.getMenu(frame, menuName).setEnabled(enabled);
    }
}
