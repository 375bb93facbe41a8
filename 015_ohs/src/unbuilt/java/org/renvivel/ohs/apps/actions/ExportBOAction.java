package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Export;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action for ExportBO.
 */
public class ExportBOAction extends ActionSuperclass
{
  private Media device_;
  private ObjectContainer folderView_;
  private boolean version2_;
  /**
   * Shared by all steps of an export run. Once YES_TO_ALL is given, later existing files are
   * overwritten without asking. It is reset in startOfAction.
   */
  private int returnValue_;

  /**
   * The four-argument constructor leaves this false, so only the selection is exported.
   */
  private boolean allOBs_ = false;


  /**
   * Compared against the value returned by OverwriteOptionPane.showOptionDialog.
   */
  private static final int YES_OPTION           = 0;
  private static final int NO_OPTION            = 1;
  private static final int YES_TO_ALL_OPTION    = 2;
  private static final int CANCEL_OPTION        = 3;

  /**
   * Directory chooser to do the exporting.
   */
  private static SwingFileChooser fileChooser_;

  /**
   * Constructor
   *
   * @param device The media to use.
   * @param folderView The folderView that will contain the objects
   * @param actionName The label of the action
   * @param allOBs False to export only those OBs selected.
   */
  public ExportBOAction(Media device, ObjectContainer folderView,
                        String actionName, boolean version2, boolean allOBs)
  {
    super((JComponent) folderView, actionName);
    version2_ = version2;
    device_ = device;
    folderView_ = folderView;
    allOBs_ = allOBs;
  }
  /**
   * Constructor
   *
   * @param device The media to use.
   * @param folderView The folderView that will contain the objects
   * @param actionName The label of the action
   */
  public ExportBOAction(Media device, ObjectContainer folderView,
                        String actionName, boolean version2)
  {
    super((JComponent) folderView, actionName);
    version2_ = version2;
    device_ = device;
    folderView_ = folderView;
  }
  /**
   * Call back for the action
   */

  public void actionPerformedImpl(ActionEvent theEvent)
  {
    // Find files that are selected.

    Long[] ids;
    if( allOBs_ ) { // Export ALL OBs if requested
      ids = folderView_.getAll();
    } else { // Export only those selected!
      ids = folderView_.getAllSelected();
    }

    // Get globals form a singleton
    Persistence.getInstance();

    // Check that we have some files to export
    if (ids.length == 0)
    {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object []
                           { "There are no selected objects.", "Which objects should be Exported ?"}, "Nothing selected", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Display the file selection dialog box.
    fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int button = fileChooser_.showDialog(null, "Select Export Directory ");

    // Branch off depending on what button was pressed
    // The cancel and error buttons are ignored.
    if ( (button == JFileChooser.CANCEL_OPTION)
        || (button == JFileChooser.ERROR_OPTION))
    {
    }
    else if (button == JFileChooser.APPROVE_OPTION)
    {
      File dir = fileChooser_.getSelectedFile(); // this is a directory now!

      // Ensure we have write permissions
      if (!dir.canWrite())
      {
        JOptionPane.showMessageDialog(
            null, new Object []
            {
            "No write permissions to export to this directory"}, "No write permisssions", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Kick the whole thing off with a fresh protocol.
      new IncrementalActionAutomaton(
          new IncrementalExport(folderView_.getMedia(),dir.getAbsolutePath(),ids),
          (JFrame) folderView_.getTopLevelAncestor(), "Exporting...");
    }
  }

  /**
   * Class which performs the export by calling the Export class.
   */
  public class IncrementalExport implements IncrementalAction
  {
    private ObjectManager objMgr = ObjectManager.getObjectManager();
    private Long[] idLongs_;
    private String dir_;
    private Media device_;
    Export export_ = new Export();

    /**
     * Constructor. Initializes the file list
     */
    public IncrementalExport(Media device, String dir, Long[] idLongs)
    {
      device_ = device;
      dir_ = dir;
      idLongs_ = idLongs;
    }

    public int getNumStepsRemaining(int step)
    {
      return ObjUtils.howManyNotNull(idLongs_, step);
    }

    public void startOfAction()
    {
      // No overwrite answer given yet.
      returnValue_ = -1;
    }

    public void endOfAction()
    {
    }

    public void performStep(int step)
    {
      // Null entries in the id list are skipped without exporting.
      if (idLongs_[step] == null)
      {
        return;
      }
      doExport(idLongs_[step]);
    }

    /**
     * Exports a single business object to the export directory.
     */
    public void doExport(long id)
    {
      // Methdod is quite complex because the export may fail with
      // may different exceptions  that need to be handled.
      try
      {
        Class cl = Config.getCfg().getClassFromId(id);
        BusinessObject tmpOb = (BusinessObject) objMgr.getBusObj(device_, id, cl);

        String suffix = null;

        // Calibration blocks are exported with the "ob" suffix.
        if (cl.equals(CalibrationBlock.class))
        {
          // A calibration block is exported under the "ob" suffix rather than its own class
          // suffix.
          suffix = "ob";
        }
        else
        {
          suffix = SimpleStorableObject.getSuffix(cl);
        }

        // Check if we have export already
        File file;
        // For object "My OB" with suffix "ob", this checks "My_OB.obx" in the export directory.
        file = new File(dir_ + File.separator + tmpOb.getName().replace(' ',
            '_') + "." + suffix + "x");

        System.out.println(file.getName());

        // Only ask the user to overwrite if we were asked to exp to this file
        // before and the file still exists
        if (file.exists() && (returnValue_ != YES_TO_ALL_OPTION))
        {
          returnValue_ = new OverwriteOptionPane().showOptionDialog(
              (JFrame) folderView_.getTopLevelAncestor(), "Do you wish to overwrite previously exported file(s) "
              + tmpOb.getName().replace(' ', '_') + "." + suffix + "x ? ", "Overwrite files");
        }

        // Stop here if user said no or cancel
        if ((file.exists() && (returnValue_ == YES_OPTION)
             || returnValue_ == YES_TO_ALL_OPTION) || !file.exists())
        {
          export_.export(dir_, tmpOb, version2_);
        }

      }
      catch (ObjectNotFoundException e)
      {
        ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
      }
      catch (ObjectIOException e)
      {
        ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), e);
      }
      catch (RuntimeException e1)
      {
        // Runtime exceptions are rethrown so the step runner sees them. Other unexpected
        // exceptions are only printed, and the export continues.
        e1.printStackTrace();
        throw e1;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs once at class load. The chooser starts in the parent of the configured export directory,
   * with that directory preselected.
   */
  static
  {
    fileChooser_ = new SwingFileChooser();
    File dir = new File(AppConfig.getAppConfig().getExpDir());
    fileChooser_.setCurrentDirectory(dir.getAbsoluteFile().getParentFile());
    fileChooser_.setSelectedFile(dir);
  }

}
