package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * Delete telescope action.
 *
 */
public class DeleteTelescopeAction extends
    ModCycleConfigPropAction {

  /**
   * Constructor.
   *
   * @param cycleMainWin The CycleToolDbWin.
   * @param view         The DbbView.
   * @param appName      The name of the application.
   * @param title        The title of the action.
   */
  public DeleteTelescopeAction(CycleToolDbWin cycleMainWin,
                               DbbView view,
                               String appName,
                               String title) {

    // Set the parent and title of the action
    //---------------------------------------
    super(cycleMainWin, view, appName, title);

  }


  /**
   * Delete the telescope from the configuration object.
   *
   * @param configuration The CycleConfiguration to be modified.
   */
  protected void modifyAction(CycleConfiguration configuration) {

    // The telescope to be deleted will be selected from a JList
    //----------------------------------------------------------
    final String delType = "Telescope";
    // An empty JList is passed in, and getShorterList fills it with the current telescopes for
    // selection.
    JList list = new JList();

    // Get the shorter list
    //---------------------
    String[] newTels =
        getShorterList(configuration.getTelescopes(), list, delType);

    // Set the configuration info
    //---------------------------
    if (newTels != null) configuration.setTelescopes(newTels);
  }

}
