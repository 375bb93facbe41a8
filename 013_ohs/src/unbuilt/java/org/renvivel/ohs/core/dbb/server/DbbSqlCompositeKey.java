/*
 * Describes a key that joins two tables on several column pairs and renders it as one SQL join
 * condition. The constructor stores parallel column lists, where position i pairs a from-column
 * with a to-column. It then rebuilds the key name from both tables and every column, so equals,
 * which compares only names, tells apart keys that share their first columns. getJoinClauses ANDs
 * one condition per pair, using *= instead of = when the key was built as a left outer join.
 */
package org.renvivel.ohs.core.dbb.server;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbSqlCompositeKey extends DbbSqlKey {

	private static Logger stdlog_ = Logger.getLogger(DbbSqlCompositeKey.class);

	Vector pkColumns_ = new Vector();
	Vector fkColumns_ = new Vector();
	boolean leftOutsideJoin_ = false;

	public DbbSqlCompositeKey(String key_name, DbbSqlTable from_tbl,
			String[] from_cols, DbbSqlTable to_tbl, String[] to_cols,
			boolean leftOutsideJoin) {
		// The superclass sees only the first column pair, so from_cols must not be empty; to_cols
		// must be at least as long as from_cols or the loop below throws.
		super(key_name, from_tbl, from_cols[0], to_tbl, to_cols[0]);

		for (int i = 0; i < from_cols.length; i++) {
			pkColumns_.addElement(from_cols[i]);
			fkColumns_.addElement(to_cols[i]);
		}
		// Replaces whatever name the superclass set; the key_name argument is not kept.
		name_ = generateKeyName();
		this.leftOutsideJoin_ = leftOutsideJoin;

	}

	/**
	 * With columns a,b and c,d this yields compKey_ + pk table + _a_b + fk table + _c_d; no
	 * separator is put before the fk table.
	 */
	private String generateKeyName() {
		StringBuffer key_name = new StringBuffer("compKey_");

		key_name.append(pkTable_.get());
		for (int i = 0; i < pkColumns_.size(); i++) {
			key_name.append("_" + (String) pkColumns_.elementAt(i));
		}
		key_name.append(fkTable_.get());
		for (int i = 0; i < fkColumns_.size(); i++) {
			key_name.append("_" + (String) fkColumns_.elementAt(i));
		}
		return key_name.toString();
	}

	private String getJoinClause(String pkC, String fkC) {

		String op = "=";

		if (leftOutsideJoin_) {
			op = "*=";
		}

		String ret = "" + pkTable_ + "." + pkC + " " + op + " " + fkTable_
				+ "." + fkC;

		return ret;
	}

	public String getName() {
		return name_;
	}

	public DbbSqlTable getPkTable() {
		return pkTable_;
	}

	public DbbSqlTable getFkTable() {
		return fkTable_;
	}

	/**
	 * Any key with the same generated name is equal, whatever its class or join type.
	 */
	public boolean equals(Object obj) {
		DbbSqlKey key = (DbbSqlKey) obj;

		String name = key.getName();

		if (name_.equals(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Always returns a one-element array; columns a,b and c,d give "pk.a = fk.c AND pk.b = fk.d".
	 */
	public String[] getJoinClauses() {
		String[] rc = new String[1];

		StringBuffer j = new StringBuffer();

		for (int i = 0; i < pkColumns_.size(); i++) {
			String andStr = (i == 0 ? "" : " AND ");
			j.append(andStr
					+ getJoinClause((String) pkColumns_.elementAt(i),
							(String) fkColumns_.elementAt(i)));
		}

		rc[0] = j.toString();
		return rc;
	}

	public String toString() {

		String ret = "Foreign key: " + name_ + "\n";
		ret += "PK TABLE:    " + pkTable_ + "\n";
		ret += "FK TABLE:    " + fkTable_ + "\n";

		return ret;
	}
}
