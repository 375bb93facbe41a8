/*
 * Reads the OB by its id, finds its run through the OB's schedule rep id, builds the run's tree
 * model with the progress monitor, and passes the model to the interactor and back to the caller.
 * The service, OB id, progress monitor and frame come through setters and must all be set before
 * perform() runs. A null frame only skips the cursor change.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.Cursor;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;

/**
 * The "Run View" of an OB: loads the observing run the OB belongs to,
 * builds the run's tree (its containers and OBs) and hands it to the run
 * view's interactor, which shows it. The top level frame shows the wait
 * cursor meanwhile and parents the error message when the run cannot be
 * read.
 */
public class RunActionWindowPerformer extends ActionPerformer {

    private static final Logger LOG = Logger.getLogger(RunActionWindowPerformer.class);

    private ObservingRunService observingRunService;

    private Integer obId;

    private JFrame topLevelFrame;

    private ProgressMon progressMon;

    /** the tree model of the OB's run, or null when it could not be read */
    public Object perform() {
        // Set before the first service call so the frame shows busy for the whole lookup. The
        // finally block resets it on every exit, including exceptions this method does not catch.
        setWaitCursor(true);
        try {
            ObsBlock ob = getPhase2Service().findObsBlock(obId);
            ObsRun run = observingRunService.findBySchedRepId(ob.getSchedRepId());
            SchedTreeModel model = getPhase2Service().buildTreeModel(run, progressMon);
            ((ObsRunsInteractor) getInteractor()).setModel(model);
            // The caller gets the same model the interactor now shows.
            return model;
        } catch (ServiceException e) {
            // Only ServiceException is handled here: it is logged, reported with the frame as
            // parent and becomes a null result. Any other exception reaches the caller after the
            // cursor is reset.
            LOG.error("run of OB " + obId + " not read", e);
            ErrorHandler.handleThrowable(topLevelFrame, e);
            return null;
        } finally {
            setWaitCursor(false);
        }
    }

    private void setWaitCursor(boolean wait) {
        // Lets perform() work when no frame has been set.
        if (topLevelFrame != null) {
            topLevelFrame.setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR
                    : Cursor.DEFAULT_CURSOR));
        }
    }

    public void setObservingRunService(ObservingRunService observingRunService) {
        this.observingRunService = observingRunService;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public void setTopLevelFrame(JFrame topLevelFrame) {
        this.topLevelFrame = topLevelFrame;
    }

    public void setProgressMon(ProgressMon progressMon) {
        this.progressMon = progressMon;
    }
}
