/*
 * Answers IcdVcsCfg queries for the OT. OB selection state and OB ids come from the
 * ExecutionSequenceBView singleton, and the CCS server name comes from OTAppConfig.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.awt.Component;

import org.apache.log4j.Logger;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

public class MyIcdVcsCfg extends IcdVcsCfg {
    protected static final Logger LOG = Logger.getLogger(MyIcdVcsCfg.class);
    
    // Not supported in the OT
    public Class<?> getObjectClassToSend() {
        throw new IllegalArgumentException("Illegal Argument Exception. This method should not be called in OT");
    }
    
    /**
     * The answer depends only on whether the execution sequence view has an OB selected.
     */
    public boolean hasValidSelection() {
        LOG.debug("ot.MyIcdVcsCfg: Has valid selection ");
        return ExecutionSequenceBView.getInstance().isOBSelected();
   }
    
    /**
     * Asks the view for up to maxNumOBs OB ids; a null result is returned unchanged and is not
     * logged.
     */
    public int[] getSelections(int maxNumOBs) {
        int[] returnObList = ExecutionSequenceBView.getInstance().getOBsIdFromExecutionSequence(maxNumOBs);
        
        if (returnObList != null) {
            LOG.debug("ot.MyIcdVcsCfg: ---->required from Bob " + maxNumOBs + " Ob(s) and returned " 
                    + returnObList.length);
        }
        
        return returnObList;
    }
    
    /**
     * The OT supplies no parent component here.
     */
    public Component getContainer() {
        return null;
    }
    
    public String getCCSServer() {
        return OTAppConfig.getAppConfig().getCCSServer();
    }
}
