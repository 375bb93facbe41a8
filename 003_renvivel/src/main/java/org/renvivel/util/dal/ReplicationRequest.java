/*
 * Holds one replication request row, with fields matching the columns its DAO reads and writes,
 * all null until set. The status is kept as the integer code of the nested Status enum and turned
 * back into a constant through a static code-to-constant map on each read. validate enforces the
 * two mandatory fields, file ID and submitter ID, and toString lists every field on its own
 * tab-indented line.
 */
package org.renvivel.util.dal;

import java.sql.Timestamp;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ReplicationRequest {
    /**
     * Each constant carries the integer stored in the status_id column; codes must stay distinct,
     * since the lookup map keeps only the last constant put for a given code.
     */
    public enum Status {
        SCHEDULED(0), 
        PENDING(1), 
        REQUESTED(2), 
        READY(3), 
        REPLICATING(4), 
        REPLICATED(5), 
        REPORTED(6), 
        ERROR(-1);

        private int code;

        private Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
        
        public static Status get(int code) {
            // Returns null for a code that no constant has, such as 7.
            return lookup.get(code);
        }
        
        /**
         * Filled once by the static block below, which must stay after this declaration so that
         * the map exists when the block runs.
         */
        private static final Map<Integer, Status> lookup = new HashMap<Integer, Status>();

        static {
            for (Status s : EnumSet.allOf(Status.class))
                lookup.put(s.getCode(), s);
        }
    }
    
    // Member variables
    private String  d_fileId                = null;
    private Integer d_fileVersion           = null;
    private String  d_diskId                = null;
    private String  d_submitterId           = null;
    private Timestamp d_submissionTime        = null;
    private Integer d_priority              = null;
    /**
     * Kept as the raw code rather than the enum; the status getter and setter do the conversion.
     */
    private Integer d_statusId              = null;
    private Timestamp d_lastUpdateTime        = null;
    private String  d_message               = null;

    // Setters and getters
    public String getFileId () {
        return d_fileId;
    }

    public void setFileId (String id) {
        d_fileId = id;
    }

    public Integer getFileVersion () {
        return d_fileVersion;
    }

    public void setFileVersion (Integer version) {
        d_fileVersion = version;
    }

    public String getDiskId () {
        return d_diskId;
    }

    public void setDiskId (String id) {
        d_diskId = id;
    }

    public String getSubmitterId () {
        return d_submitterId;
    }

    public void setSubmitterId (String id) {
        d_submitterId = id;
    }

    public Timestamp getSubmissionTime () {
        return d_submissionTime;
    }

    public void setSubmissionTime (Timestamp time) {
        d_submissionTime = time;
    }

    public Integer getPriority () {
        return d_priority;
    }

    public void setPriority (Integer d_priority) {
        this.d_priority = d_priority;
    }

    public Status getStatusId () {
        if (d_statusId == null)
            return null;
        // An unknown stored code also yields null, the same as an unset status.
        return Status.get(d_statusId);
    }

    public void setStatusId (Status status) {
        // A null status throws NullPointerException here, so this setter cannot clear the status
        // back to null.
        d_statusId = status.getCode();
    }

    public Timestamp getLastUpdateTime () {
        return d_lastUpdateTime;
    }

    public void setLastUpdateTime (Timestamp updateTime) {
        d_lastUpdateTime = updateTime;
    }

    public String getMessage () {
        return d_message;
    }

    public void setMessage (String d_message) {
        this.d_message = d_message;
    }

    /**
     * Checks that all the mandatory fields in the object are populated.
     * 
     * @param disk
     *            - ReplicationRequest instance to be checked
     * @throws DAOException
     *             if a mandatory field is missing
     */
    public static void validate (ReplicationRequest disk) throws DAOException {
        // Example: with both fields missing this builds ", file_id, submitter_id", and
        // substring(2) drops the leading comma and space to give "file_id, submitter_id".
        String fields = "";
        if (disk.getFileId() == null)
            fields += ", file_id";
        if (disk.getSubmitterId() == null)
            fields += ", submitter_id";
        if (fields.length() > 0)
            throw new DAOException ("Mandatory field(s) " + fields.substring(2) + " missing");
    }
    
    public String toString() {
        String res = "ReplicationRequest instance";
        res += ("\n\tfile_id " + d_fileId);
        res += ("\n\tfile_version " + d_fileVersion);        
        res += ("\n\tdisk_id " + d_diskId);
        res += ("\n\tsubmitter_id " + d_submitterId);
        res += ("\n\tsubmission_time " + d_submissionTime);        
        res += ("\n\tpriority " + d_priority);
        // Prints the raw integer code, not the Status name.
        res += ("\n\tstatus_id " + d_statusId);
        res += ("\n\tlast_update_time " + d_lastUpdateTime);
        res += ("\n\tmessage " + d_message);
        return res;
    }
}
