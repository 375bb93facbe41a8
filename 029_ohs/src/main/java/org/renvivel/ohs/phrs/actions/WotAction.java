/*
 * Runs as a Swing action that shows a wait cursor on the parent frame, asks the user to pick a
 * cycle through a dialog and opens a DbWinWot window for that cycle. Failures while fetching the
 * cycle are logged rather than shown, and the cursor is restored in every case.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.phrs.viewpro.DbWinWot;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * An Action for viewing the list of current WOTs
 *
 */
public class WotAction extends ActionSuperclass {

   private static final String rcsid = "$Id: WotAction.java,v 1.2 2003/09/05 10:12:26 jdoe Exp $";

   private static Category stdlog_ = Category.getInstance(WotAction.class);


   private JFrame parentFrame_;

   public WotAction(JFrame parentFrame, String actionName) {
      super(parentFrame, actionName);
      parentFrame_ = parentFrame;
   }

   public void actionPerformedImpl(ActionEvent ev) {
      // The current cursor is saved so the finally block puts back exactly what was showing, not a
      // default cursor.
      Cursor prevCursor = parentFrame_.getCursor();
      parentFrame_.setCursor(Cursor.
                  getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         Cycle selectedCycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_);
         // When the dialog yields null, no window is opened.
         if (selectedCycle != null) {
            DbWinWot dbWinWot = new DbWinWot(selectedCycle);
            dbWinWot.show();
         }
      } catch(ObjectIOException ex) {
         stdlog_.error("can't get cycle", ex);
      } catch (ObjectNotFoundException ex) {
         stdlog_.error("can't get cycle", ex);
      } finally {
         // Because this runs in finally, the wait cursor is removed even after a logged exception.
         parentFrame_.setCursor(prevCursor);
      }
   }
}
