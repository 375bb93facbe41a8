/*
 * Declares cycle queries: listing all, normal or DDT cycles; reading the property names, or a
 * name-to-value map, of one cycle given by code or numeric id; saving CycleProperties; and
 * choosing the next free id for a period string.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.HashMap;
import java.util.List;

import org.renvivel.ohs.dfs.phase1.CycleProperties;
import org.springframework.dao.DataAccessException;

public interface CyclePropertiesDAO 
{
	public List getCycleList() throws DataAccessException;
	
	public List getCyclePropertiesName(String cycleCode) throws DataAccessException;

	public List getCyclePropertiesName(Integer cycleID) throws DataAccessException;
	
	public List<Integer> getNormalCyclesList() throws DataAccessException;
	
	public List<Integer> getDDTCyclesList() throws DataAccessException;
	
	public HashMap<String,String> getAttributesForCycle(Integer cycleID) throws DataAccessException;
	
	public HashMap<String,String> getAttributesForCycle(String cycleCode) throws DataAccessException;

	public void create(CycleProperties cycleProperties) throws DataAccessException;
	
	public Integer getNextIDForPeriod(String stringPeriod);
}
