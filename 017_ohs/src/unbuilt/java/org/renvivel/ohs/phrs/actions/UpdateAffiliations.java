/*
 * Finds the web-letters users of a cycle and, for each one with no affiliation for that cycle's
 * id, offers to copy their last affiliation into the cycle. actionPerformedImpl shows a wait
 * cursor, fetches users with getUsers and passes them to the instance updateUserAffiliation, which
 * counts the gaps and delegates each one to the static overload. That overload asks the user to
 * confirm and then stores the changed user through OpcDbaseMgr. Class objects used in queries are
 * cached lazily in static fields through loadClass.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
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
 * Creates the missing affiliations of the users of a cycle
 *
 */
public class UpdateAffiliations extends ActionSuperclass { 
 
    /**
     * Configuration key read through OHSConfig by both constructors.
     */
    private String WEB_KEY="phrs.letters.affiliation.append";
  /**
     * Reference to the PHRS Cycle
     */
   protected Cycle cycle_;
    /**
     * Body of the template
     */
    public String templateBody="phrs.letters.mail.body";
    
  /**
     * Reference to the parent frame
     */

    protected JFrame parentFrame_;
  /**
     * Reference to the PHRS's panel 
     */
   protected DbbView view_;
  
   JTextField email_=null;
   JTextField subj_=null;
   JTextArea body_=null;
  private static final String rcsid =
    "$Id: UpdateAffiliations.java,v 1.9 2004/04/27 10:13:24 auser Exp $";

  /**
   * The class level logging category.
   */
  protected static Logger stdlog_ =
      Logger.getLogger( UpdateAffiliations.updateAffiliationsClass == null ? 
	updateAffiliationsClass = 
	loadClass("org.renvivel.ohs.phrs.actions.UpdateAffiliations"):
	UpdateAffiliations.updateAffiliationsClass);

  /**
   * Static fields default to null, so the stdlog_ initializer above, which runs first, takes the
   * loadClass branch and fills this field.
   */
  static Class updateAffiliationsClass;
  /**
   * Shared by getUsers and the static updateUserAffiliation; null until the first query or update
   * loads it.
   */
  static Class esoUserClass;
  
    /** 
     * Constructor
     * @param parentFrame the parent frame
     */
  public UpdateAffiliations( JFrame parentFrame,DbbView view,String title,Cycle cycle) {
    super(parentFrame,title);
    parentFrame_=parentFrame;
    cycle_ = cycle;
    view_ = view;
    String appendedMSG=OHSConfig.getInstance().getValue(WEB_KEY);
   
      
  }

  /** 
     * Constructor
     * @param parentFrame the parent frame
     */
  public UpdateAffiliations( JFrame parentFrame,DbbView view,String title) {
    super(parentFrame,title);
    parentFrame_=parentFrame;
    // With no cycle given, a default Cycle is used, so getUsers and the affiliation check read
    // whatever period and cycle id its no-argument constructor sets.
    cycle_ = new Cycle();
    view_ = view;
     String appendedMSG=OHSConfig.getInstance().getValue(WEB_KEY);
 
  }

  /**
   * Action to be taken when the button is pressed.
   *
   */
  public void actionPerformedImpl( ActionEvent e) {


     // Change the pointer to indicate to the user a wait action
     Cursor oldCursor=parentFrame_.getCursor();
     parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
    try {
      // An exception from the query or from an update ends the loop early, so later users are not
      // processed and the completion dialog is not shown.
      updateUserAffiliation(getUsers());
    }
    catch (ObjectNotFoundException ex) {
      // Failures are only logged; no dialog reports them.
      stdlog_.error(ex);
    }
    catch (ObjectIOException ex) {
      stdlog_.error(ex);
    }
    finally {
      // Runs on success and failure alike, so the wait cursor is always reset.
      parentFrame_.setCursor(oldCursor);
    }
  }
    /**
    * @return the web letters users of the cycle
    */
	public StorableObject[] getUsers() throws ObjectNotFoundException, ObjectIOException {
		// Users are selected by the cycle's period, while the missing-affiliation check uses the
		// cycle id.
		return OpcDbaseMgr.getInstance().getObj(
                Phase1SelectStmt.wcAllWebLettersUsersTables(),
                Phase1SelectStmt.wcAllWebLettersUsers(cycle_.getPeriod()),
                esoUserClass == null
                ? esoUserClass = loadClass("org.renvivel.ohs.dfs.EsoUser")
                : esoUserClass);
	}

    
  protected void updateUserAffiliation(StorableObject [] users)
      throws ObjectIOException{

    EsoUser user;
    int missing=0;
   
    for(int i=0; i< users.length; i++){
      user=(EsoUser) users[i];
      // The user has no affiliation for this cycle
      if( user.getAffiliation(cycle_.getCycleId()) == null) {
	// Counted before any confirmation, so the final total includes users who were declined or
	// skipped; for example, three users lacking an affiliation, one declined, still reports 3.
	missing++;
	updateUserAffiliation(cycle_,user);
      }
    }
    // Shown once, after every user has been checked.
    JOptionPane.showMessageDialog(parentFrame_,
				    "Operation completed:\n there were "+missing+" users with missing affiliations "
				   );
  } 
  
	/**
	 * Static, so it can run without an action instance; it uses only the static logger and class
	 * cache.
	 */
	public static void updateUserAffiliation(Cycle cycle, EsoUser user) throws ObjectIOException {

		Affiliation lastAffiliation = user.getLastAffiliation();

		// A user with no affiliation at all is warned about and left unchanged.
		if (lastAffiliation == null) {

			String msg = "The user " + user.getSurnameDL() +
					" having id " + user.getTableId() +
					" has no affiliations. No update";
			stdlog_.warn(msg);
			JOptionPane.showMessageDialog(null, msg);
		} else {

			String affInstitution = lastAffiliation.getInstitution();

			// Copies id, country code and institution from the last affiliation, but takes period
			// and cycle id from the target cycle.
			Affiliation aff =
					new Affiliation(lastAffiliation.getId(),
					cycle.getPeriod(),
					cycle.getCycleId(),
					lastAffiliation.getCountryCode(),
					affInstitution,
					0);

			// If the user accepts the creation of the new affiliation we can continue
			if (JOptionPane.showConfirmDialog(null,
					"Confirm creation of missing affiliation for user " +
					"\"" + user.getSurname() + "\"" +
					" with id: " + user.getTableId() +
					".\n The affiliation: " +
					"\"" + affInstitution + "\"\n" +
					" and the country " + lastAffiliation.getCountryCode() + " \n" +
					" from cycle " + lastAffiliation.getCycleLabel() + " \n" +
					" is assigned to cycle " + cycle.getLabel() + ".\n" +
					" N.B. the new affiliation is:" + "\"" + aff.getInstitution() + "\"",
					"Confirm update of affiliation",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

				// Reached only on YES; choosing No or closing the dialog writes nothing.
				user.setAffiliation(aff);

				// Stores the whole user object, including the affiliation just set.
				OpcDbaseMgr.getInstance().update(
                            user,
						    esoUserClass == null ?
                            esoUserClass = loadClass("org.renvivel.ohs.dfs.EsoUser") :
                            esoUserClass);
			}
		}
	}

  /**
   * Helper method that loads a class.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Wrapped in an Error, so the ObjectIOException handlers of callers do not catch a missing
      // class.
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
