/*
 * Attaches an ephemeris file chosen by the user to each observation block selected in the
 * scheduling tree. perform rejects a locked selection or one that fails areObsObsBlockType, asks
 * for a file, and hands the blocks to attachToAll. attachToAll asks before replacing a file a
 * block already has, and doAttach reads the file, stores it through the block service and
 * refreshes that block's summary row. The progress monitor must be set before perform runs,
 * because perform's finally block and attachToAll both use it. canPerform applies the same
 * selection checks so the action can be disabled in advance.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class AttachEphemerisFileActionPerformer extends SchedJXTreeActionPerformer {

    private static Logger LOG = Logger.getLogger(AttachEphemerisFileActionPerformer.class);

    /** The progress monitor for displaying progress for long tasks */
    private ProgressMon progressMon;

    @Override
    public Object perform() {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
        try {
            // A locked selection is rejected before any file dialog opens, so nothing is changed.
            if (areLocked(nodes)) {
                interactor
                        .displayTitledWarning("Invalid operation", "Node is checked-in or check-in is in progress.");
                return null;
            }
            if (areObsObsBlockType(nodes)) {
                File ephFile = interactor.chooseEphemerisFile();
                // A null file means the chooser was dismissed; nothing is attached in that case.
                if (ephFile != null) {
                    Collection<ObsBlock> obsBlocks = getObsFromSelectedNodes(nodes);
                    attachToAll(ephFile, obsBlocks);
                }
            } else {
                interactor.displayTitledWarning("Invalid selection", "Please select only Observation Blocks");
            }
        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            interactor.normalCursor();
            // This runs on every path, including rejected selections and a dismissed chooser, so
            // the monitor is always closed.
            progressMon.setProgressComplete();
        }
        interactor.refreshTriggerActions();
        return null;
    }

    /**
     * Show progress bar and loop over all OBs, attach/replace ephemerides.
     * 
     * @param ephFile
     *            the ephemeris file to attach
     * @param obsBlocks
     *            OB list to which the ephemeris file is to be attached
     */
    private void attachToAll(File ephFile, Collection<ObsBlock> obsBlocks) throws ServiceException {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

        progressMon.startLongRunningTask("Attaching ...", 0, obsBlocks.size());

        // 0: yes, 1: no (ask again for the next OB), 2: yes to all, 3: abort
        int overWriteValue = 1;
        for (ObsBlock ob : obsBlocks) {
            if (progressMon.isOperationCancelled())
                break;

            EphemerisFile ef = ob.getEphemerisFile();
            if (ef.getFileName() != null && ef.getFileName().length() > 0) {
                // After the user picks "yes to all" (2), the dialog is no longer shown and every
                // later block with a file is overwritten.
                if (overWriteValue != 2) {
                    overWriteValue = UiUtils
                            .confirmOverwriteFile(progressMon.getComponent(), "Would you like to overwrite the Ephemeris File "
                                    + ef.getFileName() + " in the " + ob + " ?");
                }

                if (overWriteValue == 3) {
                    // Abort ends the whole loop, but blocks already handled keep their new file.
                    break;
                } else if (overWriteValue == 1) { // Do not overwrite
                                                  // this file
                    continue;
                } else if (overWriteValue == 2 || overWriteValue == 0) {
                    doAttach(ephFile, interactor, ob);
                }

            } else { // No current file, just attach
                doAttach(ephFile, interactor, ob);
            }
            // Only "yes to all" carries over to later blocks. For example, answering 0 for the
            // first block still brings up the dialog for the second block if that block already
            // has a file.
            if (overWriteValue != 2) {
                overWriteValue = 1;
            }
            // Increase the progress value.
            progressMon.notchUpProgress(1.0);
        }
        progressMon.setProgressComplete();
    }

    /**
     * Marschal ephemeris file and attach it to the OB
     * 
     * @param ephFile
     *            the file to attach
     * @param interactor
     *            The interactor to refresh after the action
     * @param ob
     *            the ob to attach to
     * @throws ServiceException
     */
    private void doAttach(File ephFile, SchedJXTreeTableInteractor interactor, ObsBlock ob) throws ServiceException {
        try {
            // The Paramfile is built only to read the file before anything is stored. A read
            // failure or non-ASCII content therefore throws before the service call.
            new Paramfile(ephFile.getAbsolutePath(), 100000);
            getObsBlockService().attachEphemerisFile(ob, ephFile);
            SummaryObsBlock summary = getObsBlockService().findSummaryObsBlock(ob.getObId(), true);
            interactor.updateObsBlockSummary(summary);
            LOG.info("Attached Ephemeris File: " + ephFile + " to " + ob);
        } catch (IOException e) {
            LOG.error(e);
            // Wrapping the IOException lets it escape attachToAll and abort the remaining blocks.
            throw new ServiceException(e);
        } catch (NotASCIIException e) {
            LOG.error(e);
            // A non-ASCII file only shows a warning for this block, and the loop continues with
            // the next one.
            interactor.displayTitledWarning("Invalid operation", "Cannot attach ephemeris file: " + ephFile.getName()
                    + " to the OB. The file contains non-ASCII characters (look " + e.getMessage() + ")");
        }
    }

    /**
     * @param progressMon
     *            the progressMon to set
     */
    public void setProgressMon(ProgressMon progressMon) {
        this.progressMon = progressMon;
    }

    @Override
    public boolean canPerform() {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
        // The same lock and type checks as perform are used, and an empty or null selection is
        // also refused.
        if (nodes != null && nodes.length > 0 && !areLocked(nodes) && areObsObsBlockType(nodes))
            return true;
        return false;
    }
}
