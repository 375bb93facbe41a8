/*
 * Applies one block event from VCS. It finds the block in the database and converts the event type
 * into a status. It sets that status on the object, queues it and records it through QueueManager.
 * It is a Runnable so the caller can run it on the Swing event thread. A status of "X" also
 * removes the block from the OT execution sequence and, for VIMOS observation blocks, raises the
 * mask execution count.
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

/**
 * Provides the operation to apply OB events sent by
 * VCS to the OT GUI.
 */
public class ProcessOBEvents implements Runnable {

    /**
     * Raw event type from VCS; run() converts it to a status code.
     */
    private String BOBEventType;
    /**
     * Table id of the block; run() converts it to a unique id for each candidate class before
     * lookup.
     */
    private long obId;

    /**
     * Creates new <it>ProcessOBEvents</it> object
     */
    public ProcessOBEvents(long obId, String BOBEventType) {
        this.BOBEventType = BOBEventType;
        this.obId = obId;
    }
    

    /**
     *   implements run method from Runnable interface. Sets the status of the
     *   observing or calibration block in the OT GUI
     */
    public void run() {
        ObjectManager objMgr =
                ObjectManager.getObjectManager();
        IcdVcsCfg.getCfg();
        
        CalibrationBlock cb = null;
        try{
            // The id is first tried as an ObservationBlock. Only a not-found result falls back to
            // CalibrationBlock, while an I/O error on the first try is reported and skips the
            // fallback.
            cb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE,
                    Config.getCfg().tableToUniqueId(obId,ObservationBlock.class),
                    ObservationBlock.class);
        }
        catch(ObjectNotFoundException e){
            
            try{
                cb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE,
                    Config.getCfg().tableToUniqueId(obId,CalibrationBlock.class),
                    CalibrationBlock.class);
            }
            catch(ObjectNotFoundException e1){
                e1.printStackTrace();
                ErrorMessages.announceNoObject(null, e1);
            }
            catch(ObjectIOException e2){
                e2.printStackTrace();
                ErrorMessages.announceIOError(null, e2);
            }
        }
        catch(ObjectIOException e3){
            e3.printStackTrace();
            ErrorMessages.announceIOError(null, e3);
        }
                
        // Any failed lookup leaves cb null after its dialog, and the event is dropped.
        if (cb == null)
            return;
        String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);
        cb.setStatus(status);
        // The in-memory object gets its new status and is queued before the database updates
        // below.
        objMgr.queueObject(cb);
        
        final long obId_ = obId;
        final String status_ = status;
        
        Class objTemp = CalibrationBlock.class;
        // The class comes from the runtime type of the loaded object, so a block found by the
        // fallback lookup counts as CalibrationBlock.
        if(cb instanceof ObservationBlock)
            objTemp = ObservationBlock.class;
        final Class objType = objTemp;
        
        
        try{
            // For status X, the block is removed from the OT execution sequence by its id, and
            // VIMOS observation blocks have their mask execution count raised through their
            // template signature.
            if(status.equals("X")){
                long[] ids = new long[1];
                ids[0] = cb.getId();
                QueueManager.deleteOBFromOTExecSequence(ids);
                //increase count in db
                if(objType.equals(ObservationBlock.class)){
                    TemplateSignature ts = ((ObservationBlock)cb).getTemplateSignature();
                    if(ts.getInstrumentName().equals("VIMOS"))
                        MaskDBIO.incExecCount(ts);
                }
            }
            // Runs for every status, including X after the removal above; an I/O failure in either
            // step is shown and ends the run.
            QueueManager.updateOBStatus(cb.getId(),status);
        }
        catch(ObjectIOException e){
            ErrorMessages.announceIOError(null, e);
        }
    }
}
