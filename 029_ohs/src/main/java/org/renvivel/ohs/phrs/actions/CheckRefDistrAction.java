/*
 * Shows a report of the referees in panels the user picks and how many proposals each one has.
 * actionPerformedImpl sets a wait cursor and runs getPanelsViaDialog, which fills cycleObj_ and
 * panelBoxes_. Only if that returns true does it call getDataFromDb, which reads both fields, so
 * getDataFromDb must follow a confirmed dialog. getDataFromDb builds one fixed-width text table
 * from database counts, shows it in a TextDisplayWidget and logs it. Database exceptions from
 * either step are only logged.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.utilities.ObjectIOException;

public class CheckRefDistrAction extends ActionSuperclass
{

  private static Category stdlog_ = Category.getInstance(CheckRefDistrAction.class);

  // Fields
  private JFrame parentFrame_;
  /**
   * One checkbox per panel name of the chosen cycle, rebuilt on every dialog run; getDataFromDb
   * uses each box's selected state and its label text as the panel name.
   */
  private JCheckBox panelBoxes_[];
  /**
   * Cycle picked in the latest dialog; its label goes into every query of the report.
   */
  private Cycle cycleObj_;

  public CheckRefDistrAction(JFrame parentFrame, String actPassword)
  {
    super(parentFrame, actPassword); // superclass constructor first!
    resetFields();
    this.parentFrame_ = parentFrame;
  }

  public void actionPerformedImpl(ActionEvent event)
  {

    Cursor originalCursor = parentFrame_.getCursor();
    // The finally block puts the original cursor back even when a query throws, so the frame is
    // not left showing the wait cursor.
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      // False when the user cancels either the cycle dialog or the panel dialog, and then no
      // report is built.
      if (getPanelsViaDialog())
      {
        getDataFromDb();
      }

    } catch (ObjectIOException e)
    {
      // Log the error.
      stdlog_.error("Wrong selection of panel values", e);
    } catch (ObjectNotFoundException ee)
    {
      // Log the error.
      stdlog_.error("Wrong selection of panel values", ee);
    } finally
    {
      parentFrame_.setCursor(originalCursor);
    }
  }

  /**
   * Count the assignments of the different referees to the panel, group
   * for cycles.
   */
  protected void getDataFromDb() throws ObjectIOException, ObjectNotFoundException
  {

    PhrsObjectManager pom = PhrsObjectManager.getObjectManager();
    StringBuffer text = new StringBuffer();
    String cycle = cycleObj_.getLabel();

    // First line
    text.append("Referee distribution: cycle " + cycle + "\n\n");

    // Column's head lines
    text.append(setStringLength("\"Panel\"", 12));
    // Each header is padded to the same width as the matching value in the referee rows below (12,
    // 15, 16, 12, 16, 12, 20, 10, 10), so the columns line up; a width change must be made in both
    // places. The headers keep their literal quotes, so "Panel" with quotes is 7 characters padded
    // to 12.
    text.append(setStringLength("\"Proposals\"", 15));
    text.append(setStringLength("\"Vlt/La Silla\"", 16));
    text.append(setStringLength("\"PR Count\"", 12));
    text.append(setStringLength("\"Vlt/La Silla\"", 16));
    text.append(setStringLength("\"Acronym\"", 12));
    text.append(setStringLength("\"Surname\"", 20));
    text.append(setStringLength("\"Country\"", 10));
    text.append(setStringLength("\"Chair\"", 10));
    text.append(" \n");
    text.append("--------------------------------------------");
    text.append("----------------------------------------");
    text.append("----------------------------------------------\n");

    // Iteration over the panels
    for (int i = 0; i < panelBoxes_.length; i++)
    {

      // Only ticked panels are reported, and a panel with no referees adds no rows.
      if (panelBoxes_[i].isSelected())
      {

        // Extract the Referees
        OpcDbaseMgr db4 = OpcDbaseMgr.getInstance();

        // Query for the referees belonging to the panel
        String mainQuery = Phase1SelectStmt.wcReferees(panelBoxes_[i].getText(), cycle);

        // Get the referee objects
        OpcReferee Referees[];
        StorableObject[] refObjs = pom.register(db4.getObj(null, mainQuery, OpcReferee.class));

        // Convert into referees
        Referees = new OpcReferee[refObjs.length];
        for (int i1 = 0; i1 < refObjs.length; i1++)
        {
          // The cast relies on the query having been run with OpcReferee.class, so every object
          // registered is a referee.
          Referees[i1] = (OpcReferee) refObjs[i1];
        }

        // Over the referees
        for (int j = 0; j < Referees.length; j++)
        {

          // Count the proposals assigned to the referee
          int tot[] = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selCountProposals(Referees[j].getUserId(), cycle));
          // Each count query must return at least one value, because only element 0 of each array
          // is used in the row.
          int tot_vlt[] = DBdataHelper.getInstance().readIntArray(
                  Phase1SelectStmt.selCountProposalsVlt(Referees[j].getUserId(), cycle));
          int tot_l[] = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selCountProposalsL(Referees[j].getUserId(), cycle));

          int tot_pr[] = DBdataHelper.getInstance().readIntArray(
                  Phase1SelectStmt.selPrCountProposals(Referees[j].getUserId(), cycle));
          int tot_pr_vlt[] = DBdataHelper.getInstance().readIntArray(
                  Phase1SelectStmt.selPrCountProposalsVlt(Referees[j].getUserId(), cycle));
          int tot_pr_l[] = DBdataHelper.getInstance().readIntArray(
                  Phase1SelectStmt.selPrCountProposalsL(Referees[j].getUserId(), cycle));

          // Panel and subpanel are joined into one cell; for example, panel A with subpanel 2
          // gives "A2" followed by 10 blanks.
          text.append(setStringLength("" + Referees[j].getPanel() + Referees[j].getOpcSubpanel(), 12));
          text.append(setStringLength(tot[0], 15));
          // The two counts share one cell; 3 and 5 become "3/5" padded to 16.
          text.append(setStringLength(tot_vlt[0] + "/" + tot_l[0], 16));
          text.append(setStringLength(tot_pr[0], 12));
          text.append(setStringLength(tot_pr_vlt[0] + "/" + tot_pr_l[0], 16));
          text.append(setStringLength(Referees[j].getRefereeAcronym(), 12));
          text.append(setStringLength(Referees[j].getUser().getSurnameDL(), 20));
          text.append(setStringLength(Referees[j].getUser().getCountryCode(), 10));
          // The chair flag is written as yes or no by the boolean overload.
          text.append(setStringLength(Referees[j].getChair(), 10));

          text.append("\n");
        }
      }
    }

    // Show the Referee list on the screen
    TextDisplayWidget textwidget = new TextDisplayWidget("Referee distribution in cycle: " + cycle, true, false, true);
    // The report exists only in this window and the debug log.
    textwidget.setCurrentPathAsLast();
    textwidget.setTextArea(text.toString());
    textwidget.setSize(new Dimension(600, 400));
    textwidget.setVisible(true);

    stdlog_.debug(text.toString());
  }

  /**
   * Pad the string returned by the value with blanks to get the desired
   * length
   */
  private final String setStringLength(long value, int length)
  {
    // Converts the number with String.valueOf and pads it through the String overload.
    return (setStringLength(String.valueOf(value), length));
  }

  /**
   * Pad the string returned by the value with blanks to get the desired
   * length
   */
  private final String setStringLength(int value, int length)
  {
    return (setStringLength(String.valueOf(value), length));
  }

  /**
   * Pad the string returned by the value with blanks to get the desired
   * length
   */
  private final String setStringLength(boolean value, int length)
  {
    // Turns the flag into yes or no so it can be padded like any other text.
    String val = null;
    if (value)
    {
      val = "yes";
    } else
    {
      val = "no";
    }
    return (setStringLength(val, length));
  }

  /**
   * Pad the string returned by the value with blanks to get the desired
   * length
   */
  private final String setStringLength(String value, int length)
  {

    StringBuffer out = new StringBuffer();

    // A length of zero or less gives an empty string, whatever the value is.
    if (length > 0)
    {

      int origLength = 0;

      if (value != null)
      {
        origLength = value.length();
      }

      // Text longer than length is cut; for example, ("abcdef", 4) gives "abcd". In that case add
      // is negative, so the loop appends no blanks.
      if (length < origLength)
      {
        out.append(value.substring(0, length));
      } else
      {
        out.append(value);
      }

      // Text shorter than length gets padded; for example, ("abc", 5) gives add = 2 and returns
      // "abc" plus two blanks. A null value counts as length 0, but StringBuffer.append writes it
      // as the four letters "null", so the result is "null" followed by length blanks.
      int add = length - origLength;
      for (int i = 0; i < add; i++)
      {
        out.append(" ");
      }
    }
    return (out.toString());
  }

  /**
   * Select the panels via an Input dialog window
   */
  public boolean getPanelsViaDialog() throws ObjectIOException, ObjectNotFoundException
  {

    // Stays false unless a cycle is chosen and the panel dialog ends with OK.
    boolean success = false;

    // Get the cycle
    cycleObj_ = SimpleGuiUtil.getCycleViaDialog(parentFrame_);

    // Cycle selected
    if (cycleObj_ != null)
    {

      String cycle = cycleObj_.getLabel();

      JPanel panelsPanel = new JPanel();
      EtchedBorder border = new EtchedBorder();
      panelsPanel.setBorder(border);

      // Get all the panels for that cycle
      String[] panelNames = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllPanels(cycle));
      // A new array replaces the previous one on each call, so ticks from an earlier run are
      // discarded. A cycle with no panels gives zero boxes and a report with headers only.
      panelBoxes_ = new JCheckBox[panelNames.length];
      for (int i = 0; i < panelNames.length; i++)
      {
        panelBoxes_[i] = new JCheckBox(panelNames[i]);
        panelsPanel.add(panelBoxes_[i]);
      }

      // Let the user select the panels
      SimpleInputDialog panelDialog = new SimpleInputDialog(parentFrame_,
              "Panels for cycle " + cycle, "Select panel: ", null, new Component[]
      {
        panelsPanel
      });

      // Wait for button being pressed
      panelDialog.show();

      // Any other result, such as Cancel or closing the window, leaves success false.
      if (panelDialog.getUserChoice() == JOptionPane.OK_OPTION)
      {
        success = true;
      }
    }

    return (success);
  }

  private final void resetFields()
  {
    // This is called only from the constructor, so both fields are null until the first dialog
    // runs.
    panelBoxes_ = null;
    cycleObj_ = null;
  }
}
