/*
 * Stores and loads storable objects in a relational database through pooled JDBC connections,
 * handing each object class to a DbaseIOHandler kept in a registry that each subclass builds
 * through createRegistry. Ids from callers are unique ids, which Config turns into per-table ids
 * before any handler sees them. Writes, updates, multi-object stores and deletes run in one manual
 * transaction each: autocommit off, commit on success, rollback on failure, and autocommit
 * switched back on before the connection goes back to the pool. After such changes to observation
 * or calibration blocks succeed, an entry goes into the OB history outside that transaction. The
 * user id set on the manager is copied into the registry, which stamps it on every handler it
 * returns.
 */
package org.renvivel.ohs.dbase;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dbase.phase2.FindingChartsDBIO;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.obHistory.OBHistory;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public abstract class DbaseStorageMgr implements StorageManager
{
    private static final String rcsid = "$Id: DbaseStorageMgr.java,v 1.39 2003/12/11 10:32:05 jsmith Exp $";
    
    /**
     * One logger shared by every instance and by the nested registry, which reads it as an
     * enclosing-class static.
     */
    private static Category  stdlog_ = Category.getInstance(DbaseStorageMgr.class);

    /**
     * Built once in the constructor; getRoot, find and toString all return or show this same node,
     * because objects are not placed in directories.
     */
    private DirectoryNode rootNode_;
    /**
     * Kept in step with registry_ by setUserId. multiDelete uses it as the owner of its history
     * events and loginUser uses it as the key of its query.
     */
    private int userId_;
    /**
     * Stays DBASE unless the Media constructor replaces it; getMedia only reports it.
     */
    private Media device_ = Media.DBASE;

    /**
     * Must be assigned by the subclass's createRegistry. Every read, write, delete and listing,
     * and setUserId too, dereferences it with no null check.
     */
    protected HandlerRegistry registry_;

    /** 
     *  Constructor with specification of the device where this storage manager will save the data items.
     **/
    public DbaseStorageMgr(Media device) {
        // this() runs first, so the registry and root node exist before the device replaces the
        // DBASE default.
        this();
        device_ = device;
    }

    /**  
     * Constructor.
     **/
    public DbaseStorageMgr() {
        // createRegistry runs here, before any subclass field initialisers, so an override must
        // not depend on the subclass's own instance fields.
        createRegistry(); 

        // Set up the root of the remote database directory tree representation.
        rootNode_ = new DirectoryNode(-2L);
     }
    
    /**
     * Make a <code>HandlerRegistry</code>.
     * It is written as a separate method to allow override by sub-classes,
     * and to emphasise the sub-classification of the <code>HandlerRegistry</code>.
     **/
    protected abstract void  createRegistry();

    /**
     * Both copies are needed: the manager's copy feeds loginUser and delete history events, and
     * the registry's copy is stamped on each handler getHandler returns.
     */
    public void setUserId(int userId) {
    	userId_ = userId;
    	registry_.setUserId(userId);
    }

    public int getUserId() {
    	return userId_;
    }

    /**
     * Account id and user id are one value here; setting either one sets both.
     */
    public void setAccountId(int accountId) {
    	setUserId(accountId);
    }

    public int getAccountId() {
    	return getUserId();
    }

    public void setUserName(String userName) {
    	userName_ = userName;
    }

    public String getUserName() {
    	return userName_;
    }

    /**
     * Only stored and returned. No other code in this class reads it.
     */
    private String userName_ = null;

    public org.renvivel.ohs.dfs.AccountInfo getAccountInfo(String userName, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("getAccountInfo: not implemented by this storage manager.");
    }

    public org.renvivel.ohs.dfs.AccountInfo getAccountInfo(int accountId, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("getAccountInfo: not implemented by this storage manager.");
    }

    public void checkInReadme(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("checkInReadme: not implemented by this storage manager.");
    }

    public String checkOutReadme(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("checkOutReadme: not implemented by this storage manager.");
    }

    public void usdSubmit(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("usdSubmit: not implemented by this storage manager.");
    }

    public org.renvivel.ohs.dfs.Readme populateReadmeFile(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("populateReadmeFile: not implemented by this storage manager.");
    }

    public org.renvivel.ohs.dfs.Readme populateReadmeFileReplicate(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("populateReadmeFileReplicate: not implemented by this storage manager.");
    }

    public void setReadmeFileStatus(String status, long runId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
    	throw new org.renvivel.ohs.core.utilities.ObjectIOException("setReadmeFileStatus: not implemented by this storage manager.");
    }

    /**
     *  Acquire a connection to the database.
     **/
    protected Connection acquireConnection(Class c) throws ObjectIOException, SQLException {
        
        // The database URL depends on the class: its suffix picks the entry in Config, so
        // different object families can live in different databases. Credentials are the same for
        // all.
        Config cf = Config.getCfg();
        String databaseUrl = cf.getUrl(BusinessObject.getSuffix(c));
        String userName = cf.getDbUserName();
        String password = cf.getDbPassword();
        
    	// The caller owns the pooled connection and must return it through releaseConnection,
    	// which each caller here does in a finally block.
    	return ConnectionPool.getPool().acquireConnection(databaseUrl, userName, password);
    }
    
    /**
     *  Acquire a connection to the database.
     **/
    protected abstract Connection acquireConnection() throws ObjectIOException, SQLException;

    /**
     *  Release a connection to the database.
     **/
    protected void releaseConnection(Connection conn) throws ObjectIOException {
        // Each connection taken from either acquireConnection overload comes back through here and
        // nowhere else.
        ConnectionPool.getPool().releaseConnection(conn);
    }
    
	/**
     *  Return the root of the directory tree representation.
     **/
    public DirectoryNode getRoot() {
        // Always the node with id -2 created in the constructor.
        return rootNode_;
    }

    public String[] verifyTemplateSignatures(TemplateVersionInfo[] areq)
    throws ObjectIOException {

        String[] ret = {};

        return ret;
    }
    
    public FindingChart[] populateFindingCharts(long uniqueId) throws ObjectIOException {

        Connection conn = null;

        try {
            // Finding charts are read through the ObservationBlock database, whatever the owner
            // object is.
            conn = acquireConnection(ObservationBlock.class);

            // The unique id is converted to the table id before it reaches the DBIO reader. The
            // return happens inside try, so the finally block still releases the connection.
            return FindingChartsDBIO.read(conn,
                Config.getCfg().uniqueToTableId(uniqueId), true);
        }
        catch (SQLException e) {
            // Only the SQL message survives here, while the other two cases wrap the whole
            // exception.
            throw new ObjectIOException(e.getMessage());
        }
        catch (IOException e) {
            throw new ObjectIOException(e);
        }
        catch (ObjectNotFoundException e) {
            throw new ObjectIOException(e);
        }
        finally {
            if (conn != null)
               releaseConnection(conn);

        }
    }

    public byte[] downloadInstrumentPackage(String instName, float tplVer)
      throws ObjectIOException {
        byte[] ret = null;

        return ret;
    }

    /**
     * Return the media where this storage manager will save the data items.
     **/
    public Media getMedia() { return device_; }

    /**
     * Create unique id for storable object.
     **/
    public synchronized long  getNewId(Class objType, long i)  throws ObjectIOException {

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet res = null;

    	Config config = Config.getCfg();

        // A non-zero id is never sent to the database: it is only converted to a table id and back
        // to a unique id for objType. For example, i = 5 comes back at once, and only i = 0 asks
        // the stored procedure for a new key.
        if (i != 0) {
            long tableId = config.uniqueToTableId(i);
              return config.tableToUniqueId(tableId,objType);
        }
        
        try {
            // The key generator always lives in the ObservationBlock database, whatever objType
            // is. The same connection family is used on the next line.
            String dbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
            conn = acquireConnection(ObservationBlock.class);
                        
            // Calls the procedure opc_get_key with the database name as prefix. Its first
            // parameter is the integer return status and its second names the key sequence.
            stmt = conn.prepareCall (
                          "{? = call "
                          + dbName + "..opc_get_key(?)}"
                           );

               // Get return status
            stmt.registerOutParameter (1, java.sql.Types.INTEGER);
            // BUS_OBJ_ID is the one key sequence used for objects of every type.
            stmt.setString(2, "BUS_OBJ_ID");
            stdlog_.debug(">>>>>>>>>>>>> C Statement " + stmt);          
            stmt.execute();
            // Two getMoreResults calls move past the first two results, so the key is read from
            // the third result the call produces.
            stmt.getMoreResults();
            stmt.getMoreResults();
            // A null result set falls through the empty branch to the exception thrown after the
            // finally block.
            res = stmt.getResultSet();
            if (res == null) {
            }
            else {
            
               res.next();
               stdlog_.debug(" !!!!!!!!! Config " + Config.getCfg().tableToUniqueId(res.getLong(1),objType));
		 // The new key is the first column of the first row, turned into a unique id for objType.
		 // The return still runs the finally block, which closes the statement and releases the
		 // connection.
		 return Config.getCfg().tableToUniqueId(res.getLong(1),objType);
            }
        }
        catch (SQLException sqle) {
            throw new ObjectIOException(sqle);
        }
        finally {
            if (conn != null) {
                try {
                    if(stmt != null)
                    stmt.close();
			
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
                finally {
                    releaseConnection(conn);
                }
            }
        }
        // Reached only when the procedure produced no result set at the position read above.
        throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
        
    }

    /**
     * Return the root node; objects are not located by directory.
     **/
    public DirectoryNode find(long givenId, Class objType) {
        // Both arguments are ignored and the shared root node is returned.
        return getRoot();
    }

    public boolean loginUser(String password) throws ObjectIOException {

        Connection conn = null;
        PreparedStatement stmt = null;
        
        try {
            // Logins use the ObservingRun database, picked through that class's suffix.
            conn = acquireConnection(ObservingRun.class);
        
            // Try to select the password for the given user.
            // If the password from the database is the same of the one provided
            // as parameter, then the user has been successfully logged on.
            // The other cases are handled by the exception handler.
            stmt = conn.prepareStatement(
                "SELECT item_password from eso_users " +
                    "WHERE id = " + "?" + " AND item_password = ?");
            
            // Both values are bound parameters, so the password is compared inside the database
            // and no row comes back on a mismatch.
            stmt.setInt(1, DbaseStorageMgr.this.getUserId());
            stmt.setString(2, password);
            stmt.execute();

            ResultSet rs = stmt.getResultSet();
            // Returning false from inside try still runs the finally block, so the statement is
            // closed and the connection released.
            if (!rs.next()) {
                return false;
            }
        }
        catch (SQLException se) {

            stdlog_.error("SQLException", se);

            String preMsg = "Cannot connect to the database server:\n";
            String postMsg = " in configuration file.";
            String invalidUserMsg = preMsg + "invalid user ID or password" +
                postMsg;
            String passwordMsg = preMsg + "password" + postMsg;
            SQLException currE = se;
            // Walks the chained SQLExceptions. The first link carrying code 4002 or 4067 picks a
            // readable message, and if none matches, the top exception is wrapped as it is.
            while (currE != null)
            {
                // Both messages wrap the top-level exception se, not the link that matched.
                if (currE.getErrorCode() == 4002)
                    throw new ObjectIOException(se, invalidUserMsg);
                
                if (currE.getErrorCode() == 4067)
                    throw new ObjectIOException(se, passwordMsg);
                currE = currE.getNextException();
		}
            // Any other exception below, checked or not, is printed and wrapped, so callers only
            // ever see ObjectIOException.
            throw new ObjectIOException(se);
        }
        catch (Exception e) {
                e.printStackTrace();
                throw new ObjectIOException(e);
        }
        finally {
            if (conn != null) {
	        try {
                    if (stmt != null)
                        stmt.close();
                }
                    catch (SQLException se) {
                    throw new ObjectIOException(se);
                }
	        finally {
                    releaseConnection(conn);
                }
            }
        }
        
        // Reached only when the query returned at least one row.
        return true;
    }
    
    public UnpackedStorableObject read(DirectoryNode node, long givenId, Class cls)
      throws ObjectNotFoundException, ObjectIOException {
        stdlog_.debug("read DirectoryNode");
        // The node is ignored, so reading by directory is the same as reading by id alone.
        return read(givenId, cls);
    }
    
    public UnpackedStorableObject read(long givenId, Class cls)
      throws ObjectNotFoundException, ObjectIOException {
        stdlog_.debug("read");
        // Find the handler for reading from the database.

        stdlog_.debug("Reading handler " + cls);
        // Falls back to the handler registered for Object when cls has none, and that handler
        // already carries the current user id.
        DbaseIOHandler ioh = registry_.getHandler(cls);
        stdlog_.debug(" handler is " + ioh.getClass().getName());

        UnpackedStorableObject ret = null;
        Connection conn = null;
        Statement stmt = null;

        // Handlers work with table ids, so the unique id is converted before the try block. A
        // failure in the conversion is not wrapped by the catches below.
        long id = Config.getCfg().uniqueToTableId(givenId);
        stdlog_.debug(">>>>>>>>>>> Id " + id);
        try {
            conn = acquireConnection();
            stmt = conn.createStatement();
            // The handler reads through the connection itself. IOException, SQLException and
            // IllegalArgumentException become ObjectIOException, while an ObjectNotFoundException
            // from the handler passes through as declared.
            ret = ioh.read(conn, id);
        }
        catch (IOException ioe) {
            stdlog_.error("", ioe);
            throw new ObjectIOException(ioe);
        }       
        catch (SQLException sqle) {
            stdlog_.error("", sqle);
            throw new ObjectIOException(sqle);
        }
        catch (IllegalArgumentException iae) {
            stdlog_.error("", iae);
            throw new ObjectIOException(iae);
        }
        finally {
            if (conn != null) {
	        try {
                    if(stmt != null)
                        stmt.close();
                }
                catch (SQLException se) {
                    stdlog_.error("", se);
                    throw new ObjectIOException(se);
                }
		finally {
                    releaseConnection(conn);
                }	
            }
        }
        
        return ret;
    }

    /**
     * Read the objects selected by the given SQL.
     **/
    public UnpackedStorableObject[] read(DirectoryNode node,
                                                       String whereSql,
                                                       String getSql,
                                                       Class type)
      throws ObjectNotFoundException, ObjectIOException {
        // The node is ignored, as in the single-object read.
        return read(whereSql, getSql, type);
    }
    
    /**
     * Read the objects selected by the given SQL.
     **/
    public UnpackedStorableObject[] read(String whereSql,
                                                       String getSql,
                                                       Class type)
      throws ObjectNotFoundException, ObjectIOException {


        stdlog_.info("WhereSql:" + getSql + "; type=" + type);
        // Find the handler for reading from the database.

        DbaseIOHandler ioh = registry_.getHandler(type);

        UnpackedStorableObject[] ret = null;
        Connection conn = null;
        Statement stmt = null;

        try {
            conn = acquireConnection();
            stmt = conn.createStatement();
            // The handler gets the SQL fragments in the order getSql, whereSql, not the order of
            // this method's parameters. It builds and runs the query through the shared statement.
            ret =  ioh.read(stmt, getSql, whereSql);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            throw new ObjectIOException(ioe);
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new ObjectIOException(sqle);
        }
        catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            throw new ObjectIOException(iae);
        }
        finally {
            if (conn != null) {
                try {
                    if (stmt != null)
                        stmt.close();
                }
                catch (SQLException se) {
                    se.printStackTrace();
                    throw new ObjectIOException(se);
                }
                finally {
                    releaseConnection(conn);
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Write or modify a StorableObject to the disk.
     **/
    public void write(DirectoryNode node,
                      long givenId, Class type,
                      UnpackedStorableObject obj) throws ObjectIOException {

        Connection conn = null;
        // Stays false on every path that does not reach commit, so the finally block rolls back
        // even when store throws ObjectIOException or a RuntimeException, which this method does
        // not catch.
        boolean committed = false;

        Config config = Config.getCfg();
        stdlog_.debug("WRITE: id=" + givenId + "(" + config.uniqueToTableId(givenId) + "); type=" + type);
        
        try {
            conn = acquireConnection();
            // Turns off autocommit so the handler's statements commit or roll back together.
            conn.setAutoCommit(false);
            store(conn, true, givenId, type, obj);
            conn.commit();
            // Set only after commit succeeds, so the finally block leaves the committed work
            // alone.
            committed = true;
        }
        catch (SQLException sqle) {
            // If acquireConnection itself threw an SQLException, conn is still null here and there
            // is nothing to roll back.
            try { if (conn != null) conn.rollback(); } catch (SQLException ee) { ee.printStackTrace(); }
            sqle.printStackTrace();
            throw new ObjectIOException(sqle);
        }
        
        finally {
            try {
                // A second rollback after the catch block's own rollback is harmless. Its failure
                // is only printed, so the original exception still reaches the caller.
                if (conn != null && !committed) {
                    conn.rollback();
                }
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
            try {
                if (conn != null) {
                    // Autocommit is restored before release, so whoever next takes this connection
                    // from the pool finds it in the default mode.
                    conn.setAutoCommit(true);
                }
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
	    finally {
                if (conn != null) {
	            releaseConnection(conn);
                }
            }
	}
    }

    private void  store(Connection conn,
                          boolean isNew,
                          long givenId,
                          Class type,
                          UnpackedStorableObject obj) throws ObjectIOException {
        // Find the handler for writing to the database.
        DbaseIOHandler ioh = primLookup(type);


        System.out.println(ioh.getManagedClass());

        Statement stmt = null;

        stdlog_.debug("id in store method ------------------------------> " + givenId);
        // The unique id is converted here, so callers of store always pass unique ids, never table
        // ids.
        long id = Config.getCfg().uniqueToTableId(givenId);

        // Write the object to the database.
        try {
            
            stdlog_.debug("IS NEW " + isNew);
            // isNew picks an insert through handler write or a change through handler update. Both
            // take the caller's connection and leave commit to the caller.
            if (isNew) {
                ioh.write(conn, id, obj);
            }
            else {
                ioh.update(conn, id, obj);
            }
         }
        catch (SQLException sqle) {
            // Rolls back at once on a handler SQL failure. If that rollback fails, its exception
            // replaces the original one.
            try { conn.rollback(); } catch (SQLException ee) { throw new ObjectIOException(ee); }
            throw new ObjectIOException(sqle);
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw re;
        }
        finally {
            try { if(stmt !=null) stmt.close(); } catch (SQLException e) { throw new ObjectIOException(e); }
        }
    }

    /**
     * Write or modify a set of StorableObjects to the disk.
     **/
    public void multiStore(MultiObjSpec procs[]) throws ObjectIOException {

        Connection conn = null;
        boolean committed = false;

        stdlog_.debug("MULTISTORE: #objs = " + procs.length);
        
        try {
            // One connection and one transaction hold every spec, so one failing store undoes all
            // the objects before it.
            conn = acquireConnection();
            conn.setAutoCommit(false);
            // Specs are stored in array order. The id for each comes from the object inside the
            // spec, not from a separate argument.
            for (int loop = 0; loop < procs.length; ++loop) {
                stdlog_.debug("**************** mos index *********** " + loop);
                MultiObjSpec current = procs[loop];
                    if (current.obj == null)
                        System.out.println("***************** There is a problem in multi *************");
                    if (current.obj.getObject() == null)
                        System.out.println("***************** There is a problem in multi *************");
                // An object whose id is 0 is passed on unchanged, and store converts whatever
                // value it gets.
                long id = current.obj.getObject().getId();

                stdlog_.debug("multistore: obj " + loop + " = " + id);       
                store(conn, 
                      procs[loop].isNew(),
                      id,
                      procs[loop].getCls(),
                      procs[loop].obj);
            }
            // The commit covers the whole batch. An empty procs array commits nothing and then
            // finds no block for the history step.
            conn.commit();
            committed = true;
        }    
        catch (SQLException sqle) {
            try { conn.rollback(); } catch (SQLException ee) { ee.printStackTrace(); }
            throw new ObjectIOException(sqle);
        }
        finally {
            try {
                if (conn != null && !committed) {
                    conn.rollback();
                }
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
            try {
                if (conn != null) {
                    conn.setAutoCommit(true);
                }
            }
            catch(SQLException sqle) { sqle.printStackTrace(); }
            finally {
                if (conn != null) {
                    releaseConnection(conn);
                }
            }
        }
        
        // Insert an entry is the observation block history table to mark
        // the importation of the calibration block.
        // Information inserted into the obsblock_history table:
        // obsblock_id = the id of the calibration block
        // current progress status
        CalibrationBlock cb =  getCalBlk(procs); 
        // The history step runs after the connection is released and outside the transaction, so
        // if it fails the stored objects stay committed.
        if (cb == null) return;
        try {
        	// Logs the block's current status under its table id, with the application's short
        	// description and its owner id turned into a string.
        	OBHistory.addEvent(Config.getCfg().uniqueToTableId(cb.getId()),
        	null, OHSApplication.getShortDesc(),
        	new Integer(cb.getOwnerId()).toString(), cb.getStatus());
        }
        catch (SQLException sqle) {
        	throw new ObjectIOException(sqle);
        }
    }

    private CalibrationBlock getCalBlk(MultiObjSpec procs[])
    {
        String s = new StringBuffer().toString();
        // Returns the object of the first spec whose class is exactly CalibrationBlock or
        // ObservationBlock; subclasses do not match. For example, specs of FindingChart,
        // ObservationBlock and CalibrationBlock return the second one.
        for(int i = 0; i < procs.length; i ++)
            if ((procs[i].getCls().equals(CalibrationBlock.class)) ||
                (procs[i].getCls().equals(ObservationBlock.class)))
                return (CalibrationBlock)procs[i].obj.getObject();
         return null;
    }

    /**
     * Update portions of a StorableObjects that have already been created to the
     * disk.  Only a part of the whole object is saved.
     **/
    public void update(DirectoryNode node, long id, Class type,
                       UnpackedStorableObject obj) throws ObjectIOException {

        Connection conn = null;
        boolean committed = false;

        Config config = Config.getCfg();
        stdlog_.debug("UPDATE: id=" + id + "(" + config.uniqueToTableId(id) + "); type=" + type);

        try {
            conn = acquireConnection();
            conn.setAutoCommit(false);
            // Same transaction pattern as write, but isNew is false, so the handler's update path
            // runs. The node argument is not used.
            store(conn, false, id, type, obj);
            conn.commit();
            committed = true;
        }
        catch (SQLException sqle) {
            try { if (conn != null) conn.rollback(); } catch (SQLException ee) { throw new ObjectIOException(ee); }
            throw new ObjectIOException(sqle);
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw re;
        }
        finally {
            try {
                if (conn != null && !committed) {
                    conn.rollback();
                }
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
            try {
                if (conn != null) {
                    conn.setAutoCommit(true);
                }
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
	    finally {
                if (conn != null) { 
                    releaseConnection(conn);
                }
            }
        }
    }

    public void delete(DirectoryNode node, long id, Class type)
    throws ObjectIOException {
        // A single delete is a one-element multiDelete, so it gets the same transaction and the
        // same history event.
        IdType ids = new IdType(id, type);
        stdlog_.debug("DELETE: id=" + id + "(" + Config.getCfg().uniqueToTableId(id) + "); type=" + type);
       
        // The history event for a deleted block is added inside multiDelete.
        multiDelete(new IdType[] { ids });
    }

    
    protected void multiDelete(IdType[] ids)
    throws ObjectIOException {

        Config config = Config.getCfg();
        Statement stmt = null;
        
        Connection conn = null;

        try {
            conn = acquireConnection();
            conn.setAutoCommit(false);
            // One statement is shared by every handler in the loop, and all deletes belong to one
            // transaction.
            stmt = conn.createStatement();
            for(int i=0; i<ids.length; i++) {
            	// Each unique id is converted to its table id before it reaches the handler for
            	// its own type.
            	long idNew =  config.uniqueToTableId(ids[i].id);
                registry_.getHandler(ids[i].objType).
                    delete(stmt, idNew);
            }
            // No commit happens unless every delete succeeded; the first SQLException rolls back
            // the whole batch.
            conn.commit();
        }

        catch (SQLException se) {
            try { if (conn != null) conn.rollback(); }
            catch (SQLException se2) { se2.printStackTrace(); }
            throw new ObjectIOException(se);
        }

        finally {
            try {
                if (conn != null) {
                    conn.setAutoCommit(true);
                    if (stmt != null)
                    stmt.close();
                }
            }
            catch (SQLException se) { se.printStackTrace(); }
	        finally {
                if (conn != null) {
                    releaseConnection(conn);
                }
            }
        }

        // Mark the observation block as deleted.
        try {
        for(int i=0; i<ids.length; i++) {
            // Only exact CalibrationBlock or ObservationBlock types get a history event. Each gets
            // status P and this manager's user id. For example, two ids of which one is an
            // ObservationBlock add one event.
            if ((ids[i].objType.equals(CalibrationBlock.class)) ||
                (ids[i].objType.equals(ObservationBlock.class)))
                OBHistory.addEvent(Config.getCfg().uniqueToTableId(ids[i].id),
                                   null,
                                   OHSApplication.getShortDesc(),
                                   new Integer(getUserId()).toString(),
                                   "P");
        }
	    }
        catch (SQLException sqle) {
            throw new ObjectIOException(sqle);
        }
}
    
    /**
     * Move. Not supported; does nothing.
     **/
    public void move(long id, Class type,
                     DirectoryNode node1, DirectoryNode node2)
    throws ObjectNotFoundException, ObjectIOException {
    }
    
    /**
     * Connect to the data source and perform any other necessary initialisation.
     **/
    public void initialise() {}
    
    /**
     * Create a new directory. Not supported; always returns false.
     **/
    public boolean createDirectory(DirectoryNode node1, long id) {
        return false;
    }
    
    /**
     * Move an existing directory from one location to another.
     * Not supported; always returns false.
     **/
    public boolean moveDirectory(DirectoryNode node1,
                                 DirectoryNode node2)
    throws ObjectNotFoundException {
        
        return false;
    }
    
    /**
     * Delete an existing directory and all its contents.
     * Not supported; always returns false.
     **/
    public boolean deleteDirectory(DirectoryNode node) {
        
        return false;
    }

    /**
     * Lists details of all objects in the storage tree headed by this node.
     **/
    public Summary[] listObjects(DirectoryNode node)
    throws ObjectIOException {

        // Process the available registrations.

        Enumeration e = registry_.objectTypes();

        // Summaries from all handlers are collected here in the order the registry enumerates its
        // types. For a Hashtable that order is not fixed.
        Vector docVec = new Vector();

        Statement stmt = null;
        Connection conn = null;

        // For each object type in the handler, ask the handler for details of
        // all objects handled.
        while (e.hasMoreElements()) {
            // Each registered type gets its own connection, which the finally block releases
            // before the next type is handled.
            Class type = (Class) e.nextElement();

            try {
                conn = null;
                // A failure for any type throws and ends the whole listing, so no partial result
                // is returned.
                conn = acquireConnection();
                stmt = conn.createStatement();
                Summary[] someDocs =
                    registry_.getHandler(type).listObjects(stmt);

                for (int i = 0; i < someDocs.length; i++) {
                    docVec.addElement(someDocs[i]);
                }

                stmt.close();
                stmt = null;
            }
            catch (SQLException sqle) {
                sqle.printStackTrace();
                throw new ObjectIOException(sqle);
            }
	    finally {
                if (conn != null) {
                    try {
                        if(stmt != null)
                            stmt.close();
                    }
                    catch(SQLException se) {
                        se.printStackTrace();
                    }
                    finally {
                        releaseConnection(conn);
                    }
                }
            }
        } 

        // For example, types that give 3 and 0 summaries produce an array of length 3.
        Summary[] retVec = new Summary[docVec.size()];
        docVec.copyInto(retVec);
        return retVec;
    }

    public String toString() {
        return "DbaseStorageMgr[rootNode=" + getRoot() + "]";
    }

    private DbaseIOHandler primLookup(Class c) {
        // Same lookup as getHandler, including the fallback to Object and the user id stamp.
        return registry_.getHandler(c);
    }

    public void update(StorableObject obj, Class type) throws ObjectIOException {
    
        // First : remember the initial status if it's an OB or CB

        CalibrationBlock cb = null;
        String initialStatus = null; 
        // Only CalibrationBlock instances have their status recorded, so other types never add a
        // history event below.
        if (obj instanceof CalibrationBlock) {
            cb = (CalibrationBlock) obj;
            initialStatus = cb.getStatus();
        }

        // Then : update the object
    
        DbaseIOHandler ioh = registry_.getHandler(type);

        Statement stmt = null;
        Connection conn = null;

        try {
            conn = acquireConnection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            // The handler takes the whole object and finds its own id, unlike the id-based update.
            ioh.update(stmt, obj);
            conn.commit();
        }
        catch (SQLException sqle) {
            try { if (conn != null) conn.rollback(); } catch (SQLException ee) { throw new ObjectIOException(ee); }
            throw new ObjectIOException(sqle);
        }
        catch (RuntimeException | ObjectIOException re) {
            re.printStackTrace();
            try { if (conn != null) conn.rollback(); } catch (SQLException ee) { ee.printStackTrace(); }
            throw re;
        }
	    finally {
            try {
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException sqle) {
                        sqle.printStackTrace();
            }
            finally {
                if (conn != null) {
                    try {
                        conn.setAutoCommit(true);
                    }
                    catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                    finally {
                        releaseConnection(conn);
                    }
                }
            }
	    }


        // Update the obhistory with the new status
        try {
            if (cb != null) {
                // An event is added only when the handler changed the status. For example, an
                // object that went in and came out with the same status adds nothing.
                if (!initialStatus.equals(cb.getStatus())) {
                // The owner string is the configured user name parsed as an Integer and printed
                // again, so "007" becomes "7". A user name that is not a number throws
                // NumberFormatException.
                OBHistory.addEvent(
                    Config.getCfg().uniqueToTableId(cb.getId()),
                    null,
                    OHSApplication.getShortDesc(),
                    new Integer(Config.getCfg().getUserName()).toString(),
                    cb.getStatus());
		    }
            }
        }
        catch(SQLException sqle) {
           throw new ObjectIOException(sqle);
        }
    }
    
	/**
	 * Registry for classes relating I/O operations.
	 * The DbaseIOHandler classes are associated with objects to be processed 
	 * by the Storage Manager. 
	 */
    
	 public static class HandlerRegistry
	{
	    /**
	     * Copied onto each handler that getHandler returns. Handlers are shared, so the last value
	     * set applies to all of them.
	     */
	    private int userId_;
	    /**
	     * Maps the class a handler manages to the handler itself. Raw keys and values, cast back
	     * in lookup.
	     */
	    private Hashtable ioHandlers_;

	    public HandlerRegistry()  {
	        ioHandlers_ = new Hashtable();
	        // Runs from the constructor, so an override in a subclass runs before that subclass's
	        // field initialisers.
	        initialiseRegistry();
	    }
        
        public void setUserId(int userId) {
        	userId_ = userId;
        }

        public int getUserId() {
        	return userId_;
        }
        
	    /**
	     * Create the mappings between classes corresponding to
	     * data items and instances of <code>DbaseIOHandler</code> sub-classes.
	     */
        
	    protected void  initialiseRegistry() {
            
	        stdlog_.debug("dbase.DbaseStorageMgr initialiseRegistry");
            // The base registry holds only this handler, registered under whatever class it says
            // it manages.
            register(new DbaseHandlerUnknown());
        }

	    public Enumeration objectTypes() {
	       // One element per registered class; listObjects asks each one's handler in turn.
	       return ioHandlers_.keys();
	    }

	    /**
	     * Associate a handler with the class that it deals with.
	     */

	    protected void  register(DbaseIOHandler ioh) {

           stdlog_.debug(" register handler : " + ioh.getClass().getName());
           stdlog_.debug("Registering class " + ioh.getManagedClass());
           // Registering a second handler for the same class replaces the first.
           ioHandlers_.put(ioh.getManagedClass(), ioh);
        }

	    /**
	     * Return the handler for managing the argument class.
	     * @param c Class to be managed by the handler.
	     * @return <code>DbaseIOHandler</code> corresponding to the argument class.
	     */
	    private DbaseIOHandler lookup(Class c) {
	        // Exact class match only. A subclass of a registered class is not found and falls back
	        // to Object in getHandler.
	        return ((DbaseIOHandler) ioHandlers_.get(c));
	    }

	    /**
	     * Return the handler for managing the argument class.
	     * If one cannot be found, then return the one managing "Object".
	     * @param c Class to be managed by the handler.
	     * @return <code>DbaseIOHandler</code> corresponding to the argument class.
	     */

	    public DbaseIOHandler getHandler(Class cls) {
            stdlog_.debug("!!!!!!!!!!!!!!!!!!!!!! Lookup Class !!!!!!!!!!!!!!!! " + cls);
            DbaseIOHandler ret = lookup(cls) ;
            // If the class has no handler of its own, the Object handler answers. When neither
            // exists, ret stays null and the next line throws NullPointerException.
            if (ret == null) {
                ret = lookup(Object.class);
            }
            
            // Stamps the registry's current user id on the shared handler each time it is handed
            // out.
            ret.setUserId(getUserId());
            
            return ret;
	    }
    }
}
