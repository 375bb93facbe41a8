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
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * <P> Abstract class implementing a database Storage Manager.</P>
 *
 * <P> As with all implementation of org.renvivel.ohs.persistence.StorageManager,
 * it is responsible for creating a reference to the root of a
 * hierarchical namespace. All object io is performed via the root.</P>
 *
 * This class is abstracted to allow different types of Storage 
 * Managers to be defined: sub-classes populate the handler registry
 * and provide the database connection.
 *
 * @see org.renvivel.ohs.persistence.StorageManager
 *
 */
public abstract class DbaseStorageMgr implements StorageManager {
  private static final String rcsid = "$Id: DbaseStorageMgr.java,v 1.23 2002/02/22 08:56:17 jsmith Exp $";

  private static Category stdlog_ = 
    Category.getInstance(DbaseStorageMgr.class);

  private DirectoryNode rootNode_;
  private int userId_;
private Media device_ = Media.DBASE;

  /**
   * Class to maintain a registry for object type to DbaseIOHandler lookups.
   */
   protected HandlerRegistry registry_;


  /**
   * Explicit definition of the storage media.
   */
   public DbaseStorageMgr (Media media) {
	// The default constructor runs first so the registry and root node exist before the media is
	// set.
	this ();
	this.device_ = media;
   }

  /**
   * Default constructor.
   */
   public DbaseStorageMgr () {
    super();
    // createRegistry is abstract and runs from this constructor, before any subclass field
    // initialisers.
    createRegistry();
    // create directory hierarchy. We only have a single root node
    rootNode_ = new DirectoryNode(-2L);
  }

/**
  * Method for creating the Handler Registry. Allows subclasses to populate
  * the registry with specialised objects.
  */
  protected abstract void createRegistry();

  /**
   * Set the user id. This is the person who initiated the IO operations
 * (eg. an OHS user).
   */
   public void setUserId(int userId) {
	userId_ = userId;
	// The id is copied into the registry, which passes it on to each handler it hands out.
	registry_.setUserId(userId);
   }

  /**
   * Get the user id. This is the person who initiated the IO operations
 *  eg. an OHS user.
   */
   public int getUserId() {
	return userId_;
   }



  /**
   * Method to get a database connection for the database holding
   * the objects of the given class.
   * 
   * @param  cls    the class of type {@link StorableObject}
   * 			the connection is required for
   *
   * @return the connection to the database
   * @exception ObjectIOException Thrown if the connection handle cannot be
   *                              obtained.
   */
protected Connection acquireConnection (Class cls) 
		throws ObjectIOException, SQLException {

    Config config = Config.getCfg ();

    // the connection properties
    String dbURL      = config.getUrl (SimpleStorableObject.getSuffix(cls));
    String dbUserName = config.getDbUserName ();
    String dbPassword = config.getDbPassword ();

    return ConnectionPool.getPool ().acquireConnection (dbURL,
						dbUserName, dbPassword);
 }

  /**
   * Method to get a database connection. This connection is used
   * for the read, write, update, delete and list operations of
   * the storage manager.
   * 
   * @return The database connection handle.
   * @exception SQLException Thrown if the connection handle cannot be
   *                              obtained.
   */
protected abstract Connection acquireConnection () 
		throws ObjectIOException, SQLException ;

  /**
   * Method to release a database Connection object.
   *
   * @param connection The Connection object to return to the pool.
   * @exception ObjectIOException thrown if an error occurs releasing the connection.
   */
protected void releaseConnection (Connection connection)
		throws ObjectIOException {
  	ConnectionPool.getPool ().releaseConnection (connection);
  }

  /**
   * Get a reference to the root of the persistent namespace.
   *
   * @return The root of the persistent object namespace.
   */
  public DirectoryNode getRoot() {
    return rootNode_;
  }


  /**
   * Verify whether a list of template versions are valid.
   * No template is reported as invalid.
   *
   * @return an array containing all invalid templates
   *         (zero length no invalid ones found)
   */
  public String[] verifyTemplateSignatures(TemplateVersionInfo tmplVersInfo[])
    throws ObjectIOException {
    return new String[0];
  }

  /**
   * get the current storage device.
   *
   * @return enumeration indicating the media used for io. 
   */
  public Media getMedia() {
    return device_;
  }

  /**
   * Generate a new unique identifier for a persistable object. If a
   * current identifier is given, it is converted to the unique identifier
   * for the given class; otherwise a new key is obtained from the
   * "opc_get_key" database procedure.
   *
   * @return An globally unique identifier.
   * @throws ObjectIOException unable to generate a new object identifier
   */
  public synchronized long getNewId(Class cls, long currentid) 
	throws ObjectIOException {
	// The method is synchronized, so one manager instance asks for new keys one at a time.
	Connection cn=null;
	CallableStatement ps=null;
	ResultSet rs=null;
	long retid=0;

	Config config = Config.getCfg ();

  // A non-zero current id is only converted between its table id and the unique id for cls, with
  // no database access; zero asks the database for a fresh key.
  if (currentid != 0) {
          retid =  config.tableToUniqueId(config.uniqueToTableId (currentid), 
			cls);
	} else {
  try {
        // acquire the connection
	// get the DB user name/password etc from the Config class
    	String objTable = Config.getCfg ().getDbName (ObservationBlock.getSuffix() );

        cn = acquireConnection (ObservationBlock.class);

	// The key procedure is called in the database named for the ObservationBlock suffix, whatever
	// class is asked for; the two dots join the database name and the procedure name in the call
	// syntax.
	String sql =  "{? = call "+ objTable+"..opc_get_key(?)}";
	ps = cn.prepareCall (sql);

 	ps.registerOutParameter (1, java.sql.Types.INTEGER);
 	ps.setString (2, "BUS_OBJ_ID");

	stdlog_.debug (">>>>>>>>>>>>> C Statement "+ps);
     	ps.execute();
  	// The two getMoreResults calls step past the update counts the procedure call returns ahead of
  	// its result set; getResultSet then yields the key row, or null if none is reached.
  	ps.getMoreResults();
  	ps.getMoreResults();
	rs = ps.getResultSet ();
	// A missing result set is reported as a failure rather than returning zero, since zero here
	// would look like "no current id".
	if (rs != null) { 
		// The value of next() is not checked, so an empty result set makes getLong fail and
		// surfaces as an ObjectIOException.
		rs.next ();
		stdlog_.debug (" !!!!!!!!! Config "+ config.tableToUniqueId(rs.getLong (1), 
			cls));
        	retid = config.tableToUniqueId(rs.getLong (1), 
			cls);
	} else {
        throw new ObjectIOException ("DbaseStorageMgr: could not generate a new database id");
	}
    }
    catch (SQLException ex) {
        throw new ObjectIOException (ex);
    } finally {
        // The statement is closed before the connection goes back to the pool; a failed close is
        // only printed, so the key already read is still returned.
        if (cn != null) { // ensure a connection is returned to the pool
            try {
		if(ps != null) ps.close();
            }
            catch (SQLException ex) {
	        // not fatal: report it and go on
		ex.printStackTrace();
            } finally {
	    	releaseConnection (cn);
	    }
        }
    }
	}
        return retid;
  }

  public DirectoryNode find(long id, Class type) {
    return getRoot();
  }


  /**
   * Check the given password against the one stored for the current user.
   *
   * @return true if the password matches.
   */
  public boolean loginUser(String passwd) 
	throws ObjectIOException  {

    Connection cn = null;
    PreparedStatement ps = null;

    try {
        // acquire the connection
	// get the Server user name/password etc from the Config class
        cn = acquireConnection (ObservingRun.class);

	String sql =  "SELECT item_password from eso_users WHERE id = ? AND item_password = ?";
	ps = cn.prepareStatement (sql);
	ps.setInt (1, getUserId());
	ps.setString (2, passwd);

	ps.execute();
	ResultSet rs = ps.getResultSet ();
	
	// Both id and password must match a row, so any row found means success; an unknown user and a
	// wrong password both give false.
	return rs.next (); // TRUE if there is at least 1 record
    } catch (SQLException ex) {
        String CONNECT_ERROR_MSG = "Cannot connect to the Database server: ";
        String CHECK_CONFIG_FILE = " in configuration file.";
        SQLException curEx = ex;
	// The whole chain of SQL exceptions is walked, since the code naming the login failure may sit
	// on a chained exception rather than the first one.
	while (curEx != null) {
	    // Codes 4002 and 4067 get their own messages naming the configuration file; any other code
	    // falls through to a plain wrapped exception.
	    if (curEx.getErrorCode() == 4002) {
        	throw new ObjectIOException (ex,
            		  CONNECT_ERROR_MSG + "invalid user ID" +
               		  CHECK_CONFIG_FILE);
	    } else if (curEx.getErrorCode() == 4067) {
        	throw new ObjectIOException (ex,
            		  CONNECT_ERROR_MSG + "invalid password" +
               		  CHECK_CONFIG_FILE);
	    }
	    curEx = curEx.getNextException();
	}

        throw new ObjectIOException (ex);
    } catch (Exception ex) {
        ex.printStackTrace();
        throw new ObjectIOException (ex);
    } finally {
        if (cn != null) { // ensure a connection is returned to the pool
            try {
		if(ps != null) ps.close();
            }
            catch (SQLException ex) {
            	// A failed close here throws, but the inner finally still releases the connection
            	// first.
            	throw new ObjectIOException (ex);
            } finally {
	    	releaseConnection (cn);
	    }
        }
    }

  }

  /**
   * Read an object from the store.
   *
   * @param node the directory node whose hierarchy is searched for the object.
   * @param objectId object identifier.
   * @param type type of object to be read.
   * @return Storable object stored under the specified identifier.
   * @exception ObjectIOException error occured during the retrieval of the object.
   * @exception ObjectNotFoundException no such object exists in store.
   */
  public UnpackedStorableObject read(DirectoryNode node, long objectId, 
					Class type)
    throws ObjectNotFoundException, ObjectIOException {
    stdlog_.debug( "read DirectoryNode");
      return read(objectId, type);
  }




/**
   * Read an object from the database, using the io handler registered
   * for the given type.
   *
   * @param internalId object identifier.
   * @param type type of object to be read.
   * @return Storable object stored under the specified identifier.
   * @exception ObjectIOException error occured during the retrieval of the object.
   * @exception ObjectNotFoundException no such object exists in store.
   */
  public UnpackedStorableObject read(long internalId, 
			 Class type)
    throws ObjectNotFoundException, ObjectIOException {
    DbaseIOHandler handler;
	stdlog_.debug( "read");
    // getHandler falls back to the handler registered for Object, so an unregistered type is read
    // by that default handler.
    handler = registry_.getHandler(type);
	stdlog_.debug( " handler is "+handler.getClass().getName());
    UnpackedStorableObject unpackedObject = null;
    Connection cn = null;
    Statement statement = null;

    // The handler works with table ids, so the unique id is converted before the read.
    long tableId = Config.getCfg().uniqueToTableId (internalId);

    try {
        // acquire the connection
        cn = acquireConnection ();
	statement = cn.createStatement ();
        unpackedObject = handler.read (statement, tableId);
    }
    catch (IOException ex) {
      stdlog_.error("", ex);
      throw new ObjectIOException(ex);
    }
    catch (SQLException ex) {
      stdlog_.error("", ex);
      throw new ObjectIOException(ex);
    } catch (IllegalArgumentException ex) {
      stdlog_.error("", ex);
      throw new ObjectIOException (ex);
    } finally {
        if (cn != null) { // ensure a connection is returned to the pool
            try {
		if (statement!=null) statement.close();
            }
            catch (SQLException ex) {
          	stdlog_.error("", ex);
            throw new ObjectIOException(ex);
        }
	    finally {
		  releaseConnection (cn);
      }
        }
    }
    return unpackedObject;
  }


  /**
   * Generic query method which does not require knowledge of object
 * tables or SQL. The queries are table specific and so not coded into the
 * caller.
   *
   * @param node the directory node whose hierarchy is searched for the objects.
   * @param orderBySql SQL fragment to be inserted into a SELECT ..WHERE
   *			..orderby clause
   * @param whereSql SQL fragment to be inserted into a SELECT ..WHERE clause
   * @param objectCls type of object to be read.
   * @return Array of storable objects matching the specified criteria.
   * @exception ObjectIOException error occured during the retrieval of the objects.
   * @exception ObjectNotFoundException no matching objects.
   */

  public UnpackedStorableObject[] read(DirectoryNode node, 
                String orderBySql, String whereSql, Class objectCls)
	throws ObjectNotFoundException, ObjectIOException {
	return read (orderBySql, whereSql, objectCls); 
  }


  /**
   * Returns an array of the objects of a given type which match
   * the given SQL "where" clause, in the order given by the
   * "order by" clause. Both fragments are passed to the io handler
   * registered for the type.
   */
  public UnpackedStorableObject[] read (String orderBySql, String whereSql, Class objectCls) 
				throws ObjectNotFoundException, 
				ObjectIOException {
stdlog_.info( "WhereSql:"+whereSql+"; type="+objectCls);

        DbaseIOHandler handler ;

        handler = registry_.getHandler (objectCls);

	UnpackedStorableObject versionedObjs [] = null;
    	Connection cn = null;
	Statement statement=null;

    	try {
        // acquire the connection
        	cn = acquireConnection ();

		statement = cn.createStatement ();
		// Both SQL fragments are handed to the handler as given, so callers must supply text that
		// is valid SQL for that handler's tables.
		versionedObjs = handler.read (statement, whereSql, orderBySql); 
    	} catch (IOException ex) {
		ex.printStackTrace();
        	throw new ObjectIOException (ex);
    	} catch (SQLException ex) {
		ex.printStackTrace();
        	throw new ObjectIOException (ex);
    	} catch (IllegalArgumentException ex) {
		ex.printStackTrace();
		throw new ObjectIOException (ex);
    	} finally {
        	if (cn != null) { // ensure a connection is returned to the pool
            	try {
		    if (statement!=null) statement.close();
        	} catch (SQLException ex) {
		    ex.printStackTrace();
        	    throw new ObjectIOException(ex);
	    	} finally {
	    		releaseConnection (cn);
	    	}
        	}
    	}
        return versionedObjs; 
  }


  /**
   * Write an object to the store.
   *
   * @param node the directory node where object to be written.
   * @param objectId unique identifier for the object.
   * @param type type of object to be stored.
   * @param inObj object to be stored.
   * @exception ObjectIOException the write operation for the object failed.
   */
  public void write(DirectoryNode node, long objectId, Class type, 
		UnpackedStorableObject inObj)
    throws ObjectIOException {

  	Connection cn = null;
  	boolean committed = false;

	stdlog_.debug("WRITE: id="+objectId+"("+Config.getCfg().uniqueToTableId(objectId)+"); type="+type);
	try {
			
		cn  = acquireConnection ();
		// Auto-commit is switched off so the handler's statements commit or roll back as one unit;
		// the finally block switches it back on before the connection returns to the pool.
		cn.setAutoCommit (false);

		store (cn, true, objectId, type, inObj);
    		cn.commit ();
    		committed = true;

    	} catch (SQLException ex) {
       		try {
           		// A failed rollback is only printed, so the original SQL error is the one
           		// reported.
           		if (cn != null) cn.rollback();
       		} catch (SQLException newEx) {
			newEx.printStackTrace();
       		}
		ex.printStackTrace();
        	throw new ObjectIOException (ex);

    	} finally {
        	if (cn != null) {
            		try {
		    		if (!committed) cn.rollback ();
            		} catch (SQLException ex) {
				ex.printStackTrace();
        		}
            		try {
		    		cn.setAutoCommit (true);
            		} catch (SQLException ex) {
				// ignore and release connection
				ex.printStackTrace();
        		}
	    		releaseConnection (cn);
		}
    	}
   }

  /**
   * Internal method used to store an object to a database connection.
   * The database connection is managed by the calling method.
   *
   * @param version true to write a new object, false to update an existing one.
   * @param objectId unique identifier for the object.
   * @param type type of object to be stored.
   * @param inObj object to be stored.
   * @exception ObjectIOException the write operation for the object failed.
   */
  private void store(Connection cn, boolean version, long objectId, Class type, UnpackedStorableObject inObj)
	  throws ObjectIOException {

      DbaseIOHandler handler = registry_.getHandler(type);
      long tableId = Config.getCfg().uniqueToTableId (objectId);

      Statement statement = null;
      try {
         statement = cn.createStatement ();
	 if (version){
         	handler.write (statement, tableId, inObj);
        } else {
         	handler.update (statement, tableId, inObj);
        }
      } catch (SQLException ex) {
        // On SQL failure the whole connection transaction is rolled back at once, so earlier
        // objects of a multiStore batch are undone too.
        try {
		cn.rollback ();
	} catch (SQLException ex0) {
        	throw new ObjectIOException(ex0);
    	}
        throw new ObjectIOException(ex);
      }catch (RuntimeException ex) {
	ex.printStackTrace();
       	// Runtime exceptions are printed and rethrown unchanged, so the caller's finally still
       	// restores auto-commit and releases the connection.
       	throw ex;
      } finally {
          // The statement is closed even on failure; an error in closing is thrown from here and
          // replaces any exception already in flight.
          try {
             if(statement != null) { statement.close(); }
          } catch (SQLException ex1) {
             throw new ObjectIOException(ex1);
          }
      }

  }

  /**
   * Write a collection of objects to the store in a single transaction.
   * Each object is either written as a new object or updated,
   * as given by its specification.
   *
   * @param objects array of objects to be stored.
   * @exception ObjectIOException the write operation for one of the objects failed.
   */
  public void multiStore (MultiObjSpec objects[]) throws ObjectIOException {
  	Connection cn = null;
  	boolean committed = false;

	stdlog_.debug("MULTISTORE: #objs = "+objects.length);

	try {
			
		cn  = acquireConnection ();
		cn.setAutoCommit (false);

		// All objects go through one connection and one commit; a failure on any object leaves
		// none of them stored.
		for(int i=0;i<objects.length;i++) {
		MultiObjSpec obj = objects[i];
		// The id comes from the wrapped object itself, not from the spec, and isNew picks write
		// over update.
		long objectId = obj.obj.getObject().getId();
		stdlog_.debug("multistore: obj "+i+" = "+objectId);
		store (cn, obj.isNew, objectId, obj.cls, obj.obj);
		}

    		cn.commit ();
    		committed = true;

	}  catch (SQLException ex) {
       		try {
           		if (cn != null) cn.rollback();
       		} catch (SQLException newEx) {
			newEx.printStackTrace();
       		}
        	throw new ObjectIOException (ex);

    	} finally {
        	if (cn != null) {
            		try {
		    		if (!committed) cn.rollback ();
            		} catch (SQLException ex) {
				ex.printStackTrace();
        		}
            		try {
		    		cn.setAutoCommit (true);
            		} catch (SQLException ex) {
				// ignore and release connection
				ex.printStackTrace();
        		}
	    		releaseConnection (cn);
		}
    	}
   }

  /**
   * Update an object to the store over writing the version that exists.
   *
   * @param node directory node maintaing reference to the object.
   * @param objectId unique identifier for the object.
   * @param type type of object to be stored.
   * @param inObj object to be stored.
   * @exception ObjectIOException the update operation for the object failed.
   */
  public void update(DirectoryNode node, long objectId, Class type, 
		UnpackedStorableObject inObj)
    throws ObjectIOException {
  	Connection cn = null;
  	boolean committed = false;

	stdlog_.debug("UPDATE: id="+objectId+"("+Config.getCfg().uniqueToTableId(objectId)+"); type="+type);
	try {
			
		cn  = acquireConnection ();
		cn.setAutoCommit (false);

		store (cn, false, objectId, type, inObj);

    		cn.commit ();
    		committed = true;

    	} catch (SQLException ex) {
       		try {
           		if (cn != null) cn.rollback();
       		} catch (SQLException newEx) {
        		// Unlike write, a failed rollback here is thrown and hides the original error.
        		throw new ObjectIOException(newEx);
       		}
        	throw new ObjectIOException (ex);
	}catch (RuntimeException ex) {
		ex.printStackTrace();
	       	throw ex;
      	} finally {
        	if (cn != null) {
            		try {
		    		if (!committed) cn.rollback ();
            		} catch (SQLException ex) {
				ex.printStackTrace();
        		}
            		try {
		    		cn.setAutoCommit (true);
            		} catch (SQLException ex) {
				// ignore and release connection
				ex.printStackTrace();
        		}
	    		releaseConnection (cn);
		}
    	}
  }

  /**
   * Delete an object from the store.
   *
   * @param node directory node maintaining reference to the object.
   * @param objectId unique identifier for the object which will be deleted.
   * @param type class of the object to be deleted.
   * @exception ObjectIOException the delete operation for the object failed.
   */
  public void delete(DirectoryNode node, long objectId, Class type)
    throws ObjectIOException {

	// use the "multiple" delete case
	IdType objs[] = { new IdType(objectId, type) };

	stdlog_.debug("DELETE: id="+objectId+"("+Config.getCfg().uniqueToTableId(objectId)+"); type="+type);
	
	multiDelete (objs);
  }

  /**
   * Delete a collection of objects from the store in a single transaction.
   */
  protected void multiDelete(IdType objs[]) throws ObjectIOException {
    	Config config = Config.getCfg ();
    	Connection cn = null;
	Statement sm = null;
	try {
			
		cn  = acquireConnection ();
		cn.setAutoCommit (false);

		sm = cn.createStatement ();
		// One statement serves every handler in the batch; an empty array just commits an empty
		// transaction.
		for(int i=0;i<objs.length;i++) {
			long tableId = config.uniqueToTableId (objs[i].id);

      			DbaseIOHandler handler = registry_.getHandler(objs[i].objType);

	      		handler.delete (sm, tableId);
		}

    		cn.commit ();

    	} catch (SQLException ex) {
       		try {
           		if (cn != null) cn.rollback();
       		} catch (SQLException newEx) {
			newEx.printStackTrace();
       		}
        	throw new ObjectIOException (ex);

    	} finally {
        	if (cn != null) {
            		try {
		    		// Auto-commit is restored before the statement is closed; if restoring fails
		    		// the statement close is skipped, but the connection is still released.
		    		cn.setAutoCommit (true);
				if (sm!=null) sm.close();
            		} catch (SQLException ex) {
				// ignore and release connection
				ex.printStackTrace();
        		} finally {
	    			releaseConnection (cn);
	    		}
		}
    	}
  }

  /**
   * Moving objects within the store is not supported; this does nothing.
   *
   * @param objectId object to be moved to a new location.
   * @param type class of object which is to be moved.
   * @param srcNode source node for the object (if known).
   * @param targetNode destination node for the object (if known).
   */
  public void move(long objectId, Class type, 
		DirectoryNode srcNode, DirectoryNode targetNode)
    throws ObjectNotFoundException, ObjectIOException {
  }

  /**
  * Default initialisation of the store; nothing to do.
  */
  public void initialise() {
  }

    /**
     * Directories are not supported by the database store.
     *
     * @param curNode directory to be created.
     * @param dirName relative name of a directory.
     * @return always false.
     */
    public boolean createDirectory(DirectoryNode curNode, long dirName) {
	return false;
    }

    /**
     * Directories are not supported by the database store.
     *
     * @param srcNode source directory.
     * @param targNode destination directory.
     * @return always false.
     */
  public boolean moveDirectory(DirectoryNode srcNode, DirectoryNode targNode) 
    throws ObjectNotFoundException {
    return false;
  }

    /**
     * Directories are not supported by the database store.
     *
     * @param curNode directory to be deleted.
     * @return always false.
     */
  public boolean deleteDirectory(DirectoryNode curNode) {
    return false;
  }

    /**
     * List the objects of all registered types in the store.
     *
     * @param curNode directory whose contents are to be listed.
     * @return An array of summaries for the stored objects.
     */
  public Summary[] listObjects(DirectoryNode curNode)
    throws ObjectIOException {
    Enumeration types = registry_.objectTypes();
    Vector summaries = new Vector();
    Summary objects[];
    Connection cn = null;
    Statement statement = null;

    // Each registered type gets its own connection, released before the next type is listed, so a
    // failure part way stops the listing with no partial result.
    while (types.hasMoreElements ()) {
      Class objType = (Class)types.nextElement();
      try {
          cn = null;
          cn = acquireConnection ();
	  statement = cn.createStatement ();

	  DbaseIOHandler handler = registry_.getHandler(objType);
	  objects = handler.listObjects(statement);
	  int i;
	  for(i=0;i<objects.length;i++) {
	    summaries.addElement(objects[i]);
	  }
	  // The statement is closed and cleared on success so the finally block does not close it a
	  // second time.
	  statement.close ();
	  statement = null;

      } catch (SQLException ex) {
	 ex.printStackTrace();
      	 throw new ObjectIOException (ex);
      } finally {
          if (cn != null) {
              try {
		  if (statement!=null) statement.close();
              } catch (SQLException ex) {
	 	  ex.printStackTrace();
              } finally {
		  releaseConnection (cn);
	      }
          }
      }

    }
    // Summaries from all types are merged in one array in enumeration order, which a Hashtable
    // does not fix.
    objects = new Summary[summaries.size()];
    summaries.copyInto(objects);
    return objects;
  }

    public String toString() {

	StringBuffer strb = new StringBuffer();
	strb.append("DbaseStorageMgr[rootNode=").append(getRoot()).append("]");

	return strb.toString();
    }


  /**
   * Method to update an entry in the the SQL Database.
   *
   * @param obj the object to be updated.
   * @param clType The Class of an entry in the the SQL Database to be updated.
   * @exception ObjectIOException the update operation for the object failed.
   */
  public void update (StorableObject obj, Class clType) 
	throws ObjectIOException  {
      DbaseIOHandler handler;

      handler = registry_.getHandler(clType);

       Connection  cn = null;
       Statement   statement = null;

    try {
	cn = acquireConnection ();
	cn.setAutoCommit (false);
    	statement = cn.createStatement ();

	// we have to get the right helper method of the right object
        handler.update (statement, obj);

	cn.commit ();
    } catch (SQLException ex) {
       	try {
       	   if (cn != null) cn.rollback();
	} catch (SQLException newEx) {
	    throw new ObjectIOException(newEx);
	}
	throw new ObjectIOException(ex);
    } catch (RuntimeException ex) {
		ex.printStackTrace();
		try {
		    if (cn != null) cn.rollback();
		} catch (SQLException newEx) {
		    newEx.printStackTrace();
		}
		throw ex;
   } finally {
	// The statement is closed before auto-commit is restored and the connection released; errors
	// in either step are only printed.
	try {
        	if (statement != null){ 
			statement.close();
		}
       	} catch (SQLException newEx) {
	 	newEx.printStackTrace();
	}
        if (cn != null) {
            try {
		cn.setAutoCommit (true);
            } catch (SQLException ex) {
		ex.printStackTrace();
            }
	    releaseConnection (cn);
	}
    }

  }

    /**
     * Check in a collection of status information objects.
    */
  public abstract void checkIn(MultiObjSpec statusInfo[])
        throws ObjectIOException;

    /**
     * Check out a collection of status information objects,
     * given by identifier and type.
    */
  public abstract void checkOut(IdType statusInfo[])
        throws ObjectNotFoundException, ObjectIOException;


  /**
   * Maps each managed class to its io handler; the handler registered for Object serves any class
   * without one of its own.
   */
  public static class HandlerRegistry {

    private int userId_;

    /**
     * Hashtable for registering object type specific IO handlers.
     */
    private Hashtable ioHandlers_;

    /**
     * Default constructor (initialises hashtable).
     */
    public HandlerRegistry() {
      super();
      ioHandlers_ = new Hashtable();
      // Called from the constructor, so an overriding subclass method runs before the subclass's
      // own fields are initialised.
      initialiseRegistry();
    }

    /**
     * Set the user id. This is the person who initiated the IO operations
 * (eg. an OHS user).
     */
    public void setUserId(int userId) {
	userId_ = userId;
    }


    /**
     * Get the user id. This is the person who initiated the IO operations
 * (eg. an OHS user).
     */
    public int getUserId() {
	return userId_;
    }


    /**
     * Populate the registry with the IO handlers for the basic
     * types of persistable component.
     */
     protected void initialiseRegistry() {
       register(new DbaseHandlerUnknown ());
     }

    /**
     * Get an enumeration of object types handled.
     *
     * @return enumeration of registry keys.
     */
    public Enumeration objectTypes() {
      return ioHandlers_.keys();
    }

    /**
     * Register an io handler for the type it manages.
     *
     * @param handler IO handler for the specified object type.
     */
    protected void register (DbaseIOHandler handler) {
	stdlog_.debug( " register handler : " + handler.getClass().getName ());

      // The key is the handler's managed class, so registering a second handler for the same class
      // replaces the first.
      ioHandlers_.put(handler.getManagedClass (),handler);

    }

    /**
     * Retrive the io handler registered for exactly the specified type.
     * A null is returned if no class/handler pair is registered.
     *
     * @param forType class associated with the required io handler.
     * @return appropriate io handler.
     */
    private DbaseIOHandler lookup (Class forType) {
      return (DbaseIOHandler) ioHandlers_.get(forType);
    }

    /**
     * Retrive the io handler corresponding to the specified type.
     * If no class/handler pair is registered, the "default handler"
     * registered under the java.lang.Object class is used.
     *
     * @param forType class associated with the required io handler.
     * @return appropriate io handler.
     */
    public DbaseIOHandler getHandler (Class forType) {

      DbaseIOHandler rtn = lookup (forType);
      if (rtn == null) {
        // If no handler is registered under Object either, rtn stays null and the next line throws
        // NullPointerException.
        rtn = lookup (Object.class);
      }

      // The registry's user id is pushed into the shared handler on every lookup, so the handler
      // carries the id of the last setUserId call.
      rtn.setUserId(getUserId());
      
      return rtn;
    }

  }
}
