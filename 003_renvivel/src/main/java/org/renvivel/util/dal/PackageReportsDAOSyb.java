/*
 * Stores and reads binary report blobs in a database table keyed by package ID and file URL, over
 * a connection that the caller supplies and that this class never opens or closes. Each statement
 * is built as SQL text, with the URL wrapped in single quotes and any embedded quote doubled;
 * insert and update send the report bytes as the one bound parameter of a prepared statement.
 * insertOrUpdate picks between them by first calling the two-key find, and both find methods turn
 * the blob column back into bytes through readAll. Checked failures from the connection service,
 * JDBC or stream reading are rethrown as a DAOException that carries only the message.
 */
package org.renvivel.util.dal;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PackageReportsDAOSyb implements PackageReportsDAO {
    static final Logger                     logger           = Logger.getLogger(PackageReportsDAOSyb.class);

    private static final String classLogName = "PackageReportsDAOSyb";
    
    /**
     * Column names used both to build the SQL text and to read result columns back by name.
     */
    public static final String PACKAGEID_KW      = "pkg_id";
    public static final String FILEURL_KW        = "file_url";
    public static final String REPORT_KW         = "report";
    
    /**
     * Held for the life of the object and used directly by every method, so its commit mode and
     * its closing are left to the caller.
     */
    private java.sql.Connection d_connection = null;
    private String d_dbTable = null;

    /***********************************************************************************/
    /*
     * public constructor - note that the connection is obtained from the caller
     */
    public PackageReportsDAOSyb (java.sql.Connection conn, String dbTable) throws DAOException {
        super();
        d_connection = conn;
        d_dbTable = dbTable;
    }
    
    /*
     * delete a row from the table
     * @param PackageReport instance - key fields are package ID and file URL
     */
    public void delete (PackageReport report) throws DAOException {
        // The package ID is concatenated as is. Example: a file URL of a'b is written as 'a''b',
        // so the quote stays part of the value; String.valueOf turns a null URL into the text null
        // rather than throwing.
        String query = "DELETE FROM " + d_dbTable + " WHERE " + PACKAGEID_KW + "=" + report.getPackageId();
        query += " AND " + FILEURL_KW + "='" + String.valueOf(report.getFileUrl()).replace("'", "''") + "'";
        try {
            SybaseConnectionService.executeStatement (d_connection, query);
        }
        catch (ConnectionServiceException e) {
            throw new DAOException (e.getMessage());
        }
    }
    /*
     * delete multiple rows from the table
     * @param list of PackageReport instances
     */
    public void delete (List<PackageReport> reports) throws DAOException {
        // Deletes one row per call through the single-report delete; an exception ends the loop,
        // and rows already deleted stay deleted unless the caller's connection rolls them back.
        for (PackageReport report: reports)
            delete (report);
    }
    
    /*
     * find report based on package ID and file URL
     * @param package ID
     * @param file URL
     */
    public PackageReport find (Integer pkgId, String url) throws DAOException {
        String query = "SELECT * FROM " + d_dbTable + " WHERE " + PACKAGEID_KW + "=" + pkgId;
        query += " AND " + FILEURL_KW + "='" + String.valueOf(url).replace("'", "''") + "'";
        try {            
            ResultSet rs = SybaseConnectionService.executeStatement (d_connection, query);
            PackageReport pr = null;
            // Only the first matching row is read; with no match the method returns null, which is
            // what insertOrUpdate checks to choose insert.
            if (rs.next()) {
            	pr = new PackageReport();
            	pr.setPackageId(rs.getInt(PACKAGEID_KW));
            	pr.setFileUrl(rs.getString(FILEURL_KW));
                // The whole blob is copied into memory by readAll before the object is returned.
                pr.setReport(readAll(rs.getBinaryStream(REPORT_KW)));
            }
            return pr;
        }
        catch (ConnectionServiceException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.sql.SQLException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.io.IOException e) {
            throw new DAOException (e.getMessage());
        }
    }

    /*
     * insert report (not finding)
     * @param PackageReport instance
     */
    public void insert (PackageReport report) throws DAOException {
    	String columns = "(" + PACKAGEID_KW + "," + FILEURL_KW + "," + REPORT_KW + ")";
    	// Only the report bytes are left as the ? placeholder and bound below; the key values go
    	// in as SQL text.
    	String values = "(" + report.getPackageId() + "," + "'" + String.valueOf(report.getFileUrl()).replace("'", "''") + "', ? )";
    	
        String query = "INSERT INTO " + d_dbTable + " " + columns + " VALUES " + values;
        try {
            java.sql.PreparedStatement stmt = d_connection.prepareStatement(query);
            try {
            java.io.InputStream binaryStream = new java.io.ByteArrayInputStream(report.getReport());
            // Binds parameter 1, the only ?, with the full array length, so the entire report is
            // sent.
            stmt.setBinaryStream (1, binaryStream, report.getReport().length);
            stmt.execute();
            binaryStream.close();
            }
            finally {
                // Runs even when execute throws, so the statement is released; the shared
                // connection stays open.
                stmt.close();
            }
        }
        catch (java.sql.SQLException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.io.FileNotFoundException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.io.IOException e) {
            throw new DAOException (e.getMessage());
        }
    }
    
    /*
     * insert or update row in the table
     * @param PackageReport instance - key fields are package ID and file URL
     */
    public void insertOrUpdate (PackageReport report) throws DAOException {
    	// The check and the write are separate statements. Example: if find returns null for
    	// package 7 and URL x, insert runs; any row found, even with an identical report, leads to
    	// update.
    	PackageReport pr = this.find(report.getPackageId(), report.getFileUrl());
    	if (pr == null)
    		this.insert(report);
    	else
    		this.update(report);
        
        
    }

    /*
     * update report (already found in table)
     * @param PackageReport instance
     */
    public void update (PackageReport report) throws DAOException {
    	
        
    	// Only the report column is replaced, and the key columns are used only to pick the row.
    	// If no row matches, execute still succeeds and nothing changes.
    	String query = "UPDATE " + d_dbTable + " SET " + REPORT_KW + " = ? WHERE ";

        query += PACKAGEID_KW + "=" + report.getPackageId() + " AND " 
        		                 + FILEURL_KW + "=" + "'" + String.valueOf(report.getFileUrl()).replace("'", "''") + "'";
        
        try {
        	java.sql.PreparedStatement stmt = d_connection.prepareStatement(query);
            try {
            java.io.InputStream binaryStream = new java.io.ByteArrayInputStream(report.getReport());
            stmt.setBinaryStream (1, binaryStream, report.getReport().length);
            stmt.execute();
            binaryStream.close();
            }
            finally {
                stmt.close();
            }
        }
        catch (java.sql.SQLException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.io.FileNotFoundException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.io.IOException e) {
            throw new DAOException (e.getMessage());
        }
    }
    

    /*
     * find all reports for a package ID
     * @param package ID
     */
    public List<PackageReport> find (Integer pkgId) throws DAOException {
        // Returns every row for the package, in whatever order the database returns them, and an
        // empty list rather than null when none match.
        String query = "SELECT * FROM " + d_dbTable + " WHERE " + PACKAGEID_KW + "=" + pkgId;
        
        List<PackageReport> result = new ArrayList<PackageReport>();
        
        try {            
            ResultSet rs = SybaseConnectionService.executeStatement (d_connection, query);
            while (rs.next()) {
            	PackageReport pr = new PackageReport();
            	pr.setPackageId(rs.getInt(PACKAGEID_KW));
            	pr.setFileUrl(rs.getString(FILEURL_KW));
                pr.setReport(readAll(rs.getBinaryStream(REPORT_KW)));
                result.add(pr);
            }
            return result;
        }
        catch (ConnectionServiceException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.sql.SQLException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.io.IOException e) {
            throw new DAOException (e.getMessage());
        }
    }


    /************************************************************************************/
    /*
     * get contents of BinaryStream into a byte array
     * @param input stream
     * @return byte array
     * @throws IOException
     */
    public static byte []  readAll (java.io.InputStream inputStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, without closing it. For
        // example, reads of 1024, 1024 and 452 bytes copy a 2500-byte blob; a read of 0 just
        // writes nothing and loops.
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream ();
        byte buffer[] = new byte[1024];
        while (true) {
            int len = inputStream.read(buffer);
            if (len < 0)
                break;
            bout.write (buffer, 0, len);
        }
        return bout.toByteArray();
    }

}
