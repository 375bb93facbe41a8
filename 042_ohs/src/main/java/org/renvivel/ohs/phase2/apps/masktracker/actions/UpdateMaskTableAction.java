package org.renvivel.ohs.phase2.apps.masktracker.actions;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.persistence.ObjectManager;

/**
 * Updates the mask data shown in a DBB view.
 *
 */
public class UpdateMaskTableAction extends ActionSuperclass {

  DbbView dbbView_;

  private static final int DELETION_THRESHOLD = 5;

  /**
   * Setup.
   */
  public UpdateMaskTableAction(DbbView dbbView) {
    super(dbbView, "Update Mask Data");
    dbbView_ = dbbView;  
  }

  /**
   * Currently performs no update.
   */
  public void actionPerformedImpl(ActionEvent e) {

    Object[] selection = null;

  }

  /**
   * Each step handles one mask and null masks are skipped; the table is refreshed only once, after
   * all steps.
   */
  public class IncrementalUpdate implements IncrementalAction {

    private Mask[] masks_ = new Mask[0];

    ObjectManager objMgr = ObjectManager.getObjectManager();

    public IncrementalUpdate(Mask[] masks) {
      super();
      masks_ = masks;
    }

    public int getNumStepsRemaining(int currentStep) {
      // The number of remaining steps is the count of non-null masks from currentStep onward.
      return ObjUtils.howManyNotNull(masks_,currentStep);
    } 

    public void startOfAction() {

    }

    /**
     * At the end of the command, generate a query that gets the data from the
     * database and updates the DBB table of masks.
     */
    public void endOfAction() {
      // The database query runs a single time at the end rather than once per mask.
      dbbView_.sqlStartAction(null);
    }

    public void performStep(int step) {
      // Null entries are skipped so they are not counted as steps.
      if (masks_[step] != null) {
        insertMaskData(masks_[step]);
      }
    }
      
  
    public void insertMaskData(Mask m) {
    }
    
  }

}
