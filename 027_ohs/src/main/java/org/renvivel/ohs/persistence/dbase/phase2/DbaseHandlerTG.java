/*
 * Maps Target objects to rows of the target_packages table through SQL text run on a
 * caller-supplied JDBC Statement. Outside operations mode, read and update are limited to rows
 * owned by userId_, which is inherited from DbaseHandlerBaseTG. Delete applies that limit in every
 * mode. Read qualifies the table with a database name held in a static field shared by every
 * instance, while insert, update and delete use the bare table name. Right ascension is stored as
 * 15 times the object's value and divided by 15 on reading.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseHandlerBaseTG;

/**
 * Does the I/O between the target_packages table and Target objects.
 *
 * @see org.renvivel.ohs.persistence.dbase.DbaseIOHandler DbaseIOHandler
 */
public class DbaseHandlerTG extends DbaseHandlerBaseTG {

  private static Logger	stdlog_  = Logger.getLogger(DbaseHandlerTG.class);

  /**
   * This name is resolved once, at class load, from the configuration for the ObservationBlock
   * suffix. setObrepDbName later replaces it for all instances at once.
   */
  private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

  /**
   * Returns the class of the object managed by this class
   *
   * @return the target class
   */
  public Class getManagedClass(){
    return Target.class;
  }

  /**
   * Reads a target from the database.
   *
   * @param stmt A JDBC statement.
   * @param id The primary key of the object to read.
   * @return the object which was read.
   * @throws IOException for general IO exceptions.
   * @throws ObjectNotFoundException if the object was not found.
   * @throws SQLException if JDBC returns an error.
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
    throws ObjectNotFoundException, IOException, SQLException {

    ResultSet rs = null;
    // The wrapper holds this same Target, so filling tg below fills the object that is returned.
    Target tg = (Target)newInstance();
    StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(tg);
    // The two-dot form names target_packages inside the database obrepDbName. Here id is the raw
    // table key; setId later stores the converted unique id.
    String sql = "SELECT * FROM " + obrepDbName + "..target_packages WHERE tp_id = " + id;
    // Outside operations mode, a row owned by another user is filtered out and surfaces as
    // ObjectNotFoundException.
    if (!Config.getCfg().isInOperationsMode()){
      sql +=  " AND " + obrepDbName + "..target_packages.user_id=" + userId_;
    }

    stdlog_.debug("sql = " + sql);
    rs = stmt.executeQuery(sql);
    if (rs.next()) {
      tg.setOwnerId(rs.getInt("user_id"));
      tg.setId(Config.getCfg().tableToUniqueId( rs.getLong("tp_id"), Target.class));
      tg.setName(rs.getString("item_name"));

      // The division is in integer arithmetic, the inverse of the *15 in write and update. For
      // example, a stored 3600 becomes 240, and 3610 also becomes 240.
      tg.setRA(rs.getInt("ra")/15);
      tg.setDeclination(rs.getInt("dec"));
      // trim is called directly on the equinox, comments and obj_class values, so those columns
      // must be non-null.
      tg.setEquinox(rs.getString("equinox").trim());
      tg.setPropRADouble(rs.getDouble("propRA"));
      tg.setProperDeclinationDouble(rs.getDouble("propDec"));
      tg.setMag(rs.getInt("mag"));
      tg.setUserComments(rs.getString("comments").trim());
      tg.setColor(rs.getFloat("color"));
      tg.setDiffRADouble(rs.getDouble("diffra"));
      tg.setDiffDecDouble(rs.getDouble("diffdec"));
      // epoch is read as text and parsed into a Float, so a non-numeric value throws
      // NumberFormatException.
      tg.setEpoch(new Float(rs.getString("epoch")));
      tg.setObjectClass(rs.getString("obj_class").trim());
      tg.setCloneParentId(rs.getLong("local_storage_id"));
    } else {
      throw new ObjectNotFoundException("Object not found in database");
    }
    rs.close();

    return uso;

  }

  /**
   * Writes a target to the database.
   *
   * @param stmt A JDBC statement.
   * @param id the primary key to assign to the object.
   * @param obj the object that will be written.
   * @throws SQLException if JDBC returns an error.
   */
  public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
    throws SQLException {

    Target tg = (Target)obj.getObject();
    StringBuffer sb = new StringBuffer();

    // Values are appended in the same order as the column list of the INSERT below, so adding a
    // column means changing both places. Text goes through sqlEscapedString, while numbers are
    // appended as they are.
    sb.append(id); sb.append(",");
    sb.append(tg.getOwnerId());  sb.append(",");
    sb.append(SqlUtils.sqlEscapedString(tg.getName()));  sb.append(",");

    // RA is scaled by 15 before storing, matching the division in read: an object value of 240 is
    // stored as 3600.
    sb.append(tg.getRA()*15); sb.append(",");
    sb.append(tg.getDeclination());  sb.append(",");
    sb.append(SqlUtils.sqlEscapedString(tg.getEquinox())); sb.append(",");
    sb.append(tg.getPropRADouble());  sb.append(",");
    sb.append(tg.getProperDeclinationDouble());  sb.append(",");
    sb.append(tg.getMag()); sb.append(",");
    sb.append(SqlUtils.sqlEscapedString(tg.getUserComments())); sb.append(",");
    sb.append(tg.getColor()); sb.append(",");
    sb.append(tg.getDiffRADouble());  sb.append(",");
    sb.append(tg.getDiffDecDouble());  sb.append(",");
    sb.append(tg.getEpoch()); sb.append(",");
    sb.append(SqlUtils.sqlEscapedString(tg.getObjectClass()));  sb.append(",");
    // The clone parent id is written as a quoted literal, so 42 becomes '42'.
    sb.append("'"); sb.append(tg.getCloneParentId()); sb.append("'");

    // The table name is unqualified, so the row goes into whatever database the statement's
    // connection is using, not obrepDbName.
    String sqlText = "INSERT INTO target_packages "
    	           + "(tp_id, user_id, item_name, ra, dec, equinox, "
	                 + " propRA, propDec, mag, comments, color, "
		               + " diffra, diffdec, epoch, obj_class, "
                   + " local_storage_id)"
                   + " VALUES ("
                   + sb
	                 + ")";

    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
  }

  /**
   * Writes a target to the database.
   *
   * @param conn A JDBC connection.
   * @param id the primary key to assign to the object.
   * @param obj the object that will be written.
   * @throws SQLException if JDBC returns an error.
   */
  public void write(Connection conn, long id, StorageManager.UnpackedStorableObject obj)
    throws SQLException {

      // This overload owns only the statement it creates and closes it in finally even if the
      // insert fails. The connection stays open for the caller.
      Statement stmt = conn.createStatement();

      try {
        write(stmt,  id, obj);
      } finally {
        stmt.close();
      }

  }

  /**
   * Modifies a target in the database. Should this not be the owner
   * or not in the database, the results are undefined.
   *
   * @param stmt A JDBC statement.
   * @param id A primary key of the object.
   * @param obj An object containing the new data.
   * @throws SQLException if JDBC returns an error.
   */
  public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
    throws SQLException {

    Target tg = (Target)obj.getObject();
    StringBuffer sb = new StringBuffer();

    // The SET list rewrites tp_id to the same id. Outside operations mode it also sets user_id to
    // the current user.
    sb.append("tp_id = "); sb.append(id);
    if (!Config.getCfg().isInOperationsMode()){
      sb.append(", user_id = "); sb.append(userId_);
    }
    sb.append(", item_name = "); sb.append(SqlUtils.sqlEscapedString(tg.getName()));

    sb.append(", ra = "); sb.append(tg.getRA()*15);
    sb.append(", dec = "); sb.append(tg.getDeclination());
    sb.append(", equinox = "); sb.append(SqlUtils.sqlEscapedString(tg.getEquinox()));
    sb.append(", propRA = "); sb.append(tg.getPropRADouble());
    sb.append(", propDec = "); sb.append(tg.getProperDeclinationDouble());
    sb.append(", mag = "); sb.append(tg.getMag());
    sb.append(", comments = "); sb.append(SqlUtils.sqlEscapedString(tg.getUserComments()));
    sb.append(", color = "); sb.append(tg.getColor());
    sb.append(", diffra = "); sb.append(tg.getDiffRADouble());
    sb.append(", diffdec = "); sb.append(tg.getDiffDecDouble());
    sb.append(", epoch = "); sb.append(tg.getEpoch());
    sb.append(", obj_class = "); sb.append(SqlUtils.sqlEscapedString(tg.getObjectClass()));
    sb.append(", local_storage_id = "); sb.append("'"); sb.append(tg.getCloneParentId()); sb.append("'");

    String sqlText;
    // Outside operations mode, the WHERE clause also requires user_id to match. A row owned by
    // another user is then left unchanged with no error, because the update count from
    // executeUpdate is not checked.
    if (!Config.getCfg().isInOperationsMode()){
      sqlText = "UPDATE target_packages "
		+ "SET " + sb
		+ " WHERE tp_id = " + id
		+ " AND user_id = " + userId_;
    }else{
     sqlText = "UPDATE target_packages "
		+ "SET " + sb
		+ " WHERE tp_id = " + id;

    }
    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
  }

  /**
   * Deletes a target from the database. Should this not be the owner
   * or not in the database, the results are undefined.
   *
   * @param stmt A JDBC statement.
   * @param id The primary key of the object to delete.
   * @throws SQLException if JDBC returns an error.
   */
  public void delete(Statement stmt, long id) throws SQLException {

    // Unlike read and update, the owner condition applies in every mode, so only rows of userId_
    // can be deleted.
    String sqlText = "DELETE FROM target_packages "
               	   + "WHERE tp_id = " + id
               	   + " AND user_id = " + userId_;

    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
  }

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        // This changes the static name for every instance. Only the read query uses it, since
        // insert, update and delete name the table without a database.
        obrepDbName = dbName;
    }
}
