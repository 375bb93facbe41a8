package org.renvivel.ohs.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.OBMainViewInteractor;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;

/**
 * Saves the OB shown in the OB view: the editors' values go into the document, the object saver
 * writes what is queued at once, and the view is marked unmodified. Returns the document, which
 * may be null.
 */
public class SaveObsBlockPerformer extends ActionPerformer {

    private static Logger LOG = Logger.getLogger(SaveObsBlockPerformer.class);

    private ObjectSaver objectSaver;

    public Object perform() {
        OBMainViewInteractor interactor = (OBMainViewInteractor) getInteractor();
        ObsBlockDocument ob = interactor.getObsBlockDocument();
        try {
            if (ob != null) {
                ob.onChangesFinished();
                objectSaver.flush(null);
                interactor.setUnmodified();
            }
        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        }
        return ob;
    }

    public void setObjectSaver(ObjectSaver objectSaver) {
        this.objectSaver = objectSaver;
    }
}
