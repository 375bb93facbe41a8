package org.renvivel.ohs.core.dbb.server;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

/**
 * Implementation of a wrapper class for java.sql.ResultSet.
 */
public class DbbQueryImpl implements DbbQuery {

    private static Logger stdlog = Logger.getLogger(DbbQuery.class);
    
    /**
     * When set in the pagination algorithm, this indicates that no pagination
     * is required.
     */
    private static final int NO_PAGINATION = -1;

    public final static String rcsid = "$Id: DbbQueryImpl.java 152184 2013-10-28 17:51:38Z devuser $";
    private String[] columnNames; // column names retrieved from ResultSetMetaData object
    private Class<?>[] columnTypes; // column data types
    private int cols; // number of columns
    /**
     * With NO_PAGINATION, readRows returns blocks of numOfRowsToGet rows; any other value makes
     * readRows read everything from that row onward.
     */
    private int startRow_ = NO_PAGINATION; //indicates that the pagination begin is not specified, but set to the default value
    private int numOfRowsToGet = 500;
    private ResultSet rs_; // original ResultSet
    /**
     * Set from each rs_.next() call; once false, the result set has been closed and no further
     * reads are attempted.
     */
    private boolean moreToRead_ = true;
    private DbbSession session_;

    protected DbbSqlQueryResult queryResult_ = null;
    private int globalCounter;

    /**
     * Constructor.
     * 
     * @param rs
     *            java.sql.ResultSet
     */
    public DbbQueryImpl(ResultSet rs, DbbSession session) throws SQLException {
        // Only this constructor resets the counter; in the others it simply starts at the Java
        // default of 0.
        globalCounter = 0;
        rs_ = rs;
        moreToRead_ = rs != null;
        session_ = session;
        // A null ResultSet leaves cols at 0 and the name and type arrays null, and moreToRead_
        // false, so readRows returns an empty result.
        if (rs != null) {
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            columnNames = new String[cols];
            columnTypes = new Class[cols];
            // JDBC columns are numbered from 1, while the arrays are indexed from 0.
            for (int i = 1; i <= cols; i++) {
                columnNames[i - 1] = rsmd.getColumnName(i);
                columnTypes[i - 1] = DbbSession.getDataTypeClass(rsmd
                        .getColumnType(i));
            }
        }
    }
    
    /**
     * Constructor. If startRow is NO_PAGINATION (-1) then no pagination happens.
     * 
     * @param rs
     *            java.sql.ResultSet
     * @param startRow the number of the row where the pagination should start. if set to NO_PAGINATION then no
     * 		  pagination is performed.
     * 		  
     * @param session is used as a reference session to release all allocated resources from it.
     */
    public DbbQueryImpl(ResultSet rs, DbbSession session, int startRow) throws SQLException {
        rs_ = rs;
        moreToRead_ = rs != null;
        session_ = session;
        startRow_ = startRow;
        if (rs != null) {
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            columnNames = new String[cols];
            columnTypes = new Class[cols];
            for (int i = 1; i <= cols; i++) {
                columnNames[i - 1] = rsmd.getColumnName(i);
                columnTypes[i - 1] = DbbSession.getDataTypeClass(rsmd
                        .getColumnType(i));
            }
        }
    }

    /**
     * Constructor.
     * 
     * @param rs
     *            java.sql.ResultSet
     */
    public DbbQueryImpl(ResultSet rs) throws SQLException {
        rs_ = rs;
        moreToRead_ = rs != null;
        if (rs != null) {
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            columnNames = new String[cols];
            columnTypes = new Class[cols];
            for (int i = 1; i <= cols; i++) {
                columnNames[i - 1] = rsmd.getColumnName(i);
                columnTypes[i - 1] = DbbSession.getDataTypeClass(rsmd
                        .getColumnType(i));
            }
        }
    }
    
    /** 
     * sets the Num of Rows that have to be read from the Query
     */
    public void setNumOfRowsToGet(int n){
    	this.numOfRowsToGet = n;
    }

    /**
     * Return TRUE if there are more rows to read.
     */
    public boolean hasMoreRows() {
        return moreToRead_;
    }

    /**
     * get the result
     * 
     * @return DbbSqlQueryResult
     */
    public DbbSqlQueryResult getResult() {
        return queryResult_;
    }

    /**
     * Reads the ResultSet; if the pagination wasn't specified then only the numOfRowsToGet will be read,
     * otherwise all rows starting from the start row are read.
     */
    public void readRows() throws SQLException {
        stdlog.info("start read rows");
        int counter = 0;
        // A new result is built on every call, so rows from earlier calls are not included; use
        // appendRows to keep adding to one result.
        queryResult_ = new DbbSqlQueryResult();

        queryResult_.setColumns(cols);
        queryResult_.setColumnNames(columnNames);
        queryResult_.setColumnTypes(columnTypes);
        // Even after the data is used up, callers get an empty result that still carries the
        // column metadata.
        if (moreToRead_ == false) {
            close();
            return;
        }
        if(startRow_ == NO_PAGINATION){
            long t1 = System.currentTimeMillis();
        	// The do-while always calls next() at least once, so a numOfRowsToGet of 0 or less
        	// still reads one row.
        	do {
	        	if ((moreToRead_ = rs_.next()) == false)
	        		break;
		        counter++;
		        queryResult_.addRow(rs_);
		    } while (counter < numOfRowsToGet);
            long t2 = System.currentTimeMillis();
            stdlog.info("Read " + (globalCounter + counter) + " lines. current time for : " + counter + " rows :"+(t2-t1));
        } else{
        	// Rows are counted from 1, so a startRow of 1 keeps every row and a startRow of 3
        	// skips the first two. This branch ignores numOfRowsToGet.
        	while ((moreToRead_ = rs_.next())) {
	                counter++;
	                if (counter >= startRow_) {
	                    queryResult_.addRow(rs_);
	                }
	            }
        }
        // The result set is closed and the connection released once the data is used up; after a
        // full block the cursor stays open for the next call.
        if (moreToRead_ == false) {
            close();
        }
        globalCounter += counter;
        
    }


        /**
         * appends to the queryResult passed as parameter up to numOfRowsToGet rows
         * starting from the actual rs_ current row
         * @param queryResult
         * @return the given queryResult
         * @throws java.sql.SQLException
         */
        public DbbSqlQueryResult appendRows(DbbSqlQueryResult queryResult) throws SQLException {

        int counter = 0;
        if(moreToRead_ == true){
	        // The check comes after addRow, so exactly numOfRowsToGet rows are appended when that
	        // many remain, and always at least one when any remain.
	        while ((moreToRead_ = rs_.next())) {
	            counter++;
	            queryResult.addRow(rs_);
	            //break loop if numOfRowsToGet is reached
	            if (counter >= numOfRowsToGet) {
	                break;
	            }
	        }
	        if (moreToRead_ == false) {
	            close();
        	}
        }else{
            close();
        }
        globalCounter += counter;
        return queryResult;
    }

    public DbbSqlQueryResult getEmptyResult(){
    	DbbSqlQueryResult queryResult = new DbbSqlQueryResult();
        queryResult.setColumns(cols);
        queryResult.setColumnNames(columnNames);
        queryResult.setColumnTypes(columnTypes);
    	return queryResult;
    }
    /**
     * Close the result.
     */
    public void close() throws SQLException {
    	// Closing twice is harmless because rs_ is cleared; the session connection is released
    	// only together with the first close.
    	if (rs_ != null) {
            rs_.close();
            if (session_ != null) {
                session_.releaseCurrentConnection();
            }
            rs_ = null;
        }
    }
}
