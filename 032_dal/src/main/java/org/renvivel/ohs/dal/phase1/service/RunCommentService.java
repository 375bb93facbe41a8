/*
 * Service contract for persisting a run comment, with the name the service is registered under.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.RunComment;

public interface RunCommentService {

	public static final String RUNCOMMENT_SERVICE = "runCommentService";

	public void saveOrUpdate(RunComment runComment) throws ServiceException;

}
