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

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Action to change the referees of the selected runs.
 */
public class ChangeRefereeAction extends ShowRefereeAction {


    private final static int REF_BUTTONS_COLS = 10;

    /**
     * Constructor, initialises variables.
     *
     * @param parentFrame the top frame.
     * @param view the table view of runs.
     * @param actionLabel the label of the button.
     */
    public ChangeRefereeAction(JFrame parentFrame, DbbView view,
                                 String actionLabel) {
        super(parentFrame, view, actionLabel);
    }



  /**
   * Executes the change referee command.
   *
   * @param ev the action event (not used).
   */
  public void actionPerformedImpl(ActionEvent ev) {

        // The cursor is saved so the finally block can restore it whatever exception ends the
        // action.
        Cursor normalCursor = parentFrame_.getCursor();
        Cursor hourglassCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        parentFrame_.setCursor(hourglassCursor);

        int [] selectedRows = view_.getSelectedRows();
        long runId = -1;
        boolean isOk = false;

        stdlog_.debug("ChangeRef action");
        ObsProgramme obsProg = null;
        Integer rawRunId = null;

        try {
            // Only the first selected row is checked against the row count.
            if (selectedRows != null && selectedRows.length != 0
                && selectedRows[0] <= view_.getRows()
               ) {
                // Its result fills the dialog defaults together with the first run id.
                obsProg = retrieveProgramme(selectedRows);
                //check if it is already rated
                rawRunId = ((Integer) view_.getValueAt(selectedRows[0], "RunidHide"));
                // Throws when cards already have referees, ending the action before any dialog is
                // shown.
                checkRated(rawRunId);
                for (int i = 1; i < selectedRows.length; i++) {
                    checkRated((Integer) view_.getValueAt(selectedRows[i], "RunidHide"));
                }

                //fill the list according to the run of first type
                setDefRefValues(obsProg, rawRunId);

                SimpleInputDialog dialog = buildRefDialog();
                // Must follow buildRefDialog, which this relies on to create the buttons the
                // listeners attach to.
                addButtonListeners();
                isOk = getNewRefInfoViaDialog(dialog);

                if(isOk) {
                    //add new info to database
                    for (int i = 0;  i < selectedRows.length; i++) {
                        rawRunId = ((Integer) view_.getValueAt(selectedRows[i], "RunidHide"));
                        runId = ((Integer) rawRunId).longValue();
                        stdlog_.debug(" run id " + runId);
                        // Each run is written by its own statement batch, so a failure part way
                        // leaves earlier runs already changed.
                        setNewReferees( runId);

                    }
                }//if(isOk)
            }
            else {
                JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            }


        } catch (ObjectIOException ex) {
            JOptionPane.showMessageDialog(parentFrame_, "Error: " + ex.getMessage());
            stdlog_.error(ex);
        }  catch (ObjectNotFoundException ex) {
            JOptionPane.showMessageDialog(parentFrame_, "Error: " + ex.getMessage());
            stdlog_.error("Error: " , ex);
        } finally {
            parentFrame_.setCursor(normalCursor);
        }

        // Runs after the cursor is restored, including after errors, so the view query always
        // restarts.
        endOfAction();

    }


    /*
     * Check if the run has cards rated.
     *
     * @param runIdIdObj the run id.
     * @throws ObjectIOException if the run is already rated.
     */
    private void checkRated(Integer runIdIdObj) throws ObjectIOException{
        long runId = runIdIdObj.longValue();

        String referees[] = DBdataHelper.getInstance().readStringArray(
                                   Phase1SelectStmt.selCardReferee(runId));

        if(referees.length >0) {
            StringBuffer buff = new StringBuffer();
            buff.append("The run ").append(runIdIdObj.toString()).append(" is already rated by ");
            for(int i=0; i<referees.length; i++) {
                buff.append(referees[i]).append(" ");
            }
            buff.append("\n The primary is ").append(getPrimaryReferee(runIdIdObj));
            buff.append("\n It is too late to change the referees. Please reassign the cards");

            throw new ObjectIOException(buff.toString() );
        }

    }


    /**
     * Listener that deselects the referee checkbox matching the
     * selected primary referee.
     */
    public class PrRefSelectListener implements ActionListener {
        JCheckBox[] referees_ = null;
        ButtonGroup prRefGroup_ = null;

        /**
         * Constructor.
         *
         * @param referees the referee checkboxes.
         * @param prRefGroup the primary referee radio buttons.
         */
        public PrRefSelectListener(JCheckBox[] referees, ButtonGroup prRefGroup) {
            referees_ = referees;
            prRefGroup_ = prRefGroup;
        }


        /**
         * Method implementing the ActionListener interface.
         * The method deselects the referee checkbox of the one
         * selected as primary.
         *
         * @param e the event that triggered action (not verified).
         */
        public void actionPerformed(ActionEvent e) {
            String selectedRef = "";
            //member
            JRadioButton buttForMembers;
            //get the selected radio button (here the primary)
            Enumeration muttonEnum = prRefGroup_.getElements();
            while (muttonEnum.hasMoreElements()) {
                buttForMembers = ((JRadioButton) muttonEnum.nextElement());
                if (buttForMembers.isSelected()) {
                    selectedRef = buttForMembers.getText();
                }
            }

            //check if this one to be disabled
            for(int k=0; k<referees_.length; k++) {
                if(referees_[k].getText().equals(selectedRef)) {
                    referees_[k].setSelected(false);
                }
            }

        }
    }


    /**
     * Listener that deselects the referee checkbox matching the
     * selected primary referee.
     */
    public class RefSelectListener implements ActionListener {
        JCheckBox[] referees_ = null;
        ButtonGroup prRefGroup_ = null;

        /**
         * Constructor.
         *
         * @param referees the referee checkboxes.
         * @param prRefGroup the primary referee radio buttons.
         */
        public RefSelectListener(JCheckBox[] referees, ButtonGroup prRefGroup) {
            referees_ = referees;
            prRefGroup_ = prRefGroup;
        }


        /**
         * Method implementing the ActionListener interface.
         * The method deselects the referee checkbox of the one
         * selected as primary.
         *
         * @param e the event that triggered action (not verified).
         */
        public void actionPerformed(ActionEvent e) {
           String selectedRef = "";
           //member
           JRadioButton buttForMembers;
           //get the selected radio button (here the primary)
           Enumeration muttonEnum = prRefGroup_.getElements();
           while (muttonEnum.hasMoreElements()) {
               buttForMembers = ((JRadioButton) muttonEnum.nextElement());
               if (buttForMembers.isSelected()) {
                   selectedRef = buttForMembers.getText();
               }
           }

           //check if this one to be disabled
           for(int k=0; k<referees_.length; k++) {
               if(referees_[k].getText().equals(selectedRef)) {
                   referees_[k].setSelected(false);
               }
           }
        }
    }



  /**
   * Set database for  new referees of ach run
   *
   * @param runId the run id to be updated.
   */
  public  void setNewReferees (long runId)
                    throws ObjectIOException, ObjectNotFoundException{
      Object currentObj= null;
      String prRefAcronym="";
      StringBuffer sqlBuff = new StringBuffer();


      // The existing rated rows are deleted first so the inserts below fully replace the old
      // referee set.
      sqlBuff.append(Phase1SelectStmt.delRated(runId));
      sqlBuff.append(" \n ");
      //add rows
      for(int i=0; i<refButton_.length; i++) {
          if(refButton_[i].isSelected()) {
              stdlog_.debug("ref acronym " + refButton_[i].getText());
              // Relies on every checkbox label having an entry in refIdHash_; a missing acronym
              // fails on the cast and unboxing.
              sqlBuff.append(Phase1SelectStmt.updateActiveReferee(runId, ((Integer)refIdHash_.
                                   get(refButton_[i].getText())).longValue()) );
              sqlBuff.append(" \n ");
          }
      }

      //get primary
      Enumeration muttonEnum = refGroup_.getElements();
      JRadioButton buttForMembers;
      while (muttonEnum.hasMoreElements()) {
          buttForMembers = ((JRadioButton) muttonEnum.nextElement());
           if (buttForMembers.isSelected()) {
               prRefAcronym = buttForMembers.getText();
           }
      }

      sqlBuff.append(Phase1SelectStmt.updatePrimaryReferee(runId, ((Integer)
                                         refIdHash_.get(prRefAcronym)).longValue()) );
      sqlBuff.append(" \n ");

      // Delete, member inserts and primary update are sent together as one newline-joined
      // statement string.
      DBdataHelper.getInstance().execUpdate(sqlBuff.toString());
  }


  private void addButtonListeners() {
      //check primary
      for (int i = 0; i < prRefButton_.length; i++) {
          // Every button gets a listener bound to the same checkbox array and radio group.
          PrRefSelectListener prRefListener = new PrRefSelectListener(refButton_, refGroup_);
          prRefButton_[i].addActionListener(prRefListener);

      }

      //check members
      for (int i = 0; i < refButton_.length; i++) {
          RefSelectListener refListener = new RefSelectListener(refButton_, refGroup_);
          refButton_[i].addActionListener(refListener);

      }

  }


    /**
     * Get the new info via dialog.
     *
     * @param dialog the dialog to be displayed.
     *
     * @return true if the user confirmed, false otherwise.
     */
    public boolean getNewRefInfoViaDialog(SimpleInputDialog dialog)
                                                throws ObjectIOException, ObjectNotFoundException {
        boolean isOk = false;

        dialog.show();
        // Choice 0 is taken as confirmation; any other value, including closing the dialog,
        // cancels.
        if (dialog.getUserChoice() == 0) {
          isOk = true;
        } else {
            isOk = false;
        }

        return isOk;
    }

    public void endOfAction() {
        view_.fireDbbQueryStartedAction();
   }
}
