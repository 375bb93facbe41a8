/*
 * For the row selected in a DbbView, loads the programme and its runs. It then opens a read-only
 * dialog for the first run, showing one radio-button row for the primary referee and one check-box
 * row for secondary referees. actionPerformedImpl calls retrieveProgramme, then getRunList, then
 * buildRefStatus. buildRefStatus first fills prRef_, refActiveList_, refPossibleRatedList_ and
 * refIdHash_ through setDefRefValues, and only then calls buildRefWindow, which reads those
 * arrays. All buttons are disabled before the dialog is shown. Database errors are shown to the
 * user and logged. The view is notified through endOfAction at the end of each action.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * This action shows the primary and secondary referees of the first run
 * of the programme in the selected row.
 */
public class ShowRefereeAction extends ActionSuperclass
{
  /**
   * Used by buildRefWindow to decide the grid shape of each button row.
   */
  private static final int REF_BUTTONS_COLS = 10; // Number of buttons per row

  protected JFrame parentFrame_;
  protected DbbView view_;
  /**
   * Referees assigned as primary for the run; null until setDefRefValues has run.
   */
  protected OpcReferee[] prRef_ = null;
  /**
   * Referees returned by the rated-referee query for the run; their check boxes start ticked.
   */
  protected OpcReferee[] refActiveList_;
  /**
   * Union of the available referees and refActiveList_, in TreeSet order; index i here matches
   * index i of both button arrays.
   */
  protected OpcReferee[] refPossibleRatedList_;

  /**
   * Radio buttons parallel to refPossibleRatedList_, one per referee.
   */
  JRadioButton[] prRefButton_;
  JCheckBox[] refButton_;
  /**
   * Makes the primary radio buttons mutually exclusive.
   */
  ButtonGroup refGroup_;

  /**
   * Maps each referee's getAcronymPanel text to the referee. It is created once in the constructor
   * and only added to, so entries from earlier runs stay, and equal keys overwrite.
   */
  protected Hashtable refIdHash_ = null; // hash of Referee records

  //initialize logging category
  protected static Logger stdlog_ = Logger.getLogger(ShowRefereeAction.class);


  public ShowRefereeAction(JFrame parent, DbbView dbbView, String title)
  {
    super(parent, title);
    parentFrame_ = parent;
    view_ = dbbView;

    refIdHash_ = new Hashtable();
  }

  /**
   * Method getPrimaryReferee
   *
   * @return    a  OpcReferee
   */
  public OpcReferee[] getPrimaryReferee()
  {
    return prRef_;
  }

  public void actionPerformedImpl(ActionEvent e)
  {
    // set the cursor to the wait state
    Cursor parentCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // -1 when no row is selected, which leads to the "No rows selected" message.
    int rowId = view_.getSelectedRow();
    long dbIdVal = -1;
    ObsProgramme selProg = null;
    SimpleInputDialog dlg = null;

    stdlog_.debug("ChangeRef action");
    try
    {
      // Check rows are selected
      if(rowId < 0)
      {
        JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      }
      else
      {
        selProg = retrieveProgramme(rowId);
        // Only run[0] is used; getRunList throws rather than return an empty array, so that
        // element exists.
        ObsRun[] run = getRunList(selProg);

        dlg = buildRefStatus(selProg, run[0]);
        dlg.show();
      }
    }
    catch (ObjectIOException exp)
    {
      JOptionPane.showMessageDialog(parentFrame_, "Error: " + exp.getMessage());
      stdlog_.error("", exp);
    }
    catch (ObjectNotFoundException exp)
    {
      JOptionPane.showMessageDialog(parentFrame_, "Error: " + exp.getMessage());
      stdlog_.error("Error: ", exp);
    }
    finally
    {
      parentFrame_.setCursor(parentCursor);
    }

    // Reached after both success and caught errors, so the view is notified in each case.
    endOfAction();
  }

  /**
   * Get the run list from the programme
   */
  protected ObsRun[] getRunList(ObsProgramme _prog) throws ObjectNotFoundException, ObjectIOException

  {

    // Loads every ObsRun row of the programme's table id and casts each to ObsRun.
    StorableObject[] stobj = OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRuns(_prog.
                                                                                            getTableId()), ObsRun.class);

    if((stobj == null) || (stobj.length == 0))
    {
      // A programme with no runs ends the action with this message in an error dialog.
      throw new ObjectIOException("Programme " + _prog.getProposalCode() + " has no runs");
    }

    ObsRun[] runList = new ObsRun[stobj.length];
    for(int i = 0; i < stobj.length; i++)
    {
      runList[i] = (ObsRun)stobj[i];
    }
    return runList;

  }

  /**
   * set the values of   "reference Primary" from the db
   */
  protected void setDefRefValues(ObsProgramme _prog, long runId) throws ObjectIOException, ObjectNotFoundException
  {

    // Fills the shared referee arrays and refIdHash_ for one run; buildRefWindow depends on these
    // values.
    prRef_ = retrievePrimaryReferee(runId, _prog.getCycle());
    Set possibleRatedRefSet = getAvailableReferee(_prog);
    StorableObject[] stobj =
        OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcRefRatedTables(),
                                         Phase1SelectStmt.wcRefRated(runId,
                                                                     _prog.getCycle()), OpcReferee.class);

    refActiveList_ = new OpcReferee[stobj.length];
    for(int i = 0; i < stobj.length; i++)
    {
      refActiveList_[i] = (OpcReferee)stobj[i];
    }
    // Rated referees are merged into the TreeSet, so a referee found by both queries appears once,
    // as judged by the set's ordering.
    CollectionUtils.addAll(possibleRatedRefSet, refActiveList_);

    refPossibleRatedList_ = (OpcReferee[])possibleRatedRefSet.toArray(new OpcReferee[possibleRatedRefSet.size()]);

    for(int i = 0; i < refPossibleRatedList_.length; i++)
    {
      refIdHash_.put(refPossibleRatedList_[i].getAcronymPanel(), refPossibleRatedList_[i]);
    }

  }

  /**
   * fetches the set of referees available for the proramme.
   * It searches in the OPC referees and the LargeRun
   * Referees.
   *
   * @param prog proramme for which the set has to be retrieved
   */
  private Set getAvailableReferee(ObsProgramme prog) throws ObjectNotFoundException, ObjectIOException
  {
    // For large programmes, merges the referees of the programme's panel letter with the OPC
    // member referees of the cycle. Other programmes get referees filtered by cycle, the first
    // character of the panel (e.g. 'C' for "C2") and the OPC subpanel. The result is a sorted
    // TreeSet, which requires OpcReferee elements to be mutually comparable.
    Set refSet = new TreeSet();
    if(prog.isLarge())
    {

      StorableObject[] stobj = OpcDbaseMgr.getInstance().getObj(null,
                                                                Phase1SelectStmt.wcRefereesPanel(prog.getCycleLabel(),
                                                                                                 prog.getPanel().charAt(0)),
                                                                OpcReferee.class);

      for(int i = 0; i < stobj.length; i++)
      {
        refSet.add((OpcReferee)stobj[i]);
      }

      stobj = OpcDbaseMgr.getInstance().getObj(null,
                                               Phase1SelectStmt.wcRefereeOpcMembers(prog.getCycleLabel()),
                                               OpcReferee.class);

      for(int i = 0; i < stobj.length; i++)
      {
        refSet.add((OpcReferee)stobj[i]);
      }

      return refSet;
    }

    // else
    StorableObject[] stobj = OpcDbaseMgr.getInstance().getObj(null,
                                                              Phase1SelectStmt.wcReferees(prog.getCycleLabel(),
                                                                                          prog.getPanel().charAt(0),
                                                                                          prog.getOpcSubpanel()),
                                                              OpcReferee.class);

    for(int i = 0; i < stobj.length; i++)
    {
      refSet.add((OpcReferee)stobj[i]);
    }
    return refSet;

  }

  /**
   * Retrieve the programme of the supplied row number from the db
   */
  protected ObsProgramme retrieveProgramme(int i) throws ObjectNotFoundException, ObjectIOException
  {

    // The "DB ID" column holds an Integer table id, which is turned into a unique id for loading
    // the ObsProgramme.
    Integer rowId = (Integer)view_.getValueAt(i, "DB ID");

    ObsProgramme prog = (ObsProgramme)OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(rowId.
                                                                                                       longValue(),
                                                                                                       ObsProgramme.
                                                                                                       class),
                                                                       ObsProgramme.class);

    ObsRun run = null;

    return prog;
  }

  /**
   * Return the run id of the first selected row; the RunidHide
   * column has to be shown in the view.
   */
  private Integer checkRowSelectedValues(int[] rowId) throws ObjectIOException,
                                                             ObjectNotFoundException
  {

    // Only the first entry of rowId is read.
    Integer cId = (Integer)view_.getValueAt(rowId[0], "DB ID");

    ObsProgramme prog = (ObsProgramme)OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(cId.
                                                                                                       longValue(),
                                                                                                       ObsProgramme.
                                                                                                       class),
                                                                       ObsProgramme.class);

    ObsRun run = null;
    // Throws when the view lacks a "RunidHide" column, since the run id is read from it.
    if(view_.getTable().getColIdFromName("RunidHide")
        == -1)
    {
      throw new ObjectIOException("Selected Colums-Run box \n must be selected for this operation");
    }

    return (Integer)view_.getValueAt(rowId[0], "RunidHide");
  }

  /**
   * set the values of db id  "reference Primary"
   */
  protected OpcReferee[] retrievePrimaryReferee(long runID, int cycleNum) throws ObjectNotFoundException,
                                                                                  ObjectIOException

  {
    Long refId = null;
    OpcReferee ref = null;

    // Loads the referees assigned as primary for this run and cycle; the result may be empty.
    StorableObject[] stobj = OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcAssignedRefereesTables(),
                                                              Phase1SelectStmt.wcAssignedPrimaryReferees(runID,
                                                                                                         cycleNum),
                                                              OpcReferee.class);

    OpcReferee[] returnObj = new OpcReferee[stobj.length];

    for(int i = 0; i < stobj.length; i++)
    {
      returnObj[i] = (OpcReferee)stobj[i];
    }

    return returnObj;

  }

  /**
   * Returns a Dialog interface.
   *
   * @return  Object of type SimpleInputDialog
   */
  public SimpleInputDialog buildRefDialog() throws ObjectIOException, ObjectNotFoundException

  {

    // Needs refPossibleRatedList_ and the other referee arrays already filled by setDefRefValues.
    JPanel panel = buildRefWindow();

    return new SimpleInputDialog(parentFrame_, "Enter ", "Enter new data: ", null, new Component[]
                                 {panel});

  }

  /**
   * Returns a Dialog interface.
   *
   * @return  Object of type SimpleInputDialog
   */
  public SimpleInputDialog buildRefStatus(ObsProgramme prog, ObsRun run) throws ObjectIOException,
                                                                   ObjectNotFoundException

  {
    // Must precede buildRefWindow, which sizes its button arrays from refPossibleRatedList_.
    setDefRefValues(prog, run.getTableId());

    JPanel panel = buildRefWindow();

    // Every button is disabled, so the dialog only displays the status.
    for(int i = 0; i < refPossibleRatedList_.length; i++)
    {
      refButton_[i].setEnabled(false);
      prRefButton_[i].setEnabled(false);
    }

    SimpleInputDialog refDisp;
    // Dialog with a single OK button.
    refDisp = new SimpleInputDialog(parentFrame_, "Programme " + prog.getProposalCode(),
                                    "Referee Status ", null, new Component[]
                                    {panel}
                                    ,
                                    new JButton("OK"));
    return refDisp;

  }

  /** Uses reflection on the Color class to find the color field named
   * colorString, and returns that color (white if none matches).
   */
  protected Color getColor(String colorString)
  {
    // White is returned when no public Color field has exactly this name; the match is
    // case-sensitive.
    Color retColor = Color.white;

    try
    {
      // the public fields of the Color class
      Field[] fields = Class.forName("java.awt.Color").getFields();

      for(int i = 0; i < fields.length; i++)
      {
        if(( (Field)fields[i]).getType().getName().equals("java.awt.Color"))
        {
          if( ( (Field)fields[i]).getName().equals(colorString))
          {
            // The Color fields are static, so no instance is passed to get.
            retColor = (Color)fields[i].get(null);
          }
        }
      }
    }
    catch (ClassNotFoundException ex)
    {
      stdlog_.error("Class Color not found", ex);
    }
    catch (IllegalAccessException ex)
    {
      stdlog_.error("field \"" + colorString + "\" not accessible", ex);
    }

    return retColor;
  }

  private JPanel buildRefWindow()
  {
    prRefButton_ = new JRadioButton[refPossibleRatedList_.length];
    refButton_ = new JCheckBox[refPossibleRatedList_.length];

    // Example: 23 referees give 2 rows of 10 columns; GridLayout then lets rows win and uses 12
    // columns. Fewer than 10 referees give rows 1 and cols 0, which is a single row.
    int rows = refPossibleRatedList_.length / REF_BUTTONS_COLS;
    int cols = REF_BUTTONS_COLS;
    if(rows == 0)
    {
      rows = 1;
      cols = 0;
    }
    JPanel panel = new JPanel();
    JPanel panel1 = new JPanel();

    panel.setLayout(new GridLayout(rows, cols));
    panel1.setLayout(new GridLayout(rows, cols));
    refGroup_ = new ButtonGroup();

    for(int i = 0; i < refPossibleRatedList_.length; i++)
    {
      // A secondary box is ticked when the referee equals an entry of refActiveList_.
      refButton_[i] = new JCheckBox(refPossibleRatedList_[i].getAcronymPanel());
      refButton_[i].setSelected(false);

      for(int j = 0; j < refActiveList_.length; j++)
      {
        if( ( (OpcReferee)refActiveList_[j]).equals(refPossibleRatedList_[i]))
        {

          refButton_[i].setSelected(true);
          break;
        }
      }
      prRefButton_[i] = new JRadioButton(refPossibleRatedList_[i].getAcronymPanel());
      prRefButton_[i].setSelected(false);

      OpcReferee[] pRef = getPrimaryReferee();

      for(int j = 0; j < pRef.length; j++)
      {

        if( ( (OpcReferee)pRef[j]).equals(refPossibleRatedList_[i]))
        {
          // The primary referee's radio button is selected, and the matching check box is cleared,
          // so a primary is not also shown as secondary.
          prRefButton_[i].setSelected(true);
          for(int k = 0; k < refButton_.length; k++)
          {
            if(prRefButton_[i].getText().equals(refButton_[i].getText()))
            {
              refButton_[i].setSelected(false);
            }
          }
        }
      }
      panel1.add(prRefButton_[i]);
      panel.add(refButton_[i]);

      // ButtonGroup keeps at most one radio selected; if several primaries are set, adding a
      // second selected button to the group deselects it.
      refGroup_.add(prRefButton_[i]);
    }
    JPanel thePanel = new JPanel();
    // Labels and the two button rows are stacked vertically.
    thePanel.setLayout(new BoxLayout(thePanel,
                                     BoxLayout.Y_AXIS));

    thePanel.setBorder(new EtchedBorder());

    thePanel.add(new JLabel("Primary Referee"));
    thePanel.add(panel1);
    thePanel.add(new JLabel("Secondary Referees"));
    thePanel.add(panel);

    return thePanel;
  }

  public void endOfAction()
  {
    // Tells the view a query has started; actionPerformedImpl calls this at the end of every
    // action.
    view_.fireDbbQueryStartedAction();
  }


}
