package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.masktracker.OTOBChecker;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Receives OS script commands for the OT: sets the status of a looked-up OB or CalibrationBlock,
 * and hands out batches of OBs in OBD format.
 */
public class ScriptListener implements ScriptCmdListener
{
    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phase2.apps.ot.icdVcs.ScriptListener.class);
    
    private CalibrationBlock[] cbList;
    
    /**
     * Sets the status of an OB or CalibrationBlock from a received event.
     * @param xidString - the ID of the object in question.
     * @param newStatusString - the event, converted into the new status.
     */
    public void setBusObjStatusFromEventType(long xidString, String newStatusString)
    {
        // The status is changed in memory, then the block is queued on this manager, and the
        // execution sequence database is updated separately through QueueManager.
        ObjectManager om = ObjectManager.getObjectManager();
	IcdVcsCfg.getCfg();

        // Get the matching object, first as an OB, then as a CalibrationBlock.
        CalibrationBlock cb = null;

        try
        {
            // The ID is tried as an ObservationBlock first; only an ObjectNotFoundException falls
            // back to the CalibrationBlock table, while an I/O error skips that second try.
            cb = (CalibrationBlock)om.getBusObj(Media.DBASE,
                                                Config.getCfg().tableToUniqueId(xidString,
                                                                                ObservationBlock.class),
                                                ObservationBlock.class);
        }
        catch(ObjectNotFoundException onfe)
        {
            try
            {
                cb = (CalibrationBlock)om.getBusObj(Media.DBASE,
                                                    Config.getCfg().tableToUniqueId(xidString,
                                                                                    CalibrationBlock.class),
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

        // The lookup failed and has already been reported.
        if(cb == null)
        {
            // Both lookups failed or hit an I/O error, which has been announced already, so no
            // status is set and nothing is queued.
            return;
        }

        // Change the CalibrationBlock's status.
        String newStatus = CalibrationBlock.convertBobEventToStatus(newStatusString);
        cb.setStatus(newStatus);

        final long cbID = xidString;
        final String cbStatus = newStatus;
	// Checked on the object that was found, not on the ID, so ObservationBlock-only steps such as
	// the mask count run only for OBs.
	final Class cbClass = (cb instanceof ObservationBlock)? ObservationBlock.class: CalibrationBlock.class;

	om.queueObject(cb);


        // The block is queued before the database calls; if one of them throws ObjectIOException,
        // the remaining updates are skipped and the error is only logged.
        try
        {
	    // This needs to happen if the OB has been cancelled or finished.
	    if(newStatus.equals("X"))
		{
		    // Remove the OB from the execution sequence, so it will not be found later on.
		    QueueManager.deleteOBFromExecSequence(cb.getId());
            
		    // Increment the execution count for this mask (only applicable for Obs blocks).
		    if (cbClass.equals(ObservationBlock.class))
			{
			    TemplateSignature ts = ((ObservationBlock)cb).getTemplateSignature();
			    if (ts.getInstrumentName().equals("VIMOS"))
				{
				    // Only VIMOS observation blocks increment the mask execution count.
				    MaskDBIO.incExecCount(ts);
				}
			}
		}

            // Update the status of the OB in the execution sequence database.
            QueueManager.updateOBStatus(cb.getId(), newStatus);
        }
        catch(ObjectIOException oioe)
        {
            stdlog_.error(oioe);
        }

        if(newStatusString.equals("TERMINATED"))
        {
        }
    }
    
    
    /**
     * This method is called when the OS wants the VCS to return a list of <code>n</code>
     * OB strings.
     * @param numberToRetrieve - the number to retrieve.
     * @param justAPing - if true, nothing is retrieved.
     * @return A string containing the OBs in OBD format, one after the other, or an empty string.
     */
    public String NextObsBlocks(int numberToRetrieve, Boolean justAPing)
    {
        // Pings get an immediate empty answer.
        if(Boolean.TRUE.equals(justAPing))
        {
            return "";
        }
        
        try
        {
            // Grab the OBs for the OS on the event dispatch thread.
            OTOBChecker checker = new OTOBChecker(numberToRetrieve);
            // invokeAndWait blocks this thread until the checker has run on the event dispatch
            // thread, so its OBs can be read straight after.
            SwingUtilities.invokeAndWait(checker);
            
            
            // Kept in a field, so this list is replaced on every non-ping request.
            cbList = checker.getOBs();

	    // The OBs have been handed to the OS, so they are put into the "I" state.
	    for(int i = 0; i < cbList.length; i++) 
	    {
		// Each update has its own try, so one failing block does not stop the others from being
		// set to "I".
		try
	        {
                    QueueManager.updateOBStatus(cbList[i].getId(), "I");
	        }
	        catch(ObjectIOException oioe)
	        {
		    stdlog_.error(oioe);
	        }
	    }

            if (cbList != null && cbList.length > 0)
            {
                // Only the first block gets true passed to toOBDFormat; the rest are appended with
                // false, for example three blocks give first(true) + second(false) + third(false).
                String strRet = cbList[0].toOBDFormat(true);

                for(int i = 1; i < cbList.length; i++)
                {
                    strRet += cbList[i].toOBDFormat(false);
                }

                return strRet;
            }
            else
            {
                // There are no OBs in the list, return a blank string for the OS to process.
                return "";
            }
        }
        catch(InterruptedException ie)
        {
	        stdlog_.error(ie);
        }
        catch(InvocationTargetException ite)
        {
            stdlog_.error(ite);
        }
        catch(Exception e)
        {
            stdlog_.error(e);
        }
        catch(OutOfMemoryError e)
        {
	        stdlog_.error(e);
            OutOfMemoryReport.showMessage();
            // Rethrown after the report so the error still reaches the caller; every other
            // exception ends in the empty-string return.
            throw e;
        }
            
        return "";
    }
}
