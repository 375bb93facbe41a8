package org.renvivel.ohs.dbase;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * An abstract class that manages communications with the underlying
 * database.  Each concrete implementation should extend this class and
 * return from the getManagedClass() method the class that
 * it will work with
 */

public abstract class DbaseIOHandler{
    /**
     * Logger shared by the static helpers of this class; subclasses keep their own logger under
     * the same name, so this one is not visible to them.
     */
    private static Category stdlog_;

    static{
        stdlog_ = Category.getInstance(DbaseIOHandler.class);
    }

    protected int userId_;

    /**
     * Set the user id that can be used for database update. Log actions
     * can be traced to the input user id.
     * @param id the user id for the dbase client
     */
	public void setUserId(int id) {
		userId_ = id;
	}

    /**
     * Return the user id that is associated to the Dbase client.
     * Used to flag the database client making database modifications.
     * For non phase1 database clients, this is irrelevant
     * @return the database user id, as seen by the database software
     */
	public int getUserId() {
		return userId_;
	}

    /**
     * Subclasses return the business object class they handle; newInstance() asks the object
     * factory for an instance of exactly this class.
     */
    abstract public Class getManagedClass();

    /**
     * This method constructs a new object of the type supported by the  DbaseIOHandler. Must be used in subclasses
     * to avoid having to reference directly to the individual business object
     * @exception ObjectNotFoundException if an exception occured during construction of
     *  a new object
     */
    protected BusinessObject newInstance() throws ObjectNotFoundException{
        // The factory is fetched on every call, because it may not be set up when the handler
        // class is loaded.
        Class c = getManagedClass();
        ObjectFactory of = ObjectFactory.getFactory();
        if (of == null) {
            throw new ObjectNotFoundException("The object factory is not initialised ");
        }

        // A call to the object factory to instantiate a new object of type c
        return of.create(c);
    }

    /**
     * This method must be implemented so that it reconstructs an
     * object from the database.
     * The method is always called with the subClass to which it
     * belongs. The method MUST know how to handle this subClass.
     * @exception ObjectNotFoundException if the object does not exist in the database
     * @exception ObjectNotFoundException if an exception occured during construction of
     *  a new object
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception IOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public abstract StorageManager.UnpackedStorableObject read(Statement stmt, long id) throws
        ObjectNotFoundException, ObjectIOException, IOException, SQLException;

    /**
     * This method reads the DataFlow database section of the object
     * with id provided, from the database.
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectNotFoundException if the object does not exist in the database
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception ObjectNotFoundException if an exception occured during construction of
     *  a new object
     * @exception IOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public StorageManager.UnpackedStorableObject read(Connection conn, long id) throws
        ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        // Each call creates a new Statement from the connection and closes it when done; the
        // caller owns the connection and its cleanup.
        Statement stmt = conn.createStatement();
        try {
            return read(stmt, id);
        } finally {
            stmt.close();
        }
    }

    /**
     * This method returns an array of DataFlow objects matched by the
     * provided where & join clauses.
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @param whereClause the condition that select from the list of S
     * summaries returned from listObjects. Example:
     *         "run_id = 11111"
     * @param joinClause an optional join clause, may be null
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception ObjectNotFoundException if an exception occured during construction of
     *  a new object
     * @exception IOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, String joinClause) throws
        ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        // The base version always throws, so callers must only use the where-clause read on
        // subclasses that override it.
        throw new ObjectIOException("Optional method, should be implemented in children only");
    }

    /**
     * Delete the record from the database that matches the id
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectNotFoundException if the object does not exist in the database
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception ObjectNotFoundException if an exception occured during construction of
     *  a new object
     * @exception IOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public void delete(Connection conn, long id) throws
        ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        // Like read(Connection,long): a new Statement is created per call and handed to the
        // abstract Statement variant.
        Statement stmt = conn.createStatement();
        try {
            delete(stmt, id);
        } finally {
            stmt.close();
        }
    }

    /**
     * Delete the record from the database that matches the id
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectIOException if an error occurs during the deletion of the data
     * @exception SQLException if an error occurs during the deletion of the data
     */
    public abstract void delete(Statement stmt, long id) throws ObjectIOException, SQLException;

    /**
     * This method writes an object and its dflow component in the
     * underlying database.
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public abstract void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj) throws
        ObjectIOException, SQLException;

    /**
     * This method writes an object and its dflow component in the
     * underlying database.
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public void write(Connection conn, long id, StorageManager.UnpackedStorableObject obj)
        throws ObjectIOException, SQLException {
        Statement stmt = conn.createStatement();
        try {
            write(stmt, id, obj);
        } finally {
            stmt.close();
        }
    }

    /**
     * Method that implements partial updates to the dbase storage manager
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public abstract void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj) throws
        ObjectIOException, SQLException;

    /**
     * Method that implements partial updates to the dbase storage manager
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    public void update(Connection conn, long id, StorageManager.UnpackedStorableObject obj)
		throws ObjectIOException, SQLException{
        Statement stmt = conn.createStatement();
        try {
            update(stmt, id, obj);
        } finally {
            stmt.close();
        }
    }

    /**
     * Method that implements partial updates to the dbase storage manager
     * The method is always called with the subClass to which it
     * belongs ; the proper DbaseIOHandler subclass
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     * @exception SQLException if an error occurs during the retrieval of the data
     */
    protected void update(Statement stmt, StorableObject so) throws ObjectIOException, SQLException{
        // The base version only logs an error and returns normally, so a caller gets no sign that
        // nothing was written.
        String className = getClass().getName();
        String message = "THe method update(Statement,StorableObject) is optional. \n This method should be implemented in class "+className;
        stdlog_.error(message);
    }

    /**
     * This method must be implemented so that it returns a summary
     * of the objects available in the database.
     * The method is always called with the subClass to which it
     * belongs. The method MUST know how to handle this subClass.
     * @exception ObjectIOException if an error occurs during the retrieval of the data
     */
    public Summary[] listObjects(Statement stmt) throws ObjectIOException {
        // Default implementation: returns an empty array. Derived classes should implement.
        return new Summary[0];
    }

    /**
     * Return the connection for the object
     * @param cl the specific data flow object to consider (ObservationBlock, ....)
     */
    private static Connection acquireConnection(Class cl) throws ObjectIOException, SQLException
    {
		Config cfg = Config.getCfg();
        // The database URL is chosen by the suffix of the given class, so different object types
        // can live in different databases.
        String url = cfg.getUrl(SimpleStorableObject.getSuffix(cl));
        String name = cfg.getDbUserName();
		String pw = cfg.getDbPassword();

        // Acquire a connection from the pool.
		Connection tempCon = ConnectionPool.getPool().acquireConnection(url, name, pw);
		return tempCon;
	}

    /**
     * Acquires a new unique database identifier from the
     * observation block database.
     */
    public static synchronized long getDbId() throws ObjectIOException{
        // Synchronized so that concurrent callers do not share the pooled connection or the key
        // call while a new id is drawn.
        CallableStatement _idGeneratorStatement = null;
        long id = -1;
        ResultSet rs = null;
        boolean status = false;
        // The procedure is prefixed with the owner database name and "..", so it is resolved in
        // the observation block database whatever the connection's default.
        String owner = Config.getCfg().getDbName(ObservationBlock.getSuffix());
        Connection tempCon = null;
        try{
            tempCon = acquireConnection(ObservationBlock.class);
            _idGeneratorStatement =
                tempCon.prepareCall("{? = call " + owner + "..opc_get_key(?)}");
            _idGeneratorStatement.registerOutParameter(1, Types.INTEGER);
            _idGeneratorStatement.setString(2, "BUS_OBJ_ID");
            stdlog_.debug(">>>>>>>>>>>>> C Statement " + _idGeneratorStatement);
            _idGeneratorStatement.execute();
            // The result set is fetched only after moving past two results with getMoreResults();
            // changing the procedure's result order changes which value is read here.
            _idGeneratorStatement.getMoreResults();
            _idGeneratorStatement.getMoreResults();
            rs = _idGeneratorStatement.getResultSet();
            // The id counts as valid only when a result set came back; the registered out
            // parameter is never read.
            if (rs != null) {
                rs.next();
                id = rs.getLong(1);
                status = true;
            }
        }
        catch(SQLException ex){
            throw new ObjectIOException(ex);
        }
        finally{
            // The statement is closed, and the connection is always returned to the pool through
            // the inner finally, even if the close fails.
            if (tempCon != null) {
                try {
                    if (_idGeneratorStatement != null) {
                        _idGeneratorStatement.close();
                    }
                }
                catch (SQLException ex1) {
                    ex1.printStackTrace();
                }
                finally {
                    ConnectionPool.getPool().releaseConnection(tempCon);
                }
            }
        }
        // With no result set, status stays false and the caller gets an exception instead of the
        // initial -1.
        if(status == true){
            return id;
        }
        else{
            throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
        }
    }

    /**
     * Acquires a new unique database identifier on the caller's connection,
     * which stays open and owned by the caller.
     */
    public static synchronized long getDbId(Connection con) throws ObjectIOException{
        String owner = Config.getCfg().getDbName(ObservationBlock.getSuffix());
        CallableStatement idGeneratorStatement = null;
        try{
            idGeneratorStatement =
                con.prepareCall("{? = call " + owner + "..opc_get_key(?)}");
            idGeneratorStatement.registerOutParameter(1, Types.INTEGER);
            idGeneratorStatement.setString(2, "BUS_OBJ_ID");
            stdlog_.debug(">>>>>>>>>>>>> C Statement " + idGeneratorStatement);
            idGeneratorStatement.execute();
            idGeneratorStatement.getMoreResults();
            idGeneratorStatement.getMoreResults();
            ResultSet rs = idGeneratorStatement.getResultSet();
            if (rs != null) {
                rs.next();
                return rs.getLong(1);
            }
        }
        catch(SQLException ex){
            throw new ObjectIOException(ex);
        }
        finally{
            if (idGeneratorStatement != null) {
                try {
                    idGeneratorStatement.close();
                }
                catch (SQLException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
    }
}
