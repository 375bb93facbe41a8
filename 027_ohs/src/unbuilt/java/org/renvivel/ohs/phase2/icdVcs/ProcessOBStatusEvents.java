package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;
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

  public ProcessOBStatusEvents(String BOBEventType, String idstr){
    this.BOBEventType=BOBEventType;
    this.idstr=idstr;
  }

  public void  run(){

    ObjectManager objMgr = ObjectManager.getObjectManager();

    String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);

    long id = Long.valueOf(idstr).longValue();
    CalibrationBlock cb = null;
    CalibrationBlock dbCb = null;
    Class c = CalibrationBlock.class; 

    // Negative ids are looked up directly in local storage; positive ids are database table ids
    // whose clone parent is the local block.
    if (id < 0) {
      c = Config.getCfg().getClassFromId(id);
      try {
        cb = (CalibrationBlock) objMgr.getBusObj(Media.LOCAL, id, c);
      } catch (ObjectNotFoundException e) {
        e.printStackTrace();
        ErrorMessages.announceNoObject( (Component) null, e);
      } catch (ObjectIOException e) {
        e.printStackTrace();
        ErrorMessages.announceIOError( (Component) null, e);
      }       
    } else {
      try {
        
        // Set the actual CB in memory to the new state
        dbCb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, 
            Config.getCfg().tableToUniqueId( id, ObservationBlock.class), 
            ObservationBlock.class);
        // First tries the id as an observation block; if that block is not found, it falls
        // through to a calibration block lookup.
        cb = (CalibrationBlock) objMgr.getBusObj(Media.LOCAL, dbCb.getCloneParentId(), ObservationBlock.class);
      } catch (ObjectNotFoundException e) {
        if (dbCb != null) {
          // The observation block was found but not its local clone parent
          e.printStackTrace();
          ErrorMessages.announceNoObject( (Component) null, e);
          return;
        }
        // Not an observation block: try it as a calibration block
        try {
          dbCb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, 
              Config.getCfg().tableToUniqueId( id, CalibrationBlock.class), 
              CalibrationBlock.class);
          cb = (CalibrationBlock) objMgr.getBusObj(Media.LOCAL, dbCb.getCloneParentId(), CalibrationBlock.class);
        } catch (ObjectNotFoundException e1) {
          e1.printStackTrace();
          ErrorMessages.announceNoObject( (Component) null, e1);
        } catch (ObjectIOException e2) {
          e2.printStackTrace();
          ErrorMessages.announceIOError( (Component) null, e2);
        }
      } catch (ObjectIOException e3) {
        e3.printStackTrace();
        ErrorMessages.announceIOError( (Component) null, e3);
      }
    }
    
    // If every lookup failed, cb is still null here and the error dialog was the only result.
    if (cb == null)
      return;
    cb.setStatus(status); // update the cb in memory
    objMgr.queueObject(cb); // update the cb in memory
    
    if (dbCb != null && (IcdVcsCfg.getCfg().isInVisitorMode() || 
        (IcdVcsCfg.getCfg().isInEngineeringMode() && 
            IcdVcsCfg.getCfg().isInCloneMode()))){
      // Update DB record status too
      dbCb.setStatus(status);
      objMgr.queueObject(dbCb);
      // Mark OB Execution event for later use
      try {
        // The history is recorded against the table id of the database copy, using the status just
        // set on the local block.
        OBHistory.addEvent( Config.getCfg().uniqueToTableId(dbCb.getId()), null,
                  OHSApplication.getShortDesc(), 
                  (new Integer(Config.getCfg().getAccountId())).toString(), cb.getStatus() ); 
      } catch (SQLException e) {
        ErrorMessages.announceIOError( (Component) null, e);
      }
    }
  }
}
