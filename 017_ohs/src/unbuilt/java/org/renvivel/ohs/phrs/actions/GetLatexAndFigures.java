package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * Swing action that saves a proposal's LaTeX source and its figure files from the database into a
 * directory the user picks.
 */
public class GetLatexAndFigures extends ActionSuperclass {

  private JFrame parentFrame_;

  protected DbbView view_;

  private static final String rcsid = "$Id: GetLatexAndFigures.java,v 1.9 2004/05/04 14:31:29 devuser Exp $";

  /**
   * Place holder for the Log4J Logger class.
   */
  private static Logger stdlog_ =
    Logger.getLogger(GetLatexAndFigures.class);

  public GetLatexAndFigures(JFrame parentFrame, DbbView view, String label) {
    super(parentFrame, label);
    parentFrame_ = parentFrame;
    view_ = view;
  }

  /**
   * Runs in three steps: validate the selection, load the ObsProgramme for its "DB ID", then
   * export. Any failure while loading or exporting is only logged; the finally block restores the
   * cursor on every path.
   */
  public void actionPerformedImpl(ActionEvent event) {

    // gets the selected row in the view_
    int row = getValidRow();
    if (row < 0)
      return;

    // we save the cursor and change it to the busy thing
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // actually performs the action
    Integer id = null;
    try {
      // The view column holds an Integer table id, and it is converted to the unique id before the
      // lookup. If the cast fails or the value is null, control goes to the catch, and id may
      // still be null in the log message.
      id = (Integer) view_.getValueAt(row, "DB ID");
      long dbId = id.longValue();
      ObsProgramme obsP = (ObsProgramme) OpcDbaseMgr.getInstance()
        .getObj(
          Config.getCfg().tableToUniqueId(dbId, ObsProgramme.class),
          ObsProgramme.class);
      performAction(obsP);
    }
    catch (Exception exc) {
      stdlog_.error(
        "ObsProgramme " + id + " not retrieved",
        exc);
      return;
    }
    finally {
      // reset the cursor
      parentFrame_.setCursor(oldCursor);
    }

  }

  /**
   * Performs the action:
   * <ul>
   * <li>asks the user to select the pathfile to save the latex file and
   * the figures</li>
   * <li>checks if any file already exists in that path, and, if yes, asks
   * the user if it 's the case to overwrite them</li>
   * <li>saves the latex file and figures</li>
   * </ul>
   *
   *
   */
  protected void performAction(ObsProgramme programme_) {

    // Rules kept by this method: figures are written only inside the chosen directory, and an
    // existing file is overwritten only after the user agrees.
    JFileChooser fc = null;

    // sets the JfileChooser depending on the existence of a last
    // used directory
    String currDir = ViewPro.getCurrentDirectory();
    if (currDir == null) {
      fc = new JFileChooser();
    }
    else {
      fc = new JFileChooser(currDir);
    }

    // sets the mode of the JFileChooser
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    // launches the file selection window
    int answer = fc.showSaveDialog(parentFrame_);

    // sets the name of the file where to write the latex file
    String proposalLatexFileName =
      programme_.getProposalCode() + ".tex";
    if (answer == JFileChooser.APPROVE_OPTION) {

      // gets the name of the directory
      // where to save the files (latex + figures)
      File selDir = fc.getSelectedFile();
      String dirPathName =
        (selDir != null ? selDir : fc.getCurrentDirectory()).toString();

      // creates the full filepath of the latex/figures file
      String proposalLatexFilePath =
        dirPathName + File.separator + proposalLatexFileName;

      // creates a file obj for the latex file & checks if
      // the file already exists
      File proposalLatexFile = new File(proposalLatexFilePath);
      stdlog_.debug(
        "Current directory is: " + fc.getCurrentDirectory());
      stdlog_.debug(
        "writing file: " + proposalLatexFile.getAbsolutePath());
      stdlog_.debug(
        "Trying to write file: " + proposalLatexFilePath);

      // The default is YES, so the LaTeX file is written without asking when it does not exist
      // yet.
      int confirmDialogAnswer = JOptionPane.YES_OPTION;
      if (proposalLatexFile.exists()) {
        confirmDialogAnswer =
          JOptionPane.showConfirmDialog(
            null,
            "The latex file "
              + proposalLatexFilePath
              + " already exists. Do you want to overwrite it ?",
            "Exit",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
      }
      // Declining to overwrite the LaTeX file skips only that file. The figures are still listed
      // and exported.
      if (confirmDialogAnswer == JOptionPane.YES_OPTION) {

        // extracts the latex file from db
        try {
          String latexSource = Phase1SelectStmt.selProgrLatexSource(
            Config.getCfg().uniqueToTableId(programme_.getId()));
          DBdataHelper.getInstance().getBinaryFile(
            proposalLatexFile,
            latexSource);
        }
        catch (ObjectIOException ioExc) {
          String msg =
            "Error while retrieving latex file from the database";
          JOptionPane.showMessageDialog(parentFrame_, msg);
          stdlog_.error(msg, ioExc);
        }

      }

      // gets the list of the figure file names
      String[] pictureList = null;
      // If listing fails, pictureList stays null and the loop below writes no figures.
      try {
        pictureList = getFiguresList(programme_);
      }
      catch (ObjectNotFoundException nfExc) {
        String msg =
          "Couldn't find the proposal "
            + programme_.getProposalCode()
            + " in the database.";
        JOptionPane.showMessageDialog(parentFrame_, msg);
        stdlog_.error(msg, nfExc);
      }

      catch (ObjectIOException ioExc) {
        String msg =
          "Error while retrieving pictures for proposal "
            + programme_.getProposalCode();
        JOptionPane.showMessageDialog(parentFrame_, msg);
        stdlog_.error(msg, ioExc);
      }

      // extracts the figures for that proposal from the db
      String proprCode = programme_.getProposalCode();
      for (int i = 0; pictureList != null && i < pictureList.length; i++) {

        // creates the full picture filepath
        String pictureFilePath =
          dirPathName + File.separator + pictureList[i];

        // chechs if the file already exists, and if it's
        // the case asks whether to overwrite it or not
        File pictureFile = new File(pictureFilePath);

        // the figure must be written inside the selected directory
        if (!isInsideDirectory(dirPathName, pictureFile)) {
          String msg =
            "Invalid figure file name "
              + pictureList[i]
              + " for proposal "
              + proprCode;
          JOptionPane.showMessageDialog(parentFrame_, msg);
          stdlog_.error(msg);
          continue;
        }

        // if the figures doesn' t exists writes it,
        // otherwise asks if to write it anyway
        if (pictureFile.exists()) {
          // confirmDialogAnswer is reused from the LaTeX step, so it is reset on every iteration.
          confirmDialogAnswer =
            JOptionPane.showConfirmDialog(
              null,
              "The file "
                + pictureList[i]
                + " already exists. Do you want to overwrite it ?",
              "Exit",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE);
        }
        else
          confirmDialogAnswer = JOptionPane.YES_OPTION;
        // only an explicit "yes" writes the figure
        if (confirmDialogAnswer == JOptionPane.YES_OPTION) {
          try {
            String inLinePicsName = pictureList[i];
            DBdataHelper.getInstance().getBinaryFile(
              pictureFile,
              Phase1SelectStmt.selProgrPicture(proprCode, inLinePicsName));
          }
          catch (ObjectIOException ioExc) {
            String msg =
              "Error while retrieving pictures from the database";
            JOptionPane.showMessageDialog(parentFrame_, msg);
            stdlog_.error(msg, ioExc);
          }
        }
      }

      // The last used directory is remembered for the next chooser. A directory is stored in
      // canonical form, and anything else is stored as its parent.
      File selFile = fc.getSelectedFile();
      if (selFile != null) {
        if (selFile.isDirectory()) {
          try {
            stdlog_.debug(
              "Setting current directory to: "
                + selFile.getCanonicalPath());
            ViewPro.setCurrentDirectory(selFile.getCanonicalPath());
          }
          catch (IOException ioExc) {
            stdlog_.error(ioExc);
          }
        }
        else {
          stdlog_.debug(
            "Setting current directory to: " + selFile.getParent());
          ViewPro.setCurrentDirectory(selFile.getParent());
        }
      }

    } // if (answer

  } // performAction

  /**
   * Tells whether the given file lies inside the given directory.
   */
  private static boolean isInsideDirectory(String dirPathName, File file) {
    // The trailing separator stops a sibling directory from passing as inside. For example, base
    // "/tmp/a" becomes "/tmp/a/", so "/tmp/ab/x.png" is rejected.
    try {
      String base = new File(dirPathName).getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }
    catch (IOException ioExc) {
      // If a path cannot be resolved, the file is treated as outside the directory and skipped.
      return false;
    }
  }

  /**
   * Get the row the user wants to perform the action on.
   *
   * @return a valid row index, or -1.
   */
  protected int getValidRow() {
    int row = view_.getSelectedRow();
    // The bound is row > getRows(), so a row equal to getRows() still passes.
    if ((row < 0) || (row > view_.getRows())) {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      row = -1;
    }
    return row;
  }

  /**
   * Extracts from the database, the list of the figures associated to that
   * proposal. It returns it as an array of Strings.
   *
   * @param programme_ The proposal.
   */
  protected String[] getFiguresList(ObsProgramme programme_)
    throws
      ObjectNotFoundException,
      ObjectIOException {

    // gets the table id of the proposal
    long uniqueProposalId =
      Config.getCfg().uniqueToTableId(programme_.getId());

    // extracts the figures for that proposal from the db
    String msg = "";
    String selStm = Phase1SelectStmt.selReceivedFigures(uniqueProposalId);
    String[] picNames = null;
    picNames = DBdataHelper.getInstance().readStringArray(selStm);

    // An empty result returns a fresh empty array. The text assembled in msg is never used or
    // returned.
    if (picNames.length == 0)
      return new String[] {};
    else {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < picNames.length; i++) {
        sb.append(picNames[i] + "\n");
      }
      msg = sb.toString();
    }

    return picNames;
  }

}
