/*
 * Builds one shared lookup from the calibration metadata. Table rows from CalibTablesDAO are
 * grouped by instrument, and column rows from CalibColumnsDAO are indexed twice: by table name
 * plus keyword and by table name plus column name. getInstance creates it on first use, and the
 * constructor fills the three inherited maps that the base-class lookups read.
 */
package org.renvivel.oca.fitsmapper;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.oca.data.CalibColumnsDAO;
import org.renvivel.oca.data.CalibTablesDAO;
import org.renvivel.oca.data.JdbcConnectionException;
import org.renvivel.oca.data.MetaColumn;
import org.renvivel.oca.data.MetaTable;

public class CalibDbFitsMapper extends DbFitsMapper
{
    private static CalibDbFitsMapper _instance;

    /**
     * Synchronized so concurrent first calls build only one instance; if load throws, _instance
     * stays null and a later call retries the load.
     */
    public synchronized static CalibDbFitsMapper getInstance() throws SQLException, JdbcConnectionException
    {
        if( _instance == null )
        {
            _instance = new CalibDbFitsMapper();
        }
        return _instance;
    }

    private CalibDbFitsMapper() throws SQLException, JdbcConnectionException
    {
        load();
    }

    private void load() throws SQLException, JdbcConnectionException
    {
        Vector tabs;
        CalibTablesDAO calibTablesDAO   = CalibTablesDAO.getInstance();
        tables = new Hashtable();
        MetaTable[] metaTables = calibTablesDAO.loadAll();
        for( int i = 0; i < metaTables.length; i++ )
        {
            MetaTable metaTable = metaTables[i];
            String instrum = metaTable.getInstrume();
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

        CalibColumnsDAO calibColumnsDAO = CalibColumnsDAO.getInstance();
        columnsFromKW   = new Hashtable();
        columnsFromColumnName = new Hashtable();
        MetaColumn[] metaColumns = calibColumnsDAO.loadAll();
        for( int i = 0; i < metaColumns.length; i++ )
        {
            MetaColumn metaColumn = metaColumns[i];
            // Keys join the two strings with no separator, e.g. table "T1" and keyword "EXPTIME"
            // give "T1EXPTIME"; a later row with the same key replaces the earlier one.
            columnsFromKW.put( metaColumn.getTname() + metaColumn.getKeyword(), metaColumn );
            columnsFromColumnName.put( metaColumn.getTname() + metaColumn.getName(), metaColumn );
        }
    }
}
