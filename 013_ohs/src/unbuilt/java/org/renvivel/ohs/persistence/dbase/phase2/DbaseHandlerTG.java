/*
 * Reads a Target from the target_packages and obs_blocks rows joined on one OB id, with table
 * names qualified by the database name given to setObrepDbName. The Statement-based write and
 * update throw RuntimeException, and the Connection-based write only wraps that write in its own
 * statement. Delete removes the target_packages row that matches both the OB id and userId_.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.phase2.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.DbaseHandlerBaseTG;

public class DbaseHandlerTG extends DbaseHandlerBaseTG
{

   private static Logger stdlog_ = Logger.getLogger(DbaseHandlerTG.class);

   /**
    * Read builds its table names from this value, so setObrepDbName must be called before the
    * first read.
    */
   private static String obrepDbName;

public static void setObrepDbName(String dbName)
{
    obrepDbName = dbName;
}

   @Override
   public Class getManagedClass()
   {
      return Target.class;
   }

	@Override
	public UnpackedStorableObject read(Statement stmt, long id)
		throws ObjectNotFoundException, IOException, SQLException
	{
		ResultSet rs = null;

		Target tg = (Target) newInstance();
		UnpackedStorableObject uso = new UnpackedStorableObject(tg);

		String sql =
			"SELECT * \n"
				+ " FROM "
				+ obrepDbName
				+ "..target_packages, "
				+ obrepDbName
				+ "..obs_blocks "
				+ " \n WHERE  "
				+ obrepDbName
				+ "..target_packages.ob_id = "
				+ obrepDbName
				+ "..obs_blocks.ob_id \n AND "
				+ obrepDbName
				+ "..obs_blocks.ob_id = "
				+ id;

		stdlog_.debug("sql = " + sql);

		rs = stmt.executeQuery(sql);

		// With no joined row, ObjectNotFoundException is thrown before any field of the Target is
		// set.
		if (!rs.next())
		throw new ObjectNotFoundException("Object not found in database");

		tg.setOwnerId(rs.getInt("user_id"));
		tg.setId(
			Config.getCfg().tableToUniqueId(
				rs.getLong("ob_id"),
				Target.class));
		tg.setName(rs.getString("item_name"));
                // Integer division drops any remainder, so an ra of 3600 gives 240 and 3607 also
                // gives 240.
                tg.setRA((int) rs.getInt("ra")/15);
		tg.setDeclination(rs.getInt("dec"));
                // Equinox, comments and obj_class must not be NULL, since trim is called on each
                // returned string.
                tg.setEquinox( rs.getString("equinox").trim());
		tg.setPropRADouble(rs.getDouble("prop_rA"));
		tg.setProperDeclinationDouble(rs.getDouble("prop_dec"));
		tg.setMag(rs.getInt("mag"));
		tg.setUserComments(rs.getString("comments").trim());
		tg.setColor(rs.getFloat("color"));
		tg.setDiffRADouble(rs.getDouble("diff_ra"));
		tg.setDiffDecDouble(rs.getDouble("diff_dec"));
		// Epoch is read as text and parsed by the Float constructor, so a non-numeric value throws
		// NumberFormatException.
		tg.setEpoch(new Float(rs.getString("epoch")));
		tg.setObjectClass(rs.getString("obj_class").trim());

		rs.close();
		return uso;
	}

	@Override
	public void write(Statement stmt, long id, UnpackedStorableObject obj)
		throws SQLException
	{
		throw new RuntimeException("not implemented");
	}
	@Override
	public void write(Connection conn, long id, UnpackedStorableObject obj)
		throws SQLException
	{
		// The statement is closed in finally even when the delegated write throws.
		Statement stmt = conn.createStatement();
		try {
			write(stmt, id, obj);
		} finally {
			stmt.close();
		}
	}

	@Override
	public void update(Statement stmt, long id, UnpackedStorableObject obj)
		throws SQLException
	{
		throw new RuntimeException("not implemented");
	}
	@Override
	public void delete(Statement stmt, long id) throws SQLException
	{
		// Target_packages is not qualified with obrepDbName, so it resolves against the
		// connection's current database.
		String sqlText =
			"DELETE FROM target_packages "
				+ "WHERE ob_id = "
				+ id
				+ " AND user_id = "
				+ userId_;
		stdlog_.debug(sqlText);
		stmt.executeUpdate(sqlText);
	}
}
