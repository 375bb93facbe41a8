package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/** Dbase handler for instances of <CODE>CalibrationBlock</CODE>.
*/

public class DbaseHandlerCB extends DbaseIOHandler {

  /** Name of observation repository database */

  private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

  /**
   * Class objects are cached lazily through classForName, so each reflective lookup happens at
   * most once per class.
   */
  static Class calibrationBlockClass;
  static Class observationDescriptionClass;
  static Class observingRunClass;
  static Class observationBlockClass;

  /** Get the type flag. */

  protected String getType() {
    // Type flag stored in the obs_blocks type column; read filters on its upper-case form, so
    // subclasses that override it must keep the two consistent.
    return "C";
  }

  /** Get the class which this handler is responsible for. */

  public Class getManagedClass() {
	    return (calibrationBlockClass != null) ? calibrationBlockClass : (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock"));
  }

  /** Read additional fields from the DBMS ResultSet */

  protected void readAdditional(ResultSet rset,
                                CalibrationBlock obj,
                                StorageManager.UnpackedStorableObject uobj)
                                                            throws SQLException {
  }

  /** Determine description of calibration requirements */

  protected String getCalibrationRequirements(CalibrationBlock obj) {
    // Empty by default; a subclass can supply its own text, which write and update store in
    // calibrationReq.
    return "";
  }

  /** Get time interval (if any) for object */

  protected long getTimeIntId(CalibrationBlock obj) {
    // Zero means no time interval: write and update then skip TimeIntervalDBIO and store ti_id =
    // 0.
    return 0;
  }

  /** Get version number for instrument software */

  protected String getIPVersion(CalibrationBlock obj) {
    return obj.getIPVersion();
  }

  /** Get observer grade, if required */

  protected String getObsGrade(CalibrationBlock obj) {
    // Empty by default; stored in obs_grade through sqlEscapedString.
    return "";
  }

  /**
    Read specific details of a Calibration Block, Observation Block,
    or Standard Star from the database, given an SQL statement.

    @param stmt Statement to read with
    @param primKey Primary key value for object in database table
    @return an UnpackedStorableObject containing a CalibrationBlock,
    ObservationBlock, or StandardStar instance whose attributes
    are filled from the database
  */

  public StorageManager.UnpackedStorableObject read(Statement stmt, long primKey) throws
      ObjectNotFoundException, IOException,ObjectIOException, SQLException {

    StorageManager.UnpackedStorableObject uso = null;
    ResultSet rset = null;
    // The object is created through the handler's managed class, so a subclass handler yields its
    // own CalibrationBlock subtype.
    CalibrationBlock obj = (CalibrationBlock)newInstance();

    uso = new StorageManager.UnpackedStorableObject(obj);

    // The join on od_id = ob_id supplies the instrument name, which is needed later to read the
    // template signature.
    String query = "SELECT " + obrepDbName_ + "..obs_blocks.* , "+obrepDbName_+"..obs_descriptions.instrument" +
    									   " FROM " + obrepDbName_ + "..obs_blocks, "+obrepDbName_+"..obs_descriptions" +
    									   " WHERE " + obrepDbName_ + "..obs_blocks.ob_id ="+primKey+" AND ob_id = "+obrepDbName_+"..obs_descriptions.od_id" +
                   " AND type = '" + getType().toUpperCase() + "'";
    								 
    // restrict to the user's own objects unless in operations mode
    if (!Config.getCfg().isOperationsModeId(userId_)) {
      query += " AND " + obrepDbName_ + "..obs_blocks.user_id=" + userId_;
    }

    // Prints the complete SQL text to standard output on every read.
    System.out.println("CLASS DbaseHandlerCB.UnpackedStorableObject - read: sql = "+query);
    rset = stmt.executeQuery(query);
    Config cfg = Config.getCfg();

    // Fetch and set main object details

    if (rset.next()) {
      // The table key is mapped to a unique id for the managed class, and the raw key is also kept
      // as the database id.
      obj.setId(cfg.tableToUniqueId(rset.getLong("ob_id"), getManagedClass()));
      obj.setDbaseId(rset.getLong("ob_id"));
    } else {
      throw new ObjectNotFoundException("Object not found in database");
    }

    // The cursor is still on the first row at this point, so subclasses can read extra columns
    // from it here.
    readAdditional(rset, obj, uso);

    //Add nested objects

    uso.addNestedObjId("Od",cfg.tableToUniqueId(rset.getLong("ob_id"),
    																(observationDescriptionClass != null) ? observationDescriptionClass : (observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription"))));
    // The run id is read as an int and then widened to long before being mapped to a unique id.
    uso.addNestedObjId("ObsRun",cfg.tableToUniqueId(rset.getInt("run_id"),
                		                               (observingRunClass != null) ? observingRunClass : (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun"))));

    // Set other attributes

    obj.setCreationDate(new Long(rset.getString("creation_date").trim()));
    // Several of these columns are trimmed, and trim would throw NullPointerException if a column
    // came back null. creation_date and local_storage_id must also hold numeric text for new Long
    // to parse.
    obj.setName(rset.getString("item_name"));
    obj.setObsComments(rset.getString("obsComments").trim());
    obj.setStandard(rset.getBoolean("repeats"));
    obj.setStatus(rset.getString("status"));
    obj.setUserPriority(rset.getInt("userPriority"));
    obj.setExecutionTime(rset.getInt("execution_time"));
    obj.setUserComments(rset.getString("userComments").trim());
    obj.setIPVersion(rset.getString("instrPkgVersion").trim());
    obj.setCloneParentId(new Long(rset.getString("local_storage_id").trim()));
    obj.setOwnerId(rset.getInt("user_id"));
    // These values must be pulled out before the ResultSet is closed, because the same Statement
    // is reused for the follow-up queries below.
    long modDate = rset.getLong("last_mod_date");
    String instr = rset.getString("instrument");
    long tiPrimKey = rset.getInt("ti_id");

    // Closing here is required before stmt is reused; a new query on the same Statement would
    // otherwise invalidate this ResultSet.
    rset.close();

    //Read TemplateSignature

    if ((observationBlockClass != null ? observationBlockClass : (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock"))
        ).equals(getManagedClass())) {
      ObservationBlock ob = (ObservationBlock)obj;
      TemplateSignature[] tss = null;
      // Only the first signature is kept; an empty array leaves the block's template signature
      // unset.
      tss = TemplateSigDBIO.read(stmt, instr, primKey);

      if ((tss.length >= 1) && (tss[0] != null)) {
        ob.setTemplateSignature(tss[0]);
      }
      // ti_id was read from the row even when getTimeIntId returns 0 on the write side.
      ob.setTimeIntervals(TimeIntervalDBIO.read(stmt, tiPrimKey));
    }

    // Save last modification date locally for later comparison

    obj.setLastModifiedDate(modDate);

    System.out.println("@@@@@@@@@ Database id " + obj.getDbaseId());

    return uso;
  }

  /** Write specific details of a Calibration Block, Observation Block,
    or Standard Star to the database, given an SQL statement.

    @param stmt Statement to write with
    @param primKey Primary key value to assign in database table
    @param uObj an UnpackedStorableObject containing a CalibrationBlock,
    ObservationBlock, or StandardStarlock instance
  */

  public void write(Statement stmt, long primKey,
                    StorageManager.UnpackedStorableObject uObj) throws SQLException {

    // Time intervals are written before the obs_blocks row, and the template signature after it.
    CalibrationBlock obj = (CalibrationBlock)uObj.getObject();
    Config cfg = Config.getCfg();

    if (obj instanceof ObservationBlock) {
      TimeInterval[] tis = ((ObservationBlock)obj).getTimeIntervals();
      if (getTimeIntId(obj) != 0) {
        TimeIntervalDBIO.write(stmt, primKey, tis);
      }
    }

    // Save main block of details

    StringBuffer sb = new StringBuffer();

    // The order of the values must match the column list in the INSERT below exactly, 20 values in
    // total.
    sb.append(primKey);
    sb.append(",");
    sb.append(obj.getOwnerId());
    sb.append(",");
    sb.append(cfg.uniqueToTableId(uObj.getNestedObjId("ObsRun")));
    sb.append(",");
    sb.append((obj.getStandard() ? 1 : 0));
    sb.append(",");
    sb.append(cfg.uniqueToTableId(uObj.getNestedObjId("Target")));
    sb.append(",");
    sb.append(cfg.uniqueToTableId(uObj.getNestedObjId("ConstraintSet")));
    sb.append(",");
    sb.append(getTimeIntId(obj));
    sb.append(",");
    sb.append(DbbSqlUtils.sqlEscapedString(obj.getName()));
    sb.append(",");
    sb.append(DbbSqlUtils.sqlEscapedString(obj.getObsComments()));
    sb.append(",");
    sb.append(DbbSqlUtils.sqlEscapedString(obj.getUserComments()));
    sb.append(",");
    sb.append(DbbSqlUtils.sqlEscapedString(getCalibrationRequirements(obj)));
    sb.append(",");
    sb.append(obj.getUserPriority());
    sb.append(",");
    sb.append(obj.getExecutionTime());
    sb.append(",");
    sb.append(DbbSqlUtils.sqlEscapedString(obj.getStatus()));
    sb.append(",");
    // The type and the clone parent id are quoted by hand rather than passed through
    // sqlEscapedString.
    sb.append("'");
    sb.append(getType());
    sb.append("'");
    sb.append(",");
    sb.append(obj.getCreationDate());
    sb.append(",");
    sb.append(obj.getLastModifiedDate());
    sb.append(",");
    sb.append(DbbSqlUtils.sqlEscapedString(getObsGrade(obj)));
    sb.append(",");
    sb.append("'");
    sb.append(obj.getCloneParentId());
    sb.append("'");
    sb.append(",");
    sb.append(DbbSqlUtils.sqlEscapedString(getIPVersion(obj)));

    // The table name is not qualified with the repository database name, unlike the SELECT in
    // read.
    String sql = "INSERT INTO obs_blocks\n" +
            " (ob_id, user_id, run_id, repeats, tp_id, cs_id, ti_id, item_name, obsComments, userComments, calibrationReq, userPriority, execution_time, status, type, creation_date, last_mod_date, obs_grade, local_storage_id, instrPkgVersion)\n" +
            " VALUES (" + sb + ")";

    System.out.println("dbase.phase2.DbaseHandlerCB.write: " + sql);

    stmt.executeUpdate(sql);

    //Save TS

    if (obj instanceof ObservationBlock) {
      TemplateSignature ts = ((ObservationBlock)obj).getTemplateSignature();

      if (ts != null) {
        TemplateSigDBIO.write(stmt, primKey, new TemplateSignature[] {ts},
                              true);
      }
    }
  }

  /** Update specific details of a Calibration Block, Observation Block,
    or Standard Star in the database, assuming its details are already
    present in the database (i.e. it does not create a new row).

    @param stmt Statement to update with
    @param primKey Primary key value of object in database table
    @param uObj an UnpackedStorableObject containing a CalibrationBlock,
    ObservationBlock, or StandardStarlock instance
  */

  public void update(Statement stmt, long primKey,
                     StorageManager.UnpackedStorableObject uObj) throws SQLException {

    CalibrationBlock obj = (CalibrationBlock)uObj.getObject();
    Config cfg = Config.getCfg();

    if (obj instanceof ObservationBlock) {
      TimeInterval[] tis = ((ObservationBlock)obj).getTimeIntervals();
      if (getTimeIntId(obj) != 0) {
        TimeIntervalDBIO.update(stmt, primKey, tis);
      }
    }

    // Save main block of details

   StringBuffer sb = new StringBuffer();


   // In operations mode, user_id is left out of the SET clause, so the row keeps its existing
   // owner.
   sb.append("ob_id = ");
   sb.append(primKey);
   if(!Config.getCfg().isOperationsModeId(userId_)) {
        sb.append(", ");
        sb.append("user_id");
        sb.append(" = ");
        sb.append(userId_);
   }
   sb.append(", run_id = ");
   sb.append(cfg.uniqueToTableId(uObj.getNestedObjId("ObsRun")));
   sb.append(", repeats = ");
   sb.append((obj.getStandard() ? 1 : 0));
   sb.append(", tp_id = ");
   sb.append(cfg.uniqueToTableId(uObj.getNestedObjId("Target")));
   sb.append(", cs_id = ");
   sb.append(cfg.uniqueToTableId(uObj.getNestedObjId("ConstraintSet")));
   sb.append(", ti_id = ");
   sb.append(getTimeIntId(obj));
   sb.append(", item_name = ");
   sb.append(DbbSqlUtils.sqlEscapedString(obj.getName()));
   sb.append(", obsComments = ");
   sb.append(DbbSqlUtils.sqlEscapedString(obj.getObsComments()));
   sb.append(", userComments = ");
   sb.append(DbbSqlUtils.sqlEscapedString(obj.getUserComments()));
   sb.append(", calibrationReq = ");
   sb.append(DbbSqlUtils.sqlEscapedString(getCalibrationRequirements(obj)));
   sb.append(", userPriority = ");
   sb.append(obj.getUserPriority());
   sb.append(", execution_time = ");
   sb.append(obj.getExecutionTime());
   sb.append(", status = ");
   sb.append(DbbSqlUtils.sqlEscapedString(obj.getStatus()));
   sb.append(", type = ");
   sb.append("'");
   sb.append(getType());
   sb.append("'");
   sb.append(", creation_date = ");
   sb.append(obj.getCreationDate());
   sb.append(", last_mod_date = ");
   sb.append(obj.getLastModifiedDate());
   sb.append(", obs_grade = ");
   sb.append(DbbSqlUtils.sqlEscapedString(getObsGrade(obj)));
   sb.append(", local_storage_id = ");
   sb.append("'");
   sb.append(obj.getCloneParentId());
   sb.append("'");
   sb.append(", instrPkgVersion = ");
   sb.append(DbbSqlUtils.sqlEscapedString(getIPVersion(obj)));

    // restrict to the user's own objects unless in operations mode
    String stmtString;
    // Non-operations users can change only rows they own; when nothing matches, executeUpdate
    // affects zero rows and no error is raised.
    if(!Config.getCfg().isOperationsModeId(userId_)) {
    		stmtString = "UPDATE obs_blocks SET " + sb + " WHERE ob_id = " + primKey + " AND user_id = " + userId_;
    } else {
    stmtString = "UPDATE obs_blocks SET " + sb + " WHERE ob_id = " +
          primKey;
    }
    System.out.println("dbase.phase2.DbaseHandlerCB.update: " + stmtString);
    stmt.executeUpdate(stmtString);

    //Save TS

    if (obj instanceof ObservationBlock) {
      TemplateSignature ts = ((ObservationBlock)obj).getTemplateSignature();

      if (ts != null) {
        TemplateSigDBIO.update(stmt, primKey, new TemplateSignature[] {ts},
                               true);
      }
    }


  }

  /** Delete specific details of a Calibration Block, Observation Block,
    or Standard Star from the database.

    @param stmt Statement to delete with
    @param primKey Primary key value of object in database table
    */

  public void delete(Statement stmt, long primKey) throws SQLException {

  	// Delete always filters on user_id, even in operations mode, unlike read and update.
  	String stmtString = "DELETE FROM obs_blocks WHERE ob_id = " + primKey + " AND user_id = " + userId_;

    System.out.println(stmtString);

   if (stmt.executeUpdate(stmtString) == 0) {
     return;
   }

   // Also delete dependent objects

   TemplateSigDBIO.delete(stmt, primKey, true);
   // Dependent template signatures and time intervals are removed after the block row, keyed by
   // the same primKey.
   TimeIntervalDBIO.delete(stmt, primKey);
  }
  
  /**
   * Throws NoClassDefFoundError when a hard-coded class name cannot be found.
   */
  static Class classForName(String name) {
	  try {
	      return Class.forName(name);
	  } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	  }
	}
}
