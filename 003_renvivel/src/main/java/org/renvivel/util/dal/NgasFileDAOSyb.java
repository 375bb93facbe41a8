package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sybase-backed DAO for NGAS file rows in the table dbTable. With a shared Connection it never
 * closes that connection on the update and save paths; with URL credentials each call opens and
 * closes its own connection.
 */
public class NgasFileDAOSyb implements NgasFileDAO {

    private static final Logger logger = Logger.getLogger(NgasFileDAOSyb.class);

    private final String dbUrl;
    private final String dbUsername;
    private final String dbPassword;
    private final String dbTable;

    private final Connection dbConnection;

    public NgasFileDAOSyb(String dbUrl, String dbUsername, String dbPassword,
            String dbTable) {
        this.dbUrl = dbUrl;
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.dbTable = dbTable; 
        this.dbConnection = null;
    }
    
    /**
     * Uses the caller's connection for every call; the URL and credential fields are left empty
     * and are never read while dbConnection is non-null.
     */
    public NgasFileDAOSyb(Connection dbConnection, String dbTable) {
        this.dbUrl = "";
        this.dbUsername = "";
        this.dbPassword = "";
        this.dbConnection = dbConnection;
        this.dbTable = dbTable; 
    }

    
    @Override
    public int delete(NgasFile ngasFile) throws DAOException {
        throw new DAOException("Not yet implemented.");
    }

	@Override
	public int deleteByDiskId(String diskId) throws DAOException {
        // The table name is concatenated as is, so dbTable must come from configuration and not
        // from user input; only values are quote-escaped.
        String sqlStatement = "delete from " + dbTable + " where disk_id='" + escape(diskId) + "'";
        try {
        	return executeUpdateStatement(sqlStatement);
        } catch (Exception e) {
            throw new DAOException(e.getMessage());
        }
	}

    @Override
    public int deleteByDiskIdAndFileId(String diskId, String fileId) throws DAOException {
        String sqlStatement = "delete from " + dbTable + " where disk_id='" + escape(diskId) +
        		"' and file_id='" + escape(fileId) + "'";
        try {
        	return executeUpdateStatement(sqlStatement);
        } catch (Exception e) {
            throw new DAOException(e.getMessage());
        }
    }

	@Override
	public List<NgasFile> findByFileId(String fileId) throws DAOException {
		// A null diskId and version leave both filters out, so this returns every version on every
		// disk for the file ID.
		return find(fileId, null, null);
	}
	
	@Override
	public NgasFile findMostRecentByFileId(String fileId) throws DAOException {
		
		try {
			// Only the first row is taken; the query that findByFileId builds orders by
			// file_version descending, so that row is the most recent.
			return findByFileId(fileId).get(0);
		} catch (IndexOutOfBoundsException e) {
			// An empty result surfaces as IndexOutOfBoundsException and is turned into a
			// DAOException, so callers never get null here.
			throw new DAOException("No entries found in NGAS for the given file_id: " + fileId);
		}
	}

	@Override
	public List<NgasFile> find(String fileId, String diskId, Integer version) throws DAOException {
		
		String logHead = "NgasFileDAOSyb::find() - ";
		
		String sqlStatement = getFindSQLStatement(fileId, diskId, version);
		
		// Stays null only if an exception is thrown, and then that exception is rethrown, so a
		// normal return is never null.
		List<NgasFile> ngasFileList = null;
		Connection connection = null;
		
		try {
			connection = getConnection();
			ResultSet rs = SybaseConnectionService.executeStatement(connection, sqlStatement);
			ngasFileList = toNgasFileList(rs);
			
		} catch (Exception e) {
            throw new DAOException(e.getMessage());
        } finally {
        	try {
        		// This also runs when the DAO was given a shared connection, because getConnection
        		// returns that same object.
        		SybaseConnectionService.closeConnection(connection);
        	} catch (ConnectionServiceException e) {
        		logger.error(logHead + "Cannot close connection.");
        	}
        }
		
		return ngasFileList;
		
	}
	
	@Override
	public List<NgasFile> findAll() throws DAOException {
		throw new DAOException("Not yet implemented.");
	}
	
	@Override
	public void save(NgasFile ngasFile) throws DAOException {
		String sqlStatement = getSaveSQLStatement(ngasFile);
        try {
        	executeStatement(sqlStatement);
        } catch (Exception e) {
            throw new DAOException(e.getMessage());
        }
	}

	@Override
	public int update(NgasFile ngasFile) throws DAOException {
		throw new DAOException("Not yet implemented.");
	}

	@Override
	public boolean saveIfNotFound(NgasFile ngasFile) throws DAOException {
		
		String logHead = "NgasFileDAOSyb::saveIfNotFound() - ";
		
		boolean alreadyThere = false;
		
		Connection connection = null;
		
		/* Search for entries with the same file_id, disk_id and file_version.
		 * If the result is empty, then create the entry, if not return true */
		try {
			connection = getConnection();
			// The existence check and the insert run in one transaction so that the commit applies
			// both together.
			connection.setAutoCommit(false);
			ResultSet rs = SybaseConnectionService.executeStatement(connection,
					getFindSQLStatement(ngasFile.getFileId(), ngasFile.getDiskId(), ngasFile.getFileVersion()));
			int rowCount = 0;
			while(rs.next()) rowCount++;

			alreadyThere = rowCount > 0;
			
			// If no matches found, save the ngas file. 
			if (!alreadyThere) {
				SybaseConnectionService.executeStatement(connection, 
						getSaveSQLStatement(ngasFile));
			} 

		} catch (IllegalArgumentException e) {
			rollbackAndClose(connection, logHead);
			throw new DAOException(e.getMessage());
		} catch (ConnectionServiceException e) {
			rollbackAndClose(connection, logHead);
			throw new DAOException(e.getMessage());
		} catch (SQLException e) {
			rollbackAndClose(connection, logHead);
			throw new DAOException(e.getMessage());
        } 

		// The commit sits outside the first try. If an earlier step throws, this point is never
		// reached; the catch blocks above roll back and close instead.
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new DAOException("It was not possible to complete the transaction. Reason: " + e.getMessage());
		} finally {
			try {
				connection.setAutoCommit(true);
				// The connection is closed only when it was opened here, not when it is the
				// shared one passed to the constructor.
				if (dbConnection == null) connection.close();
			} catch (SQLException e) {
				logger.error(logHead + "Cannot close connection.");
			}
		}
		
		return alreadyThere;
		
	}
	
	/**
	 * Column names must match the table schema. For a NULL numeric column, getLong and getInt give
	 * 0, not null.
	 */
	public static List<NgasFile> toNgasFileList(ResultSet rs) throws DAOException {
		List<NgasFile> ngasFileList = new ArrayList<NgasFile>();

		try {
			while(rs.next()) {
				NgasFile ngasFile = new NgasFile();

				ngasFile.setDiskId(rs.getString("disk_id"));
				ngasFile.setFileName(rs.getString("file_name"));
				ngasFile.setFileId(rs.getString("file_id"));
				ngasFile.setFormat(rs.getString("format"));
				ngasFile.setFileSize(rs.getLong("file_size"));
                ngasFile.setUncompressedFileSize(rs.getLong("uncompressed_file_size"));
				ngasFile.setCompression(rs.getString("compression"));
				ngasFile.setIngestionDate(rs.getDate("ingestion_date"));
				ngasFile.setIgnore(rs.getInt("ignore"));
				ngasFile.setChecksum(rs.getString("checksum"));
				ngasFile.setChecksumPlugin(rs.getString("checksum_plugin"));
				ngasFile.setFileVersion(rs.getInt("file_version"));
                ngasFile.setFileStatus(rs.getString("file_status"));
                ngasFile.setCreationDate(rs.getDate("creation_date"));

				ngasFileList.add(ngasFile);
			}
		} catch (SQLException e) {
			throw new DAOException("Error while parsing result set. Reason: " + e.getMessage());
		}

		return ngasFileList;
	}

	/**
	 * Optional columns appear only when their getter is non-null. The order here must match
	 * valuesToString exactly, or values land in the wrong columns.
	 */
	private String fieldNamesToString(NgasFile ngasFile) {
        return "disk_id,file_name,file_id,format,file_size,uncompressed_file_size" +
        		((ngasFile.getCompression() == null) ? "" : ",compression") +
                ",ingestion_date" +
                ((ngasFile.getIgnore() == null) ? "" : ",ignore") +
                ((ngasFile.getChecksum() == null) ? "" : ",checksum") +
                ((ngasFile.getChecksumPlugin() == null) ? "" : ",checksum_plugin") +
                ((ngasFile.getFileVersion() == null) ? "" : ",file_version") +
                ((ngasFile.getFileStatus() == null) ? "" : ",file_status") +
                ((ngasFile.getCreationDate() == null) ? "" : ",creation_date");
    }

    /**
     * Mirrors fieldNamesToString column for column. The two sizes are written without quotes as
     * numeric literals, and the dates use the shared dateFormat.
     */
    private String valuesToString(NgasFile ngasFile) {
    	return "'" + escape(ngasFile.getDiskId()) + "'," +
        "'" + escape(ngasFile.getFileName()) + "'," + 
        "'" + escape(ngasFile.getFileId()) + "'," +
        "'" + escape(ngasFile.getFormat()) + "'," +
        ngasFile.getFileSize() + ",".concat(String.valueOf(ngasFile.getUncompressedFileSize())) +
        ((ngasFile.getCompression() == null) ? "" : ",'" + escape(ngasFile.getCompression()) + "'") +
        ",'" + SybaseConnectionService.dateFormat.format(ngasFile.getIngestionDate()) + "'" +
        ((ngasFile.getIgnore() == null) ? "" : "," + ngasFile.getIgnore()) +
        ((ngasFile.getChecksum() == null) ? "" : ",'" + escape(ngasFile.getChecksum()) + "'") +
        ((ngasFile.getChecksumPlugin() == null) ? "" : ",'" + escape(ngasFile.getChecksumPlugin()) + "'") +
        ((ngasFile.getFileVersion() == null) ? "" : "," + ngasFile.getFileVersion()) +
        ((ngasFile.getFileStatus() == null) ? "" : ",'" + escape(ngasFile.getFileStatus()) + "'") +
        ((ngasFile.getCreationDate() == null) ? "" : ",'" + SybaseConnectionService.dateFormat.format(ngasFile.getCreationDate()) + "'");
    }

    private String getSaveSQLStatement(NgasFile ngasFile) {
        return "insert into " + dbTable + "(" + fieldNamesToString(ngasFile) + ") values (" +
                valuesToString(ngasFile) + ")";
    }
    
    private String getFindSQLStatement(String fileId, String diskId, Integer version) throws DAOException {
    	
    	if (fileId == null) throw new DAOException("File ID cannot be null.");
    	
    	// The ORDER BY puts the highest version first, so the first row is the most recent.
    	return "select * from " + dbTable + " where " +
    			"file_id='" + escape(fileId) + "'" + (diskId != null ? " and disk_id='" + escape(diskId) + "'" : "") + 
    			(version != null ? " and file_version=" + version : "") + " ORDER BY file_version DESC";
    }

    /* Doubles single quotes so the value can be embedded in an SQL string literal. */
    private static String escape(String value) {
    	// A null value stays null, so it is embedded as the text null inside the quotes.
    	return value == null ? null : value.replace("'", "''");
    }
    
    private void rollbackAndClose(Connection connection, String logHead) {
    	if (connection == null) return;
    	try {
    		connection.rollback();
    		connection.setAutoCommit(true);
    	} catch (SQLException e) {
    		logger.error(logHead + "Cannot roll back transaction.");
    	}
    	try {
    		if (dbConnection == null) connection.close();
    	} catch (SQLException e) {
    		logger.error(logHead + "Cannot close connection.");
    	}
    }
    
    private Connection getConnection() throws IllegalArgumentException, ConnectionServiceException {
    	if (dbConnection == null) {
    		// Opens a new connection on each call, and the caller is responsible for closing it.
    		return SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
    	} else {
    		return dbConnection;
    	}
    }
    
    private void executeStatement(String sqlStatement) throws IllegalArgumentException,
			ConnectionServiceException {
		
		if (dbConnection == null) {
			Connection connection = SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
			try {
				SybaseConnectionService.executeStatement(connection, sqlStatement);
			} finally {
				// Runs even if executeStatement throws, so the connection does not stay open.
				SybaseConnectionService.closeConnection(connection);
			}
		} else {
			SybaseConnectionService.executeStatement(dbConnection, sqlStatement);
		}
	}
    
    private int executeUpdateStatement(String sqlStatement) throws IllegalArgumentException,
	ConnectionServiceException {
    	
    	int affectedRows = 0;
    	
    	if (dbConnection == null) {
			Connection connection = SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
			try {
				affectedRows = SybaseConnectionService.executeUpdateStatement(connection, sqlStatement);
			} finally {
				SybaseConnectionService.closeConnection(connection);
			}
		} else {
			affectedRows = SybaseConnectionService.executeUpdateStatement(dbConnection, sqlStatement);
		}
    	
    	return affectedRows;
	}
    
    /**
     * Returns the total size of all the given file IDs. NOTE: Matching entries that share
     * the same file ID and file size are counted only once.
     * 
     * @param fileIds the list of file IDs
     * @return the total size of all the given file IDs
     * @throws DAOException
     */
    @Override
    public Long getSize(List<String> fileIds) throws DAOException {
    	Long res = 0L;
    	/* to process the query in chunks of 100 entries */
		int numberOfIterations = (fileIds.size() + 99) / 100; 
		for (int i = 0; i < numberOfIterations; i++) {
			int start = i * 100;
			int stop = Math.min(((i+1) * 100), fileIds.size()); 
			res += getSize(fileIds, start, stop);		
		}
    	return res;
    }
	
    /**
     * Returns the total size for a portion of the given file IDs. The portion of file IDs
     * is defined by the given start and stop indices. 
     * NOTE: Matching entries that share the same file ID and file size are counted only once.
     * 
     * @param fileIds the list of file IDs
     * @param startIdx the start index of the portion of file IDs to be queried
     * @param stopIdx the stop index (exclusive) of the portion of file IDs to be queried
     * @return the total size for the given portion of file IDs
     * @throws DAOException
     */
	private Long getSize(List<String> fileIds, int startIdx, int stopIdx) throws DAOException {
		
		String logHead = "NgasFileDAOSyb::getSize() - ";
		
		Long result = 0L;
		
		Connection connection = null;
		
		try {
			connection = getConnection();
			// Because of distinct, two rows with the same file ID and size, such as copies on
			// different disks, are counted once; different sizes for one ID are both added.
			String query = "select distinct file_id,file_size from " + dbTable + " where file_id in (";
			for (int i = startIdx; i < stopIdx; i++) {
				query += "'" + escape(fileIds.get(i)) + "',";
			}
			// Removes the trailing comma. The caller guarantees at least one ID, because an empty
			// range would cut off the "(" and leave invalid SQL.
			query = query.substring(0, query.length() - 1);
			query += ")";
			ResultSet rs = SybaseConnectionService.executeStatement(connection, query);
			while (rs.next()) {
				result += rs.getLong("file_size");
			}	
		} catch (IllegalArgumentException e) {
			throw new DAOException(e.getMessage());
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} finally {
        	try {
        		// If getConnection threw, connection is still null here and there is nothing to close;
        		// the shared connection passed to the constructor stays open.
        		if (connection != null && dbConnection == null) connection.close();
        	} catch (SQLException e) {
        		logger.error(logHead + "Cannot close connection.");
            }
		}
		
		return result;
		
	}
	
}
