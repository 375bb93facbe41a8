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
 * This class handles the insertion and removal of a <code>ConstraintSet</code> into/from the datatabase
 */

public class DbaseHandlerCS extends DbaseIOHandler {

	private static Category stdlog_ = Category.getInstance(DbaseHandlerCS.class);
	private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());



	/**
	 * Return the class handled by this class (
	 * <code>ConstraintSet</code>).
	 *
	 * @return a <code>ConstraintSet.class</code> instance.
	 */

	public Class getManagedClass() {
		return ConstraintSet.class ;
	}


	/**
	 * Retrieve a <code>ConstraintSet</code> from the persistent storage.
	 *
	 * @param  stmt an open <code>Statement</code> value
	 * @param  dbId a <code>long</code> value
	 * @return an <code>UnpackedStorableObject</code> holding the <code>ConstraintSet</code>
	 * @exception ObjectNotFoundException if object does not exist.
	 * @exception IOException if IO errors occur.
	 * @exception SQLException if any database errors occur.
	 */

	public StorageManager.UnpackedStorableObject read(Statement stmt,long dbId) throws ObjectNotFoundException , IOException ,SQLException {
		ResultSet rs = null;
		ConstraintSet cs = (ConstraintSet)newInstance();
		String sqlText = new StringBuffer().append( "SELECT * FROM  ").append(obrepDbName).append("..constraint_sets").append( " WHERE cs_id =").append(dbId ).toString()   ;
			// Outside operations mode the lookup is also filtered by the caller's user id, so a
			// row owned by another user reads as not found rather than being returned.
			if ( !Config.getCfg().isOperationsModeId(userId_) )                                                                                                                                                                                                                                                                                                                                                                         {
				sqlText=new StringBuffer().append(sqlText).append(" AND ").append(obrepDbName).append("..constraint_sets").append(".user_id=").append(userId_ ).toString();
			}


			stdlog_.debug(new StringBuffer().append("CLASS DbaseHandlerCS - read: sql = ").append(sqlText).toString());

			rs = stmt.executeQuery(sqlText) ;
		// Only the first row is used. When there is no row, an ObjectNotFoundException is thrown
		// instead of returning an empty object.
		if ( !rs.next()) {
			throw new ObjectNotFoundException("Object not found in database") ;
		}

		stdlog_.debug(new StringBuffer().append("CLASS DbaseHandlerCS - read: Name = ").append(rs.getString("item_name")).toString());

		// The table key is turned into a unique id by Config, so the id on the object is not the
		// raw cs_id value.
		cs.setId(Config.getCfg().tableToUniqueId(rs.getLong("cs_id"),ConstraintSet.class));
		cs.setName(rs.getString("item_name"));
		cs.setOwnerId(rs.getInt("user_id"));
		// trim() strips the padding the column may return; a null description is left unset.
		String description = rs.getString("item_description");
		if (description != null) cs.setDescription(description.trim());
		cs.setSeeing( rs.getFloat("seeing") ) ;
		cs.setSkyTransparency(ConstraintSet.fromDbSkyTransparency(rs.getString("sky_transparency"))) ;
		cs.setAirmass( rs.getFloat("airmass") ) ;
		cs.setFractionalLunarIllumination( rs.getFloat("fli")) ;
		// The column holds the moon distance in thousandths of an arcsecond. Dividing by 3600000
		// converts it to degrees, and because the division is on ints it truncates: 4,500,000
		// becomes 1, not 1.25.
		cs.setMoonAngularDistance( rs.getInt("moon_distance") / 3600000 ) ;
		cs.setCloneParentId(rs.getLong("local_storage_id"));
		cs.setStrehlRatio(rs.getFloat("strehl_ratio"));
		// The result set is closed only on the success path; the early throw above leaves it open.
		rs.close() ;

		return new StorageManager.UnpackedStorableObject(cs);
	}

	/**
	 * Store a <code>ConstraintSet</code> in the persistent storage.
	 *
	 * @param  stmt an open <code>Statement</code> value
	 * @param  dbid a <code>long</code> value
	 * @param  p an <code>UnpackedStorableObject</code> holding the <code>ConstraintSet</code>
	 * @exception SQLException if any database errors occur.
	 */

	public void write(Statement stmt,long dbid,StorageManager.UnpackedStorableObject p) throws SQLException  {
		ConstraintSet cs = (ConstraintSet)p.getObject();
		stdlog_.debug("CLASS DbaseHandlerCS - write:");


	 	StringBuffer sqlTextBuf = new StringBuffer();
		sqlTextBuf.append(dbid).append(",");
		sqlTextBuf.append(cs.getOwnerId()).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(cs.getName())).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(cs.getDescription())).append(",");
		sqlTextBuf.append( cs.getSeeing() ).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(cs.toDbSkyTransparency(cs.getSkyTransparency()))).append(",");
		sqlTextBuf.append( cs.getAirmass() ).append(",");
		sqlTextBuf.append( cs.getFractionalLunarIllumination() ).append(",");
		// This is the inverse of the read conversion: degrees times 3600000, so 2 degrees is
		// stored as 7200000.
		sqlTextBuf.append( cs.getMoonAngularDistance() * 3600000 ).append(",");
		// The clone parent id is written quoted as a string literal, although read takes it back
		// with getLong.
		sqlTextBuf.append("'").append(cs.getCloneParentId()).append("'").append(",");
		sqlTextBuf.append(cs.getStrehlRatio());




		// Values in the buffer are positional and must stay in the same order as this column list.
		// The table name is not qualified with obrepDbName, unlike in read.
		String sqlText = new StringBuffer().append("INSERT INTO constraint_sets ").append (" (cs_id, user_id, item_name, item_description, ").append (" seeing, sky_transparency, airmass, fli, ").append (" moon_distance, local_storage_id, strehl_ratio ) VALUES (").append( sqlTextBuf ).append(")").toString();

		stdlog_.debug(new StringBuffer().append("CLASS DbaseHandlerCS - write: sqlText = ").append(sqlText).toString());

		stmt.executeUpdate(sqlText);
	}

	/**
	 * Delegate to
	 * <code>write(Statement,long,UnpackedStorableObject)</code>.
	 *
	 * @param conn an <code>Connection</code> value
	 * @param dbId a <code>long</code> value
	 * @param p an <code>UnpackedStorableObject</code> value
	 * @exception SQLException if any database errors occur
	 */

	public void write(Connection conn,long dbId,StorageManager.UnpackedStorableObject p)  throws SQLException {
		// A new Statement is created for each call and closed after the write.
		Statement stmt = conn.createStatement();
		try {
			write(stmt,dbId,p) ;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Update a
	 * <code>ConstraintSet</code> on the persistent storage.
	 *
	 * @param  stmt an open <code>Statement</code> value
	 * @param  dbid a <code>long</code> value
	 * @param  p an <code>UnpackedStorableObject</code> holding the <code>ConstraintSet</code>
	 * @exception SQLException if any database error occur.
	 */

	public void update(Statement stmt,long dbid,StorageManager.UnpackedStorableObject p) throws SQLException {
		ConstraintSet cs = (ConstraintSet)p.getObject();
		StringBuffer sqlTextBuf = new StringBuffer();

		sqlTextBuf.append("cs_id").append(" = ").append(dbid);
		// Outside operations mode, ownership is reassigned to the current user and the WHERE
		// clause below restricts the update to that user's rows. In operations mode user_id is
		// left unchanged and any owner's row can be updated.
		if(!Config.getCfg().isOperationsModeId(userId_)) {
			sqlTextBuf.append(", ").append("user_id").append(" = ").append(userId_);
		}
		sqlTextBuf.append(", ").append("item_name").append(" = ").append(SqlUtils.sqlEscapedString(cs.getName()));
		sqlTextBuf.append(", ").append("item_description").append(" = ").append(SqlUtils.sqlEscapedString(cs.getDescription()));
		sqlTextBuf.append(", ").append("seeing").append(" = ").append(cs.getSeeing());
		sqlTextBuf.append(", ").append("sky_transparency").append(" = ").append(SqlUtils.sqlEscapedString(cs.toDbSkyTransparency(cs.getSkyTransparency())));
		sqlTextBuf.append(", ").append("airmass").append(" = ").append(cs.getAirmass());
		sqlTextBuf.append(", ").append("fli").append(" = ").append(cs.getFractionalLunarIllumination());
		sqlTextBuf.append(", ").append("moon_distance").append(" = ").append(cs.getMoonAngularDistance() * 3600000);
		sqlTextBuf.append(", ").append("local_storage_id").append(" = ").append("'").append(cs.getCloneParentId()).append("'");
		sqlTextBuf.append(", ").append("strehl_ratio").append(" = ").append( cs.getStrehlRatio());

		String sqlText = null;
		if(!Config.getCfg().isOperationsModeId(userId_)) {
			sqlText = new StringBuffer().append("UPDATE constraint_sets").append (" SET ").append( sqlTextBuf ).append(" WHERE cs_id = ").append(dbid).append(" AND user_id = ").append(userId_).toString();
		}
		else {
			sqlText = new StringBuffer().append("UPDATE constraint_sets").append (" SET ").append( sqlTextBuf ).append(" WHERE cs_id = ").append(dbid).toString();
		}
		stdlog_.debug(new StringBuffer().append("CLASS DbaseHandlerCS - update: sql = ").append(sqlText).toString());

		stmt.executeUpdate(sqlText) ;
	}

	/**
	 * Delete a
	 * <code>ConstraintSet</code> from the persistent storage.
	 *
	 * @param  stmt an open <code>Statement</code> value
	 * @param  dbid a <code>final long</code> value
	 * @exception SQLException if a database error occcurr.
	 */

	public void delete(Statement stmt,final long dbid) throws SQLException {
		// The delete always filters on userId_, even in operations mode, so it removes nothing
		// when the row belongs to another user.
		String sqlText =
		new StringBuffer().append("DELETE FROM constraint_sets WHERE cs_id = ").append(dbid).append(" AND user_id = ").append(userId_).toString();
		stdlog_.debug(new StringBuffer().append("CLASS DbaseHandlerCS - delete: sqlText = ").append(sqlText).toString());



		stmt.executeUpdate(sqlText) ;
	}


}
