/*
 * Wraps a DBCP BasicDataSource pool configured with a fixed driver class and a URL built by
 * prefixing the given server address. executeQuery borrows a pooled connection per call, runs the
 * SQL, and can copy a result into a disconnected CachedRowSet returned through a one-element
 * array. The connection is handed back in finally. SQL errors are logged rather than thrown, and
 * the boolean result reports whether execution succeeded.
 */
package org.renvivel.util.datatransfer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * This class is a simple connection service to a Sybase Server.
 * It uses the Apache Commons DBCP component as the connection pool.
 * 
 */
public class SybaseConnectionService
{

	static final Logger logger = Logger.getLogger(SybaseConnectionService.class);
	
    private BasicDataSource dataSource;

    public SybaseConnectionService(String serverUrl, String userName, String userPassword)
    {
        dataSource = new BasicDataSource();
        dataSource.setDriverClassName("com.sybase.jdbc2.jdbc.SybDriver");
        dataSource.setUsername(userName);
        dataSource.setPassword(userPassword);
        dataSource.setUrl("jdbc:sybase:Tds:" + serverUrl);
    }

    public SybaseConnectionService(String databaseAlias) throws Exception
    {
    	// to be implemented
    	throw new Exception("ArchiveService::ArchiveService(String databaseAlias) - to be implemented.");
    }

    /** 
     * Executes given query.
     * @param query - query to be executed.
     * @return - execution status.
     */
    public boolean executeQuery(String query)
    {
    	// A null array means any result rows are discarded.
    	return executeQuery(query, null);
    }

    /**
     * resultSet is an out-parameter. When it is non-null and the statement yields a result set,
     * slot 0 receives it; otherwise the array is left untouched.
     */
    public boolean executeQuery(String query, ResultSet[] resultSet)
    {
    	boolean result = false;
    	
        final String logHead  = "ArchiveService::executeQuery() - ";
        Connection connection = null;
        try
        {
        	// Get a connection.
        	
            connection = dataSource.getConnection();
            logger.debug(logHead + "Acquired connection to the database.");
            
            Statement statement = connection.createStatement();
            // execute returns true only when the first result is a ResultSet; updates return false
            // and still count as success.
            if (statement.execute(query))
            {
            	if (resultSet != null)
            	{
            		// Copying into a CachedRowSet keeps the rows readable after the connection is
            		// closed in finally.
            		CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
            		rowSet.populate(statement.getResultSet());
            		resultSet[0] = rowSet;
            	}
            }
            logger.debug(logHead + "Query successfully executed (" + query + ").");
            // Reached only when nothing above threw SQLException.
            result = true;

        }
        catch (SQLException e)
        {
            logger.error(logHead + "Error while executing query. Reason: " + e.getMessage());
        }
        finally
        {
            // Release the connection.
            try
            {
                if (connection != null)
                {
                    // On a pooled connection, close returns it to the pool.
                    connection.close();
                    logger.debug(logHead + "Released connection to the database.");
                }
            }
            catch (Exception e)
            {
                logger.error(logHead + "Cannot release connection to the database. Reason: " + e.getMessage());
            }
        }
        
        return result;
    }

}
