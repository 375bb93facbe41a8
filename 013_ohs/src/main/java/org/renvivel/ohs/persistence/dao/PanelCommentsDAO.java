/*
 * Declares reading the panel comment for a run and saving a comment, both of which may fail with
 * Spring's DataAccessException.
 */
package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.domain.phase1.PanelComment;
import org.springframework.dao.DataAccessException;

// @CHECKSTYLE IllegimportCheck ON

public interface PanelCommentsDAO {

    public PanelComment getComment(Long runId) throws DataAccessException;
    public void saveComment(PanelComment comment) throws DataAccessException;
}
