/*
 * Fetches the mask insertion order text for business object ids from a folder view and shows it in
 * a report window. actionPerformedImpl picks either the selected ids or all ids and removes
 * duplicates. It then starts an IncrementalReport through an IncrementalActionAutomaton, or shows
 * an error dialog when no ids remain. performStep does nothing, so the whole result comes from one
 * MaskInsertion.getOrderText call in endOfAction.
 */
package org.renvivel.ohs.phase2.apps.masktracker.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.phase2.apps.masktracker.MaskInsertion;

/**
 * Shows the mask insertion order text for the selected business objects.
 *
 */
public class InsertionReportAction extends ActionSuperclass {

  private ObjectContainer folderView_;

  private Long[] idList_;  

  protected boolean getHDR_;

  protected boolean folder_;

  /**
   * Static, so every instance of this action shares one window; startOfAction clears text left
   * from an earlier run.
   */
  protected static TextDisplayWidget log_ = new TextDisplayWidget();

  /**
   * Setup.
   */
  public InsertionReportAction(ObjectContainer folderView, boolean folder, String name) {
    super((JComponent) folderView, name);
    folderView_ = folderView;
    folder_ = folder;
  }

  public void actionPerformedImpl(ActionEvent e) {

    Long[] ids;

    Object[] objs = null;

    getHDR_ = true;


    // When folder_ is false only the selected rows are used; when it is true every row in the view
    // is used.
    if (!folder_)
      ids = folderView_.getAllSelected();
    else
      ids = folderView_.getAll();

    // Remove duplicate ids.
    ids = (Long[]) ObjUtils.uniqueOccurrences(ids);

    // Both null and zero ids stop here, and the user is shown the error dialog instead.
    if (ids != null && ids.length>0) {
          IncrementalAction ia = new IncrementalReport(ids);
          // This cast needs the view to sit inside a JFrame.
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
     * Writes the insertion order text for the selected ids to the report window.
     */
    public void endOfAction() {
      try {

        StringBuffer buf = new StringBuffer();


        // Copies into primitive longs for getOrderText. A null element would throw
        // NullPointerException when unboxed.
        long[] ids = new long[idLongs_.length];
        for (int i=0;i<ids.length;i++)
            ids[i] = idLongs_[i];
        
        
        String orderString = MaskInsertion.getInstance().getOrderText(ids);
            
        log_.setTextArea(orderString);

        log_.setVisible(true);

      } catch (SQLException sqle) {
      } catch (MaskInsertion.ICCabinetFullException icfe) {
          // Shown without a parent; the report window stays unset because setTextArea and
          // setVisible are skipped.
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
