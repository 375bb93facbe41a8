/*
 * Stores and queries GtoConflicts records; the three finders return raw Lists, looked up by a
 * GtoConflicts example, by its id, or by programme id.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoConflicts;
import org.springframework.dao.DataAccessException;

public interface GtoConflictsDAO
{
	public List find(GtoConflicts gtoConflict) throws DataAccessException;

	public List findById(GtoConflicts gtoConflict) throws DataAccessException;

	public List findByProgrammeId(Long programmeId) throws DataAccessException;

	public void create(GtoConflicts gtoConflict) throws DataAccessException;

	public void update(GtoConflicts gtoConflict) throws DataAccessException;

	public void delete(GtoConflicts gtoConflict) throws DataAccessException;

}
