package org.renvivel.ohs.phrs.viewUSR.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.server.DbbSqlJoinInfo;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * extds an engine to implement the generation of where table links using the
 * specifc View Usr Tables.
 * 
 * 
 */
public class VUdbbSqlEngImpl extends DbbSqlEngineImpl {

	public VUdbbSqlEngImpl(DbbSession session, boolean isIdDb)
			throws SQLException {
		super(session, isIdDb);

	} // end constructor

	/**
	 * Builds this engine's table list and where clauses from the joins between every pair of
	 * distinct tables already registered, merged into one join info.
	 */
	protected void computeTableJoinClauses() throws SQLException {

		String[] clauses = null; // the respective where clauses
		DbbSqlJoinInfo rtn = null;
		int numE = tables_.size();
		// -> merge the joins of every pair of distinct tables
		for (int e = 0; e < numE; e++) {
			DbbSqlTable tmpTab1 = (DbbSqlTable) tables_.elementAt(e);
			// Starting at e visits each unordered pair once; the pair of a table with itself is
			// dropped by the equality test.
			for (int r = e; r < numE; r++) {
				DbbSqlTable tmpTab2 = (DbbSqlTable) tables_.elementAt(r);

				if (!tmpTab1.equals(tmpTab2)) {
					DbbSqlJoinInfo joinInf = joiner_.getJoin(tmpTab1, tmpTab2);

					// The first pair's join info becomes the accumulator, so that object is
					// modified by every later merge.
					if (rtn != null) {
						rtn.mergeTables(joinInf);
						rtn.mergeClauses(joinInf);
					} else {
						rtn = joinInf;
					}

				}
			} // end for on second loop through tables

		} // end for on first loop through tables

		// -> add the the tables and join conditions (the where clauses) to
		// the engines
		if (rtn != null) {
			// Reached only when at least one pair of distinct tables exists; otherwise nothing is
			// added.
			DbbSqlTable[] boTabs = rtn.getTables(); // all tables within batch
			for (int a = 0; a < boTabs.length; a++) {
				tablesAdd(boTabs[a]);
			}

			clauses = rtn.getClauses();
			for (int r = 0; r < clauses.length; r++) {
				whereClausesAdd(clauses[r]);
			}
		}

		return;
	}
}
