/*
 * Shows the primary and active secondary referees of the run in the first selected browser row, as
 * radio buttons and check boxes. actionPerformedImpl loads the programme of that row and checks
 * that every other selected row shares its panel, subpanel, OPC subpanel and cycle.
 * setDefRefValues then fills prRef_, refList_, refActiveList_ and refIdHash_ from database
 * queries, and buildRefWindow turns those fields into the panel. buildRefDialog and buildRefStatus
 * both read the fields, so setDefRefValues must run before either. With the core-view constructor
 * view_ stays null, and only retrieveProgramme(int) reads that core view.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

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

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/** this action shows the primary and secondary referees of the selected run in a dialog */
public class ShowRefereeAction extends ActionSuperclass{

  /**
   * Columns per button grid once there are at least this many referees; buildRefWindow derives the
   * grid's rows from it.
   */
  private static final int REF_BUTTONS_COLS=10;
  
  /** log4j category for info, warning, debugging. */
  protected static Category stdlog_ =
                Category.getInstance(ShowRefereeAction.class);
  
  /**
   * Parent of every dialog shown here; its cursor is switched to the wait cursor while the action
   * runs.
   */
  protected JFrame parentFrame_;
  /**
   * Browser view whose selected rows and "DB ID" and "RunidHide" cells drive actionPerformedImpl;
   * it is null when the core-view constructor was used.
   */
  protected DbbView view_;
  /** the view of the core.dbb browsers, where the action was made on one */
  private org.renvivel.ohs.core.dbb.client.DbbView coreView_;
  /**
   * Acronym of the run's single primary referee, set by setDefRefValues; buildRefWindow preselects
   * the radio button with the same text.
   */
  protected String prRef_;
  /**
   * Acronyms of the active referees for the run and cycle; a check box starts ticked when its
   * acronym appears here.
   */
  protected String[] refActiveList_;
  /**
   * Acronyms offered as buttons; index i of both button arrays always holds the buttons for
   * refList_[i].
   */
  protected String[] refList_;
  JRadioButton prRefButton_[];
  JCheckBox refButton_[];
  /**
   * Holds all the radio buttons, so selecting one primary referee clears the others.
   */
  ButtonGroup refGroup_;
  /**
   * Maps a referee acronym to its user id as an Integer; only acronyms with exactly one id get an
   * entry, put replaces an entry for the same acronym, and the table is not cleared between runs.
   */
  protected Hashtable refIdHash_;
     
  /**
   * The cursor is saved first and restored in the finally block. The early return for an empty
   * selection skips endOfAction, while endOfAction still runs after the dialog closes or after a
   * caught error.
   */
  public void actionPerformedImpl(ActionEvent e) {
        Cursor c = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int[]selectedRows = view_.getSelectedRows();
        long dbId=-1;
        ObsProgramme programme=null;
        boolean ok = false;
        stdlog_.debug ("ChangeRef action");
        try{
            //if nothing seleted, return without error
            if (selectedRows == null || selectedRows.length == 0 ||
                selectedRows[0] > view_.getRows()) {
                JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
                return;
            }//if selection
            // Java evaluates the arguments left to right, so the RunidHide column check in
            // retrieveProgramme throws before the RunidHide cell of the first row is read.
            setDefRefValues(retrieveProgramme(selectedRows),
                    (Integer)view_.getValueAt(selectedRows[0], "RunidHide"));
            //TODO user is allowed to modify here,
            //but on click of ok button changes are not registered
            buildRefDialog().show();
        }catch(ObjectIOException ex){
            // Reached when the compatibility check, the missing-column check or a primary referee
            // count other than one throws; the message goes to the user and to the log.
            JOptionPane.showMessageDialog(parentFrame_, "Error: " + ex.getMessage());
            stdlog_.error(ex);
        }catch(ObjectNotFoundException ex1){
            JOptionPane.showMessageDialog(parentFrame_, "Error: " + ex1.getMessage());
            stdlog_.error("Error: " , ex1);
        } finally {
             // Runs on the early return as well, so the wait cursor never outlives the action.
             parentFrame_.setCursor(c);
        }
        endOfAction();
    }
    //set default ref values into refList_,prRef_
    protected void setDefRefValues(ObsProgramme programme,Integer runId)
    throws ObjectIOException, ObjectNotFoundException{
        // Read first because it throws unless the run has exactly one primary referee, so the
        // lists are never filled for such a run.
        prRef_ = getPrimaryReferee(runId);
        // Large programmes take their referee acronyms from a query on the cycle and the run; all
        // others from the run's subpanel referees.
        if(programme.isLarge()){
            refList_ = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selLargeRefAcronym(programme.getCycle(),runId.intValue()));
        }else{
            refList_=DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selSubpanelRefereeAcronym(runId.intValue()));
        }
        for(int i=0 ; i < refList_.length ; i++){
            // Each acronym is resolved to a user id. For example, a result of {42} stores 42,
            // while {} or {42, 57} only logs a warning and leaves the acronym without an entry.
            int uid[]= DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selRefereeId(runId.intValue(),refList_[i]));
            if(uid.length!=1)
                stdlog_.warn("Should be only 1 referee user id from "+Phase1SelectStmt.selRefereeId(runId.intValue(),refList_[i]));
            else
                refIdHash_.put(refList_[i],new Integer(uid[0]));
        }
        // Read last; buildRefWindow ticks the check boxes from this list.
        refActiveList_= DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(runId.intValue(),programme.getCycle()));

    }
    
    //Throw ObjectIOException if the selected programmes differ or the run column is not enabled
    //TBD move this code to common method
    protected ObsProgramme retrieveProgramme(int[]selectedRows) throws ObjectNotFoundException, ObjectIOException{
            String errMess;
            PhrsObjectManager objectManager_=PhrsObjectManager.getObjectManager();
            // The first selected row is the model. Its DB ID loads the programme without
            // recursion, and the other rows are compared against it.
            long dbId=((Integer)view_.getValueAt(selectedRows[0], "DB ID")).longValue();
            ObsProgramme  programme=(ObsProgramme)objectManager_.getBusObjNoRecursive(dbId, ObsProgramme.class);
            String[] errs = null;
            String[] warns = null;
            //all changes are one of the run
            checkRunListCompatible(selectedRows,programme);
            // A column id of -1 means the table lacks the hidden run id column, so no run id could
            // be read for the selection.
            if(view_.getTable().getColIdFromName("RunidHide")==-1){
                errMess="Selected Colums-Run box \n must be selected for this operation";
                throw new ObjectIOException(errMess);
            }   
            return programme;
    }

  /**
   * Retrieve the programme of the supplied row number of the core.dbb view
   */
  protected ObsProgramme retrieveProgramme(int row) throws ObjectNotFoundException, ObjectIOException{
            // Same lookup as the array variant, but on the core view and without any compatibility
            // or column check.
            long dbId=((Integer)coreView_.getValueAt(row, "DB ID")).longValue();
            return (ObsProgramme)PhrsObjectManager.getObjectManager().getBusObjNoRecursive(dbId, ObsProgramme.class);
  }

  /**
   * Get the run list from the programme; throws if it has none
   */
  protected ObsRun[] getRunList(ObsProgramme _prog) throws ObjectNotFoundException, ObjectIOException{
    // Runs are fetched by the programme's table id.
    StorableObject[] stobj = OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRuns(_prog.getTableId()), ObsRun.class);
    // Null and empty results both throw, so a caller always receives at least one run.
    if((stobj == null) || (stobj.length == 0))
      throw new ObjectIOException("Programme " + _prog.getProposalCode() + " has no runs");
    ObsRun[] runList = new ObsRun[stobj.length];
    for(int i = 0; i < stobj.length; i++)
      runList[i] = (ObsRun)stobj[i];
    return runList;
  }

    
  /**
   * Get the values from the rows selected. Checks that
   * a sensible selection has been chosen and returns the run id
   * of the first selected row.
   * @exception ObjectIOException if table in view does not have this "Run" column enabled
   */
   private final Integer checkRowSelectedValues(int[]selectedRows) throws ObjectIOException, ObjectNotFoundException{
            PhrsObjectManager objectManager_=PhrsObjectManager.getObjectManager();
            // Same checks as retrieveProgramme(int[]), but the result is the run id of the first
            // selected row instead of the programme.
            long dbId=((Integer)view_.getValueAt(selectedRows[0], "DB ID")).longValue();
            ObsProgramme  programme=(ObsProgramme)objectManager_.getBusObjNoRecursive(dbId, ObsProgramme.class);
            String errMess;
            String[] errs = null;
            String[] warns = null;
            //all changes are one of the run
            checkRunListCompatible(selectedRows,programme);
            if( view_.getTable().getColIdFromName("RunidHide")==-1){
                errMess="Selected Colums-Run box \n must be selected for this operation";
                throw new ObjectIOException(errMess);
            }  
            return (Integer)view_.getValueAt(selectedRows[0], "RunidHide");
   
        }
    
    //throw exception if not exactly one pr ref associated with run
    protected String getPrimaryReferee(Integer runId) throws ObjectIOException{
        String prRef[] = null;
        prRef=DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selPrimaryReferee(runId.longValue()));
        // Only a single row is accepted. For example, 0 rows gives "... are 0 should be 1" and 2
        // rows gives "... are 2 should be 1", and both are logged and thrown.
        if(prRef.length!=1){
            String errMess="Number primary referees in run:"+
            runId.longValue()+" are "+prRef.length+" should be 1 ";
            stdlog_.error(errMess);
            throw new ObjectIOException(errMess);
            
        }
        return prRef[0];
    }
        
    
    protected void checkRunListCompatible(int[]selectedRows,ObsProgramme  modelProgramme)throws ObjectNotFoundException, ObjectIOException{
            String errs;
            long dbId;
            PhrsObjectManager objectManager_=PhrsObjectManager.getObjectManager();
            ObsProgramme  compareProgramme;
            // Starts at 1 because row 0 supplied the model programme; with a single selected row
            // nothing is compared.
            for(int i =1; i<selectedRows.length; i++){
                        dbId=((Integer)view_.getValueAt(selectedRows[i], "DB ID")).longValue();
                        compareProgramme=(ObsProgramme)objectManager_.getBusObjNoRecursive(dbId, ObsProgramme.class);
                        // Panel and subpanel are compared with equals, OPC subpanel and cycle with
                        // !=; the first mismatch is logged and thrown, and later rows are not
                        // checked.
                        if(!modelProgramme.getPanel().equals(compareProgramme.getPanel()) ||
                                    !modelProgramme.getSubpanel().equals(compareProgramme.getSubpanel()) ||
                                    modelProgramme.getOpcSubpanel() !=  compareProgramme.getOpcSubpanel() ||
                                    modelProgramme.getCycle() !=  compareProgramme.getCycle())
                            { errs="Panels info or cycles in programme "+modelProgramme.getId()+" and programme "+compareProgramme.getId() + " are different.";
                            stdlog_.error(errs);
                            throw new ObjectIOException(errs);}
            }
    }
    
  public SimpleInputDialog buildRefDialog()throws ObjectIOException,ObjectNotFoundException {
        // The panel is built during this call, so it reflects the field values left by the latest
        // setDefRefValues.
        return new SimpleInputDialog(parentFrame_,
                            "Enter ",
                            "Enter new data: ",
                            null,
                            new Component[]{buildRefWindow()});
  }

  /**
   * Returns a dialog showing the referees of the run, whose buttons cannot be changed.
   */
  public org.renvivel.ohs.core.gui.widgets.SimpleInputDialog buildRefStatus(ObsProgramme prog, ObsRun run)
  throws ObjectIOException, ObjectNotFoundException {
        // The run's table id is narrowed to int, because the referee queries take the run id as an
        // Integer.
        setDefRefValues(prog, new Integer((int) run.getTableId()));
        JPanel panel = buildRefWindow();
        // Disables both buttons of every referee, so the dialog only displays the status; both
        // arrays were sized to refList_.length by buildRefWindow.
        for (int i = 0; i < refList_.length; i++) {
            refButton_[i].setEnabled(false);
            prRefButton_[i].setEnabled(false);
        }
        return new org.renvivel.ohs.core.gui.widgets.SimpleInputDialog(parentFrame_, "Programme " + prog.getProposalCode(),
                            "Referee Status ", null, new Component[]{panel}, new JButton("OK"));
  }

  private JPanel buildRefWindow() {
        // Both arrays are reallocated on each call, so buttons from an earlier dialog are no
        // longer referenced.
        prRefButton_ = new JRadioButton[refList_.length];
        refButton_   = new JCheckBox[refList_.length];
        // With 25 referees, rows is 2 and cols is 10; GridLayout ignores the column count when
        // rows is non-zero, so 13 columns appear. With 7 referees, rows is 0, which becomes one
        // row with cols 0, so all 7 buttons sit in one row.
        int rows=refList_.length/REF_BUTTONS_COLS;
        int cols=REF_BUTTONS_COLS;
        if (rows == 0){
            rows=1;
            cols=0;
        }
        JPanel prRefPanel = new JPanel();
        JPanel refPanel   = new JPanel();
        // Both panels get the same grid, so each primary button lines up with the check box of the
        // same acronym.
        prRefPanel.setLayout(new GridLayout(rows,cols));
        refPanel.setLayout(new GridLayout(rows,cols));
        refGroup_ = new ButtonGroup();
        // Creating a set of button types
        for (int i = 0; i < refList_.length; i++) {
            refButton_[i] = new JCheckBox(refList_[i]);
            refButton_[i].setSelected(false);
            //set selection of reflist from refActiveList_
            for(int j=0 ; j < refActiveList_.length ; j++ ){
                if(refActiveList_[j].equals(refList_[i]))  {
                    refButton_[i].setSelected(true);
                    break;
                }
            }
            prRefButton_[i] = new JRadioButton(refList_[i]);
            prRefButton_[i].setSelected(false);
            // When this acronym is the primary referee, its check box is cleared again, so the
            // primary never also appears as an active secondary.
            if (prRef_.equals(refList_[i])){
                prRefButton_[i].setSelected(true);
                //if secondary active is same as pr ref, deactivate the active flag of the later
                for (int k= 0 ; k < refButton_.length ; k++){
                    if(prRefButton_[i].getText().equals(refButton_[i].getText()))
                        refButton_[i].setSelected(false);
                }
            }
            prRefPanel.add(prRefButton_[i]);
            refPanel.add(refButton_[i]);
            refGroup_.add(prRefButton_[i]);
        }
        // Stacks a label, the radio button grid, a second label and the check box grid vertically
        // inside an etched border.
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel,BoxLayout.Y_AXIS));
        titlePanel.setBorder(new EtchedBorder());
        titlePanel.add(new JLabel("Primary Referee"));
        titlePanel.add(prRefPanel);
        titlePanel.add(new JLabel("Secondary Referees"));
        titlePanel.add(refPanel);
        return titlePanel;
    }
    

    
    public void endOfAction() {
        // Fires the view's query-started action once the referee action has finished.
        view_.fireDbbQueryStartedAction();
    }
    
    private final void initFields() {
        // The constructor calls this before creating the Hashtable; in the other order refIdHash_
        // would be null and the put in setDefRefValues would fail.
        prRef_=null;
        refIdHash_=null;
    }
    
    public ShowRefereeAction (JFrame parentFrame, DbbView view, String name){
        super(parentFrame, name);
        initFields();
        parentFrame_ = parentFrame;
        view_ = view;
        refIdHash_= new Hashtable();
    }

    /** constructor, for a view of the core.dbb browsers (the subclasses read its selection themselves) */
    public ShowRefereeAction (JFrame parentFrame, org.renvivel.ohs.core.dbb.client.DbbView view, String name){
        // Passes a null DbbView, so view_ stays null and only the core view is kept.
        this(parentFrame, (DbbView) null, name);
        coreView_ = view;
    }
    
}
