package org.renvivel.ohs.dal.phase2.service;

import java.io.Serializable;

/**
 * Serializable name of a table as database, owner and table; equality and hashing use the full
 * name from get().
 */
public class P2ppDbbSqlTable implements Serializable {

	private static final long serialVersionUID = -8350959791596762199L;
	
	private String database;
	private String owner;
	private String table;
	
	/**
	 * Expects exactly "database.owner.table". Fewer than three dot-separated parts throws
	 * ArrayIndexOutOfBoundsException, and any parts after the third are dropped. An empty middle
	 * part, as in "db..t", sets owner to "" rather than null, so get() keeps the three-part form.
	 */
	public P2ppDbbSqlTable(String tableName) {
		String[] fullTableName = tableName.split("\\.");
		database = fullTableName[0];
		owner = fullTableName[1];
		table = fullTableName[2];
	}
	
	/**
	 * Constructor.
	 * 
	 * @param database  Name of the database.
	 * @param owner     Owner/schema name to which the table belongs.
	 * @param table     Name of the table.
	 */
	public P2ppDbbSqlTable(String database, String owner, String table) {
		super();
		this.database = database;
		this.owner = owner;
		this.table = table;
	}

	/**
	 * Returns the name of the database.
	 * 
	 * @return Name of the database.
	 */
	public String getDatabase() {
		return database;
	}

	/**
	 * Sets the name of the database.
	 * 
	 * @param database Name of the database.
	 */
	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * Gets the owner name of the table.
	 * 
	 * @return Name of the schema/owner.
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Sets the owner name of the table.
	 * 
	 * @param owner Name of the schema/owner.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Gets the name of the table.
	 * 
	 * @return Name of the table.
	 */
	public String getTable() {
		return table;
	}

	/**
	 * Two tables are equal when their get() strings match. "db.dbo.t" built from the
	 * three-argument constructor equals one parsed from the same string.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof P2ppDbbSqlTable)) {
			return false;
		}
		P2ppDbbSqlTable p2ppSqlObj = (P2ppDbbSqlTable) obj;
		String fullNameThis = this.get();
		String fullNameObj = p2ppSqlObj.get();
		return fullNameThis.equals(fullNameObj);
	}
	
	@Override
	public int hashCode() {
		// Must stay in step with equals: both use get(), so equal objects always hash the same.
		String nameEqualsHash = this.get();
		return nameEqualsHash.hashCode();
	}
	
	
	/**
	 * Return the string representation of this object by returning either a full reference to
	 * this table <i>database.owner.table</i>, a partial reference (if <i>owner</i> is not 
	 * specified) <i>database..table</i> or a simple name reference if the database
	 * is not specified.
	 * Please notice that if no database is specified, the returned value is the same as
	 * the result of {@link #getTable()}.
	 * 
	 * @return The String representation of this object.
	 */
	public String get() {
		String ret = "";
		// With both database and owner set: "db.dbo.t". With only database: "db..t", the empty
		// owner letting the server pick its default. With no database the owner is ignored and
		// only the table name is returned.
		if (database != null && owner != null) {
			ret = database + ".";
			ret += owner + ".";
			ret += table;
		}else if (database != null) {
			ret = database + "..";
			ret += table;
		}else {// if the database is not specified
			ret = table;
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return get();
	}

}
