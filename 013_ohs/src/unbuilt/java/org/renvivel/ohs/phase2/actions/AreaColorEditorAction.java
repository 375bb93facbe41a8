package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.visiplot.AreaColorEditor;
import org.renvivel.ohs.phase2.visiplot.ChartColorItem;

/**
 *    This class shows an AreaColorEditor in a dialog.
 */

public class AreaColorEditorAction extends ActionSuperclass {

  JFrame parentFrame_ = null;
  String title_       = null;
  ChartColorItem item_ = null;
  
  /**
   * Construct the action.<br>
   *
   * @param  item                 The ChartColorItem that the editor will modify.
   * @param  parentFrame          The parent for this action.
   * @param  title                The title for this action.
   *
   * @post                        The action will use the parent frame to popup a modal dialog
   *                              containing the area color editor.
   *                           
   */

  public AreaColorEditorAction(ChartColorItem item, JFrame parentFrame, String title) {
    super(parentFrame, title);
    
    if(parentFrame == null) MsgManager.errPrecondition("The parentFrame attribute is null");
    if(title == null)       MsgManager.errPrecondition("The title attribute is null");
    
    parentFrame_ = parentFrame;
    title_       = title;
    item_        = item;
    
  }

  /**
   * Shows the editor modally for a clone of item_, and copies back only the area colour, and only
   * when the user confirms with OK.
   */
  private void createAndShowGUI(JFrame frame, String title) {

  assert frame!=null : MsgManager.errPrecondition("The frame is null");
  
  //make sure we have nice window decorations
  JFrame.setDefaultLookAndFeelDecorated(true);
  
  // This sets the close behaviour of the parent frame passed in, not of the editor dialog.
  int previousCloseOperation = frame.getDefaultCloseOperation();
  frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);


  // edit a copy so that a cancelled dialog leaves the item untouched
  ChartColorItem tmpItem = (ChartColorItem)item_.clone();
  
  //create and set up the content pane
  AreaColorEditor dialog = new AreaColorEditor(tmpItem, frame, true, title);

  //show the window
  dialog.pack();
  // The user choice is read right after this call, which relies on setVisible blocking until a
  // modal dialog is closed.
  dialog.setVisible(true);
  frame.setDefaultCloseOperation(previousCloseOperation);
  
  //get the exit user choice.
  if(dialog.getUserChoice() == JOptionPane.OK_OPTION) {
    // Other edits made to tmpItem are discarded; item_ receives only its area colour.
    item_.setAreaColor(tmpItem.getAreaColor());
  }
  }



  public void actionPerformedImpl(ActionEvent ev) {
    createAndShowGUI(parentFrame_, title_);
  }

}
