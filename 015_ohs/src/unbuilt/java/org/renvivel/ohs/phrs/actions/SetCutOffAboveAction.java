/*
 * Sets the status of runs around a chosen run's rank: runs ranked at or below that rank number are
 * marked "+" and runs with a higher number "-", limited by the values of the four selection
 * widgets inherited from SetCutOffBelowAction. Both updates and a COMMIT are sent as one batch.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.DBdataHelper;

public class SetCutOffAboveAction extends SetCutOffBelowAction
{
  private static Category stdlog_ = Category.getInstance(SetCutOffAboveAction.class);

  public SetCutOffAboveAction(JFrame parentFrame,
	      DbbView view,
	      String title, 
	      DbbSelectionList telCodeW,
              DbbSelectionList panelW,
              DbbSelectionList opcSubpanelW,
	      DbbSelectionList obsModeW)
  {
    super(parentFrame, view, title, telCodeW, panelW, opcSubpanelW, obsModeW);
  }

  /**
   * Inserts the row data at position i straight into the table behind the view.
   */
  protected void insertRow(Object[] data, int i)
  {
    view_.getTable().insertRow(data, i);
  }

  protected void execAction(ObsRun run)
                throws ObjectIOException, ObjectNotFoundException
  {
    Object p = null;    

    // Example: a run of rank 12 marks ranks up to 12 "+" and ranks above 12 "-".
    int cutOff = run.getRank();
    String telCode = telCodeW_.get();
    String panelId = panelW_.get(); 
    stdlog_.debug(" OPC SUBPANEL "+opcSubpanelW_.get());
    //should not use the searchpanel 
    int opcSubpanel = ((Integer)opcSubpanelW_.getSelectedDataObjects()[0]).intValue();
    String obsModeLabel = obsModeW_.get();

    // The statements are joined with spaces and newlines into one string and run by a single
    // execUpdate call ending in COMMIT, so both updates are committed by the same call.
    StringBuffer cache = new StringBuffer();
    cache.append(" ");
    cache.append(" \n ");
    //"<=" since we mark also the last rank assigned
    cache.append(Phase1SelectStmt.updateStatusRun("+",
                                                  telCode,
                                                  panelId,
                                                  opcSubpanel,
                                                  "<= ",
                                                  cutOff,
                                                  obsModeLabel));
    cache.append(" \n ");
    cache.append(Phase1SelectStmt.updateStatusRun("-",
                                                  telCode,
                                                  panelId,
                                                  opcSubpanel,
                                                  "> ",
                                                  cutOff,
                                                  obsModeLabel));
    cache.append(" \n ");
    cache.append(" COMMIT ");
    
    stdlog_.debug(cache.toString());
    DBdataHelper.execUpdate(cache.toString());
  }
}
