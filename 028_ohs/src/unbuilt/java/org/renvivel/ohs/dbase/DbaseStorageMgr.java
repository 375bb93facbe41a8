package org.renvivel.ohs.dbase;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dbase.phase2.FindingChartsDBIO;
import org.renvivel.ohs.dbase.phase2.ReadmeFileDBIO;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.obHistory.OBHistory;
import org.jdom.JDOMException;

/**
 * A StorageManager backed by a relational database.
 * Objects are saved in a database relation whose schema is defined in the
 * methods of objects to be written. The
 * {@link org.renvivel.ohs.dbase.DbaseIOHandler DbaseIOHandler} abstract class acts
 * as both an IO class for saving/retrieving objects and a creator of the
 * associated relation.
 * <P>
 * DbaseIOHandler classes are registered into a
 * {@link org.renvivel.ohs.dbase.DbaseStorageMgr.HandlerRegistry HandlerRegistry}
 * object, which maps objects to their IO Handler classes.
 * A {@link org.renvivel.ohs.persistence.DirectoryNode DirectoryNode} acts
 * as the root node in the storage volume.
 * 
 * @see org.renvivel.ohs.dbase.DbaseIOHandler
 */
public abstract class DbaseStorageMgr implements StorageManager {
    
    /** The source repository id string */
    private static final String rcsid = "$Id: DbaseStorageMgr.java,v 1.68 2005/03/01 17:24:04 devuser Exp $";
    
    // OHS standard logger
    private static Logger stdlog_ = Logger.getLogger(DbaseStorageMgr.class);
    
    // Root DirectoryNode for the storage manager
    private DirectoryNode rootNode_;
    
	/* The user ID performing operations involving this DbaseStorageMgr.
	 */
	private int userId_;

    // The media used by this storage manager
    private Media device_ = Media.DBASE;
    
    /* The registry for DbaseIOHandlers to be used by this StorageManager.
     * To be filled out in the createRegistry() method of overriding classes.
     */
    protected HandlerRegistry registry_;         
    
    /** Creates an empty DbaseStorageMgr
     */
    public DbaseStorageMgr(Media device) {
        this();
        device_ = device;
    }
    
    /** Creates an empty DbaseStorageMgr
     */
    public DbaseStorageMgr() {
        createRegistry();
        rootNode_ = new DirectoryNode(-2);
    }
    
    /** sets up a registry of read/write handlers for objects to be stored.
     * not called in the DbaseStorage constructor so a subclass can
     * work out and call it first.
     */
    protected abstract void createRegistry();
    
	/** Sets the user ID that is performing operations involving this
	 * DbaseStorageMgr.  This method should be called once at the beginning
	 * of an application.  The default user ID is 0.
	 *
	 * @param userId	The ID of the current user
	 */
    public void setUserId(int userId) {
		userId_ = userId;
        registry_.setUserId(userId);
	}
    
	/** Returns the user ID associated with this DbaseStorageMgr.
	 *
	 * @return	Returns the user ID associated with this DbaseStorageMgr.
	 */
	public int getUserId() {
		return userId_;
	}

    /* This method provides a connection to the database.  This connection will
     * be used AS CONFIGURED and may support Exclusive or Shared locking or
     * transactions and isolation levels.
     */
    protected Connection acquireConnection(Class aClass) 
	throws ObjectIOException, SQLException {
        Config cfg = Config.getCfg();
        String url = cfg.getUrl(BusinessObject.getSuffix(aClass));
        String user = cfg.getDbUserName();
        String password = cfg.getDbPassword();
        stdlog_.debug("The url: \"" + url + "\" the user \"" + user + "\" ");
        
		Connection c = ConnectionPool.getPool().acquireConnection(url, user, password); 
		return c;
    }

    /* This method provides a connection to the database.  This connection will
     * be used AS CONFIGURED and may support Exclusive or Shared locking or
     * transactions and isolation levels.
     */
    protected abstract Connection acquireConnection()
	throws ObjectIOException, SQLException;

    /**
	 * Returns the database connection to the pool
	 *
     * @param con	The database connection to release.
	 */    
	protected void releaseConnection(Connection con)
	throws ObjectIOException {
		ConnectionPool.getPool().releaseConnection(con);
	}
    
    /** Returns the root DirectoryNode used by this DbaseStorageMgr
     */
    public DirectoryNode getRoot() {
        return rootNode_;
    }
    
    /** Template signature verification is disabled.
     *
     * @return always an empty list.
     */
    public String[] verifyTemplateSignatures(TemplateVersionInfo[] templInfo)
	throws ObjectIOException {
	String template_missing[] = new String[0]; 	

	return template_missing;
    }
    
    
    /** Returns all charts attached to a particular OB. */
    public FindingChart[] populateFindingCharts(long obId)
		throws ObjectIOException {
        
        Connection connection = null;
        SQLException dbException = null;
        IOException  ioException = null;
        ObjectNotFoundException fexc = null;
        
        try {	
			connection = this.acquireConnection(ObservationBlock.class);
            return FindingChartsDBIO.read(connection,  
				Config.getCfg().uniqueToTableId(obId),true);
        } catch (SQLException dbExc) {
            dbException = dbExc;
        } catch(IOException ioExc){
            ioException = ioExc;
        } catch (ObjectNotFoundException exc) {
            fexc =  exc;
        } finally {
			if (connection != null) this.releaseConnection(connection);
        }

        if(dbException != null){
            throw new ObjectIOException(dbException.getMessage());
		} else if (ioException != null) {
            throw new ObjectIOException(ioException);
        } else if (fexc != null) {
            throw new ObjectIOException(fexc);
        } else {
            // this jump should never occur.
            return null;
        }
    }

  public void checkInReadme(ObservingRun run)
          throws ObjectIOException
  {

    Connection connection = null;
    String e_mail = null;

    ObjectIOException exc = null;

    try {
      connection = acquireConnection(ObservationBlock.class);
      e_mail = ReadmeFileDBIO.write(connection, run);
      connection.commit();

    } catch(SQLException except){
      except.printStackTrace();
      try { connection.rollback(); }
      catch(SQLException rollbackex) {
        rollbackex.printStackTrace();
      }

      exc = new ObjectIOException(except.getMessage());
    } catch(IOException ioExc){
      ioExc.printStackTrace();
      exc = new ObjectIOException(ioExc.getMessage());
    } catch(ObjectNotFoundException onfExc) {
      onfExc.printStackTrace();
      exc = new ObjectIOException(onfExc.getMessage());
    } catch(ObjectIOException exception){
      exc = exception ;
    }
    if(connection != null){

      try{
        connection.setAutoCommit(true);
      }catch(SQLException ee){ee.printStackTrace();}

      this.releaseConnection(connection);
    }
    if(exc != null)
    throw exc;

    if((exc == null) && (e_mail != null) && (e_mail.length() > 0))
      try{
        sendEmail(e_mail, run.getProgId() +" CHECKED IN ", "Readme file checked in please run OT for details");
      } catch (MessagingException  me) {
        stdlog_.error(me.getMessage());
      }

  }

  private synchronized void sendEmail(String address, String subject, String contents)
  throws MessagingException
  {
      MailManagement mail = new MailManagement ();

      mail.setSmtpHost(AppConfig.getAppConfig().getSmtpName());

      stdlog_.debug("Seding Mail "+address);

  try{
    mail.postTextPlainMail(address, "", subject, contents);
  }
  catch (MessagingException  me) {
    throw me;
  }
}

   public void usdSubmit(ObservingRun run) throws ObjectIOException {

        Connection connection = null;
        int count = 0;
        int count2  = 0;
        try {
            connection = this.acquireConnection(ObservationBlock.class);
             count = ReadmeFileDBIO.getReadmeExists(connection,
                              Config.getCfg().uniqueToTableId(run.getId()));
             count2 = ReadmeFileDBIO.getHasObs(connection,
                              Config.getCfg().uniqueToTableId(run.getId()));

            if ((count2 <= 0)&&(count <=0))
              throw new ObjectIOException
            (" No OBs or Readme have been submiited for this run. usd-submit failed");
            else if (count2 <= 0)
              throw new ObjectIOException
              (" No OBs have been submitted for this run. usd-submit failed");
            else if (count <= 0)
               throw new ObjectIOException
               (" No Readme has been submitted for this run. usd-submit failed");
            else
            if (ReadmeFileDBIO.notAcceptedAndCheckedOut(connection,
                              Config.getCfg().uniqueToTableId(run.getId())))
               throw new ObjectIOException
              (" Please checkin your readme file for this run");

        } catch(SQLException sqlex){
          sqlex.printStackTrace();
          throw new ObjectIOException(sqlex);
        } finally{
            if(connection != null) this.releaseConnection(connection);
        }
      // get p2pp email address
      try{
        sendEmail(AppConfig.getAppConfig().getP2PPSubmit(), run.getProgId(), "");
      } catch (MessagingException  me) {
        stdlog_.error(me.getMessage());
        throw new ObjectIOException("ESO mail server is down\nPlease try again later");
      }

   }


   public String checkOutReadme(ObservingRun run)
		throws ObjectIOException {

        Connection connection = null;
        String message = null;
        String e_mail = null;
        try {
            connection = this.acquireConnection(ObservationBlock.class);
            message = ReadmeFileDBIO.checkOut(connection,
                              Config.getCfg().uniqueToTableId(run.getId()));

            e_mail = ReadmeFileDBIO.getUSDEmailAddress(connection,
                              Config.getCfg().uniqueToTableId(run.getId()));

        } catch(SQLException sqlex) {
           throw new ObjectIOException(sqlex);
        } finally {
            if(connection != null) this.releaseConnection(connection);
        }
      // notify the USD email address
      if ((e_mail != null) && (e_mail.length() > 0))
        try
        {
          sendEmail(e_mail, run.getProgId() + " Readme Checked Out ", "");
        }
        catch (MessagingException me) {
          stdlog_.error(me.getMessage());
        }
        return message;
    }
    

    public byte[] downloadInstrumentPackage(String instrument, float version)
    throws ObjectIOException{
        return null;
    }
    
    /** Returns the storage media */
    public Media getMedia() {
        return device_;
    }

    public synchronized long getNewId(Class aclass, long id) throws ObjectIOException
    {

      CallableStatement c_stmt = null;
      ResultSet rset = null;

      long obj_id;
      Config cfg = Config.getCfg();

      if (id != 0)
        return cfg.tableToUniqueId(cfg.uniqueToTableId(id), aclass);

      Connection connection = null;
      try
      {
        String db_name = Config.getCfg().getDbName(ObservationBlock.getSuffix());
        connection = this.acquireConnection(ObservationBlock.class);
        c_stmt = connection.prepareCall("{? = call " + db_name +
                "..opc_get_key(?)}");
        c_stmt.registerOutParameter(1, java.sql.Types.INTEGER);
        c_stmt.setString(2, "BUS_OBJ_ID");

        stdlog_.debug(">>>>>>>>>>>>> C Statement "+c_stmt);
        c_stmt.execute();

        c_stmt.getMoreResults();
        c_stmt.getMoreResults();

        rset = c_stmt.getResultSet();

        if (rset != null)
        {
          rset.next();
          stdlog_.debug(" !!!!!!!!! Config "+ Config.getCfg().tableToUniqueId(rset.getLong(1), aclass));
          obj_id = Config.getCfg().tableToUniqueId(rset.getLong(1), aclass);

        return obj_id;
      } else {
        throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
      }
    } catch (SQLException sqlex) {
            throw new ObjectIOException(sqlex);
    } finally {
        if (connection != null) {
            try {
               if (c_stmt != null) c_stmt.close();
            }    
                catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
            this.releaseConnection(connection);
            }
        }

      }
    }

    /** Gets an empty DirectoryNode representing a DbaseDirectoryNode volume
     * in the database.
     *
     * @param id not used at this time.
     * @param aclass not used at this time.
     */
    public DirectoryNode find(long id, Class aclass) {
        return this.getRoot();
    }
    
    /** Checks the given password against the current user ID.
     */
    public boolean loginUser(String password) throws ObjectIOException {

        Connection connection = null;
        PreparedStatement pStatement = null;
        
        try {
            connection = this.acquireConnection(ObservingRun.class);
            
            if(connection== null) stdlog_.debug("?? Connection is NULL");
 
            pStatement = connection.prepareStatement("SELECT item_password from " +
                                                     "eso_users WHERE id = ? AND " +
                                                     "item_password = ?");

            pStatement.setInt(1, this.getUserId());
            pStatement.setString(2,password);
            pStatement.execute();

            ResultSet result = pStatement.getResultSet();


            if(result.next()) return true;

        } catch(SQLException exc){
            stdlog_.error("SQLException", exc);
            StringBuffer ss = new StringBuffer().
                append("Cannot connect to the database server:\n");
            String constMessage = " in configuration file.";
            String errorMessageUserId    = ss.toString() + "invalid user ID or password" + constMessage;
            String errorMessagePassword  = ss.toString() + "password" + constMessage;

            SQLException trav = exc;        
            while(trav != null){
            	if(trav.getErrorCode() == 4002) {
					throw new ObjectIOException(exc, errorMessageUserId);
            	} else if (trav.getErrorCode() == 4067) {
					throw new ObjectIOException(exc, errorMessagePassword);
                }
                trav = trav.getNextException();
            }
			throw new ObjectIOException(exc);
        } catch(Exception exce) {
            exce.printStackTrace();
            stdlog_.debug("!! GET CLASS " + exce.getClass());
            throw new ObjectIOException(exce);
        } finally{

            if(connection != null) {
                try {
                    if(pStatement != null) pStatement.close();
                } catch(SQLException ex) { 
                    throw new ObjectIOException(ex);
                } finally {
                    this.releaseConnection(connection);
                }
            }
        }

        return false;
    }
    
    /* Reads an object from the database given its id and class.
     */
    public UnpackedStorableObject read(
			DirectoryNode node, long id, Class aclass)
			throws ObjectNotFoundException, ObjectIOException {
        stdlog_.debug("read DirectoryNode");
        return read(id,aclass);
    }

    public UnpackedStorableObject read(
			long id, Class aclass) throws ObjectNotFoundException, ObjectIOException {
        stdlog_.debug("read");
        UnpackedStorableObject object;
        
        stdlog_.debug("Reading handler " + aclass);
        DbaseIOHandler handler = registry_.getHandler(aclass);
        stdlog_.debug(" handler is " + handler.getClass().getName());
        Connection connection = null;
        Statement statement = null;
        long tableId = Config.getCfg().uniqueToTableId(id);
        stdlog_.debug(">>>>>>>>>>> Id "+tableId);
        try {
            stdlog_.debug(" Id "+tableId);
            connection = this.acquireConnection();
            statement = connection.createStatement();
            stdlog_.debug(" Id 2"+tableId);
            object = handler.read(connection, tableId);
        } catch (IOException exc) {
            stdlog_.error("",exc);
            throw new ObjectIOException(exc);
        } catch(SQLException exception){
            stdlog_.error("",exception);
            throw new ObjectIOException(exception);
        } catch (IllegalArgumentException iae) {
            stdlog_.error("",iae);
            throw new ObjectIOException(iae);
        } finally {
            if(connection != null) {
                try {
                    if(statement != null) statement.close();
                } catch(SQLException ex){
                    stdlog_.error("", ex);
                    throw new ObjectIOException(ex);
                } finally {
					this.releaseConnection(connection);
                }
            }
        }
        return object;
    }
 
           
    /** Reads objects from the database given a query and an object class.
     */
    public UnpackedStorableObject[] read(DirectoryNode node, String orderBySql,
			String whereSql, Class aclass) throws ObjectNotFoundException, ObjectIOException {
            return read(orderBySql, whereSql, aclass);
    }

    public UnpackedStorableObject[] read(String orderBySql,
			String whereSql, Class aclass) throws ObjectNotFoundException, ObjectIOException {
        stdlog_.info("WhereSql:"+whereSql+"; type="+aclass);
        
        UnpackedStorableObject[] array;
        
        DbaseIOHandler handler = registry_.getHandler(aclass);
        Connection connection = null;
        Statement statement = null;
		try {
            connection = this.acquireConnection();
            statement = connection.createStatement();
            array = handler.read(statement, whereSql, orderBySql);
        } catch (IOException exc) {
            exc.printStackTrace();
            throw new ObjectIOException(exc);
        } catch(SQLException exception){
            exception.printStackTrace();
            throw new ObjectIOException(exception);
        } catch(IllegalArgumentException iae) {
            iae.printStackTrace();
            throw new ObjectIOException(iae);
        } finally {
            if(connection != null) {
                try {
                    if(statement != null) statement.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    throw new ObjectIOException(ex);
                } finally {
					this.releaseConnection(connection);
                }
            }
        }
        return array;
    }
        
    /** Stores an object into the database.
     *
     * @param node not used at this time.
     * @param id not used at this time.
     * @param aclass used to split objects for storing.
     */
    public void write(DirectoryNode node, long id, Class aclass, UnpackedStorableObject obj)
    throws ObjectIOException {

        Connection connection = null;
        boolean committed = false;
        stdlog_.debug("WRITE: id=" + id + "(" + Config.getCfg().uniqueToTableId(id) + "); type=" + aclass);
        
        try {
            connection = this.acquireConnection();
            connection.setAutoCommit(false);
            this.store(connection, true, id, aclass, obj);
            connection.commit();
            committed = true;
        } catch(SQLException sqlex){
            try {
                if (connection != null) connection.rollback();
                }
            catch (SQLException sqlex2) {
               sqlex2.printStackTrace();
            }
            
            sqlex.printStackTrace();
            throw new ObjectIOException(sqlex);
        } finally {
            if(connection != null) {
                try {
                  if (!committed) connection.rollback();
                } catch (SQLException e) {
                  e.printStackTrace();
                }
                try{
                    connection.setAutoCommit(true);
                }catch(SQLException ee){ee.printStackTrace();}

                this.releaseConnection(connection);
            }
        }
    }

    // Actual storage operation
    private void store(Connection connection, boolean newObject, long id, Class aclass, UnpackedStorableObject obj)
    throws ObjectIOException {
        // split objects for storing.
        DbaseIOHandler handler = registry_.getHandler(aclass);
        System.out.println(handler.getManagedClass());
        Statement statement = null;
        stdlog_.debug("id in store method ------------------------------> "+id);
        long tableId = Config.getCfg().uniqueToTableId(id);
        
        try {
            stdlog_.debug("IS NEW " + newObject);
            // write objects to database.
            if (newObject) handler.write(connection, tableId, obj);
            else handler.update(connection, tableId, obj);
        } catch(SQLException exc) {
            try {
                connection.rollback();
                } 
            catch (SQLException e) {
                throw new ObjectIOException(e);
                }
            throw new ObjectIOException(exc);
        } catch (RuntimeException rex) {
            rex.printStackTrace();
            throw rex;
        } finally {
            try {
                if(statement != null) statement.close();
            } catch (SQLException se) {
                throw new ObjectIOException(se);
            }
        }
    }
    
    /** Stores a set of objects into the database.
     *
     */
    public void multiStore(MultiObjSpec[] args) throws ObjectIOException {

        Connection connection = null;
        boolean committed = false;
        stdlog_.debug("MULTISTORE: #objs = "+args.length);
        
        try {
            connection = this.acquireConnection();
            connection.setAutoCommit(false);
            for(int i = 0 ; i < args.length ; i++){
                stdlog_.debug("**************** mos index *********** "+i);    
                MultiObjSpec mos = args[i];
                if(mos.obj == null) 
                System.out.println("***************** There is a problem in multi *************");
                if(mos.obj.getObject() == null) 
                System.out.println("***************** There is a problem in multi *************");
                long id = mos.obj.getObject().getId();
                stdlog_.debug("multistore: obj " + i + " = "+id);
                this.store(connection, mos.isNew(), id, mos.getCls(), mos.obj);
            }
            connection.commit();
            committed = true;
        } catch(SQLException sqlex){
            try {
                connection.rollback();
                }
            catch (SQLException sqlex2) {
               sqlex2.printStackTrace();
            }
            throw new ObjectIOException(sqlex);
        } finally {
            if(connection != null) {
                try {
                  if (!committed) connection.rollback();
                } catch (SQLException e) {
                  e.printStackTrace();
                }
                try{
                    connection.setAutoCommit(true);
                }catch(SQLException ee){ee.printStackTrace();}

                this.releaseConnection(connection);
            }
        }
        CalibrationBlock cblk = this.getCalBlk(args);
		if (cblk != null) try {
			OBHistory.addEvent(Config.getCfg().uniqueToTableId(cblk.getId()), null, OHSApplication.getShortDesc(),
								(new Integer(cblk.getOwnerId()).toString()), cblk.getStatus());
		} catch (SQLException sx) {
			throw new ObjectIOException(sx);
		}
    }

    private CalibrationBlock getCalBlk(MultiObjSpec[] arg1) {

        StringBuffer ids = new StringBuffer();
        for(int i = 0 ; i < arg1.length ; i++) {
            if (arg1[i].getCls().equals(CalibrationBlock.class)||arg1[i].getCls().equals(ObservationBlock.class))
            {
              return((CalibrationBlock)arg1[i].obj.getObject());
            }
        }
        return(null);
    }

  /** Updates an object in the database.
     *
     * @param node not used at this time.
     * @param id not used at this time.
     * @param aclass used to split objects for storing.
     */
    public void update(DirectoryNode node, long id, Class aclass, UnpackedStorableObject obj)
    throws ObjectIOException {
        Connection connection = null;
        boolean committed = false;
        stdlog_.debug("UPDATE: id=" + id + "(" + Config.getCfg().uniqueToTableId(id) + "); type=" + aclass);
        
        try {
            connection = this.acquireConnection();
            connection.setAutoCommit(false);
            this.store(connection, false, id, aclass, obj);
            connection.commit();
            committed = true;
        } catch(SQLException sqlex){
            try {
                if (connection != null) connection.rollback();
                }
            catch (SQLException sqlex2) {
               throw new ObjectIOException(sqlex2);
            }
            throw new ObjectIOException(sqlex);
   		} catch (RuntimeException rex) {
            rex.printStackTrace();
            throw rex;
        } finally {
            if(connection != null) {
                try {
                  if (!committed) connection.rollback();
                } catch (SQLException e) {
                  e.printStackTrace();
                }
                try{
                    connection.setAutoCommit(true);
                }catch(SQLException ee){ee.printStackTrace();}

                this.releaseConnection(connection);
            }
        }
    }

    /** Deletes an object from the database.
     *
     * @param node not used at this time.
     * @param id not used at this time.
     * @param aclass the class type for the object to be deleted
     */
    public void delete(DirectoryNode node, long id, Class aclass)
    throws ObjectIOException {
        IdType idtype = new IdType(id, aclass);
        
        stdlog_.debug("DELETE: id=" + id + "(" + Config.getCfg().uniqueToTableId(id) + "); type=" + aclass);
        multiDelete(new IdType[] {idtype});
    }
    
    /** Deletes an object from the database. The object's ID is
     * used to determine its database ID.
     * @param aclass the class type for the object to be deleted
     */
    protected void delete(StorableObject obj, Class aclass)
    throws ObjectIOException {
        
        Config cfg = Config.getCfg();
        Connection connection = null;
        Statement statement = null;
        
        // delete from all a classes tables
        
        try {
            connection = this.acquireConnection();
            statement = connection.createStatement();
            long tableId = cfg.uniqueToTableId(obj.getId());
            DbaseIOHandler handler = registry_.getHandler(aclass);
            handler.delete(statement, obj);
            connection.commit();
        } catch(SQLException sqlex){
            try {
                connection.rollback();
            } catch (SQLException sqlex2) {
               sqlex2.printStackTrace();
            }
            throw new ObjectIOException(sqlex);
        } finally {
            if(connection != null) {
                try {
                    if(statement != null) statement.close();
                } catch(SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    this.releaseConnection(connection);
                }
            }
        }
		try {
			if (aclass.equals(CalibrationBlock.class)||aclass.equals(ObservationBlock.class)) {
				OBHistory.addEvent(Config.getCfg().uniqueToTableId(obj.getId()), null, OHSApplication.getShortDesc(),
								   (new Integer(this.getUserId()).toString()),
								   "P");
			}
		} catch (SQLException sx) {
			throw new ObjectIOException(sx);
		}
    }

    /** Deletes objects from the database. The objects' ID's are
     * used to determine their database IDs.
     */
    protected void multiDelete(IdType[] params)
    throws ObjectIOException {
        
        Config cfg = Config.getCfg();
        Connection connection = null;
        Statement statement = null;
        
        // delete from all a classes tables
        try {
            connection = this.acquireConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            for(int i = 0 ; i < params.length ; i++){
                long tableId = cfg.uniqueToTableId(params[i].id);
                registry_.getHandler(params[i].objType).delete(statement, tableId);
            }
            connection.commit();
        } catch(SQLException sqlex){
            try {
                if (connection != null) connection.rollback();
            } catch (SQLException sqlex2) {
               sqlex2.printStackTrace();
            }
            throw new ObjectIOException(sqlex);
        } finally {
            if(connection != null) {
                try {
                    connection.setAutoCommit(true);
                    if(statement!= null) statement.close();
                } catch(SQLException ex){
                    ex.printStackTrace();
                } finally {
					this.releaseConnection(connection);
                }
            }
        }
		try {
		 	for (int i = 0; i < params.length; i++) {
			 	if (params[i].objType.equals(CalibrationBlock.class)||params[i].objType.equals(ObservationBlock.class)) {
				 	OBHistory.addEvent(Config.getCfg().uniqueToTableId(params[i].id), null,
									   OHSApplication.getShortDesc(),
									   (new Integer(this.getUserId()).toString()),
									   "P");
										
			 	}
		 	}
		} catch (SQLException sx) {
		 	throw new ObjectIOException(sx);
		}
    }   
    
    /* Dummy method, this is a relation database.*/
    public void move(long id, Class aclass, DirectoryNode from, DirectoryNode tooNode)
    throws ObjectNotFoundException, ObjectIOException {
        return;
    }
    
	public void initialise() {}
    
    /** Dummy method, directories do not apply to a relational database.
     */
    public boolean createDirectory(
			DirectoryNode parentNode, long directoryId) {
        return false;
    }
    
    /** Dummy method, directories do not apply to a relational database.
     */
    public boolean moveDirectory(
			DirectoryNode fromNode, DirectoryNode toNode)
			throws ObjectNotFoundException {
        return false;
    }
    
    /** Dummy method, directories do not apply to a relational database.
     */
    public boolean deleteDirectory(DirectoryNode node) {
        return false;
    }
    
    /** Returns a summary of the stored objects below the given node.
     * This method scans all objects types known to the DbaseStorageMgr.
     *
     * @param node not used at this time.
     * @return an array of Summary objects.
     */
    public Summary[] listObjects(DirectoryNode node)
    		throws ObjectIOException {
        Summary[] partialList;
        Connection connection = null;
        Statement statement = null;
        Vector list = new Vector();
        Enumeration types = registry_.objectTypes();
        while (types.hasMoreElements()) {
            Class cls = (Class) types.nextElement();
            try {
                connection = null;
                connection = this.acquireConnection();
                statement = connection.createStatement();
				partialList = registry_.getHandler(cls).listObjects(statement);
                for(int i=0; i< partialList.length; i++){
                    list.addElement(partialList[i]);
                }
                statement.close();
                statement = null;
            } catch(SQLException exc) {
                exc.printStackTrace();
                throw new ObjectIOException(exc);
            } finally {
                if(connection != null) {
                   
                    try {
                        if(statement != null) statement.close();
                    } catch(SQLException exc) {
                        exc.printStackTrace();
                    } finally {
						this.releaseConnection(connection);
                    }
                }
            }
        }
        Summary[] totalList = new Summary[list.size()];
        list.copyInto(totalList);
        return totalList;
    }
    
    /** Returns a String describing this storage manager.
     */
    public String toString() {
        return "DbaseStorageMgr[rootNode=" + this.getRoot() + "]";
    }
    
    /** Updates an object in the database.
     *
     * @param o the object to be stored
     * @param aclass used to determine how to store the object into the
     * volume.
     */
    public void update(StorableObject o, Class aclass)
			throws ObjectIOException {
        CalibrationBlock cblk = null;
		String oldstatus = null;
		if (o instanceof CalibrationBlock) {
			cblk = (CalibrationBlock)o;
			oldstatus = cblk.getStatus();
		}
		DbaseIOHandler handler = registry_.getHandler(aclass);
        Connection connection = null;
        Statement statement = null;
        
        try {
            connection = this.acquireConnection();
            connection.setAutoCommit(false);            
            statement = connection.createStatement();
            handler.update(statement, o);
            connection.commit();
        } catch(SQLException sqlex) {
            try {
                connection.rollback();
            } catch (SQLException sqlex2) {
				throw new ObjectIOException(sqlex2);
            }
            throw new ObjectIOException(sqlex);
        } catch (RuntimeException rex) {
            rex.printStackTrace();
            try {
                if (connection != null) connection.rollback();
            } catch (SQLException exc) {
                exc.printStackTrace();
            }
            throw rex;
        } finally {
            try {
                if(statement != null) statement.close();
            } catch(SQLException ex){ 
                ex.printStackTrace();
            }

            if(connection != null) {
                try{
                    connection.setAutoCommit(true);
                }catch(SQLException ee){ee.printStackTrace();}

                this.releaseConnection(connection);
            }
        }
		try {
			if (cblk != null && (!oldstatus.equals(cblk.getStatus()))) {
				OBHistory.addEvent(Config.getCfg().uniqueToTableId(cblk.getId()), null,
									OHSApplication.getShortDesc(),
									(new Integer(Config.getCfg().getUserName()).toString()),
									cblk.getStatus());
			}
		} catch (SQLException sx) {
				throw new ObjectIOException (sx);
		}
    }

    public Readme populateReadmeFile(ObservingRun run) throws ObjectIOException
    {
        Connection connection = null;

        try
        {
          connection = this.acquireConnection(ObservationBlock.class);
          return ReadmeFileDBIO.read(connection, run);
        } catch (SQLException dbExc) {
            throw new ObjectIOException(dbExc);
        } catch(JDOMException jdomExc){
            throw new ObjectIOException(jdomExc);
        } catch(IOException ioExc){
            throw new ObjectIOException(ioExc);
        } finally {
          if (connection != null) this.releaseConnection(connection);
        }
    }
 public Readme populateReadmeFileReplicate(ObservingRun run) throws ObjectIOException
    {
        Connection connection = null;

        try
        {
          connection = this.acquireConnection(ObservationBlock.class);
          return ReadmeFileDBIO.readReadmeReplicate(connection, run);
        } catch (SQLException dbExc) {
            throw new ObjectIOException(dbExc);
        } catch(JDOMException jdomExc){
            throw new ObjectIOException(jdomExc);
        } catch(IOException ioExc){
            throw new ObjectIOException(ioExc);
        } finally {
          if (connection != null) this.releaseConnection(connection);
        }
    }

  public void setReadmeFileStatus(String status, long progId) throws ObjectIOException{

        Connection connection = null;

        ObjectIOException exc = null;
        try {
            connection = this.acquireConnection(ObservationBlock.class);
            ReadmeFileDBIO.setReadmeFileStatus(connection, status, progId);
            connection.commit();

        } catch(SQLException except){
            except.printStackTrace();
            try { connection.rollback(); }
            catch(SQLException ee){ee.printStackTrace();}

            exc = new ObjectIOException(except.getMessage());
        } catch(ObjectIOException exception){
            exc = exception ;
        }
        if(connection != null) {
            try{
               connection.setAutoCommit(true);
            }catch(SQLException ee){ee.printStackTrace();}

            this.releaseConnection(connection);
        }
        if(exc != null)
        throw exc;

    }

  // --- IoHandlers classes ------------------
   
    /** A registry for DbaseIOHandler objects to be used by a DbaseStorageMgr.
     */
    public static class HandlerRegistry {

        /* The user ID performing operations involving this
         * HandlerRegistry.
		 *
		 * @see org.renvivel.ohs.persistence.StorageManager
         */
        private int userId_;

        /** Creates an empty HandlerRegistry */
        public HandlerRegistry() { 
            initialiseRegistry();
        }
        
        /** Sets the user ID that is performing operations involving this
		 * HandlerRegistry.
         */
        public void setUserId(int userId) {
            userId_ = userId;
        }
        
        /** Returns the user ID associated with this HandlerRegistry.
		 *
		 * @return	The user ID of the current user
         */
        public int getUserId() {
            return userId_;
        }
        
        /** Sets up a registry of read/write handlers for objects to be stored.
         */
        protected void initialiseRegistry() {
            DbaseStorageMgr.stdlog_.debug("dbase.DbaseStorageMgr initialiseRegistry");
            register(new DbaseHandlerUnknown());
        }

        /** Returns an enumeration of object types known to
         * the DbaseStorageMgr volume.
         */
        public java.util.Enumeration objectTypes() {
            return ioHandlers_.keys();
        }
        
        private java.util.Hashtable ioHandlers_ = new java.util.Hashtable();
        
        /** Registers an IO Handler into the database storage manager.
         */
        protected void register(DbaseIOHandler handler) {
            DbaseStorageMgr.stdlog_.debug(" register handler : " + handler.getClass().getName());
            DbaseStorageMgr.stdlog_.debug("Registering class " + handler.getManagedClass());
            ioHandlers_.put(handler.getManagedClass(),handler);
            DbaseStorageMgr.stdlog_.debug(" done ");
        }
        
        /** Locates the registered DbaseIOHandler for a given
         * StorableObject subclass.
         * @param aClass the StorableObject subclass.
         * @return the DbaseIOHandler registered for the storable object
         * subclass, or null if no handler was registered.
         */
        private DbaseIOHandler lookup(Class aClass){
            return(DbaseIOHandler) ioHandlers_.get(aClass);
        }

        /** Returns a valid DbaseIOHandler for the given class. If the class
         * is not known to the handler registry then the default
         * DbaseHandlerUnknown object is returned.
         */    
        public DbaseIOHandler getHandler(Class aClass) {
            DbaseIOHandler retHandler;
            stdlog_.debug("!!!!!!!!!!!!!!!!!!!!!! Lookup Class !!!!!!!!!!!!!!!! "+aClass);
            retHandler = lookup(aClass);
            if (retHandler == null)
                retHandler = lookup(Object.class);
			retHandler.setUserId(this.getUserId());
            return retHandler;
        }
    }
}
