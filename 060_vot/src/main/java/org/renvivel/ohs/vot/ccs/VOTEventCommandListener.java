/*
 * Turns observation block status events into status updates. The status word is mapped to an
 * OBStatus value and stored, with the numeric block id, in the performer's interactor, and then
 * the performer runs. Calls are synchronized, so two events cannot interleave their writes to the
 * shared interactor. The performer must be set through the setter before the first event arrives.
 */
package org.renvivel.ohs.vot.ccs;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.vot.interactor.UpdateObsBlockStatusInteractor;
import org.renvivel.ohs.vot.performer.UpdateObsBlockStatusActionPerformer;

public class VOTEventCommandListener
  implements EventCommandListener
  {
    private static final Logger LOG = Logger.getLogger(VOTEventCommandListener.class);
  
    private UpdateObsBlockStatusActionPerformer updateActionPerformer;

    public void fetchPAF(String reply)
      {
        if (LOG.isDebugEnabled())
          { LOG.debug("-> fetchPAF"); }
    
        throw new RuntimeException("not implemented.");
      }

    public synchronized void obStatusInfoUpdated(String id, String when, String what, String extraInfo)
      {
        if (LOG.isDebugEnabled())
          { LOG.debug("-> obStatusInfoUpdated(" + id + ", " + when + ", " + what + ", " + extraInfo + ")"); }

        try 
          {
            UpdateObsBlockStatusInteractor interactor = 
                updateActionPerformer.getInteractor();
            
            // The status is set before the id is parsed. A non-numeric id therefore leaves the new
            // status in the interactor but skips perform. That exception, like a missing
            // performer, is caught and logged below.
            Status newStatus = bobStatusToObsBlockStatus(what);
            interactor.setNewStatus(newStatus);
            
            Integer obsBlockId = Integer.parseInt(id);
            interactor.setObsBlockId(obsBlockId);
            
            if (null != newStatus && newStatus.equals(Status.UNKNOWN))
              {
                LOG.info("UNKNOWN status coming from BOB");
              }

            updateActionPerformer.perform();
            
          } 
        catch (Throwable e) 
          {
            LOG.error(e,e);
          }
        
        if (LOG.isDebugEnabled())
          { LOG.debug("<- obStatusInfoUpdated"); }
      }

    /**
     * Several words map to the same status. VERIFYFAIL and ABORTED give ABORTED, STARTED and
     * CONTINUED give STARTED, TERMINATED gives EXECUTED, and MUSTREPEAT gives MUST_REPEAT. PAUSED
     * gives UNKNOWN without a log entry, while any other word, including null, gives UNKNOWN and
     * logs an error. The result is never null.
     */
    private static Status bobStatusToObsBlockStatus(String what)
      {
        Status status = null;
        
        if ("VERIFYFAIL".equals(what))
          {
            status = Status.ABORTED;
          }
        else if ("STARTED".equals(what))
          {
            status = Status.STARTED;
          }
        else if ("CONTINUED".equals(what))
          {
            status = Status.STARTED;
          }
        else if ("ABORTED".equals(what))
          {
            status = Status.ABORTED;
          }
        else if ("MUSTREPEAT".equals(what))
          {
            status = Status.MUST_REPEAT;
          }
        else if ("TERMINATED".equals(what))
          {
            status = Status.EXECUTED;
          }
        else if ("PAUSED".equals(what))
          {
            status = Status.UNKNOWN;
          }
        else
          {
            status = Status.UNKNOWN;
            LOG.error("unknown BOB status code \"" + what + "\"");
          }
        
        return status;
      }

    public void setUpdateActionPerformer(
            UpdateObsBlockStatusActionPerformer updateActionPerformer)
      {
        this.updateActionPerformer = updateActionPerformer;
      }

    public UpdateObsBlockStatusActionPerformer getUpdateActionPerformer()
      {
        return updateActionPerformer;
      }
  }
