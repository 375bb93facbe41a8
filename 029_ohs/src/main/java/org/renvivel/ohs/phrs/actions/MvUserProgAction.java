package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class implements the move of DsUsers' Proposal user to a new user.
 */
public class MvUserProgAction extends ActionSuperclass {
    /**
     * CVS source code version id.
     */
    private static final String rcsid = "$Id: MvUserProgAction.java,v 1.11 2003/11/17 17:09:07 devuser Exp $";

    /** logging */
    private static Category stdlog_ = Category.getInstance(MvUserProgAction.class);

    /** pop-up menu item parent frame */
    private JFrame parentFrame_;

    /** old user id */
    int oldUserId_;

    /** new user id */
    int newUserId_;

    /** CYCLES TO ASSIGN where user missing or not active */
    String[] cyclesUserMissing_;

    /**
     * Method called when pop-up menu item action is performed.
     * @param evt event object
     */
    public void actionPerformedImpl(ActionEvent evt) {

	// All statements are concatenated and sent in one execUpdate call; the order is insert missing
	// affiliations, then move proposals, then delete the old user.
	PhrsObjectManager manager = PhrsObjectManager.getObjectManager();
	Cursor saveCursor = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	StringBuffer sql = new StringBuffer();
	try { 
	    // Reset before each run so that a cancelled or refused getUser leaves no cycles from an
	    // earlier run to insert.
	    cyclesUserMissing_=new String[0];
	    if(getUser()){
		for (int i=0;i<cyclesUserMissing_.length;i++){
		    sql.append(Phase1SelectStmt.insertCyclesMissingUser(cyclesUserMissing_[i],oldUserId_,newUserId_));
		}
		sql.append(Phase1SelectStmt.moveProposed(oldUserId_, newUserId_));
		// The old user is deleted last, after its proposals have been moved to the new user.
		sql.append(Phase1SelectStmt.deleteUser(oldUserId_));

		DBdataHelper.getInstance().execUpdate(sql.toString());

		// Both users are dropped from the object cache because their proposals and affiliations
		// changed in the database.
		manager.forgetBusObj(oldUserId_,EsoUser.class);
		manager.forgetBusObj(newUserId_,EsoUser.class);
	    }
	} catch(ObjectIOException ioe){
	    JOptionPane.showMessageDialog(parentFrame_,"Error :\n "+ioe.getMessage());
	    stdlog_.error("ObjectIOException",ioe);      
	}catch(ObjectNotFoundException onfe){
	    JOptionPane.showMessageDialog(parentFrame_,"Error :\n "+onfe.getMessage());
	    stdlog_.error("ObjectNotFoundException",onfe);      
	}finally {
	    parentFrame_.setCursor(saveCursor);
	}

    }

    /**
     * Method called ato get old user id and new user id.
     * @return boolean true if the new user with id newUserId_
     * is valid for applying new proposals
     * @exception ObjectIOException if something goes wrong querying database
     */
    public boolean getUser() throws ObjectIOException, ObjectNotFoundException {
	// Returns false on cancel, unknown ids, a referee or rater old user, or a No answer; only true
	// leads to any database change.
	boolean ok = false;
	PhrsObjectManager manager = PhrsObjectManager.getObjectManager();
	JTextField newuser_fld = new JTextField(new IntListModel(6), null, 6);
	JTextField olduser_fld = new JTextField(new IntListModel(6), null, 6);
	// dialog to read the user ids
	SimpleInputDialog siDialog = new SimpleInputDialog(parentFrame_,
							   "Assign programs to other user",
							   "Assign programs to other user",
							   new String[]{"old user id:", "new valid user id:"},
							   new Component[]{olduser_fld, newuser_fld});
	siDialog.show();	    
	if(siDialog.getUserChoice() == 0){
	    try {
		StringBuffer message = new StringBuffer();
		// sets the old user id
		oldUserId_ = Integer.decode(olduser_fld.getText()).intValue();
		EsoUser oldUser =  (EsoUser)manager.getBusObjNoRecursive(oldUserId_,EsoUser.class);

		// sets the new user id
		newUserId_ = Integer.decode(newuser_fld.getText()).intValue();
		if (newUserId_ == oldUserId_) {
		    JOptionPane.showMessageDialog(parentFrame_,"Old and new user id should be different.");
		    return false;
		}
		// Both lookups happen before any check, so a missing old or new id ends in the not-found
		// message.
		EsoUser user =  (EsoUser)manager.getBusObjNoRecursive(newUserId_,EsoUser.class);

		// check that the user to be removed is not a referee or a rater
		if(!wasRefereeOrRated(oldUserId_)){		 
		    // assign the affiliations cycle-instutite of the old user's proposals to the new user
		    cyclesUserMissing_=DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selCyclesMissingUser(oldUserId_,newUserId_));		    		   
		    if(cyclesUserMissing_.length>0){
			message.append("Affiliations to be automatically added for the user \""+user.getSurnameDL()+"\": \n ");
		    }		 
		    for(int i=0;i<cyclesUserMissing_.length;i++){
			message.append(cyclesUserMissing_[i]);   
			message.append("\n");
		    }
		    // are you sure?
		    if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null,
			            message.toString()+
				    "\n Sure to move all the proposals \nfrom user "+oldUser.getSurnameDL()+'['+oldUserId_+
					"] to user "+user.getSurnameDL()+'['+newUserId_+"] ?",
				    "Confirmation",JOptionPane.YES_NO_OPTION)){
			ok = true;
		    }
		}
	    } catch(ObjectNotFoundException e){
		JOptionPane.showMessageDialog(parentFrame_,"User id not found.\n It should be both existing user.");
	    }
	}
	return ok;
    }  

    /**
     * method called to check whether the user to be removed is not a referee or a rater;
     * in the positive case error message is displayed,
     * @return boolean, true if the user was a referee or has rated runs
     */
    protected boolean wasRefereeOrRated(long usrId) throws ObjectIOException{
	// Referee entries are checked first; rated runs are queried only when the user has no referee
	// entry.
	boolean ok=false;
	String[] refList=DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selUserReferees(usrId));
	StringBuffer sb = new StringBuffer();
	if(refList.length>0){
	    sb.append("User \""+usrId+"\" to be removed was referee with acronym:\n");
	    for(int i=0;i<refList.length;i++){
		sb.append(refList[i]);   
		sb.append("\n");
	    } 
	    sb.append("before deleting user you should move the referee to new user\n");
	    sb.append(" or delete the referee (if it has not rated runs) ");
	    ok = true;
	}else{
	    // Takes the first value of the count query, so that query is expected to return one row.
	    if(DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selRatedCount(usrId))[0]>0){
		sb.append("User \""+usrId+"\" to be removed has rated runs in cycles:\n");
		refList=DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selRatedCycles(usrId));
		for(int i=0;i<refList.length;i++){
		    sb.append(refList[i]);   
		    sb.append("\n");
		}
		sb.append("before deleting user you should create the referee for the"
			  +"listed cycles.\n");
		sb.append("Then move the created referees to other user");
		ok = true;
	    }

	}
	if(ok){
	    JOptionPane.showMessageDialog(parentFrame_,sb.toString());
	}

	return ok;
    }

    /**
     * initialize the member variables.
     */
    private final void initFields() {
	oldUserId_ = 0;
	newUserId_ = 0;
	cyclesUserMissing_= null;
    }
    
    /**
     * Create the move user programs action object.
     * @param parentFrame parent frame
     * @param title
     */
    public MvUserProgAction(JFrame parentFrame, String title) {
	super(parentFrame, title);
	initFields();
	parentFrame_ = parentFrame;
    }
}
