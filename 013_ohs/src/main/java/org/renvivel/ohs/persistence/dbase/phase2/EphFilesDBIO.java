/*
 * Reads, inserts and deletes rows of the ephemeris_file table, which holds one file name and text
 * body per observation block id. Table names in read and write are qualified with the database
 * name that Config gives for the ObservationBlock suffix. delete uses the caller's statement and
 * the unqualified table name.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.EphemerisFile;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * This DBIO takes care of reading, writing and deleting from/to the ephemeris_file
 * table.
 */

public class EphFilesDBIO {
		
	private static Logger stdlog_ =
    	Logger.getLogger(org.renvivel.ohs.persistence.dbase.phase2.EphFilesDBIO.class);
    
	/**
	 * Resolved once, when the class loads, from Config.
	 */
	private static String obrepDbName = Config.getCfg().
    	getDbName(ObservationBlock.getSuffix());
	
	private static String opcDB_= Config.getCfg().
      getDbName(ObservingRun.getSuffix());

	public static EphemerisFile read(Connection conn, long obId) 
		throws ObjectIOException, SQLException,IOException, ObjectNotFoundException {

		EphemerisFile ephFile = new EphemerisFile();

		// find the largest file so TEXTSIZE can hold it
		String maxSize = "SELECT max(datalength(file_data)) from "+obrepDbName+"..ephemeris_file";

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(maxSize);
	
		int textLenMax = 0;
		while (rs.next()) {
			textLenMax = rs.getInt(1);
		}
	  	rs.close();
  
		stmt.execute("set TEXTSIZE "+textLenMax);
		stmt.close();
	  
		String sqlText = "SELECT "+obrepDbName+"..ephemeris_file.file_data, "+
	  	obrepDbName+"..ephemeris_file.file_name "+
	  	" from " + obrepDbName+"..ephemeris_file where "+
	  	obrepDbName+"..ephemeris_file.ob_id = ?";

		stdlog_.debug(sqlText);

		PreparedStatement  pstmt = conn.prepareStatement(sqlText);
		pstmt.setLong(1,obId);

		rs = pstmt.executeQuery();
		boolean found = false;

		// With several rows for one id, the last row read wins; with none, a fresh EphemerisFile
		// is returned.
		while (rs.next()) {
			ephFile.setFileString(rs.getString(1));
			ephFile.setFilename(rs.getString(2));
		}

		rs.close();
		pstmt.close();

		// empty file if no results
		return  ephFile;
  }

   /**
    * Inserts one row from the file's name and text using bind parameters, then closes the
    * statement.
    */
   public static void write(Connection conn, long obId, EphemerisFile ephFile) 
		throws SQLException {

		String sql="INSERT INTO " + obrepDbName + "..ephemeris_file "+
			"(ob_id,file_name,file_data) "+
			" VALUES (?,?,?)";

		stdlog_.debug(sql);

	  	PreparedStatement stmt =  conn.prepareStatement(sql);

		stmt.setLong(1,obId);
		stmt.setString(2,ephFile.getFilename());
		stmt.setString(3,ephFile.getFileString());

		stmt.execute();
	  	stmt.close();
	}

	/**
	 * Runs on the caller's statement and leaves it open; every row for the id is removed.
	 */
	public static void delete(Statement stmt, long id)
		throws SQLException
	{
		String sqlText = "DELETE FROM ephemeris_file "
			+ " WHERE ob_id = " + id;
		stdlog_.debug(sqlText);

		stmt.executeUpdate(sqlText);
	}
}
