/*
 * Static initialisation binds both tables to the database named by phrs.phase1.database once, when
 * the class is first used, so a later change to that setting does not reach them. Each call to
 * getMessageEngine opens a new session from the current settings and returns an engine that joins
 * the two shared tables, summary id to log summary_id.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * The tables and the engine of ViewPro's message window (DbWinMessage): the proposal summaries the
 * web submission leaves in the Phase 1 database and their log, read with ViewPro's database
 * settings (phrs.database.*, phrs.phase1.database).
 */
public class BrowserMsgConfig {

    /** The proposal summaries */
    public static DbbSqlTable proposalSummaryTable_;

    /** The log of the proposal summaries (one row per event of a summary) */
    public static DbbSqlTable proposalLogTable_;

    static {
        String dbName = OHSConfig.getInstance().getValue("phrs.phase1.database");
        proposalSummaryTable_ = new DbbSqlTable(dbName, "", "proposal_summary");
        proposalLogTable_ = new DbbSqlTable(dbName, "", "proposal_log");
    }

    /**
     * The engine of the message window: the summaries joined to their log entries.
     */
    public static DbbSqlEngine getMessageEngine() throws SQLException {
        OHSConfig config = OHSConfig.getInstance();
        // The URL is driver, colon, server, slash, database: settings "d", "s" and "p" give
        // "d:s/p". The server value is also passed on its own as the session's second argument.
        String url = config.getValue("phrs.database.driver") + ":"
                + config.getValue("phrs.database.server") + "/"
                + config.getValue("phrs.phase1.database");
        DbbSession session = new DbbSession(url, config.getValue("phrs.database.server"),
                config.getValue("phrs.database.userid"),
                Encrypt.deCrypt(config.getValue("phrs.database.password")));
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
        // Every engine gets the same join, so a query through it pairs each summary row with each
        // of its log rows.
        engine.addJoinCondition(proposalSummaryTable_, "id", proposalLogTable_, "summary_id");
        return engine;
    }
}
