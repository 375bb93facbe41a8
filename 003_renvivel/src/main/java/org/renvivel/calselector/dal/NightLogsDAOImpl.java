/*
 * Reads rows of bookkeeping..night_logs for a set of data product ids, in batches of at most 100.
 * For each id it finds, it returns a two-line text that formatNightLog builds from the OB grade
 * and comments. Ids with no row are only logged as warnings and never added to the map.
 */
package org.renvivel.calselector.dal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class NightLogsDAOImpl implements NightLogsDAO {

  private static Logger logger = Logger.getLogger(NightLogsDAOImpl.class);

  /* DB related definitions */
  public static final String DBTABLE = "bookkeeping..night_logs";
  public static final String DPID_FIELD = "dp_id";
  public static final String OBGRADE_FIELD = "ob_grade";
  public static final String COMMENT_FIELD = "comments";

  private JdbcTemplate jdbcTemplate;

  /**
   * @param jdbcTemplate
   */
  public NightLogsDAOImpl(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  @Override
  public Map<String, String> get(Set<String> files) throws DAOException {

    Map<String, String> nightLogs = new HashMap<String, String>();

    final int CHUNK_SIZE = 100;

    Iterator<String> it = files.iterator();
    // Ceil division: 250 ids give (250 + 99) / 100 = 3 queries of 100, 100 and 50 ids, and an
    // empty set runs none and returns an empty map. The one iterator is shared across passes, so
    // each pass resumes where the last one stopped.
    for (int exec = 0; exec < ((files.size() + CHUNK_SIZE - 1) / CHUNK_SIZE); exec++) { // ceil

      String query = "SELECT * FROM " + DBTABLE + " WHERE ";
      List<String> parameters = new ArrayList<String>();

      int currentChunksize = 0;
      while (it.hasNext()) {
        parameters.add(it.next());
        query = query + " " + DPID_FIELD + "= ? OR ";
        currentChunksize++;
        if (currentChunksize == CHUNK_SIZE) {
          break;
        }
      }

      // remove extra OR
      query = query.substring(0, query.length() - 4);

      // The trailing " OR " (four characters) has been cut, so the query now ends in "dp_id= ?".
      // Each parameter fills one placeholder, in order.
      List<?> objs = jdbcTemplate.queryForList(query, parameters.toArray(new Object[0]));

      for (Object o : objs) {
        Map<String, Object> log = (Map<String, Object>) o;
        String dpId = log.get(DPID_FIELD).toString();
        // A second row with the same dp_id replaces the earlier text.
        nightLogs.put(dpId, formatNightLog(log.get(OBGRADE_FIELD), log.get(COMMENT_FIELD)));
        logger.info("Found night log information for " + dpId);
      }

      // do we have one per file?
      if (objs.size() < parameters.size()) {
        // Runs only when fewer rows came back than ids were sent. It checks each id of this chunk
        // against the whole map.
        for (String dpId : parameters) {
          if (!nightLogs.containsKey(dpId)) {
            logger.warn("No night log found for dpId " + dpId);
          }
        }
      }
    }
    return nightLogs;
  }

  public static String formatNightLog(Object obGrade, Object comment) {
    // A null grade or comment prints as the text null; for example, grade A with no comment gives
    // the lines "OB grade: A" and "Comment: null".
    String nightlog = "OB grade: " + obGrade + "\n";
    nightlog = nightlog + "Comment: " + comment + "\n";
    return nightlog;
  }

}
