package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Performer;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;

/**
 * A performer that can report whether it may run, optionally collecting the reasons why not.
 */
public interface ConditionalPerformer extends Performer {
    public boolean canPerform() throws ServiceException;
    
    public boolean canPerform(List<String> violations) throws ServiceException;
}
