/*
 * Persists a new Cycles record; storage failures surface as DataAccessException.
 */
package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.dfs.phase1.Cycles;
import org.springframework.dao.DataAccessException;

public interface CyclesDAO
{
	public void create(Cycles cycles) throws DataAccessException;

}
