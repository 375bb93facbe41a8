package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class displays a dialog where to enter the affiliation information.
 * on ok it then passes the data to the parent action for saving.
 * this class should only be constructed when adding a new affiliation information.
 * It should not be used for changing an existing information.
 *
 */
public class AddAffiliationAction extends ActionSuperclass{

  private JFrame parentFrame_;

  private static Category stdlog_ = Category.getInstance(AddAffiliationAction.class.getName());

   AddUserAction updateAction_;

   /**
    * Zero until the constructor runs; every affiliation built by this action carries this id.
    */
   long userId_ = 0;

   JComboBox cycleId_;

   JComboBox country_;

   JTextField institution_ ;

  protected static final String CYCLE_COL = "Cycle";

  protected static final String COUNTRY_COL = "Country";
  protected static final String INSTITUTION_COL = "Institution";

  /**
   * Constructor for the AddAffiliationAction object
   *
   * @param frame - the parent frame.
   * @param title The string descriptor of the action
   * @param userId The id of the user the affiliation belongs to
   * @param addUserAction The action that stores the affiliation data
   */
   public AddAffiliationAction(JFrame frame, String title, long userId, AddUserAction addUserAction) {

    super(frame, title);
    parentFrame_ = frame;
    updateAction_ = addUserAction;
    userId_ = userId;
  }


  /**
   * The action to perform if the button is selected
   * @param e The ActionEvent - not used.
   */
  public void actionPerformedImpl(ActionEvent e) {

    // The wait cursor stays up while the dialog is open; the finally block restores the previous
    // cursor even when a lookup throws.
    Cursor oldcursor = parentFrame_.getCursor();
    parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    try {

        // show the dialog again until the update is accepted
        boolean done = false;
        // The loop ends only when update returns true, so a rejected update reopens the dialog. A
        // cancel yields a null affiliation, which is passed to update as it is.
        while(!done) {
            Affiliation affToUpdate = getAffiliationDataViaDialog();
            done = update(affToUpdate);
        }
    } catch( ObjectIOException ex ) {
      stdlog_.error("ObjectIOException ",ex);
    } catch( ObjectNotFoundException ex ) {
      stdlog_.error("ObjectNotFoundException ",ex);
    } finally {
      parentFrame_.setCursor( oldcursor );
    }
  }


  /**
   * Passes the affiliation to the parent action for storing.
   */
  protected boolean update(Affiliation affToUpdate) throws ObjectIOException, ObjectNotFoundException{
      // The boolean result decides whether the caller shows the dialog again.
      return updateAction_.updateAffData(affToUpdate);
  }

  /**
   * Brings up a dialog to specify the affiliation input and returns it.
   */
  protected Affiliation getAffiliationDataViaDialog() throws ObjectIOException, ObjectNotFoundException{
    // Stays null when the dialog is not confirmed with OK.
    Affiliation newAffiliation = null;
    // get the cycle choices
    //------------------------------
    String[] cycleChoices =  DBdataHelper.getInstance(). readStringArray(Phase1SelectStmt.selAllCyclesLabel());
    // The combo boxes are rebuilt from the database on every call, so a repeated dialog shows the
    // current cycle and country lists.
    cycleId_ = new  JComboBox(cycleChoices);

    String[] countryChoices =  DBdataHelper.getInstance(). readStringArray(Phase1SelectStmt.selAllAffiliations());
    country_ = new  JComboBox(countryChoices);
    institution_ = new JTextField();

    // create the dialog
    //------------------------------
    SimpleInputDialog dialog = new SimpleInputDialog
            (
                    parentFrame_,
                    "Add Affiliation data ",
                    "Affiliation : ",
                    new String[] {CYCLE_COL,COUNTRY_COL,INSTITUTION_COL},
                    new Component[] {cycleId_,country_,institution_}
            );
    // Must run after the components exist and before show, so the fields are prefilled when the
    // dialog opens.
    setEntryOptions(cycleId_, country_, institution_);
    // show the dialog and if the user has selected the dlg ok button ,
    // build the affiliation from the entries
    //-------------------------------------------------
    dialog.show();

    // Any choice other than OK returns null without reading the fields.
    if (dialog.getUserChoice() == JOptionPane.OK_OPTION) {
      String selectedCycle = (String)cycleId_.getSelectedItem();
      int[] cyclesFound = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selCycleIdFromLabel(selectedCycle));
      // The label has to map to exactly one cycle id; zero or several matches show a message and
      // abort with an exception.
      if (cyclesFound.length !=1) {
        String errMsg = "Retrived "+cyclesFound.length+" rows with cycle Label "+selectedCycle+"from DB. Should be only one";
        JOptionPane.showMessageDialog(parentFrame_,errMsg);
        throw new ObjectIOException(errMsg);
      }


      newAffiliation = new Affiliation();
      // The user id is stored as the affiliation id.
      newAffiliation.setId(userId_);
      setCycleInfo(newAffiliation, selectedCycle);
      newAffiliation.setCountryCode((String)country_.getSelectedItem());
      newAffiliation.setInstitution(institution_.getText());
    }
    return newAffiliation;
  }

  /**
   * The cycle in the associated object is a label. In order to maintain
   * a referential integrity the cycleId and period are needed.
   */
  protected void setCycleInfo(Affiliation newAffiliation,String cycleLabel) throws ObjectIOException{
      // The label is stored before the lookups, so it is already set if either of them throws.
      newAffiliation.setCycleLabel(cycleLabel);
      // This repeats the uniqueness check made by the caller, so the method also holds when it is
      // called from elsewhere.
      int[] cyclesFound = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selCycleIdFromLabel(cycleLabel));
      if (cyclesFound.length !=1) {
        throw new ObjectIOException("The cycle id should be unique."+
                                    "Retrieved "+cyclesFound.length+" rows from select:"+
                                    Phase1SelectStmt.selCycleIdFromLabel(cycleLabel));
      }
      newAffiliation.setCycleId(cyclesFound[0]);
      // The period is looked up by the label, not by the cycle id found above; again exactly one
      // row is required.
      int[] periodsFound = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selPeriodFromCycle(cycleLabel));
      if (periodsFound.length != 1) {
        throw new ObjectIOException("The period should be unique."+
                                    "Retrieved "+periodsFound.length+" rows from select:"+
                                    Phase1SelectStmt.selPeriodFromCycle(cycleLabel));
      }
      newAffiliation.setPeriod(periodsFound[0]);
  }

  /**
   * Set the entry options according to the values of the input table
   */
  protected void setEntryOptions(
      JComboBox cycle,
      JComboBox country,
      JTextField institution)
  {
      // Both lists are fixed choices, so getSelectedItem always returns one of the database
      // values.
      cycle.setEditable(false);
      country.setEditable(false);
      Affiliation selectedAnyCyc = updateAction_.getSelectedAffiliation();
        // Only country and institution are prefilled; the cycle keeps its first entry.
        if (selectedAnyCyc != null ) {

            country.setSelectedItem(selectedAnyCyc.getCountryCode());

            institution.setText(selectedAnyCyc.getInstitution());
        }

  }
}
