package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phrs.viewpro.DbWinMessage;

/**
 * Opens the message window.
 */
public class MsgAction extends ActionSuperclass {

  private static final String rcsid = "$Id: MsgAction.java,v 1.2 2004/04/08 12:09:53 asmith Exp $";

  private static Logger stdlog_ =
      Logger.getLogger(MsgAction.class);

  /**
   * Static, so only one message window exists across all MsgAction instances in the JVM.
   */
  private static DbWinMessage dbwin_ = null;

  private JFrame parentFrame_;

  /**
   * Constructor.
   *
   * @param parent the parent frame component.
   * @param label the action label.
   */
  public MsgAction(JFrame parent, String label) {
    super(parent, label);
    parentFrame_ = parent;
  }

  /**
   * Replaces any open message window with a new one.
   *
   * @param evt ActionEvent
   */
  public void actionPerformedImpl(ActionEvent evt) {
    // get the cursor
    Cursor beforeCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Any open window is disposed of first, so pressing the action again replaces the window
    // instead of stacking new ones.
    if (dbwin_ != null) {
      dbwin_.dispose();
    }
    dbwin_ = new DbWinMessage();
    // Placed at the left edge of the screen and level with the top of the parent frame.
    dbwin_.setLocation(1, (int) parentFrame_.getLocation().getY());
    dbwin_.show();

    // set the original cursor
    parentFrame_.setCursor(beforeCursor);
  }
}
