package org.renvivel.calselector.dal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.renvivel.calselector.config.RMConfiguration;
import org.renvivel.calselector.domain.RulesObject;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class OCARulesDAOImpl implements OCARulesDAO {

  /* DB related definitions */
  private static final String RULES_TABLE = "obs_metadata..oca_rules";
  public static final String RULES_FIELD = "rules";
  public static final String INSTRUMENT_FIELD = "instrument";
  public static final String START_FIELD = "rule_start";
  public static final String STOP_FIELD = "rule_stop";

  /* Queries */
  private static final String getWithTimestampQuery = "SELECT * FROM " + RULES_TABLE + " WHERE " + INSTRUMENT_FIELD
      + " = ? AND " + START_FIELD + " <= ? AND " + STOP_FIELD + " > ?";

  private static final String saveQuery = "INSERT INTO " + RULES_TABLE + " (" + INSTRUMENT_FIELD + "," + RULES_FIELD
      + "," + START_FIELD + "," + STOP_FIELD + ") VALUES (?,?,?,?)";

  private static final String getQuery = "SELECT * FROM " + RULES_TABLE + " WHERE " + INSTRUMENT_FIELD + " = ? ";

  private static final String deleteQuery = "DELETE FROM " + RULES_TABLE + " WHERE " + INSTRUMENT_FIELD
      + " = ? AND " + START_FIELD + " = ? AND " + STOP_FIELD + " = ?";

  private class RulesMapper implements RowMapper {
    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
      RulesObject obj = new RulesObject();
      obj.setInstrument(rs.getString(INSTRUMENT_FIELD));
      obj.setRules(new StringBuffer(rs.getString(RULES_FIELD)));
      obj.setStart(rs.getTimestamp(START_FIELD));
      obj.setStop(rs.getTimestamp(STOP_FIELD));
      return obj;
    }
  };

  private JdbcTemplate jdbcTemplate;

  /**
   * @param jdbcTemplate
   */
  public OCARulesDAOImpl(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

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
  @Override
  public RulesObject get(String instrument, Timestamp date) throws DAOException {
    // Runs before any query, so an over-long name fails without touching the database, and a null
    // name throws NullPointerException.
    checkInstru(instrument);
    try {
      List<?> res = jdbcTemplate.query(getWithTimestampQuery, new Object[] { instrument, date, date },
          new RulesMapper());
      // No rules for that date gives null, not an exception; callers must check for it.
      if (res.size() == 0) {
        return null;
      }
      // Overlapping stored ranges would show up here as an ambiguity error.
      if (res.size() > 1) {
        throw new DAOException("Found more than one matching rules set for instrument " + instrument + " and date "
            + date);
      }
      return (RulesObject) res.get(0);
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Returns the current instrument rules.
   * 
   * @param instrument
   *          The instrument for which the rules are requested
   * @return All the set of rules
   * @throws DAOException
   */
  @Override
  public List<RulesObject> get(String instrument) throws DAOException {
    checkInstru(instrument);
    try {
      List<?> res = jdbcTemplate.query(getQuery, new Object[] { instrument }, new RulesMapper());
      return (List<RulesObject>) res;
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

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
  @Override
  public List<RulesObject> get(String instrument, Set<Timestamp> dates) throws DAOException {
    checkInstru(instrument);
    try {

      final int CHUNK_SIZE = 100;

      List<RulesObject> res = new ArrayList<RulesObject>();
      Iterator<Timestamp> it = dates.iterator();
      // Dates are queried in batches of 100, each batch joining per-date range conditions with OR;
      // an empty set returns an empty list.
      for (int exec = 0; exec < ((dates.size() + CHUNK_SIZE - 1) / CHUNK_SIZE); exec++) { // ceil

        String query = "SELECT * FROM " + RULES_TABLE + " WHERE " + INSTRUMENT_FIELD + "= ? AND ( ";
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(instrument);

        int currentChunksize = 0;
        while (it.hasNext()) {
          Timestamp date = it.next();
          query = query + " ( " + START_FIELD + " <= ? AND " + STOP_FIELD + " > ?) OR ";
          parameters.add(date);
          parameters.add(date);
          currentChunksize++;
          if (currentChunksize == CHUNK_SIZE) {
            break;
          }
        }

        // remove extra OR and close parenthesis
        query = query.substring(0, query.length() - 4) + " ) ";

        List<?> objs = jdbcTemplate.query(query, parameters.toArray(new Object[0]), new RulesMapper());

        for (Object obj : objs) {
          // The same rules set can match dates in several batches; removing duplicates relies on
          // RulesObject.equals.
          if (!res.contains(obj)) {
            res.add((RulesObject) obj);
          }
        }
      }
      return res;

    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Saves the given rules object in the DB.
   * 
   * @param rules
   *          The rules object to be saved.
   * @throws DAOException
   *           if a rules object overlapping the same dates for the same instrument is already present.
   */
  @Override
  public void save(RulesObject rules) throws DAOException {
    checkInstru(rules.getInstrument());
    try {
      // check that validity range of rules object is not overlapping with existing rules for same instrument
      boolean overlaps = false;
      // The check and the insert are separate statements, so another writer in between is not
      // detected.
      for (RulesObject ro : get(rules.getInstrument())) {
        if (ro.contains(rules.getStart())) {
          overlaps = true;
          break;
        } else if (ro.contains(rules.getStop())) {
          overlaps = true;
          break;
        } else if (rules.getStart().getTime() < ro.getStart().getTime()) {
          if (rules.getStop().getTime() >= ro.getStop().getTime()) {
            overlaps = true;
            break;
          }
        }
      }
      if (overlaps) {
        throw new DAOException("A rule for instrument " + rules.getInstrument() + " that overlaps with"
            + " the specified dates is present: start " + rules.getStart() + ", stop = " + rules.getStop());
      }
      jdbcTemplate.update(saveQuery, new Object[] { rules.getInstrument(), rules.getRules(), rules.getStart(),
          rules.getStop() });

    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Removes the rules described by instrument + start + stop timestamps from the database.
   * 
   * @param instrument
   * @param start
   * @param stop
   * @throws DAOException
   */
  @Override
  public void delete(String instrument, Timestamp start, Timestamp stop) throws DAOException {
    checkInstru(instrument);

    try {
      // Deletes only an exact match of instrument, start and stop; a range that merely overlaps
      // does not match.
      int res = jdbcTemplate.update(deleteQuery, new Object[] { instrument, start, stop });
      if (res == 0) {
        // DATE_FORMAT prints only the day, so the time part of start and stop is not shown in the
        // message.
        throw new DAOException("No rules found for the following parameters: instrument " + instrument + ", start "
            + RMConfiguration.DATE_FORMAT.format(start) + ", stop " + RMConfiguration.DATE_FORMAT.format(stop));
      }

    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Checks that the instrument is at most 6 characters long
   * 
   * @param instru
   * @throws DAOException
   */
  private void checkInstru(String instru) throws DAOException {
    // The instrument is limited to 6 characters.
    if (instru.length() > 6) {
      throw new DAOException("Instrument cannot be longer than 6 characters: " + instru);
    }
  }

  /**
   * @return the RULES_TABLE
   */
  public String getTable() {
    return RULES_TABLE;
  }
}
