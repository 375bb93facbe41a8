/*
 * Reloads business objects from their stores. The action collects ids from a folder view, removes
 * repeats and runs IncrementalReport through IncrementalActionAutomaton, with one id per step. For
 * each id, the step looks up the media and class in Config and asks ObjectManager to refresh the
 * object recursively. It then reads the object back through getBusObj. After the last step, a
 * completion dialog is shown.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class ReloadOBAction extends ActionSuperclass {

  private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Reload OB");

  protected ObjectContainer folderView_;

  protected boolean folder_;

  public ReloadOBAction(ObjectContainer folderView, boolean folder, String toolTip) {
    super((JComponent) folderView, toolTip);
    folderView_ = folderView;
    folder_ = folder;
  }

  public void actionPerformedImpl(ActionEvent event) {
    Long idLongs[] = null;
    // folder_ false uses only the selected entries, and true uses every entry in the view.
    if (!folder_) {
      idLongs = folderView_.getAllSelected();
    } else {
      idLongs = folderView_.getAll();
    }

    idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

    // A null or empty result leads to the error dialog instead of starting the automaton.
    if ((idLongs != null) && (idLongs.length > 0)) {

      new IncrementalActionAutomaton(new IncrementalReport(idLongs),
          (JFrame) folderView_.getTopLevelAncestor(), "Reload...");
      return;
    } else {

      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
          "There are no selected business objects", " ", "You must first select business objects to report on." },
          "Nothing selected", JOptionPane.ERROR_MESSAGE);

      return;
    }

  }

  /**
   * Holds the ids of one reload run. The device and type fields are overwritten for each id, so
   * they describe only the most recent step.
   */
  public class IncrementalReport implements IncrementalAction {

    private Long[] idLongs_;

    private Class objType_;

    private Media device_;

    public IncrementalReport(Long[] idLongs) {

      idLongs_ = idLongs;

    }

    public int getNumStepsRemaining(int step) {
      return ObjUtils.howManyNotNull(idLongs_, step);
    }

    public void startOfAction() {

    }

    /**
     * The completion message is shown even if some steps reported errors.
     */
    public void endOfAction() {

      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "Reload complete.", "", "" },
          "Reload", JOptionPane.INFORMATION_MESSAGE);

    }

    public void performStep(int step) {
      // Null entries in the id array are skipped.
      if (idLongs_[step] != null) {
        doReloadOBs(idLongs_[step]);
      }

    }

    public void doReloadOBs(long nextID) {
      try {
        // The media and class come from Config for each id, so objects from different stores can
        // be reloaded in one run.
        device_ = Config.getCfg().getMediaFromId(nextID);
        objType_ = Config.getCfg().getClassFromId(nextID);

        ObjectManager objMgr = ObjectManager.getObjectManager();

        objMgr.refreshBusObjRecursive(device_, nextID, objType_);

        BusinessObject busObj = (BusinessObject) objMgr.getBusObj(device_, nextID, objType_);

      } catch (ObjectNotFoundException e) {
        ErrorMessages.announceNoObject((JFrame) folderView_.getTopLevelAncestor(), e);
      } catch (ObjectIOException e) {
        ErrorMessages.announceIOError((JFrame) folderView_.getTopLevelAncestor(), e);
      } catch (RuntimeException rerr) {
        rerr.printStackTrace();
        // Runtime errors are rethrown after logging. Any other checked exception is only logged,
        // so the automaton moves on to the next id.
        throw rerr;
      } catch (Exception err) {
        err.printStackTrace();
      }
    }
  }
}
