package org.renvivel.ohs.core.dbb.server;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/** This class builds joins between two DbbSqlTables 
 *  using foreign key retrieved directly from the Database
 */
public class DbbSqlJoinBuilder {
  
  private final static String rcsid = 
      "$Id: DbbSqlJoinBuilder.java,v 1.4 2006-04-26 09:26:44 devuser Exp $";
      
  private static Logger stdlog_ = Logger.getLogger(DbbSqlJoinBuilder.class);  
  
  /**
   * Upper bound on calls to join() per search; past it the search is cut short, so some paths
   * between distant tables may never be collected.
   */
  private static final int MAX_ITERATIONS = 100;
  
  
  /**
   * Counts join() calls in the current search; reset to 0 by getJoinStack and dumpJoin before each
   * search.
   */
  private int iteration_ = 0 ;
  
  private DbbSession session_ ;
  
    /** Keeps track of the databases for which we 
     *  have already gathered the Sql Key information
     *  (in order to save some SQL queries) 
     */      
  private Vector<String> dbList_ = new Vector<String>() ;
  
  
    /** Hashtable with key names as keys, and
     *  the foreign keys as values.
     */
  private Hashtable<String,DbbSqlKey> keyHashtable_ = new Hashtable<String,DbbSqlKey>() ;

    /** Hashtable with tables as keys, and
     *  a vector of their foreign keys as values.
     */
  private Hashtable<DbbSqlTable, Vector<DbbSqlKey>> tableHashtable_ = 
                                            new Hashtable<DbbSqlTable, Vector<DbbSqlKey>>();
  
  private DbbSqlTable startTable_ = null ;
  
    /** This vector keeps track of the foreign keys being
     *  pushed/discharged on/from the stack 
     */
  private DbbSqlJoinKeyStack<DbbSqlKey> fkStack_ = 
                    new DbbSqlJoinKeyStack<DbbSqlKey>() ;
  
    /** Collects every key path found between the two tables
     */  
  private Vector<DbbSqlJoinKeyStack> fkStackVector_ = 
                    new Vector<DbbSqlJoinKeyStack>() ;
  
  /**
   * When false, getJoinStack never reads database metadata and only keys given through
   * addDbbSqlKey are known.
   */
  private boolean getDbKeysFlag_ = false ;
  
  
    /** Outcome of processing a single foreign key
     */
  class IterateResult {
    public boolean found = false ;
    /**
     * Non-null only when the key led to an intermediate table that still has to be explored.
     */
    public DbbSqlTable table = null ; 
  }

  
  public DbbSqlJoinBuilder(DbbSession db_session) throws SQLException {
    session_ = db_session;
    getDbKeysFlag_ = false ;
  }
    
    
  public DbbSqlJoinBuilder(DbbSession db_session, 
                           boolean get_db_keys) throws SQLException {
    session_ = db_session;
    getDbKeysFlag_ = get_db_keys ;
  }
  
 
 /** Fetches all the foreign key relations between
 *   the tables in a given database (the database must
 *   exist and valid)
 */  
private void getDbbSqlKeys(String db_name) throws SQLException {
  
  // A null or empty name means the session's default database.
  if (db_name == null || db_name.equals("")) {
    db_name = session_.getDefaultDatabase();
  }
  
  DatabaseMetaData dbmd = session_.getDatabaseMetadata(db_name);

  long start_time = System.currentTimeMillis();
  
  
  String[] types = {"TABLE"};
  ResultSet rs_tables = dbmd.getTables(null, null, null, types);
  
  while(rs_tables.next()){
    
    String table_cat = rs_tables.getString(1);
    String table_own = rs_tables.getString(2);
    String table_name = rs_tables.getString(3);
    
    DbbSqlTable table = new DbbSqlTable(table_cat, table_own, table_name);
    
    // Catalog and schema are passed as null, so tables of the same name in other schemas also
    // report their keys here.
    ResultSet rs_keys = dbmd.getImportedKeys(null, null, table_name);
    
    // Every table gets an entry, even with no keys, so getTableForeignKeys does not return null
    // for it.
    Vector<DbbSqlKey> vec = tableHashtable_.get(table);
    if (vec == null) {
      vec = new Vector<DbbSqlKey>();
      tableHashtable_.put(table, vec);
    }
    
    while(rs_keys.next()) {
      
      DbbSqlKey new_key = new DbbSqlKey(rs_keys);
      String key_name = new_key.getName();
      
        // If key is not yet in the table, add it
      
      if (!keyHashtable_.containsKey(key_name)) {
        // Keys are unique by name; a name seen again from another table is skipped, so each key
        // sits once on each of its two tables.
        keyHashtable_.put(key_name, new_key);
        
        DbbSqlTable other_table = new_key.getPkTable();
        Vector<DbbSqlKey>  other_vec = tableHashtable_.get(other_table) ;

        if (other_vec == null) {
          other_vec = new Vector<DbbSqlKey>();
          tableHashtable_.put(other_table, other_vec);
        }
          // Add a foreign key in the corresponding hashtable for the
          // fk table(s) 
        vec.addElement(new_key);
        // The key is listed under both its FK and PK table, so join() can walk a relation in
        // either direction.
        other_vec.addElement(new_key);
      }        
    }
    rs_keys.close();
  }//while
  rs_tables.close();
  // Metadata reads are done, so the connection goes back before the timing log.
  session_.releaseCurrentConnection(); 

  if (stdlog_.isDebugEnabled()) {
      long end_time = System.currentTimeMillis() ;
      long diff_time = (end_time - start_time);
      stdlog_.debug("Time: " + diff_time + " ms\n" );
  }   
}

 /** Loads the keys of the table's database once, if enabled
  */
private void checkDatabaseKeys(DbbSqlTable table) throws SQLException {

  if (table == null) {
    return ;
  }

  if (!this.getDbKeysFlag_) {
    return;
  }  
  
  String db_name = table.getDatabase();
  // Each database is loaded only once per builder; later calls reuse the cached keys.
  if (!dbList_.contains(db_name)) {
    dbList_.addElement(db_name);
    this.getDbbSqlKeys(db_name);
  }
}  
 
protected DbbSqlKey[] getTableForeignKeys(DbbSqlTable table) {

  // A table never loaded or added has no entry, so the vector is null and no keys are returned.
  Vector  vector = tableHashtable_.get(table);
  if (vector == null) {
    return new DbbSqlKey[0];
  }
  int len = vector.size();
  DbbSqlKey[] ret_array = new DbbSqlKey[len];
  vector.copyInto(ret_array);
  return ret_array;
}        
 
    /** Checks if the two tables of key 'k' are
     *  already linked up by another foreign key
     *  in the stack.
     */ 
protected boolean isLinkingTheSameTables(DbbSqlKey k) {
  
  int len = fkStack_.size();  
  DbbSqlKey current_key = null ;
  
  DbbSqlTable from = k.getPkTable();
  DbbSqlTable to = k.getFkTable();
  
  for (int i = 0 ; i < len ; i++) {
    current_key = fkStack_.elementAt(i);
        
    DbbSqlTable current_from = current_key.getPkTable();
    DbbSqlTable current_to = current_key.getFkTable();
    
    // Direction is ignored: a key from A to B counts as a match for any stacked key between B and
    // A.
    if ( (from.equals(current_from) && to.equals(current_to)) || 
         (from.equals(current_to) && to.equals(current_from)) ) {
      return true;
    }
  }
  
  return false;
}
 
protected IterateResult processKey(DbbSqlKey foreign_key,
                                   DbbSqlTable from_table, 
                                   DbbSqlTable to_table) {
   
  IterateResult res = new IterateResult() ;

  DbbSqlTable new_table = null ; 

  // A key already on the current path would close a cycle.
  if (fkStack_.contains(foreign_key)) {
     return res ;
  }
                  
  if (isLinkingTheSameTables(foreign_key)) {
    return res ;
  }

  new_table = foreign_key.getPkTable();

    // swap the tables if we took the PK table... 
  if (new_table.equals(from_table)) {
    new_table = foreign_key.getFkTable();
  }
    
    // If this is the start table just return.            
  if (new_table.equals(startTable_)) {
    return res ;
  }
  
  fkStack_.push(foreign_key);

  if (new_table.equals(to_table)) {
  
      // We found the suitable table.
      // enqueue and return
      
    fkStackVector_.addElement((DbbSqlJoinKeyStack)fkStack_.clone());
    // Popped straight away so the next key of the same table can be tried from the same path.
    fkStack_.pop();
    
    res.found = true ;
    res.table = null ;

  } else {
      // We find a joining table. Return. Do not recurse here 
    res.found = false ;
    res.table = new_table ;
  }
  
  return res ;         
}            
              
/**
 * Depth-first search: each key from from_table either completes a path, is rejected, or leads to a
 * table that is searched recursively.
 */
protected void join(DbbSqlTable from_table, DbbSqlTable to_table) {
  iteration_++ ;

  if (iteration_ > this.MAX_ITERATIONS) {
    // Clears the current path when the limit is hit; paths already stored in fkStackVector_ are
    // kept.
    fkStack_.removeAllElements(); 
    return ;
  }
  
  IterateResult ir = null ;
  boolean discharge_key = false ;
     
      // Get foreign keys for 'from_table'
    DbbSqlKey[] keys_array = getTableForeignKeys(from_table);
    
      // Follow each foreign key, recursing
      // through the joining tables
    int len = keys_array.length;
    
    for (int i = 0 ; i < len ; i++){
      DbbSqlKey foreign_key = keys_array[i];
      
      ir = processKey(foreign_key, from_table, to_table);
      
      if (!ir.found && (ir.table != null) ) {
        // The key pushed in processKey stays on the stack during this call.
        join(ir.table, to_table);
        if (iteration_ > this.MAX_ITERATIONS) {
          return;
        }
      }
      
      if (!ir.found && (ir.table == null)) {
        // Set when any key of this table was rejected or completed a path, not only when all keys
        // failed.
        discharge_key = true ;
      }
    }//for
                 
      // if no key has been found, then discharge the last pushed one 
    if (discharge_key && !fkStack_.isEmpty()) {
      // Pops at most one key per call, whatever number of keys was pushed in this loop.
      DbbSqlKey removed = fkStack_.pop();
    }              
}
        
 
protected DbbSqlJoinKeyStack getJoinStack(DbbSqlTable from_table, 
                                          DbbSqlTable to_table) throws SQLException {
                                            
  // Loads metadata for the databases of both tables first, so their keys are known before the
  // search.
  this.checkDatabaseKeys(from_table);
  this.checkDatabaseKeys(to_table);
  
  // State from the previous search must be cleared before it starts.
  iteration_ = 0;
  
    // Make sure we start with a tabula rasa
        
  fkStack_.removeAllElements();  
  fkStackVector_.removeAllElements();
  
    // Set the start table to the 'from_table'. 
    // it will be queried 
    // and added when recursing. This is used to avoid
    // loops...

  startTable_ = from_table ;
  
    // Do the recursive join...
        
  join(from_table, to_table);

  // A path with a preferred key for this table pair wins over a shorter one; with no paths at all,
  // an empty stack comes back.
  DbbSqlJoinKeyStack shortest = DbbSqlJoinKeyStack.getPreferredStack(from_table, to_table, fkStackVector_);
   
  return shortest ;
}
 
    
    /** Add a new DbbSqlKey to the existing ones
     */ 
    public void addDbbSqlKey(DbbSqlKey new_key) {
    
        String key_name = new_key.getName();                
      
      if (!keyHashtable_.containsKey(key_name)) {
        
        // A new key is listed under both its FK and PK tables, the same way getDbbSqlKeys does it.
        keyHashtable_.put(key_name, new_key);
        
        DbbSqlTable table = new_key.getFkTable();
        
          // Look for the given 
          // table in the Hashtable
    
        Vector<DbbSqlKey> vec = tableHashtable_.get(table);
    
        if (vec == null) {
              // Create it and put it in the hashtable...
          vec = new Vector<DbbSqlKey>();
          tableHashtable_.put(table, vec);
        }
    
        DbbSqlTable other_table = new_key.getPkTable();
        Vector<DbbSqlKey> other_vec = tableHashtable_.get(other_table);
    
        if (other_vec == null) {
            // Create it and put it in the hashtable...
          other_vec = new Vector<DbbSqlKey>();
          tableHashtable_.put(other_table, other_vec);
        }
    
        vec.addElement(new_key);
        other_vec.addElement(new_key);
      } else {
          // If key already in the hashtable, then
          // replace it with the new one
        keyHashtable_.put(key_name, new_key);
      }
   }              
 

 public DbbSqlJoinInfo getJoin(DbbSqlTable from_table, DbbSqlTable to_table) throws SQLException {
  
  DbbSqlJoinKeyStack join_path = getJoinStack(from_table, to_table);
  // An empty path gives a join info with no tables and no clauses.
  return join_path.getJoinInfo();
 } 
 

    
 
  public void testJoinInfo() {
    
    try {
      
      DbbSqlTable from = null;
      DbbSqlTable to = null ;
      DbbSqlTable cross = null;
    
      DbbSqlTable t1 = new DbbSqlTable("opc63", "dbo", "obs_programmes");
      DbbSqlTable t2 = new DbbSqlTable("opc63", "dbo", "eso_users");
      DbbSqlTable t3 = new DbbSqlTable("opc63", "dbo", "obs_runs"); 
      DbbSqlTable t4 = new DbbSqlTable("opc63", "dbo", "opc_telescopes");
      DbbSqlTable t5 = new DbbSqlTable("opc63", "dbo", "user_affiliations");
      
      DbbSqlTable c1 = new DbbSqlTable("opc63", "dbo", "proposed");
      DbbSqlTable c2 = new DbbSqlTable("opc63", "dbo", "rated");
      
      from = t1;
      to = t5 ;
      cross = c1 ;
      
      DbbSqlJoinInfo r1 = this.getJoin(from, to);
      stdlog_.debug("Result: \n" + r1 + "---\n");
      
      from = t1;
      to = t4 ;
      cross = null ;
      
      DbbSqlJoinInfo r2 = this.getJoin(from, to);
      stdlog_.debug("Result: \n" + r2 + "---\n");      
      
      Vector<DbbSqlJoinInfo> tmp = new Vector<DbbSqlJoinInfo>() ;
      
      tmp.addElement(r1);
      tmp.addElement(r2);
      
      stdlog_.debug("Merging...");
      
      DbbSqlJoinInfo r3 = DbbSqlJoinInfo.merge(tmp);
      
      stdlog_.debug("Result: \n" + r3 + "---\n");
      
    } catch (Exception e) {
      stdlog_.warn("", e);
    }
    
    return ;
  }                                        
 
 
 
 /**
  * Runs the same search as getJoinStack without loading metadata or picking a result, and times
  * it.
  */
 public void dumpJoin(DbbSqlTable from_table, DbbSqlTable to_table) {
     
  long start_time = System.currentTimeMillis();
  iteration_ = 0;
  
    // Make sure we start with a tabula rasa
        
  fkStack_.removeAllElements();  
  fkStackVector_.removeAllElements();
  
    // Set the start table to the 'from_table'. 
    // it will be queried 
    // and added when recursing. This is used to avoid
    // loops...
  startTable_ = from_table ;
  
    // Do the recursive join...
    
  join(from_table, to_table);
    
  long end_time = System.currentTimeMillis();
  long diff_time = end_time - start_time;
    
  int v_len = fkStackVector_.size();
  for (int i = 0; i < v_len; i++) {
    DbbSqlJoinKeyStack current = fkStackVector_.elementAt(i);
          
    int s_len = current.size();
    for (int k = 0; k < s_len ; k++) {
      DbbSqlKey foreign_key = current.getKeyAt(k);
    }
  }
  
  return ;
 }         
 
 
 public void testJoins() {
  
  String[] tables = {"obs_programmes", "eso_users", "obs_runs",
                     "sched_rep", "sched_rep_tmp", "opc_telescopes",
                     "targets", "figures", "latex_source", "user_affiliations"};
  
  DbbSqlTable t1 = null ;
  DbbSqlTable t2 = null ;
  
  int len = tables.length;
  
  try {
    for (int i = 0; i < len; i++) {
      
      t1 = new DbbSqlTable(tables[i]);
      
      // Starts at k = i so each unordered pair is tried once; same-table pairs are skipped.
      for (int k = i; k < len; k++) {
        
        t2 = new DbbSqlTable(tables[k]);
        
        if (!t1.equals(t2)) {
          dumpJoin(t1, t2);
        }
      }        
           
    }
  } catch (Exception e) {
    stdlog_.warn("", e);
  }
   
 } 
  
  
 public static void main(String[] args) {
 }
          
}
