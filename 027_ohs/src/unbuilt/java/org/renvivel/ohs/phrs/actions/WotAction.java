package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.phrs.viewpro.DbWinWot;

/**
 * Action for showing the DbWinWot window of a selected cycle.
 */
public class WotAction extends ActionSuperclass {

  /** parent GUI frame */
  private JFrame parentFrame_;

  // log4j related
    /** rcsid unique for each class*/
    private static final String rcsid = "$Id: WotAction.java,v 1.4 2004/04/08 12:09:53 asmith Exp $";

    private static Logger stdlog_ = Logger.getLogger(WotAction.class);

  /**
   * Constructor.
   *
   * @param parentFrame parent frame
   * @param command     command
   */
  public WotAction(  JFrame parentFrame, String command ) {
    super( parentFrame, command );
    parentFrame_ = parentFrame;

  }

  /**
   * Handle the menu event and show the window for the selected cycle
   */
  public void actionPerformedImpl(  ActionEvent ev ) {

      // Set the cursor to a wait cursor while processing the request.
      Cursor form_cursor = parentFrame_.getCursor();
      parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      
    try {

        // Returns null when the user cancels the cycle dialog.
        Cycle cycle = SimpleGuiUtil.getCycleViaDialog( parentFrame_ );

        // nothing to show if the dialog was cancelled
        if ( cycle != null ) {
            // Opens a separate window for the chosen cycle; this action does not wait for it to
            // close.
            new DbWinWot( cycle ).show();
        }
      }
      catch ( ObjectIOException e ) {
        // Lookup failures are only logged, with no message shown to the user.
        stdlog_.error( "can't get cycle", e );
      }
      catch ( ObjectNotFoundException e ) {
        stdlog_.error( "can't get cycle", e );
      }
      finally {
          // Restores the cursor saved before the dialog, whether a window opened, the dialog was
          // cancelled, or lookup failed.
          parentFrame_.setCursor( form_cursor );
        }

  }

}
