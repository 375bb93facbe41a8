package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerOpcReferee;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.gui.models.LimitedCharsModel;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This action displays a dlg where to enter the referee information.
 */
public class AddRefereeAction extends ActionSuperclass  {
  protected JFrame parentFrame_;

  private static Category stdlog_ = Category.getInstance(AddRefereeAction.class.getName());

   /**
    * Receives the built referee and supplies the currently selected one for prefilling.
    */
   AddUserAction updateAction_;

   long userId_ = 0;

  JComboBox cycleId_ = null;

  JTextField panel_  = null;
  JTextField opcSubpanel_  = null;
  JTextField email_  = null;
  JTextField refAcronym_  = null;
  JCheckBox opcMember_  = null;
  JCheckBox chair_  = null;

  protected static final String CYCLE_COL = "Cycle";

  protected static final String PANEL_COL = "Panel";
  protected static final String OPCSUBPANEL_COL = "OpcSubpanel";
  protected static final String EMAIL_COL = "Email";
  protected static final String ACRONYM_COL = "Acronym";
  protected static final String CHAIR_COL = "Chair";
  protected static final String MEMBER_COL = "Opc member";

  /**
   * Constructor for the AddRefereeAction object
   *
   * @param frame - the parent frame.
   * @param title The string descriptor of the action
   * @param userId The id of the user the referee data belongs to
   * @param addUserAction The action that stores the referee data
   */
  public AddRefereeAction(JFrame frame, String title,long userId, AddUserAction addUserAction) {
    super(frame, title);
    parentFrame_ = frame;

    updateAction_ = addUserAction;
    userId_= userId;
  }


  /**
   * The action to perform if the button is selected
   * @param e The ActionEvent - not used.
   */
  public void actionPerformedImpl(ActionEvent e) {
      Cursor oldcursor = parentFrame_.getCursor();
      parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

      try {

          boolean done = false;
          // The loop ends only when update returns true. A cancel gives a null referee, which
          // update receives as it is.
          while(!done) {
              // brings up the dialog for the referee and passes the
              // result to the update; the dialog is shown again
              // until the update is accepted.
              OpcReferee updateRef = getRefereeDataViaDialog();
              done = update(updateRef);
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
     * Passes the referee data entered in the dialog to the parent
     * action for storing.
     */
    protected boolean update(OpcReferee refereeToUpdate) throws ObjectIOException, ObjectNotFoundException{
        return updateAction_.updateRefData(refereeToUpdate);
    }


  /**
   * Brings up a dialog to specify the referee data and returns it.
   */
  public OpcReferee getRefereeDataViaDialog() throws ObjectIOException, ObjectNotFoundException{
      // The return value is ignored; only the call itself takes place here.
      PhrsObjectManager.getObjectManager();

      // get the cycle choices
      String[] cycleChoices =  DBdataHelper.getInstance(). readStringArray(Phase1SelectStmt.selAllCyclesLabel());
      cycleId_ = new  JComboBox(cycleChoices);
      cycleId_.setEditable(false);
      // The model caps the panel at 1 character and the acronym at 3.
      panel_ = new JTextField(new LimitedCharsModel(1),null,1);
      // The model limits the subpanel to 2 characters of integer input.
      opcSubpanel_ = new  JTextField(new IntListModel(2),null,2);
      email_ = new JTextField();
      refAcronym_ = new JTextField(new LimitedCharsModel(3),null,3);

      // the check boxes start unselected
      chair_ = new JCheckBox();
      opcMember_ = new JCheckBox();

      SimpleInputDialog dialog = new SimpleInputDialog
      (
          parentFrame_,
          "Add Referee data ",
          "Referee : ",
          new String[] {CYCLE_COL,PANEL_COL,OPCSUBPANEL_COL,EMAIL_COL,ACRONYM_COL,CHAIR_COL,MEMBER_COL},
          new Component[] {cycleId_,panel_,opcSubpanel_,email_,refAcronym_,chair_,opcMember_}
      );

      // set the entry condition according to
      // whether a referee is selected or not
      setEntryOptions(cycleId_,panel_,opcSubpanel_,email_,refAcronym_,chair_,opcMember_);

      // show the dialog and if the user has selected the dlg ok button ,
      // build the referee from the entries
      dialog.show();

      OpcReferee newReferee = null;
      if (dialog.getUserChoice() == JOptionPane.OK_OPTION) {

          String cycLabel = (String)cycleId_.getSelectedItem();
          int[] cycleSel = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selCycleIdFromLabel(cycLabel));
          // The label must map to exactly one cycle id; otherwise the user is told and the call
          // aborts.
          if (cycleSel.length != 1) {
            String errMsg = "Retrived "+cycleSel.length+" rows with cycle Label "+cycLabel+"from DB. Should be only one";
            JOptionPane.showMessageDialog(parentFrame_,errMsg);
            throw new ObjectIOException(errMsg);
          }
          newReferee = new OpcReferee();

          // The referee id is derived from user and cycle, then turned into a unique id by the
          // table configuration.
          long newRefId = DbaseHandlerOpcReferee.idForPhase1Referee(userId_, cycleSel[0]);
          newReferee.setId(Config.getCfg().tableToUniqueId(newRefId,OpcReferee.class));
          newReferee.setUserId(userId_);
          newReferee.setCycleId(cycleSel[0]);
          newReferee.setCycleLabel(cycLabel);
          // An empty subpanel becomes 0. Integer.decode also takes hex and leading-zero octal, so
          // "08" throws NumberFormatException, which no catch here handles.
          String subPanel = opcSubpanel_.getText().trim();
          int mySubPanel = 0;
          if (subPanel.length()!=0) {
            mySubPanel = Integer.decode(subPanel).intValue();
          }
          newReferee.setOpcSubpanel(mySubPanel);

          newReferee.setPanel(panel_.getText());
          newReferee.setEmail(email_.getText());
          newReferee.setRefereeAcronym(refAcronym_.getText());
          newReferee.setChair(chair_.isSelected());
          newReferee.setOpcMember(opcMember_.isSelected());

          // issue a warning to the user if the referee acronym is not unique
          checkRefereeConstrain(newReferee);
      }
      return newReferee;
  }


  /**
   * check that the referee acronym is unique for this cycle
   * and if not throws exception and displays dialog with reason.
   */
  protected void checkRefereeConstrain(OpcReferee newRef) throws ObjectIOException{
      String[] existingRef = DBdataHelper.getInstance().
      readStringArray(Phase1SelectStmt.selRefereeAcronym(
          newRef.getCycleId(),
              newRef.getRefereeAcronym()));
      // Any existing row with the same acronym in this cycle rejects the referee; an empty acronym
      // is checked like any other value.
      if (existingRef.length > 0) {
        String errMsg = " The referee acronym for this cycle "+
                " must be unique.";
        JOptionPane.showMessageDialog(parentFrame_,errMsg);
        throw new ObjectIOException(errMsg);
      }
  }

  /**
   * Set the entry options according to the values of the input table
   */
  protected void setEntryOptions(
      JComboBox cycle,
      JTextField panel,
      JTextField opcSubpanel,
      JTextField email,
      JTextField acronym,
      JCheckBox chair,
      JCheckBox opcMember) {

      cycle.setEditable(false);
      OpcReferee selectedRef = updateAction_.getSelectedReferee();
      if (selectedRef != null) {
        panel.setText(selectedRef.getPanel());
        // A stored subpanel of 0 shows as "0", so an unchanged dialog saves 0 again.
        opcSubpanel.setText(String.valueOf(selectedRef.getOpcSubpanel()));
        email.setText(selectedRef.getEmail());
        acronym.setText(selectedRef.getRefereeAcronym());
        chair.setSelected(selectedRef.getChair());
        opcMember.setSelected(selectedRef.getOpcMember());
      }
  }

}
