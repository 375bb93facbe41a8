/*
 * Mouse listener that turns a double click into a call to actionPerformedImpl on the window's
 * dva_, passing a null event.
 */
package org.renvivel.ohs.phrs.viewUSR;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbWinClosure2 extends MouseAdapter
{
  private final DbWin win;
  
  DbWinClosure2(DbWin win){
    this.win = win;
  }
  public void mouseClicked (MouseEvent e) {
      // Single clicks and clicks beyond two do nothing.
      if ( e.getClickCount() == 2 ) {
        win.dva_.actionPerformedImpl(null);
     }
  }
}
