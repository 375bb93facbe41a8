package org.renvivel.ohs.dbase;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;

/**
 * Base class for the handlers that perform the database IO of a persistent
 * class (inheriting from BusinessObject). It provides read, write, update and
 * delete access to the database entries of the managed class.
 */

public abstract class DbaseIOHandler {
    /** Logging class instance */
    protected static Logger stdlog_ = Logger.getLogger(DbaseIOHandler.class);

    /**
     * Database user id held by this handler; it is only stored and returned here, never read by
     * the base class itself.
     */
    protected int userId_;

    public void setUserId(int userId) {
        userId_ = userId;
    }

    public int getUserId() {
        return userId_;
    }

    /**
     * Method providing the class that is managed by this IO handler
     *
     * @return Class the persistent class managed here
     */

    public abstract Class getManagedClass();

    /**
     * Method for creating a new instance of the managed class
     *
     * @return The requested object
     */

    protected BusinessObject newInstance() throws ObjectNotFoundException {
        // The concrete type comes from the subclass through getManagedClass, so each handler
        // creates instances of its own persistent class.
        return ObjectFactory.create(getManagedClass());
    }

    /**
     * Read a single dbase entry
     *
     * @param dbId
     *            The dbase identifier
     *
     * @return The unpacked stored object
     */

    public abstract UnpackedStorableObject read(Statement stmt, long dbId)
            throws ObjectNotFoundException, ObjectIOException, IOException,
            SQLException;

    /**
     * Read a single dbase entry
     *
     * @param dbId
     *            The dbase identifier
     *
     * @return The unpacked stored object
     */

    public UnpackedStorableObject read(Connection conn, long dbId)
            throws ObjectNotFoundException, ObjectIOException, IOException,
            SQLException {
        Statement stmt = conn.createStatement();

        try {
            return read(stmt, dbId);
        } finally {
            stmt.close();
        }
    }

    /**
     * Read all dbase entries that match the input where clause. Optional,
     * this implementation always throws.
     *
     * @param table
     *            The table(s) that should be searched
     * @param whereClause
     *            Alphanumeric Where clause string of the form "X = y AND Z =
     *            5"
     * @return Array of unpacked stored objects
     */

    public UnpackedStorableObject[] read(Statement stmt, String table,
            String whereClause) throws ObjectNotFoundException, ObjectIOException,
            IOException, SQLException {
        // Callers should be ready for this exception unless the concrete handler overrides the
        // method; the table and where clause are ignored here.
        throw new ObjectIOException(
                "Optional method, should be implemented in children only");
    }

    /**
     * Delete a single dbase row
     *
     * @param dbId
     *            The dbase identifier
     */

    public void delete(Connection conn, long dbId) throws ObjectNotFoundException,
            ObjectIOException, IOException, SQLException {
        // Convenience overload: it makes a statement from the connection and hands it to the
        // abstract Statement variant, which does the actual delete.
        Statement stmt = conn.createStatement();

        try {
            delete(stmt, dbId);
        } finally {
            stmt.close();
        }
    }

    /**
     * Delete a single dbase row
     *
     * @param object
     *            The dbase object to be deleted
     */

    public void delete(Connection conn, StorableObject object) throws ObjectNotFoundException,
            ObjectIOException, IOException, SQLException {
        // Hands on to delete(Statement, StorableObject), which throws unless a subclass overrides
        // it.
        Statement stmt = conn.createStatement();

        try {
            delete(stmt, object);
        } finally {
            stmt.close();
        }
    }

    /**
     * Delete a single dbase row. This method uses the Statement as
     * basis. Hence use this method when implementing transactional
     * calls in cooperation with other classes.
     *
     * @param dbId
     *            The database identifier
     */

    public abstract void delete(Statement stmt, long dbId)
            throws ObjectIOException, SQLException;

    /**
     * Delete a single dbase row. This method uses the Statement as
     * basis. The method is optional; this implementation always throws.
     *
     * @param object
     *            The dbase object to be deleted
     */

    public void delete(Statement stmt, StorableObject object)
            throws ObjectIOException, SQLException {
        // A handler that only implements delete by id reaches this line when asked to delete by
        // object.
        throw new ObjectIOException(" delete operation not defined");
    }

    /**
     * Write a single dbase entry
     *
     * @param dbId
     *            The dbase identifier
     * @param ustoClz
     *            The dbase data in the DBMS specific format
     */

    public abstract void write(Statement stmt, long dbId,
            UnpackedStorableObject ustoClz) throws ObjectIOException, SQLException;

    /**
     * Write a single dbase entry
     *
     * @param dbId
     *            The dbase identifier
     * @param ustoClz
     *            The dbase data in the DBMS specific format
     */

    public void write(Connection conn, long dbId, UnpackedStorableObject ustoClz)
    throws ObjectIOException, SQLException {
        // The write goes through the abstract Statement variant, so subclasses only need to
        // implement that one.
        Statement stmt = conn.createStatement();

        try {
            write(stmt, dbId, ustoClz);
        } finally {
            stmt.close();
        }
    }

    /**
     * Update a single dbase entry
     *
     * @param dbId
     *            The dbase identifier
     * @param ustClz
     *            The dbase data that should be updated
     */

    public abstract void update(Statement stmt, long dbId,
            UnpackedStorableObject ustClz) throws ObjectIOException, SQLException;

    /**
     * Update a single dbase entry
     *
     * @param id
     *            The dbase identifier
     * @param ustClz
     *            The dbase data that should be updated
     */

    public void update(Connection conn, long id, UnpackedStorableObject ustClz)
    throws ObjectIOException, SQLException {
        // The statement is created fresh on each call and passed to the abstract Statement
        // variant.
        Statement stmt = conn.createStatement();

        try {
            update(stmt, id, ustClz);
        } finally {
            stmt.close();
        }
    }

    /**
     * Update a single dbase entry. Optional; this implementation logs an
     * error and throws.
     *
     * @param objectClz
     *            The whole object that should be updated
     */

    protected void update(Statement stmt, StorableObject objectClz)
            throws ObjectIOException, SQLException {
        // The runtime class name is used so the message names the concrete handler that lacks the
        // override.
        String className = this.getClass().getName();

        String msg = "The method update(Statement," + "StorableObject) is optional. \n "
                + "This method should be implemented in class " + className;
        // Logged before throwing so the missing override shows in the log even if the caller
        // swallows the exception.
        stdlog_.error(msg);

        throw new ObjectIOException(msg);
    }

    /**
     * Summarise the entries available in dbase tables managed by this
     * handler. This implementation returns an empty list.
     *
     * @return Array of summaries
     */

    public Summary[] listObjects(Statement stmt) throws ObjectIOException {
        // A zero-length array, not null, so callers can iterate the result without a null check.
        Summary list[] = new Summary[0];

        return list;
    }

    /**
     * Acquires a pooled connection to the database holding the given class.
     *
     * @return The acquired connection.
     * @param clz
     *            Dbase class whose database is to be connected to.
     */

    private static Connection acquireConnection(Class clz)
    throws ObjectIOException, SQLException {
        // The database URL is picked from the suffix of the given class, so different persistent
        // classes may resolve to different databases.
        Config cfg = Config.getCfg();

        String url = cfg.getUrl(SimpleStorableObject.getSuffix(clz));
        String user = cfg.getDbUserName();
        String passwd = cfg.getDbPassword();

        // The connection comes from the shared pool and must be handed back with releaseConnection
        // rather than closed.
        return ConnectionPool.getPool().acquireConnection(url, user, passwd);
    }

    /**
     * Gets a new database Id.
     *
     * @return The generated Id.
     */

    public static synchronized long getDbId() throws ObjectIOException {
        // Synchronized on the class, so only one thread at a time runs this key request through
        // this method.
        long id;

        Connection conn = null;
        CallableStatement cstmt = null;
        String sql = null;

        Config cfg = Config.getCfg();
        try {
            // The configuration is fetched a second time here; both calls reach the same
            // Config.getCfg.
            cfg = Config.getCfg();

            // Build CallableStatement string...

            String dbName = cfg.getDbName(ObservationBlock.getSuffix());
            // Name of the key sequence handed to the stored procedure as its only input.
            String key_name = "BUS_OBJ_ID";

            // The key is generated by the opc_get_key stored procedure,
            // called with the ? = return value syntax
            sql = "{? = call " + dbName + "..opc_get_key(?)}";

            // The key procedure is always reached through the database of ObservationBlock,
            // whatever handler class calls this.
            conn = acquireConnection(ObservationBlock.class);

            cstmt = conn.prepareCall(sql);

            // Register the type of the out param - an Int
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);

            // Set in params
            cstmt.setString(2, key_name);

            // The statement is logged before it runs, to help trace key requests.
            stdlog_.debug(">>>>>>>>>>>>> C Statement " + cstmt);
            cstmt.execute();

            // Skip to the result set carrying the key
            cstmt.getMoreResults(); // ignore
            // The key is read from the result set that is current after two getMoreResults calls,
            // not from the registered output parameter.
            cstmt.getMoreResults(); // ignore

            ResultSet rs = cstmt.getResultSet();

            // When no result set is current the try block ends without returning, and control
            // reaches the exception after the finally block.
            if (rs != null) {
                // The return value of next is not checked, so reading column 1 fails with an
                // SQLException if the result set has no rows.
                rs.next();
                id = rs.getLong(1);
                return id;
            }
        } catch (SQLException e) {
            // An SQLException is wrapped so callers only need to handle ObjectIOException.
            throw new ObjectIOException(e);
        } finally {
            // Close the statement and release the connection
            if (conn != null) {
                // This cleanup runs only when a connection was acquired; a failure before that
                // leaves nothing to release.
                try {
                    if (cstmt != null)
                        cstmt.close();
                } catch (SQLException ex) {
                    // A failure to close the statement is printed but does not stop the connection
                    // from being released.
                    ex.printStackTrace();
                } finally {
                    // The nested finally hands the connection back to the pool even when closing
                    // the statement throws.
                    ConnectionPool.getPool().releaseConnection(conn);
                }
            }
        }// end finally

        // Reached only when no result set was available after execution.
        throw new ObjectIOException(
                "DbaseStorageMgr: could not generate a new database id");
    }

    /**
     * Gets a new database Id using the given connection.
     *
     * @return The generated Id.
     */

    public static synchronized long getDbId(Connection conn) throws ObjectIOException {
        // Synchronized like getDbId(), so the two public entry points never run their key requests
        // at the same time.
        return getId(conn);
    }

    /**
     * Gets a new database Id using the given connection.
     *
     * @return The generated Id.
     */

    private static long getId(Connection conn) throws ObjectIOException {
        // Same key procedure as getDbId(), but on a connection owned by the caller, so nothing is
        // released here.
        long id;
        String sql = null;
        Config cfg = Config.getCfg();
        try {
            cfg = Config.getCfg();
            String dbName = cfg.getDbName(ObservationBlock.getSuffix());
            String key_name = "BUS_OBJ_ID";

            sql = "{? = call " + dbName + "..opc_get_key(?)}";
            CallableStatement cstmt2 = conn.prepareCall(sql);
            try {
            cstmt2.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt2.setString(2, key_name);

            stdlog_.debug(">>>>>>>>>>>>> C Statement " + cstmt2);
            cstmt2.execute();
            // The same two getMoreResults calls as in getDbId(), to reach the result set that
            // holds the key.
            cstmt2.getMoreResults(); // ignore
            cstmt2.getMoreResults(); // ignore
            ResultSet rs = cstmt2.getResultSet();
            if (rs != null) {
                // As in getDbId(), the result of next is not checked before column 1 is read.
                rs.next();
                id = rs.getLong(1);
                return id;
            }
            } finally {
                cstmt2.close();
            }
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }

        // Reached only when no result set was available after execution.
        throw new ObjectIOException(
                "DbaseStorageMgr: could not generate a new database id");
    }

}
