/*
 * Swing action that lets the user add an affiliation (cycle, country, institution) for one user
 * id. When fired it shows a wait cursor and fills a dialog from database lookups. It turns a
 * confirmed entry into an Affiliation and hands it to the AddUserAction given at construction,
 * repeating until that action reports success. The cycle label must resolve to exactly one cycle
 * id and one period; otherwise an ObjectIOException ends the attempt. Affiliation data previously
 * selected in the same AddUserAction prefills the dialog.
 */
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
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.DBdataHelper;

public class AddAffiliationAction extends ActionSuperclass {


  private JFrame parentFrame_;
  private static Category stdlog_ = Category.getInstance(AddAffiliationAction.class);
  /**
   * Receives each built Affiliation and supplies the currently selected one used for prefilling.
   */
  AddUserAction updateAction_;
  long userId_;

  /**
   * Rebuilt on each dialog pass, so values read after show always belong to the latest dialog.
   */
  JComboBox cycleId_;
  JComboBox country_;
  JTextField institution_;


  //Column names for Affiliation selection
  protected static final String CYCLE_COL = "Cycle";
  protected static final String COUNTRY_COL = "Country";
  protected static final String INSTITUTION_COL = "Institution";

  public AddAffiliationAction(JFrame parentFrame, String actionName, long userId, AddUserAction updateAction) {
    super(parentFrame, actionName);
    parentFrame_ = parentFrame;
    updateAction_ = updateAction;
    userId_=userId;
  }

  public void actionPerformedImpl(ActionEvent e)
  {
     // The cursor saved here is restored in finally, whether the loop ends by success or by
     // exception.
     Cursor wrongCur = parentFrame_.getCursor();
     parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     try {
        boolean successfullUpdate = false;
        // Loops while updateAffData returns false; any ObjectIOException or
        // ObjectNotFoundException from the dialog, the lookups or the update leaves the loop and
        // is only logged. When the dialog is not confirmed, null is passed to update.
        while (!successfullUpdate) {
           Affiliation affData = getAffiliationDataViaDialog();
           successfullUpdate = update(affData);
        }
     }
     catch (ObjectIOException ioe)
     {  stdlog_.error("ObjectIOException ",ioe); }
     catch (ObjectNotFoundException onfe)
     {   stdlog_.error("ObjectNotFoundException ",onfe); }
     finally {
          parentFrame_.setCursor(wrongCur);
     }

  }

  protected boolean update(Affiliation affData) throws ObjectIOException, ObjectNotFoundException {
      return updateAction_.updateAffData(affData);
  }


  protected Affiliation getAffiliationDataViaDialog() throws ObjectIOException, ObjectNotFoundException {

    // Both lists are reread from the database on every pass, so new cycles or countries appear
    // without restarting.
    String[] allCycleIds = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCyclesLabel());
    cycleId_ = new JComboBox(allCycleIds);

    String[] allCountries = DBdataHelper.readStringArray(Phase1SelectStmt.selAllAffiliations());
    country_ = new JComboBox(allCountries);

    institution_ = new JTextField();

    //ask the user for input through a dialog
    SimpleInputDialog selCriteriaDialog = new SimpleInputDialog(parentFrame_,"Add Affiliation data ",
                                                                  "Affiliation : ", new String [] {
                                                                                CYCLE_COL,
                                                                                COUNTRY_COL,
                                                                                INSTITUTION_COL,}

                                                                  ,new Component[] {
                                                                                cycleId_,
                                                                                country_,
                                                                                institution_});
    // Runs after the components are placed in the dialog and before it is shown, so the prefilled
    // values are what the user first sees.
    setEntryOptions(cycleId_,country_,institution_);

    selCriteriaDialog.show();
    Affiliation aff = null;
    // Choice 0 is the only case that builds an Affiliation; any other choice leaves aff null.
    if (selCriteriaDialog.getUserChoice() == 0 ) {
       int [] cycleIds;
       String selCycLabel = (String)cycleId_.getSelectedItem();
       String sqlString = Phase1SelectStmt.selCycleIdFromLabel(selCycLabel);
       cycleIds = DBdataHelper.readIntArray(sqlString);
       // A label matching, say, two rows shows "Retrived 2 rows with cycle Label ..." and throws,
       // which ends the retry loop in actionPerformedImpl.
       if (cycleIds.length == 1 ) {
           aff = new Affiliation();
           aff.setId(userId_);
           // setCycleInfo queries the cycle id again and also fills in the period.
           setCycleInfo(aff,selCycLabel);

           aff.setCountryCode((String)country_.getSelectedItem());
           aff.setInstitution(institution_.getText());
         }
       else {  //should have only one cycle with that label
               String msg = "Retrived "+cycleIds.length + " rows with cycle Label "+selCycLabel +"from DB. Should be only one";
               JOptionPane.showMessageDialog(parentFrame_,msg);
               throw new ObjectIOException(msg);
       }
    }
    return aff;
  }

  protected void setCycleInfo(Affiliation aff, String selCycLabel) throws ObjectIOException{
      int [] cycleIds;
      int [] periods;
      aff.setCycleLabel(selCycLabel);
      // Cycle id and period each need exactly one row; zero or several rows throw
      // ObjectIOException without showing a dialog.
      cycleIds = DBdataHelper.readIntArray(Phase1SelectStmt.selCycleIdFromLabel(selCycLabel));
      if ( cycleIds.length == 1)
            aff.setCycleId(cycleIds[0]);
      else throw new ObjectIOException("The cycle id should be unique.Retrieved "+cycleIds.length+" rows from select:"+Phase1SelectStmt.selCycleIdFromLabel(selCycLabel));
      periods = DBdataHelper.readIntArray(Phase1SelectStmt.selPeriodFromCycle(selCycLabel));
      if (periods.length==1) aff.setPeriod(periods[0]);
      else throw new ObjectIOException("The period should be unique.Retrieved "+periods.length+" rows from select:"+Phase1SelectStmt.selCycleIdFromLabel(selCycLabel));
  }
  /**
   * If we have previous selected affiliation data set them initialy.
   * Also set non editable some fields.
   */
  protected void setEntryOptions(JComboBox cycleId,JComboBox country,JTextField institution ) {

    cycleId.setEditable(false);
    country.setEditable(false);
    Affiliation selectedAff = updateAction_.getSelectedAffiliation();
    // Only country and institution are prefilled; the cycle box keeps its default first entry.
    if (selectedAff != null) {
         country.setSelectedItem(selectedAff.getCountryCode());
         institution.setText(selectedAff.getInstitution());
    }
  }
}
