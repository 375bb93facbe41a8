/*
 * Reads file records by file ID, with or without a version, from a configurable table and maps
 * each row to a file ID, version and ingestion date. Each finder builds a select statement and
 * passes it to executeQuery. That method either opens a connection from the stored URL and
 * credentials and closes it afterwards, or uses the connection given to the constructor and leaves
 * it open. The delete, findAll, save, saveIfNotFound and update methods throw at once. Values
 * placed in string literals go through escape first.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NgasFileSafeDAOSyb implements NgasFileSafeDAO {

	static final Logger logger = Logger.getLogger(NgasFileSafeDAOSyb.class);

	/**
	 * Only the first constructor sets these; the second leaves them null, and its non-null
	 * connection means they are never read.
	 */
	private String d_dbUrl = null;
	private String d_dbUsername = null;
	private String d_dbPassword = null;
	private String d_dbTable = null;
	
	/**
	 * When non-null, every query runs on this connection, and the connection is left open for its
	 * owner to close.
	 */
	private Connection d_connection = null;

	public NgasFileSafeDAOSyb(String dbUrl, String dbUsername,
			String dbPassword, String dbTable) {
		d_dbUrl = dbUrl;
		d_dbUsername = dbUsername;
		d_dbPassword = dbPassword;
		d_dbTable = dbTable;
	}

	public NgasFileSafeDAOSyb(Connection connection, String dbTable) {
		d_connection = connection;
		d_dbTable = dbTable;
	}

	@Override
	public void delete(NgasFileSafe ngasFile) throws DAOException {
		throw new DAOException("Method not implemented yet");
	}

	@Override
	public List<NgasFileSafe> findAll() throws DAOException {
		throw new DAOException("Method not implemented yet");
	}

	@Override
	public List<NgasFileSafe> findByFileId(String fileId) throws DAOException {
		// Fixes the version at 1, so other versions of the same file ID are not returned;
		// findByFileIdIgnoreVersion returns all versions.
		return findByFileIdAndVersion(fileId, 1);
	}

	@Override
	public List<NgasFileSafe> findByFileIdAndVersion(String fileId,
			Integer version) throws DAOException {
		// Example: file ID O'Brien with version 2 gives file_id='O''Brien' and file_version=2.
		String query = "select * from " + d_dbTable + " where file_id='"
				+ escape(fileId) + "' and file_version=" + version;

		return executeQuery(query);
	}

	@Override
	public List<NgasFileSafe> findByFileIdIgnoreVersion(String fileId)
			throws DAOException {
		String query = "select * from " + d_dbTable + " where file_id='"
				+ escape(fileId) + "'";
		return executeQuery(query);
	}

	@Override
	public void save(NgasFileSafe ngasFile) throws DAOException {
		throw new DAOException("Method not implemented yet");
	}

	@Override
	public boolean saveIfNotFound(NgasFileSafe ngasFile) throws DAOException {
		throw new DAOException("Method not implemented yet");
	}

	@Override
	public void update(NgasFileSafe ngasFile) throws DAOException {
		throw new DAOException("Method not implemented yet");
	}

	/* Doubles single quotes so the value can be embedded in an SQL string literal. */
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private List<NgasFileSafe> executeQuery(String query) throws DAOException {
		try {

			List<NgasFileSafe> res = null;

			if (d_connection == null) {
				Connection conn = SybaseConnectionService.getConnection(
						d_dbUrl, d_dbUsername, d_dbPassword);
				// The connection is closed only after the rows are copied into the list, since the
				// result set is unusable once closed, and also when the query throws.
				try {
					res = NgasFileSafeDAOSyb.toNgasFileSafeList(SybaseConnectionService
							.executeStatement(conn, query));
				} finally {
					SybaseConnectionService.closeConnection(conn);
				}
			} else {
				res = NgasFileSafeDAOSyb.toNgasFileSafeList(SybaseConnectionService
						.executeStatement(d_connection, query));
			}

			return res;

		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		}
	}

	public static List<NgasFileSafe> toNgasFileSafeList(ResultSet rs)
			throws DAOException {
		List<NgasFileSafe> res = new ArrayList<NgasFileSafe>();

		try {

			while (rs.next()) {

				NgasFileSafe file = new NgasFileSafe();

				file.setFileId(rs.getString("file_id"));
				file.setIngestionDate(rs.getDate("ingestion_date"));
				// getInt returns 0 for a SQL NULL, so the version is never null here; isValid can
				// then fail only on the ID or the date.
				file.setFileVersion(rs.getInt("file_version"));

				res.add(file);

			}

		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} catch (NullPointerException e) {
		}

		return res;
	}
	
	public static void main(String[] args) {
		
		NgasFileSafeDAO dao = new NgasFileSafeDAOSyb("dbhost.example:6789", "ngas", "<DB_PASSWORD>", "ngastst1..ngas_files_safe");
		
		try {
			
			for (NgasFileSafe f : dao.findByFileIdAndVersion("prova", 2)) System.out.println(f.toString());
			for (NgasFileSafe f : dao.findByFileId("prova")) System.out.println(f.toString());
			
		} catch (DAOException e) {
			System.out.println(e.getMessage());
		}
		
	}

}
