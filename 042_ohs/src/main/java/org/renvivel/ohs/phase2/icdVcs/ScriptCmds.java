package org.renvivel.ohs.phase2.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Handles OS script commands for the service: it sets statuses on local blocks and their database
 * clones, and returns the next OB in OBD format.
 */
public class ScriptCmds implements ScriptCmdListener
{
    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phase2.icdVcs.ScriptCmds.class);
    
    private CalibrationBlock cb_;
    private CalibrationBlock cbClone_;
    
    /**
     * Changes the status of an object based on a notification from the Observation
     * Software, and queues the changed object.
     * @param newStatusString - the status of the object as reported by the OS.
     * @param idString - the ID of the CalibrationBlock.
     */
    public void setBusObjStatusFromEventType(String newStatusString, String idString)
    {
        ObjectManager om = ObjectManager.getObjectManager();
        
        String newStatus = CalibrationBlock.convertBobEventToStatus(newStatusString);
    	System.out.println("ID Str " + idString);
        // Throws NumberFormatException if the ID is not numeric; the exception is not caught here.
        long xidString = Long.valueOf(idString).longValue();
    	System.out.println("LOCAL ID  " +  Config.getCfg().tableToUniqueId(xidString, ObservationBlock.class));
        // Get the matching object.
        final CalibrationBlock cb;
        final CalibrationBlock cbOfClone;

        CalibrationBlock _cb = null;
        CalibrationBlock _cbOfClone = null;
	Class classForBus = CalibrationBlock.class;

	// A negative ID is looked up only on local media, and the class is taken from the ID; any
	// lookup failure is silently ignored and leaves cb null.
	if(xidString < 0)
	  {
	    classForBus = Config.getCfg().getClassFromId(xidString);
	    try
	      {
		// Nothing is assigned to the clone in this branch.
		_cb = (CalibrationBlock)om.getBusObj(Media.LOCAL, xidString, classForBus);
	      }
	    catch(ObjectNotFoundException onf)
	      {
	      }
	    catch(ObjectIOException oioe)
	      {
	      }
	   }
        else
        {
            try
            {
                // A non-negative ID names the database clone; the block whose status changes is
                // the clone's local parent, found through getCloneParentId.
                _cbOfClone = (CalibrationBlock) om.getBusObj(Media.DBASE,
                                            Config.getCfg().tableToUniqueId(xidString,
                                                                            ObservationBlock.class),
                                            ObservationBlock.class);

                // Get the local parent of the clone as well.
                _cb = (CalibrationBlock) om.getBusObj(Media.LOCAL,
                                                    _cbOfClone.getCloneParentId(),
                                                    ObservationBlock.class);
            
            }
            catch(ObjectNotFoundException onfe)
            {
                try
                {
                    // Fallback when no ObservationBlock matches: the same ID is tried in the
                    // CalibrationBlock table, and its parent is read as a CalibrationBlock.
                    _cbOfClone = (CalibrationBlock) om.getBusObj(Media.DBASE,
                                                Config.getCfg().tableToUniqueId(xidString,
                                                                                CalibrationBlock.class),
                                                CalibrationBlock.class);
                
                
                    _cb = (CalibrationBlock) om.getBusObj(Media.LOCAL,
                                                    _cbOfClone.getCloneParentId(),
                                                      CalibrationBlock.class);

                }
                catch(ObjectNotFoundException e)
                {
                    e.printStackTrace();
                    ErrorMessages.announceNoObject(null, e);
                }
                catch(ObjectIOException e)
                {
                    e.printStackTrace();
                    ErrorMessages.announceIOError(null, e);
                }
            }
            catch(ObjectIOException oioe)
            {
                oioe.printStackTrace();
                ErrorMessages.announceIOError(null, oioe);
            }
        }

	cb = _cb;
	cbOfClone = _cbOfClone;

        // The object could not be found.
        if(cb == null)
        {
            // Reached after any failed lookup; the database errors have already been announced.
            return;
        }

        // Change the CalibrationBlock's status.
        cb.setStatus(newStatus);

        final String cbStatus = newStatus;

	om.queueObject(cb);

	/* Now also update the clone in visitor mode or engineering/cloning mode. */

	if(cbOfClone != null &&
	  (IcdVcsCfg.getCfg().isInVisitorMode() || 
	  (IcdVcsCfg.getCfg().isInEngineeringMode() &&
	   IcdVcsCfg.getCfg().isInCloneMode())))
        {
	    // In these modes the clone is given the same status as the parent and is queued as well;
	    // for a negative ID the clone was never looked up, so that case is skipped.
	    cbOfClone.setStatus(cbStatus);
     	    om.queueObject(cbOfClone);
	}

    }

    
    /**
     * This method is called when the OS wants the VCS to return the next OB string.
     * @param numberToRetrieve - the number to retrieve.
     * @param justAPing - if true, nothing is retrieved.
     * @return The OB in OBD format, or an empty string.
     */
    public String NextObsBlocks(int numberToRetrieve, Boolean justAPing)
    {
        stdlog_.debug(">>> Cmds.NextObsBlocks("+numberToRetrieve+", "+justAPing+")");
        
        // Pings get an immediate empty answer.
        if(Boolean.TRUE.equals(justAPing))
            return "";
        
        try
        {
            // Grab an OB for the OS on the event dispatch thread.
            OBChecker checker = new OBChecker(Media.LOCAL);
            // Blocks until the checker has run on the event dispatch thread, so getOB and
            // getOBClone can be read straight after.
            SwingUtilities.invokeAndWait(checker);
            
            cb_ = checker.getOB();
            // Both are kept in fields and are overwritten on each non-ping call, even when no OB
            // is found.
            cbClone_ = checker.getOBClone();
            
            // Only the single block from the checker is returned, whatever numberToRetrieve asks
            // for.
            if (cb_ != null) return cb_.toOBDFormat(true);
        }
        catch(InterruptedException ie)
        {
            ie.printStackTrace();
        }
        catch(InvocationTargetException ite)
        {
            ite.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
            OutOfMemoryReport.showMessage();
            // Rethrown after the report; every other failure is printed and falls through to the
            // empty string.
            throw e;
        }
            
        return "";
    }     
}
