/*
 * perform has two modes. With no id in the interactor and a tree interactor set, it walks the
 * selected OB nodes, puts each id into the interactor and calls itself; the inner call takes the
 * single-block path, and the id is cleared afterwards. With an id, perform loads, updates and
 * saves that one block. The service and the tree interactor come in through setters.
 */
package org.renvivel.ohs.vot.performer;

import alma.obops.perfint.AbstractPerformer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.vot.interactor.UpdateObsBlockStatusInteractor;

/**
 * Gives an observation block the status its interactor holds (as reported by the schedule
 * server): the block is saved with the new status, its summary in the tree is refreshed and the
 * status bar tells what happened. An UNKNOWN status changes nothing but the status bar; an id
 * with no block is only reported there. When the interactor holds no id (a command of the runs
 * view, Save OBs with status (+)Accepted), each OB selected in the runs tree gets the status.
 */
public class UpdateObsBlockStatusActionPerformer extends AbstractPerformer
{
    private static final Logger LOG = Logger.getLogger(UpdateObsBlockStatusActionPerformer.class);

    private ObsBlockService obsBlockService;

    private SchedJXTreeTableInteractor treeInteractor;

    public UpdateObsBlockStatusInteractor getInteractor()
    {
        return (UpdateObsBlockStatusInteractor) super.getInteractor();
    }

    public Object perform()
    {
        if (LOG.isDebugEnabled())
            LOG.debug("-> perform");

        UpdateObsBlockStatusInteractor interactor = getInteractor();
        // Without a tree interactor, a missing id goes on to the single-block path.
        if (interactor.getObdBlockId() == null && treeInteractor != null)
        {
            Object saved = null;
            for (ObsBlockNode node : treeInteractor.getSelectedObsBlockNodes())
            {
                interactor.setObsBlockId(node.getObId());
                // The inner call sees an id and so never loops again. Only the block of the last
                // node is returned, or null when nothing is selected.
                saved = perform();
            }
            // The id is cleared so the next call reads the selection again instead of reusing the
            // last node's id.
            interactor.setObsBlockId(null);
            return saved;
        }
        Integer obId = interactor.getObdBlockId();
        OBStatus.Status newStatus = interactor.getNewStatus();
        ObsBlock obsBlock = null;
        try
        {
            obsBlock = obsBlockService.findById(obId);
            if (obsBlock == null)
            {
                // A missing block is reported with true as the third argument, where the normal
                // path passes false.
                interactor.updateStatusBarMessage(String.valueOf(newStatus), obId, true);
                return null;
            }
            // A null status skips the save in the same way UNKNOWN does.
            if (newStatus != null && !newStatus.equals(OBStatus.Status.UNKNOWN))
            {
                obsBlock.setStatus(newStatus);
                obsBlockService.saveOrUpdate(obsBlock);
                // The summary is looked up only after saveOrUpdate, so the tree is given the
                // summary of the saved block.
                SummaryObsBlock summary = obsBlockService.findSummaryObsBlock(obId, false);
                if (summary != null)
                {
                    interactor.updateSummaryObsBlock(summary);
                }
                interactor.updateDisplay(obId, newStatus);
            }
            // For a null status the message text is "null", because String.valueOf of a null
            // object gives that string.
            interactor.updateStatusBarMessage(String.valueOf(newStatus), obId, false);
        }
        catch (Exception e)
        {
            // The block is still returned after an error, so a non-null result does not prove that
            // it was saved.
            interactor.displayError(e);
        }

        if (LOG.isDebugEnabled())
            LOG.debug("<- perform");
        return obsBlock;
    }

    public ObsBlockService getObsBlockService()
    {
        return obsBlockService;
    }

    public void setObsBlockService(ObsBlockService obsBlockService)
    {
        this.obsBlockService = obsBlockService;
    }

    public void setTreeInteractor(SchedJXTreeTableInteractor treeInteractor)
    {
        this.treeInteractor = treeInteractor;
    }
}
