/*
 * Declares a lookup of formatted night-log text by data product id.
 */
package org.renvivel.calselector.dal;

import java.util.Map;
import java.util.Set;

public interface NightLogsDAO {
  public abstract Map<String, String> get(Set<String> dpIDs) throws DAOException;

}
