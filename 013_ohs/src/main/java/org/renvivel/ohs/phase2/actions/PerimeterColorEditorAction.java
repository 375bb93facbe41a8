package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.visiplot.ChartColorItem;
import org.renvivel.ohs.phase2.visiplot.PerimeterColorEditor;

/**
 * This class defines an action to edit the perimeter color of a
 * ChartColorItem
 */
public class PerimeterColorEditorAction extends ActionSuperclass {

  JFrame parentFrame_ = null;
  String title_ = null;
  ChartColorItem item_ = null;

  public PerimeterColorEditorAction(ChartColorItem item,
                                    JFrame parentFrame,
                                    String title) {
    // Java requires the super call first, so the null checks come after it.
    super(parentFrame, title);
    if (parentFrame == null) {
      MsgManager.errPrecondition(
        "The parentFrame attribute is null");
    }
    if (title == null) {
      MsgManager.errPrecondition(
        "The title attribute is null");
    }
    parentFrame_= parentFrame;
    title_ = title;
    item_ = item;
  }

  /**
  * Create the GUI and show it.  For thread safety, 
  * this method should be invoked from the 
  * event-dispatching thread.
  */
  private void createAndShowGUI(JFrame frame,
                                String title) {
     // Checked only when assertions are enabled; the message is built only when the check fails.
     assert(frame != null) :MsgManager.errPrecondition(
                               "The frame is null");
    //Make sure we have nice window decorations.
    JFrame.setDefaultLookAndFeelDecorated(true);
    // By default a JFrame is hidden on closing

    // setting the perimeter color on a cloned object
    // in order to avoid side-effects
    ChartColorItem tmpItem = (ChartColorItem)item_.clone();
    //Create and set up the content pane.
    PerimeterColorEditor dialog = new PerimeterColorEditor(tmpItem, frame,
                           true, title);
    // Sizes the dialog to its contents before it is shown.
    dialog.pack();
    // Display the window
    dialog.setVisible(true);
    // 0: the user accepted the new color
    if(dialog.getUserChoice() == 0) {
      // Only on accept is the edited clone's colour copied back; otherwise the item stays
      // unchanged.
      item_.setPerimeterColor(tmpItem.getPerimeterColor());
    }
  }


  /**
   * This is the callback for clicks on our User Action menu items. The event
   * is an ActionEvent.
   */
  public void actionPerformedImpl (java.awt.event.ActionEvent ev) {
    createAndShowGUI(parentFrame_, title_);
  }
}
