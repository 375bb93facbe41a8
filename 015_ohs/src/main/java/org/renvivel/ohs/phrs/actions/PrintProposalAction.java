/*
 * Reuses ShowProposalAction in PRINT_NORMAL mode and supplies execLastAction, which sends the
 * proposal PostScript file to a print script and then records the programme as printed. The fields
 * cmdDirectory_ and propPsName_ it reads are inherited from ShowProposalAction, so they must be
 * set before this method runs.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.AbstractObjectManager;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.RunCommand;

/**
 *  Prints the PostScript file of the proposal and marks the programme as
 *  printed
 */
public class PrintProposalAction extends ShowProposalAction {

  /**
   *  The frame where from the action is called
   */
  private JFrame parentFrame_;

  /**
   *  The view model of the table
   */
  private DbbView view_;

  private static Category stdlog_ = Category.getInstance(PrintProposalAction.class);

  /**
   *  Creates the action
   *
   * @param parentFrame the frame where the action is called
   * @param view The model that shows the DbbView
   * @param menuName The menu name shown in the menu bar
   */
  public PrintProposalAction(JFrame parentFrame, DbbView view, String menuName) {
    super(parentFrame, view, menuName, PRINT_NORMAL);

    parentFrame_ = parentFrame;
    view_ = view;

  }


  /**
   * Executes the last action.
   * @param programme
   */
  protected void execLastAction(ObsProgramme programme) {

    AbstractObjectManager broker = PhrsObjectManager.
                               getObjectManager();

    // cmdDirectory_ is prefixed directly, so it must end with a path separator for print.sh to be
    // found there.
    String command = cmdDirectory_ + "print.sh " + propPsName_.getAbsolutePath();

    RunCommand execCommand = new RunCommand(command);

    try {
      execCommand.executeCmd();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(parentFrame_,
                                    "Cannot print the ps file \"" +
                                    propPsName_.getAbsolutePath() + "\"");
      // Returning before setPrinted keeps a programme whose print failed from being marked as
      // printed.
      return;
    }

    programme.setPrinted(1);
    try {
      broker.putBusObjNoRecursive(programme);
    } catch (Exception ex) {
      // A storage failure is logged and shown in a dialog, but the print itself has already
      // happened.
      stdlog_.error("Cannot update the print field in programme \"" +
                    programme.getProposalID() + "\"",
                    ex);
      JOptionPane.showMessageDialog(parentFrame_,
                                    "Cannot update the print field in programme \"" +
                                    programme.getProposalID() + "\"");

    }
  }

}
