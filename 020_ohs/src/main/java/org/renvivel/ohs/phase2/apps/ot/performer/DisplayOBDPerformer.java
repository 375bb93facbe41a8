/*
 * Generates and shows the OBD text for the observation or calibration blocks selected in the
 * scheduling tree. perform first rejects any selection that contains a node other than a block.
 * getObs then reloads each block by id and attaches its masks, and verify runs a simple check on
 * each block, stopping at the first failure. Only when every block passes does the OBD service
 * produce the text, which is shown in a dialog. The selected nodes and both services are injected
 * through setters and must be set before perform runs.
 */
package org.renvivel.ohs.phase2.apps.ot.performer;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.OBDService;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.gui.interactor.DisplayOBDInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.springframework.richclient.application.Application;

/**
 * This is the Action performer behind the menu item.
 * Display Observing Block Definition. The
 * role of the performer is to display
 * the .obd xml format for the Observation/Calibration Block selected.
 *
 */
public class DisplayOBDPerformer extends SchedJXTreeActionPerformer

{
    static private Logger LOG = Logger.getLogger(DisplayOBDPerformer.class);
    private VerificationService verificationService;
    private OBDService obdService;
    /**
     * Set by setSelectedNodes before perform; getObs casts every element to JXTreeNodeObsBlock,
     * which is why perform checks the types first.
     */
    private JXTreeNodeSchedNode[] selectedNodes;

    /**
     * Returns null when nothing is selected, when a node is not a block, or when an exception is
     * caught. Returns an empty string when verification fails, and the generated OBD text
     * otherwise.
     */
    public Object perform()

    {
        DisplayOBDInteractor interactor = (DisplayOBDInteractor) getInteractor();
        Object obdString = null;
        try {
            interactor.waitCursor();

            if (selectedNodes.length <= 0)

            {
                LOG.warn("No element selected");
            } else

            {
                // The whole selection is checked before any database access, so a single node that
                // is not a block ends the call with a warning and null.
                for (JXTreeNodeSchedNode node : selectedNodes) {
                    if (!(node instanceof JXTreeNodeObsBlock)) {
                        interactor.normalCursor();
                        interactor.displayWarning("Please select only Observation/Calibration blocks");
                        return null;
                    }
                }
                // The writer stays empty when verification fails, so no dialog opens and the
                // method returns an empty string.
                StringWriter writer = new StringWriter();
                interactor.waitCursor();
                Collection<ObsBlock> obs = getObs(selectedNodes);
                if (verify(obs)) {

                    // The application's display name is passed to the OBD service as the
                    // generating tool.
                    String generatingTool = Application.instance().getDescriptor().getDisplayName();
                    String obd = obdService.generateOBD(obs, generatingTool, interactor.getProgressMon());
                    writer.append(obd);

                }
                interactor.normalCursor();
                interactor.setProgressComplete();
                String report = writer.toString();
                if (report.length()>0) {
                    interactor.displayTextDialog("OBD Report", report);
                }
                obdString = report;
            }

        } catch (Throwable e)

        {
            // Any throwable is logged and handed to the interactor, including a missing-block
            // IllegalStateException from getObs; the result stays null.
            LOG.error(e, e);
            interactor.handleThrowable(e);
        } finally

        {
            // Runs on every exit, including the early return for a node that is not a block, so
            // the cursor and progress are always reset.
            interactor.normalCursor();
            interactor.setProgressComplete();
        }


        return obdString;
    }

    /**
     * Each node's edge target is read as an ObsBlockNode, and its id is looked up through the
     * block service. The masks loaded by the phase-2 service are then set on the block's
     * description. A missing id throws IllegalStateException, which aborts the whole batch.
     */
    private Collection<ObsBlock> getObs(JXTreeNodeSchedNode[] selectedNodes) throws ServiceException {
        Collection<ObsBlock> res = new ArrayList<ObsBlock>();
        for (JXTreeNodeSchedNode treeNode : selectedNodes) {
            JXTreeNodeObsBlock obNode = (JXTreeNodeObsBlock) treeNode;
            ObsBlockNode obsBlockNode = (ObsBlockNode) obNode.getSchedEdge().getSchedNode();
            ObsBlock ob = getObsBlockService().findById(obsBlockNode.getObId());
            if (ob == null) {
                throw new IllegalStateException("Ob id: " + obsBlockNode.getObId() + " not found in the DB.");
            }
            // Load the masks here so the mask data is available on the OB.
            Map<Integer, Mask> masks = QueueManager.getObController().getPhase2Service().loadMasks(ob);
            ob.getObsDescription().setMasks(masks);
            res.add(ob);
        }
        return res;
    }

    /**
     * Verify if all the Obs are valid.
     *
     * @param selectedNodes the OBs to verify
     * @return true if every OB passed the verification
     */
    private boolean verify(Collection<ObsBlock> selectedNodes) {
        DisplayOBDInteractor interactor = (DisplayOBDInteractor) getInteractor();

        // An empty report means the block passed. The first non-empty report stops the check and
        // shows that block's id with the report, so later blocks are not verified.
        for (ObsBlock ob : selectedNodes) {
            String report = verificationService.simpleVerify(ob);
            if (report.length()>0) {
                interactor.setProgressComplete();
                interactor.displayTitledWarning("Invalid Observation/Calibration block", "ID: " + ob.getObId() + "\n" + report);
                return false;
            }
        }
        return true;
    }

    /*
     * Autowired setters
     */
    public void setVerificationService(VerificationService verificationService) {
        this.verificationService = verificationService;
    }

    public void setObdService(OBDService obdService) {
        this.obdService = obdService;
    }

    public void setSelectedNodes(JXTreeNodeSchedNode[] selectedNodes) {
        this.selectedNodes = selectedNodes;
    }
}
