package org.renvivel.ohs.core.dbb.server;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

//-----------------------------------------------------------------------------
public class DbbSqlJoinBuilder
{
   // rcs id
   private static final String rcsid = "$Id: DbbSqlJoinBuilder.java,v 1.3 2005/06/16 15:54:16 bdev Exp $";

   // logger
   private static Logger stdlog_ = Logger.getLogger(DbbSqlJoinBuilder.class);

   // MAX ITERATIONS NUMBER IN JOIN
   private static final int MAX_ITERATIONS = 100;

   // ITERATION COUNTER
   private int iteration_ = 0;

   // DB session
   private DbbSession session_;

   // db key vector
   private Vector dbList_ = new Vector();

   // key Hashtable
   private Hashtable keyHashtable_ = new Hashtable();

   // table Hashtable
   private Hashtable tableHashtable_ = new Hashtable();

   // start table pointer
   private DbbSqlTable startTable_ = null;

   // foreign keys stack
   private DbbSqlJoinKeyStack fkStack_ = new DbbSqlJoinKeyStack();

   // fk stack vector
   private Vector fkStackVector_ = new Vector();

   // flag for getting all DB keys
   private boolean getDbKeysFlag_ = false;

   // **************************************************************************
   // CONSTRUCTOR
   // **************************************************************************

   public DbbSqlJoinBuilder(DbbSession db_session)
      throws SQLException
   {
      // Without this flag, no metadata is read, and the only keys are those given to addDbbSqlKey.
      session_ = db_session;
      getDbKeysFlag_ = false;
   }

   // **************************************************************************
   // CONSTRUCTOR
   // **************************************************************************

   public DbbSqlJoinBuilder(DbbSession db_session, boolean get_db_keys)
      throws SQLException
   {
      session_ = db_session;
      getDbKeysFlag_ = get_db_keys;
   }

   // **************************************************************************
   // GET DATABASE TABLES AND KEYS AND LOAD INTO HASHTABLE
   // **************************************************************************

   private void getDbbSqlKeys(String db_name)
      throws SQLException
   {

      //     if db_name is null or empty uses default database to build
      //     database metadata

      if ( ( db_name == null ) || (db_name.equals("")) )
      {
         db_name = session_.getDefaultDatabase();
      }

      //     retrieve database metadata (tables and foreign keys)

      DatabaseMetaData dbmd = session_.getDatabaseMetadata(db_name);

      long start_time = System.currentTimeMillis();


      //     create and execute query on tables metadata

      String[] types = { "TABLE" };

      // Null catalog and schema patterns do not narrow the search, so tables of every catalog and
      // schema are listed.
      ResultSet rs_tables = dbmd.getTables(null, null, null, types);

      //     for each table retrieve imported foreign keys

      while (rs_tables.next())
      {
         String table_cat = rs_tables.getString(1);
         String table_own = rs_tables.getString(2);
         String table_name = rs_tables.getString(3);

         // Imported keys are looked up by table name only, with no catalog or schema, so
         // same-named tables elsewhere may add their keys here.
         DbbSqlTable table = new DbbSqlTable(table_cat, table_own, table_name);

         //     create and execute query on keys metadata

         ResultSet rs_keys = dbmd.getImportedKeys(null, null, table_name);

         //     get vector for table in Hashtable

         Vector vec = (Vector) tableHashtable_.get( table );

         //     if table vector does not exist create new one

         if (vec == null)
         {
            vec = new Vector();
            tableHashtable_.put(table, vec);
         }

         //     process all keys for single table

         while (rs_keys.next())
         {
            //     gets key metadata

            DbbSqlKey new_key = new DbbSqlKey(rs_keys);

            //     get key name and load into hashtable

            String key_name = new_key.getName();

            // JDBC returns one row per column of a key, all with the same key name. Only the first
            // column of a multi-column key is kept, as is only the first sighting from any
            // database scan. Names must be non-null because Hashtable rejects null keys.
            if ( !keyHashtable_.containsKey(key_name) )
            {

               keyHashtable_.put(key_name, new_key);

               //     get target table for key

               DbbSqlTable other_table = new_key.getPkTable();

               //     get vector for such table

               Vector other_vec = (Vector) tableHashtable_.get(other_table);

               if (other_vec == null)
               {
                  other_vec = new Vector();
                  tableHashtable_.put(other_table, other_vec);
               }

               //     add key to vector for start table and vector for target table

               vec.addElement(new_key);

               // Storing the key under both tables lets the search cross it in either direction.
               // For a self-referencing key both vectors are the same, so it is added twice.
               other_vec.addElement(new_key);
            }
         }

         rs_keys.close();
      }

      rs_tables.close();

      //     close metadata connection

      session_.releaseCurrentConnection();

      if (stdlog_.isDebugEnabled())
      {
         long end_time = System.currentTimeMillis();
         long diff_time = end_time - start_time;

         stdlog_.debug("Time: " + diff_time + " ms\n");
      }
   }

   // **************************************************************************
   // CHECKS IF TABLE DATABASE METADATA HAS ALREADY BEEN DOWNLOADED
   // IF NOT PERFORMS REMOTE QUERY TO GET SUCH INFO
   // **************************************************************************

   private void checkDatabaseKeys(DbbSqlTable table)
      throws SQLException
   {
      //     checks if table is not null

      if (table == null)
      {
         return;
      }

      //     checks if db key loading is requested

      if (!getDbKeysFlag_)
      {
         return;
      }

      //     get table database and check if metadata has already been downloaded

      String db_name = table.getDatabase();

      // Each database is read at most once per builder. The name is recorded before loading, so a
      // database whose loading throws is not tried again.
      if (!dbList_.contains(db_name))
      {

         //     performs the actual key query

         dbList_.addElement(db_name);
         getDbbSqlKeys(db_name);
      }
   }

   // **************************************************************************
   // GET TABLE FOREIGN KEYS
   // Keys are stored for both linked tables, so both linking
   // directions are considered
   // **************************************************************************

   protected DbbSqlKey[] getTableForeignKeys(DbbSqlTable table)
   {
      //     get vector for the table of interest and load its content into
      //     a DbbSqlKey array

      Vector vector = (Vector) tableHashtable_.get(table);

      // Key lists come from loaded metadata or addDbbSqlKey. For an unknown table vector is null
      // and no keys are returned.
      if (vector == null)
      {
         return new DbbSqlKey[0];
      }

      int len = vector.size();
      DbbSqlKey[] ret_array = new DbbSqlKey[len];

      vector.copyInto(ret_array);

      return ret_array;
   }

   // ****************************************************************************
   // CHECK IF FOREIGN KEY LINK THE SAME TABLES AS ALREADY PRESENT
   // IN THE CURRENT STACK
   // ****************************************************************************

   protected boolean isLinkingTheSameTables(DbbSqlKey k)
   {
      //     get stack length

      int len = fkStack_.size();
      DbbSqlKey current_key = null;

      DbbSqlTable from = k.getPkTable();
      DbbSqlTable to = k.getFkTable();

      //     scan stack to check if such link already exists
      //     both parsing ways are checked

      for (int i = 0; i < len; i++)
      {
         // The test ignores direction: A-B and B-A are the same link, so one path never uses two
         // keys between the same pair of tables.
         current_key = (DbbSqlKey) fkStack_.elementAt(i);

         DbbSqlTable current_from = current_key.getPkTable();
         DbbSqlTable current_to = current_key.getFkTable();

         //     check if link is coincident

         if ( from.equals(current_from) && to.equals(current_to) ||
              from.equals(current_to) && to.equals(current_from) )
         {
            return true;
         }
      }

      return false;
   }

   // **************************************************************************
   // CLASS USED BY EXPLORATION METHOD
   // **************************************************************************

   class IterateResult
   {
      public boolean found = false;
      public DbbSqlTable table = null;
   }

   // **************************************************************************
   // EXPLORATION METHOD
   // **************************************************************************

   protected IterateResult processKey(DbbSqlKey foreign_key, DbbSqlTable from_table, DbbSqlTable to_table)
   {
      // found false with table null means the key was rejected; join takes that as the signal to
      // pop.
      IterateResult res = new IterateResult();
      DbbSqlTable new_table = null;

      //     check if key is already present in stack

      if (fkStack_.contains(foreign_key))
      {
         return res;
      }

      //     check if such key would be linking a couple of tables already linked

      if (isLinkingTheSameTables(foreign_key))
      {
         return res;
      }

      //     get target key table for foreign key

      new_table = foreign_key.getPkTable();

      //     if target table is the starting table choose the
      //     start table for the foreign key

      if (new_table.equals(from_table))
      {
         // new_table is always the end opposite from_table, so a key is followed whichever side
         // holds the foreign key.
         new_table = foreign_key.getFkTable();
      }

      //     if foreign key leads to starting table key is not to be
      //     considered

      if (new_table.equals(startTable_))
      {
         // Refusing to re-enter the start table stops cycles through it.
         return res;
      }

      //     push foreign key into stack

      fkStack_.push(foreign_key);

      //     if new table is destination table add stack to vector and pop element
      //     (stack is backtracking)

      if (new_table.equals(to_table))
      {
         // The clone is a snapshot of the complete path that later pushes and pops leave alone.
         // Stack.clone keeps the runtime class, so the copy is still a DbbSqlJoinKeyStack.
         fkStackVector_.addElement(fkStack_.clone());

         // Popped at once so the remaining keys of from_table can look for other paths.
         fkStack_.pop();

         res.found = true;
         res.table = null;
      }

      //     else just return table to move forward

      else
      {
         res.found = false;
         // The key stays pushed; the recursive join on new_table pops it.
         res.table = new_table;
      }

      return res;
   }

   // **************************************************************************
   // EXPLORATION METHOD
   // **************************************************************************

   protected void join(DbbSqlTable from_table, DbbSqlTable to_table)
   {
      // iteration counter is increased

      iteration_ ++;

      //     if iterations are too many, return

      if (iteration_ > MAX_ITERATIONS)
      {
         // iteration_ counts calls across the whole search, not depth. After 100 calls every
         // further call returns at once without exploring.
         fkStack_.removeAllElements();
         return;
      }

      //     variable declaration

      IterateResult ir = null;
      boolean discharge_key = false;

      //     get all foreign keys for start table

      DbbSqlKey[] keys_array = getTableForeignKeys(from_table);

      //     get foreign keys array length

      int len = keys_array.length;

      //     for each foreign key, process it

      for (int i = 0; i < len; i++)
      {
         //     get foreign key

         DbbSqlKey foreign_key = keys_array[i];

         //     process foreign key

         ir = processKey(foreign_key, from_table, to_table);

         //     if key is not destination key and current table is not null
         //     do recursion

         if ( !(ir.found) && (ir.table != null) )
         {
            // One table deeper, with the key just pushed still on the stack.
            join(ir.table, to_table);
            if (iteration_ > MAX_ITERATIONS)
               return;
         }

         //     if destination key is not found and current table is null
         //     backtracking should happen

         if ( !(ir.found) && (ir.table == null) )
         {
            // A table's key list always holds the key used to reach it, since keys are stored
            // under both ends. processKey rejects that key as already stacked, so in a nested call
            // this flag is set and the pop below removes that incoming key.
            discharge_key = true;
         }
      }

      //     discharge key

      if (discharge_key && !fkStack_.isEmpty())
      {
         // The guard matters at the top level and after the iteration limit cleared the stack;
         // Stack.pop on an empty stack throws EmptyStackException.
         DbbSqlKey removed = (DbbSqlKey) fkStack_.pop();
      }
   }

   // **************************************************************************
   // GET JOIN STACK
   // **************************************************************************

   protected DbbSqlJoinKeyStack getJoinStack(DbbSqlTable from_table, DbbSqlTable to_table)
      throws SQLException
   {
      //     checks foreign keys

      checkDatabaseKeys(from_table);
      checkDatabaseKeys(to_table);

      // The iteration limit applies to each lookup separately.
      iteration_ = 0;

      //     init member variables

      fkStack_.removeAllElements();
      fkStackVector_.removeAllElements();

      startTable_ = from_table;

      //     performs join

      join(from_table, to_table);

      //     get preferred (or shortest) stack from stack vector

      DbbSqlJoinKeyStack shortest = DbbSqlJoinKeyStack.getPreferredStack(from_table, to_table, fkStackVector_);

      // With no path found, getPreferredStack gives an empty stack, whose join info has no tables
      // and no clauses.
      return shortest;
   }

   // **************************************************************************
   // ADD DATABASE KEY
   // **************************************************************************

   public void addDbbSqlKey(DbbSqlKey new_key)
   {
      //     get key name

      String key_name = new_key.getName();

      // Generated names are equal for a key and its reverse, so both count as one key here.
      if (!keyHashtable_.containsKey(key_name))
      {
         //     put key in Hashtable

         keyHashtable_.put(key_name, new_key);

         //     get both tables involved in link

         DbbSqlTable table = new_key.getFkTable();

         //     get vector for such tables

         Vector vec = (Vector) tableHashtable_.get(table);

         if (vec == null)
         {
            vec = new Vector();
            tableHashtable_.put(table, vec);
         }

         DbbSqlTable other_table = new_key.getPkTable();

         //     get other table vector

         Vector other_vec = (Vector) tableHashtable_.get(other_table);

         if (other_vec == null)
         {
            other_vec = new Vector();
            tableHashtable_.put(other_table, other_vec);
         }

         //     add key to both table vectors

         vec.addElement(new_key);

         other_vec.addElement(new_key);
      }
      else
      {
         // Only keyHashtable_ gets the new object; the table lists, which the search reads, keep
         // the object first added.
         keyHashtable_.put(key_name, new_key);
      }
   }

   // **************************************************************************
   // GET JOIN INFO
   // **************************************************************************

   public DbbSqlJoinInfo getJoin(DbbSqlTable from_table, DbbSqlTable to_table)
      throws SQLException
   {
      //     get join stack

      DbbSqlJoinKeyStack join_path = getJoinStack(from_table, to_table);

      //     return join info for such stack

      return join_path.getJoinInfo();
   }

   // **************************************************************************
   // TEST JOIN INFO, RESULTS WRITTEN TO DEBUG LOG
   // **************************************************************************
   public void testJoinInfo()
   {
      // Fixed sample tables. Results go only to the debug log, and exceptions are logged as
      // warnings.
      try
      {
         DbbSqlTable from = null;
         DbbSqlTable to = null;
         DbbSqlTable cross = null;


         DbbSqlTable t1 = new DbbSqlTable("opc63", "dbo", "obs_programmes");
         DbbSqlTable t2 = new DbbSqlTable("opc63", "dbo", "eso_users");
         DbbSqlTable t3 = new DbbSqlTable("opc63", "dbo", "obs_runs");
         DbbSqlTable t4 = new DbbSqlTable("opc63", "dbo", "opc_telescopes");
         DbbSqlTable t5 = new DbbSqlTable("opc63", "dbo", "user_affiliations");
         DbbSqlTable c1 = new DbbSqlTable("opc63", "dbo", "proposed");
         DbbSqlTable c2 = new DbbSqlTable("opc63", "dbo", "rated");

         from = t1;
         to = t5;
         cross = c1;

         DbbSqlJoinInfo r1 = this.getJoin(from, to);

         stdlog_.debug("Result: \n" + r1 + "---\n");

         from = t1;
         to = t4;
         cross = null;

         DbbSqlJoinInfo r2 = this.getJoin(from, to);

         stdlog_.debug("Result: \n" + r2 + "---\n");

         Vector tmp = new Vector();

         tmp.addElement(r1);
         tmp.addElement(r2);

         stdlog_.debug("Merging...");

         DbbSqlJoinInfo r3 = DbbSqlJoinInfo.merge(tmp);

         stdlog_.debug("Result: \n" + r3 + "---\n");

      }
      catch (Exception e)
      {
         stdlog_.warn("", e);
      }
   }

   // **************************************************************************
   // COMPUTE JOIN PATHS FOR DEBUG
   // **************************************************************************

   public void dumpJoin(DbbSqlTable from_table, DbbSqlTable to_table)
   {
      long start_time = System.currentTimeMillis();

      // Same reset as getJoinStack but without loading metadata, so both tables must already have
      // key lists.
      iteration_ = 0;

      fkStack_.removeAllElements();
      fkStackVector_.removeAllElements();

      startTable_ = from_table;

      join(from_table, to_table);

      long end_time = System.currentTimeMillis();
      long diff_time = end_time - start_time;

      //     scan stack vector

      int v_len = fkStackVector_.size();

      for (int i = 0; i < v_len; i++)
      {
         DbbSqlJoinKeyStack current = (DbbSqlJoinKeyStack) fkStackVector_.elementAt(i);

         int s_len = current.size();

         for (int k = 0; k < s_len; k++)
         {
            DbbSqlKey current_key = current.getKeyAt(k);
         }
      }
   }

   // **************************************************************************
   // COMPUTE JOINS BETWEEN TEST TABLES FOR DEBUG
   // **************************************************************************

   public void testJoins()
   {

      String[] tables = { "obs_programmes",
         "eso_users",
         "obs_runs",
         "sched_rep",
         "sched_rep_tmp",
         "opc_telescopes",
         "targets",
         "figures",
         "latex_source",
         "user_affiliations" };

      DbbSqlTable t1 = null;
      DbbSqlTable t2 = null;

      int len = tables.length;

      try
      {
         for (int i = 0; i < len; i++)
         {
            t1 = new DbbSqlTable(tables[i]);

            // Starting k at i visits each unordered pair once; pairs of equal tables are skipped.
            for (int k = i; k < len; k++)
            {
               t2 = new DbbSqlTable(tables[k]);

               if (!t1.equals(t2))
               {
                  dumpJoin(t1, t2);
               }
            }

         }
      }
      catch (Exception e)
      {
         stdlog_.warn("", e);
      }
   }

   // **************************************************************************
   // MAIN METHOD
   // **************************************************************************

   public static void main(String[] args)
   {
   }

}
