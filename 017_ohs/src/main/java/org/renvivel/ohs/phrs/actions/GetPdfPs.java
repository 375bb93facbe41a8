package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;

/**
 * GetPdfPs.java is used to retrieve the pdf/ps
 * file of the proposal and save it to the directory specified by the user
 *
 */
public class GetPdfPs extends ActionSuperclass {

  private JFrame parentFrame_;

  protected DbbView view_;

  private static final String rcsid = "$Id: GetPdfPs.java,v 1.1 2004/06/29 13:12:20 devuser Exp $";

  /**
   * Place holder for the Log4J Logger class.
   */
  private static Logger stdlog_ =
    Logger.getLogger(GetPdfPs.class);

  /**
   * The last directory is kept per action instance, unlike the other actions, which share
   * ViewPro's current directory.
   */
  private File currentDirectory_ = null;

  public GetPdfPs(JFrame parentFrame, DbbView view, String label) {
    super(parentFrame, label);
    parentFrame_ = parentFrame;
    view_ = view;
  }

  public void actionPerformedImpl(ActionEvent event) {

    // gets the selected rows in the view_
    int[] rows = getValidRows();
    if (rows == null)
      return;

    // we save the cursor and change it to the busy thing
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // actually performs the action
    Integer id = null;
    ObsProgramme[] obsPs = new ObsProgramme[rows.length];
    // A single failed lookup aborts the whole batch before performAction, and the log names the id
    // that was being read.
    try {
      for (int i = 0; i < rows.length; i++) {
        id = (Integer) view_.getValueAt(rows[i], "DB ID");
        long dbId = id.longValue();
        obsPs[i] = (ObsProgramme) OpcDbaseMgr.getInstance()
          .getObj(
            Config.getCfg().tableToUniqueId(dbId, ObsProgramme.class),
            ObsProgramme.class);
      }
      performAction(obsPs);
    }
    catch (Exception exc) {
      stdlog_.error(
        "ObsProgramme " + id + " not retrieved",
        exc);
    }
    finally {
      // reset the cursor
      parentFrame_.setCursor(oldCursor);
    }
  }

  /**
   * Performs the action:
   * <ul>
   * <li>asks the user to select the directory to save the pdf/ps files</li>
   * <li>saves the pdf/ps</li>
   * </ul>
   *
   */
  protected void performAction(ObsProgramme[] programmes) {

    // this is the target directory for writing
    JFileChooser fc = null;

    if (currentDirectory_ == null) {
      fc = new JFileChooser();
    }
    else {
      fc = new JFileChooser(currentDirectory_);
    }
    fc.setMultiSelectionEnabled(true);
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    // launches the file selection window
    int answer = fc.showSaveDialog(parentFrame_);
    if (answer == JFileChooser.APPROVE_OPTION) {

      // Every programme is written to fc.getSelectedFile(), and each failure is reported on its
      // own without stopping the rest.
      for (int i = 0; i < programmes.length; i++) {
        try {
          ProposalPrintableRetriever ppr = new ProposalPrintableRetriever();
          ppr.getProposal(programmes[i], fc.getSelectedFile());
        }
        catch (Exception ioExc) {
          String msg =
            "Error while retrieving file from the database";
          JOptionPane.showMessageDialog(parentFrame_, msg);
          stdlog_.error(msg, ioExc);
        }
      }

    }
    // This is updated even when the dialog is cancelled, so the next chooser opens where the user
    // left off.
    currentDirectory_ = fc.getCurrentDirectory();
  }

  /**
   * Get the rows the user wants to perform the action on.
   *
   * @return a  valid rows indexes, or null.
   */
  protected int[] getValidRows() {
    int[] rows = view_.getSelectedRows();
    // Only the first selected index is checked against the row count. An empty selection returns
    // null.
    if ((rows == null) || (rows.length == 0) || (rows[0] > view_.getRows())) {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      rows = null;
    }
    return rows;
  }
}
