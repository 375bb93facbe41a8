package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The FileIngestion class is responsible for ingesting NgasFile into the NGAS DB
 */

public class FileIngestionService {
	
	static final Logger logger = Logger.getLogger(FileIngestionService.class);
	
	private static final String thisClass = "FileIngestionService";
		
	//Ngas db configurations
	private String d_dbUrl = null;
	private String d_dbUsername = null;
	private String d_dbPassword = null;
	private String d_dbDiskTable = null;
	private String d_dbFileTable = null;
	
	/**
	 * Creates the FileIngestionService
	 * 
	 * @param dbUrl Url of the ngas database
	 * @param dbUsername Username for the db
	 * @param dbPassword Password for the db
	 * @param dbDiskTable The table of the disks
	 * @param dbFileTable The table of the files
	 */
	public FileIngestionService(String dbUrl, String dbUsername, String dbPassword, String dbDiskTable, String dbFileTable) {
		
		this.d_dbUrl = dbUrl;
		this.d_dbUsername = dbUsername;
		this.d_dbPassword = dbPassword;
		
		this.d_dbDiskTable = dbDiskTable;
		this.d_dbFileTable = dbFileTable;
		
	}
	
	/**
	 * Saves the file into the given disk
	 * @param file
	 * @param disk
	 * @throws DAOException
	 */
	public void ingestIntoDb(NgasFile file, NgasDisk disk) throws DAOException {
		
		logger.trace("FileIngestionService::ingestionIntoDb()");
		Connection conn = null;
			
		try {
			//Connects to db
			conn = SybaseConnectionService.getConnection(this.d_dbUrl, this.d_dbUsername, this.d_dbPassword);
			logger.debug("Creating file dao syb");
			NgasFileDAOSyb fileDAO = new NgasFileDAOSyb(conn, this.d_dbFileTable);
			
			//Makes the ingestion atomic
			conn.setAutoCommit(false);
			//Ingestion of the file into db
			logger.debug("ingesting file "+file.getFileName());
			fileDAO.save(file);
			conn.commit();
			logger.debug("Transaction committed");
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} catch (DAOException e) {
			// Only a DAOException from save triggers rollback; SQL and connection failures are
			// rethrown without it.
			try {
				// conn is non-null here because a DAOException can only come after the connection
				// was obtained.
				conn.rollback();
				String message = "Error while ingesting file "+file.getFileId()+" on disk "+disk.getDiskId()+": "+e.getMessage();
			
				throw new DAOException(message);
			} catch (SQLException ex) {
				throw new DAOException(ex.getMessage());
			}
			
		} finally {
			if(conn != null) {
				try {
					// Auto-commit is restored before closing, which matters if the connection
					// service reuses connections; an exception here replaces any exception thrown
					// above.
					conn.setAutoCommit(true);
					SybaseConnectionService.closeConnection(conn);
				} catch (ConnectionServiceException ex) {
					throw new DAOException(ex.getMessage());
				} catch (SQLException ex) {
					throw new DAOException(ex.getMessage());
				}
			}
		}
		
	}

}
