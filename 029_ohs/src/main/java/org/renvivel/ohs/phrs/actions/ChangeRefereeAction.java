/*
 * Lets the user reassign the referees of one or more selected runs. actionPerformedImpl refuses
 * the whole change if any selected run already has card referees, then calls the inherited
 * setDefRefValues and buildRefDialog with the first row's programme and run id, shows the dialog,
 * and on confirmation writes the chosen referees to every selected run. The referee check boxes
 * refButton_, the primary-referee radio group refGroup_ and the acronym-to-id map refIdHash_ come
 * from the superclass. setNewReferees reads their state after the dialog closes. The two inner
 * listeners stop the primary referee from also being ticked as an ordinary referee.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/*******************************************************************************
 * Class definition
 */

public class ChangeRefereeAction extends ShowRefereeAction
{
  /***************************************************************************
   * Constants
   */

  private static final int REF_BUTTONS_COLS = 10;
  /***************************************************************************
   * Method definitions
   */


  public void actionPerformedImpl (ActionEvent e)
  {
    /*******************************************************************************
     *
     * Switch the cursor to an hour glass
     */

    Cursor cursor_val = parentFrame_.getCursor();
    // The cursor saved above is put back in the finally block, so an exception or the early return
    // cannot leave the wait cursor on the frame.
    parentFrame_.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

    /**
     * Initialization of all data
     */

    int [] rows = view_.getSelectedRows();
    long run_id = -1;
    Integer oid_l = null;

    stdlog_.debug ("ChangeRef action");
    try
      {
        // return if no rows selected
        if (rows == null || rows.length == 0 || rows [0] > view_.getRows())
          {
            JOptionPane.showMessageDialog (parentFrame_,
                                           "No rows selected");
            // This return skips endOfAction at the end of the method, because that call sits after
            // the try/finally; only the cursor is restored.
            return;
          }

        // retrieve the first selected programme only
        ObsProgramme programme = retrieveProgramme (rows);

        // get the run id to check the rating status
        oid_l = (Integer) view_.getValueAt (rows [0], "RunidHide");
        // Every selected run is checked for ratings before any is updated.
        checkRated (oid_l);
        // The loop starts at 1 because row 0 was checked just above. The first rated run throws
        // and aborts the action before any dialog is shown or any database write is made.
        for (int i = 1; i < rows.length; i++)
          checkRated ((Integer) view_.getValueAt (rows [i], "RunidHide"));

        // set the referee values
        setDefRefValues (programme, oid_l);

        // prepare the dialog
        SimpleInputDialog refDialog = buildRefDialog ();

        // add listeners
        addButtonListeners ();

        // Writes happen only when the dialog is confirmed. Each row runs its own setNewReferees
        // batch, so if a later row fails, the earlier rows are already updated.
        if (getNewRefInfoViaDialog (refDialog))
          for (int i = 0; i < rows.length; i++)
            {
              // The hidden RunidHide column holds the run id as an Integer, widened here to the
              // long that the statement builders take.
              run_id =  ((Integer) view_.getValueAt (rows[i], "RunidHide")).longValue ();

              stdlog_.debug (" run id " + run_id);
              setNewReferees (run_id);
            }

      }

    catch (ObjectIOException oioe)
      {
        // Exception messages are shown as they are, including the text that checkRated composes,
        // which lists the existing referees and the primary.
        JOptionPane.showMessageDialog (parentFrame_,
                                       "Error: " + oioe.getMessage ());
        stdlog_.error (oioe);
      }

    catch (ObjectNotFoundException onfe)
      {
        JOptionPane.showMessageDialog (parentFrame_,
                                       "Error: " + onfe.getMessage ());
        stdlog_.error ("Error: ", onfe);
      }

    finally
      {

        parentFrame_.setCursor (cursor_val);
      }
    // Asks the view to re-query, so the table shows the new referees; this also happens after a
    // caught error.
    endOfAction();
  }


  /***************************************************************************
   * checkRated - checks if this run was rated; referees cannot be reassigned
   * during the rating process
   */

  private final void checkRated (Integer oid_l)
  throws ObjectIOException
  {
    // One string comes back per referee recorded on the run's cards, so any non-empty result means
    // rating has begun.
    String [] referees =  DBdataHelper.getInstance().readStringArray (Phase1SelectStmt.selCardReferee (oid_l.longValue ()));


    if (referees.length > 0)
      {
        StringBuffer strBuff = new StringBuffer ();
        strBuff.append ("The run ");
        strBuff.append (oid_l.toString ()); strBuff.append (" is already rated by ");
        for (int i = 0; i < referees.length; i++)
          strBuff.append (referees [i]).append (" ");
        strBuff.append ("\n The primary is ").append (getPrimaryReferee (oid_l));
        strBuff.append ("\n It is too late to change the referees. Please reassign the cards");
        // The failure is raised as an ObjectIOException so that the caller's handler shows the
        // message to the user.
        throw new ObjectIOException (strBuff.toString ());
      }
  }



  /**
   * setNewReferees updates the active referees and the primary referee
   * of the run
   */

  public void setNewReferees (long run_id)
  throws ObjectIOException, ObjectNotFoundException
  {
    StringBuffer strBuff = new StringBuffer ();
    // All statements are joined with newlines and run together by the single execUpdate below:
    // first delRated, then one updateActiveReferee per ticked box, then the primary. For example,
    // two ticked boxes give four statements.
    strBuff.append (Phase1SelectStmt.delRated (run_id));
    strBuff.append (" \n ");

    for (int j = 0; j < refButton_.length; j++)
      {
        if (refButton_ [j].isSelected())
          {
            stdlog_.debug ("ref acronym " + refButton_ [j].getText());
            // refIdHash_ is keyed by the button text (the referee acronym) and returns that
            // referee's Integer id.
            strBuff.append (Phase1SelectStmt.updateActiveReferee (run_id, ((Integer) refIdHash_.get (refButton_ [j].getText())).longValue ()));
                strBuff.append (" \n ");
          }
      }

    //get new primary referee acronym
    String prefref = "";
    // The radio buttons share one ButtonGroup, so at most one is selected and its text becomes the
    // primary acronym.
    for (Enumeration e = refGroup_.getElements(); e.hasMoreElements();)
      {
        JRadioButton b = (JRadioButton) e.nextElement();
        if (b.isSelected())
          {
            prefref = b.getText();
          }
      }
    strBuff.append (Phase1SelectStmt.updatePrimaryReferee (run_id, ((Integer) refIdHash_.get (prefref)).longValue ()));
    strBuff.append (" \n ");

    DBdataHelper.getInstance().execUpdate (strBuff.toString());

  }

  /***************************************************************************
   * addButtonListeners - attaches the selection listeners to the primary
   * referee and referee buttons
   */

  private final void addButtonListeners ()
  {
    // Every listener gets the same refButton_ array and refGroup_, so each one sees the live
    // selection state of the whole dialog.
    for (int i = 0; i < prRefButton_.length; i++)
      prRefButton_ [i].addActionListener (new PrRefSelectListener (refButton_, refGroup_));
    for (int i = 0; i < refButton_.length; i++)
      refButton_ [i].addActionListener (new RefSelectListener (refButton_, refGroup_));
  }

  /***************************************************************************
   * Listener for the primary referee buttons: deselects the referee check box
   * of the selected primary referee
   */

  public class PrRefSelectListener
  implements ActionListener
  {
    JCheckBox [] referees_;
    ButtonGroup prRefGroup_;

    /**
     * After a primary is chosen, the check box with the same text is unticked. Choosing primary
     * "ABC" clears check box "ABC", so the primary is not written again as an active referee.
     */
    public void actionPerformed (ActionEvent e)
    {
      String prRef = "";
      for (Enumeration e1 = prRefGroup_.getElements(); e1.hasMoreElements();)
        {
          JRadioButton b = (JRadioButton) e1.nextElement();
          if (b.isSelected())
            {
              prRef = b.getText();
            }
        }

      for (int i = 0; i < referees_.length; i++)
        {
          if (referees_ [i].getText().equals (prRef))
            {
              referees_ [i].setSelected (false);
            }
        }


    }

    private final void clearFields()
    {
      referees_ = null;
      prRefGroup_ = null;
    }


    /**
     * Only references are stored, so the listener always acts on the dialog's current buttons.
     */
    public PrRefSelectListener (JCheckBox [] referees, ButtonGroup prRefGroup)
    {
      clearFields ();
      this.referees_ = referees;
      this.prRefGroup_ = prRefGroup;
    }

  }





  /**
   * Listener for the non primary referee check boxes: deselects the check
   * box of the currently selected primary referee
   *
   */

  public class RefSelectListener
  implements ActionListener
  {
    JCheckBox [] referees_;
    ButtonGroup prRefGroup_;

    /**
     * This has the same logic as the primary listener, so ticking the box of the current primary
     * is undone at once.
     */
    public void actionPerformed (ActionEvent e)
    {
      String prRef = "";
      for (Enumeration e1 = prRefGroup_.getElements(); e1.hasMoreElements();)
        {
          JRadioButton b = (JRadioButton) e1.nextElement();
          if (b.isSelected())
            {
              prRef = b.getText();
            }
        }

      for (int i = 0; i < referees_.length; i++)
        {
          if (referees_ [i].getText().equals (prRef))
            {
              referees_ [i].setSelected (false);
            }
        }


    }

    private final void clearFields()
    {
      referees_ = null;
      prRefGroup_ = null;
    }


    public RefSelectListener (JCheckBox [] referees, ButtonGroup prRefGroup)
    {
      clearFields ();
      this.referees_ = referees;
      this.prRefGroup_ = prRefGroup;
    }

  }



  /***************************************************************************
   * getNewRefInfoViaDialog - Prompt the user for new referee data via a dialog
   * box
   */

  public boolean getNewRefInfoViaDialog (SimpleInputDialog refDialog)
  throws ObjectIOException, ObjectNotFoundException
  {
    refDialog.show();
    // A user choice of 0 counts as confirmation; any other value counts as a cancel.
    if (refDialog.getUserChoice() == 0)
      return true;
    else
      return false;
  }

  public void endOfAction()
  {
    view_.fireDbbQueryStartedAction();
  }
  /**
   * Constructor
   */

  public ChangeRefereeAction (JFrame parentFrame, DbbView view, String actionName)
  {
    super (parentFrame, view, actionName);
  }
}
