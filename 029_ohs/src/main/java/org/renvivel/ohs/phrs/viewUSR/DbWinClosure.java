/*
 * Window listener that passes a window-closing request on to the given DbWin's closeWindow method.
 */
package org.renvivel.ohs.phrs.viewUSR;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DbWinClosure extends WindowAdapter
{
  private final DbWin win;
  
  
  DbWinClosure(DbWin win){
    this.win = win;
  }
  
  
  public void windowClosing(WindowEvent e){
    win.closeWindow();
  }
}
