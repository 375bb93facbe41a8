package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.DualListBox;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * Class for the assignment of a new period large.
 *
 */
public class AssignNewPeriodLargeAction extends ActionSuperclass {

  /** The parent Frame */
  private JFrame parentFrame_ = null;

  /** The DbbView */
  private DbbView view_ = null;

  /** The title of the action */
  private String title_ = null;

  /** The CycleManager instance */
  private CycleManager cycleContainer_ = null;


  /**
   * Constructor.
   *
   * @param parentFrame    The parent Frame.
   * @param cycleContainer The CycleManager instance
   * @param title          The title of the action.
   */
  public AssignNewPeriodLargeAction(JFrame parentFrame,
                                    CycleManager cycleContainer,
                                    String title) {

    // Set the parent object and title (ActionSuperClass constructor)
    //----------------------------------------------------------------
    super(parentFrame, title);

    // Assigns the data
    //-----------------
    parentFrame_ = parentFrame;
    title_ = title;
    cycleContainer_ = cycleContainer;
  }


  /**
   * Actions when menu is selected:
   * - assign the large periods to the current cycle.
   *
   * @param evt The action event.
   */
  public void actionPerformedImpl(ActionEvent evt) {

    // Create a DualListBox object and show it
    //----------------------------------------
    DefaultListModel options = new DefaultListModel();
    DefaultListModel selected = new DefaultListModel();
    DualListBox dualListBox = new DualListBox(parentFrame_, options, selected);

    // The source model contains all the available periods
    // minus the already assigned
    //-----------------------------------------------------
    dualListBox.setSourceModel(cycleContainer_.getCycleDefaults().getPeriodLargeList());
    // The second call removes the periods already assigned to the current cycle, so it must follow
    // setSourceModel; swapping them would leave duplicates on both sides of the box.
    dualListBox.removeFromSourceList(cycleContainer_.getCurrentCycle().getPeriodList());

    // The dest model contains all the already assigned periods
    //----------------------------------------------------------
    dualListBox.setDestModel(cycleContainer_.getCurrentCycle().getPeriodList());
    dualListBox.show();
    // The dialog is read only after show returns, so this line relies on show blocking until the
    // user closes the box.
    int retValue = dualListBox.getValue();
    // If the user has clicked OK retrieves the assigned periods
    //-------------------------------------------------------------
    if (retValue == JOptionPane.OK_OPTION) {
      Object[] longModel = dualListBox.getDestModel();
      // Every entry in the destination list is cast to Integer, so the period lists handed to the
      // box must hold Integer values or a ClassCastException follows. An empty destination list
      // yields an empty array, which is still passed on and so clears the assignment.
      Integer[] newPeriods = new Integer[longModel.length];
      for (int i = 0; i < longModel.length; i++) {
	newPeriods[i] = (Integer)longModel[i];
      }
      cycleContainer_.setCurrentCyclePeriodLargeList(newPeriods);
    }

  }

}
