package org.renvivel.ohs.phrs.viewpro;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineUnionImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * The tables of the Phase 1 database that ViewPro's browser windows (DbWinWot, DbWinLetters)
 * query, and the engines that join them. The database is the one ViewPro reaches, from the
 * <code>phrs.database.*</code> and <code>phrs.phase1.database</code> settings.
 */
public class BrowserConfig {

    /** ESO users table */
    public static DbbSqlTable usersTable_;

    /** Referees table */
    public static DbbSqlTable refereesTable_;

    /** User affiliations table */
    public static DbbSqlTable affiliationTable_;

    /** Observing programmes table */
    public static DbbSqlTable programmesTable_;

    /** Table linking users to the programmes they proposed */
    public static DbbSqlTable proposedTable_;

    /** Schedule report table */
    public static DbbSqlTable schedRepTable_;

    static {
        String dbName = OHSConfig.getInstance().getValue("phrs.phase1.database");
        usersTable_ = new DbbSqlTable(dbName, "", "eso_users");
        refereesTable_ = new DbbSqlTable(dbName, "", "referees");
        affiliationTable_ = new DbbSqlTable(dbName, "", "user_affiliations");
        programmesTable_ = new DbbSqlTable(dbName, "", "obs_programmes");
        proposedTable_ = new DbbSqlTable(dbName, "", "proposed");
        schedRepTable_ = new DbbSqlTable(dbName, "", "sched_rep");
    }

    /**
     * Opens a session on the Phase 1 database with the user and (encrypted) password of the
     * settings.
     */
    private static DbbSession getSession() {
        OHSConfig config = OHSConfig.getInstance();
        String url = config.getValue("phrs.database.driver") + ":"
                + config.getValue("phrs.database.server") + "/"
                + config.getValue("phrs.phase1.database");
        return new DbbSession(url, config.getValue("phrs.database.server"),
                config.getValue("phrs.database.userid"),
                Encrypt.deCrypt(config.getValue("phrs.database.password")));
    }

    /**
     * The engine of the referees window: users joined to their referee roles and affiliations.
     */
    public static DbbSqlEngine getWotEngine() throws SQLException {
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(getSession(), false);
        engine.addJoinCondition(usersTable_, "id", refereesTable_, "user_id");
        engine.addJoinCondition(usersTable_, "id", affiliationTable_, "user_id");
        return engine;
    }

    /**
     * The engine of the letters window: users joined to their affiliations and the programmes
     * they proposed, and the programmes to their runs in the schedule report.
     */
    public static DbbSqlEngineUnionImpl getUnionLetterEngine() throws SQLException {
        DbbSqlTable runsTable = new DbbSqlTable(usersTable_.getDatabase(), "", "obs_runs");
        DbbSqlEngineUnionImpl engine = new DbbSqlEngineUnionImpl(getSession(), false);
        engine.addJoinCondition(usersTable_, "id", affiliationTable_, "user_id");
        engine.addJoinCondition(usersTable_, "id", proposedTable_, "user_id");
        engine.addJoinCondition(programmesTable_, "id", proposedTable_, "programme_id");
        engine.addJoinCondition(programmesTable_, "id", runsTable, "programme_id");
        engine.addJoinCondition(runsTable, "id", schedRepTable_, "run_id");
        return engine;
    }
}
