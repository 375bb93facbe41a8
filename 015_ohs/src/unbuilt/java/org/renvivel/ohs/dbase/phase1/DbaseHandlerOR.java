/*
 * Reads observing runs from a relational database by joining the obs_runs, sched_rep,
 * obs_programmes and proposed tables. read returns one fully populated ObservingRun for a record
 * id and builds its display name from the fetched fields. listObjects returns lightweight Summary
 * rows for the handler's user. write, update and delete only print a message and change nothing.
 * The managed class is loaded lazily and cached in observingRunClass, which read, listObjects and
 * getManagedClass share.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Dbase handler for observing run objects
 */

public class DbaseHandlerOR extends DbaseIOHandler {

    /**
     * Resolved once, when the class is initialised, from the configuration for the ObservingRun
     * suffix. read prefixes every table with this name in the name..table form, so all of its
     * joins target that database whatever the statement's current one is.
     */
    private static String opcDbName_ = Config.getCfg().getDbName(ObservingRun.getSuffix());

    /* Object defining the managed class the handler is reading */
    static Class observingRunClass;

    /**
     * Gets the class managed by this handler
     */
    public Class getManagedClass() {
        // The class is cached after the first lookup. loadClass turns a missing class into a
        // NoClassDefFoundError rather than returning null.
        if (null != observingRunClass)
            return observingRunClass;
        return observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun");
    }

    /**
     * Reads an observing run, identified by the record ID provided in the
     * input parameter, from the OPC database.
     * 
     * @return An object holding the ObservingRun
     * @exception ObjectNotFoundException
     *                Thrown if no matching record is found
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
            throws ObjectIOException, ObjectNotFoundException, java.sql.SQLException {
        Vector aVector = new Vector();
        ObservingRun anObjectRun = (ObservingRun) newInstance();
        StorageManager.UnpackedStorableObject pob = new StorageManager.UnpackedStorableObject(anObjectRun);
        ResultSet aResultSet = null;
        Config cfg = Config.getCfg();

        // Every column gets an alias, so the getters below read values by alias; renaming an alias
        // here means renaming the matching getString or getInt call too.
        String aSelectClause = "SELECT DISTINCT " + opcDbName_ + "..obs_runs.id AS id" + ","
                + opcDbName_ + "..obs_runs.rank AS rank" + "," + opcDbName_
                + "..obs_runs.assigned_time AS assigned_time" + "," + opcDbName_
                + "..sched_rep.rank_class AS rank_class" + "," + opcDbName_
                + "..obs_runs.programme_id AS programme_id" + "," + opcDbName_
                + "..obs_runs.run_desc AS run_desc" + "," + opcDbName_
                + "..sched_rep.inst AS inst_code" + "," + opcDbName_
                + "..sched_rep.obs_mode AS obs_mode" + "," + opcDbName_
                + "..sched_rep.tel AS tel_code" + "," + opcDbName_
                + "..sched_rep.progid AS progid" + "," + opcDbName_
                + "..obs_programmes.title AS title" + "," + opcDbName_
                + "..obs_programmes.period AS period";

        String aFrom = " FROM " + opcDbName_ + "..obs_runs, " + opcDbName_ + "..sched_rep, "
                + opcDbName_ + "..obs_programmes, " + opcDbName_ + "..eso_users, " + opcDbName_
                + "..proposed";

        // The record id is placed into the SQL text as a number. The joins link run to sched_rep
        // by run_id, run to programme, and programme to proposed, and only proposed rows with
        // pi_flag 0 qualify.
        String aWhereClause = " WHERE" + " " + opcDbName_ + "..obs_runs.id = " + id + " AND "
                + opcDbName_ + "..obs_runs.id = " + opcDbName_ + "..sched_rep.run_id" + " AND "
                + opcDbName_ + "..obs_runs.programme_id = " + opcDbName_
                + "..obs_programmes.id  AND " + opcDbName_ + "..obs_programmes.id = " + opcDbName_
                + "..proposed.programme_id  AND " + opcDbName_ + "..proposed.pi_flag = 0";

        // Unless the configuration marks userId_ as an operations-mode id, the query also requires
        // proposed.user_id to match, so ordinary users can only read runs of programmes they are
        // listed on.
        if (!cfg.isOperationsModeId(userId_))
            aWhereClause = aWhereClause + " AND " + opcDbName_ + "..proposed.user_id = "
                    + getUserId();

        String sqlStatement = aSelectClause + aFrom + aWhereClause;
        System.out.println("CLASS DbaseHandlerOR - read sql = " + sqlStatement);

        aResultSet = stmt.executeQuery(sqlStatement);

        // Only the first matching row is used. Any further rows that the joins produce are
        // ignored.
        if (!aResultSet.next()) {
            throw new ObjectNotFoundException("Object not found in database");
        }

        // The instrument names are attached before the fields are copied, taken from
        // InstrumentList rather than from the query.
        anObjectRun.setInstrumentList(InstrumentList.getInstrumentNames());
        anObjectRun.setId(cfg.tableToUniqueId(aResultSet.getInt("id"),
                (null != observingRunClass) ? observingRunClass : (observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun"))));
        anObjectRun.setRank(aResultSet.getShort("rank"));
        anObjectRun.setHours(aResultSet.getInt("assigned_time"));
        anObjectRun.setRankClass(aResultSet.getString("rank_class"));
        anObjectRun.setInstCode(aResultSet.getString("inst_code"));
        anObjectRun.setObsMode(aResultSet.getString("obs_mode"));
        anObjectRun.setTelescope(aResultSet.getString("tel_code"));
        anObjectRun.setTitle(aResultSet.getString("title"));
        anObjectRun.setPeriod(aResultSet.getInt("period"));
        anObjectRun.setProgrammeId(aResultSet.getInt("programme_id"));
        anObjectRun.setRunDescription(aResultSet.getString("run_desc"));

        anObjectRun.setProgId(aResultSet.getString("progid"));

        // The observing mode must be present, because the name built next upper-cases it. A null
        // value aborts the read with an ObjectIOException that carries the record id.
        if (null == anObjectRun.getObsMode()) {
            throw new ObjectIOException("CONTACT ESO: bad Observing Run in database: no mode: " + id);
        }
        // The name is progid, then the upper-cased mode followed by "M", then the instrument code,
        // joined by slashes. For example, progid "ABC", mode "v" and instrument "I1" give
        // "ABC/VM/I1".
        anObjectRun.setName(anObjectRun.getProgId() + "/"
                + anObjectRun.getObsMode().toUpperCase() + "M" + "/" + anObjectRun.getInstCode());

        aResultSet.close();

        return new StorageManager.UnpackedStorableObject(anObjectRun);
    }

    /**
     * This method is not supported by this object
     */
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject pob)
            throws SQLException {
        // Nothing is written and no exception is raised, so callers get no sign that the data was
        // not stored.
        System.out.println("CLASS DbaseHandlerOR - write: Writing data");
    }

    /**
     * This method is not supported by this object
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject pob)
            throws SQLException {
        System.out.println("CLASS DbaseHandlerOR - update: Reading data");
    }

    /**
     * This method is not supported by this object
     */
    public void delete(Statement stmt, long id) throws SQLException {
        System.out.println("CLASS DbaseHandlerOR - delete: Deleting data");
    }

    /**
     * OPC specific. Returns an array of objects for inclusion in the
     * main windows scroll list.
     * 
     * @param stmt
     *            Connection to the relation database where data
     *            is stored.
     * @exception ObjectIOException
     *                Thrown if there is a system I/O error.
     */
    public Summary[] listObjects(Statement stmt) throws ObjectIOException {
        Vector list = new Vector();
        // Unlike read, these tables are unqualified, so they resolve against the statement's
        // current database.
        String aSelectClause = "SELECT DISTINCT  obs_runs.id AS id, obs_programmes.period AS period,"
                + " obs_programmes.title AS title";

        String aFrom = " FROM obs_runs, sched_rep, obs_programmes, eso_users, proposed";

        // The filter always applies getUserId(), with no operations-mode exception, so every user
        // sees only runs from programmes where their proposed row has pi_flag 0.
        String aWhereClause = " WHERE proposed.user_id=" + getUserId()
                + " AND obs_runs.programme_id = obs_programmes.id" + " AND obs_runs.id = sched_rep.run_id"
                + " AND proposed.user_id = " + getUserId() + " AND proposed.pi_flag = 0"
                + " AND obs_programmes.id = proposed.programme_id";

        String sqlStatement = aSelectClause + aFrom + aWhereClause;
        System.out.println("CLASS DbaseHandlerOR - listObjects: sql = " + sqlStatement);
        ResultSet aResultSet = null;
        try {
            aResultSet = stmt.executeQuery(sqlStatement);

            while (aResultSet.next()) {
                Summary aSum = new Summary();
                // Each summary carries the managed class and a unique id converted from the table
                // id, so it can later be resolved through read.
                aSum.setObjectClass((null != observingRunClass) ? observingRunClass
                        : (observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun")));
                aSum.setId(Config.getCfg().tableToUniqueId(aResultSet.getLong("id"),
                        (null != observingRunClass) ? observingRunClass
                                : (observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun"))));

                // Period and title are stored as the raw JDBC objects, while Id holds the
                // converted unique id rather than the table id.
                aSum.setPropertyValue("Id", new Long(aSum.getId()));
                aSum.setPropertyValue("period", aResultSet.getObject("period"));
                aSum.setPropertyValue("title", aResultSet.getObject("title"));

                list.addElement(aSum);
            }
            aResultSet.close();
        }
        catch (java.sql.SQLException x) {
            x.printStackTrace();
            throw new ObjectIOException(x);
        }
        // A query with no matches yields a zero-length array, never null.
        Summary[] summaryObject = new Summary[list.size()];
        list.copyInto(summaryObject);

        return summaryObject;
    }

    /**
     * ClassNotFoundException is converted into NoClassDefFoundError, an unchecked Error, so the
     * lazy lookups above need no throws clause.
     */
    static Class loadClass(String name) {
        Class theClass;
        try {
            theClass = Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return theClass;
    }

}
