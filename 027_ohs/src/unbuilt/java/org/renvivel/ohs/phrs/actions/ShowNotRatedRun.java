/*
 * Asks the user for a cycle, offers that cycle's panels as check boxes, and prints the not-rated
 * runs of each ticked panel as a fixed-width text report in a display window. actionPerformedImpl
 * first calls getPanelsViaDialog, which stores the chosen cycle in cycleObj_ and the check boxes
 * in panelBoxes_. Only if that dialog is confirmed does it call getDataFromDb, which reads both
 * fields. So the dialog must run before the query. The wait cursor is restored in every outcome,
 * and database errors are only logged.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * This action asks for a cycle and its panels and shows the runs
 * of the selected panels that are not rated yet.
 */
public class ShowNotRatedRun extends ActionSuperclass
{
  /**
   * Owner of the dialogs, and the window whose cursor is switched to the wait state during the
   * action.
   */
  private JFrame parentFrame_;
  /**
   * One check box per panel label of the chosen cycle, rebuilt on each successful cycle choice;
   * getDataFromDb reads each box's text and selection state.
   */
  private JCheckBox[] panelBoxes_ = null;
  /**
   * Cycle picked in the last dialog; when none is picked, getPanelsViaDialog returns false and the
   * query is skipped.
   */
  private Cycle cycleObj_ = null;

  private static final String rcsid = "$Id: ShowNotRatedRun.java,v 1.16 2004/06/17 10:38:25 jsmith Exp $";

  //initialize logging category
  private static Logger stdlog_ = Logger.getLogger(ShowNotRatedRun.class);


  public ShowNotRatedRun(JFrame parent, String title)
  {
    super(parent, title);
    parentFrame_ = parent;

  }


  public void actionPerformedImpl(ActionEvent e)
  {
    // set the cursor to the wait state
    Cursor parentCursor = parentFrame_.getCursor();
    // The previous cursor is kept so the finally block can put it back even after a caught
    // exception returns early.
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    int rowId = -1;

    try
    {
      // The query runs only when a cycle was chosen and the panel dialog was confirmed.
      if(this.getPanelsViaDialog())
      {
        getDataFromDb();
      }
    }
    catch (ObjectIOException exp)
    {
      // Failures are only logged; the user sees no message.
      stdlog_.error("Wrong selection of panel values", exp);
      return;
    }
    catch (ObjectNotFoundException exp)
    {
      stdlog_.error("Wrong selection of panel values", exp);
      return;
    }
    finally
    {
      parentFrame_.setCursor(parentCursor);
    }
  }

  /**
   * Reads the not rated runs of the selected panels from the Database
   * and shows them in a text window.
   */
  protected void getDataFromDb() throws ObjectIOException, ObjectNotFoundException
  {
    StringBuffer runstr = new StringBuffer();
    String cycleLabel = cycleObj_.getLabel();

    runstr.append("Runs not rated: cycle " + cycleLabel + "\n\n");
    // Each header cell is padded to its column width, e.g. "\"Panel\"" is 7 characters, so 5
    // spaces are added to reach 12.
    runstr.append(setStringLength("\"RunID\"", 15));
    runstr.append(setStringLength("\"Panel\"", 12));
    runstr.append(setStringLength("\"OPC Subpanel\"", 16));
    runstr.append(setStringLength("\"Tel\"", 12));
    runstr.append(setStringLength("\"Inst\"", 14));
    runstr.append(setStringLength("\"Referee\"", 12));
    runstr.append(setStringLength("\"Referee email\"", 30));
    runstr.append(" \n");

    runstr.append("--------------------------------------------");
    runstr.append("----------------------------------------");
    runstr.append("--------------------------\n");

    for(int m = 0; m < panelBoxes_.length; m++)
    {

      // Unticked panels are skipped; with none ticked the report holds only the heading and
      // separator.
      if(panelBoxes_[m].isSelected())
      {
        String thisPanel = panelBoxes_[m].getText();
        runstr.append("Panel: " + thisPanel + "\n\n");

        // run not referee/rated
        String[] runDetailsArray = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selRunNotRated(cycleLabel,
                                                                                                              thisPanel));

        for(int i = 0; i < runDetailsArray.length; i++)
        {
          // Each database row is appended as returned, without the column padding used for the
          // header.
          runstr.append(runDetailsArray[i]);
          runstr.append("\n");

        }
      }

    }

    TextDisplayWidget via = new TextDisplayWidget("Referee distribution in cycle: " + cycleLabel, true, false, true);

    via.setCurrentPathAsLast();
    via.setTextArea(runstr.toString());
    via.setSize(new Dimension(600, 400));
    via.setVisible(true);

    // The full report text is also written to the debug log.
    stdlog_.debug(runstr.toString());

    return;

  }

  /**
   * Method setStringLength
   *
   * This pads a string to the requested length.
   */
  private String setStringLength(long seqno, int size)
  {
    // Converts the number to its decimal text and pads or cuts it like the String overload.
    return setStringLength(String.valueOf(seqno), size);
  }

  /**
   * Method setStringLength
   *
   * This pads a string to the requested length.
   */
  private String setStringLength(int seqno, int size)
  {
    return setStringLength(String.valueOf(seqno), size);
  }

  /**
   * Method setStringLength
   *
   * This pads a string to the requested length.
   */
  private String setStringLength(boolean token, int size)
  {

    String val = null;
    if(token)
    {
      val = "yes";
    }
    else
    {
      val = "no";
    }
    // true becomes "yes" and false "no" before padding.
    return setStringLength(val, size);
  }

  /**
   * Method setStringLength
   *
   * This pads a string to the requested length.
   */
  private String setStringLength(String string, int size)
  {
    // Gives a string of exactly size characters when size is positive: longer text is cut, shorter
    // text gets trailing spaces. Size zero or negative gives an empty string. Example: ("abc", 5)
    // gives "abc" plus 2 spaces; ("abcdefg", 4) gives "abcd".
    StringBuffer buffer = new StringBuffer();
    if(size > 0)
    {

      int stringLen = 0;
      if(string != null)
      {
        stringLen = string.length();

      }
      if(size < stringLen)
      {
        buffer.append(string.substring(0, size));

      }
      else
      {
        buffer.append(string);

      }

      // When the text was cut, offset is negative and the padding loop does not run.
      int offset = size - stringLen;
      for(int offIdx = 0; offIdx < offset; offIdx++)
      {
        buffer.append(" ");

      }

    }
    return buffer.toString();
  }

  /**
   * pop up a dialog box and the enter panel(s).
   */
  public boolean getPanelsViaDialog() throws ObjectIOException, ObjectNotFoundException
  {
    // Returns true only when a cycle was chosen and the dialog's user choice is 0.
    boolean returnValue = false;

    // A null cycle skips the dialog, and panelBoxes_ keeps its earlier contents.
    this.cycleObj_ = SimpleGuiUtil.getCycleViaDialog(parentFrame_);

    if(cycleObj_ != null)
    {
      String cycleLabel = this.cycleObj_.getLabel();
      JPanel panel = new JPanel();
      panel.setBorder(new EtchedBorder());

      //get all the panels of this cycle
      String[] panels = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllPanels(cycleLabel));

      panelBoxes_ = new JCheckBox[panels.length];
      for(int i = 0, n = panels.length; i < n; i++)
      {
        panelBoxes_[i] = new JCheckBox(panels[i]);
        panel.add(panelBoxes_[i]);
      }

      SimpleInputDialog dialogBox;
      dialogBox = new SimpleInputDialog(parentFrame_,
                                        "Panels for cycle " + cycleLabel, "Select panel: ",
                                        null, new Component[]{panel});
      dialogBox.show();
      // Choice 0 is taken as confirmation; any other choice leaves the result false.
      if(dialogBox.getUserChoice() == 0)
      {
        returnValue = true;
      }
    }

    return returnValue;
  }
}
