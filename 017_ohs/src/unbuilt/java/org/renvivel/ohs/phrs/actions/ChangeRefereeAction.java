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
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * This class is used for changing the name of a referee in 
 * the CardRaw table.
 */
public class  ChangeRefereeAction extends ShowRefereeAction {
  
  /** 
   * Number of columns present in one row in the buttons layout in the GUI
   */
  private static final int REF_BUTTONS_COLS = 10;
  
  /**
   * Constructs a ActionSuperclass object with a parent Frame given.
   * @param parentFrame parent frame of this instance
   * @param text action name
   * @param view action's view
   */
  public ChangeRefereeAction(JFrame parentFrame, DbbView view, String text) {
    super(parentFrame, view, text);
  }
  
  
  /** 
   * This method is called when the command is invoked from the dbb.
   * It lets the user choose the referees of the programme of the selected
   * row and stores them for all the runs of that programme.
   * 
   * @param event The event to parse
   */
  public void actionPerformedImpl(ActionEvent event) {

    // Cursor is restored in the finally block so an exception during loading or storing never
    // leaves the wait cursor behind.
    Cursor saveCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    int selectedRow = view_.getSelectedRow() ;
    ObsProgramme progPar    = null;
    ObsRun   runPar    = null;
    int                userModePar = 0;
    long runId = -1;
    
    stdlog_.debug(
        "ChangeRef action");
    
    try {
      if(selectedRow < 0){
        // No rows selected
        JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      }
      else{ // some row is selected

        progPar = retrieveProgramme(selectedRow);
        ObsRun[] runs = getRunList(progPar);
        // Defaults use only the first run; the programme is assumed to have at least one run.
        runId = runs[0].getTableId();
        
        // set default values for <a href="#refButton_">refButton_</a>, <a href="#refState_">refState_</a>, 
        //    <a href="#refIdHash_">refIdHash_</a>, <a href="#refCountHash_">refCountHash_</a> 
        setDefRefValues(progPar, runId);
        
        // abort if any run is already rated
        for (int i = 0; i < runs.length; i++) {
          checkRated(progPar, runs[i].getTableId());
        }
        
        // assemble a complete GUI
        SimpleInputDialog myDialog = buildRefDialog();
        
        // Listeners are attached after buildRefDialog, which is expected to have created
        // refButton_ and prRefButton_.
        addButtonListeners();
        
        if(getNewRefInfoViaDialog(myDialog)){
          // run over all the runs of the programme and store the new referees
          for (int i = 0; i < runs.length; i++) {
            runId = runs[i].getTableId();
            stdlog_.debug(" run id "+runId);

            setNewReferees(runId);
          }
        }

      }
    }
    catch(ObjectIOException ex){
      JOptionPane.showMessageDialog(parentFrame_
                                   , "Error: "+ex.getMessage());
      stdlog_.error(ex);
    }
    catch(ObjectNotFoundException ex){
      JOptionPane.showMessageDialog(parentFrame_
          , "Error: "+ex.getMessage());
      stdlog_.error(
          "Error: ", ex);
    }
    finally{
      parentFrame_.setCursor(saveCursor);
    }
    // Runs after the finally block for every outcome, including errors and no selected row, so the
    // view query is always restarted.
    endOfAction(); 
  }

  private void checkRated(ObsProgramme prog, long runId)
      throws ObjectNotFoundException, ObjectIOException {
    // Any card referee already recorded for the run counts as rated; referees can then only be
    // reassigned, not replaced.
    String[] cardRefLs = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selCardReferee(runId));
    
    if(cardRefLs.length > 0){
      StringBuffer msg = new StringBuffer();
      msg.append("The run "+runId+" is already rated. ");
      msg.append("\n It is too late to change the referees. Please reassign the cards");
      throw new ObjectIOException(msg.toString());
    }
  }
  
  /**
   * Listener for the prime referee selection dialog box.  
   */
  public class PrRefSelectListener implements ActionListener{
    
    JCheckBox[] referees_ = null;
    ButtonGroup prRefGroup_   = null;
    
    /**
     * Construct the object and deselect the referee corresponding to the 
     * selected prime referee 
     * @param referees all the names of referees
     * @param prRefGroup prime referee selection group
     */
    public PrRefSelectListener(JCheckBox[] referees, ButtonGroup prRefGroup){
      referees_ = referees;
      prRefGroup_   = prRefGroup;
    }
    /**
     * Deselect the referee corresponding to the 
     * selected prime referee (the two coursespond to the same GUI 
     * element).
     */
    public void actionPerformed(ActionEvent evt) {
      
      String selRefAcr = "";
      
      // In a ButtonGroup at most one button is selected; with none, selRefAcr stays empty and no
      // checkbox is cleared.
      for (Enumeration e = prRefGroup_.getElements() ; e.hasMoreElements() ;) {
        JRadioButton button = (JRadioButton)e.nextElement();
        if(button.isSelected()){
          selRefAcr = button.getText();
        }
     }

      // Keeps a referee from being both primary and a normal referee by unticking the checkbox
      // with the same acronym.
      for (int i = 0; i < referees_.length; i++) {
        if(referees_[i].getText().equals(selRefAcr)){
          referees_[i].setSelected(false);
        }
      }
    }
  }

  /**
   * Listener for the referee selection dialog box.  
   */
  public class RefSelectListener implements ActionListener{
    
    JCheckBox[] referees_ = null;
    ButtonGroup prRefGroup_   = null;
    
    /**
     * Construct the object that has to be activated when 
     * the user press one of the refereees buttons
     * @param referees all the names of referees
     * @param prRefGroup prime referee selection group
     */
    public RefSelectListener(JCheckBox[] referees, ButtonGroup prRefGroup){
      referees_ = referees;
      prRefGroup_   = prRefGroup;
    }
    
    /**
     * Deselect the referee corresponding to the 
     * selected prime referee.
     */
    public void actionPerformed(ActionEvent evt) {
      
      String selRefAcr = "";
      
      for (Enumeration e = prRefGroup_.getElements() ; e.hasMoreElements() ;) {
        JRadioButton button = (JRadioButton)e.nextElement();
        if(button.isSelected()){
          selRefAcr = button.getText();
        }
     }

      // Same rule as PrRefSelectListener: ticking a checkbox that matches the current primary
      // unticks it again.
      for (int i = 0; i < referees_.length; i++) {
        if(referees_[i].getText().equals(selRefAcr)){
          referees_[i].setSelected(false);
        }
      }
    }
  }

  /** 
   * Inserts referees into db for run id = <code>runId</code>
   * @param runId run id
   * @throws ObjectIOException Ohs classes I/O error
   * @throws ObjectNotFoundException object not found error
   */
  public void setNewReferees(long runId)
    throws ObjectIOException, ObjectNotFoundException{

    // run through referee table and insert primary referee
    OpcReferee ref = null;
    // All statements are joined into one batch and executed in a single execUpdate call.
    StringBuffer stmt = new StringBuffer();
    
    // delete old card rated by the not appearing referee
    stmt.append(Phase1SelectStmt.delRated(runId)); 
    
    // insert all the selected referees
    stmt.append(" \n ");
    for (int j = 0; j < refButton_.length; j++) {
    
      if(refButton_[j].isSelected())
      {
        stdlog_.debug("ref acronym "+refButton_[j].getText());

        // refIdHash_ maps acronyms to referees; a checkbox text without an entry would cause a
        // NullPointerException here.
        stmt.append(
            Phase1SelectStmt.insertActiveReferee(runId
            , ((OpcReferee)refIdHash_.get(refButton_[j].getText())).getUserId())); 

        stmt.append(" \n ");
      }
    }
    
    // set new primary referee
    String refAcr = "";
    for (Enumeration e = refGroup_.getElements() ; e.hasMoreElements() ;) {
      JRadioButton button = (JRadioButton)e.nextElement();
      if(button.isSelected()){
        stdlog_.debug("ref primary acronym "+button.getText());
        refAcr = button.getText();
      }
    }
     
    ref = (OpcReferee)refIdHash_.get(refAcr);
    // If no primary is selected the lookup of an empty acronym is expected to return null, and the
    // primary update is skipped.
    if(ref != null){
      stmt.append( 
        Phase1SelectStmt.updatePrimaryReferee(runId, ref.getUserId()) );
      stmt.append(" \n ");
    }
    DBdataHelper.getInstance().execUpdate(stmt.toString());
  }

  private void addButtonListeners() {
    for (int i = 0; i < prRefButton_.length; i++) {
        
      prRefButton_[i].addActionListener(new PrRefSelectListener(refButton_, refGroup_));
    }
    
    for (int i = 0; i < refButton_.length; i++) {
      refButton_[i].addActionListener(new RefSelectListener(refButton_, refGroup_));
    }
  }
  
  /**
   * Show the referee dialog GUI and returns the annswer of 
   * user, as it was inserted by him.
   * @param myDialog dialog to show
   * @return true if i.e. user confirms all values. This means 'ok' button pressed.
   * @throws ObjectIOException
   * @throws ObjectNotFoundException
   */
  public boolean getNewRefInfoViaDialog(SimpleInputDialog myDialog) throws ObjectIOException, ObjectNotFoundException{ 

    boolean proceed = false;
 
    // waiting for the user to insert all choice values
    myDialog.show();
  
    if(myDialog.getUserChoice() == JOptionPane.OK_OPTION){
      proceed = true;
    }
  
    return proceed;
  }

  /**
   * Call parent add more actions at the end of current one.
   */
  public void endOfAction() {
    // Restarts the view's query so the table shows the changed referees.
    view_.fireDbbQueryStartedAction();
  }

}
