package org.renvivel.ohs.dbb.server;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Finds chains of foreign keys linking two tables by depth-first search over a key graph where
 * each table maps to every key that names it on either side; one instance holds shared search
 * state, so calls must not overlap.
 */
public class DbbSqlJoinBuilder
{
    // ** Version string for cvs
    private static final String rcsid="$Id: DbbSqlJoinBuilder.java,v 1.15 2003/08/07 12:42:11 jdoe Exp $";

    // logger
    private static Category stdlog_ = Category.getInstance(DbbSqlJoinBuilder.class);

    // ** Max iterations
    private static final int MAX_ITERATIONS = 100;

    
    // number of iterations
    private int iteration_;
    
    // session object
    private DbbSession session_;

    // list of know databases
    // vector of String
    private Vector dbList_;
    
    // hashtable where the key is the key name and the value is the DbbSqlKey object
    private Hashtable keyHashtable_;

    // hashtable where the key is the DbbSqlTable object and the value is a vector of keys in which
    // the tables appear 
    private Hashtable tableHashtable_;

    // starting table
    private DbbSqlTable startTable_;

    // keys to add to stack calculating joins
    private DbbSqlJoinKeyStack fkStack_;

    // vector of result stacks
    private Vector fkStackVector_;
    
    // flag to decide whether to load keys from the database metadata or not
    private boolean getDbKeysFlag_;


    // read all foreign keys of the given database from its metadata
    private final void getDbbSqlKeys(String database) throws SQLException
    {
        // initialization stuff
        if (database == null || database.equals("")) database = session_.getDefaultDatabase();
        
        DatabaseMetaData dbmd = session_.getDatabaseMetadata(database);
        
        // get all keys involving this table
        // (a new query is done for every table belonging to the database)
        
        // build table list
        long elapsedTime = System.currentTimeMillis();
        // Lists every table in the database; catalog, schema and name come from the first three
        // columns of the JDBC getTables result.
        ResultSet tables = dbmd.getTables(null, null, null, new String[]{"TABLE"});
        while(tables.next())
        {
            String catalog = tables.getString(1);
            String schema = tables.getString(2);
            String table = tables.getString(3);
            DbbSqlTable sqltable = new DbbSqlTable(catalog, schema, table);

            // query for imported keys (FK)
            ResultSet keys = dbmd.getImportedKeys(null, null, table);

            // try retrieving a local copy of the keys needed for this table
            
            Vector keyVector = (Vector)tableHashtable_.get(sqltable);

            // if this table is unknown, add it to the hashtable
            if (keyVector == null) {
                keyVector = new Vector();
                tableHashtable_.put(sqltable, keyVector);
            }
            
            while (keys.next()) {
                DbbSqlKey key = new DbbSqlKey(keys);
                String keyName = key.getName();

                // if this key is not yet known, add it to the list.
                // update the table hashtable too
                if (!keyHashtable_.containsKey(keyName)) {

                    // Keys are told apart by name only: a key seen again under a known name is
                    // skipped, even when it comes from another table or database.
                    keyHashtable_.put(keyName, key);

                    // if the key is new, *always* add it to the PKE table list
                    DbbSqlTable pkey = key.getPkTable();
                    Vector pkHashkeyVector = (Vector)tableHashtable_.get(pkey);
                    if (pkHashkeyVector == null) {
                        pkHashkeyVector = new Vector();
                        tableHashtable_.put(pkey, pkHashkeyVector);
                    }
                    keyVector.addElement(key);
                    pkHashkeyVector.addElement(key);
                }

            }
            keys.close();
            
        }
        tables.close();
        // The connection is released only on the normal path; an SQLException thrown above leaves
        // it held.
        session_.releaseCurrentConnection();
        
        if (stdlog_.isDebugEnabled()) {
            elapsedTime = System.currentTimeMillis()-elapsedTime;
            stdlog_.debug("Time: "+elapsedTime+" ms\n");
        }
        

    }

    // if the table contains a DB name we didn't know, retrieves its keys
    private final void checkDatabaseKeys(DbbSqlTable table) throws SQLException
    {
        if (table == null) return;
        // Keys are only read from metadata when the two-argument constructor set the flag;
        // otherwise only keys given through addDbbSqlKey are known.
        if (!getDbKeysFlag_) return;
        
        String database = table.getDatabase();
        // Each database is read once per builder; later tables from a database already listed use
        // the cached keys.
        if (!dbList_.contains(database)) {
            dbList_.addElement(database);
            getDbbSqlKeys(database);
        }
    }
    
    // find all foreign keys which involve the passed DbbSqlTable
    protected DbbSqlKey[] getTableForeignKeys(DbbSqlTable table)
    {
        // A table with no known keys gives null here, and then no keys are returned.
        Vector keyVector = (Vector)tableHashtable_.get(table);
        if (keyVector == null) return new DbbSqlKey[0];
        DbbSqlKey[] keys = new DbbSqlKey[keyVector.size()];
        keyVector.copyInto(keys);
        return keys;
    }

    // check if the key links the two tables already
    // linked in the stack
    protected boolean isLinkingTheSameTables(DbbSqlKey key)
    {
        int stackSize = fkStack_.size();
        DbbSqlKey stackMember = null;
        
        DbbSqlTable pke = key.getPkTable();
        DbbSqlTable fke = key.getFkTable();

        for (int i=0; i<stackSize; i++) {
            stackMember = (DbbSqlKey)fkStack_.elementAt(i);
            DbbSqlTable sPkey = stackMember.getPkTable();
            DbbSqlTable sFkey = stackMember.getFkTable();
            // Both orders are checked, so a second key between the same pair of tables is refused
            // whichever way round it runs.
            if (pke.equals(sPkey) && fke.equals(sFkey)) return true;
            if (pke.equals(sFkey) && fke.equals(sPkey)) return true;
        }

        return false;
    }
    
    
    class IterateResult
    {
        public boolean found;
        public DbbSqlTable table;

        private final void init()
        {
            found = false;
            table = null;
        }
        
        IterateResult()
        {
            init();
        }
    }

    // process a foreign key
    // the result is marked as found if the joining table is the table2 we search for
    protected IterateResult processKey(DbbSqlKey key, DbbSqlTable currentTable,  DbbSqlTable table2)
    {
        IterateResult result = new IterateResult();
        DbbSqlKey fkey = null;

        // we check wether we have considered this key in the current chain
        if (fkStack_.contains(key)) return result;

        // we check if the key is linking tables which are already in the stack
        if (isLinkingTheSameTables(key)) return result;
        
        // the the table which does not match current one
        DbbSqlTable foreignTable = key.getPkTable();
        // A key joins two tables; the far side is whichever one is not currentTable, so a key can
        // be walked in either direction.
        if (foreignTable.equals(currentTable)) foreignTable = key.getFkTable();

        // if we come back to where we started, we must also stop
        if (foreignTable.equals(startTable_)) return result;
        
        // add the foreign key to the list
        fkStack_.push(key);

        // if the foreign table is the one we search for, set result and return
        if (foreignTable.equals(table2)) {

            // create a copy of the current chain
            DbbSqlJoinKeyStack myStack = (DbbSqlJoinKeyStack)fkStack_.clone();
            fkStackVector_.addElement(myStack);
            
            // The chain was cloned before the pop, so the stored copy keeps the final key while
            // the live stack goes back to its state before this key.
            fkStack_.pop();

            result.found = true;
            result.table = null;
                    
            return result;
        } 

        // otherwise set result table in order to process
        result.table = foreignTable;
        return result;

    }

    // recursively search the chains of keys which link the two tables,
    // storing each found chain in fkStackVector_
    protected void join(DbbSqlTable table1, DbbSqlTable table2)
    {

        // refuse to continue if we entered in loop situation
        iteration_++;
        // The counter counts join calls across the whole search, not depth, so with more than 100
        // calls the search stops and the chains already found are all that is returned.
        if (iteration_>MAX_ITERATIONS) {
            // The stack is cleared here, and every caller returns right after its recursive call,
            // so no key is pushed while unwinding.
            fkStack_.removeAllElements();
            return;
        }
        
        IterateResult result = null;
        DbbSqlKey[] keys = null;

        result = null;
        boolean deadlock = false;
        
        keys = getTableForeignKeys(table1);

        for (int i=0; i<keys.length; i++) {
            DbbSqlKey key = keys[i];
            result = processKey(key, table1, table2);
            // A key that leads to a new table is followed recursively; the search keeps going
            // after a match, so every chain found, not just the first, lands in fkStackVector_.
            if (!result.found && result.table != null) join(result.table, table2);
            if (iteration_>MAX_ITERATIONS) return;
            // A key refused by processKey, or one that reached table2 and was already popped
            // there, marks this level as finished so one key is popped on the way out.
            if (!result.found && result.table == null) deadlock = true;
        }

        // in case of deadlock pop out from the stack the last key
        if (deadlock && (!fkStack_.isEmpty())) {
            DbbSqlKey deadkey = (DbbSqlKey)fkStack_.pop();
            deadlock = false;
        }

    };


    // return the stack of keys which link the two tables
    protected DbbSqlJoinKeyStack getJoinStack(DbbSqlTable table1, DbbSqlTable table2) throws SQLException
    {

        // first of all check for new databases and if necessary retrieve their keys
        checkDatabaseKeys(table1);
        checkDatabaseKeys(table2);
        
        // All search state is reset before each search, so results from an earlier pair never mix
        // in.
        iteration_ = 0;
        fkStack_.removeAllElements();
        fkStackVector_.removeAllElements();
        startTable_ = table1;

        // recursively call join() method
        join(table1, table2);

        // return the preferred (calculated starting from the passed tables) stack
        // if there is some preferred path, it MUST link the two tables
        // otherwise return shortest path
        DbbSqlJoinKeyStack stack = DbbSqlJoinKeyStack.getPreferredStack(table1, table2, fkStackVector_);

        return stack;
    }

    // add a new key to the hashtable
    public void addDbbSqlKey(DbbSqlKey key)
    {
        String keyName = key.getName();
        
        // check if key is already known (if so substitute the entry)
        if (!keyHashtable_.containsKey(keyName)) {
            keyHashtable_.put(keyName, key);

            // add key in both tables..
            DbbSqlTable fkey = key.getFkTable();
            Vector fkHashkeyVector = (Vector)tableHashtable_.get(fkey);
            if (fkHashkeyVector == null) {
                fkHashkeyVector = new Vector();
                tableHashtable_.put(fkey, fkHashkeyVector);
            }
            DbbSqlTable pkey = key.getPkTable();
            Vector pkHashkeyVector = (Vector)tableHashtable_.get(pkey);
            if (pkHashkeyVector == null) {
                pkHashkeyVector = new Vector();
                tableHashtable_.put(pkey, pkHashkeyVector);
            }
            fkHashkeyVector.addElement(key);
            pkHashkeyVector.addElement(key);
        }
        else {
            keyHashtable_.put(keyName, key);
        }
            
    }
    

    // return optimal join info
    public DbbSqlJoinInfo getJoin(DbbSqlTable table1, DbbSqlTable table2) throws SQLException
    {
        // return join info
        DbbSqlJoinKeyStack keyStack = getJoinStack(table1, table2);
        // If nothing links the tables, getPreferredStack gives an empty stack and the join info
        // holds no tables and no clauses.
        return keyStack.getJoinInfo();
    }

    // a simple test stub for the getJoin method
    public void testJoinInfo()
    {
        try {
            DbbSqlTable fromTable1 = null;
            DbbSqlTable toTable1 = null;
            DbbSqlTable fromTable2 = null;

            DbbSqlTable obsProgs = new DbbSqlTable("opc63", "dbo", "obs_programmes");
            DbbSqlTable users = new DbbSqlTable("opc63", "dbo", "eso_users");
            DbbSqlTable obsRuns = new DbbSqlTable("opc63", "dbo", "obs_runs");
            DbbSqlTable telescopes = new DbbSqlTable("opc63", "dbo", "opc_telescopes");
            DbbSqlTable affiliations = new DbbSqlTable("opc63", "dbo", "user_affiliations");
            DbbSqlTable proposals = new DbbSqlTable("opc63", "dbo", "proposed");
            DbbSqlTable rated = new DbbSqlTable("opc63", "dbo", "rated");
            
            // search for optimal key stack to join a and b
            fromTable1 = obsProgs;
            toTable1 = affiliations;

            DbbSqlJoinInfo result1 = getJoin(fromTable1, toTable1);            

            stdlog_.debug("Result: \n"+result1+"---\n");

            // search for optimal key stack to join a and d
            fromTable2 = obsProgs;
            toTable1 = telescopes;

            DbbSqlJoinInfo result2  = getJoin(fromTable2, toTable1);            

            stdlog_.debug("Result: \n"+result2+"---\n");
            
            // now must merge the two
            Vector v = new Vector();
            v.addElement(result1);
            v.addElement(result2);
            stdlog_.debug("Merging...");
            DbbSqlJoinInfo result3 = DbbSqlJoinInfo.merge(v);
            stdlog_.debug("Result: \n"+result3+"---\n");
                        
        }
        catch (Exception e) {
            stdlog_.warn("", e);
        }
    }

    // a non-safe test stub for join stack creation
    public void dumpJoin(DbbSqlTable table1, DbbSqlTable table2)
    {
        long elapsedTime = System.currentTimeMillis();
        
        iteration_ = 0;
        fkStack_.removeAllElements();
        fkStackVector_.removeAllElements();
        startTable_ = table1;

        // recursively call join() method
        join(table1, table2);

        elapsedTime = System.currentTimeMillis()-elapsedTime;

        // walk through all possible stacks
        int stackNum = fkStackVector_.size();
        for (int i=0; i<stackNum; i++) {
            DbbSqlJoinKeyStack myStack = (DbbSqlJoinKeyStack)fkStackVector_.elementAt(i);

            int stackKeyNum = myStack.size();
            for (int j=0; j<stackKeyNum; j++) {
                DbbSqlKey myKey = myStack.getKeyAt(j);
            }
        }
    }
    
    // **  Unit test
    public void testJoins()
    {
        
        String[] tables = {"obs_programmes", "eso_users", "obs_runs",
                           "sched_rep", "sched_rep_tmp",
                           "opc_telescopes", 
                           "targets", "figures", "latex_source",
                           "user_affiliations"};
        
        DbbSqlTable table1 = null;
        DbbSqlTable table2 = null;
        
        int length = tables.length;
        
        try {
            for (int j=0; j<length; j++) {
                table1 = new DbbSqlTable(tables[j]);
                // k starts at j, so each unordered pair is tried once, and the equals check skips
                // a table paired with itself.
                for (int k=j; k<length; k++) {
                    table2 = new DbbSqlTable(tables[k]);
                    if (!table1.equals(table2)) {
                        dumpJoin(table1, table2);
                    }
                }
                
            }
        }
        catch (Exception e) {
            stdlog_.warn("", e);
        }
    }

    
    public static void main(String[] args)
    {
    }

    private final void init()
    {
        iteration_ = 0;
        dbList_ = new Vector();
        keyHashtable_ = new Hashtable();
        tableHashtable_ = new Hashtable();
        startTable_ = null;
        fkStack_ = new DbbSqlJoinKeyStack();
        fkStackVector_ = new Vector();
        getDbKeysFlag_ = false;
    }
    
    // default constructor
    public DbbSqlJoinBuilder(DbbSession session) throws SQLException
    {
        // init resets every field, so session_ must be set after it and not before.
        init();
        session_ = session;
        getDbKeysFlag_ = false;
    }

    // constructor choosing whether to load keys from the database metadata
    public DbbSqlJoinBuilder(DbbSession session, boolean useDbKeys) throws SQLException
    {
        init();
        session_ = session;
        getDbKeysFlag_ = useDbKeys;
    }

}
