package org.renvivel.ohs.persistence.dbase;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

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
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Abstract class regrouping methods common to all classes managing CRUD operations with the database.
 * <p>
 * CRUD operations: Create (write), read, update and delete. <br>
 * <br>
 * Those methods must be redefined in corresponding sub-classes to reflect the database schema.
 */

public abstract class DbaseIOHandler {

    /**
     * Shared by every handler; subclasses can declare their own logger under the same name, which
     * hides this one inside the subclass.
     */
    protected static Logger stdlog_ = Logger.getLogger(DbaseIOHandler.class);
    /** The unique identification number of the current user */
    protected int userId_; //unique identification number of the current user.

    /**
     * Set the user ID, for use internally in the persistence layers.
     *
     * @param userid the user id if any.
     */
    public void setUserId(int userid) {
        userId_ = userid;
    }

    /**
     * Returns the user ID.
     */
    public int getUserId() {
        return userId_;
    }

    /**
     *
     * @return the class of the objects managed by this handler
     */
    public abstract Class getManagedClass();

    /**
     * Return a new instance of the managed object.
     *
     * @return the new instance
     * @throws ObjectNotFoundException if the instance cannot be created
     */
    protected BusinessObject newInstance() throws ObjectNotFoundException {
        // The concrete type comes from the subclass, so one factory call serves every handler.
        Class cl = getManagedClass();
        return ObjectFactory.getFactory().create(cl);
    }

    /**
     * Abstract method to read an object from the database discriminated using the globally unique id. The method
     * recontructs an object with all the data retrieved from the database.
     *
     * @param stmt the statement used to access the database
     * @param id the unique identification number to be retrieved from the database.
     *
     * @return The information content of the id, as an unpacked storable object.
     *
     * @throws ObjectNotFoundException if the object does not exist in the database
     * @throws ObjectIOException a low level problem
     * @throws IOException an I/O problem
     * @throws SQLException a database problem
     */
    public abstract StorageManager.UnpackedStorableObject read(Statement stmt, long id)
            throws ObjectNotFoundException, ObjectIOException, IOException, SQLException;

    /**
     * Read wrapper to create the statement from a connection.
     *
     * @param conn the connection used to create the statement
     * @param id the unique identification number to be retrieved from the database.
     *
     * @return The information content of the id, as an unpacked storable object.
     *
     * @throws ObjectNotFoundException if the object does not exist in the database
     * @throws ObjectIOException a low level problem
     * @throws IOException an I/O problem
     * @throws SQLException a database problem
     */
    public StorageManager.UnpackedStorableObject read(Connection conn, long id)
            throws ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        // A new Statement is created on every call and passed on. The abstract Statement overload
        // does the actual work.
        Statement stmt = conn.createStatement();
        try {
            return read(stmt,id);
        } finally {
            stmt.close();
        }
    }

    /**
     * Optional method to retrieve an array of storable objects. This default implementation always throws; it must
     * be implemented in the sub-classes that support it.
     *
     * @param stmt the statement used to access the database
     * @param whereClause defines the where clause content
     * @param otherTables additional tables for the from clause
     *
     * @return an array of objects
     *
     * @throws ObjectNotFoundException if the object does not exist in the database
     * @throws ObjectIOException always, in this default implementation
     * @throws IOException an I/O problem
     * @throws SQLException a database problem
     */

    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, String otherTables)
            throws ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        // Handlers without multi-row queries inherit this, so callers get an ObjectIOException
        // rather than an empty array.
        String msg = "Optional method, should be implemented in children only";
        throw new ObjectIOException(msg);
    }

    /**
     * Method to delete an object in the database.
     *
     * @param conn the connection used to create the statement
     * @param id the unique ID of the object to delete
     *
     * @throws ObjectNotFoundException if the object does not exist in the database
     * @throws ObjectIOException a low level problem
     * @throws IOException an I/O problem
     * @throws SQLException a database problem
     */

    public void delete(Connection conn, long id)
            throws ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        Statement stmt = conn.createStatement();
        try {
            delete(stmt,id);
        } finally {
            stmt.close();
        }
    }

    /**
     * Method to delete an object in the database.
     *
     * @param conn the connection used to create the statement
     * @param obj the storable object to delete
     *
     * @throws ObjectNotFoundException if the object does not exist in the database
     * @throws ObjectIOException a low level problem
     * @throws IOException an I/O problem
     * @throws SQLException a database problem
     */

    public void delete(Connection conn, StorableObject obj)
            throws ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        Statement stmt = conn.createStatement();
        try {
            delete(stmt,obj);
        } finally {
            stmt.close();
        }
    }

    /**
     * Abstract method to delete an object from the database. This method should be defined in the sub-classes
     * specific to the database schema.
     *
     * @param stmt the statement handling the delete operation
     * @param id the unique ID of the object to delete
     *
     * @throws ObjectIOException a low level problem
     * @throws SQLException a database problem
     */

    public abstract void delete(Statement stmt, long id)
            throws ObjectIOException, SQLException;

    /**
     * Method to delete a storable object from the DB, using the object's unique ID
     *
     * @param stmt statement handling the delete operation
     * @param obj the storable object to delete
     *
     * @throws ObjectIOException always, in this default implementation
     * @throws SQLException a database problem
     */
    public void delete(Statement stmt, StorableObject obj)
            throws ObjectIOException, SQLException {
        // Only handlers that can derive a key from the object override this. The others fail here
        // instead of deleting nothing silently.
        throw new ObjectIOException(" delete operation not defined");
    }

    /**
     * Abstract method to write an object into the database. This method should be defined in the sub-classes
     * specific to the database schema.
     *
     * @param stmt the statement executing this operation
     * @param id the database id number of the object to be stored.
     * @param obj the object to be stored.
     *
     * @throws ObjectIOException a low level exception
     * @throws SQLException a database problem
     */

    public abstract void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException, SQLException;

    /**
     * Write wrapper to create the statement from a connection.
     *
     * @param con the connection used to create the statement
     * @param id the database id number of the object to be stored.
     * @param obj the object to be stored.
     *
     * @throws ObjectIOException a low level exception
     * @throws SQLException a database problem
     */
    public void write(Connection con, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException, SQLException {
        Statement stmt = con.createStatement();
        try {
            write(stmt,id, obj);
        } finally {
            stmt.close();
        }
    }
    /**
     * Abstract method to update an object in the database. This method should be defined in the sub-classes
     * specific to the database schema.
     *
     * @param stmt the statement handling the operation
     * @param id the database id number of the object to be stored.
     * @param obj the object to be stored.
     *
     * @throws ObjectIOException a low level exception
     * @throws SQLException a database problem
     */

    public abstract void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException, SQLException;


    /**
     * Default implementation of an update from a storable object
     *
     * @param conn connection used to perform the update
     * @param id the unique ID of the storable object to update
     * @param obj the StorageManager.UnpackedStorableObject which is to replace the existing object
     *
     * @throws ObjectIOException some io problem
     * @throws SQLException database problem
     */
    public void update(Connection conn, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException, SQLException {
        Statement stmt = conn.createStatement();
        try {
            update(stmt,id, obj);
        } finally {
            stmt.close();
        }
    }

    /**
     * Method to update a storable object, using the object's unique ID
     *
     * @param stmt statement handling the updating operation
     * @param obj a storable object which is to update the database content
     *
     * @throws ObjectIOException always, in this default implementation
     * @throws SQLException a database problem
     */
    protected void update(Statement stmt, StorableObject obj) throws ObjectIOException, SQLException {
        // The runtime class name is used so the message names the subclass that lacks the
        // override.
        String clName = getClass().getName();
        String msg = new StringBuffer().append("The method update(Statement,StorableObject) ").
                     append("is optional. \n This method should be implemented in class ").
                     append(clName).toString();
        stdlog_.error(msg);
        throw new ObjectIOException(msg);
    }

    /**
     * Optional method to  retrieve an array of storable objects for a user.
     *
     * @param stmt statement used to access the database
     *
     * @return an array of objects, empty in this default implementation
     *
     * @throws ObjectIOException a low level problem
     */
    public Summary[] listObjects(Statement stmt)
            throws ObjectIOException {
        // An empty array, never null, so callers can iterate the result without a null check.
        return new Summary[0];
    }

    /**
     * Obtain a pooled connection to the database using the configured values.
     *
     * @param objType the type of object whose database is to be accessed
     */

    private static Connection acquireConnection(Class objType)
            throws ObjectIOException, SQLException {
        // The database URL depends on the object type's suffix, while user name and password are
        // shared by all types. The caller must hand the connection back to the pool.
        Config cfg = Config.getCfg();
        String suffix = SimpleStorableObject.getSuffix(objType);
        String url = cfg.getUrl(suffix);
        String user = cfg.getDbUserName();
        String pwd = cfg.getDbPassword();

        return ConnectionPool.getPool().acquireConnection(url, user, pwd);
    }

    /**
     * Generate a unique id for a database object.
     *
     *
     */

    public static synchronized long getDbId() throws ObjectIOException {
        // Synchronized on the class, so it shares one lock with getDbId(Connection), and key
        // requests in this JVM run one at a time.
        Connection con = null;
        CallableStatement cstmt = null;
        ResultSet rs;
        Config.getCfg();
        try {
            // The key procedure always lives in the observation block database, whatever type the
            // id is for. The connection is opened on that database as well.
            String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
            con = acquireConnection(ObservationBlock.class);
            // JDBC call escape with a return value. Qualifying the procedure with the database
            // name and "..", leaving the owner part empty, addresses it in that named database.
            cstmt = con.prepareCall(new StringBuffer().append("{? = call ").append(obrepDbName).
                                    append("..opc_get_key(?)}").toString());
            cstmt.registerOutParameter(1, Types.INTEGER);
            // Names the key sequence the procedure draws from. Every business object id comes from
            // this one sequence.
            cstmt.setString(2, "BUS_OBJ_ID");
            stdlog_.debug(new StringBuffer().append(">>>>>>>>>>>>> C Statement ").
                                   append(cstmt).toString());
            cstmt.execute();
            // The key is read from the result set reached after two getMoreResults calls, not from
            // the registered out parameter. Changing the number of calls changes which result is
            // read.
            cstmt.getMoreResults();
            cstmt.getMoreResults();
            rs = cstmt.getResultSet();
            // With no result set, control falls through to the final throw, so a missing key is
            // never returned as 0.
            if(rs != null) {
                rs.next();
                return rs.getLong(1);
            }
        } catch(SQLException e) {
            throw new ObjectIOException(e);
        } finally {
            // The connection is checked before the statement: if acquiring it failed, there is
            // nothing to close or release.
            if(con != null) {
                try {
                    if (cstmt != null)
                    cstmt.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
                finally {
                    // In a nested finally, so the pooled connection is returned even when closing
                    // the statement throws.
                    ConnectionPool.getPool().releaseConnection(con);
                }
            }
        }
        throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
    }

    /**
     * Create a unique ID using a specified connection
     *
     * @param con the connection to use to create a unique ID
     *
     * @return the newly created unique ID
     *
     * @throws ObjectIOException a low level problem
     */
    public static synchronized long getDbId(Connection con) throws ObjectIOException {
        // The caller's connection is used and is neither closed nor released here; it stays owned
        // by the caller.
        return getId(con);
    }

    /**
     * Utility method to generate a new unique ID
     *
     * @param con the connection used in the operation
     *
     * @return the newly generated UID
     *
     * @throws ObjectIOException a low level problem
     */
    private static long getId(Connection con) throws ObjectIOException {
        // Not synchronized itself; it relies on the lock held by its synchronized caller.
        CallableStatement cstmt = null;
        ResultSet rs;
        Config.getCfg();
        try {
            String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
            cstmt = con.prepareCall(new StringBuffer().append("{? = call ").append(obrepDbName).
                                    append("..opc_get_key(?)}").toString());
            cstmt.registerOutParameter(1, Types.INTEGER);
            cstmt.setString(2, "BUS_OBJ_ID");
            stdlog_.debug(new StringBuffer().append(">>>>>>>>>>>>> C Statement ").append(cstmt).toString());
            cstmt.execute();
            cstmt.getMoreResults();
            cstmt.getMoreResults();
            rs = cstmt.getResultSet();
            // Same result sequence as getDbId(): two getMoreResults calls, then the key from
            // column 1 of the current result set.
            if(rs != null) {
                rs.next();
                return rs.getLong(1);
            }

        } catch(SQLException e) {
            throw new ObjectIOException(e);
        } finally {
            if (cstmt != null) {
                try {
                    cstmt.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no result set was produced.
        throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
    }
}
