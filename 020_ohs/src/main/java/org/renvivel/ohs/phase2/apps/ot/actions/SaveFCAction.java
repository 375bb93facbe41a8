/*
 * Writes the binary finding charts of one or more observation blocks into a directory the user
 * picks. actionPerformedImpl gathers OB ids from one of two sources, passes them through
 * ObjUtils.uniqueOccurrences, asks for a target directory with a chooser shared by all instances,
 * checks write permission, and hands an IncrementalSave to IncrementalActionNoSwingUtils. Each
 * save step loads one OB and writes each of its charts, prompting before an existing file is
 * overwritten. The overwrite answer lives in the outer field returnValue_, which is reset when a
 * save run starts, so an answer of 2 suppresses prompts for the rest of that run only.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionNoSwingUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class SaveFCAction extends ActionSuperclass {
  
  private static final long serialVersionUID = 1L;
    
  /**
   * Set only by the folder-view constructor; when non-null it supplies the ids and, at save time,
   * the parent frame.
   */
  private ObjectContainer folderView_;

  /**
   * Chooses getAllIds over getSelectedIds of the folder view; ignored when objSelector_ is set.
   */
  private boolean allOBs_;

  /**
   * Parent for the progress display, overwrite prompts and error reports; the selector constructor
   * sets it at once, the folder-view path sets it just before saving.
   */
  private JFrame frm_;

  /**
   * Last answer from the overwrite dialog; -1 means no answer yet in this run, and 2 makes later
   * existing files be written without asking.
   */
  private int returnValue_;
  
  /**
   * When set, only the object currently displayed by this selector is saved; the selector is also
   * the frame.
   */
  private ObjectSelector objSelector_;

  /**
   * Static, so the directory the chooser was last in carries over to every instance's next dialog.
   */
  private static SwingFileChooser fileChooser = new SwingFileChooser();

  /**
   * @return Returns the fileChooser.
   */
  public static SwingFileChooser getFileChooser() {
    return fileChooser;
  }

  /**
   * @param fileChooser
   *          The fileChooser to set.
   */
  public static void setFileChooser(SwingFileChooser fileChooser) {
    SaveFCAction.fileChooser = fileChooser;
  }

  /**
   * The selector must also be a JFrame, otherwise both casts throw ClassCastException.
   */
  public SaveFCAction(ObjectSelector objSelector, String name) {
    super((JFrame)objSelector, name);
    objSelector_ = objSelector;
    frm_ = (JFrame)objSelector;
  }

  public SaveFCAction(ObjectContainer folderView, JComponent comp, String name, boolean allOBs) {
    super(comp, name);
    folderView_ = folderView;
    allOBs_ = allOBs;
  }

  public void actionPerformedImpl(ActionEvent ev) {
    Integer[] idLongs;
    if (objSelector_ != null) {
      idLongs = new Integer[1];
      idLongs[0] = new Integer(objSelector_.getDisplayedObject().getObId().intValue());
    }
    else if (allOBs_) {
      idLongs = (folderView_).getAllIds();
    }
    else {
      idLongs = (folderView_).getSelectedIds();
    }

    // The array is replaced by the result of ObjUtils.uniqueOccurrences; the empty check and every
    // later step use that result.
    idLongs = (Integer[])ObjUtils.uniqueOccurrences(idLongs);
 
    if (idLongs.length == 0) {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
          "There are no OB's Selected", "Please select an OB "}, "Nothing selected", JOptionPane.ERROR_MESSAGE);
      return;
    }
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setCurrentDirectory(fileChooser.getCurrentDirectory());
    int response = fileChooser.showDialog(null, "Select FindingCharts Directory ");
    // ERROR_OPTION and the value 2 end the action with no message; of the other responses only
    // APPROVE_OPTION leads to a save.
    if ((response == JFileChooser.ERROR_OPTION) || (response == 2)) {
      
    }
    else {
      if (folderView_ != null) {
        frm_ = (JFrame)folderView_.getTopLevelAncestor();
      }
      if (response == JFileChooser.APPROVE_OPTION) {
        File f = fileChooser.getSelectedFile();
        // The selection is a directory because of DIRECTORIES_ONLY above; without write permission
        // nothing is saved and no progress display starts.
        if (!f.canWrite()) {
          JOptionPane.showMessageDialog(null, new Object[] {
              "No write permissions to write Finding Charts to this directory"}, "No write permisssions",
              JOptionPane.ERROR_MESSAGE);
        }
        else {
          new IncrementalActionNoSwingUtils(new IncrementalSave(f.getAbsolutePath(), idLongs),
              frm_, "Saving...");
        }
      }
    }
  }

  /**
   * startOfAction creates the message buffer that performStep and endOfAction use, so it has to
   * run before them; endOfAction shows the collected lines in one info message only if any were
   * appended.
   */
  public class IncrementalSave implements IncrementalAction {
    
    /**
     * One line per OB, plus one per rejected chart name.
     */
    private StringBuffer msgObs;
    
    private Integer[] idLongs;
    
    private String absolutePath_;
    
    public IncrementalSave(String absolutePath, Integer[] idLongs) {
      this.idLongs = idLongs;
      absolutePath_ = absolutePath;
    }
    
    /**
     * Delegates the count to ObjUtils.howManyNotNull with the id array and counter; performStep
     * likewise acts only on non-null entries.
     */
    public int getNumStepsRemaining(int counter) {
        return ObjUtils.howManyNotNull(idLongs , counter);
    }
    public void startOfAction() {
      msgObs = new StringBuffer();

      // initialize the returnValue_
      returnValue_ = -1;
    }

    public void endOfAction() {
      if (msgObs != null && msgObs.length() > 0) {
        ErrorMessages.announceInfo(msgObs.toString());
      }
    }
    public void performStep(int counter) {
        // Null entries are skipped, so a null id never reaches doSave, whose int parameter could
        // not unbox it.
        if (idLongs[counter] != null) {
          doSave(idLongs[counter]);
        }
    }
    /**
     * Loads the full OB through the phase 2 service and writes each chart's data under its chart
     * name in absolutePath_. Any exception, from the load or from a write, stops the work for this
     * OB and is announced against frm_; the next step still runs with the next id.
     */
    public void doSave(int id) {
      try {
        ObsBlock obsBlock = QueueManager.getObController().getPhase2Service().findObsBlock(id);
        FindingChart[] fcs = (FindingChart[])obsBlock.getFindingCharts().toArray(
            new FindingChart[obsBlock.getFindingCharts().size()]);
        if (fcs.length == 0) {
          msgObs.append("\n No Finding Chart associated to the OB: " + obsBlock.getObId());
        }
        else {
          msgObs.append("\n Saved Finding Charts associated to the OB: " + obsBlock.getObId());
          for (int i = 0; i < fcs.length; i++) {
            String filename = fcs[i].getFcName();
            // Spaces become underscores: a chart named "M 31 R band.fits" is written as
            // M_31_R_band.fits.
            filename = filename.replace(' ', '_');
            String name = new String(absolutePath_ + File.separator + filename);
            File outFile = new File(name);
            // A name with segments such as "../x" resolves outside the chosen directory; that
            // chart is reported and skipped while the rest are still written.
            if (!isInsideDirectory(new File(absolutePath_), outFile)) {
              msgObs.append("\n Finding Chart name is not a valid file name: " + fcs[i].getFcName());
              continue;
            }
            //                      if other files exist with the same name,
            //                      ask the user if he wants to overwrite them
            if (outFile.exists() && returnValue_ != 2) {
              returnValue_ = OverwriteOptionPane.showOptionDialog(frm_,
                  "Do you wish to overwrite the following finding chart "
                      + name, "Overwrite files");
              //                        write the file only if the user chose YES or YES_ALL option
              if (returnValue_ == 0
                  || returnValue_ == 2) {
                FileIOUtils.writeBinaryFile(fcs[i].getFcData(),
                    outFile);
              }

            }
            else {
              //                        outFile does not exist or all files are to be overwritten
              FileIOUtils.writeBinaryFile(fcs[i].getFcData(),
                  outFile);
            }
          }
        }
      }
      catch (Exception e) {
        ErrorMessages.announceError(frm_, "File cannot be saved" , e); 
      }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. The separator is appended so
     * a sibling sharing a prefix fails: for dir /data/fc, the file /data/fcx/a starts with
     * "/data/fc" but not "/data/fc/", so it is rejected.
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
      String dirPath = dir.getCanonicalPath();
      if (!dirPath.endsWith(File.separator)) {
        dirPath = dirPath + File.separator;
      }
      return file.getCanonicalPath().startsWith(dirPath);
    }
  }
}
