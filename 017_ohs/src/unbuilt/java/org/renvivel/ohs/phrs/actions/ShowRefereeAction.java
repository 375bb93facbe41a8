package org.renvivel.ohs.phrs.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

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

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Shows the referee status of the selected programme
 *
 */
public class ShowRefereeAction extends ActionSuperclass { 
   /**
     * Number of columns of the referee buttons
     */
    private static final int REF_BUTTONS_COLS = 10;
   
    
  /**
     * Reference to the parent frame
     */

    protected JFrame parentFrame_;
  /**
     * Reference to the PHRS's panel 
     */
   protected DbbView view_;
      
    /**
     * Primary referees
     */  
   protected  OpcReferee []prRef_=null;
    
    /**
     * Rated referees
     */
  protected OpcReferee []refActiveList_;
    /**
     * Referees that may rate the run
     */
  protected OpcReferee []refPossibleRatedList_;
    
    /**
     * Primary referee buttons
     */
  JRadioButton [] prRefButton_;
    
    /**
     * Secondary referee buttons
     */
  JCheckBox [] refButton_;
    
    /**
     * Group of the primary referee buttons
     */  
  ButtonGroup refGroup_ ;
    
    /**
     * Referees by panel acronym
     */  
  protected  Hashtable  refIdHash_=null; 

  /**
   * The class level logging category.
   */
  protected static Logger stdlog_ =
      Logger.getLogger( ShowRefereeAction.showRefereeActionClass == null ? 
	showRefereeActionClass = 
	loadClass("org.renvivel.ohs.phrs.actions.ShowRefereeAction"):
	ShowRefereeAction.showRefereeActionClass);

  /**
   * Cached Class objects, filled lazily by the "x == null ? x = loadClass(...) : x" pattern at
   * each use. The logger initializer above runs first and assigns showRefereeActionClass before
   * this declaration, which has no initializer and so leaves that value in place.
   */
  static Class showRefereeActionClass;
  static Class obsRunClass;
  static Class opcRefereeClass;
  static Class obsProgrammeClass;
  
  
    /** 
     * Constructor
     * @param parentFrame the parent frame
     */
  public ShowRefereeAction( JFrame parentFrame,DbbView view,String title) {
    super(parentFrame,title);
    parentFrame_=parentFrame;
    view_ = view;
    
    // Keyed by panel acronym; entries are only added, so a later action on this instance keeps the
    // referees of earlier programmes as well.
    refIdHash_ =new Hashtable();

   }

    public OpcReferee [] getPrimaryReferee(){
	return prRef_;
    }
    
  /**
   * Action to be taken when the button is pressed.
   *
   */
  public void actionPerformedImpl( ActionEvent e) {


     // Change the pointer to indicate to the user a wait action
    Cursor oldCursor=parentFrame_.getCursor();
    // The cursor is restored in the finally block, so every path through the try, including the
    // exception paths, resets it.
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 

     int  rowIndex =view_.getSelectedRow();

     long  runid=-1;
     int  cycleId=0;
     int r=0;
     
     ObsProgramme obsprg = null;
    
     stdlog_.debug("ChangeRef action");

     try {

      if (rowIndex < 0) {
	JOptionPane.showMessageDialog(parentFrame_,
				      "No rows selected");
      }
      else {
	// A null "DB ID" cell in the view would end this call with a NullPointerException, which none
	// of the catches below handle.
	obsprg=retrieveProgramme(rowIndex);
	
	//check the run associated to the programme..
	ObsRun  [] rl=getRunList(obsprg);

	// Only the first run is shown; getRunList throws rather than return an empty array, so rl[0]
	// always exists here.
	SimpleInputDialog sid=buildRefStatus(obsprg,rl[0]);
	    
	sid.show();

      }
    }catch (ObjectIOException ex) {
    	JOptionPane.showMessageDialog(parentFrame_,
				      "Error: "+ex.getMessage());
	      stdlog_.error(ex);
    }
    catch (ObjectNotFoundException ex) {
    	JOptionPane.showMessageDialog(parentFrame_,
				      "Error: "+ex.getMessage());
	      stdlog_.error("Error: ",ex);

    }
    finally {
      parentFrame_.setCursor(oldCursor);
    }

     // Runs after the finally block, so it is reached on a normal finish and after a caught
     // database error, but not when an unchecked exception escapes.
     endOfAction();
  }

    /**
   * Retrieve from database the runs of the programme.
   * 
   * @param obsprg the programme
   * @return at least one run
   * @exception ObjectNotFoundException The run requested does not exist.
   * @exception ObjectIOException Connection not available or the programme has no runs
   */
   protected ObsRun  [] getRunList(ObsProgramme  obsprg)
      throws ObjectNotFoundException, ObjectIOException {

     StorableObject [] obs=null;
    
      obs = OpcDbaseMgr.getInstance().getObj(null,
				    Phase1SelectStmt.wcRuns(obsprg.getTableId()),
				    obsRunClass == null ? 
				      obsRunClass = 
				    loadClass("org.renvivel.ohs.dfs.ObsRun"):
				      obsRunClass);
                   
      // An empty result becomes an ObjectIOException, so callers may index the returned array at 0
      // without checking.
      if (obs == null || obs.length == 0 ) {
	throw new ObjectIOException("Programme "+obsprg.getProposalCode() +
						  " has no runs");
      }
      ObsRun [] runs= new ObsRun[obs.length];

    for (int i=0;i<obs.length ;i++){	
	runs[i]=(ObsRun)obs[i];
    }

    return runs; 
  }
    /**
     * Retrieve from database the primary, rated and possible referees
     * @param obsprg the programme
     * @param run_id The run identifier
     * @exception ObjectNotFoundException The programme requested does not exist.
     * @exception ObjectIOException Connection not available
     */ 
  protected  void setDefRefValues(ObsProgramme  obsprg,long run_id )
      throws ObjectIOException, ObjectNotFoundException {
       
      StorableObject [] obs=null;

	
      // Must run before buildRefWindow, which reads prRef_, refActiveList_ and
      // refPossibleRatedList_ and fails if they are still null.
      prRef_=retrievePrimaryReferee(run_id,obsprg.getCycle());
      Set possibleReferees = getAvailableReferee(obsprg);

      //retrieve the rated referees
      obs=OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcRefRatedTables(),
						   Phase1SelectStmt.wcRefRated(run_id,obsprg.getCycle()),
						   opcRefereeClass == null ? 
				  opcRefereeClass = 
				    loadClass("org.renvivel.ohs.dfs.OpcReferee"):
				  opcRefereeClass);


      refActiveList_=new OpcReferee[obs.length];
      for (int i=0;i<obs.length;i++){	
	refActiveList_[i]=(OpcReferee)obs[i];

      }
	// Rated referees are merged in, so a referee who rated the run still gets a button after
	// leaving the panel list. The TreeSet drops duplicates and orders the buttons, which requires
	// OpcReferee to be Comparable.
	CollectionUtils.addAll(possibleReferees,refActiveList_);
	refPossibleRatedList_=(OpcReferee[])possibleReferees.toArray(new OpcReferee[possibleReferees.size()]);



    for (int i=0;i< refPossibleRatedList_.length;i++){
	    // Two referees sharing a panel acronym keep only the later one in this map.
	    refIdHash_.put(refPossibleRatedList_[i].getAcronymPanel(),refPossibleRatedList_[i]);
    }
  }

	/**
	 * Collects the referees that may rate the programme.
	 */
	private Set getAvailableReferee(ObsProgramme obsprg) throws ObjectNotFoundException, ObjectIOException {
		StorableObject[] obs;
		Set possibleReferees = new TreeSet();

		// For a large programme the candidates are the whole panel plus the OPC members of the
		// cycle. For any other programme they are only the given subpanel. Only the first
		// character of the panel string is passed, so an empty panel string throws.
		if (obsprg.isLarge())   {
            obs = OpcDbaseMgr.getInstance().getObj(null,
                    Phase1SelectStmt.wcRefereesPanel(obsprg.getCycleLabel(),obsprg.getPanel().charAt(0)),
                    opcRefereeClass == null ?
                    opcRefereeClass = loadClass("org.renvivel.ohs.dfs.OpcReferee") :
                    opcRefereeClass);
            for (int i = 0; i < obs.length; i++) {
                possibleReferees.add((OpcReferee) obs[i]);
            }
			obs = OpcDbaseMgr.getInstance().getObj(null,
					Phase1SelectStmt.wcRefereeOpcMembers(obsprg.getCycleLabel()),
					opcRefereeClass == null ?
					opcRefereeClass = loadClass("org.renvivel.ohs.dfs.OpcReferee") :
					opcRefereeClass);
			for (int i = 0; i < obs.length; i++) {
				possibleReferees.add((OpcReferee) obs[i]);
			}
		}else{
			obs = OpcDbaseMgr.getInstance().getObj(null,
			Phase1SelectStmt.wcReferees(obsprg.getCycleLabel(),obsprg.getPanel().charAt(0),obsprg.getOpcSubpanel()),
	        opcRefereeClass==null?
	        opcRefereeClass=loadClass("org.renvivel.ohs.dfs.OpcReferee"):
	        opcRefereeClass);
    	for (int i=0;i<obs.length;i++) {
    		possibleReferees.add((OpcReferee)obs[i]);
    	}
    }
		return possibleReferees;
	}


    /** 
     * Retrive Programme object  from the database.
     * @param rowIndex The selected row in the view
     */
    protected  ObsProgramme  retrieveProgramme(int rowIndex) 
	throws ObjectNotFoundException, ObjectIOException {
      
    ObsProgramme obs=null;
    Integer dbValue=null;
    long obs_id=0;
      
    // Get the database id of the selected row from the DbbView
    dbValue= (Integer)view_.getValueAt(rowIndex,"DB ID");
    obs_id=dbValue.longValue();
    // Retrieve the programme from the database
    obs=(ObsProgramme)OpcDbaseMgr.getInstance().getObj(Config.getCfg().
						       tableToUniqueId(obs_id,obsProgrammeClass == null ?
								    obsProgrammeClass = 
								    loadClass("org.renvivel.ohs.dfs.ObsProgramme"):
								    obsProgrammeClass),
						       obsProgrammeClass == null ?
								    obsProgrammeClass = 
								    loadClass("org.renvivel.ohs.dfs.ObsProgramme"):
								    obsProgrammeClass);
    
      return obs;
    }

    /**
     * @return the run id of the first selected row
     */
  private Integer  checkRowSelectedValues(int [] selrows) 
	throws ObjectIOException, ObjectNotFoundException {
      
    Integer runid=null;
    long  length=0;
    long obs_id=0;
    ObsProgramme obs=null;
    Integer  cycleid=null;
    Integer dbValue=null;
    
       
    // Get the database id of the selected row from the DbbView
    dbValue=(Integer)view_.getValueAt(selrows[0],"DB ID");
    obs_id=dbValue.longValue();
    
    // Retrieve the programme from the database
    obs=(ObsProgramme)OpcDbaseMgr.getInstance().getObj(Config.getCfg().
						       tableToUniqueId(obs_id,obsProgrammeClass == null ?
								    obsProgrammeClass = 
								    loadClass("org.renvivel.ohs.dfs.ObsProgramme"):
								    obsProgrammeClass),
						       obsProgrammeClass == null ?
								    obsProgrammeClass = 
								    loadClass("org.renvivel.ohs.dfs.ObsProgramme"):
								    obsProgrammeClass);
    
      length=selrows.length;
  
      int  col= view_.getTable().getColIdFromName("RunidHide");
      // The run id comes from the hidden "RunidHide" column, so the lookup is refused when the
      // view does not include that column.
      if(col == -1 )
	throw new ObjectIOException("Selected Colums-Run box \n must be selected for this operation");

      runid=(Integer)(view_.getValueAt(selrows[0],"RunidHide"));
	
      return runid;
  }

  /**
   * Retrieve from database the primary referees of the run.
   * 
   * @param obsrunId the run identifier
   * @param cycleId the cycle identifier
   * @return the primary referees
   * @exception ObjectNotFoundException The run requested does not exist.
   * @exception ObjectIOException Connection not available
   */

  protected  OpcReferee [] retrievePrimaryReferee(long obsrunId,int cycleId)
    throws ObjectNotFoundException, ObjectIOException {

    StorableObject [] obs=null;

    obs=OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcAssignedRefereesTables(),
				    Phase1SelectStmt.wcAssignedPrimaryReferees(obsrunId,cycleId),
				    opcRefereeClass == null ?
				      opcRefereeClass = 
				    loadClass("org.renvivel.ohs.dfs.OpcReferee"):
				      opcRefereeClass);
                    
      
    OpcReferee [] refs= new OpcReferee[obs.length];

   
    for (int j=0;j< obs.length;j++) {
     
      refs[j]=(OpcReferee)obs[j];
	
    }
    

    return refs; 
  }

 
    /**
     * Construct and layout the GUI 
     * @return InputDialog
     * @exception ObjectIOException Connection not available 
     */

  public  SimpleInputDialog buildRefDialog()
      throws ObjectIOException,ObjectNotFoundException {

    // Build the run panel
    JPanel runPanel=buildRefWindow();

    // Build the input dialog 
    SimpleInputDialog infodialog=new SimpleInputDialog(parentFrame_,
						       "Enter ", 
						       "Enter new data: ", 
						       null,
						       new Component[]{runPanel}
						       );
   

    return infodialog;
  }

  /**
   * Construct and layout the GUI 
   * @return SimpleInputDialog
   * @exception ObjectIOException Connection not available 
   */

  public SimpleInputDialog buildRefStatus(ObsProgramme obsprg, ObsRun run)
    throws ObjectIOException,ObjectNotFoundException {

    // Build the run panel
    setDefRefValues(obsprg,run.getTableId());
    JPanel runPanel=buildRefWindow();

    // The dialog is read-only: all buttons are disabled after building. This relies on both button
    // arrays being as long as refPossibleRatedList_.
    for (int i=0;i<refPossibleRatedList_.length;i++){
      refButton_[i].setEnabled(false);
      prRefButton_[i].setEnabled(false);
    }
    // Build the input dialog
    SimpleInputDialog infodialog=new SimpleInputDialog(parentFrame_,
						       "Programme "+
						       obsprg.getProposalCode(), 
						       "Referee Status ", 
						       null,
						       new Component[]{runPanel},
						       new JButton("OK")
						       );
   

    return infodialog;
  }
   /**
    * Maps a constant name of java.awt.Color, such as "red", to its value by reflection. An unknown
    * name or a failure falls back to white, and the last matching field wins.
    */
   protected Color getColor(String field_id)
  {
    Field  fieldlist[]; 
    Color color=Color.white;
    Class  clazz;
    try {
      clazz= Class.forName("java.awt.Color");
      fieldlist = clazz.getFields();

      for (int i = 0; i < fieldlist.length; i++)
	{
	  if (fieldlist[i].getType().getName().equals("java.awt.Color") && 
	      fieldlist[i].getName().equals(field_id) )
	    {
	
	      color=(Color)(fieldlist[i].get(null));
            
	    }
	}
     
    } 
    catch (ClassNotFoundException e) {
	stdlog_.error("Class Color not found",e);
    }
    catch (IllegalAccessException e1) {
	stdlog_.error("field \""+field_id+"\" not accessible",e1);
    }
    return color;
  
    
  }
 
  
  private JPanel buildRefWindow() {

    // Build the run panel using GridLayout

    int rows,cols;

    // The divisor is the literal 10 rather than REF_BUTTONS_COLS. Example: 25 referees give 2 rows
    // of 10 columns; the GridLayout still shows all 25 and adds a column when rows times cols is
    // too small. Under 10 referees, cols is set to 0, which puts everything in one row.
    rows = refPossibleRatedList_.length/10;
    cols = REF_BUTTONS_COLS;
    if(rows == 0 ) {
      rows =1;
      cols = 0;
    }

    JPanel panel = new JPanel();
    JPanel refPanel = new JPanel();
    panel.setLayout(new GridLayout(rows,cols));
    refPanel.setLayout(new GridLayout(rows,cols));

    // A new ButtonGroup is created on each build, so at most one primary radio button appears
    // selected even when several primary referees match.
    refGroup_=new ButtonGroup();

    prRefButton_=new JRadioButton[refPossibleRatedList_.length];
    refButton_=new JCheckBox[refPossibleRatedList_.length];

    for (int i=0;i<refPossibleRatedList_.length;i++) {
      refButton_[i]=new JCheckBox(refPossibleRatedList_[i].getAcronymPanel());
      refButton_[i].setSelected(false);
      
      for (int j=0;j <refActiveList_.length;j++){
	if (refActiveList_[j].equals(refPossibleRatedList_[i]))
	  {
	    refButton_[i].setSelected(true);
	    break;
	  }
      }

      prRefButton_[i]= new JRadioButton(refPossibleRatedList_[i].getAcronymPanel());
      prRefButton_[i].setSelected(false);

      OpcReferee [] obs=getPrimaryReferee();
      for (int j=0; j<obs.length;j++)
	{
	  if ( obs[j].equals(refPossibleRatedList_[i])){
	    prRefButton_[i].setSelected(true);
	    // A primary referee has its secondary checkbox cleared so that it is never shown as both.
	    // The inner loop compares only index i, so repeating it has no further effect.
	    for (int r=0;r< refButton_.length;r++){
	      if (prRefButton_[i].getText().equals(refButton_[i].getText())){
		refButton_[i].setSelected(false);
	      }
	    }
	    
	  }
	}
	      
      refPanel.add(prRefButton_[i]);
      panel.add(refButton_[i]);
      refGroup_.add(prRefButton_[i]);
      
    }
    JPanel runPanel=new JPanel();
    runPanel.setLayout(new BoxLayout(runPanel,BoxLayout.Y_AXIS));
    runPanel.setBorder(new EtchedBorder());
    JLabel label1=new JLabel("Primary Referee");
    runPanel.add(label1);
    runPanel.add(refPanel);    
    JLabel label=new JLabel("Secondary Referees");
    runPanel.add(label);
    runPanel.add(panel);

    
    return runPanel;

  }

  /**
   * Overriding endOfAction method 
   */
  public void endOfAction() {
    // Asks the view to run its query again, so the table reflects any change after the action.
    view_.fireDbbQueryStartedAction();
  }
  /**
   * Helper method that loads a class.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
