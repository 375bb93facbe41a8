/*
 * Maps rows of the schedule-run table, whose name comes from Phase1SelectStmt.schedRepTable, to
 * SchedRun objects and back. Both read methods start from the SELECT text of getRunSql, add their
 * own WHERE, and hand each row to setRunFields, which copies columns into the object by name.
 * Objects carry a unique id that Config converts to and from the table id in the id column. write
 * and update build SQL text with string values wrapped in quotes after TextUtils.quoteSqlString,
 * and update then sets the two staff columns in a second, parameterised statement. delete removes
 * a run only when no observing block in the observing-blocks table still has its run_id.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * This class handles access to the schedule run table.
 * 
 */
public class DbaseHandlerSchedRun extends DbaseIOHandler {
    private static final String rcsid = "$Id: DbaseHandlerSchedRun.java,v 1.3 2005/09/05 15:09:08 jdoe Exp $";

    public static final float GRADE_CONV = 10f;

    public static final float TIME_CONV = 10f;

    /**
     * Every statement this class runs is logged here at debug level as the full SQL text, so the
     * log shows the exact query sent.
     */
    private static Logger stdlog_ = Logger
            .getLogger(DbaseHandlerSchedRun.class);

    /**
     * returns the class which is handled by this class
     */
    public Class getManagedClass() {
        return SchedRun.class;
    }

    //
    // ---- read methods
    //
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id) throws ObjectNotFoundException, IOException, SQLException

    {
        ResultSet rs = null;
        SchedRun panel_run = (SchedRun) newInstance();
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(panel_run);

        //
        // build main query
        //
        String run_sql = getRunSql();
        // getRunSql ends with the table name and a space, so WHERE can follow at once; for id 42
        // the tail reads "FROM <table> WHERE <table>.id = 42".
        String sql = run_sql + "WHERE " + Phase1SelectStmt.schedRepTable.get()
                + ".id = " + id + "\n";
        stdlog_.debug(sql);
        rs = stmt.executeQuery(sql);
        // An empty result means no row has this table id. Only the first row is read, since the id
        // column picks a single run.
        if (!rs.next())
            throw new ObjectNotFoundException("Object not found in database");
        // The object gets the unique id mapped from the table id passed in. setRunFields below
        // stores the raw table id separately from the row's id column.
        panel_run.setId(Config.getCfg().tableToUniqueId(id,
                SchedRun.class));

        setRunFields(panel_run, rs);

        //
        // clean-up
        //
        rs.close();

        return uso;

    }

    /**
     * Builds the shared SELECT DISTINCT prefix, ending in "FROM <table> ". Every column is
     * qualified with the table name, so read(stmt, where, otherTables) can add more tables without
     * ambiguous column names. DISTINCT drops duplicate rows such a join could produce.
     * setRunFields reads each of these columns by name, so dropping one here makes that getter
     * throw SQLException.
     */
    private String getRunSql() {
		StringBuffer run_sql = new StringBuffer();
		run_sql.append("SELECT DISTINCT ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".period, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".progid, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".obs_mode, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".tel, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".from_date, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".to_date, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".nights, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".pi_coi, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".affil, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".inst, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".remarks, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".title, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".observer, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".id, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".run_id, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".night_assistant, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".support_astronomer, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".month, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".moon, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".seeing, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".rank, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".night_fract , ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".rank_class, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".last_mod , ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".published, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".ipversion, ")
			.append(Phase1SelectStmt.schedRepTable.get()).append(".observer_email \n")
			.append("FROM ").append(Phase1SelectStmt.schedRepTable.get())
			.append(" ");
		return run_sql.toString();
    }

    /**
     * Reads every run matching whereClause, which is pasted in as SQL text after WHERE and so must
     * be a complete condition. otherTables goes straight after "FROM <table> ", so it must
     * continue the FROM list, for example by starting with a comma or a join.
     */
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause,
            String otherTables) throws ObjectIOException,
            ObjectNotFoundException, SQLException {

        // A null otherTables is replaced by an empty string, because concatenating null would put
        // the word null into the SQL.
        if (otherTables == null)
            otherTables = "";
        StorageManager.UnpackedStorableObject[] prog_array = null;
        SchedRun prog = null;
        ResultSet rs = null;

        //
        // first get all the runs from db.
        //
        String sql = getRunSql() + otherTables + " WHERE " + whereClause;
        stdlog_.debug(sql);

        rs = stmt.executeQuery(sql);
        try {
            // The number of rows is not known until the result set is exhausted, so runs are
            // gathered in a growable Vector first.
            Vector prog_vector = new Vector();
            while (rs.next()) {
                prog = (SchedRun) newInstance();
                prog_vector.addElement(prog);
                // Unlike read by id, the unique id here is derived from each row's own id column.
                prog.setId(Config.getCfg()
                        .tableToUniqueId(
                                rs.getInt("id"),
                                SchedRun.class));
                setRunFields(prog, rs);
            }
            // The result set is closed once all rows are copied, because building the array below
            // needs no database access.
            rs.close();

            //
            // create the array that will be returned.
            //

            prog_array = new StorageManager.UnpackedStorableObject[prog_vector.size()];
            // With no matching rows, the returned array has length zero rather than being null.
            for (int i = 0; i < prog_vector.size(); i++) {
                prog = (SchedRun) prog_vector.elementAt(i);
                prog_array[i] = new StorageManager.UnpackedStorableObject(prog);
            }
        } catch (SQLException e) {
            // The SQLException is printed to standard error and rethrown unchanged, so callers
            // still see the JDBC error.
            e.printStackTrace();
            throw e;
        }
        return prog_array;
    }

    /**
     * 
     * @param schedRun
     * @param rs
     * @throws SQLException
     */
    protected void setRunFields(SchedRun schedRun, ResultSet rs)
            throws SQLException {

        // Columns are fetched by name, so their order in the SELECT does not matter. The id column
        // fills the table id that update and delete use in their WHERE clauses.
        schedRun.setTableId(rs.getInt("id"));
        schedRun.setPeriod(rs.getInt("period"));
        schedRun.setProgId(rs.getString("progid"));
        schedRun.setObsMode(rs.getString("obs_mode"));
        schedRun.setTelescope(rs.getString("tel"));
        // Dates are read as longs, and write and update emit them unquoted as plain numbers.
        schedRun.setFromDate(rs.getLong("from_date"));
        schedRun.setToDate(rs.getLong("to_date"));
        schedRun.setNight(rs.getFloat("nights"));
        schedRun.setPiCoi(rs.getString("pi_coi"));
        schedRun.setAffil(rs.getString("affil"));
        schedRun.setInstrument(rs.getString("inst"));
        schedRun.setRemarks(rs.getString("remarks"));
        schedRun.setTitle(rs.getString("title"));
        // observer and observer_email, unlike the other text columns, go through
        // TextUtils.getEmptySqlStringIfNull before being stored on the object.
        schedRun.setObserver(TextUtils.getEmptySqlStringIfNull(rs
                .getString("observer")));
        schedRun.setObserverEmail(TextUtils.getEmptySqlStringIfNull(rs.getString("observer_email")));
        schedRun.setRunId(rs.getLong("run_id"));
        schedRun.setNightAssistant(rs.getString("night_assistant"));
        schedRun.setSupportAssistant(rs.getString("support_astronomer"));

        //
        // If we have no information regarding the month field, set it to
        // "any"
        //
        String month = rs.getString("month");
        // A null, empty or blank month such as "  " trims to "" and becomes "any". Write and
        // update then store "any" back into the table.
        if (month == null || month.trim().equals(""))
            month = "any";
        schedRun.setMonth(month);

        schedRun.setMoon(rs.getString("moon"));
        // For SQL NULL, JDBC getInt returns 0, so a missing seeing, rank or published value
        // reaches the object as 0.
        schedRun.setSeeing(rs.getInt("seeing"));
        schedRun.setRank(rs.getInt("rank"));
        schedRun.setNightFract_(rs.getString("night_fract"));
        // rank_class is trimmed after the null conversion, so padded values such as "A  " are kept
        // as "A".
        schedRun.setRankClass(TextUtils.getEmptySqlStringIfNull(
                rs.getString("rank_class")).trim());

        schedRun.setLastMod(rs.getString("last_mod"));
        schedRun.setPublished(rs.getInt("published"));
        // getBigDecimal returns null for SQL NULL; convertIpVersion turns that back into the SQL
        // null literal on write and update.
        schedRun.setIpversion(rs.getBigDecimal("ipversion"));

    }

    //
    // --- Write methods
    //
    public void write(Statement stmt, long id,
            StorageManager.UnpackedStorableObject obj) throws ObjectIOException {
        // The id parameter is only logged. The row id actually written comes from the object's own
        // unique id.
        stdlog_.debug("the obj must be saved with id " + id);

        SchedRun sched = (SchedRun) obj.getObject();
        // uniqueToTableId reverses the tableToUniqueId mapping applied on read, giving the value
        // for the id column.
        long schedId = Config.getCfg().uniqueToTableId(sched.getId());
        String sqlText = buildWriteStmt(sched, schedId);
        stdlog_.debug(sqlText);

        try {
            stmt.executeUpdate(sqlText);
        } catch (SQLException e) {
            // The JDBC cause is logged here, while the ObjectIOException thrown carries only the
            // SQL text.
            stdlog_.error("INSERT error", e);
            throw new ObjectIOException("Error executing write: " + sqlText
                    );
        }
    }

    /**
     * Builds one INSERT whose 25 listed columns line up one to one with the 25 values that follow,
     * so a column added to one list needs a value at the same position in the other. Numbers are
     * emitted bare, and text is quoted after quoteSqlString. night_fract and last_mod are not
     * named, so the table supplies whatever it gives unnamed columns.
     */
    public String buildWriteStmt(SchedRun sched, long schedId) {
        String sqlText = "INSERT INTO "
                + Phase1SelectStmt.schedRepTable.get()
                + " (id, period, progid, obs_mode, tel, "
                + "from_date, to_date, nights, pi_coi, "
                + "affil, inst, remarks, title, observer, "
                + "observer_email, run_id, night_assistant, "
                + "support_astronomer, rank_class, month, moon, "
                + "seeing, rank, published, ipversion) VALUES (" + schedId
                + ", " + sched.getPeriod() + ", " + "'"
                + TextUtils.quoteSqlString(sched.getProgId()) + "'" + ", "
                + "'" + TextUtils.quoteSqlString(sched.getObsMode()) + "'"
                + ", " + "'" + TextUtils.quoteSqlString(sched.getTelescope())
                + "'" + ", " + sched.getFromDate() + ", " + sched.getToDate()
                + ", " + sched.getNight() + ", " + "'"
                + TextUtils.quoteSqlString(sched.getPiCoi()) + "'" + ",  "
                + "'" + TextUtils.quoteSqlString(sched.getAffil()) + "'"
                + ", " + "'" + TextUtils.quoteSqlString(sched.getInstrument())
                + "'" + ", " + "'" + TextUtils.quoteSqlString(sched.getRemarks())
                + "'" + ", " + "'" + TextUtils.quoteSqlString(sched.getTitle()) + "'"
                + ", " + "'" + TextUtils.quoteSqlString(sched.getObserver()) + "'" + ", "
                + "'" + TextUtils.quoteSqlString(sched.getObserverEmail()) + "'" + ", "
                + sched.getRunId() + ", "
                + "'" + TextUtils.quoteSqlString(sched.getNightAssistant()) + "'" + ", "
                + "'" + TextUtils.quoteSqlString(sched.getSupportAssistant()) + "'" + ", "
                + "'" + TextUtils.quoteSqlString(sched.getRankClass()) + "'" + ", "
                + "'" + TextUtils.quoteSqlString(sched.getMonth()) + "'" + ", "
                + "'" + TextUtils.quoteSqlString(sched.getMoon()) + "'" + ", "
                + sched.getSeeing() + ", " + sched.getRank() + ", "
                + sched.getPublished() + ", " + convertIpVersion(sched) + ")";
        return sqlText;
    }

    /**
     * Returns the ipversion as SQL text, or the SQL null literal if it is not set.
     */
    private String convertIpVersion(SchedRun sched) {

        // The literal "null" is emitted unquoted so SQL stores NULL. A value such as 1.5 is
        // emitted as the text 1.5.
        String ipVersion = "null";
        if (sched.getIpversion() != null) {
            ipVersion = sched.getIpversion().toString();
        }
        return ipVersion;
    }

    //
    // --- Update methods
    //
    public void update(Statement stmt, StorableObject obj) throws SQLException {
        // Builds the SET list with the first assignment unprefixed and each later one prefixed by
        // a comma. The newlines only make the logged SQL readable. night_assistant and
        // support_astronomer are left out here and set by the prepared statement below, and
        // night_fract and last_mod are not changed.
        SchedRun run = (SchedRun) obj;
        StringBuffer sb = new StringBuffer();
        sb.append(" period = "); 
        sb.append(run.getPeriod());
        sb.append("\n"); 
        sb.append(", progid = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getProgId()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", obs_mode = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getObsMode()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", tel = ");
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getTelescope()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", from_date = ");
        sb.append(run.getFromDate());
        sb.append("\n"); 
        sb.append(", to_date = ");
        sb.append(run.getToDate());
        sb.append("\n"); 
        sb.append(", nights = ");
        sb.append(run.getNight());
        sb.append("\n"); 
        sb.append(", pi_coi = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getPiCoi()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", affil = ");
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getAffil()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", inst = ");
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getInstrument()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", remarks = ");
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getRemarks()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", title = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getTitle()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", observer = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getObserver()));
        sb.append("'");
        sb.append("\n"); 
        sb.append(", run_id = "); 
        sb.append(run.getRunId());
        sb.append("\n");
        sb.append(", month = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getMonth()));
        sb.append("'");
        sb.append("\n");
        sb.append(", moon = ");
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getMoon()));
        sb.append("'");
        sb.append("\n");
        sb.append(", seeing = ");
        sb.append(run.getSeeing());
        sb.append("\n");
        sb.append(", rank = ");
        sb.append(run.getRank());
        sb.append("\n");
        sb.append(", rank_class = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getRankClass()));
        sb.append("'");
        sb.append("\n");
        sb.append(", published = ");
        sb.append(run.getPublished());
        sb.append("\n");
        sb.append(", ipversion = ");
        sb.append(convertIpVersion(run));
        sb.append("\n");
        sb.append(", observer_email = "); 
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(run.getObserverEmail()));
        sb.append("'");
        sb.append("\n"); 
        
        String sqlText = 
            "UPDATE " + Phase1SelectStmt.schedRepTable.get() 
          + "" + " SET "+ sb + " WHERE id = " + run.getTableId();

        stdlog_.debug(sqlText);
        // The text update runs first. If it throws, the method exits before the prepared statement
        // is created.
        stmt.executeUpdate(sqlText);

        // Night assistant and support astronomer are bound as parameters on the same connection.
        PreparedStatement ps = stmt.getConnection().prepareStatement(
                "UPDATE " + Phase1SelectStmt.schedRepTable.get()
              + " SET night_assistant = ?, support_astronomer = ? WHERE id = ?");
        try {
            ps.setString(1, run.getNightAssistant());
            ps.setString(2, run.getSupportAssistant());
            ps.setLong(3, run.getTableId());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * The id argument is not used; update(stmt, obj) chooses the row by the object's table id.
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject objSpec) throws SQLException
    {

        stdlog_.debug("update object");
        StorableObject obj = objSpec.getObject();
        update(stmt, obj);
        stdlog_.debug("update object done");
    }

    //
    // --- Delete methods
    //
    public void delete(Statement stmt, StorableObject obj)
            throws ObjectIOException {
        // The blocking check uses the run's run_id, while the row removed is chosen by its table
        // id.
        SchedRun schedRun = (SchedRun) obj;

        //
        // check if there are obs blocks referring to this run:
        //
        long obCount = checkObsBlockConstraint(stmt, schedRun.getRunId());
        // Only a count of zero deletes. For example, a count of 3 throws "There are 3 observing
        // blocks referring to this run." and leaves the row in place.
        if (obCount == 0) {
            deleteSchedRun(stmt, schedRun.getTableId());
        } else {

            throw new ObjectIOException("There are " + obCount
                    + " observing blocks referring to this run.");
        }
    }

    private void deleteSchedRun(Statement stmt, long id)
            throws ObjectIOException {
        String sqlText = " \n" + " DELETE " + " FROM "
                + Phase1SelectStmt.schedRepTable.get() + " WHERE id = " + id;
        stdlog_.debug(sqlText);
        try {
            // A failed delete is logged and rethrown as ObjectIOException carrying the SQL text.
            stmt.executeUpdate(sqlText);
        } catch (SQLException e) {
            stdlog_.error("delete error", e);
            throw new ObjectIOException(
                    "Error executing delete: " + sqlText);
        }

    }

    /**
     * Counts the observing blocks whose run_id equals runId. count(*) without GROUP BY yields
     * exactly one row, so the empty-result branch below only guards against an unexpected driver
     * result.
     */
    private long checkObsBlockConstraint(Statement stmt, long runId)
            throws ObjectIOException {
        ResultSet rs = null;
        long obCount=0;
        String sql = 
            " \n" + " SELECT count(*) " 
            + " FROM "
            + Phase1SelectStmt.obsBlocksTable.get() 
            + " WHERE run_id = " + runId ;
        
        try {
            stdlog_.debug( sql );
            rs = stmt.executeQuery(sql);
            if (!rs.next())
                throw new ObjectIOException("Object not found in database");
            //
            // the result for the query is in the  first field
            //
            obCount = rs.getLong(1);
            
        } catch (SQLException e1) {
            e1.printStackTrace();
            // Any SQLException from the query or from reading the count becomes an
            // ObjectIOException carrying the SQL text.
            throw new ObjectIOException("Error executing count: " + sql);
        }
        
        
        try {
            // rs stays null only if executeQuery failed, and that path has already thrown. A
            // failure while closing is only printed, and the count is still returned.
            if (rs != null)
                rs.close();
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
        return obCount;
    }

    public void delete(Statement stmt, long id) throws ObjectIOException, SQLException
    {

    }

}
