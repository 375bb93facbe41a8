package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * Delete instrument action.
 *
 */
public class DeleteInstrumentAction extends ModCycleConfigPropAction {

  /**
   * Constructor.
   *
   * @param cycleMainWin The CycleToolDbWin.
   * @param view         The DbbView.
   * @param appName      The name of the application.
   * @param title        The title of the action.
   */
  public DeleteInstrumentAction(CycleToolDbWin cycleMainWin,
                                DbbView view,
                                String appName,
                                String title) {

    // Set the parent and title of the action
    //---------------------------------------
    super(cycleMainWin, view, appName, title);

  }


  /**
   * Delete the instrument from the configuration object.
   *
   * @param configuration The CycleConfiguration to be modified.
   */
  protected void modifyAction(CycleConfiguration configuration) {

    // The instrument to be deleted will be selected from a JList
    //----------------------------------------------------------
    final String delType = "Instrument";
    // An empty JList is passed in, and getShorterList fills it with the current instruments for
    // selection.
    JList list = new JList();

    // Get the shorter list
    //---------------------
    String[] newInstr =
        getShorterList(configuration.getInstruments(), list, delType);

    // Set the configuration info
    //---------------------------
    if (newInstr != null) configuration.setInstruments(newInstr);
  }

}
