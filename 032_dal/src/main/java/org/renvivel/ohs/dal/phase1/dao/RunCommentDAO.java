/*
 * Declares the single save-or-update operation for RunComment records, which can fail with
 * DAOException.
 */
package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.RunComment;

/**
 * The run comment dao interface.
 * 
 */
public interface RunCommentDAO {
	
	void saveOrUpdate(RunComment runComment)  throws DAOException;
	
}
