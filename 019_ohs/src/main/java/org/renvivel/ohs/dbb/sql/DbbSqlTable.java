/*
 * Models a table reference split into database, owner and table name, and renders it as one dotted
 * SQL name through get(), which equals, hashCode and toString all use. Constructors pass the parts
 * to the core superclass, reject a null or blank table name, and store database and owner only
 * when non-blank. The completeTable overloads later fill whichever of database and owner is still
 * null from a session's defaults. A static initializer creates the class logger before main or any
 * instance can use it.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbSession;

/**
 * Type <code>DbbSqlTable</code> provides a representation of a table. 
 * A table is made up of a database name, an owner (owners 
 * here always have a database part) and a table name.
 */
public class DbbSqlTable extends org.renvivel.ohs.core.dbb.sql.DbbSqlTable
	implements Serializable {

	/**
	 * <code>RCS Id</code> constant for this class.
	 */
	private final static String rcsid = "$Id: DbbSqlTable.java,v 1.7 2003/07/03 08:49:48 devuser Exp $";

	/**
	 * Logger for this class.
	 */
	private static Category stdlog_;
	
	/**
	 * Fully qualified database name 
	 * (<em>database.</em>owner.<em>table_name</em> part), possibly null.
	 */
	private String database_;

	/**
	 * Fully qualified owner (<em>database.owner.</em>table_name part), 
	 * possibly null.
	 */
	private String owner_;

	/**
	 * Table name itself (<em>database.owner.table_name</em> part), never empty.
	 */
	private String table_;

	/**
	 * Retrieves the full database. Call <code>DbbSqlTable.get</code> to 
	 * get the "database." part, which contains a separator.
	 *
	 * @return A string, possibly <code>null</code> but never emtpy.
	 */	
	public String getDatabase() {
		return database_;
	}
 
	/**
	 * Retrieves the owner's name. Call <code>DbbSqlTable.get</code> to get 
	 * the "database.owner." part, which contains two separators.
	 *
	 * @return A string, possibly <code>null</code> but never empty.
	 */	
	public String getOwner() {
		return owner_;
	}

	/**
	 * Retrieves the table name.
	 *
	 * @return A string, never <code>null</code> nor emtpy.
	 */	
	public String getTable() {
		return table_;
	}

	/**
	 * Sets the full database name, overriding any previous settings. 
	 * Invalid database names are just ignored.
	 * 
	 * @param database A database name, must be non empty and non <em>null</em>.
	 */	
	public void setDatabase(String database) {
		// Blank means empty after trim, so "  " is ignored and leaves any earlier value in place.
		// An accepted value is stored as given, not trimmed, so " x " stays " x ".
		if ((null != database) && (!database.trim().equals("")) ) {
			database_ = database;
		}
	}

	/**
	 * Sets the full owner name, overriding any previous settings. 
	 * Invalid owner names are just ignored.
	 * 
	 * @param owner A database owner name, must be non empty and non 
	 * <em>null</em>.
	 */	
	public void setOwner(String owner) {
		// Same rule as setDatabase: null or whitespace-only input leaves owner_ unchanged, so the
		// setter alone can never clear an owner back to null.
		if ((null != owner) && (!owner.trim().equals("")) ) {
			owner_ = owner;
		}
	}
	
	/**
	 * <em>Completes</em> this table by retrieving default values from 
	 * the specified session and using them instead of any previous <em>null 
	 * </em> settings. To be called normally by the session 
	 * as soon as it creates an object of this class.
	 *
	 * @param session A valid DBB session, used to retrieve default database 
	 * and owner.
	 */
	public void completeTable(DbbSession session) {
		// Only null fields are replaced, so an explicit database or owner from the constructor or
		// setters always wins over the session default. Since the setters never store a blank
		// string, null here means no usable value was given.
		if (null == database_) {
			database_ = session.getDefaultDatabase();
		}
		if (null == owner_) {
			owner_ = session.getDefaultOwner();
		}
	}

	/**
	 * Completes this table from a session of the core DBB framework, as
	 * {@link #completeTable(DbbSession)} does from one of this package.
	 *
	 * @param session A valid core DBB session.
	 */
	public void completeTable(org.renvivel.ohs.core.dbb.server.DbbSession session) {
		// Same logic as the overload above, applied to a core-framework session.
		if (null == database_) {
			database_ = session.getDefaultDatabase();
		}
		if (null == owner_) {
			owner_ = session.getDefaultOwner();
		}
	}

	/**
	 * Compares this table with another by their <em>"full"</em> 
	 * representation (.get()), so database, owner and table name all 
	 * take part in the comparison.
	 *
	 * @param table Another table object, must have non <em>null</em> value.
	 * 
	 * @return <code>true</code> if the specified table has the same full 
	 * representation as this table, <code>false</code> otherwise.
	 */
	public boolean equals(Object table) {
		if (null == table) {
			return false;
		}
		// The comparison uses only the rendered string, so tables with different fields can still
		// be equal. For example, (null, "dbo", "t") and (null, null, "t") both render as "t".
		DbbSqlTable tableObj = (DbbSqlTable) table;
		return get().equals(tableObj.get());
	}
	
	/**
	 * Returns the hash code for this table, computed from the <em>"full"</em> 
	 * representation of the table name (.get()).
	 *
	 * @return An integer value.
	 */
	public int hashCode() {
		// Hashing the same string that equals compares keeps equal tables in the same hash bucket.
		return get().hashCode();
	}

	/**
	 * Slq-wise "full" representation of this table, as a
	 * <em>database.owner.table</em> string. If either database or owner 
	 * are <em>null</em>, they are simply omitted together with their 
	 * separators. So if only the owner is non <em>null</em>, then returned 
	 * string is <em>table</em>. If both are non <em>null</em>, the fully 
	 * qualified name, <em>db.owner.table</em>, is returned. 
	 *
	 * @return A string, <em>never</em> <code>null</code>.
	 */
	public String get() {
		String table = "";
		// Needs to skip some parts if database or owner or both are null
		if ( (null != database_) && (null != owner_) ) {
			// For example, ("opc63", "dbo", "eso_users") gives "opc63.dbo.eso_users".
			table = database_ + '.' + owner_ + '.' + table_;
		} else if (null != database_) {
			// With no owner, the double dot keeps an empty owner slot, so ("opc63", null,
			// "eso_users") gives "opc63..eso_users".
			table = database_ + ".." + table_;
		} else {
			// Reached when database_ is null, whatever owner_ holds, so an owner is never rendered
			// without a database.
			table = table_;
		}		
		return table;
	}

	/**
	 * Short "full" representation of this table. Uses get().
	 *
	 * @return A descriptive string.
	 */
	public String toString() {
		return get();
	}

	/**
	 * For testing purposes.
	 *
	 * @param args Command line arguments (not used).
	 */
	public static void main(String[] args) {
		try {
			// By get(), t1 renders "opc63.dbo.eso_users" and t2 renders "eso_users", so both
			// comparisons log false.
			DbbSqlTable t1 = new DbbSqlTable("opc63", "dbo", "eso_users");
			DbbSqlTable t2 = new DbbSqlTable("eso_users");
			stdlog_.debug("Table t1: <" + t1.get() + '>');
			stdlog_.debug("Table t2: <" + t2.get() + '>');
			stdlog_.debug("t1 compared with t2: <" + t1.equals(t2) + '>');
			stdlog_.debug("t2 compared with t1: <" + t2.equals(t1) + '>');

			// t3 and t4 both render "opc63..eso_users", so both comparisons log true.
			DbbSqlTable t3 = new DbbSqlTable("opc63", null, "eso_users");
			DbbSqlTable t4 = new DbbSqlTable("opc63", null, "eso_users");
			stdlog_.debug("Table t3: <" + t3.get() + '>');
			stdlog_.debug("Table t4: <" + t4.get() + '>');
			stdlog_.debug("t3 compared with t4: <" + t3.equals(t4) + '>');
			stdlog_.debug("t4 compared with t3: <" + t4.equals(t3) + '>');

			// t5's owner is dropped because it has no database, so t5 and t6 both render
			// "eso_users" and compare true.
			DbbSqlTable t5 = new DbbSqlTable(null, "dbo", "eso_users");
			DbbSqlTable t6 = new DbbSqlTable(null, null, "eso_users");
			stdlog_.debug("Table t5: <" + t5.get() + '>');
			stdlog_.debug("Table t6: <" + t6.get() + '>');
			stdlog_.debug("t5 compared with t6: <" + t5.equals(t6) + '>');
			stdlog_.debug("t6 compared with t5: <" + t6.equals(t5) + '>');

			stdlog_.debug("Table t2: <" + t2.get() + '>');
			stdlog_.debug("Table t6: <" + t6.get() + '>');
			stdlog_.debug("t2 compared with t6: <" + t2.equals(t6) + '>');
			stdlog_.debug("t6 compared with t2: <" + t6.equals(t2) + '>');
			
		// Oops, something went wrong
		} catch (Exception e) {
			// Any exception from the checks above, such as a rejected table name, is logged at
			// warn level with an empty message.
			stdlog_.warn("", e);
		}
	}

	/**
	 * Creates a DbbSqlTable without specifying database and owner.
	 *
	 * @param table Non <em>null</em> table name.
	 */
	public DbbSqlTable(String table) {
		this(null, null, table);
	}

	/**
	 * Creates a DbbSqlTable giving a specific database name.
	 *
	 * @param database Database name, default will be used if <em>null</em>.
	 * @param table Non <em>null</em> table name.
	 */
	public DbbSqlTable(String database, String table) {
		this(database, null, table);
	}

	/**
	 * Creates a DbbSqlTable giving a specific database name and an owner.
	 *
	 * @param database Database, default will be used if <em>null</em>.
	 * @param table Non <em>null</em> table name.
	 * @param owner Owner, default will be used if <em>null</em>.
	 */
	public DbbSqlTable(String database, String owner, String table) {
		// The superclass receives the raw arguments before validation, so it runs even for a table
		// name that is then rejected.
		super(database, owner, table);
		// Resets this class's three fields to null before the argument checks, so a blank database
		// or owner leaves null for completeTable to fill.
		initialize();
		if ( (null == table) || (table.trim().equals("")) ) {
			throw new IllegalArgumentException("bad table name: " + table);
		}
		table_ = table;
		// Database and owner go through the setters, so blank values are dropped rather than
		// stored.
		setDatabase(database);
		setOwner(owner);
	}

	/**
	 * Initializes empty strings.
	 */
	private final void initialize() {
		database_ = null;
		owner_ = null;
		table_ = null;
	}

	static Class dbbSqlTableClass; 

	// Resolves the class through its array type name and takes the component type
	static { 
		// No initializer assigns dbbSqlTableClass first, so the null branch is always taken here.
		Class lclClass = dbbSqlTableClass; 
		if (null == lclClass) { 
			// The name is this class's array type, and passing false makes classForName return the
			// component type, which is DbbSqlTable itself.
			lclClass = classForName("[Lorg.renvivel.ohs.dbb.sql.DbbSqlTable;", false); 
			dbbSqlTableClass = lclClass; 
		} 
		// The logger is keyed by the resolved class; main relies on it being set here.
		stdlog_ = Category.getInstance(lclClass); 
	}; 
    
	static Class classForName(String className, boolean shouldGetBase) { 
		try { 
			Class lclClass = Class.forName(className); 
			if (! shouldGetBase) { 
				// Only array types have a component type; for a non-array class getComponentType
				// returns null, so false is only meaningful for array names.
				return lclClass.getComponentType(); 
			} else { 
				return lclClass; 
			} 
		} catch (ClassNotFoundException e) { 
			// A missing class is rethrown as an Error carrying the original message.
			throw new NoClassDefFoundError(e.getMessage()); 
		} 
	} 
	 
}
