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
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Swing action that lists, for each selected panel of a chosen cycle, its subpanels with their
 * referees and proposals, marking each proposal as a referee conflict or OK. It keeps its own
 * private copies of the frame, checkboxes and cycle, apart from the superclass's.
 */
public class CheckPanelDistrAction extends CheckRefDistrAction
{

  private static Category stdlog_ = Category.getInstance(CheckPanelDistrAction.class);

  private JFrame parentFrame_;
  private JCheckBox panelBoxes_[];
  private Cycle cycleObj_;

  public void actionPerformedImpl(ActionEvent event)
  {

    // The cursor in use is saved first so the finally block can put it back whether the dialogs
    // are cancelled, succeed or throw.
    Cursor originalCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      // The query runs only when a cycle was picked and the panel dialog was closed with OK, so
      // panelBoxes_ and cycleObj_ are set before getDataFromDb reads them.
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
   * List the referees and the proposals of each subpanel of the selected
   * panels and flag referee conflicts.
   */
  protected void getDataFromDb() throws ObjectIOException, ObjectNotFoundException
  {

    PhrsObjectManager pom = PhrsObjectManager.getObjectManager();
    StringBuffer text = new StringBuffer();
    String cycle = cycleObj_.getLabel();

    // First line
    text.append("Panel distribution: cycle " + cycle + "\n\n");

    // Iteration over selected panels
    for (int i = 0; i < panelBoxes_.length; i++)
    {

      // Unticked panels are skipped; with nothing ticked the window shows only the title line.
      if (panelBoxes_[i].isSelected())
      {

        // Get the subpanels associated to the panel
        int[] spanels = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selOpcSubpanels(panelBoxes_[i].getText(), cycle));

        // Iteration over the subpanels
        for (int j = 0; j < spanels.length; j++)
        {

          // Each subpanel heading is appended directly after the previous subpanel's last proposal
          // line, so the leading line breaks keep the blocks apart.
          text.append(" \n\nPANEL ");
          text.append(panelBoxes_[i].getText());
          text.append("  SUBPANEL ");
          text.append(spanels[j]);
          text.append("  \nReferees: ");

          // Extract the Referees
          OpcDbaseMgr db4 = OpcDbaseMgr.getInstance();

          // Query for the referees belonging to a subpanel
          String query = Phase1SelectStmt.wcReferees(cycle, panelBoxes_[i].getText().charAt(0), spanels[j]);

          // The rows are registered with the object manager before the casts below, which need
          // each entry to be an OpcReferee.
          StorableObject[] refs = pom.register(db4.getObj(null, query, OpcReferee.class));
          OpcReferee ref = null;
          for (int k = 0; k < refs.length; k++)
          {
            ref = (OpcReferee) refs[k];
            text.append(ref.getRefereeAcronym());
            if (ref.getOpcMember())
            {
              text.append(" OpcMember");
            }
            if (ref.getChair())
            {
              text.append(" Chair");
            }
            // Every acronym is followed by a slash, the last one included, e.g. "AB Chair/CD/".
            text.append("/");
          }

          text.append(" \n");
          text.append("--------------------------------------------");
          text.append("----------------------------------------");
          text.append("--------------------------\n");

          // Search for the proposals belonging to this subpanel
          // and check if there are referee conflicts

          ProgrammeContainer progCont = null;

          String prog = Phase1SelectStmt.wcProgramme(panelBoxes_[i].getText().charAt(0), spanels[j], cycle);
          StorableObject[] progs = pom.registerPersistence(db4.getObj(null, prog, ObsProgramme.class));
          ObsProgramme oPr = null;
          for (int k = 0; k < progs.length; k++)
          {
            oPr = (ObsProgramme) progs[k];
            progCont = new ProgrammeContainer(oPr);
            EsoUser[] appls = progCont.getApplicants();

            // Check for referee's conflict
            long progNbr = Config.getCfg().uniqueToTableId((progCont.getProgramme().getId()));
            String[] conf = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selRefAcronymInProposal(progNbr));

            // Any acronym the conflict query returns makes the proposal a conflict; an empty
            // result prints it as OK.
            if (conf.length != 0)
            {
              text.append("\n#### Conflict ");
              text.append(" found referees ");
              for (int m = 0; m < conf.length; m++)
              {
                // Acronyms are joined with a trailing comma after each one, e.g. "AB,CD,".
                text.append(conf[m] + ',');
              }
              text.append(" in proposal: ");
            } else
            {
              text.append("\nOK proposal: ");
            }
            text.append(progCont.getProgramme().getProposalID());
            text.append("   ");
            for (int m = 0; m < appls.length; m++)
            {
              text.append(appls[m].getSurnameDL());
              text.append("/");
            }
          }
        }
      }
    }

    // Show the Referee list on the screen
    TextDisplayWidget textwidget = new TextDisplayWidget("Referee distribution in cycle: " + cycle, true, false, true);
    // The text is built in full before the widget is shown, so the window gets the complete report
    // in one step.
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
    // setStringLength overloads turn the value into text and pass it to the String version, which
    // returns exactly length characters.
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
    String val = null;
    if (value)
    {
      val = "yes";
    } else
    {
      val = "no";
    }
    // Booleans come out as "yes" or "no" before padding, so a width of 2 cuts "yes" to "ye".
    return (setStringLength(val, length));
  }

  /**
   * Pad the string returned by the value with blanks to get the desired
   * length
   */
  private final String setStringLength(String value, int length)
  {

    StringBuffer out = new StringBuffer();

    // A length of zero or below gives an empty string, whatever the value.
    if (length > 0)
    {

      int origLength = 0;

      // A null value counts as length 0 and is appended as "null" by StringBuffer, so the output
      // runs past length when length is under 4, e.g. length 6 gives "null  ".
      if (value != null)
      {
        origLength = value.length();
      }

      if (length < origLength)
      {
        out.append(value.substring(0, length));
      } else
      {
        out.append(value);
      }

      // When the text was cut, add is negative and no blanks are added; e.g. "Acronym" at length
      // 10 gets 3 blanks.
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
      // The checkboxes are created anew for each call, so their order and labels follow the panel
      // list of the cycle chosen last.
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

      // Only OK counts as success; any other choice, closing the window included, returns false
      // and no report is built.
      if (panelDialog.getUserChoice() == JOptionPane.OK_OPTION)
      {
        success = true;
      }
    }

    return (success);
  }

  private final void resetFields()
  {
    panelBoxes_ = null;
    cycleObj_ = null;
  }

  public CheckPanelDistrAction(JFrame parentFrame, String actPassword)
  {
    super(parentFrame, actPassword);
    // The fields are cleared before the frame is stored; the superclass constructor keeps its own
    // copies, and this class uses only its own.
    resetFields();
    this.parentFrame_ = parentFrame;
  }
}
