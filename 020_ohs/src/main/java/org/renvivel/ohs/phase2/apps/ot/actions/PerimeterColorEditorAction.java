package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem;
import org.renvivel.ohs.phase2.apps.ot.gui.PerimeterColorEditor;

public class PerimeterColorEditorAction
    extends ActionSuperclass
{

  private static final long serialVersionUID=1L;

   JFrame parentFrame_ = null;
   String title_ = null;
   ChartColorItem item_ = null;

  //
  // Public methods
  //

  /**
   * Default Constructor.
   * @param item ChartColorItem
   * @param parentFrame this is the parent frame window of the window to be displayed
   * @param title this is the title of the dialog window to be displayed
   */
  public PerimeterColorEditorAction(ChartColorItem item,
                                    JFrame parentFrame,
                                    String title)
  {
    super(parentFrame, title);

    // A null frame or title is reported through the precondition handler; the constructor then
    // keeps going and stores the value anyway.
    if (parentFrame == null)
    {
      MsgManager.errPrecondition("The parentFrame attribute is null");
    }

    if (title == null)
    {
      MsgManager.errPrecondition("The title attribute is null");
    }

    // Initialise the attributes to passed values
    parentFrame_ = parentFrame;
    title_ = title;
    item_ = item;

  }

  //
  // Private methods
  private void createAndShowGUI(JFrame frame, String title)
  {
    // The assert is only checked when assertions are enabled.
    assert (frame != null) : MsgManager.errPrecondition("The frame is null");
    JFrame.setDefaultLookAndFeelDecorated(true);

    // Clone the chart color item because the user might choose cancel

    ChartColorItem tmpItem = (ChartColorItem)item_.clone();
    // The editor works on a clone, so cancelling leaves item_ unchanged.
    PerimeterColorEditor dialog =
        new PerimeterColorEditor(tmpItem,
                             frame,
                             true,title);
    dialog.pack();

    // Pop up the dialog
    dialog.setVisible(true);

    // Only the perimeter colour is copied back, and only on YES; any other change made in the
    // editor is dropped.
    if (dialog.getUserChoice() == JOptionPane.YES_OPTION)
    {
      // Reset the reference of the colour object
      item_.setPerimeterColor((tmpItem.getPerimeterColor()));
      return;
    }

  }

  public void actionPerformedImpl(final ActionEvent ev)
  {
    createAndShowGUI(parentFrame_, title_);
  }

}
