package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * GetXmlFromScratchArea.java is used to retrieve the xml summary of the 
 * proposal and save it to the specified file by the user
 *
 */
public class GetXmlFromScratchArea extends ActionSuperclass {

  private JFrame parentFrame_;

  protected DbbView view_;

  private static final String rcsid = "$Id: GetXmlFromScratchArea.java,v 1.4 2004/04/08 12:09:53 builduser Exp $";

  /**
   * Place holder for the Log4J Logger class.
   */
  private static Logger stdlog_ =
    Logger.getLogger(GetXmlFromScratchArea.class);

  public GetXmlFromScratchArea(
    JFrame parentFrame,
    DbbView view,
    String label) {

    super(parentFrame, label);
    parentFrame_ = parentFrame;
    view_ = view;
  }

  /**
   * Reads the BigDecimal "Id" of the selected row and exports its XML summary. Errors are only
   * logged, and the finally block always restores the cursor.
   */
  public void actionPerformedImpl(ActionEvent event) {

    // gets the selected row in the view_
    int row = getValidRow();
    if (row == -1)
      return;

    // we save the cursor and change it to the busy thing
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // actually performs the action
    BigDecimal id = null;
    try {
      id = (BigDecimal) view_.getValueAt(row, "Id");
      performAction(id.longValue());
    }
    catch (Exception exc) {
      stdlog_.error("row " + id + " not retrieved", exc);
    }
    finally {
      // reset the cursor
      parentFrame_.setCursor(oldCursor);
    }
  }

  /**
   * Performs the action
   *
   * @param id The primary key of the row in scratch area.
   */
  protected void performAction(long id) {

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

    stdlog_.debug("Current directory is: " + currDir);
    // The suggested file name is the row id, for example id 7 gives "7.xml".
    fc.setSelectedFile(new File("" + id + ".xml"));

    // launches the file selection window
    int answer = fc.showSaveDialog(parentFrame_);
    if (answer == JFileChooser.APPROVE_OPTION) {
      // checks if any file w/ the same name already existed
      // and if it's the case asks the user what to do
      String filePath =
        fc.getCurrentDirectory()
          + File.separator
          + fc.getSelectedFile().getName();
      File pictureFile = new File(filePath);
      if (pictureFile.exists()) {
        int confirmDialogAnswer =
          JOptionPane.showConfirmDialog(
            null,
            "The file "
              + pictureFile.getName()
              + " already exists. Do you want to overwrite it ?",
            "Confirm ?",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        // Only "yes" overwrites the file; "no" or closing the dialog aborts.
        if (confirmDialogAnswer != JOptionPane.YES_OPTION) {
          return;
        }
      }
      try {
        // extracts the proposal from db into the selected file
        String selStmt = WriterStmt.getXmlSummary(id);

        // reads the XML summary into a string and writes it out
        String xmlText = DBdataHelper.getInstance().readString(selStmt);
        // A null summary means there is no XML for the row, so a placeholder text is written
        // instead and the file is always created.
        if (xmlText == null) xmlText = "NO XML AVAILABLE - The proposal didn't pass the checks.";
        // A write failure is only logged. The user gets no dialog, and the remembered directory is
        // still updated below.
        try {
          FileIOUtils.stringToFile(xmlText, pictureFile.getAbsolutePath());
        }
        catch (IOException ine) {
          stdlog_.error(
            "Cannot write to file " + pictureFile.getAbsolutePath());
          ine.printStackTrace();
        }
      }
      catch (ObjectIOException ioExc) {
        // This message names the LaTeX file, although what failed here is the XML summary read.
        String msg =
          "Error while retrieving latex file from the database";
        JOptionPane.showMessageDialog(parentFrame_, msg);
        stdlog_.error(msg, ioExc);
      }

      // checks the selected file one more time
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

    }

  }

  /**
   * Gets the selected row in the view_.
   *
   * @return The validRow value
   */
  protected int getValidRow() {
    int row = view_.getSelectedRow();
    // A row equal to getRows() is accepted, because the bound uses ">".
    if ((row < 0) || (row > view_.getRows())) {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      row = -1;
    }
    return row;
  }
}
