/*
 * Callback contract for code that writes MetaTable beans. One pair of hooks brackets an insert and
 * one pair brackets an update; each hook receives the bean and may throw SQLException. There is no
 * hook for deletion.
 */
package org.renvivel.oca.data;

import java.sql.SQLException;

public interface ObsTablesListener {
 
   /**
   * Called before a table is inserted
   * @exception java.sql.SQLException
   */
  public void beforeInsert(MetaTable bean) throws java.sql.SQLException;

  /**
   * Called after a table is inserted
   * @exception java.sql.SQLException
   */
  public void afterInsert(MetaTable bean)throws java.sql.SQLException;

  /**
   * Called before a table is updated
   * @exception java.sql.SQLException
   */
  public void beforeUpdate(MetaTable bean)throws java.sql.SQLException;

  /**
   * Called after a table is updated
   * @exception java.sql.SQLException
   */
  public void afterUpdate(MetaTable bean)throws java.sql.SQLException;

}
