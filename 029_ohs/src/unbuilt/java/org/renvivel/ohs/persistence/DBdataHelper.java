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

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Helper for JDBC access: reads single values and arrays, and reads and
 * writes (gzipped) binary data.
 */

public class DBdataHelper {
    private static final String ZIP_EXTENSION = ".zip";

    private String url = null;

    private String userName = null;

    private String passwd = null;
    /**
     * Text output using Category
     */
    private static Category stdlog_ = Category.getInstance(DBdataHelper.class);

    private static final int BUFFERSIZE = 1024 * 1024;

    //Singleton pattern
    private static DBdataHelper singleton = null;

    public DBdataHelper() {
    }

    public DBdataHelper(String url, String userName, String passwd) {
        initializeConnection(url, userName, passwd);
    }

    public void initializeConnection(String url, String userName, String passwd) {
        this.url = url;
        this.userName = userName;
        this.passwd = passwd;
    }

    /**
     * Retrieve singleton instance of this class (initializing db url,u/p from
     * Config object)
     */
    public static DBdataHelper getInstance() {
        // Not synchronized; two threads calling this at the same time can each create an instance.
        if (singleton == null) {
            singleton = new DBdataHelper();
        }

        return singleton;
    }

    //gets connection from pool; if connection related info not set: reads it
    //from conf file and sets it
    public Connection acquireConnection() throws ObjectIOException, SQLException {
        // Connection settings come from Config only when any one of them is missing, and then all
        // three are overwritten and kept for later calls.
        if (url == null || userName == null || passwd == null) {
            //read db conn info from Config
            Config cfg = Config.getCfg();
            url = cfg.getUrl("OR");

            userName = cfg.getDbUserName();
            passwd = cfg.getDbPassword();
        }
        return ConnectionPool.getPool().acquireConnection(url, userName, passwd);
    }

    /**
     * retreave binary file An service Execption is throws if: - if a
     * SQLException occurs. - if an IOException occurs. - if a
     * IllegalArgumentException occurs.
     * 
     * @param file
     *            file the unzipped data is written to
     * @param sql
     *            select sql
     * @return the binary file read
     * @throws ObjectIOException
     *             if any of these exceptions occurs
     */

    public File getBinaryFile(File file, String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;

        File zipFile = null;
        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            zipFile = getZippedFile(file, sql, stmt);
            // Logged after getZippedFile returns, which closes the result set only when a row was
            // found; on the no-row path the result set is left to close with the statement.
            stdlog_.debug("rs closed");
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IOException filename : " + file.getPath(), e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
        return zipFile;
    }

    public File getZippedFile(File file, String sql, Statement stmt) throws SQLException,
            ObjectIOException, IOException {
        ResultSet rs = null;
        // JDBC columns are 1-based, so index 1 is the first column of the select.
        int index = 1;

        rs = execQuery(sql, stmt);
        // Only the first row is read; any further rows are ignored. No row gives ObjectIOException
        // rather than an empty file.
        if (rs.next()) {
            InputStream inputBlob = rs.getBinaryStream(index);
            if (inputBlob == null) {
                rs.close();
                throw new ObjectIOException("No data retreived from select");
            }
            // The blob must hold gzip data: GZIPInputStream reads the header on construction and
            // throws IOException if it is not gzip.
            File unzipFile = unzip(file, inputBlob);
            inputBlob.close();
            rs.close();
            return unzipFile;
        } else {
            stdlog_.error("Sql statement error: " + sql);
            throw new ObjectIOException("No data retreived from select");
        }
    }

    /**
     * retreave binary stream An service Execption is throws if: - if a
     * SQLException occurs. - if a IllegalArgumentException occurs. - if no
     * row is selected.
     * 
     * @param sql
     *            select sql
     * @return the binary stream read
     * @throws ObjectIOException
     *             if any of these exceptions occurs
     */

    public InputStream getBinaryStream(String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        int index = 1;

        InputStream inputBlob;
        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            rs = execQuery(sql, stmt);
            if (rs.next()) {
                inputBlob = rs.getBinaryStream(index);

                // The blob is read into memory before the result set is closed.
                if (inputBlob != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUFFERSIZE];
                    int readCount = 0;
                    while ((readCount = inputBlob.read(buffer)) != -1) {
                        bos.write(buffer, 0, readCount);
                    }
                    inputBlob.close();
                    inputBlob = new ByteArrayInputStream(bos.toByteArray());
                }
                rs.close();
                stdlog_.debug("rs closed");
            } else {
                stdlog_.error("Sql statement error: " + sql);
                throw new ObjectIOException("No data retreived from select");
            }
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IOException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
        return inputBlob;
    }

    /**
     * updates a binary file into the orca store (zipped).
     * 
     * An service Execption is throws if: - if a FileNotFoundExcetpion occurs
     * 
     * @param file
     *            binary file transfer
     * @throws ObjectIOException
     *             if any exception occurs
     */
    public void updateBinaryZippedStream(File file, String sql) throws ObjectIOException {

        // The whole file is read into memory; the cast to int limits this to files under 2 GB, and
        // an empty file gives a zero-length buffer that still gzips to a valid non-empty archive.
        byte[] inputBuffer = new byte[(int) file.length()];
        try {
            DataInputStream fileinput = new DataInputStream(new FileInputStream(file));
            fileinput.readFully(inputBuffer);
            fileinput.close();
        } catch (FileNotFoundException e) {
            stdlog_.error("File not found : " + file.getName(), e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IO error : " + file.getName(), e);
            throw new ObjectIOException(e);
        }

        //compose zip filename
        String zipFilename = file.getName();

        //create zipped file object
        File newFile = new File(zipFilename + ZIP_EXTENSION);
        try {
            FileOutputStream fileoutput = new FileOutputStream(newFile);
            GZIPOutputStream zipoutput = new GZIPOutputStream(fileoutput);
            zipoutput.write(inputBuffer, 0, inputBuffer.length);
            // Closing the gzip stream writes the trailer and closes fileoutput too; the second
            // close is then a no-op.
            zipoutput.close();
            fileoutput.close();

        } catch (FileNotFoundException e) {
            stdlog_.error("File not found : " + file.getName(), e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IO error : " + file.getName(), e);
            throw new ObjectIOException(e);
        }

        //update with zipped file
        updateBinaryStream(newFile, sql);

        // Deleted only when the update succeeds; an ObjectIOException from updateBinaryStream
        // leaves the temporary file behind.
        newFile.delete();
    }

    /**
     * updates a binary file into the orca store.
     * 
     * An service Execption is throws if: - if a FileNotFoundExcetpion occurs
     * 
     * @param file
     *            binary file transfer
     * @throws ObjectIOException
     *             if any exception occurs
     */
    public void updateBinaryStream(File file, String sql) throws ObjectIOException {
        // The length passed to setBinaryStream must match the bytes in the file; the int cast caps
        // it at 2 GB.
        int length = (int) file.length();
        String filename = file.getName();
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        InputStream fileinput = null;
        try {
            fileinput = new DataInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            stdlog_.error("FileNotFoundException filename : " + filename, e);
            throw new ObjectIOException(e);
        }

        stdlog_.info(sql);
        try {
            connection = acquireConnection();
            pstmt = connection.prepareStatement(sql);
            // The sql must have exactly one parameter marker, the binary value, at position 1.
            pstmt.setBinaryStream(1, fileinput, length);
            pstmt.execute();
            // Committed explicitly, so the pooled connection is expected to run with auto-commit
            // off.
            connection.commit(); // commit
            // On an exception fileinput is not closed; only the statement and connection are
            // freed.
            fileinput.close();
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IOLException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, pstmt);
        }
    }

    public void insertBinaryZippedFile(File file, String sql, Connection connection)
            throws ObjectIOException, SQLException {

        PreparedStatement pstmt = connection.prepareStatement(sql);
        // Runs inside the caller's transaction on the caller's connection; this overload never
        // commits or releases the connection.
        insertBinaryZippedFile(file, pstmt);
        pstmt.close();
    }

    /**
     * The caller owns pstmt and its connection and is responsible for commit or rollback.
     */
    public void insertBinaryZippedFile(File file, PreparedStatement pstmt) throws ObjectIOException,
            SQLException {

        // The temporary zip file is created in the temporary directory and deleted after execute; if
        // execute throws, it stays.
        File newFile = convertToZip(file);

        int length = (int) newFile.length();
        String filename = newFile.getName();

        InputStream fileinput = null;

        //create zipped file stream
        try {
            fileinput = new DataInputStream(new FileInputStream(newFile));
        } catch (FileNotFoundException e) {
            stdlog_.error("FileNotFoundException filename : " + filename, e);
            throw new ObjectIOException(e);
        }

        try {
            //set file stream into preparedstatement
            pstmt.setBinaryStream(1, fileinput, length);

            //execute statement
            pstmt.execute();
        } finally {
            try {
                fileinput.close();
            } catch (IOException e) {
                stdlog_.error("IO error : " + filename, e);
            }
        }

        //do not commit!

        //remove zip file
        newFile.delete();
    }

    /**
     * insert a binary file into the orca store (zipped).
     * 
     * An service Execption is throws if: - if a FileNotFoundExcetpion occurs
     * 
     * @param file
     *            binary file transfer
     * @throws ObjectIOException
     *             if any exception occurs
     */
    public void insertBinaryZippedFile(File file, String sql) throws ObjectIOException {

        File newFile = convertToZip(file);

        //insert zipped file
        insertBinaryStream(newFile, sql);

        // Deleted only after insertBinaryStream has committed; an exception skips this and leaves
        // the zip file.
        newFile.delete();
    }

    /**
     * gzips a file into a file named after it with the zip extension, in the
     * temporary directory.
     * 
     * An service Execption is throws if: - if a FileNotFoundExcetpion occurs
     * 
     * @param file
     *            file to compress
     * @return the zipped file
     * @throws ObjectIOException
     *             if any exception occurs
     */
    private File convertToZip(File file) throws ObjectIOException {

        byte[] inputBuffer = new byte[(int) file.length()];
        try {
            DataInputStream fileinput = new DataInputStream(new FileInputStream(file));
            fileinput.readFully(inputBuffer);
            fileinput.close();
        } catch (FileNotFoundException e) {
            stdlog_.error("File not found : " + file.getName(), e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IO error : " + file.getName(), e);
            throw new ObjectIOException(e);
        }

        //compose zip filename
        String zipFilename = file.getName();

        //create zipped file object
        File newFile = null;
        try {
            newFile = File.createTempFile(zipFilename + "_zip", ZIP_EXTENSION);
            FileOutputStream fileoutput = new FileOutputStream(newFile);
            GZIPOutputStream zipoutput = new GZIPOutputStream(fileoutput);
            zipoutput.write(inputBuffer, 0, inputBuffer.length);
            zipoutput.close();
            fileoutput.close();
        } catch (FileNotFoundException e) {
            stdlog_.error("File not found : " + file.getName(), e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IO error : " + file.getName(), e);
            throw new ObjectIOException(e);
        }
        return newFile;
    }

    /**
     * insert binary stream An service Execption is throws if: - if a
     * FileNotFoundException occurs. - if an IOException occurs. - if a
     * SQLException occurs. - if a IllegalArgumentException occurs.
     * 
     * @param file
     *            file read.
     * @throws ObjectIOException
     *             if any of these exceptions occurs.
     */
    public void insertBinaryStream(File file, String sql) throws ObjectIOException {
        int length = (int) file.length();
        String filename = file.getName();
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        InputStream fileinput = null;
        try {
            fileinput = new DataInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            stdlog_.error("FileNotFoundException filename : " + filename, e);
            throw new ObjectIOException(e);
        }

        stdlog_.info(sql);
        try {
            connection = acquireConnection();
            pstmt = connection.prepareStatement(sql);
            pstmt.setBinaryStream(1, fileinput, length);
            pstmt.execute();
            connection.commit(); // commit
            fileinput.close();
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IOException e) {
            stdlog_.error("IOLException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, pstmt);
        }
    }

    /**
     * unzips a gzip stream into the given file. An IOException is thrown if
     * reading or writing fails.
     */

    private static File unzip(File file, InputStream is) throws IOException {

        GZIPInputStream gis = new GZIPInputStream(is);

        // A 1 MB buffer is allocated per call; read returns up to that many bytes each pass, and
        // -1 only at end of the gzip data.
        byte[] buffer = new byte[BUFFERSIZE];
        int length = 0;
        stdlog_.debug("unzip start ");

        FileOutputStream fos = new FileOutputStream(file);
        while ((length = gis.read(buffer)) != -1) {
            stdlog_.debug("bytes:  " + length);
            fos.write(buffer, 0, length);
        }
        // The output file is closed only on success; an IOException while reading leaves fos and
        // gis open.
        fos.close();

        // Closing the gzip stream also closes the blob stream passed in, so the caller's later
        // close is redundant.
        gis.close();

        stdlog_.debug("unzip end  " + file.getName());
        return file;
    }

    /**
     * read array property. An ObjectIOException is thrown if: - if a
     * SQLException occurs. - if a IllegalArgumentException occurs.
     * 
     * @param sql
     *            sql statement.
     * @throws ObjectIOException
     *             if any of these exceptions occurs.
     */
    public String[] readStringArray(String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            return readStringArray(sql, stmt);
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error Sql statement: " + sql, e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
    }

    /**
     * read the first column of all selected rows as strings.
     * 
     * @param sql
     *            select sql
     * @param stmt
     *            statement used to run the query
     * @throws SQLException
     *             if the query fails.
     */
    public String[] readStringArray(String sql, Statement stmt) throws SQLException {
        ResultSet rset = null;
        // Row order is the order the query returns; null column values are kept as null entries.
        Vector objects = new Vector();

        rset = execQuery(sql, stmt);

        // No rows yields a zero-length array, never null.
        while (rset.next()) {
            objects.addElement(rset.getString(1));
        }
        rset.close();
        String[] array = new String[objects.size()];
        objects.copyInto(array);
        return array;
    }

    public ResultSet execQuery(String sql, Statement stmt) throws SQLException {
        stdlog_.debug(sql);
        return stmt.executeQuery(sql);
    }

    /**
     * Closes the statement (if any) and releases the connection to the pool.
     * 
     * @param conn
     * @param statement
     */
    public void freeConnection(Connection conn, Statement statement) {
        stdlog_.debug(" freeConnection");
        // With a null connection the statement is not closed either.
        if (conn != null) {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                stdlog_.error("SQLException ", e);
            } finally {
                try {
                    // Runs in finally so the connection goes back to the pool even when closing
                    // the statement fails.
                    releaseConnection(conn);
                } catch (ObjectIOException e1) {
                    stdlog_.error("Error while releasing connection: ", e1);
                }
            }
        }
    }

    /**
     * Restores auto-commit before the connection goes back to the pool so the next user does not
     * inherit an open transaction; a failure there is only logged.
     */
    public void setAutoCommitAndFreeConnection(Connection conn, Statement statement)
            throws ObjectIOException {
        if (conn != null) {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e) {
                stdlog_.error(e);
            }
        }
        freeConnection(conn, statement);
    }

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the rollback happened.
     */
    public void rollbackConnection(Connection conn) {
        try {
            conn.rollback();
        } catch (SQLException e) {
            stdlog_.error("rollback falied: ", e);
        }
    }

    /**
     * Builds on readLongArray, so it has the same empty-result and error behaviour.
     */
    public Long[] readLongObjArray(String sql) throws ObjectIOException {
        long[] longArray = readLongArray(sql);
        Long[] longObjArray = new Long[longArray.length];
        for (int i = 0; i < longArray.length; i++) {
            //populate objArray from the primitive array
            longObjArray[i] = new Long(longArray[i]);
        }
        return longObjArray;
    }

    public Integer[] readIntObjArray(String sql) throws ObjectIOException {
        int[] intArray = readIntArray(sql);
        Integer[] intObjArray = new Integer[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            //populate objArray from the primitive array
            intObjArray[i] = new Integer(intArray[i]);
        }
        return intObjArray;
    }

    public int[] readIntArray(String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        int index = 1;
        Vector theVector = new Vector();

        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            rs = execQuery(sql, stmt);
            while (rs.next()) {
                // getInt returns 0 for SQL NULL, so null values cannot be told apart from real
                // zeros.
                theVector.addElement(new Integer(rs.getInt(index)));
            }
            rs.close();
            int[] primArray = new int[theVector.size()];
            for (int i = 0; i < theVector.size(); i++) {
                primArray[i] = ((Integer) theVector.elementAt(i)).intValue();
            }

            return primArray;
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error", e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
    }

    public long[] readLongArray(String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        int index = 1;
        Vector theVector = new Vector();

        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            rs = execQuery(sql, stmt);
            while (rs.next()) {
                // getLong returns 0 for SQL NULL, same as in readIntArray.
                theVector.addElement(new Long(rs.getLong(index)));
            }
            rs.close();
            long[] primArray = new long[theVector.size()];
            for (int i = 0; i < theVector.size(); i++) {
                primArray[i] = ((Long) theVector.elementAt(i)).longValue();
            }

            return primArray;
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error", e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
    }

    public int readIntValue(String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        // Never used; the value comes from readIntValue(sql, stmt), which throws when no row is
        // found.
        int val = -1;
        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            return readIntValue(sql, stmt);
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error", e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
    }

    /**
     * read string value. An ObjectIOException is thrown if: - if a
     * SQLException occurs. - if a IllegalArgumentException occurs. - if no
     * row is selected.
     * 
     * @param sql
     *            sql statement.
     * @throws ObjectIOException
     *             if any of these exceptions occurs.
     */
    public String readString(String sql) throws ObjectIOException {

        Connection connection = null;
        Statement stmt = null;
        String val = "";
        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            return readString(sql, stmt);
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error", e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
    }

    public long readLongValue(String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        long val = -1;
        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            return readLongValue(sql, stmt);
        } catch (SQLException e) {
            stdlog_.error("Sql statement error: " + sql, e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("IllegalArgumentException error", e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }
    }

    /**
     * Reads the first column of the first row only; an SQL NULL comes back as 0, and no row gives
     * ObjectIOException instead of -1.
     */
    public int readIntValue(String sql, Statement stmt) throws SQLException, ObjectIOException {

        ResultSet rs = null;
        int index = 1;
        int val = -1;

        rs = execQuery(sql, stmt);
        if (rs.next()) {
            val = rs.getInt(index);
            rs.close();
            return val;
        } else {
            rs.close();
            throw new ObjectIOException(" value not found in select: " + sql);
        }

    }

    /**
     * An SQL NULL comes back as null, not as the empty string; no row gives ObjectIOException.
     */
    public String readString(String sql, Statement stmt) throws SQLException,
            ObjectIOException {

        ResultSet rs = null;
        int index = 1;
        String val = "";

        rs = execQuery(sql, stmt);
        if (rs.next()) {
            val = rs.getString(index);
            rs.close();
            return val;
        } else {
            rs.close();
            throw new ObjectIOException(" value not found in select: " + sql);
        }

    }

    /**
     * Like readIntValue: first row only, NULL becomes 0, no row throws.
     */
    public long readLongValue(String sql, Statement stmt) throws SQLException,
            ObjectIOException {
        ResultSet rs = null;
        int index = 1;
        long val = -1;

        rs = execQuery(sql, stmt);
        if (rs.next()) {
            val = rs.getLong(index);
            rs.close();
            return val;
        } else {
            rs.close();
            throw new ObjectIOException(" value not found in select: " + sql);
        }
    }

    public void releaseConnection(Connection connection) throws ObjectIOException {
        ConnectionPool.getPool().releaseConnection(connection);
    }

    public void execUpdate(String sql) throws ObjectIOException {
        Connection connection = null;
        Statement stmt = null;
        try {
            connection = acquireConnection();
            stmt = connection.createStatement();
            execUpdate(sql, stmt);
        } catch (SQLException e) {
            // Only the statement is freed; nothing is committed here, so whether the update
            // persists depends on the pooled connection's auto-commit setting.
            e.printStackTrace();
            stdlog_.error(e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error(e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(connection, stmt);
        }

    }

    public void execUpdate(String sql, Statement stmt) throws SQLException {
        stdlog_.debug(sql);
        stmt.executeUpdate(sql);

    }

}// DBdataHelper
