/*
 * Grants the wot view flag to every referee of a cycle the user chooses. When the action fires, it
 * asks for a cycle in a dialog, loads that cycle's referees, and collects their user ids as
 * strings. It then sends all the ids in one update statement and confirms with a message. A wait
 * cursor is shown while the work runs and restored in the finally block.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

public class AssignRefWotRole extends ActionSuperclass {



  // a frame to use as a parent to dialog boxes
  private JFrame parentFrame_;

  private static final String rcsid =
    "$Id: AssignRefWotRole.java,v 1.4 2004/10/05 13:28:04 asmith Exp $";
  /**
   * Logs the two database exceptions that actionPerformedImpl catches, since no dialog reports
   * them.
   */
  private static Logger stdlog_ = Logger.getLogger(AssignRefWotRole.class);

  public AssignRefWotRole(JFrame parentFrame,
  String title) {

    super(parentFrame, title);
    parentFrame_ = parentFrame;


  }

  /**
   * Gives the wot view role to all referees of a cycle chosen by the user.
   */
  public void actionPerformedImpl(ActionEvent event) {
	
	  boolean winat=true;
	// set a busy cursor
	Cursor currentCursor = parentFrame_.getCursor();
	// The old cursor was saved just above so the finally block can restore it on every path.
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
	try {
				
		      // ask for Cycle
		      Cycle cycle_ = SimpleGuiUtil.getCycleViaDialog(parentFrame_,
			  				"   Apply Ddt role to cycle :");
		
			// A null cycle means the dialog was dismissed, so nothing is written and no message
			// appears.
			if(cycle_!=null){
			StorableObject[] rt=OpcDbaseMgr.getInstance().getObj(null,
						Phase1SelectStmt.wcRefereesByCycle(cycle_.getCycleId()),OpcReferee.class);
		  
			// Holds one id string per referee, in query order; an empty cycle gives an empty array
			// that is still passed to the update.
			String [] r_t=new String[rt.length];  
			for(int i=0;i<rt.length;i++)
			{
		          OpcReferee ref=(OpcReferee)rt[i];
			  r_t[i]=String.valueOf(ref.getUserId());
			}
	  
			// Phase1SelectStmt builds one statement setting the flag for all the ids.
			DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.insertWotViewCcRcFlag(r_t));
		
			// Shown only when the update returned without throwing.
			JOptionPane.showMessageDialog(parentFrame_,"The referees of the cycle "+cycle_.getLabel()+" have now the wot view role.");
	
		}
	}
	catch (ObjectIOException ec) {
		stdlog_.error("",ec);
	}
	catch(ObjectNotFoundException en) {
		stdlog_.error("",en);
	}
	finally {
		// Runs even when an exception escapes, so the frame never keeps the wait cursor.
		parentFrame_.setCursor(currentCursor);
	}
			


  }



}
