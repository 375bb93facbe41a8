/*
 * Runs one SQL statement on a Connection and writes each returned result set to the PrintWriter as
 * tab-separated rows, framed by the header and footer text. setPrintWriter must be called first,
 * or generateReport returns false without writing. While writing, it records the longest text seen
 * in each column, with slot 0 for the row counter; getColumnWidths exposes these for layout. The
 * row loop checks isInterrupted after each row so a cancelled run stops early.
 */
package org.renvivel.dfslog;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLReport extends Report
{
    private String header;
    private PrintWriter pw=null;
    private String footer;
    private Connection conn;
    private String sqlStatement;
    private Statement stmt=null;
    private int[] columnWidths=null;

    public SQLReport(Connection c,String s)
    {
        conn=c;
        sqlStatement=s;
	// The generation date is taken when the report is constructed, not when generateReport runs.
	SimpleDateFormat formatter=new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
        header=new String("\nReport Title: DFSLog Messages\n"+
			  "\nDate Generated: "+
			  formatter.format(new Date())+"\n");
        footer=new String("End of Report");
    }

    public int[] getColumnWidths()
    {
        return columnWidths;
    }

    // allows the report header to be changed
    public void setHeader(String s)
    {
        header=s;
    }

    public void setFooter(String s)
    {
        footer=s;
    }

    public String getReportHeader()
    {
        return header;
    }

    public String getReportFooter()
    {
        return footer;
    }

    /**
     * The Statement is closed after each run; close failures are only printed to standard output.
     */
    public void cleanup()
    {
        try
        {
            if (stmt!=null) stmt.close();
        }
        catch(SQLException e)
        {
            System.out.println("Error closing Statement: "+e.toString());
        }
    }

    /**
     * Grows the recorded width of column c to the length of s. Null fields leave the width
     * unchanged.
     */
    private void storeWidth(String s,int c)
    {
        if (s!=null&&columnWidths!=null&&columnWidths[c]<s.length())
        {
            columnWidths[c]=s.length();
        }
    }

    public void setPrintWriter(PrintWriter writer)
    {
        pw=writer;
    }

    public boolean generateReport()
    {
        if (pw==null) return false;
        
        boolean rc=true;
        pw.print(header);
	pw.println("Data Source: "+sqlStatement+"\n");
        try
	{
            stmt=conn.createStatement();
            // execute returns true when the first result is a ResultSet; otherwise only the
            // no-data line is written.
            boolean results=stmt.execute(sqlStatement);
            if (results)
            {
                do
		{
                    ResultSet rs=stmt.getResultSet();
                    ResultSetMetaData rsmd=rs.getMetaData();
                    int numColumns=rsmd.getColumnCount();
                    // The widths array is allocated once, from the first result set, with one
                    // extra slot for the row counter in slot 0.
                    if (columnWidths==null)
                    {
                        columnWidths=new int[numColumns+1];
                        for(int i=0;i<numColumns+1;i++) columnWidths[i]=0;
                    }
                    // Row numbers restart at 1 for each result set.
                    int rowNum=1;
                    while(rs.next())
                    {
                        StringBuffer column=
                            new StringBuffer("[ "+rowNum+"]"); // table counter
                        storeWidth(column.toString(),0);
                        for(int i=1;i<=numColumns;i++)
			{
                            String field=rs.getString(i);
                            column.append("\t"+field); // tab separated
                            storeWidth(field,i);
			}
                        pw.println(column.toString());
                        // stop if the thread was interrupted
                        if (isInterrupted()) break;
                        Thread.currentThread().yield();
                        rowNum++;
                    }
                    // break from outer loop as well
                    if (isInterrupted()) break;
                    // getMoreResults returns false when the next result is an update count or
                    // there are no more results, which ends the loop.
                    results=stmt.getMoreResults();
                }
                while(results);
            }
            else pw.println("No data for this query");
	}
	catch(SQLException e)
	{
            // SQL errors are written into the report text itself rather than signalled through the
            // return value.
            pw.println("Error executing SQL: "+e.toString());
	}
	finally
	{
            cleanup();
        }
	// The footer is written even after an SQL error or an interrupt.
	pw.print(footer);
        return rc;
    }
}
