package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Show which figures are missing
 */
public class MissingFigPropAction extends ActionSuperclass {

  private JFrame parentFrame_;
  private DbbView view_;

  /**
   * CVS version tag.
   */
  private static final String rcsid = "$Id: MissingFigPropAction.java,v 1.12 2004/05/04 14:31:29 jdoe Exp $";

  /**
   * Construtor.
   *
   * @param parent the parent frame component.
   * @param view the DbbView to get SELECTED rows.
   * @param label the action label.
   */
  public MissingFigPropAction(JFrame parent, DbbView view, String label) {
    super(parent, label);
    parentFrame_ = parent;
    view_ = view;
  }

  /**
   * Implements superclass abstract method. Shows the missing figures of the
   * selected proposals in a text window.
   *
   * @param ev the event.
   */
  public void actionPerformedImpl(ActionEvent ev) {
    // get the cursor
    Cursor beforeCursor = parentFrame_.getCursor();
    // Stops with a message when nothing is selected or the first selected index lies beyond the
    // row count of the view; the wait cursor is not yet set on that path.
    int[] selectedRows = view_.getSelectedRows();
    if (selectedRows == null || selectedRows.length == 0 ||
        selectedRows[0] > view_.getRows()) {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      return;
    }
    // set the wait cursor
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Kept outside the loop so the error message can name the id of the proposal that failed, or
    // -1 if the failure came before any id was read.
    long id = -1;
    ObsProgramme prop = null;
    StringBuffer propMissingFigProps = new StringBuffer();
    try {
      propMissingFigProps.append("Title: Figures status\n");
      propMissingFigProps.append("Num proposals: " +
                                 selectedRows.length + "\n" +
                                 "***********\n");
      // One failing proposal aborts the whole report: nothing is shown and the catch below reports
      // only that id.
      for (int i = 0; i < selectedRows.length; i++) {
        //
        // the Class Id is hidden by the view
        // so we have to get from the table the table Id and transform it again
        // in the ClassId to read the ObsProgramme
        id = ( (Integer) view_.getValueAt(selectedRows[i], "DB ID")).
            longValue();
        stdlog_.debug(" id " + id);
        // The view holds the table id, so it is turned back into the unique id that the
        // persistence layer needs to read the ObsProgramme.
        prop = (
            ObsProgramme)OpcDbaseMgr.getInstance().getObj(Config.getCfg().
            tableToUniqueId(id,ObsProgramme.class) ,ObsProgramme.class);
        propMissingFigProps.append(getPropMissingFigMsg(prop));
      }
      //  show the text
      TextDisplayWidget textWin = new TextDisplayWidget(
          "Show Missing Figures", true, false, true);
      textWin.setCurrentPathAsLast();
      textWin.setTextArea(propMissingFigProps.toString());
      textWin.setSize(new Dimension(600, 400));
      textWin.setVisible(true);
    }
    catch (Exception ex) {
      // Any failure here, including a wrong cast of the "DB ID" column value, ends up as a dialog
      // plus a log entry and never reaches the caller.
      String msg = "Error while showing proposal missing figure: id " +
          id;
      JOptionPane.showMessageDialog(parentFrame_,
                                    msg +
                                    "\n message: " + ex.getMessage());
      stdlog_.error(msg, ex);
      return;
    }
    finally {
      // restore the original cursor
      parentFrame_.setCursor(beforeCursor);
    }
  }

  //
  //  Protected method section
  //

  /**
   * Builds the message listing the missing figures of a proposal.
   *
   * @param prop ObsProgramme
   * @throws ObjectNotFoundException
   * @throws ObjectIOException
   * @return String
   */

  protected String getPropMissingFigMsg(ObsProgramme prop) throws
      ObjectNotFoundException,
      ObjectIOException {

    // The select for missing figures works on the table id, so the unique id of the proposal is
    // converted back.
    long userIdFromUniq = Config.getCfg().uniqueToTableId(prop.getId());
    Object iStat;
    String sqlStmt = null;
    String[] missingFgs = null;

    sqlStmt = Phase1SelectStmt.selMissingFigures
        (userIdFromUniq);

    missingFgs = DBdataHelper.getInstance().readStringArray(sqlStmt);
    // An empty array yields a single "no missing figures" line, so every selected proposal appears
    // in the report exactly once.
    if (missingFgs.length != 0) {
      StringBuffer msgMFigs = new StringBuffer();
      msgMFigs.append("Proposal \"" + prop.getProposalID() + "\" has "
          + missingFgs.length + "  missing figures: \n");
      for (int i = 0; i < missingFgs.length; i++) {
        // Entries are numbered from 1 for display, so the first missing figure prints as "  1)
        // ...".
        msgMFigs.append("  " + (i + 1) + ") " + missingFgs[i] + "\n");
      }
      return msgMFigs.toString();
    }
    else {
      return "Proposal \"" + prop.getProposalID() + "\" has no missing figures \n";

    }

  }

  /**
   * Loads the class with the given name.
   */
  static Class classForName(String className) {
    try {
      // Failure becomes an Error, so a missing class shows up while the class is being initialised
      // and not later as a checked exception.
      return (Class.forName(className));
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  //
  // SECTION static fields
  //

  private static Logger stdlog_ =
      Logger.getLogger(MissingFigPropAction.missingFigPropActionClass == null ? (MissingFigPropAction.missingFigPropActionClass = classForName(
      "org.renvivel.ohs.phrs.actions.MissingFigPropAction")) : MissingFigPropAction.missingFigPropActionClass);

  static Class missingFigPropActionClass;
}
