package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * reads and writes general information relating to observation blocks
 * from and to the database
 *
 */
public class DbaseHandlerCB extends DbaseIOHandler {
  private static Category stdlog_ = Category.getInstance(DbaseHandlerCB.class);
  /**
   * Resolved once, when the class loads, from the ObservationBlock suffix. The read query uses it
   * as the "name..table" prefix. The insert, update and delete statements name obs_blocks
   * unqualified, so they use the connection's current database.
   */
  private static String obrepDbName_ =
                      Config.getCfg().getDbName(ObservationBlock.getSuffix());

  /**
   * CB is the default dbase object.
   * @return String "C"
   */
  protected String getType() {
    // Stored in obs_blocks.type. read filters on the upper-cased value, while write and update
    // store it as returned. Subclasses override it to select their own rows.
    return "C";
  }

  /**
   * @returns Class org.renvivel.ohs.dfs.CalibrationBlock
   */
  public Class getManagedClass() {
    return CalibrationBlock.class;
  }

  /**
   * reads parts of obs_description table for CalibrationBlock. Dummy
   * implementation for CB, sub-classes need to override this.
   * @param rs ResultSet containing the obs_descriptions table result set
   * @param ob ObservationBlock
   * @param packedObj UnpackedStorableObject
   * @throws SQLException
   */
  protected void readAdditional(ResultSet rs, CalibrationBlock ob,
                                StorageManager.UnpackedStorableObject packedObj)
                                                          throws SQLException {
  }

  /**
   * dummy implementation of stub for calibration requirements record -
   * overridden in subclasses
   */
  protected String getCalibrationRequirements(CalibrationBlock ob) {
    return "";
  }

  /**
   * dummy implementation - returns 0.
   * @return long 0
   */
  protected long getTimeIntId(CalibrationBlock ob) {
    // 0 means there is no time interval. write and update then skip TimeIntervalDBIO, and ti_id is
    // stored as 0.
    return 0;
  }

  /**
  * gets ipVersion from related Obs Description.
  * @return (float) ip version.
  */
  protected float getIPVersion( CalibrationBlock ob) {
    return ob.fetchIPVersionFromOd();
  }

  /**
   * dummy implementation - returns empty string.
   * @return String ""
   */
  protected String getObsGrade(CalibrationBlock ob) {
    return "";
    }

  /**
   * reads data from obs_blocks and obs_descriptions table that can be used
   * by all sub-classes of CalibrationBlock. To be
   * called by overridden read method in CalibrationBlock and
   * ObservationBlock.
   * @param stmt Statement
   * @param id long
   * @return UnpackedStorableObject
   * @throws ObjectNotFoundException
   * @throws IOException
   * @throws ObjectIOException
   * @throws SQLException
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
                                                 throws ObjectNotFoundException,
                                                 IOException,
                                                 ObjectIOException,
                                                 SQLException {
    ObservationBlock ob = null;
    long timeIntId = 0;
    CalibrationBlock cb = (CalibrationBlock) newInstance();
    StorageManager.UnpackedStorableObject packedObj = new StorageManager.UnpackedStorableObject(cb);
    float ipVersion = -1;

    stdlog_.debug("!!!!!!!! ID = " + id);
    // Joins each block to the description that shares its id (od_id = ob_id) to get instrument and
    // ipversion. Only rows of this handler's type match.
    String sql  = "SELECT " + obrepDbName_ + "..obs_blocks.* , " +
                  obrepDbName_ + "..obs_descriptions" +
                  ".instrument, " + obrepDbName_ + "..obs_descriptions"
                  + ".ipversion" +
                  " FROM " + obrepDbName_ + "..obs_blocks, " +
                  obrepDbName_ + "..obs_descriptions" +
                  " WHERE " + obrepDbName_ + "..obs_blocks.ob_id =" + id +
                  " AND ob_id = " +  obrepDbName_ + ".." +
                  "obs_descriptions.od_id" +
                  " AND type = '" + this.getType().toUpperCase() + "'";

    // need to add access restrictions if not in operations mode
    if (!Config.getCfg().isOperationsModeId(userId_)) {
      // Outside operations mode, only the caller's own blocks match, so another user's id ends in
      // ObjectNotFoundException below.
      sql += " AND " + obrepDbName_ + "..obs_blocks.user_id=" + userId_;
    }
    stdlog_.debug("CLASS DbaseHandlerCB.UnpackedStorableObject - read: sql = " +sql);
    ResultSet rs = stmt.executeQuery(sql);

    // Only the first matching row is used.
    if (!rs.next()) {
      throw  new ObjectNotFoundException("Object not found in database");
    }


    // The same ob_id gives both ids: the unique id is mapped for the managed class, and the
    // database id keeps the raw table value.
    cb.setId( Config.getCfg().tableToUniqueId( rs.getLong("ob_id"), getManagedClass()));
    cb.setDbaseId(rs.getLong("ob_id"));

    // Subclass hooks read from the current row, so this must run before rs is closed.
    readAdditional(rs, cb, packedObj);
    // add nested ids for the observation description and the observing run
    packedObj.addNestedObjId("Od",
                                 Config.getCfg().tableToUniqueId(rs.getLong(
                                     "ob_id"),
                                     ObservationDescription.class));
      // The description shares the block's table id, which is why ob_id is mapped again for the
      // "Od" entry.
      packedObj.addNestedObjId("ObsRun",
                                 Config.getCfg().tableToUniqueId(rs.getInt(
                                     "run_id"),
                                     ObservingRun.class));

    // obs blocks table
    cb.setCreationDate(new Long(rs.getString("creation_date").trim()).longValue());

    cb.setName(rs.getString("item_name"));
    // A NULL obsComments or userComments column makes trim() throw.
    cb.setObsComments(rs.getString("obsComments").trim());
    cb.setStandard(rs.getBoolean("repeats"));
    cb.setStatus(rs.getString("status"));
    cb.setUserPriority(rs.getInt("userPriority"));
    cb.setExecutionTime(rs.getInt("execution_time"));
    cb.setUserComments(rs.getString("userComments").trim());
    cb.putIPVersionToOd(rs.getFloat("ipversion"));
    ipVersion = rs.getFloat("ipversion");
    
    // Stored as a string column, then trimmed and parsed. A NULL or non-numeric value throws, and
    // so does creation_date above.
    cb.setCloneParentId(new Long(rs.getString("local_storage_id").trim()).longValue());
    cb.setOwnerId(rs.getInt("user_id"));
    long lastModDate = rs.getLong("last_mod_date");
    String instrument = rs.getString("instrument");
    timeIntId = rs.getInt("ti_id");
    // Every column still needed is copied to locals first, because the queries below reuse stmt,
    // and running a new query on a Statement closes its open result set.
    rs.close();
    // pick up what we need if we are dealing with an observing block
    if (ObservationBlock.class.equals(this.getManagedClass())) {

      // Runs only when the managed class is exactly ObservationBlock, not for other subclasses.
      ob = (ObservationBlock) cb;

      // get instrument
      Instrument inst = InstrumentList.getInstance().getInstrument(instrument, ipVersion);
      
      if (inst == null) {
        // A negative version is shown as 0 in the message.
        if (ipVersion < 0) {
          ipVersion = (float) 0;
        }
        throw new ObjectNotFoundException("The OB could not be loaded as the Instrument " +
                                      "Package " + instrument + " v" + ipVersion +
                                      " was not found.");
      }

      TemplateSignature[] templateSignatures = TemplateSigDBIO.read(stmt,
          inst, id);

      // Only the first template signature is kept. Masks are read for it, at index 0, only when
      // the instrument has masks.
      if ( (templateSignatures.length >= 1) && (templateSignatures[0] != null)) {
        ob.setTemplateSignature(templateSignatures[0]);
        // get masks
        if (inst.hasMasks()) {
          MaskDBIO.read(stmt, templateSignatures[0], 0, id);
        }
      }

      // Uses the ti_id from the row, even when it is 0.
      ob.setTimeIntervals(TimeIntervalDBIO.read(stmt, timeIntId));
    }


    cb.setLastModifiedDate(lastModDate);


    stdlog_.debug("@@@@@@@@@ Database id " + cb.getDbaseId());
    return packedObj;
  }

  /**
   * reads data from obs_blocks and obs_descriptions table that can be used
   * by observation blocks. This method in turn calls
   * read(stmt, id) to read the information that can be
   * used by all classes extending  CalibrationBlock, then reads the
   * finding charts of observation blocks.
   * @param conn connection for database access.
   * @param id
   * @return UnpackedStorableObject
   * @throws ObjectNotFoundException
   * @throws IOException
   * @throws ObjectIOException
   * @throws SQLException
   */

  public StorageManager.UnpackedStorableObject read(Connection conn,
                                     long id) throws ObjectNotFoundException,
      IOException, ObjectIOException, SQLException {

    StorageManager.UnpackedStorableObject packedObj = read(conn.createStatement(),id);
    // Finding charts need the connection rather than the statement and apply only to observation
    // blocks.
    CalibrationBlock ocb = (CalibrationBlock)packedObj.getObject();
    // read finding charts
    if (ocb instanceof ObservationBlock) {
      ((ObservationBlock)ocb).setFindingCharts(FindingChartsDBIO.read(conn,id, false));
    }
    return packedObj;
  }


  /**
   * adds a calibration block record to the database
   * @param stmt statement that can be used for database access
   * @param id long to generate key
   * @param packedObj item to add
   * @throws SQLException
   */
  public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject packedObj) throws SQLException, ObjectIOException {
    TemplateSignature[] templateSignatures = null;

    CalibrationBlock cb = (CalibrationBlock) packedObj.getObject();
    Config cfg = Config.getCfg();
    long obsrun_id = cfg.uniqueToTableId((packedObj.getNestedObjId("ObsRun")));

    // write time interval if we have an object block
    if (cb instanceof ObservationBlock) {
      ObservationBlock ob = (ObservationBlock) cb;
      TimeInterval[] timeIntervals = ob.getTimeIntervals();
      // The time intervals are written before the obs_blocks row, and only when the handler
      // supplies a non-zero interval id.
      if (getTimeIntId(cb) != 0) {
        TimeIntervalDBIO.write(stmt, id, timeIntervals);
      }
    }

    int exTime = cb.getExecutionTime();

    // Values must stay in the same order as the column list in the INSERT below: 20 in all, from
    // ob_id to local_storage_id.
    StringBuffer data = new StringBuffer();
    data.append(id);
    data.append(",");
    data.append(cb.getOwnerId());
    data.append(",");
    data.append(cfg.uniqueToTableId(packedObj.getNestedObjId("ObsRun")));
    data.append(",");
    data.append(cb.getStandard()? 1:0);
    data.append(",");
    data.append(cfg.uniqueToTableId(packedObj.getNestedObjId("Target")));
    data.append(",");
    data.append(cfg.uniqueToTableId(packedObj.getNestedObjId("ConstraintSet")));
    data.append(",");
    data.append(getTimeIntId(cb));
    data.append(",");
    data.append(SqlUtils.sqlEscapedString(cb.getName()));
    data.append(",");
    data.append(SqlUtils.sqlEscapedString(cb.getObsComments()));
    data.append(",");
    data.append(SqlUtils.sqlEscapedString(cb.getUserComments()));
    data.append(",");
    data.append(SqlUtils.sqlEscapedString(getCalibrationRequirements(cb)));
    data.append(",");
    data.append(cb.getUserPriority());
    data.append(",");


    // On insert, an execution time of 0 is stored as NULL. update writes 0 as is.
    if (exTime == 0) {
      data.append("NULL");
    } else {
      data.append(cb.getExecutionTime());
    }
    data.append(",");

    data.append(SqlUtils.sqlEscapedString(cb.getStatus()));

    data.append(",");

    // the type is written as a quoted string
    data.append("'");

    // Written without escaping, so getType() must return a value that needs no quoting.
    data.append(this.getType());

    data.append("'");

    data.append(",");
    data.append(cb.getCreationDate());

    data.append(",");
    data.append(cb.getLastModifiedDate());

    data.append(",");
    data.append(SqlUtils.sqlEscapedString(this.getObsGrade(cb)));

    data.append(",");

    // NOT USED FIELD !!
    String ipVersion = "NOT USED";
    // instrPkgVersion always receives this literal. read takes the version from
    // obs_descriptions.ipversion instead.
    data.append(SqlUtils.sqlEscapedString(ipVersion));


    data.append(",");
    data.append("'");

    // Quoted because local_storage_id is a string column, which read parses back to a long.
    data.append(cb.getCloneParentId());

    data.append("'");

    String sql =
        "INSERT INTO obs_blocks\n" +
        " (ob_id, user_id, run_id, repeats, tp_id, cs_id, ti_id, " +
        "item_name, obsComments, userComments, calibrationReq, " +
        "userPriority, execution_time, " +
        "status, type, creation_date, last_mod_date, " +
        "obs_grade, instrPkgVersion, local_storage_id)\n" +
        " VALUES (" + data + ")";

    stdlog_.debug("dbase.phase2.DbaseHandlerCB.write: " + sql);
    // The obs_blocks row goes in first. The template signature and masks that follow are keyed by
    // the same id.
    stmt.executeUpdate(sql);


    // write template signature
    if (cb instanceof ObservationBlock) {
      ObservationBlock ob = (ObservationBlock)cb;
      // write template signature
      TemplateSignature ts = ob.getTemplateSignature();
      if (ts != null) {
        templateSignatures = new TemplateSignature[] {ts};
        TemplateSigDBIO.write(stmt,  id, templateSignatures, true);
        if(ts.getInstrument().hasMasks()) {
          // As in read, masks use index 0 and are written only for instruments that have masks.
          MaskDBIO.write(stmt, ts, 0, id);
        }
      }
    }
  }

  /**
   * add the observation block to the database
   * @param conn connection that can be used for database access
   * @param id long to generate key
   * @param packedObj item to add
   * @throws SQLException
   */

  public void write(Connection conn, long id, StorageManager.UnpackedStorableObject packedObj) throws SQLException, ObjectIOException {
    // The block row, time intervals and template data are written before the finding charts.
    write(conn.createStatement(),  id, packedObj);

    CalibrationBlock cb = (CalibrationBlock) packedObj.getObject();
    if (cb instanceof ObservationBlock) {
      long obsruniid = Config.getCfg().uniqueToTableId(packedObj.getNestedObjId("ObsRun"));
      ObservationBlock ob = (ObservationBlock) cb;
      FindingChart[] fc = ob.getFindingCharts();
      if(fc == null) {
        stdlog_.debug("NO FINDING CHARTS AVAILABLE");
      }
      // Called even when fc is null; the null case is only logged above.
      FindingChartsDBIO.write(conn,  id,  obsruniid, fc);
    }


  }
  
  /**
   * update database for all subclasses of calibration block
   * @param conn Connection
   * @param id long
   * @param packedObj UnpackedStorableObject
   * @throws SQLException
   * @throws ObjectIOException
   */
  public void update(Connection conn, long id, StorageManager.UnpackedStorableObject packedObj) throws SQLException, ObjectIOException {
     update(conn.createStatement(),  id, packedObj);

     CalibrationBlock cb = (CalibrationBlock) packedObj.getObject();
     if (cb instanceof ObservationBlock) {
       long obsruniid = Config.getCfg().uniqueToTableId(packedObj.getNestedObjId("ObsRun"));
       ObservationBlock ob = (ObservationBlock) cb;
       FindingChart[] fc = ob.getFindingCharts();
       if(fc == null) {
         stdlog_.debug("NO FINDING CHARTS AVAILABLE");
       }
       FindingChartsDBIO.update(conn,  id,  obsruniid, fc);
     }
      
  }

  /**
   * update database for all subclasses of calibration block
   * @param stmt Statement
   * @param id long
   * @param packedObj UnpackedStorableObject
   * @throws SQLException
   */
  public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject packedObj) throws SQLException {
    CalibrationBlock cb = (CalibrationBlock)packedObj.getObject();
    Config cfg = Config.getCfg();
    // write time interval if we have an object block
    if (cb instanceof ObservationBlock) {
      ObservationBlock ob = (ObservationBlock)cb;
      TimeInterval[] timeIntervals = ob.getTimeIntervals();     
      // The time intervals are updated only when the handler supplies a non-zero interval id.
      if (getTimeIntId(cb) != 0) {
        TimeIntervalDBIO.update(stmt, id, timeIntervals);
      }   
    }

    StringBuffer data = new StringBuffer();
    // ob_id is rewritten with its own value, which keeps the SET list starting without a comma.
    data.append("ob_id = ");
    data.append(id);

    // only update the user id if we are not in operations mode
    if (!Config.getCfg().isOperationsModeId(userId_)) {
      // Outside operations mode, ownership is set to the current user. In operations mode, user_id
      // is left unchanged.
      data.append(", user_id = ");
      data.append(userId_);
    }

    data.append(", run_id = ");
    data.append(cfg.uniqueToTableId(packedObj.getNestedObjId("ObsRun")));
    data.append(", repeats = ");
    data.append(cb.getStandard()? 1 : 0);
    data.append(", tp_id = ");
    data.append(cfg.uniqueToTableId(packedObj.getNestedObjId("Target")));
    data.append(", cs_id = ");
    data.append(cfg.uniqueToTableId(packedObj.getNestedObjId("ConstraintSet")));
    data.append(", ti_id = ");
    data.append(getTimeIntId(cb));
    data.append(", item_name = ");
    data.append(SqlUtils.sqlEscapedString(cb.getName()));
    data.append(", obsComments = ");
    data.append(SqlUtils.sqlEscapedString(cb.getObsComments()));
    data.append(", userComments = ");
    data.append(SqlUtils.sqlEscapedString(cb.getUserComments()));
    data.append(", calibrationReq = ");
    data.append(SqlUtils.sqlEscapedString(this.getCalibrationRequirements(cb)));
    data.append(", userPriority = ");
    data.append(cb.getUserPriority());
    data.append(", execution_time = ");
    data.append(cb.getExecutionTime());
    data.append(", status = ");
    data.append(SqlUtils.sqlEscapedString(cb.getStatus()));
    data.append(", type = ");

    // the type is written as a quoted string
    data.append("'");
    data.append(this.getType());
    data.append("'");

    data.append(", creation_date = ");
    data.append(cb.getCreationDate());
    data.append(", last_mod_date = ");
    data.append(cb.getLastModifiedDate());
    data.append(", obs_grade = ");
    data.append(SqlUtils.sqlEscapedString(this.getObsGrade(cb)));

    data.append(", local_storage_id = ");

    // the clone parent id is written as a quoted string
    data.append("'");

    data.append(cb.getCloneParentId());
    data.append("'");

    String sql = "";

    if (!Config.getCfg().isOperationsModeId(userId_)) {
      // Outside operations mode, a block the caller does not own matches no row, and no error is
      // raised here.
      sql = "UPDATE obs_blocks SET " +data + " WHERE ob_id = "+ id + " AND user_id = " + userId_;
    } else {
      sql = "UPDATE obs_blocks SET " +data + " WHERE ob_id = "+ id;
    }

    stdlog_.debug("dbase.phase2.DbaseHandlerCB.update: " + sql);
    stmt.executeUpdate(sql);
    // write template signature
    if (cb instanceof ObservationBlock) {
      ObservationBlock ob = (ObservationBlock)cb;
      // write template signature
      TemplateSignature ts = ob.getTemplateSignature();
      if (ts != null) {
        // update the template signature and its parameters

        TemplateSignature[] templateSignatures;
        templateSignatures = new TemplateSignature[] {ts};
        TemplateSigDBIO.update(stmt,  id, templateSignatures, true);
      }
    }
  }

  /**
   * delete the calibration block and its related records from the database
   * @param stmt Statement
   * @param id long
   * @throws ObjectIOException
   * @throws SQLException
   */
  public void delete(Statement stmt, long id) throws ObjectIOException, 
  SQLException {

    // Always restricted to the current user, even in operations mode, unlike read and update.
    String sql = "DELETE FROM obs_blocks WHERE ob_id = " + id +
                  " AND user_id = " + userId_ ;
    stdlog_.debug(sql);
    if (stmt.executeUpdate(sql) == 0) {
      return;
    }

    // Dependent rows are removed by id alone, once the statement above deleted the row.
    TemplateSigDBIO.delete(stmt, id, true);
    MaskDBIO.delete(stmt, id);
    TimeIntervalDBIO.delete(stmt, id);
    FindingChartsDBIO.delete(stmt, id);

    return;
  }

}
