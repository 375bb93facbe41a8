package org.renvivel.ohs.core.dbb.server;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * This interface defines the server methods to build a SQL query
 * according to a user defined format.
 */

public interface DbbSqlEngine extends Remote
{
  /**
   * Starts a query.
   * @param chunks The user query format.
   * @return An object describing the query just started.
   * @exception SQLException If an SQL error occurs.
   * @exception MalformedURLException If the URL is wrong
   * @exception NotBoundException If the object is not bound
   * @exception RemoteException If an RMI error occurs.
   */
  DbbQuery startQuery(DbbSqlQueryChunks chunks) throws
      RemoteException, SQLException, MalformedURLException, NotBoundException ;


  /**
   * Counts the rows affected by the query.
   * @param chunks The user format query.
   * @return An integer containing the number of rows affected by the query.
   * @exception SQLException If an SQL error occurs.
   * @exception RemoteException If an RMI error occurs.
   * @exception MalformedURLException If the URL is wrong
   * @exception NotBoundException If the object is not bound
   */
  int execSqlCount(DbbSqlQueryChunks chunks) throws
      SQLException, RemoteException, MalformedURLException, NotBoundException;

  /**
   * Adds a column condition to the columns vector "default_columns_"
   * (a single condition -also called one tripletta-).
   * @param chunk The column condition to add.
   * @exception SQLException If an SQL error occurs.
   * @exception MalformedURLException If the URL is wrong
   * @exception NotBoundException If the object is not bound
   * @exception RemoteException If an RMI error occurs.
   */
  void addDefaultColumnsChunk(final DbbSqlChunk chunk) throws
      SQLException, RemoteException, MalformedURLException, NotBoundException;

  /**
   * Set a column condition to the columns vector "default_columns_"
   * (a single set of conditions).
   * @param chunks The column conditions to set
   */
  void setDefaultColumnsChunk(final DbbSqlChunk[] chunks) throws RemoteException;

  /**
   * Gets the default columns list.
   * @return The array representing the default columns.
   * @exception SQLException If an SQL error occurs.
   * @exception MalformedURLException If the URL is wrong
   * @exception NotBoundException If the object is not bound
   * @exception RemoteException If an RMI error occurs.
   */
  DbbSqlChunk[] getDefaultColumnsChunk() throws
      SQLException, RemoteException, MalformedURLException, NotBoundException;

  /**
   * Adds a join condition to this engine.
   * Using this method, it is possible to add primary key (PK)
   * and foreign key (FK) tables. The join condition is according to a simple
   * equality criterion:
   * <code>
   *  fromTable.fromColumn = toTable.toColumn
   * </code>
   * @param fromTable The table to join. The table must have 'fromColumn' in
   *    its column list.
   * @param fromColumn  The column this join condition refers to.
   * @param toTable The table the previous table must be joined with.
   *    The table must have 'toColumn' in its column list.
   * @param toColumn The column this join condition refers to.
   */
  void addJoinCondition(final DbbSqlTable fromTable,
                        final String fromColumn,
                        final DbbSqlTable toTable,
                        final String toColumn) throws
      SQLException, RemoteException, MalformedURLException, NotBoundException;

  /**
   * Adds a composite join condition between two tables.
   * In comparison with the "addJoinCondition" method, this method
   * accepts a vector of "from" columns and a vector of "to" columns.
   * It is important that for each column in "fromColumns" there is a
   * corresponding one in "toColumns" (at the same vector index).
   *  fromTable.fromColumns[i] = toTable.toColumns[i]
   * @param fromTable The table to join. The table must have all the columns
   *    in 'fromColumns' in its column list.
   * @param fromColumns An array of strings where the join condition is
   *    based upon. These columns are part of 'fromTable'.
   * @param toTable The table the previous table must be joined with.
   *    The table must have all the columns in 'toColumns' in its column list.
   * @param toColumns An array of strings where the join condition is
   *    based upon. These columns are part of 'toTable'.
   *    It is very important that corresponding elements in 'fromColumns'
   *    and 'toColumns' have the same index.
   * @param leftOuterJoin True if the join is a left outer join.
   * @return The composite join key that is added to the internal structure
   * @exception SQLException If an SQL error occurs.
   * @exception MalformedURLException If the URL is wrong
   * @exception NotBoundException If the object is not bound
   * @exception RemoteException If an RMI error occurs.
   */
   DbbSqlCompositeKey addCompositeJoinCondition(final DbbSqlTable fromTable,
      final String[] fromColumns,
      final DbbSqlTable toTable, final String[] toColumns, boolean leftOuterJoin)
       throws SQLException, RemoteException, MalformedURLException,
           NotBoundException;
   
   
  /**
   * Builds a SQL query (string) based upon the user defined 'chunks'.
   * @param chunks The chunks the user describe the query with.
   * @param isCount If true a SQL count query string is returned,
   *    if false, it is returned a normal select query string.
   * @return The SQL query string.
   * @exception SQLException If an SQL error occurs.
   */
   String sqlBuildQuery(DbbSqlQueryChunks chunks, boolean isCount) throws SQLException, RemoteException;


   /**
    * Metodo che ritorna, se esistente, il join attualmente definito
    * per fromTable per costruire una outer join
    * @param fromTable The table the join starts from.
    */
    public DbbSqlCompositeKey getCompositeJoin(DbbSqlTable fromTable) throws RemoteException;
    
}
