/*
 * Moves binary file contents and single or column values between local files and a database over
 * JDBC connections borrowed from a shared ConnectionPool. Credentials are held per instance: they
 * come from the constructor or initializeConnection, or are loaded from Config on the first
 * acquireConnection. Most public methods that take only a query acquire a connection, create a
 * statement, and delegate to an overload that takes the Statement or Connection. They log and
 * rethrow SQL, IO and IllegalArgumentException failures as ObjectIOException, and return the
 * connection in a finally block. Zipped variants gzip a file into a temporary ".zip" file before
 * binding its bytes to parameter 1, and on reads they gunzip column 1 of the first row into the
 * target file.
 */
package org.renvivel.ohs.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/** This class provides helper methods to insert/retrieve files from the Database
 *  
 */
public class DBdataHelper
{
	/**
	 * Suffix for the temporary compressed file; the bytes written under it are GZIP data from
	 * GZIPOutputStream.
	 */
	public static final String ZIP_EXTENSION = ".zip";

	/**
	 * A null in any of these three credential fields makes acquireConnection replace all three
	 * from Config.
	 */
	private String url = null;
	private String userName = null;
	private String passwd = null;
  
  static private Logger stdlog_ = Logger.getLogger(DBdataHelper.class);
	/**
	 * 1024 * 1024 = 1,048,576 bytes; each streaming copy allocates one buffer of this size per
	 * call.
	 */
	private static final int BUFFERSIZE = 1024 * 1024;

	 /**
	  * Leaves the credentials null, so the first acquireConnection loads them from Config.
	  */
	 public DBdataHelper()
	 
	 {
		
	 }

	 /**
	  * Stores the credentials directly; Config is consulted later only if one of them is null.
	  */
	 public DBdataHelper(String url_str,String userName_str,
			           String passwd_str)
	 {
       initializeConnection(url_str,userName_str,
			           passwd_str);
	 }
	 /**
	  * Shared instance handed out by getInstance; it starts with no credentials.
	  */
	 private static DBdataHelper  singleton = null;
	 /**
	  * Overwrites all three values; passing null for any of them makes the next acquireConnection
	  * reload every credential from Config.
	  */
	 public void initializeConnection(String url_str,String userName_str,
			                                String passwd_str)
	 {
       url = url_str;
	   userName = userName_str;
	   passwd = passwd_str;
	 }
	 /**
	  * Creates the instance on the first call only, so credentials later set on it are seen by
	  * every caller of getInstance.
	  */
	 public static DBdataHelper getInstance() 
	 {
		 if (singleton == null) singleton = new DBdataHelper();
		 
 		return singleton; 
	 
	 }

	 /**
	  *  Possible Exceptions 
	 ObjectIOException - if the configuration object has not been initialized
	 SQLException - if a database error occurs
	   */
	 public Connection acquireConnection() 
	                       throws ObjectIOException, SQLException
	 {
     // All three are replaced together, even those set explicitly; for example, if url and
     // userName were given but passwd is null, url is overwritten with cfg.getUrl("OR").
     if ((url == null)||(userName == null)||(passwd == null))
	  {
       Config cfg = Config.getCfg();
       
       if (cfg == null) throw new ObjectIOException("configuration object not initialized");
       
       url = cfg.getUrl("OR");
       userName = cfg.getDbUserName();
       passwd = cfg.getDbPassword();
        
	  }
     
     // The credentials are passed on every call; each connection obtained here must go back
     // through releaseConnection, directly or via freeConnection.
     return 
				ConnectionPool.getPool().acquireConnection(url,userName,passwd);
   } // end acquireConnection

	/** 
	 * retreives the zipped file from the database and unzips it into the given file object.
	 * @param fobj File
	 * @param sqlQuery String
	 * @return the given file object
	 * @throws ObjectIOException
	 */
	public File getBinaryFile(File fobj,
																 String sqlQuery) 
					throws ObjectIOException
	{
		// A null target file is rejected before any connection is taken; the statement and
		// connection are released in finally even when getZippedFile throws.
		Connection con = null;
		Statement eso_DBstatement = null;
		File fobj2 = null;

		if (fobj == null) 
       throw new ObjectIOException("file class is null");

		try
		{
			con = acquireConnection();
			eso_DBstatement = con.createStatement();

			fobj2 = getZippedFile(
									fobj, 
									sqlQuery,
									eso_DBstatement);

			stdlog_.debug("rs closed");
		}
		catch(SQLException sqe)
		{
			stdlog_.error("Sql statement error: "+sqlQuery,sqe);
			throw new ObjectIOException(sqe);
		}
    catch(IllegalArgumentException iae)
    {
      stdlog_.error("IllegalArgumentException error Sql statement: "+sqlQuery,iae);
      throw new ObjectIOException(iae);
    }
		catch(IOException ioe)
		{
			// This branch covers both local file writes and GZIP decoding failures, so the log
			// names the target path rather than the query.
			stdlog_.error("IOException filename : "+
										fobj.getPath(),ioe);
			throw new ObjectIOException(ioe);
		}
		finally
		{
      freeConnection(con,eso_DBstatement);
		}

		return fobj2;
	}

	/** 
	 * retreives the file from the database into the given file object.
	 * @param fobj File
	 * @param sqlQuery String
	 * @return the given file object
	 * @throws ObjectIOException
	 */
	public File getFile(File fobj,
			 String sqlQuery) 
			 throws ObjectIOException
			 {
		// Same flow as getBinaryFile, but the column bytes are written to the file unchanged, with
		// no decompression.
		Connection con = null;
		Statement eso_DBstatement = null;
		File fobj2 = null;


		try
		{
			con = acquireConnection();
			eso_DBstatement = con.createStatement();

			fobj2 = getFile(
					 fobj, 
					 sqlQuery,
					 eso_DBstatement);

			stdlog_.debug("rs closed");
		}
		catch(SQLException sqe)
		{
			stdlog_.error("Sql statement error: "+sqlQuery,sqe);
			throw new ObjectIOException(sqe);
		}
        catch(IllegalArgumentException iae)
        {
          stdlog_.error("IllegalArgumentException error Sql statement: "+sqlQuery,iae);
          throw new ObjectIOException(iae);
        }
		catch(IOException ioe)
		{
			stdlog_.error("IOException filename : "+
					 fobj.getPath(),ioe);
			throw new ObjectIOException(ioe);
		}
		finally
		{
            freeConnection(con,eso_DBstatement);
		}


		return fobj2;
			 }

	/** 
	 * retreives the file from the database into the given file object.
	 * @param fobj File
	 * @param sqlQuery String
	 * @param stmt
	 * @return the given file object
	 * @throws SQLException
	 * @throws ObjectIOException
	 * @throws IOException
	 */
	public File getFile(File fobj,
																 String sqlQuery,
																 Statement stmt
					) 
					throws SQLException, ObjectIOException, IOException
	{
		// The caller owns the statement and must close it; only column 1 of the first row is read,
		// and any further rows are ignored.
		ResultSet rs = null;
		
		int index = 1;
		rs = execQuery(sqlQuery, stmt);

		// With no row the method throws before the output file is opened, so an existing file at
		// that path is left untouched.
		if (rs.next()) 
		{}
		else
		{
			stdlog_.error("Sql statement error: "+sqlQuery);
			
			 
			throw new ObjectIOException(
			"No data retreived from select");
		} // end else

		InputStream binary_stream = null;

		binary_stream = rs.getBinaryStream(index);

		byte[] byte_array = new byte[BUFFERSIZE];
		int last_idx = 0;

		// Opening the stream creates or truncates the file before any data is read.
		FileOutputStream bin_file_ = new FileOutputStream(fobj);

		// An SQL NULL column gives a null stream, which leaves the target as a zero-length file
		// instead of raising an error.
		if (binary_stream != null)
		{
			// Each read returns at most BUFFERSIZE bytes; a 2.5 MiB value takes at least three
			// reads, such as 1 MiB, 1 MiB and 0.5 MiB.
			while ((last_idx = binary_stream.read(byte_array)) != -1)
			{
				bin_file_.write(byte_array,0,last_idx);
			} // end while loop

			binary_stream.close();
		} // end if

		bin_file_.flush();

		bin_file_.close();

		// Only the result set is closed; the statement stays open for the caller.
		rs.close();

		return fobj;
	} // end getFile
	
	/** 
	 * retreives the zipped file from the database and unzips it into the given file object.
	 * @param fobj File
	 * @param sqlQuery String
	 * @param stmt Statement
	 * @return the given file object
	 * @throws SQLException
	 * @throws ObjectIOException
	 * @throws IOException
	 */
	public File getZippedFile
	(
		File fobj, String sqlQuery, Statement stmt) 
		throws SQLException, ObjectIOException, IOException
	{
		// Unlike getFile, an SQL NULL column is treated as an error here rather than producing an
		// empty file.
		int index = 1;
		ResultSet rs = 
				execQuery(
					sqlQuery,
						stmt);

		if (rs.next()) 
		{
		}
		else
		{
			stdlog_.error("Sql statement error: "+sqlQuery);
			throw new ObjectIOException(
			"No data retreived from select");
		} // end else

		InputStream binary_stream = rs.getBinaryStream(index);
		if (binary_stream == null)
		{
			rs.close();
			throw new ObjectIOException("No data retreived from select");
		}
		// Decompresses the column into fobj and returns that same File object.
		File zipped = unzip(fobj, binary_stream);
		binary_stream.close();
		rs.close();

		return zipped;
	} // end getZippedFile

	/**
	 * Returns column 1 of the first row as a stream, or null when that column is SQL NULL; the
	 * whole value is held in memory, so its size is bounded by the heap.
	 */
	public InputStream getBinaryStream(String sqlQuery) throws ObjectIOException
	{
		InputStream ret_value = null;

		int index = 1;
		Connection con = null;
		Statement eso_DBstatement = null;
        ResultSet rs = null;

		try
		{
			con = acquireConnection();
			eso_DBstatement = con.createStatement();

			rs = execQuery(sqlQuery, eso_DBstatement);

			if (rs.next()) // data are available
			{
				// The stream is read into memory before the result set is closed and the
				// connection is returned to the pool.
				ret_value = rs.getBinaryStream(index);
				if (ret_value != null)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFFERSIZE];
					int readCount = 0;
					while ((readCount = ret_value.read(buffer)) != -1)
					{
						bos.write(buffer, 0, readCount);
					}
					ret_value.close();
					// The returned ByteArrayInputStream no longer depends on the result set, so
					// the caller may read it after the connection has gone back to the pool.
					ret_value = new ByteArrayInputStream(bos.toByteArray());
				}
				rs.close();
				stdlog_.debug("rs closed");
			}
			else
			{
				// A query with no rows is an error here, not a null return.
				stdlog_.error("Sql statement error: "+sqlQuery);
				throw new ObjectIOException(
						"No data retreived from select");
			}			
		}
		catch(SQLException sqe)
		{
			stdlog_.error(
						"Sql statement error: "+sqlQuery,sqe);
			throw new ObjectIOException(sqe);
		}		
		catch(IOException ioe)
		{
			stdlog_.error("IOException error Sql statement: "+sqlQuery,ioe);
			throw new ObjectIOException(ioe);
		}
        catch(IllegalArgumentException iae)
        {
          stdlog_.error("IllegalArgumentException error Sql statement: "+sqlQuery,iae);
          throw new ObjectIOException(iae);
        }
		finally
		{
            freeConnection(con,eso_DBstatement);
		}

		return ret_value;
	}

	 public void updateBinaryZippedStream(File fobj,
					   String sqlQuery)
					throws ObjectIOException
					{	

	  // The whole file is read into one array, so its length, cast to int, must fit in a Java
	  // array.
	  int len = (int) fobj.length();
	  DataInputStream data_input = null;
	  String fileName = null;
	  byte[] dataArr = new byte[len];
      try
	  {
	    data_input = new DataInputStream(new FileInputStream(fobj));

		// readFully throws EOFException, which is an IOException, if the file holds fewer than len
		// bytes when it is read.
		data_input.readFully(dataArr);

		data_input.close();

	  }
	  catch(FileNotFoundException fe)
	  {
		stdlog_.error("File not found : "+
			              fobj.getName(),fe);
		throw new ObjectIOException(fe);
	  }
	  catch(IOException ioe)
	  {
		stdlog_.error("IO error : "+
			   fobj.getName(),ioe);
		throw new ObjectIOException(ioe);
	  }

	   fileName = fobj.getName();
	    // Built from the bare name, so the temporary file is resolved against the working
	    // directory rather than fobj's directory; convertToZip uses the absolute path instead.
	    File zippedFile  = new File(fileName+ZIP_EXTENSION);
	     
        try
        {
          FileOutputStream fout = 
		      new FileOutputStream(zippedFile);
	      GZIPOutputStream gzip = 
		      new GZIPOutputStream(fout);
	      gzip.write(dataArr, 0, dataArr.length);
	      gzip.flush();
	      // Closing writes the GZIP trailer; this must happen before updateBinaryStream measures
	      // the file length.
	      gzip.close();
	      fout.close();

		}
	    catch(FileNotFoundException fe)
	    {
		  stdlog_.error("File not found : "+
			              fobj.getName(),fe);
		  throw new ObjectIOException(fe);
	    }
	    catch(IOException ioe)
	    {
		 stdlog_.error("IO error : "+
			   fobj.getName(),ioe);
		 throw new ObjectIOException(ioe);
	  }
	  
	  updateBinaryStream(zippedFile,
			  sqlQuery);
	// Reached only when the update returns normally; if updateBinaryStream throws, the temporary
	// file stays on disk.
	zippedFile.delete();
	}
	
	public void updateBinaryStream(File fobj,
			 String sqlQuery)
	throws ObjectIOException
	{	
		
		// The length is taken before the file is opened and passed to the driver as the number of
		// bytes to read from the stream.
		int len = (int) fobj.length();
		DataInputStream data_input = null;
			 String fieldName = fobj.getName();
				 try
	{
	
				
				data_input = new DataInputStream(
						new FileInputStream(fobj));

	}
	catch(FileNotFoundException fe)
	{
		stdlog_.error("FileNotFoundException filename : "+
				fieldName,fe);
		throw new ObjectIOException(fe);
	}
	  Connection con = null;
	  
	  PreparedStatement pstmnt = null;

	  stdlog_.info(sqlQuery);
	  
	  try
	  {
	      con = acquireConnection();
	      pstmnt = con.prepareStatement(sqlQuery);
		pstmnt.setBinaryStream(1,data_input,len);
		
		// The change is committed on this connection before freeConnection returns it to the pool.
		pstmnt.execute();
		con.commit();
		data_input.close();
	  }
	  catch(SQLException sqe)
	  {
		stdlog_.error(
			  "Sql statement error: "+sqlQuery,sqe);
		throw new ObjectIOException(sqe);
	  }
      catch(IllegalArgumentException iae)
      {
        stdlog_.error("IllegalArgumentException error Sql statement: "+sqlQuery,iae);
        throw new ObjectIOException(iae);
      }
	  catch(IOException ioe)
	  {
		  stdlog_.error("IOLException error Sql statement: "+sqlQuery,ioe);
		throw new ObjectIOException(ioe);
	  }
	  finally
	  {
            // Closes the prepared statement and returns the connection; the input stream is closed
            // only on the success path above.
            freeConnection(con,pstmnt);
	  }
		
  }

	 /**
	  * The caller owns the connection and its transaction; nothing is committed here.
	  */
	 public void insertBinaryZippedFile(
			 File fobj, String sqlQuery, Connection con) 
	  	throws ObjectIOException, SQLException, IOException
	    {
      stdlog_.debug("inserting file: " + fobj.getAbsolutePath() +
          "\n Statement: " + sqlQuery);
      
       PreparedStatement pstmnt = 
			 con.prepareStatement(sqlQuery);
	    		
	  		insertBinaryZippedFile(fobj, pstmnt);		    		
       
	  		pstmnt.close();

	 }
  /**
   * Taking an already prepared statement lets a subclass run the same statement for several files;
   * the query must bind the data to parameter 1.
   */
  protected void insertBinaryZippedFile(File fobj, PreparedStatement pstmnt)
  throws ObjectIOException, SQLException, IOException
  {
    File zippedFile = convertToZip(fobj);
 	
    int len = (int) zippedFile.length();
	  DataInputStream data_input = null;
	  String filePath = zippedFile.getAbsolutePath();
    try
    {
      data_input = new DataInputStream(
               new FileInputStream(filePath));
    }
    catch(FileNotFoundException fe)
    {
      stdlog_.error("FileNotFoundException filename : "+
                          filePath,fe);
      throw new ObjectIOException(fe);
    } 
      // Unlike insertBinaryFile, this executes even for an empty source file, because gzip output
      // always carries a header and trailer, so len is never zero.
      pstmnt.setBinaryStream(1,data_input,len);
		
		pstmnt.execute();
		data_input.close();
      
    // The temporary file is removed only after execute succeeds.
    zippedFile.delete();
  }
   /**
    * Binds the raw file bytes to parameter 1 of the caller's statement and executes it.
    */
   protected void insertBinaryFile(File fobj, PreparedStatement pstmnt)
  throws ObjectIOException, SQLException, IOException
  {
    int len = (int) fobj.length();
	  DataInputStream data_input = null;
	  String filePath = fobj.getAbsolutePath();
    try
    {
      data_input = new DataInputStream(
               new FileInputStream(filePath));
    }
    catch(FileNotFoundException fe)
    {
      stdlog_.error("FileNotFoundException filename : "+
                          filePath,fe);
      throw new ObjectIOException(fe);
    } 
     // empty files are not inserted
     if (len > 0)
      {
         pstmnt.setBinaryStream(1,data_input,len);
		
		    pstmnt.execute();
      } 
		// Closed in both branches, including when the insert was skipped.
		data_input.close();
  }
  /**
   * Inserts a binary file into a table.
   * @param fobj File occurrence
   * @param sqlQuery String
   * @throws ObjectIOException
   */
	 public void insertBinaryZippedFile(
			 File fobj,
			 String sqlQuery)
		  throws ObjectIOException
	    {
       // The compressed copy is inserted through the committing insertBinaryFile, which takes its
       // own connection; the copy is deleted only if that call returns normally.
       File zippedFile = convertToZip(fobj);
	    	   insertBinaryFile(zippedFile,sqlQuery);   
	    	   
	    	  zippedFile.delete();
	    }

  /**
   * Writes a gzip copy beside the original, for example /data/a.txt to /data/a.txt.zip,
   * overwriting any existing file of that name; the caller must delete it.
   */
  private File convertToZip(File fobj) 
  throws ObjectIOException
  {
     int len = (int) fobj.length();
      DataInputStream data_input = null;
      
      int cntr = 0;
      byte[] dataArr = new byte[len];
      try
      {
        data_input = new DataInputStream(
               new FileInputStream(fobj));
      
        data_input.readFully(dataArr);
        
        data_input.close();
        
      }
      catch(FileNotFoundException fe)
      {
        stdlog_.error("File not found : "+
                         fobj.getName(),fe);
        throw new ObjectIOException(fe);
      }
      catch(IOException ioe)
      {
         stdlog_.error("IO error : "+
               fobj.getName(),ioe);
         throw new ObjectIOException(ioe);
      }

      String fileName = fobj.getAbsolutePath();
   
      File zippedFile = new File(fileName+
                     ZIP_EXTENSION);

      try
      {
        FileOutputStream fout = new 
                FileOutputStream(zippedFile);
             GZIPOutputStream gzip = new 
                GZIPOutputStream(fout);
             // cntr is 0, so the whole array is compressed.
             gzip.write(dataArr, cntr, dataArr.length);
             gzip.flush();

          // Closing completes the GZIP trailer before the caller reads the file length.
          gzip.close();
          fout.close();
          return zippedFile;
        
   }
      catch(FileNotFoundException fe)
      {
         stdlog_.error("File not found : "+
                         fobj.getName(),fe);
         throw new ObjectIOException(fe);
      }
      catch(IOException ioe)
      {
          stdlog_.error("IO error : "+
                        fobj.getName(),ioe);
          throw new ObjectIOException(ioe);
      }

     
  }
	 /** 
   *	 Inserts a binary file into a table.
   * @param fobj File occurrence
   * @param sqlQuery String
   * @throws ObjectIOException
   */
	 public void insertBinaryFile(
			 File fobj,
			 String sqlQuery)
		  throws ObjectIOException
	    {
      // Acquires a connection, inserts through the Connection overload and commits; the statement
      // is closed inside that overload, so only the connection is released here.
      Connection con = null;

			stdlog_.debug(sqlQuery);

			try
			{

		  
				con = acquireConnection();
				
        insertBinaryFile(fobj,sqlQuery,con);

				con.commit();
		
			}

			catch(SQLException sqe)
			{
				stdlog_.error(
					"Sql statement error: "+sqlQuery,sqe);
				throw new ObjectIOException(sqe);
			}
	    
	        catch(IllegalArgumentException iae)
	        {
	        	stdlog_.error("IllegalArgumentException error Sql statement: "+sqlQuery,iae);
	          throw new ObjectIOException(iae);
	        }
		    
		  
			catch(IOException ioe)
			{
				stdlog_.error("IOLException error Sql statement: "+sqlQuery,ioe);
				throw new ObjectIOException(ioe);
			}
			finally
			{
                    // Uses the one-argument form because no statement is held at this level.
                    freeConnection(con);
			}
			
        
	    }

  
   
  /**
   * No commit here; the caller decides when the transaction ends.
   */
  public void insertBinaryFile(
    File fobj, String sqlQuery,
             Connection con) 
  throws SQLException, ObjectIOException, IOException
		   {
    stdlog_.debug("inserting file: " + fobj.getAbsolutePath() +
                       "\n Statement: " + sqlQuery);
        PreparedStatement pstmnt = 
    con.prepareStatement(sqlQuery);
        
    
    insertBinaryFile(fobj,pstmnt);              
       
    pstmnt.close();

   }



	/**
	 * The GZIPInputStream constructor reads the GZIP header at once, so data that is not GZIP
	 * fails with an IOException before the output file is created.
	 */
	private static File 
	unzip(
			File outFile, 	InputStream data_instream)
		throws 
		IOException
	{
		GZIPInputStream gzip = 
					new GZIPInputStream(data_instream);

		int in_idx = 0;
		byte[] byte_array_buf = 
		new byte[BUFFERSIZE];

		stdlog_.debug("unzip start ");

		FileOutputStream fout = 
				new FileOutputStream(outFile);

		while((in_idx = gzip.read(byte_array_buf)) != -1)
		{
			fout.write(byte_array_buf,0,in_idx);
		} // end while

		fout.flush();
		fout.close();
		// Closing the GZIP stream also closes the underlying data_instream.
		gzip.close();
			
		stdlog_.debug("unzip end  "+outFile.getAbsolutePath());

		return outFile;
	}

	/**
	 *  
	 * @param sqlStatement String
	 * @throws ObjectIOException
	 * @return String[]
	 */
	public  String [] readStringArray(
		String sqlStatement) 
		throws ObjectIOException
	{
		// The finally block releases the statement and connection even after the delegate's
		// successful return.
		Connection con = null;

		Statement dbstatement = null;
        
		try
		{ 
			con = acquireConnection();
			
			dbstatement = 
					con.createStatement();
							
			return readStringArray(sqlStatement,dbstatement);
			
		}
		catch(SQLException sqe)
		{			
			stdlog_.error("Sql statement error: "+sqlStatement,sqe);
			throw new ObjectIOException(sqe);
		}
        catch(IllegalArgumentException iae)
        {
          stdlog_.error("IllegalArgumentException error Sql statement: "+sqlStatement,iae);
          throw new ObjectIOException(iae);
        }
		finally
		{
                freeConnection(con,dbstatement);
		}		
	} // end readStringArray

	/**
	 * Collects column 1 of every row in result order; SQL NULL values become null elements, and a
	 * query with no rows yields an empty array rather than an exception.
	 */
	public String[] readStringArray(
			 String sqlStatement, 
			 Statement eso_DBstatement)
	throws SQLException
	{
         int index = 1;
		 Vector<String> vobj = new Vector<String>();
		 
		 ResultSet rs = execQuery(sqlStatement, eso_DBstatement);
		
		 	while(rs.next())
		 	{
			 	vobj.addElement(
				 	rs.getString(index));
		 	}

	 	rs.close();
		
		 	String[] ret_array = 
			 	new String[vobj.size()];

	 		// The array was sized to the element count, so copyInto fills it exactly.
	 		vobj.copyInto(ret_array);

		 	return ret_array;

	} // end readStringArray

    
	/**
	 * Every read in this class goes through this method, so each query is logged at debug level
	 * before it runs.
	 */
	public ResultSet execQuery(String sql_statement, Statement stmt) 
  throws SQLException
	{
    stdlog_.debug(sql_statement);

    return stmt.executeQuery(sql_statement);

  }
  /**
   * The statement is closed only when con is non-null. Because release sits in finally, it is
   * attempted even if the close throws. Errors are logged, not thrown, so calling this from a
   * finally block does not replace an exception already propagating.
   */
  public void freeConnection(Connection con, Statement stmt)
  {
      stdlog_.debug(" freeConnection");

      if(con != null)
    	  try 
 					{
    		  	if (stmt != null) 
    		  	{
    		  		stmt.close();
    		  	}
 					}
    	  catch (SQLException e) { stdlog_.error("SQLException ",e);}
    	  finally 
    	  {
        	try 
					{
				    releaseConnection(con);
					} 
        	catch (ObjectIOException e) 
					{
						stdlog_.error("Error while releasing connection: ", e);
					}
    	  }
  }//freeConnection

  /**
   * Only releases the connection; release failures are logged rather than thrown.
   */
  private void freeConnection(Connection con)
  {
      stdlog_.debug(" freeConnection");

      if(con != null)
      	try 
					{
				    releaseConnection(con);
					} 
      	catch (ObjectIOException e) 
					{
						stdlog_.error("Error while releasing connection: ", e);
					} 
  }//freeConnection
    
  /**
   * Restores auto-commit before the connection goes back to the pool, so the next user receives it
   * in auto-commit mode; a failure to set it is logged and the connection is still released.
   */
  public void setAutoCommitAndFreeConnection(Connection con, Statement stmt)
      throws ObjectIOException
  {
      if (con != null)
      {
          try
          {
              con.setAutoCommit(true);
          }
          catch(SQLException sqe)
          {
              stdlog_.error(sqe);
          }
      }
      
      freeConnection(con,stmt);
  }
    
  /**
   * Ignores a null connection and only logs a failed rollback; the connection is not released
   * here.
   */
  public void rollbackConnection(Connection con)
  {
  	try
  	{
  		if (con != null) con.rollback();
  	} 
  	catch (SQLException e)
  	{
			stdlog_.error("rollback failed: ", e);
  	}
  }
    
  /**
   * Boxes each value in the same order; a query with no rows gives an empty array.
   */
  public Long[] readLongObjArray(
		  String sqlStatement)
    throws ObjectIOException
    {
       long[] larray = readLongArray(sqlStatement);
       Long[] lobjArray = new Long[larray.length];
       
       for (int i = 0; i < larray.length; i++)
           {
               lobjArray[i] = new Long(larray[i]);
           }
       
       return lobjArray;
    }
    
  public Integer[] readIntObjArray(
		  String sqlStatement)
    throws ObjectIOException
    {
       // Reads all rows through readIntArray and boxes each value.
       int[] larray = readIntArray(sqlStatement);
       Integer[] lobjArray = new Integer[larray.length];
       
       for (int i = 0; i < larray.length; i++)
           {
               lobjArray[i] = new Integer(larray[i]);
           }
       
       return lobjArray;
    } 
    
  /**
   * getInt returns 0 for SQL NULL, so a NULL row appears as 0 in the array.
   */
  public int[] readIntArray(
		  String sqlStatement) throws ObjectIOException
   {
		Connection con = null;

		Statement dbstatement = null;
        
        int index = 1;
        ResultSet rs = null;
        Vector<Integer> vobj = new Vector<Integer>();
        
		try
		{ 
			con = acquireConnection();
			
			dbstatement = con.createStatement();
							
			rs = execQuery(sqlStatement, dbstatement);
			
            while(rs.next())
            {
                vobj.addElement(
                            new Integer(rs.getInt(index)));
            }
            
            rs.close();
            
            int[] ret_array = new int[vobj.size()];

            for (int i = 0; i < vobj.size(); i++) {
            	ret_array[i] = vobj.elementAt(i).intValue();
            }
            

            return ret_array;
        
			
		}
		catch(SQLException sqe)
		{			
			stdlog_.error("Sql statement error: "+sqlStatement,sqe);
			throw new ObjectIOException(sqe);
		}
        catch(IllegalArgumentException iae)
        {
          stdlog_.error("IllegalArgumentException error",iae);
          throw new ObjectIOException(iae);
        }
		finally
		{
                freeConnection(con,dbstatement);
		}	
    } // end readIntArray
   
	/**
	 * As with readIntArray, SQL NULL values read as 0 through getLong.
	 */
	public  long[] readLongArray(String sqlStatement) throws ObjectIOException
	{
		Connection con = null;

		Statement dbstatement = null;
        
        int index = 1;
        ResultSet rs = null;
        Vector<Long> vobj = new Vector<Long>();
        stdlog_.debug(sqlStatement);
		try
		{ 
			con = acquireConnection();
			
			dbstatement = con.createStatement();
							
			rs = execQuery(sqlStatement, dbstatement);
			
            while(rs.next())
            {
                vobj.addElement(
                            new Long(rs.getLong(index)));
            }
            
            rs.close();
            
            long[] ret_array = new long[vobj.size()];

            for (int i = 0; i < vobj.size(); i++) {
            	ret_array[i] = vobj.elementAt(i).longValue();
            }
            

            return ret_array;
        
			
		}
		catch(SQLException sqe)
		{			
			stdlog_.error("Sql statement error: "+sqlStatement,sqe);
			throw new ObjectIOException(sqe);
		}
        catch(IllegalArgumentException iae)
        {
          stdlog_.error("IllegalArgumentException error",iae);
          throw new ObjectIOException(iae);
        }
		finally
		{
                freeConnection(con,dbstatement);
		}	
	} // end readLongArray

	public int  readIntValue(String sqlStatement)  throws ObjectIOException
	{
		Connection con = null;

		Statement dbstatement = null;
        
        // The -1 is never returned as a not-found marker, because the overload either returns a
        // value or throws.
        int iret = -1;
        
		try
		{ 
			con = acquireConnection();
			
			dbstatement = con.createStatement();
			
			iret = readIntValue(sqlStatement,dbstatement);
						
			return iret;
			
		}
		catch(SQLException sqe)
		{			
			stdlog_.error("Sql statement error: "+sqlStatement,sqe);
			throw new ObjectIOException(sqe);
		}
        catch(IllegalArgumentException iae)
        {
          stdlog_.error("IllegalArgumentException error",iae);
          throw new ObjectIOException(iae);
        }
		finally
		{
                freeConnection(con,dbstatement);
		}	
			
	} // end readIntValue

	  
	public  String readString(
		  String sqlStatement)
	     throws ObjectIOException
	 {
			 Connection con = null;
			
			 Statement dbstatement = null;
			 
			 // The empty default is never returned on its own; a query with no rows throws, and an
			 // SQL NULL value is returned as null.
			 String sret = "";
			 
			 try
			 { 
				 con = acquireConnection();
				 
				 dbstatement = con.createStatement();
				 
				 sret = readString(
			 sqlStatement,dbstatement);
				 
				 return sret;
			 }
			 catch(SQLException sqe)
			 {			
				 stdlog_.error("Sql statement error: "+sqlStatement,sqe);
				 throw new ObjectIOException(sqe);
			 }
        catch(IllegalArgumentException iae)
        {
          stdlog_.error("IllegalArgumentException error",iae);
          throw new ObjectIOException(iae);
        }
			 finally
			 {
             freeConnection(con,dbstatement);
			 }		
	 
	 
	 } // end readString
	 public  long readLongValue(
	  		String sqlStatement)
	  throws ObjectIOException
	  {
	 	Connection con = null;
	 	
		Statement dbstatement = null;
	  	// As in readIntValue, -1 is only a placeholder, since the overload returns a value or
	  	// throws.
	  	long lret = -1;
	  	try
	  	{ 
	   		con = acquireConnection();
	  		
	  		dbstatement = con.createStatement();
	  		
	  		lret = readLongValue(sqlStatement,dbstatement);
	  		
			return lret;
 			}
	   	catch(SQLException sqe)
	   	{	
		 	stdlog_.error("Sql statement error: "+sqlStatement,sqe);
		 	throw new ObjectIOException(sqe);
	   	}
	   	catch(IllegalArgumentException iae)
	   	{
	   		stdlog_.error("IllegalArgumentException error",iae);
	   		throw new ObjectIOException(iae);
	   	}
		finally
		{
      freeConnection(con,dbstatement);

		}
    } // end readLongValue

	 public  int readIntValue(String sqlStatement,
		  Statement eso_DBstatement) 
		  throws SQLException, ObjectIOException
	 {
		  // Only the first row is read; the result set is closed on both branches before returning
		  // or throwing, while the statement is left to the caller.
		  int index = 1;
		  int iret = -1;
		  
		  ResultSet rs = execQuery(sqlStatement, eso_DBstatement);
		 
		  	if(rs.next())
		  	{ 
			  	// SQL NULL yields 0 here, which cannot be told apart from a stored 0.
			  	iret = rs.getInt(index);
			  	
			  	rs.close();
		  	}
		  	else
            {
    		  	rs.close();
                throw new ObjectIOException(" value not found in select: " + sqlStatement);
            }
            
		  	return iret;

	 } // end readIntValue


	  public  String readString(String sqlStatement,
			   Statement eso_DBstatement) 
			   throws SQLException, ObjectIOException
		  {
		   // Returns column 1 of the first row, which may be null; a query with no rows throws
		   // after closing the result set.
		   int index = 1;
		   String sret = "";
		 
			 ResultSet rs = execQuery(sqlStatement, eso_DBstatement);

			 if (rs.next())
			 {
			   sret = rs.getString(index);
			   rs.close();
			 }
			 else
       {
          rs.close();
				  throw new ObjectIOException(" value not found in select: " + sqlStatement);
       }
			 
		   return sret;
		   
		  }

    public  long readLongValue(String sqlStatement,
		  Statement eso_DBstatement) 
		  throws SQLException, ObjectIOException
    {
        // Returns column 1 of the first row, with SQL NULL read as 0; a query with no rows throws
        // after closing the result set.
        int index = 1;
        long lret = -1;
        
        ResultSet rs = execQuery(sqlStatement, eso_DBstatement);
        
        if (rs.next())
        {
            lret = rs.getLong(index);
            
            rs.close();
            
        }
			else 
			{
   			rs.close();
				throw new ObjectIOException(" value not found in select: " + sqlStatement);
			}
            
        return lret;
            
    } // end readLongValue

	 
	   public void releaseConnection(Connection con) throws ObjectIOException
      {
    	   // Every connection from acquireConnection is meant to come back here, usually through
    	   // freeConnection.
    	   ConnectionPool.getPool().releaseConnection(con);
      } 
       
	  public  void execUpdate(String sqlStatement)  throws ObjectIOException
	  {
			 Connection con = null;

			 Statement dbstatement = null;
        
		  try
		  { 
		    // Unlike the binary insert and update methods, nothing is committed here, so whether
		    // the change persists depends on the connection's auto-commit mode.
		    con = acquireConnection();
            
		    dbstatement = con.createStatement();
        
		    execUpdate(sqlStatement,dbstatement);
		  }
		  catch(SQLException sqe)
		  {			
			 // Failures are printed to standard error as well as logged before being wrapped.
			 sqe.printStackTrace();
				stdlog_.error(sqe);
		 	throw new ObjectIOException(sqe);
		  }
	    catch(IllegalArgumentException iae)
	    {
	    	stdlog_.error(iae);
	       throw new ObjectIOException(iae);
	    }
		  finally
		  {
           freeConnection(con,dbstatement);
		  }		
	   } // end execUpdate

	   /**
		*
		* @param sqlStatement String
		* @param eso_DBstatement Statement
		* @throws SQLException
		*/
	   public void execUpdate(String sqlStatement,
			   Statement eso_DBstatement) 
			   throws SQLException
	   {
        // The update count returned by executeUpdate is discarded, so a statement that matches no
        // rows completes silently.
        stdlog_.debug(sqlStatement);
        
			   eso_DBstatement.executeUpdate(sqlStatement);
	   } // end execUpdate
   
}
