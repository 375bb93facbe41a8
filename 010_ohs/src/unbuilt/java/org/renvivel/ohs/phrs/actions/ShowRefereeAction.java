package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * Extension of abstract class <code>ActionSuperclass</code>
 * that shows the primary and secondary referees
 * of the selected run in a dialog.
 *
 */
public class ShowRefereeAction extends ActionSuperclass
{
  //-------------------------------------------------------------
  //constants

  /**  Number of columns in the small dialog box
   *  for selecting the referee  */
  private static final int REF_BUTTONS_COLS = 10;


  //-------------------------------------------------------------
  // properties

  /**
   * Reference to the parent frame, 
   * for details see definition
   * in super-class <code>JFrame</code>
   * @see javax.swing.JFrame
   */
  protected JFrame      parentFrame_;  

  /**
   * Reference to the table
   * where data are shown
   * @see org.renvivel.ohs.core.dbb.client.DbbView
   */
  protected DbbView     view_;      

  // ----------- Referee related

  /**
   *  Acronim of primary referee */
  protected String prRef_=null;

  /** List of the active referee acronyms
   * of the selected run */  
  protected String[] refActiveList_;

  /** List of referee acronym

   */  
  protected String[] refList_;

  /** List of radio-buttons
   * for primary referee selection */
  JRadioButton[] prRefButton_;

  /** List of check-boxes
   * for the selections of active
   * referees */
  JCheckBox[] refButton_;

  /** Button group
   * for primary referee selection */ 
  ButtonGroup refGroup_; 
  
  /** Keys are the referee acronym and data object the user_id */
  protected Hashtable refIdHash_ = null;
  
  // ---------  ---------------------

  static Class showRefereeActionClass;

  /** standard log */
  protected static Category stdlog_ = 
  Category.getInstance(showRefereeActionClass == null ? (showRefereeActionClass = loadClass( "org.renvivel.ohs.phrs.actions.ShowRefereeAction" )) : showRefereeActionClass);


  //-------------------------------------------------------------
  // metodi

  /**
   * Constructor
   *
   * @param frame JFrame that is the parent.
   * @param view DbbView object: reference to the table
   * where data are shown
   * see <code>org.renvivel.ohs.core.dbb.client.DbbView</code>
   * @param title String the title of the data array
   *
   */
  public ShowRefereeAction(JFrame frame, DbbView view, String title)
  {
    super(frame,title);
    parentFrame_ 	= frame;
    view_ = view;
    refIdHash_=new Hashtable();
  }

  /**
   * Executes the action performed when user selects this menuItem.
   * Displays the referees of the run in the first selected row.
   * @param e The action event.
   */
  public void actionPerformedImpl(ActionEvent e)
  {

    ObsProgramme  programme;

    //Set mouse cursor to hour glass
    Cursor origCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(
      Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    //get the selected rows from the dbbView
    int[] selectedRows = view_.getSelectedRows();
    long runId = -1;
    EsoUser user = null;
    int userid = 0;

    stdlog_.debug("ChangeRef action");
    try {		
      // Row indices above the view's row count count as no selection, so a stale selection shows a
      // message rather than reading outside the table.
      if (selectedRows == null  ||  selectedRows.length == 0 ||
	  selectedRows[0] > view_.getRows()) {
	JOptionPane.showMessageDialog(parentFrame_,
				      "No rows selected");
      }
      // Display info window
      else {

	//retrieve the ObsProgramme
	programme = retrieveProgramme(selectedRows);
	// The run id is read only after retrieveProgramme, which throws if the "RunidHide" column is
	// absent, so this cast never sees a missing column.
	setDefRefValues(programme,(Integer)view_.getValueAt(selectedRows[0],"RunidHide"));
	// Only the first selected row is shown; the other rows are used only by the compatibility
	// check in retrieveProgramme.
	buildRefDialog().show();
      }
    } catch (ObjectIOException exc)  {
      JOptionPane.showMessageDialog(parentFrame_,
				    "Error: "+exc.getMessage());

      stdlog_.error(exc);
    } catch (ObjectNotFoundException exc1) { 
      JOptionPane.showMessageDialog(parentFrame_,
				    "Error: "+exc1.getMessage());

      stdlog_.error("Error: ",exc1);
    }
    finally {
      // The cursor is restored in finally so it never stays as an hour glass, even when a lookup
      // throws.
      parentFrame_.setCursor(origCursor);
    }
    
    // Runs after every path, including errors and the empty-selection message, so the view
    // re-queries each time.
    endOfAction();
  }

  //------------------------------------------------------------------------
  // retrieve data - assing programme
  protected void setDefRefValues(ObsProgramme programme, Integer run_id) throws ObjectIOException, ObjectNotFoundException {

    
    // The primary referee is read the same way for both kinds; only the query for the referee list
    // depends on whether the programme is large.
    if (programme.isLarge()) {
      prRef_ = getPrimaryReferee(run_id);
      refList_ = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selLargeRefAcronym(programme.getCycle(),run_id.intValue()));
    } else {
      prRef_ = getPrimaryReferee(run_id);
      refList_ = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selSubpanelRefereeAcronym(run_id.intValue()));
    }

    int[] userIds;
    // refIdHash_ is never cleared, so entries from runs shown earlier stay in it; a later run with
    // the same acronym overwrites the id.
    for (int i=0;i<refList_.length;i++) {
    	 userIds = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selRefereeId(run_id.intValue(),refList_[i]));
    	 // An acronym that maps to zero or several user ids is only logged and gets no entry in
    	 // refIdHash_.
    	 if (userIds.length != 1){
    	   stdlog_.warn("Should be only 1 referee user id from "+Phase1SelectStmt.selRefereeId(run_id.intValue(),refList_[i]));
    	 }else{
           refIdHash_.put(refList_[i],new Integer(userIds[0]));
    	 }
    }
    // Must be read before buildRefDialog, which compares each listed referee against this array to
    // preselect the check boxes.
    refActiveList_ = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(run_id.intValue(),programme.getCycle()));
    

  }

  //-----------------------------------------------------------------------
  // retrieve the ObsProgramme
  //-----------------------------------------------------------------------
  protected ObsProgramme retrieveProgramme(int[] selectedRows) 
    throws ObjectNotFoundException, ObjectIOException {

    PhrsObjectManager objectManager =  PhrsObjectManager.getObjectManager();
    ObsProgramme  programme;

    programme = (ObsProgramme)objectManager.getBusObjNoRecursive(
	  ((Integer)view_.getValueAt(selectedRows[0], "DB ID")).longValue(), ObsProgramme.class);
     
    String substring=null;
    String substring2=null;

    //check that the selected programmes share panels and cycle, throw an exception if not
    checkRunListCompatible(selectedRows, programme);


    // Getting the run id needs this column; -1 means it is not shown in the table.
    if  (view_.getTable().getColIdFromName("RunidHide")==-1){
	throw new ObjectIOException("Selected Colums-Run box \n must be selected for this operation");
    }
 
    return programme;

  }   

  private Integer checkRowSelectedValues(int[] selectedRows) 
    throws ObjectIOException, ObjectNotFoundException{

    PhrsObjectManager objectManager =  PhrsObjectManager.getObjectManager();
    ObsProgramme  programme;

    programme = (ObsProgramme)objectManager.getBusObjNoRecursive(
	 ((Integer)view_.getValueAt(selectedRows[0], "DB ID")).longValue(), ObsProgramme.class);
    

    String substring=null;
    String substring2=null;

     //check that the selected programmes share panels and cycle, throw an exception if not
     checkRunListCompatible(selectedRows, programme);


   
    if  (view_.getTable().getColIdFromName("RunidHide")==-1){

       throw new ObjectIOException("Selected Colums-Run box \n must be selected for this operation");
    }
 

    // Returns the run id of the first row, after the same checks as retrieveProgramme.
    return (Integer)view_.getValueAt(selectedRows[0],"RunidHide");
  }   

  //-----------------------------------------------------------------------
  // retrieve the primary referee of the run
  //-----------------------------------------------------------------------
	  protected String getPrimaryReferee(Integer run_id) throws ObjectIOException {
	    String[] prRefList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selPrimaryReferee(run_id.longValue()));
	    // Anything but exactly one primary referee, none included, is an error, so callers can
	    // rely on a non-null primary.
	    if (prRefList.length != 1) {
	      String msg = "Number primary referees in run:"+run_id.longValue()+
	                     " are "+prRefList.length+
			     " should be 1 ";
	      stdlog_.error(msg);
	      throw new ObjectIOException(msg);
	    }
	    return prRefList[0];

	  }

    //-----------------------------------------------------------------------
    // check that the selected programmes have the same panel,
    // subpanel, OPC subpanel and cycle; throw an exception if not 
    //-----------------------------------------------------------------------
    protected void checkRunListCompatible(
	int[] selectedRows, ObsProgramme progr) 
	    throws ObjectNotFoundException, ObjectIOException {
	    
     ObsProgramme  tempProgr;
     PhrsObjectManager manager = PhrsObjectManager.getObjectManager();

     //iterate from the second selected row
     for (int i = 1; i < selectedRows.length; i++) {

      tempProgr = (ObsProgramme)manager.getBusObjNoRecursive(
	   ((Integer)view_.getValueAt(selectedRows[i], "DB ID")).longValue(), ObsProgramme.class);

	   if (!progr.getPanel().equals(tempProgr.getPanel())||
		       !progr.getSubpanel().equals(tempProgr.getSubpanel())||
		       progr.getOpcSubpanel()!=tempProgr.getOpcSubpanel()||
		       progr.getCycle() != (tempProgr.getCycle()) )  {

		  String msg = "Panels info or cycles in programme "+progr.getId() +
		               " and programme "+tempProgr.getId()+" are different.";
		  stdlog_.error(msg);
		  throw new ObjectIOException(msg);
	 
      }
     }
  }


	  /** Build a SaimpleInputDialog with a matrix of buttons
	   * having the same characters of space
	   */
	  public SimpleInputDialog buildRefDialog()  throws ObjectIOException, ObjectNotFoundException  {

	   prRefButton_ = new JRadioButton[refList_.length];
	   refButton_ = new JCheckBox[refList_.length];


	   int defColNum= REF_BUTTONS_COLS;
	   // Example: 25 acronyms give 2 rows of 10, and GridLayout adds columns as needed to hold all
	   // 25.
	   int rowsNum=refList_.length/defColNum;
	   int colsNum=defColNum;

	   // With fewer than 10 referees, one row with 0 columns lets GridLayout put every button on a
	   // single line; two zeros would be rejected.
	   if (rowsNum==0) {
		 rowsNum=1;
		 colsNum=0;
	   }

	   JPanel panel = new JPanel();
	   JPanel primPanel = new JPanel();
	   panel.setLayout(new GridLayout(rowsNum,colsNum));
	   primPanel.setLayout(new GridLayout(rowsNum,colsNum));

	   refGroup_= new ButtonGroup();

	   for (int i=0;i<refList_.length;i++) {

	       //-- create the check box secondary referee for the button group 
		refButton_[i] = new JCheckBox(refList_[i]);
		refButton_[i].setSelected(false);
		
		for(int j=0;j<refActiveList_.length;j++){
			if(refActiveList_[j].equals(refList_[i])) {
				refButton_[i].setSelected(true);
				break;
			}
		}
		//-- create the radio button primary referee for the button group 
		prRefButton_[i] = new JRadioButton(refList_[i]);
		prRefButton_[i].setSelected(false);
		//-- select the primary referee
		if(prRef_.equals(refList_[i])){
			prRefButton_[i].setSelected(true);
			//-- if the database is correct, the primary is contained into the secondary
			//-- substitute this value 
			for(int j=0;j<refButton_.length;j++){
				if(prRefButton_[i].getText().equals(refButton_[i].getText())){
					refButton_[i].setSelected(false);
				}
			}				
		}
	       //-- add to the panel
		primPanel.add(prRefButton_[i]);
		panel.add(refButton_[i]);
		//-- add to the driver group
		refGroup_.add(prRefButton_[i]);
		
	    }
	   JPanel pan1 = new JPanel();
	   pan1.setLayout(new BoxLayout(pan1,BoxLayout.Y_AXIS));
	   pan1.setBorder(new EtchedBorder());
	   pan1.add(new JLabel("Primary Referee"));
	   pan1.add(primPanel);
	   pan1.add(new JLabel("Secondary Referees"));
	   pan1.add(panel);
	    
	    return new SimpleInputDialog (parentFrame_,
					  "Enter ",
					  "Enter new data: ",
					  null,
					  new Component[] {pan1});
	}


    public void endOfAction(){
      view_.fireDbbQueryStartedAction();
   }


  /**
   * Failing to find the class is turned into an Error, so class initialisation fails instead of
   * continuing with a null logger class.
   */
  static Class loadClass( String className ) {
    try {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

} // class
