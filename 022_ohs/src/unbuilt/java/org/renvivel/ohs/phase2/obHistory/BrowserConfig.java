/*
 * Builds the database engine for the OB history browser. It opens a session on the observation
 * block database using Config settings, creates handles for the event register and events tables,
 * and joins them on their shared id column. Call getEngine before reading OER or OE, since it
 * assigns them.
 */
package org.renvivel.ohs.phase2.obHistory;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

public class BrowserConfig
{
	/**
	 * Null until the first getEngine call, and replaced on each later call.
	 */
	public static DbbSqlTable OER;
	public static DbbSqlTable OE;

	/**
	 * Read once when the class loads, so each engine uses this same database name.
	 */
	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

	// ***********--------------------Setting up connection for the OBBrowser
	public static DbbSqlEngine getEngine() throws SQLException
	{
		//the connection parameters
		DbbSession aDbbSession = new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()), obrepDbName_, Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());

		//the tables
		OER = new DbbSqlTable(obrepDbName_, "dbo", "ob_event_register");
		OE = new DbbSqlTable(obrepDbName_, "dbo", "ob_events");

		//make up the connection
		DbbSqlEngineImpl aDbbSqlEngineImpl = new DbbSqlEngineImpl(aDbbSession, false);
		String joinCol = "ob_event_register_id";
		// Joins each events row to its register row through ob_event_register_id.
		aDbbSqlEngineImpl.addJoinCondition(OER, joinCol, OE, joinCol);

		return aDbbSqlEngineImpl;
	}
}
