/*
 * Builds a mask insertion report for business object ids taken from a folder view and shows it in
 * a report window. actionPerformedImpl picks either the selected ids or all ids and removes
 * duplicates. If any ids remain, it hands an IncrementalReport to an IncrementalActionAutomaton
 * under the view's frame; otherwise it shows an error dialog. The report does no per-step work:
 * startOfAction hides and clears the window, and endOfAction fetches the whole report from
 * MaskInsertion in one call.
 */
package org.renvivel.ohs.phase2.apps.masktracker.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.phase2.apps.masktracker.MaskInsertion;

/**
 * Shows the mask insertion report for the selected business objects.
 *
 */
public class InsertionNumberAction extends ActionSuperclass {

  private ObjectContainer folderView_;

  private CalibrationBlock[] cbList_ ;  

  protected boolean getHDR_;

  protected boolean folder_;

  /**
   * Static, so every instance of this action writes to the same report window.
   */
  protected static TextDisplayWidget log_ = new TextDisplayWidget();

  /**
   * Setup.
   */
  public InsertionNumberAction(ObjectContainer folderView, boolean folder, String name) {
    super((JComponent) folderView, name);
    folderView_ = folderView;
    folder_ = folder;
  }

  public void actionPerformedImpl(ActionEvent e) {

    Long[] ids;

    Object[] objs = null;

    getHDR_ = true;


    // The folder_ flag, fixed at construction, sets the scope: false covers only the selected
    // rows, true covers every row in the view.
    if (!folder_)
      ids = folderView_.getAllSelected();
    else
      ids = folderView_.getAll();

    // Remove duplicate ids.
    ids = (Long[]) ObjUtils.uniqueOccurrences(ids);

    // A null result and an empty array both lead to the error dialog.
    if (ids != null && ids.length>0) {
          IncrementalAction ia = new IncrementalReport(ids);
          // The view's top-level ancestor must be a JFrame, otherwise this cast throws
          // ClassCastException.
          new IncrementalActionAutomaton(
              ia,
              ((JFrame) folderView_.getTopLevelAncestor()),
              "Reports...");
    } else {
      JOptionPane.showMessageDialog(
          folderView_.getTopLevelAncestor(),
          new Object[] {
            "There are no selected business objects",
            " ",
            "You must first select business objects to report on."},
          "Nothing selected",
          JOptionPane.ERROR_MESSAGE); 

    }

  }

  public class IncrementalReport implements IncrementalAction {

    private Long[] idLongs_;
    StringBuffer buf = new StringBuffer();
    Vector cbList = new Vector();

    public IncrementalReport(Long[] idLongs) {
      super();
      idLongs_ = idLongs;
    }

    public int getNumStepsRemaining(int currentStep) {
      return ObjUtils.howManyNotNull(idLongs_,currentStep);
    } 

    public void startOfAction() {
      log_.setVisible(false);
      log_.clearTextArea();

      // Reset the HDR header flag
      getHDR_ = true;
    }

    /**
     * Writes the mask report for the selected ids to the report window.
     */
    public void endOfAction() {
      try {

        StringBuffer buf = new StringBuffer();

        // MaskInsertion takes primitive longs. Every id must be non-null here, because unboxing a
        // null Long throws NullPointerException.
        long[] ids = new long[idLongs_.length];
        for (int i=0;i<ids.length;i++)
            ids[i] = idLongs_[i];
        
        
        String numStr = MaskInsertion.getInstance().getMaskReport(ids);
            
        log_.setTextArea(numStr);

        log_.setVisible(true);

      } catch (SQLException sqle) {
      } catch (MaskInsertion.ICCabinetFullException icfe) {
          // The dialog has no parent component, and on this path the report window is never made
          // visible.
          JOptionPane.showMessageDialog(
                  null,
                  icfe.getMessage(),
                  "Too many masks Error",
                  JOptionPane.WARNING_MESSAGE);  
        }
    }

    public void performStep(int step) {}
    }
}
