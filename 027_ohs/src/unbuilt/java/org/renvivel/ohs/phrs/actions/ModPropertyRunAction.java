package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.Config;

/**
 * Abstract property modifier for selected run in the view.
 */
public abstract class ModPropertyRunAction extends ActionSuperclass {
  private String runColName_;
  private JFrame parentFrame_;
  private DbbView view_;
  /**
   * Not read anywhere in this class.
   */
  int period_ = 0;

  protected String confirmMsg_ = "Confirm change of property \n " +
                                 "for selected runs?";
  //
  // SECTION constructors
  //

  /**
   * Constructor.
   *
   * @param parent the parent frame component.
   * @param view the DbbView to get SELECTED rows.
   * @param actionLabel the action label.
   * @param colNameForRunMatch the name of the column holding the run id.
   */

  public ModPropertyRunAction(JFrame parent, DbbView view, String actionLabel,
                              String colNameForRunMatch) {
    super(parent, actionLabel);
    parentFrame_ = parent;
    view_ = view;
    runColName_ = colNameForRunMatch;
  }

  /**
   * Asks the user to confirm the change of the selected runs.
   *
   * @param run ObsRun of the first selected row.
   * @return the dialog choice.
   */
  protected int modRunDataDialog(ObsRun run) {
    // Shows no owner window and ignores the run; subclasses may override it to use the run in a
    // richer dialog.
    int choice = JOptionPane.showConfirmDialog(null,
                                               confirmMsg_,
                                               "Confirmation",
                                               JOptionPane.YES_NO_OPTION);
    return choice;
  }

  //
  // SECTION Action implementation
  //

  /**
   * Changes the property of the selected runs after confirmation.
   *
   * @param ev ActionEvent
   */

  public void actionPerformedImpl(ActionEvent ev) {
    // Run ids come from a named column of the table, so the action cannot work while that column
    // is hidden.
    if (view_.getTable().getColIdFromName(runColName_) == -1) {
      JOptionPane.showMessageDialog(parentFrame_,
                                    "Selected Colums-Run box \n " +
                                    "must be selected for this operation");
      return;
    }
    int[] selRowsView = view_.getSelectedRows();
    if (selRowsView == null || selRowsView.length == 0 ||
        selRowsView[0] > view_.getRows()) {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      return;
    }
    // set the wait cursor
    Cursor beforeCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // get the run from the first selected row for the confirmation dialog.
    int runIdSel = 1; // first selection
    Integer runId = null;
    long runUniqueIdL = -1;
    try {
      // popup the modify data dialog
      runId = (Integer) view_.getValueAt(selRowsView[0], runColName_);
      long runUniqueId = runId.longValue();

      int choice = modRunDataDialog( (ObsRun)OpcDbaseMgr.getInstance().getObj(Config.getCfg()
          .tableToUniqueId(runUniqueId,ObsRun.class) ,ObsRun.class));
      // 0 is the YES answer of the YES_NO dialog; NO or closing the dialog changes nothing, and
      // the finally block still restores the cursor.
      if (choice != 0) {
        return;
      }

      // Every run is changed and saved one at a time with no transaction, so a failure part way
      // leaves the runs before it already updated.
      for (int i = 0; i < selRowsView.length; i++) {
        // get the run id from the table not the view.
        runId = (Integer) view_.getValueAt(selRowsView[i], runColName_);
        long actRunId = runId.longValue();
        stdlog_.debug("Run id " + actRunId);
        // get the run from persistence.
        ObsRun actRun = (ObsRun)OpcDbaseMgr.getInstance().getObj(Config.getCfg()
            .tableToUniqueId(actRunId,ObsRun.class) ,ObsRun.class);
        // change the run property.
        changeValue(actRun);
        // update the run in the data base.
        OpcDbaseMgr.getInstance().updateObj(actRun, ObsRun.class);
      }
      // Runs when every run was saved (after a failure the catch runs it); by default it starts
      // the view query again so the view shows the new values.
      endOfAction();
    }
    catch (Exception ex) {
      // Errors are logged and shown, and the view shows what was stored; runId names the last
      // run that was read.
      stdlog_.error("ObsRun " + runId + " not retrieved", ex);
      endOfAction();
      JOptionPane.showMessageDialog(parentFrame_, "Run " + runId + " could not be loaded or stored.\n"
          + "Runs processed before it may already be changed.");
    }
    finally {
      // restore the cursor.
      parentFrame_.setCursor(beforeCursor);

    }
  }

  //
  // SECTION protected method
  // need to modify what to change
  //

  /**
   * Change values of the ObsRun
   * @param obsRunToModify ObsRun
   */
  protected abstract void changeValue(ObsRun obsRunToModify);

  /**
   * should be overridden if extra action must be performed at the
   * end of the event.
   */
  public void endOfAction() {
    view_.fireDbbQueryStartedAction();
  }

  /**
   * Loads the class with the given name.
   */
  static Class classForName(String className) {
    try {
      return (Class.forName(className));
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  //
  // SECTION static fields
  //

  private static final String rcsid = "$Id: ModPropertyRunAction.java,v 1.14 2004/05/04 14:31:29 jdoe Exp $";

  private static Logger stdlog_ =
      Logger.getLogger(ModPropertyRunAction.modPropertyRunActionClass == null ? (ModPropertyRunAction.modPropertyRunActionClass = classForName(
      "org.renvivel.ohs.phrs.actions.ModPropertyRunAction")) : ModPropertyRunAction.modPropertyRunActionClass);

  static Class modPropertyRunActionClass;
}
