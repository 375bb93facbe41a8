/*
 * Swing action that collects OPC referee data for one user id: cycle, panel, subpanel, email,
 * acronym, and the chair and member flags. When fired it shows a wait cursor and repeats dialog
 * then AddUserAction.updateRefData until the update reports success. It logs and stops on
 * ObjectIOException or ObjectNotFoundException. A confirmed dialog yields an OpcReferee whose id
 * is derived from the user and the cycle and converted to a unique id through Config. Before that
 * referee is returned, its acronym is checked against the database so that no two referees of one
 * cycle share it.
 */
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
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

public class AddRefereeAction extends ActionSuperclass {


  protected JFrame parentFrame_;
  private static Category stdlog_ = Category.getInstance(AddRefereeAction.class);
  /**
   * Receives each built OpcReferee and supplies the selected one used for prefilling.
   */
  AddUserAction  updateAction_;
  long  userId_;

  JComboBox cycleId_;
  JTextField panel_;
  JTextField opcSubpanel_;
  JTextField email_;
  JTextField refAcronym_;
  JCheckBox chair_;
  JCheckBox opcMember_;

  //Column names for query parameter selection
  protected static final String CYCLE_COL = "Cycle";
  protected static final String PANEL_COL = "Panel";
  protected static final String OPCSUBPANEL_COL = "OpcSubpanel";
  protected static final String EMAIL_COL = "Email";
  protected static final String ACRONYM_COL = "Acronym";
  protected static final String CHAIR_COL = "Chair";
  protected static final String MEMBER_COL = "Opc member";

  public AddRefereeAction(JFrame parentFrame, String actionName, long userId, AddUserAction updateAction) {
    super(parentFrame, actionName);
    parentFrame_ = parentFrame;
    updateAction_ = updateAction;
    userId_=userId;
  }

  public void actionPerformedImpl(ActionEvent e)
  {
     // The saved cursor comes back in finally, even when an exception ends the loop.
     Cursor wrongCur = parentFrame_.getCursor();
     parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     try {
        boolean successfullUpdate = false;
        // A cancelled dialog returns null, which is still handed to update; a failed acronym check
        // or cycle lookup throws and ends the loop after logging.
        while (!successfullUpdate) {
           OpcReferee refData = getRefereeDataViaDialog();
           successfullUpdate = update(refData);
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

  protected boolean update(OpcReferee refData) throws ObjectIOException, ObjectNotFoundException {
      return updateAction_.updateRefData(refData);
  }

  public OpcReferee  getRefereeDataViaDialog() throws ObjectIOException, ObjectNotFoundException {

     // The result is discarded; the call only makes sure the PhrsObjectManager singleton exists
     // before the lookups.
     PhrsObjectManager.getObjectManager();
    String[] allCycleIds = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCyclesLabel());
    cycleId_ = new JComboBox(allCycleIds);
    cycleId_.setEditable(false);

    // The panel, subpanel and acronym fields use LimitedCharsModel or IntListModel documents with
    // column counts 1, 2 and 3; email is a plain text field.
    panel_ = new JTextField(new LimitedCharsModel(1),null,1);

    opcSubpanel_ = new JTextField(new IntListModel(2),null,2);
    email_ = new JTextField();
    refAcronym_ = new JTextField(new LimitedCharsModel(3),null,3);
    chair_  = new JCheckBox();
    opcMember_  = new JCheckBox();


    //ask the user for input through a dialog
    SimpleInputDialog selCriteriaDialog = new SimpleInputDialog(parentFrame_,"Add Referee data ", "Referee : ",
                                                                  new String [] {
                                                                                CYCLE_COL,
                                                                                PANEL_COL,
                                                                                OPCSUBPANEL_COL,
                                                                                EMAIL_COL,
                                                                                ACRONYM_COL,
                                                                                CHAIR_COL,
                                                                                MEMBER_COL,}

                                                                  ,new Component[] {
                                                                                cycleId_,
                                                                                panel_,
                                                                                opcSubpanel_,
                                                                                email_,
                                                                                refAcronym_,
                                                                                chair_,
                                                                                opcMember_,});
    // Prefills from the selected referee after the dialog is built and before it is shown.
    setEntryOptions(cycleId_,panel_,opcSubpanel_, email_,refAcronym_,chair_,opcMember_);

    selCriteriaDialog.show();
    OpcReferee ref = null;
    // Only choice 0 builds a referee; any other choice returns null.
    if (selCriteriaDialog.getUserChoice() == 0 ) {
       int [] cycleIds;
       String selCycLabel = (String)cycleId_.getSelectedItem();
       String sqlString = Phase1SelectStmt.selCycleIdFromLabel(selCycLabel);
       cycleIds = DBdataHelper.readIntArray(sqlString);

       // Exactly one cycle row is required; for example, three rows with that label show "Retrived
       // 3 rows ..." and throw ObjectIOException.
       if (cycleIds.length == 1 ) {
           ref = new OpcReferee();
           // The table id comes from the user id and cycle id; Config then turns it into the
           // unique-id form also produced in PhrsObjectManager.getBusObjNoRecursive.
           long id = DbaseHandlerOpcReferee.idForPhase1Referee(userId_,cycleIds[0]);
           ref.setId(Config.getCfg().tableToUniqueId(id,OpcReferee.class));
           ref.setUserId(userId_);
           ref.setCycleId(cycleIds[0]);
           ref.setCycleLabel(selCycLabel);
           String panel_st = opcSubpanel_.getText().trim();
           int panel = 0;
           // Trimmed subpanel text: empty gives 0 and "12" gives 12. Integer.decode also accepts
           // hex and octal forms, and a non-numeric value throws NumberFormatException, which
           // falls outside the two catch clauses of actionPerformedImpl.
           if (panel_st.length()!=0) panel = Integer.decode(panel_st).intValue();
           ref.setOpcSubpanel(panel);
           ref.setPanel(panel_.getText());
           ref.setEmail(email_.getText());
           ref.setRefereeAcronym(refAcronym_.getText());
           ref.setChair(chair_.isSelected());
           ref.setOpcMember(opcMember_.isSelected());
           // Checked last, after every field is set, because it reads the cycle id and acronym
           // from ref.
           checkRefereeConstrain(ref);
         }
       else {  //should have only one cycle with that label
               String msg = "Retrived "+cycleIds.length + " rows with cycle Label "+selCycLabel +"from DB. Should be only one";
               JOptionPane.showMessageDialog(parentFrame_,msg);
               throw new ObjectIOException(msg);
       }
    }
    return ref;
   }//end getRefereeDataViaDialog

  protected void checkRefereeConstrain(OpcReferee ref) throws ObjectIOException {
       // there can not be two referees in the same cycle with the same acronym
       String[] refereeAcronyms = DBdataHelper.readStringArray(Phase1SelectStmt.selRefereeAcronym(ref.getCycleId(),ref.getRefereeAcronym()));
       // Any row for this cycle and acronym counts: if "ABC" is already stored for the cycle, the
       // message is shown and the exception is thrown before anything reaches update.
       if (refereeAcronyms.length > 0) {
           String msg = " The referee acronym for this cycle  must be unique.";
           JOptionPane.showMessageDialog(parentFrame_,msg);
           throw new ObjectIOException(msg);
       }
  }
  /**
   * If we have previous selected referee data set them initialy.
   * Also set non editable some fields.
   */
  protected void setEntryOptions(JComboBox cycleId,JTextField panel,JTextField opcSubpanel , JTextField email,JTextField refAcronym,JCheckBox chair,JCheckBox opcMember  ) {

    // The cycle is not prefilled; the remaining fields take the selected referee's values.
    cycleId.setEditable(false);
    OpcReferee ref= updateAction_.getSelectedReferee();
    if (ref!= null) {
         panel.setText(ref.getPanel());
         // String.valueOf makes a subpanel of 0 show as "0", which parses back to 0 on confirm.
         opcSubpanel.setText(String.valueOf(ref.getOpcSubpanel()));
         email.setText(ref.getEmail());
         refAcronym.setText(ref.getRefereeAcronym());
         chair.setSelected(ref.getChair());
         opcMember.setSelected(ref.getOpcMember());
    }
  }
} // Class end
