/*
 * Wraps JDBC access behind a connection pool. Each public convenience method takes a pooled
 * connection and statement, hands them to an overload that accepts a Statement or Connection, then
 * frees them in a finally block. Along the way it logs SQL, IO and argument failures and rethrows
 * them as ObjectIOException. Binary values are read from column 1 of the first row into a file or
 * a memory stream, and files are written through parameter 1 of a prepared statement, optionally
 * gzipped first into a temporary ".zip" copy. Credentials come from the constructor or
 * initializeConnection, or else from Config on the first acquireConnection; the logger and the
 * singleton are static and shared.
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

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
   High-level  class to interface with the DB
*/

public class DBdataHelper {

  /**
   * Suffix added to a file name to form the temporary gzip copy written before an upload.
   */
  public static final String ZIP_EXTENSION = ".zip";
   
  /**
   * When this or either credential below is null, acquireConnection reloads all three from Config.
   */
  private String url = null;

  private String userName = null;

  private String passwd = null;

  private static Logger stdlog_ = Logger.getLogger
    (org.renvivel.ohs.persistence.DBdataHelper.class);  

  /**
   * Copy buffer size in bytes: 1024*1024 = 1048576.
   */
  final private static int BUFFERSIZE = 1024*1024;

  /**
   * Created on first getInstance call with no credentials, so it always draws them from Config.
   */
  private static DBdataHelper singleton = null;

  static  private boolean logEnabled_ = false;

  /**
   * Saved by disableLog and restored by enableLog; while still null, enableLog sets a null level,
   * which makes the log4j logger inherit its parent's level.
   */
  private Level logLevel_ = null;

  /**
   * Leaves the credentials null so the first acquireConnection fills them from Config.
   */
  public DBdataHelper(){ 
    
  }

   public DBdataHelper(String url, String userName, String passwd){
    initializeConnection( url,  userName, passwd);
  }

  /**
   * Only stores the values; no connection is opened. They take precedence over Config as long as
   * all three are non-null.
   */
  public  void initializeConnection(String url, String userName, String passwd) {     
    this.url      = url;
    this.userName = userName;
    this.passwd   = passwd;
  } 

  public static DBdataHelper getInstance(){
       
    if(singleton == null)
      singleton = new DBdataHelper();
    
    return singleton;
  }

  /** high-level functions */

  public File getBinaryFile(File file, String sql)  throws ObjectIOException{
    
    // Holds a caught failure so it can be thrown only after the connection has been returned to
    // the pool.
    Connection c = null;
    Statement stmt = null;
    ObjectIOException ooe = null;

    File filew = null;
   
    // Rejected before any connection is taken, so there is nothing to free.
    if(file == null)
      throw  new ObjectIOException("file class is null"); 

    try{
      
      // getZippedFile gunzips column 1 of the first row into file and returns that same File.
      c = acquireConnection();
      stmt = c.createStatement();
      filew = getZippedFile(file, sql, stmt);
      
      getStdlog().debug("rs closed");
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql, sqle);  
      ooe =  new ObjectIOException(sqle);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error Sql statement: " + sql,  sqle);       
	ooe =  new ObjectIOException(sqle);
    }    
    catch(IOException ioe){
      getStdlog().error("IOException filename : " + file.getPath(), ioe);       
      ooe =  new ObjectIOException(ioe);    
    }
    finally{
      // Runs on every exit path, including an ObjectIOException from getZippedFile (no row or SQL
      // NULL), which is not caught above and passes through unwrapped.
      freeConnection(c, stmt);
      
      if(ooe!= null)
	throw ooe;
    }   
    return filew;
  }

  /** get the file */

  public File getFile(File f, String sql)  throws ObjectIOException{
    
    Connection c = null;
    Statement stmt = null;
    ObjectIOException ooe = null;

    File filew = null;

    try{
      
      // Same flow as getBinaryFile but copies the bytes unchanged and does not null-check f first.
      c = acquireConnection();
      stmt = c.createStatement();

      filew = getFile(f, sql, stmt);
      
      getStdlog().debug("rs closed");
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql, sqle);  
      ooe =  new ObjectIOException(sqle);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error Sql statement: " + sql,  sqle);       
	ooe =  new ObjectIOException(sqle);
    }    
    catch(IOException ioe){
      getStdlog().error("IOException filename : " + f.getPath(), ioe);       
      ooe =  new ObjectIOException(ioe);    
    }
    finally{
      freeConnection(c, stmt);
      
      if(ooe!= null)
	throw ooe;
    }   
    return filew;
  }

  

  /** get the binary file represented by a query */

  public File getFile(File f, String sql, Statement stmt)  throws SQLException, ObjectIOException, IOException{
    
    InputStream is = null;
    ResultSet rs = null;

    int buffersize = BUFFERSIZE;

    // The caller's File is both target and result; no new path is chosen.
    File filew = f;

    rs = execQuery(sql, stmt);
      
    // Only the first row is read; any further rows are ignored.
    if(rs.next()){
      is =  rs.getBinaryStream(1);   
    }
    else{
      getStdlog().error("Sql statement error: " + sql); 
      throw  new ObjectIOException("No data retreived from select");
    }
 
    byte [] buffer = new byte[buffersize];
    int bytesRead = 0;
    
    // The target is created or truncated before the null check, so a SQL NULL column yields an
    // empty file rather than an error.
    FileOutputStream out = new FileOutputStream(filew);
    
    if (is != null){
      // read may fill less than the buffer, so only bytesRead bytes are written per pass; a 2.5 MB
      // value takes at least three reads.
      while ((bytesRead = is.read(buffer)) != -1){       
	out.write(buffer, 0, bytesRead);
      }
      is.close();
    }
    out.flush();
    out.close();

    rs.close();

    return filew;
  }


  /** get the zipped binary file represented by a query and unzip it */

  public File getZippedFile(File f, String sql, Statement stmt)  throws SQLException, ObjectIOException, IOException{
    
    InputStream is = null;
    ResultSet rs = null;

    File filew = null;

    // Unlike getFile, a SQL NULL column below is an error, since there is nothing to decompress;
    // the result set is closed before throwing.
    rs = execQuery(sql, stmt);

    if(rs.next()){
      is =  rs.getBinaryStream(1);
    }
    else{
      getStdlog().error("Sql statement error: " + sql);
      throw  new ObjectIOException("No data retreived from select");
    }
    if(is == null){
      rs.close();
      throw  new ObjectIOException("No data retreived from select");
    }
    // unzip overwrites f with the decompressed bytes and returns f.
    filew = unzip(f, is);
    is.close();
    rs.close();
    return filew;
  }




  /**
   * Returns an in-memory stream, or null when the column is SQL NULL.
   */
  public InputStream getBinaryStream(String sql)  throws ObjectIOException{

    InputStream is = null;
    Connection c = null;
    Statement stmt = null;
    ResultSet rs = null;
    ObjectIOException ooe = null;
   
    try{    
  
      c = acquireConnection();
      stmt = c.createStatement();

      rs = execQuery(sql, stmt);
      
      if(rs.next()){
	is = rs.getBinaryStream(1);   
	if(is != null){
	  // The whole value is buffered in memory before the connection is released, because a JDBC
	  // column stream cannot be read once its result set or statement is closed.
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  byte [] buffer = new byte[BUFFERSIZE];
	  int bytesRead = 0;
	  while ((bytesRead = is.read(buffer)) != -1){
	    bos.write(buffer, 0, bytesRead);
	  }
	  is.close();
	  is = new ByteArrayInputStream(bos.toByteArray());
	}
      }
      else{
	getStdlog().error("Sql statement error: " + sql); 
	throw  new ObjectIOException("No data retreived from select");
      }

      rs.close();
      getStdlog().debug("rs closed");
    }
    catch(SQLException sqle){
     getStdlog().error("Sql statement error: " + sql, sqle);  
     ooe =  new ObjectIOException(sqle);
    }
    catch(IOException ioe){
      getStdlog().error("IOException error Sql statement: " + sql, ioe);
      ooe =  new ObjectIOException(ioe);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error Sql statement: " + sql,  sqle);       
	ooe =  new ObjectIOException(sqle);
    }    
    finally{
      freeConnection(c, stmt);
      
      if(ooe!= null)
	throw ooe;
    }
    return is;
  }

/** update the DB row with a new stream containing zipped input File*/
 
  public void updateBinaryZippedStream(File f, String sql)  throws ObjectIOException{
  
  // The whole file is held in one array sized by its length cast to int; readFully throws
  // EOFException if fewer bytes are available.
  byte [] bytebuffer = new byte[(int)f.length()];


    DataInputStream in = null;

    try {
      in = new DataInputStream(new FileInputStream(f));
      
      //read the file in the byte buffer = bytebuffer
      in.readFully(bytebuffer);

      in.close();
    }
    catch(FileNotFoundException fnfe){
      getStdlog().error("File not found : " +  f.getName(), fnfe);
      throw  new ObjectIOException(fnfe);
    }
    catch(IOException ioe){
      getStdlog().error("IO error : " +  f.getName(), ioe);
      throw  new ObjectIOException(ioe);
    }  
    
    String fname = f.getName();

    // Built from the bare name, so the copy lands in the working directory, whereas convertToZip
    // places it beside the source using the absolute path.
    File fwr =  new File(fname + ZIP_EXTENSION);

    try{
      // write the gzipped files

      FileOutputStream fos =  new FileOutputStream(fwr);
      GZIPOutputStream gzipfos = new GZIPOutputStream(fos);
      gzipfos.write(bytebuffer, 0, bytebuffer.length);
      gzipfos.flush();
      gzipfos.close();
      fos.close();
    }
    catch(FileNotFoundException fnfe){
      getStdlog().error("File not found : " +  f.getName(), fnfe);
      throw  new ObjectIOException(fnfe);
    }
    catch(IOException ioe){
      getStdlog().error("IO error : " +  f.getName(), ioe);
      throw  new ObjectIOException(ioe);
    }  
    
    // store the zipped file in the DB

    updateBinaryStream(fwr, sql);
    // Removes the temporary gzip copy after updateBinaryStream has stored it.
    fwr.delete();

  }


 /** update the DB row with a new stream containing input File*/


  public void updateBinaryStream(File f, String sql)  throws ObjectIOException{


    Connection c = null;
    PreparedStatement ps = null;

    // The length passed to setBinaryStream is the file size cast to int.
    int fileLength = (int) f.length();
    String fname = f.getName();

    ObjectIOException ooe = null;

    DataInputStream in = null;
  
    // The file is opened before a connection is taken, so a missing file fails without touching
    // the pool.
    try {
      in = new DataInputStream(new FileInputStream(f));
    }
    catch(FileNotFoundException fnfe){
      getStdlog().error("FileNotFoundException filename : " + fname, fnfe);       
      throw new  ObjectIOException(fnfe);
    }
    
    getStdlog().info(sql);
	
    try{    	
      c = acquireConnection();
      
      ps = c.prepareStatement(sql);
	    
      // Parameter 1 of sql must be the binary column; the driver reads fileLength bytes from the
      // stream.
      ps.setBinaryStream(1, in, fileLength);
      
      ps.execute();      

      // Committed on this same connection before freeConnection returns it to the pool.
      c.commit();
        
      in.close();     
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql, sqle);  
      ooe =  new ObjectIOException(sqle);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error Sql statement: " + sql,  sqle);       
	ooe =  new ObjectIOException(sqle);
    }    
    catch(IOException ioe){
      getStdlog().error("IOLException error Sql statement: " + sql, ioe);       
      ooe =  new ObjectIOException(ioe);    
    }
    finally{
      freeConnection(c, ps);
    
      if(ooe!= null)
	throw ooe;
    }
  }


  /** insert the zipped file */

  public void insertBinaryZippedFile(File f, String sql, Connection c) throws ObjectIOException, SQLException, IOException{

    // Neither commits nor frees c; the caller owns the connection and its transaction.
    getStdlog().debug("inserting file: " + f.getAbsolutePath() + "\n" +
		      " Statement: " + sql);  
    
    PreparedStatement ps = c.prepareStatement(sql);

    insertBinaryZippedFile(f, ps);

    ps.close();
 }

  /** insert the zipped file */

  protected void insertBinaryZippedFile(File f, PreparedStatement ps) throws ObjectIOException, SQLException, IOException{

    // convertToZip writes the gzip copy beside the source, for example /tmp/a.dat becomes
    // /tmp/a.dat.zip.
    File fwr = convertToZip(f);
   
    int fileLength = (int) fwr.length();
    
    String fnamew =  fwr.getAbsolutePath();

    DataInputStream zin = null;

    try {
      zin = new DataInputStream(new FileInputStream(fnamew));
    }
    catch(FileNotFoundException fnfe){
      getStdlog().error("FileNotFoundException filename : " + fnamew, fnfe);       
      throw new  ObjectIOException(fnfe);
    }
    // The compressed length, not the original file length, is what the driver is told to read.
    ps.setBinaryStream(1, zin, fileLength);
      
    ps.execute(); 

    zin.close();
          
    // The temporary copy is removed only after execute and the stream close have succeeded.
    fwr.delete(); 
  }

  /** insert the file */

  protected void insertBinaryFile(File f, PreparedStatement ps) throws ObjectIOException, SQLException, IOException{

    // Uploads the file unchanged through parameter 1 of ps, without commit.
    int fileLength = (int) f.length();
     
    String fnamew =  f.getAbsolutePath();

    DataInputStream zin = null;

    try {
      zin = new DataInputStream(new FileInputStream(fnamew));
    
    }
    catch(FileNotFoundException fnfe){
      getStdlog().error("FileNotFoundException filename : " + fnamew, fnfe);       
      throw new  ObjectIOException(fnfe);
    }

    // A zero-length file binds and executes nothing, so for an empty file no row is written and no
    // error is raised.
    if(fileLength > 0){
      ps.setBinaryStream(1, zin, fileLength);       
      ps.execute();
    }
    zin.close();
  }




  /** insert a file in zipped format */

  public void insertBinaryZippedFile(File f, String sql)  throws ObjectIOException{

    // The gzip copy is never zero bytes, because gzip output always has a header and trailer, so
    // the empty-file skip in insertBinaryFile does not apply here.
    File fwr =  convertToZip(f);

    // insertBinaryFile takes its own connection and commits.
    insertBinaryFile(fwr, sql);

    fwr.delete();
  }

  private File convertToZip(File f) throws ObjectIOException{

    // Reads the source fully into memory, then writes it gzipped to path + ZIP_EXTENSION,
    // overwriting any existing file of that name.
    byte [] bytebuffer = new byte[(int)f.length()];

    try {
      DataInputStream in  = new DataInputStream(new FileInputStream(f));        
      //read the file in the byte buffer = bytebuffer
      in.readFully(bytebuffer);
      in.close();
    }
    catch(FileNotFoundException fnfe){
      getStdlog().error("File not found : " +  f.getName(), fnfe);
      throw  new ObjectIOException(fnfe);
    }
    catch(IOException ioe){
      getStdlog().error("IO error : " +  f.getName(), ioe);
      throw  new ObjectIOException(ioe);
    }  

    String fname = f.getAbsolutePath();
    File fwr =  new File(fname + ZIP_EXTENSION);

    try{
      // write the gzipped files

      FileOutputStream fos =  new FileOutputStream(fwr);
      GZIPOutputStream gzipfos = new GZIPOutputStream(fos);
      gzipfos.write(bytebuffer, 0, bytebuffer.length);
      gzipfos.flush();
      gzipfos.close();
      fos.close();
    }
    catch(FileNotFoundException fnfe){
      getStdlog().error("File not found : " +  f.getName(), fnfe);
      throw  new ObjectIOException(fnfe);
    }
    catch(IOException ioe){
      getStdlog().error("IO error : " +  f.getName(), ioe);
      throw  new ObjectIOException(ioe);
    }  
    
    return fwr;
  }

  /** insert the input File in the DB and commit*/


  public void insertBinaryFile(File f, String sql)  throws ObjectIOException{

    // Commits as its own unit of work on a dedicated pooled connection.
    Connection c = null;

   
    ObjectIOException ooe = null;

    getStdlog().debug(sql);
 	
    try{    	
      c = acquireConnection();	
      insertBinaryFile(f, sql, c);
      // Reached only when the insert succeeded, so a failure leaves the work uncommitted.
      c.commit();
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql, sqle);  
      ooe =  new ObjectIOException(sqle);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error Sql statement: " + sql,  sqle);       
	ooe =  new ObjectIOException(sqle);
    }    
    catch(IOException ioe){
      getStdlog().error("IOLException error Sql statement: " + sql, ioe);       
      ooe =  new ObjectIOException(ioe);    
    }
    finally{
      // Uses the connection-only overload because the prepared statement is created and closed
      // inside insertBinaryFile(f, sql, c).
      freeConnection(c);
    
      if(ooe!= null)
	throw ooe;
    }
  }

   /** insert the file */

  public void insertBinaryFile(File f, String sql, Connection c) throws SQLException, ObjectIOException, IOException{

    // Prepares sql on the caller's connection, binds the file as parameter 1 and closes the
    // statement; it does not commit.
    getStdlog().debug("inserting file: " + f.getAbsolutePath() + "\n" +
		      " Statement: " + sql);  
    
    PreparedStatement ps = c.prepareStatement(sql);

    insertBinaryFile(f, ps);
    
    ps.close();
  }


  /** unzip the file */

  private static File unzip( File filew, InputStream in) throws IOException{

    // GZIPInputStream reads the header in its constructor, so non-gzip data fails here with an
    // IOException before filew is opened or truncated.
    GZIPInputStream gzipin = new GZIPInputStream(in);

    int BUF_SIZE = BUFFERSIZE;

    byte[] unZipbytebuffer = new byte[BUF_SIZE];

    int bytesRead = 0;

    getStdlog().debug("unzip start ");
    // Write the unzipped byte stream to the original file                                                                              

    FileOutputStream fouts = new FileOutputStream(filew);


    // Writes only the bytesRead decompressed bytes each pass until the gzip stream reports end of
    // data.
    while ((bytesRead = gzipin.read(unZipbytebuffer)) != -1) {
      fouts.write(unZipbytebuffer, 0, bytesRead);
    }

    fouts.flush();
    fouts.close();
    gzipin.close();

    getStdlog().debug("unzip end  " + filew.getAbsolutePath());

    return filew;

  }

  /**
     Generic query method
  */

  public String[] readStringArray(String sql)  throws ObjectIOException{

    // Stays null only if an exception occurs, and in that case the finally block throws first.
    String [] ret = null;

    Connection c = null;
    Statement stmt = null;

    ObjectIOException ooe = null;

    try{
     c = acquireConnection();
     
     stmt = c.createStatement();

     // Returns from inside try; finally still frees the statement and connection.
     return  readStringArray(sql, stmt);   
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql, sqle);
      ooe = new ObjectIOException(sqle);
    }

    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error Sql statement: " + sql,  sqle);       
      ooe = new ObjectIOException(sqle);
    } 
    finally{
      freeConnection(c, stmt);
    
      if(ooe!= null)
	throw ooe;
    }


    return ret;
  }

  /**
     Generic query method
  */

  public String[] readStringArray(String sql, Statement stmt) throws SQLException{

    String [] ret = null;

    ResultSet rs = null;
    // One element per row from column 1, in result order; a SQL NULL gives a null element and no
    // rows gives an empty array, never null.
    Vector v = new Vector();
    rs = execQuery(sql, stmt);
    
    while(rs.next()){
      v.addElement(rs.getString(1));
    }
    rs.close();

    ret =  new String[v.size()];
    v.copyInto(ret);
    
    return ret;
  }


  /*
    execute the Query
  */
  public ResultSet execQuery(String sql, Statement stmt) throws SQLException{

    // Logs the SQL at debug level before running it; the caller must close the returned result
    // set.
    getStdlog().debug(sql);

      return stmt.executeQuery(sql);

  }

    
  /*
    Free the Connection
  */

  public void freeConnection(Connection c, Statement stmt){

    // Does nothing when c is null, even if stmt is not. The statement is closed first, and the
    // release sits in finally so a failing close still returns the connection.
    getStdlog().debug(" freeConnection");
    if(c != null) {
      try {
	if( stmt != null)
	  stmt.close();
      }
      catch(SQLException sqle) {
	  // Failures are logged and swallowed so callers can invoke this from their own finally
	  // blocks.
	  getStdlog().error("SQLException ", sqle);
      }
      finally {
	try{
	  releaseConnection(c);
	}
	catch(ObjectIOException ooie){
	  getStdlog().error("Error while releasing connection: ", ooie);
	}   
      }
    }
  }

  /*
    Free the Connection
  */

  private void freeConnection(Connection c){

    // For callers that have no open statement to close.
    getStdlog().debug(" freeConnection");
    if(c != null) {
      try{
	releaseConnection(c);
      }
      catch(ObjectIOException ooie){
	getStdlog().error("Error while releasing connection: ", ooie);
      }   
    }
  }

  
  /**
   * Restores auto-commit before returning the connection, so the next borrower gets the default
   * mode; a failed reset is only logged and the connection is still freed.
   */
  public void setAutoCommitAndFreeConnection(Connection conn, Statement stmt) throws ObjectIOException{

    if(conn != null){
      try{
	conn.setAutoCommit(true);
      }
      catch(SQLException sqle){
	getStdlog().error(sqle);	
      }
    }
    freeConnection(conn, stmt);
  }

  /**
   * Only rolls back; the caller must still free the connection. A failed rollback is logged, not
   * thrown.
   */
  public void rollbackConnection(Connection conn){

    try{  
      if(conn != null){
	conn.rollback();
      }
    }
    catch(SQLException sqle){
      getStdlog().error("rollback failed: " , sqle);
    }
    
  }

  /**
   * Boxes readLongArray's result, for example {3, 7} becomes Long[]{3, 7}; no rows yields an empty
   * array.
   */
  public Long [] readLongObjArray(String sql) throws ObjectIOException {
    long [] r = readLongArray(sql);
      
    Long [] rl = new Long[r.length];
      
    for(int i = 0; i < r.length; i++){
      rl[i] = new Long(r[i]);
    }
    
    return rl;
  }


  /**
   * Boxes readIntArray's result element by element.
   */
  public Integer [] readIntObjArray(String sql) throws ObjectIOException {
    int [] r = readIntArray(sql);
      
    Integer [] rl = new Integer[r.length];
      
    for(int i = 0; i < r.length; i++){
      rl[i] = new Integer(r[i]);
    }
    
    return rl;
  }
    

  public int [] readIntArray(String sql)  throws ObjectIOException{

    // Starts as an empty array so a query with no rows returns length 0.
    int []  ret =  new int[0];

    Connection c = null;
    Statement stmt = null;
    ResultSet rs = null;
    Vector v = new Vector();

    ObjectIOException ooe = null;

    try{
      c = acquireConnection();
      stmt = c.createStatement();

      rs = execQuery(sql, stmt);
     
      while(rs.next()){
	// getInt returns 0 for SQL NULL, so null values become 0 entries.
	v.addElement( new Integer(rs.getInt(1)) );
      }
      rs.close();
      ret =  new int[v.size()];
      for(int i=0; i<v.size(); i++){
	ret[i] = ((Integer)v.elementAt(i)).intValue() ;
      }
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql,  sqle);
      ooe =  new ObjectIOException(sqle);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error",  sqle);        
      ooe =  new ObjectIOException(sqle);
    } 

    finally{
      freeConnection(c, stmt);
    
      if(ooe!= null)
	throw ooe;
    }

    return ret;
  }



  public long [] readLongArray(String sql)  throws ObjectIOException{

    long [] ret =  new long[0];

    Connection c = null;
    Statement stmt = null;
    ResultSet rs = null;
    Vector v = new Vector();

    getStdlog().debug(sql);

    ObjectIOException ooe = null;

    try{
      c = acquireConnection();
      stmt = c.createStatement();

      rs = execQuery(sql, stmt);
      
      while(rs.next()){
	// getLong returns 0 for SQL NULL, as in readIntArray.
	v.addElement( new Long(rs.getLong(1)) );
      }
      rs.close();
      ret =  new long[v.size()];
      for(int i=0; i<v.size(); i++){
	ret[i] = ((Long)v.elementAt(i)).longValue() ;
      }
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql,  sqle);
      ooe =  new ObjectIOException(sqle);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error",  sqle);        
      ooe =  new ObjectIOException(sqle);
    }

    finally{
      freeConnection(c, stmt);
    
      if(ooe!= null)
	throw ooe;
    }

    return ret;
  }
  
  public int readIntValue(String sql) throws ObjectIOException{

    Statement stmt =null;

    Connection c = null;

    // Any failure to connect is wrapped, including an ObjectIOException from missing Config, which
    // ends up nested inside another ObjectIOException.
    try{
      c=acquireConnection();
    }
    catch(Exception e){
       getStdlog().error("Cannot connect: " + sql,  e);
       throw new  ObjectIOException(e);
    }
    

    try{
      stmt = c.createStatement();      
      // An ObjectIOException for a missing row passes through unwrapped; finally still frees the
      // connection.
      return readIntValue(sql, stmt);     
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql,  sqle);
      throw new ObjectIOException(sqle);
    }
     catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error",  sqle);        
      throw new ObjectIOException(sqle);
    } 
     
    finally{
      freeConnection(c, stmt);
    }
  }
   

public String readString(String sql) throws ObjectIOException{
  Connection c = null;

  Statement stmt = null;
  String ret = "";
  
  ObjectIOException ooe = null;

  try{
    c = acquireConnection();

    stmt = c.createStatement();
    
    // Throws ObjectIOException when the query returns no row; a SQL NULL in column 1 is returned
    // as null.
    return readString(sql, stmt);
  }
  catch(SQLException sqle){
    getStdlog().error("Sql statement error: " + sql,  sqle);
    ooe = new ObjectIOException(sqle);
  }
  catch(IllegalArgumentException sqle){
    getStdlog().error("IllegalArgumentException error",  sqle);        
    ooe = new ObjectIOException(sqle);
  } 
  finally{
    freeConnection(c, stmt);
       
    if(ooe!= null)
      throw ooe;
  }
  return ret;
}

 public long readLongValue(String sql) throws ObjectIOException{
    Connection c = null;


    Statement stmt = null;
    long ret = -1;

    ObjectIOException ooe = null;

   
    try{
      c = acquireConnection();

      stmt = c.createStatement();

      // Throws ObjectIOException on no rows, so the -1 default is never a result for an empty
      // query.
      return readLongValue(sql, stmt);
    }
    catch(SQLException sqle){
      getStdlog().error("Sql statement error: " + sql,  sqle);
      ooe = new ObjectIOException(sqle);
    } 
    catch(IllegalArgumentException sqle){
      getStdlog().error("IllegalArgumentException error",  sqle);        
      ooe = new ObjectIOException(sqle);
    } 
    finally{
      freeConnection(c, stmt);
    
      if(ooe!= null)
	throw ooe;
    }    
    return ret;
  }
   

public int readIntValue(String sql, Statement stmt) throws SQLException, ObjectIOException{
  ResultSet rs = null;

  // Only the first row is read; a SQL NULL reads as 0, while no row at all throws.
  int ret =-1;
  rs = execQuery(sql, stmt);
  
  if(rs.next()){
    ret = rs.getInt(1);
       
    rs.close();
    return ret;
  }
  else{
    rs.close();
    throw new ObjectIOException(" value not found in select: " + sql);
  }
}  

public String readString(String sql, Statement stmt) throws SQLException, ObjectIOException{
    
  ResultSet rs = null;

  String ret = null;
    
  rs = execQuery(sql, stmt);

  if(rs.next()){
    // getString returns null for SQL NULL, so null means a present row with a NULL value, while no
    // row throws.
    ret = rs.getString(1);
    rs.close();
    return ret;
  }
  else{
    rs.close();
    throw new ObjectIOException(" value not found in select: " + sql);
  }  
}
 public long readLongValue(String sql, Statement stmt) throws SQLException, ObjectIOException{ 

    ResultSet rs = null;
    long ret = -1;

    rs = execQuery(sql, stmt);

    if(rs.next()){
      // getLong returns 0 for SQL NULL.
      ret = rs.getLong(1);
      rs.close();
      return ret;
    }
    else{
      rs.close();
      throw new ObjectIOException(" value not found in select: " + sql);
    }
  }



  /*
    Acquire a Connection
  */

  public Connection acquireConnection() throws ObjectIOException, SQLException{
   
    Connection c = null;

    // If any one credential is missing, all three are replaced from Config, with "OR" passed to
    // getUrl as is. They stay cached in the fields afterwards, so later Config changes are not
    // picked up.
    if(url == null || userName == null || passwd== null){
      Config config = Config.getCfg();
      if( config != null){
	url  = config.getUrl("OR");
	userName = config.getDbUserName();
	passwd =   config.getDbPassword();
      }
      else 
	throw new ObjectIOException("configuration object not initialized");
    }
    // The pool is process-wide; connections are obtained for the cached url and user.
    ConnectionPool cp = ConnectionPool.getPool();
    
    c = cp.acquireConnection(url, userName, passwd);
    return c;
  }

 
  /*
    Release the Connection
  */

  public void releaseConnection(Connection c) throws ObjectIOException{

      // Returns c to the shared pool; after this the caller must not use c.
      ConnectionPool cp = ConnectionPool.getPool();
      
      cp.releaseConnection(c);
  
  }

  

/**
   Update the DB
 */

  public void execUpdate(String sql) throws ObjectIOException{


    // No commit is issued, so whether the change persists depends on the pooled connection's
    // auto-commit mode.
    Connection c = null;
    Statement stmt = null;
    ObjectIOException ooe = null;
    
    try {  
      c = acquireConnection();
      stmt = c.createStatement();
    
      execUpdate(sql, stmt);  
    }
    catch(SQLException sqle){
      getStdlog().error(sqle);
      ooe = new ObjectIOException(sqle);
    }
    catch(IllegalArgumentException sqle){
      getStdlog().error(sqle);       
      ooe =  new ObjectIOException(sqle);
    }   
    finally{
      freeConnection(c, stmt);
      
      if(ooe!= null)
	throw ooe;
    }          
  }  

/**
   Update the DB
 */

  public void execUpdate(String sql, Statement stmt) throws SQLException{

    // The affected row count from executeUpdate is discarded.
    getStdlog().debug(sql);
   
    stmt.executeUpdate(sql);
   
  }  

  private static Logger getStdlog() {
    return  stdlog_;
  }
   
  public void enableLog(){
    // stdlog_ is static, so this affects every instance, while the saved level belongs only to the
    // instance that last ran disableLog.
    stdlog_.setLevel(logLevel_);
  }

  public void disableLog(){
    // Calling disableLog twice saves FATAL the second time, so a following enableLog leaves the
    // logger at FATAL.
    logLevel_ = stdlog_.getLevel();
    stdlog_.setLevel(Level.FATAL);
  }

  public void  testConnection () throws ObjectIOException{
    // Borrows a connection and returns it at once, to confirm the credentials and pool work; a
    // missing Config surfaces as ObjectIOException.
    Connection c = null;

   
    try{
      c = acquireConnection();           
    }
    catch(SQLException sqle){
      getStdlog().error(sqle);
      throw new ObjectIOException(sqle);
    }
    finally{
      freeConnection(c);
    }   
  } 
}
