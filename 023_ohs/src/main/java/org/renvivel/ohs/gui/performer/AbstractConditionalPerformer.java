package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.AbstractPerformer;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;

/**
 * A simple performer inherits disabled state from her interactor.
 * 
 * derive from this class when your state does not depend from the interactor 
 *
 */

public abstract class AbstractConditionalPerformer extends AbstractPerformer
		implements ConditionalPerformer {

	/**
	 * Always enabled by default; override this when the state does not depend on the interactor.
	 */
	public boolean canPerform() throws ServiceException {
		return true;
	}

	@Override
	public boolean canPerform(List<String> reasonsForDisabledState) throws ServiceException {
		return canPerform();
	}

}
