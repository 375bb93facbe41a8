package org.renvivel.oca.fitsmapper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.renvivel.oca.data.MetaColumn;
import org.renvivel.oca.data.MetaTable;
import org.renvivel.oca.data.ObsColumnsDAO;
import org.renvivel.oca.data.ObsTablesDAO;

/**
 * The class <code>DbFitsMapper</code> holds an in-memory structure, filled by its
 * subclasses, that binds the syntax "table.column" with a certain FITS keyword
 * for each instrument.
 *
 */
public abstract class DbFitsMapper
{
    /**
     * Maps an instrument to a Vector of MetaTable; subclasses must set all three maps before any
     * lookup, or lookups throw NullPointerException.
     */
    protected Hashtable tables;
    /**
     * Keyed by table name followed directly by keyword, e.g. "T1" + "EXPTIME" gives "T1EXPTIME".
     */
    protected Hashtable columnsFromKW;
    protected Hashtable columnsFromColumnName;


    /**
     * Get the column name in the database that corresponds to <code>instrument,keyword</code>
     * in the FITS file.<br>
     * The columnName is the table column<br>
     * <b>if columnName doesn't match with any known column,<br>
     * it throw a DbFitsMapperException</b>
     *
     * @param instrument the instrument name of the keyword.
     * @param keyword the keyword name.
     *
     * @return column name in the database that corresponds to <code>instrument,keyword</code>
     * in the FITS file.<br>
     * @throws DbFitsMapperException
     */
    public String getColumn(String instrument, String keyword) throws DbFitsMapperException
    {
        String columnName = null;
        String tableName  = null;
        MetaColumn metaColumn = null;
        // get tables list
        Vector metaTables = (Vector)tables.get( instrument );
        if( metaTables == null )
        {
            throw new DbFitsMapperException( "No table found for instrument " + instrument + " and keyword " + keyword );
        }
        // The first table in the instrument's list that maps the keyword wins, so list order
        // decides between tables sharing a keyword.
        Iterator iter = metaTables.iterator();
        while( iter.hasNext() )
        {
            MetaTable metaTable = (MetaTable)iter.next();
            tableName = metaTable.getName();
            // get the column associated to the keyword, inside the table
            metaColumn = (MetaColumn)columnsFromKW.get( tableName + keyword );
            if( metaColumn != null )
            {
                 break;
            }
        }
        if(metaColumn==null)
        {
            throw new DbFitsMapperException( "No column found for instrument " + instrument + " and keyword " + keyword );
        }
        columnName = metaColumn.getName();
        return columnName;
    }

    /**
     * Get the table name in the database that corresponds to <code>instrument,keyword</code>
     * in the FITS file.<br>
     *
     * @param instrument the instrument name of the keyword.
     * @param keyword the keyword name.
     * @return table name in the database that corresponds to <code>instrument,keyword</code>
     * in the FITS file.<br>
     * @throws DbFitsMapperException
     */
    public String getTable(String instrument, String keyword) throws DbFitsMapperException
    {
        String tableName = null;
        MetaTable metaTable = null;
        MetaColumn metaColumn = null;
        Vector metaTables = null;
        metaTables = (Vector)tables.get( instrument );
        if( metaTables == null )
        {
            throw new DbFitsMapperException( "No table found for instrument " + instrument + " and keyword " + keyword );
        }

        // Same scan as getColumn, so both methods resolve to the same table for a given instrument
        // and keyword.
        Iterator iter = metaTables.iterator();
        while( iter.hasNext() )
        {
            metaTable = (MetaTable)iter.next();
            tableName = metaTable.getName();
            // get the column associated to the keyword, inside the table
            metaColumn = (MetaColumn)columnsFromKW.get( tableName + keyword );
            if( metaColumn != null )
            {
                 break;
            }
        }
        // Checked after the loop because tableName then holds the last table scanned, even when
        // none matched.
        if(metaColumn==null)
        {
            throw new DbFitsMapperException( "No column found for keyword " + keyword + " and instrument " + instrument );
        }
        return tableName;
    }

    /**
     * Get the full column name in the database that corresponds to
     * <code>instrument,keyword</code> in the FITS file
     *
     * @param instrument the instrument name of the keyword
     * @param keyword the keyword name
     *
     * @return full column name (table.column) in the database that corresponds to
     * <code>instrument,keyword</code> in the FITS file
     */
    public String getTableAndColumn( String instrument, String keyword) throws DbFitsMapperException
    {
        String columnName = null;
        String tableName  = null;

        // Both lookups throw on a miss, so the null check below is reached only with two non-null
        // names unless a stored name is null.
        tableName = getTable( instrument, keyword );
        columnName = getColumn( instrument, keyword );

        if( tableName != null && columnName != null )
        {
            return tableName+ "." +columnName;
        }
        else
        {
            throw new DbFitsMapperException( "keyword " + keyword + " does not exist in DB" );
        }
    }

    /**
     * Appends without checking for duplicates; adding the same table twice makes it appear twice
     * in the scan.
     */
    public void addTable(String table, String instrument)
    {
        Vector metaTables = (Vector)tables.get( instrument );
        ObsTablesDAO obsTablesDAO  = ObsTablesDAO.getInstance();
        MetaTable metaTable = obsTablesDAO.createObsTablesBean();
        metaTable.setName( table );
        metaTable.setInstrume( instrument );
        if( metaTables == null)
        {
            metaTables = new Vector();
        }
        metaTables.add( metaTable );
        tables.put( instrument, metaTables );
    }

    /**
     * add a new column to the in-memory mapping.
     *
     * @param name is the new column name
     */
    public void addColumn(String keyword, String table, String name)
    {
        ObsColumnsDAO obsColumnsDAO = ObsColumnsDAO.getInstance();
        MetaColumn metaColumn = obsColumnsDAO.createObsColumnsBean();
        metaColumn.setKeyword( keyword );
        metaColumn.setTname( table );
        metaColumn.setName( name );
        columnsFromKW.put( metaColumn.getTname() + metaColumn.getKeyword(), metaColumn );
        columnsFromColumnName.put( metaColumn.getTname() + metaColumn.getName(), metaColumn );
    }
}
