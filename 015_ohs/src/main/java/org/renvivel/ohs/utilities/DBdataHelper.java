/*
 * Runs SQL text over pooled JDBC connections and turns the results into a file or arrays. Each
 * query method gets a connection through acquireConnection, runs one Statement and reads column 1
 * of the result. In a finally block it passes the statement and connection to freeConnection,
 * which closes the statement and returns the connection to the pool. getBinaryStream also gunzips
 * the first row's binary column into a file the caller names. SQLException and
 * IllegalArgumentException are logged and rethrown wrapped in ObjectIOException.
 */
package org.renvivel.ohs.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Category;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;

/**
* This class provides helper method for
*  database access
 */
public abstract class DBdataHelper{

    private static Category stdlog_ =
			    Category.getInstance(DBdataHelper.class);

    /** buffer size for unzipping the data */
    private static final int BUFFERSIZE = 1048576;    
         

    /**
     * Reads the URL, user name and password from the shared Config on every call and asks the
     * ConnectionPool for a connection; the caller must hand it back through releaseConnection.
     */
    public static Connection acquireConnection() throws ObjectIOException, SQLException
			{
				Config cfg=Config.getCfg();
				ConnectionPool mypool = ConnectionPool.getPool();
				Connection connection=mypool.acquireConnection(cfg.getUrl(""), cfg.getDbUserName(), cfg.getDbPassword());
				return connection;
   			}

    /**
     * Gunzips the binary value in column 1 of the first row into the given file, creating or
     * overwriting it, and returns that same File; further rows and columns are ignored.
     */
    public static File getBinaryStream(File filename,String statement)throws ObjectIOException
    {
	stdlog_.info(statement);
	  Connection con = null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  InputStream inputStream = null;

	  try {
	      con = acquireConnection();
	      stmt = con.createStatement();
	      rs = stmt.executeQuery(statement);
	      // An empty result becomes an ObjectIOException; the finally block still frees the
	      // statement and connection.
	      if (rs.next() == false){
		  stdlog_.error("Sql statement error: " + statement);
                throw new ObjectIOException("No data retreived from select");
	      }        
		  // The stream is read to its end here, inside the try, because the finally block closes
		  // the statement, and with it this result set and its stream.
		  inputStream = rs.getBinaryStream(1);
		filename = unzip(filename,inputStream);
	  }
	  catch (SQLException se){
            stdlog_.error("Sql statement error: " + statement, se);
            throw new ObjectIOException(se);
        }
	catch (IllegalArgumentException ie){
            stdlog_.error("IllegalArgumentException error Sql statement: " + statement, ie);
            throw new ObjectIOException(ie);
	}
	catch (IOException ie){
            stdlog_.error("IOException filename : " + filename.getPath(), ie);
            throw new ObjectIOException(ie);
	}	
	finally{
            freeConnection(con,stmt);
        } 
	return filename;

    }
    
    /**
     * Copies the decompressed gzip data to filename in chunks of at most BUFFERSIZE bytes and
     * returns the same File.
     */
    private static File unzip(File filename,InputStream in) throws IOException{

	GZIPInputStream instream = new GZIPInputStream(in);
	
	byte[] buffer = new byte[BUFFERSIZE];
	int i=0;
	
	//unzip and write till end of file
        stdlog_.debug("unzip start ");
	//open destination file  
	FileOutputStream outfile = new FileOutputStream(filename);
	// read yields -1 at the end of the data; otherwise only the i bytes just read are written, so
	// a short last chunk writes only that many bytes.
	while ((i = instream.read(buffer)) != -1 ) {
	    stdlog_.debug("bytes:  " + i);
	    outfile.write(buffer,0,i);
	}
	//close all streams and files
	outfile.close();
	// Closing the gzip stream also closes the stream taken from the result set.
	instream.close();
	stdlog_.debug("unzip end  " + filename.getName());
	return filename;
    }

    private static File unzip(InputStream in) throws IOException{

	ZipInputStream instream = new ZipInputStream(in);
	ZipEntry zip = null;
	File  toFile = null;
	
	byte[] buffer = new byte[BUFFERSIZE];
	int i=0;
	
	//unzip the first entry and write till end of file
          stdlog_.debug("unzip start ");
	  zip = instream.getNextEntry();
          stdlog_.debug("unzip " + zip);
          stdlog_.debug("unzip data " + zip.getName());
	  toFile =new File(zip.getName());
          stdlog_.debug("unzip data ");
	//open destination file
	FileOutputStream outfile = new FileOutputStream(toFile);
	while ((i = instream.read(buffer)) != -1 ) {
	    outfile.write(buffer,0,i);
	}
	//close all streams and files
	outfile.close();
	instream.close();
	return toFile;
    }    

    /**
     * Returns column 1 of each row as a String, in result order; no rows gives a zero-length array
     * and an SQL NULL gives a null element.
     */
    public static String[] readStringArray(String statement) throws ObjectIOException{
        stdlog_.debug(statement);
	  Connection con = null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  Vector v = new Vector();

        try {
	    con = acquireConnection();
	    stmt = con.createStatement();
            rs = stmt.executeQuery(statement);
            while (rs.next()) {
	        String data = rs.getString(1);
                v.addElement(data);
            }
	    String ret[] = new String[v.size()];
	    v.copyInto(ret);
            return ret;
        }
	catch (SQLException se){
            stdlog_.error("Sql statement error: " + statement, se);
            throw new ObjectIOException(se);
        }
	catch (IllegalArgumentException ie){
            stdlog_.error("IllegalArgumentException error Sql statement: " + statement, ie);
            throw new ObjectIOException(ie);
	}
	finally{
            freeConnection(con,stmt);
        }
    }

    /**
     * Closes the statement, then returns the connection to the pool in a finally block even if
     * closing fails; that failure is logged and rethrown as ObjectIOException. A null connection
     * means no connection was obtained, so nothing is done.
     */
    private static void freeConnection(Connection con,Statement stmt)throws ObjectIOException{
        if (con!=null){
            try{
                if (stmt!=null){
                    stmt.close();
                }             
            }
            catch(SQLException ex){
                stdlog_.error("SQLException ",ex);
                throw new ObjectIOException(ex);
		}
	    finally {
                releaseConnection(con);
	    }
        }
    }

    /**
     * get an integer object array
     * @param statement
     * @return Integer array
     * @throws ObjectIOException
     */
    public static Integer[] readIntObjArray(String statement) throws ObjectIOException {
        stdlog_.debug(statement);
        // Boxes each value from readIntArray, keeping length and order; errors propagate from
        // there.
        int a[] = readIntArray(statement);
        Integer b[] = new Integer[a.length];
        for (int i=0;i<a.length;i++){
            b[i]=new Integer(a[i]);
        }
        return b;
    }
    
    /**
     * Returns column 1 of each row as an int in result order; an SQL NULL reads as 0, and no rows
     * gives an empty array.
     */
    public static int[] readIntArray(String statement) throws ObjectIOException{
        stdlog_.debug(statement);
        Connection con = null;
      Statement stmt = null;
        ResultSet rs = null;
        Vector v = new Vector();
        try {
	    con = acquireConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(statement);
            while (rs.next()) {
                // Rows are collected in a Vector because their number is unknown until the result
                // set is exhausted, then copied into a primitive array.
                v.addElement(new Integer(rs.getInt(1)));
            }
            int ret[] = new int[v.size()];
            for (int i=0;i<v.size();i++){
                ret[i] = ((Integer)v.elementAt(i)).intValue();
            }
            return ret;
        }
        catch (SQLException se){
            stdlog_.error("Sql statement error: " + statement, se);
            throw new ObjectIOException(se);
        }
        catch (IllegalArgumentException e){
            stdlog_.error("IllegalArgumentException error", e);
            throw new ObjectIOException(e);
        }
	finally{
            freeConnection(con,stmt);
        }
    }


    public static void  releaseConnection(Connection connection) throws ObjectIOException{
	ConnectionPool pool = ConnectionPool.getPool();
	pool.releaseConnection(connection);
}

    /**
     * Executes a statement that returns no result set; the affected-row count is discarded.
     * Failures print their stack trace to standard error rather than to stdlog_, then are rethrown
     * wrapped.
     */
    public static void execUpdate(String statement) throws ObjectIOException
    {
        stdlog_.info(statement);
        Connection con = null;
        Statement stmt = null;
        try{
	  con = acquireConnection();
	  stmt = con.createStatement();
	  stmt.executeUpdate(statement);
        }
	catch (SQLException e){
	    e.printStackTrace();
            throw new ObjectIOException(e);
        }
	catch (IllegalArgumentException e){
	    e.printStackTrace();
	    throw new ObjectIOException(e);
	}

	finally{
            freeConnection(con,stmt);
        }
    }
     
}
