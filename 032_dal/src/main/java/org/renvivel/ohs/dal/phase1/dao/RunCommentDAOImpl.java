package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.domain.phase1.RunComment;

/**
 * The run comment dao concrete class.
 * 
 */
public class RunCommentDAOImpl extends HibernateDAO<RunComment> implements RunCommentDAO {

}
