/*
 * Reads and writes replication requests in one table keyed by file ID, building each SQL statement
 * as text with string values single-quoted and embedded quotes doubled. Every public operation
 * goes through executeQuery, which runs the statement on d_connection when it is non-null and
 * otherwise opens a connection from the stored URL and credentials for that one call and closes it
 * afterwards. toReplicationRequestList maps rows to ReplicationRequest objects, and
 * formatForInsert and formatForUpdate emit only the fields that are not null. The write operations
 * validate the request first, so a missing file ID or submitter ID stops them before any SQL is
 * built.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReplicationRequestDAOSyb implements ReplicationRequestDAO {
    static final Logger       logger            = Logger.getLogger(ReplicationRequestDAOSyb.class);

    /**
     * Column names used both in the SQL text and to read result columns by name.
     */
    private static String FILEID_KW         = "file_id";
    private static String FILEVERSION_KW    = "file_version";
    private static String DISKID_KW         = "disk_id";
    private static String SUBMITTERID_KW    = "submitter_id";
    private static String SUBMISSIONTIME_KW = "submission_time";
    private static String PRIORITY_KW       = "priority";
    private static String STATUSID_KW       = "status_id";
    private static String MESSAGE_KW        = "message";
    private static String LASTUPDATETIME_KW = "last_update_time";

    private String  d_dbUrl                 = null;
    private String  d_dbUsername            = null;
    private String  d_dbPassword            = null;
    private String  d_dbTable               = null;
    /**
     * When non-null, executeQuery runs on this connection and leaves it open; when null, each call
     * opens and closes its own.
     */
    private java.sql.Connection d_connection            = null;

    public ReplicationRequestDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable) {
        super();
        d_dbUrl = dbUrl;
        d_dbUsername = dbUsername;
        d_dbPassword = dbPassword;
        d_dbTable = dbTable;
    }

    public void delete (ReplicationRequest request) throws DAOException {
        // Checks the submitter ID as well, though only the file ID is used below; it also ensures
        // getFileId is non-null before replace is called on it.
        ReplicationRequest.validate(request);
        // Removes every row with this file ID, whatever its version.
        String query = "delete from " + d_dbTable + " where " + FILEID_KW + "='" + request.getFileId().replace("'", "''") + "'";
        executeQuery(query);
    }

    public List<ReplicationRequest> findByStatus (ReplicationRequest.Status status) throws DAOException {
        // Newest submission first; a null status throws NullPointerException at getCode before any
        // query runs.
        String query = "SELECT * from " + d_dbTable + " WHERE " + ReplicationRequestDAOSyb.STATUSID_KW + "= " + status.getCode() + 
                " ORDER BY " + SUBMISSIONTIME_KW + " DESC";
        return executeQuery(query);
    }

    public void insert (ReplicationRequest request) throws DAOException {
        ReplicationRequest.validate(request);
        // Example: a request with only file ID f1 and submitter u1 set gives insert into <table>
        // (file_id, submitter_id) values ('f1', 'u1').
        String query = "insert into " + d_dbTable + " " + ReplicationRequestDAOSyb.formatForInsert(request);
        executeQuery(query);
    }

    public void update (ReplicationRequest request) throws DAOException {
        ReplicationRequest.validate(request);
        // Because validate has ensured a file ID, formatForUpdate begins with set file_id, so the
        // other clauses follow it correctly. Example: file ID f1 and priority 3 give update
        // <table>  set file_id='f1', priority =3 where file_id='f1'.
        String query = "update " + d_dbTable + " " + ReplicationRequestDAOSyb.formatForUpdate(request) + " where " + 
                FILEID_KW + "='" + request.getFileId().replace("'", "''") + "'";
        executeQuery(query);
    }

    public static List<ReplicationRequest> toReplicationRequestList (java.sql.ResultSet rs) throws DAOException {
        ReplicationRequest rr = null;

        List<ReplicationRequest> res = new ArrayList<ReplicationRequest>();
        try {
            while (rs.next()) {
                rr = new ReplicationRequest();
                
                rr.setFileId(rs.getString(FILEID_KW));                
                // getInt returns 0 for SQL NULL, so a null file_version or priority comes back as
                // 0 rather than null.
                rr.setFileVersion(rs.getInt(FILEVERSION_KW));
                rr.setDiskId(rs.getString(DISKID_KW));                                
                rr.setSubmitterId(rs.getString(SUBMITTERID_KW));
                rr.setSubmissionTime(rs.getTimestamp(SUBMISSIONTIME_KW));                                
                rr.setPriority(rs.getInt(PRIORITY_KW));
                // A code with no Status constant makes Status.get return null, and setStatusId
                // then throws NullPointerException, which the catch below turns into a result that
                // holds only the earlier rows.
                rr.setStatusId(ReplicationRequest.Status.get(rs.getInt(STATUSID_KW)));                                
                rr.setLastUpdateTime(rs.getTimestamp(LASTUPDATETIME_KW));
                rr.setMessage(rs.getString(MESSAGE_KW));
                
                res.add(rr);
            }
        }
        catch (java.sql.SQLException e) {
            throw new DAOException (e.getMessage());
        }
        catch (java.lang.NullPointerException e) {
            // return the rows read so far
        }
        // Reached normally or after a NullPointerException in the loop; for example, if rs is null
        // the first rs.next() throws and the list comes back empty.
        return res;
    }
    
    // executeQuery - central method to execute all queries. Uses the stored connection if set, otherwise opens and closes its own
    private List<ReplicationRequest> executeQuery (String query) throws DAOException {
        Connection conn = null;
        try {
        	List<ReplicationRequest> res = null;
        	if (d_connection == null) {
	            // Opened only for this call, because no connection is held.
	            conn = SybaseConnectionService.getConnection (d_dbUrl, d_dbUsername, d_dbPassword);
	            try {
	                res = toReplicationRequestList(SybaseConnectionService.executeStatement (conn, query));
	            }
	            finally {
	                // Runs even if the statement or mapping throws, so the connection is closed.
	                SybaseConnectionService.closeConnection (conn);
	            }
        	}
        	else
        		res = toReplicationRequestList(SybaseConnectionService.executeStatement (d_connection, query));
            
            return res;
        }
        catch (ConnectionServiceException e) {
            throw new DAOException (e.getMessage());
        }
        catch (IllegalArgumentException  e) {
            throw new DAOException (e.getMessage());
        }
        catch (Throwable  e) {
            // Any other Throwable, including unchecked errors from mapping, is logged as
            // unexpected and then wrapped like the rest.
            logger.warn ("ReplicationRequestDAOSyb::executeQuery - unexpected exception");
            throw new DAOException (e.getMessage());
        }
    }

    /**
     * Example: a request with file ID f1 and status READY gives " set file_id='f1', status_id=3".
     * Timestamps are written with their toString form inside quotes.
     */
    public static String formatForUpdate (ReplicationRequest rr) {
        String res = "";
        
        if (rr.getFileId() != null)
            res += " set file_id='" + rr.getFileId().replace("'", "''") + "'";
        if (rr.getFileVersion() != null)
            res += (", file_version=" + rr.getFileVersion());
        if (rr.getDiskId() != null)
            res += (", disk_id ='" + rr.getDiskId().replace("'", "''") + "'");
        if (rr.getSubmitterId() != null)
            res += (", submitter_id ='" + rr.getSubmitterId().replace("'", "''") + "'");
        if (rr.getSubmissionTime() != null)
            res += (", submission_time ='" + rr.getSubmissionTime() + "'");
        if (rr.getPriority() != null)
            res += (", priority =" + rr.getPriority());
        if (rr.getStatusId() != null)
            res += (", status_id=" + rr.getStatusId().getCode());            
        if (rr.getLastUpdateTime() != null)
            res += (", last_update_time ='" + rr.getLastUpdateTime() + "'");
        if (rr.getMessage() != null)
            res += (", message ='" + rr.getMessage().replace("'", "''") + "'");
            
        return res;
    }
    
    public static String formatForInsert (ReplicationRequest rr) {
        // Builds the column list and value list in the same field order, so each value lines up
        // with its column, and the file ID is the only entry without a leading comma.
        String first = "(";
        String second = "(";
        
        if (rr.getFileId() != null) {
            first += FILEID_KW;
            second += ("'" + rr.getFileId().replace("'", "''") + "'");
        }            
        if (rr.getFileVersion() != null) {
            first += (", " + FILEVERSION_KW);
            second += (", " + rr.getFileVersion());
        }
        if (rr.getDiskId() != null) {
            first += (", " + DISKID_KW);
            second += (", '" + rr.getDiskId().replace("'", "''") + "'"); 
        }
        if (rr.getSubmitterId() != null) {
            first += (", " + SUBMITTERID_KW);
            second += (", '" + rr.getSubmitterId().replace("'", "''") + "'");
        }                
        if (rr.getSubmissionTime() != null) {
            first += (", " + SUBMISSIONTIME_KW);
            second += (", '" + rr.getSubmissionTime() + "'");
        }                
        if (rr.getPriority() != null) {
            first += (", " + PRIORITY_KW);
            second += (", " + rr.getPriority());
        }
        if (rr.getStatusId() != null) {
            first += (", " + STATUSID_KW);
            second += (", " + rr.getStatusId().getCode());
        }            
        if (rr.getLastUpdateTime()!= null) {
            first += (", " + LASTUPDATETIME_KW);
            second += (", '" + rr.getLastUpdateTime() + "'");        
        }
        if (rr.getMessage() != null) {
            first += (", " + MESSAGE_KW);
            second += (", '" + rr.getMessage().replace("'", "''") + "'");        
        }
        first += ")";
        second += ")";
        
        // Example: a request with file ID f1 and priority 2 gives (file_id, priority) values
        // ('f1', 2).
        return first + " values " + second;
    }
    
}
