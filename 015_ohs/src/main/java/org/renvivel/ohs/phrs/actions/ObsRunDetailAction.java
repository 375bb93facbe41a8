/*
 * Adds a menu entry through ActionSuperclass whose handler, actionPerformedImpl, has an empty
 * body, so choosing it has no effect; the constructor only hands the frame and menu name to the
 * superclass and keeps the frame.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;

public class ObsRunDetailAction extends ActionSuperclass {
  private JFrame parentFrame_;

  int period_;

  private static Category stdlog_ = Category.getInstance(ObsRunDetailAction.class);

  /**
   *  Constructor for the ObsRunDetailAction object
   *
   * @param parentFrame the frame where the action is called
   * @param menuName The menu name shown in the menu bar
   */
  public ObsRunDetailAction(JFrame parentFrame, String menuName) {

    super(parentFrame, menuName);
    parentFrame_ = parentFrame;

  }

  /**
   *  Does nothing.
   *
   * @param ev
   *          The event
   */
  public void actionPerformedImpl(ActionEvent ev) {
  }

}
