package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Extension of abstract class <code>ActionSuperclass</code>
 * that creates the missing affiliations of the web letters users
 * for the cycle, copying the last known affiliation of each user.
 * <BR>
 * The used methods are for this sub-class are :
 * <BR>
 * 1) constructor : with modal dialog
 * <BR>
 *
 */
public class UpdateAffiliations extends ActionSuperclass 
{

	//-----------------------------------------------------------------------------------------------
	// WEB CONSTANTS
	private String WEB_KEY            = "phrs.letters.affiliation.append";
	
	private static final String WEB_MARK           = "WEB update:";
	
	protected Cycle cycle_;
	public String templateBody = "phrs.letters.mail.body";
	
	
    /**
     * Reference to the parent JAVA frame, 
     * for details see definition
     * in super-class <code>JFrame</code>
     * @see javax.swing.JFrame
     */
    protected JFrame      parentFrame_;

    /**
     *  Reference to the table
     * where data are shown
     * @see org.renvivel.ohs.core.dbb.client.DbbView
     */
    protected DbbView     view_;      

	 
	// EMAIL RELATED STUFF ---------------------------------------------
	JTextField email_ = null;
	JTextField subj_  = null;
	JTextArea  body_  = null;

	
	
	private static final String rcsid = "$Id: UpdateAffiliations.java,v 1.7 2004/02/17 14:31:55 devuser Exp $";

	static Class updateAffiliationsClass;
	static Class esoUserClass;

	/** Standard Log for the package */
	protected static Category stdlog_ = 
 	Category.getInstance(updateAffiliationsClass == null ? (updateAffiliationsClass = loadClass( "org.renvivel.ohs.phrs.actions.UpdateAffiliations" )) : updateAffiliationsClass);
	

   /**
    * Constructor
    *
    * @param iframe JFrame containing the menu.
    * @param view DbbView: the dbb view on which the user will select the rows 
    * @param code String: the code of the request
    * @param cycle Cycle: the cycle to update the affiliations for
    *
    */
   public UpdateAffiliations(JFrame iframe, DbbView view, String code, Cycle cycle) 		
   {
		super(iframe,code);
		this.parentFrame_=iframe;
		this.cycle_ = cycle;
		this.view_ = view;
		// The returned value is discarded, so this call has no effect on the action's state.
		OHSConfig.getInstance().getValue(WEB_KEY);
	}
	public UpdateAffiliations(JFrame iframe, DbbView view, String code) 		
   {
		super(iframe,code);
		this.parentFrame_=iframe;
		// A default Cycle is used here, so the cycle id and period come from whatever a new Cycle
		// holds.
		this.cycle_ = new Cycle();
		this.view_ = view;
		OHSConfig.getInstance().getValue(WEB_KEY);
	}

	
	public void actionPerformedImpl(ActionEvent e) 
	{
		//Set mouse cursor to hour glass
		Cursor origCursor = parentFrame_.getCursor();
		parentFrame_.setCursor(
			Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
		try {
			// Errors are only logged; the user sees no message when the user query or an update
			// fails.
			updateUserAffiliation(getUsers());    
		} catch (ObjectNotFoundException ee) {
			stdlog_.error(ee);
		} catch (ObjectIOException ee) {
			stdlog_.error(ee);
		} finally {
			parentFrame_.setCursor(origCursor);
		}    
	}
	
	
	/*************************************************************************/
	public StorableObject[] getUsers() 
	throws ObjectNotFoundException, ObjectIOException {
		
		// The EsoUser class is loaded lazily and cached in esoUserClass for later calls.
		StorableObject[] sobj = OpcDbaseMgr.getInstance().getObj(
										Phase1SelectStmt.wcAllWebLettersUsersTables(), 
										Phase1SelectStmt.wcAllWebLettersUsers(cycle_.getPeriod()),
										esoUserClass == null ? (esoUserClass = loadClass( "org.renvivel.ohs.dfs.EsoUser" )) : esoUserClass);
											
											
		return sobj;
	}
	
	/*************************************************************************/
	protected void updateUserAffiliation(StorableObject[] objects) throws ObjectIOException {
		
		EsoUser su;
		int c = 0;
		
		
		
		for (int i=0;i<objects.length;i++)	{		
			su = (EsoUser)objects[i];
			// Only users with no affiliation for this cycle id are counted and offered an update.
			if (su.getAffiliation(cycle_.getCycleId()) == null) {
				c++;
				updateUserAffiliation(cycle_,su);
			}
		}
				// The count includes users the confirmation later declined or who had no
				// affiliation at all, so it counts candidates, not updates.
				JOptionPane.showMessageDialog(parentFrame_,"Operation completed:\n there were "+c+" users with missing affiliations ");
	
	}
	
		
	/*************************************************************************/
	/*********************** STATIC METHOD ***********************************/
	/*************************************************************************/
	
	public static void updateUserAffiliation(Cycle cycle, EsoUser user) throws ObjectIOException {
		Affiliation last = user.getLastAffiliation();
		
		// Users without any earlier affiliation are skipped with a warning, as nothing can be
		// copied.
		if (last == null) {
			String msg = "The user "+user.getSurnameDL()+" having id "+user.getTableId()+" has no affiliations. No update";
			stdlog_.warn(msg);
			JOptionPane.showMessageDialog(null,msg);
		} else  {
			
			// Strips an earlier WEB_MARK first so that copying the same affiliation again yields
			// one prefix, not a growing chain.
			String st = last.getInstitution().replaceFirst(WEB_MARK,"");
			// The new affiliation keeps the old id and country but takes the target cycle's period
			// and id; the institution is marked with WEB_MARK.
			Affiliation aff = new Affiliation(last.getId(),cycle.getPeriod(),cycle.getCycleId(),last.getCountryCode(),WEB_MARK+st,0);
			int opt;
			opt=JOptionPane.showConfirmDialog(null, "Confirm creation of missing affiliation for user \""+
																						user.getSurname()+"\" with id: "+user.getTableId()+
																						".\n The affiliation: \""+st+"\"\n and the country "+last.getCountryCode()+" \n from cycle "+last.getCycleLabel()+
																						" \n is assigned to cycle "+cycle.getLabel()+
																						".\n N.B. the new affiliation is:\""+aff.getInstitution()+"\"", 
																						"Confirm update of affiliation", JOptionPane.YES_NO_OPTION);
		
			
			// Only a YES answer writes to the database; NO or closing the dialog leaves the user
			// unchanged.
			if (opt == JOptionPane.YES_OPTION) {
				// add the affiliatin
				user.setAffiliation(aff);
				OpcDbaseMgr.getInstance().update(user,esoUserClass == null ? (esoUserClass = loadClass( "org.renvivel.ohs.dfs.EsoUser" )) : esoUserClass);
			}
	  }
	}

	
	/**
	 * Load the corresponding class
	 */
	static Class loadClass( String __className ) {
	 try {
	  return Class.forName( __className );
	 }
	 catch( ClassNotFoundException e ) {
	  throw new NoClassDefFoundError( e.getMessage() );
	 }
	}
  
} // class
