package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;
import org.renvivel.ohs.phase2.icdVcs.ProcessTemplateStatusEvents;
import org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener;

public class ScriptListener implements ScriptCmdListener  {
    
    private static Logger LOG = Logger.getLogger(ScriptListener.class);
    
    /**
     * The audit record is written before processing, so it exists even when manageEvent fails;
     * such failures are logged as warnings and not passed on.
     */
    public void setBusObjStatusFromEventType(long obId, String BOBEventType, String when) {
        
        QueueManager.getAudit().record(AuditInterface.AuditCategory.BOB_EVENT_CATEGORY.getName(), BOBEventType);
        
        
        ProcessOBEvents obEvents = new ProcessOBEvents(obId, BOBEventType, when);
        LOG.debug(BOBEventType + " when: " + when);
        try {
            obEvents.manageEvent();
        } catch (Exception e) {
            LOG.warn("",e);
        }
    }

    public void setTemplateStatusFromEventType(String BOBEventType, String idStr, String tsNo) {
        try {
            // The id is parsed as a long and narrowed to int, keeping only the low 32 bits:
            // "4294967297" becomes 1. A non-numeric id or template number is logged and nothing is
            // queued.
            int id = (int) new Long(idStr).longValue();
            int tsNum = Integer.valueOf(tsNo);
            // tsNo is one-based while the event takes a zero-based index, so "3" becomes 2.
            ProcessTemplateStatusEvents templateEvents = new ProcessTemplateStatusEvents(BOBEventType, id, tsNum-1);
            // Runs later on the event thread; this method returns without waiting.
            SwingUtilities.invokeLater(templateEvents);
        } catch (Exception e) {
            LOG.error("Error parsing event. OB ID:" + idStr + " event type:" + BOBEventType + " template number:" + tsNo, e);
        } 
    }

    @Override
    public String NextObsBlocks(int maxNumOBs, Boolean isOffline) {
        // A null isOffline counts as online; offline requests return an empty string without
        // checking or changing any block.
        if (Boolean.TRUE.equals(isOffline)) {
            return "";
        }
        try {
            OTOBChecker chk = new OTOBChecker(maxNumOBs);
            // Blocks the caller until the checker has run on the event thread, so this method must
            // not be called from that thread.
            SwingUtilities.invokeAndWait(chk);
            ObsBlock[] blocks = chk.getOBs();

            // Mark the fetched OBs with status "I"
            Integer[] obIds = new Integer[blocks.length];
            for (int i = 0; i < blocks.length; i++) {
                obIds[i] = blocks[i].getObId();
            }
            QueueManager.notifyUpdateChangeOBStatus(obIds, "I");

            if (blocks != null && blocks.length > 0) {
                List<ObsBlock> obList = new ArrayList<>();
                Collections.addAll(obList, blocks);
                String paf = QueueManager.toOBD(obList, OTAppConfig.getAppConfig().getAppName(), null);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("PAF result = " + paf);
                }
                return paf.toString();
            } else {
                return "";
            }
        } catch (InterruptedException e) {
            LOG.error(e);
            return "";
        } catch (InvocationTargetException e) {
            LOG.error(e);
            return "";
        } catch (Exception e) {
            LOG.error(e);
            String warnMsg = "OB Not loaded :\n  num OBs requested: " + maxNumOBs + "\n"; 
            ErrorMessages.announceErrorWithStackTrace(null, warnMsg, e);
            return "";
        }
        catch (OutOfMemoryError e) {
            LOG.error(e);
            OutOfMemoryReport.showMessage();
            throw e;
        }
    }

  
}
