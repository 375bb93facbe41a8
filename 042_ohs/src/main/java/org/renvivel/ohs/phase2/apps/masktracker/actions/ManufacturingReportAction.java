/*
 * Finds which masks will be manufactured for the calibration blocks picked in a folder view and
 * shows their NAIDs in a report window. actionPerformedImpl gathers the selected ids, or all ids,
 * and removes duplicates. It then starts an IncrementalReport, or shows an error dialog when there
 * are none. Each performStep loads one block from the database into the report's cbList.
 * endOfAction turns the collected blocks into an array and passes it to MaskManufacturing, so it
 * reports only the blocks that earlier steps added.
 */
package org.renvivel.ohs.phase2.apps.masktracker.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;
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
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.masktracker.MaskManufacturing;

/**
 * Shows which masks will be manufactured for the selected
 * Calibration Blocks.
 */
public class ManufacturingReportAction extends ActionSuperclass {

  private ObjectContainer folderView_;

  private CalibrationBlock[] cbList_ ;  

  protected boolean getHDR_;

  protected boolean folder_;

  /**
   * Shared by all instances of this action because it is static.
   */
  protected static TextDisplayWidget log_ = new TextDisplayWidget();

  /**
   * Setup.
   */
  public ManufacturingReportAction(ObjectContainer folderView, boolean folder, String name) {
    super((JComponent) folderView, name);
    folderView_ = folderView;
    folder_ = folder;
  }

  public void actionPerformedImpl(ActionEvent e) {

    Long[] ids;

    Object[] objs = null;

    getHDR_ = true;


    if (!folder_)
      ids = folderView_.getAllSelected();
    else
      ids = folderView_.getAll();

    // Remove duplicate ids.
    ids = (Long[]) ObjUtils.uniqueOccurrences(ids);

    // Null or empty id arrays never reach the report.
    if (ids != null && ids.length>0) {
          IncrementalAction ia = new IncrementalReport(ids);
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
    /**
     * Blocks collected by performStep in step order; endOfAction reads them. A null is added when
     * a load fails.
     */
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
     * Writes the NAIDs of the masks to manufacture for the collected
     * calibration blocks to the report window.
     */
    public void endOfAction() {
      try {

        StringBuffer buf = new StringBuffer();

        // Make calibrationBlock array 
        CalibrationBlock[] cb = new CalibrationBlock[cbList.size()];
        // The array is sized to the Vector exactly, as copyInto needs room for every element. With
        // no steps run, an empty array is passed on.
        cbList.copyInto(cb);
       
        String naidStr = MaskManufacturing.getInstance().getNaidsForMasks(cb);
        // An empty NAID string is replaced by a readable message so the window is never blank.
        if (naidStr.length()==0) {
            buf.append("No masks will be manufactured for the obs selected");
        } else {
            buf.append(naidStr);
        }
        
        log_.setTextArea(buf.toString());

        log_.setVisible(true);

      } catch (IOException e) {
      }
    }

    /**
     * Loads the calibration block for the given step and collects it.
     * 
     */
    public void performStep(int step) {

      CalibrationBlock cb = null;
      
      // A null id is skipped entirely and adds nothing to cbList. For example, ids {12, null, 40}
      // add at most two entries.
      if (idLongs_[step] != null) {
          
        try {

          ObjectManager o = ObjectManager.getObjectManager();
          // The class comes from Config for the id and is used to load the object. The loaded
          // object must be a CalibrationBlock, or the cast throws ClassCastException.
          Class cls = Config.getCfg().getClassFromId(idLongs_[step]);
          cb = 
            (CalibrationBlock)o.getBusObj(
                Media.DBASE,
                idLongs_[step],
                cls);
        } catch (ObjectIOException oioe) {
          // A read error sets cb to null. ObjectNotFoundException also leaves cb at its initial
          // null. Either way the null is still added to cbList below, so the array given to
          // MaskManufacturing can hold null entries.
          cb = null;
        } catch (ObjectNotFoundException onfe) {
        }

        // Store the CalBlock in memory
        cbList.addElement(cb);
  
      }
    }

  }
}
