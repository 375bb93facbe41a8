/*
 * Builds a Swing form for a new user record, lets the operator fill in its fields and edit
 * per-cycle affiliation and referee tables, and on confirmation stores the user and its referees
 * through the object manager. actionPerformedImpl drives the sequence: getUser picks a free id,
 * getUserDataViaDialog builds the panel with newUserPanel and copies the fields back on OK, and
 * insertUser writes everything. The two tables and the vectors affiliationList_ and refereeList_
 * are kept in step by cycle label, which serves as the key for adding, editing, selecting and
 * deleting. The public update, edit, select and forget methods work on that shared state for the
 * helper actions, which receive this object.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/** Adds a new user, with affiliations and referees, via an edit dialog.
 */
public class AddUserAction extends ActionSuperclass  {

  /** Set by the constructor. It is used to get the cursor and set the
      cursor. 
  */
  private JFrame parentFrame_;

  /** logger */
  private static Category stdlog_ = Category.getInstance( AddUserAction.class );  

 /*---------------------------------------------------------------
  * Components of the Esouser panel.
  *-------------------------------------------------------------*/


  JTextField id_; 

  // the EsoUser reference is used to store the current instance before committing
  EsoUser user_;   
  /**
   * Text fields created in newUserPanel and read back into user_ by getUserDataViaDialog when the
   * dialog is confirmed.
   */
  JTextField itemName_; 
  JTextField surname_; 
  JTextField surnameDl_; 
  JTextField password_;
  JCheckBox ignored_;
  /**
   * Tables and their models, one row per cycle; createTable always builds a MySimpleTableModel, so
   * the casts made when the models are stored succeed.
   */
  JTable affTable_;
  JTable refTable_;
  MySimpleTableModel affDataModel_;
  MySimpleTableModel refDataModel_;
  /**
   * Objects behind the table rows, matched to rows by cycle label rather than by index, since an
   * edit moves its row to the end of the table. Recreated on every run of the action and written
   * out by insertUser.
   */
  Vector affiliationList_;
  Vector refereeList_;
  

    /**
     * Keeps the frame for cursor handling and as the parent of the message dialogs.
     */
    public AddUserAction( JFrame parentFrame, String message )      { 
        super (parentFrame, message );
        parentFrame_ =  parentFrame;     
    }


    public void actionPerformedImpl( ActionEvent event ) {

      // Saves the cursor so the finally block can restore it on every path out of the method,
      // including exceptions.
      Cursor oldcursor = parentFrame_.getCursor();       
      parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));         
      // Fresh vectors on each run, so rows from an earlier user never carry into the next insert;
      // newUserPanel fills them.
      affiliationList_ = new Vector();
      refereeList_ = new Vector();

      try {
        user_ = getUser();

        // A null user ends the action without a dialog; the store step also needs the dialog to be
        // confirmed.
        if (user_ == null) {

        } else if ( getUserDataViaDialog() )
          insertUser();


        // end of try block
      } catch( ObjectIOException ex ) {          
   	  // Failures are only logged here; nothing is retried, and the only dialog on this path is the
   	  // one getUser may show before throwing.
   	  stdlog_.error("ObjectIOException", ex );
      } catch( ObjectNotFoundException ex ) {          
   	  stdlog_.error("ObjectNotFoundException", ex );

      } finally { 
        parentFrame_.setCursor(oldcursor);
      }
              
    }



    /**
     * Writes the user with the affiliation vector copied into an array, then replaces the stored
     * referees: every referee found in the database for this user's table id is deleted, and each
     * one in refereeList_ is registered and stored. Deleting before storing keeps referees removed
     * in the dialog from staying behind, while referees loaded into the list are put back after
     * their deletion.
     */
    protected void insertUser() throws ObjectIOException, ObjectNotFoundException {

      PhrsObjectManager objMgrx = PhrsObjectManager.getObjectManager();
      // copyInto needs an array at least as long as the vector, so the size is taken from the
      // vector itself.
      Affiliation[] affArray = new Affiliation[ affiliationList_.size()];
      affiliationList_.copyInto(affArray);

      user_.setAffiliation(affArray);
      objMgrx.register(user_);
      objMgrx.putBusObjNoRecursive(user_);

      // Runs after the user is stored and uses the table id derived from the unique id that
      // getUser set.
      OpcReferee[] removeList = getRefereesfromUserId( Config.getCfg().uniqueToTableId( user_.getId() ) );
      for (int i = 0; i < removeList.length; i++) {
        objMgrx.deleteBusObj( removeList[i].getId(), OpcReferee.class ); 
      }

      stdlog_.debug("refList to add length : " + refereeList_.size() );
      OpcReferee opcx;
      // Each referee is registered before the put, the same order used for the user above.
      for (int i = 0; i < refereeList_.size() ; i++ ) {

        opcx = (OpcReferee) refereeList_.elementAt(i);
	objMgrx.register(opcx);   
	objMgrx.putBusObjNoRecursive(opcx);   
      } 
    }


   protected EsoUser getUser() throws ObjectIOException, ObjectNotFoundException  {
   /* step 1, fetch a batch of user ids
      step 2, find the first gap in the id sequence
      step 3, return an empty user with that id
   */


        // number of user ids fetched per query
        int fetchRows = 100;
        // Reads up to fetchRows user ids; the loop below runs the same query again.
        int[] fetchRowArray = DBdataHelper.readIntArray( Phase1SelectStmt.selUsersIds( fetchRows ) );
        
        boolean found = false;

       // id used when no gap is found
        int lastUser = fetchRowArray[0] + fetchRowArray.length + 1;
        // The fallback computed just above is the first id plus the count plus one: for ids 5, 6,
        // 7 it is 5 + 3 + 1 = 9. The body runs at most once because of the unconditional break.
        while (fetchRowArray.length > 0  && !found ) {
       
            // fetch the user ids and look for the first gap
            fetchRowArray = DBdataHelper.readIntArray( Phase1SelectStmt.selUsersIds( fetchRows ) );

            // Each id is compared with the first id plus its index, and the first mismatch marks
            // the gap. For ids 10, 11, 13, j = 2 finds 13 != 12, so lastUser becomes 12. With no
            // mismatch lastUser keeps the fallback.
            for (int j = 0 ; j < fetchRowArray.length ; j++) {
              if (fetchRowArray[j] != fetchRowArray[0] + j) {
                lastUser = fetchRowArray[0] + j;
                found = true;
                break;
              }
            }
            // one batch only: the query returns the same ids on every call
            break;
        }
      
        // Confirms that no user row exists for the chosen id; a row found here aborts with a
        // message, two log lines and an ObjectIOException, which actionPerformedImpl then logs.
        int[] checkUsers = DBdataHelper.readIntArray( Phase1SelectStmt.selUser(lastUser) );

        if (checkUsers.length > 0 ) {

	    JOptionPane.showMessageDialog(parentFrame_, "User found. It should be new." );   
	    stdlog_.error( "Select should return 0 rows: " +  Phase1SelectStmt.selUser(lastUser));
	    stdlog_.error( "The user " + checkUsers[0] + " shouldn't be present ");

	    throw new ObjectIOException( "The user " + checkUsers[0] + " shouldn't be present " );
        } else {

	        // Only the id is set here; the other fields keep EsoUser's defaults until the dialog
	        // fills them. The table id is turned back into a unique id for the user class.
	        EsoUser newUser = new EsoUser();
		newUser.setId( Config.getCfg().tableToUniqueId( 
		    lastUser, EsoUser.class ));

		 return newUser;
        }
        
    }



    /** Shows the user dialog and copies the entered data into the user. Returns true if confirmed. */  
    protected boolean getUserDataViaDialog() throws ObjectIOException, ObjectNotFoundException {


        // Building the panel also fills affiliationList_ and refereeList_ and creates the text
        // fields read below, so it must happen before the dialog is shown.
        JPanel userPanel = newUserPanel( user_ );
        SimpleInputDialog  inputDlg = new SimpleInputDialog(parentFrame_, "Add User ", "New User : ", null, new Component[] {userPanel} );
	inputDlg.show();

        // Only the text fields and the check box are copied here; table edits have already gone
        // into the vectors, which insertUser reads. Any other choice leaves user_ unchanged and
        // returns false.
        if ( inputDlg.getUserChoice() == JOptionPane.OK_OPTION ) {
            this.user_.setItemName(itemName_.getText());    
            this.user_.setSurname(surname_.getText()) ;   
            this.user_.setSurnameDL(surnameDl_.getText());   
            this.user_.setPassword(password_.getText());   
    	    this.user_.setIgnored(ignored_.isSelected()); 
     
         return true;
        } 
        return false;
        
    }



    /**
     * Creating the panel with text fields and tables
     */
     protected JPanel newUserPanel( EsoUser user )  throws ObjectIOException, ObjectNotFoundException  {
  
        // The form shows, and the helper actions receive, the table id rather than the unique id
        // held by the user.
        long uniqueId = Config.getCfg().uniqueToTableId( user.getId()  );

        id_ = new JTextField();
        id_.setText( String.valueOf(uniqueId) );
        // Read-only because getUser chose this id and checked that it is free.
        id_.setEditable(false);

        itemName_ = new JTextField();
        itemName_.setText( user.getItemName() );

        surname_ = new JTextField();
        surname_.setText( user.getSurname() );
     
        surnameDl_ = new JTextField();
        surnameDl_.setText( user.getSurnameDL()  );
     
        password_ = new JTextField();
        password_.setText(user.getPassword());

        ignored_ = new JCheckBox();
    	ignored_.setSelected(user.getIgnored());
    
        JPanel userPanel = new JPanel();
        // Zero rows with two columns lets the grid grow by one row for each label and field pair
        // added below.
        userPanel.setLayout(new GridLayout(0,2) );
        userPanel.add( new JLabel( "ID") );
        userPanel.add( id_ );  
        userPanel.add( new JLabel( "Item name") );
        userPanel.add( itemName_ );  
        userPanel.add( new JLabel( "Surname") );
        userPanel.add( surname_ );  
        userPanel.add( new JLabel( "SurnameDl") );
        userPanel.add( surnameDl_ );  
        userPanel.add( new JLabel( "Password") );
        userPanel.add( password_ );  
        userPanel.add( new JLabel( "Ignored") );
        userPanel.add( ignored_ );  


        // Affiliation table, represents Vector of Affiliation
	String[] cHeads = {"Cycle","Country", "Institution"};
	int[] colWidth = {50 ,50, 500};
        Affiliation affArray[] = user.getAffiliation();
	// Each affiliation becomes a row and is also appended to affiliationList_ in the same order,
	// so a row and its object share a cycle label.
	Object[][] data = new Object[ affArray.length ][];
	
	for (int i=0; i < affArray.length; i++ ) {
	    data[i] = new Object[] {affArray[i].getCycleLabel(), affArray[i].getCountryCode(), 
		affArray[i].getInstitution()};
            affiliationList_.addElement( affArray[i] );
        }
	affTable_ = createTable( cHeads, colWidth, data);
        affDataModel_ = (MySimpleTableModel) affTable_.getModel();
        JScrollPane affScrollPane = new JScrollPane(affTable_);
        // Swing gives a component only one parent, so adding the same scroll pane to affPanel
        // below moves it out of the frame's content pane.
        parentFrame_.getContentPane().add(affScrollPane);


        JButton addAffButton = new JButton("add Affil.");
        JButton editAffButton = new JButton("edit Affil.");
        JButton delAffButton = new JButton("del Affil.");
	JPanel buttons = new JPanel();          
        buttons.add(addAffButton);           
        // The add and edit actions get the frame, a label, the table id and this object, whose
        // public methods work on the tables and vectors.
        addAffButton.addActionListener( new AddAffiliationAction( parentFrame_, "Referee", uniqueId, this ));           
        buttons.add(editAffButton);           
        editAffButton.addActionListener( new EditAffiliationAction( parentFrame_, "Referee", uniqueId, this));           
        buttons.add(delAffButton);           
        delAffButton.addActionListener(new ActionDelAffilListener());     
	// end affiliation

        JPanel affPanel = new JPanel();
        affPanel.setBorder(new EtchedBorder());
        affPanel.setLayout(new BoxLayout(affPanel, BoxLayout.Y_AXIS));
        affPanel.add(new JLabel( "Affiliations"));
        affPanel.add(affScrollPane);
        affPanel.add(buttons);
        

         // Referee table, represents Vector of OpcReferee
	String[] cHeads2 = {"Cycle", "Panel", "OpcSubpanel", "Chair", "Opc member", "Acronym", "Email"};
	int[] colWidth2 = {70, 70, 70, 70, 80, 100, 300};
        // Referees are loaded from the database by table id, not from the user object as
        // affiliations are.
        OpcReferee[] refArray = getRefereesfromUserId( uniqueId );
	Object[][] data2 = new Object[ refArray.length ][];
	

	// Subpanel, chair and member are wrapped as Integer and Boolean so that MySimpleTableModel
	// reports those column classes and JTable renders numbers and check boxes.
	for (int i=0; i < refArray.length; i++ ) {
	    data2[i] = new Object[] {refArray[i].getCycleLabel(),refArray[i].getPanel(), 
		new Integer(refArray[i].getOpcSubpanel()), new Boolean( refArray[i].getChair()), new Boolean( refArray[i].getOpcMember() )
                ,refArray[i].getRefereeAcronym(), refArray[i].getEmail() };
            refereeList_.addElement( refArray[i] );
        }

	refTable_ = createTable( cHeads2, colWidth2, data2);
        refDataModel_ = (MySimpleTableModel) refTable_.getModel();
        JScrollPane refScrollPane = new JScrollPane(refTable_);

        JButton moveRefButton = new JButton("move referee");
        moveRefButton.addActionListener(new MoveRefereeAction( parentFrame_, "Referee", uniqueId, this) );           
        JButton addRefButton = new JButton("add referee");           
        addRefButton.addActionListener( new AddRefereeAction( parentFrame_, "Referee", uniqueId, this ) );           
        JButton editRefButton = new JButton("edit referee");           
        editRefButton.addActionListener(new EditRefereeAction( parentFrame_, "Referee", uniqueId, this) );           
        JButton delRefButton = new JButton("del referee");           
	JPanel buttons2 = new JPanel();          

        delRefButton.addActionListener(new ActionDelRefereeListener());     
        buttons2.add(moveRefButton);           
        buttons2.add(addRefButton);           
        buttons2.add(editRefButton);           
        buttons2.add(delRefButton);           


        JPanel refPanel = new JPanel();
        refPanel.setBorder(new EtchedBorder());
        refPanel.setLayout(new BoxLayout(refPanel, BoxLayout.Y_AXIS));
        refPanel.add(new JLabel( "Referee"));
        refPanel.add(refScrollPane);
        refPanel.add(buttons2);
	// end Referee    
        
        

        // make all together
        JPanel mainPane = new JPanel();
        mainPane.setLayout( new BoxLayout(mainPane, BoxLayout.Y_AXIS) );
        mainPane.add(userPanel );  
        mainPane.add(affPanel);        
        mainPane.add(refPanel);
        
        return mainPane;
     }                


     protected JTable  createTable( String[] colHeads, int[] colWidth, Object[][] data) {


	// Starts with zero rows and no cell editing; setDataVector then installs the rows and headers
	// together.
	DefaultTableModel m = new MySimpleTableModel(this, colHeads, 0, false);  // no cell editing
        m.setDataVector(data, colHeads);
        JTable t = new JTable();          
        t.setModel(m);           
        
        // Turned off after setModel, so the columns already built from the model are kept, along
        // with the widths set below, if the model later changes structure.
        t.setAutoCreateColumnsFromModel( false );           
        t.getTableHeader().setUpdateTableInRealTime(false);
        // With auto-resize off the fixed widths hold, and the scroll pane scrolls sideways when
        // they exceed the view.
        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);          	
        TableColumnModel cm = t.getTableHeader().getColumnModel();

 	TableColumn col;
        // colWidth must not be longer than the header array, since each entry indexes a column of
        // the model.
        for (int koli = 0 ; koli < colWidth.length ; koli ++) {
		col = cm.getColumn( koli );
                col.setMinWidth( colWidth[koli] );
                col.setPreferredWidth( colWidth[koli] );
                col.setWidth( colWidth[koli] );
	}	
        
	// set initial size of the table
        t.setPreferredScrollableViewportSize(new Dimension( 500, 70 ));


        return t;        

     }


    /** Gets referees by  user id  */  
    protected OpcReferee[]  getRefereesfromUserId( long uniqueId )    throws ObjectIOException, ObjectNotFoundException {

        // Rows matched by the where-clause for the table id are registered with the object
        // manager, and each returned object is cast to OpcReferee; a zero-length result gives a
        // zero-length array.
        PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager(); 
        OpcDbaseMgr db = OpcDbaseMgr.getInstance();
        StorableObject[] opcArray = objMgr.register(
            db.getObj( null,  Phase1SelectStmt.wcReferees( uniqueId) , OpcReferee.class ) );

        OpcReferee[] opcReferees = new OpcReferee[opcArray.length];
        for (int i=0; i<opcArray.length ; i++)               
          opcReferees[i] = (OpcReferee) opcArray[i];
        return opcReferees;
    }




    /**
     * Adds a row and a list entry for the referee unless a row with the same cycle label exists,
     * in which case a dialog is shown and false is returned. A null referee returns true and
     * changes nothing. Example: with rows for cycles A and B, a new referee for B returns false.
     */
    public boolean updateRefData( OpcReferee refereex  )     throws ObjectIOException, ObjectNotFoundException {        

      if (refereex == null)
        return true;
    
      boolean add = true;

      // row data in table column order
      Object[] data = new Object[] {
		refereex.getCycleLabel(),refereex.getPanel(), 
		new Integer(refereex.getOpcSubpanel()), new Boolean( refereex.getChair()), new Boolean( refereex.getOpcMember()) , 
		refereex.getRefereeAcronym(), refereex.getEmail() };
     
      // check if a referee with the same cycle is already in the list.
      int rows = refDataModel_.getRowCount();
      for (int i = 0; i < rows; i++) {
        // Cycle is column 0 in this table, so the by-name lookup matches on its first test.
        String cycleLabel = (String) refDataModel_.getValueAt(i, "Cycle"); 
        if ( refereex.getCycleLabel().equals(cycleLabel) ) {
              // warn and do nothing
              stdlog_.debug( "Referee already stored with Cycle: \"" + refereex.getCycleLabel() + "\"" + cycleLabel + "  acronym: " +  refereex.getRefereeAcronym()  );
              add = false;
              break;

        }  
      }
 
      
      if (add) {
        refDataModel_.addRow( data );       
        refereeList_.addElement( refereex );
      } else
        JOptionPane.showMessageDialog(parentFrame_, "Referee for this cycle already stored" );

        return add;

    }   


    /** Edits the TableModel with the data of the referee object. The row with the same
        cycle is replaced.
        @return true if a row was updated.
    */
    public boolean editRefData( OpcReferee refereex ) throws ObjectIOException, ObjectNotFoundException {
        // Replaces the table row whose cycle matches, and copies the fields into each list entry
        // of that cycle, so the objects held by refereeList_ stay the ones insertUser stores. A
        // null referee returns true without changes.
        if (refereex == null)
          return true;

        boolean update = false;
      
        // row data in table column order
        Object[] data = new Object[] {
		refereex.getCycleLabel(),refereex.getPanel(), 
		new Integer(refereex.getOpcSubpanel()), new Boolean( refereex.getChair()), new Boolean( refereex.getOpcMember()) , 
		refereex.getRefereeAcronym(), refereex.getEmail() };
     
      // replace the row of the same cycle
      int rows = refDataModel_.getRowCount();
      for (int i = 0; i < rows; i++) {
        String cycleLabel = (String) refDataModel_.getValueAt(i, "Cycle"); 
        if ( refereex.getCycleLabel().equals(cycleLabel) ) {
              // Removing and then adding moves the edited row to the end, which is why rows are
              // found by cycle and not by position.
              refDataModel_.removeRow( i );
              refDataModel_.addRow( data ); 
              update = true;
              break;      
        }  
      }
        
      // update the referee in the referee list
      for (int i = 0; i < refereeList_.size(); i++) {
          // This loop runs even when no row matched and does not stop at the first hit; update
          // reports only the table change.
          OpcReferee refereeTmp  = (OpcReferee) refereeList_.elementAt(i);
          if ( refereeTmp.getCycleLabel().equals(refereex.getCycleLabel()) ) {
            refereeTmp.setPanel(refereex.getPanel());
            refereeTmp.setEmail(refereex.getEmail());
            refereeTmp.setRefereeAcronym(refereex.getRefereeAcronym());
            refereeTmp.setChair(refereex.getChair());
            refereeTmp.setOpcSubpanel(refereex.getOpcSubpanel());
            refereeTmp.setOpcMember(refereex.getOpcMember());       
            
          }
      }
      
      refTable_.repaint();

      return update;
    }                    


    /** Edits the TableModel with the data of the affiliation object. The row with the same
        cycle is replaced.
        @return true if a row was updated.
    */
    public boolean editAffData( Affiliation affiliationx ) throws ObjectIOException, ObjectNotFoundException {
        // Same scheme as editRefData for affiliations: the matching row is moved to the end with
        // the new data, and only country code and institution are copied into list entries of that
        // cycle, since the cycle label stays the key.
        if (affiliationx == null)
          return true;

        boolean update = false;
      
        // row data in table column order
        Object[] data = new Object[] {
		affiliationx.getCycleLabel(),affiliationx.getCountryCode(), 
		affiliationx.getInstitution() };
     
      // replace the row of the same cycle
      int rows = affDataModel_.getRowCount();
      for (int i = 0; i < rows; i++) {
        String cycleLabel = (String) affDataModel_.getValueAt(i, "Cycle"); 
        if ( affiliationx.getCycleLabel().equals(cycleLabel) ) {
              affDataModel_.removeRow( i );
              affDataModel_.addRow( data ); 
              update = true;
              break;
            
        }  
      }
        
      // update the affiliation in the affiliations list
      for (int i = 0; i < affiliationList_.size(); i++) {
          Affiliation affiliationTmp  = (Affiliation) affiliationList_.elementAt(i);
          if ( affiliationTmp.getCycleLabel().equals(affiliationx.getCycleLabel()) ) {
            affiliationTmp.setCountryCode(affiliationx.getCountryCode());
            affiliationTmp.setInstitution(affiliationx.getInstitution());
          }
      }
      
      affTable_.repaint();
      
        
      return update;
    }                    


    /** Updates the TableModel with the data of new affiliation. It first checks if affiliation 
     data already present.
        @return true if adding successful.
    */
    public boolean updateAffData( Affiliation affiliationx )     throws ObjectIOException, ObjectNotFoundException {        

      // A null affiliation returns true; a duplicate cycle shows a dialog and returns false
      // without logging, unlike the referee variant.
      if (affiliationx == null)
        return true;
    
      boolean add = true;

      // row data in table column order
      Object[] data = new Object[] {
		affiliationx.getCycleLabel(),affiliationx.getCountryCode(), 
		affiliationx.getInstitution() };
          
          
      int rows = affDataModel_.getRowCount();

      // check if an affiliation with the same cycle is already in the list.
      
      for (int i = 0; i < rows; i++) {
        String cycleLabel = (String) affDataModel_.getValueAt(i, "Cycle"); 
        if ( affiliationx.getCycleLabel().equals(cycleLabel) ) {
              // warn and do nothing
              add = false;
              break;          
        }  
      }

      
  
      if (add) {
        affDataModel_.addRow( data );       
        affiliationList_.addElement( affiliationx );
      } else
        JOptionPane.showMessageDialog(parentFrame_, "Affiliation for this cycle is already stored" );

      return add;
    }


	/**
	 * Maps the selected table row to a list object through its cycle label; with no row selected
	 * it returns null.
	 */
	public OpcReferee getSelectedReferee() {
	  // find the referee in the refereeList and return it
          OpcReferee result = null;         
	  int row = refTable_.getSelectedRow();


          if (row >= 0) {
	    String refereeCycleWanted = (String) 
		  refDataModel_.getValueAt( row, "Cycle");
	 
             for (int i = 0; i < refereeList_.size(); i++) {
	       result  = (OpcReferee) refereeList_.elementAt(i);
               if ( result.getCycleLabel().equals(refereeCycleWanted) ) 
	         return result;
             }
          }

	  return result;
	  
	}


    /** removes ref from the internal list and table */
    public void forgetReferee( OpcReferee ox ) {
      
      // The object manager drops the referee first; then it is removed from the vector by cycle,
      // and the first table row with that cycle is deleted before returning.
      PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();      
      objMgr.forgetBusObj( ox.getId(), OpcReferee.class ); 


	  String refereeCycleWanted = ox.getCycleLabel();

      for (int i = 0; i < refereeList_.size(); i++) {
	       OpcReferee refTmp = (OpcReferee) refereeList_.elementAt(i);
               if ( refTmp.getCycleLabel().equals(refereeCycleWanted) ) 
	         refereeList_.removeElementAt(i);
      }


      int rows = refDataModel_.getRowCount();
      for (int i = 0; i < rows; i++) {
        String cycleLabel = (String) refDataModel_.getValueAt(i, "Cycle"); 
        if ( ox.getCycleLabel().equals(cycleLabel) ) {
              refDataModel_.removeRow( i );
              return;
        }
      }

    }



    /**
     * Same lookup as getSelectedReferee, over the affiliation table and vector; returns null when
     * no row is selected.
     */
    public Affiliation getSelectedAffiliation() {
          
          Affiliation result = null;         
	  int row = affTable_.getSelectedRow();


          if (row >= 0) {
	    String affiliationCycleWanted = (String) 
		  affDataModel_.getValueAt( row, "Cycle");
	 
             for (int i = 0; i < affiliationList_.size(); i++) {
	       result  = (Affiliation) affiliationList_.elementAt(i);
               if ( result.getCycleLabel().equals(affiliationCycleWanted) ) 
	         return result; 
             }
        }

	return result;	  
	}






    /**
     * Deletes the selected referee rows after a Yes/No confirmation, unless ratingConnection finds
     * proposals for one of their cycles. The rating check is evaluated before the choice is
     * tested, so its queries and dialogs happen even after No.
     */
    public class ActionDelRefereeListener implements ActionListener {
        
	/** remove the selected referee(s).
	  * Test for connection to a rating.
	  * delete the rows starting with the highest row nbr
	  */
        public void actionPerformed(ActionEvent event) {

	    // JTable returns the selected indices in ascending order, which removeRows depends on when
	    // it deletes from the end.
	    int[] rows = refTable_.getSelectedRows();
            if (rows == null || rows.length == 0) {
                 JOptionPane.showMessageDialog(parentFrame_, "No rows selected" );           
		 return;
	      }


	 
	     //first confirm remove
	     int choice = JOptionPane.showConfirmDialog(null, 
                 "Confirm removal of referees", "Confirm removal of referees"  ,
                 JOptionPane.YES_NO_OPTION);

            // check for ratings. Cancel delete if rating exists  
	    if (ratingConnection( rows ) || choice != 0 ) 
              return;

	    // work the list of rows to delete
	    for (int i = 0; i < rows.length; i++) {
	    
	      // forget in the internal list	      
	      String refereeCycleWanted = (String) 
		  refDataModel_.getValueAt( rows[i], "Cycle");
	     

             // Cycle labels are read while all rows are still in the model; the table rows are
             // removed only after the loop, so rows[i] still points at the selected row.
             for (int j = 0; j < refereeList_.size(); j++) {
	       OpcReferee result  = (OpcReferee) refereeList_.elementAt( j );
               if ( result.getCycleLabel().equals(refereeCycleWanted) ) 
	         refereeList_.removeElementAt( j );
             }

          }
	  // delete the rows                            
          refDataModel_.removeRows( rows );

        }



	 /** check if a referee has connection to a rating
	 **/
        boolean ratingConnection( int[] rows ) {
             
	    // For each selected row, counts proposals for the user's table id and that row's cycle;
	    // the first nonzero count sets the result, shows a dialog and stops the loop. A read
	    // failure is logged and counted as a connection, but the loop goes on to the next row.
	    boolean exists = false;  // remove
	    // test every selected
            for ( int i = 0; i < rows.length; i++) {

              String refereeCycleWanted = (String) 
		  refDataModel_.getValueAt( rows[i], "Cycle");


	      long uniQueIdt = Config.getCfg().uniqueToTableId( user_.getId()  );
	    
              int[] nbrProposals;
	      try {
	      nbrProposals = DBdataHelper.readIntArray(  Phase1SelectStmt.selCountProposals( uniQueIdt, refereeCycleWanted) );
	      // The first value of the query result is taken as the count for that cycle.
	      if (nbrProposals[0] != 0) {
                 exists = true;
                 JOptionPane.showMessageDialog(parentFrame_, 
                 "Referee in cycle " + '"' + refereeCycleWanted  + '"' + " can't be deleted.\n" +
		  "It has " + nbrProposals[0]  + " proposals distributed. "  + "\n" +  "Should be 0" );
		  break;
	      }
	      } catch( ObjectIOException ex ) {          
   		stdlog_.error("Error retrieving rated proposals", ex );
		// assume they are rated
		exists = true;
	      } 
	      
	   }
          return exists;
	}
    }



    /**
     * Works like the referee delete but without a rating check: after Yes, each selected row's
     * cycle is removed from affiliationList_, and then the rows are removed from the end.
     */
    public class ActionDelAffilListener implements ActionListener {
        
	/** remove the selected affiliation(s).
	  * delete the rows starting with the highest row nbr
	  */
        public void actionPerformed(ActionEvent event) {

	    int[] rows = affTable_.getSelectedRows();
            if (rows == null || rows.length == 0) {
                 JOptionPane.showMessageDialog(parentFrame_, "No rows selected" );           
		 return;
	      }


	 
	     //first confirm remove
	     int choice = JOptionPane.showConfirmDialog(null, 
                 "Confirm removal of affiliation", "Confirm removal of affiliation"  ,
                 JOptionPane.YES_NO_OPTION);

	    // 0 is JOptionPane.YES_OPTION; choosing No or closing the dialog cancels.
	    if ( choice != 0 ) 
              return;

	    // work the list of rows to delete
	    for (int i = 0; i < rows.length; i++) {
	    
	      // forget in the internal list	      
	      String affiliationCycleWanted = (String) 
		  affDataModel_.getValueAt( rows[i], "Cycle");
	     

             // Runs before removeRows, so rows[i] still indexes the row whose cycle was read.
             for (int j = 0; j < affiliationList_.size(); j++) {
	       Affiliation result  = (Affiliation) affiliationList_.elementAt( j );
               if ( result.getCycleLabel().equals(affiliationCycleWanted) ) 
	         affiliationList_.removeElementAt( j );
             }

          }
	  // delete the rows                            
          affDataModel_.removeRows( rows );
        }
    }



/**
 * Table model shared by both tables: editing is fixed by the constructor flag, column classes
 * follow the first row, and rows can be read by column name and removed in batches.
 */
public static class MySimpleTableModel extends DefaultTableModel {
    	 boolean isEditable_;
         private AddUserAction owner;
    	    public MySimpleTableModel(AddUserAction addUserAction, String[] columnNames, int numRows, boolean openForEdit) {
    	    	super(columnNames, numRows);
                owner = addUserAction;
    	    	isEditable_ = false;
    	    	isEditable_ = openForEdit;
    	    }
    	    
    	    /**
    	     * The class of the value in row 0 decides the renderer, so the wrapped Boolean columns
    	     * show as check boxes; a null value there falls back to Object.
    	     */
    	    public Class getColumnClass(int c) {
    	    	Object v = getValueAt(0, c);
    	    	return v == null ? Object.class : v.getClass();
    	    }
    	    
    	    /**
    	     * Every cell gives the same answer; both tables are built with false, so no cell is
    	     * editable in place.
    	     */
    	    public boolean isCellEditable(int row, int column) {
    	         return isEditable_;
    	    }  
	    
	    /** remove rows. The highest row nrbs are removed first  */
	    public void removeRows( int[] rows ) {
	      // Deleting from the last index keeps the earlier indices valid: for {1, 3}, row 3 goes
	      // first and then row 1, whereas the other order would shift old row 3 to index 2. The
	      // array must be in ascending order.
	      for (int i = rows.length - 1  ; i >= 0 ; i--) { 
     	        removeRow(rows[i]);
	      }
	    }

    /** get value by column name  */
    public Object getValueAt(int row, String colName) {
      // Linear search by header text; an unknown name leaves colIdx at 0, so the first column is
      // read. Each step is logged at debug level.
      int nbrcolumns = this.  getColumnCount();
      int colIdx = 0;
      AddUserAction.stdlog_.debug("row: " + row + " columnName: " + colName );
      for( int k = 0; k < nbrcolumns; k++ ) {
          AddUserAction.stdlog_.debug("index: " + k + " columnName: " + this.getColumnName( k ) );         
          if (colName.equals( this.getColumnName( k )  )) {
              colIdx = k;
              break;
          }
      }
      // Delegates to DefaultTableModel's index-based getValueAt.
      return getValueAt( row, colIdx );
    }	   
	    
	}
 }
