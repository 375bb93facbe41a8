package org.renvivel.ohs.phase2.apps.ot;

import java.awt.Component;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
Configures the ICD classes for the OT.<br>
The methods <code>isInVisitorMode()</code> and <code>isInEngineeringMode()</code>
of the Persistence Config are called. <br>
*/
public class MyIcdVcsCfg extends IcdVcsCfg {
	    protected static Category stdlog_ = Category.getInstance(MyIcdVcsCfg.class);

/*+
 * <p>
 * Method to redefine for getting the correct type.
 * </p>
-*/ 
 public Class getObjType(long selection){
     // The selection is a unique id; it is turned into a table id before the execution sequence
     // view is asked which class it holds.
     long obId = Config.getCfg().uniqueToTableId(selection);
     return ExecutionSequenceBView.getInstance().getView().getClassForId(obId);
   }
// redefine the getObjectClassToSend
public Class getObjectClassToSend(){
    throw new IllegalArgumentException("Illegal Argument Exception. This method should not be called in OT");
  }

public boolean hasValidSelection(){
    // This is logged at debug level on every call; the result is true only while the execution
    // sequence view has an OB selected.
    stdlog_.debug("ot.MyIcdVcsCfg: Has valid selection ");
    return ExecutionSequenceBView.getInstance().isOBSelected();
  }

/**
*<code>getSelections(int)</code>
     * Enables to send to VCS more than one OB.
*
*/
   public long[] getSelections(int numOBs){
       // The view may return null, in which case the debug line is skipped and null goes back to
       // the caller. The array may hold fewer ids than numOBs, so both counts are logged.
       final long [] obSelection = ExecutionSequenceBView.getInstance().getOBsIdFromExecutionSequence(numOBs);
       if (obSelection != null)
         stdlog_.debug("ot.MyIcdVcsCfg: ---->required from Bob " + numOBs + " Ob(s) and returned "+ obSelection.length);
       return obSelection;
   }
    
 /**
  * Returns the id of the queue selected in the OT view manager.
  */
 public long getSelection(Class classRef){
    final OTViewManager mgr = OTViewManager.getOTViewMgr();
    // The class argument is not used; the answer is always the id of the queue selected in the OT
    // view manager.
    return mgr.getSelectedQueue().getId();
 }
  
 public Component getContainer(){
    return null;
 } 

/*+
 * <p>
 * Method to return the DNS name of the Phase2 CCS.
 * </p>
-*/
  public String getCCSServer(){
     return  AppConfig.getAppConfig().getCCSServer(); 
  }
  
/*+
 * <p>
 * Method to check if the system is in visitor mode.
 * </p>
-*/
   public boolean isInVisitorMode(){
        return Config.getCfg().isInVisitorMode();
   }

/*+
 * <p>
 * Method to check if the user selected engineering mode.
 * </p>
-*/
  public boolean isInEngineeringMode(){
        return Config.getCfg().isInEngineeringMode();
  }
    
/*+
 * <p>
 * Method to check if the user selected clone mode.
 * </p>
-*/
   public boolean isInCloneMode(){
        return Config.getCfg().isInCloneMode();
  }

/*+
 * <p>
 * Return user name set in OT
 * </p>
-*/
   public int getUserName(){
	  return   Config.getCfg().getUserName();
  }
  
}
