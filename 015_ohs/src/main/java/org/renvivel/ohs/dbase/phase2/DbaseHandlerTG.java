/*
 * Maps a Target to and from one row of the target_packages table by building SQL text and running
 * it on a Statement the caller supplies. read selects the row by tp_id, copies its columns into a
 * new Target and wraps it in an UnpackedStorableObject. write inserts the row, update rewrites it
 * and delete removes it, each keyed by the synch key. Unless userId_ is an operations-mode id
 * according to Config, read and update limit the row to that user, and delete always does. Right
 * ascension is scaled by DEGREES_PER_HOUR in both directions, so the stored ra and the object's RA
 * differ by a factor of fifteen.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerTG extends DbaseIOHandler {

  /**
   * Resolved once when the class loads, from the database name Config gives for the
   * ObservationBlock suffix. read uses it to qualify the table as name..target_packages, while
   * write, update and delete use the bare table name.
   */
  private static String obrepDbName =  Config.getCfg().getDbName(ObservationBlock.getSuffix());

  /**
   * Conversion factor between the RA held on the Target and the ra column. write and update
   * multiply by it and read divides by it, so a target RA of 2 is stored as 30 and read back as
   * 30/15 = 2.
   */
  public final static int DEGREES_PER_HOUR = 15;

  /**
   * find out what class this class handles
   */
  public Class getManagedClass(){
    return Target.class;
  }

  /**
   * read the target from the database
   */
  public StorageManager.UnpackedStorableObject read(Statement statement, long id) throws ObjectNotFoundException, IOException,
  SQLException {

    String SqlItemText = null;

    // create a new object
    Target target = (Target)newInstance();

    // create an unpacked storable object for the Target node
    //          and pack the Target node into it
    StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(target);

    // start retrieving attribute nodes from the database

    String sqlString = new StringBuffer("SELECT * FROM ")
                               .append(obrepDbName)
                               .append("..target_packages")
                               .append(" WHERE tp_id = ")
                               .append(id)
                               .toString();

   // Operations-mode ids can read any user's target. Any other id adds a user_id condition, so a
   // row owned by someone else returns no result and leads to ObjectNotFoundException below.
   if (!Config.getCfg().isOperationsModeId(userId_)) {
     sqlString = new StringBuffer(sqlString)
                      .append(" AND ")
                      .append(obrepDbName)
                      .append("..target_packages.user_id=")
                      .append(userId_)
                      .toString();
   }

    System.out.println(new StringBuffer("sql = ").append(sqlString).toString());
    ResultSet result = statement.executeQuery(sqlString);

    // Only the first matching row is used. When there is no row the method throws rather than
    // returning an empty Target.
    if (result.next()) {
      target.setOwnerId          (result.getInt("user_id"));
      // The table key is converted through Config into the storage-wide unique id for Target, so
      // the id on the object is not the raw tp_id.
      target.setId               (Config.getCfg().tableToUniqueId(result.getLong("tp_id"),
        Target.class));
      target.setName       (result.getString("item_name"));
      target.setRA               (result.getInt("ra")/DbaseHandlerTG.DEGREES_PER_HOUR);
      target.setDeclination      (result.getInt("dec"));
      // equinox, comments and obj_class are trimmed to remove padding around the stored strings,
      // while item_name is kept exactly as read.
      target.setEquinox          (result.getString("equinox").trim());
      target.setPropRA           (result.getFloat("propRA"));
      target.setProperDeclination(result.getFloat("propDec"));
      target.setMag              (result.getInt("mag"));
      target.setUserComments     (result.getString("comments").trim());
      target.setColor            (result.getFloat("color"));
      target.setDiffRA           (result.getFloat("diffra"));
      target.setDiffDec          (result.getFloat("diffdec"));
      // epoch is read as text and parsed with new Float, so the column must hold a parsable number
      // or a NumberFormatException is thrown.
      target.setEpoch            (new Float(result.getString("epoch")));
      target.setObjectClass      (result.getString("obj_class").trim());
      target.setCloneParentId    (result.getLong("local_storage_id"));
    }else{
      throw new ObjectNotFoundException("Object not found in database");
    }
    result.close();

    return uso;
  }


  /**
   * write the target into the database
   */

  public void write(Statement statement, long synchKey, StorageManager.UnpackedStorableObject uso) throws SQLException{

    // The caller's wrapper must hold a Target, otherwise the cast throws ClassCastException.
    Target target = (Target)(uso.getObject());


    // ---------- Main Target Data ----------
    // put the strings into sql strings with proper quoting

    StringBuffer argList = new StringBuffer();

    // Values are appended in exactly the order of the column list built below, so adding or moving
    // a column means changing both lists together. synchKey becomes tp_id, and the owner comes
    // from the target rather than from userId_.
    argList.append(synchKey);
    argList.append(",");
    argList.append(target.getOwnerId());
    argList.append(",");
    // String fields pass through DbbSqlUtils.sqlEscapedString, while numeric fields are appended
    // as Java renders them.
    argList.append(DbbSqlUtils.sqlEscapedString(target.getName()));
    argList.append(",");
    argList.append(target.getRA()*DbaseHandlerTG.DEGREES_PER_HOUR);
    argList.append(",");
    argList.append(target.getDeclination());
    argList.append(",");
    argList.append(DbbSqlUtils.sqlEscapedString(target.getEquinox()));
    argList.append(",");
    argList.append(target.getPropRA());
    argList.append(",");
    argList.append(target.getProperDeclination());
    argList.append(",");
    argList.append(target.getMag());
    argList.append(",");
    argList.append(DbbSqlUtils.sqlEscapedString(target.getUserComments()));
    argList.append(",");
    argList.append(target.getColor());
    argList.append(",");
    argList.append(target.getDiffRA());
    argList.append(",");
    argList.append(target.getDiffDec());
    argList.append(",");
    argList.append(target.getEpoch());
    argList.append(",");
    argList.append(DbbSqlUtils.sqlEscapedString(target.getObjectClass()));
    argList.append(",");
    // local_storage_id is wrapped in single quotes by hand, so the clone parent id is sent as a
    // string literal, for example '42'.
    argList.append("'");
    argList.append(target.getCloneParentId());
    argList.append("'");

    // The INSERT names target_packages with no database prefix, so it goes to whatever database
    // the statement's connection is currently using.
    String sqlText = new StringBuffer("INSERT INTO target_packages")
                             .append(" (")   // begin the attribute list
                             .append("tp_id, ")
                             .append("user_id, ")
                             .append("item_name, ")
                             .append("ra, ")
                             .append("dec, ")
                             .append("equinox, ")
                             .append(" propRA, ")
                             .append("propDec, ")
                             .append("mag, ")
                             .append("comments, ")
                             .append("color, ")
                             .append(" diffra, ")
                             .append("diffdec, ")
                             .append("epoch, ")
                             .append("obj_class, ")
                             .append(" local_storage_id")
                             .append(") VALUES (")
                             .append(argList)
                             .append(")")
                             .toString();
    System.out.println(sqlText);
    statement.executeUpdate(sqlText);
  }

  /**
   * @param statement java.sql.Statement : Statement for db connection
   * @param synchKey long : primary key of this object
   * @throws SQLException
   */
  public void update(Statement statement, long synchKey,StorageManager.UnpackedStorableObject uso) throws SQLException {

    Target target = (Target)(uso.getObject());


    StringBuffer argList = new StringBuffer();

    // The SET list assigns tp_id the same synch key the WHERE clause matches, which leaves the key
    // unchanged, and sets every other column from the target.
    argList.append("tp_id = ");
    argList.append(synchKey);
    // Outside operations mode the row is stamped with the current userId_, not with the target's
    // owner id that write uses.
    if (!Config.getCfg().isOperationsModeId(userId_)) {
      argList.append(", user_id = ");
      argList.append(userId_);
    }
    argList.append(", item_name = ");
    argList.append(DbbSqlUtils.sqlEscapedString(target.getName()));
    argList.append(", ra = ");
    argList.append(target.getRA()*DbaseHandlerTG.DEGREES_PER_HOUR);
    argList.append(", dec = ");
    argList.append(target.getDeclination());
    argList.append(", equinox = ");
    argList.append(DbbSqlUtils.sqlEscapedString(target.getEquinox()));
    argList.append(", propRA = ");
    argList.append(target.getPropRA());
    argList.append(", propDec = ");
    argList.append(target.getProperDeclination());
    argList.append(", mag = ");
    argList.append(target.getMag());
    argList.append(", comments = ");
    argList.append(DbbSqlUtils.sqlEscapedString(target.getUserComments()));
    argList.append(", color = ");
    argList.append(target.getColor());
    argList.append(", diffra = ");
    argList.append(target.getDiffRA());
    argList.append(", diffdec = ");
    argList.append(target.getDiffDec());
    argList.append(", epoch = ");
    argList.append(target.getEpoch());
    argList.append(", obj_class = ");
    argList.append(DbbSqlUtils.sqlEscapedString(target.getObjectClass()));
    argList.append(", local_storage_id = ");
    argList.append("'");
    argList.append(target.getCloneParentId());
    argList.append("'");

    String sqlText = null;

    // The same user check shapes the WHERE clause: a non-operations user can change only a row
    // they already own. When no row matches, executeUpdate affects zero rows and no error is
    // raised here.
    if (!Config.getCfg().isOperationsModeId(userId_)) {
      sqlText = new StringBuffer("UPDATE target_packages SET ")
                     .append(argList)
                     .append(" WHERE tp_id = ")
                     .append(synchKey)
                     .append(" AND user_id = ")
                     .append(userId_)
                     .toString();
    } else {
      sqlText = new StringBuffer("UPDATE target_packages SET ")
                     .append(argList)
                     .append(" WHERE tp_id = ")
                     .append(synchKey)
                     .toString();
    }

    System.out.println(sqlText);
    statement.executeUpdate(sqlText);
  }

  /**
   * @param statement java.sql.Statement : Statement for db connection
   * @param synchKey long : primary key of this object
   * @throws SQLException
   */
  public void delete(Statement statement, long synchKey) throws SQLException{

    // delete target
    String sqlString = new StringBuffer("DELETE FROM target_packages")
                               .append(" WHERE tp_id = ")
                               .append(synchKey)
                               .append(" AND user_id = ")
                               .append(userId_)
                               .toString();
    // The DELETE always limits the row to user_id = userId_, with no exception for operations-mode
    // ids, so rows owned by other users are left in place.
    System.out.println(sqlString);
    statement.executeUpdate(sqlString);
  }

}
