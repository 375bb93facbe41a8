/*
 * perform works in one pass. It gathers the OB nodes, loads and verifies each block, settles which
 * blocks to send and, if asked, replaces them with saved clones. It then generates the OBD text
 * and refreshes the summary and status bar for each block. The three services and the export
 * interactor come in through setters and must be set before perform; the tree interactor comes
 * from getInteractor. Any exception empties the result and is shown to the user, and the export
 * interactor still receives the text.
 */
package org.renvivel.ohs.vot.performer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.richclient.application.Application;
import org.renvivel.ohs.dal.phase2.service.OBDService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.TreeTableUtils;
import org.renvivel.ohs.vot.interactor.ExportToScheduleServerInteractor;
import org.renvivel.ohs.vot.interactor.ExportToScheduleServerInteractor.VerifyOption;

/**
 * Sends the OBs selected in the tree (and those below the selected containers) to the schedule
 * server: each OB is verified; when some fail the user chooses to send all, only the verified or
 * none; with "clone OBs" checked copies of the OBs are saved and sent, so the originals stay as
 * they are. The OBD text of the OBs sent is left in the export interactor (empty when nothing is
 * sent), and their summaries in the tree are refreshed.
 */
public class ExportToScheduleServerActionPerformer extends ActionPerformer
{
    private static final Logger LOG = Logger.getLogger(ExportToScheduleServerActionPerformer.class);

    private ExportToScheduleServerInteractor exportInteractor;

    private ObsBlockService obsBlockService;

    private VerificationService verificationService;

    private OBDService obdService;

    public Object perform()
    {
        if (LOG.isDebugEnabled())
            LOG.debug("-> perform");

        String obd = "";
        try
        {
            SchedJXTreeTableInteractor treeInteractor = (SchedJXTreeTableInteractor) getInteractor();
            // Selected containers are expanded to the OB nodes beneath them.
            List<JXTreeNodeObsBlock> nodes = TreeTableUtils.gatherObsBlockNodes(treeInteractor
                    .getSelectedNodes());

            List<ObsBlock> verified = new ArrayList<ObsBlock>();
            List<ObsBlock> failed = new ArrayList<ObsBlock>();
            for (JXTreeNodeObsBlock node : nodes)
            {
                // The tree node holds only a summary, so the full block is loaded by its id before
                // it is verified.
                ObsBlock obsBlock = obsBlockService.findById(node.getSummaryObsBlock().getObId());
                if (verificationService.verify(obsBlock, false).passedVerification())
                    verified.add(obsBlock);
                else
                    failed.add(obsBlock);
            }

            Collection<ObsBlock> toSend = verified;
            if (!failed.isEmpty())
            {
                // The user is asked only when something failed. When every block passes, toSend
                // stays the verified list and no question is shown.
                VerifyOption option = exportInteractor.askUser(failed, verified.size());
                // Take 3 blocks with 1 failing. SEND_ALL sends all 3, verified first and then
                // failed. SEND_VERIFIED keeps the 2 verified. Any other answer, including null,
                // sends none.
                if (option == VerifyOption.SEND_ALL)
                {
                    // A new list is made so that verified itself is not extended.
                    toSend = new ArrayList<ObsBlock>(verified);
                    toSend.addAll(failed);
                }
                else if (option != VerifyOption.SEND_VERIFIED)
                {
                    toSend = new ArrayList<ObsBlock>();
                }
            }

            if (!toSend.isEmpty())
            {
                if (exportInteractor.cloneOBs())
                {
                    List<ObsBlock> clones = new ArrayList<ObsBlock>();
                    for (ObsBlock obsBlock : toSend)
                        clones.add(obsBlockService.cloneAndSave(obsBlock));
                    // From here on the clones replace the originals, so the OBD, the summaries and
                    // the status messages all use the clones' ids.
                    toSend = clones;
                }
                // The display name of the running Application is passed along with the blocks.
                obd = obdService.generateOBD(toSend, Application.instance().getDescriptor().getDisplayName(), null);
                for (ObsBlock obsBlock : toSend)
                {
                    SummaryObsBlock summary = obsBlockService.findSummaryObsBlock(obsBlock.getObId(), false);
                    // A block without a summary is skipped in the tree but still reported on the
                    // status bar.
                    if (summary != null)
                        exportInteractor.updateSummaryObsBlock(summary);
                    exportInteractor.updateStatusBarMessage("exported", obsBlock.getObId());
                }
                exportInteractor.refreshDisplay();
            }
        }
        catch (Exception e)
        {
            // Text generated before a later step failed is thrown away, so a failed run of this
            // method never returns OBD text.
            obd = "";
            exportInteractor.displayErrorMessage("Export to the schedule server failed", e);
        }
        // Every path reaches this line, so the interactor's OBD is always replaced; it is empty
        // when nothing was sent or when an error occurred.
        exportInteractor.setOBD(obd);

        if (LOG.isDebugEnabled())
            LOG.debug("<- perform");
        return obd;
    }

    public ExportToScheduleServerInteractor getExportInteractor()
    {
        return exportInteractor;
    }

    public void setExportInteractor(ExportToScheduleServerInteractor exportInteractor)
    {
        this.exportInteractor = exportInteractor;
    }

    public void setObsBlockService(ObsBlockService obsBlockService)
    {
        this.obsBlockService = obsBlockService;
    }

    public void setVerificationService(VerificationService verificationService)
    {
        this.verificationService = verificationService;
    }

    public void setObdService(OBDService obdService)
    {
        this.obdService = obdService;
    }
}
