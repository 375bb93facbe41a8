/*
 * Maps a Target to one row of the target_packages table. Reads and updates are limited to rows
 * owned by the inherited userId_ unless that id is an operations-mode id. Delete always applies
 * the owner filter. Right ascension is multiplied by 15 when written and divided by 15 when read.
 * The Connection overload of write only wraps the Statement version in its own statement.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseHandlerBaseTG;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.SqlUtils;

public class DbaseHandlerTG extends DbaseHandlerBaseTG {

   private static Category stdlog_ = Category.getInstance(DbaseHandlerTG.class);
   /**
    * Only read qualifies the table with this database name; write, update and delete use the bare
    * table name target_packages.
    */
   private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

   public DbaseHandlerTG() {
      super();
   }


   public Class getManagedClass() {
      return Target.class;
   }


   public StorageManager.UnpackedStorableObject read(Statement statement, long id) throws ObjectNotFoundException,
      IOException, SQLException {
      Target target = null;
      target = (Target) newInstance();
      StorageManager.UnpackedStorableObject usobj = new StorageManager.UnpackedStorableObject(target);

      // The id is a long, so it is concatenated as a plain number with no quoting.
      String sql = "SELECT * " + "FROM " + obrepDbName + "..target_packages " + "WHERE tp_id = "
         + id;

      // Outside operations mode, a target owned by another user is treated exactly like a missing
      // row and produces ObjectNotFoundException.
      if (!Config.getCfg().isOperationsModeId(userId_)) {
         sql += " AND " + obrepDbName + "..target_packages.user_id=" + userId_;

      }

      stdlog_.debug("sql = " + sql);

      ResultSet rs = statement.executeQuery(sql);

      // select should have provided meaningful ResultSet
      if (!rs.next()) {
         throw new ObjectNotFoundException("Object not found in database");
      }

      target.setOwnerId(rs.getInt("user_id"));
      Config cfg = Config.getCfg();
      long tp_id = rs.getLong("tp_id");
      target.setId(cfg.tableToUniqueId(tp_id, Target.class));
      target.setName(rs.getString("item_name"));
      // Integer division truncates the stored value. For example, 3600 becomes 240, but 29 becomes
      // 1.
      target.setRA(rs.getInt("ra") / 15);
      target.setDeclination(rs.getInt("dec"));
      // equinox, comments and obj_class are trimmed after reading, so trailing padding from the
      // column is dropped.
      target.setEquinox(rs.getString("equinox").trim());
      target.setPropRA(rs.getFloat("propRA"));
      target.setProperDeclination(rs.getFloat("propDec"));
      target.setMag(rs.getInt("mag"));
      target.setUserComments(rs.getString("comments").trim());
      target.setColor(rs.getFloat("color"));
      target.setDiffRA(rs.getFloat("diffra"));
      target.setDiffDec(rs.getFloat("diffdec"));
      // The epoch column is read as text and parsed with new Float(String), which throws
      // NumberFormatException on a non-numeric value.
      target.setEpoch(new Float(rs.getString("epoch")));
      target.setObjectClass(rs.getString("obj_class").trim());
      // The local_storage_id column holds the clone parent id.
      target.setCloneParentId(rs.getLong("local_storage_id"));

      rs.close();

      return usobj;
   }


   public void write(Statement statement, long id, StorageManager.UnpackedStorableObject usobj)
      throws SQLException
   {
      Target target = (Target) usobj.getObject();

      // The order here must match the column list of the INSERT below. The owner comes from the
      // target itself, not from userId_.
      StringBuffer buff = new StringBuffer();
      buff.append(id);
      buff.append(",");
      buff.append(target.getOwnerId());
      buff.append(",");
      buff.append(SqlUtils.sqlEscapedString(target.getName()));
      buff.append(",");
      // Written as RA times 15, the inverse of the division in read; for example, an RA of 240 is
      // stored as 3600.
      buff.append(target.getRA() * 15);
      buff.append(",");
      buff.append(target.getDeclination());
      buff.append(",");
      buff.append(SqlUtils.sqlEscapedString(target.getEquinox()));
      buff.append(",");
      buff.append(target.getPropRA());
      buff.append(",");
      buff.append(target.getProperDeclination());
      buff.append(",");
      buff.append(target.getMag());
      buff.append(",");
      buff.append(SqlUtils.sqlEscapedString(target.getUserComments()));
      buff.append(",");
      buff.append(target.getColor());
      buff.append(",");
      buff.append(target.getDiffRA());
      buff.append(",");
      buff.append(target.getDiffDec());
      buff.append(",");
      buff.append(target.getEpoch());
      buff.append(",");
      buff.append(SqlUtils.sqlEscapedString(target.getObjectClass()));
      buff.append(",");
      // The clone parent id is written as a quoted literal even though it is a number.
      buff.append("'");
      buff.append(target.getCloneParentId());
      buff.append("'");
      String sql = "INSERT INTO target_packages " + "(tp_id, " + "user_id, " + "item_name, "
         + "ra, " + "dec, " + "equinox, " + " propRA, " + "propDec, " + "mag, " + "comments, "
         + "color, " + " diffra, " + "diffdec, " + "epoch, " + "obj_class, " + " local_storage_id) "
         + "VALUES (" + buff + ')';

      stdlog_.debug(sql);
      statement.executeUpdate(sql);

   }


   public void write(Connection connection, long id, StorageManager.UnpackedStorableObject usobj)
      throws SQLException
   {
      // A new Statement is created on every call and closed once the write is done.
      Statement statement = connection.createStatement();
      try {
         write(statement, id, usobj);
      } finally {
         statement.close();
      }
   }


   public void update(Statement statement, long id, StorageManager.UnpackedStorableObject usobj)
      throws SQLException {
      Target target = (Target) usobj.getObject();

      // The SET list also assigns tp_id to its current value.
      StringBuffer buff = new StringBuffer();
      buff.append("tp_id = ");
      buff.append(id);
      // In operations mode the owner is left unchanged; otherwise the row is reassigned to
      // userId_, which the WHERE clause below already requires it to match.
      if (!Config.getCfg().isOperationsModeId(userId_)) {
         buff.append(", ");
         buff.append("user_id = ");
         buff.append(userId_);
      }
      buff.append(", ");
      buff.append("item_name = ");
      buff.append(SqlUtils.sqlEscapedString(target.getName()));
      buff.append(", ");
      buff.append("ra = ");
      buff.append(target.getRA() * 15);
      buff.append(", ");
      buff.append("dec = ");
      buff.append(target.getDeclination());
      buff.append(", ");
      buff.append("equinox = ");
      buff.append(SqlUtils.sqlEscapedString(target.getEquinox()));
      buff.append(", ");
      buff.append("propRA = ");
      buff.append(target.getPropRA());
      buff.append(", ");
      buff.append("propDec = ");
      buff.append(target.getProperDeclination());
      buff.append(", ");
      buff.append("mag = ");
      buff.append(target.getMag());
      buff.append(", ");
      buff.append("comments = ");
      buff.append(SqlUtils.sqlEscapedString(target.getUserComments()));
      buff.append(", ");
      buff.append("color = ");
      buff.append(target.getColor());
      buff.append(", ");
      buff.append("diffra = ");
      buff.append(target.getDiffRA());
      buff.append(", ");
      buff.append("diffdec = ");
      buff.append(target.getDiffDec());
      buff.append(", ");
      buff.append("epoch = ");
      buff.append(target.getEpoch());
      buff.append(", ");
      buff.append("obj_class = ");
      buff.append(SqlUtils.sqlEscapedString(target.getObjectClass()));
      buff.append(", ");
      buff.append("local_storage_id = ");
      buff.append("'");
      buff.append(target.getCloneParentId());
      buff.append("'");

      String sql;
      // In operations mode any owner's row may be updated. Otherwise a row owned by someone else
      // matches nothing, and because the update count is ignored, no error is raised.
      if (Config.getCfg().isOperationsModeId(userId_)) {
         //without user_id clause
         sql =
            "UPDATE target_packages " + "SET " + buff + " WHERE tp_id = " + id;
      } else {
         sql =
            "UPDATE target_packages "
            + "SET " + buff + " WHERE tp_id = " + id + " AND user_id = " + userId_;
      }
      stdlog_.debug(sql);
      statement.executeUpdate(sql);
   }


   /**
    * Unlike read and update, delete always filters by userId_. A missing or foreign row is
    * silently left untouched because the update count is ignored.
    */
   public void delete(Statement statement, long id) throws SQLException {
      String sql =
         "DELETE FROM target_packages "
         + "WHERE tp_id = " + id + " AND user_id = " + userId_;
      stdlog_.debug(sql);
      statement.executeUpdate(sql);

   }


}
