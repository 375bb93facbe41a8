/*
 * Declares how OBD output is produced from observation blocks, for one block or a collection
 * written under a destination directory. Mask variants take either a progress monitor or a map
 * from integer keys to lists of command strings, and a further method returns a block's
 * acquisition template name. Every method returns a String and reports failure as
 * ServiceException.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public interface OBDService {

    public String generateOBD(final Collection<ObsBlock> obsBlocks, final String destinationDir, final ProgressMon progress) 
        throws ServiceException;

    public String generateOBD(final ObsBlock obsBlock, final String destinationDir) 
        throws ServiceException;

    public String generateMaskOBD(final Collection<ObsBlock> obsBlocks, final String destinationDir, final Map<java.lang.Integer,java.util.List<java.lang.String>> listCommands) 
        throws ServiceException;

	public String acquisitonTemplateName(ObsBlock obsBlockProposal)
			throws ServiceException;

	public String generateMaskOBD(final Collection<org.renvivel.ohs.domain.phase2.ObsBlock> obsBlocks,
			final String destinationDir, final ProgressMon progress)
			throws ServiceException;

}
