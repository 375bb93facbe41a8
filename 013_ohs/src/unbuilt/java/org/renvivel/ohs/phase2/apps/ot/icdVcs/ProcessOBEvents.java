/*
 * Applies one BOB event to a block: it loads the block from the database, first as an observation
 * block and then as a calibration block, turns the event type into a status, sets it on the object
 * and queues it. An executed status ("X") also removes the block from the OT execution sequence
 * and, for VIMOS observation blocks, raises the mask execution count before the status is written
 * to the database. Failures are announced through ErrorMessages with a null parent component.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;


public class ProcessOBEvents implements Runnable{
	private String BOBEventType;
	private long obId;
	
	
	public ProcessOBEvents(long obId, String BOBEventType){
		this.BOBEventType=BOBEventType;
		this.obId=obId;
	}
	
	public void run(){
		
		ObjectManager objMgr = ObjectManager.getObjectManager();
		IcdVcsCfg cfg = IcdVcsCfg.getCfg();
		CalibrationBlock cb = null;

		try {
			// Try it as an observation block first.
			cb =
					( CalibrationBlock ) 
						objMgr.getBusObj( Media.DBASE,
		                                  Config.getCfg()
							            		.tableToUniqueId(obId,
		                                                         ObservationBlock.class),
		                                  ObservationBlock.class);
		} 
		catch (ObjectNotFoundException e) {
			// The same number is mapped to a unique id per class, so a miss as an observation
			// block is retried as a calibration block.
			try {
			// may be calibration block!!!!
				cb =
						( CalibrationBlock )
							objMgr.getBusObj(Media.DBASE,
											  Config.getCfg()
												 .tableToUniqueId( obId,
		                                                           CalibrationBlock.class),
		                                      CalibrationBlock.class);
			}
			catch (ObjectNotFoundException e1) {
				e1.printStackTrace();
                ErrorMessages.announceNoObject(null, e1);
			}
			catch (ObjectIOException e2) {
				e2.printStackTrace();
                ErrorMessages.announceIOError(null, e2);
			}
		}
		catch (ObjectIOException e) {
			e.printStackTrace();
            ErrorMessages.announceIOError(null, e);
		}
		
		// Neither lookup found the block, or an error was already announced; nothing is updated.
		if (cb == null)
			return;
		String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);
		cb.setStatus(status);
		objMgr.queueObject(cb);
		
		
		long obId_ = obId;
		String status_ = status;
		Class objType = CalibrationBlock.class;
		if(cb instanceof ObservationBlock) {
			objType = ObservationBlock.class;
		}
		
		try {
			// If status is Executed - then need to do some processing:
			if(status.equals("X")) {
				
					// remove it from the OT execution sequence
					long [] ids = new long[1];
					ids[0] = cb.getId();
					QueueManager.deleteOBFromOTExecSequence(ids);

					// The mask count is raised only for observation blocks whose template
					// signature names VIMOS.
					if(objType.equals(ObservationBlock.class)){
						ObservationBlock ob_ = (ObservationBlock) cb;
						TemplateSignature ts = ob_.getTemplateSignature();
					
						// need to increment execution count if VIMOS
						if(ts.getInstrumentName().equals("VIMOS")) {
							MaskDBIO.incExecCount(ts);
						}
					}
			}	  

	 		// The database status is written for every found block, after the executed-status
	 		// steps; an IO error here is announced but not rethrown.
	 		QueueManager.updateOBStatus( cb.getId(), status);
		} catch (ObjectIOException e) {
			ErrorMessages.announceIOError(null, e);
		}	
	}  
}
