/*
 * Plugs folder creation into the base class's container flow: execute() passes the selected
 * parent's sched rep id to makeContainer, which asks the phase-2 service for a folder.
 */
package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * Creates a folder node.
 * 
 */
public class NewFolderActionPerformer extends NewContainerActionPerformer {

	public NewFolderActionPerformer() {
		super();
	}


	@Override
	public SchedNode makeContainer(Integer schedRepId) throws ServiceException {
		return getPhase2Service().createFolder(schedRepId);
	}
}
