package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.JList;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;

/**
 * Delete lambda action.
 *
 */
public class DeleteLambdaAction extends ModCycleConfigPropAction {

  /**
   * Constructor.
   *
   * @param cycleMainWin The CycleToolDbWin.
   * @param view         The DbbView.
   * @param appName      The name of the application.
   * @param title        The title of the action.
   */
  public DeleteLambdaAction(CycleToolDbWin cycleMainWin,
                            DbbView view,
                            String appName,
                            String title) {

    // Set the parent and title of the action
    //---------------------------------------
    super(cycleMainWin, view, appName, title);

  }


  /**
   * Delete the lambda from the configuration object.
   *
   * @param configuration The CycleConfiguration to be modified.
   */
  protected void modifyAction(CycleConfiguration configuration) {

    // The lambda to be deleted will be selected from a JList
    //----------------------------------------------------------
    final String delType = "Lambda";
    // An empty JList is passed in, and getShorterList fills it with the current lambdas for
    // selection.
    JList list = new JList();

    // Get the shorter list
    //---------------------
    String[] newLambda = getShorterList(configuration.getLambda(), list, delType);

    // Set the configuration info
    //---------------------------
    if (newLambda != null) configuration.setLambdas(newLambda);
  }
}
