package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * Applies affiliations to the users of all referees in a given cycle.
 */
public class AssignRefAffiliation extends UpdateAffiliations {
   
  private static final String rcsid =
    "$Id: AssignRefAffiliation.java,v 1.3 2004/02/17 14:31:55 jdoe Exp $";
   
    
  /**
   * @param parentFrame
   * @param view
   * @param title
   */
  public AssignRefAffiliation(
    JFrame parentFrame,
    DbbView view,
    String title) {

    super(parentFrame, view, title);

  }
   

  /**
   * Asks for a cycle and returns the users of all referees in it.
   */
  public StorableObject[] getUsers()
    throws ObjectNotFoundException, ObjectIOException {

    Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_,
       "   Apply affiliation to cycle :");

    // Starts empty so a cancelled cycle dialog returns a zero-length array, never null.
    StorableObject[] users = new StorableObject[0];
    if ( cycle != null) {
      // The chosen cycle is kept in cycle_ so later steps work on the same cycle.
      cycle_ = cycle;
      // get all the referees in the cycle.
      StorableObject[] allObjects = OpcDbaseMgr.getInstance().getObj(null,
        Phase1SelectStmt.wcRefereesByCycle( cycle.getCycleId()),
          org.renvivel.ohs.dfs.OpcReferee.class);
      // One entry per referee, in query order; users[i] is the user of referee i.
      users =
        new StorableObject[allObjects.length];
      for ( int i=0; i<allObjects.length; i++) {
        OpcReferee ref = (OpcReferee)allObjects[i];
        // A user that is a referee more than once in the cycle appears more than once here.
        users[i] = ref.getUser();
      }

    }

    return users;
   
  }
   
   


}
