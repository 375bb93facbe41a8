/*
 * Declares two list lookups, find and findById, each keyed on a GtoConflicts object.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoConflicts;
import org.springframework.dao.DataAccessException;

public interface OfferedDAO {
  
  
  public List find(GtoConflicts gto) throws DataAccessException ;
  
  public List findById(GtoConflicts gtoConflicts) throws DataAccessException ;
}
