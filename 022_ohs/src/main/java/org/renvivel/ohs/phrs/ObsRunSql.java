/*
 * Builds the SQL for observation runs and turns result rows into ObsRun objects; the single
 * instance comes from getObsRunSql.
 */
package org.renvivel.ohs.phrs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Singleton SQL handler for obs_runs; a clause given to getByClause is ANDed to its selection.
 */
public class ObsRunSql extends PhrsBusinessObjectSql {

    private static ObsRunSql singleton_ = new ObsRunSql();

    protected static final String dbTable = "opc63.dbo.obs_runs";

    protected static final String get_sql =
        "SELECT id, programme_id FROM " + dbTable + " WHERE id > 0\n";

    private ObsRunSql() {
    }

    protected String defineSelectStatement() {
        return get_sql;
    }

    protected String defineUpdateStatement(PhrsBusinessObject pbo) {
        ObsRun run = (ObsRun) pbo;
        // Only programme_id is written, for the row with the run's id.
        return "UPDATE " + dbTable + " SET programme_id = " + run.getProgrammeId()
            + " WHERE id = " + run.getId() + "\n\n";
    }

    protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs) {
        ObsRun[] runs = null;
        try {
            Vector v = new Vector();
            while (rs.next()) {
                ObsRun run = new ObsRun(rs.getInt(1));
                run.setProgrammeId(rs.getLong(2));
                v.addElement(run);
            }
            runs = new ObsRun[v.size()];
            v.copyInto(runs);
        } catch (SQLException e) {
            // On a failure the trace is printed and null is returned, since runs is assigned only
            // after the loop.
            e.printStackTrace();
        }
        return runs;
    }

    public static ObsRunSql getObsRunSql() {
        return singleton_;
    }
}
