/*
 * Reads observing runs from a relational database and turns them into ObservingRun objects and
 * Summary listings. Each query is built as an SQL string over four tables in the configured
 * database, with fromClause supplying the tables and joinConditions appended after the WHERE
 * filters. read fills one ObservingRun from the first row matching a run id. listObjects returns a
 * Summary for each published run of the current user. Table ids are converted to unique ids
 * through the configuration before they are returned.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerOR extends DbaseIOHandler {
    
    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerOR.class);
    private final static String rcsid = "$Id: DbaseHandlerOR.java,v 1.25 2004/04/08 12:09:51 jdoe Exp $";
    /**
     * Resolved once when the class loads, from the configuration using the ObservingRun suffix;
     * every table name in fromClause is prefixed with this name and "..".
     */
    private static String opcDB_ = Config.getCfg().getDbName(ObservingRun.getSuffix());
    
    //start period for introduction of IP versioning.  IP versions are applicable
    //only to runs with period >= this number.
    private int ipVersioningStartPeriod_ = 0;
    
    public DbaseHandlerOR() {
        super();
        // Read at construction; listObjects adds its period filter only when this is above zero.
        ipVersioningStartPeriod_ = Config.getCfg().getStartPeriodForIPVersioning();
    }
    
    public Class getManagedClass() {
        return ObservingRun.class;
    }
    
    public StorageManager.UnpackedStorableObject read(Statement statement,
                                                      long id)
    throws ObjectIOException, ObjectNotFoundException, SQLException {
        Vector objectVec = new Vector();
        ObservingRun obj = (ObservingRun) newInstance();
        StorageManager.UnpackedStorableObject ret = new StorageManager.UnpackedStorableObject(obj);
        ResultSet rs = null;
        Config cfg = Config.getCfg();
        
        // The inst and tel columns are aliased to inst_code and tel_code, the names the getters
        // below read; DISTINCT collapses repeated rows that the join with proposed can produce for
        // one run.
        String toDo =
            new StringBuffer()
            .append("SELECT").append(" DISTINCT ")
            .append("runs.").append("id").append(", ")
            .append("runs.").append("rank").append(", ")
            .append("runs.").append("assigned_time").append(", ")
            .append("schd.").append("rank_class").append(", ")
            .append("runs.").append("programme_id").append(", ")
            .append("runs.").append("run_desc").append(", ")
            .append("schd.").append("inst").append(" AS ").append("inst_code").append(", ")
            .append("schd.").append("ipversion").append(", ")
            .append("schd.").append("obs_mode").append(", ")
            .append("schd.").append("tel").append(" AS ").append("tel_code").append(", ")
            .append("schd.").append("progid").append(", ")
            .append("prog.").append("title").append(", ")
            .append("schd.").append("period").append(" ")
            .append(fromClause())
            .append(" WHERE ")
            .append("runs.").append("id").append(" = ").append(id)
            .append(joinConditions())
            .toString();
        
        stdlog_.debug(toDo);
        rs = statement.executeQuery(toDo);
        // Only the first row is used; an empty result means the id is unknown and raises
        // ObjectNotFoundException.
        boolean found = rs.next();
        if (!found) {
            throw new ObjectNotFoundException("Object not found in database");
        } else {
            obj.setInstrumentList(InstrumentList.getInstance().getInstrumentNames());
            // The integer table id becomes a unique id scoped to ObservingRun through the
            // configuration.
            obj.setId(cfg.tableToUniqueId(rs.getInt("id"), ObservingRun.class));
            obj.setRank(rs.getShort("rank"));
            obj.setHours(rs.getInt("assigned_time"));
            obj.setRankClass(rs.getString("rank_class"));
            obj.setInstCode(rs.getString("inst_code"));
            // getFloat returns 0 for SQL NULL, and a negative value is also clamped to 0, so the
            // IP version set here is never below zero.
            float version = rs.getFloat("ipversion");
            if (version <= 0f) {
                version = 0f;
            }
            obj.setIPVersion(version);
            obj.setObsMode(rs.getString("obs_mode"));
            obj.setTelescope(rs.getString("tel_code"));
            obj.setTitle(rs.getString("title"));
            obj.setPeriod(rs.getInt("period"));
            obj.setProgrammeId(rs.getInt("programme_id"));
            obj.setRunDescription(rs.getString("run_desc"));
            obj.setProgId(rs.getString("progid"));
            // The name built below calls toUpperCase on the mode, so a null mode is reported as an
            // ObjectIOException instead of failing there.
            if (obj.getObsMode() == null) {
                throw new ObjectIOException("CONTACT ESO: bad Observing Run in database: no mode: " + id);
            }
            // Name format is progid/MODEM/inst, e.g. progid "P1", mode "v" and inst "I2" give
            // "P1/VM/I2".
            obj.setName(obj.getProgId()+"/" + obj.getObsMode().toUpperCase()+"M" + "/" + obj.getInstCode());
        }
        rs.close();
        
        stdlog_.debug("ObservingRun Created id:" + id + " Period:" +
        obj.getPeriod() + " Inst:" + obj.getInstCode() +
        " IPVersion:"+obj.getIPVersion());
        
        return new StorageManager.UnpackedStorableObject(obj);
    }
    
    public void write(Statement statement,
                      long id,
                      StorageManager.UnpackedStorableObject objs)
    throws SQLException {
    }
    
    public void update(Statement statement,
                       long id,
                       StorageManager.UnpackedStorableObject objs)
    throws SQLException {
    }
    
    public void delete(Statement statement,
                       long id)
    throws SQLException {
    }
    
    // list all observing runs held by our user
    public Summary[] listObjects(Statement statement)
    throws ObjectIOException {
        Vector sumVec = new Vector();
        Summary summary;
        ResultSet rs = null;
        
        // With versioning configured, a run passes if its period is before the start period or it
        // has an IP version; e.g. with start 80, a period-79 run always passes while a period-81
        // run needs a non-null ipversion.
        String periodclause = "";
        if (ipVersioningStartPeriod_ > 0) {
            periodclause = " AND " + "(" +
                "schd." + "period" + " < " + ipVersioningStartPeriod_ +
                " OR " +
                "schd." + "ipversion" + " IS NOT NULL )" +
                " ";
        }
        
        // Keeps the current user's proposed rows with pi_flag 0 and schedule rows with published
        // 1; periodclause and joinConditions both start with AND, so they append directly after
        // these filters.
        String toDo =
            new StringBuffer()
            .append("SELECT").append(" DISTINCT ")
            .append("runs.").append("id").append(", ")
            .append("prog.").append("period").append(", ")
            .append("prog.").append("title").append(" ")
            .append(fromClause())
            .append(" WHERE ")
            .append("prop.").append("user_id")
            .append(" = ")
            .append(getUserId()).append(" AND ")
            .append("prop.").append("pi_flag").append(" = ")
            .append("0")
            .append(" ").append(" AND ")
            .append("schd.").append("published").append(" = ")
            .append("1").append(" ")
            .append(periodclause)
            .append(joinConditions())
            .toString();
            
        stdlog_.debug(toDo);
        
        try {
            rs = statement.executeQuery(toDo);
            while (rs.next()) {
                summary = new Summary();
                summary.setObjectClass(ObservingRun.class);
                // The id is read as a long here, where read uses getInt, then converted to a
                // unique id in the same way.
                summary.setId(org.renvivel.ohs.persistence.Config.getCfg().tableToUniqueId(rs.getLong("id"), ObservingRun.class));
                // The Id property holds the unique id, not the table id.
                summary.setPropertyValue("Id", new Long(summary.getId()));
                summary.setPropertyValue("period", rs.getObject("period"));
                summary.setPropertyValue("title", rs.getObject("title"));
                sumVec.addElement(summary);
            }
            rs.close();
        } catch (SQLException e) {
            // SQL errors are printed and rethrown wrapped in ObjectIOException, the only checked
            // exception this method declares.
            e.printStackTrace();
            throw new org.renvivel.ohs.core.utilities.ObjectIOException(e);
        }
        // The array is sized to the rows read, so an empty result gives an empty array rather than
        // null.
        Summary[] summaries = new Summary[sumVec.size()];
        sumVec.copyInto(summaries);
        return summaries;
    }
    
    /**
     * Declares the aliases runs, schd, prog and prop used by every SELECT here; it adds no join
     * predicates, so callers must also append joinConditions.
     */
    private String fromClause() {
        return new StringBuffer()
        .append(" FROM ")
        .append(opcDB_).append("..obs_runs runs, ")
        .append(opcDB_).append("..sched_rep schd, ")
        .append(opcDB_).append("..obs_programmes prog, ")
        .append(opcDB_).append("..proposed prop")
        .toString();
    }
    
    /**
     * Links runs to their schedule and programme rows and programmes to proposed rows; it begins
     * with AND, so it must follow at least one WHERE condition.
     */
    private String joinConditions() {
        return " AND runs.id = schd.run_id AND runs.programme_id = prog.id "
        + " AND prog.id = prop.programme_id ";
    }
}
