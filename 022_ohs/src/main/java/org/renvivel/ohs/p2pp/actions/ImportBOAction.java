/*
 * Imports exported business-object files, chosen in a shared file dialog, into the folder shown in
 * a folder grid view, then shows a text report of the outcome. actionPerformedImpl collects the
 * files and hands an IncrementalImport to P2PPIncrementalActionAutomaton, which drives it one step
 * per file. The inner class writes its results into the outer action's fields: the success count,
 * failure messages, per-file warnings, report line count and truncation flag. startOfAction must
 * reset that shared state before the steps run, and endOfAction builds and shows the report
 * through getStatusBuffer and displayStatusBuffer.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Import;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ImportPafFile;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.PafFileSyntaxException;
import org.renvivel.ohs.utilities.TextUtils;

public class ImportBOAction extends ActionSuperclass {
  private static Category stdlog_ =
      Category.getInstance(ImportBOAction.class);

  Media device_;
  ObjectContainer folderView_;
  private String returnValue_;
  /**
   * Maps a file name to the warning text of an import that succeeded with warnings; a later file
   * with the same name replaces the earlier entry.
   */
  private Hashtable warningList_ = new Hashtable();
  private int successImports_;
  /**
   * Running estimate of report length, used to cap warnings at 300 lines; startOfAction sets it to
   * 2, each failure adds one, and each warned file adds its warning line count plus one.
   */
  private int numLines;
  private boolean truncateReport = false;

  private Vector failedImports_ = new Vector();
  private static TextDisplayWidget log_ =
      new TextDisplayWidget("Import Report");

  //import/export    
  static private SwingFileChooser chooser =
      new SwingFileChooser(AppConfig.getAppConfig().getExpDir());
  private static ExtensionFileFilter obFilter =
      new ExtensionFileFilter("obx", "ObsBlock Import Files");

  static {
    // The chooser is static, so one instance and its last directory are shared by every import
    // action; it starts at the configured export directory.
    File f = new File(AppConfig.getAppConfig().getExpDir());

    chooser.setCurrentDirectory(f);
    chooser.setSelectedFile(f);
  }

  public ImportBOAction(Media device, ObjectContainer os) {
    super((JComponent) os, "Import");
    device_ = device;
    folderView_ = os;
  }

  /**
   * The expected extension is the displayed class's suffix plus x. Only when that gives obx is the
   * observation-block filter preselected; otherwise the filter is just added to the list.
   */
  public void actionPerformedImpl(ActionEvent e) {
    Class displayedObjectClass =
        ((FolderGridView) folderView_).getDisplayedObjectClass();
    Folder folder = ((FolderGridView) folderView_).getFolder();
    String ext =
        SimpleStorableObject.getSuffix(displayedObjectClass) + "x";

    chooser.addChoosableFileFilter(obFilter);
    if (ext.equals("obx")) {
      chooser.setFileFilter(obFilter);
    }

    // Clearing the selection keeps files picked in an earlier run from being imported again;
    // several files may be picked at once.
    chooser.clearSelection();
    chooser.setMultiSelectionEnabled(true);
    int val = chooser.showDialog(null, "Select Import files");

    if ((val == JFileChooser.ERROR_OPTION)
        || (val == JOptionPane.CANCEL_OPTION)) {
      return;
    }

    File files[] = chooser.getSelectedFiles();
    // Only an approved dialog starts the import, with the chooser's current directory, the
    // folder's directory node and its observing run as the import targets.
    if (val == JFileChooser.APPROVE_OPTION) {
      MainWindow.getView().hideViews();

      new P2PPIncrementalActionAutomaton(new IncrementalImport(Media.LOCAL, files, chooser.getCurrentDirectory()
          .getAbsolutePath(), folder.getDirNode(), folder.findObsRun()), (MenuGroups) folderView_
          .getTopLevelAncestor(), "Importing...");
    }
  }

  /**
   * Builds the report: a header with the current UT time, the success and failure counts, each
   * failure message in the order recorded, then one block per warned file in Hashtable enumeration
   * order, which is unspecified, and finally a note when warnings were truncated.
   */
  public String getStatusBuffer() {
    StringBuffer statusMessage = new StringBuffer();

    statusMessage.append("IMPORT MESSAGE LOG "
        + TextUtils.currentISODateTime() + "(UT)\n\n");
    statusMessage.append("Successfully imported: " + successImports_
        + "\n");
    statusMessage.append("Failed imports: " + failedImports_.size() + "\n");
    statusMessage.append("\n");

    for (int i = 0; i < failedImports_.size(); i++) {
      statusMessage.append((String) failedImports_.elementAt(i));
    }

    for (Enumeration e = warningList_.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();

      statusMessage.append("\n\n" + key
          + " was successfully imported but has the following warnings\n");
      statusMessage.append((String) warningList_.get(key));
    }

    if (truncateReport) {
      statusMessage.append("Report > 300 lines further messages supressed\n");
    }

    return (statusMessage.toString());
  }

  /**
   * The report window is static and shared by all instances; it is cleared before each display and
   * sized to 700 by 300.
   */
  public void displayStatusBuffer() {
    String message = getStatusBuffer();

    log_.clearTextArea();

    if (message.length() > 0) {
      log_.setTextArea(message);
      log_.setSize(new Dimension(700, 300));
      log_.setVisible(true);
    }
  }

  /**
   * Handles one file per step, with counter indexing files_. Its own returnValue_ keeps the
   * overwrite-dialog answer across steps, so a yes-to-all answer covers every later file in the
   * same run.
   */
  public class IncrementalImport implements IncrementalAction {
    private Persistence objMgr = Persistence.getInstance();
    private Media device_;
    private String dir_;
    private DirectoryNode node_;
    private File[] files_;
    private ObservingRun obsRun_;
    private Import import_;
    int returnValue_;

    public IncrementalImport(Media device, File[] files, String dir,
        DirectoryNode node, ObservingRun obsRun) {
      device_ = device;
      files_ = files;
      dir_ = dir;
      node_ = node;
      obsRun_ = obsRun;
    }

    public int getNumStepsRemaining(int amountGoneSoFar) {
      /**
       * Gives the total number of steps that remain for this operation. It counts
       * from zero.
       * @param amountGoneSoFar the current step not including this step. If one, then
       * this will give the total number of steps including this one.
       */
      return ObjUtils.howManyNotNull(files_, amountGoneSoFar);
    }

    /**
     * Resetting the outer fields keeps counts and messages from an earlier import out of the new
     * report; setting returnValue_ to -1 makes the overwrite question be asked again.
     */
    public void startOfAction() {
      /**
       * Perform any necessary actions before the main operation starts.
       */
      failedImports_.removeAllElements();
      warningList_.clear();
      successImports_ = 0;
      numLines = 2;
      returnValue_ = -1;
      truncateReport = false;
    }

    public void endOfAction() {
      /**
       * Shows the import report once all steps are done.
       */
      displayStatusBuffer();
    }

    public void performStep(int counter) {
      /**
       * Perform an increment of this action.
       * @param counter is the step count currently performed (from 0)
       */

      if (files_[counter] != null) {
        // Checks run in a fixed order: readability, then links and OB type for .obx files only,
        // export format, installed instrument, matching instrument and blank names. The first
        // check that fails records a message, adds one to numLines and returns. A dialog appears
        // only when exactly one file was chosen, so batch imports are not interrupted for each
        // file.
        try {
          String filename = files_[counter].getAbsolutePath();
          File file = new File(filename);
          stdlog_.debug("CLASS ImportBOAction - performStep: filename = "
              + filename);
          stdlog_.debug("CLASS ImportBOAction - performStep: canRead = "
              + file.canRead());
          stdlog_.debug("CLASS ImportBOAction - performStep: counter = "
              + counter);

          if (file.canRead() == false) {
            if (files_.length == 1) {
              JOptionPane.showMessageDialog(folderView_
                  .getTopLevelAncestor(), "You do not have read permissions on file "
                  + file.getName(), "Read Error",
                  JOptionPane.WARNING_MESSAGE);
            }

            failedImports_.addElement("\n\nImport failed : "
                + file.getName() + "\n"
                + "No read permissions" + "\n");
            numLines++;

            return;
          }

          // Link problems come back as a non-empty reason string, but only .obx files are rejected
          // for them.
          String reason = Import.checkLinks(dir_, filename);

          if ((filename.endsWith(".obx")) && (reason.length() > 0)) {
            if (files_.length == 1) {
              JOptionPane.showMessageDialog(folderView_
                  .getTopLevelAncestor(), reason, "File error",
                  JOptionPane.WARNING_MESSAGE);
            }

            failedImports_.addElement("\n\nImport failed : " + reason);
            numLines++;

            return;
          }

          if ((filename.endsWith(".obx"))
              && (Import.isValidOBType(filename) == false)) {
            if (files_.length == 1) {
              JOptionPane.showMessageDialog(folderView_
                  .getTopLevelAncestor(), "Invalid <type> : value "
                  + "should equal C or O ", "File error",
                  JOptionPane.WARNING_MESSAGE);
            }

            failedImports_.addElement("\n\nImport failed : Invalid <type> : "
                + "value should equal C or O\n");
            numLines++;

            return;
          }

          if (Import.checkImport(dir_, filename) == false) {
            if (files_.length == 1) {
              JOptionPane
                  .showMessageDialog(folderView_.getTopLevelAncestor(),
                      "This is not an export file",
                      "Invalid file format", JOptionPane.WARNING_MESSAGE);
            }

            failedImports_.addElement("\n\nImport failed : "
                + file.getName() + "\n"
                + "This is not an export file" + "\n");
            numLines++;

            return;
          }

          // This check depends only on the observing run, not on the file, so in a batch it
          // rejects every file in the same way.
          if (InstrumentList.getInstance().instrumentExists(obsRun_.getInstCode()) == false) {
            if (files_.length == 1) {
              JOptionPane.showMessageDialog(folderView_
                  .getTopLevelAncestor(),
                  "Cannot import into an observing run which has no "
                      + "associated instrument package installed ",
                  "Instrument package not installed",
                  JOptionPane.WARNING_MESSAGE);
            }

            failedImports_.addElement("\n\nImport failed : "
                + file.getName() + "\n"
                + "Instrument package nor installed for" + " selected observing run\n");
            numLines++;

            return;
          }

          if (Import.checkInstrument(dir_, filename, obsRun_) == false) {
            if (files_.length == 1) {
              JOptionPane
                  .showMessageDialog(folderView_.getTopLevelAncestor(),
                      "Exported file refers to a different "
                      + "Instrument than the observing run",
                      "Invalid Instrunent Reference",
                      JOptionPane.WARNING_MESSAGE);
            }

            failedImports_.addElement("\n\nImport failed : "
                + file.getName() + "\n"
                + "Exported file refers to a different" + " Instrument than the observing run\n");
            numLines++;

            return;
          }

          if (Import.checkNames(dir_, filename, obsRun_) == false) {
            if (files_.length == 1) {
              JOptionPane.showMessageDialog(folderView_
                  .getTopLevelAncestor(),
                  "Blank name fields detected.", "Blank",
                  JOptionPane.WARNING_MESSAGE);
            }

            StringBuffer fields = new StringBuffer();

            fields.append(Import.getNameMissing());

            failedImports_.addElement("\n\nImport failed : "
                + file.getName() + "\n"
                + "The following fields are blank:" + fields.toString() + "\n");
            numLines++;

            return;
          }

          // After doImport, a null import_ means the file could not be read; a non-null one
          // without warnings needs no further report entry.
          doImport(files_[counter]);

          if (import_ == null) {
            failedImports_.addElement("\n\nImport failed : "
                + file.getName() + "\n"
                + "Could not read the file" + "\n");
            numLines++;

            return;
          }

          // Example: with numLines at 295, a six-line warning text adds seven, giving 302. That
          // exceeds 300, so truncateReport is set and this file's warnings are not stored. Because
          // numLines never drops during a run, every later warned file is dropped too, while
          // failure messages are still recorded.
          if (import_.hasWarning() == true) {
            StringTokenizer st =
                new StringTokenizer(import_.toWarningString(),"\n");
            numLines += st.countTokens() + 1;

            stdlog_
                .debug("CLASS ImportBOAction - performStep: Num lines "
                    + numLines);

            if (numLines > 300) {
              truncateReport = true;

              return;
            }

            warningList_.put(files_[counter].getName(),
                import_.toWarningString());

            return;
          }
        } catch (FileNotFoundException e) {
          announceIOError(e);
        } catch (IOException e) {
          announceIOError(e);
        }
      }
      else
        displayStatusBuffer();
    }

    /*
       * Convenience functions
       */
    public void doImport(File file) {
      // Reset here so that a failure before the new Import below is seen by performStep as an
      // unreadable file.
      import_ = null;
      try {
        PafFile pafFile = new ImportPafFile(file.getAbsolutePath());
        stdlog_.debug("CLASS ImportBOAction - doImport: OB Name - trying to get name");
        // The name field read from the file is the key for finding an existing object with the
        // same name in the displayed folder.
        String obName = pafFile.readLine("name");
        stdlog_.debug("CLASS ImportBOAction - doImport: OB Name "
            + obName);

        BusinessObject processedBO =
            ((FolderGridView) folderView_).getBOByName(obName);
        import_ = new Import();

        // With no object of that name, the file is counted as a success and imported as new. An
        // existing object that is checked in, or one the user declines to overwrite, is skipped
        // without a report entry, because import_ is already non-null.
        if (processedBO == null) {
          successImports_++;
          import_.importBO(dir_, file.getAbsolutePath(), node_, obsRun_);
        }
        else if (!processedBO.isCheckedIn()) {
          // 2 is the "yes to all" answer of the overwrite dialog
          if (returnValue_ != 2) {
            returnValue_ = OverwriteOptionPane.showOptionDialog((JFrame) folderView_
                .getTopLevelAncestor(), "Do you wish to overwrite "
                + obName + " ?", "Overwrite");

          }

          if ((returnValue_ == JOptionPane.YES_OPTION)
              || (returnValue_ == 2)) {
            successImports_++;

            // Any existing object that is not an ObservationBlock is cast to CalibrationBlock and
            // overwritten as one.
            if (processedBO instanceof ObservationBlock) {
              import_.overwriteOB(dir_, file.getAbsolutePath(), node_,
                  obsRun_, (ObservationBlock) processedBO);
            }
            else {
              import_.overwriteCB(dir_, file.getAbsolutePath(), node_,
                  obsRun_, (CalibrationBlock) processedBO);
            }
          }
        }
      } catch (ObjectIOException objectIOException) {
        announceIOError(objectIOException);
      } catch (NoSuchMethodException noSuchMethodException) {
        stdlog_.error(noSuchMethodException);
      } catch (IllegalAccessException illegalAccessException) {
        stdlog_.error(illegalAccessException);
      } catch (InvocationTargetException invocationTargetException) {
        stdlog_.error(invocationTargetException);
      } catch (ObjectNotFoundException objectNotFoundException) {
        stdlog_.error(objectNotFoundException);
      } catch (IOException ioException) {
        announceIOError(ioException);
      } catch (PafFileSyntaxException pafFileSyntaxException) {
        announceIOError(pafFileSyntaxException);
      }
    }
  }
}
