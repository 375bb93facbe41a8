/*
 * Action that asks the user to pick a cycle and opens a DbWinWot window for it, showing a wait
 * cursor on the parent frame while the lookup runs. Errors from the cycle lookup are logged rather
 * than passed on, and the frame's cursor is put back in every case.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.phrs.viewpro.DbWinWot;

public class WotAction extends ActionSuperclass {
   private JFrame parentFrame_;
   private static final String rcsid = "$Id: WotAction.java,v 1.3 2004/02/17 14:31:55 jdoe Exp $";
   private static Category stdlog_ =
      Category.getInstance(WotAction.class);

   public WotAction(JFrame prntFrame, String name) {
      super(prntFrame, name);
      parentFrame_ = prntFrame;
   }

   public void actionPerformedImpl(ActionEvent e) {
      Cursor oldcur = parentFrame_.getCursor();
      parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         // A null result means no cycle was chosen, so no window is opened.
         Cycle currentCycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_);
         if (currentCycle != null) {
            DbWinWot win1 = new DbWinWot(currentCycle);
            win1.show();
         }
      } catch (ObjectIOException oioex) {
         stdlog_.error("can't get cycle", oioex);
      } catch (ObjectNotFoundException onfe) {
         stdlog_.error("can't get cycle", onfe);
      } finally {
         // Restoring in finally keeps the wait cursor from sticking when a lookup exception is
         // caught and logged.
         parentFrame_.setCursor(oldcur);
      }
   }
}
