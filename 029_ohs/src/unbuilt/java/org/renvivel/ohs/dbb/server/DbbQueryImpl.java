/*
 * Pages rows from an open JDBC ResultSet into DbbSqlQueryResult batches. The constructor reads the
 * column count, names and Java types from the metadata once. readRows starts a fresh result with
 * that header and appendRows fills one the caller passes in, each taking at most numOfRowsToGet
 * rows. When next() reports the end, close() shuts the result set and releases the session's
 * current connection.
 */
package org.renvivel.ohs.dbb.server;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

public class DbbQueryImpl implements DbbQuery {

    private static Category stdlog_ = Category.getInstance(DbbQueryImpl.dbbQueryImplClass == null
            ? (DbbQueryImpl.dbbQueryImplClass = classForName("org.renvivel.ohs.dbb.server.DbbQueryImpl"))
            : DbbQueryImpl.dbbQueryImplClass);

    public static final String rcsid = "$Id: DbbQueryImpl.java,v 1.11 2003/07/03 08:49:48 jdoe Exp $";
    private String[] columnNames;
    private Class[] columnTypes;
    private int cols;
    private int numOfRowsToGet = 500;
    private ResultSet rs_;
    /**
     * Stays true when a batch stops exactly at the limit: with 1000 rows and a limit of 500, the
     * third call reads no rows, finds the end and closes.
     */
    private boolean moreToRead_ = true;
    private DbbSession session_;
    protected DbbSqlQueryResult queryResult_ = null;
    
    /* Cached class object used for the logger */
    static Class dbbQueryImplClass;
    
    public DbbQueryImpl(ResultSet rs, DbbSession session) throws SQLException {
        rs_ = rs;
        // A null result set means no data, so cols stays 0 and both column arrays stay null.
        moreToRead_ = rs != null;
        session_ = session;

        // If the ResultSet is null there is no data to return to the client
        if (rs != null) {
            ResultSetMetaData meta = rs.getMetaData();

            cols = meta.getColumnCount();

            columnNames = new String[cols];
            columnTypes = new Class[cols];

            for (int ii = 1; ii <= cols; ii++) {
                columnNames[ii - 1] = meta.getColumnName(ii);
                columnTypes[ii - 1] = DbbSession.getDataTypeClass(meta.getColumnType(ii));
            }
        }
    }

    public void setNumOfRowsToGet(int number) {
        numOfRowsToGet = number;
    }

    public boolean hasMoreRows() {
        return moreToRead_;
    }
    
    public DbbSqlQueryResult getResult() { return queryResult_; }
    
    public void readRows() throws SQLException {
        int rowCnt = 0;

        queryResult_ = new DbbSqlQueryResult();
        queryResult_.setColumns(cols);
        queryResult_.setColumnNames(columnNames);
        queryResult_.setColumnTypes(columnTypes);

        if (!moreToRead_) {
            close();
            return; // at end, return
        }

        // The assignment records whether next() found a row; a limit of zero or less still reads
        // one row, since rowCnt is already 1 when first compared.
        while (moreToRead_ = rs_.next()) {
            rowCnt++;

            queryResult_.addRow(rs_);

            if (rowCnt >= numOfRowsToGet)
                break;
        }// while

        if (!moreToRead_) {
            close();
        }
    }

    public DbbSqlQueryResult appendRows(DbbSqlQueryResult result) throws
            SQLException {
        int rowCnt = 0;

        // Same paging as readRows, but rows go into the caller's result, which comes back
        // unchanged once nothing is left.
        if (!moreToRead_) {
            close();
            return result; // at end, return
        }

        while (moreToRead_ = rs_.next()) {
            rowCnt++;

            result.addRow(rs_);

            if (rowCnt >= numOfRowsToGet)
                break;
        } // while
        if (!moreToRead_) {
            close();
        }

        return result;
    }


    public DbbSqlQueryResult getEmptyResult() {

        DbbSqlQueryResult result = new DbbSqlQueryResult();
        result.setColumns(cols);
        result.setColumnNames(columnNames);
        result.setColumnTypes(columnTypes);
        return result;
    }

    /**
     * Nulling rs_ afterwards makes repeated calls, such as the one on every exhausted read, do
     * nothing.
     */
    public void close() throws SQLException {
        if (rs_ != null) {
            rs_.close();
            session_.releaseCurrentConnection();
            rs_ = null;
        }
    } // close

    /* Static methods */
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            // Turned into an Error so the static logger initializer that calls this need not catch
            // a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
