/*
 * Opens a JDBC connection to a Sybase server. It puts the login and an iso_1 character set into a
 * Properties object, adds the Sybase driver class to the front of the jdbc.drivers system
 * property, builds a jdbc:sybase:Tds URL from server and database, and passes both to
 * DriverManager.
 */
package org.renvivel.ohs.core.utilities;

import java.sql.DriverManager;
import java.util.Properties;

/**
 *  Static method used to connect to a Sybase database.<br>
 *  <br>
 *  Usage:<br>
 *  <br>
 *  Connection connection = getConnection(server, user, password, database);
 *
 */
public class Sybase
{
    public static final int INVALID_LOGIN = 4002;
    public static final int INVALID_PASSWORD = 4067;

    public static java.sql.Connection getConnection( String server, String user, String password, String database
                                                   ) throws java.sql.SQLException
    {
        java.lang.String jdbcDriver = "jdbc:sybase:Tds";
        java.lang.String driverClass = "com.sybase.jdbc2.jdbc.SybDriver";

        {
            Properties props = new Properties();
            props.put( "CHARSET", "iso_1" );
            props.put( "user", user );
            props.put( "password", password );
            
            Properties sysProps = System.getProperties();
            // The Sybase driver goes first in the colon-separated list, and any drivers already
            // named stay after it.
            StringBuffer drivers = new StringBuffer( "com.sybase.jdbc2.jdbc.SybDriver" );
            String oldDrivers = sysProps.getProperty( "jdbc.drivers" );
            if ( oldDrivers != null )
                drivers.append( ":" ).append( oldDrivers );
            sysProps.put( "jdbc.drivers", drivers.toString() );

            // For example, server "host:5000" and database "db" give
            // "jdbc:sybase:Tds:host:5000/db".
            String url = jdbcDriver + ":" + server + "/" + database;
            java.sql.Connection jdbcConnection = DriverManager.getConnection( url, props );
            return jdbcConnection;
        }
    }
}
