package org.renvivel.ohs.core.dbb.server;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * Finds foreign-key join paths between two tables by a depth-first search over the known keys. It
 * keeps every complete path and returns the preferred, or else the shortest, one. The search state
 * is held in fields, so an instance runs one search at a time.
 */
public class DbbSqlJoinBuilder
{
  private static Logger stdlog_ = Logger.getLogger(DbbSqlJoinBuilder.class);

  /*
   * Constants
   */
  private static final int MAX_ITERATIONS = 100;


  /**
   * Iteration counter. After 'MAXITERATIONS' the process stops.
   */
  private int iteration_ = 0;

  /**
   * The instance of a database session
   */
  private DbbSession session_;

  /**
   * Databases containers vector
   */
  private Vector<String> dbList_ = new Vector<String>();

  /**
   * All the foreign keys found
   */
  private Hashtable<String, DbbSqlKey> keyHashtable_ = new Hashtable<String, DbbSqlKey>();

  /**
   * Each table maps to every key where it is either the primary key or the foreign key table, so a
   * key appears under both of its tables.
   */
  private Hashtable<DbbSqlTable, Vector<DbbSqlKey>> tableHashtable_ =
      new Hashtable<DbbSqlTable, Vector<DbbSqlKey>>();

  /**
   * The start table for the iteration. Internal use only.
   */
  private DbbSqlTable startTable_ = null;

  /**
   * The join path (foreign key wise). 'fk' stands for foreign key
   */
  private DbbSqlJoinKeyStack<DbbSqlKey> fkStack_ =
      new DbbSqlJoinKeyStack<DbbSqlKey>();

  /**
   * The vector containing ALL the join stacks available between 'from'
   * and 'to' table.
   */
  private Vector<DbbSqlJoinKeyStack<DbbSqlKey>> fkStackVector_ = new Vector<DbbSqlJoinKeyStack<DbbSqlKey>> ();

  /**
   * if true, when a table is used then all his megatable keys are added
   * to a known keys table. Otherwise only primary tables keys are added.
   */
  private boolean getDbKeysFlag_ = false;

  /**
   * The result of processing a single key.
   */
  class IterateResult
  {
    public boolean found = false;
    public DbbSqlTable table = null;
  }

  /**
   * This constructor is preferred if the instance requires all the foreign keys
   * of all the databases. Otherwise, a simple constructor is needed
   * if only the foreign keys for the databases actually used are needed.
   * It is important to notice that even if getDbKeysFlag_ is set to false
   * and then it will be true (if the method will ever be called), the method
   * ignores the whole if without any drawback, apart the initial delay
   * due to large amount of trafic to the database.
   * @param db_session The instance of a database session.
   * @param get_db_keys If true all the foreign key of all the databases
   *    are queried. Otherwise, only primary keys and foreign key tables
   *    are queried.
   * @exception SQLException
   */
  public DbbSqlJoinBuilder(final DbbSession db_session,
                           final boolean get_db_keys) throws SQLException
  {
    session_ = db_session;
    getDbKeysFlag_ = get_db_keys;
  }

  public DbbSqlJoinBuilder(final DbbSession db_session) throws SQLException
  {
    session_ = db_session;
    getDbKeysFlag_ = false;
  }

  /**
   * This method fills the default structures for
   * "usual primary keys".
   * @param db_name The database concerned with. It can be empty ("")
   * @exception SQLException If a sql error occurs
   */
  private void getDbbSqlKeys(String db_name) throws SQLException
  {
    // Only an empty name is replaced by the default database; null is passed on unchanged.
    if (db_name != null && db_name.equals("")) {
      db_name = session_.getDefaultDatabase();
    }
    DatabaseMetaData dbmd = session_.getDatabaseMetadata(db_name);

    long start_time = System.currentTimeMillis();
    String[] types = { "TABLE" };
    ResultSet rs_tables = dbmd.getTables(null, null, null, types);
    while (rs_tables.next()) {
      String table_cat = rs_tables.getString(1);
      String table_own = rs_tables.getString(2);
      String table_name = rs_tables.getString(3);
      DbbSqlTable table = new DbbSqlTable(table_cat, table_own, table_name);
      // The lookup is by table name only, with no catalog or schema filter.
      ResultSet rs_keys = dbmd.getImportedKeys(null, null, table_name);
      // Every table is registered, even one without keys, so the lookup in getTableForeignKeys
      // finds a vector for it.
      Vector<DbbSqlKey> vec = (Vector<DbbSqlKey>) tableHashtable_.get(table);
      if (vec == null) {
        vec = new Vector<DbbSqlKey>();
        tableHashtable_.put(table, vec);
      }
      while (rs_keys.next()) {
        DbbSqlKey new_key = new DbbSqlKey(rs_keys);
        String key_name = new_key.getName();
        // Keys are deduplicated by name, so a key reached from more than one table is added to
        // each vector only once.
        if (!keyHashtable_.containsKey(key_name)) {
          keyHashtable_.put(key_name, new_key);
          DbbSqlTable other_table = new_key.getPkTable();
          Vector<DbbSqlKey> other_vec = (Vector<DbbSqlKey>) tableHashtable_.
              get(other_table);
          if (other_vec == null) {
            other_vec = new Vector<DbbSqlKey> ();
            tableHashtable_.put(other_table, other_vec);
          }
          vec.addElement(new_key);
          other_vec.addElement(new_key);
        }
      }
      rs_keys.close();
    } // end of "while (rs_tables.next())"
    rs_tables.close();

    // The connection is released only after both result sets are closed.
    session_.releaseCurrentConnection();

    if (stdlog_.isDebugEnabled()) {
      long end_time = System.currentTimeMillis();
      long diff_time = end_time - start_time;
      stdlog_.debug("Time: " + diff_time + " ms\n");
    }
  }

  /**
   * This method checks whether the database containing tables involved
   * in the join chain has already been visited or not. If it has not been
   * visited yet, then it is updated the foreign key master list with the key
   * contained in the database.
   * @param table The table to check
   * @exception SQLException If a sql error occurs
   */
  private void checkDatabaseKeys(final DbbSqlTable table) throws SQLException
  {
    if (table == null) {
      return;
    }
    // With the flag off, keys come only through addDbbSqlKey.
    if (!getDbKeysFlag_) {
      return;
    }
    String db_name = table.getDatabase();
    // Each database is read at most once for the lifetime of this builder.
    if (!dbList_.contains(db_name)) {
      dbList_.addElement(db_name);
      getDbbSqlKeys(db_name);
    }
  }

  /**
   * Gets the foreign keys involving the table 'table'
   * @param table The table which the returned keys are involving
   * @return Array containing foreign keys.
   */
  protected DbbSqlKey[] getTableForeignKeys(final DbbSqlTable table)
  {
    // For a table not registered get returns null, and no keys are returned.
    Vector<DbbSqlKey> vector = (Vector<DbbSqlKey>) tableHashtable_.get(table);
    if (vector == null) {
      return new DbbSqlKey[0];
    }
    int len = vector.size();
    DbbSqlKey[] ret_array = new DbbSqlKey[len];
    vector.copyInto(ret_array);
    return ret_array;
  }

  /**
   * Checks whether keys pkTable and fkTable fields are already
   * present inside the current foreign stack.
   * @param k The key we want to check against the foreign stack.
   * @return True if the tables of the key are already linked by a
   *    key in the foreign stack. False otherwise.
   */
  protected boolean isLinkingTheSameTables(final DbbSqlKey k)
  {
    int len = fkStack_.size();
    DbbSqlKey current_key = null;
    DbbSqlTable from = k.getPkTable();
    DbbSqlTable to = k.getFkTable();

    // does the chosen key contain the same tables already in the chain ?
    for (int i = 0; i < len; i++) {
      current_key = fkStack_.elementAt(i);
      DbbSqlTable current_from = current_key.getPkTable();
      DbbSqlTable current_to = current_key.getFkTable();
      // Direction is ignored: a key joining the same two tables either way counts as a match.
      if ( (from.equals(current_from) && to.equals(current_to)) ||
          (from.equals(current_to) && to.equals(current_from))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Process 'foreign_key': only if the key has never been used before,
   * it is tested whether the key leads to 'to_table' or not. If it does,
   * the key found is saved in the 'res' object
   * @param foreign_key The foreign key to be processed
   * @param from_table The table the key must belong to.
   * @param to_table The table we would like to reach with the join.
   * @return An object containing the results of the key checking.
   */

  protected IterateResult processKey(final DbbSqlKey foreign_key,
                                     final DbbSqlTable from_table,
                                     final DbbSqlTable to_table)
  {
    IterateResult res = new IterateResult();
    DbbSqlTable new_table = null;
    if (fkStack_.contains(foreign_key)) {
      return res;
    }
    if (isLinkingTheSameTables(foreign_key)) {
      return res;
    }
    // new_table becomes the end of the key opposite from_table.
    new_table = foreign_key.getPkTable();
    if (new_table.equals(from_table)) {
      new_table = foreign_key.getFkTable();
    }
    // do not follow in ANY way a path which starts in the same
    // table we started (maybe there is an elegant way but this is fine!).
    if (new_table.equals(startTable_)) {
      return res;
    }
    // from now on, the key is ok for processing
    fkStack_.push(foreign_key);
    if (new_table.equals(to_table)) { // finished ONE chain
      // The stack is cloned because fkStack_ keeps changing during the search. The pop lets the
      // search try other keys from the same table.
      DbbSqlJoinKeyStack<DbbSqlKey> clone =
          (DbbSqlJoinKeyStack<DbbSqlKey> ) fkStack_.clone();
      fkStackVector_.add(clone);
      fkStack_.pop();
      res.found = true;
      res.table = null;
    }
    else { // continue the chain with the new table
      res.found = false;
      res.table = new_table;
    }
    return res;
  }

  /**
   * This method is the engine which determines the foreign key path.
   * It essentialy iterates over all the foreign keys.
   * When all the keys for a given table has already been found,
   * then it will start itsleft half iteration.
   * This method is the first one starting the call of the recursion method.
   * The join path is saved in 'fkStack_'.
   * @param from_table The first table to join.
   * @param to_table The last table involved in the chain. The last table
   *    in the stack will be 'to_table'.
   */
  protected void join(final DbbSqlTable from_table, final DbbSqlTable to_table)
  {
    // The counter is reset only in getJoinStack and dumpJoin. Once it passes 100, every further
    // call clears the stack and returns, but paths already saved in fkStackVector_ remain.
    iteration_++;

    if (iteration_ > MAX_ITERATIONS) {
      fkStack_.removeAllElements();
      return;
    }
    IterateResult ir = null;
    DbbSqlKey foreign_key = null;
    boolean discharge_key = false;

    // get all the keys which 'from_table' table belongs to
    DbbSqlKey[] keys_array = getTableForeignKeys(from_table);
    int len = keys_array.length;
    for (int i = 0; i < len; i++) {

      foreign_key = keys_array[i];
      ir = processKey(foreign_key, from_table, to_table);

      // a table has been found but it is not the last one,
      // start a new backward tracking
      if (ir.found == false && ir.table != null) {
        // The search goes depth-first into the new table before trying the next key of from_table.
        join(ir.table, to_table);
        if (iteration_ > MAX_ITERATIONS) {
          return;
        }
      }
      // either the key is harmful or all the keys involving the
      // table 'from_table' have been tested
      if (ir.found == false && ir.table == null) {
        // This is set only when processKey rejected a key. It causes at most one pop at the end of
        // this call.
        discharge_key = true;
      }
    }

    // discharge this key and continue the backward search if possible
    if (discharge_key && !fkStack_.isEmpty()) {
      fkStack_.pop();
    }
  }

  /**
   * Gets the join path stack (foreign key wise) of tables from
   * 'from_table' to 'to_table' for the database session associated.
   * @param from_table The first table to join.
   * @param to_table The last table involved in the chain. The last table
   *    in the stack will be 'to_table'.
   * @return The join stack.
   * @exception SQLException If a sql error occurs.
   */
  protected DbbSqlJoinKeyStack<DbbSqlKey> getJoinStack(final DbbSqlTable from_table,
      final DbbSqlTable to_table) throws SQLException
  {
    // Key metadata must be loaded before the search state is reset and the search starts.
    checkDatabaseKeys(from_table);
    checkDatabaseKeys(to_table);
    iteration_ = 0;
    fkStack_.removeAllElements();
    fkStackVector_.removeAllElements();
    startTable_ = from_table;
    join(from_table, to_table);
    // If no path was found, an empty stack is returned, so getJoin yields empty tables and
    // clauses.
    DbbSqlJoinKeyStack<DbbSqlKey> shortest =
        DbbSqlJoinKeyStack.
        getPreferredStack(from_table, to_table, fkStackVector_);
    return shortest;
  }

  /**
   * Adds a key to the known keys, replacing any key with the same name.
   * @param new_key The key to add.
   */

  public void addDbbSqlKey(final DbbSqlKey new_key)
  {
    String key_name = new_key.getName();
    // A new name is registered under both of its tables. A known name replaces the key only in
    // keyHashtable_; the table vectors keep the earlier key object.
    if (!keyHashtable_.containsKey(key_name)) {
      keyHashtable_.put(key_name, new_key);
      DbbSqlTable table = new_key.getFkTable();
      Vector<DbbSqlKey> vec = tableHashtable_.get(table);
      if (vec == null) {
        vec = new Vector<DbbSqlKey> ();
        tableHashtable_.put(table, vec);
      }
      DbbSqlTable other_table = new_key.getPkTable();
      Vector<DbbSqlKey> other_vec = tableHashtable_.get(other_table);
      if (other_vec == null) {
        other_vec = new Vector<DbbSqlKey> ();
        tableHashtable_.put(other_table, other_vec);
      }
      vec.addElement(new_key);
      other_vec.addElement(new_key);
    }
    else {
      keyHashtable_.put(key_name, new_key);
    }
  }

  /**
   * Computes the join information (tables and clauses) between
   * 'from_table' and 'to_table'.
   * @param from_table The table the join chain starts with.
   * @param to_table The last table involved in the chain.
   * @return The join information.
   */
  public DbbSqlJoinInfo getJoin(final DbbSqlTable from_table,
                                final DbbSqlTable to_table) throws
      SQLException
  {

    DbbSqlJoinKeyStack<DbbSqlKey> join_path = getJoinStack(from_table, to_table);

    DbbSqlJoinInfo join_info = join_path.getJoinInfo();

    return join_info;
  }

  //----------------------------------------------------------
  // Tests for class
  //----------------------------------------------------------

  /**
   * Computes the join paths between two tables.
   * @param from_table The table to join.
   * @param to_table The table the previous table must be joined with.
   */
  public void dumpJoin(final DbbSqlTable from_table, final DbbSqlTable to_table)
  {
      // No key metadata is loaded here, and the found paths are left in fkStackVector_.
      iteration_ = 0;
      fkStack_.removeAllElements();
      fkStackVector_.removeAllElements();
      startTable_ =from_table;
      join(from_table, to_table);
  }

  public void testJoins()
  {
    String[] tables = {
        "obs_programmes", "eso_users", "obs_runs", "sched_rep",
        "sched_rep_tmp", "opc_telescopes", "targets", "figures",
        "latex_source", "user_affiliations"};
    DbbSqlTable t1 = null, t2 = null;
    int len = tables.length;
    try {
      for (int i = 0; i < len; i++) {
        t1 = new DbbSqlTable(tables[i]);
        // k starts at i and equal tables are skipped, so each unordered pair is searched once.
        for (int k = i; k < len; k++) {
          t2 = new DbbSqlTable(tables[k]);
          if (!t1.equals(t2)) {
            dumpJoin(t1, t2);
          }
        }
      }
    }
    catch (Exception e) {
      stdlog_.warn("", e);
    }
  }

  public static void main(String args[])
  {
  }

}
