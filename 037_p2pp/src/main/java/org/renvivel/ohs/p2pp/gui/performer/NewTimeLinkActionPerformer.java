/*
 * Creates a time-link container for the given scheduling record through the phase 2 service,
 * filling in makeContainer for NewContainerActionPerformer.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.performer.NewContainerActionPerformer;

public class NewTimeLinkActionPerformer extends NewContainerActionPerformer
{

    public SchedNode makeContainer(Integer schedRepId) throws ServiceException
    {
        return getPhase2Service().createTimeLink(schedRepId);
    }


}
