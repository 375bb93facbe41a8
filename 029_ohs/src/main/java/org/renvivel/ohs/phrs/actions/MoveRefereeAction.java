package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class implements the move of referees to a new user.
 */
public class MoveRefereeAction extends ActionSuperclass {
    /**
     * CVS source code version id.
     */
    private static final String rcsid = "$Id: MoveRefereeAction.java,v 1.7 2003/11/17 17:09:07 devuser Exp $";

    /** logging */
    private static Category stdlog_ = Category.getInstance(MoveRefereeAction.class);

    /** name of column of the referee attribute cycle */
    protected static final String CYCLE_COL = "Cycle";

    /** name of column of the referee attribute panel */
    protected static final String PANEL_COL = "Panel";

    /** name of column of the referee attribute OPC subpanel */
    protected static final String OPCSUBPANEL_COL = "OpcSubpanel";

    /** name of column of the referee attribute Emails */
    protected static final String EMAIL_COL = "Email";

    /** name of column of the referee attribute acronym */
    protected static final String ACRONYM_COL = "Acronym";

    /** name of column of the referee attribute if chair */
    protected static final String CHAIR_COL = "Chair";

    /** name of column of the referee attibute if member of OPC */
    protected static final String MEMBER_COL = "Opc member";

    /** parent frame */
    protected JFrame parentFrame_;
	
    /** "cycle" combo box */
    JComboBox cycleId_;

    /** "panel" text field */
    JTextField panel_;

    /** "OPC subpanel" text field */
    JTextField opcSubpanel_;

    /** "email" text field */
    JTextField email_;

    /** "referee acronym" text field */
    JTextField refAcronym_;

    /** "OPC member" checkbox */
    JCheckBox opcMember_;

    /** "chair" checkbox */
    JCheckBox chair_;

    /** reference to pop-up menu item*/
    AddUserAction updateAction_;

    /** 
     * Id of the new user 
     */
    long userId_;

    /**
     * Method called when pop-up menu item action is performed.
     * @param evt event object
     */
    public void actionPerformedImpl(ActionEvent evt) {
	// The wait cursor is restored in the outer finally block, so every exit path, including an
	// early return through a dialog, puts the saved cursor back.
	Cursor saveCursor = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	Connection dbConn = null;
	Statement stmt = null;
	ResultSet rs = null;
	try {
	    //prendo il nuovo EsoUser
	    EsoUser newEsoUser = getUser();
	    // A null user means the dialog was cancelled, left empty or named an unknown id; nothing
	    // is done and no connection is taken.
	    if(newEsoUser != null){
		//prendo il nuovo user id dalla configurazione
		long newUserId = Config.getCfg().uniqueToTableId(newEsoUser.getId());
		if(newEsoUser != null){
		    //prendo il referee da spostare
		    OpcReferee oldRef = updateAction_.getSelectedReferee();
		    // Without a selected referee the only effect is a message; no connection is acquired.
		    if(oldRef != null){			
			dbConn = DBdataHelper.getInstance().acquireConnection();
			// Autocommit is off so that the referee move and the rated move commit together or are
			// rolled back together.
			dbConn.setAutoCommit(false);
			stmt = dbConn.createStatement();
			//conto i proposal assegnati al referee vecchio  
			rs = stmt.executeQuery(Phase1SelectStmt.selCountProposals(oldRef.getUserId(), oldRef.getCycleLabel()));
			String sql;
			int count = 0;
			if (rs.next()) {
			    count = rs.getInt(1);
			    String message = "Referee "+oldRef.getRefereeAcronym()+" has "+count
				+" proposals assigned.\n Confirm move of referee from user "+oldRef.getUserId()+" to user "+newUserId;
			    // Answering No rolls back, although nothing has been written at that point.
			    if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null,message,"Confirmation",JOptionPane.YES_NO_OPTION)){
				//controllo che il nuovo referee non sia gia' referee per lo stesso ciclo
				sql = Phase1SelectStmt.selUserRefereeAcronym(oldRef.getCycleId(), newUserId);
				// This reuses the same statement, which closes the previous count result set.
				rs = stmt.executeQuery(sql);
				stdlog_.debug("Sql statement Referee end ");
				// Any row means the new user already holds a referee for this cycle; moving would
				// give one user two referees in a cycle, so the move is aborted.
				if(rs.next()){
				    //avviso che il nuovo user e' gia' un referee per lo stesso ciclo
				    String name = rs.getString(1);
				    String message2 = " The userid "+newUserId+" is already the referee "+name+" for cycle "+
					oldRef.getCycleLabel()+".\n  Operation aborted.";
				    JOptionPane.showMessageDialog(parentFrame_,message2);
				    // The exception is caught below only to roll back and log; the user has
				    // already been told by the dialog.
				    throw new ObjectIOException(message2);
				}else{
				    //faccio il move user_ref_info
				    sql = Phase1SelectStmt.moveReferee(oldRef.getUserId(), newUserId, oldRef.getCycleId());  
				    stdlog_.debug("Sql statement Referee "+sql);
				    // Both updates run inside one transaction; a failure in the second one reaches
				    // the SQLException handler and undoes the first.
				    stmt.executeUpdate(sql);
				    stdlog_.debug("Sql statement Referee end2 ");
				    
				    // update anche la lista dei rated
				    sql = Phase1SelectStmt.moveRated(oldRef.getUserId(), newUserId, oldRef.getCycleId());
				    stdlog_.debug("Sql statement Referee "+sql);
				    stmt.executeUpdate(sql);
				    stdlog_.debug("Sql statement Referee end3 ");
				    
				    // The cached referee is dropped before commit, so a failed commit still leaves
				    // the list to reload from the database.
				    updateAction_.forgetReferee(oldRef);
				    dbConn.commit();
				}
			    }else{
				dbConn.rollback();
			    }
			}else{		    
			    // A count query returning no row is treated as a database error and rolls back.
			    String error="Sql statement error: "+(Phase1SelectStmt.selCountProposals(oldRef.getUserId(), oldRef.getCycleLabel()));
			    stdlog_.error(error);		   
			    throw new ObjectIOException("No data retreived from select");
			}
		    }else{
			JOptionPane.showMessageDialog(parentFrame_," The referee is not selected ");
		    }
		}
	    }
	} catch(SQLException se){
	    try {
		if(dbConn != null) 
		    dbConn.rollback();
	    }catch(SQLException sqle) {
		stdlog_.error("No Rollback ",sqle);
	    }
	    stdlog_.error("SQLException ",se);
	} catch(ObjectIOException ioe){
	    try {
		if(dbConn != null) 
		    dbConn.rollback();
	    }catch(SQLException sqle) {
		stdlog_.error("No Rollback ",sqle);
	    }
	    stdlog_.error("ObjectIOException ",ioe);
	} catch(ObjectNotFoundException onf){
	    try {
		if(dbConn != null) 
		    dbConn.rollback();
	    }catch(SQLException sqle) {
		stdlog_.error("No Rollback ",sqle);
	    }
	    stdlog_.error("ObjectNotFoundException ",onf);
	} finally {
	    if(dbConn!=null) {
		try {
		    // Autocommit is restored before the connection goes back to the shared helper, so
		    // later users of the connection do not inherit manual transactions.
		    dbConn.setAutoCommit(true);
		    if(stmt!=null) {
			stmt.close();
		    }
		} catch(SQLException sqle) {
		    stdlog_.error("SQLException ",sqle);
		} finally {
		    try {
			// The connection is released even when closing the statement fails.
			DBdataHelper.getInstance().releaseConnection(dbConn);
		    } catch(ObjectIOException ioe) {
			stdlog_.error("No RELEASE connection ",ioe);
		    }  
		}
	    }
	    parentFrame_.setCursor(saveCursor);
	}
    }

    /**
     * Returns null when the dialog is cancelled, the field is blank or the id is not found; the
     * not-found case also shows a message.
     */
    protected EsoUser getUser() throws ObjectIOException, ObjectNotFoundException {
	PhrsObjectManager manager = PhrsObjectManager.getObjectManager();
	// The field model limits input to six characters, so the parsed value fits in an int before it
	// is widened to long.
	JTextField prgid_fld = new JTextField(new IntListModel(6), null, 6);
	// dialog to read the user id of the new referee to add
	SimpleInputDialog siDialog = new SimpleInputDialog(parentFrame_,
							   "Enter new user for selected referee",
							   "Enter user id: ", 
							   new String[]{"user id:"}, 
							   new Component[]{prgid_fld});
	siDialog.show();	    
	EsoUser newEsoUser=null;
	if(siDialog.getUserChoice() == 0){
	    try {
		 if(prgid_fld.getText()!=null && !prgid_fld.getText().trim().equals("")){
		     newEsoUser = (EsoUser)manager.getBusObjNoRecursive((long)Integer.parseInt(prgid_fld.getText()),EsoUser.class);
		 }	  
	    }catch(ObjectNotFoundException e){
		JOptionPane.showMessageDialog(parentFrame_,
					      prgid_fld.getText()+" is not a valid User ID");
	    }
	}
	return newEsoUser;
    }

    /**
     * initialize the member variables. The memeber variables are
     * the GUI components in the dialog.
     */
    private final void initFields() {

	cycleId_ = null;

	panel_ = null;
	opcSubpanel_ = null;
	email_ = null;
	refAcronym_ = null;

	opcMember_ = null;
	chair_ = null;

	userId_ = 0;
    }
    
    /**
     * Create the move referee action object.
     * @param parentFrame parent frame
     * @param title
     * @param userId the id of the user to add
     */
    public MoveRefereeAction(JFrame parentFrame, String title, long userId, AddUserAction updateAction) {
	super(parentFrame, title);
	initFields();
	parentFrame_ = parentFrame;
	updateAction_ = updateAction;
	userId_ = userId;
    }
}
