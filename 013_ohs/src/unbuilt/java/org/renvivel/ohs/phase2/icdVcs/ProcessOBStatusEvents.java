/*
 * Applies a status event to a block: the event type is converted to a status, the block is located
 * from its id, and its new status is queued. A negative id names a local block. Any other id is a
 * database table id: the database object is looked up as an ObservationBlock, then as a
 * CalibrationBlock, and the status goes to its local clone parent. In visitor mode, or in
 * engineering mode with clone mode on, the database object is updated as well, and an OB history
 * entry is written.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.sql.SQLException;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.OBHistory;

public class ProcessOBStatusEvents implements Runnable {

  private String BOBEventType;
  private String idstr;

  public ProcessOBStatusEvents(String BOBEventType, String idstr) {
     this.BOBEventType = BOBEventType;
     this.idstr = idstr;
  }

  public void run() {
     ObjectManager objMgr = ObjectManager.getObjectManager();
     String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);
     // Non-numeric text throws NumberFormatException out of run.
     long id = new Long(idstr).longValue();
     CalibrationBlock cb = null;
     CalibrationBlock dbCb = null;
     Class c = CalibrationBlock.class;


     if (id < 0) { 	// Local object (Calibration Block).
        // The local class is derived from the id itself.
        c = org.renvivel.ohs.persistence.Config.getCfg().getClassFromId(id);
        try {      		// Get the object, if it may exists.
           cb = (CalibrationBlock) (objMgr.getBusObj(Media.LOCAL, id, c));
        } catch (ObjectNotFoundException e) {
           e.printStackTrace();
           ErrorMessages.announceNoObject(null,e);
        } catch (ObjectIOException e) {
           e.printStackTrace();
           ErrorMessages.announceIOError(null,e);
         }
     }  else {		    // Database object (Observation Block and its CB clone).
        try {
           // The table id is turned into a unique id for the ObservationBlock table; the local
           // clone parent is then loaded by that copy's parent id.
           dbCb =  (CalibrationBlock) objMgr.getBusObj(Media.DBASE, 
				Config.getCfg().tableToUniqueId(id, ObservationBlock.class), ObservationBlock.class);
           cb =  (CalibrationBlock) objMgr.getBusObj(Media.LOCAL, dbCb.getCloneParentId(), ObservationBlock.class);
        } catch (ObjectNotFoundException e0) {
           // A non-null dbCb means the database lookup worked, so it is not retried as a
           // CalibrationBlock.
           if (dbCb != null) {   // The OB was found but not its local clone parent.
              e0.printStackTrace();
              ErrorMessages.announceNoObject(null,e0);
              return;
           }
           // Maybe this a Calibration Block.
           try {
              // Second attempt with the same table id, against the CalibrationBlock table.
              dbCb =  (CalibrationBlock) objMgr.getBusObj(Media.DBASE, 
				Config.getCfg().tableToUniqueId(id, CalibrationBlock.class), CalibrationBlock.class);
              cb =  (CalibrationBlock) objMgr.getBusObj(Media.LOCAL, dbCb.getCloneParentId(), CalibrationBlock.class);
           } catch (ObjectNotFoundException e) {
              e.printStackTrace();
              ErrorMessages.announceNoObject(null,e);
           } catch (ObjectIOException e) {
             e.printStackTrace();
             ErrorMessages.announceIOError(null,e);
           }
        } catch (ObjectIOException e) {
             e.printStackTrace();
             ErrorMessages.announceIOError(null,e);
        }
     }

     // Let's proceed with the update
     if (cb == null) return;
     // Reached only when the local block was found; every failed lookup above leaves cb null and
     // ends the run with nothing changed.
     cb.setStatus(status);
     objMgr.queueObject(cb);
     // The mode rule matches the one OBChecker uses when it decides whether to clone.
     if (dbCb != null && (IcdVcsCfg.getCfg().isInVisitorMode() ||
         IcdVcsCfg.getCfg().isInEngineeringMode() && IcdVcsCfg.getCfg().isInCloneMode())) {
         dbCb.setStatus(status);
         objMgr.queueObject(dbCb);
         try {
           // The history entry uses the table id converted back from the unique id, and the status
           // just set. The user name must be numeric text, or Integer throws
           // NumberFormatException.
           OBHistory.addEvent(Config.getCfg().uniqueToTableId(dbCb.getId()), null, OHSApplication.getShortDesc(), 
                                                   new Integer(Config.getCfg().getUserName()).toString(), cb.getStatus());
        } catch (SQLException e) {
           ErrorMessages.announceIOError(null,e);
        }
     }
  }

}
