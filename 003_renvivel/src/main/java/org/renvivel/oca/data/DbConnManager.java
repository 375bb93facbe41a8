/*
 * Keeps one lazily opened JDBC connection to the observations database and one to the calibration
 * database, shared by all callers through a single instance. The constructor loads the properties
 * resource once. get checks the system properties first. open builds a connection from the driver,
 * user, password and URL settings. Both getters keep the connection they open, so later calls
 * return the same Connection.
 */
package org.renvivel.oca.data;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Hands out the connections to the observations and calibration databases. The settings are read
 * from the class path resource <code>/ocadb.properties</code> (keys <code>driver</code>,
 * <code>user</code>, <code>password</code>, <code>obs.url</code>, <code>calib.url</code>); a system
 * property of the same name, prefixed by <code>ocadb.</code>, takes precedence.
 */
public class DbConnManager {

    /**
     * Created on the first getInstance call; because the getter is synchronized, two threads
     * cannot each build an instance.
     */
    private static DbConnManager _instance;

    private Properties props = new Properties();

    private Connection obsConnection;

    private Connection calibConnection;

    private DbConnManager() {
        // A missing resource is not an error: props then stays empty, and every setting must come
        // from the ocadb. system properties.
        InputStream in = DbConnManager.class.getResourceAsStream("/ocadb.properties");
        if (in != null) {
            try {
                props.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read ocadb.properties: " + e.getMessage());
            }
        }
    }

    public static synchronized DbConnManager getInstance() {
        if (_instance == null) {
            _instance = new DbConnManager();
        }
        return _instance;
    }

    private String get(String key) {
        // Example: get("user") returns the system property ocadb.user when it is set, else the
        // user entry of the file, else null.
        return System.getProperty("ocadb." + key, props.getProperty(key));
    }

    private Connection open(String urlKey) throws JdbcConnectionException {
        String url = get(urlKey);
        if (url == null) {
            throw new JdbcConnectionException("No database URL set for " + urlKey);
        }
        try {
            // When no driver is set, the Class.forName step is skipped and DriverManager must find
            // a driver that is already registered.
            if (get("driver") != null) {
                Class.forName(get("driver"));
            }
            return DriverManager.getConnection(url, get("user"), get("password"));
        } catch (ClassNotFoundException e) {
            throw new JdbcConnectionException("Driver not found: " + get("driver"), e);
        } catch (SQLException e) {
            throw new JdbcConnectionException("Cannot connect to " + url, e);
        }
    }

    /**
     * @return the connection to the observations database, opened on first use
     */
    public synchronized Connection getObsConnection() throws JdbcConnectionException {
        // A failed open throws before the assignment, so the field stays null and the next call
        // tries again.
        if (obsConnection == null) {
            obsConnection = open("obs.url");
        }
        return obsConnection;
    }

    /**
     * @return the connection to the calibration database, opened on first use
     */
    public synchronized Connection getCalibConnection() throws JdbcConnectionException {
        if (calibConnection == null) {
            calibConnection = open("calib.url");
        }
        return calibConnection;
    }
}
