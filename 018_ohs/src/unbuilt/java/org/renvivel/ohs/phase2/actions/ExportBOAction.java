package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Export;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This action exports the selected business objects to files
 * in a directory chosen by the user.
 * 
 *
 */
public class ExportBOAction extends ActionSuperclass {
  private Media device_;
  /** 
   * Pointer to the folderview under control for this action.
   */
  private ObjectContainer folderView_;
  private boolean version2_;
  private int returnValue_;
  private boolean allOBs_ = false;
  /**
   * These values must match the indices returned by OverwriteOptionPane.showOptionDialog.
   */
  private static final int YES_OPTION = 0;
  private static final int NO_OPTION = 1;
  private static final int YES_TO_ALL_OPTION = 2;
  private static final int CANCEL_OPTION = 3;
  private static SwingFileChooser fileChooser_ = new SwingFileChooser();

  static {
    // The chooser is shared by all instances and starts in the parent of the configured export
    // directory, with that directory already selected.
    File defDirectory = new File(AppConfig.getAppConfig().getExpDir());
    fileChooser_.setCurrentDirectory(defDirectory.getAbsoluteFile().getParentFile());
    fileChooser_.setSelectedFile(defDirectory);
  }

  public ExportBOAction(Media dev, ObjectContainer folderView, String label, boolean version2, boolean allOBs) {
    super((JComponent)folderView, label);
    version2_ = version2;
    device_ = dev;
    folderView_ = folderView;
    allOBs_ = allOBs;
  }

  /**
   * This constructor leaves allOBs_ false, so only the selected objects are exported.
   */
  public ExportBOAction(Media dev, ObjectContainer folderView, String label, boolean version2) {
    super((JComponent)folderView, label);
    version2_ = version2;
    device_ = dev;
    folderView_ = folderView;
  }

  /** 
   * Standard ActionListener implementation.
   */
  public void actionPerformedImpl(ActionEvent e) {
    // Get array of objects to export.
    Long[] idLongs = null;
    if (allOBs_) {
      idLongs = folderView_.getAll();
    }
    else {
      idLongs = folderView_.getAllSelected();
    }
    Object[] options = { "Yes", "No", "Cancel" };

    // Unlike the report action, this does not check for a null array or remove duplicate ids.
    if (idLongs.length == 0) {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                    new Object[] { "There are no selected objects.",
                                    "Which objects should be Exported ?" },
                                    "Nothing selected",
                                    JOptionPane.ERROR_MESSAGE);
    }
    else {
      // directories only
      fileChooser_.setFileSelectionMode(1);
      // -1 and 2 end the action with nothing done, and 0 means a directory was chosen; any other
      // result also does nothing.
      int result = fileChooser_.showDialog(null, "Select Export Directory ");
      switch (result) {
        case -1: //fetch error message
        case 2:
          //user cancels, do nothing
          return;
        case 0:
          File fileName = fileChooser_.getSelectedFile();
          if (!fileName.canWrite()) {
            JOptionPane.showMessageDialog(null, new Object[] { "No write permissions to export to this directory" },
                                          "No write permisssions",
                                          JOptionPane.ERROR_MESSAGE);
            break;
          }
          // Objects are read from the folder view's medium; the device_ given to the constructor
          // is not used for this.
          new IncrementalActionAutomaton(new IncrementalExport(folderView_.getMedia(), fileName.getAbsolutePath(), idLongs), (JFrame)folderView_.getTopLevelAncestor(), "Exporting...");
      }
    }
  }

  /**
   * This class provides the mechanism for incrementing an export of a number of objects
   * by a single object at a time.  It does this by performing a single export for the
   * specified object after every update to the GUI from the action automaton.
   */
  public class IncrementalExport implements IncrementalAction {
    /**
     * Object management fascade.
     */
    private ObjectManager objMgr = ObjectManager.getObjectManager();
    /**
     * array of object ids that are to be exported
     */
    private Long[] idLongs_;
    /**
     * medium to read the objects from
     */
    private Media device_;
    /**
     * directory to export to
     */
    private String dir_;
    /**
     * Export object
     */
    Export export_ = new Export();

    /**
     * Constructor.
     */
    public IncrementalExport(Media dev, String dir, Long[] ids) {
      device_ = dev;
      dir_ = dir;
      this.idLongs_ = ids;
    }

    /**
     * Count how many steps remain from this point.
     */
    public int getNumStepsRemaining(int index) {
      return ObjUtils.howManyNotNull(idLongs_, index);
    }

    /**
     * Get everthing ready to go.
     */
    public void startOfAction() {
      // Resetting to -1 at the start of each run means a "Yes to all" answer lasts for only one
      // export run.
      returnValue_ = -1;
    }

    /**
     * Clean up.
     */
    public void endOfAction() {}

    /**
     * Perform a single export.
     */
    public void performStep(int index) {
      if ((idLongs_[ index ]) != null) {
        doExport(idLongs_[ index ].longValue());
      }
    }

    /**
     * Export a single object, asking before an existing file is overwritten.
     */
    public void doExport(long idlong) {
      try {

        // Work out what type of object we are using.
        Class objType = Config.getCfg().getClassFromId(idlong);

        // fetch the object
        BusinessObject storageBO = (BusinessObject)objMgr.getBusObj(device_, idlong, objType);
        String suffix = null;
        // Calibration blocks use the "ob" suffix; every file name ends with the suffix followed by
        // "x", for example "obx".
        if (objType.equals(CalibrationBlock.class)) {
          suffix = "ob";
        }
        else {
          suffix = BusinessObject.getSuffix(objType);
        }

        if (null != storageBO.getName() && storageBO.getName().trim().length() != 0) {
          // This path is used only to check for an existing file and to ask the user; the file
          // itself is written by Export.export from the directory and the object.
          File file = new File(dir_ + File.separator + storageBO.getName().replace(' ', '_') + "." + suffix + "x");
          // The question is asked again for each existing file until the user picks "Yes to all".
          if (file.exists() && returnValue_ != YES_TO_ALL_OPTION) {
            OverwriteOptionPane dialog = new OverwriteOptionPane();
            returnValue_ = dialog.showOptionDialog((JFrame)folderView_.getTopLevelAncestor(), "Do you wish to overwrite previously exported file(s) " + storageBO.getName().replace(' ', '_') + "." + suffix + "x ? ", "Overwrite files");
          }
          // A "No" or "Cancel" answer only skips this file; the remaining objects are still
          // exported.
          if (!file.exists() || (returnValue_ == YES_OPTION) || (returnValue_ == YES_TO_ALL_OPTION)) {
            export_.export(dir_, storageBO, version2_);
          }
        }
        else {
          JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "You can not export a file without a name.",
                                        "Please enter a name in the name field." },
                                        "Blank Name",
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      catch (ObjectNotFoundException onfe) {
        ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), onfe);
      }
      catch (ObjectIOException moe) {
        ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), moe);
      }
      catch (RuntimeException e) {
        e.printStackTrace();
        throw e;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
