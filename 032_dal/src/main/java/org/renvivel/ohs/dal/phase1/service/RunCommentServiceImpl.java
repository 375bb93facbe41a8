/*
 * Persists run comments by handing each one to a run comment DAO set through the setter, and
 * rewraps any DAOException as a ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.RunCommentDAO;
import org.renvivel.ohs.domain.phase1.RunComment;

public class RunCommentServiceImpl implements RunCommentService {

	/**
	 * Stays null until setRunCommentDAO is called; saveOrUpdate uses it without checking.
	 */
	private RunCommentDAO runCommentDAO;


	public void saveOrUpdate(RunComment runComment) throws ServiceException {
		try {
			runCommentDAO.saveOrUpdate(runComment);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public RunCommentDAO getRunCommentDAO() {
		return runCommentDAO;
	}

	public void setRunCommentDAO(RunCommentDAO runCommentDAO) {
		this.runCommentDAO = runCommentDAO;
	}

}
