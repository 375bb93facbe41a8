package org.renvivel.ohs.phrs.viewUSR.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

/**
 * The BrowserConfig class contains static references to the database tables
 * used by the user view browser.
 * 
 */
public class BrowserConfig {
    /**
     * Cycle table
     */
    public static DbbSqlTable CYC;

    /**
     * ESO users table
     */
    public static DbbSqlTable EU;

    /**
     * Table linking users to the programmes they proposed
     */
    public static DbbSqlTable PRO;

    /**
     * Referees table
     */
    public static DbbSqlTable REF;

    /**
     * User affiliation table
     */
    public static DbbSqlTable UA;

    /**
     * Observation blocks table
     */
    public static DbbSqlTable OBB;

    /**
     * Observing programmes table
     */
    public static DbbSqlTable OP;

    /**
     * Both database names are read once, when the class is first loaded, not on each call to
     * getEngines.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    private static String opcDbName_ = Config.getCfg().getDbName(ObservingRun.getSuffix());

    /**
     * Get the array of sql engines (tailored engine instances).
     */
    public static DbbSqlEngine[] getEngines() throws SQLException {
        // One session, opened on the observation block database, is shared by all three engines;
        // tables of the other database are reached by naming that database in each table below.
        DbbSession sess = new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()), obrepDbName_, Config
                .getCfg().getDbUserName(), Config.getCfg().getDbPassword());
        // -> define all the tables here.

        CYC = new DbbSqlTable(opcDbName_, "dbo", "cycles");
        // The static table fields are rebuilt on every call, so they are null until the first call
        // and refer to the latest set afterwards.
        EU = new DbbSqlTable(opcDbName_, "dbo", "eso_users");
        PRO = new DbbSqlTable(opcDbName_, "dbo", "proposed");
        REF = new DbbSqlTable(opcDbName_, "dbo", "referees");
        UA = new DbbSqlTable(opcDbName_, "dbo", "user_affiliations");
        OP = new DbbSqlTable(opcDbName_, "dbo", "obs_programmes");
        OBB = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");

        // -> generate respective engines
        VUdbbSqlEngImpl[] impls = new VUdbbSqlEngImpl[3];

        // Engine 0 joins users, affiliations, cycles and proposals; engine 1 adds programmes,
        // referees and observation blocks; engine 2 adds referees instead. The array index is the
        // engine number.
        impls[0] = new VUdbbSqlEngImpl(sess, false); // obrep & opc

        impls[1] = new VUdbbSqlEngImpl(sess, false); // obrep & opc
        impls[2] = new VUdbbSqlEngImpl(sess, false); // obrep & opc

        // -> engine 0

        impls[0].addJoinCondition(EU, "id", UA, "user_id");
        impls[0].addJoinCondition(CYC, "id", UA, "cycle_id");
        impls[0].addJoinCondition(EU, "id", PRO, "user_id");

        // -> engine 1

        impls[1].addJoinCondition(EU, "id", UA, "user_id");
        impls[1].addJoinCondition(EU, "id", PRO, "user_id");
        impls[1].addJoinCondition(CYC, "id", UA, "cycle_id");
        impls[1].addJoinCondition(CYC, "id", OP, "cycle_id");
        impls[1].addJoinCondition(OP, "id", PRO, "programme_id");
        String[] tmpS = { "id" };
        String[] tmpR = { "user_id" };
        // Referees and observation blocks are joined on the user id through the composite form
        // with the flag set, unlike the plain joins.
        impls[1].addCompositeJoinCondition(EU, tmpS, REF, tmpR, true);
        impls[1].addCompositeJoinCondition(EU, tmpS, OBB, tmpR, true);

        // -> engine 2

        impls[2].addJoinCondition(EU, "id", UA, "user_id");
        impls[2].addJoinCondition(EU, "id", REF, "user_id");
        impls[2].addJoinCondition(EU, "id", PRO, "user_id");

        // Referees are joined on both user id and cycle id, so a referee row must match the same
        // user and the same cycle.
        impls[2].addJoinCondition(CYC, "id", UA, "cycle_id");
        impls[2].addJoinCondition(CYC, "id", REF, "cycle_id");

        // -> return the engines
        return impls;
    }

}
