package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/*******************************************************************************
 * Class definition.
 */

public class ChangeTelInstrAction extends ActionSuperclass
{
  /**
   * Class constants
   */
  static private Category stdlog_ = Category.getInstance (ChangeTelInstrAction.class);

  /**
   * Member variable declarations
   */

  private JFrame parentFrame_;
  private DbbView view_;



  /**
   * The current telescope and instrument of the first selected run
   */
  private String tel_;
  private String instr_;

  /**
  * Put method definitions here.
  */



  public void actionPerformedImpl (ActionEvent e)
  {

    // The RunidHide column is needed to find the run ids; when it is not shown, the action ends
    // here, before the cursor changes or endOfAction runs.
    if (view_.getTable().getColIdFromName ("RunidHide") == -1)
      {
        JOptionPane.showMessageDialog (parentFrame_, "Selected Colums-Run box \n must be selected for this operation");
        return;
      }
    /**
     * Switch the cursor to an hour glass
     */

    Cursor cursor_val = parentFrame_.getCursor();
    parentFrame_.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

    PhrsObjectManager objmgr = PhrsObjectManager.getObjectManager();
    int [] rows = view_.getSelectedRows();

    long run_id = -1;
    Integer oid_l = null;
    boolean selectionOK = false;

    try
      {
        stdlog_.debug ("ChangeTel action");
        // return if no rows selected
        if (rows == null || rows.length == 0 || rows [0] > view_.getRows())
          {
            JOptionPane.showMessageDialog (parentFrame_,
                                           "No rows selected");
          }
        else
          {
            // The old values and the period are taken from the first selected run only, and the
            // choice is then applied to every selected run.
            int period = setDefTelValues (rows [0]);
            selectionOK = getNewTelInfoViaDialog (period, tel_, instr_);
          }
        if (selectionOK)
          for (int i = 0; i < rows.length; i++)
            {
              oid_l = (Integer) view_.getValueAt (rows[i], "RunidHide");
              run_id =  oid_l.longValue ();

              stdlog_.debug ("run id " + run_id);
              ObsRun run = (ObsRun) objmgr.getBusObjNoRecursive (run_id, ObsRun.class);
              // newTelValue_ and newInstrValue_ hold the combo box selections shown when the
              // dialog closed, so the stored values come from those selections.
              run.setTelescope (newTelValue_);
              run.setInstrument (newInstrValue_);
              objmgr.putBusObjNoRecursive (run);
            }
      }

    catch (ObjectIOException oioe)
      {
        // Errors are logged and shown to the user; oid_l is null when the failure
        // happens before the loop.
        stdlog_.error (new StringBuffer ().append ("Error: run id: ").append (oid_l).toString(), oioe);
        JOptionPane.showMessageDialog (parentFrame_, "Error changing telescope/instrument, run id: " + oid_l);

      }

    catch (ObjectNotFoundException onfe)
      {
        stdlog_.error (new StringBuffer ().append ("Error: run id: ").append (oid_l).toString(), onfe);
        JOptionPane.showMessageDialog (parentFrame_, "Error changing telescope/instrument, run id: " + oid_l);
      }

    finally
      {
        parentFrame_.setCursor (cursor_val);
      }
    endOfAction();
  }


  /**
   * setDefTelValues retrieves the current telescope and instrument values
   */
  private final int setDefTelValues (int row)
  throws  ObjectIOException, ObjectNotFoundException
  {
    stdlog_.debug (" setDefTelValues ");
    ObsProgramme programme = null;
    PhrsObjectManager objmgr = PhrsObjectManager.getObjectManager();
    long id = ((Integer) view_.getValueAt (row, "RunidHide")).longValue ();
    stdlog_.debug (" id " + id);
    // get the telescope and instrument of this run
    ObsRun run = (ObsRun) objmgr.getBusObjNoRecursive (id, ObsRun.class);
    long prog_id = run.getProgrammeId();
    // get the period of the programme of this run
    programme = (ObsProgramme) objmgr.getBusObjNoRecursive (prog_id, ObsProgramme.class);

    tel_ = run.getTelescope();
    instr_ = run.getInstrument();


    return programme.getPeriod();
  }


  /********************************************************/

  /** String containing the new telescope value (used by GUI)*/
  String newTelValue_;
  /** String containing the new instrument value (used by GUI)*/
  String newInstrValue_;

  public boolean getNewTelInfoViaDialog (int period, String oldTel, String oldInstr)
  throws ObjectIOException, ObjectNotFoundException
  {
    /** All telescopes available in the period */
    String [] tels = null;
    SimpleInputDialog dialog = null;
    // instrs[i] holds the instruments for tels[i], so both arrays are indexed by the same
    // telescope position.
    tels = DBdataHelper.getInstance().readStringArray (Phase1SelectStmt.selAllTelInRun (period));
    /** Dependent on the index in the Tel array  */
    final String [][] instrs = new String [tels.length][];

    for (int i = 0; i < tels.length; i++)
      instrs [i] =  DBdataHelper.getInstance().readStringArray (Phase1SelectStmt.selAllInstrs (period, tels [i]));

    // GUI stuff
    JLabel telLabel = new JLabel (oldTel);
    JLabel instrLabel = new JLabel (oldInstr);
    final JComboBox telBox = new JComboBox (tels);
    DefaultComboBoxModel inst = null;
    // With no telescopes, or none with instruments, the instrument box starts empty instead of
    // failing on instrs[0].
    if (instrs.length > 0 && instrs[0].length > 0)
      inst = new DefaultComboBoxModel (instrs[0]);
    else
      inst = new DefaultComboBoxModel ();
    final JComboBox instrBox = new JComboBox (inst);
    JPanel tmpPanel = new JPanel ();

    JButton cancelButton = new JButton ("Cancel");
    JButton okButton = new JButton ("OK");

    tmpPanel.setBorder(new EtchedBorder());
    tmpPanel.setLayout(new GridLayout(4, 3));
    tmpPanel.add(new JLabel("     "));
    tmpPanel.add(new JLabel("OLD"));tmpPanel.add(new JLabel("NEW"));
    tmpPanel.add(new JLabel("Telescope: "));
    tmpPanel.add(telLabel); tmpPanel.add (telBox);

    tmpPanel.add(new JLabel("Instrument: "));
    tmpPanel.add(instrLabel); tmpPanel.add (instrBox);
    tmpPanel.add (cancelButton);
    tmpPanel.add (okButton);
    tmpPanel.add(new JLabel("     "));

    // now add the action to tel combobox
    telBox.setEditable (false);
    telBox.addActionListener (new AbstractAction()
    {
      public final void actionPerformed (ActionEvent e)
      {
        newTelValue_  = (String) telBox.getSelectedItem ();
        int telIdx = telBox.getSelectedIndex();
        instrBox.removeAllItems();
        // telIdx is -1 when nothing is selected, which would make instrs[telIdx] throw.
        for (int i = 0; i < instrs [telIdx].length; i++)
          instrBox.addItem (instrs[telIdx][i]);
      }
    });

    // now add the action to instrument combobox
    instrBox.setEditable (false);
    // now create the combobox addAction
    instrBox.addActionListener (new AbstractAction()
    {
      public final void actionPerformed (ActionEvent e)
      {
        newInstrValue_  = (String) instrBox.getSelectedItem ();
      }
    });
    // now set the current values for both
    telBox.setSelectedItem (tel_);
    instrBox.setSelectedItem (instr_);
    newTelValue_ = (String) telBox.getSelectedItem ();
    newInstrValue_ = (String) instrBox.getSelectedItem ();

    dialog = new SimpleInputDialog
             (parentFrame_, "Enter new data",
              "Enter new Telescope data: ",  null, new Component [] {tmpPanel}, cancelButton, okButton);

    dialog.show();
    if (dialog.getUserChoice() == 0)
      return true;
    else
      return false;

  }
  /***************************************************************************
   * endOfAction - notifies the view that a new query has started
   */


  public void endOfAction()
  {
    view_.fireDbbQueryStartedAction();
  }



  /**
   * instr_ and newInstrValue_ are not reset here and keep their default null.
   */
  private final void clearFields()
  {
    tel_ = null;
    newTelValue_ = null;
  }

  /**
   * Constructor
   */
  public ChangeTelInstrAction (JFrame parentFrame, DbbView view, String actionName)
  {
    super (parentFrame, actionName);
    clearFields ();
    parentFrame_ = parentFrame;
    view_ = view;
  }



}
