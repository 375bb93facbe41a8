/*
 * Saves the finding-chart images of observation blocks as files in a directory the user chooses.
 * The action collects ids from a selector or a folder view, asks for a writable directory through
 * a shared static chooser and runs IncrementalSave one id per step. Each step loads the OB's
 * charts from DBASE and writes each one under its name, with spaces turned into underscores.
 * Overwriting an existing file asks first. The outer returnValue_ carries the last answer across
 * steps, so an answer of 2 ends prompting for the rest of the run.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;

public class SaveFCAction extends ActionSuperclass {

  private Media device_;

  private ObjectContainer folderView_;

  private boolean allOBs_;

  private JFrame frm_;

  /**
   * The last overwrite answer, shared by every step of a save run and reset to -1 when a run
   * starts.
   */
  private int returnValue_;

  private ObjectSelector objSelector_;

  /**
   * A single static chooser shared by all instances. It keeps the last directory between uses, and
   * the static block starts it in the parent of the configured chart directory with that directory
   * preselected.
   */
  private static SwingFileChooser fileChooser_ = new SwingFileChooser();

  static {
    File savedFCDir = new File(AppConfig.getAppConfig().getFcDir());
    fileChooser_.setCurrentDirectory(new File(savedFCDir.getParent()));
    fileChooser_.setSelectedFile(savedFCDir);
  }

  public SaveFCAction(Media device, ObjectContainer folderView, String toolTip, boolean allOBs) {
    super((JComponent) folderView, toolTip);
    device_ = device;
    folderView_ = folderView;
    allOBs_ = allOBs;

    // This folder-view constructor calls getTopLevelAncestor, so the view should already be inside
    // a frame when it runs.
    frm_ = (JFrame) folderView_.getTopLevelAncestor();
  }

  public SaveFCAction(Media device, ObjectSelector objSelector, String toolTip) {
    super((JFrame) objSelector, toolTip);
    device_ = device;
    objSelector_ = objSelector;

    frm_ = (JFrame) objSelector;
  }

  public void actionPerformedImpl(ActionEvent event) {

    Long[] idLongs;
    if (objSelector_ != null) {
      idLongs = new Long[1];
      idLongs[0] = new Long(objSelector_.getDisplayedObject().getId());

    } else if (allOBs_) {
      idLongs = folderView_.getAll();
    } else {
      idLongs = folderView_.getAllSelected();
    }

    idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

    if (idLongs.length == 0) {

      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "There are no OB's Selected",
          "Please select an OB " }, "Nothing selected", JOptionPane.ERROR_MESSAGE);

      return;
    }

    // 1: directories only
    fileChooser_.setFileSelectionMode(1);

    fileChooser_.setCurrentDirectory(fileChooser_.getCurrentDirectory());

    int returnVal = fileChooser_.showDialog(null, "Select FindingCharts Directory ");

    // 2 and -1 mean the dialog was cancelled or failed
    if ((returnVal == 2) || (returnVal == -1)) {
      return;
    }

    if (folderView_ != null) {
      frm_ = (JFrame) folderView_.getTopLevelAncestor();
    }

    // 0: a directory was approved
    if (returnVal == 0) {
      File absolutePath_ = fileChooser_.getSelectedFile();

      // A directory that cannot be written to gets an error dialog, and no save run starts.
      if (!absolutePath_.canWrite()) {
        // can't write to the directory chosen
        JOptionPane.showMessageDialog(null, new Object[] { "No write permissions to write "
            + "Finding Charts to this directory" }, "No write permisssions", JOptionPane.ERROR_MESSAGE);

      } else {

        new IncrementalActionAutomaton(new IncrementalSave(device_, absolutePath_
            .getAbsolutePath(), idLongs), frm_, "Saving...");
      }
    } else {
      return;
    }

  }

  /**
   * Writes each chart of each OB to absolutePath_, one id per step.
   */
  public class IncrementalSave implements IncrementalAction {
    private Long[] idLongs_;

    private Media device_;

    private String absolutePath_;

    public IncrementalSave(Media device, String absolutePath, Long[] idLongs) {
      device_ = device;
      idLongs_ = idLongs;
      absolutePath_ = absolutePath;
    }

    public int getNumStepsRemaining(int step) {
      return ObjUtils.howManyNotNull(idLongs_, step);
    }

    public void startOfAction() {

      // Clearing the answer means a "yes to all" from an earlier run does not suppress prompts in
      // this one.
      returnValue_ = -1;

    }

    public void endOfAction() {

    }

    public void performStep(int step) {
      if (idLongs_[step] != null) {
        doSave(idLongs_[step]);
      }

    }

    /**
     * Blocks chart names that would resolve outside the target directory, such as names holding
     * "..". The base is the directory as chosen, with a trailing
     * separator, so a sibling like "dir2" does not count as a match for "dir".
     */
    private boolean isInsideDirectory(File file) throws IOException {
      String base = new File(absolutePath_).getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Only ObservationBlock ids are saved. Names that canonicalize outside the chosen directory
     * are skipped without a message.
     */
    public void doSave(long id) {

      // action:save findingchart

      try {

        Class cls = Config.getCfg().getClassFromId(id);

        if (cls.equals(ObservationBlock.class)) {
          OHSPersistence objMgr = (OHSPersistence) OHSPersistence.getObjectManager();
          FindingChart[] findingCharts = null;

          // Charts are only loaded from DBASE; for any other device findingCharts stays null and
          // nothing is saved.
          if (device_.equals(Media.DBASE)) {

            findingCharts = objMgr.populateFindingCharts(Media.DBASE, id);

          }

          for (int i = 0; findingCharts != null && i < findingCharts.length; i++) {

            // Spaces in the chart name become underscores; the directory is kept as chosen.
            String fileName = absolutePath_ + File.separator + findingCharts[i].getFcName().replace(
                ' ', '_');

            File newFile = new File(fileName);
            if (!isInsideDirectory(newFile)) {
              continue;
            }
            // Prompts only when the file exists and the answer is not yet 2. Example: answer 0
            // writes this file and prompts again next time, answer 2 writes it and later files go
            // straight to the else branch, and any other answer leaves the file untouched.
            if (newFile.exists() && (returnValue_ != 2)) {
              OverwriteOptionPane overwritePane = new OverwriteOptionPane();
              returnValue_ = overwritePane
                  .showOptionDialog(
                      frm_,
                      "Do you wish to overwrite the following finding chart " + fileName,
                      "Overwrite files");

              // says yes or yes to all
              if ((returnValue_ == 0) || (returnValue_ == 2))
              {
                FileIOUtils.writeBinaryFile(findingCharts[i].getFcData(), newFile);
              }
            } else

            {
              // Reached for new files, and for existing files once the answer is 2, which then
              // overwrites them without asking.
              FileIOUtils.writeBinaryFile(findingCharts[i].getFcData(), newFile);
            }
          }
        }

      } catch (ObjectIOException fIOErr) {
        ErrorMessages.announceIOError(frm_, fIOErr);
      } catch (RuntimeException rterr) {
        rterr.printStackTrace();
        // Runtime errors are rethrown. Other exceptions are logged and end the save of this OB's
        // remaining charts, and the run goes on to the next id.
        throw rterr;
      } catch (Exception e) {
        e.printStackTrace();

      }
    }
  }
}
