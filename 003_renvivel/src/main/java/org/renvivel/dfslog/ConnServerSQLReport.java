/*
 * Writes the results of one SQL statement as a plain-text report to a PrintWriter: a header with
 * the generation time, the SQL text, one tab-separated line per row, then the footer. A statement
 * is borrowed from the shared ConnectionServer through the waiting requestStatement call, so
 * generateReport blocks while that server's statement limit is reached, and cleanup returns the
 * statement afterwards. While rows are written, the longest text seen in each column is tracked
 * for getColumnWidths.
 */
package org.renvivel.dfslog;

import java.io.PrintWriter;

public class ConnServerSQLReport extends Report {

    private java.lang.String header;

    private java.io.PrintWriter pw = null;

    private java.lang.String footer;

    private java.lang.String sqlStatement;

    private java.sql.Statement stmt =  null;

    private ConnectionServer connSrvr = null;
    
    /**
     * Index 0 holds the width of the row labels and index i the width of result column i; the
     * field is null until a result set has been read.
     */
    private int[] columnWidths = null;

    public ConnServerSQLReport(ConnectionServer cs, String s) {
        super();
        sqlStatement = s;
        connSrvr = cs;
        java.text.SimpleDateFormat formatter = 
            new java.text.SimpleDateFormat ("dd MMM yyyy hh:mm:ss");
        this.header = new String
            ("\nReport Title: DFSLog Messages\n\nDate Generated: "
             +formatter.format(new java.util.Date())+"\n");
        this.footer = new String("End of Report");
    }
 
    
    /**
     * Clears stmt even if releasing fails, so a second call does not release the same statement
     * again.
     */
    public void cleanup() {
        System.out.println("finished printing...");
        try {
            if(stmt != null) {
                connSrvr.releaseStatement(stmt);
            }
        } catch(java.sql.SQLException e) {
            System.out.println("Error closing Statement: "+e.toString());
        } finally {
            stmt = null;
        }
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public int[] getColumnWidths() {
        return columnWidths;
    }
    
    public void setHeader(String s) {
        header = s;
    }

    public void setFooter(String s) {
        footer = s;
    }

    public String getReportHeader() {
        return header;
    }

    public String getReportFooter() {
        return footer;
    }

    /**
     * Keeps the maximum length per column; a null field value leaves the width unchanged.
     */
    private void storeWidth(String s, int c) {
        if(s != null && 
           columnWidths != null && 
           columnWidths[c] < s.length()) {
            columnWidths[c] = s.length();
        }
    }
    
    public void setPrintWriter(PrintWriter p) {
        pw = p;
    }


    /**
     * setPrintWriter must be called first, otherwise nothing is written and false is returned. SQL
     * failures are printed into the report rather than thrown, and once a writer is set the footer
     * is always written.
     */
    public boolean generateReport() {
        if(pw == null) { return false; }
        boolean rc = true;

        pw.print(header);
        pw.println("Data Source: "+sqlStatement+"\n");

        try {
            stmt = connSrvr.requestStatement();
            if(stmt == null) {
                throw new java.sql.SQLException("No statement available from connection server");
            }
            boolean results = stmt.execute (sqlStatement);

            if (results){  // load the results into result sets
                do {
                    java.sql.ResultSet rs = stmt.getResultSet();
                    java.sql.ResultSetMetaData rsmd = rs.getMetaData();
                    int numColumns = rsmd.getColumnCount();
                    if(columnWidths == null) {
                        // Sized from the first result set only; later result sets reuse the same
                        // array.
                        columnWidths = new int[numColumns + 1];
                        for(int i = 0; i < numColumns+1; i++) {
                            columnWidths[i] = 0;
                        }
                    }
                    String field;
                    int rowNum = 1;
                    while(rs.next()) {
                        // Row numbers restart at 1 for each result set; row 12 gives the label "[
                        // 12]", width 5. A null field is appended as the text null.
                        java.lang.StringBuffer column = new java.lang.StringBuffer("[ "+rowNum+"]");
                        storeWidth(column.toString(), 0);
                        for ( int i=1; i<=numColumns; i++) {
                            field = rs.getString(i);  // get the field based on the col number                        
                            column.append("\t"+field);
                            storeWidth(field, i);
                        }
			            pw.println(column.toString());
                        // Stopping here and again after the row loop ends the whole report early
                        // and skips any remaining result sets, while the finally block still
                        // releases the statement.
                        if(isInterrupted()) {
                            break;
                        }
			Thread.currentThread().yield();
                        rowNum++;
                    } //go to the next row in results, if any
                    if(isInterrupted()) {
                        break;
                    }
                    // Moves to the next result set; false ends the loop, including when the next
                    // result is an update count.
                    results = stmt.getMoreResults();
                } while (results);
            } else { // no results from the query.
                pw.println("No data for this query");
            }
        } catch(java.sql.SQLException e) {
            pw.println("Error executing SQL: "+e.toString());
        } finally {
            cleanup();
        }

	pw.print(footer);
	
        return rc;
    }


}
