package org.renvivel.util.dal;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Sybase implementation of the DAO for the ngas_disks table
 * 
 * @see NgasFileDAO
 */
public class NgasDiskDAOSyb implements NgasDiskDAO {

	/** Log4j logger */
	static final Logger logger = Logger.getLogger(NgasDiskDAOSyb.class);
	
	/** URL of the database */
	private String d_dbUrl = null;
	/** Username 	 */
	private String d_dbUsername = null;
	/** Password  */
	private String d_dbPassword = null;
	/** Name of the table/view */
	private String d_dbTable = null;
	/** Name of the ngas_files table */
	private String d_dbFilesTable = null;
	
	/** JDBC connection to the Sybase server */
	private Connection d_connection = null;
		
	/**
	 * Creates a new NgasDiskDAO for sybase database located at dbUrl with username and password
	 * Creates new connections to the database.
	 * 
	 * @param dbUrl
	 * @param dbUsername
	 * @param dbPassword
	 * @param dbTable
	 * @param dbFilesTable - name of the ngas_files table used by findFilesByDiskId
	 */
	public NgasDiskDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable, String dbFilesTable) { 
		d_dbUrl = dbUrl;
		d_dbUsername = dbUsername;
		d_dbPassword = dbPassword;
		d_dbTable = dbTable;
		d_dbFilesTable = dbFilesTable;
	}
	
	/**
	 * Creates a new NgasDiskDAO for sybase database using the existing JDBC connection.
	 * The connection is passed by reference, so if it is closed/modified outside the
	 * DAO there could be problems.
	 * 
	 * @param connection
	 * @param dbTable
	 * @param dbFilesTable
	 */
	public NgasDiskDAOSyb(Connection connection, String dbTable, String dbFilesTable) {
		// With this constructor the DAO never closes the connection; its owner does.
		d_connection = connection;
		d_dbTable = dbTable;
		d_dbFilesTable = dbFilesTable;
	}
	
	@Override
	public List<NgasDisk> findAll() throws DAOException {
		// The table name is concatenated unescaped, so it must be a plain table or view name given
		// at construction.
		String query = "select * from "  + d_dbTable;
		return executeQuery(query);
	}

	@Override
	public List<NgasDisk> findByDiskId(String id) throws DAOException {
		// The id is escaped and quoted because it is placed directly into the SQL text.
		String query = "select * from "  + d_dbTable + " where disk_id='" + escape(id) + "'";
		return executeQuery(query);
	}	
	
	@Override
	public List<NgasDisk> findByLogicalName(String name) throws DAOException {
		String query = "select * from "  + d_dbTable + " where logical_name='" + escape(name) + "'";
		return executeQuery(query);
	}
	
	@Override
	public List<NgasFile> findFilesByDiskId(String Id) throws DAOException {
		String query = "select * from "  + d_dbFilesTable + " where disk_id='" + escape(Id) + "'";
		try {
			List<NgasFile> res = null;
            if (d_connection == null) {
                // Same connection handling as executeQuery, but rows are mapped with the
                // ngas_files mapper.
                Connection conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
                try {
                    res = NgasFileDAOSyb.toNgasFileList(SybaseConnectionService.executeStatement(conn, query));
                } finally {
                    SybaseConnectionService.closeConnection(conn);
                }
            }
            else {
                res = NgasFileDAOSyb.toNgasFileList(SybaseConnectionService.executeStatement(d_connection, query));
            }
            return res;
	    } catch (ConnectionServiceException e) {
	        throw new DAOException(e.getMessage());
	    }
	}	
	

	@Override
	public NgasDisk findLastEntry() throws DAOException {
		// The having clause keeps every row whose installation_date equals the maximum, so several
		// disks installed on the same latest date can all come back; the last one in result order
		// is returned.
		String query = "select * from "  + d_dbTable + " having installation_date=max(installation_date)";
		List<NgasDisk> disks =  executeQuery(query);
		// An empty table gives an empty list, so get(-1) throws IndexOutOfBoundsException rather
		// than returning null.
		return disks.get(disks.size()-1);
	}	
	
	@Override
	public void save(NgasDisk entry) throws DAOException {
		// Each write validates the entry before any SQL is built.
		NgasDisk.validate(entry);
		String query = "insert into " + d_dbTable + " " + formatForInsert(entry);
		executeQuery(query);
	}	
	
	@Override
	public void saveIfNotFound(NgasDisk entry) throws DAOException {
		NgasDisk.validate(entry);
		// Check and insert run as separate statements, so two callers can both see no row and both
		// insert. An entry whose disk_id is already in the table is skipped.
		if (findByDiskId(entry.getDiskId()).size() == 0) {
			save(entry);
		}
	}	
		
	@Override
	public void update(NgasDisk entry) throws DAOException {
		NgasDisk.validate(entry);
		// The where clause uses the same disk id that formatForUpdate sets, so the row keeps its
		// key unless it is changed in both places.
		String query = "update " + d_dbTable + " " + formatForUpdate(entry) + " where disk_id='" + escape(entry.getDiskId()) + "'";
		executeQuery(query);
	}	
	
	@Override
	public void delete(NgasDisk entry) throws DAOException {
		NgasDisk.validate(entry);
		String query = "delete from " + d_dbTable + " where disk_id='" + escape(entry.getDiskId()) + "'";
		executeQuery(query);
	}	
	
	
	
	/**
	 * Runs any statement through the row mapper, including insert, update and delete, whose
	 * results yield an empty or unused list.
	 */
	private List<NgasDisk> executeQuery(String query) throws DAOException {
		try {
			List<NgasDisk> res = null;
	        // Without a shared connection a new one is opened and closed per call, also when
	        // the statement or the mapping fails.
	        if (d_connection == null) {
	            Connection conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
	            try {
	                res = toNgasDiskList(SybaseConnectionService.executeStatement(conn, query));
	            } finally {
	                // The result set is fully read into the list before the connection is closed.
	                SybaseConnectionService.closeConnection(conn);
	            }
	        }
	        else {
	            res = toNgasDiskList(SybaseConnectionService.executeStatement(d_connection, query));
	        }
	        return res;
	    } catch (ConnectionServiceException e) {
	        throw new DAOException(e.getMessage());
	    }
	}
	
	/**
	 * Doubles single quotes so the value can be used inside a quoted SQL string literal.
	 */
	private static String escape(String value) {
		// Example: O'Brien becomes O''Brien; a null value stays null and is then concatenated as
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}

	
	
	
	
	/**
	 * Generates a List of NgasDisk objects from a ResultSet
	 * 
	 * @param rs
	 * @return list of NgasDisk objects from the ResultSet
	 * @throws DAOException 
	 */
	public static List<NgasDisk> toNgasDiskList(ResultSet rs) throws DAOException 
	{
		List<NgasDisk> res = new ArrayList<NgasDisk>();
	    try {
	    	// Columns are read by name, so the query must return every column listed here or
	    	// SQLException is raised.
	    	while (rs.next()) {
	    		NgasDisk disk = new NgasDisk();
	            disk.setDiskId(rs.getString("disk_id"));
	            disk.setArchive(rs.getString("archive"));
	            disk.setInstallationDate(rs.getDate("installation_date"));
	            disk.setType(rs.getString("type"));
	            disk.setManufacturer(rs.getString("manufacturer"));
	            disk.setLogicalName(rs.getString("logical_name"));
	            disk.setHostId(rs.getString("host_id"));
	            disk.setSlotId(rs.getString("slot_id"));
	            // getShort, getInt and getFloat return 0 for SQL null, so null and zero cannot be
	            // told apart in these fields.
	            disk.setMounted(rs.getShort("mounted"));
	            disk.setMountPoint(rs.getString("mount_point"));
	            disk.setNumberOfFiles(rs.getInt("number_of_files"));
	            disk.setAvailableMb(rs.getInt("available_mb"));
	            // bytes_stored is read as BigDecimal, which keeps large byte counts without
	            // overflow and returns null for SQL null.
	            disk.setBytesStored(rs.getBigDecimal("bytes_stored"));
	            disk.setCompleted(rs.getShort("completed"));
	            disk.setCompletionDate(rs.getDate("completion_date"));
	            disk.setChecksum(rs.getString("checksum"));
	            disk.setTotalDiskWriteTime(rs.getFloat("total_disk_write_time"));
	            disk.setLastCheck(rs.getDate("last_check"));
	            disk.setLastHostId(rs.getString("last_host_id"));
	            res.add(disk);
	    	}
	    } 
	    catch (SQLException e) {
	        throw new DAOException(e.getMessage());
	    }
	    // a null result set or a null pointer during iteration ends the list with what was read so far
	    catch (java.lang.NullPointerException e) {
	    }
	    return res;		
	}
	
	/**
	 * Returns the specfied disk fields of the disk formated for
	 * the SQL update statement.
	 *  
	 * @param disk
	 * @return
	 */
	public static String formatForUpdate(NgasDisk disk) 
	{
		String res = "";
		// Each later field starts with ", " and relies on disk_id having opened the clause with "
		// set"; a null disk id leaves the clause starting with a comma.
		if (disk.getDiskId() != null) res += " set disk_id='" + escape(disk.getDiskId()) + "'";
		if (disk.getArchive() != null) res += ", archive='" + escape(disk.getArchive()) + "'";			
		// Dates are written through Date.toString, which gives the yyyy-mm-dd form, inside quotes.
		if (disk.getInstallationDate() != null) res += ", installation_date='" + disk.getInstallationDate() + "'";
		if (disk.getType() != null) res += ", type='" + escape(disk.getType()) + "'";
		if (disk.getManufacturer() != null) res += ", manufacturer='" + escape(disk.getManufacturer()) + "'";
		if (disk.getLogicalName() != null) res += ", logical_name='" + escape(disk.getLogicalName()) + "'";
		if (disk.getHostId() != null) res += ", host_id='" + escape(disk.getHostId()) + "'"; 
		else res += ", host_id=null";
		if (disk.getSlotId() != null) res += ", slot_id='" + escape(disk.getSlotId()) + "'"; 
		if (disk.getMounted() != null) res += ", mounted=" + disk.getMounted();
		if (disk.getMountPoint() != null) res += ", mount_point='" + escape(disk.getMountPoint()) + "'";
		if (disk.getNumberOfFiles() != null) res += ", number_of_files=" + disk.getNumberOfFiles();
		if (disk.getAvailableMb() != null) res += ", available_mb=" + disk.getAvailableMb();
		if (disk.getBytesStored() != null) res += ", bytes_stored=" + disk.getBytesStored();
		if (disk.getCompleted() != null) res += ", completed=" + disk.getCompleted();
		if (disk.getCompletionDate() != null) res += ", completion_date='" + disk.getCompletionDate() + "'";
		if (disk.getChecksum() != null) res += ", checksum='" + escape(disk.getChecksum()) + "'";
		if (disk.getTotalDiskWriteTime() != null) res += ", total_disk_write_time=" + disk.getTotalDiskWriteTime();
		if (disk.getLastCheck() != null) res += ", last_check='" + disk.getLastCheck() + "'";
		if (disk.getLastHostId() != null) res += ", last_host_id='" + escape(disk.getLastHostId()) + "'";						
		
		return res;
	}
	
	/**
	 * Returns the specfied disk fields of the disk formated for
	 * the SQL insert statement.
	 *  
	 * @param disk
	 * @return
	 */
	public static String formatForInsert(NgasDisk disk) 
	{
		String first = "(";
		String second = "(";
		
		// As in formatForUpdate, only the disk_id column opens the lists without a leading comma,
		// so a null disk id yields "(, archive ...)".
		if (disk.getDiskId() != null) {
			first += "disk_id";
			second += "'" + escape(disk.getDiskId()) + "'";
		}
		if (disk.getArchive() != null ) {
			first += ", archive";
			second += ", '" + escape(disk.getArchive()) + "'";
		}			
		if (disk.getInstallationDate() != null) {
			first += ", installation_date";
			second += ", '" + disk.getInstallationDate() + "'";
		}
		if (disk.getType() != null) {
			first += ", type";
			second += ", '" + escape(disk.getType()) + "'";
		}
		if (disk.getManufacturer() != null) {
			first += ", manufacturer";
			second += ", '" + escape(disk.getManufacturer()) + "'";
		}
		if (disk.getLogicalName() != null) {
			first += ", logical_name";
			second += ", '" + escape(disk.getLogicalName()) + "'";
		}
		if (disk.getHostId() != null) {
			first += ", host_id"; 
			second += ", '" + escape(disk.getHostId()) + "'";
		}
		if (disk.getSlotId() != null) {
			first += ", slot_id";
			second += ", '" + escape(disk.getSlotId()) + "'";
		}
		if (disk.getMounted() != null) {
			first += ", mounted";
			second += ", " + disk.getMounted(); 
		}
		if (disk.getMountPoint() != null) {
			first += ", mount_point";
			second += ", '" + escape(disk.getMountPoint()) + "'";
		}
		if (disk.getNumberOfFiles() != null) {
			first += ", number_of_files";
			second += ", " + disk.getNumberOfFiles();
		}
		if (disk.getAvailableMb() != null) {
			first += ", available_mb";
			second += ", " + disk.getAvailableMb();
		}
		if (disk.getBytesStored() != null) {
			first += ", bytes_stored";
			second += ", " + disk.getBytesStored();
		}
		if (disk.getCompleted() != null) {
			first += ", completed";
			second += ", " + disk.getCompleted();
		}
		if (disk.getCompletionDate() != null) {
			first += ", completion_date";
			second += ", '" + disk.getCompletionDate() + "'";
		}
		if (disk.getChecksum() != null) {
			first += ", checksum";
			second += ", '" + escape(disk.getChecksum()) + "'";
		}
		if (disk.getTotalDiskWriteTime() != null) {
			first += ", total_disk_write_time";
			second += ", " + disk.getTotalDiskWriteTime(); 
		}
		if (disk.getLastCheck() != null) {
			first += ", last_check";
			second += ", '" + disk.getLastCheck() + "'";
		}
		if (disk.getLastHostId() != null) {
			first += ", last_host_id";
			second += ", '" + escape(disk.getLastHostId()) + "'";
		}						
		
		first += ")";
		second += ")";
		// Example: a disk with only disk_id "d1" and mounted 1 becomes "(disk_id, mounted) values
		// ('d1', 1)".
		return first + " values " + second;
	}

	/**
	 * For testing purposes only
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();
		// The files table is null here, so findFilesByDiskId would query a table named null.
		NgasDiskDAO dao = new NgasDiskDAOSyb("dbhost.example:6789", "ngas", "<password>", "ngastst1..ngas_disks", null);
		try {
			for (NgasDisk d : dao.findByDiskId("tmp-NGAS_ngasdev3-Volume3-Rep-6")) {
				System.out.println(d.toString());
			}	
			
			NgasDisk disk = new NgasDisk();
			disk.setDiskId("test-disk-01");
			disk.setArchive("TEST");
			disk.setInstallationDate(Date.valueOf("2000-01-01"));
			disk.setType("");
			disk.setLogicalName("USB-000001");
			disk.setNumberOfFiles(10);
			disk.setAvailableMb(80000);
			disk.setBytesStored(BigDecimal.valueOf(2000000000L));
			// Integer.valueOf(0).shortValue() gives the short 0 that setCompleted takes.
			disk.setCompleted(Integer.valueOf(0).shortValue());
			// update writes only the fields set above, plus host_id as null.
			dao.update(disk);
			for (NgasDisk d : dao.findByLogicalName("USB-000001")) {
				System.out.println(d.toString());
			}	
			
		} catch (DAOException e) {
			System.out.println(e.getMessage());
		}
	}	
}
