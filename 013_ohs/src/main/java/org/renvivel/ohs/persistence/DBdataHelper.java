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
 *	This class provide functionalities to store and read file to/from database
 */

public class DBdataHelper {
    
    /**
     * Appended to the temporary compressed files. Their content is gzip format, not a zip archive,
     * and unzip expects gzip in return.
     */
    public static final String ZIP_EXTENSION = ".zip";
    private String url = null;
    private String userName = null;
    private String passwd = null;
    
    /**
     * Static, so enableLog and disableLog on any instance change logging for every instance.
     */
    private static Logger stdlog_ = 
	Logger.getLogger(
		DBdataHelper.class);
    /**
     * Copy chunk for getFile: 1024 * 1024 = 1,048,576 bytes per read. unzip uses a buffer of the
     * same size.
     */
    private static final int BUFFERSIZE = 1024*1024;
    
    // singleton object
    private static DBdataHelper singleton = null;
    
    private static boolean logEnabled_ = false;
    private Level logLevel_ = null;
    
    /**
     *	default constructor 
     *	url, username and passwd are taken from the configuration on first connection
     */
    public DBdataHelper() {
    }
    
    /**
     * The values are stored only; nothing connects yet. A null in any of them makes
     * acquireConnection fall back to the configuration.
     */
    public DBdataHelper(String url, String userName, String passwd) {
	initializeConnection(url, userName, passwd);
    }
    
    public void initializeConnection(String url, String userName, String passwd) {
	this.url = url;
	this.userName = userName;
	this.passwd = passwd;
    }
    
    /**
     * The instance is created lazily with the default constructor. It starts without credentials
     * and loads them from the configuration on its first acquireConnection.
     */
    public static DBdataHelper getInstance() {
        if(singleton == null)
            singleton = new DBdataHelper();
        return singleton;
    }
    
    /**
     *	acquire connection to database
     */
    public Connection acquireConnection() throws ObjectIOException, SQLException {
	// If any of the three credentials is missing, all three are reloaded from the configuration
	// together. A partial set given to the constructor or to initializeConnection is replaced
	// entirely.
	if(url == null || userName == null || passwd == null) {
	    Config cfg = Config.getCfg();
	    if(cfg == null)
		throw new ObjectIOException( "configuration object not initialized");
	    
	    // The URL is looked up under the key "OR". Once loaded, the values are kept in the
	    // instance and reused on every later call.
	    url = cfg.getUrl("OR");
	    userName = cfg.getDbUserName();
	    passwd = cfg.getDbPassword();
	    // The password is deliberately kept out of the log.
	    getStdlog().debug("URL: " + url + " username: " + userName);
	}
	return ConnectionPool.getPool().acquireConnection(url, userName, passwd);
    }
    
    /**
     *	gets a File of given type with given name from database  
     */
    public File getBinaryFile(File filename, String selectClause) throws ObjectIOException {
        
        InputStream stream = null;
        Connection con = null;
        Statement stmt = null;
        ObjectIOException exception = null;
        File file = null;

        // Checked before any connection is taken, so a null argument costs no pool round trip. It
        // also keeps filename.getPath() safe in the IOException handler.
        if(filename == null)
            throw new ObjectIOException( "file class is null");

        // Failures are collected and thrown from the finally block only after freeConnection has
        // run, so the connection is back in the pool first. The no-row ObjectIOException from
        // getZippedFile is not caught and passes through the same finally block.
        try {
            // acquire connection
            con = acquireConnection();
            // create statement
            stmt = con.createStatement();
            // retreive binary stream
            
            file = getZippedFile(filename, selectClause, stmt);
            
            getStdlog().debug("rs closed");
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error Sql statement: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IOException e) {
            getStdlog().error(("IOException filename : ")+filename.getPath(),e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt); 
            // throw the exception
            if(exception != null)
                throw exception;
        }            
        return file;
    }
    

    /**
     *	gets a File of given type with given name from database  
     */
    public File getFile(File filename, String selectClause) throws ObjectIOException {
        
        InputStream stream = null;
        Connection con = null;
        Statement stmt = null;
        File file = null;
        ObjectIOException exception = null;

        try {
            // acquire connection
            con = acquireConnection();
            // create statement
            stmt = con.createStatement();
            // retreive binary stream
            file = getFile(filename, selectClause, stmt);
            getStdlog().debug("rs closed");
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error Sql statement: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IOException e) {
            getStdlog().error(("IOException filename : ")+filename.getPath(),e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt); 
            // throw the exception
            if(exception != null)
                throw exception;
        }            
        return file;
    }


    /**
     *	gets a File of given type with given name from database  
     */
    public File getFile(File filename, String selectClause, Statement stmt) throws SQLException, ObjectIOException, IOException {
        // constants 
        final int fieldId = 1;
        // temp variables 
        final File file = filename;
        final ResultSet rs = execQuery(selectClause, stmt);
        // present & good means that we found the binary stream !!!
        // assume only one entry return by this statement
        if (rs.next() == true) {
            InputStream stream = rs.getBinaryStream(fieldId);

            byte[] buffer = new byte[BUFFERSIZE];
            int readCount = 0;
            // The output file is created or truncated before the stream is checked. A SQL NULL
            // column, which gives a null stream, therefore still leaves a zero-length file at the
            // target path.
            FileOutputStream fos = new FileOutputStream(file);
            if(stream != null) {
                while ((readCount = stream.read(buffer)) != -1) {
                    fos.write(buffer, 0, readCount);
                }
                stream.close();
            }

            fos.flush();
            fos.close();
            rs.close();
                        
        } else {
            getStdlog().error(("Sql statement error: ")+selectClause);
            throw new ObjectIOException("No data retreived from select");
            
        }
        return file;
    }



    /**
     *	gets a collection of typt file and within a given veneer name from database  
     *
     *  @return      a file not a stream
     */
    public File getZippedFile(File filename, String selectClause, Statement stmt) throws SQLException, ObjectIOException, IOException {
        // constants 
        final int fieldId = 1;
        // temp variables 
        final File file;
        final ResultSet rs = execQuery(selectClause, stmt);
        // present & good means that we found the binary stream !!!
        // assume only one entry return by this statement
        if (rs.next() == true) {
            InputStream stream = rs.getBinaryStream(fieldId);
            if(stream == null) {
                rs.close();
                throw new ObjectIOException("No data retreived from select");
            }
            file = unzip(filename, stream);
            stream.close();
            rs.close();
                        
        } else {
            getStdlog().error(("Sql statement error: ")+selectClause);
            throw new ObjectIOException("No data retreived from select");
            
        }
        return file;
    }


    /**
     *	gets a collection of typt file and within a given veneer name from database  
     *
     *  @return      a stream 
     */
    public InputStream getBinaryStream(String selectClause) throws ObjectIOException {
        // constants 
        final int fieldId = 1;
        // temp variables 
        InputStream stream = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        File file = null;
        ObjectIOException exception = null;

        try {
            // acquire connection
            con = acquireConnection();
            // create statement
            stmt = con.createStatement();
            // execute the query
            rs = execQuery(selectClause, stmt);
            // present & good means that we found the binary stream !!!
            // assume only one entry return by this statement
            if (rs.next() == true) {
                stream = rs.getBinaryStream(fieldId);		    	
            
                if(stream != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUFFERSIZE];
                    int readCount = 0;
                    while ((readCount = stream.read(buffer)) != -1) {
                        bos.write(buffer, 0, readCount);
                    }
                    stream.close();
                    stream = new ByteArrayInputStream(bos.toByteArray());
                }
                rs.close();
                getStdlog().debug("rs closed");
            } else {
                getStdlog().error(("Sql statement error: ")+selectClause);
                // This ObjectIOException is not caught below. It leaves through the finally block
                // after the connection has been released.
                throw new ObjectIOException("No data retreived from select");
            }
        } catch(IOException e) {
            getStdlog().error(("IOException error Sql statement: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error Sql statement: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt); 

            // throw the exception
            if(exception != null)
                throw exception;
        }            
        
        return stream;
    }

    /**
     *  Update of a Blob type in a Database  
     */
    public void updateBinaryZippedStream(File file, String updateClause) throws ObjectIOException {
    
        // temp variables 
        int filesize = (int)file.length();
        // The whole file is held in memory at once. Its length is cast to int, so the file must be
        // smaller than 2^31 bytes.
        byte []fileData = new byte[filesize];
        ObjectIOException exception = null;

        //a) retrieve file data
        try {
            DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
            inputStream.readFully(fileData);
            inputStream.close();
        } catch (FileNotFoundException e) {
            getStdlog().error(("File not found : ")+file.getName(),e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            getStdlog().error(("IO error : ")+file.getName(),e);
            throw new ObjectIOException(e);
        }


        // b) zip the data into a file named after the input file plus the zip extension
        String zippedFileName = file.getName();
        // Only the bare file name is used here, so the compressed copy is written in the current
        // working directory. /data/a.xml becomes a.xml.zip there, not next to the source as in
        // convertToZip.
        File zippedFile = new File(zippedFileName + ZIP_EXTENSION);
        try {
            FileOutputStream bufferOutput = new FileOutputStream(zippedFile);
            GZIPOutputStream gzos = new GZIPOutputStream(bufferOutput);
            // write the data to the file created 
            gzos.write(fileData, 0, fileData.length);

            // close the stream
            gzos.flush();
            // Closing the gzip stream writes the gzip trailer and also closes bufferOutput.
            // Without it the stored data would be an incomplete gzip stream.
            gzos.close();
            bufferOutput.close();

        } catch (FileNotFoundException e) {
            getStdlog().error(("File not found : ")+file.getName(),e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            getStdlog().error(("IO error : ")+file.getName(),e);
            throw new ObjectIOException(e);
        }

        // c ) call private method to do update of binary
        updateBinaryStream(zippedFile, updateClause);
        // d) delete the zip file created
        zippedFile.delete();
    }
    

    /**
     *  Update of a Blob type in a Database  
     */
    public void updateBinaryStream(File file, String updateClause) throws ObjectIOException {

        // temp variables 
        int filesize = (int)file.length();
        String fileName = file.getName();
        Connection connection = null;
        PreparedStatement prepStatement = null;
        DataInputStream binaryStream = null;
        ObjectIOException exception = null;

        try {
            // retreive file input stream
            binaryStream = new DataInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            getStdlog().error(("FileNotFoundException filename : ")+fileName,e);
            throw new ObjectIOException(e);
        }
        
        getStdlog().info(updateClause);

        // The clause must be a prepared statement whose first parameter receives the file content.
        // The length given is the file size at the moment of the call. The commit makes each call
        // a transaction of its own.
        try {
            // retrieve database connection
            connection = acquireConnection();
            // create prepared statement
            prepStatement = connection.prepareStatement(updateClause);
            // set blob
            prepStatement.setBinaryStream(1, binaryStream, filesize);
            // execute update
            prepStatement.execute();
            // commit 
            connection.commit();
            //close the Input Stream
            binaryStream.close();
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+updateClause,e);
            exception = new ObjectIOException(e);
            
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error Sql statement: ")+updateClause,e);
            exception = new ObjectIOException(e);
        } catch(IOException e) {
            getStdlog().error(("IOLException error Sql statement: ")+updateClause,e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(connection, prepStatement); 
            // throw the exception
            if(exception != null)
                throw exception;
        }
    }


    /**
     *  insert into Database a File under a zipped form
     *  it prepares the statement and then calls insertBinaryZippedFile(file, prepStatement)
     *  @param
     *		.wellknown file
     *		.statement the statement to be executed, incomplete and partly generated
     *		.con	The connection with which we'll do work !!!
     */
    public void insertBinaryZippedFile(File file, String insertClause, Connection connection) 
	throws ObjectIOException, SQLException, IOException {

	getStdlog().debug("inserting file: "+file.getAbsolutePath() + 
			  "\n Statement: "+ insertClause );

	// No commit is done here. The caller owns the connection and decides when the transaction
	// ends, which is how several inserts can share one connection.
	PreparedStatement prepStatement = connection.prepareStatement(insertClause);
	insertBinaryZippedFile(file, prepStatement);
	
	prepStatement.close();
    }



    /**
     *  insert into Database a File under a zipped form
     *
     *  We assume the prepStatement provided to be complete of any parameters
     *  Only the blob will be set!!!
     *
     *  It is quite similar to the function above
     *
     *  @param
     *		.wellknown insert or updatable file into database
     *		.statement the INCOMPLETE statement to be executed, with some missing binary parameter
     */
    protected void insertBinaryZippedFile(File file, PreparedStatement prepStatement) 
	throws ObjectIOException, SQLException, IOException {
	// creates a zipped version of the input File
	File zippedFile = convertToZip(file);
	
	// temp variables 
        int filesize = (int)zippedFile.length();
        // The prepared statement must already have every other parameter set, because only
        // parameter 1 receives the blob. The temporary .zip is deleted after execute returns.
        String fileName = (zippedFile).getAbsolutePath();

        DataInputStream binaryStream = null;
        ObjectIOException exception = null;

        try {
            // retreive file input stream
            binaryStream = new DataInputStream(new FileInputStream(fileName));
        } catch (FileNotFoundException e) {
            getStdlog().error(("FileNotFoundException filename : ")+fileName,e);
            throw new ObjectIOException(e);
        }

        // set statement
        prepStatement.setBinaryStream(1, binaryStream, filesize);
        // execute update
        prepStatement.execute();
        //close the Input Stream
	binaryStream.close();
	zippedFile.delete();
        
    }


    /**
     *  insert into Database a File
     *
     *  We assume the prepStatement provided to be complete of any parameters
     *  Only the blob will be set!!!
     *
     *  It is quite similar to the function above
     *
     *  @param
     *		.file to be inserted  the INCOMPLETE statement to be executed, with some missing binary parameter
     */
    protected void insertBinaryFile(File file, PreparedStatement prepStatement) 
	throws ObjectIOException, SQLException, IOException {
	
	// temp variables 
        int filesize = (int)file.length();
        String fileName = file.getAbsolutePath();

        DataInputStream binaryStream = null;
        ObjectIOException exception = null;

        try {
            // retreive file input stream
            binaryStream = new DataInputStream(new FileInputStream(fileName));
        } catch (FileNotFoundException e) {
            getStdlog().error(("FileNotFoundException filename : ")+fileName,e);
            throw new ObjectIOException(e);
        }
	// An empty file is never sent: with a size of 0 nothing is executed, nothing is inserted and
	// no error is raised. The gzip path never hits this case, because even a 0-byte input
	// compresses to at least 18 bytes of gzip header and trailer.
	if(filesize > 0) {
	    prepStatement.setBinaryStream(1, binaryStream, filesize);
	    // execute update
	    prepStatement.execute();
	}
        
        //close the Input Stream
	binaryStream.close();
        
    }

    /**
     *  Insertion into a Database a File under a zipped form
     * 
     *	@param
     *		file		the file to be stored into binary table
     *  @return      void
     */
    public void insertBinaryZippedFile(File file, String insertClause) throws ObjectIOException {
	// creates a zipped version of the input File
        File zippedFile = convertToZip(file);

	// calls internal method to execute the action proper
	insertBinaryFile(zippedFile, insertClause);	
	// The temporary .zip beside the source is removed after insertBinaryFile has committed the
	// compressed content.
	zippedFile.delete();
    }
    
    private File convertToZip(File file)  throws ObjectIOException {
        // temp variables 
        int filesize = (int)file.length();
        // The whole file is read into memory at once, and its size must fit in an int.
        byte []fileData = new byte[filesize];

        //a) retrieve file data
        try {
            DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
            inputStream.readFully(fileData);
            inputStream.close();
        } catch (FileNotFoundException e) {
            getStdlog().error(("File not found : ")+file.getName(),e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            getStdlog().error(("IO error : ")+file.getName(),e);
            throw new ObjectIOException(e);
        }

        // b) zip the data into a file next to the input file, with the zip extension
        String zippedFileName = file.getAbsolutePath();
        // The gzip file is placed beside the source under its absolute path: /data/a.xml becomes
        // /data/a.xml.zip. Any existing file with that name is overwritten.
        File zippedFile = new File(zippedFileName + ZIP_EXTENSION);
        try {
            FileOutputStream bufferOutput = new FileOutputStream(zippedFile);
            GZIPOutputStream gzos = new GZIPOutputStream(bufferOutput);
            // write the data to the file created 
            gzos.write(fileData, 0, fileData.length);

            // close the stream
            gzos.flush();
            gzos.close();
            bufferOutput.close();

        } catch (FileNotFoundException e) {
            getStdlog().error(("File not found : ")+file.getName(),e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            getStdlog().error(("IO error : ")+file.getName(),e);
            throw new ObjectIOException(e);
        }

	return (zippedFile);
    }
    
    /**
     *	insert a File in database
     *  This is a generalization of the zipped insertion, but it doesn't allow to make several inserts within
     *  a single connection
     */
    public void insertBinaryFile(File file, String insertClause) throws ObjectIOException {

        // connection handling
        Connection connection = null;
	// others
        DataInputStream binaryStream = null;
        ObjectIOException exception = null;
	getStdlog().debug(insertClause);

        try {
            // retrieve database connection
            connection = acquireConnection();
	    // This uses its own connection and commits right after the single insert. Only
	    // freeConnection(con) is needed, because the inner call closes its prepared statement.
	    insertBinaryFile(file, insertClause, connection);
            // commit 
            connection.commit();
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+insertClause,e);
            exception = new ObjectIOException(e);
            
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error Sql statement: ")+insertClause,e);
            exception = new ObjectIOException(e);
        } catch(IOException e) {
            getStdlog().error(("IOLException error Sql statement: ")+insertClause,e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(connection); 
            // throw the exception
            if(exception != null)
                throw exception;
        }
    }
	

    /**
     *  insert into Database a File
     * 
     *	@param
     *		file		the file to be stored into binary table
     *  @return      void
     */
    public void insertBinaryFile(File file, String insertClause, Connection connection) 
	throws SQLException, ObjectIOException, IOException {
	getStdlog().debug("inserting file: "+file.getAbsolutePath() + 
			  "\n Statement: "+ insertClause );

	// The caller owns the connection and the commit. The first parameter of the clause is reserved
	// for the file content.
	PreparedStatement prepStatement = connection.prepareStatement(insertClause);
	insertBinaryFile(file, prepStatement);
	
	prepStatement.close();
    }

    /**
     *  ZIP decompression utility 
     */
    private static File unzip(File file, InputStream is) throws IOException {

        // The GZIPInputStream constructor reads the gzip header at once. A column that is not gzip
        // data fails here with an IOException, before the target file is opened, so an existing
        // file at that path is left as it was.
        GZIPInputStream zis = new GZIPInputStream(is);
        byte[] buffer = new byte[1024*1024];
        int readCount = 0;
	FileOutputStream fos = null;
	getStdlog().debug("unzip start " );
	fos = new FileOutputStream(file);
        while ((readCount = zis.read(buffer)) != -1) {
	    fos.write(buffer, 0, readCount);
        }
        fos.flush();
        fos.close();
        zis.close();
	getStdlog().debug("unzip end  "+file.getAbsolutePath());
	return (file);
    }


    /**
     *	reads from database the result set of generated statement  
     */
    public String[] readStringArray(String selectClause) throws ObjectIOException {
        String[] usoArray = new String[0]; 
        Connection con = null;
        Statement stmt = null;
        ObjectIOException exception = null;

        try {
            // acquire connection
            con = acquireConnection();            
            // create statement
            stmt = con.createStatement();
            usoArray = readStringArray(selectClause, stmt);
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error Sql statement: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt); 
            // throw the exception
            if(exception != null)
                throw exception;
        }            
        return usoArray;
    }

    /**
     *	reads from database the result set of generated statement  
     */
    public String[][] readDoubleStringArray(String selectClause) throws ObjectIOException {
        String[][] usoArray = new String[0][2];
        
        Connection con = null;
        Statement stmt = null;
        ObjectIOException exception = null;
        
        try {
            // acquire connection
            con = acquireConnection();            
            // create statement
            stmt = con.createStatement();
            usoArray = readDoubleStringArray(selectClause, stmt);
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error Sql statement: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt); 
            // throw the exception
            if(exception != null)
                throw exception;
        }            
        
        return usoArray;
	
    }



    /**
     *	reads from database the result set of generated statement: one row per result row,
     *  the first nbColumns columns of each as strings
     */
    public String[][] readMultipleStringArray(String selectClause, int nbColumns) throws ObjectIOException {
        String[][] usoArray = new String[0][nbColumns];
        Connection con = null;
        Statement stmt = null;
        ObjectIOException exception = null;

        try {
            con = acquireConnection();
            stmt = con.createStatement();
            final Vector rows = new Vector();
            final ResultSet rs = execQuery(selectClause, stmt);
            while (rs.next()) {
                String[] row = new String[nbColumns];
                for (int i = 0; i < nbColumns; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.addElement(row);
            }
            rs.close();
            usoArray = new String[rows.size()][];
            rows.copyInto(usoArray);
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } finally {
            freeConnection(con, stmt);
            if(exception != null)
                throw exception;
        }
        return usoArray;
    }

    /**
     *	reads from database the result set of generated statement  
     *  works on a set of String
     */
    public String[] readStringArray(String selectClause, Statement stmt) throws SQLException {
        String[] usoArray = new String[0];
        // usual constant
        final int fieldId = 1;
        // execute statement
        final Vector result = new Vector();
        final ResultSet rs = execQuery(selectClause, stmt);
        while (rs.next()) {
            // getString returns null for SQL NULL, so the array may contain null elements. An
            // empty result gives an empty array, never null.
            result.addElement(rs.getString(fieldId));
        }
        rs.close();
        
        usoArray = new String[result.size()];
        result.copyInto(usoArray);
        
        return usoArray;
	
    }

    /**
     *	reads from database the result set of generated statement  
     */
    public String[][] readDoubleStringArray(String selectClause, Statement stmt) throws SQLException {
        String[][] usoArray = new String[0][0];
        // usual constant
        final int firstFieldId = 1;
        final int secondFieldId = 2;
        // execute statement
        final Vector resultFirst = new Vector();
        final Vector resultSecond = new Vector();
        final ResultSet rs = execQuery(selectClause, stmt);
        int i =0;
        while (rs.next()) {
            resultFirst.addElement(rs.getString(firstFieldId));
            resultSecond.addElement(rs.getString(secondFieldId));
        }
        rs.close();
        
        // The select must return at least two columns. For example, 3 rows produce a String[3][2]
        // array, with column 1 in [i][0] and column 2 in [i][1].
        usoArray = new String[resultFirst.size()][2];
        for(i =0; i < resultFirst.size(); i++) {
            usoArray[i][0] = (String)resultFirst.elementAt(i);
            usoArray[i][1] = (String)resultSecond.elementAt(i);
        }
        
        return usoArray;
	
    }

    /**
     *	executes a select query  
     */
    public ResultSet execQuery(String selectClause, Statement stmt) throws SQLException {
        // log statement
        getStdlog().debug(selectClause);
        // execute statement
        ResultSet rs = stmt.executeQuery(selectClause);
        // The caller owns the returned result set and must close it, or close its statement.
        return rs;
    }

    /**
     *  Release the connection back to the pool
     *  This is a proxy towards the connection Pool
     */
    public void freeConnection(Connection con, Statement stmt) {
        getStdlog().debug(" freeConnection");
        // The statement is closed only when a connection was given. Even if closing the statement
        // fails, the finally block still returns the connection to the pool. Release errors are
        // logged and never thrown, so callers can call this from their own finally blocks without
        // hiding the original exception.
        if(con != null) {
            try {
                if(stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                getStdlog().error( ("SQLException "), e );
            } finally {
		try {
                    releaseConnection(con);
		} catch (ObjectIOException e1) {
		    getStdlog().error( "Error while releasing connection: ", e1 );
		}
            }
            
        }
    }

    /**
     *  Release the connection back to the pool
     *  This is a proxy towards the connection Pool
     */
    private void freeConnection(Connection con) {
        getStdlog().debug(" freeConnection");
        if(con != null) {
            try {
		releaseConnection(con);
            } catch (ObjectIOException e1) {
		getStdlog().error( "Error while releasing connection: ", e1 );
            }
        }
    }

    public void setAutoCommitAndFreeConnection(Connection con, Statement stmt) throws ObjectIOException  {
	if(con != null) {
	    try {
	        // Auto-commit is switched back on before the connection goes back to the pool, so the
	        // next borrower does not inherit a manual transaction. A failure here is only logged,
	        // and the connection is freed anyway.
	        con.setAutoCommit(true);
	    } 
	    catch (SQLException e) {
	        getStdlog().error(e);
	    }
	}
	freeConnection(con, stmt);
    }
    
    public void rollbackConnection(Connection conn) {
        try {
	    // A null connection is tolerated. A failed rollback is only logged, never thrown.
	    if(conn!=null) {
                conn.rollback();
	    }
        }
        catch (SQLException e1) {
            getStdlog().error( "rollback failed: ", e1);
        }
    }

    /**
       Retreive a Long array from a Select
       @param selectClause SQL statement
       @return A Long array with the collected values
       @exception ObjectIOException
     */
    public Long[] readLongObjArray(String selectClause) throws ObjectIOException {
	long [] intArray = readLongArray(selectClause);
	Long [] intObjArray = new Long[intArray.length];
	for(int i=0; i < intArray.length; i++) {
            // Any database error has already been turned into ObjectIOException by readLongArray,
            // and an empty result gives an empty array.
            intObjArray[i] = new Long(intArray[i]);
	}
	return(intObjArray);
    }

    /**
       Retreive an integer array from a Select
       @param selectClause SQL statement
       @return An Integer array with the collected values
       @exception ObjectIOException
     */
    public Integer[] readIntObjArray(String selectClause) throws ObjectIOException {
	int [] intArray = readIntArray(selectClause);
	Integer [] intObjArray = new Integer[intArray.length];
	for(int i=0; i < intArray.length; i++) {
            intObjArray[i] = new Integer(intArray[i]);
	}
	return(intObjArray);
    }


    /**
       Retreive an integer array from a Select
       @param selectClause SQL statement
       @return An Integer array with the collected values
       @exception ObjectIOException
     */
    public int[] readIntArray(String selectClause) throws ObjectIOException {
        // usual constant
        final int fieldId = 1;
        Connection con = null;
        Statement stmt = null;
        final Vector result = new Vector();
        ResultSet rs = null;
        ObjectIOException exception = null;
	int intArray[] = new int[0];
        try {
            // connection
            con = acquireConnection();
            // create statement
            stmt = con.createStatement();
	    // get result set
            rs = execQuery(selectClause, stmt);
            while (rs.next()) {
                // getInt returns 0 for a SQL NULL, so NULL rows show up as 0 in the array instead
                // of being skipped.
                result.addElement(new Integer(rs.getInt(fieldId)));
            }
	    // close result set
            rs.close();

	    // copy from collection to array
            intArray = new int[result.size()];
            for(int i = 0; i < result.size(); i ++) {
		Integer intObj = (Integer) (result.elementAt(i));
		intArray[i] = intObj.intValue();
            }

	    // The return happens inside try, but the finally block still runs and releases the
	    // connection before the array reaches the caller.
	    return intArray;
	    
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error"),e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt);
            // throw the exception
            if(exception != null) {
                throw exception;
            }
        }
	return(intArray);
    }


    /**
       Retreive a long array from a Select
       @param selectClause SQL statement
       @return An Long array with the collected values
       @exception ObjectIOException
     */
    public long[] readLongArray(String selectClause) throws ObjectIOException {
        // usual constant
        final int fieldId = 1;
        Connection con = null;
        Statement stmt = null;
        final Vector result = new Vector();
        ResultSet rs = null;
	getStdlog().debug(selectClause);
        ObjectIOException exception = null;
	long longArray[] = new long[0];
        try {
            // connection
            con = acquireConnection();
            // create statement
            stmt = con.createStatement();
	    // get result set
            rs = execQuery(selectClause, stmt);
            while (rs.next()) {
                // getLong returns 0 for a SQL NULL, so NULL rows become 0.
                result.addElement(new Long(rs.getLong(fieldId)));
            }
	    // close result set
            rs.close();

	    // copy from collection to array
            longArray = new long[result.size()];
            for(int i = 0; i < result.size(); i ++) {
		Long intObj = (Long) (result.elementAt(i));
		longArray[i] = intObj.longValue();
            }

	    return longArray;
	    
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error"),e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt);
            // throw the exception
            if(exception != null) {
                throw exception;
            }
        }
	return(longArray);
    }

    
    /**
       Retreive an integer value from database  
       The select clause must select the value only
       If the select doesn't returns value, exception is thrown
       @param selectClause the select to be returned
       @return An Integer value
       @exception ObjectIOException
     */
    public int readIntValue(String selectClause) throws ObjectIOException {
        Connection con = null;
        Statement stmt = null;
	int result = -1;
        ObjectIOException exception = null;

        // Acquisition sits in its own try block, and every exception is wrapped. An
        // ObjectIOException from a missing configuration therefore reaches the caller wrapped
        // inside another ObjectIOException. No connection exists yet, so nothing is freed on this
        // path.
        try {
            // acquire connection
            con = acquireConnection();  
        } catch (Exception e) {
            getStdlog().error(("Cannot connect: ")+selectClause,e);
            exception = new ObjectIOException(e);
	    // rethrow the exception
	    throw exception;
        }
        
        try {
            // create statement
            stmt = con.createStatement();
            // The ObjectIOException for a missing row is not caught here. It passes through the
            // finally block, which releases the connection before it propagates.
            result = readIntValue(selectClause, stmt);
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
	    // rethrow the exception
	    throw exception;
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error"),e);
            exception = new ObjectIOException(e);
	    // rethrow the exception
	    throw exception;
        }            
	finally {
            // free connection
            freeConnection(con, stmt); 
        }            
        return result;
	
    }


    /**
       Retreive a string  from database  
       The select clause must select the value only
       If the select doesn't returns value, exception is thrown
       @param selectClause the select to be returned
       @return A String value
       @exception ObjectIOException
    */
    public String readString(String selectClause) throws ObjectIOException {
        Connection con = null;
        Statement stmt = null;
        // The empty-string initial value is never returned on failure, because every error path
        // throws.
        String result = "";
        ObjectIOException exception = null;

	try {
            // acquire connection
            con = acquireConnection();            
            // create statement
            stmt = con.createStatement();
            result = readString(selectClause, stmt);
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error"),e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt); 
            // throw the exception
            if(exception != null)
                throw exception;
        }            
        return result;
	
    }

    
    /**
       Retreive a long value from database  
       The select clause must select the value only
       If the select doesn't returns value, exception is thrown
       @param selectClause the select to be returned
       @return A long value
       @exception ObjectIOException
     */
    public long readLongValue(String selectClause) throws ObjectIOException {
        Connection con = null;
        Statement stmt = null;
	long result = -1;
        ObjectIOException exception = null;

        try {
            // acquire connection
            con = acquireConnection();            
            // create statement
            stmt = con.createStatement();
            result = readLongValue(selectClause, stmt);
        } catch (SQLException e) {
            getStdlog().error(("Sql statement error: ")+selectClause,e);
            exception = new ObjectIOException(e);
        } catch(IllegalArgumentException e) {
            getStdlog().error(("IllegalArgumentException error"),e);
            exception = new ObjectIOException(e);
        } finally {
            // free connection
            freeConnection(con, stmt); 
            // throw the exception
            if(exception != null)
                throw exception;
        }            
        return result;
	
    }

    
    /**
       Retreive an Integer value from database  
       The select clause must select the value only
       If the select doesn't returns value, exception is thrown
       @param selectClause the 'select' to be returned
       @return An Integer value
       @exception ObjectIOException
     */
    public int readIntValue(String selectClause, Statement stmt) throws SQLException, ObjectIOException {
        // usual constant
        final int fieldId = 1;
        // execute statement
        final ResultSet rs = execQuery(selectClause, stmt);
	// result
	int result = -1;
        if(rs.next()) {
            // Only the first column of the first row is used, and a SQL NULL comes back as 0. A
            // missing row throws instead of returning -1.
            result = rs.getInt(fieldId);
            // close the Result Set
            rs.close();
        } else {
            // close the Result Set
            rs.close();
            throw new ObjectIOException(" value not found in select: " + selectClause); 
        }
        return result;
    }


    /**
       Retreive a string value from database  
       The select clause must select the value only
       If the select doesn't returns value, exception is thrown
       @param selectClause the 'select' to be returned
       @return A String value
       @exception ObjectIOException
     */
    public String readString(String selectClause, Statement stmt) throws SQLException, ObjectIOException {
        // usual constant
        final int fieldId = 1;
        // execute statement
        final ResultSet rs = execQuery(selectClause, stmt);
	// result
        if(rs.next()) {
	    // A SQL NULL value returns null, which is distinct from a missing row, which throws.
	    String result = rs.getString(fieldId);
            // close the Result Set
            rs.close();
	    return result;
        } else {
            // close the Result Set
            rs.close();
            throw new ObjectIOException(" value not found in select: " + selectClause); 
        }
    }

    /**
       Retreive a long value from database  
       The select clause must select the value only
       If the select doesn't returns value, exception is thrown
       @param selectClause the 'select' to be returned
       @return A long value
       @exception ObjectIOException
     */
    public long readLongValue(String selectClause, Statement stmt) throws SQLException, ObjectIOException {
        // usual constant
        final int fieldId = 1;
        // execute statement
        final ResultSet rs = execQuery(selectClause, stmt);
	// result
	long result = -1;
        if(rs.next()) {
            // Only the first column of the first row is used, and a SQL NULL comes back as 0. A
            // missing row throws.
            result = rs.getLong(fieldId);
            // close the Result Set
            rs.close();
        } else {
            // close the Result Set
            rs.close();
            throw new ObjectIOException(" value not found in select: " + selectClause); 
        }
        return result;
    }

    /**
     *  Release the connection back to the pool
     *  This is a proxy towards the connection Pool
     */
    public void releaseConnection(Connection con) throws ObjectIOException {
        // Every release goes through the shared pool, so connections must come from
        // acquireConnection.
        ConnectionPool.getPool().releaseConnection(con);
    }
    
    /**
       Perform an sql update command
       @param updateClause SQL statement
    */
    public void execUpdate(String updateClause) throws ObjectIOException {
        Connection con = null;
        Statement stmt = null;
        ObjectIOException exception = null;

        try {
            // acquire connection
            con = acquireConnection();
	    // create statement
	    stmt = con.createStatement();
	    // Only SQLException and IllegalArgumentException are caught. Each is logged and rethrown
	    // as ObjectIOException after the connection has been released.
	    execUpdate(updateClause, stmt);
        }
        catch (SQLException e) {
            getStdlog().error(e);
            exception = new ObjectIOException(e);
        }
        catch(IllegalArgumentException e) {
            getStdlog().error(e);
            exception = new ObjectIOException(e);
        }
        finally {
	    // free connection
	    freeConnection(con, stmt);
	    if(exception != null )
		throw exception;
        }
    }

    /**
       Perform an sql update command
       @param updateClause SQL statement
       @param stmt the open statement
    */
    public void execUpdate(String updateClause, Statement stmt) throws SQLException {
	getStdlog().debug(updateClause);
	// Nothing here commits. Whether the change persists depends on the connection's auto-commit
	// setting, unlike updateBinaryStream and insertBinaryFile, which commit explicitly. The
	// affected row count is discarded.
	stmt.executeUpdate(updateClause);
    }

    
    private static Logger getStdlog() {
        return stdlog_;
    }


    /**
     * Enables logging for this class
     */
    public void enableLog(){
	// Before any disableLog the saved level is null. In log4j a null level makes this logger
	// inherit its parent's level.
	stdlog_.setLevel(logLevel_);
    }

    /**
     * Disable logging for this class
     */
    public void disableLog(){
	// The current level is saved before it is forced to FATAL, so that enableLog can restore it.
	logLevel_ = stdlog_.getLevel();
	stdlog_.setLevel(Level.FATAL);
    }

    /**
     *	Test connection to database
     */
    public void testConnection() throws ObjectIOException {
        Connection con = null;
	ObjectIOException exception = null;
	try {
	    // The connection is only borrowed to prove that one can be obtained, and it is released
	    // again at once. An ObjectIOException from a missing configuration passes through
	    // unwrapped.
	    con = acquireConnection();
	} catch (SQLException e) {
            getStdlog().error(e);
	    exception = new ObjectIOException(e);
	    throw exception;
	} finally {
            // free connection
            freeConnection(con); 
        }
    }
}
