package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.utilities.TextUtils;

public class DbaseHandlerObsRun extends DbaseIOHandler {

    /**
     * Example: a stored grade of 35 reads back as 35/10.0 = 3.5, and update writes 3.5 * 10.0 =
     * 35.0.
     */
    public static final float GRADE_CONV = 10.0f;

    /**
     * Scale shared by assigned_time and sigma, applied in the same way as GRADE_CONV.
     */
    public static final float TIME_CONV = 10.0f;

    /**
     * The "name = expression" items label the scaled columns with the aliases that setRunFields
     * reads. Concatenating the floats inserts "10.0" into the SQL. There is no WHERE clause here;
     * callers append one after the trailing space.
     */
    static final String run_sql = "SELECT id,  programme_id, d_grade = grade/" + GRADE_CONV + ", " + "rank, " + "scheduled, " + "d_assigned_time = assigned_time/" + TIME_CONV + ", " + "d_sigma = sigma/" + TIME_CONV + ", " + "obs_mode, " + "tel_code, inst_code, requested_time, " + "month, moon, seeing, sky_transparency \n" + "FROM " + Phase1SelectStmt.runsTable.get() + " ";

    private static Category stdlog_ = Category.getInstance(DbaseHandlerObsRun.dbaseHandlerObsRunClass != null ? DbaseHandlerObsRun.dbaseHandlerObsRunClass : (DbaseHandlerObsRun.dbaseHandlerObsRunClass = classForName("org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun")));

    public Class getManagedClass() {
        return obsRunClass != null ? obsRunClass : (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"));
    }

    /**
     * Fills the same run that is wrapped in result, so the returned wrapper holds the populated
     * object.
     */
    public UnpackedStorableObject read(Statement stmt, long id) throws ObjectNotFoundException, IOException, SQLException {
        ObsRun run = null;
        run = (ObsRun) newInstance();
        UnpackedStorableObject result = new UnpackedStorableObject(run);
        String sqlCommand = run_sql + "WHERE " + Phase1SelectStmt.runsTable.get() + ".id = " + id + "\n";
        stdlog_.debug("CLASS DbaseHandlerObsRun - read: sql = " + sqlCommand);
        ResultSet rset = stmt.executeQuery(sqlCommand);
        // When no row matches, ObjectNotFoundException is thrown and the result set is left open.
        if (!rset.next()) throw new ObjectNotFoundException("Object not found in database");
        run.setId(Config.getCfg().tableToUniqueId(id, obsRunClass != null ? obsRunClass : (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"))));
        setRunFields(run, rset);
        rset.close();
        return result;
    }

    /**
     * selection follows WHERE directly, and unlike the programme handler no join condition is
     * added. joined goes between the FROM table and WHERE; a null joined becomes empty.
     */
    public UnpackedStorableObject[] read(Statement stmt, String selection, String joined) throws ObjectIOException, ObjectNotFoundException, SQLException {
        if (joined == null) joined = "";
        UnpackedStorableObject[] resultArray = null;
        Vector<ObsRun> vec = null;
        ResultSet rset = stmt.executeQuery(run_sql + joined + " WHERE " + selection);
        try {
            ObsRun run;
            vec = new Vector<ObsRun>();
            // Builds one ObsRun per row in row order; an empty result gives a zero-length array.
            while (rset.next()) {
                run = (ObsRun) newInstance();
                vec.addElement(run);
                run.setId(Config.getCfg().tableToUniqueId(rset.getInt("id"), obsRunClass != null ? obsRunClass : (obsRunClass = classForName("org.renvivel.ohs.dfs.ObsRun"))));
                setRunFields(run, rset);
            }
            ;
            rset.close();
            resultArray = new UnpackedStorableObject[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                run = (ObsRun) vec.elementAt(i);
                resultArray[i] = new UnpackedStorableObject(run);
            }
            ;
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return resultArray;
    }

    /**
     * The scaled values are read through their aliases, so the row must come from run_sql.
     * programme_id is stored as the raw table value, without conversion to a unique id.
     */
    protected void setRunFields(ObsRun run, ResultSet rset) throws SQLException {
        run.setGrade(rset.getFloat("d_grade"));
        run.setScheduled(rset.getString("scheduled"));
        run.setRank(rset.getInt("rank"));
        run.setAssignedTime(rset.getFloat("d_assigned_time"));
        run.setSigma(rset.getFloat("d_sigma"));
        run.setObsMode(rset.getString("obs_mode"));
        run.setTelescope(rset.getString("tel_code"));
        run.setInstrument(rset.getString("inst_code"));
        run.setReqTime(rset.getString("requested_time"));
        run.setMonth(rset.getString("month"));
        run.setMoon(rset.getString("moon"));
        run.setSeeing(rset.getString("seeing"));
        run.setSkyTransparency(rset.getString("sky_transparency"));
        run.setProgrammeId(rset.getLong("programme_id"));
    }

    public void write(Statement stmt, long id, UnpackedStorableObject objToStore) throws ObjectIOException {
        throw new ObjectIOException("Operation not supported for this object");
    }

    /**
     *  Update the ObsRun from the passed ObsRun
     *  The ObsRun identified through the id of ObsRun is modified.
     */
    public void update(Statement stmt, StorableObject obj) throws SQLException {
        ObsRun run = (ObsRun) obj;
        StringBuffer sb = new StringBuffer();
        sb.append(" tel_code = '");
        sb.append(TextUtils.quoteSqlString(run.getTelescope()));
        sb.append("', inst_code = '");
        sb.append(TextUtils.quoteSqlString(run.getInstrument()));
        sb.append("', requested_time = '");
        sb.append(TextUtils.quoteSqlString(run.getReqTime()));
        sb.append("', grade = ");
        // Scales back to the stored unit. Example: a grade of 2.5 is written as 25.0.
        sb.append(run.getGrade() * GRADE_CONV);
        sb.append(", assigned_time = ");
        sb.append(run.getAssignedTime() * TIME_CONV);
        sb.append(", rank = ");
        sb.append(run.getRank());
        sb.append(", scheduled = '");
        sb.append(TextUtils.quoteSqlString(run.getScheduled()));
        sb.append("', obs_mode = '");
        sb.append(TextUtils.quoteSqlString(run.getObsMode()));
        sb.append("', sigma = ");
        sb.append(run.getSigma() * TIME_CONV);
        sb.append("\n");
        // The row is found by the object's unique id mapped back to a table id.
        String sqlText = "UPDATE " + Phase1SelectStmt.runsTable.get() + "" + " SET " + sb + " WHERE id = " + Config.getCfg().uniqueToTableId(run.getId());
        stdlog_.debug(" update: sqlText = " + sqlText);
        stmt.executeUpdate(sqlText);
    }

    /**
     * The id argument is ignored; the row is chosen by the object's own id.
     */
    public void update(Statement stmt, long id, UnpackedStorableObject objToStore) throws SQLException {
        stdlog_.debug("update object");
        update(stmt, objToStore.getObject());
        stdlog_.debug("update object done");
    }

    public void delete(Statement stmt, long id) throws ObjectIOException {
        throw new ObjectIOException("Operation not supported for this object");
    }

    static Class dbaseHandlerObsRunClass;

    static Class obsRunClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so the static logger initializer
     * and the id lookups need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
