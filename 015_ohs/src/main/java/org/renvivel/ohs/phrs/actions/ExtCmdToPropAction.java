/*
 * Runs a configured external command once per proposal selected in a DbbView table. For each
 * selected row the programme id in column 0 loads the ObsProgramme, its LaTeX source and figures
 * are copied from the database into files, and the command runs with the LaTeX file name appended.
 * The first row that fails to load or write is logged and ends the whole action; only when every
 * row succeeds is the view notified through endOfAction.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.DBdataHelper;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.RunCommand;

/**
 *  Runs an external command on the LaTeX source of each proposal selected
 *  in the proposal table.
 */

public class ExtCmdToPropAction extends ActionSuperclass {
  /**
   *  The frame where from the action is called
   */
  private JFrame parentFrame_;

  /**
   *  The view model of the table
   */
  private DbbView view_;

  /**
   *  The command
   */
  private String cmd_;

  /**
   *  The directory where to store the files
   */
  String outputDirectory_;

  private static Category stdlog_ = Category.getInstance(ExtCmdToPropAction.class);

  /**
   *  Creates the action
   *
   * @param parentFrame the frame where the action is called
   * @param view The model that shows the DbbView
   * @param menuName The menu name shown in the menu bar
   * @param cmd The command the LaTeX file name is appended to
   */
  public ExtCmdToPropAction(JFrame parentFrame, DbbView view, String menuName, String cmd) {

    super(parentFrame, menuName);

    parentFrame_ = parentFrame;
    view_ = view;
    cmd_ = cmd;
    outputDirectory_ = OHSConfig.getInstance().getValue("phrs.latex.directory");
  }

  /**
   *  The reaction to the event action
   *
   * @param ev
   *          ActionEvent The event
   */
  public void actionPerformedImpl(ActionEvent ev) {

    PhrsObjectManager broker = PhrsObjectManager.getObjectManager();
    ObsProgramme programme;

    int[] selRows = view_.getSelectedRows();
    long id;

    Integer idPrprsl=null;

    id = -1;
    stdlog_.debug("start action. Command :" + cmd_);
    // A first selected index above getRows() is treated like an empty selection, so the dialog
    // shows and nothing runs.
    if (selRows == null || selRows.length == 0 ||
        selRows[0] > view_.getRows()) {
      JOptionPane.showMessageDialog(parentFrame_,
                                    "No rows selected");
      return;
    } else {
      for (int j = 0; j < selRows.length; j++) {

        try {
          // Column 0 of the view must hold the programme id as an Integer; any other type is
          // caught below and ends the loop.
          idPrprsl = (Integer) view_.getValueAt(selRows[j],0);
          id = idPrprsl.longValue();
          stdlog_.debug(" id " + id);
          programme = (ObsProgramme) broker.getBusObjNoRecursive(id,
                         ObsProgramme.class);
          execCommand(programme);
        } catch (Exception ex) {
          stdlog_.error("ObsProgramme " + idPrprsl.intValue() +
                        " not retrieved",
                        ex);

          // Returning here skips the remaining rows and endOfAction, so the view is not notified
          // after a failure.
          return;
        }
      }

      endOfAction();
    }
  }

   protected void execCommand(ObsProgramme programme) throws ObjectNotFoundException,
      ObjectIOException,
      CommandExecutionException,
      IOException

  {

       long programmeId = programme.getId();
       File latexFile = saveProgrammeTextToFile(programmeId,
                                               DBdataHelper.readStringArray(Phase1SelectStmt.selAllFigures(programmeId)));

      //run the command with the LaTeX file name appended
       String command = cmd_ + latexFile.getName();
       RunCommand execCommand = new RunCommand(command);
       try {
         // A failing command is caught here and not rethrown, so it neither stops the loop nor
         // blocks endOfAction.
         execCommand.executeCmd();
       } catch (CommandExecutionException ex) {
       }
     }

   /*
    * Writes the LaTeX source of the programme and its figures to files
    */
   protected File saveProgrammeTextToFile(long programmeId,
                                          String[] resourceList) throws ObjectNotFoundException,
       ObjectIOException, CommandExecutionException, IOException {

     // The LaTeX source goes to the file named by propFileName, and this File is what execCommand
     // builds the command from.
     File tempLatexFile = DBdataHelper.getBinaryStream(new File(propFileName(
         programmeId)),
         Phase1SelectStmt.selProgrLatexSource(programmeId));

     // Each figure is written to a file named exactly by its entry in resourceList, resolved like
     // the LaTeX file against the current directory.
     for (int i = 0; i < resourceList.length; i++)
      DBdataHelper.getBinaryStream(new File(resourceList[i]),
                                  Phase1SelectStmt.selProgrPicture(
            programmeId, resourceList[i]));
     return tempLatexFile;
  }

  /**
   *  Returns the proposal file name
   *
   * @param idProposal
   *          long The id of the proposal
   * @return String The file name
   */
  protected String propFileName(long idProposal) {
    return idProposal + ".tex";
  }

  public void endOfAction (){
    view_.fireDbbQueryStartedAction();
  }
}
