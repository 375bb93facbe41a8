/*
 * Loads and saves PanelComment entities through an injected HibernateTemplate, which must be set
 * before use. getComment runs a named query with the run id and returns the first match or null,
 * while saveComment writes a new or an existing comment through saveOrUpdate.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.domain.phase1.PanelComment;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

// @CHECKSTYLE IllegimportCheck ON

public class PanelCommentsDAOHibernate implements PanelCommentsDAO {

    /**
     * Spring hibernate template
     */
    private HibernateTemplate hibernateTemplate;

    /** logger */
    private static Logger stdlog = 
            Logger.getLogger(PanelCommentsDAOHibernate.class);
    
    /**
     * returns the HibernateTemplate
     * @return hibernateTemplate
     */
    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    /**
     * set Hibernate Template
     * @param hibernateTemplate
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    /**
     * retrieve comment for a given run
     * 
     * @param runId
     * @return PanelComment
     */
    public PanelComment getComment(Long runId) throws DataAccessException {
        // A null run id is rejected with IllegalArgumentException before the query runs.
        if (runId == null)
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("runId is null"));

        PanelComment result = null;
        Object tokens[] = new Object[1];
        tokens[0] = runId;
        // Only the first row is used if the query returns several. When there are none, null is
        // returned, so callers must handle a run without a comment.
        List l = hibernateTemplate.findByNamedQuery("getComment", tokens);
        Iterator i = l.iterator();
        if (i.hasNext()) {
            result = (PanelComment) i.next();
        }
        return result;
    }

    /**
     * save description comment
     * 
     * @param comment
     */
    public void saveComment(PanelComment comment) throws DataAccessException {
        // saveOrUpdate either inserts a new comment or updates an already persistent one, so this
        // method covers both creating and editing.
        hibernateTemplate.saveOrUpdate(comment);
    }
}
