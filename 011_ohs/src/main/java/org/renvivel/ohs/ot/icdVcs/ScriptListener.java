package org.renvivel.ohs.ot.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.icdVcs.ScriptCmdListener;
import org.renvivel.ohs.masktracker.OTOBChecker;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * The ScriptListener implements the listener for the CCS script calls embodied in
 * the ScriptCmdListener interface provided by the IcdVcs utilities package.
 */
public class ScriptListener implements ScriptCmdListener {

    /** the logger for logging issues in 
     *  ScriptListener. */
    private static Category stdlog_ =
        Category.getInstance(ScriptListener.class);

    /** array of calib OBs to check against the database in GetOB calls. */
    private CalibrationBlock[] cbList;

    public ScriptListener() {
      
    }
    
    public void setBusObjStatusFromEventType(long id, String payload) {
       
       CalibrationBlock ob = null;

       ObjectManager objMgr = ObjectManager.getObjectManager();
		IcdVcsCfg.getCfg();

       //try and get an observation block with that unique ID
		try {
	      // The id is tried first as an ObservationBlock and only on ObjectNotFoundException as a
	      // CalibrationBlock; the cast to CalibrationBlock assumes either lookup yields one.
	      ob = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, 
	                                              Config.getCfg().tableToUniqueId(id,
	                                                                     org.renvivel.ohs.dfs.ObservationBlock.class),
                                              org.renvivel.ohs.dfs.ObservationBlock.class);
		} catch (ObjectNotFoundException e1) {
		    //didn't find. Could be a calibBlock.
    		try {
    		    ob = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, 
                                                        Config.getCfg().tableToUniqueId(id,
                                                                               org.renvivel.ohs.dfs.CalibrationBlock.class),
                                                           org.renvivel.ohs.dfs.CalibrationBlock.class);
    		} catch (ObjectNotFoundException e2) {
    		    //Didn't find calibBlock either
                e2.printStackTrace();
                // Each failure is announced to the user with no parent window, and ob stays null.
                ErrorMessages.announceNoObject( null, e2 );
    		} catch (ObjectIOException e2) {
                e2.printStackTrace();
                ErrorMessages.announceIOError( null, e2 );	    
    		}
		} catch (ObjectIOException e1) {
		    //cant use db
            e1.printStackTrace();
            ErrorMessages.announceIOError( null, e1 );	    
		}
		//nothing found, the error has already been announced
		if (ob == null) {
		    return;
		}
		//Take the payload string, and convert it to something OT understands
		String qcStatus = CalibrationBlock.convertBobEventToStatus(payload);
		
		//If found, update the status
		ob.setStatus(qcStatus);
		// The status is queued on the object manager before the queue tables are touched, so an
		// ObjectIOException below does not undo it.
		objMgr.queueObject(ob);
		
		try {
			// Status "X" also removes the OB from the execution sequence before its status row is
			// updated.
			if (qcStatus.equals("X")){
				//remove from exec sequence
				QueueManager.deleteOBFromExecSequence(ob.getId());
			}
			QueueManager.updateOBStatus(ob.getId(),qcStatus);
		} catch (ObjectIOException ioe){
			stdlog_.error(ioe);
		}
		if (payload.equals("TERMINATED")){
			//nothing is done yet for terminated OBs
		}
    }


    /** 
     * this is the standard way in which pipelines get OBs to execute.
     * Finds all OBs that match the input criteria. Then updates the status
     * of the OBs. Then returns a string representing one or more OBs in extended
     * OBD format.
     * 
     * @return a very large and long String composed from possibly zero or more OBs in extended format.
     */
    public String NextObsBlocks(int maxNum, Boolean CancelFlag) {
        // A cancel request returns an empty string without querying anything.
        if(Boolean.TRUE.equals(CancelFlag)){
            return "";
        }      
        try {
            OTOBChecker obc = new OTOBChecker(maxNum);
            //register with runner thread - wait for it to finish
            SwingUtilities.invokeAndWait(obc);
            
            // now get hold of the answers!
            this.cbList = obc.getOBs();
            
            //Now update the OBs, set their status to "I".
            for (int i =0;i<cbList.length;i++){
        		try {
                   // A failed status update is only logged; the OB is still returned.
                   QueueManager.updateOBStatus(cbList[i].getId(),"I");
			    } catch (ObjectIOException e) {
                   stdlog_.error(e);
			    }            	
            }                     
            
            //finally make a string from all the OBs matching the search criteria.
            String obStr= "";
            if (cbList==null || cbList.length<=0){
            	return obStr;
            }
            // Only the first OB carries the XML header; the rest are appended without one, e.g.
            // three OBs give header+OB1, OB2, OB3.
            obStr = cbList[0].toOBDFormat(true); //xml header
            for (int i=1;i<cbList.length;i++){
            	CalibrationBlock ob = cbList[i];
            	String tmpStr = ob.toOBDFormat(false);
            	obStr+=tmpStr;
            }

            return obStr;

        } catch (java.lang.InterruptedException e) {

            stdlog_.error(e);

        } catch (java.lang.reflect.InvocationTargetException e) {

            stdlog_.error(e);

        }  catch (Exception e) {

            stdlog_.error(e);
           
        } catch (OutOfMemoryError e) {

            stdlog_.error(e);

            OutOfMemoryReport.showMessage();
            // Rethrown after the report so the error is not swallowed.
            throw e;
        }
        return "";
    }
}
