/*
 * Finds chains of foreign keys that connect two tables so a join query can be built from them.
 * Keys are gathered into keyHashtable_ by name and into tableHashtable_, which maps each table to
 * every key touching it on either side. They come from database metadata, read once per database,
 * or from addDbbSqlKey. getJoin calls getJoinStack, which loads keys, resets the search fields,
 * runs the recursive depth-first walk of join and processKey over that undirected key graph, and
 * passes every complete route to DbbSqlJoinKeyStack.getPreferredStack. The search fields are
 * instance state reset at the start of each search.
 */
package org.renvivel.ohs.dbb.server;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Finds the foreign key path used to join two tables.
 */

public class DbbSqlJoinBuilder {
    /**
     * When true, each loading and search step is printed to standard output.
     */
    public boolean debug = false;
    /**
     * Upper bound on join calls in one search; past it the search stops and the current stack is
     * cleared, while routes already recorded in fkStackVector_ are kept.
     */
    private static final int MAX_ITERATIONS = 100;
    /**
     * Counts join calls since the last reset, summed over all recursion depths.
     */
    private int iteration_;
    private DbbSession session_;
    /**
     * Databases whose keys were already loaded, so metadata is read at most once per database for
     * this builder.
     */
    private Vector dbList_ = new Vector();
    /**
     * Key name to key; a name already present means the key is not registered again.
     */
    private Hashtable keyHashtable_ = new Hashtable();
    /**
     * Table to Vector of keys where the table is either the primary or the foreign side, so the
     * search can cross a key in both directions.
     */
    private Hashtable tableHashtable_ = new Hashtable();
    /**
     * Read by processKey, which refuses any step that leads back onto this table.
     */
    private DbbSqlTable startTable_;
    /**
     * Keys of the path being walked, pushed outward from the start table.
     */
    private DbbSqlJoinKeyStack fkStack_ = new DbbSqlJoinKeyStack();
    /**
     * Snapshots of fkStack_, each ending at the destination table.
     */
    private Vector fkStackVector_ = new Vector();
    /**
     * When false, checkDatabaseKeys skips metadata, so only keys given through addDbbSqlKey are
     * searched.
     */
    private boolean getDbKeysFlag_;


    public DbbSqlJoinBuilder(DbbSession session) throws SQLException {
	this.session_ = session;
	getDbKeysFlag_ = true;
    }

    public DbbSqlJoinBuilder(DbbSession session, boolean flag) throws SQLException {
	this.session_ = session;
	this.getDbKeysFlag_ = flag;
    }

    /**
     * Lists every object of type TABLE in the database and reads each one's imported keys; a null
     * or empty name means the session default database. Every scanned table gets an entry even
     * with no keys, and a key whose name is already known is skipped, so each key appears once in
     * each of its two table vectors. The connection is released once all tables are read.
     */
    private void getDbbSqlKeys(String db) throws SQLException {
	if
	    ( (db==null) || (db.equals("")) )
		{
		db = session_.getDefaultDatabase();
		}

	DatabaseMetaData dbmd;
	dbmd = session_.getDatabaseMetadata(db);
	long start = System.currentTimeMillis();
	ResultSet tables = dbmd.getTables(null, null, null,
					  new String[] {"TABLE"});

	DbbSqlKey key;
	while (tables.next())
	    {
	    String tab_cat ;
	    String tab_sch ;
	    String tab_tbl ;

	    tab_cat = tables.getString(1);
	    tab_sch = tables.getString(2);
	    tab_tbl = tables.getString(3);


	    DbbSqlTable t = new DbbSqlTable(tab_cat, tab_sch,tab_tbl);

	    ResultSet keys = dbmd.getImportedKeys(null, null, tab_tbl);

	    if (debug) System.out.println(t);

	    // Vector for the table being scanned; the new key is filed here as its foreign side.
	    Vector tvec = (Vector)tableHashtable_.get(t);
	    if (tvec == null)
		{
		tvec = new Vector();
		tableHashtable_.put(t, tvec);
		}

	    while(keys.next())
		{
		key = new DbbSqlKey(keys);
		String thisKey = key.getName();
		if (! keyHashtable_.containsKey(thisKey) )
		    {
		    keyHashtable_.put(thisKey, key);
		    if (debug) System.out.println("~~~ Key <" + thisKey +
						  "> added to keyHashtable_");

		    // Also file the key under the referenced table so the walk can start from that side.
		    DbbSqlTable pk = key.getPkTable();
		    Vector pvec = (Vector)tableHashtable_.get(pk);
		    if (pvec == null)
			{
			pvec = new Vector();
			tableHashtable_.put(pk, pvec);
			}

		    tvec.addElement(key);
		    if (debug) System.out.println("~~~ Key <" + thisKey +
						  "> added to vec for " + t);
		    pvec.addElement(key);
		    if (debug) System.out.println("~~~ Key <" + thisKey +
						  "> added to vec for " + pk);
		    }
		}
	    keys.close();
	    }
	tables.close();
	session_.releaseCurrentConnection();
	if (debug)
	    {
	    System.out.println(tableHashtable_);
	    long end = System.currentTimeMillis();
	    System.out.println("Time: " + (end-start) +" ms\n");
	    }
    }


    /**
     * Loads keys for the table's database the first time it is seen; a null table or a false flag
     * does nothing.
     */
    private void checkDatabaseKeys(DbbSqlTable tbl) throws SQLException
	{
	if (tbl==null) return;

	if (!getDbKeysFlag_)
	    {
	    return;
	    }

	String db = tbl.getDatabase();
	if (! dbList_.contains(db) )
	    {
	    dbList_.addElement(db);
	    getDbbSqlKeys(db);
	    }
	}


    /**
     * Returns a copy, so callers cannot alter the adjacency lists; a table with no entry yields an
     * empty array, which join treats as having no keys.
     */
    protected DbbSqlKey[] getTableForeignKeys(DbbSqlTable table)
	{
	Vector tvec = (Vector)tableHashtable_.get(table);
	if (tvec == null) return new DbbSqlKey[0];
	DbbSqlKey [] list = new DbbSqlKey[tvec.size()];
	tvec.copyInto(list);
	return list;
	}


    /**
     * Check if the Link between two tables is already visited.
     */
    protected boolean isLinkingTheSameTables(DbbSqlKey key)
	{
	// Compares the key's two tables with each key on the current path as an unordered pair, so a
	// second key between A and B, in either direction, is rejected.
	int len = fkStack_.size() ;
	DbbSqlKey k = null;
	DbbSqlTable pk = key.getPkTable();
	DbbSqlTable fk = key.getFkTable();
	DbbSqlTable tpk, tfk;
	for (int i=0; i<len; i++)
	    {
	    k = (DbbSqlKey)fkStack_.elementAt(i);
	    tpk = k.getPkTable();
	    tfk = k.getFkTable();
	    if ( (pk.equals(tpk)&&fk.equals(tfk)) ||
		 (pk.equals(tfk)&&fk.equals(tpk)) )
		{
		if (debug) System.out.println("=== Link between <" + pk + "> and <" +
					      fk + "> already visited.");
		return true;
		}
	    }
	// No link between the 2 tables already visited
	return false;
	}


    /**
     * found true means the destination was reached and the route recorded; found false with table
     * set means the walk continues from table; found false with table null means the key was
     * skipped.
     */
    class IterateResult
	{
	public boolean found = false;
	public DbbSqlTable table;
	}


    /**
     * Check if the key is already visited.
     * Check if the key link the same tables.
     * Else add the key to the stack.
     * Return if the destination table is reach (found) or
     * Return the new table to follow.
     */
    protected IterateResult processKey(DbbSqlKey key, DbbSqlTable t, DbbSqlTable dest)
	{
	IterateResult res = new IterateResult();

	if (fkStack_.contains(key))
	    {
	    // Key already stored, nothing to do
	    if (debug) System.out.println("=== Key <" + key.getName() +
					  "> already stored, skip.");
	    return res;
	    }

	if (isLinkingTheSameTables(key))
	    {
	    // Link between those tables already stored, nothing to do
	    if (debug) System.out.println("=== Link through key <" + key.getName() +
					  "> already stored, skip.");
	    return res;
	    }

	// The far end is the primary table unless that is the current table, then the foreign table:
	// for a key from A to B, at A the far end is B, at B it is A.
	DbbSqlTable pk = key.getPkTable();
	if (pk.equals(t))
	    pk = key.getFkTable();

	if (pk.equals(startTable_))
	    {
	    // Starting table reach, nothing to store
	    if (debug) System.out.println("??? Looping back to the starting table, skip.");
	    return res;
	    }

	// Add Key to the stack
	fkStack_.push(key);
	if (debug) System.out.println("+++ Add key <" + key.getName() + "> to the stack.");

	if (pk.equals(dest))
	    {
	    // New searched table FOUND
	    if (debug) System.out.println("!!! Route found: last key <" +
					  key.getName() + ">");
	    // A clone is stored so later pushes and pops do not alter the recorded route; popping the
	    // key afterwards lets the loop look for other routes through the same table.
	    fkStackVector_.addElement(fkStack_.clone());
	    fkStack_.pop();
	    res.found = true;
	    res.table = null;
	    }
	else
	    {
	    if (debug) System.out.println("Jump from <" + t + "> to <" + pk + ">");
	    res.found = false;
	    res.table = pk;
	    }

	return res;
	}


    protected void join(DbbSqlTable t, DbbSqlTable dest)
	{
	DbbSqlKey key;
	IterateResult res;

	// The counter rises on every call, including the recursive ones made below.
	iteration_++;

	if (iteration_>MAX_ITERATIONS)
	    {
	    // Interruption of the process
	    if (debug) System.out.println(">>>>>>>> Interrupted <<<<<<<");
	    fkStack_.removeAllElements();
	    return;
	    }

	if (debug) System.out.println("\n\n### Iteration n."+ iteration_);

	// Keys on either side of t are tried in the order they were registered.
	DbbSqlKey [] keys = getTableForeignKeys(t);
	int len = keys.length;
	boolean deadEnd = false;
	for (int i=0; i<len; i++)
	    {
	    key = keys[i];
	    res = processKey(key, t, dest);
	    if ( (!res.found) && (res.table != null) )
		{
		if (debug) System.out.println("Jump from <" + t + "> to <" +
					      res.table + ">");
		// Recurse from the far end; when it returns, this key stays on the stack unless a dead end
		// below removed it.
		join(res.table, dest);
		// Once the limit was hit deeper down, return at every level without further popping.
		if (iteration_>MAX_ITERATIONS)
		    return;
		}
	    // Any skipped key marks this table as a dead end.
	    if ( (!res.found) && (res.table==null) )
		{
		// A dead end is reach
		deadEnd = true;
		}
	    }

	// Pops a single key, and only when at least one key of t was skipped.
	if ( deadEnd && (!fkStack_.isEmpty()) )
	    {
	    // Remove the last Key
	    key = (DbbSqlKey)fkStack_.pop();
	    if (debug) System.out.println("--- Remove key <" +
					  key.getName() + "> from the stack.");
	    }
	return;
	}


    protected DbbSqlJoinKeyStack getJoinStack(DbbSqlTable start, DbbSqlTable dest)
	throws SQLException
	{
	// Keys must be loaded before the search reads tableHashtable_.
	checkDatabaseKeys(start);
	checkDatabaseKeys(dest);
	iteration_ = 0;
	fkStack_.removeAllElements();
	fkStackVector_.removeAllElements();
	// Set before join, because processKey compares each far end against it.
	startTable_ = start;
	join(start, dest);
	return DbbSqlJoinKeyStack.getPreferredStack(start, dest,
						    fkStackVector_);
	}


    /**
     * Add this key to the Hashtables.
     */
    public void addDbbSqlKey(DbbSqlKey key)
	{
	DbbSqlTable pk, fk ;
	Vector pvec, fvec ;
	String thisKey = key.getName();
	// A new name is filed under both its tables; an existing name only replaces the entry in
	// keyHashtable_, and the adjacency vectors keep the earlier object, which equals the new one
	// by name.
	if (! keyHashtable_.containsKey(thisKey) )
	    {
	    keyHashtable_.put(thisKey, key);
	    if (debug) System.out.println("~~~ Key <" + thisKey +
					  "> added to keyHashtable_");

	    fk = key.getFkTable();
	    fvec = (Vector)tableHashtable_.get(fk);
	    if (fvec == null)
		{
		fvec = new Vector();
		tableHashtable_.put(fk, fvec);
		}

	    pk = key.getPkTable();
	    pvec = (Vector)tableHashtable_.get(pk);
	    if (pvec == null)
		{
		pvec = new Vector();
		tableHashtable_.put(pk, pvec);
		}

	    fvec.addElement(key);
	    if (debug) System.out.println("~~~ Key <" + thisKey +
					  "> added to vec for " + fk);
	    pvec.addElement(key);
	    if (debug) System.out.println("~~~ Key <" + thisKey +
					  "> added to vec for " + pk);
	    }
	else // Key already exists
	    // just change the reference to the new Key
	    {
	    keyHashtable_.put(thisKey, key);
	    }
	}


    /**
     * Return the necessary elements for the WHERE clause of
     * the JOIN query.
     * The table path reflects the preferred path.
     */
    public DbbSqlJoinInfo getJoin(DbbSqlTable t1, DbbSqlTable t2)
	throws SQLException
	{
	// Gives the tables and the equality clauses for the chosen route; with no route the result
	// holds no tables and no clauses.
	return getJoinStack(t1, t2).getJoinInfo();
	}


    /**
     * JUST FOR TEST
     */
    public void testJoinInfo()
	{
	// Prints the join info for two pairs of tables and their merge; any exception is printed, not
	// thrown.
	try {
	    DbbSqlTable t1, t2, t3, t4, t5, t6, t7;

	    t1 = new DbbSqlTable("opc63", "dbo", "obs_programmes");
	    t2 = new DbbSqlTable("opc63", "dbo", "eso_users");
	    t3 = new DbbSqlTable("opc63", "dbo", "obs_runs");
	    t4 = new DbbSqlTable("opc63", "dbo", "opc_telescopes");

	    t5 = new DbbSqlTable("opc63", "dbo", "user_affiliations");
	    t6 = new DbbSqlTable("opc63", "dbo", "proposed");
	    t7 = new DbbSqlTable("opc63", "dbo", "rated");

	    DbbSqlTable t8source = t1;
	    DbbSqlTable t8dest = t5;
	    DbbSqlTable linking = t6;
	    System.out.println("From <" + t8source + "> To <" + t8dest
				+ "> through <" + linking + ">:\n");
	    DbbSqlJoinInfo info8 = this.getJoin(t8source, t8dest);
	    System.out.println("Result: \n" + info8 + "---\n");

	    DbbSqlTable t9source = t1;
	    DbbSqlTable t9dest = t4;
	    DbbSqlTable linking9 = null;
	    System.out.println("From <" + t9source + "> To <" + t9dest
				+ "> through <" + linking9 + ">:\n");
	    DbbSqlJoinInfo info9 = this.getJoin(t9source, t9dest);
	    System.out.println("Result: \n" + info9 + "---\n");

	    Vector all = new Vector();
	    all.addElement(info8);
	    all.addElement(info9);
	    System.out.println("Merging...");
	    DbbSqlJoinInfo info = DbbSqlJoinInfo.merge(all);
	    System.out.println("Result: \n" + info + "---\n");

	    }
	catch (Exception e)
	    {
	    e.printStackTrace();
	    }
	}


    /**
     *  JUST FOR TEST
     */
    public void dumpJoin(DbbSqlTable start, DbbSqlTable dest)
	{
	DbbSqlJoinKeyStack stack;
	DbbSqlKey key;
	System.out.println("\n\n------ Test join between <" + start +
			   "> and <" + dest + "> -----\n");
	// The walk runs on keys already loaded, since checkDatabaseKeys is not called here.
	long startTime = System.currentTimeMillis();
	iteration_ = 0;
	fkStack_.removeAllElements();
	fkStackVector_.removeAllElements();
	startTable_ = start;
	join(start, dest);
	long endTime = System.currentTimeMillis();
	System.out.println("Time: " + (endTime-startTime) +" ms\n");
	int nbok = fkStackVector_.size();
	// Prints every recorded route, each key in stack order.
	for (int num=0; num<nbok; num++)
	    {
	    System.out.println(">>>>>>>> Route n." + num);
	    stack = (DbbSqlJoinKeyStack)fkStackVector_.elementAt(num);
	    int len = stack.size();
	    for (int i=0; i<len; i++)
		{
		key = stack.getKeyAt(i);
		System.out.println(key);
		}
	    }
	}


    /**
     *  JUST FOR TEST
     */
    public void testJoins()
	{
	String [] names = {
	"obs_programmes", "eso_users", "obs_runs",    "sched_rep",
	"sched_rep_tmp",  "opc_telescopes",   "targets",
	"figures",        "latex_source",     "user_affiliations"
	    };

	DbbSqlTable t1 = null;
	DbbSqlTable t2 = null;

	int len = names.length;
	try
	    {
	    for (int i=0;i<len;i++)
		{
		t1 = new DbbSqlTable(names[i]);
		// j starts at i and equal tables are skipped, so each unordered pair is tried once.
		for (int j=i;j<len;j++)
		    {
		    t2 = new DbbSqlTable(names[j]);
		    if (!t1.equals(t2))
			dumpJoin(t1, t2);
		    }
		}
	    }
	catch (Exception e)
	    {
	    e.printStackTrace();
	    }
	}


    public static void main(String[] args) {
	}
}// DbbSqlJoinBuilder
