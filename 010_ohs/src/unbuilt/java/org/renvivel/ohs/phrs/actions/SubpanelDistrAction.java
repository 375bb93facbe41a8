package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl;

/**
 * Distribute Programmes to Subpanels - do automatic simple distribution of programmes to 
 * the correct scientific panels.
 *<BR>
 * Action class for  <code>JMenuItem</code>
 * for the distribution of the programmes to the default subpanels
 * Called from 
 * <code>org.renvivel.ohs.apps.actions.ActionSuperclass</code>
 * For details see the attributes pf 
 * the class <code>JMenuItem</code>
 * @see javax.swing.JMenuItem
 */
public class SubpanelDistrAction extends ActionSuperclass
{
  
	// ----- private members
  /**
   * Reference to the parent frame, 
   * for details see definition
   * in super-class <code>JFrame</code>
   * @see javax.swing.JFrame
   */
  private JFrame parentFrame_;

  private static final String rcsid = "$Id: SubpanelDistrAction.java,v 1.16 2004/02/17 14:31:55 devuser Exp $";

  static Class subpanelDistrActionClass;

  private static Category stdlog_ = 
    Category.getInstance(
    subpanelDistrActionClass == null 
    ? (subpanelDistrActionClass = 
    loadClass("org.renvivel.ohs.phrs.actions.SubpanelDistrAction")) 
    : subpanelDistrActionClass);


  /**
   * Constructor
   * @param frame JFrame : the parent frame for the action operations
   * @param title String: the label to be assigned to the action
   */
  public SubpanelDistrAction(JFrame frame, String title)
  {
    super(frame,title);
    parentFrame_ 	= frame;
  }

  /**
   * Executes the action performed when user selects this menuItem.
   * @param e The action event.
   */
  public void actionPerformedImpl(ActionEvent e)
  {

    //Set mouse cursor to hour glass
    Cursor origCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(
			   Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

  
    try  {		
      boolean performDistribution = true;

      // A null cycle means the dialog gave no cycle, and nothing is distributed.
      Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_);

      if(cycle!=null) {
	String period = cycle.getLabel();

	stdlog_.debug("Distributing to cycle " + period);

	// more than one subpanel means programmes were already distributed
	if (DBdataHelper.getInstance().readIntArray(
	      Phase1SelectStmt.selOpcSubpanelsFromProgrammes(cycle.getCycleId())).length > 1) {
	  Object[] message = {"Programs are already assigned to subpanels. Are you sure you want to continue?"};
	  int option = 
	    JOptionPane.showConfirmDialog(parentFrame_,
					  message,
					  "Run subpanel distribution?",
					  JOptionPane.OK_CANCEL_OPTION);
	  // Only cancel or closing the dialog stops the run; OK keeps performDistribution true.
	  switch (option) {
	  case JOptionPane.CANCEL_OPTION :
	  case JOptionPane.CLOSED_OPTION :  
	    performDistribution = false;
	    break;
	  }
	}
	
	if (performDistribution == true) {
	  //do the programme distribution for semester provided
	  new ProgDistributionManagerImpl(period).distributeToPanels(period);

	}
      }

    } catch (ObjectIOException exc)  {
     // Errors are logged and reported to the user; the cursor is still restored by
     // finally.
     stdlog_.error("can't get period", exc);
     JOptionPane.showMessageDialog(parentFrame_,
				   "Subpanel distribution failed or is incomplete: " + exc.getMessage(),
				   "Subpanel distribution",
				   JOptionPane.ERROR_MESSAGE);
     return;
    } catch (ObjectNotFoundException exc1) { 
      stdlog_.error("can't get period", exc1);
      JOptionPane.showMessageDialog(parentFrame_,
				    "Subpanel distribution failed or is incomplete: " + exc1.getMessage(),
				    "Subpanel distribution",
				    JOptionPane.ERROR_MESSAGE);
      return;
    }
    finally {
      parentFrame_.setCursor(origCursor);
    }
  }


  static Class loadClass( String className ) {
    try {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }



} //distribute programmes to subpanels
