package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Cycle;

/**
 * Data Access Object interface for Cycle.
 */
public interface CycleDAO {

	/**
	 * Finds the cycle with the given id.
	 *
	 * @param id 
	 * @return The cycle or null if not found
	 * @throws DAOException if there is a problem accessing database.
	 */
	public Cycle findCycleById(Integer id) throws DAOException;

	/**
	 * Cycles defined in the system together with their packages.
	 *
	 * @return The list of cycles with their packages
	 * @throws DAOException if there is a problem accessing database.
	 */
	public List<Cycle> findAllWithPackages() throws DAOException;

	/**
	 *  Cycles defined in the system with a start date
	 * (assuming if one has one date it has both)
	 *
	 * @return The list of open (i.e not close date) and visible cycles
	 * (visible = status "S" in db)
	 * @throws DAOException if there is a problem accessing database.
	 */
	public List<Cycle> findOpenVisibleCycles() throws DAOException;

	/**
	 *
	 * Save - need to initialize the Cycle manually
	 *
	 * @param c
	 * @throws DAOException
	 */
	public void save(Cycle c) throws DAOException;

	/**
	 * Saves or updates the details of a Cycle.
	 *
	 * @param cycle
	 * @throws DAOException
	 */
	public void saveOrUpdate(Cycle cycle) throws DAOException;

	/**
	 * Returns a the Cycle with the name provided.
	 *
	 * @param cycleName
	 * @return The Cycle, or null if no cycle found for this name.
	 * @throws DAOException if there is a problem accessing database.
	 */
	public Cycle find(String cycleName) throws DAOException;

	/**
	 * Query if the cycle name provided already exists
	 * @param cycleName
	 * @return
	 * @throws DAOException
	 */
	public boolean exists(String cycleName) throws DAOException;

	/**
	 * Deletes the details of a Cycle from the system.
	 *
	 * @param cycle
	 * @throws DAOException if there is a problem accessing database.
	 */
	public void delete(Cycle cycle) throws DAOException;


	/**
	 * Updates the details of a Cycle.
	 *
	 * @param cycle
	 * @throws DAOException if there is a problem accessing database.
	 */
	public void update(Cycle cycle) throws DAOException;
	
	/**
	 * Merges the details of a Cycle.
	 *
	 * @param cycle
	 * @throws DAOException if there is a problem accessing database.
	 */
	public void merge(Cycle cycle) throws DAOException;

	/**
	 * Returns a List of cycleIds for specified period.
	 * @param period
	 * @return
	 * @throws DAOException
	 */
	public List<Integer> getCycleIds(int period) throws DAOException;

	/**
	 * Adds the compound key for the Cycle.
	 * @param cycle
	 * @throws DAOException
	 */
	public void addCycleKey(Cycle cycle) throws DAOException;

	/**
	 * Return a List of all non-ToO Cycles ordered by descending
	 * cycleId.  The cycles returned by the query will have their ToOCycle property
	 * instanciated (but if no ToO cycle, the relationship will have been broken
	 * and the ToOCycle property will be null)
	 * @return possible empty List of non-too cycles
	 */
	public  List<Cycle> findAllOrdinaryCycles() throws  DAOException;

	/**
	 * Returns list of cycles for period
	 * @param period
	 * @return
	 * @throws DAOException
	 */
	public List<Cycle> findCyclesByPeriod(int period) throws DAOException;

	/**
	 * deletes all cycles
	 */
	public void deleteAll() throws DAOException;
	
	/**
	 * Retrieves all cycles
	 * @return
	 * @throws DAOException
	 */
	public List<Cycle> findAll() throws DAOException;
}
