/*
 * Abstract JDBC storage manager in which every operation takes a pooled connection, hands the SQL
 * work to a DbaseIOHandler chosen by object class from the HandlerRegistry, and releases the
 * connection in a finally block. Callers pass unique ids, which are turned into table ids through
 * Config before a handler sees them. Writes, updates, multi-object stores and multi-deletes switch
 * off auto-commit, commit on success, roll back when no commit happened, and restore auto-commit
 * before the connection goes back to the pool. After blocks are stored or deleted, an OBHistory
 * event is added, and readme check-in, check-out and submission send plain-text mail. Subclasses
 * must supply createRegistry, which the constructor calls first, and the no-argument
 * acquireConnection.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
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

/**
 * Abstract class for all storage manager that have database
 * backends of some kind. Needs to be extended to allow talking to
 * particular kind of database - for example, Oracle.
 */
public abstract class DbaseStorageMgr implements StorageManager {
  //
  // MEMBER VARIABLES
  //
  
  private static final String rcsid = 
    "$Id: DbaseStorageMgr.java,v 1.56 2004/11/22 01:20:46 jdoe Exp $";
  
  /**
   * Static so the nested HandlerRegistry can log through the same logger without an outer
   * instance.
   */
  private static Logger stdlog_ = Logger.getLogger(DbaseStorageMgr.class);

  /**
   * Fixed node with id -2; getRoot and find both hand it back, because this manager keeps no
   * directory tree.
   */
  private DirectoryNode rootNode_;
  /**
   * Kept in step with the registry by setUserId; loginUser and the deletion history events read
   * it, and it is 0 until setUserId is called.
   */
  private int userId_;
  /**
   * Defaults to DBASE; only the Media constructor replaces it, and getMedia reports it.
   */
  private Media device_ = Media.DBASE;
  /**
   * Left unset here and filled by the subclass's createRegistry; every read, write, delete and
   * listing depends on it being non-null.
   */
  protected HandlerRegistry registry_;


  //
  // CONSTRUCTORS
  //
  public DbaseStorageMgr(Media device) {
    // The no-argument constructor runs first, so the registry and root node exist before the
    // device is replaced.
    this();
    this.device_ = device;
  }

  public DbaseStorageMgr() {
    // Overridable call made from a constructor: it runs before the subclass's own field
    // initializers, so its implementation must not rely on subclass fields.
    createRegistry();
    this.rootNode_ = new DirectoryNode(-2L);
  }

  //
  // ABSTRACT methods to be overridden by subclasses
  //
  protected abstract void createRegistry() ;

  //
  // PUBLIC METHODS
  //
  public void setUserId(int userId) { 
    // The id is also pushed into the registry, so that each handler returned by getHandler is
    // stamped with this user.
    userId_ = userId;
    registry_.setUserId(userId);
  }
  public int getUserId() { return userId_; }

  /*
   * Method to acquire a connection
   *
   * Inputs
   * ------
   *  cls - A class instance required to get the table suffix for 
   *        identifying the table we wish to connect to
   *
   * Return
   * ------
   *  Connection - A connection to the database 
   *
   */
  protected Connection acquireConnection(Class cls) 
    throws ObjectIOException, SQLException {
    String url = null;
    String un = null;
    String pw = null;
    // URLs differ per class suffix, while the user name and password are the same for every
    // database.
    Config c = Config.getCfg();

    // The class's table suffix picks the URL, so different object families can live in different
    // databases; read, write and delete use the no-argument variant instead.
    url = c.getUrl(BusinessObject.getSuffix(cls));

    un = c.getDbUserName();
    pw = c.getDbPassword();
    stdlog_.debug(
      "The url: \"" + url + "\" the user \"" + un + "\" "
    );
    
    // The pool owns the connection; every caller must hand it back through releaseConnection,
    // which each method here does in a finally block.
    return ConnectionPool.getPool().acquireConnection(url, un, pw);
  }

  /*
   * Method to acquire a connection
   *
   * Inputs
   * ------
   *  none
   *
   * Return
   * ------
   *  Connection - A connection to the database 
   *
   */
  protected abstract Connection acquireConnection()
    throws ObjectIOException, SQLException ;

  protected void releaseConnection(Connection c) throws ObjectIOException {
    ConnectionPool.getPool().releaseConnection(c);
  }

  public DirectoryNode getRoot() { return rootNode_; }

  public String[] verifyTemplateSignatures(TemplateVersionInfo[] versions) 
    throws ObjectIOException {
    // TODO not implemented
    return new String[0];
  }


  public FindingChart []
    populateFindingCharts(long obid) throws ObjectIOException {
    
    Connection conn = null;
    SQLException serr = null;

    try {
      conn = acquireConnection(ObservationBlock.class);
      // The unique id is turned into a table id before the lookup, and the connection is chosen by
      // the ObservationBlock suffix.
      return org.renvivel.ohs.dbase.phase2.FindingChartsDBIO.read(conn, Config.getCfg().uniqueToTableId(obid),true);
    } catch (SQLException se) {
      // The SQL error is kept instead of thrown, so the finally block releases the connection
      // before the method fails below with only the message.
      serr = se;
    } catch (IOException ie) {
      throw new ObjectIOException(ie);
    } catch (ObjectNotFoundException onfe) {
      throw new ObjectIOException(onfe);
    } finally {
      if(conn != null) releaseConnection(conn);
    }
    // Reached only after a SQLException, since every other path either returns or throws inside
    // the try.
    throw new ObjectIOException(serr.getMessage());
  }



  public void checkInReadme(ObservingRun o) throws ObjectIOException {
   
    Connection conn = null;
    String email = null;
    // Stays false if anything fails before the commit, and that tells the finally block to roll
    // back.
    boolean committed = false;
    try {
      conn = acquireConnection(ObservationBlock.class);
      conn.setAutoCommit(false);
      // The writer returns the address that the confirmation mail is sent to further down.
      email = org.renvivel.ohs.dbase.phase2.ReadmeFileDBIO.write(conn,o);
      conn.commit();
      committed = true;
      conn.setAutoCommit(true);
    } catch (SQLException se) {
      se.printStackTrace();
      throw new ObjectIOException(se);
    } catch (IOException ie) {
      ie.printStackTrace();
      throw new ObjectIOException(ie);
    } catch (ObjectNotFoundException onfe) {
      onfe.printStackTrace();
      throw new ObjectIOException(onfe);
    } finally {
      if(conn != null) {
        try {
          // Runs only for uncommitted work, including runtime exceptions that none of the catch
          // blocks handle.
          if (!committed) conn.rollback();
        } catch (SQLException SQLE2) {
          SQLE2.printStackTrace();
        }
        try {
          conn.setAutoCommit(true);
        } catch (SQLException SQLE2) {
          SQLE2.printStackTrace();
        }
        releaseConnection(conn);
      }
    }



     //This sends mail to the user to inform them of the check in
     MailManagement mgr = new MailManagement();
     // The mail is sent only after the connection is released, so the pool is not held during
     // SMTP. A mail failure is only printed, and the committed check-in stays in place.
     AppConfig ac = AppConfig.getAppConfig();
     mgr.setSmtpHost(ac.getSmtpName());
    try {

      stdlog_.debug("Seding Mail "+email);
      mgr.postTextPlainMail(email,"",o.getProgId()+" CHECKED IN ",
                                "Readme file checked in please run OT for details");
    } catch(javax.mail.MessagingException MEXE) {

      MEXE.printStackTrace();
    }
  
  }

  public void usdSubmit(ObservingRun o) throws ObjectIOException {
   
    Connection conn = null;
    try {
      conn = acquireConnection(ObservationBlock.class);
      // Both counts are read with the same connection for the run's table id; zero or a negative
      // value counts as missing.
      int onReadme = org.renvivel.ohs.dbase.phase2.ReadmeFileDBIO.getReadmeExists(conn,Config.getCfg().uniqueToTableId(o.getId()));
      int onOB     = org.renvivel.ohs.dbase.phase2.ReadmeFileDBIO.getHasObs(conn,Config.getCfg().uniqueToTableId(o.getId()));
      System.out.println("COUNT README "+onReadme);
      // The case where both are missing is tested first, so its message names both. For example,
      // onOB 3 with onReadme 0 skips the first two branches and reports only the missing readme.
      if(onOB<=0&&onReadme<=0){
       // This ObjectIOException is not caught by the SQLException handler; it leaves through the
       // finally block, so the connection is released and no mail is sent.
       throw new ObjectIOException(" No OBs or Readme have been submiited for this run. usd-submit failed");
      }else if(onOB<=0){
       throw new ObjectIOException(" No OBs have been submitted for this run. usd-submit failed");
      }else if(onReadme<=0){
       throw new ObjectIOException(" No Readme has been submitted for this run. usd-submit failed");
      }
    } catch (SQLException se) {
      se.printStackTrace();
      throw new ObjectIOException(se);
    } finally {
      if(conn != null) releaseConnection(conn);
    }



     //This informs the submission address that the user has completed submission
     MailManagement mgr = new MailManagement();
     AppConfig ac = AppConfig.getAppConfig();
     mgr.setSmtpHost(ac.getSmtpName());
    try {

      // The recipient is the submission address from AppConfig, not the user, and mail errors do
      // not fail the submission.
      mgr.postTextPlainMail(ac.getP2PPSubmit(),"",o.getProgId()+" CHECKED IN ",
                                "User has completed submission");
    } catch(javax.mail.MessagingException MEXE) {

      MEXE.printStackTrace();
    }
  
  }



  public String checkOutReadme(ObservingRun o) throws ObjectIOException {
   
    Connection conn = null;
    String readme = null;
    String usdEmail = null;
    try {
      conn = acquireConnection(ObservationBlock.class);
      // The readme text and the notification address come from the same connection before it is
      // released.
      readme = org.renvivel.ohs.dbase.phase2.ReadmeFileDBIO.checkOut(conn,Config.getCfg().uniqueToTableId(o.getId()));
      usdEmail = org.renvivel.ohs.dbase.phase2.ReadmeFileDBIO.getUSDEmailAddress(conn,Config.getCfg().uniqueToTableId(o.getId()));
    } catch (SQLException se) {
      throw new ObjectIOException(se);
    } catch (IOException ie) {
      throw new ObjectIOException(ie);
    } catch (ObjectNotFoundException onfe) {
      throw new ObjectIOException(onfe);
    } finally {
      if(conn != null) releaseConnection(conn);
    }


     //This informs USD that the readme has been checked out
     MailManagement mgr = new MailManagement();
     AppConfig ac = AppConfig.getAppConfig();
     mgr.setSmtpHost(ac.getSmtpName());
     try {

      stdlog_.debug("Seding Mail "+usdEmail);
      // Sent after the connection is released; the readme is returned even when mailing fails.
      mgr.postTextPlainMail(usdEmail,"",o.getProgId()+" README CHECKED OUT ",
                                "Readme checked out");
    } catch(javax.mail.MessagingException MEXE) {

      MEXE.printStackTrace();
    }
    return readme;
  }

  /**
   * Gives null for every instrument name and version.
   */
  public byte [] downloadInstrumentPackage(String instName, float version) throws ObjectIOException {return null;}


  public Media getMedia() { return device_; }

  /**
   * Synchronized, so concurrent id requests on one manager are served one at a time. A non-zero id
   * is only re-encoded for cls from its existing table id, with no database access. Zero asks the
   * database for a fresh key.
   */
  public synchronized long getNewId(Class cls, long id) throws ObjectIOException {
 
    Connection conn = null;
    CallableStatement cs = null;
    long  tableId = 0;
    Config c = Config.getCfg();
    long newId = 0;
    PreparedStatement idStmt = null;

    if(id != 0 ){
      tableId = c.uniqueToTableId(id);
      newId = c.tableToUniqueId(tableId,cls);
      return newId;
    } else {
      try {
        // The procedure is looked up in the database named for the ObservationBlock suffix,
        // whatever cls is.
        String un = Config.getCfg().getDbName(ObservationBlock.getSuffix());
        conn = acquireConnection(ObservationBlock.class);
        // The db..procedure form calls opc_get_key in that database with the default owner.
        cs = conn.prepareCall("{? = call "+un+"..opc_get_key(?)}");
        // The return slot is registered, but the key is taken from a result set further down, not
        // from this out parameter.
        cs.registerOutParameter(1,java.sql.Types.INTEGER);
        cs.setString(2,"BUS_OBJ_ID");
        stdlog_.debug(">>>>>>>>>>>>> C Statement "+cs);
        cs.execute();
        // The two calls step past the procedure's earlier results to reach the one carrying the
        // key, so this depends on the order in which the procedure emits its results.
        cs.getMoreResults();
        cs.getMoreResults();
        ResultSet rs = cs.getResultSet();
        if(rs != null) {
          rs.next();
          stdlog_.debug(" !!!!!!!!! Config "+ Config.getCfg().tableToUniqueId(rs.getLong(1),cls));
          // The first column of the first row is the new table id, and it is encoded into a unique
          // id for cls.
          return ( Config.getCfg().tableToUniqueId(rs.getLong(1),cls));
        }else {
          throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
        }
      }catch(SQLException SQLE) {
        throw new ObjectIOException(SQLE);
      }finally {
        // The statement is closed before the connection is released, and both happen only when a
        // connection was obtained.
        if(conn != null) {
          try {
            if(cs != null) {
             cs.close(); 
            }
          }catch(SQLException SQLEE) {
            SQLEE.printStackTrace();
          } finally {
            releaseConnection(conn);
          }
        }
      }

    } 
     
  }

  /**
   * Every id and class resolve to the same root node.
   */
  public DirectoryNode find(long id, Class cls) {
    // TODO not implemented
    return getRoot();
  }

  /**
   * Returns true only when a row matches both the stored user id and the given password, so
   * setUserId must be called first. The URL comes from the ObservingRun suffix.
   */
  public boolean loginUser(String passwd) throws ObjectIOException  { 
    Connection conn = null;
    PreparedStatement idStmt = null;
    try {
      conn = acquireConnection(ObservingRun.class);
      if(conn == null){
       stdlog_.debug("?? Connection is NULL");
      }
      idStmt = conn.prepareStatement("SELECT item_password from eso_users WHERE id = ? AND item_password = ?"); 
      idStmt.setInt(1,getUserId());
      idStmt.setString(2,passwd);
      idStmt.execute();
      ResultSet rs = idStmt.getResultSet();
      if(rs.next()){
        return true;
      } else {
        return false;
      }
    }catch(SQLException SQLE){
      stdlog_.error("SQLException", SQLE);

      // Identify particular sqlException's and give some helpful information
      String initmsg = "Cannot connect to the database server:\n";
      String endmsg = " in configuration file.";
      String msg = initmsg + "invalid user ID or password" + endmsg;
      String msg2 = initmsg + "password" + endmsg;
      SQLException SQLEE = SQLE;
      // Walks the chain of SQL exceptions; the first error code 4002 or 4067 found picks the
      // matching message, and otherwise the original exception is wrapped.
      while (SQLEE != null) {
         if(SQLEE.getErrorCode() == 4002 ) {
         throw new ObjectIOException(SQLE,msg);
         }
         if(SQLEE.getErrorCode() == 4067 ) {
         throw new ObjectIOException(SQLE,msg2);
         }
         SQLEE = SQLEE.getNextException();
      }

      throw new ObjectIOException(SQLE);
    }catch(Exception e) {
      e.printStackTrace();
      stdlog_.debug("!! GET CLASS "+e.getClass());
      throw new ObjectIOException(e);
    }finally {
      if(conn != null) {
        try {
          if(idStmt != null) {
           idStmt.close(); 
          }
        }catch(SQLException SQLEE) {
          // Being thrown from a finally block, this replaces the boolean result or any exception
          // already in flight.
          throw new ObjectIOException(SQLEE);
        } finally {
          releaseConnection(conn);
        }
      }
    }
  }



  /**
   * The node plays no part; the lookup is by id and class alone.
   */
  public UnpackedStorableObject read(DirectoryNode node, long id, Class cls) 
    throws ObjectNotFoundException, ObjectIOException {
    stdlog_.debug("read DirectoryNode");
    return this.read(id, cls);
  }

  public UnpackedStorableObject read(long id, Class cls)
    throws ObjectNotFoundException, ObjectIOException {
    stdlog_.debug("read");
    stdlog_.debug("Reading handler "+cls);
    // When no handler is registered for the exact class, the registry falls back to the handler
    // for Object.
    DbaseIOHandler handler = registry_.getHandler(cls);
    stdlog_.debug(" handler is "+handler.getClass().getName());
    UnpackedStorableObject uso = null;
    Connection conn = null;
    Statement stmt = null;
    Config c = Config.getCfg();
    long tableId = c.uniqueToTableId(id);
    stdlog_.debug(">>>>>>>>>>> Id " +tableId);

    try {
      stdlog_.debug(" Id "+tableId);
      // Uses the subclass's default connection, not the per-class URL used by the methods above.
      conn = acquireConnection();
      // The handler reads through the connection; this statement is only created and then closed
      // in the finally block.
      stmt = conn.createStatement();
      stdlog_.debug(" Id 2"+tableId);
      // Returning from inside the try still runs the finally block, so the statement is closed and
      // the connection released.
      return handler.read(conn, tableId);
    } catch (IOException ioe) {
      stdlog_.error("",  ioe);
      throw new ObjectIOException(ioe);
    } catch(SQLException SQLE) {
      stdlog_.error("",  SQLE);
      throw new ObjectIOException(SQLE);
    } catch(IllegalArgumentException IAE) {
      stdlog_.error("",  IAE);
      throw new ObjectIOException(IAE);
    }  finally {
      if(conn != null) {
        try {
          if(stmt != null) {
           stmt.close(); 
          }
        } catch(SQLException SQLE) {
          stdlog_.error("",  SQLE);
          throw new ObjectIOException(SQLE);
        } finally {
          releaseConnection(conn);
        }
      }
    }

  }

  public UnpackedStorableObject[] read(DirectoryNode node,
                                  String detailedLevel,
                                  String whereCondition, Class cls)
      throws ObjectNotFoundException, ObjectIOException {

    // The node is ignored, as in the single-object read.
    return read(detailedLevel, whereCondition, cls);
  }

  public UnpackedStorableObject[] read(String detailedLevel,
                                  String whereCondition, Class cls)
      throws ObjectNotFoundException, ObjectIOException {

    stdlog_.info("WhereSql:" + whereCondition + "; type=" + cls);
    DbaseIOHandler handler = registry_.getHandler(cls);
    UnpackedStorableObject usos[] = null;
    Connection conn = null;
    Statement stmt = null;

    try {
      conn = acquireConnection();
      stmt = conn.createStatement();
      // The where clause and detail level go to the handler unchanged; building the SQL and
      // splitting the result into objects are the handler's job.
      return handler.read(stmt, whereCondition, detailedLevel);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw new ObjectIOException(ioe);
    }
    catch(SQLException SQLE) {
      SQLE.printStackTrace();
      throw new ObjectIOException(SQLE);
    }
    catch(IllegalArgumentException IAE) {
      IAE.printStackTrace();
      throw new ObjectIOException(IAE);
    }
    finally {
      if(conn != null) {
        try {
            if(stmt != null) {
                 stmt.close();
            }
        }
        catch(SQLException SQLE) {
          SQLE.printStackTrace();
          throw new ObjectIOException(SQLE);
        }
        finally {
          releaseConnection(conn);
        }
      }
    }
  }



  /**
   * The node is ignored. The object is inserted as new inside its own transaction, and the unique
   * id is turned into a table id inside store.
   */
  public void write(DirectoryNode node, long id, Class cls,
                    UnpackedStorableObject uso) throws ObjectIOException {
    Connection conn = null;
    boolean committed = false;
    stdlog_.debug("WRITE: id="+id+"("+Config.getCfg().uniqueToTableId(id)+"); type="+cls);

    try {
      conn = acquireConnection();
      conn.setAutoCommit(false);
      this.store(conn, true, id, cls, uso);
      conn.commit();
      committed = true;
    }
    catch(SQLException SQLE) {
      // Rolls back at once; the finally block rolls back again, because committed is still false.
      try {
        if (conn != null) conn.rollback();
      }
      catch (SQLException SQLE2) {
        SQLE2.printStackTrace();
      }
      SQLE.printStackTrace();
      throw new ObjectIOException(SQLE);
    }
    finally {
      if(conn != null) {
        try {
          // Also covers runtime exceptions from the handler, which no catch block here handles.
          if (!committed) conn.rollback();
        } catch (SQLException e) {
          e.printStackTrace();
        }
        try {
          conn.setAutoCommit(true);
        }
        catch (SQLException SQLE2) {
          SQLE2.printStackTrace();
        }
        releaseConnection(conn);
      }
    }
  }



  /**
   * Does not commit; the caller owns the transaction. isNew chooses between the handler's insert
   * and update.
   */
  private void store(Connection conn, boolean isNew, long id, Class cls,
                    UnpackedStorableObject uso) throws ObjectIOException {

    DbaseIOHandler handler = registry_.getHandler(cls);
    // Prints the managed class to standard output on every store.
    System.out.println(handler.getManagedClass());
    Statement stmt = null;
    long tableId;

    stdlog_.debug("id in store method ------------------------------> "+id);

    Config c = Config.getCfg();
    tableId = c.uniqueToTableId(id);

    try {
      stdlog_.debug("IS NEW "+isNew);
      if (isNew) {
        handler.write(conn, tableId, uso);
      }
      else {
        handler.update(conn, tableId, uso);
      }
    }catch(SQLException SQLE) {
      try {
        // Rolls back the caller's whole transaction, not just this object, so in multiStore the
        // objects stored earlier in the batch are undone as well.
        conn.rollback();
      }catch(SQLException SQLEE) {
        throw new ObjectIOException(SQLEE);
      }
      throw new ObjectIOException(SQLE);
    } catch (RuntimeException re) {
      re.printStackTrace();
      throw re;
    }finally {
        try {
          if(stmt != null) {
           stmt.close(); 
          }
        }catch(SQLException SQLEE) {
          throw new ObjectIOException(SQLEE);
        }
    }
  } 



  /**
   * Stores all objects in one transaction, so one failure undoes the whole batch. Each spec says
   * by itself whether it is an insert or an update.
   */
  public void multiStore(MultiObjSpec objs[]) throws ObjectIOException {
    Connection conn = null;
    boolean committed = false;

    stdlog_.debug("MULTISTORE: #objs = "+objs.length);

    try {
      conn = acquireConnection();
      conn.setAutoCommit(false);

      long id;
      for (int i=0; i<objs.length; i++) {
       stdlog_.debug("**************** mos index *********** "+i);
        MultiObjSpec mos = objs[i];
        if(mos.obj == null) {
         System.out.println("***************** There is a problem in multi *************"); 
        }
        if(mos.obj.getObject() == null) {
         System.out.println("***************** There is a problem in multi *************"); 
        }
        // The id comes from the wrapped object itself, not from the spec.
        id = mos.obj.getObject().getId();
        stdlog_.debug("multistore: obj "+i+" = "+id);

        store(conn, mos.isNew(), id, mos.getCls(), mos.obj);
      }

      conn.commit();
      committed = true;
    }catch(SQLException SQLE) {
      try {
        conn.rollback();
      }catch(SQLException SQLEE) {
        SQLEE.printStackTrace();
      }

      throw new ObjectIOException(SQLE);

    }finally {
      if(conn != null) {
        try {
          if (!committed) conn.rollback();
        } catch (SQLException e) {
          e.printStackTrace();
        }
        try {
          conn.setAutoCommit(true);
        }catch(SQLException SQLEE) {
          SQLEE.printStackTrace();
        }
        releaseConnection(conn);
      }
    }
    // History is written once for the first calibration or observation block in the array, and
    // only after the commit and after the connection is released.
    CalibrationBlock cb = getCalBlk(objs);
    if (cb == null) {
      return;
    }

    try {
       // A history failure is reported as ObjectIOException, but the objects stored above stay
       // committed.
       org.renvivel.ohs.phase2.obHistory.OBHistory.addEvent(
        org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(cb.getId()),
        null,  
        org.renvivel.ohs.apps.OHSApplication.getShortDesc(),
       new Integer(cb.getOwnerId()).toString(),
       cb.getStatus()
     );
    }catch(SQLException SQLEE) {
     throw new ObjectIOException(SQLEE);
    }   
  }

  /**
   * Scans in array order and returns the first spec whose class is CalibrationBlock or
   * ObservationBlock; an empty array, or one without such a spec, gives null and so no history
   * event.
   */
  private   CalibrationBlock getCalBlk(MultiObjSpec objs[]) {
    StringBuffer retStr = new StringBuffer();
    for (int i=0; i < objs.length; i++) {
      if(objs[i].getCls().equals(CalibrationBlock.class) || 
                objs[i].getCls().equals(ObservationBlock.class)) {
        return (CalibrationBlock)objs[i].obj.getObject();
      } 
    }
    return null;
  }

  /**
   * Same transaction pattern as write, with store told the row already exists so the handler's
   * update runs.
   */
  public void update(DirectoryNode node, long id, Class cls,
                     UnpackedStorableObject uso) throws ObjectIOException {
    Connection conn = null;
    boolean committed = false;
    stdlog_.debug("UPDATE: id="+id+"("+Config.getCfg().uniqueToTableId(id)+"); type="+cls);

    try {
      conn = acquireConnection();
      conn.setAutoCommit(false);

      this.store(conn, false, id, cls, uso);
      conn.commit();
      committed = true;
    }catch(SQLException SQLE) {
      try {
        if (conn != null) conn.rollback();
      }catch(SQLException SQLEE) {
       throw new ObjectIOException(SQLEE);
    }

      throw new ObjectIOException(SQLE);

    } catch (RuntimeException re) {
      re.printStackTrace();
      throw re;
    }finally {
      if(conn != null) {
        try {
          if (!committed) conn.rollback();
        } catch (SQLException e) {
          e.printStackTrace();
        }
        try {
          conn.setAutoCommit(true);
        }catch(SQLException SQLEE) {
          SQLEE.printStackTrace();
        }
        releaseConnection(conn);
      }
    }
  }

    public void delete(DirectoryNode node, long id, Class cls)
        throws ObjectIOException {

      // A single id is wrapped in a one-element array, so this delete shares the batch path,
      // including its history events.
      StorageManager.IdType it =
            new StorageManager.IdType(id, cls);

      stdlog_.debug("DELETE: id="+id+"("+Config.getCfg().uniqueToTableId(id)+"); type="+cls);
      multiDelete(new StorageManager.IdType[]{it});
    }

    /**
     * Hands the whole object to the handler rather than a table id, and leaves the connection's
     * auto-commit setting as it is.
     */
    protected void delete(StorableObject obj, Class cls) 
      throws ObjectIOException {

      long id;
      Config c = Config.getCfg();
      Connection conn = null;
      Statement stmt = null;

      try {
        conn = acquireConnection();
        stmt = conn.createStatement();

        id = c.uniqueToTableId(obj.getId());

        DbaseIOHandler handler = registry_.getHandler(cls);
  
        handler.delete(stmt, obj);

        conn.commit();
      
      }catch (SQLException SQLE) {
        try {
          conn.rollback();
        }catch(SQLException SQLE2) {
          SQLE2.printStackTrace();
        }
        throw new ObjectIOException(SQLE);
      }finally { 
          if(conn != null) {
            try {
              if(stmt != null) {
               stmt.close(); 
              }
            }catch (SQLException SQLEE) {
                SQLEE.printStackTrace();
            }finally {
              releaseConnection(conn);
            }
          }
      }

    // For calibration and observation blocks, a history event with status P and the current user
    // id is added after the connection has been released.
    try {

       if(cls.equals(CalibrationBlock.class) || 
                cls.equals(ObservationBlock.class)) {
       org.renvivel.ohs.phase2.obHistory.OBHistory.addEvent(
        org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(obj.getId()),
        null,
        org.renvivel.ohs.apps.OHSApplication.getShortDesc(),
        new Integer(getUserId()).toString(),
        "P"
      );
     }
    }catch(SQLException SQLEE) {
     throw new ObjectIOException(SQLEE);
    }   
  }

  /**
   * Deletes every id in one transaction, each through the handler for its own type but all sharing
   * one Statement; a SQL error rolls back the whole set. An empty array commits nothing and adds
   * no events.
   */
  protected void multiDelete(StorageManager.IdType ids[])
      throws ObjectIOException {

    Config c = Config.getCfg();
    long id;
    Connection conn = null;
    Statement stmt = null;

    try {
      conn = acquireConnection();
      conn.setAutoCommit(false);
      stmt = conn.createStatement();

      for (int i=0; i<ids.length; i++) {
        id = c.uniqueToTableId(ids[i].id);

        DbaseIOHandler handler = registry_.getHandler(ids[i].objType);
  
        handler.delete(stmt, id);
      }

      conn.commit();
    }catch (SQLException SQLE) {
      try {
        if (conn != null) conn.rollback();
      }catch(SQLException SQLE2) {
        SQLE2.printStackTrace();
      }
      throw new ObjectIOException(SQLE);
    }finally { 
          if(conn != null) {
            try {
              // Auto-commit is restored before the statement is closed; if restoring throws, the
              // close is skipped but the connection is still released.
              conn.setAutoCommit(true);
              if(stmt != null) {
               stmt.close(); 
              }
            }catch (SQLException SQLEE) {
                SQLEE.printStackTrace();
            }finally {
              releaseConnection(conn);
            }
          }
    }

    // Events with status P go out only after the deletes have committed, one for each calibration
    // or observation block id, in array order.
    try {
      for (int i=0; i<ids.length; i++) {
        if(ids[i].objType.equals(CalibrationBlock.class) || 
                ids[i].objType.equals(ObservationBlock.class)) {
         org.renvivel.ohs.phase2.obHistory.OBHistory.addEvent(
         org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(ids[i].id),
         null,
         org.renvivel.ohs.apps.OHSApplication.getShortDesc(),
         new Integer(getUserId()).toString(),
         "P"
        );
      }
    }
   }catch(SQLException SQLEE) {
         throw new ObjectIOException(SQLEE);
    }   
  }

    /**
     * Does nothing; objects have no parent nodes in this storage.
     */
    public void move(long id, Class cls,
                     DirectoryNode oldParent,
                     DirectoryNode newParent)
        throws ObjectNotFoundException,
               ObjectIOException {

 
    }

    /**
     * Nothing to prepare here; the registry is set up in the constructor.
     */
    public void initialise() {
    }

    /**
     * The directory-related methods are not appropriate for a dbase
     * storage manager. This method does nothing and returns false.
     */
    public boolean createDirectory(DirectoryNode parent, long id) {
      // do nothing
      return false;
    }

    /**
     * The directory-related methods are not appropriate for a dbase
     * storage manager. This method does nothing and returns false.
     */
    public boolean moveDirectory(DirectoryNode sourceId,
                                 DirectoryNode targetId)
          throws ObjectNotFoundException {
      // Always false; no directory is moved.
      return false;
    }

    /**
     * The directory-related methods are not appropriate for a dbase
     * storage manager. This method does nothing and returns false.
     */
    public boolean deleteDirectory(DirectoryNode nodeId) {
      // do nothing
      return false;
    }

    /**
     * List the contents of the directory. All the objects managed by
     * the storage manager instance are listed, regardless of the
     * directory.
     */
    public Summary[] listObjects(DirectoryNode nodeId)
      throws ObjectIOException {

      // The node is ignored. The enumeration includes the default handler's class, so it is asked
      // for a listing too.
      Enumeration keys = registry_.objectTypes();
      Vector sums = new Vector();

      // for each stored object type....
      Connection conn = null;
      Statement stmt = null;
      while (keys.hasMoreElements()) {
        Class key = (Class) keys.nextElement();

        try {
          // Reset first, so that if acquiring fails the finally block does not release the
          // previous type's connection a second time.
          conn = null;
          conn = acquireConnection();
          stmt = conn.createStatement();

          Summary[] s = registry_.getHandler(key).listObjects(stmt);

          for(int i = 0; i < s.length; i++) {
            sums.addElement(s[i]);
          }
          // Closed and set to null here, so the finally block does not close it again.
          stmt.close();
          stmt = null;
        } catch (SQLException se) {
          se.printStackTrace();
          throw new ObjectIOException(se);
        } finally {
          if(conn != null) {
            try {
              if(stmt != null) {
                stmt.close();
              }
            } catch (SQLException SQLE2) {
              SQLE2.printStackTrace();
            } finally {
              releaseConnection(conn);
            }
          }
        }
      }

      // The summaries of all types are joined in the registry's key order; an empty registry gives
      // an empty array.
      Summary[] stmp = new Summary[sums.size()];
      sums.copyInto(stmp);

      return stmp;
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("DbaseStorageMgr[rootNode=");
      sb.append(getRoot());
      sb.append("]");

      return sb.toString();
    }

  /**
   * Captures a calibration block's status before the update, so that a status change made during
   * handler.update can be detected afterwards.
   */
  public void update(StorableObject obj, Class cls) 
    throws ObjectIOException {
     CalibrationBlock cb = null;
     String stat = null;
    if(obj instanceof CalibrationBlock) {
     cb = (CalibrationBlock)obj;
     stat = cb.getStatus(); 
   }

    DbaseIOHandler handler = registry_.getHandler(cls);

    Connection conn = null;
    Statement stmt = null;
    try {
      conn = acquireConnection();
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      handler.update(stmt, obj);
      conn.commit();
    } catch(SQLException SQLE) {
      try {
        conn.rollback();
      }catch(SQLException SQLE2) {
        throw new ObjectIOException(SQLE2);
      }
      throw new ObjectIOException(SQLE);
   } catch (RuntimeException re) {
      // Runtime failures are rolled back here as well, because the finally block below does not
      // roll back.
      re.printStackTrace();
      try {
        if (conn != null) conn.rollback();
      } catch (SQLException SQLE2) {
        SQLE2.printStackTrace();
      }
      throw re;
    } finally {
      // The statement is closed before auto-commit is restored and the connection released.
      try { 
        if(stmt != null) {
          stmt.close();
        }
      }catch (SQLException SQLEEE) { SQLEEE.printStackTrace(); }
      if(conn != null) {
        try {
          conn.setAutoCommit(true);
        } catch(SQLException SQLE2) {
          SQLE2.printStackTrace();
        } finally {
          releaseConnection(conn);
        }
      }
    }

    try {
     // The event is added only for a calibration block whose status after the update differs from
     // the captured one.
     if(cb != null && !stat.equals(cb.getStatus())) {
       org.renvivel.ohs.phase2.obHistory.OBHistory.addEvent(
         org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(cb.getId()),
         null,  
         org.renvivel.ohs.apps.OHSApplication.getShortDesc(),
        new Integer(org.renvivel.ohs.persistence.Config.getCfg().getUserName()).toString(),
        cb.getStatus()
      );
     }
    }catch(SQLException SQLEE) {
     throw new ObjectIOException(SQLEE);
    }   

  }
  /**
   *
   * Contains a hashtable of IO handlers
   */
  public static class HandlerRegistry {
    // HashTable of IO handlers for accessing the database
    private Hashtable ioHandlers_;
    /**
     * Copied into each handler by getHandler.
     */
    private int userId_;
    //
    // CONSTRUCTORS
    //
    public HandlerRegistry() {
      ioHandlers_= new Hashtable();
      // Overridable call made from the constructor; an override runs before the subclass's field
      // initializers, and the map must already exist when it does.
      initialiseRegistry();
    }
    public void setUserId(int userId) { userId_ = userId; }
    public int getUserId() { return userId_; }
  
    //
    // PUBLIC METHODS
    //
    protected void initialiseRegistry() {

      stdlog_.debug("dbase.DbaseStorageMgr initialiseRegistry");
      // we'll need a generic object handler

      DbaseIOHandler defHdler = new DbaseHandlerUnknown();

      // Registered under its managed class; getHandler falls back to the Object entry when a class
      // has no handler of its own.
      this.register(defHdler);
    }


 // Return all the types fo the registred handler methods in an
  // enumeration.
  public Enumeration objectTypes() {
    // One key per registered managed class, in the order the Hashtable chooses.
    return ioHandlers_.keys();
  }

  /**
   * Register a handler with the manager.
   */
  protected void register(DbaseIOHandler handler) {
    stdlog_.debug(" register handler : "+handler.getClass().getName());
    stdlog_.debug("Registering class "+handler.getManagedClass());
    // Keyed by managed class, so registering a second handler for the same class replaces the
    // first. Hashtable rejects null keys, so getManagedClass must not return null.
    ioHandlers_.put(handler.getManagedClass(), handler);
    stdlog_.debug(" done ");
  }

  /**
   * Return a handler for a certain class
   */
    private DbaseIOHandler lookup(Class cls) {
       return (DbaseIOHandler) ioHandlers_.get(cls);
    }

    /**
     * Matches the exact class only, with no search through superclasses, then falls back to the
     * Object entry.
     */
    public DbaseIOHandler getHandler(Class cls) {

      stdlog_.debug("!!!!!!!!!!!!!!!!!!!!!! Lookup Class !!!!!!!!!!!!!!!! "+cls); 
      DbaseIOHandler handler = lookup(cls);
      if (handler == null) {
        handler=lookup(Object.class);
      }

      // Handlers are shared instances, so the user id stored on one is the one from the latest
      // lookup.
      handler.setUserId(getUserId());
      return handler;
    }
  }

}
