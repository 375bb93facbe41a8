package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * provide a service to send queries to a database server using Sybase JDBC driver.
 * 
 * 
 * 
 */
public class SybaseConnectionService {

    /**
     * log4j logger
     */
    final static Logger logger = Logger.getLogger(SybaseConnectionService.class);

    /**
     * Formatter used to format date to the format used in the Sybase database
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * hash table to store connection pools to the database. The key is the concatenation of the database server
     * URL and user, in lower case. The access to the data sources is synchronized on the hashtable.
     */
    private static Hashtable<String, BasicDataSource> dataSources = new Hashtable<String, BasicDataSource>();

    /**
     * hidden constructor
     */
    private SybaseConnectionService() {
    }

    /**
     * Get a database connection from a connection pool associated to the provided URL. All the parameters are
     * tested if null or empty.
     * 
     * @param serverUrl
     *            the url of the database server, as host:port
     * @param userName
     *            the user name for connecting to the database
     * @param userPassword
     *            the user password for connecting to the database
     * @return the database connection
     * @throws IllegalArgumentException
     *             if one of the parameters is null or empty.
     * @throws ConnectionServiceException
     *             if the connection service cannot get the connection.
     */
    public static Connection getConnection(String serverUrl, String userName, String userPassword) throws IllegalArgumentException,
            ConnectionServiceException {

        testStringArg(serverUrl, "The data base server URL cannot be null or empty.");
        testStringArg(userName, "The user name cannot be null or empty.");
        testStringArg(userPassword, "The password cannot be null or empty.");

        String logHead = "SybaseConnectionService::getInstance - ";
        String connectionPoolName = null;
        String debugMessage = null;
        BasicDataSource dataSource = null;

        // The pool key is URL followed directly by user name with no separator, so "host:1" +
        // "2user" and "host:12" + "user" share one pool. The key is lower-cased on every lookup
        // and insert, so names differing only in case also share a pool.
        connectionPoolName = serverUrl.concat(userName);

        // create one or get one connection pool to the specific database server
        // using the user name.
        synchronized (dataSources) {

            // test if we have an active connection to the given database server
            if (connectionPoolExists(connectionPoolName)) {
                // An existing pool keeps the password it was created with; the password passed now
                // must match it.
                dataSource = getConnectionPool(connectionPoolName);
                if (!userPassword.equals(dataSource.getPassword())) {
                    throw new ConnectionServiceException(logHead + "Cannot get connection to data base server [" + serverUrl
                            + "], user [" + userName + "].");
                }
                debugMessage = "Using existing connection pool for data base server [" + serverUrl + "], user [" + userName
                        + "].";
            }
            else {

                // create the data source and specify the JDBC connection properties

                dataSource = new BasicDataSource();
                // The driver class is loaded by name when the pool first opens a connection, so a
                // missing driver surfaces as a ConnectionServiceException there rather than here.
                dataSource.setDriverClassName("com.sybase.jdbc2.jdbc.SybDriver");
                dataSource.setUrl("jdbc:sybase:Tds:" + serverUrl);
                dataSource.setUsername(userName);
                dataSource.setPassword(userPassword);
                // Idle connections become evictable after one hour (3600000 ms), and the evictor
                // runs every 600 ms to check them.
                dataSource.setMinEvictableIdleTimeMillis(3600000);
                dataSource.setTimeBetweenEvictionRunsMillis(600);
                // Testing on borrow and while idle only runs when a validation query is set on the
                // pool; none is set here.
                dataSource.setTestOnBorrow(true);
                dataSource.setTestWhileIdle(true);
                // At most 4 connections are open per pool; a fifth concurrent caller blocks in
                // getConnection until one is closed.
                dataSource.setMaxActive(4);
                dataSource.setMaxIdle(4);
                // Insert and lookup share the lock on dataSources, so two threads asking for the
                // same key create only one pool.
                addConnectionPool(connectionPoolName, dataSource);
                debugMessage = "New connection pool created for data base server [" + serverUrl + "], user [" + userName + "].";

            }
        }
        // Logging and borrowing happen outside the lock so a caller waiting for a free connection
        // does not block other pools.
        logger.debug(logHead + debugMessage);

        // get one connection to the database
        Connection connection = null;
        try {
            // The caller owns the returned connection and must hand it to closeConnection to give
            // it back to the pool.
            connection = dataSource.getConnection();
            logger.debug(logHead + "Connected to server [" + serverUrl + "], user [" + userName + "].");
        }
        catch (SQLException e) {
            throw new ConnectionServiceException(logHead + "Cannot get connection to data base server [" + serverUrl
                    + "], user [" + userName + "]. Reason: " + e.getMessage());
        }
        return connection;

    }

    /**
     * Execute an SQL statement and returns a list of rows.
     * 
     * @param connection
     *            the database connection
     * @param sqlStatement
     *            an SQL statement
     * @return a ResultSet object
     * @throws IllegalArgumentException
     *             if one of the parameters is null or empty
     * @throws ConnectionServiceException
     *             if an error occurs while executing the SQL statement
     */
    public static ResultSet executeStatement(Connection connection, String sqlStatement) throws IllegalArgumentException,
            ConnectionServiceException {

        // Arguments are checked before any logging prefix is built, so invalid input throws
        // IllegalArgumentException, not ConnectionServiceException.
        testArg(connection, "The connection cannot be null.");
        testStringArg(sqlStatement, "The sql statement cannot be null or empty.");
        String logHead = "SybaseConnectionService::executeStatement - ";

        ResultSet resultSet = null;

        try {

            // The Statement is not closed here, because closing it would also close the ResultSet
            // handed back to the caller.
            Statement statement = connection.createStatement();
            statement.execute(sqlStatement);
            // getResultSet returns null when the statement produced an update count instead of
            // rows.
            resultSet = statement.getResultSet();

            logger.debug(logHead + "SQL statement [" + sqlStatement + "] successfully executed.");
        }
        catch (SQLException e) {

            String errorMessage = "Error while executing SQL statement [" + sqlStatement + "]. Reason: " + e.getMessage();
            logger.error(logHead + errorMessage);
            throw new ConnectionServiceException(errorMessage);
        }

        catch (Exception e) {

            String errorMessage = "Unexpected error while executing SQL statement [" + sqlStatement + "]. Reason: "
                    + e.getMessage();
            logger.error(logHead + errorMessage);
            throw new ConnectionServiceException(errorMessage);
        }

        return resultSet;
    }

    /**
     * Runs one statement and returns its update count; getUpdateCount gives -1 when the statement
     * produced a result set instead.
     */
    public static int executeUpdateStatement(Connection connection, String sqlStatement) throws IllegalArgumentException,
            ConnectionServiceException {

        testArg(connection, "The connection cannot be null.");
        testStringArg(sqlStatement, "The sql statement cannot be null or empty.");

        int updatedRowNb = 0;
        Statement statement = null;
        String logHead = "SybaseConnectionService::executeStatement - ";

        try {

            statement = connection.createStatement();
            statement.execute(sqlStatement);
            updatedRowNb = statement.getUpdateCount();

            logger.debug(logHead + "SQL statement [" + sqlStatement + "] successfully executed " + updatedRowNb
                    + " rows updated ");

        }
        catch (SQLException e) {
            String errorMessage = "Error while executing SQL statement [" + sqlStatement + "]. Reason: " + e.getMessage();
            logger.error(logHead + errorMessage);
            // This assignment is never returned, since the exception thrown next ends the method.
            updatedRowNb = -1;
            throw new ConnectionServiceException(errorMessage);
        }

        catch (Exception e) {

            String errorMessage = "Unexpected error while executing SQL statement [" + sqlStatement + "]. Reason: "
                    + e.getMessage();
            logger.error(logHead + errorMessage);
            updatedRowNb = -1;
            throw new ConnectionServiceException(errorMessage);
        }
        finally {
            closeStatement(statement, logHead);
        }

        return updatedRowNb;
    }

    /**
     * Sends all statements as one JDBC batch. An empty list passes validation and yields an empty
     * batch.
     */
    public static ResultSet executeBatchedStatement(Connection connection, List<String> sqlStatements)
            throws IllegalArgumentException, ConnectionServiceException {

        testArg(connection, "The connection cannot be null.");
        testStringListArg(sqlStatements, "The sql statements cannot be null or empty.");
        String logHead = "SybaseConnectionService::executeStatement - ";

        ResultSet resultSet = null;
        Statement statement = null;

        try {

            statement = connection.createStatement();
            for (String query : sqlStatements) {
                statement.addBatch(query);
            }
            statement.executeBatch();
            // After executeBatch no result set is exposed, so this is normally null.
            resultSet = statement.getResultSet();

            logger.debug(logHead + "SQL statement [" + sqlStatements + "] successfully executed.");
        }
        catch (SQLException e) {

            String errorMessage = "Error while executing SQL statement [" + sqlStatements + "]. Reason: " + e.getMessage();
            logger.error(logHead + errorMessage);
            throw new ConnectionServiceException(errorMessage);
        }

        catch (Exception e) {

            String errorMessage = "Unexpected error while executing SQL statement [" + sqlStatements + "]. Reason: "
                    + e.getMessage();
            logger.error(logHead + errorMessage);
            throw new ConnectionServiceException(errorMessage);
        }
        finally {
            // A returned result set needs its statement open; the caller reaches it through getStatement.
            if (resultSet == null) {
                closeStatement(statement, logHead);
            }
        }

        return resultSet;
    }

    /**
     * 
     * Close the database connection
     * 
     * @param connection
     *            the connection. Can be null.
     * @throws ConnectionServiceException
     *             if the connection has not been closed properly
     */
    public static void closeConnection(Connection connection) throws ConnectionServiceException {

        // Null is accepted and does nothing, so callers can close in a finally block without
        // checking.
        String logHead = "SybaseConnectionService::closeConnection() - ";

        try {

            if (connection != null) {
                // For a pooled connection, close returns it to its pool rather than closing the
                // physical link.
                connection.close();
                logger.debug(logHead + "Released connection to the database.");
            }
        }
        catch (Exception e) {

            String errorMessage = "Cannot release connection to the database. Reason: " + e.getMessage();
            logger.error(logHead + errorMessage);
            throw new ConnectionServiceException(errorMessage);

        }
    }

    /**
     * Test if a connection pool to the specified data base server exists.
     * 
     * @param connectionPoolName
     *            the connection pool name: the database server URL followed by the user name
     * @return true if a connection pool to the specified Data base server exits.
     */
    private static boolean connectionPoolExists(String connectionPoolName) {

        return dataSources.containsKey(connectionPoolName.toLowerCase());
    }

    /**
     * Create a connection pool to the specified database
     * 
     * @param connectionPoolName
     *            the connection pool name: the database server URL followed by the user name
     * @param dataSource
     *            the data source to the database
     */
    private static void addConnectionPool(String connectionPoolName, BasicDataSource dataSource) {

        dataSources.put(connectionPoolName.toLowerCase(), dataSource);
    }

    /**
     * Get a connection pool to the specified database
     * 
     * @param connectionPoolName
     *            the connection pool name: the database server URL followed by the user name
     * @return the associated data source
     */
    private static BasicDataSource getConnectionPool(String connectionPoolName) {

        return dataSources.get(connectionPoolName.toLowerCase());
    }

    /**
     * test if a string argument is valid. To be valid the string should not be null and not empty
     * 
     * @param arg
     *            the argument
     * @param errorMessage
     *            the error message to add if the argument is not valid
     * @throws IllegalArgumentException
     *             if the argument is invalid.
     */
    private static void testStringArg(String arg, String errorMessage) throws IllegalArgumentException {

        String logHead = "SybaseConnectionService::testStringArg - ";

        // Only null and length zero are rejected; a string of blanks passes.
        if (arg == null || arg.length() <= 0) {
            logger.error(logHead + errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * test if a string list argument is valid. To be valid the list should not be null and none of its strings
     * should be null or empty
     * 
     * @param arg
     *            the argument
     * @param errorMessage
     *            the error message to add if the argument is not valid
     * @throws IllegalArgumentException
     *             if the argument is invalid.
     */
    private static void testStringListArg(List<String> arg, String errorMessage) throws IllegalArgumentException {

        String logHead = "SybaseConnectionService::testStringArg - ";

        // A null list is rejected, but an empty list is accepted; each element must be non-null
        // and non-empty.
        if (arg == null) {
            logger.error(logHead + errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        for (String s : arg) {
            if (s == null || s.length() <= 0) {
                logger.error(logHead + errorMessage);
                throw new IllegalArgumentException(errorMessage);
            }

        }

    }

    /**
     * test if an argument is valid. To be valid the object should not be null
     * 
     * @param arg
     *            the argument
     * @param errorMessage
     *            the error message to add if the argument is not valid
     * @throws IllegalArgumentException
     *             if the argument is invalid.
     */
    private static void closeStatement(Statement statement, String logHead) {
        if (statement != null) {
            try {
                statement.close();
            }
            catch (SQLException e) {
                logger.warn(logHead + "Cannot close SQL statement. Reason: " + e.getMessage());
            }
        }
    }

    private static void testArg(Object arg, String errorMessage) throws IllegalArgumentException {

        String logHead = "SybaseConnectionService::testArg - ";

        if (arg == null) {
            logger.error(logHead + errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
    }

}
