package org.renvivel.ohs.dbb.server;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * Methods to get the results of a query.
 */
public class DbbQueryImpl extends java.lang.Object implements DbbQuery {

    /** class logger **/
    private static Category stdlog_ = Category.getInstance(DbbQueryImpl.class);

    /** CVS version **/
    public final static String rcsid =
        "$Id: DbbQueryImpl.java,v 1.11 2003/07/03 08:49:48 jdoe Exp $";

    /** arrays to contain column names **/
    private String[] columnNames;
    private Class[] columnTypes;

    //counter for index columns
    private int cols;

    //maximum number of rows obtained next query
    private int numOfRowsToGet;

    //result set obtained executing query
    private ResultSet rs_;

    //query has more rows to read
    private boolean moreToRead_;

    // the session this query was made from
    private DbbSession session_;

    // The value returned by the method getResult()
    protected DbbSqlQueryResult queryResult_;

    /** set the number of rows to obtain for next query **/
    public void setNumOfRowsToGet(int numOfRowsToGet) {
        this.numOfRowsToGet = numOfRowsToGet;
    }

    /** returns true if there are rows to read **/
    public boolean hasMoreRows() {
        return moreToRead_;
    }

    /** returns the result table **/
    public DbbSqlQueryResult getResult() {
        return queryResult_;
    }

    /** 
   * constructor
   * @param <I>rs</I> the result set from the query
   * @throws <I>SQLException</I> 
   */
    public DbbQueryImpl(ResultSet rs, DbbSession session) throws SQLException {

        // Defaults are set before the result set is stored: 500 rows per read, and moreToRead_
        // true only when there is a result set, so the first readRows tries the cursor.
        this_();
        rs_ = rs;
        moreToRead_ = rs_ != null;
        session_ = session;

        // With a null result set, cols stays 0 and the name and type arrays stay null, so every
        // result built here has no columns.
        if (rs_ != null) {
            ResultSetMetaData rsmd = rs_.getMetaData();

            // take the columns number
            this.cols = rsmd.getColumnCount();
            columnNames = new String[this.cols];
            columnTypes = new Class[this.cols];
            // get the column name
            for (int i = 1; i <= this.cols; i++) {
                // JDBC column indexes start at 1 while the arrays start at 0, hence the i - 1.
                columnNames[i - 1] = rsmd.getColumnName(i);
                columnTypes[i - 1] =
                    DbbSession.getDataTypeClass(rsmd.getColumnType(i));
            }
        }
    }

    /** Read the rows from result set and put them in the result table **/
    public void readRows() throws SQLException {
        //if maxRowsToGet reached then break
        int numRow = 0;

        // Each call builds a fresh result, so rows from an earlier batch are not kept here; use
        // appendRows to grow an existing result.
        queryResult_ = new DbbSqlQueryResult();

        queryResult_.setColumns(cols);
        queryResult_.setColumnNames(columnNames);
        queryResult_.setColumnTypes(columnTypes);

        // If there is no more rows close
        if (!moreToRead_)
            close();
        else {
            // Put the rowset in the table
            while (moreToRead_ = rs_.next()) {
                // The row is counted and copied before the limit test, so a limit of 0 or less
                // still copies one row per call.
                numRow++;
                queryResult_.addRow(rs_);

                // Breaking here leaves moreToRead_ true even when this was the last row; the next
                // call then finds no row and closes.
                if (numRow >= numOfRowsToGet)
                    break;
            }

            // If there is no more rows close
            if (!moreToRead_)
                close();
        }
    }

    /** append result rows from resultset and adds them to the result passed as the argument **/
    public DbbSqlQueryResult appendRows(DbbSqlQueryResult result)
        throws SQLException {
        //if maxRowsToGet reached then break
        int numRow = 0;

        // If there is no more rows close
        if (!moreToRead_)
            close();
        else {
            // Put the rowset in the table
            while (moreToRead_ = rs_.next()) {
                // Same batching as readRows, but rows go into the caller's result, whose columns
                // must match this query's.
                numRow++;
                result.addRow(rs_);

                if (numRow >= numOfRowsToGet)
                    break;
            }

            // If there is no more rows close
            if (!moreToRead_)
                close();
        }

        // The argument itself is returned, after having been changed in place.
        return result;
    }

    /** Returns an empty result. Creates a DbbSqlQueryResult with
        the proper columns and names, but does not put any 
        row in it! **/
    public DbbSqlQueryResult getEmptyResult() {
        DbbSqlQueryResult result = new DbbSqlQueryResult();
        result.setColumns(cols);
        result.setColumnNames(columnNames);
        result.setColumnTypes(columnTypes);
        return result;
    }

    /** close the result set used to extract data **/
    public void close() throws SQLException {
        if (rs_ != null) {
            rs_.close();
            // Closing the result set also hands the session's current connection back to the pool.
            session_.releaseCurrentConnection();
            // Setting rs_ to null makes a second close do nothing, so the connection is released
            // only once.
            rs_ = null;
        }
    }

    // ----- Private stuff -------------------------------------

    private final void this_() {
        numOfRowsToGet = 500;
        moreToRead_ = true;
        queryResult_ = null;
    }

}
