package org.renvivel.ohs.phase2.icdVcs;

import java.sql.SQLException;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.obHistory.OBHistory;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Implements the Runnable interface and can therefore be put into the Event
 * Queue for the GUI thread.  The setBusObjStatusFromEventType method of
 * ScriptCmds thus sets the status in the GUI correctly, and can then also
 * update the repository.
 */
public class ProcessOBStatusEvents implements Runnable
{
    private String BOBEventType;
    private String idstr;

    public ProcessOBStatusEvents(String BOBEventType, String idstr)
    {
	this.BOBEventType = BOBEventType;
	this.idstr = idstr;
    }

    public void run()
    {
	System.out.println("!!!!!!!!!!!!!!!! Running  ");
	ObjectManager objMgr = ObjectManager.getObjectManager();

	// The BOB event type is mapped to an OB status string before any object is loaded.
	String newStatus = CalibrationBlock.convertBobEventToStatus(BOBEventType);
			       
	// idstr must parse as a long, or a NumberFormatException leaves run. A negative id selects the
	// local disk only.
	long id = Long.valueOf(idstr).longValue();
	CalibrationBlock localOb = null;
	CalibrationBlock dbOb = null;
	boolean gotFromLocal = (id < 0);
	// This default class is used only for database lookups. For a local id it is replaced by the
	// class derived from the id.
	Class theClass = org.renvivel.ohs.dfs.CalibrationBlock.class;

	if (gotFromLocal)
	{
	    // get the disk name
	    theClass = Config.getCfg().getClassFromId(id);
	    
	    // websob will send a negative number if it was retrieved 
	    // from the local disk
	    try {
		localOb = 
		    (CalibrationBlock) objMgr.getBusObj (Media.LOCAL, id, theClass);
	    } catch (ObjectNotFoundException e) {
		// Load failures are printed and reported to the user, and run then stops.
		e.printStackTrace();
		ErrorMessages.announceNoObject(null, e);
	    } catch (ObjectIOException e) {
		e.printStackTrace();
		ErrorMessages.announceIOError(null, e);
	    }
	}
	else
	{
	    // get the id and check if it is an observation block or not
	    try
	    {
		// check if observation block
		dbOb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, 
					  Config.getCfg().
					  tableToUniqueId(id, 
		                          (org.renvivel.ohs.dfs.ObservationBlock.class)),
							   (org.renvivel.ohs.dfs.ObservationBlock.class));
		// oblock case
		// get only the local disk parent
		localOb = (CalibrationBlock) objMgr.getBusObj (Media.LOCAL, dbOb.getCloneParentId(), (org.renvivel.ohs.dfs.ObservationBlock.class));
	    }
	    catch (ObjectNotFoundException e)
	    {
		if (dbOb != null)
		{
		    // the observation block was found but its local parent was not
		    e.printStackTrace();
		    ErrorMessages.announceNoObject(null, e);
		    return;
		}
		// not an observation block
		try
		{
		    // This is reached only when the id is not found as an observation block. It is retried
		    // as a calibration block table id. In both cases the local object is the clone parent
		    // of the database object.
		    dbOb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, 
				  Config.getCfg().tableToUniqueId(id, 
	                        org.renvivel.ohs.dfs.CalibrationBlock.class),
				   org.renvivel.ohs.dfs.CalibrationBlock.class);

		    // calib case
		    // get only the local disk parent
		    localOb = (CalibrationBlock) objMgr.getBusObj (Media.LOCAL, 
	                               dbOb.getCloneParentId(), 
				       (org.renvivel.ohs.dfs.CalibrationBlock.class));
		}
		catch (ObjectNotFoundException ee){
		    ee.printStackTrace();
		    ErrorMessages.announceNoObject(null, ee);
		} catch (ObjectIOException ee){
		    ee.printStackTrace();
		    ErrorMessages.announceIOError(null, ee);    
		}

	    }
	    catch (ObjectIOException e)
	    {
		e.printStackTrace();
		ErrorMessages.announceIOError(null, e);
	    }
	}
		
	// set the clone parent and child, so the status of the
	// equivalent clones both change
	// if the id is negative always set the local
	if (localOb == null)
	    return;
	localOb.setStatus(newStatus);
	// The local copy gets the new status in every mode.
	objMgr.queueObject(localOb);

	// The database copy and the OB history are updated only in visitor mode, or in engineering
	// mode with clone mode on. This matches the condition ScriptCmds uses for template events.
	if ( dbOb != null && ( IcdVcsCfg.getCfg().isInVisitorMode() ||
	     (( IcdVcsCfg.getCfg().isInEngineeringMode() && 
		IcdVcsCfg.getCfg().isInCloneMode()) ) )
	    )
	    {
		dbOb.setStatus(newStatus);
		objMgr.queueObject(dbOb);
		
		// Record the event in the OB history
		
		try
		    {
			System.out.println("Put in call to logs");
		// The history key is the table id converted back from the unique id. The user name must
		// parse as an integer.
		OBHistory.addEvent(Config.getCfg().uniqueToTableId(dbOb.getId()), null,
				   new Integer(
						     Config.getCfg().getUserName()).toString(),
				   OHSApplication.getShortDesc(),
				   localOb.getStatus() );
		    }
		catch (SQLException sqle)
		    {
		    ErrorMessages.announceIOError ( null, sqle );
		    }
	    }
    }


}
