package org.renvivel.calselector.dal;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import org.renvivel.calselector.domain.RulesObject;

/**
 * DAO for the static OCA rules objects as stored in the DB.
 * 
 * 
 */

public interface OCARulesDAO {

  /**
   * Returns instrument rules corresponding to the specified date.
   * 
   * @param instrument
   *          The instrument for which the rules are requested
   * @param date
   *          The date for which the rules are requested
   * @return the set of rules
   * @throws DAOException
   */

  public abstract RulesObject get(String instrument, Timestamp date) throws DAOException;

  /**
   * Returns the current instrument rules.
   * 
   * @param instrument
   *          The instrument for which the rules are requested
   * @return All the set of rules
   * @throws DAOException
   */

  public abstract List<RulesObject> get(String instrument) throws DAOException;

  /**
   * Returns the instrument rules corresponding to the specified dates.
   * 
   * @param instrument
   *          The instrument for which the rules are requested
   * @param dates
   *          The dates for which the rules are requested
   * @return a list of rules sets
   * @throws DAOException
   */

  public abstract List<RulesObject> get(String instrument, Set<Timestamp> dates) throws DAOException;

  /**
   * Saves the given rules object in the DB.
   * 
   * @param rules
   *          The rules object to be saved.
   * @throws DAOException
   *           if a rules object overlapping the same dates for the same instrument is already present.
   */

  public abstract void save(RulesObject rules) throws DAOException;

  /**
   * Removes the rules described by instrument + start + stop timestamps from the database.
   * 
   * @param instrument
   * @param start
   * @param stop
   * @throws DAOException
   */

  public abstract void delete(String instrument, Timestamp start, Timestamp stop) throws DAOException;

}
