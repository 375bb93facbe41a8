/*
 * Callback contract for code that writes MetaColumn beans. One pair of hooks brackets an insert
 * and one pair brackets an update; each hook receives the bean and may throw SQLException. There
 * is no hook for deletion.
 */
package org.renvivel.oca.data;

import java.sql.SQLException;

public interface ObsColumnsListener {
 
   /**
   * Called before a column is inserted
   * @exception java.sql.SQLException
   */
  public void beforeInsert(MetaColumn bean) throws java.sql.SQLException;

  /**
   * Called after a column is inserted
   * @exception java.sql.SQLException
   */
  public void afterInsert(MetaColumn bean)throws java.sql.SQLException;

  /**
   * Called before a column is updated
   * @exception java.sql.SQLException
   */
  public void beforeUpdate(MetaColumn bean)throws java.sql.SQLException;

  /**
   * Called after a column is updated
   * @exception java.sql.SQLException
   */
  public void afterUpdate(MetaColumn bean)throws java.sql.SQLException;

}
