package org.renvivel.calselectordisk.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.dal.ConnectionServiceException;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.SybaseConnectionService;

/**
 * Stores association blocks in two Sybase tables: one row per science file with its date, content
 * and builder log, and one row per calibration file and type, linked by the science_file column.
 * Every method opens its own connection. The readers run a second query per block row to gather
 * that block's calibrations. The writers group their statements in one transaction that is rolled
 * back on failure. SQL text is built by concatenation, with values passed through escape.
 */
public class AssociationBlockDAOSyb implements AssociationBlockDAO
{
	// trace logger
	static final Logger logger = Logger.getLogger(AssociationBlockDAOSyb.class);


	/**
	 * Connection settings and table names; the table names go into the SQL text as given.
	 */
	private String d_dbUrl = null;
	private String d_dbUsername = null;
	private String d_dbPassword = null;
	private String d_associationsTable = null;
	private String d_associatedFilesTable = null;
	
	/**
	 * Column names; science_file exists in both tables and is the key that joins them.
	 */
	public static String SCIENCE_FILE = "science_file";
	public static String CALIB_FILE = "calib_file";
	public static String CALIB_TYPE = "calib_type";
	public static String AB_CONTENT = "ab_content";
	public static String ASSOCIATION_DATE = "association_date";
	public static String ASSOCIATION_LOG = "association_log";

	public AssociationBlockDAOSyb(String dbUrl, String dbUsername, String dbPassword, String associationsTable, String associatedFilesTable)
	{
		d_dbUrl = dbUrl;
		d_dbUsername = dbUsername;
		d_dbPassword = dbPassword;
		d_associationsTable=associationsTable;
		d_associatedFilesTable=associatedFilesTable;
	}

	// doubles single quotes so that a value can be embedded in an SQL string literal
	private static String escape(String value)
	{
		// For example it's becomes it''s; a null stays null and turns into the text null when
		// concatenated.
		return value == null ? null : value.replace("'", "''");
	}

	public List<ExtendedAssociationBlock> getAssociationBlocksByDate(Timestamp startDate, Timestamp endDate) throws DAOException
	{
		String sql = "";

		sql += "SELECT * from " + d_associationsTable;
		// Milliseconds become whole epoch seconds added to 01 Jan 1970: a getTime() of 1,500 ms
		// gives 1.5, which the cast makes 1. BETWEEN includes both bounds, and the inserts stamp
		// dates with getutcdate(), so the range is read as UTC.
		sql += " WHERE " + ASSOCIATION_DATE + " BETWEEN dateadd(ss, "  + (long)(startDate.getTime()*0.001) + ", '01 Jan 1970') ";
		sql += "AND dateadd(ss, " + (long)(endDate.getTime()*0.001) + ", '01 Jan 1970') ";

		try
		{
			// One connection serves the block query and every calibration query made while reading
			// it.
			Connection connection = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			
			ResultSet rs = SybaseConnectionService.executeStatement(connection, sql);

			
			List<ExtendedAssociationBlock> abs = new  ArrayList<ExtendedAssociationBlock>();
			try 
			{
				while (rs.next()) 
				{
					ExtendedAssociationBlock ab = new ExtendedAssociationBlock();
					
					String sql_calib = "SELECT " + CALIB_FILE + "," + CALIB_TYPE + " FROM " + d_associatedFilesTable;
					sql_calib += " WHERE " + SCIENCE_FILE + "='" + escape(rs.getString(SCIENCE_FILE)) + "'";

					ResultSet rsCalibs = SybaseConnectionService.executeStatement(connection, sql_calib);
					
					Map<String, String> calib = new HashMap<String, String>();
					
					// Rows with the same calibration file name collapse into one map entry holding
					// the last type read.
					while (rsCalibs.next())
						calib.put(rsCalibs.getString(CALIB_FILE), rsCalibs.getString(CALIB_TYPE));
					
					// init sets a placeholder builder log, so the setABBuilderLog call below must
					// come after it to keep the stored log.
					ab.init(rs.getString(SCIENCE_FILE), calib);
					
					rs.getString(AB_CONTENT);
					
					ab.setABContent(rs.getString(AB_CONTENT));
					ab.setABBuilderLog(rs.getString(ASSOCIATION_LOG));
					
					ab.setAssociationDate(rs.getTimestamp(ASSOCIATION_DATE));

					abs.add(ab);
				}
			}
			catch (SQLException e)
			{
				// Only the message of the SQLException is carried into the DAOException.
				throw new DAOException(e.getMessage());
			}

			SybaseConnectionService.closeConnection(connection);

			return abs;
		}
		catch (ConnectionServiceException e)
		{
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * Matches science_file exactly, so the list is empty when no block exists; unlike the date
	 * query, the association date is not read, leaving getAssociationDate() null.
	 */
	public List<ExtendedAssociationBlock> getAssociationBlocksByName(String sciFiles) throws DAOException
	{
		String sql = "";

		sql += "SELECT * from " + d_associationsTable;
		sql += " WHERE " + SCIENCE_FILE + "='" + escape(sciFiles) + "'";

		try
		{
			Connection connection = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			
			ResultSet rs = SybaseConnectionService.executeStatement(connection, sql);

			
			List<ExtendedAssociationBlock> abs = new  ArrayList<ExtendedAssociationBlock>();
			try 
			{
				while (rs.next()) 
				{
					ExtendedAssociationBlock ab = new ExtendedAssociationBlock();
					
					String sql_calib = "SELECT " + CALIB_FILE + "," + CALIB_TYPE + " FROM " + d_associatedFilesTable;
					sql_calib += " WHERE " + SCIENCE_FILE + "='" + escape(rs.getString(SCIENCE_FILE)) + "'";

					ResultSet rsCalibs = SybaseConnectionService.executeStatement(connection, sql_calib);
					
					Map<String, String> calib = new HashMap<String, String>();
					
					while (rsCalibs.next())
						calib.put(rsCalibs.getString(CALIB_FILE), rsCalibs.getString(CALIB_TYPE));
					
					ab.init(rs.getString(SCIENCE_FILE), calib);
					
					ab.setABContent(rs.getString(AB_CONTENT));
					ab.setABBuilderLog(rs.getString(ASSOCIATION_LOG));

					abs.add(ab);
				}
			}
			catch (SQLException e)
			{
				throw new DAOException(e.getMessage());
			}

			SybaseConnectionService.closeConnection(connection);

			return abs;
		}
		catch (ConnectionServiceException e)
		{
			throw new DAOException(e.getMessage());
		}
	}


	public void insertAssociationBlock(ExtendedAssociationBlock ab) throws DAOException
	{
		OCAFile[] inputFiles = ab.getInputFiles();
		
		// The first input file is taken as the science file, so an empty array is rejected before
		// any connection is opened.
		if (inputFiles.length == 0)
			throw new DAOException("No input file found in AssociationBlock");
		
		OCAFile scienceFile = inputFiles[0];
		
		OCAFile[] associatedFiles = ab.getAssociatedFiles();
		
		Connection connection = null;
		try 
		{
			connection = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			
			// With auto-commit off, the block row and its calibration rows become visible together
			// at commit, or none of them does after rollback.
			connection.setAutoCommit(false);

			String insert = "INSERT INTO " + d_associationsTable;
			insert += " (" + SCIENCE_FILE + "," + ASSOCIATION_DATE + "," + AB_CONTENT + "," + ASSOCIATION_LOG + ") ";

			String sql = insert;
			
			sql += "VALUES ('" + escape(scienceFile.getFilename()) + "', getutcdate(), ";
			// Single quotes in the content are turned into double-quote characters rather than
			// doubled, so stored content differs from the original wherever it had quotes; a null
			// content throws here and ends in the rollback path.
			sql += "'" + ab.getABContent().replace("'", "\"") + "', ";
			sql += "'" + escape(ab.getABBuilderLog()) + "')";
			
			logger.info(sql);
			SybaseConnectionService.executeStatement(connection, sql);

			for (OCAFile file : associatedFiles)
			{
				// One row per associated file; a block without calibrations stores only the row
				// above.
				sql = "INSERT INTO " + d_associatedFilesTable;
				sql += " (" + SCIENCE_FILE + "," + CALIB_FILE + "," + CALIB_TYPE + ") ";
				sql += "VALUES ('" + escape(scienceFile.getFilename()) + "', ";
				sql += "'" + escape(file.getFilename()) + "', ";
				sql += "'" + escape(file.getDoClass()) + "')";
				logger.info(sql);
				
				SybaseConnectionService.executeStatement(connection, sql);
			}
			
			connection.commit();
		}
		catch (Exception e)
		{ 
			// Any failure, including runtime exceptions, lands here and is rethrown as a
			// DAOException naming the block.
			try
			{
				// A connection that failed to open is still null: nothing to roll back.
				if (connection != null)
					connection.rollback();
				String msg = "Error while inserting data for AB " + ab.getABName() + ": " + e.getMessage();
				
		     	throw new DAOException(msg);
			}
			catch (SQLException ee)
			{
				// If the rollback itself fails, both messages are joined into the thrown
				// DAOException.
				throw new DAOException(e.getMessage() + " " + ee.getMessage());
			}
		}
		finally
		{
			try
			{
				// Runs on both success and failure; a failure to close is also reported as a
				// DAOException.
				SybaseConnectionService.closeConnection(connection);
			}
			catch (ConnectionServiceException e)
			{
				throw new DAOException(e.getMessage());
			}
		}
	}

	/**
	 * Truncates both tables inside one transaction, committing only after both statements have
	 * run.
	 */
	public void removeAllAssociationBlocks() throws DAOException
	{
		
		Connection connection = null;
		try 
		{
			connection = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			
			connection.setAutoCommit(false);
			
			String sql = "TRUNCATE TABLE " + d_associationsTable;
			SybaseConnectionService.executeStatement(connection, sql);
			
			sql = "TRUNCATE TABLE " + d_associatedFilesTable;
			SybaseConnectionService.executeStatement(connection, sql);
			
			connection.commit();
		}
		catch (Exception e)
		{ 
			try
			{
				connection.rollback();
				String msg = "Error while clearing tables: " + e.getMessage();
				
		     	throw new DAOException(msg);
			}
			catch (SQLException ee)
			{
				throw new DAOException(e.getMessage() + " " + ee.getMessage());
			}
		}
		finally
		{
			try
			{
				SybaseConnectionService.closeConnection(connection);
			}
			catch (ConnectionServiceException e)
			{
				throw new DAOException(e.getMessage());
			}
		}
	}
	
	@Override
	public void removeAssociationBlock(String sciFileName) throws DAOException
	{
		
		Connection connection = null;
		try 
		{
			connection = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			
			connection.setAutoCommit(false);
			
			// Both deletes match science_file exactly; matching no rows is not an error, and the
			// two deletes commit together.
			String sql = "DELETE FROM " + d_associationsTable + " WHERE " + SCIENCE_FILE + "='" + escape(sciFileName) + "'";
			SybaseConnectionService.executeStatement(connection, sql);
			
			sql = "DELETE FROM " + d_associatedFilesTable + " WHERE " + SCIENCE_FILE + "='" + escape(sciFileName) + "'";
			SybaseConnectionService.executeStatement(connection, sql);
			
			connection.commit();
		}
		catch (Exception e)
		{ 
			try
			{
				connection.rollback();
				String msg = "Error while clearing tables: " + e.getMessage();
				
		     	throw new DAOException(msg);
			}
			catch (SQLException ee)
			{
				throw new DAOException(e.getMessage() + " " + ee.getMessage());
			}
		}
		finally
		{
			try
			{
				SybaseConnectionService.closeConnection(connection);
			}
			catch (ConnectionServiceException e)
			{
				throw new DAOException(e.getMessage());
			}
		}
		
	}
}
