/*
 * Stores the text of a user-chosen XML file as the scratch-area summary of the submission focused
 * in the view. actionPerformedImpl gets the row from getValidRow, reads its "Id" value and hands
 * it to performAction, with the wait cursor shown until it returns. performAction opens a file
 * chooser in the directory kept by ViewPro, filtered by FileFilterForXml, asks for confirmation,
 * reads and SQL-quotes the file, and runs the statement from WriterStmt through DBdataHelper.
 * After a confirmed choice whose file could be read, the chooser's directory is written back to
 * ViewPro for the next chooser.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * Inserts a file containing the XML Summary of a proposal into the scratch
 * area of the selected submission.
 * 
 */
public class InsertXmlIntoScratchArea extends GetLatex {

  /**
   * Frame that parents every dialog here and whose cursor shows the wait cursor while an action
   * runs.
   */
  private JFrame parentFrame_;

  /**
   * View that supplies the focused row and its "Id" value; it is protected so subclasses can read
   * it too.
   */
  protected DbbView view_;

  private static Logger stdlog_ = Logger
      .getLogger(InsertXmlIntoScratchArea.class);

  public InsertXmlIntoScratchArea(JFrame parentFrame, DbbView view, String actionName) {
    super(parentFrame, view, actionName);

    parentFrame_ = parentFrame;
    view_ = view;
  }

  public void actionPerformedImpl(ActionEvent e) {

    int firstSelectedRow = getValidRow();
    if (firstSelectedRow == -1)
      return;
    Cursor originalCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    BigDecimal proposalId = null;
    try {
      // The "Id" column must hold a BigDecimal, and longValue drops any fraction. A wrong type or
      // a null value ends in the catch below, which only logs and shows the user nothing.
      proposalId = (BigDecimal) view_.getValueAt(firstSelectedRow, "Id");
      performAction(proposalId.longValue());
    } catch (Exception ex) {
      stdlog_.error("row " + proposalId + " not retrieved", ex);
    } finally {
      parentFrame_.setCursor(originalCursor);
    }
  }

  protected void performAction(long proposalId) {

    // Implementation of xml file name filter
    FileFilterForXml xmlFileFilter = new FileFilterForXml(this);

    File myFile = null;
    String xmlStringToInsert = "";
    // The directory is shared through ViewPro with other choosers; when it is null the chooser
    // opens in its default directory.
    String currentDirectory = ViewPro.getCurrentDirectory();

    JFileChooser fileChooser;

    if (currentDirectory == null)
      fileChooser = new JFileChooser();
    else {
      fileChooser = new JFileChooser(currentDirectory);
    }

    fileChooser.setFileFilter(xmlFileFilter);
    // Preselects a name built from the id, so id 4711 gives 4711.xml, and a file named after the
    // submission can be approved directly.
    fileChooser.setSelectedFile(new File(proposalId + ".xml"));

    // Call the Open file Dialog box
    int returnVal = fileChooser.showOpenDialog(parentFrame_);

    if (returnVal == JFileChooser.APPROVE_OPTION) {

        // Only the name is kept here; the full path is rebuilt from the chooser's current
        // directory before the file is read.
        String fileSelected = fileChooser.getSelectedFile().getName();
        if (fileSelected == null) {
            JOptionPane.showMessageDialog(parentFrame_, "You didn't specify a file name. "
                    + "Operation aborted.");
        } else {
            // Replacing the scratch area requires a confirmation dialog.
            int n = JOptionPane
                    .showConfirmDialog(null,
                            "Are you sure you want to replace the XML summary of the submission: "
                                    + proposalId + " with file " + fileSelected + " ?", "Exit",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Any answer but Yes, including closing the dialog, leaves both the database and the
            // remembered directory unchanged.
            if (n != JOptionPane.YES_OPTION) {
                return;
            }

            try {
                // Read the entire file into a String.
                String filename = fileChooser.getCurrentDirectory() + File.separator
                        + fileSelected;
                // The try/catch is to catch problems if the file is not found.
                try {
                    // The whole file is quoted for SQL before it is put into the statement text.
                    xmlStringToInsert = TextUtils.quoteSqlString(FileIOUtils.fileToString(filename));
                } catch (IOException ex) {
                    // On a read failure the statement is not run and the stored summary is kept.
                    stdlog_.error("Cannot open file " + filename);
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(parentFrame_, "Cannot open file " + filename
                            + ". Operation aborted.");
                    return;
                }

                // The statement is built from the id and the quoted text and run at once, with no
                // further prompt.
                String stmt = WriterStmt.insertXmlIntoScratchArea(proposalId, xmlStringToInsert);
                DBdataHelper.getInstance().execUpdate(stmt);

            } catch (ObjectIOException ex) {
                String msg = "Error while inserting latex to the database";
                JOptionPane.showMessageDialog(parentFrame_, msg);
                stdlog_.error(msg, ex);
            }
        }

        // Remember the chosen directory for the next file chooser.
        File selectedFile = fileChooser.getSelectedFile();
        if (selectedFile != null) {
            // A directory is stored by its canonical path. For a file, its parent is stored, so
            // /data/props/4711.xml gives /data/props.
            if (selectedFile.isDirectory()) {
            try {
                stdlog_.debug("Setting current directory to: " + selectedFile.getCanonicalPath());
                ViewPro.setCurrentDirectory(selectedFile.getCanonicalPath());
            } catch (IOException ex) {
                stdlog_.error(ex);
            }
            } else {
                stdlog_.debug("Setting current directory to: " + selectedFile.getParent());
                ViewPro.setCurrentDirectory(selectedFile.getParent());
            }
        }
    }
}

/**
 * Accepts a selected index from 0 up to and including view_.getRows(). Otherwise, including -1
 * when nothing is selected, the user is told, and the -1 returned makes actionPerformedImpl stop.
 */
protected int getValidRow() {
    int rWithFocus = view_.getSelectedRow();

    if (rWithFocus >= 0 && rWithFocus <= view_.getRows())
      return rWithFocus;
    else {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      return -1;
    }
  }

  // Nested class.

  /**
   * Used to filter xml files.
   */
  static class FileFilterForXml extends FileFilter {

    private final org.renvivel.ohs.phrs.actions.InsertXmlIntoScratchArea owner;

    FileFilterForXml(org.renvivel.ohs.phrs.actions.InsertXmlIntoScratchArea owner) {
      this.owner = owner;
    }

    //Accept all directories and xml files.
    public boolean accept(File f) {
      // Directories always pass, so the user can move through folders in the chooser.
      if (f.isDirectory()) {
        return true;
      }

      String extension = getExtension(f);
      if (extension == null) {
        return false;
      }

      // The comparison uses the lowercased extension, so Summary.XML passes, while summary.xml.bak
      // and names without a dot are rejected.
      if (extension.equals("xml")) {
        return true;
      }
      return false;
    }

    //The description of this filter
    public String getDescription() {
      return "XML files";
    }

    public String getExtension(File f) {
      String ext = getExtension(f.getName());
      return ext;
    }

    /** Helper function to get the lower case extension from a file name */
    public String getExtension(String s) {
      String ext = null;
      // The last dot decides the extension: report.v2.xml gives xml, and a name ending in a dot
      // gives an empty extension, which the filter rejects.
      int i = s.lastIndexOf('.');

      if (i >= 0) {
        ext = s.substring(i + 1).toLowerCase();
      } else {
        ext = null;
      }
      return ext;
    }

  } // FileFilterForXml
}
