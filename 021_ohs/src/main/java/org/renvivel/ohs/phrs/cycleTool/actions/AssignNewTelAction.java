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
 * Class for the assignment of a new telescope.
 *
 */
public class AssignNewTelAction extends ActionSuperclass {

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
  public AssignNewTelAction(JFrame parentFrame,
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
   * - assign the telescopes to the current cycle.
   *
   * @param evt The action event.
   */
  public void actionPerformedImpl(ActionEvent evt) {

    // Create a DualListBox object and show it
    //----------------------------------------
    DefaultListModel options = new DefaultListModel();
    DefaultListModel selected = new DefaultListModel();
    DualListBox dualListBox = new DualListBox(parentFrame_, options, selected);

    // The source model contains all the available telescopes
    // minus the already assigned
    //-----------------------------------------------------
    String[] allTelList = cycleContainer_.getCycleDefaults().getTelescopes();
    // Fills the source with all known telescopes minus those already assigned to the current
    // cycle, in one call, instead of the set-then-remove pair used for periods.
    dualListBox.setDataRemovingDuplicationFromSource(allTelList,
        cycleContainer_.getCurrentCycle().getAllTelescopes());

    dualListBox.show();
    int retValue = dualListBox.getValue();
    // If the user has clicked OK retrieves the assigned telescopes
    //-------------------------------------------------------------
    if (retValue == JOptionPane.OK_OPTION) {
      Object[] longModel = dualListBox.getDestModel();
      // Entries are cast to String, so the telescope lists must hold strings. Cancelling leaves
      // the cycle untouched, while OK with an empty list passes an empty array on.
      String[] newTels = new String[longModel.length];
      for (int i = 0; i < longModel.length; i++) {
        newTels[i] = (String) longModel[i];
      }
      cycleContainer_.setCurrentCycleTelList(newTels);
    }
  }

}
