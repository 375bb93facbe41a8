/*
 * Singleton mapper that starts with three empty maps and reads nothing from the database, so it
 * only knows the tables and columns registered through the inherited addTable and addColumn calls.
 */
package org.renvivel.oca.fitsmapper;

import java.sql.SQLException;
import java.util.Hashtable;

import org.renvivel.oca.data.JdbcConnectionException;

public class MemDbFitsMapper extends DbFitsMapper
{
    private static MemDbFitsMapper _instance;

    public synchronized static MemDbFitsMapper getInstance() throws SQLException, JdbcConnectionException
    {
        if( _instance == null )
        {
            _instance = new MemDbFitsMapper();
        }
        return _instance;
    }

    private MemDbFitsMapper()
    {
        super();
        tables = new Hashtable();
        columnsFromKW   = new Hashtable();
        columnsFromColumnName = new Hashtable();
    }
}
