/*
 * Serves the script's request for the next observation block and keeps that block so later events
 * can update its status. When NextObsBlocks is called, it runs a Check on the Swing event thread,
 * which fetches the selected calibration block, verifies it with the user, and in visitor mode
 * copies it into the database. Check marks the chosen block "I" and queues it, and the reply is
 * the block in OBD text. The chosen block and its copy stay in cb_ and cbClone_, so
 * setBusObjStatusFromEventType only works after NextObsBlocks has stored a non-null block.
 */
package org.renvivel.ohs.icdVcs;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
*
*  Listens for command monitor messages 
*  from the script.
*
*/
public class ScriptListener extends CcsSeqListener {

  /**
   * Kept for the life of the listener, since initialise registers this object with it.
   */
  private  CcsCommandMonitor cmdMonitor;
  private Log  log_;
  /**
   * The block last sent to the script, or null if the last request sent nothing.
   */
  private CalibrationBlock cb_;
  /**
   * The database copy made in visitor mode; in every other case it is the same object as cb_.
   */
  private CalibrationBlock cbClone_;
      
  public ScriptListener( Log log) 
                          throws CcsException {
    // log_ is set before initialise, so it is ready when the first command arrives; a CcsException
    // from the monitor makes construction fail.
    log_ = log;
    initialise();
  }
      
  /**
  *  Start to monitor commands.
  */
  protected void initialise() throws CcsException {
    cmdMonitor = new CcsCommandMonitor("SCRIPT");
    System.out.println("CommandMonitor created for SCRIPT");
    cmdMonitor.addCommandListener(this);
    System.out.println("cmd listener added");
  }

  /**
   * Uses CalibrationBlock to turn an event type into a status, then writes that status to both
   * blocks and queues both. When no copy was made, both fields hold one object, so it is updated
   * and queued twice.
   */
  public  void setBusObjStatusFromEventType( 
                                   String eventType ) { 
       ObjectManager om = ObjectManager.getObjectManager();
       String status = 
         CalibrationBlock.convertBobEventToStatus(eventType);
       cb_.setStatus(status);
       cbClone_.setStatus(status);
       om.queueObject(cb_);
       om.queueObject(cbClone_);
  }

  /**
  *
  *  Returns the selected calibration block in OBD format,
  *  or an empty string if no block is sent.
  */
  public  String NextObsBlocks(String param) {
       System.out.println(">>> NextObsBlocks( \"" + 
                                       param + "\" )" );
        // Stays empty when nothing is selected, the user cancels, or any exception is caught, so
        // the script always gets a String back.
        String mess =  "";
        try {
            Check  check = new Check();
            // invokeAndWait blocks until run has finished, so the getters below read final values.
            // Any dialog that run shows holds up the script's call until the user answers it.
            SwingUtilities.invokeAndWait(check);
            // Both fields are replaced on every call, including with null, so a refused request
            // leaves no earlier block in place.
            cb_ = check.getOB();  
            cbClone_ = check.getOBClone();  
           if( cb_ != null) {
                mess =  cb_.toOBDFormat();
           }
       } 
       catch(InterruptedException e) {
           e.printStackTrace();
       } 
       catch(InvocationTargetException e) {
           e.printStackTrace();
        }
        catch(Exception e ) {
            e.printStackTrace();
        }
        catch(OutOfMemoryError ee ) {
            ee.printStackTrace();
            OutOfMemoryReport.showMessage();
            throw ee;
        }

        return mess;
  }


// ------------------------------------------------
   /**
    * Picks the selected calibration block on the Swing
    * event dispatch thread. The access methods are read
    * once invokeAndWait has returned.
    */
    private static class Check implements Runnable  {

      /**
       * Both stay null on every early return from run, which NextObsBlocks turns into an empty
       * reply.
       */
      private CalibrationBlock approvedBO_;
      private CalibrationBlock approvedBOClone_;

      public Check()   {
      }

      public CalibrationBlock getOB() {
          return approvedBO_;
       }

       public CalibrationBlock getOBClone() {
           return approvedBOClone_;
        }

      public void run() {
        try {
          ObjectManager om =ObjectManager.getObjectManager();
          IcdVcsCfg cfg = IcdVcsCfg.getCfg();
          Class cls = cfg.getObjectClassToSend();
          Component container = cfg.getContainer();
          CalibrationBlock bo;
          approvedBO_ = null;
          approvedBOClone_ = null;

          Object obj = null;         
          CalibrationBlock deepCopy = null;         
          try {
              // With no valid selection, the user sees an error dialog and nothing is sent.
              if (!cfg.hasValidSelection(cls)) {
                String clsName =
                    SimpleStorableObject.getDisplayName(cls);
                JOptionPane.showMessageDialog(container,
                    new Object[] { "There is no selected " +
                             clsName,
                             "You must first select the observation block to execute."
                         }, "Nothing selected",
                    JOptionPane.ERROR_MESSAGE);
                  return;
                }
                else {
                    bo = (CalibrationBlock)
                           om.getBusObj(Media.LOCAL, 
                              cfg.getSelection(cls),
                                                cls);
                }
            }
            catch (ObjectNotFoundException e) {
                e.printStackTrace();
                ErrorMessages.announceNoObject(container, e);
                return;
            }
            catch (ObjectIOException e) {
                ErrorMessages.announceIOError(container, e);
                return;
            }

            // verify returns an empty string when the block has no errors.
            String errors = bo.verify();
            if (errors.length() != 0) {
                int ans = 
                  JOptionPane.showOptionDialog(container,  
                      new Object[] 
                          { "One or more errors were found:",
                            errors,
                            " ",
                            "Should the " +
                             SimpleStorableObject.getDisplayName(cls) +
                                   " be sent to the telescope software",
                           "despite the errors?" },
                        "Error",
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.ERROR_MESSAGE,
                        null, null,
                        "No");
                      // The result of showOptionDialog is 0 for Yes, 1 for No and -1 if the dialog
                      // was closed. Only Yes goes on to send a block that has errors.
                      if (ans == 1 || ans == -1) {
                          return;
                    }
                }

                if (IcdVcsCfg.getCfg().isInVisitorMode()){
                    // In visitor mode the block is copied into the
                    // database and the copy is stored there.
                    try {
                        // The block is copied under the database root. The local block takes the
                        // copy's id, so the two can be matched later.
                        DirectoryNode root = 
                           om.getRoot(Media.DBASE);
                        deepCopy = (CalibrationBlock)
                                om.deepCopy(Media.DBASE,
                                      root, bo);
                        if( deepCopy != null) {
                            approvedBO_ = bo; 
                            approvedBOClone_ = deepCopy; 
                            approvedBO_.setDbaseId( approvedBOClone_.getId());
                            om.putObHierarchy( deepCopy);
                        }
                        else {
                            // If no copy came back, both fields point at the local block, as in
                            // the other modes.
                            approvedBO_ = bo; 
                            approvedBOClone_ = bo; 
                        }
                    }
                    catch (ObjectIOException e) {
                        e.printStackTrace();
                        ErrorMessages.announceIOError(container, e);
                        return;
                    }
                }
                else { 
                   approvedBO_ = bo;
                   approvedBOClone_ = bo;
               }

            // Both are marked "I" but only the copy is queued; outside visitor mode these are one
            // object.
            approvedBO_.setStatus("I");
            approvedBOClone_.setStatus("I");
            om.queueObject(approvedBOClone_);

        } catch( OutOfMemoryError ee) {
          ee.printStackTrace();
          OutOfMemoryReport.showMessage();
          throw ee;
        }
        

      } // end run

    }

}
