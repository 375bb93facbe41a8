/*
 * Maps constraint sets to rows of a constraint_sets table through SQL text built by string
 * concatenation. read selects one row by cs_id and copies its columns into a fresh ConstraintSet,
 * write inserts a row, update rewrites every column, and delete removes a row. read and update
 * restrict rows to userId_ unless Config treats that user as operations mode, while delete always
 * restricts them. The managed class is resolved lazily through loadClass and kept in a static
 * field that getManagedClass and read share.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * Database handler for constraint sets.
 */
public class DbaseHandlerCS 
	extends DbaseIOHandler
{
	/** Our Category instance */
	private static Category stdlog_ = Category.getInstance(DbaseHandlerCS.class);
	/**
	 * The name of the OB repository database
	 */
	private static String obrepDbName= 
		Config.getCfg().getDbName(ObservationBlock.getSuffix());

	/**
	 * Get the Class of the object managed by this handler.
	 */
	static Class constraintSetClass = null;

	public Class getManagedClass()
	{
	        // The first call resolves the class and stores it in the static field; later calls
	        // return the stored value.
	        Class clazz = constraintSetClass;
		if (clazz == null)
		{
			// An array descriptor combined with false makes loadClass return the element type,
			// ConstraintSet itself.
			clazz = loadClass("[Lorg.renvivel.ohs.dfs.ConstraintSet;", false);
			constraintSetClass = clazz;
		}

		return clazz;
	}

	/** 
	 * Read an object from the database.
	 *
	 * @param id The address of the object.
	 */
	public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
		throws ObjectNotFoundException, IOException, SQLException 
        {
                Statement schemeStmt= null;
		ConstraintSet cs =  (ConstraintSet)newInstance();
		StorageManager.UnpackedStorableObject useros = 
			new StorageManager.UnpackedStorableObject(cs);

		try 
		{
			String sqlText = 
				"SELECT * FROM  " +
				obrepDbName + 
				"..constraint_sets WHERE cs_id =" +
				id;
			// Non-operations users can read only their own rows: for userId_ 42 the query gains
			// AND ..constraint_sets.user_id=42.
			if (!Config.getCfg().isOperationsModeId(userId_)){
				sqlText += 
					" AND " +
					obrepDbName + 
					"..constraint_sets.user_id=" +
					userId_;
			}
                        stdlog_.debug("CLASS DbaseHandlerCS - read: sql = " + 
				sqlText);
			ResultSet rset = stmt.executeQuery(sqlText);

			// Only the first matching row is copied; any further rows are ignored.
			if (rset.next())
			{
				stdlog_.debug(
					"CLASS DbaseHandlerCS - read: Name = " +
					rset.getString("item_name"));
				final 
				Config cfg= Config.getCfg();
				// The table key becomes a unique id by combining it with the managed class, which
				// is loaded here too if getManagedClass has not yet run.
				cs.setId(
					cfg.tableToUniqueId(
						rset.getLong("cs_id"),
						constraintSetClass==null 
						? (constraintSetClass= loadClass(
						     "[Lorg.renvivel.ohs.dfs.ConstraintSet;", 
						     false))
						: constraintSetClass));
				cs.setName(rset.getString("item_name"));
				cs.setOwnerId(rset.getInt("user_id"));
				// A null description column leaves the description unset.
				String description = rset.getString("item_description");
				if (description != null)
					cs.setDescription(description.trim());
				cs.setSeeing(rset.getFloat("seeing"));
				cs.setSkyTransparency(
					ConstraintSet.fromDbSkyTransparency(
						rset.getString("sky_transparency")));
				cs.setAirmass(rset.getFloat("airmass"));
				cs.setFractionalLunarIllumination(rset.getFloat("fli"));
				// Integer division truncates: a stored 7200000 becomes 2 and 5400000 becomes 1.
				// The remainder is lost on read, and write multiplies by the same factor.
				cs.setMoonAngularDistance(rset.getInt("moon_distance")/3600000);
				cs.setCloneParentId(	
					rset.getLong("local_storage_id"));
				cs.setStrehlRatio(rset.getFloat("strehl_ratio"));
			}
			else
			{
                                // A missing row is reported as not found rather than returned as
                                // an empty object. This includes a row owned by another user
                                // outside operations mode.
                                throw new ObjectNotFoundException(
					"Object not found in database");
			}

			rset.close();
		}
		catch (SQLException e)
		{
			throw e;
		}
		finally
		{
                        if (schemeStmt != null)
                        {
                                try { schemeStmt.close(); }
                                catch(SQLException x) { }
                        }
		}

		return useros;
        }

        /**
         * Write an object to the database.
         *
         * @param id The address of the object.
         * @param useros The object to write.
	 * @exception java.sql.SQLException
         */
        public void write(Statement stmt, long id, 
		StorageManager.UnpackedStorableObject useros)
		throws SQLException 
        {
		ConstraintSet cs = (ConstraintSet)useros.getObject();
		String sqlText;
		stdlog_.debug("CLASS DbaseHandlerCS - write:");

		// we add all fixed length data

		StringBuffer sb = new StringBuffer();
		// Values must follow the order of the column list in the INSERT below, so adding or moving
		// a column means changing both in step.
		sb.append(id);
		sb.append(",");
		sb.append(cs.getOwnerId());
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(cs.getName()));
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(cs.getDescription()));
		sb.append(",");
		sb.append(cs.getSeeing());
		sb.append(",");                      
		sb.append(SqlUtils.sqlEscapedString(
			cs.toDbSkyTransparency(cs.getSkyTransparency())));
		sb.append(",");
		sb.append(cs.getAirmass());
		sb.append(",");
		sb.append(cs.getFractionalLunarIllumination());
		sb.append(",");
		sb.append(cs.getMoonAngularDistance()*3600000);
		sb.append(",");
		// The clone parent id is written as a quoted literal, unlike the other numeric columns.
		sb.append("'");
		sb.append(cs.getCloneParentId());
		sb.append("'");
		sb.append(",");  
		sb.append(cs.getStrehlRatio());  
		sqlText = "INSERT INTO " +
			"constraint_sets " +                             
			" (" +
                        "cs_id, " +
			"user_id, " +
                        "item_name, " +
			"item_description, " +
			" seeing, sky_transparency, airmass, fli, " +
			" moon_distance, local_storage_id, strehl_ratio " +
			")" +
			" VALUES (" + sb + ")";

		stdlog_.debug(
			"CLASS DbaseHandlerCS - write: sqlText = " + 
			sqlText);
		stmt.executeUpdate(sqlText);
        }
        public void write(Connection conn, long id, 
		StorageManager.UnpackedStorableObject useros)
		throws SQLException 
	{
		// A new Statement is created for each call and closed after the write.
		Statement stmt = conn.createStatement();
		try
		{
			this.write(stmt, id, useros);
		}
		finally
		{
			stmt.close();
		}
	}


	/**
	 * Update and object that already exists in storage.
	 *
	 * @param id The address of the object.
	 * @param useros The object to store.
	 */
	public void update(Statement stmt, long id,
		StorageManager.UnpackedStorableObject useros)
		throws SQLException 
	{
		ConstraintSet cs = (ConstraintSet)useros.getObject();
		StringBuffer sb= new StringBuffer();
		// cs_id is set to its own value, so the SET list always starts with a column and every
		// later item can begin with a comma.
		sb.append("cs_id = ");
		sb.append(id);
		// Outside operations mode the row is also reassigned to the current user, and the WHERE
		// clause below limits the change to rows already owned by that user.
		if (!Config.getCfg().isOperationsModeId(userId_))
		{
			sb.append(", user_id = ");
			sb.append(userId_);
		}
		sb.append(", item_name = ");
		sb.append(SqlUtils.sqlEscapedString(cs.getName()));
		sb.append(", item_description = ");
		sb.append(SqlUtils.sqlEscapedString(cs.getDescription()));
		sb.append(", seeing = ");
		sb.append(cs.getSeeing());
		sb.append(", sky_transparency = ");
		sb.append(SqlUtils.sqlEscapedString(
			cs.toDbSkyTransparency(cs.getSkyTransparency())));
		sb.append(", airmass = ");
		sb.append(cs.getAirmass());
		sb.append(", fli = ");
		sb.append(cs.getFractionalLunarIllumination());
		sb.append(", moon_distance = ");
		sb.append(cs.getMoonAngularDistance()*3600000);
		sb.append(", local_storage_id = ");
		sb.append("'");
		sb.append(cs.getCloneParentId());
		sb.append("'");
		sb.append(", strehl_ratio = ");
		sb.append(cs.getStrehlRatio());                
		String sqlText;                
		sqlText = null;
		if (!Config.getCfg().isOperationsModeId(userId_))
			sqlText = "UPDATE " +
				"constraint_sets " +
				 "SET " + sb.toString() +
				" WHERE " +
				"cs_id = " + id + " " +
				"AND user_id = " + userId_;
		else
			sqlText = "UPDATE " +
				"constraint_sets " +
				 "SET " + sb.toString() +
				" WHERE " +
				"cs_id = " + id;
			
		stdlog_.debug(
			"CLASS DbaseHandlerCS - update: sql = " + sqlText);

	        stmt.executeUpdate(sqlText);
	 }


        /**
         * Delete an object from the database.
         */
        public void delete(Statement stmt, long id)
		throws SQLException 
        {
                // Unlike read and update, delete filters by user_id even in operations mode, so it
                // removes only rows owned by userId_.
                String sqlText = "DELETE FROM constraint_sets " +
			"WHERE cs_id = " + id +
			" AND user_id = " + userId_;

		stdlog_.debug(
			"CLASS DbaseHandlerCS - delete: sqlText = "+sqlText);

		stmt.executeUpdate(sqlText);
        }

	/**
	 * Auxiliary method for 'Class.forName(...)' that does not
	 * require a catch-block in the static constructor.
	 */
	static Class loadClass(String name, boolean isClass)
	{
		try 
		{ 
			// For an array descriptor such as "[Lorg.renvivel.ohs.dfs.ConstraintSet;",
			// Class.forName returns the array class, and isClass false unwraps it to the element
			// class.
			Class clazz = Class.forName(name); 
			if (isClass == false)
			{
				clazz = clazz.getComponentType();
			}
			return clazz;
		}
		catch(ClassNotFoundException cnfe) 
		{ 
			// A missing class surfaces as an unchecked NoClassDefFoundError carrying the original
			// message, so callers and static initialisers need no catch block.
			throw (NoClassDefFoundError)
				(new NoClassDefFoundError(cnfe.getMessage()));
		}
	}
}
