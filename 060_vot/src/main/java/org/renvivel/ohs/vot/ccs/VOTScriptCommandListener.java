/*
 * Supplies the next observation blocks by running an export performer and returning the OBD text
 * held by its interactor, unless the request is marked offline. The performer must be set before
 * the first request.
 */
package org.renvivel.ohs.vot.ccs;

import org.apache.log4j.Logger;
import org.renvivel.ohs.vot.interactor.ExportToScheduleServerInteractor;
import org.renvivel.ohs.vot.performer.ExportToScheduleServerActionPerformer;

public class VOTScriptCommandListener
  implements ScriptCommandListener
  {
    private static final Logger LOG = Logger.getLogger(VOTScriptCommandListener.class);
    
    private ExportToScheduleServerActionPerformer generateOBDPerformer;

    public String fetchNextObsBlocks(int numOBs, Boolean isOffline)
      {
        if (LOG.isDebugEnabled())
          { LOG.debug("-> fetchNextObsBlocks"); }
        
        // Only an explicit TRUE counts as offline; null and FALSE both run the export.
        if (Boolean.TRUE.equals(isOffline))
          {
            // the server is used in "server-offline" mode; no further actions 
            // required; we return a ""
            if (LOG.isDebugEnabled())
              { LOG.debug("offline: no further action"); }
            // An empty reply makes the broadcaster go on to ask the next listener.
            return "";
          }

        String pafObd = "";
        
        // The export runs first, so the interactor holds fresh OBD text when it is read.
        generateOBDPerformer.perform();
        
        ExportToScheduleServerInteractor interactor = 
            generateOBDPerformer.getExportInteractor();
        
        pafObd = interactor.getOBD();
        
        if (LOG.isDebugEnabled())
          { LOG.debug("<- fetchNextObsBlocks"); }

        return pafObd;
      }

    public void setGenerateOBDPerformer(
            ExportToScheduleServerActionPerformer generateOBDPerformer)
      {
        this.generateOBDPerformer = generateOBDPerformer;
      }

    public ExportToScheduleServerActionPerformer getGenerateOBDPerformer()
      {
        return generateOBDPerformer;
      }
  }
