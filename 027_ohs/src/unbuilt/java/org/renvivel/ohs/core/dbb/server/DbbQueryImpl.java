package org.renvivel.ohs.core.dbb.server;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

/**
 * This class is a wrapper to a ResultSet Allowing to paginate
 *
 * <b>NOTE</b>: <i>Instances of this class are used server-side within Dbb.</i>
 */

public class DbbQueryImpl implements DbbQuery
{
    /**
     * Marks that no start row was given; readRows then returns pages of at most numOfRowsToGet
     * rows instead of reading the result set to its end.
     */
    private final static int NO_PAGINATION = -1;

    private static Logger stdlog_ = Logger.getLogger(DbbQueryImpl.class);

    /**
     * The version control identification string
     */
    public static final String rcsid = "$Id: DbbQueryImpl.java,v 1.4 2006-03-20 08:34:48 asmith Exp $";

    /**
     * The column names
     */
    private String[] columnNames;
    /**
     * The column data type
     */
    private Class[] columnTypes;

    /**
     * Number of columns
     */
    private int cols;
    /**
     * From this row we will start reading
     */
    private int startRow_ = NO_PAGINATION;
    /**
     * Number of rows to get in normal operation
     */
    private int numOfRowsToGet = 500;
    /**
     * The result set
     */
    private ResultSet rs_;
    /**
     * Indicate if there are more rows to be read
     */
    private boolean moreToRead_ = true;
    /**
     * The session where this result set comes from
     */
    private DbbSession session_;

    /**
     * result of query
     */
    protected DbbSqlQueryResult queryResult_ = null;

    /**
     * Constructor for a paginated query: each read returns at most
     * numOfRowsToGet rows
     */
    public DbbQueryImpl(ResultSet rs, DbbSession session) throws SQLException
    {

        // A null result set leaves cols at 0, the name and type arrays null and moreToRead_
        // false, so readRows and appendRows read no row.
        rs_ = rs;
        moreToRead_ = rs != null;
        session_ = session;
        if (rs != null)
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            columnNames = new String[cols];
            columnTypes = new Class[cols];
            for (int i = 1; i <= cols; i++)
            {
                columnNames[i - 1] = rsmd.getColumnName(i);
                columnTypes[i - 1] =
                    DbbSession.getDataTypeClass(rsmd.getColumnType(i));
            }
		}
    }


    /** Constructor which reads all the rows starting from 'startRow'
     */
    public DbbQueryImpl(ResultSet rs, DbbSession session, int startRow)
    	throws SQLException
    {

        rs_ = rs;
        moreToRead_ = rs != null;
        session_ = session;
        startRow_ = startRow;
        if (rs != null)
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            columnNames = new String[cols];
            columnTypes = new Class[cols];
            for (int i = 1; i <= cols; i++)
            {
                columnNames[i - 1] = rsmd.getColumnName(i);
                columnTypes[i - 1] =
                    DbbSession.getDataTypeClass(rsmd.getColumnType(i));
            }
		}
    }

    /**
     * Built without a session, so close() closes the result set but releases no pooled connection.
     */
    public DbbQueryImpl(ResultSet rs) throws SQLException
    {
        rs_ = rs;
        moreToRead_ = rs != null;
        if (rs != null)
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            columnNames = new String[cols];
            columnTypes = new Class[cols];
            for (int i = 1; i <= cols; i++)
            {
                columnNames[i - 1] = rsmd.getColumnName(i);
                columnTypes[i - 1] =
                    DbbSession.getDataTypeClass(rsmd.getColumnType(i));
            }
		}
    }

    /**
     * Set the number of rows get in a single query
     */
    public void setNumOfRowsToGet(int n)
    {
        // The limit is checked after a row is added, so any n below 1 still yields one row per
        // call.
        numOfRowsToGet = n;
    }

    /**
     * Indicate if there are more rows to read
     */
    public boolean hasMoreRows()
    {
        return moreToRead_;
    }

    /**
     * Return the result
     */
    public DbbSqlQueryResult getResult()
    {
        return queryResult_;
    }

    /**
     * Read the rows from the result set
     */
    public void readRows() throws SQLException
    {
        int counter = 0;

        // Each call builds a fresh result, so a page replaces the previous one; appendRows adds to
        // a result the caller keeps instead.
        queryResult_ = new DbbSqlQueryResult();

        queryResult_.setColumns(cols);
        queryResult_.setColumnNames(columnNames);
        queryResult_.setColumnTypes(columnTypes);

	// after all the data has been read, there's no need to
	//   execute extra 'next'
        if (! moreToRead_)
	{
	    // Once the rows are exhausted, a further call returns an empty result that carries only
	    // the column metadata.
	    close();
            return;
        }

        if (startRow_ == NO_PAGINATION)
	{
            // The assignment records the outcome of next(): it becomes false only when no row is
            // left, while leaving by the page limit keeps it true so the next call continues from
            // the cursor.
            while (moreToRead_ = rs_.next())
	    {
                counter++;
                queryResult_.addRow(rs_);
                // With 500, rows 1 to 500 are added here, and row 501 is fetched by the next
                // call's first next().
                if (counter >= numOfRowsToGet) break;
            }
        } else
	{
            // Reads to the end of the result set regardless of numOfRowsToGet; rows count from 1,
            // so startRow_ 3 skips two rows and keeps all the rest.
            while (moreToRead_ = rs_.next())
	    {
                counter++;
                if (counter >= startRow_)
                    queryResult_.addRow(rs_);
            }
		}

	//last call to next didn't find rows to be fetched
        if (! moreToRead_)
            close();
    }

    /**
     * Read the rows from the result set and appends those to the query
     * result in parameter, at most numOfRowsToGet rows at a time.
     */
    public DbbSqlQueryResult appendRows(DbbSqlQueryResult queryResult)
    	throws SQLException
    {
        int counter = 0;

        if (! moreToRead_)
	{
            close();
            return queryResult;
        }

        while (moreToRead_ = rs_.next())
	{
            counter++;
            queryResult.addRow(rs_);
            if (counter >= numOfRowsToGet) break;
        }

        if (! moreToRead_)
            close();
        return queryResult;
    }

    /**
     * Return an empty query result carrying the column metadata
     */
    public DbbSqlQueryResult getEmptyResult()
    {
        DbbSqlQueryResult queryResult = new DbbSqlQueryResult();

        queryResult.setColumns(cols);
        queryResult.setColumnNames(columnNames);
        queryResult.setColumnTypes(columnTypes);

        return queryResult;
    }

    /**
     * Close all resources associated to this query
     */
    public void close() throws SQLException
    {
        // rs_ is cleared after closing, so a repeated close does nothing and the session
        // connection is released only once.
        if (rs_ != null)
	{
            rs_.close();
            if (session_ != null)
                session_.releaseCurrentConnection();
            rs_ = null;
        }
    }
}
