/*
 * Closes the observation block view. If the open document is modified, it first asks whether to
 * save, and the save goes through the SaveObsBlockPerformer set with setSavePerformer. Any failure
 * is logged and passed to ErrorHandler.
 */
package org.renvivel.ohs.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.OBMainViewInteractor;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;

public class CloseObsBlockPerformer extends ActionPerformer {

    private static Logger LOG =
            Logger.getLogger(CloseObsBlockPerformer.class);

    private SaveObsBlockPerformer savePerformer;
    
    public Object perform() {
        OBMainViewInteractor interactor = (OBMainViewInteractor) getInteractor();
        ObsBlockDocument ob = interactor.getObsBlockDocument();
        try {
            // Ask for save if document has been modified
            if ((ob != null) && ob.isModified() && 
               (UiUtils.confirmYesNo(interactor.getJComponent(), "The OB was modified. Would you like to save it?")) ) {
                savePerformer.perform();
            }
            interactor.close();
        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        }
        // Returns the document even when closing failed, and returns null when no document was
        // open.
        return ob;
    }

    public void setSavePerformer(SaveObsBlockPerformer savePerformer) {
        this.savePerformer = savePerformer;
    }
}
