/*
 * Maps an observation description to a row of obs_descriptions in the observation repository
 * database, together with its template signatures and masks. Reading loads the row and looks up
 * the matching instrument package by name and version. It then loads the signatures and appends
 * them, along with the masks of the first appended signature. Writing inserts the row, then the
 * signatures and masks. Update is a delete followed by a write under the same id, and delete
 * removes the row and then its signatures.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

public class DbaseHandlerOD extends DbaseIOHandler {

	private static Category stdlog_ = Category.getInstance(DbaseHandlerOD.class);
	/**
	 * Database name resolved once, at class load, from the observation block suffix. Read
	 * qualifies the table with it as name..table, while write and delete use the bare table name.
	 */
	private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

	public Class getManagedClass()      {
		return ObservationDescription.class;

	}

	public StorageManager.UnpackedStorableObject read(Statement stmt,long id)     throws ObjectNotFoundException ,ObjectIOException , IOException ,SQLException {

		ObservationDescription od = (ObservationDescription)newInstance();
		StorageManager.UnpackedStorableObject retValue = new StorageManager.UnpackedStorableObject(od);
		ResultSet rs = null;
		String sqlText = new StringBuffer().append( "SELECT * FROM ").append(obrepDbName).append("..obs_descriptions" ).append(" WHERE od_id =").append(id ).toString() ;

			// Outside operations mode the query also requires user_id to equal userId_, so a row
			// owned by another user reads as not found.
			if ( !Config.getCfg().isOperationsModeId(userId_) ) {
				sqlText=new StringBuffer().append(sqlText).append(" AND ").append(obrepDbName).append("..obs_descriptions").append(".user_id=").append(userId_ ).toString();
			}
			rs = stmt.executeQuery( sqlText );
		if ( !rs.next()) {
			throw new ObjectNotFoundException("Object not found in database");
		}
		od.setId(Config.getCfg().tableToUniqueId(rs.getLong("od_id"),ObservationDescription.class));
		od.setOwnerId(rs.getInt("user_id"));
		od.setName(rs.getString("item_name"));
		float ipVersion = rs.getFloat("ipversion");
		// A negative stored version is clamped to zero, so -1.0 reaches setInstrument as 0.0.
		if(ipVersion < 0) {
			ipVersion = 0;
		}
		od.setInstrument(rs.getString("instrument"),ipVersion);
		od.setMode( rs.getString("mode") );

		String description = rs.getString("item_description");
		// A null description becomes an empty string; otherwise the text is trimmed.
		od.setUserComments(description == null ? "" : description.trim());
		od.setCloneParentId(rs.getLong("local_storage_id"));

		rs.close();


		//obtain corresponding IP

		Instrument ipt = InstrumentList.getInstance().getInstrument(od.getInstrument(),od.getIPVersion());
		ipt = InstrumentList.getInstance().getInstrument(od.getInstrument(),od.getIPVersion());
		if (ipt==null){
			stdlog_.debug("IP Template Not Found: " + od.getInstrument() + " version: " + od.getIPVersion());
			// The version is named in the error message only when not in single-IP mode.
			String verString=InstrumentList.isInSingleIPMode()?"":" version " + od.getIPVersion();
			throw new IOException("Instrument Package for "+ od.getInstrument() + verString +" could not be found.");
		}
		TemplateSignature[] signatures = TemplateSigDBIO.read(stmt,ipt, id);

		//skip signature 0
		for(int i = 1 ; i < signatures.length ; i++) {
			// The loop starts at index 1, so slot 0 is never appended. Any null slot from 1 onward
			// aborts the read with ObjectIOException.
			if (signatures[i]==null)throw new ObjectIOException("Missing TemplateSignature: " + i);

			// Masks are read only for index 1, the first signature appended, and are passed to
			// MaskDBIO with set number 1.
			if(ipt != null && ipt.hasMasks() && i == 1) {
				// Primary Signature
				MaskDBIO.read(stmt,signatures[i],1,id);
			}
			od.appendSignature(signatures[i]);
		}


		return retValue ;



	}


	public void write(Statement stmt,long id,StorageManager.UnpackedStorableObject p)     throws SQLException {

		ObservationDescription od = (ObservationDescription)p.getObject();
		StringBuffer sqlTextBuf = new StringBuffer();


		sqlTextBuf.append(id).append(",");
		sqlTextBuf.append(od.getOwnerId()).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(od.getName())).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(od.getInstrument())).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(od.getMode())).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(od.getUserComments())).append(",");
		// The clone parent id is quoted and ipversion is not. The value order must match the
		// column list in the INSERT below.
		sqlTextBuf.append("'").append(od.getCloneParentId()).append("'").append(",");
		sqlTextBuf.append("" + od.getIPVersion());

		String sqlText = new StringBuffer().append("INSERT INTO obs_descriptions" ).append(" (od_id, user_id, item_name, instrument, " ).append(" mode, item_description, local_storage_id, ipversion) VALUES ("       ).append(sqlTextBuf).append(")").toString();

		stdlog_.debug(sqlText);

		stmt.executeUpdate(sqlText) ;

		// Signatures follow the row on the same statement. If the instrument, looked up here by
		// name only, has masks, they are written for sigs[0] alone under set number 1.
		TemplateSigDBIO.write(stmt,id, od.getSignatures(),false);
		Instrument ipt = InstrumentList.getInstance().getInstrument(od.getInstrument());
		TemplateSignature[] sigs = od.getSignatures();
		if (ipt.hasMasks()) {
			// write just the first set (primary)
			try {
				if (sigs != null && sigs.length > 0)
					MaskDBIO.write(stmt,sigs[0], 1,id);

			}	catch (ObjectIOException ex) {
				// A mask write failure fails the write, so the caller does not take it as stored.
				throw (SQLException) new SQLException("Mask write failed: " + ex.getMessage()).initCause(ex);
			}
		}

	}

	public void write(Connection conn,long id,StorageManager.UnpackedStorableObject p)     throws SQLException {
		write(conn.createStatement(),id,p) ;
	}

	public void update(Statement stmt,long id,StorageManager.UnpackedStorableObject p)     throws SQLException {
		// Update replaces rather than edits: the old row and its signatures are deleted, then
		// everything is written again under the same id.
		delete(stmt,id);
		write(stmt,id,p);
	}

	public void delete(Statement stmt,final long id)     throws SQLException {
		String sqlText = new StringBuffer().append("DELETE FROM obs_descriptions " ).append("WHERE od_id = ").append(id).toString();

		stmt.executeUpdate(sqlText) ;
		TemplateSigDBIO.delete(stmt,id,false);

	}




}
