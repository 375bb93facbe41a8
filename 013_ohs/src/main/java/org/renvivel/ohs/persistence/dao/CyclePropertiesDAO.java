package org.renvivel.ohs.persistence.dao;

import java.util.HashMap;
import java.util.List;

import org.renvivel.ohs.domain.phase1.CycleProperties;
import org.springframework.dao.DataAccessException;

/**
 * This is the interface of a DAO for accessing STCs cycle table, which
 * stores attributes like cycle deadline and ha limits.
 */

public interface CyclePropertiesDAO
{

  /**
   * Returns the list of cycles, each represented by CycleT DTO object.
   * The result is empty (not null) if no cycles are in the DB
   * @return a list of CycleT DTOs
   * @throws DataAccessException if a database exception occurs
   */

  public List getCycleList() throws DataAccessException;


  /**
   * Returns the list of properties names for the specified cycle code
   * The result is empty (not null) if properties does not exist in the DB
   * @return a list of cycle properties
   * @param cycleCode the cycle code
   * @throws DataAccessException if a database exception occurs
   */

  public List getCyclePropertiesName ( String cycleCode )
   throws DataAccessException;


  /**
   * Returns the list of properties names for the specified cycle id
   * The result is empty (not null) if properties does not exist in the DB
   * @return a list of cycle properties
   * @param cycleID the id of a cycle
   * @throws DataAccessException if a database exception occurs
   */

  public List getCyclePropertiesName ( Integer cycleID )
   throws DataAccessException;



  /**
   * Returns the list of ids of the normal cycles
   * The result is empty (not null) if no cycles are in the DB
   * @return a list of Integer
   * @throws DataAccessException if a database exception occurs
   */

  public List<Integer> getNormalCyclesList() throws DataAccessException;


  /**
   * Returns the list of ids of the DDT cycles
   * The result is empty (not null) if no cycles are in the DB
   * @return a list of Integer
   * @throws DataAccessException if a database exception occurs
   */

  public List<Integer> getDDTCyclesList() throws DataAccessException;



  /**
   * Gets the attributes for a cycle
   * The result is empty (not null) if no attributes are in the DB
   * @return a HashMap PropertyName -> PropertyValue
   * @param cycleID the id of the cycle
   * @throws DataAccessException if a database exception occurs
   */

  public HashMap<String,String> getAttributesForCycle ( Integer cycleID )
    throws DataAccessException;

  /**
   * Gets the attributes for a cycle
   * The result is empty (not null) if no attributes are in the DB
   * @return a HashMap PropertyName -> PropertyValue
   * @param cycleCode the code of the cycle
   * @throws DataAccessException if a database exception occurs
   */

  public HashMap<String,String> getAttributesForCycle ( String cycleCode )
    throws DataAccessException;


    /**
     * Persists a new CycleProperties.
     * @param cycleProperties the CycleProperties instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( CycleProperties cycleProperties )
                throws DataAccessException;


    /**
     * Gets the next ID for the specified period
     * @param stringPeriod the numeric period code
     * @return the next ID for the specified period
     */
    public Integer getNextIDForPeriod ( String stringPeriod );

}
