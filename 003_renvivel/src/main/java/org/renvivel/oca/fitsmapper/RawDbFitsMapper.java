/*
 * Creates one shared mapper on first use from the observation metadata. ObsTablesDAO rows are
 * grouped into a Vector per instrument, and ObsColumnsDAO rows are indexed by table name plus
 * keyword and by table name plus column name. The inherited getTable, getColumn and
 * getTableAndColumn lookups walk an instrument's tables in load order and take the first table
 * whose name plus keyword has a column.
 */
package org.renvivel.oca.fitsmapper;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.oca.data.JdbcConnectionException;
import org.renvivel.oca.data.MetaColumn;
import org.renvivel.oca.data.MetaTable;
import org.renvivel.oca.data.ObsColumnsDAO;
import org.renvivel.oca.data.ObsTablesDAO;

/**
 * The class <code>RawDbFitsMapper</code> reads the obs tables and columns from the
 * database and builds an in-memory structure that binds the syntax "table.column" with a certain FITS keyword for each instrument.
 *
 */
public class RawDbFitsMapper extends DbFitsMapper
{
    private static RawDbFitsMapper _instance;

    /**
     * Synchronized so concurrent first callers share one instance; a failed load leaves _instance
     * null, so the next call tries again.
     */
    public synchronized static RawDbFitsMapper getInstance() throws SQLException, JdbcConnectionException
    {
        if( _instance == null )
        {
            _instance = new RawDbFitsMapper();
        }
        return _instance;
    }

    private RawDbFitsMapper() throws SQLException, JdbcConnectionException
    {
        load();
    }

    private void load() throws SQLException, JdbcConnectionException
    {
        Vector tabs;
        ObsTablesDAO obsTablesDAO   = ObsTablesDAO.getInstance();
        tables = new Hashtable();
        MetaTable[] metaTables = obsTablesDAO.loadAll();
        for( int i = 0; i < metaTables.length; i++ )
        {
            MetaTable metaTable = metaTables[i];
            String instrum = metaTable.getInstrume();
            // An instrument seen before reuses its Vector, so its tables keep the DAO's load
            // order, which decides which table wins in the lookups.
            if( tables.containsKey( instrum) )
            {
                tabs = (Vector) tables.get( instrum );
            }
            else
            {
                tabs = new Vector();
            }
            tabs.add( metaTable );
            tables.put( instrum, tabs );
        }

        ObsColumnsDAO obsColumnsDAO = ObsColumnsDAO.getInstance();
        columnsFromKW = new Hashtable();
        columnsFromColumnName = new Hashtable();
        MetaColumn[] metaColumns = obsColumnsDAO.loadAll();
        for( int i = 0; i < metaColumns.length; i++ )
        {
            MetaColumn metaColumn = metaColumns[i];
            columnsFromKW.put( metaColumn.getTname() + metaColumn.getKeyword(), metaColumn );
            columnsFromColumnName.put( metaColumn.getTname() + metaColumn.getName(), metaColumn );
        }
    }
}
