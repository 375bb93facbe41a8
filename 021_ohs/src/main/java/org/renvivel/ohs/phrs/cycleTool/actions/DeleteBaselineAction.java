package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * Delete baseline action.
 *
 */
public class DeleteBaselineAction extends ModCycleConfigPropAction {

  /**
   * Constructor.
   *
   * @param cycleMainWin The CycleToolDbWin.
   * @param view         The DbbView.
   * @param appName      The name of the application.
   * @param title        The title of the action.
   */
  public DeleteBaselineAction(CycleToolDbWin cycleMainWin,
                              DbbView view,
                              String appName,
                              String title) {

    // Set the parent and title of the action
    //---------------------------------------
    super(cycleMainWin, view, appName, title);
  }


  /**
   * Delete the baseline from the configuration object.
   *
   * @param configuration The CycleConfiguration to be modified.
   */
  protected void modifyAction(CycleConfiguration configuration) {

   // The baseline to be deleted will be selected from a JList
    //----------------------------------------------------------
    final String delType = "Baseline";
    // An empty JList is passed in, and getShorterList fills it for the user's choice.
    JList list = new JList();

    // Get the shorter list
    //---------------------
    String[] newBaselines =
        getShorterList(configuration.getBaselines(), list, delType);

    // Set the configuration info
    //---------------------------
    if (newBaselines != null) configuration.setBaselines(newBaselines);
  }

}
